/*
 * Abstract activity base for adding or editing one device timer, shown as a list of tappable rows
 * (mode, temperature, start time, end time) followed by a weekday repeat row. onCreate reads the
 * handle, timer id and style from the intent, finds the device, and either looks up an existing
 * timer or asks the subclass to build a new one. It then splits the timer's start and duration
 * into on/off hour and minute fields. Row taps open wheel dialogs that write those fields, or
 * subclass-held mode and temperature, and the simple/advanced buttons rebuild the rows. Save packs
 * everything back into commTimer, calls modify, patches the device's cached timer array and
 * finishes with result 1.
 */
package com.galmevo.common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public abstract class BaseCommTimerEditActivity extends BaseActivity {
	/**
	 * One past the largest valid hour (23) and minute (59).
	 */
	public final static int INVALID_HOUR = 24;
	public final static int INVALID_MINUTE = 60;
	/**
	 * Page styles passed in the "style" extra; getExtraData casts the style straight into
	 * timerType, so styles 1-5 line up with the timer item types listed at timerType.
	 */
	public static final int PERIODTIMER_PAGE_STYLE_NA = 0;
	public static final int PERIODTIMER_PAGE_STYLE_SIGLE_OPEN = 1;
	public static final int PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE = 2;
	public static final int PERIODTIMER_PAGE_STYLE_PERIOD = 3;
	public static final int PERIODTIMER_PAGE_STYLE_ADVANCE_TIMER = 4;
	public static final int PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER = 5;

	/**
	 * Device handle; MyUtils.isObjHandle decides whether it names a Slave object or a phone-side
	 * DevInfo, and timerId 0 means a new timer is being added.
	 */
	protected int handle;
	protected int timerId;
	protected CommTimer commTimer;
	/**
	 * One Bundle per list row with keys title, desc, show_right_ic, show_ext and ext_data; rebuilt
	 * by initListItemData, and the adapter reads it live.
	 */
	private Bundle[] data;
	protected int style;
	/**
	 * Working copies edited by the time dialogs; they are only written into commTimer by
	 * trimTimeData when Save is pressed.
	 */
	protected int onHour;
	protected int onMinutes;
	protected int offHour;
	protected int offMinutes;
	private ListView sigleList;
	private TimeEditItemAdapter adapter;
	private Button btnSave;

	/**
	 * Parallel lists filled by the subclass: modeList.get(i) is the display name of the mode byte
	 * modeBytes.get(i).
	 */
	private ArrayList<String> modeList = new ArrayList<String>();
	ArrayList<Byte> modeBytes = new ArrayList<Byte>();

	protected ViewGroup viewGroupTimerMode;
	private View btnSimpleMode;
	private View btnAdvanceMode;

	/**
	 * Chooses the simple or advanced row layout; starts from getDefaultTimerType(style) and flips
	 * through the two mode buttons.
	 */
	private boolean isSimepleTimer = true;
	private DecimalFormat decimalFormat = new DecimalFormat("00");

	// timer item type: 1 on, 2 off, 3 period, 4 advanced period, 5 advanced on
	private byte timerType;

	/**
	 * Order matters: initTimerData needs the handle and id from getExtraData, initTimeData needs
	 * commTimer, and initModeValues must fill the mode lists before initListItemData builds
	 * advanced rows that look up the mode name.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		// No device, no UDP info or no timer found: show the offline toast and close before any
		// view is built.
		if (!initTimerData()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("error param!");
			finish();
			return;
		}

		isSimepleTimer = getDefaultTimerType(style);
		initTimeData();
		initModeValues(modeList, modeBytes);

		setContentView(R.layout.activity_sigle_listview_);
		// sigleList is assigned in initSubView, so that must have run before setAdapter is called
		// here.
		initListItemData();
		adapter = new TimeEditItemAdapter();
		sigleList.setAdapter(adapter);

		if (timerId == 0) {
			setTitle(getString(R.string.plug_time_add));
		} else {
			setTitle(getString(R.string.plug_time_edit));
		}
	}

	/**
	 * Bundle.getInt returns 0 for a missing key, so absent extras leave handle 0, timer id 0 (add
	 * mode) and style 0.
	 */
	protected void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			handle = bundle.getInt("handle");
			timerId = bundle.getInt("id");
			style = bundle.getInt("style");
			timerType = (byte) style;
		}
	}
	
	// 0-23
	protected String getOnTime() {
		return decimalFormat.format(onHour) + ":" + decimalFormat.format(onMinutes); 
	}

	// 0-23
	protected String getOffTime() {
		return decimalFormat.format(offHour) + ":" + decimalFormat.format(offMinutes);
	}
	
	/**
	 * Returns false only for the two advanced styles, 4 and 5; every other style starts in simple
	 * mode.
	 */
	protected boolean getDefaultTimerType(int style) {
		return !(	style == PERIODTIMER_PAGE_STYLE_ADVANCE_TIMER
				||	style == PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER);
	}

	/**
	 * Linear search for the current mode byte; an unknown byte is logged and mapped to index 0.
	 * Example: modeBytes [0, 2, 5] with mode 5 gives 2.
	 */
	protected int getCurrentModeIdxByTimerMode() {
		byte curModeByte = getTimerMode();
		for (int i = 0; i < modeBytes.size(); i++) {
			if (curModeByte == modeBytes.get(i)) {
				return i;
			}
		}

		Log.Activity.e("error: mode=" + curModeByte + ", modeBytes size=" + modeBytes.size());
		return 0;
	}

	protected String getCurrtentModeName() {
		int idx = getCurrentModeIdxByTimerMode();
		// modeList needs at least one entry whenever a mode row is shown, or get(0) throws.
		return modeList.get(idx);
	}	
	
	/**
	 * A Slave passes dev_type as the subtype, while a DevInfo passes sub_type.
	 */
	protected CommTimer buildNewTimer(@NonNull Slave dev, byte type) {
		return buildNewTimer(dev.dev_type, dev.ext_type, type);
	}
	
	protected CommTimer buildNewTimer(@NonNull DevInfo dev, byte type) {
		return buildNewTimer(dev.sub_type, dev.ext_type, type);
	}
	
	abstract protected CommTimer buildNewTimer(int subType, int extType, byte type);
	abstract protected byte getTimerMode();
	abstract protected void setTimerMode(byte mode);
	abstract protected int getCurTempVal();
	abstract protected void setCurTempVal(int val);
	abstract protected int getMinTempVal();
	abstract protected int getMaxTempVal();
	
	/**
	 * Display temperature followed by the unit string, formatted by MyUtils.
	 */
	protected String getCurTempStr() {
		StringBuffer sb = new StringBuffer();
		sb.append(MyUtils.getDisplayTemp(this, getCurTempVal()))
		  .append(MyUtils.getTempUintString(this));
		
		return sb.toString();
	}

	abstract protected void initModeValues(ArrayList<String> modeList, ArrayList<Byte> modeBytes);
	
	abstract protected Object buildTimerExtra(DevInfo devInfo);
	abstract protected void setTimerExtra(Object obj);
	/**
	 * Default lookup finds nothing, so editing falls back to the phone device's cached timer array
	 * in initTimerData.
	 */
	protected CommTimer findCommTimer(int handle, int timerId) { return null; }
	
	/**
	 * Row layouts: simple on [start, repeat], advanced on [mode, temp, start, repeat], off [end,
	 * repeat], simple period [start, end, repeat], advanced period [mode, temp, start, end,
	 * repeat]. Any style other than 1, 2 or 5 takes the period branch. timerType is reset here to
	 * match the layout, so toggling simple/advanced changes the type that gets saved.
	 */
	private void initListItemData() {
		if (style == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN || style == PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER) {
			if (isSimepleTimer) {
				data = new Bundle[2];
				timerType = 1;
			} else {
				timerType = 5;
				data = new Bundle[4];
			}
		} else if (style == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE) {
			data = new Bundle[2];
			timerType = 2;
		} else {
			if (isSimepleTimer) {
				data = new Bundle[3];
				timerType = 3;
			} else {
				timerType = 4;
				data = new Bundle[5];
			}
		}

		if (style == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN || style == PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER) {
			if (isSimepleTimer) {
				setItemData(0, getString(R.string.v3_electric_begin_time), getOnTime(), true, false);
			} else {
				setItemData(0, getString(R.string.v3_layout_mode), getCurrtentModeName(), true, false);
				setItemData(1, getString(R.string.appli_aircleaner_temper_desp), getCurTempStr(), true, false);
				setItemData(2, getString(R.string.v3_electric_begin_time), getOnTime(), true, false);
			}
		} else if (style == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE) {
			setItemData(0, getString(R.string.v3_electric_end_time), getOffTime(), true, false); 
		} else {
			if (isSimepleTimer) {
				setItemData(0, getString(R.string.v3_electric_begin_time), getOnTime(), true, false);
				setItemData(1, getString(R.string.v3_electric_end_time), getOffTime(), true, false);
			} else {
				setItemData(0, getString(R.string.v3_layout_mode), getCurrtentModeName(), true, false);
				setItemData(1, getString(R.string.appli_aircleaner_temper_desp), getCurTempStr(), true, false);
				setItemData(2, getString(R.string.v3_electric_begin_time), getOnTime(), true, false);
				setItemData(3, getString(R.string.v3_electric_end_time), getOffTime(), true, false);
			}
		}
		// The repeat row always fills the final slot that each branch above leaves empty.
		setItemData(data.length - 1, getString(R.string.timer_desp_repeat), "", false, true);
	}

	/**
	 * Only rows with ext set carry commTimer.week as ext_data, so the week selector shows the
	 * timer's current value.
	 */
	private void setItemData(int idx, String title, String desc, boolean rightIc, boolean ext) {
		data[idx] = new Bundle();
		data[idx].putString("title", title);
		data[idx].putString("desc", desc);
		data[idx].putBoolean("show_right_ic", rightIc);
		data[idx].putBoolean("show_ext", ext);
		if (ext) {
			data[idx].putInt("ext_data", commTimer.week);
		}
	}

	/**
	 * Returns true only when a device is found and commTimer ends up non-null.
	 */
	private boolean initTimerData() {
		boolean ret = false;
		Slave dev = null;
		DevInfo phoneDev = null;
		if (MyUtils.isObjHandle(handle)) {
			Obj obj = UserManager.sharedUserManager().findObjectByHandle(handle);
			if (obj != null && obj instanceof Slave) {
				dev = (Slave) obj;
			}
		} else {
			phoneDev = MyUtils.getDevByHandle(handle, isPhoneUser);
		}

		// A device of either kind must exist, and a phone device must also have com_udp_info.
		if ((dev != null || phoneDev != null) && (phoneDev == null || phoneDev.com_udp_info != null)) {
			if (timerId != 0) {
				// The subclass lookup is tried first; the cached-array fallback exists only for
				// phone devices, so an object handle with an unknown id fails.
				commTimer = findCommTimer(handle, timerId);
				if (commTimer == null && phoneDev != null) {
					if (null != phoneDev.com_udp_info.comm_timer && null != phoneDev.com_udp_info.comm_timer.timer) {
						for (CommTimer t : phoneDev.com_udp_info.comm_timer.timer) {
							if (timerId == t.id) {
								commTimer = new CommTimer(t);
								// Existing extra info is handed to the subclass state; otherwise
								// the subclass builds fresh extra info from the device.
								if (commTimer.extInfo != null) {
									setTimerExtra(commTimer.extInfo);
								} else {
									commTimer.extInfo = buildTimerExtra(phoneDev);
								}
								break;
							}
						}
					}
				}
			} else {
				if (phoneDev != null) {
					// A new timer's type is the page style cast to a byte.
					commTimer = buildNewTimer(phoneDev, (byte) style);
				} else {
					commTimer = buildNewTimer(dev, (byte) style);
				}
			}

			ret = commTimer != null;
		}

		return ret;
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		viewGroupTimerMode = (ViewGroup) findViewById(R.id.rel_timer_mode);
		btnSimpleMode = findViewById(R.id.air_plug_ext_timer_simple);
		btnAdvanceMode = findViewById(R.id.air_plug_ext_timer_advance);
		sigleList = (ListView) findViewById(R.id.listview_sigle);
		btnSave = (Button) findViewById(R.id.btn_sigle_list_page_bottom);

		setSubViewOnClickListener(btnSave);
		setSubViewOnClickListener(btnSimpleMode);
		setSubViewOnClickListener(btnAdvanceMode);
		if (timerId != 0) {
			viewGroupTimerMode.setVisibility(View.GONE);
			timerType = commTimer.type;
		} else if (style == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE) {
			viewGroupTimerMode.setVisibility(View.GONE);
			timerType = 2;
		} else if (style == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN) {
			timerType = 1;
		} else {
			timerType = 3;
		}

		btnSimpleMode.setSelected(isSimepleTimer);
		btnAdvanceMode.setSelected(!isSimepleTimer);
		// Transparent list selector, so each row's own pressed-state background is what shows.
		sigleList.setSelector(new ColorDrawable(0));
	}

	/**
	 * Replaces the cached entry with the same id in the device's timer array so later screens read
	 * the saved values. It does nothing if the device, its UDP info, the timer block or the array
	 * is missing, or if no id matches.
	 */
	private void setTimerData(@NonNull CommTimer timer) {
		if (timer != null) {
			DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			if (devInfo != null) {
				if (devInfo.com_udp_info != null) {
					if (devInfo.com_udp_info.comm_timer != null) {
						CommTimer[] timerArray = devInfo.com_udp_info.comm_timer.timer;
						if (timerArray != null && timerArray.length > 0) {
							for (int i=0; i<timerArray.length; i++) {
								if (timerArray[i].id == timer.id) {
									timerArray[i] = timer;
								}
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.btn_sigle_list_page_bottom) {
			trimTimeData();
			// The second argument is 0 for object handles and 1 for phone devices; -5 gets its own
			// prompt with the X/Y placeholders removed, and any other non-zero code shows a
			// generic failure.
			int error = commTimer.modify(handle, MyUtils.isObjHandle(handle) ? 0 : 1);
			if (error == -5) {
				AlertToast.showAlert(BaseCommTimerEditActivity.this, 
						getString(R.string.select_on_or_off_time).replace("X", "").replace("Y", ""));
			} else if (error != 0){
				AlertToast.showAlert(BaseCommTimerEditActivity.this, 
						getString(R.string.common_fail));
			} else {
				setTimerData(commTimer);
				setResult(1);
				finish();
			}
		} else if (id == R.id.air_plug_ext_timer_simple) {
			// Taps on the already-selected mode button are ignored, so the rows aren't rebuilt
			// needlessly.
			if (!btnSimpleMode.isSelected()) {
				onClickSimple();
			}
		} else if (id == R.id.air_plug_ext_timer_advance) {
			if (!btnAdvanceMode.isSelected()) {
				onClickAdvance();
			}
		}
	}

	private void onClickSimple() {
		refreshAddTimerList(true);
	}
	
	private void onClickAdvance() {
		refreshAddTimerList(false);
	}
	
	/**
	 * getCount reads data.length, so notifying after the rebuild also updates the row count.
	 */
	private void refreshAddTimerList(boolean isSimple) {
		isSimepleTimer = isSimple;
		btnSimpleMode.setSelected(isSimepleTimer);
		btnAdvanceMode.setSelected(!isSimepleTimer);
		initListItemData();
		adapter.notifyDataSetChanged();
	}
	
	// 0-23
	private void initTimeData() {
		timerType = commTimer.type;
		onHour = commTimer.hour;
		onMinutes = commTimer.min;
		offHour = (commTimer.hour + (commTimer.min + commTimer.duration) / 60) % 24;
		offMinutes = (commTimer.min + commTimer.duration) % 60;
	}

	// 0->0:00, 1->0:01, ……,59->0:59
	// 60->1:00, 61->1:01, ……,119->1:59
	// 1439->23:59
	private void trimTimeData() {
		// The duration is the end time minus the start time in minutes, plus one day if negative.
		// Example: on 22:00 (1320) and off 01:00 (60) give -1260+1440=180.
		int startTime = onHour * 60 + onMinutes;
		int endTime = offHour * 60 + offMinutes;
		commTimer.enable = true;
		commTimer.type = timerType;
		commTimer.hour = (byte) onHour; // [0, 23];
		commTimer.min = (byte) onMinutes; //[0, 59];
		commTimer.duration = (short) (endTime - startTime);
		if (commTimer.duration < 0) {
			commTimer.duration += 60 * 24; 
		}

		// Types 1, 2 and 5 store no duration, and types 1, 2 and 3 also clear mode and
		// temperature; type 4 keeps all three.
		if (timerType == 1) {
			commTimer.duration = 0;
			setTimerMode((byte) 0);
			setCurTempVal(0);
		} else if (timerType == 3) {
			setTimerMode((byte) 0);
			setCurTempVal(0);
		} else if (timerType == 2) {
			commTimer.duration = 0;
			setTimerMode((byte) 0);
			setCurTempVal(0);
		} else if (timerType == 5) {
			commTimer.duration = 0;
		}

		// An off-only timer fires at its off time, so the start fields are replaced by the off
		// hour and minute.
		if (timerType == 2) {
			commTimer.hour = (byte) offHour; // [0, 23];
			commTimer.min = (byte) offMinutes; //[0, 59];
		}
	}
	
	/**
	 * Rows get light gray when pressed and white otherwise, both with the same dark top and bottom
	 * lines.
	 */
	private Drawable buildBgSeletorDrawable() {
		StateListDrawable drawable = new StateListDrawable();

		// pressed
		LineDrawable pressedDrawable = new LineDrawable(getResources().getColor(R.color.deep_gray_line),
				getResources().getColor(R.color.light_gray));
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);

		// normal
		LineDrawable defaultDrawable = new LineDrawable(getResources().getColor(R.color.deep_gray_line),
				getResources().getColor(R.color.white));
		drawable.addState(new int[] {}, defaultDrawable);
		return drawable;
	}

	/**
	 * A new holder and inflated row are made on every getView; convertView is not reused.
	 */
	private class TimeItemHodler {
		private View itemRoot;
		private View bar;
		private TextView title;
		TextView desc;
		private ImageView itemIc;
		private FrameLayout itemExt;
		private int extItemDefHeight;

		public TimeItemHodler(ViewGroup parent) {
			itemRoot = (LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_sigle_list_item_style,
					parent, false));
			bar = itemRoot.findViewById(R.id.item_content); // item content
			title = (TextView) itemRoot.findViewById(R.id.item_title);
			desc = (TextView) itemRoot.findViewById(R.id.item_desc);
			itemIc = (ImageView) itemRoot.findViewById(R.id.item_right_ic);
			itemExt = (FrameLayout) itemRoot.findViewById(R.id.item_ext_content);
			extItemDefHeight = ScreenUtil.dp2px(parent.getContext(), 16);

			bar.setBackgroundDrawable(buildBgSeletorDrawable());
			itemExt.setBackgroundDrawable(new ColorDrawable(0));
		}

		/**
		 * When the extra area has a positive fixed height, it is pushed down by that height and
		 * resized to the bar's height. The view is added only if the area is empty, so repeated
		 * calls don't stack selectors.
		 */
		public void addExtraContent(View view) {
			LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) itemExt.getLayoutParams();
			if (layout.height > 0) {
				layout.topMargin = layout.height;
				layout.height = bar.getLayoutParams().height;
				itemExt.setLayoutParams(layout);
			}
			if (itemExt.getChildCount() == 0) {
				itemExt.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
			}
		}

		/**
		 * Clears the extra area and restores the 16dp spacer height used by rows without a week
		 * selector.
		 */
		public void resetItemExt() {
			LinearLayout.LayoutParams defaultParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					extItemDefHeight);
			itemExt.removeAllViews();
			itemExt.setLayoutParams(defaultParam);
		}
	}

	/**
	 * Fills its bounds with bgColor and draws a 2px line along the top and bottom edges; alpha and
	 * color filters are ignored.
	 */
	private class LineDrawable extends Drawable {
		private int lineColor;
		private int bgColor;
		private Paint mPaint;

		public LineDrawable(int lineColor, int bgColor) {
			this.lineColor = lineColor;
			this.bgColor = bgColor;
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			{
				mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				mPaint.setStrokeWidth(2);
				mPaint.setColor(this.lineColor);
			}
		}

		@Override
		public void draw(Canvas canvas) {
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			canvas.drawColor(bgColor);
			canvas.drawLine(0, 0, width, 0, mPaint);
			canvas.drawLine(0, height, width, height, mPaint);
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.UNKNOWN;
		}

	}
	
	/**
	 * Action 0, given to rows whose title matches none of the known labels such as the repeat row,
	 * opens no dialog.
	 */
	final void showWheelDialog(int action, TextView tv) {
		if (action == ACTION_SET_MODE) 
			showModeDialog(tv);
		else if (action == ACTION_SET_TEMP) 
			showTempDialog(tv);
		else if (action == ACTION_SET_TIME_ON) 
			showTimeDialog(tv, true);
		else if (action == ACTION_SET_TIME_OFF) 
			showTimeDialog(tv, false);
	}
	
	private static final int	ACTION_SET_MODE		= 0x10;
	private static final int	ACTION_SET_TEMP		= 0x20;
	private static final int	ACTION_SET_TIME_ON	= 0x30;
	private static final int	ACTION_SET_TIME_OFF	= 0x40;
	/**
	 * The wheel index maps to modeBytes at the same index. Only the TextView is updated; the row
	 * Bundle is refreshed when initListItemData next re-reads getCurrtentModeName.
	 */
	private void showModeDialog(final TextView tv) {
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.initWheelVisibleItems(3);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		attach.wheel1.setAdapter(new StringWheelAdapter(modeList, 0));
		attach.wheel1.setCurrentItem(getCurrentModeIdxByTimerMode());
		ViewGroup.LayoutParams lay = attach.wheel1.getLayoutParams();
		lay.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		attach.wheel1.setLayoutParams(lay);

		showDialog(attach, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTimerMode(modeBytes.get(attach.wheel1.getCurrentItems()));
				tv.setText(getCurrtentModeName());
			}
		}, getString(R.string.v3_layout_mode));
	}
	
	/**
	 * The wheel index is the value minus the minimum. Example: min 16 and current 24 select index
	 * 8, and confirming index 8 stores 24.
	 */
	private void showTempDialog(final TextView tv) {
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.initWheelVisibleItems(3);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		attach.wheel1.setAdapter(new NumericWheelAdapter(this, getMinTempVal(), 
				getMaxTempVal(),	31));
		attach.wheel1.setCurrentItem(getCurTempVal() - getMinTempVal());

		showDialog(attach, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurTempVal(attach.wheel1.getCurrentItems() + getMinTempVal());
				tv.setText(getCurTempStr());
			}
		}, getString(R.string.appli_aircleaner_temper_desp));
	}
	
	/**
	 * The hour and minute adapters list 0-23 and 0-59 in order, so the wheel index equals the hour
	 * or minute itself.
	 */
	private void showTimeDialog(final TextView tv, final boolean start) {
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.initWheelVisibleItems(5);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		attach.wheel1.setAdapter(getHourAdapter());

		attach.wheel2.setVisibility(View.VISIBLE);
		attach.wheel2.setCyclic(false);
		attach.wheel2.setAdapter(getMinAdapter());

		if (start) {
			attach.wheel1.setCurrentItem(onHour);
			attach.wheel2.setCurrentItem(onMinutes);
		} else {
			attach.wheel1.setCurrentItem(offHour);
			attach.wheel2.setCurrentItem(offMinutes);
		}
		
		showDialog(attach, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (start) {
					onHour = attach.wheel1.getCurrentItems();
					onMinutes = attach.wheel2.getCurrentItems();
					tv.setText(getOnTime());
				} else {
					offHour = attach.wheel1.getCurrentItems();
					offMinutes = attach.wheel2.getCurrentItems();
					tv.setText(getOffTime());
				}
			}
		}, getString(start ? R.string.v3_electric_begin_time : R.string.v3_electric_end_time));
	}
	
	private void showDialog(CustomSlidDialog.WheelViewDialogAttach attach, View.OnClickListener listener, String title) {
		UIHelper.showDefualtDialog(this, attach, listener, title);
	}
	
	/**
	 * Zero-padded labels, for example "07" for index 7.
	 */
	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			data.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(data, 0);
	}

	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			data.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(data, 0);
	}

	/**
	 * Serves rows straight from data, so replacing that array and notifying is enough to change
	 * the list.
	 */
	private class TimeEditItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TimeItemHodler hodler = new TimeItemHodler(parent);
			View view = hodler.itemRoot;
			view.setTag(hodler);

			Bundle itemData = data[position];
			hodler.title.setText(itemData.getString("title"));
			hodler.desc.setText(itemData.getString("desc"));
			if (itemData.getBoolean("show_right_ic")) {
				// Rows with an arrow get it tinted with main_color, and the rest have the image
				// removed.
				hodler.itemIc.setColorFilter(main_color);
			} else {
				hodler.itemIc.setImageDrawable(null);
			}
			if (itemData.getBoolean("show_ext")) {
				WeekSelectView selectView = new WeekSelectView(parent.getContext());
				selectView.setWeek(itemData.getInt("ext_data"));
				// Week changes go straight into commTimer.week, not the Bundle; because
				// setItemData reads ext_data from commTimer.week, the choice survives a
				// simple/advanced rebuild.
				selectView.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {
					@Override
					public void weekChangeLister(WeekSelectView view, int week) {
						commTimer.week = (byte) week;
					}
				});
				hodler.addExtraContent(selectView);
			} else {
				hodler.resetItemExt();
			}
			
			setOnItemClickListener(hodler, itemData.getString("title"));

			return view;
		}
		
		/**
		 * The dialog is picked by comparing the row title with the string resources, so row titles
		 * must use exactly these strings.
		 */
		private void setOnItemClickListener(final TimeItemHodler hodler, String title) {
			final int finalAction;
			if (getString(R.string.v3_layout_mode).equals(title)) 
				finalAction = ACTION_SET_MODE;
			else if (getString(R.string.appli_aircleaner_temper_desp).equals(title)) 
				finalAction = ACTION_SET_TEMP;
			else if (getString(R.string.v3_electric_begin_time).equals(title)) 
				finalAction = ACTION_SET_TIME_ON;
			else if (getString(R.string.v3_electric_end_time).equals(title)) 
				finalAction = ACTION_SET_TIME_OFF;
			else
				finalAction = 0;
			
			hodler.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's desc view is passed in so the dialog can update that row's text in
					// place on confirm.
					showWheelDialog(finalAction, hodler.desc);
				}
			});
		}
	}
}
