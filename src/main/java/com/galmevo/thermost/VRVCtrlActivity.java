/*
 * Drives a thermostat control panel screen. It loads the device's KxmThermost state and mirrors it
 * into the panel text slots, wheel, colors and mode icons. It also turns grid taps and wheel moves
 * into CLib.ClKxmTherCtrl commands. Each control handler first changes the cached thermostInfo
 * fields, then sends the new value to the single handle or to every handle in mGroupHandles, then
 * redraws only the affected parts. Device updates arrive through CallbackHandler, which reloads
 * the state via initOrRefreshDevData and calls refreshUI. The wheel works in indexes 0..30 that
 * stand for 5..35 degrees, so every conversion adds or subtracts 5.
 */
package com.galmevo.thermost;

import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalWheelView;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WuKongActivity;
import com.galmevo.common.tcm.TempCtrlPanelActivity;

public class VRVCtrlActivity extends WuKongActivity
{
	private DevInfo dev;
	private CommUdpInfo udpInfo;
	private KxmThermost thermostInfo;
	/**
	 * Each row holds two colors, and the whole table is passed to setPanelAnimColors. Rows are
	 * picked by the COLOR_IDX_* constants below, so the row order must stay in step with them.
	 */
	private int[][] mColors = { { 0xFFA6FF94, 0xFF38C1FF },	// off
								{ 0xFF3243D2, 0xFF53BDF1 },	// cold
								{ 0xFFFBBEB0, 0xFFF84D59 },	// fan heating
								{ 0xFFFFAE5F, 0xFFFF95C3 },	// water heating
								{ 0xFFFF5C23, 0xFFFFD1D1 },	// heating
	};

	
	private final int COLOR_IDX_OFF		= 0;
	private final int COLOR_IDX_COLD	= 1;
	private final int COLOR_IDX_HOT_F	= 2;
	private final int COLOR_IDX_HOT_W	= 3;
	private final int COLOR_IDX_HOT_WF	= 4;
	
	/**
	 * These are positions in the three-element mDispPanelModes array built by getModeChild, and
	 * refreshExtraMode addresses the icons by them.
	 */
	private final int IDX_CHILD_LOCK = 0;
	private final int IDX_SAVE_POWER = 1;
	private final int IDX_WIND_SPEED = 2;
	
	/**
	 * This is the speed icon's image level at start, and also for any fan_speed outside 1..4,
	 * because getModeSpeedLevel returns it by default.
	 */
	protected final int LEVEL_SPEED_NO_WIND = 4;

	public VRVCtrlActivity()
	{	
	}

    @Override
    protected boolean initOrRefreshDevData() 
    {
        // dev follows every successful lookup, but udpInfo and thermostInfo are replaced only when
        // the device is logged in, online and carries device_info. Otherwise the earlier values
        // stay, so the method keeps returning true once thermostInfo has been set.
        DevInfo tmp = MyUtils.getDevByHandle(handle, isPhoneUser);
        if( tmp != null) 
        {    
            dev = tmp;
            if(dev != null && dev.is_login && dev.is_online && dev.com_udp_info != null && dev.com_udp_info.device_info != null) 
            {
                udpInfo = dev.com_udp_info;
                thermostInfo = (KxmThermost)dev.com_udp_info.device_info;
            }
        }
        return thermostInfo != null;
    }

	@Override
    protected void onViewCreated()
    {
		setGridViewScrollEnable(true);
		if( TextUtils.isEmpty(mGroupTitle) ){
			setTitleVisibility(showTitle);
		}
		else{
			setTitleVisibility(true);	
			setTitle(mGroupTitle);

		}
		
		setStatusErrFullScreenEnabled(true);
		setPanelAnimColors(mColors);
		
		// Tapping the error status closes the screen.
		setErrStausClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The sound pool created here is released in onDestroy, and gridItemClick plays its sounds
		// through it.
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(soundUtls != null){
			soundUtls.release();
		}
	}
	
	@Override
	protected TempCtrlPanelActivity.DispPanelMode[] getModeChild()
	{
		// Builds three panel icons. The child lock starts at level 0 and the speed icon at the
		// no-wind level until refreshExtraMode sets them from device data.
		mDispPanelModes		=  new TempCtrlPanelActivity.DispPanelMode[3];
		
		TempCtrlPanelActivity.ImageViewMode chalid = buildImageViewMode();
		chalid.setImageResource(R.drawable.level_list_wukong_mode_childclock);
		chalid.setImageLevel(IDX_CHILD_LOCK);
		mDispPanelModes[IDX_CHILD_LOCK] = chalid;
		
		TempCtrlPanelActivity.ImageViewMode savePower = buildImageViewMode();		
		savePower.setImageResource(R.drawable.tcm_mode_power_saving);
		mDispPanelModes[IDX_SAVE_POWER] = savePower;

		TempCtrlPanelActivity.ImageViewMode highSpeed = buildImageViewMode();
		highSpeed.setImageResource(R.drawable.level_list_wukong_mode_speed);
		highSpeed.setImageLevel(LEVEL_SPEED_NO_WIND);
		mDispPanelModes[IDX_WIND_SPEED] = highSpeed;
		
		
		return mDispPanelModes;
	}
	
	@Override
	protected void initWheelParam(HorizontalWheelView wheel)
	{
		String unitStr = MyUtils.getTempUintString(this);
		// wheel entries cover 5..35 degrees
		String[] List = new String[31];
    	// Entry i shows i+5 degrees in the user's unit, so index 17 reads as 22.
    	for(int i=0;i<List.length;i++){
    		List[i] = MyUtils.getDisplayTemp(this,i+5)+unitStr;
    	}
    	
    	wheel.setMaxValue(List.length-1);
    	wheel.setValue(getTmcTemp()-5);
    	wheel.setWrapSelectorWheel(false);
    	wheel.setDisplayedValues(List);
    	wheel.setUnableTextColor(mWheelUnabledColor);
    	wheel.setNormalTextColor(mDispPanelBackgroudColor);

    	// The finish listener reports the final value with true, and the change listener reports
    	// each step while scrolling with false. Both convert back to degrees by adding 5.
    	wheel.setOnValueChangeFinishListener(new HorizontalWheelView.OnValueChangeFinishListener() {
			
			@Override
			public void onValueChange(HorizontalWheelView wheel, int value) {
				onTempValueChanged(value + 5, true);
			}
		});
    	
    	wheel.setOnValueChangedListener(new HorizontalWheelView.OnValueChangeListener() {
			
			@Override
			public void onValueChange(HorizontalWheelView wheel, int oldValue, int newValue) {
				onTempValueChanged(newValue + 5, false);
			}
		});
	}
	
	@Override
	protected int getTmcTemp()
	{
	    // Anything outside 5..35 falls back to 5, so getTmcTemp()-5 is always a valid wheel index
	    // 0..30. For example, a stored 40 shows as 5.
	    if(thermostInfo.setting_temp >= 5 && thermostInfo.setting_temp <= 35){
	        return thermostInfo.setting_temp;
	    }else{
	        return 5;
	    }
	}

	@Override
	protected boolean isNeedShowWheel()
	{
		return true;
	}
	
	@Override
	protected TempCtrlPanelActivity.GridItemData buildGridData(int idx) 
	{
		return new MyGridViewData(idx);
	}
	
	@Override
	protected boolean sendWheelChangeValue(int value)
	{
		boolean ret = false;
		
		// A command is sent only when the value differs from the current setting, and false is
		// returned otherwise. Picking a temperature also clears energy_cons locally, without
		// sending command 5.
		if(getTmcTemp() != value)
		{
			thermostInfo.setting_temp = (byte) value;
			thermostInfo.energy_cons = false;
			// With no group handles only this device's handle gets the command, and in group mode
			// each group handle gets it. The other handlers use the same pattern.
			if(MyUtils.isArrayEmpty(this.mGroupHandles)){
				CLib.ClKxmTherCtrl(handle, (byte)3,  thermostInfo.setting_temp);
			}
			else{
				for(int ahandle:this.mGroupHandles){
					CLib.ClKxmTherCtrl(ahandle, (byte)3,  thermostInfo.setting_temp);
				}
			}
			userClickSendCmdEvent();
			// While the device is off, the text slot keeps the power-down label set by
			// refreshCurTemp.
			if(thermostInfo.onoff){
				this.setDispContentTxt(""+MyUtils.getDisplayTemp(this, getTmcTemp()), 5);
				refreshExtraMode();
			}
			ret = true;
		}
		
		return ret;
	}

	@Override
    protected void gridItemClick(int idx)
    {
		if(AppTimerManager.clickInTime(300L))
			return;
		// An offline device gets a toast and a missing thermostInfo shows dev.last_err. Neither
		// case sends anything.
		if(dev == null || !dev.is_online)
		{
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
		}
		else
		{
		    if(thermostInfo == null){
		        CLib.showRSErro(getBaseContext(), dev.last_err);
		        return;
		    }
		    
			// The power tap plays sound 3 when switching on and sound 2 when switching off. Every
			// other tap plays sound 1.
			if(idx == 1){
				if(!thermostInfo.onoff){
					soundUtls.playSound(3);
				}else{
					soundUtls.playSound(2);
				}
			}else {
				if(thermostInfo != null){
					soundUtls.playSound(1);
				}
			}
			
			// These grid indexes must match MyGridViewData: 0 is shortcut on/off, 1 power, 2 power
			// saving, 3 timer page, 4 mode and 5 fan speed.
			switch (idx) 
			{
				case 0:
					onClickTimerOnOff();
					break;
					
				case 1:
					onClickPower();
					break;
					
				case 2:
					onClickPowerSave();
					break;
					
				case 3:
				    onClickTimer();
                    break;
					
				case 4:
					onClickMode();
					break;
					
				case 5:
					onClickSpeed();
					break;
				default:
					break;
			}
		}
    }
	
	protected void onClickTimerOnOff()
	{
	    if(udpInfo.is_support_public_shortcuts_onoff && udpInfo.shortcuts_onoff != null){
            // Passes the target state, which is the opposite of the current power state, together
            // with the shortcut data.
            clickTime(!thermostInfo.onoff, udpInfo.shortcuts_onoff);
        }else{
            AlertToast.showAlertCenter(this, getString(R.string.common_dev_not_support));
        }
	}
	
    protected void onClickTimer()
    {
        // The timer page opens for a single handle only, so group mode is refused.
        if(!MyUtils.isArrayEmpty(this.mGroupHandles)){
            AlertToast.showAlert(this, getString(R.string.group_operate_not_support));
        }else{
            UIHelper.showTimerPage(this, handle);
        }
    }
    
	protected void onClickPower()
	{
		// The cached state is flipped before sending so that refreshUI shows it at once. The next
		// msgType 4 callback reloads the device's own value.
		thermostInfo.onoff = !thermostInfo.onoff;
		byte data = (byte) (thermostInfo.onoff?1:0);
		if(MyUtils.isArrayEmpty(this.mGroupHandles)){
			CLib.ClKxmTherCtrl(dev.handle, (byte)1,  data);
		}
		else{
			for(int ahandle:this.mGroupHandles){
				CLib.ClKxmTherCtrl(ahandle, (byte)1,  data);
			}
		}
		
		// A power change cancels any running shortcut on/off countdown.
		if(udpInfo.is_support_public_shortcuts_onoff) {
            clearCutDownTime(udpInfo.shortcuts_onoff);
        }
		refreshUI();
		userClickSendCmdEvent();
	}
	
	protected void onClickPowerSave()
	{
		thermostInfo.energy_cons = !thermostInfo.energy_cons;
		// Turning power saving off leaves setting_temp as it was.
		if(thermostInfo.energy_cons){
			// power saving: cold mode uses 28, the others 16
			if(thermostInfo.mode == 1){
                thermostInfo.setting_temp = 28;
            }else{
                thermostInfo.setting_temp = 16;
            }
		}
		byte data = (byte) (thermostInfo.energy_cons?1:0);
		if(MyUtils.isArrayEmpty(this.mGroupHandles)){
			CLib.ClKxmTherCtrl(dev.handle, (byte)5,  data);
		}
		else{
			for(int ahandle:this.mGroupHandles){
				CLib.ClKxmTherCtrl(ahandle, (byte)5, data);
			}
		}
		
		// The temperature is redrawn because refreshCurTemp shows 28 or 16 while energy_cons is
		// set.
		refreshCurTemp();
		refreshExtraMode();
		userClickSendCmdEvent();
	}
	
	protected void onClickSpeed()
	{
		
		// Cycles 1, 2, 3, 4 and then back to 1, so 4 becomes 1 and 2 becomes 3.
		if(thermostInfo.fan_speed == 4){
			thermostInfo.fan_speed = 1;
		}else{
			thermostInfo.fan_speed = (byte) (thermostInfo.fan_speed+1);
		}
		if(MyUtils.isArrayEmpty(this.mGroupHandles)){
			CLib.ClKxmTherCtrl(handle, (byte)4,  thermostInfo.fan_speed);
		}
		else{
			for(int ahandle:this.mGroupHandles){
				CLib.ClKxmTherCtrl(ahandle, (byte)4, thermostInfo.fan_speed);
			}
		}
		
		refreshExtraMode();
		userClickSendCmdEvent();
	}
	
	protected void onClickMode()
	{
		// cycle: heating(4) -> cold(1) -> water heating(3) -> fan heating(2) -> heating(4)
		if(thermostInfo.mode == 4){
			thermostInfo.mode = 1;
		}
		else if(thermostInfo.mode == 1){
			thermostInfo.mode = 3;
		}
		else if(thermostInfo.mode == 3){
			thermostInfo.mode = 2;
		}
		else if(thermostInfo.mode == 2){
			thermostInfo.mode = 4;
		}
		else{
			// Any mode outside 1..4 advances by one, so 0 becomes 1 and joins the cycle.
			thermostInfo.mode = (byte) (thermostInfo.mode+1);
		}
			
		if(MyUtils.isArrayEmpty(this.mGroupHandles)){
			CLib.ClKxmTherCtrl(dev.handle, (byte)2,  thermostInfo.mode);
		}
		else{
			for(int ahandle:this.mGroupHandles){
				CLib.ClKxmTherCtrl(ahandle, (byte)2,  thermostInfo.mode);
			}
		}
		
		// The temperature is refreshed too, since the power-saving value shown depends on whether
		// mode is 1.
		refreshCurTemp();
		refreshCurMode();
		userClickSendCmdEvent();
	}
	
	@Override
	protected void refreshUI()
	{
		refreshAttr();
		refreshCurTemp();
		refreshCurMode();
		refreshTimer();
		refreshExtraMode();

		// Makes the grid re-read its icons, colors and enabled state, which depend on onoff and
		// shortcut support.
		mMyGridViewAdapter.notifyDataSetChanged();
	}
	
	private void refreshAttr()
	{
	    setDispOnlyOneTopLayout(true);
		String disp = MyUtils.getDisplayTemp(this, thermostInfo.room_temp)+MyUtils.getTempUintString(this);
		// Room temperature goes to text slot 2. The set temperature uses slots 5 and 6, and the
		// mode name uses slot 7.
		setDispContentTxt(disp, 2);
	}
	
	private void refreshTimer()
	{
        refreshShortCutTimer(thermostInfo.onoff, udpInfo.shortcuts_onoff);
	}
	

	
	private void refreshCurTemp()
	{
		int temp = getTmcTemp();
		// Power saving overrides both the displayed value and the wheel: 28 in mode 1, 16
		// otherwise. For example, mode 4 with setting 22 shows 16 and moves the wheel to index 11.
		if(thermostInfo.energy_cons){
			if(thermostInfo.mode == 1){
                temp = 28;
            }else{
                temp = 16;
            }
		}
		
		if(thermostInfo.onoff){
			this.setDispContentTxt(""+MyUtils.getDisplayTemp(this, temp), 5);
		}
		else{
			this.setDispContentTxt(this.getString(R.string.v3_board_power_down), 5);
		}
		this.setDispContentTxt(MyUtils.getTempUintString(this), 6);
		
		setDispCenterTxtOnly(thermostInfo.onoff);
		mWheelView.scrollChangeValue(temp-5);
		// The wheel is disabled while the device is off.
		mWheelView.setEnabled(thermostInfo.onoff);
	}

	private void refreshCurMode()
	{
		if(thermostInfo.onoff){
			setDispContentTxt(getModeString(thermostInfo.mode), 7);
			// While on, the panel color follows the mode, and while off it uses the off row.
			startPanelTransAnim(getModeColorsIdx(thermostInfo.mode));
		}else{
			startPanelTransAnim(COLOR_IDX_OFF);
		}
		
		startPanelRotateAnim(thermostInfo.onoff);
		setAnimShown(thermostInfo.onoff);
	}

	private void refreshExtraMode()
	{
		mDispPanelModes[IDX_WIND_SPEED].setImageLevel(getModeSpeedLevel(thermostInfo.fan_speed));
		
		// A child_lock_value of 0 or 1 gives image level 0, and any other value gives level 1. The
		// icon is active for every nonzero value, so 1 shows as active at level 0.
		if(udpInfo.child_lock_value != 0 && udpInfo.child_lock_value != 1){
			mDispPanelModes[IDX_CHILD_LOCK].setImageLevel(1);
		}else{
			mDispPanelModes[IDX_CHILD_LOCK].setImageLevel(0);
		}
		mDispPanelModes[IDX_CHILD_LOCK].setPanelModeEnable(udpInfo.child_lock_value == 0 ? false : true);
		mDispPanelModes[IDX_SAVE_POWER].setPanelModeEnable(thermostInfo.energy_cons);
		mDispPanelModes[IDX_WIND_SPEED].setPanelModeEnable(thermostInfo.onoff);
	}
	

	@Override
	protected int getModeColorsIdx(int mode) 
	{
		// Unknown modes fall back to the cold colors, just as getModeString falls back to the cold
		// name.
		int ret = COLOR_IDX_COLD;
		switch(mode)
		{
			case 1:
				ret = COLOR_IDX_COLD;
				break;
			case 2:
				ret = COLOR_IDX_HOT_F;
				break;
			case 3:
				ret = COLOR_IDX_HOT_W;
				break;
			case 4:
				ret = COLOR_IDX_HOT_WF;
				break;
		}
		return ret;
	}


	@Override
	protected String getModeString(int mode)
	{
		String ret = getString(R.string.thermost_panel_cold);
		switch(mode)
		{
			case 1:
			    ret = getString(R.string.thermost_panel_cold);
				break;
			case 2:
			    ret = getString(R.string.thermost_panel_fan_hot);
				break;
			case 3:
			    ret = getString(R.string.thermost_panel_water_hot);
				break;
			case 4:
			    ret = getString(R.string.thermost_panel_hot);
				break;
		}
		return ret;
	}
	
	@Override
	protected int getModeSpeedLevel(int mode) {
		
		// Maps fan_speed 4 to level 0 and speeds 1..3 to the same level. Anything else shows the
		// no-wind level 4.
		int ret = LEVEL_SPEED_NO_WIND;
		switch(mode)
		{
			case 4:
				ret = 0;
				break;
			case 1:
				ret = 1;
				break;
			case 2:
				ret = 2;
				break;
			case 3:
				ret = 3;
				break;
		}
		return ret;
	}

	@Override
	protected void CallbackHandler(int msgType, int result, int handle)
	{
		switch(msgType)
		{
			case 4:
				// The UI refreshes only when refresh is enabled and thermostat data is present,
				// but checkStatus runs either way.
				if( isRefreshEnable() && initOrRefreshDevData() ) {
					refreshUI();
				}
				checkStatus(msgType, result, dev);
				break;
			// Both message types show the same control-failed toast.
			case 1251:
		    case 1254:
		        AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
				break;
		}
	}
	
	private class MyGridViewData implements TempCtrlPanelActivity.GridItemData
    {
	    int idx;
        public MyGridViewData(int i)
        {
            idx = i;
        }

        @Override
        public Object getContent()
        {
        	Object obj;
            switch (idx)
            {
            case 0:
            	// The icon for the shortcut on/off item depends on the current power state.
            	obj = thermostInfo.onoff ? R.drawable.tcm_ctrl_timer_off : R.drawable.tcm_ctrl_timer_on;
                break;
            case 1:
            	obj = R.drawable.tcm_ctrl_power;
                break;
            case 2:
            	obj = R.drawable.tcm_ctrl_power_saving;
                break;
            case 3:
            	obj = R.drawable.tcm_ctrl_timer;
                break;
            case 4:
            	obj = R.drawable.tcm_ctrl_mode;
                break;
            case 5:
            	obj = R.drawable.tcm_ctrl_speed;
                break;
            default:
            	// Indexes outside 0..5 return a string instead of a drawable id.
            	obj = "Unkown";
                break;
            }
            return obj;
        }

        @Override
        public int getColor()
        {
            return isEnabled() ? mDispPanelBackgroudColor : mGridItemUnabledColor;
        }

        @Override
        public boolean isEnabled(){
            // Power (1) and the timer page (3) stay enabled, and shortcut on/off (0) follows
            // device support. Power saving, mode and speed need the device to be on.
            boolean enabled = true;
            if(idx == 0){
                enabled = udpInfo.is_support_public_shortcuts_onoff;
            }else if(idx != 3 && idx != 1){
                enabled = thermostInfo.onoff;
            }
            return enabled;
        }
    }
	
}
