/*
 * Describes an RF sound-and-light alarm slave, supplying resource ids and group data and reading
 * and driving its lamp through the RfYlLightInfo held as the Slave's private data. getLightInfo
 * and getLightState both resolve the Slave by handle and accept that data only when it is an
 * RfYlLightInfo, so each state query falls back to a default when the data is absent or of another
 * kind. setPower writes the wanted power into that object before calling ClRfYlLightLampCtrl. The
 * control page is SoundLightTab, while group control opens SoundLightControlActivity.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.RfYlLightInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.soundlight.SoundLightControlActivity;
import com.galmevo.rf.soundlight.SoundLightTab;

import java.util.ArrayList;

public class RFSoundLightDev extends RFSlaveDev {

	public RFSoundLightDev(int[] dev_type, ArrayList<String> conf_url) {
		super(dev_type, conf_url);	
	}	
	
	public RFSoundLightDev(int[] dev_type, int[][] ext_type, ArrayList<String> conf_url) {
		super(dev_type, ext_type, conf_url);
	}	
	
	@Override
	public int getDevInRFPageIconRid(){
		return R.drawable.img_new_rfgwd_soundlight;
	}
	
	@Override
	public int getCategoryColor(Context mContext) {
		Resources res = mContext.getResources();
		int cl = res.getColor(R.color.main_color);
		return cl;
	}
	
	@Override 
	public int getDevAttribute()
	{
		return DEV_ATTR_NONE;
	}
	
	@Override
	public int getGroupTitleRid(){
		return R.string.rf_soundlight;
	}
	
	@Override
	public int getLnkgType() {
		return LNKG_TYPE_TRIGGER;
	}
	
	@Override	
	public boolean setPower(DevInfo dev, boolean is_power_on){
		// Nothing is sent when the info or its lamp_stat is missing.
		RfYlLightInfo lightinfo = getLightInfo(dev);
		RFLightState s = null;
		if(lightinfo != null){
			s = lightinfo.lamp_stat;
		}
		if(s != null){
			// The new power and ctrl_mode 13 are set on the shared objects before
			// ClRfYlLightLampCtrl is called with the handle; the method returns false either way.
			lightinfo.setPower(is_power_on);
			s.ctrl_mode = 13;
			lightinfo.ClRfYlLightLampCtrl(dev.handle);	
		}
		return false;
	}
	
	@Override
	public int getPowerStat(DevInfo dev){
		RFLightState s = getLightState(dev);
		if(null != s){
			// Powered on maps to 0 and off to 1, so 0 means on here, and 2 covers a missing state.
			return s.power ? 0 : 1;
		}
		
		// state unknown
		return 2;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_SECURITY;
	}

	
	@Override
	public int getDevIconRid(){
		return R.drawable.img_rf_soundlight;
	}
	
	@Override
	public boolean isDevOpen(DevInfo dev) {
		if (dev != null)
			return (dev.isDevOnline());
		return false;
	}
	
	@Override
	public boolean setDevOpen(DevInfo dev, boolean isOpen) 
	{
		if (dev != null)
			return (dev.isDevOnline());
		return false;
	}	
	
	@Override
	public String	getDevDescText(Context mContext, DevInfo dev){
		String ext = super.getDevDescText(mContext, dev);
		if(null != ext){
			return ext;
		}
		
		// Only the presence of the info decides between this text and offline; a mode other than 0
		// or 1 yields an empty string rather than the offline text.
		RfYlLightInfo l = getLightInfo(dev);
		if(null != l){
			StringBuffer sf = new StringBuffer();
			// mode 1: sound, mode 0: light
			if(1 == l.mode){
				// In sound mode an active alarm picks the alarm wording over the plain sound
				// wording.
				if(l.is_alarm){
					sf.append(mContext.getString(R.string.rf_soundlight_ctrl_sound_alarm));
				} else {
					sf.append(mContext.getString(R.string.rf_soundlight_ctrl_sound));
				}
			} else if(0 == l.mode){
				sf.append(mContext.getString(R.string.rf_soundlight_ctrl_light));
			}
			return sf.toString();
		}
		
		return mContext.getString(R.string.sys_dev_state_offline);
	}
	
	
	
	@Override
	public int getDevDescColor(Context mContext, DevInfo dev) {
		RfYlLightInfo l = getLightInfo(dev);
		// Both a missing info and an active alarm are drawn in the warning colour.
		if(l == null || l.is_alarm){
			return mContext.getResources().getColor(R.color.air_plug_list_statu_warn);
		}
	
		return super.getDevDescColor(mContext,dev);
	}
	
	@Override
	public Class<?> getHistoryActivity() {
		return SoundLightTab.class;
	}
	

	private RfYlLightInfo getLightInfo(DevInfo dev) {
		if(null == dev){
			return null;
		}
		
		// Unlike the sensor classes here, the phone-user flag is passed as false instead of being
		// read from Config.
		Slave slave = (Slave) UserManager.getObjByHandle(dev.handle, false);
		if (null != slave && null != slave.rfdev && null != slave.rfdev.dev_priv_data) {
			// The instanceof check guards the cast, so private data of another kind yields null.
			if(slave.rfdev.dev_priv_data instanceof RfYlLightInfo){
				return (RfYlLightInfo) slave.rfdev.dev_priv_data;
			} 
		}
		
		return null;
	}
	
	/**
	 * Same lookup as getLightInfo, but only the lamp_stat is returned, and that may itself be
	 * null.
	 */
	private RFLightState getLightState(DevInfo dev) {
		if(null == dev){
			return null;
		}
		
		Slave slave = (Slave) UserManager.getObjByHandle(dev.handle, false);
		if (null != slave && null != slave.rfdev && null != slave.rfdev.dev_priv_data) {
			if(slave.rfdev.dev_priv_data instanceof RfYlLightInfo){
				return ((RfYlLightInfo) slave.rfdev.dev_priv_data).lamp_stat;
			} 
		}
		
		return null;
	}
	

	@Override
	public boolean isSupportGroup() {
		return true;
	}
	
	@Override
	public WuGroup getDevGroup(){
		return WuGroup.GROUP_SOUNDLIGHT;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_soundlight;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.rf_soundlight; 
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_soundlight;
	}
	
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_soundlight1;
	}
	

	@Override
	public boolean gotoGroupControlPage(BaseActivity mActivity, DevInfo dev, Bundle data) 
	{
		// Opens SoundLightControlActivity with the given bundle through gotoSpecificPage and
		// reports the page as handled.
		gotoSpecificPage(mActivity, data,SoundLightControlActivity.class);
		return true;
	}

	@Override
	public void gotoControlPage(BaseActivity mActivity,
			Bundle bundle) {
		// SoundLightTab gets history hidden and the handle from the bundle; a bundle without a
		// handle passes 0.
		Intent it = new Intent(mActivity,
				SoundLightTab.class);
		it.putExtra("isShowHistory", false);
		it.putExtra("handle",
				bundle.getInt("handle"));
		mActivity.startActivity(it);		
	}

	/**
	 * Every ext type maps to 28, and dttype2Exttype maps every dt type to 74, whatever the
	 * argument.
	 */
	@Override
	public int exttype2DtType(int extType) {
		return 28;
	}

	@Override
	public int dttype2Exttype(int dtType) {
		return 74;
	}
}
