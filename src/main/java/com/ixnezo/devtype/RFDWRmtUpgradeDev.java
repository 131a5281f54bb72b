/*
 * Presents an RF remote-control upgrade device whose only visible state is whether it is logged in
 * and online. List text, text colour, a tap toast and the open flag are all derived from that
 * state. Control actions are inert: setDevOpen sends nothing and only reports whether the device
 * is online, and group control reports false.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFDWRmtUpgradeDev  extends RFSlaveDev {

	public RFDWRmtUpgradeDev(int[] categorys, ArrayList<String> desps) {
		super(categorys, desps);
	}
	public RFDWRmtUpgradeDev(int[] _dev_type, int[][] _category_capab_map, ArrayList<String> desps) {
		super(_dev_type, _category_capab_map, desps);
	}

	@Override
	public int getCategoryColor(Context context) {
		return context.getResources().getColor(R.color.main_blue);
	}

	@Override
	public boolean setPower(DevInfo devInfo, boolean power) {
		return false;
	}

	@Override
	public int getPowerStat(DevInfo devInfo) {
		return 0;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.lede_rmt_ctrl_ic;

	}

	@Override
	public void gotoControlPage(BaseActivity context, Bundle bl) {
	}

	@Override
	public String getDevDescText(Context context, DevInfo dev) {
		// 生成RF设备描述字串
		if (dev.is_login == true && dev.is_online ==true && dev.obj_status == 2) {
			return context.getString(R.string.sys_dev_state_online);
		}
		return context.getString(R.string.sys_dev_state_offline);
	}
	@Override
	public int getDevDescColor(Context context, DevInfo dev) {
		// 生成RF设备描述字串颜色
		if (SystemInfo.getInstance().netState==-1 ) {
			return context.getResources().getColor(R.color.air_plug_list_statu_warn);
		}
		if(dev.is_login == true && dev.is_online==true && dev.obj_status == 2){
			return context.getResources().getColor(R.color.green);
		}
		return context.getResources().getColor(R.color.air_plug_list_statu_warn);
	}
	@Override
	public boolean itemClickAction(Activity context , DevInfo dev) {
		// 点击时提示设备在线状态
		String string = getDevDescText(context, dev);
	 	AlertToast.showAlert(context, string);
		return true;
	}
	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.rf_rmt_ctrl_upgrade_ic;
	}
	@Override
	public int getGroupTitleRid() {
		return R.string.remote_control;
	}
	@Override
	public boolean isSupportGroup() {
		return true;
	}
	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_REMOTE;
	}
	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_remote;
	}
	@Override
	public int getGroupNameRid() {
		return R.string.remote_control;
	}
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_remote;
	}
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_remote1;
	}
	@Override
	public boolean isDevOpen(DevInfo device) {
		// Open simply mirrors online status, since no switch state is read for this device.
		if (device != null && device.isDevOnline() ) {
			return true;
		}
		return false;
	}
	@Override
	public boolean setDevOpen(DevInfo device, boolean open) {
		// No command is sent here; the result only says whether the device is online.
		boolean bstatus=false;
		if (device != null && device.isDevOnline() ) {
			bstatus=true;
		}
		return bstatus;
	}
	@Override
	public int getDevAttribute() {
		return DEV_ATTR_NONE;
	}
	@Override
	public boolean gotoGroupControlPage(BaseActivity context,DevInfo groupDevInfo, Bundle bl) {
		return false;
	}
	@Override
	public int getAppliType() {
		return APPLI_TYPE_MINI_APPLIANCE;
	}
	@Override
	public int getLnkgType() {
		return LNKG_TYPE_NOT_SUPPORT;
	}
}
