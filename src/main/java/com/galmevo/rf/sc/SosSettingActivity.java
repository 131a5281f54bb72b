/*
 * Shows and edits the SOS alarm settings of one RF detector, picked by the handle, serial number
 * and device type passed in the launching intent. initDevInfo looks the device up again on each
 * refresh and caches its status and alarm-time data, which refreshUI and the click callback both
 * read. User choices update the cached status and screen at once and are queued on cmdHandler,
 * which later calls sendCmd to write them to the device through CLib. A separate part picks the
 * alarm ring and volume, keeping the notification and music stream volumes in step and restoring
 * the music volume after a preview plays.
 */
package com.galmevo.rf.sc;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.RingItem;

import java.util.List;

public class SosSettingActivity extends BaseActivity {

    private Obj obj;
    private Bundle Extras;
    private DevInfo dev;
    private int handle;
    long devSn;

    /**
     * Status cached by initDevInfo; it stays null when the device lookup fails, and every click
     * except the base handling is ignored while it is null.
     */
    private CommDetectorStat commStat;
    /**
     * Alarm timing read from the device; element 2 of its time array is the report period in
     * seconds that this screen shows.
     */
    private CommDetectorAlarmTime alarm_time;

    /**
     * Matched in onActivityResult so that only the ring chooser's result updates the ring name.
     */
    private final int REQEUST_CODE_CHOOSE_RING = 9527;

    private final byte ACT_COM_DETECTOR_CTRL_REPORT_FREQ = 2; //设置SOS报警上报的频率
    private final byte ACT_COM_DETECTOR_CTRL_ALARM_TYPE = 3; //设置SOS报警方式为常报还是仅报一次
    private final byte ALARM_TYPE_ALWAYS = 0;
    private final byte ALARM_TYPE_ONCE = 1;

    CommRingHelper mRingHelper = null;
    RingItem mRingItem = null;

    private TextView ringName;
    private SeekBar ringVolSet;
    /**
     * Music stream volume saved when the screen is created, put back after each ring preview
     * finishes.
     */
    int volM;

    private RelativeLayout mRlAlarmPush = null;
    private RelativeLayout mRlAlarmPushAlways = null;
    private RelativeLayout mRlAlarmPushOnce = null;
    private RelativeLayout mRlAlarmPushPeriod = null;
    private RelativeLayout mRlMagnetRingSet = null;

    private View mRlAlarmPushAlwaysLine = null;
    private View mRlAlarmPushOnceLine = null;

    private ImageView mIvAlarmPushRight = null;
    private ImageView mIvAlarmPushAlwaysRight = null;
    private ImageView mIvAlarmPushOnceRight = null;
    private ImageView mIvAlarmPushPeriodRight = null;
    private ImageView mIvAlarmVolRight = null;

    TextView mTvAlarmPeriod = null;
    private TextView mTvAlarmPushDesp = null;

    private LinearLayout mLlSosSet = null;

    /**
     * Stays 0 when the intent has no extras; initSubView shows the SOS settings block only for one
     * specific value.
     */
    private int devType = 0;

    /**
     * Converts a queued UI value into a CLib control call; the cmd value selects both the branch
     * and the action byte sent, so only the two ACT_ constants do anything.
     */
    final void sendCmd(int cmd, Object obj) {
        int ret;
        Log.Activity.d("obj = " + obj);
        byte sec, content;
        switch (cmd) {
            case ACT_COM_DETECTOR_CTRL_REPORT_FREQ:
                // The period is sent in 5-second units, e.g. a chosen 30 s is sent as 6; the
                // result is cast to a byte.
                sec = (byte) ((int) (Integer) obj / 5);
                ret = CLib.ClRFDevComCtrl(handle, (byte) 0, (byte) 0, ACT_COM_DETECTOR_CTRL_REPORT_FREQ, sec);
                Log.Activity.d("DEBUG sec = " + (int) (Integer) obj + ", ret = " + ret);
                break;
            case ACT_COM_DETECTOR_CTRL_ALARM_TYPE:
                // true (alarm once) is sent as ALARM_TYPE_ONCE = 1, false as ALARM_TYPE_ALWAYS =
                // 0.
                content = (byte) ((Boolean) obj ? ALARM_TYPE_ONCE : ALARM_TYPE_ALWAYS);
                ret = CLib.ClRFDevComCtrl(handle, (byte) 0, (byte) 0, ACT_COM_DETECTOR_CTRL_ALARM_TYPE, content);
                Log.Activity.d("DEBUG isOnce = " + (Boolean) obj + ", res = " + ret);
                break;
        }
    }

    /**
     * Queues the commands raised by clicks; both the first and the last queued command of a type
     * are sent through sendCmd, and a refresh re-reads the device into the UI.
     */
    CommCmdHandler cmdHandler = new CommCmdHandler() {

        @Override
        public void doRefresh() {
            refreshUI();
        }

        @Override
        public void doLast(int cmdType, Object obj) {
            sendCmd(cmdType, obj);
        }

        @Override
        public void doFirst(int cmdType, Object obj) {
            sendCmd(cmdType, obj);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first so handle, devSn and devType are set before the device lookup and
        // the views use them.
        getExtraData();
        initDevInfo();
        setContentView(R.layout.page_sos_set_activity);
        setTitleVisibility(false);

        mRingHelper = CommRingHelper.getHelper(this);
        // The ring item is keyed by the device serial, so each detector keeps its own ring.
        mRingItem = mRingHelper.getRingItemBySn(devSn);
        // Needs ringName already bound by initSubView, since it writes to that view.
        initRingName();

        // Sets a 10-second refresh delay and a 1-second command delay on the handler.
        cmdHandler.setRefreshDelayMs(10 * 1000);
        cmdHandler.setCmdDelayMs(1 * 1000);
    }

    /**
     * An empty uri stands for the system default ring, so the default name is shown instead of the
     * stored one.
     */
    private void initRingName() {
        if (TextUtils.isEmpty(mRingItem.uri)) {
            ringName.setText(getResources().getString(R.string.magnet_system_default));
        } else {
            ringName.setText(mRingItem.name);
        }
        volM = mRingHelper.getVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * The slider range and position follow the notification stream; it is set up again on every
     * resume so it reflects volume changes made while the screen was away.
     */
    private void initRingVolSet() {
        ringVolSet.setMax(mRingHelper.getMaxVolume(AudioManager.STREAM_NOTIFICATION));
        ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
        ringVolSet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mRingHelper.setVolume(AudioManager.STREAM_NOTIFICATION, seekBar.getProgress());
                // Scales the slider position onto the music stream's range, multiplying first so
                // integer division keeps precision; e.g. progress 5 of 7 with music max 15 gives
                // 15*5/7 = 10.
                int volDst = mRingHelper.getMaxVolume(AudioManager.STREAM_MUSIC) * seekBar.getProgress() / seekBar.getMax();
                mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volDst);
                // Plays a preview at the new volume, through the default ring when no uri is
                // stored; on completion the music volume goes back to volM.
                if (TextUtils.isEmpty(mRingItem.uri)) {
                    mRingHelper.playDefaultRings(mRingHelper.getDefaultUri(), new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
                        }
                    });
                } else {
                    mRingHelper.playNormalRings(mRingItem.uri, new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer arg0) {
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

        // Tells the shared history helper the history page has been left, when that helper exists.
        if (SensorTab.sharedHistoryQueryHelper != null) {
            SensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
        }
        refreshUI();
        initRingVolSet();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the preview player so a ring started from this screen does not keep playing in
        // the background.
        mRingHelper.releaseMediaPlay();
    }

    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
            devSn = Extras.getLong("sn");
            devType = Extras.getInt("devType");
        }
    }

    /**
     * Returns true only when status data is available; it re-fetches the device by handle each
     * time, so callers see the latest status and alarm-time objects.
     */
    private boolean initDevInfo() {
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (null == obj || null == obj.dev_info) {
            commStat = null;
        } else {
            dev = obj.dev_info;
            Slave s = (Slave) obj;
            // Only this device type with one of the listed extended types carries CommDetector
            // private data; other devices leave the cached fields as they were.
            if (s.dev_type == 0x1e
                    && (s.ext_type == 0x36 || s.ext_type == 0x38 || s.ext_type == 0x32 || s.ext_type == 0x33 || s.ext_type == 0x39)) {
                if (s.rfdev.dev_priv_data != null) {
                    commStat = ((CommDetector) s.rfdev.dev_priv_data).stat;
                    alarm_time = ((CommDetector) s.rfdev.dev_priv_data).alarm_time;
                }
            }
        }
        return commStat != null ? true : false;
    }

    /**
     * Does nothing when initDevInfo finds no status; otherwise shows the alarm mode, hiding the
     * period row in once mode because a period only applies to repeated alarms.
     */
    final void refreshUI() {
        if (initDevInfo()) {
            Log.Activity.d("DEBUG commStat.is_alarm_once ==" + commStat.is_alarm_once);
            if (commStat.is_alarm_once) {
                mTvAlarmPushDesp.setText(getString(R.string.sos_alarm_push_once_short));
                mIvAlarmPushOnceRight.setVisibility(View.VISIBLE);
                mIvAlarmPushAlwaysRight.setVisibility(View.INVISIBLE);
                mRlAlarmPushPeriod.setVisibility(View.GONE);
            } else {
                mTvAlarmPushDesp.setText(getString(R.string.sos_alarm_push_always_short));
                mIvAlarmPushOnceRight.setVisibility(View.INVISIBLE);
                mIvAlarmPushAlwaysRight.setVisibility(View.VISIBLE);
                mRlAlarmPushPeriod.setVisibility(View.VISIBLE);
            }

            if (alarm_time != null && alarm_time.time != null && alarm_time.time.length >= 3) {
                // For example, a stored 5 or 90 is shown as 10 s, while 30 is shown as is.
                int period = alarm_time.time[2];
                /* 当检测到配置的报警时间间隔时间不在10-60s之间时，默认显示10s */
                if (period < 10 || period > 60) {
                    period = 10;
                }
                mTvAlarmPeriod.setText(period + getString(R.string.ele_units_second));
            }
        }
    }

    /**
     * Binds the views, tints the arrow icons gray and starts with the alarm mode choices
     * collapsed.
     */
    @Override
    protected void initSubView() {
        super.initSubView();

        mRlAlarmPush = (RelativeLayout) subFindViewById(R.id.rl_sos_alarm_push);
        mRlAlarmPushAlways = (RelativeLayout) subFindViewById(R.id.rl_sos_alarm_push_always);
        mRlAlarmPushOnce = (RelativeLayout) subFindViewById(R.id.rl_sos_alarm_push_once);
        mRlAlarmPushPeriod = (RelativeLayout) subFindViewById(R.id.rl_sos_alarm_push_period);
        mRlMagnetRingSet = (RelativeLayout) subFindViewById(R.id.magnet_ring_set);

        mRlAlarmPushAlwaysLine = (View) subFindViewById(R.id.rl_sos_alarm_push_always_line);
        mRlAlarmPushOnceLine = (View) subFindViewById(R.id.rl_sos_alarm_push_once_line);

        mIvAlarmPushRight = (ImageView) subFindViewById(R.id.sos_alarm_push_right);
        mIvAlarmPushRight.setColorFilter(getResources().getColor(R.color.gray));

        mIvAlarmPushAlwaysRight = (ImageView) subFindViewById(R.id.sos_alarm_push_always_right);

        mIvAlarmPushOnceRight = (ImageView) subFindViewById(R.id.sos_alarm_push_once_right);

        mIvAlarmPushPeriodRight = (ImageView) subFindViewById(R.id.sos_alarm_push_period_right);
        mIvAlarmPushPeriodRight.setColorFilter(getResources().getColor(R.color.gray));

        mIvAlarmVolRight = (ImageView) subFindViewById(R.id.magnet_set_ring_right);
        mIvAlarmVolRight.setColorFilter(getResources().getColor(R.color.gray));

        mTvAlarmPeriod = (TextView) subFindViewById(R.id.sos_alarm_push_period_time);
        mTvAlarmPushDesp = (TextView) subFindViewById(R.id.sos_alarm_push_desp);

        ringVolSet = (SeekBar) subFindViewById(R.id.magnet_ring_set_vol);
        ringName = (TextView) subFindViewById(R.id.magnet_ring_name);

        mLlSosSet = (LinearLayout) subFindViewById(R.id.ll_sos_set);
        if (devType == 0x15) {
            mLlSosSet.setVisibility(View.VISIBLE);
        } else {
            mLlSosSet.setVisibility(View.GONE);
        }

        setSubViewOnClickListener(mRlAlarmPush);
        setSubViewOnClickListener(mRlAlarmPushAlways);
        setSubViewOnClickListener(mRlAlarmPushOnce);
        setSubViewOnClickListener(mRlAlarmPushPeriod);
        setSubViewOnClickListener(mRlMagnetRingSet);

        // The always-line visibility set here also serves as the expanded flag read by the click
        // handler.
        setAlarmPushUiVisi(View.GONE);
    }

    /**
     * Clicks are ignored while commStat is null, so no command is queued without device status.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        if (commStat == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.rl_sos_alarm_push:
                // The divider line's visibility tells whether the choices are expanded; the arrow
                // points down while they are open.
                if (mRlAlarmPushAlwaysLine.getVisibility() == View.VISIBLE) {
                    setAlarmPushUiVisi(View.GONE);
                    mIvAlarmPushRight.setImageResource(R.drawable.com_right_arrow);
                } else {
                    setAlarmPushUiVisi(View.VISIBLE);
                    mIvAlarmPushRight.setImageResource(R.drawable.com_down_arrow);
                }
                // The tint is applied again after the image is changed.
                mIvAlarmPushRight.setColorFilter(getResources().getColor(R.color.gray));
                break;
            case R.id.rl_sos_alarm_push_always:
                // Acts only when the mode actually changes, so tapping the current choice sends
                // nothing; the cached status and UI are updated before the device confirms.
                if (commStat.is_alarm_once) {
                    commStat.is_alarm_once = false;
                    mIvAlarmPushOnceRight.setVisibility(View.INVISIBLE);
                    mIvAlarmPushAlwaysRight.setVisibility(View.VISIBLE);
                    mRlAlarmPushPeriod.setVisibility(View.VISIBLE);
                    mTvAlarmPushDesp.setText(getString(R.string.sos_alarm_push_always_short));
                    setAlarmPushUiVisi(View.GONE);
                    cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_ALARM_TYPE, commStat.is_alarm_once);
                }
                break;
            case R.id.rl_sos_alarm_push_once:
                // Mirror of the always case: switches to once mode, hides the period row and
                // queues the same alarm type command with true.
                if (!commStat.is_alarm_once) {
                    commStat.is_alarm_once = true;
                    mIvAlarmPushOnceRight.setVisibility(View.VISIBLE);
                    mIvAlarmPushAlwaysRight.setVisibility(View.INVISIBLE);
                    mRlAlarmPushPeriod.setVisibility(View.GONE);
                    mTvAlarmPushDesp.setText(getString(R.string.sos_alarm_push_once_short));
                    setAlarmPushUiVisi(View.GONE);
                    cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_ALARM_TYPE, commStat.is_alarm_once);
                }
                break;
            case R.id.rl_sos_alarm_push_period:
                // Starts at 1 so that with no timing data the range check below replaces it with
                // 10 as the dialog's initial value.
                int period = 1;
                if (alarm_time != null && alarm_time.time != null && alarm_time.time.length >= 3) {
                    period = alarm_time.time[2];
                }
                /* 当检测到配置的报警时间间隔时间不在10-60s之间时，默认显示10s */
                if (period < 10 || period > 60) {
                    period = 10;
                }
                UIHelper.showSosAlertTimerSelectDialog(this, period, new UIHelper.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(int timeChosen) {
                        // The chosen seconds are queued and shown at once; sendCmd converts them
                        // to 5-second units when the command is sent.
                        cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_REPORT_FREQ, timeChosen);
                        mTvAlarmPeriod.setText(timeChosen + getString(R.string.ele_units_second));
                    }
                });
                break;
            case R.id.magnet_ring_set:
                showSetRingDialog();
                break;
        }
    }

    /**
     * Shows or hides both choice rows and their divider lines together, keeping the expanded flag
     * consistent with the rows.
     */
    private void setAlarmPushUiVisi(int visi) {
        mRlAlarmPushAlwaysLine.setVisibility(visi);
        mRlAlarmPushOnceLine.setVisibility(visi);
        mRlAlarmPushAlways.setVisibility(visi);
        mRlAlarmPushOnce.setVisibility(visi);
    }

    private void showSetRingDialog() {
        StripDialog dialog = new StripDialog(this);
        List<RingItem> systemRings = mRingHelper.getSystemRings();
        // With no system rings only the default option is offered, since there is nothing local to
        // pick.
        if (systemRings == null || systemRings.size() == 0) {
            dialog.setItems(new String[] { getString(R.string.magnet_default_ring) });
        } else {
            dialog.setItems(new String[] { getString(R.string.magnet_local_ring), getString(R.string.magnet_default_ring) });
        }
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

            @Override
            public void onItemClick(StripDialog dialog, String itemText, int itemPos) {
                dialog.dismiss();
                // 2 chooses from the local rings, 1 from the default rings
                int ringType = 1;
                if (getString(R.string.magnet_local_ring).equals(itemText)) {
                    ringType = 2;
                }
                // An empty name is passed as "" so the chooser gets a non-null current name.
                String ringItemName = TextUtils.isEmpty(mRingItem.name) ? "" : mRingItem.name;
                // The result comes back to onActivityResult under REQEUST_CODE_CHOOSE_RING.
                mRingHelper.gotoRingChooseAct(SosSettingActivity.this, ringType, ringItemName, devSn, REQEUST_CODE_CHOOSE_RING);
            }
        });

        dialog.show();
    }

    /**
     * Volume keys move both the notification and music streams by one step and resync the slider
     * to the notification volume; they are consumed here, while other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isUsed;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mRingHelper.addVolume(AudioManager.STREAM_NOTIFICATION, 1);
                mRingHelper.addVolume(AudioManager.STREAM_MUSIC, 1);
                ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
                isUsed = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mRingHelper.subVolume(AudioManager.STREAM_NOTIFICATION, 1);
                mRingHelper.subVolume(AudioManager.STREAM_MUSIC, 1);
                ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
                isUsed = true;
                break;
            default:
                isUsed = super.onKeyDown(keyCode, event);
        }
        return isUsed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.Activity.d("recv chose rings requestCode = " + requestCode + ",resultCode = " + resultCode);
        // Ignores other requests and cancelled choices; on success the ring item is re-read by
        // serial so later previews use the newly chosen uri.
        if (requestCode == REQEUST_CODE_CHOOSE_RING && resultCode == Activity.RESULT_OK) {
            String ringName = data.getStringExtra("ringName");
            // An empty name leaves the displayed name and cached item unchanged.
            if (!TextUtils.isEmpty(ringName)) {
                this.ringName.setText(ringName);
                mRingItem = mRingHelper.getRingItemBySn(devSn);
            }
        }
    }

    @Override
    protected void CallbackHandler(int type, int opt, int arg) {
        super.CallbackHandler(type, opt, arg);
        // events that may change the device state
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                cmdHandler.doCmdRefresh();
                checkStatus(type, opt, dev);
                break;
            default:
                break;
        }
    }
}
