/*
 * Shows a form for creating or editing a plug timer and sends the result to the device through
 * CLib.ClPlugTimerSet. The form has four text views: name, start time, duration and weekdays.
 * onCreate reads "slave_handle" and "action" from the intent extras and wires the save button.
 * onStart fills the form once, either from extras (edit) or from Timer.setDefault (add). The click
 * handlers change single fields through dialogs. On save, getInfo parses the displayed text back
 * into a PlugTimer, with both times kept as "HH:MM" strings between dialogs and save.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PlugTimer;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.TimerTextWatcher;

import java.util.Calendar;

@SuppressLint("InflateParams")
public class PlugAddTimerActivity extends BaseActivity  {

	/**
	 * The displayed strings are the form's only state; getInfo splits the start and duration views
	 * on ":", so both must keep the "HH:MM" shape.
	 */
	TextView text_timer_name, text_timer_startTime, text_timer_last, text_timer_week;
	Button butOk;
	/**
	 * Stays null until getInfo passes validation; the add path checks it before sending.
	 */
	PlugTimer timer = null;
	String [] startTime, lastTime;
	/**
	 * Last "HH:MM" value confirmed in a wheel dialog.
	 */
	String dialogTitle;
	int slave_handle;
	/**
	 * Holds the most recently built wheel dialog; each cancel button calls cancel on this field
	 * rather than on its own dialog argument.
	 */
	AlertDialog selfdialog;
	Bundle  params;
	/**
	 * In the save handler, action 1 adds a timer and action 2 edits one; timer_id comes from
	 * extras in edit mode.
	 */
	int action, timer_id;
	/**
	 * Kept from extras so an edited timer keeps its on/off state, since getInfo always sets enable
	 * to true.
	 */
	boolean enable;
	/**
	 * Set on the first onStart so a later restart of the activity does not overwrite the user's
	 * edits with extras or defaults.
	 */
	boolean formFilled;

	@Override
	protected void initSubView() {			
		// getViews dereferences these views, so they must be bound before onCreate calls it.
		butOk = (Button) findViewById(R.id.btn_sceneedit_save);
		text_timer_name = (TextView) findViewById(R.id.text_timer_desp1);
		text_timer_startTime = (TextView) findViewById(R.id.text_timer_desp2);
		text_timer_last = (TextView) findViewById(R.id.text_timer_desp3);
		text_timer_week = (TextView) findViewById(R.id.text_timer_desp4);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_timer);
		setTitle(getString(R.string.plug_time_add));

		params = getIntent().getExtras();
		if (params != null) {
			// A missing handle becomes 0; a missing action becomes 0, which matches neither save
			// branch.
			slave_handle = params.getInt("slave_handle", 0);
			action = params.getInt("action");
		}
		getViews();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (formFilled) {
			return;
		}
		formFilled = true;
		// Edit mode copies the original values from extras; any other action fills defaults, with
		// the "num" extra passed to Timer.setDefault.
		if (action == 2 && params != null) {
			init();
		} else {
			Timer.setDefault(getBaseContext(), text_timer_name, text_timer_startTime, text_timer_last, text_timer_week, params.getInt("num") );
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void init() {
		text_timer_name.setText(params.getString("name"));
		text_timer_startTime.setText(params.getString("startTime"));
		
		text_timer_week.setText(params.getString("despWeek"));
		// getTextSize returns pixels, so this compares the view's current size, not the text
		// length, before choosing 13 or 14 sp.
		if (text_timer_week.getTextSize() > 23) {
			text_timer_week.setTextSize(13);
		} else {
			text_timer_week.setTextSize(14);
		}
		text_timer_last.setText(params.getString("last"));
		// Only edit mode sets id and enable; the save handler copies them onto the timer.
		timer_id = params.getInt("id");
		enable = params.getBoolean("enable");
	}
	
	
	/**
	 * Strips spaces from each field and checks name, start and duration in that order, alerting on
	 * the first blank one and leaving timer unchanged. Otherwise it builds a new timer. For
	 * example, start "07:30" gives hour 7 and minute 30, and duration "01:45" gives last = 1*60+45
	 * = 105 minutes. The name is stored with every space removed. id 0 and enable true are
	 * defaults that the edit path overwrites.
	 */
	public void getInfo() {
		if (text_timer_name.getText().toString().replace(" ", "").equals("")) {
			AlertToast.showAlert(PlugAddTimerActivity.this, getString(R.string.info_008_timer_no_name));
		} else if (text_timer_startTime.getText().toString().replace(" ", "").equals("")) {
			AlertToast.showAlert(PlugAddTimerActivity.this, getString(R.string.info_008_timer_no_start));
		} else if (text_timer_last.getText().toString().replace(" ", "").equals("")) {
			AlertToast.showAlert(PlugAddTimerActivity.this, getString(R.string.info_008_timer_no_last));
		} else {
			timer = new PlugTimer();
			startTime = text_timer_startTime.getText().toString().split(":");
			lastTime = text_timer_last.getText().toString().split(":");
			int week = 0;

			String weekStr = text_timer_week.getText().toString();
			// A blank weekday field shows the no-day text and keeps week 0; otherwise
			// TimeUtils.getWeekInt turns the day list into an int.
			if (weekStr.replace(" ", "").equals("")) {
				text_timer_week.setText(getString(R.string.timer_week_no_day));
			} else {
				week = TimeUtils.getWeekInt(weekStr, getBaseContext());
			}
			// A part that is not a number stops assignment at that point, leaving the later timer
			// fields unset, while timer itself stays non-null.
			try {
				timer.hour = Integer.parseInt(startTime[0]);
				timer.minute = Integer.parseInt(startTime[1]);
				timer.last = Integer.parseInt(lastTime[0]) * 60
						+ Integer.parseInt(lastTime[1]);
				timer.week = week;
				timer.name = text_timer_name.getText().toString().replace(" ", "");
				timer.enable = true;

				timer.id = 0;
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	}
	
	//输入定时名
	public void onClickWriteDesp(View view) {
		// Edits the name in a dialog, prefilled with the current name; the result is written back
		// only on OK.
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.changenick, null);
		TextView title = (TextView) layout.findViewById(R.id.text_device_chgnick);
			title.setText(getString(R.string.timer_input_desp));
		final EditText editName = (EditText) layout.findViewById(R.id.edt_device_nickname);
			editName.addTextChangedListener(new TimerTextWatcher());
			editName.setFilters(new InputFilter[] { new EditTextEnterFilter(getBaseContext(),editName.getText().toString()) });
			editName.setHint(getString(R.string.timer_input_hint));
			editName.setText(text_timer_name.getText());
			editName.setSingleLine();
			//将光标移动到文本末端
			editName.setSelection(editName.getText().length());
		AlertDialog.Builder builder1 = new AlertDialog.Builder(PlugAddTimerActivity.this);
			builder1.setView(layout);
			// Not cancelable, so only OK or Cancel closes the dialog.
			builder1.setCancelable(false);
			builder1.setPositiveButton(getString(R.string.common_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes spaces before the empty check; a blank entry alerts and keeps
						// the old name.
						String timerName = editName.getText().toString().replace(" ", "");
						if (timerName.length() == 0) {
							AlertToast.showAlert(PlugAddTimerActivity.this, getString(R.string.info_008_timer_no_name));
						} else {
							text_timer_name.setText(timerName);
							text_timer_name.setTextSize(14);
						}

					}
				})
				.setNegativeButton(getString(R.string.common_cancle),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					});
		builder1.show();

	}
	
	//定时开始时间
	public void onClickStart(View view) {
		// Picks a start time on two cyclic wheels and writes it back as "HH:MM".
		LayoutInflater li = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View  wheelPlugTime = li.inflate(R.layout.plug_time_layout, null);
			WheelView textTitle = (WheelView) wheelPlugTime.findViewById(R.id.desp);
			textTitle.setLabel(getString(R.string.timer_desp_start));
		final  WheelView hours = (WheelView) wheelPlugTime.findViewById(R.id.hour);
			// Hours run 0 to 23 and minutes 0 to 59, with minutes shown zero-padded.
			hours.setAdapter(new NumericWheelAdapter(0, 23));
			hours.setLabel(getString(R.string.timer_desp_start_hour));
			hours.setCyclic(true);
    	final WheelView mins = (WheelView) wheelPlugTime.findViewById(R.id.mins);
			mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			mins.setLabel(getString(R.string.timer_desp_start_minute));
			mins.setCyclic(true);
		// An empty field starts the wheels at the current clock time; otherwise they start from
		// the stored "HH:MM". A parse failure leaves the wheels where the adapter put them.
		if (text_timer_startTime.getText().toString().equals("")) {
			java.util.Calendar c = Calendar.getInstance();
			int curHour = c.get(Calendar.HOUR_OF_DAY);
			int curMinute = c.get(Calendar.MINUTE);
			hours.setCurrentItem(curHour);
			mins.setCurrentItem(curMinute);
		} else {
			String[] time = text_timer_startTime.getText().toString().split(":");
			try {
				hours.setCurrentItem(Integer.parseInt(time[0]));
				mins.setCurrentItem(Integer.parseInt(time[1]));
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
		addChangingListener(mins, getString(R.string.timer_desp_start_minute));
		addChangingListener(hours, getString(R.string.timer_desp_start_hour));	
		
		AlertDialog.Builder builder = new AlertDialog.Builder(PlugAddTimerActivity.this);
			builder.setView(wheelPlugTime);
	   selfdialog = builder.create();
	   selfdialog.setButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Pads to two digits so getInfo's split works, for example hour 7 and minute 5
				// become "07:05".
				String hourStr = hours.getCurrentItems() < 10 ? "0" + hours.getCurrentItems() : "" + hours.getCurrentItems();
				String minStr = mins.getCurrentItems() < 10 ? "0" + mins.getCurrentItems(): "" + mins.getCurrentItems();
				dialogTitle = hourStr + ":" + minStr;
				text_timer_startTime.setText(dialogTitle);
			}
	   });
	   selfdialog.setButton2( getString(R.string.common_cancle), new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
			   selfdialog.cancel();
		   }
	   });
	   selfdialog.show();
	}
	
	//定时时长
	public void onClickLast(View view) {
		// Same wheel dialog as the start time, but for the duration, with hours allowed up to 24.
		LayoutInflater li = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View  wheelPlugTime = li.inflate(R.layout.plug_time_layout, null);
			WheelView desp_last = (WheelView) wheelPlugTime.findViewById(R.id.desp);
			desp_last.setLabel(getString(R.string.timer_desp_wheel_last));
		final  WheelView hours = (WheelView) wheelPlugTime.findViewById(R.id.hour);
			hours.setAdapter(new NumericWheelAdapter(0, 24));
			hours.setLabel(getString(R.string.timer_desp_start_hour));
			hours.setCyclic(true);
	    final WheelView mins = (WheelView) wheelPlugTime.findViewById(R.id.mins);
			mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			mins.setLabel(getString(R.string.timer_desp_start_minute));
			mins.setCyclic(true);
		if (text_timer_last.getText().toString().equals("")) {
			// An empty duration starts at 00:00; the scroll listener below moves it once a wheel
			// settles.
			hours.setCurrentItem(0);
			mins.setCurrentItem(0);
		} else {
			String[] time = text_timer_last.getText().toString().split(":");
			try {
				hours.setCurrentItem(Integer.parseInt(time[0]));
				mins.setCurrentItem(Integer.parseInt(time[1]));
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
		addChangingListener(mins, getString(R.string.timer_desp_start_minute));
		addChangingListener(hours, getString(R.string.timer_desp_start_hour));	
		
		// Keeps the duration between 00:01 and 24:00 when scrolling stops. At 24 hours the minutes
		// reset to 0, so 24:30 becomes 24:00. A total of 0:00 is bumped to 0:01. Each correction
		// shows a toast.
		OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				if (hours.getCurrentItems() == 24) {
					mins.setCurrentItem(0);
					AlertToast.showAlert(PlugAddTimerActivity.this, getString(R.string.timer_desp_most_24hours));
				}
				if (hours.getCurrentItems() == 0 && mins.getCurrentItems() == 0) {
					mins.setCurrentItem(1);
					AlertToast.showAlert(PlugAddTimerActivity.this, getString(R.string.timer_desp_least_1min));
				}
			}
		};
		hours.addScrollingListener(scrolledListener);
		mins.addScrollingListener(scrolledListener);

		AlertDialog.Builder builder = new AlertDialog.Builder(PlugAddTimerActivity.this);
			builder.setView(wheelPlugTime);
	   selfdialog = builder.create();
	   selfdialog.setButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Same zero-padding as the start dialog, so "HH:MM" is written back to the
				// duration view.
				String hourStr = hours.getCurrentItems() < 10 ? "0" + hours.getCurrentItems() : "" + hours.getCurrentItems();
				String minStr = mins.getCurrentItems() < 10 ? "0" + mins.getCurrentItems(): "" + mins.getCurrentItems();
				dialogTitle = hourStr + ":" + minStr;
				text_timer_last.setText(dialogTitle);
			}
	   });
	   selfdialog.setButton2( getString(R.string.common_cancle), new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
			   selfdialog.cancel();
		   }
	   });
	   selfdialog.show();
	}
	
	//滚轮变化监听，当前为空实现
	private void addChangingListener(final WheelView wheel, final String s) {
	}
	
	//选择一周中的某几天
	public void onClickSelectDays(View view) {
		// The dialog toggles entries of this array in place, and OK converts it back to text.
		// Index 0 is Monday through index 6 Sunday, in the order the items are listed.
		final boolean[] selected = TimeUtils.weekStrToBoolean(text_timer_week.getText().toString(), getBaseContext());						
		new AlertDialog.Builder(this).setIcon(null)
		.setTitle(getString(R.string.timer_desp_repeat))
		.setMultiChoiceItems(new String[] { 
					getString(R.string.timer_week_mon2),
					getString(R.string.timer_week_tues2),
					getString(R.string.timer_week_wed2),
					getString(R.string.timer_week_thur2),
					getString(R.string.timer_week_fri2),
					getString(R.string.timer_week_sat2),
					getString(R.string.timer_week_sun2)}, 
					selected,
				new DialogInterface.OnMultiChoiceClickListener() {
					// Empty because the dialog itself updates the selected array.
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					}

				})
		.setPositiveButton(getString(R.string.common_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String weekStr = TimeUtils.weekBooleanToStr(selected, getBaseContext());
						text_timer_week.setText(weekStr);
						// Day lists longer than 20 characters drop to 13 sp so they fit.
						if (weekStr.length() > 20) {
							text_timer_week.setTextSize(13);
						} else {
							text_timer_week.setTextSize(14);
						}
					}

				}).setNegativeButton(getString(R.string.common_cancle), null).show();
		}
	
	
	private void getViews() {
		// Limits the name's length to the configured maximum for timer names.
		text_timer_name.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_008_timer_name_len));

		butOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent unless DevInfo.checkLoginType passes for this slave.
				if (DevInfo.checkLoginType(slave_handle, PlugAddTimerActivity.this, getBaseContext())) {
					if (action == 1) {
						getInfo();
						// A null timer means validation failed and an alert was shown, so the
						// screen stays open.
						if (timer != null) {
							int tet  = CLib.ClPlugTimerSet(slave_handle, timer, PlugTimer.getZone());
							// The result code is only logged; the screen closes whatever its
							// value.
							Log.CLib.i(String.format("添加定时器操作结果, tet=%d, slave_handle = %d", tet, slave_handle));
							finish();
						}
					} else if (action == 2) {
						// If all four fields still equal the extras, nothing is sent and the user
						// is told the timer is unchanged.
						if (text_timer_name.getText().toString().equals(params.getString("name"))
								&& text_timer_startTime.getText().toString().equals(params.getString("startTime"))
								&& text_timer_last.getText().toString().equals(params.getString("last"))
								&& text_timer_week.getText().toString().equals(params.getString("despWeek"))) {
							AlertToast.showAlert(PlugAddTimerActivity.this, getString(R.string.info_008_same_timer));
						} else {
							getInfo();
							// Replaces getInfo's id 0 and enable true with the original values, so
							// the record sent carries the edited timer's identity and state.
							timer.id = timer_id;
							timer.enable = enable;
							int tet  = CLib.ClPlugTimerSet(slave_handle, timer, PlugTimer.getZone());
							Log.CLib.i(String.format("修改定时器操作结果, tet=%d, slave_handle = %d", tet, slave_handle));
							finish();
						}
					}
				}
			}
		});
	}

}
