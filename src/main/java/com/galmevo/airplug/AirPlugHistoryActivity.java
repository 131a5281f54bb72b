/*
 * Shows a device's history records in an expandable list grouped by day, with a header that shows
 * the date of the group at the top of the screen. onCreate reads the device handle, builds the
 * date formats and empty lists, and closes the page if the device or user lookup fails. On each
 * resume, and when callback events arrive, the records are copied from DevCommHistoryQueryHelper
 * into mHistoryList and split into groupData (one key timestamp per day) and childData (that day's
 * records). ListItemAdapter renders those two parallel lists. The scroll listener and
 * changeHeadView map the first visible row back to a group so the header follows scrolling.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.AirPlugHistoryItem;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.common.DevCommHistoryQueryHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity's host is chosen by the integer "handle" extra, and isPhoneUser decides whether
 * that handle is resolved through CLib or through UserManager.
 */
public class AirPlugHistoryActivity extends BaseActivity{
    protected DevInfo devInfo;
    /**
     * Stays 0 when the intent has no extras, because getExtraData only assigns it from a non-null
     * bundle.
     */
    private int handle;

    private SimpleDateFormat child_sdf;
    private SimpleDateFormat group_sdf_d;
    private SimpleDateFormat group_sdf_ym;

    private TextView tvHeadDay, tvHeadWeek, tvHeadMouth, tvHeadYear;
    private ListItemAdapter listAdapter;

    /**
     * The three lists are created once in initResources and then only cleared and refilled, so the
     * adapter always reads the same list objects.
     */
    private List<AirPlugHistoryItem> mHistoryList;
    /**
     * Each entry is the timestamp, in seconds, of the first record of a day group, and the entry
     * at index i pairs with childData at index i.
     */
    private List<Integer> groupData;
    private List<List<AirPlugHistoryItem>> childData;

    /**
     * Holds the flat index of the first visible row, including group rows, as last reported by
     * onScroll; changeHeadView turns it into a group index.
     */
    int lastVisibleItemPosition = 0;

    ExpandableListView listview;
    ImageView ivToTop;

    public DevCommHistoryQueryHelper devCommHistoryQueryHelper = null;

    /**
     * View holder for one record row; the instance is stored as the row view's tag so that
     * recycled views skip inflation and the lookups.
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

    /**
     * View holder for a day group row, reused through the view tag in the same way as the record
     * holder.
     */
    private class OperGroupItemHodler {
        private View view;
        private View liview;
        private TextView tvdItemDay;
        private TextView tvdItemYm;

        public OperGroupItemHodler(ViewGroup parent) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group,
                    parent, false);

            liview = subFindViewById(R.id.hr_ditem_li, view);
            tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
            tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras and resources come first, because the header and list code that runs afterwards
        // needs the handle, the date formats and non-null lists.
        getExtraData();
        initResources();
        setContentView(R.layout.page_gatelock_hisrec);
        setDefaultHead();
        // If the device or user cannot be found, the page shows an offline toast and closes before
        // any query is started.
        if (!refreshDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        }
    }

    // 根据记录类型选择边框颜色
    protected int getItemUiData(AirPlugHistoryItem item) {
        // Record types 11 to 19 each get a fixed opaque ARGB stroke colour, and every other type
        // falls back to the default colour.
        int clr;
        switch (item.type) {
            case 11:
                clr = 0xFFFFFF00;
                break;

            case 12:
                clr = 0xFF684FE9;
                break;

            case 13:
                clr = 0xFF51FF5C;
                break;

            case 14:
                clr = 0xFF4243FF;
                break;

            case 15:
                clr = 0xFFFFF1C2;
                break;

            case 16:
                clr = 0xFFFFFFFF;
                break;

            case 17:
                clr = 0xFFFE6EE4;
                break;

            case 18:
                clr = 0xFF28EDFF;
                break;

            case 19:
                clr = 0xFF0141D4;
                break;

            default:
                clr = 0xFF7EE488;
                break;
        }
        return clr;
    }

    protected String getItemTime(int time) {
        String strTime;
        // The timestamp is widened to long before being multiplied by 1000; for example
        // 1,700,000,000 seconds times 1000 would overflow an int.
        Date dt = new Date(Long.valueOf((long) time * 1000));
        strTime = child_sdf.format(dt);
        return strTime;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper is created only once per activity instance and is reused on later resumes and
        // in CallbackHandler.
        if (devCommHistoryQueryHelper == null) {
            devCommHistoryQueryHelper = new DevCommHistoryQueryHelper(this, handle, isPhoneUser, AirPlugHistoryItem.class);
        }
        // Starts a query and at once shows whatever histories the helper already holds; newer data
        // arrives later through CallbackHandler.
        if (refreshDevInfo() && devCommHistoryQueryHelper != null) {
            if (devCommHistoryQueryHelper != null) {
                devCommHistoryQueryHelper.startQueryHistory();
            }
            refreshHistoryListItemData();
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitleVisibility(false);
        tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
        tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
        tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
        tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
        ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
        listview = (ExpandableListView) subFindViewById(R.id.hr_list);
        listAdapter = new ListItemAdapter();
        listview.setAdapter(listAdapter);
        // Removing the group indicator and dividers leaves only the custom group and record rows;
        // collapsing is blocked in setListTouchClick.
        listview.setGroupIndicator(null);
        listview.setDivider(null);
        setBtnOnClick();
        setListTouchClick();
    }

    /**
     * Builds a transparent rounded rectangle (15dp corners) with a 1dp outline in the given
     * colour, used as the frame of a record row.
     */
    private Drawable buildRectangleDrawable(int stroke) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(MyUtils.dip2px(getApplicationContext(), 15));
        bg.setStroke(dip2px(getApplicationContext(), 1), stroke);
        bg.setColor(Color.parseColor("#00000000"));
        return bg;
    }

    /**
     * dp 转换成 px
     *
     * @param context 上下文参数
     * @param dp      待转换的dp值
     * @return 转换后的px
     */
    private int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example 1dp at density
        // 2.75 gives 3.25, which becomes 3.
        int px = (int) (dp * scale + 0.5f);
        return px;
    }

    private void setDefaultHead() {
        // Shows today's date in the header until changeHeadView replaces it with the date of a
        // list group.
        int currTime = (int) (System.currentTimeMillis() / 1000);
        String day;
        String mouth;
        String year;
        String week;
        day = Timer.getTime(currTime, "dd");
        mouth = Timer.getTime(currTime, "MM");
        year = Timer.getTime(currTime, "yyyy" + getString(R.string.rf_ds_year_none));
        week = Timer.getTime(currTime, "E");
        tvHeadDay.setText(day);
        tvHeadMouth.setText(mouth);
        tvHeadYear.setText(year);
        tvHeadWeek.setText(week);
    }

    private boolean refreshDevInfo() {
        Boolean ret = true;
        com.ixnezo.clib.UserInfo userInfo = null;
        // Phone users resolve both the user and the device straight from CLib; other users are
        // looked up in UserManager, and their master device is used.
        if (isPhoneUser) {
            userInfo = CLib.UserLookup(handle);
            devInfo = CLib.DevLookup(handle);
        } else {
            userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
            if (userInfo != null) {
                devInfo = userInfo.getMasterDeviceInfo();
            }
        }
        // Both lookups must succeed; a missing user or device makes the caller treat the device as
        // offline.
        if (devInfo == null || userInfo == null) {
            ret = false;
        }
        return ret;
    }



    /**
     * Groups come from groupData and records from childData, so both lists must have the same
     * length whenever groups exist.
     */
    public class ListItemAdapter extends BaseExpandableListAdapter {

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            View lil_no = findViewById(R.id.lil_no_history);
            if (lil_no == null) {
                Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
            }
            // The "no history" placeholder is visible only while there are no groups and is hidden
            // again once a refresh adds any.
            if (getGroupCount() == 0) {
                lil_no.setVisibility(View.VISIBLE);
            } else {
                lil_no.setVisibility(View.GONE);
            }

        }

        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are list positions and hasStableIds returns false, so ids change whenever the
            // lists are rebuilt.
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            OperGroupItemHodler ho;
            if (convertView != null) {
                ho = (OperGroupItemHodler) convertView.getTag();
            } else {
                ho = new OperGroupItemHodler(parent);
                convertView = ho.view;
                convertView.setTag(ho);
            }

            // The first group's date row is hidden because the header above the list already shows
            // that group's date.
            if (groupPosition == 0) {
                //不显示第一个分组的日期控件
                ho.liview.setVisibility(View.GONE);
            } else {
                ho.liview.setVisibility(View.VISIBLE);
                // The group key is in seconds and is scaled to milliseconds before it is formatted
                // as the day and the year-month.
                Date date = new Date(Long.valueOf((long) groupData.get(groupPosition) * 1000));
                String strTimeDay = group_sdf_d.format(date);
                String strTimeYm = group_sdf_ym.format(date);

                ho.tvdItemDay.setText(strTimeDay);
                ho.tvdItemYm.setText(strTimeYm);

            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            OperChildItemHodler ho;
            if (convertView != null) {
                ho = (OperChildItemHodler) convertView.getTag();
            } else {
                ho = new OperChildItemHodler(parent);
                convertView = ho.view;
                convertView.setTag(ho);
            }

            // 时间线显示逻辑
            // 当只有一条数据的时候，上方，下方都不显示
            if (1 == groupData.size() && !childData.isEmpty() && 1 == childData.get(0).size()) {
                ho.iconTop.setVisibility(View.INVISIBLE);
                ho.iconBottom.setVisibility(View.INVISIBLE);
            } else {
                if (groupPosition == 0 && childPosition == 0) {
                    // 第一条数据时，只显示下方
                    ho.iconTop.setVisibility(View.INVISIBLE);
                    ho.iconBottom.setVisibility(View.VISIBLE);
                } else if (groupPosition == groupData.size() - 1 && !childData.isEmpty()
                        && childPosition == childData.get(groupPosition).size() - 1) {
                    // 最后一条数据时，只显示上方
                    ho.iconTop.setVisibility(View.VISIBLE);
                    ho.iconBottom.setVisibility(View.INVISIBLE);
                } else {
                    // 其他情况都显示
                    ho.iconTop.setVisibility(View.VISIBLE);
                    ho.iconBottom.setVisibility(View.VISIBLE);
                }
            }
            AirPlugHistoryItem operationItem;
            operationItem = childData.get(groupPosition).get(childPosition);
            if (operationItem != null) {
                // The frame colour is picked from the record type by getItemUiData.
                ho.rlbg.setBackgroundDrawable(buildRectangleDrawable(getItemUiData(operationItem)));
                if (operationItem.onoff) {
                    ho.tvItemTitle.setText(getString(R.string.guard_title_on));
                } else {
                    ho.tvItemTitle.setText(getString(R.string.guard_title_off));
                }

                ho.tvItemDes.setText(operationItem.buildAlarmStatusDesc(AirPlugHistoryActivity.this));
                // The time row combines the HH:mm:ss time of the record with the text that the
                // item gives for its communication type.
                ho.tvItemTime.setText(getItemTime(operationItem.timestamp) + " " + operationItem.getDevCommTypeMsg(AirPlugHistoryActivity.this));
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }

    private void getExtraData() {
        // Only the "handle" int is read from the extras.
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            handle = bd.getInt("handle");
        }
    }

    private void initResources() {
        // All three formats use the default locale; the year-month pattern is a string resource,
        // so its layout follows the app's resources.
        child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
        group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale.getDefault());
        mHistoryList = new ArrayList<AirPlugHistoryItem>();
        groupData = new ArrayList<Integer>();
        childData = new ArrayList<List<AirPlugHistoryItem>>();

    }

    private void refreshHistoryListItemData() {
        // All three lists are cleared first, so every refresh rebuilds the groups from scratch
        // rather than appending to them.
        mHistoryList.clear();
        groupData.clear();
        childData.clear();
        // The helper is called before the null check that follows, so this method relies on
        // onResume having created it.
        List<AirPlugHistoryItem> historyList = devCommHistoryQueryHelper.getAllHistories();
        if (devCommHistoryQueryHelper != null && historyList != null) {
            mHistoryList.addAll(historyList);
        }
        // Grouping runs even when no histories came back, so the lists are reset to the empty case
        // and the placeholder shows.
        addHistoryGroupInfo();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            // Every group is expanded after each refresh; because the group click handler consumes
            // clicks, the groups then stay open.
            for (int i = 0; (null != groupData && !groupData.isEmpty()) && i < groupData.size(); i++) {
                listview.expandGroup(i);
            }
        }
        // Reapplies the saved scroll position so the header matches the rebuilt groups.
        changeHeadView(lastVisibleItemPosition);
    }

    private void addHistoryGroupInfo() {
        String strGroupDate = "";
        String currentData = "";
        List<AirPlugHistoryItem> t_list = new ArrayList<AirPlugHistoryItem>();
        // Records are taken in the helper's order, and only neighbouring records are compared; for
        // days 05, 05, 04 the result is groupData [t1, t3] and childData [[r1, r2], [r3]].
        for (AirPlugHistoryItem mRecordItem : mHistoryList) {
            // Records with a zero timestamp are skipped and belong to no group.
            if (mRecordItem.timestamp != 0) {
                currentData = getDateType(mRecordItem.timestamp);
                // The empty string marks that no group has been opened yet; the first record opens
                // one, and the equality check below then puts it into that group.
                if (strGroupDate.equals("")) {
                    groupData.add(Integer.valueOf(mRecordItem.timestamp));
                    strGroupDate = currentData;
                }
                if (strGroupDate.equals(currentData)) {
                    t_list.add(mRecordItem);
                } else {
                    // A change of day closes the current group and opens a new one whose key is
                    // the timestamp of this record.
                    groupData.add(Integer.valueOf(mRecordItem.timestamp));
                    childData.add(t_list);
                    t_list = new ArrayList<AirPlugHistoryItem>();
                    t_list.add(mRecordItem);
                    strGroupDate = currentData;
                }
            }
        }
        // The last open group is added here; with no usable records this leaves childData with one
        // empty list and groupData empty, so getGroupCount returns 0.
        childData.add(t_list);
    }

    private String getDateType(int time) {
        // Negative times are given a fixed "00" day string instead of being formatted.
        if (time < 0) {
            return "00";
        }
        return Timer.getTime(time, "dd");
    }

    private void setListTouchClick() {
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Returning true consumes the click, so groups cannot be collapsed by tapping
                // them.
                return true;
            } // onGroupClick
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // When scrolling stops, the to-top button appears once anything past the first
                    // row is visible and stays hidden while the first row is on screen.
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        if (listview.getLastVisiblePosition() > 0) {
                            ivToTop.setVisibility(View.VISIBLE);
                        }
                        if (listview.getFirstVisiblePosition() == 0) {
                            ivToTop.setVisibility(View.GONE);
                        }
                        // The header is updated only when scrolling settles, from the position
                        // last recorded by onScroll.
                        changeHeadView(lastVisibleItemPosition);

                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:

                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Records only the first visible flat row; the header is not redrawn until the
                // scroll state becomes idle.
                lastVisibleItemPosition = firstVisibleItem;

            }
        });
    }

    final void changeHeadView(final int position) {
        int index = 0;
        int prosition_t = position;
        if (groupData.size() != 0) {
            // The flat list is group 0's row, its children, then one group row plus its children
            // for each later group; titleSize is the last flat index of the groups counted so far.
            int titleSize = childData.get(0).size();
            for (int i = 0; i < groupData.size(); i++) {
                // For child sizes [3, 2], position 4 grows titleSize from 3 to 6 and stops at
                // group 1, while position 3 stays in group 0.
                if (prosition_t > titleSize && (i + 1) < childData.size()) {
                    titleSize = titleSize + childData.get(i + 1).size() + 1;
                } else {
                    index = i;
                    break;
                }
            }
            // The header shows the day, month, year (with its suffix) and weekday of the chosen
            // group's key timestamp.
            String day = Timer.getTime(groupData.get(index), "dd");
            String month = Timer.getTime(groupData.get(index), "MM");
            String year = Timer.getTime(groupData.get(index), "yyyy" + getString(R.string.rf_ds_year_none));
            String week = Timer.getTime(groupData.get(index), "E");
            tvHeadDay.setText(day);
            tvHeadMouth.setText(month);
            tvHeadYear.setText(year);
            tvHeadWeek.setText(week);
        }
    }

    @Override
    protected void CallbackHandler(int event, int handle, int error) {
        super.CallbackHandler(event, handle, error);
        Log.Activity.e("---xxxddd event = " + event + " ,handel = " + handle + " ,error no = " + error);
        // Events 1 to 4 and 11 go to checkStatus together with the current devInfo.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                checkStatus(event, handle, devInfo);
                break;
            // Restarts the history query through the helper.
            case 1241:
                if (devCommHistoryQueryHelper != null) {
                    devCommHistoryQueryHelper.startQueryHistory();
                }
                break;
            // Tells the helper to take the histories from the SDK and then rebuilds the list from
            // them.
            case 1242:
                if (devCommHistoryQueryHelper != null) {
                    devCommHistoryQueryHelper.obtainHisFromSDK();
                    refreshHistoryListItemData();
                }
                break;
            	
            // Reports a failure with a generic toast and changes no data.
            case 1298:
            	AlertToast.showAlert(AirPlugHistoryActivity.this, getString(R.string.common_fail));
            	break;
        }
    }

    private void setBtnOnClick() {
        ivToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the first row and sets the header to group 0 directly, since a
                // programmatic jump does not pass through the idle-scroll branch that normally
                // updates it.
                listview.setSelection(0);
                changeHeadView(0);
                ivToTop.setVisibility(View.INVISIBLE);
            }
        });
    }
}
