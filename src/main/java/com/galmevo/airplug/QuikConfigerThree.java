/*
 * Final step of the quick-configuration flow: it runs a 120-tick progress countdown while CLib
 * smart configuration is active and watches the LAN probe list for devices. A baseline probe list
 * is taken in onCreate, and each callback with id 901 rescans and lists only devices absent from
 * that baseline. Configuration ends when the expected dev_sn appears, when the user cancels, or
 * when the countdown reaches 120; the first two close all earlier pages through their static
 * references.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;

public class QuikConfigerThree extends BaseActivity { //"快速配置第三步"类
	ProgressBar config_pro;
	Button cancle_butt;	
	protected boolean isCancle = false; //是否取消配置
	private Bundle Extras;
	private long dev_sn; // 设备句柄
	private TextView text_lan_dev;//用于显示局域网设备
	private LanDevInfo[] base_dev;//配置过程中的默认设备信息
	private LanDevInfo[] lan_dev;//局域网设备
	private String lan_dev_str = "";//已扫描到的设备列表
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.quik_configer_three);
		setTitleVisibility(true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
		setTitle(getString(R.string.quik_configing));	
		Extras = QuikConfigerThree.this.getIntent().getExtras();		
		if(Extras != null){
			dev_sn = Extras.getLong("dev_sn", 0);
			Log.Annotation.e("configer_three  设备 Handle ： dev_sn = " + dev_sn);
		}		
		// Starts the countdown at once; each later tick is rescheduled from handleMessage.
		handler.post(updateProgress);
		// Must run before any 901 callback, or every probed device would count as new.
		initBaseScanDevices();		
	}
	
	private void initBaseScanDevices(){
		//获取默认设备
		base_dev =CLib.ClGetProbeList();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		
	}
	
	@Override
	protected  void initSubView(){
		super.initSubView();
		text_lan_dev=(TextView)findViewById(R.id.text_lan_dev);
		cancle_butt = (Button)findViewById(R.id.button_cancle_configer);
		config_pro = (ProgressBar)findViewById(R.id.configer_progressBar);
		setSubViewOnClickListener(cancle_butt);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v){
		super.baseViewOnClickListerCallBack(v);
		int vid = v.getId();
		if(vid == R.id.button_cancle_configer){
			stopCon();
		}
	}
	
	protected void stopCon(){
		// Setting this first makes the 120th tick skip its completion message and toast.
		isCancle = true;
		CLib.ClStopSmartConfig();
		// Closes the earlier pages through their static instance fields, then this one.
		QuikConfigerOne.qconfigOne.finish();
		QuikConfigerTwo.qConfigerT.finish();
		QuikConfigerWifi.qConfigW.finish();
		finish();
	}
	
	/**
	 * Returns true only when sn_attay is absent from the baseline list. If
	 * the baseline is null, every device counts as new.
	 */
	private boolean isNewDevice(long sn_attay) {
		boolean isNew = true;
		if (base_dev != null) {
			for (int i = 0; i < base_dev.length; i++) {
				if (sn_attay == base_dev[i].dev_sn) {
					isNew = false;
					break;
				}
			}
		}
		return isNew;
	}
	
	//设置局域网设备
	protected void setLanDev(){
		// Rebuilt from scratch on each call, so the text reflects only the latest probe list.
		lan_dev_str = "";
		lan_dev = CLib.ClGetProbeList();	
		if(lan_dev != null){
			for(int i=0; i<lan_dev.length ; i++){	
				if(isNewDevice(lan_dev[i].dev_sn)){
					// The target device appearing as new ends configuration with a success toast;
					// the loop still runs to the end.
					if (dev_sn == lan_dev[i].dev_sn) {
						stopCon();
						AlertToast.showAlert(QuikConfigerThree.this, getString(R.string.quik_config_suc));		
					}
					// Only new devices with dev_run_mode 1 or 2 and dev_type 3 are listed; e.g.
					// baseline {A} and probe {A, B} shows B alone, and only if B passes this test.
					if((lan_dev[i].dev_run_mode == 1 || lan_dev[i].dev_run_mode ==2) && lan_dev[i].dev_type == 3){
						lan_dev_str += lan_dev[i].dev_sn+"\n";
					}
				}
			}
		}
		if (lan_dev_str.equals("")) {
			text_lan_dev.setText(getString(R.string.slave_in_scan));
		}else {
			text_lan_dev.setText(getString(R.string.slave_scan_dev)+"\n"+lan_dev_str);
		}
	}
	
	@Override  
	protected void onResume() {
		super.onResume();
	}
	
	@Override  
	public void onStop() {
		super.onStop();
	}	

	@Override
	protected void onDestroy() {
		// Drops pending ticks so no update touches views after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			config_pro.setProgress(msg.arg1);
			// Each progress update below 100 schedules the next tick 1000 ms later, which makes one
			// tick per second.
			if (msg.arg1 < 100) {
				handler.postDelayed(updateProgress, 1000);
			}
		}
	};
	
	Runnable updateProgress = new Runnable() {
		int count = 0;
		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			count++;
			Message msg = handler.obtainMessage();
			// Maps ticks 1..120 to 0..100 percent with integer division: tick 1 gives 0, tick 60
			// gives 50, tick 119 gives 99, and tick 120 gives 100, at which point handleMessage
			// stops rescheduling.
			msg.arg1 = count*100 / 120;
			handler.sendMessage(msg);
			if (count == 120) { 
				// After a cancel, stopCon has already stopped configuration, so this branch is
				// skipped.
				if (!isCancle) {
					int ret = CLib.ClStopSmartConfig();
					Log.CLib.i(String.format("配置完成" + ", ret=%d",ret)  );
					cancle_butt.setText(getString(R.string.quik_config_completed));
					AlertToast.showAlert(QuikConfigerThree.this, getString(R.string.quik_config_comp)); 
					handler.removeCallbacks(updateProgress);
				}
			}
		}
	};
	
	@Override   
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {   
            // Clears the runnable on the first Back press, before the inherited key handling runs.
            updateProgress = null;
        }   
        return super.onKeyDown(keyCode, event);   
    } 
	
	@Override
	protected void onBackBtnClick(){
		updateProgress = null;
		finish();
	}
	
	
	@Override 
	public void CallbackHandler(int msgid, int from, int result) {
		super.CallbackHandler(msgid, from, result);
		switch(msgid) {
		case 901:	
			// Each such callback triggers a fresh probe scan and list update.
			setLanDev();
			break;
		}
	}
}
