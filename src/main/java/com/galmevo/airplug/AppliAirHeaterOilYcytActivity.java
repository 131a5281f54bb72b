/*
 * Shows and controls one heater device, identified by the integer handle passed in the launching
 * intent. The view fields are bound first, then initViews sets a neutral dashboard. Each onStart
 * looks the device up again, rebuilds the more-menu and calls initData. initData reads the
 * device's IaAirHeaterYcyt snapshot and redraws the state text, timer text, the two dashboard
 * needles and the three setting buttons. Button taps and dialogs send requests through the
 * CLib.ClSetIaAirHeaterYcyt* calls. CallbackHandler either refreshes the whole screen or shows a
 * toast; power_temp, set by the power buttons, picks which power toast it shows.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.IaAirHeaterYcyt;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

public class AppliAirHeaterOilYcytActivity extends BaseActivity
{
	/**
	 * Key for every CLib lookup and set call; stays 0 when the intent has no extras or no "handle"
	 * entry.
	 */
	int handle = 0;
	DevInfo dev;
	/**
	 * Snapshot taken from dev in initData, only for a device with sub_type 50; stays null until
	 * then, so every click handler checks it before acting.
	 */
	IaAirHeaterYcyt airheater_oilycyt;
	private Bundle Extras;
	private final static short NEEDLE_ANIMATION_DURATION = 500;
	public final static short DEGREE_MAX = 330;

	/**
	 * Angle the current-temperature needle was last animated to, so the next animation starts from
	 * where the needle now rests.
	 */
	private float mNeedleCurrentDegree = 0;
	private float mNeedleNextDegree = 0;
	/**
	 * Same as mNeedleCurrentDegree, but for the set-temperature needle
	 * (aircondition_imageview_needle2).
	 */
	private float mSetNeedleCurrentDegree = 0;
	private float mSetNeedleNextDegree = 0;
	private ImageView aircondition_imageview_needle;
	private ImageView aircondition_imageview_needle2;

	/**
	 * 0 until a power button sends a request, then 1 after a power-on request and 2 after a
	 * power-off request; it is never reset, so later power callbacks use the last request made.
	 */
	private int power_temp;

	Button btn_anion;
	Button btn_off;
	Button btn_on;
	Button btn_timer;
	Button btn_timer_on;
	Button btn_ultr;
	Button btn_wind;
	ImageView img_state;
	TextView txt_anion;
	TextView txt_center_num;
	TextView txt_now_w;
	TextView txt_now_w_desp;
	TextView txt_oncontent_desp;
	TextView txt_small_left_desp;
	TextView txt_small_left_num;
	TextView txt_small_left_unit;
	TextView txt_small_right_desp;
	TextView txt_small_right_num;
	TextView txt_small_right_unit;
	TextView txt_state;
	TextView txt_temp0;
	TextView txt_temp15;
	TextView txt_temp30;
	TextView txt_temp45;
	TextView txt_timer;
	TextView txt_timer_desp;
	TextView txt_timer_on;
	TextView txt_ultr;
	TextView txt_wind;
	View view_aircondition;
	View view_center_main;
	View view_left;
	View view_main_content;
	View view_no_content;
	View view_oper;
	View view_oper0;
	View view_oper4;
	View view_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_application);
		Extras = getIntent().getExtras();
		if (Extras != null)
			handle = Extras.getInt("handle", 0);
		setTitle(getString(R.string.appli_type_airheaterOil));
		// Reads view fields such as view_aircondition, so initSubView must already have bound them
		// before this runs.
		initViews();
	}

	protected void initSubView() {

		super.initSubView();
		// 第二层操作区域
		view_main_content = findViewById(R.id.rel_main_content);
		view_no_content = findViewById(R.id.rel_no_content);
		txt_oncontent_desp = (TextView) findViewById(R.id.TextView_no_content);
		view_oper = findViewById(R.id.lin_oper);
		view_center_main = findViewById(R.id.rel_main_dash_aircondition);
		view_aircondition = findViewById(R.id.layout_dash_aircondition);
		btn_on = (Button) findViewById(R.id.butt_power_on);
		btn_off = (Button) findViewById(R.id.butt_power_off);
		img_state = (ImageView) findViewById(R.id.img_state_aircondition);
		txt_state = (TextView) findViewById(R.id.txt_state_aircondition);
		aircondition_imageview_needle = (ImageView) findViewById(R.id.aircondition_imageview_needle_aircondition);
		aircondition_imageview_needle2 = (ImageView) findViewById(R.id.aircondition_imageview_needle2_aircondition);
		txt_center_num = (TextView) findViewById(R.id.txt_main_center_num_aircondition);
		txt_now_w = (TextView) findViewById(R.id.txt_now_w_aircondition);
		txt_now_w_desp = (TextView) findViewById(R.id.rel_now_w_desp_aircondition);
		txt_timer_desp = (TextView) findViewById(R.id.timer_info_aircondition);
		txt_temp0 = (TextView) findViewById(R.id.txt_pm0_aircondition);
		txt_temp15 = (TextView) findViewById(R.id.txt_pm100_aircondition);
		txt_temp30 = (TextView) findViewById(R.id.txt_pm200_aircondition);
		txt_temp45 = (TextView) findViewById(R.id.txt_pm500_aircondition);

		view_left = findViewById(R.id.rel_small_left);
		txt_small_left_desp = (TextView) findViewById(R.id.txt_small_left_desp);
		txt_small_left_num = (TextView) findViewById(R.id.txt_small_left);
		txt_small_left_unit = (TextView) findViewById(R.id.txt_small_left_unit);

		view_right = findViewById(R.id.rel_small_right);
		txt_small_right_desp = (TextView) findViewById(R.id.txt_small_right_desp);
		txt_small_right_num = (TextView) findViewById(R.id.txt_small_right);
		txt_small_right_unit = (TextView) findViewById(R.id.txt_small_right_unit);

		view_oper0 = findViewById(R.id.rel_oper_oper0);
		view_oper4 = findViewById(R.id.rel_oper_oper4);
		btn_timer_on = (Button) findViewById(R.id.button_timer_on);
		btn_timer = (Button) findViewById(R.id.button_timer);
		btn_wind = (Button) findViewById(R.id.button_wind);
		btn_ultr = (Button) findViewById(R.id.button_ultraviolet);
		btn_anion = (Button) findViewById(R.id.button_anion);
		txt_timer_on = (TextView) findViewById(R.id.txt_timer_on);
		txt_timer = (TextView) findViewById(R.id.txt_timer);
		txt_wind = (TextView) findViewById(R.id.txt_wind);
		txt_ultr = (TextView) findViewById(R.id.txt_ultr);
		txt_anion = (TextView) findViewById(R.id.txt_anion);

		btn_on.setOnClickListener(getBaseOnClickListener());
		btn_off.setOnClickListener(getBaseOnClickListener());
		btn_wind.setOnClickListener(getBaseOnClickListener());
		btn_ultr.setOnClickListener(getBaseOnClickListener());
		btn_anion.setOnClickListener(getBaseOnClickListener());
		btn_timer_on.setOnClickListener(getBaseOnClickListener());
		btn_timer.setOnClickListener(getBaseOnClickListener());

	}

	/**
	 * Maps each button id to its handler; the ids do not match the handler names: ultraviolet
	 * opens the gear chooser, anion opens the mode chooser, wind opens the temperature chooser,
	 * button_timer calls onClickBtnTimerOn and button_timer_on calls onClickBtnTimerOff.
	 */
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.butt_power_on) {
			onClickPowerOn(v);
		} else if (id == R.id.butt_power_off) {
			onClickPowerOff(v);
		} else if (id == R.id.button_timer) {
			onClickBtnTimerOn(v);
		} else if (id == R.id.button_ultraviolet) {
			onClickBtnGear(v);
		} else if (id == R.id.button_anion) {
			onClickBtnMode(v);
		} else if (id == R.id.button_wind) {
			onClickBtnTemp(v);
		} else if (id == R.id.button_timer_on) {
			onClickBtnTimerOff(v);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// dev is looked up before initTitle reads it, so the control-center entry follows the
		// online state from the first start.
		refreshDev();
		initTitle();
		initData();
	}

	/**
	 * Replaces dev with a fresh lookup; when the lookup returns null the old dev and title are
	 * kept.
	 */
	protected void refreshDev() {
		dev = CLib.DevLookup(handle);
		if (dev != null) {
			setTitle(dev.getShowNickorName());
		}
	}

	private void initViews() {
		view_aircondition.setVisibility(View.VISIBLE);
		view_left.setVisibility(View.GONE);
		view_right.setVisibility(View.GONE);
		txt_now_w.setVisibility(View.INVISIBLE);
		txt_now_w_desp.setVisibility(View.INVISIBLE);
		aircondition_imageview_needle2.setVisibility(View.VISIBLE);

		// Both needles start at 30 degrees, the angle calcuNextDegree gives for a temperature of 0
		// (0 * 5.88 + 30).
		startRotateWithAnimation(0, 30);
		startSetRotateWithAnimation(0, 30);
		view_oper0.setVisibility(View.VISIBLE);
		txt_temp0.setText(getString(R.string.appli_airheater_ycytoil_temp_0));
		txt_temp15.setText(getString(R.string.appli_airheater_ycytoil_temp_17));
		txt_temp30.setText(getString(R.string.appli_airheater_ycytoil_temp_34));
		txt_temp45.setText(getString(R.string.appli_airheater_ycytoil_temp_51));
		btn_timer_on.setBackgroundResource(R.drawable.controls_timer_selector);
		txt_timer_on.setText(getString(R.string.appli_oper_timer_on));
		btn_timer.setBackgroundResource(R.drawable.controls_timer_selector);
		txt_timer.setText(getString(R.string.appli_oper_timer_off));

		btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_off_selector);
		// The placeholder character in each label string is replaced with a default value until
		// device data arrives.
		txt_wind.setText(getString(R.string.appli_temper_set).replace(getString(R.string.common_replace_char),
				""+getString(R.string.appli_aircleaner_center_desp_defualt)));

		btn_ultr.setBackgroundResource(R.drawable.controls_wind_off_selector);
		txt_ultr.setText(getString(R.string.appli_gear_set).replace(getString(R.string.common_replace_char),
				"" + getString(R.string.appli_aircleaner_center_desp_defualt)));

		btn_anion.setBackgroundResource(R.drawable.controls_appli_mode_off_selector);
		txt_anion.setText(getString(R.string.appli_mode_set).replace(getString(R.string.common_replace_char),
				getString(R.string.appli_airheater_mode_no)));
	}

	/**
	 * The device-info entry is added first and only while dev is online; the menu callback matches
	 * the tapped entry by its text, not by its position.
	 */
	private void initTitle() {
		List<MoreMenuData> list = new ArrayList<MoreMenuData>();
		String dev_Shezhi = getString(R.string.control_center);
		if (dev != null && dev.is_online) {
			dev_Shezhi = SlaveStatInfo.getDevInfoTitle(this, dev.sub_type);
			list.add(new MoreMenuData(R.drawable.fun_dev_control_center, dev_Shezhi));
		}
		list.add(new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings)));
		list.add(new MoreMenuData(R.drawable.sys_reboot, getString(R.string.sys_dev_reroot)));
		list.add(new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about)));

		UserInfo user = CLib.UserLookup(handle);
		if (null != user && user.is_phone_user) {// 手机用户
			list.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title)));
		} else {
			list.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit)));
		}
		setMoreMenu(true, list, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface cdi, int which, CharSequence str) {
				if (SlaveStatInfo.is_gateway_title(AppliAirHeaterOilYcytActivity.this, str)) {

					if (dev != null) {
						Slave slave = null;
						if (dev.objs != null)
							slave = (Slave) dev.objs[dev.idx_slave];
						// Only slave status 2 opens the device-info page; any other status shows
						// the offline toast.
						if (slave != null && slave.status == 2) {
							Intent intent = new Intent(AppliAirHeaterOilYcytActivity.this, DevInfoActivity.class);
							intent.putExtra("slave_handle", slave.handle);
							intent.putExtra("slave_sn", slave.sn);
							intent.putExtra("slave_name", slave.name);
							intent.putExtra("slave_type", slave.dev_type);
							startActivity(intent);
						} else {
							AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this,
									getString(R.string.sys_dev_offline));
						}
					}
				} else if (str.equals(getString(R.string.phone_more_problems))) {

				} else if (str.equals(getString(R.string.sys_settings_about))) {
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.setClass(AppliAirHeaterOilYcytActivity.this, AppAboutActivity.class);
					startActivity(intent);
				} else if (str.equals(getString(R.string.phone_more_exit))) {
					Intent intent = new Intent(AppliAirHeaterOilYcytActivity.this, SwitchAccountActivity.class);
					UserInfo user = CLib.UserLookup(handle);
					if (user != null) {
						intent.putExtra("handle", handle);
						intent.putExtra("username", user.username);
					}
					startActivity(intent);
					finish();
				} else if (str.equals(getString(R.string.system_settings))) {
					Intent intent = new Intent(AppliAirHeaterOilYcytActivity.this, SystemSettingsActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
				} else if (str.equals(getString(R.string.more_secrety))) {
					// Looks the device up again here rather than using dev, and stops with a toast
					// when net_type is NT_DEVICE_OFFLINE, before the login type is checked.
					dev = CLib.DevLookup(handle);
					if (dev != null) {
						int type = dev.login_type;
						if (dev.net_type == DevInfo.NT_DEVICE_OFFLINE) {
							AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this,
									getString(R.string.sys_dev_off_line));
							return;
						}
						Log.BindPhone
								.i(String.format("登陆类型： login_type=%d, net_type=%d", type, dev.net_type));
						if (type == DevInfo.LT_UNBIND || type == DevInfo.LT_NORMAL) {
							Intent intent = new Intent(AppliAirHeaterOilYcytActivity.this,
									BindPhoneTipActivity.class);
							intent.putExtra("handle", handle);
							intent.putExtra("login_type", type);
							startActivity(intent);
						} else if (type == DevInfo.LT_BIND) {
							Intent intent = new Intent(AppliAirHeaterOilYcytActivity.this,
									BindPhoneTabActivity.class);
							intent.putExtra("handle", handle);
							startActivity(intent);
						}
					}
				} else if (str.equals(getString(R.string.sys_dev_reroot))) {
					// Reboot needs all of these: checkLoginType passing, a non-null slave whose sn
					// equals dev.sn, and slave status 2; a mismatched sn does nothing at all.
					if (DevInfo.checkLoginType(handle, AppliAirHeaterOilYcytActivity.this,
							AppliAirHeaterOilYcytActivity.this.getBaseContext())) {
						if (dev != null && dev.objs != null) {
							Slave slave = (Slave) dev.objs[dev.idx_slave];
							if (slave != null && slave.sn == dev.sn) {
								if (slave.status == 2)
									showRebootDialog(slave);
								else
									AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this,
											getString(R.string.sys_dev_offline));
							}
						}
					}
				} else if (str.equals(getString(R.string.phone_main_title))) {
					// Sets the shared static flag on BaseActivity and then closes this screen.
					BaseActivity.showBindTip = true;
					AppliAirHeaterOilYcytActivity.this.finish();
				}
			}
		});
	}

	final void showRebootDialog(Slave slave) {
		CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(this, slave.handle,
				MyUtils.formatSnShow(slave.sn));
		dialog.show();
	}

	/**
	 * When on is false the description argument is ignored; only the two content areas are shown
	 * again.
	 */
	private void showLayoutNoContent(boolean on, String oncontent_desp) {
		if (on) {
			view_main_content.setVisibility(View.GONE);
			view_oper.setVisibility(View.GONE);
			view_no_content.setVisibility(View.VISIBLE);
			if (null != oncontent_desp) {
				txt_oncontent_desp.setText(oncontent_desp);
			}
		} else {
			view_oper.setVisibility(View.VISIBLE);
			view_main_content.setVisibility(View.VISIBLE);
			view_no_content.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks dev up again itself, so it also works when called from CallbackHandler; a device with
	 * any sub_type other than 50 leaves the screen unchanged.
	 */
	private void initData() {
		dev = CLib.DevLookup(handle);
		if (dev != null && dev.sub_type == 50) {
			if (!dev.is_online) {
				showLayoutNoContent(true, getString(R.string.sys_dev_offline));
			} else {
				// Restores the content and operation areas for an online device; the string passed
				// here is not used when on is false.
				showLayoutNoContent(false, getString(R.string.sys_dev_offline));
			}
			airheater_oilycyt = dev.airHeaterYcyt;
			Log.Activity.d("-----------airheater_oilycyt: " + airheater_oilycyt);
			if (airheater_oilycyt != null) {
				// Order matters: setWorkingState sets backgrounds and state text, setCenterData
				// may clamp cur_temp in the shared snapshot, and only then does
				// drawNeedleOnDashboard read cur_temp to place the needle.
				setWorkingState();
				setCenterData();
				drawNeedleOnDashboard();
				setOperBtnState();
			}
	
		}
	}

	private void setWorkingState() {
		if (!airheater_oilycyt.onoff) {
			onStandby();
		} else {
			onWork();
		}
	}

	private void setCenterData() {
		// Out-of-range readings are written back into the snapshot: below -50 becomes 0 and above
		// 100 becomes 51. A reading of -10 is kept as it is, and calcuNextDegree then hides the
		// needle.
		if (airheater_oilycyt.cur_temp < -50)
			airheater_oilycyt.cur_temp = 0;
		if (airheater_oilycyt.cur_temp > 100)
			airheater_oilycyt.cur_temp = 51;

		txt_center_num.setText("" + airheater_oilycyt.cur_temp);

		// While on, the text shows time_on followed by the timer-off suffix; while off, it shows
		// time followed by the timer-on suffix. A value of 0 hides the text but still sets it.
		if (airheater_oilycyt.onoff) {
			txt_timer_desp.setText(TimeUtils.durationFormat(this, airheater_oilycyt.time_on, true) + getString(R.string.appli_timer_off));
			if (airheater_oilycyt.time_on == 0) {
				txt_timer_desp.setVisibility(View.INVISIBLE);
			}else{
				txt_timer_desp.setVisibility(View.VISIBLE);
			}
		} else {
			txt_timer_desp.setText(TimeUtils.durationFormat(this, airheater_oilycyt.time, true) + getString(R.string.appli_timer_on));
			if (airheater_oilycyt.time == 0) {
				txt_timer_desp.setVisibility(View.INVISIBLE);
			}else{
				txt_timer_desp.setVisibility(View.VISIBLE);
			}
		}

	}

	private void setOperBtnState() {

		showTemp();
		showGear();
		showmode();
	}

	/**
	 * Each label puts the snapshot value into the placeholder of its format string; gear and mode
	 * text come from the snapshot's own description methods.
	 */
	private void showTemp() {
		txt_wind.setText(
				getString(R.string.appli_temper_set).replace(getString(R.string.common_replace_char), airheater_oilycyt.set_temp + ""));
	}

	private void showGear() {
		txt_ultr.setText(getString(R.string.appli_gear_set).replace(getString(R.string.common_replace_char), airheater_oilycyt.getGearDesp(getBaseContext())));
	}

	private void showmode() {
		txt_anion.setText(getString(R.string.appli_mode_set).replace(getString(R.string.common_replace_char), airheater_oilycyt.getModeDesp(getBaseContext())));
	}

	/**
	 * The request is sent only when the device is off, and power_temp is set before the call so
	 * the later callback can choose the power-on toast; a nonzero return is shown as an error at
	 * once.
	 */
	public void onClickPowerOn(View view) {
		if (null != airheater_oilycyt) {
			if (!airheater_oilycyt.onoff) {
				power_temp=1;
				int ret = CLib.ClSetIaAirHeaterYcytOnoff(handle, true);
				if (ret != 0) {
					CLib.showRSErro(getBaseContext(), ret);
				}
			} else {
				AlertToast.showAlert(this, getString(R.string.appli_on_already));
			}
		}
	}

	public void onClickPowerOff(View view) {
		if (null != airheater_oilycyt) {
			if (airheater_oilycyt.onoff) {
				power_temp=2;
				int ret = CLib.ClSetIaAirHeaterYcytOnoff(handle, false);
				if (ret != 0) {
					CLib.showRSErro(getBaseContext(), ret);
				}
			} else {
				AlertToast.showAlert(this, getString(R.string.appli_off_already));
			}
		}
	}

	public void onClickBtnTimerOff(View view) {

		if (null != airheater_oilycyt) {
			if (!airheater_oilycyt.onoff) {
				AlertToast.showAlert(this, getString(R.string.appli_on_first));
			} else {
				showTimerChooser(false);
			}
		}
	}

	public void onClickBtnTimerOn(View view) {
		if (null != airheater_oilycyt) {
			if (airheater_oilycyt.onoff) {
				AlertToast.showAlert(this, getString(R.string.appli_off_first));
			} else {
				showTimerChooser(true);
			}
		}
	}

	public void onClickBtnTemp(View view) {
		if (null != airheater_oilycyt) {
			if (!airheater_oilycyt.onoff) {
				AlertToast.showAlert(this, getString(R.string.appli_on_first));
			} else {

				// Mode 5 is the fifth entry in showModeSetDialg, since that dialog sends which +
				// 1; temperature and gear can be changed only in that mode.
				if (airheater_oilycyt.mode == 0x05) {
					showTemperChooser();
				} else {
					AlertToast.showAlert(this, getString(R.string.appli_airheater_mode_temper_first));
				}
			}
		}
	}

	public void onClickBtnGear(View view) {
		if (null != airheater_oilycyt) {
			if (!airheater_oilycyt.onoff) {
				AlertToast.showAlert(this, getString(R.string.appli_on_first));
			} else {
				if (airheater_oilycyt.mode == 0x05) {
					showGearChooser();
				} else {
					AlertToast.showAlert(this, getString(R.string.appli_airheater_mode_temper_first));
				}
			}
		}
	}

	public void onClickBtnMode(View view) {
		if (airheater_oilycyt != null) {
			if (!airheater_oilycyt.onoff) {
				AlertToast.showAlert(this, getString(R.string.appli_on_first));
			} else {
				showModeSetDialg();
			}
		}
	}

	/**
	 * The hour wheel is reused as a 1 to 35 degree picker; set_temp 20 puts the wheel at index 19.
	 */
	private void showTemperChooser() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.plug_time_layout, null);

		WheelView desp = (WheelView) view.findViewById(R.id.desp);
		desp.setVisibility(View.GONE);
		final WheelView wheel = (WheelView) view.findViewById(R.id.hour);
		wheel.setAdapter(new NumericWheelAdapter(1, 35));
		if (null != airheater_oilycyt) {
			wheel.setCurrentItem(airheater_oilycyt.set_temp - 1);
		}
		wheel.setLabel("℃");
		wheel.setCyclic(false);
		WheelView min = (WheelView) view.findViewById(R.id.mins);
		min.setVisibility(View.GONE);
		// 设置监听
		addChangingListener(wheel, getString(R.string.appli_timer_unit));

		new CustomDialog(this).setTitle(getString(R.string.appli_temp_title)).setView(view)
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {

					@Override
					public void onClick(CustomDialogInterface cdi, int arg1, CharSequence str) {
						// Turns the wheel index back into a temperature: index 19 sends 20.
						int temp = wheel.getCurrentItems() + 1;
						// Redraws using the snapshot's set_temp, which this dialog does not
						// change; the needle moves to the new value only when initData runs again
						// with refreshed data.
						drawNeedleOnDashboard();
						int ret = CLib.ClSetIaAirHeaterYcytTemp(handle, temp);
						if (ret != 0)
							CLib.showRSErro(getBaseContext(), ret);
						cdi.dismiss();
					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	private void showModeSetDialg() {
		String items[] = { getString(R.string.appli_airheater_mode_comfot),
				getString(R.string.appli_airheater_mode_fasthot), getString(R.string.appli_airheater_mode_sleep),
				getString(R.string.appli_airheater_mode_save),
				getString(R.string.appli_airheater_mode_temper), };
		// Device mode 1 to 5 maps to list index 0 to 4; a mode of 0 or less falls back to the
		// first entry.
		int defualtValu = airheater_oilycyt.mode-1;
		if (defualtValu < 0) {
			defualtValu = 0;
		}
		new CustomDialog(this).setTitle(getString(R.string.appli_mode_ycyt_title)).setCancelable(true)
				.setSingleChoiceItems(items, defualtValu,
						new CustomDialogInterface.OnClickListener() {
							public void onClick(CustomDialogInterface cdi, int which, CharSequence str) {
								// Index 4 (the fifth entry) sends mode 5, the mode the temperature
								// and gear buttons require.
								int ret = CLib.ClSetIaAirHeaterYcytMode(handle, which+1);
								if (ret != 0) {
									CLib.showRSErro(getBaseContext(), ret);
								}
								cdi.dismiss();
							}

						})
				.setNegativeButton(getString(R.string.common_cancle), null)
				.show();
	}

	private void showGearChooser() {
		String items[] = { getString(R.string.appli_low), getString(R.string.appli_mid), getString(R.string.appli_hi) };
		// Gears 2, 3 and 4 map to low, mid and high; other values are clamped, so gear 1 shows low
		// and gear 7 shows high.
		int defualtValu = airheater_oilycyt.gear -2;
		if (defualtValu < 0) {
			defualtValu = 0;
		}else if(defualtValu>2){
			defualtValu=2;
		}
		new CustomDialog(this).setTitle(getString(R.string.appli_gear_title)).setCancelable(true)
				.setSingleChoiceItems(items, defualtValu,
						new CustomDialogInterface.OnClickListener() {
							public void onClick(CustomDialogInterface cdi, int which, CharSequence str) {
								// Sends 2, 3 or 4 for the chosen row; the return value is not
								// checked.
								CLib.ClSetIaAirHeaterYcytGear(handle, which + 2);
							
								cdi.dismiss();
							}

						})
				.setNegativeButton(getString(R.string.common_cancle), null)
				.show();
	}

	/**
	 * Working look: the mode image and text come from the snapshot; the temperature and gear
	 * buttons show the active style only in mode 5, otherwise the off style.
	 */
	public void onWork() {
		view_center_main.setBackgroundResource(R.drawable.device_application_middle_bg);
		img_state.setImageResource(airheater_oilycyt.getModeImg());
		txt_state.setText(airheater_oilycyt.getModeDesp(getBaseContext()) + getString(R.string.appli_mode_set_desp));
		btn_timer.setBackgroundResource(R.drawable.controls_timer_off_selector);
		btn_timer_on.setBackgroundResource(R.drawable.controls_timer_selector);

		btn_anion.setBackgroundResource(R.drawable.controls_appli_mode_selector);

		if (airheater_oilycyt.mode == 0x05) {
			// showTemper
			btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_selector);
			// showGear
			btn_ultr.setBackgroundResource(R.drawable.controls_wind_selector);
		}else {
			btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_off_selector);
			btn_ultr.setBackgroundResource(R.drawable.controls_wind_off_selector);
		}
		
	}

	/**
	 * Standby look: all setting buttons show their off style, and the timer buttons swap styles
	 * compared with onWork.
	 */
	private void onStandby() {
		view_center_main.setBackgroundResource(R.drawable.device_application_middle_off_bg);
		img_state.setImageResource(R.drawable.plug_rest);
		txt_state.setText(getString(R.string.appli_state_standby));
		btn_timer.setBackgroundResource(R.drawable.controls_timer_selector);
		btn_timer_on.setBackgroundResource(R.drawable.controls_timer_off_selector);
		btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_off_selector);
		btn_ultr.setBackgroundResource(R.drawable.controls_wind_off_selector);
		btn_anion.setBackgroundResource(R.drawable.controls_appli_mode_off_selector);
	}

	/**
	 * isOn true is reached from onClickBtnTimerOn, which runs only while the device is off, and
	 * sets the time value; isOn false is reached while the device is on and sets time_on.
	 */
	private void showTimerChooser(final boolean isOn) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.plug_time_layout, null);

		WheelView desp = (WheelView) view.findViewById(R.id.desp);
		desp.setVisibility(View.GONE);
		final WheelView wheel = (WheelView) view.findViewById(R.id.hour);
		wheel.setAdapter(new NumericWheelAdapter(this, 0, 15, 6));
		String title = "";
		if (null != airheater_oilycyt) {
			if (!isOn) {
				// The wheel index is the stored value divided by 60 using integer division:
				// time_on 150 selects index 2.
				wheel.setCurrentItem(airheater_oilycyt.time_on / 60);
				title = getString(R.string.appli_time_ycyt_title);
			} else {
				wheel.setCurrentItem(airheater_oilycyt.time / 60);
				title = getString(R.string.appli_timeon_ycyt_title);
			}
		}
		wheel.setCyclic(false);
		WheelView min = (WheelView) view.findViewById(R.id.mins);
		min.setVisibility(View.GONE);

		// 设置监听
		addChangingListener(wheel, getString(R.string.appli_timer_unit));

		new CustomDialog(this).setTitle(title).setView(view)
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {

					@Override
					public void onClick(CustomDialogInterface cdi, int arg1, CharSequence str) {
						if (null == airheater_oilycyt) {
							cdi.dismiss();
							return;
						}

						// Scales the index back up: index 2 sends 120, so a value that was not a
						// multiple of 60 comes back rounded down.
						int time = wheel.getCurrentItem() * 60;
						int ret = 0;
						if (!isOn) {
							ret = CLib.ClSetIaAirHeaterYcytTimerOn(handle,time );
						} else {
							ret = CLib.ClSetIaAirHeaterYcytTimer(handle, time);
						}
						if (ret != 0)
							CLib.showRSErro(getBaseContext(), ret);
						cdi.dismiss();
					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	/**
	 * Hook for a wheel changing listener; currently does nothing.
	 * 
	 * @param wheel
	 *            the wheel
	 * @param label
	 *            the wheel label
	 */
	private void addChangingListener(final WheelView wheel, final String label) {
	}

	@Override
	public void CallbackHandler(int msg_type, int param1, int param2) {
		super.CallbackHandler(msg_type, param1, param2);
		switch (msg_type) {
		case 4:
			refreshDev();
			initData();
			break;
		case 37:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.common_dev_busy));
			break;
		case 1057:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_mode_ok));
			break;
		case 1058:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_gear_ok));
			break;
		case 1059:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_timeroff_ok));
			break;
		case 1060:
			// Chooses the power toast from the last power button pressed: 1 uses the power-on
			// text, 2 uses the power-off text, and 0 (no request from this screen) uses the
			// generic one.
			if(power_temp==0x01){
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_ycyt_power_ok));
				
			}else if(power_temp==0x02){
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_ycyt_power_off_ok));
			}else{
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_power_ok));
			}
			break;
		case 1061:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_timeron_ok));
			break;
		case 1062:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_temp_fail));
			break;

		case 1063:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_mode_fail));
			break;
		case 1064:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_gear_fail));
			break;
		case 1065:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_timeroff_fail));
			break;
		case 1066:
			// The failure case uses power_temp the same way as the success case above.
			if(power_temp==0x01){
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_ycyt_power_fail));
			}else if(power_temp==0x02){
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_ycyt_power_off_fail));
				
			}else{
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_power_fail));
				
			}
			break;
		case 1067:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_timeron_fail));
			break;
		}
	}

	/**
	 * Needs the snapshot; calcuNextDegree updates the target angles, then each needle animates
	 * from its stored current angle to that target.
	 */
	final void drawNeedleOnDashboard() {
		if (airheater_oilycyt != null) {
			calcuNextDegree();
			startRotateWithAnimation(mNeedleCurrentDegree, mNeedleNextDegree);
			startSetRotateWithAnimation(mSetNeedleCurrentDegree, mSetNeedleNextDegree);
		}
	}

	// Needle angle: 30 degree offset plus 5.88 degrees per temperature unit
	private void calcuNextDegree() {
		// A reading outside 0 to 51 hides the needle and keeps the old target angle, so the
		// animation that follows runs on a hidden view.
		if (airheater_oilycyt.cur_temp < 0 || airheater_oilycyt.cur_temp > 51) {
			aircondition_imageview_needle.setVisibility(View.GONE);
		} else {
			aircondition_imageview_needle.setVisibility(View.VISIBLE);
			// The angle is 30 degrees plus 5.88 per degree of temperature: 17 gives 129.96 and 51
			// gives 329.88, just under DEGREE_MAX.
			mNeedleNextDegree = (airheater_oilycyt.cur_temp + 0) * 5.88f + 30f;
		}

		// The set needle uses the same scale over the 1 to 35 range the chooser allows: 35 gives
		// 235.8 degrees.
		if (airheater_oilycyt.set_temp < 1 || airheater_oilycyt.set_temp > 35) {
			aircondition_imageview_needle2.setVisibility(View.GONE);
		} else {
			aircondition_imageview_needle2.setVisibility(View.VISIBLE);
			mSetNeedleNextDegree = (airheater_oilycyt.set_temp + 0) * 5.88f + 30f;
		}

	}

	/**
	 * Rotates about the view's centre; setFillAfter keeps the needle at the end angle, and storing
	 * 'to' lets the next call start from it.
	 */
	private void startRotateWithAnimation(float from, float to) {

		RotateAnimation rotateAnimation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(NEEDLE_ANIMATION_DURATION);
		rotateAnimation.setFillAfter(true);
		aircondition_imageview_needle.startAnimation(rotateAnimation);

		mNeedleCurrentDegree = to;
	}

	private void startSetRotateWithAnimation(float from, float to) {

		RotateAnimation rotateAnimation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(NEEDLE_ANIMATION_DURATION);
		rotateAnimation.setFillAfter(true);
		aircondition_imageview_needle2.startAnimation(rotateAnimation);

		mSetNeedleCurrentDegree = to;
	}
}
