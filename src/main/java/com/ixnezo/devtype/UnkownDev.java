/*
 * Acts as a catch-all device type for entries it claims through isMyDev, giving them a fixed grey
 * unknown-state description, no icons or group, and no power, open or linkage support. Both
 * control navigation and smart-config navigation only show a centred toast. Every query returns a
 * neutral value such as false, 0, null or 2.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class UnkownDev extends WuDev{
	public UnkownDev(int[] tids, ArrayList<String> categorys) {
		super(tids, categorys);
	}

	public UnkownDev(int[] tids, int[][] sub_tids, ArrayList<String> strings) {
		super(tids, sub_tids, strings);
	}


	@Override
	public boolean isMyDev(int from, int detailType, String data)
	{
		// Claims an entry when either from or detailType equals 0xff; data is not examined.
		if(from == 0xff || detailType == 0xff)
			return true;
		return false;
	}

	
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev)
	{
		// When the base class returns null, the fixed unknown-state text is coloured read_gray
		// over its whole length.
		SpannableStringBuilder ssb = super.getDevDescTextAndColor(ctx, dev);
		if(ssb == null)
		{
			StringBuffer sb = new StringBuffer();
			sb.append(getDevDescText(ctx,dev));
			int end = sb.length();
			ssb = new SpannableStringBuilder(sb);
			int color = getDevDescColor(ctx,dev);
			ForegroundColorSpan span = new ForegroundColorSpan(color);
			ssb.setSpan(span, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		return ctx.getString(R.string.unkown_type_state);
	}

	@Override
	public int getDevDescColor(Context ctx,DevInfo dev)
	{
		return ctx.getResources().getColor(R.color.read_gray);
	}

	@Override
	public boolean checkData(DevInfo dev) {
		// Never reports usable data, whatever dev holds.
		return false;
	}
	@Override
	public int getGroupTitleRid() {
		return R.string.slave_unkown_type;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.device_unknown;
	}

	@Override
	public int getUpgradeTipRid() {
		// Zero stands for no resource here; the group icon, group name and new icon getters below
		// return 0 the same way.
		return 0;
	}


	@Override
	public void gotoControlPage(BaseActivity ctx, Bundle data) {
		// Both navigation entry points show the same centred message instead of opening a page.
		AlertToast.showAlertCenter(ctx,ctx.getString(R.string.sceneedit_unknown_type_info));
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity activity, Bundle data) {
		AlertToast.showAlertCenter(activity,activity.getString(R.string.sceneedit_unknown_type_info));
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_def;
	}

	@Override
	public boolean isSupportSetPower() {
		return false;
	}
	@Override
	public boolean setPower(DevInfo dev, boolean on) {
		return false;
	}
	@Override
	public int getPowerStat(DevInfo dev) {
		// 2 is the no-data power state, the same value ThermostDev reports when its thermostat
		// info is missing.
		return 2;
	}
	@Override
	public boolean isSupportGroup() {
		return false;
	}
	@Override
	public WuGroup getDevGroup() {
		// No group exists for this type, matching isSupportGroup returning false.
		return null;
	}
	@Override
	public int getGroupIconRid() {
		return 0;
	}
	@Override
	public int getGroupNameRid() {
		return 0;
	}
	@Override
	public int getDevIconNewRid() {
		return 0;
	}
	@Override
	public int getDevBigIconNewRid() {
		return 0;
	}
	@Override
	public boolean isDevOpen(DevInfo dev) {
		return false;
	}
	@Override
	public boolean setDevOpen(DevInfo dev, boolean on) {
		return false;
	}
	@Override
	public int getDevAttribute() {
		return DEV_ATTR_NONE;
	}
	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo smallGroupSingleDev, Bundle data) {
		// False reports that the group control request was not handled.
		return false;
	}
	@Override
	public int getAppliType()
	{
		
		return APPLI_TYPE_IGNORE_CNT;
	}
	@Override
	public int getLnkgType()
	{
		return LNKG_TYPE_NOT_SUPPORT;
	}
}
