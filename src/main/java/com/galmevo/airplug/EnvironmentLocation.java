/*
 * Lets the user pick the city for a device handle from a province-by-province list that CLib
 * supplies. initData loads the province array and the current city, binds ExpandAdapter and
 * expands the group holding that city. It runs at creation and again on callback messages 30 and
 * 31. Tapping a city marks it as local at once and asks CLib to set it; message 32 only shows a
 * failure toast. The adapter reads the shared province and local_city fields on every bind.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EnvMonitorInfo;
import com.ixnezo.clib.EnvProvinceInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;

public class EnvironmentLocation extends BaseActivity {

	private RelativeLayout envinfo;
	ExpandAdapter adapter;
	/**
	 * Province list from CLib. It stays null until the first non-empty list arrives, and every
	 * adapter method indexes it directly.
	 */
	EnvProvinceInfo []province;
	private EnvMonitorInfo env_info;
	/**
	 * Current city. It is taken from the monitor info and overwritten on a tap before CLib reports
	 * any result, and it decides which row gets the local marker.
	 */
	String local_city;
	int user_handle;
	/**
	 * Group to expand. It starts at 0 and keeps its previous value when no province contains the
	 * current city.
	 */
	int groupPos;
	
	private ExpandableListView exList_Eqlist;
	
	@Override
	protected void initSubView() {
		exList_Eqlist = (ExpandableListView) findViewById(R.id.ExpandableListView_page_equipment_list);
		envinfo = (RelativeLayout)findViewById(R.id.RelativeLayout_page_equipment_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_equipment_list);
		setTitleVisibility(true);
		setTitle(getString(R.string.env_location));
		user_handle = getIntent().getIntExtra("handle", 0);
		// Uses exList_Eqlist in onCreate, so the view must already be bound by initSubView at this
		// point.
		exList_Eqlist.setDivider(null);
		adapter = new ExpandAdapter(this);
		
		// The info panel from the shared layout is not used here, so it is hidden.
		envinfo.setVisibility(View.GONE);
		initData();
	}
	
	private void initData()
	{

		// With a null or empty list the method returns and keeps the previous data, so the list
		// stays as it was. The adapter methods index province directly and need it to be non-null.
		EnvProvinceInfo []list = CLib.ClEnvGetCityList();
		if(list == null || list.length == 0)
			return;
		province = list;
		env_info = CLib.ClEnvMonitorGetInfo(user_handle);
		// With no monitor info, local_city keeps its earlier value, which is null on the first
		// load.
		if(env_info != null)
		{
			local_city	= env_info.city;
		}
		exList_Eqlist.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		int i,j;
		// The break leaves only the inner loop, so the search goes on through the remaining
		// provinces. If the city appears in provinces 2 and 5, groupPos ends as 5.
		for(i=0;i<province.length;i++)
		{
			for(j=0;j<province[i].cityArray.length;j++)
			{
				if(local_city != null && local_city.equals( province[i].cityArray[j]))
				{
					groupPos = i;
					break;
				}
			}
		}
		// The list is known to be non-empty here, so the default group 0 is always a valid index.
		exList_Eqlist.expandGroup(groupPos);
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
	public void onStop() {
		super.onStop();

	}

	
	@Override
	public void CallbackHandler(int msg, int obj_handle, int callback_handle) {
		super.CallbackHandler(msg, obj_handle, callback_handle);
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", msg, obj_handle,
				callback_handle));
		// Messages 30 and 31 both report success and reload the list and the current city. Message
		// 32 reports failure without reloading, so the tapped city keeps its local marker.
		switch (msg) {
		case 30:
			
			AlertToast.showAlert(this, getString(R.string.common_success));
			initData();
			
			break;
		case 31:
				AlertToast.showAlert(this, getString(R.string.common_success));
				initData();
				break;
		case 32:
			AlertToast.showAlert(this, getString(R.string.common_fail));
		break;
		
		default:
			break;
		}
	}
	
	
	  /**
	   * Caches the arrow and title of a province row so recycled rows skip repeated lookups.
	   */
	  private class GroupViewHolder {
   	    ImageView image_right_arrow;
   	    TextView title;
   	    View bar;
   	    
   	public void initGroupViewHolder(View v)
   	    {
   	    	if(v != null)
   	        {
   	        	image_right_arrow = (ImageView)v.findViewById(R.id.ImageView_liststyle_exlist_group_right_arrow);
   	    		title = (TextView)v.findViewById(R.id.TextView_liststyle_exlist_group_title);
   	    		bar = findViewById(R.id.RelativeLayout_liststyle_exlist_group);
   	        }
   	    }
 	    
   	   }
	  
	  /**
	   * Caches the views of a city row. Its bar view receives the tap listeners.
	   */
	  private class ChildViewHolder {
   	    ImageView image;
   	    TextView title;
   	    TextView desp;
   	    View bar;
   	    ImageView right_img;

   	public void initChildViewHolder(View v)
   	    {
   	    	if(v != null)
   	        {
   	    		image = (ImageView) v.findViewById(R.id.img_list_defualt);
   	    		title = (TextView) v.findViewById(R.id.txt_list_defualt_desp1);
   	    		desp = (TextView) v.findViewById(R.id.txt_list_defualt_state);
   	    		bar = (View) v.findViewById(R.id.rel_list_defualt);
   	    		right_img= (ImageView) v.findViewById(R.id.img_item_choose);
   	        }
   	    }
 	    
   	   }
	  
	  /**
	   * Groups are provinces and children are the entries of each province's cityArray; positions
	   * double as ids.
	   */
	  public class ExpandAdapter extends BaseExpandableListAdapter {
			private Context mContext;

			public ExpandAdapter(Context c) {
				mContext = c;

			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			/**
			 * Reuses the holder tagged on a recycled view, or inflates a new row and tags it. The
			 * arrow points down for an expanded group and right for a collapsed one.
			 */
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				GroupViewHolder holder = new GroupViewHolder();
				if (convertView == null) {
					holder = new GroupViewHolder();
					convertView = getLayout(R.layout.liststyle_exlist_group);
					
					holder.initGroupViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (GroupViewHolder) convertView.getTag();
				}
				EnvProvinceInfo group_hold = province[groupPosition];
				holder.title.setText(group_hold.provinceName); 
					
				if (isExpanded)
				{
					bitmapUtils.display(holder.image_right_arrow, R.drawable.com_down_arrow);
				
				}
				else
				{
					bitmapUtils.display(holder.image_right_arrow, R.drawable.com_right_arrow);
				
				}
				return convertView;
			}

			/**
			 * The title shows the trimmed city name, but the local check compares the untrimmed
			 * name with local_city.
			 */
			@Override
			public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
					View convertView, ViewGroup parent) {
				ChildViewHolder holder;
				if (convertView == null) {
					holder = new ChildViewHolder();
					convertView = getLayout(R.layout.liststyle_main);

					holder.initChildViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ChildViewHolder) convertView.getTag();
				}
				String [] req_hold = province[groupPosition].cityArray;
				String city = req_hold[childPosition];
				
				holder.title.setText(city.trim());
			
				if(local_city != null && local_city.equals(city))
				{
					holder.image.setImageResource(R.drawable.env_local);
				}
				else
				{
					holder.image.setImageResource(R.drawable.com_location_place);
				}

				// Listeners are attached again on every bind, so a recycled row always acts on its
				// current positions.
				addChildListener(holder,groupPosition,childPosition);
				
				return convertView;
			}

			private void addChildListener(ChildViewHolder holder,final int groupPosition,final int childPosition) {
				holder.bar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tap has an effect only when DevInfo.checkLoginType accepts the
						// handle. The city is read from province at tap time, not bind time.
						if(DevInfo.checkLoginType(user_handle, EnvironmentLocation.this, getBaseContext()))
						{
							String [] req_hold = province[groupPosition].cityArray;
							String city = req_hold[childPosition];
							// local_city is set before the call so the redraw below marks the
							// tapped row at once. The return code r is only logged.
							local_city =city;
							if(city != null && !city.equals(""))
							{
								int r = CLib.ClEnvSetCity(user_handle, city);
								Log.CLib.i(String.format("设置城市, 结果=%d, user_handle=%d",
										r, user_handle));
								adapter.notifyDataSetChanged();
							}
						}
						
				     }
				});

				// Returning false leaves long presses unconsumed.
				holder.bar.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {

						return false;
					}
				});
			}

			@Override
			public EnvProvinceInfo getGroup(int groupPosition) {
				return province[groupPosition];
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public int getGroupCount() {
				return province.length;
			}

			/**
			 * Returns the whole city array of the group rather than one city; childPosition is not
			 * used.
			 */
			@Override
			public String[] getChild(int groupPosition, int childPosition) {
				
				return province[groupPosition].cityArray;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				return province[groupPosition].cityArray.length;
			}

		}

 
}
