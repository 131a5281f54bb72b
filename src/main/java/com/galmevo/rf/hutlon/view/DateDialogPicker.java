/*
 * A modal three-wheel picker for year, month and day that keeps the chosen date in mDstCalendar
 * and never lets it pass the current time. The caller must call setCalendar before the dialog is
 * first shown, because onCreate builds the year list from maxYear and restoreSelectDate reads
 * mDstCalendar. Each wheel listener writes its field into mDstCalendar and then calls
 * restoreSelectDate, which clamps the date, narrows or widens the month and day lists to the valid
 * range, and selects the matching entry on every wheel. The confirm button passes the date to
 * OnDateSelectListener, the all button passes null, and every button dismisses the dialog.
 */
package com.galmevo.rf.hutlon.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 选择日期对话框
 */
public class DateDialogPicker extends Dialog implements View.OnClickListener  {


    /**
     * The date being edited. This same instance, not a copy, is handed to the listener on confirm.
     */
    Calendar mDstCalendar  = null;
    /**
     * A snapshot of the current time, taken once in onCreate. Every later clamp compares against
     * this snapshot rather than a fresh clock reading.
     */
    private Calendar mCurCalendar = null;
    private List<String> mYearList = new ArrayList<>();
    private List<String> mMonthList = new ArrayList<>();
    private List<String> mDayList = new ArrayList<>();

    private Button mBtnCancel;
    private Button mBtnSure;
    private Button mBtnAll;
    private OnDateSelectListener mDateSelectListener = null;
    /**
     * How many past years are offered before the current year, 5 by default. It must be set before
     * onCreate, because initYear reads it there.
     */
    private int maxYear = 5;

    public DateDialogPicker(Context context) {
        super(context, R.style.date_picker_dialog);
    }

    public DateDialogPicker(Context context, int theme) {
        super(context, theme);
    }

    private WheelView mWvYear;
    private WheelView mWvMonth;
    private WheelView mWvDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE); // 隐藏掉标题
        setContentView(R.layout.dialog_date_picker_htl);
        mWvYear = (WheelView) findViewById(R.id.wv_dialog_year);
        mWvMonth = (WheelView) findViewById(R.id.wv_dialog_month);
        mWvDay = (WheelView) findViewById(R.id.wv_dialog_day);
        mBtnSure = (Button) findViewById(R.id.btn_dialog_sure);
        mBtnCancel = (Button) findViewById(R.id.btn_dialog_cancels);
        mBtnAll = (Button)findViewById(R.id.btn_dialog_all);
        mBtnSure.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnAll.setOnClickListener(this);

        mCurCalendar = Calendar.getInstance(Locale.getDefault());

        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText(R.string.history_date);

        initData();
        setCanceledOnTouchOutside(false);
        setCancelable(false); // 按返回键是否能取消
    }

    /** 显示对话框 **/
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        Resources res = getContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int w = dm.widthPixels;
        // The dialog takes 80% of the screen width, and setWheelViewWidth splits that evenly: a
        // 1080 px screen gives 864 px, so each wheel is 288 px.
        wl.width = (int) (w * 0.8f);
        wl.alpha = 0.95f;

        window.setAttributes(wl);

        // This runs after super.show() so that onCreate has already looked up the three wheel
        // views.
        setWheelViewWidth(wl.width);
    }

    /**
     * 设置日历
     *
     * @param cal    Calendar对象
     */
    public void setCalendar(Calendar cal,int maxYear, OnDateSelectListener dateSelectListener) {

        this.maxYear = maxYear;

        Calendar curCalendar = Calendar.getInstance();
        // A future date is clamped to now. Note that this writes into the caller's own Calendar
        // object.
        if(curCalendar.getTimeInMillis() < cal.getTimeInMillis())
        {
            // 不能超过当前日期
            cal.setTimeInMillis(curCalendar.getTimeInMillis());
        }

        // A separate Calendar is kept, so later wheel edits do not change cal.
        mDstCalendar = Calendar.getInstance();

        mDstCalendar.setTimeInMillis(cal.getTimeInMillis());
        mDateSelectListener = dateSelectListener;
    }


    private void setWheelViewWidth(int width) {
        ViewGroup.LayoutParams lp = mWvYear.getLayoutParams();
        lp.width = (int) (width / 3f);
        mWvYear.setLayoutParams(lp);

        lp = mWvMonth.getLayoutParams();
        lp.width = (int) (width / 3f);
        mWvMonth.setLayoutParams(lp);

        lp = mWvDay.getLayoutParams();
        lp.width = (int) (width / 3f);
        mWvDay.setLayoutParams(lp);
    }

    private void initData() {
        mWvYear.setOffset(1);
        mWvMonth.setOffset(1);
        mWvDay.setOffset(1);

        // The lists start with full ranges, and restoreSelectDate then narrows them to the chosen
        // year and month.
        initYear();
        initMonth(12);
        initDay(31);

        setListener();
        restoreSelectDate();
    }
    private void initYear() {
        int curYear = mCurCalendar.get(Calendar.YEAR);
        // Builds the years in ascending order, from curYear - maxYear up to curYear, giving
        // maxYear + 1 entries. With maxYear 5 and a current year Y, the list is Y-5 through Y.
        int x = maxYear;
        while (x >= 0) {
            mYearList.add(String.valueOf(curYear - x));
            x--;
        }
        mWvYear.setItems(mYearList);
    }

    final void restoreSelectDate() {
        int curMonth = 1;
        int curDay = 1;


        // Clamps a second time, this time against the snapshot taken in onCreate.
        if(mDstCalendar.getTimeInMillis() > mCurCalendar.getTimeInMillis())
        {
            // 不能超过系统当前时间
            mDstCalendar.setTimeInMillis(mCurCalendar.getTimeInMillis());
        }

        // In the current year, only months up to now are offered, and in the current month only
        // days up to today. For an earlier month, the day count follows the length of the target
        // month.
        if (mDstCalendar.get(Calendar.YEAR) == mCurCalendar.get(Calendar.YEAR))
        {
            curMonth = mCurCalendar.get(Calendar.MONTH) + 1; // 系统时间的当前月份
            initMonth(curMonth);

            if (mDstCalendar.get(Calendar.MONTH) == mCurCalendar.get(Calendar.MONTH))
            {
                curDay = mCurCalendar.get(Calendar.DAY_OF_MONTH); // 系统时间当前天数
                initDay(curDay);
            }
            else
            {
                curDay = mDstCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); // 目标日期当月最后一天
                initDay(curDay);
            }

        }
        else
        {
            // getActualMaximum(MONTH) is 11 in the Gregorian calendar, so a past year always
            // offers 12 months. The day count follows the target month, for example 29 for
            // February of a leap year.
            curMonth = mDstCalendar.getActualMaximum(Calendar.MONTH) + 1; // 目标日期当前月份
            initMonth(curMonth);

            curDay = mDstCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); // 目标日期当月最后一天
            initDay(curDay);
        }

       // The lists hold zero-padded strings, so lookups go through getNumber. A year missing from
       // the list, meaning older than curYear - maxYear, snaps to the oldest year and is written
       // back into mDstCalendar. The month and day lookups below follow the same rule.
       int pos = this.mYearList.indexOf( getNumber(mDstCalendar.get(Calendar.YEAR)));
        if(pos == -1)
        {
            pos = 0;
            mDstCalendar.set(Calendar.YEAR,Integer.valueOf(mYearList.get(pos)));
        }
        mWvYear.setSeletion(pos);

         pos = this.mMonthList.indexOf( getNumber(mDstCalendar.get(Calendar.MONTH) + 1));
        if(pos == -1)
        {
            pos = 0;
            mDstCalendar.set(Calendar.MONTH,Integer.valueOf(mMonthList.get(pos))-1);
        }
        mWvMonth.setSeletion(pos);


        pos = this.mDayList.indexOf(getNumber(mDstCalendar.get(Calendar.DAY_OF_MONTH)));
        if(pos == -1)
        {
            pos = 0;
            mDstCalendar.set(Calendar.DAY_OF_MONTH,Integer.valueOf(mDayList.get(pos)));
        }
        mWvDay.setSeletion(pos);

    }

    private void initMonth(int maxMonth) {
        // The list always holds 1 up to its size, so an equal size means identical contents, and
        // resetting the wheel is skipped.
        if(this.mMonthList.size() == maxMonth)
        {
            // 已经设置过同样的月份，不用重复设置
            return;
        }

        mMonthList.clear();

        for (int i = 1; i <= maxMonth; i++) {
            mMonthList.add(getNumber(i));
        }

        mWvMonth.setItems(mMonthList);
    }

    private void initDay(int maxDay) {
        if(mDayList.size() == maxDay)
        {
            // 避免重复刷新List
            return;
        }

        mDayList.clear();
        for (int i = 1; i <= maxDay; i++) {
            mDayList.add(getNumber(i));
        }

        mWvDay.setItems(mDayList);
    }

    private String getNumber(int number) {
        // Pads to two digits: 7 becomes "07", and 12 stays "12", which matches the strings stored
        // in the lists.
        String strNum = number < 10 ? "0" + number : String.valueOf(number);
        return strNum;
    }

    private void setListener() {

        mWvYear.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            public void onSelected(int selectedIndex, String item) {
                // A non-numeric entry is not applied; the wheels are simply put back on the
                // current date.
                if(TextUtils.isEmpty(item) || !item.matches("\\d+"))
                {
                    restoreSelectDate();
                    return;
                }

                int tmpDay = 0;

                int curMonth = mDstCalendar.get(Calendar.MONTH);

                // Only February needs this guard. Calendar is lenient, so moving February 29 into
                // a non-leap year rolls over to March 1.
                if(curMonth == Calendar.FEBRUARY )
                {
                    // 闰年的问题， 避免错误
                    tmpDay = mDstCalendar.get(Calendar.DAY_OF_MONTH);
                }


                mDstCalendar.set(Calendar.YEAR,Integer.valueOf(item));


                if(tmpDay != 0) // 用来切换闰年的时候需要用到，3月到2月切换，闰年比平年多一天
                {

                    // Reading MONTH forces the rollover to be computed. If the date landed in
                    // March, it is pulled back to the last day of February, so 29 Feb becomes 1
                    // Mar and then 28 Feb.
                    if(mDstCalendar.get(Calendar.MONTH) == Calendar.MARCH)
                    {
                        // 日期溢出到3月了，退回到2月最后一天
                        mDstCalendar.set(Calendar.MONTH,Calendar.FEBRUARY);
                        mDstCalendar.set(Calendar.DAY_OF_MONTH,mDstCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    }

                }

                Log.i("kai","mWvYear = "+ item);
                restoreSelectDate();

            }
        });

        mWvMonth.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            public void onSelected(int selectedIndex, String item) {

                if(TextUtils.isEmpty(item) || !item.matches("\\d+"))
                {
                    restoreSelectDate();
                    return;
                }

                int maxDay = 0;

                int oldDay = mDstCalendar.get(Calendar.DAY_OF_MONTH);

                Log.i("kai","oldDay = "+ oldDay );


                // The day is reset to 1 before the month changes, so that, for example, the 31st
                // does not overflow into the following month when a shorter month is chosen.
                mDstCalendar.set(Calendar.DAY_OF_MONTH,1);

                mDstCalendar.set(Calendar.MONTH,Integer.valueOf(item)-1);
                Log.i("kai","mWvMonth = "+ item);

                maxDay = mDstCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); // 目标日期当月最后一天

                // Keeps the old day unless the new month is shorter: an old day of 31 with April
                // chosen (30 days) gives 30.
                int day = maxDay < oldDay?maxDay:oldDay;

                mDstCalendar.set(Calendar.DAY_OF_MONTH,day);
                restoreSelectDate();
            }
        });

        mWvDay.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            public void onSelected(int selectedIndex, String item) {
                if(TextUtils.isEmpty(item) || !item.matches("\\d+"))
                {
                    restoreSelectDate();
                    return;
                }


               // The day list offers only days that are valid for the chosen month, so the value
               // is set directly, and restoreSelectDate then re-syncs all three wheels.
               mDstCalendar.set(Calendar.DAY_OF_MONTH,Integer.valueOf(item));

                Log.i("kai","mWvDay = "+ item);
                restoreSelectDate();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Confirm passes mDstCalendar itself, the all button passes null, and cancel only
        // dismisses.
        if (v.getId() == R.id.btn_dialog_sure) {
                if (mDateSelectListener != null)
                {
                    mDateSelectListener.onSelect(mDstCalendar);
                }

        }else if(v.getId() == R.id.btn_dialog_all) {

            if (mDateSelectListener != null) {
                mDateSelectListener.onSelect(null);
            }

        }

        dismiss();

    }

    /**
     * 日期选择接口
     */
    public interface OnDateSelectListener
    {
        void onSelect(Calendar mDstCalendar);
    }
}
