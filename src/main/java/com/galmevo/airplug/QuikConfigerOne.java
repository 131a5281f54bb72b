/*
 * First step of the quick-configuration flow: it reads the device handle dev_sn from the launching
 * intent and, when Next is pressed, hands it unchanged to QuikConfigerTwo. The instance is
 * published in a static field so the third step can close this page once configuration ends.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class QuikConfigerOne extends BaseActivity { //"快速配置第一步"类
	/**
	 * Set in onCreate; QuikConfigerThree.stopCon calls finish on it.
	 */
	public static QuikConfigerOne qconfigOne = null;
	private Bundle Extras;
	long dev_sn;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.quik_configer_one);
		setTitleVisibility(true);
		qconfigOne = QuikConfigerOne.this;
		setTitle(getString(R.string.quik_configer)+ "-" + getString(R.string.quik_configer_pre));
		Extras = QuikConfigerOne.this.getIntent().getExtras();
		if (Extras != null) {
			// Stays 0 when the extra is missing, and that 0 is forwarded as is.
			dev_sn = Extras.getLong("dev_sn", 0);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();		
	}
	
	protected  void initSubView(){
		super.initSubView();
		setSubViewOnClickListener((Button) findViewById(R.id.button_next));
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v){
		super.baseViewOnClickListerCallBack(v);
		int vid = v.getId();
		if(vid == R.id.button_next){
			Intent itt = new Intent(QuikConfigerOne.this, QuikConfigerTwo.class);
			itt.putExtra("dev_sn", dev_sn);
			startActivity(itt);
		}
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	@Override  
	public void onStop() {
		super.onStop();
	}
}
