/*
 * Shows and controls one air heater device that is looked up through CLib by the "handle" intent
 * extra. onCreate reads the handle and sets up default dial visuals. Each onStart runs initData,
 * which loads the device, switches between the offline placeholder and the main dial, then fills
 * the status, temperature, countdown, needle and button labels. After that it builds the overflow
 * menu. Button taps reach baseViewOnClickListerCallBack, which sends power, gear, mode or timer
 * commands through CLib. Results come back as notice ids in CallbackHandler, which reloads the
 * screen or shows a toast. power_temp and the needle angle fields carry state between a command
 * and its callback, and between animations.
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
import com.ixnezo.clib.IaAirHeater;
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

public class AppliAirHeaterActivity extends BaseActivity
{
	/**
	 * Device handle taken from the "handle" extra, left at 0 when there are no extras; every CLib
	 * lookup and command in this screen is keyed by it.
	 */
	int handle = 0;
	View view_main_content;
	View view_no_content;
	TextView txt_oncontent_desp;// 设备离线时的提示语句
	View view_center_main;// 主要ui表盘
	View view_aircondition;// 温控器
	Button btn_on, btn_off;
	TextView txt_state, txt_center_num, txt_temp0, txt_temp15, txt_temp30,
			txt_temp45, txt_timer_desp, txt_now_w;
	ImageView img_state;
	View view_left, view_right;
	TextView txt_small_left_desp, txt_small_left_num, txt_small_left_unit,
			txt_small_right_desp, txt_small_right_num, txt_small_right_unit;
	View view_oper;// 设备控制
	View view_oper4;// 用来显示四个操作的layout 默认是gone
	Button btn_timer, btn_wind, btn_ultr, btn_anion;
	TextView txt_timer, txt_wind, txt_ultr, txt_anion;
	DevInfo dev;// 设备基本信息
	IaAirHeater airheater;// 取暖器的具体信息
	private Bundle Extras;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_application);

        // Extras may be null when the activity is started without them, so the handle only changes
        // inside the null check.
        Extras = getIntent().getExtras();
        if(Extras != null)
        {
            handle = Extras.getInt("handle", 0);
        }
        setTitle(getString(R.string.appli_type_airheater));
		// initViews writes to view fields that initSubView assigns, so those fields must already
		// be set when this runs or it throws a NullPointerException.
		initViews();
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		view_main_content = this.findViewById(R.id.rel_main_content);
		view_no_content = this.findViewById(R.id.rel_no_content);
		txt_oncontent_desp = (TextView) this.findViewById(R.id.TextView_no_content);

		view_oper = this.findViewById(R.id.lin_oper);

		// 主要dash
		view_center_main = this.findViewById(R.id.rel_main_dash_aircondition);
		
		// 主要温控器
		view_aircondition = this.findViewById(R.id.layout_dash_aircondition);
		// 左右的on off键
		btn_on = (Button) this.findViewById(R.id.butt_power_on);
		btn_off = (Button) this.findViewById(R.id.butt_power_off);
		// 中看板
		img_state = (ImageView) this.findViewById(R.id.img_state_aircondition);
		txt_state = (TextView) this.findViewById(R.id.txt_state_aircondition);
		aircondition_imageview_needle = (ImageView) this.findViewById(R.id.aircondition_imageview_needle_aircondition);
		
		txt_center_num = (TextView) this.findViewById(R.id.txt_main_center_num_aircondition);
		txt_timer_desp = (TextView) this.findViewById(R.id.txt_now_w_aircondition);
		txt_temp0 = (TextView) this.findViewById(R.id.txt_pm0_aircondition);
		txt_temp15 = (TextView) this.findViewById(R.id.txt_pm100_aircondition);
		txt_temp30 = (TextView) this.findViewById(R.id.txt_pm200_aircondition);
		txt_temp45 = (TextView) this.findViewById(R.id.txt_pm500_aircondition);

		// 左右显示的data
		view_left = this.findViewById(R.id.rel_small_left);
		txt_small_left_desp = (TextView) this.findViewById(R.id.txt_small_left_desp);
		txt_small_left_num = (TextView) this.findViewById(R.id.txt_small_left);
		txt_small_left_unit = (TextView) this.findViewById(R.id.txt_small_left_unit);
		view_right = this.findViewById(R.id.rel_small_right);
		txt_small_right_desp = (TextView) this.findViewById(R.id.txt_small_right_desp);
		txt_small_right_num = (TextView) this.findViewById(R.id.txt_small_right);
		txt_small_right_unit = (TextView) this.findViewById(R.id.txt_small_right_unit);

		// 四个操作
		view_oper4 = this.findViewById(R.id.rel_oper_oper4);// 4个操作撑开的row

		btn_timer = (Button) this.findViewById(R.id.button_timer);
		btn_wind = (Button) this.findViewById(R.id.button_wind);
		btn_ultr = (Button) this.findViewById(R.id.button_ultraviolet);
		btn_anion = (Button) this.findViewById(R.id.button_anion);

		txt_timer = (TextView) this.findViewById(R.id.txt_timer);
		txt_wind = (TextView) this.findViewById(R.id.txt_wind);
		txt_ultr = (TextView) this.findViewById(R.id.txt_ultr);
		txt_anion = (TextView) this.findViewById(R.id.txt_anion);

		// The five wired buttons share the base listener, which hands the tapped view to
		// baseViewOnClickListerCallBack to be dispatched by id.
		btn_on.setOnClickListener(this.getBaseOnClickListener());
		btn_off.setOnClickListener(this.getBaseOnClickListener());
		btn_wind.setOnClickListener(this.getBaseOnClickListener());
		btn_ultr.setOnClickListener(this.getBaseOnClickListener());
		btn_timer.setOnClickListener(this.getBaseOnClickListener());
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// initData must run first because initTitle reads the dev field it sets to decide whether
		// the device-info menu entry appears.
		initData();
		initTitle();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view)
	{
		super.baseViewOnClickListerCallBack(view);
		// Dispatch is by view id; the button named wind opens the gear chooser and the ultraviolet
		// button opens the mode dialog.
		int id = view.getId();
		if(id == R.id.butt_power_on)
		{
			onClickPowerOn(view);
		}else if(id == R.id.butt_power_off)
		{
			onClickPowerOff(view);
		}else if(id == R.id.button_timer)
		{
			onClickBtnTimer(view);
		}else if(id == R.id.button_wind)
		{
			onClickBtnGear(view);
		}else if(id == R.id.button_ultraviolet)
		{
			onClickBtnMode(view);
		}
	}

	/**
	 * Re-fetches the device and retitles the screen with its display name; a null lookup also
	 * clears dev and keeps the old title.
	 */
	protected void refreshDev()
	{
		// 更新基本信息
		dev = CLib.DevLookup(handle);
		if(dev == null)
		{
			return;
		}

		setTitle(dev.getShowNickorName());
	}

	/**
	 * Puts the dial into its pre-data look: dial layout shown, side readouts hidden, gear and mode
	 * buttons dimmed, four-button row hidden.
	 */
	private void initViews()
	{
		view_aircondition.setVisibility(View.VISIBLE);
		view_left.setVisibility(View.GONE);
		view_right.setVisibility(View.GONE);
		// 温度
		startRotateWithAnimation(0.0f, 30.0f);
		//运动画表针
		txt_temp0.setText(getString(R.string.appli_airheater_temp_0));
		txt_temp15.setText(getString(R.string.appli_airheater_temp_15));
		txt_temp30.setText(getString(R.string.appli_airheater_temp_30));
		txt_temp45.setText(getString(R.string.appli_airheater_temp_45));
		// 控制按键
		btn_timer.setBackgroundResource(R.drawable.controls_timer_selector);
		txt_timer.setText(getString(R.string.appli_timer));
		btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_off_selector);// 默认只有on状态时才是亮点的状态
		// The template's placeholder character is replaced with the default text until real gear
		// data is shown.
		txt_wind.setText(getString(R.string.appli_temper_set).replace(getString(R.string.common_replace_char), "" + getString(R.string.appli_aircleaner_center_desp_defualt)));
		btn_ultr.setBackgroundResource(R.drawable.controls_appli_mode_off_selector);// 默认只有on状态时才是亮点的状态
		txt_ultr.setText(getString(R.string.appli_mode_set).replace(getString(R.string.common_replace_char), getString(R.string.appli_airheater_mode_no)));
		view_oper4.setVisibility(View.GONE);

	}

	/**
	 * Rebuilds the overflow menu; the listener matches entries by their label text, so each label
	 * string doubles as the entry's key.
	 */
	private void initTitle()
	{
		// 完全自定义的ui，用addmenu代替MenuItem
		List<MoreMenuData> moreData = new ArrayList<MoreMenuData>();
		
		String menu_center=getString(R.string.control_center);
		// The device-info entry is only offered while the device reports online, labelled by its
		// sub_type.
		if((dev != null) && (dev.is_online))
		{
			menu_center=SlaveStatInfo.getDevInfoTitle(this, dev.sub_type);
			moreData.add(new MoreMenuData(R.drawable.fun_dev_control_center, menu_center));
		}
		moreData.add(new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings)));
		moreData.add(new MoreMenuData(R.drawable.sys_reboot, getString(R.string.sys_dev_reroot)));
		moreData.add(new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about)));
		UserInfo user = CLib.UserLookup(handle);
		// Phone users get a back-to-main entry and other users an exit entry, both with the same
		// icon.
		if((user != null) && (user.is_phone_user))
		{
			moreData.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title)));
		}else
		{
			moreData.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit)));
		}
		setMoreMenu(true, moreData, new CustomDialogInterface.OnClickListener()
		{
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence name)
			{
				// Opening device info needs a slave at dev.objs[dev.idx_slave] with status 2; a
				// missing slave or any other status shows the offline toast.
				if(SlaveStatInfo.is_gateway_title(AppliAirHeaterActivity.this, name))
				{
					if(dev != null)
					{
						Slave dev_slave = null;
						if(dev.objs != null)
						{
							dev_slave = (Slave) dev.objs[dev.idx_slave];
						}
						if((dev_slave == null) || (dev_slave.status != 2))
						{
							AlertToast.showAlert(AppliAirHeaterActivity.this, AppliAirHeaterActivity.this.getString(R.string.sys_dev_offline));
						}
						else
						{
							Intent intent = new Intent(AppliAirHeaterActivity.this, DevInfoActivity.class);
							intent.putExtra("slave_handle", dev_slave.handle);
							intent.putExtra("slave_sn", dev_slave.sn);
							intent.putExtra("slave_name", dev_slave.name);
							intent.putExtra("slave_type", dev_slave.dev_type);
							startActivity(intent);
						}
					}
				}else if(name.equals(AppliAirHeaterActivity.this.getString(R.string.phone_more_problems)))
				{

				}else if(name.equals(AppliAirHeaterActivity.this.getString(R.string.sys_settings_about)))
				{
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.setClass(AppliAirHeaterActivity.this, AppAboutActivity.class);
					startActivity(intent);

				}
				else if(name.equals(AppliAirHeaterActivity.this.getString(R.string.phone_more_exit)))
				{
					Intent intent1 = new Intent(AppliAirHeaterActivity.this, SwitchAccountActivity.class);
					UserInfo user = CLib.UserLookup(handle);
					if(user != null)
					{
						intent1.putExtra("handle", handle);
						intent1.putExtra("username", user.username);
					}
					startActivity(intent1);
					AppliAirHeaterActivity.this.finish();
				}
				else if(name.equals(AppliAirHeaterActivity.this.getString(R.string.system_settings)))
				{
					Intent intent = new Intent(AppliAirHeaterActivity.this, SystemSettingsActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
				}
				else if(name.equals(AppliAirHeaterActivity.this.getString(R.string.more_secrety)))
				{
					// The device is looked up again so the login and network type checked below
					// are current.
					dev = CLib.DevLookup(handle);
					if(dev != null)
					{
						final int login_type = dev.login_type;
						if(dev.net_type == DevInfo.NT_DEVICE_OFFLINE)
						{
							AlertToast.showAlert(AppliAirHeaterActivity.this, getString(R.string.sys_dev_off_line));
						}
						else
						{
							Log.BindPhone.i(String.format("登陆类型： login_type=%d, net_type=%d", login_type, dev.net_type));
							// Unbound and normal logins go to the tip screen with their
							// login_type, a bound login goes to the tab screen, and any other
							// login type does nothing.
							if(login_type == DevInfo.LT_UNBIND || login_type == DevInfo.LT_NORMAL)
							{
								Intent intent = new Intent(AppliAirHeaterActivity.this, BindPhoneTipActivity.class);
								intent.putExtra("handle", handle);
								intent.putExtra("login_type", login_type);
								startActivity(intent);
							}
							else if(login_type == DevInfo.LT_BIND)
							{
								Intent intent1 = new Intent(AppliAirHeaterActivity.this, BindPhoneTabActivity.class);
								intent1.putExtra("handle", handle);
								startActivity(intent1);
							}
						}
					}
				}
				else if(name.equals(AppliAirHeaterActivity.this.getString(R.string.sys_dev_reroot)))
				{
					// Reboot needs checkLoginType to pass, a slave whose sn equals the device sn,
					// and slave status 2; only the status failure shows a toast.
					if(DevInfo.checkLoginType(handle, AppliAirHeaterActivity.this, getBaseContext()))
					{
						if((dev != null) && (dev.objs != null))
						{
							Slave dev_slave = (Slave) dev.objs[dev.idx_slave];
							if((dev_slave != null) && (dev_slave.sn == dev.sn))
							{
								if(dev_slave.status == 2)
								{
									showRebootDialog(dev_slave);
								}
								else
								{
									AlertToast.showAlert(AppliAirHeaterActivity.this, AppliAirHeaterActivity.this.getString(R.string.sys_dev_offline));
								}
							}
						}
					}
				}
				else if(name.equals(AppliAirHeaterActivity.this.getString(R.string.phone_main_title)))
				{
					// showBindTip is set before finishing so the screen returned to can act on it.
					showBindTip = true;
					AppliAirHeaterActivity.this.finish();// 返回主页面
				}

			}

		});
	}

	/**
	 * Opens the reboot dialog for the slave's handle, showing its serial in display format.
	 */
	final void showRebootDialog(Slave slave)
	{
		CustomSlidDialog.msgDevRebootDialog(this, slave.handle, MyUtils.formatSnShow(slave.sn)).show();
	}

	/**
	 * Opens the same hour-wheel timer dialog as the timer button.
	 */
	public void onCllickTimer(View v)
	{
		showTimerChooser();
	}

	// 改变当前view的显示1（指对哪几个主要layout的显示）
	private void showLayoutNoContent(boolean state, String desp)// 显示正在读取状态
	{
		if(state == true)
		{
			view_main_content.setVisibility(View.GONE);
			view_oper.setVisibility(View.GONE);
			view_no_content.setVisibility(View.VISIBLE);
			if(desp != null)
			{
				txt_oncontent_desp.setText(desp);
			}
		}else
		{
			view_oper.setVisibility(View.VISIBLE);
			view_main_content.setVisibility(View.VISIBLE);
			view_no_content.setVisibility(View.GONE);
		}
	}

	/**
	 * Only a device with sub_type 50 is rendered; a null device or another sub_type leaves the
	 * views untouched. Without airHeater data only the online/offline layout switch happens.
	 */
	private void initData()
	{
		// 初始化数据
		dev = CLib.DevLookup(handle);
		if((this.dev != null) && (this.dev.sub_type == 50))
		{
			// 根据设备是否在线显示对应的layout
			if(this.dev.is_online == false)
			{
				showLayoutNoContent(true, getString(R.string.sys_dev_offline));
			}else
			{
				showLayoutNoContent(false, getString(R.string.sys_dev_offline));

			}
			airheater = this.dev.airHeater;
			if(airheater != null)
			{
				setWorkingState();
				setCenterData();
				drawNeedleOnDashboard();
				setOperBtnState();	
			}
		}
	}

	// 设置工作状态和显示ui
	private void setWorkingState()
	{
		// Chooses the lit working look or the dimmed standby look from the heater's on/off flag.
		if(airheater.onoff == true)
		{
			onWork();
		}else
		{
			onStandby();
		}
	}

	// 设置中心的数据电流等数据
	private void setCenterData()
	{
		// temp is handled in tenths of a degree. Out-of-range readings are clamped and written
		// back, so the needle uses the same value. For example, 1234 becomes 450 and shows "45",
		// -600 becomes 0, and 235 shows "23" through integer division.
		if(airheater.temp < -500)
			airheater.temp = 0;
		if(airheater.temp > 1000)
			airheater.temp = 450;
		txt_center_num.setText(airheater.temp / 10 + "");
		if(txt_now_w != null)
		{
			txt_now_w.setText(airheater.power + "W");
		}
		// 显示剩余时间
		if(airheater.time == 0)
		{
			txt_timer_desp.setVisibility(View.INVISIBLE);
		}else
		{
			txt_timer_desp.setVisibility(View.VISIBLE);
			if(airheater.onoff == true)
			{
				txt_timer_desp.setText(TimeUtils.durationFormat(this, airheater.time, true) + getString(R.string.appli_timer_off));
			}else
			{
				txt_timer_desp.setText(TimeUtils.durationFormat(this, airheater.time, true) + getString(R.string.appli_timer_on));
			}
		}
	}

	// 设置底部按钮的显示内容
	private void setOperBtnState()
	{
		// Refreshes the captions under the gear and mode buttons from the current heater data.
		showTemp();
		showmode();
	}
	private void showmode()
	{
		txt_ultr.setText(getString(R.string.appli_mode_set).replace(getString(R.string.common_replace_char), airheater.getModeDesp(getBaseContext())));
		
	}
	private void showTemp()
	{
		// Fills the wind button's caption with the gear description, using the gear template.
		txt_wind.setText(getString(R.string.appli_gear_set).replace(getString(R.string.common_replace_char), airheater.getGearDesp(getBaseContext())));
		
	}

	// 开关的点击 & 休息的处理
	private int power_temp = 0;

	public void onClickPowerOn(View v)
	{
		if(airheater != null)
		{
			// Pressing on while already on only shows a toast and sends nothing. A nonzero return
			// is shown as an error at once, while success is reported later by notice 1013.
			if(airheater.onoff == false)
			{
				power_temp = 1;
				int ret = CLib.ClSetAirHeaterOnOff(handle, true);
				if(ret != 0)
				{
					CLib.showRSErro(getBaseContext(), ret);
				}
			}else
			{
				AlertToast.showAlert(this, getString(R.string.appli_on_already));
			}
		}
	}

	public void onClickPowerOff(View v)
	{
		if(airheater != null)
		{
			// Mirror of power-on; a successful send records 2 so notice 1013 or 1017 shows the
			// power-off wording.
			if(airheater.onoff == true)
			{
				power_temp = 2;
				int ret = CLib.ClSetAirHeaterOnOff(handle, false);
				if(ret != 0)
				{
					CLib.showRSErro(getBaseContext(), ret);
				}
			}else
			{
				AlertToast.showAlert(this, getString(R.string.appli_off_already));
			}
		}
	}

	// btn 点击
	public void onClickBtnTimer(View v)
	{
		showTimerChooser();
	}

	public void onClickBtnGear(View v)
	{
		if(airheater != null)
		{
			// Gear changes are refused with a toast while the heater is off.
			if((airheater != null) && (!airheater.onoff))
			{
				AlertToast.showAlert(this, getString(R.string.appli_on_first));
			}else
			{
				showGearChooser();
			}
		}
	}

	public void onClickBtnMode(View v)
	{
		if(airheater != null)
		{
			// Mode changes are refused with a toast while the heater is off.
			if((airheater != null) && (!airheater.onoff))
			{
				AlertToast.showAlert(this, getString(R.string.appli_on_first));
			}else
			{
				showModeSetDialg();
			}
		}
	}

	private void showModeSetDialg()
	{
		// List index i maps to mode i+1: sleep 1, save 2, comfort 3, fast heat 4.
		String[] items = new String[4];
		items[0] = getString(R.string.appli_airheater_mode_sleep);
		items[1] = getString(R.string.appli_airheater_mode_save);
		items[2] = getString(R.string.appli_airheater_mode_comfot);
		items[3] = getString(R.string.appli_airheater_mode_fasthot);
		// Converts the 1-based mode to a list index, using the first item for mode 0 or below; for
		// example, mode 3 preselects comfort at index 2.
		int cur_mode=airheater.mode-1;
		if(cur_mode<0)
		{
			cur_mode=0;
		}
		new CustomDialog(this).setTitle(getString(R.string.appli_mode_title)).setCancelable(true)
				.setSingleChoiceItems(items, cur_mode, new CustomDialogInterface.OnClickListener()
				{

					@Override
					public void onClick(CustomDialogInterface dialog, int position, CharSequence name)
					{
						// The tapped index is turned back into the 1-based mode before sending,
						// and the dialog closes whether or not the send succeeded.
						int ret = CLib.ClSetAirHeaterMode(handle, position+1);
						if(ret != 0)
						{
							CLib.showRSErro(getBaseContext(), ret);
						}
						dialog.dismiss();

					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	private void showGearChooser()
	{
		String[] items = new String[3];
		items[0] = getString(R.string.appli_low);
		items[1] = getString(R.string.appli_mid);
		items[2] = getString(R.string.appli_hi);
		new CustomDialog(this).setTitle(getString(R.string.appli_gear_title)).setCancelable(true)
				.setSingleChoiceItems(items, airheater.gear - 1, new CustomDialogInterface.OnClickListener()
				{

					@Override
					public void onClick(CustomDialogInterface dialog, int position, CharSequence name)
					{
						CLib.ClSetAirHeaterGear(handle, position+1);
						dialog.dismiss();

					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	// 工作和休息的处理的时候ui处理
	public void onWork()
	{
		// Working look: lit background, current mode icon and mode caption, and lit gear and mode
		// buttons.
		view_center_main.setBackgroundResource(R.drawable.device_application_middle_bg);
		img_state.setImageResource(airheater.getModeImg());
		txt_state.setText(airheater.getModeDesp(getBaseContext())+getString(R.string.appli_mode_set_desp));

		// 控制按键中开关按键
		btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_selector);// 亮
		btn_ultr.setBackgroundResource(R.drawable.controls_appli_mode_selector);// 亮

	}

	/**
	 * Standby look: dim background, rest icon, standby text, and dimmed gear and mode buttons.
	 */
	private void onStandby()
	{
		view_center_main.setBackgroundResource(R.drawable.device_application_middle_off_bg);
		img_state.setImageResource(R.drawable.plug_rest);
		txt_state.setText(getString(R.string.appli_state_standby));
		// 控制按键中开关按键
		btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_off_selector);// 暗
		
		btn_ultr.setBackgroundResource(R.drawable.controls_appli_mode_off_selector);// 暗

	}

	// 开始倒计时间
	private void showTimerChooser()
	{
		// Reuses the time wheel layout but hides the description and minutes wheels, leaving only
		// the hour wheel.
		LayoutInflater factory = LayoutInflater.from(getApplicationContext());
		View viewWheel = factory.inflate(R.layout.plug_time_layout, null);
		WheelView txt_desp = (WheelView) viewWheel.findViewById(R.id.desp);
		txt_desp.setVisibility(View.GONE);
		final WheelView wheel_left = (WheelView) viewWheel.findViewById(R.id.hour);
		// The hour wheel runs from 0 to 15 and starts at time/60, so a remaining time of 150
		// preselects 2.
		wheel_left.setAdapter(new NumericWheelAdapter(this, 0, 15, 6));
		if(airheater != null)
			wheel_left.setCurrentItem(airheater.time/60);
		wheel_left.setCyclic(false);
		WheelView wheel_right = (WheelView) viewWheel.findViewById(R.id.mins);
		wheel_right.setVisibility(View.GONE);
		addChangingListener(wheel_left, getString(R.string.appli_timer_unit));
		new CustomDialog(this).setTitle(getString(R.string.appli_timer_title)).setView(viewWheel).setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
		{

			@Override
			public void onClick(CustomDialogInterface dialog, int position, CharSequence name)
			{
				if(airheater == null)
				{
					dialog.dismiss();
				}
				else
				{
					// The chosen hour is sent as minutes, so picking 3 sends 180; with no heater
					// data the dialog just closes.
					int ret = CLib.ClSetAirHeaterTime(handle, wheel_left.currentItem*60);
					if(ret != 0)
					{
						CLib.showRSErro(getBaseContext(), ret);
					}
					dialog.dismiss();
				}
			}
		}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	/**
	 * Called from showTimerChooser but does nothing, so wheel scrolling changes no other view.
	 */
	private void addChangingListener(final WheelView wheel, final String time_unit)
	{
		// 当前不需要监听滚轮变化
	}

	// 整体操作
	@Override
	public void CallbackHandler(int notice_id, int param, int msg_id)
	{
		super.CallbackHandler(notice_id, param, msg_id);
		switch(notice_id)
		{
		case 4:
			refreshDev();
			initData();
			initTitle();
			break;
		
		// 配置返回语句 success
		case 1013:
			// The power toast wording depends on power_temp, falling back to generic text when no
			// power command has been recorded.
			if(power_temp == 1)
			{
				AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_ok));
			}else if(power_temp == 2)
			{
				AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_off_ok));
			}
			else
			{
				AlertToast.showAlert(this, getString(R.string.appli_info_power_ok));
			}

			break;
		case 1014:
			AlertToast.showAlert(this, getString(R.string.appli_info_gear_ok));
			break;
		case 1015:
			AlertToast.showAlert(this, getString(R.string.appli_info_timer_ok));
			break;
		case 1016:
			AlertToast.showAlert(this, getString(R.string.appli_info_mode_ok));
			break;
			// 配置返回语句 fail
		case 1017:
			if(power_temp == 1)
			{
				AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_fail));
			}else if(power_temp == 2)
			{
				AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_off_fail));
			}else
			{
				AlertToast.showAlert(this, getString(R.string.appli_info_power_fail));
			}
			break;
		case 1018:
			AlertToast.showAlert(this, getString(R.string.appli_info_gear_fail));
			break;
		case 1019:
			AlertToast.showAlert(this, getString(R.string.appli_info_timer_fail));
			break;
		case 1020:
			AlertToast.showAlert(this, getString(R.string.appli_info_mode_fail));
			break;
		}
	}

	public static final short DEGREE_MAX = 330;

	/**
	 * Needle rotation time in milliseconds.
	 */
	private static final short NEEDLE_ANIMATION_DURATION = 500;

	/**
	 * End angle of the last needle animation, used as the start of the next one so the needle
	 * turns from where it stopped.
	 */
	private float mNeedleCurrentDegree = 0.0f;

	/**
	 * Target angle worked out by calcuNextDegree; it keeps its last value when the temperature is
	 * off the dial.
	 */
	private float mNeedleNextDegree = 0.0f;

	private ImageView aircondition_imageview_needle;

	// 表盘指针
	private void drawNeedleOnDashboard()
	{
		// With no heater data the needle is left where it is.
		if(airheater != null)
		{
			calcuNextDegree();
			this.startRotateWithAnimation(mNeedleCurrentDegree, mNeedleNextDegree);
		}
	}

	/**
	 * Maps whole degrees 0 to 45 onto 30 + t × 6.67, so 25 gives 196.75 and 45 gives 330.15. Other
	 * values hide the needle. Integer division means temp -9 still counts as 0, while -10 and
	 * below hide it.
	 */
	private void calcuNextDegree()
	{
		// 解决角度和温度的传递 负数的时候怎么办不好解决
		if((airheater.temp / 10 >= 0) && ((airheater.temp / 10) <= 45))
		{
			aircondition_imageview_needle.setVisibility(View.VISIBLE);
			mNeedleNextDegree = 30.0f + (airheater.temp / 10 + 0) * 6.67f;
		}else
		{
			aircondition_imageview_needle.setVisibility(View.GONE);
		}
	}

	private void startRotateWithAnimation(float from, float to)
	{
		// parameters to RotateAnimation
		final RotateAnimation anim = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		anim.setDuration(NEEDLE_ANIMATION_DURATION);
		// The animation does not change the view's own rotation, so fill-after is what keeps the
		// needle at its end angle.
		anim.setFillAfter(true);
		aircondition_imageview_needle.startAnimation(anim);

		// save current degree
		mNeedleCurrentDegree = to;
	}
}
