/*
 * Shows the timers stored on one plug as a list, plus a summary panel for the timer the library
 * marks with sort 1. Each refresh pulls a PlugInfo from CLib for the current zone, copies each
 * timer into a map in mData and attaches a new adapter; onStart and three callback events trigger
 * that refresh. Tapping a row opens PlugAddTimerActivity with action 2 and the timer's fields,
 * while the title button and the long-press menu open it with action 1. The row checkbox writes
 * the enable flag back through ClPlugTimerSet, and the menu deletes through ClPlugTimerDel.
 * Adapter rows index mData and timeList by the same position, so both are filled in the same
 * order.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PlugInfo;
import com.ixnezo.clib.PlugTimer;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class PlugTimerListActivity extends BaseActivity
{
	/**
	 * Latest snapshot from ClPlugGetInfo; its timer array and next_minute feed the list and the
	 * summary panel.
	 */
	PlugInfo plug_infor;
	/**
	 * Plug handle from the "handle" extra; every CLib call here uses it, and PlugAddTimerActivity
	 * receives it as "slave_handle".
	 */
	int slave_handle;
	private TimerListAdapter myTimerAdapter;
	/**
	 * One map per timer with keys title, hour, minute, last, week, enable and id, in timeList
	 * order; rows read from here, but the checkbox and delete handlers use timeList at the same
	 * position.
	 */
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	ListView lv_timer_list;
	LinearLayout lin_first_timer;
	TextView tv_next_timer_name;
	TextView tv_next_timer_infor;
	PlugTimer[] timeList;
	/**
	 * Timer with sort equal to 1 from the latest refresh; read only while frist_timer_flag is
	 * true.
	 */
	PlugTimer frist_timer;
	/**
	 * Reset at the start of every getTimerList so a first timer found by an earlier refresh is not
	 * shown again.
	 */
	boolean frist_timer_flag = false;
	/**
	 * Starts true and is set false by getTimerList when it meets an enabled timer.
	 */
	boolean all_timer_closed = true;
	@Override
	protected void initSubView()
	{
		tv_next_timer_name = (TextView) findViewById(R.id.tv_next_timer_name);
		tv_next_timer_infor = (TextView) findViewById(R.id.tv_next_timer_infor);
		lin_first_timer = (LinearLayout) findViewById(R.id.lin_first_timer);
		lv_timer_list = (ListView) findViewById(R.id.lv_timer_list);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_timer_list);
		setTitle(getString(R.string.plug_timer_list_title));
		
		// Defaults to 0 when the key is absent, but getExtras() itself must return a bundle here.
		slave_handle = getIntent().getExtras().getInt("handle", 0);
		// Runs in onCreate, so the query has started before the first getTimerList call in
		// onStart.
		CLib.ClPlugQueryStart(slave_handle, 5, 0);
		addTitleButton(R.drawable.controls_com_add_button_selector, new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// When checkLoginType returns false, nothing is opened.
					if (DevInfo.checkLoginType(slave_handle, PlugTimerListActivity.this, getBaseContext()))
					{
						Intent intent = new Intent(PlugTimerListActivity.this, PlugAddTimerActivity.class);
						Bundle bundle = new Bundle();
						// Sends the current timer count, or 0 when no list has been loaded yet.
						bundle.putInt("num", timeList != null ? timeList.length : 0);
						bundle.putInt("slave_handle", slave_handle);
						// The long-press add item sends the same value 1; row taps send 2 along
						// with the timer's fields.
						bundle.putInt("action", 1);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Reloads on every start, so the list is rebuilt after returning from
		// PlugAddTimerActivity.
		getTimerList();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * If ClPlugGetInfo returns null, nothing changes and the previous list and summary stay on
	 * screen.
	 */
	protected void getTimerList()
	{
		frist_timer_flag = false;
		plug_infor = CLib.ClPlugGetInfo(slave_handle, Timer.getZone());
		if (plug_infor != null)
		{
			timeList = plug_infor.timer;
			// A fresh adapter is attached on every refresh and draws from the rebuilt mData.
			myTimerAdapter = new TimerListAdapter(PlugTimerListActivity.this);
			lv_timer_list.setAdapter(myTimerAdapter);
			// Clearing first drops timers from the previous refresh; num stays 0 for a null array,
			// which gives an empty list.
			mData.clear();
			int num = 0;
			if (timeList != null)
			{
				num = timeList.length;
			}
			
			for (int i = 0; i < num; i++)
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", timeList[i].name);
				map.put("hour", timeList[i].hour);
				map.put("minute", timeList[i].minute);
				map.put("last", timeList[i].last);
				map.put("week", timeList[i].week);
				map.put("enable", timeList[i].enable);
				map.put("id", timeList[i].id);
				mData.add(map);
				
				// If several timers have sort 1, the last one in the array wins.
				if (timeList[i].sort == 1)
				{
					frist_timer = timeList[i];
					frist_timer_flag = true;
				}
				if (timeList[i].enable)
				{
					all_timer_closed = false;
				}
			}
			myTimerAdapter.notifyDataSetChanged();
			
			// Once info is returned, the panel is always shown, holding either the summary or a
			// message.
			lin_first_timer.setVisibility(View.VISIBLE);
			if (frist_timer_flag)
			{
				tv_next_timer_name.setText(frist_timer.name);
				// No zero padding is applied: hour 7 and minute 5 print as "7:5" followed by the
				// begin text, then the duration from TimeUtils.
				String info = frist_timer.hour + ":" + frist_timer.minute + getString(R.string.plug_begin) + "    "
						+ getString(R.string.plug_last) + TimeUtils.durationFormat(getBaseContext(), frist_timer.last, false)
						+ "\n" + TimeUtils.getWeek(frist_timer.week, getBaseContext()) + "\n";
				// A next_minute of 0 leaves out the countdown line; otherwise the value goes
				// through durationFormat with true and is followed by the plug_exec text.
				if (plug_infor.next_minute != 0)
				{
					String time = TimeUtils.durationFormat(getBaseContext(), plug_infor.next_minute, true);
					info += time + getString(R.string.plug_exec);
				}
				tv_next_timer_infor.setText(info);
			}
			else
			{
				tv_next_timer_name.setText("");
				// When no timer has sort 1, a null array shows plug_null_timer, while a non-null
				// array, even an empty one, shows plug_timer_closed.
				if (timeList == null)
				{
					tv_next_timer_infor.setText(getString(R.string.plug_null_timer));
				}
				else
				{
					tv_next_timer_infor.setText(getString(R.string.plug_timer_closed));
				}
			}
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int err)
	{
		Log.CLib.i(String.format("Recv message, event=%d, obj_handle= 0x%08x, callback_handle=%d", event, obj_handle, err));
		super.CallbackHandler(event, obj_handle, err);
		Log.Annotation.e("Recv a mesage, event = " + event);
		// timer list changed: reload it
		switch (event)
		{
		// These three events reload the list; every event is first passed to BaseActivity's
		// handler.
		case 403:
		case 405:
		case 901:
			getTimerList();
			break;
		}
	}

	/**
	 * Reads mData on every call, so it follows whatever the last getTimerList stored.
	 */
	class TimerListAdapter extends BaseAdapter
	{
		private final Context mContext;
		private final LayoutInflater mInflater;

		private TimerListAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount()
		{
			if (mData == null)
				return 0;
			return mData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Uses the position as id; ids shift whenever a refresh reorders or removes timers.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;

			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only once
			// per inflated row.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.liststyle_sublist, null);
				holder = new ViewHolder();
				holder.initViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText("" + mData.get(position).get("title"));
			holder.img.setVisibility(View.GONE);
			// Same time format as the summary panel, for example "7:5" plus begin text and the
			// formatted duration.
			holder.time.setText(mData.get(position).get("hour") + ":" + mData.get(position).get("minute") + getString(R.string.plug_begin) + "    "
					+ getString(R.string.plug_last) + TimeUtils.durationFormat(getBaseContext(), (Integer) mData.get(position).get("last"), false));

			if ((Boolean) mData.get(position).get("enable"))
			{
				holder.enable.setChecked(true);
			}
			else
			{
				holder.enable.setChecked(false);
			}

			holder.week.setText(TimeUtils.getWeek((Integer) mData.get(position).get("week"), getBaseContext()));

			// Listeners are attached on every bind because a recycled view still holds the
			// previous row's position.
			addClickListener(holder, position);

			addLongClickListener(holder, position);
			return convertView;
		}

		private void addClickListener(final ViewHolder holder, final int position)
		{
			holder.bar.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Treats last as minutes: 135 gives h=2 and m=15, which is sent as
						// "02:15".
						int h = (Integer) mData.get(position).get("last") / 60;
						int m = (Integer) mData.get(position).get("last") % 60;
						String hh = "";
						String mm = "";
						if (h < 10)
						{
							hh = "0" + h;
						}
						else
						{
							hh = "" + h;
						}
						if (m < 10)
						{
							mm = "0" + m;
						}
						else
						{
							mm = "" + m;
						}
						Intent intent = new Intent(PlugTimerListActivity.this, PlugAddTimerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("slave_handle", slave_handle);
						bundle.putInt("action", 2);
						bundle.putInt("id", (Integer) mData.get(position).get("id"));
						bundle.putString("name", "" + mData.get(position).get("title"));
						bundle.putBoolean("enable", (Boolean) mData.get(position).get("enable"));
						// Unlike last, the start time is not padded, so 7:5 stays "7:5".
						bundle.putString("startTime", mData.get(position).get("hour") + ":" + mData.get(position).get("minute"));
						bundle.putString("last", hh + ":" + mm);
						// Sends the weekday text already shown in the row, not the raw week value.
						bundle.putString("despWeek", holder.week.getText().toString());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			holder.enable.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Changes the PlugTimer in timeList directly and sends it to the plug;
						// mData keeps its old enable value until the next refresh.
						timeList[position].enable = holder.enable.isChecked();
						int ret = 0;
						ret = CLib.ClPlugTimerSet(slave_handle, timeList[position], Timer.getZone());

						// A return of 0 shows the success toast and any other value shows the
						// failure toast.
						if (ret == 0)
						{
							AlertToast.showAlert(PlugTimerListActivity.this, getString(R.string.common_success));
						}
						else
						{
							AlertToast.showAlert(PlugTimerListActivity.this, getString(R.string.common_fail));
						}
					}
				});
		}

		private void addLongClickListener(final ViewHolder holder, final int position)
		{
			holder.bar.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						// The menu is titled with the timer's name and offers add and delete.
						new CustomDialog(PlugTimerListActivity.this).setTitle("" + mData.get(position).get("title")).setCancelable(true)
								.setItems(new String[] { getString(R.string.plug_time_add), getString(R.string.plug_time_del) }, new CustomDialogInterface.OnClickListener()
									{
										@Override
										public void onClick(CustomDialogInterface dialog, int which, CharSequence text)
										{
											// The chosen item is matched by comparing its text
											// with the same string resources used to build the
											// menu.
											if (text.equals(getString(R.string.plug_time_add)))
											{
												Intent intent = new Intent(PlugTimerListActivity.this, PlugAddTimerActivity.class);
												Bundle bundle = new Bundle();
												bundle.putInt("slave_handle", slave_handle);
												bundle.putInt("action", 1);
												bundle.putInt("num", timeList != null ? timeList.length : 0);
												intent.putExtras(bundle);
												startActivity(intent);
											}
											else if (text.equals(getString(R.string.plug_time_del)))
											{
												int ret = 0;
												// Deletes by the id of timeList at this position;
												// the list is rebuilt only when getTimerList runs
												// again.
												ret = CLib.ClPlugTimerDel(slave_handle, timeList[position].id);

												if (ret == 0)
												{
													AlertToast.showAlert(PlugTimerListActivity.this, getString(R.string.common_success));
												}
												else
												{
													AlertToast.showAlert(PlugTimerListActivity.this, getString(R.string.common_fail));
												}
											}
											// The dialog closes after either choice.
											dialog.dismiss();
										}
									}).show();

						// Returning true consumes the long press.
						return true;
					}
				});
		}

	}

	/**
	 * Holds the sub-views of one row so they are looked up once per inflated view.
	 */
	public class ViewHolder
	{
		TextView title;
		TextView time;
		CheckBox enable;
		ImageView img;
		TextView week;
		RelativeLayout bar;

		public void initViewHolder(View view)
		{
			// A null view leaves every field null.
			if (view != null)
			{
				title = (TextView) view.findViewById(R.id.text_main_title);
				time = (TextView) view.findViewById(R.id.text_sub_title);
				week = (TextView) view.findViewById(R.id.text_sub_title2);
				enable = (CheckBox) view.findViewById(R.id.check_box);
				img = (ImageView) view.findViewById(R.id.iv_liststyle_icon);
				bar = (RelativeLayout) view.findViewById(R.id.rl_list_bar);
			}
		}
	}
}
