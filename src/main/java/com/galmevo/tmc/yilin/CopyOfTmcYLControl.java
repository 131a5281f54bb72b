/*
 * Runs a control screen for one device, found by the integer "handle" passed in the intent, and
 * sends power, mode, fan gear, scene and set-temperature commands through the TmcYLInfo snapshot
 * taken from that device. A touch on a button goes through onTouch, then
 * baseViewOnClickListerCallBack, then an onClick method and a YLCtrl* call, and a successful call
 * ends in controlClick. controlClick counts commands still awaiting a reply and blocks refreshes
 * until CallbackHandler receives the reply events that call onclickEvent. Bursts of temperature
 * clicks and deferred refreshes each go through a TempChangeThread countdown whose worker posts a
 * message to myMessageHandler. The main thread then sends the command or redraws. TimeOutThread
 * animates the automatic-wind icon the same way, by posting frame messages.
 */
package com.galmevo.tmc.yilin;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmcYLInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.airplug.SystemSettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * main_color, language, isPhoneUser, view_dev_offline and showBindTip are inherited from
 * BaseActivity. Every view update is meant to run on the main thread, and worker threads reach the
 * views only through myMessageHandler.
 */
public class CopyOfTmcYLControl extends BaseActivity  {
	    
	    
		/**
		 * Used as the title in onCreate until refreshData replaces it with the device nickname.
		 */
		private static final int DEV_NAME_RID = R.string.dev_name_replaceto_tmc_yilin;
		
		/**
		 * Sent as the "set_type" extra when the system settings screen is opened from the
		 * more-menu.
		 */
		private static final int SETTINGS_DEV_TYPE = 5;
		
		private static final int REFRESH_UI_SPACE=100;
		
		/**
		 * Serves as both the AppTimerManager window in refreshDev and the countdown for a deferred
		 * refresh. The countdown loses one tick per 1 ms sleep, so 100 ticks last at least about
		 * 100 ms.
		 */
		private static final int REFRESH_UI_CUSTOMTIME_SPACE=100;

		// 点击操作的超时时间(ms)
		private static final int CLICK_TIME_SPACE = 5000;
		/**
		 * The first two temperature clicks of a burst are sent at once. Later clicks are only
		 * shown, and the last value is sent when the countdown ends.
		 */
		private static final int CLICK_EFFECT_TIME = 2;

	    
		/**
		 * Message codes for myMessageHandler: an animation frame, a delayed temperature send, and
		 * a deferred refresh.
		 */
		private static final int MSGWHAT_DEADTIME = 256;
	
		private static final int MSGWHAT_CDT = 512;
		
		// 子线程通知刷新父线程UI
		private static final int MSGWHAT_REFRESH_TIMEOUT = 768;
		
		/**
		 * When controlCounter reaches this many commands still awaiting replies, controlClick
		 * shows the progress dialog.
		 */
		private static final int MAX_HANDLING_MSG = 8;
		
		private Timer mTimer;

		
	    /**
	     * Its sound and vibration flags are read from ConfigUtils in onCreate and again in
	     * onRestart, so a change made on another screen applies on return.
	     */
	    private SoundUtls soundUtls;
	    
	    // 自转页面点击次数计数器
	    private int controlCounter = 0;
	    // 改变的温度，在线程中使用
	    private int changeTemp = 0xff;
	    // 调整温度的时候，临时记录调整的次数
	    int clickTempCounter = 0;
	    
	    // 是否在进行调节温度的动作
	    boolean isAdjusting = false;

	    /** 开关机状态 */
	    private boolean switchBtnDown = false;

	    /** 控制后要刷新状态的确认 */
	    private boolean switchCLickRefresh = false;

	    /** 刷新状态的重入控制 */
	    private boolean refreshOptEnabled = true;

	    /** 推迟刷新控制界面 */
	    private TempChangeThread postRefreshThread;


		/**
		 * Key for every device lookup and YLCtrl* call, and compared with obj_handle in
		 * CallbackHandler. It falls back to 0 when the extra is absent.
		 */
		int handle = 0;
	    /**
	     * Set again by each refreshData call. It is null until a lookup succeeds.
	     */
	    DevInfo dev = null;

	    private Bundle Extras;
	    private CustomProgressBarDialog cpBarDialog;

	    /**
	     * The visible temperature buttons. Touches arrive on the underscored views and are
	     * redirected to these for tinting.
	     */
	    ImageButton view_oper_temperup, view_oper_temperdown;
	    private ImageView img_led_wind, img_led_cold, img_led_heat;
	    private ImageButton img_state_wind, img_state_cold, img_state_heat;
	    ImageView img_v3_led_wind;
	    private TextView txt_v3_led_temper, txt_v3_led_temper_sign;
	    private ImageView view_thermometer;
	    private ImageButton view_oper_power, view_oper_mode, view_oper_wind, view_oper_scene, view_oper_set;
	    /**
	     * Transparent touch areas over the temperature buttons. Their ids are the ones matched in
	     * baseViewOnClickListerCallBack.
	     */
	    private View view_oper_temperup_, view_oper_temperdown_;
	    private LinearLayout llDisplayBoard;

	    private TextView txt_room_temper,txt_yl_scene;


	    /**
	     * Every view enabled or disabled together by setImgEnable. It is filled once by
	     * addAllView.
	     */
	    private ArrayList<View> pageViews;

	   
	    /**
	     * Device state last read in refreshDev. The mode, gear, scene and temp fields are also
	     * written here after a successful command, so the screen changes before the device reports
	     * back.
	     */
	    private TmcYLInfo tmc_yl_info;
	    private int disable_color;
	    /** 当前开启的工作模式的按钮 */
	    private View currentModeView;


	    // 刷新UI
		private Runnable refreshRunnable;

		/**
		 * Created in onCreate on the main thread, so clickTimeOutRunnable runs on the main thread.
		 */
		private Handler postHandler;


		// 点击无反应超时计时线程
		private Runnable clickTimeOutRunnable;

		// 温度控制线程
		private Runnable tempChangeRunable;
		
	    /**
	     * Non-null only while an automatic-wind animation thread exists. showLedAutoWind relies on
	     * this to start at most one.
	     */
	    private TimeOutThread timerthead;

		/**
		 * Debounces temperature clicks. Its task, tempChangeRunable, runs on the helper's worker
		 * thread.
		 */
		private TempChangeThread tctread;


	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        soundUtls = new SoundUtls();
	        soundUtls.initAirPlugSoundPool(getBaseContext());
	        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	        // Grey tint used for the mode LEDs and the operation buttons while the device is off
	        // or offline.
	        disable_color = getResources().getColor(R.color.main_offline);
	        setContentView(R.layout.page_control_tmc);
	        setTitleVisibility(true);
      		setStatusErrFullScreenEnabled(true);
	        setTitle(getString(DEV_NAME_RID));
	        Extras = getIntent().getExtras();
	        handle = Extras.getInt("handle", 0);
	        // Must run before anything that can trigger refreshDev, because that path uses
	        // postHandler and postRefreshThread.
	        initControlOpt();
	        initTitle();
	        // Adds the view fields to pageViews, so it must come after initSubView has assigned
	        // them. A null entry would make setImgEnable throw.
	        addAllView();
	        setMod();
	    }
	    
	    /**
	     * Builds the three runnables and the two countdown helpers that controlClick, the
	     * temperature clicks and refreshDev rely on.
	     */
	    private void initControlOpt() {
	    	postHandler = new Handler();

	    	// Posted by controlClick with a 5000 ms delay. If no reply arrives in time, it stops
	    	// refreshDev(true) from being deferred. refreshOptEnabled stays false until a reply or
	    	// a device event clears it.
	    	clickTimeOutRunnable = new Runnable() {
				
				@Override
				public void run() {
					// 点击超时，则点击无效
					clickOptEnabled = false;
				}
			};

			// Runs on the worker thread once the temperature countdown ends. It only reads
			// counters and posts MSGWHAT_CDT, so the command is sent from the main thread.
			tempChangeRunable = new Runnable() {

				@Override
				public void run() {
					// From a setpoint of 24, four quick up-clicks go as follows. Clicks 1 and 2
					// send 25 and 26 at once. Clicks 3 and 4 only display 27 and 28. Here the
					// counter is 4, which is above 2, so 28 is sent. With only two clicks nothing
					// is left to send.
					if (clickTempCounter > CLICK_EFFECT_TIME) {
						myMessageHandler.sendEmptyMessage(MSGWHAT_CDT);
					}
					// Clearing these ends the adjusting state, so refreshDev stops returning early
					// and the next burst counts from 1.
					isAdjusting = false;
					clickTempCounter = 0;
				}
			};

			// Runs on postRefreshThread's worker and hands the refresh to the main thread as
			// MSGWHAT_REFRESH_TIMEOUT.
			refreshRunnable = new Runnable() {
				
				@Override
				public void run() {
					myMessageHandler.sendEmptyMessage(MSGWHAT_REFRESH_TIMEOUT);
				}
			};
			postRefreshThread = new TempChangeThread();
			postRefreshThread.setTask(refreshRunnable);
			tctread = new TempChangeThread();
			tctread.setTask(tempChangeRunable);

			clickOptEnabled = false;
			
	    }
		/**
		 * Base-class hook that binds the layout views. Command buttons get the shared touch
		 * listener, which both tints the button and fires the action.
		 */
		@Override
		protected void initSubView(){
			super.initSubView();
	        txt_room_temper = (TextView) findViewById(R.id.tv_display_house_temp);

	        llDisplayBoard = (LinearLayout) findViewById(R.id.rl_control_container1);

	        img_led_wind  = (ImageView) findViewById(R.id.img_led_auto_bg);
	        img_led_cold  = (ImageView) findViewById(R.id.img_led_cold_bg);
	        img_led_heat  = (ImageView) findViewById(R.id.img_led_sweet_bg);

	        img_state_wind = (ImageButton) findViewById(R.id.ib_control_bar_auto);
	        img_state_cold = (ImageButton) findViewById(R.id.ib_control_bar_cold);
	        img_state_heat = (ImageButton) findViewById(R.id.ib_control_bar_weet);


	        img_state_wind.setImageResource(R.drawable.air_plug_board_model_wind);
	        img_state_cold.setImageResource(R.drawable.air_plug_board_model_cold);
	        img_state_heat.setImageResource(R.drawable.air_plug_board_model_hot);

	        txt_v3_led_temper = (TextView) findViewById(R.id.tv_disply_temp_num);
	        txt_v3_led_temper_sign = (TextView) findViewById(R.id.tv_disply_temp_sign);
	        txt_yl_scene = (TextView) findViewById(R.id.txt_yl_scene);
	        img_v3_led_wind = (ImageView) findViewById(R.id.iv_disply_wind);

	        view_oper_temperup = (ImageButton) findViewById(R.id.ib_temp_add);
	        view_oper_temperdown = (ImageButton) findViewById(R.id.ib_temp_cut);
	        // Plain views with no cast. onTouch maps them to the ImageButtons before tinting.
	        view_oper_temperup_ = findViewById(R.id.ib_temp_add_);
	        view_oper_temperdown_ = findViewById(R.id.ib_temp_cut_);

	        view_oper_power = (ImageButton) findViewById(R.id.ib_air_plug_switch);
	        view_oper_mode = (ImageButton) findViewById(R.id.ib_air_plug_model);
	        view_oper_wind = (ImageButton) findViewById(R.id.ib_air_plug_wind);
	        view_oper_scene = (ImageButton) findViewById(R.id.ib_air_plug_swing);
	        view_oper_set = (ImageButton) findViewById(R.id.ib_air_plug_timer);
	        view_thermometer = (ImageView) findViewById(R.id.iv_temp_thermometer);
	        // Only "en" gets the English scene artwork. Every other language uses the default
	        // image.
	        if (language.equals("en")) {
				view_oper_scene.setImageResource(R.drawable.control_scene_en);
			} else {
				view_oper_scene.setImageResource(R.drawable.control_scene);
			}
			view_oper_set.setImageResource(R.drawable.control_set);

			
			// A touch listener is used instead of a click listener because it darkens the button
			// on press. Android delivers touch-listener events only to enabled views, so a
			// disabled button stops responding.
			view_oper_power.setOnTouchListener(onTouchListener);
			view_oper_mode.setOnTouchListener(onTouchListener);
			view_oper_wind.setOnTouchListener(onTouchListener);
			view_oper_scene.setOnTouchListener(onTouchListener);
			view_oper_set.setOnTouchListener(onTouchListener);
			view_oper_temperup_.setOnTouchListener(onTouchListener);
			view_oper_temperdown_.setOnTouchListener(onTouchListener);
			setSubViewOnClickListener( img_state_wind);
			setSubViewOnClickListener( img_state_cold);
			setSubViewOnClickListener( img_state_heat);
			// Tapping the error status bar closes the screen.
			setErrStausClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

		}

	    /**
	     * Builds the more-menu once, from the offline indicator as it stands at creation. The
	     * reboot item is added only when that indicator is not visible, and the menu is not
	     * rebuilt afterwards.
	     */
	    private void initTitle() {
			List<MoreMenuData> list = new ArrayList<MoreMenuData>();
			refreshData();
			int online = view_dev_offline.getVisibility() == View.VISIBLE ? 0 : 1;
			list.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
			if (online != 0) {
				list.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.dev_reroot)));
			}
			list.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));
			setMoreMenu(true, list,  onMoreMenuClikming);
	    }
	    /**
	     * Menu items are matched by their displayed text, so each label must match the string used
	     * when the item was added.
	     */
	    CustomDialogInterface.OnClickListener onMoreMenuClikming = new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				if (item.equals(getString(R.string.sys_settings_about))) {
					UIHelper.showEPlugDevAboutPage(CopyOfTmcYLControl.this, handle);
				} else if (item.equals(getString(R.string.system_settings))) {
					Intent intent = new Intent( getApplicationContext(), SystemSettingsActivity.class);
					intent.putExtra("handle", handle);
					intent.putExtra("set_type", SETTINGS_DEV_TYPE);
					startActivity(intent);
				} else if (item.equals(getString(R.string.dev_reroot))) {
					// Checks the device again at tap time, because it may have gone offline after
					// the menu was built.
					if(dev == null || dev.is_online == false)
					{
						AlertToast.showAlert( getApplicationContext(), getString(R.string.sys_dev_offline)); 
					}else
					{
						showRebootDialog(dev);
					}
				} else if (item.equals(getString(R.string.v3_list_back_title))) {
					showBindTip = true;
					finish();
				} 
			}

    	};
    	/**
    	 * Redirects the two temperature touch areas to their visible ImageButtons, so every cast
    	 * below targets an ImageView. ACTION_UP dispatches the original view, whose id is what the
    	 * click dispatcher matches. Returning true consumes every event, so no separate click
    	 * fires.
    	 */
    	public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View nV = v;
				if(v.getId() == R.id.ib_temp_add_)
				{
					nV = view_oper_temperup;
				}else if(v.getId() == R.id.ib_temp_cut_)
				{
					nV = view_oper_temperdown;
				}
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Darkens the pressed button by 50 per colour channel. ACTION_UP replaces
						// that filter with main_color.
						changeLight((ImageView) nV, -50);
						break;

					case MotionEvent.ACTION_UP:
						((ImageView) nV).setColorFilter(main_color);
						baseViewOnClickListerCallBack(v);
						break;
				}
				return true;
			}
		};
    	public void showRebootDialog(DevInfo devInfo)
    	{
    		String showSn=MyUtils.formatSnShow(devInfo.sn);
    		CustomSlidDialog customSlidDialog  = CustomSlidDialog.msgDevRebootDialog(this, devInfo.handle, showSn);
    		customSlidDialog.show();        	
    	}
    	
    	/**
    	 * The 4x5 colour matrix adds brightness to R, G and B and leaves alpha unchanged. For
    	 * example, -50 turns a channel value of 200 into 150, and the result is clamped at 0.
    	 */
    	public void changeLight(ImageView imageView, int brightness) {
    		ColorMatrix cMatrix = new ColorMatrix();
    		cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
    				brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });

    		imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
    	}

	    private void invisbleLedbg() {
	        img_led_wind.setVisibility(View.INVISIBLE);
	        img_led_cold.setVisibility(View.INVISIBLE);
	        img_led_heat.setVisibility(View.INVISIBLE);
	    }

	   
	    private void clearLedModeImgFiler() {
	        img_state_wind.clearColorFilter();
	        img_state_cold.clearColorFilter();
	        img_state_heat.clearColorFilter();
	    }

	    /**
	     * Tints the mode button and picks localized artwork for "en" and "zh". Other languages
	     * keep the layout's image.
	     */
	    public void setMod() {
			view_oper_mode.setColorFilter(main_color);
			if(language.equals("en"))
			{
				view_oper_mode.setImageResource(R.drawable.air_plug_board_model_control_en_fbd);
			}else if(language.equals("zh"))
			{
				view_oper_mode.setImageResource(R.drawable.air_plug_board_model_control_fbd);
			}
	    }

	    /**
	     * The null check makes repeated calls harmless. The list holds 13 views.
	     */
	    public void addAllView(){
	        if (pageViews == null) {
	            pageViews = new ArrayList<View>(16);
	            pageViews.add(llDisplayBoard);
	            pageViews.add(img_state_cold);
	            pageViews.add(img_state_wind);
	            pageViews.add(img_state_heat);


	            pageViews.add(view_oper_mode);
	            pageViews.add(view_oper_temperdown);
	            pageViews.add(view_oper_temperup);
	            pageViews.add(view_oper_wind);
	            pageViews.add(view_oper_scene);
	            pageViews.add(view_thermometer);
	            pageViews.add(view_oper_set);
	            pageViews.add(view_oper_temperdown_);
	            pageViews.add(view_oper_temperup_);
	        }
	    }

	    @Override
	    protected void onStart() {
	        super.onStart();
	    }

	    @Override
	    protected void onRestart() {
	        super.onRestart();
	        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
	        // Redraws with click deferral off, then runs the base status check with event 0.
	        refreshDev( false);
	        checkStatus(0, handle, dev);
	    }

	    @Override
	    protected void onPause() {
	        super.onPause();
	        // Dismisses the progress dialog before the window goes away.
	        dismissProcessBarDialog();
	    }

	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Stops and joins the animation thread before the sound pool is released.
	        cancelWindTimerThread();
	        if (mTimer != null) {
	            mTimer.cancel();
	            mTimer = null;
	        }
	        if (soundUtls != null) {
	            soundUtls.release();
	            soundUtls = null;
	        }
	        if (pageViews != null) {
	            pageViews.clear();
	            pageViews = null;
	        }

	    }
	    /**
	     * Does nothing without a device snapshot. Sounds come first: the power button plays 2
	     * while the device is on and 3 while it is off. Other buttons play 1, except that the mode
	     * and wind LEDs stay silent while the device is off. The method then dispatches to the
	     * handler for the view id.
	     */
	    @Override
	    protected void baseViewOnClickListerCallBack(View v){
	    	super.baseViewOnClickListerCallBack(v);
	        if (tmc_yl_info == null) {
	            return;
	        }

	        int viewId = v.getId();
	        if (viewId == R.id.ib_air_plug_switch) {
	            if (tmc_yl_info.onoff) {
	                soundUtls.playSound(2);
	            } else {
	                soundUtls.playSound(3);
	            }
	        } else {
	            if (!tmc_yl_info.onoff && (viewId == R.id.ib_control_bar_auto || viewId == R.id.ib_control_bar_cold || viewId == R.id.ib_control_bar_weet || viewId == R.id.ib_control_bar_hot
	                    || viewId == R.id.ib_control_bar_wind)) {
	            }else{
	                soundUtls.playSound(1);
	            }
	        }
	      

	        if (viewId == img_state_wind.getId()) {
	            onClickLEDStateAuto(v);
	        } else if (viewId == img_state_cold.getId()) {
	            onClickLEDStateCold(v);
	        } else if (viewId == img_state_heat.getId()) {
	            onClickLEDStateWeet(v);
	        } else if (viewId == R.id.ib_temp_add_) {
	            onClickTemperUp(v);
	        } else if (viewId == R.id.ib_temp_cut_) {
	            onClickTemperDown(v);
	        } else if (viewId == R.id.ib_air_plug_switch) {
	            onClickPower(v);
	        } else if (viewId == R.id.ib_air_plug_model) {
	            onClickMode(v);
	        } else if (viewId == R.id.ib_air_plug_wind) {
	            onClickGear(v);
	        } else if (viewId == R.id.ib_air_plug_swing) {
	            onClickWindTo(v);
	        } else if (viewId == R.id.ib_air_plug_timer) {
	            onClickSceneParams(v);
	        }
	    }


	    /** 此函数应在主线程调用 */
	    private void enterDevOfflineStat() {
	        // Stops the wind animation and greys every control. If tmc_yl_info is null,
	        // setLEDLine1 only writes the standby text.
	        stopSwingAnim();
	        setLEDLine1(disable_color);
	        setImgEnable(false);
	        setOperImgFilter(false, disable_color);
	    }

	    /**
	     * Phone users look the device up directly. Otherwise the handle belongs to a user, and
	     * that user's master device is taken. If no user is found, dev keeps its previous value.
	     */
	    private void refreshData() {
	        if (isPhoneUser) {
	            dev = CLib.DevLookup(handle);
	        } else {
	            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
	            if (user != null) {
	                dev = user.getMasterDeviceInfo();
	            }
	        }
	        if(dev != null){
	            setTitle( dev.getShowNickorName()+"-"+getString(R.string.v3_tab_control));
	        }
	    }

		/**
		 * 刷新控制界面
		 * @param clickRefresh	是否是点击事件后促发的刷新
		 */
		final void refreshDev(boolean clickRefresh){
			// 温度设置中，暂不刷新
			if (isAdjusting || !refreshOptEnabled) {
				// Skipped during a temperature burst or while command replies are still awaited,
				// so the device's reported state does not overwrite what the user just set.
				return;
			}
			// 点击操作所触发的刷新操作需要推后
			if (clickRefresh && clickOptEnabled) {
				// 在指定的时间间隔之前点击，刷新操作推后
				if (AppTimerManager.inTimeSpace(REFRESH_UI_CUSTOMTIME_SPACE)) {
					// A click-triggered refresh inside the 100 ms window is rescheduled. Each call
					// resets the countdown, so a burst ends in a single refresh. With delay 0 the
					// worker's first decrement gives -1 and it fires after one 1 ms sleep. The
					// deferred refresh comes back as refreshDev(false), which skips this check.
					int delay = switchCLickRefresh ? 0 : REFRESH_UI_CUSTOMTIME_SPACE;
					postRefreshThread.setRemain(delay);
					return;
				}
			}

			refreshData();
			// The snapshot is replaced only when the device carries UDP info, and otherwise keeps
			// its previous value.
			if (dev != null && dev.com_udp_info != null) {
				tmc_yl_info = (TmcYLInfo) dev.com_udp_info.device_info;
			}

			if (dev == null || dev.is_online == false || tmc_yl_info == null)
			{
				enterDevOfflineStat();
			} else {
				refreshController();
			}
		}

		/**
		 * Order matters. setLEDLine1 writes the standby text, so setLEDLine2 must run after it to
		 * show the setpoint. setViewAccordingToMode must run after setLEDLine2 so that mode 0 can
		 * replace the number with the wind label. setImgEnable(true) must come before the limit
		 * checks that disable the temperature buttons.
		 */
		private void refreshController() {
			setAttribute();
			if (tmc_yl_info.onoff) {
				view_oper_power.setSelected(true);
				setImgEnable(true);
				setLEDLine1(main_color);
				setLEDLine2();
				setLEDLine3();
				setViewAccordingToMode();
				setOperImgFilter(true, main_color);
			} else {
				// With the power off, only the wind icon and the greyed controls are drawn, and
				// the standby text replaces the setpoint.
				setWind();
				setLEDLine1(disable_color);
				view_oper_power.setSelected(false);
				setViewsStandby();
				setImgEnable(false);
				clearOperImgFilter();
				setOperImgFilter(true, disable_color);
			}
		}


	    /**
	     * The power button gets the power-off colour while the device is off, and the given colour
	     * otherwise. The other buttons are greyed unless higherBright is set and the device is on.
	     * Cooling and heating light them all, and mode 0 lights only wind and mode. Any other mode
	     * leaves their filters unchanged.
	     */
	    private void setOperImgFilter(boolean higherBright, int color) {
			if (tmc_yl_info != null && tmc_yl_info.onoff == false) {
				int power_dis_color = getResources().getColor(R.color.main_power_off);
				view_oper_power.setColorFilter(power_dis_color);
			} else {
				view_oper_power.setColorFilter(color);
			}
	        if (!higherBright || tmc_yl_info == null || tmc_yl_info.onoff == false) {
	            view_oper_wind.setColorFilter(disable_color);
	            view_oper_scene.setColorFilter(disable_color);
	            view_oper_temperup.setColorFilter(disable_color);
	            view_oper_temperdown.setColorFilter(disable_color);
	            view_thermometer.setColorFilter(disable_color);
	            view_oper_mode.setColorFilter(disable_color);
	            view_oper_set.setColorFilter(disable_color);
	        } else {
	        	if(tmc_yl_info.work_mode == 1 || tmc_yl_info.work_mode==2) {
		            view_oper_wind.setColorFilter(this.main_color);
		            view_oper_scene.setColorFilter(this.main_color);
		            view_oper_temperup.setColorFilter(this.main_color);
		            view_oper_temperdown.setColorFilter(this.main_color);
		            view_thermometer.setColorFilter(this.main_color);
		            view_oper_mode.setColorFilter(this.main_color);
		            view_oper_set.setColorFilter(this.main_color);
			        // Enforces the 10..30 setpoint range in the controls. At 30 in cooling, for
			        // example, the up button is disabled and greyed while the down button stays
			        // active.
			        if(tmc_yl_info.temp >= 30) {
			        	view_oper_temperup_.setEnabled(false);
			        	view_oper_temperup.setEnabled(false);
			            view_oper_temperup.setColorFilter(disable_color);
			        }
			        if(tmc_yl_info.temp <= 10) {
			        	view_oper_temperdown_.setEnabled(false);
			        	view_oper_temperdown.setEnabled(false);
			            view_oper_temperdown.setColorFilter(disable_color);
			        }
	        	} else if(tmc_yl_info.work_mode == 0) {
		            view_oper_wind.setColorFilter(this.main_color);
		            view_oper_scene.setColorFilter(disable_color);
		            view_oper_temperup.setColorFilter(disable_color);
		            view_oper_temperdown.setColorFilter(disable_color);
		            view_thermometer.setColorFilter(disable_color);
		            view_oper_mode.setColorFilter(this.main_color);
		            view_oper_set.setColorFilter(disable_color);
	        	}
	        }
	    }

	    private void clearOperImgFilter() {
	        view_oper_temperup.clearColorFilter();
	        view_oper_temperdown.clearColorFilter();

	        view_oper_power.clearColorFilter();
	        view_oper_mode.clearColorFilter();
	        view_oper_wind.clearColorFilter();
	        view_oper_scene.clearColorFilter();
	        view_oper_set.clearColorFilter();
	        view_thermometer.clearColorFilter();

	    }
	    // 此函数应被主线程调用
	    // 根据模式显示不同的信息
	    
	    private void setViewAccordingToMode() {
	        // Mode 0 shows the wind label and disables scene and settings, then falls through to
	        // hide the unit and disable the temperature buttons. Modes 1 and 2 show the setpoint
	        // and return early, so their temperature buttons stay enabled unless at a limit.
	        // Unknown modes keep the current text but also lose the temperature controls.
	        if(tmc_yl_info == null)
	            return;

	        if (tmc_yl_info.onoff) {
	            switch (tmc_yl_info.work_mode) {
	                case 0:
	                    txt_v3_led_temper.setText(getString(R.string.eq_air_btn_wind));
	                    view_oper_scene.setEnabled(false);
	                    view_oper_set.setEnabled(false);
						break;
	                case 1:
	                case 2:

	                    txt_v3_led_temper.setText(MyUtils.getDisplayTemp(this, tmc_yl_info.temp) + "");
				        if(tmc_yl_info.temp >= 30) {
				        	view_oper_temperup_.setEnabled(false);
				        	view_oper_temperup.setEnabled(false);
				            view_oper_temperup.setColorFilter(disable_color);
				        }
				        if(tmc_yl_info.temp <= 10) {
				        	view_oper_temperdown_.setEnabled(false);
				        	view_oper_temperdown.setEnabled(false);
				            view_oper_temperdown.setColorFilter(disable_color);
				        }
						return;
	                    default:
						break;
						}
	            txt_v3_led_temper_sign.setVisibility(View.GONE);
	            view_oper_temperup_.setEnabled(false);
	            view_oper_temperdown_.setEnabled(false);
	            view_oper_temperup.setEnabled(false);
	            view_oper_temperdown.setEnabled(false);
	        }
	    }

	    // 此函数被主线程调用
	    private void setImgEnable(boolean enabled) {
	        // Enables or disables every view in pageViews plus the current mode view. Callers that
	        // disable single buttons must run after this, or their change is undone.
	        int tolItemCount = pageViews.size();
	        for (int index = 0; index < tolItemCount; index++) {
	            this.pageViews.get(index).setEnabled(enabled);
	        }

	        if (currentModeView != null)
	            currentModeView.setEnabled(enabled);

	    }

	    private void setLEDLine3() {
        	setSleep();
        	setWind();
	    }

		// 睡眠模式未使用
	    private void setSleep() {
	    }

	    /**
	     * Shows the setpoint with its unit sign, then the wind icon.
	     */
	    private void setLEDLine2() {
	        txt_v3_led_temper.setText(MyUtils.getDisplayTemp(this, tmc_yl_info.temp) + "");
	        txt_v3_led_temper_sign.setText(MyUtils.getTempUintString(this));
	        txt_v3_led_temper_sign.setVisibility(View.VISIBLE);
	        setWind();
	    }

	    /**
	     * Gear 0 shows the automatic-wind animation. Gears 1 to 3 show a static low, mid or high
	     * icon, and anything else shows the no-wind icon. Each static case stops the animation
	     * first, or its frames would overwrite the image.
	     */
	    private void setWind() {
			switch (tmc_yl_info.gear) {
				case 0:
					showLedAutoWind();
					break;
				case 1:
					cancelWindTimerThread();
					img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_low);
					break;
				case 2:
					cancelWindTimerThread();
					img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_mid);
					break;
				case 3:
					cancelWindTimerThread();
					img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_hi);
					break;
				default:
					cancelWindTimerThread();
					img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_no);
					break;
			}
	    }

	    /**
	     * Starts from the standby text and clears the previous mode highlight. It then lights
	     * exactly one mode LED and its background for work_mode 0, 1 or 2, and remembers that
	     * view. An unknown mode leaves none lit.
	     */
	    private void setLEDLine1(int color) {
	        setViewsStandby();
	        if (tmc_yl_info == null)
	            return;
	        if (currentModeView != null) {
	            currentModeView.setEnabled(true);
	            currentModeView.setSelected(false);
	        }
	        clearLedModeImgFiler();
	        invisbleLedbg();
	        switch (tmc_yl_info.work_mode) {
	            case 0:
	                img_state_wind.setSelected(true);
	                img_state_wind.setColorFilter(color);
	                img_led_wind.setVisibility(View.VISIBLE);
	                currentModeView = img_state_wind;
	                break;
	            case 1:
	                img_state_cold.setSelected(true);
	                img_state_cold.setColorFilter(color);
	                img_led_cold.setVisibility(View.VISIBLE);
	                currentModeView = img_state_cold;
	                break;
	            case 2:
	                img_state_heat.setSelected(true);
	                img_state_heat.setColorFilter(color);
	                img_led_heat.setVisibility(View.VISIBLE);
	                currentModeView = img_state_heat;
	                break;
	            default:
	                if (currentModeView != null) {
	                    currentModeView.setSelected(false);
	                }
	                break;
	        }
	    }

	    /** 此函数应被主线程调用, 设定场景和室内温度 */
	    private void setAttribute() {
	        if (tmc_yl_info == null)
	            return;
	        // The scene label is shown only outside mode 0. The room temperature is always written
	        // with its unit.
	        if(tmc_yl_info.work_mode != 0){
		        txt_yl_scene.setText(TmcYLInfo.setSceneDesp(this, tmc_yl_info.cur_scene));
		        txt_yl_scene.setVisibility(View.VISIBLE);
	        }else{
	        	txt_yl_scene.setVisibility(View.GONE);
	        }

	        txt_room_temper.setText(MyUtils.getDisplayTemp(this, tmc_yl_info.room_temp) + MyUtils.getTempUintString(this));
	    }

	    /**
	     * Showing the standby text also stops the wind animation.
	     */
	    public void setViewsStandby() {
	        txt_v3_led_temper.setText(getString(R.string.v3_board_power_down));
	        txt_v3_led_temper_sign.setVisibility(View.GONE);
	        cancelWindTimerThread();
	    }

	    public void onClickLEDStateAuto(View v) {
	        // Mode changes are ignored while the device is off.
	        if (tmc_yl_info == null || !tmc_yl_info.onoff)
	            return;
	        setMode(0);
	
	    }

	    public void onClickLEDStateCold(View v) {
	        if (tmc_yl_info == null || !tmc_yl_info.onoff)
	            return;
	        setMode(1);
	
	    }

	    public void onClickLEDStateWeet(View v) {
	        if (tmc_yl_info == null || !tmc_yl_info.onoff)
	            return;
	        setMode(2);	
	    }

		/** 温度增加 按钮事件处理 */
	    public void onClickTemperUp(View v) {
	        // Ignored while the device is off or there is no snapshot.
	        if (tmc_yl_info == null || tmc_yl_info.onoff == false) {
	            return;
	        }
	        // 0xff means no pending value, so the first click of a burst counts from the device
	        // setpoint. Later clicks build on the pending value.
	        if (changeTemp == 0xff) {
	            changeTemp = tmc_yl_info.temp + 1;
	        } else {
	            changeTemp = changeTemp + 1;
	        }
	        // Above 30 while the countdown is still running, the value is clamped and the click
	        // ignored, without resetting the timer. Otherwise the pending value is discarded. For
	        // example, from 30 with no burst, 31 becomes 0xff and nothing is sent.
	        if (changeTemp > 30) {
	        	if(tctread.isRunning()) {
	        		changeTemp = 30;
	        		return;
	        	}
	            changeTemp = 0xff;
	        } else {
		        clickTempCounter++;
		        isAdjusting = true;
		        setDisplayTemp();
		        // Restarts a countdown of about 600 ms, or at least 600 one-millisecond ticks.
		        // Each click in the burst pushes the final send back again.
		        tctread.setRemain(600);
		        if (clickTempCounter <= CLICK_EFFECT_TIME) {
		            startChangeTemp();
		        }
			}
	    }

	    /**
	     * The displayed number is clamped to 10..30, whatever changeTemp holds.
	     */
	    private void setDisplayTemp() {
	        if (changeTemp < 10) {
	            txt_v3_led_temper.setText(MyUtils.getDisplayTemp(this, 10) + "");
	        } else if (changeTemp > 30) {
	            txt_v3_led_temper.setText(MyUtils.getDisplayTemp(this, 30) + "");
	        } else {
	            txt_v3_led_temper.setText(MyUtils.getDisplayTemp(this, changeTemp) + "");
	        }
	    }

	    /** 下发调整后的温度 */
	    final void startChangeTemp() {
	        // Sends only values within 10..30. The local setpoint is updated and the pending value
	        // cleared even when the call fails, so the next click counts from the attempted value.
	        // Both the click path and MSGWHAT_CDT call this on the main thread.
	        if (changeTemp >= 10 && changeTemp <= 30) {
	            int ret = tmc_yl_info.YLCtrlTemp(handle, tmc_yl_info.work_mode, changeTemp);
	            if (ret != 0) {
	                CLib.showRSErro(getBaseContext(), ret);
	            } else {
	                controlClick();
	            }
	            tmc_yl_info.temp = changeTemp;
	            changeTemp = 0xff;
	        }
	    }

	    public void onClickTemperDown(View v) {
	        if (tmc_yl_info == null || tmc_yl_info.onoff == false)
	            return;

	        if (changeTemp == 0xff) {
	            changeTemp = tmc_yl_info.temp - 1;
	        } else {
	            changeTemp = changeTemp - 1;
	        }
	        // Mirrors onClickTemperUp, with the lower bound of 10 instead of 30.
	        if (changeTemp < 10) {
	        	if(tctread.isRunning()) {
	        		changeTemp = 10;
	        		return;
	        	}
	            changeTemp = 0xff;
	        } else {
	            clickTempCounter++;
	            isAdjusting = true;
	            setDisplayTemp();
	    	    tctread.setRemain(600);
	            if (clickTempCounter <= CLICK_EFFECT_TIME) {
	                startChangeTemp();
	            }
	        }
	    }

	    public void onClickPower(View v) {
	        if (tmc_yl_info == null) {
	            // Without a snapshot, the device's last error code is shown instead of sending a
	            // command.
	            CLib.showRSErro(getBaseContext(), dev.last_err);
	            return;
	        }

	        int ret = tmc_yl_info.YLCtrlOnoff( handle, !tmc_yl_info.onoff);
	        if (ret != 0) {
	            CLib.showRSErro(getBaseContext(), ret);
	        } else {
	            controlClick();
	            // controlCounter is incremented by controlClick, so a value above 1 means an
	            // earlier command is still awaiting its reply. For example, a second power press
	            // before any reply gives 2 and opens the progress dialog.
	            if (controlCounter > 1) {
	                showProcessBarDialog();
	            }
	        }

	    }
	    public void onClickMode(View v) {
	        if (tmc_yl_info != null && tmc_yl_info.onoff) {
				// Cycles 0, 1, 2, 0. Any mode of 2 or above goes back to 0.
				int mode = tmc_yl_info.work_mode < 2 ? tmc_yl_info.work_mode + 1 : 0;
				setMode(mode);
			}
	    }

		/**
		 * Callers must check tmc_yl_info first. State is updated and redrawn locally only when the
		 * call returns 0.
		 */
		private void setMode(int mode) {
	    	int ret=	tmc_yl_info.YLCtrlMode( handle,  mode);
	        if (ret != 0) {
	            CLib.showRSErro(getBaseContext(), ret);
	        }
	        if (ret == 0) {
		    	tmc_yl_info.work_mode = mode;
	            controlClick();
		        refreshController();
	        }
		}

	    public void onClickGear(View v) {
	        if (tmc_yl_info == null || tmc_yl_info.onoff == false)
	            return;
	        setGear();
	    }

	    public void onClickWindTo(View v) {
	        if (tmc_yl_info == null || !tmc_yl_info.onoff)
	            return;
	        setScene();
	    }

	    /**
	     * Opens the scene-parameter screen for this handle. It is not gated on power, but the
	     * touch listener stops responding while the button is disabled.
	     */
	    public void onClickSceneParams(View v) {
	        Intent intent = new Intent(this, TmcYLSetSceneParams.class);
	        Bundle mBundle = new Bundle();
	        mBundle.putInt("handle", handle);
	        intent.putExtras(mBundle);
	        startActivity(intent);
	    }

	    /**
	     * Cooling and heating cycle 0, 1, 2, 3, 0, where 0 is the animated automatic gear. Other
	     * modes cycle 1, 2, 3, 1 and skip 0. For example, mode 0 at gear 3 gives 4, which becomes
	     * 1.
	     */
	    private void setGear() {
	    	int gear;
	    	int inc_gear= tmc_yl_info.gear+1;
	    	if(tmc_yl_info.work_mode == 2 || tmc_yl_info.work_mode == 1) {
	    		gear = (inc_gear>=4)?0:inc_gear;
	    	} else {
	    		gear = (inc_gear>=4)?1:inc_gear;
	    	}

			int ret = tmc_yl_info.YLCtrlGear(handle, tmc_yl_info.work_mode, gear);
	        if (ret != 0) {
	            CLib.showRSErro(getBaseContext(), ret);
	        } else {
	            controlClick();
	        	tmc_yl_info.gear = gear;
				refreshController();
	        }
	    }

	    /**
	     * Cycles the scene through 2 to 5. For example, 3 becomes 4, 5 becomes 2, and 0 or lower
	     * becomes 2.
	     */
	    private void setScene() {
	    	int scene = tmc_yl_info.cur_scene + 1;
	    	if(scene > 5 || scene <= 1) {
	    		scene = 2;
	    	}
			int ret = tmc_yl_info.YLCtrlScene(handle, tmc_yl_info.work_mode, scene);
	        if (ret != 0) {
	            CLib.showRSErro(getBaseContext(), ret);
	        } else {
	            controlClick();
	            tmc_yl_info.cur_scene = scene;
	            refreshController();
	        }
	    }

	    /**
	     * The dialog is created once and can be cancelled with back but not by touching outside.
	     * show is skipped when it is already visible.
	     */
	    private void showProcessBarDialog() {
	        if (this.cpBarDialog == null) {
	            this.cpBarDialog = new CustomProgressBarDialog(this);
	            cpBarDialog.setCancelable(true);
	            cpBarDialog.setCanceledOnTouchOutside(false);
	        }

	        if (!cpBarDialog.isShowing()) {
	            cpBarDialog.show();
	        }

	    }

	    private void dismissProcessBarDialog() {
	        if (this.cpBarDialog != null && cpBarDialog.isShowing()) {
	            cpBarDialog.dismiss();
	        }
	    }

	    /**
	     * Full reset for device events on this handle. It clears the outstanding-reply count,
	     * re-enables refreshes and cancels the pending click timeout.
	     */
	    private void cleanClickControl() {
	        refreshOptEnabled = true;
	        controlCounter = 0;
	        switchBtnDown = false;
	        dismissProcessBarDialog();
			postHandler.removeCallbacks(clickTimeOutRunnable);
			clickOptEnabled = false;
	    }

		// 操作结束
		private void onclickEvent() {
	        // Called once per reply event. When no commands are still outstanding, refreshes are
	        // re-enabled and the dialog is dismissed. switchCLickRefresh makes the next deferred
	        // refresh use delay 0.
	        controlCounter--;
	        if (controlCounter <= 0) {
				// 如果点击的是开关按钮，则刷新时机将会有所不同
	            if (switchBtnDown) {
	                switchCLickRefresh = true;
	            }
	            switchBtnDown = false;
	            refreshOptEnabled = true;
	            dismissProcessBarDialog();
	            controlCounter = 0;
	        }
		}

		// 点击事件实体，有点击事件发生，调用该函数进行相关的处理
		boolean clickOptEnabled = false;
		/**
		 * Bookkeeping after each successful command. It restarts the 5 s timeout, blocks
		 * refreshDev until replies come in, counts the command as outstanding, shows the dialog at
		 * 8, and stamps the time that refreshDev's window check compares against.
		 */
		private void controlClick(){
			if (clickOptEnabled) {
				postHandler.removeCallbacks(clickTimeOutRunnable);
			}
			postHandler.postDelayed(clickTimeOutRunnable, CLICK_TIME_SPACE);
			clickOptEnabled = true;
			refreshOptEnabled = false;
			controlCounter++;
			if (controlCounter >= MAX_HANDLING_MSG) {
				showProcessBarDialog();
			}
			AppTimerManager.refreshInTimeSpace();
		}


	    @Override
	    public void CallbackHandler(int event, int obj_handle, int arg) {
	    	// Events 1, 2, 3 and 11 look the device up again, and reset the click state only when
	    	// the event is for this handle. Event 4 redraws, deferring if a click was just made.
	    	// Event 30 redraws only the scene and room temperature. Events 1297 and 1298 each
	    	// account for one reply, and 1298 also warns that control failed.
	    	super.CallbackHandler(event, obj_handle, arg);
	        Log.Activity.d("---callback---handle：" + handle + "--event-obj_handle：" + obj_handle + "-->controller event: " + event);
	        switch (event) {
	            case 1:
	            case 2:
	            case 3:
	            case 11: {
	            	refreshData();
	            	if (handle == obj_handle) {
	            		cleanClickControl();
					}
					checkStatus(event, obj_handle, dev);
	            	break;
	            }

	            case 4: {
	                refreshDev( true);
					checkStatus(event, obj_handle, dev);
	                break;
				}

	            case 30: {
	                setAttribute();
	                break;
	            }
	            /** 控制面板后板子返回一个参数配置错误事件 */
	            case 1261:
	                // Opens the info-edit screen for the device that reported the event, then
	                // shows the mismatch alert.
	                Intent mainIntent = new Intent(this, SmartSocketEditInfoActivity.class);
	                mainIntent.putExtra("dev_handle", obj_handle);
	                mainIntent.putExtra("isFromControlerBar", true);
	                startActivity(mainIntent);
	                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
	                break;
	            case 1297: {
					onclickEvent();
					break;
				}
	            case 1298: {
	            	onclickEvent();
	                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
	                break;
	            }
	            default:
	                break;
	        }
	    }

	    /**
	     * Created as a field, so it is bound to the main thread's looper when the activity is
	     * constructed. Worker threads post here to touch views. Returning false lets the Handler's
	     * own handleMessage run as well.
	     */
	    Handler myMessageHandler = new Handler(new Handler.Callback() {

		    @Override
			public boolean handleMessage(Message msg) {
		        switch (msg.what) {
		            case MSGWHAT_DEADTIME:
		                // arg1 is the frame index 0 to 5 from TimeOutThread: low, low1, mid, mid1,
		                // high, then no-wind, repeating.
		                switch (msg.arg1) {
		                    case 0:
				                img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_low);
		                        break;
		                    case 1:
				                img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_low1);
		                        break;
		                    case 2:
				                img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_mid);
		                        break;
		                    case 3:
				                img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_mid1);
		                        break;
		                    case 4:
				                img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_hi);
		                        break;
							case 5:
				                img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_no);
								break;
		                    default:
		                        break;
		                }

		                break;
		            case MSGWHAT_CDT:
		            	startChangeTemp();
		                break;
		            case MSGWHAT_REFRESH_TIMEOUT:
		            	refreshDev(false);
		            	break;
					default:
						break;
		        }
		        return false;
		    }
	 	});

	    /**
	     * Stops the animation and leaves the no-wind icon.
	     */
	    private void stopSwingAnim() {
	        cancelWindTimerThread();
			img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_no);
	    }
	    
	    /**
	     * Starts one animation thread at most. Later calls leave a running thread in place.
	     */
	    private void showLedAutoWind() {
	        if(timerthead == null) {
	        	timerthead = new TimeOutThread();
	        	timerthead.start();
	        }
	    }
	    
	    /**
	     * join waits for the thread to finish its current 300 ms sleep, so the caller can block
	     * for up to that long. The field is nulled in every case, so the next gear-0 redraw starts
	     * a fresh thread.
	     */
	    private void cancelWindTimerThread() {
			if (timerthead != null && !timerthead.getStop()) {
		        timerthead.setStop(true);
				try {
					timerthead.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	    	timerthead = null;
	    }
	    
	    /** 自动风速动画的定时线程 */
	    public class TimeOutThread extends Thread {
	        /**
	         * Polled once per loop. Setting it ends the thread after the current sleep.
	         */
	        private boolean stop = false;
	        /**
	         * Frame index sent as arg1, kept within 0 to 5.
	         */
	        private int time;

	        /**
	         * Also rewinds the frame to 0.
	         */
	        public void setStop(boolean stop) {
	            this.stop = stop;
	            time = 0;
	        }

	        public boolean getStop() {
	            return stop;
	        }

	        public void setTime(int time) {
	            this.time = time;
	        }

	        public int getTime() {
	            return time;
	        }

	        public TimeOutThread() {
	            time = 0;
	        }

	        /**
	         * Starts the animation at the given frame instead of 0.
	         */
	        public TimeOutThread(int time) {
	            this.time = time;
	        }

	        @Override
	        public void run() {
	            // Posts one frame every 300 ms and wraps after six, so a full cycle takes 1.8 s.
	            while (!stop) {
	                try {
	                    Message message = myMessageHandler.obtainMessage();
	                    message.what = MSGWHAT_DEADTIME;
	                    message.arg1 = time;
	                    myMessageHandler.sendMessage(message);
	                    Thread.sleep(300);
	                } catch (InterruptedException e) {
	                    Thread.currentThread().interrupt();
	                }
	                time++;
	                time = time % 6;
	            }
	        }
	    }

		/**
		 * 主线程之外触发,在子线程中执行任务
		 * 当需要对数值进行调整,若事件连续触发,只会响应最后一次调整
		 *  1.温度调节
		 *  2.刷新控制界面
		 */
		public class TempChangeThread {
			/**
			 * True from startDecThread until the task has run. It is cleared inside the lock once
			 * the task finishes.
			 */
			boolean running = false;
			/**
			 * Remaining ticks. setRemain overwrites it while the worker is running, which extends
			 * the wait, so only the last trigger counts.
			 */
			AtomicInteger atomicInteger = new AtomicInteger();
			Runnable taskRunnable;
			private Thread taskThread;

			/**
			 * Counts down one tick per 1 ms sleep until the value reaches 0 or below, then runs
			 * the task on this worker thread. For example, setRemain(600) followed by another
			 * setRemain(600) about 300 ticks later gives roughly 900 ms in total.
			 */
			private Runnable rootRunnable = new Runnable(){
				@Override
				public void run() {
					int remain;
					do {
						remain = atomicInteger.decrementAndGet();
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} while (remain > 0);

					synchronized (TempChangeThread.this) {
						if(taskRunnable != null) {
							taskRunnable.run();
						}
						running = false;
					}

				}
			};

			public void setTask(Runnable runnable) {
				taskRunnable = runnable;
			}

			/**
			 * Drops the task and zeroes the count, so the worker exits after its next tick without
			 * running anything. It then waits for the worker to end.
			 */
			public void cancelThread() {
				if(isRunning()) {
					setTask(null);
					atomicInteger.set(0);
					try {
						taskThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			/**
			 * Starts a worker only when none is running. Otherwise the new count is picked up by
			 * the worker already looping.
			 */
			public void startDecThread() {
				if(!running) {
					taskThread = new Thread(rootRunnable);
					taskThread.start();
					running = true;
				}
			}

			public boolean isRunning() {
				return running;
			}

			public int getRemain() {
				return atomicInteger.get();
			}

			/**
			 * The count is set before the start check, so an already-running worker sees the new
			 * value.
			 */
			public void setRemain(int num) {
				atomicInteger.set(num);
				startDecThread();
			}
		}
}
