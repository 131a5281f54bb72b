/*
 * Describes an RF temperature and humidity sensor slave, turning its readings into list text, a
 * styled main description, battery warnings and a warning colour. getDoorMagnetState resolves the
 * Slave by handle and returns its HmTempHumInfo only for RF device type 8; every reading method
 * starts from it and falls back when it is null. A value of 127 in cur_temp or cur_hum drops that
 * part of the text. isSupportSetPower reports false and setPower sends nothing; opening the device
 * only reports whether it is online, and the control page is opened through UIHelper.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmTempHumInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFTemperHumDev extends RFSlaveDev {

	public RFTemperHumDev(int[] dev_type, ArrayList<String> conf_url) {
		super(dev_type, conf_url);	
	}	
	
	public RFTemperHumDev(int[] dev_type, int[][] ext_type, ArrayList<String> conf_url) {
		super(dev_type, ext_type, conf_url);
	}	
	
	@Override
	public int getDevInRFPageIconRid(){
		return R.drawable.img_rf_temphum_gate;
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
		return R.string.slave_rf_temperhum;
	}
	
	@Override
	public int getLnkgType() {
		return LNKG_TYPE_TRIGGER;
	}
	
	@Override	
	public boolean setPower(DevInfo dev, boolean is_power_on){
		return false;
	}
	
	@Override
	public int getPowerStat(DevInfo dev){
		return 0;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_SECURITY;
	}

	@Override
	public boolean isSupportSetPower() {
		return false;	
	}
	
	@Override
	public int getDevIconRid(){
		return R.drawable.img_rf_temphum;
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
		// A non-null text from the base class wins over the readings.
		String ext = super.getDevDescText(mContext, dev);
		if(null != ext){
			return ext;
		}
		
		HmTempHumInfo doorMainInfo = getDoorMagnetState(dev);
		if(null != doorMainInfo){
			// 127 marks an invalid reading
			if(doorMainInfo.cur_temp == 127 && doorMainInfo.cur_hum == 127){
				return mContext.getString(R.string.sys_dev_state_online);
			}
			
			StringBuffer sf = new StringBuffer();
			if(doorMainInfo.cur_temp != 127)
			{
				// With support_temp100 the value is cur_temp100 divided by 100, formatted with one
				// decimal; otherwise cur_temp is used as is; both go through getDisplayTemp and
				// are followed by the unit string.
				if(doorMainInfo.support_temp100){
					sf.append(MyUtils.getFormat(MyUtils.getDisplayTemp(mContext, doorMainInfo.cur_temp100/100), 1).toString()).append(MyUtils.getTempUintString(mContext));
				} else {
					sf.append(MyUtils.getDisplayTemp(mContext,doorMainInfo.cur_temp)).append(MyUtils.getTempUintString(mContext));
					
				}
			}
			// Humidity gets the wide separator even when the temperature part was skipped, so a
			// valid humidity alone gives text such as "  |  45%".
			if(doorMainInfo.cur_hum != 127)
				sf.append("  |  ").append( doorMainInfo.cur_hum + "%");
			
			
			return sf.toString();
		}
		
		return mContext.getString(R.string.sys_dev_state_offline);
	}
	
	@Override
	public SpannableString getDevMainDesc(DevInfo dev){
		String ext_str = null;
		
		// The application context is used because no Context is passed in.
		Context mContext = CLibApplication.getAppContext();

		// Text is built only for an online device with obj_status 2 and readable info; all other
		// cases yield an empty SpannableString.
		if (null != dev && dev.is_online){
			if (dev.obj_status == 2){
				HmTempHumInfo info = getDoorMagnetState(dev);
				if(null != info){
					StringBuffer sf = new StringBuffer();
					if(info.cur_temp != 127)
					{
						if(info.support_temp100){
							sf.append(MyUtils.getFormat(MyUtils.getDisplayTemp(mContext, info.cur_temp100/100), 1).toString()).append(MyUtils.getTempUintString(mContext));
						} else {
							sf.append(MyUtils.getDisplayTemp(mContext,info.cur_temp)).append(MyUtils.getTempUintString(mContext));
							
						}
					}
					
					
					if(info.cur_hum != 127)
					{
						// Here the separator is only added after a temperature, so humidity alone
						// reads as just "45%".
						if(sf.length() == 0)
							sf.append( info.cur_hum + "%");
						else
							sf.append(" | ").append( info.cur_hum + "%");
					}
				
					ext_str = sf.toString();
				}
			}
						
		}
		
		if(null == ext_str){
			ext_str = "";
		}
		

		// grey out the separator
		SpannableString spanStr = new SpannableString(ext_str);
		// Only the first "|" is coloured; in "25°C | 40%" that is index 5, spanned from 5 to 6
		// with black_20, and the exclusive bounds keep text inserted at either edge from taking
		// the colour.
		int indexTag = ext_str.indexOf("|");
		if(indexTag >= 0){
			int range = mContext.getResources().getColor(R.color.black_20);
			ForegroundColorSpan fSpan = new ForegroundColorSpan(range);
			spanStr.setSpan(fSpan, indexTag, indexTag+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	
		return spanStr;
	}
	
	@Override
	public int hasAlarm(@NonNull DevInfo dev) {
		HmTempHumInfo doorMainInfo = getDoorMagnetState(dev);
		// Unlike the text methods, the battery check needs obj_status 2; 103, any value from 1 to
		// 14 or the is_low_battary_warn flag raises the warning, and 0 alone does not.
		if(null != doorMainInfo && dev.obj_status == 2){
			if(doorMainInfo.battary == 103 || (doorMainInfo.battary > 0 && doorMainInfo.battary < 15)
					|| doorMainInfo.is_low_battary_warn){
				// low battery warning
				return 1;
			}
		}
		return 0;
	}
	
	@Override
	public int getDevDescColor(Context mContext, DevInfo dev) {
		HmTempHumInfo doorMainInfo = getDoorMagnetState(dev);
		// Missing info is drawn in the warning colour; otherwise the base class picks it.
		if(null == doorMainInfo){
			return mContext.getResources().getColor(R.color.air_plug_list_statu_warn);
		}
		
		return super.getDevDescColor(mContext,dev);
	}
	

	private HmTempHumInfo getDoorMagnetState(DevInfo dev) {
		Config config = Config.getInstance(CLibApplication.getAppContext());
		Slave slave = (Slave) UserManager.getObjByHandle(dev.handle, config.getAirPlugIsPhoneUser());
		// The type check guards the cast, so private data of another RF type yields null; dev must
		// be non-null because its handle is read first.
		if (null != slave && null != slave.rfdev && null != slave.rfdev.dev_priv_data && slave.rfdev.dev_type == 8) {
			return (HmTempHumInfo) slave.rfdev.dev_priv_data;
		}
		return null;
	}

	@Override
	public boolean isPowerFull(DevInfo dev) {
		HmTempHumInfo info = getDoorMagnetState(dev);
		// Full needs at least 15 and not 103, so 20 and 120 give true while 14 and 103 give false;
		// missing info counts as full.
		if (null != info)
			return (info.battary >= 15) && (info.battary != 103);
		return true;
	}
	
	@Override
	public void gotoControlPage(BaseActivity mActivity,
			Bundle bundle) {
		// The caller's bundle is handed unchanged to UIHelper, which opens the page.
		UIHelper.showTemperHumControlPage(mActivity, bundle);		
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}
	
	@Override
	public WuGroup getDevGroup(){
		return WuGroup.GROUP_TEMP_HUM;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_hum_temp;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.slave_rf_temperhum; 
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_hum_temp;
	}
	
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_hum_temp1;
	}
	

	@Override
	public boolean gotoGroupControlPage(BaseActivity mActivity, DevInfo dev, Bundle data) 
	{
		return false;
	}

}
