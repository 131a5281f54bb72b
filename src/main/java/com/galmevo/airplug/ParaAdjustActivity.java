/*
 * Shows and changes the adjustment settings of one device, located through the handle from the
 * intent. initViewAndData runs on every start and on callback events 1 and 4. It looks up the user
 * and device, stops if device data is missing, shows or hides each setting row from support and
 * match flags, and copies the device state into the views and the airSwitch and windSwitch fields.
 * Clicks flip those fields, redraw the matching switch and send the new value through CLib,
 * showing an error for any nonzero result. The temperature row opens a wheel dialog whose choice
 * is sent as a scaled offset.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.WkParamAdjust;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;

/**
 * 参数调整界面 
 */
public class ParaAdjustActivity extends BaseActivity {

	private DevInfo dev;
	private UserInfo user;
	private AirPlug aplug; 
	private WkParamAdjust wkPara;
	private View tempeAdjustLayout;
	private View windAdjustBar;
	private View windModeAdjustBar;
	private View codeAdjustBar;
	private CheckBox windAdjust;
	private TextView tempeDes;
	private TextView tempeUnit;
	private View tempeAdjustBar;
	private View windmodeAdjust;
	private View codeAdjust;
	private TextView windOn;
	private TextView windOff;
	private TextView airOn;
	private TextView airOff;
	private NumericWheelAdapter tempList;
	
	/**
	 * Device handle from the intent. Callbacks for any other handle, apart from the user's own
	 * handle, are ignored.
	 */
	int handle;
	/**
	 * Local copies of the device's on/off and wind-direction state. Clicks toggle them, and
	 * initViewAndData overwrites them from the device.
	 */
	private boolean airSwitch=false;
	private boolean windSwitch=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.para_adjust_activity);
		setTitleVisibility(true);
		setTitle(getString(R.string.parameter_adjust));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		initViewAndData();
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();

		codeAdjustBar=findViewById(R.id.code_adjust_bar);
		codeAdjust=findViewById(R.id.code_adjust_switch);
		airOn=(TextView) findViewById(R.id.air_on_txt);
		airOff=(TextView) findViewById(R.id.air_off_txt);

		windModeAdjustBar=findViewById(R.id.windmode_adjust_bar);
		windmodeAdjust=findViewById(R.id.windmode_adjust_switch);
		windOn=(TextView) findViewById(R.id.wind_on_txt);
		windOff=(TextView) findViewById(R.id.wind_off_txt);

		windAdjustBar=findViewById(R.id.wind_adjust_bar);
		windAdjust=(CheckBox)findViewById(R.id.wind_adjust_checkbox);
		
		tempeAdjustBar=findViewById(R.id.tempe_adjust_bar);
		tempeDes=(TextView) findViewById(R.id.tempe_desc);
		tempeUnit=(TextView) findViewById(R.id.tempe_unit);
		tempeAdjustLayout=findViewById(R.id.tempe_adjust_layout);

		AppStyleManager.setClickWhiteSelectorStyle(this, tempeAdjustBar);

		setSubViewOnClickListener(codeAdjust);
		setSubViewOnClickListener(windmodeAdjust);
		setSubViewOnClickListener(windAdjust);

		setSubViewOnClickListener(tempeAdjustBar);
	}
	
	private void getExtraData() {
		Bundle extras = getIntent().getExtras();
        if (extras != null) 
        	handle =extras.getInt("handle");
	}
		
	public void initViewAndData() {
		// Phone users look up both user and device by handle in CLib. Otherwise the device is the
		// master device of the user that UserManager finds.
		if(isPhoneUser){
			user=CLib.UserLookup(handle);
			dev=CLib.DevLookup(handle);
		}else{
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) 
				dev = user.getMasterDeviceInfo();
			
		}

		// With any part missing, the method returns before touching views, so the rows keep
		// whatever visibility they had from the layout or an earlier call.
		if (dev == null || user == null || dev.airPlug == null) 
			return;
		
		aplug = dev.airPlug;
		if(aplug==null || aplug.ajust_info==null)
			return;
		wkPara=aplug.ajust_info;
		if(wkPara==null)
			return;
		
		//只有支持调参，才有调参项
		if(isSupportParaAdjust()){
			//开关一致时才能对码
			if (isSameCode()) 
				codeAdjustBar.setVisibility(View.VISIBLE);
			else
				codeAdjustBar.setVisibility(View.GONE);
			//风扇一致时才能对码
			if (isSameFan()) 
				windModeAdjustBar.setVisibility(View.VISIBLE);
			else
				windModeAdjustBar.setVisibility(View.GONE);
			
			// The fan-speed row depends only on the support flag, while the code and wind-mode
			// rows also need their match flag.
			windAdjustBar.setVisibility(View.VISIBLE);
		}else{
			// Without support, all three rows are hidden whatever the match flags say.
			codeAdjustBar.setVisibility(View.GONE);
			windModeAdjustBar.setVisibility(View.GONE);
			windAdjustBar.setVisibility(View.GONE);
		}

		//支持环境调参
		if(isSupportTempeAdjust()){
			tempeAdjustLayout.setVisibility(View.VISIBLE);
		}else{
			tempeAdjustLayout.setVisibility(View.GONE);
		}
		
		//更新控件状态
		airSwitch=aplug.onoff;
		// airSwitch follows aplug.onoff, and windSwitch is true when wind_direct is 0.
		setCodeAdjust(airSwitch);
		windSwitch=isWindDirect();
		setWindMode(windSwitch);
		windAdjust.setChecked(wkPara.is_fan_speed_opposite);
		
		//更新环境调参数据
		tempeDes.setText(String.valueOf(MyUtils.getDisplayTemp(this, aplug.room_temp)));
		tempeUnit.setText(MyUtils.getTempUintString(this));
	}
	
	private void printLog(){
		Log.Activity.d("paraAdjust----- is_support_param_ajust = " + aplug.is_support_param_ajust);  
		Log.Activity.d("paraAdjust----- is_support_room_temp_ajust = "+aplug.is_support_room_temp_ajust);
		Log.Activity.d("paraAdjust----- wkPara.is_same_onoff_code = "+wkPara.is_same_onoff_code);
		Log.Activity.d("paraAdjust----- wkPara.is_same_fan = "+wkPara.is_same_fan);
		Log.Activity.d("paraAdjust----- is_support_elec_ajust = " + aplug.is_support_elec_ajust);
		Log.Activity.d("paraAdjust----- wkPara.is_fan_speed_opposite = " + wkPara.is_fan_speed_opposite);
	}
	
	/******** 获取参数当前状态 **************/
	//当前是否是正向送风
	private boolean isWindDirect(){
		// True only when wind_direct is exactly 0; any other value reads as not direct.
		return aplug!=null && aplug.wind_direct==0;
	}
	
	//开关是否一致
	private boolean isSameCode(){
		return wkPara!=null && wkPara.is_same_onoff_code;
	}
	
	//风扇是否一致
	private boolean isSameFan(){
		return wkPara!=null && wkPara.is_same_fan;
	}
	
	//是否支持调参
	private boolean isSupportParaAdjust(){
		return aplug!=null && aplug.is_support_param_ajust;
	}
	
	//是否支持环境调参
	private boolean isSupportTempeAdjust(){
		return aplug!=null && aplug.is_support_room_temp_ajust;
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.code_adjust_switch) {//对码(控制码)
			// The switch and its label flip before the request is sent. A nonzero result shows an
			// error, but airSwitch stays flipped until the next initViewAndData reloads it from
			// aplug.onoff.
			airSwitch=!airSwitch;
			setCodeAdjust(airSwitch);
			int ret=CLib.ClAcModifyMatchOnoffStatus(handle,airSwitch);
			Log.Activity.d("paraAdjust----- handle = " + handle +"         airSwitch=" + airSwitch);
			if(ret!=0)
				CLib.showRSErro(getBaseContext(),ret);
		} else if (id == R.id.windmode_adjust_switch) {
			windSwitch= !windSwitch;
			setWindMode(windSwitch);
			int ret;
			// A true windSwitch sends 1 and a false one sends 0.
			if(windSwitch)
				ret=CLib.ClSaSetFanStat(handle,(byte)1);
			else
				ret=CLib.ClSaSetFanStat(handle, (byte) 0);
			
			if(ret!=0)
				CLib.showRSErro(getBaseContext(),ret);
		} else if (id == R.id.wind_adjust_checkbox) {
			// The CheckBox has already toggled itself when the click arrives, so its new checked
			// state is what gets sent.
			boolean isWindAdjust=windAdjust.isChecked();
			int ret=CLib.ClSaSetFanSpeedOpposite(handle, isWindAdjust);
			if(ret!=0)
				CLib.showRSErro(getBaseContext(),ret);
		} else if (id == R.id.tempe_adjust_bar) {
			showTempeDialog();
		}
	}
	
	/**
	 * On shows the on drawable and on label and hides the off label; off does the reverse.
	 * setWindMode follows the same pattern for the wind row.
	 */
	private void setCodeAdjust(boolean on){
		if(on){
			codeAdjust.setBackgroundResource(R.drawable.para_adjust_on);
			airOff.setVisibility(View.GONE);
			airOn.setVisibility(View.VISIBLE);
		}else{
			codeAdjust.setBackgroundResource(R.drawable.para_adjust_off);
			airOff.setVisibility(View.VISIBLE);
			airOn.setVisibility(View.GONE);
		}
	}
	private void setWindMode(boolean onoff){
		if(onoff){
			windmodeAdjust.setBackgroundResource(R.drawable.para_adjust_on);
			windOff.setVisibility(View.GONE);
			windOn.setVisibility(View.VISIBLE);
		}else{
			windmodeAdjust.setBackgroundResource(R.drawable.para_adjust_off);
			windOff.setVisibility(View.VISIBLE);
			windOn.setVisibility(View.GONE);
		}
	}
	/**
	 * 显示弹框 
	 */
    private void showTempeDialog(){
    	final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this,null);
        attach.initWheelVisibleItems(3);
        attach.wheel1.setVisibility(View.VISIBLE);
        attach.wheel1.setCyclic(false);// 不可循环
        //新版本中,数据从底层获取
        tempList = new NumericWheelAdapter(ParaAdjustActivity.this, aplug.env_room_temp_low,
				aplug.env_room_temp_high, 31);
		// The wheel covers the device's env_room_temp_low to env_room_temp_high.
		attach.wheel1.setAdapter(tempList);
		// An in-range room_temp selects index room_temp − low, so low −5 and room_temp 2 give
		// index 7. An out-of-range value falls back to index 5.
		if(aplug.env_room_temp_low<=aplug.room_temp && aplug.room_temp<=aplug.env_room_temp_high)
			attach.wheel1.setCurrentItem(aplug.room_temp-aplug.env_room_temp_low);
		else 
			attach.wheel1.setCurrentItem(5);
		
        // The scroll is posted, so it runs on the UI thread only after showDefualtDialog below has
        // returned.
        attach.wheel1.post(new Runnable()  {
			public void run() {
				attach.wheel1.scroll(0, 500);
			}
		});
        
        
        UIHelper.showDefualtDialog(this, attach, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value sent is the selected index minus 5, times 10: index 7 gives 20 and
				// index 5 gives 0. The byte cast keeps values from −128 to 127 unchanged, which
				// covers indexes 0 to 17.
				short old= (byte) ((attach.wheel1.getCurrentItems()-5)*10);
				Log.Activity.d("paraAdjust----- tempAdjustValue = " + old);
				
				int ret=CLib.ClCommUdpSetEnvTempAdjustValue(handle, old);
				if(ret!=0)
					CLib.showRSErro(getBaseContext(),ret);
			}
		}, getString(R.string.tempe_adjust));
    }
    
	@Override
	protected void CallbackHandler(int event, int handle, int callbackHandle) {
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event, handle, callbackHandle));
		super.CallbackHandler(event, handle, callbackHandle);
		//如果操作对象不正确，不处理
		if (this.handle != handle && (user==null || user.UserHandle!=handle))
			return;
		
		switch (event) {
		// Events 1 and 4 both reload the views from the device and then pass the refreshed dev to
		// checkStatus.
		case 1:
			initViewAndData();
			checkStatus(event, handle, dev);
			break;
		case 4:
			initViewAndData();
			checkStatus(event, handle, dev);
			break;
		}
	}
}
