/*
 * Edits one heating-valve timer of an RF slave device and saves it through the timer object's
 * modify call. onCreate reads the handle, timer id and style from the intent, loads the slave's
 * timer list, and either finds the timer by id or builds a new one from the current time and the
 * minimum temperature. All edits go straight into that single commTimerExtHv object. refreshUi
 * rebuilds two row lists from it: time rows and detail rows. A row click opens a wheel dialog
 * whose confirm writes the chosen field and calls refreshUi again. Style 3 gives a period with
 * start, end and two temperatures; style 1 gives a set time with a switch and one temperature.
 */
package com.galmevo.rf.heating;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtHv;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTimerWeekSetAttacher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/************************************************************
 * 定时器编辑界面，直接在本类修改定时器数据
 *
 ***********************************************************/
@SuppressLint("NewApi")
public class HeatingNewTimerEditActivity extends BaseActivity {
	/** 时间选择对话框类型与温度选择操作类型 */
	private final static int TYPE_ONOFF = 0;
	private final static int TYPE_PERIOD_START = 1;
	private final static int TYPE_PERIOD_END = 2;
	private final static int ACTION_START_TEMP = 3;
	private final static int ACTION_END_TEMP = 4;
	private final static int ACTION_SET_TEMP = 5;

	/** 时段定时器默认的持续时长（分钟） */
	private static final int DEF_OFF_INTERVAL = 30;

	/**
	 * Device handle from the intent. It is used to look up the slave, is passed to modify on save
	 * and to checkStatus, and is shadowed by the parameter of the same name in CallbackHandler.
	 */
	int handle;
	private int style;
	/**
	 * Any value of 0 or below, including the default -1 when the extra is missing, makes
	 * refreshData build a new timer instead of looking one up.
	 */
	private int timerId;

	private ListView listTime;
	private ListView listDetail;

	/**
	 * These same list instances serve as the adapters' data; getListItems clears and refills them
	 * in place, so each adapter always points at the current rows.
	 */
	private ArrayList<TimerEditItem> timeItems = new ArrayList<>();
	private ArrayList<TimerEditItem> detailItems = new ArrayList<>();
	private TimerEditAdapter timeAdpater = new TimerEditAdapter();
	private TimerEditAdapter detailAdpater = new TimerEditAdapter();
	/**
	 * The slave's own timer list, taken by reference in refreshDev; it stays null if no slave
	 * matched on the first lookup.
	 */
	private ArrayList<CommTimer> commTimers;
	private boolean styleWhite = true;
	/**
	 * The single timer being edited. Every dialog, the week picker and the switch checkbox write
	 * into it directly, and nothing reaches the device until save calls modify.
	 */
	CommTimerExtHv commTimerExtHv;
	private DevInfo devInfo;
	/**
	 * Wheel temperatures: index i holds minimum plus (i+1) steps. getTempAdapter, getHeatTempId,
	 * getHeatTempInt and getHeatTempDec all depend on this index mapping.
	 */
	private float[] tempValues;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_edit_page);
		// Must run before refreshData, which needs timerId and style, and before initUi, which
		// picks the title by style. listTime and listDetail are assigned in initSubView, which has
		// to have run before initUi sets their adapters.
		getIntentData();
		refreshData();
		initUi();
		// Only the temperature dialogs read tempValues, so filling it after initUi still happens
		// before any use.
		tempValues = initTempValue();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The rows are first built here rather than in onCreate, and are rebuilt from
		// commTimerExtHv each time the page starts again.
		refreshUi();
		checkStatus(0, handle, devInfo);
	}

	/**
	 * 刷新设备信息
	 */
	private void refreshDev() {
		// When no slave matches the handle, devInfo and commTimers keep their earlier values (null
		// on the first call), so an existing timer id then resolves to nothing.
		Slave slaveHeating = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (slaveHeating != null) {
			devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slaveHeating.dev_info);
			commTimers = slaveHeating.comm_timer.timers;
		}
	}

	/***
	 * 刷新数据
	 */
	private void refreshData() {
		refreshDev();
		if (timerId > 0) {
			commTimerExtHv = (CommTimerExtHv) findTimerById(timerId);
			// If the id is not found, commTimerExtHv stays null. The list builders skip on null
			// and both lists stay empty, and save reports a failure instead of saving.
			if (commTimerExtHv == null) {
				return;
			}
		} else {
			commTimerExtHv = new CommTimerExtHv();
			// A new timer starts at the current hour and minute with the set temperature at the
			// minimum.
			Calendar calendar = Calendar.getInstance();
			commTimerExtHv.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
			commTimerExtHv.min = (byte) calendar.get(Calendar.MINUTE);
			commTimerExtHv.tmp_int = (byte) HeatingValveStat.HEATING_TEMP_MIN;
			// The tenths digit is taken as (value * 10) % 10; for 21.5 that is 215 % 10 = 5, while
			// the byte cast above keeps 21.
			commTimerExtHv.tmp_dec = (byte) ((HeatingValveStat.HEATING_TEMP_MIN * 10) % 10);
			// Only period timers get a default duration, so a new period ends 30 minutes after its
			// start; other styles leave duration untouched.
			if (style == 3) {
				commTimerExtHv.duration = DEF_OFF_INTERVAL;
			}
		}
	}

	/**
	 * 根据定时器id寻找对象
	 * 
	 * @param id
	 *            定时器id
	 * @return 找到的定时器，没有则返回null
	 */
	private CommTimer findTimerById(int id) {
		if (commTimers == null) {
			return null;
		}
		// Linear scan; the first timer with a matching id wins.
		Iterator<CommTimer> iterator = commTimers.iterator();
		while (iterator.hasNext()) {
			CommTimer timer = iterator.next();
			if (id == timer.id) {
				return timer;
			}
		}
		return null;
	}

	/***********************************************
	 * 
	 * 刷新界面
	 * 
	 ***********************************************/
	final void refreshUi() {
		getListItems();
		// An empty detail list (no timer, or a style other than 1 or 3) hides the separator;
		// nothing in this class makes it visible again.
		if (detailItems.size() == 0) {
			findViewById(R.id.block1_seperator).setVisibility(View.GONE);
		}
		// Both adapters are notified because their backing lists were changed in place by
		// getListItems.
		timeAdpater.notifyDataSetChanged();
		detailAdpater.notifyDataSetChanged();
	}

	/***
	 * 刷新列表数据
	 */
	private void getListItems() {
		// Clearing first matters because refreshUi runs after every dialog confirm; without it
		// rows would pile up.
		timeItems.clear();
		detailItems.clear();
		getTimeListItems();
		getDetailListItem();
		timeAdpater.setListData(timeItems);
		detailAdpater.setListData(detailItems);
	}

	/**
	 * 根据风格设置页面颜色
	 */
	private void setTimerPageStyle() {
		// The light scheme sets a translucent page background, white lists and translucent
		// separators; the dark branch only recolours the title bar.
		if (styleWhite) {
			((LinearLayout) findViewById(R.id.ll_timer_edit_page))
					.setBackgroundColor(0x0c000000);
			listTime.setBackgroundColor(Color.WHITE);
			listDetail.setBackgroundColor(Color.WHITE);
			findViewById(R.id.view_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_time_list_top).setBackgroundColor(
					0x1a000000);
			findViewById(R.id.view_time_list_bottom).setBackgroundColor(
					0x1a000000);
			findViewById(R.id.view_detail_list_top).setBackgroundColor(
					0x1a000000);
			findViewById(R.id.view_detail_list_bottom).setBackgroundColor(
					0x1a000000);
		} else {
			setTitleBackgroudColor(getResources().getColor(R.color.dark));
		}
	}

	/***
	 * 初始化界面
	 */
	private void initUi() {
		setTitleVisibility(true);
		setTimerPageStyle();
		addTitleBtn();
		// Any style other than 3, including the default 0, gets the on/off title.
		if (style == 3) {
			setTitle(R.string.timer_style_period);
		} else {
			setTitle(R.string.timer_style_onoff);
		}
		listTime.setAdapter(timeAdpater);
		listDetail.setAdapter(detailAdpater);
	}

	/**
	 * 初始化标题上的按钮
	 */
	private void addTitleBtn() {
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commTimerExtHv == null) {
					AlertToast.showAlert(
							HeatingNewTimerEditActivity.this,
							getString(R.string.common_fail));
					return;
				}
				// Type and enable are written only here, so they keep their loaded values until
				// the user saves.
				setCommTimer();
				// A nonzero return from modify is shown as a failure and the page stays open. On
				// success, the list's save code is returned to the caller.
				if (commTimerExtHv.modify(handle, 0) != 0) {
					AlertToast.showAlert(
							HeatingNewTimerEditActivity.this,
							getString(R.string.common_fail));
				} else {
					setResult(HeatingNewTimerListActivity.ACTIVITY_RESULT_CODE_TIMER_SAVE);
					finish();
				}
			}
		});
	}

	/**
	 * 设置定时器数据
	 */
	final void setCommTimer() {
		// The intent's style becomes the timer type byte, and saving always enables the timer,
		// even one that was disabled.
		commTimerExtHv.type = (byte) style;
		commTimerExtHv.enable = true;
	}

	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras. The defaults are handle 0, id -1 (a new timer) and style
		// 0, which builds no rows in either list.
		handle = bundle.getInt("handle", 0);
		timerId = bundle.getInt("id", -1);
		style = bundle.getInt("style", 0);
	}

	/***
	 * 寻找并初始化子控件
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		listTime = (ListView) findViewById(R.id.timer_edit_time_list);
		listDetail = (ListView) findViewById(R.id.timer_edit_detail_list);
	}

	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> strings = new ArrayList<String>();
		// Wheel index equals the value (00 to 23), so a stored hour can be used as the wheel
		// position and read back unchanged.
		for (int i = 0; i < 24; i++) {
			strings.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(strings, 0);
	}

	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> strings = new ArrayList<String>();
		// Same index-equals-value layout for minutes, 00 to 59.
		for (int i = 0; i < 60; i++) {
			strings.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(strings, 0);
	}

	/**
	 * 选择对话框风格
	 * 
	 * @param attach
	 * @param listener
	 */
	private void showWheelDialog(CustomSlidDialog.WheelViewDialogAttach attach,
			View.OnClickListener listener, String title) {
		if (styleWhite) {
			UIHelper.showDefualtDialog(this, attach, listener, title);
		} else {
			UIHelper.showWheelDialog(this, attach, listener, title);
		}
	}

	/***
	 * 显示时间选择对话框,type对应开关定时器start和end
	 * 
	 * @param type
	 *            定时器类型
	 */
	final void showTimeSelecDialog(final int type) {
		// Five visible rows; wheel1 holds hours and wheel2 minutes. The dark style recolours both
		// wheels and the dialog background.
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.initWheelVisibleItems(5);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		attach.wheel1.setAdapter(getHourAdapter());
		attach.wheel1.setLabel(getString(R.string.timeformat_hour));
		if (!styleWhite) {
			attach.wheel1.setValueColor(getResources().getColor(R.color.white));
			attach.wheel1.setLabelColr(getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));
			attach.wheel1.setItemsColor(getResources().getColor(R.color.timer_edit_wheel_dialog_value_color));
			attach.wheel1.setWheelBgColor(getResources().getColor(R.color.timer_list_item_normal));
			attach.wheel1.setCenterRectBgColor(getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
		}
		attach.wheel2.setVisibility(View.VISIBLE);
		attach.wheel2.setCyclic(false);
		attach.wheel2.setAdapter(getMinAdapter());
		attach.wheel2.setLabel(getString(R.string.timeformat_min));
		if (!styleWhite) {
			attach.wheel2.setValueColor(getResources().getColor(
					R.color.white));
			attach.wheel2.setLabelColr(getResources().getColor(
					R.color.timer_edit_wheel_dialog_label_color));
			attach.wheel2.setItemsColor(getResources().getColor(R.color.timer_edit_wheel_dialog_value_color));
			attach.wheel2.setWheelBgColor(getResources().getColor(
					R.color.timer_list_item_normal));
			attach.wheel2.setCenterRectBgColor(getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
			attach.setBackgroundColor(getResources().getColor(R.color.timer_list_item_normal));
		}
		String title = "";
		switch (type) {
		case TYPE_ONOFF:
			// On/off and period-start both preselect the stored start time; only the title
			// differs, chosen by isTimerOff.
			title = commTimerExtHv.isTimerOff() ? getString(R.string.airplug_off_time) : getString(R.string.airplug_on_time);
			attach.wheel1.setCurrentItem(commTimerExtHv.hour);
			attach.wheel2.setCurrentItem(commTimerExtHv.min);
			break;
		case TYPE_PERIOD_START:
			title = getString(R.string.v3_electric_begin_time);
			attach.wheel1.setCurrentItem(commTimerExtHv.hour);
			attach.wheel2.setCurrentItem(commTimerExtHv.min);
			break;
		case TYPE_PERIOD_END:
			title = getString(R.string.v3_electric_end_time);
			// The end wheel is preselected from getOffHour and getOffMin, since the end is not
			// stored as its own time.
			attach.wheel1.setCurrentItem(commTimerExtHv.getOffHour());
			attach.wheel2.setCurrentItem(commTimerExtHv.getOffMin());
			break;
		default:
			break;
		}

		showWheelDialog(attach, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (type) {
				case TYPE_ONOFF:
				case TYPE_PERIOD_START:
					// Wheel positions are stored directly because the hour and minute wheels list
					// 0..23 and 0..59 in order.
					commTimerExtHv.hour = (byte) attach.wheel1.getCurrentItems();
					commTimerExtHv.min = (byte) attach.wheel2.getCurrentItems();
					break;
				case TYPE_PERIOD_END:
					// The end is kept only as minutes after the start. Example: start 22:30 is
					// 1350, chosen end 01:00 is 60, the difference is -1290, and adding 1440 gives
					// 150. Equal start and end give 0, not a full day. A later change of start
					// keeps the same duration.
					int curMin = attach.wheel1.getCurrentItems() * 60 + attach.wheel2.getCurrentItems();
					int startMin = commTimerExtHv.hour * 60 + commTimerExtHv.min;
					commTimerExtHv.duration = (short) (curMin - startMin);
					if (commTimerExtHv.duration < 0) {
						commTimerExtHv.duration += 24 * 60;
					}
					break;
				default:
					break;
				}

				// Rebuilds the rows so the new time and any next-day marker show at once.
				refreshUi();
			}
		}, title);
	}

	/**
	 * 处理回调消息
	 * 
	 * @param msg
	 *            消息类型
	 * @param handle
	 *            回调携带的句柄
	 * @param Arg
	 */
	@Override
	protected void CallbackHandler(int msg, int handle, int Arg) {
		super.CallbackHandler(msg, handle, Arg);
		switch (msg) {
		case 4:
			// Uses the activity's handle field, not the callback's handle argument; the other
			// listed codes only show alert toasts.
			checkStatus(msg, this.handle, devInfo);
			break;
		case 2002:// 返回失败
			AlertToast.showAlert(getApplicationContext(), getString(R.string.phone_adddevice_fail));
			break;
		case 2004:
			AlertToast.showAlert(getApplicationContext(), getString(R.string.v3_timer_exist_clash));
			break;
		default:
			break;
		}
	}

	/**
	 * 获取时间属性列表框的子项
	 */
	private void getTimeListItems() {
		TimerEditItem item;
		if (commTimerExtHv != null) {
			// Row titles double as row identity: getView compares them to choose a dialog and to
			// swap in the week picker, so every title used here must stay distinct.
			if (style == 3) {
				item = new TimerEditItem();
				item.title = getString(R.string.v3_electric_begin_time);
				item.time = commTimerExtHv.getTimerDesc(this);
				item.week = null;
				item.colorVisible = false;
				item.checkBox = false;
				timeItems.add(item);
				item = new TimerEditItem();
				item.title = getString(R.string.v3_electric_end_time);
				item.time = commTimerExtHv.getOffTimeDesc(this);
				// Only the end row carries a secondary text, the next-day marker when isCrossDay
				// is true.
				if (commTimerExtHv.isCrossDay()) {
					item.week = getString(R.string.intell_temp_nextday);
				} else {
					item.week = null;
				}
				item.colorVisible = false;
				item.checkBox = false;
				timeItems.add(item);
				item = new TimerEditItem();
				// getView recognises this row by its title and replaces its normal layout with the
				// week picker.
				item.title = getString(R.string.time_repeat);
				item.time = commTimerExtHv.getRepeatDescV2(this);
				item.week = null;
				item.colorVisible = false;
				item.checkBox = false;
				timeItems.add(item);
			} else if (style == 1) {
				item = new TimerEditItem();
				item.title = getString(R.string.record_set_time);
				item.time = commTimerExtHv.getTimerDesc(this);
				item.week = null;
				item.colorVisible = false;
				item.checkBox = false;
				timeItems.add(item);
				item = new TimerEditItem();
				item.title = getString(R.string.time_repeat);
				item.time = commTimerExtHv.getRepeatDescV2(this);
				item.week = null;
				item.colorVisible = false;
				item.checkBox = false;
				timeItems.add(item);
			}
		}
	}

	/***
	 * 获取详细参数列表框子项
	 */
	private void getDetailListItem() {
		TimerEditItem item;
		if (commTimerExtHv != null) {
			if (style == 3) {
				item = new TimerEditItem();
				item.title = getString(R.string.heating_start_temp);
				item.time = commTimerExtHv.getPeridStartTemp(this);
				item.week = null;
				item.colorVisible = false;
				item.checkBox = false;
				detailItems.add(item);
				item = new TimerEditItem();
				item.title = getString(R.string.heating_end_temp);
				item.time = commTimerExtHv.getPeridEndTemp(this);
				item.week = null;
				item.colorVisible = false;
				item.checkBox = false;
				detailItems.add(item);
			} else if (style == 1) {
				item = new TimerEditItem();
				item.title = getString(R.string.linkon_switch);
				// The switch row has no time text; getView shows a checkbox instead of the arrow
				// and derives its checked state from isTimerOff.
				item.time = null;
				item.week = null;
				item.colorVisible = false;
				item.checkBox = true;
				detailItems.add(item);
				item = new TimerEditItem();
				item.title = getString(R.string.heating_temp);
				item.time = commTimerExtHv.getTempStr(this);
				item.week = null;
				item.colorVisible = false;
				item.checkBox = false;
				detailItems.add(item);
			}
		}
	}

	/***
	 * 显示温度选择对话框,action 对应起始温度、结束温度和设定温度
	 * 
	 * @param action
	 *            操作类型
	 */
	final void showTempDialog(final int action, final String title) {
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.initWheelVisibleItems(3);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		attach.wheel1.setAdapter(getTempAdapter());
		attach.wheel1.setLabel(MyUtils.getTempUintString(getBaseContext()));
		// Preselects the wheel from the temperature belonging to the chosen action; any other
		// action value leaves the wheel at its initial position.
		if (action == ACTION_SET_TEMP) {
			attach.wheel1.setCurrentItem(getHeatTempId(
					commTimerExtHv.tmp_int, commTimerExtHv.tmp_dec));
		} else if (action == ACTION_START_TEMP) {
			attach.wheel1.setCurrentItem(getHeatTempId(
					commTimerExtHv.start_tmp_int, commTimerExtHv.start_tmp_dec));
		} else if (action == ACTION_END_TEMP) {
			attach.wheel1.setCurrentItem(getHeatTempId(
					commTimerExtHv.end_tmp_int, commTimerExtHv.end_tmp_dec));
		}

		showWheelDialog(attach, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (action == ACTION_SET_TEMP) {
					// Both bytes come from one wheel index: the integer part by truncation and the
					// tenths digit via getHeatTempDec.
					commTimerExtHv.tmp_int = getHeatTempInt(attach.wheel1
							.getCurrentItems());
					commTimerExtHv.tmp_dec = getHeatTempDec(attach.wheel1
							.getCurrentItems());
				} else if (action == ACTION_START_TEMP) {
					commTimerExtHv.start_tmp_int = getHeatTempInt(attach.wheel1
							.getCurrentItems());
					commTimerExtHv.start_tmp_dec = getHeatTempDec(attach.wheel1
							.getCurrentItems());
				} else if (action == ACTION_END_TEMP) {
					commTimerExtHv.end_tmp_int = getHeatTempInt(attach.wheel1
							.getCurrentItems());
					commTimerExtHv.end_tmp_dec = getHeatTempDec(attach.wheel1
							.getCurrentItems());
				}

				refreshUi();
			}
		}, title);
	}

	/***
	 * 初始化温度显示值
	 * 
	 * @return
	 */
	private float[] initTempValue() {
		// Length is the span divided by the step, truncated to int, and entry i is minimum plus
		// (i+1) steps. For a span of four steps the entries are minimum plus one to four steps, so
		// the minimum itself is never offered.
		float[] values = new float[(int) ((HeatingValveStat.HEATING_TEMP_MAX - HeatingValveStat.HEATING_TEMP_MIN)
				/ HeatingValveStat.HEATING_TEMP_STUP)];
		for (int i = 0; i < values.length; i++) {
			values[i] = MyUtils.getFormat(HeatingValveStat.HEATING_TEMP_MIN
					+ (i + 1) * HeatingValveStat.HEATING_TEMP_STUP, 1).floatValue();
		}
		return values;
	}

	private StringWheelAdapter getTempAdapter() {
		ArrayList<String> strings = new ArrayList<String>();
		for (int i = 0; i < tempValues.length; i++) {
			// Only the labels go through MyUtils.getDisplayTemp; stored values come from
			// tempValues by the same index.
			strings.add("" + MyUtils.getDisplayTemp(this, tempValues[i]));
		}
		return new StringWheelAdapter(strings, 0);
	}

	/***
	 * 根据当前用户设置的温度变量，取得相应 的竖直滚动条上的数字位置
	 * 
	 * @param int_temp
	 * @param dec_temp
	 * @return
	 */
	private int getHeatTempId(int int_temp, int dec_temp) {
		// Inverse of initTempValue: a temperature of minimum plus 3 steps gives (3 steps - 1 step)
		// / step = 2, and the int cast truncates any remainder toward zero.
		return (int) ((int_temp + dec_temp / 10f - HeatingValveStat.HEATING_TEMP_MIN - HeatingValveStat.HEATING_TEMP_STUP) / HeatingValveStat.HEATING_TEMP_STUP);
	}

	/***
	 * 根据滚轮上的位置，获得int变量的温度
	 * 
	 * @return
	 */
	final byte getHeatTempInt(int data) {
		// The cast drops the fraction: 21.5 becomes 21.
		return (byte) (tempValues[data]);
	}

	/***
	 * 根据滚轮上的位置，获得dec变量的温度
	 * 
	 * @return
	 */
	final byte getHeatTempDec(int data) {
		// Keeps only the first decimal digit: 21.5 * 10 = 215, and 215 % 10 = 5.
		return (byte) ((tempValues[data] * 10) % 10);
	}

	/***********************************************
	 * 
	 * TimerEditItem类，用于保存属性列表框子项的数据结构
	 * 
	 ***********************************************/
	class TimerEditItem {
		/**
		 * Also serves as the row's identity in getView. A null time or week hides that text, color
		 * is applied only when colorVisible is true, and checkBox true shows a checkbox in place
		 * of the arrow.
		 */
		String title;
		/***
		 * 这里的时间特指显示在具体参数后面的时间类型参数，比如 工作时间 09:00--12:00 其中时间09:00--12:00即 为样例
		 */
		String time;
		String week;
		int color;
		boolean colorVisible;
		boolean checkBox;
		int onoffRoad;
		int power;
	}

	/**********************************************************
	 * 
	 * TimerEditAdapter属性列表框的适配器类，该列表框分为两块 一块显示时间相关参数，如开始时间，结束时间和周设置， 一块显示其他详细参数，如温度
	 * 
	 **********************************************************/
	class TimerEditAdapter extends BaseAdapter {
		/**
		 * Holds a reference to the activity's list and is null until setListData; getCount treats
		 * null as empty.
		 */
		private ArrayList<TimerEditItem> listData;

		public void setListData(ArrayList<TimerEditItem> listData) {
			this.listData = listData;
		}

		@Override
		public int getCount() {
			return listData == null ? 0 : listData.size();
		}

		@Override
		public TimerEditItem getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so listeners
			// attached below never carry over to another row's data.
			convertView = HeatingNewTimerEditActivity.this.getLayoutInflater().inflate(R.layout.list_style_timer_edit, null);
			TimerEditItem item = getItem(position);
			TextView tvName = (TextView) convertView.findViewById(R.id.timer_edit_title);
			TextView tvTime = (TextView) convertView.findViewById(R.id.timer_edit_time);
			TextView tvWeek = (TextView) convertView.findViewById(R.id.timer_edit_week);
			ImageView imgColor = (ImageView) convertView.findViewById(R.id.timer_edit_color);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.timer_edit_enable);
			ImageView rightArrow = (ImageView) convertView.findViewById(R.id.timer_edit_right_arrow);
			if (styleWhite) {
				convertView.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(Color.WHITE);
				tvName.setTextColor(0xda000000);
				tvTime.setTextColor(0x9a000000);
				tvWeek.setTextColor(0x9a000000);
				rightArrow.setColorFilter(0x9a000000);
			}
			TextView lightText = (TextView) convertView
					.findViewById(R.id.timer_edit_light);
			if (styleWhite) {
				checkBox.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
			}
			tvName.setText(item.title);
			if (item.time != null) {
				tvTime.setVisibility(View.VISIBLE);
				tvTime.setText(item.time);
			} else {
				tvTime.setVisibility(View.GONE);
			}
			// The repeat row is matched by title. It hides the normal layout, inflates the week
			// stub and binds a week picker to commTimerExtHv.week; a day click writes the week
			// byte directly and does not call refreshUi.
			if (getString(R.string.time_repeat).equals(item.title)) {
				if (styleWhite)
					((TextView) convertView.findViewById(R.id.timer_week_title))
							.setTextColor(getResources().getColor(R.color.black));
				convertView.findViewById(R.id.rel_normal_style).setVisibility(
						View.GONE);
				((ViewGroup) convertView.findViewById(R.id.rel_week_style)).setVisibility(View.VISIBLE);

				((ViewStub) convertView.findViewById(R.id.vs_week)).setVisibility(View.VISIBLE);
				ViewGroup root = (ViewGroup) convertView.findViewById(R.id.lil_week_kit_layout);
				CommTimerWeekSetAttacher attacher = new CommTimerWeekSetAttacher(root);
				attacher.setWeek(commTimerExtHv.week);
				attacher.setStyle(styleWhite ? CommTimerWeekSetAttacher.WeekLayoutStyle.WHITE : CommTimerWeekSetAttacher.WeekLayoutStyle.BLACK);
				attacher.setWeekItemClickListener(new CommTimerWeekSetAttacher.WeekItemClickListener() {

					@Override
					public void itemClick(int week) {
						commTimerExtHv.week = (byte) week;
					}
				});
				attacher.buildAttacer();
			}

			if (item.week != null) {
				tvWeek.setVisibility(View.VISIBLE);
				tvWeek.setText(item.week);
			} else {
				tvWeek.setVisibility(View.GONE);
			}

			if (item.colorVisible) {
				imgColor.setVisibility(View.VISIBLE);
				imgColor.setColorFilter(item.color);
			} else {
				imgColor.setVisibility(View.GONE);
			}
			if (item.checkBox) {
				checkBox.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.GONE);
				// setChecked runs before the listener is attached, so filling the row does not
				// itself rewrite the temperature.
				if (commTimerExtHv.isTimerOff()) {
					checkBox.setChecked(false);
				} else {
					checkBox.setChecked(true);
				}
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The switch is stored only as the set temperature: checked writes the
						// first wheel value (minimum plus one step) and unchecked writes the
						// minimum, split as in refreshData. No refreshUi runs here, so the
						// temperature row updates only at the next rebuild.
						if (isChecked) {
							commTimerExtHv.tmp_int = (byte) (HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP);
							commTimerExtHv.tmp_dec = (byte) (((HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP) * 10) % 10);
						} else {
							commTimerExtHv.tmp_int = (byte) HeatingValveStat.HEATING_TEMP_MIN;
							commTimerExtHv.tmp_dec = (byte) ((HeatingValveStat.HEATING_TEMP_MIN * 10) % 10);
						}
					}
				});
			} else {
				checkBox.setVisibility(View.GONE);
				rightArrow.setVisibility(View.VISIBLE);
			}

			convertView.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Dispatch is by title string. The repeat and switch rows match no
							// branch, so clicking their bar opens nothing.
							String title = getItem(position).title;
							if (title.equals(getString(R.string.v3_electric_begin_time))) {
								showTimeSelecDialog(TYPE_PERIOD_START);
							} else if (title.equals(getString(R.string.v3_electric_end_time))) {
								showTimeSelecDialog(TYPE_PERIOD_END);
							} else if (title.equals(getString(R.string.record_set_time))) {
								showTimeSelecDialog(TYPE_ONOFF);
							} else if (title.equals(getString(R.string.heating_start_temp))) {
								showTempDialog(ACTION_START_TEMP,
										getString(R.string.heating_start_temp));
							} else if (title.equals(getString(R.string.heating_end_temp))) {
								showTempDialog(ACTION_END_TEMP,
										getString(R.string.heating_end_temp));
							} else if (title.equals(getString(R.string.heating_temp))) {
								showTempDialog(ACTION_SET_TEMP,
										getString(R.string.heating_temp));
							}
						}
					});

			return convertView;
		}
	}

}
