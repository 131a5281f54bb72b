/*
 * Drives the control panel for one RF lamp. It finds the device object from the "handle" intent
 * extra and takes its RfYlLightInfo and lamp state. LampPanelView callbacks are routed to handlers
 * that edit the shared RFLightState (light) in place, set ctrl_mode, and call
 * cmdHandler.onHappened. CommCmdHandler then calls doFirst or doLast, both of which send the whole
 * state through ClRfYlLightLampCtrl to the device or to each handle in mGroupHandles. After a
 * send, refreshPanelEnable is held false for 30 seconds, so refreshes leave the panel's mode
 * selection alone. Device callbacks and the 10-second refresh re-read the state and redraw through
 * refreshUI.
 */
package com.galmevo.rf.soundlight;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.RfYlLightInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

public class LampPanelActivity extends BaseActivity {

	/**
	 * Values LampPanelView passes to onClickLightMode; getModeIdByColdMode maps them to mode ids
	 * 11, 10 and 9.
	 */
	private final byte COLD_MODE_WARMLIGHT  = 4;
	private final byte COLD_MODE_WHITELIGHT = 2;
	private final byte COLD_MODE_COLDLIGHT  = 1;

	private LampPanelView mLampPanelView;
	private SoundUtls soundUtls;

	private Bundle Extras;
	/**
	 * Milliseconds given to cmdHandler.setCmdDelayMs as the spacing between commands.
	 */
	private int sendSpace = 600;
	private int handle;
	private DevInfo devInfo = null;

	private RFLightState light;
	private RfYlLightInfo mRfYlLightInfo;
	
	/**
	 * Static, so the last RGB brightness can be read outside this activity; it is reset to 0xff
	 * both on create and on destroy.
	 */
	public static int rgbLight = 0xff;


	private Drawable lightDrawable;
	private Drawable nightDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		// finish() does not end onCreate, so the view setup below still runs; the null checks on
		// light in every handler cover this case.
		if (!refreshDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}
		rgbLight = 0xff;
		mLampPanelView = new LampPanelView(this);
		setTabImmerseStyle(true);
		setContentView(mLampPanelView);
		setTitleVisibility(false);
		initPanelViewType();
		initViewClickListener();
		initSound();
		// The panel state is re-read every 10000 ms, and commands are spaced by sendSpace.
		cmdHandler.setRefreshDelayMs(10000);
		cmdHandler.setCmdDelayMs(sendSpace);
		setStatusErrFullScreenEnabled(true);
		setErrStausClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initPanelViewType() {
      //左圆环模式区，白色高亮模式
  		lightDrawable = getResources().getDrawable(R.drawable.rf_light_value);
  		mLampPanelView.setLeftModeDrawable(lightDrawable);
  		//右圆环模式区，夜间模式
  		nightDrawable = getResources().getDrawable(R.drawable.lede_night_mode);
  		mLampPanelView.setRightModeDrawable(nightDrawable);
  		
  		mLampPanelView.setMinLightValueOffset(1);
  		mLampPanelView.isModeRightHighLight = true;
  		mLampPanelView.setQuickCtrlDesc
	  	   (getString(R.string.rf_soundlight_lamp_cold),
	  	    getString(R.string.rf_soundlight_lamp_white),
	  	    getString(R.string.rf_soundlight_lamp_warm));
  		
  		mLampPanelView.postRefreshView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		cmdHandler.doRefreshNow();
		checkStatus(0, handle, devInfo);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Makes sure the mode status is reset by the next refreshUI after returning, even if the
		// 30-second hold had not expired.
		refreshPanelEnable = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		rgbLight = 0xff;
		if (soundUtls != null)
			soundUtls.release();
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
		}
	}

	/**
	 * light is never cleared when a lookup fails, so after one success this keeps returning true
	 * with the last known state.
	 */
	protected boolean refreshDevInfo() {
		Obj obj = UserManager.getObjByHandle(handle, this.isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			devInfo = obj.dev_info;
			if (obj instanceof Slave) {
				Slave slave = (Slave) obj;
				if (slave != null && slave.rfdev != null
						&& slave.rfdev.dev_priv_data != null
						&& slave.rfdev.dev_priv_data instanceof RfYlLightInfo) {
					mRfYlLightInfo = (RfYlLightInfo) slave.rfdev.dev_priv_data;
					light = mRfYlLightInfo.lamp_stat;
				}
			}
		}
		return (light != null);
	}

	/**
	 * 初始化声音
	 */
	private void initSound() {
		
		soundUtls = new SoundUtls();
		soundUtls.initLedeSoundPool(this);
		//从配置信息中读取
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
									  ConfigUtils.getViabrateEnable());
	}

	private void initViewClickListener() {
		mLampPanelView.setOnLightValueChangeListener(new LightValueChangeListener());
		mLampPanelView.setPanelClickListener(new LightPanelClickListener());
	}
	
	
	/**
	 * Only changes marked isFromUser lead to commands.
	 */
	private class LightValueChangeListener implements LampPanelView.OnLightValueChangeListener {
		
		@Override
		public void onRGBLightValueChange(LampPanelView lampPanelView,
				int lightValue, boolean isFromUser) {
			if(isFromUser){
				onClickRgbChange(lightValue);
			}
			
		}

		@Override
		public void onColdLightValueChange(LampPanelView lampPanelView,
				int lightValue, boolean isFromUser) {
			if(isFromUser){
				onClickLightChange(lightValue);
			}
			
		}
	}

	private class LightPanelClickListener implements
			LampPanelView.LightPanelClickListener {

		@Override
		public void onLightValueChange(LampPanelView lampPanelView,
				int lightValue, boolean isFromUser) {}

		@Override
		public void onClickSwitchPanel(LampPanelView lampPanelView,
				int lastModeValue) {
			onClikNightMode();
		}

		@Override
		public void onClickPower(LampPanelView lampPanelView,
				int lastModeValue) {
			onClickPowerSwitch();
		}

		@Override
		public void onClickLightMode(LampPanelView lampPanelView,
				int lastColdModeValue) {
			onClickLightModel(lastColdModeValue);
		}
		
		@Override
		public void onCtrlRGBColor(LampPanelView lampPanelView,
				int lastColor, boolean isFromUser) {
			onClickPickRgb(lastColor);
		}

		@Override
		public void onChangeCtrlColdValue(LampPanelView lampPanelView,
				int lastColdValue, boolean isFromUser) {
			onClickPickColdValue(lastColdValue);
		}

		@Override
		public void onClickPowerLeft(LampPanelView lampPanelView) {
			lampPanelView.setInnerProgressOpposed();
		}

		@Override
		public void onClickLeftCenter(LampPanelView lampPanelView) {
		}

		@Override
		public void onClickRightCenter(LampPanelView lampPanelView) {
		}
	}

	/**
	 * 亮度改变
	 */
	final void onClickLightChange(int lightValue) {
		if (null == light) {
			return ;
		}
		// An unchanged value sends nothing. ctrl_mode 10 is shared by the brightness,
		// colour-temperature, night and white-mode paths; power uses 13 and RGB colour uses 11.
		if (light.action != lightValue){
			light.action = lightValue;
			light.ctrl_mode = 10;
			cmdHandler.onHappened(0, null);
			refreshUI();
		}
	}
	
	/**
	 * RGB亮度改变
	 * @param lightValue
	 */
	final void onClickRgbChange(int lightValue) {
		if (null == light) {
			return ;
		}
		// Also records the value in rgbLight and forces modeId 0x07, the same id used by
		// onClickPickRgb and the RGB branch of switchStyle. Unlike the brightness path, it does
		// not call refreshUI.
		if (light.l != lightValue){
			rgbLight = lightValue;
			light.l = lightValue;
			light.ctrl_mode = 10;
			light.modeId = 0x07;
			cmdHandler.onHappened(0, null);
		}
	}

	final void onClikNightMode(){
		if (null == light) {
			return ;
		}
		// Night mode is ignored in RGB mode. If the lamp is off, it is switched on and the
		// brightness ring shown before the night values are applied.
		if(mRfYlLightInfo.isRGBMode()){
			return ;
		}
		if (!light.power) {
			mLampPanelView.setInnerProgressVisible(true);
			mRfYlLightInfo.setPower(true);
		}
		// Keeps the current r, g, b and l and passes fixed values for the remaining three
		// arguments.
		mRfYlLightInfo.setLampValues(light.r, light.g, light.b, 
				light.l, 50, 
				0x01, 0x08);
		light.ctrl_mode = 10;
		cmdHandler.onHappened(0, null);
		refreshUI();
		
	}
	
	final void onClickLightModel(int type) {
		if (null == light) {
			return ;
		}
		// A scale position of -1 means the type has no position, and nothing is sent. Otherwise
		// the ends swap (0 sets cold 100, 100 sets cold 0), a middle value such as 40 is kept as
		// is, and brightness is forced to 100.
		int value = mLampPanelView.getColdValueScale(type);
		if (-1 != value) {
			light.modeId = getModeIdByColdMode(type);
			if (0 == value) {
				light.cold = 100;
			} else if (100 == value) {
				light.cold = 0;
			} else {
				light.cold = value;
			}
			light.action = 100;
			light.ctrl_mode = 10;
			cmdHandler.onHappened(0, null);
			refreshUI();
		}
	}

	final void onClickPowerSwitch() {
		if (null == light) {
			return ;
		}
		soundUtls.playSound(1);
		// Toggles from the current power flag; the following line uses light.power as it reads
		// after setPower.
		mRfYlLightInfo.setPower(!light.power);
		light.ctrl_mode = 13;
		mLampPanelView.setInnerProgressVisible(light.power);
		cmdHandler.onHappened(0, null);
		refreshUI();
	}

	final void onClickPickRgb(int lightValue) {
		if (null == light) {
			return ;
		}
		mRfYlLightInfo.setRgb(lightValue);
		light.ctrl_mode = 11;
		light.modeId = 0x07;
		cmdHandler.onHappened(0, null);
	}
	
	final void onClickPickColdValue(int lightValue) {
		if (null == light) {
			return ;
		}
		
		light.cold =lightValue ;
		light.ctrl_mode = 10;
		cmdHandler.onHappened(0, null);
		refreshUI();
	}

	/**
	 * 点击切换【普通照明模式】和【RGB模式】
	 */
	public void switchStyle() {
		// Does nothing while the lamp is off.
		if (null == light || false == light.power) {
			return ;
		}

		int type = mLampPanelView.getModeStatus();
		// From the RGB panel this selects white light (modeId 10); from the colour-temperature
		// panel, RGB (modeId 0x07).
		if (LampPanelView.MODE_RGB_SELECT == type) {
			light.modeId = 10;
			light.ctrl_mode = 10;
			cmdHandler.onHappened(0, null);
		} else if (LampPanelView.MODE_COLORT_SELECT == type) {
			light.modeId = 0x07;
			light.ctrl_mode = 11;
			cmdHandler.onHappened(0, null);
		}
		refreshPanelEnable = true;
		refreshUI();
	}

	/**
	 * Cleared by doSendCmd and set back by runnableRef 30 s later, by onPause and by switchStyle;
	 * while false, refreshUI does not reset the mode drawable or status.
	 */
	boolean refreshPanelEnable = true;
	private Handler handler = new Handler();
	private Runnable runnableRef = new Runnable() {
		@Override
		public void run() {
			refreshPanelEnable = true;
		}
	};
	/**
	 * 同步各控件状态
	 */
	final void refreshUI() {
		if (null == light) {
			return;
		}
		Log.Activity.d("DEBUG " + mRfYlLightInfo.toString());
		// Power, RGB colour and RGB brightness are always pushed to the view; the mode drawable
		// and status only when refreshPanelEnable is true.
		mLampPanelView.setPowerStatus(light.power);
		if (!light.power)
			mLampPanelView.setInnerProgressVisible(false);
		if(refreshPanelEnable){
			mLampPanelView.setRightModeDrawable(nightDrawable);
			mLampPanelView.setModeStatus(LampPanelView.MODE_RGB_SELECT);
		}
		
		mLampPanelView.setRgbValue(mRfYlLightInfo.rgb());
		mLampPanelView.setRGBLightValue(light.l);
		mLampPanelView.refreshView();
	}

	/**
	 * 将点击事件中的冷暖模式转换为灯的模式 id
	 * 
	 * @param coldMode 点击事件中传递进来的ColdMode
	 * @return 对应的模式 id，无对应时返回 0
	 */
	private int getModeIdByColdMode(int coldMode) {
		// Any other value, e.g. 3, returns 0.
		int modeId = 0;
		if (COLD_MODE_WARMLIGHT == coldMode) {
			modeId = 11;
		} else if (COLD_MODE_WHITELIGHT == coldMode) {
			modeId = 10;
		} else if (COLD_MODE_COLDLIGHT == coldMode) {
			modeId = 9;
		}

		return modeId;
	}
	
	/**
	 * 将灯的模式 id 转换为冷暖模式
	 * 
	 * @param modeId 灯的模式 id
	 * @return 返回 COLD_MODE_... 的值
	 */
	private int getColdModeByModeId(int modeId) {
		// Inverse of getModeIdByColdMode; returns 0 when light is null or the modeId is not 9, 10
		// or 11.
		int coldMode = 0;
		
		if (null == light){
			return coldMode;
		}
		
		switch (modeId) {
		case 9:
			coldMode = COLD_MODE_COLDLIGHT;
			break;
		case 10:
			coldMode = COLD_MODE_WHITELIGHT;
			break;
		case 11:
			coldMode = COLD_MODE_WARMLIGHT;
			break;
		}
		
		return coldMode;
	}
	
	final void doSendCmd(final int action) {
		// With no group handles, a non-zero result shows an error and returns before the 30-second
		// hold starts. In group mode, each handle's result is ignored and the hold always starts.
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			int result = mRfYlLightInfo.ClRfYlLightLampCtrl(handle);
			if (result != 0) {
				CLib.showRSErro(getBaseContext(), result);
				return;
			}
		} else {
			for (int handleItem : mGroupHandles) {
				mRfYlLightInfo.ClRfYlLightLampCtrl(handleItem);
				Log.Activity.d("DEBUG handleItem = " + handleItem);
			}
		}
		refreshPanelEnable = false;
		// Removing the pending runnable first restarts the 30-second window on every send instead
		// of stacking runnables.
		handler.removeCallbacks(runnableRef);
		handler.postDelayed(runnableRef, 30 * 1000);
	}

	/**
	 * Both the first and the last command of a burst send the full current state; doRefresh
	 * redraws only if lamp state is available.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {

		@Override
		public void doLast(int cmdId, Object param) {
			doSendCmd(cmdId);
		}

		@Override
		public void doFirst(int cmdId, Object param) {
			doSendCmd(cmdId);
		}

		@Override
		public void doRefresh() {
			if (refreshDevInfo())
				refreshUI();
		}
	};

	@Override
	protected void CallbackHandler(int ret, int handle, int err) {
		super.CallbackHandler(ret, handle, err);
		// Codes 1, 2, 3 and 11 re-read the device and update the status view. Code 4 asks
		// cmdHandler for a refresh. Code 1298 shows a failure toast and then refreshes.
		switch (ret) {
		case 1:
		case 2:
		case 3:
		case 11:
			refreshDevInfo();
			checkStatus(ret, handle, devInfo);
			break;

		case 4:
			cmdHandler.doCmdRefresh();
			checkStatus(ret, handle, devInfo);
			break;

		case 1298:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			cmdHandler.doCmdRefresh();
			break;
		}
	}
}
