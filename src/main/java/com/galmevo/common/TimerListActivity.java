/*
 * Shows a device's timers as a swipeable list, or an empty panel offering the one-way and period
 * timer styles when there are none. refresh() finds the device from the handle, gets its type's
 * TimerApi, sorts the timers and turns each into a TimerItem snapshot held in showTimers, then
 * switches between the list and the empty view. The adapter draws those snapshots, and its row
 * listeners look the live DevTimer up again by id to toggle, edit or delete it. timerObj is state
 * shared by all of these; refresh() sets it and the edit, dialog and lookup paths need it.
 */
package com.galmevo.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Arrays;

public class TimerListActivity extends BaseActivity{
    /**
     * Display snapshots in sorted timer order. Each refresh() clears and refills it, and the
     * adapter's row positions index straight into it.
     */
    ArrayList<TimerItem> showTimers = new ArrayList<TimerItem>();
    /**
     * Device handle read from the "handle" extra. It keys the device lookup and is passed on to
     * the edit page, modify and delete calls.
     */
    int handle;
    SwipeList list;
    private DevInfo devInfo;
    private TimerApi timerObj;
    /**
     * Built with the activity, before onCreate, so initUi can attach it to the list at once.
     */
    private TimerListAdapter adapter = new TimerListAdapter();
    /**
     * Sum of the two slide-container dimensions, set in initUi and applied to every row index in
     * refresh().
     */
    private int slideWidth = 0;
    
    /**
     * True unless the device's sub_type is 26. The page colours and each row's colours both branch
     * on it.
     */
    private boolean styleWhite = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // The default is the field's own value, which is 0 on a freshly created activity.
        handle = bundle.getInt("handle", handle);
        setImmerseAdjustEnable(bundle.getBoolean("immerse", false));
        setTabImmerseStyle(bundle.getBoolean("immerse", false));
        // The layout must be set before initUi and setTimerPageStyle, because both look up views
        // in it.
        setContentView(R.layout.timerlist);
        setTitleVisibility(bundle.getBoolean("ShowTitle", true));
        initUi();
        // Calls refreshDev itself to get devInfo, since refresh() has not run yet at this point.
        setTimerPageStyle();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The list is rebuilt here and again in onResume, so timers changed on the edit page show
        // up on return.
        refresh();
        checkStatus(0, handle, devInfo);
    }

    /**
     * Resolves devInfo from the handle. If no device matches, it treats the handle as an RF slave
     * and builds a virtual DevInfo from the slave's dev_info. devInfo stays null if neither lookup
     * succeeds.
     */
    private void refreshDev(){
        devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if(devInfo == null){
            Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
            if(slave != null){
                devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
        checkStatus(0, handle, devInfo);
    }

    @Override
    protected void initSubView(){
        super.initSubView();
        list = (SwipeList)findViewById(R.id.swipe_list);
        View onoffTimerView = findViewById(R.id.rl_timer_empty_style_onoff);
        View periodTimerView = findViewById(R.id.rl_timer_empty_style_period);
        setOnClickListner(onoffTimerView, periodTimerView);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // The empty-state tiles open the edit page with id 0. Type 0 is one-way and 1 is period,
        // the same codes the dialog and the row clicks use.
        int id = v.getId();
        if(id == R.id.rl_timer_empty_style_onoff){
            gotoTimerEditPage(0, 0);
        }else if(id == R.id.rl_timer_empty_style_period){
            gotoTimerEditPage(0, 1);
        }
    }

    private void setTimerPageStyle(){
        refreshDev();
        // sub_type 26 keeps the colours from the layout. Every other device is repainted in the
        // light style below.
        if (devInfo.sub_type == 26) {
            styleWhite = false;
        }
        if (styleWhite) {
            LinearLayout llTimerPage = (LinearLayout)findViewById(R.id.ll_timer_page);
            llTimerPage.setBackgroundColor(0xFFF2F2F2);
            ((TextView)findViewById(R.id.timer_empty_title)).setTextColor(0xFF444444);
            ((TextView)findViewById(R.id.timer_empty_sub_title)).setTextColor(0xFF858585);
            ((TextView)findViewById(R.id.tv_timer_empty_style_onoff)).setTextColor(0xFF474747);
            ((TextView)findViewById(R.id.tv_timer_empty_style_period)).setTextColor(0xFF474747);
            ((TextView)findViewById(R.id.timer_empty_add_timer)).setTextColor(0xFF808080);
            findViewById(R.id.timer_empty_bottom_bar_line).setBackgroundColor(0xFFE5E5E5);
            findViewById(R.id.timer_empty_style_top_line).setBackgroundColor(0xFFE5E5E5);
            LinearLayout rlTimerEmptyStyle = (LinearLayout) findViewById(R.id.rl_timer_empty_style);
            rlTimerEmptyStyle.setBackgroundColor(0xFFFFFFFF);
            findViewById(R.id.timer_empty_style_seperator).setBackgroundColor(0xFFE5E5E5);
        }
    }
    
    private void initUi(){
        setBackButtonVisibility(true);
        setTitle(R.string.air_timer);
        // The title add button opens the style chooser with id 0, the same id the empty-state
        // tiles pass.
        addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStyeChooseDialog(0);
            }
        });
        // The swipe reveals both slide containers, so the slide width is the sum of the two
        // container widths.
        slideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
        slideWidth += getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
        list.setAdapter(adapter);
    }

    private void showEmptyView(boolean isEmpty) {
        if (isEmpty) {
            list.setVisibility(View.GONE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);
            // Style codes are 0 for one-way and 1 for period, the same codes used as indexes into
            // the dialog's labels.
            int[] style = null;
            if (timerObj != null) {
                style = timerObj.getSupportTimerSytle();
            }
            // With no API, or with both styles supported, both tiles are left as the layout
            // defines them.
            if (style == null || style.length == 2) {
                return;
            }
            ImageView ivStyleOnOff = (ImageView) findViewById(R.id.iv_timer_empty_style_onoff);
            ImageView ivStylePeriod = (ImageView) findViewById(R.id.iv_timer_empty_style_period);
            TextView tvStyleOnOff = (TextView) findViewById(R.id.tv_timer_empty_style_onoff);
            TextView tvStylePeriod = (TextView) findViewById(R.id.tv_timer_empty_style_period);
            View rlOnOff = findViewById(R.id.rl_timer_empty_style_onoff);
            View rlPeriod = findViewById(R.id.rl_timer_empty_style_period);
            int disableColor = getResources().getColor(R.color.timer_list_item_seperator);
            // No supported style: both tiles are greyed out and made unclickable.
            if (style.length == 0) {
                ivStyleOnOff.setImageResource(R.drawable.one_way_timer_disable);
                ivStylePeriod.setImageResource(R.drawable.period_timer_disable);
                tvStyleOnOff.setTextColor(disableColor);
                tvStylePeriod.setTextColor(disableColor);
                rlOnOff.setClickable(false);
                rlPeriod.setClickable(false);
            } else if (style[0] == 0) {
                ivStylePeriod.setImageResource(R.drawable.period_timer_disable);
                tvStylePeriod.setTextColor(disableColor);
                rlPeriod.setClickable(false);
                findViewById(R.id.timer_empty_style_seperator).setVisibility(View.GONE);
                findViewById(R.id.rl_timer_empty_style_period).setVisibility(View.GONE);
            } else if (style[0] == 1) {
                ivStyleOnOff.setImageResource(R.drawable.one_way_timer_disable);
                tvStyleOnOff.setTextColor(disableColor);
                rlOnOff.setClickable(false);
            }
        } else {
            list.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
            // Only the list branch notifies the adapter. In the empty branch the list is hidden,
            // so stale rows are never seen.
            adapter.notifyDataSetChanged();
        }
    }
    
    private void refresh() {
        // Cleared first, so every early return below leaves the adapter with zero rows.
        showTimers.clear();
        refreshDev();
        if(devInfo == null ){
            showEmptyView(true);
            return;
        }
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
        if (wuDev == null) {
            showEmptyView(true);
            return;
        }
        timerObj = wuDev.getTimerApi(devInfo);
        if (timerObj == null) {
            showEmptyView(true);
            return;
        }
        DevTimer[] timers = timerObj.getTimers();
        if (null == timers || timers.length == 0) {
            showEmptyView(true);
            return;
        }
        // Sorting uses DevTimer's natural ordering, so the row order follows that ordering and not
        // the API's array order.
        Arrays.sort(timers);
        for (int i = 0; i < timers.length; i++) {
            DevTimer timer = timers[i];
            // The slide width is registered per row index. The swipe list needs it for each
            // position it will show.
            list.setSlideWidth(i, slideWidth);
            // timerObj is non-null at this point, so every timer produces an item and no row is
            // dropped.
            TimerItem item = timerToItemData(timer);
            if (null != item) {
                showTimers.add(item);
            }
        }
        showEmptyView(false);
    }
    
    /**
     * Reads the timers again from the API on each call instead of using showTimers, so listeners
     * act on the current DevTimer objects. Returns the first id match, or null when there is no
     * API, no timers or no match.
     */
    final DevTimer findDevTimer(int id) {
        DevTimer result = null;
        if (timerObj == null) {
            return result;
        }
        DevTimer[] timers = timerObj.getTimers();
        if (timers == null || timers.length <= 0) {
            return result;
        }
        for (DevTimer timer : timers) {
            if (timer.id == id) {
                result = timer;
                break;
            }
        }
        return result;
    }
    
    private TimerItem timerToItemData(DevTimer dt) {
        TimerItem item = null;

        if (timerObj == null) {
            return item;
        }
        item = new TimerItem();
        item.timerId = dt.id;
        item.enable = dt.enable;
        item.weekDesc = dt.getRepeatDescV2(this);
        item.action = dt.getAction(this);
        item.onoff = dt.onoff;

        // Whether a timer is a period timer is decided by the API for all of its timers, and the
        // cast to PeriodTimer relies on that.
        if (timerObj.isPeriodTimer()) {
            PeriodTimer pt = (PeriodTimer) dt;
            item.period = true;
            // On time and off time go on two lines of the same text view.
            item.timeDesc = pt.getOnTimeDesc() + "\n" + pt.getOffTimeDesc();
            item.crossDay = pt.isCrossDay();
        } else {
            item.period = false;
            // Zero-padded 24-hour text, for example hour 7 and minute 5 give "07:05".
            item.timeDesc = String.format("%02d:%02d", dt.hour, dt.minute);
            item.crossDay = false;
        }
        // LED lamp timers show white when action is 1 and their own timerColor otherwise. Every
        // other timer gets the transparent colour.
        if (dt instanceof LedeLampTimerInfo) {
            LedeLampTimerInfo lt = (LedeLampTimerInfo) dt;
            if (lt.action == 1) {
                item.color = 0xFFFFFFFF;
            } else {
                item.color = lt.timerColor();
            }
        } else {
            item.color = getResources().getColor(R.color.transparent);
        }
        return item;
    }
    
    /**
     * Does nothing until refresh() has found a TimerApi.
     */
    final void gotoTimerEditPage(int id, int type) {
        if (timerObj != null) {
            timerObj.gotoTimerEditPage(this, handle, id, type);
        }
    }
    
    final void showStyeChooseDialog(final int id) {
        if (timerObj == null) {
            return;
        }
        final StripDialog dia = new StripDialog(this);
        // Each supported code indexes styleName. For example styles {1} gives a single "period"
        // entry, and {0,1} gives both.
        int[] styles = timerObj.getSupportTimerSytle();
        String[] items = new String[styles.length];
        String[] styleName = {getString(R.string.timer_style_onoff), getString(R.string.timer_style_period)};
        for (int i = 0; i < items.length; i++) {
            items[i] = styleName[styles[i]];
        }
        dia.setItems(items);
        dia.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String item, int itemIndex) {
                // Matches on the label text, not the index, because the item list may hold only
                // one of the two styles. The id is passed through unchanged.
                if (item.equals(getString(R.string.timer_style_onoff))) {
                    dialog.dismiss();
                    gotoTimerEditPage(id, 0);
                } else if (item.equals(getString(R.string.timer_style_period))) {
                    dialog.dismiss();
                    gotoTimerEditPage(id, 1);
                }
            }
        });
        dia.show();
    }
    
    @Override
    protected void CallbackHandler(int type, int paralen, int param) {
        super.CallbackHandler(type, paralen, param);
        // Callback type 4 rebuilds the list, then calls checkStatus with type and paralen in the
        // places where onStart passes 0 and the handle.
        switch (type) {
        case 4:
            refresh();
            checkStatus(type, paralen, devInfo);
            break;
        default:
            break;
        }
    }

    /**
     * Display-only copy of a DevTimer. timerId is the single link back to the live timer.
     */
    class TimerItem {
        int timerId;
        boolean enable;
        String timeDesc;
        String weekDesc;
        boolean period;
        int color;
        String action;
        boolean crossDay;
        boolean onoff;
    }
    
    class TimerListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return showTimers.size();
        }

        @Override
        public Object getItem(int position) {
            return showTimers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so any view state that can differ between items must be set again
            // on every call.
            if (null == convertView) {
                convertView = LayoutInflater.from(TimerListActivity.this).inflate(
                        R.layout.list_style_timer_list, parent, false);
            }
            
            final TimerItem item = (TimerItem) getItem(position);
            ImageView leftIcon = (ImageView) convertView.findViewById(R.id.image_left);
            TextView timeDesc = (TextView) convertView.findViewById(R.id.timer_time);
            TextView timeTo = (TextView) convertView.findViewById(R.id.time_to);
            TextView nextDay = (TextView) convertView.findViewById(R.id.next_day);
            TextView weekDesc = (TextView) convertView.findViewById(R.id.week_repeat);
            TextView actionDesc = (TextView) convertView.findViewById(R.id.timer_action);
            ImageView colorDesc = (ImageView) convertView.findViewById(R.id.lamp_color);
            CheckBox enableBox = (CheckBox) convertView.findViewById(R.id.timer_enable);
            
            View container = convertView.findViewById(R.id.rl_normal_container);
            // Light style: translucent black backgrounds and text. A disabled timer's time text
            // and icon are dimmed further.
            if (styleWhite) {
                container.setBackgroundColor(0x0C000000);
                nextDay.setTextColor(0x9A000000);
                timeTo.setTextColor(0x9A000000);
                weekDesc.setTextColor(0x9A000000);
                actionDesc.setTextColor(0x9A000000);
                if (item.enable) {
                    timeDesc.setTextColor(0xDA000000);
                } else {
                    leftIcon.setColorFilter(0x9A000000);
                    timeDesc.setTextColor(0x9A000000);
                }
                // The lamp colour swatch is hidden in the light style and only shown in the dark
                // style when onoff is set.
                colorDesc.setVisibility(View.GONE);
                convertView.findViewById(R.id.seperator).setBackgroundColor(0x1A000000);
                convertView.findViewById(R.id.view_line).setBackgroundColor(0x1A000000);
                RelativeLayout rlSlideContainer1 = (RelativeLayout) convertView.findViewById(R.id.rl_slide_container1);
                rlSlideContainer1.setBackgroundColor(0x33000000);
            }

            if (item.period) {
                if (item.enable) {
                    leftIcon.setImageResource(R.drawable.period_timer_enable);
                } else {
                    leftIcon.setImageResource(R.drawable.period_timer_disable);
                }
                int timeTextSize = getResources().getDimensionPixelSize(R.dimen.timer_list_item_period_time_txt);
                // setTextSize(float) takes sp, so the pixel dimension is converted before it is
                // applied.
                timeDesc.setTextSize(ScreenUtil.px2dp(TimerListActivity.this, timeTextSize));
                timeTo.setVisibility(View.VISIBLE);
                if (item.crossDay) {
                    nextDay.setVisibility(View.VISIBLE);
                } else {
                    nextDay.setVisibility(View.GONE);
                }
            } else {
                if (item.enable) {
                    leftIcon.setImageResource(R.drawable.one_way_timer_enable);
                } else {
                    leftIcon.setImageResource(R.drawable.one_way_timer_disable);
                }
                int timeTextSize = getResources().getDimensionPixelSize(R.dimen.timer_list_item_single_time_txt);
                timeDesc.setTextSize(ScreenUtil.px2dp(TimerListActivity.this, timeTextSize));
                timeTo.setVisibility(View.GONE);
                nextDay.setVisibility(View.GONE);
            }

            // When the repeat text equals the "no day" string, the week text is made invisible but
            // keeps its space, and the action text is centred vertically. Otherwise the action
            // text aligns to the bottom of the left icon.
            if (item.weekDesc.equals(getString(R.string.timer_week_no_day))) {
                weekDesc.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams actionDescLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int timeMargin = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
                ScreenUtil.px2dp(TimerListActivity.this, timeMargin);
                actionDescLp.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                actionDescLp.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                actionDescLp.addRule(RelativeLayout.CENTER_VERTICAL);
                actionDesc.setLayoutParams(actionDescLp);
            } else {
                weekDesc.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams actionDescLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int timeMargin = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
                ScreenUtil.px2dp(TimerListActivity.this, timeMargin);
                actionDescLp.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                actionDescLp.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                actionDescLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_left);
                actionDesc.setLayoutParams(actionDescLp);
            }
            weekDesc.setText(item.weekDesc);
            timeDesc.setText(item.timeDesc);
            actionDesc.setText(item.action);
            if (!item.onoff) {
                colorDesc.setVisibility(View.INVISIBLE);
            } else if (!styleWhite) {
                colorDesc.setVisibility(View.VISIBLE);
            }
            colorDesc.setColorFilter(item.color);
            enableBox.setChecked(item.enable);
            // Flips enable on the live DevTimer and sends it with modify(handle). showTimers is
            // not updated here, so the snapshot changes only on the next refresh.
            enableBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevTimer st = findDevTimer(item.timerId);
                    if (st == null) {
                        return;
                    }
                    st.enable = !st.enable;
                    st.modify(handle);
                }
            });
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the id through showTimers at click time, not the captured item. The
                    // edit type comes from the timer's class: PeriodTimer opens type 1, everything
                    // else type 0.
                    DevTimer dt = findDevTimer(showTimers.get(position).timerId);
                    if (null != dt) {
                        if (dt instanceof PeriodTimer) {
                            gotoTimerEditPage(showTimers.get(position).timerId, 1);
                        } else {
                            gotoTimerEditPage(showTimers.get(position).timerId, 0);
                        }
                    }
                }
            });
            View slideContainer1 = convertView.findViewById(R.id.rl_slide_container1);
            View slideContainer2 = convertView.findViewById(R.id.rl_slide_container2);
            slideContainer1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevTimer dt = findDevTimer(showTimers.get(position).timerId);
                    if (null != dt) {
                        if (dt instanceof PeriodTimer) {
                            gotoTimerEditPage(showTimers.get(position).timerId, 1);
                        } else {
                            gotoTimerEditPage(showTimers.get(position).timerId, 0);
                        }
                    }
                    // Closes the swipe after the edit page is opened, so the row is not left open
                    // on return.
                    list.cancelSwipe();
                }
            });
            slideContainer2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevTimer dt = findDevTimer(showTimers.get(position).timerId);
                    if(null != dt){
                        // A non-zero result shows a failure toast. On success nothing is removed
                        // here, so the row stays until refresh() rebuilds showTimers.
                        int ret = dt.del(handle);
                        if( ret != 0 ){
                            AlertToast.showAlert(TimerListActivity.this, getString(R.string.common_fail));
                        }
                    }
                    list.cancelSwipe();
                }
            });
            return convertView;
        }
    }
}
