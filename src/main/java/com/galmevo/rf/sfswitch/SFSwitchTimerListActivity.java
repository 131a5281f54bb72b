/*
 * Shows the timers of one device, picked by an integer handle from the launch extras, as a
 * swipeable list, and lets the user add, edit, enable, disable or delete them. refresh() looks the
 * device up (first as a Slave, then as a plain DevInfo) and rebuilds showTimers from its timer
 * list. The adapter then draws each row from showTimers and from commTimers at the same position,
 * so the two lists must stay index-aligned. Adding or editing a timer opens
 * SFSwitchTimerEditActivity for a result. A save result sets delayRefresh, so the next refresh
 * goes through an 800 ms debounce on the handler.
 */
package com.galmevo.rf.sfswitch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.MlDHXTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class SFSwitchTimerListActivity extends BaseActivity {
    /**
     * Display rows built by refresh(), cleared at the start of each refresh. Entry i matches
     * commTimers entry i, because timerToItemData never returns null and so no timer is skipped.
     */
    private ArrayList<TimerItem> showTimers = new ArrayList<SFSwitchTimerListActivity.TimerItem>();
    /**
     * Starts empty in onCreate and is reassigned only when the device reports at least one timer.
     * The add-limit check in showStyeChooseDialog counts this list.
     */
    private ArrayList<CommTimer> commTimers;
    private DevInfo devInfo;
    private CommTimerInfo mCommTimers;
    private TimerListAdapter adapter = new TimerListAdapter();
    /**
     * Width that each row may be swiped open by, set per row in refresh(). It is the sum of the
     * two slide container dimensions.
     */
    private int slideWidth = 0;
    /**
     * Device handle read from the launch extras; it is passed to every lookup, modify, delete and
     * edit-page launch.
     */
    int handle;
    SwipeList list;
    /**
     * Set after a save result comes back from the edit page or after a row's checkbox is toggled.
     * While it is true, refreshes are debounced through refreshDelay(); runnableRef clears it once
     * the delayed refresh has run.
     */
    boolean delayRefresh = false;
    private Handler handler = new Handler();
    private boolean styleWhite = true;
    /**
     * Kept as a single instance so that refreshDelay() can cancel a pending run with
     * removeCallbacks before posting a new one.
     */
    private Runnable runnableRef = new Runnable() {
        public void run() {
            refresh();
            delayRefresh = false;
        }
    };
    public static final int MAX_TIMER_COUNT = 10;	//定时器允许的最大数目
    /**
     * Used as the request code when launching the edit page. onActivityResult compares it against
     * the result code, not the request code.
     */
    public static final int ACTIVITY_RESULT_CODE_TIMER_SAVE = 9527;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commTimers = new ArrayList<CommTimer>();
        Bundle bundle = this.getIntent().getExtras();
        // Falls back to the field's current value, which is 0 on a fresh instance, when no
        // "handle" extra is present.
        handle = bundle.getInt("handle", handle);
        boolean isImmerseStyle = bundle.getBoolean("immerse", false);
        setImmerseAdjustEnable(isImmerseStyle);					//设置沉浸时状态栏是否需要下移
        setTabImmerseStyle(isImmerseStyle);	//设置页面沉浸式	        
        setContentView(R.layout.timerlist);
        setTitleVisibility(bundle.getBoolean("ShowTitle", true));
        // initUi sets the adapter on list, so list must already have been found by initSubView
        // before this call.
        initUi();
        setTimerPageStyle();
    }

    /**
     * A Slave found for the handle wins; its info is wrapped as a virtual DevInfo and its own
     * timer container is used. Otherwise the handle is looked up as an ordinary device.
     */
    private void refreshDev() {
        Slave sdev = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
        if (sdev != null) {
            devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, sdev.dev_info);
            mCommTimers = sdev.comm_timer;
        } else {
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            // When the device or its com_udp_info is null, mCommTimers keeps whatever value it had
            // from an earlier refresh.
            if (devInfo != null && devInfo.com_udp_info != null)
                mCommTimers = devInfo.com_udp_info.comm_timer;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the edit page with a save result takes the debounced path, so the list is
        // rebuilt 800 ms later rather than at once.
        if (delayRefresh) {
            refreshDelay();
        } else {
            refresh();
        }
        // On the delayed path, devInfo here is still the value from the previous refresh.
        checkStatus(0, handle, devInfo);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        list = (SwipeList) findViewById(R.id.swipe_list);
        // The two option boxes on the empty-list view route their clicks to
        // baseViewOnClickListerCallBack below.
        setOnClickListner(findViewById(R.id.rl_timer_empty_style_onoff),findViewById(R.id.rl_timer_empty_style_period));
    }
    
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // Id -1 opens the edit page for a new timer. Style 5 is the on/off kind and style 4 is the
        // period kind, the same codes used by the add dialog and by row clicks.
        int id = v.getId();
        if (id == R.id.rl_timer_empty_style_onoff) {
            gotoTimerEditPage(-1, 5);
        } else if (id == R.id.rl_timer_empty_style_period) {
            gotoTimerEditPage(-1, 4);
        }
    }
    
    //设置页面文本颜色
    private void setTimerPageStyle(){
        // styleWhite is initialised to true and is not changed anywhere in this class, so these
        // colours are applied whenever the page is created.
        if (styleWhite){
            ((LinearLayout) findViewById(R.id.ll_timer_page)).setBackgroundColor(0xffffffff);
            ((TextView) findViewById(R.id.timer_empty_title)).setTextColor(0xff444444);
            ((TextView) findViewById(R.id.timer_empty_sub_title)).setTextColor(0xff858585);
            //定时页面定时项文本颜色
            ((TextView) findViewById(R.id.tv_timer_empty_style_onoff)).setTextColor(0xff474747);
            ((TextView) findViewById(R.id.tv_timer_empty_style_period)).setTextColor(0xff474747);
            ((TextView) findViewById(R.id.timer_empty_add_timer)).setTextColor(0xff808080);
            //定时项顶部线条颜色  定时底部线条颜色  定时项ListView背景  定时页面竖线颜色
            findViewById(R.id.timer_empty_bottom_bar_line).setBackgroundColor(0xffe5e5e5);
            findViewById(R.id.timer_empty_style_top_line).setBackgroundColor(0xffe5e5e5);
            ((LinearLayout) findViewById(R.id.rl_timer_empty_style)).setBackgroundColor(0xffffffff);
            findViewById(R.id.timer_empty_style_seperator).setBackgroundColor(0xffe5e5e5);
        }
    }
    
    private void initUi() {
        setBackButtonVisibility(true);
        setTitle(R.string.air_timer);
        // The title-bar add button goes through the same timer-count limit as every other add
        // path.
        addTitleButton(com.galmevo.airplug.R.drawable.com_title_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStyeChooseDialog(0);
            }
        });
        // For example, container dimensions of 60 px and 70 px give a slide width of 130 px for
        // every row.
        slideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
        slideWidth += getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
        list.setAdapter(adapter);
    }

    /**
     * With b true the list is hidden and the empty layout with its two add options is shown. With
     * b false the list is shown and the adapter is told to redraw from showTimers.
     */
    private void showEmptyView(boolean b) {
        if (b) {
            list.setVisibility(View.GONE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);
            int [] styles = {1, 2};
            if (styles != null && styles.length != 2) {
                ImageView onoff = (ImageView) findViewById(R.id.iv_timer_empty_style_onoff);
                ImageView period = (ImageView) findViewById(R.id.iv_timer_empty_style_period);
                TextView tvOnoff = (TextView) findViewById(R.id.tv_timer_empty_style_onoff);
                TextView tvPeriod = (TextView) findViewById(R.id.tv_timer_empty_style_period);
                View boxOnoff = findViewById(R.id.rl_timer_empty_style_onoff);
                View boxPeriod = findViewById(R.id.rl_timer_empty_style_period);
                int color = getResources().getColor(R.color.timer_list_item_seperator);
                if(styles.length == 0) {
                    onoff.setImageResource(R.drawable.one_way_timer_disable);
                    period.setImageResource(R.drawable.period_timer_disable);
                    tvOnoff.setTextColor(color);
                    tvPeriod.setTextColor(color);
                    boxOnoff.setClickable(false);
                    boxPeriod.setClickable(false);
                } else {
                    if(styles[0] == 0) {//屏蔽非定时开关模式
                        period.setImageResource(R.drawable.period_timer_disable);
                        tvPeriod.setTextColor(color);
                        boxPeriod.setClickable(false);
                    } else if(styles[0] == 1) {//屏蔽定时周期模式
                        onoff.setImageResource(R.drawable.one_way_timer_disable);
                        tvOnoff.setTextColor(color);
                        boxOnoff.setClickable(false);
                    }
                }
            }
            
        } else {
            // The adapter is notified only on this branch. On the empty branch the list is hidden,
            // so its stale rows are not drawn.
            list.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Calls made within 800 ms of each other collapse into one refresh, which runs 800 ms after
     * the last call.
     */
    private void refreshDelay() {
        handler.removeCallbacks(runnableRef);
        handler.postDelayed(runnableRef, 800);
    }

    /**
     * Rebuilds the rows from the device's current timer data. It runs from onResume, from event 4
     * in CallbackHandler, and from the delayed runnable.
     */
    final void refresh() {
        // Cleared before the lookup so that a missing device or an empty timer list leaves no old
        // rows behind.
        showTimers.clear();
        refreshDev();
        if (devInfo == null) {
            showEmptyView(true);
            return;
        }
        
        // A missing container, a null list and a zero-length list are all treated alike and show
        // the empty view.
        if (mCommTimers == null || mCommTimers.timers == null || mCommTimers.timers.size() == 0) {        // 定时器为空
            
            Log.d("DEBUG", "commTimers is null");
            showEmptyView(true);
        } else {
            commTimers = mCommTimers.timers;
            for (int i=0; i<commTimers.size(); i++) {
                // Every entry must be an MlDHXTimer; any other CommTimer subtype would make this
                // cast throw.
                MlDHXTimer timer = (MlDHXTimer) commTimers.get(i);
                list.setSlideWidth(i, slideWidth);
                TimerItem item = timerToItemData(timer);
                if (item != null) {
                    showTimers.add(item);
                }
            }
            showEmptyView(false);
        }
    }

    /**
     * Copies the fields a row needs out of the timer and builds its display strings through the
     * timer's own description methods with this activity as the context.
     */
    private TimerItem timerToItemData(final MlDHXTimer timer) {
        TimerItem item = new TimerItem();
        item.timerId = timer.id;
        item.enable = timer.enable;
        item.weekDesc = timer.getRepeatDescV2(this);
        item.action = timer.getAction(this);
        item.type = timer.type;
        item.duration = timer.duration;
        // A non-zero duration marks a period timer: its text is the start description and the
        // off-time description on two lines. A zero duration gives the single start time only.
        if (timer.duration != 0)
            item.timeDesc = timer.getTimerDesc(this) + "\n" + timer.getOffTimeDesc(this);
        else
            item.timeDesc = timer.getTimerDesc(this);
        item.crossDay=timer.isCrossDay();
        System.out.println("item.crossDay:"+item.crossDay);
         return item;
    }

    /**
     * Refuses to open the chooser once the limit is reached. With 10 timers, for example, the
     * toast shows the format string with 10 filled in.
     */
    final void showStyeChooseDialog(int style) {
        if (commTimers.size() >= MAX_TIMER_COUNT) {
            AlertToast
                    .showAlert(this.getBaseContext(), String.format(getString(R.string.v3_board_max_timer), MAX_TIMER_COUNT));
            return;
        }

        StripDialog dialog = new StripDialog(this);
        // Each entry picks an index into mItems, so {0, 1} lists the on/off choice first and the
        // period choice second.
        int[] styles = {0, 1};
        String[] items = new String[styles.length];
        String[] mItems = { getString(R.string.timer_style_onoff), getString(R.string.timer_style_period) };
        for (int i = 0; i < items.length; i++)
            items[i] = mItems[styles[i]];

        dialog.setItems(items);
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            public void onItemClick(StripDialog dlg, String title, int index) {
                // Dispatches on the chosen title text rather than on the index, so the mapping
                // holds whatever order the styles array gives.
                if (title.equals(getString(R.string.timer_style_onoff))) {
                    dlg.dismiss();
                    gotoTimerEditPage(-1, 5);
                } else if (title.equals(getString(R.string.timer_style_period))) {
                    dlg.dismiss();
                    gotoTimerEditPage(-1, 4);	
                }
            }
        });
        dialog.show();
    }

    /**
     * Passes the handle, the timer id (-1 for a new timer) and the style code (4 for period, 5 for
     * on/off) to the edit page.
     */
    final void gotoTimerEditPage(int timer_id, int type) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        bundle.putInt("id", timer_id);
        bundle.putInt("style", type);
        intent.putExtras(bundle);
        intent.setClass(this, SFSwitchTimerEditActivity.class);
        startActivityForResult(intent, ACTIVITY_RESULT_CODE_TIMER_SAVE);
    }

    @Override
    protected void CallbackHandler(int event, int handle, int error) {
        super.CallbackHandler(event, handle, error);
        switch (event) {
        // Event 4 follows the same refresh path as onResume, honouring delayRefresh.
        case 4: // 列表刷新
            Log.d("DEBUG", "######## UE_INFO_MODIFY #######");
            if (delayRefresh) {
                refreshDelay();
            } else {
                refresh();
            }
            checkStatus(event, handle, devInfo);
            break;
        case 1297:
            Log.d("DEBUG", "SAE_COMMON_CTRL_OK");
            break;
        case 2002:
            // Events 2002 and 2003 only show a failure toast; the list is left as it is.
            AlertToast.showAlert(getApplicationContext(), getString(R.string.phone_adddevice_fail));
            break;
        case 2003:
            AlertToast.showAlert(getApplicationContext(), getString(R.string.linkage_del_family_failed));
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only raises the flag here; the rebuild happens in onResume, which Android calls after
        // onActivityResult when this activity comes back to the front.
        if (ACTIVITY_RESULT_CODE_TIMER_SAVE == resultCode) {   //定时器添加/修改/删除成功的返回码
            delayRefresh = true;
            Log.d("DEBUG", "delayRefresh = " + delayRefresh);
        }
    }

    /**
     * A display snapshot of one timer, taken when refresh() runs. Row clicks act on the live
     * MlDHXTimer, not on this copy.
     */
    class TimerItem {
        boolean enable;
        short duration;
        String weekDesc;
        String timeDesc;
        String action;
        byte wind_speed;
        byte scene_mode;
        byte run_mode;
        short tmp;
        int color;
        int timerId;
        int type;
        boolean crossDay;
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
            // The position doubles as the id, because rows are matched to timers only by index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled row view is reused as it is. Every visual property and click listener is
            // reset below, so no state from the row's previous position is left over.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(SFSwitchTimerListActivity.this);
                view = layoutInflater.inflate(R.layout.list_style_timer_list, null);
            } else {
                view = convertView;
            }
            final TimerItem item = (TimerItem) getItem(position);
            // Fetched from commTimers by the same position as the row item, which relies on the
            // two lists being in step.
            final MlDHXTimer timer = (MlDHXTimer) commTimers.get(position);
            final ImageView leftImg = (ImageView) view.findViewById(R.id.image_left);
            final TextView timerTime = (TextView) view.findViewById(R.id.timer_time);
            TextView timeTo = (TextView) view.findViewById(R.id.time_to);
            TextView nextDay = (TextView) view.findViewById(R.id.next_day);
            TextView weekRepeat = (TextView) view.findViewById(R.id.week_repeat);
            TextView timerAction = (TextView) view.findViewById(R.id.timer_action);
            ImageView lampColor = (ImageView) view.findViewById(R.id.lamp_color);
            CheckBox box = (CheckBox) view.findViewById(R.id.timer_enable);
            View normalContainer = view.findViewById(R.id.rl_normal_container);
            //设置TimerListUI Item文本颜色
            if (styleWhite){
                // -1 is 0xffffffff, opaque white. The 0x9a and 0xda alpha values give roughly 60 %
                // and 85 % black, so disabled timers are drawn lighter than enabled ones.
                normalContainer.setBackgroundColor(-1);
                nextDay.setTextColor(0x9a000000);
                timeTo.setTextColor(0x9a000000);
                weekRepeat.setTextColor(0x9a000000);
                timerAction.setTextColor(0x9a000000);
                if(item.enable) {
                    timerTime.setTextColor(0xda000000);	
                    leftImg.clearColorFilter();
                }else{
                    leftImg.setColorFilter(0x9a000000);
                    timerTime.setTextColor(0x9a000000);
                }
                lampColor.setVisibility(View.GONE);
                view.findViewById(R.id.seperator).setBackgroundColor(0x1a000000);
                view.findViewById(R.id.view_line).setBackgroundColor(0x1a000000);
                ((RelativeLayout) view.findViewById(R.id.rl_slide_container1)).setBackgroundColor(0x33000000);
                box.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
            }
            // Period timers show the "to" label and take a text size for two lines of time. The
            // pixel dimension is turned to dp because setTextSize(float) reads its argument as
            // scaled pixels.
            if (item.duration != 0) {
                if (item.enable) {
                    leftImg.setImageResource(R.drawable.period_timer_enable);
                } else {
                    leftImg.setImageResource(R.drawable.period_timer_disable);
                }
                int txtSize = getResources().getDimensionPixelSize(R.dimen.timer_list_item_period_time_txt);
                timerTime.setTextSize(ScreenUtil.px2dp(SFSwitchTimerListActivity.this, txtSize));
                timeTo.setVisibility(View.VISIBLE);
                // The next-day label appears only when the period's off time falls on the
                // following day.
                if (item.crossDay)
                    nextDay.setVisibility(View.VISIBLE);
                else
                    nextDay.setVisibility(View.GONE);
                
            } else {
                if (item.enable) {
                    leftImg.setImageResource(R.drawable.one_way_timer_enable);
                } else {
                    leftImg.setImageResource(R.drawable.one_way_timer_disable);
                }
                int txtSize = getResources().getDimensionPixelSize(R.dimen.timer_list_item_single_time_txt);
                timerTime.setTextSize(ScreenUtil.px2dp(SFSwitchTimerListActivity.this, txtSize));
                
                timeTo.setVisibility(View.GONE);
                nextDay.setVisibility(View.GONE);
            }
            
            // 修改action位置
            if (item.weekDesc.equals(getString(R.string.timer_week_no_day))) {
                weekRepeat.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int marginLeft = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
                marginLeft = ScreenUtil.px2dp(SFSwitchTimerListActivity.this, marginLeft);
                lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                timerAction.setLayoutParams(lp);
                
            } else {
                weekRepeat.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int marginLeft = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
                marginLeft = ScreenUtil.px2dp(SFSwitchTimerListActivity.this, marginLeft);
                lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_left);
                timerAction.setLayoutParams(lp);
            }
            
            
            
            weekRepeat.setText(item.weekDesc);
            timerTime.setText(item.timeDesc);
            timerAction.setText(item.action);

            lampColor.setColorFilter(item.color);
            // The checked state is set before the listener is attached, so binding a row does not
            // fire a toggle.
            box.setChecked(item.enable);
            box.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips the enable flag on the live timer object and sends it to the device
                    // with modify. delayRefresh is set so that the next refresh is debounced.
                    timer.enable = !timer.enable;
                    timer.modify(handle, 0);
                    if (item.duration != 0) {
                        if (item.enable) {
                            leftImg.setImageResource(R.drawable.period_timer_enable);
                        } else {
                            leftImg.setImageResource(R.drawable.period_timer_disable);
                        }
                    } else {
                        if (item.enable) {
                            leftImg.setImageResource(R.drawable.one_way_timer_enable);
                        } else {
                            leftImg.setImageResource(R.drawable.one_way_timer_disable);
                        }
                    }
                    if (timer.enable){
                        timerTime.setTextColor(0xda000000);	
                        leftImg.setImageResource(R.drawable.one_way_timer_enable);
                        leftImg.clearColorFilter();
                    }else{
                        leftImg.setImageResource(R.drawable.one_way_timer_disable);
                        leftImg.setColorFilter(0x9a000000);
                        timerTime.setTextColor(0x9a000000);
                    }
                    delayRefresh = true;
                }
            });
            normalContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The style code follows the duration, as in timerToItemData: non-zero means
                    // period (4), zero means on/off (5).
                    int type = (item.duration != 0) ? 4 : 5;
                    gotoTimerEditPage(timer.id, type);
                }
            });
            View container1 = view.findViewById(R.id.rl_slide_container1);
            View container2 = view.findViewById(R.id.rl_slide_container2);
            container1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type = (item.duration != 0)? 4 : 5;
                    gotoTimerEditPage(timer.id, type);
                    // Closes the swiped-open row after launching the editor from its slide action.
                    list.cancelSwipe();
                }
            });
            container2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A non-zero result from del counts as failure and shows a toast. This handler
                    // does not rebuild the list itself; the rows change only when a later refresh
                    // runs.
                    if (timer != null && timer.del(handle, 0) != 0) {
                        AlertToast.showAlert(SFSwitchTimerListActivity.this, getString(R.string.common_fail));
                    }
                    list.cancelSwipe();
                }
            });
            return view;
        }

    }

}
