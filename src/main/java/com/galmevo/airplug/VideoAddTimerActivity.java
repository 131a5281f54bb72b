/*
 * Lets the user add or edit a video-recording timer for the device given by the slave_handle
 * extra, then sends it through CLib and closes. The extras choose the mode (action 1 adds, 2
 * edits) and, when editing, fill four text views with the name, start time, duration and repeat
 * text. The click handlers open dialogs that rewrite those views. On OK, getInfo reads the views
 * back into a VrtItem, with is_once deciding whether the repeat view holds weekdays or a single
 * date. The views are the shared state between the dialogs and the submit, so their "HH:mm" and
 * "yyyy-M-d" formats must stay parseable.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.VrtItem;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.TimerTextWatcher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class VideoAddTimerActivity extends BaseActivity {

	TextView text_timer_name;
	TextView text_timer_startTime;
	TextView text_timer_last; //维持时间
	TextView text_timer_week; //自定义重复类型
	private Button butOk;

	/**
	 * Handle of the target device from the extras, defaulting to 0; it is passed unchanged to the
	 * CLib add or modify call.
	 */
	int slave_handle;
	/**
	 * Scratch arrays that getInfo fills by splitting the start and duration texts on ':'.
	 */
	String[] startTime,lastTime;
	int action;//1添加任务，2编辑任务
	String dialogTitle;
	/**
	 * Enabled flag from the extras in edit mode; it is copied onto the modified timer, while
	 * getInfo marks every new timer as enabled.
	 */
	boolean enable;
	int timer_id;
	Bundle params;
	/**
	 * True when the repeat view holds a single date rather than weekdays. The date picker sets it,
	 * the weekday dialog clears it, and in edit mode it is read from the extras.
	 */
	boolean is_once = false;
	/**
	 * Stays null until getInfo passes all three blank checks; the add path takes null to mean
	 * nothing should be sent.
	 */
	VrtItem timer = null;
	/**
	 * Shared by the start and duration dialogs; each cancel handler cancels whichever of them was
	 * created last.
	 */
	AlertDialog selfdialog;
	boolean filled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_timer);
		// Extras are read without a null check, so the activity must be started with them.
		params=getIntent().getExtras();
		slave_handle=params.getInt("slave_handle",0);
		action = params.getInt("action");
		// getViews attaches listeners to views, so the fields assigned in initSubView must already
		// be set when it runs.
		getViews();
	}

	@Override
	public void onStart(){
		super.onStart();
		// Fills the fields only on the first start, so in edit mode they are filled from the
		// extras once. In add mode defaults are filled using the "num" extra.
		if (filled) {
			return;
		}
		filled = true;
		if(action == 2){
			setTitle(getString(R.string.edit_timer_title));
			init();
		}else{
			setTitle(getString(R.string.plug_time_add));
			Timer.setDefault(getBaseContext(), text_timer_name, text_timer_startTime, text_timer_last, text_timer_week, params.getInt("num"));
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	protected void initSubView(){
		super.initSubView();
		butOk = (Button) findViewById(R.id.btn_sceneedit_save);
		text_timer_name = (TextView) findViewById(R.id.text_timer_desp1);
		text_timer_startTime = (TextView) findViewById(R.id.text_timer_desp2);
		text_timer_last = (TextView) findViewById(R.id.text_timer_desp3);
		text_timer_week = (TextView) findViewById(R.id.text_timer_desp4);
	}

	@SuppressLint("SimpleDateFormat")
	private void init(){
		text_timer_name.setText(params.getString("name"));
		// getTextSize returns pixels, so this threshold depends on screen density, while the
		// setTextSize values are in sp.
		if (text_timer_week.getTextSize()>23) {
			text_timer_week.setTextSize(13f);
		}else{
			text_timer_week.setTextSize(14f);
		}
		text_timer_last.setText(params.getString("last"));
		timer_id = params.getInt("id");
		is_once = params.getBoolean("is_once");
		int location_time = params.getInt("location_time");
		if (is_once) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:mm");
			// location_time is in seconds. Multiplying by 1000L makes the product a long, because
			// an int product would overflow above 2,147,483 seconds. The pattern yields a date
			// part and a time such as "7:05", split on the single space.
			String dateTime = format.format(new Date(location_time*1000L));
			String[] parts = dateTime.split(" ");
			text_timer_week.setText(parts[0]);
			text_timer_startTime.setText(parts[1]);
		}else{
			text_timer_week.setText(params.getString("despWeek"));
			text_timer_startTime.setText(params.getString("startTime"));
		}
		enable = params.getBoolean("enable");
	}


	public void getInfo(){
		// Each check strips spaces first, so a field holding only spaces counts as empty. On
		// failure an alert is shown and timer keeps its previous value.
		if (text_timer_name.getText().toString().replace(" ", "").equals("")) {
            AlertToast.showAlert(VideoAddTimerActivity.this, getString(R.string.info_008_timer_no_name));
		}else if (text_timer_startTime.getText().toString().replace(" ", "").equals("")) {
			AlertToast.showAlert(VideoAddTimerActivity.this, getString(R.string.info_008_timer_no_start));
		}else if (text_timer_last.getText().toString().replace(" ", "").equals("")) {
			AlertToast.showAlert(VideoAddTimerActivity.this, getString(R.string.info_008_timer_no_last));
		}else {
			timer = new VrtItem();
			startTime = text_timer_startTime.getText().toString().split(":");
			lastTime  = text_timer_last.getText().toString().split(":");
			try {
				int hour = Integer.parseInt(startTime[0]);
				// Duration is stored in minutes: "01:30" gives 1*60+30 = 90, and "24:00" gives
				// 1440.
				timer.last   = Integer.parseInt(lastTime[0]) * 60 + Integer.parseInt(lastTime[1]);
				timer.name   = text_timer_name.getText().toString().replace(" ", "");
				timer.enable = true;
				// is_once is reset here; the OK handler overwrites it with the field afterwards.
				timer.is_once = false;
				timer.location_time = 0;
				timer.id = 0;
				String weekts = text_timer_week.getText().toString();
				if (is_once) {
					// Builds the "yyyy-M-d HH:mm:ss" form that getTime expects, so a picked date
					// followed by "07:05" becomes that date plus " 07:05:00". location_time then
					// holds epoch seconds in the default time zone.
					weekts = weekts + " "+text_timer_startTime.getText().toString() +":00";
					timer.location_time = getTime(weekts);
				}else {
					timer.hour = hour;
					timer.minute = Integer.parseInt(startTime[1]);
					// The weekday text is turned into the week value by TimeUtils; on the one-time
					// path hour, minute and week are left unset.
					timer.week = TimeUtils.getWeekInt(weekts, getBaseContext());
				}
			}catch (Exception e){
				e.getStackTrace();
			}

		}
	}


	public void onClickWriteDesp(View view){
		LayoutInflater factory = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View textEntryView = factory.inflate(R.layout.changenick, null);
		TextView textView =(TextView)textEntryView.findViewById(R.id.text_device_chgnick);
		textView.setText(getString(R.string.timer_input_desp));
		final EditText editName = (EditText) textEntryView.findViewById(R.id.edt_device_nickname);

		editName.addTextChangedListener(new TimerTextWatcher());
		editName.setFilters(new InputFilter[]{new EditTextEnterFilter(getBaseContext(),editName.getText().toString())});

		editName.setHint(getString(R.string.timer_input_hint));
		editName.setText(text_timer_name.getText());
		editName.setSingleLine();
		editName.setSelection(editName.getText().length());//将输入光标移动到文本框末端
		AlertDialog.Builder ad1 = new AlertDialog.Builder(VideoAddTimerActivity.this);
		ad1.setView(textEntryView);
		ad1.setCancelable(false);
		ad1.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {@Override
		public void onClick(DialogInterface dialog, int which) {
			// Spaces are removed anywhere in the input, not only at the ends. An all-space entry
			// shows an alert and leaves the name unchanged.
			String input = editName.getText().toString().replace(" ", "");
			if (input.length()==0) {
                AlertToast.showAlert(VideoAddTimerActivity.this,getString(R.string.info_008_timer_no_name));
			}else{
				text_timer_name.setText(input);
				text_timer_name.setTextSize(14f);
			}
		}
		}).setNegativeButton(getString(R.string.common_cancle), new
				DialogInterface.OnClickListener() { @Override
											  public void onClick(DialogInterface dialog, int which)
				{ } });
		ad1.show();
	}


	public void onClickStart(View view) {
		LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View timerLayout = mInflater.inflate(R.layout.plug_time_layout, null);
		WheelView wheelView = (WheelView) timerLayout.findViewById(R.id.desp);
		wheelView.setLabel(getString(R.string.timer_desp_start));
		final WheelView hours = (WheelView) timerLayout.findViewById(R.id.hour);
		hours.setAdapter(new NumericWheelAdapter(0, 23));
		hours.setLabel(getString(R.string.timer_desp_start_hour));
		hours.setCyclic(true);
		final WheelView mins = (WheelView) timerLayout.findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins.setLabel(getString(R.string.timer_desp_start_minute));
		mins.setCyclic(true);
		// With no start time yet, the wheels start at the current hour and minute. Otherwise
		// "HH:mm" is parsed, and a malformed value leaves the wheels where they were.
		if (text_timer_startTime.getText().toString().equals("")) {
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int mintute = calendar.get(Calendar.MINUTE);
			hours.setCurrentItem(hour);
			mins.setCurrentItem(mintute);
		}else{
			String[] startTime = text_timer_startTime.getText().toString().split(":");
			try {
				hours.setCurrentItem(Integer.parseInt(startTime[0]));
				mins.setCurrentItem(Integer.parseInt(startTime[1]));
			}catch (Exception e){
				e.getStackTrace();
			}
		}
		addChangingListener(mins,getString(R.string.timer_desp_start_minute));;
		addChangingListener(hours,getString(R.string.timer_desp_start_hour));;

		AlertDialog.Builder builder = new AlertDialog.Builder(VideoAddTimerActivity.this);
		builder.setView(timerLayout);
		selfdialog = builder.create();
        selfdialog.setButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String hourText = "";
                // Pads to two digits so the view always reads "HH:mm": hour 7 and minute 5 give
                // "07:05", which getInfo and the next dialog split on ':'.
                if (hours.getCurrentItems()<10) {
                    hourText = "0" + hours.getCurrentItems();
                }else {
                    hourText = "" + hours.getCurrentItems();
                }

                String minuteText = "";
                if (mins.getCurrentItems()<10) {
                    minuteText = "0" + mins.getCurrentItems();
                }else {
                    minuteText = "" + mins.getCurrentItems();
                }
                dialogTitle = "" + hourText + ":" + minuteText;
                text_timer_startTime.setText(dialogTitle);
            }
        });
        selfdialog.setButton2(getString(R.string.common_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
				selfdialog.cancel();
            }
        });
		selfdialog.show();
	}

	public void onClickLast(View view) {
		LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View timerLayout = mInflater.inflate(R.layout.plug_time_layout, null);
		WheelView wheelView = (WheelView) timerLayout.findViewById(R.id.desp);
		wheelView.setLabel(getString(R.string.timer_desp_wheel_last));
		final WheelView hours = (WheelView) timerLayout.findViewById(R.id.hour);
		// Duration hours run from 0 to 24 so a whole day can be chosen; the scroll listener below
		// holds 24 to exactly 24:00.
		hours.setAdapter(new NumericWheelAdapter(0, 24));
		hours.setLabel(getString(R.string.timer_desp_start_hour));
		hours.setCyclic(true);
		final WheelView mins = (WheelView) timerLayout.findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins.setLabel(getString(R.string.timer_desp_start_minute));
		mins.setCyclic(true);
		if (text_timer_last.getText().toString().equals("")) {
			hours.setCurrentItem(0);
			mins.setCurrentItem(0);
		}else{
			String[] last = text_timer_last.getText().toString().split(":");
			try {
				hours.setCurrentItem(Integer.parseInt(last[0]));
				mins.setCurrentItem(Integer.parseInt(last[1]));
			}catch (Exception e){
				e.getStackTrace();
			}
		}
		addChangingListener(mins,getString(R.string.timer_desp_start_minute));
		addChangingListener(hours,getString(R.string.timer_desp_start_hour));
		OnWheelScrollListener listener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Runs when either wheel stops. Hour 24 forces the minutes to 0, and 0:00 is
				// raised to 0:01, so a scrolled choice stays between 1 minute and 24 hours. Values
				// that were never scrolled are not checked, so OK on the initial 00:00 writes
				// "00:00".
				if (hours.getCurrentItems()== 24){
					mins.setCurrentItem(0);
					AlertToast.showAlert(VideoAddTimerActivity.this, getString(R.string.timer_desp_most_24hours));
				}
				if( hours.getCurrentItems() == 0 && mins.getCurrentItems() == 0){
					mins.setCurrentItem(1);
					AlertToast.showAlert(VideoAddTimerActivity.this, getString(R.string.timer_desp_least_1min));
				}
			}
		};
		hours.addScrollingListener(listener);
		mins.addScrollingListener(listener);

		AlertDialog.Builder builder = new AlertDialog.Builder(VideoAddTimerActivity.this);
		builder.setView(timerLayout);
		selfdialog = builder.create();
		selfdialog.setButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String hourText = "";
				if (hours.getCurrentItems()<10) {
					hourText = "0" + hours.getCurrentItems();
				}else {
					hourText = "" + hours.getCurrentItems();
				}

				String minuteText = "";
				if (mins.getCurrentItems()<10) {
					minuteText = "0" + mins.getCurrentItems();
				}else {
					minuteText = "" + mins.getCurrentItems();
				}
				dialogTitle = "" + hourText + ":" + minuteText;
				text_timer_last.setText(dialogTitle);
			}
		});
		selfdialog.setButton2(getString(R.string.common_cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selfdialog.cancel();
			}
		});
		selfdialog.show();
	}


    private void addChangingListener(final WheelView wheel, final String label) {
    }


	public void onClickSelectDays(View view){
		// weekDay is parsed from the current repeat text and handed to the multi-choice list,
		// which updates it in place as boxes are ticked. The positive button therefore reads the
		// final choices from this same array.
		final boolean[] weekDay= TimeUtils.weekStrToBoolean(text_timer_week.getText().toString() ,getBaseContext());
        new AlertDialog.Builder(VideoAddTimerActivity.this)
        .setIcon(null)
        .setTitle(getString(R.string.timer_desp_repeat))
        .setMultiChoiceItems(new String[] {getString(R.string.timer_week_mon2),
                        getString(R.string.timer_week_tues2),
                        getString(R.string.timer_week_wed2),
                        getString(R.string.timer_week_thur2),
                        getString(R.string.timer_week_fri2),
                        getString(R.string.timer_week_sat2),
                        getString(R.string.timer_week_sun2)
                }, weekDay,new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {

					}

                })
        .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
				// Choosing weekdays switches back to a repeating timer and replaces any picked
				// date; text over 20 characters gets the smaller font.
				is_once = false;
                String weektry = TimeUtils.weekBooleanToStr(weekDay,getBaseContext());
                text_timer_week.setText(weektry);
                if(weektry.length() > 20){
                    text_timer_week.setTextSize(13f);
                }else{
                    text_timer_week.setTextSize(14f);
                }
            }
        })
        .setNeutralButton(getString(R.string.timer_choose_day), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
				// The timer is marked one-time once a date is chosen in the picker. The chosen
				// date then replaces the weekday text.
                SelectDate();
            }
        })
        .setNegativeButton(getString(R.string.common_cancle),null)
        .show();
	}

	/**
	 * 选择日期
	 */
	public void SelectDate() {
		// The picker opens on today's date, and the chosen value arrives in dateListener.
		new DatePickerDialog(
                VideoAddTimerActivity.this,
                dateListener,
				Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                ).show();
	}

	/**
	 * 选择日期后回调
	 */
	public DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
			is_once = true;
			// monthOfYear is 0-based, so March arrives as 2 and is written as 3. There is no zero
			// padding, matching the "yyyy-M-d" pattern that getTime parses.
			text_timer_week.setText(year + "-" + (monthOfYear + 1) + "-"
                    + dayOfMonth);
		}
	};

	private int getTime(String user_time) {
		int times = 0;
		// Parses in the default time zone and returns epoch seconds cast to int; a string that
		// fails to parse yields 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
		try {
			times = (int) (sdf.parse(user_time).getTime() / 1000L);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return times;
	}

	private void getViews(){
		// Caps the name length at the maximum given by the CLib configuration limits.
		text_timer_name.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_record_timer_name_len));
		butOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This blank check trims only the ends, whereas getInfo removes every space.
				if(text_timer_name.getText() ==null || text_timer_name.getText().toString().trim().equals("")){
                    AlertToast.showAlert(VideoAddTimerActivity.this,getString(R.string.common_null_name));
				}else{
					int tet=0;
					if (action ==1) {
						getInfo();
						// timer is null when getInfo rejected a blank field, so nothing is sent
						// and the activity stays open.
						if (timer!=null) {
							timer.is_once   = is_once;
							// The result is only logged; the activity finishes whatever the call
							// returns.
							tet = CLib.ClVideoRecTimerAdd(slave_handle, timer, Timer.getZone());

							Log.CLib.i(String.format("添加定时器操作结果, tet=%d, slave_handle = %d", tet, slave_handle));
							finish();
						}
					}else if(action == 2){
						// If all four texts still match the extras, the edit counts as unchanged
						// and nothing is sent.
						if (text_timer_name.getText().toString().equals(params.getString("name"))
								&& text_timer_startTime.getText().toString().equals(params.getString("startTime"))
								&& text_timer_last.getText().toString().equals(params.getString("last"))
								&& text_timer_week.getText().toString().equals(params.getString("despWeek"))
                                ){
                            AlertToast.showAlert(VideoAddTimerActivity.this,getString(R.string.info_008_same_timer));
						}else{
							getInfo();
							// getInfo sets id to 0 and enables the timer, so the original id and
							// enabled flag from the extras are restored before the modify call.
							timer.id = timer_id;
							timer.enable = enable;
							timer.is_once = is_once;
							tet = CLib.ClVideoRecTimerModify(slave_handle, timer, Timer.getZone());
							Log.CLib.i(String.format("修改定时器操作结果, tet=%d, slave_handle = %d",
									tet, slave_handle));
							finish();
						}
					}
				}
			}
		});
	}
}
