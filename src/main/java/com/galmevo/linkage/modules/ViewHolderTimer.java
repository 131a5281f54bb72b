/*
 * Renders a linkage configuration item that holds a time value into a list row, and lets the user
 * edit that value. setViewHolder picks the display by the item's ui type. Clock-time types show
 * minutes since midnight as HH:MM plus a weekday-mask description, and a click opens
 * SetTimeActivity for a result. Any other type is shown as a delay in seconds, and for
 * VIEW_TYPE_TIMER_LAST a click opens a wheel dialog built from the item's range. The row, its
 * click listener and the dialog share one export object and change its setValue list in place.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkage.datas.LnkgRangeExport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 时间View组件，所有显示时间的条目都通过该组件处理
 */
public class ViewHolderTimer extends CommViewHolder {
    /**
     * Clickable container of the row; setViewHolder gives it a listener only when the item's
     * values pass its checks.
     */
    public RelativeLayout bar;
    public TextView txvTime;
    public TextView txvDate;

    /**
     * Inflates the row with no parent and binds the widgets, including the title, arrow and bottom
     * views held in fields of the base class.
     */
    public ViewHolderTimer(LayoutInflater in) {
        itemRoot = in.inflate(R.layout.list_item_timer, null);
        bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
        txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
        txvTime = (TextView) itemRoot.findViewById(R.id.txv_time);
        txvDate = (TextView) itemRoot.findViewById(R.id.txv_date);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
        viewBottom = itemRoot.findViewById(R.id.view_bottom);
    }

    /**
     * The passed object must be a LnkgConfigItemExport, or the cast fails. Title and arrow state
     * are set before any value check, so they appear even when the values are missing.
     */
    @Override
    public void setViewHolder(final Object type, final Context context, final int group, final int child, int viewType) {
        final LnkgConfigItemExport export = (LnkgConfigItemExport) type;
        setCommHolderTitle(export.title);
        setImvIsShow(child);

        // With no range or an empty setValue, only the title is drawn and no click listener is
        // attached.
        if (null != export.range && null != export.setValue && export.setValue.size() > 0) {
            if (export.getUiType() == ViewType.VIEW_TYPE_TIMER.ordinal()) {
                // A single time point expects [minutes since midnight, weekday mask]; with fewer
                // entries the method returns before setting text or a listener.
                if (export.setValue.size() < 2){
                    return;
                }
                txvTime.setText(getTimeDesc(export.setValue.get(0)));
                txvDate.setVisibility(View.VISIBLE);
                txvDate.setText(getWeekRepeatDesc(context, export.setValue.get(1)));
            } else if (export.getUiType() == ViewType.VIEW_TYPE_TIMER_PERIOD.ordinal()) {
                // A repeating period expects [start minutes, end minutes, weekday mask].
                if (export.setValue.size() < 3){
                    return;
                }
                txvTime.setText(getTimeDesc(export.setValue.get(0)) + " - " + getTimeDesc(export.setValue.get(1)));
                txvDate.setVisibility(View.VISIBLE);
                txvDate.setText(getWeekRepeatDesc(context, export.setValue.get(2)));
            } else if (export.getUiType() == ViewType.VIEW_TYPE_TIMER_PERIOD_NOREAPT.ordinal()) {
                // A non-repeating period needs only start and end, and hides the date line.
                if (export.setValue.size() < 2){
                    return;
                }
                txvTime.setText(getTimeDesc(export.setValue.get(0)) + " - " + getTimeDesc(export.setValue.get(1)));
                txvDate.setVisibility(View.GONE);
            }else {
                txvDate.setVisibility(View.GONE);
                setShowTime(export);
            }

            // The listener keeps a reference to export, so it uses the ui type and values current
            // at click time.
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (export.getUiType() == ViewType.VIEW_TYPE_TIMER_LAST.ordinal()) {
                        // Requires the context to be a BaseActivity.
                        showTimeSelecDialog((BaseActivity)context, export);
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(context, SetTimeActivity.class);

                        // Types other than these three add no "style" entry to the bundle.
                        if (export.getUiType() == ViewType.VIEW_TYPE_TIMER.ordinal()) {
                            bundle.putInt("style", SetTimeActivity.STYLE_ONOFF);
                        } else if (export.getUiType() == ViewType.VIEW_TYPE_TIMER_PERIOD.ordinal()) {
                            bundle.putInt("style", SetTimeActivity.STYLE_PERIOD);
                        } else if (export.getUiType() == ViewType.VIEW_TYPE_TIMER_PERIOD_NOREAPT.ordinal()) {
                            bundle.putInt("style", SetTimeActivity.STYLE_PERIOD_NOREPEAT);
                        }
                        // The row position and the current value list go to SetTimeActivity,
                        // started with request code 0.
                        bundle.putInt("groupPosition", group);
                        bundle.putInt("childPosition", child);
                        bundle.putIntegerArrayList("value", export.setValue);
                        intent.putExtras(bundle);
                        ((BaseActivity)context).startActivityForResult(intent, 0);
                    }
                }
            });
        }
    }

    /**
     * 设置延时大小
     *
     * @param export 配置项数据
     */
    final void setShowTime(LnkgConfigItemExport export){
        /** 延时选择的时间单位 */
        String hourUnit = CLibApplication.getAppContext().getString(R.string.timeformat_hours);
        String minUnit = CLibApplication.getAppContext().getString(R.string.timeformat_mins);
        String secUnit = CLibApplication.getAppContext().getString(R.string.timeformat_seconds);

        // 从服务器获到的延时时间单位是秒
        int remainSecond = export.setValue.get(0);

        // Splits the delay in seconds into units, e.g. 3725 gives 1 hour, 2 minutes, 5 seconds.
        int hour = remainSecond / 3600;
        int minute = remainSecond / 60 % 60;
        int second = remainSecond % 60;
        StringBuilder sb = new StringBuilder();
        if (null != export.range) {
            LnkgRangeExport range = export.range;

            // Only TYPE_ENDS ranges produce text; any other range type leaves the row empty.
            if (range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENDS) {
                // A step of 0, or one that is not a whole number of minutes, shows seconds. Hours
                // appear only when non-zero, and minutes appear when minutes or hours are
                // non-zero, so 3605 gives 1h 0min 5s and 45 gives 45s.
                if (range.step == 0 || range.step % 60 != 0) {
                    if (hour > 0) {
                        sb.append(hour + hourUnit);
                    }
                    if (minute > 0 || hour > 0) {
                        sb.append(minute + minUnit);
                    }
                    sb.append(second + secUnit);
                } else {
                    // A step in whole minutes but not whole hours shows hours (if any) and
                    // minutes, e.g. 5400 gives 1h 30min. A step in whole hours shows only hours,
                    // so 7200 gives 2h.
                    if (range.step % 3600 != 0) {
                        if (hour > 0) {
                            sb.append(hour + hourUnit);
                        }
                        sb.append(minute + minUnit);
                    } else {
                        sb.append(hour + hourUnit);
                    }
                }
            }
            txvTime.setText(sb.toString());
        } else{
            // A missing range logs the ui type and clears the text.
            Log.Activity.e("linkage module error, ui id = " + export.getUiType());
            txvTime.setText("");
        }

    }

    /**
     * 获得重复信息的描述
     *
     * @param context
     * @param reaptPattern
     * @return 重复信息
     */
    private String getWeekRepeatDesc(Context context, int reaptPattern) {
        // 每天 7位bit, 值为1时表示选中，0时表示未选中
        String week[] = {context.getString(R.string.week_sun),
                context.getString(R.string.week_mon),
                context.getString(R.string.week_tues),
                context.getString(R.string.week_wedn),
                context.getString(R.string.week_thur),
                context.getString(R.string.week_fri),
                context.getString(R.string.week_sat)
        };
        // Bit j of the mask stands for week[j]: bit 0 is Sunday and bit 6 is Saturday. The named
        // cases are 0 (no bits), 127 (all seven), 62 (bits 1 to 5, Monday to Friday) and 65 (bits
        // 0 and 6, the weekend).
        String s;
        if (reaptPattern == 0) {
            s = context.getString(R.string.timer_week_no_day);
        } else if (reaptPattern == 127) {
            s = context.getString(R.string.timer_week_every_day);
        } else if (reaptPattern == 62) {
            s = context.getString(R.string.timer_week_workday);
        } else if (reaptPattern == 65) {
            s = context.getString(R.string.timer_week_weekend);
        } else {
            s = context.getString(R.string.week);
            // Visits j = 1..6 and then 0, so Monday is listed first and Sunday last; mask 3 gives
            // the prefix followed by Mon and Sun.
            for (int i = 0; i < 7; i++) {
                int j = (i + 1) == 7 ? 0 : (i + 1);
                if ((reaptPattern & (1 << j)) > 0) {
                    s += week[j] + " ";
                }
            }
            // Drops the trailing space left after the last appended day.
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }


    /**
     * 将分钟化为时钟时间
     *
     * @param time 距离0点的分钟数
     * @return 对应的日期描述
     */
    public String getTimeDesc(int time) {
        // 605 gives 10:05. Hours do not wrap, so 1440 or more gives an hour above 23.
        int hour = time / 60;
        int minute = time % 60;
        return "" + String.format("%02d", hour) + ":" + String.format("%02d", minute);
    }

    /**
     * Collects the distinct zero-padded hours the range can reach. Sorting as strings matches
     * numeric order for two-digit values. For range 0..7200 with step 1800, starts 0, 3600 and
     * 7200 give 00, 01 and 02.
     */
    private StringWheelAdapter getHourAdapter(LnkgRangeExport range){
        HashSet<String> set = new HashSet<String>();
        int step = 0;
        // Walks the range by its step, or to the next whole hour when the step is shorter than an
        // hour, so each hour value is collected once. The set holds at most 24 entries, so the
        // loop can stop early.
        for (int start = range.start; start <= range.end; start += ((step = range.step) < 3600 ? 3600 - start % 3600 : step)) {
            set.add(String.format("%02d", start / 3600));
            if (set.size() == 24)
                break;
        }
        // A null result, returned when only one value exists, makes the dialog hide this wheel.
        if (set.size() == 1){
            return null;
        }
        ArrayList<String> list = new ArrayList<String>(set);
        Collections.sort(list);
        return new StringWheelAdapter(list, 0);
    }

    /**
     * Collects distinct minute-of-hour values, returning null for a single value as the hour wheel
     * does.
     */
    private StringWheelAdapter getMinAdapter(LnkgRangeExport range) {
        HashSet<String> set = new HashSet<String>();
        int step = 0;
        // Same walk as the hour wheel, using minute-of-hour values and whole minutes.
        for (int start = range.start; start <= range.end; start += ((step = range.step) < 60 ? 60 - start % 60 : step)) {
            // Range 0..300 with step 30 advances by 60 from each whole minute and yields 00
            // through 05.
            set.add(String.format("%02d", (start % 3600) / 60));
            if (set.size() == 60)
                break;
        }
        if (set.size() == 1){
            return null;
        }
        ArrayList<String> list = new ArrayList<String>(set);
        Collections.sort(list);
        return new StringWheelAdapter(list, 0);
    }

    private StringWheelAdapter getSecAdapter(LnkgRangeExport range) {
        HashSet<String> set = new HashSet<String>();
        int step = 0;
        // A step of 0 is taken as 1 so the loop still advances. Step 30 from 0 to 120 yields 00
        // and 30, while step 60 yields only 00, which returns null and hides the seconds wheel.
        for (int start = range.start; start <= range.end; start += ((step = range.step) == 0 ? 1 : step)) {
            set.add(String.format("%02d", start % 60));
            // There are only 60 distinct second values, so the walk stops once all are found.
            if (set.size() == 60)
                break;
        }
        if (set.size() == 1){
            return null;
        }
        ArrayList<String> list = new ArrayList<String>(set);
        Collections.sort(list);
        return new StringWheelAdapter(list, 0);
    }



    /**
     * 显示时间选择对话框
     *
     * @param _this       所在的Activity对象引用
     * @param export 对应的配置项信息，用来获取当前已设置的值和可设置的范围信息等
     */
    public void showTimeSelecDialog(final BaseActivity _this, final LnkgConfigItemExport export) {
        // Without a range no dialog is shown. The dialog works in seconds, matching the delay type
        // that opens it.
        final LnkgRangeExport range = export.range;
        if (null == range) {
            return;
        }

        final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(_this, null);
        // Each wheel shows five rows at once.
        attach.initWheelVisibleItems(5);

        StringWheelAdapter wheelAdp = getHourAdapter(range);

        if(null == wheelAdp){
            attach.wheel1.setVisibility(View.GONE);
        }else {
            attach.wheel1.setCyclic(false);
            attach.wheel1.setVisibility(View.VISIBLE);
            attach.wheel1.setAdapter(wheelAdp);
            attach.wheel1.setLabel(_this.getString(R.string.timeformat_hour));
            // Preselects the wheel entry for the hour part of the current delay; the minute and
            // second wheels below do the same with their parts.
            int setTim = export.setValue.get(0) / 3600;
            String selectItem = String.format("%02d", setTim);
            int index = wheelAdp.getItemIndex(selectItem);
            attach.wheel1.setCurrentItem(index);
        }



        wheelAdp = getMinAdapter(range);
        if(null == wheelAdp){
            attach.wheel2.setVisibility(View.GONE);
        }else {
            attach.wheel2.setVisibility(View.VISIBLE);
            attach.wheel2.setCyclic(false);
            attach.wheel2.setAdapter(wheelAdp);
            attach.wheel2.setLabel(_this.getString(R.string.timeformat_min));
            int setTim = (export.setValue.get(0) / 60) % 60;
            String selectItem = String.format("%02d", setTim);
            int index = wheelAdp.getItemIndex(selectItem);
            attach.wheel2.setCurrentItem(index);
        }

        wheelAdp = getSecAdapter(range);
        if(null == wheelAdp){
            attach.wheel3.setVisibility(View.GONE);
        }else {
            attach.wheel3.setVisibility(View.VISIBLE);
            attach.wheel3.setCyclic(false);
            attach.wheel3.setAdapter(wheelAdp);
            attach.wheel3.setLabel(_this.getString(R.string.timeformat_seconds));
            int setTim = export.setValue.get(0) % 60;
            String selectItem = String.format("%02d", setTim);
            int index = wheelAdp.getItemIndex(selectItem);
            attach.wheel3.setCurrentItem(index);
        }
        // On confirm, the values of the visible wheels are added back into seconds, and hidden
        // wheels add 0.
        UIHelper.showDefualtDialog(_this, attach, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hour = 0;
                int tmp = 0;
                if(attach.wheel1.getVisibility() == View.VISIBLE){
                    tmp = attach.wheel1.getCurrentItems();
                    // Despite its name, hour holds the running total in seconds; wheels reading 01
                    // and 30 with seconds hidden give 3600 + 1800 = 5400.
                    hour = Integer.valueOf(attach.wheel1.getAdapter().getItem(tmp)) * 60 * 60;

                }
                if(attach.wheel2.getVisibility() == View.VISIBLE){
                    tmp = attach.wheel2.getCurrentItems();
                    hour += Integer.valueOf(attach.wheel2.getAdapter().getItem(tmp)) * 60;
                }

                if(attach.wheel3.getVisibility() == View.VISIBLE){
                    tmp = attach.wheel3.getCurrentItems();
                    hour += Integer.valueOf(attach.wheel3.getAdapter().getItem(tmp));
                }

                // An out-of-range total leaves setValue unchanged and shows a toast with [@] and
                // [%] replaced by the range start and end.
                if (hour > export.range.end || hour < export.range.start) {
                    AlertToast.showAlert(_this, _this.getString(R.string.linage_delay_limit)
                            .replace("[@]", getShowTime(export.range.start))
                            .replace("[%]", getShowTime(export.range.end)));
                } else {
                    export.setValue.set(0, hour);
                }

                // Refreshes the row text whether or not the new value was accepted.
                setShowTime(export);
            }
        }, export.title);

    }

    /**
     * 获得延时的格式化字符串
     *
     * @param remainSecond 延时时间，单位是秒
     *
     * @return 对应的延时描述
     */
    final String getShowTime(int remainSecond){
        /** 延时选择的时间单位 */
        String hourUnit = CLibApplication.getAppContext().getString(R.string.timeformat_hours);
        String minUnit = CLibApplication.getAppContext().getString(R.string.timeformat_mins);
        String secUnit = CLibApplication.getAppContext().getString(R.string.timeformat_seconds);

        // Unlike setShowTime, every zero unit is omitted regardless of step, so 3605 gives 1h 5s
        // and 0 gives an empty string.
        int hour = remainSecond / 3600;
        int minute = remainSecond / 60 % 60;
        int second = remainSecond % 60;
        StringBuilder sb = new StringBuilder();

        if (hour > 0) {
            sb.append(hour + hourUnit);
        }
        if (minute > 0) {
            sb.append(minute + minUnit);
        }

        if (second > 0) {
            sb.append(second + secUnit);
        }

        return sb.toString();

    }
}
