/*
 * Alarm settings screen for one device, showing a single item for the alarm ring and its volume.
 * initUIParams loads the ring helper, the device's ring and the current music volume. The volume
 * slider previews the ring through onSelected, and the ring label opens a chooser dialog. The
 * chooser result comes back through onActivityResult, which reloads the ring and refreshes the
 * item. Hardware volume keys adjust both streams in place.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.ixnezo.utils.Log;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.R;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.RingItem;
import com.galmevo.rf.watersensor.WaterSensorTab;

import java.util.ArrayList;
import java.util.List;

public class AlarmSlaveSmartSettingsActivity extends
		BaseSmartSettingsActivity implements
		SmartSettingsItem.OnSelectedListener<Integer> {
	/**
	 * Ties the ring chooser's result to onActivityResult.
	 */
	public static final int REQEUST_CODE_CHOOSE_RING = 9999;
	
	CommRingHelper mRingHelper = null;
	RingItem mRingItem = null;
	
	/**
	 * Music volume captured in initUIParams and restored after each preview ring finishes.
	 */
	int volM = 0;
	protected int devType = 0;
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops any preview playback when the screen is left.
		if(mRingHelper != null){
			mRingHelper.releaseMediaPlay();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 12: water sensor device type
		if(this.devType == 12 && WaterSensorTab.sharedHistoryQueryHelper != null){
			WaterSensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
		}
	}
	
	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> ssItems = new ArrayList<SmartSettingsItem>();
		
		SmartSettingsItem alarmSetItem = obtainAlarmSetItem();
		alarmSetItem.setTitleMsg(this.getString(R.string.device_control),
				null, true, false, null);
		ssItems.add(alarmSetItem);
 
		return ssItems;
	}

	@Override
	protected boolean obtainDevFlag() {
		return false; 
	}
	
	@Override
	protected void obtainExtrasData(Bundle extras){
	    // A missing key leaves devType 0, since Bundle.getInt defaults to 0.
	    devType = extras.getInt("devType");
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}

	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_SECURITY;
	}

	@Override
	protected void initUIParams() {
		// obtainAlarmSetItem, onSelected and the dialog all dereference mRingHelper and mRingItem,
		// so these must be set first.
		mRingHelper = CommRingHelper.getHelper(this);
		mRingItem = mRingHelper.getRingItemBySn(mSn);
		volM = mRingHelper.getVolume(AudioManager.STREAM_MUSIC);
		setTitleVisibility(false);
	}

	@Override
	public void onSelected(View slideView, Integer oldIndex, Integer theIndex) {
		SeekBar seekbar = (SeekBar) slideView;
		// The notification stream takes the raw progress, while music is scaled to its own range:
		// music max 15, progress 4 and slider max 7 give 15*4/7 = 8 in integer math. Multiplying
		// first keeps the precision.
		mRingHelper.setVolume(AudioManager.STREAM_NOTIFICATION, seekbar.getProgress());
		int voice = mRingHelper.getMaxVolume(AudioManager.STREAM_MUSIC)
				* seekbar.getProgress() / seekbar.getMax();
		mRingHelper.setVolume(AudioManager.STREAM_MUSIC, voice);
		MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
			}
		};
		// With no chosen ring, the preview plays the first default ring.
		if (TextUtils.isEmpty(mRingItem.uri)) {
			mRingHelper.playDefaultRings(mRingHelper.getDefaultRings().get(0).uri, completionListener);
		} else {
			mRingHelper.playNormalRings(mRingItem.uri, completionListener);
		}
	}
	
	protected SmartSettingsItem obtainAlarmSetItem(){
		String noneStr = this.getResources().getString(R.string.magnet_system_default);
		String usedStr = "";
		// An empty ring uri shows the system default label instead of a name.
		if(!TextUtils.isEmpty(mRingItem.uri)){
			usedStr = mRingItem.name;
		}else{
			usedStr = noneStr;
		}
        int maxVolume = mRingHelper.getMaxVolume(AudioManager.STREAM_NOTIFICATION);
        int usedVolume = mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION);
        
        // Clicking the item opens the ring dialog, and this activity receives slider changes
        // through onSelected.
        SmartSettingsItem item = obtainAlarmVoice(usedStr, usedVolume, maxVolume, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSetRingDialog();
			}
        }, this);
        
        return item;
	}
	
	
	final void showSetRingDialog(){
		StripDialog dialog = new StripDialog(this);
		List<RingItem> mList = mRingHelper.getSystemRings();
		String[] strs = null;
		// With no system rings, only the default-ring entry is offered.
		if(mList == null || mList.size() == 0){
			strs = new String[]{this.getString(R.string.magnet_default_ring)};
		}
		else{
			strs = new String[]{this.getString(R.string.magnet_local_ring),this.getString(R.string.magnet_default_ring)};
		}
		dialog.setItems(strs);
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog action, String item, int index) {
				action.dismiss();
				// ring type: 2 = local ring, 1 = default ring
				int type = 1;
				if(AlarmSlaveSmartSettingsActivity.this.getString(R.string.magnet_local_ring).equals(item)){
					type = 2;
				}
				else{
					type = 1;
				}
				String curName = "";
				if(!TextUtils.isEmpty(mRingItem.name)){
					curName = mRingItem.name;
				}
				// The chooser reports back through onActivityResult with REQEUST_CODE_CHOOSE_RING.
				mRingHelper.gotoRingChooseAct(mActivity, type, curName, mSn, AlarmSlaveSmartSettingsActivity.REQEUST_CODE_CHOOSE_RING);
			}
		});
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = true;
    	// Volume keys change both streams by one step, refresh the item and return true, so the
    	// event is consumed.
    	switch(keyCode) {
	    	case KeyEvent.KEYCODE_VOLUME_UP:
	    		 mRingHelper.addVolume(AudioManager.STREAM_NOTIFICATION, 1);
	    		 mRingHelper.addVolume(AudioManager.STREAM_MUSIC, 1);
	    		 cmdHandler.doRefreshNow();
	    		 break;
	    	case KeyEvent.KEYCODE_VOLUME_DOWN:
	    		 mRingHelper.subVolume(AudioManager.STREAM_NOTIFICATION, 1);
	    		 mRingHelper.subVolume(AudioManager.STREAM_MUSIC, 1);
	    		 cmdHandler.doRefreshNow();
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
		if(requestCode == REQEUST_CODE_CHOOSE_RING && resultCode == RESULT_OK){
			String ringName = data.getStringExtra("ringName");
			// The ring is reloaded by serial number only when a non-empty ring name comes back.
			if(!TextUtils.isEmpty(ringName)){
				mRingItem = mRingHelper.getRingItemBySn(mSn);
				cmdHandler.doRefreshNow();
			}
		}
	}
	
}
