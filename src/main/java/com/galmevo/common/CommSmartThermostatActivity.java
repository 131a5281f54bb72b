/*
 * Provides an abstract screen for editing a smart-thermostat rule made of a temperature range, a
 * daily hour window, a weekday selection and a mode; subclasses supply the defaults, temperature
 * bounds, mode lists and the send step. On creation it reads a "handle" extra, loads the current
 * AcTempCtrl through refreshTempCtrl and copies its fields into local state, or falls back to
 * subclass defaults when the stored minimum temperature is outside the allowed bounds. initSubView
 * renders that state, and taps open wheel dialogs whose confirm callbacks overwrite the fields and
 * labels. Saving writes every field back into the same AcTempCtrl object and passes it to sendCmd
 * only when the handle is nonzero.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.CLib;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.CustomSlidDialog.WheelViewDialogAttach;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public abstract class CommSmartThermostatActivity extends BaseActivity
{
    /**
     * Rule loaded by refreshData; save mutates this object in place before sending it, and when it
     * is null save just closes the screen.
     */
    protected AcTempCtrl acTempCtrl;
    /**
     * Taken from the "handle" intent extra, 0 when absent; a zero handle makes save close without
     * calling sendCmd.
     */
    protected int handle;
    TextView minTempTv, maxTempTv, startTimeTv, endTimeTv;
    ToggleButton modeSwich;
    private WeekSelectView weekSelectView;
    /**
     * These start values are assigned again in onCreate and, when a rule loads, overwritten by
     * refreshData.
     */
    int minTemp = getTempDefaultMin();
    int maxTemp = getTempDefaultMax();
    /**
     * Hours 0 to 23 as picked on the time wheels; an end hour not after the start hour is labelled
     * as the next day.
     */
    int startTime = getTimeDefaultStart();
    int endTime = getTempDefaultEnd();
    int week = getWeekDefault();
    /**
     * Mode id of the rule, looked up in mModeByteList to find its display name.
     */
    byte mode;
    private Button saveBtn;
    private View temperatureRl, periodRl, viewModeArrow;
    private TextView txtvMode;
    /**
     * Parallel lists: the name at index i belongs to the id at index i in mModeByteList.
     */
    private ArrayList<String> mModeStringList;
    ArrayList<Byte> mModeByteList;
    /**
     * True selects the two-state toggle for mode; false selects the text label plus wheel dialog.
     */
    private boolean isUseBooleanMode;

    protected abstract byte getDefaultMode();

    protected abstract byte getModeIdByRoomtemp();

    /**
     *
     * @param stringArr  与模式id一一对应的名称列表
     * @param mobecbyteArr  模式id列表
     * @param b  是否用开关切换模式
     */
    protected void setModeStringList(ArrayList<String> stringArr, ArrayList<Byte> mobecbyteArr, boolean b){
        // Both lists are kept by reference, so later changes by the caller show up here.
        this.mModeStringList = stringArr;
        this.mModeByteList = mobecbyteArr;
        this.isUseBooleanMode = b;
    }

    /**
     * Base version always answers false; toggle-mode subclasses override this together with
     * getModeByIsFirstMode so a tap can flip between two ids.
     */
    protected boolean isFirstMode(byte id){
        return false;
    }
    /**
     * Base version ignores the flag and keeps the current mode, so a tap in toggle mode changes
     * nothing unless overridden.
     */
    protected byte getModeByIsFirstMode(boolean b){
        return mode;
    }


    protected abstract int getTimeDefaultStart();

    protected abstract int getTempDefaultMax();

    protected abstract int getTempDefaultMin();

    protected abstract int getTempDefaultEnd();

    protected abstract int getWeekDefault();

    protected abstract AcTempCtrl refreshTempCtrl();

    /**
     * Result 0 means success; any other value is handed to CLib.showRSErro as the error code.
     */
    protected abstract int sendCmd(AcTempCtrl currentTempCtrl);

    /**
     * true asks for the upper bound, false for the lower; refreshData treats both as inclusive.
     */
    protected abstract int getTempRangValue(boolean isMax);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        minTemp = getTempDefaultMin();
        maxTemp = getTempDefaultMax();
        startTime = getTimeDefaultStart();
        endTime = getTimeDefaultStart();
        week = getWeekDefault();
        super.onCreate(savedInstanceState);
        // Runs before setContentView; refreshData may call finish when no rule is available, yet
        // the layout is still set afterwards.
        initIntentData();
        setContentView(R.layout.activity_smart_thermostate);
        setTitleVisibility(true);
        setTitle(R.string.smart_tempe);
    }

    private void initIntentData() {
        Intent intent = getIntent();
        handle = intent.getIntExtra("handle", 0);
        refreshData();
    }

    protected void initSubView(){

        super.initSubView();

        txtvMode = (TextView) findViewById(R.id.txt_temperset_mode);
        viewModeArrow = findViewById(R.id.img_item_mode_arrow);
        temperatureRl = findViewById(R.id.temperatureRl);
        periodRl = findViewById(R.id.periodRl);
        minTempTv = (TextView) findViewById(R.id.minTempTv);
        maxTempTv = (TextView) findViewById(R.id.maxTempTv);

        // Equal bounds show one value with the unit; otherwise, for example 20 and 26, the labels
        // read "20" and "-26" followed by the unit string.
        if (minTemp == maxTemp)
        {
            minTempTv.setText("");
            maxTempTv.setText(MyUtils.getDisplayTemp(this, maxTemp) + MyUtils.getTempUintString(this));
        }
        else
        {
            minTempTv.setText("" + MyUtils.getDisplayTemp(this, minTemp));
            maxTempTv.setText("-" + MyUtils.getDisplayTemp(this, maxTemp) + MyUtils.getTempUintString(this));
        }
        startTimeTv = (TextView) findViewById(R.id.startTimeTv);
        endTimeTv = (TextView) findViewById(R.id.endTimeTv);
        startTimeTv.setText(startTime + ":00");
        // For start 22 and end 6 the end label reads "-", the next-day string, then "6:00"; equal
        // hours are also treated as next day.
        if (startTime >= endTime)
        {
            endTimeTv.setText("-" + getString(R.string.intell_temp_nextday) + endTime + ":00");
        }
        else
        {
            endTimeTv.setText("-" + endTime + ":00");
        }

        modeSwich = (ToggleButton) findViewById(R.id.modeSwich);
        // Only restyles the toggle (checked: left-aligned red, unchecked: right-aligned blue); the
        // mode value itself changes in the click handler.
        modeSwich.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @SuppressLint("RtlHardcoded")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    modeSwich.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    modeSwich.setTextColor(getResources().getColor(R.color.red_font_color));
                }
                else
                {
                    modeSwich.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    modeSwich.setTextColor(getResources().getColor(R.color.blue_font_color));
                }
            }
        });
        // Called after the listener is attached so that an initial setChecked that changes state
        // also applies the matching style.
        setMode(mode);



        weekSelectView = (WeekSelectView) findViewById(R.id.weekSelectView);
        // The selection is kept in week immediately but reaches the device only when save is
        // pressed.
        weekSelectView.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener()
        {
            @Override
            public void weekChangeLister(WeekSelectView weekSetView, int w)
            {
                week = w;
                Log.Activity.e("week=" + w);
            }
        });
        weekSelectView.setWeek(week);

        saveBtn = (Button) findViewById(R.id.saveBtn);
        setOnClickListner(temperatureRl, periodRl, modeSwich, saveBtn);

        // Shows either the toggle or the text-and-arrow pair, matching how mode is chosen.
        if(isUseBooleanMode){
            modeSwich.setVisibility(View.VISIBLE);
            txtvMode.setVisibility(View.GONE);
            viewModeArrow.setVisibility(View.GONE);
        }else {
            modeSwich.setVisibility(View.GONE);
            txtvMode.setVisibility(View.VISIBLE);
            viewModeArrow.setVisibility(View.VISIBLE);
        }


        // The whole mode row is clickable and shares the branch for the toggle below.
        final View modeRL = findViewById(R.id.modeRl);
        setSubViewOnClickListener(modeRL);

    }

    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.temperatureRl)
        {
            showTempDialog();
        }
        else if (id == R.id.periodRl)
        {
            showTimeDialog();
        }
        else if (id == R.id.modeSwich || id == R.id.modeRl)
        {
            if(isUseBooleanMode){
                // Asks for the id on the opposite side: if the current mode counts as first, the
                // non-first id is requested, and the UI is updated to match.
                mode = getModeByIsFirstMode(!isFirstMode(mode));
                setMode(mode);
            }else{
                showChooseModeWheel();
            }
        }
        else if (id == R.id.saveBtn)
        {
            if (null == acTempCtrl)
            {
                finish();
            }
            else
            {
                // enable is always set true on save; the int fields are narrowed to byte for the
                // control structure.
                acTempCtrl.mode = mode;
                acTempCtrl.enable = true;
                acTempCtrl.temp_min = (byte) minTemp;
                acTempCtrl.temp_max = (byte) maxTemp;
                acTempCtrl.week = (byte) week;
                acTempCtrl.begin_hour = (byte) startTime;
                acTempCtrl.end_hour = (byte) endTime;
                // The screen closes in every branch; a send error is reported before closing, not
                // retried.
                if (handle != 0)
                {
                    int sRet = sendCmd(acTempCtrl);  // 发送增加修改
                    if (sRet != 0)
                    {
                        CLib.showRSErro(getBaseContext(), sRet);
                    }
                    finish();
                }
                else
                {
                    finish();
                }
            }
        }
    }
    /**
     * Ids not in the list map to index 0, so the first name is shown for them.
     */
    final String getStringByteMode(byte mode){
        int idx = getIdxOfModeArr(mode);
        return mModeStringList.get(idx);
    }

    /**
     * Linear search; the Byte element is unboxed, so the comparison is by value.
     */
    private int getIdxOfModeArr(byte mode) {
        for(int i = 0 ; i < mModeByteList.size(); i++){
            if(mModeByteList.get(i)==mode)
                return i;
        }
        return 0;
    }

    private void showChooseModeWheel() {
        showModeDialog(txtvMode);
    }

    private void setMode(byte id){
        if(isUseBooleanMode){
            modeSwich.setChecked(isFirstMode(id));
        }else{
            txtvMode.setText(
                    getStringByteMode(id)
            );
        }
    }

    private void refreshData()
    {
        acTempCtrl = refreshTempCtrl();
        if (null == acTempCtrl)
        {
            finish();
        }
        else
        {
            // Local copy; it is written to the field only when the loaded rule passes the range
            // check.
            byte mode = acTempCtrl.mode;

            // 最低温度不在有效范围内时使用默认值
            if (acTempCtrl.temp_min>=getTempRangValue(false) && acTempCtrl.temp_min<=getTempRangValue(true))
            {
                minTemp = acTempCtrl.temp_min;
                maxTemp = acTempCtrl.temp_max;
                startTime = acTempCtrl.begin_hour;
                endTime = acTempCtrl.end_hour;
                week = acTempCtrl.week;
                this.mode = mode;
            }
            else
            {
                minTemp = getTempDefaultMin();
                maxTemp = getTempDefaultMax();
                startTime = getTimeDefaultStart();
                endTime = getTempDefaultEnd();
                week = getWeekDefault();
                this.mode = getDefaultMode();
            }

        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Copies the loaded rule's temperatures and hours back into the fields, dropping unsaved
        // picks; week and mode are left as edited.
        minTemp = acTempCtrl.temp_min;
        maxTemp = acTempCtrl.temp_max;
        startTime = acTempCtrl.begin_hour;
        endTime = acTempCtrl.end_hour;
    }

    private void showTempDialog()
    {
        // 创建
        final WheelViewDialogAttach attach = new WheelViewDialogAttach(this, null);
        attach.centerView.setVisibility(View.VISIBLE);
        attach.initWheelVisibleItems(3);

        attach.wheel1.setVisibility(View.VISIBLE);
        attach.wheel1.setCyclic(true);
        // Wheel items are offsets from the lower bound: with bounds 16..30, minTemp 20 sits at
        // item 4.
        attach.wheel1.setAdapter(new NumericWheelAdapter(this, getTempRangValue(false), getTempRangValue(true), 31));
        attach.wheel1.setCurrentItem(minTemp - getTempRangValue(false));
        attach.wheel1.addScrollingListener(new OnWheelScrollListener()
        {
            @Override
            public void onScrollingStarted(WheelView wheel)
            {
            }

            @Override
            public void onScrollingFinished(WheelView wheel)
            {
                // If the minimum reaches the upper bound the max wheel jumps to its last item
                // (upper minus lower); otherwise a max below the new min moves the max wheel to
                // one item above the min wheel. maxTemp itself is only updated when the dialog is
                // confirmed.
                minTemp = attach.wheel1.getCurrentItems() + getTempRangValue(false);
                // 保证最高温度不低于最低温度
                if (minTemp < getTempRangValue(true))
                {
                    if (maxTemp < minTemp)
                    {
                        attach.wheel2.setCurrentItem(wheel.getCurrentItems() + 1);
                    }
                }
                else
                {
                    attach.wheel2.setCurrentItem(getTempRangValue(true) - getTempRangValue(false), true);
                }
            }
        });

        attach.wheel2.setVisibility(View.VISIBLE);
        attach.wheel2.setCyclic(true);
        attach.wheel2.setAdapter(new NumericWheelAdapter(this, getTempRangValue(false), getTempRangValue(true), 31));
        attach.wheel2.setCurrentItem(maxTemp - getTempRangValue(false));
        attach.wheel2.addScrollingListener(new OnWheelScrollListener()
        {
            @Override
            public void onScrollingStarted(WheelView wheel)
            {
            }

            @Override
            public void onScrollingFinished(WheelView wheel)
            {
                // Mirror of the min wheel: a max at the lower bound resets the min wheel to item
                // 0, and a min above the new max moves the min wheel one item below the max wheel.
                maxTemp = attach.wheel2.getCurrentItems() + getTempRangValue(false);
                // 保证最低温度不高于最高温度
                if (maxTemp > getTempRangValue(false))
                {
                    if (minTemp > maxTemp)
                    {
                        attach.wheel1.setCurrentItem(wheel.getCurrentItems() - 1, true);
                    }
                }
                else
                {
                    attach.wheel1.setCurrentItem(0);
                }
            }
        });

        // 显示
        showDialog(attach, new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Both wheels are read again here, so position changes made by the scroll
                // listeners are what get kept.
                minTemp = attach.wheel1.getCurrentItems() + getTempRangValue(false);
                maxTemp = attach.wheel2.getCurrentItems() + getTempRangValue(false);
                if (minTemp == maxTemp)
                {
                    minTempTv.setText("");
                    maxTempTv.setText(MyUtils.getDisplayTemp(getApplicationContext(), maxTemp) + MyUtils.getTempUintString(getApplicationContext()));
                }
                else
                {
                    minTempTv.setText("" + MyUtils.getDisplayTemp(getApplicationContext(), minTemp));
                    maxTempTv.setText("-" + MyUtils.getDisplayTemp(getApplicationContext(), maxTemp) + MyUtils.getTempUintString(getApplicationContext()));
                }
            }
        }, getString(R.string.temperature_keep_in));
    }

    private void showModeDialog(final TextView tv){
        // 创建
        final WheelViewDialogAttach attach = new WheelViewDialogAttach(this, null);
        attach.initWheelVisibleItems(3);

        attach.wheel1.setVisibility(View.VISIBLE);
        attach.wheel1.setCyclic(false);
        // The first character of the first name is used for measuring, so the list must hold at
        // least one name.
        attach.wheel1.setMeasureChar(mModeStringList.get(0).substring(0, 1));
        attach.wheel1.setAdapter(new StringWheelAdapter( mModeStringList, 0));
        attach.wheel1.setCurrentItem(getIdxOfModeArr(mode));
        ViewGroup.LayoutParams layoutParams = attach.wheel1.getLayoutParams();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attach.wheel1.setLayoutParams(layoutParams);
        // 显示
        showDialog(attach, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The chosen wheel index is mapped back to an id through the parallel list before
                // the label is redrawn.
                mode = mModeByteList.get( attach.wheel1.getCurrentItems());
                tv.setText(getStringByteMode(mode));
            }
        }, getString(R.string.v3_layout_mode));
    }

    private void showTimeDialog()
    {
        // 创建
        final WheelViewDialogAttach attach = new WheelViewDialogAttach(this, null);
        attach.centerView.setVisibility(View.VISIBLE);
        attach.initWheelVisibleItems(3);

        attach.wheel1.setVisibility(View.VISIBLE);
        attach.wheel1.setCyclic(true);
        // Hours 0 to 23 with item index equal to the hour, so no offset is applied as on the
        // temperature wheels.
        attach.wheel1.setAdapter(new NumericWheelAdapter(0, 23));

        attach.wheel2.setVisibility(View.VISIBLE);
        attach.wheel2.setCyclic(true);
        attach.wheel2.setAdapter(new NumericWheelAdapter(0, 23));

        attach.wheel1.setCurrentItem(startTime);
        attach.wheel2.setCurrentItem(endTime);

        // 显示
        showDialog(attach, new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Values are stored only on confirm; the same next-day labelling as in initSubView
                // is applied.
                startTime = attach.wheel1.getCurrentItems();
                endTime = attach.wheel2.getCurrentItems();
                startTimeTv.setText(startTime + ":00");
                if (startTime >= endTime)
                {
                    endTimeTv.setText("-" + getString(R.string.intell_temp_nextday) + endTime + ":00");
                }
                else
                {
                    endTimeTv.setText("-" + endTime + ":00");
                }
            }
        }, getString(R.string.period_setting));
    }

    private void showDialog(WheelViewDialogAttach attach, OnClickListener clickListener, String title)
    {
        // All three dialogs go through this single helper, which takes the content, confirm
        // listener and title.
        UIHelper.showDefualtDialog(this, attach, clickListener, title);
    }
}
