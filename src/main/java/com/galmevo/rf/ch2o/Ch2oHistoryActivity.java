/*
 * Shows the device's history records in an ExpandableListView, grouped by day, with a date header
 * above the list that follows the scroll position. Records come from
 * Ch2oTabActivity.sharedHistoryQueryHelper, both on resume and after the device reports that
 * history was fetched. refreshNewHistoryListItemData copies them into mHistoryList, and
 * addNewHistoryGroupInfo splits them into groupData (one timestamp per group) and newHischildData
 * (the items of each group, in the same index order). ListItemAdapter renders from those two
 * parallel lists. The scroll listener stores the first visible flat position, and changeHeadView
 * maps that position back to a group to redraw the date header.
 */
package com.galmevo.rf.ch2o;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFCh2oStat;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Timer;
import com.ixnezo.devtype.RFCh2oDev;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Ch2oHistoryActivity extends BaseActivity {
    
    /**
     * Flat index of the first visible row, counting group rows and child rows together, as
     * reported by onScroll; changeHeadView reads it to pick the header date.
     */
    ExpandableListView listview;
    int lastVisibleItemPosition = 0;
    private int lastTime = 0;
    private TextView tvHeadYear, tvHeadMouth, tvHeadWeek, tvHeadDay;
    private View headLine;
    ImageView ivToTop;
    private SimpleDateFormat child_sdf, group_sdf_d, group_sdf_ym;
    /** 要显示的所有记录项 */
    private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
    /** 头部显示 */
    private List<Integer> groupData;
    private List<List<CommHistoryUtils.CommHistory>> childData;
    /**
     * Records of each group, in the same order as groupData. After a refresh it always holds at
     * least one list, even if that list is empty.
     */
    private List<List<RfCommHistoryItem>> newHischildData;
    private boolean isShowTitle;
    private ListItemAdapter listAdapter;
    /** 历史记录 */
    protected CommDetectorHistory[] historyList;

    /** 设备数据 */
    protected Obj mObj;
    protected DevInfo mDev;
    private RFCh2oStat mCh2oStat;

    private int mHandle;

    /**
     * Ring backgrounds for child rows: purple for normal battery or safe readings, yellow for
     * alarms, pink for low battery.
     */
    private Drawable purpleDrawable;
    private Drawable yellowDrawable;
    private Drawable pinkDrawable; // 低电量状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtraData must run before initData, because initData looks the device up by the
        // mHandle read from the intent extras.
        getExtraData();
        initData();
        // 初始化显示样式
        child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
        group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale.getDefault());
        // setDefaultHead below writes into header views that are assigned in initSubView, so they
        // must exist by this point.
        setContentView(R.layout.page_gatelock_hisrec);
        //历史界面不单独显示，使用TabActivity，或则Activity之间跳转时才显示title
        if (isShowTitle) {
                setTitle(getString(R.string.title_hisrec));
                setTitleVisibility(true);
        } else {
            setTitleVisibility(false);
        }
        // 设置头部初始日期
        setDefaultHead();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no device object there is nothing to show, so the list is not refreshed and only
        // the offline toast appears.
        if(null != mObj) {
            if(null != Ch2oTabActivity.sharedHistoryQueryHelper) {
                // Tells the shared query helper that this page is showing again before the list is
                // rebuilt from its records.
                Ch2oTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
            }
            // 刷新历史记录显示
            refreshNewHistoryListItemData();
        }else{
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        purpleDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_purple_color);
        yellowDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_yellow_color);
        pinkDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_pink_ch2o);
        // time
        tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
        tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
        tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
        tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
        ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
        headLine = subFindViewById(R.id.hr_headview);
        // 列表头标记数据
        groupData = new ArrayList<Integer>();
        // 列表项数据
        childData = new ArrayList<List<CommHistoryUtils.CommHistory>>();
        newHischildData = new ArrayList<List<RfCommHistoryItem>>();
        // 列表控件
        listview = (ExpandableListView) subFindViewById(R.id.hr_list);
        // 列表适配器
        listAdapter = new ListItemAdapter();
        // 设置列表适配器
        listview.setAdapter(listAdapter);
        // 去除默认箭头图片
        listview.setGroupIndicator(null);
        // 去除分隔线
        listview.setDivider(null);
        setBtnOnClick();
        // 列表监听
        setListTouchClick();

    }

    private void setDefaultHead() {
        // Converts milliseconds to seconds, because Timer.getTime takes second-based timestamps,
        // like item.timestamp. This fills the header with today's date until changeHeadView
        // replaces it with the date of a real group.
        int currentDay = (int) (System.currentTimeMillis() / 1000);
        /*
         *  dd->日 MM->月 yyyy->年 E->星期
         */
        String day = Timer.getTime(currentDay, "dd");
        String mouth = Timer.getTime(currentDay, "MM");
        String year = Timer.getTime(currentDay, "yyyy"+getString(R.string.rf_ds_year_none));
        String week = Timer.getTime(currentDay, "E");
        // 设置代表值
        tvHeadDay.setText(day);
        tvHeadMouth.setText(mouth);
        tvHeadYear.setText(year);
        tvHeadWeek.setText(week);
    }

    private void setBtnOnClick() {
        ivToTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Jumps to flat position 0 and redraws the header for position 0, which is always
                // in the first group, so the header and the list agree without waiting for a
                // scroll-idle event.
                listview.setSelection(0);
                changeHeadView(0);
                ivToTop.setVisibility(View.INVISIBLE);

            }
        });
    }

    /** 获取配置参数 */
    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // 设备的handle
            mHandle = bundle.getInt("handle");
            isShowTitle = bundle.getBoolean("isShowTitle");
        }
    }

    protected boolean initData() {

        // 查找master/slave
        mObj = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
        if (null != mObj && null != mObj.dev_info) {
            mDev = mObj.dev_info;
            mCh2oStat = RFCh2oDev.getState(mHandle);
        } else {
            mCh2oStat = null;
        }

        // True only when the device state exists and its valid flag is set. The CallbackHandler
        // cases call this again to reload the state after device updates.
        return (null != mCh2oStat && mCh2oStat.valid);
    }

    /** 刷新历史记录列表 */
    private void refreshNewHistoryListItemData() {
        //清空数据
        mHistoryList.clear();
        groupData.clear();
        newHischildData.clear();
        // 追加数据
        if(null != Ch2oTabActivity.sharedHistoryQueryHelper){
            mHistoryList.addAll(Ch2oTabActivity.sharedHistoryQueryHelper.getAllHistories());
        }
        addNewHistoryGroupInfo();
        // 更新适配器
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            // Every group is expanded after each refresh. Group clicks are swallowed, so this is
            // the only place groups get opened.
            for (int i = 0; !groupData.isEmpty() && i < groupData.size(); i++) {
                listview.expandGroup(i);
            }
        }
        // Reapplies the header for the last known scroll position, so the header date matches the
        // new data.
        changeHeadView(lastVisibleItemPosition);
    }

    // 根据mHistoryList给groupData赋值
    private void addNewHistoryGroupInfo() {
        // 按日期将记录分组，每组一个子list
        String dayLastTime = "";
        List<RfCommHistoryItem> child = new ArrayList<RfCommHistoryItem>();
        for(RfCommHistoryItem item : mHistoryList){
            if (item.timestamp != 0) {
                String hisTime = getDateType(item.timestamp);
                // The empty string marks that no group has been opened yet. The first kept item
                // opens group 0 and then falls into the equal branch below, which adds it.
                if (dayLastTime.equals("")) {
                    groupData.add(item.timestamp); // 第一个 group 的数
                    dayLastTime = hisTime;
                }

                if (dayLastTime.equals(hisTime)) {
                    child.add(item);
                } else {
                    groupData.add(item.timestamp);// 新的 group
                    // The finished group is stored only when the next group starts. The last group
                    // is added after the loop.
                    newHischildData.add(child); // 上一组的内容
                    child = new ArrayList<RfCommHistoryItem>();// 重新分配一个
                    child.add(item);
                    dayLastTime = hisTime;
                }
            }
        }
        newHischildData.add(child); // 当前组的内容
    }

    // 获取时间戳的日期
    private String getDateType(int time) {
        // Every negative timestamp maps to "00", so consecutive negative-time records land in one
        // group. The adapter and the header render that group with the unsynchronised-time text.
        if (time < 0) {
            return "00";
        } else
            return Timer.getTime(time, "dd");
    }

    /**
     * 融合sdk中的历史记录与从云端获取的历史记录
     * @param slist 新的历史记录列表
     * @param dlist 旧的历史记录列表
     */
    public static void combineHistoryList(List<CommHistoryUtils.CommHistory> slist, List<CommHistoryUtils.CommHistory> dlist) {
        // Appends records from slist to dlist, trying to skip the part where the two lists
        // overlap. If slist starts earlier than the last record of dlist, all of slist is
        // appended. Otherwise dlist is scanned for slist's first record, compared with
        // CommHistory.equals. From a match, the following records must match too, and then only
        // the rest of slist is appended. Example: dlist [a, b, c] and slist [b, c, d] match at i =
        // 1, count reaches 2, and dlist becomes [a, b, c, d].
        if(slist == null) {
            return;
        }
        // An empty slist has nothing to add and no first timestamp to compare, so it returns
        // before slist.get(0) is used.
        if(slist.isEmpty()) {
            return;
        }

        if (null == dlist) {
            dlist = new ArrayList<CommHistoryUtils.CommHistory>();
        }

        if(dlist.isEmpty()) {
            dlist.addAll(slist);
        } else {
            int slistTime = slist.get(0).time_stamp;
            int dlistTime = dlist.get(dlist.size()-1).time_stamp;
            if(slistTime < dlistTime) {
                dlist.addAll(slist);
            } else {
                // 融合
                int dsize = dlist.size();
                int ssize = slist.size();
                CommHistoryUtils.CommHistory first = slist.get(0);

                for (int i = 0; i < dsize; i++) {
                    if (first.equals(dlist.get(i))) {
                        int count = 1;
                        boolean combined = true;
                        // Compares records while both lists still have items. Reaching the end of
                        // dlist with every record matching counts as combined, so the remaining
                        // slist tail is appended.
                        while (count + i < dsize && count < ssize) {
                            if (slist.get(count).equals(dlist.get(count + i))) {
                                count++;
                            } else {
                                combined = false;
                                break;
                            }
                        }
                        if (combined) {
                            dlist.addAll(slist.subList(count, ssize));
                            break;
                        }
                    } else if (i == dsize - 1) {
                        // 直到最后一条数据才行
                        dlist.addAll(slist);
                        break;
                    }
                }
            }
        }
    }

    // 监听处理函数
    private void setListTouchClick() {
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true marks the click as handled, so ExpandableListView does not
                // collapse or expand the group.
                return true;
            }

        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            /*
             * 当滑动状态的时候回调 SCROLL_STATE_FLING快速 SCROLL_STATE_TOUCH_SCROLL触摸滑动
             */
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 列表已滚动时显示回到顶部按钮
                    if (listview.getLastVisiblePosition() > 0) {
                        ivToTop.setVisibility(View.VISIBLE);
                    }
                    // 已在顶部时隐藏回到顶部按钮
                    if (listview.getFirstVisiblePosition() == 0) {
                        ivToTop.setVisibility(View.GONE);
                    }
                    // fix the header view
                    changeHeadView(lastVisibleItemPosition);
                    break;
                default:
                    break;
                }
            }

            /*
             * firstVisibleItem 可见的第一个条目的索引 visibleItemCount 可见条目总数
             * totalItemCount 条目的总数
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 把第一个可见条目索引定为更新的全局变量
                lastVisibleItemPosition = firstVisibleItem;
            }
        });
    }

    /**
     * change the header view information while the listview scrolling
     *
     * @param curItem
     */
    final void changeHeadView(int curItem) {
        // With no groups there is no timestamp to show, and newHischildData.get(0) below would
        // have nothing to measure, so the header is left as it is.
        if (groupData.size() == 0) {
            return;
        }

        // judge which group in
        int group_pos = 0;
        // Running count of flat rows up to the end of the current group. Group 0 starts with its
        // child count, and each later group adds its children plus one row for its group header.
        // Example: child sizes [3, 2] and curItem 5 give 3, then 5 > 3 so the count becomes 6 and
        // group_pos becomes 1, then 5 > 6 is false and the loop stops at group 1. With curItem 2
        // it stops at group 0.
        int groubChild = newHischildData.get(0).size();//累计子项个数，含组头
        for (group_pos = 0; group_pos < groupData.size(); group_pos++) {
            if (curItem > groubChild && group_pos + 1 < newHischildData.size()) {
                groubChild += newHischildData.get(group_pos + 1).size() + 1;
            } else {
                break;
            }
        }
        if (group_pos >= groupData.size()) {
            group_pos = 0;
        }
        // A negative group timestamp means the records have no synchronised time. The header hides
        // its day, year and divider and shows device and unsynchronised text in the month and week
        // views, with sizes swapped to fit.
        if (groupData.get(group_pos) < 0) {
            headLine.setVisibility(View.GONE);
            tvHeadDay.setVisibility(View.GONE);
            tvHeadYear.setVisibility(View.GONE);
            tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tvHeadMouth.setText(getString(R.string.lock_device));
            tvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
        } else {
            headLine.setVisibility(View.VISIBLE);
            tvHeadDay.setVisibility(View.VISIBLE);
            tvHeadYear.setVisibility(View.VISIBLE);
            // The text sizes are restored here because the negative branch above changes them, and
            // the same views are reused on later calls.
            tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            String day = Timer.getTime(groupData.get(group_pos), "dd");
            String mouth = Timer.getTime(groupData.get(group_pos), "MM");
            String year = Timer.getTime(groupData.get(group_pos), "yyyy"+getString(R.string.rf_ds_year_none));
            String week = Timer.getTime(groupData.get(group_pos), "E");
            // 设置代表值
            tvHeadDay.setText(day);
            tvHeadMouth.setText(mouth);
            tvHeadYear.setText(year);
            tvHeadWeek.setText(week);
        }
    }

    /** 处理设备的响应 */
    @Override
    protected void CallbackHandler(int event, int obj_handle, int result) {
        Log.CLib.i(String.format("--history--Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                event, obj_handle, result));
        super.CallbackHandler(event, obj_handle, result);
        // Only events for this page's device are handled. Events 1, 2, 3 and 11 reload the device
        // state and status. 1285 asks the shared helper to start a query. 1286 pulls records from
        // the SDK into the helper and rebuilds the list. 1298 shows a failure toast.
        if (obj_handle == mHandle) {
            switch (event) {
            case 1:
            case 2:
            case 3:
            case 11:
                // 更新数据
                initData();
                checkStatus(event, obj_handle, mDev);
                break;
            case 1285:
                if(null != Ch2oTabActivity.sharedHistoryQueryHelper){
                    Ch2oTabActivity.sharedHistoryQueryHelper.startQueryHistory();
                }
                break;
            case 1286:
                if(null != Ch2oTabActivity.sharedHistoryQueryHelper){
                    Ch2oTabActivity.sharedHistoryQueryHelper.obtainHisFromSDK();
                    refreshNewHistoryListItemData();
                }
                break;
            case 1298:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;

            default:
                break;
            }
        }
    }

    /**
     * Display values for one child row: the ring drawable, the title and the description, filled
     * in by getItemUiData.
     */
    public static class HistoryUiData {
        Drawable draw;
        String title;
        String desc;
    }

    /**
     * Chooses the drawable and texts from the record type. For battery records, value decides
     * between the low and normal text. Unknown types fall back to the generic alarm look.
     */
    protected HistoryUiData getItemUiData(RfCommHistoryItem item) {
        HistoryUiData data = new HistoryUiData();
        switch (item.type) {
        case RfCommHistoryItem.TYPE_LOW_POWER:
            if (item.value == RfCommHistoryItem.VALUE_TRUE) {
            	//低电量
                data.draw = pinkDrawable;
                data.title = getString(R.string.guard_title_low_title_battery);
                data.desc = getString(R.string.guard_desp_low_power);
            } else {
            	//正常电量
                data.draw = purpleDrawable;
                data.title = getString(R.string.guard_title_low_title_battery);
                data.desc = getString(R.string.guard_desp_normal_power);
            }
            break;
        case RfCommHistoryItem.TYPE_CH2O_EXCEED:
            data.draw = yellowDrawable;
            data.title = getString(R.string.guard_title_alarm);
            // Builds a 16-bit reading with value as the low byte and ex_value as the high byte.
            // Example: value 0x34 and ex_value 0x12 give 0x1234, which is 4660.
            // RFCh2oStat.getDensityMgPerStere converts that reading for the format string.
            int density = (item.value & 0xff) | ((item.ex_value << 8) & 0xff00);
            String alrmdesc =  getString(R.string.hcho_history_desc_alrm);
            data.desc = String.format(Locale.getDefault(), alrmdesc,RFCh2oStat.getDensityMgPerStere(density));
            break;
        case RfCommHistoryItem.TYPE_CH2O_SAFE:
            data.draw = purpleDrawable;
            data.title = getString(R.string.guard_title_normal_power);
            data.desc = getString(R.string.hcho_history_desc_normal);
            break;
        default:
            data.draw = yellowDrawable;
            data.title = getString(R.string.guard_title_alarm);
            data.desc = getString(R.string.guard_desp_alarm);
            break;
        }
        return data;
    }

    protected String getItemTime(int timestamp) {
        // Multiplying by 1000L makes the product a long, so timestamps in seconds do not overflow
        // int when turned into milliseconds.
        Date date = new Date(Long.valueOf(timestamp * 1000L));
        return child_sdf.format(date);
    }

    /**
     * Holds the views of one group row so that recycled rows skip the findViewById lookups. It is
     * stored as the row's tag.
     */
    private class OperGroupItemHodler {
        private LinearLayout llBackgroud;
        private View view;
        private View liview;
        private TextView tvdItemDay;
        private TextView tvdItemYm;

        public OperGroupItemHodler(ViewGroup parent) {
            // Inflating with parent and false applies the parent's layout params without attaching
            // the view; the list attaches it itself.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group,
                    parent, false);
            liview = subFindViewById(R.id.hr_ditem_li, view);
            tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
            tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
            llBackgroud = (LinearLayout) subFindViewById(R.id.ll_history_item_bg, view);
        }
    }

    /**
     * Holds the views of one child row, including the top and bottom connector lines and the ring
     * background. It is stored as the row's tag.
     */
    private class OperChildItemHodler {
        private View view;
        private View iconTop;
        private View iconBottom;
        private View rlbg;
        private TextView tvItemTitle;
        private TextView tvItemDes;
        private TextView tvItemTime;

        public OperChildItemHodler(ViewGroup parent) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_child,
                    parent, false);
            iconTop = subFindViewById(R.id.hr_item_topline, view);
            iconBottom = subFindViewById(R.id.hr_item_bottomline, view);
            rlbg = subFindViewById(R.id.hr_title_rl, view);
            tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
            tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
            tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);

        }
    }

    public class ListItemAdapter extends BaseExpandableListAdapter {
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Shows the no-history view when there are no groups and hides it otherwise. This runs
            // on every refresh because this method overrides the base notification.
            View emptyView = findViewById(R.id.lil_no_history);
            if (null == emptyView) {
                Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
            }

            if (getGroupCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Assumes newHischildData has a list for every group index, which
            // addNewHistoryGroupInfo keeps by adding one child list per group.
            return newHischildData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Child rows read their records straight from newHischildData in getChildView, so this
            // lookup is not used to render them.
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions that shift when the lists are rebuilt, so they are reported
            // as not stable.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            OperGroupItemHodler holder;
            if (convertView != null) {
                holder = (OperGroupItemHodler) convertView.getTag();
            } else {
                holder = new OperGroupItemHodler(parent);
                convertView = holder.view;
                convertView.setTag(holder);
            }
            // 布置item
            if (groupPosition == 0) {
                // Only the divider view's visibility is set for group 0, so its day text and
                // background are left as the recycled view had them.
                holder.liview.setVisibility(View.GONE);
            } else {
                holder.liview.setVisibility(View.VISIBLE);
                // Converts the group timestamp from seconds to milliseconds. A negative value
                // stays negative and selects the blue background and the unsynchronised text.
                long time = groupData.get(groupPosition) * 1000L;// 由时间戳得到每组时间
                if (time < 0) {
                    holder.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
                } else {
                    holder.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
                }
                String tv_day = null;
                String tv_ym = null;

                if (time < 0) {
                    tv_day = getString(R.string.lock_time_unsynchronous);
                    holder.tvdItemYm.setVisibility(View.GONE);
                    // Colour and visibility are set in both branches because a recycled row may
                    // still carry the other branch's state.
                    holder.tvdItemDay.setTextColor(getResources().getColor(R.color.background_grayer));
                } else {
                    tv_day = group_sdf_d.format(new Date(time));
                    tv_ym = group_sdf_ym.format(new Date(time));
                    holder.tvdItemYm.setVisibility(View.VISIBLE);
                    holder.tvdItemDay.setTextColor(getResources().getColor(R.color.main_color));
                    holder.tvdItemYm.setText(tv_ym);
                }
                holder.tvdItemDay.setText(tv_day);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {

            OperChildItemHodler holder;
            if (convertView != null) {
                holder = (OperChildItemHodler) convertView.getTag();
            } else {
                holder = new OperChildItemHodler(parent);
                convertView = holder.view;
                convertView.setTag(holder);
            }

            // 只有一组数据
            if (1 == groupData.size()
                    && ((!childData.isEmpty()) && childData.get(0).size() == 1 || (!newHischildData.isEmpty())
                            && newHischildData.get(0).size() == 1)) {
                holder.iconTop.setVisibility(View.INVISIBLE);
                holder.iconBottom.setVisibility(View.INVISIBLE);// 该组只有一个子项
            } else if (groupPosition == 0 && childPosition == 0) {// 第一组第一个子项
                holder.iconTop.setVisibility(View.INVISIBLE);
                holder.iconBottom.setVisibility(View.VISIBLE);
            } else if (groupPosition == groupData.size() - 1
                    && ((!newHischildData.isEmpty() && childPosition == newHischildData.get(groupPosition).size() - 1) || (!childData
                            .isEmpty() && childPosition == childData.get(groupPosition).size() - 1))) { // 该组最后一个子项
                holder.iconTop.setVisibility(View.VISIBLE);
                holder.iconBottom.setVisibility(View.INVISIBLE);
            } else {
                holder.iconTop.setVisibility(View.VISIBLE);
                holder.iconBottom.setVisibility(View.VISIBLE);
            }

            // 对item内容填充
            RfCommHistoryItem item = newHischildData.get(groupPosition).get(childPosition);
            HistoryUiData data = getItemUiData(item);
            int time = item.timestamp;
            holder.tvItemTitle.setText(data.title);
            holder.tvItemDes.setText(data.desc);
            holder.rlbg.setBackgroundDrawable(data.draw);
            // Records with negative timestamps show no time and have their background disabled.
            // The else branch re-enables both because views are reused.
            if (time < 0) {
                holder.tvItemTime.setVisibility(View.GONE);
                holder.rlbg.setEnabled(false);
            } else {
                holder.tvItemTime.setVisibility(View.VISIBLE);
                holder.tvItemTime.setText(getItemTime(time));
                holder.rlbg.setEnabled(true);
            }

            return convertView;

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows cannot be selected, so taps on history records do nothing.
            return false;
        }

    }

}
