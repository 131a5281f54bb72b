/*
 * Lists a device's timers and lets the user add, edit, enable, disable and delete them. It works
 * in one of three modes chosen from intent extras: plain device timers (a DevTimer array from a
 * TimerApi), RF timers (a CommTimer list read from a Slave's comm_timer), or comm timers read from
 * the device's com_udp_info. getAndRefreshDev reloads the device and its timers, then shows either
 * the empty view or the list through getTimerList, which binds TimerListAdapter or
 * RFTimerListAdapter. A java.util.Timer posts to a main-thread Handler every five seconds to poll
 * the TimerApi, and library events in CallbackHandler also trigger reloads. The counters
 * controlCounter and controlNum hold back list rebinds after local toggles and edits so that later
 * events do not redraw rows too early.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.CustomSlidDialog.CustomSlidDialogItemOnClickListener;
import com.galmevo.common.CommTimerEditActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class SmartSocketTimerListActivity extends BaseActivity implements OnClickListener {

	/**
	 * Intent extra key that turns on the com_udp_info comm-timer mode; it is also passed on to the
	 * edit page so that page knows the mode.
	 */
	public static final String SF_KEY_COMM_TIMER_LIST = "com.timer.list.comm";
	public static final int MAX_TIMER_COUNT_RF = 8;

	/**
	 * Each successful DevTimer toggle adds one. While the value is positive, getTimerList leaves
	 * the plain adapter's data alone. handleCounter(false) lowers it, with a floor of 0, and
	 * handleCounter(true) resets it to 0.
	 */
	int controlCounter = 0;
    /**
     * Timer cap used when the device type class is HtchpDev.
     */
    private static final int MAX_TIMER_COUNT_HTCHP = 3;
    /**
     * Period in milliseconds of the polling timer. It is also how long RF reloads stay blocked
     * after a toggle (see postEnableCtrl).
     */
    public static final int TIMER_DELAY_REFRESH = 5000;

	/**
	 * Resolved on every getAndRefreshDev call; if it is null or offline, the activity finishes.
	 */
	private DevInfo dev = null;
	/**
	 * Set only in the RF modes when the handle resolves to a Slave. Edit and add pages use its
	 * dev_type and ext_type to pick the device's editor class.
	 */
	private Slave slave = null;
    // 定时刷新任务
    private Timer refreshTimer;
    private TimerTask refreshTask;
    /**
     * Main-thread handler that receives the polling ticks and runs refreshDelay.
     * releaseRefreshTask sets it to null, which makes any later tick do nothing.
     */
    Handler refreshHandler;
    /**
     * Posted by postEnableCtrl; when it runs, it allows RF reloads again and reloads at once.
     */
    private Runnable refreshDelay;
	private boolean isRefreshTimer = false;
	/**
	 * Used only in the RF modes: the number of pending event-4 callbacks to let pass before the
	 * next reload. Toggles add 3 and rfSlave edit results add 5.
	 */
	int controlNum = 0;
	/**
	 * When false, getAndRefreshDev returns straight away in the RF modes, before touching dev or
	 * the list.
	 */
	boolean refreshEnable = true;

    /* View */
    private ListView lv_timer_list;
    private RelativeLayout rlNoContent;
    private TextView tvNoContent;
    private TimerListAdapter myTimerAdapter;
    private RFTimerListAdapter rfTimerListAdapter;

    /**
     * Compared with maxTimerNum when the add button is pressed. It is set from the loaded
     * collection's size and incremented after a successful edit-page result.
     */
    private int timerCount = 0;

    public static final int ADD_TIMER_REQUEST_CODE = 255;
    /**
     * While true, the add button is ignored. onActivityResult clears it through setAddClicked.
     */
    private boolean addClicked = false;
    private boolean showTitle = true;
    /**
     * Starts at 20. Then RF mode uses the device's max_timer_count when it is above 0, the
     * com_udp_info mode uses 32, and HtchpDev uses 3.
     */
    private int maxTimerNum = MAX_TIMER_COUNT;
    private boolean isHtchp = false;
    private View topPad;
    /**
     * Object handle from the "handle" extra, default 0. Every library call and every edit page
     * receives it.
     */
    int handle;
    /**
     * This flag and the two below select the mode. With none of them set, the plain TimerApi path
     * is used.
     */
    boolean rfSlave;
    boolean isCommRFTimer;
    private boolean isCommTimer;
    /**
     * Source of commTimers in both comm modes. In RF mode it comes from the Slave; in the
     * com_udp_info mode it comes from the device.
     */
    CommTimerInfo rfTimerInfo;
    /**
     * Used only in plain mode; getAndRefreshDev finishes the activity if the device type provides
     * none.
     */
    TimerApi timerObj;
    private DevTimer[] timers;
    private ArrayList<CommTimer> commTimers;
	public static final int MAX_TIMER_COUNT = 20;
    /*
     * 创建计划任务相关的类实例
     */
	private void initRefreshTask()
	{
    	// Timer and task are created only once. The TimerTask runs on the Timer's own thread, so
    	// it only sends message 0; the actual refresh runs on the main thread in the handler
    	// below.
    	if(refreshTimer == null)
		{
            // 初始化一个定时任务
			refreshTimer = new Timer();		
            // 指定定时任务执行的内容
			refreshTask = new TimerTask() {
				@Override
				public void run() {
					// releaseRefreshTask sets the handler to null while a tick may still be in
					// flight, so the task checks for null before sending.
					if(refreshHandler != null)
					refreshHandler.sendEmptyMessage(0);
				}
			};	
		}
    	if(refreshHandler == null)
    	{
            // 主线程使用的刷新处理
			refreshHandler = new Handler(new Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					boolean ret = false;
					// Only message 0 is handled and marked consumed. In the RF modes a tick does
					// nothing; those modes rely on ClRfTimerRefresh and on callbacks instead.
					if(msg.what ==0)
					{
						ret = true;
						if(!rfSlave && !isCommRFTimer)
						{
							if(timerObj!=null)
							    timerObj.refreshTimer(handle);
						}
					}
					return ret;
				}
			});
    		
    	}
		if(refreshDelay == null)
		{
			// Created once and posted by postEnableCtrl. After the delay it allows reloads again
			// and reloads straight away.
			refreshDelay = new Runnable(){
			
			    @Override
			
			    public void run() {
			    	refreshEnable = true;
			    	getAndRefreshDev();
			    }
			   };
		}
    	// 启动计划任务
		if(refreshTimer != null) refreshTimer.schedule(refreshTask, 200, TIMER_DELAY_REFRESH);
	}
	/**
	 * Cancels the polling timer, removes any pending refreshDelay, and sets the handler to null so
	 * late ticks are dropped. onDestroy calls this.
	 */
	private void releaseRefreshTask()
	{
        // 中止计划任务
		if(refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer = null;
		}
		if(refreshDelay != null && refreshHandler != null)
			refreshHandler.removeCallbacks(refreshDelay);
		refreshHandler = null;
	}
	/**
	 * Blocks RF reloads for TIMER_DELAY_REFRESH after a toggle. Each call removes the pending
	 * runnable and starts the delay again, so toggles at 0 s and 3 s allow reloads again at 8 s.
	 * If the handler or runnable is missing, nothing is blocked.
	 */
	final void postEnableCtrl()
	{
		if( refreshHandler == null || refreshDelay == null)
			return;
		refreshEnable = false;
		refreshHandler.removeCallbacks(refreshDelay);
		refreshHandler.postDelayed(refreshDelay, TIMER_DELAY_REFRESH);
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
		releaseRefreshTask();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// With no extras, it shows an error and finishes without creating views, loading data or
		// starting polling.
		Bundle b = getIntent().getExtras();
		if (b == null) {
            // 参数为空，提示非法参数，不处理逻辑
			AlertToast.showAlert(this, getString(R.string.error_param));
			Log.CLib.e("SmartSocketTimerListActivity---> devInfo==null");
			finish();
		} else {
			handle = b.getInt("handle", 0);
			showTitle = b.getBoolean("ShowTitle", true);
			rfSlave = b.getBoolean("rfSlave", false);
			isCommRFTimer = b.getBoolean("isCommRFTimer",false);
			isCommTimer = b.getBoolean(SF_KEY_COMM_TIMER_LIST,false);
			boolean immerse = b.getBoolean("immerse", false);
			// The "immerse" extra controls the immersive styling of both the window and the tab.
			setImmerseAdjustEnable(immerse);
			setTabImmerseStyle(immerse);

			// The layout is set before initClick and getAndRefreshDev because both use the list
			// and empty views.
			setContentView(R.layout.plug_timer_list);
			setTitle(getString(R.string.air_timer));
			setTitleVisibility(showTitle);
			// With the title hidden, the status-error display switches to its full-screen form.
			if (!showTitle) {
				setStatusErrFullScreenEnabled(true);
			}
			initClick();
			// This may call finish() (no device, offline, or no TimerApi), but onCreate still goes
			// on to start polling.
			getAndRefreshDev();
            // 主动查询定时器，如果存在则会上报响应数据
			if(rfSlave || isCommRFTimer)
			    CLib.ClRfTimerRefresh(handle);

			initRefreshTask();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Queries RF timers again and checks status (msg 0) each time the screen comes back to the
		// front.
		if(rfSlave || isCommRFTimer)
		    CLib.ClRfTimerRefresh(handle);
		checkStatus(0, handle, dev);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Resets controlCounter, so the next plain-mode refresh after returning rebinds the
		// adapter.
		handleCounter(true);
	}


	@Override
	protected void initSubView() {
		super.initSubView();
		lv_timer_list = (ListView) findViewById(R.id.lv_timer_list);
		rlNoContent = (RelativeLayout) findViewById(R.id.rel_no_content);
		tvNoContent = (TextView) findViewById(R.id.txt_no_content);
		topPad = findViewById(R.id.top_pad);
		// The top padding view is always hidden on this screen.
		topPad.setVisibility(View.GONE);
		// Tapping the status-error area closes the screen.
		this.setErrStausClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initClick() {
		// The title "add" button and the empty view both go to this activity's onClick, which
		// opens the add-timer flow.
		addTitleButton(R.drawable.com_title_add, this);
		rlNoContent.setOnClickListener(this);
	}

	/**
	 * Resolves dev and rfTimerInfo for the current mode and finishes if the device is missing or
	 * offline. It then loads the timer collection, updates timerCount and maxTimerNum, and shows
	 * either the empty view or the list.
	 */
	final void getAndRefreshDev()
	{
		if(!rfSlave && !isCommRFTimer)
		{
			// In this mode, if com_udp_info or comm_timer is missing, rfTimerInfo keeps whatever
			// value it had before.
			if( isCommTimer )
			{
				dev = MyUtils.getDevByHandle(handle, isPhoneUser);
				if( dev != null && dev.com_udp_info != null )
					rfTimerInfo = dev.com_udp_info.comm_timer;
			}
			else
			{
				dev = MyUtils.getDevByHandle(handle, isPhoneUser);
			}
		}
		else
		{
			// A toggle within the last TIMER_DELAY_REFRESH set this flag to false; the reload is
			// skipped until refreshDelay runs.
			if(!refreshEnable)
				return;
			// Any Obj with dev_info sets dev, but only a Slave supplies rfTimerInfo. For other
			// objects, rfTimerInfo keeps its earlier value.
			Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
			if (obj != null && obj.dev_info != null) {
				dev = obj.dev_info;
				if(obj instanceof Slave)
				{
					slave = (Slave)obj;
					rfTimerInfo = slave.comm_timer;
					// rfTimerInfo may still be null here when the Slave has no comm_timer yet.
					android.util.Log.i("msg", String.valueOf(rfTimerInfo));
				}
			}
		}
		// finish() does not return here; the else branches below are skipped, so nothing else runs
		// on this call.
		if(dev == null)
		{
			/* 找不到设备或者是子设备, 则退出 */
			AlertToast.showAlert(this, getString(R.string.error_param));
			Log.CLib.e("SmartSocketTimerListActivity---> devInfo==null");
			finish();
		}
		else if( !dev.is_online )
		{
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}
		else
		{
			if( rfSlave || isCommRFTimer )
			{
				// commTimers and timerCount are replaced only when new data exists. If rfTimerInfo
				// is null, the earlier list and count stay.
				if(rfTimerInfo!=null)
				{
					commTimers = rfTimerInfo.getTimerList();
				}
				if(commTimers!=null)
				{
					timerCount = commTimers.size();
				}
				// The device-reported cap applies only when positive; otherwise maxTimerNum stays
				// at its earlier value (20 at first).
				if( rfTimerInfo != null && rfTimerInfo.max_timer_count > 0 )
					maxTimerNum = rfTimerInfo.max_timer_count;
			}
			else if( isCommTimer )
			{
				if(rfTimerInfo!=null)
				{
					commTimers = rfTimerInfo.getTimerList();
				}
				if(commTimers!=null)
				{
					timerCount = commTimers.size();
				}
				// The com_udp_info mode always uses a fixed cap of 32.
				maxTimerNum = 32;
			}
			else
			{
				// 获得本体关联的定时器信息
				WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
				if(wuDev != null)
				{
					if(wuDev instanceof HtchpDev)
					{
						// 对某些特殊设备进行特殊处理
						maxTimerNum = MAX_TIMER_COUNT_HTCHP;
						isHtchp = true;
					}

					timerObj = wuDev.getTimerApi(dev);
				}
				// 没有定时器信息，提示用户
				if(timerObj == null)
				{
					AlertToast.showAlert(this, getString(R.string.not_support_timer));
					finish();
					return;
				}
				timers = timerObj.getTimers();
				if(timers!=null)
				{
					timerCount = timers.length;
				}
			}
			// Only one of the two collections is filled in a given mode. A null or zero-length
			// collection shows the empty view instead of the list.
			if((timers==null || timers.length <= 0) && (commTimers==null||commTimers.size()<=0))
			{
				if(dev.is_online)
				{
					lv_timer_list.setVisibility(View.GONE);
					rlNoContent.setVisibility(View.VISIBLE);
					tvNoContent.setText(getString(R.string.air_timer_no_content));
				}
				else
				{
					lv_timer_list.setVisibility(View.GONE);
					rlNoContent.setVisibility(View.VISIBLE);
					tvNoContent.setText(getString(R.string.sys_dev_offline));
				}
			}
			else
			{
				rlNoContent.setVisibility(View.GONE);
				lv_timer_list.setVisibility(View.VISIBLE);
				// Sorts and binds the loaded collection to the adapter that matches the mode.
				getTimerList();
			}
		}
	}


	 /**
	  * Plain-mode adapter over a DevTimer array. Its own timers field hides the activity's field
	  * and only changes through setData.
	  */
	 class TimerListAdapter extends BaseAdapter {

		private final Context mContext;
		private final LayoutInflater mInflater;
		DevTimer[] timers;

		private TimerListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		public void setData(DevTimer[] list){
			timers = list;
		}

		@Override
		public int getCount() {
			// A null array shows an empty list.
			return timers == null? 0:timers.length;
		}

		@Override
		public Object getItem(int position) {
			return timers[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the holder kept in the view's tag. Every branch below
			// therefore sets the visibility of the views it uses, because a reused row keeps its
			// previous state.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_smart_socket_timer_item, null);
				holder = new ViewHolder();
				holder.initSubView(convertView);
				AppStyleManager.setListItemClickSelectorStyle(SmartSocketTimerListActivity.this, holder.bar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DevTimer timer = timers[position];
			// There are three row shapes. A period timer whose duration is not 0xffff (or any
			// HtchpDev timer) shows both on and off times. A period timer with duration 0xffff
			// shows only the on side or the off side, depending on onoff. A non-period timer shows
			// one description.
			if (timerObj.isPeriodTimer()) {
				// 周期、渐变定时器
				PeriodTimer periodTimer = (PeriodTimer) timer;
				// Example: duration 0xffff, onoff true, not Htchp goes to the else branch and
				// shows only the begin time. Duration 30 shows both begin and end.
				if (periodTimer.duration != 0xffff || isHtchp) {
					// 渐变定时器
					holder.tvBeginOnOff.setVisibility(View.VISIBLE);
					holder.tvbeginTime.setVisibility(View.VISIBLE);
					holder.tvEndTime.setVisibility(View.VISIBLE);
					holder.tvEndOnOff.setVisibility(View.VISIBLE);

					holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
					holder.tvEndTime.setTextSize(holder.getPeriodTextSize());

					holder.tvbeginTime.setText(periodTimer.getOnTimeDesc());
					holder.tvEndTime.setText(periodTimer.getOffTimeDesc());
					holder.tvBeginOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
					holder.tvEndOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());

					// The cross-day label appears only on the end time of two-sided rows.
					if (periodTimer.isCrossDay()) {
						holder.tvEndCrossDay.setVisibility(View.VISIBLE);
						holder.tvEndCrossDay.setPadding(0, 0, 0, 0);
					} else {
						holder.tvEndCrossDay.setVisibility(View.GONE);
					}

				} else {
					// 周期定时器
					if (periodTimer.onoff) {
						// 开定时器
						holder.tvBeginOnOff.setVisibility(View.VISIBLE);
						holder.tvbeginTime.setVisibility(View.VISIBLE);
						holder.tvEndTime.setVisibility(View.GONE);
						holder.tvEndOnOff.setVisibility(View.GONE);
						holder.tvEndCrossDay.setVisibility(View.GONE);

						holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());

						holder.tvbeginTime.setText(periodTimer.getOnTimeDesc());
					} else {
						// 关定时器
						holder.tvBeginOnOff.setVisibility(View.GONE);
						holder.tvbeginTime.setVisibility(View.GONE);
						holder.tvEndTime.setVisibility(View.VISIBLE);
						holder.tvEndOnOff.setVisibility(View.VISIBLE);
						holder.tvEndCrossDay.setVisibility(View.GONE);

						holder.tvEndTime.setTextSize(holder.getPeriodTextSize());

						holder.tvEndTime.setText(periodTimer.getOffTimeDesc());
					}
				}
			} else {
				// 单次定时器
				holder.tvEndTime.setVisibility(View.GONE);
				holder.tvEndOnOff.setVisibility(View.GONE);
				holder.tvEndCrossDay.setVisibility(View.GONE);

				holder.tvbeginTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
			}
			// lede灯定时器 图标设置
			if (timerObj.isLedTimer()) {
				setTimerIconStyle(timers[position], holder.imgvListIcon);
			}
			// This overwrites the begin label set above with the on or off text, depending on the
			// timer's onoff flag.
			if (timer.onoff) {
				holder.tvBeginOnOff.setText(timer.getOnDesc(SmartSocketTimerListActivity.this));
			} else {
				holder.tvBeginOnOff.setText(timer.getOffDesc(SmartSocketTimerListActivity.this));
			}
			holder.tvEndOnOff.setText(timer.getOffDesc(SmartSocketTimerListActivity.this));
			String week = timer.getRepeatDesc(SmartSocketTimerListActivity.this);
			// HtchpDev rows never show a repeat line, even when the timer has one.
			if (week == null || week.length()==0 || isHtchp) {
				holder.week.setVisibility(View.GONE);
			} else {
				holder.week.setVisibility(View.VISIBLE);
				holder.week.setText(week);
			}
			// 是否开启定时器
			holder.enable.setChecked(timer.enable);
			// 根据开启状态设置色彩
			setTextColor(holder, timer);

			// 添加监听器（编辑监听、删除监听、开关监听）
			addClickListener(holder, position);
			return convertView;
		}

		 /**
          * lede灯设置定时器图标样式
          * @param timer
          * @param view
          */
         final void setTimerIconStyle(DevTimer timer, ImageView view) {
             // Picks the icon as follows. A disabled timer gets "na" and a switched-off timer gets
             // "off". A switched-on timer with action 1 or a nonzero modeId gets white if cold is
             // above 50, otherwise light. Any other switched-on timer gets white for white colour,
             // otherwise light tinted with its RGB. Example: action 1, cold 60 gives white.
             int res = R.drawable.img_lede_timer_list_icon_light;
             // Recycled views may carry an earlier tint, so the filter is cleared before a new
             // icon is chosen.
             view.clearColorFilter();
             if (timer.enable) {
                 // 定时器已开启
                 LedeLampTimerInfo ledeTimer = (LedeLampTimerInfo) timer;
                 if (ledeTimer.onoff) {
                     // 设备开启
                     if (ledeTimer.action == 1 || ledeTimer.modeId != 0) {
                         // 场景 采用相应白光图片
                         if (ledeTimer.cold > 50) {
                             res = R.drawable.img_lede_timer_list_icon_white;
                         } else {
                             res = R.drawable.img_lede_timer_list_icon_light;
                         }
                     } else {
                         // 非场景模式， 判断是彩色还是白色，白色采用白光图标， 彩色采用渲染后颜色图
                         if (ledeTimer.isWhiteColor()) {
                             // 白光
                             res = R.drawable.img_lede_timer_list_icon_white;
                         } else {
                             // 彩色
                             res = R.drawable.img_lede_timer_list_icon_light;
                             // The r, g and b fields are passed as ints to Color.rgb.
                             int color = Color.rgb(ledeTimer.r, ledeTimer.g, ledeTimer.b);
                             view.setColorFilter(color);
                         }
                     }

                 } else {
                     // 设备关闭
                     res = R.drawable.img_lede_timer_list_icon_off;
                 }
             } else {
                 // 未开启
                 res = R.drawable.img_lede_timer_list_icon_na;
             }
             view.setImageResource(res);
             view.setVisibility(View.VISIBLE);
         }
         /**
          * 跳转定时器编辑页面，编辑定时器
          * @param position
          */
         final void timerListItemToEditPage(int position) {
             // 0:单次 1:开周期 2:关周期 3:渐变
             byte timerStyle = 0;
             // Style codes passed to the editor: 0 for single, 1 for on-period, 2 for off-period,
             // 3 for gradual. Duration 0xffff marks a plain period timer, so onoff then picks 1 or
             // 2; any other duration gives 3. Non-period timers stay at 0.
             DevTimer listItemInfo = timers[position];
             if (timerObj.isPeriodTimer()
                     && listItemInfo instanceof PeriodTimer) {
                 PeriodTimer periodTimer = ((PeriodTimer) listItemInfo);
                 if (periodTimer.duration == 0xffff) {
                     if (periodTimer.onoff) {
                         timerStyle = 1;
                     } else {
                         timerStyle = 2;
                     }
                 } else {
                     timerStyle = 3;
                 }
             }
             // The TimerApi chooses and starts the edit page; the timer is identified by its id,
             // not by its list position.
             timerObj.gotoTimerEditPage(SmartSocketTimerListActivity.this, handle, listItemInfo.id, timerStyle);
         }

		/**
		 * 添加监听器（编辑监听、删除监听、开关监听）
		 * @param holder
		 * @param position
		 */
		private void addClickListener(final ViewHolder holder, final int position) {
			/* bar监听器 */
			holder.bar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					/* bar监听器, 只在监听到userId ==  当前用户 才能进入到定时器编辑界面 */
					if (!DevInfo.checkLoginType(handle, SmartSocketTimerListActivity.this, getBaseContext()))
						return;
					// The position was captured when the row was bound, so it is checked against
					// the current array before use.
					if (timers != null && position < timers.length && timerObj != null) {
						timerListItemToEditPage(position);
					}
				}
			});

			/* 长按监听器 */
			holder.bar.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The dialog offers a single delete item.
					if (timers != null && position < timers.length) {
						CustomSlidDialog dialog = new CustomSlidDialog(SmartSocketTimerListActivity.this);
						dialog.setDialogBackgound(getResources().getDrawable(android.R.color.white));
						dialog.setImageFilterColor(getResources().getColor(R.color.dialog_text_grayer));
						dialog.setItemTextColor(getResources().getColor(R.color.dialog_text_grayer));
						dialog.setCancelable(true);
						dialog.setIconItems(
								new String[] {
										getString(R.string.common_del_dev) },
								new int[] { R.drawable.air_plug_list_del_dev },
								new CustomSlidDialogItemOnClickListener() {
									@Override
									public void onItemClick(
											CustomSlidDialog customSlidDialog,
											String data, int buttonNum) {

										if (data.equals(getString(R.string.common_del_dev))) {
											if (timers != null && position < timers.length) {
												// Only a nonzero result is reported. On success the
												// list is not changed here; it updates on the next
												// poll or callback reload.
												int ret = timers[position].del(handle);
												if (ret != 0) {
													AlertToast.showAlert(SmartSocketTimerListActivity.this,getString(R.string.v3_board_del_timer_failed));
												}
											}
										}
										// The dialog is dismissed whether or not delete was chosen
										// or succeeded.
										customSlidDialog.dismiss();
									}
								});
						dialog.show();
					}
					// Returning true consumes the long press, so the click listener does not run.
					return true;
				}
			});

			/* 根据enable改变开关监听 */
			holder.enable.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					/* 设置可否编辑的监听器, 只在监听到userId ==  当前用户 才能设置是否可编辑 */
					if (!DevInfo.checkLoginType(handle, SmartSocketTimerListActivity.this, getBaseContext()))
						return;
					// 根据enable改变开关状态
					if (timers != null && position < timers.length) {
						DevTimer timer = timers[position];
						// The timer takes the checkbox's new state and the row is recoloured
						// before modify reports back.
						timer.enable = holder.enable.isChecked();
						setTextColor(holder, timer);
						int ret = timer.modify(handle);
						if(ret != 0)
						{
							AlertToast.showAlert(SmartSocketTimerListActivity.this,getString(R.string.common_fail));
						}
						else
						{
							// A successful toggle raises controlCounter, so getTimerList stops
							// rebinding until handleCounter brings it back to 0 or resets it.
							controlCounter++;
						}
						// LED icons depend on enable, so they are redrawn after the toggle.
						if (timerObj.isLedTimer()) {
							setTimerIconStyle(timers[position], holder.imgvListIcon);
						}
					}
				}
			});
		}

	 }

	 /**
	  * Adapter over a CommTimer list for the RF and com_udp_info modes. It shares the row layout
	  * and the ViewHolder with the plain adapter.
	  */
	 class RFTimerListAdapter extends BaseAdapter {

		 private final Context mContext;
		 private final LayoutInflater mInflater;

		public RFTimerListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		ArrayList<CommTimer> commtimers;
		public void setData(ArrayList<CommTimer> list){
			commtimers = list;
		}

		@Override
		public int getCount() {
			// setData must have been given a list first. getTimerList is reached only when
			// commTimers is non-empty and passes that list in.
			return commtimers.size();
		}

		@Override
		public Object getItem(int position) {
			return commtimers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
			 ViewHolder holder;
			 if (convertView == null) {
				 convertView = mInflater.inflate(R.layout.liststyle_smart_socket_timer_item, null);
				 holder = new ViewHolder();
				 holder.initSubView(convertView);
				 AppStyleManager.setListItemClickSelectorStyle(SmartSocketTimerListActivity.this, holder.bar);
				 convertView.setTag(holder);
			 } else {
				 holder = (ViewHolder) convertView.getTag();
			 }
			 CommTimer timer = commtimers.get(position);

			 // Type codes: 1 shows the on side only, 2 the off side only, 3 both sides with
			 // cross-day, and 5 the begin side only. Type 0 depends on duration: 0 shows off only,
			 // anything else shows both. Type 4 shows both sides, with its begin label from
			 // getListTimerOnDesc. Any other type leaves the row's previous visibilities.
			 if (timer.type == 1) {
				 // 开定时器
				 holder.tvBeginOnOff.setVisibility(View.VISIBLE);
				 holder.tvbeginTime.setVisibility(View.VISIBLE);
				 holder.tvEndTime.setVisibility(View.GONE);
				 holder.tvEndOnOff.setVisibility(View.GONE);
				 holder.tvEndCrossDay.setVisibility(View.GONE);

				 holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());

				 holder.tvbeginTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
				 holder.tvBeginOnOff.setText(getResources().getString(
						 R.string.state_on));
			 } else if (timer.type == 2) {
				 // 关定时器
				 holder.tvBeginOnOff.setVisibility(View.GONE);
				 holder.tvbeginTime.setVisibility(View.GONE);
				 holder.tvEndTime.setVisibility(View.VISIBLE);
				 holder.tvEndOnOff.setVisibility(View.VISIBLE);
				 holder.tvEndCrossDay.setVisibility(View.GONE);

				 holder.tvEndTime.setTextSize(holder.getPeriodTextSize());

				 holder.tvEndTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
				 holder.tvEndOnOff.setText(getResources().getString(R.string.state_off));
			 } else if (timer.type == 3) {
				 // 开关定时器
				 holder.tvBeginOnOff.setVisibility(View.VISIBLE);
				 holder.tvbeginTime.setVisibility(View.VISIBLE);
				 holder.tvEndTime.setVisibility(View.VISIBLE);
				 holder.tvEndOnOff.setVisibility(View.VISIBLE);

				 holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
				 holder.tvEndTime.setTextSize(holder.getPeriodTextSize());

				 holder.tvbeginTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
				 holder.tvEndTime.setText(timer.getOffTimeDesc(SmartSocketTimerListActivity.this));
				 holder.tvBeginOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
				 holder.tvEndOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
				 holder.tvBeginOnOff.setText(getResources().getString(R.string.state_on));
				 holder.tvEndOnOff.setText(getResources().getString(R.string.state_off));
				 if (timer.isCrossDay()) {
					 holder.tvEndCrossDay.setVisibility(View.VISIBLE);
					 holder.tvEndCrossDay.setPadding(0, 0, 0, 0);
				 } else {
					 holder.tvEndCrossDay.setVisibility(View.GONE);
				 }
			 }
			 else if (timer.type == 0) {
				 // 按时长区分关定时器或开关定时器
				 if (timer.duration == 0) {
					 holder.tvBeginOnOff.setVisibility(View.GONE);
					 holder.tvbeginTime.setVisibility(View.GONE);
					 holder.tvEndTime.setVisibility(View.VISIBLE);
					 holder.tvEndOnOff.setVisibility(View.VISIBLE);
					 holder.tvEndCrossDay.setVisibility(View.GONE);

					 holder.tvEndTime.setTextSize(holder.getPeriodTextSize());

					 holder.tvEndTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
					 holder.tvEndOnOff.setText(getResources().getString(R.string.state_off));
				 } else {
					 holder.tvBeginOnOff.setVisibility(View.VISIBLE);
					 holder.tvbeginTime.setVisibility(View.VISIBLE);
					 holder.tvEndTime.setVisibility(View.VISIBLE);
					 holder.tvEndOnOff.setVisibility(View.VISIBLE);

					 holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
					 holder.tvEndTime.setTextSize(holder.getPeriodTextSize());

					 holder.tvbeginTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
					 holder.tvEndTime.setText(timer.getOffTimeDesc(SmartSocketTimerListActivity.this));
					 holder.tvBeginOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
					 holder.tvEndOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
					 holder.tvBeginOnOff.setText(getResources().getString(R.string.state_on));
					 holder.tvEndOnOff.setText(getResources().getString(R.string.state_off));
					 if (timer.isCrossDay()) {
						 holder.tvEndCrossDay.setVisibility(View.VISIBLE);
						 holder.tvEndCrossDay.setPadding(0, 0, 0, 0);
					 } else {
						 holder.tvEndCrossDay.setVisibility(View.GONE);
					 }
				 }
			 }
			 else if (timer.type == 4
					 || timer.type == 5 ) {
				 holder.tvBeginOnOff.setVisibility(View.VISIBLE);
				 holder.tvbeginTime.setVisibility(View.VISIBLE);
				 // Types 4 and 5 share the setup below; only the end views differ.
				 if (timer.type == 5) {
					 holder.tvEndTime.setVisibility(View.GONE);
					 holder.tvEndOnOff.setVisibility(View.GONE);
				 } else {
					 holder.tvEndTime.setVisibility(View.VISIBLE);
					 holder.tvEndOnOff.setVisibility(View.VISIBLE);
				 }

				 holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
				 holder.tvEndTime.setTextSize(holder.getPeriodTextSize());

				 holder.tvbeginTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
				 holder.tvEndTime.setText(timer.getOffTimeDesc(SmartSocketTimerListActivity.this));
				 holder.tvBeginOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
				 holder.tvEndOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
				 holder.tvBeginOnOff.setText(timer.getListTimerOnDesc(SmartSocketTimerListActivity.this));
				 holder.tvEndOnOff.setText(getResources().getString(R.string.state_off));
				 if (timer.isCrossDay()) {
					 holder.tvEndCrossDay.setVisibility(View.VISIBLE);
					 holder.tvEndCrossDay.setPadding(0, 0, 0, 0);
				 } else {
					 holder.tvEndCrossDay.setVisibility(View.GONE);
				 }
			 }
			 // Has an effect only in the com_udp_info mode, where it replaces the on and off
			 // labels set above.
			 holder.setTimerOnOffDesp(timer);
			 // The repeat line comes from the timer's week value through TimeUtils; an empty
			 // result hides the line.
			 String week = TimeUtils.getWeek(timer.week, SmartSocketTimerListActivity.this);
			 if(week == null || week.length() == 0)
			 {
				 holder.week.setVisibility(View.GONE);
			 }
			 else
			 {
				 holder.week.setVisibility(View.VISIBLE);
				 holder.week.setText(week);
			 }
			 holder.enable.setChecked(timer.enable);
			 setTextColor(holder, timer);
			 //添加监听器（编辑监听、删除监听、开关监听）
			 addClickListener(holder, position);
			 return convertView;
		 }
		 /**
		  * Maps the type to a style: 1 or 5 gives 1, 2 gives 2, 3 or 4 gives 3, and anything else
		  * gives 0. If a device type class is found, the raw type is sent instead and that class's
		  * editor opens. Example: type 4 with no class opens PeriodTimerEditActivity with style 3.
		  */
		 final void timerListItemToEditPage(int position) {
			 byte periodType = 0;
			 CommTimer timer = commtimers.get(position);
			 if (timer.type == 1 || timer.type == 5) {
				 periodType = 1;
			 } else if (timer.type == 2) {
				 periodType = 2;
			 } else if (timer.type == 3 || timer.type == 4) {
				 periodType = 3;
			 }

			 Intent intent = new Intent();
			 WuDev wuDev = null;
			 // A Slave's dev_type and ext_type take priority over the parent device when looking
			 // up the editor class.
			 if (slave != null) {
                 // 获取子设备的 WuDev
				 wuDev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
			 } else {
                 // 获取主设备的 WuDev
				 wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			 }

			 if (wuDev != null) {
				 periodType = timer.type;
				 intent.setClass(SmartSocketTimerListActivity.this, wuDev.getTimerEditPageClass());
			 } else {
				 intent.setClass(SmartSocketTimerListActivity.this, PeriodTimerEditActivity.class);
			 }
			 Bundle b = new Bundle();
			 b.putInt("handle", handle);
			 b.putInt("id", timer.id);
			 b.putInt("style", periodType);
			 b.putBoolean("rfSlave", rfSlave);
			 b.putBoolean(SF_KEY_COMM_TIMER_LIST, isCommTimer);
			 intent.putExtras(b);
			 // The result comes back to onActivityResult under ADD_TIMER_REQUEST_CODE.
			 startActivityForResult(intent, ADD_TIMER_REQUEST_CODE);
		 }

		 private void addClickListener(final ViewHolder holder, final int position) {
			 /* bar监听器 */
			 holder.bar.setOnClickListener(new OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 /* bar监听器, 只在监听到userId ==  当前用户 才能进入到定时器编辑界面 */
					 if (!DevInfo.checkLoginType(handle, SmartSocketTimerListActivity.this, getBaseContext()))
						 return;
					 // Editing also requires rfTimerInfo, because it is the source of the listed
					 // timers.
					 if (commtimers != null && position < commtimers.size() && rfTimerInfo != null) {
						 timerListItemToEditPage(position);
					 }
				 }
			 });
			 /* 长按监听器 */
			 holder.bar.setOnLongClickListener(new OnLongClickListener() {
				 @Override
				 public boolean onLongClick(View v) {
					 if (null != commtimers && position < commtimers.size() ) {
						 CustomSlidDialog dialog = new CustomSlidDialog(SmartSocketTimerListActivity.this);
						 dialog.setDialogBackgound(getResources().getDrawable(android.R.color.white));
						 dialog.setImageFilterColor
								 (getResources().getColor(R.color.dialog_text_grayer));
						 dialog.setItemTextColor
								 (getResources().getColor(R.color.dialog_text_grayer));
						 dialog.setCancelable(true);
						 dialog.setIconItems(
								 new String[] {
										 getString(R.string.common_del_dev) },
								 new int[] { R.drawable.air_plug_list_del_dev },
								 new CustomSlidDialogItemOnClickListener() {
									 @Override
									 public void onItemClick(CustomSlidDialog customSlidDialog, String data, int buttonNum) {
										 if (data.equals(getString(R.string.common_del_dev))) {
											 if (commtimers != null && position < commtimers.size()) {
												 int ret;
												 // Each mode deletes through its own library call: RF
												 // slave, comm RF, or com_udp_info.
												 if (rfSlave) {
													 ret = CLib.ClRfTimerDel(handle, commtimers.get(position).id, 0);
												 } else if( isCommRFTimer ){
													 ret = commtimers.get(position).del(handle, 0);
												 }
												 else{
													 ret = CommUdpInfo.ClCommTimerDel(handle, commtimers.get(position).id);
												 }
												 if (ret != 0) {
													 AlertToast.showAlert(SmartSocketTimerListActivity.this, getString(R.string.v3_board_del_timer_failed));
												 }
											 }
										 }
										 customSlidDialog.dismiss();
									 }
								 });
						 dialog.show();
					 }
					 return true;
				 }
			 });
			 /* 根据enable改变开关监听 */
			 holder.enable.setOnClickListener(new OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 /* 设置可否编辑的监听器, 只在监听到userId ==  当前用户 才能设置是否可编辑 */
					 if (!DevInfo.checkLoginType(handle, SmartSocketTimerListActivity.this, getBaseContext()))
						 return;
					 // 根据enable改变开关状态
					 if (commtimers != null && position < commtimers.size()) {
						 CommTimer timer = commtimers.get(position);
						 timer.enable = holder.enable.isChecked();
						 setTextColor(holder, timer);
						 int ret;
						 // Same three-way split by mode as for delete.
						 if (rfSlave)
							 ret = CLib.ClRfTimerSet(handle, timer, 0);
						 else if( isCommRFTimer )
							 ret = timer.modify(handle, 0);
						 else
							 ret = CommUdpInfo.ClCommTimerSet(handle, timer);
						 if (ret != 0) {
							 AlertToast.showAlert(SmartSocketTimerListActivity.this, getString(R.string.common_fail));
						 } else {
							 // With controlNum 3, the event-4 callbacks take it to 2, then 1, then
							 // 0, and only the third reloads. postEnableCtrl also blocks reloads
							 // for TIMER_DELAY_REFRESH.
							 controlNum += 3;
							 postEnableCtrl();
						 }
					 }
				 }
			 });
		 }
	}

	/**
	 * Caches one row's views plus the period text size and padding, which are computed lazily and
	 * stored on first use.
	 */
	public class ViewHolder {
		RelativeLayout bar;
		public TextView tvbeginTime;
		public TextView tvBeginOnOff;
		public TextView tvEndTime;
		public TextView tvEndCrossDay;
		public TextView tvEndOnOff;
		public TextView week;
		public ImageView imgvListIcon;
		CheckBox enable;
		private float periodTextSize = 0f;
		private int periodPaddingSize = 0;

		public void initSubView(View view) {
			tvbeginTime = (TextView) view.findViewById(R.id.text_main_title);
			tvBeginOnOff = (TextView) view.findViewById(R.id.text_sub_title);
			tvEndTime = (TextView) view.findViewById(R.id.text_main_title2);
			tvEndCrossDay = (TextView) view.findViewById(R.id.text_sub_title4);
			tvEndOnOff = (TextView) view.findViewById(R.id.text_sub_title2);
			week = (TextView) view.findViewById(R.id.text_sub_title3);
			enable = (CheckBox) view.findViewById(R.id.check_box);
			bar = (RelativeLayout) view.findViewById(R.id.rl_list_bar);
			imgvListIcon = (ImageView) view.findViewById(R.id.imgv_timer_icon);
		}

		/**
		 * 获得周期列表定时器文字大小，单位为sp
		 * @return
		 */
		public float getPeriodTextSize() {
			// 0 means not yet computed. TextView.setTextSize(float) takes sp, so the dimension in
			// pixels is converted to sp once.
			if (periodTextSize == 0) {
				float periodTextSizePx = getResources().getDimension(R.dimen.text_size_period_timer_list);
				periodTextSize = ScreenUtil.px2sp(SmartSocketTimerListActivity.this, periodTextSizePx);
			}
			return periodTextSize;
		}

		public int getPeriodPaddingSize() {
			if (periodPaddingSize == 0) {
				// Derived from the dimension through ScreenUtil.dp2px. If the result is 0, it is
				// computed again on every call.
				float det = getResources().getDimension(R.dimen.period_timer_list_text_pad);
				periodPaddingSize = ScreenUtil.dp2px(SmartSocketTimerListActivity.this, det);
			}
			return periodPaddingSize;
		}
		public void setTimerOnOffDesp(CommTimer timer) {
			// Only the com_udp_info mode uses getListTimerOnDesc and the rest label for the row's
			// on and off texts.
			if( isCommTimer)
			{
				tvBeginOnOff.setText(timer.getListTimerOnDesc(SmartSocketTimerListActivity.this));
				tvEndOnOff.setText(" "+getResources().getString( R.string.plug_rest));
			}
		}
	}
	/**
	 * Sorts the loaded collection and feeds it to the adapter for the current mode, creating and
	 * attaching the adapter on first use. The second condition is the complement of the first, so
	 * exactly one branch runs.
	 */
	protected void getTimerList() {
		if(!rfSlave && !isCommTimer && !isCommRFTimer)
		{
			if (myTimerAdapter == null) {
				myTimerAdapter = new TimerListAdapter(this);
				myTimerAdapter.setData(timers);
				lv_timer_list.setAdapter(myTimerAdapter);
			}
			// DevTimer is sorted with Arrays.sort, and CommTimer with Collections.sort, both in
			// natural order.
			if (timers != null)
			Arrays.sort(timers);
			// Example: after one successful toggle, controlCounter is 1, so a reload sorts but
			// does not rebind until the counter falls back to 0.
			if (controlCounter <= 0) {
				myTimerAdapter.setData(timers);
				myTimerAdapter.notifyDataSetChanged();
			}
		}
		else if(rfSlave || isCommRFTimer || isCommTimer )
		{
			if (rfTimerListAdapter == null) {
				rfTimerListAdapter = new RFTimerListAdapter(this);
				rfTimerListAdapter.setData(commTimers);
				lv_timer_list.setAdapter(rfTimerListAdapter);
			}
			if(commTimers != null)
				Collections.sort(commTimers);

			// Comm modes always rebind; their throttling happens earlier, through controlNum and
			// refreshEnable.
			rfTimerListAdapter.setData(commTimers);
			rfTimerListAdapter.notifyDataSetChanged();
		}
	}



	/**
	 * An enabled timer gets dark text on white; a disabled one gets timer_gray text on
	 * timer_background. The CommTimer overload below applies the same colours.
	 */
	private void setTextColor(ViewHolder viewHolder, DevTimer periodTimer) {
		if (viewHolder == null || periodTimer == null)
			return;

		int txtColor = 0;
		int bkgColor = 0;
		// 判断定时器是否启动
		if (periodTimer.enable == true) {
			txtColor = getResources().getColor(R.color.dark);
			bkgColor = getResources().getColor(R.color.white);
		} else {
			txtColor = getResources().getColor(R.color.timer_gray);
			bkgColor = getResources().getColor(R.color.timer_background);
		}
		viewHolder.week.setTextColor(txtColor);
		viewHolder.tvbeginTime.setTextColor(txtColor);
		viewHolder.tvBeginOnOff.setTextColor(txtColor);
		viewHolder.tvEndTime.setTextColor(txtColor);
		viewHolder.tvEndOnOff.setTextColor(txtColor);
		viewHolder.tvEndCrossDay.setTextColor(txtColor);

		viewHolder.bar.setBackgroundColor(bkgColor);
	}

	private void setTextColor(ViewHolder viewHolder, CommTimer periodTimer) {
		if (viewHolder == null || periodTimer == null)
			return;

		int txtColor = 0;
		int bkgColor = 0;
		// 判断定时器是否启动
		if (periodTimer.enable == true) {
			txtColor = getResources().getColor(R.color.dark);
			bkgColor = getResources().getColor(R.color.white);
		} else {
			txtColor = getResources().getColor(R.color.timer_gray);
			bkgColor = getResources().getColor(R.color.timer_background);
		}
		viewHolder.week.setTextColor(txtColor);
		viewHolder.tvbeginTime.setTextColor(txtColor);
		viewHolder.tvBeginOnOff.setTextColor(txtColor);
		viewHolder.tvEndTime.setTextColor(txtColor);
		viewHolder.tvEndOnOff.setTextColor(txtColor);
		viewHolder.tvEndCrossDay.setTextColor(txtColor);

		viewHolder.bar.setBackgroundColor(bkgColor);
	}

	/**
	 * true resets controlCounter to 0. false lowers it by one without going below 0, so 2 becomes
	 * 1, then 0, then stays 0.
	 */
	private void handleCounter(boolean isRest)
	{
		if(isRest)
		{
			controlCounter = 0;
		}
		else
		{
			controlCounter--;
			if(controlCounter < 0)
			{
				controlCounter = 0;
			}
		}
	}

	/**
	 * Receives numbered library events and handles each case below. Events with no case are left
	 * to the base class only.
	 */
	@Override
	public void CallbackHandler(int msg, int objHandle, int param) {
		super.CallbackHandler(msg, objHandle, param);
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", msg, objHandle, param));
		switch (msg) {
		case 4:
			// In plain mode every event 4 reloads, and when the title is visible it also refreshes
			// the status.
			if(!rfSlave && !isCommRFTimer)
			{
				getAndRefreshDev();
				if(showTitle)
					checkStatus(msg, objHandle, dev);
			}
			else
			{
				// In the RF modes a reload happens only when the decremented count reaches 0. A
				// negative count is reset to 0 and does not reload on that event.
				if(controlNum < 0)
				{
					controlNum = 0;
				}
				else
				{
					controlNum--;
				}
				if(controlNum <= 0)
				{
					controlNum = 0;
					getAndRefreshDev();
				}
			}
			break;
		case 1:
		case 2:
		case 3:
		case 11:
			// 设备状态发生变化刷新状态
			if(showTitle)
				checkStatus(msg, objHandle, dev);
			// Status events reset controlCounter only when they concern this screen's handle.
			if(handle == objHandle)
				handleCounter(true);
			break;
		case 2003:
		case 1255:
			AlertToast.showAlert(this, getString(R.string.v3_board_del_timer_failed));
			break;
		// The cap message needs the timers array, which only plain mode fills. In comm modes this
		// event therefore always shows the modify-failed text. It also lowers controlCounter.
		case 1250:
			if(timers!=null&&timers.length>=maxTimerNum)
			{
				AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum) );
			}
			else
			{
				AlertToast.showAlert(this, getString(R.string.v3_board_modify_timer_failed));
			}
			handleCounter(false);
			break;
		// Same messages as event 1250, but controlCounter is left unchanged.
		case 1804:
			if(timers!=null&&timers.length>=maxTimerNum)
			{
				AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum) );
			}
			else
			{
				AlertToast.showAlert(this, getString(R.string.v3_board_modify_timer_failed));
			}
			break;
		case 1261:// 设备型号与本地不匹配 需要读取设备类型
			// Opens the device info screen, marked as coming from the control bar.
			Intent intent = new Intent(this, SmartSocketEditInfoActivity.class);
			intent.putExtra("dev_handle", handle);
			intent.putExtra("isFromControlerBar", true);
			startActivity(intent);
			AlertToast.showAlertCenter(getBaseContext(),getString(R.string.v3_board_unmatch));
			break;
		case 2004:
			AlertToast.showAlert(this.getApplicationContext(), getString(R.string.v3_timer_exist_clash));
			break;
		// These events each lower controlCounter by one.
		case 1203:
			handleCounter(false);
			break;
		case 1297:
			handleCounter(false);
			break;
		case 1298:
			handleCounter(false);
			break;
		case 2002:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		}
	}

	/**
	 * Add-timer entry. It is ignored while addClicked is set or the login check fails, and it
	 * refuses when timerCount has reached maxTimerNum. Example: 20 of 20 timers shows the
	 * max-timer message.
	 */
	@Override
	public void onClick(View v) {
		if(!rfSlave && !isCommTimer && !isCommRFTimer)
		{
			if (!addClicked && DevInfo.checkLoginType(handle, this, getBaseContext())) {
				if (timerCount >= maxTimerNum) {
					AlertToast.showAlert(this, String.format(
							getString(R.string.v3_board_max_timer), maxTimerNum));
				} else {
					// Plain mode opens the period editor through the TimerApi.
					UIHelper.showPeriodTimerEditPage(this, timerObj,
							handle, 0);
				}
			}
		}
		else if(!addClicked && DevInfo.checkLoginType(handle, this, getBaseContext()))
		{
			if(timerCount>=maxTimerNum)
			{
				AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum) );
			}
			else
			{
				// RF slave opens the period editor; comm RF picks the editor in commRFAddTimer;
				// the com_udp_info mode uses the device type's editor and falls back to the period
				// editor.
				if( rfSlave )
				{
					UIHelper.showPeriodTimerEditPage(this, handle, 0,rfSlave,isCommTimer);
				}
				else if( isCommRFTimer )
				{
					commRFAddTimer();
				}
				else
				{
					WuDev commDevClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
					if (commDevClass != null) {
						UIHelper.showCommPeriodTimerEditPage(this, handle, 0, commDevClass.getTimerEditPageClass());
					} else {
						UIHelper.showPeriodTimerEditPage(this, handle, 0,rfSlave,isCommTimer);
					}
				}
			}
		}
	}
	/**
	 * Uses CommTimerEditActivity unless the Slave's device type names another editor. If that
	 * editor is PeriodTimerEditActivity, CommTimerEditActivity is used in its place.
	 */
	private void commRFAddTimer() {
		Class<?> targetClass = CommTimerEditActivity.class;
		if(slave != null){
			WuDev commDevClass = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
			if (commDevClass != null) {
				targetClass = commDevClass.getTimerEditPageClass() == PeriodTimerEditActivity.class ? CommTimerEditActivity.class :commDevClass.getTimerEditPageClass();
			}
		}
		UIHelper.showCommPeriodTimerEditPage(this, handle, 0, targetClass);
	}
	/**
	 * Sets the flag that makes onClick ignore the add button while true.
	 */
	public void setAddClicked(boolean isAdd)
	{
		addClicked = isAdd;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the edit pages under ADD_TIMER_REQUEST_CODE clear addClicked or count
		// as success.
		if(requestCode == ADD_TIMER_REQUEST_CODE)
		{
			setAddClicked(false);
			// Result code 1 means success and raises timerCount for both adds and edits.
			if (resultCode == 1) {
				timerCount++;
				if(rfSlave)
				{
					// In RF slave mode, the returned fields are patched into the matching timer so
					// the list updates before the device reports. The data intent must carry these
					// extras.
					Bundle bundle = data.getExtras();
					byte id = bundle.getByte( "id");
					byte hour = bundle.getByte("hour");
					byte min = bundle.getByte("min");
					byte week = bundle.getByte("week");
					short duration = bundle.getShort( "duration");
					// Adds 5 so the next four RF event-4 callbacks pass without a reload; the
					// fifth reloads.
					controlNum += 5;
					if(commTimers!=null && commTimers.size()!=0)
					{
						for( int i=0;i<commTimers.size();i++)
						{
							CommTimer timer = commTimers.get(i);
							if(timer.id==id)
							{
								timer.hour = hour;
								timer.min = min;
								timer.week = week;
								timer.duration=duration;
								// Rebinds right after patching, so the row shows the new time at
								// once.
								getTimerList();
							}
						}
					}
				}
			}

		}
		// Every mode except RF slave reloads after any returned result; RF slave relies on the
		// patch above and on later callbacks.
		if(!rfSlave)
			getAndRefreshDev();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
