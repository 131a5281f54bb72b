/*
 * Drives the control screen of a two-pot tea device picked by an integer handle: on resume and on
 * device callbacks it fetches a QianpaTeaInfo snapshot through TeapotQpDev, then recolors the four
 * operation views, the power LED and error icon, and starts the pot animations in potTopAnim to
 * match. Touches and clicks end in baseViewOnClickListerCallBack, which checks power and error
 * state. It then either sends a command through QianpaTeaInfo right away or opens a confirmation
 * or choice dialog whose button sends it. Scene-style commands start from TeapotQpDev default
 * parameters and zero chosen time fields. teaInfo is the shared state read by nearly every
 * handler, and clicks do nothing while it is null.
 */
package com.galmevo.teapot.qianpa;

import android.content.res.Resources;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.QianPaTeaSceneparam;
import com.ixnezo.clib.QianpaTeaInfo;
import com.ixnezo.devtype.TeapotQpDev;
import com.ixnezo.upperclass.GridItem;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.AutoScaleTextView;
import com.ixnezo.view.CustomGridView;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.PotPannelActivityAttach;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class TeapotControlActivity extends BaseActivity {
	/**
	 * Keys for showBtnDiffDialog; each one picks both the message texts and the command the
	 * positive button sends.
	 */
	private static final int CLICK_BTN_TYPE_POWER = 1;
	private static final int CLICK_BTN_TYPE_XIAODU_JIASHUI_ON = 2;
	private static final int CLICK_BTN_TYPE_XIAODU_ZHUSHUI_ON = 3;
	private static final int CLICK_BTN_TYPE_XIAODU_ZHUSHUI_OFF = 4;
	private static final int CLICK_BTN_TYPE_SHUIHU_JIASHUI_ON = 5;
	private static final int CLICK_BTN_TYPE_SHUIHUI_ZHUSHUI_ON = 6;
	private static final int CLICK_BTN_TYPE_SHUIHUI_ZHUSHUI_OFF = 7;
	
	/**
	 * Keys for showChooseWheel and getChooseImgClickDialogItems, picking which two-item choice
	 * list the tap or a pot image opens.
	 */
	private static final int CLICK_IMG_TYPE_TAP = 1;
	private static final int CLICK_IMG_TYPE_LEFT_WORK = 4;//消毒
	private static final int CLICK_IMG_TYPE_RIGHT_WORK = 5;//开水
	
	/**
	 * Picks what the continue button in showWaterWarningDialog sends: a plain add-water command or
	 * a scene execution.
	 */
	private static final int ADD_WATER_WARNING_ADD = 1;
	private static final int ADD_WATER_WARNING_SCENE = 2;
	
	private DevInfo dev;
	/**
	 * Latest device snapshot, replaced on each refreshData; null until fetched or when TeapotQpDev
	 * returns none, and then click handling stops early.
	 */
	private QianpaTeaInfo teaInfo;
	/**
	 * Device handle from the launching intent, 0 when there are no extras or no key; every command
	 * and the callback filter use it.
	 */
	int handle = 0;
	
	private AutoScaleTextView autotxt_xiaodu_jiashui,
	autotxt_xiaodu_zhushui,autotxt_jiashui_hande,autotxt_zhushui_hande;
	
	private TextView txt_power,txt_cur_state;
	private ImageView img_led_power,img_err;
	
	private CustomGridView customGridView;
	/**
	 * Set in initSubView; showCurStates reads its colors through it.
	 */
	private Resources res;
	
	private ToggleButton togbtn_left_arrow;
	private Animation alphaAnimationShow,alphaAnimationHide;
	private SoundUtls soundUtls;
	/**
	 * Owns the tap, pot images and temperature labels at the top; initSubView dereferences it, so
	 * it must exist before that runs.
	 */
	private PotPannelActivityAttach potTopAnim;
	private int color_disable,color_on,color_off,color_click;
	private boolean isFirst = true;
	
	/**
	 * Launch extras kept for reuse: showItemMenu adds tea_scene_id to this same bundle before
	 * forwarding it to the scene editor.
	 */
	Bundle Extras;
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		potTopAnim = new PotPannelActivityAttach(this);
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}

		setContentView(R.layout.page_tea_control);
		setTitleVisibility(false);

		// Draws the off look before any device data arrives; needs the text views, color_off and
		// potTopAnim from initSubView to be in place.
		showDefaultStates();

	}
	
	private void showDefaultStates() {
		setAutoTextsColor(color_off, R.drawable.shape_stroke_bg_off,
				autotxt_jiashui_hande, autotxt_zhushui_hande, autotxt_xiaodu_jiashui, autotxt_xiaodu_zhushui);
		cleanAllBannerShow();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume means coming back from the scene editor redraws from current
		// device state.
		refreshData();
	}

	private void refreshData() {
		getDevInfo();
		refreshDisplay();
	}

	private void getDevInfo() {
		// The result may be null, which refreshDisplay treats as no device.
		teaInfo = TeapotQpDev.getTeaInfo(isPhoneUser, handle);
	}

	private void refreshDisplay() {
		// Without data every control is disabled and grayed, including the power LED, so nothing
		// can be sent.
		if (teaInfo == null) {
			setAllViewEnable(false);
			setAutoTextsColor(color_disable, R.drawable.shape_stroke_bg_off,
					autotxt_jiashui_hande, autotxt_zhushui_hande, autotxt_xiaodu_jiashui, autotxt_xiaodu_zhushui);
			img_led_power.setColorFilter(color_disable);
		} else {
			// Runs before showCurStates, which reads the cur_ and mode_ fields.
			teaInfo.setCurStates();
		
			showCurStates();
		
			// Must follow showCurStates: the banner reset there blanks both temperature labels
			// through cleanAllBannerShow, so setting the right pot temperature earlier would be
			// wiped.
			showErrAndTemper();
		}
	}

	private void showCurStates() {
		// Controls go live only when the device is on and reports no error; otherwise every button
		// takes the off look.
		if (teaInfo.cur_onof && teaInfo.cur_error == 0) {
			setAllViewEnable(true);
			if (teaInfo.mode_is_boil_add_water) {
				setAutoTextsColor(color_on, R.drawable.shape_stroke_bg, autotxt_jiashui_hande);
			} else {
				setAutoTextsColor(color_off, R.drawable.shape_stroke_bg_off, autotxt_jiashui_hande);
			}
			// The boil-side heating button lights only when heating coincides with boil_index 1
			// and mode 1; heating under other values leaves it in the off look.
			if (teaInfo.mode_is_boil_heat_water 
					&& teaInfo.boil_index == 1
					&& teaInfo.mode == 1) {
				setAutoTextsColor(color_on, R.drawable.shape_stroke_bg, autotxt_zhushui_hande);
			} else {
				setAutoTextsColor(color_off, R.drawable.shape_stroke_bg_off, autotxt_zhushui_hande);
			}
			if (teaInfo.mode_is_disinfect_add_water) {
				setAutoTextsColor(color_on, R.drawable.shape_stroke_bg, autotxt_xiaodu_jiashui);
			} else {
				setAutoTextsColor(color_off, R.drawable.shape_stroke_bg_off, autotxt_xiaodu_jiashui);
			}
			// Unlike the boil side, the disinfect heating button needs only disinfect_index 1,
			// with no mode check.
			if (teaInfo.mode_is_disinfect_heat_water 
					&& teaInfo.disinfect_index == 1) {
				setAutoTextsColor(color_on, R.drawable.shape_stroke_bg, autotxt_xiaodu_zhushui);
			} else {
				setAutoTextsColor(color_off, R.drawable.shape_stroke_bg_off, autotxt_xiaodu_zhushui);
			}
			showBannerAnims();
			showCurStateDesp();
			img_led_power.setColorFilter(res.getColor(R.color.tea_power_on));
			setLastSceneShow();
			txt_power.setText("点击关闭");
			txt_power.setTextColor(res.getColor(R.color.tea_power_on));
		} else {
			cleanAllBannerShow();
			setAutoTextsColor(color_off, R.drawable.shape_stroke_bg_off,
					autotxt_jiashui_hande, autotxt_zhushui_hande, autotxt_xiaodu_jiashui, autotxt_xiaodu_zhushui);
			img_led_power.setEnabled(true);
			img_led_power.setColorFilter(res.getColor(R.color.tea_power_off));
			txt_power.setText("点击开启");
			txt_power.setTextColor(res.getColor(R.color.tea_power_off));
			txt_cur_state.setVisibility(View.GONE);
		}
	}

	private void showCurStateDesp() {
		String desp = TeapotQpDev.getCurStateDesp(teaInfo);
		// Null or empty text hides the label instead of showing a blank line.
		if (desp == null || desp.equals("")) {
			txt_cur_state.setVisibility(View.GONE);
		} else {
			txt_cur_state.setText(desp);
			txt_cur_state.setVisibility(View.VISIBLE);
		}
	}
	
	private void showErrAndTemper() {
		// Error icon visibility follows cur_error alone; the reading goes to the right pot label
		// with a degree sign, so 85 shows as 85°.
		if (teaInfo != null) {
			if (teaInfo.cur_error != 0) {
				img_err.setVisibility(View.VISIBLE);
			} else {
				img_err.setVisibility(View.GONE);
			}
			potTopAnim.setRightPotTemp(teaInfo.cur_water_temp + "°");
		}
	}
	
	
	private void setLastSceneShow() {
		// 上一场景执行中
		GridItem item = new GridItem();
		if (teaInfo.disinfect_plan_id != 0) {
			item.id = teaInfo.disinfect_plan_id;
		}
		if (teaInfo.boil_plan_id != 0 ) {
			item.id = teaInfo.boil_plan_id;
		}
	}
	
	private void showBannerAnims() {
		// Clearing first stops animations left from the previous state, so a step that has ended
		// stops animating.
		cleanAllBannerShow();
		// Animations run only while both the device and a mode are on.
		if (teaInfo.cur_onof && teaInfo.mode_is_on) {
			if (teaInfo.mode_is_boil_add_water) {
				potTopAnim.startRightWaterInjectAnim(true);
			}
			// Per pot, the heating animation takes precedence over the thermal one, so at most one
			// of the two runs.
			if (teaInfo.mode_is_boil_heat_water) {
				potTopAnim.startRightHeatingAnim(true);
			} else if (teaInfo.mode_is_boil_thermal_water) {
				potTopAnim.startRightPotAnim(true);
			}
			// The shared tap shows one fill at a time: boil filling wins, and the left fill
			// animation starts only when the boil side is not filling.
			if (!teaInfo.mode_is_boil_add_water && teaInfo.mode_is_disinfect_add_water) {
				potTopAnim.startLeftWaterInjectAnim(true);
			}
			if (teaInfo.mode_is_disinfect_heat_water) {
				potTopAnim.startLeftHeatingAnim(true);
			} else if (teaInfo.mode_is_disinfect_thermal_water) {
				potTopAnim.startLeftPotAnim(true);
			}
		}
	
	}
	
	private void onclickImgRight() {
		// While the boil pot heats or keeps thermal, a click stops it with action 1; otherwise the
		// heat choice list opens.
		if (teaInfo.mode_is_boil_heat_water
				|| teaInfo.mode_is_boil_thermal_water) {
			SendcmdPotStopWork(1);
		} else {
			showChooseWheel(CLICK_IMG_TYPE_RIGHT_WORK);
		}
	}
	
	private void onclickImgLeft() {
		if (teaInfo.mode_is_disinfect_heat_water
				|| teaInfo.mode_is_disinfect_thermal_water) {
			SendcmdPotStopWork(2);
		} else {
			showChooseWheel(CLICK_IMG_TYPE_LEFT_WORK);
		}
	}
	
	private void onclickImgTap() {
		// Disinfect filling is checked before boil filling; the tap animation stops locally before
		// the stop command, without waiting for a device callback.
		if (teaInfo.mode_is_disinfect_add_water) {
			potTopAnim.setTapStop();
			SendcmdStopAddWater(2);//停止壶加水
		} else if (teaInfo.mode_is_boil_add_water) {
			potTopAnim.setTapStop();
			SendcmdStopAddWater(1);//停止开水加水
		} else {
			showChooseWheel(CLICK_IMG_TYPE_TAP);
		}
	}
	
	private String[] getChooseImgClickDialogItems(int type) {
		// Always two slots, in the order wheelSendDiffCmd expects for index 0 and 1.
		String[] items = new String[2];
		switch (type) {
		case CLICK_IMG_TYPE_TAP:
			items[0] = getString(R.string.tea_img_tap_addwater_shuihu);
			items[1] = getString(R.string.tea_img_tap_addwater_xiaodu);
			break;
		case CLICK_IMG_TYPE_LEFT_WORK:
			items[0] = getString(R.string.tea_img_xiaodu_heat);
			items[1] = getString(R.string.tea_img_xiaodu_save_heat);
			break;
		case CLICK_IMG_TYPE_RIGHT_WORK:
			items[0] = getString(R.string.tea_img_zhushui_heat);
			items[1] = getString(R.string.tea_img_zhushui_save_heat);
			break;

		default:
			break;
		}
		return items;
	}
	
	private void showChooseWheel(final int type) {
		final StripDialog dialog = new StripDialog(TeapotControlActivity.this);
		dialog.setItems(getChooseImgClickDialogItems(type));
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String item, int index) {
				// Dispatch is by text, not index: the picked label is compared with each string
				// resource in turn, so the first resource with equal text wins.
				if (item.equals(getString(R.string.tea_img_tap_addwater_shuihu))) {
					SendcmdAddWater(1);//开水加水
				} else if (item.equals(getString(R.string.tea_img_tap_addwater_xiaodu))) {
					SendcmdAddWater(2);//消毒壶加水
				} else if (item.equals(getString(R.string.tea_img_zhushui_heat))) {
					// Heating commands keep the default heating time; the third argument decides
					// whether the default thermal time is kept too.
					SendcmdZhushui(1,  true, false);
				} else if (item.equals(getString(R.string.tea_img_zhushui_save_heat))) {
					SendcmdZhushui(1, true, true);
				} else if (item.equals(getString(R.string.tea_img_xiaodu_heat))) {
					SendcmdZhushui(2, true, false);
				} else if (item.equals(getString(R.string.tea_img_xiaodu_save_heat))) {
					SendcmdZhushui(2, true, true);
				} 
				// The dialog closes after any pick, even one that matched no label.
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Index counterpart of the text dispatch in showChooseWheel: for the pots index 0 heats and
	 * index 1 heats with thermal time kept, and for the tap index 0 fills the boil pot and index 1
	 * the disinfect pot.
	 */
	protected void wheelSendDiffCmd(int type, int index) {
		switch (type) {
		case CLICK_IMG_TYPE_TAP:
			if (index == 0) {
				SendcmdAddWater(1);//开水加水
			} else if (index == 1) {
				SendcmdAddWater(2);//消毒壶加水
			}
			break;
		case CLICK_IMG_TYPE_LEFT_WORK:
			if (index == 0) {
				SendcmdZhushui(2,  true, false);
			} else if (index == 1) {
				SendcmdZhushui(2,  true, true);
			}  
			break;
		case CLICK_IMG_TYPE_RIGHT_WORK:
			if (index == 0) {
				SendcmdZhushui(1,  true, false);
			} else if (index == 1) {
				SendcmdZhushui(1, true, true);
			} 
			break;

		default:
			break;
		}
	}
	
	private void clickXiaoduZhuishui() {
		// While disinfect heating runs the button offers to stop it, otherwise to start it; both
		// go through a confirmation dialog.
		if (teaInfo.mode_is_disinfect_heat_water) {
			showBtnDiffDialog(CLICK_BTN_TYPE_XIAODU_ZHUSHUI_OFF);
		} else {
			showBtnDiffDialog(CLICK_BTN_TYPE_XIAODU_ZHUSHUI_ON);
		}
	}
	
	private void clickXiaoduJiashui() {
		// Starting a fill asks for confirmation, but stopping one is sent at once.
		if (!teaInfo.mode_is_disinfect_add_water) {
			showBtnDiffDialog(CLICK_BTN_TYPE_XIAODU_JIASHUI_ON);
		} else {
			SendcmdStopAddWater(2);//停止壶加水
		}
	}
	
	private void clickShuihuZhushui() {
		if (teaInfo.mode_is_boil_heat_water) {
			showBtnDiffDialog(CLICK_BTN_TYPE_SHUIHUI_ZHUSHUI_OFF);
		} else {
			showBtnDiffDialog(CLICK_BTN_TYPE_SHUIHUI_ZHUSHUI_ON);
		}
	}
	
	private void clickShuihuJiashui() {
		if (!teaInfo.mode_is_boil_add_water) {
			showBtnDiffDialog(CLICK_BTN_TYPE_SHUIHU_JIASHUI_ON);
		} else {
			SendcmdStopAddWater(1);//停止开水加水
		}
	}
	
	private void ClickPower() {
		// Switching on is sent at once; switching off needs confirmation.
		if (!teaInfo.cur_onof) {
			QianpaTeaInfo.QpcpCtrlonoff(handle, true);//开启
		} else {
			showBtnDiffDialog(CLICK_BTN_TYPE_POWER);
		}
	}
	
	private void showBtnDiffDialog(final int btnType) {
		// The texts stay empty for an unknown type, giving a dialog with blank texts whose
		// positive button sends nothing.
		String msg = "";
		String positive = "";
		String negative = "";
		switch (btnType) {
		case CLICK_BTN_TYPE_POWER:
			msg = getString(R.string.tea_power_off_msg);
			positive = getString(R.string.tea_power_off_ok);
			negative = getString(R.string.tea_power_off_cancel);
			break;
			
		case CLICK_BTN_TYPE_XIAODU_JIASHUI_ON:
			msg = getString(R.string.tea_xiaodu_jiashui_on_msg);
			positive = getString(R.string.tea_xiaodu_jiashui_on_ok);
			negative = getString(R.string.tea_xiaodu_jiashui_on_cancel);
			break;
		
		case CLICK_BTN_TYPE_XIAODU_ZHUSHUI_ON:
			msg = getString(R.string.tea_xiaodu_zhushui_on_msg);
			positive = getString(R.string.tea_xiaodu_zhushui_on_ok);
			negative = getString(R.string.tea_xiaodu_zhushui_on_cancel);
			break;
		case CLICK_BTN_TYPE_XIAODU_ZHUSHUI_OFF:
			msg = getString(R.string.tea_xiaodu_zhushui_off_msg);
			positive = getString(R.string.tea_xiaodu_zhushui_off_ok);
			negative = getString(R.string.tea_xiaodu_zhushui_off_cancel);
			break;
		case CLICK_BTN_TYPE_SHUIHU_JIASHUI_ON:
			msg = getString(R.string.tea_shuihu_jiashui_on_msg);
			positive = getString(R.string.tea_shuihu_jiashui_on_ok);
			negative = getString(R.string.tea_shuihu_jiashui_on_cancel);
			break;

		case CLICK_BTN_TYPE_SHUIHUI_ZHUSHUI_ON:
			msg = getString(R.string.tea_shuihu_zhushui_on_msg);
			positive = getString(R.string.tea_shuihu_zhushui_on_ok);
			negative = getString(R.string.tea_shuihu_zhushui_on_cancel);
			break;
		
		case CLICK_BTN_TYPE_SHUIHUI_ZHUSHUI_OFF:
			msg = getString(R.string.tea_shuihu_zhushui_off_msg);
			positive = getString(R.string.tea_shuihu_zhushui_off_ok);
			negative = getString(R.string.tea_shuihu_zhushui_off_cancel);
			break;

		default:
			break;
		}
		
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setTitle(getString(R.string.v3_list_prompt));
		dialog.setMsg(msg);
		dialog.setPositiveButton(positive, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same btnType chooses the command; the two fill types go through
				// SendcmdAddWater, which may open the overfill warning instead of sending.
				switch (btnType) {
				case CLICK_BTN_TYPE_POWER:
					QianpaTeaInfo.QpcpCtrlonoff(handle, false);//关闭
					break; 
					
				case CLICK_BTN_TYPE_XIAODU_JIASHUI_ON:
					SendcmdAddWater(2);
					break;
				
				case CLICK_BTN_TYPE_XIAODU_ZHUSHUI_ON:
					SendcmdZhushui(2, true,  false);
					break;
				case CLICK_BTN_TYPE_XIAODU_ZHUSHUI_OFF:
					SendcmdZhushui(2, false, false); 
					break;
				case CLICK_BTN_TYPE_SHUIHU_JIASHUI_ON:
					SendcmdAddWater(1);
					break;
					
				case CLICK_BTN_TYPE_SHUIHUI_ZHUSHUI_ON:
					SendcmdZhushui(1, true, false); 
					break;
				case CLICK_BTN_TYPE_SHUIHUI_ZHUSHUI_OFF:
					SendcmdZhushui(1, false, false); 
					break;

				default:
					break;
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(negative, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	
	//消毒：action == 2,开水： action == 1;
	protected void SendcmdZhushui(final int action,
			boolean isThermal, boolean keepThermalTime) {
		   // Builds on the defaults from TeapotQpDev.setSceneDefualtParams and clears only the
		   // chosen fields. Example: (1, true, false) keeps the default heating time but zeroes
		   // thermal time; (2, false, false) zeroes both, which the stop button uses to end
		   // disinfect heating.
		   QianPaTeaSceneparam sceneParam = TeapotQpDev.setSceneDefualtParams();
		   sceneParam.action = action;
		   sceneParam.water_time = 0;//注水时间
		   if (!isThermal) {
			   sceneParam.time = 0;//加热时间
		   }
		   if (!keepThermalTime) {
			   sceneParam.thermal_time = 0;//保温时间
		   } 
		   QianpaTeaInfo.QpcpHandleCtrl(handle, sceneParam);     
	}
	
	//开启保温
	protected void SendcmdThermal(int action, boolean keepThermalTime) {
		 // Same pattern as SendcmdZhushui, but heating time is always zeroed, leaving only the
		 // thermal time when keepThermalTime is true.
		 QianPaTeaSceneparam sceneParam = TeapotQpDev.setSceneDefualtParams();
		   sceneParam.action = action;
		   sceneParam.water_time = 0;//注水时间
		   sceneParam.time = 0;//加热时间
		   if (!keepThermalTime) {
			   sceneParam.thermal_time = 0;//保温时间
		   } 
		   QianpaTeaInfo.QpcpHandleCtrl(handle, sceneParam);
	}
	
	// 1:开水壶停止工作 2:消毒壶停止工作
	protected void SendcmdPotStopWork(int action) {
		// Zeroes heating and thermal time for the chosen pot; water_time keeps its default value.
		QianPaTeaSceneparam sceneParam = TeapotQpDev.setSceneDefualtParams();
		sceneParam.action = action;//停止加热/保温
		sceneParam.thermal_time = 0;
		sceneParam.time = 0;
		QianpaTeaInfo.QpcpHandleCtrl(handle, sceneParam);
	}
	
	// action: 1开水壶，2消毒壶
	protected void SendcmdAddWater(int action) {
		// Warning flags come from the last teaInfo snapshot; when the flag for the chosen pot is
		// set, the warning dialog decides instead of sending. Otherwise 10 is sent, the same value
		// the dialog's continue button uses, while SendcmdStopAddWater sends 0.
		if ((teaInfo.addwater_warning_boil && action == 1)
				|| (teaInfo.addwater_warning_disinfect && action == 2)) {
			showWaterWarningDialog(ADD_WATER_WARNING_ADD, action, 0, null);
		} else {
			QianpaTeaInfo.QpcpAddWater(handle, action, 10);
		}
	}
	
	// action: 1开水壶，2消毒壶
	protected void SendcmdStopAddWater(int action) {
		QianpaTeaInfo.QpcpAddWater(handle, action, 0);
	}
	
	
	private void onclickImgErr() {
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setTitle(getString(R.string.warn));
		// The message comes from the error number; the positive button asks the device to reset
		// the fault, and the negative one only closes.
		dialog.setMsg(TeapotQpDev.getErrDespByErrNo(teaInfo.cur_error));
		dialog.setPositiveButton(getString(R.string.tea_err_reset),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						QianpaTeaInfo.QpcpResetFault(handle);
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(getString(R.string.known),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
	private void showWaterWarningDialog(final int warnType,
			final int action, final int sceneId, final QianPaTeaSceneparam sceneParam) {
		String msg = "烧水壶频繁加水，请确定烧水壶是否快溢出。是否继续加水？";
		// One sentence serves both pots: the pot word is swapped when action is 2.
		if (action == 2) {
			msg = msg.replace("烧水壶", "消毒锅");
		} 
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setTitle(getString(R.string.warn));
		dialog.setMsg(msg);
		dialog.setPositiveButton("继续加",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// warnType picks the deferred command; sceneId and sceneParam matter only
						// for the scene path.
						if (warnType == ADD_WATER_WARNING_ADD) {
							QianpaTeaInfo.QpcpAddWater(handle, action, 10);
						} else if (warnType == ADD_WATER_WARNING_SCENE) {
							QianpaTeaInfo.QpcpSceneExecute(handle, sceneId, sceneParam);
						}
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton("不加了",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
	final void cancelSenceExe(final GridItem sceneItem) {
		// Cancels a running scene by executing it again with the item's own parameters after
		// zeroing all three time fields; items without parameters are skipped. The zeroing writes
		// into the object held by the grid item.
		QianPaTeaSceneparam sceneParam = (QianPaTeaSceneparam)sceneItem.obj_res;
		if (sceneParam != null) {
			sceneParam.thermal_time = 0;
			sceneParam.water_time = 0;
			sceneParam.time = 0;
			QianpaTeaInfo.QpcpSceneExecute(handle, sceneItem.id, sceneParam);
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		// res must be set before initColors, which reads it.
		res = getResources();
		initColors();
		initAnims();
		
		img_err = (ImageView) findViewById(R.id.img_err);
		
		txt_cur_state = (TextView) findViewById(R.id.txt_cur_state);
		
		customGridView = (CustomGridView) findViewById(R.id.customGridView);
		
		togbtn_left_arrow = (ToggleButton) findViewById(R.id.togbtn_left_arrow);
		
		img_led_power = (ImageView) findViewById(R.id.img_led_power);
		txt_power = (TextView) findViewById(R.id.txt_power);
		
		autotxt_jiashui_hande = (AutoScaleTextView) findViewById(R.id.autotxt_jiashui_hande);
		autotxt_zhushui_hande = (AutoScaleTextView) findViewById(R.id.autotxt_zhushui_hande);
		autotxt_xiaodu_jiashui = (AutoScaleTextView) findViewById(R.id.autotxt_xiaodu_jiashui);
		autotxt_xiaodu_zhushui = (AutoScaleTextView) findViewById(R.id.autotxt_xiaodu_zhushui);
		
		// The grid is built from whatever teaInfo holds at this moment.
		setCustomGridAttr();
		
		// These six views answer through the base touch listener, where
		// baseOnTouchListenerCallBack turns ACTION_UP into the click handler; the tap and pot
		// images use the base click listener instead.
		addTouchListener(img_led_power, img_err,
				autotxt_jiashui_hande, autotxt_zhushui_hande, 
				autotxt_xiaodu_jiashui, autotxt_xiaodu_zhushui);
		
		togbtn_left_arrow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// Unchecked shows the four operation views, checked hides them.
				if (!isChecked) {
					showLedOpers();
				} else {
					HideLedOpers();
				}
			}
		});
		
		potTopAnim.initSubView();
		potTopAnim.initAnimDrawable(R.drawable.anim_list_pot_water_inject, R.drawable.anim_list_pot_heating);
		potTopAnim.imgvPotTap.setOnClickListener(getBaseOnClickListener());
		potTopAnim.simgvLeftPot.setOnClickListener(getBaseOnClickListener());
		potTopAnim.simgvRightPot.setOnClickListener(getBaseOnClickListener());
		
		// The LED and the four text views all get the same square size.
		setAutoTextSizeByScreen(img_led_power, autotxt_jiashui_hande,
				autotxt_zhushui_hande, autotxt_xiaodu_jiashui, autotxt_xiaodu_zhushui);
	}
	
	private void setAutoTextSizeByScreen(	View ...  autoScaleTextViews) {
		// Example: if dip2px gives 120 and the guide width is 1080, each side becomes (1080 - 120)
		// / 6 = 160 px and the minimum text size 160 / 3.3, about 48.5.
		int margin5 = MyUtils.dip2px(this, 40);
		int widthSeRec = (MyUtils.getGuideScreenWidth() - margin5) / 6;
		for (View autoView : autoScaleTextViews) {
			// The cast requires each view to sit in a LinearLayout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) autoView.getLayoutParams();
			params.height = widthSeRec;
			params.width = widthSeRec;
			autoView.setLayoutParams(params);
			if (autoView instanceof AutoScaleTextView) {
				((AutoScaleTextView) autoView).setMinTextSize(widthSeRec/3.3f);
			}
		}
	
	}

	private void setCustomGridAttr() {
		GridItem[] items = TeapotQpDev.getGridImgIds(teaInfo);

		// Builds the grid's extra add entry with id 10000 and the add image.
		GridItem item = new GridItem();
		item.img_name = "添加";
		item.img_res = R.drawable.tea_scene_add;
		item.id = 10000;

		// All settings go in before initializeDataSetFinish, which is called last.
		customGridView.setGridNum(3, 2);
		customGridView.setSingleChoose(false);
		customGridView.setShowAdd(true, item);
		customGridView.setArrayResource(items);
		customGridView.initializeDataSetFinish();
	}
	
	protected void showItemMenu(final GridItem item) {
		if (item != null) {
			// Labels and icons come from getImgDesp and getImgRes, which build their lists in the
			// same order so that icon i matches label i.
			final CustomSlidDialog dialog = CustomSlidDialog.itemMenuDialogDefult(this);
			dialog.setTitle("" + item.img_name);
			dialog.setIconItems(getImgDesp(item), getImgRes(item),
					new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {

						@Override
						public void onItemClick(CustomSlidDialog dialog, String desp, int index) {
							// Matching is by text: each branch runs only when the chosen label
							// equals the named resource or the literal used in getImgDesp.
							if (desp.equals(getString(R.string.scene_exe_info_ok))) {
								QianpaTeaInfo.QpcpSceneExecute(handle, item.id, (QianPaTeaSceneparam)item.obj_res);
							} else if (desp.equals(getString(R.string.tea_oper_edit))) {
								Intent intent = new Intent(TeapotControlActivity.this,TeaPotSceneEditActivity.class);
								// Writes into the shared Extras, so handle and the other launch
								// values travel with the scene id.
								Extras.putInt("tea_scene_id", item.id);
								intent.putExtras(Extras);
								startActivity(intent);
							} else if (desp.equals(getString(R.string.common_del_dev))) {
								QianpaTeaInfo.QpcpDelScene(handle, item.id);
							} else if (desp.equals("取消")) {
								cancelSenceExe(item);
							}
							dialog.dismiss();
						}
					});
			dialog.show();
		}
	}
	
	private int[] getImgRes(GridItem item) {
		// Entry order: execute or cancel (only when the device is on), then edit, then delete for
		// ids of 0 or at least 5000. Cancel is chosen when the item id equals a nonzero running
		// plan id.
		List<Integer> iconRess = new ArrayList<Integer>();
		if (teaInfo != null 
				&& teaInfo.cur_onof) {
			if ((teaInfo.disinfect_plan_id != 0 && item.id == teaInfo.disinfect_plan_id) 
					|| (teaInfo.boil_plan_id != 0 && item.id == teaInfo.boil_plan_id)) {
				iconRess.add(R.drawable.menu_oper_exe_cancel);
			} else {
				iconRess.add(R.drawable.menu_oper_exe);
			}
		}
		iconRess.add(R.drawable.air_plug_phone_set_name);
		if (item.id == 0 || item.id >= 5000) {
			iconRess.add(R.drawable.air_plug_list_del_dev);//删除
		}
		int[] icon_ress = new int[iconRess.size()];
		for (int i = 0; i < icon_ress.length; i++) {
			icon_ress[i] = iconRess.get(i);
		}
		return icon_ress;
	}
	
	private String[] getImgDesp(GridItem item) {
		// Mirrors getImgRes entry for entry. Example: device on, boil_plan_id 7 and item 7 give
		// cancel and edit; item 5001 not running gives execute, edit and delete; device off with
		// item 3 gives edit only.
		List<String> iconDesps = new ArrayList<String>();
		if (teaInfo != null
				&& teaInfo.cur_onof) {
			if ((teaInfo.disinfect_plan_id != 0 && item.id == teaInfo.disinfect_plan_id) 
					|| (teaInfo.boil_plan_id != 0 && item.id == teaInfo.boil_plan_id)) {
				iconDesps.add("取消");
			} else {
				iconDesps.add("执行");
			}
		}
		iconDesps.add("编辑");
		if (item.id == 0 || item.id >= 5000) {
			iconDesps.add("删除");
		}
		String[] icon_descs = new String[iconDesps.size()];
		for (int i = 0; i < icon_descs.length; i++) {
			icon_descs[i] = iconDesps.get(i);
		}
		return icon_descs;
	}
	
	private void opersShowAnims(View... views) {
		for (View view : views) {
			view.setVisibility(View.VISIBLE);
			view.startAnimation(alphaAnimationShow);
		}
	}
	
	private void opersHideAnims(View... views) {
		for (View view : views) {
			view.setVisibility(View.GONE);
			view.startAnimation(alphaAnimationHide);
		}
	}
	
	final void showLedOpers() {
		togbtn_left_arrow.setBackgroundResource(R.drawable.arrow_left_thin2);
		opersShowAnims(autotxt_jiashui_hande,
				autotxt_zhushui_hande, autotxt_xiaodu_jiashui, autotxt_xiaodu_zhushui);
	}

	final void HideLedOpers() {
		togbtn_left_arrow.setBackgroundResource(R.drawable.arrow_right_thin2);
		opersHideAnims(autotxt_jiashui_hande,
				autotxt_zhushui_hande, autotxt_xiaodu_jiashui, autotxt_xiaodu_zhushui);
	}
	
	private void initAnims() {
		// The durations in both anim resources are overridden to 1000 ms.
		alphaAnimationShow = AnimationUtils.loadAnimation(this, R.anim.activity_anim_in_from_left);
		alphaAnimationShow.setDuration(1000);
		alphaAnimationHide = AnimationUtils.loadAnimation(this, R.anim.activity_anim_out_to_left);
		alphaAnimationHide.setDuration(1000);
	}
	
	private void addTouchListener(View ... views) {
		for (View view : views) {
			view.setOnTouchListener(getBaseOnTouchListener());
		}
	}
	
	private void cleanAllBannerShow() {
		// Resets the banner: stops all animations and the tap, and blanks both temperature labels.
		potTopAnim.stopAllAnim();
		potTopAnim.setTapStop();
		potTopAnim.setLeftPotTemp("");
		potTopAnim.setRightPotTemp("");
	}
	
	private void setAutoTextsColor(int color, int bgRes,
			AutoScaleTextView ... autoScaleTextViews){
		for (AutoScaleTextView autoTextView : autoScaleTextViews) {
			autoTextView.setTextColor(color);
			autoTextView.setBackgroundResource(bgRes);
		}
		
	}
	
	private void setAllViewEnable(boolean isEnable) {
		img_led_power.setEnabled(isEnable);
		
		autotxt_jiashui_hande.setEnabled(isEnable);
		autotxt_zhushui_hande.setEnabled(isEnable);
		autotxt_xiaodu_jiashui.setEnabled(isEnable);
		autotxt_xiaodu_zhushui.setEnabled(isEnable);
	}
	
	private void initColors() {
		color_disable = res.getColor(R.color.tea_disbale);
		color_on = res.getColor(R.color.tea_on);
		color_off = res.getColor(R.color.tea_off);
		color_click = res.getColor(R.color.tea_click);
	}
	
	@Override
	protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {
		super.baseOnTouchListenerCallBack(v, event);
		v.getId();
		// Only ACTION_UP counts, so a press becomes a click on release.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			baseViewOnClickListerCallBack (v);
			break;
		default:
			break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// No snapshot means no sound and no action.
		if (teaInfo == null) {
			return;
		} 
		soundUtls.playSound(1);
		int viewId = v.getId();
		
		// Order matters: power and error are always reachable; any other view first needs the
		// device on and then no error, and with an error it reopens the error dialog instead.
		if (viewId == R.id.img_led_power) {
			ClickPower();
		} else if (viewId == R.id.img_err) {
			onclickImgErr();
		} else if (!teaInfo.cur_onof) {
			AlertToast.showAlert(this, getString(R.string.tea_power_on_first));
		} else if (teaInfo.cur_error != 0) {
			onclickImgErr();
		} else if (viewId == R.id.autotxt_jiashui_hande) {
			clickShuihuJiashui();
		} else if (viewId == R.id.autotxt_zhushui_hande) {
			clickShuihuZhushui();
		} else if (viewId == R.id.autotxt_xiaodu_jiashui) {
			clickXiaoduJiashui();
		} else if (viewId == R.id.autotxt_xiaodu_zhushui) {
			clickXiaoduZhuishui();
		} else if (viewId == R.id.imgv_pot_tap_action) {
			onclickImgTap();
		} else if (viewId == R.id.simgv_pot_left) {
			onclickImgLeft();
		} else if (viewId == R.id.simgv_pot_right) {
			onclickImgRight();
		} 
	}
	
	@Override
	public void CallbackHandler(int ser, int devHandle, int result) {
		super.CallbackHandler(ser, devHandle, result);
		// Events for other device handles are ignored.
		if (handle == devHandle) {
			System.out.println("-control--event: " + ser);
			// Event 4 rechecks status and redraws; 62 only shows a toast; 1297 and 1298 redraw and
			// toast their result text.
			switch (ser) {
			case 4:
				checkStatus(ser, devHandle, TeapotQpDev.getTeaDevInfo(isPhoneUser, handle));
				refreshData();
				break;
			case 62:
				AlertToast.showAlert(this, "已达自定义最大个数！");
				break;
			case 1297:
				refreshData();
				AlertToast.showAlert(this, "操作成功");
				break;
			case 1298:
				refreshData();
				AlertToast.showAlert(this, "操作失败");
				break;

			default:
				break;
			}
		}
	}
	
}
