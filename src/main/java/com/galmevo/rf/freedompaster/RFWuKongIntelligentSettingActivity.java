/*
 * Shows a settings list for one RF device: timer, LED mode with three expandable choices,
 * orientation, on/off check and address, each item stored as a Bundle in mListData under its ITEM_
 * id. onCreate resolves the device from the intent's handle and fills the Bundles. refresh (from
 * onResume or callback action 4) reloads the stat, rewrites the affected Bundles and notifies
 * ListAdapter, which shows only items flagged visible by mapping list positions to ids. After the
 * user changes the LED mode or address, the change is sent at once and postDelayRefresh holds off
 * reloads for REFRESH_SPACE milliseconds.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFWuKongDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 智能设置界面：定时、led模式、方向调节、开关校验、拨码地址设置
 */
public class RFWuKongIntelligentSettingActivity extends BaseActivity {
	
	private ListView mListView;
	/**
	 * Created lazily by the first refreshUi, so it is null until onResume runs refresh.
	 */
	private ListAdapter mListAdapter;
	/** 设备句柄*/
	int mHandle;
	/** Rf_wukong stat*/
	RfWukongStat rfWukongStat;
	private Slave mSlave;
	private RFWuKongDev rfWuKongDev;
	private boolean mShowTitle;
	
	/**
	 * Ids 0..7 double as SparseArray keys and as indexes in mapRealPosition and
	 * getListDataVisibleCount, so they must stay contiguous from 0.
	 */
	private final int ITEM_TIMER = 0;
	/** 控制led灯*/
	private final int ITEM_LED_CONTROL = 1;
	/** 智能调节led灯*/
	private final int ITEM_LED_SMART = 2;
	/** 关闭led灯*/
	private final int ITEM_LED_CLOSE = 3;
	/** 开启led灯*/
	private final int ITEM_LED_OPEN = 4;
	/** 方向调节 */
	private final int ITEM_ORIENTATION = 5;
	/**开关校验 */
	private final int ITEM_ONOFF_CHECK = 6;
	/** 拨码设置位置 */
	private final int ITEM_POSITION_SET = 7;
	
	private final String KEY_WHICH = "comm.list.item.key";
	private final String KEY_ICON_RES = "comm.list.item.ic";
	private final String KEY_TITLE = "comm.list.item.title";
	private final String KEY_SUB_TITLE = "comm.list.item.sub_title";
	private final String KEY_STATUS_VALUE = "comm.list.item.refresh";
	private final String KEY_GROUP_ITEM = "com.list.item.group";
	/**
	 * For child rows this marks the selected mode; for the LED_CONTROL group row it is read as the
	 * expanded flag that picks the arrow icon.
	 */
	private final String KEY_CHILD_SELECTED = "com.list.item.selected";
	/**
	 * Hidden rows are skipped by the adapter; a missing flag counts as visible.
	 */
	private final String KEY_ITEM_VISIBLE = "comm.list.item.visible";
	
	private SparseArray<Bundle> mListData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		// The slave must resolve before rfWuKongDev and initListData run, since both read mSlave
		// and rfWukongStat.
		if(!initOrRefreshSlave()){
			finish();
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return ;		
		}
		rfWuKongDev = (RFWuKongDev) ShareData.getDevTypeCallback().getDevTypeClass(mSlave.dev_type, mSlave.ext_type);
		// Created before initListData, which writes every item into it.
		mListData = new SparseArray<Bundle>();		
		setContentView(R.layout.layout_comm_list);
		setTitleVisibility(mShowTitle);

		initListData();
	}
	

	@Override
	protected void initSubView() {
		super.initSubView();
		mListView = (ListView) findViewById(R.id.list_view);
		setTitle(getString(R.string.v3_tab_intell));
	}

	/**
	 * 整理列表数据
	 */
	private void initListData() {
		// Status values start empty so the first refreshLedSwitch sees a change and fills in the
		// LED label.
		initListItemGroupData(ITEM_TIMER, R.drawable.img_aplug_intell_timer, getString(R.string.common_timer), false, "");
		initListItemGroupData(ITEM_LED_CONTROL, R.drawable.img_aplug_intell_ledswitch, getString(R.string.v3_led_mode_ctl), false, "");
		// The three LED choices start hidden, so the LED group starts collapsed.
		initListItemChildData(ITEM_LED_SMART, getString(R.string.v3_led_mode_smart), getString(R.string.v3_led_mode_smart_desc), true, false);
		initListItemChildData(ITEM_LED_CLOSE, getString(R.string.v3_led_mode_off), getString(R.string.v3_led_mode_off_desc), true, false);
		initListItemChildData(ITEM_LED_OPEN, getString(R.string.v3_led_mode_on), getString(R.string.v3_led_mode_on_desc), true, false);
		initListItemGroupData(ITEM_ORIENTATION, R.drawable.rf_wukong_intell_orient_ic, getString(R.string.rf_wukong_adjust_orientation), false
				, "", rfWuKongDev.isSupportOrientation());
		initListItemGroupData(ITEM_ONOFF_CHECK, R.drawable.rf_wukong_intell_onoff_ic, getString(R.string.rf_wukong_onoff_check), false, ""
				, rfWuKongDev.isSupportOnoffCheck());
		// An icon id of 0 makes buildItemNoSubDescStyle1 hide the icon view.
		initListItemGroupData(ITEM_POSITION_SET, 0, getString(R.string.rf_wukong_addr_set), false, String.valueOf(rfWukongStat.getAddr())
				, rfWuKongDev.isSupportAddrSet());
	}
	
	

	/**
	 * 设置父列表数据
	 * 
	 * @param which 标识
	 * @param icRes 图片资源
	 * @param title 标题
	 * @param isExpand 默认是否展开
	 */
	private void initListItemGroupData(int which, int icRes, String title, boolean isExpand, 
			String statValue) {
		initListItemData(which, icRes, title, null, statValue, isExpand, true, true);
	}

	private void initListItemGroupData(int which, int icRes, String title, boolean isExpand, 
			String statValue, boolean visible) {
		initListItemData(which, icRes, title, null, statValue, isExpand, true, visible);
	}

	/**
	 * 设置子列表数据
	 * 
	 * @param which 标识
	 * @param title 标题
	 * @param desc 描述
	 * @param isChecked 是否被选中
	 */
	private void initListItemChildData(int which, String title, String desc, boolean isChecked, boolean visible) {
		initListItemData(which, 0, title, desc, null, isChecked, false, visible);
	}

	/**
	 * 设置列表数据 {@link #setListItemData(int, Bundle)}
	 * 
	 * @param which 标识
	 * @param icRes 图片资源
	 * @param title 标题
	 * @param desc 描述
	 * @param sValue 状态文字
	 * @param isChecked 是否被选中 (子列表专用)
	 * @param isGroup 是否为父列表
	 */
	private void initListItemData(int which, int icRes, String title, String desc, String sValue
			, boolean isChecked, boolean isGroup, boolean visible) {
		// getListItemData hands back a fresh Bundle for a new id; setListItemData then stores it,
		// so creation and later updates share one path.
		Bundle data = getListItemData(which);
		data.putInt(KEY_ICON_RES, icRes);
		data.putInt(KEY_WHICH, which);
		data.putString(KEY_TITLE, title);
		data.putString(KEY_SUB_TITLE, desc);
		data.putString(KEY_STATUS_VALUE, sValue);
		data.putBoolean(KEY_ITEM_VISIBLE, visible);
		data.putBoolean(KEY_GROUP_ITEM, isGroup);
		data.putBoolean(KEY_CHILD_SELECTED, isChecked);
		setListItemData(which, data);
	}

	/**
	 * Without extras, mHandle stays 0 and mShowTitle false.
	 */
	private void getExtraData() {
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			mHandle = extras.getInt("handle", 0);
			mShowTitle = extras.getBoolean("ShowTitle");
		}
	}

	/**
	 * 初始化或刷新遥控器对象
	 */
	private boolean initOrRefreshSlave() {
		// If the handle no longer resolves, rfWukongStat keeps its previous value, or becomes an
		// empty RfWukongStat, and this returns false.
		mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		if(mSlave != null) {
			rfWukongStat = RfWukongStat.getRFWukongStat(mSlave);
		}
		if(rfWukongStat == null) {
			rfWukongStat = new RfWukongStat();
		}
		// False only when the slave no longer resolves; onCreate then takes the offline branch.
		return mSlave != null && rfWukongStat != null;
	}
	
	final void refreshUi(boolean isForce) {
		// Checks run before the adapter is built, so a finishing activity never gets one.
		if (rfWukongStat == null) return;
		boolean needRefresh = false;
		if(isFinishing()) return;
		if(mListAdapter == null) {
			needRefresh = true;
			mListAdapter = new ListAdapter();
			mListView.setAdapter(mListAdapter);
		}
		// Both refresh calls sit to the left of || so they always run and update their Bundles;
		// with them on the right, short-circuiting would skip those updates once needRefresh was
		// already true.
		needRefresh = refreshLedSwitch() || needRefresh || isForce;
		// refreshAddr returns true whenever the device supports address setting, so such devices
		// redraw on every refresh.
		needRefresh =  refreshAddr() || needRefresh;
		
		if (needRefresh) {
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 为false时暂停刷新，见 {@link #postDelayRefresh()}
	 */
	boolean mRefreshEnable = true;
	final void refresh() {
		// False while postDelayRefresh's window is open; the delayed runnable re-enables it and
		// calls this again.
		if (!mRefreshEnable) return;
		// If the slave no longer resolves, the list is left as it was.
		if (initOrRefreshSlave()) {
			refreshUi(false);
		}
	}
	
	/**
	 * 尽量在主线程调用
	 */
	private boolean refreshLedSwitch() {
		boolean needRefresh = false;
		Bundle ledSelectItem = getListItemData(ITEM_LED_CONTROL);
		Bundle ledSmartModeItem = getListItemData(ITEM_LED_SMART);
		Bundle ledCloseModeItem = getListItemData(ITEM_LED_CLOSE);
		Bundle ledOpenModeItem = getListItemData(ITEM_LED_OPEN);
		String ledState = getCurrentLedMode(rfWukongStat.led_mode);
		// Only the group's status text decides whether a redraw is needed; selection flags are
		// rewritten every time without affecting the result.
		needRefresh = !ledState.equals(ledSelectItem.getString(KEY_STATUS_VALUE));
		
		if (needRefresh) {
			ledSelectItem.putString(KEY_STATUS_VALUE, ledState);
		}
		
		// The LED_CLOSE row is visible exactly when the group is expanded (see
		// setLedItemsVisible), so its visibility becomes the group's expanded flag.
		ledSelectItem.putBoolean(KEY_CHILD_SELECTED, ledCloseModeItem.getBoolean(KEY_ITEM_VISIBLE));
		
		ledSmartModeItem.putBoolean(KEY_CHILD_SELECTED, isLedSmartMode(rfWukongStat.led_mode));
		
		ledCloseModeItem.putBoolean(KEY_CHILD_SELECTED, isLedCloseMode(rfWukongStat.led_mode));
		
		ledOpenModeItem.putBoolean(KEY_CHILD_SELECTED, isLedOpenMode(rfWukongStat.led_mode));
		return needRefresh;
	}
	
	
	/**
	 * 是否为智能模式
	 */
	private boolean isLedSmartMode(byte ledMode) {
		// Mode 1 counts as smart only on devices that support it; otherwise it falls through to
		// the close mode.
		return (ledMode == 1) && rfWuKongDev.isSupportLedSmartMode();
	}

	/**
	 * 是否为打开模式
	 */
	private boolean isLedOpenMode(byte ledMode) {
		return (ledMode == 3) && rfWuKongDev.isSupportLedOpenMode();
	}
	
	/**
	 * 是否为关闭模式
	 */
	private boolean isLedCloseMode(byte ledMode) {
		// Any mode that is neither supported smart nor supported open counts as close, e.g. 2, 0,
		// or 3 on a device without open support.
		return !isLedSmartMode(ledMode) && !isLedOpenMode(ledMode);
	}
	
	/**
	 * 获取led当前选中模式的文字
	 */
	private String getCurrentLedMode(byte ledMode) {
		// Defaults to the off label, matching isLedCloseMode's catch-all.
		int resId = R.string.v3_led_mode_off;
		if(isLedSmartMode(ledMode)) {
			resId = R.string.v3_led_mode_smart;
		}else if(isLedOpenMode(ledMode)) {
			resId = R.string.v3_led_mode_on;
		}
		return getString(resId);
	}
	
	private boolean refreshAddr() {
		boolean needRefresh = false;
		if (rfWuKongDev.isSupportAddrSet()) {
			needRefresh = true;
			getListItemData(ITEM_POSITION_SET).putString(KEY_STATUS_VALUE, String.valueOf(rfWukongStat.addr));
		}
		return needRefresh;
	}
	
	final Bundle getListItemData(int which) {
		// An id not in mListData returns a new unstored Bundle, so writes to it are lost.
		return mListData.get(which, new Bundle());
	}
	
	private void setListItemData(int which, Bundle data) {
		mListData.put(which, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}
	
	@Override
	protected void CallbackHandler(int actionID, int param1, int param2) {
		super.CallbackHandler(actionID, param1, param2);
		switch (actionID) {
		// Action 4 triggers the same reload as onResume.
		case 4:
			refresh();
			break;
		default:
			break;
		}
	}
	
	private View buildItemNoSubDescStyle1(ViewGroup parent, String title, String desc
			, int icRes, boolean isExpand) {
		ViewGroup itemView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_comm_list_item_style2, parent, false);
		ImageView imgvIc = (ImageView) itemView.findViewById(R.id.imgv_item_ic);
		TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_item_title);
		TextView tvValue = (TextView) itemView.findViewById(R.id.tv_item_desc);
		ImageView imgvInfo = (ImageView) itemView.findViewById(R.id.imgv_item_info_ic);
		// isExpand picks the down arrow; otherwise the collapsed indicator is shown.
		imgvInfo.setImageResource(isExpand ? R.drawable.arrow_down : R.drawable.air_plug_led_expland);
		if(icRes == 0) {
			imgvIc.setVisibility(View.GONE);
		}else {
			imgvIc.setVisibility(View.VISIBLE);
			imgvIc.setImageResource(icRes);
		}
		tvTitle.setText(title);
		tvValue.setText(desc);
		return itemView;
	}
	
	private View buildItemChildStyle1(ViewGroup parent, String title, String desc,
			boolean isSelected) {
		ViewGroup itemView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_comm_list_sub_item_style1, parent, false);
		ImageView imgvSelected = (ImageView) itemView.findViewById(R.id.tv_item_check);
		TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_item_title);
		TextView tvValue = (TextView) itemView.findViewById(R.id.tv_item_desc);
		imgvSelected.setImageResource(R.drawable.air_plug_led_stat);
		// Unselected child rows hide the check image rather than swapping it.
		imgvSelected.setVisibility(isSelected ? View.VISIBLE : View.GONE);
		tvTitle.setText(title);
		tvValue.setText(desc);
		return itemView;
	}
	
	/**
	 * Turns a visible list position into an item id by counting hidden ids at or before it.
	 * Example: with LED children 2..4 hidden and the rest visible, position 2 passes ids 0 and 1,
	 * bumps to 3, 4 and 5 over the hidden ones, and stops at id 5, ORIENTATION.
	 */
	final int mapRealPosition(int virtuleIndex){
		int realIndex = virtuleIndex;
		for (int i = 0; i < mListData.size(); i++) {
			// mListData.get(i) reads by key, which here equals the index because ids run 0..7.
			if(mListData.get(i).getBoolean(KEY_ITEM_VISIBLE, true)) {
				if(i >= realIndex) {
					break;
				}
			}else{
				realIndex ++;
			}
		}
		return realIndex;
	}
	
	private int getListDataVisibleCount() {
		int count = 0;
		for (int i = 0; i < mListData.size(); i++) {
			if (mListData.get(i).getBoolean(KEY_ITEM_VISIBLE, true)) {
				count++;
			}
		}
		return count;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending delayed refresh so it cannot run against a destroyed activity.
		clearDelayRefresh();
	}
	
	private void sendLedStatus() {
		// ctrlSetLedMode takes only the handle, so the new mode has to be in rfWukongStat.led_mode
		// before this call.
		int result = rfWukongStat.ctrlSetLedMode(mHandle);
		if (result != 0) {
			CLib.showRSErro(this, result);
		}
	}
	
	final boolean checkRFWukongStatus() {
		// Shows the no-match toast and returns false when the online check passes and the stat
		// reports an invalid IR id.
		if (checkRFWukongOnlineStatus() && rfWukongStat.isIrIdInvalid()) {
			AlertToast.showAlert(this, getString(R.string.rf_wukong_no_match_remind));
			return false;
		}
		return true;
	}
	
	final boolean checkRFWukongOnlineStatus() {
		if (mSlave == null || mSlave.isOffline() || rfWukongStat == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return false;
		}
		return true;
	}
	
	final void showPositionSetWheel(byte currenWheel) {
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.initWheelVisibleItems(5);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		// The wheel holds addresses 1..16, so item index is address minus 1: address 7 selects
		// index 6.
		attach.wheel1.setAdapter(new NumericWheelAdapter(1, 16));
		// An address of 0 leaves the wheel at its default item.
		if (currenWheel != 0) {
			attach.wheel1.setCurrentItem(currenWheel - 1);
		}
		UIHelper.showDefualtDialog(this, attach, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (rfWukongStat != null) {
					// Converts the picked index back to an address: index 9 gives address 10.
					byte addr = (byte) (1 + attach.wheel1.getCurrentItems());
					if (addr != rfWukongStat.addr) {
						rfWukongStat.addr = addr;
						// The new address is written into the stat first and then sent;
						// refreshUi(true) shows it at once, and the pause stops a reload from
						// replacing the stat with the device's previous value.
						rfWukongStat.setAddr(mHandle);
						refreshUi(true);
						postDelayRefresh();
					}
				}
			}
		}, getString(R.string.rf_wukong_addr_set));
	}
	
	/**
	 * 在 REFRESH_SPACE 时间内暂停状态刷新，之后恢复并刷新
	 */
	final void postDelayRefresh() {
		mRefreshEnable = false;
		if (mRefreshRunable == null) {
			mRefreshRunable = new Runnable() {
				
				@Override
				public void run() {
					mRefreshEnable = true;
					refresh();
				}
			};
		}
		if (mRefreshHandler == null) {
			// Created on the thread that first calls this, and the runnable runs there.
			mRefreshHandler = new Handler();
		}
		// Removing before posting restarts the full 5000 ms window on each new change instead of
		// stacking runnables.
		mRefreshHandler.removeCallbacks(mRefreshRunable);
		mRefreshHandler.postDelayed(mRefreshRunable, REFRESH_SPACE);
	}
	
	private void clearDelayRefresh() {
		if (mRefreshRunable != null && mRefreshHandler != null) {
			mRefreshHandler.removeCallbacks(mRefreshRunable);
		}
	}
	
	private Handler mRefreshHandler;
	private Runnable mRefreshRunable;
	private static final int REFRESH_SPACE =  5000;
	
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return getListDataVisibleCount();
		}

		@Override
		public Object getItem(int position) {
			return getListItemData(mapRealPosition(position));
		}

		@Override
		public long getItemId(int position) {
			// Ids are visible positions, so the same id can denote different items after rows are
			// shown or hidden.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = null;
			// No convertView reuse: each call inflates a new row.
			Bundle data = (Bundle) getItem(position);
			int icRes = data.getInt(KEY_ICON_RES, 0);
			String title = data.getString(KEY_TITLE);
			String desc = data.getString(KEY_SUB_TITLE);
			String sValue = data.getString(KEY_STATUS_VALUE);
			boolean isGroup = data.getBoolean(KEY_GROUP_ITEM, false);
			boolean isChecked = data.getBoolean(KEY_CHILD_SELECTED, false);
			if(isGroup) {
				boolean isExpand = data.getBoolean(KEY_CHILD_SELECTED, false);
				// Group rows show their status value in the description slot.
				itemView = buildItemNoSubDescStyle1(parent, title, sValue, icRes, isExpand);
			}else{
				itemView = buildItemChildStyle1(parent, title, desc, isChecked);
			}
			// The click captures the visible position; it is mapped to an id again at click time.
			setOnItemBarClickListener(position, itemView);
			return itemView;
		}
		
		private void setOnItemBarClickListener(final int position, final View itemView){
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Every row, including the expand toggle, is ignored while the device is
					// offline.
					if(!checkRFWukongOnlineStatus()) return ;
					int realPosition = mapRealPosition(position);
					Bundle data = getListItemData(realPosition);
					switch (data.getInt(KEY_WHICH)) {
					case ITEM_TIMER://定时
					{			
						UIHelper.showRFTimerPage(RFWuKongIntelligentSettingActivity.this, mHandle);
					}
						break;
					case ITEM_LED_CONTROL://led控制
					{
						//展开或折叠Led控制
						boolean isCloseChecked = getListItemData(ITEM_LED_CLOSE).getBoolean(KEY_ITEM_VISIBLE, true);
						// Inverting the current state toggles the LED choices open or closed.
						setLedItemsVisible(!isCloseChecked);
						refreshUi(true);
					}
						break;
					case ITEM_LED_SMART://led智能调节
					{
						setLedStatus((byte)1);
					}
						break;
					case ITEM_LED_CLOSE:
					{
						setLedStatus((byte)2);
					}
						break;
					case ITEM_LED_OPEN:
					{
						setLedStatus((byte) 3);
					}
						break;
					case ITEM_ORIENTATION:
					{
						if ( checkRFWukongStatus()) {
							UIHelper.showRFWukongOrientAdjustActivity(RFWuKongIntelligentSettingActivity.this
									, mHandle);
						}
					}
						break;
					case ITEM_ONOFF_CHECK:
					{
						if(checkRFWukongStatus()) {
							UIHelper.showRFWukongStartAdjustActivity(RFWuKongIntelligentSettingActivity.this, mHandle);
						}
					}
						break;
					case ITEM_POSITION_SET:
					{
						// getAddr seeds the wheel with the current address.
						showPositionSetWheel(rfWukongStat.getAddr());
					}
						break;
					default:
						break;
					}
				}
			});
			
		}
		
		/**
		 * 设置led模式
		 */
		final void setLedStatus(byte ledMode) {
			// Picking the already active mode does nothing, so the list stays expanded.
			if (rfWukongStat.led_mode != ledMode) {
				rfWukongStat.led_mode = ledMode;
				sendLedStatus();
				//点击状态立即响应,以便点击隐藏led模式列表;
				setLedItemsVisible(false);
				refreshUi(true);
				postDelayRefresh();
			}
		}
		
		//是否显示智能调节、关闭和开启led灯 (显示设备支持的条目)
		final void setLedItemsVisible(boolean visible) {
			// LED_CLOSE follows visible alone while the other two also need device support, so
			// LED_CLOSE's visibility always equals the expanded state read back by
			// refreshLedSwitch and the click handler.
			getListItemData(ITEM_LED_SMART).putBoolean(KEY_ITEM_VISIBLE, visible && rfWuKongDev.isSupportLedSmartMode());
			getListItemData(ITEM_LED_OPEN).putBoolean(KEY_ITEM_VISIBLE, visible && rfWuKongDev.isSupportLedOpenMode());
			getListItemData(ITEM_LED_CLOSE).putBoolean(KEY_ITEM_VISIBLE, visible);
		}
	}
}
