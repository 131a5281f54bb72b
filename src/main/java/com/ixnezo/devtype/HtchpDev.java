/*
 * Describes a heat pump device whose live data is an HtcHp object reached through the UDP info of
 * DevInfo. Description text joins the mode description with the set temperature and colours the
 * result by communication status. Power and open/close requests copy the user config, change its
 * onoff flag and send it with ClTbCtrlStat, where 0 means success. Open state and power state are
 * read back from that same onoff flag. The device is not grouped and has no linkage, and
 * smart-config continues to the module info page.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.clib.HtchpUserConfig;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.htchp.HtcHpControlActivity;

import java.util.ArrayList;

public class HtchpDev extends WuDev {
	
	
	public HtchpDev(int[] data, ArrayList<String> config_list) {
		super(data, config_list);
	}

	public HtchpDev(int[] data,int[][] dps,ArrayList<String> config_list) {
		super(data, dps, config_list);
		
	}
	
	@Override
	public boolean isSubDevInfoValid(DevInfo devInfo){
		if(devInfo == null || !devInfo.is_online
			|| !devInfo.is_login
			|| devInfo.com_udp_info == null
			|| devInfo.com_udp_info.device_info == null)	return false;
		return true;
	}
	
	@Override
	public boolean checkData(DevInfo devInfo){
		// The data check passes exactly when getSubDevInfo returns something; the result is not
		// checked to be an HtcHp here.
		return (getSubDevInfo(devInfo) != null);
	}
	
	@Override
	public int getGroupTitleRid() {
		return R.string.slave_htc_hp;
	}
	
	@Override
	public int getDevIconRid() {
		return R.drawable.warterpump_icon;
	}
	
	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}
	
	@Override
	public String getDevDescText(Context context,DevInfo devInfo){
		HtcHp hp = (HtcHp) getSubDevInfo(devInfo);
		String ret = null;
		// Online with data gives, for example, the mode description, two spaces, then the
		// converted hp.u_config.temp and its unit; otherwise the parent's text is used.
		if(devInfo.is_online && hp != null){
			ret = hp.getModeDesc() + "  "
			+ MyUtils.getDisplayTemp(context, hp.u_config.temp)
			+ MyUtils.getTempUintString(context);
		}else{
			ret = super.getDevDescText(context, devInfo);
		}
		return ret;
	}
	
	@Override
	public int getDevDescColor(Context context,DevInfo devInfo){
		
		return context.getResources().getColor(getDevCommStatusColor(devInfo));
	}
	
	@Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context,DevInfo devInfo){
	
		// A non-null result from the parent is returned unchanged; only a null result leads to
		// building a text coloured by communication status.
		SpannableStringBuilder spannableStr=super.getDevDescTextAndColor(context,devInfo);
		if(spannableStr!=null) {
			return spannableStr;
		}else {
			StringBuffer state = new StringBuffer();
			state.append(getDevDescText(context,devInfo));
			int end=state.length();
			spannableStr=new SpannableStringBuilder(state);
			// One colour span covers the whole description, from 0 to its length.
			spannableStr.setSpan(new ForegroundColorSpan(getDevDescColor(context,devInfo)), 0, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    return spannableStr;
		}
	}
	
	@Override
	public void gotoControlPage(BaseActivity context,Bundle data) {
		// The incoming bundle is passed on as extras so the control page receives the same device
		// data.
		Intent intent = new Intent();
		intent.putExtras(data);
		intent.setClass(context, HtcHpControlActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public void gotoSmartconfigNextPage(BaseActivity context,Bundle data){
		Intent intent = new Intent();
		intent.putExtras(data);
		intent.setClass(context, EplugModInfoActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public int getDevListTabColorRid(){
		return R.color.tab_color_htc_hp;
	}
	
	@Override
	public int getScanDevDescRid(){
		return R.string.scan_water_pump;
	}
	
	@Override
	public boolean setPower(DevInfo devInfo,boolean on){
		// Only an HtcHp device_info is handled; onoff is set on a new HtchpUserConfig built from
		// the current config, and any other data type returns false without sending.
		if(devInfo.com_udp_info.device_info instanceof HtcHp){
				HtcHp hp = (HtcHp)devInfo.com_udp_info.device_info;
				HtchpUserConfig config = new HtchpUserConfig(hp.u_config);
				config.onoff = on;
				int ret = CLib.ClTbCtrlStat(devInfo.handle,config);
				if(ret == 0)
					return true;
		}
		return false;
	}
	
	@Override
	public int getPowerStat(DevInfo devInfo){
		// Returns 0 when onoff is true, 1 when it is false, and 2 when device_info is not an
		// HtcHp.
		int ret = 2;
		if(devInfo.com_udp_info.device_info instanceof HtcHp){
		    HtcHp hdat = (HtcHp)devInfo.com_udp_info.device_info;
			ret = hdat.u_config.onoff ? 0 : 1;		
		}
		return ret;
	}
	
	@Override
	public boolean isSupportGroup() {
		return false;
	}
	
	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_HTC;
	}
	
	@Override
	public int getGroupIconRid() {
		// A resource id of 0 names no drawable, so no group icon or new-style icons are supplied.
		return 0;
	}
	
	@Override
	public int getGroupNameRid() {
		return R.string.slave_htc_hp;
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
	public boolean isDevOpen(DevInfo devInfo) {
		if (devInfo != null && devInfo.isDevOnline()) {
			Object obj = getSubDevInfo(devInfo);
			if (obj != null && obj instanceof HtcHp) {
				HtcHp ht = (HtcHp) obj;
				// A null user config reads as closed instead of throwing.
				if (ht.u_config != null) {
					return ht.u_config.onoff;
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean setDevOpen(DevInfo devInfo, boolean open) {
		if (devInfo != null && devInfo.isDevOnline()) {
			Object obj = getSubDevInfo(devInfo);
			if (obj != null && obj instanceof HtcHp) {
				HtcHp ht = (HtcHp) obj;
				// Open and close send the same onoff control as setPower, but first require the
				// device to be online.
				HtchpUserConfig config = new HtchpUserConfig(ht.u_config);
				config.onoff = open;
				if (CLib.ClTbCtrlStat(devInfo.handle, config) == 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public int getDevAttribute() {
		return DEV_ATTR_SWITCH;
	}
	
	@Override
	public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo devInfo, Bundle data) {
		// No group control page exists for this device, so nothing is opened and false is
		// returned.
		return false;
	}
	
	@Override
	public int getAppliType() {
		return APPLI_TYPE_IGNORE_CNT;
	}
	
	@Override
	public int getLnkgType(){ return LNKG_TYPE_NOT_SUPPORT;}
}
