/*
 * Android screen that creates or edits one heating-valve timer on an RF slave device. The timer's
 * start time, duration, weekday mask and temperature pairs are kept in byte fields on the activity
 * and copied into a CommTimerExtHv only when the timer is saved. onCreate reads the intent extras
 * and loads the slave's timer list. It then either copies an existing timer's fields or fills in
 * defaults, and builds one row Bundle per setting for TimeEditItemAdapter. Tapping a row opens a
 * wheel dialog, chosen by the row's title, whose confirm listener writes the fields and updates
 * that row's text. Save calls setCommTimer and then modify, and later device events arrive through
 * CallbackHandler.
 */
package com.galmevo.rf.heating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtHv;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Calendar;

public class HeatingTimerEditActivity extends BaseActivity {
    private ViewGroup viewGroupTimerMode;
    private View btnSimpleMode;
    private View btnAdvanceMode;
    private Button btnSave;
    private ListView sigleList;
    private TimeEditItemAdapter adapter;

    /**
     * Chooses between the simple and advanced row layouts for styles 1 and 3. initSubView
     * overwrites it for an existing timer, and refreshAddTimerList changes it when a mode button
     * is tapped.
     */
    private boolean isSimepleTimer = true;

    /**
     * Dispatch codes for showWheelDialog, picked in setOnItemClickListener by matching the row
     * title.
     */
    private static final int ACTION_TEMP_PERIOD = 0;
    private static final int ACTION_START_TEMP = 1;
    private static final int ACTION_END_TEMP = 2;
    private static final int ACTION_SET_TEMP = 3;
    private static final int ACTION_SET_TIME_ON = 4;
    private static final int ACTION_SET_TIME_OFF = 5;
    private static final int ACTION_TIME_PERIOD = 6;

    /**
     * Default duration in minutes for a new style 3 timer, so a start of 10:00 gives an end of
     * 10:30.
     */
    private static final int DEF_OFF_INTERVAL = 30;

    /**
     * The literal 07 is octal in Java and equals 7. Together these give a default style 6 period
     * of 07:00 to 22:00, that is (22 - 7) * 60 = 900 minutes.
     */
    private static final int INTELL_TEMP_TIME_DEFAULT_START = 07;
    private static final int INTELL_TEMP_TIME_DEFAULT_END = 22;

    /**
     * TEMP_INTERVAL is the integer part that setTimerValues uses for advanced defaults. TEMP_MIN
     * and TEMP_MAX are the default integer bounds of a new style 6 range.
     */
    private static final int TEMP_INTERVAL = 16;
    private static final int TEMP_MAX = 18;
    private static final int TEMP_MIN = 15;


    /**
     * One Bundle per list row, with the keys title, desc, show_right_ic, show_ext and optionally
     * ext_data. The last entry is always the repeat row that carries the week selector.
     */
    private Bundle[] data;
    /**
     * Zero means a new timer is being added; any other value is looked up in the slave's timer
     * list.
     */
    private int timerId;
    private int handle;
    /**
     * Timer type taken from the intent: 1, 3 and 6 get their own rows and defaults, and the value
     * is written to the timer's type on save.
     */
    private int style;
    private boolean isOff;

    private CommTimerExtHv commTimerExtHv;
    private ArrayList<CommTimer> commTimers;

    //定时器数据
    byte week;
    byte min;
    byte hour;
    short duration;

    /**
     * Each temperature is stored as an integer byte plus a tenths-digit byte, so 16 and 5 mean
     * 16.5. Simple mode sets the unused pairs to -1.
     */
    byte tmp_int;
    byte tmp_dec;

    byte start_tmp_int;
    byte start_tmp_dec;

    byte end_tmp_int;
    byte end_tmp_dec;

    byte max_tmp_int;
    byte max_tmp_dec;

    byte min_tmp_int;
    byte min_tmp_dec;



    /**
     * 所有温度选项
     */
    float[] tempValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because handle, timerId and style drive initTimerData.
        getExtraData();

        // On failure the alert is shown and the screen closes before any layout is set.
        if (!initTimerData()){
            AlertToast.showAlert(HeatingTimerEditActivity.this, getString(R.string.sys_dev_offline));
            Log.Activity.e("error param!");
            finish();
            return;
        }

        // Built before any wheel adapter or getHeatTempDec call, because both index into it.
        tempValues = initTempValue();

        // sigleList is assigned in initSubView, so that method must have run before setAdapter
        // below.
        setContentView(R.layout.activity_sigle_listview_);
        initListItemData();
        adapter = new TimeEditItemAdapter();
        sigleList.setAdapter(adapter);

        if (style == 6){
            setTitle(R.string.smart_tempe);
        }else {
            if (0 == timerId) {
                setTitle(getString(R.string.plug_time_add));
            } else {
                setTitle(getString(R.string.plug_time_edit));
            }
        }

    }

    /**
     * If there are no extras, the fields keep their defaults, so timerId stays 0 and the screen
     * acts as an add screen.
     */
    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
            timerId = bundle.getInt("id");
            style = bundle.getInt("style");
            isOff  = bundle.getBoolean("isOff");
        }
    }

    /**
     * 设置item数据
     */
    private void initListItemData() {
        // Row count depends on style and mode. For example, style 3 simple has start, end and
        // repeat rows, while style 3 advanced adds start and end temperatures for five rows.
        if (style == 1){
            if (isOff){
                data = new Bundle[2];
            }else if (isSimepleTimer){
                data = new Bundle[2];
            }else {
                data = new Bundle[3];
            }
        }else if (style == 3){
            if (isSimepleTimer){
                data = new Bundle[3];
            }else {
                data = new Bundle[5];
            }
        }else if (style == 6){
            data = new Bundle[3];
        }

        // Row titles here must match the strings compared in setOnItemClickListener, since that is
        // how each row gets its dialog.
        if (style == 1){
            if (isOff){
                setItemData(0, getString(R.string.v3_electric_begin_time), getTimerDesc(this), true, false);
            }else if (isSimepleTimer){
                setItemData(0, getString(R.string.v3_electric_begin_time), getTimerDesc(this), true, false);
            }else {
                setItemData(0, getString(R.string.appli_aircleaner_temper_desp), getTempStr(this), true, false);
                setItemData(1, getString(R.string.v3_electric_begin_time), getTimerDesc(this), true, false);
            }
        }else if (style == 3){
            if (isSimepleTimer){
                setItemData(0, getString(R.string.v3_electric_begin_time), getTimerDesc(this), true, false);
                setItemData(1, getString(R.string.v3_electric_end_time), getOffTimeDesc(this), true, false);
            }else {
                setItemData(0, getString(R.string.heating_start_temp), getPeridStartTemp(this), true, false);
                setItemData(1, getString(R.string.heating_end_temp), getPeridEndTemp(this), true, false);
                setItemData(2, getString(R.string.v3_electric_begin_time), getTimerDesc(this), true, false);
                setItemData(3, getString(R.string.v3_electric_end_time), getOffTimeDesc(this), true, false);
            }
        }else if (style == 6){
            setItemData(0, getString(R.string.temperature_keep_in), getSmartTemp(this), true, false);
            setItemData(1, getString(R.string.period_setting), getPeriodTimeDesc(this), true, false);
        }
        // The repeat row is always last, has no right icon and shows the week selector instead of
        // text.
        setItemData(data.length - 1, getString(R.string.timer_desp_repeat), "", false, true);
    }


    /**
     * End time is derived from the start time plus duration, so 23:45 with 30 minutes gives 00:15.
     */
    final String getOffTimeDesc(Context context){
        return String.format("%02d:%02d", getOffHour(), getOffMin());
    }

    final String getTimerDesc(Context context){
        return String.format("%02d:%02d", hour, min);
    }

    /**
     * Stores one row's display state. The week value is captured as it is at the time the row is
     * built.
     */
    private void setItemData(int index, String title, String desc,
                             boolean showRightIc, boolean showWeekSelet){
        data[index] = new Bundle();
        data[index].putString("title", title);
        data[index].putString("desc", desc);
        data[index].putBoolean("show_right_ic", showRightIc);
        data[index].putBoolean("show_ext", showWeekSelet);
        if (showWeekSelet){
            data[index].putInt("ext_data",week);
        }
    }


    /**
     * 获取定时器数据
     */
    private boolean initTimerData() {

        // Resolves the slave by handle. A missing slave or timer list makes onCreate show the
        // offline alert and close.
        Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
        if (slave == null || slave.comm_timer == null) {
            return false;
        }

        if (slave!=null){
            // For an offline device this path shows its own alert and finishes, and then onCreate
            // alerts and finishes as well.
            DevInfo mDevInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
            if (mDevInfo!=null && !mDevInfo.is_online) {
                AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
                finish();
                return false;
            }
        }

        commTimers = slave.comm_timer.timers;
        if (timerId != 0) {
            // The timer found by id is cast to CommTimerExtHv, and every field is copied so the
            // dialogs start from the saved values.
            commTimerExtHv = (CommTimerExtHv) findTimerById(timerId);
            if (commTimerExtHv == null){
                return false;
            }
            hour = commTimerExtHv.hour;
            min = commTimerExtHv.min;
            week = commTimerExtHv.week;
            duration = commTimerExtHv.duration;

            tmp_int = commTimerExtHv.tmp_int;
            tmp_dec = commTimerExtHv.tmp_dec;

            start_tmp_int = commTimerExtHv.start_tmp_int;
            start_tmp_dec = commTimerExtHv.start_tmp_dec;

            end_tmp_int = commTimerExtHv.end_tmp_int;
            end_tmp_dec = commTimerExtHv.end_tmp_dec;

            max_tmp_int = commTimerExtHv.max_tmp_int;
            max_tmp_dec = commTimerExtHv.max_tmp_dec;

            min_tmp_int = commTimerExtHv.min_tmp_int;
            min_tmp_dec = commTimerExtHv.min_tmp_dec;

        } else {
            // A new timer starts at the current wall-clock time, and its fields are later filled
            // by setCommTimer.
            commTimerExtHv = new CommTimerExtHv();
            Calendar c = Calendar.getInstance();
            hour = (byte) c.get(Calendar.HOUR_OF_DAY);
            min = (byte) c.get(Calendar.MINUTE);
            // Style 1 off timers start 30 minutes from now. At 23:50, hour becomes (23 + 80 / 60)
            // % 24 = 0 and min becomes 80 % 60 = 20, giving 00:20.
            if (style == 1 && isOff){
                hour += ((min+30)/60);
                hour %= 24;
                min = (byte) ((min+30)%60);
            }else if (style == 3){
                duration = DEF_OFF_INTERVAL;
            }else if (style == 6){
                // Style 6 defaults ignore the clock: the period runs from 07:00 to 22:00, the
                // range from 15.0 to 18.0 and the week mask is 62.
                hour  = INTELL_TEMP_TIME_DEFAULT_START;
                min = 0;
                duration = (INTELL_TEMP_TIME_DEFAULT_END - INTELL_TEMP_TIME_DEFAULT_START)*60;
                max_tmp_int = TEMP_MAX;
                max_tmp_dec = 0;
                min_tmp_int = TEMP_MIN;
                min_tmp_dec = 00;
                week = 62;
            }
        }
        return true;
    }

    /**
     * Linear scan that returns the first timer whose id matches, or null when the list is null or
     * has no match.
     */
    private CommTimer findTimerById(int id) {
        if (commTimers != null) {
            for (CommTimer timer : commTimers) {
                if (id == timer.id) {
                    return timer;
                }
            }
        }
        return null;
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        viewGroupTimerMode = (ViewGroup) findViewById(R.id.rel_timer_mode);
        btnSimpleMode = findViewById(R.id.air_plug_ext_timer_simple);
        btnAdvanceMode = findViewById(R.id.air_plug_ext_timer_advance);

        sigleList = (ListView) findViewById(R.id.listview_sigle);

        btnSave = (Button) findViewById(R.id.btn_sigle_list_page_bottom);
        this.setSubViewOnClickListener(btnSave);
        this.setSubViewOnClickListener(btnSimpleMode);
        this.setSubViewOnClickListener(btnAdvanceMode);

        // Style 6 and existing timers hide the simple/advanced switch, so an existing timer keeps
        // the mode it was saved with.
        if (style == 6){
            viewGroupTimerMode.setVisibility(View.GONE);
        }else if (timerId != 0){
            viewGroupTimerMode.setVisibility(View.GONE);
            // initListItemData reads isSimepleTimer and isOff, so they must be set from the timer
            // before the rows are built.
            isSimepleTimer = commTimerExtHv.isSimpleTimer();
            isOff = commTimerExtHv.isTimerOff();
        }else {
            // A new timer starts in simple mode with its temperatures reset. A new off timer also
            // hides the switch and sets the target to the minimum.
            btnSimpleMode.setSelected(true);
            setSimpleTimerValues();
            if (isOff){
                viewGroupTimerMode.setVisibility(View.GONE);
                setTimerOff();
            }
        }

        // A transparent selector, so the pressed look comes only from each row's
        // buildBgSeletorDrawable background.
        sigleList.setSelector(new ColorDrawable(0));

    }

    /**
     * 初始化简易定时器数值
     */
    private void setSimpleTimerValues(){
        // In simple mode the set and start temperatures are -1, and the end temperature is the
        // minimum heating temperature split into parts. For example, 5.5 would give 5 and 55 % 10
        // = 5.
        tmp_int = -1;
        tmp_dec = -1;

        start_tmp_int = -1;
        start_tmp_dec = -1;

        end_tmp_int = (byte) HeatingValveStat.HEATING_TEMP_MIN;
        end_tmp_dec = (byte) (HeatingValveStat.HEATING_TEMP_MIN *10%10);
    }


    /**
     * Advanced defaults use 16 as the integer part of all three temperatures, with the tenths
     * digit taken from the first wheel entry.
     */
    public void setTimerValues(){
        tmp_int = TEMP_INTERVAL;
        tmp_dec = getHeatTempDec(0);

        start_tmp_int = TEMP_INTERVAL;
        start_tmp_dec = getHeatTempDec(0);

        end_tmp_int = TEMP_INTERVAL;
        end_tmp_dec = getHeatTempDec(0);
    }


    /**
     * 设置定时关闭的数值
     */
    private void setTimerOff(){
        // An off timer holds the target at the lowest heating temperature, in the same int and
        // tenths form.
        tmp_int = (byte) HeatingValveStat.HEATING_TEMP_MIN;
        tmp_dec = (byte) (HeatingValveStat.HEATING_TEMP_MIN *10%10);
    }


    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        int id = v.getId();
        // Save copies the fields into the timer and sends it. A nonzero return shows a failure and
        // keeps the screen open, while zero returns result 1 and closes.
        if (id == R.id.btn_sigle_list_page_bottom) {
            setCommTimer();
            int ret = commTimerExtHv.modify(handle, 0);
            if (ret != 0) {
                AlertToast.showAlert(this, getString(R.string.common_fail));
            } else {
                setResult(1);
                finish();
            }
        }else if (id == R.id.air_plug_ext_timer_simple){
            // Taps on the mode that is already selected are ignored, so the edited temperature
            // values are not reset.
            if(!btnSimpleMode.isSelected()){
                onClickSimple();
            }
        } else if (id == R.id.air_plug_ext_timer_advance){
            if(!btnAdvanceMode.isSelected()){
                onClickAdvance();
            }
        }
    }

    /**
     * 设置定时器
     */
    private void setCommTimer() {
        // Every field is copied whatever the mode, so simple timers carry their -1 temperature
        // markers. enable is always set to true on save.
        commTimerExtHv.type = (byte) style;
        commTimerExtHv.enable = true;

        commTimerExtHv.hour = hour;
        commTimerExtHv.min = min;
        commTimerExtHv.week = week;
        commTimerExtHv.duration = duration;

        commTimerExtHv.tmp_int = tmp_int;
        commTimerExtHv.tmp_dec = tmp_dec;

        commTimerExtHv.start_tmp_int = start_tmp_int;
        commTimerExtHv.start_tmp_dec = start_tmp_dec;

        commTimerExtHv.end_tmp_int = end_tmp_int;
        commTimerExtHv.end_tmp_dec = end_tmp_dec;

        commTimerExtHv.max_tmp_int = max_tmp_int;
        commTimerExtHv.max_tmp_dec = max_tmp_dec;

        commTimerExtHv.min_tmp_int = min_tmp_int;
        commTimerExtHv.min_tmp_dec = min_tmp_dec;
    }

    /**
     * 简易定时器
     */
    private void onClickSimple(){
        // The values are reset before the rows are rebuilt, so the new rows show the defaults of
        // the chosen mode.
        setSimpleTimerValues();
        refreshAddTimerList(true);
    }


    /**
     * 高级定时器
     */
    private void onClickAdvance(){
        setTimerValues();
        refreshAddTimerList(false);
    }


    /**
     * 刷新定时器界面
     */
    private void refreshAddTimerList(boolean isSimple){
        // Both buttons are updated so exactly one stays selected. The rows are rebuilt because
        // their count and titles depend on the mode.
        isSimepleTimer = isSimple;
        btnSimpleMode.setSelected(isSimepleTimer);
        btnAdvanceMode.setSelected(!isSimepleTimer);
        initListItemData();
        adapter.notifyDataSetChanged();
    }


    /**
     * Any action that is not a range or a time, which here is set, start or end temperature, goes
     * to the single-wheel temperature dialog.
     */
    final void showWheelDialog(int action, final TextView descView) {
        if (action == ACTION_TEMP_PERIOD){
            showTempPeriodDialog(descView);
        }else if (action == ACTION_TIME_PERIOD){
            showTimePeriodDialog(descView);
        }else if (action == ACTION_SET_TIME_ON){
            showTimeDialog(descView, true);
        }else if (action == ACTION_SET_TIME_OFF){
            showTimeDialog(descView, false);
        }else {
            showTempDialog(descView, action);
        }
    }


    /**
     * 显示温度调节范围
     */
    private void showTempPeriodDialog(final TextView descView){
        // wheel1 edits the lower bound of the kept range and wheel2 the upper bound, and both use
        // the tempValues index.
        final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(HeatingTimerEditActivity.this, null);
        attach.centerView.setVisibility(View.VISIBLE);
        attach.initWheelVisibleItems(3);

        attach.wheel1.setVisibility(View.VISIBLE);
        attach.wheel1.setAdapter(getTempAdapter());
        attach.wheel1.setCurrentItem(getHeatTempId(min_tmp_int, min_tmp_dec));
        attach.wheel1.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // If the new minimum is below HEATING_TEMP_MAX, the list has a next entry. If the
                // maximum is under the minimum, it moves one step above it, so minimum 5 with
                // maximum 3 sets the maximum to 6. At the top, the maximum snaps to the last
                // entry.
                if ((wheel.getCurrentItems()+1)*HeatingValveStat.HEATING_TEMP_STUP +HeatingValveStat.HEATING_TEMP_MIN
                        <HeatingValveStat.HEATING_TEMP_MAX){
                    if (attach.wheel2.getCurrentItems() < wheel.getCurrentItems()){
                        attach.wheel2.setCurrentItem(wheel.getCurrentItems() + 1);
                    }
                }else {
                    attach.wheel2.setCurrentItem(tempValues.length-1, true);
                }
            }
        });

        attach.wheel2.setVisibility(View.VISIBLE);
        attach.wheel2.setAdapter(getTempAdapter());
        attach.wheel2.setCurrentItem(getHeatTempId(max_tmp_int, max_tmp_dec));
        attach.wheel2.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The condition holds for any index above 0. If the maximum falls under the
                // minimum, the minimum moves one step below it. At index 0 the minimum is pinned
                // to 0.
                if ((wheel.getCurrentItems()+1)*HeatingValveStat.HEATING_TEMP_STUP +HeatingValveStat.HEATING_TEMP_MIN
                        >HeatingValveStat.HEATING_TEMP_MIN+HeatingValveStat.HEATING_TEMP_STUP){
                    if (wheel.getCurrentItems() < attach.wheel1.getCurrentItems()){
                        attach.wheel1.setCurrentItem(wheel.getCurrentItems() - 1, true);
                    }
                }else {
                    attach.wheel1.setCurrentItem(0);
                }
            }
        });

        showDialog(attach, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the confirm button commits the wheels. Scrolling alone does not change the
                // fields.
                min_tmp_int = getHeatTempInt(attach.wheel1.getCurrentItems());
                min_tmp_dec = getHeatTempDec(attach.wheel1.getCurrentItems());
                max_tmp_int = getHeatTempInt(attach.wheel2.getCurrentItems());
                max_tmp_dec = getHeatTempDec(attach.wheel2.getCurrentItems());

                descView.setText(getSmartTemp(HeatingTimerEditActivity.this));
            }
        }, getString(R.string.temperature_keep_in));

    }


    /**
     * 获取温度范围描述
     */
    final String getSmartTemp(Context context){

        // Combines the parts, so 15 and 0 give 15.0. Both values are then clamped to the
        // selectable span, from the first wheel entry up to HEATING_TEMP_MAX.
        float min = min_tmp_int+min_tmp_dec/10f;
        float max = max_tmp_int+max_tmp_dec/10f;

        min = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP,
                HeatingValveStat.HEATING_TEMP_MAX, min);

        max = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP,
                HeatingValveStat.HEATING_TEMP_MAX, max);

        // Converted to the display unit, formatted to one decimal and followed by the unit string.
        // If the two clamped values are equal, only one temperature is shown, otherwise the text
        // is "min-max".
        String desc = MyUtils.getFormat(MyUtils.getDisplayTemp(context,min), 1).toString()
                +  MyUtils.getTempUintString(context);

        if (max != min){
            desc += ("-"+ MyUtils.getFormat(MyUtils.getDisplayTemp(context,max), 1).toString()
                    +  MyUtils.getTempUintString(context));
        }

        return desc;
    }


    /**
     * 显示时间范围
     */
    private void showTimePeriodDialog(final TextView descView){
        // Both wheels select whole hours. The start wheel begins at hour, and the end wheel begins
        // at the end hour derived from the duration.
        final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(HeatingTimerEditActivity.this, null);
        attach.centerView.setVisibility(View.VISIBLE);
        attach.initWheelVisibleItems(3);

        attach.wheel1.setVisibility(View.VISIBLE);
        attach.wheel1.setLabel(getString(R.string.timeformat_hour));
        attach.wheel1.setAdapter(getHourAdapter());

        attach.wheel2.setVisibility(View.VISIBLE);
        attach.wheel2.setLabel(getString(R.string.timeformat_hour));
        attach.wheel2.setAdapter(getHourAdapter());

        attach.wheel1.setCurrentItem(hour);
        attach.wheel2.setCurrentItem(getOffHour());


        showDialog(attach, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Periods run on whole hours, so min is forced to 0.
                min = 0;
                hour = (byte) attach.wheel1.getCurrentItems();

                // An end at or before the start wraps into the next day. Start 22 and end 6 give
                // (24 - 22 + 6) * 60 = 480 minutes, and equal hours give a full 1440.
                if (attach.wheel2.getCurrentItems() <= attach.wheel1.getCurrentItems()){
                    duration = (short) ((24-attach.wheel1.getCurrentItems() +  attach.wheel2.getCurrentItems()) * 60);
                }else {
                    duration = (short) ((attach.wheel2.getCurrentItems() - attach.wheel1.getCurrentItems()) * 60);
                }

                descView.setText(getPeriodTimeDesc(HeatingTimerEditActivity.this));
            }
        }, getString(R.string.period_setting));
    }

    /**
     * 获取时间范围描述
     */
    final String getPeriodTimeDesc(Context context){
        // Minutes are always printed as 00. When the end hour is not after the start, the next-day
        // text goes before the end, as in 22:00-<next day>06:00.
        String desc = String.format("%02d:%02d", hour, 0) + "-";
        if (hour >= getOffHour()){
            desc += context.getResources().getString(R.string.intell_temp_nextday);
        }
        desc +=String.format("%02d:%02d", getOffHour(), 0);
        return desc;
    }


    /**
     * Adds whole hours from the duration plus start minutes and wraps at 24. Hour 22, min 30 and
     * duration 165 give (22 + 195 / 60) % 24 = 1.
     */
    private int getOffHour(){
        return (hour +((duration+min)/60))%24;
    }

    /**
     * Minute of the end time. With min 30 and duration 165, (30 + 165) % 60 = 15, so the end is
     * 01:15.
     */
    private int getOffMin(){
        return (min+duration)%60;
    }


    /**
     * 初始化温度值
     */
    private float[] initTempValue() {
        // The entry count is (MAX - MIN) / STEP truncated, and each entry is one step above the
        // previous, rounded to one decimal. MIN itself is never offered. For example, 5, 30 and
        // 0.5 would give 50 entries from 5.5 to 30.0.
        float[] tempValues = new float[(int) ((HeatingValveStat.HEATING_TEMP_MAX - HeatingValveStat.HEATING_TEMP_MIN) / HeatingValveStat.HEATING_TEMP_STUP)];
        for (int i = 0; i < tempValues.length; i++) {
            tempValues[i] = MyUtils.getFormat(HeatingValveStat.HEATING_TEMP_MIN + (i + 1) * HeatingValveStat.HEATING_TEMP_STUP, 1).floatValue();

        }
        return tempValues;
    }


    /**
     * 根据系统单位获取适配器
     */
    private StringWheelAdapter getTempAdapter(){
        // Labels are converted to the display unit, but the values stored back into the fields
        // always come from tempValues in the base unit.
        ArrayList<String> tempList = new ArrayList<>();
        for (int i = 0; i < tempValues.length; i++) {
            tempList.add("" + MyUtils.getDisplayTemp(this, tempValues[i]));
        }
        return new StringWheelAdapter(tempList, 0);
    }

    /**
     * Inverse of the tempValues formula, truncated to an int. With MIN 5 and STEP 0.5, 16.5 maps
     * to (16.5 - 5.5) / 0.5 = 22.
     */
    private int getHeatTempId(int tempInt, int tempDec) {
        return (int) ((tempInt+tempDec/10f-HeatingValveStat.HEATING_TEMP_MIN-HeatingValveStat.HEATING_TEMP_STUP)/HeatingValveStat.HEATING_TEMP_STUP);
    }

    /**
     * Truncates the entry to its integer part, so 16.5 gives 16.
     */
    final byte getHeatTempInt(int index){
        return (byte) tempValues[index];
    }

    /**
     * Tenths digit of the entry, so 16.5 gives 165 % 10 = 5.
     */
    final byte getHeatTempDec(int index){
        return (byte) (tempValues[index] * 10 % 10);
    }

    /**
     * 显示温度调节框
     */
    private void showTempDialog(final TextView descView, final int action) {
        final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(HeatingTimerEditActivity.this, null);
        attach.initWheelVisibleItems(3);
        attach.wheel1.setVisibility(View.VISIBLE);
        // Non-cyclic, so the wheel stops at the lowest and highest temperatures instead of
        // wrapping.
        attach.wheel1.setCyclic(false);
        attach.wheel1.setAdapter(getTempAdapter());


        attach.wheel1.setLabel(MyUtils.getTempUintString(getBaseContext()));

        // The initial position comes from whichever temperature pair the action edits.
        if (action == ACTION_SET_TEMP){
            attach.wheel1.setCurrentItem(getHeatTempId(tmp_int, tmp_dec));
        }else if (action == ACTION_START_TEMP){
            attach.wheel1.setCurrentItem(getHeatTempId(start_tmp_int, start_tmp_dec));
        }else if (action == ACTION_END_TEMP){
            attach.wheel1.setCurrentItem(getHeatTempId(end_tmp_int, end_tmp_dec));
        }

        showDialog(attach, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes back only the pair chosen by action and refreshes the tapped row's text
                // with the matching formatter.
                if (action == ACTION_SET_TEMP){
                    tmp_int = getHeatTempInt(attach.wheel1.getCurrentItems());
                    tmp_dec = getHeatTempDec(attach.wheel1.getCurrentItems());
                    descView.setText(getTempStr(getBaseContext()));
                }else if (action == ACTION_START_TEMP){
                    start_tmp_int = getHeatTempInt(attach.wheel1.getCurrentItems());
                    start_tmp_dec = getHeatTempDec(attach.wheel1.getCurrentItems());
                    descView.setText(getPeridStartTemp(getBaseContext()));
                }else if (action == ACTION_END_TEMP){
                    end_tmp_int = getHeatTempInt(attach.wheel1.getCurrentItems());
                    end_tmp_dec = getHeatTempDec(attach.wheel1.getCurrentItems());
                    descView.setText(getPeridEndTemp(getBaseContext()));
                }

            }
        }, getString(R.string.appli_aircleaner_temper_desp));
    }


    /**
     * 显示设置时间对话框
     * @param isStart 开始时间
     */
    private void showTimeDialog(final TextView descView, final boolean isStart){
        final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(HeatingTimerEditActivity.this, null);

        attach.initWheelVisibleItems(5);

        attach.wheel1.setVisibility(View.VISIBLE);
        attach.wheel1.setCyclic(false);
        attach.wheel1.setAdapter(getHourAdapter());
        attach.wheel1.setLabel(getString(R.string.timeformat_hour));

        attach.wheel2.setVisibility(View.VISIBLE);
        attach.wheel2.setCyclic(false);
        attach.wheel2.setAdapter(getMinAdapter());
        attach.wheel2.setLabel(getString(R.string.timeformat_min));

        // The start dialog shows hour and min, and the end dialog shows the end time derived from
        // duration.
        if (isStart){
            attach.wheel1.setCurrentItem(hour);
            attach.wheel2.setCurrentItem(min);
        }else {
            attach.wheel1.setCurrentItem(getOffHour());
            attach.wheel2.setCurrentItem(getOffMin());
        }

        View.OnClickListener o = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isStart){
                    hour = (byte) attach.wheel1.getCurrentItems();
                    min = (byte) attach.wheel2.getCurrentItems();
                    descView.setText(getTimerDesc(HeatingTimerEditActivity.this));

                }else {
                    // Editing the end changes only duration, so the start stays fixed. Start 22:30
                    // and end 01:15 give (75 - 1350 + 1440) % 1440 = 165 minutes, and an end equal
                    // to the start gives 0.
                    int offHour = attach.wheel1.getCurrentItems();
                    int offMin  = attach.wheel2.getCurrentItems();
                    duration = (short) (((offHour*60+offMin) - hour*60 - min + 24*60) % (24*60));
                    descView.setText(getOffTimeDesc(HeatingTimerEditActivity.this));
                }

            }
        };

        showDialog(attach, o, getString(isStart ? R.string.v3_electric_begin_time : R.string.v3_electric_end_time));
    }


    /**
     * Clamps into the selectable span before formatting, so the -1 markers of simple mode display
     * as the lowest selectable temperature. The two methods below format their pairs the same way.
     */
    public String getTempStr(Context context) {
        float temp = tmp_int + tmp_dec / 10f;
        return MyUtils.getFormat(MyUtils.getDisplayTemp(context,
                MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP,
                        HeatingValveStat.HEATING_TEMP_MAX, temp)), 1).toString()
                + MyUtils.getTempUintString(context);
    }

    public String getPeridStartTemp(Context context) {
        float temp = start_tmp_int + start_tmp_dec / 10f;
        return MyUtils.getFormat(MyUtils.getDisplayTemp(context,
                MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP,
                        HeatingValveStat.HEATING_TEMP_MAX, temp)), 1).toString()
                + MyUtils.getTempUintString(context);
    }

    public String getPeridEndTemp(Context context) {
        float temp = end_tmp_int + end_tmp_dec / 10f;
        return MyUtils.getFormat(MyUtils.getDisplayTemp(context,
                MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP,
                        HeatingValveStat.HEATING_TEMP_MAX, temp)), 1).toString()
                + MyUtils.getTempUintString(context);
    }



    /**
     * Every dialog goes through UIHelper.showDefualtDialog. The listener runs when the dialog is
     * confirmed.
     */
    private void showDialog(CustomSlidDialog.WheelViewDialogAttach attach, View.OnClickListener lis, String title) {
        UIHelper.showDefualtDialog(HeatingTimerEditActivity.this, attach, lis, title);
    }

    /**
     * 24 entries, 00 to 23, so a wheel index equals the hour value.
     */
    private StringWheelAdapter getHourAdapter(){
        ArrayList<String> stringValues = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            stringValues.add(String.format("%02d", i));
        }
        return new StringWheelAdapter(stringValues, 0);
    }


    /**
     * 60 entries, 00 to 59, so a wheel index equals the minute.
     */
    private StringWheelAdapter getMinAdapter(){
        ArrayList<String> stringValues = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            stringValues.add(String.format("%02d", i));
        }
        return new StringWheelAdapter(stringValues, 0);
    }

    /**
     * Item的 样式
     */
    class TimeEditItemAdapter extends BaseAdapter{

        private TimeEditItemAdapter() {
        }

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is not reused. Each call inflates a fresh holder, so no extra view or
         * listener from an earlier row carries over.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TimeItemHodler hodler = new TimeItemHodler(parent);
            View view = hodler.itemRoot;
            view.setTag(hodler);
            Bundle bundle = data[position];
            hodler.title.setText(bundle.getString("title"));
            hodler.desc.setText(bundle.getString("desc"));

            // Rows with a chevron get it tinted with main_color, and the others have their icon
            // image removed.
            if (bundle.getBoolean("show_right_ic")){
                hodler.itemIc.setColorFilter(main_color);
            }else {
                hodler.itemIc.setImageDrawable(null);
            }

            // The week selector writes straight into the week field, which setCommTimer later
            // sends.
            if (bundle.getBoolean("show_ext")){
                WeekSelectView selectView = new WeekSelectView(parent.getContext());
                selectView.setWeek(bundle.getInt("ext_data"));
                selectView.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {
                    @Override
                    public void weekChangeLister(WeekSelectView view, int weekSet) {
                        week = (byte) weekSet;
                    }
                });
                hodler.addExtraContent(selectView);
            }else {
                hodler.resetItemExt();
            }

            setOnItemClickListener(hodler, bundle.getString("title"));
            return view;

        }

        /**
         * The dialog is chosen by comparing the row title with the same strings used to build the
         * rows. An unknown title falls back to the range dialog, and the repeat row gets no click
         * listener.
         */
        private void setOnItemClickListener(final TimeItemHodler hodler, String title){

            int action = ACTION_TEMP_PERIOD;
            if (getString(R.string.temperature_keep_in).equals(title)){
               action = ACTION_TEMP_PERIOD;
            }else if (getString(R.string.heating_start_temp).equals(title)){
                action = ACTION_START_TEMP;
            }else if (getString(R.string.heating_end_temp).equals(title)){
                action = ACTION_END_TEMP;
            }else if (getString(R.string.appli_aircleaner_temper_desp).equals(title)){
                action = ACTION_SET_TEMP;
            }else if (getString(R.string.v3_electric_begin_time).equals(title)){
                action = ACTION_SET_TIME_ON;
            }else if (getString(R.string.v3_electric_end_time).equals(title)){
                action = ACTION_SET_TIME_OFF;
            }else if (getString(R.string.period_setting).equals(title)){
                action = ACTION_TIME_PERIOD;
            }else if (getString(R.string.timer_desp_repeat).equals(title)){
                return;
            }

            final int finalAction = action;
            hodler.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWheelDialog(finalAction, hodler.desc);
                }
            });
        }
    }


    class TimeItemHodler{
        private View itemRoot;
        private View bar;
        private TextView title;
        TextView desc;
        private ImageView itemIc;
        private FrameLayout itemExt;
        private int extItemDefHeight;

        /**
         * Inflates one row and gives its clickable bar a pressed and normal background. The extra
         * area defaults to 16dp.
         */
        public TimeItemHodler(ViewGroup parent){
            itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_sigle_list_item_style, parent, false);
            bar = itemRoot.findViewById(R.id.item_content);
            title = (TextView) itemRoot.findViewById(R.id.item_title);
            desc = (TextView) itemRoot.findViewById(R.id.item_desc);
            itemIc = (ImageView) itemRoot.findViewById(R.id.item_right_ic);
            itemExt = (FrameLayout) itemRoot.findViewById(R.id.item_ext_content);
            extItemDefHeight = ScreenUtil.dp2px(parent.getContext(), 16);
            bar.setBackgroundDrawable(buildBgSeletorDrawable());
            itemExt.setBackgroundDrawable( new ColorDrawable(0));

        }

        public void addExtraContent(View contentView){

            // If the extra area has a positive height, it is pushed down by that height as a top
            // margin and resized to the bar's height.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemExt.getLayoutParams();
            if (params.height >0){
                params.topMargin = params.height;
                params.height = bar.getLayoutParams().height;
                itemExt.setLayoutParams(params);
            }

            // Adds the content view only when the area is empty, so at most one selector is
            // attached.
            if (itemExt.getChildCount() == 0) {
                itemExt.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        }

        /**
         * Removes the extra content and restores the 16dp default height.
         */
        public void resetItemExt(){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,extItemDefHeight);
            itemExt.removeAllViews();
            itemExt.setLayoutParams(params);
        }
    }


    /**
     * The pressed state must be added first, because StateListDrawable uses the first matching
     * state and the empty state set matches every state.
     */
    private Drawable buildBgSeletorDrawable(){
        StateListDrawable bgSeletot = new StateListDrawable();

        LineDrawable lineDrawable = new LineDrawable(getResources().getColor(R.color.deep_gray_line),
                getResources().getColor(R.color.light_gray));
        bgSeletot.addState(new int[]{android.R.attr.state_pressed}, lineDrawable);

        lineDrawable = new LineDrawable(getResources().getColor(R.color.deep_gray_line),
                getResources().getColor(R.color.white));

        bgSeletot.addState(new int[]{}, lineDrawable);
        return bgSeletot;
    }

    /**
     * Fills the bounds with bgColor and draws a 2px line in lineColor along the top and bottom
     * edges. setAlpha and setColorFilter have no effect.
     */
    private class LineDrawable extends Drawable{
        private int lineColor;
        private int bgColor ;
        private Paint mPaint;

        public LineDrawable(int lineColor, int bgColor){
            this.lineColor = lineColor;
            this.bgColor = bgColor;

            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(2);

            mPaint.setColor(lineColor);

        }


        @Override
        public void draw(Canvas canvas) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            canvas.drawColor(bgColor);
            canvas.drawLine(0, 0, width, 0, mPaint);
            canvas.drawLine(0, height, width, height,  mPaint);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }


    @Override
    public void CallbackHandler(int event, int error, int c_handle) {
        super.CallbackHandler(event, error, c_handle);
        Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, error, c_handle));
        // Handles device events by number: 1297 closes the screen, 1298, 2002 and 2003 show a
        // failure and 2004 shows a timer conflict. All other events are ignored.
        switch (event) {
            case 1297:
                finish();
                break;
            case 1298:
            case 2002:
            case 2003:
                AlertToast.showAlert(HeatingTimerEditActivity.this, getString(R.string.common_fail));
                break;
            case 2004:
                AlertToast.showAlert(HeatingTimerEditActivity.this, getString(R.string.common_timer_conflict));
                break;
            default:
                break;
        }
    }

}
