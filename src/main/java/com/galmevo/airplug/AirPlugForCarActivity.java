/*
 * Main control screen for one car device, picked by the "handle" intent extra. It looks up the
 * user, device and car state through CLib or UserManager, then shows the air-conditioning state,
 * temperature, debug text and run-time slider. It sends on/off, search and keep-time commands back
 * through CLib. refreshData reloads the state and then calls refreshUI, at creation and whenever
 * CallbackHandler gets event 1 or 4 for this device or its user. Clicks are told apart by the
 * Integer tag each clickable view gets in initSubView.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.AlarmInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CarInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuKongForCar;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;

/**
 * Description:
 *客车卫士主界面
 */
public class AirPlugForCarActivity extends BaseActivity{

	int handle;
	private UserInfo user;
	private DevInfo dev;
	private AlarmInfo alarmInfo;
	private CarInfo carInfo;
	
	private View msgLL;
	private View findCarLL;
	private View acSwitchRL;
	
	private TextView tempTv;
	private TextView tempUnitTv;
	
	private TextView acTv;
	private TextView onOffTv;
	private TextView debugTv;
	
	private SeekBar seekBar;
	TextView acRunTimeTv;
	
	private SoundUtls soundUtls;
	private boolean isOn;
	/**
	 * Tag values stored on the clickable views so baseViewOnClickListerCallBack can tell them
	 * apart.
	 */
	private static final int MSG_LL=1;
	private static final int FIND_CAR=2;
	private static final int AC_SWITCH=3;
	
	/**
	 * Bounds in minutes for the run-time slider, whose 0–100 progress is mapped linearly onto this
	 * range.
	 */
	int MIN_TIME=10,MAX_TIME=30;
	int ac_run_time;
	
	/**
	 * Scratch storage reused by refreshUI to turn the space-separated debug string into one token
	 * per line.
	 */
	String[] debugInfo;
	StringBuilder debugSb=new StringBuilder();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		soundUtls = new SoundUtls();
		soundUtls.initRCKeySoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		
		// Defaults to 0 when the extra is absent; every lookup and command below uses this handle.
		handle = getIntent().getIntExtra("handle", 0);
		setContentView(R.layout.activity_airplug_for_car);
		setTitle(R.string.czwk);
		setStatusErrFullScreenEnabled(true);
		refreshData();
	}
	
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		seekBar=(SeekBar)findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Maps progress 0–100 onto MIN_TIME..MAX_TIME with integer division, e.g. progress
				// 50 gives 10+20*50/100 = 20 and progress 47 gives 10+940/100 = 19; the value is
				// sent only when the finger lifts, so dragging alone sends no command.
				ac_run_time=MIN_TIME+(MAX_TIME-MIN_TIME)*seekBar.getProgress()/100;
				acRunTimeTv.setText(String.valueOf(ac_run_time));
				CLib.ClCarConfigKeepTime(handle,(byte)ac_run_time);
				Log.Activity.i("onStopTrackingTouch");
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.Activity.i("onStartTrackingTouch");
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			}
		});
		acRunTimeTv=(TextView)findViewById(R.id.acRunTimeTv);
		
		msgLL=findViewById(R.id.msgLL);
		msgLL.setTag(MSG_LL);
		
		findCarLL=findViewById(R.id.findCarLL);
		findCarLL.setTag(FIND_CAR);
		
		tempTv=(TextView)findViewById(R.id.tempTv);
		tempUnitTv=(TextView)findViewById(R.id.tempUnitTv);
		
		
		acTv=(TextView)findViewById(R.id.acTv);
		onOffTv=(TextView)findViewById(R.id.onOffTv);
		debugTv=(TextView)findViewById(R.id.debugTv);
		
		acSwitchRL=findViewById(R.id.acSwitchRL);
		acSwitchRL.setTag(AC_SWITCH);
		setOnClickListner(msgLL,findCarLL,acSwitchRL);
	}
	
	private void refreshUI(){
		// Nothing is drawn when no car state was found; refreshData has already called finish() in
		// that case.
		if(carInfo!=null){
			if(carInfo.on){
				acTv.setTextColor(getResources().getColor(R.color.czwk_text_red));
				onOffTv.setTextColor(getResources().getColor(R.color.czwk_text_red));
				onOffTv.setText(R.string.czwk_close_ac);
				
				tempTv.setText(String.valueOf(MyUtils.getDisplayTemp(this, carInfo.temp)));
				tempTv.setTextColor(getResources().getColor(R.color.czwk_text_red));
				
				tempUnitTv.setText(MyUtils.getTempUintString(this));
			}else{
				acTv.setTextColor(getResources().getColor(R.color.white));
				onOffTv.setTextColor(getResources().getColor(R.color.white));
				onOffTv.setText(R.string.czwk_open_ac);
				
				tempTv.setText(R.string.czwk_standby);
				tempTv.setTextColor(getResources().getColor(R.color.czwk_text_grayer));
				
				tempUnitTv.setText("");
			}
			// Each space-separated token goes on its own line; the builder is emptied first
			// because it is kept between refreshes.
			if(carInfo.debug_info!=null){
				debugInfo=carInfo.debug_info.split(" ");
				debugSb.delete(0, debugSb.length());
				for(int i=0;i<debugInfo.length;i++){
					debugSb.append(debugInfo[i]);
					debugSb.append("\n");
				}
				debugTv.setText(debugSb.toString());
			}
			
			acRunTimeTv.setText(String.valueOf(carInfo.on_keep_time));
			// Inverse of the slider mapping: each minute above MIN_TIME is 5 progress steps (100 /
			// (30-10)), e.g. 20 minutes gives progress 50; values outside the range pin the slider
			// to an end.
			if(carInfo.on_keep_time<MIN_TIME){
				seekBar.setProgress(0);
			}else if(carInfo.on_keep_time>MAX_TIME){
				seekBar.setProgress(100);
			}else{
				seekBar.setProgress((carInfo.on_keep_time-MIN_TIME)*5);
			}
		}
	}
	
	private void refreshData(){
		if (isPhoneUser) {
			user = CLib.UserLookup(handle);
			dev = CLib.DevLookup(handle);
		} else {
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if(user!=null)
				dev = user.getMasterDeviceInfo();
		}
		
		// finish() only asks the activity to close and this method keeps running, so refreshUI is
		// still called and relies on its own null check.
		if(dev==null || user==null){
			finish();
		}
		
		carInfo=WuKongForCar.getCarInfo(isPhoneUser, handle);
		if(carInfo==null){
			finish();
		}
		
		refreshUI();
	}
	
	
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Views without a tag end here, before the click sound plays.
		Integer tag=(Integer)v.getTag();
		if(tag==null){
			return;
		}
		switch(tag){
			case MSG_LL:
				UIHelper.showAirPlugForCarMsg(this, handle);
				break;
				
			case FIND_CAR:
				CLib.ClCarCtrlSeach(handle);
				break;
				
			case AC_SWITCH:
				// Asks for the opposite of the current state; a return of 0 means the command was
				// accepted, and the labels below are switched at once while carInfo keeps the old
				// state until the next refresh.
				int ret=CLib.ClCarCtrlOn(handle, !carInfo.on);
				if(ret==0){
					// carInfo still holds the state before the switch
					if(!carInfo.on){
						acTv.setTextColor(getResources().getColor(R.color.czwk_text_red));
						onOffTv.setTextColor(getResources().getColor(R.color.czwk_text_red));
						onOffTv.setText(R.string.czwk_close_ac);
						
						tempTv.setText(String.valueOf(MyUtils.getDisplayTemp(this, carInfo.temp)));
						tempTv.setTextColor(getResources().getColor(R.color.czwk_text_red));
						
						tempUnitTv.setText(MyUtils.getTempUintString(this));
					}else{
						acTv.setTextColor(getResources().getColor(R.color.white));
						onOffTv.setTextColor(getResources().getColor(R.color.white));
						onOffTv.setText(R.string.czwk_open_ac);
						
						tempTv.setText(R.string.czwk_standby);
						tempTv.setTextColor(getResources().getColor(R.color.czwk_text_grayer));
						
						tempUnitTv.setText("");
					}
				}else{
					// On failure the message names the action attempted: closing if the AC was on,
					// opening otherwise.
					if(carInfo.on){
						AlertToast.showAlert(this, getString(R.string.czwk_close_failed));
					}else{
						AlertToast.showAlert(this, getString(R.string.czwk_open_failed));
					}
				}
				break;
				
			
			default:
				break;
		}
		// Plays for every tagged view, whether or not the command succeeded.
		soundUtls.playSound(1);
	}

	
	@Override
	protected void CallbackHandler(int msg, int wParam, int lParam) {
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                msg, wParam, lParam));
		super.CallbackHandler(msg, wParam, lParam);
		// Only events for this device handle or its owning user are acted on; the base class has
		// already seen every event.
		if (handle == wParam || (user != null && user.UserHandle == wParam)) {
			switch (msg) {
				case 1:
					refreshData();
					break;
				case 4:
					refreshData();
					// Event 4 reloads state first so checkStatus receives the device just looked
					// up.
					checkStatus(msg, wParam, dev);
					break;
			}
		}
	}
	
}
