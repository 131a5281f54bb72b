/*
 * Shows and controls one gas water heater, found through CLib by the "handle" intent extra, as a
 * dial with a needle, state icons, a water count and two small squares for mode and fire mode.
 * initViews fills static labels into the view fields that initSubView binds. initData then
 * re-reads the device and paints its current state; it runs at creation and again on most success
 * callbacks. The three operation buttons open a mode chooser, open a temperature wheel that also
 * moves the needle, or send a clear-count command. Each command's non-zero return is shown through
 * CLib.showRSErro, and CallbackHandler reports the later outcome as a toast.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.IaWaterHeaterA9;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.VibratorUtil;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppliChiffo1Activity extends BaseActivity
{

	/**
	 * Intent extras; when they are null, handle stays 0 and dev stays null, so initData paints
	 * nothing.
	 */
	private Bundle Extras;
	DevInfo dev;
	private IaWaterHeaterA9 waterA9;
	/**
	 * Key passed to CLib.DevLookup and CLib.UserLookup, and forwarded as the "handle" extra to the
	 * screens the menu opens.
	 */
	int handle;
	private ImageView aircleaner_imageview_needle;

	/**
	 * The needle's resting angle, which setFillAfter keeps after each rotation; the next rotation
	 * starts from here.
	 */
	private float mNeedleCurrentDegree = 0;
	/**
	 * Target angle that calcuNextDegree derives from a temperature.
	 */
	private float mNeedleNextDegree = 0;
	View view_oper, view_power, view_center_main, view_main_content,view_no_content;
	TextView txt_oncontent_desp;
	TextView txt_small_left_desp, txt_small_left_num, txt_small_left_unit, txt_small_right_desp, txt_small_right_num, txt_small_right_unit;
	TextView txt_now_w_desp, txt_now_w, txt_timer_desp;
	TextView txt_state, txt_center_desp, txt_center_num, txt_center_num_unit;
	TextView txt_pm0, txt_pm50, txt_pm100, txt_pm150, txt_pm200, txt_pm300, txt_pm500;
	ImageView img_state, img_state2, img_state3, img_state4, img_state5;
	Button btn_on, btn_off;
	View lay_rainbow;
	View view_left, view_oper3, view_oper4, view_right;
	TextView txt_timer, txt_wind, txt_ultr, txt_anion;
	Button btn_timer, btn_wind, btn_ultr, btn_anion;
	TimeOutThread timeout;

	/**
	 * Target temperature in ℃, kept locally; the wheel limits it to 35..65. Both the centre number
	 * and the needle are drawn from it rather than from a device reading.
	 */
	int temper_set = 45;
	/**
	 * Copied from temper_set_last at the start of every needle rotation.
	 */
	int temper_cur;
	/**
	 * Temperature of the last rotation to start; it sets the length of the next one.
	 */
	int temper_set_last;

	/**
	 * True only until the first needle rotation, which gets the short ANIMATION_DURATION_FIRST.
	 */
	private boolean is_fisrt_show_anim = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_application);
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			// Falls back to 0 when the extra is absent.
			handle = Extras.getInt("handle", 0);
			dev = CLib.DevLookup(handle);
		}
		// initViews must come before initData so that live device values overwrite the placeholder
		// texts it writes.
		initViews();
		initTitle();
		setTitle("前锋A9燃气热水器");
		initData();
	}

	@Override
	protected void initSubView()
	{
		view_power = findViewById(R.id.rel_power);
		lay_rainbow = findViewById(R.id.layout_dash_rainbow);
		view_main_content = findViewById(R.id.rel_main_content);
		view_no_content = findViewById(R.id.rel_no_content);
		txt_oncontent_desp = (TextView) findViewById(R.id.TextView_no_content);
		view_oper = findViewById(R.id.lin_oper);
		view_center_main = findViewById(R.id.rel_main_dash_rainbow);
		txt_pm0 = (TextView) findViewById(R.id.txt_pm0_rainbow);
		txt_pm50 = (TextView) findViewById(R.id.txt_pm50_rainbow);
		txt_pm100 = (TextView) findViewById(R.id.txt_pm100_rainbow);
		txt_pm150 = (TextView) findViewById(R.id.txt_pm150_rainbow);
		txt_pm200 = (TextView) findViewById(R.id.txt_pm200_rainbow);
		txt_pm300 = (TextView) findViewById(R.id.txt_pm300_rainbow);
		txt_pm500 = (TextView) findViewById(R.id.txt_pm500_rainbow);
		btn_on = (Button) findViewById(R.id.butt_power_on);
		btn_off = (Button) findViewById(R.id.butt_power_off);

		img_state = (ImageView) findViewById(R.id.img_state_rainbow);
		img_state2 = (ImageView) findViewById(R.id.img_state_rainbow2);
		img_state3 = (ImageView) findViewById(R.id.img_state_rainbow3);
		img_state4 = (ImageView) findViewById(R.id.img_state_rainbow4);
		img_state5 = (ImageView) findViewById(R.id.img_state_rainbow5);
		txt_state = (TextView) findViewById(R.id.txt_state_rainbow);
		aircleaner_imageview_needle = (ImageView) findViewById(R.id.aircleaner_imageview_needle_rainbow);
		txt_center_desp = (TextView) findViewById(R.id.txt_main_center_desp);
		txt_center_num = (TextView) findViewById(R.id.txt_main_center_num_rainbow);
		txt_center_num_unit = (TextView) findViewById(R.id.txt_main_center_num_unit);
		txt_now_w_desp = (TextView) findViewById(R.id.rel_now_w_desp_rainbow);
		txt_now_w = (TextView) findViewById(R.id.txt_now_w_rainbow);
		txt_timer_desp = (TextView) findViewById(R.id.timer_info_rainbow);

		view_left = findViewById(R.id.rel_small_left);
		txt_small_left_desp = (TextView) findViewById(R.id.txt_small_left_desp);
		txt_small_left_num = (TextView) findViewById(R.id.txt_small_left);
		txt_small_left_unit = (TextView) findViewById(R.id.txt_small_left_unit);

		view_right = findViewById(R.id.rel_small_right);
		txt_small_right_desp = (TextView) findViewById(R.id.txt_small_right_desp);
		txt_small_right_num = (TextView) findViewById(R.id.txt_small_right);
		txt_small_right_unit = (TextView) findViewById(R.id.txt_small_right_unit);

		view_oper3 = findViewById(R.id.rel_oper_oper3);
		view_oper4 = findViewById(R.id.rel_oper_oper4);

		btn_timer = (Button) findViewById(R.id.button_timer);
		btn_wind = (Button) findViewById(R.id.button_wind);
		btn_ultr = (Button) findViewById(R.id.button_ultraviolet);
		btn_anion = (Button) findViewById(R.id.button_anion);
		txt_timer = (TextView) findViewById(R.id.txt_timer);
		txt_wind = (TextView) findViewById(R.id.txt_wind);
		txt_ultr = (TextView) findViewById(R.id.txt_ultr);
		txt_anion = (TextView) findViewById(R.id.txt_anion);
		
		// Only these three buttons are registered, and their ids are the ones
		// baseViewOnClickListerCallBack dispatches on.
		setSubViewOnClickListener(btn_timer);
		setSubViewOnClickListener(btn_wind);
		setSubViewOnClickListener(btn_ultr);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		if(null == v){
			return;
		}
		// The buttons are reused: the timer button sets the mode, the wind button sets the
		// temperature, and the ultraviolet button clears the water count.
		int id = v.getId();
		if (id == R.id.button_timer){
			onClickBtnPartten(v);
		}else if (id == R.id.button_wind){
			onClickBtnTemper(v);
		}else if (id == R.id.button_ultraviolet){
			onClickBtnClearwater(v);
		}
	}
	
	private void initViews()
	{
		view_center_main.setBackgroundResource(R.drawable.device_application_middle_bg);
		view_power.setVisibility(View.GONE);
		lay_rainbow.setVisibility(View.VISIBLE);
		// Dial labels run from 35 to 65 ℃ in 5 ℃ steps; each step is 50° of needle travel,
		// matching the DEGREE_ constants.
		txt_pm0.setText("35℃");
		txt_pm50.setText("40℃");
		txt_pm100.setText("45℃");
		txt_pm150.setText("50℃");
		txt_pm200.setText("55℃");
		txt_pm300.setText("60℃");
		txt_pm500.setText("65℃");
		txt_now_w_desp.setText("累计水量");
		txt_small_left_desp.setText("模式");
		txt_small_left_num.setText("自动");
		txt_small_left_num.setTextSize(16);
		txt_small_left_unit.setVisibility(View.GONE);
		txt_small_right_desp.setText("分段");
		txt_small_right_num.setText("全燃烧");
		txt_small_right_num.setTextSize(16);
		txt_small_right_unit.setVisibility(View.GONE);

		btn_timer.setBackgroundResource(R.drawable.controls_partten_selector);
		txt_timer.setText("设置模式");

		btn_wind.setBackgroundResource(R.drawable.controls_wind_selector);
		// Shows the initial target, so the text reads 45℃ until the user picks a new value.
		txt_wind.setText("设置水温:X℃".replace("X", temper_set + ""));

		btn_ultr.setBackgroundResource(R.drawable.controls_clean_selector);
		txt_ultr.setText("清空累计水量");

		// Only three operation slots are used, so the fourth is hidden.
		view_oper4.setVisibility(View.GONE);
	}

	private void initTitle()
	{
		List<MoreMenuData> MoreMenuItems = new ArrayList<MoreMenuData>();

		String controlCenter = getString(R.string.control_center);
		// With a device present, the first menu title comes from SlaveStatInfo.getDevInfoTitle
		// instead of the plain control-centre string.
		if (dev != null)
			controlCenter = SlaveStatInfo.getDevInfoTitle(this, 51);
		MoreMenuItems.add(new MoreMenuData(R.drawable.fun_dev_control_center, controlCenter));
		MoreMenuItems.add(new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings)));
		MoreMenuItems.add(new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about)));

		UserInfo user = CLib.UserLookup(handle);
		// Phone users get the phone_main_title item and everyone else gets the exit item;
		// MoreMenuListener tells them apart by this text.
		if (user != null && user.is_phone_user)
			MoreMenuItems.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title)));
		else
			MoreMenuItems.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit)));

		setMoreMenu(true, MoreMenuItems, new MoreMenuListener(this));
	}

	private void initData()
	{
		// Looks the device up on every call, so callbacks repaint from the latest state rather
		// than a stale reference.
		dev = CLib.DevLookup(handle);
		if (dev != null)
		{
			// Offline shows the no-content panel with the offline message and hides the dashboard
			// and operations; online restores them.
			if (!dev.is_online)
			{
				showLayoutNoContent(true, getString(R.string.sys_dev_offline));
			}
			else
			{
				showLayoutNoContent(false, getString(R.string.sys_dev_offline));
			}
			waterA9 = dev.waterHeaterA9;

			// Without heater data, the state from the last paint stays on screen.
			if (waterA9 != null)
			{
				setCenterData();
				drawNeedleOnDashboard();
				setLeftSmallSquare();
				setRightSmallSquare();
			}
		}
	}

	private void setCenterData()
	{
		txt_state.setVisibility(View.GONE);
		showStateImg();
		// The centre number is the local target, while the cumulative water count comes from the
		// device with an "L" suffix.
		txt_center_num.setText(temper_set + "");
		txt_now_w.setText(waterA9.count + "L");

	}

	/**
	 * Each icon is shown while its flag is true and hidden when the flag turns false.
	 */
	private void showStateImg()
	{
		// Clears the four icons first, so an icon whose flag is now false disappears; img_state2
		// is not touched here.
		img_state.setVisibility(View.GONE);
		img_state3.setVisibility(View.GONE);
		img_state4.setVisibility(View.GONE);
		img_state5.setVisibility(View.GONE);
		if (waterA9.wind_on)
		{
			img_state.setVisibility(View.VISIBLE);
			img_state.setImageResource(R.drawable.appli_wind);
		}

		if (waterA9.fire_on)
		{
			img_state3.setVisibility(View.VISIBLE);
			img_state3.setImageResource(R.drawable.appli_heater);
		}

		if (waterA9.little_on)
		{
			img_state4.setVisibility(View.VISIBLE);
			img_state4.setImageResource(R.drawable.appli_water_little);
		}

		if (waterA9.large_on)
		{
			img_state5.setVisibility(View.VISIBLE);
			img_state5.setImageResource(R.drawable.appli_water_large);
		}
	}

	private void setLeftSmallSquare()
	{
		// The mode text comes from the device object's own formatter.
		txt_small_left_num.setText(waterA9.getMode(getBaseContext()));
	}

	private void setRightSmallSquare()
	{
		txt_small_right_num.setText(waterA9.getFireMode(getBaseContext()));
	}

	public void onClickBtnPartten(View v)
	{
		showParttenChooser();
	}

	private void showParttenChooser()
	{
		// The index of each entry picks the constant assigned below, in this order; the
		// pre-checked index is always 0, whatever the current mode is.
		String[] modes = new String[] { "自动", "浴缸", "洗碗", "洗菜", "洗衣" };
		new CustomDialog(this).setTitle("请设置热水器模式").setCancelable(true).setSingleChoiceItems(modes, 0, new CustomDialogInterface.OnClickListener()
		{
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence text)
			{
				if (waterA9 != null)
				{
					if (which == 0)
					{
						waterA9.mode = IaWaterHeaterA9.MODEL_AUTO;
					}
					else if (which == 1)
					{
						waterA9.mode = IaWaterHeaterA9.AUTO_MODEL_OLD;
					}
					else if (which == 2)
					{
						waterA9.mode = IaWaterHeaterA9.MODEL_CHILD;
					}
					else if (which == 3)
					{
						waterA9.mode = IaWaterHeaterA9.MODEL_ENERGY;
					}
					else if (which == 4)
					{
						waterA9.mode = IaWaterHeaterA9.MODEL_HOT;
					}
					// Marks the device state changed before the command is sent.
					dev.stat_changed = true;
					int ret = CLib.ClSetWaterHeaterA9Mode(dev.handle, waterA9.mode);

					// A non-zero return is shown at once; a zero return waits for CallbackHandler,
					// whose mode-success case repaints through initData.
					if (ret != 0)
					{
						CLib.showRSErro(AppliChiffo1Activity.this, ret);
					}
				}
			}
		}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	public void onClickBtnTemper(View v)
	{
		showTemperChooser();

	}

	public void onClickBtnClearwater(View v)
	{
		if (dev != null)
		{
			// Uses the activity's handle field, and the result arrives later through
			// CallbackHandler.
			int ret = CLib.ClSetWaterheaterA9ClearCnt(handle);
			if (ret != 0)
			{
				CLib.showRSErro(getBaseContext(), ret);
			}
		}
	}

	private void showLayoutNoContent(boolean show, String msg)
	{
		if (show)
		{
			view_main_content.setVisibility(View.GONE);
			view_oper.setVisibility(View.GONE);
			view_no_content.setVisibility(View.VISIBLE);
			// A null message keeps whatever text the panel already had.
			if (msg != null)
				txt_oncontent_desp.setText(msg);
		}
		else
		{
			view_oper.setVisibility(View.VISIBLE);
			view_main_content.setVisibility(View.VISIBLE);
			view_no_content.setVisibility(View.GONE);
		}
	}

	private void showTemperChooser()
	{
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Reuses the time-picker layout and hides the desp and mins wheels, leaving only the hour
		// wheel as a temperature wheel.
		final View view = inflater.inflate(R.layout.plug_time_layout, null);
		WheelView desp = (WheelView) view.findViewById(R.id.desp);
		desp.setVisibility(View.GONE);

		final WheelView hours = (WheelView) view.findViewById(R.id.hour);
		// The adapter covers 35..65 inclusive, so item index 0 is 35 ℃.
		hours.setAdapter(new NumericWheelAdapter(35, 65));
		hours.setLabel("℃");
		hours.setCyclic(false);
		WheelView mins = (WheelView) view.findViewById(R.id.mins);
		mins.setVisibility(View.GONE);

		addChangingListener(hours, getString(R.string.appli_timer_unit));

		new CustomDialog(this).setTitle("请设置加热温度").setView(view).setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
		{

			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence text)
			{
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					// Turns the wheel index back into degrees; for example, item 10 gives 35 + 10
					// = 45 ℃.
					temper_set = 35 + hours.getCurrentItem();
					// The needle moves before the command is sent, so it shows the new target even
					// when ClSetWaterheaterA9Temper returns an error.
					drawNeedleOnDashboard();

					if (dev != null)
					{
						int ret = CLib.ClSetWaterheaterA9Temper(dev.handle, temper_set);
						if (ret != 0)
						{
							CLib.showRSErro(AppliChiffo1Activity.this, ret);
						}
						else
						{
							// The button label is updated only after a zero return.
							txt_wind.setText("设置水温:" + temper_set + "℃");
							// Starts a 35-second countdown whose ticks are posted to
							// myMessageHandler.
							timeout = new TimeOutThread(35);
							timeout.start();

						}

						
					}
				}
			}
		}).setNegativeButton(getString(R.string.common_cancle), null).show();

	}

	private void addChangingListener(final WheelView wheel, final String label)
	{

	}

	final void drawNeedleOnDashboard()
	{
		// Both steps use temper_set, so the needle always points at the local target.
		calcuNextDegree(temper_set);
		startRotateWithAnimation(mNeedleCurrentDegree, mNeedleNextDegree);
	}

	private void calcuNextDegree(int next)
	{
		// Gives 10° of rotation per ℃ starting from DEGREE_35: 35 → 30°, 50 → 180°, 65 → 330°.
		mNeedleNextDegree = (next - 35) * 10 + DEGREE_35;
	}

	private void startRotateWithAnimation(float needleCurrentDegree, float nextDegree)
	{
		temper_cur = temper_set_last;
		// Pivots on the centre of the needle image.
		RotateAnimation rotateAnimation = new RotateAnimation(needleCurrentDegree, nextDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// The first rotation lasts 50 ms, so on opening the needle snaps almost at once to the
		// initial target.
		if (is_fisrt_show_anim == true)
		{
			rotateAnimation.setDuration(AppliChiffo1Activity.ANIMATION_DURATION_FIRST);
			is_fisrt_show_anim = false;
		}
		else
		{
			// Later rotations take one second per ℃ of change; 45 → 50 takes 5000 ms, and an
			// unchanged target gives 0 ms.
			rotateAnimation.setDuration(Math.abs(temper_set - temper_set_last) * 1000);
		}
		// Keeps the needle at its end angle, which is why the next rotation can start from
		// mNeedleCurrentDegree.
		rotateAnimation.setFillAfter(true);
		aircleaner_imageview_needle.startAnimation(rotateAnimation);
		rotateAnimation.setAnimationListener(new AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
				temper_set_last = temper_set;
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The number shows the set temperature itself, the same value written by
				// setCenterData.
				txt_center_num.setText(temper_set + "");

			}
		});
		// Recorded at once rather than on animation end, so a new request during a rotation starts
		// from this target angle.
		mNeedleCurrentDegree = nextDegree;
	}

	@Override
	public void CallbackHandler(int type, int arg1, int arg2)
	{
		super.CallbackHandler(type, arg1, arg2);

		// Event codes from CLib: the success codes 1046, 1048, 1049 and 1050 repaint through
		// initData before the toast, 1047 only shows a toast, and the failure codes only show a
		// toast; 1051 and 1052 share one message.
		switch (type)
		{
			case 1046 :
			{
				initData();
				AlertToast.showAlert(getBaseContext(), "设置工作状态成功！");
			}
				break;
			case 1047 :
			{
				AlertToast.showAlert(getBaseContext(), "设置温度成功！");
			}
				break;
			case 1048 :
			{
				initData();
				AlertToast.showAlert(getBaseContext(), "设置模式成功！");

			}
				break;
			case 1049 :
			{

				initData();
				AlertToast.showAlert(getBaseContext(), "清除水量成功！");

			}
				break;
			case 1050 :
			{
				initData();
				AlertToast.showAlert(getBaseContext(), "设置燃烧分段成功！");

			}
				break;
			case 1051 :
			{
				AlertToast.showAlert(getBaseContext(), "抱歉，设置工作状态失败！");
			}
				break;
			case 1052 :
			{
				AlertToast.showAlert(getBaseContext(), "抱歉，设置工作状态失败！");
			}
				break;
			case 1053 :
			{
				AlertToast.showAlert(getBaseContext(), "抱歉，设置模式失败！");
			}
				break;
			case 1054 :
			{
				AlertToast.showAlert(getBaseContext(), "抱歉，清除水量失败！");
			}
				break;
			case 1055 :
			{
				AlertToast.showAlert(getBaseContext(), "抱歉，设置燃烧分段失败！");
			}
				break;

		}
	}

	protected void voicePlay()
	{
		// 根据手机当前模式处理
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Only the normal ringer mode plays the sound; silent and vibrate modes both vibrate
		// instead.
		switch (audioManager.getRingerMode())
		{
			case AudioManager.RINGER_MODE_NORMAL :
				startMediaPlayer(); // 震铃并鸣音
				break;
			default :
				VibratorUtil.Vibrate(this, RAINBOW_VIBRATOR_MITIME); // 震动
				break;
		}
	}

	private void startMediaPlayer()
	{
		// The local starts as null, so the branch below always runs and every call builds and
		// plays its own player.
		MediaPlayer mMediaPlayer = null;
		// 创建一个mediaplayer
		if (mMediaPlayer == null)
		{
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Each player releases itself when playback completes.
			mMediaPlayer.setOnCompletionListener(beepListener);
			// 读入一个音频文件，并设置到mmediaplayer中
			AssetFileDescriptor file = this.getResources().openRawResourceFd(R.raw.rainbow);
			try
			{
				mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				// Plays at one tenth of full volume on both channels.
				mMediaPlayer.setVolume(0.1f, 0.1f);
				mMediaPlayer.prepare();
			}
			catch (IOException ioe)
			{
				mMediaPlayer = null;
			}
		}
		// 播放声音
		mMediaPlayer.start();
	}

	/**
	 * Releases the player handed in, so each one-shot player created by startMediaPlayer is freed
	 * after it finishes.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer mediaPlayer)
		{
			mediaPlayer.release();
		}
	};

	// 设置倒计时
	public class TimeOutThread extends Thread
	{
		/**
		 * Set by setStop from outside, or by run itself once the countdown reaches zero; the loop
		 * checks it before each tick.
		 */
		private boolean stop = false;
		private int time;

		public void setStop(boolean stop)
		{
			this.stop = stop;
		}

		public boolean getStop()
		{
			return this.stop;
		}

		public void setTime(int time)
		{
			this.time = time;
		}

		public int getTime()
		{
			return this.time;
		}

		public TimeOutThread()
		{
			this.time = 0;
		}

		public TimeOutThread(int time)
		{
			this.time = time;
		}

		@Override
		public void run()
		{
			// Each pass with time > 0 posts a DEADTIME message carrying the remaining seconds,
			// sleeps one second and decrements; at zero it posts one TIMEOUT and ends.
			// TimeOutThread(35) therefore posts 35 down to 1, then TIMEOUT.
			while (!stop)
			{
				try
				{
					if (time > 0)
					{
						Message msg = new Message();
						msg.what = MSGWHAT_DEADTIME;
						msg.arg1 = time;
						myMessageHandler.sendMessage(msg);

						Thread.sleep(1000);
					}
					else
					{
						Message msg = new Message();
						msg.what = MSGWHAT_TIMEOUT;
						myMessageHandler.sendMessage(msg);

						this.stop = true;
						break;
					}
				}
				catch (InterruptedException e)
				{
					// Restores the interrupt flag and goes on counting; with the flag set, later
					// sleep calls throw straight away, so the remaining ticks are posted without a
					// one-second gap.
					Thread.currentThread().interrupt();
				}

				time--;
			}
		}
	}

	/**
	 * Built without a Looper argument during activity construction, so it uses the main thread's
	 * Looper and the countdown's messages are handled on the UI thread; both message kinds are
	 * accepted with no action.
	 */
	Handler myMessageHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSGWHAT_DEADTIME :
					break;
				case MSGWHAT_TIMEOUT :
					break;
				default :
			}
			return true;
		}
	});

	private static final int MSGWHAT_DEADTIME = 0x0100;
	/**
	 * The timeout code is one above the tick code, keeping the two distinct in the switch.
	 */
	private static final int MSGWHAT_TIMEOUT = MSGWHAT_DEADTIME + 1;

	/**
	 * Passed to VibratorUtil.Vibrate as the vibration length when the ringer is not in normal
	 * mode.
	 */
	private static final int RAINBOW_VIBRATOR_MITIME = 3000;
	private static final short ANIMATION_DURATION_FIRST = 50;

	/**
	 * Needle angles for the seven dial labels, 50° apart; only DEGREE_35 is read, as the base for
	 * calcuNextDegree.
	 */
	public static final short DEGREE_35 = 30;
	public static final short DEGREE_40 = DEGREE_35 + 50;
	public static final short DEGREE_45 = DEGREE_40 + 50;
	public static final short DEGREE_50 = DEGREE_45 + 50;
	public static final short DEGREE_55 = DEGREE_50 + 50;
	public static final short DEGREE_60 = DEGREE_55 + 50;
	public static final short DEGREE_65 = DEGREE_60 + 50;

	/**
	 * Matches the clicked menu item by its text rather than its position, so the titles built in
	 * initTitle must equal these string resources.
	 */
	static class MoreMenuListener implements CustomDialogInterface.OnClickListener
	{
		final AppliChiffo1Activity activity;

		MoreMenuListener(AppliChiffo1Activity appliChiffo1Activity)
		{
			activity = appliChiffo1Activity;
		}

		@Override
		public void onClick(CustomDialogInterface dialog, int position, CharSequence msg)
		{
			if (SlaveStatInfo.is_gateway_title(activity, msg))
			{
				if (activity.dev != null)
				{
					// Uses the slave at idx_slave in objs; DevInfoActivity opens only when that
					// slave's status is 2, and otherwise an offline toast is shown.
					Slave slave = activity.dev.objs == null ? null : (Slave) activity.dev.objs[activity.dev.idx_slave];
					if (slave != null && slave.status == 2)
					{
						Intent intent = new Intent(activity, DevInfoActivity.class);
						intent.putExtra("slave_handle", slave.handle);
						intent.putExtra("slave_sn", slave.sn);
						intent.putExtra("slave_name", slave.name);
						intent.putExtra("slave_type", slave.dev_type);
						activity.startActivity(intent);
					}
					else
					{
						AlertToast.showAlert(activity, activity.getString(R.string.sys_dev_offline));
					}
				}

			}
			else if (msg.equals(activity.getString(R.string.phone_more_problems)))
			{
				// no action for this item
			}
			else if (msg.equals(activity.getString(R.string.sys_settings_about)))
			{
				// Passes the handle so the about screen can look up the same device.
				Intent intent = new Intent();
				intent.putExtra("handle", activity.handle);
				intent.setClass(activity, AppAboutActivity.class);
				activity.startActivity(intent);

			}
			else if (msg.equals(activity.getString(R.string.phone_more_exit)))
			{
				// Passes handle and username only when a user is found, then finishes this screen.
				Intent intent = new Intent(activity, SwitchAccountActivity.class);
				UserInfo user = CLib.UserLookup(activity.handle);
				if (user != null)
				{
					intent.putExtra("handle", activity.handle);
					intent.putExtra("username", user.username);
				}
				activity.startActivity(intent);
				activity.finish();
			}
			else if (msg.equals(activity.getString(R.string.system_settings)))
			{
				Intent intent = new Intent(activity, SystemSettingsActivity.class);
				intent.putExtra("handle", activity.handle);
				activity.startActivity(intent);

			}
			else if (msg.equals(activity.getString(R.string.more_secrety)))
			{
				// 绑定手机
				activity.dev = CLib.DevLookup(activity.handle);
				// Nothing happens when the device is gone; an offline net_type shows a toast
				// instead of opening a bind screen.
				if (activity.dev != null)
				{
					int login_type = activity.dev.login_type;
					if (activity.dev.net_type == DevInfo.NT_DEVICE_OFFLINE)
					{
						AlertToast.showAlert(activity, activity.getString(R.string.sys_dev_off_line));
					}
					else
					{
						Log.BindPhone.i(String.format("登陆类型： login_type=%d, net_type=%d", login_type, activity.dev.net_type));
						// Unbound and normal logins go to the tip screen with their login type,
						// bound logins go to the tab screen, and any other login type does
						// nothing.
						if (login_type == DevInfo.LT_UNBIND || login_type == DevInfo.LT_NORMAL)
						{
							Intent intent = new Intent(activity, BindPhoneTipActivity.class);
							intent.putExtra("handle", activity.handle);
							intent.putExtra("login_type", login_type);
							activity.startActivity(intent);

						}
						else if (login_type == DevInfo.LT_BIND)
						{
							Intent intent = new Intent(activity, BindPhoneTabActivity.class);
							intent.putExtra("handle", activity.handle);
							activity.startActivity(intent);
						}
					}
				}
			}
			else if (msg.equals(activity.getString(R.string.phone_main_title)))
			{
				// Sets the shared BaseActivity flag before finishing, so it is already set when
				// the next screen appears.
				BaseActivity.showBindTip = true;
				activity.finish();
			}
		}
	}
}
