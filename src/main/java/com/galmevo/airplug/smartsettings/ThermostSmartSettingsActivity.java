/*
 * Builds the thermostat's settings rows in two sections: a smart-control section with optional
 * smart-temperature and temperature-curve switches, and a device-control section with timer,
 * optional child lock and reboot. Which rows appear depends on support flags in the device's UDP
 * info, read fresh on every onProvideItems call. The click listeners read the fields udpInfo and
 * acTempCtrl, so they act on whatever the most recent rebuild stored. Changes are sent to the
 * device through CLib calls, and any nonzero result is shown with showRSErro.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;
import com.galmevo.thermost.VRVSmartThermostatActivity;
import com.galmevo.thermost.VRVTempSetActivity;

import java.util.ArrayList;
import java.util.List;

public class ThermostSmartSettingsActivity extends BaseSmartSettingsActivity {
	CommUdpInfo udpInfo;
	AcTempCtrl acTempCtrl;
	/**
	 * Remembers whether the child-lock row is expanded across list rebuilds; it is passed into
	 * buildExtensibleItem each time.
	 */
	boolean mChildExsensible = false;
	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
	}
	@Override
	protected UIType obtainUIType() {
		return null;
	}
	@Override
	protected void obtainExtrasData(Bundle extrasData) {
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}


	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> list = new ArrayList<SmartSettingsItem>();
		boolean isOk = initDefaultDevInfo();
		if (isOk) {
			// One variable is shared by both smart-control rows. After both blocks it refers to
			// whichever was added last, and that row is then marked as the section's last item.
			SmartSettingsItem<Boolean> item = null;
			udpInfo = devInfo.com_udp_info;

			if (udpInfo != null && udpInfo.is_support_public_utc_temp_ac_ctrl) {
				acTempCtrl = udpInfo.tac;
				// The row itself opens the thermostat page, while the switch part goes through the
				// Boolean listener below.
				item = SmartSettingsItem.buildProSingleChoiceItem(getString(R.string.smart_tempe), null
						, acTempCtrl.enable,null, new OnSelectedListener<String>() {
							@Override
							public void onSelected(View v,String param1, String param2) {
								UIHelper.showSmartThermostat(ThermostSmartSettingsActivity.this.mActivity, VRVSmartThermostatActivity.class, mHandle);
							}
						},new OnSelectedListener<Boolean>() {
							@Override
							public void onSelected(View v,Boolean oldData,Boolean newData) {
								// Support is checked again at click time because udpInfo may have
								// been replaced by a later rebuild.
								if (!udpInfo.is_support_public_utc_temp_ac_ctrl) {
									AlertToast.showAlert(ThermostSmartSettingsActivity.this.mActivity, getString(R.string.common_product));
									return;
								}
								if (null == acTempCtrl) {
									return;
								}
								if (acTempCtrl.temp_min == 0) {
									// 最小温度为0时主项点击进入温控，不切换状态
									UIHelper.showSmartThermostat(ThermostSmartSettingsActivity.this.mActivity, VRVSmartThermostatActivity.class, mHandle);
									return;
								}
								// The new state is written into the cached struct first, and the
								// whole struct is then sent. A failure is only reported, and the
								// local flag keeps the new value.
								acTempCtrl.enable = newData;
								// 返回值
								int ret = CLib.ClCommSetTempCtrl(mHandle, acTempCtrl);
								if (ret != 0) {
									CLib.showRSErro(getBaseContext(), ret);
								}
							}
						}
				);
				item.setTitleMsg(getString(R.string.smart_control), "", true, false, null);
				list.add(item);
			}

			if (udpInfo != null && udpInfo.is_support_utc_temp_curve) {
				AcTempCurve[] temperCurves = udpInfo.temp_curve;
				if (null != temperCurves && temperCurves.length > 0) {
					item = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.tempe_curve), null
							, temperCurves[0].enable, new OnSelectedListener<Boolean>() {
								@Override
								public void onSelected(View v,Boolean oldData,Boolean newData) {
									if (!udpInfo.is_support_utc_temp_curve) {
										AlertToast.showAlert(ThermostSmartSettingsActivity.this.mActivity, getString(R.string.common_product));
										return;
									}
									// With no curve entry or no curve points, the curve editor
									// opens instead of a toggle. For example, temp_curve[0].curves
									// of length 0 goes to VRVTempSetActivity.
									if (null == udpInfo.temp_curve || udpInfo.temp_curve.length == 0 ||
											null == udpInfo.temp_curve[0].curves || udpInfo.temp_curve[0].curves.length == 0) {
										UIHelper.showTemperCurve(mActivity, mHandle,  VRVTempSetActivity.class);
									} else {
										AcTempCurve temperCurve = udpInfo.temp_curve[0];
										// The stored flag is flipped in place; the listener's two
										// Boolean arguments are not read here.
										temperCurve.enable = !temperCurve.enable;
										int ret = CLib.ClCommSetTempCurv(mHandle, temperCurve);
										if (ret != 0) {
											CLib.showRSErro(getBaseContext(), ret);
										}
									}
								}
							}
					);

					// The section header goes on this row only when the smart-temperature row is
					// absent, so the header appears once, on the section's first row.
					if (list.size() == 0) {
						item.setTitleMsg(getString(R.string.smart_control), "", true, false, null);
					}
					list.add(item);
				}
			}
			if (item != null) {
				item.setLastItem(true);
			}

			// 添加定时项
			SmartSettingsItem<String> tempItem = obtainTimerItem(new OnSelectedListener<String>() {
				@Override
				public void onSelected(View v, String param1, String param2) {
					Intent intent = new Intent(mActivity, SmartSocketTimerListActivity.class);
					Bundle param = new Bundle();
					param.putInt("handle", mHandle);
					param.putBoolean("com.timer.list.comm", true);
					intent.putExtras(param);
					startActivity(intent);
				}
			});
			// The timer row always opens the device-control section with a header and first-item
			// gap.
			tempItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
			list.add(tempItem);
			// 儿童锁
			if (udpInfo != null && udpInfo.is_support_public_child_lock) {
				// The children are added in lock-value order 0, 1, 2, so the selected child is the
				// one whose index equals child_lock_value. For example, value 2 selects the third
				// child and shows the power text on the right. A value outside 0..2 selects none
				// and falls back to the "off" text.
				List<SmartSettingsItem> childList = new ArrayList<SmartSettingsItem>();
				childList.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.childlock_desp_short_off)
						, getString(R.string.childlock_desp_off), udpInfo.child_lock_value == 0));
				childList.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.childlock_desp_short_all)
						, getString(R.string.childlock_desp_all), udpInfo.child_lock_value == 1));
				childList.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.childlock_desp_short_power)
						, getString(R.string.childlock_desp_power), udpInfo.child_lock_value == 2));
				String desp = getString(R.string.childlock_desp_short_off);
				if (udpInfo.child_lock_value == 1) {
					desp = getString(R.string.childlock_desp_short_all);
				} else if (udpInfo.child_lock_value == 2) {
					desp = getString(R.string.childlock_desp_short_power);
				}
				list.add(SmartSettingsItem.buildExtensibleItem(getString(R.string.childlock_title)
						, null, desp, mChildExsensible, childList, new OnSelectedListener<String>() {
							@Override
							public void onSelected(View v,String param1, String param2) {
								// An empty param1 with "true" or "false" in param2 means expand or
								// collapse. Anything else is treated as a chosen child's short
								// text and mapped back to 0, 1 or 2 by comparing with the same
								// strings, and unmatched text becomes 0.
								if (TextUtils.isEmpty(param1) && ("true".equalsIgnoreCase(param2)
										|| "false".equalsIgnoreCase(param2))) {
									mChildExsensible = Boolean.valueOf(param2);
								} else {
									int localState = 0;
									if (getString(R.string.childlock_desp_short_all).equalsIgnoreCase(param2)) {
										localState = 1;
									} else if (getString(R.string.childlock_desp_short_power).equalsIgnoreCase(param2)) {
										localState = 2;
									}
									// The local value is updated before the device call, and the
									// row is collapsed afterwards whether or not the call
									// succeeds.
									udpInfo.child_lock_value = (byte) localState;
									int ret = CLib.ClCommUdpSetChildLock(mHandle, (byte)localState);
									if (ret != 0) {
										CLib.showRSErro(getBaseContext(), ret);
									}
									mChildExsensible = false;
								}
							}
						}));
			}
			// 增加Reboot网关设备
			SmartSettingsItem<String> rebootItem = obtainRebootItem();
			// Reboot is always the final row, so it closes the device-control section.
			rebootItem.setLastItem(true);
			list.add(rebootItem);
		}
		return list;
	}
}
