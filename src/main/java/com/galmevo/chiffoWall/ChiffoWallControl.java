/*
 * Shows the status of the ChiffoWall device named by the "handle" extra and sends it power and
 * mode commands. On start, and on each matching native callback event, refreshData looks up the
 * DevInfo and caches its ChiffoWall status in chiffoInfo while the device is online. It then
 * repaints the warning, timer, mode and power views and sends an empty message to both pager
 * fragments. Touch goes through baseOnTouchListenerCallBack, which tints the pressed view on
 * ACTION_DOWN and turns ACTION_UP into a click. Commands are sent through ChiffoWall's static
 * calls, and some local flags are updated at once so the screen changes before the next status
 * report.
 */
package com.galmevo.chiffoWall;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ChiffoDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewPagerScroller;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.AutoScaleTextView;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ChiffoWallControl extends BaseActivity {
	/**
	 * Last looked-up device. In the non-phone-user path it keeps its previous value when no user
	 * matches the handle.
	 */
	DevInfo dev= null;
	int handle = 0;
	/**
	 * Status snapshot read by every show* method. getDevInfo only overwrites it and never sets it
	 * back to null.
	 */
	private ChiffoWall chiffoInfo;

	/**此组件可换成 图片+文本*/
	private AutoScaleTextView autotext_water;//热水模式
	private AutoScaleTextView autotext_floor;//供热模式

	private ImageButton imgbtn_power;//开关机
	ImageView img_timer;//定时
	private TextView txt_timer;
	private ImageView img_err;
	private View rel_warning;
	private ImageView img_pressure;//水压图标
	private TextView txt_pressure;//水压值
	private TextView txt_err;//故障码

	private Bundle Extras;
	private MyAdapter adapter;//供热、热水 viewpager adapter
	private ViewPager pager;//供热、热水 模式 viewpager
	fragmentCenterWaterControl frag_water;//热水模式 fragment
	fragmentCenterFloorControl frag_floor;//供热模式 fragment

	private SoundUtls soundUtls;
	private Resources res;
	private int color_on;//开启颜色
	private int color_off;//关闭颜色
	private int color_disable;//失效颜色
	private RelativeLayout rel_chiffo_contol;

	/**
	 * Passed as the "set_type" extra when opening SystemSettingsActivity from the More menu.
	 */
	private static final int SETTINGS_DEV_TYPE = 0x9;
	/**
	 * Recomputed by showTimerDisPlay on each refresh. While true, the touch handler does nothing
	 * and clicks are dropped.
	 */
	private boolean isF1 = false;// 是否进入F1 状态

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// handle stays 0 when the activity is started without extras or without a "handle" entry.
		Extras = getIntent().getExtras();
		if(Extras != null){
			handle = Extras.getInt("handle", 0);
		}

		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		// The sound pool honours the user's sound and vibration settings from ConfigUtils.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());

		setContentView(R.layout.chiffo_control);
		setTitle("前锋壁挂炉");
		// initTitle also calls refreshData, so a refresh happens here and again in onStart.
		initTitle();//标题

	}

	@Override
	protected void onStart() {

		super.onStart();
		// Runs on every return to this screen, for example when coming back from the weekday
		// picker, so status is re-read each time.
		refreshData();
	}

	/**
	 * getDevInfo must run first, because showDisplay and the fragments read the freshly cached
	 * chiffoInfo.
	 */
	private void refreshData() {
		getDevInfo();//获取设备信息
		showDisplay();//刷新显示
		refreshFragments();//刷新fragment
	}

	private void refreshFragments() {
		// Asks each fragment to redraw through its own Handler. The null checks cover calls made
		// before setViewPagers has created the fragments.
		if (frag_water != null) frag_water.Handler.sendEmptyMessage(0);
		if (frag_floor != null) frag_floor.Handler.sendEmptyMessage(0);
	}

	private void getDevInfo(){

		// isPhoneUser comes from BaseActivity and decides whether the device is found directly or
		// through the owning user's master device.
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) dev = user.getMasterDeviceInfo();
		}

		// The cast assumes an online device's device_info is a ChiffoWall; any other type throws
		// ClassCastException.
		if (dev != null && dev.is_online && dev.com_udp_info != null) {
			chiffoInfo = (ChiffoWall) dev.com_udp_info.device_info;
		}
	}

	private void showDisplay() {
		showWarnningDisplay();
		showTimerDisPlay();
		showWaterDisplay();
		showPowerDisplay();
		showFloorDisPlay();
	}

	private void showWarnningDisplay() {
		if (chiffoInfo != null) {
			System.out.println("---chiffoInfo.fault_code: " + chiffoInfo.fault_code);
			// Pressure arrives in tenths of a bar. For example, a raw value of 15 is shown as "1.5
			// bar".
			txt_pressure.setText(String.valueOf(chiffoInfo.cur_water_pressure / 10f) + " bar");
			img_pressure.setVisibility(View.VISIBLE);
			txt_pressure.setVisibility(View.VISIBLE);
			if (chiffoInfo.fault_code != 0) {
				rel_warning.setVisibility(View.VISIBLE);
				// The fault code is formatted by ChiffoDev.getTemperBCDShow. A code of 0 means no
				// fault, and the warning block is hidden.
				txt_err.setText("故障 " + ChiffoDev.getTemperBCDShow(chiffoInfo.fault_code));
			}else {
				rel_warning.setVisibility(View.GONE);
			}
		} else {
			//不显示水压
			img_pressure.setVisibility(View.GONE);
			txt_pressure.setVisibility(View.GONE);
		}
	}

	private void showTimerDisPlay() {
		//定时
		if (chiffoInfo != null && chiffoInfo.is_on) {
			System.out.println("---chiffoInfo.next_heat_time: " + chiffoInfo.next_heat_time);
			img_timer.setColorFilter(color_on);
			img_timer.setEnabled(true);
		} else {
			img_timer.setColorFilter(color_off);
			img_timer.setEnabled(false);
		}

		//F1
		if (chiffoInfo != null && ChiffoDev.isF1Temper(chiffoInfo.heater_current_temp, chiffoInfo.water_current_temp)) {
			img_err.setVisibility(View.VISIBLE);
			isF1 = true;
		} else {
			isF1 = false;
			img_err.setVisibility(View.GONE);
		}
	}

	private void showWaterDisplay() {
		//热水模式
		if (chiffoInfo != null && chiffoInfo.is_on) {
			// The water button is highlighted exactly when heater mode is off. showFloorDisPlay
			// applies the reverse test, so only one of the two is highlighted while powered on.
			if (!chiffoInfo.is_heater_mode_on) {//当前为热水模式
				autotext_water.setTextColor(color_on);
				autotext_water.setBackgroundResource(R.drawable.shape_stroke_bg);
			} else {
				autotext_water.setTextColor(color_off);
				autotext_water.setBackgroundResource(R.drawable.shape_stroke_bg_off);
			}
			autotext_water.setEnabled(true);
		} else {
			autotext_water.setTextColor(color_disable);
			autotext_water.setBackgroundResource(R.drawable.shape_stroke_bg_off);
			autotext_water.setEnabled(false);
		}
	}

	private void showPowerDisplay() {
		//开关机按钮
		if (chiffoInfo != null) {
			imgbtn_power.setColorFilter(color_on);
			imgbtn_power.setEnabled(true);
		} else {
			imgbtn_power.setColorFilter(color_disable);
			imgbtn_power.setEnabled(false);
		}
	}

	private void showFloorDisPlay() {
		//供热模式
		if (chiffoInfo != null && chiffoInfo.is_on) {
			if (chiffoInfo.is_heater_mode_on) {//当前为供热模式
				autotext_floor.setTextColor(color_on);
				autotext_floor.setBackgroundResource(R.drawable.shape_stroke_bg);
			} else {
				autotext_floor.setTextColor(color_off);
				autotext_floor.setBackgroundResource(R.drawable.shape_stroke_bg_off);
			}
			autotext_floor.setEnabled(true);
		} else {
			autotext_floor.setTextColor(color_disable);
			autotext_floor.setBackgroundResource(R.drawable.shape_stroke_bg_off);
			autotext_floor.setEnabled(false);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {

		super.baseViewOnClickListerCallBack(v);
		// Input is dropped until a status snapshot exists, and also while F1 is active.
		if (chiffoInfo != null && !isF1) {
			soundUtls.playSound(1);
			final int viewId = v.getId();
			if (viewId == R.id.img_top_right) {//设置按钮
				Intent intent = new Intent(ChiffoWallControl.this, ChiffoWeekChoose.class);
				intent.putExtra("handle", handle);
				// mode_type 2 is sent when floor heating is working, or 3 when only the radiator
				// is. Otherwise no extra is sent and ChiffoWeekChoose defaults to 0.
				if (chiffoInfo.is_floor_heat_working) {
					intent.putExtra("mode_type", 2);
				} else if (chiffoInfo.is_radiator_working) {
					intent.putExtra("mode_type", 3);
				}
				startActivity(intent);
			} else if (viewId == R.id.txtv_hotwater) {//热水模式
				// Page 0 is the water fragment and page 1 the floor fragment, matching the list
				// order built in setViewPagers.
				pager.setCurrentItem(0, true);
				sendSeWaterMode();
			} else if (viewId == R.id.txtv_floorheat) {//供热模式
				pager.setCurrentItem(1, true);
				sendSetHeaterMode();
			} else if (viewId == R.id.imgbtn_power) {//开关机
				sendSetPower();
			}

		}

	}

	/**
	 * 开关机
	 */
	private void sendSetPower() {
		if (chiffoInfo != null) {
			// Sends the opposite of the cached state, then flips the cache so the button responds
			// at once. The next refresh replaces it with the reported state.
			ChiffoWall.ChiffoCtrlOnOff(handle, !chiffoInfo.is_on);
			chiffoInfo.is_on = chiffoInfo.is_on ? false : true;
			showDisplay();
		}
	}

	/**
	 * 发送热水模式
	 */
	private void sendSeWaterMode() {
		if (chiffoInfo != null) {
			ChiffoWall.ChiffoCtrlMode(handle, true, false);
			chiffoInfo.is_water_mode_on = chiffoInfo.is_water_mode_on ? false : true;
			showDisplay();
		}
	}

	/**
	 * 发送供暖模式
	 */
	private void sendSetHeaterMode() {
		if (chiffoInfo != null) {
			// No local flag changes here, so the mode highlight follows the device's next reported
			// status.
			ChiffoWall.ChiffoCtrlMode(handle, true, true);
			showDisplay();
		}
	}

	@Override
	public void CallbackHandler(int event, int param1, int param2) {

		System.out.println("---------event: " + event);
		// Events 4, 1297 and 1298 trigger a full refresh; all other events are only printed.
		switch (event) {
		case 4:
		case 1297:
		case 1298:
			refreshData();
			break;
		}
	}

	@Override
	protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {

		super.baseOnTouchListenerCallBack(v, event);
		// While F1 is active, even the pressed tint is suppressed.
		if (!isF1) {
			final int viewId = v.getId();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN://按下
				if (viewId == R.id.txtv_hotwater) {
					autotext_water.setBackgroundResource(R.drawable.shape_stroke_bg_click);
				} else if (viewId == R.id.txtv_floorheat) {
					autotext_floor.setBackgroundResource(R.drawable.shape_stroke_bg_click);
				} else if (viewId == R.id.imgbtn_power) {
					imgbtn_power.setColorFilter(res.getColor(R.color.chiffo_click));
				} else if (viewId == R.id.img_top_right) {
					img_timer.setColorFilter(res.getColor(R.color.chiffo_click));
				}
				break;

			// Every ACTION_UP on a listened view counts as a click, since the click handler is
			// called directly rather than through an OnClickListener.
			case MotionEvent.ACTION_UP:
				if (v instanceof ImageView) {
				}
				baseViewOnClickListerCallBack(v);
				break;
			}
		}
	}

	@Override
	public void onclickMoreListener() {
		final DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		// Marks the device serial as seen only the first time the menu is opened while an upgrade
		// is ready, then restores the normal menu icon.
		if (null != devInfo && devInfo.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
			DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
			restoreMoreMenu();
		}
	}

	private void initTitle(){
		List<MoreMenuData> moreMenuList = new ArrayList<MoreMenuData>();
		// Runs a refresh before reading view_dev_offline, whose visibility decides whether the
		// reboot item is added. The menu is built only once, in onCreate.
		refreshData();
		boolean devOnline = true;
		if(View.VISIBLE == view_dev_offline.getVisibility()){
			devOnline = false;
		}

		moreMenuList.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));

		if(devOnline){
			moreMenuList.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.dev_reroot)));
		}

		final DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (null != devInfo && devInfo.isUpgradeRead()) {
			moreMenuList.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
				// The menu icon shows an upgrade badge until onclickMoreListener records this
				// serial as seen.
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
			}
		}

		moreMenuList.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));

		setMoreMenu(true, moreMenuList, new CustomDialogInterface.OnClickListener(){
			@Override
			public void onClick(CustomDialogInterface dialog, int id, CharSequence text) {
				// Items are matched by their displayed text, so each label string must differ from
				// the others.
				if(text.equals(getString(R.string.sys_settings_about))){
					UIHelper.showEPlugDevAboutPage(ChiffoWallControl.this, handle);
				}else if(text.equals(getString(R.string.system_settings))){
					Intent intent = new Intent(ChiffoWallControl.this.getApplicationContext(), SystemSettingsActivity.class);
					intent.putExtra("handle", handle);
					intent.putExtra("set_type", SETTINGS_DEV_TYPE);
					startActivity(intent);
				}else if(text.equals(getString(R.string.dev_reroot))){
					// Online state is checked again at click time, because the menu list is not
					// rebuilt when the device goes offline.
					if(dev != null && dev.is_online)
						showRebootDialog(dev);
					else
						AlertToast.showAlert(ChiffoWallControl.this.getApplicationContext(), getString(R.string.sys_dev_offline));
				}else if(text.equals((getString(R.string.v3_list_back_title)))){
					showBindTip = true;
					finish();
				}else if (text.equals(getString(R.string.more_menu_upgrade))) {
					if (null != dev && dev.isUpgradeRead()) {
						// Starts the firmware download, then closes this screen.
						dev.upInfo.download();
						finish();
					}
				}
			}
		});
	}

	public void showRebootDialog(DevInfo devInfo) {
		String showSn = MyUtils.formatSnShow(devInfo.sn);
		CustomSlidDialog.msgDevRebootDialog(this,devInfo.handle,showSn).show();// 显示对话框
	}

	private void setViewPagers() {
		frag_water =  new fragmentCenterWaterControl();
		frag_water.setHandle(handle);
		frag_floor= new fragmentCenterFloorControl();
		frag_floor.setHandle(handle);

		list = new ArrayList<Fragment>();
		list.add(frag_water);
		list.add(frag_floor);

		// The pager opens on page 0, so the timer starts hidden and appears only on page 1.
		img_timer.setVisibility(View.GONE);//viewpager 在第一个位置，首先隐藏定时

		adapter = new MyAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Records the cursor dot's width before each draw as the step size for moveCursorTo.
		// Returning true lets the draw proceed.
		curDot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {

				offset = curDot.getWidth();// 获取光标的宽度
				return true;
			}
		});

		//设置控制速度
		setPagerSroller();
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {// 当前选中那个Page
				// moveCursorTo animates from the old curPos, so curPos must be updated only after
				// this call.
				moveCursorTo(arg0);
				curPos = arg0;
				if (arg0 == 0) {//当前选中是否是 hot water
					img_timer.startAnimation(alphaAnimationHide);
					img_timer.setVisibility(View.GONE);
				} else if (arg0 == 1) {//floor heat mode
					img_timer.startAnimation(alphaAnimationShow);
					img_timer.setVisibility(View.VISIBLE);
				}
			}

		});

	}

	/**
	 * 设置pager滑动速度
	 */
	private void setPagerSroller() {
		Field field;
		try {
			// Swaps the support ViewPager's private mScroller by reflection to change the paging
			// speed. On any exception the stack trace is printed and the default scroller stays.
			field = ViewPager.class.getDeclaredField("mScroller");

			field.setAccessible(true);
			ViewPagerScroller viewPager = new ViewPagerScroller(pager.getContext(), new AccelerateInterpolator());

			field.set(pager, viewPager);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void addTouchListener(View... v) {
		for (View view : v) {
			view.setOnTouchListener(getBaseOnTouchListener());
		}
	}

	private void initColors() {
		color_disable = res.getColor(R.color.chiffo_disbale);
		color_on = res.getColor(R.color.chiffo_on);
		color_off = res.getColor(R.color.chiffo_off);
	}

	@Override
	protected void initSubView() {

		super.initSubView();

		// res must be set before initColors and before the touch handler reads chiffo_click.
		res = getResources();
		rel_chiffo_contol = (RelativeLayout) findViewById(R.id.rel_chiffo_contol);
		img_err = (ImageView) findViewById(R.id.img_err);
		rel_warning = findViewById(R.id.rel_top_left2);
		img_pressure = (ImageView) findViewById(R.id.img_top_left);
		txt_pressure = (TextView) findViewById(R.id.txt_top_left);
		txt_err = (TextView) findViewById(R.id.txt_top_left2);
		img_timer = (ImageView) findViewById(R.id.img_top_right);
		txt_timer = (TextView) findViewById(R.id.txt_top_right);//定时信息

		autotext_water = (AutoScaleTextView) findViewById(R.id.txtv_hotwater);
		autotext_floor = (AutoScaleTextView) findViewById(R.id.txtv_floorheat);
		imgbtn_power = (ImageButton) findViewById(R.id.imgbtn_power);

		curDot = (ImageView) findViewById(R.id.cur_dot);
		pager = (ViewPager) findViewById(R.id.middle_pager);

		//动画
		alphaAnimationShow = AnimationUtils.loadAnimation(ChiffoWallControl.this, R.anim.push_alpha_in);
		alphaAnimationShow.setDuration(500);
		alphaAnimationHide = AnimationUtils.loadAnimation(ChiffoWallControl.this, R.anim.push_alpha_out);
		alphaAnimationHide.setDuration(500);

		// Needs img_timer, curDot, pager and both animations already looked up. The color fields
		// stay 0 until initColors runs after it.
		setViewPagers();//viewPagers
		initColors();
		// Only touch listeners are attached; clicks on these views come from ACTION_UP in
		// baseOnTouchListenerCallBack.
		addTouchListener(img_timer, autotext_water, autotext_floor, imgbtn_power);

	}

	final void moveCursorTo(int index) {

		// For example, with offset 40 moving from page 0 to 1, the dot slides from x=0 to x=40.
		// setFillAfter keeps it there.
		TranslateAnimation animation 
		= new TranslateAnimation(offset * curPos, offset * index, 0, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		curDot.startAnimation(animation);
	}

	/**
	 * The water flag is checked first. An empty string is returned when neither mode flag is set
	 * or no status is cached.
	 */
	private String getCurModeDesp() {
		if (chiffoInfo != null) {
			if (chiffoInfo.is_water_mode_on) {
				return getString(R.string.chiffo_mode_water_desp);
			} else if (chiffoInfo.is_heater_mode_on) {
				return getString(R.string.chiffo_mode_floor_desp);
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * Serves the fragments from list by position, with empty page titles.
	 */
	public class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}

	ImageView curDot;
	private ArrayList<Fragment> list;
	/**
	 * Stays 0 until the first pre-draw. Until then, the cursor animation does not move.
	 */
	int offset;// 移动条图片的偏移量
	int curPos = 0;// 当前的位置
	Animation alphaAnimationShow; 
	Animation alphaAnimationHide;
}
