/*
 * Hosts the vase lamp's color panel and scene pages as two tabs, with icons and labels given in
 * the same order as the page classes. initOrRefreshData looks up the device by the base class's
 * handle and reports whether a lamp state was found, and refreshTitle names the title after the
 * device whenever a device was found.
 */
package com.galmevo.rf;

import android.content.res.ColorStateList;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;

/**
 * 花瓶灯模式页面
 *
 */
public class RFGWVaseTabLedActivity extends BaseSimpleTabActivity
{
	private RFLightState mLightState = null;
	private DevInfo mDevInfo = null;

	@Override
	protected boolean initOrRefreshData()
	{
		mDevInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if ((null != mDevInfo) && (null != mDevInfo.com_udp_info))
		{
			RFDevGwInfo devGwInfo = (RFDevGwInfo) (mDevInfo.com_udp_info.device_info);
			if (devGwInfo != null && devGwInfo.hpinfo != null)
			{
				mLightState = devGwInfo.hpinfo.lamp_stat;
			}
		}
		// mLightState is never cleared, so once a state has been found this keeps returning true
		// even if a later lookup fails.
		return mLightState != null;
	}

	@Override
	protected Class[] getChildPages()
	{
		// The order here must match the icon and label arrays below.
		return new Class[] { RFGWVaseLedColorActivity.class, RFGWVaseLedScenceActivity.class };
	}

	@Override
	protected int[] getChildPageIcons()
	{
		return new int[] { 
				R.drawable.lede_tab_panel_focus, 
				R.drawable.lede_tab_scene_focus };
	}

	@Override
	protected int[] getChildPageDesc()
	{
		return new int[] { R.string.lede_tab_colorpanel, R.string.tab_scene };
	}
	
	@Override
	protected void refreshTitle()
	{
		// The device may be found even when it has no lamp state, and its name is still used.
		if (mDevInfo != null)
			setTitle(WuDev.getWuDevName(mDevInfo));
		else
			setTitle(getString(R.string.gw_vase_led_control));
	}
	
	@Override
	protected void initOrRefreshUi()
	{
		super.initOrRefreshUi();
		setTabItemBackgroundColor(getResources().getColor(android.R.color.black));
	}

	@Override
	protected ColorStateList getColorStateList()
	{
		return getResources().getColorStateList(R.color.color_state_white_or_alpha);
	}

}
