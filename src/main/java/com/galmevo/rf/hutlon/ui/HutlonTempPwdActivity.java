/*
 * Lets the user pick a validity period in hours and minutes and a use count on three wheels, and
 * shows the choice as text. It then asks the native library to set a random six-digit temporary
 * PIN on the lock given by the "handle" extra. Wheel listeners update selectHour, selectMinute and
 * selectCount and then call updateUI. The button click turns those into minutes and a count and
 * calls CLib.ClHtlSetPin. The outcome arrives later as an event in CallbackHandler: success opens
 * the result screen with the PIN, period and count.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlSetPinParam;
import com.ixnezo.clib.Obj;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.WheelView;
import com.galmevo.rf.hutlon.view.WheelView.OnWheelViewListener;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HutlonTempPwdActivity extends BaseActivity{
	/**
	 * Hour wheel spans 0 to 100, so 100 h 59 min gives 6059 minutes, just below the 6060 threshold
	 * used to detect the no-limit marker.
	 */
	private static final int MIN_HOUR=0;
	private static final int MAX_HOUR=100;
	
	private static final int MIN_MINUTE=0;
	private static final int MAX_MINUTE=59;
	
	/**
	 * Use-count bounds; 255 is also the value sent for an unlimited count.
	 */
	private static final int MIN_COUNT=1;
	private static final int MAX_COUNT=255;
	
	/**
	 * Gaps between successive count-wheel entries; initCountWheelView moves to the next gap after
	 * each run of STEP_COUNTINUE_TIMES entries and keeps the last gap once the array runs out.
	 */
	private static final int STEP_COUNT[]={1,2,3,5,10,20};
	private static final int STEP_COUNTINUE_TIMES=5;
	
	private TextView mTxtPeroid=null;
	private TextView mTxtCount=null;
	private WheelView mWvHour=null;
	WheelView mWvMinute=null;
	private WheelView mWvCount=null;
	private Button mBtnGeneratePwd=null;
	
	/**
	 * Current wheel choices, defaulting to 1 h 0 min and 2 uses; selectHour becomes 65535 while
	 * the hour wheel is on its no-limit entry.
	 */
	int selectHour=1;
	int selectMinute=0;
	int selectCount=2;
	/**
	 * Period in minutes, computed on click and passed to the result screen together with tempPwd.
	 */
	private int minuteTotal=0;
	private String tempPwd=null;
	/**
	 * Native handle of the lock, read from the launching intent; stays 0 if there are no extras.
	 */
	private int handle=0;
	private Obj obj=null;
	
	List<String> mCountList=new ArrayList<String>();
	List<String> mHourList=new ArrayList<String>();
	private List<String> mMinuteList=new ArrayList<String>();
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentExtrax();
		setContentView(R.layout.activity_htl_temp_pwd_set);
		setTitleVisibility(true);
		setTitle(getString(R.string.htl_temp_pwd_set));
	}

	private void getIntentExtrax(){
		Bundle extras=getIntent().getExtras();
		if(extras!=null){
			handle=extras.getInt("handle");
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		mTxtPeroid=(TextView) subFindViewById(R.id.txt_temp_pwd_peroid);
		mTxtCount=(TextView) subFindViewById(R.id.txt_temp_pwd_count);
		mWvHour=(WheelView) subFindViewById(R.id.wv_temp_pwd_hour);
		mWvMinute=(WheelView) subFindViewById(R.id.wv_temp_pwd_minute);
		mWvCount=(WheelView) subFindViewById(R.id.wv_temp_pwd_count);
		mBtnGeneratePwd=(Button) subFindViewById(R.id.btn_htl_generate_pwd);
		setSubViewOnClickListener(mBtnGeneratePwd);
		
		initCountWheelView();
		initHourWheelView();
		initMinuteWheelView();
		// Widths are applied through post so they run after initSubView returns, starting with the
		// minute wheel visible and sharing the width with the hour wheel.
		mWvCount.post(new Runnable() {
			@Override
			public void run() {
				setWheelViewWidth(true);
			}
		});
	}
	
	/**
	 * Sizes the wheels from the display width: the count wheel always takes the full width. With
	 * isSmall, hour and minute each take half; otherwise the hour wheel takes all of it and the
	 * minute wheel is collapsed to 0, matching the no-limit state where minutes are hidden.
	 */
	final void setWheelViewWidth(boolean isSmall){
		Display display= getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width=display.getWidth();
		ViewGroup.LayoutParams params=mWvCount.getLayoutParams();
		params.width=width;
		mWvCount.setLayoutParams(params);
		if(isSmall){
			params=mWvHour.getLayoutParams();
			params.width=(int)(width/2.0f);
			mWvHour.setLayoutParams(params);
			params=mWvMinute.getLayoutParams();
			params.width=(int)(width/2.0f);
			mWvMinute.setLayoutParams(params);
		}else{
			params=mWvHour.getLayoutParams();
			params.width=width;
			mWvHour.setLayoutParams(params);
			params=mWvMinute.getLayoutParams();
			params.width=0;
			mWvMinute.setLayoutParams(params);
		}
		
	}
	
	//init wheel view
	private void initHourWheelView(){
		int position=0;
		mHourList.clear();
		// Builds 101 entries "0" to "100" plus a final no-limit label, 102 items in all.
		for(int i=MIN_HOUR;i<=MAX_HOUR;i++){
			mHourList.add(getFormatItem(i));
		}
		mHourList.add(getString(R.string.htl_temp_pwd_no_limit));
		mWvHour.setSelectItemValueColor(getResources().getColor(R.color.white));
		mWvHour.setUnSelectItemValueColor(getResources().getColor(R.color.white));
		mWvHour.setLabel(getString(R.string.timer_desp_start_hour));
		mWvHour.setLastNoLabel(true);
		mWvHour.setLineColor(getResources().getColor(R.color.grey));
		mWvHour.setOffset(1);
		mWvHour.setItems(mHourList);
		
		// Preselects by matching text, so the default selectHour of 1 lands on list position 1; an
		// unmatched value falls back to position 0.
		position=mHourList.indexOf(getFormatItem(selectHour));
		position=position==-1 ? 0:position;
		mWvHour.setSeletion(position);
		mWvHour.setOnWheelViewListener(new OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// selectedIndex is treated as one more than the list position. The no-limit label
				// sits at position 101 and arrives as 102, which equals the list size. Picking "5"
				// at position 5 arrives as 6, giving selectHour 5.
				if(mHourList.size()==selectedIndex){
					// An unlimited period hides the minute wheel and widens the hour wheel; the
					// visibility checks avoid resizing on every selection.
					if(mWvMinute.getVisibility()==View.VISIBLE){
						mWvMinute.setVisibility(View.GONE);
						setWheelViewWidth(false);
					}
					// 65535 is above 6060, so updateUI and the click handler both treat it as
					// unlimited.
					selectHour=65535; //means no limit
				}else{
					if(mWvMinute.getVisibility()!=View.VISIBLE){
						mWvMinute.setVisibility(View.VISIBLE);
						setWheelViewWidth(true);
					}
					selectHour=MIN_HOUR+selectedIndex-1;
				}
				updateUI();
			}
		});
	}

	private void initMinuteWheelView(){
		int position=0;
		mMinuteList.clear();
		for(int i=MIN_MINUTE;i<=MAX_MINUTE;i++){
			mMinuteList.add(getFormatItem(i));
		}
		mWvMinute.setSelectItemValueColor(getResources().getColor(R.color.white));
		mWvMinute.setUnSelectItemValueColor(getResources().getColor(R.color.white));
		mWvMinute.setLabel(getString(R.string.timer_desp_start_minute));
		mWvMinute.setLineColor(getResources().getColor(R.color.grey));
		mWvMinute.setItems(mMinuteList);
		
		position=mMinuteList.indexOf(getFormatItem(selectMinute));
		position=position==-1 ? 0:position;
		mWvMinute.setSeletion(position);
		
		mWvMinute.setOnWheelViewListener(new OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// Same one-based index as the hour wheel: the entry "0" at position 0 arrives as 1
				// and gives minute 0.
				selectMinute=MIN_MINUTE+selectedIndex-1;
				updateUI();
			}
		});
		
	}
	
	private void initCountWheelView(){
		int stepCount=STEP_COUNT[0];
		int stepCountIndex=0;
		int stepCountinueTime=0;
		mCountList.clear();
		// Walks from 1 to 255 with growing gaps: 1–5, 7–15 by 2, 18–30 by 3, 35–55 by 5, 65–105 by
		// 10 and 125–245 by 20, 32 numbers in all. The next step would reach 265, which ends the
		// loop.
		int i=MIN_COUNT;
		while(i<=MAX_COUNT){
			mCountList.add(getFormatItem(i));
			stepCountinueTime++;
			if(stepCountinueTime%STEP_COUNTINUE_TIMES==0){
				if(stepCountIndex<STEP_COUNT.length-1){
					stepCount=STEP_COUNT[++stepCountIndex];
				}
			}
			i+=stepCount;
		}
		mCountList.add(getString(R.string.htl_temp_pwd_no_limit));
		mWvCount.setSelectItemValueColor(getResources().getColor(R.color.white));
		mWvCount.setUnSelectItemValueColor(getResources().getColor(R.color.white));
		mWvCount.setLabel(getString(R.string.htl_temp_pwd_time));
		mWvCount.setLastNoLabel(true);
		mWvCount.setLineColor(getResources().getColor(R.color.grey));
		mWvCount.setItems(mCountList);
		
		int position=0;
		position=mCountList.indexOf(getFormatItem(selectCount));
		position=position==-1 ? 0:position;
		mWvCount.setSeletion(position);
		
		mWvCount.setOnWheelViewListener(new OnWheelViewListener() {
			
			@Override
			public void onSelected(int selectedIndex, String item) {
				// Numeric entries are parsed back from their text at selectedIndex-1; for example,
				// index 6 gives the sixth entry "7". The trailing no-limit label arrives as the
				// list size and maps to 255, and any other index leaves selectCount unchanged.
				if(selectedIndex>0 && selectedIndex<mCountList.size()){
					selectCount=Integer.valueOf(mCountList.get(selectedIndex-1));
				}else if(selectedIndex==mCountList.size()){
					selectCount=255;
				}
				updateUI();
			}
		});
	}
	
	private String getFormatItem(int _value){
		return String.valueOf(_value);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-fetches the lock object on each resume and runs checkStatus on both its device info
		// and the lock itself before redrawing the text.
		obj=MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null) {
			if (obj.dev_info != null) checkStatus(0, obj.dev_info.handle, obj.dev_info);
			checkStatus(0, handle, obj);
		}
		updateUI();
	}
	
	final void updateUI(){
		String str=null;
		StringBuilder peroidText=null;
		// 6060 is above the 6059-minute finite maximum, so only the 65535 marker reaches this
		// branch.
		if(selectHour>=6060){
			str=getString(R.string.htl_temp_pwd_no_limit);
			mTxtPeroid.setText(str);
		}else{
			peroidText=new StringBuilder(getString(R.string.htl_temp_pwd_peroid_pre));
			// A zero hour is left out, so 0 h 30 min reads as the prefix followed by just the
			// minutes.
			if(selectHour!=0){
				peroidText.append(selectHour).append(" ").append(getString(R.string.timer_desp_start_hour));
			}
			peroidText.append(selectMinute).append(" ").append(getString(R.string.htl_temp_pwd_peroid_minute));
			mTxtPeroid.setText(peroidText.toString());
		}
		
		// The highest numeric count entry is 245, so only the 255 assigned for the no-limit entry
		// shows as unlimited.
		if(selectCount>=246){
			str=getString(R.string.htl_temp_pwd_no_limit);
			mTxtCount.setText(str);
		}else{
			str=new StringBuilder().append(selectCount).append(getString(R.string.htl_temp_pwd_time)).toString();
			mTxtCount.setText(str);
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		String text=null;
		if(selectHour>=6060){
			minuteTotal=65535;
		}else{
			// For example, 2 h 15 min gives 135 minutes.
			minuteTotal=selectHour*60+selectMinute;
		}
		// 0 h 0 min would give a PIN with no validity, so only a toast is shown and nothing is
		// sent.
		if(minuteTotal==0){
			text=getString(R.string.htl_temp_pwd_no_time);
			AlertToast.showAlertCenter(this, text);
		}else{
			// Draws 0 to 999999 and zero-pads it to six digits, so 42 becomes "000042".
			int random=new SecureRandom().nextInt(1000000);
			tempPwd=String.format(Locale.US, "%06d", random);
			HtlSetPinParam param=new HtlSetPinParam();
			param.pwd=tempPwd;
			// Narrowing casts keep the low bits: 65535 becomes short -1 and 255 becomes byte -1,
			// which the result screen masks back to unsigned values.
			param.time=(short) minuteTotal;
			param.cnt=(byte) selectCount;
			int ret=CLib.ClHtlSetPin(handle, param);
			// A nonzero return means the request failed at once. Zero only means it was sent, and
			// the button stays disabled until event 1237 or 1238 arrives.
			if(0!=ret){
				AlertToast.showAlertCenter(this, getString(R.string.htl_generate_pwd_fail));
			}else{
				mBtnGeneratePwd.setEnabled(false);
				AlertToast.showAlert(this, getString(R.string.htl_generating_pwd)); //正在设置临时密码
			}
		}
	}
	
	/**
	 * Hands the PIN, count and period to the result screen and finishes, so back navigation does
	 * not return to this picker.
	 */
	private void gotoTempPwdResult(){
		Intent params=null;
		Class<?> nextClass=HutlonTempPwdReusltActivity.class;
		params=new Intent(this, nextClass);
		params.putExtra("handle", handle);
		params.putExtra("select_count", selectCount);
		params.putExtra("select_total_minute", minuteTotal);
		params.putExtra("temp_pwd",tempPwd);
		startActivity(params);
		finish();
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d" , event , obj_handle , err_no));
		super.CallbackHandler(event, obj_handle, err_no);
		// Events 1, 2, 3, 4 and 11 re-fetch the lock object and rerun the status check; 1237 and
		// 1238 are handled as success and failure of PIN generation.
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:{
			obj=MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			if (obj != null) {
				checkStatus(event, obj_handle, obj);
			}
		}
		break;
		case 1237:{
			AlertToast.showAlert(this, getString(R.string.htl_generate_pwd_succ));//临时密码已经生成
			gotoTempPwdResult();
			mBtnGeneratePwd.setEnabled(true);
		}
		break;
		case 1238:{
			AlertToast.showAlert(this, getString(R.string.htl_generate_pwd_fail));
			mBtnGeneratePwd.setEnabled(true);
		}
		break;
		default:
			break;
		}
	}

}
