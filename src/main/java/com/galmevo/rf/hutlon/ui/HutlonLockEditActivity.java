/*
 * Shows the credentials of one kind (fingerprint, password or card) that are bound to one lock
 * user, and lets that user unbind them or open the add page. onCreate reads the slave handle,
 * credential type and user index from the intent. onResume asks cmdHandler to refresh, which calls
 * refreshUI. refreshUI filters the lock's user_manage array into mLockList, sorts it and shows it
 * through one adapter. A delete goes from the adapter to a confirm dialog, then through cmdHandler
 * to sendDeleteCmd, and the lock's unbind result comes back as event 1226 or 1227 in
 * CallbackHandler.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageBindParam;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @ClassName HutlonLockEditActivity
 * @Description 套接门锁 - 指纹/密码/卡 编辑
 */

public class HutlonLockEditActivity extends BaseActivity implements HutlonLockAddEditAdapter.OnDeleteListener {
	private ListView mLvEditLock = null;
	private int handle = 0;
	// 0- 附属用户特征值    1-指纹特征值     2-密码库      3-卡特征值  4-指静脉特征值
	private int type = 0;
	/**
	 * Index of the owning user: only entries whose pindex equals it are listed, and it is sent as
	 * the bind index when unbinding.
	 */
	private int mCurUserIndex = 0;
	private Obj obj = null;
	/**
	 * The adapter keeps this same list, so it is only cleared and refilled in place, followed by
	 * notifyDataSetChanged.
	 */
	private List<HtlUserManageStat> mLockList = new ArrayList<HtlUserManageStat>();
	private HutlonLockAddEditAdapter mAdapter = null;

	/**
	 * doFirst and doLast both go to sendDeleteCmd, so a queued delete is sent whichever path the
	 * handler takes.
	 */
	CommCmdHandler cmdHandler = new CommCmdHandler(){

		@Override
		public void doRefresh() {
			refreshUI();

		}

		@Override
		public void doLast(int type, Object obj) {
			sendDeleteCmd(type, obj);

		}

		@Override
		public void doFirst(int type, Object obj) {
			sendDeleteCmd(type, obj);

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setTitle and setSlaveHandle, because the title depends on type and the
		// handler needs the handle.
		getIntentExtras();

		setContentView(R.layout.activity_htl_add_edit_lock);

		setTitleVisibility(true);

		setTitle(getTitleStr());

		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoAddPage();
			}
		});
		cmdHandler.setRefreshDelayMs(10 * 1000);
		cmdHandler.setSlaveHandle(handle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cmdHandler.doRefreshNow();
	}

	/**
	 * Rebuilds mLockList and returns true only when the slave carries a type-13 RF device with a
	 * non-null user_manage array; otherwise the list is left as it was.
	 */
	private boolean getAndFilterCurLock(){
		boolean initSucc = false;
		obj = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
		if(obj!=null && obj instanceof Slave){
			Slave slave =(Slave) obj;
			HtlUserManageStat[] user_manage = null;
			if(slave!=null && slave.rfdev!=null && slave.rfdev.dev_priv_data != null){
				// 13: Hutlon lock RF device type
				if(slave.rfdev.dev_type == 13){
					HtlLockInfo lockInfo =(HtlLockInfo)slave.rfdev.dev_priv_data;
					user_manage = lockInfo.user_manage;
				}
			}
			if(user_manage != null){
				mLockList.clear();
				for (int i = 0; i < user_manage.length; i++) {
					// An entry needs a non-zero create_id, this user as pindex, and create_id's
					// bits above the low 12 equal to type; e.g. create_id 0x2005 >> 12 = 2 is
					// listed only when type is 2.
					if(user_manage[i].create_id != 0
							&& user_manage[i].pindex == mCurUserIndex 
							&& (user_manage[i].create_id >> 12) == type){
						mLockList.add(user_manage[i]);
					}
				}
				initSucc = true;
			}

		}
		return initSucc;
	}

	final void refreshUI(){
		obj = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
		if(obj!=null){
			checkStatus(0, handle, obj);
		}
		if(getAndFilterCurLock()){
			// Sorts before the adapter is created or notified, so rows always appear in comparator
			// order.
			Collections.sort(mLockList, HtlHelper.createIdCompator);
			// The adapter is built once, on the first successful load, with mode 2 and this
			// activity as delete listener; later refreshes only notify it.
			if(mAdapter == null){
				mAdapter = new HutlonLockAddEditAdapter(this, mLockList, 2);
				mAdapter.setOnDeleteListener(this);
				mAdapter.setCurrentUserIndex(mCurUserIndex);
				mLvEditLock.setAdapter(mAdapter);
			}else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	final void gotoAddPage(){
		Intent addIntent = new Intent(this,HutlonLockAddActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putInt("type", type);
		bundle.putInt("userIndex", mCurUserIndex);
		addIntent.putExtras(bundle);
		startActivity(addIntent);
		// Closes this page, so the add page replaces it in the back stack.
		finish();
	}

	private String getTitleStr() {
		StringBuilder type_desc = new StringBuilder();
		// Type 1 is fingerprint, 2 is password, and 3 or any other value falls back to the card
		// label.
		switch(type){
		case 2:
			type_desc.append(getString(R.string.htl_lock_type_pwd));break;
		case 1:
			type_desc.append(getString(R.string.htl_lock_type_finger));break;
		case 3:
			type_desc.append(getString(R.string.htl_lock_type_card));break;
		default:
			type_desc.append(getString(R.string.htl_lock_type_card));break;
		}
		// Outside Chinese, two spaces separate the type word from the edit word.
		if (!LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)){
			type_desc.append("  ");
		}
		type_desc.append(getString(R.string.common_edit));
		return type_desc.toString();
	}

	private void getIntentExtras(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras, handle, type and user index keep their default of 0.
		if(bundle!=null){
			handle = bundle.getInt("handle");
			type = bundle.getInt("type");
			mCurUserIndex = bundle.getInt("userIndex");
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mLvEditLock = (ListView)subFindViewById(R.id.lv_add_edit_lock);
	}

	@Override
	public void onDelete(HtlUserManageStat stat) {
		// An entry whose index equals its pindex is the user's own entry, so deleting it is
		// refused with an alert.
		if(stat.pindex == stat.index){
			AlertToast.showAlert(this, getString(R.string.htl_delete_self));
		}else{
			showDeleteConfirmDialog(stat);
		}

	}

	/**
	 * Unbinds the credential stat.index from the current user. A non-zero CLib result shows a
	 * failure alert and leaves the list unchanged. Zero removes the row locally right away; the
	 * lock's later result event still triggers a full refresh.
	 */
	final void sendDeleteCmd(int type, Object obj){
		if(obj instanceof HtlUserManageStat){
			HtlUserManageStat stat = (HtlUserManageStat) obj;
			HtlUserManageBindParam bindParam = new HtlUserManageBindParam();
			bindParam.index = (short) mCurUserIndex;
			bindParam.cindex = stat.index;
			if (0 != CLib.ClHtlUserManageSetUnbind(handle, bindParam)) {
				AlertToast.showAlert(this, getString(R.string.htl_tip_unbind_fail));
			} else {
				Log.Activity.i("delete lock,index = " + mCurUserIndex + ",lock_index = " + (int) stat.index);
				mLockList.remove(stat);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void showDeleteConfirmDialog(final HtlUserManageStat stat){
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56)*2);
		dialog.setMsg(getString(R.string.htl_lock_delete_tip));
		dialog.setMsgSize(18);
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the chosen entry with event type 1 to the handler, which ends in
				// sendDeleteCmd.
				cmdHandler.onHappened(1, stat);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.common_cancle),new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle,err_no));
		super.CallbackHandler(event, obj_handle, err_no);
		// Events 1, 2, 3 and 11 re-read the slave for checkStatus; event 4 asks the handler for a
		// command refresh; 1226 and 1227 are unbind success and failure, and each reloads the list
		// and shows an alert.
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 11:
			obj = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
			if(obj!=null){
				checkStatus(event, obj_handle, obj);
			}
			break;
		case 4:
			cmdHandler.doCmdRefresh();
			break;
		case 1226:
			cmdHandler.doRefreshNow();
			AlertToast.showAlert(this, getString(R.string.htl_tip_unbind_success));
			break;
		case 1227:
			cmdHandler.doRefreshNow();
			AlertToast.showAlert(this, getString(R.string.htl_tip_unbind_fail));
			break;
		}

	}
}
