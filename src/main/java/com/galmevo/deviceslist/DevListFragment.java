/*
 * Shows the user's devices as an expandable, swipeable list, grouped either by device or by
 * gateway. Lifecycle events and device callbacks all go through refreshUI. refreshUI rebuilds the
 * shared mGroupList and mChildList through ListDataHelper and then pushes them to a DevListAdapter
 * that is created on first use. The list header holds a shortcut child fragment, a colored mask
 * and two switch buttons. Scrolling fades the mask and reports to the host activity. Taps on
 * groups, children, swipe menus and row controls go either to SwipeRightClickHelper or to
 * DevClassicListActivity, which receives the serial numbers of the group's devices.
 */
package com.galmevo.deviceslist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.deviceslist.adapter.DevListAdapter;
import com.galmevo.deviceslist.data.ListDataHelper;
import com.galmevo.deviceslist.data.SwipeRightClickHelper;
import com.galmevo.deviceslist.shortcut.ShortcutFragment;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkage.label.DevLabelItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Registers itself as scroll, group-click and child-click listener of its own list.
 */
public class DevListFragment extends BaseCallbackFragment implements AbsListView.OnScrollListener
						, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	/**
	 * Values of mCurrentType; they pick which ListDataHelper filter fills the lists and are passed
	 * to the adapter through setFrom.
	 */
	public static final int FRAGMENT_TYPE_DEVICES = 1;//设备分组
	public static final int FRAGMENT_TYPE_GATES = 2;//网关分组
	SwipeListView mSwipeListView = null;
	private DevListAdapter mLabelDevAdapter = null;
	/**
	 * These two list objects are handed to the adapter, so refreshData refills them in place
	 * rather than replacing them; mChildList entry i holds the children of group i.
	 */
	List<DevLabelItem> mGroupList = new ArrayList<>();
	List<List<DevLabelItem>> mChildList = new ArrayList<>();
	/**
	 * A refresh requested within this many milliseconds of the last rebuild is turned into one
	 * rebuild REFRESH_TIME_DELAY milliseconds later.
	 */
	private static final int REFRESH_TIME_MIN = 2000;
	private static final int REFRESH_TIME_DELAY = 500;
	private Handler mHandler = new Handler();
	private int mCurrentType = FRAGMENT_TYPE_DEVICES;
	/**
	 * Setting this to 0 makes the next refreshUI rebuild at once, since the elapsed time then far
	 * exceeds REFRESH_TIME_MIN.
	 */
	private long lastRefreshTime;
	/**
	 * The mask reaches MAX_ALPHA when fully scrolled away, and reports covered once more than
	 * COVER_TRIGGER_VALUE of its height is hidden.
	 */
	private static final int MAX_ALPHA = 200;
	private static final float COVER_TRIGGER_VALUE = 0.3f;

	//快捷按钮布局
	private ShortcutFragment mFragmentQuickBtn;
	private View mHeaderView;

	/**
	 * Loaded in initSubView; only its RGB parts are reused for the mask tint.
	 */
	private int mMainColor;
	View mMaskView;
	private Rect mMaskRect = new Rect();
	/**
	 * Set from the host activity in onAttach and cleared in onDetach, so callers check it for
	 * null.
	 */
	OnStatisticCoveredListener mCoverListener;
	private LinearLayout mLayoutTag;
	private Button mBtnSwitchLeft, mBtnSwitchRight;

	public static DevListFragment createNewInstance() {
		DevListFragment result = new DevListFragment();
		return result;
	}

	/**
	 * The host activity must implement this, because onAttach casts the activity to it and throws
	 * ClassCastException otherwise.
	 */
	public interface OnStatisticCoveredListener {
		/**
		 * 透明度改变的回调
		 * @param triggered			是否超过阀值
		 */
		void onCovered(boolean triggered);

		/**
		 * Mask点击的回调
		 * @param event					事件
		 * @param eventX				相对于屏幕的x值
		 * @param eventY				相对于屏幕的y值
		 */
		boolean onMaskClick(MotionEvent event, int eventX, int eventY);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The mask tint is recomputed only when the scroll state changes, since onScroll is empty.
		// Example: a mask 200 px high with a visible-rect top of 100 gives 0.5, alpha 100, and
		// covered true because 0.5 > 0.3.
		mMaskView.getLocalVisibleRect(mMaskRect);
		int top = mMaskRect.top;
		if (top >= 0) {
			int maskHeight = mMaskView.getHeight();
			float currentVal = top * 1.0f / maskHeight;
			int argb = Color.argb((int) (currentVal * MAX_ALPHA), Color.red(mMainColor), Color.green(mMainColor), Color.blue(mMainColor));
			mMaskView.setBackgroundColor(argb);
			if (mCoverListener != null) {
				if (currentVal > COVER_TRIGGER_VALUE) {
					mCoverListener.onCovered(true);
				} else {
					mCoverListener.onCovered(false);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCoverListener = (OnStatisticCoveredListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCoverListener = null;
	}

	@Override
	protected int setContentView() {
		return R.layout.layout_main_dev_list_fragment;
	}

	@Override
	protected void initSubView() {
		mMainColor = getResources().getColor(R.color.main_color);

		mSwipeListView = (SwipeListView) findViewById(R.id.slv_main_dev_list);
		mSwipeListView.setDividerHeight(0);
		// The header is added here, before notifyDataChanged first sets the adapter.
		mHeaderView = LayoutInflater.from(CLibApplication.getAppContext()).
				inflate(R.layout.layout_main_list_header, null, false);
		mSwipeListView.addHeaderView(mHeaderView);

		mFragmentQuickBtn = ShortcutFragment.createNewInstance();
		// commitAllowingStateLoss lets the commit go through even if the fragment state was
		// already saved.
		getChildFragmentManager().beginTransaction().replace(R.id.short_cut_fragment, mFragmentQuickBtn).commitAllowingStateLoss();

		mMaskView = mHeaderView.findViewById(R.id.view_main_dev_list_mask);
		mLayoutTag = (LinearLayout) mHeaderView.findViewById(R.id.ll_main_list_tag_area);
		mBtnSwitchLeft = (Button) mHeaderView.findViewById(R.id.btn_switch_left);
		mBtnSwitchRight = (Button) mHeaderView.findViewById(R.id.btn_switch_right);
		super.setSubViewOnClickListener(mBtnSwitchLeft);
		super.setSubViewOnClickListener(mBtnSwitchRight);
		// Touches on the mask are handed to the host with screen coordinates. The menu to serve is
		// full-screen, so coordinates relative to the mask would be wrong.
		mMaskView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// x-y为相对MASK的坐标，而需要响应的测滑菜单是全屏的，所有这里需要用屏幕的绝对位置给HostActivity去分发处理
				int[] absolutePos = new int[] {0, 0};
				// Example: mask at screen (0, 300) and a touch at (40, 20) inside it are reported
				// as (40, 320).
				mMaskView.getLocationOnScreen(absolutePos);

				if (mCoverListener != null) {
					return mCoverListener.onMaskClick(event, (int)(absolutePos[0] + event.getX()), (int)(absolutePos[1] + event.getY()));
				}
				// Without a listener the touch is not consumed.
				return false;
			}
		});
		mSwipeListView.setOnScrollListener(this);
		// Selects the left button to match the default mCurrentType of FRAGMENT_TYPE_DEVICES.
		setDefualt();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onSubViewClick(View v) {
		super.onSubViewClick(v);
		if (v.getId() == R.id.btn_switch_left) {//设备
			setLeftSwitchSelected(true);
			mCurrentType = FRAGMENT_TYPE_DEVICES;
			// Resetting the stamp forces an immediate rebuild with the new grouping instead of a
			// throttled one.
			lastRefreshTime = 0;
			refreshUI();
		} else if (v.getId() == R.id.btn_switch_right) {//网关
			setLeftSwitchSelected(false);
			mCurrentType = FRAGMENT_TYPE_GATES;
			lastRefreshTime = 0;
			refreshUI();
		}
	}

	private void setDefualt() {
		setLeftSwitchSelected(true);
	}

	private void setLeftSwitchSelected(boolean left) {
		mBtnSwitchLeft.setSelected(left);
		mBtnSwitchRight.setSelected(!left);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume forces an immediate rebuild.
		lastRefreshTime = 0;
		refreshUI();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops any pending delayed rebuild so it cannot run after the fragment stops.
		mHandler.removeCallbacks(mDelayRefreshRunable);
	}

	/**
	 * 回调过于频繁时延时刷新
	 * */
	Runnable mDelayRefreshRunable = new Runnable() {
		@Override
		public void run() {
			// Calls refreshData directly, bypassing the throttle check in refreshUI.
			refreshData();
			notifyDataChanged();
		}
	};

	/**
	 * Example: 1500 ms after the last rebuild, 1500 is not > 2000, so any pending run is replaced
	 * by one 500 ms later. A burst of calls keeps pushing that run back until 500 ms after the
	 * last call.
	 */
	private void refreshUI() {
		if (isAttached()) {
			long differ = System.currentTimeMillis() - lastRefreshTime;
			if (differ > REFRESH_TIME_MIN) {
				// Cancels a pending delayed run so the same rebuild is not done twice.
				mHandler.removeCallbacks(mDelayRefreshRunable);
				refreshData();
				notifyDataChanged();
			} else {
				mHandler.removeCallbacks(mDelayRefreshRunable);
				mHandler.postDelayed(mDelayRefreshRunable, REFRESH_TIME_DELAY);
			}
		}
	}
	/**
	 * Fills fresh local lists first and copies them into the shared lists only after the helper
	 * returns. If mCurrentType matches neither type, the shared lists end up empty.
	 */
	final synchronized void refreshData() {
		if (!isAttached()) {
			return;
		}

		ArrayList<DevLabelItem> groupList = new ArrayList<>();
		ArrayList<List<DevLabelItem>> childList = new ArrayList<>();
		if (mCurrentType == FRAGMENT_TYPE_DEVICES) {
			//设备数据填充
			ListDataHelper.getInstance().filterDevToGroup(getContext(), groupList, childList);
		} else if(mCurrentType == FRAGMENT_TYPE_GATES){
			//网关数据填充
			ListDataHelper.getInstance().filterGwDevToGroup(getContext(), groupList, childList);
		}
		mGroupList.clear();
		mGroupList.addAll(groupList);
		mChildList.clear();
		mChildList.addAll(childList);
		lastRefreshTime = System.currentTimeMillis();
	}

	/**
	 * Only groups are checked, so a list with groups but no children counts as non-empty.
	 */
	public boolean isDevListEmpty() {
		return mGroupList == null || mGroupList.isEmpty();
	}

	final void notifyDataChanged() {
		// The first call builds the adapter over the shared lists and wires every listener; later
		// calls only notify it of changes.
		if (mLabelDevAdapter == null) {
			mLabelDevAdapter = new DevListAdapter(getContext(), true,
					mGroupList, mChildList);
			mLabelDevAdapter.setSwipeListView(mSwipeListView);
			mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
			mSwipeListView.setAdapter(mLabelDevAdapter);
			mLabelDevAdapter.setOnGroupSwipeItemClickListener(groupSlideListener);
			mLabelDevAdapter.setOnChildSwipeItemClickListener(childSildeListener);
			mLabelDevAdapter.setRightImgClickListener(rightImgClickListener);
			mLabelDevAdapter.setRightTextClickListener(rightTextClickListener);
			mSwipeListView.setOnGroupClickListener(this);
			mSwipeListView.setOnChildClickListener(this);
		} else {
			mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
			mLabelDevAdapter.notifyDataSetChanged();
		}
		// Set on every call, so the adapter sees the new type right after a switch.
		mLabelDevAdapter.setFrom(mCurrentType);

		// The tag area is hidden while there are no groups.
		if (isDevListEmpty()){
			mLayoutTag.setVisibility(View.GONE);
		} else {
			mLayoutTag.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCallback(int msgId, int handle, int para) {
		// Every callback is first forwarded to the shortcut fragment while it is attached.
		if (mFragmentQuickBtn != null && mFragmentQuickBtn.isAttached()) {
			mFragmentQuickBtn.onCallback(msgId, handle, para);
		}
		// These message ids only request a refresh, which goes through the throttle.
		switch (msgId) {
		case 1:
		case 2:
		case 4:
		case 901:
		case 2102:
		case 2105:
			refreshUI();
			break;
		case 39: // 设备升级返回
			DevInfo devInfo = null;
			// The device checked is the master device of the user found by the callback handle.
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) {
				devInfo = user.getMasterDeviceInfo();
			}
			if (devInfo != null && devInfo.upInfo != null) {
				// The success toast needs both para of at least 100 and an upgrade status of 6.
				if (para >= 100 && devInfo.upInfo.getCurrentStatus() == 6) {
					AlertToast.showAlert(getContext(), getString(R.string.v3_upgrate_ok));
					devInfo.upInfo.resetStatus();//如果升级成功，需要重置状态，否则会一直弹出升级成功
				}
			}
			refreshUI();
			break;
		// Opens SmartSocketEditInfoActivity for the device handle, marks the launch as coming from
		// the control bar, and shows a centered alert.
		case 1261:
			Intent intent = new Intent(getContext(), SmartSocketEditInfoActivity.class);
			intent.putExtra("dev_handle", handle);
			intent.putExtra("isFromControlerBar", true);
			startActivity(intent);
			AlertToast.showAlertCenter(getContext(), getString(R.string.v3_board_unmatch));
			break;
		default:
			break;
		}
	}

	@Override
	public void onCommunityChanged() {
		if (mFragmentQuickBtn != null && mFragmentQuickBtn.isAttached()) {
			mFragmentQuickBtn.onCommunityChanged();
		}
		// A community change forces an immediate rebuild after the shortcut fragment has been
		// told.
		lastRefreshTime = 0;
		refreshUI();
	}


	private BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> groupSlideListener =
			new BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem>() {
			@Override
			public void onItemClick(DevLabelItem item, int index, String menuText) {
				// 父节点左右滑动
				index = mGroupList.indexOf(item);
				if (index >= 0) {
					SwipeRightClickHelper.getInstance().onclickSwipeGroupHelp(getActivity(), mChildList, index,
							item, menuText);
				}
				// The swipe is closed whether or not an action ran.
				mSwipeListView.cancelSwipe();
			}
	};

	private BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> childSildeListener =
			new BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem>() {
		@Override
		public void onItemClick(DevLabelItem item, int index, String menuText) {
			// 子节点左右滑动
			SwipeRightClickHelper.getInstance().onclickSwipeChildHelp(getActivity(), item, menuText);
			mSwipeListView.cancelSwipe();
		}
	};

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// While a row is in a swiped state, a tap does not navigate.
		if (mSwipeListView.isPreSwiped()){
			return false;
		}
		// 子节点选中去设备详情
		DevLabelItem child = mChildList.get(groupPosition).get(childPosition);
		if (child == null){
			return false;
		}
		
		SwipeRightClickHelper.getInstance().onclickItemeHelp(getActivity(), child);
		return true;
	}


	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		if (mSwipeListView.isPreSwiped()){
			return false;
		}

		onClickGroup(mGroupList.get(groupPosition), groupPosition);
		//返回false, 保持父节点收缩状态
		return false;
	}

	/**
	 * 父节点选中去设备详情
	 * */
	final void onClickGroup(DevLabelItem group, int position) {
		// A null group is ignored.
		if (group == null){
			return;
		}
		
		// 如果为网关分组/未连接设置/局域网设备。需要做多网关处理
		HashSet<Long> set = new HashSet<>();

		Intent intent = new Intent(CLibApplication.getAppContext(), DevClassicListActivity.class);
		intent.putExtra("type", group.devType);
		if (group.wuDev != null) {
			intent.putExtra("devAttr", group.wuDev.getDevAttribute());
		}

		// For device grouping and for the LAN and unbind groups, the serials come from the group's
		// children. For gateway grouping, they are the gateway's objects that belong to it,
		// excluding the gateway's own serial.
		if (mCurrentType == FRAGMENT_TYPE_DEVICES
				|| group.devType == DevLabelItem.TYPE_DEV_SCAN_LAN
				|| group.devType == DevLabelItem.TYPE_DEV_UNBIND) {
			List<DevLabelItem> childs = mChildList.get(position);
			if (childs != null && childs.size() > 0) {
				for (DevLabelItem child : childs) {
					if (child != null) {
						set.add(child.sn);
					}
				}
			}

			if (group.devType == DevLabelItem.TYPE_DEV_UNBIND) {
				intent.putExtra("name", getString(R.string.f_list_unbind_name));
			} else if (group.devType == DevLabelItem.TYPE_DEV_SCAN_LAN) {
				intent.putExtra("name", getString(R.string.f_list_lan_name));
			} else {
				intent.putExtra("name", group.devName);
				intent.putExtra("wuGroup", group.wuDev.getDevGroup());
			}
		} else if (mCurrentType == FRAGMENT_TYPE_GATES){
			//网关分组时, 收集网关下的子设备
			if (group.devInfo != null && group.devInfo.objs != null) {
				for (Obj aobj: group.devInfo.objs) {
					if (aobj != null &&
							aobj.slaveBelongsGateway()
							&& aobj.sn != group.devInfo.sn) {
						set.add(aobj.sn);
					}
				}
			}

			if (group.devInfo != null) {
				intent.putExtra("name", group.devInfo.getShowName());
			}
		}


		// Nothing is launched when no serial was collected. The HashSet drops duplicate serials,
		// and the array follows set iteration order, not list order.
		if (set.size() != 0) {
			long []temp = new long[set.size()];
			Object[] obj = set.toArray();
			for (int i = 0; i < set.size(); ++i) {
				if ((obj[i] instanceof Long)) {
					temp[i] = (Long)obj[i];
				}
			}
			intent.putExtra("strsSns", temp);
			if (getActivity() != null) {
				getActivity().startActivity(intent);
			}
		}
	}

	private DevListAdapter.OnItemRightImgClickListener rightImgClickListener = new DevListAdapter.OnItemRightImgClickListener() {
		@Override
		public void onItemRightImgClick(DevLabelItem dev, int position) {
			if (dev != null) {
				// Rows of a device or gateway group open the class list as a group tap would; all
				// other rows go to the item helper.
				if (dev.groupType == DevLabelItem.TYPE_GROUP_DEV
						|| dev.groupType == DevLabelItem.TYPE_GROUP_GATE) {
					onClickGroup(dev, position);
				} else {
					SwipeRightClickHelper.getInstance().onclickItemeHelp(getActivity(), dev);
				}
			}
		}
	};

	private DevListAdapter.OnItemRightTextClickListener rightTextClickListener = new DevListAdapter.OnItemRightTextClickListener() {
		@Override
		public void onItemRightTextClick(DevLabelItem dev) {
			// Only devices that carry upgrade info are passed on to setUpgradeCallback.
			if (dev != null && dev.devInfo != null && dev.devInfo.upInfo != null){
				SwipeRightClickHelper.getInstance().setUpgradeCallback(dev.devInfo);
			}
		}
	};
}
