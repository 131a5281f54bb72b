/*
 * Builds the rows of a device's settings page from its cached device data, and sends smart
 * temperature and temperature curve changes through the native library. onProvideItems copies
 * parts of devInfo.com_udp_info into fields that the row listeners later change. A toggle writes
 * its new value into that shared object, passes it to cmdHandler.onHappened with one of two
 * command codes, and requests a refresh. doSendCmd handles the same codes with native setters.
 */
package com.galmevo.linkon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.BaseSmartSettingsActivity;
import com.galmevo.airplug.smartsettings.SmartSettingsItem;

import java.util.ArrayList;

public class LinkonSettingActivity extends BaseSmartSettingsActivity {
	

	/**
	 * 智能控制.
	 */
	AcTempCtrl acTempCtrl;
	/**
	 * 温度曲线.
	 */
	AcTempCurve[] temperCurves;
	/**
	 * Set in onProvideItems. The curve toggle reads temp_curve from here at click time, not from
	 * the array captured when the row was built.
	 */
	CommUdpInfo udpInfo;
	/**
	 * Codes shared by the toggle listeners and doSendCmd; each selects the object type that
	 * doSendCmd casts to.
	 */
	private final byte ACT_COM_CTRL_SMART_TEMP = 1;
	private final byte ACT_COM_CTRL_TEMP_CURVE = 2;
	@Override
	protected void obtainExtrasData(Bundle extras) {
		
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}

	@Override
	protected UIType obtainUIType() {
		return null;
	}

	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
	}

	/**
	 * Requests fresh device data each time the page returns to the front, including after the
	 * smart temperature or curve pages opened from these rows.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		cmdHandler.doRefreshNow();
	}
	
	/**
	 * The object must match the code: an AcTempCtrl for the smart code and an AcTempCurve for the
	 * curve code, or the cast fails. A nonzero native result is shown as an error, and any other
	 * code gets only the base handling.
	 */
	@Override
	protected void doSendCmd(int cmdtype, Object object, boolean isSaveMode) {
		super.doSendCmd(cmdtype, object, isSaveMode);
		switch (cmdtype) {
			case ACT_COM_CTRL_SMART_TEMP:
				AcTempCtrl ctrl = (AcTempCtrl) object;
				int ret = CLib.ClCommSetTempCtrl(mHandle, ctrl);
				if (ret != 0) {
					CLib.showRSErro(getBaseContext(), ret);
				}
				break;
			case ACT_COM_CTRL_TEMP_CURVE:
				AcTempCurve curve = (AcTempCurve) object;
				ret = CLib.ClCommSetTempCurv(mHandle, curve);
				if(ret != 0) {
					CLib.showRSErro(getBaseContext(), ret);
				}
				break;
				
		}
		
	}

	/**
	 * Callback id 1298 shows a generic failure message and asks cmdHandler for a refresh; other
	 * ids get only the base handling.
	 */
	@Override
	protected void CallbackHandler(int id, int erro, int val) {
		super.CallbackHandler(id, erro, val);
		switch(id) {
			case 1298:
				AlertToast.showAlert(LinkonSettingActivity.this, this.getString(R.string.common_fail));
				cmdHandler.doCmdRefresh();
				break;
		}
	}
	
	/**
	 * Set when a row takes its group's heading, so a later row in the same group does not add the
	 * heading a second time.
	 */
	private boolean isAddSmartControlTitle, isAddDevControlTitle;

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem>items = new ArrayList<SmartSettingsItem>();
		if (initDefaultDevInfo()) {

			if (devInfo.com_udp_info==null) {
				return items;
			}
			udpInfo = devInfo.com_udp_info;
			acTempCtrl = devInfo.com_udp_info.tac;
			temperCurves = udpInfo.temp_curve;
			//智能控制
			SmartSettingsItem<Boolean> curveitem = null;
			if (acTempCtrl != null && udpInfo.is_support_public_utc_temp_ac_ctrl) {
				curveitem = SmartSettingsItem.buildProSingleChoiceItem(
						getString(R.string.smart_tempe), null,
						acTempCtrl.enable, getSmartTempDesc(acTempCtrl),
						new SmartSettingsItem.OnSelectedListener<String>() {
							@Override
							public void onSelected(View v,String info,
												   String addata) {
								UIHelper.showSmartThermostat(LinkonSettingActivity.this.mActivity,LinkonSmartTempActivity.class, mHandle);

							}
						}, new SmartSettingsItem.OnSelectedListener<Boolean>() {
							@Override
							public void onSelected(View v,Boolean oldData,
												   Boolean newData) {
								//等于0，说明设备还没绑内管的设备，跳转到智能温控的页面。
								if(acTempCtrl != null) {
									if(acTempCtrl.temp_min == 0){
										UIHelper.showSmartThermostat(LinkonSettingActivity.this.mActivity, LinkonSmartTempActivity.class, mHandle);
									}else{//设备已经绑定过空调内管
										acTempCtrl.enable = newData;
										cmdHandler.onHappened(ACT_COM_CTRL_SMART_TEMP,
												acTempCtrl);
										cmdHandler.doRefreshNow();
									}
								}
							}
						});
				curveitem.setTitleMsg(getString(R.string.smart_control), "",
						true, false, null);
				// With no curves the curve row is skipped, so this row ends the smart control
				// group.
				if(temperCurves == null || temperCurves.length <= 0) {
					curveitem.setLastItem(true);
				}
				isAddSmartControlTitle = true;
				items.add(curveitem);
			}

			if (temperCurves!=null && temperCurves.length>0) {
				SmartSettingsItem<Boolean> temperatureitem = SmartSettingsItem.buildProSingleChoiceItem(
						getString(R.string.tempe_curve), null,
						getTempCurveEnable(temperCurves), "",
						new SmartSettingsItem.OnSelectedListener<String>() {
							@Override
							public void onSelected(View v,String info,
									String addata) {
								UIHelper.showTemperCurve(LinkonSettingActivity.this.mActivity,mHandle,LinkonTempcurveActivity.class);
							}
						}, new SmartSettingsItem.OnSelectedListener<Boolean>() {
							@Override
							public void onSelected(View v,Boolean oldData,
									Boolean newData) {
								if(udpInfo == null)
									return;
								// Only the first curve entry is sent, and only when it holds at
								// least one curve; otherwise the curve editor opens so a curve can
								// be set first.
								if(udpInfo.temp_curve != null && udpInfo.temp_curve.length > 0 && udpInfo.temp_curve[0].curves != null && udpInfo.temp_curve[0].curves.length > 0) {
									AcTempCurve curve = udpInfo.temp_curve[0];
									curve.enable = newData;
									cmdHandler.onHappened(ACT_COM_CTRL_TEMP_CURVE,
												curve);
									cmdHandler.doRefreshNow();
								} else {
									UIHelper.showTemperCurve(LinkonSettingActivity.this.mActivity,mHandle,LinkonTempcurveActivity.class);
								}
							}
				});
				if(!isAddSmartControlTitle)
					temperatureitem.setTitleMsg(getString(R.string.smart_control), "",
						true, false, null);
				temperatureitem.setLastItem(true);
				items.add(temperatureitem);

			}

			// The chart row needs a valid room temperature line or a valid humidity line; either
			// one alone is enough.
			if ((udpInfo.room_temp_line!=null && udpInfo.room_temp_line.is_valid ) ||
					(udpInfo.humi_line!=null && udpInfo.humi_line.is_valid)) {
				SmartSettingsItem<String> airPlugItem = SmartSettingsItem.buildRightMoreItem(
						getString(R.string.curve_title), null, null,
						new SmartSettingsItem.OnSelectedListener<String>() {
							@Override
							public void onSelected(View v,String info,
									String addata) {
								UIHelper.showAirplugCurve(LinkonSettingActivity.this.mActivity, mHandle);
							}
						});
				airPlugItem.setTitleMsg(getString(R.string.device_control), null,
						true, false, null);
				isAddDevControlTitle = true;
				items.add(airPlugItem);
			}
			SmartSettingsItem<String> timerItem = obtainTimerItem(
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View v,String info,String addata) {
						Intent intent = new Intent(mActivity, LinkonTimerListActivity.class);
						intent.putExtra("handle", mHandle);
						startActivity(intent);
					}
			});
			// Without the chart row, the timer row is first in the device control group and
			// carries its heading.
			if(!isAddDevControlTitle)
				timerItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
			items.add(timerItem);

			SmartSettingsItem<String> rebootItem = obtainRebootItem();
			rebootItem.setLastItem(true);
			items.add(rebootItem);
		}
		return items;
	}
	
	/**
	 * Reads the enable flag of the first curve entry only; a null or empty array gives false.
	 */
	private boolean getTempCurveEnable(AcTempCurve []temperCurves){
		if(temperCurves == null || temperCurves.length < 1)
			return false;
		return temperCurves[0].enable;
	}
	
	 /**
	  * Returns an empty string when the control is off, the language is "en", or either converted
	  * temperature is not above 0. Otherwise, 23 and 26 give "23-26" plus the unit and the mode
	  * label, while 24 and 24 give "24" plus the unit and the label.
	  */
	 private String getSmartTempDesc(AcTempCtrl actrl) {
	        String desc = "";
	        if (actrl != null && actrl.enable && !"en".equals(language)) {
	            int modeStrId = getStringIdByMode(actrl.mode);
	            String modeStr = getString(modeStrId);
	            int minTemp = MyUtils.getDisplayTemp(getApplicationContext(), actrl.temp_min);
	            int maxTemp = MyUtils.getDisplayTemp(getApplicationContext(), actrl.temp_max);
	            if (minTemp > 0 && maxTemp > 0) {
	                if (minTemp == maxTemp) {
	                    desc = maxTemp + MyUtils.getTempUintString(getApplicationContext()) + " " + modeStr;
	                } else {
	                    desc = minTemp + "-" + maxTemp + MyUtils.getTempUintString(getApplicationContext()) + " " + modeStr;
	                }
	            }
	        }
	        return desc;
	    }
	
	/**
	 * Mode 0 maps to the heating label and 1 to the cooling label; any other value also gets the
	 * heating label.
	 */
	public static int getStringIdByMode(byte mode) {
        int stringId = R.string.eq_air_btn_hot;
        switch (mode) {
            case 0:
                stringId = R.string.eq_air_btn_hot;
                break;
            case 1:
                stringId = R.string.eq_air_btn_cold;
                break;
            default:
                break;
        }
        return stringId;
    }
}
