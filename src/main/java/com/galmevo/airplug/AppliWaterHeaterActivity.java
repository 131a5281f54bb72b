/*
 * Shows and controls one water heater device, found through CLib by the integer "handle" passed in
 * the launching intent's extras. onStart refreshes the device record, builds the overflow menu and
 * fills the dashboard from the device's waterHeater state. Clicks dispatch to handlers that send
 * power, timer, set-temperature or capacity commands through CLib and show an error when the
 * return code is nonzero. Results arrive later through CallbackHandler: type 4 reloads everything,
 * and the other handled types only show a toast. The power_temp field is shared between the power
 * handlers and the callback, and the needle's last angle is kept between rotation animations.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.IaWaterHeater;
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

public class AppliWaterHeaterActivity extends BaseActivity {

	/**
	 * Intent extras captured once in onCreate; only the "handle" key is read from them.
	 */
	private Bundle Extras;
	DevInfo dev;
	IaWaterHeater waterheater;

	// 转盘指针控件
	private ImageView aircondition_imageview_needle;
	// 0度
	private static final short DEGREE_35 = 30;
	/**
	 * Equals 30 + 50 * 4, which is the angle calcuNextDegree yields for a current temperature of
	 * 50.
	 */
	private static final short DEGREE_61 = 230;
	// 指针旋转动画的时间
	private static final short NEEDLE_ANIMATION_DURATION = 500;
	// 指针当前所在的角度, 每次更新都会更新这个参数 需要做一个保存 这个是上一次的角度
	private float mNeedleCurrentDegree = 0;
	// 指针下一个目标的角度, 每次更新都会更新这个参数
	private float mNeedleNextDegree = 0;

	Button btn_on, btn_off;
	TextView txt_center_num_desp, txt_center_num, txt_now_w, txt_timer_desp,
			txt_temp0, txt_temp15, txt_temp30, txt_temp45;
	View view_left, view_right;
	View view_aircondition;
	ImageView img_state;
	TextView txt_state;
	TextView txt_small_left_desp, txt_small_left_num, txt_small_left_unit;
	View view_main_content, view_no_content, view_oper, view_center_main;
	TextView txt_oncontent_desp;
	TextView txt_small_right_desp, txt_small_right_num, txt_small_right_unit;
	View view_oper4;
	Button btn_timer, btn_wind, btn_ultr, btn_anion;
	TextView txt_timer, txt_wind, txt_ultr, txt_anion;

	/**
	 * Device handle from the "handle" extra, 0 when there are no extras; every CLib lookup and
	 * command in this activity uses it.
	 */
	int handle = 0;
	/**
	 * Marks which power command was sent last: 0 before any, 1 after power on, 2 after power off.
	 * CallbackHandler reads it to pick the power result message, and it is not reset afterwards.
	 */
	private int power_temp;

	/**
	 * Binds every view field and registers click listeners with the base class, which routes
	 * clicks back through baseViewOnClickListerCallBack.
	 */
	@Override
	protected void initSubView() {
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
		txt_center_num_desp = (TextView) findViewById(R.id.txt_main_center_desp_aircondition);
		txt_center_num = (TextView) findViewById(R.id.txt_main_center_num_aircondition);
		txt_now_w = (TextView) findViewById(R.id.txt_now_w_aircondition);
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

		view_oper4 = findViewById(R.id.rel_oper_oper4);
		btn_timer = (Button) findViewById(R.id.button_timer);
		btn_wind = (Button) findViewById(R.id.button_wind);
		btn_ultr = (Button) findViewById(R.id.button_ultraviolet);
		btn_anion = (Button) findViewById(R.id.button_anion);
		txt_timer = (TextView) findViewById(R.id.txt_timer);
		txt_wind = (TextView) findViewById(R.id.txt_wind);
		txt_ultr = (TextView) findViewById(R.id.txt_ultr);
		txt_anion = (TextView) findViewById(R.id.txt_anion);

		setSubViewOnClickListener(findViewById(R.id.timer_info));
		setSubViewOnClickListener(findViewById(R.id.butt_power_on));
		setSubViewOnClickListener(findViewById(R.id.butt_power_off));
		setSubViewOnClickListener(findViewById(R.id.button_timer));
		setSubViewOnClickListener(findViewById(R.id.button_wind));
		setSubViewOnClickListener(findViewById(R.id.button_ultraviolet));
	}

	/**
	 * Routes a click by view id; button_wind opens the set-temperature wheel and
	 * button_ultraviolet toggles the water capacity, despite their names. A null view is ignored.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v != null) {
			int id = v.getId();
			if (id == R.id.timer_info) {
				onCllickTimer(v);
			} else if (id == R.id.butt_power_on) {
				onClickPowerOn(v);
			} else if (id == R.id.butt_power_off) {
				onClickPowerOff(v);
			} else if (id == R.id.button_timer) {
				onClickBtnTimer(v);
			} else if (id == R.id.button_wind) {
				onClickBtnTemper(v);
			} else if (id == R.id.button_ultraviolet) {
				onClickBtnMode(v);
			}
		}
	}

	/**
	 * A missing "handle" extra leaves handle at 0, so later lookups use that value.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_application);
		
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}

		this.setTitle(getString(R.string.appli_type_waterheater));
		initViews();
	}

	/**
	 * Order matters: refreshDev sets dev before initTitle checks dev.is_online, and initData then
	 * looks the device up again and fills the dashboard.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		refreshDev();
		initTitle();
		initData();
	}

	/**
	 * When the lookup returns null, dev becomes null and the title keeps the appliance-type string
	 * set in onCreate.
	 */
	protected void refreshDev() {
		dev = CLib.DevLookup(handle);
		if (dev != null)
			this.setTitle(dev.getShowNickorName());
	}

	/**
	 * Puts the dashboard into its default look before any device data arrives, including the
	 * needle swung from 0 to the 30-degree start angle, which also records 30 as the current
	 * needle angle.
	 */
	private void initViews() {
		view_aircondition.setVisibility(View.VISIBLE);
		txt_center_num_desp
				.setText(getString(R.string.appli_cur_watertemper));
		view_left.setVisibility(View.GONE);
		view_right.setVisibility(View.GONE);
		// 默认转盘的角度
		startRotateWithAnimation(0, DEGREE_35);
		txt_temp0.setText(this.getString(R.string.appli_waterheater_temp_0));
		txt_temp15.setText(this.getString(R.string.appli_waterheater_temp_25));
		txt_temp30.setText(this.getString(R.string.appli_waterheater_temp_50));
		txt_temp45.setText(this.getString(R.string.appli_waterheater_temp_75));

		btn_timer.setBackgroundResource(R.drawable.controls_timer_selector);
		txt_timer.setText(getString(R.string.appli_timer));
		btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_off_selector);
		txt_wind.setText(this.getString(R.string.appli_watertemper_set).replace(
				getString(R.string.common_replace_char),
				getString(R.string.appli_aircleaner_center_desp_defualt) + ""));
		btn_ultr.setBackgroundResource(R.drawable.controls_appli_waterhalf_off_selector);
		txt_ultr.setText(this.getString(R.string.appli_water_set).replace(
				getString(R.string.common_replace_char),
				getString(R.string.appli_airheater_mode_no)));

		view_oper4.setVisibility(View.GONE);
	}

	/**
	 * The control-center entry is added only when the device is online. The last entry depends on
	 * whether the user is a phone user. The listener matches items by their displayed text, so
	 * each branch compares itemName with a string resource.
	 */
	private void initTitle() {

		// Items are shown in insertion order.
		List<MoreMenuData> mData = new ArrayList<MoreMenuData>(); // 更多

		getString(R.string.control_center);
		if (dev != null) {
			if (dev.is_online) {
				String title = SlaveStatInfo.getDevInfoTitle(this,
						dev.sub_type);
				mData.add(new MoreMenuData(R.drawable.fun_dev_control_center,
						title));
			}
		}
		mData.add(new MoreMenuData(R.drawable.fun_set_color,
				getString(R.string.system_settings)));// 系统设置
		mData.add(new MoreMenuData(R.drawable.sys_reboot,
				getString(R.string.sys_dev_reroot)));
		mData.add(new MoreMenuData(R.drawable.sys_us,
				getString(R.string.sys_settings_about)));
		UserInfo info = CLib.UserLookup(handle);
		if (info != null && info.is_phone_user) {
			mData.add(new MoreMenuData(R.drawable.set_logout,
					getString(R.string.phone_main_title)));
		} else {
			mData.add(new MoreMenuData(R.drawable.set_logout,
					getString(R.string.phone_more_exit)));
		}
		setMoreMenu(true, mData, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which,
					CharSequence itemName) {
				// Device info opens only when the slave at dev.idx_slave has status 2; any other
				// status, or no objs array, shows the offline toast instead.
				if (SlaveStatInfo.is_gateway_title(
						AppliWaterHeaterActivity.this, itemName)) {
					if (dev != null) {
						Slave slave = null;
						if (dev.objs != null)
							slave = (Slave) dev.objs[dev.idx_slave];
						if (slave != null && slave.status == 2) {
							Intent intent = new Intent(
									AppliWaterHeaterActivity.this,
									DevInfoActivity.class);
							intent.putExtra("slave_handle", slave.handle);
							intent.putExtra("slave_sn", slave.sn);
							intent.putExtra("slave_name", slave.name);
							intent.putExtra("slave_type", slave.dev_type);
							startActivity(intent);
						} else {
							AlertToast.showAlert(AppliWaterHeaterActivity.this,
									getString(R.string.sys_dev_offline));
						}

					}
				} else if (itemName.equals(getString(R.string.phone_more_problems))) {
					// nothing to do for this item
				} else if (itemName.equals(getString(R.string.sys_settings_about))) {
					// Passes the device handle so the about page can look up the same device.
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.setClass(AppliWaterHeaterActivity.this,
							AppAboutActivity.class);
					startActivity(intent);
				} else if (itemName.equals(getString(R.string.phone_more_exit))) { // 退出
					// The username extra is added only when a user record exists for the handle;
					// this activity finishes after starting the account switch.
					Intent intent = new Intent(AppliWaterHeaterActivity.this,
							SwitchAccountActivity.class);
					UserInfo info = CLib.UserLookup(handle);
					if (info != null) {
						intent.putExtra("handle", handle);
						intent.putExtra("username", info.username);
					}
					startActivity(intent);
					finish();
				} else if (itemName.equals(getString(R.string.system_settings))) { // 系统设置

					Intent intent = new Intent(AppliWaterHeaterActivity.this,
							SystemSettingsActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);

				} else if (itemName.equals(getString(R.string.more_secrety))) {
					// Re-reads the device so login_type and net_type are current when the menu
					// item is picked.
					dev = CLib.DevLookup(handle);
					if (dev != null) {
						int mode = dev.login_type;
						if (dev.net_type == DevInfo.NT_DEVICE_OFFLINE) {// 设备下线
							AlertToast.showAlert(
									AppliWaterHeaterActivity.this,
									getString(R.string.sys_dev_off_line));
						} else {
							Log.BindPhone.i(String.format("登陆类型： login_type=%d, net_type=%d", mode, dev.net_type));
							// Unbound and normal logins go to the bind tip screen; bound logins go
							// to the bind tab screen; any other login type does nothing.
							if (mode == DevInfo.LT_UNBIND
									|| mode == DevInfo.LT_NORMAL) {
								Intent intent = new Intent(
										AppliWaterHeaterActivity.this,
										BindPhoneTipActivity.class);
								intent.putExtra("handle", handle);
								intent.putExtra("login_type", mode);
								startActivity(intent);
							} else if (mode == DevInfo.LT_BIND) {
								Intent intent = new Intent(
										AppliWaterHeaterActivity.this,
										BindPhoneTabActivity.class);
								intent.putExtra("handle", handle);
								startActivity(intent);
							}
						}
					}
				} else if (itemName.equals(getString(R.string.sys_dev_reroot))) {
					// The reboot dialog opens only when checkLoginType passes, the slave's sn
					// equals the device's sn and its status is 2; with a mismatched sn nothing
					// happens and no toast is shown.
					if (DevInfo.checkLoginType(handle,
							AppliWaterHeaterActivity.this, getBaseContext())) {
						if (dev != null) {
							Slave slave = null;
							if (dev.objs != null)
								slave = (Slave) dev.objs[dev.idx_slave];
							if (slave != null && slave.sn == dev.sn) {
								if (slave.status == 2) {
									showRebootDialog(slave);
								} else {
									AlertToast
											.showAlert(
													AppliWaterHeaterActivity.this,
													getString(R.string.sys_dev_offline));
								}
							}
						}

					}
				} else if (itemName.equals(getString(R.string.phone_main_title))) {
					// Sets the showBindTip flag before finishing.
					showBindTip = true;
					finish();
				}
			}
		});
	}

	/**
	 * Formats the slave's serial number for display and opens the reboot confirmation dialog for
	 * that slave's handle.
	 */
	final void showRebootDialog(final Slave slave) {
		CustomSlidDialog.msgDevRebootDialog(AppliWaterHeaterActivity.this,
				slave.handle, MyUtils.formatSnShow(slave.sn)).show();

	}

	// 定时
	public void onCllickTimer(View v) {
		showTimerChooser();
	}

	/**
	 * With isOffLine true the main content and operation bar are hidden and the placeholder shown;
	 * a null desp keeps the placeholder's previous text. With false, only visibility changes.
	 */
	private void showLayoutNoContent(boolean isOffLine, String desp) {
		if (isOffLine) {
			view_main_content.setVisibility(View.GONE);
			view_oper.setVisibility(View.GONE);
			view_no_content.setVisibility(View.VISIBLE);
			if (desp != null)
				txt_oncontent_desp.setText(desp);
		} else {
			view_oper.setVisibility(View.VISIBLE);
			view_main_content.setVisibility(View.VISIBLE);
			view_no_content.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns without touching the views when the device is missing or its sub_type is not 0x31.
	 * The online layout is set before the waterHeater check, so a null waterHeater leaves the
	 * dashboard visible with its previous values.
	 */
	private void initData() {
		dev = CLib.DevLookup(handle);
		if (dev == null || dev.sub_type != 0x31)
			return;
		if (dev.is_online)
			showLayoutNoContent(false, getString(R.string.sys_dev_offline));
		else
			showLayoutNoContent(true, getString(R.string.sys_dev_offline));
		waterheater = dev.waterHeater;
		if (waterheater == null)
			return;
		// Working state goes first because it sets button backgrounds; setCenterData must run
		// before drawNeedleOnDashboard because it clamps temp_current in place.
		setWorkingState();
		setCenterData();
		drawNeedleOnDashboard();
		setOperBtnState();
	}

	private void setWorkingState() {
		if (waterheater.work) {
			onWork();
		} else {
			onStandby();
		}
	}

	/**
	 * Writes clamped values back into the shared waterHeater object: above 100 becomes 75 (for
	 * example 120 -> 75) and below -50 becomes 0. Values from -50 to -1 pass through unchanged and
	 * later hide the needle.
	 */
	private void setCenterData() {
		if (waterheater.temp_current < -50)
			waterheater.temp_current = 0;
		if (waterheater.temp_current > 100)
			waterheater.temp_current = 75;
		txt_center_num.setText(waterheater.temp_current + "");
		txt_now_w.setText(waterheater.power + "" + "W");
		// timer is in minutes, as the chooser's hours * 60 shows. A running heater shows it as the
		// time until off; a standby heater shows it as the time until on.
		if (waterheater.timer == 0) {
			txt_timer_desp.setVisibility(View.INVISIBLE);
		} else {
			txt_timer_desp.setVisibility(View.VISIBLE);
			if (waterheater.work) {
				txt_timer_desp.setText(TimeUtils.durationFormat(this,
						waterheater.timer, true)
						+ getString(R.string.appli_timer_off));
			} else {
				txt_timer_desp.setText(TimeUtils.durationFormat(this,
						waterheater.timer, true)
						+ getString(R.string.appli_timer_on));
			}
		}
	}

	private void setOperBtnState() {
		showTemp();
		showmode();
	}

	/**
	 * Puts the capacity description from the device state into the mode label's placeholder.
	 */
	private void showmode() {
		String mode_string = waterheater.getCapDesp(getBaseContext());
		this.txt_ultr.setText(this.getString(R.string.appli_water_set).replace(
				getString(R.string.common_replace_char), mode_string));
	}

	/**
	 * Replaces the placeholder character in the template with the set-point number.
	 */
	private void showTemp() {
		txt_wind.setText(this.getString(R.string.appli_watertemper_set)
				.replace(getString(R.string.common_replace_char),
						waterheater.temp_set + ""));

	}

	// 开关机
	public void onClickPowerOn(View v) {
		// Does nothing until initData has loaded a waterHeater. power_temp is set before the
		// command so the later 1021/1025 callback reports power on; a nonzero return code is shown
		// at once.
		if (waterheater != null) {

			if (waterheater.work == false) {
				power_temp = 1;
				int ret = CLib.ClSetWaterheaterWork(handle, true);
				if (ret != 0)
					CLib.showRSErro(getBaseContext(), ret);
			} else {
				AlertToast.showAlert(this,
						getString(R.string.appli_on_already));
			}
		}
	}

	public void onClickPowerOff(View v) {
		if (waterheater != null) {

			// Sends power off only while the heater reports working, and sets power_temp to 2 for
			// the callback's message.
			if (waterheater.work == true) {
				power_temp = 2;
				int ret = CLib.ClSetWaterheaterWork(handle, false);
				if (ret != 0)
					CLib.showRSErro(getBaseContext(), ret);
			} else {
				AlertToast.showAlert(this,
						getString(R.string.appli_off_already));
			}
		}
	}

	public void onClickBtnTimer(View v) {
		showTimerChooser();
	}

	/**
	 * The temperature chooser opens only while the heater is working; in standby a toast asks the
	 * user to turn it on first.
	 */
	public void onClickBtnTemper(View v) {
		if (waterheater != null) {
			if (waterheater == null || waterheater.work) {
				showTemperChooser();
			} else {
				AlertToast.showAlert(this, getString(R.string.appli_on_first));
			}
		}
	}

	/**
	 * Toggles capacity: 1 sends 2, 2 sends 1, and any other value sends 1. It works only while the
	 * heater is working, and the new capacity shows once a type 4 callback reloads the data.
	 */
	public void onClickBtnMode(View v) {
		if (waterheater != null) {
			if (waterheater == null || waterheater.work) {
				int mode = 2;
				if (waterheater.capactity == 1) {
					mode = 2;
				} else if (waterheater.capactity == 2) {
					mode = 1;
				} else {
					mode = 1;
				}
				int ret = CLib.ClSetWaterheaterCapactity(handle, mode);
				if (ret != 0)
					CLib.showRSErro(getBaseContext(), ret);
			} else {
				AlertToast.showAlert(this, getString(R.string.appli_on_first));
			}
		}
	}

	/**
	 * The capacity icon changes only for capacity 1 or 2; any other value leaves the previous
	 * background.
	 */
	public void onWork() {
		view_center_main
				.setBackgroundResource(R.drawable.device_application_middle_bg);
		img_state.setImageResource(R.drawable.plug_work);
		txt_state.setText(getString(R.string.appli_state_working));
		btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_selector);
		if (waterheater.capactity == 2) {
			btn_ultr.setBackgroundResource(R.drawable.controls_appli_waterfull_selector);
		} else if (waterheater.capactity == 1) {
			btn_ultr.setBackgroundResource(R.drawable.controls_appli_waterhalf_selector);
		}

	}

	/**
	 * Same as onWork but with the off-state backgrounds and standby text.
	 */
	private void onStandby() {
		view_center_main
				.setBackgroundResource(R.drawable.device_application_middle_off_bg);
		img_state.setImageResource(R.drawable.plug_rest);
		txt_state.setText(getString(R.string.appli_state_standby));
		btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_off_selector);
		if (waterheater.capactity == 2) {
			btn_ultr.setBackgroundResource(R.drawable.controls_appli_waterfull_off_selector);
		} else if (waterheater.capactity == 1) {
			btn_ultr.setBackgroundResource(R.drawable.controls_appli_waterhalf_off_selector);
		}

	}

	/**
	 * Uses one wheel from the shared time layout, with 0 to 24 whole hours; the other two wheels
	 * are hidden.
	 */
	private void showTimerChooser() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View outerView = inflater.inflate(R.layout.plug_time_layout, null);

		WheelView min = (WheelView) outerView.findViewById(R.id.desp);
		min.setVisibility(View.GONE);

		final WheelView hours = (WheelView) outerView.findViewById(R.id.hour);
		hours.setAdapter(new NumericWheelAdapter(this, 0, 24, 6));
		if (waterheater != null) {
			// Starts from the current timer in whole hours, so 150 minutes selects 2; confirming
			// without moving the wheel then sends 120 minutes.
			hours.setCurrentItem(waterheater.timer / 60);
		}
		hours.setCyclic(false);

		WheelView mins = (WheelView) outerView.findViewById(R.id.mins);
		mins.setVisibility(View.GONE);
		addChangingListener(hours, getString(R.string.appli_timer_unit));

		new CustomDialog(this)
				.setTitle(getString(R.string.appli_timer_title))
				.setView(outerView)
				.setPositiveButton(getString(R.string.common_ok),
						new CustomDialogInterface.OnClickListener() {
							public void onClick(CustomDialogInterface dialog,
									int which, CharSequence itemName) {
								// With no device state loaded, OK just closes the dialog without
								// sending anything.
								if (waterheater != null) {

									int ret = CLib
											.ClSetWaterheaterTimer(
													handle,
													(hours.getCurrentItem()) * 60);
									if (ret != 0)
										CLib.showRSErro(getBaseContext(), ret);
									dialog.dismiss();

								} else {
									dialog.dismiss();
								}
							}
						}).setNegativeButton(getString(R.string.common_cancle), null)
				.show();
	}

	/**
	 * Reuses the time layout with one wheel for set temperatures from 35 to 75.
	 */
	private void showTemperChooser() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View outerView = inflater.inflate(R.layout.plug_time_layout, null);

		WheelView min = (WheelView) outerView.findViewById(R.id.desp);
		min.setVisibility(View.GONE);

		final WheelView temper = (WheelView) outerView.findViewById(R.id.hour);
		temper.setAdapter(new NumericWheelAdapter(35, 75));
		// wheel items start at 35 degrees
		if (waterheater != null)
			temper.setCurrentItem(waterheater.temp_set - 35);

		// The label is set after the adapter and starting item so the wheel shows the unit next to
		// each value.
		temper.setLabel("℃");

		temper.setCyclic(false);
		WheelView mins = (WheelView) outerView.findViewById(R.id.mins);
		mins.setVisibility(View.GONE);

		addChangingListener(temper, getString(R.string.appli_timer_unit));

		new CustomDialog(this)
				.setTitle(getString(R.string.appli_temp_title))
				.setView(outerView)
				.setPositiveButton(getString(R.string.common_ok),
						new CustomDialogInterface.OnClickListener() {
							public void onClick(CustomDialogInterface dialog,
									int which, CharSequence itemName) {
								// The wheel index is converted back to degrees with the same 35
								// offset, so index 25 sends 60. The needle is redrawn from
								// temp_current, not from the new set point.
								int temp_set = temper.getCurrentItems() + 35;
								drawNeedleOnDashboard();
								int ret = CLib.ClSetWaterheaterTemp(handle,
										temp_set);
								if (ret != 0)
									CLib.showRSErro(getBaseContext(), ret);
								dialog.dismiss();
							}
						}).setNegativeButton(getString(R.string.common_cancle), null)
				.show();
	}

	private void addChangingListener(final WheelView wheel, final String msg) {
	}

	/**
	 * Runs the base handling first. Type 4 reloads the device and the whole dashboard. Types 1021
	 * to 1024 report success and 1025 to 1028 report failure for power, temperature, timer and
	 * water capacity in that order. Other types are left to the base class.
	 */
	@Override
	public void CallbackHandler(int type, int handlevalue, int param) {
		super.CallbackHandler(type, handlevalue, param);
		switch (type) {
		case 4:
			refreshDev();
			initData();
			break;
		case 1021:
			// power_temp picks the power-on or power-off message; 0 means no power command has
			// been sent from this screen.
			if (power_temp == 1)
				AlertToast.showAlert(this,
						getString(R.string.appli_info_ycyt_power_ok));
			else if (power_temp == 2) {
				AlertToast.showAlert(this,
						getString(R.string.appli_info_ycyt_power_off_ok));
			} else
				AlertToast.showAlert(this,
						getString(R.string.appli_info_power_ok));
			break;
		case 1022:
			AlertToast.showAlert(this, getString(R.string.appli_info_temp_ok));
			break;
		case 1023:
			AlertToast.showAlert(this, getString(R.string.appli_info_timer_ok));
			break;
		case 1024:
			AlertToast.showAlert(this, getString(R.string.appli_info_water_ok));
			break;
		case 1025:
			if (power_temp == 1)
				AlertToast.showAlert(this,
						getString(R.string.appli_info_ycyt_power_fail));
			else if (power_temp == 2) {
				AlertToast.showAlert(this,
						getString(R.string.appli_info_ycyt_power_off_fail));
			} else
				AlertToast.showAlert(this,
						getString(R.string.appli_info_power_fail));
			break;
		case 1026:
			AlertToast
					.showAlert(this, getString(R.string.appli_info_temp_fail));
			break;
		case 1027:
			AlertToast.showAlert(this,
					getString(R.string.appli_info_timer_fail));
			break;
		case 1028:
			AlertToast
					.showAlert(this, getString(R.string.appli_info_water_fail));
			break;
		}
	}

	/**
	 * Skips drawing until device state is loaded; otherwise it animates the needle from the last
	 * recorded angle to the angle of the current temperature.
	 */
	final void drawNeedleOnDashboard() {
		if (waterheater == null) {
			return;
		}

		// 1.计算下一个角度
		// 2.根据两个角度变化去, 转圈
		calcuNextDegree();
		startRotateWithAnimation(mNeedleCurrentDegree, mNeedleNextDegree);

	}

	/**
	 * Maps the current temperature to an angle at 4 degrees per unit from a 30-degree start, so 0
	 * -> 30 and 75 -> 330. Outside 0 to 75 the needle is hidden and mNeedleNextDegree keeps its
	 * old value, so the animation that follows replays the previous target.
	 */
	private void calcuNextDegree() {
		if (waterheater.temp_current < 0 || waterheater.temp_current > 75) {
			aircondition_imageview_needle.setVisibility(View.GONE);
		} else {
			aircondition_imageview_needle.setVisibility(View.VISIBLE);
			mNeedleNextDegree = 30 + waterheater.temp_current * 4;
		}
	}

	/**
	 * Rotates about the image's own center, so the needle turns in place.
	 */
	private void startRotateWithAnimation(float fromDegrees, float toDegrees) {
		RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees,
				toDegrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// 所有都使用统一时间
		rotateAnimation.setDuration(NEEDLE_ANIMATION_DURATION);
		// 在动画完成后保持旋转状态
		rotateAnimation.setFillAfter(true);
		aircondition_imageview_needle.startAnimation(rotateAnimation);
		// 转完后, 来一个更新, 将现在动画的结束角度值作为开始角度值, 结束角度值作为下一个过程的开始角度
		mNeedleCurrentDegree = toDegrees;
	}

}
