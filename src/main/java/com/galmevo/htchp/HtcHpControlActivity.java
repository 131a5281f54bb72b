/*
 * Shows and controls one heat pump identified by an integer handle passed in the launching intent.
 * Device state is read by handle, then rendered as the set temperature, mode, timer text, run
 * state, load indicators and tank temperature. The buttons send a copy of the device's user config
 * with one field changed through CLib.ClTbCtrlStat, update the screen right away, and raise
 * opCount. refreshViews leaves the screen alone while opCount is above zero, and CallbackHandler
 * lowers opCount again on the results 1297 and 1298. refreshViews uses the views looked up in
 * initSubView, so those lookups must have run before initView.
 */
package com.galmevo.htchp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.clib.HtchpFaultStat;
import com.ixnezo.clib.HtchpUserConfig;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The screen is redrawn from device data by refreshViews. That happens when the screen is built,
 * in onStart and onResume, and on callback types 1 to 4 and 11.
 */
public class HtcHpControlActivity extends BaseActivity {

	/**
	 * Device handle taken from the intent's "handle" extra, 0 if the extra is absent. It is used
	 * for every device lookup and control call and is passed on to each child screen.
	 */
	int handle;
	private TextView tvTemp;
	private TextView tvTempUnit;
	private TextView tvMode;
	private TextView tvTimerDesc;
	private TextView tvRunState;
	private TextView tvWaterboxTemp;
	private ImageButton ibPower;
	private ImageButton ibMode;
	private ImageButton ibFault;

	private RelativeLayout rlDisplay;
	private RelativeLayout  rlButtonsTopLeft;
	private RelativeLayout rlButtonsTopRight;
	private FrameLayout rlButtonBottomLeft;
	private FrameLayout rlButtonBottomCenter;
	private FrameLayout rlButtonBottomRight;

	private LinearLayout llRunState;

	/**
	 * Icon and label pairs for load bits 0 to 3 of fault_stat.load_state, in bit order.
	 */
	private ImageView[] ivLoadStat = new ImageView[4];
	private TextView[] tvLoadStat = new TextView[4];


	private ImageView ivTempWrapper;
	private ImageView ivModeWrapper;
	private ImageButton ibTempAdd;
	private ImageButton ibTempCut;
	private ImageView ivTemp;
	private ImageButton ibParamSettings;
	private ImageButton ibTimer;
	private ImageButton ibDetail;

	private ImageView wraperParam;
	private ImageView wraperTimer;
	private ImageView wraperDetail;
	private ImageView ivDetailBg;
	private ImageView ivTimerBg;
	private ImageView ivParamSettingsBg;

	private ImageView ivRunstate;
	private ImageView ivMode;

	private String[] runStateDesc;
	private String[] loadStateDesc;
	/**
	 * Count of control commands sent that have not yet been answered by callback 1297 or 1298.
	 * refreshViews does nothing while this is above zero, so device data that arrives late cannot
	 * overwrite a value just set.
	 */
	private int opCount=0;
	/**
	 * Sound played after a click: 1 by default, or 2 or 3 as chosen by onClickPower.
	 */
	private int soundType=1;
	/**
	 * Subtracted from the raw tank-bottom reading before it is shown.
	 */
	private static final int TEMP_MINUS_VALUE = 30;
	/**
	 * Temperature limits and defaults per mode index, loaded from resources. Index 3 holds the
	 * limits used for mode 2 when the environment is below 19.
	 */
	private int[] tempMax;
	private int[] tempMin;
	private int[] tempDef;
	/**
	 * Last set temperature and mode read from the device. The temperature and mode buttons step
	 * these locally between refreshes.
	 */
	private int curTemp = 0;
	private int curMode = 0;
	/**
	 * Environment temperature from the last refresh. It decides whether mode 2 uses the limits at
	 * index 3.
	 */
	private int envTemp;
	
	private Timer timer=new Timer();  
	/**
	 * Posts message 0 to the handler when run. The null check keeps it from posting once onDestroy
	 * has cleared the handler.
	 */
	private TimerTask task = new TimerTask(){  
	@Override  
	public void run() {  
	    if(handler!=null){handler.sendEmptyMessage(0);} 
	}  
	};
	private SoundUtls soundUtls;

	/**
	 * Consumes message 0 after looking the device up. Any other message returns false, so it is
	 * not treated as handled.
	 */
	Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==0){
				DevInfo d=MyUtils.getDevByHandle(handle,isPhoneUser);
				if(d!=null && d.com_udp_info!=null){
				}
				return true;
			}
			return false;
		}
	});

  
	/**
	 * Requires the launching intent to carry extras; a null Bundle would throw here.
	 */
	private void getIntentData(){
		Bundle extras = getIntent().getExtras();
		handle = extras.getInt("handle", 0);
	}
	
    /**
     * The handle must be read before initData and initView, because initView looks up the device
     * and refreshes from it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_htchp_control);
        
        getIntentData();

        initData();
        initView();

    }

	@Override
	protected void onRestart() {
		super.onRestart();
		// 设置音效
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	/**
	 * Releases the sound pool and stops the timer. The handler is cleared so the timer task can no
	 * longer post to it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (soundUtls != null) {
			soundUtls.release();
			soundUtls = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		handler = null;
	}

	/**
	 * Loads the run-state labels, load-state labels and per-mode temperature arrays that
	 * refreshViews and the temperature buttons index into.
	 */
	private void initData(){
		// 初始化音效
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());

        runStateDesc = getResources().getStringArray(R.array.htchp_run_states);
        tempMax = getResources().getIntArray(R.array.htchp_mod_spec_temp_max);
        tempMin = getResources().getIntArray(R.array.htchp_mod_spec_temp_min);
        tempDef = getResources().getIntArray(R.array.htchp_mod_spec_temp_def);
        loadStateDesc = getResources().getStringArray(R.array.htchp_load_states);
    }
	/**
	 * Builds the overflow menu with five entries: settings, version check, reboot, introduction
	 * and about.
	 */
	private void initMoreMenu(){
		List<MoreMenuData> menuDatas = new ArrayList<MoreMenuData>();
		menuDatas.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
		menuDatas.add(new MoreMenuData(R.drawable.htchp_moremenu_vercheck, getString(R.string.htchp_moremenu_version_check)));
		menuDatas.add(new MoreMenuData(R.drawable.htchp_moremenu_reboot, getString(R.string.e_plug_sys_dev_reroot)));
		menuDatas.add(new MoreMenuData(R.drawable.htchp_moremenu_introduce, getString(R.string.htchp_moremenu_product_introduce)));
		menuDatas.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));
		setMoreMenu(true, menuDatas, new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int index,
					CharSequence menuText) {
				// The chosen entry is matched by comparing label text, so the labels must stay
				// distinct from one another.
				if(menuText.equals(getString(R.string.system_settings))){
					UIHelper.showSystemSettingPage(HtcHpControlActivity.this, handle ,8);
				}else if(menuText.equals(getString(R.string.htchp_moremenu_version_check))){
					Bundle b = new Bundle();
			        Intent intent = new Intent();
			        b.putInt("handle", handle);
					intent.putExtras(b);
					intent.setClass(HtcHpControlActivity.this, HtcHpVersionActivity.class);
					HtcHpControlActivity.this.startActivity(intent);
				}else if(menuText.equals(getString(R.string.e_plug_sys_dev_reroot))){
					DevInfo d=MyUtils.getDevByHandle(handle, isPhoneUser);
					// The reboot dialog opens only for a device that is found and online;
					// otherwise a toast reports it as offline.
					if(d!=null && d.is_online){
					   showRebootDialog(d);
					}else{
						AlertToast.showAlert(HtcHpControlActivity.this, getString(R.string.sys_dev_offline));
					}
				}else if(menuText.equals(getString(R.string.htchp_moremenu_product_introduce))){
					Bundle b = new Bundle();
			        Intent intent = new Intent();
			        b.putInt("handle", handle);
					intent.putExtras(b);
					intent.setClass(HtcHpControlActivity.this, HtcHpIntroduceActivity.class);
					HtcHpControlActivity.this.startActivity(intent);
				}else if(menuText.equals(getString(R.string.sys_settings_about))){
					UIHelper.showEPlugDevAboutPage(HtcHpControlActivity.this, handle);
				}else if(menuText.equals(getString(R.string.v3_list_back_title))){
					showBindTip = true;
					finish();
				}
			}
		});
	}
	/**
	 * The power, param, timer and detail buttons and their wrappers always get main_color. The
	 * temperature and mode controls get main_color when on and the offline colour when off.
	 */
	private void setViewByOnoff(boolean v){
		final int color2 = getResources().getColor(R.color.main_offline);
		ibPower.setColorFilter(main_color);
		ibParamSettings.setColorFilter(main_color);
		ibTimer.setColorFilter(main_color);
		ibDetail.setColorFilter(main_color);
		wraperParam.setColorFilter(main_color);
		wraperTimer.setColorFilter(main_color);
		wraperDetail.setColorFilter(main_color);

		if (v){
			ivTempWrapper.setColorFilter(main_color);
			ivModeWrapper.setColorFilter(main_color);
			ibTempAdd.setColorFilter(main_color);
			ibTempCut.setColorFilter(main_color);
			ivTemp.setColorFilter(main_color);
			ibMode.setColorFilter(main_color);
		}else{
			ivTempWrapper.setColorFilter(color2);
			ivModeWrapper.setColorFilter(color2);
			ibTempAdd.setColorFilter(color2);
			ibTempCut.setColorFilter(color2);
			ivTemp.setColorFilter(color2);
			ibMode.setColorFilter(color2);
		}
	}

	/**
	 * Shows the fault button if any reported fault bit or guard bit is in the valid-bit list for
	 * its kind. Otherwise the button is removed from the layout.
	 */
	private void showFaultButton(HtcHp d){
		int f = 0;
		if (d.fault_stat.dev_fault != 0){
			ArrayList<Integer> devFaultArr = MyUtils.getSetBits(d.fault_stat.dev_fault);
			for(int i = 0; i < devFaultArr.size(); i++) {
				for (int jj = 0; jj < HtchpFaultStat.faultValidBit.length; jj++) {
					// Counts only when the entry at position i is 1 and that position appears in
					// faultValidBit. The outer loop stops at the first match.
					if (devFaultArr.get(i) == 1 && i == HtchpFaultStat.faultValidBit[jj]) {
						f = 1;
						break;
					}
				}
				if (f == 1){
					break;
				}
			}
		}
		// Guard bits are checked only when no valid fault bit was found.
		if (f == 0){
			if (d.fault_stat.dev_guard != 0){
				ArrayList<Integer> devFaultArr = MyUtils.getSetBits(d.fault_stat.dev_guard);
				for(int i = 0; i < devFaultArr.size(); i++) {
					for (int jj = 0; jj < HtchpFaultStat.protectValidBit.length; jj++) {
						if (devFaultArr.get(i) == 1 && i == HtchpFaultStat.protectValidBit[jj]) {
							f = 1;
							break;
						}
					}
					if (f == 1){
						break;
					}
				}
			}
		}

		if (f != 0){
			ibFault.setVisibility(View.VISIBLE);
		}else{
			ibFault.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies device state to the screen. It is skipped entirely while commands are still waiting
	 * for a reply. If the device or its data is missing, only the controls are greyed out.
	 */
	private void refreshViews(){
	        if (opCount <= 0) {
	        	tvTempUnit.setText(MyUtils.getTempUintString(this));
				DevInfo devInfo = MyUtils.getDevByHandle(handle,isPhoneUser);
	            if (devInfo != null && devInfo.com_udp_info != null) {
					HtcHp d = (HtcHp)devInfo.com_udp_info.device_info;
	                if (d != null) {
	                	int temp = d.u_config.temp;
						int modeIndex = d.u_config.work_mode;
						envTemp = d.temp_info.env_temp;
						// In mode 2 with a cold environment, the limits at index 3 are used
						// instead. For example, work_mode 2 with env_temp 15 gives modeIndex 3.
						if (modeIndex == 2 && envTemp < 19){
							modeIndex++;
						}
						// A reported mode above 2 is pulled back to 2 and the displayed temperature
						// is replaced by the mode-2 default. The 3 produced for a cold environment
						// is kept.
						if (d.u_config.work_mode > 2){
							modeIndex = 2;
							temp = tempDef[modeIndex];
						}
						{
	                		// Values outside the mode's range show that mode's default. For
	                		// example, if tempMax is 55 and the device reports 60,
	                		// tempDef[modeIndex] is shown instead.
	                		if (temp > tempMax[modeIndex]	|| temp < tempMin[modeIndex]) {
	                			temp = tempDef[modeIndex];
	                		}
	                	}

                		// Converted to the user's chosen unit, which is also the unit shown in
                		// tvTempUnit.
                		tvTemp.setText(""+MyUtils.getDisplayTemp(this, temp));
	                	tvMode.setText(d.getModeDesc());
						showFaultButton(d);

	                	String t = devInfo.com_udp_info.getTimerNextAction(this, devInfo);
	                	if (t != null && t.length() != 0) {
		                	tvTimerDesc.setVisibility(View.VISIBLE);
	                		tvTimerDesc.setText(t);
	                	} else {
		                	tvTimerDesc.setVisibility(View.INVISIBLE);
	                	}

						setViewByOnoff(d.u_config.onoff);

	                	// These keep the raw device values, not the clamped display value, so the
	                	// plus and minus buttons step from what the device reports.
	                	curTemp = d.u_config.temp;
	                	curMode = d.u_config.work_mode;
	                	boolean onoff = d.u_config.onoff;
	                	setViewClickable(onoff);
	                	// One value from slave_onoff selects the run-state label and icon. Labels
	                	// are indexed by that value, and only 1 to 5 and 8 show the container.
	                	int load_state_work = MyUtils.getSetBit(d.fault_stat.slave_onoff);
	                	if(load_state_work==1){
	                		llRunState.setVisibility(View.VISIBLE);
	                		tvRunState.setText(runStateDesc[load_state_work]);
	                		ivRunstate.setImageDrawable(getResources().getDrawable(R.drawable.htchp_heat));
	                	}else if(load_state_work==2){
	                		llRunState.setVisibility(View.VISIBLE);
	                		tvRunState.setText(runStateDesc[load_state_work]);
	                		ivRunstate.setImageDrawable(getResources().getDrawable(R.drawable.htchp_cold));
	                	}else if(load_state_work==3){
	                		llRunState.setVisibility(View.VISIBLE);
	                		tvRunState.setText(runStateDesc[load_state_work]);
	                		ivRunstate.setImageDrawable(getResources().getDrawable(R.drawable.htchp_frezz_protect));
	                	}else if(load_state_work==4){
	                		llRunState.setVisibility(View.VISIBLE);
	                		tvRunState.setText(runStateDesc[load_state_work]);
	                		ivRunstate.setImageDrawable(getResources().getDrawable(R.drawable.htchp_deforest));
	                	}else if(load_state_work==5){
	                		llRunState.setVisibility(View.VISIBLE);
	                		tvRunState.setText(runStateDesc[load_state_work]);
	                		ivRunstate.setImageDrawable(getResources().getDrawable(R.drawable.htchp_keep_warm));
	                	}else if(load_state_work==8){
	                		llRunState.setVisibility(View.VISIBLE);
	                		tvRunState.setText(runStateDesc[load_state_work]);
	                		ivRunstate.setImageDrawable(getResources().getDrawable(R.drawable.htchp_heat_water));
	                	}else{
	                		llRunState.setVisibility(View.GONE);
	                	}


	                	// bit 5 of the load state marks the electric heater as running
	                	boolean isElecOpen = false;
	                	// Reads entry 5, so the returned list must have at least six entries.
	                	ArrayList<Integer> loadStatArr = MyUtils.getSetBits(d.fault_stat.load_state);
	                	if (loadStatArr.get(5) == 1) {
	                		isElecOpen = true;
	                	} else {
	                		isElecOpen = false;
	                	}

	                	int opened_color = getResources().getColor(R.color.white);
	                	final int closed_color = getResources().getColor(R.color.htchp_control_gray);
	                	final int oncolor = getResources().getColor(R.color.htchp_orange);
	                	final int offcolor = getResources().getColor(R.color.yellow);

	                	// Lit loads are white and unlit ones grey. Load 2 is the exception: it
	                	// shows orange with label 5 when bit 5 is set, or yellow with label 2 when
	                	// it is not.
	                	for (int i = 0; i < ivLoadStat.length; i++) {
	                		if (loadStatArr.get(i) == 1) {
	                			if (i == 2) {
		                			if (isElecOpen){
			                			ivLoadStat[i].setColorFilter(oncolor);
			                			tvLoadStat[i].setText(loadStateDesc[5]);
		                			}else{
			                			ivLoadStat[i].setColorFilter(offcolor);
			                			tvLoadStat[i].setText(loadStateDesc[2]);
		                			}
	                			}else{
		                			ivLoadStat[i].setColorFilter(opened_color);

	                			}
	                		}else{
		                		ivLoadStat[i].setColorFilter(closed_color);
	                		}
	                	}
	                	// For example, a raw tankbottom_temp of 75 displays as 45.
	                	tvWaterboxTemp.setText(""+(d.temp_info.tankbottom_temp-TEMP_MINUS_VALUE));
	                }
	            } else {
	            	setViewByOnoff(false);
	            }
	        }
	}
    /**
     * Sets the title to the device's name, or a fixed title when the handle finds no device, then
     * builds the menu and draws the first state.
     */
    private void initView() {	
		setBackButtonVisibility(true);
		setTitleVisibility(true);
		DevInfo d=MyUtils.getDevByHandle(handle,isPhoneUser);
		if(d==null){
			setTitle(getString(R.string.htchp_control_title));
		}else{
			setTitle(d.getShowName());
		}
		


		//菜单
		initMoreMenu();

		refreshViews();
    }

    @Override
    protected void initSubView(){
		rlDisplay = (RelativeLayout) findViewById(R.id.layout_display);
		tvTemp = (TextView) findViewById(R.id.temp);
		tvTempUnit = (TextView) findViewById(R.id.temp_unit);
		tvMode = (TextView) findViewById(R.id.mod_desc);
		ibFault = (ImageButton) findViewById(R.id.fault_button);
		tvTimerDesc = (TextView) findViewById(R.id.timer_desc);

		rlButtonsTopLeft = (RelativeLayout) findViewById(R.id.layout_buttons_top_left);
		ivTempWrapper = (ImageView) findViewById(R.id.img_temp_background);
		ivTemp = (ImageView) findViewById(R.id.iv_temp_thermometer);
		ibTempAdd = (ImageButton) findViewById(R.id.temp_add);
		ibTempCut = (ImageButton) findViewById(R.id.temp_cut);
		ibPower = (ImageButton) findViewById(R.id.button_power);

		rlButtonsTopRight = (RelativeLayout) findViewById(R.id.layout_buttons_top_right);
		ivModeWrapper = (ImageView) findViewById(R.id.img_mode_background);
		ibMode = (ImageButton) findViewById(R.id.button_mode);

		rlButtonBottomLeft = (FrameLayout) findViewById(R.id.layout_buttons_bottom_left);
		ibParamSettings = (ImageButton) findViewById(R.id.button_param_settings);


		rlButtonBottomCenter = (FrameLayout) findViewById(R.id.layout_buttons_bottom_center);
		ibTimer = (ImageButton) findViewById(R.id.button_timer);

		rlButtonBottomRight = (FrameLayout) findViewById(R.id.layout_buttons_bottom_right);
		ibDetail = (ImageButton) findViewById(R.id.button_detail);

		ivRunstate = (ImageView) findViewById(R.id.run_state_desc);
		tvRunState = (TextView) findViewById(R.id.run_state_label);
		llRunState = (LinearLayout) findViewById(R.id.run_state_container);

		ivLoadStat[0] = (ImageView) findViewById(R.id.load_state_desc1);
		ivLoadStat[1] = (ImageView) findViewById(R.id.load_state_desc2);
		ivLoadStat[2] = (ImageView) findViewById(R.id.load_state_desc3);
		ivLoadStat[3] = (ImageView) findViewById(R.id.load_state_desc4);
		tvLoadStat[0] = (TextView) findViewById(R.id.load_state_label1);
		tvLoadStat[1] = (TextView) findViewById(R.id.load_state_label2);
		tvLoadStat[2] = (TextView) findViewById(R.id.load_state_label3);
		tvLoadStat[3] = (TextView) findViewById(R.id.load_state_label4);
		tvWaterboxTemp = (TextView) findViewById(R.id.waterbox_temp);

		wraperParam = (ImageView) findViewById(R.id.wraper_param);
		wraperTimer = (ImageView) findViewById(R.id.wraper_timer);
		wraperDetail = (ImageView) findViewById(R.id.wraper_detail);

    	setSubViewOnClickListener(findViewById(R.id.fault_button));
    	setSubViewOnClickListener(findViewById(R.id.temp_add));
    	setSubViewOnClickListener(findViewById(R.id.temp_cut));
    	setSubViewOnClickListener(findViewById(R.id.button_power));
    	setSubViewOnClickListener(findViewById(R.id.button_mode));
    	setSubViewOnClickListener(findViewById(R.id.button_param_settings));
    	setSubViewOnClickListener(findViewById(R.id.button_timer));
    	setSubViewOnClickListener(findViewById(R.id.button_detail));
    }

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Reset before dispatch, so only onClickPower can change the sound played for this click.
		soundType = 1;
		if (v != null){
			int id = v.getId();
			if (id == R.id.fault_button){
				onClickFault();
			}else if (id == R.id.temp_add){
				onClickTempAdd();
			}else if (id == R.id.temp_cut){
				onClickTempCut();
			}else if (id == R.id.button_power){
				onClickPower();
			}else if (id == R.id.button_mode){
				onClickMod();
			}else if (id == R.id.button_param_settings){
				onClickParamSetting();
			}else if (id == R.id.button_timer){
				onClickTimer();
			}else if (id == R.id.button_detail){
				onClickDetail();
			}

			soundUtls.playSound(soundType);
		}

		return;
	}

	/**
	 * Opens the detail screen for this device, passing the handle under "handle".
	 */
	public void onClickDetail(){
		Bundle b = new Bundle();
		Intent intent = new Intent();
		b.putInt("handle", handle);
		intent.putExtras(b);
		intent.setClass(HtcHpControlActivity.this, HtcHpDetailActivity.class);
		HtcHpControlActivity.this.startActivity(intent);
	}

	/**
	 * Opens the timer list for this device, passing the handle under "handle".
	 */
	public void onClickTimer(){
		Bundle b = new Bundle();
		Intent intent = new Intent();
		b.putInt("handle", handle);
		intent.putExtras(b);
		intent.setClass(HtcHpControlActivity.this, SmartSocketTimerListActivity.class);
		HtcHpControlActivity.this.startActivity(intent);
	}

	/**
	 * Opens the parameter settings screen for this device, passing the handle under "handle".
	 */
	public void onClickParamSetting(){
		Bundle b = new Bundle();
		Intent intent = new Intent();
		b.putInt("handle", handle);
		intent.putExtras(b);
		intent.setClass(HtcHpControlActivity.this, HtcHpParamActivity.class);
		HtcHpControlActivity.this.startActivity(intent);
	}

	/**
	 * Opens the fault screen for this device, passing the handle under "handle".
	 */
	public void onClickFault(){
		Bundle b = new Bundle();
		Intent intent = new Intent();
		b.putInt("handle", handle);
		intent.putExtras(b);
		intent.setClass(HtcHpControlActivity.this, HtcHpBreakdownActivity.class);
		HtcHpControlActivity.this.startActivity(intent);
	}

	/**
	 * Advances curMode through HtcHp.incMod and sends it in a copy of the current config. A failed
	 * send shows an alert.
	 */
	public void onClickMod(){
		HtcHp d = (HtcHp)(ShareData.getDevTypeCallback().getSubDevInfo(handle, isPhoneUser));
        if (d != null) {
			HtchpUserConfig c = new HtchpUserConfig(d.u_config);
			curMode = HtcHp.incMod(curMode);
			c.work_mode = curMode;
            int ret = CLib.ClTbCtrlStat(handle, c);
            if (ret != 0) {
                showAlert(getString(R.string.htchp_ctrl_fail));
            }
            // Raised whether or not the send returned 0, which holds off refreshes until a
            // callback lowers the count.
            opCount++;
			tvMode.setText(d.getModeDesc());
        }
	}

	/**
	 * Sends the opposite of the device's current power state. The dependent buttons are enabled or
	 * disabled to match at once, without waiting for a refresh.
	 */
	public void onClickPower(){
		HtcHp d = (HtcHp)(ShareData.getDevTypeCallback().getSubDevInfo(handle, isPhoneUser));
        if (d != null) {
			HtchpUserConfig c = new HtchpUserConfig(d.u_config);
			c.onoff = !d.u_config.onoff;
			// Sound 3 plays when switching on, sound 2 when switching off.
			soundType = c.onoff?3:2;
            int ret = CLib.ClTbCtrlStat(handle, c);
            if (ret != 0) {
                showAlert(getString(R.string.htchp_ctrl_fail));
            }
            opCount++;
			setViewClickable(c.onoff);
        }
	}

	/**
	 * Lowers the set temperature by one while it stays above the mode's minimum. The minimum uses
	 * the same mode-2 cold substitution as refreshViews. For example, with curTemp 40 and a
	 * minimum of 35, the value 39 is sent and shown.
	 */
	public void onClickTempCut(){
		int modeIndex = curMode;
		if (modeIndex == 2 && envTemp < 19){
			modeIndex++;
		}
		if (curTemp > tempMin[modeIndex])
		{
			HtcHp d = (HtcHp)(ShareData.getDevTypeCallback().getSubDevInfo(handle, isPhoneUser));
	        if (d != null) {
				HtchpUserConfig c = new HtchpUserConfig(d.u_config);
				// Pre-decrement: curTemp changes locally even before the device confirms, so
				// repeated taps keep stepping down.
				c.temp = --curTemp;
	            int ret = CLib.ClTbCtrlStat(handle, c);
	            if (ret != 0) {
	                showAlert(getString(R.string.htchp_ctrl_fail));
	            }
	            opCount++;
	            tvTemp.setText(Integer.toString(c.temp));
			}
		}
	}

	
	/**
	 * Raises the set temperature by one while it is below the mode's maximum. For example, with
	 * curTemp 54 and tempMax 55, the value 55 is sent, and a further tap does nothing.
	 */
	public void onClickTempAdd(){
		int modeIndex = curMode;
		if (modeIndex == 2 && envTemp < 19){
			modeIndex++;
		}
		if (curTemp < tempMax[modeIndex])
		{
			HtcHp d = (HtcHp)(ShareData.getDevTypeCallback().getSubDevInfo(handle, isPhoneUser));
	        if (d != null) {
				HtchpUserConfig c = new HtchpUserConfig(d.u_config);
				c.temp = ++curTemp;
	            int ret = CLib.ClTbCtrlStat(handle, c);
	            if (ret != 0) {
	                showAlert(getString(R.string.htchp_ctrl_fail));
	            }
	            opCount++;
	            tvTemp.setText(Integer.toString(c.temp));
	        }
		}
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        refreshViews();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        refreshViews();
    }
    
    private void showAlert(String msg) {
    	AlertToast.showAlert(this, msg);
    }

	/**
	 * Opens the reboot confirmation dialog for the device's handle, showing its formatted serial
	 * number.
	 */
	public void showRebootDialog(DevInfo d){
		CustomSlidDialog dialog=CustomSlidDialog.msgDevRebootDialog(this, d.handle, MyUtils.formatSnShow(d.sn));
		dialog.show();
	}
    /**
     * Only the temperature and mode buttons are blocked when the device is off; power and the
     * navigation buttons stay usable.
     */
    private void setViewClickable(boolean b){
    	ibTempAdd.setClickable(b);
    	ibTempCut.setClickable(b);
    	ibMode.setClickable(b);
	}

	@Override
	protected void CallbackHandler(int type, int para1, int para2) {
		switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
            	refreshViews();
                break;
            case 1297:
            	opCount--;
            	break;
            case 1298:
            	opCount--;
            	showAlert(getString(R.string.htchp_ctrl_fail));
            	break;
            default:
                break;
        }
	}
}
