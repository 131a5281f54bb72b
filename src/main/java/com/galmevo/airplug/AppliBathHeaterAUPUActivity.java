/*
 * Drives a control screen for one bath heater device, found through the integer handle passed in
 * the launching intent. On start and on each device-update callback, refreshBathData fetches a
 * fresh DevInfo from CLib and caches its bathHeaterAupu state. showBathHeater then repaints the
 * status icons and control buttons from that state. Taps on either the status icons or the control
 * panel go through baseViewOnClickListerCallBack to the onControl* methods, which send the
 * opposite of the cached value to CLib and report a non-zero return. A tap does not change the
 * screen directly; the views change only when a later callback runs refreshBathData, while result
 * callbacks just show toasts.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.IaBathHeaterAupu;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.PlayVoiceUtil;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// 奥普智能浴霸
public class AppliBathHeaterAUPUActivity extends BaseActivity {
	/**
	 * Launch extras; only the int "handle" entry is read from them.
	 */
	private Bundle Extras;
	private ImageView img_led_anion, img_led_light, img_led_ventilat,  img_led_dry, img_led_wind, img_led_timer;
	private TextView txt_led_mainstate, txt_led_timer;
	private View view_oper_anion, view_oper_light, view_oper_ventilat,view_oper_dry,view_oper_weakwind,view_oper_strongwind;
	private ImageView img_oper_anion, img_oper_venta, img_oper_light, img_oper_dry,img_oper_weak,img_oper_strong,img_oper_power;
	private View view_oper_power;
	/**
	 * Last device state read by refreshBathData. The onControl* methods and the timer dialog read
	 * it to choose the value to send, and they do nothing while it is null.
	 */
	IaBathHeaterAupu bath_heater_aupu;
	/**
	 * Device record refreshed by refreshDev and refreshBathData; while it is null, every
	 * onControl* method returns without sending.
	 */
	DevInfo dev;
	/**
	 * Device handle from the intent, 0 when absent; every CLib lookup and set call in this screen
	 * uses it.
	 */
	int handle = 0;

	@Override
	protected void initSubView() {
		// Status row: img_aupu_state1 to state4 mirror anion, light, ventilation and dry, followed
		// by the main state text, the wind icon and the timer text and icon.
		img_led_anion = (ImageView) findViewById(R.id.img_aupu_state1);
		img_led_light = (ImageView) findViewById(R.id.img_aupu_state2);
		img_led_ventilat = (ImageView) findViewById(R.id.img_aupu_state3);
		img_led_dry = (ImageView) findViewById(R.id.img_aupu_state4);
		txt_led_mainstate = (TextView) findViewById(R.id.txt_aupu_led_mainstate);
		img_led_wind = (ImageView) findViewById(R.id.img_aupu_led_wind);
		txt_led_timer = (TextView) findViewById(R.id.txt_aupu_led_lin3_timer);
		img_led_timer = (ImageView) findViewById(R.id.img_aupu_led_lin3_timer);
		
		view_oper_anion = findViewById(R.id.rel_aupu_con2_anion);
		view_oper_light = findViewById(R.id.rel_aupu_con2_lighting);
		view_oper_ventilat = findViewById(R.id.rel_aupu_con2_ventilat);
		view_oper_dry = findViewById(R.id.rel_aupu_con3_dry);
		view_oper_weakwind = findViewById(R.id.rel_aupu_con3_weakwind);
		view_oper_strongwind = findViewById(R.id.rel_aupu_con3_strongwind);
		
		img_oper_anion = (ImageView) findViewById(R.id.img_aupu_oper_anion);
		img_oper_light = (ImageView) findViewById(R.id.img_aupu_oper_light);
		img_oper_venta = (ImageView) findViewById(R.id.img_aupu_oper_venta);
		img_oper_dry = (ImageView) findViewById(R.id.img_aupu_oper_dry);
		img_oper_weak = (ImageView) findViewById(R.id.img_aupu_oper_weak);
		img_oper_strong = (ImageView) findViewById(R.id.img_aupu_oper_strong);
		view_oper_power =  findViewById(R.id.rel_aupu_con4_power);
		img_oper_power =  (ImageView) findViewById(R.id.img_aupu_con4_power);
		
		// The status-row icons and both timer views are clickable too, so tapping them triggers
		// the same actions as the control buttons below.
		setSubViewOnClickListener(findViewById(R.id.img_aupu_state1));
		setSubViewOnClickListener(findViewById(R.id.img_aupu_state2));
		setSubViewOnClickListener(findViewById(R.id.img_aupu_state3));
		setSubViewOnClickListener(findViewById(R.id.img_aupu_state4));
		setSubViewOnClickListener(findViewById(R.id.txt_aupu_led_lin3_timer));
		setSubViewOnClickListener(findViewById(R.id.img_aupu_led_lin3_timer));
		
		setSubViewOnClickListener(findViewById(R.id.rel_aupu_con2_anion));
		setSubViewOnClickListener(findViewById(R.id.rel_aupu_con2_lighting));
		setSubViewOnClickListener(findViewById(R.id.rel_aupu_con2_ventilat));
		setSubViewOnClickListener(findViewById(R.id.rel_aupu_con3_dry));
		setSubViewOnClickListener(findViewById(R.id.rel_aupu_con3_weakwind));
		setSubViewOnClickListener(findViewById(R.id.rel_aupu_con3_strongwind));
		setSubViewOnClickListener(findViewById(R.id.rel_aupu_con4_power));
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Null guard; ids not listed in the switch fall through and do nothing.
		if(v == null)
			return;
		
		switch (v.getId())
		{
			// Each status icon and its matching control panel call the same onControl* method, and
			// both timer views open the same chooser.
			case R.id.img_aupu_state1:
				onClickLedAnion(v);
				break;
			case R.id.img_aupu_state2:
				onClickLedLight(v);
				break;
			case R.id.img_aupu_state3:
				onClickLedVentilat(v);
				break;
			case R.id.img_aupu_state4:
				onClickLedDry(v);
				break;
			case R.id.txt_aupu_led_lin3_timer:
				onClickLedTimerTxt(v);
				break;
			case R.id.img_aupu_led_lin3_timer:
				onClickLedTimerImg(v);
				break;
				
			case R.id.rel_aupu_con2_anion:
				onClickOperAnion(v);
				break;
			case R.id.rel_aupu_con2_lighting:
				onClickOperLight(v);
				break;
			case R.id.rel_aupu_con2_ventilat:
				onClickOperVentilat(v);
				break;
			case R.id.rel_aupu_con3_dry:
				onClickOperAry(v);
				break;
			case R.id.rel_aupu_con3_weakwind:
				onClickOperWeakwind(v);
				break;
			case R.id.rel_aupu_con3_strongwind:
				onClickOperStrongwind(v);
				break;
			case R.id.rel_aupu_con4_power:
				onClickOperPpower(v);
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_appli_bath_aupu);
		
		setTitle("奥普智能浴霸");
		// Without extras, handle stays 0.
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The title menu is rebuilt on every start. initTitle also refreshes dev and the page
		// title before refreshBathData repaints the controls.
		initTitle();
		refreshBathData();
	}

	// 点击页面的标题，弹出菜单数据的
	private void initTitle() {
		// Looks up dev first so that the info action in the menu sees the current device.
		refreshDev();
		List<MoreMenuData> moreMenus = new ArrayList<MoreMenuData>();
		moreMenus.add(new MoreMenuData(R.drawable.fun_dev_control_center, "奥普浴霸信息"));
		moreMenus.add(new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings)));
		moreMenus.add(new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about)));
		// The last menu entry depends on whether the user is a phone user. Its label decides
		// whether the callback below switches accounts or returns to binding.
		UserInfo u = CLib.UserLookup(handle);
		if (u != null && u.is_phone_user) {
			moreMenus.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title)));
		} else {
			moreMenus.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit)));
		}
		setMoreMenu(true, moreMenus, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface arg0, int arg1, CharSequence arg2) {
				// Menu items are matched by their label text, so this literal must stay identical
				// to the one added above.
				if (arg2.equals("奥普浴霸信息")) {
					if (dev != null) {
						Slave s = null;
						if (dev.objs != null) {
							// The slave comes from dev.objs at index idx_slave. The info page
							// opens only when that slave's status is 2; otherwise an offline toast
							// is shown.
							s = (Slave) dev.objs[dev.idx_slave];// 获得子设备
						}
						if (s != null && s.status == 2) {
							Intent intent = new Intent(AppliBathHeaterAUPUActivity.this, DevInfoActivity.class);
							intent.putExtra("slave_handle", s.handle);
							intent.putExtra("slave_sn", s.sn);
							intent.putExtra("slave_name", s.name);
							intent.putExtra("slave_type", s.dev_type);
							startActivity(intent);
						} else {
							AlertToast.showAlert(AppliBathHeaterAUPUActivity.this, getString(R.string.sys_dev_offline));
						}
					}
				} else if (arg2.equals(getString(R.string.phone_more_problems))) {
				} else if (arg2.equals(getString(R.string.sys_settings_about))) {
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.setClass(AppliBathHeaterAUPUActivity.this, AppAboutActivity.class);
					startActivity(intent);
				} else if (arg2.equals(getString(R.string.phone_more_exit))) {
					// Opens account switching, passing handle and username only when the user
					// lookup succeeds, then closes this screen.
					Intent intent = new Intent(AppliBathHeaterAUPUActivity.this, SwitchAccountActivity.class);
					UserInfo u = CLib.UserLookup(handle);
					if (u != null) {
						intent.putExtra("handle", handle);
						intent.putExtra("username", u.username);
					}
					startActivity(intent);
					finish();
				} else if (arg2.equals(getString(R.string.system_settings))) {
					Intent intent = new Intent(AppliBathHeaterAUPUActivity.this, SystemSettingsActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
				} else if (arg2.equals(getString(R.string.phone_main_title))) {
					/** 返回绑定界面 */
					showBindTip = true;
					finish();
				}
			}
		});
	}

	protected void refreshDev() {
		// Refreshes only the cached device and the title; initTitle and the update callback both
		// use it.
		dev = CLib.DevLookup(handle);
		if(dev != null){
			setTitle(dev.getShowNickorName());
		}
	}

	private void refreshBathData() {
		// Each failing check returns before painting and leaves the views as they were: no device,
		// a sub_type other than 53, or no bath heater state.
		dev = CLib.DevLookup(handle);
		if (dev == null)
			return;
		if (dev.sub_type != 53)
			return;
		// An offline device gets the offline text, but painting continues with the cached state.
		if (!dev.is_online) {
			txt_led_mainstate.setText("离线");
		}
		bath_heater_aupu = dev.bathHeaterAupu;
		if (bath_heater_aupu == null)
			return;
		
		// Prints every received field to standard output on each refresh.
		System.out.println("--------bath_heater_aupu.onoff: " + bath_heater_aupu.onoff);
		System.out.println("--------bath_heater_aupu.anion: " + bath_heater_aupu.anion);
		System.out.println("--------bath_heater_aupu.light: " + bath_heater_aupu.light);
		System.out.println("--------bath_heater_aupu.ventilat: " + bath_heater_aupu.ventilat);
		System.out.println("--------bath_heater_aupu.dry: " + bath_heater_aupu.dry);
		System.out.println("--------bath_heater_aupu.wind: " + bath_heater_aupu.wind);
		System.out.println("--------bath_heater_aupu.timer: " + bath_heater_aupu.timer);
		showBathHeater();
	}

	private void showBathHeater(){
		// Light is painted in both the work and standby states, because showBathStandby does not
		// touch the light views.
		showWorkLight();
		if (bath_heater_aupu.onoff) { // 工作中
			showBathWork();
		} else { // 待机
			showBathStandby();
		}
		// The power button image follows isPowerEnable, independently of onoff.
		if(bath_heater_aupu.isPowerEnable()){
			img_oper_power.setBackgroundResource(R.drawable.v3_controller_btn_close);
		}else{
			img_oper_power.setBackgroundResource(R.drawable.v3_controller_btn_default);
		}
	}
	
	private void showBathWork() {
		txt_led_mainstate.setText("工作中");
		showWorkAnion();
		showWorkVenta();
		showWorkDry();
		showWorkWind();
		showWorkTimer();
	}

	/**
	 * Each showWork* method sets three views together: the status icon, the button background
	 * selector and the button icon. The dark variants stand for on.
	 */
	private void showWorkAnion() {
		if (bath_heater_aupu.anion) { // 负离子开
			img_led_anion.setBackgroundResource(R.drawable.appli_aupu_led_anion_dark);
			view_oper_anion.setBackgroundResource(R.drawable.broad_btn_aupu_left_press_selector);
			img_oper_anion.setBackgroundResource(R.drawable.appli_aupu_led_anion_dark);
		} else { // 负离子关
			img_led_anion.setBackgroundResource(R.drawable.appli_aupu_led_anion_light);
			view_oper_anion.setBackgroundResource(R.drawable.broad_btn_aupu_left_selector );
			img_oper_anion.setBackgroundResource(R.drawable.appli_aupu_led_anion);
		}
	}

	private void showWorkLight() {
		if (bath_heater_aupu.light) { // 照明开
			img_led_light.setBackgroundResource(R.drawable.appli_aupu_led_light_dark);
			view_oper_light.setBackgroundResource(R.drawable.broad_btn_aupu_mid_press_selector);
			img_oper_light.setBackgroundResource(R.drawable.appli_aupu_led_light_dark);
		} else { // 照明关
			img_led_light.setBackgroundResource(R.drawable.appli_aupu_led_light_light);
			view_oper_light.setBackgroundResource(R.drawable.broad_btn_aupu_mid_selector);
			img_oper_light.setBackgroundResource(R.drawable.appli_aupu_led_light);
		}
	}

	private void showWorkVenta() {
		if (bath_heater_aupu.ventilat) { //  换气开  
			img_led_ventilat.setBackgroundResource(R.drawable.appli_aupu_led_venta_dark);
			view_oper_ventilat.setBackgroundResource(R.drawable.broad_btn_aupu_right_press_selector);
			img_oper_venta.setBackgroundResource(R.drawable.appli_aupu_led_venta_dark);
		} else { //  换气关
			img_led_ventilat.setBackgroundResource(R.drawable.appli_aupu_led_venta_light);
			view_oper_ventilat.setBackgroundResource(R.drawable.broad_btn_aupu_right_selector );
			img_oper_venta.setBackgroundResource(R.drawable.appli_aupu_led_venta);
		}
	}

	private void showWorkDry() {
		if (bath_heater_aupu.dry) { // 干燥开
			img_led_dry.setBackgroundResource(R.drawable.appli_aupu_led_dry_dark);
			view_oper_dry.setBackgroundResource(R.drawable.broad_btn_aupu_left_press_selector);
			img_oper_dry.setBackgroundResource(R.drawable.appli_aupu_led_dry_dark);
		} else { // 干燥关  
			img_led_dry.setBackgroundResource(R.drawable.appli_aupu_led_dry_light);
			view_oper_dry.setBackgroundResource(R.drawable.broad_btn_aupu_left_selector );
			img_oper_dry.setBackgroundResource(R.drawable.appli_aupu_led_dry);
		}
	}
	
	private void showWorkWind() {
		// wind values 0, 1 and 2 select none, weak and strong, and any other value is drawn like
		// 0. At most one of the two wind buttons shows its pressed selector.
		if (bath_heater_aupu.wind == 0) { //  wind 为0，无风
			img_led_wind.setBackgroundResource(R.drawable.appli_aupu__led_wind_no);
			view_oper_weakwind.setBackgroundResource(R.drawable.broad_btn_aupu_mid_selector);
			img_oper_weak.setBackgroundResource(R.drawable.appli_aupu_led_wind_weak);
			view_oper_strongwind.setBackgroundResource(R.drawable.broad_btn_aupu_right_selector);
			img_oper_strong.setBackgroundResource(R.drawable.appli_aupu_led_wind_strong);
		} else if (bath_heater_aupu.wind == 1) { //  wind 为1，弱风
			img_led_wind.setBackgroundResource(R.drawable.appli_aupu__led_wind_low);
			view_oper_weakwind.setBackgroundResource(R.drawable.broad_btn_aupu_mid_press_selector);
			view_oper_strongwind.setBackgroundResource(R.drawable.broad_btn_aupu_right_selector);
			img_oper_weak.setBackgroundResource(R.drawable.appli_aupu_led_wind_weak_dark);
			img_oper_strong.setBackgroundResource(R.drawable.appli_aupu_led_wind_strong);
		} else if (bath_heater_aupu.wind == 2) { //  wind 为2，强风
			img_led_wind.setBackgroundResource(R.drawable.appli_aupu__led_wind_hi);
			view_oper_strongwind.setBackgroundResource(R.drawable.broad_btn_aupu_right_press_selector);
			view_oper_weakwind.setBackgroundResource(R.drawable.broad_btn_aupu_mid_selector);
			img_oper_weak.setBackgroundResource(R.drawable.appli_aupu_led_wind_weak);
			img_oper_strong.setBackgroundResource(R.drawable.appli_aupu_led_wind_strong_dark);
		}else {
			img_led_wind.setBackgroundResource(R.drawable.appli_aupu__led_wind_no);
			view_oper_weakwind.setBackgroundResource(R.drawable.broad_btn_aupu_mid_selector);
			img_oper_weak.setBackgroundResource(R.drawable.appli_aupu_led_wind_weak);
			view_oper_strongwind.setBackgroundResource(R.drawable.broad_btn_aupu_right_selector);
			img_oper_strong.setBackgroundResource(R.drawable.appli_aupu_led_wind_strong);
		}
	}

	private void showWorkTimer() {
		// timer 0 shows the dark icon and hides the text. A non-zero timer shows the end time only
		// while onoff is true; when the device is off, the timer views keep what they showed
		// before, and showBathStandby also reaches this path.
		if (bath_heater_aupu.timer == 0) { //  timer为0，定时没开
			img_led_timer.setBackgroundResource(R.drawable.appli_aupu__led_timer_dark);
			txt_led_timer.setVisibility(View.INVISIBLE);
		} else {
			if(bath_heater_aupu.onoff){
				img_led_timer.setBackgroundResource(R.drawable.appli_aupu__led_timer);
				txt_led_timer.setVisibility(View.VISIBLE);
				// Example: timer 30 at 14:10 gives "14:40关", and timer 2880 gives "2天后关".
				txt_led_timer.setText(TimerDateFormat(bath_heater_aupu.timer)+"关");
			}
		}
	}
	
	private void showBathStandby() {
		// Standby forces the anion, ventilation, dry and both wind controls to their off look,
		// whatever their stored flags say.
		img_led_anion.setBackgroundResource(R.drawable.appli_aupu_led_anion_light);
		img_led_ventilat.setBackgroundResource(R.drawable.appli_aupu_led_venta_light);
		img_led_dry.setBackgroundResource(R.drawable.appli_aupu_led_dry_light);
		view_oper_anion.setBackgroundResource(R.drawable.broad_btn_aupu_left_selector);
		view_oper_anion.setBackgroundResource(R.drawable.broad_btn_aupu_left_selector);
		view_oper_ventilat.setBackgroundResource(R.drawable.broad_btn_aupu_right_selector);
		view_oper_dry.setBackgroundResource(R.drawable.broad_btn_aupu_left_selector);
		view_oper_weakwind.setBackgroundResource(R.drawable.broad_btn_aupu_mid_selector);
		view_oper_strongwind.setBackgroundResource(R.drawable.broad_btn_aupu_mid_selector);
		txt_led_mainstate.setText("待机");
		img_oper_anion.setBackgroundResource(R.drawable.appli_aupu_led_anion);
		img_oper_venta.setBackgroundResource(R.drawable.appli_aupu_led_venta);
		img_oper_dry.setBackgroundResource(R.drawable.appli_aupu_led_dry);
		img_oper_weak.setBackgroundResource(R.drawable.appli_aupu_led_wind_weak);
		img_oper_strong.setBackgroundResource(R.drawable.appli_aupu_led_wind_strong);
		img_led_wind.setBackgroundResource(R.drawable.appli_aupu__led_wind_no);
		showWorkTimer();
	}
	
	@SuppressLint("SimpleDateFormat")
	public String TimerDateFormat(int timer){
	    String format;
	    // timer is in minutes. Values of 1440 or more are shown as whole days, so 3000 / 1440 = 2
	    // gives "2天后".
	    if(timer>=1440)
	    	format = timer/1440+"天后";
	    else{
	    	// Below a day, timer minutes are added to the current clock, and the L suffix makes
	    	// the final multiplication long. Characters 11 to 15 of the pattern are HH:mm, so 90
	    	// minutes from 10:15:00 yields "11:45".
	    	Date data = new Date(new Date().getTime()+timer*60*1000L);
		    format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data).substring(11, 16);  //取定时结束时刻的 时:分
	    }
	    return format; 
	}	
	
	public void onClickLedAnion(View view) {
		onControlAnion();
	}

	public void onClickLedLight(View view) {
		onControlLight();
	}

	public void onClickLedVentilat(View view) {
		onControlVentilat();
	}

	public void onClickLedDry(View view) {
		onControlDry();
	}

	public void onClickLedTimerTxt(View v) {
		showTimerChooser();
	}

	public void onClickLedTimerImg(View v) {
		showTimerChooser();
	}

	public void onClickOperAnion(View v) {
		onControlAnion();
	}

	public void onClickOperLight(View v) {
		onControlLight();
	}
	
	public void onClickOperVentilat(View v) {  
		onControlVentilat();
	}

	public void onClickOperAry(View v) {
		onControlDry();
	}

	/**
	 * The weak wind button toggles: when weak is active it sends 0, otherwise 1. Pressing it while
	 * strong is active therefore switches straight to weak.
	 */
	public void onClickOperWeakwind(View v) {  //弱风
		if (bath_heater_aupu == null)
			return;
		if(bath_heater_aupu.wind==1) // 关
			onControlwind(0);
		else
			onControlwind(1);
		
	}
	
	/**
	 * Same toggle for strong: wind 2 sends 0, while 0 or 1 sends 2.
	 */
	public void onClickOperStrongwind(View v) {  //强风
		if (bath_heater_aupu == null)
			return;
		if(bath_heater_aupu.wind==2) //关
			onControlwind(0);
		else
			onControlwind(2);	
	}
	
	public void onClickOperPpower(View v) {  //关机
		onControlPower();
	}

	/**
	 * Plays a click sound, then sends the inverse of the cached anion flag. A non-zero immediate
	 * return is shown via showRSErro, and the later result arrives through CallbackHandler. The
	 * light, ventilation and dry methods below follow the same pattern.
	 */
	private void onControlAnion() {
		if (dev == null || bath_heater_aupu == null)
			return;
		PlayVoiceUtil.PlayVoice(getBaseContext(), 100, R.raw.air_opt);
		int ret = CLib.ClSetIaBathHeaterAnion(handle, !bath_heater_aupu.anion);
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}
	}

	private void onControlLight() {
		if (dev == null || bath_heater_aupu == null)
			return;
		PlayVoiceUtil.PlayVoice(getBaseContext(), 100, R.raw.air_opt);
		int ret = CLib.ClSetIaBathHeaterLight(handle, !bath_heater_aupu.light);
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}
	}
	
	private void onControlVentilat() {  //换气
		if (dev == null || bath_heater_aupu == null)
			return;
		PlayVoiceUtil.PlayVoice(getBaseContext(), 100, R.raw.air_opt);
		int ret = CLib.ClSetIaBathHeaterBreath(handle, !bath_heater_aupu.ventilat);
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}
	}
	
	private void onControlDry() {  //干燥
		if (dev == null || bath_heater_aupu == null)
			return;
		PlayVoiceUtil.PlayVoice(getBaseContext(), 100, R.raw.air_opt);
		int ret = CLib.ClSetIaBathHeaterDry(handle, !bath_heater_aupu.dry);
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}
	}
	
	private void onControlwind(int values) {
		if (dev == null || bath_heater_aupu == null)
			return;
		PlayVoiceUtil.PlayVoice(getBaseContext(), 100, R.raw.air_opt);
		// Sends the wind level as given; the button handlers pass only 0, 1 or 2.
		int ret = CLib.ClSetIaBathHeaterTronic(handle, values);
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}
	}
	
	private void onControlPower() {
		if (dev == null || bath_heater_aupu == null)
			return;
		// The power-off sound plays before the check, even when the device is already off.
		PlayVoiceUtil.PlayVoice(getBaseContext(), 100, R.raw.air_power_off);
		// This button can only switch the device off. It sends work=false when isPowerEnable is
		// true and otherwise shows an "already off" toast.
		if(bath_heater_aupu.isPowerEnable()){ 
			int ret = CLib.ClSetIaBathHeaterWork(handle, false);
			if (ret != 0) {
				CLib.showRSErro(getBaseContext(), ret);
			}
		}else{
			AlertToast.showAlert(this, getString(R.string.appli_off_already));
		}
	}

	private void showTimerChooser() { 
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Reuses a time layout and hides the desp and hour wheels, so only the minutes wheel
		// remains.
		View v = inflater.inflate(R.layout.plug_time_layout, null);
		WheelView desp = (WheelView) v.findViewById(R.id.desp);
		desp.setVisibility(View.GONE);
		WheelView hour = (WheelView) v.findViewById(R.id.hour);
		hour.setVisibility(View.GONE);
		WheelView mins = (WheelView) v.findViewById(R.id.mins);
		mins.setVisibility(View.VISIBLE);
		mins.setCyclic(false);
		mins.setAdapter(new NumericWheelAdapter(this, 0, 60,7));
		// The current timer value becomes the starting wheel position.
		if(bath_heater_aupu != null)
			mins.setCurrentItem(bath_heater_aupu.timer);
		final WheelView min = mins;
		addChangingListener(min, getString(R.string.appli_timer_min));
		new CustomDialog(this).setTitle(getString(R.string.appli_timer_title)).setView(v)
				.setPositiveButton(getString(R.string.common_ok),new CustomDialogInterface.OnClickListener(){
			@Override
			public void onClick(CustomDialogInterface arg0, int arg1, CharSequence arg2) {
				// If no state has been loaded, OK only closes the dialog.
				if(bath_heater_aupu == null){
					arg0.dismiss();
					return;
				}
				PlayVoiceUtil.PlayVoice(getBaseContext(), 100, R.raw.air_opt);
				// The selected wheel position is sent as the timer value; cancel sends nothing.
				int ret = CLib.ClSetIaBathHeaterTimer(handle, min.currentItem);
				if (ret != 0) {
					CLib.showRSErro(getBaseContext(), ret);
				}
				arg0.dismiss();
			}
		})
				.setNegativeButton(getString(R.string.common_cancle),null).show();
	}
	@SuppressWarnings("unused")
	private void addChangingListener(final WheelView wheel, final String tip) {

	}

	@Override
	public void CallbackHandler(int msg, int hDev, int arg) {
		// Base handling runs first, then msg decides how this screen reacts.
		super.CallbackHandler(msg, hDev, arg);
		System.out.println("-----------event: " + msg);
		switch (msg) {
		// Event 2 only sets the offline text, while event 4 re-reads the device and repaints every
		// control.
		case 2:
			txt_led_mainstate.setText("离线");
			break;
		case 4:// 设备更新
			refreshDev();
			refreshBathData();
			break;
		// The remaining codes each show a success or failure toast for one setting and repaint
		// nothing. The views change only when refreshBathData runs.
		case 1001:
			AlertToast.showAlert(this, getString(R.string.common_success));
			break;
		case 1002:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
			
		case 1068:
			AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_off_ok));
			break;
		case 1069:
			AlertToast.showAlert(this, "设置照明成功！");
			break;
		case 1070:
			AlertToast.showAlert(this, getString(R.string.appli_info_anion_ok));
			break;
		case 1071:
			AlertToast.showAlert(this, "设置换气成功！");
			break;
		case 1072:
			AlertToast.showAlert(this, "设置干燥成功！");
			break;
		case 1073:
			AlertToast.showAlert(this, "设置风暖成功！");
			break;
		case 1074:
			AlertToast.showAlert(this, getString(R.string.appli_info_timer_ok));
			break;
		case 1075:
			AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_off_fail));
			break;
		case 1076:
			AlertToast.showAlert(this, "设置照明失败！");
			break;
		case 1077:
			AlertToast.showAlert(this, getString(R.string.appli_info_anion_fail));
			break;
		case 1078:
			AlertToast.showAlert(this, "设置换气失败！");
			break;
		case 1079:
			AlertToast.showAlert(this, "设置干燥失败！");
			break;
		case 1080:
			AlertToast.showAlert(this, "设置风暖失败！");
			break;
		case 1081:
			AlertToast.showAlert(this, getString(R.string.appli_info_timer_fail));
			break; 
		}
	}

}
