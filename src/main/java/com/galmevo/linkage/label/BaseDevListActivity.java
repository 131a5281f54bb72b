/*
 * Abstract screen that shows devices as an expandable, swipeable list of groups and their
 * children, with subclasses supplying the title, tips, empty-view content and, in some models, the
 * devices to show. onCreate reads the intent extras before the layout is set and the title view is
 * built, so mItemModel and mLabelId already hold their passed values there. Each onStart runs
 * refreshUI: initData fills the shared mGroupList and mChildList through LabelHelper according to
 * mItemModel, then notifyDataChanged creates the adapter once or refreshes it. Depending on the
 * model, clicks either open control pages or toggle selection, and shortcut buttons and swipe
 * menus send open/close or defence commands through each item's wuDev.
 */
package com.galmevo.linkage.label;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgLabelExport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 显示设备列表页面的基类
 */
public abstract class BaseDevListActivity extends BaseActivity
		implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
		LabelDevListAdapter.OnItemCheckListener {

	/**
	 * Package-private so other classes in this package can reach the list.
	 */
	SwipeListView mSwipeListView = null;
	private LabelDevListAdapter mLabelDevAdapter = null;
	private RelativeLayout mRlEmptyView = null;
	private TextView mTxtEmptyTips = null;
	private TextView mTxtEmptyDesc = null;
	private ImageView mImgVEmptyIcon = null;
	private LinearLayout mLlShortcut = null;
	private LinearLayout mLlOpen = null;
	private LinearLayout mLlClose = null;
	private LinearLayout mLlDefence = null;
	private LinearLayout mLlOffence = null;

	/**
	 * Parallel to mChildList by index: mGroupList.get(i) is the header row for the children in
	 * mChildList.get(i); onCheck and the click handlers depend on this pairing.
	 */
	List<DevLabelItem> mGroupList = new ArrayList<>();
	private List<List<DevLabelItem>> mChildList = new ArrayList<>();

	/**
	 * Default used only when the intent has no extras; if a bundle exists without "model",
	 * Bundle.getInt returns 0 and replaces this value.
	 */
	protected int mItemModel = LabelDevListAdapter.MODEL_LABEL_DEV_LIST;
	/**
	 * Label whose members are shown; read from the "label_id" extra and looked up in initData.
	 */
	protected short mLabelId = 0;
	// 当前页面标题
	private String mCurTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// 获取传递参数
		getExtraData();

        setContentView(R.layout.activity_label_list);

		setTitleVisibility(true);
		// An empty or absent "title" extra falls back to the generic label-edit string.
		if (!TextUtils.isEmpty(mCurTitle)) {
			setTitle(mCurTitle);
		}else {
			setTitle(getString(R.string.label_edit));
		}
		// 初始化布局
		initTitleView(mItemModel);
    }

    @Override
	protected void onStart() {
    	super.onStart();
		// Refreshing on every onStart re-reads device data each time the screen becomes visible
		// again, for example after returning from a control page.
		refreshUI();
	}

    /**
     * 当EmptyView被点击事件处理
     */
    protected boolean handleEmptyViewClick(View v){
    	// Default consumes the click and does nothing; subclasses override it. It is only wired up
    	// in the two models that set the shortcut views.
    	return true;
    }

    public List<DevInfo> getAllSelectedDev(){
		// Flattens the selected children of all groups in group order, skipping selected items
		// that have no devInfo.
		List<DevInfo> devInfoList = new ArrayList<DevInfo>();
    	for(int i = 0;i < mChildList.size();i++){
    		List<DevLabelItem> childList = mChildList.get(i);
    		for(DevLabelItem deviceItem : childList){
    			if(deviceItem.selected && deviceItem.devInfo != null){
    				devInfoList.add(deviceItem.devInfo);
    			}
    		}
    	}
    	return devInfoList;
    }

    /**
     * 获得选中的所有的sn
     */
    protected ArrayList<Long> getAllSelectedSN(){
    	// Unlike getAllSelectedDev, includes every selected child even when devInfo is null, so
    	// the two lists can differ in length.
    	ArrayList<Long> ids = new ArrayList<Long>();
    	for(int i = 0;i < mChildList.size();i++){
    		List<DevLabelItem> childList = mChildList.get(i);
    		for(DevLabelItem deviceItem : childList){
    			if(deviceItem.selected){
    				ids.add(deviceItem.sn);
    			}
    		}
    	}

		return ids;
    }

    /**
     * 获取所有选中的item,分类别返回
     */
    @NonNull
    public List<List<DevLabelItem>> getAllSelectItems() {
        // Result holds one list per group that has at least one selected item with both devInfo
        // and wuDev; groups with none are omitted, so result indexes do not match group positions.
        // Nothing selected gives an empty list, never null.
        List<List<DevLabelItem>> selectList = new ArrayList<>();
        for (List<DevLabelItem> itemList : mChildList) {
            List<DevLabelItem> childList = null;
            for (DevLabelItem labelItem : itemList) {
                if (labelItem.selected && labelItem.devInfo != null && labelItem.wuDev != null) {
                    if (null == childList) {
                        childList = new LinkedList<>();
                    }
                    childList.add(labelItem);
                }
            }

            if (null != childList) {
                selectList.add(childList);
            }
        }

        return selectList;
    }

    /**
     * 列表中是否存在设备
     */
	protected boolean devListIsEmpty() {
		// Before the first refresh builds the adapter, the list counts as empty.
		return mLabelDevAdapter == null ? true : mLabelDevAdapter.isEmpty();
	}
	/**
	 * 获取附加数据
	 */
	private void getExtraData() {
		// getExtras can be null when the activity is started without extras; then every field
		// keeps its default.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mItemModel = bundle.getInt("model");
			mLabelId = bundle.getShort("label_id");
			mCurTitle = bundle.getString("title");
			// Subclasses read their own keys from the same bundle after the shared fields are set.
			takeBundleParams(bundle);
        }
	}

    /**
     * 刷新数据
     */
    private void notifyDataChanged(){
    	// 设置Adapter
    	if(mLabelDevAdapter == null){
    		// Built only on the first refresh from the two shared lists; the fields are never
    		// reassigned, and later refreshes only call notifyDataSetChanged.
    		mLabelDevAdapter = new LabelDevListAdapter(this, mGroupList, mChildList);
    		// 关联chkB对应的listView,当chkB选择的时候需要cancle Swipe
    		mLabelDevAdapter.setSwipeListView(mSwipeListView);
    		// The total item count changes whenever the lists are refilled, so it is recomputed on
    		// every refresh.
    		mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
    		mSwipeListView.setAdapter(mLabelDevAdapter);
    		mLabelDevAdapter.setItemModel(mItemModel);
    		// 设置slidemenu goup item点击事件监听
    		mLabelDevAdapter.setOnGroupSwipeItemClickListener(groupSlideListener);
    		// 设置slidemenu child item点击事件监听
    		mLabelDevAdapter.setOnChildSwipeItemClickListener(childSildeListener);

    		// Checkbox taps on the adapter's rows arrive in onCheck below.
    		mLabelDevAdapter.setOnItemCheckListener(this);
    	}else{
    		mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
        	mLabelDevAdapter.notifyDataSetChanged();
    	}
    }

    private boolean initData() {
		// A missing label is replaced by one with an empty member list so the filters below
		// receive a non-null list.
		LnkgLabelExport labelInfo = LabelHelper.getInstance().getCurCommunityLabelById(mLabelId);
		if (labelInfo == null) {
			labelInfo = new LnkgLabelExport();
			labelInfo.devMembers = new ArrayList<>();
		}

		if (mItemModel == LabelDevListAdapter.MODEL_LABEL_DEV_SELECT) {
			// 标签云页面
			LabelHelper.getInstance().filterCurCommunityDevToGroup(this, mGroupList, mChildList,
					labelInfo.devMembers);
			LabelHelper.getInstance().sortGroupAndChildList(mGroupList, mChildList, 1);
		} else if (mItemModel == LabelDevListAdapter.MODEL_LABEL_DEV_LIST) {
			// 标签点击页面
			LabelHelper.getInstance().filterCurLabelDevToGroup(this, mGroupList, mChildList, labelInfo.devMembers);
			LabelHelper.getInstance().sortGroupAndChildList(mGroupList, mChildList, 1);
			// 处理顶部的快捷操作按钮如(打开，关闭...)
			handleShortcut();
		} else if (mItemModel == LabelDevListAdapter.MODEL_APPLI_DEV_SELECT || mItemModel == LabelDevListAdapter.MODEL_COMM_DEV_LIST) {
			// When the subclass returns null or an empty list, the filter is skipped and the two
			// lists are left untouched.
			List<DevInfo> showDevs = obtainShowDevs();
			//添加或移除
			List<Long> preSelectedId = obtainSeletedSn();
			if (null != showDevs && !showDevs.isEmpty()) {
				LabelHelper.getInstance().filterSpecialDevToGroup(this, mGroupList, mChildList, showDevs, preSelectedId);
			}

			// 仅模式3才需要进行shortCut初始化
			if (mItemModel == LabelDevListAdapter.MODEL_COMM_DEV_LIST) {
				handleShortcut();
			}
		}

		// Always true, so every refreshUI ends in notifyDataChanged.
		return true;
    }


    /**
     * 处理顶部的开，关..等组合操作
     */
    private void handleShortcut() {
		// Only ever makes views visible, never hides them. Example: groups with devAttr 1 and 2
		// show both the open/close pair and the defence/offence pair; devAttr 4 alone also shows
		// both.
		boolean isShowOpenClose = false;
		boolean isShowDefenceOffence = false;

		for (DevLabelItem item : mGroupList) {
			// 未显示且设备协议是开关协议
			if (isShowOpenClose == false && (item.devAttr == 1 || item.devAttr == 4)) {
				mLlShortcut.setVisibility(View.VISIBLE);
				mLlOpen.setVisibility(View.VISIBLE);
				mLlClose.setVisibility(View.VISIBLE);
				isShowOpenClose = true;
			}

			// 未显示且设备协议是布防协议
			if (isShowDefenceOffence == false && (item.devAttr == 2 || item.devAttr == 3 ||
					item.devAttr == 4)) {
				mLlShortcut.setVisibility(View.VISIBLE);
				mLlDefence.setVisibility(View.VISIBLE);
				mLlOffence.setVisibility(View.VISIBLE);
				isShowDefenceOffence = true;
			}
		}
    }

    /**
     * Reloads data into the shared lists, then refreshes or creates the adapter.
     */
    protected void refreshUI() {
    	if (initData())
		{
	    	// 通知刷新列表
	    	notifyDataChanged();
		}
    }

    /**
     * 创建ListHeaderView
     */
    private View createHeaderView(String headerTips){
    	// Builds a vertical header: a tip text above a full-width divider.
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	LinearLayout ll = new LinearLayout(this);
    	ll.setOrientation(LinearLayout.VERTICAL);
    	ll.setBackgroundColor(getResources().getColor(R.color.white_95));
    	// 创建TextView
    	TextView headerTxtV = new TextView(this);
    	headerTxtV.setText(headerTips);
    	headerTxtV.setTextColor(getResources().getColor(R.color.black_60));
    	headerTxtV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    	// Padding is given in dp and converted to pixels so it scales with screen density.
    	int left = ScreenUtil.dp2px(this, 16);
    	int top = ScreenUtil.dp2px(this, 20);
    	int right = ScreenUtil.dp2px(this, 16);
    	int bottom = ScreenUtil.dp2px(this, 15);
    	headerTxtV.setPadding(left, top, right, bottom);	
    	// 添加到LinearLayout
    	ll.addView(headerTxtV, layoutParams);
    	//分割线
    	View divideView = new View(this);
    	divideView.setBackgroundColor(getResources().getColor(R.color.black_10));
    	// 2px分割线
    	layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
    	ll.addView(divideView, layoutParams);
    	
    	return ll;
    }

    /**
     * 初始化子控件
     */
    @Override
    protected void initSubView() {
		super.initSubView();
		// Sets up the list, its optional header, the empty view and, in two models, the shortcut
		// bar.
		mSwipeListView = (SwipeListView) subFindViewById(R.id.SwipeListView_label_list);
		// 设置ListView分割线高度
		mSwipeListView.setDividerHeight(0);

		// 添加ListHeaderView
		String headerViewTips = obtainTopTips();
		// The header is added only when the subclass returns non-empty tips.
		if (!TextUtils.isEmpty(headerViewTips)) {
			View headerView = createHeaderView(headerViewTips);
			mSwipeListView.addHeaderView(headerView);
		}

		// ListView的空界面需要处理
		// EmptyView布局容器
		mRlEmptyView = (RelativeLayout) subFindViewById(R.id.rl_label_empty_view);
		// EmptyView界面设备的提示文字
		mTxtEmptyTips = (TextView) subFindViewById(R.id.txt_label_empty_tip);
		// EmptyView界面设备提示的详细描述
		mTxtEmptyDesc = (TextView) subFindViewById(R.id.txt_label_empty_desc);
		// EmptyView界面设备提示的图片
		mImgVEmptyIcon = (ImageView) subFindViewById(R.id.imgv_label_empty_icon);

		// 仅模式0和模式3使用
		if (mItemModel == LabelDevListAdapter.MODEL_LABEL_DEV_LIST || mItemModel == LabelDevListAdapter.MODEL_COMM_DEV_LIST) {
			// 初始化Slide显示模式(打开/关闭/布防/撤防)
			mLlShortcut = (LinearLayout) subFindViewById(R.id.ll_label_shortcut);
			// These shortcut views are looked up only in the two models that call handleShortcut;
			// in other models the fields stay null.
			mLlOpen = (LinearLayout) subFindViewById(R.id.ll_label_shortcut_open);
			ImageView imgVOpen = (ImageView) subFindViewById(R.id.imgv_label_shortcut_open);
			// Icons are tinted white.
			imgVOpen.setColorFilter(getResources().getColor(R.color.white));
			// Clicks on the four shortcut rows are dispatched by view id in
			// baseViewOnClickListerCallBack.
			setSubViewOnClickListener(mLlOpen);
			mLlClose = (LinearLayout) subFindViewById(R.id.ll_label_shortcut_close);
			ImageView imgVClose = (ImageView) subFindViewById(R.id.imgv_label_shortcut_close);
			imgVClose.setColorFilter(getResources().getColor(R.color.white));
			setSubViewOnClickListener(mLlClose);
			mLlDefence = (LinearLayout) subFindViewById(R.id.ll_label_shortcut_defence);
			ImageView imgVDefence = (ImageView) subFindViewById(R.id.imgv_label_shortcut_defence);

			imgVDefence.setColorFilter(getResources().getColor(R.color.white));
			setSubViewOnClickListener(mLlDefence);
			mLlOffence = (LinearLayout) subFindViewById(R.id.ll_label_shortcut_offence);
			ImageView imgVOffence = (ImageView) subFindViewById(R.id.imgv_label_shortcut_offence);

			imgVOffence.setColorFilter(getResources().getColor(R.color.white));
			setSubViewOnClickListener(mLlOffence);

			// 给EmptyView添加点击事件
			mRlEmptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The result of handleEmptyViewClick is ignored here.
					handleEmptyViewClick(v);
				}
			});
		}

		// 设备提示描述
		String emptyViewTips = obtainEmptyViewTips();
		// Empty or null texts fall back to the no-device string and to an empty description.
		if (TextUtils.isEmpty(emptyViewTips)) {
			emptyViewTips = getString(R.string.label_no_device);
		}

		mTxtEmptyTips.setText(emptyViewTips);
		// 设备详细提示
		String emptyViewDesc = obtainEmptyViewDesc();
		if (TextUtils.isEmpty(emptyViewDesc)) {
			emptyViewDesc = "";
		}

		mTxtEmptyDesc.setText(emptyViewDesc);
		// 设备提示图标
		int emptyViewIconResId = obtainEmptyViewIconRid();
		// A non-positive resource id means "none supplied" and selects the default icon.
		if (emptyViewIconResId <= 0) {
			emptyViewIconResId = R.drawable.ic_no_history;
		}

		mImgVEmptyIcon.setImageResource(emptyViewIconResId);
		mImgVEmptyIcon.setColorFilter(getResources().getColor(R.color.label_search_icon));
		// 添加EmptyView到ListView上
		mSwipeListView.setEmptyView(mRlEmptyView);
		// 设置ListView点击事件监听
		mSwipeListView.setOnGroupClickListener(this);
		// The activity handles both group and child taps itself, in onGroupClick and onChildClick.
		mSwipeListView.setOnChildClickListener(this);
	}

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
		// Mapping to onClickShortCut(isDefence, isOpenType): open gives (false,true), close
		// (false,false), defence (true,true), offence (true,false).
		int intid = v.getId();
		if (intid == R.id.ll_label_shortcut_open) {
			onClickShortCut(false, true);
		} else if (intid == R.id.ll_label_shortcut_close) {
			onClickShortCut(false, false);
		} else if (intid == R.id.ll_label_shortcut_defence) {
			onClickShortCut(true, true);
		} else if (intid == R.id.ll_label_shortcut_offence) {
			onClickShortCut(true, false);
		}
    }

    /**
     * Shortcut操作，开关操作
     */
    private void onClickShortCut(boolean isDefence, boolean isOpenType){
    	// 对ListView数据需要进行判断
    	for(int groupPosition = 0;groupPosition < mChildList.size();groupPosition++){
    		// 处理group级的数据
    		handleGroupSlideClick(groupPosition, isDefence, isOpenType);
    	}
    }

    /**
     * 处理组级别的Slide菜单点击事件
     * @param groupPosition -- 组位置
     * @param isDefence -- 是否是布防
     * @param isOpenType -- 是否是打开的操作
     */
    final void handleGroupSlideClick(int groupPosition, final boolean isDefence, final boolean isOpenType){
    	// 组内子项数量
    	int childCount = mChildList.get(groupPosition).size();
    	// 遍历group对应的child
    	for(int i = 0;i < childCount;i++){
    		// Commands are sent only to children with both wuDev and devInfo and a non-zero
    		// devAttr. Defence commands go to devAttr 2, 3 or 4 and open/close commands to 1 or 4,
    		// so a devAttr 4 device accepts both.
    		DevLabelItem itemObject = mChildList.get(groupPosition).get(i);
    		// 设备数据不完整则跳过
    		if(itemObject.wuDev == null || itemObject.devInfo == null) {
    			continue;
    		}

    		if (itemObject.devAttr == 0) {
    			// 表示没有协议
    			continue;
    		}

    		if (isDefence) {
				if (itemObject.devAttr == 4 || itemObject.devAttr == 2 || itemObject.devAttr == 3)
				{// 支持布防功能的设备
					itemObject.wuDev.setDevDefence(itemObject.devInfo, isOpenType);
				}
			} else {
				if (itemObject.devAttr == 1 || itemObject.devAttr == 4)
				{
					itemObject.wuDev.setDevOpen(itemObject.devInfo, isOpenType);
				}
			}
    	}
    }

    /**
     * 处理Child级别的Slide菜单点击事件
     */
    final void handlChildSlideBindClick(DevLabelItem item){
        // For each object of the device whose status is 0, a join action is sent with the device's
        // main handle; nothing is sent when there are no objects or the main handle is not
        // positive.
        if (item.devInfo != null && item.devInfo.num_objs > 0 && item.devInfo.objs != null) {
            for (Obj obj : item.devInfo.objs) {
                if (obj.status == 0 && item.devInfo.main_handle > 0) {
                    CLib.ClRFGWJionAction(item.devInfo.main_handle, obj.sn);
                }
            }
        }
    }

	/**
	 * 获取组里面所有的item的Handles
	 */
	private int[] getAllHandlesFromGroup(int groupPosition) {
		// 如果索引有错，那么返回Null
		if (groupPosition < 0 || groupPosition >= mChildList.size()) {
			// 返回空
			return null;
		}

		// 获取该组对应的子设备列表
		List<DevLabelItem> tempChildList = mChildList.get(groupPosition);
		// 列表包含的handle,第一个在线设备需要放在首位，以便于跳转页面之后的status查询和显示
		int handles[] = new int[tempChildList.size()];
		// 第一个在线设备
		int frontHandle = 0;
		// 遍历所有的子设备，将第一个在线设备的handle置换到首位
		int index = 0;
		// Copies the children's handles and swaps the first online device's handle into slot 0.
		// Example: children A(offline,5), B(online,7), C(online,9): A gives [5,..]; B moves 5 to
		// slot 1 and puts 7 in slot 0; C goes to slot 2, giving [7,5,9]. With no online child the
		// order is unchanged; an empty group gives an empty array.
		for (DevLabelItem item : tempChildList) {
			// 还未找到第一个在线设备
			if (frontHandle == 0 && item.isDevOnline()) {
				frontHandle = item.handle;
				handles[index++] = handles[0];
				handles[0] = frontHandle;
			} else {
				handles[index++] = item.handle;
			}
		}

		return handles;
	}

	/**
	 * 事件更新，需要刷新列表
	 */
	@Override
	protected void CallbackHandler(int type, int handle, int result) {
		// The handle is logged in hex and the result in decimal.
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", type, handle, result));
		super.CallbackHandler(type, handle, result);

		switch (type) {
			// Event type 4 reloads the list, only in the two list models; other types are ignored
			// here after the base class handles them.
			case 4:
				// 仅模式0和模式3刷新
				if (mItemModel == LabelDevListAdapter.MODEL_LABEL_DEV_LIST || mItemModel == LabelDevListAdapter.MODEL_COMM_DEV_LIST) {
					refreshUI();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 组展开和关闭反转
	 */
	private void reverseGroupExpand(int groupPosition) {
		// Toggles the group between expanded and collapsed.
		if (mSwipeListView.isGroupExpanded(groupPosition)) {
			mSwipeListView.collapseGroup(groupPosition);
		}else {
			mSwipeListView.expandGroup(groupPosition);
		}
	}

    
	/**
	 * 设置组点击事件,仅有直接可操作的组才可以
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		DevLabelItem groupItem = mGroupList.get(groupPosition);
		// In these two models a tap on a swiped row only closes the swipe. A group lacking wuDev
		// or devInfo returns false, so the list's default expand/collapse runs.
		if (mItemModel == 0 || mItemModel == 3) {
			// 如果Slide状态，那么需要cancle处理
			if (mSwipeListView.isPreSwiped()) {
				mSwipeListView.cancelSwipe();
				return true;
			} else {
				if (groupItem.wuDev == null || groupItem.devInfo == null) {
					return false;
				}

				Bundle data = new Bundle();
				// 获得所有的handles
				int[] handles = getAllHandlesFromGroup(groupPosition);
				if (handles != null && handles.length > 0) {
					// "handle" carries slot 0 of getAllHandlesFromGroup, which is the first online
					// child when there is one.
					data.putInt("handle", handles[0]);
					data.putIntArray("handles", handles);
					// 将Group Name 也传递过去
					data.putString("showedTitle", groupItem.devName);
					// 默认取0元素handle，如果组内有在线设备，该handle对应第一个在线设备
					if (!groupItem.wuDev.gotoGroupControlPage(this, groupItem.devInfo, data)) {
						// When no group control page is opened, the tap toggles expansion instead.
						reverseGroupExpand(groupPosition);
					}
				} else {
					reverseGroupExpand(groupPosition);
				}

				return true;
			}
		} else if (mItemModel == 1 || mItemModel == 2) {
			// 反转组的展开状态
			reverseGroupExpand(groupPosition);
			return true;
		}
		
		// In any other model the tap is not consumed, so the default group handling applies.
		return false;
	}
	


	/**
	 * child被点击事件
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Children with both wuDev and devInfo are handled here; otherwise false lets the default
		// handling run.
		DevLabelItem childItem = mChildList.get(groupPosition).get(
				childPosition);
		if (mItemModel == 0 || mItemModel == 3) {
			// 如果Slide状态，那么需要cancle处理
			if (mSwipeListView.isPreSwiped()) {
				mSwipeListView.cancelSwipe();
				return true;
			} else {
				if (childItem.wuDev != null && childItem.devInfo != null) {
					// An online child opens its control page with its handle and sn.
					if(childItem.isDevOnline()){
						// 传递数据
						Bundle data = new Bundle();
						data.putInt("handle", childItem.handle);
						data.putLong("sn", childItem.sn);
						childItem.wuDev.gotoControlPage(this, data);
					}else{// 设备不在线，告示用户网络状况
						// When the display-status option is on, the click is reported for
						// non-slave devices, or for slaves whose obj_status is non-zero, before
						// the toast shows the device's description text.
						if (ConfigUtils.is_support_dev_display_stat)
						{
							if (!childItem.devInfo.is_slave
									|| childItem.devInfo.obj_status != 0)
							{
								CLib.ClUserSetClick(childItem.devInfo.handle, childItem.devInfo, childItem.devInfo.is_slave);
							}
						}
						// 网路不通，仅显示网络状况等
						AlertToast.showAlert(this, childItem.wuDev.getDevDescText(this, childItem.devInfo));
					}

					return true;
				} else {
					return false;
				}
			}
		} else if (mItemModel == 1 || mItemModel == 2) {
			// 反转选中状态
			onCheck(groupPosition, childPosition, !childItem.selected, false);
			return true;
		}

		return false;
	}

	/**
	 * 初始化标题
	 */
	protected abstract void initTitleView(int model);
	/**
	 * 获取列表的顶部提醒
	 */
	protected abstract String obtainTopTips();
	/**
	 * listvew 空白界面设备提示
	 */
	protected abstract String obtainEmptyViewTips();
	/**
	 * listview 空白界面设备提示描述
	 */
	protected abstract String obtainEmptyViewDesc();
	/**
	 * listvew 空白界面设备提示图标
	 */
	protected abstract int obtainEmptyViewIconRid();
	/**
	 * 获取传递过来的参数
	 */
	protected abstract void takeBundleParams(Bundle data);
	/**
	 * 获取页面需要显示的设备
	 */
	protected abstract List<DevInfo> obtainShowDevs();
	/**
	 * 获取之前选中的项目的sn
	 */
	protected abstract List<Long> obtainSeletedSn();

	/**
	 * 组级别Slide菜单子菜单点击事件
	 */
	private BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> groupSlideListener = new BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem>() {
		@Override
		public void onItemClick(DevLabelItem item, int view, String slideMenu) {
			// 某位item的子菜单Item被点击
			int groupPosition = mGroupList.indexOf(item);
			if (groupPosition >= 0) {
				// Menus are matched by their displayed text against string resources, so menu
				// labels must equal these resources exactly; both defence and both offence strings
				// are accepted.
				if (getString(R.string.label_open).equals(slideMenu)) {// 打开
					handleGroupSlideClick(groupPosition, false, true);
				} else if(getString(R.string.label_defence).equals(slideMenu) || getString(R.string.label_slide_defence).equals(slideMenu)){// 布防
					handleGroupSlideClick(groupPosition, true, true);
				} else if(getString(R.string.label_close).equals(slideMenu)){// 关闭
					handleGroupSlideClick(groupPosition, false, false);
				} else if(getString(R.string.label_offence).equals(slideMenu) || getString(R.string.label_slide_offence).equals(slideMenu)){// 撤防
					handleGroupSlideClick(groupPosition, true, false);
				}
			}
			// The swipe is closed after every menu tap, whether or not anything matched.
			mSwipeListView.cancelSwipe();
		}
	};

	/**
	 * 子级Slide菜单点击事件
	 */
	private BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> childSildeListener = new BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem>() {
		@Override
		public void onItemClick(DevLabelItem item, int view, String slideMenu) {

			// Open and both defence labels call setDevOpen(true); close and both offence labels
			// call setDevOpen(false); the bind label runs handlChildSlideBindClick. Items lacking
			// wuDev or devInfo are ignored.
			if (item.wuDev != null && item.devInfo != null) {
				if (getString(R.string.label_open).equals(slideMenu)
						|| getString(R.string.label_defence).equals(slideMenu) || getString(R.string.label_slide_defence).equals(slideMenu)) {// 打开/布防
					item.wuDev.setDevOpen(item.devInfo, true);
				} else if (getString(R.string.label_close).equals(slideMenu)
						|| getString(R.string.label_offence).equals(slideMenu) || getString(R.string.label_slide_offence).equals(slideMenu)) {// 关闭/撤防
					item.wuDev.setDevOpen(item.devInfo, false);
				} else if (getString(R.string.label_slide_bind).equals(slideMenu)) {// 绑定
					handlChildSlideBindClick(item);
				}
			}

			// The swipe is closed after every menu tap.
			mSwipeListView.cancelSwipe();
		}
	};

	/**
	 * 选择按钮被点击
	 */
	@Override
	public void onCheck(int groupPosition, int childPosition, boolean isChecked, boolean isSelectAllGroup) {
		// A group checkbox sets every child and the group to the same state. Example: checking a
		// group of 3 children selects all 3.
		if (isSelectAllGroup) {
			for (DevLabelItem obj : mChildList.get(groupPosition)) {
				obj.selected = isChecked;
			}

			// The group flag is written after its children so it matches them.
			mGroupList.get(groupPosition).selected = isChecked;
		}else {
			// 仅处理某一组中的item
			mChildList.get(groupPosition).get(childPosition).selected = isChecked;
			// 组是否全部选中
			mGroupList.get(groupPosition).selected = isAllSelected(groupPosition);
		}

		// 刷新
		notifyDataChanged();
	}

	/**
	 * 在一个组中是否是被全部选中的
	 */
	private boolean isAllSelected(int groupPosition) {
		// An empty group counts as fully selected, because the loop finds no unselected child.
		for (DevLabelItem item : mChildList.get(groupPosition)) {
			if (!item.selected) {
				return false;
			}
		}

		return true;
	}

}
