/*
 * Shows and controls one radio heating valve, or a group of valves, found by the "handle" extra.
 * It reads status through refreshData, draws the temperature wheel, the dial, battery, child-lock
 * and window icons, and the daily schedule list. It sends temperature, mode and shortcut-timer
 * commands through CLib, either to handle or to each entry of mGroupHandles. refreshUI is the
 * single redraw path, called from onStart, onResume and CallbackHandler. After every command,
 * setPostHandlerRun blocks redraws for 10 seconds, so older device reports cannot overwrite the
 * values the user just chose. The shortcut countdown lives in mTimerValue, which the handler
 * driven by mCountDownTimer lowers.
 */
package com.galmevo.rf.heating;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveDayPeriod;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.HeatingValveTemp;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ShortcutPower;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalWheelView;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.SquareImageView;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HeatingValveControlActivity extends BaseActivity
{
	/**
	 * Device handle taken from the launching intent's "handle" extra; it stays 0 when the intent
	 * carries no extras.
	 */
	int handle;
	Obj obj;
	/**
	 * Last known valve status. refreshData only ever assigns it a non-null value, so a later
	 * failed lookup keeps the previous status rather than clearing it.
	 */
	HeatingValveStat heatingValveStat;
	private HeatingValue heatingValue;
	HeatingShowPanel heatingShowPanel;
	private DevInfo devInfo;
	Slave slave;
	// UI相关变量
	private ImageView imvSetTimer, imvPowerSave, imvChildLock, imvHeatingPower, imvWindow;
	private TextView tvSetTemp, tvSetTempUnit, tvRoomTemp, tvRoomTempUnit, tvHeatingPower, tvDevTime;
	private SquareImageView heatingCircle;
	private HorizontalWheelView horWheelview;
	private RotateAnimation rotateAnimation;
	protected SoundUtls soundUtls;
	private SetTempDataAdapter mDataAdapter;
	private ListView listview;
	private String[] dispItems;
	/**
	 * Parallel to dispItems: the wheel index maps to the temperature in degrees at the same index.
	 */
	float tempValues[];

	// 倒计时相关变量
	private final int ADD_TIMER_ANIM_DURATION = 1000;
	/**
	 * Timer bounds in seconds: 3600 (1 h), 25200 (7 h), 28800 (8 h), and 28740 (8 h less one
	 * minute), used by caculateAddTime and setTimerValue.
	 */
	private final int SHORT_TIME_DICOMP_CENTER = 60 * 60;
	private final int SHORT_TIME_DICOMP_TOP = 60 * 60 * 7;
	private final int SHORT_TIME_DICOMP_END = 60 * 60 * 8;
	private final int SHORT_TIME_DICOMP_CALCULATE_END = 60 * 60 * 8 - 60;
	private final int SHORT_TIME_INTERVAL_LIT = 60 * 30;
	private final int SHORT_TIME_INTERVAL_LARG = 60 * 60;
	/**
	 * Seconds left on the shortcut countdown as shown on screen; each countdown message lowers it
	 * by one until it reaches -1.
	 */
	int mTimerValue;
	/**
	 * True while the add-time animation runs. clickTime ignores clicks and the countdown skips
	 * text updates until the animation folds the added seconds into mTimerValue.
	 */
	boolean isAnimAddTime;
	private LinearLayout llShortcutTimer, llControl;
	TextView tvShortCutTimer;
	private ImageView imvShortcutTimer;

	/**
	 * Cleared by setPostHandlerRun and set again by refreshRunnable or by the failure event in
	 * CallbackHandler; refreshUI does nothing while it is false.
	 */
	boolean isCanRefreshUI = true;
	private Handler postHandler = new Handler();
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			isCanRefreshUI = true;
			refreshUI();
		}
	};

	/**
	 * Removing the pending runnable first means repeated commands restart one 10-second hold
	 * instead of stacking several early re-enables.
	 */
	private void setPostHandlerRun() {
		isCanRefreshUI = false;
		postHandler.removeCallbacks(refreshRunnable);
		postHandler.postDelayed(refreshRunnable, 1000 * 10);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The handle must be read before any refresh, because refreshData looks the device up by
		// it.
		getExtraData();
		setContentView(R.layout.page_heating_control);

		setTitleVisibility(true);
		// The title button toggles between auto and manual mode through setChangeMode.
		addTitleButton(R.drawable.heating_change_mode, new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				setChangeMode();
			}
		});
		
		// Plays the click sound for the timer button; onDestroy releases it.
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if (soundUtls != null)
		{
			soundUtls.release();
		}
		if (rotateAnimation!=null)
		{
			rotateAnimation.cancel();
		}
		postHandler.removeCallbacks(refreshRunnable);
		// Stopping the trigger and dropping queued messages keeps the countdown handler from
		// writing to views after the activity is gone.
		mCountDownTimer.stop();
		mTimerCountdownHandler.removeCallbacksAndMessages(null);
	}
	
	private void getExtraData()
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			handle = extras.getInt("handle");
		}
	}

	/**
	 * Resolves the object by handle and, for a Slave, pulls HeatingValue and its status out of the
	 * radio device's private data. The title prefers the name from WuDev.getWuDevName and falls
	 * back to obj.getObjName() when that is empty. It returns whether any status is available.
	 */
	private boolean refreshData()
	{
		obj = UserManager.getObjByHandle(handle, isPhoneUser);

		if (obj != null && obj.dev_info != null)
		{
			String name = null;
			devInfo = obj.dev_info;
			if (obj instanceof Slave)
			{
				slave = (Slave) obj;
				name = WuDev.getWuDevName((Slave) obj);
				if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null)
				{
					// The cast assumes the private data of this radio device is a HeatingValue;
					// any other type would throw here.
					heatingValue = (HeatingValue) slave.rfdev.dev_priv_data;
					if (heatingValue != null && heatingValue.stat != null)
					{
						heatingValveStat = heatingValue.stat;
					}
				}
			}
			setTitle(TextUtils.isEmpty(name) ? obj.getObjName() : name);
		}

		return heatingValveStat != null;
	}

	final void refreshUI()
	{
		// During the post-command hold the screen keeps the user's pending values instead of
		// re-reading device data.
		if (!isCanRefreshUI) {
			return;
		}
		
		if (refreshData())
		{
			refreshHeatingOnoffTemp();
			refreshUIValue();
			refreshMode();
			refreshShortCutTimer(slave.shortcuts_onoff);
			if (mDataAdapter != null)
			{
				mDataAdapter.notifyDataSetChanged();
			}
		}
	}

	private void refreshHeatingOnoffTemp()
	{
		refreshHeatingOnoff();
		int valueIndex = getHeatTempId();
		Log.Activity.e("horWheelview.getScrollState() = " + horWheelview.getScrollState());

		// 仅在滚轮静止时同步显示
		if (horWheelview.getScrollState() == 0)
		{
			horWheelview.setValue(valueIndex);
			setHeatTemp(valueIndex);
		}
	}
	
	/**
	 * manual_temp is held in tenths of a degree, so 215 becomes 21.5f and is compared for exact
	 * equality with each tempValues entry. If nothing matches, or there is no data, it returns
	 * index 0, the minimum-label entry.
	 */
	final int getHeatTempId()
	{
		int valueIndex = 0;
		if (tempValues != null && heatingValveStat != null)
		{
			for (int i = 0; i < tempValues.length; i++)
			{
				if (heatingValveStat.manual_temp / 10f == tempValues[i])
				{
					valueIndex = i;
					break;
				}
			}
		}

		return valueIndex;
	}

	private void refreshMode()
	{
		// true means auto mode: the weekly period list replaces the manual wheel controls.
		if (heatingValveStat.mode)
		{
			llControl.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			tvDevTime.setText(getString(R.string.heating_auto_mode));
		}
		else
		{
			tvDevTime.setText(getString(R.string.heating_manual));
			llControl.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			
		}
	}

	private void refreshHeatingOnoff()
	{
		// A set temperature at or below HEATING_TEMP_MIN*10, other than HEATING_TEMP_OFF, stops
		// and hides the spinning circle. Every other value, HEATING_TEMP_OFF included, shows the
		// spinning circle.
		if (heatingValveStat.manual_temp <= HeatingValveStat.HEATING_TEMP_MIN * 10 && heatingValveStat.manual_temp != HeatingValveStat.HEATING_TEMP_OFF)
		{
			imvPowerSave.setImageResource(R.drawable.heating_high_power);
			heatingCircle.clearAnimation();
			heatingCircle.setVisibility(View.GONE);

			// 按钮旁边小时钟状态
			imvSetTimer.setImageResource(R.drawable.tcm_ctrl_timer_on);
		}
		else
		{
			imvPowerSave.setImageResource(R.drawable.tcm_ctrl_power);
			// The animation is attached only when none is present, so repeated refreshes do not
			// restart the rotation.
			if (heatingCircle.getAnimation() == null)
			{
				heatingCircle.setAnimation(rotateAnimation);
				rotateAnimation.start();
			}

			heatingCircle.setVisibility(View.VISIBLE);
			// 按钮旁边小时钟状态
			imvSetTimer.setImageResource(R.drawable.tcm_ctrl_timer_off);
		}
	}

	private void refreshUIValue()
	{
		// Clamps the room temperature to -600..600 tenths (-60.0 to 60.0 degrees) and writes it
		// back into the status; a reported 723 is stored and shown as 60.0.
		heatingValveStat.current_temp = (short) MyUtils.limitalue(-60 * 10, 60 * 10,
				heatingValveStat.current_temp);

		tvRoomTemp.setText(""
				+ MyUtils.getFormat(MyUtils.getDisplayTemp(this, (heatingValveStat.current_temp / 10f)), 1));

		LevelListDrawable drawable = (LevelListDrawable) imvHeatingPower.getDrawable();
		// A low battery shows the power icon at level 0; any other battery value hides the icon.
		if (heatingValveStat.battery == HeatingValveStat.HEATING_POWER_LOW)
		{
			drawable.setLevel(0x00);
			imvHeatingPower.setVisibility(View.VISIBLE);
		}
		else
		{
			imvHeatingPower.setVisibility(View.GONE);
		}

		if (heatingValveStat.child_proof)
		{
			// Full alpha 255 marks the feature as on, and 105 dims it as off; the window icon
			// below follows the same rule.
			imvChildLock.setAlpha(255);
		}
		else
		{
			imvChildLock.setAlpha(105);
		}

		if (heatingValveStat.windowfun)
		{
			imvWindow.setAlpha(255);
		}
		else
		{
			imvWindow.setAlpha(105);
		}
	}

	/**
	 * Disables the shortcut locally and stamps the current epoch seconds. It hides the timer row
	 * and resets the countdown (setTimerValue turns 0 into 1), then sends a disable command to
	 * handle or to every group handle. A null shortcut does nothing.
	 */
	final void clearCutDownTime(ShortcutPower shortcutPower)
	{
		if (shortcutPower != null)
		{
			shortcutPower.enable = false;
			shortcutPower.time = (int) (System.currentTimeMillis() / 1000);
			llShortcutTimer.setVisibility(View.INVISIBLE);
			setTimerValue(0);
			if (MyUtils.isArrayEmpty(mGroupHandles))
			{
				CLib.ClRfCommSetShortcutOnoff(handle, false, false, 0);
			}
			else
			{
				for (int h : mGroupHandles)
				{
					CLib.ClRfCommSetShortcutOnoff(h, false, false, 0);
				}
			}
		}
	}
	
	private void setShortCutTimer()
	{
		soundUtls.playSound(1);
		// The timer needs both device support and a shortcut object; otherwise the user only gets
		// a not-supported toast.
		if (!slave.is_support_public_shortcuts_onoff || slave.shortcuts_onoff == null)
		{
			AlertToast.showAlertCenter(this, getString(R.string.common_dev_not_support));
			return;
		}

		// A valve at or below the minimum asks for a timer that turns heating on; otherwise it
		// asks for one that turns heating off.
		if (heatingValveStat.manual_temp <= HeatingValveStat.HEATING_TEMP_MIN * 10)
		{
			clickTime(true, slave.shortcuts_onoff);
		}
		else
		{
			clickTime(false, slave.shortcuts_onoff);
		}
	}

	/**
	 * onoff is the action the timer will perform. caculateAddTime gets !onoff, so its "same
	 * action" test fires when the device is idle or the running timer does the opposite action.
	 * The seconds to add come from it; zero cancels the timer. The new remaining time, enable flag
	 * and action are then sent to the device or group.
	 */
	protected void clickTime(boolean onoff, ShortcutPower power)
	{
		if (!isAnimAddTime)
		{
			int time = caculateAddTime(!onoff, power);
			Log.Activity.e("ShortcutPower---time = "+time);
			boolean enable = time != 0;
			
			if (enable)
			{
				// 如果在运行中，点了相反的操作，起重新开始运行的效果
				if (power.onoff == !onoff)
				{
					setTimerValue(0);
				}
				addTimerValue(true, time);
				llShortcutTimer.setVisibility(View.VISIBLE);
			}
			else
			{
				setTimerValue(0);
				llShortcutTimer.setVisibility(View.INVISIBLE);
			}
			// 设置参数
			power.setRemainTime(getCurrentCutDownTime(time));
			power.enable = enable;
			power.onoff = onoff;
			setTimerOnOffIc(onoff);
			if (MyUtils.isArrayEmpty(mGroupHandles))
			{
				CLib.ClRfCommSetShortcutOnoff(handle, power.enable, power.onoff, power.getRemainTime());
			}
			else
			{
				for (int h : mGroupHandles)
				{
					CLib.ClRfCommSetShortcutOnoff(h, power.enable, power.onoff, power.getRemainTime());
				}
			}
			setPostHandlerRun();
		}
	}

	protected void setTimerOnOffIc(boolean onoff)
	{
		int res;
		if (onoff)
		{
			res = R.drawable.tcm_ctrl_timer_on;
		}
		else
		{
			res = R.drawable.tcm_ctrl_timer_off;
		}

		imvShortcutTimer.setImageResource(res);
	}

	/**
	 * Each message lowers mTimerValue while it is non-negative, and the label only changes when no
	 * add animation is drawing and the value is still non-negative.
	 */
	private Handler mTimerCountdownHandler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			if (mTimerValue >= 0)
			{
				mTimerValue--;
			}

			if (!isAnimAddTime && mTimerValue >= 0)
			{
				tvShortCutTimer.setText(buildTimeString(mTimerValue));
			}
			return true;
		}
	});

	/**
	 * Declared after mTimerCountdownHandler because field initializers run in textual order; the
	 * trigger therefore receives a non-null handler.
	 */
	private TimeTriggerUtils mCountDownTimer = new TimeTriggerUtils(mTimerCountdownHandler);
	private DecimalFormat df = new DecimalFormat("00");

	/**
	 * Splits seconds into zero-padded hours, minutes and seconds, so 3725 becomes "01:02:05".
	 */
	final String buildTimeString(int secondTime)
	{
		StringBuffer sb = new StringBuffer();
		int second = secondTime % 60;
		int minute_temp = secondTime / 60;
		int hour = minute_temp / 60;
		int minute = minute_temp % 60;

		return sb.append(df.format(hour)).append(":").append(df.format(minute)).append(":")
				.append(df.format(second)).toString();
	}

	/**
	 * Values of zero or below are ignored. The countdown is started if idle, and then the seconds
	 * are either added at once or counted up on screen over 1000 ms with deceleration. While
	 * counting, the label shows animValue + mTimerValue; when the animated value reaches addValue,
	 * the seconds are added and isAnimAddTime is cleared.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void addTimerValue(boolean needAnim, final int addValue)
	{
		if (addValue > 0)
		{
			if (!mCountDownTimer.isRunning())
			{
				mCountDownTimer.startSecondTimer();
			}

			if (needAnim && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				mTimerValue += addValue;
				return;
			}

			if (needAnim)
			{
				ValueAnimator animator = ValueAnimator.ofInt(addValue);
				animator.setDuration(ADD_TIMER_ANIM_DURATION);
				animator.setInterpolator(new DecelerateInterpolator());

				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{

					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						int animValue = (Integer) animation.getAnimatedValue();
						if (addValue == animValue)
						{
							isAnimAddTime = false;
							mTimerValue += addValue;
						}
						else
						{
							tvShortCutTimer.setText(buildTimeString(animValue + mTimerValue));
						}
					}
				});

				animator.start();
				isAnimAddTime = true;
			}
			else
			{
				mTimerValue += addValue;
			}
		}
	}

	/**
	 * Gives the remaining seconds including an add that an animation has not yet committed to
	 * mTimerValue.
	 */
	protected int getCurrentCutDownTime(int addVaule)
	{
		return isAnimAddTime ? mTimerValue + addVaule : mTimerValue;
	}

	/**
	 * If the shortcut is disabled or power.onoff equals onoff, it adds 1800. Otherwise it uses the
	 * remaining time: at 28740 or more it returns 0 (cancel); above 25200 it tops up to 8 h (26000
	 * left adds 2800); below 3600 it adds 1800; in between it adds 3600.
	 */
	protected int caculateAddTime(boolean onoff, @NonNull ShortcutPower power)
	{
		int time = SHORT_TIME_INTERVAL_LARG;
		int remainTime = power.getRemainTime();
		if (!power.enable || power.onoff == onoff)
		{
			time = SHORT_TIME_DICOMP_CENTER / 2;
		}
		else
		{
			if (remainTime >= SHORT_TIME_DICOMP_CALCULATE_END)
			{
				time = 0;
			}
			else if (remainTime > SHORT_TIME_DICOMP_TOP)
			{
				time = SHORT_TIME_DICOMP_END - remainTime;
			}
			else if (remainTime < SHORT_TIME_DICOMP_CENTER)
			{
				time = SHORT_TIME_DICOMP_CENTER / 2;
			}
		}

		return time;
	}

	/**
	 * Caps at 28800 and turns exactly 0 into 1, so 30000 becomes 28800. Negative values pass
	 * through unchanged. It starts the countdown if idle.
	 */
	protected void setTimerValue(int time)
	{
		mTimerValue = time;
		if (mTimerValue > SHORT_TIME_DICOMP_END)
		{
			mTimerValue = SHORT_TIME_DICOMP_END;
		}
		else if (mTimerValue == 0)
		{
			mTimerValue = 1;
		}
		if (!mCountDownTimer.isRunning())
		{
			mCountDownTimer.startSecondTimer();
		}
	}

	protected void refreshShortCutTimer(ShortcutPower shortcutPower)
	{
		boolean onoff;

		// The valve counts as on when the set temperature is above the minimum; a timer whose
		// action equals that state has nothing to do and is hidden.
		onoff = !(heatingValveStat.manual_temp <= HeatingValveStat.HEATING_TEMP_MIN * 10);

		if (shortcutPower == null || shortcutPower.onoff == onoff)
		{
			tvShortCutTimer.setText(buildTimeString(0));
			llShortcutTimer.setVisibility(View.INVISIBLE);
		}
		else
		{
			// The remaining time comes from the device. A disabled timer is shown hidden with 0
			// (stored as 1), and negative times are floored at 0.
			int time = shortcutPower.getRemainTime();
			if (!shortcutPower.enable)
			{
				time = 0;
				llShortcutTimer.setVisibility(View.INVISIBLE);
			}
			else
			{
				llShortcutTimer.setVisibility(View.VISIBLE);
			}

			setTimerValue(time >= 0 ? time : 0);
			setTimerOnOffIc(shortcutPower.onoff);
		}
	}

	final void setHeatTemp(int index)
	{
		heatingShowPanel.setProgress(index);
		// The min and max label entries are shown without a unit at 50sp; numeric entries get the
		// unit at 55sp, converted by getDisplayTemp.
		if (dispItems[index] == getString(R.string.heating_temp_min)
				|| dispItems[index] == getString(R.string.heating_temp_max))
		{
			tvSetTempUnit.setVisibility(View.GONE);
			tvSetTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f);
			tvSetTemp.setText(dispItems[index]);
		}
		else
		{
			tvSetTempUnit.setVisibility(View.VISIBLE);
			tvSetTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 55f);
			tvSetTemp.setText(MyUtils.getFormat(MyUtils.getDisplayTemp(this, tempValues[index]), 1).toString());
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		refreshUI();
		// Sets the panel progress again 50 ms later from the current status, after the immediate
		// refreshUI.
		heatingShowPanel.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				heatingShowPanel.setProgress(getHeatTempId());
			}
		}, 50);
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		refreshUI();
		if (horWheelview != null)
		{
			// The sound preference is re-read on every resume, replacing the true set in
			// initSubView.
			horWheelview.setDefaultSoundEnable(ConfigUtils.getSoundEnable());
		}
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		heatingCircle = (SquareImageView) subFindViewById(R.id.heating_circle);
		tvRoomTemp = (TextView) subFindViewById(R.id.tv_room_temp);
		tvRoomTempUnit = (TextView) subFindViewById(R.id.tv_room_temp_unit);
		tvSetTemp = (TextView) subFindViewById(R.id.tv_set_temp);
		tvSetTempUnit = (TextView) subFindViewById(R.id.tv_set_temp_unit);
		llShortcutTimer = (LinearLayout) subFindViewById(R.id.ll_shortcut_timer);
		imvShortcutTimer = (ImageView) subFindViewById(R.id.imv_shortcut_timer);
		tvShortCutTimer = (TextView) subFindViewById(R.id.tv_shortcut_timer);
		tvDevTime = (TextView) subFindViewById(R.id.tv_dev_time);
		imvChildLock = (ImageView) subFindViewById(R.id.imv_child_lock);
		imvHeatingPower = (ImageView) subFindViewById(R.id.imv_heating_power);
		tvHeatingPower = (TextView) subFindViewById(R.id.tv_heating_power);
		imvWindow = (ImageView) subFindViewById(R.id.imv_window);
		imvPowerSave = (ImageView) subFindViewById(R.id.imv_heating_onoff);
		imvSetTimer = (ImageView) subFindViewById(R.id.imv_set_timer);
		heatingShowPanel = (HeatingShowPanel) subFindViewById(R.id.heatingShowPanel);
		horWheelview = (HorizontalWheelView) subFindViewById(R.id.hor_wheelview);
		llControl = (LinearLayout) subFindViewById(R.id.ll_control);
		listview = (ListView) subFindViewById(R.id.listview);

		heatingShowPanel.setUnit(MyUtils.getTempUintString(this));
		tvSetTempUnit.setText(MyUtils.getTempUintString(this));
		tvRoomTempUnit.setText(MyUtils.getTempUintString(this));
		mDataAdapter = new SetTempDataAdapter();
		listview.setAdapter(mDataAdapter);

		// One entry per step from min to max inclusive; for example, a 5-degree range with a 0.5
		// step gives 11 entries.
		tempValues = new float[(int) ((HeatingValveStat.HEATING_TEMP_MAX - HeatingValveStat.HEATING_TEMP_MIN) / HeatingValveStat.HEATING_TEMP_STUP) + 1];
		heatingShowPanel.setMinProgress(0);
		heatingShowPanel.setMaxProgress(tempValues.length - 1);
		dispItems = new String[tempValues.length];
		String unit = MyUtils.getTempUintString(this);
		for (int i = 0; i < dispItems.length; i++)
		{
			// Each value is rounded to one decimal so that the exact comparisons in getHeatTempId
			// can match the device's tenths.
			tempValues[i] = MyUtils.getFormat(HeatingValveStat.HEATING_TEMP_MIN + i * HeatingValveStat.HEATING_TEMP_STUP, 1).floatValue();
			dispItems[i] = MyUtils.getDisplayTemp(this, tempValues[i]) + unit;
		}

		// The first and last positions show label strings instead of numbers; setHeatTemp relies
		// on this to change the text style.
		dispItems[0] = getString(R.string.heating_temp_min);
		dispItems[dispItems.length - 1] = getString(R.string.heating_temp_max);

		horWheelview.setMaxValue(dispItems.length - 1);
		horWheelview.setValue(0);
		horWheelview.setWrapSelectorWheel(false);
		horWheelview.setDisplayedValues(dispItems);
		horWheelview.setWheelItemCount(5);
		horWheelview.setNormalTextColor(main_color);
		// When scrolling ends, the chosen value is committed in tenths (21.5 becomes 215) and sent
		// with the other temperatures.
		horWheelview.setOnValueChangeFinishListener(new HorizontalWheelView.OnValueChangeFinishListener()
		{
			@Override
			public void onValueChange(HorizontalWheelView picker, int index)
			{
				Log.Activity.e("temp = " + tempValues[index] * 10);
				if (heatingValveStat == null)
				{
					AlertToast.showAlert(HeatingValveControlActivity.this, getString(R.string.sys_dev_offline));
					return;
				}
				heatingValveStat.manual_temp = (short) (tempValues[index] * 10);
				refreshHeatingTempOnoff();
			}
		});
		// Fires during scrolling for a live preview. Moving onto or off index 0 (the minimum)
		// cancels any shortcut timer, because the on/off meaning of that timer flips.
		horWheelview.setOnValueChangedListener(new HorizontalWheelView.OnValueChangeListener()
		{
			@Override
			public void onValueChange(HorizontalWheelView picker, int oldVal, int newVal)
			{
				setHeatTemp(newVal);
				if (oldVal == 0 && newVal != 0)
				{
					clearCutDownTime(slave.shortcuts_onoff);
				}
				else
				{
					if (oldVal != 0 && newVal == 0)
					{
						clearCutDownTime(slave.shortcuts_onoff);
					}
				}
			}
		});

		horWheelview.setDefaultSoundEnable(true);
		tvHeatingPower.setVisibility(View.GONE);

		initAnim();
		// Clicks on these two views are routed to baseViewOnClickListerCallBack.
		setSubViewOnClickListener(imvPowerSave);
		setSubViewOnClickListener(imvSetTimer);
	}

	private void initAnim()
	{
		if (rotateAnimation == null)
		{
			// One full turn about the view's centre every 5 seconds, repeated without end; the
			// identity interpolator keeps the speed constant.
			rotateAnimation = new RotateAnimation(0, 360 * 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration((long) (1000 * 1.0f * 5));
			rotateAnimation.setRepeatCount(-1);
			rotateAnimation.setInterpolator(new Interpolator()
			{
				@Override
				public float getInterpolation(float input)
				{
					return input;
				}
			});
			rotateAnimation.setFillAfter(true);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId())
		{
			case R.id.imv_set_timer:
				setShortCutTimer();
			break;
			case R.id.imv_heating_onoff:
				setHeatingPower();
			break;
			default:
				break;
		}
	}

	/**
	 * Drops the set temperature to the minimum only when it is above it, so the button only turns
	 * heating down. It then clears any timer and sends the temperatures.
	 */
	private void setHeatingPower()
	{
		if (heatingValveStat == null)
		{
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
		}
		else
		{
			if (heatingValveStat.manual_temp > HeatingValveStat.HEATING_TEMP_MIN * 10)
			{
				heatingValveStat.manual_temp = (short) (HeatingValveStat.HEATING_TEMP_MIN * 10);
			}

			clearCutDownTime(slave.shortcuts_onoff);
			refreshHeatingTempOnoff();
		}
	}

	final void refreshHeatingTempOnoff()
	{
		// Redraws the on/off state and wheel first, then sends the manual, heat and economy
		// temperatures together as one HeatingValveTemp.
		refreshHeatingOnoffTemp();
		if (heatingValveStat == null)
		{
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
		}
		else
		{
			HeatingValveTemp heatingValveTemp = new HeatingValveTemp();
			heatingValveTemp.manual_temp = heatingValveStat.manual_temp;
			heatingValveTemp.heat_temp = heatingValveStat.heat_temp;
			heatingValveTemp.economy_temp = heatingValveStat.economy_temp;
			if (MyUtils.isArrayEmpty(mGroupHandles))
			{
				CLib.ClHeatingValveTempCtrl(handle, heatingValveTemp);
			}
			else
			{
				for (int h : mGroupHandles)
				{
					CLib.ClHeatingValveTempCtrl(h, heatingValveTemp);
				}
			}
			setPostHandlerRun();
		}
	}

	final void setChangeMode()
	{
		if (heatingValveStat == null)
		{
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
		}
		else
		{
			// Toggles the mode locally and redraws before sending it (1 for auto, 0 for manual),
			// so the screen reacts without waiting for the device.
			heatingValveStat.mode = !heatingValveStat.mode;
			refreshMode();
			byte mode = (byte) (heatingValveStat.mode ? 1 : 0);
			if (MyUtils.isArrayEmpty(mGroupHandles))
			{
				CLib.ClHeatingValveCtrl(handle, HeatingValue.ACT_HEATING_VALVE_MODE, mode);
			}
			else
			{
				for (int h : mGroupHandles)
				{
					CLib.ClHeatingValveCtrl(h, HeatingValue.ACT_HEATING_VALVE_MODE, mode);
				}
			}
			setPostHandlerRun();
		}
	}

	/**
	 * Adds a single device-info entry to the more menu. Choosing it opens the info page with a
	 * DevInfo built from obj, whose nickname falls back to the serial number when the name is
	 * empty.
	 */
	private void initMoreMenu()
	{
		List<MoreMenuData> moreItems = new ArrayList<MoreMenuData>();
		moreItems.add(new MoreMenuData(R.drawable.img_rf_heating, getString(R.string.dev_info_title)));

		setMoreMenu(true, moreItems, new CustomDialogInterface.OnClickListener(){
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
				if (text.equals(getString(R.string.dev_info_title))) {
					if (obj != null) {
						DevInfo devInfo = new DevInfo();
						devInfo.is_slave = true;
						devInfo.sn = obj.sn;
						devInfo.handle = obj.handle;
						devInfo.nickname = TextUtils.isEmpty(obj.name) ? String.valueOf(obj.sn) : obj.name;
						devInfo.sub_type = obj.dev_info.sub_type;
						UIHelper.showEPlugDevInfoPage(HeatingValveControlActivity.this,
								devInfo);
					}
				}
			}
		});
	}

	class TempItemHodler
	{
		private View itemRoot;
		private LinearLayout itemContent;
		private TextView title;

		private TextView itemValue;
		private TextView itemTime1;
		private TextView itemTime2;
		private TextView itemTime3;
		private TextView itemTime4;
		private TextView itemTime5;

		public TempItemHodler(ViewGroup parent)
		{
			// Inflates one schedule row and caches its title, value and five time-period views.
			itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_heating_data_temp_set,
					parent, false);

			itemContent = (LinearLayout) subFindViewById(R.id.item_content, itemRoot);
			title = (TextView) subFindViewById(R.id.item_title, itemRoot);

			itemValue = (TextView) subFindViewById(R.id.item_value, itemRoot);
			itemTime1 = (TextView) subFindViewById(R.id.item_time_1, itemRoot);
			itemTime2 = (TextView) subFindViewById(R.id.item_time_2, itemRoot);
			itemTime3 = (TextView) subFindViewById(R.id.item_time_3, itemRoot);
			itemTime4 = (TextView) subFindViewById(R.id.item_time_4, itemRoot);
			itemTime5 = (TextView) subFindViewById(R.id.item_time_5, itemRoot);
		}

		/**
		 * 页面跳转
		 * @param position
		 */
		private void setBarOnclickListenre(final int position)
		{
			// Tapping a row opens HeatingAutoSettingActivity for that day position, also passing
			// the group handles and title when a group is being controlled.
			itemContent.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					Intent it = new Intent(HeatingValveControlActivity.this, HeatingAutoSettingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("handle", handle);
					bundle.putInt("position", position);
					if (!MyUtils.isArrayEmpty(mGroupHandles)) {
						bundle.putIntArray("handles", mGroupHandles);
						bundle.putString("showedTitle", mGroupTitle);
					}
					it.putExtras(bundle);
					startActivity(it);
				}
			});
		}
	}

	/**
	 * Lists one row per day_period entry; it is empty when there is no HeatingValue or no periods.
	 */
	public class SetTempDataAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return heatingValue != null && heatingValue.day_period != null ? heatingValue.day_period.length : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return heatingValue != null && heatingValue.day_period != null ? heatingValue.day_period[position] : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TempItemHodler hodler;
			// A recycled row reuses the holder stored in its tag; new rows store their holder
			// there.
			if (convertView != null)
			{
				hodler = (TempItemHodler) convertView.getTag();
			}
			else
			{
				hodler = new TempItemHodler(parent);
				convertView = hodler.itemRoot;
				convertView.setTag(hodler);
			}

			HeatingValveDayPeriod item = null;
			if (heatingValue != null && heatingValue.day_period != null)
			{
				item = heatingValue.day_period[position];
			}

			// Day titles are taken from week_array by position, so the array needs at least as
			// many entries as day_period.
			String[] title = HeatingValveControlActivity.this.getResources().getStringArray(R.array.week_array);
			hodler.title.setText(title[position]);
			if (item != null)
			{
				hodler.itemTime1.setText(item.getHotTimePeriod1Desc(false));
				hodler.itemTime2.setText(item.getEconomicTimePeriod1Desc(false));
				hodler.itemTime3.setText(item.getHotTimePeriod2Desc(false));
				hodler.itemTime4.setText(item.getEconomicTimePeriod2Desc(false));
				hodler.itemTime5.setText(item.getHotTimePeriod3Desc(false));
				// Every row shows the same hot and economy temperatures from the current status;
				// only the time periods differ per day.
				hodler.itemValue.setText(heatingValveStat.getHotEconTemp(HeatingValveControlActivity.this));
			}

			hodler.setBarOnclickListenre(position);

			return convertView;
		}

	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle)
	{
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event,
				obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);

		// Events 1 to 4 and 11 redraw and check device status, and 30 only redraws. 1298 shows a
		// failure toast and ends the post-command hold at once, so the real device values replace
		// the rejected ones.
		switch (event)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
				refreshUI();
				checkStatus(event, obj_handle, devInfo);
			break;
			case 1298:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				isCanRefreshUI = true;
				refreshUI();
			break;
			case 30:
				refreshUI();
			break;
			default:
			break;
		}
	}
}
