/*
 * Shows the live formaldehyde reading, battery level and alarm history of one RF slave device,
 * chosen by the "handle" intent extra. onCreate and onResume load a state snapshot through
 * initDevInfo, and SDK events arriving in CallbackHandler for the same handle reload it and call
 * refreshUI. refreshUI redraws the density circle, the battery icon and the history curve, then
 * starts or stops a repeating alarm sound. History items live in the static
 * Ch2oTabActivity.sharedHistoryQueryHelper: a summary event starts its query and each item event
 * copies its items into the curve list. isEventRefresh gates every redraw, and onDestroy clears it
 * before removing the pending runnables.
 */
package com.galmevo.rf.ch2o;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFCh2oStat;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFCh2oDev;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.sc.CircleFlowView;

import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Ch2oControlActivity extends BaseActivity {
    /**
     * Every SDK call and event filter uses this slave handle; it is 0 when the intent carries no
     * extras.
     */
    private int mHandle;
    private long mSn;
    private Obj mObj;
    private DevInfo mDev;
    private Bitmap mBitmap;

    /**
     * Latest state snapshot; it is null when the slave or its dev_info is missing, so the view
     * refresh methods that read it need a prior successful initDevInfo.
     */
    private RFCh2oStat mCh2oStat;

    private int mDevType;
    private boolean mShowTitle;

    private CircleFlowView mCircleFlowView;      // 甲醛密度显示View
    private TextView mTvExceedTips;              // 密度值倍数
    private TextView mTvDensity;                 // 密度值
    private TextView mTvStandard;                // 密度值标准
    TextView mTvTimer;                           // 倒计时
    private CommDetectorAlarmTime mAlarmtime;

    private ImageView mIvPower;
    private TextView mTvPower;
    private ImageButton mBtnRefresh;
    SoundUtls mSoundUtls;

    private CurveScroll mCurveScroll;
    /**
     * Static and shared by all instances; getFormatTime replaces its pattern before every format
     * call.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());
    private SimpleDateFormat mSimpleDateFormat;
    private SimpleDateFormat mSimpleDateFormatYear;
    private SimpleDateFormat mSimpleDateFormatDay;
    private Calendar mLocCalendar;
    private long ONE_DAY_MINS = 1000 * 60 * 60 * 24;
    private int MAX_DEC_NUM = 365;

    private List<CommHistoryUtils.CommHistory> mLocalHis;
    private List<CommHistoryUtils.CommHistory> mTotalHis = new ArrayList<CommHistoryUtils.CommHistory>(100);
    private int mLastTime = 0;
    /**
     * Copy of the helper's history items, rebuilt on each refreshNewHistory.
     */
    private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
    /**
     * Day title rows and history rows interleaved in display order; the adapter below reads this
     * list directly.
     */
    ArrayList<CurveScroll.CurveScrollData> mCurvList = new ArrayList<CurveScroll.CurveScrollData>();

    /**
     * The adapter has no copy of its own, so every change to mCurvList must be followed by
     * notifyDataSetChanged, as refreshNewHistory does.
     */
    private CurveScroll.CurveScrollDataAdapter mCurveAdapter = new CurveScroll.CurveScrollDataAdapter() {

        @Override
        public CurveScrollData getItemData(int position) {
            return mCurvList.get(position);
        }

        @Override
        public int getCount() {
            return mCurvList.size();
        }
    };

    /**
     * Set true in onResume and false at the start of onDestroy, so callbacks that arrive during
     * teardown skip refreshUI.
     */
    private boolean isEventRefresh = true;
    /**
     * 2000 ms, used both as the tip duration and as the length of the demo animation.
     */
    private int SHOW_TIME = 2 * 1000;
    private int REFRESH_INTERVAL = 10 * 1000;
    private Handler mPostHandler = new Handler();
    /**
     * True during the two-second demo started by tapping the circle; while it is set,
     * refreshCircleUI shows the flowing state whatever the density.
     */
    boolean isDemoSign = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read first, because initDevInfo looks the slave up by mHandle.
        getExtraData();
        // Without a valid state the screen closes before setContentView, so none of the view
        // fields get assigned.
        if (!initDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_connecting));
            finish();
            return;
        }

        mSimpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        mSimpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());
        mSimpleDateFormatDay = new SimpleDateFormat("MM" + getString(R.string.rf_ds_month) + "dd", Locale.getDefault());
        setContentView(R.layout.activity_hcho_control);
        // Comes after setContentView because it draws into mCircleFlowView from this layout.
        initFlowView();
        setTitleVisibility(mShowTitle);
        mSoundUtls = new SoundUtls();
        mSoundUtls.initAlarmSoundPool(this);
        mSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());


    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mCircleFlowView = (CircleFlowView) findViewById(R.id.hcho_circleflowview);
        mTvExceedTips = (TextView) findViewById(R.id.hcho_tv_exceed_tips);
        mTvDensity = (TextView) findViewById(R.id.hcho_tv_hcho_density);
        mTvStandard = (TextView) findViewById(R.id.hcho_tv_hcho_standard);
        mTvTimer = (TextView) findViewById(R.id.hcho_tv_countdown_timer);
        mIvPower = (ImageView) findViewById(R.id.hcho_imgv_ws_power);
        mTvPower = (TextView) findViewById(R.id.hcho_tv_ws_power);
        mCurveScroll = (CurveScroll) findViewById(R.id.hcho_cs_ws_his);
        mBtnRefresh = (ImageButton) findViewById(R.id.hcho_btn_refresh);
        mBtnRefresh.setColorFilter(getResources().getColor(R.color.white));
        setSubViewOnClickListener(mBtnRefresh);
        setSubViewOnClickListener(mCircleFlowView);
        mCurveScroll.setCurveScrollAdapter(mCurveAdapter);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Taps are ignored until a valid state has been loaded, since both branches depend on it.
        if (null == mCh2oStat) {
            return;
        }
        switch (v.getId()) {
            case R.id.hcho_btn_refresh:
                // isFastDoubleClick drops rapid repeat taps, so one burst sends a single flush
                // request.
                if (!MyUtils.isFastDoubleClick()) {
                    mSoundUtls.playSound(1);
                    // A return of 0 is treated as success, and any other value shows the failure
                    // tip.
                    if (0 == CLib.ClRfJqFlushCh2o(mHandle)) {
                        AlertToast.showCenterTips(this, getString(R.string.hcho_refresh_ok), SHOW_TIME);
                    } else {
                        AlertToast.showCenterTips(this, getString(R.string.common_fail), SHOW_TIME);
                    }
                }
                break;
            case R.id.hcho_circleflowview:
                // The demo does not start while one is already running or while the device is
                // really alarming, so the real alarm animation is never replaced.
                if (isDemoSign || mCh2oStat.isAlarm()) {
                    break;
                }
                AlertToast.showShortAlertCenter(this, getString(R.string.slave_rf_demo_desp));
                isDemoSign = true;
                refreshCircleUI();
                mSoundUtls.playSound(4);
                // After SHOW_TIME this replays the sound, clears the flag and redraws the real
                // state; onDestroy removes the post if the screen closes first.
                mPostHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSoundUtls.playSound(4);
                        isDemoSign = false;
                        refreshCircleUI();
                    }
                }, SHOW_TIME);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Silences the alarm loop while the screen is hidden; refreshUI in onResume restarts it if
        // the device is still alarming.
        stopAlarmSound();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With no valid state the screen stays open but nothing is redrawn.
        if (!initDevInfo()) {
            return;
        }

        if (Ch2oTabActivity.sharedHistoryQueryHelper != null) {
            // Tells the shared helper that the history page is in use again.
            Ch2oTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
        }



        isEventRefresh = true;
        refreshUI();
        checkStatus(0, mHandle, mDev);
        doErrorStatus();
    }

    /**
     * Stops the alarm whenever the offline view is showing; the alarm runnable calls this on each
     * tick, so an offline device stops beeping within one interval.
     */
    final void doErrorStatus() {
        if (view_dev_offline.getVisibility() == View.VISIBLE) {
            Log.Activity.d("view_dev_offline.getVisibility() = " + view_dev_offline.getVisibility());
            stopAlarmSound();
        }
    }

    @Override
    protected void onDestroy() {
        isEventRefresh = false;
        // A null token removes every pending runnable and message on this handler, including the
        // demo reset.
        mPostHandler.removeCallbacksAndMessages(null);
        stopAlarmSound();
        super.onDestroy();
        if (null != mCircleFlowView) {
            mCircleFlowView.recly();
        }

        if (mSoundUtls != null) {
            mSoundUtls.release();
        }

    }

    @Override
    protected void CallbackHandler(int event1, int event2, int event3) {
        super.CallbackHandler(event1, event2, event3);
        // event2 carries the slave handle, so events for other devices are ignored.
        if (event2 != mHandle) {
            return;
        }
        switch (event1) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 11:
            // The state is reloaded only while refreshing is allowed, but checkStatus and
            // doErrorStatus still run for each of these events.
            if (isEventRefresh) {
                if (initDevInfo()) {
                    refreshUI();
                }
            }
            checkStatus(event1, event2, mDev);
            doErrorStatus();
            break;
            // 告警记录回调
        case 1285:// 通信记录的总历史条目
            Log.Activity.d("SAE_RF_DEV_COMM_HISTORY_SUMMARY");
            // A history summary arriving starts the shared helper's item query.
            if (Ch2oTabActivity.sharedHistoryQueryHelper != null) {
                Ch2oTabActivity.sharedHistoryQueryHelper.startQueryHistory();
            }
            break;
		case 1286:
			Log.Activity.d("SAE_RF_DEV_COMM_HISTORY_ITEM");
			// 历史记录接收
			if (Ch2oTabActivity.sharedHistoryQueryHelper != null) {
				// Pulls the received items into the helper, then rebuilds the curve from them;
				// execution then falls into default, which only breaks.
				Ch2oTabActivity.sharedHistoryQueryHelper.obtainHisFromSDK();
				refreshNewHistory();
			}
		default:
			break;
		}
	}



    /**
     * Decodes a raw resource as RGB_565 (2 bytes per pixel instead of 4) with purgeable, shareable
     * input to reduce bitmap memory.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    private void initFlowView() {
        mBitmap = readBitMap(getApplicationContext(), R.drawable.rf_ch2o_alarm_ic);
        mCircleFlowView.initFlowView(mBitmap, 4);
    }

    /**
     * Returns true only when a state exists and its valid flag is set; if the slave is missing,
     * mCh2oStat becomes null but mSn and mDev keep their earlier values.
     */
    private boolean initDevInfo() {
        mObj = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
        if (null != mObj && null != mObj.dev_info) {
            mSn = mObj.sn;
            mDev = mObj.dev_info;
            mCh2oStat = RFCh2oDev.getState(mHandle);
        } else {
            mCh2oStat = null;
        }

        if (null == mCh2oStat || !mCh2oStat.valid) {
            return false;
        }
        return true;
    }

    /**
     * Needs a non-null mCh2oStat, which every caller makes sure of through initDevInfo. The
     * countdown text is hidden on each refresh.
     */
    private void refreshUI() {
        if (isEventRefresh) {
            refreshCircleUI();
            refreshPowerStatus(mCh2oStat.battery);
            refreshNewHistory();
            mTvTimer.setVisibility(View.GONE);
            if (mCh2oStat.isAlarm()) {
                startAlarmSound();
            } else {
                stopAlarmSound();
            }
        }
    }

    private final int SOUND_PLAY_SPACE = 2000;
    final Handler mSoundPlayHandler = new Handler();
    boolean isStartAlarmSound;
    /**
     * Plays sound 4 and reposts itself every SOUND_PLAY_SPACE (2000 ms) for as long as
     * isStartAlarmSound is set, so the first beep comes two seconds after the start.
     */
    private Runnable mSoundPlayRunnable = new Runnable() {
        public void run() {
            if (isStartAlarmSound) {
                mSoundUtls.playSound(4);
                mSoundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);
                doErrorStatus();
            }
        }
    };

    private void startAlarmSound() {
        // The flag guard keeps repeated refreshes from stacking extra copies of the runnable, and
        // removeCallbacks clears any leftover post.
        if (!isStartAlarmSound) {
            mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
            mSoundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
            isStartAlarmSound = true;
        }
    }

    private void stopAlarmSound() {
        // Clearing the flag also stops a run that is already queued, because the runnable reposts
        // only while the flag is set.
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
        isStartAlarmSound = false;
    }

    private void refreshExceedTips(float curDensity, float stdDensity, TextView view) {
        String times = getString(R.string.hcho_density_exceed_times);
        NumberFormat nf = NumberFormat.getInstance();// 获取格式化类实例
        nf.setMaximumFractionDigits(2); // 设置小数位2位
        // Relative excess over the standard, with at most two decimals; for example 0.15 against
        // 0.10 gives (0.15-0.10)/0.10 = 0.5, which is inserted into the localised template.
        final String num = nf.format((curDensity - stdDensity) / stdDensity);
        String.format(Locale.getDefault(), times, num);
        view.setText(String.format(Locale.getDefault(), times, num));
    }

    private void refreshExceedView(float curDensity, float stdDensity, TextView view) {
        // A density equal to the standard counts as not exceeded.
        if (curDensity <= stdDensity) {
            view.setText(getString(R.string.hcho_density_not_exceed));
        } else {
            refreshExceedTips(curDensity, stdDensity, view);
        }
    }

    private void refreshExceedAndStd() {
        float curDensity = mCh2oStat.getDensityMgPerStereF();

        // The std code picks the reference value and label; an unknown code leaves both texts
        // unchanged.
        switch (mCh2oStat.std) {
            case RFCh2oStat.STD_CN:
                refreshExceedView(curDensity, RFCh2oStat.STD_CN_V, mTvExceedTips);
                mTvStandard.setText(getString(R.string.hcho_circle_standard_cn));
                break;
            case RFCh2oStat.STD_EU:
                refreshExceedView(curDensity, RFCh2oStat.STD_EU_V, mTvExceedTips);
                mTvStandard.setText(getString(R.string.hcho_circle_standard_eu));
                break;
            case RFCh2oStat.STD_CUSTOM:
                float cusStd = mCh2oStat.getCusStdMgPerStereF();
                refreshExceedView(curDensity, cusStd, mTvExceedTips);
                final String text = getString(R.string.hcho_circle_standard_custom);
                // The custom label shows the value from getCusStdMgPerStere, while the comparison
                // above uses the float form.
                mTvStandard.setText(String.format(Locale.getDefault(), text, mCh2oStat.getCusStdMgPerStere()));
                break;
            default:
                break;
        }
    }

    /**
     * Outside the demo, the circle animates only while the device alarms. The view is updated only
     * when the start flag differs from its current status, so a change in the flow flag alone is
     * not pushed.
     */
    final void refreshCircleUI() {
        boolean isStart = true;
        boolean isFlowStart = false;
        if (isDemoSign) {
            isStart = true;
            isFlowStart = true;
        } else {

            // A density of zero is treated as still gathering: the exceed tip is hidden and a
            // placeholder text is shown.
            if (mCh2oStat.getDensityMgPerStereF() == 0) {
                mTvExceedTips.setVisibility(View.INVISIBLE);
                mTvDensity.setText(R.string.hcho_density_gathering);
            } else {
                mTvExceedTips.setVisibility(View.VISIBLE);
                mTvDensity.setText(RFCh2oStat.getDensityMgPerStere(mCh2oStat.cur_ch2o));
            }

            refreshExceedAndStd();

            // alarm
            if (mCh2oStat.isAlarm()) {
                isFlowStart = true;
                // The number of flowing items shown comes from getExceedTimesInt.
                mCircleFlowView.setCh2oFlowNum(mCh2oStat.getExceedTimesInt());
            }
            isStart = isFlowStart;
        }

        if (isStart != mCircleFlowView.getStatus()) {
            mCircleFlowView.setStatus(isStart);
            mCircleFlowView.setFlowStatus(isFlowStart);
        }

    }

    /**
     * Maps battery to an icon level: 100 gives 4, 75–99 gives 3, 50–74 gives 2, 25–49 gives 1, and
     * any other value gives 0 (so 60 gives level 2). The BATTERY_NORMAL and BATTERY_LOW special
     * values then force level 4 or 0.
     */
    private void refreshPowerStatus(int battery) {
        Log.Activity.d("error abc_battery=" + battery);
        if (!checkSupportBattery()) {
            mIvPower.setVisibility(View.INVISIBLE);
            mTvPower.setVisibility(View.INVISIBLE);
        } else {
            int state = 101;
            if (battery == 100) {
                state = 4;
            } else if (battery < 100 && battery >= 75) {
                state = 3;
            } else if (battery < 75 && battery >= 50) {
                state = 2;
            } else if (battery < 50 && battery >= 25) {
                state = 1;
            } else {
                state = 0;
            }

            // special battery values override the computed level
            if (mCh2oStat.battery == RFCh2oStat.BATTERY_NORMAL) {
                state = 4;
            } else if (mCh2oStat.battery == RFCh2oStat.BATTERY_LOW) {
                state = 0;
            }

            mTvPower.setVisibility(View.VISIBLE);
            mTvPower.setText(String.valueOf(battery) + "%");
            // Assumes the icon's drawable is a LevelListDrawable, whose level selects the image to
            // draw.
            LevelListDrawable d = (LevelListDrawable) mIvPower.getDrawable();
            d.setLevel(state);
            mTvPower.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Battery is shown only when the slave has an rfdev, a state exists and the battery is not
     * BATTERY_UNKNOWN; mObj is cast to Slave for the rfdev check.
     */
    private boolean checkSupportBattery() {
        if (null == mObj || null == ((Slave) mObj).rfdev || null == mCh2oStat || mCh2oStat.battery == RFCh2oStat.BATTERY_UNKNOWN) {
            return false;
        }
        return true;
    }

    /**
     * Formats seconds as mm:ss with zero padding; for example 125 gives min 2 and sec 5, shown as
     * "02:05".
     */
    final void refreshCountDownTxt(int remain) {
        int min = remain / 60;
        int sec = remain % 60;
        StringBuffer sbText = new StringBuffer();
        if (min < 10) {
            sbText.append("0");
        }
        sbText.append(min).append(":");

        if (sec < 10) {
            sbText.append("0");
        }
        sbText.append(sec);
        mTvTimer.setText(sbText.toString());
    }

    int mRemainTime = 0;
    /**
     * Each message decrements mRemainTime down to 0 and then hides the timer; negative values and
     * values of 3600 or more are shown as 00:00.
     */
    private Handler mTimeRefreshHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (mRemainTime > 0) {
                mRemainTime--;
            } else {
                mTvTimer.setVisibility(View.INVISIBLE);
            }
            int remainTime = (mRemainTime < 0 || mRemainTime >= 3600) ? 0 : mRemainTime;
            refreshCountDownTxt(remainTime);
            return true;
        }
    });

    /**
     * With no extras, the handle and device type stay 0 and the title flag stays false.
     */
    private void getExtraData() {
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            mHandle = extras.getInt("handle");
            mDevType = extras.getInt("devType", 0);
            mShowTitle = extras.getBoolean("isShowTitle");
        }
    }

    /**
     * Rebuilds the curve, adding a day title row before the first item of each calendar day; for
     * example two items on one day and one on the next give title, item, item, title, item.
     */
    private void refreshNewHistory() {
        mHistoryList.clear();
        if (Ch2oTabActivity.sharedHistoryQueryHelper != null) {
            mHistoryList.addAll(Ch2oTabActivity.sharedHistoryQueryHelper.getAllHistories());
        }

        String temp_year = "#"; // 同一天的记录放在一起,
        // 并在其上面用时间标题分开
        mCurvList.clear();
        for (final RfCommHistoryItem item : mHistoryList) {
            // Timestamps are seconds, and the 1000L factor makes the millisecond product use long
            // arithmetic.
            final long history_time = item.timestamp * 1000L;
            String year = getFormatTime("yyyy-MM-dd", history_time);
            // add title time
            if (!temp_year.equals(year)) {
                temp_year = year;
                mCurvList.add(buildTimeTitle(history_time));
            }
            CurveScrollData sData = new CurveScrollData();
            sData.mAction = getHistoryAction(item);
            sData.mTime = getFormatTime("HH:mm", history_time);
            sData.mPointColor = getHistoryColor(item);
            mCurvList.add(sData);

        }
        mCurveAdapter.notifyDataSetChanged();
    }

    private String getFormatTime(String format, long time) {
        String timeformat = "";
        // A negative time yields an empty string instead of a formatted date.
        if (time < 0) {
            timeformat = "";
        } else {
            sDateFormat.applyPattern(format);
            timeformat = sDateFormat.format(new Date(time));
        }
        return timeformat;
    }

    private CurveScrollData buildTimeTitle(long time) {
        CurveScrollData title = new CurveScrollData();
        // A negative time produces an "unsynchronised" title instead of a year and a date.
        if (time < 0) {
            title.mAction = getString(R.string.lock_time);
            title.mTime = getString(R.string.lock_unsynchronous);
        } else {
            title.mAction = getFormatTime("yyyy", time);
            title.mTime = getFormatTime("MM" + getString(R.string.rf_ds_month) + "dd", time);
        }
        // Title rows get an opaque white point, so they stand apart from the event colours.
        title.mPointColor = 0xffffffff;
        return title;
    }

    /**
     * A low power item shows the low power text when its value is VALUE_TRUE and the normal power
     * text otherwise; exceed items and unknown types show the alarm text.
     */
    private String getHistoryAction(RfCommHistoryItem item) {
        final String alarmtxt = getString(R.string.hcho_history_ctrl_alrm);
        final String normaltxt = getString(R.string.hcho_history_ctrl_normal);
        String action = alarmtxt;
        switch (item.type) {
            case RfCommHistoryItem.TYPE_LOW_POWER:
                action = item.value == RfCommHistoryItem.VALUE_TRUE ? getString(R.string.guard_desp_low_power) : getString(R.string.guard_desp_normal_power);
                break;
            case RfCommHistoryItem.TYPE_CH2O_EXCEED:
                action = alarmtxt;
                break;
            case RfCommHistoryItem.TYPE_CH2O_SAFE:
                action = normaltxt;
                break;
            default:
                action = alarmtxt;
                break;
        }
        return action;

    }

    /**
     * Uses the same branches as getHistoryAction: battery colour for a true low power item, the
     * safe colour for a normal one, and the alarm colour for exceed items and unknown types.
     */
    private int getHistoryColor(RfCommHistoryItem item) {
        final int alarmcolor = getResources().getColor(R.color.ch2o_alarm_alarm);
        final int normalcolor = getResources().getColor(R.color.ch2o_alarm_safe);
        final int batColor = getResources().getColor(R.color.ch2o_alarm_battery_low); // 电池电量低
        int color = alarmcolor;
        switch (item.type) {
            case RfCommHistoryItem.TYPE_LOW_POWER:
                color = item.value == RfCommHistoryItem.VALUE_TRUE ? batColor : normalcolor;
                break;
            case RfCommHistoryItem.TYPE_CH2O_EXCEED:
                color = alarmcolor;
                break;
            case RfCommHistoryItem.TYPE_CH2O_SAFE:
                color = normalcolor;
                break;
            default:
                color = alarmcolor;
                break;
        }
        return color;
    }
}
