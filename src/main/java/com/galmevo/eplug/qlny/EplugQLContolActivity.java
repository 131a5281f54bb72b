/*
 * Shows a control screen for one device, picked by the integer handle in the launching intent,
 * with its room temperature and power state, and lets the user toggle power. The power click flips
 * the cached onoff flag and redraws at once. It then schedules a runnable that sends the cached
 * flag to the device 600 ms later. Until that send runs, allowRefresh is false, so device-update
 * events (event 4) can't overwrite the local toggle with older device state. Each onStart picks a
 * sun or moon picture from the clock and reloads device state.
 */
package com.galmevo.eplug.qlny;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.devtype.EPlugQLDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.Calendar;

public class EplugQLContolActivity extends BaseActivity {

	private Bundle Extras;
	private DevInfo dev;
    int handle;
    
	ImageView img_ql_power,
	img_ql_line,
	img_ql_home,
	img_time;
	TextView txt_ql_line;
	
	private SoundUtls soundUtls;
	
	EplugOEMInfo eplugOEMInfo;
	private Handler handler = new Handler();
	private Runnable fastRunable;
	/**
	 * Cleared from the power click until the delayed send runs, so refreshData keeps the locally
	 * toggled cached object instead of replacing it with state read before the command went out.
	 */
	boolean allowRefresh = true;
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v.getId() == R.id.img_ql_power) {
			if (eplugOEMInfo != null) {
				// Set before flipping so a concurrent event-4 refresh can't restore the old onoff
				// value.
				allowRefresh = false;
				eplugOEMInfo.onoff = !eplugOEMInfo.onoff;
				soundUtls.playSound(1);
				setEplugShow();
				sendControlCmd();
			}
		}
	}
	
	private void sendControlCmd(){
		// Removing any pending send first restarts the 600 ms wait on each tap, so only the final
		// state is sent. Example: three taps 200 ms apart flip onoff three times (ending opposite
		// to the start) and produce one send about 600 ms after the last tap.
		handler.removeCallbacks(fastRunable);
	    handler.postDelayed(fastRunable, 600);
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		img_ql_home = (ImageView)findViewById(R.id.img_ql_home);
		txt_ql_line = (TextView)findViewById(R.id.txt_ql_line);
		img_ql_line = (ImageView)findViewById(R.id.img_ql_line);
		
		img_ql_power = (ImageView)findViewById(R.id.img_ql_power);
		
		img_time = (ImageView)findViewById(R.id.img_time);
		
		// Only the power image gets a click listener; the other views are display only.
		img_ql_power.setOnClickListener(getBaseOnClickListener());

	}
	
	private void showTimeImg(){
		Calendar c = Calendar.getInstance();  
        int hour = c.get(Calendar.HOUR_OF_DAY);  
        int min = c.get(Calendar.MINUTE);  
        int sec = c.get(Calendar.SECOND);
       // Seconds since midnight, e.g. 08:00:00 gives 28800 and 20:00:00 gives 72000.
       int allsec = sec+(min*60)+(hour*60*60);
        // Half-open range [28800, 72000): 19:59:59 (71999) shows the sun, and 20:00:00 shows the
        // moon.
        boolean isday = (allsec>=8*60*60&&allsec<20*60*60);
        if( isday)//早上8点到晚上20点为白天
        {
        	img_time.setImageResource(R.drawable.eplug_ql_contol_home_sun);
        }else{
        	img_time.setImageResource(R.drawable.eplug_ql_contol_home_moon);
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qlxny_page_control);
		Extras = getIntent().getExtras();
		if (Extras != null)
        {
			// A missing "handle" extra, or no extras at all, leaves handle at 0.
			handle = Extras.getInt("handle", 0);
        }
		
		initSound();
		setTitleVisibility(false);
		// Creates the send runnable before any click can reach sendControlCmd.
		initFast();
	}
	
	private void initSound() {
		soundUtls = new SoundUtls();
		soundUtls.initEplugSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		showTimeImg();
		refreshData();
	}
	
	 private void refreshData(){
		 if (this.allowRefresh ){
			 // Replaces the cached object. If this returns null, setEplugShow draws nothing and
			 // power clicks are ignored.
			 eplugOEMInfo = EPlugQLDev.getEplugOemInfo(isPhoneUser, handle);
			 setEplugShow();
		 }
	 }
	 
	private void setEplugShow() {
		if (eplugOEMInfo != null) {
			Log.Activity.d("---eplugOEMInfo----eplugOEMInfo.onoff: " + eplugOEMInfo.onoff + ", eplugOEMInfo.room_temp: " + eplugOEMInfo.room_temp);
			txt_ql_line.setText(String.valueOf(eplugOEMInfo.room_temp) + "℃");
			if (eplugOEMInfo.onoff) {//open
				img_ql_home.setImageResource(R.drawable.eplug_ql_contol_home);
				img_ql_power.setImageResource(R.drawable.eplugoem_power_on_selector);
			}else{//close
				img_ql_home.setImageResource(R.drawable.eplug_ql_contol_home_off);
				img_ql_power.setImageResource(R.drawable.eplugoem_power_off_selector);
			}
			
		}
	}
	
	private void initFast() {
		fastRunable = new Runnable() {

			@Override
			public void run() {
				if(eplugOEMInfo!=null){
					System.out.println("--发送开关机命令： " + eplugOEMInfo.onoff);
					// Sends whatever onoff holds when the timer fires, not the value at the time
					// of the first tap. Refresh is re-enabled only when the cached object is
					// non-null.
					EplugOEMInfo.EoSetOnoff(handle,eplugOEMInfo.onoff);
					allowRefresh = true;
				}
			}
		};
	}
	
	@Override
	protected void CallbackHandler(int event, int devHandle, int errNo) {
		super.CallbackHandler(event, devHandle, errNo);
		// Events for other device handles are ignored. Event 4 reloads state, and 1297 and 1298
		// show success and failure toasts.
		if (devHandle == handle) {
			System.out.println("---event: " + event);
			switch (event) {
			case 4:
				refreshData();
				break;
			case 1297:
				AlertToast.showAlert(this, "操作成功");
				break;
			case 1298:
				AlertToast.showAlert(this, "操作失败");
				break;

			default:
				break;
			}
		}
	}

}
