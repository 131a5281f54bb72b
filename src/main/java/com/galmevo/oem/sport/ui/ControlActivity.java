/*
 * Shows and controls one thermostat device whose handle comes from the launching intent's "handle"
 * extra. State is read from SportDev into sbtThermo on resume and on matching device events, then
 * drawn as four indicator rows and a grid of nine operation buttons. A button click edits that
 * local copy, redraws it and sends it. Power goes out at once; the other buttons wait for a 600 ms
 * debounce, which picks the smart-mode call or the full-state call from the last button pressed.
 * allowRefresh is shared between sending and the event callback, so a reload cannot overwrite
 * edits before the device reports the result.
 */
package com.galmevo.oem.sport.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SbtCtrlWork;
import com.ixnezo.clib.SbtThermostat;
import com.ixnezo.common.OemUIHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.SportDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class ControlActivity extends BaseActivity {

	/**
	 * Tags stored in last_click_btn_type so the delayed runnable knows which command to send. Only
	 * MODE_AUTO and MODE_HANDE change its choice; every other tag leads to the full-state send.
	 */
	private static final int LAST_CLICK_MODE = 1;
	private static final int LAST_CLICK_POWER = 2;
	private static final int LAST_CLICK_TEMP_ADD = 3;
	private static final int LAST_CLICK_MODE_AUTO = 4;
	private static final int LAST_CLICK_AUTO_SET = 5;
	private static final int LAST_CLICK_TEMP_PLUS = 6;
	private static final int LAST_CLICK_MODE_HANDE = 7;
	private static final int LAST_CLICK_SET = 8;
	private static final int LAST_CLICK_FAN = 9;

	/**
	 * Created during field initialisation, so it posts to the looper of the thread constructing
	 * the activity; it is used only for the debounced send.
	 */
	private Handler handler = new Handler();	
	
	int handle;
	private SbtThermostat sbtThermo;
	private SoundUtls soundUtls;
	private Resources res;
	private int clickColor;
	private int enable;
	private int disable;
	private int white;
	private int save;
	
	/**
	 * Cleared when a command goes out and set again when a success or failure event arrives. While
	 * false, event 4 does not reload state, so the locally edited values stay on screen.
	 */
	private boolean allowRefresh = true;
	private Bundle Extras;

	// 延时发送命令，按最后点击的按钮选择发送的命令
	private Runnable fastRunable;
	/**
	 * Written by each state-changing click and read by fastRunable when it fires, so only the last
	 * click inside the 600 ms window decides the command.
	 */
	int last_click_btn_type;
	
	private ImageView img_show_fz;
	private View v_show2;
	
	private ImageView img_show1_1;			//power
	private ImageView img_show1_2;			//save_mode
	private ImageView img_show2_1;			//valve_mode
	private ImageView img_show3_1;
	private ImageView img_show3_2;
	private ImageView img_show3_3;
	private ImageView img_show4_1;			// wind
	private ImageView img_show4_2;			//smart mode
	private TextView txt_room_temper;
	private TextView txt_room_temper_dig;
	private TextView txt_room_temper_unit;
	private TextView txt_set_temper;
	
	private View v1_oper1;
	private ImageView img_oper1_1;			//模式切换
	private View v1_oper2;
	private ImageView img_oper1_2;			//开关
	private View v1_oper3;
	private ImageView img_oper1_3;			//+号
	
	private View v2_oper1;
	private ImageView img_oper2_1;			//智能模式
	private View v2_oper2;					//定时
	private ImageView img_oper2_2;
	private View v2_oper3;
	private ImageView img_oper2_3;			// -
	private View v3_oper1;					//自动模式
	private ImageView img_oper3_1;
	private View v3_oper2;					//设置
	private ImageView img_oper3_2;			
	private View v3_oper3;
	private ImageView img_oper3_3;			//风速
	
	/**
	 * Icons for the nine operation buttons, in the same order as the images passed to
	 * addOperImgViewList (oper1_1 to oper3_3). setDefualtOperImg pairs them by index, so the two
	 * orders must match.
	 */
	private final static int OPERS_IMGS_RES[] = {
		R.drawable.sbt_ms,	
		R.drawable.sbt_kg,
		R.drawable.sbt_jia,
		R.drawable.sbt_bc,
		R.drawable.sbt_bcsz,
		R.drawable.sbt_jian,
		R.drawable.sbt_sd,
		R.drawable.sbt_sz,
		R.drawable.sbt_fs
	};
	
	/**
	 * Indexed directly by fan_speed, so it covers the values 0 to 3; showLedLine4 skips any other
	 * value.
	 */
	private final static int WIND_IMGS_RES[] = {
		R.drawable.sbt_zd,
		R.drawable.sbt_dfs,
		R.drawable.sbt_zfs,
		R.drawable.sbt_gfs
	};
	
	/**
	 * imgShowArrays leaves out the wind image img_show4_1, which changes through its drawable
	 * rather than a colour filter.
	 */
	private ArrayList<ImageView> imgOperArrays = new ArrayList<ImageView>();
	private ArrayList<ImageView> imgShowArrays = new ArrayList<ImageView>();
	private ArrayList<View> viewOperArrays = new ArrayList<View>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read first so handle is set before any device lookup, and colours and the
		// debounce runnable are prepared before the layout is set.
		super.onCreate(savedInstanceState);
		getExtas();
		initUtls();
		initRes();
		initFast();
		setContentView(R.layout.page_sbt_control);
		setTitleVisibility(true);
		setTitle(getString(R.string.slave_oem_sport));
		initTitle();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// State is re-read whenever the activity returns to the foreground, including after the
		// timer and settings pages opened from this screen.
		refreshData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the sound pool created in initUtls.
		soundUtls.release();
	}

	/**
	 * The click listener tells menu items apart by comparing the shown text with the string
	 * resources, so two entries must not share a label. The device is looked up again on each
	 * click. Settings open regardless of connection, while reboot needs a non-null online device
	 * and otherwise shows the offline toast.
	 */
	private void initTitle() {
		List<MoreMenuData> mMenuDataList = new ArrayList<MoreMenuData>();
		mMenuDataList.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
		mMenuDataList.add(new MoreMenuData(R.drawable.more_menu_reboot, 
				getString(R.string.sys_dev_reroot)));
		
		setMoreMenu(true, mMenuDataList, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dlg, int index, CharSequence mText) {
				DevInfo dev = SportDev.getDevInfo(isPhoneUser, handle);
				if (mText.equals(getString(R.string.system_settings))) {
					UIHelper.showSystemSettingPage(ControlActivity.this, handle, 3);
				} else if (mText.equals(getString(R.string.sys_dev_reroot))) {
					if (dev != null && dev.is_online) {
						showRebootDialog(dev);
					} else {
						AlertToast.showAlert(ControlActivity.this, 
								getString(R.string.sys_dev_offline));
					}
				}
			}
		});
	}
	
	/**
	 * Requires a non-null dev; the menu listener checks this and the online flag before calling.
	 */
	final void showRebootDialog(DevInfo dev) {
		CustomSlidDialog cmd = CustomSlidDialog.msgDevRebootDialog(this,
				dev.handle, MyUtils.formatSnShow(dev.sn));
		cmd.show();
	}

	/**
	 * Loads the display name and the thermostat state for handle, then redraws. After the
	 * fallback, sbtThermo is never null. Because the placeholder is invalid, refreshDisPlay
	 * returns at once and the default look set in initSubView stays.
	 */
	private void refreshData() {
		// The title is only updated when device info exists for the handle.
		DevInfo devInfo = SportDev.getDevInfo(isPhoneUser, handle);
		if (devInfo != null) {
			setTitle(devInfo.getShowName());
		}
		sbtThermo = SportDev.getSoprtInfo(isPhoneUser, handle);
		if(sbtThermo == null)  // no state available: fall back to fixed sample values
		{
			// Placeholder state used when the device has no data yet; it is marked invalid so it
			// is neither shown nor sent.
			sbtThermo = new SbtThermostat();
			sbtThermo.is_data_valid= false;
			sbtThermo.onoff = true;
			
			sbtThermo.temp = 26;
			sbtThermo.mode = 2;
			sbtThermo.fan_speed = 1;
			sbtThermo.auto_mode = 1;
			// showLedLine2 splits this value as tenths, so 345 would read as 34.5.
			sbtThermo.room_temp = 345;
		}
		if (sbtThermo != null){
			sbtThermo.sbtinfoPrint();
		}
		
		refreshDisPlay();
	}

	/**
	 * 更新空调按钮和指示灯状态
	 */
	private void refreshDisPlay() {
		// Nothing is redrawn for missing or placeholder data, so the screen keeps whatever it
		// showed last.
		if(sbtThermo == null || !sbtThermo.is_data_valid)
		{
			return;
		}
		// When on, all buttons are enabled in the main colour first, and then the row methods
		// re-colour or disable single buttons; that order lets their limits win. When off,
		// indicators are hidden with INVISIBLE so the layout keeps its space. All buttons are
		// greyed and disabled except power (oper1_2), which is re-enabled so the device can be
		// switched back on.
		if (sbtThermo.onoff) {
			setViewsVisiable( true, txt_room_temper_unit,txt_room_temper_dig, txt_set_temper, img_show4_1, imgShowArrays);
			setControlColor(main_color);
			setControlEnable(true);
			showLedDisplay();
			showOpersDisplay();
		} else {
			setViewsVisiable( false, txt_room_temper_unit,txt_room_temper_dig, txt_set_temper, img_show4_1, imgShowArrays);
			setControlColor(disable);
			setControlEnable(false);
			// GONE also removes the unit's space; setViewsVisiable makes it VISIBLE again the next
			// time the device is on.
			txt_room_temper_unit.setVisibility(View.GONE);
			txt_room_temper.setText(getString(R.string.sport_standby));
			setImgColorEnable(img_oper1_2, v1_oper2, true, enable);
		}
	}

	private void showLedDisplay() {
		showLedLine1();
		showLedLine2();
		showLedLine3();
		showLedLine4();
	}
	
	private void showOpersDisplay()
	{
		showOperLine1();
		showOperLine2();
		showOperLine3();
	}
	
	private void showLedLine1() {
		img_show1_1.setColorFilter(white);
		// Only mode 3 gives the save-mode lamp the save colour; every other mode leaves it dim.
		if (sbtThermo.mode == 3) {
			img_show1_2.setColorFilter(save);
		} else {
			img_show1_2.setColorFilter(enable);
		}
	}

	private void showLedLine2() {
		// Integer division and remainder split the tenths: 345 gives "34" and ".5".
		txt_room_temper.setText(""+sbtThermo.room_temp/10);
		txt_room_temper_dig.setText("."+sbtThermo.room_temp%10);
		if (sbtThermo.valve_mode == 1) {
			img_show2_1.setColorFilter(white);
		} else {
			img_show2_1.setColorFilter(enable);
		}
	}

	private void showLedLine3() {
		// All three lamps are dimmed first so that only the lamp for the current mode turns white.
		// Modes 0, 2 and 1 map to the first, second and third lamp; mode 3 lights none of them.
		img_show3_1.setColorFilter(enable);
		img_show3_2.setColorFilter(enable);
		img_show3_3.setColorFilter(enable);
		
		if (sbtThermo.mode == 0) {
			img_show3_1.setColorFilter(white);
		}
		if (sbtThermo.mode == 2) {
			img_show3_2.setColorFilter(white);
		}
		if (sbtThermo.mode == 1) {
			img_show3_3.setColorFilter(white);
		}
	}

	private void showLedLine4() {
		// The range check keeps the array index in bounds; an out-of-range value leaves the
		// previous wind icon in place.
		if (sbtThermo.fan_speed >= 0 && sbtThermo.fan_speed <= 3) {
			img_show4_1.setImageResource(WIND_IMGS_RES[sbtThermo.fan_speed]);
		}
		if (sbtThermo.auto_mode == 1) {
			img_show4_2.setColorFilter(white);
		} else {
			img_show4_2.setColorFilter(enable);
		}
		// The set point is inserted by replacing the R.string.sport_replce token inside the
		// template string.
		txt_set_temper.setText(getString(R.string.sport_settemp_default).replace(getString(R.string.sport_replce), String.valueOf(sbtThermo.temp)));
	}
	
	private void showOperLine1()
	{
		// Plus stays enabled only while temp is below both 32 and max_temp; for example, temp 31
		// with max_temp 30 disables it.
		if(sbtThermo.temp < 32 && sbtThermo.temp < sbtThermo.max_temp)
		{
			setImgColorEnable(img_oper1_3, v1_oper3, true, main_color);
		}
		else
		{
			setImgColorEnable(img_oper1_3, v1_oper3, false, disable);
		}
	}

	private void showOperLine2()
	{
		// Both auto buttons stay enabled; only their colour shows whether auto_mode is 1 (oper2_1
		// highlighted) or 0 (oper3_1 highlighted).
		if (sbtThermo.auto_mode == 1) {
			setImgColorEnable(img_oper2_1,v2_oper1,true, main_color);
		} else {
			setImgColorEnable(img_oper2_1, v2_oper1,true,enable);
		}
		
		// Minus mirrors the plus rule: temp must be above both 10 and min_temp, so temp 16 with
		// min_temp 16 disables it.
		if (sbtThermo.temp > 10 && sbtThermo.temp > sbtThermo.min_temp) {
			setImgColorEnable(img_oper2_3,v2_oper3,true, main_color);
		} else {
			setImgColorEnable(img_oper2_3, v2_oper3,false,disable);
		}
	}
	private void showOperLine3()
	{
		if (sbtThermo.auto_mode == 0) {
			setImgColorEnable(img_oper3_1,v3_oper1,true, main_color);
		} else {
			setImgColorEnable(img_oper3_1,v3_oper1, true, enable);
		}
	}
	
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Without valid data only the timer and settings pages open; no state is sent.
		if (sbtThermo == null || !sbtThermo.is_data_valid && v.getId() != R.id.oper2_2 && v.getId() != R.id.oper3_2) {
			return;
		}
		// The click sound plays for every accepted click, including the buttons that only open a
		// page.
		soundUtls.playSound(1);
		int viewId = v.getId();

		if (viewId == R.id.oper1_2) {
			
			// Power skips the debounce: it flips onoff and sends the full state at once. The
			// screen is not redrawn here, so it changes only when refreshData runs again.
			sbtThermo.onoff = !sbtThermo.onoff;
			sendCmd();
		} else {

			if (viewId == R.id.oper1_1) {
				last_click_btn_type = LAST_CLICK_MODE;
				// Mode cycles through 0 to 3 and wraps, so 3 becomes 0.
				sbtThermo.mode = (byte)((sbtThermo.mode+1)%4);
			}
			else if (viewId == R.id.oper1_2) {
				last_click_btn_type = LAST_CLICK_POWER;
				sbtThermo.onoff = !sbtThermo.onoff;
			}
			else if (viewId == R.id.oper1_3) {
				last_click_btn_type = LAST_CLICK_TEMP_ADD;
				// There is no bound check here. refreshDisPlay after the click disables plus once
				// temp reaches 32 or max_temp, which stops further clicks.
				sbtThermo.temp++;
			}
			else if (viewId == R.id.oper2_1) {
				last_click_btn_type = LAST_CLICK_MODE_AUTO;
				// oper2_1 and oper3_1 both toggle auto_mode between 0 and 1, and both lead
				// fastRunable to the smart-mode command.
				sbtThermo.auto_mode = (byte)((sbtThermo.auto_mode+1)%2);
			}
			else if (viewId == R.id.oper2_2) {
				OemUIHelper.showTimersPage(this, handle);
			}
			else if (viewId == R.id.oper2_3) {
				last_click_btn_type = LAST_CLICK_TEMP_PLUS;
				sbtThermo.temp--;
			}
			else if (viewId == R.id.oper3_1) {
				last_click_btn_type = LAST_CLICK_MODE_HANDE;
				sbtThermo.auto_mode = (byte)((sbtThermo.auto_mode + 1)%2);
			}
			else if (viewId == R.id.oper3_2) {
				OemUIHelper.showSettingsPage(this, handle);
			}
			else if (viewId == R.id.oper3_3) {
				last_click_btn_type = LAST_CLICK_FAN;
				// Wraps 3 back to 0, matching the four entries of WIND_IMGS_RES.
				sbtThermo.fan_speed = (byte)((sbtThermo.fan_speed + 1) % 4);
			}
			// The page-opening buttons only redraw. Every other button redraws at once and then
			// schedules the send, so the display shows edits before the device confirms them.
			if(viewId != R.id.oper2_2 && viewId != R.id.oper3_2)
			{
				refreshDisPlay();
				sendControlCmd();
			}
			else
			{
				refreshDisPlay();
			}
		}
	}
	
	private void sendControlCmd() {
		// Removing the pending runnable before reposting makes a burst of clicks send only once,
		// 600 ms after the last one: three plus clicks from 26 send 29 a single time.
		handler.removeCallbacks(fastRunable);
		handler.postDelayed(fastRunable, 600);		
	}

	protected void sendCmd() {
		if (sbtThermo == null) {
			return;
		}

		// Only onoff, temp, mode and fan_speed are copied; auto_mode goes separately through
		// sendSamrtCmd. allowRefresh is cleared before the call, so event 4 cannot reload until a
		// result event arrives.
		SbtCtrlWork work = new SbtCtrlWork();
		work.onoff = sbtThermo.onoff;
		work.temp = sbtThermo.temp;
		work.mode = sbtThermo.mode;
		work.fan_speed = sbtThermo.fan_speed;
		allowRefresh = false;
		int ret = CLib.ClSbtCtrlStat(handle, work);
		System.out.println("--- ctrl" + " ret: " + ret + "---" + "onoff: "
				+ sbtThermo.onoff + "," + "temp:" + sbtThermo.temp + "," + "mode:"
				+ (int) sbtThermo.mode + "," + "fan_speed:" + (int) sbtThermo.fan_speed);
	}
	
	/**
	 * Sends auto_mode as a boolean (1 gives true) and blocks reloads until the result event.
	 */
	protected void sendSamrtCmd() {
		if (sbtThermo == null) {
			return;
		}
		allowRefresh = false;
		int ret = CLib.ClSbtSetSmartMode(handle, sbtThermo.auto_mode == 1);
		System.out.println("--- sendSamrtCmd" + " ret: " + ret);
	}

	/**
	 * Each button container holds a child image with id image. The order matters: sizes are set,
	 * then the lists are filled, and only then do the default colouring and icons run, because
	 * both iterate over those lists. Listeners are attached last.
	 */
	@Override
	protected void initSubView() {
		
		/*显示灯*/
		img_show_fz = (ImageView)findViewById(R.id.img_fz);
		
		v_show2 = findViewById(R.id.lin_up3);
		
		img_show1_1 = (ImageView)findViewById(R.id.img_1_1);
		img_show1_2 = (ImageView)findViewById(R.id.img_1_3);
		img_show2_1 = (ImageView)findViewById(R.id.img_2_1);
		img_show3_1 = (ImageView)findViewById(R.id.img_3_1);
		img_show3_2 = (ImageView)findViewById(R.id.img_3_2);
		img_show3_3 = (ImageView)findViewById(R.id.img_3_3);
		img_show4_1 = (ImageView)findViewById(R.id.img_wind);
		img_show4_2 = (ImageView)findViewById(R.id.img_4_1);
		txt_room_temper = (TextView)findViewById(R.id.txt_room_temper);
		
		txt_room_temper_unit = (TextView)findViewById(R.id.txt_room_temperunit);
		txt_set_temper = (TextView)findViewById(R.id.txt_set_temper);
		
		txt_room_temper_dig = (TextView)findViewById(R.id.txt_room_temper_dig);
		
		/*操作模块*/
		v1_oper1 = findViewById(R.id.oper1_1);
		img_oper1_1 = (ImageView)v1_oper1.findViewById(R.id.image);
		
		v1_oper2 = findViewById(R.id.oper1_2);
		img_oper1_2 = (ImageView)v1_oper2.findViewById(R.id.image);
		v1_oper3 = findViewById(R.id.oper1_3);
		img_oper1_3 = (ImageView)v1_oper3.findViewById(R.id.image);
		
		v2_oper1 = findViewById(R.id.oper2_1);
		img_oper2_1 = (ImageView)v2_oper1.findViewById(R.id.image);
		v2_oper2 = findViewById(R.id.oper2_2);
		img_oper2_2 = (ImageView)v2_oper2.findViewById(R.id.image);
		v2_oper3 = findViewById(R.id.oper2_3);
		img_oper2_3 = (ImageView)v2_oper3.findViewById(R.id.image);
		
		v3_oper1 = findViewById(R.id.oper3_1);
		img_oper3_1 =(ImageView)v3_oper1.findViewById(R.id.image);
		v3_oper2 = findViewById(R.id.oper3_2);
		img_oper3_2 = (ImageView)v3_oper2.findViewById(R.id.image);
		v3_oper3 = findViewById(R.id.oper3_3);
		img_oper3_3 = (ImageView)v3_oper3.findViewById(R.id.image);	
		
		setViewSizeByScreen();
		
		addShowImgViewList(img_show1_1, img_show1_2, img_show2_1, img_show3_1,
				img_show3_2, img_show3_3, img_show4_2);
		addOperImgViewList(img_oper1_1, img_oper1_2, img_oper1_3, img_oper2_1,
				img_oper2_2, img_oper2_3, img_oper3_1, img_oper3_2, img_oper3_3);
		addOperViewList(v1_oper1, v1_oper2, v1_oper3, v2_oper1, v2_oper2, v2_oper3, v3_oper1,
				v3_oper2, v3_oper3);
		
		colorDefualtShowImg();
		
		setDefualtOperImg();
		
		setOnClickListner(v1_oper1,v1_oper2,v1_oper3, v2_oper1,v2_oper2,v2_oper3,
				v3_oper1,v3_oper2,v3_oper3);	
	}
	
	private void setViewSizeByScreen(){
		// Sizes are fractions of screen width; 1080 px gives 86 px small lamps, 97 px larger lamps
		// and 216 px button icons.
		int screenWidth = MyUtils.getGuideScreenWidth();
		final int _1_IMG_SIX_SIZE = (int)(screenWidth*0.08);
		int _2_IMG_SIX_SIZE = (int)(screenWidth*0.09);
		final int _OPER_IMG_SIX_SIZE = (int)(screenWidth*0.2);
		setImgsSize((int) (screenWidth*0.75), (int) (screenWidth*0.55), img_show_fz);
		setImgsSize((int) (screenWidth*0.6), (int) (_1_IMG_SIX_SIZE*0.6), v_show2);
		setImgsSize(_1_IMG_SIX_SIZE, _1_IMG_SIX_SIZE, img_show1_1, img_show3_1, img_show3_2, img_show3_3, img_show4_2);
		setImgsSize(_2_IMG_SIX_SIZE, _2_IMG_SIX_SIZE, img_show1_2, img_show2_1);
		setImgsSize((int) (screenWidth*0.18),(int) (screenWidth*0.27),img_show4_1);
		setImgsSize(_OPER_IMG_SIX_SIZE, _OPER_IMG_SIX_SIZE, img_oper1_1, img_oper1_2, img_oper1_3, img_oper2_1,
				img_oper2_2, img_oper2_3, img_oper3_1, img_oper3_2, img_oper3_3);
		
        // Converted to dip and passed to TextView.setTextSize, which reads a bare number as sp.
        int _ROOM_TXIT_SIZE = MyUtils.px2dip(this, screenWidth*0.12F);
        int _SET_TXIT_SIZE = MyUtils.px2dip(this, screenWidth*0.04F);
		
		showTextFont(_ROOM_TXIT_SIZE,txt_room_temper);
		showTextFont(_SET_TXIT_SIZE, txt_set_temper);
	}
	
	private void showTextFont(int px, TextView textView){
		textView.setTextSize(px);
	}

	/**
	 * Each view must already have layout params from the inflated layout, since they are edited in
	 * place.
	 */
	private void setImgsSize(int width, int height, View... views){
		for(View view: views){
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = height;
			params.width = width;
			view.setLayoutParams(params);
		}
	}
	
	private void colorDefualtShowImg(){
		for (int i = 0; i < imgShowArrays.size(); i++) {
			imgShowArrays.get(i).setColorFilter(enable);
		}	
	}
	
	private void setDefualtOperImg(){
		// Walks OPERS_IMGS_RES by index, so imgOperArrays must hold at least nine images. Each
		// pass also greys and disables all buttons through setDefaultShow.
		for (int i = 0; i < OPERS_IMGS_RES.length; i++) {
			if(imgOperArrays.get(i) instanceof ImageView ){
				imgOperArrays.get(i).setImageResource(OPERS_IMGS_RES[i]);
				setDefaultShow();
			}
		}
	}
	
	/**
	 * Clearing first makes a repeated call replace the list rather than append to it.
	 */
	private void addShowImgViewList(ImageView... views){
		if(imgShowArrays != null){
			imgShowArrays.clear();
		}
		for (ImageView imageView:views) {
			imgShowArrays.add(imageView);
		}
	}
	
	private void addOperImgViewList(ImageView... views){
		if(imgOperArrays != null){
			imgOperArrays.clear();
		}
		for (ImageView imageView:views) {
			imgOperArrays.add(imageView);
		}
	}
	
	private void addOperViewList(View... views){
		if(viewOperArrays != null){
			viewOperArrays.clear();
		}
		for (View view:views) {
			viewOperArrays.add(view);
		}
	}
	
	/**
	 * The parameters share the names of the fields; refreshDisPlay passes those same fields.
	 */
	private void setViewsVisiable(boolean flag, TextView txt_room_temper_unit,
			TextView txt_room_temper_dig, TextView txt_set_temper,
			ImageView img_show4_1, ArrayList<ImageView> imgShowArrays) {
		if (flag) {
			txt_room_temper_unit.setVisibility(View.VISIBLE);
			txt_set_temper.setVisibility(View.VISIBLE);
			img_show4_1.setVisibility(View.VISIBLE);
			txt_room_temper_dig.setVisibility(View.VISIBLE);
		}else{
			txt_room_temper_unit.setVisibility(View.INVISIBLE);
			txt_set_temper.setVisibility(View.INVISIBLE);
			img_show4_1.setVisibility(View.INVISIBLE);
			txt_room_temper_dig.setVisibility(View.INVISIBLE);
		}
		for (View view : imgShowArrays) {
			if (flag) {
				view.setVisibility(View.VISIBLE);
			}else{
				view.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void setDefaultShow() {
		setControlColor(disable);
		setControlEnable(false);
	}
	
	private void setControlColor(int color){
		for (ImageView view:imgOperArrays) {
			view.setColorFilter(color);
		}
	}
	
	private void setControlEnable(boolean enableFlag){
		for (View view:viewOperArrays) {
			view.setEnabled(enableFlag);
		}
	}
	
	/**
	 * Enables or disables the clickable container and tints its child icon.
	 */
	private void setImgColorEnable(ImageView view, View v, boolean enableFlag, int color){
		v.setEnabled(enableFlag);
		view.setColorFilter(color);
	}

	@Override
	public void CallbackHandler(final int type, int handle, final int err) {
		super.CallbackHandler(type, handle, err);

		if (this.handle != handle)
			return;
		System.out.println("---event: " + type);
		switch (type) {
		case 4:
			if (allowRefresh == true) {
				refreshData();
			}
			break;
        case 1297:
                allowRefresh = true;
                AlertToast.showAlert(this,
    					getString(R.string.common_success));
                break;
        case 1298:
                allowRefresh = true;
                AlertToast.showAlert(this,
    					getString(R.string.common_fail));
                break;
		default:
			break;
		}
	}

	private void getExtas() {
		// handle stays 0 when the intent has no extras or no "handle" key.
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
	}
	
	private void initUtls(){
		// Sound and vibration settings are read once here, when the activity is created.
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());
	}
	
	private void initRes(){
		// Colours are resolved once and used as tint values by the display and button methods.
		res = getResources();
		clickColor = res.getColor(R.color.oper_sbt_click);
		enable = res.getColor(R.color.oper_sbt_enable);
		disable = res.getColor(R.color.oper_sbt_disable);
		white = res.getColor(R.color.foreground);
		save = res.getColor(R.color.show_sbt_save);
	}
	
	private void initFast() {
		// The command is chosen when the runnable fires, not when it is posted, from the last
		// value of last_click_btn_type.
		fastRunable = new Runnable() {
			@Override
			public void run() {
				System.out.println("--last_click_btn_type: " + last_click_btn_type);
				if(last_click_btn_type == LAST_CLICK_MODE_AUTO || last_click_btn_type == LAST_CLICK_MODE_HANDE )
				{
					sendSamrtCmd();
				}else
				{
					sendCmd();
				}
				
			}
		};
	}
}
