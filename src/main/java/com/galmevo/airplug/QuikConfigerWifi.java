/*
 * Wi-Fi entry page of the quick-configuration flow: it shows the SSID of the current Wi-Fi
 * network, takes a password, and starts smart configuration through CLib before opening
 * QuikConfigerThree with the same dev_sn. Each onStart re-checks connectivity and closes the page
 * unless the active network is Wi-Fi. The instance is kept in a static field so the third step can
 * finish it.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.view.AlertToast;

public class QuikConfigerWifi extends BaseActivity { //"快速配置页面"类
	private TextView texv_ssid, texv_pwd;
	private long dev_sn;
	private String wifi_ssid;
	private WifiConnect wifiConnect;
	/**
	 * Set in onCreate; QuikConfigerThree.stopCon finishes the page through it.
	 */
	public static QuikConfigerWifi qConfigW = null;
	private Bundle Extras; // 暂时存放Extras
	private ConnectivityManager cm; //网络连接管理Manager
	private NetworkInfo net_info;//当前网络信息Info
	private int ConnectivityType; //网络类型
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.quik_configer_page);
		setTitleVisibility(true);
		qConfigW = QuikConfigerWifi.this;
		setTitle(getString(R.string.quik_configer) + "-" +getString(R.string.quik_config_begin));		
		Extras = QuikConfigerWifi.this.getIntent().getExtras();		
		if (Extras != null) {
			dev_sn = Extras.getLong("dev_sn", 0);		
		}	
		wifiConnect = new WifiConnect(this);
		cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		net_info = cm.getActiveNetworkInfo();
		if(net_info == null){
			// 0 marks no active network; it never equals TYPE_WIFI, so the page closes below.
			ConnectivityType = 0;
		}else{
			ConnectivityType =net_info.getType();
		}
		// Running on every onStart means returning to this page refreshes the SSID, or closes the
		// page if Wi-Fi was lost meanwhile.
		if(ConnectivityType == ConnectivityManager.TYPE_WIFI){
			wifi_ssid = wifiConnect.getSSID();
			texv_ssid.setText(wifi_ssid);
		}else{
			AlertToast.showAlert(QuikConfigerWifi.this, getString(R.string.quik_no_wifi));
			finish();
		}
	}
	
	protected  void initSubView(){
		super.initSubView();
		texv_ssid = (TextView)findViewById(R.id.editText_ssid);
		texv_pwd = (TextView)findViewById(R.id.editText_ssid_pwd);
		setSubViewOnClickListener((Button) findViewById(R.id.button_configer));
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v){
		super.baseViewOnClickListerCallBack(v);
		int vid = v.getId();
		if(vid == R.id.button_configer){
			toQuikTwoPage();
		}
	}
	
    //发送配置信息并前往"快速配置第三步"页面
	protected void toQuikTwoPage() {	
		String pwd = texv_pwd.getText().toString();
		String ssid = texv_ssid.getText().toString();
		// Only the SSID is required; an empty password is passed to ClStartSmartConfig as is.
		if(ssid.equals("")){
			AlertToast.showAlert(QuikConfigerWifi.this, getString(R.string.quik_config_null_ssid));
		}else{
			int ret = CLib.ClStartSmartConfig(ssid, pwd);
			// A return of 0 is the success case; on any other value the user stays here and can
			// retry.
			if (ret == 0) {
				Log.CLib.i("配置信息发送成功： ret = " + ret);  
				Intent itt = new Intent(QuikConfigerWifi.this, QuikConfigerThree.class);
				itt.putExtra("dev_sn", dev_sn);
				startActivity(itt);
			} else {
				//执行失败
				AlertToast.showAlert(QuikConfigerWifi.this, getString(R.string.quik_confige_fail)); // "配置信息发送失败"			
			}			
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
}
