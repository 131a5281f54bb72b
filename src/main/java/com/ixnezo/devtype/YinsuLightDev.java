/*
 * Describes one lamp device type for the device list, groups and control pages. Most methods fetch
 * the lamp's cached state with getSubDevInfo and cast it to YinsuLampState. They then derive the
 * description text and color, icons, power status and the control page from that state. Power
 * writes change the state's power field and send the whole state with setLightState for the device
 * handle. getControlPageClass also writes the "light_page_stytle" and "ShowTitle" keys into the
 * bundle, and both navigation methods then forward that bundle.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.YinsuLampState;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.yinsulight.YinsuLightControlActivity;
import com.galmevo.yinsulight.YinsuLightSingleCModeActivity;
import com.galmevo.yinsulight.YinsuLightTabActivity;
import com.galmevo.yinsulight.YinsuSmartSwitchActivity;

import java.util.ArrayList;

/* 音速灯
 * 
 */
public class YinsuLightDev extends WuDev
{
    public YinsuLightDev(int[] attr, ArrayList<String> listNouse)
    {
        super(attr, listNouse);
    }

    public YinsuLightDev(int[] attr, int[][] pids, ArrayList<String> listNouse)
    {
        super(attr, pids, listNouse);
    }

    @Override
    public int getCategoryColor(Context ctx)
    {
        return ctx.getResources().getColor(R.color.orange_warm);
    }

    @Override
    public int getDevDescColor(android.content.Context ctx, DevInfo info)
    {
        // rid stays 0 unless the device is both logged in and online, and 0 means falling back to
        // the shared communication-status color below.
        int rid = 0;
        if (info.is_login && info.is_online)
        {
            YinsuLampState light = (YinsuLampState) getSubDevInfo(info);
            // An online lamp that is on shows green; one that is off, or has no lamp state, shows
            // gray.
            rid = (light != null && light.power) ? R.color.green : R.color.read_gray;
        }
        if (rid == 0)
        {
            rid = getDevCommStatusColor(info);
        }
        return ctx.getResources().getColor(rid);
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo info)
    {
        // Only an online device with a lamp state gets a power string, which comes from
        // RFLightDev's mapping; every other case, including null info, uses the base text.
        if (info != null)
        {
            if (info.is_online)
            {
                YinsuLampState light = (YinsuLampState) getSubDevInfo(info);
                if (light != null)
                {
                    return ctx.getString(RFLightDev.getRFLightPowerStringRes(light));
                }
            }
        }
        return super.getDevDescText(ctx, info);
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo info)
    {
        // A non-null builder from the base class is returned as is; otherwise the text and color
        // from the two methods above are combined into one span covering the whole string.
        SpannableStringBuilder ssb = super.getDevDescTextAndColor(ctx, info);
        if (ssb == null)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(getDevDescText(ctx, info));

            int strLen = sb.length();
            ssb = new SpannableStringBuilder(sb);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either end of the builder out
            // of this color.
            ssb.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, info)), 0, strLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    @Override
    public boolean checkData(DevInfo info)
    {
        // Data is ready once the UDP device info exists. info is not null-checked, so it must be
        // non-null.
        if (info.com_udp_info != null && info.com_udp_info.device_info != null)
        {
            return true;
        }
        return false;
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.yinsu_light_name;
    }

    @Override
    public int getDevIconRid()
    {
    	return R.drawable.yinsu_img_light;
    }

    @Override
    public int getDevIconRid(DevInfo info)
    {
        YinsuLampState light = (YinsuLampState) getSubDevInfo(info);
        if (light != null)
        {
            // With a lamp state the icon is chosen from lamp_type; without one the base icon is
            // used.
            return getRFLightIcon(light.lamp_type);
        }
        return super.getDevIconRid(info);
    }
    private int getRFLightIcon(int lamp_type)
    { 
    	// Value 5 maps to the switch drawable and 1, 3 or 7 to the RGB drawable; every other
    	// value, including unknown ones, gets the plain light drawable.
    	if(lamp_type == 5) {
    		return R.drawable.yinsu_img_sw;
    	}
    	if(lamp_type == 3 || lamp_type == 1 || lamp_type == 7) {
    		return R.drawable.yinsu_img_light_rgb;
    	}    	
    	
    	return R.drawable.yinsu_img_light;
    }

    @Override
    public int getScanDevDescRid(DevInfo info)
    {
        YinsuLampState light = (YinsuLampState) getSubDevInfo(info);
        if (light != null)
        {
            // Only lamp_type 5 has its own scan description; all other types take the base
            // description.
            switch (light.lamp_type)
            {
               
                case 5:
                	return R.string.rfgw_type_dianwei_switch;
                default:
                    break;
            }
        }
        return super.getScanDevDescRid(info);
    }

    @Override
    public int getUpgradeTipRid()
    {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public void gotoControlPage(BaseActivity ctx, Bundle data)
    {
        // The class must be resolved before putExtras, because getControlPageClass also adds the
        // page style keys to data that the intent then carries.
        Class<?> cls = getControlPageClass(data);
        Intent it = new Intent(ctx, cls);
        it.putExtras(data);
        ctx.startActivity(it);
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity ctx, Bundle data)
    {
    	Class<?> cls = getControlPageClass(data);
        // The control page is not started here; its class name goes in the bundle to
        // EplugModInfoActivity, together with the keys written by getControlPageClass.
        data.putString("class_name", cls.getName());
        Intent it = new Intent(ctx, EplugModInfoActivity.class);
        it.putExtras(data);
        ctx.startActivity(it);
    }
    
    public Class<?> getControlPageClass(Bundle data){
    	// This tab page is returned unchanged when a user matches the handle but has no master
    	// device.
    	Class<?> cls = YinsuLightTabActivity.class;
        int handle = data.getInt("handle");
		
		// Style 3 is written first and is replaced by the lamp's real page type only when a lamp
		// state is found.
		data.putInt("light_page_stytle", 3);
		DevInfo dev = null;
		// The lamp state comes from the master device of the user matching the bundle's "handle",
		// not from a DevInfo the caller passes.
		UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
		if(user != null){
			dev = user.getMasterDeviceInfo();
			if(null == dev){
				return cls;
			}
		}
		YinsuLampState light = (YinsuLampState) getSubDevInfo(dev);
		if(light != null){

			// The order of the tests matters: exactly 16 opens the smart switch page, then any odd
			// value opens the tab page, and only then is exactly 32 checked. For example, 17 and
			// 33 both open the tab page.
			int pageType = light.getPageType();
            // ShowTitle is true in every branch except the odd page type branch, which clears it.
            data.putBoolean("ShowTitle", true);
			if(pageType == 16){
				cls = YinsuSmartSwitchActivity.class;
			}else if((pageType & 1) == 1){
				cls = YinsuLightTabActivity.class;
                data.putBoolean("ShowTitle", false);
			}else if(pageType == 32){
				cls = YinsuLightSingleCModeActivity.class;
			}else{
				cls = YinsuLightControlActivity.class;
			}
			data.putInt("light_page_stytle", pageType);
		}
		return cls;
    }
    
    

    @Override
    public int getLnkgType()
    {
        return LNKG_TYPE_NOT_SUPPORT;
    }

    @Override
    public int getDevListTabColorRid()
    {
        return R.color.orange_warm;
    }

    @Override
    public boolean setPower(DevInfo info, boolean power)
    {
        // The cached state's power is changed first and the whole state is then sent; only a
        // return code of 0 counts as success. setDevOpen follows the same steps.
        YinsuLampState light = (YinsuLampState) getSubDevInfo(info);
        if (light != null)
        {
            light.power = power;
            return light.setLightState(info.handle) == 0;
        }
        return false;
    }

    @Override
    public int getPowerStat(DevInfo info)
    {
        YinsuLampState light = (YinsuLampState) getSubDevInfo(info);
        if (light != null)
        {
        	// Returns 0 when on, 1 when off and 2 when there is no lamp state.
        	return light.power ? 0 : 1;
        }
        else {
        	return 2;
        }
    }

    @Override
    public int getAppliType()
    {
        return APPLI_TYPE_LIGHTING;
    }

    @Override
    public WuGroup getDevGroup()
    {
        return WuGroup.GROUP_LIGHT;
    }

    @Override
    public int getGroupIconRid()
    {
        return R.drawable.group_icon_light;
    }

    @Override
    public int getGroupNameRid()
    {
        return R.string.rfgw_type_led;
    }

    @Override
    public int getDevIconNewRid()
    {
        return R.drawable.dev_icon_light_yinshu;
    }

    @Override
    public int getDevBigIconNewRid()
    {
        return R.drawable.dev_icon_light_yinshu;
    }
    @Override
    public int getDevBigIconNewRid(DevInfo info)
    {
        YinsuLampState light = (YinsuLampState) getSubDevInfo(info);
        if (light != null)
        {
            return getRFLightNewIcon(light.lamp_type);
        }
        return super.getDevBigIconNewRid(info);
    }

    private int getRFLightNewIcon(int lamp_type)
    {
        // Value 5 gets its own drawable; every other value, including 1, 3 and 7, returns the same
        // drawable.
        if(lamp_type == 5) {
            return R.drawable.dev_icon_light_dw1;
        }
        if(lamp_type == 3 || lamp_type == 1 || lamp_type == 7) {
            return R.drawable.dev_icon_light_sy1;
        }

        return R.drawable.dev_icon_light_sy1;


    }

    @Override
    public boolean isSupportGroup()
    {
        return true;
    }

    @Override
    public boolean isDevOpen(DevInfo info)
    {
        // Unlike getPowerStat, this requires the device to be online and checks the type before
        // casting, so offline devices read as closed.
        if ((info != null) && (info.isDevOnline()))
        {
            Object obj = getSubDevInfo(info);
            if (obj != null && obj instanceof YinsuLampState)
            {
                YinsuLampState light = (YinsuLampState) obj;
                return light.power;
            }
        }
        return false;
    }

    @Override
    public boolean setDevOpen(DevInfo info, boolean isOpen)
    {
        YinsuLampState light = (YinsuLampState) getSubDevInfo(info);
        if (light != null)
        {
            light.power = isOpen;
            return light.setLightState(info.handle) == 0;
        }
        return false;
    }

    @Override
    public int getDevAttribute()
    {
        return DEV_ATTR_SWITCH;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo info, Bundle data)
    {
        if (data != null)
        {
            // Group control sets the style to -1 and always opens YinsuLightControlActivity
            // without consulting getControlPageClass; a null bundle is still passed on to
            // gotoSpecificPage.
            data.putInt("light_page_stytle", -1);
        }
        gotoSpecificPage(ctx, data, YinsuLightControlActivity.class);
        return true;
    }
 
}
