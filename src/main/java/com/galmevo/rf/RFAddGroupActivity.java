/*
 * Lets the user create a new RF device group under a gateway, or edit an existing one, by ticking
 * sub-devices in a grid and saving the result to the gateway. The intent supplies the gateway
 * handle and group id, and a group id of 0 means a new group. initData loads the gateway and, when
 * editing, a display copy of the stored group. While editing, onStart queries the group and
 * callbacks rebuild the grid through refreshFinish once the gateway's reply is usable. Each pager
 * page keeps its own selection count and serial list, and saveGroup turns the ticked grid items
 * into the group sent with ClRFGroupSet.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the grid items, the pager pages and the group being edited as shared fields, which the
 * callbacks, adapters and click listeners all read and change.
 */
public class RFAddGroupActivity extends BaseActivity
{
	/**
	 * One Bundle per grid cell, with the keys type, isSelect, light_ic, title and sn; GridAdapter
	 * reads it and ParaItemHodler writes isSelect back into it.
	 */
	List<Bundle> datalist;
	private GridView gridview;
	private ProgressBar pbRefresh;
	private Button btnSave;
	private int handle;
	/**
	 * 0 means a new group is being created; any other value is the id of the stored group being
	 * edited.
	 */
	private byte groupId;
	private DevInfo dev = null;
	private GridAdapter gridAdapter;
	/**
	 * True from the query in onStart until refreshFinish accepts a reply; grid taps are ignored
	 * while it is set.
	 */
	boolean isRefresh = false;
	ViewPager vpGroupType;
	List<ViewPageHodler> listViews;
	/**
	 * Index into groupTypeId and the page resource arrays; saveGroup turns it into the stored
	 * group_type.
	 */
	int groupType;
	/**
	 * Index into listViews of the page whose selection the grid shows and edits.
	 */
	int curListViewPage;
	/**
	 * Maps a page index to the group_type value saved to the gateway; it holds a single entry, so
	 * the pager has one page.
	 */
	private int[] groupTypeId;
	private int colorWuneng;
	private int colorMian;
	private int colorPurple;
	
	/**
	 * Group table read from the gateway's device_info; findGroupById searches it.
	 */
	private RFDevGroupInfo[] mDevGroups = null;
	/**
	 * Working copy that saveGroup fills and sends. When editing it is the display form from
	 * buildDisplayGroupInfo; for a new group it is a fresh RFDevGroupInfo.
	 */
	private RFDevGroupInfo mCurGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtraData();
		// A gateway that is missing or offline, or an edited group that cannot be found, closes
		// the activity before any layout is set.
		if(!initData())
		{
			AlertToast.showAlertCenter(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("error param!");
			finish();
		}
		else
		{
			datalist = new ArrayList<Bundle>();
			listViews = new ArrayList<ViewPageHodler>();
			// initViewPager reads vpGroupType, so initSubView must already have run by the time
			// setContentView returns.
			setContentView(R.layout.page_rf_add_group);
			initViewPager();
			initListItemData();
			initTitle();
		}
	}
	
	/**
	 * Only editing needs the query; the reply arrives through CallbackHandler, which then calls
	 * refreshFinish.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		if(0 != groupId)
		{
			CLib.ClRFGroupQuery(handle, groupId);
			isRefresh = true;
			if(pbRefresh != null)
			{
				pbRefresh.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * 标题栏初始化.
	 */
	private void initTitle()
	{
		if(0 == groupId)
		{
			setTitle(R.string.add_group);
		}
		else
		{
			if(TextUtils.isEmpty(mCurGroup.name))
			{
				setTitle(R.string.modify_group);
			}
			else
			{
				setTitle(mCurGroup.name);
			}
		}
		setTitleVisibility(true);
	}
	
	
	/**
	 * If the extra is absent, handle and groupId keep their defaults of 0, so the activity behaves
	 * as a new group and initData looks up handle 0.
	 */
	private void getExtraData()
	{
		RFAddGroup rfAddGroup = (RFAddGroup) getIntent().getSerializableExtra("rfAddGroup");
		if (rfAddGroup != null)
		{
			handle = rfAddGroup.handle;
			groupId = rfAddGroup.groupId;
		}
	}
	/**
	 * Returns false, and the caller closes the screen, when the gateway is missing or offline,
	 * when an edited group's gateway info is null, or when the group id is not in the table. For a
	 * group id of 5 that is absent from groupInfos, mCurGroup becomes null and the result is
	 * false.
	 */
	private boolean initData()
	{
		boolean ret = true;
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (null != dev && null != dev.com_udp_info && dev.is_online)
		{
			if(0 != groupId)
			{
				RFDevGwInfo devInfo = (RFDevGwInfo) dev.com_udp_info.device_info;
				if(null == devInfo)
				{
					ret =  false;
				}
				else
				{
					mDevGroups = devInfo.groupInfos;
					mCurGroup = findGroupById(groupId);
					if(null == mCurGroup)
					{
						ret =  false;
					}
					else
					{
						// Replaces the stored entry with a display form built against the gateway,
						// so later edits change that copy rather than the table entry.
						mCurGroup = mCurGroup.buildDisplayGroupInfo(dev);
					}
				}
			}
			else
			{
				mCurGroup = new RFDevGroupInfo();
			}
		} else
		{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * True only if each of the first dev_cnt serials is non-zero; with dev_cnt 0 the loop does not
	 * run and the result is true.
	 */
	private boolean devsnIsValid()
	{
		boolean ret = true;
		for(int i = 0; i < mCurGroup.dev_cnt; i++)
		{
			if(0 == mCurGroup.dev_sn[i])
			{
				ret = false;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * 处理查询返回的分组信息和自维护的界面数据.
	 */
	private void refreshFinish()
	{
		if(isRefresh)
		{
			// Reloads the gateway and group from the latest data, which may set mCurGroup to null
			// if the group has gone.
			initData();
			if(null == mCurGroup)
			{
				finish();
				return;
			}
			// A reply that still holds a zero serial is skipped; isRefresh stays true and the
			// progress bar stays shown until a later callback brings full serials.
			if(!devsnIsValid())
			{
				return;
			}
			isRefresh = false;
			pbRefresh.setVisibility(View.GONE);
			// Only page 0 is seeded, because an edited group has just that one page.
			if(0 != groupId)
			{
				if (mCurGroup.dev_sn != null)
				{
					listViews.get(0).snList = mCurGroup.dev_sn;
				}
			}
			initListItemData();
		}
	}
	
	/**
	 * 通过分组id在分组列表中查找指定分组.
	 *
	 * @param groupId the group id
	 * @return the RF dev group info
	 */
	private RFDevGroupInfo findGroupById(int groupId)
	{
		if(mDevGroups != null)
		{
			for(RFDevGroupInfo group : mDevGroups)
			{
				// Compared as int, so a byte group_id matches the int argument by its signed
				// value.
				if(groupId == (int)group.group_id)
				{
					return group;
				}
			}
		}
		return null;
	}

	/**
	 * 从网关中获取待选从设备生成列表，并将当前选中的设备置为选中状态.
	 */
	final void initListItemData()
	{
		// mCurGroup is null once refreshFinish has found the group gone; the grid is then left
		// untouched.
		if(null == mCurGroup)
		{
			return;
		}
		datalist.clear();
		// Slaves are kept only if this device type accepts their dev_type and ext_type, apart from
		// those already in the selection.
		WuDev wdDev = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
		if(wdDev == null)
		{
			return;
		}
		
		for (int i = 0; i < dev.num_slave; i++)
		{
			Obj slave = dev.objs[dev.idx_slave + i];
			Slave slaveDev = (Slave) slave;
			// With no saved selection, only slaves with status 2 that the light type accepts are
			// listed, and none are ticked.
			if (listViews.get(curListViewPage).snList == null)
			{
				if (slave.status == 2
						&& wdDev.isMyDev(slaveDev.dev_type , slaveDev.ext_type))
				{
					Bundle data = setItemData((Slave) slave, false, slave.name, slave.sn);
					datalist.add(data);
				}
				
			}
			else if (slave.status != 0)
			{
				// A slave whose serial is in the page's snList is listed ticked for any non-zero
				// status, even if the light type would not accept it; the others follow the status
				// 2 and type test and are listed unticked.
				boolean flag = false;
				for (int j = 0; j < listViews.get(curListViewPage).snList.length; j++)
				{
					if (slave.sn == listViews.get(curListViewPage).snList[j])
					{
						flag = true;
					}
				}
				if (flag)
				{
					Bundle data = setItemData((Slave) slave, true, slave.name, slave.sn);
					datalist.add(data);
				}
				else
				{
					if (slave.status == 2
							&& wdDev.isMyDev(slaveDev.dev_type , slaveDev.ext_type))
					{
						Bundle data = setItemData((Slave) slave, flag, slave.name, slave.sn);
						datalist.add(data);
					}
				}
			}
		}
		// Recounts the ticked items so that selectDevNum matches the isSelect flags. Tapping in
		// the grid and the arrays built in onPageSelected and saveGroup depend on the two
		// agreeing.
		int selected = 0;
		for (Bundle item : datalist)
		{
			if (item.getBoolean("isSelect"))
			{
				selected++;
			}
		}
		listViews.get(curListViewPage).selectDevNum = selected;
		// No device to show closes the screen, but the adapter below is still notified.
		if (datalist.size() == 0)
		{
			AlertToast.showAlert(this, getString(R.string.rf_group_gw_nolight));
			finish();
		}
		if (gridAdapter != null)
			gridAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置待展示设备的信息到bundle中.
	 *
	 * @param slave     从设备
	 * @param IsClick   是否被选中
	 * @param name      从设备名称
	 * @param sn        从设备序列号
	 * @return bundle
	 */
	private Bundle setItemData(Slave slave, boolean IsClick, String name, long sn)
	{
		Bundle data = new Bundle();
		// The slave's ext_type picks the cell icon in GridAdapter.getView; sn is what saveGroup
		// and onPageSelected collect.
		data.putInt("type", slave.ext_type);
		data.putBoolean("isSelect", IsClick);
		data.putInt("light_ic", getRFlightIcon(slave));
		data.putString("title", WuDev.getWuDevName(slave));
		data.putLong("sn", sn);
		return data;
	}
	
	
	/**
	 * 根据灯的类型获取对应的图标.
	 *
	 * @param slave the slave
	 * @return icon id
	 */
	private int getRFlightIcon(@NonNull Slave slave )
	{
		// Lamp type 0 is used when the slave has no RFLightState private data; the result comes
		// from RFLightDev.getRFLightIcon.
		int lampType = 0;
		if(slave.rfdev.dev_priv_data != null && slave.rfdev.dev_priv_data instanceof RFLightState)
		{
			lampType = ((RFLightState)slave.rfdev.dev_priv_data).lamp_type;
		}
		return RFLightDev.getRFLightIcon(lampType);
	}

	/**
	 * Sets the views and colours that initViewPager, initListItemData and GridAdapter rely on.
	 */
	@Override
	protected void initSubView()
	{
		super.initSubView();
		vpGroupType = (ViewPager) findViewById(R.id.vp_group_type);
		btnSave = (Button) findViewById(R.id.btn_save_group);
		pbRefresh = (ProgressBar) findViewById(R.id.pb_refreshing);
		gridview = (GridView) findViewById(R.id.gv_dev_list);
		gridAdapter = new GridAdapter();
		gridview.setAdapter(gridAdapter);
		setSubViewOnClickListener(btnSave);
		colorWuneng = getResources().getColor(R.color.dev_category_wuneng);
		colorMian = getResources().getColor(R.color.main_blue);
		colorPurple = getResources().getColor(R.color.purple);
	}

	/**
	 * The image, background and string arrays have four entries each, indexed by page position for
	 * a new group and by groupType when editing.
	 */
	private void initViewPager()
	{
		groupTypeId = new int[]{1};
		int[] listViewImg = {R.drawable.img_light_group, R.drawable.img_door_group, R.drawable.img_magnet_group,
				R.drawable.img_sf_switch_group};
		int[] listViewBg = {R.drawable.shape_circle_full_wuneng_color, R.drawable.shape_circle_full_main_color,
				R.drawable.shape_circle_full_main_color, R.drawable.shape_circle_full_purple_color};
		int[] listViewStr = {R.string.group_type_led, R.string.group_type_door, R.string.group_type_magnet, R.string.group_type_sf_switch};
		listViews.clear();
		// For a new group one page is built for each entry of groupTypeId; with one entry both
		// arrows are hidden.
		if(groupId == 0)
		{
			groupType = 0;
			curListViewPage = groupType;
			
			for (int i = 0; i < groupTypeId.length; ++i)
			{
				ViewPageHodler viewPager = new ViewPageHodler();
				
				// A single page hides both arrows; otherwise the first page shows only the right
				// arrow and the last only the left.
				if (groupTypeId.length == 1)
				{
					viewPager.itemLeft.setVisibility(View.GONE);
					viewPager.itemRight.setVisibility(View.GONE);
				} 
				else if (i == 0)
				{
					viewPager.itemLeft.setVisibility(View.GONE);
					viewPager.itemRight.setVisibility(View.VISIBLE);
				} 
				else if (i == listViewImg.length - 1)
				{
					viewPager.itemLeft.setVisibility(View.VISIBLE);
					viewPager.itemRight.setVisibility(View.GONE);
				} 
				else
				{
					viewPager.itemLeft.setVisibility(View.VISIBLE);
					viewPager.itemRight.setVisibility(View.VISIBLE);
				}
				viewPager.title.setText(listViewStr[i]);
                viewPager.itemIcon.setImageResource(listViewImg[i]);
                viewPager.itemIcon.setBackgroundResource(listViewBg[i]);
				listViews.add(viewPager);
			}
		}
		else
		{
			// groupType becomes the index whose groupTypeId equals the stored group_type; if none
			// matches, it keeps its earlier value (0 on a first run).
			for(int i = 0; i < groupTypeId.length; i++)
			{
				if(mCurGroup.group_type == groupTypeId[i])
				{
					groupType = i;
				}
			}
			// The edit page is always index 0 in listViews, whatever groupType is, so the page
			// index and groupType can differ here.
			curListViewPage = 0;
			ViewPageHodler viewPager = new ViewPageHodler();
			viewPager.itemLeft.setVisibility(View.GONE);
			viewPager.itemRight.setVisibility(View.GONE);
			viewPager.title.setText(mCurGroup.name);
            viewPager.itemIcon.setImageResource(listViewImg[groupType]);
            viewPager.itemIcon.setBackgroundResource(listViewBg[groupType]);
			// Seeds the count with the stored members; initListItemData recounts it from the listed
			// flags.
			viewPager.selectDevNum = mCurGroup.dev_cnt;
			listViews.add(viewPager);
		}
		
		ViewPageAdapter viewPageAdapter = new ViewPageAdapter(listViews);
		vpGroupType.setAdapter(viewPageAdapter);
		vpGroupType.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}
			
			// Before the page changes, the ticked serials of the old page are copied into its
			// snList. That array is sized from selectDevNum and filled from the isSelect flags, so
			// the two must agree. The new page's selection is then loaded by initListItemData.
			@Override
			public void onPageSelected(int arg0)
			{
				//将选中的保存到handlerView中
				listViews.get(curListViewPage).snList = new long[listViews.get(curListViewPage).selectDevNum];
				int Index = 0;
				for (int i = 0; i < datalist.size(); i++)
				{
					if (datalist.get(i).getBoolean("isSelect"))
					{
						listViews.get(curListViewPage).snList[Index] = datalist.get(i).getLong("sn");
						Index++;
					}
				}
				
				// groupType and curListViewPage both follow the page index while the pager is
				// swiped.
				groupType = arg0;
				curListViewPage = groupType;
				//使用新的handlerView加载.
				initListItemData();
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
			
		});
	}

	
	/**
	 * Only the save button is handled here; other clicks go to the base class.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		if (v.getId() == R.id.btn_save_group)
		{
			saveGroup();
		}

	}

	/**
	 * 保存分组信息.
	 */
	private void saveGroup()
	{
		int Index = 0;
		// The count is stored as a byte; for example, 3 ticked devices give dev_cnt 3 and a
		// three-slot dev_sn array.
		mCurGroup.dev_cnt = (byte) listViews.get(curListViewPage).selectDevNum;
		mCurGroup.name = listViews.get(curListViewPage).title.getText().toString();
		mCurGroup.group_type = (byte) groupTypeId[groupType];
		mCurGroup.dev_sn = new long[mCurGroup.dev_cnt];
		
		// The fields above are already written when an empty selection is rejected, so mCurGroup
		// keeps the new name, type and empty serial array.
		if (mCurGroup.dev_cnt == 0)
		{
			AlertToast.showAlertCenter(this, getString(R.string.group_empty_alert_toast));
			return;
		}
		// Fills dev_sn in grid order; the number of ticked items must equal dev_cnt for every slot
		// to be filled.
		for (int i = 0; i < datalist.size(); i++)
		{
			if (datalist.get(i).getBoolean("isSelect"))
			{
				mCurGroup.dev_sn[Index] = datalist.get(i).getLong("sn");
				Index++;
			}
		}
		// A return of 0 counts as success: the selection screen and this one are closed. Any other
		// value shows a failure toast and keeps the edits on screen.
		if(0 == CLib.ClRFGroupSet(handle, mCurGroup.buildRealGroupInfo(dev)))
		{
			ActivityManagement.getInstance().finishActivity(RFSelectActivity.class);
			this.finish();
		}
		else
		{
			AlertToast.showAlertCenter(this, getString(R.string.common_fail));
		}
	}

	/**
	 * 修改分组名称.
	 *
	 * @param view the view
	 */
	final void modifyName(final TextView view)
	{
		int colorText = this.getResources().getColor(R.color.dialog_text_gray);
		// The dialog edits the page's title TextView directly; saveGroup later reads the group
		// name from that view.
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		String nameStr = view.getText().toString();
		if(!nameStr.isEmpty())
		{
			dialog.setEditText(nameStr);
		}
		dialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));
		dialog.addEditTextWatcher(new EditTextWatcher(15));
		dialog.setTitleTextColor(colorText);
		dialog.setButtonTextColor(colorText);
		dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
		dialog.setEditTextColor(colorText);
		dialog.initEditInputType();
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.input_group_name));
		dialog.setLineColor(colorText);
		dialog.setTitleSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)), 2);
		dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String name = dialog.getTypeString();
				// An empty or null entry keeps the dialog open and repeats the prompt instead of
				// clearing the name.
				if (name != null && name.length() > 0)
				{
					view.setText(name);
					dialog.dismiss();
				}
				else
				{
					AlertToast.showAlertCenter(RFAddGroupActivity.this, getString(R.string.input_group_name));
				}
			}
		});
		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	

	/**
	 * Status events go through the base class and checkStatus before refreshFinish, which does
	 * nothing unless a query is pending.
	 */
	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle)
	{
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		// Events 1, 2, 3, 4 and 11 may be the group query reply, so each one tries refreshFinish;
		// event 1298 only shows a failure toast.
		switch (event)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
				checkStatus(event, obj_handle, dev);
				refreshFinish();
				break;
			case 1298:
				AlertToast.showAlertCenter(this, getString(R.string.common_fail));
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * viewPager所用的Adapter，内部有一个List记录所有的ViewPageHodler，每一个用来加载一种分组样式.
	 */
	private class ViewPageAdapter extends PagerAdapter
	{
		/**
		 * Uses the activity's listViews directly, so the pages it shows are the ones
		 * onPageSelected and saveGroup read.
		 */
		private List<ViewPageHodler> viewList = new ArrayList<ViewPageHodler>();
		
		public ViewPageAdapter(List<ViewPageHodler> viewList)
		{
			this.viewList = viewList;
		}
		
		@Override
		public int getCount()
		{
			return viewList.size();
		}
		
		/**
		 * Pages are views built in advance, so each one is attached as it is and returned as its
		 * own key; isViewFromObject then matches by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(viewList.get(position).itemRoot);
			return viewList.get(position).itemRoot;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(viewList.get(position).itemRoot);
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}
		
	}
	
	/**
	 * One pager page, holding that page's own ticked count and serials so that a selection
	 * survives page changes.
	 */
	class ViewPageHodler
	{
		private View itemRoot;
		private TextView title;
		private ImageView itemIcon;
		private ImageView itemLeft;
		private ImageView itemRight;
		//计数当前还共有多少选中设备
		int selectDevNum = 0;
		//用来记录当前页选中设备的序列号
		long snList[] = new long[0];
		
		/**
		 * Tapping the title opens modifyName on it, and the arrows move the pager by one page.
		 */
		public ViewPageHodler()
		{
			itemRoot = LayoutInflater.from(getApplicationContext()).inflate(R.layout.viewpager_item_group_style, null, false);
			title = (TextView) itemRoot.findViewById(R.id.tv_group_name);
            itemIcon = (ImageView) itemRoot.findViewById(R.id.imv_group_icon);
			title.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					modifyName((TextView) v);
				}
			});
			itemLeft = (ImageView) itemRoot.findViewById(R.id.imv_group_left);
			itemRight = (ImageView) itemRoot.findViewById(R.id.imv_group_right);
			itemLeft.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					vpGroupType.setCurrentItem(vpGroupType.getCurrentItem() - 1);
				}
			});
			itemRight.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					vpGroupType.setCurrentItem(vpGroupType.getCurrentItem() + 1);
				}
			});
		}
		
	}
	
	/**
	 * Shows datalist as cells, with dividers drawn for three cells per row.
	 */
	class GridAdapter extends BaseAdapter
	{
		
		public GridAdapter()
		{
		}
		
		@Override
		public int getCount()
		{
			return datalist.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return datalist.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ParaItemHodler holder;
			// Reuses the holder stored in the recycled view's tag, so cells are inflated only when
			// no view is recycled.
			if (convertView != null)
			{
				holder = (ParaItemHodler) convertView.getTag();
			}
			else
			{
				holder = new ParaItemHodler(parent);
				convertView = holder.itemRoot;
				convertView.setTag(holder);
				
			}
			final Bundle itemData = datalist.get(position);
			int type = itemData.getInt("type");
			
			 WuDev rfLightDev = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
			// Light slaves use the icon in light_ic; ext_types 35, 36 and 37 have fixed icons, and
			// any other type gets the unknown-device icon.
			if(rfLightDev != null && rfLightDev.isMyDev(30,type))
			{
				holder.itemIcon.setImageResource(itemData.getInt("light_ic"));
				holder.itemIcon.setColorFilter(colorWuneng);
			}
			else
			{
				if (type == 35)
				{
					holder.itemIcon.setImageResource(R.drawable.img_gate_lock);
					holder.itemIcon.setColorFilter(colorMian);
				}
				else if (type == 36)
				{
					holder.itemIcon.setImageResource(R.drawable.img_rf_door_magnet);
					holder.itemIcon.setColorFilter(colorMian);
				}
				else if (type == 37)
				{
					holder.itemIcon.setImageResource(R.drawable.rf_sf_switch_ic);
					holder.itemIcon.setColorFilter(colorPurple);
				}
				else
				{
					holder.itemIcon.setImageResource(R.drawable.device_unknown);
					holder.itemIcon.setColorFilter(colorMian);
				}
			}
			// The tick mark is redrawn from isSelect on each bind, because a recycled view may
			// hold another item's state.
			holder.itemExtIcon.setVisibility(View.VISIBLE);
			if (itemData.getBoolean("isSelect"))
			{
					holder.itemExtIcon.setImageResource(R.drawable.img_group_dev_select);
			}
			else
			{
				holder.itemExtIcon.setImageResource(R.drawable.img_group_dev_unselect);
			}
			holder.itemTitle.setText(itemData.getString("title"));
			
			setLine(position, holder);
			holder.setBarOnClickListener(itemData);
			return convertView;
		}
		
		/**
		 * Hides the right divider on the third column and on the last cell, and hides the bottom
		 * divider on the last row.
		 */
		private void setLine(int position, ParaItemHodler barViewHolder)
		{
			barViewHolder.viewBottom.setVisibility(View.VISIBLE);
			barViewHolder.viewRight.setVisibility(View.VISIBLE);
			
			if (position % 3 == 2)
			{
				barViewHolder.viewRight.setVisibility(View.GONE);
			}
			
			// (size - 1) % 3 is how many cells follow the first one in the last row. For 8 items
			// it is 1, so positions 6 and 7 lose the bottom line; for 7 items only position 6
			// does.
			if ((position + 1) + ((datalist.size() - 1) % 3) >= datalist.size())
			{
				barViewHolder.viewBottom.setVisibility(View.GONE);
			}

			if (position == datalist.size() - 1)
			{
				barViewHolder.viewRight.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Holds one grid cell's views; the click listener is bound again on every getView, so it
	 * always acts on the bundle now shown.
	 */
	class ParaItemHodler
	{
		private View itemRoot;
		private RelativeLayout rlBar;
		private ImageView itemIcon;
		ImageView itemExtIcon;
		private TextView itemTitle;
		private View viewBottom;
		private View viewRight;
		
		
		public ParaItemHodler(ViewGroup parent)
		{
			itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridstyle_rfgwd_dev_item_style, parent,
					false);
			rlBar = (RelativeLayout) itemRoot.findViewById(R.id.rl_bar);
			itemIcon = (ImageView) itemRoot.findViewById(R.id.item_icon);
			itemExtIcon = (ImageView) itemRoot.findViewById(R.id.item_select);
			itemTitle = (TextView) itemRoot.findViewById(R.id.item_title);
			viewBottom = itemRoot.findViewById(R.id.view_bottom);
			viewRight = itemRoot.findViewById(R.id.view_right);
			itemTitle.setTextColor(parent.getResources().getColor(R.color.black_85));
		}
		
		private void setBarOnClickListener(final Bundle itemData)
		{
			rlBar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Taps during a pending query are ignored, because refreshFinish rebuilds
					// datalist and would discard them.
					if (!isRefresh)
					{
						if (itemData.getBoolean("isSelect"))
						{
							listViews.get(curListViewPage).selectDevNum--;
							itemExtIcon.setImageResource(R.drawable.img_group_dev_unselect);
						}
						else
						{
							listViews.get(curListViewPage).selectDevNum++;
							itemExtIcon.setImageResource(R.drawable.img_group_dev_select);
						}

						// The flag is flipped in the shared bundle itself, so onPageSelected,
						// saveGroup and later binds all see the new state along with the adjusted
						// count.
						itemData.putBoolean("isSelect", !itemData.getBoolean("isSelect"));
					}

				}
			});

		}

	}

}
