/*
 * Singleton that carries out the actions behind the device list: swipe buttons on device rows and
 * group headers, the long-press strip menu, and a plain tap on a device. getStripDescs and
 * getStripDescsColor build parallel label and color arrays from the device's type, slave, online
 * and status fields. onClickEdit shows them in a StripDialog and routes the tapped label back by
 * comparing it with the same string resources. The swipe handlers match the slide text the same
 * way, and most of them end in the device-type object's setDevOpen. Deletion runs delDev, then an
 * optional confirmation, then DelLoacalDev, which removes the stored user, notifies CLibService
 * and clears per-slave caches.
 */
package com.galmevo.deviceslist.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFRmtCtrlInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuKongRcPanelDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.GridDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.PhoneAddDeviceActivity;
import com.galmevo.airplug.PhoneChangePwdActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.VideoTFActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.CommLocHisHelper;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.DevCommHistoryQueryHelper;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.label.LabelListActivity;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SwipeRightClickHelper
 * @Description: 多个界面右滑公共类
 */

public class SwipeRightClickHelper {
	
	/**
	 * Application context captured once in the constructor; every string, color, toast and
	 * resource lookup here goes through it, so the singleton holds no reference to any activity.
	 */
	Context context;
	private static SwipeRightClickHelper sInstance = null;
	
	private SwipeRightClickHelper() {
		context = CLibApplication.getAppContext();
	}
	
	/**
	 * Lazily creates the single shared instance; the second null check inside the lock stops two
	 * threads that both passed the first check from each building an instance.
	 */
	public static SwipeRightClickHelper getInstance() {
		if (sInstance == null) {
			synchronized (SwipeRightClickHelper.class) {
				if (sInstance == null) {
					sInstance = new SwipeRightClickHelper();
				}
			}
		}
		return sInstance;
	}
	
	
	//******************************block-devList右滑单个响应事件******************************
	//======设置键======
	public void setUpgradeCallback(DevInfo devInfo){
		devUpgrade(devInfo);
	}
	
	/**
	 * Reads the current power state, passes power != 0 to setPower, then plays a sound effect. A
	 * state of 2 always plays suSuccess with true. For WunengDev, LedeLightDev and RFLightDev any
	 * other state plays suFailed, and for other types it plays suSuccess, both with power != 0.
	 * Example: state 0 on an RFLightDev gives setPower(false) and setPowerEffect(suFailed, false).
	 */
	public void setPowerback(DevInfo devInfo, SoundUtls suSuccess, SoundUtls suFailed){
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
		if (wuDev != null) {
			int power = wuDev.getPowerStat(devInfo);
			wuDev.setPower(devInfo, power != 0);
			if (power == 2) {
				wuDev.setPowerEffect(suSuccess, true);
			} else {
				if (wuDev instanceof WunengDev || wuDev instanceof LedeLightDev || wuDev instanceof RFLightDev) {
					wuDev.setPowerEffect(suFailed, power != 0);
				} else {
					wuDev.setPowerEffect(suSuccess, power != 0);
				}
			}
		}
	}
	//======一键设防设/撤防键======
	public void setOneKeyProtect(DevInfo devInfo,boolean isProtect){
		// Only a return of 0 from the batch defense call counts as success; any other value shows
		// the fail toast.
		if (0 == CLib.ClRfSetDefenseBatch(devInfo.handle, isProtect)) {
			AlertToast.showShortAlert(context,
					context.getString(R.string.common_success));
		} else {
			AlertToast.showShortAlert(context, context.getString(R.string.common_fail));
		}
	}
	//======遗失设防设/撤防键======
	public void setLossCallback(DevInfo devInfo){
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
		if (wuDev != null) {
			// Toggles the loss flag: a flag of 0 passes true, and any nonzero flag passes false.
			int flag = wuDev.getLossFlag(devInfo);
			wuDev.setLossFlag(devInfo, flag == 0);
		}
	}
	
	//======设备升级======
	public void devUpgrade(DevInfo dev) {
		// A null or offline device is ignored without any toast.
		if (dev == null || !dev.is_online) 
			return;

		// While a slave upgrade is running, a second upgrade is refused with a reminder.
		if( dev.rfSlaveUpgrade!=null && dev.rfSlaveUpgrade.isUpgrading() ){
			AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.rf_gw_remind_upgrading));
			return;
		}
		// Without upInfo there is nothing to download, so only a reminder toast is shown.
		if( dev.upInfo != null ){
			dev.upInfo.download();
		}else {
			AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.rf_gw_remind_upgrading_prepare));
		}
	}
	
	//----------单个设备右滑长按--------------

	//菜单项文字
	public String[] getStripDescs(DevInfo info) {
		// Builds the long-press menu labels. Entry i must line up with entry i of
		// getStripDescsColor, because onClickEdit refuses arrays of different length. Returns null
		// when no device-type class exists. Example: an online non-slave device of sub_type 30
		// that supports password change gets three labels: rename, label edit and change password.
		ArrayList<String> list = new ArrayList<String>();
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(info);
		if (wuDev == null) {
			return null;
		}
		// Slaves of sub_type 30 get entries only while online, and obj_status picks them: 2 or 3
		// gives rename, label edit and unbind; 1 gives rename only; any other value gives bind.
		if (info.sub_type == 30){
			if (info.is_slave) {
				if (info.is_online) {
					if (info.obj_status == 2 || info.obj_status == 3) {
						list.add(context.getString(R.string.v3_list_long_rename2));
						list.add(context.getString(R.string.label_edit));
						list.add(context.getString(R.string.sys_dev_action_unbind));
					} else if (info.obj_status == 1) {
						list.add(context.getString(R.string.v3_list_long_rename2));
					} else {
						list.add(context.getString(R.string.sys_dev_action_bind));
					}
				}
			} else {
				if (info.is_online) {
					list.add(context.getString(R.string.v3_list_long_rename2));
					list.add(context.getString(R.string.label_edit));
					if (info.isSupportChangePwd()) {
						list.add(context.getString(R.string.v3_list_long_changpwd));
					}
				}else{
					list.add(context.getString(R.string.label_edit));
				}
			}
		} else if (info.sub_type == 152 
				&& info.ext_type == 3){
			list.add(context.getString(R.string.v3_list_long_rename2));
			
		} else if (info.is_login && info.is_online) {
			if(wuDev!=null && wuDev instanceof CameraDev){
				list.add(context.getString(R.string.v3_list_long_rename2));
				list.add(context.getString(R.string.label_edit));
				list.add(context.getString(R.string.v3_list_long_changpwd));
				
				// The watch-video entry is added only when the first online slave reports
				// has_video_record.
				Slave slave = info.getFirstOnlineSlave();
				if(null != slave && slave.has_video_record){
					list.add(context.getString(R.string.watch_video));
				}
				list.add(context.getString(R.string.dev_reroot));
				
			} else if (wuDev != null && wuDev instanceof WuKongRcPanelDev) {
				list.add(context.getString(R.string.v3_list_long_rename2));
				list.add(context.getString(R.string.airplug_rc_match_stb));
				list.add(context.getString(R.string.airplug_rc_match_tv));
			} else {
				list.add(context.getString(R.string.v3_list_long_rename2));
				list.add(context.getString(R.string.label_edit));
				
				if (info.isSupportChangePwd()) {
					list.add(context.getString(R.string.v3_list_long_changpwd));
				}
			}
			
		}else{
			list.add(context.getString(R.string.label_edit));
		}
		
		return list.toArray(new String[list.size()]);
	}

	//菜单项文字颜色
	private int[] getStripDescsColor(DevInfo info) {
		// Returns one color per label from getStripDescs by following the same branches in the
		// same order. Only the unbind entry is red and the rest use strip_text. Returns null when
		// there is no device-type class or when no entry was added. Example: an offline
		// sub_type-30 slave adds nothing here, so null comes back and onClickEdit shows the
		// offline toast.
		ArrayList<Integer> list = new ArrayList<Integer>();
		int[] intArrString = null;
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(info);
		if (wuDev == null) {
			return null;
		}
		if (info.sub_type == 30){
			if (info.is_slave) {
				if (info.is_online) {
					if (info.obj_status == 2 || info.obj_status == 3) {
						list.add(context.getResources().getColor(R.color.strip_text));
						list.add(context.getResources().getColor(R.color.strip_text));
						list.add(context.getResources().getColor(R.color.red));
					} else if (info.obj_status == 1) {
						list.add(context.getResources().getColor(R.color.strip_text));
					} else {
						list.add(context.getResources().getColor(R.color.strip_text));
					}
				}
			} else {
				if (info.is_online) {
					list.add(context.getResources().getColor(R.color.strip_text));
					list.add(context.getResources().getColor(R.color.strip_text));
					if (info.isSupportChangePwd()) {
						list.add(context.getResources().getColor(R.color.strip_text));
					}
				}else{
					list.add(context.getResources().getColor(R.color.strip_text));
				}
			}
		} else if (info.sub_type == 152 
				&& info.ext_type == 3){
			list.add(context.getResources().getColor(R.color.strip_text));
		} else if (info.is_login && info.is_online) {
			if(wuDev!=null && wuDev instanceof CameraDev){
				list.add(context.getResources().getColor(R.color.strip_text));
				list.add(context.getResources().getColor(R.color.strip_text));
				list.add(context.getResources().getColor(R.color.strip_text));
				
				Slave slave = info.getFirstOnlineSlave();
				if(null != slave && slave.has_video_record){
					list.add(context.getResources().getColor(R.color.strip_text));
				}
				list.add(context.getResources().getColor(R.color.strip_text));
				
			} else if (wuDev != null && wuDev instanceof WuKongRcPanelDev) {
				list.add(context.getResources().getColor(R.color.strip_text));
				list.add(context.getResources().getColor(R.color.strip_text));
				list.add(context.getResources().getColor(R.color.strip_text));
			} else {
				list.add(context.getResources().getColor(R.color.strip_text));
				list.add(context.getResources().getColor(R.color.strip_text));
				
				if (info.isSupportChangePwd()) {
					list.add(context.getResources().getColor(R.color.strip_text));
				}
			}
			
		}else{
			list.add(context.getResources().getColor(R.color.strip_text));
		}
		
		// An empty list leaves the result null rather than a zero-length array; onClickEdit treats
		// null as the device being offline.
		if (list.size() != 0) {
			intArrString = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {
				intArrString[i] = list.get(i).intValue();
			}
		}
		return intArrString;
	}

	/**
	 * Opens the long-press strip menu for one device, titled with its formatted serial number.
	 * Each tap dismisses the dialog first and then calls the matching action.
	 */
	public void onClickEdit(final Activity activity,final DevInfo info) {
		if (activity == null)
			return;
		final String[] strArr = getStripDescs(info);
		int[] intArrString = getStripDescsColor(info);
		// A null from either builder means no menu can be shown, and the offline toast is used for
		// that.
		if (strArr == null || intArrString == null) {
			AlertToast.showAlert(activity.getBaseContext(), activity.getBaseContext().getString(R.string.sys_dev_off_line));
			return;
		}
		// Mismatched lengths would pair labels with the wrong colors, so the menu is not shown and
		// the mismatch is logged.
		if (strArr.length != intArrString.length) {
			Log.Comm.e("--xyz-stripDialog的描述和描述颜色，数组长度不匹配----");
			return;
		}
		StripDialog dialog = new StripDialog(activity);
		dialog.setStripTitle(MyUtils.formatSnShow(Long.valueOf(info.sn)));
		dialog.setItems(strArr, intArrString);
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String data, int position) {
				dialog.dismiss();
				// Dispatch compares the tapped text against the same localized strings the menu
				// was built from, so a label added in getStripDescs only does something if it has
				// a branch here.
				if (data.equals(context.getString(R.string.v3_list_long_rename2))) {
					modName(activity, info);
				} else if(data.equals(context.getString(R.string.label_edit))){
					editLabel(activity, info);
        		}else if(data.equals(context.getString(R.string.v3_list_long_changpwd))){
        			changePwdActivity(activity, info);
        		}else if(data.equals(context.getString(R.string.v3_list_long_del_dev))){
                	delDev(activity,info);
        		}else if(data.equals(context.getString(R.string.dev_reroot))){
        			showRebootDialog(activity, info);
        		}else if(data.equals(context.getString(R.string.watch_video))){
        			goVideoActivity(activity, info);
        		}else if (data.equals(context.getString(R.string.airplug_rc_match_stb))) {
					// Type 2 selects the set-top-box remote and type 1 the TV remote;
					// goRcMatchActivity uses 1 to read tv_info and any other value to read
					// stb_info.
					byte type = 2;
					goRcMatchActivity(activity, type, info);
				}else if (data.equals(context.getString(R.string.airplug_rc_match_tv))) {
					byte type = 1;
					goRcMatchActivity(activity, type, info);
				}else if(data.equals(context.getString(R.string.sys_dev_action_bind))){
					bindSlave(info);
                }else if(data.equals(context.getString(R.string.sys_dev_action_unbind))){
                	unbindSlave(activity, info);
				}
			}
		});
		dialog.show();
	}

	//选择要绑定的网关
	public void onClickChooseGetaWay(Activity activity, final DevLabelItem label) {
		// Lists the gateways found for the slave's serial number, with the gw1 icon for ext_type 1
		// and the gws31 icon otherwise. Tapping one asks that gateway, by its handle, to join the
		// slave with label.sn. An empty gateway list gives an empty grid.
		final ArrayList<DevInfo> devList = ListDataHelper.getInstance().findGetawayBySlaveSn(label.sn);
		String[] names = new String[devList.size()];
		int[] icons = new int[devList.size()];
		for (int i = 0; i < devList.size(); i++) {
			names[i] = WuDev.getWuDevName(devList.get(i));
			if (devList.get(i).ext_type == 1) {
				icons[i] = R.drawable.dev_icon_gw1;
			} else {
				icons[i] = R.drawable.dev_icon_gws31;
			}
		}
		final GridDialog dialog = new GridDialog(activity);
		dialog.setItems(icons, names);
		dialog.setmItemOnClickListener(new GridDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(GridDialog gridDialog, String data, int position) {
				// The bind reminder is shown before the join request and the binding toast after
				// it; the join call's return value is not checked.
				AlertToast.showAlert(context, context.getString(R.string.rf_bind_remind));
				CLib.ClRFGWJionAction(devList.get(position).handle, label.sn);
				AlertToast.showAlert(context, context.getString(R.string.sys_dev_binding));
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 解绑子设备
	 */
	final void unbindSlave(Activity activity, final DevInfo info) {
		// Unbinds a slave in a fixed order: notify the service, clear the door-history cache, ring
		// entry and communication history, then ask the gateway at main_handle to delete the
		// slave's handle.
		sendDelRFNotifi(info.sn);
		DoorHistoryLocalUtil doorLocalUtil = new DoorHistoryLocalUtil(activity);
		doorLocalUtil.delLastTimeToJSON(info.sn);//删除网关缓存数据
		doorLocalUtil.delHistoryToJSON(info.sn);
		CommRingHelper.getHelper(activity).removeRingItem(info.sn);
		// If the history helper throws InvalidObjectException, history is deleted by serial number
		// through CommLocHisHelper instead, so history is still cleared when the handle no longer
		// resolves.
		try {
			new CommHistoryQueryHelper(activity, info.handle, false).deleteHistory();
		} catch (InvalidObjectException e) {
			e.printStackTrace();
			//更新本地数据库中的内容为网关的Handle失效
			new CommLocHisHelper<RfCommHistoryItem>(activity, info.sn, RfCommHistoryItem.class).deleteHistory();
		}
		int handles[] = { info.handle };

		RFDevGwInfo.RFGWDevDel(info.main_handle, handles, info.sn);
	}
	
	/**
	 * Posts message 123 with the serial number under the key "sn" to the unbind handler; nothing
	 * is sent if CLibService has no handler set.
	 */
	protected void sendDelRFNotifi(long delSn) {
		
		if (CLibService.UnBindDevHandler != null) {
			// 通知UnBindDevHandler该子设备已解绑
			Message msg1 = CLibService.UnBindDevHandler.obtainMessage();
			msg1.what = 123;
			Bundle b1 = new Bundle();
			b1.putLong("sn", delSn);
			msg1.setData(b1);
			CLibService.UnBindDevHandler.sendMessage(msg1);
		}
	}
	
	/**
	 * Binds through the slave's own main_handle, unlike onClickChooseGetaWay, where the user picks
	 * the gateway.
	 */
	final void bindSlave(DevInfo info) {
		AlertToast.showAlert(context, context.getString(R.string.rf_bind_remind));
		CLib.ClRFGWJionAction(info.main_handle, info.sn);
		AlertToast.showAlert(context, context.getString(R.string.sys_dev_binding));
	}
	
	//跳转遥控器匹配页面
	final void goRcMatchActivity(Activity activity, byte type, DevInfo info) {
		// Every link in the chain down to the chosen remote's info must be non-null; if any is
		// null, nothing opens and no toast is shown.
		if (info != null 
				&& info.airPlug != null
				&& info.airPlug.priv_rc != null
				&& (type == 1 ? info.airPlug.priv_rc.tv_info != null : info.airPlug.priv_rc.stb_info != null)) {
			UIHelper.showRcMatchPage(activity, type, type == 1 ? info.airPlug.priv_rc.tv_info.d_id : info.airPlug.priv_rc.stb_info.d_id, info.handle);
		}
	}
	
	//跳转视频页面
	final void goVideoActivity(Activity activity, DevInfo info) {
		// Opens the video page with only the device handle under the key "handle".
		Intent tfy = new Intent(activity, VideoTFActivity.class);
		tfy.putExtra("handle", info.handle);
		activity.startActivity(tfy);
	}
	
	//显示设备重启弹窗
	final void showRebootDialog(Activity activity, DevInfo info) {
		// For a camera with slaves, the reboot dialog targets the slave at idx_slave when that
		// entry is non-null; otherwise it uses the device's own handle. The title shows the
		// formatted serial number.
		if(info != null){
			int handle = info.handle;
			
			WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(info);
			if(dev != null && dev instanceof CameraDev && info.objs != null && info.num_slave>0){
				Slave sl = (Slave)info.objs[info.idx_slave];
				if(sl != null){
					handle = sl.handle;
				}
			}
			CustomSlidDialog.msgDevRebootDialog(activity, handle, 
					MyUtils.formatSnShow(info.sn)).show();
		}
		
	}
	
	//----------设备命名--------------
	protected void modName(final Activity activity, final DevInfo info) {
		// Shows a rename dialog and sends the new name through a call that depends on the device
		// type.
		if(info == null){
			return;
		}
		// A slave whose obj_status is 1 cannot be renamed here; only a toast is shown.
		if((info.is_slave && info.obj_status == 1)){
			
			// 未绑定到网关的子设备
    			AlertToast.showAlert(context, context.getString(R.string.sys_bind_undo));
    			
    	}else{
			
			int grayColor=context.getResources().getColor(R.color.dialog_text_gray);
			final CustomSlidDialog dialog = CustomSlidDialog.editDialog(activity);
			dialog.setEditHintText(context.getString(R.string.sys_settings_nickname_desp));
			// The name length watcher is attached only when the library limits are known: slaves
			// are capped at 15 characters and other devices at max_user_name_len.
			if(Config.getInstance().getCLibInfo()!=null && Config.getInstance().getCLibInfo().limit!=null){
				EditTextWatcher etw = null;
				if(info.isSlave()){
					etw = new EditTextWatcher(15);
				}else {
					etw = new EditTextWatcher(Config.getInstance().getCLibInfo().limit.max_user_name_len);
				}
				etw.setEditText(dialog.getEditView(),context.getString(R.string.edt_nickname_long));
			
				dialog.addEditTextWatcher(etw);
			}
			dialog.setTitleTextColor(grayColor);
			dialog.setButtonTextColor(grayColor);
			dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
			dialog.setEditTextColor(grayColor);
			dialog.initEditInputType();
			
			dialog.setCancelable(true); 
			dialog.setCanceledOnTouchOutside(true); 
			dialog.setTitle(context.getString(R.string.slave_input_name));
			dialog.setLineColor(grayColor);
			// The dimension arrives in pixels and is converted to sp, because the title size is
			// set with the SP unit.
			final float textSize= context.getResources().getDimensionPixelSize(R.dimen.text_size_big);
			dialog.setTitleSize(ScreenUtil.px2sp(context,textSize), TypedValue.COMPLEX_UNIT_SP);
			dialog.setDialogBackgound(context. getResources().getDrawable(R.color.white));
			dialog.setPositiveButton(context.getString(R.string.common_ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String strName = dialog.getTypeString();

							// An empty or null name keeps the dialog open and repeats the prompt.
							if (strName!=null && strName.length() > 0){
								// The rename route depends on sub_type and ext_type: 152/1 uses
								// ClRcChangeName, a sub_type-30 slave renames through its gateway
								// using the slave object found by handle, 152/3 uses
								// storeRmtCtrlName, and everything else uses ClUserModifyNickname,
								// whose result is only logged.
								if (info.sub_type == 152
										&& info.ext_type == 1) {
									CLib.ClRcChangeName(info.handle, strName);
								} else if(info.sub_type == 30 && info.is_slave){
									RFDevGwInfo.RFGWDevModeName(MyUtils.getSlaveBySlaveHandle(info.handle, false), strName);
								} else if (info.sub_type == 152 && info.ext_type == 3) {
									RFRmtCtrlInfo.storeRmtCtrlName(activity, info, strName);
								} else {
									int res = CLib.ClUserModifyNickname(info.handle, strName);
									Log.Activity.d("ClUserModifyNickname,sn="+info.sn+",ret="+res);
								}
								dialog.dismiss();
							 }else{
								 AlertToast.showAlert(activity,context.getString(R.string.slave_input_name));
							 }
				
						}
					});

			dialog.setNegativeButton(context.getString(R.string.common_cancle),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
    		
    	}
	}

	
//======编辑键======
	final void editLabel(Activity activity, DevInfo info) {
		// Opens the label list for this device, passing only its serial number.
		Intent intent = new Intent(activity.getBaseContext(),LabelListActivity.class);
        intent.putExtra("sn", info.sn);
		activity.startActivity(intent);
	}

	//修改密码
	protected void changePwdActivity(Activity activity, DevInfo info) {
		// Opens the password page with the handle and dev_pwd set to true; an offline or null
		// device gets the offline toast instead.
		if(info!=null && info.is_online) {
			Intent list = new Intent(activity.getBaseContext(),PhoneChangePwdActivity.class);
	        Bundle b = new Bundle();  
	        b.putInt("handle", info.handle);
	        b.putBoolean("dev_pwd", true);
	        list.putExtras(b);
			activity.startActivity(list);
		}else{
			AlertToast.showAlert(activity.getBaseContext(), activity.getBaseContext().getString(R.string.sys_dev_offline));
		}
	}
	
	//----------设备删除--------------
	public void delDev(Activity activity, final DevInfo info) {
		if (activity == null) {
			return;
		}
		// When linkage is not supported, or info is null, the local delete path is taken.
		// DelLoacalDev returns without deleting anything when info is null.
		if (!Config.getInstance().is_support_linkage || info==null) {
			DelLoacalDev(activity,info);
		}else{
			showDelDevLinkDialog(activity, info);
		}
	}

	/**
	 * For each object on the device, cast to Slave, clears the ring entry, the communication
	 * history (falling back to serial-number history on InvalidObjectException) and the
	 * door-history cache keyed by the slave's serial number.
	 */
	private void doDelLoacalConfig(Activity activity, DevInfo devInfo){
		if(devInfo == null || devInfo.objs == null){
			return;
		}
		
		Obj[] objs = devInfo.objs;
		for(Obj obj : objs){
			long sn = ((Slave)obj).sn;
			CommRingHelper.getHelper(activity).removeRingItem(sn);
			try {
				new CommHistoryQueryHelper(activity, obj.handle, false).deleteHistory();
			} catch (InvalidObjectException e) {
				e.printStackTrace();
				//更新本地数据库中的内容为网关的Handle失效
				new CommLocHisHelper<RfCommHistoryItem>(activity, sn, RfCommHistoryItem.class).deleteHistory();
			}
			DoorHistoryLocalUtil doorLocalUtil = new DoorHistoryLocalUtil(activity);
			doorLocalUtil.delLastTimeToJSON(sn);//删除网关缓存数据
			doorLocalUtil.delHistoryToJSON(sn);
		}
	}
	
    /**
     * Deletes a device on the phone side in this order: typed history if the device class has one,
     * then the stored user entry, then the saved user list, then the CLibService notice, then each
     * slave's cached data.
     */
    final void DelLoacalDev(final Activity activity, DevInfo devInfo) {
    	if (devInfo == null) {
    		return;
    	}
    	WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
		if(dev.getHistoryClass() != null){
			DevCommHistoryQueryHelper helper =  new DevCommHistoryQueryHelper
					(activity, devInfo.handle, false, dev.getHistoryClass());
			helper.deleteHistory();
		}
		// The user entry is removed with flag 0 when the device supports La and 1 otherwise; for
		// example, isSupportLa() false gives deleteUserByName(name, 1).
		int flag = devInfo.isSupportLa()?0:1;	
		Log.Activity.d("flag:" + flag);
		UserManager.sharedUserManager().deleteUserByName(devInfo.name,(byte)flag);
		UserManager.sharedUserManager().saveAllUserInfo(activity);
		sendDelHandler(devInfo);
		doDelLoacalConfig(activity,devInfo);
		
	}
    
  //通知CLibService删除设备
    private void sendDelHandler(DevInfo info) {
		
		// Posts message 123 to the delete handler with the handle under "handle" and the serial
		// number under "sn"; nothing is sent if no handler is set.
		if (CLibService.DelDevHandler != null) {
			Message msg1 = CLibService.DelDevHandler.obtainMessage();
			msg1.what = 123;
			Bundle b1 = new Bundle();
		
			b1.putInt("handle", info.handle);
			if(info != null){
				b1.putLong("sn",info.sn);
			}
			msg1.setData(b1);
			CLibService.DelDevHandler.sendMessage(msg1);
		}
	}

	/**
	 * Builds the delete warning by replacing "XX" with the device's group name. If the device is
	 * not yet marked locally as supporting La, it is marked and deleted at once with no dialog.
	 * Otherwise a confirmation dialog is shown, and it marks and deletes only on OK.
	 */
	private void showDelDevLinkDialog(final Activity activity,final DevInfo info){
		String string = context.getString(R.string.linkage_del_dev_dialog_desp);
		String dev_who = context.getString(ShareData.getDevTypeCallback().getGroupTextRid(info.sub_type, info.ext_type));
		string = string.replaceAll("XX", dev_who);
		if(!DevLocalInfoUtil.getInstance().getDevIsSupportLa(info)){
			DevLocalInfoUtil.getInstance().setDevIsSupportLa(info);
			DelLoacalDev(activity, info);		
		}else{
			string += context.getString(R.string.linkage_del_dev_return);		
			View msgContent = LayoutInflater.from(activity).inflate(R.layout.pop_tips_msg_alert, null, false);
			TextView msg = (TextView) msgContent.findViewById(R.id.tx_msg_alert_tips);
			
			final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(activity);
			// The dialog height is fixed at four rows of 56dp, converted to pixels.
			dialog.setDialogRealHeight(ScreenUtil.dp2px(context, 56.0f)*4);
			dialog.setContentView(msgContent);
			dialog.setTitle(context.getString(R.string.v3_list_long_del_dev)+info.sn);
			msg.setText(string);
			dialog.setPositiveButton(context.getString(R.string.common_ok), new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 删除当前设备
					DevLocalInfoUtil.getInstance().setDevIsSupportLa(info);
					DelLoacalDev(activity, info);
					dialog.dismiss();
				}
			});

			dialog.setNegativeButton(context.getString(R.string.slave_reboot_cancel), new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

    }
    
    /**
     * Sends a join request to the device's main_handle for every object whose status is 0. It does
     * nothing when there are no objects or when main_handle is not positive.
     */
    private void handlChildSlideBindClick(DevLabelItem label){
		if (label.devInfo != null && label.devInfo.num_objs > 0
				&& label.devInfo.objs != null) {
			for (Obj obj : label.devInfo.objs) {
				if (obj.status == 0 && label.devInfo.main_handle > 0) {
					CLib.ClRFGWJionAction(label.devInfo.main_handle, obj.sn);
				}
			}
		}
    }
    
//======
    /**
     * 右滑设备item
     * @param activity
     * @param label
     * @param slideText
     */
    public void onclickSwipeChildHelp(Activity activity, DevLabelItem label, String slideText) {
    	// Routes a swipe button on a device row by its text: open, power-on and defence labels
    	// call setDevOpen(true), and the matching close, power-off and offence labels call
    	// setDevOpen(false). Report-loss and cancel-loss both toggle through setLossCallback. Rows
    	// missing a device-type object or device info are ignored.
    	Context context =  CLibApplication.getAppContext();
		if(label.wuDev==null || label.devInfo==null){
			return;
		}
		if(context.getString(R.string.label_open).equals(slideText) 
				|| context.getString(R.string.timer_poweron).equals(slideText)
				|| context.getString(R.string.label_defence).equals(slideText)
				|| context.getString(R.string.label_slide_defence).equals(slideText)) {
			label.wuDev.setDevOpen(label.devInfo,true);
		} else if(context.getString(R.string.label_close).equals(slideText) 
				|| context.getString(R.string.timer_poweroff).equals(slideText)
				|| context.getString(R.string.label_offence).equals(slideText)
				|| context.getString(R.string.label_slide_offence).equals(slideText)) {
			label.wuDev.setDevOpen(label.devInfo, false);
		} else if(context.getString(R.string.label_slide_bind).equals(slideText)){
			handlChildSlideBindClick(label);
        } else if(context.getString(R.string.common_edit).equals(slideText)){
            onClickEdit(activity, label.devInfo);
        } else if(context.getString(R.string.common_del_dev).equals(slideText)){
        	delDev(activity, label.devInfo);
        } else if(context.getString(R.string.common_report_loss).equals(slideText)||context.getString(R.string.common_report_unloss).equals(slideText)){
			setLossCallback(label.devInfo);
		}
	}
    
    /**
     * 右滑设备title
     * @param activity
     * @param labelList
     * @param groupposition
     * @param label
     * @param slideText
     */
    public void onclickSwipeGroupHelp(Activity activity, List<List<DevLabelItem>> labelList,int groupposition, DevLabelItem label,
            String slideText) {
    	
    	// Routes a swipe button on a group header. Defence and offence on a gateway group act on
    	// the header's own device and return. Other groups apply the action to their members
    	// through handleGroupSlideClick, and all-open and all-close act only on members without
    	// defence.
    	Context context =  CLibApplication.getAppContext();
    	if (context.getString(R.string.label_all_open).equals(slideText)) {

    		//无设防、撤防
			handleGroupSlideClick(labelList,groupposition, false, true);
			
		} else if (context.getString(R.string.label_defence).equals(slideText)
				|| context.getString(R.string.label_slide_defence).equals(slideText)) {
			
			//网关设备
			if (label.groupType == DevLabelItem.TYPE_GROUP_GATE) {
				handleGwGroupSlideClick(label, true);
				return;
			}
			//有设防、撤防
			handleGroupSlideClick(labelList,groupposition, true, true);
			
		} else if (context.getString(R.string.label_all_close).equals(slideText)) {
			
			//无设防、关闭
			handleGroupSlideClick(labelList,groupposition, false, false);
			
		} else if (context.getString(R.string.label_offence).equals(slideText)
				|| context.getString(R.string.label_slide_offence).equals(slideText)) {
			
			//网关设备
			if (label.groupType == DevLabelItem.TYPE_GROUP_GATE) {
				handleGwGroupSlideClick(label, false);
				return;
			}
			//有设防、关闭
			handleGroupSlideClick(labelList,groupposition, true, false);
			
		} else if (context.getString(R.string.common_edit).equals(slideText)) {
			
			onClickEdit(activity, label.devInfo);
        	
    	} else if (context.getString(R.string.common_del_dev).equals(slideText)) {
    		
    		delDev(activity, label.devInfo);
		}

    	
	}
    
    //右滑（有设防、撤防 || 无设防、开、关）
    private void handleGroupSlideClick(List<List<DevLabelItem>> labelList,int groupposition,boolean hasDefence, boolean isopen){
    	
		// Walks the group's items and skips any with devAttr 0. With hasDefence, only devAttr 2 or
		// 3 items are switched; without it, only devAttr 1 items are. Example: for devAttr values
		// 1, 2, 3 and 0, all-open switches only the first item, and defence switches the second
		// and third.
		for (DevLabelItem item : labelList.get(groupposition)) {
			if (item.wuDev != null && item.devInfo != null && item.devAttr != 0) {
				
				if (hasDefence && (item.devAttr == 2 || item.devAttr == 3)) {
					//有设防、撤防
					item.wuDev.setDevOpen(item.devInfo, isopen);
				} else if (!hasDefence && item.devAttr == 1) {
					//无设防、开、关
					item.wuDev.setDevOpen(item.devInfo, isopen);
				}
				
			}
		}
    }
    
  //网关的右滑，全开、全关
    private void handleGwGroupSlideClick(DevLabelItem item, boolean open){
    	
    	// Fills in the device-type object if the item lacks one, so setDevOpen always has a target
    	// when devInfo is present.
    	if (item.devInfo != null) {
			if (item.wuDev == null) {
				item.wuDev = ShareData.getDevTypeCallback().getDevTypeClass(item.devInfo);
			}
			item.wuDev.setDevOpen(item.devInfo, open);
		}
    }
    
    /**
     * 点击设备
     * @param activity
     * @param label
     */
	public void onclickItemeHelp(Activity activity, DevLabelItem label){
		// Handles a tap on a device. It checks in order for an upgrade in progress (status 1 or
		// higher), a low firmware version, and a LAN-scanned entry; it then registers the click,
		// lets the device class claim it, and finally chooses a control page, gateway chooser,
		// password prompt or status toast.
		if (activity == null) {
			return;
		}
		boolean show_unauth_remind = true;
		DevInfo devInfo = label.devInfo;
		if (devInfo.upInfo != null && devInfo.upInfo.getCurrentStatus() >= 1) {
			// 正在升级中 ，点击设备不跳入控制界面。
			AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.v3_is_upgrating));
		} else if (devInfo.isDevVersionLow()) {
			AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.linage_dev_version_low_tip));
		} else {
			if(label.devType == DevLabelItem.TYPE_DEV_SCAN_LAN){
				addScanDev(activity, devInfo);
				return;
			} else if (Config.getInstance().is_support_dev_display_stat
					&& (!devInfo.is_slave || devInfo.obj_status != 0)) {
				int re = CLib.ClUserSetClick(devInfo.handle, devInfo, devInfo.is_slave);
				Log.Activity.e("ClUserSetClick     display_stat = "
						+ (int) devInfo.display_stat);
				if (re != 0) {
					show_unauth_remind = false;
				}
			}
			
			WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
			if (dev == null) {
				AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.unkown_type_state));
				return;
			} else {
				// A true return means the device class handled the tap itself, so none of the
				// generic handling below runs.
				if (dev.itemClickAction(activity, devInfo)){
					return;
				}
			}

			if (devInfo.is_slave) {
				// 子设备未绑定列表
				if (devInfo.obj_status == 0) {
					// A slave with obj_status 0 opens the gateway chooser for binding instead of a
					// control page.
					getInstance().onClickChooseGetaWay(activity, label);
					return;
				} else {
					if (!show_unauth_remind) {
						AlertToast.showAlert(activity,
								ShareData.getDevTypeCallback().getDevDescText(
										activity, devInfo));
						return;
					} else if (devInfo.is_online) {
						// Only an online slave with obj_status 2 reaches its control page,
						// receiving both handle and sn; other statuses show the device's status
						// text.
						if (devInfo.obj_status == 2) {
							Bundle b = new Bundle();
							b.putInt("handle", devInfo.handle);
							b.putLong("sn", devInfo.sn);
							// The control page is opened only from a BaseActivity; for any other
							// activity the tap does nothing further.
							if (activity instanceof BaseActivity) {
								ShareData
										.getDevTypeCallback()
										.gotoControlPage(devInfo.sub_type,
												devInfo.ext_type,
												(BaseActivity) activity, b);
							}
						} else {

							AlertToast.showAlert(activity,
									ShareData.getDevTypeCallback()
											.getDevDescText(activity, devInfo));
						}
					} else {

						AlertToast.showAlert(activity,
								ShareData.getDevTypeCallback().getDevDescText(
										activity, devInfo));
					}
				}
			} else {
				if (devInfo.is_online && show_unauth_remind ) {
					// A Wuneng device opens its control page only when its plug data reports
					// on_off_valid; otherwise the cannot-get-data toast is shown.
					if(dev!=null && dev.isWunengDev()){
						int id = R.string.info_cannot_get_data;
						if (devInfo.eplug != null && devInfo.eplug.on_off_valid) {
							Bundle b = new Bundle();
							b.putInt("handle", devInfo.handle);
							if (activity instanceof BaseActivity) {
								ShareData
										.getDevTypeCallback()
										.gotoControlPage(devInfo.sub_type,
												devInfo.ext_type,
												(BaseActivity) activity, b);
							}
						}else{							
							AlertToast.showAlert(activity, activity.getBaseContext().getString(id));
						}
					}else {
						Bundle b = new Bundle();
						b.putInt("handle", devInfo.handle);
						if (activity instanceof BaseActivity) {
							ShareData.getDevTypeCallback().gotoControlPage(
									devInfo.sub_type, devInfo.ext_type,
									(BaseActivity) activity, b);
						}
					}
				} else {
					// An offline or unauthorized master device whose last_err is 3 gets the
					// password prompt; any other case shows the status text.
					if (devInfo.is_slave || devInfo.last_err != 3) {
						AlertToast.showAlert(activity,ShareData.getDevTypeCallback().getDevDescText(activity, devInfo));
					} else {
						changePwd(activity,devInfo);
					}
				}
			}
		}
	}

	/**
	 * Fills in la_info from LAN data when it is missing, so that the community check below can
	 * run. A device already in another community is refused; otherwise the add-device page opens
	 * with the handle and the formatted serial number under "scansn".
	 */
	private void addScanDev(Activity activity, DevInfo devInfo) {
		if( devInfo.la_info == null ) {
 			devInfo.la_info = DevUtils.getLanDevInfo(devInfo.sn);
 		}
		if(devInfo.isJoinedOtherCommunity()) {// 已经加入了其他的社区
			AlertToast.showAlert(activity,activity.getBaseContext().getString(R.string.linage_dev_in_other_community));
			return;
		}
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("handle", devInfo.handle);
		b.putString("scansn",MyUtils.FormatSn(devInfo.sn));
		intent.setClass(activity, PhoneAddDeviceActivity.class);
		intent.putExtras(b);
		activity.startActivity(intent);
	}
	
	/**
	 * Prompts for a device password with masked input, capped at max_user_passwd_len when the
	 * library limits are known. On OK with non-empty text, it stores the password under the
	 * formatted serial number and sub_type and saves the user list; empty text keeps the dialog
	 * open with a reminder.
	 */
	protected void changePwd(final Activity activity,final DevInfo devInfo) {
		
		int grayColor= activity.getBaseContext().getResources().getColor(R.color.dialog_text_gray);
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(activity);
		if(Config.getInstance().getCLibInfo()!=null && Config.getInstance().getCLibInfo().limit!=null){
			dialog.setEditMaxLength(Config.getInstance().getCLibInfo().limit.max_user_passwd_len);
		}
		dialog.setTitleTextColor(grayColor);
		dialog.setButtonTextColor(grayColor);
		dialog.setEditTextColor(grayColor);
		dialog.setEditInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		dialog.setEditHintText(activity.getBaseContext().getString(R.string.v3_list_input_pwd));
		dialog.initEditInputType();
		
		dialog.setCancelable(true);
		dialog.setTitle(activity.getBaseContext().getString(R.string.v3_list_input_pwd_titile));
		dialog.setLineColor(grayColor);
		final int textSize = activity.getBaseContext().getResources().
				getDimensionPixelSize(R.dimen.text_size_big);
		dialog.setTitleSize(ScreenUtil.px2sp(activity,textSize), TypedValue.COMPLEX_UNIT_SP);
		dialog.setDialogBackgound(activity.getBaseContext().getResources().getDrawable(R.color.white));
		dialog.setPositiveButton(activity.getBaseContext().getString(R.string.common_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String pwd = dialog.getTypeString();
						if (pwd!=null && pwd.length() > 0) {
							UserManager.sharedUserManager().addUser(MyUtils.FormatSn(devInfo.sn),pwd,devInfo.sub_type);
							UserManager.sharedUserManager().saveAllUserInfo(activity);
							dialog.dismiss();
						}else {
							AlertToast.showAlert(activity,activity.getBaseContext().getString(R.string.sys_settings_pwd_desp));
						
						}
					}
				});

		dialog.setNegativeButton(activity.getBaseContext().getString(R.string.common_cancle),
			new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		dialog.show();
	}
}
