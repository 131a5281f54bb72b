/*
 * Runs the control screen for an RF sound-and-light device, found by the integer handle passed in
 * the launching intent. refreshDevInfo loads the device's RfYlLightInfo through UserManager, and
 * refreshUI draws the centre status and the two mode buttons from its mode and is_alarm fields. A
 * click changes that info locally at once and queues a command on cmdHandler, which later calls
 * doSendCmd to send it to one device or to every group handle. While the device is alarming in
 * sound mode, a Handler loop replays an alarm sound every two seconds. History from
 * SoundLightTab's shared query helper is grouped by day into a CurveScroll list.
 */
package com.galmevo.rf.soundlight;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.RfYlLightInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.magnetic.CurveScroll;

import java.util.ArrayList;
import java.util.List;

public class SoundLightControlActivity extends BaseActivity {
    /**
     * Read from the intent extra "handle"; it stays 0 when the intent carries no extras, and
     * refreshDevInfo then looks up handle 0.
     */
    private int handle;
    /**
     * Kept so the light-mode centre click can pass the same extras on to LampTab.
     */
    private Bundle Extras;

    private DevInfo devInfo;
    /**
     * Set only by refreshDevInfo and never reset to null there, so a later failed lookup keeps the
     * object found earlier.
     */
    private RfYlLightInfo mRfYlLightInfo;
    private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
    private TextView tvCenterDesp, tvModelSoundDesp, tvModelLightDesp;
    private ImageView ivCenter, ivModelSound, ivModelLight;
    private CircleBgView mCircleBgView;
    private CurveScroll mCurveScroll;

    /**
     * Label colours for the selected and unselected mode buttons, set in initRes.
     */
    private int selectColor, normalColor;
    SoundUtls soundUtls;
    /**
     * Makes startAlarmSound post the loop only once. stopAlarmSound clears it, so a run that is
     * still queued does nothing.
     */
    boolean isStartAlarmSound;
    /**
     * Milliseconds before the first alarm sound and between repeats.
     */
    private final int SOUND_PLAY_SPACE = 2000;
    final Handler soundPlayHandler = new Handler();
    /**
     * Plays sound 4, schedules itself again, then calls doErrorStatus. If the offline view is
     * showing, that call removes the repeat it just posted, so the loop ends after this play.
     */
    private Runnable mSoundPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (isStartAlarmSound) {
                soundUtls.playSound(4);
                soundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);
                doErrorStatus();
            }
        }
    };

    /**
     * Both callbacks cast param to Byte, so every onHappened call here must pass a byte value.
     * doRefresh repaints only when the light info can be found.
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {
        @Override
        public void doLast(int msgId, Object param) {
            doSendCmd((byte)msgId, ((Byte)param).byteValue());
        }

        @Override
        public void doFirst(int msgId, Object param) {
            doSendCmd((byte)msgId, ((Byte)param).byteValue());
        }

        @Override
        public void doRefresh() {
            if (refreshDevInfo()) {
                refreshUI();
            }
        }
    };

    /**
     * A flat list of day-title rows mixed with event rows in history order; the adapter reads it
     * by index.
     */
    ArrayList<CurveScroll.CurveScrollData> curvList = new ArrayList<CurveScroll.CurveScrollData>();
    private CurveScroll.CurveScrollDataAdapter adapter = new CurveScroll.CurveScrollDataAdapter() {
        @Override
        public CurveScroll.CurveScrollData getItemData(int index) {
            return curvList.get(index);
        }

        @Override
        public int getCount() {
            return curvList.size();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before refreshDevInfo, because the lookup uses the handle read here.
        getExtraData();

        // With no light info the activity shows an offline toast and finishes without setting a
        // layout, so the views, sound and colours stay uninitialised.
        if (!refreshDevInfo()) {
            AlertToast.showAlert(SoundLightControlActivity.this, getString(R.string.sys_dev_offline));
            finish();
        } else {
            setContentView(R.layout.page_rf_soundlight_ctrl);
            // mGroupTitle comes from the base class; when it is empty the title bar is hidden.
            if (TextUtils.isEmpty(mGroupTitle)) {
                setTitleVisibility(false);
            } else {
                setTitleVisibility(true);
                setTitle(mGroupTitle);
            }
            initSound();
            initRes();

            cmdHandler.setRefreshDelayMs(10 * 1000);
            cmdHandler.setCmdDelayMs(600);
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        mCircleBgView = (CircleBgView) subFindViewById(R.id.rf_soundlight_ctrl_center_bg);
        tvCenterDesp = (TextView) subFindViewById(R.id.rf_soundlight_ctrl_center_desp);
        ivCenter = (ImageView) subFindViewById(R.id.rf_soundlight_ctrl_center_img);
        ivModelSound = (ImageView) subFindViewById(R.id.rf_soundlight_ctrl_model_sound_img);
        tvModelSoundDesp = (TextView) subFindViewById(R.id.rf_soundlight_ctrl_model_sound_desp);
        ivModelLight = (ImageView) subFindViewById(R.id.rf_soundlight_ctrl_model_light_img);
        tvModelLightDesp = (TextView) subFindViewById(R.id.rf_soundlight_ctrl_model_light_desp);
        mCurveScroll = (CurveScroll) findViewById(R.id.rf_soundlight_ctrl_his);
        mCurveScroll.setCurveScrollAdapter(adapter);

        // Only these three views send clicks to baseViewOnClickListerCallBack.
        setOnClickListner(ivCenter, ivModelSound, ivModelLight);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        int id = v.getId();
        if (id == R.id.rf_soundlight_ctrl_center_img) {
            onclickCenterImg();
        } else if (id == R.id.rf_soundlight_ctrl_model_sound_img) {
            onclickModelSound();
        } else if (id == R.id.rf_soundlight_ctrl_model_light_img) {
            onclickModelLight();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the repeating alarm sound once the screen leaves the foreground.
        stopAlarmSound();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the device is found, this reloads history and requests an immediate refresh.
        // checkStatus still runs when the lookup fails.
        if (refreshDevInfo()) {
            if (SoundLightTab.sharedHistoryQueryHelper != null) {
                SoundLightTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
                refreshHistory();
            }
            cmdHandler.doRefreshNow();
        }

        checkStatus(0, handle, devInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // initSound runs only when onCreate found the device, so soundUtls can still be null here.
        if (soundUtls != null)
            soundUtls.release();
    }

    @Override
    protected void checkStatus(int event, int handle, DevInfo obj) {
        super.checkStatus(event, handle, obj);
        // After the base status handling, this silences the alarm if the offline view became
        // visible.
        doErrorStatus();
    }

    private void initRes() {
        selectColor = getResources().getColor(R.color.white);
        // White with alpha 0x99 (153 of 255), about 60% opaque.
        normalColor = 0x99ffffff;
    }

    private void initSound() {
        soundUtls = new SoundUtls();
        soundUtls.initAlarmSoundPool(SoundLightControlActivity.this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
        }
    }

    /**
     * Returns true only when light info is available, whether found now or cached earlier. devInfo
     * is updated whenever the object has dev_info, even if its private data is not RfYlLightInfo.
     */
    protected boolean refreshDevInfo() {
        Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            devInfo = obj.dev_info;

            if (obj instanceof Slave) {
                Slave dev = (Slave) obj;
                if (dev == null || dev.rfdev == null || dev.rfdev.dev_priv_data == null) {
                } else if (dev.rfdev.dev_priv_data instanceof RfYlLightInfo) {
                    mRfYlLightInfo = (RfYlLightInfo) dev.rfdev.dev_priv_data;
                }
            }
        }
        return (mRfYlLightInfo != null);
    }

    /**
     * Rebuilds curvList from the helper's histories and adds a title row whenever the formatted
     * date changes. For example, two items on one day and one on the next give title, item, item,
     * title, item. The "#" start value never matches a date, so the first item always gets a
     * title.
     */
    private void refreshHistory() {
        mHistoryList.clear();
        if (SoundLightTab.sharedHistoryQueryHelper != null) {
            mHistoryList.addAll(SoundLightTab.sharedHistoryQueryHelper.getAllHistories());
        }

        curvList.clear();
        String date = "#";
        String time;
        for (RfCommHistoryItem it : mHistoryList) {
            // Seconds are widened to long before multiplying by 1000, because a value such as 1
            // 700 000 000 × 1000 would overflow an int.
            long timeStamp = ((long) it.timestamp) * 1000l;
            time = Timer.getTime(timeStamp, "yyyy-MM-dd");
            if (!date.equals(time)) {
                date = time;
                curvList.add(buildHisTitle(timeStamp));
            }
            curvList.add(buildHisItem(it));
        }

        adapter.notifyDataSetChanged();
    }

    private CurveScroll.CurveScrollData buildHisTitle(long timestamp) {
        CurveScroll.CurveScrollData it = new CurveScroll.CurveScrollData();
        // A negative timestamp produces the time-not-synchronised labels instead of a date.
        if (timestamp < 0) {
            it.mAction = getString(R.string.lock_time);
            it.mTime = getString(R.string.lock_unsynchronous);
        } else {
            // The year goes in mAction, and month, a localised month word and day go in mTime.
            it.mAction = Timer.getTime(timestamp, "yyyy");
            it.mTime = Timer.getTime(timestamp,"MM" + getString(R.string.rf_ds_month) + "dd");
        }
        it.mPointColor = Color.WHITE;
        return it;
    }

    private CurveScroll.CurveScrollData buildHisItem(RfCommHistoryItem it) {
        CurveScroll.CurveScrollData his = new CurveScroll.CurveScrollData();

        // Type 1 is an alarm event and type 2 a light event, with value 0 meaning off. Any other
        // type shows the error text in yellow.
        switch (it.type) {
            case 1://报警
                if (it.value == 0) {
                    his.mAction = getString(R.string.rf_soundlight_his_alarm_off);
                    his.mPointColor = Color.parseColor("#FFFF00");
                } else {
                    his.mAction = getString(R.string.rf_soundlight_his_alarm_on);
                    his.mPointColor = Color.parseColor("#FE0770");
                }
                break;
            case 2://灯
                if (it.value == 0) {
                    his.mAction = getString(R.string.rf_soundlight_his_light_off);
                    his.mPointColor = Color.parseColor("#28EDFF");
                } else {
                    his.mAction = getString(R.string.rf_soundlight_his_light_on);
                    his.mPointColor = Color.parseColor("#FF70C7");
                }
                break;
            default:
                his.mAction = getString(R.string.guard_desp_error);
                his.mPointColor = Color.parseColor("#FFFF00");

                break;
        }
        // Like the title, this converts the seconds value to milliseconds for Timer.getTime.
        his.mTime = Timer.getTime(((long) it.timestamp) * 1000l, "HH:mm");
        return his;

    }

    /**
     * Does nothing until light info has been loaded.
     */
    final void refreshUI() {
        if (mRfYlLightInfo == null) {
            return;
        }

        Log.Activity.d("DEBUG " + mRfYlLightInfo.toString());

        refreshCenterStat();
        refreshBtn();
    }

    private void refreshCenterStat() {
        // Mode 0 is light and mode 1 is sound; any other mode is drawn as idle sound mode. The
        // alarm loop starts only in mode 1 with is_alarm set.
        switch (mRfYlLightInfo.mode) {
            case 0://light
                stopAlarmSound();
                mCircleBgView.setStatus(2);
                ivCenter.setImageResource(R.drawable.img_rf_soundlight_ctrl_model_light);
                tvCenterDesp.setText(getString(R.string.rf_soundlight_ctrl_light));
                break;
            case 1://sound
                ivCenter.setImageResource(R.drawable.img_rf_soundlight_ctrl_model_sound);
                if (mRfYlLightInfo.is_alarm) {
                    startAlarmSound();
                    mCircleBgView.setStatus(1);
                    tvCenterDesp.setText(getString(R.string.rf_soundlight_ctrl_sound_alarm));
                } else {
                    stopAlarmSound();
                    mCircleBgView.setStatus(0);
                    tvCenterDesp.setText(getString(R.string.rf_soundlight_ctrl_sound));
                }
                break;
            default:
                stopAlarmSound();
                mCircleBgView.setStatus(0);
                ivCenter.setImageResource(R.drawable.img_rf_soundlight_ctrl_model_sound);
                tvCenterDesp.setText(getString(R.string.rf_soundlight_ctrl_sound));
                break;
        }
    }

    private void refreshBtn() {
        // The active mode's button is disabled at full alpha, and the other one is clickable at
        // (int)(0.6 × 255) = 153. Modes other than 0 and 1 leave both buttons as they were.
        if (1 == mRfYlLightInfo.mode) {
            ivModelSound.setClickable(false);
            ivModelSound.setAlpha(255);
            tvModelSoundDesp.setTextColor(selectColor);
            ivModelLight.setClickable(true);
            ivModelLight.setAlpha((int) (0.60 * 255));
            tvModelLightDesp.setTextColor(normalColor);
        } else if (mRfYlLightInfo.mode == 0) {
            ivModelSound.setClickable(true);
            ivModelSound.setAlpha((int) (255 * 0.6));
            tvModelSoundDesp.setTextColor(normalColor);
            ivModelLight.setClickable(false);
            ivModelLight.setAlpha(255);
            tvModelLightDesp.setTextColor(selectColor);
        }
    }

    final void doErrorStatus() {
        //设备离线时，停止提示音
        if (view_dev_offline.getVisibility() == View.VISIBLE) {
            stopAlarmSound();
        }
    }

    private void startAlarmSound() {
        // Removing any pending run before posting keeps a single loop going, and the first sound
        // plays after SOUND_PLAY_SPACE.
        if (!isStartAlarmSound) {
            soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
            soundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
            isStartAlarmSound = true;
        }
    }

    private void stopAlarmSound() {
        soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
        isStartAlarmSound = false;
    }

    /**
     * In sound mode this sends command 2 with the opposite of the current alarm flag, flips the
     * flag locally and repaints before the device confirms. In light mode it opens LampTab
     * instead.
     */
    private void onclickCenterImg() {
        if (1 == mRfYlLightInfo.mode)//sound
        {
            if (mRfYlLightInfo.is_alarm) {
                cmdHandler.onHappened(2, (byte)0);
            } else {
                cmdHandler.onHappened(2, (byte)1);
            }
            mRfYlLightInfo.is_alarm = !mRfYlLightInfo.is_alarm;
            refreshUI();

        } else if (mRfYlLightInfo.mode == 0)//light
        {
            UIHelper.showPage(SoundLightControlActivity.this, LampTab.class, Extras);
        }
    }

    private void onclickModelSound() {
        // Command 1 with value 1 selects sound mode and value 0 selects light mode; the local mode
        // is set at once so the UI responds before the device does.
        cmdHandler.onHappened(1, (byte)1);
        mRfYlLightInfo.mode = 1;
        refreshUI();
    }

    private void onclickModelLight() {
        cmdHandler.onHappened(1, (byte)0);
        mRfYlLightInfo.mode = 0;
        refreshUI();
    }

    /**
     * With no group handles, only the single device is controlled and a nonzero result is shown as
     * an error. Otherwise each group handle is sent the command and logged, without a result
     * check. Either way, the history helper is told that a control command happened.
     */
    final void doSendCmd(byte cmd, byte value) {
        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            int ret = RfYlLightInfo.ClRfYlLightLampCtrl(handle, cmd, value);
            if (ret != 0) {
                CLib.showRSErro(getApplicationContext(), ret);
            }
        } else {
            for (int handleItem : mGroupHandles) {
                RfYlLightInfo.ClRfYlLightLampCtrl(handleItem, cmd, value);
                Log.Activity.d("DEBUG handleItem = " + handleItem);
            }
        }

        if (SoundLightTab.sharedHistoryQueryHelper != null) {
            SoundLightTab.sharedHistoryQueryHelper.doControlCmd();
        }
    }

    /**
     * Types 1, 2, 3 and 11 reload the device info, and type 4 triggers a command refresh. 1285 and
     * 1286 start a history query and then load items and rebuild the list. 1298 shows a failure
     * toast and refreshes.
     */
    @Override
    protected void CallbackHandler(int type, final int subtype, int param) {
        super.CallbackHandler(type, subtype, param);
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 11: {
                refreshDevInfo();
                checkStatus(type, subtype, devInfo);
                break;
            }
            case 4:
                cmdHandler.doCmdRefresh();
                checkStatus(type, subtype, devInfo);
                break;

            case 1285: {
                Log.Activity.d("DEBUG event = SAE_RF_DEV_COMM_HISTORY_SUMMARY");
                if (SoundLightTab.sharedHistoryQueryHelper != null) {
                    SoundLightTab.sharedHistoryQueryHelper.startQueryHistory();
                }

                break;
            }
            case 1286: {
                Log.Activity.d("DEBUG event = SAE_RF_DEV_COMM_HISTORY_ITEM");
                if (SoundLightTab.sharedHistoryQueryHelper != null) {
                    SoundLightTab.sharedHistoryQueryHelper.obtainHisFromSDK();
                    refreshHistory();
                }
                break;
            }

            case 1298: {
                AlertToast.showAlert(SoundLightControlActivity.this, getString(R.string.common_fail));
                cmdHandler.doCmdRefresh();
                break;
            }

            default:
                break;
        }
    }
}
