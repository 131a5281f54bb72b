/*
 * Settings screen for an SF switch slave. refreshData reads the handle from the intent and finds
 * the slave and its RFSwitchStat before the base class builds the list. The list contains the
 * timer item only when the stat reports support_time. The title is the WuDev name, then the object
 * name, then a generic settings title.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.galmevo.airplug.R;
import com.galmevo.rf.sfswitch.SFSwitchTimerListActivity;

import java.util.ArrayList;

/**
 * <p>
 * SF开关设置界面
 * <p/>
 */
public class SFSwitchSmarSettingActivity extends BaseSmartSettingsActivity {

	private int handle;
	private Slave mSlave;
	private SmartSettingsItem mTimerItem;
	private RFSwitchStat rfSwitchStat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so that mSlave and rfSwitchStat are already set when the base
		// class builds the list.
		refreshData();
		super.onCreate(savedInstanceState);
	}

	/**刷新设备数据信息，成功返回true，失败则返回false*/
	private boolean refreshData() {
		handle = getIntent().getIntExtra("handle", 0);
		mSlave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		// rfSwitchStat is not cleared on failure, so a failed lookup keeps the previous stat.
		if (null != mSlave && null != mSlave.rfdev
				&& mSlave.rfdev.dev_priv_data instanceof RFSwitchStat) {
			rfSwitchStat = (RFSwitchStat) mSlave.rfdev.dev_priv_data;
		}
		return rfSwitchStat != null;
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
		// 构建设备控制项
		if (mTimerItem == null) {
			mTimerItem = obtainTimerItem(mItemListener);
			mTimerItem.setTitleMsg(getString(R.string.device_control), null, true, true, null);
		}
		if (null != rfSwitchStat && rfSwitchStat.support_time) {
			items.add(mTimerItem);
		}
		return items;
	}

	private SmartSettingsItem.OnSelectedListener mItemListener = new SmartSettingsItem.OnSelectedListener<String>() {
		@Override
		public void onSelected(View v, String lastT, String lastU) {
			// Only the entry whose title matches the timer text opens the timer list; other
			// entries are ignored.
			if (getString(R.string.common_timer).equals(lastT)) {
				Intent it = new Intent(SFSwitchSmarSettingActivity.this,
						SFSwitchTimerListActivity.class);
				it.putExtras(mBundle);
				startActivity(it);
			}
		}
	};

	@Override
	protected void initUIParams() {
		setTitleVisibility(true);
		if (null != mSlave) {
			String name = WuDev.getWuDevName(mSlave);
			if (TextUtils.isEmpty(name)) {
				name = mSlave.getObjName();
				setTitle(name);
			} else {
				setTitle(name);
			}
			
		} else {
			setTitle(getString(R.string.tab_settings));
		}
	}

	@Override
	protected void obtainExtrasData(Bundle bundle) {
		// Looks up the slave again using mHandle, replacing the one found by refreshData.
		mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
	}

	@Override
	protected UIType obtainUIType() {
		return null;
	}

	@Override
	protected boolean obtainDevFlag() {
		return false;
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}
}
