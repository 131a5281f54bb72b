/*
 * Drives the control screen for one device identified by the "handle" extra. It looks the device
 * up, reads its TmcJNBInfo state and renders the mode lights, set temperature, hold-time and
 * holiday text, and which buttons are enabled and tinted. Touches go through onTouchListener into
 * baseViewOnClickListerCallBack, which plays a sound and calls an onClick handler. Each handler
 * calls a static TmcJNBInfo setter and, when it returns 0, writes the new value into the local
 * info and redraws through refreshController. controlCounter tracks commands sent but not yet
 * answered: controlClick raises it, CallbackHandler lowers or resets it, and refreshDev(true)
 * skips reloads while it is above zero.
 */
package com.galmevo.tmc.jnb;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmcJNBInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.airplug.SystemSettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

public class TmcJNBControl extends BaseActivity {
	/** 设备默认名称的字符串ID*/
	private final static int DEV_NAME_RID = R.string.dev_name_replaceto_tmc_jnb;
	private final static int SETTINGS_DEV_TYPE = 4; // 系统设置页使用的设备类型为4
	/**
	 * Number of pending commands at which controlClick shows the blocking progress dialog; with 8,
	 * the eighth unanswered command opens it.
	 */
	private static final int MAX_HANDLING_MSG = 8;

	/** 控制板上的控件*/
	private LinearLayout llDisplayBoard;//显示板
	private TextView txt_room_temper;//室内温度
	private View view_oper_temperup_;//加温区域大部分区域播放
	private View view_oper_temperdown_; //减温区域大部分区域播放
	/**
	 * Set by setLEDLine1 to the mode button it last highlighted and kept across refreshes, so the
	 * next call can deselect it and setImgEnable can switch it; statuses 0 and 5 leave it pointing
	 * at the previous mode button.
	 */
	private View currentModeView;//当前选中的模式按钮
	private ImageButton view_oper_mode;
	private ImageButton view_oper_power;
	private ImageButton img_state_auto;//自动模式
	private ImageButton img_state_enco;//环保模式
	private ImageButton img_state_comfort; //舒适模式
	private ImageButton img_state_offrest; //防冻模式
	ImageButton view_oper_temperup; //加温按键
	ImageButton view_oper_temperdown; //减温按键
	private ImageButton view_oper_set;//设置
	private ImageButton view_oper_hoilday;//假日

	private TextView txt_yl_scene; //普通模式下，控制面板显示的文字，比如环保模式等
	private TextView txt_v3_led_temper; //常温控制页面数字
	private TextView txt_v3_led_temper_sign; //常温控制页面温度符号
	private ImageView img_led_auto;
	private ImageView img_led_offrest;
	private ImageView img_led_enco;
	private ImageView img_led_comfort;
	private ImageButton view_oper_hold; //保持时间
	private ImageView view_thermometer; //温度计照片

	// 全局变量
	DevInfo dev;
	/**
	 * Latest device state, taken from dev.com_udp_info.device_info in refreshDev; click handlers
	 * also write into it after a successful command so the screen changes before the device
	 * reports back. Temperatures in it are shown divided by 2, so 45 displays as 22.5.
	 */
	private TmcJNBInfo tmc_jnb_info;
	/**
	 * Tint for disabled or off controls, loaded once in onCreate from R.color.main_offline.
	 */
	private int disable_color;

	/**
	 * Device handle from the launching intent; every TmcJNBInfo command and every callback
	 * comparison uses it.
	 */
	int handle = 0;

	private Bundle Extras;
	/**
	 * Controls switched together by setImgEnable; built once by addAllView and released in
	 * onDestroy.
	 */
	private ArrayList<View> pageViews;
	private Timer mTimer;
	private SoundUtls soundUtls;
	/**
	 * Commands accepted locally but not yet answered by a callback; onclickEvent keeps it at zero
	 * or above.
	 */
	private int controlCounter = 0;
	private CustomProgressBarDialog cpBarDialog; //延时的时候显示一个提示，不让控制了
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),ConfigUtils.getViabrateEnable());
		disable_color = getResources().getColor(R.color.main_offline);
		setContentView(R.layout.page_control_tmc);
		setTitleVisibility(true);
		setStatusErrFullScreenEnabled(true);
		setTitle(getString(DEV_NAME_RID));
		
		// Extras must be present; the handle defaults to 0 when the key is missing.
		Extras = getIntent().getExtras();
		handle = Extras.getInt("handle", 0);
		initTitle();
		
		// addAllView needs the view fields already filled, and pageViews must exist before any
		// refresh reaches setImgEnable, which loops over it.
		addAllView();
		//只有一个按钮设置
		setMod();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		txt_room_temper = (TextView) findViewById(R.id.tv_display_house_temp);
		llDisplayBoard = (LinearLayout) findViewById(R.id.rl_control_container1);

		// Shows the four-mode LED frame; the LED backgrounds and mode buttons below reuse layout
		// ids named cold, sweet and hot, so ids and field names differ.
		findViewById(R.id.frame_led_mode4).setVisibility(View.VISIBLE);
		img_led_auto = (ImageView) findViewById(R.id.img_led_auto_bg);
		img_led_offrest = (ImageView) findViewById(R.id.img_led_cold_bg);
		img_led_comfort = (ImageView) findViewById(R.id.img_led_sweet_bg);
		img_led_enco = (ImageView) findViewById(R.id.img_led_hot_bg);

		img_state_auto = (ImageButton) findViewById(R.id.ib_control_bar_auto);
		img_state_offrest = (ImageButton) findViewById(R.id.ib_control_bar_cold);
		img_state_comfort = (ImageButton) findViewById(R.id.ib_control_bar_weet);
		img_state_enco = (ImageButton) findViewById(R.id.ib_control_bar_hot);
		img_state_auto.setImageResource(R.drawable.air_plug_board_model_auto);
		img_state_offrest.setImageResource(R.drawable.mode_offset);
		img_state_comfort.setImageResource(R.drawable.mode_comfort);
		img_state_enco	 .setImageResource(R.drawable.mode_enco);

		txt_v3_led_temper = (TextView) findViewById(R.id.tv_disply_temp_num);
		txt_v3_led_temper_sign = (TextView) findViewById(R.id.tv_disply_temp_sign);
		txt_yl_scene = (TextView) findViewById(R.id.txt_yl_scene);
		view_oper_temperup = (ImageButton) findViewById(R.id.ib_temp_add);
		view_oper_temperdown = (ImageButton) findViewById(R.id.ib_temp_cut);
		view_oper_temperup_ = findViewById(R.id.ib_temp_add_);
		view_oper_temperdown_ = findViewById(R.id.ib_temp_cut_);

		view_oper_power = (ImageButton) findViewById(R.id.ib_air_plug_switch);
		view_oper_mode = (ImageButton) findViewById(R.id.ib_air_plug_model);
		view_oper_set = (ImageButton) findViewById(R.id.ib_air_plug_wind);
		view_oper_hold = (ImageButton) findViewById(R.id.ib_air_plug_swing);
		view_oper_hoilday = (ImageButton) findViewById(R.id.ib_air_plug_timer);
		view_thermometer = (ImageView) findViewById(R.id.iv_temp_thermometer);

		view_oper_set.setImageResource(R.drawable.oper_set);
		view_oper_hold.setImageResource(R.drawable.oper_hold);
		view_oper_hoilday.setImageResource(R.drawable.tmc_jnb_hoilday);

		// These controls use a touch listener instead of a click listener; onTouchListener
		// consumes every event and runs the action on ACTION_UP.
		view_oper_power.setOnTouchListener(onTouchListener);
		view_oper_mode.setOnTouchListener(onTouchListener);
		view_oper_set.setOnTouchListener(onTouchListener);
		view_oper_hold.setOnTouchListener(onTouchListener);
		view_oper_hoilday.setOnTouchListener(onTouchListener);
		view_oper_temperup_.setOnTouchListener(onTouchListener);
		view_oper_temperdown_.setOnTouchListener(onTouchListener);
		// Mode buttons are registered through the base class helper instead of onTouchListener.
		setSubViewOnClickListener(img_state_auto);
		setSubViewOnClickListener(img_state_offrest);
		setSubViewOnClickListener(img_state_enco);
		setSubViewOnClickListener(img_state_comfort);

		// Tapping the error status area closes the screen.
		setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onclickMoreListener() {
		// The first time an upgradable device is seen here, its serial is recorded in
		// DevUpgradeRunCheck and restoreMoreMenu is called; on later opens the serial is found and
		// nothing happens. initTitle only sets the upgrade badge drawable for serials not yet
		// recorded.
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null && dev.isUpgradeRead()) {
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
				DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
				restoreMoreMenu();
			}
		}
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		List<MoreMenuData> menuDatas = new ArrayList<MoreMenuData>();
		// Loads dev and sets the title before the menu is built; the upgrade check below looks the
		// device up again through MyUtils.
		refreshData();
		// is_off_line is 0 when the offline indicator is visible and 1 otherwise, so the reboot
		// item is added only while that indicator is hidden.
		int is_off_line = (view_dev_offline.getVisibility() == View.VISIBLE) ? 0
				: 1;
		
		menuDatas.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
		if (is_off_line != 0)
		{
			menuDatas.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.dev_reroot)));
		}
		DevInfo upgradeDev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (upgradeDev != null && upgradeDev.isUpgradeRead()) {
			menuDatas.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(upgradeDev.sn)) {
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
			}
		}
		
		menuDatas.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));
		// Menu items are matched by their displayed label text, so each branch compares against
		// the same string resource used when the item was added.
		setMoreMenu(true, menuDatas,
				new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface cdi, int which, CharSequence cs) {
						if (cs.equals(getString(R.string.sys_settings_about)))
							UIHelper.showEPlugDevAboutPage(TmcJNBControl.this, handle);

						else if (cs.equals(getString(R.string.system_settings)))
						{
							Intent intent = new Intent(getApplicationContext(),
								SystemSettingsActivity.class);
							intent.putExtra("handle", handle);
							intent.putExtra("set_type", SETTINGS_DEV_TYPE);
							startActivity(intent);
						}
						else if (cs.equals(getString(R.string.dev_reroot)))
						{
							// Reboot uses the dev field loaded by refreshData, and only for an
							// online device; otherwise a toast reports it offline.
							if( dev != null && dev.is_online) {
								showRebootDialog(dev);
							} else {
								AlertToast.showAlert(getApplicationContext(), getString(R.string.sys_dev_offline));
							}
						}
						else if (cs.equals(getString(R.string.v3_list_back_title)))
						{
							BaseActivity.showBindTip = true;
							finish();
						}else if (cs.equals(getString(R.string.more_menu_upgrade))){
							if (dev != null && dev.isUpgradeRead()) {
								// Upgrade starts the download and closes this screen.
								dev.upInfo.download();
								finish();
							}
						}
					}
				});
	}

	/**
	 *  显示重启对话框
	 * @param dev
	 */
	public void showRebootDialog(DevInfo dev) {
		CustomSlidDialog dlg = CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn));
		dlg.show();
	}

	public void changeLight(ImageView img,int brightness) {
		ColorMatrix cMatrix = new ColorMatrix();
		// Row-major 4x5 matrix: identity for R, G, B and alpha, with brightness added as an offset
		// to each colour channel; -50 lowers each of R, G and B by 50 and leaves alpha unchanged.
		cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });

		img.setColorFilter(new ColorMatrixColorFilter(cMatrix));
	}

	public View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 加减温的大区域触摸时，高亮的是对应的按键图片
			View img = v;
			View noifyView = v;
			// The large touch areas ib_temp_add_ and ib_temp_cut_ tint the small arrow buttons,
			// while noifyView stays the touched view so the callback sees the large area's id,
			// which is the id baseViewOnClickListerCallBack matches for temperature changes.
			if (v.getId() == R.id.ib_temp_add_)
			{
				img = view_oper_temperup;
			}
			else if(v.getId() == R.id.ib_temp_cut_)
			{
				img = view_oper_temperdown;
			}
			switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					// Darkens on press; img must be an ImageView here, which holds because the
					// large areas are remapped to the arrow ImageButtons and the other registered
					// views are ImageButtons.
					changeLight((ImageView) img, -50);

					break;
				// Release restores the normal tint and fires the action on every ACTION_UP,
				// whether or not the finger is still over the view.
				case MotionEvent.ACTION_UP:

					((ImageView) img).setColorFilter(main_color);
					baseViewOnClickListerCallBack(noifyView);

					break;

				case MotionEvent.ACTION_MOVE:
				default:
					break;
			}
			// Returning true consumes the whole gesture, so the view's own click handling does not
			// run.
			return true;
		}
	};

	private void invisbleLedbg() {
		img_led_auto.setVisibility(View.INVISIBLE);
		img_led_offrest.setVisibility(View.INVISIBLE);
		img_led_enco.setVisibility(View.INVISIBLE);
		img_led_comfort.setVisibility(View.INVISIBLE);
	}

	private void clearLedModeImgFiler() {
		img_state_auto.clearColorFilter();
		img_state_offrest.clearColorFilter();
		img_state_enco.clearColorFilter();
		img_state_comfort.clearColorFilter();
	}

	/**
	 * 按语言设置模式按键的图片
	 */
	public void setMod() {
			// Tints the mode button with main_color, then picks the English or Chinese artwork;
			// any other language keeps the drawable the layout set.
			view_oper_mode.setColorFilter(main_color);
		if(language.equals("en"))
			view_oper_mode.setImageResource(R.drawable.air_plug_board_model_control_en_fbd);
		else if (language.equals("zh"))
			view_oper_mode.setImageResource(R.drawable.air_plug_board_model_control_fbd);
	}

	/**
	 * 加入所有的view
	 */
	public void addAllView() {
		// Built only once; it holds fourteen views, including the display board and thermometer so
		// they dim with the buttons. The power button is left out, so setImgEnable never disables
		// it.
		if (pageViews == null) {
			pageViews = new ArrayList<View>(16);
			pageViews.add(llDisplayBoard);
			pageViews.add(img_state_offrest);
			pageViews.add(img_state_auto);
			pageViews.add(img_state_enco);
			
			pageViews.add(img_state_comfort);
			pageViews.add(view_oper_mode);
			pageViews.add(view_oper_temperdown);
			pageViews.add(view_oper_temperup);
			pageViews.add(view_oper_set);
			pageViews.add(view_oper_hold);
			pageViews.add(view_oper_hoilday);
			pageViews.add(view_thermometer);

			pageViews.add(view_oper_temperdown_);
			pageViews.add(view_oper_temperup_);

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-reads sound and vibration settings from ConfigUtils whenever the screen returns from
		// being stopped.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),ConfigUtils.getViabrateEnable());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes false so the reload runs even while commands are pending, then checkStatus is
		// called with event 0.
		refreshDev(false);
		checkStatus(0, handle, dev);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the pending-command dialog when leaving; controlCounter itself is not reset here.
		dismissProcessBarDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (soundUtls != null) {
			soundUtls.release();
			soundUtls = null;
		}
		if (pageViews != null) {
			pageViews.clear();
			pageViews = null;
		}
	}

	// 控件监听
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		// Nothing happens, not even a sound, until device info has been read.
		if (tmc_jnb_info == null) return;
		if (id == R.id.ib_air_plug_switch) {
			// Power plays sound 2 when switching off and sound 3 when switching on.
			if (tmc_jnb_info.work_status != 0) {
				soundUtls.playSound(2);
			} else {
				soundUtls.playSound(3);
			}
		} else if (tmc_jnb_info.work_status == 0 ||
				(id != R.id.ib_control_bar_auto &&
				 id != R.id.ib_control_bar_cold &&
				 id != R.id.ib_control_bar_weet &&
				 id != R.id.ib_control_bar_hot &&
				 id != R.id.ib_control_bar_wind)) {
			// Other controls play sound 1, except a mode button pressed while the device is on,
			// which plays nothing here.
			soundUtls.playSound(1);
		}
		// Dispatch by id; the temperature handlers match the large touch-area ids, not the arrow
		// buttons.
		if (id == img_state_auto.getId()) {
			onClickLEDStateAuto(v);
		} else if (id == img_state_offrest.getId()) {
			onClickLEDStateCold(v);
		} else if (id == img_state_enco.getId()) {
			onClickLEDStateEcon(v);
		} else if (id == img_state_comfort.getId()) {
			onClickLEDStateComfort(v);
		} else if (id == R.id.ib_temp_add_) {
			onClickTemperUp(v);
		} else if (id == R.id.ib_temp_cut_) {
			onClickTemperDown(v);
		} else if (id == R.id.ib_air_plug_switch) {
			onClickPower(v);
		} else if (id == R.id.ib_air_plug_model) {
			onClickMode(v);
		} else if (id == R.id.ib_air_plug_wind) {
			onClickSet(v);
		} else if (id == R.id.ib_air_plug_swing) {
			onClickHoldTime(v);
		} else if (id == R.id.ib_air_plug_timer) {
			onClickHoliday(v);
		}
	}

	private void enterDevOfflineStat() {
		// Greys the mode light (only when device info exists, see setLEDLine1), disables the views
		// in pageViews and the holiday button, and applies the disabled tint.
		setLEDLine1(disable_color);
		setImgEnable(false);
		view_oper_hoilday.setEnabled(false);
		setOperImgFilter(false, this.disable_color);
	}
	
	private void refreshData() {
		// Phone users look the device up directly; other users take the master device of the user
		// with this handle, and dev keeps its previous value if no such user exists.
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo user = UserManager.sharedUserManager()
					.findUserByHandle(handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
			}
		}
		if (dev != null) {
			setTitle(dev.getShowNickorName() + "-" + getString(R.string.v3_tab_control));
		}
	}

	private void refreshDev(boolean is_force_send_cmd) {
		// Callback reloads pass true and are skipped while controlCounter is above zero, so the
		// values written by click handlers stay on screen until the pending commands are answered
		// or counted down.
		if (is_force_send_cmd && controlCounter > 0) return;
		refreshData();
		// If com_udp_info is missing, tmc_jnb_info keeps its previous value.
		if (dev != null && dev.com_udp_info != null) {
			tmc_jnb_info = (TmcJNBInfo) dev.com_udp_info.device_info;
		}
		// Controls are drawn from device data only when the device is found, online and has info;
		// otherwise the offline look is applied.
		if (dev != null   && dev.is_online && tmc_jnb_info != null) {
			view_oper_hoilday.setEnabled(true);
			refreshController();

		} else {
			enterDevOfflineStat();
		}
	}

	private void refreshController() {
		// Text is written first; in the off branch setViewsStandby then replaces the temperature
		// with the power-down string.
		setAttribute();
		if (tmc_jnb_info.work_status != 0) {// 开状态
			view_oper_power.setSelected(true);
			// Everything is enabled first and setViewAccordingToMode then disables what the
			// current mode does not allow, so these two calls must stay in this order.
			setImgEnable(true);
			setLEDLine1(this.main_color);
			setViewAccordingToMode();
			setOperImgFilter(true, this.main_color);
		} else { // 关状态
			setLEDLine1(this.disable_color);
			view_oper_power.setSelected(false);
			setViewsStandby();
			setImgEnable(false);
			clearOperImgFilter();
			setOperImgFilter(true, this.disable_color);
		}

	}

	/**
	 * 根据模式设置界面
	 */
	private void setViewAccordingToMode() {
		if (tmc_jnb_info == null || tmc_jnb_info.work_status == 0) {
			return;
		}
		// Status 1 disables hold and both temperature controls; status 4 disables hold and each
		// arrow at its limit; statuses 2, 3 and 5 disable the temperature controls but leave hold
		// enabled.
		switch (tmc_jnb_info.work_status){
			case 1://霜冻
				view_oper_hold.setEnabled(false);
				view_oper_temperup_.setEnabled(false);
				view_oper_temperdown_.setEnabled(false);
				view_oper_temperup.setEnabled(false);
				view_oper_temperdown.setEnabled(false);
				break;
			case 4: //自动
				view_oper_hold.setEnabled(false);
				// Limits match onClickTemperUp and onClickTemperDown: 60 stops raising and 10
				// stops lowering, shown as 30.0 and 5.0.
				if (tmc_jnb_info.temp_temperature >= 60) {
					view_oper_temperup_.setEnabled(false);
					view_oper_temperup.setEnabled(false);
				}
				if (tmc_jnb_info.temp_temperature <= 10) {
					view_oper_temperdown_.setEnabled(false);
					view_oper_temperdown.setEnabled(false);
				}
				break;
			default: //其他
				view_oper_temperup_.setEnabled(false);
				view_oper_temperdown_.setEnabled(false);
				view_oper_temperup.setEnabled(false);
				view_oper_temperdown.setEnabled(false);
				break;
		}

	}

	/**
	 * 设置控制按钮图片的颜色
	 *
	 * @param isarrow
	 *            才否是箭头
	 * @param color
	 *            颜色
	 */
	private void setOperImgFilter(boolean isarrow, int color) {
		// Power gets its own off colour whenever status is 0, whatever color is passed.
		if (tmc_jnb_info != null && tmc_jnb_info.work_status == 0) {
			view_oper_power.setColorFilter(getResources().getColor(R.color.main_power_off));
		}else {
			view_oper_power.setColorFilter(color);
		}
		// The arrows and thermometer get full colour only in status 4, where an arrow at its limit
		// (60 up, 10 down) is greyed; in every other status all three are greyed.
		if (tmc_jnb_info != null && tmc_jnb_info.work_status == 4){
			if (tmc_jnb_info.temp_temperature >=60){
				view_oper_temperup.setColorFilter(disable_color);
			}else {
				view_oper_temperup.setColorFilter(main_color);
			}
			if (tmc_jnb_info.temp_temperature <=10){
				view_oper_temperdown.setColorFilter(disable_color);
			}else {
				view_oper_temperdown.setColorFilter(main_color);
			}
			view_thermometer.setColorFilter(main_color);
		}else {
			view_oper_temperup.setColorFilter(disable_color);
			view_oper_temperdown.setColorFilter(disable_color);
			view_thermometer.setColorFilter(disable_color);
		}

		view_oper_mode.setColorFilter(color);
		view_oper_set.setColorFilter(color);
		// Hold is tinted with color only in statuses 2 and 3, the only ones onClickHoldTime acts
		// on.
		if(tmc_jnb_info != null && (tmc_jnb_info.work_status ==2 || tmc_jnb_info.work_status ==3 ) ){
			view_oper_hold.setColorFilter(color);
		} else {
			view_oper_hold.setColorFilter(disable_color);
		}
		view_oper_hoilday.setColorFilter(color);
	}

	private void clearOperImgFilter() {
		view_oper_temperup.clearColorFilter();
		view_oper_temperdown.clearColorFilter();
		view_oper_power.clearColorFilter();
		view_oper_mode.clearColorFilter();
		view_oper_set.clearColorFilter();
		view_oper_hold.clearColorFilter();
		// Holiday is the one button re-tinted instead of cleared; refreshController re-applies all
		// tints right after.
		view_oper_hoilday.setColorFilter(main_color);
		view_thermometer.clearColorFilter();
	}

	// 设置可用性
	/**
	 * 设置控制板上的一排控制图标的可行性 和模式LED可行性，开关状态下的可行性
	 *
	 * @param enable
	 */

	private void setImgEnable(boolean enable) {
		// Applies the same enabled state to each view in pageViews, then to currentModeView if one
		// is set.
		int len = pageViews.size();
		for (int i = 0; i < len; i++) {
			pageViews.get(i).setEnabled(enable);
		}
		if (currentModeView != null) {
			currentModeView.setEnabled(enable);
		}
	}

	private void setLEDLine1(int color) {
		// Without device info the lights are left unchanged. Otherwise the old mode button is
		// deselected, all four mode tints and LED backgrounds are cleared, and only the one for
		// the current status is selected, tinted with color and lit.
		if (tmc_jnb_info != null) {
			if (currentModeView != null) {
				currentModeView.setEnabled(true);
				currentModeView.setSelected(false);
			}
			clearLedModeImgFiler();
			invisbleLedbg();
			switch (tmc_jnb_info.work_status) {
				case 1: {
					img_state_offrest.setSelected(true);
					img_state_offrest.setColorFilter(color);
					img_led_offrest.setVisibility(View.VISIBLE);
					currentModeView = img_state_offrest;
					break;
				}
				case 2: {
					img_state_comfort.setSelected(true);
					img_state_comfort.setColorFilter(color);
					img_led_comfort.setVisibility(View.VISIBLE);
					currentModeView = img_state_comfort;
					break;
				}

				case 3: {
					img_state_enco.setSelected(true);
					img_state_enco.setColorFilter(color);
					img_led_enco.setVisibility(View.VISIBLE);
					currentModeView = img_state_enco;
					break;
				}

				case 4: {
					img_state_auto.setSelected(true);
					img_state_auto.setColorFilter(color);
					img_led_auto.setVisibility(View.VISIBLE);
					currentModeView = img_state_auto;
					break;
				}

				// Statuses 0 and 5 light no mode, and currentModeView is left pointing at the
				// previous button.
				default:
					if (currentModeView != null) {
						currentModeView.setSelected(false);
					}
					break;
			}

		}
	}

	/**
	 * 常温控制面板显示文字设置
	 */
	private void setAttribute() {
		if (tmc_jnb_info != null) {
			// hole_time_desp stays empty unless comfort or economy has a hold time above 0; a
			// count of 1 takes the singular unit and larger counts the plural, so comfort hold 3
			// gives " 3" followed by the plural unit.
			String hole_time_desp = "";
			if (tmc_jnb_info.work_status == 2 && tmc_jnb_info.comfort_hold_time > 0) {
				if (tmc_jnb_info.comfort_hold_time == 1) {
					hole_time_desp = " " + tmc_jnb_info.comfort_hold_time + this.getString(R.string.appli_timer_unit);
				} else {
					hole_time_desp = " " + tmc_jnb_info.comfort_hold_time + this.getString(R.string.appli_timer_units);
				}
				// Stored values are doubled: comfort_temperaute 45 casts to 45.0, divides to 22.5
				// and shows "22.5".
				txt_v3_led_temper.setText("" + (float)tmc_jnb_info.comfort_temperaute/2);
			} else if(tmc_jnb_info.work_status == 3 && tmc_jnb_info.economic_hold_time > 0){
				if (tmc_jnb_info.economic_hold_time == 1) {
					hole_time_desp = " " + tmc_jnb_info.economic_hold_time + this.getString(R.string.appli_timer_unit);
				} else {
					hole_time_desp = " " + tmc_jnb_info.economic_hold_time + this.getString(R.string.appli_timer_units);
				}
				txt_v3_led_temper.setText("" + (float)tmc_jnb_info.economic_temperature/2);
			} else if (tmc_jnb_info.work_status == 5) {
				txt_v3_led_temper.setText("" + tmc_jnb_info.vacation_temperature/2);
			} else {
				// Comfort or economy with a hold time of 0 also lands here and shows
				// temp_temperature, not that mode's own temperature.
				txt_v3_led_temper.setText("" + (float) tmc_jnb_info.temp_temperature/2);
			}

			// Holiday shows the mode name, a space and the remaining-days text, which is empty
			// when no days remain; other statuses show the mode name followed by any hold-time
			// text.
			if (tmc_jnb_info.work_status == 5) {
                String day = "";
                if (tmc_jnb_info.vacation_remain_days > 0) {
                    if (tmc_jnb_info.vacation_remain_days == 1) {
                        day = this.getString(R.string.tmc_jnb_holiday_remain_day) + tmc_jnb_info.vacation_remain_days + this.getString(R.string.tmc_jnb_holiday_day);
                    } else {
                        day = this.getString(R.string.tmc_jnb_holiday_remain_day) + tmc_jnb_info.vacation_remain_days + this.getString(R.string.tmc_jnb_holiday_days);
                    }
                }
                txt_yl_scene.setText(setModeDesp(tmc_jnb_info.work_status) + " " + day);
            } else {
				txt_yl_scene.setText(setModeDesp(tmc_jnb_info.work_status) + hole_time_desp);
			}
			txt_v3_led_temper_sign.setText("℃");
			txt_v3_led_temper_sign.setVisibility(View.VISIBLE);
			txt_room_temper.setText(tmc_jnb_info.env_temperature/2 + "℃");
		}
	}

	/**
	 * 获取工作模式的描述文字
	 */
	private String setModeDesp(int ms) {
		// Returns an empty string for status 0 or any code outside 1 to 5.
		String txt = "";
		switch (ms) {
			case 1:
				txt = this.getString(R.string.tmc_jnb_mode_deforst);
				break;
			case 2:
				txt = this.getString(R.string.tmc_jnb_mode_comfort);
				break;
			case 3:
				txt = this.getString(R.string.tmc_jnb_mode_economy);
				break;
			case 4:
				txt = this.getString(R.string.tmc_jnb_mode_auto);
				break;
			case 5:
				txt = this.getString(R.string.tmc_jnb_mode_holiday);
				break;
			default:
				break;
		}
		return txt;
	}

	public void setViewsStandby() {
		// Replaces the number with the power-down text and hides the degree sign; setAttribute
		// makes the sign visible again on the next refresh.
		txt_v3_led_temper
				.setText(getString(R.string.v3_board_power_down));
		txt_v3_led_temper_sign.setVisibility(View.GONE);
	}
	/**
	 *点击自动按钮
	 */
	public void onClickLEDStateAuto(View v) {
		if (tmc_jnb_info != null) {
			if (tmc_jnb_info.work_status != 0) {
				// Auto, and status 1 in the next handler, can be chosen from any status except
				// off.
				setMode(4);
			}
		}
	}
	/**
	 *点击防冻模式按钮
	 */
	public void onClickLEDStateCold(View v) {

		if (tmc_jnb_info != null) {
			if (tmc_jnb_info.work_status != 0  ) {
				setMode(1);
			}
		}
	}
	/**
	 *点击环保模式按钮
	 */
	public void onClickLEDStateEcon(View v) {
		if (tmc_jnb_info == null)
			return;
		// Economy and comfort cannot be picked while off or in status 1. A stored temperature
		// outside 10 to 60 opens the settings screen instead of switching mode.
		if (tmc_jnb_info.work_status != 0 && tmc_jnb_info.work_status != 1)   {
			if (tmc_jnb_info.economic_temperature >= 10  &&  tmc_jnb_info.economic_temperature <= 60) {
				setMode(3);
			}else {
				//*************************点击设置板*******************************
				onClickSet(null);
				//*************************点击设置板*******************************
			}
		}
	}
	/**
	 *点击舒适模式按钮
	 */
	public void onClickLEDStateComfort(View v) {
		if (tmc_jnb_info == null)
			return;
		if (tmc_jnb_info.work_status != 0 && tmc_jnb_info.work_status != 1)   {
			if (tmc_jnb_info.comfort_temperaute >= 10 && tmc_jnb_info.comfort_temperaute <= 60) {
				setMode(2);
			}else {
			//*************************点击设置板*************************
				onClickSet(null);
			//*************************点击设置板*************************
			}
		}
	}

	public void onClickTemperUp(View v) {
		if (tmc_jnb_info != null && tmc_jnb_info.work_status != 0) {
			// Steps are one stored unit, half a displayed degree. Example: 59 becomes 60; 60 stays
			// 60 and is still sent; 8 becomes 9 and is then raised to 10.
			int SetTemper = tmc_jnb_info.temp_temperature;
			if (SetTemper <60)
				SetTemper+=1;
			if (SetTemper <10)
				SetTemper = 10;

			// A non-zero return is shown as an error; on 0 the local value is updated and redrawn
			// without waiting for the device.
			int ret = TmcJNBInfo.SetTmcTemp(handle,SetTemper);
			if (ret!=0)
				CLib.showRSErro(getBaseContext(), ret);
			if (ret==0) {
				controlClick();
				tmc_jnb_info.temp_temperature = SetTemper;
				refreshController();
			}
		} else {
			CLib.showRSErro(getBaseContext(), dev.last_err);
		}
	}

	public void onClickTemperDown(View v) {
		if (tmc_jnb_info != null && tmc_jnb_info.work_status != 0) {
			// Values above 10 drop by one, so 11 becomes 10 and 10 is sent unchanged.
			int SetTemper = tmc_jnb_info.temp_temperature;
			if (SetTemper >10)
				SetTemper-=1;

			int ret = TmcJNBInfo.SetTmcTemp(handle,SetTemper);
			if (ret!=0)
				CLib.showRSErro(getBaseContext(), ret);
			if (ret==0) {
				controlClick();
				tmc_jnb_info.temp_temperature = SetTemper;
				refreshController();
			}
		} else {
			CLib.showRSErro(getBaseContext(), dev.last_err);
		}
	}
	/**
	 点击控制板的电源图片
	 */
	public void onClickPower(View v) {
		if (tmc_jnb_info != null) {
			// Requests on when the device reports off, and off otherwise; the local status is not
			// changed here, so the screen updates only after the device reports back.
			boolean enable = tmc_jnb_info.work_status == 0 ? true : false;
			int ret = TmcJNBInfo.SetTmcOnoff(handle, enable);
			if (ret!=0)
				CLib.showRSErro(getBaseContext(), ret);
			if (ret == 0)
			{
				controlClick();
				// For power the progress dialog already shows at the second unanswered command,
				// earlier than the limit of 8 used by controlClick.
				if(controlCounter>1){
					showProcessBarDialog();
				}
			}
		} else {
			CLib.showRSErro(getBaseContext(), dev.last_err);
		}
	}

	public void onClickMode(View v) {
		if (tmc_jnb_info != null && tmc_jnb_info.work_status != 0) {
			// Cycles 1 to 2 to 3 to 4 to 1. Moving into comfort or economy needs that mode's
			// stored temperature in 10 to 60; otherwise settings open and no command is sent.
			// Example: from status 2 with economic_temperature 8, onClickSet runs and the method
			// returns.
			int mode = 4;
			switch (tmc_jnb_info.work_status){
				case 1://霜冻
					if (tmc_jnb_info.comfort_temperaute >=10 && tmc_jnb_info.comfort_temperaute <= 60) {
						mode = 2;
					}else {
						onClickSet(null);
						return;
					}
					break;
				case 2: //舒适
					if (tmc_jnb_info.economic_temperature >=10 && tmc_jnb_info.economic_temperature <= 60) {
						mode = 3;
					}else {
						onClickSet(null);
						return;
					}
					break;
				case 3://环保
					mode = 4;
					break;
				case 4://自动
					mode = 1;
					break;
				// Status 5 and any other code keep the initial mode 4, so the cycle goes to auto.
				default:
					break;
			}
			setMode(mode);
		}
	}

	/**
	 * 改变控制板模式并改变界面
	 * @param work_status 切换到的模式
     */
	private void setMode(int work_status) {
		// Only on success is the local status overwritten, the command counted and the screen
		// redrawn; a failure leaves state as it was.
		int ret = TmcJNBInfo.SetTmcMode(handle, work_status);
		if (ret!=0)
			CLib.showRSErro(getBaseContext(), ret);
		if (ret==0){
			tmc_jnb_info.work_status = work_status;
			controlClick();
			refreshController();
		}
	}

	public void onClickSet(View v) {
		// Opens TmcJNBSettings for this handle; callers pass null because the view argument is not
		// read.
		Intent intent = new Intent(this,TmcJNBSettings.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onClickHoldTime(View v) {
		if (tmc_jnb_info != null) {
			int ret = 0;
			if (tmc_jnb_info.work_status == 2) {
				int tmp = tmc_jnb_info.comfort_hold_time;
				tmp++;
				// Hold time cycles 1 to 24 per press: 23 becomes 24 and 24 wraps to 1. Other
				// statuses send nothing, ret stays 0 and no error shows.
				if (tmp > 24)
					tmp = 1;
				ret = TmcJNBInfo.SetTmcHoldTime(handle,2, tmp);
				if (ret ==0 ) {
					controlClick();
					tmc_jnb_info.comfort_hold_time = tmp;
					refreshController();
				}
			} else if (tmc_jnb_info.work_status == 3) {
				int tmp = tmc_jnb_info.economic_hold_time;
				tmp++;
				if (tmp > 24)
					tmp = 1;
				ret = TmcJNBInfo.SetTmcHoldTime(handle,3,tmp);
				if (ret==0) {
					controlClick();
					tmc_jnb_info.economic_hold_time = tmp;
					refreshController();
				}
			}
			if (ret!=0)
				CLib.showRSErro(getBaseContext(), ret);
		}
	}
	public void onClickHoliday(View v) {
		if (tmc_jnb_info != null) {
			// In status 5 the button sends power on and sets the local status to 4; in any other
			// status it opens the holiday dialog.
			if (tmc_jnb_info.work_status==5) {
				int ret = TmcJNBInfo.SetTmcOnoff(handle, true);
				if (ret==0) {
					controlClick();
					tmc_jnb_info.work_status = 4;
					refreshController();
				}
			} else
				showHoildayDialog();
		}
	}

	private void showHoildayDialog() {

		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The wheel named hours holds the day count and the wheel named mins holds the
		// temperature; their positions are read only when OK is pressed.
		View sv = inflater.inflate(R.layout.plug_time_layout, null);

		WheelView dayview = (WheelView) sv.findViewById(R.id.desp);
		dayview.setVisibility(View.GONE);

		final WheelView hours = (WheelView) sv.findViewById(R.id.hour);
		// Day wheel values start at 1, so its item index plus 1 is the day count.
		NumericWheelAdapter hour_adapter = new NumericWheelAdapter(this, 1, 99,32);
		hours.setAdapter(hour_adapter);
		hours.setLabel(getString(R.string.tmc_jnb_holiday_day));
		hours.SetTimerWheel(-1);
		hours.setLabel("");
		hours.setCyclic(false);
		addChangingListener(hours, getString(R.string.appli_timer_unit));

		final WheelView mins = (WheelView) sv.findViewById(R.id.mins);
		// Temperature wheel values run 10 to 60, so index plus 10 is the stored temperature; index
		// 35 sends 45, shown elsewhere as 22.5.
		NumericWheelAdapter mAdapter = new NumericWheelAdapter(this, 10, 60,30);
		mins.setAdapter(mAdapter);
		mins.setLabel("");
		mins.SetTimerWheel(-1);
		mins.setCyclic(false);
		new CustomDialog(this).setTitle(getString(R.string.tmc_jnb_holiday_set)).setView(sv)
				.setPositiveButton(getString(R.string.common_ok),new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface cdi, int i, CharSequence cs) {
						int holidayTemp = mins.getCurrentItems()+10;
						// Arguments are handle, temperature, days. Only a 0 return counts the
						// command; the dialog closes either way and no error is shown.
						if (TmcJNBInfo.SetTmcHolidaydays(handle,holidayTemp,hours.getCurrentItems()+1) ==0)
							controlClick();
						cdi.dismiss();
					}
				}).setNegativeButton(getString(R.string.common_cancle),null).show();
	}

	private void addChangingListener(final WheelView wheel, final String unit) {
	}

	@Override
	public void CallbackHandler(int event, int handler, int result) {
		super.CallbackHandler(event, handler, result);
		Log.Activity.d("------handle：" + handle + "--event-obj_handle：" + handler
				+ "-->controller event: " + event);
		
		// Events 1, 2, 3 and 11 reload the device and, when they concern this handle, reset the
		// pending-command count and close the dialog.
		switch (event) {
			case 1:
			case 2:
			case 3:
			case 11:
				refreshData();
				checkStatus(event, handler, dev);
				if (handle == handler) {
					cleanClickControl();
				}
				break;
			case 4:{
				System.out.println("-------刷新----");
				// Event 4 reloads with is_force_send_cmd true, so the reload is skipped while
				// commands are pending.
				refreshDev(true);
				checkStatus(event, handler, dev);
			}
			break;
			// Event 30 redraws only the text fields from the current info.
			case 30:
				setAttribute();
				break;
			// Event 1261 opens the edit-info screen for the reported handle and shows a toast.
			case 1261:
				Intent intent = new Intent(this,SmartSocketEditInfoActivity.class);
				intent.putExtra("dev_handle", handler);
				intent.putExtra("isFromControlerBar", true);
				this.startActivity(intent);
				AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
				break;
			// Events 1297 and 1298 each count down one pending command; 1298 also shows a failure
			// toast.
			case 1297:
				onclickEvent();
				break;
			case 1298:
				onclickEvent();
				AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
				break;
			default:
				break;
		}
	}

	/**
	 * 显示等待框
	 */
	private void showProcessBarDialog(){
		// The dialog is created once and reused; back can cancel it but touching outside cannot.
		if (cpBarDialog == null) {
			cpBarDialog =new CustomProgressBarDialog(TmcJNBControl.this);
			cpBarDialog.setCancelable(true);
			cpBarDialog.setCanceledOnTouchOutside(false);
		}

		if (!cpBarDialog.isShowing()) {
			cpBarDialog.show();
		}
	}

	/**
	 * 关闭等待框
	 */
	private void dismissProcessBarDialog(){
		if (cpBarDialog != null && cpBarDialog.isShowing()) {
			cpBarDialog.dismiss();
		}
	}

	private void cleanClickControl(){
		// Drops all pending commands at once, unlike onclickEvent which counts down one.
		controlCounter = 0;
		dismissProcessBarDialog();
	}
	private void onclickEvent(){
		// Clamped at 0 so extra replies cannot make the count negative; the dialog closes as soon
		// as it reaches 0.
		controlCounter--;
		if(controlCounter <= 0){
			dismissProcessBarDialog();
			controlCounter = 0;
		}
	}

	final void  controlClick(){
		// Called after each successful command; the dialog appears once 8 are outstanding and
		// stays until a callback lowers or clears the count.
		controlCounter++;
		if(controlCounter >= MAX_HANDLING_MSG){
			showProcessBarDialog();
		}
	}

	/**
	 * Debounce timer: setRemain loads a count and starts a worker that decrements it about once
	 * per millisecond, and when it reaches 0 the task runs once on the worker thread. Calling
	 * setRemain again while running reloads the count, so the task fires only after calls stop.
	 * Example: setRemain(300) runs the task after 300 decrements, each followed by a 1 ms sleep.
	 */
	public class TempChangeThread {
		private Thread taskThread;
		Runnable taskRunnable;
		boolean running = false;
		
		/**
		 * Shared between the calling thread and the worker thread, so it is atomic.
		 */
		AtomicInteger atomicInteger = new AtomicInteger();
		
		private Runnable rootRunnable = new Runnable() {
			@Override
			public void run() {
				do {
					int remain = atomicInteger.decrementAndGet();
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (remain <= 0) {
						// Running the task and clearing running happen under the object lock; the
						// task runs on the worker thread, not the UI thread.
						synchronized (TempChangeThread.this) {
							if (taskRunnable != null)
								taskRunnable.run();
							running = false;
						}
						break;
					}
				} while (true);
			}
		};
				
		public void setTask(Runnable runnable) {
			this.taskRunnable = runnable;
		}

		public void cancelThread() {
			if (isRunning()) {
				setTask(null);
				// Clearing the task and zeroing the count make the worker stop at its next check;
				// join then waits for it to finish.
				atomicInteger.set(0);
				try {
					taskThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		public void startDecThread() {
			// Only one worker at a time; a call while running leaves the new count for the
			// existing worker.
			if (!running) {
				taskThread = new Thread(rootRunnable);
				taskThread.start();
				running = true;
			}
		}
		
		public boolean isRunning() {
			return running;
		}
		
		public int getRemain() {
			return atomicInteger.get();
		}
		
		public void setRemain(int remain) {
			atomicInteger.set(remain);
			startDecThread();
		}
	}
}
