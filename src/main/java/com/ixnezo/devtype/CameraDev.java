/*
 * Defines the camera device type for lists and pages. It supplies the camera icons, group and
 * string resources, and opens VideoActivity as the control page. Power cannot be switched from
 * here. The status text comes from the base class, with a fallback that colors the whole
 * description by the communication status color.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.VideoActivity;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;

public class CameraDev extends WuDev
{
    public CameraDev(int[] tmc, ArrayList<String> slave_mods) 
    {
        super(tmc,slave_mods);
    }

    public CameraDev(int[] tmc, int[][] tmc_key_seqlist, ArrayList<String> slave_mods) 
    {
        super(tmc,tmc_key_seqlist,slave_mods);
    }
    
    @Override
    public int getGroupTitleRid()
    {
        return R.string.slave_003;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.device_camera;
    }

    @Override
    public int getUpgradeTipRid() 
    {
        return R.string.v3_dev_upgrate_desc;
    }
    
    @Override
    public void gotoControlPage(BaseActivity baseActivity, Bundle data)
    {    
    	Intent intent = new Intent();
    	intent.putExtras(data);
    	intent.setClass(baseActivity, VideoActivity.class);
        baseActivity.startActivity(intent);
    }
    
    @Override
    public void gotoSmartconfigNextPage(BaseActivity baseActivity, Bundle data)
    {
        Intent intent = new Intent(baseActivity,EplugModInfoActivity.class);
        intent.putExtras(data);
        baseActivity.startActivity(intent);           
    }

	@Override
	public boolean checkData(DevInfo dev) 
	{
		// Any non-null device passes, because camera entries need no sub-device record; ChiffoDev
		// requires one.
		if (dev == null) return false;
		return true;
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx,
			DevInfo device) {
		SpannableStringBuilder ssb = super.getDevDescTextAndColor(ctx, device);
		// A non-null result from the base class is returned as is. Otherwise the text comes from
		// getDevDescText and is colored from index 0 to its length, so a 7-character status gets
		// one color over all 7 characters.
		if(ssb == null)
		{
		
			StringBuffer buffer = new StringBuffer();
			String str = this.getDevDescText(ctx, device);
			buffer.append(str);
			int end_index = buffer.length();
			ssb = new SpannableStringBuilder(buffer);
			int color = getDevDescColor(ctx, device);
			ForegroundColorSpan span = new ForegroundColorSpan(color);
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either end from taking this
			// color.
			ssb.setSpan(span, 0, end_index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}
	
	@Override
	public int getDevDescColor(Context ctx,DevInfo dev)
	{

		// The color depends only on communication status, since cameras expose no on/off state.
		int color_rid = getDevCommStatusColor(dev);
		return ctx.getResources().getColor(color_rid);
	}

	@Override
	public boolean isSubDevInfoValid(DevInfo dev) {
		if(dev == null) return false;
		return true;
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo dev) 
	{
		String str = super.getDevDescText(ctx, dev);
		return str;
	}

	@Override
	public int getDevListTabColorRid() 
	{
		return R.color.tab_color_tmc_yl;
	}

    /**
     * Power is fixed: setPower reports failure, and getPowerStat returns 2, the same value
     * ChiffoDev gives when no on/off record is available.
     */
    @Override
    public boolean isSupportSetPower()
    {
        return false;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean on)
    {
        return false;
    }

    @Override
    public int getPowerStat(DevInfo dev)
    {
        return 2;
    }
	
    
    /**
     * Static, so it can be used without an instance; a null device or any other sub_type gives
     * false.
     */
    public static boolean isCameraDev(DevInfo dev)
    {
    	if(dev != null && (dev.sub_type == 55 || dev.sub_type == 3) ) return true;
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
        return WuGroup.GROUP_CAMERA;
    }

    @Override
    public int getGroupIconRid()
    {
        return R.drawable.group_icon_camera; 
    }

    @Override
    public int getGroupNameRid()
    {
        return R.string.slave_003;
    }

    @Override
    public int getDevIconNewRid()
    {
        return R.drawable.dev_icon_camera;
    }

    @Override
    public int getDevBigIconNewRid()
    {
        return R.drawable.dev_icon_camera_i31;
    }

    @Override
    public boolean isDevOpen(DevInfo dev)
    {
        // A camera counts as open whenever it is online; setDevOpen returns this same online test.
        return dev != null && dev.isDevOnline();
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean isOpen)
    {
        return dev != null && dev.isDevOnline();
    }

    @Override
    public int getDevAttribute()
    {
        return DEV_ATTR_NONE;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev, Bundle data)
    {
        // Returning false tells the caller that no group control page was opened.
        return false;
    }

    @Override
    public int getAppliType()
    {
        return APPLI_TYPE_SECURITY;
    }

    @Override
    public int getLnkgType()
    {
        return LNKG_TYPE_NOT_SUPPORT;
    }
}
