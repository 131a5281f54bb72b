/*
 * Runs the control screen for one thermostat, or for a group of them, on top of a temperature
 * panel base activity: a six-button grid, a centre display, three small mode icons and a
 * horizontal temperature wheel. initOrRefreshDevData caches the device's UDP info and thermostat
 * state, and every refresh method reads from that cache. Each click handler first changes the
 * cached state, then sends one CLib.ClLinkonCtrl command byte to the single device or to each
 * handle in mGroupHandles, then redraws only what changed. Device callbacks reload the cache and
 * redraw the whole screen.
 */
package com.galmevo.linkon;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LinkonThermostatInfo;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalWheelView;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WuKongActivity;
import com.galmevo.common.tcm.TempCtrlPanelActivity;

import java.text.DecimalFormat;

public class LinkonControlActivity extends WuKongActivity{
	private DevInfo dev;// 设备信息
	private CommUdpInfo udpInfo;
	private LinkonThermostatInfo thermostInfo;

	/**
	 * Four colour pairs handed to the panel animation, one row for each COLOR_IDX value from 0 to
	 * 3.
	 */
	private int[][] mColors = { 
			{ -41949, -11823 },
			{ -13483054, -11289103 },
			{ -5844999, -13330177 },
			{ -5832812, -13057537 }
	};

	/**
	 * Supplies one grid button: its icon, its colour and whether it is enabled, all read live from
	 * the cached state each time the adapter redraws.
	 */
	private class MyGridViewData implements TempCtrlPanelActivity.GridItemData {
		int idx;

		public MyGridViewData(int idx) {
			this.idx = idx;
		}

		@Override
		public Object getContent() {
			switch (idx) { 
			case 0:
				// The timer icon depends on the current power state, because the shortcut timer
				// will switch the device to the opposite state.
				if (thermostInfo.stat.power) {
					return R.drawable.tcm_ctrl_timer_off;
				} else {
					return R.drawable.tcm_ctrl_timer_on;
				}
			case 1:
				return R.drawable.tcm_ctrl_power;

			case 2:
				return R.drawable.tcm_ctrl_scene;
				
			case 3:
				return R.drawable.tcm_ctrl_childlock;

			case 4:
				return R.drawable.tcm_ctrl_mode;

			case 5:
				return R.drawable.tcm_ctrl_speed;

			default:
				return "Unkown";
			}
		}

		@Override
		public int getColor() {
			return isEnabled() ? mDispPanelBackgroudColor
					: mGridItemUnabledColor;
		}

		@Override
		public boolean isEnabled() {
			// Slot 0 (timer) is enabled only when the device supports shortcut on/off, and slots 1
			// (power) and 3 (child lock) are always enabled. Every other slot is usable only while
			// the device is powered.
			if (idx==0) {
				return udpInfo.is_support_public_shortcuts_onoff;
			}
			else if(idx == 3 || idx == 1){
				return true;
			}
			else{
				return thermostInfo.stat.power;
			}
		}

	}

	@Override
	protected boolean initOrRefreshDevData() {
		// Looks up the device again on every call, because the handle's DevInfo may have been
		// replaced since the last call.
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null) {
			if (dev != null && dev.is_login && dev.is_online
					&& dev.com_udp_info != null
					&& dev.com_udp_info.device_info != null) {
				udpInfo = dev.com_udp_info;
				thermostInfo = (LinkonThermostatInfo) dev.com_udp_info.device_info;
				Log.d("DEBUG", thermostInfo.toString());
			}			
		}		
		// If the device is offline or logged out, the earlier cached state stays in place, so
		// after a first successful load this keeps returning true.
		return thermostInfo != null ? true : false;
	}

	@Override
	protected void onViewCreated() {
		setGridViewScrollEnable(false);
		if (TextUtils.isEmpty(mGroupTitle)) {
			setTitleVisibility(showTitle);
		}
		else {
			setTitleVisibility(true);
			setTitle(mGroupTitle);
			
		}
		
		setStatusErrFullScreenEnabled(true);
		setPanelAnimColors(mColors);
		// Tapping the full-screen error state closes the activity.
		setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());	
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	@Override
	protected void onResume() {
		super.onResume();
		initOrRefreshDevData();
		// Status 0 is passed because this check comes from resuming the screen, not from a device
		// event.
		checkStatus(0, handle, dev);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundUtls != null) {
			soundUtls.release();
		}
	}
	
    @Override
    protected TempCtrlPanelActivity.DispPanelMode[] getModeChild() {
        // The slot order is used by refreshExtraMode: 0 is the child lock, 1 the scene and 2 the
        // wind speed, matching the IDX_ constants.
        mDispPanelModes = new TempCtrlPanelActivity.DispPanelMode[3];
        TempCtrlPanelActivity.ImageViewMode mode = buildImageViewMode();
        mode.setImageResource(R.drawable.level_list_wukong_mode_childclock);
        mode.setImageLevel(0);
        mDispPanelModes[0] = mode;
        mode = buildImageViewMode();
        mode.setImageResource(R.drawable.level_list_scen_mode);
        mDispPanelModes[1] = mode;
        mode = buildImageViewMode();
        mode.setImageResource(R.drawable.level_list_wukong_mode_speed);
        mode.setImageLevel(LEVEL_SPEED_NO_WIND);
        mDispPanelModes[2] = mode;
        return mDispPanelModes;
    }

    @Override
	protected void initWheelParam(HorizontalWheelView wheelView) {
		// There are 61 steps of 0.5° from 5° to 35°, so wheel index i stands for 5 + i*0.5. For
		// example, index 30 is 20.0°.
		String[] dispVal = new String[61];// 5°到35°
		String unitString = MyUtils.getTempUintString(this);
		int i;
		for (i = 0; i < dispVal.length; i++) {
			dispVal[i] = MyUtils.getDisplayTemp(this, (5.f + i * 0.5f))
					+ unitString;
		}
		// Moves the wheel to the current target, so a stored 23.5° gives (23.5 - 5) / 0.5 = index
		// 37.
		wheelView.setMaxValue(dispVal.length - 1);
		wheelView
				.setValue((int) ((getTemp() - 5.f) / 0.5f));
		wheelView.setWrapSelectorWheel(false);
		wheelView.setDisplayedValues(dispVal);
		wheelView.setUnableTextColor(mWheelUnabledColor);
		wheelView.setNormalTextColor(mDispPanelBackgroudColor);
		wheelView
				.setOnValueChangeFinishListener(new HorizontalWheelView.OnValueChangeFinishListener() {
					@Override
					public void onValueChange(HorizontalWheelView view,
							int value) {
						// The finish listener passes true and the live-scroll listener passes
						// false, which lets the base class tell a final choice apart from
						// intermediate ticks.
						onTempValueChanged(value, true);
					}
				});
		wheelView
				.setOnValueChangedListener(new HorizontalWheelView.OnValueChangeListener() {
					@Override
					public void onValueChange(HorizontalWheelView view,
							int oldValue, int newValue) {
						onTempValueChanged(newValue, false);
					}
				});
	}
       
    /**
     * Returns the target temperature in degrees for the active scene. The device stores tenths, so
     * 235 becomes 23.5. An unknown work_mode falls back to const_temp.
     */
    protected float getTemp() {
    	float temp = thermostInfo.stat.const_temp;
        switch (thermostInfo.stat.work_mode) {
		case SCENE_MODE_CONSTANT_TEMP:
			temp = thermostInfo.stat.const_temp;
			break;
		case SCENE_MODE_LOW_CONSUMPTION:
			temp = thermostInfo.stat.save_temp;
			break;
		case SCENE_MODE_LEAVE_HOME:
			temp = thermostInfo.stat.go_out_temp;
			break;
		default:
			break;
		}
		// 设备温度以0.1°为单位
		temp /=10.f;
		// Any value outside the wheel's 5–35 range is clamped to 5°, which keeps the wheel index
		// computed from it between 0 and 60.
		if (temp < 5.0f || temp > 35f) {
			temp = 5.f;
		}else {
			Log.d("DEBUG", "getTemp temp = " + temp);
		}
		return temp ;   		 
    }
       
    @Override
	protected boolean isNeedShowWheel() {
		return true;
	}
       
    @Override
	protected TempCtrlPanelActivity.GridItemData buildGridData(int position) {
		return new MyGridViewData(position);
	}
       
    protected void onClickPower() {
    	// Updates the cached flag before sending, so the command byte and the redraw both use the
    	// new state (1 is on, 0 is off). Command 0 is power.
    	thermostInfo.stat.power = !thermostInfo.stat.power;
    	byte data = (byte) (thermostInfo.stat.power ? 1 : 0);
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			CLib.ClLinkonCtrl(dev.handle, (byte) 0, data);
		} else {
			for (int handle : mGroupHandles) {
				CLib.ClLinkonCtrl(handle, (byte) 0, data);
			}
		}
		if (udpInfo.is_support_public_shortcuts_onoff) {
			// A manual power toggle clears any pending shortcut countdown. The whole UI is then
			// refreshed, because power affects every panel element.
			clearCutDownTime(udpInfo.shortcuts_onoff);
		}
		refreshUI();
		userClickSendCmdEvent();
    }
    
    protected void onClickTimerOnOff() {
    	if (!udpInfo.is_support_public_shortcuts_onoff || udpInfo.shortcuts_onoff == null) {
    		AlertToast.showAlertCenter(LinkonControlActivity.this, getString(com.galmevo.airplug.R.string.common_dev_not_support));
			return;
		}
		// Passes the state the timer should switch the device to, which is the opposite of the
		// current power state.
		clickTime(!thermostInfo.stat.power, udpInfo.shortcuts_onoff);
    }

    protected void onClickChildlock() {
    	thermostInfo.stat.lock = !thermostInfo.stat.lock;
    	byte data = (byte) (thermostInfo.stat.lock ? 1 : 0);
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			// Command 1 sets the child lock, which only changes the lock icon.
			CLib.ClLinkonCtrl(dev.handle, (byte) 1, data);
		} else {
			for (int handle : mGroupHandles) {
				CLib.ClLinkonCtrl(handle, (byte) 1, data);
			}
		}
		refreshExtraMode();
		userClickSendCmdEvent();
    }
    
    protected void onClickSceneMode() {
    	// Cycles the scene through 0, 1 and 2, then back to 0. Command 2 carries the new scene,
    	// and the displayed temperature is refreshed because each scene keeps its own target.
    	if (thermostInfo.stat.work_mode >= SCENE_MODE_LEAVE_HOME) {
			thermostInfo.stat.work_mode = 0;
		}
		else {
			thermostInfo.stat.work_mode++;			
		}
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			CLib.ClLinkonCtrl(handle, (byte) 2, thermostInfo.stat.work_mode);
		} else {
			for (int handle : mGroupHandles) {
				CLib.ClLinkonCtrl(handle, (byte) 2, thermostInfo.stat.work_mode);
			}
		}
		refreshExtraMode();
		refreshCurTemp();
		userClickSendCmdEvent();
    }

    protected void onClickMode() {
    	// Cycles the running mode through 0 (heat), 1 (cool) and 2 (aeration), then back to 0. The
    	// wheel is re-evaluated because it is locked while in aeration.
    	if (thermostInfo.stat.running_mode >= 2) {
			thermostInfo.stat.running_mode = 0;
		}
		else {
			thermostInfo.stat.running_mode++;			
		}
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			CLib.ClLinkonCtrl(dev.handle, (byte) 3, thermostInfo.stat.running_mode);
		} else {
			for (int handle : mGroupHandles) {
				CLib.ClLinkonCtrl(handle, (byte) 3, thermostInfo.stat.running_mode);
			}
		}
		refreshCurTemp();
		refreshCurMode();
		refreshWheelView();		
		userClickSendCmdEvent();
    }    

    protected void onClickSpeed() {
    	// Cycles the wind speed through 0, 1 and 2, then back to 0. Command 4 carries the new
    	// speed, and only the speed icon needs redrawing.
    	if (thermostInfo.stat.wind_speed >= 2) {
			thermostInfo.stat.wind_speed = 0;
		}
		else {
			thermostInfo.stat.wind_speed++;			
		}
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			CLib.ClLinkonCtrl(handle, (byte) 4, thermostInfo.stat.wind_speed);
		} else {
			for (int handle : mGroupHandles) {
				CLib.ClLinkonCtrl(handle, (byte) 4, thermostInfo.stat.wind_speed);
			}
		}
		refreshExtraMode();
		userClickSendCmdEvent();
    }
     

	@Override
	protected boolean sendWheelChangeValue(int value) {
		Log.d("DEBUG", "VALUE = " + value);
		// Turns a wheel index into device tenths. For example, index 37 gives (5 + 18.5) * 10 =
		// 235. The value is stored only in the field for the current scene, while command 5 always
		// carries it.
		short temp = (short) ((5.f + value * 0.5f) * 10.f);
		switch (thermostInfo.stat.work_mode) {
		case SCENE_MODE_CONSTANT_TEMP:
			thermostInfo.stat.const_temp = temp;
			break;
		case SCENE_MODE_LOW_CONSUMPTION:
			thermostInfo.stat.save_temp = temp;
			break;
		case SCENE_MODE_LEAVE_HOME:
			thermostInfo.stat.go_out_temp = temp;
			break;
		default:
			break;
		}
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			CLib.ClLinkonCtrl(handle, (byte) 5, temp);
		} else {
			for (int handle : mGroupHandles) {
				CLib.ClLinkonCtrl(handle, (byte) 5, temp);
			}
		}
		userClickSendCmdEvent();
		// The centre text changes only when the device is powered, because otherwise it shows the
		// power-down message.
		if (thermostInfo.stat.power) {
			setDispContentTxt("" + MyUtils.getDisplayTemp(this, getTemp()),
					5);
			refreshExtraMode();
		}
		return true;
	}
    

	@Override
    protected void gridItemClick(int position) {           
        // Ignores the click when AppTimerManager.clickInTime(300) returns true.
        if (AppTimerManager.clickInTime(300)) {
            return;
        }
        if (dev == null || !dev.is_online) {
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
            return;
        }
        if (thermostInfo == null) {
            // The device is online but its thermostat state never loaded, so the device's last
            // error is shown instead.
            CLib.showRSErro(getBaseContext(), dev.last_err);
            return;
        }
        if (position == 1) {
            // The power button plays sound 3 when it is about to switch the device on and sound 2
            // when it is about to switch it off. All other buttons play sound 1, before their
            // action runs.
            if (!thermostInfo.stat.power) {
                soundUtls.playSound(3);
            } else {                    
                soundUtls.playSound(2);
            }
        } else if (thermostInfo != null) {
    		soundUtls.playSound(1);
        }
        switch (position) {
        case 0:
        	onClickTimerOnOff();
        	break;
        case 1:
        	onClickPower();
            break;
        case 2:
        	onClickSceneMode();
            break;
        case 3:
        	onClickChildlock();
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

    @Override
    protected void refreshUI() {
        // The order follows the display slots: 1 and 2 hold humidity and room temperature, 5 to 7
        // hold the target and mode, then the timer, the mode icons and the wheel. Finally the
        // adapter is notified so each grid button re-reads its enabled state.
        refreshAttr();
    	refreshCurTemp();
    	refreshCurMode();    	
    	refreshTimer();
    	refreshExtraMode();
    	refreshWheelView();
    	// 刷新GridView
        mMyGridViewAdapter.notifyDataSetChanged();
    }
    

    private void refreshWheelView() {
    	// 开机且非通风模式时才可以设置温度
    	if (2 != thermostInfo.stat.running_mode && thermostInfo.stat.power) {
    		mWheelView.setEnabled(true);
    	}
    	else {
    		mWheelView.setEnabled(false);
    	}
    }
    
    private void refreshAttr(){
    	setDispContentTxt(thermostInfo.stat.humidity + "%", 1);
		setDispOnlyOneTopLayout(false);
        // Room temperature arrives in tenths of a degree, like the target values.
        setDispContentTxt(MyUtils.getDisplayTemp(this, thermostInfo.stat.house_temp/10.0f)
                + MyUtils.getTempUintString(this), 2);
    }
    
    private void refreshCurTemp() {
    	if (thermostInfo.stat.power) {
			// In aeration mode (running_mode 2) there is no target temperature, so slot 5 shows
			// the aeration label instead of a number.
			if (2 == thermostInfo.stat.running_mode) {// 通风模式
				setDispContentTxt(getString(com.galmevo.airplug.R.string.eq_air_btn_aeration), 5);
				setDispCenterTxtOnly(false);
			}
			else {
				setDispContentTxt("" + MyUtils.getDisplayTemp(this, getTemp()),
						5);
								
				setDispContentTxt(MyUtils.getTempUintString(this),
						6);
				setDispCenterTxtOnly(true);
			}
		} else {
			setDispContentTxt(getString(com.galmevo.airplug.R.string.v3_board_power_down),
					5);
			setDispCenterTxtOnly(false);
		}    	
    	// The wheel is moved to the stored target even while the device is off or in aeration, so
    	// it is already in place when it becomes enabled.
    	mWheelView.scrollChangeValue((int) ((getTemp() - 5.f) / 0.5f));
    }
    
    private void refreshTimer(){
    	refreshShortCutTimer(thermostInfo.stat.power, udpInfo.shortcuts_onoff);
		
    }
    
    private void refreshCurMode(){
    	if (thermostInfo.stat.power) {
			setDispContentTxt(getModeString(thermostInfo.stat.running_mode), 7);
			// Each running mode chooses a colour index. When the device is off, COLOR_IDX_OFF is
			// used and the rotation animation stops.
			startPanelTransAnim(getModeColorsIdx(thermostInfo.stat.running_mode));
		} else {
			startPanelTransAnim(COLOR_IDX_OFF);
		}
		startPanelRotateAnim(thermostInfo.stat.power);
		setAnimShown(thermostInfo.stat.power);
    }
    
    private void refreshExtraMode(){
    	// The lock icon reflects the lock flag regardless of power, while the scene and speed
    	// icons are active only when the device is powered.
    	mDispPanelModes[0].setPanelModeEnable(thermostInfo.stat.lock);

    	mDispPanelModes[1].setPanelModeEnable(thermostInfo.stat.power);
    	mDispPanelModes[1].setImageLevel(getSceneMode(thermostInfo.stat.work_mode));

    	mDispPanelModes[2].setPanelModeEnable(thermostInfo.stat.power);
    	mDispPanelModes[2].setImageLevel(getModeSpeedLevel(thermostInfo.stat.wind_speed));    
    }

    @Override
    protected int getModeColorsIdx(int runMode) {
    	// Any running mode other than 0–2 falls back to the heat colour.
    	int ret = COLOR_IDX_HOT;
        switch (runMode) {
		case 0:
			ret = COLOR_IDX_HOT;
			break;
		case 1:
			ret = COLOR_IDX_COLD;
			break;
		case 2:
			ret = COLOR_IDX_AERATION;
			break;		
		default:
			break;
		}
        return ret;
    }
    
    @Override
    protected String getModeString(int runMode) {
    	// Any unknown running mode falls back to the heat label.
    	String ret = getString(com.galmevo.airplug.R.string.eq_air_btn_hot);
        switch (runMode) {
		case 0:
			ret = getString(com.galmevo.airplug.R.string.eq_air_btn_hot);
			break;
		case 1:
			ret = getString(com.galmevo.airplug.R.string.eq_air_btn_cold);			
			break;
		case 2:
			ret = getString(com.galmevo.airplug.R.string.eq_air_btn_aeration);
			break;		
		default:
			break;
		}
        return ret;
    }
    
    @Override
    protected int getModeSpeedLevel(int windSpeed) {
    	// Maps wind speeds 0, 1 and 2 to icon levels 1, 2 and 3. Any other value gives
    	// LEVEL_SPEED_NO_WIND, which is 4.
    	int ret = LEVEL_SPEED_NO_WIND;
        switch (windSpeed) {
		case 0:
			ret = 1;
			break;
		case 1:
			ret = 2;
			break;
		case 2:
			ret = 3;
			break;
		default:
			break;
		}
        return ret;
    }

    protected int getSceneMode(int workMode) {
    	// Maps the three scenes to icon levels 0 to 2. Any other work_mode gives level 4.
    	int ret = 4;
        switch (workMode) {
		case SCENE_MODE_CONSTANT_TEMP:
			ret = 0;
			break;
		case SCENE_MODE_LOW_CONSUMPTION:
			ret = 1;
			break;
		case SCENE_MODE_LEAVE_HOME:
			ret = 2;
			break;
		
		default:
			break;
		}
        return ret;
    }
     
    /**
     * These are the colour indices for startPanelTransAnim, and they line up with the four rows of
     * mColors.
     */
    private final int COLOR_IDX_HOT = 0;
    private final int COLOR_IDX_COLD = 1;
    private final int COLOR_IDX_AERATION = 2;
    private final int COLOR_IDX_OFF = 3;	
    
    /**
     * These are the device's work_mode values. The scene button steps through them in order.
     */
    private final int SCENE_MODE_CONSTANT_TEMP=0;
    private final int SCENE_MODE_LOW_CONSUMPTION = 1;
    private final int SCENE_MODE_LEAVE_HOME = 2;
    
    DecimalFormat df = new DecimalFormat("0.0");

    private final int IDX_CHILD_LOCK = 0;
    private final int IDX_SCENE_MODE = 1;
	private final int IDX_WIND_SPEED = 2;
	protected final int LEVEL_SPEED_NO_WIND = 4;	
      
    @Override
    protected void CallbackHandler(int msg, int handle, int param) {
        // Messages 1, 2, 3 and 11 only reload the data and re-check the connection state. Messages
        // 1251 and 1254 both report a failed control command.
        switch (msg) {
            case 1:
            case 2:
            case 3:
            case 11:
                initOrRefreshDevData();
                checkStatus(msg, handle, dev);
                break;
            case 1251:
            	AlertToast.showAlertCenter(
        				getBaseContext(),
        				getString(R.string.v3_board_control_unsuccessfully));
            	break;
            case 1254:
            	AlertToast.showAlertCenter(
				getBaseContext(),
				getString(R.string.v3_board_control_unsuccessfully));
        	break;
            case 4:
            	// The screen is redrawn only when the base class allows refreshing and thermostat
            	// data is present. The connection check runs either way.
            	if (isRefreshEnable() && initOrRefreshDevData()) {
					refreshUI();
				}
            	checkStatus(msg, handle, dev);
            	Log.d("DEBUG", "######### UE_INFO_MODIFY #########");
            	break;
            default:
            	break;
        }
    }

}
