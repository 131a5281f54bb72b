/*
 * Shows a device's event history as an ExpandableListView grouped by calendar day, with a fixed
 * header above the list that shows the date of the group at the top. The device's
 * is_support_new_history flag picks one of two data paths. The newer path reads RfCommHistoryItem
 * entries from MagneticTabActivity's shared query helper. The older path takes RFDoorHistoryInfo
 * records from the device's private data, combines them with a per-serial cache from
 * DoorHistoryLocalUtil and writes them back in onPause. Both paths rebuild groupData plus one
 * parallel child list, which the adapter, header and timeline lines all read; initData must
 * succeed before any refresh, and CallbackHandler triggers further refreshes.
 */
package com.galmevo.rf.magnetic;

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

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 历史记录界面。
 *
 */
public class MagneticHistoryActivity extends BaseActivity {

    /**
     * Native object handle from the launching intent; used to look up the device object and to
     * address history queries.
     */
    private int handle;
    private DevInfo devInfo;
    private Obj obj;
    /**
     * Raw history array from the device's private data; once set it is never cleared, and initData
     * reports success from this field alone.
     */
    private RFDoorHistoryInfo[] historyList;
    /**
     * Old-path records: the valid device entries reversed, then passed with the cache to
     * combineHistoryList; this list is what gets grouped and what onPause saves.
     */
    private List<RFDoorHistoryInfo> datalist = new ArrayList<RFDoorHistoryInfo>();
    /**
     * Each entry is the seconds timestamp of the first record in its day group; a negative value
     * marks a group of unsynchronized times. Its size is the group count on both paths.
     */
    private List<Integer> groupData;// 存放一次解析后的有序时间戳时间
    /**
     * childData.get(i) holds the rows of group i on the old path; each refresh clears and fills
     * only its own path's child list.
     */
    private List<List<RFDoorHistoryInfo>> childData;// 存放按日期分组后的历史信息
    /**
     * New-path counterpart of childData, indexed the same way as groupData.
     */
    private List<List<RfCommHistoryItem>> newHischildData;//按时间存放历史记录
    private SimpleDateFormat child_sdf;// 子项时间格式化器
    private SimpleDateFormat group_sdf_d;// 小组日期格式化器
    private SimpleDateFormat group_sdf_ym;// 小组日期格式化器

    /**
     * Cached records read for obj.sn in onResume on the old path.
     */
    private List<RFDoorHistoryInfo> locallist = new ArrayList<RFDoorHistoryInfo>();

    private DoorHistoryLocalUtil doorHistory;
    private ListItemAdapter listAdapter;// ExpandableListView的Adapter
    private boolean isShowTitle;

    private TextView tvHeadDay;
    private TextView tvHeadMouth;
    private TextView tvHeadWeek;
    private TextView tvHeadYear;
    private View headLine;
    ExpandableListView listview;
    ImageView ivToTop;

    /**
     * Hollow-circle backgrounds loaded once in initSubView and shared by all child rows; the event
     * type chooses one per row.
     */
    private Drawable violetDrawable;
    private Drawable redDrawable;
    private Drawable blueDrawable;
    private Drawable lightRedDrawable;
    private Drawable yellowDrawable;
    private Drawable brownDrawable;
    private Drawable greenDrawable;
    private Drawable blackDrawable;
    private Drawable orangeDrawable;
    /**
     * First visible flat position from the latest onScroll; changeHeadView maps it to a group when
     * scrolling stops or data is refreshed.
     */
    int lastVisibleItemPosition = 0;

    /**
     * Set from the device status in initData; selects the data path, the child list the adapter
     * reads, and which callback events act.
     */
    private boolean mIsSupportNewHistory;//新旧历史记录
    /**
     * Snapshot of all entries held by the shared helper, in the helper's order;
     * addNewHistoryGroupInfo groups it.
     */
    private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();

    /**
     * Old path: timestamp of the first entry of datalist after reversal, restored from the cache
     * on resume, sent to ClRFDevQueryHistory and saved in onPause.
     */
    private int lastTime = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first so isShowTitle is known when the title bar is configured below.
        getExtraData();
        child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
        // Group rows use a two-digit day plus a localized year-month pattern; child rows use
        // HH:mm:ss.
        group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale.getDefault());
        doorHistory = new DoorHistoryLocalUtil(this);
        setContentView(R.layout.page_gatelock_hisrec);
        if (isShowTitle) {
            setTitle(getString(R.string.title_hisrec));
            setTitleVisibility(true);
        } else {
            setTitleVisibility(false);
        }
        // Fills the header with today's date until data arrives; it reads header views that
        // initSubView assigns.
        setDefaultHead();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a history array the device is treated as offline and the page closes before any
        // list work.
        if (!initData()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            this.finish();
            return;
        }
        // New path: tell the shared helper the page is showing again, then rebuild from whatever
        // it already holds.
        if (mIsSupportNewHistory && null != MagneticTabActivity.sharedHistoryQueryHelper) {
            MagneticTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
            refreshNewHistoryListItemData();
        } else {
            // Old path: reload the cache and the stored timestamp, ask the device for records from
            // lastTime onward, and render current data at once; event 4 in CallbackHandler
            // triggers a later rebuild.
            locallist.clear();
            if (null != doorHistory) {
                locallist = doorHistory.getHistoryJsonData(obj.sn);
                lastTime = doorHistory.getDoorLastTime(obj.sn);
            }
            Log.Activity.e("read localList.size = " + locallist.size() + " ,lastTime = " + lastTime);

            CLib.ClRFDevQueryHistory(handle, lastTime);
            refreshListItemData();
        }
        // Event code 0 is passed for this initial online check.
        checkStatus(0, handle, devInfo);//检测门锁在线
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the old path persists anything, and only when there are records to write.
        if (!mIsSupportNewHistory) {
            // 新的数据不为空则写入本地
            if (null != doorHistory && !datalist.isEmpty() && null != obj) {
                // subList(0, DOORLOCAL_INFO_NUM) keeps the first entries of datalist, so the cache
                // never grows past that cap; lastTime is stored alongside.
                if (datalist.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
                    doorHistory.saveNewHistoryToJSON(obj.sn, datalist.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
                } else {
                    doorHistory.saveNewHistoryToJSON(obj.sn, datalist);
                }
                doorHistory.saveLastTimeToJSON(obj.sn, lastTime);
                Log.Activity.e("save datalist.size = " + datalist.size() + " ,last_time = " + lastTime);
            }
        }
    }


    /**
     * Creates every list the adapter reads before the adapter is attached, so getGroupCount and
     * getChildrenCount never see null.
     */
    protected void initSubView() {
        super.initSubView();

        violetDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_violet_color);
        redDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_red_color);
        blueDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_blue_color);
        lightRedDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_lightred_color);
        yellowDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_yellow_color);
        brownDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_brown_color);
        greenDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_green_color);
        blackDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_black_color);
        orangeDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_orange_color);
        tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
        tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
        tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
        tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
        ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
        headLine = (View) subFindViewById(R.id.hr_headview);

        groupData = new ArrayList<Integer>();
        childData = new ArrayList<List<RFDoorHistoryInfo>>();
        newHischildData = new ArrayList<List<RfCommHistoryItem>>();
        listview = (ExpandableListView) subFindViewById(R.id.hr_list);
        listAdapter = new ListItemAdapter();
        listview.setAdapter(listAdapter);
        // Removes the default expand arrow and dividers from the list.
        listview.setGroupIndicator(null);
        listview.setDivider(null);

        setBtnOnClick();
        setListTouchClick();
    }

    private void setDefaultHead() {
        // Current time in whole seconds, the unit Timer.getTime is given for record timestamps
        // too.
        int time = (int) (System.currentTimeMillis() / 1000);
        String day = Timer.getTime(time, "dd");
        String mouth = Timer.getTime(time, "MM");
        // Year pattern is yyyy followed by a localized suffix string.
        String year = Timer.getTime(time, "yyyy" + getString(R.string.rf_ds_year_none));
        String week = Timer.getTime(time, "E");
        tvHeadDay.setText(day);
        tvHeadMouth.setText(mouth);
        tvHeadYear.setText(year);
        tvHeadWeek.setText(week);
    }

    //返回顶部
    private void setBtnOnClick() {
        ivToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Flat position 0 puts group 0 at the top, so the header is set for position 0
                // directly and the button hidden.
                listview.setSelection(0);
                changeHeadView(0);
                ivToTop.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 获取跳转传过来的数据
     */

    private void getExtraData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            handle = extras.getInt("handle");
            isShowTitle = extras.getBoolean("isShowTitle");
        }
    }

    /**
     * 从jni拿到数据
     */
    private boolean initData() {
        // Looks the object up by handle on each call so later calls see updated device data; runs
        // on resume, before every old-path rebuild and on status events.
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (null != obj && null != obj.dev_info) {
            devInfo = obj.dev_info;
            // Only a Slave carries the rf private data read here.
            if (obj instanceof Slave) {
                Slave obj = (Slave) this.obj;
                if (obj != null && obj.rfdev != null && obj.rfdev.dev_priv_data != null) {
                    RFDoorMagnetInfo dev_priv_data = (RFDoorMagnetInfo) obj.rfdev.dev_priv_data;
                    if (null != dev_priv_data && null != dev_priv_data.his) {
                        historyList = dev_priv_data.his;
                    }
                    if (null != dev_priv_data && null != dev_priv_data.stat) {
                        // The path flag changes only when stat is present; otherwise the earlier
                        // value stays.
                        mIsSupportNewHistory = dev_priv_data.stat.is_support_new_history;
                    }
                }
            }
        }
        // Success depends only on historyList, which may remain from an earlier call, even on the
        // new path.
        return historyList != null;
    }

    /**
     * 刷新历史记录数据（新）
     */
    private void refreshNewHistoryListItemData(){
        // Clears all three lists before refilling so groups and child lists stay aligned index for
        // index.
        mHistoryList.clear();
        groupData.clear();
        newHischildData.clear();
        if (null != MagneticTabActivity.sharedHistoryQueryHelper) {
            mHistoryList.addAll(MagneticTabActivity.sharedHistoryQueryHelper.getAllHistories());
        }

        addNewHistoryGroupInfo();

        if (null != listAdapter) {
            listAdapter.notifyDataSetChanged();
            // Every group is expanded because group clicks are consumed and cannot expand them.
            for (int i = 0; !groupData.isEmpty() && i < groupData.size(); i++) {
                listview.expandGroup(i);
            }
        }
        // Group boundaries may have moved, so the header is recomputed for the last known scroll
        // position.
        changeHeadView(lastVisibleItemPosition);
    }

    /**
     * 刷新历史记录数据.
     *
     */
    private void refreshListItemData() {
        // Re-reads device data first so historyList reflects the latest native state.
        initData();
        datalist.clear();
        groupData.clear();
        childData.clear();
        if (historyList != null) {
            for (RFDoorHistoryInfo info : historyList) {
                // Invalid entries and those without a positive timestamp are dropped before
                // grouping.
                if (info.is_valid && info.time_stamp > 0)
                    datalist.add(info);
            }
        }
        if (datalist.size() > 0) {
            // Reversal puts the last array element first and its timestamp becomes lastTime:
            // stamps [100, 200, 300] give datalist [300, 200, 100] and lastTime 300.
            Collections.reverse(datalist);
            if (doorHistory != null) {
                lastTime = datalist.get(0).time_stamp;
            }
            Log.Activity.d("lastTime = " + lastTime);
        }

        // Called with the cache and the fresh list; the grouping and saving that follow read
        // datalist alone.
        DoorHistoryLocalUtil.combineHistoryList(locallist, datalist);

        addGroupInfo();

        if (null != listAdapter) {
            listAdapter.notifyDataSetChanged();
            // Same expansion as the new path, since group rows cannot be clicked open.
            for (int i = 0; !groupData.isEmpty() && i < groupData.size(); i++) {
                listview.expandGroup(i);
            }
        }
        changeHeadView(lastVisibleItemPosition);
    }

    /**
     * 添加分组信息（新）
     */
    private void addNewHistoryGroupInfo(){
        // An empty groTime means no group has started yet.
        String groTime = "";
        List<RfCommHistoryItem> childitem = new ArrayList<RfCommHistoryItem>();
        // Adjacent records are compared by day-of-month string only: days 12, 12, 11 in order give
        // groupData [t1, t3] and child lists [[a, b], [c]]; each group is keyed by its first
        // record's timestamp.
        for (RfCommHistoryItem history: mHistoryList) {
            // Zero timestamps are skipped; negative ones all map to "00", so a run of them forms
            // one group with a negative key, shown as unsynchronized.
            if (history.timestamp != 0) {
                String time = getDateType(history.timestamp);
                if (groTime.equals("")) {
                    groupData.add(history.timestamp);
                    groTime = time;
                }
                if (groTime.equals(time)) {
                    childitem.add(history);
                } else {
                    groupData.add(history.timestamp);
                    newHischildData.add(childitem);
                    childitem = new ArrayList<RfCommHistoryItem>();
                    childitem.add(history);
                    groTime = time;
                }
            }
        }
        // The open group is always appended, so an empty source leaves one empty child list and no
        // group; nothing shows because counts come from groupData.
        newHischildData.add(childitem);
    }

    /**
     * Returns the two-digit day of month used as the grouping key; every negative timestamp shares
     * the key "00".
     */
    private String getDateType(int timestamp){
        if (timestamp < 0) {
            return "00";
        }
        return Timer.getTime(timestamp, "dd");
    }

    /**
     * 添加分组信息
     */
    private void addGroupInfo() {
        // Same grouping as addNewHistoryGroupInfo but over datalist and only for positive
        // timestamps, so old-path groups never carry a negative key.
        String groTime = "";
        List<RFDoorHistoryInfo> childitem = new ArrayList<RFDoorHistoryInfo>();
        for (RFDoorHistoryInfo info : datalist) {
            if (info.time_stamp > 0) {
                String time = getDateType(info.time_stamp);
                if (groTime.equals("")) {
                    // 添加新分组名
                    groupData.add(info.time_stamp);
                    groTime = time;
                }
                if (groTime.equals(time)) { // 同一分组
                    childitem.add(info);
                } else {// 不同分组
                    groupData.add(info.time_stamp);
                    childData.add(childitem);
                    childitem = new ArrayList<RFDoorHistoryInfo>();
                    childitem.add(info);
                    groTime = time;
                }
            }
        }
        childData.add(childitem);
    }

    /**
     * 设置list中组的点击事件和滚动事件
     */
    private void setListTouchClick() {

        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so groups stay in the expanded state the
                // refresh methods set.
                return true;
            }
        });



        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // The button appears once scrolled but is hidden again when the first row is
                    // back in view; when both checks hold, GONE wins.
                    if (listview.getLastVisiblePosition() > 0) {
                        ivToTop.setVisibility(View.VISIBLE);
                    }
                    if (listview.getFirstVisiblePosition() == 0) {
                        ivToTop.setVisibility(View.GONE);
                    }
                    // The header changes only when scrolling stops, using the position onScroll
                    // recorded.
                    changeHeadView(lastVisibleItemPosition);
                    break;
                default:
                    break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Only records the position; the header is not touched during the scroll itself.
                lastVisibleItemPosition = firstVisibleItem;
            }
        });
    }

    /**
     * 改变头部View内容
     *
     * @param pos
     */
    final void changeHeadView(int pos) {
        // Nothing to show without groups; this also guards the get(0) calls below.
        if (groupData.size() == 0) {
            return;
        }

        // count is the flat index of the last row of the current group: group 0 has its header at
        // 0 and its children at 1 through n.
        int count = mIsSupportNewHistory ? newHischildData.get(0).size() : childData.get(0).size();
        int group_pos = 0;
        // Each step adds the next group's children plus its header row. With child counts [3, 2,
        // 4], count starts at 3; pos 5 moves to group 1 with count 6 and stops, while pos 7
        // continues to group 2 with count 11.
        for (int i = 0; i < groupData.size(); i++) {
            // The size check stops at the last group even when pos lies past every row.
            if (mIsSupportNewHistory ? pos > count && group_pos + 1 < newHischildData.size() : pos > count && group_pos + 1 < childData.size()) {
                count += mIsSupportNewHistory ? newHischildData.get(group_pos + 1).size() + 1 : childData.get(group_pos + 1).size() + 1;
                group_pos++;
            } else {
                break;
            }
        }
        // 遍历完所有分组仍未定位时回到第一组
        if (group_pos >= groupData.size()) {
            group_pos = 0;
        }

        // A negative key means unsynchronized times: the date parts are hidden and the month and
        // week fields, at swapped sizes, show a device label and an unsynchronized notice.
        if (groupData.get(group_pos) < 0) {
            headLine.setVisibility(View.GONE);
            tvHeadDay.setVisibility(View.GONE);
            tvHeadYear.setVisibility(View.GONE);
            tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            String time = getString(R.string.lock_device) ;
            tvHeadMouth.setText(time);
            tvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));

        } else {
            // Visibility and sizes are restored here because the other branch may have changed the
            // same views.
            headLine.setVisibility(View.VISIBLE);
            tvHeadDay.setVisibility(View.VISIBLE);
            tvHeadYear.setVisibility(View.VISIBLE);
            tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            String day = Timer.getTime(groupData.get(group_pos), "dd");
            String mouth = Timer.getTime(groupData.get(group_pos), "MM");
            String year = Timer.getTime(groupData.get(group_pos), "yyyy" + getString(R.string.rf_ds_year_none));
            String week = Timer.getTime(groupData.get(group_pos), "E");
            tvHeadDay.setText(day);
            tvHeadMouth.setText(mouth);
            tvHeadYear.setText(year);
            tvHeadWeek.setText(week);
        }
    }

    /**
     * 处理jni层返回的事件
     */
    protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
        // Base handling runs first, then the event code chooses an action for the current path.
        Log.Activity.i(String.format("--Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);

        switch (event) {
        case 4:
            // Old path only: rebuild the list from the device's array.
            if (!mIsSupportNewHistory) {
                refreshListItemData();
            }
            break;
        case 1298:
            // Shows a generic failure toast.
            AlertToast.showAlert(this, getString(R.string.common_fail));
            break;
        case 1286:
            // New path: the helper pulls records from the SDK, then the list is rebuilt from the
            // helper's contents.
            if (mIsSupportNewHistory) {
                if (null != MagneticTabActivity.sharedHistoryQueryHelper) {
                    MagneticTabActivity.sharedHistoryQueryHelper.obtainHisFromSDK();
                    refreshNewHistoryListItemData();
                }
            }
            break;
        case 1285:
            // New path: only starts a helper query; the list is rebuilt later, on event 1286.
            if (mIsSupportNewHistory) {
                if (null != MagneticTabActivity.sharedHistoryQueryHelper) {
                    MagneticTabActivity.sharedHistoryQueryHelper.startQueryHistory();
                }
            }
            break;
        case 1:
        case 2:
        case 3:
        case 11:
            // Status events refresh the device object first so checkStatus gets current devInfo.
            initData();
            checkStatus(event, obj_handle, devInfo);
            break;
        default:
            break;
        }
    }

    /**
     * Serves group rows from groupData and child rows from whichever child list the path flag
     * selects; both are indexed by group position.
     */
    public class ListItemAdapter extends BaseExpandableListAdapter {
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			
			// Shows the layout's no-history placeholder when there are no groups and hides it
			// otherwise, after each data change.
			View v = findViewById(R.id.lil_no_history);
			if (null == v) {
				Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
			}
			if (0 == getGroupCount()) {
				v.setVisibility(View.VISIBLE);				
			} else {
				v.setVisibility(View.GONE);
			}
		}
		
        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Group i must have a child list at index i, which both grouping methods keep.
            return mIsSupportNewHistory ? newHischildData.get(groupPosition).size() : childData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Child rows are bound straight from the lists in getChildView, so no child object is
            // returned.
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positions, which matches hasStableIds returning false.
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
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            // Rows are recycled through the view tag, so each branch below sets visibility, color
            // and text again rather than relying on the inflated defaults.
            OperGroupItemHodler holder = null;
            if (convertView != null) {
                holder = (OperGroupItemHodler) convertView.getTag();
            } else {
                holder = new OperGroupItemHodler(parent);
                convertView = holder.view;
                convertView.setTag(holder);
            }

            // The first group shows no date row of its own; the fixed header shows its date when
            // the list is at the top.
            if (groupPosition == 0) {
                holder.liview.setVisibility(View.GONE);
            } else {
                holder.liview.setVisibility(View.VISIBLE);

                // Keys are seconds; multiplying by 1000L is done in long, so large timestamps do
                // not overflow.
                long time = groupData.get(groupPosition).intValue() * 1000L;
                String day = "";
                String mouth = "";
                // Negative keys get the blue background, the unsynchronized label and no
                // year-month text.
                if (time < 0) {
                    holder.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
                    day = getString(R.string.lock_time_unsynchronous);
                    holder.tvdItemYm.setVisibility(View.GONE);
                    holder.tvdItemDay.setTextColor(getResources().getColor(R.color.background_grayer));
                } else {
                    holder.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
                    holder.tvdItemYm.setVisibility(View.VISIBLE);
                    holder.tvdItemDay.setTextColor(getResources().getColor(R.color.main_color));

                    day = group_sdf_d.format(new Date(time));
                    mouth = group_sdf_ym.format(new Date(time));
                    holder.tvdItemYm.setText(mouth);
                }

                holder.tvdItemDay.setText(day);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {

            OperChildItemHodler holder = null;

            if (convertView != null) {
                holder = (OperChildItemHodler) convertView.getTag();
            } else {
                holder = new OperChildItemHodler(parent);
                convertView = holder.view;
                convertView.setTag(holder);
            }

            // Timeline lines: a lone record gets none, the first record has no top line, the last
            // record of the last group has no bottom line. Both child lists are checked here; the
            // old path repeats this with childData alone below.
            if (1 == groupData.size() && (!childData.isEmpty() && childData.get(0).size() == 1
                    || !newHischildData.isEmpty() && newHischildData.get(0).size() == 1)) {
                holder.iconTop.setVisibility(View.INVISIBLE);
                holder.iconBottom.setVisibility(View.INVISIBLE);
            } else if (groupPosition == 0 && childPosition == 0) {
                holder.iconTop.setVisibility(View.INVISIBLE);
                holder.iconBottom.setVisibility(View.VISIBLE);
            } else if (groupPosition == groupData.size() - 1
                    && (!newHischildData.isEmpty() && childPosition == newHischildData.get(groupPosition).size() - 1
                    || !childData.isEmpty() && childPosition == childData.get(groupPosition).size() - 1)) {
                holder.iconTop.setVisibility(View.VISIBLE);
                holder.iconBottom.setVisibility(View.INVISIBLE);
            } else {
                holder.iconTop.setVisibility(View.VISIBLE);
                holder.iconBottom.setVisibility(View.VISIBLE);
            }

            if (mIsSupportNewHistory) {
                RfCommHistoryItem infoItem = newHischildData.get(groupPosition).get(childPosition);
                StringBuilder sb = new StringBuilder();
                // Type picks title, color and description: types 0 and 4 split on value 1 or 0,
                // and type 4 first adds a source prefix chosen by ex_type.
                switch (infoItem.type) {
                    case 0:
                        if (1 == infoItem.value) {
                            holder.rlbg.setBackgroundDrawable(lightRedDrawable);
                            holder.tvItemTitle.setText(getString(R.string.guard_title_on));
                            sb.append(getString(R.string.guard_desp_on));

                        } else if (0 == infoItem.value) {
                            holder.rlbg.setBackgroundDrawable(blueDrawable);
                            holder.tvItemTitle.setText(getString(R.string.guard_title_off));
                            sb.append(getString(R.string.guard_desp_off));
                        }
                        break;
                    case 3:
                        holder.rlbg.setBackgroundDrawable(brownDrawable);
                        holder.tvItemTitle.setText(getString(R.string.guard_title_low_title_battery));
                        sb.append(getString(R.string.guard_comm_desp_low_battery));
                        break;

                    case 4:
                        if (infoItem.ex_type == 1) {
                            sb.append(getString(R.string.guard_desp_app));
                        } else if (infoItem.ex_type == 2) {
                            // ex_value is cast to int so the remote's number is appended as an
                            // integer, followed by a space.
                            sb.append(getString(R.string.guard_desp_remote) + (int)infoItem.ex_value).append(" ");
                        } else if (infoItem.ex_type == 3) {
                            sb.append(getString(R.string.guard_desp_physical));
                        } else if (infoItem.ex_type == 5) {
                            sb.append(getString(R.string.guard_desp_system));
                        } else if (infoItem.ex_type == 4) {
                            sb.append(getString(R.string.guard_desp_wifi));
                        }


                        // Any value other than 1 is shown as closed.
                        if (1 == infoItem.value) {
                            holder.rlbg.setBackgroundDrawable(redDrawable);
                            holder.tvItemTitle.setText(getString(R.string.guard_title_on));
                            sb.append(getString(R.string.guard_desp_lock_open));
                        } else{
                            holder.rlbg.setBackgroundDrawable(violetDrawable);
                            holder.tvItemTitle.setText(getString(R.string.guard_title_off));
                            sb.append(getString(R.string.guard_desp_lock_close));
                        }
                        break;

                    case 1:
                        holder.rlbg.setBackgroundDrawable(yellowDrawable);
                        holder.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
                        sb.append(getString(R.string.guard_desp_nonnormal_vibrate2));
                        break;

                    default:
                        holder.rlbg.setBackgroundDrawable(yellowDrawable);
                        holder.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
                        sb.append(getString(R.string.guard_desp_error));
                        break;
                }

                holder.tvItemDes.setText(sb.toString());
                // A negative timestamp hides the time and disables the background view for that
                // row.
                if (infoItem.timestamp < 0) {
                    holder.tvItemTime.setVisibility(View.GONE);
                    holder.rlbg.setEnabled(false);
                } else {
                    holder.tvItemTime.setVisibility(View.VISIBLE);
                    // timestamp * 1000L is computed in long, giving milliseconds for Date.
                    Date date = new Date(Long.valueOf(infoItem.timestamp * 1000L));
                    String time = child_sdf.format(date);
                    holder.tvItemTime.setText(time);
                    holder.rlbg.setEnabled(true);
                }
            } else {
                RFDoorHistoryInfo infoItem = childData.get(groupPosition).get(childPosition);
                // Repeats the timeline rules using childData only, overriding the result set
                // above.
                if (1 == groupData.size() && childData.get(0).size() == 1) {
                    holder.iconTop.setVisibility(View.INVISIBLE);
                    holder.iconBottom.setVisibility(View.INVISIBLE);
                } else if (groupPosition == 0 && childPosition == 0) {
                    holder.iconTop.setVisibility(View.INVISIBLE);
                    holder.iconBottom.setVisibility(View.VISIBLE);
                } else if (groupPosition == groupData.size() - 1
                        && childPosition == childData.get(groupPosition).size() - 1) {
                    holder.iconTop.setVisibility(View.VISIBLE);
                    holder.iconBottom.setVisibility(View.INVISIBLE);
                } else {
                    holder.iconTop.setVisibility(View.VISIBLE);
                    holder.iconBottom.setVisibility(View.VISIBLE);
                }

                StringBuilder sb = new StringBuilder();
                switch (infoItem.info_type) {
                    case 0:
                        // value is a boolean here, so types 0 and 4 have exactly two states.
                        if (infoItem.value) {
                            holder.rlbg.setBackgroundDrawable(lightRedDrawable);
                            holder.tvItemTitle.setText(getString(R.string.guard_title_on));
                            sb.append(getString(R.string.guard_desp_on));

                        } else {
                            holder.rlbg.setBackgroundDrawable(blueDrawable);
                            holder.tvItemTitle.setText(getString(R.string.guard_title_off));
                            sb.append(getString(R.string.guard_desp_off));
                        }
                        break;
                    case 3:
                        holder.rlbg.setBackgroundDrawable(brownDrawable);
                        holder.tvItemTitle.setText(getString(R.string.guard_title_low_title_battery));
                        sb.append(getString(R.string.guard_comm_desp_low_battery));
                        break;

                    case 4:
                        if (infoItem.ex_type == 1) {
                            sb.append(getString(R.string.guard_desp_app));
                        } else if (infoItem.ex_type == 2) {
                            // ex_value is appended as is, followed by a space.
                            sb.append(getString(R.string.guard_desp_remote)).append(infoItem.ex_value).append(" ");
                        } else if (infoItem.ex_type == 3) {
                            sb.append(getString(R.string.guard_desp_physical));
                        } else if (infoItem.ex_type == 5) {
                            sb.append(getString(R.string.guard_desp_system));
                        } else if (infoItem.ex_type == 4) {
                            sb.append(getString(R.string.guard_desp_wifi));
                        }


                        if (infoItem.value) {
                            holder.rlbg.setBackgroundDrawable(redDrawable);
                            holder.tvItemTitle.setText(getString(R.string.guard_title_on));
                            sb.append(getString(R.string.guard_desp_lock_open));
                        } else{
                            holder.rlbg.setBackgroundDrawable(violetDrawable);
                            holder.tvItemTitle.setText(getString(R.string.guard_title_off));
                            sb.append(getString(R.string.guard_desp_lock_close));
                        }
                        break;

                    case 1:
                        holder.rlbg.setBackgroundDrawable(yellowDrawable);
                        holder.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
                        sb.append(getString(R.string.guard_desp_nonnormal_vibrate2));
                        break;

                    default:
                        holder.rlbg.setBackgroundDrawable(yellowDrawable);
                        holder.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
                        sb.append(getString(R.string.guard_desp_error));
                        break;
                }

                holder.tvItemDes.setText(sb.toString());
                // Old-path rows always have positive timestamps after addGroupInfo, so there is no
                // unsynchronized branch here.
                Date date = new Date(Long.valueOf(infoItem.time_stamp * 1000L));
                String time = child_sdf.format(date);
                holder.tvItemTime.setText(time);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are display only and cannot be selected.
            return false;
        }

    }

    private class OperChildItemHodler {
        private View view;
        private View iconTop;
        private View iconBottom;
        private View rlbg;
        private TextView tvItemTitle;
        private TextView tvItemDes;
        private TextView tvItemTime;

        /**
         * Inflates one child row without attaching it to the parent; the adapter stores the holder
         * in the row's tag for reuse.
         */
        public OperChildItemHodler(ViewGroup parent) {
            this.view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_child, parent, false);
            iconTop = (View) subFindViewById(R.id.hr_item_topline, view);
            iconBottom = (View) subFindViewById(R.id.hr_item_bottomline, view);
            rlbg = (View) subFindViewById(R.id.hr_title_rl, view);
            tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
            tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
            tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
        }

    }

    private class OperGroupItemHodler {
        private View view;
        private View liview;
        private TextView tvdItemDay;
        private TextView tvdItemYm;
        private LinearLayout llBackgroud;

        public OperGroupItemHodler(ViewGroup parent) {
            // Inflates one group row without attaching it; views are looked up within that row
            // only.
            this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group, parent, false);
            liview = (View) subFindViewById(R.id.hr_ditem_li, view);
            tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
            tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
            llBackgroud = (LinearLayout) subFindViewById(R.id.ll_history_item_bg, view);
        }
    }
}
