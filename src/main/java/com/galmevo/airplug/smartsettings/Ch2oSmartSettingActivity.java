/*
 * Shows the formaldehyde sensor's settings list: three mutually exclusive alert standards (China,
 * EU, custom) and an arming period. The device state comes from RFCh2oDev.getState into mStat, and
 * refreshUI copies it into the cached items. Tapping a standard, or confirming one of the wheel
 * dialogs, writes to the device through CLib and then asks cmdHandler to redraw. If a write fails,
 * the display is rolled back from the last mStat. Device callbacks for this handle re-read the
 * state and redraw, so the list follows changes made elsewhere.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFCh2oStat;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFCh2oDev;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 甲醛传感器设置界面
 */
public class Ch2oSmartSettingActivity extends BaseSmartSettingsActivity {
    private SmartSettingsItem mCnStdItem; // 中国标准
    private SmartSettingsItem mEuStdItem; // 欧标
    SmartSettingsItem mCusStdItem; // 自定义标准
    SmartSettingsItem mAlarmItem; // 布防时间

    // 标准有关信息
    int mSelItem; // 对话框内选中的item
    /**
     * 0 is China, 1 is EU and 2 is custom, as mapped in refreshSelStandard; this value, not the
     * std argument, is what gets sent to the device.
     */
    byte mSelStandard;  // 选中的标准
    /**
     * Set only when the custom dialog is confirmed; refreshSelStandard sends it as the threshold
     * when the custom standard is chosen.
     */
    short mCusUgPerStere; // 自定义标准值，单位ug/m³

    // 布防时间有关信息
    int mSelDay;
    int mSelHour;
    /**
     * Entry i stands for i days (or i hours in the hour list), so mSelDay and mSelHour double as
     * list indexes and as numeric amounts.
     */
    ArrayList<String> mAlarmDayItems;
    ArrayList<String> mAlarmHourItems;

    /**
     * Strings with two decimals in mg/m³, built once; the same strings are used for wheel display,
     * for indexOf lookups and for parsing the chosen value.
     */
    ArrayList<String> mCustomItems; // 自定义标准范围

    /**
     * The day loop runs 0..30 inclusive, which gives 31 entries.
     */
    private static final int ALARM_PERIOD_DAY_MAX = 30; // 布防时间最大可选的天数为30天
    private static final int ALARM_PERIOD_HOUR_MAX = 24;// 布防时间最大可选的小时为23小时(此处加1，方便做循环)
    /**
     * 24 × 60 = 1440 minutes, used both to split mStat.period into days and hours and to rebuild
     * it.
     */
    private static final int MINUTE_PER_DAY = 24 * 60 * 1; // 一天的分钟数
    private static final float CUSTOM_STD_MIN = 0.01f;  // 自定义标准最小的刻度
    private static final float CUSTOM_STD_MAX = 0.2f;  // 自定义标准最大的刻度
    private static final float CUSTOM_STD_STEP = 0.01f; // 自定义标准步进

    private RFCh2oStat mStat;

    /**
     * Matches the tapped title against localized strings. China and EU apply at once; custom and
     * arming period open wheel dialogs instead.
     */
    private SmartSettingsItem.OnSelectedListener mItemListener = new SmartSettingsItem.OnSelectedListener<String>() {

        @Override
        public void onSelected(View v, String title, String desc) {
            // 选中了中国标准
            if (getString(R.string.hcho_standard_cn_tip).equals(title)) {
                // Must be set before refreshSelStandard, because the CLib call reads mSelStandard
                // rather than its std parameter.
                mSelStandard = 0;
                refreshSelStandard(mSelStandard, true);
                cmdHandler.doRefreshNow();
            }
            // 选中了欧盟标准
            else if (getString(R.string.hcho_standard_eu_tip).equals(title)) {
                mSelStandard = 1;
                refreshSelStandard(mSelStandard, true);
                cmdHandler.doRefreshNow();
            }
            // 选中了自定义标准
            else if (getString(R.string.hcho_standard_custom).equals(title)) {
                showCustomStandardDialog();
            }
            // 选中了布防时间
            else if (getString(R.string.rf_induction_settime).equals(title)) {
                showAlarmIntervalDialog();
            }
        }
    };

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();

        // 中国标准
        if (mCnStdItem == null) {
            mCnStdItem =
                    SmartSettingsItem.buildRightCheckItem(getString(R.string.hcho_standard_cn_tip), null,
                            getString(R.string.hcho_standard_cn), R.drawable.air_plug_led_stat, true,
                            mItemListener);
            mCnStdItem.setFirtItem(true);
        }
        items.add(mCnStdItem);
        // 欧标
        if (mEuStdItem == null) {
            mEuStdItem =
                    SmartSettingsItem.buildRightCheckItem(getString(R.string.hcho_standard_eu_tip), null,
                            getString(R.string.hcho_standard_eu), R.drawable.air_plug_led_stat, true,
                            mItemListener);
        }
        items.add(mEuStdItem);
        // 自定义标准
        if (mCusStdItem == null) {
            mCusStdItem =
                    SmartSettingsItem.buildRightCheckItem(getString(R.string.hcho_standard_custom), null, "",
                            R.drawable.air_plug_led_stat, true, mItemListener);
            mCusStdItem.setLastItem(true);
        }
        items.add(mCusStdItem);
        // 布防间隔
        if (mAlarmItem == null) {
            mAlarmItem =
                    SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_induction_settime), null, "",
                            mItemListener);
            // Gives the arming item its own section header, separating it from the three standard
            // items above.
            mAlarmItem.setTitleMsg(" ", null, true, true, null);
        }
        items.add(mAlarmItem);
        return items;
    }

    @Override
    protected String obtainListHead() {
        return getString(R.string.hcho_standard_desc);
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_SECURITY;
    }

    @Override
    protected boolean obtainDevFlag() {
        return false;
    }

    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }

    @Override
    protected void obtainExtrasData(Bundle bundle) {
        // An unreadable or invalid state means the device is treated as offline: a toast is shown
        // and the screen closes.
        if (!refreshData()) {
            // 刷新数据失败，退出了事
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        }
    }

    private boolean refreshData() {
        // mStat is replaced even when the new state is invalid; only the return value reports
        // validity.
        mStat = RFCh2oDev.getState(mHandle);
        if (mStat != null && mStat.valid) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws only with a valid state, so a transient failure leaves the last display in
        // place.
        if (refreshData()) {
            refreshUI();
            cmdHandler.doRefreshNow();
        }
    }

    private void refreshUI() {
        if (mStat == null) {
            return;
        }
        refreshSelStandard(mStat.std, false);
        refreshCustomStd();
        refreshAlarmPeriod();
    }

    /**
     * Clears all three check marks and then sets one, which keeps the choices exclusive. The
     * threshold in ug/m³ is 80 for China, 50 for EU, mCusUgPerStere for custom and 0 otherwise.
     * For example, tapping EU sends (1, 50). When updateDev is set and the call returns nonzero,
     * the method calls itself with mStat.std and false. That restores the device's last known
     * standard without sending anything.
     */
    final void refreshSelStandard(int std, boolean updateDev) {
        short curThreshold = 0;

        // 选中状态刷新
        mCnStdItem.mSelectStat = false;
        mEuStdItem.mSelectStat = false;
        mCusStdItem.mSelectStat = false;

        switch (std) {
            case 0:
                mCnStdItem.mSelectStat = true;
                curThreshold = 80;
                break;
            case 1:
                mEuStdItem.mSelectStat = true;
                curThreshold = 50;
                break;
            case 2:
                // 自定义，选中值使用mCusUgPerStere
                mCusStdItem.mSelectStat = true;
                curThreshold = mCusUgPerStere;
                break;
            default:
                curThreshold = 0;
                break;
        }

        if (updateDev) {
            if (CLib.ClRfJqSetThreshold(mHandle, mSelStandard, curThreshold) != 0) {
                refreshSelStandard(mStat.std, false);
                AlertToast.showCenterTips(this, getString(R.string.common_fail), 2000);
            }
        }
    }

    private void refreshCustomStd() {
        // Runs only when the device threshold differs from mCusUgPerStere. In that case it shows
        // the device's mg value and, if that string is one of the wheel entries, moves mSelItem
        // onto it; otherwise mSelItem keeps its old index.
        if (mStat.thr_ch2o != mCusUgPerStere) {
            String cusMg = mStat.getCusStdMgPerStere(); // 单位mg
            String customText =
                    String.format(Locale.getDefault(), "%smg/m\u00b3", cusMg);
            mCusStdItem.mSelectDesc = customText;

            prepareDialogItems();
            int pos = mCustomItems.indexOf(cusMg);
            if (pos != -1) {
                mSelItem = pos;
            }
        }
    }

    /**
     * mStat.period is in minutes. For example, 300 gives 0 days and 5 hours, and 1500 gives 1 day
     * and (1500 % 1440) / 60 = 1 hour. A period of zero or less keeps the previous wheel
     * selection. The lookups below need the day to be at most 30.
     */
    final void refreshAlarmPeriod() {
        prepareAlarmIntervalItems();
        if (mStat.period > 0) {
            if (mStat.period < MINUTE_PER_DAY) {
                mSelDay = 0;
                mSelHour = mStat.period / 60;
            }
            else {
                mSelDay = mStat.period / MINUTE_PER_DAY;
                mSelHour = mStat.period % MINUTE_PER_DAY / 60;
            }
        }
        String day = mAlarmDayItems.get(mSelDay);
        String hour = mAlarmHourItems.get(mSelHour);
        mAlarmItem.mSelectDesc = day + hour;
    }

    private void prepareDialogItems() {
        // Built lazily and only once, so the display and the indexes stay stable between calls.
        if (mCustomItems == null || mCustomItems.isEmpty()) {
            mCustomItems = new ArrayList<String>();
            float one = CUSTOM_STD_MIN;
            String item;
            for (int i = 0; i < CUSTOM_STD_MAX / CUSTOM_STD_STEP; i++) {
                // Locale.US forces a '.' decimal separator, so Float.valueOf can parse the entry
                // and indexOf can match the string from getCusStdMgPerStere.
                item = String.format(Locale.US, "%.2f", one);
                mCustomItems.add(item);
                // The float accumulates rounding drift, and formatting to two decimals keeps each
                // label at its intended step.
                one += CUSTOM_STD_STEP;
            }
        }
    }

    private void prepareAlarmIntervalItems() {

        // 添加天数
        if (mAlarmDayItems == null || mAlarmDayItems.isEmpty()) {
            mAlarmDayItems = new ArrayList<String>();
            String day = getString(R.string.timeformat_day);
            String item;
            for (int i = 0; i <= ALARM_PERIOD_DAY_MAX; i++) {
                item = String.format(Locale.getDefault(), "%d%s", i, day);
                mAlarmDayItems.add(item);
            }
        }

        // 添加小时
        if (mAlarmHourItems == null || mAlarmHourItems.isEmpty()) {
            mAlarmHourItems = new ArrayList<String>();
            String hourUnit = getString(R.string.appli_timer_unit);
            String hourUnits = getString(R.string.appli_timer_units);
            String item;
            for (int i = 0; i < ALARM_PERIOD_HOUR_MAX; i++) {
                // 0 and 1 take the singular hour unit, and 2..23 take the plural one.
                if (i == 0 || i == 1) {
                    item = String.format(Locale.getDefault(), "%d%s", i, hourUnit);
                } else {
                    item = String.format(Locale.getDefault(), "%d%s", i, hourUnits);
                }
                mAlarmHourItems.add(item);
            }
        }
    }

    /**
     * 展示自定义标准弹出框
     */
    final void showCustomStandardDialog() {
        // 准备本地数据
        prepareDialogItems();


        // 弹出对话框选择自定义标准
        CustomSlidDialog.WheelViewDialogAttach attach =
                new CustomSlidDialog.WheelViewDialogAttach(this, null);
        attach.initWheelVisibleItems(3);
        attach.wheel1.setVisibility(View.VISIBLE);
        attach.wheel1.setAdapter(new StringWheelAdapter(mCustomItems, 0));
        // Reopens at the last chosen or device-reported custom value.
        attach.wheel1.setCurrentItem(mSelItem);
        final CustomSlidDialog.WheelViewDialogAttach fAttach = attach;

        UIHelper.showDefualtDialog(this, attach, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The wheel position indexes straight into mCustomItems.
                    int item = fAttach.wheel1.getCurrentItems();
                    mSelItem = item;

                    // 刷新内容
                    String cusText = String.format(Locale.getDefault(), "%smg/m\u00b3",
                            mCustomItems.get(item));
                    mCusStdItem.mSelectDesc = cusText;

                    // 下发命令
                    float sel = Float.valueOf(mCustomItems.get(item));
                    // Converts mg/m³ to ug/m³ by multiplying by 1000, and the cast to short drops
                    // any fraction.
                    mCusUgPerStere = (short) (sel * 1000);
                    // Both mSelStandard and mCusUgPerStere must be set before this call, because
                    // refreshSelStandard reads both of them.
                    mSelStandard = 2;
                    refreshSelStandard(mSelStandard, true);
                    cmdHandler.doRefreshNow();
            }
        }, getString(R.string.hcho_custom_standard_dialog_title));
    }

    /**
     * 展示布防时间弹出框
     */
    final void showAlarmIntervalDialog() {
        prepareAlarmIntervalItems();

        final CustomSlidDialog.WheelViewDialogAttach attach =
                new CustomSlidDialog.WheelViewDialogAttach(this, null);
        attach.initWheelVisibleItems(3);
        attach.wheel1.setVisibility(View.VISIBLE);
        attach.wheel1.setAdapter(new StringWheelAdapter(mAlarmDayItems, 0));
        // Day and hour wheels start from the indexes derived from mStat.period in
        // refreshAlarmPeriod.
        attach.wheel1.setCurrentItem(mSelDay);
        attach.wheel2.setVisibility(View.VISIBLE);
        attach.wheel2.setAdapter(new StringWheelAdapter(mAlarmHourItems, 0));
        attach.wheel2.setCurrentItem(mSelHour);

        UIHelper.showDefualtDialog(this, attach, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mSelDay = attach.wheel1.getCurrentItems();
                mSelHour = attach.wheel2.getCurrentItems();
                String dayText = mAlarmDayItems.get(mSelDay);
                String hourText = mAlarmHourItems.get(mSelHour);
                mAlarmItem.mSelectDesc = dayText + hourText;
                // Rebuilds minutes from the wheel indexes. For example, 2 days and 3 hours give 2
                // × 1440 + 3 × 60 = 3060.
                short total = (short) (mSelDay * MINUTE_PER_DAY + mSelHour * 60);
                if (CLib.ClRfJqSetAlarmPeriod(mHandle, total) != 0) {
                    // On failure, the selection and description are recomputed from the last
                    // device state.
                    refreshAlarmPeriod();
                    AlertToast.showCenterTips(Ch2oSmartSettingActivity.this, getString(R.string.common_fail),
                            2000);
                }
                // Redraws whether or not the write succeeded, so the rolled-back text also
                // appears.
                cmdHandler.doRefreshNow();
            }
        }, getString(R.string.rf_induction_settime_set));
    }

    @Override
    protected void CallbackHandler(int cbtype, int handle, int result) {

        super.CallbackHandler(cbtype, handle, result);
        // Callbacks for other device handles are ignored after the base class has handled them.
        if (handle != mHandle)
            return;
        switch (cbtype) {
            // Only these event types trigger a re-read; the others fall through with no action
            // here.
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                if (refreshData()) {
                    refreshUI();
                    cmdHandler.doRefreshNow();
                }
                break;
        }
    }
}
