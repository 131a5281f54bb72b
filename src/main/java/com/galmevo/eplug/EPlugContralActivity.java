/*
 * Shows one smart plug, one radio-linked slave plug or a group of plugs, and switches power from a
 * single on/off control. A tap flips the local target state, redraws the buttons at once and posts
 * a delayed send of the command through CLib. Device callbacks re-read the device objects via
 * refreshData and redraw through initView. Two guards keep the screen from jumping back to stale
 * device state while a command is in flight: powerExecuteTime for plain plugs and clickNum for
 * radio slaves. The title, the more-menu and the timer button are built only for a single device;
 * groups get only a title.
 */
package com.galmevo.eplug;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EPlug;
import com.ixnezo.clib.KateRfEPlug;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EPlugContralActivity extends BaseActivity
{
	/**
	 * Same value as Long.MAX_VALUE; checkSetState tests against Long.MAX_VALUE, so both spellings
	 * mean "no plain-plug command pending".
	 */
	private static final long MAX_LONG =  9223372036854775807L;
	/**
	 * Debounce delay in milliseconds between a tap and the power command being sent.
	 */
	private static final int POWER_DELAY = 600;
	private Bundle Extras;
	private EPlug e_plug;
	private KateRfEPlug kate_plug;
	private CommTimerInfo rfTimerInfo;
	DevInfo dev;
	private Slave slave;
	private UserInfo user;

	private TextView tex_next_time;
	private ImageView btnPowerOn;
	private ImageView btnPowerOff;
	private SoundUtls soundUtls;
	
	int handle = 0;
	/**
	 * Target power state shown on screen; it is copied from the device only while checkSetState
	 * finds no command pending.
	 */
	boolean setState = false;
	/**
	 * True when the handle from the intent is a radio slave plug; it picks the lookup path, the
	 * control call and the pending-command guard.
	 */
	boolean rfSlave;
	/**
	 * Count of device callbacks still to be ignored after radio slave taps; each tap adds 2 and
	 * each ignored callback takes 1 off.
	 */
	int clickNum = 0;
	//是否点击的是保存按钮的下半部分
	@SuppressWarnings("unused")
	private boolean clickSaveBtnOnPart = true;
	
	/**
	 * Earliest time the plain-plug command may go out; stays at MAX_LONG until the first tap and
	 * is put back to it only by events 1801 and 1802.
	 */
	long powerExecuteTime = MAX_LONG;
	private Handler powerClickHandler = new Handler();
	
	// Sends the pending power state once the click delay has passed
	private Runnable powerCtrl = new Runnable() {
		
		@Override
		public void run() {
			// Wall-clock milliseconds, compared with powerExecuteTime to drop runnables posted by
			// earlier taps.
			long currTime = Calendar.getInstance().getTime().getTime();

			// Group mode sends to every member on each run, with no debounce check; slave handles
			// use the radio call and the others the plain call.
			if (!MyUtils.isArrayEmpty(mGroupHandles)) {
				for (int handle : mGroupHandles) {
					if (MyUtils.isSlaveHandle(handle)) {
						CLib.ClKaiteRfCtrl(handle, (byte)0x43, setState ? (byte) 1 : 0);
					} else {
						CLib.ClEbCtrlWork(handle, setState);
					}
				}
			} else {
				if(!rfSlave) {
					// Every tap moves powerExecuteTime forward, so only the last runnable sends.
					// Taps at t=0 and t=300 give deadlines 600 and then 900; the run at 600 sees
					// 600 < 900 and does nothing, and the run at 900 sends.
					if (currTime >= powerExecuteTime) {
						Log.Activity.d("xxxddd power execute");
	            		WuDev wudev = null;
                        if(null != dev){
                            wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                        }
                        // The plain command is sent only when the device resolves to the WunengDev
                        // type; any other type gets nothing.
                        if(null != wudev && wudev instanceof WunengDev){
                        	int result = CLib.ClEbCtrlWork(handle, setState);
                        	if(result != 0)
                        		Log.Activity.e("control power fail\n");
                        }
	            	}
				}else
				{
					// Radio slaves are sent a command on every tap, with no debounce; the two
					// extra callbacks booked here stop CallbackHandler from redrawing with the old
					// state in the meantime.
					clickNum += 2;
					int result = CLib.ClKaiteRfCtrl (handle, (byte)0x43, !setState ? (byte)0 : 1);
					if(result != 0)
						Log.Activity.e("control power fail\n");
				}	
			}
		}
	};

	/**
	 * Shows exactly one of the two buttons. For plain plugs this happens only when the device
	 * resolves to WunengDev, so other types keep their current buttons.
	 */
	private void showPowerBtn(boolean state)
	{
		if(rfSlave) {
			if(state)
			{
				btnPowerOn.setVisibility(View.VISIBLE);
				btnPowerOff.setVisibility(View.GONE);
			}
			else
			{
				btnPowerOn.setVisibility(View.GONE);
				btnPowerOff.setVisibility(View.VISIBLE);
			}
		}else
		{
			WuDev wudev = null;
	        if(null != dev){
	            wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
	        }
	        if(null != wudev && wudev instanceof WunengDev){
	        	if(state)
				{
					btnPowerOn.setVisibility(View.VISIBLE);
					btnPowerOff.setVisibility(View.GONE);
			
					// In LED colour mode 1 both buttons get their alternate images.
					if (dev != null && dev.eplug != null && 1 == dev.eplug.led_color_mode)
					{
						btnPowerOn.setImageResource(R.drawable.eplug_btn_power_off);
					}
				}
				else
				{
					btnPowerOn.setVisibility(View.GONE);
					btnPowerOff.setVisibility(View.VISIBLE);
			
					if (dev != null && dev.eplug != null && 1 == dev.eplug.led_color_mode)
					{
						btnPowerOff.setImageResource(R.drawable.eplug_btn_power_off_gray);
					}
				}
	        }
			
		}

	}
	
	/**
	 * Does nothing until refreshData has found either plug object. If it runs while e_plug is
	 * null, it reaches the non-radio branch that reads e_plug.
	 */
	public void onClickPower(View v)
	{
		if (e_plug == null && kate_plug == null) {
			return;
		}
		
		// The screen is updated at once from the flipped value, before the device answers.
		setState = !setState;
		Log.Activity.d("xxxddd set power to " + setState);
		soundUtls.playSound(1);
		showPowerBtn(setState);
		if (rfSlave) {
			if (rfTimerInfo != null)
				tex_next_time.setText(rfTimerInfo.getTimerNextAction(this, setState));
		} else {
			tex_next_time.setText(e_plug.getTimerNextAction (this, setState));
		}
		
		// Sets the deadline that powerCtrl checks; it must match the post delay so that the last
		// tap's runnable passes the check.
		powerExecuteTime = Calendar.getInstance().getTime().getTime() + POWER_DELAY;
		powerClickHandler.postDelayed(powerCtrl, POWER_DELAY);
	}

	@Override
	protected void initSubView()
	{
		btnPowerOn = (ImageView) findViewById(R.id.btn_power_on);
		btnPowerOff = (ImageView) findViewById(R.id.btn_power_off);
		tex_next_time = (TextView) findViewById(R.id.e_plug_next_time);
		setSubViewOnClickListener(findViewById(R.id.rl_switch));
		setErrStausClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setSubViewOnTouchListener(findViewById(R.id.rl_switch));
	}

	@Override
	protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {
		if (v != null) {
			if (v.getId() == R.id.rl_switch) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Records whether the finger was lifted in the lower half of the switch: with
					// a height of 200, a lift at y=150 (more than 100) stores true.
					float up_y = event.getY();
					float height = v.getHeight();
					if(up_y > height/2)
						clickSaveBtnOnPart = true;
					else {
						clickSaveBtnOnPart = false;
					}
						
				}
			}
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v != null) {
			if (v.getId() == R.id.rl_switch) {
	            onClickPower(v);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_contral_plug);
		setStatusErrFullScreenEnabled(true);
		//设置页面元素
		soundUtls = new SoundUtls();
		soundUtls.initEplugSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		// Without extras, handle stays 0 and rfSlave stays false.
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle", 0);
			rfSlave = Extras.getBoolean("rfSlave", false);
		}
		
		//隐藏标题
		setTitleVisibility(Extras == null || Extras.getBoolean("ShowTitle", true));
	
			// mGroupHandles comes from the base class; when it is empty, this is single-device
			// mode with the full menu and the timer button.
			if(MyUtils.isArrayEmpty(mGroupHandles)) {
					initTitle();
					addTimeBtn();
			} else {
				setTitleVisibility(true);
				setTitle(mGroupTitle);
			}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}
	@Override
	public void onclickMoreListener()
	{
		// Opening the menu marks an upgradable device as seen once, then restores the normal menu
		// icon in place of the upgrade badge.
		DevInfo member_dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (member_dev != null) {
			if(member_dev.isUpgradeRead())
			{
				boolean ischecked = DevUpgradeRunCheck.getInstance().findCheckedDev(member_dev.sn );
				if(!ischecked)
				{
					DevUpgradeRunCheck.getInstance().addCheckedDev(member_dev.sn);
					restoreMoreMenu();
				}
			}
		}
	}
	private void initTitle()
	{
		boolean dev_online = true;
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		refreshData();
		// The base class's offline view decides whether the reboot entry is offered.
		if(view_dev_offline.getVisibility() == View.VISIBLE){
			dev_online = false;
		}else{
			dev_online = true;
		}
		
		data.add(new MoreMenuData(R.drawable.air_plug_menu_settin,getString(R.string.system_settings)));
		
		if(dev_online)
		{
			data.add(new MoreMenuData(R.drawable.more_menu_reboot,getString(R.string.e_plug_sys_dev_reroot)));
		}
		
		DevInfo member_dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (member_dev != null) {
			if(member_dev.isUpgradeRead())
			{
				data.add(new MoreMenuData(R.drawable.more_menu_upgrade,getString(R.string.more_menu_upgrade)));
				boolean ischecked = DevUpgradeRunCheck.getInstance().findCheckedDev(member_dev.sn );
				if(!ischecked)
				{
					this.setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
				}
			}
		}
		data.add(new MoreMenuData(R.drawable.air_plug_menu_about,getString(R.string.sys_settings_about)));

		setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
				// Menu picks are matched by their shown text, so each label string must stay
				// unique and the same as when it was added.
				if(text.equals(getString(R.string.sys_settings_about))   )
				{
				    UIHelper.showEPlugDevAboutPage(EPlugContralActivity.this, handle);
				}else if(text.equals(getString(R.string.system_settings)))
				{

					UIHelper.showSystemSettingPage(EPlugContralActivity.this, handle, 3);
				}else if(text.equals(getString(R.string.e_plug_sys_dev_reroot)))
				{
					if(dev!= null && dev.is_online)
						showRebootDialog(dev);
					else
						AlertToast.showAlert(EPlugContralActivity.this, getString(R.string.sys_dev_offline));
				}
				else if(text.equals(getString(R.string.v3_list_back_title)))
				{
					showBindTip = true;
					finish();
				}else if(text.equals(getString(R.string.more_menu_upgrade)))
				{
					if(dev != null && dev.isUpgradeRead())
					{	
						// Starts the upgrade download and closes the page.
						dev.upInfo.download();
						finish();
					}
				}
			}
		});
	}

	public void showRebootDialog(DevInfo dev) {
		CustomSlidDialog.msgDevRebootDialog(EPlugContralActivity.this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
    }

	/**
	 * Runs the base status check, then rebuilds the more-menu so its online and upgrade entries
	 * follow the latest state (single-device mode only).
	 */
	private void checkEplugState(int event)
	{
		
		checkStatus(event, handle, dev);
		if(MyUtils.isArrayEmpty(mGroupHandles)) {
			initTitle();
		}
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		refreshData();
		checkEplugState(0);
	}

	@Override
	public void onResume()
	{
		// Radio slave timers are refreshed before the resume-time redraw reads rfTimerInfo.
		if(rfSlave){
			CLib.ClRfTimerRefresh(handle);
		}
		super.onResume();
		refreshData();
		// Picks up the device's current on/off state unless a command is still pending.
		checkSetState();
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
		soundUtls.release();
	}
	
	private void addTimeBtn()
	{
		addTitleButton(R.drawable.com_title_btn_timer, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshData();
				// Re-reads the device so the online check does not use stale data.
				if(dev!= null && dev.is_online)
					UIHelper.showEPlugTimerListPage(EPlugContralActivity.this, handle);
				else
					AlertToast.showAlert(EPlugContralActivity.this, getString(R.string.sys_dev_offline));
			}
		});
	}

	/**
	 * Re-resolves dev and the plug objects from handle, then redraws. kate_plug and rfTimerInfo
	 * are filled only on the non-phone radio path, so phone users never get them here.
	 */
	public void refreshData()
	{
		if (isPhoneUser)
		{
			// Phone users look the device up directly, whatever rfSlave says.
			dev = CLib.DevLookup(handle);
		}
		else
		{
			if (!rfSlave)
			{
				user = UserManager.sharedUserManager().findUserByHandle(handle);
				if(user != null)
					dev = user.getMasterDeviceInfo();
			}
			else
			{
				Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
				if(obj != null && obj.dev_info != null) {
					dev = obj.dev_info;
					if(obj instanceof Slave) {
						slave = (Slave) obj;
						if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data!= null)
						{
							kate_plug = (KateRfEPlug) slave.rfdev.dev_priv_data;
						}
						if(slave != null && slave.comm_timer != null)
						{
							rfTimerInfo = slave.comm_timer;
						}
					}
				}
			}
		}

		// Plain plugs redraw only when the device carries eplug data; radio slaves always redraw,
		// and initView returns early if kate_plug is missing.
		if (!rfSlave) 
		{
			if (dev != null && dev.eplug != null)
			{
				e_plug = dev.eplug;
				Log.Activity.d("refresh , plug onoff = " + dev.eplug.on_off
						+ "  subtype = " + dev.sub_type + "  exttype "
						+ dev.ext_type);
				initView();
			}
		}
		else
		{
			if (kate_plug != null)
			{
				//用设备名字代替智能插座
				if(slave!= null) {
					setTitle(WuDev.getWuDevName(slave));
				} else {
					setTitle(getString(R.string.rf_kate_dev)); 
				}
			}
			initView();
		}
	}
	
	/**
	 * Returns true and copies the device's power state into setState only when no command is
	 * pending: clickNum at 0 or below for radio slaves, and powerExecuteTime at its sentinel for
	 * plain plugs.
	 */
	private boolean checkSetState()
	{
		boolean isOk = false;
		if (rfSlave)
		{
			if (clickNum <= 0) {
				isOk = true;
				if(kate_plug != null)
					setState = kate_plug.stat.onoff;
			}
		} else
		{
			// After any plain-plug tap this stays false until event 1801 or 1802 resets the
			// deadline.
			if(powerExecuteTime == Long.MAX_VALUE) {
				isOk = true;
				if(e_plug != null)
					setState = e_plug.on_off;
			}
		}
		return isOk;
	}
	
	private void refreshTitle() {
		// When the page is embedded without its own title, the tab activity is asked to reload its
		// data; the local title is set only if that activity is not found.
		if(Extras != null && !Extras.getBoolean("ShowTitle", true)){
			JnbInterTabActivity mainActivity =(JnbInterTabActivity) ActivityManagement.getInstance().getActivityByClassName(JnbInterTabActivity.class);
			if(mainActivity != null) {
				mainActivity.initData();
			} else {
				if(slave != null) {
					setTitle(WuDev.getWuDevName(slave));
				} else {
					if(dev!= null) {
						setTitle(WuDev.getWuDevName(dev));
					} else {
						//用设备名字代替智能插座
						setTitle(getString(R.string.slave_101)); 
					}
				}
			}
		} else {
		//用设备名字代替智能插座
			if(slave != null) {
				setTitle(WuDev.getWuDevName(slave));
			} else {
				if(dev!= null) {
					setTitle(WuDev.getWuDevName(dev));
				} else {
					//用设备名字代替智能插座
					setTitle(getString(R.string.slave_101)); 
				}
			}
		}
	}

	private void initView()
	{
		refreshTitle();
		// Nothing to draw until refreshData has found a plug object.
		if(e_plug == null && kate_plug == null) 
			return;
		
		// While a command is pending the screen keeps the tapped state instead of the device's
		// older one.
		if(!checkSetState()) 
			return;
		
		if (rfSlave)
		{
			if (rfTimerInfo != null)
				tex_next_time.setText(rfTimerInfo.getTimerNextAction(this, setState));
		} else
		{
			// Here the next timer action is worked out from the device object; onClickPower uses
			// setState instead.
			tex_next_time.setText(e_plug.getTimerNextAction (this, dev));
		}
		
		showPowerBtn(setState);
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle)
	{
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);

		switch (event)
		{
			case 1:
			case 2:
            case 3:
            case 4:
            case 11:
				// For radio slaves these callbacks are swallowed while clickNum is above 0. Two
				// quick taps give clickNum 4, so the next four such events return without any
				// refresh.
				if(rfSlave)
				{
					if (clickNum > 0)
					{
						clickNum--;
						break;
					}
					else
					{
						clickNum = 0;
					}
				}

				refreshData();

				// Only callbacks for this page's own handle trigger the status check and the menu
				// rebuild.
				if (obj_handle == handle)
				{
					checkEplugState(event);
				}
				refreshTitle();
				break;
			// Both events end the pending plain-plug command so checkSetState takes the device
			// state again; 1802 also shows the failure alert.
			case 1801:
				powerExecuteTime = MAX_LONG;
				break;
			case 1802:
				powerExecuteTime = MAX_LONG;
				AlertToast.showAlert(this, getString(R.string.common_fail));
				break;
			default:
				break;
		}
	}
}
