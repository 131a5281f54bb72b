/*
 * Shows the live state of one smart plug and lets the user switch it, clear its energy counter or
 * open its timers. The plug and the device that owns it arrive as two integer handles in the
 * launching Intent. onCreate reads the handles, builds the overflow menu and starts a plug query.
 * getPlugInfor re-reads device and plug data from CLib and repaints the screen; it runs on every
 * onStart and again from CallbackHandler for a fixed set of event codes. Button clicks only send
 * commands and show an alert on failure; the screen redraws only when getPlugInfor runs again.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PlugInfo;
import com.ixnezo.clib.PlugTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.VibratorUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlugInforActivity extends BaseActivity {

	private TextView tv_pero_time;
	private TextView tv_total_power;
	private TextView tv_current_num;
	private TextView tv_voltage_num;
	private TextView tv_timer_info;
	private ImageView plug_status_img;
	private TextView plug_statu_tip;
	private RelativeLayout rl_pero_power;
	private RelativeLayout rl_curren;
	private RelativeLayout rl_voltage;
	private TextView clearn_elec;

	/**
	 * Handle of the owning device; it stays 0 when the Intent has no extras.
	 */
	int dev_handle;

	private PlugInfo plug_infor;
	private Bundle Extras;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm");
	private RelativeLayout layout_no_content;
	private RelativeLayout main_cont;
	/**
	 * Handle of the plug itself; it is used for every plug command and is forwarded to the timer,
	 * about and account screens.
	 */
	int slave_handle;
	/**
	 * Set in onCreate so initTitle can pick menu entries, then refreshed on each getPlugInfor
	 * call.
	 */
	DevInfo device_info;

	@Override
	protected void initSubView(){
		tv_pero_time = (TextView) findViewById(R.id.tv_pero_time);
		tv_pero_power = (TextView) findViewById(R.id.tv_pero_power);
		tv_total_power = (TextView) findViewById(R.id.tv_total_power);
		tv_current_num = (TextView) findViewById(R.id.tv_current_num);
		tv_voltage_num = (TextView) findViewById(R.id.tv_voltage_num);
		tv_timer_info = (TextView) findViewById(R.id.tv_timer_info);
		plug_status_img = (ImageView) findViewById(R.id.plug_status_img);
		plug_statu_tip = (TextView) findViewById(R.id.plug_statu_tip);
		rl_pero_power = (RelativeLayout) findViewById(R.id.rl_pero_power);

		rl_curren = (RelativeLayout) findViewById(R.id.rl_curren);
		rl_voltage = (RelativeLayout) findViewById(R.id.rl_voltage);
		clearn_elec = (TextView) findViewById(R.id.clearn_elec);
		layout_no_content = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list_no_content);
		main_cont = (RelativeLayout) findViewById(R.id.rel_main_center);
		setSubViewOnClickListener(findViewById(R.id.butt_power_on));
		setSubViewOnClickListener(findViewById(R.id.butt_power_off));
		setSubViewOnClickListener(findViewById(R.id.button_clearn));
		setSubViewOnClickListener(findViewById(R.id.button_timer));
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_info);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			slave_handle = Extras.getInt("handle", 0);
			dev_handle = Extras.getInt("dev_handle", 0);
		}
		device_info = CLib.DevLookup(dev_handle);
		initTitle();
		// The query starts once per activity creation, not on every return to the foreground.
		CLib.ClPlugQueryStart(slave_handle, 5, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		getPlugInfor();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * When the device lookup yields null, nothing is changed and the last shown values stay. An
	 * offline device shows the no-content layout, but the plug data is still read and painted into
	 * the hidden main layout.
	 */
	public void getPlugInfor() {
		device_info = CLib.DevLookup(dev_handle);
		if (device_info != null) {
			setTitle(device_info.getShowNickorName());
			if (!device_info.is_online) {

				showLayoutNoContent(true);
			} else {
				showLayoutNoContent(false);
			}

			plug_infor = CLib.ClPlugGetInfo(slave_handle,
					Timer.getZone());
			if (plug_infor != null) {
				initView();
			}

		}

	}

	/**
	 * Exactly one of the two layouts is visible at any time.
	 */
	private void showLayoutNoContent(boolean is) {
		if (is) {

			layout_no_content.setVisibility(View.VISIBLE);
			main_cont.setVisibility(View.GONE);
		} else {
			layout_no_content.setVisibility(View.GONE);
			main_cont.setVisibility(View.VISIBLE);
		}
	}

	private TextView tv_pero_power;

	/**
	 * Energy values lose precision in two steps: integer division by 100, then division by 10 for
	 * display. For example, electric_section 12345 becomes 123 and is shown as 12.3, so the last
	 * two raw digits are dropped, not rounded.
	 */
	public void initView() {
		// 本次电量 clearn_elec
		int p = plug_infor.electric_section / 100;
		// 累计电量
		int total = plug_infor.electric_total / 100;

		if (plug_infor.section_begin_time == 0) {
			tv_pero_time.setText(getString(R.string.plug_no_periar));
			clearn_elec.setText(getString(R.string.plug_begin_ele));
		} else {
			// The time is in seconds and is cast to long before multiplying by 1000, so the
			// milliseconds value cannot overflow int.
			tv_pero_time.setText(sdf.format(new Date(
					(long) plug_infor.section_begin_time * 1000))
					+ getString(R.string.plug_begin));
			clearn_elec.setText(getString(R.string.plug_clean_power));
		}

		// Only the number is shown here, while the total gets the unit string appended.
		tv_pero_power.setText((p / 10.0f + ""));
		tv_total_power.setText(total / 10.0f + getString(R.string.plug_kwh));

		// Current is stored in tenths, so a raw 25 displays as 2.5A; voltage is shown as stored.
		tv_current_num.setText((plug_infor.current / 10.0f) + "A");
		tv_voltage_num.setText(plug_infor.voltage + "V");
		String is_work = "";
		// Status color, status icon and the three panel backgrounds all follow is_on together, so
		// a new panel must be switched in both branches.
		if (plug_infor.is_on) {
			is_work = "<font color='green'>" + getString(R.string.plug_work)
					+ "</font>";
			plug_status_img.setBackgroundResource(R.drawable.plug_work);
			rl_pero_power.setBackgroundResource(R.drawable.power_bg);
			rl_curren.setBackgroundResource(R.drawable.power_bg);
			rl_voltage.setBackgroundResource(R.drawable.power_bg);
		} else {
			is_work = "<font color='#287ace'>" + getString(R.string.plug_rest)
					+ "</font>";
			plug_status_img.setBackgroundResource(R.drawable.plug_rest);
			rl_pero_power.setBackgroundResource(R.drawable.power_black_bg);
			rl_curren.setBackgroundResource(R.drawable.power_black_bg);
			rl_voltage.setBackgroundResource(R.drawable.power_black_bg);
		}

		// The status text is HTML only so that the font color tag is applied.
		plug_statu_tip.setText(Html.fromHtml(is_work));
		tv_timer_info.setText(getTimerInfo());

	}

	/**
	 * Returns an empty string when there is no plug data. A null or empty timer array gives the
	 * no-timer text, and an array whose timers are all disabled gives the closed text. Otherwise
	 * it gives the next on/off action and the time until it, built from next_minute.
	 */
	public String getTimerInfo() {

		String timer_info = "";
		if (plug_infor == null) {
			return timer_info;
		}
		String next_state = "";
		if (plug_infor.next_on) {
			next_state = getString(R.string.plug_on);
		} else {
			next_state = getString(R.string.plug_off);
		}

		PlugTimer[] timers = plug_infor.timer;
		if (timers == null) {
			timer_info = getString(R.string.plug_null_timer);
		} else {
			if (timers.length == 0) {
				timer_info = getString(R.string.plug_null_timer);
			} else {
				// Counts disabled timers; with 3 timers of which 2 are disabled, closeNum is 2,
				// not equal to 3, so the countdown text is used.
				int closeNum = 0;
				for (int i = 0; i < timers.length; i++) {
					if (timers[i].enable == false) {
						closeNum++;
					}
				}

				if (closeNum == timers.length) {
					timer_info = getString(R.string.plug_timer_closed);
				} else {
					timer_info = getString(R.string.plug_to_next) + next_state
							+ getString(R.string.plug_need)
							+ TimeUtils.durationFormat(getBaseContext(),
									plug_infor.next_minute, true);
				}

			}
		}

		return timer_info;
	}

	/**
	 * A nonzero return counts as failure; on success nothing on the screen changes until fresh
	 * plug data is read.
	 */
	public void onClickPlugOn(View v) {
		VibratorUtil.Vibrate(this, 100);

		int ret = CLib.ClPlugTurnOn(slave_handle, true);
		Log.CLib.i(String.format("开启操作结果, tet=%d, slave_handle = %d", ret, slave_handle));
		if (ret != 0) {
			AlertToast.showAlert(this, getString(R.string.common_fail));
		}

	}

	/**
	 * Same as onClickPlugOn, with false as the switch argument.
	 */
	public void onClickPlugOff(View v) {
		VibratorUtil.Vibrate(this, 100);

		int ret = CLib.ClPlugTurnOn(slave_handle, false);
		Log.CLib.i(String.format("关闭操作结果, tet=%d, slave_handle = %d", ret, slave_handle));
		if (ret != 0) {
			AlertToast.showAlert(this, getString(R.string.common_fail));
		}

	}

	/**
	 * The cleared counter is shown only after the next getPlugInfor run.
	 */
	public void onClickClean(View v) {
		VibratorUtil.Vibrate(this, 100);
		int ret = CLib.ClPlugClearElectricStat(slave_handle);
		if (ret != 0) {
			AlertToast.showAlert(this, getString(R.string.common_fail));
		}

	}

	/**
	 * Only the plug handle is passed to the timer list.
	 */
	public void onClickTimer(View v) {
		VibratorUtil.Vibrate(this, 100);
		Intent intent = new Intent(this, PlugTimerListActivity.class);
		intent.putExtra("handle", slave_handle);
		startActivity(intent);
	}
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v == null)
			return;
		int id = v.getId();
		if (id == R.id.butt_power_on) {
			onClickPlugOn(v);
		} else if (id == R.id.butt_power_off) {
			onClickPlugOff(v);
		} else if (id == R.id.button_clearn) {
			onClickClean(v);
		} else if (id == R.id.button_timer) {
			onClickTimer(v);
		}
	}

	UserInfo user;

	/**
	 * Builds the overflow menu from device state: a null device gives just the exit entry; an
	 * offline device gives about, settings and exit; an online device whose first object has this
	 * plug's handle gets six entries; any other online device gets only the plug info entry.
	 */
	private void initTitle() {

		List<MoreMenuData> listDatas = new ArrayList<MoreMenuData>();
		// The user is looked up by the plug handle; it decides the last menu entry and what the
		// exit branch passes on.
		user = CLib.UserLookup(slave_handle);
		if (device_info == null) {

			MoreMenuData more = new MoreMenuData(R.drawable.set_logout,
					getString(R.string.phone_more_exit));
			listDatas.add(more);

		} else {
			if (!device_info.is_online) {
				// 离线状态

				MoreMenuData more = new MoreMenuData(R.drawable.sys_us,
						getString(R.string.sys_settings_about));
				listDatas.add(more);

				more = new MoreMenuData(R.drawable.fun_set_color,
						getString(R.string.system_settings));
				listDatas.add(more);

				more = new MoreMenuData(R.drawable.set_logout,
						getString(R.string.phone_more_exit));
				listDatas.add(more);

			} else {
				if (device_info.objs != null && device_info.objs[0].handle == slave_handle) {

					MoreMenuData more = new MoreMenuData(
							R.drawable.fun_dev_control_center,
							getString(R.string.tab_intellplug_info));
					listDatas.add(more);

					more = new MoreMenuData(R.drawable.fun_set_color,
							getString(R.string.system_settings));
					listDatas.add(more);

					more = new MoreMenuData(R.drawable.fun_dev_color_blue,
							getString(R.string.my_device));
					listDatas.add(more);

					more = new MoreMenuData(R.drawable.sys_us,
							getString(R.string.sys_settings_about));
					listDatas.add(more);

					more = new MoreMenuData(R.drawable.sys_reboot,
							getString(R.string.sys_dev_reroot));
					listDatas.add(more);

					// A phone user gets an entry labelled with the phone main title, which only
					// closes this screen; other users get the switch-account exit.
					if (user != null && user.is_phone_user) {
						more = new MoreMenuData(R.drawable.set_logout,
								getString(R.string.phone_main_title));
						listDatas.add(more);
					} else {
						more = new MoreMenuData(R.drawable.set_logout,
								getString(R.string.phone_more_exit));
						listDatas.add(more);
					}

				} else {
					MoreMenuData more = new MoreMenuData(
							R.drawable.fun_dev_control_center,
							getString(R.string.tab_intellplug_info));
					listDatas.add(more);
				}
			}
		}

		// The listener matches entries by their displayed text against resource strings, so a
		// label change must be made in both places, and two entries with the same text would run
		// the same branch.
		setMoreMenu(true, listDatas, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which,
								CharSequence text) {
				// Searches all device objects for the one holding this plug's handle;
				// DevInfoActivity opens only when that object has status 2, and any other status
				// or no match shows the offline alert.
				if (text.equals(getString(R.string.tab_intellplug_info))) {
					Slave from_slave = null;
					if (device_info != null) {
						if (device_info.objs != null) {
							for (int i = 0; i < device_info.objs.length; i++) {
								if (device_info.objs[i].handle == slave_handle) {
									from_slave = (Slave) device_info.objs[i];
									break;
								}
							}
						}
						if (from_slave != null && from_slave.status == 2) {
							Intent intent = new Intent(PlugInforActivity.this, DevInfoActivity.class);
							intent.putExtra("slave_handle", from_slave.handle);
							intent.putExtra("slave_sn", from_slave.sn);
							intent.putExtra("slave_name", from_slave.name);
							intent.putExtra("slave_type", from_slave.dev_type);
							startActivity(intent);
						} else {
							AlertToast.showAlert(PlugInforActivity.this,getString(R.string.sys_dev_offline));
						}
					}

				} else if (text.equals(getString(R.string.my_device))) {
					if (device_info != null) {
						// The slave list opens only when the device reports at least one slave,
						// and it is given the device handle, not the plug handle.
						if (device_info.num_slave > 0) {
							// 跳转至子设备类表
							Intent intent = new Intent(
									PlugInforActivity.this, SlaveListActivity.class);
							intent.putExtra("handle", dev_handle);
							startActivity(intent);
						} else {
							AlertToast.showAlert(PlugInforActivity.this,getString(R.string.slave_no_slave));
						}
					}

				}else if(text.equals(getString(R.string.more_secrety))){
					DevInfo dev = CLib.DevLookup(slave_handle);
					int  login_types =dev.login_type;
					Log.CLib.i(String.format("登陆类型： login_type=%d", login_types));
					if(login_types==DevInfo.LT_UNBIND ||  login_types==DevInfo.LT_NORMAL){	//局域网登陆绑定
						Intent intent = new Intent(
								PlugInforActivity.this, BindPhoneTipActivity.class);
						intent.putExtra("handle", slave_handle);
						intent.putExtra("login_type", login_types);
						startActivity(intent);
					}else if(login_types==DevInfo.LT_BIND){	//远程登陆
						Intent intent = new Intent(
								PlugInforActivity.this, BindPhoneTabActivity.class);
						intent.putExtra("handle",  slave_handle);
						startActivity(intent);
					}
					
				}  else if (text.equals(getString(R.string.sys_settings_about))) {
					// The about screen gets the plug handle, while system settings below gets the
					// device handle.
					Intent intent=new Intent();
					intent.putExtra("handle", slave_handle);
					intent.setClass(PlugInforActivity.this, AppAboutActivity.class);
					startActivity(intent);
				} else if (text.equals(getString(R.string.system_settings))) {
					Intent intent = new Intent(PlugInforActivity.this, SystemSettingsActivity.class);
					intent.putExtra("handle", dev_handle);
					startActivity(intent);
				} else if (text.equals(getString(R.string.sys_dev_reroot))) {
					// The reboot target is taken from the object at idx_slave, not by searching
					// for the plug handle. The dialog appears only when its serial matches the
					// device serial and its status is 2.
					if (device_info != null) {
						if (device_info.objs != null) {
							Slave from_slave = null;
							from_slave = (Slave) device_info.objs[device_info.idx_slave];
							if (from_slave != null) {
								if (from_slave.sn == device_info.sn) {
									if (from_slave.status == 2) {
										showRebootDialog(from_slave);
									} else {
										AlertToast.showAlert(PlugInforActivity.this,getString(R.string.sys_dev_offline));
									}
								}
							}
						}
					}
				}
				else if (text.equals(getString(R.string.phone_more_exit))) {
					// Prefers the user's handle and name; without a user, the device handle and
					// serial are used, and with neither the screen opens with no extras. This
					// screen is then finished so back navigation does not return here.
					Intent intent = new Intent(PlugInforActivity.this, SwitchAccountActivity.class);
					if (user != null) {
						intent.putExtra("handle", slave_handle);
						intent.putExtra("username", user.username);
					} else if (device_info != null) {
						intent.putExtra("handle", device_info.handle);
						intent.putExtra("username", device_info.sn);
					}
					startActivity(intent);
					finish();
				}
				else if (text.equals(getString(R.string.phone_main_title))) {	//退出程序

					finish();
				}
			}

		});
	}

	final void showRebootDialog(Slave ds) {
		// The serial is formatted for display, while the dialog gets the raw handle for the reboot
		// command.
		String dev_sn = MyUtils.formatSnShow(ds.sn);
		CustomSlidDialog alertDialog = CustomSlidDialog.msgDevRebootDialog(PlugInforActivity.this,
				ds.handle, dev_sn);
		alertDialog.show();
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("Recv message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("Recv a mesage, event = " + event);
		// device change and plug events refresh the shown info
		switch (event) {
		case 4:
		case 401:
		case 402:
		case 403:
		case 404:
		case 405:
		case 406:
			getPlugInfor();
			break;
		default:
			break;
		}

	}
}
