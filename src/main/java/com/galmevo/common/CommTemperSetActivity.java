/*
 * Edits a device's hourly temperature curve for a thermostat-style plug and sends it back, leaving
 * subclasses to supply the temperature range, default values, mode handling and the command that
 * is sent. onStart resets a 24-hour cache in localCurves and loads the device's first curve, or
 * builds a default one when there is none, into the shared tempCurve. setTemperBars then draws one
 * vertical seek bar per curve point, and dragging a bar rewrites that point and its hour in
 * localCurves. Changing the period rebuilds the points from that cache, and saving stamps the
 * current mode on every active point before sendCmd.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TempCurve;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.CustomVerticalSeekBar;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public abstract class CommTemperSetActivity extends BaseActivity
{
	/**
	 * Device handle read from the launching intent's "handle" extra; it stays 0 when there are no
	 * extras.
	 */
	protected int handle;
	LinearLayout lin_vseekbars;
	private DevInfo dev;
	byte mode;
	AcTempCurve tempCurve;
	private TextView txt_temperset_time;
	private Button btn_temperset_save;
	private WeekSelectView weekSelectView;
	private TextView txtvMode;
	private View viewModeArrow;
	private TextView txt_cool, txt_heat;
	private View modeSwich;
	private View rel_temperset_time;
	private DecimalFormat nf = new DecimalFormat("00");
	
	/**
	 * Per-hour cache indexed by clock hour 0..23 (index 24 is never reached because every index is
	 * taken modulo 24), so temperatures survive when the period is changed.
	 */
	TempCurve[] localCurves = new TempCurve[25];

	private CustomVerticalSeekBar seekBar0;
	private CustomVerticalSeekBar seekBar25;
	private TextView txt_top0;
	private TextView txt_top25;
	private ArrayList<String> mModeStringList;
	ArrayList<Byte> mModeByteList;
	private boolean isUseBooleanMode;

	/**
	 * 设置模式的显示文字、对应的模式值，以及是否用开关显示模式
	 */
	protected void setModeStringList(ArrayList<String> modeList, ArrayList<Byte> modeArray, boolean isUseBoolean) {
		mModeStringList = modeList;
		mModeByteList = modeArray;
		isUseBooleanMode = isUseBoolean;
	}

	protected boolean isFirstMode(byte modeByte) {
		return false;
	}
	
	protected byte getModeByIsFirstMode(boolean first) {
		return mode;
	}
	/**
	 * 温度最大值
	 * @return
	 */
	protected abstract int getTempMaxValue();

	/**
	 * 温度最小值
	 * @return
	 */
	protected abstract int getTempMinValue();

	/**
	 * 温度可调的档位数
	 * @return
	 */
	protected int getTempRangeValue() {
		// Number of on-temperature steps. For example, a minimum of 16 and a maximum of 30 gives
		// 15, which is also the seek bar's maximum progress, with progress 0 meaning off.
		return (getTempMaxValue()-getTempMinValue())+1;
	}
	
	protected abstract byte getDefaultMode(DevInfo dev);

	/**
	 * 时间段的默认温度
	 * @return
	 */
	protected abstract int getDefaultTempValue();

	protected abstract byte getDefTempByteMode(byte temperMode);

	/**
	 * 发送温控指令
	 * @param acTempCurve
	 * @return
	 */
	protected abstract int sendCmd(AcTempCurve acTempCurve);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.air_plug_tmperset);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			this.handle = Extras.getInt("handle", 0);
		}
		setMode(mode);
		setTitle(getString(R.string.temper_curve));
	}

	private Bundle Extras;

	@Override
	protected void onStart()
	{
		super.onStart();
		// The cache is rebuilt on every start, so earlier edits are dropped and reloaded from the
		// device.
		for(int i=0;i<localCurves.length;i++)
			localCurves[i] = new TempCurve();
		getTemperCurveData();
	}

	private void setMode(byte mode) {
        if (isUseBooleanMode) {
            // The default isFirstMode always returns false, so without an override the switch
            // always shows the cool state.
            if (isFirstMode(mode)) {
                modeSwich.setBackgroundResource(R.drawable.button_hot);
                txt_heat.setVisibility(View.VISIBLE);
                txt_cool.setVisibility(View.GONE);
            } else {
                modeSwich.setBackgroundResource(R.drawable.button_cool);
                txt_heat.setVisibility(View.GONE);
                txt_cool.setVisibility(View.VISIBLE);
            }
        } else {
            txtvMode.setText(getStringByteMode(mode));
        }
	}

    final String getStringByteMode(final byte mode) {
    	return mModeStringList.get(getIdxOfModeArr(mode));
    }

    /**
     * Linear search over the mode values. An unknown mode falls back to index 0, so the first
     * label is shown instead of an exception.
     */
    private int getIdxOfModeArr(byte mode) {
        int i;
        for (i = 0; i < mModeByteList.size(); i++) {
            if (mModeByteList.get(i) == mode) {
                return i;
            }
        }
        return 0;
    }

	private void showChooseModeWheel() {
		showModeDialog(txtvMode);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		switch(v.getId()) {
		case R.id.rel_temperset_time://设置开关机时间
			showTemperSetDialog();
			break;
		case R.id.modeSwich:
		case R.id.modeRl:
		    if (isUseBooleanMode) {
    			// With the default getModeByIsFirstMode this returns the current mode unchanged,
    			// so the toggle only has an effect when a subclass overrides both methods.
    			mode = getModeByIsFirstMode(!isFirstMode(mode));
    			setMode(mode);
		    } else {
		        showChooseModeWheel();
		    }
			break;
		case R.id.btn_temperset_save://保存并退出
			tempCurve.enable = true;
			tempCurve.id = 1;
			tempCurve.time_period = 60;
			tempCurve.week = (byte)weekSelectView.getWeek();
			btn_temperset_save.setEnabled(false);
			// A whole-day curve is shown with 25 points (the 24:00 point repeats 00:00). It is cut
			// back to the 24 hourly points before sending, and the extra point is dropped.
			if( tempCurve.begin_hour == tempCurve.end_hour ) {
				tempCurve.count = 24;
				TempCurve[] temps = new TempCurve[tempCurve.count];
				for (int i = 0; i < tempCurve.count; i++) {
					temps[i] = tempCurve.curves[i];
				}
				tempCurve.curves = temps;
			}

			// 将未停用（flag 16）的每段曲线设为当前模式
			byte tmpM = mode;
			for(TempCurve curve:tempCurve.curves)
			{
				if(curve!=null && curve.flag!=16)
				{
					// Flags are only rewritten here, so a mode picked in the wheel dialog reaches
					// the curve points on save. Points switched off keep flag 16.
					curve.flag = tmpM;
				}
			}
			// 检查是否有设置某段停用，都停用不让保存
			boolean setNotNoUsed = false;
			for(TempCurve curve:tempCurve.curves)
			{
				if(curve!=null && curve.flag!=16)
				{
					setNotNoUsed = true;
					break;
				}
			}
			if(!setNotNoUsed)
			{
				AlertToast.showAlert(this, getString(R.string.timer_type_period_set_temp));
				btn_temperset_save.setEnabled(true);
				// The bars are redrawn because a whole-day curve was trimmed to 24 points above.
				// Redrawing adds the shared 24:00 point back.
				setTemperBars();
				return;
			}
			// A result of 0 means success and closes the screen. Any other code re-enables saving,
			// restores the display points and shows the library's error message.
			int rs = sendCmd(tempCurve);
			if( rs != 0 ) {
			    btn_temperset_save.setEnabled(true);
				setTemperBars();
				CLib.showRSErro(this.getBaseContext(), rs);
			} else {
				finish();
			}

			break;
		}
	}

	private void getTemperCurveData() {
		dev = MyUtils.getDevByHandle(handle, this.isPhoneUser);
		if (dev != null && dev.is_online) {
			// The device's curve is used only when it reports support for this control and has at
			// least one curve. Only the first curve is edited.
			if (dev.com_udp_info != null && dev.com_udp_info.is_support_public_utc_temp_ac_ctrl&&dev.com_udp_info.temp_curve!=null&&dev.com_udp_info.temp_curve.length>0) {
				tempCurve = dev.com_udp_info.temp_curve[0];
			}
			if(tempCurve == null)
			{
				tempCurve = getDefaultTemperCurve();
			}

			// 查看每段曲线的模式，设为最后一段有效曲线的模式
			TempCurve[] curves = tempCurve.curves;
			byte modeM = 0;
			if (curves != null) {
				// The mode shown is taken from the last point whose flag is neither 0 (unset) nor
				// 16 (off). If no point qualifies, the subclass default is used.
				for (int i = 0; i < tempCurve.count; i++) {
					TempCurve temp = curves[i];
					if( temp != null ) {
						// 有效的开启
						if (temp.flag != 0 && temp.flag != 16) {
							modeM = temp.flag;
						}
					}
				}
			}
			if (modeM == 0 || modeM == 16)
				mode = getDefaultMode(dev);
			else
				mode = modeM;

			if (curves != null) {
				for (int i = 0; i < tempCurve.count; i++) {
					// Curve index i covers clock hour (begin_hour + i) mod 24. For example, begin
					// 22 maps i = 0, 1, 2 to hours 22, 23 and 0.
					int local_hour = (tempCurve.begin_hour + i) % 24;
					for(int j=0;j<localCurves.length;j++) {
						if( j == local_hour ) {
							localCurves[j].tmp = curves[i].tmp;
							localCurves[j].flag = curves[i].flag;
							localCurves[j].time = (byte) local_hour;
						}
					}
				}
			}

			// 显示模式
			setMode(mode);
			setTemperSetShow();
		} else {
			// An offline or unknown device skips loading and passes the handle to the base class's
			// status check.
			this.checkStatus(0, handle, dev);
		}
	}

	final void setTemperSetShow() {
		// An end at or before the start is labelled as crossing midnight, for example
		// 22:00~…08:00. Equal hours, which mean a whole day, get the same label.
		if (tempCurve.end_hour <= tempCurve.begin_hour)
			txt_temperset_time.setText(nf.format(tempCurve.begin_hour) + ":00~" + getString(R.string.period_timer_cross_day)
			+ nf.format(tempCurve.end_hour) + ":00");
		else
			txt_temperset_time.setText(nf.format(tempCurve.begin_hour) + ":00~" + nf.format(tempCurve.end_hour) + ":00");

		weekSelectView.setWeek(tempCurve.week);
		setTemperBars();
	}

	@SuppressLint("InflateParams")
	private void setTemperBars() {
		// Removing all bars first lets this method run again after period changes or a failed save
		// without duplicating the bars.
		lin_vseekbars.removeAllViews();
		LayoutInflater services = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// begin == end 且 count == 24 时，把曲线扩展一个点
		// 0到24共25个点显示，目的是为了让0,24一致
		if (tempCurve.begin_hour == tempCurve.end_hour && tempCurve.count == 24) {
			// Index 24 holds the same object as index 0, so the 00:00 and 24:00 bars always edit
			// the same point.
			tempCurve.count = 25;
			TempCurve[] temps = new TempCurve[tempCurve.count];
			
			for(int i=0;i<24;i++) {
				temps[i] = tempCurve.curves[i];
			}
			temps[tempCurve.count-1] = new TempCurve();
			temps[tempCurve.count-1] = tempCurve.curves[0];

			tempCurve.curves = temps;
		}
		
		for (int i = 0; i < tempCurve.count; i++) {
			View item = services.inflate(R.layout.item_verseekbar, null);
			lin_vseekbars.addView(item);
			TextView txt_top = (TextView) item.findViewById(R.id.txt_top);
			TextView txt_bottom = (TextView) item.findViewById(R.id.txt_bottom);
			txt_top.setTextColor(main_color);
			txt_bottom.setTextColor(main_color);

			// The row is already added before this check, so a null point leaves a labelled row
			// with no bar set up and stops the drawing.
			if (tempCurve.curves[i] == null)
				break;
			final CustomVerticalSeekBar seekBar = (CustomVerticalSeekBar) item.findViewById(R.id.ver_seekbar);
			seekBar.setMaxProgress(getTempRangeValue());
			seekBar.setBarColor(main_color);
			seekBar.setProgressOffset(0.68f);
			int progress = 0;
			// Both flag 16 and a temperature equal to STDBY_STATUS_TEMP are drawn as powered down
			// at progress 0.
			if (tempCurve.curves[i].flag == 16 || tempCurve.curves[i].tmp == STDBY_STATUS_TEMP ) {
				txt_top.setText(getString(R.string.v3_board_power_down));
				progress = 0;
			} else {
				txt_top.setText(MyUtils.getDisplayTemp(this, tempCurve.curves[i].tmp) + MyUtils.getTempUintString(this));
				// Temperature maps to progress as tmp - min + 1. For example, with a minimum of
				// 16, a tmp of 16 gives 1 and a tmp of 30 gives 15.
				progress = tempCurve.curves[i].tmp - getTempMinValue() + 1;
			}
			final int finalProgress = progress;
			// The progress is applied after a 500 ms delay instead of right away.
			seekBar.postDelayed(new Runnable() {

				@Override
				public void run() {
					seekBar.setProgress(finalProgress);
				}
			}, 500);

			txt_bottom.setText(""+nf.format((tempCurve.begin_hour + i) % 24));

			// seekbar的进度滑动监听改变顶部的字
			setSeekbarListener(i, seekBar, txt_top);

			// On a whole-day curve the first and last bars are kept so that setSeekBars can keep
			// them in step.
			if( tempCurve.begin_hour == tempCurve.end_hour ) {
				if( i == 0 ) {
					seekBar0 = seekBar;
					txt_top0 = txt_top;
				} else if( i == 24 ) {
					seekBar25 = seekBar;
					txt_top25 = txt_top;
				}
			}
		}
	}

	/**
	 * This is the reverse of the mapping in setTemperBars. Progress p stores min + p - 1 with the
	 * current mode as the flag, and p = 0 stores flag 16 with the standby temperature. The hour's
	 * cache entry is updated too.
	 */
	protected void setSeekBarDisplay(int i, int progress, TextView txt_top) {
		if (progress == 0) {
			txt_top.setText(getString(R.string.v3_board_power_down));
			tempCurve.curves[i].flag = 16;
			tempCurve.curves[i].tmp = (byte)STDBY_STATUS_TEMP;
		} else {
			txt_top.setText(MyUtils.getDisplayTemp(this, getTempMinValue() + progress-1) + MyUtils.getTempUintString(this));
			tempCurve.curves[i].flag = mode;
			tempCurve.curves[i].tmp = (byte) (getTempMinValue() + progress-1);
		}

		int local_hour = (tempCurve.begin_hour + i) % 24;

		for(int j=0;j<localCurves.length;j++) {
			if( j == local_hour ) {
				localCurves[j].tmp = tempCurve.curves[i].tmp;
				localCurves[j].flag = tempCurve.curves[i].flag;
				localCurves[j].time = (byte) local_hour;
			}
		}
	}

	/**
	 * A point whose temperature equals this value is shown as powered down, the same as flag 16.
	 */
	protected int STDBY_STATUS_TEMP = 0;

	private void setSeekbarListener(final int i, CustomVerticalSeekBar seekBar, final TextView txt_top) {
		/***
		 * 监听seekbar拖动结束 修改对应时段的温度
		 */
		seekBar.setProgressChangeFinishListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
			@Override
			public void seekBarProgressListener(int progress) {
				setSeekBars(i, progress, txt_top);
			}
		});

		/***
		 * 监听seekbar拖动时的位置，修改上方显示的字
		 */
		seekBar.setProgressChangeListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {

			@Override
			public void seekBarProgressListener(int progress) {
				setSeekBars(i, progress, txt_top);
			}
		});
	}

	protected void setSeekBars(final int i, int progress, TextView txt_top) {
		// Only for a whole-day curve: moving bar 0 also moves bar 24 and the other way round. The
		// two share one point, so both labels stay in step.
		if( tempCurve.begin_hour == tempCurve.end_hour )
		{
			if( i == 0 ) {
				seekBar25.setProgress(progress);
				setSeekBarDisplay(24, progress, txt_top25);
			} else if( i == 24 ){
				seekBar0.setProgress(progress);
				setSeekBarDisplay(0, progress, txt_top0);
			}
		}
		setSeekBarDisplay(i, progress, txt_top);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		txtvMode = (TextView)findViewById(R.id.txt_temperset_mode);
		viewModeArrow = findViewById(R.id.img_item_mode_arrow);

		txt_cool = (TextView) findViewById(R.id.coolTv);
		txt_heat = (TextView) findViewById(R.id.heatTv);
		modeSwich = findViewById(R.id.modeSwich);
		
		ImageView img_item_arrow = (ImageView) findViewById(R.id.img_item_arrow);
		rel_temperset_time = findViewById(R.id.rel_temperset_time);
		txt_temperset_time = (TextView) findViewById(R.id.txt_temperset_time);
		btn_temperset_save = (Button) findViewById(R.id.btn_temperset_save);
		weekSelectView = (WeekSelectView) findViewById(R.id.weekSelectView);
		setSubViewOnClickListener(btn_temperset_save);
		setSubViewOnClickListener(rel_temperset_time);
		lin_vseekbars = (LinearLayout) findViewById(R.id.lin_vseekbars);

		img_item_arrow.setColorFilter(main_color);
		txt_temperset_time.setTextColor(main_color);

		setOnClickListner(modeSwich);
		if (isUseBooleanMode) {
            modeSwich.setVisibility(View.VISIBLE);
            txtvMode.setVisibility(View.GONE);
            viewModeArrow.setVisibility(View.GONE);
		} else {
            modeSwich.setVisibility(View.GONE);
            txtvMode.setVisibility(View.VISIBLE);
            viewModeArrow.setVisibility(View.VISIBLE);
		}
		setSubViewOnClickListener(findViewById(R.id.modeRl));
	}

	@SuppressLint("DefaultLocale")
	private void showTemperSetDialog() {
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.centerView.setVisibility(View.VISIBLE);

		attach.initWheelVisibleItems(5);

		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(true);
		attach.wheel1.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		attach.wheel1.setCurrentItem(tempCurve.begin_hour);

		attach.wheel2.setVisibility(View.VISIBLE);
		attach.wheel2.setCyclic(true);
		attach.wheel2.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		attach.wheel2.setCurrentItem(tempCurve.end_hour);

		UIHelper.showDefualtDialog(this, attach, new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				byte begin = (byte) attach.wheel1.getCurrentItems();
				byte end = (byte) attach.wheel2.getCurrentItems();

				// Period length in hours, wrapping past midnight. For example, 22 to 2 gives (2 -
				// 22 + 24) % 24 = 4, which is rejected as under 5. Equal hours give 0 but are
				// accepted as a whole day.
				int slotNum = (end - begin + 24) % 24;
				// 起止时间不同且间隔小于5小时时提示
				if (slotNum < 5 && begin != end) {
					AlertToast.showAlert(getApplicationContext(), getString(R.string.timer_type_period_min));
				} else {
					tempCurve.begin_hour = begin;
					tempCurve.end_hour = end;
					tempCurve.time_period = 60;
					// count计算是要注意的
					tempCurve.count = (byte) ((tempCurve.end_hour - tempCurve.begin_hour + 1 + 24) % 24);
					if (tempCurve.end_hour == tempCurve.begin_hour) {
						// 多加一段是为了从非全天连续到全天连续
						tempCurve.count = 25;
					} else if (tempCurve.end_hour - tempCurve.begin_hour == -1) {
						tempCurve.count = 24;
					} else if (tempCurve.end_hour - tempCurve.begin_hour == 23) {
						tempCurve.count = 24;
					}
					tempCurve.curves = new TempCurve[tempCurve.count];
					for (int i = 0; i < tempCurve.count; i++) {
						tempCurve.curves[i] = new TempCurve();
						// 同步mode到曲线
						tempCurve.curves[i].flag = mode;
						int local_hour = (tempCurve.begin_hour + i) % 24;
						for(int j=0;j<localCurves.length;j++) {
							// An hour that already has a nonzero cached temperature keeps it. Any
							// other hour gets the subclass's default temperature.
							if( j == local_hour && localCurves[j].tmp != 0 ) {
								// 该时段原来设置过温度则沿用
								tempCurve.curves[i].tmp = localCurves[j].tmp;
								break;
							}
							tempCurve.curves[i].tmp = (byte) getDefaultTempValue();
							tempCurve.curves[i].flag = localCurves[local_hour].flag;
							tempCurve.curves[i].time = (byte) local_hour;
						}
					}
					setTemperSetShow();
				}
			}
		}, getString(R.string.period_set));
	}

	private AcTempCurve getDefaultTemperCurve() {
		// This also assigns the shared field, so callers may use either the field or the return
		// value.
		tempCurve = new AcTempCurve();
		tempCurve.id = 1;
		tempCurve.time_period = 60;
		tempCurve.begin_hour = 22;
		tempCurve.end_hour = 8;
		// The period 22 to 8 needs 11 inclusive hour points. The week mask is 0, so no day is
		// selected.
		tempCurve.count = 11; // 曲线要比时段多一段
		// 每一位代表星期几是否需要执行定时任务
		// bit0[星期天] bit1[星期一] …… bit6[星期六]
		tempCurve.week = 0;// 默认全不选
		tempCurve.curves = new TempCurve[tempCurve.count];
		for (int i = 0; i < tempCurve.count; i++) {
			TempCurve tempC = new TempCurve();
			tempC.time = (byte) ((tempCurve.begin_hour + i) % 24);
			// 同步mode到曲线
			tempC.flag = mode;

			int temper = getDefTempByteMode(mode);
			// Temperatures step up over the night. For example, with a base of 26, hours 22, 23
			// and 0 get 26, hours 1 to 3 get 27, and hours 4 to 8 get 28. Each value is also
			// cached for its hour.
			if (i < 3) {
				tempC.tmp = (byte) temper;
			} else if (i < 6) {
				temper += 1;
				tempC.tmp = (byte) temper;
			} else {
				temper += 2;
				tempC.tmp = (byte) temper;
			}
			tempCurve.curves[i] = tempC;
			localCurves[(tempCurve.begin_hour + i) % 24].tmp = tempC.tmp;
		}
		return tempCurve;
	}

	private void showModeDialog(final TextView modeTv) {
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.initWheelVisibleItems(3);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);

		// The first character of the first label is used as the width sample for the wheel, so the
		// label list must not be empty and its first label must not be empty.
		attach.wheel1.setMeasureChar(mModeStringList.get(0).substring(0, 1));
		attach.wheel1.setAdapter(new StringWheelAdapter(mModeStringList, 0));
		attach.wheel1.setCurrentItem(getIdxOfModeArr(mode));

		ViewGroup.LayoutParams lpW1 = attach.wheel1.getLayoutParams();
		lpW1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		attach.wheel1.setLayoutParams(lpW1);

		UIHelper.showDefualtDialog(this, attach, new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The wheel position indexes both lists, so mModeStringList and mModeByteList must
				// be the same length and in the same order.
				mode = mModeByteList.get(attach.wheel1.getCurrentItems());
				modeTv.setText(getStringByteMode(mode));
			}
		}, getString(R.string.v3_layout_mode));
	}

}
