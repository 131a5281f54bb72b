/*
 * Shows and edits one day's heating schedule for a device as 24 hourly rows, each marked economy
 * or comfort by whether its bit is set in an int scheduler value. initData finds the device by
 * handle and reads entry scheduler_num of its scheduler array. refreshScheduler then rebuilds
 * mData from that value and redraws the list at the saved scroll position. Tapping a row flips
 * that hour's bit, redraws the list, and stages in schedluers a copy of the array holding the new
 * entry; the title button sends schedluers to the device. A callback with code 4 runs initData
 * again.
 */
package com.galmevo.tmc.jnb;

import android.content.Context;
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
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TmcJNBSettingsAuto extends BaseActivity{
	private View venv_bg;
	ListView list_info;
	private DevinfoAdapter info_adapter;
	List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Device handle from the intent extras, or 0 when no extras arrive; it is used both to look
	 * the device up and to send the schedule.
	 */
	int handle;
	private Bundle Extras;
	TmcJNBInfo tmc_jnb_info;
	private String scheduler_name = "";
	/**
	 * scrollPos and scrollTop hold the first visible row and its pixel offset, as captured by the
	 * scroll listener. They are restored after each rebuild so that tapping a row does not send
	 * the list back to the top.
	 */
	int scrollPos;
	int scrollTop;
	/**
	 * Index into the device's scheduler array, chosen by the caller; it must lie within that
	 * array, or initData and the row tap throw.
	 */
	int scheduler_num;
	/**
	 * Working copy of the chosen entry, where bits 0 to 23 map to the 24 rows; row taps flip the
	 * bits here before anything is staged or sent.
	 */
	int scheduler;
	/**
	 * Holds what the title button sends: the device info's scheduler array once initData has found
	 * the device, a copy of it with this day's toggles once a row is tapped, all zeros before that.
	 */
	int[] schedluers = new int[7];
	
	@Override
	protected void initSubView() {
		venv_bg = findViewById(R.id.RelativeLayout_page_list);
		list_info = (ListView)findViewById(R.id.list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eplug_page_list);
		setTitleVisibility(true);
		setTitle(TmcJNBSettingsAuto.this.getString(R.string.tmc_yl_auto_set));
		// Without extras, handle and scheduler_num keep their default of 0 and the generic
		// auto-setting title stays.
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			handle = Extras.getInt("handle", 0);
			scheduler_num = Extras.getInt("scheduler", 0);
			scheduler_name = Extras.getString("scheduler_name");
			if(scheduler_name != null && !scheduler_name.equals("")){
				setTitle(scheduler_name);
			}
		}
		// The views must exist before initData runs, because initData ends in refreshScheduler,
		// which uses info_adapter and list_info.
		addActionBtn();
		initViews();
		initData();
	}
	
	private void addActionBtn() {
		addTitleButton(R.drawable.com_navigation_accep_white, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends whatever schedluers holds right now, so pressing this before any row is
				// tapped sends the device's schedules as they were read.
				TmcJNBInfo.SetTmcScheduler(handle, schedluers);
			}

		});
    }
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	private void initViews()
	{
		venv_bg.setVisibility(View.GONE);
		list_info.setBackgroundResource(R.drawable.com_bank_bg);
		list_info.setDivider(null);
		info_adapter = new DevinfoAdapter(this);
		list_info.setAdapter(info_adapter);
		list_info.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The position is only taken once scrolling stops, while the top offset is read on
				// every state change; an empty list has no child 0, so the offset falls back to 0.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					scrollPos = list_info.getFirstVisiblePosition();
				if(mData != null)
				{
					View v = list_info.getChildAt(0);
					scrollTop = (v == null) ? 0 : v.getTop();
				}
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	final void refreshScheduler()
	{
		// Clearing first keeps the list at 24 rows; setAutoParam only appends, so without this
		// step each refresh would add another 24.
		if(mData != null)
			mData.clear();
		setAutoParam();
		info_adapter.notifyDataSetChanged();
		list_info.setSelectionFromTop(scrollPos, scrollTop);
	}

	private void initData() 
	{
		DevInfo cInfo = null;
		// Looks first for the master device of the user found for this handle, then falls back to
		// CLib.DevLookup.
		UserInfo info = UserManager.sharedUserManager().findUserByHandle(handle);
		if(info != null)
			cInfo = info.getMasterDeviceInfo();
		if(cInfo == null)
			cInfo = CLib.DevLookup(handle);
		// If no device or UDP info is found, tmc_jnb_info stays null and scheduler keeps its last
		// value, so the first load shows every row as economy and row taps are ignored.
		if(cInfo != null && cInfo.com_udp_info != null)
		{
			// The cast assumes that this device's info is a TmcJNBInfo.
			this.tmc_jnb_info = (TmcJNBInfo)cInfo.com_udp_info.device_info;
			this.scheduler = this.tmc_jnb_info.scheduler[scheduler_num];
			this.schedluers = this.tmc_jnb_info.scheduler;
		}
		refreshScheduler();
	}

	//设置详细参数
	private void setAutoParam()
	{
		Map<String, Object> map = null;
		// one entry per hour; a set bit in scheduler means comfort mode for that hour
		for(int i = 0; i < 24; i++)
		{
			map = new HashMap<String, Object>();
			map.put("style", 1);
			map.put("title", "");
			// For example, i = 9 gives "09:00~10:00", and the last row, i = 23, ends at "24:00".
			String time_quan = this.getTimeFormat(i) + ":00~" + this.getTimeFormat(i + 1) +":00";
			map.put("content_title", time_quan);
			// content_time keeps the hour so that the row tap knows which bit to flip.
			map.put("content_time", i);
			// Row 9 tests the mask 1 << 9 = 512, so a scheduler of 512 makes only the 09:00 row
			// comfort.
			if((this.scheduler & (1 << i)) == 0)
			{
				map.put("content_desp",TmcJNBSettingsAuto.this.getString(R.string.tmc_jnb_mode_economy));
			}
			else
			{
				map.put("content_desp",TmcJNBSettingsAuto.this.getString(R.string.tmc_jnb_mode_comfort));
			}
			mData.add(map);
		}
	}

	/**	转换时间格式**/
	private String getTimeFormat(int value)
	{
		String time = "";
		// Pads single digits to two characters: 7 becomes "07", and 12 stays "12".
		if(value < 10)
			time = "0" + value;
		else
			time = value + "";
		
		return time;
	}

	class DevinfoAdapter extends BaseAdapter { 
		private final LayoutInflater mInflater;
		private final Context mContext;
		private int txtColor;

		private DevinfoAdapter(Context context) 
		{
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
			this.txtColor = AppStyleManager.getStyleRGBColor(mContext);
		}
		
		@Override
		public int getCount() {
			return (TmcJNBSettingsAuto.this.mData != null) ? TmcJNBSettingsAuto.this.mData.size():0;
		}

		@Override
		public Object getItem(int position) {
			return TmcJNBSettingsAuto.this.mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled: a new view is inflated and its holder stored as the tag only
			// when no view is passed in.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.liststyle_devinfo2, null);
				holder = new ViewHolder();
				holder.initSubView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			AppStyleManager.setClickWhiteSelectorStyle(TmcJNBSettingsAuto.this, holder.bar);
			holder.img_arrow.setColorFilter(main_color);

			Map<String, Object> map = TmcJNBSettingsAuto.this.mData.get(position);
			// Rows built by setAutoParam always have an empty title, so the section header stays
			// hidden.
			if(map.get("title") != null && ((String)map.get("title")).length() > 0)
			{
				holder.txt_type_title.setText((String)((Map)mData.get(position)).get("title"));
				holder.view_type_title.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.view_type_title.setVisibility(View.GONE);
			}
			if(map.get("content_title") != null)
			{
				holder.txt_content_title.setText((String)map.get("content_title"));
				// The click listener is set again on every bind, so a recycled view toggles the
				// hour of the row it now shows rather than the row it was first made for.
				this.addChildListener(holder, map);
			}
 			if(map.get("content_desp") != null)
 			{
 				String str = (String)map.get("content_desp");
 				if(str == null)
 					holder.txt_content_desp.setTextColor(TmcJNBSettingsAuto.this.getResources().getColor(R.color.jni_temper_enco));
 				else if(str.equals(TmcJNBSettingsAuto.this.getString(R.string.tmc_jnb_temp_comfort)))
 					holder.txt_content_desp.setTextColor(TmcJNBSettingsAuto.this.getResources().getColor(R.color.jni_temper_comfort));
 				else
 					holder.txt_content_desp.setTextColor(TmcJNBSettingsAuto.this.getResources().getColor(R.color.jni_temper_enco));
 				holder.txt_content_desp.setText((String)map.get("content_desp"));
 			}
			return convertView;
		}
		private void addChildListener(ViewHolder holder, final Map<String, Object> map)
		{
			holder.bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Taps do nothing until initData has found the device info.
					if(map == null || tmc_jnb_info == null)
						return;
					int time_quan = 0;
					// A missing hour falls back to 0.
					if(map.get("content_time") != null)
						time_quan = (Integer)map.get("content_time");
					
					// Toggle example: with scheduler 0, tapping hour 3 gives 8, and tapping hour 3
					// again clears it back to 0.
					if((scheduler & (1 << time_quan)) == 0)
					{
						scheduler = scheduler | (1 << time_quan);
					}
					else
					{
						scheduler = scheduler & (~(1 << time_quan));
					}
					// Redrawing here shows the new mode before the schedule is sent.
					refreshScheduler();
					
					// A copy of the device info's array, so the write below stays out of
					// tmc_jnb_info.scheduler until the device reports the saved schedules.
					schedluers = tmc_jnb_info.scheduler.clone();
					// Besides the hour bits, bit 24 (0x01000000) is set in the staged entry, so
					// hour 3 alone is staged as 0x01000008; scheduler itself keeps only the hour
					// bits.
					schedluers[scheduler_num] = scheduler | 0x01000000;
				}
			});

		}
	}
		

	public class ViewHolder
	{
		View bar;
		TextView txt_type_title;
		ImageView img_arrow;
		TextView txt_content_title;
		TextView txt_content_desp;
		View view_type_title;
		/**
		 * Looks up the row's child views once, so that getView can reuse them from the tag.
		 */
		public void initSubView(View v)
		{
			this.view_type_title = v.findViewById(R.id.RelativeLayout_list_title);
			this.txt_type_title = (TextView)v.findViewById(R.id.list_devinfo_title);
			this.bar = v.findViewById(R.id.RelativeLayout_list_devinfo_content);
			this.txt_content_title = (TextView)v.findViewById(R.id.list_devinfo_content_title);
			this.txt_content_desp = (TextView)v.findViewById(R.id.list_devinfo_content_desp);
			this.img_arrow = (ImageView)v.findViewById(R.id.img_item_right);
		}
	}
	@Override
	public void CallbackHandler(int code, int status, int type) 
	{
		super.CallbackHandler(code, status, type);
		switch (code) {
		// Code 4 reloads from the device. When the device is found, this replaces scheduler and
		// schedluers with the device's values and drops any toggles not yet sent.
		case 4:
			initData();
			break;
		}
	}
}
