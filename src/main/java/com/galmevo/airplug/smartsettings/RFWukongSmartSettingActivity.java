/*
 * Builds the settings list for an RF Wukong slave device and turns selections in it into device
 * commands or page navigation. onProvideItems reads the device's private data from slaveInfo,
 * keeps the info and stat in fields, and adds three groups of items, with some items present only
 * when rfWuKongDev or the stat reports support. Listeners use mHandle to send the LED mode or the
 * IR sync switch, or to open sub-pages. An address change goes from the wheel dialog through
 * cmdHandler with SF_ACTION_CHANGE_ADDR into doSendCmd. The extensible field carries the LED
 * item's expanded state from one list rebuild to the next.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFWuKongDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.rf.freedompaster.FDPParamAdjustActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * <P>
 * RF悟空设置界面
 * <p/>
 */
public class RFWukongSmartSettingActivity extends BaseSmartSettingsActivity {

	/**
	 * Last stat object seen for this slave; listeners write new values into it before sending
	 * commands.
	 */
	RfWukongStat mWukongStat;
	private RfWukongInfo mWukongInfo;
	private RFWuKongDev rfWuKongDev;
	/**
	 * Expanded state of the LED mode item, passed in each time the list is rebuilt. It is set from
	 * the item's toggle event and reset to false after a mode is chosen.
	 */
	boolean extensible = false;
	/**
	 * Command id passed to cmdHandler and matched in doSendCmd.
	 */
	private static final int SF_ACTION_CHANGE_ADDR = 0x101;

	@Override
	protected void obtainExtrasData(Bundle bundle) {
	}

	@Override
	protected boolean isAddCommItems() {
		return false;
	}
	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_AIRPLUG;
	}
	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
		// Looked up once; onProvideItems returns an empty list while this is null.
		rfWuKongDev = (RFWuKongDev) ShareData.getDevTypeCallback().getDevTypeClass(RFWuKongDev.class);
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
		if (!initDefaultSlaveInfo() || rfWuKongDev == null) {
			return items;
		}
		RfWukongInfo info = null;
		RfWukongStat stat = null;
		if (slaveInfo.rfdev != null && slaveInfo.rfdev.dev_priv_data != null) {
			info = (RfWukongInfo) slaveInfo.rfdev.dev_priv_data;
			stat = info.stat;
		}
		// Keeps the earlier info and stat when the slave has no private data right now, so a
		// refresh with missing data does not empty a list built earlier.
		mWukongInfo = info != null ? info : mWukongInfo;
		mWukongStat = stat != null ? stat : mWukongStat;
		// No stat has ever been seen, so no items are shown at all.
		if (mWukongStat == null) {
			return items;
		}
		// 构建定时器项
		buildTimerItem(items);
		// 构建状态灯设置项
		buildLedeSetItem(items);
		// 构建空调状态同步项
		if (mWukongStat.support_ir_sync_ctrl) {
			buildIrCtrlSyncItem(items);
		}
		// Ends the first group (timer, LED, optional IR sync); the timer and LED items are always
		// added, so the list is not empty here.
		items.get(items.size() - 1).setLastItem(true);
		// 参数调节
		buildParamAdjustItem(items);
		//匹配方式
		buildMatchTypeItem(items);
		//开关机检测调节
		if (rfWuKongDev.isSupportOnoffCheck()) {
			buildOnoffAdjustItem(items);
		}
		// 方向校正
		if (rfWuKongDev.isSupportOrientation()) {
			buildOritationAdjustItem(items);
		}
		// 位置调节
		if (rfWuKongDev.isSupportAddrSet()) {
			buildPositionAdjust(items);
		}
		// Ends the second group; parameter adjust and match type are always present, so this never
		// marks an item from the first group.
		items.get(items.size() - 1).setLastItem(true);
		// 设备信息
		buildDevInfoItem(items);
		items.get(items.size() - 1).setLastItem(true);
		return items;
	}

	/**
	 * 构建定时器项
	 * @param items
	 */
	private void buildTimerItem(List<SmartSettingsItem> items) {
		SmartSettingsItem item = obtainTimerItem(new SmartSettingsItem.OnSelectedListener<String>() {
			@Override
			public void onSelected(View v, String lastT, String lastU) {
				UIHelper.showRFTimerPage(RFWukongSmartSettingActivity.this, mHandle);
			}
		});
		item.setTitleMsg(getString(R.string.device_control), null, true, false, null);
		items.add(item);
	}
	/**
	 * 是否是智能模式
	 * @param mode
	 * @return
	 */
	private boolean isLedSmartMode(byte mode) {
		// Mode 1 counts as smart only on devices that support it; otherwise isLedCloseMode treats
		// it as off.
		return mode == 1 && rfWuKongDev.isSupportLedSmartMode();
	}
	/**
	 * 构建状态灯设置项
	 * @param items
	 */
	private void buildLedeSetItem(List<SmartSettingsItem> items) {
		List<SmartSettingsItem> children = new ArrayList<SmartSettingsItem>();
		// Children are offered only for supported modes; the off choice is always added.
		if (rfWuKongDev.isSupportLedOpenMode()) {
			children.add(SmartSettingsItem.buildExtensibleChild(
					getString(R.string.v3_led_mode_on),
					getString(R.string.v3_led_mode_on_desc),
					isLedOpenMode(mWukongStat.led_mode)));
		}
		if (rfWuKongDev.isSupportAutoMode()) {
			children.add(SmartSettingsItem.buildExtensibleChild(
					getString(R.string.v3_led_mode_smart),
					getString(R.string.v3_led_mode_smart_desc),
					isLedSmartMode(mWukongStat.led_mode)));
		}
		children.add(SmartSettingsItem.buildExtensibleChild(
				getString(R.string.v3_led_mode_off),
				getString(R.string.v3_led_mode_off_desc),
				isLedCloseMode(mWukongStat.led_mode)));
		String curLedMode = getCurrentLedMode(mWukongStat.led_mode);
		items.add(SmartSettingsItem.buildExtensibleItem(
					getString(R.string.v3_led_mode_ctl),
					null,
					curLedMode, extensible, children,
					new SmartSettingsItem.OnSelectedListener<String>() {
				@Override
				public void onSelected(View v, String lastT, String lastU) {
					// 处理展开收起状态
					if (TextUtils.isEmpty(lastT) && ("true".equalsIgnoreCase(lastU) || "false".equalsIgnoreCase(lastU))) {
						extensible = Boolean.valueOf(lastU);
						return;
					}
					// 处理item的选择状态
					int mode = 1;
					if (getString(R.string.v3_led_mode_on).equalsIgnoreCase(lastU)) {
						mode = 3;
						
					} else if (getString(R.string.v3_led_mode_off).equalsIgnoreCase(lastU)) {
						mode = 2;
					}
					// 发送设置指令
					if (null != mWukongStat) {
						// The new mode is written into the stat object before ctrlSetLedMode is
						// called on it.
						mWukongStat.led_mode = (byte) mode;
						int rs = mWukongStat.ctrlSetLedMode(mHandle);
						if (rs != 0) {
							CLib.showRSErro(getBaseContext(), rs);
						}
					}
					// Collapses the item once a mode has been chosen.
					extensible = false;
				}
			}));
	}
	/**
	 * 构建空调状态同步项
	 * @param items
	 */
	private void buildIrCtrlSyncItem(List<SmartSettingsItem> items) {
		items.add(SmartSettingsItem.buildProSingleChoiceItem(
				getString(R.string.v3_remote_sync),
				getString(R.string.v3_remote_sync_desc),
				mWukongStat.ir_sync_ctrl,
				null,
				null,
				new SmartSettingsItem.OnSelectedListener<Boolean>() {
			@Override
			public void onSelected(View v, Boolean lastT, Boolean lastU) {
				// 空调状态同步
				if (mWukongStat != null) {
					// lastU carries the new on/off state chosen by the user.
					int rs = CLib.RfWukongSetAirIrSyncOnoff(mHandle, lastU);
					if (rs != 0) {
						CLib.showRSErro(getBaseContext(), rs);
					}
				}
			}
		}));
	}
	/**
	 * 构建匹配方式设置项
	 * @param items
	 */
	private void buildMatchTypeItem(List<SmartSettingsItem> items) {
		items.add(SmartSettingsItem.buildRightMoreItem(getString(R.string.v3_list_long_changmatch),
				null, null, new SmartSettingsItem.OnSelectedListener<String>() {
			@Override
			public void onSelected(View v, String lastT, String lastU) {
				Bundle bundle = new Bundle();
				bundle.putInt("handle", mHandle);
				UIHelper.showFDPEncodeMatchPage(RFWukongSmartSettingActivity.this, bundle);
			}
		}));
	}
	/**
	 * 构建参数调节项
	 * @param items
	 */
	private void buildParamAdjustItem(List<SmartSettingsItem> items) {
		SmartSettingsItem item = SmartSettingsItem.buildRightMoreItem(
				getString(R.string.parameter_adjust), null, null,
				new SmartSettingsItem.OnSelectedListener<String>() {
			@Override
			public void onSelected(View v, String lastT, String lastU) {
				Intent it = new Intent();
				it.putExtra("handle", mHandle);
				it.setClass(RFWukongSmartSettingActivity.this, FDPParamAdjustActivity.class);
				startActivity(it);
			}
		});
		item.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
		items.add(item);
	}
	/**
	 * 构建方向校正项
	 * @param items
	 */
	private void buildOritationAdjustItem(List<SmartSettingsItem> items) {
		items.add(SmartSettingsItem.buildRightMoreItem(
				getString(R.string.rf_wukong_adjust_orientation), null, null,
				new SmartSettingsItem.OnSelectedListener<String>() {
			@Override
			public void onSelected(View v, String lastT, String lastU) {
				// The orientation page opens only when the device is online and a remote has been
				// matched.
				if (checkRFWukongStatus()) {
					UIHelper.showRFWukongOrientAdjustActivity(
							RFWukongSmartSettingActivity.this, mHandle);
				}
			}
		}));
	}

	/**
	 * 构建开关机检测项
	 * @param items
	 */
	private void buildOnoffAdjustItem(List<SmartSettingsItem> items) {
		items.add(SmartSettingsItem.buildRightMoreItem(
				getString(R.string.rf_wukong_onoff_check), null, null,
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View v, String lastT, String lastU) {
						if (checkRFWukongStatus()) {
							UIHelper.showRFWukongStartAdjustActivity(
									RFWukongSmartSettingActivity.this, mHandle);
						}
					}
				}));
	}

	/**
	 * 构建位置调节项
	 * @param items
	 */
	private void buildPositionAdjust(List<SmartSettingsItem> items) {
		items.add(SmartSettingsItem.buildRightMoreItem(
				getString(R.string.rf_wukong_addr_set), null,
				String.valueOf(mWukongStat.getAddr()),
				new SmartSettingsItem.OnSelectedListener<String>() {
			@Override
			public void onSelected(View v, String lastT, String lastU) {
				// The wheel opens at the device's current address.
				showPositionSetWheel(mWukongStat.getAddr());
			}
		}));
	}
	/**
	 * 构建设备信息项
	 * @param items
	 */
	private void buildDevInfoItem(List<SmartSettingsItem> items) {
		SmartSettingsItem item = SmartSettingsItem.buildRightMoreItem(
				getString(R.string.dev_info_title), null, null,
				new SmartSettingsItem.OnSelectedListener<String>() {
			@Override
			public void onSelected(View v, String lastT, String lastU) {
				UIHelper.showSlaveInfoPage(RFWukongSmartSettingActivity.this, slaveInfo);
			}
		});
		item.setTitleMsg(getString(R.string.dev_info_title), null, true, false, null);
		items.add(item);
	}

	private boolean isLedOpenMode(byte mode) {
		return mode == 3 && rfWuKongDev.isSupportLedOpenMode();
	}

	private boolean isLedCloseMode(byte mode) {
		// Any mode not accepted as smart or open counts as off: 2, unknown values, and 1 or 3 on
		// devices without that support.
		return !isLedSmartMode(mode) && !isLedOpenMode(mode);
	}

	private String getCurrentLedMode(byte mode) {
		// Falls back to off when the mode is neither smart nor open.
		int id = R.string.v3_led_mode_off;
		if (isLedSmartMode(mode)) {
			id = R.string.v3_led_mode_smart;
			
		} else if (isLedOpenMode(mode)) {
			id = R.string.v3_led_mode_on;
		}
		return getString(id);
	}
	/**
	 * 状态检测
	 * @return
	 */
	final boolean checkRFWukongStatus() {
		if (!checkRFWukongOnlineStatus()) {
			return false;
		}
		// An invalid IR id means no remote has been matched yet, so the user is warned and the
		// sub-page is not opened.
		if (mWukongStat.isIrIdInvalid()) {
			AlertToast.showAlert(this,
					getString(R.string.rf_wukong_no_match_remind));
			return false;
		}
		return true;
	}
	/**
	 * 在线检测
	 * @return
	 */
	private boolean checkRFWukongOnlineStatus() {
		// A missing stat is reported the same way as an offline device.
		if (slaveInfo == null
				|| slaveInfo.isOffline()
				|| mWukongStat == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return false;
		}
		return true;
	}
	/**
	 * 位置编号选择
	 * @param num
	 */
	final void showPositionSetWheel(byte num) {
		final CustomSlidDialog.WheelViewDialogAttach attach;
		attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.initWheelVisibleItems(5);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		// The wheel lists addresses 1 to 16, so the index is the address minus 1. For example,
		// address 5 selects index 4, and picking index 4 sends 4 + 1 = 5. Address 0 leaves the
		// wheel at its default position.
		attach.wheel1.setAdapter(new NumericWheelAdapter(1, 16));
		if (num != 0) {
			attach.wheel1.setCurrentItem(num - 1);
		}
		UIHelper.showDefualtDialog(RFWukongSmartSettingActivity.this, attach, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWukongStat != null) {
					byte addr = (byte) (attach.wheel1.getCurrentItems() + 1);
					// A command is sent only when the chosen address differs from the current one.
					if (addr != mWukongStat.addr) {
						cmdHandler.onHappened(SF_ACTION_CHANGE_ADDR, addr);
					}
				}
			}
		}, getString(R.string.rf_wukong_addr_set));
	}
	@Override
	protected void doSendCmd(int cmd, Object obj, boolean bli) {
		int ret = -1;
		switch (cmd) {
		case SF_ACTION_CHANGE_ADDR:
			// obj is the Byte passed by the wheel dialog; it is stored in the stat before setAddr
			// sends it.
			mWukongStat.addr = (Byte) obj;
			ret = mWukongStat.setAddr(mHandle);
			break;

		default:
			break;
		}
		// Only SF_ACTION_CHANGE_ADDR changes ret from -1; the result is passed to showRSErro in
		// every case.
		CLib.showRSErro(this, ret);
	}
}
