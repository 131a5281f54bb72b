/*
 * Settings screen for one RF sub-device, identified by the serial, type and handle passed in the
 * launching intent. It lets the user pick the device's alert ring through a separate chooser
 * screen, set the ring volume with a seek bar or the volume keys with an audible preview, and, for
 * devType 7 only, pick an induction time that is sent to the device through CLib. onCreate reads
 * the extras and loads ringItem for devSn; onResume re-syncs the seek bar and the induction text;
 * library callbacks reload the device data. ringItem, alarm_time and volM are shared between the
 * dialogs, the seek bar listener and the refresh code.
 */
package com.galmevo.common;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.watersensor.WaterSensorTab;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CommSmartSettingActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult matches to accept a result from the ring chooser started
	 * in showSetRingDialog.
	 */
	public static final int REQEUST_CODE_CHOOSE_RING = 9999;

    private RelativeLayout mRlRingSet = null;
    private SeekBar mSkRingVolSet = null;
    private TextView mTxtRingName = null;
    CommRingHelper mRingHelper = null;
    /**
     * Ring saved for devSn. An empty uri means the default ring, both for the label and for the
     * preview sound.
     */
    RingItem ringItem = null;
    private LinearLayout mLlSetItem = null;
    /**
     * Music stream volume read once in initRingName. Each preview's completion listener restores
     * it after the seek bar has changed the music volume.
     */
    int volM;
    private RelativeLayout mRlInductionSet = null;
    TextView mTxtInductionTime = null;
    /**
     * Set only by initDevInfo for devType 7. Its time[2] entry holds the induction time in
     * seconds.
     */
    private CommDetectorAlarmTime alarm_time = null;
    /**
     * Pads to at least two digits, e.g. 5 gives "05". This lets the formatted times match the
     * wheel labels.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("00");

    private DevInfo devInfo = null;
    private Obj obj = null;
    long devSn = 0;
    private int devType = 0;
    int handle = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first so devSn is known before getRingItemBySn runs.
        getExtraData();
        setContentView(R.layout.activity_smart_setting);
        setTitleVisibility(false);
        mRingHelper = CommRingHelper.getHelper(this);
        ringItem = mRingHelper.getRingItemBySn(devSn);
        // Relies on mTxtRingName having been found by initSubView.
        initRingName();
    }

    private void getExtraData() {
    	Bundle data = getIntent().getExtras();
        if (data != null) {
            // With no extras, devSn, devType and handle stay 0, and devType 0 hides the induction
            // row.
            devSn = data.getLong("sn");
            devType = data.getInt("devType");
            handle = data.getInt("handle");
        }
	}
    protected void initSubView() {
        super.initSubView();
        mRlRingSet = (RelativeLayout) subFindViewById(R.id.magnet_ring_set);
        mSkRingVolSet = (SeekBar) subFindViewById(R.id.magnet_ring_set_vol);
        mTxtRingName = (TextView) subFindViewById(R.id.magnet_ring_name);
        mLlSetItem = (LinearLayout) subFindViewById(R.id.comm_set_item_ll);
        setSubViewOnClickListener(mRlRingSet);
        // The induction time setting is only shown for the human body sensor (type 7)
        if (devType == 7) {
            mLlSetItem.setVisibility(View.VISIBLE);
            mRlInductionSet = (RelativeLayout) subFindViewById(R.id.rl_induction_set);
            mTxtInductionTime = (TextView) subFindViewById(R.id.txt_induction_time);
            mRlInductionSet.setVisibility(View.VISIBLE);
            setSubViewOnClickListener(mRlInductionSet);
        } else {
            mLlSetItem.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up the object for handle and caches obj, devInfo and, for type 7, alarm_time. It
     * returns true only for a Slave whose rfdev private data is present and matches devType: a
     * non-null alarm_time for 7, a CommDetector for 12. devInfo is still set when a non-Slave
     * object is found, even though false is returned.
     */
    private boolean initDevInfo() {
        boolean ret = false;

        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj == null || obj.dev_info == null)
            return ret;
        devInfo = obj.dev_info;
        if (obj instanceof Slave) {
            Slave sl = (Slave) obj;
            if (sl == null || sl.rfdev == null){
                return ret;
            }

            if (sl.rfdev.dev_priv_data == null)
                return ret;
            if (devType == 7) {
                HmBodyInfo mAlarmTime = (HmBodyInfo) sl.rfdev.dev_priv_data;
                if (mAlarmTime == null)
                    return ret;
                alarm_time = mAlarmTime.alarm_time;
                if (alarm_time == null) {
                    return ret;
                }
            }else if (devType == 12) {
            	CommDetector mCommDetector = (CommDetector) sl.rfdev.dev_priv_data;
            	if(mCommDetector == null)
            		return ret;
            } else {
                return ret;
            }
            ret = true;
        }
        return ret;
    }

    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId()) {
            case R.id.magnet_ring_set:
                showSetRingDialog();
                break;
            case R.id.rl_induction_set:
                showHMBodyDetectTimeDialog();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initRingVolSeekBar();
        refreshUI();
    }

    private void refreshUI() {
        // Type 12 marks the shared history helper. Type 7 updates the induction text only when
        // initDevInfo has produced alarm_time.
        if (devType == 12 && WaterSensorTab.sharedHistoryQueryHelper != null) {
        	WaterSensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
        }else if (devType == 7&& initDevInfo()) {
            mTxtInductionTime.setText(getHMBodyDetectTimeDesp());
        }
    }
    /**
     * Splits seconds into minutes and seconds and drops a zero part. For example, 90 gives "01" +
     * minutes + "30" + seconds, 600 gives "10" + minutes, and 0 gives an empty string.
     */
    final String getHmBodyShowTime(int hmSecond) {
        String hText = "";
        int bmin = hmSecond / 60;
        int bsec = hmSecond % 60;
        String minText = getString(R.string.timeformat_mins_full);
        String secText = getString(R.string.timeformat_seconds_full);

        if (bmin == 0 && bsec == 0){
            hText = "";
        } else if (bmin == 0 && bsec != 0 ) {
            hText = decimalFormat.format(bsec) + secText;
        } else if (bmin != 0 && bsec == 0) {
            hText = decimalFormat.format(bmin) + minText;
        } else {
            hText = decimalFormat.format(bmin) + minText + decimalFormat.format(bsec) + secText;
        }
        return hText;
    }
    private String getHMBodyDetectTimeDesp() {
        // Shown when alarm_time is missing, has fewer than three entries, or holds 0 at index 2.
        String alarmString = "10" + getString(R.string.timeformat_seconds_full);
        if (alarm_time == null || alarm_time.time == null || alarm_time.time.length < 3)
            return alarmString;
        int time = alarm_time.time[2];
        if (time != 0) {
            alarmString = getHmBodyShowTime(time);
        }
        return alarmString;
    }

    @Override
   protected void onPause() {
        super.onPause();
        // The preview player is released on pause, so a ring started from the seek bar stops when
        // the screen is left.
        mRingHelper.releaseMediaPlay();
    }
    @Override
    protected void CallbackHandler(int type, int obj_handle, int err_no) {
        Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", type, obj_handle, err_no));
        super.CallbackHandler(type, obj_handle, err_no);
        // Types 1, 2, 3 and 11 reload the device data before checkStatus, so checkStatus receives
        // the current devInfo. Type 4 only redraws.
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 11:
                initDevInfo();
                checkStatus(type, obj_handle, devInfo);
                break;
            case 4:
               refreshUI();
                break;
            default:
                break;
        }
    }
    private void showHMBodyDetectTimeDialog() {

        // Labels follow getHmBodyShowTime's format, e.g. 60 seconds formats as "01" + minutes.
        // This lets the current text be matched back to a wheel position.
        final ArrayList<String> infoList = new ArrayList<String>();
        infoList.add("05" + getString(R.string.timeformat_seconds_full));
        infoList.add("10" + getString(R.string.timeformat_seconds_full));
        infoList.add("30" + getString(R.string.timeformat_seconds_full));
        infoList.add("45" + getString(R.string.timeformat_seconds_full));
        infoList.add("01" + getString(R.string.timeformat_mins_full));
        infoList.add("02" + getString(R.string.timeformat_mins_full));
        infoList.add("03" + getString(R.string.timeformat_mins_full));
        infoList.add("05" + getString(R.string.timeformat_mins_full));
        infoList.add("10" + getString(R.string.timeformat_mins_full));
        infoList.add("15" + getString(R.string.timeformat_mins_full));

        // Gives -1 when the shown text matches no entry, e.g. an empty string or a time such as 90
        // seconds.
        final int oldIndex = infoList.indexOf(mTxtInductionTime.getText().toString().trim());
        final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        attach.centerView.setVisibility(View.GONE);
        attach.initWheelVisibleItems(5);
        attach.wheel1.setVisibility(View.VISIBLE);
        attach.wheel1.setCyclic(false);
        attach.wheel1.setLabel("");
        attach.wheel1.setAdapter(new StringWheelAdapter(infoList, 1));
        attach.wheel2.setVisibility(View.GONE);
        attach.wheel1.setCurrentItem(oldIndex);

        UIHelper.showDefualtDialog(this, attach, new View.OnClickListener() {

            public void onClick(View v) {
                // Maps the wheel position to seconds in the same order as infoList. A position
                // outside 0 to 9 keeps 5.
                int time = 5;
                switch (attach.wheel1.getCurrentItems()) {
                    case 0:
                        time = 5;
                        break;
                    case 1:
                        time = 10;
                        break;
                    case 2:
                        time = 30;
                        break;
                    case 3:
                        time = 45;
                        break;
                    case 4:
                        time = 60;
                        break;
                    case 5:
                        time = 120;
                        break;
                    case 6:
                        time = 180;
                        break;
                    case 7:
                        time = 300;
                        break;
                    case 8:
                        time = 600;
                        break;
                    case 9:
                        time = 900;
                        break;
                }
                // The label is updated before the control call, whatever that call returns.
                mTxtInductionTime.setText(getHmBodyShowTime(time));
                // The time is sent in units of five seconds, e.g. 30 seconds gives 6. 900 gives
                // 180, which the byte cast stores as -76, bit pattern 0xB4.
                int ret = CLib.ClRFDevComCtrl(handle, (byte)0, (byte)0, (byte)2, (byte) (time / 5));
                System.out.println("----set (byte) (time / 5): " + (byte) (time / 5) + ", ret: " + ret);
            }
        }, getString(R.string.rf_induction_settime_set));
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rs=true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mRingHelper.addVolume(AudioManager.STREAM_NOTIFICATION,1);
                mRingHelper.addVolume(AudioManager.STREAM_MUSIC,1);
                mSkRingVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mRingHelper.subVolume(AudioManager.STREAM_NOTIFICATION,1);
                mRingHelper.subVolume(AudioManager.STREAM_MUSIC,1);
                mSkRingVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
                break;
            default:
                rs =super.onKeyDown(keyCode,event);
        }
        return rs;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.Activity.d("recv chose rings requestCode = "+requestCode+",resultCode = "+resultCode);
        // Only a successful result from the ring chooser is handled. A non-empty name updates the
        // label, and ringItem is reloaded for devSn so later previews and the next chooser call
        // use what the helper now returns.
        if (requestCode == REQEUST_CODE_CHOOSE_RING && resultCode == RESULT_OK) {
            String name = data.getStringExtra("ringName");
            if (!TextUtils.isEmpty(name)) {
                mTxtRingName.setText(name);
                ringItem = mRingHelper.getRingItemBySn(devSn);
            }
        }
    }
    private void showSetRingDialog() {
        StripDialog stripDialog = new StripDialog(this);
        List<RingItem> sysRings = mRingHelper.getSystemRings();
        String[] stragiesL = null;
        // The local-ring entry is offered only when the helper returns at least one system ring.
        if (sysRings == null || sysRings.size() == 0) {
            stragiesL = new String[]{getString(R.string.magnet_default_ring)};
        } else {
            stragiesL = new String[]{getString(R.string.magnet_local_ring),
                    getString(R.string.magnet_default_ring)};
        }
        stripDialog.setItems(stragiesL);
        stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String title, int tag) {
                dialog.dismiss();
                // Local rings are type 2, default rings type 1
                int type = CommRingHelper.TYPE_DEFAULT_RINGS;
                // The choice is decided by comparing the tapped title with the local-ring string,
                // so any other title opens the default rings.
                if (getString(R.string.magnet_local_ring).equals(title)) {
                    type = CommRingHelper.TYPE_LOCAL_RINGS;
                }
                // The current ring name, not its uri, is handed to the chooser as the previous
                // selection, with "" when none is set.
                final String oldRingUri = TextUtils.isEmpty(ringItem.name) ? "" : ringItem.name;
                mRingHelper.gotoRingChooseAct(CommSmartSettingActivity.this, type, oldRingUri ,devSn,REQEUST_CODE_CHOOSE_RING);
            }
        });
        stripDialog.show();
    }

    private void initRingName() {
        // An empty uri shows the system-default label instead of the stored name.
        if (TextUtils.isEmpty(ringItem.uri)) {
            mTxtRingName.setText(getResources().getString(R.string.magnet_system_default));
        } else {
            mTxtRingName.setText(ringItem.name);
        }
        volM = mRingHelper.getVolume(AudioManager.STREAM_MUSIC);
    }

    private void initRingVolSeekBar() {
        // Runs on every resume, so the range and position pick up volume changes made outside this
        // screen.
        mSkRingVolSet.setMax(mRingHelper.getMaxVolume(AudioManager.STREAM_NOTIFICATION));
        mSkRingVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
        mSkRingVolSet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // Volume is applied only when the drag ends, not on each progress change.
                mRingHelper.setVolume(AudioManager.STREAM_NOTIFICATION, arg0.getProgress());
                // The music stream is scaled to the same fraction of its own range. For example,
                // progress 4 of max 7 with a music max of 15 gives 15 * 4 / 7 = 8 after integer
                // division.
                int vol = mRingHelper.getMaxVolume(AudioManager.STREAM_MUSIC) * arg0.getProgress() / arg0.getMax();
                mRingHelper.setVolume(AudioManager.STREAM_MUSIC, vol);
                if (TextUtils.isEmpty(ringItem.uri)) {
                    // With no stored uri, the preview plays the first default ring. When it
                    // completes, the music volume returns to volM.
                    mRingHelper.playDefaultRings(((RingItem) mRingHelper.getDefaultRings().get(0)).uri, new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
                        }
                    });
                } else {
                    // The chosen ring is previewed the same way, and its completion restores the
                    // music volume to volM.
                    mRingHelper.playNormalRings(ringItem.uri, new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);

                        }
                    });
                }

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1,
                                          boolean arg2) {
            }
        });
    }
}
