/*
 * Shows the control panel for an RF wall switch with one to four channels, for either the single
 * device named by the "handle" extra or a group held in the inherited mGroupHandles. refreshData
 * copies channel states from the slave's RFSwitchStat into path1 to path4, and refreshUI draws
 * those fields onto the buttons, name labels, circle images, center text and slide switch. Channel
 * taps and slides flip the fields locally, send commands through RFSwitchStat and call
 * clickSendCmdEvent. That call holds off device-driven redraws for ten seconds so the local state
 * is not replaced. onCreate checks refreshData before setting the layout, because the view setup
 * reads rfSwitchStat without a null check.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.AnimSwitchView;

public class MlSwitchCtrlPanelActivity extends BaseActivity {
	/**
	 * Request code for MlRenameActivity; onActivityResult reloads only for this code together with
	 * RESULT_OK.
	 */
	private final static int mRequestCode = 100;
	/**
	 * ARGB value used as a color filter to dim an off circle below Honeycomb; the two float alphas
	 * do the same job on newer systems.
	 */
	private static final int SF_VIEW_ALPHA = 0x40000000;
	private static final float SF_VIEW_FLOAT_ALPHA = 0.40f;
	private static final float SF_VIEW_FLOAT_NO_ALPHA = 1.0f;
	/**
	 * Length of the hold that clickSendCmdEvent starts after a command, during which device
	 * callbacks do not redraw the panel.
	 */
	private static final int SF_REFRESH_EFECT_TIME = 10 * 1000;// 10 sec
	/**
	 * Taken from the "handle" extra, 0 when absent; used both for the UserManager lookup and for
	 * single-device commands.
	 */
	int handle;
	Slave slave;
	private DevInfo dev;
	/**
	 * Channel states, names and capabilities; stays null until refreshData finds RFSwitchStat
	 * private data on the slave.
	 */
	RFSwitchStat rfSwitchStat;

	private View viewContenerSwitch1;
	private View viewContenerSwitch2;
	private View viewContenerSwitch3;
	private View viewContenerSwitch4;

	private TextView tvSwitch1;
	private TextView tvSwitch2;
	private TextView tvSwitch3;
	private TextView tvSwitch4;
	private TextView tvSwitch1Name;
	private TextView tvSwitch2Name;
	private TextView tvSwitch3Name;
	private TextView tvSwitch4Name;
	private ImageButton btnName;
	private LinearLayout mNameLayout;
	private RelativeLayout mControlLayout;
	private TextView txtvCenter;
	private ImageView imgvCircle1;
	private ImageView imgvCircle2;
	private ImageView imgvCircle3;
	private ImageView imgvCircle4;
	private ImageView imgvCenter;
	private AnimSwitchView asvSwitch;

	/**
	 * Pixel side of the circle area; setCenterParams replaces the default with a fraction of
	 * screen height before setCenterImgLayout scales it.
	 */
	private int mDefCenterCircleSize = 300;
	/**
	 * Multipliers on mDefCenterCircleSize for the center image, picked by channel count in
	 * initSubView; fewer channels get a larger center.
	 */
	private float mFourPathScale = 0.63f; // 4ch circle scale
	private float mThreePathScale = 0.732f; // 3ch circle scale
	private float mTwoPathScale = 0.848f; // 2ch circle scale
	private float mOnePathScale = 1f; // 1ch circle scale
	/**
	 * Given in dp and converted once to pixels in getExtraData, e.g. 1 dp at density 3.0 becomes 3
	 * px.
	 */
	private int mStrokeSize = 1; // DP

	/**
	 * Local on/off state of channels 1 to 4; loaded by refreshData, toggled by taps and slides,
	 * and read by refreshUI.
	 */
	boolean path1;
	boolean path2;
	boolean path3;
	boolean path4;
	private int main_color = 0xFF28AAE4;

	private SoundUtls soundUtls;
	/**
	 * While false, device callbacks do not reload state, so a command just sent is not shown as
	 * undone.
	 */
	boolean mRefreshSign;// 刷新标志
	private Handler mEffectRefreshHandler;// 刷新效果handler

	/**
	 * Center text sizes in dp: the normal size, a smaller one for four-channel lists such as "1 |
	 * 2 | 4", and one for English all-on or all-off labels.
	 */
	private int normalTxtSize = 48;
	private int path4TxtSize = 30;
	private int allCtrlEnTxtSize = 24;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the UI thread in onCreate, so mRefreshUiRunner later runs on that thread.
		mEffectRefreshHandler = new Handler();
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(true, false);
		// Must come before refreshData, which looks up the slave by this handle.
		getExtraData();
		// Without RFSwitchStat data there is nothing to draw, so the page reports the device
		// offline and closes before any layout is set.
		if (!refreshData()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		} else {
			setContentView(R.layout.activity_rf_ml_switch_panel);
			setTitleVisibility(true);

			// An empty mGroupHandles means single-device mode, with a device title and title-bar
			// buttons; group mode only shows the group title.
			if (MyUtils.isArrayEmpty(mGroupHandles)) {
				setTitle(getString(R.string.rf_dhx_page_title));
				if (slave != null) {
					// A non-empty device name replaces the default title set above; otherwise the
					// default title stays.
					String name = WuDev.getWuDevName(slave);
					if (TextUtils.isEmpty(name)) {
						name = slave.getObjName();
					} else {
						setTitle(name);
					}
				}
				initMoreMenu();
			} else {
				setTitle(mGroupTitle);
			}
		}
	}

	private void getExtraData() {
		Intent intent = getIntent();
		handle = intent.getIntExtra("handle", 0);
		// Rounded dp-to-pixel conversion done in place on the field.
		mStrokeSize = Math.round(mStrokeSize * getResources().getDisplayMetrics().density);// 转像素
	}

	private boolean refreshData() {
		// The slave is looked up again on every call. If the lookup fails, slave becomes null but
		// rfSwitchStat keeps its earlier value, so the result can still be true.
		slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (slave != null) {
			dev = slave.dev_info;
			if (slave.rfdev != null && slave.rfdev.dev_priv_data instanceof RFSwitchStat)
				rfSwitchStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
		}
		if (rfSwitchStat != null) {
			path1 = rfSwitchStat.getSwitchStat(0);
			path2 = rfSwitchStat.getSwitchStat(1);
			path3 = rfSwitchStat.getSwitchStat(2);
			path4 = rfSwitchStat.getSwitchStat(3);

			// On a single-button switch, channel 1 is copied to all four fields, so the later
			// all-on and all-off checks treat the device as one switch.
			if (rfSwitchStat.isSingleSwitch()) {// 单按键时，其他按键状态也变成相同
				path2 = path1;
				path3 = path1;
				path4 = path1;
			}
		}
		return rfSwitchStat != null ? true : false;
	}

	/**
	 * Binds the views and styles the four channel buttons, then wires the taps and the slide
	 * switch. Containers beyond group_num are hidden, and the circles and center are sized. A
	 * group_num outside 1 to 4 leaves all containers visible at the four-channel scale.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		viewContenerSwitch1 = findViewById(R.id.rel_ml_content1);
		viewContenerSwitch2 = findViewById(R.id.rel_ml_content2);
		viewContenerSwitch3 = findViewById(R.id.rel_ml_content3);
		viewContenerSwitch4 = findViewById(R.id.rel_ml_content4);

		tvSwitch1 = (TextView) findViewById(R.id.txtv_ml_switch1);
		tvSwitch2 = (TextView) findViewById(R.id.txtv_ml_switch2);
		tvSwitch3 = (TextView) findViewById(R.id.txtv_ml_switch3);
		tvSwitch4 = (TextView) findViewById(R.id.txtv_ml_switch4);
		tvSwitch1Name = (TextView) findViewById(R.id.txtv_ml_switch1_name);
		tvSwitch2Name = (TextView) findViewById(R.id.txtv_ml_switch2_name);
		tvSwitch3Name = (TextView) findViewById(R.id.txtv_ml_switch3_name);
		tvSwitch4Name = (TextView) findViewById(R.id.txtv_ml_switch4_name);
		btnName = (ImageButton) findViewById(R.id.img_ml_switch2_editname);

		imgvCircle1 = (ImageView) findViewById(R.id.imgv_ml_switch_circle1);
		imgvCircle2 = (ImageView) findViewById(R.id.imgv_ml_switch_circle2);
		imgvCircle3 = (ImageView) findViewById(R.id.imgv_ml_switch_circle3);
		imgvCircle4 = (ImageView) findViewById(R.id.imgv_ml_switch_circle4);
		imgvCenter = (ImageView) findViewById(R.id.imgv_ml_switch_center);

		mNameLayout = (LinearLayout) findViewById(R.id.rel_mldhx_nameLayout);
		mControlLayout = (RelativeLayout) findViewById(R.id.rl_ml_switch_show);
		txtvCenter = (TextView) findViewById(R.id.txtv_ml_switch_center);
		asvSwitch = (AnimSwitchView) findViewById(R.id.asv_ml_switch);

		// theme
		setSwitchSelector(tvSwitch1);
		setSwitchSelector(tvSwitch2);
		setSwitchSelector(tvSwitch3);
		setSwitchSelector(tvSwitch4);

		// listener
		setSubViewOnClickListener(tvSwitch1);
		setSubViewOnClickListener(tvSwitch2);
		setSubViewOnClickListener(tvSwitch3);
		setSubViewOnClickListener(tvSwitch4);
		// btnName shares the tap path; onClickView treats any view other than the four channel
		// buttons as the rename action.
		setSubViewOnClickListener(btnName);

		asvSwitch.setmLeftIc(getResources().getDrawable(R.drawable.rf_sf_switch_off));
		asvSwitch.setmRightIc(getResources().getDrawable(R.drawable.rf_sf_switch_on));
		asvSwitch.setmCenterDesc(getString(R.string.rf_dhx_switch_slide_on),
				getString(R.string.rf_dhx_switch_slide_off));

		float scale = mFourPathScale;
		int type = rfSwitchStat.group_num;

		// AnimSwitchView
		asvSwitch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {

			@Override
			public void onSwitchStatusChangeListener(AnimSwitchView view, boolean status) {
				// A slide sets all four fields at once and sends one all-channel command to the
				// device or the group. It then starts the refresh hold before redrawing.
				path1 = path2 = path3 = path4 = status;
				if (MyUtils.isArrayEmpty(mGroupHandles))
					rfSwitchStat.sendAllCtrlCmd(status, handle);
				else
					rfSwitchStat.sendAllCtrlCmd(status, mGroupHandles);

				clickSendCmdEvent();
				refreshUI();
			}
		});

		// With one channel all four containers are hidden and only the first circle gets an image;
		// each higher count reveals one more container and circle.
		if (type == 1) {
			scale = mOnePathScale;
			viewContenerSwitch4.setVisibility(View.GONE);
			viewContenerSwitch3.setVisibility(View.GONE);
			viewContenerSwitch2.setVisibility(View.GONE);
			viewContenerSwitch1.setVisibility(View.GONE);
			imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);

		} else if (type == 2) {
			scale = mTwoPathScale;
			viewContenerSwitch4.setVisibility(View.GONE);
			viewContenerSwitch3.setVisibility(View.GONE);
			imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
			imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
		} else if (type == 3) {
			scale = mThreePathScale;
			viewContenerSwitch4.setVisibility(View.GONE);
			imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
			imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
			imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3);
		} else if (type == 4) {
			scale = mFourPathScale;
			imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
			imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
			imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3);
			imgvCircle4.setImageResource(R.drawable.rf_sf_panel_circle4);
		}
		// Order matters: setCenterParams sets mDefCenterCircleSize, which setCenterImgLayout then
		// scales. For example, a 1920 px screen without timer support gives 1920 * 0.4875 = 936,
		// and two channels give 936 * 0.848 = 793 px.
		setCenterParams();
		setCenterImgLayout(imgvCenter, scale);
	}

	private void setCenterParams() {
		// Fraction of screen height used for the control area and circles; it is smaller when the
		// switch supports timers.
		float scale = 0.4375f;
		if (rfSwitchStat.support_time) {
			scale = 0.4375f;
		} else {
			scale = 0.4875f;
		}

		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) asvSwitch.getLayoutParams();
		// With timer support the slide switch is pinned to the top of its parent; without it, it
		// is centered vertically.
		if (rfSwitchStat.support_time) {
			rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			rl.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		asvSwitch.setLayoutParams(rl);

		mDefCenterCircleSize = (int) (ScreenUtil.getScreenHeight() * scale);

		LinearLayout.LayoutParams mControlParams = (LinearLayout.LayoutParams) mControlLayout.getLayoutParams();
		mControlParams.height = (int) (ScreenUtil.getScreenHeight() * scale);
		mControlLayout.setLayoutParams(mControlParams);

		// All four circle images get the same square size, equal to the control area height.
		RelativeLayout.LayoutParams c1Params = (RelativeLayout.LayoutParams) imgvCircle1.getLayoutParams();
		c1Params.width = (int) (ScreenUtil.getScreenHeight() * scale);
		c1Params.height = (int) (ScreenUtil.getScreenHeight() * scale);
		imgvCircle1.setLayoutParams(c1Params);

		RelativeLayout.LayoutParams c2Params = (RelativeLayout.LayoutParams) imgvCircle2.getLayoutParams();
		c2Params.width = (int) (ScreenUtil.getScreenHeight() * scale);
		c2Params.height = (int) (ScreenUtil.getScreenHeight() * scale);
		imgvCircle2.setLayoutParams(c2Params);

		RelativeLayout.LayoutParams c3Params = (RelativeLayout.LayoutParams) imgvCircle3.getLayoutParams();
		c3Params.width = (int) (ScreenUtil.getScreenHeight() * scale);
		c3Params.height = (int) (ScreenUtil.getScreenHeight() * scale);
		imgvCircle3.setLayoutParams(c3Params);

		RelativeLayout.LayoutParams c4Params = (RelativeLayout.LayoutParams) imgvCircle4.getLayoutParams();
		c4Params.width = (int) (ScreenUtil.getScreenHeight() * scale);
		c4Params.height = (int) (ScreenUtil.getScreenHeight() * scale);
		imgvCircle4.setLayoutParams(c4Params);

	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		// onClickView runs only when AppTimerManager.clickInTime(300) returns false, which gates
		// taps to a 300 ms window.
		if (!AppTimerManager.clickInTime(300)) {
			onClickView(v);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to the page turns device refreshes on again, even if a hold from
		// clickSendCmdEvent is still pending.
		mRefreshSign = true;
		if (refreshData())
			refreshUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != soundUtls) {
			soundUtls.release();
		}
	}

	@Override
	protected void CallbackHandler(int what, int handle, int param) {
		super.CallbackHandler(what, handle, param);
		switch (what) {
		// Event 4 is the one that reloads state, and mRefreshUiRunner replays it when a hold ends.
		// During a hold the reload is skipped, but checkStatus still runs.
		case 4:
			if (mRefreshSign) {
				if (refreshData()) {
					refreshUI();
				}
			}
			checkStatus(what, handle, dev);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击按键发送控制命令并刷新UI
	 * 
	 * @param v
	 */
	private void onClickView(View v) {
		// path is the zero-based channel index given to sendCtrlCmd. For example, tapping
		// tvSwitch3 while path3 is false sets it true and sends sendCtrlCmd(2, true, ...).
		int path = 0;
		boolean pathSw = path3;
		if (v == tvSwitch1) {
			path1 = !path1;
			pathSw = path1;
		} else if (v == tvSwitch2) {
			path2 = !path2;
			pathSw = path2;
			path = 1;
		} else if (v == tvSwitch3) {
			path3 = !path3;
			pathSw = path3;
			path = 2;
		} else if (v == tvSwitch4) {
			path4 = !path4;
			pathSw = path4;
			path = 3;
		} else {
			// In group mode the rename view does nothing and returns before any command is sent.
			if (!MyUtils.isArrayEmpty(mGroupHandles))
				return;

			Intent intent = new Intent(this, MlRenameActivity.class);
			intent.putExtra("handle", handle);
			startActivityForResult(intent, mRequestCode);
			path = 2;
		}

		// 发送UI刷新倒计时
		clickSendCmdEvent();
		// Single-device mode targets handle; group mode sends the same command to every handle in
		// mGroupHandles.
		if (MyUtils.isArrayEmpty(mGroupHandles))
			rfSwitchStat.sendCtrlCmd(path, pathSw, handle);
		else
			rfSwitchStat.sendCtrlCmd(path, pathSw, mGroupHandles);
		refreshUI();
	}

	/**
	 * 刷新UI
	 */
	final void refreshUI() {
		// 中间提示信息
		refreshCenterText();

		// 按键选中状态
		tvSwitch1.setSelected(path1);
		tvSwitch2.setSelected(path2);
		tvSwitch3.setSelected(path3);
		tvSwitch4.setSelected(path4);

		// Name labels follow each channel's state: full white when on, half-transparent when off.
		setRoadName(tvSwitch1Name, 0, path1);
		setRoadName(tvSwitch2Name, 1, path2);
		setRoadName(tvSwitch3Name, 2, path3);
		setRoadName(tvSwitch4Name, 3, path4);

		// 四个图标状态显示
		setImageViewStatus(path1, imgvCircle1);
		// Circles of channels that are off are dimmed to 40 percent alpha.
		setImageViewStatus(path2, imgvCircle2);
		setImageViewStatus(path3, imgvCircle3);
		setImageViewStatus(path4, imgvCircle4);

		// 按键名称显示
		if (rfSwitchStat == null || !rfSwitchStat.support_name_set) {// 不支持改名
			// Without rename support, names and the edit button are hidden, the name layout takes
			// weight 1 and is centered, and the slide switch is pinned to the bottom.
			tvSwitch1Name.setVisibility(View.GONE);
			tvSwitch2Name.setVisibility(View.GONE);
			tvSwitch3Name.setVisibility(View.GONE);
			tvSwitch4Name.setVisibility(View.GONE);
			btnName.setVisibility(View.GONE);

			LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) mNameLayout.getLayoutParams();
			llParams.weight = 1;
			llParams.gravity = Gravity.CENTER;
			mNameLayout.setLayoutParams(llParams);

			RelativeLayout.LayoutParams asvParams = (RelativeLayout.LayoutParams) asvSwitch.getLayoutParams();
			asvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			asvSwitch.setLayoutParams(asvParams);
		} else {
			tvSwitch1Name.setVisibility(View.VISIBLE);
			tvSwitch2Name.setVisibility(View.VISIBLE);
			tvSwitch3Name.setVisibility(View.VISIBLE);
			tvSwitch4Name.setVisibility(View.VISIBLE);

			// For dev_type 55 the inline edit button is hidden; initMoreMenu adds a title-bar edit
			// button for that type instead.
			if (slave != null && slave.rfdev != null && slave.rfdev.dev_type == 55) {
				btnName.setVisibility(View.GONE);
			} else {
				btnName.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Names longer than four characters are split after the fourth onto a second line, so
	 * "LivingRoom" shows as "Livi" over "ngRoom". The no-nickname text is used when keys is empty,
	 * the entry is not valid (valid != 1) or the name is empty. road indexes keys directly, so a
	 * non-empty keys must hold at least road + 1 entries.
	 */
	private void setRoadName(TextView tv, int road, boolean isOn) {
		if (isOn) {
			tv.setTextColor(0xFFffffff);
		} else {
			tv.setTextColor(0x80ffffff);// 设置半透明
		}
		if (rfSwitchStat.keys != null && rfSwitchStat.keys.length > 0) {
			if (rfSwitchStat.keys[road].valid == 1 && !TextUtils.isEmpty(rfSwitchStat.keys[road].name)) {
				String tempName = rfSwitchStat.keys[road].name;
				if (tempName.length() > 4) {
					tv.setText(tempName.substring(0, 4) + "\n" + tempName.substring(4, tempName.length()));
				} else
					tv.setText(rfSwitchStat.keys[road].name);
			} else {
				tv.setText(getResources().getString(R.string.no_user_nickname));
			}
		} else {
			tv.setText(getResources().getString(R.string.no_user_nickname));
		}

	}

	/**
	 * Branches on group_num 2, 3, or anything else, including 1 and 4. When all channels match,
	 * the slider is fully opaque, snapped with immeSwitch and given a label. Otherwise it is
	 * dimmed and the on channels are listed, e.g. channels 1 and 3 of three give "1 | 3".
	 */
	private void refreshCenterText() {
		String centerTxt = null;
		int txtSize = normalTxtSize;
		if (rfSwitchStat.group_num == 2) {
			if (path1 && path2) {
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				centerTxt = getString(R.string.rf_dhx_switch_all_on);
				if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)
						&& !rfSwitchStat.isSingleSwitch()) {// 英文时使用小字号
					txtSize = allCtrlEnTxtSize;
				}
				asvSwitch.immeSwitch(true);
			} else if (!path1 && !path2) {
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				centerTxt = getString(R.string.rf_dhx_switch_all_off);
				if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)
						&& !rfSwitchStat.isSingleSwitch()) {// 英文时使用小字号
					txtSize = allCtrlEnTxtSize;
				}
				asvSwitch.immeSwitch(false);
			} else {
				// With two channels, a mixed state means exactly one is on, so the text is just
				// that channel's number.
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_ALPHA);
				if (path1) {
					centerTxt = "1";
				}
				if (path2) {
					centerTxt = "2";
				}
			}
		} else if (rfSwitchStat.group_num == 3) {
			if (path1 && path2 && path3) {
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				// Single-button switches use the guard_title on and off labels instead of the
				// all-on and all-off ones.
				if (rfSwitchStat.isSingleSwitch()) {
					centerTxt = getString(R.string.guard_title_on);
				} else {
					centerTxt = getString(R.string.rf_dhx_switch_all_on);
					if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)
							&& !rfSwitchStat.isSingleSwitch()) {// 英文时使用小字号
						txtSize = allCtrlEnTxtSize;
					}
				}
				asvSwitch.immeSwitch(true);
			} else if (!path1 && !path2 && !path3) {
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				if (rfSwitchStat.isSingleSwitch()) {
					centerTxt = getString(R.string.guard_title_off);
				} else {
					centerTxt = getString(R.string.rf_dhx_switch_all_off);
					if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)
							&& !rfSwitchStat.isSingleSwitch()) {// 英文时使用小字号
						txtSize = allCtrlEnTxtSize;
					}
				}
				asvSwitch.immeSwitch(false);
			} else {
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_ALPHA);
				if (path1) {
					centerTxt = "1";
				}
				if (path2) {
					centerTxt = (centerTxt == null ? "2" : centerTxt + " | 2");
				}
				if (path3) {
					centerTxt = (centerTxt == null ? "3" : centerTxt + " | 3");
				}
			}
		} else {
			if (path1 && path2 && path3 && path4) {
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				if (rfSwitchStat.isSingleSwitch()) {
					centerTxt = getString(R.string.guard_title_on);
				} else {
					centerTxt = getString(R.string.rf_dhx_switch_all_on);
					if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)
							&& !rfSwitchStat.isSingleSwitch()) {// 英文时使用小字号
						txtSize = allCtrlEnTxtSize;
					}
				}
				asvSwitch.immeSwitch(true);
			} else if (!path1 && !path2 && !path3 && !path4) {
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
				if (rfSwitchStat.isSingleSwitch()) {
					centerTxt = getString(R.string.guard_title_off);
				} else {
					centerTxt = getString(R.string.rf_dhx_switch_all_off);
					if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)
							&& !rfSwitchStat.isSingleSwitch()) {// 英文时使用小字号
						txtSize = allCtrlEnTxtSize;
					}
				}
				asvSwitch.immeSwitch(false);
			} else {
				// A mixed four-channel state has at most three on, e.g. "1 | 2 | 4", so the
				// smaller path4TxtSize is used.
				txtSize = path4TxtSize;
				setViewAlpha(asvSwitch, SF_VIEW_FLOAT_ALPHA);
				if (path1) {
					centerTxt = "1";
				}
				if (path2) {
					centerTxt = (centerTxt == null ? "2" : centerTxt + " | 2");
				}
				if (path3) {
					centerTxt = (centerTxt == null ? "3" : centerTxt + " | 3");
				}
				if (path4) {
					centerTxt = (centerTxt == null ? "4" : centerTxt + " | 4");
				}
			}

		}
		// Sizes are in dp, so they keep the same physical size across screen densities.
		txtvCenter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
		// Every branch above leaves centerTxt non-null, because each mixed case has at least one
		// channel on; setCenterTextColor relies on that.
		setCenterTextColor(txtvCenter, centerTxt);
	}

	/**
	 * 设置控件透明度
	 */
	@SuppressLint("NewApi")
	private void setViewAlpha(View view, float alpha) {
		// View alpha exists only from API 11; on older systems this does nothing.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			view.setAlpha(alpha);
		}
	}

	/**
	 * 设置中心圆图片大小
	 */
	private void setCenterImgLayout(ImageView img, float scale) {
		// The result is truncated to int, e.g. 936 * 0.63 gives 589 px.
		int size = (int) (mDefCenterCircleSize * scale);
		ViewGroup.LayoutParams params = img.getLayoutParams();
		params.width = size;
		params.height = size;
		img.setLayoutParams(params);
	}

	/**
	 * 按键样式
	 * 
	 * @param view
	 */
	private void setSwitchSelector(TextView view) {
		// Pressed and normal are half-transparent white, selected is opaque white, and disabled
		// has a zero (transparent) fill with a half-white stroke.
		GradientDrawable ld_pressed = ViewUtils.buildShapeStrokeCircleDrawable(0x80ffffff, 0x80ffffff, mStrokeSize);
		GradientDrawable ld_selected = ViewUtils.buildShapeStrokeCircleDrawable(0xFFffffff, 0xFFffffff, mStrokeSize);
		GradientDrawable ld_normal = ViewUtils.buildShapeStrokeCircleDrawable(0x80ffffff, 0x80ffffff, mStrokeSize);
		GradientDrawable ld_disable = ViewUtils.buildShapeStrokeCircleDrawable(0x80ffffff, 0, mStrokeSize);
		view.setBackgroundDrawable(ViewUtils.buildStateListDrawable(ld_pressed, // 点击状态
				ld_selected, // 选中状态
				ld_normal, // 默认状态
				ld_disable));
		view.setTextColor(ViewUtils.buildColorStateListDrawable(0x80ffffff, main_color, 0x50000000, 0x80ffffff));

	}

	/**
	 * 设置中心文字的颜色,格式为 "x | x"
	 */
	private void setCenterTextColor(TextView txtv, String msg) {
		// Only the character at the first "|" found by indexOf gets the half-transparent span; the
		// digits keep the view's color.
		if (msg.contains("|")) {
			SpannableString sstr = new SpannableString(msg);
			int temp = msg.indexOf("|");
			sstr.setSpan(new ForegroundColorSpan(0x80ffffff), temp, temp + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtv.setText(sstr);
		} else {
			txtv.setText(msg);
		}
	}

	@SuppressLint("NewApi")
	private void setImageViewStatus(boolean isOn, ImageView img) {
		// Below Honeycomb, an off image is dimmed with a color filter and an on image has the
		// filter cleared; newer systems switch between the two float alphas.
		if (isOn) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				img.clearColorFilter();
			} else {
				img.setAlpha(SF_VIEW_FLOAT_NO_ALPHA);
			}
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				img.setColorFilter(SF_VIEW_ALPHA);
			} else {
				img.setAlpha(SF_VIEW_FLOAT_ALPHA);
			}
		}
	}

	/**
	 * @note 发送控制命令倒计时
	 */
	protected void clickSendCmdEvent() {
		// Each command clears the flag, cancels any pending runner and posts a new one, so a
		// series of taps ends its hold ten seconds after the last tap.
		mRefreshSign = false;
		mEffectRefreshHandler.removeCallbacks(mRefreshUiRunner);
		mEffectRefreshHandler.postDelayed(mRefreshUiRunner, SF_REFRESH_EFECT_TIME);
	}

	/** 刷新UI的Runnable */
	private Runnable mRefreshUiRunner = new Runnable() {
		// Turns refreshes back on; while the page is visible it replays event 4 to load the latest
		// device state, and otherwise onResume does the reload.
		public void run() {
			mRefreshSign = true;
			if (isPageVisible) {
				CallbackHandler(4, handle, 0);
			}

		}
	};

	/**
	 * 支持定时的模式没有更多按钮 普通模式标题添加更多按钮
	 */
	private void initMoreMenu() {
		// The more menu is added only for switches without timer support, and its single item is
		// matched by comparing title strings.
		if (rfSwitchStat != null && !rfSwitchStat.support_time) {// 不支持定时才显示更多
			addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
				public void onClick(View v) {
					PopMenu menu = new PopMenu(MlSwitchCtrlPanelActivity.this);
					menu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
					menu.setOnItemClickListener(new PopMenuItemClickListener() {
						@Override
						public void onItemClick(String title) {
							if (getString(R.string.dev_info_title).equals(title) && slave != null) {
								UIHelper.showSlaveInfoPage(MlSwitchCtrlPanelActivity.this, slave);
							}
						}
					});
					menu.show(v);
				}
			});
		}

		// The title edit button requires dev_type 55, more than one channel and single-device
		// mode.
		if (slave != null && slave.rfdev != null && slave.rfdev.dev_type == 55 && rfSwitchStat != null && rfSwitchStat.group_num > 1
				&& MyUtils.isArrayEmpty(mGroupHandles)) {
			addTitleButton(R.drawable.air_edit, new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(MlSwitchCtrlPanelActivity.this, MlRenameActivity.class);
					intent.putExtra("handle", handle);
					startActivityForResult(intent, mRequestCode);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful rename, names are reloaded from the slave and redrawn before the base
		// class handles the result.
		if (requestCode == mRequestCode && resultCode == RESULT_OK) {
			refreshData();
			refreshUI();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
