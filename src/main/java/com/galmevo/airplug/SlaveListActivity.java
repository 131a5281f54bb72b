/*
 * Shows the slaves of one device as an expandable list grouped by area, and lets the user open,
 * bind, rename, move or reboot each slave. onStart asks the library to rescan and then rebuilds
 * the list through showAllSlave, initGroup, initChild and CheckUnknowAreaEq. These fill the
 * parallel lists groupData and childData, which the inner adapter reads by position. A library
 * callback with message 4 rebuilds the same lists. Taps go to onClickSlave, and long presses open
 * a menu built by getItems whose choices are matched by their text.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

public class SlaveListActivity extends BaseActivity{
	private ExpandableListView exList_Eqlist;
	private View view_env;
	
	/**
	 * Areas of the current device, refreshed on every showAllSlave; changeArea uses null here to
	 * show that there are no areas to offer.
	 */
	Area[] areas;

	
	/**
	 * Looked up again from handle in each showAllSlave, so it stays null when the activity was
	 * started without extras.
	 */
	private DevInfo dev;
	/**
	 * Device handle from the intent extras, default 0; passed to the login-type checks and to the
	 * scan and lookup calls.
	 */
	int handle=0;
	private List<Area> groupData = new ArrayList<Area>();
	/**
	 * One inner list per entry of groupData at the same index; the adapter depends on both lists
	 * having equal length.
	 */
	List<List<Slave>> childData=new ArrayList<List<Slave>>(); 
	/**
	 * Handles already placed under a named area; CheckUnknowAreaEq leaves these slaves out of the
	 * trailing "other" group.
	 */
	private List<Integer> addedItem = new ArrayList<Integer>();
	
	private Bundle Extras;
	private boolean ShowTitle= true;
	private ExpandAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_equipment_list);
		Extras = getIntent().getExtras();
        if (Extras != null) {
        	// When there are no extras, handle stays 0, dev stays null and the title stays
        	// visible.
        	handle =Extras.getInt("handle", 0);
            dev = CLib.DevLookup(handle);
            ShowTitle = Extras.getBoolean("ShowTitle",true);
        }
		setTitleVisibility(ShowTitle);
		setTitle(getString(R.string.slave_title));
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The scan is requested before the list is built, so the first showAllSlave only shows
		// what the library already holds; later results arrive through CallbackHandler message 4.
		CLib.ClUserScanDbRfEquipment(handle);
		showAllSlave();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		/*滚动列表*/
        exList_Eqlist = (ExpandableListView)findViewById(R.id.ExpandableListView_page_equipment_list);
        view_env = (View)findViewById(R.id.RelativeLayout_page_equipment_list);
	}
	
	
	/*初始化控件以及控件初始设置*/
	private void initView() {
		/*是否显示空提示*/
        view_env.setVisibility(View.GONE);
        
        // The adapter starts with empty lists; content appears only after showAllSlave fills
        // groupData and childData.
        exList_Eqlist.setDivider(null);
        adapter = new ExpandAdapter(this);
		
		/*控件绑定设配器*/
		exList_Eqlist.setAdapter(adapter);
	}

	
	/*初始化Group*/
	private void initGroup(Area[] areas) {
		groupData.clear();
		childData.clear();
		addedItem.clear();
		if(areas!=null)
		{
			if(areas.length>0)
			{
				for(int i=0;i<areas.length;i++)
				{
					Area area=areas[i];
					if(area.item_count>0)
					{
						if(initChild(area)>0)
							groupData.add(area);
					}
				}
			}
		}

	} 
	
	/**
	 * Scans every slave of the device, indices idx_slave up to idx_slave+num_slave-1 (with
	 * idx_slave 5 and num_slave 3 that is 5, 6 and 7), and keeps each slave whose handle appears
	 * in area.items.
	 */
	private int initChild(Area area)
	{
		List<Slave> Children=new ArrayList<Slave>();
		Slave slave;
		for(int i=dev.idx_slave;i<(dev.idx_slave+dev.num_slave);i++)
		{
			slave=(Slave) dev.objs[i];
			/*判断自己固件sn和从机sn是否相同,相同就是自己*/
			if(slave.sn == dev.sn){
				slave.is_master_dev = true;
			}
			
			// If area.items names the same handle twice, the slave is added twice to this group
			// and to addedItem.
			for(int j=0;j<area.item_count;j++)
			{
				if(area.items[j]==slave.handle)
				{
					addedItem.add(area.items[j]);
					Children.add(slave);
				}
			}
		}
		// An empty result is not added to childData, matching initGroup, which then skips the area
		// as well.
		if(Children.size()>0)
		{
			childData.add(Children);
		}
		// The count returned is what initGroup uses to decide whether the area becomes a group.
		return Children.size();
	}
	
	private void showAllSlave()
	{
	    // When the lookup fails, the method returns and the lists and adapter keep their previous
	    // content.
	    dev= CLib.DevLookup(handle);
	    if(null==dev)
	        return;
        areas = dev.areas;
        initGroup(areas);
        
        // Runs after initGroup because it reads addedItem and appends the last group. With two
        // matching areas, the adapter then reports three groups.
        CheckUnknowAreaEq();//检测未知区域
    	adapter.notifyDataSetChanged();
        // Each group is expanded after the data change so that the new groups exist when
        // expandGroup is called.
        for(int i=0; i<adapter.getGroupCount(); i++)
        { //使得二级列表默认全部展开
            exList_Eqlist.expandGroup(i);
        }
        adapter.notifyDataSetChanged();
	}
	
	private void CheckUnknowAreaEq() { //检测未知区域
		 
		// The "other" group is always added, even when every slave already belongs to an area, so
		// it can appear with no children.
		Area area = new Area();
		area.area_name = getString(R.string.area_other);
		groupData.add(area); 
		
		Slave slave;
		boolean isDevInArea = false;
		List<Slave> Children=new ArrayList<Slave>();
		for(int i=dev.idx_slave;i<(dev.idx_slave+dev.num_slave);i++)
		{
			slave=(Slave) dev.objs[i];
			isDevInArea = false;
			/*判断自己固件sn和从机sn是否相同,相同就是自己*/
			if(slave.sn == dev.sn){
				slave.is_master_dev = true;
			}
			
			// A linear search over addedItem; a slave that is in no named area lands here.
			for(int j=0; j<addedItem.size(); j++) {
				if(slave.handle == addedItem.get(j)) {
					isDevInArea = true;
					break;
				}
			}
			if(!isDevInArea)
			{
				Children.add(slave);
			}
		}
		// Added without a size check so that childData keeps the same length as groupData, which
		// already holds the "other" entry.
		childData.add(Children);
	}

	/*从机被点击事件处理*/
	final void onClickSlave(Slave sl) {
		// Status 2 opens a screen chosen by dev_type; 3 reports offline; 0 asks for a bind
		// password after the login-type check; 1 reports that binding is in progress; any other
		// value gives an unknown-error toast.
		if(sl!=null)
		{
			if(sl.status==2)//在线
			{ 
			    int stype = sl.dev_type;
			    Intent intent = new Intent();
			    Bundle b = new Bundle();
			    b.putInt("user_handle", handle);
			    b.putInt("handle", sl.handle);  
			    b.putString("name", sl.name);
			    
			    // Type 1 also passes slave_handle, type 8 passes the device handle, type 3 passes
			    // only the common extras, and every other type gets serial, name and type for
			    // DevInfoActivity.
			    switch (stype) {
				case 1://红外转发器
					b.putInt("slave_handle", sl.handle);
					intent.setClass(SlaveListActivity.this,IRReporterListActivity.class);
				break;
				case 8:
					b.putInt("dev_handle", dev.handle);
					intent.setClass(SlaveListActivity.this,PlugInforActivity.class);
				break;
				case 3: //一体机
				{
					intent.setClass(SlaveListActivity.this,VideoActivity.class);
				}
				break;
				default:
				{
					b.putInt("slave_handle", sl.handle);
				    b.putLong("slave_sn", sl.sn); 
				    b.putString("slave_name", sl.name);
					b.putInt("slave_type", sl.dev_type);
					intent.setClass(SlaveListActivity.this,DevInfoActivity.class);
				}
               }
			    intent.putExtras(b);
			    this.startActivity(intent);
			}
			else if(sl.status==3)
			{
				AlertToast.showAlert(SlaveListActivity.this, getString(R.string.sys_dev_offline));
			}
			else if(sl.status==0)
			{//未绑定
				if(DevInfo.checkLoginType(handle, SlaveListActivity.this, getBaseContext())==true)//游客登陆的状态下不允许添加设备
				{
			        bindSlave(sl.handle, false);
				}
			}
			else if(sl.status==1)
			{
				AlertToast.showAlert(SlaveListActivity.this, getString(R.string.sys_dev)+
						getString(R.string.sys_dev_binding));
			}
			else
			{
				AlertToast.showAlert(SlaveListActivity.this, getString(R.string.common_err_unknow));
			}
		}
	}
	
	/*长按对话框的选项*/
	private String[] getItems(Slave slave)
	{
		// Only online (2) and offline (3) slaves count as open and get the control-center, rename
		// and area entries. The returned order follows the order in which entries are added here.
		boolean openDev = true;
		String retList[]=null;
		String controlCenter = getString(R.string.control_center);
		if(slave.status!=2&&slave.status!=3)
		{
			openDev = false;
		} 
		List<String> btns = new ArrayList<String>();
		if(openDev){
			// The first entry's text depends on dev_type, so onLongClickSlave recognizes it
			// through SlaveStatInfo.is_gateway_title and not by string equality.
			controlCenter = (slave == null)?controlCenter:SlaveStatInfo.getDevInfoTitle(this, slave.dev_type);
			btns.add(controlCenter);
		}
		if(openDev){
			btns.add(getString(R.string.sys_dev_mod_name));
		}
		if(dev.has_area && openDev){
			btns.add(getString(R.string.modify_area));
		}
		
        // The bind-password entry appears for every status except unbound, and never for the
        // master device.
        if (slave.status != 0 && !slave.is_master_dev){
        	btns.add(getString(R.string.sys_dev_mod_bind_pwd));
        }

		// Open or binding slaves get unbind; unbound ones get bind; the master device gets
		// neither.
		if ((openDev || slave.status==1) && !slave.is_master_dev) 
		{
			btns.add(getString(R.string.sys_dev_action_unbind));
		}
		else if(slave.status==0 && !slave.is_master_dev)
		{
			btns.add(getString(R.string.sys_dev_action_bind));
		}
		//TF卡回看
		if (slave.has_video_record && openDev)
			btns.add(getString(R.string.more_timer_manage));
		if (slave.has_video_record && openDev)
			btns.add(getString(R.string.watch_video));

		// Reboot is offered only while the slave is online.
		if (slave.status == 2)
		{
			btns.add(getString(R.string.sys_dev_reroot));
		}
		
		// When no entry was added, for example an unbound master device, the method returns null
		// and not an empty array.
		if(btns.size()!=0)
		{
			retList = new String[btns.size()];
			for(int i = 0; i < btns.size(); i++){
				retList[i] = btns.get(i);
			}
		}
		
		return retList;
	}
	
	final void onLongClickSlave(Slave slave)
	{
		new CustomDialog(SlaveListActivity.this)
		.setTitle(slave.name)
		.setCancelable(true)
		.setItems(getItems(slave), new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface cdi, int which, CharSequence seq) {
				// Choices are matched by label text, not by index, because the item list varies
				// from slave to slave. Branches that return early after a failed login-type check
				// skip the dismiss at the end, so the menu stays open.
				if(SlaveStatInfo.is_gateway_title(SlaveListActivity.this, seq))
				{
					if(slave.status==2)
					{
						Intent intent = new Intent(SlaveListActivity.this, DevInfoActivity.class);
						intent.putExtra("slave_handle", slave.handle);
					    intent.putExtra("slave_sn", slave.sn);
					    intent.putExtra("slave_name", slave.name);
						intent.putExtra("slave_type", slave.dev_type);
						startActivity(intent);
					}
					else
					{
						AlertToast.showAlert(SlaveListActivity.this, getString(R.string.sys_dev_offline));
					}
				}
				else if(seq.equals(getString(R.string.sys_dev_mod_name)))
				{	
					if(!DevInfo.checkLoginType(handle, SlaveListActivity.this, getBaseContext()))
						return;
					modName(slave);
				}
				else if(seq.equals(getString(R.string.modify_area)))
				{
				    if(!DevInfo.checkLoginType(handle, SlaveListActivity.this, getBaseContext()))
				    	return;
				    // Passes the slave's own handle and its current area so that changeArea can
				    // preselect that area.
				    changeArea(slave.handle, slave.area_handle);
				}
				else if(seq.equals(getString(R.string.sys_dev_action_bind)))
				{
					if(!DevInfo.checkLoginType(handle, SlaveListActivity.this, getBaseContext()))//游客登陆的状态下不允许添加设备
						return;
					bindSlave(slave.handle, false);
				}
				else if(seq.equals(getString(R.string.sys_dev_action_unbind)))
				{
					if(!DevInfo.checkLoginType(handle, SlaveListActivity.this, getBaseContext()))
						return;
				    // A nonzero return is shown as an error at once; otherwise the list is updated
				    // only when a later callback arrives.
				    int ret = CLib.ClSlaveUnbind(slave.handle);
				    if(ret!=0)
				    {
				    	CLib.showRSErro(SlaveListActivity.this, ret);
				    }
				}
				else if(seq.equals(getString(R.string.sys_dev_mod_bind_pwd)))
				{
					if(!DevInfo.checkLoginType(handle, SlaveListActivity.this, getBaseContext()))
						return;
			        bindSlave(slave.handle, true);
				}
				else if (seq.equals(getString(R.string.more_timer_manage)))
				{
					if(!DevInfo.checkLoginType(handle, SlaveListActivity.this, getBaseContext()))
						return;
					Intent intent = new Intent(SlaveListActivity.this,VideoTimerListActivity.class);
					intent.putExtra("handle", slave.handle);
					startActivity(intent);
				}
				else if(seq.equals(getString(R.string.sys_dev_reroot)))
				{
					if(!DevInfo.checkLoginType(handle, SlaveListActivity.this, getBaseContext()))
						return;
			        showRebootDialog(slave);
				}
				else if(seq.equals(getString(R.string.watch_video)))
				{
						// This choice has no login-type check, unlike the other actions.
						Intent intent = new Intent(SlaveListActivity.this,VideoTFActivity.class);
						intent.putExtra("handle", slave.handle);
						startActivity(intent);
				}
				cdi.dismiss();
			}
	   }). show();
	}
	
	final void showRebootDialog(Slave slave)
	{
		CustomSlidDialog.msgDevRebootDialog(SlaveListActivity.this, slave.handle, MyUtils.formatSnShow(slave.sn)).show();
	}
	
	protected void modName(Slave s)
	{
		if(s!=null)
		{
			final Slave slave = s;
			View view = getLayout(R.layout.input_dialog);
			final EditText text = (EditText) view.findViewById(R.id.EditText_input_dialog);
			// The length limit is applied only when the library info and its limits are present;
			// otherwise input length is not limited here.
			if(ConfigUtils.getCLibInfo()!=null&&ConfigUtils.getCLibInfo().limit!=null)
				text.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_mod_name_len));//设置用户能输入的内容长度
			EditTextWatcher.EditInputSpace(text);//过滤空格
			// The filter is built from the text before the current name is filled in on the next
			// lines.
			text.setFilters(new InputFilter[] {new EditTextEnterFilter(getApplicationContext(),text.getText().toString())});
			text.setHint(getString(R.string.slave_input_name));
			text.setText(slave.name);
			text.setSelection(text.getText().length());
			new CustomDialog(SlaveListActivity.this)
			.setTitle(getString(R.string.slave_input_name))
			.setView(view)
			.setCancelable(true)
			.setPositiveButton(
					getString(R.string.common_ok), 
					new CustomDialogInterface.OnClickListener() {
						@Override
				public void onClick(CustomDialogInterface cdi, int which, CharSequence seq) {
							// The trimmed text is sent; a blank name shows a toast and leaves the
							// dialog open for another try.
							String trimStr = text.getText().toString().trim();
							if(trimStr!=null && trimStr.length()>0)
							{
							    int ret = CLib.ClSlaveModifyName(slave.handle, text.getText().toString().trim());
							    if(ret!=0)
							    {
							    	CLib.showRSErro(SlaveListActivity.this, ret);
							    }
							    cdi.dismiss();
							}
							else
							{
								AlertToast.showAlert(SlaveListActivity.this, getString(R.string.slave_input_name));
							}
				}
			}).setNegativeButton(getString(R.string.common_cancle), null).
			show();
		}
	}
	
	/**
	 * Used both to bind and to change the bind password; ismod changes only the title, and the
	 * same ClSlaveBind call runs either way.
	 */
	final void bindSlave(int slave_handle, boolean ismod)
	{
		final int slaveHandle = slave_handle;
		final EditText text = new EditText(SlaveListActivity.this);
		if(ConfigUtils.getCLibInfo()!=null&&ConfigUtils.getCLibInfo().limit!=null)
			text.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_passwd_len));//设置用户能输入的内容长度
		
		String title ;
		if(ismod)
		{
			title = getString(R.string.sys_dev_mod_bind_pwd_title);
		}
		else
		{
			title = getString(R.string.slave_input_bindpwd);
		}
		// Spaces are filtered during typing, so the password is sent without trimming.
		EditTextWatcher.EditInputSpace(text);//过滤空格
		new CustomDialog(SlaveListActivity.this)
		.setTitle(title)
		.setView(text)
		.setCancelable(true)
		.setPositiveButton(
				getString(R.string.common_ok), 
				new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface cdi, int which, CharSequence seq) {
						String str = text.getText().toString();
						// An empty password shows a toast and keeps the dialog open; on any
						// nonzero return the error is shown and the dialog still closes.
						if(str!=null&&str.length()>0)
						{
						  int ret=CLib.ClSlaveBind(slaveHandle, text.getText().toString());
						  if(ret!=0)
						  {
							  CLib.showRSErro(SlaveListActivity.this, ret);
						  }
						  cdi.dismiss();
						}
						else
						{
							AlertToast.showAlert(SlaveListActivity.this, getString(R.string.slave_input_bindpwd));
						}
			}
		}).setNegativeButton(getString(R.string.common_cancle), null).
		show();
	}
	
	@Override
	public void CallbackHandler(int message,int param1, int param2) {
		super.CallbackHandler(message, param1, param2);
		// Message 4 rebuilds the whole list; 31 and 32 report the result of a name change started
		// by modName.
		switch (message) {
		case 4:
			showAllSlave();
			break;
		case 31:
			AlertToast.showAlert(SlaveListActivity.this, getString(R.string.slave_change_name_ok));
			break;
		case 32:
			AlertToast.showAlert(SlaveListActivity.this, getString(R.string.slave_change_name_failed));
			break;
		default:
			break;
		}
	}
	
	/*创建group适配器*/
	public class ExpandAdapter extends BaseExpandableListAdapter{
            
	        /**
	         * The context argument is not kept; views come from the activity's getLayout.
	         */
	        public ExpandAdapter(Context context){
	                super();
	        }

			@Override
			public int getGroupCount() {
				return groupData.size();
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				// Relies on childData having an entry for every group index, which initGroup and
				// CheckUnknowAreaEq keep.
				return childData.get(groupPosition).size();
			}

			@Override
			public Area getGroup(int groupPosition) {
				return groupData.get(groupPosition);
			}

			@Override
			public Slave getChild(int groupPosition, int childPosition) {
				return childData.get(groupPosition).get(childPosition);
			}

			@Override
			public long getGroupId(int groupPosition) {
				// Ids are plain positions and hasStableIds is false, so the list does not expect
				// ids to survive a refresh.
				return groupPosition;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				final GroupViewHolder holder;
				// Recycled rows reuse their holder through the view tag, so findViewById runs only
				// when a row is first inflated.
				if(convertView==null)
				{
					holder=new GroupViewHolder();
					convertView =getLayout(R.layout.liststyle_exlist_group);
					holder.image_right_arrow = (ImageView)convertView.findViewById(R.id.ImageView_liststyle_exlist_group_right_arrow);
					holder.title = (TextView)convertView.findViewById(R.id.TextView_liststyle_exlist_group_title);
					convertView.setTag(holder);
				}else{
					holder = (GroupViewHolder)convertView.getTag();
				}
				
				holder.title.setText(groupData.get(groupPosition).area_name);
								
				// The arrow points down for an expanded group and right for a collapsed one, and
				// is reset on every bind because rows are reused.
				if(isExpanded)//展开
				{
					bitmapUtils.display(holder.image_right_arrow, R.drawable.com_down_arrow);
				}
				else//收起
				{
					bitmapUtils.display(holder.image_right_arrow, R.drawable.com_right_arrow);
				}
					
				return convertView;
			}

			@Override
			public View getChildView(final int groupPosition, final int childPosition, 
				boolean isLastChild,View convertView, ViewGroup parent) 
			{
				// Rows show name, formatted serial and a status label. The master device always
				// shows its own label and color in place of the status.
				final ChildViewHolder holder;
				if(convertView==null)
				{
					holder=new ChildViewHolder();
					convertView =getLayout(R.layout.liststyle_main);
					holder.image = (ImageView)convertView.findViewById(R.id.img_list_defualt);
					holder.title = (TextView)convertView.findViewById(R.id.txt_list_defualt_desp1);
					holder.desp = (TextView)convertView.findViewById(R.id.txt_list_defualt_state);	
					holder.bar = (View)convertView.findViewById(R.id.rel_list_defualt);	
					holder.state=(TextView)convertView.findViewById(R.id.txt_list_defualt_state);
					convertView.setTag(holder);
				}else{
					holder = (ChildViewHolder)convertView.getTag();
				}
				
				Slave s = childData.get(groupPosition).get(childPosition);
				
				holder.title.setText(s.name);
				holder.desp.setText(MyUtils.FormatSn(s.sn));
				
				String state = "";
				if(!s.is_master_dev)
				{
					switch (s.status) {
					case 0:
						state=getString(R.string.sys_dev_unbind);
						break;
					case 1:
						// For binding slaves, bind_error 1 means wrong password and 2 names the
						// other master's serial in place of XX; with error 2 and that serial 0,
						// the label stays empty.
						if(s.bind_error==0)
						{
						    state=getString(R.string.sys_dev_binding);
						}
						else if(s.bind_error==1)
						{
						    state=getString(R.string.slave_binding_err_pwd);
						}
						else if(s.bind_error==2)
						{
							if(s.other_master_sn!=0)
							{
						      state=getString(R.string.slave_binding_err_other).
								replaceAll("XX", MyUtils.formatSnShow(s.other_master_sn));
							}
						}
						else
						{
							state=getString(R.string.sys_dev_binding);
						}
						break;
					case 2:
						state=getString(R.string.sys_dev_bind_online);
						break;
					case 3:
						state=getString(R.string.sys_dev_bind_offline);
						break;
					default:
						break;
					}
					// Non-master rows always use the offline color, whatever their status.
					holder.state.setTextColor(getResources().getColor(R.color.state_offline));
				}
				else
				{
					state=getString(R.string.slave_master_dev);
					holder.state.setTextColor(getResources().getColor(R.color.state_master_dev));
				}
				holder.state.setText(state);
				holder.desp.setVisibility(View.VISIBLE);
				holder.state.setVisibility(View.VISIBLE);
				// Online slaves of type 3 show their last saved image when a path exists, else the
				// slave's own image; all others use the image for their dev_type.
				if(s.status == 2 && s.dev_type == 3){
					String path = Slave.getLastImgPath(getApplicationContext(), s.handle, s.sn);
					if(path == null || path.equals(""))
						bitmapUtils.display(holder.image, s.getImage());
					else
						bitmapUtils.display(holder.image, path);
				}else{
					bitmapUtils.display(holder.image, DevInfo.getDevImg(s.dev_type));
				}
				// Listeners are set again on every bind so that recycled rows point at their
				// current position.
				addChildListener(holder, groupPosition, childPosition);
				return convertView;
			}
                
                private class GroupViewHolder{

			    /*头*/
			    ImageView image_right_arrow;// 图片
			    TextView title;// 名称
                }   
                
                private class ChildViewHolder{
                		
			    /*头*/
			    ImageView image;// 图片
			    TextView title;// 名称
			    TextView desp;// 描述
			    View bar;//列表模块
			    TextView state;
                }
                
                @Override
                public boolean isChildSelectable(int groupPosition, int childPosition) {
                        return true;
                }
                
                private void addChildListener(final ChildViewHolder holder, final int groupPosition, final int childPosition)
                {
            		holder.bar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The slave is read from childData when the tap happens, not when the
							// row was bound, so a refresh in between is reflected.
							Slave s = childData.get(groupPosition).get(childPosition);
							if(s!=null)
							{
								onClickSlave(s);
							}
						}
					});
            		holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							Slave s = childData.get(groupPosition).get(childPosition);
							if(s!=null)
							{
								onLongClickSlave(s);
							}
							// Returning true consumes the long press, so the click listener
							// does not also fire after the dialog.
							return true;
						}
					});
				}
        }
  
	/**
	 * The loop overwrites img for each group, so only the bit of the last group decides it:
	 * group_num 3 and group_state 0b101 gives bit 2 set, which is on. With a null equipment or
	 * zero groups the help icon is returned.
	 */
	public int setRFLampImg(Equipment e){
		int img = R.drawable.com_action_help;
		if (e!=null)
		    for(int i=0;i < e.group_num;i++){
			    //以最后一组的开关状态为准
			    img = ((e.group_state & (0x01<<i)) != 0x00) ? R.drawable.eq_light_rf_color_on
			    		: R.drawable.eq_light_rf_color_off;
		    }
		
		return img;
	}
	
	/**
	 * Here handle is the slave's handle, which hides the field of the same name, and area_handle
	 * selects which area is preselected.
	 */
	public void changeArea(final int handle, final int area_handle)
	{
		if(areas==null)
		{
			AlertToast.showAlert(SlaveListActivity.this, getString(R.string.info_no_area));
		}
		else
		{
			int count = areas.length;
			String str[] = new String[count];
			// Stays equal to count, one past the last item, when no area matches the current
			// area_handle.
			int AreaIndex = count;
			for(int i=0;i<count;i++)
			{
				str[i]=areas[i].area_name;
				if(area_handle==areas[i].area_handle)
				{
					AreaIndex = i;
				}
			}
			new CustomDialog(SlaveListActivity.this)
			.setTitle(getString(R.string.area_choose))
			.setIcon(android.R.drawable.ic_dialog_info)
			.setCancelable(true)
			.setSingleChoiceItems(str, AreaIndex, new CustomDialogInterface.OnClickListener(){
					@Override
					public void onClick(CustomDialogInterface cdi, int which, CharSequence seq) {
						// which indexes areas directly, since str was filled in the same order;
						// success and failure both close the dialog.
						int ret = CLib.ClAppliancesChangeArea(handle, areas[which].area_handle);
						if(ret!=0)
						{
							CLib.showRSErro(SlaveListActivity.this, ret);
						}
						else
						{
							AlertToast.showAlert(SlaveListActivity.this, getString(R.string.common_success));
						}
				    	cdi.dismiss();
				    }
				   }).setNegativeButton(getString(R.string.common_cancle), null).
			show();
		}
	}
}
