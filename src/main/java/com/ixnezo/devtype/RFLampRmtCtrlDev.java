/*
 * Adapts a lamp remote control entry to the device list. Tapping the entry launches
 * LightRemoteControl directly from itemClickAction instead of going through gotoControlPage, which
 * does nothing. Description text is colored by communication status, and the slide menu offers a
 * single fixed action. Open/close only reports online state. The static getFirstSlave picks which
 * of a key's slave handles should represent it.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFRmtCtrlKeyInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.rf.dianwei.LightRemoteControl;

import java.util.ArrayList;
import java.util.BitSet;

public class RFLampRmtCtrlDev extends WuDev {
    public RFLampRmtCtrlDev(int[] slave_handle, ArrayList<String> name_list) {
        super(slave_handle, name_list);
    }

    public RFLampRmtCtrlDev(int[] extra_handle, int[][] h5_handle_list,
                            ArrayList<String> name_list) {
        super(extra_handle, h5_handle_list, name_list);

    }

    @Override
    public boolean itemClickAction(Activity activity, DevInfo dev) {
        boolean ret = false;
        // Navigation is only allowed for a device that is both logged in and online; otherwise
        // nothing starts and false is returned.
        if (dev.is_login && dev.is_online) {
            Bundle data = new Bundle();
            if(activity instanceof WujiaListActivity){
            	// The list row height is forwarded only when the caller is a WujiaListActivity;
            	// other activities leave the key absent.
            	data.putInt("list_item_height", (int)((WujiaListActivity)activity).getItemHeight());
            }
            data.putInt("handle", dev.handle);
            // The remote id from DevInfo travels with the handle so the control page can identify
            // which remote to drive.
            data.putInt("remote_control_id", dev.rmt_id);
            Intent intent = new Intent(activity, LightRemoteControl.class);
            intent.putExtras(data);
            activity.startActivity(intent);
            ret = true;
        }
        return ret;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle data) {

    }

    @Override
    public BitSet getSlideActions(DevInfo dev){
        // A new set is built instead of extending the base actions, so bit 10 is the only slide
        // action offered.
        BitSet actionset = new BitSet();
        actionset.set(10);
        return actionset;
    };

    @Override
    public String getDevDescText(Context cxt,DevInfo dev) {
    	return super.getDevDescText(cxt, dev);
    }
    
    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context cxt, DevInfo dev) {
    	SpannableStringBuilder builder = super.getDevDescTextAndColor(cxt, dev);

		// When the base class supplies no builder, the plain description is wrapped and colored
		// across its full length using getDevDescColor.
		if(builder == null){
			StringBuffer sb = new StringBuffer();
				sb.append(getDevDescText(cxt, dev));
			int length = sb.length();
			builder = new SpannableStringBuilder(sb);
			builder.setSpan(new ForegroundColorSpan(getDevDescColor(cxt, dev)),
					0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
    	return builder;
    }

    @Override
    public int getDevDescColor(Context cxt, DevInfo dev) {
        // getDevCommStatusColor returns a color resource id, which is resolved here into an actual
        // color value.
        return cxt.getResources().getColor(getDevCommStatusColor(dev));
    }

    @Override
    public int getCategoryColor(Context cxt) {
        return cxt.getResources().getColor(R.color.main_blue);
    }

    @Override
    public boolean setPower(DevInfo instatus, boolean on) {
        return false;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.lede_rmt_ctrl_ic;
    }

    @Override
    public int getPowerStat(DevInfo instatus) {
        //返回功率
        return 0;
    }

    @Override
    public boolean checkData(DevInfo dinfo) {
        // Only nullness is checked, so any non-null DevInfo is accepted regardless of its
        // contents.
        return dinfo != null;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.remote_control;
    }

    @Override
    public int getUpgradeTipRid() {
        // The upgrade tip reuses the generic remote-control string instead of a dedicated message.
        return R.string.remote_control;
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity activity, Bundle data) {

    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.main_color;
    }

	@Override
    public boolean isSupportSetPower() {
	    return false;
    }

	@Override
	public boolean isSupportGroup()
	{
		return true;
	}

	@Override
	public WuGroup getDevGroup()
	{
		return WuGroup.GROUP_REMOTE;
	}

	@Override
	public int getGroupIconRid()
	{
		return R.drawable.group_icon_remote;
	}

	@Override
	public int getGroupNameRid()
	{
		return R.string.remote_control;
	}

	@Override
	public int getDevIconNewRid()
	{
		return R.drawable.dev_icon_remote;
	}

	@Override
	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_remote1;
	}

	@Override
	public boolean isDevOpen(DevInfo dinfo)
	{
		if (dinfo != null && dinfo.isDevOnline())
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean setDevOpen(DevInfo state, boolean open)
	{
		// The open flag is ignored and no command is sent; success mirrors whether the device is
		// online.
		if (state != null && state.isDevOnline())
		{
			return true;
		}
		return false;
	}

	@Override
	public int getDevAttribute()
	{
		return DEV_ATTR_NONE;
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dinfo, Bundle data)
	{
		return false;
	}

	@Override
	public int getAppliType()
	{
		return APPLI_TYPE_MINI_APPLIANCE;
	}

	@Override
	public int getLnkgType()
	{
		return LNKG_TYPE_NOT_SUPPORT;
	}

	// Returns the first online slave, or else the first slave found
	public static Slave getFirstSlave(RFRmtCtrlKeyInfo rfRmtCtrlKeyInfo) {
        Slave firstSlave = null;
        Slave cur = null;
        // A null key info or a null handle array yields null without any lookup.
        if(rfRmtCtrlKeyInfo != null && rfRmtCtrlKeyInfo.slave_handle != null){
            int[] handlearray = rfRmtCtrlKeyInfo.slave_handle;

            // Example: with handles [a, b, c], where a has no Slave, b is offline and c is online,
            // b is remembered first, then c replaces it and the loop stops, returning c. If c were
            // also offline, b would be returned.
            for(int chandle : handlearray){
                // The lookup always uses false for the phone-user flag, whatever the current user
                // type is.
                cur = MyUtils.getSlaveBySlaveHandle(chandle, false);
                if(cur == null ){
                    continue;
                }
                if(firstSlave==null){
                    firstSlave = cur;
                }
                if(!cur.isOffline()){
                    firstSlave = cur;
                    break;
                }

            }
        }
        return firstSlave;
    }

}
