/*
 * Runs the settings screen for one RF door lock: auto unlock and auto lock through the wifi lock,
 * alarm push, a door-not-closed reminder with its delay in minutes, a link to remote-controller
 * management, and the choice, volume and preview of the alert ring. initDevInfo pulls the device
 * object by handle into mDoorWifiLock and mDoorLockState, and refreshUI copies those into the
 * widgets. Clicks edit the same objects and pass a command code to cmdHandler, whose callbacks
 * call sendCmd, which issues the CLib call. Device callbacks reload that state or ask cmdHandler
 * to refresh. getExtraData must run before initDevInfo, because every lookup and call is keyed by
 * handle.
 */
package com.galmevo.rf.lock;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFAutoGuardInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.RfDoorWifiLock;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.RingItem;

import java.util.List;

/**
 * @描述 ：门锁设置页面
 */
@Deprecated
public class DoorLockSettingActivity extends BaseActivity {
	/******************************** 常量 ********************************************************/
	// 自动开锁
	private static final int CMD_TYPE_WIFI_ON = 1;
	// 自动关锁
	private static final int CMD_TYPE_WIFI_OFF = 2;
	// 报警推送开关
	private static final int CMD_TYPE_PUSH_WARN = 3;
	// 门未关闭报警提醒开关
	private static final int CMD_TYPE_NOTIFY_UNCLOSE = 4;
	
	/**
	 * Request code passed to gotoRingChooseAct and matched again in onActivityResult; both sides
	 * must use this same constant.
	 */
	public final static int REQEUST_CODE_CHOOSE_RING = 9527;

	/******************************** 界面 ********************************************************/

	private Bundle Extras;
	/**
	 * chAutoGuard drives the doff (auto lock) fields and chAutoUnguard drives the don (auto
	 * unlock) fields of the wifi lock.
	 */
	private CheckBox chAutoGuard;
	private CheckBox chAutoUnguard;
	private RelativeLayout ringSetRl;
	private SeekBar ringVolSet;
	private TextView ringName;

	/******************************** 变量 ********************************************************/
	
	int volM;
	/**
	 * Read from the intent extras; it is 0 when no extras arrive, and it keys every device lookup
	 * and CLib call on this screen.
	 */
	private int handle;
	private DevInfo devInfo = null;
	/**
	 * Sent by ClRFCtrlAutoGuard only on the path taken when mDevType is not 2.
	 */
	private RFAutoGuardInfo onGuardInfo = null;
	private RFAutoGuardInfo offGuardInfo = null;
	/**
	 * These flags mirror don_enable and doff_enable: refreshUI resets them from the device, clicks
	 * flip them, and sendCmd only logs them.
	 */
	private boolean autoGuard = false;
	private boolean autoUnguard = false;
	/**
	 * A value of 2 selects the wifi-lock calls in sendCmd; any other value, including the default
	 * 0, takes the auto-guard path.
	 */
	private int mDevType = 0;
	// 报警推送开关
	private CheckBox mChbPushWarn = null;
	// 门未关闭提醒开关
	private CheckBox mChbUnlockWarn = null;
	// 时间设置按钮
	private RelativeLayout mRlUnlockTime = null;
	// 提醒延时
	TextView mTxtUnlookTime = null;
	// 遥控器管理
	private RelativeLayout mRlRemoteController = null;
	// 提示
	private TextView mTxtTips = null;
	// 撤防
	private TextView mTxtUnGurad = null;
	private TextView mTxtUnGuradInfo = null;
	// 设防
	private TextView mTxtGurad = null;
	private TextView mTxtGuradInfo = null;
	// wifi锁信息
	private RfDoorWifiLock mDoorWifiLock = null;
	// 门锁状态
	RFDoorLockState mDoorLockState = null;
	
	CommRingHelper mRingHelper = null;
	/**
	 * Serial number that keys the stored ring item, so each lock keeps its own ring choice.
	 */
	long devSn;
	RingItem mRingItem = null;
	
	/******************************** 重写父类方法 **************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first, because handle, mDevType and devSn are read by everything below.
		getExtraData();
		setContentView(R.layout.page_doorlock_set_activity);
		setTitleVisibility(false);
		
		mRingHelper = CommRingHelper.getHelper(this);
		// The ring item is looked up by serial and fetched again in onActivityResult after a new
		// ring is chosen.
		mRingItem = mRingHelper.getRingItemBySn(devSn);
		
		// ringName must already be bound by initSubView at this point, or setText fails.
		initRingName();
		
		// Sets the handler's timing: 10 * 1000 = 10000 ms for refresh and 600 ms for commands.
		cmdHandler.setRefreshDelayMs(10 * 1000);
		cmdHandler.setCmdDelayMs(600);
		
		initDevInfo();
	}
	
	private void initRingName(){
		// An empty uri means the system default ring, so a fixed default label is shown instead of
		// the stored name.
		if (TextUtils.isEmpty(mRingItem.uri)) {
			ringName.setText(getResources().getString(R.string.magnet_system_default));
		} else {
			ringName.setText(mRingItem.name);
		}
		
		//记录当前音量，试听铃声结束后恢复
		volM = mRingHelper.getVolume(AudioManager.STREAM_MUSIC);
	}
	
	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			// Missing devType falls back to 0, which sends commands down the non-wifi-lock path.
			mDevType = Extras.getInt("devType", 0);
			devSn = Extras.getLong("sn");
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		chAutoUnguard = (CheckBox) subFindViewById(R.id.checkbox_auto_unguard);
		chAutoGuard = (CheckBox) subFindViewById(R.id.checkbox_auto_guard);
		ringSetRl = (RelativeLayout) subFindViewById(R.id.magnet_ring_set);
		ringVolSet = (SeekBar) subFindViewById(R.id.magnet_ring_set_vol);
		ringName = (TextView) subFindViewById(R.id.magnet_ring_name);
		
		mTxtTips = (TextView) subFindViewById(R.id.txt_lock_magnetic_tips);
		mTxtUnGurad = (TextView) subFindViewById(R.id.tv_magnet_unguard);
		mTxtUnGuradInfo = (TextView) subFindViewById(R.id.tv_magnet_unguard_info);
		mTxtGurad = (TextView) subFindViewById(R.id.tv_magnet_guard);
		mTxtGuradInfo = (TextView) subFindViewById(R.id.tv_magnet_guard_info);
		mChbPushWarn = (CheckBox) subFindViewById(R.id.lock_cb_push_notify);
		mChbUnlockWarn = (CheckBox) subFindViewById(R.id.lock_cb_undoor_notify);
		mRlUnlockTime = (RelativeLayout) subFindViewById(R.id.lock_notify_time_set);
		mTxtUnlookTime = (TextView) subFindViewById(R.id.lock_undoor_notify_time);
		mRlRemoteController = (RelativeLayout) subFindViewById(R.id.lock_remote_controller);
		// These registrations route taps to baseViewOnClickListerCallBack, which tells views apart
		// by id.
		setSubViewOnClickListener(mChbPushWarn);
		setSubViewOnClickListener(mChbUnlockWarn);
		setSubViewOnClickListener(mRlUnlockTime);
		setSubViewOnClickListener(mRlRemoteController);
		
		mTxtTips.setText(getString(R.string.lock_auto_guard_des));
		mTxtGurad.setText(getString(R.string.lock_guard));
		mTxtGuradInfo.setText(getString(R.string.lock_guard_des));
		mTxtUnGurad.setText(getString(R.string.lock_unguard));
		mTxtUnGuradInfo.setText(getString(R.string.lock_unguard_des));

		setSubViewOnClickListener(chAutoUnguard);
		setSubViewOnClickListener(chAutoGuard);
		setSubViewOnClickListener(ringSetRl);
	}
	
	private void initRingVolSet(){
		// The seek bar runs from 0 to the notification stream's maximum and starts at that
		// stream's current level.
		ringVolSet.setMax(mRingHelper.getMaxVolume(AudioManager.STREAM_NOTIFICATION));
		ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
		ringVolSet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mRingHelper.setVolume(AudioManager.STREAM_NOTIFICATION, seekBar.getProgress());
				// Music volume is scaled in proportion to the bar. Example: notification max 7,
				// progress 4 and music max 15 give 15*4/7 = 60/7 = 8 after integer division.
				// Multiplying before dividing keeps a partial bar from truncating to 0.
				int vol = mRingHelper.getMaxVolume(AudioManager.STREAM_MUSIC) * seekBar.getProgress() / seekBar.getMax();
				mRingHelper.setVolume(AudioManager.STREAM_MUSIC, vol);
				
				// The preview plays at the scaled music volume, and each completion listener
				// restores volM, which initRingName saved.
				if (TextUtils.isEmpty(mRingItem.uri)) {
					mRingHelper.playDefaultRings(mRingHelper.getDefaultUri(), new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
						}
					});
				}
				else {
					mRingHelper.playNormalRings(mRingItem.uri, new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
						}
					});
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the leave-history flag on the shared helper when the tab activity has created
		// one.
		if (null != DoorLockTabActivity.sharedHistoryQueryHelper) {
			DoorLockTabActivity.sharedHistoryQueryHelper
					.setLeaveHistoryPage(false);
		}

		// refreshUI runs before initRingVolSet. The bar is re-read and its listener set again on
		// each resume, so volume changes made elsewhere show up.
		refreshUI();
		
		initRingVolSet();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any ring preview when the screen leaves the foreground.
		mRingHelper.releaseMediaPlay();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		int id = v.getId();
		if (id == R.id.checkbox_auto_unguard) {
			// The click has already toggled the checkbox, so isChecked gives the new value. When
			// the device data is not loaded, the box flips but nothing is sent.
			autoUnguard = !autoUnguard;
			if (null != mDoorWifiLock){
				Log.Activity.d(" autoLock = " + autoUnguard);
				mDoorWifiLock.don_enable = chAutoUnguard.isChecked();
				// The active window is always fixed to hours 8 through 24 before sending.
				mDoorWifiLock.don_starthour = 8;
				mDoorWifiLock.don_endhour = 24;
				cmdHandler.onHappened(CMD_TYPE_WIFI_ON, mDoorWifiLock);
			}
		} else if (id == R.id.checkbox_auto_guard) {
			autoGuard = !autoGuard;
			if (null != mDoorWifiLock){
				Log.Activity.d(" autoLock = " + autoGuard);
				mDoorWifiLock.doff_enable = chAutoGuard.isChecked();
				mDoorWifiLock.doff_starthour = 8;
				mDoorWifiLock.doff_endhour = 24;
				cmdHandler.onHappened(CMD_TYPE_WIFI_OFF, mDoorWifiLock);
			}
		} else if (id == R.id.magnet_ring_set) {
			showSetRingDialog();
		} else if (id == R.id.lock_cb_push_notify) {
			boolean checked = mChbPushWarn.isChecked();
			// The new push-alarm state is passed as a boxed Boolean, which sendCmd unboxes.
			cmdHandler.onHappened(CMD_TYPE_PUSH_WARN, checked);
		} else if (id == R.id.lock_cb_undoor_notify) {
			
			// The reminder needs the push alarm on; without it the box is unchecked again and a
			// toast explains why.
			if (!mChbPushWarn.isChecked()){
				mChbUnlockWarn.setChecked(false);
				AlertToast.showAlert(this, getString(R.string.open_push_warn));
				return;
			}
			
			// This also shows or hides the delay row to match the box.
			final boolean checked1 = getUnLockWarnState();
			cmdHandler.onHappened(CMD_TYPE_NOTIFY_UNCLOSE, checked1);
		} else if (id == R.id.lock_notify_time_set) {
			// The dialog starts at the current delay, so mDoorLockState must already be loaded.
			UIHelper.showLockAlertTimerSelectDialog(this, mDoorLockState.unlock_timeout, new UIHelper.OnTimeSelectedListener() {
				@Override
				public void onTimeSelected(int minute) {
					Log.Activity.d("minute:" + minute);
					// The chosen minutes are stored as a byte and sent with the reminder enabled.
					mDoorLockState.unlock_timeout = (byte) minute;
					mTxtUnlookTime.setText(String.valueOf(minute));
					// 更新数据
					cmdHandler.onHappened(CMD_TYPE_NOTIFY_UNCLOSE, true);
				}
			});
		} else if (id == R.id.lock_remote_controller) {
			// Opens remote-controller management for the same device handle.
			Intent intent = new Intent(this, RemoteCtrlManageActivity.class);
			intent.putExtra("handle", handle);
			startActivity(intent);
		}
	}

	/**
	 * Runs one queued command against the device. The CLib result is only logged and does not roll
	 * back the UI.
	 */
	final void sendCmd(final int cmd, final Object obj) {
		Log.Activity.d("obj = " + obj);
		
		int ret = 0;
		switch (cmd) {
		case CMD_TYPE_WIFI_ON:
			// Type 2 locks take ClRFDoorSetWifiLock with selector 1 for auto unlock; the auto-lock
			// case uses 2.
			if (mDevType == 2){
				ret = CLib.ClRFDoorSetWifiLock(handle, (byte)1, mDoorWifiLock.don_enable,
						mDoorWifiLock.don_starthour, mDoorWifiLock.don_endhour);
				Log.Activity.d(" 设置自动开锁["+mDoorWifiLock.don_enable+"]的结果："+ret);
			}else{
				CLib.ClRFCtrlAutoGuard(handle, offGuardInfo);
				Log.Activity.d(" autoUnLock = " + autoUnguard);
			}
			
			break;
		case CMD_TYPE_WIFI_OFF:
			if (mDevType == 2){
				ret = CLib.ClRFDoorSetWifiLock(handle, (byte)2, mDoorWifiLock.doff_enable,
						mDoorWifiLock.doff_starthour, mDoorWifiLock.doff_endhour);
				Log.Activity.d(" 设置自动关锁["+mDoorWifiLock.doff_enable+"]的结果："+ret);
			}else{
				CLib.ClRFCtrlAutoGuard(handle, onGuardInfo);
				Log.Activity.d(" autoGuard = " + autoGuard);
			}
			break;
		case CMD_TYPE_PUSH_WARN:
			// obj must be a Boolean here; a null or other type fails at the cast.
			boolean bChecked = (Boolean) obj;
			ret = CLib.ClRFDoorLockCtrl(handle, (byte) 0, (byte) 2,
			bChecked);
			Log.Activity.d( "设置报警提醒开关：" + bChecked + "，设置结果："+ ret);
			// The reminder box stays on only when push is on and the device has the reminder
			// enabled; for example, push off always gives false.
			mChbUnlockWarn.setChecked(bChecked && null != mDoorLockState ? mDoorLockState.unlock_timeout_enable : false);
			getUnLockWarnState();
			break;

		case CMD_TYPE_NOTIFY_UNCLOSE:
			boolean bUnLockChecked = (Boolean) obj;
			// The stored delay is widened to short; this needs mDoorLockState to be non-null.
			ret = CLib.ClRFDoorSetUnlockTimeout(handle, bUnLockChecked, (short) mDoorLockState.unlock_timeout);
			Log.Activity.d("设置门未关报警提醒开关：" + bUnLockChecked + "，设置结果："+ ret);
			break;

		default:
			break;
		}
	}

	/**
	 * 门未关报警：根据开关显示或隐藏时间设置
	 * 
	 * @return
	 */
	private boolean getUnLockWarnState() {
		// GONE removes the delay row from the layout instead of only hiding it.
		boolean bUnlockChecked = mChbUnlockWarn.isChecked();
		if (bUnlockChecked) {
			mRlUnlockTime.setVisibility(View.VISIBLE);
		} else {
			mRlUnlockTime.setVisibility(View.GONE);
		}
		return bUnlockChecked;
	}
	
	/**
	 * The field initializer runs before onCreate, so the handler exists when its delays are set.
	 * doFirst and doLast both call sendCmd, so either one runs the same command, and doRefresh
	 * reloads the UI.
	 */
	CommCmdHandler cmdHandler = new CommCmdHandler() {
		
		@Override
		public void doRefresh() {
			DoorLockSettingActivity.this.refreshUI();
		}
		
		@Override
		public void doLast(int what, Object obj) {
			sendCmd(what,obj);
		}
		
		@Override
		public void doFirst(int what, Object obj) {
			sendCmd(what, obj);
		};
	};
	
	/**
	 * 
	 * @return true表示的当前门锁类型和对应的门锁状态不为空
	 */
	private boolean initDevInfo(){
		// isPhoneUser comes from the base class and takes part in the lookup.
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && null != obj.dev_info) {
			this.devInfo = obj.dev_info;
			
			// Only Slave objects carry RF private data, and that data is cast to RFDoorLockInfo,
			// so this expects a door-lock device.
			if (obj instanceof Slave) {
				Slave slave = (Slave) obj;
				if (null != slave && null != slave.rfdev && null != slave.rfdev.dev_priv_data) {
					RFDoorLockInfo rfDoorLockInfo = (RFDoorLockInfo) slave.rfdev.dev_priv_data;
					
					if (null != rfDoorLockInfo && null != rfDoorLockInfo.wifilock && null != rfDoorLockInfo.stat) {
						mDoorWifiLock = rfDoorLockInfo.wifilock;
						mDoorLockState = rfDoorLockInfo.stat;
						// A delay of 0 is treated as unset and becomes 5. The value is written
						// into the device's own state object, so later displays and commands use
						// 5.
						if (mDoorLockState.unlock_timeout == 0){
							mDoorLockState.unlock_timeout = 5;	//门锁没有返回unlock_timeout值，默认设置为5.
						}
					}
				}
			}
		}
		
		// The fields are never cleared, so after one successful load a later failed lookup still
		// returns true with the old objects.
		if (null == mDoorWifiLock || null == mDoorLockState)
			return false;
		return true;
	}
	
	/**
	 * UI更新
	 * 
	 */
	final void refreshUI() {
		// Nothing is updated until both the wifi lock and the lock state are available.
		if (!initDevInfo())
			return;
		
		// Shows the delay with its unit, for example 5 followed by the minute unit string.
		mTxtUnlookTime.setText(mDoorLockState.unlock_timeout+" "+getString(R.string.common_time_unit_min));
		mChbPushWarn.setChecked(mDoorLockState.is_guard);
		// The reminder box can be on only while the lock is guarded.
		mChbUnlockWarn.setChecked(mDoorLockState.is_guard ? mDoorLockState.unlock_timeout_enable : false);
		getUnLockWarnState();
		chAutoUnguard.setChecked(mDoorWifiLock.don_enable);
		chAutoGuard.setChecked(mDoorWifiLock.doff_enable);
		autoUnguard = mDoorWifiLock.don_enable;
		autoGuard = mDoorWifiLock.doff_enable;
		
		// The base status check is called with event 0.
		super.checkStatus(0, handle, devInfo);
	}
	
	//选择设置哪种铃声
	private void showSetRingDialog() {
		StripDialog dialog = new StripDialog(this);
		List<RingItem> defList = mRingHelper.getSystemRings();
		String[] items = null;
		// Without system rings only the default option is offered; otherwise the local option
		// comes first, then the default.
		if (defList == null || defList.size() == 0) {
			String defStr = getString(R.string.magnet_default_ring);
			items = new String[]{defStr};
		}else {
			String defStr = getString(R.string.magnet_default_ring);
			String locStr = getString(R.string.magnet_local_ring);
			items = new String[]{locStr,defStr};
		}
		
		dialog.setItems(items);
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			
			@Override
			public void onItemClick(StripDialog dialog, String value, int pos) {
				dialog.dismiss();
				// 2：本地铃声，1：系统铃声
				int ringType = getString(R.string.magnet_local_ring).equals(value)?2:1;
				// A null or empty current name is passed on as an empty string.
				String curSelectRName = TextUtils.isEmpty(mRingItem.name)?"":mRingItem.name;
				mRingHelper.gotoRingChooseAct(DoorLockSettingActivity.this, ringType, curSelectRName, devSn, REQEUST_CODE_CHOOSE_RING);
			}
		});
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed here. Both streams step by one so the preview follows, and the
		// bar is re-synced to the notification level.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			mRingHelper.addVolume(AudioManager.STREAM_NOTIFICATION, 1);
			mRingHelper.addVolume(AudioManager.STREAM_MUSIC, 1);
			
			ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mRingHelper.subVolume(AudioManager.STREAM_NOTIFICATION, 1);
			mRingHelper.subVolume(AudioManager.STREAM_MUSIC, 1);
			
			ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
			break;
		default:
			// All other keys keep the base handling.
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.Activity.d("recv chose rings requestCode = " + requestCode + ",resultCode = " + resultCode);
		// Only ring-chooser results with RESULT_OK count, and an empty ring name leaves the
		// current choice unchanged.
		if (requestCode == REQEUST_CODE_CHOOSE_RING && resultCode == Activity.RESULT_OK) {
			String ringName = data.getStringExtra("ringName");
			if (TextUtils.isEmpty(ringName)) 
				return;
			
			this.ringName.setText(ringName);
			// The item is fetched again so the next preview plays the newly chosen uri.
			mRingItem = mRingHelper.getRingItemBySn(devSn);
		}
	}


	@Override
	public void CallbackHandler(int event, int id, int handle) {
		// Base handling runs before this screen's own response to the event.
		super.CallbackHandler(event, id, handle);
		Log.Activity.e("---Recv a Handle  mesage, event = " + event);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 11:
			// 信息变化
			initDevInfo();
			// The base status check is passed the event and id of the callback.
			checkStatus(event, id, devInfo);
			break;

		case 4:
			// This event leaves the reload to cmdHandler's refresh path instead of reading the
			// device directly.
			cmdHandler.doCmdRefresh();
			break;
		case 30:
			cmdHandler.doCmdRefresh();
			break;
		case 1298:
			// This event also shows a failure toast before the refresh, so the widgets return to
			// the device's real state.
			AlertToast.showAlert(this, getString(R.string.common_fail));
			cmdHandler.doCmdRefresh();
			break;
		default:
			break;
		}
	}
}
