/*
 * Describes an RF switch device with up to three channels to the app. It turns the state on the
 * slave that a device handle resolves to into list text, an open flag, a JSON snapshot and a
 * choice of control screen. Every state reader goes through getSwitchStat, which yields null
 * unless the slave's RF private data is an RFSwitchStat. Each caller then falls back to superclass
 * behaviour or a closed result. Switching on or off is a single native control call keyed by the
 * device handle, and it succeeds only when that call returns 0.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.sfswitch.MlSwitchCtrlPanelActivity;
import com.galmevo.rf.sfswitch.SFSwitchTabActivity;

import java.util.ArrayList;

public class RFDHXSwitchDev extends RFSlaveDev{

	public RFDHXSwitchDev(int[] categorys, ArrayList<String> desps) {
		super(categorys, desps);
	}
	public RFDHXSwitchDev(int[] _dev_type, int[][] _category_capab_map, ArrayList<String> desps) {
		super(_dev_type, _category_capab_map, desps);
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
	public String getDevDescText(Context context, DevInfo dev) {
		// The channel list is built only when isDevOpen reports a positive on/off state; otherwise
		// the superclass description is used.
		StringBuilder stringBuilder = new StringBuilder();
		if(isDevOpen(dev)){
			Slave slave = MyUtils.getSlaveBySlaveHandle(dev.handle,Config.getInstance().getAirPlugIsPhoneUser() );
			RFSwitchStat stat = getSwitchStat(slave);
			if(stat!=null){
				stringBuilder.append(context.getString(R.string.plug_on)+context.getString(R.string.rf_dhx_switch_whitch_span));
				// Channels 0, 1 and 2 are shown as labels 1, 2 and 3, each preceded by a bar; for
				// example, with channels 0 and 2 on, the text is the on label, then the label-1
				// part, then the label-3 part.
				if(stat.getSwitchStat(0)){
					stringBuilder.append("|"+context.getString(R.string.rf_dhx_switch_whitch_span));
					stringBuilder.append("1"+context.getString(R.string.rf_dhx_switch_whitch));
				}
				if(stat.getSwitchStat(1)){
					stringBuilder.append("|"+context.getString(R.string.rf_dhx_switch_whitch_span));
					stringBuilder.append("2"+context.getString(R.string.rf_dhx_switch_whitch));
				}
				if(stat.getSwitchStat(2)){
					stringBuilder.append("|"+context.getString(R.string.rf_dhx_switch_whitch_span));
					stringBuilder.append("3"+context.getString(R.string.rf_dhx_switch_whitch));
				}
			}
		}else{
			// StringBuilder.append turns a null String into the four characters "null", so a null
			// superclass description comes out as that text and is caught by the check below.
			stringBuilder.append(super.getDevDescText(context, dev));
		}
		// The "null" comparison maps a null superclass description to the off label instead of
		// showing the literal word.
		if(stringBuilder!=null&&!stringBuilder.toString().equals("null")){
			return stringBuilder.toString();
		}else{
			return context.getString(R.string.plug_off);
		}
	}
	
	
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo device) {
		return super.getDevDescTextAndColor(context, device);
	}

	@Override
	public void gotoControlPage(BaseActivity context, Bundle bl) {
		Slave slave = null;
		// The fresh object is the fallback when the slave has no switch state, so the screen
		// choice then rests on that object's default support_time.
		RFSwitchStat stat = new RFSwitchStat();
		// The bundle must carry the slave handle under "handle"; the same bundle is passed on
		// unchanged to whichever activity is started.
		int handle = bl.getInt("handle");
		slave = (Slave) UserManager.getObjByHandle(handle, Config.getInstance(context).getAirPlugIsPhoneUser());
		if(slave!=null && slave.rfdev !=null && slave.rfdev.dev_priv_data instanceof RFSwitchStat){
			stat = (RFSwitchStat) slave.rfdev.dev_priv_data;
		}
		// Switches that report timer support open the tabbed screen; all others open the plain
		// control panel.
		if(stat!=null && stat.support_time){
			Intent in =new Intent();
			in.putExtras(bl);
			in.setClass(context, SFSwitchTabActivity.class);
			context.startActivity(in);
		}else{
			Intent in =new Intent();
			in.putExtras(bl);
			in.setClass(context, MlSwitchCtrlPanelActivity.class);
			context.startActivity(in);
		}
	}

	@Override
	public int getCategoryColor(Context context) {
		return context.getResources().getColor(R.color.purple);
	}
	
	@Override
	public int getGroupTitleRid() {
		return R.string.rf_dhx_page_title;
	}
	
	@Override
	public int getDevIconRid() {
		return R.drawable.rf_sf_switch_ic;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_new_rfgwd_sf_switch;
	}
	
/**
 * Returns null for a missing slave, a missing RF part, or private data of any other type, so
 * callers need only a null check.
 */
private RFSwitchStat getSwitchStat(Slave slave){
		
		RFSwitchStat stat = null;
		if(slave!=null && slave.rfdev !=null && slave.rfdev.dev_priv_data !=null && slave.rfdev.dev_priv_data instanceof RFSwitchStat){
			stat = (RFSwitchStat) slave.rfdev.dev_priv_data;
		}
		return stat;
	}

	@Override
	public JSONObject toJsonObject(Slave slave) {
        RFSwitchStat stat = getSwitchStat(slave);
        // Without switch state or a device info to take the serial number from, the generic
        // superclass JSON is returned instead.
        if (stat == null || slave.dev_info == null) {
            return super.toJsonObject(slave);
        }
        JSONObject json = new JSONObject();
        json.put("snapshot", Integer.valueOf(1));
        json.put("device", "single_line_fire");
        // The snapshot carries one "onoff" entry whose value is the raw on_off_stat, followed by
        // the serials of the device and the slave.
        json.put("then_result", buildJsonArray(buildConfig("onoff", stat.on_off_stat)));
        json.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn));
        return json;
	}
	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_DHX;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_dhx;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.rf_dhx_page_title;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_dhx;
	}
	
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_dhx1;
	}
	
	@Override
	public boolean isDevOpen(DevInfo device) {
		boolean bstatus=false;
		if (device != null && device.isDevOnline()) {
			Slave slave = MyUtils.getSlaveBySlaveHandle(device.handle,Config.getInstance().getAirPlugIsPhoneUser() );
			RFSwitchStat stat = getSwitchStat(slave);
			// Any positive on_off_stat counts as open, so 0 and negative values, or missing state,
			// all read as closed.
			if(stat!=null && stat.on_off_stat>0){
				bstatus=true;
			}
		}
		return bstatus;
	}

	@Override
	public boolean setDevOpen(DevInfo device, boolean open) {
		boolean bstatus=false;
		if (device != null && device.isDevOnline()) {
			// Open sends 255 and close sends 0 as the value byte; cast to a byte, 255 is stored as
			// -1.
			byte val = (byte) (open ? 255 : 0);
			int rc = CLib.ClRFDevComCtrl(device.handle, (byte) 0, (byte) 0, (byte) 0, val); 
			// Only a return code of 0 counts as success; an offline or null device returns false
			// without sending anything.
			if(rc==0){
				bstatus=true;
			}
		}
		return bstatus;
	}
	
	@Override
	public int getDevAttribute() {
		return DEV_ATTR_SWITCH;
	}
	@Override
	public boolean gotoGroupControlPage(BaseActivity context, DevInfo groupDevInfo, Bundle bl) {
		gotoSpecificPage(context, bl, MlSwitchCtrlPanelActivity.class);
		return true;
	}
	@Override
	public int getAppliType() {
		return APPLI_TYPE_MINI_APPLIANCE;
	}
	@Override
	public int getLnkgType() {
		return LNKG_TYPE_EXECUTOR;
	}
	@Override
	public int getGroupType() {
		return 4;
	}
	@Override
	public boolean compareTo(Object o1, Object o2) {
		// Reports equal only when the first slave has switch state and RFSwitchStat.equals accepts
		// the second's; two slaves that both lack state compare as unequal.
		boolean result=false;
		if(o1!=null && o2!=null){
			RFSwitchStat oldstat =getSwitchStat((Slave)o1);
			RFSwitchStat newStat =getSwitchStat((Slave)o2);
			if( oldstat!=null ){
				result = oldstat.equals(newStat);
			}
		}
		return result;
	}
}
