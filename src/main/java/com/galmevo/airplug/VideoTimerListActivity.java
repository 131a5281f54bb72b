/*
 * Shows the video-recording timers of one device, picked by the "handle" intent extra, and lets
 * the user switch recording on or off, add, edit, enable or delete timers. getTimerList pulls a
 * VideoInfo from CLib, stores its timer array in timeList and rebuilds the adapter. The adapter
 * reads that shared array live, so every reload shows the new data. Add and edit open
 * VideoAddTimerActivity with an "action" extra (1 add, 2 edit). Toggles and deletes call CLib
 * directly, and the list reloads only when getTimerList runs again: in onCreate, and when
 * CallbackHandler gets event 205 or 207.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.PlugTimer;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.VideoInfo;
import com.ixnezo.clib.VrtItem;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoTimerListActivity extends BaseActivity {
	private boolean ShowTitle = true;// 标题栏默认显示
	private Bundle Extras;
	/**
	 * Mirrors VideoInfo.record_enable and decides whether the "open" or "closed" prompt is shown.
	 */
	private boolean open_vrt = true;
	/**
	 * Timers from the last successful CLib.ClVideoGetInfo call; null until one succeeds. Both the
	 * activity and the adapter index into it.
	 */
	VrtItem[] timeList;
	private TimerListAdapter myTimerAdapter;
	ListView lv_timer_list;
	VideoInfo video_timer_infor = new VideoInfo();
	TextView timer_tip_title;
	TextView timer_sub_title;
	CheckBox timer_switch;
	RelativeLayout rec_status;
	/**
	 * Device handle read from the "handle" extra (0 if absent) and passed to every CLib call and
	 * to VideoAddTimerActivity as "slave_handle".
	 */
	int slave_handle;

	/**
	 * Runs after the checkbox click, so isChecked already holds the new wanted state. A return
	 * code of 0 counts as success and any other value as failure.
	 */
	protected void switchTimer() {
		boolean isOpen = timer_switch.isChecked();
		int retCode = CLib.ClVideoRecTimerTurn(slave_handle, isOpen);
		if (0 == retCode) {
			AlertToast.showAlert(this, getString(R.string.common_success));
		} else {
			AlertToast.showAlert(this, getString(R.string.common_fail));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_timer_list);
		// Hides the title first, then shows it again only if ShowTitle stays true, which changes
		// only when Extras is non-null.
		setTitleVisibility(false);
		if (Extras != null) {
			ShowTitle = Extras.getBoolean("ShowTitle", true);
		}
		setTitleVisibility(ShowTitle);
		setTitle(getString(R.string.more_timer_manage));
		// Relies on initSubView having bound rec_status, because only that method assigns it.
		rec_status.setVisibility(View.VISIBLE);
		Intent it = getIntent();
		slave_handle = it.getIntExtra("handle", 0);
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks adding once the list holds max_record_timer entries, e.g. 8 of 8. A null
				// list counts as empty and always allows an add.
				if (timeList != null && timeList.length >= ConfigUtils.getCLibInfo().limit.max_record_timer) {
					AlertToast.showAlert(VideoTimerListActivity.this,
							getString(R.string.timer_full));
				} else {
					Intent it = new Intent(VideoTimerListActivity.this, VideoAddTimerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("slave_handle", slave_handle);
					// "num" is the current timer count, 0 when nothing has loaded yet.
					bundle.putInt("num", timeList == null ? 0 : timeList.length);
					bundle.putInt("action", 1);// 1表示新增定时
					it.putExtras(bundle);
					startActivity(it);
				}
			}
		});
		// Must run after slave_handle is read, since the query uses that handle.
		getTimerList();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		rec_status = (RelativeLayout) findViewById(R.id.rec_status);
		lv_timer_list = (ListView) findViewById(R.id.lv_timer_list);
		timer_tip_title = (TextView) findViewById(R.id.timer_tip_title);
		timer_switch = (CheckBox) findViewById(R.id.check_box);
		timer_sub_title = (TextView) findViewById(R.id.timer_sub_title);
		// Routes check_box clicks to baseViewOnClickListerCallBack, which calls switchTimer.
		setSubViewOnClickListener(timer_switch);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.check_box:
			switchTimer();
			break;
		default:
			break;
		}
	}

	/**
	 * If CLib returns null, the method returns early and keeps the old list, switch state and
	 * texts.
	 */
	protected void getTimerList() {
		int zone = PlugTimer.getZone();
		video_timer_infor = CLib.ClVideoGetInfo(slave_handle, zone);
		if (video_timer_infor == null) {
			return;
		}
		timeList = video_timer_infor.timer;
		open_vrt = video_timer_infor.record_enable;
		int status = video_timer_infor.record_status;
		timer_switch.setChecked(open_vrt);
		// Status 0 shows timer_desp_init in red, 1 timer_desp_notf in red, 2 timer_desp_err in
		// red, 3 timer_desp_ready in green and 4 timer_desp_run in green. Any other value leaves
		// the subtitle as it was.
		switch (status) {
		case 0:
			timer_sub_title.setText(Html.fromHtml(getString(R.string.timer_switch_status)
					+ "<font color='red'>" + getString(R.string.timer_desp_init) + "</font>"));
			break;
		case 1:
			timer_sub_title.setText(Html.fromHtml("<font color='red'>"
					+ getString(R.string.timer_desp_notf) + "</font>"));
			break;
		case 2:
			timer_sub_title.setText(Html.fromHtml("<font color='red'>"
					+ getString(R.string.timer_desp_err) + "</font>"));
			break;
		case 3:
			timer_sub_title.setText(Html.fromHtml(getString(R.string.timer_switch_status)
					+ "<font color='#7CFC00'>" + getString(R.string.timer_desp_ready) + "</font>"));
			break;
		case 4:
			timer_sub_title.setText(Html.fromHtml(getString(R.string.timer_switch_status)
					+ "<font color='#7CFC00'>" + getString(R.string.timer_desp_run) + "</font>"));
			break;
		}
		String prompt = null;
		// When recording is disabled, the subtitle is overwritten with plug_off in red, whatever
		// the status branch above set.
		if (open_vrt) {
			prompt = getString(R.string.timer_status_open);
		} else {
			prompt = getString(R.string.timer_status_close);
			timer_sub_title.setText(Html.fromHtml(getString(R.string.timer_switch_status)
					+ "<font color='red'>" + getString(R.string.plug_off) + "</font>"));
		}
		timer_tip_title.setText(prompt);
		// A new adapter is built on every reload. Because the adapter reads timeList directly,
		// this refreshes the ListView.
		myTimerAdapter = new TimerListAdapter(this);
		lv_timer_list.setAdapter(myTimerAdapter);
		// The "no timers" toast shows on every reload that finds an empty list, not only on first
		// open.
		if (timeList == null || timeList.length == 0) {
			AlertToast.showAlert(this, getString(R.string.timer_null));
		}
	}

	public void onStop() {
		super.onStop();
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format(
				"Recv message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle,
				callback_handle));
		// The base handler runs before the reload; only events 205 and 207 refetch the list here.
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("Recv a mesage, event = " + event);
		switch (event) {
		case 205:
		case 207:
			getTimerList();
			break;
		}
	}

	class TimerListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private final Context mContext;

		private TimerListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * Returns 0 while timeList is null, so the ListView draws nothing before the first load.
		 */
		public int getCount() {
			return timeList == null ? 0 : timeList.length;
		}

		@Override
		public Object getItem(int position) {
			return timeList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Inflates and binds the row views only when no recycled view exists; recycled rows
			// reuse the ViewHolder stored in the tag.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_sublist, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.text_main_title);
				holder.time = (TextView) convertView.findViewById(R.id.text_sub_title);
				holder.week = (TextView) convertView.findViewById(R.id.text_sub_title2);
				holder.enable = (CheckBox) convertView.findViewById(R.id.check_box);
				holder.img = (ImageView) convertView.findViewById(R.id.iv_liststyle_icon);
				holder.bar = (RelativeLayout) convertView.findViewById(R.id.rl_list_bar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(timeList[position].name);
			holder.img.setVisibility(View.GONE);
			if (Boolean.valueOf(timeList[position].enable)) {
				holder.enable.setChecked(true);
			} else {
				holder.enable.setChecked(false);
			}
			// One-shot timers use location_time in seconds, multiplied by 1000 for Date. The
			// result is split on the space in "yyyy-M-d H:mm": s[0] is the date, shown in the week
			// field, and s[1] is the time, e.g. "9:05".
			if (timeList[position].is_once) {
				String str = new SimpleDateFormat("yyyy-M-d H:mm").format(new Date(
						(long) timeList[position].location_time * 1000));
				String[] s = str.split(" ");
				holder.time.setText(s[1] + getString(R.string.plug_begin) + "    "
						+ getString(R.string.plug_last)
						+ TimeUtils.durationFormat(getBaseContext(), Integer.valueOf(timeList[position].last), false));
				holder.week.setText(s[0]);
			} else {
				// Repeating timers show a weekday text built from the week value, and a start time
				// joined without zero padding, so hour 8 and minute 5 show as "8:5".
				holder.week.setText(TimeUtils.getWeek(
						Integer.valueOf(timeList[position].week), getBaseContext()));
				holder.time.setText(timeList[position].hour + ":" + timeList[position].minute
						+ getString(R.string.plug_begin) + "    " + getString(R.string.plug_last)
						+ TimeUtils.durationFormat(getBaseContext(), Integer.valueOf(timeList[position].last), false));
			}
			// Listeners are set again on every bind, so a recycled row acts on its current
			// position and not on the one it was first built for.
			addClickListener(holder, position);
			addLongClickListener(holder, position);
			return convertView;
		}

		private void addClickListener(final ViewHolder holder, final int position) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// last is split into hours and minutes: last=125 gives hour 2, minute 5, sent
					// as "02:05".
					int hour=timeList[position].last / 60;
					int minute=timeList[position].last % 60;
					String displayHour  = hour < 10 ? "0" + hour : "" + hour;
					String displayMinute = minute < 10 ? "0" + minute : "" + minute;
					Intent it = new Intent(VideoTimerListActivity.this, VideoAddTimerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("slave_handle", slave_handle);
					bundle.putInt("action", 2);// 2表示修改定时
					bundle.putInt("id", timeList[position].id);
					bundle.putInt("location_time", timeList[position].location_time);
					bundle.putString("name", timeList[position].name);
					bundle.putBoolean("enable", timeList[position].enable);
					bundle.putString("startTime", timeList[position].hour + ":" + timeList[position].minute);
					bundle.putString("last", displayHour + ":" + displayMinute);
					// despWeek copies the row's displayed week text, which for a one-shot timer is
					// its date.
					bundle.putString("despWeek", holder.week.getText().toString());
					bundle.putBoolean("is_once", timeList[position].is_once);
					it.putExtras(bundle);
					startActivity(it);
				}
			});
			holder.enable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isChecked = holder.enable.isChecked();
					// Writes the new enable flag into the cached VrtItem before sending that whole
					// item to ClVideoRecTimerModify.
					timeList[position].enable = isChecked;
					int ret = CLib.ClVideoRecTimerModify(slave_handle, timeList[position],
							Timer.getZone());
					if (ret == 0) {
						AlertToast.showAlert(VideoTimerListActivity.this,
								getString(R.string.common_success));
					} else {
						AlertToast.showAlert(VideoTimerListActivity.this,
								getString(R.string.common_fail));
					}
				}
			});
		}

		private void addLongClickListener(ViewHolder holder, final int position) {
			holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The dialog offers only the plug_time_del item, so choosing it takes the
					// delete branch, which calls ClVideoRecTimerDel with the timer id.
					new CustomDialog(VideoTimerListActivity.this)
							.setTitle(timeList[position].name + "")
							.setCancelable(true)
							.setItems(new String[] { getString(R.string.plug_time_del) },
									new CustomDialogInterface.OnClickListener() {
										@Override
										public void onClick(CustomDialogInterface dialog,
												int which, CharSequence seq) {
											if (seq.equals(getString(R.string.plug_time_add))) {
												Intent it = new Intent(
														VideoTimerListActivity.this,
														PlugAddTimerActivity.class);
												Bundle bundle = new Bundle();
												bundle.putInt("slave_handle", slave_handle);
												bundle.putInt("action", 1);// 1表示新增定时
												it.putExtras(bundle);
												startActivity(it);
												dialog.dismiss();
											} else if (seq
													.equals(getString(R.string.plug_time_del))) {
												int retCode = CLib.ClVideoRecTimerDel(
														slave_handle, timeList[position].id);
												if (retCode == 0) {
													AlertToast
															.showAlert(
																	VideoTimerListActivity.this,
																	getString(R.string.common_success));
												} else {
													AlertToast
															.showAlert(
																	VideoTimerListActivity.this,
																	getString(R.string.common_fail));
												}
											}
										}
									}).show();
					// Returning true consumes the long press, so the bar's normal click does not
					// also open the editor.
					return true;
				}
			});
		}
	}

	/**
	 * Caches one row's child views so getView avoids repeated findViewById calls; bar is the
	 * clickable row area.
	 */
	public class ViewHolder {
		TextView title;
		TextView time;
		TextView week;
		CheckBox enable;
		ImageView img;
		RelativeLayout bar;
	}
}
