/*
 * Drives a heating dashboard for one device, with a circular seek bar and four status icons, and
 * sends set-point changes back through ChiffoWall. refresh runs from onStart and from any message
 * posted to the public Handler. It reads the latest ChiffoWall state for the handle given to
 * setHandle, then redraws the mode label color, the icons, the current temperature, the slider
 * range and the set point. The floor/radiator flag is shared state: showStatesWater writes it
 * during each redraw, and setMinMaxTemper and the plus/minus listeners read it. The drawing
 * methods each return early while their view is still null, so nothing is drawn before
 * onCreateView.
 */
package com.galmevo.chiffoWall;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ChiffoDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CircularSeekBar;
import com.ixnezo.view.CircularSeekBar.ClickMinusListener;
import com.ixnezo.view.CircularSeekBar.ClickPlusListener;
import com.ixnezo.view.CircularSeekBar.FinishProgressListener;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class fragmentCenterFloorControl extends Fragment
{
	private TextView txt_cur_temper;
	private TextView txt_cur_temper_unit;
	private TextView txt_mode;
	CircularSeekBar cirSeekbar;
	private DevInfo dev;
	private int color_disable, color_on;

	private ImageView img_fan, img_flame, img_heatmode, img_pump;
	private AnimationDrawable anim_fan, anim_flame, anim_heat_floor,
			anim_pump;
	/**
	 * Latest device state, read by every drawing method and listener. It stays null until a
	 * refresh finds a master device with UDP info, and a later failed lookup does not clear it, so
	 * the last state seen stays shown.
	 */
	ChiffoWall chiffoInfo;
	/**
	 * Used both for the UserManager lookup and as the first argument of every ChiffoWall control
	 * call. It is 0 until setHandle is called, so setHandle belongs before onStart.
	 */
	int handle;
	// true for floor heating (25-60), false for radiator (30-80)
	boolean is_mode_floor = true;

	private Resources res;

	public void setHandle(int handle)
	{
		this.handle = handle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View baseView = inflater.inflate(R.layout.chiffo_center_dash,
				container, false);
		initSubview(baseView);
		return baseView;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		refresh();
	}

	/**
	 * Built with the Handler(Callback) constructor, so messages run on the looper of the thread
	 * that constructs the fragment. Any message, whatever its what field, triggers a full refresh,
	 * and returning false lets the Handler's own handleMessage run afterwards.
	 */
	public Handler Handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message arg0)
		{
			refresh();
			return false;
		}
	});

	public void refresh()
	{
		getDevInfo();
		showCenterDisplay();
	}

	/**
	 * If the user lookup returns null, dev keeps its previous value; if dev or its UDP info is
	 * null, chiffoInfo keeps its previous value. The seek bar is disabled when there is no state,
	 * the device is off, or ChiffoDev.isF1Temper is true for the current heater and water
	 * temperatures.
	 */
	private void getDevInfo()
	{
		UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
		if(user != null)
			dev = user.getMasterDeviceInfo(); 
		if (dev != null && dev.com_udp_info != null)
		{
			chiffoInfo = (ChiffoWall) dev.com_udp_info.device_info;
		}

		if (cirSeekbar != null)
		{
			boolean isf1 = chiffoInfo != null
					&& ChiffoDev.isF1Temper(chiffoInfo.heater_current_temp,
					chiffoInfo.water_current_temp);
			if (chiffoInfo == null || !chiffoInfo.is_on || isf1)
			{
				cirSeekbar.setAllEnable(false);
			}
			else
			{
				cirSeekbar.setAllEnable(true);
			}

			if (chiffoInfo != null)
			{
				System.out.println("------chiffoInfo.heater_setting_temp: "
						+ chiffoInfo.heater_setting_temp);
			}
		}
	}

	/**
	 * Order matters: showStates runs showStatesWater, which sets is_mode_floor before
	 * setMinMaxTemper reads it, so the range follows the circuit reported in this same refresh.
	 * The set point is applied last, after the range.
	 */
	private void showCenterDisplay()
	{
		showMode();
		showStates();
		showCurTemper();
		setMinMaxTemper();
		setSetTemper();
	}

	private void showMode()
	{
		if (txt_mode == null)
			return;
		// Only the case of device on with heater mode on gets the on color; everything else,
		// including no state yet, gets the disabled color.
		if (chiffoInfo == null || !chiffoInfo.is_on)
		{
			txt_mode.setTextColor(color_disable);
		}
		else
		{
			if (chiffoInfo.is_heater_mode_on)
			{
				txt_mode.setTextColor(color_on);
			}
			else
			{
				txt_mode.setTextColor(color_disable);
			}
		}
	}

	/**
	 * While the device is off, the seek bar keeps whatever progress it last had.
	 */
	private void setSetTemper()
	{
		if (cirSeekbar != null && chiffoInfo != null && chiffoInfo.is_on)
		{
			cirSeekbar.setCirProcess(chiffoInfo.heater_setting_temp);
		}
	}

	private void setMinMaxTemper()
	{
		if (cirSeekbar == null)
			return;
		// Example: radiator working makes showStatesWater set the flag false, giving 30..80. When
		// neither circuit is working the flag is reset to true and 25..60 applies.
		if (is_mode_floor)
		{
			cirSeekbar.setCirMinProcess(25);
			cirSeekbar.setCirMaxProcess(60);
		}
		else
		{
			cirSeekbar.setCirMinProcess(30);
			cirSeekbar.setCirMaxProcess(80);
		}
	}

	private void showCurTemper()
	{
		if (txt_cur_temper == null || txt_cur_temper_unit == null)
			return;
		// With no state or the device off, fixed text is shown in the disabled color and the unit
		// label is removed from layout with GONE.
		if (chiffoInfo == null || !chiffoInfo.is_on)
		{
			String cenStr = "待机";
			txt_cur_temper.setText(cenStr);
			txt_cur_temper.setTextColor(color_disable);
			txt_cur_temper_unit.setVisibility(View.GONE);
		}
		else
		{
			String tem = ChiffoDev.getTemperBCDShow(chiffoInfo.heater_current_temp);
			txt_cur_temper.setText(tem + "");
			txt_cur_temper.setTextColor(color_on);
			txt_cur_temper_unit.setVisibility(View.VISIBLE);
		}
	}

	private void showStates()
	{
		showStatesFan();
		showStatesFlame();
		showStatesWater();
		showStatesPump();
	}

	private void showStatesFan()
	{
		if (img_fan == null)
			return;
		// Each icon shows its plain drawable when there is no state, the device is off or its own
		// working flag is false. Otherwise the AnimationDrawable from setAnims becomes the image
		// and is started.
		if (chiffoInfo == null || !chiffoInfo.is_on || !chiffoInfo.is_fan_working)
		{
			Drawable drawable = res.getDrawable(R.drawable.chiffo_fan);
			img_fan.setImageDrawable(drawable);
			stopAnims(anim_fan);
		}
		else
		{
			img_fan.setImageDrawable(anim_fan);
			startAnims(anim_fan);
		}
	}

	private void showStatesFlame()
	{
		if (img_flame == null)
			return;
		if (chiffoInfo == null || !chiffoInfo.is_on
				|| !chiffoInfo.is_fire_working)
		{
			Drawable drawable = res.getDrawable(R.drawable.chiffo_flame);
			img_flame.setImageDrawable(drawable);
			stopAnims(anim_flame);
		}
		else
		{
			img_flame.setImageDrawable(anim_flame);
			startAnims(anim_flame);
		}
	}

	private void showStatesWater()
	{
		if (img_heatmode == null)
			return;
		// Cases are checked in order, so floor working wins even if radiator also reports working.
		// The radiator case switches to the radiator range, and both other cases use the floor
		// range. In the floor case the chiffo_floorheat3 drawable is set on the view while
		// anim_heat_floor is started.
		if (chiffoInfo != null && chiffoInfo.is_on
				&& chiffoInfo.is_floor_heat_working)
		{
			Drawable drawable = res.getDrawable(R.drawable.chiffo_floorheat3);
			startAnims(anim_heat_floor);
			img_heatmode.setImageDrawable(drawable);
			is_mode_floor = true;
		}
		else if (chiffoInfo != null && chiffoInfo.is_on
				&& chiffoInfo.is_radiator_working)
		{
			Drawable drawable = res.getDrawable(R.drawable.chiffo_radiator3);
			img_heatmode.setImageDrawable(drawable);
			is_mode_floor = false;
		}
		else
		{
			Drawable drawable = res.getDrawable(R.drawable.chiffo_floorheat);
			stopAnims(anim_heat_floor);
			img_heatmode.setImageDrawable(drawable);
			is_mode_floor = true;
		}
	}

	private void showStatesPump()
	{
		if (img_pump == null)
			return;
		if (chiffoInfo != null && chiffoInfo.is_on && chiffoInfo.is_pump_working)
		{
			img_pump.setImageDrawable(anim_pump);
			startAnims(anim_pump);
		}
		else
		{
			Drawable drawable = res.getDrawable(R.drawable.chiffo_pump);
			stopAnims(anim_pump);
			img_pump.setImageDrawable(drawable);
		}
	}

	/**
	 * res must be set first, since setAnims and initColors read it. initColors must run before
	 * setCircleSeekAttr, which uses color_on for the small circle.
	 */
	private void initSubview(View baseView)
	{
		res = getResources();
		txt_mode = (TextView) baseView.findViewById(R.id.txt_mode);
		cirSeekbar = (CircularSeekBar) baseView.findViewById(R.id.cir_seekbar);
		txt_cur_temper = (TextView) baseView.findViewById(R.id.txt_cir_centi);
		txt_cur_temper_unit = (TextView) baseView.findViewById(R.id.txt_cir_centi_unit);
		img_fan = (ImageView) baseView.findViewById(R.id.img_1);
		img_flame = (ImageView) baseView.findViewById(R.id.img_2);
		img_heatmode = (ImageView) baseView.findViewById(R.id.img_3);
		img_pump = (ImageView) baseView.findViewById(R.id.img_4);

		txt_mode.setText("供暖");

		setAnims();
		initColors();
		setCircleSeekAttr();
		setViewsByScreen();
	}

	/**
	 * Skipped when not attached to an activity. Example: a 1080 px wide display gives a small
	 * circle radius of 1080/16 = 67.5. It also passes MyUtils.px2dip of 1080/6 = 180 to
	 * setTextSize, which takes sp.
	 */
	private void setViewsByScreen()
	{
		if (getActivity() == null)
			return;
		Display dis = getActivity().getWindowManager().getDefaultDisplay();
		int width = dis.getWidth();
		System.out.println("---width / 16f: " +width /16f);
		cirSeekbar.setSmallCircleR(width /16f);
		txt_cur_temper.setTextSize(MyUtils.px2dip (CLibApplication.getAppContext(), width/6f));
	}

	private void setCircleSeekAttr()
	{
		cirSeekbar.setSmallCircleColor(color_on);

		// On release, the value is truncated for the command (47.8 sends 47) while the raw float
		// is re-applied as progress. Ignored without state or while off.
		cirSeekbar.setProgressChangeFinishListener(new FinishProgressListener()
		{
			@Override
			public void finishProgressListener(float process)
			{
				if (chiffoInfo != null && chiffoInfo.is_on)
				{
					ChiffoWall.ChiffoCtrlHeaterModeTemp(handle, (int)process);
					cirSeekbar.setCirProcess(process);
				}
			}
		});

		cirSeekbar.setClickMinusListener(new ClickMinusListener()
		{
			@Override
			public void clickMinusListener()
			{
				// A step-down is sent only above the current range's lower bound, comparing with
				// the set point from the last refresh. In floor mode 26 sends and 25 does not; in
				// radiator mode the bound is 30.
				if (chiffoInfo != null && chiffoInfo.is_on)
				{
					if (is_mode_floor)
					{
						if (chiffoInfo.heater_setting_temp > 25)
						{
							ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle, false);
						}
					}
					else
					{
						if (chiffoInfo.heater_setting_temp > 30)
						{
							ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle, false);
						}
					}
				}
			}
		});

		cirSeekbar.setClickPlusListener(new ClickPlusListener()
		{
			@Override
			public void clickPlusListener()
			{
				// Mirrors minus with upper bounds of 60 for floor and 80 for radiator, passing
				// true to the same ChiffoWall call; for example, floor at 60 sends nothing.
				if (chiffoInfo != null && chiffoInfo.is_on)
				{
					if (is_mode_floor)
					{
						if (chiffoInfo.heater_setting_temp < 60)
						{
							ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle, true);
						}
					}
					else
					{
						if (chiffoInfo.heater_setting_temp < 80)
						{
							ChiffoWall.ChiffoCtrlDecHeaterModeTemper(handle, true);
						}
					}
				}
			}
		});
	}

	private void initColors()
	{
		color_disable = res.getColor(R.color.chiffo_disbale);
		color_on = res.getColor(R.color.chiffo_on);
	}

	private void setAnims()
	{
		anim_fan = (AnimationDrawable) res.getDrawable(R.drawable.anim_fan);
		anim_flame = (AnimationDrawable) res.getDrawable(R.drawable.anim_flame);
		anim_heat_floor = (AnimationDrawable) res.getDrawable(R.drawable.anim_floorheat);
		anim_pump = (AnimationDrawable) res.getDrawable(R.drawable.anim_pump);
	}

	/**
	 * The isRunning guards make start and stop no-ops when the animation is already in the wanted
	 * state, so every refresh can call them again.
	 */
	private void startAnims(AnimationDrawable anim)
	{
		if (anim != null && !anim.isRunning())
			anim.start();
	}

	private void stopAnims(AnimationDrawable anim)
	{
		if (anim != null && anim.isRunning())
			anim.stop();
	}
}
