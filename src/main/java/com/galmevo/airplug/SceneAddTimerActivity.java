/*
 * Lets the user create or edit a scene timer with a name, a start time and repeat days, then sends
 * it to CLib for the slave given by slave_handle. The launching intent's extras choose the mode
 * through "action": 1 adds a timer, 2 edits one whose name, start time, week text, id and enable
 * flag come from the extras. Dialogs for the name, start time and week days write their results
 * straight into the TextViews, and those TextViews are the only state the save button reads. On
 * save, getInfo parses the TextViews into the timer field, and the click handler then calls
 * CLib.ClSceneTimerAdd or CLib.ClSceneTimerModify.
 */
package com.galmevo.airplug;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.TimerTextWatcher;

import java.util.Calendar;

public class SceneAddTimerActivity extends BaseActivity {
	Bundle params;
	Button butOk;
	Timer timer = null;

	TextView text_timer_name;
	TextView text_timer_startTime;
	private TextView text_timer_last;
	TextView text_timer_week;
	private TableRow rel_timer_laout;

	String[] startTime;// 开始时间
	String[] lastTime;// 持续时间

	/**
	 * Handle of the slave the timer belongs to. It is read from the extras, defaults to 0 when
	 * absent, and is passed to both CLib add and modify.
	 */
	int slave_handle;
	/**
	 * Set only in edit mode by init. It is copied onto the timer before ClSceneTimerModify so the
	 * existing timer is targeted rather than a new one with id 0.
	 */
	int timer_id;
	boolean enable;

	/**
	 * Kept in a field so the cancel button's listener can reach the start-time dialog.
	 */
	AlertDialog selfdialog;

	/**
	 * Holds the last start time confirmed in the wheel dialog, as "HH:mm".
	 */
	String dialogTitle;

	/**
	 * 1 means add and 2 means edit; any other value makes the save button do nothing past the name
	 * check.
	 */
	int action;

	private boolean fieldsFilled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_timer);
		this.setTitle(this.getString(R.string.scenetimer_add));
		// The launching intent must carry extras, since every read below goes through params.
		params = this.getIntent().getExtras();
		this.slave_handle = params.getInt("slave_handle", 0);
		this.action = params.getInt("action");
		// Uses butOk, text_timer_name and rel_timer_laout, so those views must already have been
		// found by initSubView.
		getViews();// 设置所需要的界面控件
	}

	@Override
	public void onStart() {
		super.onStart();
		// In edit mode the fields are filled from the extras on the first onStart only; any other
		// mode fills in defaults, using the "num" extra.
		if (fieldsFilled) {
			return;
		}
		fieldsFilled = true;
		if (action == 2) {
			init();
		} else {
			Timer.setDefault(this.getBaseContext(), text_timer_name,
					text_timer_startTime, text_timer_last, text_timer_week, params.getInt("num"));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		butOk = (Button) this.findViewById(R.id.btn_sceneedit_save);
		text_timer_name = (TextView) this
				.findViewById(R.id.text_timer_desp1);
		text_timer_startTime = (TextView) this
				.findViewById(R.id.text_timer_desp2);
		text_timer_last = (TextView) this
				.findViewById(R.id.text_timer_desp3);
		text_timer_week = (TextView) this
				.findViewById(R.id.text_timer_desp4);
		rel_timer_laout=(TableRow)this.findViewById(R.id.tableRow3);

	}

	/* 初始化显示定时器名称、开始时间和重复天数 */
	private void init() {
		text_timer_name.setText(params.getString("name"));
		text_timer_startTime.setText(params.getString("startTime"));

		text_timer_week.setText(params.getString("despWeek"));
		// getTextSize returns the current size in pixels. A size above 23 px switches the week
		// text to 13 sp, and anything else to 14 sp.
		if (text_timer_week.getTextSize() > 23)
			text_timer_week.setTextSize(13);
		else
			text_timer_week.setTextSize(14);

		// id and enable are only restored here, so add mode leaves them at 0 and false.
		timer_id = params.getInt("id");
		enable = params.getBoolean("enable");
	}

	/* 取得输入框中的信息并封装成TIMER对象 */
	public void getInfo() {
		// The check ignores spaces, so a name of only spaces counts as empty. On either alert
		// branch the timer field keeps its previous value.
		if (text_timer_name.getText().toString().replace(" ", "").equals("")) {
			AlertToast.showAlert(this, this.getString(
					R.string.info_008_timer_no_name));
		} else if (text_timer_startTime.getText().toString()
				.replace(" ", "").equals("")) {
			AlertToast.showAlert(this, this.getString(
					R.string.info_008_timer_no_start));
		} else {
			timer = new Timer();
			// The start text is expected as "HH:mm". For example "07:30" splits into ["07","30"],
			// giving hour 7 and minute 30.
			startTime = text_timer_startTime.getText().toString().split(":");
			lastTime = text_timer_last.getText().toString().split(":");
			// A parse failure is caught, which leaves the newly created timer only partly filled
			// but still non-null.
			try {
				String str = text_timer_week.getText().toString();
				timer.hour = Integer.parseInt(startTime[0]);
				timer.minute = Integer.parseInt(startTime[1]);
				// Converts the localized day list shown in the week TextView back into CLib's week
				// value.
				timer.week = TimeUtils.getWeekInt(str, this
						.getBaseContext());

				timer.name = text_timer_name.getText().toString()
						.replace(" ", "");
				timer.enable = true;
				// id 0 is used for a new timer, and edit mode overwrites it afterwards with
				// timer_id.
				timer.id = 0;
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	}

	/* 弹出对话框输入定时器名称 */
	public void onClickWriteDesp(View view) {
		LayoutInflater factory = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View nickView = factory.inflate(R.layout.changenick, null);
		TextView txt = ((TextView)nickView.findViewById(R.id.text_device_chgnick));
		txt.setText(getString(R.string.timer_input_desp));
		final EditText text = (EditText) nickView
				.findViewById(R.id.edt_device_nickname);
		text.addTextChangedListener(new TimerTextWatcher());
		// The filter is built with the field's text before setText below runs, so it receives the
		// initial empty text.
		text.setFilters(new InputFilter[]{new EditTextEnterFilter(getBaseContext(),
				text.getText().toString())});
		text.setHint(getString(R.string.timer_input_hint));
		text.setText(text_timer_name.getText());
		text.setSingleLine();
		// Places the cursor after the prefilled current name.
		text.setSelection(text.getText().length());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(nickView);
		// The dialog cannot be cancelled, so only the OK or Cancel button closes it.
		builder.setCancelable(false);
		builder.setPositiveButton(this.getString(R.string.common_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String str =text.getText().toString().replace(" ", "");
						// An all-space entry shows the no-name alert, and the dialog then closes
						// with the old name unchanged.
						if(str.length()==0){
							AlertToast.showAlert(SceneAddTimerActivity.this, getString(
									R.string.info_008_timer_no_name));
							return;
						}
						text_timer_name.setText(str);
						text_timer_name.setTextSize(14);
					}
				})
				.setNegativeButton(this.getString(R.string.common_cancle),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
		builder.show();
	}

	public void onClickStart(View view) {// 时间选择开始时间的按钮响应事件
		LayoutInflater factory = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View textEntryView = factory.inflate(R.layout.plug_time_layout, null);
		((WheelView) textEntryView.findViewById(R.id.desp))
				.setLabel(getString(R.string.timer_desp_start));
		final WheelView hour = (WheelView) textEntryView
				.findViewById(R.id.hour);
		// Hours range from 0 to 23 and minutes from 0 to 59 with two-digit labels. Cyclic wheels
		// wrap, for example from 59 back to 00.
		hour
				.setAdapter(new NumericWheelAdapter(0, 23));
		hour.setLabel(getString(R.string.timer_desp_start_hour));
		hour.setCyclic(true);

		final WheelView mins = (WheelView) textEntryView
				.findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins.setLabel(getString(R.string.timer_desp_start_minute));
		mins.setCyclic(true);

		// With no start time chosen yet, the wheels open at the device's current hour and minute.
		if (text_timer_startTime.getText().toString().equals("")) {// 本对话框选中值
																	// 如果没有记录的话，用当前时间
			Calendar c = Calendar.getInstance();
			int curHour = c.get(Calendar.HOUR_OF_DAY);
			int curMinute = c.get(Calendar.MINUTE);
			hour.setCurrentItem(curHour);
			mins.setCurrentItem(curMinute);
		} else {
			String[] tempStr = text_timer_startTime.getText().toString()
					.split(":");// 本对话框选中值如果有记录过，以之前的记录为准
			// If the stored text does not parse as "H:M", the wheels keep their default positions.
			try {
				hour.setCurrentItem(Integer.parseInt(tempStr[0]));
				mins.setCurrentItem(Integer.parseInt(tempStr[1]));
			} catch (Exception e) {
				e.getStackTrace();
			}

		}

		addChangingListener(mins, this.getString(R.string.timer_desp_start_minute));
		addChangingListener(hour, this.getString(R.string.timer_desp_start_hour));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(textEntryView);
		selfdialog = builder.create();
		selfdialog.setButton(this.getString(R.string.common_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Pads single digits so the text matches the "HH:mm" format getInfo
						// splits. For example, hour 7 and minute 5 give "07:05".
						String h = (hour.getCurrentItems() < 10 ? ("0" + hour
								.getCurrentItems()) : ("" + hour
								.getCurrentItems()));
						String m = (mins.getCurrentItems() < 10 ? ("0" + mins
								.getCurrentItems()) : ("" + mins
								.getCurrentItems()));
						dialogTitle = h + ":" + m;
						text_timer_startTime.setText(dialogTitle);
					}
				});
		selfdialog.setButton2(this.getString(R.string.common_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selfdialog.cancel();
					}
				});
		selfdialog.show();
	}

	public void onClickLast(View view) {
	}

	private void addChangingListener(final WheelView wheel, final String label) {
	}

	/* 选择取得重复天数 */
	public void onClickSelectDays(View v) {
		// Returns seven flags in Monday-to-Sunday order, matching the item order of the dialog
		// below.
		boolean[] wkStates = TimeUtils.weekStrToBoolean(text_timer_week.getText()
				.toString(), this.getBaseContext());
		// This is the same array handed to setMultiChoiceItems; the dialog writes each tick back
		// into it, so OK reads the user's current choices.
		final boolean[] finStates = wkStates;
		new AlertDialog.Builder(this).setIcon(null).setTitle(
				this.getString(R.string.timer_desp_repeat)).setMultiChoiceItems(
				new String[] { getString(R.string.timer_week_mon2),
						getString(R.string.timer_week_tues2),
						getString(R.string.timer_week_wed2),
						getString(R.string.timer_week_thur2),
						getString(R.string.timer_week_fri2),
						getString(R.string.timer_week_sat2),
						getString(R.string.timer_week_sun2) },
				wkStates, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
					}
				}).setPositiveButton(getString(R.string.common_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String weekStr = TimeUtils.weekBooleanToStr(finStates, 
																	getBaseContext());
						
						text_timer_week.setText(weekStr);
						text_timer_week.setText(weekStr);
						// Long day lists, over 20 characters, get the smaller 13 sp font so they
						// fit the row.
						if (weekStr.length() > 20) {
							text_timer_week.setTextSize(13);
						} else {
							text_timer_week.setTextSize(14);
						}
					}
				}).setNegativeButton(getString(R.string.common_cancle), null)
				.show();
	}

	/* 合计设置所有控件 */
	private void getViews() {
		// Caps the name length at the limit reported in the CLib configuration.
		text_timer_name.addTextChangedListener(new EditTextWatcher(ConfigUtils
				.getCLibInfo().limit.max_scene_timer_name_len));
		// Hides the duration row, so the duration text is never edited here.
		rel_timer_laout.setVisibility(View.GONE);
		/*
		 * 检查所输入信息是否符合要求,并调用CLib添加或修改情景定时器
		 */
		butOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses trim, unlike getInfo which removes every space, so both checks treat a
				// blank name as missing.
				if (text_timer_name.getText() == null
						|| text_timer_name.getText().toString().trim().equals("")) {
					AlertToast.showAlert(SceneAddTimerActivity.this, getString(
							R.string.common_null_name));
				} else if (action == 1) {
					getInfo();
					// timer is null here only if getInfo has never built one.
					if (timer != null) {
						int ret = CLib.ClSceneTimerAdd(timer, slave_handle);
						Log.CLib.i(String.format("添加情景定时器操作结果: ret=%d, slave_handle = %d",
								ret, slave_handle));
						// Only a return of 0 counts as success. On success the screen closes; on
						// failure it stays open so the user can retry.
						if (ret == 0) {
							AlertToast.showAlert(SceneAddTimerActivity.this,
									getString(R.string.common_success));
							finish();
						} else {
							AlertToast.showAlert(SceneAddTimerActivity.this,
									getString(R.string.common_fail));
						}
					}
				} else if (action == 2) {
					// If name, start time and week text all equal the values passed in, nothing
					// changed, so the modify call is skipped.
					if (text_timer_name.getText().toString().equals(
							params.getString("name"))
							&& text_timer_startTime.getText().toString().equals(
									params.getString("startTime"))
							&& text_timer_week.getText().toString().equals(
									params.getString("despWeek"))) {
						AlertToast.showAlert(SceneAddTimerActivity.this,
								getString(R.string.info_008_same_timer));
						return;
					}
					getInfo();
					// Restores the edited timer's id and enable state, which getInfo had reset to
					// 0 and true.
					timer.id = timer_id;
					timer.enable = enable;
					int ret=CLib.ClSceneTimerModify(timer, slave_handle);
					Log.CLib.i(String.format("修改情景定时器操作结果, tet=%d, slave_handle = %d",
							ret, slave_handle));
					// The screen finishes whatever the result, and the toast reports success or
					// failure afterwards.
					finish();
					if (ret == 0) {
						AlertToast.showAlert(SceneAddTimerActivity.this,
								getString(R.string.common_success));
					} else {
						AlertToast.showAlert(SceneAddTimerActivity.this,
								getString(R.string.common_fail));
					}
				}
			}
		});

	}

	@Override
	public void CallbackHandler(int msgType, int result, int msg) {
		super.CallbackHandler(msgType, result, msg);
	}
}
