/*
 * Shows the video objects of one device, grouped by area, in an expandable list, and opens live
 * video when an item is tapped. The device handle comes from the intent extras. Each onStart calls
 * showAllCamera, which looks the device up again through CLib. initGroup and initChild fill
 * groupData, childData and addedItem in step with each other. CheckUnknowArea then adds one more
 * group for objects that no area claimed. ExpandAdapter reads those lists directly. Taps, long
 * presses and the title menu lead to dialogs or other activities, and CallbackHandler refreshes
 * parts of the screen when library events arrive.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UsbVideo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CameraListActivity extends BaseActivity
{
	/**
	 * Device handle from the "handle" extra, 0 when there are no extras. It is passed to
	 * CLib.DevLookup and UserLookup and forwarded to the activities started from here.
	 */
	int handle = 0; 
	/**
	 * Snapshot from CLib.DevLookup, taken again in showAllCamera and in callback type 30.
	 * initChild and CheckUnknowArea dereference it without a check; they are only reached inside
	 * showAllCamera's non-null branch.
	 */
	DevInfo dev; 
	/**
	 * Last area array read from dev. The changeArea dialog callback indexes into this field by the
	 * clicked position.
	 */
	Area[] areas;
	private Bundle Extras;
	
	private ExpandableListView exList_Cameralist;
	private ExpandAdapter adapter;
	/**
	 * groupData and childData are parallel lists: childData.get(i) holds the objects shown under
	 * groupData.get(i). The adapter depends on this alignment.
	 */
	private List<Area> groupData = new ArrayList<Area>();
	List<List<Obj>> childData = new ArrayList<List<Obj>>();
	
	/**
	 * Handles placed into some area group during the current rebuild. CheckUnknowArea uses them to
	 * find objects that are still unassigned.
	 */
	private List<Integer> addedItem = new ArrayList<Integer>();
	
	private RelativeLayout layout_no_content;// 无内容的布局
	private TextView text_no_content;// 无内容的文字说明
	private RelativeLayout layout_title_bg;
	
	/**
	 * Read from the "ShowTitle" extra, default true. It decides whether the base title bar or this
	 * page's own title layout is shown.
	 */
	private boolean ShowTitle = true;
	/**
	 * Read from the "isHostCamera" extra. When set, it enables the more menu, the delayed
	 * auto-open of the first camera and hides the per-item state text.
	 */
	private boolean isHostCamera = false;//本机摄像头，而不是网关添加的

	/**
	 * Cleared right after the auto-open runnable is posted, so a later onStart of the same
	 * instance does not schedule it again.
	 */
	private boolean first_watch_video = true;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm:ss");

	LinearLayout env_lin;
	private RelativeLayout rel_banner_bg;
	@Override
	protected void initSubView() {
		// rel_banner_bg and layout_title_bg are looked up with the same id, so both fields refer
		// to one layout.
		rel_banner_bg = (RelativeLayout) findViewById(R.id.RelativeLayout_page_camera_list);
		exList_Cameralist = (ExpandableListView)findViewById(R.id.ExpandableListView_page_camera_list);
		layout_no_content = (RelativeLayout)findViewById(R.id.RelativeLayout_page_camera_list_no_content);
		text_no_content = (TextView)findViewById(R.id.TextView_page_camera_list_no_content);
		
		text_alarm_num = (TextView)findViewById(R.id.TextView_page_camera_list_alarm_num);
		text_alarm_msg = (TextView)findViewById(R.id.TextView_page_camera_list_alert_text);
		text_alarm_time = (TextView)findViewById(R.id.TextView_page_camera_list_alert_time);
		image_alarm_icon = (ImageView) findViewById(R.id.ImageView_page_camera_list_alert);
		env_lin = (LinearLayout)findViewById(R.id.LinearLayout_page_equipment_list_envinfo);
		layout_title_bg = (RelativeLayout)findViewById(R.id.RelativeLayout_page_camera_list);
		// Only the alert row is registered here, and baseViewOnClickListerCallBack routes its
		// clicks to onClickAlarm.
		setSubViewOnClickListener(findViewById(R.id.RelativeLayout_page_camera_list_alert));
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v == null){
			return;
		}
		// Only the alert row id is handled; clicks on any other view are ignored.
		switch (v.getId())
		{
			case R.id.RelativeLayout_page_camera_list_alert:
				onClickAlarm(v);
				break;
		}	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_camera_list);
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle", 0);
			// dev may be null here if the lookup fails; onResume and initTitle check for that
			// before using it.
			dev = CLib.DevLookup(handle);
			ShowTitle = Extras.getBoolean("ShowTitle", true);
			isHostCamera = Extras.getBoolean("isHostCamera", false);
		}
		
		setTitleVisibility(ShowTitle);
		this.setTitle(getString(R.string.tab_camera));
		
		initView();
		
		// Exactly one title area is visible: the page's own layout is shown only when the base
		// title is hidden.
		if(ShowTitle){
			layout_title_bg.setVisibility(View.GONE);
		}
		else{
			layout_title_bg.setVisibility(View.VISIBLE);
		}
		if(isHostCamera){
			initTitle();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The list and the alarm badge are rebuilt each time the activity becomes visible, so
		// returning from a child activity shows fresh device state.
		showAllCamera();
		showAlarmMsg();
		
		if(isHostCamera && first_watch_video){
			// After 2000 ms the list is rebuilt again and the first child of the first group is
			// opened. Each level of the lists is checked first, so an empty list does nothing.
			new Handler().postDelayed(new Runnable() {
				public void run()
				{
					showAllCamera();
					if(null != childData && childData.size()>0 && null!= childData.get(0) && childData.get(0).size()>0 && childData.get(0).get(0)!=null){
						Obj obj = childData.get(0).get(0);
						onClickCamera(obj);
					}
				}
			}, 2000);
			first_watch_video = false;
		}
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (dev != null)
		{
			// The environment banner uses the device's formatted serial number and vendor id.
			initEnvInfo(rel_banner_bg, env_lin, handle, MyUtils.FormatSn(dev.sn), dev.vendor_id);
		}
	}
	
	/**<初始化视图*/
	private void initView(){
		exList_Cameralist.setDivider(null); 
		// The adapter reads groupData and childData live, so every change to them must be followed
		// by notifyDataSetChanged.
		adapter = new ExpandAdapter(this); 
		exList_Cameralist.setAdapter(adapter);
	}
	
	/**<设置显示无内容的布局*/
	private void showLayoutNoContent(boolean isShow,String info){
		
		if(isShow){
			exList_Cameralist.setVisibility(View.GONE);
			layout_no_content.setVisibility(View.VISIBLE);
			if(info != null){
				text_no_content.setText(info);
			}
		}
		else{
			exList_Cameralist.setVisibility(View.VISIBLE);
			layout_no_content.setVisibility(View.GONE);
		}
	}
	
	private void initTitle()
	{

		List<MoreMenuData> mData = new ArrayList<MoreMenuData>();
		// Passes 3 as the device type when asking for the device-info title.
		String dev_info = SlaveStatInfo.getDevInfoTitle(this, 3);
		mData.add(new MoreMenuData(R.drawable.fun_dev_control_center, dev_info));
		mData.add(new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings)));
		mData.add(new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about)));
		mData.add(new MoreMenuData(R.drawable.sys_reboot, getString(R.string.sys_dev_reroot)));
		UserInfo user_info = CLib.UserLookup(handle);
		if(user_info != null && user_info.is_phone_user){
			mData.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title)));
		}else{
			mData.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit)));
		}
		setMoreMenu(true, mData, new CustomDialogInterface.OnClickListener()
		{
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence text)
			{
				// Device-info entry: opens DevInfoActivity for the slave in the first slave slot,
				// objs[idx_slave], but only when its status is 2. Any other status shows the
				// offline toast.
				if(SlaveStatInfo.is_gateway_title(CameraListActivity.this,text)){
					if (dev != null)
                    {
                        Slave slave = null;
                        if(dev.objs !=null){
                            slave =(Slave)dev.objs[dev.idx_slave];
                        }
                        if(slave != null && slave.status == 2){
                        	Intent intent = new Intent(CameraListActivity.this,DevInfoActivity.class);
                        	intent.putExtra("slave_handle", slave.handle);
                        	intent.putExtra("slave_sn", slave.sn);
                        	intent.putExtra("slave_name", slave.name);
                        	intent.putExtra("slave_type", 3);
                        	startActivity(intent);
                        }else{
                        	AlertToast.showAlert(CameraListActivity.this, getString(R.string.sys_dev_offline));
                        }
                    }
				}else if (text.equals(getString(R.string.systems_management)))
				{
					Intent intent = new Intent(CameraListActivity.this, SystemManageActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
				}
				else if (text.equals(getString(R.string.system_settings)))
				{
					Intent intent = new Intent(CameraListActivity.this, SystemSettingsActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
				}
				else if (text.equals(getString(R.string.phone_more_exit))){
					Intent intent = new Intent(CameraListActivity.this,SwitchAccountActivity.class);
					UserInfo user_info = CLib.UserLookup(handle);
					if(user_info != null){
						intent.putExtra("handle", handle);
                        intent.putExtra("username", user_info.username);
					}
					startActivity(intent);
					finish();
				}else if(text.equals(getString(R.string.sys_dev_reroot))){
					// Reboot stops when checkLoginType returns false. Otherwise the dialog is
					// shown only for the first slave whose sn equals the device's sn and whose
					// status is 2.
					if(!DevInfo.checkLoginType(handle, CameraListActivity.this, getBaseContext())){
						return;
					}
					if (dev != null)
					{

						if(dev.objs !=null){
							Slave slave =(Slave)dev.objs[dev.idx_slave];
							if(slave != null && slave.sn == dev.sn){
								if(slave.status == 2){
									showRebootDialog(slave);
								}else{
									AlertToast.showAlert(CameraListActivity.this, getString(R.string.sys_dev_offline));
								}
							}
						}
					}
				}else if (text.equals(getString(R.string.sys_settings_about)))
				{
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.setClass(CameraListActivity.this,AppAboutActivity.class);
					startActivity(intent);
				}else if(text.equals(getString(R.string.phone_main_title))){
	                // Sets the static showBindTip flag before closing this activity.
	                BaseActivity.showBindTip = true;
	                finish();
				}
			}
		});
		// Runs after onCreate has set the tab_camera title, so host-camera pages end up titled
		// with the app name.
		this.setTitle(getString(R.string.app_name));
	}
	
	/**
	 * 改变区域
	 * */
	public void changeArea(int handle, int areaHandle)
	{
		if (dev != null)
		{
			areas = dev.areas;
			if (areas == null)
			{
				AlertToast.showAlert(this, getString(R.string.info_no_area));
			}
			else
			{
				// Copied into a final local so the anonymous dialog listener can capture it.
				final int handleArea = handle;
				int size = areas.length;
				String[] str = new String[size];
				int selectedItem = size;
				for (int i = 0; i < size; i++)
				{
					str[i] = areas[i].area_name;
					if (areaHandle == areas[i].area_handle)
					{
						selectedItem = i;
					}
				}
				new CustomDialog(this).setTitle(getString(R.string.area_choose))
						.setIcon(android.R.drawable.ic_dialog_info).setCancelable(true)
						.setSingleChoiceItems(str, selectedItem, new CustomDialogInterface.OnClickListener()
						{
							@Override
							public void onClick(CustomDialogInterface dialog, int which, CharSequence text)
							{
								// A nonzero return shows the failure toast, zero shows success.
								// The dialog is dismissed in both cases.
								int ret = CLib.ClAppliancesChangeArea(handleArea, areas[which].area_handle);
								if (ret != 0)
								{
									AlertToast.showAlert(CameraListActivity.this,
											getString(R.string.common_fail));
								}
								else
								{
									AlertToast.showAlert(CameraListActivity.this,
											getString(R.string.common_success));
								}
								dialog.dismiss();
							}
						}).setNegativeButton(getString(R.string.common_cancle), null).show();
			}
		}
	}
	
	/**初始化分组
	 * 根据amount初始化组是否有内容
	 * @param mareas 区域
	 * */
	private void initGroup(Area[] mareas)
	{
		groupData.clear();
		childData.clear();
		addedItem.clear();
		
		if (mareas!=null && mareas.length > 0)
		{
			for (int i = 0; i < mareas.length; i++)
			{
				Area tempArea = mareas[i];
				//初始化子项，如果没有返回值则不认为需要添加该组
				if (tempArea.item_count > 0 && initChild(tempArea) > 0)
				{
					groupData.add(tempArea);
				}
			}
		}
		
	}
	
	/**初始化这个area下面有的子对象
	 * 返回值:返回area下面有的child对象个数
	 * */
	private int initChild(Area mArea)
	{
		List<Obj> temp = new ArrayList<Obj>();
		int usbvideo_amount = dev.num_usb_video;
		for (int i = 0; i < usbvideo_amount; i++)
		{
			Obj obj = dev.objs[dev.idx_usb_video + i];
			for (int j = 0; j < mArea.item_count; j++)
			{
				int areaV = mArea.items[j];
				if (areaV == obj.handle)
				{
					addedItem.add(areaV);
					temp.add(obj);
				}
			}
		}
		
		int slave_amount = dev.num_slave;
		for(int i = 0 ; i< slave_amount; i++) {
			// The cast relies on the slave range of objs holding Slave instances.
			Slave slave = (Slave)dev.objs[dev.idx_slave + i];
			if(slave.dev_type == 3){
				for (int j = 0; j < mArea.item_count; j++)
				{
					int areaV = mArea.items[j];
					if (areaV == slave.handle)
					{
						addedItem.add(areaV);
						temp.add(slave);
					}
				}
			}
		}
		
		if (temp.size() > 0)
		{
			childData.add(temp);
		}
		
		return temp.size();
	}
	/**
	 * 点击了告警
	 * */
	public void onClickAlarm(View v)
	{
		Intent intent = new Intent();
		intent.setClass(this,AlarmLogDetailListActivity.class);
		
		intent.putExtra("handle", handle);
		startActivity(intent);
	}
	
	private TextView text_alarm_num ,text_alarm_msg,text_alarm_time;
	private ImageView image_alarm_icon;
	private AlarmMsg[] log_list;
	/**
	 * All four alarm views are hidden first. Only the icon and the count are shown again, and only
	 * when unreadLogs > 0; the message and time views stay hidden. The count is capped: 150 shows
	 * "99+", 7 shows "7".
	 */
	private void showAlarmMsg(){
		image_alarm_icon.setVisibility(View.GONE);
		text_alarm_num.setVisibility(View.GONE);
		text_alarm_msg.setVisibility(View.GONE);
		text_alarm_time.setVisibility(View.GONE);
		if(dev == null || dev.unreadLogs<=0){
			return;
		}
		else{
			image_alarm_icon.setVisibility(View.VISIBLE);
			text_alarm_num.setVisibility(View.VISIBLE);
			text_alarm_num.setText(""+(dev.unreadLogs>99?"99+":dev.unreadLogs));
		}
	}
	
	/**
	 * Areas that were collapsed before a rebuild. They are matched again by area_handle, because
	 * group positions can change when groups appear or disappear.
	 */
	private List<Area> neededCollapseGroup = new ArrayList<Area>();
	final void showAllCamera()
	{
		// Order matters. The collapse state is read from the old lists before initGroup clears
		// them. If the device is offline, the method returns before the lists are touched, so they
		// keep the previous build. Groups not recorded as collapsed are expanded, so newly
		// appearing groups open expanded.
		showLayoutNoContent(false, "");
		
		neededCollapseGroup.clear();
		
		for(int i=0; i<adapter.getGroupCount(); i++){
			if(!(exList_Cameralist.isGroupExpanded(i))){
				neededCollapseGroup.add(groupData.get(i));
			}
		}
		
		dev = CLib.DevLookup(handle);
		if (dev != null)
		{
			if (!dev.is_online)
			{
				showLayoutNoContent(true, getString(R.string.sys_dev_offline));
				return;
			}
			areas = dev.areas;
			
			initGroup(areas);
			
			// Must run after initGroup, because it depends on the addedItem list that initGroup
			// and initChild fill.
			CheckUnknowArea();
			
			for(int i=0; i<adapter.getGroupCount(); i++){
				boolean isNeeded = false;
				for(int j=0; j<neededCollapseGroup.size(); j++){
					if(neededCollapseGroup.get(j).area_handle == groupData.get(i).area_handle){
						isNeeded = true;
						break;
					}
				}
				if(isNeeded){
					exList_Cameralist.collapseGroup(i);
				}
				else{
					exList_Cameralist.expandGroup(i);
				}
			}
			
			adapter.notifyDataSetChanged();
		}
		
		// Also reached when DevLookup returns null. In that case childData still holds the
		// previous build, and the no-camera text appears only if that build was empty.
		if(null == childData || childData.size()<=0)
		{
			
			showLayoutNoContent(true, getString(R.string.info_no_camera));
			return;
		}
	}
	
	/**检查有没有没分配区域的对象
	 * 如果有则把他们放到其他区域里
	 */
	private void CheckUnknowArea()
	{
		int usbvideo_amount = dev.num_usb_video;
		
		Area tempArea = new Area();
		tempArea.area_name = getString(R.string.area_other);
		List<Obj> temp = new ArrayList<Obj>();
		for (int i = 0; i < usbvideo_amount; i++)
		{
			Obj obj = dev.objs[dev.idx_usb_video + i];
			boolean isNeed = true;
			for (int j = 0; j < addedItem.size(); j++)
			{
				int areaV = addedItem.get(j);
				if (obj.handle == areaV)
				{
					isNeed = false;
					break;
				}
			}
			if (isNeed)
			{
				temp.add(obj);
			}
		}
		int slave_amount = dev.num_slave;
		for(int i = 0 ; i< slave_amount; i++) {
			Slave slave = (Slave)dev.objs[dev.idx_slave + i];
			if(slave.dev_type == 3){
				boolean isNeed = true;
				for (int j = 0; j < addedItem.size(); j++)
				{
					int areaV = addedItem.get(j);
					if (slave.handle == areaV)
					{
						isNeed = false;
						break;
					}
				}
				if (isNeed)
				{
					temp.add(slave);
				}
			}
		}
		if (temp.size() > 0)
		{
			groupData.add(tempArea);
			childData.add(temp);
		}
		
	}
	
	/**
	 * Asks for a bind password, limiting its length when the library config provides limits. An
	 * empty entry shows a toast and leaves the dialog open. The return value of ClSlaveBind is not
	 * read here.
	 */
	private void bindSlave(final int slave_handle)
	{
		final EditText text = new EditText(this);
		if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null)
		{
			text.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_passwd_len));
		}
		new CustomDialog(this).setTitle(getString(R.string.slave_input_bindpwd)).setView(text)
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
				{
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence label)
					{
						String pwd = text.getText().toString();
						if (pwd != null && pwd.length() > 0)
						{
							CLib.ClSlaveBind(slave_handle, pwd);
							dialog.dismiss();
						}
						else
						{
							AlertToast.showAlert(CameraListActivity.this, getString(R.string.slave_input_bindpwd));
						}
					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}
	
	/**
	 * Status 0 first runs the login-type check, then the bind prompt, and the chain below matches
	 * nothing for it. Status 3 shows the offline toast. Status 2 opens VideoActivity with the
	 * object's handle, but for type 1 only when the slave's dev_type is 3. Status 1 does nothing.
	 */
	final void onClickCamera(Obj obj)
	{
		if (obj.status == 0)// 未加入
		{
			//判断是否是访客
			if(!DevInfo.checkLoginType(handle, this, getBaseContext()))
            {
                return;
            }
			bindSlave(obj.handle);
		}
		if(obj.status == 3){
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
		}else if (obj.status == 2)
		{
			if (obj.type == 1)
			{
				Slave slave = (Slave) obj;
				if(slave.dev_type == 3){
					Intent intent = new Intent(this, VideoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("handle", slave.handle);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
			else if (obj.type == 2)
			{
				UsbVideo slave = (UsbVideo) obj;
				Intent intent = new Intent(this, VideoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("handle", slave.handle);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}			
	}
	
	/**
	 * 输入绑定密码并绑定设备
	 * 
	 * @param slave_handle 要绑定的设备
	 * @param isMdify 是否是修改对象的绑定密码
	 * */
	final void bindSlave(final int slave_handle, final boolean isMdify)
	{
		final EditText text = new EditText(this);
		if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null)
		{
			text.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_passwd_len));
		}
		String title = (isMdify ? getString(R.string.sys_dev_mod_bind_pwd_title) : getString(R.string.slave_input_bindpwd));
		EditTextWatcher.EditInputSpace(text);
		new CustomDialog(this).setTitle(title).setView(text).setCancelable(true)
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
				{
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence label)
					{
						String pwd = text.getText().toString();
						if (pwd != null && pwd.length() > 0)
						{
							int OK = CLib.ClSlaveBind(slave_handle, text.getText().toString());
							if (OK != 0)
							{
								CLib.showRSErro(CameraListActivity.this, OK);
							}
							dialog.dismiss();
						}
						else
						{
							AlertToast.showAlert(CameraListActivity.this, getString(R.string.slave_input_bindpwd));
						}
					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}
	
	/**
	 * Delegates to CustomSlidDialog with the object's handle and name.
	 */
	final void showRebootDialog(Obj obj){
		CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(this,obj.handle,obj.name);
		dialog.show();
	}
	
	/** 返回点击对应Item的几类操作*/
	private String[] getItems(Slave mSlave)
	{
		boolean has_action_join = mSlave.status == 2 || mSlave.status == 3;
		List<String> items = new ArrayList<String>();
		if(has_action_join){
			
			final String info = getString(R.string.control_center);
			// The first entry's title is derived from the slave's dev_type.
			String dev_info = (mSlave != null ? SlaveStatInfo.getDevInfoTitle(this, mSlave.dev_type)
					: info);
			items.add(dev_info);
		}
		if(has_action_join){
			items.add(getString(R.string.sys_dev_mod_name));
		}
		if (dev.has_area && has_action_join)
		{
			items.add(getString(R.string.modify_area));
		}
		
		if (mSlave.status != 0 && !mSlave.is_master_dev)
		{
			items.add(getString(R.string.sys_dev_mod_bind_pwd));
		}
		
		if ((has_action_join || mSlave.status == 1) && !mSlave.is_master_dev)
		{
			items.add(getString(R.string.sys_dev_action_unbind));
		}
		else if (mSlave.status == 0 && !mSlave.is_master_dev)
		{
			items.add(getString(R.string.sys_dev_action_bind));
		}
		if (mSlave.has_video_record && has_action_join)
		{
			items.add(getString(R.string.more_timer_manage));
			items.add(getString(R.string.watch_video));
		}
		if(mSlave.status == 2){
			items.add(getString(R.string.sys_dev_reroot));
		}
		
		// Returns null rather than an empty array when no entry applies; onLongClickCamera then
		// shows no menu.
		String[] final_items = null;
		if (items.size() != 0)
		{
			final_items = new String[items.size()];
			for (int i = 0; i < items.size(); i++)
			{
				final_items[i] = items.get(i);
			}
		}
		return final_items;
	}
	
	/**
	 *  长按弹出操作菜单
	 * */
	final void onLongClickCamera(final Obj obj)
	{
		if (obj != null && obj.type == 1)
		{
			final String[] items = getItems((Slave)obj);
			if(items == null){
				return;
			}
			new CustomDialog(this).setTitle(obj.name).setCancelable(true)
					.setItems(items, new CustomDialogInterface.OnClickListener()
					{
						@Override
						public void onClick(CustomDialogInterface dialog, int which, CharSequence text)
						{
							Slave slave = (Slave)obj;
							if(SlaveStatInfo.is_gateway_title(CameraListActivity.this,text)){
								if(slave.status == 2){

		                        	Intent intent = new Intent(CameraListActivity.this, DevInfoActivity.class);
		                        	intent.putExtra("slave_handle", slave.handle);
		                        	intent.putExtra("slave_sn", slave.sn);
		                        	intent.putExtra("slave_name", slave.name);
		                        	intent.putExtra("slave_type", slave.dev_type);
		                        	startActivity(intent);
		                        }else{
		                        	AlertToast.showAlert(CameraListActivity.this, getString(R.string.sys_dev_offline));
		                        }								
							}else if (text.equals(getString(R.string.sys_dev_action_bind)))
							{
								//判断是否是访客
								if(!DevInfo.checkLoginType(handle, CameraListActivity.this, getBaseContext()))
					            {
					                return;
					            }
								bindSlave(obj.handle, false);
							}
							else if (text.equals(getString(R.string.sys_dev_action_unbind)))
							{
								CLib.ClSlaveUnbind(obj.handle);
							}
							else if (text.equals(getString(R.string.sys_dev_mod_bind_pwd)))
							{
								//判断是否是访客
								if(!DevInfo.checkLoginType(handle, CameraListActivity.this, getBaseContext()))
					            {
					                return;
					            }
								bindSlave(obj.handle, true);
							}
							else if (text.equals(getString(R.string.modify_area)))
							{
								changeArea(slave.handle, slave.area_handle);
	                        }else if(text.equals(getString(R.string.watch_dev_info))){
	                            Intent intent = new Intent(CameraListActivity.this,DevInfoActivity.class);
	                            intent.putExtra("slave_handle", obj.handle);
	                            intent.putExtra("slave_sn", obj.sn);
	                            intent.putExtra("slave_name", obj.name);
	                            intent.putExtra("slave_type", 3);
	                            startActivity(intent);
							}
							else if (text.equals(getString(R.string.more_timer_manage)))
							{
								// Timer management re-checks has_video_record before opening the
								// timer list.
								if (!slave.has_video_record)
								{
									AlertToast.showAlert(CameraListActivity.this,
											getString(R.string.sys_dev_no_003record));
									return;
								}
								Intent intent = new Intent(CameraListActivity.this, VideoTimerListActivity.class);
								intent.putExtra("handle", obj.handle);
								startActivity(intent);
							}
							else if (text.equals(getString(R.string.sys_dev_mod_name)))
							{
								modName(obj);
							}
							else if(text.equals(getString(R.string.sys_dev_reroot))){
								
								if(!DevInfo.checkLoginType(handle, CameraListActivity.this, getBaseContext()))
					            {
					                return;
					            }
								showRebootDialog(obj);
							}
							else if (text.equals(getString(R.string.sys_dev_mod_bind_pwd)))
							{
								//判断是否是访客
								if(!DevInfo.checkLoginType(handle, CameraListActivity.this, getBaseContext()))
					            {
					                return;
					            }
								bindSlave(obj.handle, true);
							}
							else if(text.equals(getString(R.string.watch_video))){
                                Intent intent = new Intent(CameraListActivity.this, VideoTFActivity.class);
                                intent.putExtra("handle", obj.handle);
                                startActivity(intent);							    
							}
							dialog.dismiss();
						}
					}).show();
		}
		else if (obj != null && obj.type == 2)
		{
			final String[] items = {getString(R.string.sys_dev_mod_name)};
			if(items == null){
				return;
			}
			new CustomDialog(this).setTitle(obj.name).setCancelable(true)
					.setItems(items, new CustomDialogInterface.OnClickListener()
					{
						@Override
						public void onClick(CustomDialogInterface dialog, int which, CharSequence text)
						{
							if (text.equals(getString(R.string.sys_dev_mod_name)))
							{
								modName(obj);
							}
							dialog.dismiss();
						}
					}).show();
		}
	}
	
	/**
	 * Shows the current name with the cursor at its end. The text is trimmed, so a name of only
	 * spaces counts as empty and keeps the dialog open. The return value of ClSlaveModifyName is
	 * not read here; CallbackHandler shows rename toasts for message types 31 and 32.
	 */
	protected void modName(Obj mobj)
	{
		if (mobj != null)
		{
			final Obj obj = mobj;
			final View view = getLayout(R.layout.input_dialog);
			final EditText et_info = (EditText) view.findViewById(R.id.EditText_input_dialog);
			et_info.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_mod_name_len));
			// The filter is built from the field's text before setText(obj.name) runs.
			final InputFilter[] filters = {new EditTextEnterFilter(getApplicationContext(),et_info.getText().toString())};
			et_info.setFilters(filters);
			et_info.setHint(getString(R.string.slave_input_name));
			et_info.setText(obj.name);
			et_info.setSelection(et_info.getText().length());
			EditTextWatcher.EditInputSpace(et_info);
			new CustomDialog(this).setTitle(getString(R.string.slave_input_name)).setView(view)
					.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
					{
						@Override
						public void onClick(CustomDialogInterface dialog, int which, CharSequence text)
						{
							String name = et_info.getText().toString().trim();
							if (name != null && name.length() > 0)
							{
								CLib.ClSlaveModifyName(obj.handle, et_info.getText().toString().trim());
								dialog.dismiss();
							}
							else
							{
								AlertToast.showAlert(CameraListActivity.this, getString(R.string.slave_input_name));
							}
						}
					}).setNegativeButton(getString(R.string.common_cancle), null).show();
		}
	}
	
	@Override
	public void CallbackHandler(int msg_type, int param1, int param2)
	{
		// The base handler runs first. Type 3 only hides the no-content layout without rebuilding,
		// while type 4 rebuilds the whole list.
		super.CallbackHandler(msg_type, param1, param2);
		switch (msg_type)
		{
			case 2:
				showLayoutNoContent(true, getString(R.string.sys_dev_offline));
				break;
			case 3:
				showLayoutNoContent(false, "");
				break;
			case 4:
				showAllCamera();
				break;
			case 30:
				// Refreshes dev and redraws the environment banner, but does not rebuild the list.
				dev = CLib.DevLookup(handle);
				if (dev != null)
				{
					initEnvInfo(rel_banner_bg, env_lin, handle, MyUtils.FormatSn(dev.sn), dev.vendor_id);
				}
				break;
			case 31:
			{
				AlertToast.showAlert(this, getString(R.string.slave_change_name_ok));
				break;
			}
			case 32:
			{
				AlertToast.showAlert(this, getString(R.string.slave_change_name_failed));
				break;
			}
			case 502:
				showAlarmMsg();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Reads the outer groupData and childData directly. Positions serve as ids, and hasStableIds
	 * is false, so ids are not kept across rebuilds.
	 */
	public class ExpandAdapter extends BaseExpandableListAdapter
	{
		private Context mContext;
		
		public ExpandAdapter(Context ctx)
		{
			mContext = ctx;
		}
		
		@Override
		public int getGroupCount()
		{
			return groupData.size();
		}
		
		@Override
		public int getChildrenCount(int groupPosition)
		{
			// Relies on childData being index-aligned with groupData.
			return childData.get(groupPosition).size();
		}
		
		@Override
		public Area getGroup(int groupPosition)
		{
			return groupData.get(groupPosition);
		}
		
		@Override
		public Obj getChild(int groupPosition, int childPosition)
		{
			return childData.get(groupPosition).get(childPosition);
		}
		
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
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent)
		{
			// Reuses a recycled row through its tagged holder. The arrow shows right when the
			// group is collapsed and down when it is expanded.
			GroupViewHolder holder;
			if (convertView == null)
			{
				holder = new GroupViewHolder();
				convertView = getLayout(R.layout.liststyle_exlist_group); // 对组设置布局
				holder.initSubView(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (GroupViewHolder) convertView.getTag();
			}
			Area mArea = groupData.get(groupPosition);
			holder.title.setText(mArea.area_name);// 设置文本
			
			if (!isExpanded)// 设置是否展开后的图片
			{
				bitmapUtils.display(holder.image_right_arrow, R.drawable.com_right_arrow);
			}
			else
			{
				bitmapUtils.display(holder.image_right_arrow, R.drawable.com_down_arrow);
			}
			
			return convertView;
		}
		
		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent)
		{
			// Fills the name, the formatted serial number, a status text and an image, then
			// reattaches listeners, because a recycled row still carries the positions of its
			// previous use.
			ChildViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ChildViewHolder();
				convertView = getLayout(R.layout.liststyle_main);
				holder.initSubView(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ChildViewHolder) convertView.getTag();
			}
			Obj mdata = childData.get(groupPosition).get(childPosition);
			holder.title.setText(mdata.name);
			holder.desp.setText(MyUtils.FormatSn(mdata.sn));
			String stateString = "";
			
			switch (mdata.status)
			{
				case 0:// 未加入家庭
					stateString = getString(R.string.sys_dev_unbind);
					break;
				case 1:// 已加入，未绑定
				{
					
					// For a Slave, bind_error picks the text: 0 or an unknown value shows binding,
					// 1 shows wrong password, and 2 shows bound to another master, with "XX"
					// replaced by the formatted other_master_sn. If that serial is 0, the text is
					// empty.
					if (mdata != null && mdata.type == 1)
					{
						Slave slave = (Slave) mdata;
						if (slave.bind_error == 0)
						{
							stateString = getString(R.string.sys_dev_binding);
						}
						else if (slave.bind_error == 1)
						{
							stateString = getString(R.string.slave_binding_err_pwd);
						}
						else if (slave.bind_error == 2)
						{
							if (slave.other_master_sn != 0)
							{
								String string = getString(R.string.slave_binding_err_other);
								stateString = string.replaceAll("XX", MyUtils
										.formatSnShow(slave.other_master_sn));
							}
							else
							{
								stateString = "";
							}
						}
						else
						{
							stateString = getString(R.string.sys_dev_binding);
						}
					}
					else if (mdata != null && mdata.type == 2)
					{
						stateString = "";
					}
				}
					break;
				case 2:
					stateString = getString(R.string.sys_dev_bind_online);
					break;
				case 3:
					stateString = getString(R.string.sys_dev_bind_offline);
					break;
				default:
					break;
			}
			holder.state.setText(stateString);
			holder.desp.setVisibility(View.VISIBLE);

			if(isHostCamera){
                holder.state.setVisibility(View.GONE);
			}else{
			    holder.state.setVisibility(View.VISIBLE);
			}
            // An online Slave uses its last saved image path, falling back to slave.getImage()
            // when the path is empty. A USB video uses the path or device_003 whatever its status.
            // Everything else shows device_003.
            String path = Slave.getLastImgPath(getApplicationContext(),mdata.handle,mdata.sn);

		    if(mdata.type == 1 && mdata.status == 2){
		        Slave slave = (Slave) mdata;
		        if(path==null || path.equals("")){
		            bitmapUtils.display(holder.image, slave.getImage());
		        }else{
		            bitmapUtils.display(holder.image, path);
		        }
		    }else if(mdata.type == 2){

		        if(path==null || path.equals("")){
		            bitmapUtils.display(holder.image, R.drawable.device_003);
		        }else{
		            bitmapUtils.display(holder.image, path);
		        }
		    }else{
                bitmapUtils.display(holder.image, R.drawable.device_003);

		    }
			addChildListener(holder, groupPosition, childPosition);
			return convertView;
		}
		
		private void addChildListener(final ChildViewHolder holder, final int groupPosition, final int childPosition)
		{
			// Both listeners look up the object by position when the click happens, so they see
			// the current childData rather than the object present when the row was bound.
			holder.bar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Obj obj = childData.get(groupPosition).get(childPosition);
					onClickCamera(obj);
				}
			});
			holder.bar.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					//判断是否是访客
					if(DevInfo.checkLoginType(handle, CameraListActivity.this, getBaseContext())){
						Obj obj = childData.get(groupPosition).get(childPosition);
						onLongClickCamera(obj);
					}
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
	
	/**
	 * bar is the whole group row.
	 */
	private class GroupViewHolder
	{
		TextView title;
		ImageView image_right_arrow;
		View bar;
		
		public void initSubView(View v)
		{
			image_right_arrow = (ImageView) v
					.findViewById(R.id.ImageView_liststyle_exlist_group_right_arrow);
			title = (TextView) v.findViewById(R.id.TextView_liststyle_exlist_group_title);
			this.bar = v;
		}
	}
	
	private class ChildViewHolder
	{
		TextView title;
		TextView desp;
		ImageView image;
		TextView state;
		View bar;
		
		public void initSubView(View v)
		{
			image = (ImageView) v.findViewById(R.id.img_list_defualt);
			title = (TextView) v.findViewById(R.id.txt_list_defualt_desp1);
			desp = (TextView) v.findViewById(R.id.txt_list_defualt_desp2);
			state = (TextView) v.findViewById(R.id.txt_list_defualt_state);
			// bar is the child row's inner layout, the target of the tap and long-press listeners.
			bar = v.findViewById(R.id.rel_list_defualt);
		}
	}
}
