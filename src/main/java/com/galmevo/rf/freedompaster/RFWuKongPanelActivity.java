/*
 * Runs the control panel screen for an RF slave device, showing its temperature, humidity, mode,
 * wind and battery and turning taps on six grid tiles into control commands. initOrRefreshDevData
 * looks up the slave by handle and caches its state object in rfWukongState, and refreshUI redraws
 * the panel from that object. gridItemClick dispatches a tile index to an onClick method, which
 * edits rfWukongState locally, sends it to the single handle or to every group handle, and
 * refreshes the affected widgets. CallbackHandler reloads and redraws on event 4 and reports
 * control failures or a missing code match. Methods that read rfWukongState or rfWuKongDev expect
 * a successful initOrRefreshDevData first.
 */
package com.galmevo.rf.freedompaster;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFWuKongDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WuKongActivity;
import com.galmevo.common.tcm.TempCtrlPanelActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 悟空主界面
 */
public class RFWuKongPanelActivity extends WuKongActivity
{
	/**
	 * Live state object taken from the slave's private data; every control handler mutates it
	 * before sending, so the UI shows the new value before the device confirms it.
	 */
	private RfWukongStat rfWukongState;
    DevInfo dev;
    Slave slave;

	private RFWuKongDev rfWuKongDev;

	/**
	 * Each row is a pair of colour ints handed to setPanelAnimColors; a row is chosen by the
	 * COLOR_IDX constants below, via getModeColorsIdx.
	 */
	private int mColors[][] = {
			{ -5832812, -13057537 },
			{ -13483054, -11289103 },
			{ -41949, -11823 },
			{ -1189476, -11479599 },
			{ -5898625, -10492815 },
			{ -5844999, -13330177 },
	};
	
    private final int COLOR_IDX_OFF = 0;
	private final int COLOR_IDX_COLD = 1;
	private final int COLOR_IDX_HOT = 2;
	private final int COLOR_IDX_HUM = 3;
	private final int COLOR_IDX_AUTO = 4;
	private final int COLOR_IDX_WIND = 5;

	/**
	 * Slot indices into the three-element mDispPanelModes array built by getModeChild.
	 */
	protected final int PANEL_MODE_LENGTH = 3;
	protected final int PANEL_MODE_POWER = 0;
	protected final int PANEL_MODE_FAN = 1;
	protected final int PANEL_MODE_SPEED = 2;
	protected ArrayList<GridItemData> mGridItemList = new ArrayList<GridItemData>();

	@Override
	protected boolean initOrRefreshDevData() {
		Log.Activity.d("UI refresh:Refresh page dev data");
		Slave mSlave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if(mSlave!=null){
			slave = mSlave;
			if(rfWuKongDev==null){
				rfWuKongDev = (RFWuKongDev)ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
			}
			dev = slave.dev_info;
			// A null private-data object leaves the previous rfWukongState in place.
			RfWukongInfo wuKupngInfo = (RfWukongInfo)slave.rfdev.dev_priv_data;
			if(wuKupngInfo != null) {
				rfWukongState = wuKupngInfo.stat;
				if(rfWuKongDev!=null && rfWukongState!=null){
					rfWuKongDev.resetModeValue(rfWukongState);
				}
			}
		}
		// Tests the field, not the fresh lookup, so a failed lookup still returns true if an
		// earlier call had loaded state.
		if(rfWukongState!=null){
			return true;
		}
		return false;
	}
	
	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		// Without a group title this is a single-device panel, which gets the slave's name and,
		// when the title is shown, the more menu.
		if (TextUtils.isEmpty(mGroupTitle)) {
			setTitle(slave.getObjName());
			if(showTitle){
				initMoreMenu();
			}
		}else {
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		}
		setGridViewScrollEnable(true);
		setPanelAnimColors(mColors);
		// Must run after rfWukongState is loaded, since the dialog is only scheduled when the IR
		// id is invalid.
		postShowMatchDialog();
	}

	@Override
	protected int getModeColorsIdx(int mode) {
		int modeIndex;
		switch (mode)
		{
			case 2:// 除湿
			{
				modeIndex = COLOR_IDX_HUM;
				break;
			}
			case 3:// 扫风
			{
				modeIndex = COLOR_IDX_WIND;
				break;
			}
			case 0:// 自动
			{
				modeIndex = COLOR_IDX_AUTO;
				break;
			}
			case 4:// 制热
			{
				modeIndex = COLOR_IDX_HOT;
				break;
			}
			default:	// 制冷
			{
				modeIndex = COLOR_IDX_COLD;
				break;
			}
		}

		return modeIndex;
	}
	
	//延时弹出对码dialog
	private void postShowMatchDialog(){
		// The 100 ms delay lets the view finish setting up before the dialog opens.
		if(rfWukongState!=null && rfWukongState.isIrIdInvalid()){
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showGotoMatchPageDialog();
				}
			}, 100L);
		}
	}

    private void initMoreMenu(){
		List<MoreMenuData> moreMenus = new ArrayList<>();

		MoreMenuData reMatch = new MoreMenuData(R.drawable.air_plug_menu_cloud_analysis, getString(R.string.v3_list_long_changmatch));
		moreMenus.add(reMatch);

		MoreMenuData devInfo = new MoreMenuData(R.drawable.rf_wukong_gw_ic, getString(R.string.dev_info_title));
		moreMenus.add(devInfo);

		MoreMenuData paramterAdjust = new MoreMenuData(R.drawable.img_para_adjust_icon, getString(R.string.parameter_adjust));
		moreMenus.add(paramterAdjust);

		setMoreMenu(true, moreMenus, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence charSequence) {
				// Menu items are told apart by their label text, so the three labels must stay
				// distinct strings.
				if(charSequence.equals(getString(R.string.dev_info_title))){
					if(slave!=null) {
						UIHelper.showSlaveInfoPage(RFWuKongPanelActivity.this, slave);
					}
				}else if(charSequence.equals(getString(R.string.v3_list_long_changmatch))){
					// Re-matching is refused while dev is null or offline.
					if(dev == null || !dev.is_online){
						AlertToast.showAlert(getApplicationContext(),getString(R.string.sys_dev_offline));
					}else{
						gotoRFWukongMatchPage();
					}
				}else if(charSequence.equals(getString(R.string.parameter_adjust))){
					gotoParamAjustPage();
				}
			}
		});
	}

	@Override
	protected int getTmcTemp() {
		// Out-of-range values fall back to the low end, e.g. a stored 35 gives 16, not 30.
		if(rfWukongState.temp >= 16 && rfWukongState.temp <= 30){
			return (int)rfWukongState.temp;
		}else{
			return 16;
		}
	}

	@Override
	protected boolean isNeedShowWheel() {
		return true;
	}

	@Override
	protected GridItemData buildGridData(int idx) {
		return new MyGridViewData(idx);
	}

	@Override
	protected boolean sendWheelChangeValue(int temp) {
		// The new temperature is written into the shared state before sending, since ctrlTemp
		// sends from that object.
		rfWukongState.temp = (byte) temp;
		// An empty group array means a single device, so the command goes to handle; otherwise it
		// goes to every group handle. The other control handlers follow the same rule.
		if(MyUtils.isArrayEmpty(mGroupHandles)) {
			rfWukongState.ctrlTemp(handle);
		} else {
			rfWukongState.ctrlTemp(mGroupHandles);
		}
		userClickSendCmdEvent();
		// The display text only changes while powered on.
		if(rfWukongState.isPowerOn())
			setDispContentTxt(""+ MyUtils.getDisplayTemp(this, getTmcTemp()), 5);

		return true;
	}

	@Override
	protected void refreshUI() {
		refreshAttr(rfWukongState.room_humi, rfWukongState.room_temp);
       	refreshCurTemp(rfWukongState.isPowerOn());
		refreshTimer(rfWukongState.isPowerOn(), slave.shortcuts_onoff);
		refreshCurMode(rfWukongState.isPowerOn(), rfWukongState.mode);
		refreshExtraMode();
		mMyGridViewAdapter.notifyDataSetChanged();
	}

	private void refreshExtraMode() {
		// Slot PANEL_MODE_POWER is only filled when the device supports a battery, so this same
		// check guards every access to it.
		if (rfWuKongDev.isSupportBattery()) {
			mDispPanelModes[PANEL_MODE_POWER].setImageLevel(
					getBatteryLevel(rfWukongState.battary));

			if (rfWukongState.isCharging())
				((PowerMode) mDispPanelModes[PANEL_MODE_POWER]).setText(
						getString(R.string.charging));
			else
				((PowerMode) mDispPanelModes[PANEL_MODE_POWER]).setText(
						getBatteryDesp(rfWukongState.battary));
		}

		mDispPanelModes[PANEL_MODE_SPEED].setImageLevel(
				getModeSpeedLevel(rfWukongState.wind));
		// The fan tile is enabled only when wind_direct is 0 and the power is on.
		mDispPanelModes[PANEL_MODE_FAN].setPanelModeEnable(
				0 == rfWukongState.wind_direct && rfWukongState.isPowerOn());
		mDispPanelModes[PANEL_MODE_SPEED].setPanelModeEnable(rfWukongState.isPowerOn());
	}

	@Override
	protected boolean enableAdjustTempMode(byte sta) {
		return true;
	}

	@Override
	protected int sendShortCutPowerCommd(boolean power, boolean timerEn, int seconds){
		 // In group mode the per-handle results are discarded and 0 is returned.
		 int ret = 0;
		 if(MyUtils.isArrayEmpty(mGroupHandles)){
			ret = CLib.ClRfCommSetShortcutOnoff(handle, power, timerEn, seconds);
		 }else{
			 for (int groupHandle : mGroupHandles) {
				 CLib.ClRfCommSetShortcutOnoff(groupHandle, power, timerEn, seconds);
			 }
		 }
		return ret;
	}

	@Override
	protected boolean isNeedShowHumidity() {
		return true;
	}

	@Override
	protected DispPanelMode[] getModeChild() {
		// Without battery support slot 0 stays null.
		mDispPanelModes = new DispPanelMode[PANEL_MODE_LENGTH];

		if(rfWuKongDev.isSupportBattery()){
			PowerMode pm_power = buildPowerMode();
			pm_power.setImageResource(R.drawable.level_list_battery_status);
			pm_power.setImageLevel(100);
			pm_power.setText("100%");
			mDispPanelModes[PANEL_MODE_POWER] = pm_power;
		}

		ImageViewMode im_fan = buildImageViewMode();
		im_fan.setImageResource(R.drawable.tcm_mode_fan_ic);
		mDispPanelModes[PANEL_MODE_FAN] = im_fan;

		ImageViewMode im_speed = buildImageViewMode();
		im_speed.setImageResource(R.drawable.level_list_wukong_mode_speed);
		im_speed.setImageLevel(0);
		mDispPanelModes[PANEL_MODE_SPEED] = im_speed;

		return mDispPanelModes;
	}

	private void onClickTimerOnOff(){
		// Quick on/off needs both the support flag and a non-null shortcut object.
		if(!slave.is_support_public_shortcuts_onoff || slave.shortcuts_onoff == null){
			AlertToast.showAlertCenter(this, getString(R.string.common_dev_not_support));
			return;
		}
		// Schedules the opposite of the current power state.
		clickTime(!rfWukongState.isPowerOn(), slave.shortcuts_onoff);
	}

	private void onClickTimer(){
		// The timer page opens only for a single device; in group mode the tap does nothing.
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			UIHelper.showRFTimerPage(this, handle);
		}
	}

	private void onClickPower(){
		// Power is flipped locally and sent, then the whole panel is redrawn because most widgets
		// depend on power.
		rfWukongState.setPowerOpposStatus();
		if(MyUtils.isArrayEmpty(mGroupHandles)) {
			rfWukongState.ctrlPower(handle);
		} else {
			rfWukongState.ctrlPower(mGroupHandles);
		}
		refreshUI();
		userClickSendCmdEvent();
	}

	private void onClickWindTo(){
		// Toggles 0 to 1; any nonzero value becomes 0.
		byte temp = (byte)(rfWukongState.wind_direct==0 ? 1 : 0);
		rfWukongState.wind_direct = temp;
		if(MyUtils.isArrayEmpty(mGroupHandles)) {
			rfWukongState.ctrlWindDirect(handle);
		} else {
			rfWukongState.ctrlWindDirect(mGroupHandles);
		}
		refreshExtraMode();
		userClickSendCmdEvent();
	}

	private void onClickMode(){
		rfWukongState.mode = getNextMode(rfWukongState);
		if(MyUtils.isArrayEmpty(mGroupHandles)) {
			rfWukongState.ctrlMode(handle);
		}else{
			rfWukongState.ctrlMode(mGroupHandles);
		}
		refreshCurMode(rfWukongState.isPowerOn(), rfWukongState.mode);
		userClickSendCmdEvent();
	}

	private void onClickSpeed(){
		// Speed steps downward and wraps: 3 to 2 to 1 to 0 to 3. For example a wind of 0 gives -1,
		// which is reset to 3, and a wind of 5 gives 4, which is also reset to 3.
		int speed = rfWukongState.wind-1;
		if(speed<0 || speed>3){
			speed = 3;
		}
		rfWukongState.wind= (byte)speed ;

		if(MyUtils.isArrayEmpty(mGroupHandles)) {
			rfWukongState.ctrlWind(handle);
		} else {
			rfWukongState.ctrlWind(mGroupHandles);
		}
		refreshExtraMode();
		userClickSendCmdEvent();
	}

	private void onClickCustomKey(int idx){
		return;
	}

	/**
	 * Computed from the field rfWukongState; the only caller passes that same object. Mode 4 wraps
	 * to 0 if auto mode is supported and otherwise to 1, while any other mode advances by one,
	 * e.g. 2 gives 3.
	 */
	private byte getNextMode(@NonNull RfWukongStat rfWukongStat){
        byte mode;
        if(rfWukongState.mode == 4){
        	if(rfWuKongDev!=null && rfWuKongDev.isSupportAutoMode())
		        mode = 0;
        	else
        		mode=1;
		}else{
			mode = (byte)(rfWukongState.mode+1);
		}
		return mode;
	}


	@Override
	protected void gridItemClick(int idx) {
		// Taps within 300 ms of the previous one are ignored.
		if(AppTimerManager.clickInTime(300L)) return;
		// Slave status 2 is treated as online; any other status blocks every control.
		if(slave==null || slave.status != 2 || rfWukongState==null){
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}
		// Only panels with a null group array are sent to matching; an empty non-null array is
		// not.
		if(rfWukongState.isIrIdInvalid() && mGroupHandles==null){
			showGotoMatchPageDialog();
			return;
		}
		// Index 1 is the power tile: sound 3 when turning on, 2 when turning off, and 1 for every
		// other tile.
		if(idx==PANEL_MODE_POWER+1)
		{
			if(!rfWukongState.isPowerOn()){
				soundUtls.playSound(3);
			}else{
				soundUtls.playSound(2);
			}
		}else{
			soundUtls.playSound(1);
		}

		// Tile indices 0 to 5 are fixed here, in MyGridViewData and in getGridChildView, so all
		// three must change together.
		switch (idx) {
			case 0: // 快定时
				onClickTimerOnOff();
				break;
			case 1: // 电源
				onClickPower();
				break;
			case 2: // 风向
				onClickWindTo();
				break;
			case 3: // 定时
				onClickTimer();
				break;
			case 4: // 模式
				onClickMode();
				break;
			case 5: // 风速
				onClickSpeed();
				break;
			default:
				onClickCustomKey(idx);
				break;
		}
	}

	/**
	 * Confirming opens the code match page for this handle; cancelling only closes the dialog.
	 */
	final void showGotoMatchPageDialog(){
		final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(this);
		dialog.setTitle(getString(R.string.pop_kind_remind));
		dialog.setMsg(getString(R.string.v3_board_unmatch_dialog_msg));
		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoRFWukongMatchPage();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	final void gotoRFWukongMatchPage(){
		Bundle b=new Bundle();
		b.putInt("handle", handle);
		UIHelper.showFDPEncodeMatchPage(this, b );
	}

	final void gotoParamAjustPage() {
		Intent i = new Intent();
		i.putExtra("handle", handle);
		i.setClass(this, FDPParamAdjustActivity.class);
		startActivity(i);
	}
	
	/**
	 * msg stays null when both dev and slave look online. The final call then runs with null while
	 * online, runs with the offline text if no error is already shown, and is skipped when an
	 * error is already shown.
	 */
	private void checkPageStatus()
    {
        String msg = null;
        if (null == dev ||  !dev.is_online) { msg = getString(R.string.sys_dev_offline); }
        if (null == slave || slave.status != 2) { msg = getString(R.string.sys_dev_offline); }
        if (null == msg || !isShownErrTopMessage()) { showErrTopMessage(msg); }
    }

	@Override  
	protected void CallbackHandler(int msgid, int handle, int param) {
		switch (msgid) {
			case 4:
				if(isRefreshEnable()){
					if(initOrRefreshDevData()){
						Log.Activity.d("UI refresh:Info modify event come, and refresh ui");
						refreshUI();
					}
				}

				checkStatus(msgid, handle, dev);
				checkPageStatus();
				break;
			case 1251:
				AlertToast.showAlertCenter(getBaseContext(),getString(R.string.v3_board_control_unsuccessfully));
				break;
			case 1254:
				AlertToast.showAlertCenter(getBaseContext(),getString(R.string.v3_board_control_unsuccessfully));
				break;
			case 1261: // 未对码
				if(mGroupHandles==null && !isEventToMatchPage){
					gotoRFWukongMatchPage();
					AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
					isEventToMatchPage = true;
				}
				break;
		}
	}
	
	@Override
	protected View getGridChildView(int pos) {
		View v;
		// Positions 6 and above get no view, which matches the six handled tiles.
		if(pos >= 6){
			v = null;
		}else
			v = super.getGridChildView(pos);
		return v;
	}


	/**
	 * Grid tile model: supplies the icon, colour and enabled flag for tile idx from the current
	 * slave and state.
	 */
	private class MyGridViewData implements GridItemData{
		int idx;
		public MyGridViewData(int idx){
			this.idx = idx;
		}

		@Override
		public Object getContent() {
			Object sc ;
			switch (idx){
				case 0:
					// When powered on the quick-timer tile shows the timer-off icon, since the
					// next quick action would switch off.
					sc = rfWukongState.isPowerOn() ?
							R.drawable.tcm_ctrl_timer_off : R.drawable.tcm_ctrl_timer_on;
					break;
				case 1:
					sc = R.drawable.tcm_ctrl_power;
					break;
				case 2:
					sc = R.drawable.tcm_ctrl_fan;
					break;
				case 3:
					sc = R.drawable.tcm_ctrl_timer;
					break;
				case 4:
					sc = R.drawable.tcm_ctrl_mode;
					break;
				case 5:
					sc = R.drawable.tcm_ctrl_speed;
					break;
				default:
					sc = "Unkown";
					break;
			}
			return sc;
		}

		@Override
		public int getColor() {
			return isEnabled() ? mDispPanelBackgroudColor : mGridItemUnabledColor;
		}

		@Override
		public boolean isEnabled() {
			boolean  isEnabled = true;
			// Tile 0 depends on shortcut support, tiles 1 and 3 are always enabled, and all others
			// need the power on.
			if(idx == 0){
				isEnabled = slave.is_support_public_shortcuts_onoff;
			} else if ( idx != 3 && idx != 1){
				isEnabled = rfWukongState.isPowerOn();
			}
			return isEnabled;
		}
	}
}
