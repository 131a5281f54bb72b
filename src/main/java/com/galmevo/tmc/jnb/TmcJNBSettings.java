/*
 * Builds a settings list for one device, found by the handle passed in the starting intent. The
 * list has two rows showing the comfort and economy temperatures and seven weekday rows that each
 * draw a day's 24-hour schedule. Rows are stored as maps in mData: initData rebuilds them from the
 * device's info record, and DevinfoAdapter renders them. Callback event 4 runs the same rebuild.
 * Tapping a temperature row opens a wheel dialog that sends the new value to the device, and
 * tapping a weekday row starts the per-day schedule editor with the handle and the day index.
 */
package com.galmevo.tmc.jnb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmcJNBInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.ixnezo.views.customdaysquare.CustomDaySquare;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TmcJNBSettings extends BaseActivity 
{
	private View venv_bg;
	ListView list_info;
	int handle;
	/**
	 * First visible row and its pixel offset, captured by the scroll listener so initData can put
	 * the list back in place after a rebuild.
	 */
	int scrollPos;
	int scrollTop;
	
	/**
	 * Renders mData; initViews must create it before initData calls notifyDataSetChanged.
	 */
	private DevinfoAdapter info_adapter;
	private Bundle Extras;

	/**
	 * One map per row with keys style, title, content_title, content_desp and, for weekday rows,
	 * content_scheduler. An empty title hides the group header, and an empty content_desp marks a
	 * schedule row.
	 */
	List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	
	/**
	 * Dialog types for showTempSetDialog; on save they become device parameter types 2 and 3.
	 */
	private static final int SET_TEMP_COMF = 1;
	private static final int SET_TEMP_ECO = 2;
	
	/**
	 * Stays null when no device or device info is found; temperatures then show 0.0℃ and schedule
	 * rows get no hour data.
	 */
	private TmcJNBInfo tmc_jnb_info;
	
	@Override
	protected void initSubView()
	{
		venv_bg = (View) findViewById(R.id.RelativeLayout_page_list);
		list_info = (ListView) findViewById(R.id.list);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eplug_page_list);
		
		setTitleVisibility(true);
		setTitle(getString(R.string.settings));
		
		// Without extras handle stays 0, and the device lookups below then use 0.
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			handle = Extras.getInt("handle", 0);
		}
		// initViews must run before initData, which uses the adapter and list that initViews sets
		// up.
		initViews();
		initData();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	private void initViews()
	{
		venv_bg.setVisibility(View.GONE);
		list_info.setBackgroundResource(R.drawable.com_bank_bg);
		list_info.setDivider(null);
		
		info_adapter = new DevinfoAdapter(this);
		list_info.setAdapter(info_adapter);
		list_info.setOnScrollListener(new AbsListView.OnScrollListener() 
			{
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) 
				{
					// The first visible position is saved only when scrolling stops, while the top
					// offset is read on every state change; with no first child the offset is 0.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
					{
						scrollPos = list_info.getFirstVisiblePosition();
					}
					if (mData != null) 
					{
						View v = list_info.getChildAt(0);
						scrollTop = (v == null) ? 0 : v.getTop();
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
				{
				}
			});
	}
	
	private void initData()
	{
		DevInfo dev = null;
		// Prefers the user's master device for this handle and falls back to a direct lookup by
		// the handle.
		UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle); 
		
		if(userInfo != null)
		{
			dev = userInfo.getMasterDeviceInfo();
		}
		if(dev == null)
		{
			dev = CLib.DevLookup(handle);
		}
		
		if(dev != null && 
				dev.com_udp_info != null)
		{
			// The cast expects the device info payload to be a TmcJNBInfo.
			tmc_jnb_info = (TmcJNBInfo) dev.com_udp_info.device_info;
		}
		
		
		if(mData != null)
		{
			// Cleared before refilling, so repeated calls, for example from CallbackHandler, do
			// not duplicate rows.
			mData.clear();
		}
		
		// Temperature rows go in first, so positions 0 and 1 are temperatures and 2 to 8 are
		// Sunday through Saturday.
		setTemp();
		setAutoParam();
		info_adapter.notifyDataSetChanged();
		
		// Reapplies the scroll position captured by the listener once the rows are rebuilt.
		list_info.setSelectionFromTop(scrollPos, scrollTop);
	}
	
	/**
	 * Adds seven schedule rows, Sunday to Saturday, whose content_scheduler 0 to 6 indexes
	 * tmc_jnb_info.scheduler. Only the first row carries the group title, and the empty
	 * content_desp tells the adapter to draw the day square.
	 */
	private void setAutoParam()
	{
		Map<String, Object> map = null;
		
		map = new HashMap<String, Object>();
		map.put("style", 1);
		map.put("title", getString(R.string.tmc_jnb_mode_auto));
		map.put("content_title", getString(R.string.timer_week_sun1));
		map.put("content_desp", "");
		map.put("content_scheduler", 0);
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("style", 1);
		map.put("title", "");
		map.put("content_title", getString(R.string.timer_week_mon1));
		map.put("content_desp", "");
		map.put("content_scheduler", 1);
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("style", 1);
		map.put("title", "");
		map.put("content_title", getString(R.string.timer_week_tues1));
		map.put("content_desp", "");
		map.put("content_scheduler", 2);
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("style", 1);
		map.put("title", "");
		map.put("content_title", getString(R.string.timer_week_wed1));
		map.put("content_desp", "");
		map.put("content_scheduler", 3);
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("style", 1);
		map.put("title", "");
		map.put("content_title", getString(R.string.timer_week_thur1));
		map.put("content_desp", "");
		map.put("content_scheduler", 4);
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("style", 1);
		map.put("title", "");
		map.put("content_title", getString(R.string.timer_week_fri1));
		map.put("content_desp", "");
		map.put("content_scheduler", 5);
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("style", 1);
		map.put("title", "");
		map.put("content_title", getString(R.string.timer_week_sat1));
		map.put("content_desp", "");
		map.put("content_scheduler", 6);
		mData.add(map);
	}
	
	/**
	 * Adds the comfort and economy rows. Stored values are divided by 2 for display, so a raw 45
	 * shows as 22.5℃.
	 */
	private void setTemp()
	{
		Map<String, Object> map = null;
		
		map = new HashMap<String, Object>();
		map.put("style", 0);
		map.put("title", getString(R.string.tmc_jnb_temp));
		map.put("content_title", getString(R.string.tmc_jnb_temp_comfort));
		if(tmc_jnb_info != null)
		{
			map.put("content_desp", (tmc_jnb_info.comfort_temperaute / 2.0f) + "℃");
		}else
		{
			map.put("content_desp", "0.0℃");
		}
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("style", 0);
		map.put("title", "");
		map.put("content_title", getString(R.string.tmc_jnb_temp_eco));
		if(tmc_jnb_info != null)
		{
			map.put("content_desp", (tmc_jnb_info.economic_temperature / 2.0f) + "℃");
		}else
		{
			map.put("content_desp", "0.0℃");
		}
		mData.add(map);
	}
	
	@Override
	public void CallbackHandler(int event, int handle2, int retVal) 
	{
		super.CallbackHandler(event, handle2, retVal);
		// Event 4 rebuilds every row from the current device info; other events are handled only
		// by the base class.
		switch (event)
		{
		case 4:
			initData();
			break;
		}
	}
	
	/**
	 * The wheel index is offset by 10 from the stored raw value, both when preselecting and when
	 * saving: raw 45 preselects index 35, and index 35 saves 45.
	 */
	final void showTempSetDialog(final int type) 
	{
		
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View timepickerview = inflater.inflate(R.layout.plug_time_layout, null);
		WheelView desp = (WheelView) timepickerview.findViewById(R.id.desp);
		desp.setVisibility(View.GONE);

		final WheelView hours = (WheelView) timepickerview.findViewById(R.id.hour);
		NumericWheelAdapter adapter = new NumericWheelAdapter(TmcJNBSettings.this, 10, 60, 30);
		hours.setAdapter(adapter);
		hours.setLabel("");

		hours.SetTimerWheel(-1);
		hours.setCyclic(false);
		
		// With no device info the wheel keeps its default position.
		if(tmc_jnb_info != null)
		{
			if(type == SET_TEMP_COMF)
			{
				hours.setCurrentItem(tmc_jnb_info.comfort_temperaute - 10);
			}else if(type == SET_TEMP_ECO)
			{
				hours.setCurrentItem(tmc_jnb_info.economic_temperature - 10);
			}
		}

		final WheelView miniutes = (WheelView) timepickerview.findViewById(R.id.mins);
		miniutes.setVisibility(View.GONE);
		addChangingListener(hours, getString(R.string.appli_timer_unit));
		new CustomDialog(this)
			.setTitle(getString(R.string.tmc_yl_temp_set))
			.setView(timepickerview)
			.setPositiveButton(getString(R.string.common_ok),
				new CustomDialogInterface.OnClickListener() 
				{
						@Override
						public void onClick(CustomDialogInterface dialog, int which, CharSequence inputContent) 
						{
							// Parameter type 2 is sent for the comfort dialog and 3 for economy.
							// The value is raw, in the same units the list halves for display.
							int set_type = 2;
							if(type == SET_TEMP_ECO)
							{
								set_type = 3;
							}
							
							
							int set_temperture = hours.getCurrentItems() + 10;
							TmcJNBInfo.SetTmcParam(handle, set_type, set_temperture);
							dialog.dismiss();	
						}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();
	
	}
	private void addChangingListener(WheelView wheel, String label) 
	{
		
	}
	
	/**
	 * Binds each mData map to a reused row layout, showing the group header, the label and either
	 * the description or the day square, and attaching the tap action.
	 */
	class DevinfoAdapter extends BaseAdapter 
	{
		private final Context mContext;
		private final LayoutInflater	mInflater;
		private int txtColor;

		private DevinfoAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			txtColor = AppStyleManager.getStyleRGBColor(mContext);
		}

		@Override
		public int getCount() 
		{
			return (mData != null) ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) 
		{
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.liststyle_devinfo2, null);
				holder = new ViewHolder();
				holder.initSubView(convertView);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// 修改item背景
			AppStyleManager.setClickWhiteSelectorStyle(TmcJNBSettings.this, holder.bar);
			holder.img_arrow.setColorFilter(main_color);
			holder.img_arrow.setVisibility(View.VISIBLE);
			
			Map<String, Object> map = mData.get(position);

			//父标题
			if(map.get("title") != null && ((String) map.get("title")).length() > 0)
			{
				holder.txt_type_title.setText((String) mData.get(position).get("title"));
				holder.view_type_title.setVisibility(View.VISIBLE);
			}else
			{
				holder.view_type_title.setVisibility(View.GONE);
			}
			
			//子标题
			if(map.get("content_title") != null)
			{
				String text = (String) map.get("content_title");
				// The text colour is picked by matching the label against the comfort and economy
				// strings; other rows set no colour here.
				if(text != null &&
						text.equals(getString(R.string.tmc_jnb_temp_comfort)))
				{
					holder.txt_content_desp.setTextColor(getResources().getColor(R.color.jni_temper_comfort));
				}else if(text != null &&
						text.equals(getString(R.string.tmc_jnb_temp_eco)))
				{
					holder.txt_content_desp.setTextColor(getResources().getColor(R.color.jni_temper_enco));
				}
				holder.txt_content_title.setText(text);
				// A new listener is attached on every bind, so a recycled row acts on its current
				// map.
				addChildListener(holder, map);
			}
			
			if(map.get("content_desp") != null)
			{
				String text = (String) map.get("content_desp");
				holder.txt_content_desp.setText(text);
				// An empty description marks a weekday row, which shows the day square instead of
				// text.
				if(text.equals(""))
				{
					holder.daysquare.setVisibility(View.VISIBLE);
					holder.daysquare.setArcColor2(getResources().getColor(R.color.jni_temper_comfort));
					holder.daysquare.setArcColor1(getResources().getColor(R.color.jni_temper_enco));
					if(map.get("content_scheduler") != null)
					{
						if(tmc_jnb_info != null &&
								tmc_jnb_info.scheduler != null)
						{
							int i = (Integer) map.get("content_scheduler");
							if(tmc_jnb_info.scheduler.length > i)
							{
								// 每小时一位，位为0的小时置为true
								boolean[] choose = new boolean[24]; 
								for(int k = 0; k < 24; k++)
								{
									// A mask of 1 leaves hour 0 false and hours 1 to 23 true.
									choose[k] = ((tmc_jnb_info.scheduler[i]) & (1 << k)) == 0 ? true : false;
								}
								holder.daysquare.setItemBooleans(choose);
							}else
							{
								// With no entry for this day every hour is drawn as true, the same
								// result as an all-zero mask.
								boolean[] choose = new boolean[]{true, true, true, true, 
										true, true, true, true, true, true, true, true, 
										true, true, true, true, true, true, 
										true, true, true, true, true, true};
								holder.daysquare.setItemBooleans(choose);
							}
						}
					}
				}else
				{
					// Temperature rows hide the day square, which a recycled view may have been
					// showing.
					holder.daysquare.setVisibility(View.GONE);
				}
			}


			return convertView;
		}

		private void addChildListener(ViewHolder holder, final Map<String, Object> map)
		{
			holder.bar.setOnClickListener(new View.OnClickListener() 
 			{
 				@Override
 				public void onClick(View v) 
 				{
 					if(map != null)
 					{
 						int style = 0; //0为WheelView，1为list
 						String content_title = "";
 						
 						if(map.get("style") != null)
 						{
 							style = (Integer) map.get("style");
 						}
 						
 						if(map.get("content_title") != null)
 						{
 							content_title = (String) map.get("content_title");
 						}
 						
 						//设置温度类
 						if(style == 0)
 						{
 							// The dialog type is chosen by comparing the label with the same
 							// strings setTemp used, so those strings must stay in step in both
 							// places.
 							if(content_title.equals(getString(R.string.tmc_jnb_temp_comfort)))
 							{
 								showTempSetDialog(SET_TEMP_COMF);
 							}else if(content_title.equals(getString(R.string.tmc_jnb_temp_eco)))
 							{
 								showTempSetDialog(SET_TEMP_ECO);
 							}
 							
 						//设置定时类
 						}else if(style == 1)
 						{
 							//设置时间段
             	    		Intent it_update = new Intent(TmcJNBSettings.this, TmcJNBSettingsAuto.class);
             	            Bundle mExtras = new Bundle();
							mExtras.putInt("handle", handle);
							// Passes the day index 0 to 6 and its label to the per-day editor.
							if(map.get("content_scheduler") != null)
							{
								mExtras.putInt("scheduler", (Integer) map.get("content_scheduler"));
							}
							if(map.get("content_title") != null)
							{
								mExtras.putString("scheduler_name", (String) map.get("content_title"));
							}
							mExtras.putInt("handle", handle);
							it_update.putExtras(mExtras);
							startActivity(it_update);
 						}
 					}
 				}
 			});
		}
	}

	/**
	 * Caches a row's child views so getView looks them up only once per inflated row.
	 */
	public class ViewHolder {
    	// type title
		View view_type_title;
		TextView txt_type_title;
		
		// common group info part
		View bar;
		TextView txt_content_title;
		TextView txt_content_desp;
		ImageView img_arrow;
		CustomDaySquare daysquare;

    	public void initSubView(View v)
    	{
    	    view_type_title = v.findViewById(R.id.RelativeLayout_list_title);
			txt_type_title = (TextView) v.findViewById(R.id.list_devinfo_title);

			bar = v.findViewById(R.id.RelativeLayout_list_devinfo_content);
			txt_content_title = (TextView) v.findViewById(R.id.list_devinfo_content_title);
			txt_content_desp = (TextView) v.findViewById(R.id.list_devinfo_content_desp);
			img_arrow = (ImageView) v.findViewById(R.id.img_item_right);
			daysquare = (CustomDaySquare) v.findViewById(R.id.daysquare);
			
		}
	}
	
}
