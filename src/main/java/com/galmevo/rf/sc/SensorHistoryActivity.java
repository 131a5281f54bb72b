/*
 * Shows a sensor's event history as a timeline grouped by day, with a fixed date header above the
 * list. There are two data paths, and the choice comes from a flag that initData reads from the
 * device's stat block. The new path copies records from the shared query helper on SensorTab. The
 * old path merges records saved locally under the device serial number with records read from the
 * device after the last saved time. Either path fills groupData plus one parallel child list,
 * notifies ListItemAdapter and expands every group, and changeHeadView then maps the first visible
 * row back to its group.
 */
package com.galmevo.rf.sc;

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
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.CommHistoryUtils.CommHistory;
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

public class SensorHistoryActivity extends BaseActivity {

    /**
     * Loads and saves the old-path history and its last time stamp, both keyed by the device
     * serial number.
     */
    private CommHistoryUtils commHistory;
    /** 本地存储的上一第上的历史记录 */
    private List<CommHistory> locallist = new ArrayList<CommHistoryUtils.CommHistory>();
    /** 智能锁设备传回来的历史记录 */
    private List<CommHistory> datalist;
    private ListItemAdapter listAdapter;
    /**
     * Device handle from the launching intent's extras; it stays zero when the intent carries no
     * extras, since an int field defaults to zero.
     */
    private int handle;
    protected Obj obj;
    private boolean isShowTitle;// 是否显示标题
    /**
     * One entry per displayed group: the time stamp, in seconds, of the group's first record. A
     * negative value marks records whose time was not synchronized.
     */
    private List<Integer> groupData;
    /**
     * Old-path rows, parallel to groupData: childData.get(i) holds the records shown under group
     * i.
     */
    private List<List<CommHistory>> childData;
    // 支持新历史记录元素
    private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
    /**
     * New-path rows, parallel to groupData in the same way as childData.
     */
    private List<List<RfCommHistoryItem>> newHischildData;

    ExpandableListView listview;
    ImageView ivToTop;
    /**
     * First visible flat list position, kept current by onScroll and passed to changeHeadView.
     */
    int lastVisibleItemPosition = 0;
    private View headLine;
    private TextView tvHeadDay, tvHeadMouth, tvHeadWeek, tvHeadYear;
    private static final String FMT_HH_MM_SS = "HH:mm:ss";
    private SimpleDateFormat child_sdf;
    private SimpleDateFormat group_sdf_d, group_sdf_ym;
    /**
     * Time stamp of the first record after sorting. onResume passes it to the device query and
     * onStop saves it.
     */
    private int lastTime = 0;

    private Drawable violetDrawable, redDrawable, blueDrawable, lightRedDrawable,
            yellowDrawable, brownDrawable, greenDrawable, blackDrawable,
            pinkDrawable;

    protected DevInfo devInfo;

    // 新历史记录相关
    protected CommDetectorHistory[] historyList;
    /**
     * Chooses between the two history paths throughout this class. Only initData sets it, and only
     * for the listed detector types whose stat block is present.
     */
    private boolean isSupportNewHistory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before initData, because initData looks the device up by the handle
        // they carry.
        getExtraData();
        initData();
        child_sdf = new SimpleDateFormat(FMT_HH_MM_SS, Locale.getDefault());
        group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
        // Group rows format the day and a year-month pattern taken from a string resource, both in
        // the default locale.
        group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month),
                Locale.getDefault());

        commHistory = new CommHistoryUtils(this);
        datalist = new ArrayList<CommHistoryUtils.CommHistory>();

        setContentView(R.layout.page_gatelock_hisrec);
        if (isShowTitle) {
            setTitle(getString(R.string.title_hisrec));
            setTitleVisibility(true);
        } else {
            setTitleVisibility(false);
        }

        // setDefaultHead writes to the header views, so initSubView must already have bound them
        // at this point. The header shows today's date until history data arrives.
        this.setDefaultHead();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // obj is null when no device matched the handle, so neither path has a serial number or
        // device to work with.
        if (obj == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            return;
        }

        if (isSupportNewHistory) {
            // Marks the shared helper as being on the history page again before its records are
            // copied.
            if (SensorTab.sharedHistoryQueryHelper != null) {
                SensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
            }

            refreshNewHistoryListItemData();
        } else {
            // 1.读取本地存储的历史记录
            locallist.clear();
            if (commHistory != null) {
                this.lastTime = commHistory.getHistoryLastTime(obj.sn);
                this.locallist = commHistory.getHistoryJsonData(obj.sn);
            }
            Log.Activity.e("read localList.size = " + locallist.size() + " ,lastTime = " + lastTime);
            // 2. 到设备上获取最后一条之后的历史记录
            CLib.ClRFDevQueryHistory(handle, lastTime);

            // 3. 1 与 2 拿到的数据要合起来
            refreshListItemData();
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        // Timeline circle drawables that getItemUiData chooses per record; they are loaded once
        // here and shared by all rows.
        violetDrawable = getResources().getDrawable(
                R.drawable.shape_circle_hollow_violet_color);
        redDrawable = getResources().getDrawable(
                R.drawable.shape_circle_hollow_red_color);
        blueDrawable = getResources().getDrawable(
                R.drawable.shape_circle_hollow_blue_color);
        lightRedDrawable = getResources().getDrawable(
                R.drawable.shape_circle_hollow_lightred_color);
        yellowDrawable = getResources().getDrawable(
                R.drawable.shape_circle_hollow_yellow_color);
        brownDrawable = getResources().getDrawable(
                R.drawable.shape_circle_hollow_brown_color);
        greenDrawable = getResources().getDrawable(
                R.drawable.shape_circle_hollow_green_color);
        blackDrawable = getResources().getDrawable(
                R.drawable.shape_circle_hollow_black_color);
        pinkDrawable = getResources().getDrawable(
                R.drawable.shape_circle_hollow_pink_color);

        tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
        tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
        tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
        tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
        ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
        headLine = subFindViewById(R.id.hr_headview);

        // The refresh methods and changeHeadView need these lists, so they depend on initSubView
        // having run first.
        groupData = new ArrayList<Integer>();
        childData = new ArrayList<List<CommHistory>>();

        newHischildData = new ArrayList<List<RfCommHistoryItem>>();

        listview = (ExpandableListView) subFindViewById(R.id.hr_list);
        listAdapter = new ListItemAdapter();
        listview.setAdapter(listAdapter);
        // The list has no group indicator or divider, and the click listener set in
        // setListTouchClick keeps groups open.
        listview.setGroupIndicator(null);
        listview.setDivider(null);
        setBtnOnClick();
        setListTouchClick();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 退出去时要写回去
        if (commHistory != null) {
            // Nothing is written when the merged list is empty, so any copy saved earlier is left
            // as it is.
            if (!datalist.isEmpty() && obj != null) {
                // Keeps at most DOORLOCAL_INFO_NUM entries, taken from the front of the list. For
                // example, a cap of 3 over five merged records saves the first three.
                if (datalist.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
                    commHistory.saveHistoryToJSON(obj.sn,
                            datalist.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
                } else {
                    commHistory.saveHistoryToJSON(obj.sn, datalist);
                }
                // The saved time becomes the query start the next time onResume runs on the old
                // path.
                commHistory.saveLastTimeToJSON(obj.sn, this.lastTime);
                Log.Activity.e("save datalist.size = " + datalist.size() + " ,last_time = " + lastTime);
            }
        }
    }

    private void setDefaultHead() {
        // Current time in whole seconds, the same unit the history time stamps use, because
        // getItemTime multiplies them by 1000.
        int time = (int) (System.currentTimeMillis() / 1000L);
        String day = Timer.getTime(time, "dd");
        String mouth = Timer.getTime(time, "MM");
        // The year pattern is yyyy followed by a suffix string from the resources.
        String year = Timer.getTime(time, "yyyy"
                + getString(R.string.rf_ds_year_none));
        String week = Timer.getTime(time, "E");
        tvHeadDay.setText(day);
        tvHeadMouth.setText(mouth);
        tvHeadYear.setText(year);
        tvHeadWeek.setText(week);
    }

    // 点击后滚动到顶部
    private void setBtnOnClick() {
        ivToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the header directly to the first group, rather than waiting for a
                // scroll-state callback.
                listview.setSelection(0);
                changeHeadView(0);
                ivToTop.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void getExtraData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Missing keys read as 0 and false, so an intent without them opens with no device
            // found and no title.
            this.handle = bundle.getInt("handle");
            this.isShowTitle = bundle.getBoolean("isShowTitle");
        }
    }

    protected boolean initData() {
        // The device is looked up again on every call, so each refresh sees the current device
        // data.
        obj = UserManager.getObjByHandle(handle, this.isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            devInfo = obj.dev_info;
            if (obj instanceof Slave) {
                Slave slave = (Slave) obj;
                if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
                    // History is read only for these type code combinations. For any other device,
                    // historyList and the path flag keep their earlier values.
                    if ((slave.dev_type == 30 && slave.ext_type == 51)
                            || slave.ext_type == 50 || slave.ext_type == 54
                            || slave.ext_type == 56 || slave.ext_type == 57) {
                        // The cast requires every listed type to carry a CommDetector as its
                        // private data.
                        CommDetector dev = (CommDetector) slave.rfdev.dev_priv_data;
                        this.historyList = dev.his;
                        CommDetectorStat commDetectorStat = dev.stat;
                        if (commDetectorStat != null) {
                            isSupportNewHistory = commDetectorStat.is_support_new_history;
                        }
                    }
                }
            }
        }
        // Reports whether a history array has been obtained. historyList is never reset here, so a
        // value from an earlier call also counts as true.
        return (historyList != null);
    }

    /**
     * 刷新已经添加的数据或接收到sdk返回的数据
     */
    private void refreshNewHistoryListItemData() {
        // All three lists are rebuilt from scratch on every refresh, so nothing carries over from
        // the previous one.
        mHistoryList.clear();
        groupData.clear();
        newHischildData.clear();

        if (SensorTab.sharedHistoryQueryHelper != null) {
            // Without the shared helper, the page refreshes to an empty list.
            mHistoryList.addAll(SensorTab.sharedHistoryQueryHelper.getAllHistories());
        }

        this.addNewHistoryGroupInfo();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            // Every group is expanded after notifying, because group clicks are consumed and the
            // user has no way to open a group.
            for (int i = 0; !groupData.isEmpty() && i < groupData.size(); i++) {
                listview.expandGroup(i);
            }
        }
        // Applies the header for the last known scroll position so that it matches the rebuilt
        // groups.
        changeHeadView(lastVisibleItemPosition);
    }

    /**
     * 添加新历史记录group数据
     */
    private void addNewHistoryGroupInfo() {
        // Splits mHistoryList into runs of adjacent records that share a day-of-month string. Each
        // run becomes one group, keyed by its first record's time stamp. Records on days 05, 05,
        // 04 give groupData [t1, t3] and child lists [[r1, r2], [r3]]. Only adjacent records
        // merge, so a day that appears again later starts a new group. Records with time stamp 0
        // are skipped.
        String tempDate = "";
        List<RfCommHistoryItem> temphistorylist = new ArrayList<RfCommHistoryItem>();
        for (RfCommHistoryItem value : mHistoryList) {
            if (value.timestamp != 0) {
                String date = getDateType(value.timestamp);
                // The empty marker means no group is open yet. The first kept record opens a group
                // and then also passes the equal-day test below, so it lands in that group.
                if (tempDate.equals("")) {
                    groupData.add(value.timestamp);
                    tempDate = date;
                }
                if (tempDate.equals(date)) {
                    temphistorylist.add(value);
                } else {
                    groupData.add(value.timestamp);
                    newHischildData.add(temphistorylist);

                    temphistorylist = new ArrayList<RfCommHistoryItem>();
                    temphistorylist.add(value);
                    tempDate = date;
                }
            }
        }
        // The last run is always added. With no usable records, newHischildData holds one empty
        // list while groupData stays empty, and callers check groupData before indexing.
        newHischildData.add(temphistorylist);
    }

    /**
     * 取时间戳对应的日，负数（时间未同步）返回 "00"
     */
    private String getDateType(int value) {
        // All unsynchronized records share the key "00", so adjacent ones form a single group
        // whose negative time stamp selects the unsynchronized styling.
        if (value < 0) {
            return "00";
        }
        return Timer.getTime(value, "dd");
    }


    /** 刷新已经添加的数据或接收到sdk返回的数据 */
    private void refreshListItemData() {
        // Nothing is rebuilt unless initData has a history array.
        if (this.initData()) {
            if (obj == null) {
                return;
            }

            datalist.clear();
            groupData.clear();
            childData.clear();
            // 1. 拿到新的粒度数据
            if (historyList != null) {
                for (CommDetectorHistory value : historyList) {
                    // Only entries flagged valid are kept.
                    if (value.is_valid) {
                        datalist.add(new CommHistory(value));
                    }
                }
            }
            // 2. 保存最新历史记录时间
            if (datalist.size() > 0) {
                // Collections.sort is stable, so reversing first leaves records that compare equal
                // in the reverse of their device-array order.
                Collections.reverse(datalist);
                Collections.sort(datalist);
                // The first element after sorting supplies the next query start. With no valid
                // records, lastTime keeps its earlier value, which may be the one read from
                // storage.
                this.lastTime = datalist.get(0).time_stamp;
            }

            // Just for debug ##########
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < datalist.size(); i++) {
                sb.append(i + " " + datalist.get(i).time_stamp + "\n");
            }
            Log.Activity.d("\n############datalist##############\n" + sb
                    + "##########################");
            sb = new StringBuffer();
            for (int i = 0; i < locallist.size(); i++) {
                sb.append(i + " " + locallist.get(i).time_stamp + "\n");
            }
            Log.Activity.d("\n############locallist##############\n" + sb
                    + "##########################");
            // just end ##############

            // 3. 合并数据
            combineHistoryList(locallist, datalist);
            // 4. 生成 group & child
            this.addGroupInfo();

            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
                // Groups are expanded for the same reason as on the new path: group clicks are
                // consumed.
                for (int i = 0; i < groupData.size(); i++) {
                    listview.expandGroup(i);
                }
            }
            changeHeadView(lastVisibleItemPosition);
        }
    }

    /**
     * 将本地存储的历史记录和设备上的记录合并
     */
    public static void combineHistoryList(List<CommHistory> localList,
            List<CommHistory> targetList) {
        // 合并历史记录
        if (localList != null && !localList.isEmpty()) {
            // Merges in place, and the result reaches the caller only through the list object it
            // passed in. A null or empty localList leaves the target untouched.
            if (targetList == null) {
                targetList = new ArrayList<CommHistoryUtils.CommHistory>();
            }
            // An empty target simply takes every local record.
            if (targetList.isEmpty()) {
                targetList.addAll(localList);
            } else {
                // The overlap search runs only when the first local record's time stamp is no
                // smaller than the target's last.
                if (localList.get(0).time_stamp >= targetList.get(targetList
                        .size() - 1).time_stamp) {
                    int localsize = localList.size();
                    int remotesize = targetList.size();
                    CommHistory tempHistory = localList.get(0);
                    // Finds each target position that equals the first local record, then checks
                    // that the following records match one for one until either list ends. With
                    // target time stamps [30, 20, 10] and local [20, 10, 5], the records 20 and 10
                    // match from i=1. j stops at 2 when i+j reaches the target size, so
                    // local.subList(2, 3) = [5] is appended, giving [30, 20, 10, 5].
                    for (int i = 0; i < remotesize; i++) {
                        if (tempHistory.equals(targetList.get(i))) {
                            boolean isAppend = false;
                            int j = 1;
                            // j ends at the first mismatch, at localsize, or where the target runs
                            // out. If the whole local list matched, subList(localsize, localsize)
                            // appends nothing.
                            for (j = 1; i + j < remotesize && j < localsize; j++) {
                                if (!localList.get(j).equals(
                                        targetList.get(i + j))) {
                                    // A mismatch abandons this start position, and the scan
                                    // continues with the next target index.
                                    isAppend = true;
                                    break;
                                }
                            }
                            // 有重叠部份，添加后面不同的数据
                            if (!isAppend) {
                                targetList.addAll(localList.subList(j,
                                        localsize));
                                return;
                            }
                        }
                    }

                    // 若不存在重叠部份，则添加全部数据
                    targetList.addAll(localList);
                } else {
                    // When the first local time stamp is smaller than the target's last, every
                    // local record is appended without any search.
                    targetList.addAll(localList);
                }
            }
        }
    }

    /** 生成 group & child */
    private void addGroupInfo() {
        // Uses the same day-of-month grouping as addNewHistoryGroupInfo, but over the merged
        // datalist, with no records skipped and no special key for negative time stamps. groupData
        // and childData end up the same length. The one exception is an empty datalist, which
        // leaves no group and one empty child list.
        String tempDate = "";
        List<CommHistory> temphistorylist = new ArrayList<CommHistoryUtils.CommHistory>();
        for (CommHistory value : datalist) {
            String date = Timer.getTime(value.time_stamp, "dd");
            if (tempDate.equals("")) {
                groupData.add(value.time_stamp);
                tempDate = date;
            }
            if (tempDate.equals(date)) {
                temphistorylist.add(value);
            } else {
                groupData.add(value.time_stamp);
                childData.add(temphistorylist);

                temphistorylist = new ArrayList<CommHistoryUtils.CommHistory>();
                temphistorylist.add(value);
                tempDate = date;
            }
        }
        childData.add(temphistorylist);
    }

    /** 触摸列表，更改Group和头HEAD */
    private void setListTouchClick() {
        /* 不响应单击事件 */
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                // Returning true consumes the click, so groups never collapse and stay expanded.
                return true;
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Both checks run when scrolling stops: the button appears once the list
                        // is scrolled and is set to GONE again when the first row is visible.
                        if (listview.getLastVisiblePosition() > 0) {
                            ivToTop.setVisibility(View.VISIBLE);
                        }
                        if (listview.getFirstVisiblePosition() == 0) {
                            ivToTop.setVisibility(View.GONE);
                        }

                        // The header is updated only when scrolling stops, using the position
                        // saved by onScroll.
                        changeHeadView(lastVisibleItemPosition);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Only the position is stored here; header work waits for the idle state.
                lastVisibleItemPosition = firstVisibleItem;
            }
        });

    }

    /**
     * Finds the group that contains flat list position firstVisibleItem and shows that group's
     * date, or the unsynchronized label, in the header. Positions count each group row plus its
     * children, since every group is expanded.
     */
    final void changeHeadView(int firstVisibleItem) {
        /* 无历史记录 */
        if (groupData.size() == 0) {
            // Returning here also keeps the get(0) below from running on an empty child list.
            return;
        }

        /** 判断该节点属于哪一个Group里的Child */
        int tmpHeight = isSupportNewHistory ? newHischildData.get(0).size() : childData.get(0).size();
        // tmpHeight is the last flat position of the group reached so far. It starts at group 0's
        // child count because group 0's own row is position 0. With child counts [3, 2], group 0
        // covers positions 0 to 3 and group 1 covers 4 to 6. For position 4, 4 > 3 adds 2 + 1 to
        // make 6, then at i = 1 the test 4 > 6 fails, so group 1 is chosen.
        int selectGroup = 0;

        for (int i = 0; i < groupData.size(); i++) {
            if (isSupportNewHistory) {
                // The bound check stops the scan at the last group in the new-history path. The
                // old path uses the same check before it indexes i + 1.
                if (firstVisibleItem > tmpHeight && (i + 1 < newHischildData.size())) {
                    // Adds the next group's children plus one for that group's own row.
                    tmpHeight += newHischildData.get(i + 1).size() + 1;
                    continue;
                }
            } else {
                if (firstVisibleItem > tmpHeight && (i + 1 < childData.size())) {
                    tmpHeight += childData.get(i + 1).size() + 1;
                    continue;
                }
            }

            // Reached when the position falls inside the range counted so far, or when no further
            // group exists, so positions past the end select the last group.
            selectGroup = i;
            break;
        }
        // A negative group time stamp switches the header to the unsynchronized label with
        // different text sizes and hides the date parts.
        if (groupData.get(selectGroup) < 0) {
            headLine.setVisibility(View.GONE);
            tvHeadDay.setVisibility(View.GONE);
            tvHeadYear.setVisibility(View.GONE);
            tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tvHeadMouth.setText(getString(R.string.lock_device));
            tvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
        } else {
            // Dated groups restore every header part that the unsynchronized style hid or resized,
            // since the same views are reused.
            headLine.setVisibility(View.VISIBLE);
            tvHeadDay.setVisibility(View.VISIBLE);
            tvHeadYear.setVisibility(View.VISIBLE);
            tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            String day = Timer.getTime(groupData.get(selectGroup), "dd");
            String mouth = Timer.getTime(groupData.get(selectGroup), "MM");
            String year = Timer.getTime(groupData.get(selectGroup), "yyyy"
                    + getString(R.string.rf_ds_year_none));
            String week = Timer.getTime(groupData.get(selectGroup), "E");
            tvHeadDay.setText(day);
            tvHeadMouth.setText(mouth);
            tvHeadYear.setText(year);
            tvHeadWeek.setText(week);
        }
    }

    @Override
    protected void CallbackHandler(int param, int handle, int fromId) {
        Log.CLib.i(String.format("--history--Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", param,
                handle, fromId));
        super.CallbackHandler(param, handle, fromId);
        switch (param) {
            case 1:
            case 2:
            case 3:
            case 11:// 网络状态、数据、设备状态
                // Looks the device up again so that checkStatus and the path flag see current
                // data.
                initData();
                checkStatus(param, handle, devInfo);
                break;
            case 4: // 历史记录回调
                // History replies are used only on the old path; the new path relies on the helper
                // events below.
                if (!isSupportNewHistory) {
                    refreshListItemData();
                }
                break;
            case 1285:
                // On the new path, this event starts the shared helper's history query.
                if (isSupportNewHistory && SensorTab.sharedHistoryQueryHelper != null) {
                    // 开始 初始化 查询历史记录
                    SensorTab.sharedHistoryQueryHelper.startQueryHistory();
                }
                break;
            case 1286:

                if (isSupportNewHistory && SensorTab.sharedHistoryQueryHelper != null) {
                    // Pulls what the helper has received from the SDK, and the list is then
                    // rebuilt from it.
                    SensorTab.sharedHistoryQueryHelper.obtainHisFromSDK();
                    // 刷新接收到的数据
                    refreshNewHistoryListItemData();
                }
                break;
            case 1298:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
        }
    }

    /**
     * Title, description and circle drawable for one record row. Fields that are not set stay
     * null.
     */
    static public class HistoryUiData {
        String desc;
        Drawable draw;
        String title;
    }


    /** 根据类型选取对应的 描述和图标 */
    protected HistoryUiData getItemUiData(CommHistoryUtils.CommHistory comm_history) {
        // Old-path mapping: info_type 0 is safe or alarm, 1 is power and 2 is the pause state,
        // each only for value 0 or 1. Any other type or value returns all fields null, so the row
        // gets empty text and no background.
        HistoryUiData data = new HistoryUiData();
        switch (comm_history.info_type) {
            case 0:
                if (comm_history.value == 0) {
                    data.draw = pinkDrawable;
                    data.title = getString(R.string.guard_title_safe);
                    data.desc = getString(R.string.guard_desp_safe);
                } else if (comm_history.value == 1) {
                    data.draw = redDrawable;
                    data.title = getString(R.string.guard_title_alarm);
                    data.desc = getString(R.string.guard_desp_alarm);
                }
                break;
            case 1:
                if (comm_history.value == 1) {
                    data.draw = greenDrawable;
                    data.title = getString(R.string.guard_title_low_power);
                    data.desc = getString(R.string.guard_desp_low_power);
                } else if (comm_history.value == 0) {
                    data.draw = yellowDrawable;
                    data.title = getString(R.string.guard_title_normal_power);
                    data.desc = getString(R.string.guard_desp_normal_power);
                }
                break;
            case 2:
                if (comm_history.value == 1) {
                    data.draw = violetDrawable;
                    data.title = getString(R.string.guard_title_pause);
                    data.desc = getString(R.string.guard_desp_pause);
                } else if (comm_history.value == 0) {
                    data.draw = blueDrawable;
                    data.title = getString(R.string.guard_title_pause_canel);
                    data.desc = getString(R.string.guard_desp_pause_canel);
                }
                break;
        }
        return data;
    }

    protected HistoryUiData getItemUiData(RfCommHistoryItem comm_history) {
        // New-path mapping with different type codes: 0 is the alarm state, 1 the pause state and
        // 3 power. Each case tests one value, so every other value picks the opposite entry.
        // Unknown types fall back to the alarm entry.
        HistoryUiData data = new HistoryUiData();
        switch (comm_history.type) {
            // 新增告警类型
            case 0:
                if (comm_history.value == 0) {
                    data.draw = pinkDrawable;
                    data.title = getString(R.string.guard_title_safe);
                    data.desc = getString(R.string.guard_desp_safe);
                } else {
                    data.draw = redDrawable;
                    data.title = getString(R.string.guard_title_alarm);
                    data.desc = getString(R.string.guard_desp_alarm);
                }
                break;
            // 新增取消告警，暂停类型
            case 1:
                if (comm_history.value == 1) {
                    data.draw = violetDrawable;
                    data.title = getString(R.string.guard_title_pause);
                    data.desc = getString(R.string.guard_desp_pause);
                } else {
                    data.draw = blueDrawable;
                    data.title = getString(R.string.guard_title_pause_canel);
                    data.desc = getString(R.string.guard_desp_pause_canel);
                }
                break;
            case 3:
                if (comm_history.value == 1) {
                    data.draw = greenDrawable;
                    data.title = getString(R.string.guard_title_low_power);
                    data.desc = getString(R.string.guard_desp_low_power);
                } else {
                    data.draw = yellowDrawable;
                    data.title = getString(R.string.guard_title_normal_power);
                    data.desc = getString(R.string.guard_desp_normal_power);
                }
                break;
            default:
                data.draw = redDrawable;
                data.title = getString(R.string.guard_title_alarm);
                data.desc = getString(R.string.guard_desp_alarm);
                break;
        }
        return data;
    }

    protected String getItemTime(int time_stamp) {
        String time;
        // Multiplying by 1000L makes the product a long, so time stamps above about 2,147,483
        // seconds do not overflow int. The result is formatted as HH:mm:ss in the default locale.
        Date date = new Date(Long.valueOf(time_stamp * 1000L));
        time = child_sdf.format(date);
        return time;
    }

    /**
     * Reads groupData and whichever child list isSupportNewHistory selects. Ids are plain
     * positions and getChild returns null, so rows are built only through getGroupView and
     * getChildView.
     */
    public class ListItemAdapter extends BaseExpandableListAdapter {

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Uses the same flag as getChildView, so the matching refresh path must have filled
            // that list.
            return isSupportNewHistory ?
                    newHischildData.get(groupPosition).size() : childData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {

            OperGroupItemHodler holder;
            // A recycled row carries its holder in its tag; new rows get a holder when they are
            // inflated.
            if (convertView != null) {
                holder = (OperGroupItemHodler) convertView.getTag();
            } else {
                holder = new OperGroupItemHodler(parent);
                convertView = holder.view;
                convertView.setTag(holder);
            }

            // Group 0 shows no date row of its own; its date appears only in the header that
            // changeHeadView fills.
            if (groupPosition == 0) {
                holder.liview.setVisibility(View.GONE);
            } else {
                holder.liview.setVisibility(View.VISIBLE);

                String tvDay;
                // 负数 时间未同步
                long timeMillis = (long) groupData.get(groupPosition) * 1000;
                // A negative value means unsynchronized time: blue background, the unsynchronized
                // label and the year-month text hidden. Both branches set every property, because
                // rows are recycled between dated and undated groups.
                if (timeMillis < 0) {
                    holder.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
                    tvDay = getString(R.string.lock_time_unsynchronous);
                    holder.tvdItemYm.setVisibility(View.GONE);
                    holder.tvdItemDay.setTextColor(getResources().getColor(
                            R.color.background_grayer));
                } else {
                    holder.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
                    holder.tvdItemYm.setVisibility(View.VISIBLE);
                    holder.tvdItemDay.setTextColor(getResources().getColor(R.color.main_color));
                    tvDay = group_sdf_d.format(new Date(timeMillis));
                    String tvYm = group_sdf_ym.format(new Date(timeMillis));
                    holder.tvdItemYm.setText(tvYm);
                }
                holder.tvdItemDay.setText(tvDay);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {

            OperChildItemHodler holder;
            if (convertView != null) {
                holder = (OperChildItemHodler) convertView.getTag();
            } else {
                holder = new OperChildItemHodler(parent);
                convertView = holder.view;
                convertView.setTag(holder);
            }

            // The line views draw the timeline. A single record overall hides both lines, the very
            // first child hides the top line, the last child of the last group hides the bottom
            // line, and all other rows show both. The isEmpty guards pick whichever child list the
            // active path filled.
            if (1 == groupData.size()
                    && ((!childData.isEmpty() && childData.get(0).size() == 1)
                        || (!newHischildData.isEmpty() && newHischildData.get(0).size() == 1))) {
                holder.iconTop.setVisibility(View.INVISIBLE);
                holder.iconBottom.setVisibility(View.INVISIBLE);
            } else if (groupPosition == 0 && childPosition == 0) {
                holder.iconTop.setVisibility(View.INVISIBLE);
                holder.iconBottom.setVisibility(View.VISIBLE);
            } else if (groupPosition == groupData.size() - 1
                    && ((!newHischildData.isEmpty() && childPosition == newHischildData.get(groupPosition).size() - 1)
                        || (!childData.isEmpty() && childPosition == childData.get(groupPosition).size() - 1))) {
                holder.iconTop.setVisibility(View.VISIBLE);
                holder.iconBottom.setVisibility(View.INVISIBLE);
            } else {
                holder.iconTop.setVisibility(View.VISIBLE);
                holder.iconBottom.setVisibility(View.VISIBLE);
            }

            if (isSupportNewHistory) {
                RfCommHistoryItem history = newHischildData.get(groupPosition).get(childPosition);
                HistoryUiData uiData = getItemUiData(history);

                int itemTimeStamp = history.timestamp;

                holder.tvItemTitle.setText(uiData.title);
                holder.tvItemDes.setText(uiData.desc);
                holder.rlbg.setBackgroundDrawable(uiData.draw);

                // 如果是负数
                if (itemTimeStamp < 0) {
                    holder.tvItemTime.setVisibility(View.GONE);
                    holder.rlbg.setEnabled(false);
                } else {
                    holder.tvItemTime.setVisibility(View.VISIBLE);
                    String time = getItemTime(itemTimeStamp);
                    holder.tvItemTime.setText(time);
                    // Re-enables the background for recycled rows last used for an undated record.
                    holder.rlbg.setEnabled(true);
                }
            } else {
                CommHistory history = childData.get(groupPosition).get(childPosition);
                HistoryUiData uiData = getItemUiData(history);

                int itemTimeStamp = history.time_stamp;

                holder.rlbg.setBackgroundDrawable(uiData.draw);
                holder.tvItemTitle.setText(uiData.title);
                holder.tvItemDes.setText(uiData.desc);

                String time = getItemTime(itemTimeStamp);
                holder.tvItemTime.setText(time);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows cannot be selected, which matches the consumed group clicks.
            return false;
        }

        @Override
        public void notifyDataSetChanged() {
            // Shows the empty-state view after any data change that leaves no groups, and hides it
            // otherwise.
            super.notifyDataSetChanged();
            View lilNoHistory = findViewById(R.id.lil_no_history);
            if (lilNoHistory ==  null) {
                Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
            }
            if (this.getGroupCount() ==0) {
                lilNoHistory.setVisibility(View.VISIBLE);
            } else {
                lilNoHistory.setVisibility(View.GONE);
            }
        }
    }

    private class OperChildItemHodler {
        /** 绑定的xml视图 */
        private View view;
        /** 两个线的view */
        private View iconTop, iconBottom;
        /** 标题的背景 */
        private View rlbg;
        /** 摘要标题和摘要文本 */
        private TextView tvItemTitle, tvItemDes, tvItemTime;

        public OperChildItemHodler(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated against the parent for layout parameters but not attached to it, leaving
            // attachment to the list.
            view = inflater.inflate(
                    R.layout.liststyle_gatelock_record_item_child, parent,
                    false);
            // Views are looked up inside the inflated row once per holder, so getChildView only
            // has to set values.
            iconTop = subFindViewById(R.id.hr_item_topline, view);
            iconBottom = subFindViewById(R.id.hr_item_bottomline, view);
            rlbg = subFindViewById(R.id.hr_title_rl, view);
            tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
            tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
            tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
        }

    }

    private class OperGroupItemHodler {
        /** 绑定的xml视图 */
        private View view;
        private View liview;
        private TextView tvdItemDay;
        private TextView tvdItemYm;
        private LinearLayout llBackgroud;

        public OperGroupItemHodler(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(
                    R.layout.liststyle_gatelock_record_item_group, parent,
                    false);

            // Group row views are looked up once here, so getGroupView only has to set values.
            liview = subFindViewById(R.id.hr_ditem_li, view);
            tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
            tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
            llBackgroud = (LinearLayout) subFindViewById(R.id.ll_history_item_bg, view);

        }

    }
}
