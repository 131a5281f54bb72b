/*
 * Shows a control panel for an RF wall switch with one to three gangs: a button per gang, a center
 * status circle and a slide switch that drives all gangs at once. refreshData looks up the slave
 * by the intent's handle and copies its switch states into path1..path3. Taps and slides flip
 * these fields first, send the command through RFSwitchStat and then redraw from the fields. After
 * each command, mRefreshSign stays false for 10 seconds, so device callbacks of type 4 do not
 * redraw over the new state. A delayed runnable then re-enables refreshing and triggers one
 * refresh; onCreate closes the screen when no switch state is found.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.AnimSwitchView;

/**
 * Most members read rfSwitchStat without a null check, so they rely on refreshData having found
 * it.
 */
public class SFSwitchCtrlPanelActivity extends BaseActivity {
	// 效果延时时间
	private final static int SF_REFRESH_EFECT_TIME = 10000;
	/**
	 * Color filter used instead of view alpha on API levels below 11 to dim an off gang's circle.
	 */
	private final static int SF_VIEW_ALPHA = 0x40000000;
	/**
	 * Alpha for the slide switch in a mixed state and for the circle of an off gang.
	 */
	private static final float SF_VIEW_FLOAT_ALPHA = 0.4f;
	private static final float SF_VIEW_FLOAT_NO_ALPHA = 1f;

	/**
	 * Slide switch that switches every gang at once; it is moved to match only when all gangs
	 * agree.
	 */
	private AnimSwitchView asvSwitch;

	// slave
	Slave slave;
	// 开关对象
	RFSwitchStat rfSwitchStat;

	// 基础信息
	private DevInfo dev;

	// 界面中心圆的大小
	private int mDefCenterCircleSize = 300;

	// 三联开关对应的比例
	private float mThreePathScale = .732f;
	// 二联开关对应的比例
	private float mTwoPathScale = .848f;
	// 一路开关对应的比例
	private float mOnePathScale = 1;

	// 按钮边框的大小, 单位dp
	private int mStrokeSize = 1;

	// 按钮的按下颜色
	private int main_color = 0xff28aae4;

	// 主要文字的大小
	private int normalTxtSize = 48;
	// 全控按钮的文字大小
	private int allCtrlEnTxtSize = 24;

	// 布局
	private View viewContenerSwitch1, viewContenerSwitch2, viewContenerSwitch3;
	// 各路开关按钮
	private TextView tvSwitch1, tvSwitch2, tvSwitch3;
	// 各段开关的圆
	private ImageView imgvCircle1, imgvCircle2, imgvCircle3;
	// 中间的圆
	private ImageView imgvCenter;
	// 中间圆内容
	private TextView txtvCenter;

	private SoundUtls soundUtls; // 加入声音处理

	/**
	 * Displayed state of each gang, set from the device by refreshData and flipped ahead of the
	 * device by user actions.
	 */
	boolean path1, path2, path3;

	/**
	 * Device handle from the intent (0 when absent), used for both the lookup and every command.
	 */
	int handle;
	// 支持菜单功能
	PopMenu mMenu;
	// 刷新UI的标识
	boolean mRefreshSign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		soundUtls = new SoundUtls(); // 初始化声音处理
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(true, false);
		getExtraData();

		// Without switch state the layout is never set and the activity finishes right after the
		// offline toast.
		if (!refreshData()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		} else {
			setContentView(R.layout.activity_rf_sf_switch_panel);
			if (slave != null) {
				setTitle(slave.getObjName());
			} else {
				setTitle(getString(R.string.rf_dhx_page_title));
			}
			initMoreMenu();
		}
	}

	private void getExtraData() {
		// Both sizes are given in dp and are multiplied by density in place; at density 2 the
		// circle becomes 600 px and the stroke 2 px.
		handle = getIntent().getIntExtra("handle", 0);

		// 设计单位是dp, 转换成px
		mDefCenterCircleSize = Math.round(mDefCenterCircleSize
				* getResources().getDisplayMetrics().density);
		mStrokeSize = Math.round(mStrokeSize
				* getResources().getDisplayMetrics().density);
	}

	private boolean refreshData() {

		// 获取设备数据
		slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		// rfSwitchStat is never reset here, so once it is found, a later failed lookup still
		// returns true with the earlier object.
		if (slave != null) {
			dev = slave.dev_info;
			if (slave.rfdev != null
					&& slave.rfdev.dev_priv_data instanceof RFSwitchStat) {
				rfSwitchStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
			}
		}
		if (rfSwitchStat != null) {
			path1 = rfSwitchStat.getSwitchStat(0);
			path2 = rfSwitchStat.getSwitchStat(1);
			path3 = rfSwitchStat.getSwitchStat(2);

			// A single switch mirrors gang 1 into gangs 2 and 3, so the all-on and all-off checks
			// in refreshCenterText treat it as one unit.
			if (rfSwitchStat.isSingleSwitch()) {
				path2 = path1;
				path3 = path1;
			}
		}

		return rfSwitchStat != null;
	}

	// 初始化所有子View
	@Override
	protected void initSubView() {
		super.initSubView();
		viewContenerSwitch1 = findViewById(R.id.rel_sf_content1);
		viewContenerSwitch2 = findViewById(R.id.rel_sf_content2);
		viewContenerSwitch3 = findViewById(R.id.rel_sf_content3);

		tvSwitch1 = (TextView) findViewById(R.id.txtv_sf_switch1);
		tvSwitch2 = (TextView) findViewById(R.id.txtv_sf_switch2);
		tvSwitch3 = (TextView) findViewById(R.id.txtv_sf_switch3);

		imgvCircle1 = (ImageView) findViewById(R.id.imgv_switch_circle1);
		imgvCircle2 = (ImageView) findViewById(R.id.imgv_switch_circle2);
		imgvCircle3 = (ImageView) findViewById(R.id.imgv_switch_circle3);

		imgvCenter = (ImageView) findViewById(R.id.imgv_switch_center);
		txtvCenter = (TextView) findViewById(R.id.txtv_switch_center);

		asvSwitch = (AnimSwitchView) findViewById(R.id.asv_sf_switch);

		setSwitchSelector(tvSwitch1);
		setSwitchSelector(tvSwitch2);
		setSwitchSelector(tvSwitch3);

		setSubViewOnClickListener(tvSwitch1);
		setSubViewOnClickListener(tvSwitch2);
		setSubViewOnClickListener(tvSwitch3);

		// Drawables on the two ends of the slide switch: the off icon on the left and the on icon
		// on the right.
		asvSwitch.setmLeftIc(getResources().getDrawable(R.drawable.rf_sf_switch_off));
		asvSwitch.setmRightIc(getResources().getDrawable(R.drawable.rf_sf_switch_on));
		asvSwitch.setmCenterDesc(getString(R.string.rf_dhx_switch_slide_on), getString(R.string.rf_dhx_switch_slide_off));
		asvSwitch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {

			@Override
			public void onSwitchStatusChangeListener(AnimSwitchView view, boolean open) {
				// Sets every gang to the slide position before the all-control command goes out,
				// so the redraw shows it at once.
				path1 = path2 = path3 = open;
				rfSwitchStat.sendAllCtrlCmd(open, handle);
				clickSendCmdEvent();
				refreshUI();
			}
		});

		// Circle sizing by gang count, at density 2 (600 px base): three gangs give
		// (int)(600*0.732)=439 px, two give 600 px and one gives (int)(600*0.848)=508 px.
		float scale = mThreePathScale;
		// 单一开关的界面
		byte g_num = rfSwitchStat.group_num;
		// A one-gang device hides all three gang buttons, so it is controlled only through the
		// slide switch.
		if (g_num == 1) {
			scale = mTwoPathScale;
			viewContenerSwitch3.setVisibility(View.GONE);
			viewContenerSwitch2.setVisibility(View.GONE);
			viewContenerSwitch1.setVisibility(View.GONE);
			imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);

		} else if (g_num == 2) {
			scale = mOnePathScale;
			viewContenerSwitch3.setVisibility(View.GONE);

			imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
			imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);

		} else {

			imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
			imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
			imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3);
		}

		setCenterImgLayout(imgvCenter, scale);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		// onClickView runs only when AppTimerManager.clickInTime(300) returns false.
		if (!AppTimerManager.clickInTime(300)) {
			onClickView(view);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lifts any pending suppression, so returning to the screen always redraws from the
		// device.
		mRefreshSign = true;
		if (refreshData())
			refreshUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundUtls != null)
			soundUtls.release(); // 销毁声音池
	}

	@Override
	protected void CallbackHandler(int centerType, int handle, int result) {
		super.CallbackHandler(centerType, handle, result);
		switch (centerType) {
		case 4:

			// Type 4 is also what the delayed runnable sends; the redraw is skipped while a
			// command's 10-second window is open, but checkStatus always runs.
			if (mRefreshSign && refreshData())
				refreshUI();
			this.checkStatus(centerType, handle, dev);
			break;
		}
	}

	// 事件入口
	private void onClickView(View view) {
		// Any view other than the first two buttons falls to the third-gang branch, so cmd and
		// path are always overwritten.
		boolean cmd = path3;
		int path = 0;

		if (view == tvSwitch1) {
			path1 = !path1;
			cmd = path1;
			path = 0;
		} else if (view == tvSwitch2) {
			path2 = !path2;
			cmd = path2;
			path = 1;
		} else {
			path3 = !path3;
			cmd = path3;
			path = 2;
		}

		// Starts the suppression timer before sending, so a report that arrives during the command
		// cannot redraw the old state.
		clickSendCmdEvent();
		rfSwitchStat.sendCtrlCmd(path, cmd, handle);
		refreshUI();
	}

	// 刷新UI
	final void refreshUI() {

		// Redraws only from path1..path3, not from rfSwitchStat, so it shows the local, possibly
		// unconfirmed state.
		refreshCenterText();

		tvSwitch1.setSelected(path1);
		tvSwitch2.setSelected(path2);
		tvSwitch3.setSelected(path3);

		setImageViewStatus(path1, imgvCircle1);
		setImageViewStatus(path2, imgvCircle2);
		setImageViewStatus(path3, imgvCircle3);
	}

	// 刷新中间文字的状态
	private void refreshCenterText() {
		String txt = null;
		int txtSize = normalTxtSize;

		// Two gangs: all on or all off moves the slide switch to match at full opacity; a mixed
		// state dims it and names the one gang that is on.
		if (rfSwitchStat.group_num == 2) {
			if (path1 && path2) {
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				txt = getString(R.string.rf_dhx_switch_all_on);
				// English all-on/all-off texts use 24 dp instead of 48 dp.
				if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)) {
					if (!rfSwitchStat.isSingleSwitch())
						txtSize = allCtrlEnTxtSize;
				}
				asvSwitch.immeSwitch(true);
			} else if (!path1 && !path2) {
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);

				txt = getString(R.string.rf_dhx_switch_all_off);
				if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)) {
					if (!rfSwitchStat.isSingleSwitch())
						txtSize = allCtrlEnTxtSize;
				}
				asvSwitch.immeSwitch(false);
			} else {
				setViewAlpha(asvSwitch,  SF_VIEW_FLOAT_ALPHA);
				if (path1)
					txt = "1";
				if (path2)
					txt = "2";
			}
		} else {

			if (path1 && path2 && path3) {
				setViewAlpha(asvSwitch,  SF_VIEW_FLOAT_NO_ALPHA);
				// A single switch shows the plain on/off texts and keeps the 48 dp size.
				if (rfSwitchStat.isSingleSwitch()) {
					txt = getString(R.string.guard_title_on);
				} else {
					txt = getString(R.string.rf_dhx_switch_all_on);
					if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)) {
						if (!rfSwitchStat.isSingleSwitch())
							txtSize = allCtrlEnTxtSize;
					}
				}
				asvSwitch.immeSwitch(true);
			} else if (!path1 && !path2 && !path3) {
				setViewAlpha(asvSwitch,  SF_VIEW_FLOAT_NO_ALPHA);
				if (rfSwitchStat.isSingleSwitch()) {
					txt = getString(R.string.guard_title_off);
				} else {
					txt = getString(R.string.rf_dhx_switch_all_off);
					if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)) {
						if (!rfSwitchStat.isSingleSwitch())
							txtSize = allCtrlEnTxtSize;
					}
				}
				asvSwitch.immeSwitch(false);
			} else {

				setViewAlpha(asvSwitch,  SF_VIEW_FLOAT_ALPHA);

				// Lists every gang that is on, e.g. gangs 1 and 3 give "1 | 3"; at least one gang
				// is on here, so txt is never null.
				if (path1)
					txt = "1";
				if (path2)
					txt = (txt == null) ? "2" : txt + " | 2";
				if (path3)
					txt = (txt == null) ? "3" : txt + " | 3";
			}
		}
		// Every branch above sets txt, which setCenterTextColor dereferences.
		txtvCenter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);

		setCenterTextColor(txtvCenter, txt);
	}

	@SuppressLint("NewApi")
	private void setViewAlpha(View view, float alpha) {
		// Below API 11 the alpha is left unchanged.
		if (Build.VERSION.SDK_INT >= 11) {
			view.setAlpha(alpha);
		}
	}

	// 按照比例重新设置宽高
	private void setCenterImgLayout(ImageView img, float scale) {
		// The cast truncates, e.g. 508.8 becomes 508.
		int size = (int) (mDefCenterCircleSize * scale);

		ViewGroup.LayoutParams lp = img.getLayoutParams();
		lp.width = lp.height = size;
		img.setLayoutParams(lp);
	}

	// 单个按钮的Selector
	private void setSwitchSelector(TextView txtv) {

		Drawable normalDraw = ViewUtils
				.buildShapeStrokeCircleDrawable(0x80ffffff, Color.TRANSPARENT,
						mStrokeSize);
		Drawable pressDraw = ViewUtils.buildShapeStrokeCircleDrawable(
				Color.WHITE, Color.WHITE, mStrokeSize);
		Drawable disableDraw = ViewUtils.buildShapeStrokeCircleDrawable(
				0x80ffffff, 0x80ffffff, mStrokeSize);

		Drawable selectedDraw = ViewUtils.buildShapeStrokeCircleDrawable(
				0x80ffffff, 0x80ffffff, mStrokeSize);

		// Drawables are passed in the order selected, pressed, disabled, normal; selected and
		// disabled look the same (half-transparent white fill and stroke).
		txtv.setBackgroundDrawable(ViewUtils.buildStateListDrawable(selectedDraw,
				pressDraw, disableDraw, normalDraw));

		ColorStateList selectClr = ViewUtils.buildColorStateListDrawable(
				0x80ffffff, main_color, 0x50000000, 0x80ffffff);
		txtv.setTextColor(selectClr);
	}

	// 中间部分文字
	private void setCenterTextColor(TextView tv, String txt) {
		// Only the first "|" is recolored half-transparent white; in "1 | 2 | 3" the second bar
		// keeps the normal text color.
		if (txt.contains("|")) {
			SpannableString sp = new SpannableString(txt);
			int index = txt.indexOf("|");
			sp.setSpan(new ForegroundColorSpan(
					0x80ffffff),
					index, index + 1,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv.setText(sp);
		} else {
			tv.setText(txt);
		}
	}

	@SuppressLint("NewApi")
	// 设置显示, 参考按钮的显示
	private void setImageViewStatus(boolean on, ImageView imgv) {
		if (on) {
			// Old API levels dim with the SF_VIEW_ALPHA color filter; newer ones use 1 or 0.4 view
			// alpha.
			if (Build.VERSION.SDK_INT < 11) {
				imgv.clearColorFilter();
			} else {
				imgv.setAlpha(SF_VIEW_FLOAT_NO_ALPHA);
			}
		} else {
			if (Build.VERSION.SDK_INT < 11) {
				imgv.setColorFilter(SF_VIEW_ALPHA);
			} else {
				imgv.setAlpha(SF_VIEW_FLOAT_ALPHA);
			}
		}
	}

	protected void clickSendCmdEvent() {

		// With the flag false, type-4 callbacks skip the redraw until the runnable sets it back.
		mRefreshSign = false;
		// 每次按下都重新计时
		mEffectRefreshHandler.removeCallbacks(mRefreshUiRunner);
		mEffectRefreshHandler.postDelayed(
				mRefreshUiRunner,
				SF_REFRESH_EFECT_TIME);
	}

	private Runnable mRefreshUiRunner = new Runnable() {

		@Override
		public void run() {
			mRefreshSign = true;
			// 延时10s是, 发送消息主动刷新;
			if (isPageVisible)
				SFSwitchCtrlPanelActivity.this
						.CallbackHandler(
								4,
								handle,
								0);
		}
	};

	/**
	 * Created in a field initializer, so it posts to the looper of the thread that builds the
	 * activity.
	 */
	private Handler mEffectRefreshHandler = new Handler();

	private void initMoreMenu() {
		addTitleButton(R.drawable.com_title_btn_more,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The menu is built on the first tap and reused afterwards.
						if (mMenu == null) {
							mMenu = new PopMenu(
									SFSwitchCtrlPanelActivity.this);
							mMenu.addItem(new PopMenuItem(
									R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
							mMenu.setOnItemClickListener(new PopMenuItemClickListener() {

								@Override
								public void onItemClick(String title) {
									// Items are matched by their title text, so only the
									// device-info entry reacts, and only when a slave was found.
									if (getString(
											R.string.dev_info_title)
											.equals(title)
											&& slave != null) {
										UIHelper.showSlaveInfoPage(SFSwitchCtrlPanelActivity.this, slave);
									}
								}
							});
						}
						mMenu.show(v);
					}
				});
	}

}
