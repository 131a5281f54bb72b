/*
 * Lets the user pick an LED color for the plug of the device whose handle arrives in the intent,
 * and sends each pick to the device at once. initViewAndData finds the device and reads its
 * current colors. initView shows that color and installs the picker callback. The picker and the
 * reset button both set currentColor and then call setColor. On back, currentColor goes to the
 * caller as the result index, or -1 if nothing was picked.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.ColorPicker;

public class AirconSetLedColorActivity extends BaseActivity{
	
	private int handle;
	private AirPlug airPlug;
	
	private ColorPicker cpAircon;
	private int srcColor;
	private int[] colorArray;
	/**
	 * Color index last chosen; -1 means no choice yet, which setColor treats as nothing to send.
	 */
	private int currentColor = -1;
    ImageView ivPickerColor;
	private Button btnReset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aircon_color_pikcer_page);
		setTitle(getString(R.string.v3_style_color_select));
		AppStyleManager.setBtnClickSelectorStyle(this, btnReset);
		Bundle extras = this.getIntent().getExtras();
        if(extras != null){
			handle = extras.getInt("handle");
		}
		initViewAndData();
		setSubViewOnClickListener(btnReset);
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		cpAircon = (ColorPicker)findViewById(R.id.cp_aircon);
		ivPickerColor = (ImageView)findViewById(R.id.iv_current_pickcolor);
		btnReset = (Button) findViewById(R.id.btn_reset_color);
	}
	
	@Override
	protected void onBackBtnClick() {
		finishAct();
	}
	
	private void finishAct(){
		Intent intent = new Intent();
		// The caller gets RESULT_OK even when nothing was picked, with -1 as the index in that
		// case.
		intent.putExtra("select_color_index", currentColor);
		this.setResult(Activity.RESULT_OK, intent);
        this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishAct();
			ret = true;
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.btn_reset_color:
			resetColor(v);
			break;
		default:
			break;
		}
		
	}
	
	public void resetColor(View view){
		// Index 0 is the default color, and it is sent to the device like any other pick.
		currentColor = 0;
		ivPickerColor.setBackgroundColor(Color.BLACK);
		ivPickerColor.setImageResource(R.drawable.air_plug_led_default_color_bw);
		setColor();
	}
	
	private void initViewAndData(){
		DevInfo devInfo = null;
		// Phone users look the device up directly; others go through the user that owns the handle
		// and take its master device.
		if(isPhoneUser){
			devInfo = CLib.DevLookup(handle);
		}else{
			UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
			if(userInfo != null){
				devInfo = userInfo.getMasterDeviceInfo();
			}
		}
		if(devInfo == null){
			AlertToast.showAlert(this, getString(R.string.error_param));
			Log.CLib.e("AirconSetLedColorActivity---> devInfo==null");
			finish();
			return;
		}
		airPlug = devInfo.airPlug;
		if(airPlug == null){
			AlertToast.showAlert(this, getString(R.string.error_param));
			Log.CLib.e("AirconSetLedColorActivity---> airPlug==null");
			finish();
			return;
		}
		// Only a shared on/off value is shown; differing values fall back to 0, which initView
		// leaves unhighlighted.
		if(airPlug.led_color_off != airPlug.led_color_on){	// 关闭和开启设置的不一样，自定义
			srcColor = 0;
		} else {
			srcColor = airPlug.led_color_on;
		}
		colorArray = getResources().getIntArray(R.array.arr_led_color);
		initView();
	}

	private void initView() {
		if (srcColor != 0) {
			ivPickerColor.setBackgroundDrawable(null);
			// Index 7 is drawn as white on black instead of being taken from colorArray.
			if (srcColor == 7) {
				selectedWhiteColor();
			} else {
				selectedColor(srcColor);
			}
		}
		cpAircon.setCallback(new ColorPicker.ColorSelectorCallback() {
            @Override
            public void colorSelectedListener(View v, int position) {
            	// Picks less than 300 ms apart are rejected with a busy toast, and nothing is
            	// sent.
            	if(AppTimerManager.clickInTime(300)){
        			AlertToast.showAlert(getBaseContext(), getString(R.string.ishandling));
        			return;
        		}
            	ivPickerColor.setBackgroundDrawable(null);
            	// 选择器位置编码映射到灯色索引
            	switch (position) {
				case 1:
					selectedColor(1);
					break;
				case 10:
					selectedColor(2);
					break;
				case 11:
					selectedColor(4);
					break;
				case 100:
					selectedColor(3);
					break;
				case 101:
					selectedColor(5);
					break;
				case 110:
					selectedColor(6);
					break;
				case 111:
					selectedWhiteColor();
					break;
				}
            	setColor();
            }
        });
	}
	
	final void selectedColor(int index){
		currentColor = index;
		// index must lie within arr_led_color, since it indexes colorArray directly.
		ivPickerColor.setImageDrawable(new ColorDrawable(colorArray[currentColor]));
	}
	
	final void selectedWhiteColor(){
		currentColor = 7;
		ivPickerColor.setBackgroundColor(Color.BLACK);
		ivPickerColor.setImageDrawable(new ColorDrawable(Color.WHITE));
	}
	
	final void setColor(){
		if (airPlug == null || currentColor == -1) {
			return;
		}
		// The same index is sent for both the on and the off color, so a pick here replaces a
		// differing pair with one color.
		int ret = airPlug.SaAirSetLedColor(currentColor, currentColor);
		if(ret != 0){
			CLib.showRSErro(this, ret);
		}
	}
	
	// 处理底层回调事件
	@Override
	public void CallbackHandler(int classify,int value1,int value2) {
		
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", classify,value1,value2));
		super.CallbackHandler(classify, value1, value2);
		// For non-phone users, events for other handles are ignored; phone users see every event.
		if(handle != value1 && !isPhoneUser){
			return;
		}
		switch (classify) {
			case 1262:
				AlertToast.showAlert(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
				break;
			default:
				break;
		}
		
		
	}

}
