/*
 * Shows the slave devices of one RF gateway in a swipeable expandable list and offers gateway
 * actions from an overflow menu. Group 0 lists slaves with status 0 as Bundles in childData and
 * has a bind-all button. Every later group stands for one slave type: its header shows online and
 * offline counts and an upgrade control, and its children are slaves whose upgrade failed.
 * initListItemData rebuilds all of this from dev.objs on start, on library callbacks and after an
 * upgrade starts; refreshGroupData first builds the group skeleton. groupData, extraChildData,
 * childHandles and groupTypeId are parallel lists indexed by group position. onStart calls
 * listview.expandGroup, so initSubView must have set listview before that.
 */
package com.galmevo.rf;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.IntelligentSafetyActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.util.ArrayList;
import java.util.List;

public class RFGWDNewControlActivity extends BaseActivity {
	/**
	 * Copied from ConfigUtils.is_show_all_type in onCreate. When true, groups come from every RF
	 * type and are built only in initSubView. When false, initListItemData rebuilds them on each
	 * refresh from the slave types actually present.
	 */
	private static boolean S_SHOW_ALL_TYPE = false;
	
	/**
	 * Set from ConfigUtils.is_expo; when true, the menu also gets the channel-switch entry.
	 */
	private boolean isAirplugVendor = false;
	/**
	 * Passed with the gateway's ssi.softVersion to SlaveStatInfo.isUpperVersion; that result
	 * decides whether the delete-all entry appears.
	 */
	private final String SUPPORT_CLEAR_VERSION = "1.0.26";
	/**
	 * Checked the same way as SUPPORT_CLEAR_VERSION, but it gates the compat-mode entry and, for
	 * the expo vendor, the channel entry.
	 */
	private final String SUPPORT_COMPAT_VERSION = "1.0.28";

	private UserInfo user = null;
	DevInfo dev = null;
	private Bundle Extras;// 存放上一个页面的参数
	SwipeListView listview;
	/**
	 * Gateway handle from the "handle" extra. It stays 0 when the intent carries no extras, and it
	 * is used for every CLib call on this page.
	 */
	int handle;
	/**
	 * Makes onStart expand group 0 only the first time, so a collapse the user makes survives
	 * later stop/start cycles.
	 */
	private boolean expandleFirstGroup = false;
	private ListItemAdapter listAdapter;
	/**
	 * One GroupInfo per group. Index 0 is the unbound group; every index lines up with
	 * groupTypeId, extraChildData and childHandles.
	 */
	private List<GroupInfo> groupData;
	List<Bundle> childData; //存储一般从机数据（还包括已经升级完成的）
	/**
	 * Ext-type list for each group. Entry 0 is empty, and a light type appears twice in a row
	 * (light group, then switch group) with the same list object.
	 */
	private List<List<Integer>> groupTypeId;//分组对应的typeId;
	//从机升级失败数据
	private List<List<ChildInfo>> extraChildData;
	/**
	 * Handles of every slave counted under a group. The upgrade click uses them to check battery
	 * before starting.
	 */
	List<List<Integer>> childHandles; //保存当前组中显示的子设备handle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads the handle and sends the upgrade query before any list state exists; the query
		// goes out even with no extras, using handle 0.
		this.getExtraData();

		groupData = new ArrayList<GroupInfo>();
		childData = new ArrayList<Bundle>();
		extraChildData = new ArrayList<List<ChildInfo>>();
		childHandles = new ArrayList<List<Integer>>();
		
		// Read on each onCreate, so the static field follows the current config before
		// refreshGroupData runs.
		S_SHOW_ALL_TYPE = ConfigUtils.is_show_all_type;
		if(ConfigUtils.is_expo) {
            isAirplugVendor = true;
		}

		this.setContentView(R.layout.page_new_rf_gwd_control);
		this.setTitleVisibility(Extras.getBoolean("ShowTitle"));
	}

	private void getExtraData() {
		Extras = this.getIntent().getExtras();

		if (Extras != null) {
			handle = Extras.getInt("handle");
		}
		// Asks the gateway for slave-upgrade state. Replies come back through CallbackHandler,
		// which rebuilds the list.
		CLib.ClRFGWUpQuery(handle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds the list on every start, so slaves that changed while the page was stopped are
		// shown.
		initListItemData();
		if(!expandleFirstGroup) {
			expandleFirstGroup = true;
			// Group 0 always exists, because refreshGroupData adds the unbound group before any
			// type groups.
			listview.expandGroup(0);
		}
		// The overflow menu is built only when the caller asked for a visible title.
		if(Extras.getBoolean("ShowTitle")) {
			initMoreMenu();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unhooks mUpdateCallback, which initListItemData registers with rfSlaveUpgrade, so no
		// upgrade message reaches a destroyed activity.
		if (dev != null) {
			if (dev.rfSlaveUpgrade != null) {
				dev.rfSlaveUpgrade.removeCallbackHandler();
			}
		}

		super.onDestroy();
	}

	//刷新列表的头（包括标题文字，设备扫描结果选择）
	final void initListItemData() {
		initDevInfo();
		initTitle();
		
		// In show-all mode the groups built by initSubView are kept; only their counts and
		// children are reset below.
		if(!S_SHOW_ALL_TYPE) {
			refreshGroupData();
		}

		// With no dev or no upgrade helper, the list keeps whatever refreshGroupData just left,
		// which has no slave rows yet.
		if (dev == null || dev.rfSlaveUpgrade == null)
			return;
		
		// Light type class. It picks out light slaves whose lamp_type moves their count into the
		// switch group that follows the light group.
		WuDev dt = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
		dev.rfSlaveUpgrade.setCallbackHandler(mUpdateCallback);
		childData.clear();
		// Starts at 1 because group 0 draws from childData, cleared just above.
		for (int i = 1; i < extraChildData.size(); i++) {
		    extraChildData.get(i).clear();
		    childHandles.get(i).clear();
        }
		for(int i = 0; i < groupData.size(); i++) {
			groupData.get(i).onlineNum = 0;
			groupData.get(i).offlineNum = 0;
		}

		UserManager userManager = UserManager.sharedUserManager();
		// Serial numbers from UserManager. A status-0 slave whose sn is in this list is left out
		// of group 0; an empty or null list leaves none out.
		ArrayList<Long> nbsns = userManager.getAllSlaveNoUnbindSns();
		//添加从机数据
		for (int j = 0; j < dev.num_slave; j++) {
			// Slaves sit in objs from idx_slave for num_slave entries.
			Obj parent = dev.objs[dev.idx_slave + j];
			Slave pSlave = (Slave) parent;
			// Only slaves with dev_type 30 and ext_type of at least 33 are listed; all other
			// objects are skipped.
			if(null == pSlave || pSlave.dev_type != 30 
					|| pSlave.ext_type < 33){
				continue;
			}

			// Status 0 goes to group 0, status 2 with private RF data goes to the online counters,
			// and any other status goes to the offline counters.
			int ls = parent.status;
			if( ls == 0 ) {
				//每一种设备类型的分组数据
				if(nbsns != null && nbsns.size() > 0) { //判断设备是否被绑定过
					// The slave must also map to a known device type class, or it is not listed.
					if(!nbsns.contains(pSlave.sn) && ShareData.getDevTypeCallback().getDevTypeClass(pSlave.dev_type, pSlave.ext_type) != null)
						childData.add(setItemData(pSlave.ext_type, parent.name, parent.handle, parent.status, parent.sn));
				} else {
					if (ShareData.getDevTypeCallback().getDevTypeClass(pSlave.dev_type, pSlave.ext_type) != null)
						childData.add(setItemData(pSlave.ext_type, parent.name, parent.handle, parent.status, parent.sn));
				}
			} else if( ls == 2 && pSlave != null && pSlave.rfdev != null 
					&& pSlave.rfdev.dev_priv_data != null) {
				//设备在线
				for(int ib = 1; ib < groupData.size(); ib++) {
					if(-1 != groupTypeId.get(ib).indexOf(((Slave)parent).ext_type)) {
						// A light slave matches both the light group and the switch group after
						// it, because the two share a list. Example with groups [unbound, light,
						// switch]: a light at ib=1 counts in group 1, or in group 2 when lamp_type
						// is smart switch. Its handle still goes to group 1.
						if(pSlave.rfdev != null && dt != null && dt.isMyDev(pSlave.dev_type, pSlave.ext_type)) {
							RFLightState pb = (RFLightState) pSlave.rfdev.dev_priv_data;
							if (pb != null && pb.lamp_type == RFLightState.LIGHT_TYPE_SMART_SWITCH) {
								groupData.get(ib + 1).onlineNum++;
							} else {
								groupData.get(ib).onlineNum++;
							}
							childHandles.get(ib).add(pSlave.handle);
							// Upgrade-error slaves become failure rows only while no upgrade is
							// running, so the rows vanish during a new attempt.
							if(pSlave.is_upgrade_err) {
								if(!dev.rfSlaveUpgrade.isUpgrading()) {
									extraChildData.get(ib).add(new ChildInfo(pSlave.handle));
								}
							} 
							// With the loop's own ib++, this skips the switch group, so a light
							// slave is not matched a second time through the shared list.
							ib++;
							continue;
						}
						// Any other matching slave counts online in each group whose list contains
						// its ext_type.
						groupData.get(ib).onlineNum++;
						childHandles.get(ib).add(pSlave.handle);
						if(pSlave.is_upgrade_err) {
							if(!dev.rfSlaveUpgrade.isUpgrading()) {
								extraChildData.get(ib).add(new ChildInfo(pSlave.handle));
							}
						} 
					}
				}
			} else {
				// Same sorting as the online branch, but it bumps offlineNum.
				for(int ib = 1; ib < groupData.size(); ib++) {
					if(-1 != groupTypeId.get(ib).indexOf(((Slave)parent).ext_type)) {
						if(pSlave.rfdev != null && dt != null && dt.isMyDev(pSlave.dev_type, pSlave.ext_type)) {
							RFLightState pb = (RFLightState) pSlave.rfdev.dev_priv_data;
							if (pb != null && pb.lamp_type == RFLightState.LIGHT_TYPE_SMART_SWITCH) {
								groupData.get(ib + 1).offlineNum++;
							} else {
								groupData.get(ib).offlineNum++;
							}
							childHandles.get(ib).add(pSlave.handle);
							if(pSlave.is_upgrade_err) {
								if(!dev.rfSlaveUpgrade.isUpgrading()) {
									extraChildData.get(ib).add(new ChildInfo(pSlave.handle));
								}
							} 
							ib++;
							continue;
						}
						//设备离线
						groupData.get(ib).offlineNum++;
						childHandles.get(ib).add(pSlave.handle);
						if(pSlave.is_upgrade_err  ) {
							if(!dev.rfSlaveUpgrade.isUpgrading()) {
								extraChildData.get(ib).add(new ChildInfo(pSlave.handle));
							}
						} 
					}
				}
			} 
		}

		//添加extypes类型
		ArrayList<Integer> extypes = dev.rfSlaveUpgrade.getUpgradeExttype();
		// Ext type being upgraded now. Any group listing it is drawn with the spinning upgrading
		// header.
		int upExttype = dev.rfSlaveUpgrade.getUpgradingExttype();
		for(int i = 1; i < groupData.size(); i++) {
			GroupInfo info = groupData.get(i);
			info.canUpgrade = false;
			info.isUpgrading = false;
			if(info.exttype == null)
				continue;
			// Becomes true from canUpgrade() at the first eligible ext type and ends the scan. If
			// canUpgrade() returns false, later ext types are still tried.
			boolean state = false;
			for(int j = 0; j < info.exttype.length; j++) {
				if(state)
					break;
				// isUpgrading is cleared before this loop on each refresh. Once true, it stays
				// true for the remaining ext_types of this group in this pass.
				if(info.isUpgrading) ; else {
					info.isUpgrading = info.exttype[j] == upExttype;
				}	
				// Online-slave check for this ext type under the gateway's sub_type. Ext types
				// with no online slave never make the group upgradable.
				if(dev.isExistOnlineSlave(dev.sub_type, info.exttype[j])) {
					for(int k = 0; k < extypes.size(); k++) {
						if(info.exttype[j] == extypes.get(k)) {
							state = dev.rfSlaveUpgrade.canUpgrade();
							break;
						}
					}
				}
			}
			info.canUpgrade = state;
		}

		// Adds a handle-0 marker after the failed slaves. getChildView draws it as the "upgrade
		// failed" summary row, so two failed slaves give three children.
		for(int i = 1; i < extraChildData.size(); i++) {
			List<ChildInfo> extraList = extraChildData.get(i);
			if(extraList.size() > 0){
				extraList.add(new ChildInfo(0));
			}
		}

		// Until initSubView has made the adapter, this does nothing.
		refreshListAdapter();
	}

	/**
	 * Packs a group-0 row. getChildView reads "handle" and bind-all reads "sn". When the name is
	 * just the decimal serial, only characters 8 to 11 are kept: sn 123456789012 named
	 * "123456789012" shows "9012". In that case the name must be at least 12 characters.
	 */
	private Bundle setItemData(int devType, String name, int handle,
			int status, long sn) {
		Bundle data = new Bundle();
		data.putInt("type", devType);
		if(Long.toString(sn).equals(name)) {
			name = name.substring(8, 12);
			data.putString("name", name);
		} else {
			data.putString("name", name);
		}
		
		data.putInt("handle", handle);
		data.putInt("status", status);
		data.putLong("sn", sn);

		return data;
	}

	//刷新列表
	private void refreshListAdapter() {
		if (listAdapter != null) {
			// Passes the count of group 0's rows plus its header to SwipeListView.
			listview.setUnScrollPos(childData.size() + 1);
			listAdapter.notifyDataSetChanged();
			// Re-expands every type group on each refresh so failure rows stay visible. Group 0
			// keeps the expansion state the user set.
			for(int i = 1; i < groupData.size(); i++)
				listview.expandGroup(i);
		}
	}

	/**
	 * Phone users resolve the gateway with CLib.DevLookup. Others go through the UserManager
	 * account and its master device. If no user is found, dev keeps its previous value.
	 */
	public void initDevInfo() {
		if (!isPhoneUser) {
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
			}
		} else {
			dev = CLib.DevLookup(handle);
		}
	}

	private void initTitle() {
		this.setTitle(WuDev.getWuDevName(dev));
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		refreshGroupData();
		listview = (SwipeListView)findViewById(R.id.SwipeListView_list);
		listAdapter = new ListItemAdapter();
		listview.setAdapter(listAdapter);
		listview.setGroupIndicator(null);
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return false;
			}
		});

	}
	
	/**
	 * Fills iconList and titleList in step with groupTypeId, starting with the unbound group at
	 * index 0. The final loop reads all three at the same index, so each branch must add exactly
	 * one icon and one title per type list.
	 */
	private void refreshGroupData() {
		List<Integer> iconList = new ArrayList<Integer>();
		List<Integer> titleList = new ArrayList<Integer>();
		
		//未分组建组
		iconList.add(R.drawable.img_new_rfgwd_unbind);
		titleList.add(R.string.app_name);
		
		List<WuDev> wuDevs = ShareData.getDevTypeCallback().getRFDevTypeFromWudevs();
		//RF分组
		List<List<Integer>> temp = new ArrayList<List<Integer>>();;;
		// Show-all branch: type lists come from getRFDevExtTypeIds, and groupData is not cleared
		// here. initListItemData skips this method in this mode, so the only call is from
		// initSubView.
		if(S_SHOW_ALL_TYPE) {
			groupTypeId = ShareData.getDevTypeCallback().getRFDevExtTypeIds(wuDevs);
			for(WuDev dt : wuDevs) {
				iconList.add(dt.getDevInRFPageIconRid());
				titleList.add(dt.getGroupTitleRid());
				if(dt instanceof RFLightDev) {
					iconList.add(R.drawable.img_new_rfgwd_switch);
					titleList.add(R.string.rfgw_type_dianwei_switch);
				}
			}
		} else {
			// Non-show-all path: all per-group lists are emptied so the loop below rebuilds them
			// from scratch.
			groupData.clear();
			extraChildData.clear();
			childHandles.clear();
			// With no dev or no slaves, only the unbound group remains.
			if(dev == null || dev.num_slave == 0) { //隐藏子设备类型分组
				if(groupTypeId == null)
					groupTypeId = temp;
				else 
					groupTypeId.clear();
				groupTypeId.add(new ArrayList<Integer>());
			} else {
				groupTypeId.clear();
				groupTypeId.add(new ArrayList<Integer>());
				if(dev != null && dev.num_slave > 0) {
					for(WuDev dt : wuDevs) {
						// A type gets a group only if at least one slave in dev.objs belongs to
						// it.
						if(containType(dt, dev)) {
							List<Integer> extypeList = new ArrayList<Integer>();
							// Only the first row of getExttypes becomes the group's ext-type list.
							int[][] extypes = dt.getExttypes();
							if(dt instanceof RFLightDev) {
								for(int j = 0; j < extypes[0].length; j++)
								    extypeList.add(extypes[0][j]);
								// The light group and the switch group that follows share this one
								// list object, and initListItemData depends on that pairing.
								groupTypeId.add(extypeList);
								iconList.add(dt.getDevInRFPageIconRid());
								titleList.add(dt.getGroupTitleRid());
								iconList.add(R.drawable.img_new_rfgwd_switch);
								titleList.add(R.string.rfgw_type_dianwei_switch);
								groupTypeId.add(extypeList);
							} else {
								for(int j = 0; j < extypes[0].length; j++)
								    extypeList.add(extypes[0][j]);
								groupTypeId.add(extypeList);
								iconList.add(dt.getDevInRFPageIconRid());
								titleList.add(dt.getGroupTitleRid());
							}
						}
					}
				}
			}
		}

		// One GroupInfo per type list. Group 0 keeps exttype null, and the upgrade pass in
		// initListItemData skips it.
		for(int i = 0; i < groupTypeId.size(); i++) {
			GroupInfo info = new GroupInfo();
			info.groupIcon = iconList.get(i);
			info.groupTitle = titleList.get(i);
			if(i != 0) {
				info.exttype = new int[groupTypeId.get(i).size()];
				for(int j = 0; j < info.exttype.length; j++) {
					info.exttype[j] = groupTypeId.get(i).get(j);
				}
			}
			groupData.add(info);
			extraChildData.add(new ArrayList<ChildInfo>());
			childHandles.add(new ArrayList<Integer>());
		}
	}

	/**
	 * Walks objs from idx_slave up to num_objs and stops at the first slave the type claims by
	 * dev_type, ext_type and name. It returns false for an empty range. Each entry in that range
	 * is cast to Slave.
	 */
	private boolean containType(WuDev wd, DevInfo info) {
		boolean flag = false;

		for(int i = info.idx_slave; i < info.num_objs; i++) {
			Slave slave = (Slave) info.objs[i];
			flag = wd.isMyDev(slave.dev_type, slave.ext_type, slave.name);
			if(flag)
				break;
		}
		return flag;
	}
	
	/**
	 * Opens a strip dialog titled with the formatted serial. Only a slave with sub_type 30 and
	 * obj_status 0 gets the bind item; if it is offline, a toast shows and no dialog opens. Any
	 * other device gets a dialog with no items.
	 */
	final void onClickEditImg(final DevInfo dev) {
		StripDialog dialog = new StripDialog(this);
		dialog.setStripTitle(MyUtils.formatSnShow(dev.sn));
		if (dev.sub_type == 30 && dev.is_slave
				&& dev.obj_status == 0) {
			if (!dev.is_online) {
				AlertToast.showAlert(
						RFGWDNewControlActivity.this.getBaseContext(),
						this.getString(R.string.sys_dev_off_line));
				return;
			}
			String[] items = null;
			int[] color = null;
			items = new String[] { getString(R.string.sys_dev_action_bind) };
			color = new int[] { getResources().getColor(R.color.strip_text) };
			dialog.setItems(items, color);
		}

		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

			@Override
			public void onItemClick(StripDialog dialog, String cont, int which) {
				dialog.dismiss();
				// The clicked item is told apart by its display text, so this string must match
				// the one used for the item.
				if (cont.equals(RFGWDNewControlActivity.this
						.getString(R.string.sys_dev_action_bind))) {
					AlertToast.showAlert(
							RFGWDNewControlActivity.this.getBaseContext(),
							RFGWDNewControlActivity.this
									.getString(R.string.rf_bind_remind));
					Log.Activity.d("111111111    handle = " + handle
							+ ";dev.sn = " + dev.sn);
					// Asks the gateway identified by handle to join the slave with this serial.
					// Its result is not checked here.
					CLib.ClRFGWJionAction(handle, dev.sn);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * 获取从机列表item的高度
	 * @return
	 */
	public float getItemHeight() {
		float height = (this.height - getListPostion())/5f; //手机屏幕显示的item个数
		if(ScreenUtil.px2dp(this, height) > 72) {
			height = ScreenUtil.dp2px(this, 72);
		}
		return height;
	}
	
	/**
	 * 获取列表item底部位置
	 * @return
	 */
	public int getListPostion() {
		// Total of the environment-bar and title dimensions; getItemHeight subtracts it from the
		// screen height.
		int listPostion = this.getResources().getDimensionPixelSize(R.dimen.control_width_env) + this.getResources().getDimensionPixelSize(R.dimen.custom_title_size);
		return listPostion;
	}
	
	@Override
	public void CallbackHandler(int event, int objHandle, int callbackHandle) {
		Log.CLib
				.i(String
						.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
								event, objHandle, callbackHandle));
		super.CallbackHandler(event, objHandle, callbackHandle);

		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			initListItemData();
			checkStatus(event, objHandle, dev);
			break;
		case 52:
			AlertToast.showAlert(this, getString(R.string.htchp_firmware_update_fail));
			break;
		case 1298:
			initListItemData();
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		default:
			break;
		}
	}

	//长按菜单点击监听
	private void initMoreMenu() {
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		data.add(new MoreMenuData(R.drawable.air_plug_menu_settin,
				getString(R.string.dev_info_title)));

		data.add(new MoreMenuData(R.drawable.more_menu_reboot,
				getString(R.string.sys_dev_reroot)));
		
		// Without slave-stat info, every version-gated entry is left out.
		SlaveStatInfo ssi = CLib.clLookupSlaveStatInfo(handle);
		if(ssi != null) {
			if(SlaveStatInfo.isUpperVersion(SUPPORT_CLEAR_VERSION, ssi.softVersion)) {
				data.add(new MoreMenuData(R.drawable.rf_menu_deleteall,
						getString(R.string.rf_gw_deleteall)));
			}
		}

		DevInfo upDev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (upDev != null && upDev.isUpgradeRead()) {
			data.add(new MoreMenuData(R.drawable.more_menu_upgrade,
					getString(R.string.more_menu_upgrade)));
			// Marks the overflow icon with the upgrade badge until DevUpgradeRunCheck has seen
			// this device's serial.
			if (!DevUpgradeRunCheck.getInstance()
					.findCheckedDev(upDev.sn)) {
				this.setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
			}
		}

		if(ssi != null) {
			if(SlaveStatInfo.isUpperVersion(SUPPORT_COMPAT_VERSION,	ssi.softVersion)) {
				data.add(new MoreMenuData(R.drawable.air_plug_menu_about,
						getString(R.string.rf_gw_compat_switch)));
				if(isAirplugVendor) {
					data.add(new MoreMenuData(R.drawable.air_plug_menu_about,
							getString(R.string.rf_gw_channel_switch)));
				}
			}	
			
		}
		
		// The intelligent-safety and WiFi entries are shown only for S3 gateways.
		if(RFGWS3Dev.isRFGWS3Dev(upDev)) {
			//如果是超级用户（创建者）可以进行布撤防操作
			if(ConfigUtils.is_support_linkage  && LinkageCommunityUtils.isSuperInCurCommunity()) {
				data.add(new MoreMenuData(R.drawable.more_menu_intelligent_safety,
					getString(R.string.linage_intelligent_safety)));
			}
			//如果网关支持WiFi状态则增加WiFi管理功能
			if(upDev != null && upDev.com_udp_info != null && upDev.com_udp_info.is_support_dev_wifi_state) {
				data.add(new MoreMenuData(R.drawable.more_menu_wifi_mangement, getString(R.string.rf_gw_s3_wifi_management)));
			}
		}
		this.setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which,
					CharSequence content) {
				// Every menu action first requires dev to be present and online.
				if (dev == null || !dev.is_online) {
					AlertToast
							.showAlert(
									RFGWDNewControlActivity.this,
									RFGWDNewControlActivity.this
											.getString(R.string.sys_dev_offline));
					return;
				}
				if (content.equals(getString(R.string.dev_info_title))) {
					//跳转设备信息页面
					UIHelper.showEPlugDevInfoPage(
							RFGWDNewControlActivity.this, dev);
				} else if (content.equals(getString(R.string.sys_dev_reroot))) {
					CustomSlidDialog.msgDevRebootDialog(RFGWDNewControlActivity.this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
				} else if (content.equals(getString(R.string.more_menu_upgrade))) {

					// The download handler goes to the list page chosen by config or phone-user
					// mode. The page then finishes, so the progress shows there.
					if (dev.isUpgradeRead()) {
						if(ConfigUtils.is_support_group) {
							dev.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
						}else if (isPhoneUser) {
							dev.upInfo
							.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
				        } else {
							dev.upInfo
							.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
						}
						dev.upInfo.download();
						RFGWDNewControlActivity.this.finish();
					}
				} else if (content.equals(getString(R.string.rf_gw_deleteall))) {
					String devName = MyUtils.formatSnShow(dev.sn);
					showDeleteAllSlaveDialog(dev.handle, devName);
				} else if (content.equals(getString(R.string.rf_gw_compat_switch))) {
					// Uses the gateway's current commpat and channel. When no gateway info is
					// available, an offline toast is shown instead.
					RFDevGwInfo gwInfo = RFDevGwInfo.getGwInfoFromDev(dev);
					if(gwInfo != null)
				    	buildModeAlert(gwInfo.commpat, gwInfo.channel);
					else 
						AlertToast.showAlert(RFGWDNewControlActivity.this, getString(R.string.sys_dev_offline));
				} else if (content.equals(getString(R.string.rf_gw_channel_switch))) {
					RFDevGwInfo gwInfo = RFDevGwInfo.getGwInfoFromDev(dev);
					if(gwInfo != null)
				    	buildChannelAlert(gwInfo.commpat, gwInfo.channel);
					else 
						AlertToast.showAlert(RFGWDNewControlActivity.this, getString(R.string.sys_dev_offline));
				} else if(content.equals(getString(R.string.linage_intelligent_safety))) {
					Bundle bundle = new Bundle();
					bundle.putInt("handle", handle);
					UIHelper.showPage(RFGWDNewControlActivity.this, IntelligentSafetyActivity.class, bundle);
				} else if(content.equals(getString(R.string.rf_gw_s3_wifi_management))) {//跳转到网关WiFi管理界面
					Bundle bundle = new Bundle();
					bundle.putInt("handle", handle);
					UIHelper.showPage(RFGWDNewControlActivity.this, RFGWWiFiManageActivity.class, bundle);
				}
			}
		});
	}

	/**
	 * Confirms and then calls RFDevGwInfo.RFGWDevDelAll on the field dev. result starts at 4 so
	 * that a null dev takes the error path through CLib.showRSErro. 0 means success.
	 */
	final void showDeleteAllSlaveDialog(final int devHandle,final String name) {
		final Resources res = this.getResources();
		
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setMsg(res.getString(R.string.rf_gw_deleteall_msg));
		dialog.setTitle(name);
		dialog.setPositiveButton(res.getString(R.string.common_ok), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int result = 4;
				if(dev != null) 
					result = RFDevGwInfo.RFGWDevDelAll(dev);

				if (result == 0) {
					AlertToast.showAlert(
							RFGWDNewControlActivity.this.getBaseContext(),
							res.getString(R.string.common_success));
				} else {
					CLib.showRSErro(RFGWDNewControlActivity.this.getBaseContext(), result);
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(res.getString(R.string.common_cancle), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Spins a full turn every 3 seconds around the view's centre at a steady rate. A repeat count
	 * of -1 makes it repeat forever, until setAnimation(null) replaces it.
	 */
	private Animation buildRotateAnim() {
		RotateAnimation anim = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setFillEnabled(false);
		anim.setDuration(3 * 1000);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(-1);
		return anim;
	}

	//修改频道
	final void buildChannelAlert(final byte commpat, final byte channel) {
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		dialog.setTitle(getString(R.string.rf_gw_channel_switch));
		dialog.setEditInputType(InputType.TYPE_CLASS_NUMBER);
		dialog.setEditHintText("1-127, e.g. 1 3 77 79 81 83 94 110");
		dialog.setPositiveButton(this.getResources().getString(R.string.common_ok), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String channelInput = dialog.getEditView().getEditableText().toString();
				if(TextUtils.isEmpty(channelInput)) {
					AlertToast.showAlert(RFGWDNewControlActivity.this.getApplicationContext(),getString(R.string.rf_gw_channel_no_input));
				} else {
					// 127 is the largest value a byte can hold, so the cast below keeps any
					// accepted channel, for example "77" becomes 77.
					int channelInt = Integer.parseInt(channelInput);
					if(channelInt > 0 && channelInt <= 127) {
						int result = CLib.ClRFGWModeSet(handle, commpat, (byte)channelInt);
						if (result == 0) {
							AlertToast.showAlert(RFGWDNewControlActivity.this.getBaseContext(),
									RFGWDNewControlActivity.this.getResources().getString(R.string.common_success));
						} else {
							CLib.showRSErro(RFGWDNewControlActivity.this.getBaseContext(), result);
						}
						dialog.dismiss();
					} else {
						AlertToast.showAlert(RFGWDNewControlActivity.this.getApplicationContext(),getString(R.string.rf_gw_channel_support));
					}
				}
			}
		});
		dialog.setNegativeButton(this.getResources().getString(R.string.common_cancle), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Three-way compat-mode picker. The tapped view's id maps to mode 0, 1 or 2 (any other id
	 * gives 2), and the mode is sent with the current channel. The send result is ignored.
	 */
	final void buildModeAlert(final byte commpat_t, final byte channel) {
		
		AlertDialogInterface adi = new AlertDialogInterface() {
			
			// Filled by setDialog before show; onClick dismisses through it.
			private CustomSlidDialog alertDialog;
			
			@Override
			public void setDialog(CustomSlidDialog dialog) {
				alertDialog = dialog;
			}
			
			@Override
			public void onClick(View v) {
				int cm = 0;
				switch(v.getId()) {
				case R.id.txtv_alert_mode :
					cm = 0;
					AlertToast.showAlert(RFGWDNewControlActivity.this.getApplicationContext(), getString(R.string.rf_gw_compat_def));
					break;
				case R.id.txtv_alert_mode_1 :
					cm = 1;
					AlertToast.showAlert(RFGWDNewControlActivity.this.getApplicationContext(), getString(R.string.rf_gw_compat_level) + "1");
					break;
				default :
					cm = 2;
					AlertToast.showAlert(RFGWDNewControlActivity.this.getApplicationContext(), getString(R.string.rf_gw_compat_level) + "2");
					break;
				}
				CLib.ClRFGWModeSet(handle, (byte)cm, channel);
				
				alertDialog.dismiss();
			}
		};
		CustomSlidDialog dialog = CustomSlidDialog.viewDialog(this, buildView(adi, commpat_t), ScreenUtil.dp2px(this, 96));
		// Must run before show so that onClick has a dialog to dismiss.
		adi.setDialog(dialog); //将Dialog传递进去
		dialog.show();

	}
	/**
	 * Click listener that also receives the dialog it closes, because the dialog is built after
	 * the listener.
	 */
	interface AlertDialogInterface extends View.OnClickListener{
		public void setDialog(CustomSlidDialog dialog);
	}

	@SuppressLint("InflateParams")
	private View buildView(View.OnClickListener dialog, byte commpat_t) {
		LayoutInflater mLayoutInflater = this.getLayoutInflater();
		View v = mLayoutInflater.inflate(R.layout.alert_mode_choose, null);
		TextView mode0 = (TextView) v.findViewById(R.id.txtv_alert_mode);
		TextView mode1 = (TextView) v.findViewById(R.id.txtv_alert_mode_1);
		TextView mode2 = (TextView) v.findViewById(R.id.txtv_alert_mode_2);
		mode0.setBackgroundDrawable(buildBackgroudDrawable());
		mode1.setBackgroundDrawable(buildBackgroudDrawable());
		mode2.setBackgroundDrawable(buildBackgroudDrawable());
		
		mode1.setText(getString(R.string.rf_gw_compat_level) + "1");
		mode2.setText(getString(R.string.rf_gw_compat_level) + "2");
		
		if(commpat_t == 0) {
			mode0.setSelected(true);
		} else if(commpat_t == 1) {
			mode1.setSelected(true);
		} else {
			mode2.setSelected(true);
		}
		
		mode0.setOnClickListener(dialog);
		mode1.setOnClickListener(dialog);
		mode2.setOnClickListener(dialog);
		
		return v;
	}
	
	/**
	 * A new drawable per call, because the three option views must not share one. It pairs a gray
	 * stroked shape with a main-colour stroked shape, both made with an 8dp value through
	 * ViewUtils.
	 */
	private Drawable buildBackgroudDrawable() {
		int normal = ScreenUtil.dp2px(getBaseContext(), 8);
		int gray = this.getResources().getColor(R.color.gate_gray);
		int color = this.getResources().getColor(R.color.main_color);
		GradientDrawable normalDraw = ViewUtils.buildShapeStrokeDrawable(gray, gray, 1, normal);
		GradientDrawable selectDraw = ViewUtils.buildShapeStrokeDrawable(color, color, 1, normal);
		return ViewUtils.buildStateListDrawable(null, selectDraw, selectDraw, normalDraw);
	}
	
	/**
	 * One child row under a type group: a slave handle whose upgrade failed, or 0 for the summary
	 * row.
	 */
	private class ChildInfo {

		private int handle;
		
		public ChildInfo (int handle) {
			this.handle = handle;
		}
	}

	/**
	 * Header data for one group. The counts and the two upgrade flags are reset on every
	 * initListItemData pass; exttype is null for group 0.
	 */
	private class GroupInfo{
		private int groupIcon;
		private int groupTitle;

		private int onlineNum = 0;
		private int offlineNum = 0;
		private int[] exttype;
		private boolean canUpgrade;
		private boolean isUpgrading;
	}

	/**
	 * Set as the upgrade helper's callback. Every message it gets shows the "upgrade finished"
	 * toast, and returning true marks the message handled.
	 */
	private Handler mUpdateCallback = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			AlertToast.showAlert(getApplicationContext(),
					getString(R.string.app_upgrade_finished));
			return true;
		}
	});

	/**
	 * Inflates one group header and caches its views. getGroupView stores it as the view tag for
	 * reuse.
	 */
	class GroupItemHodler {
		private View itemRoot;// 所在工具栏的View的跟视图
		private LinearLayout llBar;//bar的父布局
		private TextView itemTitle; //类型标题（操控器场景等）
		private ImageView itemIcon; //类型图标icon
		private TextView itemOnline; //设备数目
		private ImageView itemMore; //更多
		private TextView itemOffline;//离线设备数目
		private TextView itemBind;//一键绑定
		private View viweTop;//分隔符
		
		private ViewGroup updateGroup; //子设备升级View
		private View updatingAnimView;
		private ImageView icImgv;
		private TextView updateTxt;
		
		public GroupItemHodler(ViewGroup parent) {
			itemRoot = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.liststyle_item_rfgwd_type_style, parent, false);
			llBar = (LinearLayout) itemRoot.findViewById(R.id.ll_bar);
			itemTitle = (TextView) subFindViewById(R.id.tv_item_title, itemRoot); //类型标题（操控器场景等）
			itemIcon = (ImageView) itemRoot.findViewById(R.id.imv_rfgwd_type_icon); //类型图标icon
			itemOnline = (TextView) itemRoot.findViewById(R.id.tv_online_dev); //设备数目
			itemMore = (ImageView) itemRoot.findViewById(R.id.imv_more_list); //更多
			itemOffline = (TextView) itemRoot.findViewById(R.id.tv_offline_dev);//离线设备数目
			itemBind = (TextView) itemRoot.findViewById(R.id.tv_alldev_bind);//一键绑定
			viweTop = itemRoot.findViewById(R.id.view_top);//分隔符
			
			updateGroup = (ViewGroup) itemRoot.findViewById(R.id.rel_rf_update);
			updatingAnimView = itemRoot.findViewById(R.id.view_rf_up_anim);
			icImgv = (ImageView) itemRoot.findViewById(R.id.imgv_rf_up_ic);
			updateTxt = (TextView) itemRoot.findViewById(R.id.txtv_rf_up_desc);
			
			// Tints the upgrade icon white over whichever image is set later.
			icImgv.setColorFilter(0xFFFFFFFF);
		}

		/**
		 * Bind-all: shows the reminder once, then sends a join request for each group-0 row whose
		 * serial is not 0.
		 */
		public void setOnclickListener() {
			itemBind.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertToast.showAlert(
							RFGWDNewControlActivity.this.getBaseContext(),
							RFGWDNewControlActivity.this
									.getString(R.string.rf_bind_remind));
					for (int i = 0; i < childData.size(); i++) {
						Bundle s = childData.get(i);
						long sn = s.getLong("sn");
						if (sn != 0) {
							CLib.ClRFGWJionAction(handle, sn);
						}
					}
				}
			});
		}
		
		/**
		 * An exttype of 255 removes the click; any other value wires the upgrade flow. The bind
		 * listener is also cleared, because a recycled header may have come from group 0.
		 */
		public void setOnUpgradeClickListener(final int groupPostion, final int exttype) {
			if(exttype != 255)
			updateGroup.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SpannableStringBuilder text = null;
					// While any slave upgrade is running, the click only shows a "try later"
					// toast.
					if(dev.rfSlaveUpgrade.isUpgrading()) {
					    AlertToast.showAlert(RFGWDNewControlActivity.this.getBaseContext(), RFGWDNewControlActivity.this.getString(R.string.rf_slave_is_upgrading_try_latter));
					} else {
						int count = 0;
						List<Integer> childs = childHandles.get(groupPostion);
						if(null != childs && childs.size() > 0) {
							// Checks every slave counted in this group. text keeps the title of
							// the last slave found not fully powered, for the one-slave message.
							for (int h : childs) {
								DevInfo dev = DevInfo.buildRFSlaveVirtualDevInfo(h,
										RFGWDNewControlActivity.this.dev);
								if(dev != null) {
									WuDev dt = ShareData.getDevTypeCallback().getDevTypeClass(dev);
								    if(dt != null && !dt.isPowerFull(dev)) {
									    count++;
									    text = dt.getDevListItemTitle(RFGWDNewControlActivity.this.getBaseContext(), dev, null);
								    }
								}
							}
						}
						if(count > 0) {
							if(count == 1) {
								// With one low slave its name replaces "[@]"; with several, the
								// count does.
								AlertToast.showAlert(RFGWDNewControlActivity.this.getBaseContext(), RFGWDNewControlActivity.this.getString(R.string.rf_slave_power_low).replace("[@]", text));
							} else {
								AlertToast.showAlert(RFGWDNewControlActivity.this.getBaseContext(), RFGWDNewControlActivity.this.getString(R.string.rf_slave_power_low_n).replace("[@]", ""+ count));
							}
						} else {
							// Starts the upgrade for the gateway sub_type and this ext type, then
							// rebuilds so the header switches to the upgrading state.
							dev.rfSlaveUpgrade.update(dev.sub_type, exttype);
							initListItemData();
						}
					}
				}
			});
			else {
				updateGroup.setOnClickListener(null);
			}
			itemBind.setOnClickListener(null);
		}

	}

	public class ListItemAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		/**
		 * Group 0 has one child per unbound slave. Type groups have their failure rows, including
		 * the trailing summary row.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			
			if(groupPosition == 0) 
				count = childData.size();
			else {
				List<ChildInfo> childInfo = extraChildData.get(groupPosition);
				if(childInfo != null) {
					count = childInfo.size();
				}
			}
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Object child = null;
			
			if(groupPosition == 0) {
				child =	childData.get(childPosition);
			} else {
				List<ChildInfo> info = extraChildData.get(groupPosition);
				if(info != null)
					child = info.get(childPosition);
			}
			return child;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
            // Ids are only unique inside group 0; every type-group child returns 0, which
            // hasStableIds false allows.
            return groupPosition == 0 ? childPosition :0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Reuses the holder stored as the tag. Group 0 shows the new-device count and a bind-all
		 * button that is live only when childData is not empty. Type groups show counts and one of
		 * three upgrade states.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupItemHodler hodler;
			if (convertView != null) {
				hodler = (GroupItemHodler) convertView.getTag();
			} else {
				hodler = new GroupItemHodler(parent);
				convertView = hodler.itemRoot;

				convertView.setTag(hodler);
			}

			GroupInfo info = groupData.get(groupPosition);
			hodler.itemIcon.setImageResource(info.groupIcon);
			if(groupPosition  == 0) {
				hodler.itemIcon.setVisibility(View.VISIBLE);
				hodler.itemTitle.setVisibility(View.GONE); 
				hodler.itemOnline.setText(getResources().getString(R.string.rf_new_dev_num).replace("[@]", "" + childData.size())); //设备数目
				hodler.itemBind.setText(R.string.rf_all_dev_bind);//一键绑定
				hodler.itemMore.setVisibility(View.VISIBLE); 
				hodler.itemBind.setVisibility(View.VISIBLE); 
				hodler.itemOffline.setVisibility(View.GONE); 
				hodler.viweTop.setVisibility(View.VISIBLE);
				
				if(childData.size() == 0) {
					hodler.itemMore.setImageResource(R.drawable.img_rfgwd_more);
					hodler.itemBind.setTextColor(0x99ffffff);
					hodler.itemBind.setBackgroundDrawable(null);
				} else {
					hodler.itemMore.setImageResource(R.drawable.img_rfgwd_more_enable);
					hodler.itemBind.setTextColor(0xffffffff);
					hodler.itemBind.setBackgroundResource(R.drawable.selector_rfgwd_all_dev_bind); 
					hodler.setOnclickListener();
				}
				
				hodler.updateGroup.setVisibility(View.GONE); 
				
			} else {
				hodler.itemTitle.setVisibility(View.VISIBLE);
				hodler.itemTitle.setText(info.groupTitle);
				hodler.itemOnline.setText(getResources().getString(R.string.rf_online_dev_num).replace("[@]", ""+info.onlineNum)); //设备数目
				hodler.itemOffline.setText(getResources().getString(R.string.rf_offline_dev_num).replace("[@]", ""+info.offlineNum)); 
				hodler.itemMore.setVisibility(View.INVISIBLE);
				hodler.itemBind.setVisibility(View.GONE); 
				hodler.itemOffline.setVisibility(View.VISIBLE); 
				hodler.viweTop.setVisibility(View.GONE);

				if(info.isUpgrading) {
					hodler.updateGroup.setVisibility(View.VISIBLE); 
					hodler.itemIcon.setVisibility(View.GONE);
					// Keeps an animation that is already attached, so a rebuild does not restart
					// the spin.
					if(hodler.updatingAnimView.getAnimation() == null) {
						Animation anim = buildRotateAnim();
						hodler.updatingAnimView.setAnimation(anim);
					}
					hodler.updatingAnimView.setVisibility(View.VISIBLE);
					hodler.icImgv.setImageResource(R.drawable.rf_slave_upgrade);
					hodler.updateTxt.setText(RFGWDNewControlActivity.this.getString(R.string.rf_slave_upgrading));
					// 255 leaves the header without a click while the upgrade runs.
					hodler.setOnUpgradeClickListener(groupPosition, 255);
				} else if (info.canUpgrade) {
                    hodler.updatingAnimView.setAnimation(null);
                    hodler.updatingAnimView.setVisibility(View.GONE);
                    hodler.updateGroup.setVisibility(View.VISIBLE);
                    hodler.itemIcon.setVisibility(View.GONE);						
					hodler.icImgv.setImageResource(info.groupIcon);
					hodler.updateTxt.setText(RFGWDNewControlActivity.this.getString(R.string.rf_slave_click_update));
					// Wires the click to the first of the group's ext types that the helper can
					// upgrade.
					hodler.setOnUpgradeClickListener(groupPosition, getUpExttype(info.exttype));

				} else {
					// Neither state: the type icon shows again and the upgrade click is removed.
					hodler.updateGroup.setVisibility(View.GONE);
					hodler.itemIcon.setVisibility(View.VISIBLE); 
					
					hodler.setOnUpgradeClickListener(groupPosition, 255);
				}
				
			}
			return convertView;
		}
		
		/**
		 * Returns the first ext type accepted by isUpgradeExttype, or 255 when there is none or
		 * the array is empty. Example: {33, 34} with only 34 accepted returns 34.
		 */
		private int getUpExttype(int[] exttypes) {
			if(exttypes == null || exttypes.length == 0)
				return 255;
			for(int i = 0; i < exttypes.length; i++) {
				if(dev.rfSlaveUpgrade.isUpgradeExttype(exttypes[i])){
					return exttypes[i];
				}
			}
			return 255;
		}

		/**
		 * Reuses the row's holder where it can. Group 0 draws a normal device row; type groups
		 * draw a failed-upgrade row, or for handle 0 a fresh summary row that returns early. The
		 * rest of the method then shares sizing, title, icon and click wiring.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder hodler = null;
			View childView;
			int handle = 0;
			if (convertView == null) {
				hodler = new ChildViewHolder();
				childView = RFGWDNewControlActivity.this
						.getLayout(R.layout.dev_list_item);
				hodler.initHolderView(childView, childPosition);
				childView.setTag(hodler);
			} else {
				hodler = (ChildViewHolder) convertView.getTag();
				childView = convertView;
			}
			
			if(groupPosition == 0) {
				// The bottom view is shown only under the last row of group 0.
				if(childPosition == childData.size() - 1)
					hodler.viewBootom.setVisibility(View.VISIBLE);
				else
					hodler.viewBootom.setVisibility(View.GONE);
				Bundle s = childData.get(childPosition);
				handle = s.getInt("handle");
				hodler.txt_extra_desp.setVisibility(View.GONE);
				hodler.txt_right_desp.setVisibility(View.GONE);
			} else {
                hodler.viewBootom.setVisibility(View.GONE);
				List<ChildInfo> list = extraChildData.get(groupPosition);
				// An empty failure list returns the row as it is.
				if(list.size() == 0)
					return childView;
				handle = list.get(childPosition).handle;
				if(handle == 0) {
					// The summary row is always a freshly inflated view, so none of a reused
					// device row's state remains.
					hodler = new ChildViewHolder();
					childView = RFGWDNewControlActivity.this
							.getLayout(R.layout.dev_list_item);
					hodler.initHolderView(childView, childPosition);
					childView.setTag(hodler);
					hodler.viewBootom.setVisibility(View.GONE);
					hodler.txt_extra_desp.setText(RFGWDNewControlActivity.this.getString(R.string.rf_slave_upgrade_failed));
					hodler.txt_extra_desp.setVisibility(View.VISIBLE);
					hodler.txt_right_desp.setVisibility(View.GONE);
					return childView;
				}
				hodler.txt_extra_desp.setVisibility(View.GONE);
				hodler.txt_right_desp.setText(RFGWDNewControlActivity.this.getString(R.string.rf_slave_update_failed));
				hodler.txt_right_desp.setVisibility(View.VISIBLE);
			}
			
			// The setup from here on is shared by group-0 rows and failure rows.
			AppStyleManager.setListItemClickSelectorStyle(
					RFGWDNewControlActivity.this, hodler.bar);
			hodler.txt_desp_line2.setVisibility(View.GONE);
			hodler.txt_desp_line3.setVisibility(View.GONE);

			// Builds a DevInfo view of the slave from its handle and the gateway; the title, icon,
			// slide menu and clicks below all use it.
			DevInfo mdev = DevInfo.buildRFSlaveVirtualDevInfo(handle, dev);
			//设置侧拉菜单
			hodler.setSlideImges(mdev);
			//设置右边箭头
			if(groupPosition == 0) {
				hodler.btn_long_click.setVisibility(View.VISIBLE);
				hodler.btn_long_click_area.setVisibility(View.VISIBLE);
			} else {
				hodler.btn_long_click.setVisibility(View.GONE);
				hodler.btn_long_click_area.setVisibility(View.GONE);
			}
			Drawable drawable = getResources().getDrawable(
					R.drawable.air_plug_led_expland);
			drawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
			hodler.btn_long_click.setImageDrawable(drawable);
			hodler.setArrowSlideClick();
			
			hodler.upgradeTab.setVisibility(View.GONE); //设置为不显示升级图标
			hodler.upgradeClicker.setVisibility(View.GONE); //设置为不显示升级图标
			hodler.upgradeClicker.setClickable(false); //升级图标不可点击

			hodler.setLayout(childView, mdev);
			//设置从机title
			WuDev dt = ShareData.getDevTypeCallback().getDevTypeClass(mdev);
			SpannableStringBuilder buffer = null;
			if(dt != null) {
				hodler.image.setColors(0xFFCCCCCC, 0xFFCCCCCC);
				buffer = dt.getDevListItemTitle(RFGWDNewControlActivity.this.getBaseContext(),
						mdev, null);
			}
			hodler.title.setText(buffer);

			// 获取从机描述
			SpannableStringBuilder str = ShareData.getDevTypeCallback().getDevDescTextAndColor(
					RFGWDNewControlActivity.this,mdev);
			if (str != null)
				hodler.txt_desp_line3.setText(str);

			// 存在从机type,显示对应的信息
			int resid = ShareData.getDevTypeCallback().getDevIcon(mdev);
			if (resid != 0){
				hodler.image.setImageRid(resid);
			} else {
				hodler.image.setImageRid(R.drawable.device_unknown);
			}
			// Failure rows get a no-op click, so a reused row does not keep a device click.
			if(groupPosition == 0) {
				hodler.setBarClickNormal(mdev);
			} else {
				hodler.setBarFailedClick();
			}

			// Encodes position in the view id: group 2, row 3 gives 203. This stays distinct only
			// while a group has fewer than 100 rows.
			childView.setId(groupPosition * 100 + childPosition);
			return childView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	//Item项
	public class ChildViewHolder {

		
		/**
		 * Each ratio is a fraction of itemHeight. At 216px the icon is 0.65 × 216 ≈ 140px with
		 * margins of 0.167 × 216 ≈ 36px.
		 */
		private static final float TOP_PADDING_RATE = 0.25f; //边框上边距尺寸比（相对于itemHeight）
		private static final float BOTTOM_PADDING_RATE = 0.25f; //边框下边距尺寸比（相对于itemHeight）
		private static final float IMG_LEFT_MARGIN_RATE = 0.167f; //图片左边距尺寸比（相对于itemHeight）
		private static final float IMG_RATE = 0.65f; //图片宽度尺寸比（相对于itemHeight）
		private static final float DESC_TEXT_RATE = 0.183f; 
		private static final float TITLE_TEXT_RATE = 0.233f; 
		private static final float IMG_RIGHT_MARGIN_RATE = 0.167f; //图片右边距尺寸比（相对于itemHeight）
		private static final float TAB_IMG_HW_RATE = 0.68f; //升级角标高宽比
		private static final float TAB_IMG_HEIGHT_RATE = 0.2f; //升级角标高度尺寸比（相对于itemHeight）
		private static final float BUTTON_RIGHT_MARGIN_RATE = 0.167f; //按钮右边距尺寸比（相对于itemHeight）
		private static final float BUTTON_RATE = 0.4f; //按钮尺寸比（相对于itemHeight）
		private static final float BUTTON_ARROW_RATE = 0.25f; //箭头尺寸比（相对于itemHeight）
		private static final float BUTTON_ARROW_AREA_RATE = 0.575f; //箭头点击区域宽高比
		private static final float SLIDE_TEXT_SIZE = 0.14f; //侧拉文字尺寸比（相对于itemHeight）
		private static final float SLIDE_IMG_WIDTH_RATE = 0.5f; //侧拉图标尺寸比（相对于itemHeight）
		private static final float SLIDE_IMG_TOP_MARIN_RATE = 0.15f; //侧拉图标顶部边距比（相对于itemHeight）
		private static final float SLIDE_IMG_BOTTOM_MARIN_RATE = 0.03f; //侧拉图标底部边距比（相对于itemHeight）
		private static final float DEL_WIDTH_RATE = 1.2f; //侧拉按钮宽度尺寸比（相对于itemHeight）
		
		/**
		 * Row height in pixels from getItemHeight, recomputed on each setLayout call.
		 */
		private float itemHeight;
		public BaseButton image;
		public TextView title;
		public ImageView upgradeTab;
		public ImageView upgradeClicker;
		public TextView txt_desp_line2;
		public TextView txt_desp_line3;
		public TextView txt_right_desp;
		public TextView txt_extra_desp;
		public ImageButton btn_long_click;
		public Button btn_long_click_area;
		public View divider;
		public View bar; // 用于显示bar的数据
		public RelativeLayout rightImgContainer1; //侧拉容器1
		public RelativeLayout rightImgContainer2; //侧拉容器2
		public RelativeLayout rightImgContainer3; //侧拉容器3
		public ImageView rightImg1; //侧拉图片布局1
		public ImageView rightImg2;
		public ImageView rightImg3;
		public TextView rightText1; //侧拉文字布局1
		public TextView rightText2;
		public TextView rightText3;
		public View viewBootom;
		/**
		 * Set when the holder is created and not updated when the row is reused.
		 */
		private int childIndex;//记录子项位置

		/**
		 * Adds one to childIndex for the slide-width position passed to SwipeListView.
		 */
		private int getListPos() {
			return childIndex+1;
		}

		public void initHolderView(View v, int childIndex) {

			image = (BaseButton) v.findViewById(R.id.img_list_defualt);
			title = (TextView) v.findViewById(R.id.txt_list_defualt_desp1);
			upgradeTab = (ImageView) v.findViewById(R.id.tab);
			upgradeClicker = (ImageView) v.findViewById(R.id.tab_clicker);
			txt_desp_line2 = (TextView) v.findViewById(R.id.txt_list_defualt_desp2);
			txt_desp_line3 = (TextView) v.findViewById(R.id.txt_list_defualt_desp3);
			txt_extra_desp = (TextView) v.findViewById(R.id.txt_list_extra_desp);
			txt_right_desp = (TextView) v.findViewById(R.id.txt_list_right_desp);

			btn_long_click = (ImageButton) v.findViewById(R.id.ib_air_plug_list_item_lc);//右侧长按箭头点击事件
			btn_long_click_area = (Button) v.findViewById(R.id.right_arrow_click_area);
			divider = v.findViewById(R.id.top_divider);

			rightImgContainer1 = (RelativeLayout) v.findViewById(R.id.slide_img1_container);
			rightImgContainer2 = (RelativeLayout) v.findViewById(R.id.slide_img2_container);
			rightImgContainer3 = (RelativeLayout) v.findViewById(R.id.slide_img3_container);
			rightImg1 = (ImageView) v.findViewById(R.id.slide_img1);
			rightImg2 = (ImageView) v.findViewById(R.id.slide_img2);
			rightImg3 = (ImageView) v.findViewById(R.id.slide_img3);
			rightText1 = (TextView) v.findViewById(R.id.slide_text1);
			rightText2 = (TextView) v.findViewById(R.id.slide_text2);
			rightText3 = (TextView) v.findViewById(R.id.slide_text3);

			bar = v.findViewById(R.id.rel_list_defualt);
			
			viewBootom = v.findViewById(R.id.view_bottom);
			
			this.childIndex = childIndex;
		}
		
		//设置右侧箭头点击事件
		public void setArrowSlideClick() {
			btn_long_click_area.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listview.isSwiped()) {
						listview.cancelSwipe();
					} else
					    listview.showRight();
				}
			});
		}
		
		/**
		 * 设置界面布局（高等级）
		 * @param view
		 * @param dev
		 */
		@SuppressLint("NewApi")
		public void setLayout(View view, DevInfo dev) {
			getActivitySize();
			ScreenUtil.initTextSizeTable(RFGWDNewControlActivity.this);
			
			itemHeight = getItemHeight();
			//标题、描述文字的像素尺寸及上下边距（相对于itemHeight）
			float titleTextPx = 0.29125f * itemHeight;
			float descTextPx = itemHeight * 0.22874999f;
			float titleTextSize = ScreenUtil.getTextSp((int)titleTextPx);
			float descTextSize = ScreenUtil.getTextSp((int)descTextPx);
			float titleMarginTop = 0.19175f * itemHeight;
			float descMarinBottom = 0.20425001f * itemHeight;
			
			AbsListView.LayoutParams plp = (AbsListView.LayoutParams) view.getLayoutParams();
			if(plp == null) {
				// A fresh row gets full width; a row that already has params keeps them with the
				// new height.
				plp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)itemHeight);
			} else {
				plp.height = (int)itemHeight;
				plp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			view.setLayoutParams(plp);
			
			LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) bar.getLayoutParams();
			linearParam.height = ViewGroup.LayoutParams.FILL_PARENT;
			// Sets the bar to the width field refreshed by getActivitySize, with full height.
			linearParam.width = width;
			bar.setLayoutParams(linearParam);
			
			//设置图标尺寸
			RelativeLayout.LayoutParams iconParam = (RelativeLayout.LayoutParams) image.getLayoutParams();
			iconParam.height = (int)(itemHeight * IMG_RATE);
			iconParam.width = iconParam.height;
			iconParam.leftMargin = (int)(itemHeight * IMG_LEFT_MARGIN_RATE);
			iconParam.rightMargin = (int)(itemHeight * IMG_RIGHT_MARGIN_RATE);
			iconParam.addRule(RelativeLayout.CENTER_VERTICAL);
			image.setLayoutParams(iconParam);
			
			divider.setVisibility(View.VISIBLE); //设置上分割线
			
			image.setShape(3);
			image.setStyle(2);
			image.setClickable(false);
			
			RelativeLayout.LayoutParams titleParam = (RelativeLayout.LayoutParams) title.getLayoutParams();
			titleParam.addRule(RelativeLayout.RIGHT_OF, R.id.img_list_defualt);
			titleParam.topMargin = (int)titleMarginTop;
			if(txt_desp_line3.getVisibility() == View.GONE) {
				titleParam.addRule(RelativeLayout.CENTER_VERTICAL);
			} else if(Build.VERSION.SDK_INT >= 17){
				titleParam.removeRule(RelativeLayout.CENTER_VERTICAL);
			}
			title.setGravity(Gravity.CENTER_VERTICAL);
			title.setLayoutParams(titleParam);
			title.setTextSize(titleTextSize);
			
			RelativeLayout.LayoutParams upTabParam = (RelativeLayout.LayoutParams) upgradeTab.getLayoutParams();
			// Runs only while the tab width is still FILL_PARENT, that is on the first sizing of
			// this view. At 216px it gives a height of 43 and a width of 43 / 0.68 = 63.
			if(upTabParam.width == ViewGroup.LayoutParams.FILL_PARENT) {
				upTabParam.height = (int)(itemHeight * TAB_IMG_HEIGHT_RATE);
				upTabParam.width = (int)(upTabParam.height / TAB_IMG_HW_RATE);
				upTabParam.leftMargin = (int)(upTabParam.height * 0.2f);
				upTabParam.bottomMargin = (int)(titleTextPx * 0.2f);
				upgradeTab.setLayoutParams(upTabParam);
				upgradeTab.setImageResource(R.drawable.update_tab);
			}
			RelativeLayout.LayoutParams upTabClkParam = (RelativeLayout.LayoutParams) upgradeClicker.getLayoutParams();
			// The tap area is twice the tab's scale: at 216px, height 86 and width 86 / 0.68 × 2 =
			// 252.
			upTabClkParam.height = (int)(itemHeight * TAB_IMG_HEIGHT_RATE * 2);
			upTabClkParam.width = (int)(upTabClkParam.height / TAB_IMG_HW_RATE * 2);
			upTabClkParam.leftMargin = (int)(upTabClkParam.height * 0.2f);
			upTabClkParam.bottomMargin = (int)(titleTextPx * 0.2f);
			upgradeClicker.setLayoutParams(upTabClkParam);
			
			RelativeLayout.LayoutParams descPa = (RelativeLayout.LayoutParams) txt_desp_line3.getLayoutParams();
			descPa.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			descPa.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
			descPa.bottomMargin = (int)descMarinBottom;
			txt_desp_line3.setLayoutParams(descPa);
			txt_desp_line3.setTextSize(descTextSize);
			
			RelativeLayout.LayoutParams btnPa = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
			btnPa.height = (int)(itemHeight * BUTTON_ARROW_RATE);
			btnPa.width = btnPa.height;
			btnPa.rightMargin = (int)(itemHeight * BUTTON_RIGHT_MARGIN_RATE);
			btn_long_click.setLayoutParams(btnPa);
			
			RelativeLayout.LayoutParams areaPa = (RelativeLayout.LayoutParams) btn_long_click_area.getLayoutParams();
            areaPa.height = (int) itemHeight;
            areaPa.width = (int) (areaPa.height * BUTTON_ARROW_AREA_RATE);
            btn_long_click_area.setLayoutParams(areaPa);
			
            // The three slide slots are sized the same way, each 1.2 × itemHeight wide (259px at
            // 216px).
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightImgContainer1.getLayoutParams();
            lp.width = (int) (itemHeight * DEL_WIDTH_RATE);
            rightImgContainer1.setLayoutParams(lp);

            RelativeLayout.LayoutParams pa = (RelativeLayout.LayoutParams) rightImg1
                    .getLayoutParams();
            pa.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
            pa.height = pa.width;
            pa.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
            pa.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
            rightImg1.setLayoutParams(pa);
            // 设置字体大小
            int textSize = ScreenUtil.px2sp(RFGWDNewControlActivity.this, itemHeight * SLIDE_TEXT_SIZE);
            rightText1.setTextSize(textSize);
			
			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) rightImgContainer2.getLayoutParams();
            lp2.width = (int) (itemHeight * DEL_WIDTH_RATE);
            rightImgContainer2.setLayoutParams(lp2);

            RelativeLayout.LayoutParams pa2 = (RelativeLayout.LayoutParams) rightImg2
                    .getLayoutParams();
            pa2.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
            pa2.height = pa2.width;
            pa2.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
            pa2.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
            rightImg2.setLayoutParams(pa2);
            // 设置字体大小
            int textSize2 = ScreenUtil.px2sp(RFGWDNewControlActivity.this, itemHeight * SLIDE_TEXT_SIZE);
            rightText2.setTextSize(textSize2);
            
            LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) rightImgContainer3.getLayoutParams();
            lp3.width = (int) (itemHeight * DEL_WIDTH_RATE);
            rightImgContainer3.setLayoutParams(lp3);

            RelativeLayout.LayoutParams pa3 = (RelativeLayout.LayoutParams) rightImg3
                    .getLayoutParams();
            pa3.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
            pa3.height = pa3.width;
            pa3.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
            pa3.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
            rightImg3.setLayoutParams(pa3);
            // 设置字体大小
            int textSize3 = ScreenUtil.px2sp(RFGWDNewControlActivity.this, itemHeight * SLIDE_TEXT_SIZE);
            rightText3.setTextSize(textSize3);
            // Known device types get a slide width of one slot; others get 0 for this row.
            if(dev != null) {
            	WuDev dt = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            	if(dt != null) {
            		dt.getSlideActions(dev);
            		listview.setSlideWidth(getListPos(), (int) (itemHeight * DEL_WIDTH_RATE));
            		return;
            	}
            }
            listview.setSlideWidth(getListPos(), 0);
		}

		/**
		 * 根据设备类型设置侧拉的编辑按钮，只显示右边的一个按钮，其他的按钮隐藏
		 */
		public void setSlideImges(DevInfo dev) {
			WuDev dt = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if(dt == null)
				return;
			rightImgContainer1.setVisibility(View.GONE);
			rightImgContainer2.setVisibility(View.GONE);
			rightImgContainer3.setVisibility(View.GONE);
				ImageView rightImg = rightImg3;
				RelativeLayout rightImgContainer = rightImgContainer3;
				TextView rightText = rightText3;
				rightImg.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				rightImg.clearColorFilter();
				rightImgContainer.setVisibility(View.VISIBLE);
				rightImg.setImageResource(R.drawable.list_slide_edit);
				rightImgContainer.setBackgroundColor(getResources().getColor(
						R.color.list_slide_img1));
				rightImg.setColorFilter(getResources().getColor(
						R.color.list_slide_upgrade));
				rightText.setTextColor(getResources().getColor(
						R.color.list_slide_upgrade));
				rightText.setText(getString(R.string.common_edit));


				setSlideCallback(rightImgContainer, 10, dev);
			}

		/**
		 * Type 10 wires the edit action; any other type makes the view not clickable.
		 */
		private void setSlideCallback(View view, int type, DevInfo dev) {
			switch (type) {
			case 10: //编辑
				setEditCallback(view, dev);
				break;
			default:
				view.setClickable(false);
				break;
			}
		}

		// 设置编辑的回调
		private void setEditCallback(View view, final DevInfo dev) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listview.cancelSwipe();
					onClickEditImg(dev);
				}
			});
		}
		
		/** 项点击监听（正常状态） */
		public void setBarClickNormal(final DevInfo dev) {
			if(dev == null)
				return;
			bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listview.isSwiped()) {
						return;
					} else {
						WuDev dt = ShareData.getDevTypeCallback()
								.getDevTypeClass(dev);
						if (dt == null) {
							AlertToast.showAlert(getBaseContext(),
									getString(R.string.unkown_type_state));
							return;
						}
						// 如果点不中控制区域,并且没有被别的从机绑定，进入编辑模式
						if (!dt.itemClickAction(RFGWDNewControlActivity.this, dev)) {
							if(dev.is_slave && dev.is_online && dev.obj_status == 0) {
								onClickEditImg(dev);
							}
						}

					}
				}
			});
		}
		
		/** 项点击监听（无效状态） */
		public void setBarFailedClick() {
			bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						return;
				}
			});
		}

	}
}
