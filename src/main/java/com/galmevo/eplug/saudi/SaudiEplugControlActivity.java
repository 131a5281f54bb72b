/*
 * Screen for controlling one smart plug, chosen by the "handle" extra: it shows power on/off, a
 * person-detection toggle, room temperature and the next timer action, and opens the electricity
 * statistics and timer list. Lifecycle calls and CLib events go through refreshData, which looks
 * up the DevInfo and EplugOEMInfo and repaints the views. A tap flips the local powerState or
 * personState and updates the screen at once. A 600 ms delayed task then sends the command.
 * clickBtnNum counts commands not yet answered by event 1297 or 1298, and refreshData does nothing
 * while it is positive, so device reports cannot undo a fresh tap.
 */
package com.galmevo.eplug.saudi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WunengSaudiDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.SquareImageView;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugElecticMonthsInfoActivity;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.DevInfoActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.WujiaListActivity;

import java.util.ArrayList;
import java.util.List;

public class SaudiEplugControlActivity extends BaseActivity
{
	private SquareImageView siSaudiPowerOn;
	private SquareImageView siSaudiPowerOff;
	private TextView tvSaudiState;

	private LinearLayout llSaudiPersonDetect;
	private ImageView imSaudiPersonDetect;
	private TextView tvSaudiPersonDetect;

	private LinearLayout llSaudiEle;
	private LinearLayout llSaudiTimer;
	private TextView tvCurRoomTemp;
	private TextView tvCurRoomTempUnit;

	private Bundle Extras;
	/**
	 * Stays 0 when no extras are passed; used as a device handle for phone users and as a user
	 * handle otherwise.
	 */
	int handle;
	DevInfo dev;
	EplugOEMInfo eplugOem;
	
	private SoundUtls soundUtls;
	/**
	 * Number of sent control commands still waiting for event 1297 or 1298; never decremented
	 * below 0.
	 */
	int clickBtnNum = 0;
	/**
	 * Desired states shown on screen: copied from eplugOem in checkSetState, flipped on tap, and
	 * read by the control tasks when they run.
	 */
	boolean powerState = false;
	boolean personState = false;


	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		// Must run before initRightMenu, which reads handle to find the device.
		getExtraData();
		setContentView(R.layout.page_saudi_eplug_control);
		setTitle(R.string.equipment_type_plug);
		setTitleVisibility(true);
		initRightMenu();
		soundUtls = new SoundUtls();
		soundUtls.initEplugSoundPool(this);
		// Settings are read again in onRestart so changes made on other screens apply when the
		// user returns.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		
        // Tapping the error status bar closes this screen.
        setErrStausClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }   
        });
	}

	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle");
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		refreshData();
		// Action 0 marks a lifecycle check rather than a CLib event.
		checkEplugState(0);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		refreshData();
		checkEplugState(0);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Frees the sound pool created in onCreate.
		soundUtls.release();
	}
	
    @Override
    protected void initSubView() 
    {
        super.initSubView();

		siSaudiPowerOn = (SquareImageView) findViewById(R.id.si_saudi_power_on);
		siSaudiPowerOff = (SquareImageView) findViewById(R.id.si_saudi_power_off);
		tvSaudiState = (TextView) findViewById(R.id.tv_saudi_state);
		
		llSaudiPersonDetect = (LinearLayout) findViewById(R.id.ll_saudi_person_detect);
		imSaudiPersonDetect = (ImageView) findViewById(R.id.im_saudi_person_detect);
		tvSaudiPersonDetect = (TextView) findViewById(R.id.tv_saudi_person_detect);
		
		llSaudiEle = (LinearLayout) findViewById(R.id.ll_saudi_ele);
		llSaudiTimer = (LinearLayout) findViewById(R.id.ll_saudi_timer);
		tvCurRoomTemp = (TextView) findViewById(R.id.tv_room_temp);
		tvCurRoomTempUnit = (TextView) findViewById(R.id.tv_room_temp_unit);
		
		// Clicks on these views arrive in baseViewOnClickListerCallBack.
		setSubViewOnClickListener((RelativeLayout) findViewById(R.id.rl_saudi_power));
		setSubViewOnClickListener(llSaudiPersonDetect);
		setSubViewOnClickListener(llSaudiEle);
		setSubViewOnClickListener(llSaudiTimer);
		// Cached for setPersonDetectState: blue for enabled, light black for disabled.
		colorMainblue = getResources().getColor(R.color.main_blue);
		colorGray = getResources().getColor(R.color.light_black);
	}
	private int colorMainblue;
	private int colorGray;
	public void refreshData()
	{	
		// While commands are pending, a report from before the command took effect would revert
		// the toggle the user just made, so the redraw is skipped.
		if(clickBtnNum > 0){
			return;
		}
		// If no user matches the handle, dev keeps the value from the last refresh.
		if(isPhoneUser)
		{
			dev = CLib.DevLookup(handle);
		}
		else
		{
			UserInfo u = UserManager.sharedUserManager().findUserByHandle(handle);
			if(u != null)
			{
				dev = u.getMasterDeviceInfo();
			}
		}
		eplugOem = WunengSaudiDev.getEplugOEMInfo(isPhoneUser, handle);
		// View state is only set from OEM info; the temperature unit and timer text are updated
		// even without it.
		if(eplugOem != null){
			Log.Activity.d("eplugOem.onoff = " + eplugOem.onoff);		
			Log.Activity.d("eplugOem.is_support_person_detect = " + eplugOem.is_support_person_detect);		
			Log.Activity.d("eplugOem.person_detect_enable = " + eplugOem.person_detect_enable);		
			initView();
		}
		setTempTimerInfo();
	}
		
			
	/**
	 * Replaces local toggles with the device's reported values, dropping any unsent tap.
	 */
	private void checkSetState(){
		powerState = eplugOem.onoff;
		personState = eplugOem.person_detect_enable;
	}
	
	private void initView(){
		// Falls back to the generic plug title when the device is unknown.
		setTitle(dev != null ? dev.getShowNickorName() : getString(R.string.equipment_type_plug));
		if(eplugOem != null){
			checkSetState();
			showPowerBtn(powerState);
			setPersonDetectState(personState);
		}
	}
	
	private void checkEplugState(int acttion)
	{
		checkStatus(acttion, handle, dev);
	}
	
  	/**
  	 * Visibility is only changed when the device's type class is WunengSaudiDev; otherwise both
  	 * images keep their current state.
  	 */
  	private void showPowerBtn(boolean onoff) {
        WuDev wd = null;
        if(dev != null) {
            wd = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        }
		if(wd != null && wd instanceof WunengSaudiDev){
			if (onoff) {
				siSaudiPowerOn.setVisibility(View.VISIBLE);
				siSaudiPowerOff.setVisibility(View.GONE);
			} else {
				siSaudiPowerOn.setVisibility(View.GONE);
				siSaudiPowerOff.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Separate handlers and tasks let a pending power command and a pending person command be
	 * delayed independently without cancelling each other.
	 */
	private Handler powerClickHandler = new Handler();
	/**
	 * The tasks read the activity's fields when they run, so they send the latest state, not the
	 * state at the time of the tap.
	 */
	private Runnable powerCtrl = new SaudiEplugPowerCtrlTask(this);
	private Handler personClickHandler = new Handler();
	private Runnable personCtrl = new SaudiEplugPersonCtrlTask(this);
	public void onClickPower()
	{
		if(eplugOem != null){
			// The screen changes before any reply arrives; a failure reply (event 1298) triggers a
			// refresh back to the device's state.
			powerState = !powerState;
			Log.Activity.d("onClickPower----" + powerState);
			soundUtls.playSound(1);
			showPowerBtn(powerState);           
			sendControlCmd();
		}
	}
	
	/**
	 * Debounce: each tap cancels the pending task and restarts the 600 ms wait. For example, two
	 * taps 300 ms apart flip powerState twice and send only one command, with the original state.
	 */
	private void sendControlCmd(){
		powerClickHandler.removeCallbacks(powerCtrl);
		powerClickHandler.postDelayed(powerCtrl, 600);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.rl_saudi_power) {
			onClickPower();
		} else if (id == R.id.ll_saudi_person_detect) {
			onClickPersonDetect();
		} else if (id == R.id.ll_saudi_ele) {
			Intent intent = new Intent(this, AirPlugElecticMonthsInfoActivity.class);
			intent.putExtra("handle", handle);
			intent.putExtra("showTitle", true);
			startActivity(intent);
		} else if (id == R.id.ll_saudi_timer) {
			Intent timerIntent = new Intent(this, SmartSocketTimerListActivity.class);
			timerIntent.putExtra("handle", handle);
			startActivity(timerIntent);
		}
	}
	private void onClickPersonDetect(){
		if(eplugOem != null && eplugOem.is_support_person_detect){
			personState = !personState;
			setPersonDetectState(personState);
			// Same 600 ms debounce as sendControlCmd.
			personClickHandler.removeCallbacks(personCtrl);
			personClickHandler.postDelayed(personCtrl, 600);
		}
	}
	private void setTempTimerInfo(){
		String tempUintString = MyUtils.getTempUintString(this);
		tvCurRoomTempUnit.setText(tempUintString);
		if(eplugOem != null){
			tvCurRoomTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this, eplugOem.room_temp)));
		}
		if(dev != null && dev.com_udp_info != null){
			String cs = dev.com_udp_info.getTimerNextAction(this, dev);
			if(TextUtils.isEmpty(cs)){
				// INVISIBLE keeps the label's layout space when no next timer action exists.
				tvSaudiState.setVisibility(View.INVISIBLE);
			} else{
				tvSaudiState.setVisibility(View.VISIBLE);
				tvSaudiState.setText(cs);
			}
		}
	}

	/**
	 * 设置人体感应的状态
	 * @param turnOn 是否开启
	 */
	private void setPersonDetectState(boolean turnOn){
		if(turnOn){
			imSaudiPersonDetect.setColorFilter(colorMainblue);
			tvSaudiPersonDetect.setTextColor(colorMainblue);
		} else {
			imSaudiPersonDetect.setColorFilter(colorGray);
			tvSaudiPersonDetect.setTextColor(colorGray);
		}
	}
	private void initRightMenu(){
		List<MoreMenuData> items = new ArrayList<MoreMenuData>();
		items.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
		items.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot)));
		// The upgrade entry appears only when the device reports it is ready to upgrade. The title
		// icon changes only if its serial number has not already been checked.
		DevInfo devByHandle = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devByHandle != null && devByHandle.isUpgradeRead()) {
			items.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devByHandle.sn)) {
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
			}
		}
		items.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));
		// Items are matched by their visible title text, not by position.
		setMoreMenu(true, items, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dlg, int pos, CharSequence menuTitle) {
				if(SlaveStatInfo.is_gateway_title(SaudiEplugControlActivity.this, menuTitle)){
					// The device info page opens only for an online device; otherwise an offline
					// toast is shown.
					if(dev != null && dev.is_online){
						Intent intent = new Intent(SaudiEplugControlActivity.this, DevInfoActivity.class);
						Bundle b = new Bundle();
						b.putString("slave_name", dev.getShowNickorName());
						b.putInt("slave_handle", dev.handle);
						b.putLong("slave_sn", dev.sn);
						b.putInt("slave_type", dev.sub_type);
						b.putBoolean("isAirPlug", true);
						intent.putExtras(b);
						startActivity(intent);
					}else{
						AlertToast.showAlert(SaudiEplugControlActivity.this, getString(R.string.sys_dev_offline));
					}
				}
				else if (menuTitle.equals(getString(R.string.system_settings))) {
					UIHelper.showSystemSettingPage(SaudiEplugControlActivity.this, handle, 2);
				} else if (menuTitle.equals(getString(R.string.sys_dev_reroot))) {
					if (dev != null && dev.is_online) {
						showRebootDialog(dev);
					} else {
						AlertToast.showAlert(SaudiEplugControlActivity.this, getString(R.string.sys_dev_offline));
					}
				} else if (menuTitle.equals(getString(R.string.more_menu_upgrade))) {
					if (dev != null && dev.isUpgradeRead()) {
						// The download callback goes to the handler of whichever list screen the
						// user came from. This screen then closes after starting the download.
						if(ConfigUtils.is_support_group){
                            dev.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
                        }else if(isPhoneUser){
                            dev.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
                        }else{
						    dev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
                        }
						dev.upInfo.download();
						finish();
					}
				}else if(menuTitle.equals(getString(R.string.sys_settings_about))){
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					// Tells the about page the device came from the v3 list.
					intent.putExtra("is_v3_list", true);
					intent.setClass(SaudiEplugControlActivity.this, AppAboutActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	final void showRebootDialog(DevInfo dev) {
		// The dialog shows the formatted serial number and reboots by handle.
		String msg = MyUtils.formatSnShow(dev.sn);
		CustomSlidDialog.msgDevRebootDialog(this, dev.handle, msg).show();
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int result)
	{
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event,obj_handle,result));
		super.CallbackHandler(event, obj_handle, result);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event );
		switch (event)
		{
		// State-change events always refresh the screen, but the status check runs only when the
		// event concerns this device.
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			refreshData();
			if(obj_handle == handle)
			{
				checkEplugState(event);
			}
			break;
		// Event 30 only updates temperature and timer text.
		case 30:          
			setTempTimerInfo();
			break;
		// Success reply: only the counter drops, and the next state event repaints once it reaches
		// 0.
		case 1297:  
			if(clickBtnNum > 0){
				clickBtnNum --;
			}
			break;
		// Failure reply: with one pending command the counter goes from 1 to 0, so the refresh
		// below restores the device's real state after the toast; with more pending, the refresh
		// is still skipped.
		case 1298:  
			if(clickBtnNum > 0){
				clickBtnNum --;
			}
			AlertToast.showAlert(this, getString(R.string.common_fail));
			refreshData();
			break;
		default:
			break;
		}
	}
}
