/*
 * Edits a time of day and/or a weekday repeat mask passed in through the launching Intent, then
 * returns them to the caller. The "value" integer list is shared state: index 0 holds minutes
 * since midnight (start or on/off time), index 1 the end time for period styles, and the last
 * entry a 7-bit weekday mask with Sunday at bit 0. onStart and every dialog confirmation rebuild
 * the list rows from value through refreshUi. Tapping a row opens an hour/minute wheel dialog or a
 * weekday dialog, and either writes straight into value. Save puts the edited list back into the
 * incoming extras and finishes with SETTIME_ACTIVITY_RESULT.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class SetTimeActivity extends BaseActivity {
    
    /**
     * Result code passed to setResult when the user saves, so the caller can tell this result
     * apart.
     */
    public static final int SETTIME_ACTIVITY_RESULT = 0x11;
    
    /**
     * timeType values for showTimeSelecDialog; they pick which slot of value the wheels read and
     * write: TYPE_ONOFF and TYPE_PERIOD_START use index 0, TYPE_PERIOD_END uses index 1.
     */
    private static final int TYPE_ONOFF = 0;
    private static final int TYPE_PERIOD_START = 0x01;
    private static final int TYPE_PERIOD_END = 0x02;
    
    private ListView listTime;
    private ListView listDetail;
    
    /**
     * Rows for the upper list, rebuilt from value on each refresh; the adapters are bound to these
     * same list objects.
     */
    private ArrayList<TimerEditItem> timeItems = new ArrayList<SetTimeActivity.TimerEditItem>();
    private ArrayList<TimerEditItem> detailItems = new ArrayList<SetTimeActivity.TimerEditItem>();
    
    private TimerEditAdapter timeAdpater = new TimerEditAdapter();
    
    private TimerEditAdapter detailAdpater = new TimerEditAdapter();
    
    /**
     * Never reassigned in this class, so the white branches in setTimerPageStyle and getView are
     * the ones that run.
     */
    private boolean styleWhite = true;
    
    Bundle Extras;
    /**
     * Stays 0 (STYLE_ONOFF) when the launching Intent has no "style" extra, since getIntentData
     * passes the current field as the default.
     */
    int style; // 0: 开关时间的闹钟  1: 耗电统计需要的周期 2: 无重复的周期
    public static final int STYLE_ONOFF = 0;
    public static final int STYLE_PERIOD = 0x01;
    public static final int STYLE_PERIOD_NOREPEAT = 0x02;
    /**
     * Example: [480, 1020, 62] means 08:00 to 17:00, repeating Monday to Friday (62 sets bits 1 to
     * 5).
     */
    ArrayList<Integer> value;    // 0 开始/开关时间, 1 结束时间, 最后一项 重复周期
    /**
     * Last committed weekday mask. Save checks it rather than the working mask, and Cancel in the
     * weekday dialog restores the working mask from it.
     */
    int curWeek;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before initUi, because the title and the save check depend on style.
        getIntentData();
        setContentView(R.layout.timer_edit_page);
        initUi();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilding here makes the lists match value each time the screen becomes visible.
        refreshUi();
    }
    
    /**
     * 刷新界面
     */
    final void refreshUi() {
        getListItems();
        // Only STYLE_PERIOD adds a detail row, so for the other styles the separator above the
        // second list is hidden. Nothing here shows it again.
        if (detailItems.size() == 0) {
            findViewById(R.id.block1_seperator).setVisibility(View.GONE);
        }
        timeAdpater.notifyDataSetChanged();
        detailAdpater.notifyDataSetChanged();
    }
    
    private void getListItems() {
        // Clearing first stops rows from being duplicated, because refreshUi runs again after
        // every dialog confirmation.
        timeItems.clear();
        detailItems.clear();
        
        getTimeListItems();
        getDetailListItem();
        
        timeAdpater.setListData(timeItems);
        detailAdpater.setListData(detailItems);
    }
    
    private void setTimerPageStyle () {
        if (styleWhite) {
            ((LinearLayout) findViewById(R.id.ll_timer_edit_page)).setBackgroundColor(0x0c000000);
            listTime.setBackgroundColor(0xffffffff);
            listDetail.setBackgroundColor(0xffffffff);
            findViewById(R.id.view_top).setBackgroundColor(0x1a000000);
            findViewById(R.id.view_time_list_top).setBackgroundColor(0x1a000000);
            findViewById(R.id.view_time_list_bottom).setBackgroundColor(0x1a000000);
            findViewById(R.id.view_detail_list_top).setBackgroundColor(0x1a000000);
            findViewById(R.id.view_detail_list_bottom).setBackgroundColor(0x1a000000);
        } else {
            setTitleBackgroudColor(getResources().getColor(R.color.dark));
        }
    }
    
    private void initUi() {
        setTitleVisibility(true);
        setTimerPageStyle();
        addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // STYLE_PERIOD_NOREPEAT skips the weekday check, so an empty mask can be saved
                // only in that style.
                if (style == STYLE_ONOFF || style == STYLE_PERIOD) {
                    // Uses the committed mask, so days toggled in an unconfirmed dialog do not
                    // count.
                    if (curWeek == 0) {
                        AlertToast.showAlert(SetTimeActivity.this, SetTimeActivity.this.getString(R.string.linkage_set_week));
                        return;
                    }
                }
                Intent i = new Intent();
                // The edited list goes back into the original extras bundle, so any other extras
                // the caller sent are returned unchanged.
                Extras.putIntegerArrayList("value", value);
                i.putExtras(Extras);
                setResult(SETTIME_ACTIVITY_RESULT, i);
                finish();
            }
        });
        // STYLE_ONOFF gets the time-set title; both period styles get the period title.
        if (style != STYLE_PERIOD&&style != STYLE_PERIOD_NOREPEAT) {
            setTitle(R.string.time_edit_set);
        } else {
            setTitle(R.string.timer_edit_period);
        }
        listTime.setAdapter(timeAdpater);
        listDetail.setAdapter(detailAdpater);
    }
    
    private void getIntentData() {
        Extras = getIntent().getExtras();
        style = Extras.getInt("style", style);
        // Precondition: the "value" extra must exist and be non-empty, because its last element is
        // read as the starting weekday mask.
        value = Extras.getIntegerArrayList("value");
        curWeek = value.get(value.size()-1);
    }
    
    @Override
    protected void initSubView() {
        super.initSubView();
        listTime = (ListView) findViewById(R.id.timer_edit_time_list);
        // initUi attaches the adapters to these two lists, so they must be found here first.
        listDetail = (ListView) findViewById(R.id.timer_edit_detail_list);
        findViewById(R.id.view_top_bar).setVisibility(View.GONE);
    }

    /**
     * 返回0-23小时
     */
    private StringWheelAdapter getHourAdapter() {
        // Labels "00" to "23"; a wheel position equals its hour, so the position can be used
        // directly as a number.
        ArrayList<String> list = new ArrayList<String>();
        for (int i=0; i<24; i++) {
            list.add(String.format("%02d", i));
        }
        StringWheelAdapter adapter = new StringWheelAdapter(list, 0);
        return adapter;
    }

    /**
     * 返回0-59分钟
     */
    private StringWheelAdapter getMinAdapter() {
        // Labels "00" to "59"; a wheel position equals its minute.
        ArrayList<String> list = new ArrayList<String>();
        for (int i=0; i<60; i++) {
            list.add(String.format("%02d", i));
        }
        StringWheelAdapter adapter = new StringWheelAdapter(list, 0);
        return adapter;
    }
    
    /**
     * 显示一个定制好的时分日期选择的对话框
     */
    private void showWheelDialog(CustomSlidDialog.WheelViewDialogAttach attach, View.OnClickListener listener, String title) {
        UIHelper.showDefualtDialog(this, attach, listener, title);
    }
    
    /**
     * 显示选择时间的对话框
     */
    final void showTimeSelecDialog(final int timeType) {
        // wheel1 is set up for hours and wheel2 for minutes. Both are non-cyclic, so scrolling
        // stops at 23 and 59.
        final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        
        attach.initWheelVisibleItems(5);
        
        // 添加小时的滚轴
        attach.wheel1.setVisibility(View.VISIBLE);
        attach.wheel1.setCyclic(false);
        attach.wheel1.setAdapter(getHourAdapter());
        attach.wheel1.setLabel(getString(R.string.timeformat_hour));
        
        // 添加分钟滚轴
        attach.wheel2.setVisibility(View.VISIBLE);
        attach.wheel2.setCyclic(false);
        attach.wheel2.setAdapter(getMinAdapter());
        attach.wheel2.setLabel(getString(R.string.timeformat_min));
        
        attach.setFillFull(this);
        String title = "";
        // Preselects the wheels from the stored minutes; for example, 1020 opens at hour 17,
        // minute 0.
        switch (timeType) {
            case TYPE_ONOFF:
                title = getString(R.string.time_set);
                attach.wheel1.setCurrentItem(getHour(value.get(0)));
                attach.wheel2.setCurrentItem(getMin(value.get(0)));
                break;
            case TYPE_PERIOD_START:
                title = getString(R.string.v3_electric_begin_time);
                attach.wheel1.setCurrentItem(getHour(value.get(0)));
                attach.wheel2.setCurrentItem(getMin(value.get(0)));
                break;
            case TYPE_PERIOD_END:
                title = getString(R.string.v3_electric_end_time);
                attach.wheel1.setCurrentItem(getHour(value.get(1)));
                attach.wheel2.setCurrentItem(getMin(value.get(1)));
                break;
        }
        showWheelDialog(attach, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Turns the wheel positions back into minutes since midnight; for example, hour 17
                // and minute 30 store 1050.
                switch (timeType) {
                    case TYPE_ONOFF:
                        value.set(0, attach.wheel1.getCurrentItems()*60+attach.wheel2.getCurrentItems());
                        break;
                    case TYPE_PERIOD_START:
                        value.set(0, attach.wheel1.getCurrentItems()*60+attach.wheel2.getCurrentItems());
                        break;
                    case TYPE_PERIOD_END:
                        value.set(1, attach.wheel1.getCurrentItems()*60+attach.wheel2.getCurrentItems());
                        break;
                }
                // Rebuilds the rows so the new "HH:mm" text shows at once.
                refreshUi();
            }
        }, title);
    }
    
    /**
     * 显示选择周期的对话框
     */
    final void showWeekDialog() {
        final CustomSlidDialog dialog = CustomSlidDialog.weekSelectDialog(this);
        
        dialog.setTitleTextColor(getResources().getColor(R.color.main_color));
        dialog.setTitleLineColor(getResources().getColor(R.color.main_color));
        // Colours the dialog title; the white content style is applied to the inflated view below.
        dialog.setTitleBackgroundColor(getResources().getColor(R.color.background_light_10));
        View v = LayoutInflater.from(this).inflate(R.layout.timer_week_grid_selector, null);
        setWeekSelectorWhiteStyle(v);
        dialog.setContentViewOnly(v);
        
        // 获取自定义视图各个控件
        final int[] ids = {R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, 
                R.id.bt_thur, R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day, R.id.ok_container, R.id.cancel_container};
        
        // Views are kept in ids order. Entries 0 to 6 are the weekday buttons whose bit is 1<<i,
        // followed by all-day, OK and Cancel. Tags are taken from WeekBtTags by the same index, so
        // the two orders must match.
        final ArrayList<View> list = new ArrayList<View>();
        
        for (int i = 0; i < ids.length; i++) {
            final View view = v.findViewById(ids[i]);
            list.add(view);
            view.setTag(WeekBtTags.values()[i]);
            // 获取用户已经保存的数据, 初始化控件图标
            if (i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal()) {
                // Initial selection comes from the working mask. For example, 65 (binary 1000001)
                // selects Sunday (bit 0) and Saturday (bit 6).
                if ((value.get(value.size()-1) & (0x01<<i)) > 0) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            }
            view.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    final WeekBtTags tag = (WeekBtTags) v.getTag();
                    switch (tag) {
                        case WEEK_BT_ALL_DAY:
                            for (int i = 0; i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); i++) {
                                // All-day acts as a toggle. If every day is set (0x7f), it clears
                                // all seven buttons; otherwise it selects them all.
                                list.get(i).setSelected(value.get(value.size()-1) == 0x7f ? false:true);
                            }
                            // The mask is updated after the buttons, because the loop above
                            // compares against the old mask.
                            value.set(value.size()-1, value.get(value.size()-1) == 0x7f ? 0:0x7f);
                            break;
                        case WEEK_BT_OK:
                            // OK commits the working mask into curWeek, which the save button then
                            // checks.
                            curWeek = value.get(value.size()-1);
                            dialog.dismiss();
                            refreshUi();
                            break;
                        case WEEK_BT_CANCEL:
                            // Cancel throws away the toggles made in this dialog by restoring the
                            // committed mask.
                            value.set(value.size()-1, curWeek);
                            dialog.dismiss();
                            break;
                        default:
                            // Flips this day's selection, then sets or clears the bit at the tag's
                            // ordinal.
                            v.setSelected(!v.isSelected() ? true:false);
                            if (v.isSelected()) {
                                value.set(value.size()-1, value.get(value.size()-1) | (0x01<<tag.ordinal()));
                            } else {
                                // 0x7f minus the day bit is a mask of the other six days. For
                                // Monday it is 127 - 2 = 125, which clears only bit 1.
                                value.set(value.size()-1, value.get(value.size()-1) & (0x7f-(0x01<<tag.ordinal())));
                            }
                            break;
                    }
                }
            });
        }
        dialog.show();
    }

    private void setWeekSelectorWhiteStyle(View v) {
        v.setBackgroundColor(getResources().getColor(R.color.white));
        // Applies the light style: white panel, grey press backgrounds on OK and Cancel,
        // main-colour button text, and black day labels on grey.
        RelativeLayout relLayout = (RelativeLayout) v.findViewById(R.id.cancel_container);
        relLayout.setBackgroundResource(R.drawable.selector_rect_press_gray);
        TextView tvCancel = (TextView) v.findViewById(R.id.bt_cancel);
        tvCancel.setTextColor(getResources().getColor(R.color.main_color));
        relLayout = (RelativeLayout) v.findViewById(R.id.ok_container);
        relLayout.setBackgroundResource(R.drawable.selector_rect_press_gray);
        TextView tvOk = (TextView) v.findViewById(R.id.bt_ok);
        tvOk.setTextColor(getResources().getColor(R.color.main_color));
        int[] ids = {R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, 
                R.id.bt_thur, R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day};
        for (int id : ids) {
            Button mButton = (Button) v.findViewById(id);
            ((Button) v.findViewById(id)).setBackgroundResource(R.drawable.week_bt_bg_gray);
            mButton.setTextColor(getResources().getColor(R.color.black));
        }
    }
    
    private void getTimeListItems() {
        // Period styles show begin and end rows, while STYLE_ONOFF shows a time row and a repeat
        // row. STYLE_PERIOD_NOREPEAT gets no repeat row in either list.
        if (style == STYLE_PERIOD || style == STYLE_PERIOD_NOREPEAT) {
            TimerEditItem item1 = new TimerEditItem();
            item1.title = getString(R.string.v3_electric_begin_time);
            item1.time = getTimeDesc(value.get(0));
            item1.week = null;
            timeItems.add(item1);
            
            TimerEditItem item2 = new TimerEditItem();
            item2.title = getString(R.string.v3_electric_end_time);
            item2.time = getTimeDesc(value.get(1));
            item2.week = null;
            timeItems.add(item2);
            
        } else if (style == STYLE_ONOFF) {
            TimerEditItem item1 = new TimerEditItem();
            item1.title = getString(R.string.time_set);
            item1.time = getTimeDesc(value.get(0));
            item1.week = null;
            timeItems.add(item1);
            
            TimerEditItem item2 = new TimerEditItem();
            item2.title = getString(R.string.time_repeat);
            item2.time = null;
            item2.week = getRepeatDescV2(value.get(value.size()-1));
            timeItems.add(item2);
        }
    }
    
    private String getRepeatDescV2(int repeat) {
        String desc = "";
        String[] w = new String[]{getString(R.string.week_sun), getString(R.string.week_mon), getString(R.string.week_tues),
                getString(R.string.week_wedn), getString(R.string.week_thur), getString(R.string.week_fri), getString(R.string.week_sat)};
        // Fixed masks get their own text: 0 is no repeat, 127 is every day, 62 is Monday to
        // Friday, and 65 is Sunday plus Saturday.
        if(repeat==0)
            desc = getString(R.string.timer_desp_no_repeat);
        else if(repeat==127)
            desc = getString(R.string.timer_week_every_day);
        else if(repeat==62)
            desc = getString(R.string.timer_week_workday);
        else if(repeat==65)
            desc = getString(R.string.timer_week_weekend);
        else{
            desc = getString(R.string.week);
            // 从周一开始列出, 周日放在最后
            for(int i=0; i<7; i++){
                // Maps i to bit i+1 and wraps 7 to 0, so Monday is listed first and Sunday last.
                // For example, mask 3 gives the week label followed by "Mon Sun".
                int index = i+1;
                if(index==7) index = 0;
                if((repeat&(0x01<<index))>0){
                    desc+=w[index]+" ";
                }
            }
            // Removes the space after the last day name.
            desc = desc.substring(0,desc.length()-1);
        }
        return desc; 
    }

    public String getTimeDesc(int t){
		// Minutes since midnight to "HH:mm"; for example, 545 becomes "09:05".
		int hour = t/60;
		int min = t%60;
		return String.format("%02d", hour)+":"+String.format("%02d", min);
	}
	
	public int getHour(int t){
		return t/60;
	}
	
	public int getMin(int t){
		return t%60;
	}
    
    private void getDetailListItem() {
        // Only STYLE_PERIOD shows its repeat row in the second list.
        if (style == STYLE_PERIOD) {
            TimerEditItem item = new TimerEditItem();
            item.title = getString(R.string.time_repeat);
            item.time = null;
            item.week = getRepeatDescV2(value.get(value.size()-1));
            detailItems.add(item);
        }
    }
    
    /**
     * 标签枚举
     */
    enum WeekBtTags {
        /**
         * For the first seven constants, the ordinal is the weekday's bit in the mask, starting
         * with Sunday at bit 0. showWeekDialog tags views by index, so this order must match its
         * ids array.
         */
        WEEK_BT_SUN, 
        WEEK_BT_MON,
        WEEK_BT_TUES, 
        WEEK_BT_WED, 
        WEEK_BT_THUR,
        WEEK_BT_FRI, 
        WEEK_BT_SAT, 
        WEEK_BT_ALL_DAY,
        WEEK_BT_OK, 
        WEEK_BT_CANCEL;
    }
    
    /**
     * One list row. A null time or week hides that text view in getView.
     */
    class TimerEditItem {
        String title;
        String time;
        String week;
    }
    
    class TimerEditAdapter extends BaseAdapter {
        
        private ArrayList<TimerEditItem> listData;
        
        public void setListData(ArrayList<TimerEditItem> data) {
            this.listData = data;
        }
        
        @Override
        public int getCount() {
            // Returns 0 until setListData has been called.
            return listData == null ? 0:listData.size();
        }

        @Override
        public TimerEditItem getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and every child's text, colour and visibility is set again
            // below so nothing from a previous row remains.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_style_timer_edit, null);
            }
            
            RelativeLayout relLayout = (RelativeLayout) convertView.findViewById(R.id.rel_normal_style);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relLayout.getLayoutParams();
            Context context = parent.getContext();
            // Forces the same fixed row height on every row.
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.height_60);
            relLayout.setLayoutParams(layoutParams);
            
            final TimerEditItem item = getItem(position);
            ((TextView) convertView.findViewById(R.id.timer_edit_title)).setText(item.title);
            TextView tvTime = (TextView) convertView.findViewById(R.id.timer_edit_time);
            TextView tvWeek = (TextView) convertView.findViewById(R.id.timer_edit_week);
            ImageView imgColor = (ImageView) convertView.findViewById(R.id.timer_edit_color);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.timer_edit_enable);
            ImageView imgArrow = (ImageView) convertView.findViewById(R.id.timer_edit_right_arrow);
            TextView tvLight = (TextView) convertView.findViewById(R.id.timer_edit_light);
            if(styleWhite) {
                convertView.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(0xffffffff);
                ((TextView) convertView.findViewById(R.id.timer_edit_title)).setTextColor(0xda000000);
                tvTime.setTextColor(0x9a000000);
                tvWeek.setTextColor(0x9a000000);
                imgArrow.setColorFilter(0x9a000000);
            }
            tvLight.setVisibility(View.GONE);
            
            if (item.time != null) {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(item.time);
            } else {
                tvTime.setVisibility(View.GONE);
            }
            if (item.week != null) {
                tvWeek.setVisibility(View.VISIBLE);
                tvWeek.setText(item.week);
            } else {
                tvWeek.setVisibility(View.GONE);
            }
            imgColor.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            imgArrow.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Picks the dialog by comparing the row title with string resources. The
                    // titles set in getTimeListItems and getDetailListItem must use these same
                    // strings, or tapping the row does nothing.
                    TimerEditItem item = getItem(position);
                    String title = item.title;
                    if (title.equals(getString(R.string.v3_electric_begin_time))) {
                        showTimeSelecDialog(TYPE_PERIOD_START);
                    } else if (title.equals(getString(R.string.v3_electric_end_time))) {
                        showTimeSelecDialog(TYPE_PERIOD_END);
                    } else if (title.equals(getString(R.string.time_set))) {
                        showTimeSelecDialog(TYPE_ONOFF);
                    } else if (title.equals(getString(R.string.time_repeat))) {
                        showWeekDialog();
                    }
                }
            });
            return convertView;
        }
    }
}
