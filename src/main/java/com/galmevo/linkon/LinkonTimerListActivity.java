/*
 * Shows a device's timers in a swipeable list, rebuilt from the device record found by the handle
 * passed in the launch extras. refresh looks the device up, copies its timer list into commTimers
 * and builds one TimerItem per timer into showTimers, which the adapter renders; the two lists
 * share indexes, so row n reads both. Taps open the edit screen for a new or existing timer, while
 * the enable box and the delete slot act on the timer object directly. After a toggle or a save
 * result, the delayRefresh flag makes the next rebuild wait 800 ms on the handler.
 */
package com.galmevo.linkon;

import android.content.Intent;
import android.content.res.Resources;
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
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LkThermostatTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class LinkonTimerListActivity extends BaseActivity
{
	/**
	 * Used both as the request code when opening the edit screen and as the result code that
	 * onActivityResult treats as a save.
	 */
	public  static final int       ACTIVITY_RESULT_CODE_TIMER_SAVE     = 9527;

    /**
     * Timer objects from the device record; rows look them up by position, so this list must stay
     * index-aligned with showTimers.
     */
    private ArrayList<CommTimer>   commTimers;
    /**
     * Display data built by refresh, one entry per commTimers entry; cleared at the start of every
     * refresh.
     */
    private ArrayList<TimerItem>   showTimers                          = new ArrayList<TimerItem>();
    private TimerListAdapter       adapter                             = new TimerListAdapter();
    SwipeList                      list;
    int                            handle;
    private DevInfo                devInfo;
    /**
     * Total width of the two swipe-revealed slots, computed once in initUi and applied to each row
     * during refresh.
     */
    private int                    slideWidth                          = 0;
    /**
     * Only assigned here, so setTimerPageStyle and getView always take their white-style branches.
     */
    private boolean                styleWhite                          = true;   //true:白色版本   false：黑色版本

    /**
     * Set after a toggle or a save result; while true, refreshes go through refreshDelay instead
     * of running at once, and the runnable clears it after its refresh.
     */
    boolean                        delayRefresh = false;
    /**
     * Created with the activity on the UI thread, so the posted runnable also refreshes on the UI
     * thread.
     */
    private Handler                handler                             = new Handler();
    private Runnable               runnableRef                         = new Runnable()
    {
        @Override
        public void run()
        {
            refresh();
            delayRefresh = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        commTimers = new ArrayList<CommTimer>();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // When the extras lack a handle, the field's current value is kept, 0 on a fresh activity;
        // the same handle is forwarded to the edit screen.
        handle = bundle.getInt("handle", handle);
        setImmerseAdjustEnable(bundle.getBoolean("immerse", false));
		setTabImmerseStyle(bundle.getBoolean("immerse", false));
        setContentView(R.layout.timerlist);
        setTitleVisibility(bundle.getBoolean("ShowTitle", true));

        // initUi attaches the adapter to list, so list must already be assigned by initSubView at
        // this point.
        initUi();
        setTimerPageStyle();
    }
    
    /**
     * Looks the device up by handle first; if none is found, it takes the user manager's object
     * for the handle as a Slave and wraps its dev_info in a virtual DevInfo. devInfo stays null
     * when both fail, and refresh then shows the empty view.
     */
    private void refreshDev()
    {
        devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (devInfo == null)
        {
            Slave obj = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
            if (obj != null)
            {
                devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, obj.dev_info);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();    
        // While delayRefresh is set, the rebuild is pushed 800 ms out instead of running now.
        if(delayRefresh)
        {
            refreshDelay();
        }
        else
        {
            refresh();
        }
        // checkStatus gets whatever devInfo the last refresh left; on the delayed path that is the
        // value from before the pending rebuild.
        checkStatus(0, handle, devInfo);
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        list = (SwipeList) findViewById(R.id.swipe_list);
        // Both empty-state style rows are routed to baseViewOnClickListerCallBack below.
        setOnClickListner(findViewById(R.id.rl_timer_empty_style_onoff), findViewById(R.id.rl_timer_empty_style_period));
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
    	// Style 5 is the on/off timer and 4 the period timer, matching the style dialog; id -1 is
    	// passed when adding, while rows pass the timer's own id.
    	switch(v.getId())
    	{
            case R.id.rl_timer_empty_style_onoff:
            {
                gotoTimerEditPage(-1, 5);
                break;
            }
            case R.id.rl_timer_empty_style_period:
            {
                gotoTimerEditPage(-1, 4);
                break;
            }
            default:
            {
                break;
            }
    	}
    }

    private void setTimerPageStyle()
    {
    	// Recolours the page and the empty-state panel; runs once from onCreate, after initUi.
    	if(styleWhite)
    	{
    		// 设置定时列表界面样式
            LinearLayout timerPage = (LinearLayout) findViewById(R.id.ll_timer_page);
            timerPage.setBackgroundColor(0xffffffff);

            // 设置定时空测试界面样式
            TextView timerEmptyTitle = (TextView) findViewById(R.id.timer_empty_title);
            timerEmptyTitle.setTextColor(0xff444444);
            TextView timerEmptySubTitle = (TextView) findViewById(R.id.timer_empty_sub_title);
            timerEmptySubTitle.setTextColor(0xff858585);
            TextView timerEmptyStyleOnOff = (TextView) findViewById(R.id.tv_timer_empty_style_onoff);
            timerEmptyStyleOnOff.setTextColor(0xff474747);
            TextView timerEmptyStylePeriod = (TextView) findViewById(R.id.tv_timer_empty_style_period);
            timerEmptyStylePeriod.setTextColor(0xff474747);
            TextView timerEmptyAddTimer = (TextView) findViewById(R.id.timer_empty_add_timer);
            timerEmptyAddTimer.setTextColor(0xff808080);
            View timerEmptyBottomBarLine = findViewById(R.id.timer_empty_bottom_bar_line);
            timerEmptyBottomBarLine.setBackgroundColor(0xffe5e5e5);
            View timerEmptyStyleTopLine = findViewById(R.id.timer_empty_style_top_line);
            timerEmptyStyleTopLine.setBackgroundColor(0xffe5e5e5);
            LinearLayout timerEmptyStyleContainer = (LinearLayout) findViewById(R.id.rl_timer_empty_style);
            timerEmptyStyleContainer.setBackgroundColor(0xffffffff);
            View timerEmptyStyleSeperator = findViewById(R.id.timer_empty_style_seperator);
            timerEmptyStyleSeperator.setBackgroundColor(0xffe5e5e5);
    	}
    }
    
    private void initUi()
    {
        setBackButtonVisibility(true);
        setTitle(R.string.air_timer);
        // The title add button opens the style chooser for a new timer.
        addTitleButton(R.drawable.com_title_add, new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                showStyeChooseDialog(0);
            }
        });

        Resources res = getResources();
        // Example: slot widths of 80 and 70 px give a slideWidth of 150.
        slideWidth = res.getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
        slideWidth += res.getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);

        list.setAdapter(adapter);
    }

    private void showEmptyView(boolean show)
    {
        // With show true the list is hidden and the empty panel shown; with false the list is
        // shown and the adapter is told that showTimers changed.
        if (show)
        {
            list.setVisibility(View.GONE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);
            int[] timerIdx = {1, 2};
            // The fixed two-entry array makes the method return here, so the style buttons keep
            // the look set by setTimerPageStyle.
            if (timerIdx == null || timerIdx.length == 2)
            {
                return;
            }

            ImageView timerStyleOnOff=(ImageView) findViewById(R.id.iv_timer_empty_style_onoff);
            ImageView timerStylePeriod=(ImageView) findViewById(R.id.iv_timer_empty_style_period);
            TextView timerEmptyStyleOnOff = (TextView) findViewById(R.id.tv_timer_empty_style_onoff);
            TextView timerEmptyStylePeriod = (TextView) findViewById(R.id.tv_timer_empty_style_period);
            View llTimerStyleOnOff = findViewById(R.id.rl_timer_empty_style_onoff);
            View llTimerStylePeriod = findViewById(R.id.rl_timer_empty_style_period);
            int defTimeDisableColor = getResources().getColor(R.color.timer_list_item_seperator);

            if (timerIdx.length == 0)
            {
            	//两个灰色
                timerStyleOnOff.setImageResource(R.drawable.one_way_timer_disable);
                timerStylePeriod.setImageResource(R.drawable.period_timer_disable);
            	timerEmptyStyleOnOff.setTextColor(defTimeDisableColor);
            	timerEmptyStylePeriod.setTextColor(defTimeDisableColor);
            	llTimerStyleOnOff.setClickable(false);
            	llTimerStylePeriod.setClickable(false);
            }
            else if (timerIdx[0] == 0)
            {
            	//循环灰色
            	timerStylePeriod.setImageResource(R.drawable.period_timer_disable);
            	timerEmptyStylePeriod.setTextColor(defTimeDisableColor);
            	llTimerStylePeriod.setClickable(false);
            }
            else if (timerIdx[0] == 1)
            {
            	//单次灰色
                timerStyleOnOff.setImageResource(R.drawable.one_way_timer_disable);
            	timerEmptyStyleOnOff.setTextColor(defTimeDisableColor);
            	llTimerStyleOnOff.setClickable(false);
            }
        }
        else
        {
            list.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshDelay()
    {
        // Removing the pending callback first keeps at most one delayed refresh queued; each call
        // pushes it back to 800 ms from now.
        handler.removeCallbacks(runnableRef);
        handler.postDelayed(runnableRef, 800);
    }

    final void refresh()
    {
        // Clearing first means every exit below, including the empty-view ones, leaves showTimers
        // matching what is shown.
        showTimers.clear();
        refreshDev();

        if (devInfo == null)
        {
            showEmptyView(true);
            return;
        }

        // A device whose type has no registered class is shown as having no timers.
        if (ShareData.getDevTypeCallback().getDevTypeClass(devInfo) == null)
        {
            showEmptyView(true);
            return;
        }

        if (devInfo.com_udp_info != null && devInfo.com_udp_info.comm_timer != null)
        {
            // commTimers is replaced by the device's list, so getView later reads the same timer
            // objects the items were built from.
            commTimers = devInfo.com_udp_info.comm_timer.getTimerList();
            if (commTimers == null || commTimers.size() == 0)
            {
                Log.d("DEBUG", "commTimers is null");
                showEmptyView(true);
                return;
            }

            for (int i = 0; i < commTimers.size(); i++)
            {
                LkThermostatTimer t = (LkThermostatTimer) commTimers.get(i);
                // Row i gets its swipe width before its item exists; the adapter is only notified
                // afterwards, in showEmptyView(false).
                list.setSlideWidth(i, slideWidth);

                TimerItem item = timerToItemData(t);
                // timerToItemData always returns a new item, so every timer adds one entry and
                // indexes stay aligned with commTimers.
                if (item != null)
                {
                    showTimers.add(item);
                }
            }
            showEmptyView(false);
        }
        else // 不存在定时信息
        {
            showEmptyView(true);
        }
    }
    
    /**
     * Copies the fields rows need and builds text with the timer's own formatters. A nonzero
     * duration gives two-line time text, start then off time, which getView pairs with the period
     * layout; a zero duration gives one line.
     */
    private TimerItem timerToItemData(LkThermostatTimer t)
    {
        TimerItem item = new TimerItem();
        item.timerId = t.id;
        item.enable = t.enable;
        item.weekDesc = t.getRepeatDescV2(this);
        item.action = t.getAction(this);
        item.type = t.type;
        item.duration = t.duration;
        if (t.duration != 0)
        {
            item.timeDesc = t.getTimerDesc(this) + "\n" + t.getOffTimeDesc(this);
        }
        else
        {
            item.timeDesc = t.getTimerDesc(this);
        }
        
        item.crossDay = t.isCrossDay();

        return item;
    }

    //显示样式选择对话框
    final void showStyeChooseDialog(int modify_timer_id)
    {
    	StripDialog chooseStyleDialog=new StripDialog(this);
    	
    	// Index array selecting which style names appear; {0, 1} keeps both, on/off first and
    	// period second.
    	int[] timerIdx = {0, 1};
        
        String[] names=new String[]{getString(R.string.timer_style_onoff),getString(R.string.timer_style_period)};
        String[] names2=new String[timerIdx.length];
        
        for(int i=0;i<names2.length;i++)
        	names2[i]=names[timerIdx[i]];
        	
        chooseStyleDialog.setItems(names2);
        chooseStyleDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			
			@Override
			public void onItemClick(StripDialog dialog, String text, int index) {
				// The choice is matched on the tapped label, not its index, so the order of names2
				// does not change which screen opens.
				if(text.equals(getString(R.string.timer_style_onoff)))
				{
					dialog.dismiss();
					gotoTimerEditPage(-1, 5);
				}
				else if(text.equals(getString(R.string.timer_style_period)))
				{
					dialog.dismiss();
					gotoTimerEditPage(-1, 4);
				}
			}
		});
        
        chooseStyleDialog.show();    	
    }
    
    final void gotoTimerEditPage(int modify_timer_id, int style)
    {
    	// The edit screen receives the handle, the timer id (-1 when adding) and the style, and is
    	// started for a result so its save comes back through onActivityResult.
    	Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("handle",handle);
        bundle.putInt("id",modify_timer_id);
        bundle.putInt("style",style);
        intent.putExtras(bundle);
        intent.setClass(LinkonTimerListActivity.this, LinkonTimerEditActivity.class);
        startActivityForResult(intent, ACTIVITY_RESULT_CODE_TIMER_SAVE);
    }

    @Override
    protected void CallbackHandler(int cmd, int arg1, int arg2)
    {
        // The base class handles the event first; only the codes below add behaviour here.
        super.CallbackHandler(cmd, arg1, arg2);
        switch (cmd)
        {
            // Codes 1297, 2002 and 2003 only log or show a toast; code 4, logged as a device info
            // change, rebuilds the list, delayed if a change is pending, then rechecks status.
            case 1297:
            {
                Log.d("DEBUG", "SAE_COMMON_CTRL_OK");
                break;
            }
            case 2002:
            {
                AlertToast.showAlert(getApplicationContext(),
                        getString(R.string.phone_adddevice_fail));
                break;
            }
            case 2003:
            {
                AlertToast.showAlert(getApplicationContext(), getString(R.string.linkage_del_family_failed));
                break;
            }
            case 4:
            {
                Log.d("DEBUG", "######## UE_INFO_MODIFY #######");
                if(delayRefresh)
                {
                    refreshDelay();
                }
                else
                {
                    refresh();
                }
                checkStatus(cmd, arg1, devInfo);
                break;
            }
            default:
                break;
        }
    }
    
	
    //定时列表
    class TimerListAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // Row count follows showTimers, which refresh fills in step with commTimers.
            return showTimers.size();
        }

        @Override
        public Object getItem(int position)
        {
            return showTimers.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled rows carry over what earlier calls set, so a property assigned in only one
            // branch below keeps its old value in the other.
            if(convertView == null)
            {
                convertView = LayoutInflater.from(LinkonTimerListActivity.this).inflate(R.layout.list_style_timer_list, null);
            }

            final TimerItem item = (TimerItem) getItem(position);
            // The timer object comes from commTimers at the same position; the listeners below act
            // on it directly.
            final LkThermostatTimer timer = (LkThermostatTimer) commTimers.get(position);
            final ImageView leftImg         = (ImageView) convertView.findViewById(R.id.image_left);            
            final TextView  timerTime      = (TextView) convertView.findViewById(R.id.timer_time);
            TextView  timeTo         = (TextView) convertView.findViewById(R.id.time_to);
            TextView  nextDay        = (TextView) convertView.findViewById(R.id.next_day);
            TextView  weekRepeat     = (TextView) convertView.findViewById(R.id.week_repeat);
            TextView  timerAction    = (TextView) convertView.findViewById(R.id.timer_action);
            ImageView imgLampColor   = (ImageView) convertView.findViewById(R.id.lamp_color);
            CheckBox timerEnable = (CheckBox) convertView.findViewById(R.id.timer_enable);
            View llNormal = convertView.findViewById(R.id.rl_normal_container);

            // Enabled rows get darker time text and no icon tint; disabled rows get a grey icon
            // tint and lighter text.
            if (styleWhite)
            {
                // 普通View
                llNormal.setBackgroundColor(0xffffffff);

                // 定时动作
                timerAction.setTextColor(0x9a000000);

                // 定时具体时间
                if(item.enable)
                {
                    timerTime.setTextColor(0xda000000);
                    leftImg.clearColorFilter();
                }
                else
                {
                    leftImg.setColorFilter(0x9a000000);
                    timerTime.setTextColor(0x9a000000);
                }

                imgLampColor.setVisibility(View.GONE);
                timerAction.setTextColor(0x9a000000);

                // 分隔线颜色
                View viewLine = convertView.findViewById(R.id.seperator);
                viewLine.setBackgroundColor(0x1a000000);
                viewLine = convertView.findViewById(R.id.view_line);
                viewLine.setBackgroundColor(0x1a000000);

                // 滑动View颜色
                View rlSlideContainer1 = convertView.findViewById(R.id.rl_slide_container1);
                rlSlideContainer1.setBackgroundColor(0x33000000);

                // 日期Label
                nextDay.setTextColor(0x9a000000);
                timeTo.setTextColor(0x9a000000);
                weekRepeat.setTextColor(0x9a000000);

                // 使能CheckBox
                timerEnable.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
            }

            // Nonzero duration selects the period icon and the two-line text size; zero selects
            // the one-shot icon and the single-line size, and hides the to and next-day labels.
            // Example: an enabled timer with duration 0 shows one_way_timer_enable.
            if (item.duration != 0)
            {
                // 循环定时左侧图片
                if (item.enable)
                {
                    leftImg.setImageResource(R.drawable.period_timer_enable);
                }
                else
                {
                    leftImg.setImageResource(R.drawable.period_timer_disable);
                    
                }

                // 时间为两层
                int timerTextSize = getResources().getDimensionPixelSize(R.dimen.timer_list_item_period_time_txt);
                // setTextSize(float) reads its argument as sp, so the pixel dimension is converted
                // first.
                timerTime.setTextSize(ScreenUtil.px2dp(LinkonTimerListActivity.this, timerTextSize));
                timeTo.setVisibility(View.VISIBLE);
                if (item.crossDay)
                {
                    nextDay.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // 单次定时左侧图片
                if (item.enable)
                {
                    leftImg.setImageResource(R.drawable.one_way_timer_enable);
                }
                else
                {
                    leftImg.setImageResource(R.drawable.one_way_timer_disable);
                }

                // 时间为一层
                int timerTextSize = getResources().getDimensionPixelSize(R.dimen.timer_list_item_single_time_txt);
                timerTime.setTextSize(ScreenUtil.px2dp(LinkonTimerListActivity.this, timerTextSize));
                timeTo.setVisibility(View.GONE);
                nextDay.setVisibility(View.GONE);
            }
            
            //无星期显示单个文本，调整文本出现位置
            if(item.weekDesc.equals(getString(R.string.timer_week_no_day)))
            {
                weekRepeat.setVisibility(View.INVISIBLE);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                int marginLeft = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
                ScreenUtil.px2dp(LinkonTimerListActivity.this, marginLeft);
                params.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                timerAction.setLayoutParams(params);

            }
            else
            {
                weekRepeat.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                int marginLeft = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
                ScreenUtil.px2dp(LinkonTimerListActivity.this, marginLeft);
                params.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_left);
                timerAction.setLayoutParams(params);
            }

            weekRepeat.setText(item.weekDesc);
            timerTime.setText(item.timeDesc);
            timerAction.setText(item.action);
            imgLampColor.setColorFilter(item.color);
            timerEnable.setChecked(item.enable);

            timerEnable.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Flips the shared timer object and sends the change with modify; item.enable
                    // keeps its pre-tap value.
                    timer.enable = !timer.enable;
                    timer.modify(handle, 1);
                    
                    if(item.duration != 0)
                    {
	                    // 循环定时左侧图片
	                    if (item.enable)
	                    {
	                        leftImg.setImageResource(R.drawable.period_timer_enable);                        
	                    }
	                    else
	                    {
	                        leftImg.setImageResource(R.drawable.period_timer_disable);                        
	                    }                    	
                    }
                    else
                    {
                    	// 单次定时左侧图片
                    	if (item.enable)
                    	{
                    		leftImg.setImageResource(R.drawable.one_way_timer_enable);
                    	}
                    	else
                    	{
                    		leftImg.setImageResource(R.drawable.one_way_timer_disable);
                    	}
                    }

                	// The final icon, tint and text colour come from this block on timer.enable,
                	// which runs after the item-based icon choice above.
                	if(timer.enable)
                	{
                		timerTime.setTextColor(0xda000000);
                		leftImg.setImageResource(R.drawable.one_way_timer_enable);
                		leftImg.clearColorFilter();
                	}
                	else
                	{
                		leftImg.setImageResource(R.drawable.one_way_timer_disable);
                		leftImg.setColorFilter(0x9a000000);
                		timerTime.setTextColor(0x9a000000);
                	}
                    // Makes the next refresh, from onResume or a device info change, wait 800 ms
                    // instead of running at once.
                    delayRefresh = true;
                }
            });

            llNormal.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	// Style follows the same rule as elsewhere: 4 for a nonzero duration, 5
                	// otherwise.
                	int style = 5;
                	if (item.duration != 0)
                	{
                		style = 4;
                	}
                    gotoTimerEditPage(timer.id, style);
                }
            });

            View slideCont1 = convertView.findViewById(R.id.rl_slide_container1);
            View slideCont2 = convertView.findViewById(R.id.rl_slide_container2);

            slideCont1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	int style = 5;
                	if (item.duration != 0)
                	{
                		style = 4;
                	}
                    gotoTimerEditPage(timer.id, style);
                    // Closes the swiped row after opening the edit screen.
                    list.cancelSwipe();
                }
            });
            slideCont2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (timer != null)
                    {
                        // A nonzero return from del counts as failure and shows a toast; on
                        // success the row only disappears on a later refresh.
                        if (timer.del(handle, 1) != 0)
                        {
                            AlertToast.showAlert(LinkonTimerListActivity.this, getString(R.string.common_fail));
                        }
                    }
                    list.cancelSwipe();
                }
            });
            return convertView;
        }
    }
    
    
    /**
     * Plain row data filled by timerToItemData and read by getView; crossDay only affects period
     * rows, where it shows the next-day label.
     */
    class TimerItem
    {
        int      timerId;
        String   timeDesc;
        String   action;
        String   weekDesc;
        boolean  enable;
        int      color;
        byte     wind_speed;         //风速
        byte     scene_mode;     //场景模式
        byte     run_mode;          //运行模式
        short    tmp;         //温度
        boolean  crossDay;
        int      type;
        short    duration;            //非0为循环定时
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// A result code equal to the save constant only sets the flag; the list is then rebuilt,
    	// delayed, on the onResume that follows.
    	if(ACTIVITY_RESULT_CODE_TIMER_SAVE == resultCode)
    	{
    		delayRefresh = true;
    		Log.d("DEBUG", "delayRefresh = " + delayRefresh);
    	}
    }
    
}
