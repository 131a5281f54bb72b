/*
 * Shows and controls an electric fan device picked by a handle passed in the launching intent. On
 * each start, and on each refresh message 4 to CallbackHandler, the device is looked up through
 * CLib. Its fan state then drives the working or standby look, the gear number and needle angle,
 * the power, timer and shake texts. Taps on power, gear, shake and timer send commands through
 * CLib with the same handle, and result messages 1037 to 1044 only raise toasts. power_temp
 * remembers the last power direction requested, so those results can pick an on- or off-specific
 * toast, and a more-menu built in initTitle routes to settings, about, reboot, account and gateway
 * screens.
 */
package com.galmevo.airplug;

import android.content.Context;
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
import com.ixnezo.clib.IaElectricfan;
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

/**
 * eletricfan comes from DevInfo.eletricFan in initData and is kept until the next initData. The
 * power, gear and shake handlers return early while it is null, and the timer dialog checks it
 * again on confirm.
 */
public class AppliEletricFanActivity extends BaseActivity {

	View view_main_content;
	View view_no_content;
	TextView txt_oncontent_desp;

	View view_oper;
	View view_center_main;
	View view_aircondition;

	Button btn_on;
	Button btn_off;
	ImageView img_state;
	TextView txt_state;
	private ImageView aircondition_imageview_needle;
	TextView txt_center_num_desp;
	TextView txt_center_num;
	TextView txt_center_num_unit;
	TextView txt_now_w;
	TextView txt_timer_desp;

	View view_left;
	TextView txt_small_left_desp;
	TextView txt_small_left_num;
	TextView txt_small_left_unit;
	View view_right;
	TextView txt_small_right_desp;
	TextView txt_small_right_num;
	TextView txt_small_right_unit;
	TextView txt_temp0;
	TextView txt_temp15;
	TextView txt_temp30;
	TextView txt_temp45;

	View view_oper4;
	Button btn_timer;
	Button btn_wind;
	Button btn_ultr;
	Button btn_anion;
	TextView txt_timer;
	TextView txt_wind;
	TextView txt_ultr;
	TextView txt_anion;

	/**
	 * Device handle from the intent extra "handle", 0 when the extra is absent; device lookups and
	 * commands on this screen use it.
	 */
	int handle=0;
	DevInfo dev;
	IaElectricfan eletricfan;

	
	/**
	 * Needle end angles per gear, 100 degrees apart: calcuNextDegree maps gear 1 to 30, 2 to 130,
	 * 3 to 230 and 4 to 330.
	 */
	private static final short DEGREE_SLEEP = 30;// 起始角度
	private static final short DEGREE_LOW = 130;// 低档起始角度
	private static final short DEGREE_MID = 230;// 中档起始角度
	private static final short DEGREE_HI = 330;// 高档起始角度
	/**
	 * Angle where the last animation ended; startRotateWithAnimation sets it to its target, so the
	 * next rotation starts from there rather than from 0.
	 */
	private float mNeedleCurrentDegree = 0.0f;// 指针最新角度
	private float mNeedleNextDegree = 0.0f;// 指针的下一次角度
	private static final short NEEDLE_ANIMATION_DURATION = 500;// 指针旋转一次的时间
	private Bundle Extras;
	/**
	 * 1 after a power-on request, 2 after power-off, 0 before any request; CallbackHandler picks
	 * the result toast from it, and it keeps its value after the result arrives.
	 */
	private int power_temp;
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
		txt_center_num_unit = (TextView) findViewById(R.id.txt_main_center_num_unit_aircondition);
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

		// Registers the six views whose ids baseViewOnClickListerCallBack dispatches; the top
		// timer_info and the bottom button_timer both open the same timer chooser.
		setSubViewOnClickListener(findViewById(R.id.timer_info));
		setSubViewOnClickListener(findViewById(R.id.butt_power_on));
		setSubViewOnClickListener(findViewById(R.id.butt_power_off));
		setSubViewOnClickListener(findViewById(R.id.button_timer));
		setSubViewOnClickListener(findViewById(R.id.button_wind));
		setSubViewOnClickListener(findViewById(R.id.button_ultraviolet));

	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.timer_info:
				onCllickTimer(v);
				break;
			case R.id.butt_power_on:
				onClickPowerOn(v);
				break;
			case R.id.butt_power_off:
				onClickPowerOff(v);
				break;
			case R.id.button_timer:
				onClickBtnTimer(v);
				break;
			case R.id.button_wind:
				onClickBtnGear(v);
				break;
			case R.id.button_ultraviolet:
				onClickBtnShake(v);
				break;
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_application);
		
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		} 
		
		setTitle(getString(R.string.appli_type_eletricfan));
		// initViews draws placeholders before any device data; real values come from initData in
		// onStart.
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// dev is looked up before initTitle reads it, so the gateway menu entry follows the
		// online state from the first start.
		refreshDev();
		initTitle();
		initData();
	}

	/**
	 * Looks the device up again and titles the screen with its display name; the dev field is
	 * replaced even when the lookup returns null.
	 */
	protected void refreshDev() {
		dev=CLib.DevLookup(handle);
		if(dev!=null)
		{
			this.setTitle(dev.getShowNickorName());
		}
	}

	/**
	 * Sets the resting dashboard: side panels and the fourth operation row hidden, the needle
	 * rotated from 0 to the first-gear angle, the scale labelled sleep, low, mid and high. The
	 * bottom labels are built by swapping the common replace char in template strings, and
	 * setOperBtnState later overwrites the wind and shake labels once fan data exists.
	 */
	private void initViews() {

		view_aircondition.setVisibility(View.VISIBLE);
		txt_center_num_desp.setText(getString(R.string.appli_cur_watertemper));
		view_left.setVisibility(View.GONE);
		view_right.setVisibility(View.GONE);
		startRotateWithAnimation(0.0f, DEGREE_SLEEP);
		txt_center_num_desp.setVisibility(View.INVISIBLE);
		txt_center_num_unit.setText(getString(R.string.appli_fan_desp_sleep));
		txt_temp0.setText(getString(R.string.appli_fan_gear_sleep));
		txt_temp15.setText(getString(R.string.appli_fan_gear_center_low));
		txt_temp30.setText(getString(R.string.appli_fan_gear_center_mid));
		txt_temp45.setText(getString(R.string.appli_fan_gear_center_hi));

		btn_timer.setBackgroundResource(R.drawable.controls_timer_selector);
		txt_timer.setText(getString(R.string.appli_timer));
		btn_wind.setBackgroundResource(R.drawable.controls_wind_off_selector);
		txt_wind.setText(getString(R.string.appli_watertemper_set).replace(getString(R.string.common_replace_char), ""+getString(R.string.appli_aircleaner_center_desp_defualt)));
		btn_ultr.setBackgroundResource(R.drawable.controls_appli_waterhalf_off_selector);
		txt_ultr.setText(getString(R.string.appli_water_set).replace(getString(R.string.common_replace_char), ""+getString(R.string.appli_airheater_mode_no)));
		view_oper4.setVisibility(View.GONE);
	}

	/**
	 * The gateway entry appears only when the device is online, and the last entry is
	 * phone_main_title for phone users and exit otherwise. The click handler matches entries by
	 * text, so each label here must use the same string resource as its branch below.
	 */
	private void initTitle() {
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		String gw= getString(R.string.control_center);
		if (dev!=null && dev.is_online){
			gw=SlaveStatInfo.getDevInfoTitle(AppliEletricFanActivity.this, dev.sub_type);
			data.add(new MoreMenuData(R.drawable.fun_dev_control_center,gw));
		}
		
		data.add(new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings)));
		data.add(new MoreMenuData(R.drawable.sys_reboot,getString(R.string.sys_dev_reroot)));
		data.add(new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about)));		
		UserInfo usr=CLib.UserLookup(handle);
		if(usr!=null && usr.is_phone_user)			
			data.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title)));
		else
			data.add(new MoreMenuData(R.drawable.set_logout,getString(R.string.phone_more_exit)));
		// Entries are matched by the label text passed back, not by index, so reordering entries
		// does not change behaviour.
		this.setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
				if (SlaveStatInfo.is_gateway_title(AppliEletricFanActivity.this, text)) {
					if (dev != null) {
						Slave sub=null;
						if (dev.objs != null) {
							// The slave is read from dev.objs at idx_slave; only status 2 opens
							// DevInfoActivity, while any other status or a null slave shows the
							// offline toast.
							sub = ((Slave) dev.objs[dev.idx_slave]);
						}
						if (sub!=null && sub.status==2){
							Intent it = new Intent(AppliEletricFanActivity.this, DevInfoActivity.class);
							it.putExtra("slave_handle", sub.handle);
							it.putExtra("slave_sn", sub.sn);
							it.putExtra("slave_name", sub.name);
							it.putExtra("slave_type", sub.dev_type);
							startActivity(it);
						}else{
							AlertToast.showAlert(AppliEletricFanActivity.this, getString(R.string.sys_dev_offline));
						}
					}
				} else if (text.equals(getString(R.string.phone_more_problems))) {
					// 该菜单项无操作
				}  else if (text.equals(getString(R.string.sys_settings_about))){
					Intent intent=new Intent();
					intent.putExtra("handle", handle);
					intent.setClass(AppliEletricFanActivity.this, AppAboutActivity.class);
					startActivity(intent);
				} else if (text.equals(getString(R.string.phone_more_exit))) {
					// Opens the account switcher with handle and username when the user is found,
					// otherwise with no extras, and finishes this screen.
					Intent it = new Intent(AppliEletricFanActivity.this, SwitchAccountActivity.class);
					UserInfo usr=CLib.UserLookup(handle);
					if(usr!=null)
					{
						it.putExtra("handle", handle);
						it.putExtra("username", usr.username);
					}
					AppliEletricFanActivity.this.startActivity(it);
					AppliEletricFanActivity.this.finish();
				} else if (text.equals(getString(R.string.system_settings))) {
					Intent it = new Intent(AppliEletricFanActivity.this, SystemSettingsActivity.class);
					it.putExtra("handle", handle);
					startActivity(it);
				}else if(text.equals(getString(R.string.more_secrety))){
					
					// Looks the device up fresh; an offline device gets a toast, unbound or normal
					// logins go to the bind tip with login_type, bound logins go to the bind tabs,
					// and any other login type does nothing.
					dev = CLib.DevLookup(handle);
					if(dev==null)
						return;
					int lt=dev.login_type;
					if(dev.net_type == DevInfo.NT_DEVICE_OFFLINE)
						AlertToast.showAlert(AppliEletricFanActivity.this, getString(R.string.sys_dev_off_line));
					else
					{
						Log.BindPhone.i(String.format("登陆类型： login_type=%d, net_type=%d",lt, dev.net_type) );
						if(lt==DevInfo.LT_UNBIND || lt==DevInfo.LT_NORMAL)
						{
							Intent bindtip = new Intent(AppliEletricFanActivity.this, BindPhoneTipActivity.class);
							bindtip.putExtra("handle", handle);
							bindtip.putExtra("login_type", lt);
							AppliEletricFanActivity.this.startActivity(bindtip);
						}else if(lt==DevInfo.LT_BIND)
						{
							Intent it = new Intent(AppliEletricFanActivity.this, BindPhoneTabActivity.class);
							it.putExtra("handle", handle);
							AppliEletricFanActivity.this.startActivity(it);
						}
					}
				}else if(text.equals(getString(R.string.sys_dev_reroot))){
					// Reboot needs checkLoginType to pass, then the slave at idx_slave whose sn
					// equals the device sn. With status 2 the reboot dialog opens, with another
					// status an offline toast shows, and with a mismatched sn nothing happens.
					if(DevInfo.checkLoginType(handle, AppliEletricFanActivity.this, getBaseContext()))
					{
						if (dev!=null){
							if (dev.objs != null) {
								Slave sub = ((Slave) dev.objs[dev.idx_slave]);
								if(sub!=null && sub.sn==dev.sn){
									if (sub.status == 2){
										showRebootDialog(sub);
									}
									else
										AlertToast.showAlert(AppliEletricFanActivity.this, getString(R.string.sys_dev_offline));
								}
							}	
						}
					}
				} else if (text.equals(getString(R.string.phone_main_title))) {
					// showBindTip is a flag from the base class, set before finishing; phone users
					// see this entry instead of exit.
					showBindTip=true;
					finish();
				}
			}
		});
	}
	
	/**
	 * Opens the reboot dialog for the slave's handle, with its serial formatted for display.
	 */
	final void showRebootDialog(Slave sub){
		CustomSlidDialog d= CustomSlidDialog.msgDevRebootDialog(AppliEletricFanActivity.this, sub.handle, MyUtils.formatSnShow(sub.sn));
		d.show();
	}

	public void onCllickTimer(View v) {
		showTimerChooser();
	}

	/**
	 * Switches between the dashboard with its operation bar and the empty-state panel; desp only
	 * applies when no is true, and a null desp leaves the previous text.
	 */
	private void showLayoutNoContent(boolean no, String desp) {
		if (no) {
			view_main_content.setVisibility(View.GONE);
			view_oper.setVisibility(View.GONE);
			view_no_content.setVisibility(View.VISIBLE);
			if (desp != null) {
				txt_oncontent_desp.setText(desp);
			}
		} else {
			view_oper.setVisibility(View.VISIBLE);
			view_main_content.setVisibility(View.VISIBLE);
			view_no_content.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-reads the device, and only for sub_type 52 shows either the offline panel or the
	 * dashboard, then repaints state, centre values, needle and buttons from eletricFan. The fan
	 * object is taken whether or not the device is online. For any other sub_type, or a null
	 * device, nothing on screen changes.
	 */
	private void initData() {
		dev = CLib.DevLookup(handle);
		// 52: 电风扇子类型
		if (dev != null && dev.sub_type == 52) {
			if (!dev.is_online) {
				this.showLayoutNoContent(true, this.getString(R.string.sys_dev_offline));
			} else {
				// With false the text argument is ignored.
				this.showLayoutNoContent(false, this.getString(R.string.sys_dev_offline));
			}
			eletricfan =  dev.eletricFan;
			if (eletricfan != null) {
				setWorkingState();
				setCenterData();
				drawNeedleOnDashboard();
				setOperBtnState();
			}
		}
	}

	// 实时刷新工作（待机）状态
	private void setWorkingState() {
		if (eletricfan.work) {
			onWork();
		} else {
			onStandby();
		}
	}

	// 实时刷新风扇档位、功率、预约时间等参数，不覆盖底纹
	private void setCenterData() {
		// The centre number is clamped to 1..4: a gear of 0 or below shows 1 and a gear of 7 shows
		// 4, while power is shown raw with a W suffix.
		if (eletricfan.gear <= 0) {
			txt_center_num.setText("1");
		} else if (eletricfan.gear > 4) {
			txt_center_num.setText("4");
		} else {
			txt_center_num.setText(""+ eletricfan.gear);
		}
		txt_now_w.setText(eletricfan.power + "W");
		txt_center_num_unit.setText(eletricfan.getGearCenterDesp(getBaseContext()));
		// A timer of 0 hides the timer text; otherwise the suffix depends on work, with the off
		// suffix while working and the on suffix on standby.
		if (eletricfan.timer == 0) {
			txt_timer_desp.setVisibility(View.INVISIBLE);
		} else {
			txt_timer_desp.setVisibility(View.VISIBLE);
			if(eletricfan.work)
			{
				txt_timer_desp.setText(TimeUtils.durationFormat(this, eletricfan.timer, true)+getString(R.string.appli_timer_off));
			}else{
				txt_timer_desp.setText(TimeUtils.durationFormat(this, eletricfan.timer, true)+getString(R.string.appli_timer_on));
			}
		}
	}

	// 实时刷新底部挡位、摇头按钮的文本
	private void setOperBtnState() {
		showGear();
		showShake();
	}

	/**
	 * Puts the gear name from getGearDesp in place of the wind template's replace char.
	 */
	private void showGear()
	{
		txt_wind.setText(getString(R.string.appli_wind_set).replace(getString(R.string.common_replace_char), eletricfan.getGearDesp(getBaseContext())));
	}
	
	private void showShake()
	{
		// The shake label switches between on and off text from eletricfan.shake only; the button
		// background is set separately in onWork and onStandby.
		if(eletricfan.shake){
			txt_ultr.setText(getString(R.string.appli_shake_set).replace(getString(R.string.common_replace_char), getString(R.string.plug_on)));
		}else{
			txt_ultr.setText(getString(R.string.appli_shake_set).replace(getString(R.string.common_replace_char), getString(R.string.plug_off)));
		}
	}
	/**
	 * Sends power-on only when the fan is not already working, and records power_temp 1 for the
	 * result toast. A non-zero return is reported right away, while success shows only when
	 * message 1037 arrives.
	 */
	public void onClickPowerOn(View v) {
		if (eletricfan == null)
			return;

		if (!eletricfan.work) {
			power_temp =1;
			int ret = CLib.ClSetIaEleFanWork(handle, true);
			if (0 != ret) {
				CLib.showRSErro(getBaseContext(), ret);
			}
		} else {
			AlertToast.showAlert(this, getString(R.string.appli_on_already));
		}
	}

	/**
	 * Mirror of onClickPowerOn, with power_temp 2 and a work flag of false.
	 */
	public void onClickPowerOff(View v) {
		if (eletricfan == null)
			return;

		if (eletricfan.work) {
			power_temp = 2;
			int ret = CLib.ClSetIaEleFanWork(handle, false);
			if (0 != ret) {
				CLib.showRSErro(getBaseContext(), ret);
			}
		} else {
			AlertToast.showAlert(this, getString(R.string.appli_off_already));
		}
	}

	public void onClickBtnTimer(View v) {
		showTimerChooser();
	}

	/**
	 * Gear changes need the fan working; on standby a toast asks to power on first.
	 */
	public void onClickBtnGear(View v) {
		if (eletricfan == null)
			return;
		if (eletricfan == null || eletricfan.work == false) {
			AlertToast.showAlert(this, getString(R.string.appli_on_first));
			return;
		}

		showGearDialog();
	}

	private void showGearDialog() {
		String[] strs = new String[] { getString(R.string.appli_fan_gear_sleep), getString(R.string.appli_low),
				getString(R.string.appli_mid), getString(R.string.appli_hi) };
		// Preselects the dialog row from the gear, rows 0..3 standing for gears 1..4; a gear above
		// 4 selects the last row. Example: gear 3 preselects row 2.
		int cur_item = 0;
		if (eletricfan.gear >= 0) {
			if (eletricfan.gear > 4) {
				cur_item = 3;
			} else {
				cur_item = eletricfan.gear - 1;
			}
		}
		new CustomDialog(AppliEletricFanActivity.this).setTitle(getString(R.string.appli_fan_gear_title)).setCancelable(true)
				.setSingleChoiceItems(strs, cur_item, new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
						// The row index becomes a gear by adding 1, so choosing the mid row (index
						// 2) sends gear 3.
						CLib.ClSetIaEleFanGear(handle, which + 1);

						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();

	}

	/**
	 * Sends the inverse of the current shake flag; the label is not changed here and follows the
	 * next initData.
	 */
	public void onClickBtnShake(View v) {
		if (eletricfan == null)
			return;
		if (eletricfan == null || eletricfan.work == false) {
			AlertToast.showAlert(this, getString(R.string.appli_on_first));
			return;
		}

		int ret = CLib.ClSetIaEleFanShark(handle, !eletricfan.shake);
		if (0 != ret) {
			CLib.showRSErro(getBaseContext(), ret);
		}

	}

	/**
	 * Working look: blue middle background, work icon, and the active wind and shake button
	 * selectors.
	 */
	public void onWork() {
		view_center_main.setBackgroundResource(R.drawable.device_application_middle_blue_bg);
		img_state.setImageResource(R.drawable.plug_work);
		txt_state.setText(getString(R.string.appli_state_working));
		btn_wind.setBackgroundResource(R.drawable.controls_wind_selector);
		btn_ultr.setBackgroundResource(R.drawable.controls_appli_shake_selector);
	}

	/**
	 * Standby look: off background, rest icon, and the off variants of the wind and shake
	 * selectors.
	 */
	private void onStandby() {
		view_center_main.setBackgroundResource(R.drawable.device_application_middle_off_bg);
		img_state.setImageResource(R.drawable.plug_rest);
		txt_state.setText(getString(R.string.appli_state_standby));

		btn_wind.setBackgroundResource(R.drawable.controls_wind_off_selector);
		btn_ultr.setBackgroundResource(R.drawable.controls_appli_shake_off_selector);

	}

	/**
	 * The timer uses a single wheel; the desp and mins wheels are hidden. The stored timer is
	 * divided by 30 to get the row and the chosen row is multiplied by 30 when sent, so a timer of
	 * 90 preselects row 3, 75 lands on row 2 through integer division, and row 4 sends 120.
	 */
	private void showTimerChooser() {
		final LayoutInflater layoutinflaterTiemr = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutTimer = layoutinflaterTiemr.inflate(R.layout.plug_time_layout, null);
		WheelView desp = (WheelView) layoutTimer.findViewById(R.id.desp);
		desp.setVisibility(View.GONE);
		final WheelView hour = (WheelView) layoutTimer.findViewById(R.id.hour);
		hour.setAdapter(new NumericWheelAdapter(this, 0, 15, 5));// 0-15
		if (eletricfan != null) {
			hour.setCurrentItem(eletricfan.timer / 30);
		}
		hour.setCyclic(false);
		WheelView mins = (WheelView) layoutTimer.findViewById(R.id.mins);
		mins.setVisibility(View.GONE);
		addChangingListener(hour, getString(R.string.appli_timer_unit));
		new CustomDialog(AppliEletricFanActivity.this).setTitle(getString(R.string.appli_timer_title)).setView(layoutTimer)
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
						// Confirm only sends when eletricfan is set; otherwise it just closes the
						// dialog.
						if (eletricfan == null) {
							dialog.dismiss();
							return;
						}

						int ret = CLib.ClSetIaEleFanTimer(handle, hour.getCurrentItem() * 30);
						if (0 != ret) {
							CLib.showRSErro(getBaseContext(), ret);
						}

						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	private void addChangingListener(final WheelView wheel, final String label) {
	}
	
	
	
	@Override
	public void CallbackHandler(int msg, int arg1, int arg2) {
		super.CallbackHandler(msg, arg1, arg2);

		switch (msg) {
		case 4:// 界面刷新
			refreshDev();
			this.initData();
			break;
		case 1037:// 开关机成功
		{
			// power_temp picks the on- or off-specific text; at 0 the generic power text shows.
			if(power_temp==1){
				AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_ok));
			}else if(power_temp ==2){
				AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_off_ok));
			}
			else
				AlertToast.showAlert(this, getString(R.string.appli_info_power_ok));
			
			break;
		}
		case 1038:// 档位设置成功
			AlertToast.showAlert(this, getString(R.string.appli_info_gear_ok));
			break;
		case 1039:// 定时设置成功
			AlertToast.showAlert(this, getString(R.string.appli_info_timer_ok));
			break;
		case 1040:// 摇头设置成功
			AlertToast.showAlert(this, getString(R.string.appli_info_shark_ok));
			break;

		
		case 1041:// 开关机失败
			{
				if(power_temp==1){
					AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_fail));
				}else if(power_temp ==2){
					AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_off_fail));
				}else
					AlertToast.showAlert(this, getString(R.string.appli_info_power_fail));
				
				break;
			}
		case 1042:// 档位设置失败
			AlertToast.showAlert(this, getString(R.string.appli_info_gear_fail));
			break;
		case 1043:// 定时设置失败
			AlertToast.showAlert(this, getString(R.string.appli_info_timer_fail));
			break;
		case 1044:// 摇头设置失败
			
			AlertToast.showAlert(this, getString(R.string.appli_info_shark_fail));
			break;
		}
	}
 	
	/**
	 * 绘制指针
	 */
	private void drawNeedleOnDashboard() {
		if (eletricfan != null)
		{
			calcuNextDegree();
			startRotateWithAnimation(mNeedleCurrentDegree, mNeedleNextDegree);
		}
	}

	/**
	 * Gears 1..4 show the needle and set its target; any other gear hides it and keeps the
	 * previous target, so the following rotation goes from that angle to itself.
	 */
	private void calcuNextDegree()
	{
		switch(eletricfan.gear)
		{
			case 1:/* 一档 */
				aircondition_imageview_needle.setVisibility(View.VISIBLE);
				mNeedleNextDegree = DEGREE_SLEEP;
				
			break;
			case 2:/* 二档 */
				aircondition_imageview_needle.setVisibility(View.VISIBLE);
				mNeedleNextDegree = DEGREE_LOW;
				
			break;
			case 3:/* 三档*/
				aircondition_imageview_needle.setVisibility(View.VISIBLE);
				mNeedleNextDegree = DEGREE_MID;
				
			break;
			case 4:/* 四档*/
				aircondition_imageview_needle.setVisibility(View.VISIBLE);
				mNeedleNextDegree = DEGREE_HI;
			break;
			default:
				aircondition_imageview_needle.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Rotates around the needle's centre for 500 ms. fillAfter keeps the final angle on screen,
	 * since a view animation does not change the view's own rotation, and the new angle is stored
	 * so the next call continues from it.
	 */
	private void startRotateWithAnimation(float currentDegree, float nextDegree) {
		RotateAnimation rotateAnimation = new RotateAnimation(currentDegree,
				nextDegree, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(NEEDLE_ANIMATION_DURATION);
		rotateAnimation.setFillAfter(true);
		aircondition_imageview_needle.startAnimation(rotateAnimation);
		mNeedleCurrentDegree = nextDegree;// 更新当前角度
	}
}
