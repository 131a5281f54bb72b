/*
 * Second step of the quick-configuration flow: it forwards dev_sn from the intent to
 * QuikConfigerWifi on Next, and shows an informational dialog when the no-voice text is tapped.
 * Like the first step, it stores itself in a static field so QuikConfigerThree can finish it when
 * configuration ends.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.view.dialog.CustomDialog;

public class QuikConfigerTwo extends BaseActivity { //"快速配置第二步"类
	/**
	 * Assigned in onCreate and read by QuikConfigerThree.stopCon to close this page.
	 */
	public static  QuikConfigerTwo qConfigerT = null;
	private Bundle Extras;
	private long dev_sn;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.quik_configer_tow);
		setTitleVisibility(true);
		qConfigerT = QuikConfigerTwo.this;
		setTitle(getString(R.string.quik_configer) + "-" + getString(R.string.quik_configer_pre));
		Extras = QuikConfigerTwo.this.getIntent().getExtras();
		if (Extras != null) {
			// Defaults to 0 when the extra is absent, and that value is passed on unchanged.
			dev_sn = Extras.getLong("dev_sn", 0);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();		
	}
	
	protected  void initSubView(){
		super.initSubView();
		Button next = (Button) findViewById(R.id.button_next);
		TextView tvNovoice = (TextView) findViewById(R.id.tex_no_voice);
		setSubViewOnClickListener(next);
		// Both views route taps to baseViewOnClickListerCallBack, which tells them apart by view
		// id.
		setSubViewOnClickListener(tvNovoice);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v){
		super.baseViewOnClickListerCallBack(v);
		int vid = v.getId();
		if(vid == R.id.button_next){
			Intent itt = new Intent(QuikConfigerTwo.this, QuikConfigerWifi.class);
			itt.putExtra("dev_sn", dev_sn);
			startActivity(itt);
		}else if(vid == R.id.tex_no_voice){
			new CustomDialog(QuikConfigerTwo.this)
			.setTitle(getString(R.string.common_prompt))
			.setMessage(getString(R.string.quik_config_no_voice_cont))
			.setPositiveButton(getString(R.string.common_ok), null)
			.show();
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
