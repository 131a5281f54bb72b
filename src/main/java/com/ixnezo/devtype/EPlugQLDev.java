/*
 * Describes one WuDev device type: fixed resource ids for its titles and icons, navigation to
 * EplugQLTabActivity for control and to EplugModInfoActivity after smart config, and capability
 * checks read from the DevInfo's com_udp_info. On/off state is read through getEplugOemInfo, which
 * finds the DevInfo by handle through either CLib or UserManager, and is written through
 * CLib.ClEoSetOnoff. Group control, power setting and linkage all report as unsupported.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.eplug.qlny.EplugQLTabActivity;

import java.util.ArrayList;

public class EPlugQLDev extends WuDev {
	public EPlugQLDev(int[] subtypes, int[][] exttypes, ArrayList<String> rgb_dev_names) {
		super(subtypes, exttypes, rgb_dev_names);
	}

	public EPlugQLDev(int[] subtypes, ArrayList<String> rgb_dev_names) {
		super(subtypes, rgb_dev_names);
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.ql_devname; // 分组标题对应 string 值
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.device_ql; // 对应图片
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	/**
	 * Copies the caller's bundle into the intent, so the tab activity receives the same extras.
	 */
	@Override
	public void gotoControlPage(BaseActivity ctx, Bundle b) {
		Intent intent = new Intent();
		intent.putExtras(b);
		intent.setClass(ctx, EplugQLTabActivity.class);
		ctx.startActivity(intent);

	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity ctx, Bundle b) {
		Intent intent = new Intent(ctx, EplugModInfoActivity.class);
		intent.putExtras(b);
		ctx.startActivity(intent);
	}

	/**
	 * Returns false whatever the device.
	 */
	@Override
	public boolean checkData(DevInfo dev) {
		return false;
	}

	/**
	 * True exactly when getSubDevInfo would return a non-null device_info.
	 */
	@Override
	public boolean isSubDevInfoValid(DevInfo dev) {
		return dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null;
	}

	@Override
	public Object getSubDevInfo(DevInfo dev) {
		return dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null ? dev.com_udp_info.device_info : null;
	}

	/**
	 * Casts com_udp_info itself to ElecApi when is_suppport_elec_stat is set; dev must be non-null
	 * because it is dereferenced without a check. getTimerApi follows the same rule using
	 * is_support_period_timer.
	 */
	@Override
	public ElecApi getElecApi(DevInfo dev) {
		return dev.com_udp_info != null && dev.com_udp_info.is_suppport_elec_stat ? (ElecApi) dev.com_udp_info : null;
	}

	@Override
	public TimerApi getTimerApi(DevInfo dev) {
		return dev.com_udp_info != null && dev.com_udp_info.is_support_period_timer ? (TimerApi) dev.com_udp_info : null;
	}

	/**
	 * Keeps the base result when there is one; otherwise it colours the whole description, from 0
	 * to its length, with getDevDescColor.
	 */
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
		SpannableStringBuilder stext = super.getDevDescTextAndColor(ctx, dev);
		if (stext == null) {
			StringBuffer sbuf = new StringBuffer();
			sbuf.append(getDevDescText(ctx, dev));
			int slen = sbuf.length();
			stext = new SpannableStringBuilder(sbuf);
			stext.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, slen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return stext;
	}

	/**
	 * Turns the comm-status colour resource chosen for this device into a colour value.
	 */
	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		Resources res = ctx.getResources();
		return res.getColor(this.getDevCommStatusColor(dev));
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		return super.getDevDescText(ctx, dev);
	}

	public int getDevListTabColorRid() {
		return R.color.tab_color_tmc_yl;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_WUNENG;
	}

	@Override
	public boolean isSupportGroup() {
		return false;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.slave_101;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_wuneng;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_wuneng;
	}

	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_wuneng1;
	}

	/**
	 * Requires dev.eplug to be set, yet reads the state from the OEM info looked up by handle,
	 * with the lookup path chosen by Config's phone-user flag; returns false when any step finds
	 * nothing.
	 */
	@Override
	public boolean isDevOpen(DevInfo dev) {
		if (dev != null && dev.eplug != null) {
			EplugOEMInfo eplug_info = getEplugOemInfo(Config.getInstance().getAirPlugIsPhoneUser(), dev.handle);
			if (eplug_info != null) {
				return eplug_info.onoff;
			}
		}
		return false;
	}

	/**
	 * Sends the command only to an online device and counts a 0 return from ClEoSetOnoff as
	 * success.
	 */
	@Override
	public boolean setDevOpen(DevInfo dev, boolean b) {
		boolean rc = false;
		if (dev != null && dev.isDevOnline()) {
			if (CLib.ClEoSetOnoff(dev.handle, b) == 0) {
				rc = true;
			}
		}
		return rc;
	}

	@Override
	public int getDevAttribute() {
		return DEV_ATTR_SWITCH;
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo dev, Bundle b) {
		return false;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_MINI_APPLIANCE;
	}

	@Override
	public boolean isSupportSetPower() {
		return false;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean onoff) {
		return false;
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		return 2;
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_NOT_SUPPORT;
	}

	/**
	 * With isUserDevice true the handle is resolved through CLib.DevLookup; with false, through
	 * the master device of the UserManager user holding that handle. The cast assumes device_info
	 * holds an EplugOEMInfo and throws ClassCastException otherwise.
	 */
	public static EplugOEMInfo getEplugOemInfo(boolean isUserDevice, int handle) {
		DevInfo dev;
		if (isUserDevice) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			dev = user != null ? user.getMasterDeviceInfo() : null;
		}
		return dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null ? (EplugOEMInfo) dev.com_udp_info.device_info : null;
	}

}
