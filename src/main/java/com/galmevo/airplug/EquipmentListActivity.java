/*
 * Shows the equipment attached to one device, looked up by the "handle" extra, as an expandable
 * list grouped either by area or by type. Each start, and each list-refresh callback, rebuilds the
 * parallel lists groupData and childData and notifies ExpandAdapter, which renders rows from them.
 * A long press opens a menu built by getItems and dispatched in onLongClickEquipment to rename,
 * move, relink, repeater, icon, brightness or delete actions in CLib. CallbackHandler reacts to
 * library event codes by refreshing the list, the alarm badge or the environment banner.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("CutPasteId")
public class EquipmentListActivity extends BaseActivity
{
	/*控件*/	
	private ExpandableListView exList_Eqlist;
	private RelativeLayout layout_no_content;
	private RelativeLayout layout_title_bg;
	private TextView text_no_content;
	LinearLayout env_lin;
	private RelativeLayout rel_banner_bg;
	
	/*消息栏控件*/
	private TextView text_alarm_num;
	private TextView text_alarm_msg;
	private TextView text_alarm_time;
	private ImageView image_alarm_icon;
	
	/*Data*/
	DevInfo dev;
	/**
	 * Stays 0 when the intent carries no extras, in which case dev is never found and the add
	 * button is not installed.
	 */
	int handle = 0;
	private ExpandAdapter adapter;
	private List<String> groupData = new ArrayList<String>();
	/**
	 * Parallel to groupData: entry i holds the equipment shown under title i, so both lists must
	 * always be changed together and keep the same size.
	 */
	List<List<Equipment>> childData = new ArrayList<List<Equipment>>();
	private List<Integer> addedItem = new ArrayList<Integer>();
	private Bundle Extras;
	private boolean ShowTitle = true;
	Area areas[];
	UserDefinedIconManager udiManager;
	/**
	 * Filled by getItems when the link option is offered and read later by changeLink, so the menu
	 * must be built before the link dialog opens.
	 */
	ArrayList<Slave> slave_linkdevs = new ArrayList<Slave>();
	/**
	 * Kept across calls: if no slave matches the equipment in changeLink, the previous selection
	 * (initially 0) is reused.
	 */
	int current_index = 0;
	/*Date*/
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm:ss");
	/**
	 * Titles of groups that were collapsed before a rebuild, matched by text afterwards because
	 * group positions can shift.
	 */
	private List<String> neededCollapseGroup = new ArrayList<String>();
	
	/* 最新的日志 */
	private AlarmMsg log_list[];
	
	@Override
	protected void initSubView()
	{
		rel_banner_bg = (RelativeLayout)findViewById(R.id.RelativeLayout_page_equipment_list);
		exList_Eqlist = (ExpandableListView)findViewById(R.id.ExpandableListView_page_equipment_list);
		layout_no_content = (RelativeLayout)findViewById(R.id.RelativeLayout_page_equipment_list_no_content);
		text_no_content = (TextView)findViewById(R.id.TextView_page_equipment_list_no_content);
		text_alarm_num = (TextView)findViewById(R.id.TextView_page_equipment_list_alarm_num);
		text_alarm_msg = (TextView)findViewById(R.id.TextView_page_equipment_list_alert_text);
		text_alarm_time = (TextView)findViewById(R.id.TextView_page_equipment_list_alert_time);
		image_alarm_icon = (ImageView)findViewById(R.id.ImageView_page_equipment_list_alert);
		env_lin = (LinearLayout)findViewById(R.id.LinearLayout_page_equipment_list_envinfo);
    	layout_title_bg = (RelativeLayout)findViewById(R.id.RelativeLayout_page_equipment_list);
		// Clicks on the alarm icon are routed through the base class to
		// baseViewOnClickListerCallBack.
		setSubViewOnClickListener(image_alarm_icon);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.page_equipment_list);
		// Reads the handle and title flag before any view work, because setTitleVisibility and the
		// add-button check below depend on them.
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			handle = Extras.getInt("handle", 0);
			dev = CLib.DevLookup(handle);
			ShowTitle = Extras.getBoolean("ShowTitle",true);
		}

		setTitleVisibility(ShowTitle);	
		setTitle(getString(R.string.tab_equipment));
		initView();
		
		// The banner layout is hidden when the title bar is shown and shown when the title bar is
		// hidden.
		if (ShowTitle)
        {
        	layout_title_bg.setVisibility(View.GONE);
        }
        else
        {
        	layout_title_bg.setVisibility(View.VISIBLE);
        }
		
		// The add button is installed only when the device exists at creation and allows adding
		// equipment; the click handler checks again at click time.
		if(dev != null && DevInfo.DevAllowAddEq(dev))
		{
			setAddButton();
		}
		// The icon manager is bound to this handle; the adapter and menu fall back to default
		// images or skip icon actions when it is null.
		udiManager = UserDefinedIconManager.getInstance(this, handle);
	}
	
	private void setAddButton()
	{
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Looks the device up again on click so the online state and equipment count are
				// current rather than those seen at creation.
				dev = CLib.DevLookup(handle);
				if (dev != null)
				{
					if(dev.is_online)
					{
						if ( DevInfo.checkLoginType(handle, EquipmentListActivity.this,getBaseContext()))
						{	
							if (DevInfo.DevAllowAddEq(dev))
							{
								// The limit check applies only when library info and its limit are
								// known; for example, with max_equipment 20 and num_equipment 20
								// the toast shows instead of opening the add screen.
								if ((ConfigUtils.getCLibInfo() != null) && 
									(ConfigUtils.getCLibInfo().limit != null) &&
									(dev.num_equipment >= ConfigUtils.getCLibInfo().limit.max_equipment))
								{
									AlertToast.showAlert(EquipmentListActivity.this, getString(R.string.equip_over_max));
								}
								else
								{
									Intent i = new Intent(EquipmentListActivity.this, EquipSupportListActivity.class);
									i.putExtra("slave_has_ir", true);
									i.putExtra("handle", handle);
									startActivity(i);
								}
							}
							else
								AlertToast.showAlert(EquipmentListActivity.this, getString(R.string.equip_no_support_add));
						}
					}
					else
					{
						AlertToast.showAlert(EquipmentListActivity.this, getString(R.string.sys_dev_offline));
					}
				}		
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Runs on every start, so returning from the add, edit or icon screens shows the current
		// equipment and unread count.
		dev = CLib.DevLookup(handle);
		CLib.ClUserScanDbRfEquipment(handle);
		showAllEquipment();
		showAlarmMsg();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		if (dev != null)
		{
			// The banner gets the formatted serial and vendor of the device found in onStart; with
			// no device it is left as is.
			initEnvInfo(rel_banner_bg,env_lin,handle,MyUtils.FormatSn(dev.sn),dev.vendor_id);
		}
	}
	
	private void initView() 
	{
		// The adapter reads the activity's groupData and childData directly, so the rebuild
		// methods only need to call notifyDataSetChanged.
		exList_Eqlist.setDivider(null);
		adapter = new ExpandAdapter(this);
		exList_Eqlist.setAdapter(adapter);
	}
	
	/**
	 * Switches between the list and the empty-state panel; a null msg keeps whatever text the
	 * panel already shows.
	 */
	private void showLayoutNoContent(boolean show, String msg)
	{
		if (show)
		{
			exList_Eqlist.setVisibility(View.GONE);
			layout_no_content.setVisibility(View.VISIBLE);
			if (msg != null)
				text_no_content.setText(msg);
		}
		else
		{
			exList_Eqlist.setVisibility(View.VISIBLE);
			layout_no_content.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		if (v != null && v.getId() == R.id.ImageView_page_equipment_list_alert) 
		{
			onClickAlarm(v);
		}
	}
	
	public void onClickAlarm(View v) 
	{
		Intent intent = new Intent();
		intent.setClass(this, AlarmLogDetailListActivity.class);
		intent.putExtra("handle", handle);
		startActivity(intent);
	}
	
	private void showAlarmMsg()
	{
		// All four alarm views are hidden first so a count that dropped to zero clears the badge;
		// the message and time views stay hidden in every case.
		image_alarm_icon.setVisibility(View.GONE);
		text_alarm_num.setVisibility(View.GONE);
		text_alarm_msg.setVisibility(View.GONE);
		text_alarm_time.setVisibility(View.GONE);
		if ((dev != null) && (dev.unreadLogs > 0))
		{
			image_alarm_icon.setVisibility(View.VISIBLE);
			text_alarm_num.setVisibility(View.VISIBLE);
			// Caps the badge text: 7 unread shows "7", 150 shows "99+".
			text_alarm_num.setText(""+ (dev.unreadLogs > 99 ? "99+" : dev.unreadLogs));
		}	
	}
	
    /**
     * Maps a dev_type code to one of the eleven type titles that initGroupDataByType preloads, so
     * both must use the same string resources; any code not listed falls into the unknown title.
     */
    private String getTypeName(Equipment eq)
    {
    	String str = null;
    	if (eq.dev_type == 50 || eq.dev_type == 104)
    	{
    		str = getString(R.string.equipment_type_tv);
    	}
		else if (eq.dev_type == 51 || eq.dev_type == 105)
    	{
    		str = getString(R.string.equipment_type_tvbox);
    	}
		else if (eq.dev_type == 52 || eq.dev_type == 106)
    	{
    		str = getString(R.string.equipment_type_aircondition);
    	}
		else if ((eq.dev_type == 53) || (eq.dev_type == 107))
    	{
    		str = getString(R.string.equipment_type_ir_other);
    	}
		else if ((eq.dev_type == 102) || (eq.dev_type == 150) || (eq.dev_type == 154))
    	{
    		str = getString(R.string.equipment_type_lamp);
    	}
		else if ((eq.dev_type == 101) || (eq.dev_type == 151))
    	{
    		str = getString(R.string.equipment_type_plug);
    	}
		else if ((eq.dev_type == 100) || (eq.dev_type == 152))
    	{
    		str = getString(R.string.equipment_type_curtain);
    	}
		else if (eq.dev_type == 103)
    	{
    		str = getString(R.string.equipment_type_rf_other);
    	}	
		else if ((eq.dev_type >= 1 && eq.dev_type <= 7) 
				|| (eq.dev_type >= 21 && eq.dev_type <= 27)
				|| (eq.dev_type == 120) || (eq.dev_type == 155))
    	{
    		str = getString(R.string.equipment_type_alarm);
    	}
		else if ((eq.dev_type == 121))
    	{
    		str = getString(R.string.equipment_type_scene_controller);
    	}
    	else 
    	{
			str = getString(R.string.equipment_type_unknow);
		}
		return str;
    }
    
    /**
     * Linear search by title text returning the first match or -1; titles are therefore the group
     * identity, so two areas with the same name share one group.
     */
    private int PositionInGroup(String area)
    {
    	int idx = -1;
    	for (int i = 0; i < groupData.size(); i++)
    	{
    		if (groupData.get(i).equals(area))
    		{
    			idx = i;
    			break;
    		}
    	}
    	
    	return idx;
    }
    
    /**
     * Builds groups from each equipment's area, creating a group on the first equipment seen in an
     * area and appending later ones to it.
     */
    private void initDataByArea()
    {
    	groupData.clear();
    	childData.clear();
    	addedItem.clear();
    	
    	List<Equipment> eqListChild = new ArrayList<Equipment>();

    	// Equipment objects sit in dev.objs as a run of num_equipment entries starting at
    	// idx_equipment.
    	for (int i = 0; i < dev.num_equipment; i++)
		{
			Equipment eq = (Equipment) dev.objs[dev.idx_equipment+i];
			Area area_tmp = CLib.getAreaByHandle(dev.handle, eq.area_handle);
			// Equipment whose area the library cannot resolve gets a placeholder area named with
			// the "other" string, so it lands in that group.
			if (area_tmp == null)
			{
				area_tmp = new Area();
				area_tmp.area_name = getString(R.string.area_other);
			}
			
			int index = PositionInGroup(area_tmp.area_name);
			if (index < 0) //没有添加过这个区域栏标
			{
				List<Equipment> child = new ArrayList<Equipment>();
				child.add(eq);
				// Named areas are inserted at the front and "other" at the end; for areas A, B, A,
				// unresolved the titles become B, A, other.
				if (getString(R.string.area_other).equals(area_tmp.area_name))
				{
					groupData.add(area_tmp.area_name);
					childData.add(child);
				}
				else
				{
					groupData.add(0, area_tmp.area_name);
					childData.add(0, child);
				}
			}
			else //添加过这个区域栏标
			{
			childData.get(index).add(eq);
			}
		}
    }

    /**
     * Preloads every type title, in a fixed display order, each with an empty child list, keeping
     * the two lists aligned.
     */
    private void initGroupDataByType()
    {
		groupData.clear();
    	childData.clear();
    	addedItem.clear();
    	
    	groupData.add(getString(R.string.equipment_type_tv));
		groupData.add(getString(R.string.equipment_type_tvbox));
		groupData.add(getString(R.string.equipment_type_aircondition));
		groupData.add(getString(R.string.equipment_type_ir_other));
		groupData.add(getString(R.string.equipment_type_lamp));
		groupData.add(getString(R.string.equipment_type_plug));
		groupData.add(getString(R.string.equipment_type_curtain));		
		groupData.add(getString(R.string.equipment_type_rf_other));
		groupData.add(getString(R.string.equipment_type_alarm));
		groupData.add(getString(R.string.equipment_type_scene_controller));		
		groupData.add(getString(R.string.equipment_type_unknow));
		
        for (int i = 0; i < groupData.size(); i++)
		{
			childData.add(new ArrayList<Equipment>());
		}
    }
    
    /**
     * Sorts equipment into the preloaded type groups by the title getTypeName returns, then drops
     * the groups left empty.
     */
    private void initDataByType()
    {
    	initGroupDataByType();
    	
    	List<Equipment> eqListChild = new ArrayList<Equipment>();

    	for (int i = 0; i < dev.num_equipment; i++)
		{
			Equipment eq = (Equipment) dev.objs[dev.idx_equipment+i];			
			String strTypeName = getTypeName(eq);
			// Because every title from getTypeName is already present, equipment is normally
			// appended to its preloaded group and the fixed order is kept.
			int index = PositionInGroup(strTypeName);
			if (index < 0) //没有添加过这个类型栏标
			{
				List<Equipment> child = new ArrayList<Equipment>();
				child.add(eq);
				
				if (getString(R.string.equipment_type_unknow).equals(strTypeName))
				{
					groupData.add(strTypeName);
					childData.add(child);
				}
				else
				{
					groupData.add(0, strTypeName);
					childData.add(0, child);
				}
			}
			else //添加过这个类型栏标
			{
				childData.get(index).add(eq);
			}
		}

        //删除空子表项
        for (int i = 0; i < childData.size(); i++)
		{
			// After a removal the next group shifts into slot i, so i is decremented to examine
			// that slot again.
			if (childData.get(i).size() <= 0)
			{
				childData.remove(i);
				groupData.remove(i);
				i--;
			}
		}

    }
    
	private void showAllEquipment()
	{
		// The list is made visible first; the offline and no-equipment checks below may switch
		// back to the empty panel.
		showLayoutNoContent(false,"");
		
		neededCollapseGroup.clear();
		// Must run before the rebuild, while groupData still matches the positions the list view
		// currently reports as expanded or collapsed.
		for (int i = 0; i < adapter.getGroupCount(); i++)
		{
			if (!exList_Eqlist.isGroupExpanded(i))
			{
				neededCollapseGroup.add(groupData.get(i));
			}
		}
		
		dev = CLib.DevLookup(handle);
		if(dev != null)
		{
			if(!dev.is_online)
			{
				showLayoutNoContent(true, getString(R.string.sys_dev_offline));
				return;
			}
			
			// A sort setting of 2 groups by type; any other value groups by area.
			if (ConfigUtils.getSystemDiyEqSort() == 2)
	    	{
	    		initDataByType();
	    		adapter.notifyDataSetChanged();
	    	}
	    	else
	    	{
	    		initDataByArea();
	    		adapter.notifyDataSetChanged();
	    	}

			// Re-applies the previous state by title: groups collapsed before stay collapsed,
			// while every other group, including new ones, is expanded.
			for (int i = 0; i < adapter.getGroupCount(); i++)
			{
				boolean find = false;
				for (int j = 0; j < neededCollapseGroup.size(); j++)
				{
					if (neededCollapseGroup.get(j).equals(groupData.get(i)))
					{
						find = true;
						break;
					}
				}
				
				if (find)
				{
					exList_Eqlist.collapseGroup(i);
				}
				else
				{
					exList_Eqlist.expandGroup(i);
				}
			}
	
			adapter.notifyDataSetChanged();			
		}
		
		// Reached also after a successful rebuild, so an online device with no equipment shows the
		// no-equipment message instead of an empty list.
		if ((dev == null) || (dev.num_equipment <= 0))
			showLayoutNoContent(true, getString(R.string.info_no_equipment));
	}

	/**
	 * Serves the activity's groupData and childData by position; it holds no copy, so every
	 * rebuild must be followed by notifyDataSetChanged.
	 */
	public class ExpandAdapter extends BaseExpandableListAdapter
	{
		private Context mContext;

		public ExpandAdapter(Context context)
		{
			this.mContext = context;
		}

		@Override
		public int getGroupCount()
		{
			return groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return childData.get(groupPosition).size();
		}

		@Override
		public String getGroup(int groupPosition)
		{
			return groupData.get(groupPosition);
		}

		@Override
		public Equipment getChild(int groupPosition, int childPosition)
		{
			return childData.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are plain positions and hasStableIds returns false, since positions change whenever
		 * the lists are rebuilt.
		 */
		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			GroupViewHolder holder = null;
			// Recycled row views keep their holder in the view tag, so findViewById runs only when
			// a row view is first inflated.
			if (convertView == null)
			{
				holder = new GroupViewHolder();
				convertView = getLayout(R.layout.liststyle_exlist_group);
				holder.initGroupViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (GroupViewHolder)convertView.getTag();
			}

			String groupTitle = groupData.get(groupPosition);
			holder.title.setText(groupTitle);
			
			// The arrow points down for an expanded group and right for a collapsed one.
			if (isExpanded)
			{
				bitmapUtils.display(holder.image_right_arrow,R.drawable.com_down_arrow);
			}
			else
			{
				bitmapUtils.display(holder.image_right_arrow,R.drawable.com_right_arrow);
			}
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent)
		{
			ChildViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ChildViewHolder();
				convertView = getLayout(R.layout.liststyle_main);
				holder.initChildViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ChildViewHolder)convertView.getTag();
			}

			Equipment eq = childData.get(groupPosition).get(childPosition);
			holder.title.setText(eq.name);

			/*设置图标*/
			if (eq.dev_type == 150 || eq.dev_type == 154)
			{				
				bitmapUtils.display(holder.image,Equipment.setRFLampImg(eq));				
			}
			else
			{
				if (udiManager != null)
					udiManager.setHolderImage(holder.image,eq);
				else
					bitmapUtils.display(holder.image,Equipment.getEqImg(eq.dev_type));				
			}
			
			/*设置中继灯*/
			if (eq.dev_type == 150 || eq.dev_type == 154 || eq.dev_type == 152)
			{
				if (eq.is_rf_repeater && eq.rf_repeater_on)
				{
					holder.txt_state.setVisibility(View.VISIBLE);
					holder.txt_state.setText(Html.fromHtml("<font color='green'>"
							+ getString(R.string.equip_is_reporter) + "</font>"));
				}
				else
				{
					holder.txt_state.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				holder.txt_state.setVisibility(View.INVISIBLE);
			}
			
			// Listeners are attached on every bind because a recycled view would otherwise keep
			// the positions of the row it showed before.
			addChildListener(holder, groupPosition, childPosition);
			
			return convertView;
		}
		
		private void addChildListener(ChildViewHolder holder, final int groupPosition, final int childPosition)
		{
			holder.bar.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View arg0)
				{
					// Reads childData at click time using the positions captured at bind time, so
					// the row must have been rebound after any rebuild.
					Equipment eq = childData.get(groupPosition).get(childPosition);
					eq.onClickEquipment(dev.handle,eq,getBaseContext());
				}
			});
			
			holder.bar.setOnLongClickListener(new View.OnLongClickListener()
			{	
				@Override
				public boolean onLongClick(View v)
				{
					Equipment eq = childData.get(groupPosition).get(childPosition);
					// The icon target and the menu are prepared only when the login-type check
					// passes; the long press is consumed either way.
					if(DevInfo.checkLoginType(handle,EquipmentListActivity.this,getBaseContext()))
					{
						if (udiManager != null)
						{
							ImageView img = (ImageView)v.findViewById(R.id.img_list_defualt);
							// Registers this row's image and equipment with the icon manager so a
							// later custom-icon or restore-icon choice applies to this equipment.
							udiManager.setCurrentTask(img, eq);
						}
					
						onLongClickEquipment(eq);
					}
					// Returning true consumes the long press.
					return true;
				}
			});

		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
	}
	
	private class GroupViewHolder 
	{
		View bar;
		TextView title;
		ImageView image_right_arrow;
		
		public void initGroupViewHolder(View v)
		{
			if (v != null)
			{
				bar = (View)v.findViewById(R.id.RelativeLayout_liststyle_exlist_group);
				title = (TextView)v.findViewById(R.id.TextView_liststyle_exlist_group_title);
				image_right_arrow = (ImageView)v.findViewById(R.id.ImageView_liststyle_exlist_group_right_arrow);
			}
		}
	}
	private class ChildViewHolder 
	{
		ImageView image;
		TextView title;
		TextView desp;
		View bar;
		TextView txt_state;
		
		public void initChildViewHolder(View v)
		{
			if (v != null)
			{
				image = (ImageView)v.findViewById(R.id.img_list_defualt);
				title = (TextView)v.findViewById(R.id.txt_list_defualt_desp1);
				desp = (TextView)v.findViewById(R.id.txt_list_defualt_state);
				bar= (View)v.findViewById(R.id.rel_list_defualt);
				// txt_state and desp are bound to the same view id, so both refer to one TextView.
				txt_state = (TextView)v.findViewById(R.id.txt_list_defualt_state);
			}
		}
	}
	

	
	/**
	 * Builds the long-press menu labels; onLongClickEquipment matches the chosen label text
	 * against the same resources, so every label must stay distinct.
	 */
	private String[] getItems(Equipment eq)
	{
		String[]   items = null;
		ArrayList<String> list = new ArrayList<String>();
		
		// Type 121 gets only the two icon entries; every other type gets rename, optional area and
		// icon entries, type-specific options, and delete last.
		if(eq.dev_type != 121)//情景面板不可修改
		{
			list.add(getString(R.string.equip_modname));
			if (dev.has_area)
			{
				list.add(getString(R.string.modify_area));
			}
			if (!eq.isDoubleEq())
			{
				list.add(getString(R.string.custom_icon));
				//恢复图标
				list.add(getString(R.string.restore_icon));
			}
			//红外设备可修改关联的从设备
			if((eq.dev_type >= 50) && (eq.dev_type <= 53))
			{
				// The link option needs more than one linked slave to choose from; the fetched
				// list is kept for changeLink.
				slave_linkdevs = CLib.ObjLookFor_Linkdevs(handle);
				if (slave_linkdevs != null && (slave_linkdevs.size()) > 1)
					list.add(getString(R.string.equip_is_modlink));
			}
			
			//是否是中继设备
			if (eq.dev_type == 150 || eq.dev_type == 151 || eq.dev_type == 152 || eq.dev_type == 154)
			{
				// Types 150, 151, 152 and 154 are marked repeater-capable on the equipment object
				// itself, so the repeater entry below is chosen from rf_repeater_on: cancel when
				// on, set when off.
				eq.is_rf_repeater = true;
			}
			
			//判断并显示对应的功能
			if(eq.is_rf_repeater && eq.rf_repeater_on)
			{
				list.add(getString(R.string.equip_cancel_reporter));
			}
			else if (eq.is_rf_repeater && !eq.rf_repeater_on)
			{
				list.add(getString(R.string.equip_set_reporter));
			}
			
			//是否可调色温灯
			if (eq.dev_type == 154)
			{
				list.add(getString(R.string.equip_brightness_control));
			}
			
			list.add(getString(R.string.delete_equipment));
		}
		else
		{
			list.add(getString(R.string.custom_icon));
			list.add(getString(R.string.restore_icon));
		}
		
		if (list.size() != 0)
		{
			items = new String[list.size()];
			for (int i = 0; i < list.size(); i++)
			{
				items[i] = list.get(i);
			}
		}
		
		return items;
	}
	
	final void onLongClickEquipment(final Equipment equipment) 
	{
		new CustomDialog(this)
			.setTitle(equipment.name)
			.setCancelable(true)
			.setItems(getItems(equipment),new CustomDialogInterface.OnClickListener()
				{
					@Override
					public void onClick(CustomDialogInterface dialog,int which, CharSequence chars)
					{
						// Dispatches by comparing the chosen label with resource strings, so a
						// label present in getItems but not matched here only dismisses the
						// dialog.
						if (chars.equals(getString(R.string.equip_modname)))
						{
							modEqName(equipment);
						}
						else if (chars.equals(getString(R.string.modify_area)))					
						{
							changeArea(equipment.handle,equipment.area_handle);
						}
						else if (chars.equals(getString(R.string.equip_is_modlink)))
						{
							changeLink(equipment);
						}
						else if (chars.equals(getString(R.string.equip_set_reporter)))					
						{
							// The repeater flag is written first and the equipment state refreshed
							// afterwards so the new flag can be read back.
							CLib.ClDbEquipmentSetRepeat(equipment.handle, true);
							CLib.ClRefreshEquipmentStat(equipment.handle);
						}
						else if (chars.equals(getString(R.string.equip_cancel_reporter)))					
						{
							CLib.ClDbEquipmentSetRepeat(equipment.handle, false);
							CLib.ClRefreshEquipmentStat(equipment.handle);
						}
						else if (chars.equals(getString(R.string.delete_equipment)))
						{
							// The custom icon is deleted whatever result the delete call returns;
							// a non-zero result is shown as an error.
							int res = CLib.ClEqDel(equipment.handle);
							if (udiManager != null)
								udiManager.deleteIcon(equipment);
							if (res != 0)
								CLib.showRSErro(EquipmentListActivity.this, res);
                        }
						else if (chars.equals(getString(R.string.custom_icon)))
						{
							if (udiManager != null)
								udiManager.setIcon(EquipmentListActivity.this, false);
                        }
						else if (chars.equals(getString(R.string.restore_icon)))
						{
							if (udiManager != null)
								udiManager.restoreIcon();
                        }
						else if (chars.equals(getString(R.string.equip_brightness_control)))
						{
							Intent intent = new Intent();
							intent.putExtra("eq_handle",equipment.handle);
							intent.setClass(EquipmentListActivity.this,EquipLightBrightnessControlActivity.class);
							startActivity(intent);
						}
						dialog.dismiss();
					}
				}).show();
	}

	protected void modEqName(final Equipment equipment)
	{
		if(equipment != null)
		{
			final EditText text = new EditText(this);
			// The name-length watcher is added only when the library reports a limit; the enter
			// filter is always installed.
			if ((ConfigUtils.getCLibInfo() != null) && 
				(ConfigUtils.getCLibInfo().limit != null))
				text.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_eq_name_len));
			text.setFilters(new InputFilter[]{new EditTextEnterFilter(getApplicationContext(), text.getText().toString())});
			text.setText(equipment.name);
			text.setHint(getString(R.string.equip_input_name));
			// Places the cursor after the prefilled current name.
			text.setSelection(text.getText().toString().length());
			new CustomDialog(this)
				.setTitle(getString(R.string.equip_add_name_hint))
				.setView(text)
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
				{	
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence chars) 
					{
						String str = text.getText().toString();
						// An empty name shows a toast and leaves the dialog open; otherwise the
						// dialog closes whether or not the rename call succeeds.
						if (str == null || str.length() <= 0)
							AlertToast.showAlert(EquipmentListActivity.this, getString(R.string.equip_input_name));
						else
						{
							int res = CLib.ClEqModifyName(equipment.handle, str);
							if (res != 0)
								CLib.showRSErro(EquipmentListActivity.this, res);
							dialog.dismiss();
						}						
					}
				})
				.setNegativeButton(getString(R.string.common_cancle),null)
				.show();
		}
	}
	
	/**
	 * Handles library event codes after the base class has processed them; unlisted codes are
	 * ignored here.
	 */
	public void CallbackHandler(int what,int arg1,int arg2) 
	{
		super.CallbackHandler(what,arg1,arg2);
		switch (what)
		{
		case 2://设备离线
			showLayoutNoContent(true,getString(R.string.sys_dev_offline));
			break;
		case 3://初始化数据开始
			showLayoutNoContent(false,"");
			break;
		case 4://刷新设备列表
			showAllEquipment();
			break;
        case 603://删除设备成功回复
        	AlertToast.showAlert(this, getString(R.string.equip_del_ok));
            break;
        case 604://删除设备失败回复
        	AlertToast.showAlert(this, getString(R.string.equip_del_fail));
            break;
        case 605://修改名字成功回复
        	showAllEquipment();
        	AlertToast.showAlert(this, getString(R.string.equip_modname_ok));
            break;
        case 606://修改名字失败回复
        	AlertToast.showAlert(this, getString(R.string.equip_modname_fail));
            break;
        // Refreshes the unread-alarm badge from the current dev.
        case 502:
        	showAlarmMsg();
        	break;
        // Looks the device up again and redraws the environment banner, as onResume does.
        case 30:
        	dev = CLib.DevLookup(handle);
    		if (dev != null)
    		{
    			initEnvInfo(rel_banner_bg,env_lin,handle,MyUtils.FormatSn(dev.sn),dev.vendor_id);
    		}
    		break;
    	default:
    		break;
		}
	}
	
	/**
	 * Every activity result is passed on to the icon manager when one exists.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(udiManager != null)
        	udiManager.setIconResult(this, requestCode, resultCode, data);
    }

    /**
     * Offers the slaves fetched by getItems as single choices, preselecting the one whose handle
     * equals the equipment's infr_slave_handle.
     */
    public void changeLink(final Equipment equipment)
    {
        final String[] link = new String[slave_linkdevs.size()];
        Slave temp_slave;
        for (int j = 0; j < slave_linkdevs.size(); j++)
        {
            temp_slave = slave_linkdevs.get(j);
            link[j] = temp_slave.name;
            
            if (equipment.infr_slave_handle == temp_slave.handle)
            {
                current_index = j;
            }
        }
        new CustomDialog(this).setTitle(getString(R.string.equip_is_modlink))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(link, current_index, new CustomDialogInterface.OnClickListener()
				{
    			
    				@Override
    				public void onClick(CustomDialogInterface dialog, int which, CharSequence chars)
    			
    				{
                        // The chosen slave's handle is passed to the library for this equipment;
                        // on a non-zero result the error is shown, and the dialog is dismissed in
                        // both cases.
                        if(slave_linkdevs.get(which) != null)
                        {
                            int result = CLib.ClEqSetAlarmAssist001e(equipment.handle,slave_linkdevs.get(which).handle);
    						if (result != 0)
    						{
    							CLib.showRSErro(EquipmentListActivity.this, result);
    							dialog.dismiss();   
    							return;
    						}
                        }
                        dialog.dismiss();
                    
                    }
    			
    			}).setNegativeButton(getString(R.string.common_cancle), null).show();

    }
    
    /**
     * The handle parameter is the equipment handle passed from the menu and hides the activity's
     * device handle inside this method.
     */
    public void changeArea(final int handle, int area_handle)
    {
        if (dev != null)
        {
        	 areas = dev.areas;
            // A device without an area list gets a toast instead of the dialog.
            if (areas == null)
            {
            	AlertToast.showAlert(this, getString(R.string.info_no_area));
            }
            else
            {
                final String area[] = new String[areas.length];
                // Starts at areas.length, one past the last entry, and stays there when no area
                // matches the equipment's current area_handle.
                int current_index = areas.length;
                for (int j = 0; j < area.length; j++)
                {
                    area[j] = areas[j].area_name;
                    
                    if (area_handle == areas[j].area_handle)
                    {
                        current_index = j;
                    }
                }
                
                new CustomDialog(this)
                	.setTitle(getString(R.string.area_choose))
                	.setCancelable(true)
                	.setSingleChoiceItems(area, current_index, new CustomDialogInterface.OnClickListener()
					{
            			@Override
            			public void onClick(CustomDialogInterface dialog, int which, CharSequence chars)
                        {
                            // The chosen area is read from the areas field captured when the
                            // dialog was built; success and failure each produce their own
                            // feedback before the dialog closes.
                            int result = CLib.ClAppliancesChangeArea(handle, areas[which].area_handle);
        					if (result != 0)
        					{
        						CLib.showRSErro(EquipmentListActivity.this, result);
        					}
                            else
                            {
                            	AlertToast.showAlert(EquipmentListActivity.this, getString(R.string.common_success));
                            }
                            dialog.dismiss();
                        }
					})
                 	.setNegativeButton(getString(R.string.common_cancle), null)
                 	.show();
            }
        }
    }

}
