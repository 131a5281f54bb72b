/*
 * Describes one kind of switchable plug device to the app's device list, control pages, power
 * calls and rule export. Its state is read from the plug data held in the device info. Status
 * text, colour, on/off queries and the JSON snapshot all branch on whether that data is present
 * and whether its on/off value is marked valid. Power changes go to the native library through the
 * device handle. Resource ids, page classes and the category, group and linkage constants are
 * fixed per type.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EPlug;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EPlugContralActivity;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.eplug.JnbInterTabActivity;

import java.util.ArrayList;

public class WunengDev extends WuDev {

    public WunengDev(int[] roomids, ArrayList<String> roomname) {
        super(roomids, roomname);
    }

    public WunengDev(int[] user, int[][] room, ArrayList<String> roomname) {
        super(user, room, roomname);
    }
    
    @Override
    public int getGroupTitleRid()
    {
        return R.string.slave_101;
    }
    
    @Override
    public int getDevIconRid()
    {
        return R.drawable.dev_eplug;
    }
    @Override
    public int getUpgradeTipRid()
    {
        return R.string.v3_dev_upgrate_desc;
    }
    @Override
    public int getCategory() {
        return CATEGORY_WUNENG;
    }
    @Override
    public int getCategoryColor(Context context)
    {
        return context.getResources().getColor(R.color.dev_category_wuneng);
    }
    /**
     * Copies every extra from the caller's bundle into the intent and opens the tabbed control
     * page, so that page receives whatever identifies the device.
     */
    @Override
    public void gotoControlPage(BaseActivity act , Bundle bundle)
    {
    	Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(act, JnbInterTabActivity.class);
        act.startActivity(intent);
    }
    @Override
    public void gotoSmartconfigNextPage(BaseActivity act , Bundle bundle){
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(act, EplugModInfoActivity.class);
		act.startActivity(intent);
	}
	/**
	 * Accepts the device only when its plug data has arrived; without it most getters below fall
	 * back to parent behaviour or report an unknown state.
	 */
	@Override
	public boolean checkData(DevInfo devinfo)
	{
		if(devinfo.eplug == null)
			return false;
		return true;
	}
    /**
     * The parent's styled text takes priority. Only when it returns null is the plain status text
     * built and given one colour span covering its full length, so the whole string shares the
     * colour from getDevDescColor.
     */
    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev)
    {
        SpannableStringBuilder ssb = super.getDevDescTextAndColor(context, dev);
        if(ssb == null)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(getDevDescText(context,dev));
        
            int length = sb.length();
            ssb = new SpannableStringBuilder(sb);
            ssb.setSpan(new ForegroundColorSpan(getDevDescColor(context,dev)),
                    0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Colour rules apply only when the device is both logged in and online. With plug data, the
     * colour is red when on_off_valid is set and led_color_mode is 1, and green in every other
     * case. Without plug data it is grey. When the device is logged out or offline, color_rid
     * stays 0 and the parent's common status colour is used.
     */
    @Override
    public int getDevDescColor(Context context, DevInfo devinfo) {
        int color_rid=0;

        if (devinfo.is_login && devinfo.is_online)
        {
            if (null != devinfo.eplug)
            {
                if (devinfo.eplug.on_off_valid)
                {
                    color_rid = (1 == devinfo.eplug.led_color_mode) ? R.color.red : R.color.green;
                }
                else
                    color_rid = R.color.green;
            }
            else
                color_rid = R.color.read_gray;


        }
        if (0 == color_rid)
            color_rid = getDevCommStatusColor(devinfo);
        return context.getResources().getColor(color_rid);
    }

    /**
     * Needs the device online with plug data, otherwise the parent text is returned. A valid
     * on/off gives the power-on or power-off string. When the plug is on and has electrical info,
     * the power is appended: 35 watts gives "<power-on text> | 35W". If on/off is not valid, the
     * generic online text is shown.
     */
    @Override
    public String getDevDescText(Context context, DevInfo devinfo)
    {
        String desc_txt = null;
        if (devinfo.is_online && (null != devinfo.eplug))
        {
            EPlug ep = devinfo.eplug;
            if (ep.on_off_valid)
            {
                desc_txt = ep.on_off ? context.getString(R.string.eplug_power_on) : context.getString(R.string.eplug_power_off);
                if ((ep.on_off) && ep.elec_info != null)
                    desc_txt += (" | " + ep.elec_info.current_power + "W");
            }
            else
                desc_txt = context.getString(R.string.sys_dev_state_online);
        }
        else
            desc_txt = super.getDevDescText(context, devinfo);
        return desc_txt;
    }

    public int getSwitchImage(boolean is_on)
    {
        return is_on ? R.drawable.eplug_btn_power_on : R.drawable.eplug_btn_power_off;
    }

    /**
     * Same presence test as checkData, but it also accepts a null info and reports it as invalid
     * instead of dereferencing it.
     */
    @Override
    public boolean isSubDevInfoValid(DevInfo info)
    {
        if(info == null || info.eplug == null)
            return false;
        else
            return true;
    }
    @Override
    public Object getSubDevInfo(DevInfo info)
    {
        return info.eplug;
    }
    /**
     * Returns the electrical API only when the plug reports support for it, so callers can treat
     * null as "no power readings".
     */
    @Override
    public ElecApi getElecApi(DevInfo devinfo) {
        ElecApi eleapi = null;
        if (devinfo.eplug!=null && devinfo.eplug.elec_info !=null && devinfo.eplug.elec_info.is_support_elec_info)
	    {
	        eleapi = devinfo.eplug.elec_info;
	    }
        return eleapi;
    }
    @Override
    public TimerApi getTimerApi(DevInfo devinfo)
    {
        return devinfo.eplug;
    }

    @Override
    public int getDevListTabColorRid()
    {
        return R.color.tab_color_wuneng;
    }
    
    /**
     * Sends the command straight to the device handle without checking online state. True means
     * the native call returned 0.
     */
    @Override
    public boolean setPower(DevInfo dev, boolean onoff)
    {
        return 0 == CLib.ClEbCtrlWork(dev.handle, onoff);
    }

    /**
     * Returns 0 for on, 1 for off, and 2 when no plug data is present. The on/off valid flag is
     * not consulted here.
     */
    @Override
    public int getPowerStat(DevInfo devinfo)
    {
        if (null != devinfo.eplug)
        {
            return devinfo.eplug.on_off ? 0 : 1;
        }
        else

            return 2;
    }

    @Override
    public int getRealDeviceType()
    {
        return 3;
    }

    /**
     * Builds a snapshot action for the current state, with "onoff" mapped by mapOnoffToJson and a
     * one-element serial list. Without plug data the parent's JSON is used instead.
     */
    @Override
    public JSONObject toJsonObject(@NonNull DevInfo devinfo) {
        JSONObject object;
        if (null != devinfo.eplug) {
            EPlug ep = devinfo.eplug;
            object = new JSONObject();
            object.put("snapshot", 1);
            object.put("device", "wuneng");
            object.put("then_result", buildJsonArray(new JSONObject[]{
                    buildConfig("onoff", mapOnoffToJson(ep.on_off))
            }));
            object.put("then_sn", buildJsonArray(new long[]{devinfo.sn}));
        } else {
            object = super.toJsonObject(devinfo);
        }
        return object;
    }

    private int mapOnoffToJson(boolean onoff) {
        // 开为0，关为1
        return onoff ? 0 : 1;
    }

    @Override
    public boolean isSupportGroup() { return true; }
    @Override
    public WuGroup getDevGroup() { return WuGroup.GROUP_WUNENG; }
    @Override
    public int getGroupIconRid() { return R.drawable.group_icon_wuneng; }
    @Override
    public int getGroupNameRid() { return R.string.slave_101; }
    @Override
    public int getDevIconNewRid() { return R.drawable.dev_icon_wuneng; }
    @Override
    public int getDevBigIconNewRid() { return R.drawable.dev_icon_wuneng1; }
    /**
     * All five conditions must hold, so a plug whose on/off is not yet valid counts as closed even
     * when on_off is true.
     */
    @Override
    public boolean isDevOpen(DevInfo devInfo) {
        return devInfo != null && devInfo.isDevOnline() && devInfo.eplug !=null &&devInfo.eplug.on_off_valid && devInfo.eplug.on_off;
    }
    /**
     * Unlike setPower, this checks for a non-null, online device before issuing the same native
     * command.
     */
    @Override
    public boolean setDevOpen(DevInfo devInfo, boolean on) {
        return devInfo != null && devInfo.isDevOnline() && CLib.ClEbCtrlWork(devInfo.handle, on) == 0;
    }
    @Override
    public int getDevAttribute() { return DEV_ATTR_SWITCH; }
    /**
     * Always opens the plug control page using the given extras and reports that it was handled.
     */
    @Override
    public boolean gotoGroupControlPage(BaseActivity act, DevInfo devinfo, Bundle extras) {
        gotoSpecificPage(act, extras, EPlugContralActivity.class);
        return true;
    }
    @Override
    public int getAppliType() { return APPLI_TYPE_MINI_APPLIANCE; }
    @Override
    public int getLnkgType() { return LNKG_TYPE_EXECUTOR; }
    /**
     * Both arguments must be DevInfo, or the casts throw. Two devices match only when the first
     * has plug data equal to the second's, so two devices that both lack plug data compare as
     * false.
     */
    @Override
    public boolean compareTo(Object objA, Object objB) {
        if (objA == null || objB == null) {
            return false;
        }
        DevInfo devA = (DevInfo) objA;
        EPlug epA = devA.eplug;
        DevInfo devB = (DevInfo) objB;
        EPlug epB = devB.eplug;
        return epA != null ? epA.equals(epB) : false;
    }

}
