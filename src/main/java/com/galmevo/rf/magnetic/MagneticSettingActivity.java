/*
 * Settings screen for an RF door magnet: it switches automatic guard and unguard on or off and
 * chooses a ring and its volume. onCreate reads the handle, serial and device type from the intent
 * and loads the ring item for that serial. On each resume, refreshUI pulls the two RFAutoGuardInfo
 * records from the device object into the check boxes, and the volume bar is set up again. Check
 * box clicks change those shared records in place and go through cmdHandler, which ends in sendCmd
 * and CLib.ClRFCtrlAutoGuard. CallbackHandler reloads or refreshes on device events, and the ring
 * chooser's result updates the shown ring name.
 */
package com.galmevo.rf.magnetic;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFAutoGuardInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.Slave;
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

@Deprecated
public class MagneticSettingActivity extends BaseActivity {

	/**
	 * Despite the names, type 1 sends the auto-unguard record (offGuardInfo) and type 2 sends the
	 * auto-guard record (onGuardInfo), as sendCmd shows.
	 */
	private final static int CMD_TYPE_WIFI_ON = 1;
	private final static int CMD_TYPE_WIFI_OFF = 2;

	private Bundle Extras = null;
	private DevInfo devInfo = null;
	private int handle = 0;
	private CheckBox chAutoUnguard = null;
	private CheckBox chAutoGuard = null;

	/**
	 * These hold the same objects as the device's auto_on and auto_off records, so setting enable
	 * on click changes the data that sendCmd then sends.
	 */
	private RFAutoGuardInfo onGuardInfo = null;
	private RFAutoGuardInfo offGuardInfo = null;
	long devSn = 0;

	private boolean autoGuard = false;
	private boolean autoUnguard = false;
	private TextView mTxtTips = null;
	private TextView mTxtUnGurad = null;
	private TextView mTxtUnGuradInfo = null;
	private TextView mTxtGurad = null;
	private TextView mTxtGuradInfo = null;
	private LinearLayout mLlWifiSet = null;
	private int devType = 0;

	/**
	 * Request code for the ring chooser; onActivityResult acts only on this code.
	 */
	public static final int REQEUST_CODE_CHOOSE_RING = 9999;
	// 铃声设置
	private RelativeLayout ringSetRl;
	// 铃声调节
	private SeekBar ringVolSet;
	// 铃声名称
	private TextView ringName;
	
	CommRingHelper mRingHelper = null;
	RingItem mRingItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.page_magnetic_set_activity);
		setTitleVisibility(false);
		
		mRingHelper = CommRingHelper.getHelper(this);
		mRingItem = mRingHelper.getRingItemBySn(devSn);
		// initRingName writes to ringName, which only initSubView assigns, so that view must
		// already be bound here.
		initRingName();
		this.cmdHandler.setRefreshDelayMs(10000);
		this.cmdHandler.setCmdDelayMs(600);

	}
	
	/**
	 * 初始化铃声名字
	 */
	private void initRingName() {
		// An empty uri means no ring was chosen, so the system default label is shown instead of a
		// ring name.
		if(TextUtils.isEmpty(mRingItem.uri)){
			ringName.setText(getResources().getString(R.string.magnet_system_default));
		}else{
			ringName.setText(mRingItem.name);
		}
		// Saves the current music volume so the preview completion listeners can restore it after
		// playback.
		volM = mRingHelper.getVolume(AudioManager.STREAM_MUSIC);
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			this.handle = Extras.getInt("handle");
			this.devSn = Extras.getLong("sn");
			this.devType = Extras.getInt("devType");
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		chAutoUnguard = (CheckBox) subFindViewById(R.id.checkbox_auto_unguard);
		chAutoGuard = (CheckBox) subFindViewById(R.id.checkbox_auto_guard);
		ringSetRl	= (RelativeLayout) subFindViewById(R.id.magnet_ring_set);
		ringVolSet	= (SeekBar) subFindViewById(R.id.magnet_ring_set_vol);
		ringName	= (TextView) subFindViewById(R.id.magnet_ring_name);

		mTxtTips = (TextView) subFindViewById(R.id.txt_lock_magnetic_tips);
		mTxtUnGurad = (TextView) subFindViewById(R.id.tv_magnet_unguard);
		mTxtUnGuradInfo = (TextView) subFindViewById(R.id.tv_magnet_unguard_info);
		mTxtGurad = (TextView) subFindViewById(R.id.tv_magnet_guard);
		mTxtGuradInfo = (TextView) subFindViewById(R.id.tv_magnet_guard_info);
		mLlWifiSet = (LinearLayout) subFindViewById(R.id.ll_wifi_set);
		// Device types 6 and 27 hide the WiFi settings block; every other type shows it.
		if (devType == 6
				|| devType == 27) {
			mLlWifiSet.setVisibility(View.GONE);
		} else {
			mLlWifiSet.setVisibility(View.VISIBLE);
		}

		mTxtTips.setText(getString(R.string.magnet_auto_guard_des));
		mTxtGurad.setText(getString(R.string.magnet_guard));
		mTxtGuradInfo.setText(getString(R.string.magnet_guard_des));
		mTxtUnGurad.setText(getString(R.string.magnet_unguard));
		mTxtUnGuradInfo.setText(getString(R.string.magnet_unguard_des));

		setSubViewOnClickListener(chAutoUnguard);
		setSubViewOnClickListener(chAutoGuard);
		setSubViewOnClickListener(ringSetRl);
	}
	
	/**
	 * 初始化铃声音量SeekBar
	 */
	private void initRingVolSet() {
		// The bar works in the units of stream 5. The music stream is scaled to match when the
		// user lets go of the bar.
		ringVolSet.setMax( mRingHelper.getMaxVolume(5) );
		ringVolSet.setProgress( mRingHelper.getVolume(5) );
		ringVolSet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mRingHelper.setVolume(5, seekBar.getProgress());
				// Multiplying before dividing keeps integer precision. For example, a music max of
				// 15 with progress 4 of 7 gives 15*4/7 = 8.
				int realMusicVol = mRingHelper.getMaxVolume(AudioManager.STREAM_MUSIC) * seekBar.getProgress() / seekBar.getMax();
				mRingHelper.setVolume(AudioManager.STREAM_MUSIC, realMusicVol);
				
				// 播放新设置的铃声
				if(TextUtils.isEmpty(mRingItem.uri)){
					// With no chosen uri, the preview plays the first default ring.
					List<RingItem> rings = mRingHelper.getDefaultRings();
					mRingHelper.playDefaultRings(rings.get(0).uri, new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Puts the music volume back to the value saved in volM, so the
							// preview's scaled volume does not stay in place.
							mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
						}
					});
				} else {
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
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MagneticTabActivity.sharedHistoryQueryHelper != null) {
			MagneticTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
		}
		refreshUI();
		
		// Runs on every resume, so volume changes made while the screen was away show up on the
		// bar.
		initRingVolSet();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 释放播放资源
		mRingHelper.releaseMediaPlay();
	}

	/**
	 * Both doFirst and doLast go to sendCmd, and doRefresh rereads the device through refreshUI.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {

		@Override
		public void doRefresh() {
			refreshUI();
		}

		@Override
		public void doLast(int type, Object obj) {
			sendCmd(type, obj);
		}

		@Override
		public void doFirst(int type, Object obj) {
			sendCmd(type, obj);
		}

	};

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.checkbox_auto_unguard:
			// autoUnguard is only a local mirror. The value sent comes from the check box state,
			// and nothing is sent until initDevInfo has loaded the records.
			autoUnguard = !autoUnguard;
			if (offGuardInfo != null) {
				offGuardInfo.enable = (chAutoUnguard.isChecked() == true ? true
						: false);
				cmdHandler.onHappened(CMD_TYPE_WIFI_ON, offGuardInfo);
			}
			break;

		case R.id.checkbox_auto_guard:
			autoGuard = !autoGuard;
			if (onGuardInfo != null) {
				onGuardInfo.enable = (chAutoGuard.isChecked() == true ? true
						: false);
				cmdHandler.onHappened(CMD_TYPE_WIFI_OFF, onGuardInfo);
			}
			break;

		case R.id.magnet_ring_set:
			showSetRingDialog();
			break;
		}
	}

	final void sendCmd(int type, Object obj) {
		Log.Activity.d("obj = " + obj);
		switch (type) {
		case CMD_TYPE_WIFI_ON:
			// The obj argument is only logged. The current field is sent, which is the same record
			// that the click handler passed in.
			CLib.ClRFCtrlAutoGuard(handle, offGuardInfo);
			Log.Activity.d(" autoUnLock = " + autoUnguard);
			break;

		case CMD_TYPE_WIFI_OFF:
			CLib.ClRFCtrlAutoGuard(handle, onGuardInfo);

			Log.Activity.d(" autoGuard = " + autoGuard);
			break;

		default:
			break;
		}
	}

	/**
	 * Only a Slave whose private data holds both auto_on and auto_off fills the fields. Records
	 * loaded earlier stay in place, so the method can return true on an older copy after a failed
	 * lookup.
	 */
	private boolean initDevInfo() {
		Obj object = UserManager.getObjByHandle(handle, isPhoneUser);
		if ((object != null) && (object.dev_info != null)) {
			devInfo = object.dev_info;
			if (object instanceof Slave) {
				Slave dev = (Slave) object;
				if ((dev != null) && (dev.rfdev != null)
						&& (dev.rfdev.dev_priv_data != null)) {
					RFDoorMagnetInfo mangetInfo = (RFDoorMagnetInfo) dev.rfdev.dev_priv_data;
					if ((mangetInfo != null)
							&& (mangetInfo.auto_on != null)
							&& (mangetInfo.auto_off != null)) {
						onGuardInfo = mangetInfo.auto_on;
						offGuardInfo = mangetInfo.auto_off;
					}
				}
			}
		}
		if ((onGuardInfo != null) && (offGuardInfo != null))
			return true;
		else
			return false;
	}

	final void refreshUI() {
		// The mirrors and check boxes change only when both records exist; checkStatus then runs
		// with reason 0.
		if (initDevInfo() == true) {
			this.autoGuard = onGuardInfo.enable;
			this.autoUnguard = offGuardInfo.enable;
			Log.Activity
					.d("MagneticSettingActivity autoGuard = " + this.autoGuard);
			Log.Activity.d("MagneticSettingActivity autoUnguard = "
					+ this.autoUnguard);
			this.chAutoGuard.setChecked(onGuardInfo.enable);
			this.chAutoUnguard.setChecked(offGuardInfo.enable);
			checkStatus(0, handle, devInfo);
		}
	}
	
	/**
	 * 显示选择铃声对话框
	 */
	private void showSetRingDialog() {
		StripDialog ringDialog = new StripDialog(this);
		List<RingItem> systemRings = mRingHelper.getSystemRings();
		
		// The local ring entry is offered only when the system has rings; otherwise the default
		// list is the only choice.
		if(systemRings != null && systemRings.size() != 0){
			ringDialog.setItems(new String[]{ 
					getString(R.string.magnet_local_ring), 
					getString(R.string.magnet_default_ring) });
		}else{
			ringDialog.setItems(new String[]{ getString(R.string.magnet_default_ring) });
		}

		ringDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String item, int position) {
				dialog.dismiss();
				int type;
				// The choice is matched by its label text: the local entry gives type 2, and
				// anything else gives type 1.
				if( getString(R.string.magnet_local_ring).equals(item) ) {
					type = 2;
				} else {
					type = 1;
				}
				// 去对应列表界面进行铃声选择
				String curRingName = TextUtils.isEmpty(mRingItem.name) ? "" : mRingItem.name ;
				mRingHelper.gotoRingChooseAct(MagneticSettingActivity.this, type, curRingName, 
						devSn, REQEUST_CODE_CHOOSE_RING);
			}
		});
		ringDialog.show();
	}
	
	/**
	 * Music volume captured in initRingName and restored after each preview.
	 */
	int volM;
	// 按上下音量键就调节铃声音量
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys step stream 5 and the music stream by one each and move the bar to stream 5.
		// Returning true keeps these keys from reaching the default handling.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			mRingHelper.addVolume(5, 1);
			mRingHelper.addVolume(AudioManager.STREAM_MUSIC, 1);
			ringVolSet.setProgress(mRingHelper.getVolume(5));
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mRingHelper.subVolume(5, 1);
			mRingHelper.subVolume(AudioManager.STREAM_MUSIC, 1);
			ringVolSet.setProgress(mRingHelper.getVolume(5));
			break;
			
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.Activity.d("recv chose rings requestCode = " + requestCode + ",resultCode = " + resultCode);
		switch (requestCode) {
		case REQEUST_CODE_CHOOSE_RING:
			// 设置当前铃声
			if(resultCode == Activity.RESULT_OK) {
				// Only a non-empty name updates the label. The item is then reloaded by serial so
				// later previews use its uri.
				String ringName = data.getStringExtra("ringName");
				if(!TextUtils.isEmpty(ringName)) {
					this.ringName.setText(ringName);
					mRingItem = mRingHelper.getRingItemBySn(devSn);
				}
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void CallbackHandler(int reason, int handle, int reason2) {
		super.CallbackHandler(reason, handle, reason2);
		Log.Activity.e("---Recv a Handle  mesage, event = " + reason);
		switch (reason) {
		// Events 1, 2, 3 and 11 reload the guard records and pass the event to checkStatus. Events
		// 4 and 30 only request a refresh. Event 1298 also shows a failure toast.
		case 1:
		case 2:
		case 3:
		case 11:
			initDevInfo();
			checkStatus(reason, handle, devInfo);
			break;
		case 4:
			cmdHandler.doCmdRefresh();
			break;
		case 30:
			cmdHandler.doCmdRefresh();
			break;
		case 1298:
			AlertToast.showAlert(MagneticSettingActivity.this,
					getString(R.string.common_fail));
			cmdHandler.doCmdRefresh();
			break;
		default:
			break;
		}
	}

}
