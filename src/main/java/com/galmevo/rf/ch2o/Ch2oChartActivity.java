/*
 * Shows a formaldehyde density history chart with its maximum, its minimum and how far each
 * exceeds the selected standard. The handle comes from the intent; onResume and matching device
 * callbacks run refreshData, which reads the object, the state and the average history for that
 * handle, keeps only positive readings, labels them by day of month and records the max and min.
 * refreshUI then formats those values to three decimals, updates the exceed tips from the standard
 * in mStat and pushes the axis and data to Ch2oDensityChartView. refreshUI must run after
 * refreshData, since it reads the fields that refreshData fills.
 */
package com.galmevo.rf.ch2o;

import android.os.Bundle;
import android.widget.TextView;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFCh2oHistoryItem;
import com.ixnezo.clib.RFCh2oStat;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFCh2oDev;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Ch2oChartActivity extends BaseActivity {
    /**
     * Starting values for the running max/min: each valid reading replaces the max if larger and
     * the min if smaller.
     */
    private final static float INIT_MAX = 0f;
    private final static float INIT_MIN = 0xff;
    private final static int MAX_DATA_SIZE = 30;

    private Obj mObj;
    private int mHandle;
    private TextView mTvDensityMax;
    private TextView mTvDensityMin;
    private TextView mTvMaxExceedTip;
    private TextView mTvMinExceedTip;
    private Ch2oDensityChartView mCh2oChart;

    private RFCh2oStat mStat;
    private String[] mXAxis;
    /**
     * Sized to MAX_DATA_SIZE only until the first non-empty history; refreshData then replaces it
     * with an array as long as the valid reading count.
     */
    private float[] mData = new float[MAX_DATA_SIZE];
    private float mMaxDensity = INIT_MAX;
    /**
     * Stays 0 until a non-empty history arrives, so the minimum shows 0.000 before any data.
     */
    private float mMinDensity = 0f;
    private RFCh2oHistoryItem[] mAvgDensityHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtras();
        setContentView(R.layout.activity_hcho_chart);
    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mHandle = extras.getInt("handle", 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is reloaded on every resume; if the object, a valid state or the history is
        // missing, a toast is shown and the screen keeps its old values.
        if (refreshData()) {
            refreshUI();
        } else {
            AlertToast.showAlert(this, getString(R.string.info_cannot_get_data));
        }
    }

    @Override
    protected void initSubView() {
        setTitleVisibility(false);
        mTvDensityMax = (TextView) findViewById(R.id.hcho_tv_hcho_density_max);
        mTvDensityMin = (TextView) findViewById(R.id.hcho_tv_hcho_density_min);
        mTvMaxExceedTip = (TextView) findViewById(R.id.hcho_tv_density_max_exceed_tips);
        mTvMinExceedTip = (TextView) findViewById(R.id.hcho_tv_density_min_exceed_tips);
        mCh2oChart = (Ch2oDensityChartView) findViewById(R.id.hcho_density_chart);
    }

    private boolean refreshData() {
        // Both lookups are repeated on each refresh so the screen follows the current state of the
        // handle.
        mObj = UserManager.getObjByHandle(mHandle, isPhoneUser);
        mStat = RFCh2oDev.getState(mHandle);

        // 2 为自定义标准
        if (mStat != null && mStat.std == RFCh2oStat.STD_CUSTOM) {
            // The custom standard line is drawn only when the device uses the custom standard, at
            // that standard's density.
            mCh2oChart.setCustomLineVisible(true);
            // 获取浓度
            float density = mStat.getCusStdMgPerStereF();
            mCh2oChart.setCustomStandard(density);
        } else {
            mCh2oChart.setCustomLineVisible(false);
        }

        // 浓度数据
        mAvgDensityHistory = RFCh2oDev.getAvgHistory(mHandle);
        if (mAvgDensityHistory != null && mAvgDensityHistory.length > 0) {
            // 处理数据
            int dataLen = getValidCount(mAvgDensityHistory);
            Calendar calendar = Calendar.getInstance();
            Log.Activity.d("dataLen:" + dataLen);
            mXAxis = new String[dataLen];
            mData = new float[dataLen];
            mMaxDensity = 0f;
            // Max and min restart on each refresh; with an empty or null history they keep their
            // previous values.
            mMinDensity = INIT_MIN;
            // 遍历对应数据
            int regiseterIndex = 0;
            // 注意：这里使用有效数据总数，如果出现无效数据（值=0），则不记录
            int validCount = 0;
            for (int i = 0; i < mAvgDensityHistory.length; i++) {

                long timeSec = mAvgDensityHistory[i].time;
                // History times are in seconds, so they are scaled to milliseconds for Calendar
                // and Date.
                long timeMils = timeSec * 1000;

                int ppm = mAvgDensityHistory[i].ch2o;
                float densityMgPerStereF = RFCh2oStat.getDensityMgPerStereF(ppm);
                Date d = new Date(timeMils);
                Log.Activity.d("time:" + d.toGMTString() + ", density=" + densityMgPerStereF);
                // 浓度不大于0为空数据（无效数据），这里不读取
                if (densityMgPerStereF > 0) {
                    // 设置X轴数据
                    calendar.setTimeInMillis(timeMils);
                    // Labels use the day of month in the device's default time zone, so a month of
                    // data shows repeated numbers only across month boundaries.
                    mXAxis[regiseterIndex] = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                    // 设置Y轴数据
                    mData[regiseterIndex] = densityMgPerStereF;
                    // 处理最大/小浓度
                    mMaxDensity = densityMgPerStereF > mMaxDensity ? densityMgPerStereF : mMaxDensity;
                    mMinDensity = densityMgPerStereF < mMinDensity ? densityMgPerStereF : mMinDensity;
                    // 循环到最后一个恰逢为当天，则设置特殊文本说明
                    if (regiseterIndex == dataLen - 1 && isCurrentDate(calendar)) {
                        mXAxis[regiseterIndex] = getResources().getString(R.string.v3_electric_today);
                    }

                    regiseterIndex++;
                    // 统计有效数据总数（值>0）才进行记录
                    validCount++;
                }
            }

            // 如果总数=0，最大最小值重置为0
            if (validCount == 0) {
                // Without a valid reading the running min would stay at INIT_MIN, so both are
                // zeroed to display 0.000.
                mMaxDensity = 0;
                mMinDensity = 0;
            }

            // 设置浓度图表数据
            mCh2oChart.setXAxisDesc(mXAxis);
            mCh2oChart.setData(mData);
        }

        // A true result guarantees mObj and mStat are non-null, which CallbackHandler relies on
        // when it reads mObj.dev_info.
        return mObj != null && mStat != null && mStat.valid && mAvgDensityHistory != null;
    }

    /**
     * Counts items whose raw ch2o value is positive; a null array yields 0.
     */
    private int getValidCount(RFCh2oHistoryItem[] data) {
        int validCount = 0;
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                if (data[i].ch2o > 0) {
                    validCount++;
                }
            }
        }
        return validCount;
    }

    /**
     * 判断是否为当天
     */
    private boolean isCurrentDate(Calendar calendar) {
        // Matches year, month and day against now in the default calendar, ignoring the time of
        // day.
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int nowDay = now.get(Calendar.DAY_OF_MONTH);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return year == nowYear && month == nowMonth && day == nowDay;
    }

    private void refreshExceedTips(float value, float std, TextView tipView) {
        String exceedText = getString(R.string.hcho_density_exceed_times);
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);
        // Excess is relative to the standard: e.g. a value of 0.12 against 0.08 gives 0.5,
        // formatted with at most two fraction digits.
        float exceedf = ((value - std) / std);
        String exceedStr = format.format(exceedf);
        String tipText = String.format(Locale.getDefault(), exceedText, exceedStr);
        tipView.setText(String.format(Locale.getDefault(), exceedText, exceedStr));
    }

    private void refreshExceedView(float density, float std, TextView textView) {
        // A value equal to the standard counts as not exceeding.
        if (density <= std) {
            textView.setText(getString(R.string.hcho_density_not_exceed));
        } else {
            refreshExceedTips(density, std, textView);
        }
    }

    /**
     * Both the maximum and the minimum are checked against the same standard; an unknown standard
     * leaves both tips unchanged.
     */
    private void refreshExceed() {
        if (mStat != null) {
            switch (mStat.std) {
                case RFCh2oStat.STD_CN:// 0.08f标准值
                    refreshExceedView(mMaxDensity, RFCh2oStat.STD_CN_V, mTvMaxExceedTip);
                    refreshExceedView(mMinDensity, RFCh2oStat.STD_CN_V, mTvMinExceedTip);
                    break;

                case RFCh2oStat.STD_EU:// 0.05f标准值
                    refreshExceedView(mMaxDensity, RFCh2oStat.STD_EU_V, mTvMaxExceedTip);
                    refreshExceedView(mMinDensity, RFCh2oStat.STD_EU_V, mTvMinExceedTip);
                    break;

                case RFCh2oStat.STD_CUSTOM:// 自定义标准值
                    float std = mStat.getCusStdMgPerStereF();
                    refreshExceedView(mMaxDensity, std, mTvMaxExceedTip);
                    refreshExceedView(mMinDensity, std, mTvMinExceedTip);
                    break;

                default:
                    break;
            }
        }
    }

    private void refreshUI() {
        // Densities are always shown with exactly three decimals, e.g. 0.05 becomes 0.050.
        DecimalFormat decimalFormat = new DecimalFormat("0.000");
        // 显示最大值
        mTvDensityMax.setText(decimalFormat.format(mMaxDensity));
        // 显示最小值
        mTvDensityMin.setText(decimalFormat.format(mMinDensity));
        // 显示超标tips
        refreshExceed();

        // 设置浓度图表
        mCh2oChart.setXAxisDesc(mXAxis);
        mCh2oChart.setData(mData);
    }

    @Override
    protected void CallbackHandler(int arg1, int handle, int id) {
        super.CallbackHandler(arg1, handle, id);
        // Callbacks for other handles are ignored so a different device cannot redraw this chart.
        if (handle != mHandle) {
            return;
        }
        switch (arg1) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                if (refreshData()) {
                    refreshUI();
                    // mObj cannot be null here because refreshData returned true.
                    checkStatus(arg1, handle, mObj.dev_info);
                }
                break;
            default:
                break;
        }
    }
}
