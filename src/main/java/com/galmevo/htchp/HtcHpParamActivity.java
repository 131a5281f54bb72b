/*
 * An Android screen for viewing and editing a heat pump's parameters, for the device whose integer
 * handle arrives in the launching intent. It builds a fixed list of setting rows from three
 * parallel resource arrays (labels, minimums, maximums) and fills their values from the device's
 * cached HtcHp state. Picking a row opens a wheel dialog, and its result comes back through
 * setDialogRet into the local list only. Done copies every row into the HtcHp object and sends the
 * user and work configs, counting outstanding sends in actCount. Result callbacks 1297 and 1298
 * count down, and while edits or sends are pending, refreshes keep local values instead of
 * reloading from the device.
 */
package com.galmevo.htchp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.DialogActivityCallback;
import com.ixnezo.view.WheelSlideDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class HtcHpParamActivity extends BaseActivity implements View.OnClickListener, DialogActivityCallback {
    private ListView exListSettings;
    private SettingAdapter settingsAdapter;
    private ArrayList<SettingItem> settingItems = new ArrayList<SettingItem>();

    /**
     * Number of config sends accepted by doSetParam whose result callback has not yet arrived;
     * while it is nonzero, refreshView does not reload values from the device.
     */
    private int actCount = 0;
    /**
     * Set once a dialog picks a value that differs from the row's current one, so refreshData
     * cannot overwrite the unsent edit; cleared when actCount falls back to zero or when the user
     * config send fails.
     */
    private boolean setParam = false;
    private int handle;
    /**
     * Row index of the last tapped row, written by onClickBar and read by setDialogRet and
     * setLocalData.
     */
    private int setIndex;
    /**
     * Raw dialog result, parsed as a decimal integer wherever it is used.
     */
    private String setValue;
    private Button btDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_htchp_param_settings);
        // The handle must be read before initData uses it, and initView dereferences
        // exListSettings, which initSubView assigns from the layout.
        getIntentData();
        initData();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads device values each time the screen becomes visible, unless local edits or sends
        // are pending.
        refreshView();
    }

    private void getIntentData() {
        Intent it = this.getIntent();
        Bundle b = it.getExtras();
        // When the extra is absent, the handle defaults to 0.
        handle = b.getInt("handle", 0);
    }

    private void initData() {
        // Requests a fresh read of the device state; the rows are filled later, when refreshView
        // reads the cached state.
        CLib.ClCommUdpRefreshDevAllInfo(handle);
        String[] labelItems = getResources().getStringArray(R.array.setting_items_label);
        int[] rangeMinItems = getResources().getIntArray(R.array.setting_items_range_min);
        int[] rangeMaxItems = getResources().getIntArray(R.array.setting_items_range_max);
        // Row i takes its label, minimum and maximum from index i of the three arrays, so a length
        // mismatch fails fast when the screen is created.
        if (labelItems.length != rangeMinItems.length || labelItems.length != rangeMaxItems.length) {
            throw new RuntimeException("setting items define error");
        }
        for (int i = 0; i < labelItems.length; ++i) {
            settingItems.add(new SettingItem(labelItems[i], rangeMinItems[i], rangeMaxItems[i]));
        }
    }

    private void refreshData() {
        DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        // When the device is unknown or has no UDP info, the rows keep their previous values,
        // which start at each row's minimum.
        if (devInfo != null && devInfo.com_udp_info != null) {
            HtcHp hp = (HtcHp) devInfo.com_udp_info.device_info;
            if (hp != null) {
                setItemValue(hp);
            }
        }
    }

    private void refreshView() {
        if (!setParam && actCount == 0) {
            refreshData();
        }
        // Notified even when the reload is skipped, so local edits still appear in the list.
        settingsAdapter.notifyDataSetChanged();
    }

    /**
     * Row positions are a fixed mapping that must match setHtcHpParam and the order of the
     * resource arrays. Rows 8, 9, 13 and 11 read sysfunc bits 0, 1, 2 and 3; for example, sysfunc
     * 0x0A gives row 8 = 0, row 9 = 1, row 13 = 0 and row 11 = 1.
     */
    private void setItemValue(HtcHp hp) {
        for (int i = 0; i < settingItems.size(); ++i) {
            // The unit is reset on every pass, so rows without a case-specific unit show a bare
            // number.
            settingItems.get(i).unit = "";
            switch (i) {
                case 0:
                    settingItems.get(i).value = hp.w_config.fan_mode;
                    break;
                case 1:
                    settingItems.get(i).value = hp.u_config.work_mode;
                    break;
                case 2:
                    settingItems.get(i).value = hp.u_config.temp;
                    settingItems.get(i).unit = MyUtils.getTempUintString(this);
                    break;
                case 3:
                    settingItems.get(i).value = hp.w_config.return_diff_temp;
                    settingItems.get(i).unit = MyUtils.getTempUintString(this);
                    break;
                case 4:
                    settingItems.get(i).value = hp.w_config.heat_defrost_circle;
                    settingItems.get(i).unit = "min";
                    break;
                case 5:
                    // The byte cast reinterprets the low 8 bits as signed, so a stored 251 is
                    // shown as -5.
                    settingItems.get(i).value = ((byte)hp.w_config.start_heat_defrost_temp);
                    settingItems.get(i).unit = MyUtils.getTempUintString(this);
                    break;
                case 6:
                    settingItems.get(i).value = hp.w_config.stop_heat_defrost_temp;
                    settingItems.get(i).unit = MyUtils.getTempUintString(this);
                    break;
                case 7:
                    settingItems.get(i).value = hp.w_config.stop_heat_defrost_time;
                    settingItems.get(i).unit = "min";
                    break;
                case 8:
                    settingItems.get(i).value = ((hp.w_config.sysfunc & 0x01) >> 0);
                    break;
                case 9:
                    settingItems.get(i).value = ((hp.w_config.sysfunc & 0x02) >> 1);
                    break;
                case 10:
                    settingItems.get(i).value = hp.w_config.return_cold_switch ? 1 : 0;
                    break;
                case 11:
                    settingItems.get(i).value = ((hp.w_config.sysfunc & 0x08) >> 3);
                    break;
                case 12:
                    settingItems.get(i).value = hp.w_config.eheat_value;
                    settingItems.get(i).unit = MyUtils.getTempUintString(this);
                    break;
                case 13:
                    settingItems.get(i).value = ((hp.w_config.sysfunc & 0x04) >> 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @purpose 本地设置
     */
    private void setLocalData(int curValue) {
        // Only the row at setIndex receives the new value; every other row is left untouched.
        for (int i = 0; i < settingItems.size(); ++i) {
            if (i == setIndex) {
                settingItems.get(i).value = curValue;
            }
        }
    }

    /**
     * Writes every row back, not just the edited one, so unedited rows resend whatever values were
     * last loaded into the list.
     */
    private void setHtcHpParam(HtcHp subInfo) {
        for (int i = 0; i < settingItems.size(); ++i) {
            SettingItem curItem = settingItems.get(i);
            switch (i) {
                case 0:
                    subInfo.w_config.fan_mode = curItem.value;
                    break;
                case 1:
                    subInfo.u_config.work_mode = curItem.value;
                    break;
                case 2:
                    subInfo.u_config.temp = curItem.value;
                    break;
                case 3:
                    subInfo.w_config.return_diff_temp = curItem.value;
                    break;
                case 4:
                    subInfo.w_config.heat_defrost_circle = curItem.value;
                    break;
                case 5:
                    subInfo.w_config.start_heat_defrost_temp = curItem.value;
                    break;
                case 6:
                    subInfo.w_config.stop_heat_defrost_temp = curItem.value;
                    break;
                case 7:
                    subInfo.w_config.stop_heat_defrost_time = curItem.value;
                    break;
                case 8:
                    // Clears the bit, then ORs in the row value shifted into place; with a value
                    // of 0 or 1 only that bit changes, e.g. sysfunc 0x0B with value 0 becomes
                    // 0x0A.
                    subInfo.w_config.sysfunc = ((subInfo.w_config.sysfunc & ~0x01) | (curItem.value << 0));
                    break;
                case 9:
                    subInfo.w_config.sysfunc = ((subInfo.w_config.sysfunc & ~0x02) | (curItem.value << 1));
                    break;
                case 10:
                    // Any value other than 1 maps to false.
                    subInfo.w_config.return_cold_switch = ((curItem.value == 1) ? true : false);
                    break;
                case 11:
                    subInfo.w_config.sysfunc = ((subInfo.w_config.sysfunc & ~0x08) | (curItem.value << 3));
                    break;
                case 12:
                    // The byte cast keeps only the low 8 bits of the row value.
                    subInfo.w_config.eheat_value = (byte)curItem.value;
                    break;
                case 13:
                    subInfo.w_config.sysfunc = ((subInfo.w_config.sysfunc & ~0x04) | (curItem.value << 2));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @purpose 本地设置
     */
    private int setParamLocal() {
        DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        // The dialog value is applied only while the device and its HtcHp state are still present;
        // otherwise the pick is dropped.
        if (devInfo != null && devInfo.com_udp_info != null && ((HtcHp)devInfo.com_udp_info.device_info) != null) {
            // Parses the dialog string as decimal; a non-numeric string throws
            // NumberFormatException.
            int value = Integer.valueOf(setValue);
            setLocalData(value);
            // Because setParam is already true here, this refresh redraws the local value instead
            // of reloading it from the device.
            refreshView();
        }
        return 2;
    }

    private void initView() {
        setTitleVisibility(true);
        setTitle(getString(R.string.param_settings_title));
        setBackButtonVisibility(true);
        exListSettings.setBackgroundResource(R.drawable.air_plug_list_w_bg);
        exListSettings.setDivider(getResources().getDrawable(R.drawable.com_line_bottom_bond));
        exListSettings.setDividerHeight(2);
        settingsAdapter = new SettingAdapter(this);
        exListSettings.setAdapter(settingsAdapter);
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        exListSettings = (ListView) findViewById(R.id.param_setting_expandview);
        btDone = (Button) findViewById(R.id.param_done);
        // Taps on Done reach baseViewOnClickListerCallBack through the base class.
        setSubViewOnClickListener(btDone);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.param_done:
                onClickDone();
                break;

            default:
                break;
        }
    }

    void onClickDone() {
        doSetParam();
    }

    @Override
    protected void CallbackHandler(final int type, final int id, final int state) {
        // Codes 1, 2, 3 and 11 go to the base class's checkStatus, but only while the device is
        // still known; code 4 redraws the list.
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 11:
                DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
                if (devInfo != null) {
                    checkStatus(type, id, devInfo);
                }
                break;
            case 4:
                refreshView();
                break;

            // parameter set succeeded
            case 1297:
                // Each accepted send yields one result callback; after the last one arrives the
                // flags are cleared and a fresh device read is requested.
                --actCount;
                if (actCount == 0) {
                    setParam = false;
                    CLib.ClCommUdpRefreshDevAllInfo(handle);
                }
                // The screen closes on the first success, even if the other send is still
                // outstanding.
                finish();
                break;
            // parameter set failed
            case 1298:
                --actCount;
                if (actCount == 0) {
                    setParam = false;
                    CLib.ClCommUdpRefreshDevAllInfo(handle);
                }
                // On failure the screen stays open, so the user can retry with the same local
                // values.
                AlertToast.showAlert(this, getString(R.string.htchp_param_set_fail));
                break;
            default:
        }
    }

    /**
     * Logs the current config fields of the given state, one debug line each, followed by a
     * separator.
     */
    private void printHtcHp(HtcHp subInfo) {
        Log.Activity.d("devSubInfo.w_config.fan_mode = " + subInfo.w_config.fan_mode);
        Log.Activity.d("devSubInfo.u_config.work_mode = " + subInfo.u_config.work_mode);
        Log.Activity.d("devSubInfo.u_config.temp = " + subInfo.u_config.temp);
        Log.Activity.d("devSubInfo.w_config.return_diff_temp = " + subInfo.w_config.return_diff_temp);
        Log.Activity.d("devSubInfo.w_config.heat_defrost_circle = " + subInfo.w_config.heat_defrost_circle);
        Log.Activity.d("devSubInfo.w_config.start_heat_defrost_temp = " + subInfo.w_config.start_heat_defrost_temp);
        Log.Activity.d("devSubInfo.w_config.stop_heat_defrost_temp = " + subInfo.w_config.stop_heat_defrost_temp);
        Log.Activity.d("devSubInfo.w_config.stop_heat_defrost_time = " + subInfo.w_config.stop_heat_defrost_time);
        Log.Activity.d("devSubInfo.w_config.devSubInfo.w_config.return_cold_switch " + subInfo.w_config.return_cold_switch);
        Log.Activity.d("devSubInfo.w_config.backlight_delay_time = " + subInfo.w_config.backlight_delay_time);
        Log.Activity.d("devSubInfo.w_config.sysfunc = " + subInfo.w_config.sysfunc);
        Log.Activity.d("---------------------------------------------------------");
    }

    /**
     * The user config is sent first, and the work config is sent only if that send returned 0;
     * each accepted send raises actCount. If only the work config fails, actCount stays at 1 and
     * waits for the user config's callback.
     */
    private void doSetParam() {
        DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (devInfo != null && devInfo.com_udp_info != null) {
            HtcHp subInfo = (HtcHp) devInfo.com_udp_info.device_info;
            if (subInfo != null) {
                setHtcHpParam(subInfo);
                if (subInfo.setUserConfig(handle) == 0) {
                    ++actCount;
                    if (subInfo.setWorkConfig(handle) == 0) {
                        ++actCount;
                    }
                    else {
                        AlertToast.showAlert(this, getString(R.string.htchp_param_set_fail));
                    }
                }
                else {
                    // A rejected user config resets both counters, so the next refresh reloads
                    // device values over the local edits.
                    actCount = 0;
                    setParam = false;
                    AlertToast.showAlert(this, getString(R.string.htchp_param_set_fail));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Same action as the Done button.
        doSetParam();
    }

    @Override
    public String getDialogRet() {
        return setValue;
    }

    @Override
    public void setDialogRet(String str) {
        setValue = str;
        // Collapses the row's arrow; an unchanged pick does only this, and the arrow redraws on
        // the next refresh.
        settingItems.get(setIndex).expanded = false;
        Integer settingValue = Integer.valueOf(setValue);
        // Compares an Integer with an int, so the value is unboxed and compared numerically.
        if (settingValue != settingItems.get(setIndex).value) {
            setParam = true;
            setParamLocal();
        }
    }

    /**
     * Caches the child views of one recycled row so getView does not look them up again.
     */
    public class ViewHolder {
        public View bar;
        public ImageView icon;
        public TextView title;
        public TextView content;
        public ImageView arrow;

        public void initHolderView(View v) {
            bar = v.findViewById(R.id.expand_list_arrow_layout);
            icon = (ImageView) v.findViewById(R.id.list_icon);
            title = (TextView) v.findViewById(R.id.list_title);
            content = (TextView) v.findViewById(R.id.list_content);
            arrow = (ImageView) v.findViewById(R.id.list_arrow);
        }

        public void refreshView(int pos) {
            SettingItem temp = settingItems.get(pos);
            icon.setVisibility(View.GONE);
            title.setText(temp.label);
            content.setTextColor(main_color);
            // Shows the value followed by its unit, e.g. 5 with "min" as "5min".
            content.setText(Integer.toString(temp.value) + temp.unit);
            arrow.setColorFilter(main_color);
            if (temp.expanded) {
                arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
            }
            else {
                arrow.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
            }
        }
    }

    /**
     * @purpose 设置列表的设配器
     */
    public class SettingAdapter extends BaseAdapter {

        SettingAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return settingItems.size();
        }

        @Override
        public SettingItem getItem(int pos) {
            return settingItems.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View v, ViewGroup vg) {
            ViewHolder holder;
            // Reuses the recycled row view when one is offered; only a new view gets a fresh
            // holder.
            if (v == null) {
                holder = new ViewHolder();
                v = getLayout(R.layout.expand_list_style_arrow);
                holder.initHolderView(v);
                v.setTag(holder);

            }
            else {
                holder = (ViewHolder) v.getTag();
            }
            holder.refreshView(pos);
            // A new listener is attached on every bind, so a recycled view opens the row at its
            // current position.
            addClickListener(holder, pos);
            return v;
        }

        public void addClickListener(ViewHolder holder, final int index) {
            holder.bar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onClickBar(index);

                }
            });
        }

        /**
         * Records the row, marks it expanded and redraws the list before showing the wheel, which
         * reports back through setDialogRet.
         */
        final void onClickBar(int index) {
            setIndex = index;
            WheelSlideDialog dialog = new WheelSlideDialog(HtcHpParamActivity.this, HtcHpParamActivity.this);
            dialog.setBackgroud(getResources().getDrawable(R.color.air_plug_dialog_bg));
            SettingItem temp = settingItems.get(index);
            temp.expanded = true;
            // When no edits or sends are pending, this also reloads device values.
            refreshView();

            dialog.setWheelRange(temp.rangeMin, temp.rangeMax);
            dialog.setCancelable(true);
            // The wheel is indexed from the row's minimum: a value of 45 with a minimum of 30
            // selects item 15.
            dialog.setCurItem(temp.value - temp.rangeMin);
            dialog.show();
        }
    }

    public class SettingItem {
        public String label;
        public int rangeMin;
        public int rangeMax;
        public int value;
        public String unit;
        public boolean expanded;

        public SettingItem(String label, int rangeMin, int rangeMax) {
            this.label = label;
            this.rangeMin = rangeMin;
            this.rangeMax = rangeMax;
            // The row shows its minimum until device values are loaded.
            this.value = this.rangeMin;
        }
    }
}
