/*
 * Shows and edits an hourly temperature curve for the device whose handle comes in the intent
 * extras, then saves it to the device. onStart clears the per-hour cache and loads the device's
 * first curve, or builds a default, and picks heat or cool mode from its entries. setTemperSetShow
 * then draws the time range and one vertical seek bar per hour. Bar moves, time-range changes and
 * the mode toggle all edit the shared tempCurve and localCurves. Save normalises the flags and
 * sends the curve, and finishes only when the send returns 0.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.CustomVerticalSeekBar;
import com.ixnezo.view.WeekSelectView;

import java.text.DecimalFormat;

public class AirPlugTemperSetActivity extends BaseActivity {

	private View modeSwich;
	LinearLayout lin_vseekbars;
	/**
	 * In a full-day curve (begin_hour equals end_hour), these hold the first and last bars and
	 * their labels, so the two can be kept equal.
	 */
	private CustomVerticalSeekBar seekBar0;
	private CustomVerticalSeekBar seekBar25;
	private TextView txt_top0;
	private TextView txt_top25;
	private TextView txt_cool;
	private TextView txt_heat;
	private DevInfo dev;
	private Button btn_temperset_save;
	private TextView txt_temperset_time;
	private View rel_temperset_time;
	private Bundle Extras;
	private int handle;
	private WeekSelectView weekSelectView;
	/**
	 * Formats hours with two digits, e.g. 7 becomes "07".
	 */
	private DecimalFormat nf = new DecimalFormat("00");

	/**
	 * The curve being edited; its curves array holds one entry per hour, starting at begin_hour.
	 */
	AcTempCurve tempCurve;
	private TempCurve[] curves;
	private static final boolean HEAT = true;
	private static final boolean COOL = !HEAT;
	boolean modeIsHeat;
	/**
	 * Per-hour cache indexed by clock hour. It keeps temperatures and flags when the time range
	 * changes, so hours that stay in range keep their values. Hours are always taken modulo 24, so
	 * only slots 0 to 23 are matched.
	 */
	TempCurve[] localCurves = new TempCurve[25];

	/**
	 * Returns 0 on success, which the save handler checks. It returns 4 when no device is loaded
	 * and -1 when the device has neither link type.
	 */
	private int sendCmd(int dathandle, AcTempCurve tmp) {
		int ret = 4;
		if (dev == null) {
			ret = 4;
		} else {
			if (dev.airPlug != null) {
				ret = CLib.ClAcModifyTempCurve(dathandle, tmp);
			} else if (dev.com_udp_info != null){
				ret = CLib.ClCommSetTempCurv(dathandle, tmp);
			}else{
				ret = -1;
			}
		}
		return ret;
	}

	/**
	 * Every branch returns 16. This is the room temperature below which a curve with no heat or
	 * cool entries starts in heat mode.
	 */
	private int getLowTrigRoomtemp(){
	    if(dev == null){
	        
	    }else{
	        if(dev.airPlug != null){
	            
	        }else if(dev.com_udp_info != null){
	            
	        }
	    }
	    return 16;
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_plug_tmperset);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}

		// Starts in cool mode; getTemperCurveData later picks the mode from the curve's data.
		setMode(COOL);
		setTitle(getString(R.string.temper_curve));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fresh objects on each start, so values from an earlier visit do not leak into the cache.
		for (int i = 0; i < localCurves.length; i++) {
			localCurves[i] = new TempCurve();
		}
		getTemperCurveData();
	}

	/**
	 * A true argument selects heat mode: hot background and heat label.
	 */
	private void setMode(boolean iscoolTemper) {
		if (iscoolTemper) {
			modeSwich.setBackgroundResource(R.drawable.button_hot);
			txt_heat.setVisibility(View.VISIBLE);
			txt_cool.setVisibility(View.GONE);
		} else {
			modeSwich.setBackgroundResource(R.drawable.button_cool);
			txt_heat.setVisibility(View.GONE);
			txt_cool.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		// Runs on every click, so the week selected in the view is stored before saving or
		// redrawing.
		tempCurve.week = (byte) weekSelectView.getWeek();
		if (id == R.id.rel_temperset_time) {
			showTimeSetDialog();
		} else if (id == R.id.modeSwich) {
			modeIsHeat = !modeIsHeat ? HEAT : COOL;
			setMode(modeIsHeat);
		} else if (id == R.id.btn_temperset_save) {
			tempCurve.enable = true;
			tempCurve.id = 1;
			tempCurve.time_period = 60;
			btn_temperset_save.setEnabled(false);
			// Kept so the shown array and count can be restored if the save is rejected or fails.
			TempCurve[] shownCurves = tempCurve.curves;
			int shownCount = tempCurve.count;
			// For display, a full-day curve holds 25 entries, the last repeating the first hour;
			// only the first 24 are sent.
			if(tempCurve.begin_hour == tempCurve.end_hour){
				tempCurve.count = 24;
				TempCurve[] newTmp = new TempCurve[tempCurve.count];
				for (int i = 0; i < tempCurve.count; i++) {
					newTmp[i] = tempCurve.curves[i];
				}
				tempCurve.curves = newTmp;
			}
			/**
			 * 如果曲线选了制热模式,所有温度的工况都是制热 如果曲线选了制冷模式,所有温度的工况都是制冷
			 */
			int flagST = 2;
			// 3 marks heat and 2 marks cool. Every entry that is not switched off (flag 1) gets
			// the current mode's flag.
			flagST = modeIsHeat ? 3 : 2;
			for (TempCurve tempCurve2 : tempCurve.curves) {
				if (tempCurve2 == null)
					continue;
				if (tempCurve2.flag == 1) {

				} else {
					tempCurve2.flag = (byte) flagST;
				}
			}

			// Rejects a curve whose every entry is switched off and shows an alert instead of
			// sending.
			boolean isok = false;
			for (TempCurve tempCurve2 : tempCurve.curves) {
				if (tempCurve2 == null)
					continue;
				if (tempCurve2.flag == 1) {
				} else {
					isok = true;
					break;
				}
			}
			if (isok == false) {
				AlertToast.showAlert(this,
						getString(R.string.timer_type_period_set_temp));
				btn_temperset_save.setEnabled(true);
				tempCurve.curves = shownCurves;
				tempCurve.count = (byte) shownCount;
				return;
			}

			// On failure the button is re-enabled and the 25-entry display array is put back. Any
			// flags set above stay changed.
			int ret = sendCmd(handle, tempCurve);
			if (ret != 0) {
				btn_temperset_save.setEnabled(true);
				tempCurve.curves = shownCurves;
				tempCurve.count = (byte) shownCount;
				CLib.showRSErro(getBaseContext(), ret);
			} else {
				finish();
			}
		}

	}

	private void getTemperCurveData() {
		dev = MyUtils.getDevByHandle(handle,isPhoneUser);
		// An offline or unknown device is passed to checkStatus and nothing is loaded.
		if (dev != null && dev.is_online) {
		} else {
			checkStatus(0, handle, dev);
			return;
		}
		if (dev != null && dev.airPlug != null) {
			if (dev.airPlug != null && dev.airPlug.is_support_temp_curve
						&& dev.airPlug.tempCurve != null) {
					if (dev.airPlug.tempCurve.length > 0) {
						tempCurve = dev.airPlug.tempCurve[0];
					}
			}
		}
		// Built when the device gave no curve. The default uses modeIsHeat as it stands at this
		// point.
		if(tempCurve == null){
			tempCurve = getDefaultTemperCurve();
		}
		curves = tempCurve.curves;
		int curveState = 0;
		// 根据曲线工况判断曲线模式 如果工况是制热 flag == 3制热 曲线为制热模式
		// 如果工况是制冷 flag == 2制冷 曲线为制冷模式
		if (curves != null) {
			// The first entry flagged 2 or 3 decides the mode. If neither is found, the room
			// temperature decides it.
			for (int i = 0; i < tempCurve.count; i++) {
				TempCurve temp = curves[i];
				if (temp != null) {
					if (temp.flag == 2) {
						curveState = 2;
						break;
					} else if (temp.flag == 3) {
						curveState = 3;
						break;
					}
				}
			}
		}
		if(curveState != 0){
			if (curveState == 2) {
				modeIsHeat = COOL;
			} else if (curveState == 3) {
				modeIsHeat = HEAT;
			} 
		}else{
				if(dev.airPlug.room_temp < getLowTrigRoomtemp()){
					modeIsHeat = HEAT;
				}else{
					modeIsHeat = COOL;
				}
		}
		// 将曲线数据按小时放到临时的数组里
		if (curves != null) {
			// Copies each entry into the cache by clock hour. With begin_hour 22, entry 3 goes to
			// slot 1.
			for (int i = 0; i < tempCurve.count; i++) {
				int hour = (tempCurve.begin_hour + i) % 24;
				for (int j = 0; j < localCurves.length; j++) {
					if (j == hour) {
						localCurves[j].tmp = curves[i].tmp;
						localCurves[j].flag = curves[i].flag;
						localCurves[j].time = (byte) hour;
					}
				}
			}
		}
		setMode(modeIsHeat);
		setTemperSetShow();
	}

	final void setTemperSetShow() {
		// An end hour at or before the begin hour means the range crosses midnight, so the
		// cross-day label is inserted.
		if (tempCurve.end_hour <= tempCurve.begin_hour) {
			txt_temperset_time.setText(nf.format(tempCurve.begin_hour) + ":00~"
					+ getString(R.string.period_timer_cross_day)
					+ nf.format(tempCurve.end_hour) + ":00");
		} else {
			txt_temperset_time.setText(nf.format(tempCurve.begin_hour) + ":00~"
					+ nf.format(tempCurve.end_hour) + ":00");
		}
		weekSelectView.setWeek(tempCurve.week);
		setTemperBars();
		
	}

	/**
	 * 根据曲线数据生成多个seekbar
	 */
	private void setTemperBars() {
		tempCurve.week = (byte) weekSelectView.getWeek();
		lin_vseekbars.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Extends a 24-entry full-day curve to 25 by reusing curves[0] as the last entry, so
		// midnight shows at both ends.
		if(tempCurve.begin_hour == tempCurve.end_hour){
			if(tempCurve.count == 24){
				tempCurve.count = 25;
				TempCurve[] newTmp = new TempCurve[tempCurve.count];
				for (int i = 0; i < tempCurve.count-1; i++) {
					newTmp[i] = tempCurve.curves[i];
				}
				newTmp[tempCurve.count -1 ] = new TempCurve();
				newTmp[tempCurve.count -1 ] = tempCurve.curves[0];
				tempCurve.curves = newTmp;
			}
		}
		for (int i = 0; i < tempCurve.count; i++) {
			View tmp = inflater.inflate(R.layout.item_verseekbar, null);
			lin_vseekbars.addView(tmp);
			TextView txtTop = (TextView) tmp.findViewById(R.id.txt_top);
			TextView txtBot = (TextView) tmp.findViewById(R.id.txt_bottom);
			txtTop.setTextColor(main_color);
			txtBot.setTextColor(main_color);
			// The item view is already added, so a null entry leaves a bar with no values and
			// stops the loop.
			if (tempCurve.curves[i] == null)
				break;
			final CustomVerticalSeekBar bar = (CustomVerticalSeekBar) tmp
					.findViewById(R.id.ver_seekbar);
			// Progress 0 to 15 maps to temperature progress+15. Progress 0, flag 1 or tmp 15 all
			// show the power-off label. For example, tmp 26 gives progress 11.
			bar.setMaxProgress(15);
			bar.setBarColor(main_color);
			bar.setProgressOffset(0.68f);
			final int progress;
			if (tempCurve.curves[i].flag == 1
					|| tempCurve.curves[i].tmp == 15) {
				txtTop.setText(getString(R.string.v3_board_power_down));
				progress = 0;
			} else {
				txtTop.setText(String.valueOf(MyUtils.getDisplayTemp(this,tempCurve.curves[i].tmp)+MyUtils.getTempUintString(this)));
				progress = tempCurve.curves[i].tmp - 15;
			}
			// The progress is applied 500 ms later rather than at once.
			bar.postDelayed(new Runnable() {
				@Override
				public void run() {
					bar.setProgress(progress);
				}
			}, 500);
			// Bottom label is the clock hour; with begin_hour 22, bar 3 shows "01".
			txtBot.setText(""
					+ nf.format((tempCurve.begin_hour + i) % 24));
			setSeekbarListener(i, bar, txtTop);
			//用于区分seekbar0和seekbar25
			if(tempCurve.begin_hour == tempCurve.end_hour){
				if(i == 0){
					seekBar0 = bar;
					txt_top0 = txtTop;
				}else if(i == 24){
					seekBar25 = bar;
					txt_top25 = txtTop;
				}
				
			}
		}
	}

	/**
	 * 设置滑动条显示
	 * 
	 * @param index
	 *            第几个滑动条
	 * @param progress
	 *            滑动条进度
	 * @param txtTop
	 *            滑动条上面的文字
	 */
	protected void setSeekBarDisplay(int index, int progress, TextView txtTop) {
		// Switching off sets flag 1 and keeps the stored tmp. Any other progress stores
		// progress+15 and the current mode's flag.
		if (progress == 0) {
			txtTop.setText(getString(R.string.v3_board_power_down));
			tempCurve.curves[index].flag = 1;
		} else {
			txtTop.setText(String.valueOf(MyUtils.getDisplayTemp(this,progress + 15)+MyUtils.getTempUintString(this)));
			tempCurve.curves[index].flag = (modeIsHeat ? (byte) 3 : (byte) 2);
			tempCurve.curves[index].tmp = (byte) (progress + 15);
		}
		// Mirrors the edit into the hour cache so a later time-range change keeps it.
		int hour = (tempCurve.begin_hour + index) % 24;
		for (int j = 0; j < localCurves.length; j++) {
			if (j == hour) {
				localCurves[j].tmp = tempCurve.curves[index].tmp;
				localCurves[j].flag = tempCurve.curves[index].flag;
				localCurves[j].time = (byte) hour;
			}
		}
	}

	/**
	 * 设置seekbar监听
	 */
	private void setSeekbarListener(final int i,
			final CustomVerticalSeekBar bar, final TextView txtTop) {
		// Live moves and finished moves both go through setSeekBars.
		bar.setProgressChangeFinishListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
			@Override
			public void seekBarProgressListener(int progress) {
				setSeekBars(i, progress, txtTop);
			}
		});
		bar.setProgressChangeListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
			@Override
			public void seekBarProgressListener(int progress) {
				setSeekBars(i, progress, txtTop);
			}
		});
	}

	protected void setSeekBars(final int i, int progress, TextView txtTop) {
		// In a full-day curve, moving bar 0 or bar 24 also moves the other and updates its entry,
		// so the first and last hours stay equal.
		if(tempCurve.begin_hour == tempCurve.end_hour){
			if(i == 0){
				//第一个时刻和最后一个时刻保持一致
				seekBar25.setProgress(progress);
				setSeekBarDisplay(24, progress, txt_top25);
			}else if(i == 24){
				seekBar0.setProgress(progress);
				setSeekBarDisplay(0, progress, txt_top0);
			}
		}
		
		setSeekBarDisplay(i, progress, txtTop);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		txt_cool = (TextView) findViewById(R.id.coolTv);
		txt_heat = (TextView) findViewById(R.id.heatTv);
		modeSwich = findViewById(R.id.modeSwich);
		ImageView img_arrow = (ImageView) findViewById(R.id.img_item_arrow);
		rel_temperset_time = findViewById(R.id.rel_temperset_time);
		txt_temperset_time = (TextView) findViewById(R.id.txt_temperset_time);
		btn_temperset_save = (Button) findViewById(R.id.btn_temperset_save);
		weekSelectView = (WeekSelectView) findViewById(R.id.weekSelectView);
		setSubViewOnClickListener(btn_temperset_save);
		setSubViewOnClickListener(rel_temperset_time);
		lin_vseekbars = (LinearLayout) findViewById(R.id.lin_vseekbars);
		img_arrow.setColorFilter(main_color);
		txt_temperset_time.setTextColor(main_color);
		setOnClickListner(modeSwich);
	}

	/**
	 * 弹出时段选择框
	 */
	private void showTimeSetDialog() {
		CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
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
		final CustomSlidDialog.WheelViewDialogAttach attachF = attach;
		UIHelper.showDefualtDialog(this, attach,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The wheels hold 0 to 23, so the selected item is the hour.
						byte bh = (byte) attachF.wheel1.getCurrentItems();
						byte eh = (byte) attachF.wheel2.getCurrentItems();
						// Hours covered, counted forward across midnight. From 22 to 1 gives 3,
						// which is rejected as under 5 hours. Equal hours mean a full day and are
						// allowed.
						int period = (eh - bh + 24) % 24;
						if (period < 5) {
							if (bh == eh) {
							} else {
								AlertToast
										.showAlert(
												AirPlugTemperSetActivity.this,
												getString(R.string.timer_type_period_min));

								return;
							}
						}
						tempCurve.begin_hour = bh;
						tempCurve.end_hour = eh;
						tempCurve.time_period = 60;
						// One entry per hour, inclusive. From 22 to 8: (8-22+1+24)%24 = 11. A
						// 23-hour span wraps to 0 and is set to 24, and equal hours give 25.
						tempCurve.count = (byte) ((tempCurve.end_hour - tempCurve.begin_hour + 1 + 24) % 24);
						if (tempCurve.end_hour == tempCurve.begin_hour) {
							tempCurve.count = 25;
						}else if((tempCurve.end_hour - tempCurve.begin_hour) == -1){
							tempCurve.count = 24;
						}else if((tempCurve.end_hour - tempCurve.begin_hour) == 23){
							tempCurve.count = 24;
						}
						// A new array is built for the new range. Each hour takes its cached
						// temperature, or 26 if none is cached, and its cached flag. The save
						// handler later normalises the flags.
						tempCurve.curves = new TempCurve[tempCurve.count];
						for (int i = 0; i < tempCurve.count; i++) {
							tempCurve.curves[i] = new TempCurve();
							if (modeIsHeat) {
								tempCurve.curves[i].flag = 3;
							} else {
								tempCurve.curves[i].flag = 2;
							}
							int hour = (tempCurve.begin_hour + i) % 24;
							for (int j = 0; j < localCurves.length; j++) {
								if (j == hour) {
									if(localCurves[j].tmp != 0)
									tempCurve.curves[i].tmp = localCurves[j].tmp;
									else
									tempCurve.curves[i].tmp = 26;
									tempCurve.curves[i].flag = localCurves[j].flag;
									tempCurve.curves[i].time = (byte) hour;
									break;
								}
							}
						}
						setTemperSetShow();
					}
				},getString(R.string.period_set));
	}

	/**
	 * 生成默认曲线
	 */
	private AcTempCurve getDefaultTemperCurve() {
		TempCurve[] curves;
		tempCurve = new AcTempCurve();
		tempCurve.id = 1;
		tempCurve.time_period = 60;
		tempCurve.begin_hour = 22;
		tempCurve.end_hour = 8;
		tempCurve.count = (byte) ((tempCurve.end_hour - tempCurve.begin_hour + 1 + 24) % 24);
		tempCurve.week = 0;
		curves = new TempCurve[tempCurve.count];
		for (int i = 0; i < tempCurve.count; i++) {
			TempCurve temp = new TempCurve();
			temp.time = (byte) ((tempCurve.begin_hour + i) % 24);
			int startTemp = 24;
			byte state = 2;
			if (modeIsHeat) {
				state = 3;
				startTemp = 26;
			} else {
				state = 2;
				startTemp = 24;
			}
			temp.flag = state;
			// The first three hours use the base temperature, the next three base+1 and the rest
			// base+2. In cool mode, with base 24, hours 22 to 0 get 24, hours 1 to 3 get 25 and
			// hours 4 to 8 get 26.
			if (i < 3) {
				startTemp = startTemp + 0;
				temp.tmp = (byte) startTemp;
			} else if (i < 6) {
				startTemp = startTemp + 1;
				temp.tmp = (byte) startTemp;
			} else {
				startTemp = startTemp + 2;
				temp.tmp = (byte) startTemp;
			}
			curves[i] = temp;
			localCurves[(tempCurve.begin_hour + i) % 24].tmp = temp.tmp;
		}
		tempCurve.curves = curves;
		return tempCurve;
	}

}
