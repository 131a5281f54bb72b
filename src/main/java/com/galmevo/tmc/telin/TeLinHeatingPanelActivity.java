/*
 * Drives the control panel for one heating device, identified by the integer handle passed in the
 * launching intent. refreshData resolves the device record and its TeLinHeating state, and
 * refreshController paints power, mode, valve animation, set and room temperature and the next
 * timer action from that state. Button clicks send commands through the TeLinHeating ctrl methods.
 * Each successful send goes through controlClick, which counts outstanding commands and blocks
 * state refreshes until the library callback answers through onclickEvent or a device event calls
 * cleanClickControl. Rapid temperature taps are merged by a TempChangeThread countdown, and
 * event-driven refreshes during a control window are deferred by a second countdown; both hand
 * their work back to the main thread through myMessageHandler.
 */
package com.galmevo.tmc.telin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TeLinHeating;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenu;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

public class TeLinHeatingPanelActivity extends BaseActivity {
	/**UI刷新时间*/
	private static final int REFRESH_UI_SPACE = 2000;
	/**
	 * Delay, in countdown steps, used by refreshDeviceInfo to defer an event-driven refresh while
	 * a recent control command is still settling.
	 */
	private static final int REFRESH_UI_CUSTOMTIME_SPACE=1500;
	/**某个支持多次点击还能得到回应的短的间距*/
	private static final int CLICK_TIME_SPACE = 10000;
	/**最多处理的消息*/
	private static final int MAX_HANDLING_MSG = 8;
	/**点击效果保持时间,主要是给快速连续点击的一个模拟效果,要保证停止点击后再生效*/
	private static final int CLICK_EFFECT_TIME = 2;
	/**
	 * Device record looked up again from the handle on every refreshData call; null when no device
	 * or user matches.
	 */
	DevInfo dev;
	private Timer mTimer;
	private SoundUtls soundUtls;
	private CommUdpInfo udpInfo;
	/**
	 * Heater state taken from the device's UDP info. refreshData only overwrites it when udpInfo
	 * is non-null, so it can keep an earlier value while dev is null, which is why isDataAlready
	 * also checks dev.
	 */
	private TeLinHeating tlHeat;
	private CustomProgressBarDialog cpBarDialog;

	/**按钮边框* 未被点击、不可操作*/
	private int btnStrokeFbdColor;
	/**按钮边框* 处于选中状态*/
	private int btnStrokeSelectedColor;
	/**按钮边框*  未被点击、无效*/
	private int btnStrokeNormalColor;
	/**按钮边框*  被点击*/
	private int btnStrokePressedColor;
	private int strokeSize = 1;
	/**按钮背景* 未被点击、不可操作*/
	private int btnBgFbdColor;
	/**按钮背景* 处于选中状态*/
	private int btnBgSelectedColor;
	/**按钮背景*  非选中状态*/
	private int btnBgNormalColor;
	/**按钮背景*  被点击*/
	private int btnBgPressedColor;
	/**模式按钮背景*/
	private int btnBgModeColor;
	/**按钮图标*  不可操作*/
	private int btnIconFbdColor;
	/**按钮图标*  选中状态*/
	private int btnIconSelectedColor;
	/**按钮图标*  非选中状态*/
	int btnIconNormalColor;
	/**按钮图标*  被点击*/
	int btnIconPressedColor;
	/**调整中的目标温度，255表示未在调整*/
	private int changeTemp = 255;
	/**
	 * Main-thread handler that runs clickTimeOutRunnable; it is created in initControlOpt, so
	 * controlClick and cleanClickControl rely on onCreate having finished.
	 */
	private Handler postHandler;
	private Runnable tempChangeRunable;
	/**
	 * Countdown restarted by every up or down tap; when it expires, it sends the merged
	 * temperature if more than two taps arrived.
	 */
	private TempChangeThread tctread;
	/**
	 * Countdown that defers event-driven refreshes; when it expires, it posts
	 * MSGWHAT_REFRESH_TIMEOUT to the main thread.
	 */
	private TempChangeThread postRefreshThread;
	/**连续点击的计数*/
	int clickTempCounter = 0;
	/**正在调整温度*/
	boolean isAdjusting = false;
	private Runnable refreshRunnable;
	/**
	 * Cleared by controlClick and set again by onclickEvent or cleanClickControl. While it is
	 * false, refreshDeviceInfo does nothing, so the panel is not redrawn from device state in the
	 * middle of a command.
	 */
	private boolean refreshOptEnabled=true;
	/**开关命令已发送，等待回应*/
	private boolean switchBtnDown=false;
	/**
	 * Set by onclickEvent when a power command completes, so the next deferred refresh runs with
	 * zero delay; cleared when a refresh takes the immediate path.
	 */
	private boolean switchCLickRefresh=false;
	/**
	 * Number of sent commands not yet answered by event 1297 or 1298; controlClick increments it
	 * and onclickEvent decrements it, flooring it at zero.
	 */
	private int controlCounter=0;
	/**上次点击时间的控制位*/
	boolean clickOptEnabled;
	private Runnable clickTimeOutRunnable;
	/**
	 * Device handle read from the intent extra "handle", 0 if absent; it is used for every lookup
	 * and control call and is passed on to child pages.
	 */
	int handle;
	private TextView txtvRoomTemp;
	private TextView txtvRoomTempUnit;
	private TextView txtvTemp;
	private TextView txtvTempUnit;
	private TextView txtvTimerValid;
	private TextView txtvCodeId;
	private ImageView imgvCodeId;
	private ImageView imgvHeatVal;
	private ImageView imgvTimerValid;
	private ImageView imgvCodeBtn;
	private ImageView imgvTimerBtn;
	private ImageView imgvSwtichBtn;
	private ImageView imgvModeBtn;
	private ImageView imgvCutBtn;
	private ImageView imgvUpBtn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the color fields that the button drawables and tints built in initSubView read.
		initResource();
		setContentView(R.layout.activity_telin_heating_panel);
		soundUtls = new SoundUtls();
		soundUtls.initEplugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),ConfigUtils.getViabrateEnable());
		// The handle must be read before refreshData, which looks the device up by it.
		getExtraData();
		refreshData();
		setPanelTitle();
		// Creates the handlers and the two countdowns that the click, callback and destroy paths
		// all use.
		initControlOpt();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		txtvRoomTemp=(TextView)findViewById(R.id.txtv_room_temp);
		txtvRoomTempUnit=(TextView)findViewById(R.id.txtv_room_temp_unit);
		txtvTemp=(TextView)findViewById(R.id.txtv_current_temp);
		txtvTempUnit=(TextView)findViewById(R.id.txtv_current_temp_unit);
		txtvTimerValid=(TextView)findViewById(R.id.txtv_timer_valid);
		txtvCodeId=(TextView)findViewById(R.id.txtv_code_mode);
		imgvCodeId=(ImageView)findViewById(R.id.simgv_code_mode);
		imgvHeatVal=(ImageView)findViewById(R.id.imgv_heat_val);
		imgvTimerValid=(ImageView)findViewById(R.id.imgv_timer_valid);
		imgvCodeBtn=(ImageView)findViewById(R.id.simgv_tl_code);
		imgvTimerBtn=(ImageView)findViewById(R.id.simgv_tl_timer);
		imgvSwtichBtn=(ImageView)findViewById(R.id.simgv_tl_switch);
		imgvModeBtn=(ImageView)findViewById(R.id.simgv_tl_mode);
		imgvCutBtn=(ImageView)findViewById(R.id.simgv_tl_cut);
		imgvUpBtn=(ImageView)findViewById(R.id.simgv_tl_up);
		// Every button except the mode button uses the default selector, whose selected state
		// draws the selected stroke and background; the mode button's selected state uses
		// btnBgModeColor instead.
		imgvCodeBtn.setBackgroundDrawable(buildBgSeletorDrawable());
		imgvTimerBtn.setBackgroundDrawable(buildBgSeletorDrawable());
		imgvSwtichBtn.setBackgroundDrawable(buildBgSeletorDrawable());
		imgvModeBtn.setBackgroundDrawable(buildBgSeletorDrawable(btnStrokeNormalColor,btnBgModeColor));
		imgvCutBtn.setBackgroundDrawable(buildBgSeletorDrawable());
		imgvUpBtn.setBackgroundDrawable(buildBgSeletorDrawable());
		// The mode button gets no press-tint listener; its tint comes only from setPanelEnable and
		// refreshPanelMode.
		imgvCodeBtn.setOnTouchListener(pageViewTouchListener);
		imgvTimerBtn.setOnTouchListener(pageViewTouchListener);
		imgvSwtichBtn.setOnTouchListener(pageViewTouchListener);

		imgvCutBtn.setOnTouchListener(pageViewTouchListener);
		imgvUpBtn.setOnTouchListener(pageViewTouchListener);

		setSubViewOnClickListener(imgvModeBtn);
		setSubViewOnClickListener(imgvCodeBtn);
		setSubViewOnClickListener(imgvTimerBtn);
		setSubViewOnClickListener(imgvSwtichBtn);
		setSubViewOnClickListener(imgvCutBtn);
		setSubViewOnClickListener(imgvUpBtn);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// While a power command is waiting for its answer, every click only shows the progress
		// dialog, so no second command is sent.
		if(switchBtnDown){
			showProcessBarDialog();
			return;
		}
		// An unresolved or offline device rejects every click with a toast before any handler
		// runs, so the dev.last_err branches below are reached only with a non-null dev.
		if(dev==null||!dev.is_online){
			AlertToast.showAlertCenter(getBaseContext(),getString(R.string.sys_dev_offline));
			return;
		}
		int id=v.getId();
		if (tlHeat != null)
			soundUtls.playSound(1);
		if(id==R.id.simgv_tl_code){
			onClickCode(v);
		} else if(id==R.id.simgv_tl_cut){
			onClickCut(v);
		} else if(id==R.id.simgv_tl_up){
			onClickUp(v);
		} else if(id==R.id.simgv_tl_switch){
			onClickSwitch(v);
		} else if(id==R.id.simgv_tl_timer){
			onClickTimer(v);
		} else if(id==R.id.simgv_tl_mode){
			onClickMode(v);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rewrites the unit label of both temperature fields, then forces an immediate refresh;
		// false skips the deferral path.
		setTimerUnit();
		refreshDeviceInfo(false);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (soundUtls != null) {
			soundUtls.release();
			soundUtls = null;
		}
		dismissProcessBarDialog();
		cpBarDialog=null;
		postHandler=null;
		// Stops both countdowns. cancelThread clears the task so an expiring countdown finds
		// nothing to run, zeroes the counter so the loop ends, then waits for the worker thread.
		postRefreshThread.cancelThread();
		tctread.cancelThread();
	}

	private void getExtraData() {
		handle = getIntent().getIntExtra("handle", 0);
	}

	private void setPanelTitle() {
		setTitle("采暖器");
		MoreMenu moreMenu = new MoreMenu();
		moreMenu.setActivity(this, handle);
		moreMenu.add(R.drawable.img_telin_heating,getString(R.string.dev_settings_info),new MoreMenu.OnClickItem() {
			@Override
			public void onClick(String key) {
				// Device info opens only when a device record is loaded.
				if (dev != null)
					UIHelper.showDeviceInfoActivity(TeLinHeatingPanelActivity.this, dev,false);
			}
		});
		moreMenu.add(MoreMenu.ItemId.REBOOT);
		// Opens the clock sync page for the same handle.
		moreMenu.add(R.drawable.img_telin_time_sync,"时钟同步",new MoreMenu.OnClickItem() {
			@Override
			public void onClick(String key) {
				Intent intent = new Intent(TeLinHeatingPanelActivity.this, TelinHeatingTimeSync.class);
				intent.putExtra("handle", handle);
				startActivity(intent);
			}
		});
		moreMenu.add(MoreMenu.ItemId.ABOUT);
		moreMenu.addToActivity(false);
	}

	private void onClickUp(View v) {
		// Up does nothing while the heater is off or its state is unknown.
		if(tlHeat==null||!tlHeat.onoff){
			return;
		}
		// With no adjustment in progress (255), the target starts from the device temperature;
		// otherwise each tap steps the pending target. Example: with the device at 20, four quick
		// taps give targets 21, 22, 23 and 24.
		if (changeTemp == 255)
			changeTemp = tlHeat.temp + 1;
		else
			changeTemp++;
		// Above 35 the toast shows. If the countdown is still running, the pending target is
		// pinned at 35 so the final send uses the limit; otherwise the adjustment is dropped by
		// resetting to 255.
		if (changeTemp > 35) {
			AlertToast.showAlertCenter(this,getString(R.string.v3_board_temp_highest));
			if (tctread.isRunning())
				changeTemp = 35;
			else
				changeTemp = 255;
		} else {
			clickTempCounter++;
			isAdjusting=true;
			refreshCurTemp(changeTemp);
			// Restarts the merge window at 600 countdown steps, so each tap pushes it back.
			tctread.setRemain(CLICK_EFFECT_TIME * 300);
			// Only the first two taps of a burst send at once. startChangeTemp then resets
			// changeTemp to 255, so tap 2 starts from the updated tlHeat.temp. Later taps only
			// update the display and are sent together by tempChangeRunable when the window
			// expires; in the example, taps 3 and 4 produce one command for 24.
			if (clickTempCounter <= 2)
				startChangeTemp();
		}
	}

	private void onClickCut(View v) {
		if(tlHeat==null||!tlHeat.onoff){
			return;
		}
		if (changeTemp == 255)
			changeTemp = tlHeat.temp - 1;
		else
			changeTemp--;
		// Mirror of the up path with a floor of 5: below it, the pending target is pinned at 5
		// while the countdown runs and is dropped otherwise.
		if (changeTemp < 5) {
			AlertToast.showAlertCenter(this,getString(R.string.v3_board_temp_lowest));
			if (tctread.isRunning())
				changeTemp = 5;
			else
				changeTemp = 255;
		} else {
			clickTempCounter++;
			isAdjusting=true;
			refreshCurTemp(changeTemp);
			tctread.setRemain(CLICK_EFFECT_TIME * 300);
			if (clickTempCounter <= 2)
				startChangeTemp();
		}
	}

	private void onClickSwitch(View v) {
		if(tlHeat!=null){
			// Requests the opposite of the current power state. On success the command is counted,
			// and switchBtnDown holds further clicks until onclickEvent or cleanClickControl
			// clears it.
			int ret=tlHeat.ctrlOff(handle,!tlHeat.onoff);
			if(ret!=0){
				CLib.showRSErro(getBaseContext(),ret);
			}else{
				controlClick();
				switchBtnDown=true;
			}
		}else{
			CLib.showRSErro(getBaseContext(),dev.last_err);
		}
	}

	private void onClickTimer(View v) {
		UIHelper.showEPlugTimerListPage(this,handle);
	}

	private void onClickCode(View v) {
		Intent intent = new Intent(this, TeLinHeatingTimePieceList.class);
		intent.putExtra("handle", handle);
		startActivity(intent);
	}

	private void onClickMode(View v) {
		if (tlHeat != null) {
			// The mode field is flipped locally before ctrlMode(handle) is called, and on success
			// refreshController redraws the panel from it without waiting for device state.
			if (tlHeat.mode == 0)
				tlHeat.mode = 1;
			else
				tlHeat.mode = 0;
			int ret = tlHeat.ctrlMode(handle);
			if (ret != 0) {
				CLib.showRSErro(getBaseContext(), ret);
			} else {
				controlClick();
				refreshController();
			}
		} else {
			CLib.showRSErro(getBaseContext(), dev.last_err);
		}
	}

	/**
	 * 初始化按钮颜色
	 */
	private void initResource() {
		// Fixed ARGB values, stored as signed ints, for button strokes, backgrounds and icon
		// tints.
		btnStrokeFbdColor=-2039584;
		btnStrokeSelectedColor=-16053493;
		btnStrokeNormalColor=-828887;
		btnStrokePressedColor=-828887;
		btnBgFbdColor=-1;
		btnBgSelectedColor=-1;
		btnBgNormalColor=-1;
		btnBgPressedColor=-25475;
		btnBgModeColor = -828887;
		btnIconFbdColor=-8355712;
		btnIconSelectedColor=-14606047;
		btnIconNormalColor=-828887;
		btnIconPressedColor=-12434878;
	}

	private void refreshValideTimer(){
		String timeStr=udpInfo.getTimerNextAction(this,dev);
		// An empty next-action string hides both the timer icon and its text rather than showing a
		// blank label.
		if(TextUtils.isEmpty(timeStr)){
			imgvTimerValid.setVisibility(View.INVISIBLE);
			txtvTimerValid.setVisibility(View.INVISIBLE);
		}else{
			imgvTimerValid.setVisibility(View.VISIBLE);
			txtvTimerValid.setVisibility(View.VISIBLE);
			txtvTimerValid.setText(timeStr);
		}
	}

	private void showHeatingValAnim(boolean f){
		// The heat image's drawable must be an AnimationDrawable or this cast throws; hiding the
		// image also stops the animation.
		final AnimationDrawable adDrawable=(AnimationDrawable)imgvHeatVal.getDrawable();
		if(f){
			imgvHeatVal.setVisibility(View.VISIBLE);
			adDrawable.start();
		}else{
			imgvHeatVal.setVisibility(View.INVISIBLE);
			adDrawable.stop();
		}
	}

	/**
	 * 定时按键使能
	 * @param f
	 */
	private void setTimerBtn(boolean f){
		int color=f?btnIconNormalColor:btnIconFbdColor;
		imgvTimerBtn.setColorFilter(color);
		imgvTimerBtn.setEnabled(f);
	}

	private void setSwitchBtn(boolean f){
		// Off (false) applies the selected tint and selected state, so the selected background
		// from initSubView marks the power button while the heater is off.
		int color=f?btnIconNormalColor:btnIconSelectedColor;
		imgvSwtichBtn.setColorFilter(color);
		imgvSwtichBtn.setSelected(!f);
	}

	/**
	 * 设置操作页面是否使能
	 * @param status
	 */
	private void setPanelEnable(boolean status){
		// Enables or greys the code, up, down and mode buttons together; refreshPanelMode may then
		// disable up and down again when mode is 1.
		int fbdColor=btnIconFbdColor;
		if(status){
			fbdColor=btnIconNormalColor;
		}
		imgvCodeBtn.setColorFilter(fbdColor);
		imgvCutBtn.setColorFilter(fbdColor);
		imgvUpBtn.setColorFilter(fbdColor);
		imgvModeBtn.setColorFilter(fbdColor);
		imgvCodeBtn.setEnabled(status);
		imgvCutBtn.setEnabled(status);
		imgvUpBtn.setEnabled(status);
		imgvModeBtn.setEnabled(status);
	}

	/**
	 * 环境温度
	 * @param temp
	 */
	private void refreshRoomTemp(int temp){
		// The display value is divided by 10, so for example 235 is shown as 23.5.
		float tempVal=MyUtils.getDisplayTemp(this,temp)/10.0f;
		txtvRoomTemp.setText(String.valueOf(tempVal));
	}

	/**
	 * 刷新模式
	 * @param status
	 */
	private void refreshModeDisp(boolean status){
		// Only toggles the heating animation; the mode button itself is drawn by refreshPanelMode.
		showHeatingValAnim(status);
	}

	private void refreshCurTemp(int temp) {
		// The shown target is clamped to the same 5 to 35 range as the up and down limits, so an
		// out-of-range device value displays as the nearest bound.
		if (temp > 35) {
			temp = 35;
		}else if (temp < 5) {
			temp = 5;
		}
		txtvTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this,temp)));
	}

	private void setTimerUnit() {
		String unit=MyUtils.getTempUintString(this);
		txtvRoomTempUnit.setText(unit);
		txtvTempUnit.setText(unit);
	}

	@Override
	protected void CallbackHandler(int event, int eventHandle, int paramData) {
		super.CallbackHandler(event, eventHandle, paramData);
		Log.Activity.d("--handle："+this.handle+"--event-obj_handle："
				+eventHandle+"-->controller event: "+event);
		// Events 1, 2, 3 and 11 reload state and, when they concern this panel's handle, end any
		// pending control window. Event 4 requests a refresh that may be deferred. Events 1297 and
		// 1298 each retire one outstanding command, and 1298 also shows a control-failure toast.
		switch (event) {
			case 1:
			case 2:
			case 3:
			case 11:
				refreshData();
				checkStatus(event, eventHandle, dev);
				if (this.handle == eventHandle) {
					cleanClickControl();
				}
				break;
			case 4:
				refreshDeviceInfo(true);
				break;
			case 1297:
			case 1298:
				onclickEvent();
				if (event == 1298) {
					AlertToast.showAlertCenter(getBaseContext(),getString(R.string.v3_board_control_unsuccessfully));
				}
				break;
			default:
				break;
		}
	}

	private void showProcessBarDialog(){
		// The dialog is created once and reused; back can cancel it, but touching outside cannot.
		if(cpBarDialog==null){
			cpBarDialog=new CustomProgressBarDialog(this);
			cpBarDialog.setCancelable(true);
			cpBarDialog.setCanceledOnTouchOutside(false);
		}
		if(!cpBarDialog.isShowing())
			cpBarDialog.show();
	}

	private void dismissProcessBarDialog(){
		if(cpBarDialog!=null&&cpBarDialog.isShowing()){
			cpBarDialog.dismiss();
		}
	}


	/**刷新设备信息*/
	final void refreshDeviceInfo(boolean isListenEvent) {
		// Skipped entirely while taps are being merged or commands are outstanding.
		if(isAdjusting||!refreshOptEnabled){
			return;
		}
		// An event-driven refresh is deferred when it comes within the 10 s click window and
		// AppTimerManager, which controlClick refreshes, still reports the 2000 space. The delay
		// is 1500 countdown steps, or 0 right after a power command completed; the countdown later
		// calls this method with false.
		if(isListenEvent&&clickOptEnabled
				&&AppTimerManager.inTimeSpace(REFRESH_UI_SPACE)){
			int delay=REFRESH_UI_CUSTOMTIME_SPACE;
			if(switchCLickRefresh){
				delay=0;
			}
			postRefreshThread.setRemain(delay);
		}else{
			// Immediate path: reload the data, then draw the live state, or grey everything out
			// when the device is missing, offline or has no heater state.
			switchCLickRefresh=false;
			refreshData();
			if(isDataAlready()){
				refreshController();
			}else{
				enterDevErrorState();
			}
		}
	}

	private void refreshData() {
		// isPhoneUser, from BaseActivity, selects between a direct device lookup and the master
		// device of the user registered under the handle.
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
			dev =userInfo!=null?userInfo.getMasterDeviceInfo():null;
		}
		if (dev != null)
			udpInfo = dev.com_udp_info;
		else
			udpInfo = null;
		if (udpInfo != null)
			tlHeat = ((TeLinHeating) dev.com_udp_info.device_info);
	}

	private boolean isDataAlready(){
		return dev!=null&&dev.is_online&&tlHeat!=null;
	}

	private void enterDevErrorState(){
		// Unlike the powered-off state, the error state also disables the timer button and shows
		// the power button as off.
		setSwitchBtn(false);
		setTimerBtn(false);
		enterDevOfflineState();
	}


	private void enterDevOfflineState(){
		setPanelEnable(false);
		refreshModeDisp(false);
	}

	/**刷新控制器*/
	private void refreshController(){
		// Requires a non-null tlHeat. The timer button is enabled even when the heater is off;
		// only the code, up, down and mode buttons follow the power state, and the valve animation
		// runs only when the heater is on and valve_stat is 1.
		refreshValideTimer();
		setTimerBtn(true);
		if(tlHeat.onoff){
			setPanelEnable(true);
			if(tlHeat.valve_stat==1){
				refreshModeDisp(true);
			}else{
				refreshModeDisp(false);
			}
			refreshPanelMode();
		}else{
			enterDevOfflineState();
		}
		refreshCurTemp(tlHeat.temp);
		refreshRoomTemp(tlHeat.room_temp);
		setSwitchBtn(tlHeat.onoff);
	}

	private void refreshPanelMode(){
		// Mode 1 locks the up and down buttons and marks the mode button selected with a white
		// icon; mode 0 enables them again.
		boolean fvbdEnable=true;
		int fbdColor=btnStrokeNormalColor;
		if(tlHeat.mode==1){
			fvbdEnable=false;
			fbdColor=btnStrokeFbdColor;
			imgvModeBtn.setColorFilter(Color.WHITE);
		}else{
			imgvModeBtn.setColorFilter(btnIconNormalColor);
		}
		imgvUpBtn.setColorFilter(fbdColor);
		imgvCutBtn.setColorFilter(fbdColor);
		imgvUpBtn.setEnabled(fvbdEnable);
		imgvCutBtn.setEnabled(fvbdEnable);
		imgvModeBtn.setSelected(!fvbdEnable);
	}

	/**
	 * 在命令处理完成之后调用这个函数
	 */
	private void onclickEvent() {
		// When the last outstanding command is answered, refresh is re-enabled and the progress
		// dialog closes. If a power command was waiting, the next deferred refresh is flagged to
		// run with zero delay. The counter is floored at zero in case cleanClickControl already
		// reset it.
		controlCounter--;
		if (controlCounter <= 0) {
			if(switchBtnDown)
				switchCLickRefresh=true;
			switchBtnDown=false;
			refreshOptEnabled=true;
			dismissProcessBarDialog();
			controlCounter = 0;
		}
	}

	private void cleanClickControl(){
		// Drops all pending-command bookkeeping at once, including the 10 s click window and its
		// timeout.
		refreshOptEnabled=true;
		controlCounter=0;
		switchBtnDown=false;
		dismissProcessBarDialog();
		postHandler.removeCallbacks(clickTimeOutRunnable);
		clickOptEnabled=false;
	}

	/**
	 * 开始发送调整温度的数据包
	 */
	final void startChangeTemp() {
		int reterr;
		// Clamped again because tempChangeRunable may send a pinned value; the cast to byte keeps
		// this 5 to 35 range unchanged.
		if (changeTemp > 35) {
			changeTemp = 35;
		}else if (changeTemp < 5) {
			changeTemp = 5;
		}
		reterr = tlHeat.ctrlTemp(handle, (byte)changeTemp);
		if (reterr != 0) {
			CLib.showRSErro(getBaseContext(), reterr);
		} else {
			controlClick();
		}
		// The value is written to tlHeat.temp whether or not the send failed, and changeTemp
		// returns to 255 so the next tap starts from it.
		tlHeat.temp = (byte) changeTemp;
		changeTemp = 255;
	}

	private void controlClick(){
		// Each control restarts the 10 s window: the old timeout is removed before a new one is
		// posted.
		if(clickOptEnabled){
			postHandler.removeCallbacks(clickTimeOutRunnable);
		}
		postHandler.postDelayed(clickTimeOutRunnable,CLICK_TIME_SPACE);
		clickOptEnabled=true;
		refreshOptEnabled=false;
		controlCounter++;
		// With 8 or more unanswered commands, the progress dialog covers the panel.
		if(controlCounter>=MAX_HANDLING_MSG){
			showProcessBarDialog();
		}
		AppTimerManager.refreshInTimeSpace();
	}

	/**
	 * 设置调整控制动作的时间差
	 */
	private void initControlOpt() {
		// Created on the main thread during onCreate, so the runnables posted to it run there.
		postHandler=new Handler();
		clickTimeOutRunnable=new Runnable() {
			@Override
			public void run() {
				clickOptEnabled=false;
			}
		};
		tempChangeRunable = new Runnable() {
			@Override
			public void run() {
				// Runs on the countdown thread, so the send is posted to myMessageHandler; bursts
				// of two taps or fewer were already sent directly by the click handlers.
				if (clickTempCounter > 2) {
					myMessageHandler.sendEmptyMessage(MSGWHAT_CDT);
				}
				isAdjusting=false;
				clickTempCounter = 0;
			}
		};
		refreshRunnable=new Runnable() {
			@Override
			public void run() {
				// Also hands off to the main thread before refreshing, because the countdown
				// thread calls it.
				myMessageHandler.sendEmptyMessage(MSGWHAT_REFRESH_TIMEOUT);
			}
		};
		postRefreshThread=new TempChangeThread();
		postRefreshThread.setTask(refreshRunnable);
		tctread = new TempChangeThread();
		tctread.setTask(tempChangeRunable);
		clickOptEnabled=false;
	}

	/**
	 * Bound to the looper of the thread that constructs the activity. MSGWHAT_DEADTIME messages
	 * are accepted and ignored; returning false lets the Handler's own empty handleMessage run as
	 * well.
	 */
	Handler myMessageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSGWHAT_CDT:
					startChangeTemp();
					break;
				case MSGWHAT_REFRESH_TIMEOUT:
					refreshDeviceInfo(false);
					break;
				case MSGWHAT_DEADTIME:
				default:
					break;
			}
			return false;
		}
	});

	private static final int MSGWHAT_CDT = 512;
	private static final int MSGWHAT_DEADTIME = 256;
	private static final int MSGWHAT_REFRESH_TIMEOUT = 768;

	/**
	 * Loops until setStop(true), posting a MSGWHAT_DEADTIME message about every 300 ms with arg1
	 * cycling from 0 to 5, which myMessageHandler ignores.
	 */
	public class TimeOutThread extends Thread {
		private boolean stop = false;
		private int time = 0;

		public void setStop(boolean b) {
			stop = b;
			time = 0;
		}

		public boolean getStop() {
			return stop;
		}

		public void setTime(int t) {
			time = t;
		}

		public int getTime() {
			return time;
		}

		public TimeOutThread() {
			time = 0;
		}

		public TimeOutThread(int t) {
			time = t;
		}

		@Override
		public void run() {
			while (true) {
				if (stop)
					break;
				try {
					Message msg = myMessageHandler.obtainMessage();
					msg.what = MSGWHAT_DEADTIME;
					msg.arg1 = time;
					myMessageHandler.sendMessage(msg);
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				// Keeps the phase in 0..5; for example, 5 wraps to 0.
				time = (time + 1) % 6;
			}
		}
	}

	/**
	 * Tints the icon while pressed and restores the normal tint on release. Returning false leaves
	 * the event to the click listener. The power button is skipped because setSwitchBtn sets its
	 * tint.
	 */
	private View.OnTouchListener pageViewTouchListener = new View.OnTouchListener() {
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent m) {
			if(v.getId()==R.id.simgv_tl_switch){
				return false;
			}
			switch (m.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (v instanceof ImageView) {
						((ImageView) v).setColorFilter(btnIconPressedColor);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (v instanceof ImageView) {
						((ImageView) v).setColorFilter(btnIconNormalColor);
					}
					break;
				default:
					break;
			}
			return false;
		}
	};

	/**
	 * Restartable countdown. setRemain stores a step count and starts a worker if none is running;
	 * the worker decrements once per 1 ms sleep and, when the count reaches zero or below, runs
	 * the task under the object's lock and marks itself idle. Calling setRemain again while it
	 * runs pushes the expiry back, so the task fires only after input stops. Example:
	 * setRemain(600) fires after at least 600 sleeps, and a second setRemain(600) after 400 steps
	 * starts the count over.
	 */
	public class TempChangeThread{
		Runnable taskRunnable;
		boolean running=false;
		AtomicInteger atomicInteger=new AtomicInteger();
		private Thread taskThread;
		private Runnable rootRunnable=new Runnable() {
			@Override
			public void run() {
				do{
					// The decrement happens before the check, so setRemain(0) still sleeps one
					// step and then runs the task almost at once.
					int t=atomicInteger.decrementAndGet();
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(t<=0){
						break;
					}
				}while(true);
				synchronized (TempChangeThread.this){
					if(taskRunnable!=null){
						taskRunnable.run();
					}
					running=false;
				}
			}
		};

		public void setTask(Runnable taskRunnable) {
			this.taskRunnable = taskRunnable;
		}

		public void cancelThread(){
			if(isRunning()){
				// Clearing the task before zeroing the counter makes the loop end without running
				// it; join then waits for the worker.
				setTask(null);
				atomicInteger.set(0);
				try {
					taskThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void startDecThread(){
			if(!running){
				taskThread=new Thread(rootRunnable);
				taskThread.start();
				running=true;
			}
		}

		public boolean isRunning() {
			return running;
		}

		public int getRemain() {
			return atomicInteger.get();
		}

		public void setRemain(int remain) {
			this.atomicInteger.set(remain);
			startDecThread();
		}
	}

	private Drawable buildBgSeletorDrawable(){
		// Default selector: the selected state uses the selected stroke and background.
		return buildBgSeletorDrawable(btnStrokeSelectedColor,btnBgSelectedColor);
	}

	private Drawable buildBgSeletorDrawable(int sectedStroketColor,int selectedBgColor){
		// StateListDrawable picks the first matching entry. Disabled therefore wins over
		// everything, selected applies only when not pressed, pressed beats the plain state, and
		// the empty state set is the fallback.
		StateListDrawable bg = new StateListDrawable();
		GradientDrawable gbdDrawable = ViewUtils.buildShapeStrokeCircleDrawable(
				btnStrokeFbdColor,btnBgFbdColor,strokeSize);
		bg.addState(new int[]{-android.R.attr.state_enabled},gbdDrawable);
		gbdDrawable = ViewUtils.buildShapeStrokeCircleDrawable(
				sectedStroketColor,selectedBgColor,strokeSize);
		bg.addState(new int[]{android.R.attr.state_selected,-android.R.attr.state_pressed},
				gbdDrawable);
		gbdDrawable = ViewUtils.buildShapeStrokeCircleDrawable(
				btnStrokePressedColor,btnBgPressedColor,strokeSize);
		bg.addState(new int[]{android.R.attr.state_pressed},gbdDrawable);
		gbdDrawable = ViewUtils.buildShapeStrokeCircleDrawable(
				btnStrokeNormalColor,btnBgNormalColor,strokeSize);
		bg.addState(new int[]{},gbdDrawable);
		return bg;
	}

}
