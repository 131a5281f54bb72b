/*
 * Shows a light panel for an RF gateway lamp and turns color picks and power taps into lamp
 * control calls. The lamp state comes from the gateway info of the device whose handle was passed
 * in the launch extras, so getExtraData must run before initData. sendCmd edits that state in
 * place and hands it to CLib.clHpGwLampCtrl. Panel events go through cmdHandler, whose first and
 * last callbacks both send and whose refresh callback redraws. Device callback events reload the
 * state and ask the handler to refresh.
 */
package com.galmevo.rf;

import android.graphics.Color;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.ledelight.LightPanelView;

public class RFGWVaseLedColorActivity extends BaseActivity
{
	/**
	 * Command codes that cmdHandler passes back unchanged to sendCmd.
	 */
	private final static int CMD_POWER = 1;
	private final static int CMD_RGB = 2;

	LightPanelView lpView;
	private RFLightState mLightState = null;
	private DevInfo mDevInfo = null;
	private int handle = 0;
	/**
	 * doFirst and doLast both end in sendCmd with the same command and value, and doRefresh
	 * repaints from the current lamp state.
	 */
	CommCmdHandler cmdHandler = new CommCmdHandler()
	{
		@Override
		public void doFirst(int cmd, Object param)
		{
			sendCmd(cmd, param);
		}

		@Override
		public void doRefresh()
		{
			refreshUI();
		}

		@Override
		public void doLast(int cmd, Object param)
		{
			sendCmd(cmd, param);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtraData();
		lpView = new LightPanelView(this);
		if (!initData())
		{
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}
		else
		{
			setContentView(lpView);
			setImmerseStyle(true);
			setTitleVisibility(false);
			setTitleBackgroudColor(Color.TRANSPARENT);
			setStatusErrFullScreenEnabled(true);
		}
	}

	final void refreshUI()
	{
		if (!initData())
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
		else
		{
			// Runs the base status check with event 0 and the device's own handle before the panel
			// is repainted from the reloaded state.
			checkStatus(0, mDevInfo.handle, mDevInfo);
			lpView.setRgbValue(Color.rgb(mLightState.r, mLightState.g, mLightState.b));
			lpView.setPowerStatus(mLightState.power);
			lpView.setInnerProgressVisible(false);
			lpView.setModeStatus(1);
			lpView.postRefreshView();
		}
	}

	final void sendCmd(int cmd, Object param)
	{
		switch (cmd)
		{
			case CMD_POWER:
				// Any value that is not a Boolean turns the lamp off.
				mLightState.power = param instanceof Boolean ? (Boolean)(param) : false;
				break;
			case CMD_RGB:
				// A value that is not an Integer becomes 0xffffff, which splits into r=g=b=255
				// (white); for example 0xff8040 gives r=255, g=128, b=64.
				int rgb = param instanceof Integer ? (Integer)(param) : 0xffffff;
				mLightState.r = Color.red(rgb);
				mLightState.g = Color.green(rgb);
				mLightState.b = Color.blue(rgb);
				break;
		}
		// Every command forces RGB mode, so a power toggle also resends the current color and a
		// color pick also resends the current power.
		mLightState.modeId = RFLightState.RF_LIGHT_RGB_MODEID;
		mLightState.l = 100; // RF灯彩光模式下直接设为100%
		// The result is only logged; a failed call leaves the edited state in place with no
		// message to the user.
		int ret = CLib.clHpGwLampCtrl(handle, mLightState);
		Log.Activity.i("zzz clHpGwLampCtrl ret = " + ret + ",cmd = " + cmd + ",stat = " + mLightState.toString());
	}

	private void getExtraData()
	{
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle)
		{
			// getInt returns 0 when the key is absent, so the device lookup then runs with handle
			// 0.
			handle = bundle.getInt("handle");
		}
	}

	private boolean initData()
	{
		mDevInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if ((null != mDevInfo) && (null != mDevInfo.com_udp_info))
		{
			RFDevGwInfo devGwInfo = (RFDevGwInfo) mDevInfo.com_udp_info.device_info;
			if (devGwInfo != null && devGwInfo.hpinfo != null)
			{
				// This is a reference to the device's own lamp_stat object, not a copy, so sendCmd
				// changes the state held in the device info.
				mLightState = devGwInfo.hpinfo.lamp_stat;
			}
		}
		// mLightState is not cleared at the start of this method, so a state found by an earlier
		// call survives a failed lookup; only when none was ever found do both fields fall back to
		// blank objects.
		if (mLightState == null)
		{
			mDevInfo = new DevInfo();
			mLightState = new RFLightState(0);
		}
		if (mDevInfo == null)
			mDevInfo = new DevInfo();
		return mLightState != null;
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		// Paints the panel from whatever state initData left, which is never null after initData
		// has run.
		lpView.setRgbValue(Color.rgb(mLightState.r, mLightState.g, mLightState.b));
		lpView.setInnerProgressVisible(false);
		lpView.setModeStatus(1);
		lpView.setPowerStatus(mLightState.power);
		lpView.setPanelClickListener(new LightPanelView.LightPanelClickListener()
		{
			@Override
			public void onCtrlRGBColor(LightPanelView view, int rgbColor, boolean notifyUser)
			{
				if (notifyUser) // 确认是结束动作，避免频繁调用
					cmdHandler.onHappened(CMD_RGB, rgbColor);
			}

			@Override
			public void onChangeCtrlColdValue(LightPanelView view, int value, boolean notifyUser)
			{

			}

			@Override
			public void onLightValueChange(LightPanelView view, int oriLight, boolean notifyUser)
			{

			}

			@Override
			public void onClickSwitchPanel(LightPanelView view, int dstPanelId)
			{

			}

			@Override
			public void onClickPowerLeft(LightPanelView view)
			{

			}

			@Override
			public void onClickPower(LightPanelView view, int oriPower)
			{
				// Only the value 2 means on; any other value switches the lamp off. The panel is
				// updated first so it reflects the tap before the command is sent.
				boolean power = oriPower == 2;
				lpView.setPowerStatus(power);
				lpView.setInnerProgressVisible(false);
				lpView.postRefreshView();

				cmdHandler.onHappened(CMD_POWER, power);
			}

			@Override
			public void onClickLightMode(LightPanelView view, int oriMode)
			{
			}
		});
		lpView.postRefreshView();
	}

	@Override
	protected void CallbackHandler(int wparam, int lparam, int ldata)
	{
		super.CallbackHandler(wparam, lparam, ldata);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + wparam);
		// Events 1 to 4 and 11 reload the device state; every other event is left to the base
		// class.
		switch (wparam)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
				if (initData())
				{
					checkStatus(wparam, lparam, mDevInfo);
				}
				// The refresh is requested even when initData reports no state.
				cmdHandler.doCmdRefresh();
				break;
		}
	}

}
