/*
 * Shows one gas detector's alarm state and history, and sends it pause and resume commands. Device
 * state is read by handle from the slave list into commStat, alarmTime and the history array, both
 * in onResume and on native callback events. refreshUI then redraws the status circle, battery
 * icon, pause button and history curve from that state. Two TimerThread workers drive the screen
 * through main-thread handlers: one animates the alarm ring and plays the alarm sound, the other
 * counts down a silenced-alarm period. After a command is sent, event-driven redraws are held off
 * for ten seconds.
 */
package com.galmevo.rf.gassensor;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.upperclass.TimerThread;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.CommHistoryUtils.CommHistory;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollDataAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 可燃气体报警器控制页面
 */
public class GasControlActivity extends BaseActivity {

    /**
     * 24*60*60*1000 = 86,400,000 ms; refreshHistory moves its one-day window back by this amount.
     */
    private long oneDayM = 24 * 60 * 60 * 1000;//1天的ms
    /**
     * Caps how many one-day steps refreshHistory may take back for a single record; reaching it
     * ends the whole history walk.
     */
    private int maxDecNum = 365;//最大获取历史天数
    /**
     * Taken from obj.dev_info by initDevInfo and passed to checkStatus.
     */
    private DevInfo dev = null;

    private Obj obj;
    /**
     * Set only when the slave passes the type test in initDevInfo; refreshUI reads it without a
     * null check, so it must be non-null before any redraw.
     */
    private CommDetectorStat commStat;//可燃气体报警器数据
    /**
     * time[0] is read as the end of a silenced period in epoch seconds and compared with
     * System.currentTimeMillis()/1000.
     */
    private CommDetectorAlarmTime alarmTime;

    private RelativeLayout rel_circle;//中间布局（圆圈）
    private ImageView img_circle_1; //灰色的圆圈
    /**
     * Shown while the alarm animation runs; messageHandler shifts its image matrix sideways on
     * each tick and cancelTimerThread hides it.
     */
    ImageView img_circle_3;// 绛红色的闪动圆圈
    /**
     * Reloaded for the device serial in each onResume and merged with device records in
     * refreshHistory, which replaces it with an empty list when it is null.
     */
    private List<CommHistoryUtils.CommHistory> localHis;//从本地配置文件获取历史记录
    private ImageView imgv_battery;//电池状态
    private TextView tv_battery;//电池电量
    private TextView txt_center_max;//报警/布防
    private TextView txt_center_max_desp;//检测到可燃气体/未检测到可燃气体
    TextView txt_center_time;//时间处理
    private SimpleDateFormat simpleDateFormat;//时间类
    private SimpleDateFormat simpleDateFormatDay;//时间类
    private SimpleDateFormat simpleDateFormatYear;//时间类

    private CurveScroll dCurveScroll;
    private ImageButton imgbtn_action;

    private boolean showTitle;
    private CommHistoryUtils commHistoryUtils;//历史记录类

    /**
     * Device handle from the intent extras; used to look up the slave and as the target of every
     * CLib command.
     */
    int handle;
    /**
     * Seconds left in the silenced period as last computed; onResume resets it to 0, and it is
     * recomputed only when alarmTime holds a positive end time, otherwise it keeps its previous
     * value.
     */
    int remain_time = 0;
    /**
     * Start value of the running countdown; remainTimeHandler subtracts each message's arg1 from
     * it.
     */
    private int remainTimeStart = 0;
    TimerThread remainTimeThead;
    /**
     * End time the countdown was last started for, so repeated redraws with the same end time
     * don't restart the countdown.
     */
    private long timeEndTemp;
    private Calendar loCalendar;
    /**
     * Merged device and local history that refreshHistory rebuilds on each call; 100 is only the
     * initial capacity.
     */
    private List<CommHistory> totalHis = new ArrayList<CommHistory>(100);
    SoundUtls soundUtls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read first because initDevInfo looks the slave up by handle. If no
        // matching detector is found, a toast appears and the activity finishes without setting a
        // content view, so no views are bound.
        super.onCreate(savedInstanceState);
        getExtraData();
        initHisUtils();
        soundUtls = new SoundUtls();
        soundUtls.initAlarmSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());// 初始化和设置声音和振动

        if (!initDevInfo()) {
            String title = getString(R.string.sys_dev_offline);
            AlertToast.showAlert(GasControlActivity.this, title);
            this.finish();
        } else {
            setContentView(R.layout.page_rf_gas_control);
            setTitleVisibility(showTitle);
        }
    }

    @Override
    protected void onResume() {
        // Reloads local history and passes the last stored time to CLib.ClRFDevQueryHistory. It
        // then forces a redraw: isEventRefresh is set true, ending any post-command hold, and
        // remain_time is zeroed so the countdown is derived again from alarmTime.
        super.onResume();
        if (initDevInfo()) {
            if (obj != null) {
                localHis = commHistoryUtils.getHistoryJsonData(obj.sn);
                int last = commHistoryUtils.getHistoryLastTime(obj.sn);
                CLib.ClRFDevQueryHistory(handle, last);
            }
            isEventRefresh = true;
            remain_time = 0;
            refreshUI();
            checkStatus(0, handle, dev);// 检测设备状态
        }
    }

    @Override
    protected void onDestroy() {
        // Both timer threads are stopped with join, so this waits until each worker has ended.
        super.onDestroy();
        cancelTimerThread();
        cancelremainTimeThread();
    }

    /**
     * Returns true when commStat is non-null. Stat and alarm time are taken only from a slave of
     * dev_type 30 and ext_type 50 that carries private data. commStat is cleared only when no
     * object is found for the handle, so an object that fails the type test leaves the earlier
     * values in place.
     */
    private boolean initDevInfo() {
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null) {
            dev = obj.dev_info;
            Slave slave = (Slave) obj;
            if (slave.dev_type == 30 && slave.ext_type == 50 &&
                    slave.rfdev.dev_priv_data != null) {
                CommDetector rfDetector = (CommDetector) slave.rfdev.dev_priv_data;// 可燃气体的类型判断
                commStat = rfDetector.stat;
                alarmTime = rfDetector.alarm_time;
            }
        } else {
            commStat = null;
        }

        return commStat != null;
    }

    /**
     * Gate for refreshUI. It is false during the ten seconds after a command, so callback events
     * don't redraw in that time.
     */
    boolean isEventRefresh = true;
    private Handler postHandler = new Handler();
    /**
     * Ends the hold set by afterSendCmd and redraws once.
     */
    private Runnable refreshRunnable = new Runnable() {//刷新界面
        @Override
        public void run() {
            isEventRefresh = true;
            refreshUI();
        }
    };

    /**
     * Does nothing while isEventRefresh is false. Otherwise it redraws the circle, battery, pause
     * button and history, in that order, from commStat and the device history.
     */
    final void refreshUI() {//刷新界面
        if (isEventRefresh) {
            System.out.println("---commStat.abc_battery: " + commStat.abc_battery);
            refreshCircleUI();
            refreshPowerStatus(commStat.abc_battery);
            refreshPauseStatus(commStat.is_pause_alarm);// 暂停状态
            refreshHistory();
        }
    }

    /**
     * An alarm takes precedence over low battery. An alarm starts the ring animation and shows the
     * moving ring. Low battery shows the same title with a battery message but stops the
     * animation. The idle state also sets the grey ring's alpha to 0.
     */
    private void refreshCircleUI() {
        String tStr = "";
        String alarmTip = "";

        boolean isAlarm = commStat.is_alarm;
        if (isAlarm) {// 是否报警
            tStr = "报警";
            alarmTip = "检测到可燃气体";
            // startTimerThread does nothing while the animation is running, so repeated redraws
            // during an alarm don't stack threads.
            startTimerThread(false);
            if (img_circle_3.getVisibility() == View.GONE) {
                img_circle_3.setVisibility(View.VISIBLE);
            }
        } else {
            if (commStat.is_low_battery) {//电池过低
                tStr = "报警";
                alarmTip = "电池电量过低";
                cancelTimerThread();
            } else {
                tStr = "布防";
                alarmTip = "未检测到可燃气体";
                setImageAlph(0, Integer.MAX_VALUE);
                cancelTimerThread();// 取消报警铃声
            }
        }
        txt_center_max.setText(tStr);
        txt_center_max_desp.setText(alarmTip);

        // end_time stays 0 when there is no valid silenced period, and that 0 is what timeEndTemp
        // is set to below.
        int end_time = 0;
        if (alarmTime != null && alarmTime.time != null && alarmTime.time.length >= 3
                && alarmTime.time[0] > 0) {//判断是否为静音报警，返回剩余时间
            end_time = alarmTime.time[0];//倒计时结束时间
            int cur_time = (int) (System.currentTimeMillis() / 1000);//当前时间
            System.out.println("--alarmTime.time[0]: " + alarmTime.time[0] + ", cur_time: " + cur_time);
            // Example: time[0] = cur_time + 125 gives remain_time 125, shown as 2 with the plural
            // minute word and 5 with the plural second word.
            remain_time = alarmTime.time[0] - cur_time;//剩余时间
        }

        if (remain_time <= 0) {
            cancelremainTimeThread();
            txt_center_time.setVisibility(View.GONE);
        } else {
            txt_center_time.setVisibility(View.VISIBLE);
            // Only a new end time restarts the countdown; later redraws with the same end time
            // leave the running thread alone.
            if (timeEndTemp != alarmTime.time[0]) {
                String auto = getString(R.string.timeformat_mins);
                // Minute and second counts of 0 or 1 take the singular word.
                if (remain_time / 60 == 0 || remain_time / 60 == 1) {
                    auto = getString(R.string.timeformat_min);
                }
                String auto_sec = getString(R.string.timeformat_seconds);
                if (remain_time % 60 == 0 || remain_time % 60 == 1) {
                    auto_sec = getString(R.string.timeformat_second);
                }
                txt_center_time.setText(remain_time / 60 + auto + remain_time % 60 + auto_sec);
                startremainTimeThread(remain_time);//开启定时器
            }
            timeEndTemp = end_time;
        }
    }

    /**
     * Runs on the main thread for each countdown message. Example: remainTimeStart 125 and arg1 5
     * give left_time 120, shown as 2 minutes and 0 with the singular second word. At zero or
     * below, the text is cleared and the thread is stopped.
     */
    Handler remainTimeHandler = new Handler(new Handler.Callback() {//定时器处理
        @Override
        public boolean handleMessage(Message message) {
            int left_time = remainTimeStart - message.arg1;
            if (left_time > 0) {
                String auto = getString(R.string.timeformat_mins);
                if (left_time / 60 == 0 || left_time / 60 == 1) {
                    auto = getString(R.string.timeformat_min);
                }
                String auto_sec = getString(R.string.timeformat_seconds);
                if (left_time % 60 == 0 || left_time % 60 == 1) {
                    auto_sec = getString(R.string.timeformat_second);
                }
                txt_center_time.setText(left_time / 60 + auto + left_time % 60 + auto_sec);
            } else {
                txt_center_time.setText("");
                cancelremainTimeThread();
            }
            return false;
        }
    });

    /**
     * Maps battery to a level of imgv_battery's drawable, which must be a LevelListDrawable.
     * Values above 100 are status codes: 102 selects level 4 and 103 level 0, while others are
     * logged and get level 0; none of these changes tv_battery. Percentages: 100 gives 4, 75–99
     * gives 3, 50–74 gives 2, 25–49 gives 1 and anything lower gives 0, so 60 gives 2.
     */
    private void refreshPowerStatus(int battery) {//电池状态
        int indexResource = 0;

        if (battery > 100) {//大于100为特殊状态值
            switch (battery) {
                case 102:
                    indexResource = 4;
                    break;
                case 103:
                    break;
                default:
                    Log.Activity.d("error abc_battery=" + battery);
                    break;
            }
        } else {//电池电量
            if (battery == 100) {
                indexResource = 4;
            } else if (battery < 100 && battery >= 75) {
                indexResource = 3;
            } else if (battery < 75 && battery >= 50) {
                indexResource = 2;
            } else if (battery < 50 && battery >= 25) {
                indexResource = 1;
            } else {
                indexResource = 0;
            }
            tv_battery.setVisibility(View.VISIBLE);// 显示电池电量
            tv_battery.setText(String.valueOf(battery) + "%");
        }// 设置资源索引

        LevelListDrawable levelListDrawable = (LevelListDrawable) imgv_battery.getDrawable();
        levelListDrawable.setLevel(indexResource);
    }

    /**
     * When not paused the button shows the pause icon, and when paused the start icon. This
     * matches clickPauseBtn, which opens the duration dialog or resumes.
     */
    private void refreshPauseStatus(boolean isPause) {
        if (!isPause) {
            imgbtn_action.setImageResource(R.drawable.btn_pause);
        } else {
            imgbtn_action.setImageResource(R.drawable.btn_start);
        }
    }

    /**
     * Holds off event redraws for 10 s after a command. Removing the pending runnable first means
     * each new command restarts the full 10 s rather than ending at an earlier command's deadline.
     */
    final void afterSendCmd() {//发送命令后延时刷新
        postHandler.removeCallbacks(refreshRunnable);
        postHandler.postDelayed(refreshRunnable, 10000);
        isEventRefresh = false;
    }

    @Override
    protected void CallbackHandler(int event, int obj, int arg) {
        super.CallbackHandler(event, obj, arg);
        System.out.println("---event:" + event);
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                if (initDevInfo()) {
                    refreshUI();
                }
                checkStatus(event, obj, dev);
                break;
            default:
                break;

        }

    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        soundUtls.playSound(1);
        int id = v.getId();
        if (id == R.id.imgbtn_action) {
            clickPauseBtn();
        } else if (id == R.id.rel_circle) {
            clickCircleView();
        }
    }

    /**
     * Acts only when no real alarm is active. It shows a demo notice, runs the alarm animation
     * with the demo flag and stops it after 5 s through a new Handler on the main thread.
     */
    private void clickCircleView() {
        if (commStat != null && !commStat.is_alarm) {
            String alarm = "演示报警状态，非真是报警状态。";
            AlertToast.showAlertCenter(GasControlActivity.this, alarm);
            startTimerThread(true);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    cancelTimerThread();
                }
            }, 5000);
        }

    }

    /**
     * When not paused, asks for a pause duration. When paused, or when commStat is null, sends
     * type 1 with 0 seconds, which this screen uses to resume, and then starts the refresh hold.
     */
    private void clickPauseBtn() {
        if (commStat != null && !commStat.is_pause_alarm) {
            showTimeDialog();
        } else {
            CLib.ClRfSetAlarmTime(handle, (byte) 1, 0);
            afterSendCmd();
        }
    }

    /**
     * Stops any running countdown first, so only one countdown thread exists. remainTimeStart is
     * set before start because the handler reads it for every message.
     */
    private void startremainTimeThread(int time) {
        cancelremainTimeThread();
        remainTimeStart = time;
        remainTimeThead = new TimerThread(remainTimeHandler, time, 1000,
                false, false);
        remainTimeThead.start();
    }

    /**
     * setStop only flags the thread, and join then blocks the caller until the worker has exited.
     * The field is nulled in every case, even when the thread had already stopped.
     */
    final void cancelremainTimeThread() {
        if (remainTimeThead != null && !remainTimeThead.getStop()) {
            remainTimeThead.setStop(true);
            try {
                remainTimeThead.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        remainTimeThead = null;
    }

    /**
     * True while the ring animation thread runs; together with timerThead it keeps
     * startTimerThread from starting a second one.
     */
    private boolean isAlarmNow = false;
    TimerThread timerThead;
    /**
     * Runs on the main thread for each animation tick. The alarm sound plays when arg1 is a
     * multiple of 5, including 0, and the grey ring's alpha follows arg1.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 % 5 == 0) {
                soundUtls.playSound(4);
            }
            setImageAlph(msg.arg1, msg.arg2);

            // 移动浮层
            Matrix localMatrix = img_circle_3.getImageMatrix();

            float[] arrayOfFloat = new float[9];
            localMatrix.getValues(arrayOfFloat);
            // Current horizontal translation of the moving ring, read before this tick's shift.
            int xOffset = (int) arrayOfFloat[Matrix.MTRANS_X];
            System.out.println("---xOffset: " + xOffset + ", msg.arg1: " + msg.arg1
                    + ", lastoffset: " + lastoffset);

            // At arg1 0 the ring is pulled back by the previous offset, and at 100 by twice that.
            // Other ticks move it 5 px right, except when it sits at offset 0 after a nonzero
            // previous offset, where it moves by lastoffset + 10.
            if (msg.arg1 == 0) {
                localMatrix.postTranslate(-lastoffset, 0);
            } else if (msg.arg1 == 100) {
                localMatrix.postTranslate(-lastoffset * 2, 0);
            } else {// 当偏移小时，增加偏移速度
                if (msg.arg1 == 0 || xOffset != 0 || lastoffset == 0) {
                    localMatrix.postTranslate(5, 0);
                } else {
                    localMatrix.postTranslate(lastoffset + 10, 0);
                }
            }
            img_circle_3.setImageMatrix(localMatrix);
            img_circle_3.invalidate();//重新绘制，刷新图层
            // Keeps the offset read before this tick's shift for the next message.
            lastoffset = xOffset;
            return false;
        }
    });
    int lastoffset = 0;

    /**
     * Starts the animation thread with arguments 100 and 50 and the demo flag, unless one is
     * already running.
     */
    private void startTimerThread(boolean isDemo) {
        if (timerThead == null && !isAlarmNow) {
            isAlarmNow = true;
            timerThead = new TimerThread(messageHandler, 100, 50, true,
                    isDemo);
            timerThead.start();
        }
    }

    /**
     * Always hides the moving ring, but stops the thread and clears the grey ring's alpha only
     * when the animation was marked running. The null check covers calls made before any view is
     * bound, such as onDestroy after onCreate finished the activity.
     */
    final void cancelTimerThread() {
        if (img_circle_3 != null) {
            img_circle_3.setVisibility(View.GONE);
        }
        if (isAlarmNow) {
            isAlarmNow = false;
            if (timerThead != null && !timerThead.getStop()) {
                timerThead.setStop(true);
                try {
                    timerThead.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            timerThead = null;
            setImageAlph(0, Integer.MAX_VALUE);
        }
    }

    /**
     * Maps arg1 from 0–100 to 0–255 alpha, so 50 gives 127. mutate gives this view its own
     * drawable state, so the alpha doesn't spread to other users of the same resource. arg2 is not
     * used.
     */
    final void setImageAlph(int arg1, int arg2) {
        Drawable mDrawable = img_circle_1.getDrawable();
        mDrawable.mutate().setAlpha((int) (arg1 * (255.0 / 100)));
        img_circle_1.setImageDrawable(mDrawable);
        img_circle_1.invalidate();
    }

    /**
     * The wheel lists 5, 10, 15, 30, 45 and 60 minutes and starts on index 3, which is 30.
     */
    private void showTimeDialog() {//自定义时间选择对话框
        ArrayList<String> timeMinLists = new ArrayList<String>();
        for (int i = 1; i <= 3; i++) {
            timeMinLists.add("" + i * 5);
        }
        for (int i = 2; i <= 4; i++) {
            timeMinLists.add("" + i * 15);
        }

        final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(
                GasControlActivity.this, null);
        attach.centerView.setVisibility(View.GONE);
        attach.initWheelVisibleItems(5);
        attach.wheel1.setVisibility(View.VISIBLE);
        attach.wheel1.setCyclic(false);
        attach.wheel1.setCurrentItem(3);
        attach.wheel1.setLabel("分");
        attach.wheel1.setAdapter(new StringWheelAdapter(timeMinLists, 1));
        attach.wheel2.setVisibility(View.GONE);

        UIHelper.showDefualtDialog(this, attach, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int minute = 0;
                int auto = attach.wheel1.getCurrentItems();
                // Converts the wheel index back to minutes: indexes 0–2 give 5, 10 and 15, and
                // indexes 3–5 give 30, 45 and 60; any other index leaves 0. The pause is sent in
                // seconds, so 30 minutes goes out as 1800.
                if (auto < 3) {
                    minute = (auto + 1) * 5;
                } else if (auto < 6) {
                    minute = (auto - 1) * 15;
                }
                CLib.ClRfSetAlarmTime(handle, (byte) 1, minute * 60);
                afterSendCmd();
            }
        },
                "暂停报警及推送");
    }

    @Override
    protected void initSubView() {//布局初始化
        // Binds the views, attaches the history adapter to the curve view and sizes the views to
        // the screen before setting the click listeners.
        super.initSubView();

        rel_circle = (RelativeLayout) this.findViewById(R.id.rel_circle);
        txt_center_max = (TextView) this.findViewById(R.id.txt_center_max);
        txt_center_max_desp = (TextView) this.findViewById(R.id.txt_center_max_desp);
        img_circle_1 = (ImageView) this.findViewById(R.id.img_circle_1);
        img_circle_3 = (ImageView) this.findViewById(R.id.img_circle_3);
        txt_center_time = (TextView) this.findViewById(R.id.txt_center_time);
        dCurveScroll = (CurveScroll) this.findViewById(R.id.gas_his);
        imgv_battery = (ImageView) this.findViewById(R.id.imgv_battery);
        tv_battery = (TextView) this.findViewById(R.id.tv_battery);
        imgbtn_action = (ImageButton) this.findViewById(R.id.imgbtn_action);

        dCurveScroll.setCurveScrollAdapter(adapter);
        // 设置长宽大小
        setViewsByScreen();
        setOnClickListner(imgbtn_action, rel_circle);

    }

    /**
     * Sizes are relative to screen width. At 1080 px this gives a 734 px square circle, a 162 px
     * button, and text of 97 px and 43 px before conversion.
     */
    private void setViewsByScreen() {
        int screenWidth = MyUtils.getGuideScreenWidth() ;
        int with = (int) (screenWidth * 0.68f);
        int action_btn_size = (int) (screenWidth * 0.15f);
        setLayoutParams(with, with, rel_circle);//设置长宽
        setTextSize((int) (screenWidth * 0.09f), txt_center_max);
        setTextSize((int) (screenWidth * 0.04f), txt_center_max_desp, txt_center_time);
        setLayoutParams(action_btn_size, action_btn_size, imgbtn_action);
    }

    /**
     * The pixel size is converted by px2dip and passed to TextView.setTextSize, which reads a bare
     * float as sp.
     */
    private void setTextSize(int textsize, TextView... views) {
        for (TextView view : views) {
            view.setTextSize(MyUtils.px2dip(this, textsize));
        }
    }

    /**
     * Each view must already have layout params, i.e. be part of the inflated layout, because they
     * are read and changed in place.
     */
    private void setLayoutParams(int width, int height, View... views) {
        for (View view : views) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Needs extras in the intent; a missing key yields the Bundle default of 0 or false.
     */
    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        handle = bundle.getInt("handle");
        showTitle = bundle.getBoolean("isShowTitle");
    }

    /**
     * The three formats give each record's clock time, the header year, and the header month and
     * day joined by the month label.
     */
    private void initHisUtils() {
        commHistoryUtils = new CommHistoryUtils(this);
        simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());//初始化时间的格式
        simpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());//初始化时间的格式
        simpleDateFormatDay = new SimpleDateFormat("MM" + getString(R.string.rf_ds_month)
                + "dd", Locale.getDefault());//初始化时间的格式
    }

    /**
     * Uses the same detector type test as initDevInfo and returns null for any other object.
     */
    private CommDetectorHistory[] getHistories() {
        if (obj != null) {
            Slave slave = (Slave) obj;
            if (slave.dev_type == 30
                    && slave.ext_type == 50
                    && slave.rfdev.dev_priv_data != null) {
                CommDetector rfDetector = (CommDetector) slave.rfdev.dev_priv_data;
                return rfDetector.his;
            }
        }
        return null;
    }

    /**
     * Turns valid device records and local history into the curve rows: date headers plus one row
     * per record, then notifies the adapter.
     */
    private void refreshHistory() {
        CommDetectorHistory[] histories = getHistories();
        List<CommHistory> CindHis = new ArrayList<CommHistory>();
        if (histories != null) {
            for (CommDetectorHistory cdHis : histories) {
                if (cdHis.is_valid) {
                    CommHistory cHis = new CommHistoryUtils.CommHistory(cdHis);
                    CindHis.add(cHis);
                }
            }
        }
        // Sorted with CommHistory's own ordering before the merge with local records.
        if (CindHis.size() > 0) {//按时间排序
            Collections.sort(CindHis);
        }

        totalHis.clear();
        if (localHis == null) {
            localHis = new ArrayList<CommHistory>(1);
        }
        // When either side is empty, the two lists are simply appended, and the sort below orders
        // them.
        if (CindHis.size() == 0 || localHis.size() == 0) {
            totalHis.addAll(CindHis);
            totalHis.addAll(localHis);
        } else {
            int localIndex = CindHis.size() - 1;
            CommHistory firstHis = localHis.get(0);
            // localHis is stored newest first, as CommHistory sorts, so its first entry is the
            // newest stored record; walk up from the oldest device record past every one not newer
            // than it, so records already saved locally are not added twice.
            while (localIndex >= 0 && CindHis.get(localIndex).time_stamp <= firstHis.time_stamp) {
                localIndex--;
            }

            // The bound is inclusive, so the device record at localIndex, the oldest one newer
            // than the local history, is also copied; when localIndex is -1 nothing is
            // copied.
            for (int i = 0; i <= localIndex; i++) {
                totalHis.add(CindHis.get(i));
            }

            totalHis.addAll(localHis);
        }

        Collections.sort(totalHis);

        initCalendar();

        // The first window is (today 23:59:59 minus one day, today 23:59:59], and its bounds
        // persist across records.
        Date startDate = loCalendar.getTime();

        long startTime = startDate.getTime();
        long endTime = startTime - oneDayM;
        Date endDate = new Date(endTime);

        Date hisDate = new Date();
        curvList.clear();

        // The window only ever moves back in time, so the walk expects totalHis to run from newest
        // to oldest. For each record, the window shifts back a day at a time until the record
        // falls inside it, and either a shift or the first record adds a date header before the
        // entry. Example: with the window ending today 23:59:59, a record from yesterday at 10:00
        // causes one shift, then a header for yesterday and a 10:00 row.
        loop:
        for (int j = 0; j < totalHis.size(); ) {//时间排列
            CommHistory his = totalHis.get(j);
            boolean hasHis = false;
            int currentDay = 0;

            hisDate.setTime(his.time_stamp * 1000L);
            if (j == 0) {
                hasHis = true;
            }
            while (currentDay < maxDecNum) {
                // compareTo < 1 means not after startDate, and > 0 means after endDate, so the
                // window includes its later end and excludes its earlier one.
                if (hisDate.compareTo(startDate) < 1 && hisDate.compareTo(endDate) > 0) {//在一天的有效时间内
                    if (hasHis) {
                        CurveScrollData csData = buildTimeTitle(hisDate);
                        curvList.add(csData);
                        hasHis = false;
                    }
                    break;
                } else {
                    // A first record later than today is dropped. j-- together with the j++ below
                    // processes index 0 again, and hasHis stops an entry being added for the
                    // removed record.
                    if (j == 0 && hisDate.compareTo(startDate) > 0) {//晚于今天的记录
                        totalHis.remove(j);
                        j--;
                        hasHis = true;
                        break;
                    } else {//其他
                        startTime = startDate.getTime();//获取有效的开始时间
                        startTime -= oneDayM;
                        startDate.setTime(startTime);

                        endTime -= oneDayM;//获取有效的结束时间
                        endDate.setTime(endTime);

                        currentDay++;
                        hasHis = true;
                    }
                }
            }
            // currentDay counts shifts for this record only, while the window stays where it is
            // across records. A record still outside after maxDecNum shifts ends the whole walk,
            // which includes any non-first record newer than the current window.
            if (currentDay == maxDecNum) {
                break loop;
            }

            // A record that fell inside the window always reaches here with hasHis false, so each
            // such record gets one row with its clock time, action text and colour.
            if (!hasHis) {
                CurveScrollData csData = new CurveScrollData();
                csData.mAction = getHistoryAction(his);
                csData.mTime = simpleDateFormat.format(hisDate);
                csData.mPointColor = getHistoryColor(his);
                curvList.add(csData);
            }
            j++;
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Fixed at 23:59:59 on the day of the first call and kept after that; milliseconds keep the
     * value from creation time.
     */
    private void initCalendar() {
        if (loCalendar == null) {
            loCalendar = Calendar.getInstance();
            loCalendar.set(Calendar.HOUR_OF_DAY, 23);
            loCalendar.set(Calendar.MINUTE, 59);
            loCalendar.set(Calendar.SECOND, 59);
        }
    }

    /**
     * Read directly by the adapter; refreshHistory clears and refills it, then calls
     * notifyDataSetChanged.
     */
    ArrayList<CurveScroll.CurveScrollData> curvList = new ArrayList<CurveScrollData>();
    private CurveScrollDataAdapter adapter = new CurveScrollDataAdapter() {
        @Override
        public CurveScrollData getItemData(int index) {
            return curvList.get(index);
        }

        @Override
        public int getCount() {
            return curvList.size();
        }
    };

    /**
     * Header row with the year as action, month and day as time, and a white point.
     */
    private CurveScrollData buildTimeTitle(Date date) {
        CurveScrollData csData = new CurveScrollData();
        csData.mAction = simpleDateFormatYear.format(date);
        csData.mTime = simpleDateFormatDay.format(date);
        csData.mPointColor = Color.WHITE;
        return csData;
    }

    /**
     * Colour depends on info_type and value; any other pair gets black.
     */
    private int getHistoryColor(CommHistory his) {//历史消息记录获取
        Resources resources = getResources();
        if (his.info_type == 0) {// 报警, 信息类型，0报警，1低压，2暂停/恢复
            if (his.value == 0) {// 报警信息，0解除1报警
                return resources.getColor(R.color.rf_alarm_realarm);
            } else if (his.value == 1) {
                return resources.getColor(R.color.rf_alarm_alarm);
            }
        } else if (his.info_type == 1) {// 电池
            if (his.value == 0) {// 电池信息，0恢复1报警
                return resources.getColor(R.color.rf_alarm_rebattery);
            } else if (his.value == 1) {
                return resources.getColor(R.color.rf_alarm_battery_low);
            }
        } else if (his.info_type == 2) {// 暂停/恢复信息，0恢复1暂停
            if (his.value == 0) {
                return resources.getColor(R.color.rf_alarm_restart);
            } else if (his.value == 1) {
                return resources.getColor(R.color.rf_alarm_pause);
            }
        }
        return Color.BLACK;
    }

    /**
     * Any unknown pair falls back to the same text as a cleared alarm.
     */
    private String getHistoryAction(CommHistory his) {
        if (his.info_type == 0) {// 报警, 报警信息，0解除1报警
            if (his.value == 0) {
                return getString(R.string.slave_rf_alarminfo_realarm);
            } else if (his.value == 1) {
                return getString(R.string.slave_rf_alarminfo_alarm);
            }
        } else if (his.info_type == 1) {// 电池
            if (his.value == 0) {
                return getString(R.string.slave_rf_alarminfo_rebattery);
            } else if (his.value == 1) {
                return getString(R.string.slave_rf_alarminfo_battery_low);
            }
        } else if (his.info_type == 2) {//暂停/恢复信息，0恢复1暂停
            if (his.value == 0) {
                return getString(R.string.slave_rf_alarminfo_restart);
            } else if (his.value == 1) {
                return getString(R.string.slave_rf_alarminfo_pause);
            }
        }
        return getString(R.string.slave_rf_alarminfo_realarm);
    }

}
