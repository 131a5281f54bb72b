/*
 * Shows a device's communication history as an expandable list grouped by day, under a header
 * showing the date of the group at the top of the list. A subclass supplies the query helper that
 * holds the records and, for each record, its color, title and text. onCreate resolves the device
 * from the "handle" extra. onResume and the query callbacks reload the helper's records, split
 * them into groupData and the parallel childData, expand every group and update the header.
 * Scrolling stores the first visible flat position, which changeHeadView maps back to a group.
 */
package com.galmevo.rf.soundlight;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommHistoryQueryHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class CommHistoryActivity extends BaseActivity {
    /**
     * Key passed to UserManager to find the device object; stays 0 when the intent has no extras.
     */
    private int handle;

    private ListItemAdapter listAdapter;
    private TextView tvHeadDay;
    private TextView tvHeadMouth;
    private TextView tvHeadWeek;
    private TextView tvHeadYear;

    private View vHeadLine;

    ExpandableListView listview;

    ImageView ivToTop;
    protected DevInfo devInfo;

    private SimpleDateFormat child_sdf, group_sdf_d, group_sdf_ym;

    private List<RfCommHistoryItem> mHistoryList;

    /**
     * groupData and childData are parallel: entry i holds the first timestamp of group i, and
     * childData entry i holds that group's records in list order.
     */
    private List<Integer> groupData;

    private List<List<RfCommHistoryItem>> childData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        // Without device info the layout and lists are never set up, so mHistoryList stays null
        // and refreshHistory later returns at once.
        if (refreshDevInfo()) {
            initRes();
            setContentView(R.layout.page_gatelock_hisrec);
            setTitleVisibility(false);
            setDefaultHead();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the page comes back to the front, the helper is told the page is showing and
        // the list is reloaded from it.
        if (getHisQueryHelper() != null) {
            getHisQueryHelper().setLeaveHistoryPage(false);
            refreshHistory();
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        vHeadLine = subFindViewById(R.id.hr_headview);
        tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
        tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
        tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
        tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);

        ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);

        listview = (ExpandableListView) subFindViewById(R.id.hr_list);
        // listAdapter is created only here, and refreshHistory checks it for null before touching
        // the adapter and listview.
        listAdapter = new ListItemAdapter();
        listview.setAdapter(listAdapter);
        listview.setGroupIndicator(null);
        listview.setDivider(null);
        setBtnOnClick();
        setListTouchClick();
    }

    /**
     * 设置默认头部时间 即当前时间
     */
    private void setDefaultHead() {
        String day;
        String month;
        String year;
        String week;
        // Current time in seconds as an int, the same form as the record timestamps; the tvHead
        // views must already be assigned by initSubView.
        int currentTimestamp = (int) (System.currentTimeMillis() / 1000);
        day = Timer.getTime(currentTimestamp, "dd");
        month = Timer.getTime(currentTimestamp, "MM");
        year = Timer.getTime(currentTimestamp, "yyyy" + getString(R.string.rf_ds_year_none));
        week = Timer.getTime(currentTimestamp, "E");
        tvHeadDay.setText(day);
        tvHeadMouth.setText(month);
        tvHeadYear.setText(year);
        tvHeadWeek.setText(week);
    }

    private void getExtraData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            handle = b.getInt("handle");
        }
    }

    private boolean refreshDevInfo() {
        // A failed lookup keeps any earlier devInfo, so the result is false only when none was
        // ever found.
        Obj myobj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (myobj != null && myobj.dev_info != null) {
            devInfo = myobj.dev_info;
        }
        return devInfo != null;
    }

    private void initRes() {
        child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
        group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale.getDefault());

        // Created only when a device was found; refreshHistory tests this list for null to know
        // whether setup ran.
        mHistoryList = new ArrayList<RfCommHistoryItem>();

        groupData = new ArrayList<Integer>();
        childData = new ArrayList<List<RfCommHistoryItem>>();
    }

    private void refreshHistory() {
        if (mHistoryList == null) {
            return;
        }
        // All three lists are cleared together so groups are rebuilt from scratch and groupData
        // and childData stay in step.
        mHistoryList.clear();
        groupData.clear();
        childData.clear();

        if (getHisQueryHelper() != null) {
            mHistoryList.addAll(getHisQueryHelper().getAllHistories());
        }
        refreshHistoryData();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            // Groups are expanded after the data change, and group clicks are consumed below, so
            // every record row stays visible.
            for (int i = 0; !groupData.isEmpty() && i < groupData.size(); i++) {
                listview.expandGroup(i);
            }
        }
        // The header is recomputed from the last stored scroll position, since the groups under it
        // may have changed.
        changeHeadView(lastVisibleItemPosition);

    }

    //记录listview第一个可见项的位置
    int lastVisibleItemPosition = 0;

    /**
     * Groups consecutive records by their day-of-month text, so a new group starts whenever the
     * day differs from the previous kept record, not per calendar date. For example, days 05, 05,
     * 04, 05 give three groups: [05, 05], [04], [05]. Records with timestamp 0 are dropped.
     */
    private void refreshHistoryData() {
        List<RfCommHistoryItem> item = new ArrayList<RfCommHistoryItem>();
        String listDateType = "";
        String itemDateType;
        for (RfCommHistoryItem entry : mHistoryList) {
            if (entry.timestamp !=0) {
                itemDateType = getDateType(entry.timestamp);//不是0表示有时间
            } else {
                continue;  //如果是0，过滤
            }
            // The first kept record opens the first group, then falls through and is added to it
            // by the equal-day branch below.
            if (listDateType.equals("")) {
                groupData.add(entry.timestamp);
                listDateType = itemDateType;
            }
            if (listDateType.equals(itemDateType)) {
                //当前日期和listview显示的一致
                item.add(entry);
            } else {
                //隔天的数据
                groupData.add(entry.timestamp);
                //保存相同日子记录
                childData.add(item);
                //重新缓存
                item = new ArrayList<RfCommHistoryItem>();
                item.add(entry);
                //同步当前日期
                listDateType = itemDateType;
            }
        }
        // The last open group is stored after the loop; with no kept records this adds one empty
        // list while groupData stays empty, so changeHeadView checks groupData and the adapter
        // counts groups from it.
        childData.add(item);
    }
    private String getDateType(int timestamp) {
        // Negative timestamps all map to "00", so consecutive unsynchronized records share one
        // group.
        if (timestamp < 0 ) {
            return "00";//小于0表示时间未同步
        } else {
            return Timer.getTime(timestamp, "dd");
        }
    }

    private void setBtnOnClick() {
        ivToTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listview.setSelection(0);
                // The header is set for position 0 directly, and the button is hidden, once the
                // list jumps to the top.
                changeHeadView(0);
                ivToTop.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void setListTouchClick() {
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {//使所有展开父组不能被点击

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Consuming the click stops groups from collapsing, so they stay as refreshHistory
                // expanded them.
                return true;
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (listview.getLastVisiblePosition() > 0) {
                            ivToTop.setVisibility(View.VISIBLE);
                        }
                        // This check runs second, so at the very top the button is hidden even
                        // when later rows are visible.
                        if (listview.getFirstVisiblePosition() == 0) {
                            ivToTop.setVisibility(View.GONE);
                        }
                        // The header is updated only when scrolling settles, using the position
                        // onScroll stored.
                        changeHeadView(lastVisibleItemPosition);

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Flat position counting group headers and child rows together, the form
                // changeHeadView expects.
                lastVisibleItemPosition = firstVisibleItem;

            }
        });
    }

    /**
     * Maps a flat list position, with all groups expanded, to its group and fills the header from
     * that group's timestamp. temp is the last flat index of group number_i: group 0's header is
     * at 0 and its children follow, and each later group adds one header plus its children.
     */
    final void changeHeadView(int lastVisibleItemPosition) {
        if(groupData.size()==0){
            return;
        }
        String day;
        String month;
        String year;
        String week;
        int number_i;
        //累计到当前组为止的列表项位置(含组头)
        int temp = childData.get(0).size();
        // Example: child counts 3 and 2 put group 0 at 0–3 and group 1 at 4–6; position 5 exceeds
        // 3, temp becomes 3 + 2 + 1 = 6, and group 1 is picked.
        for (number_i = 0; number_i < groupData.size(); number_i++) {
            if (lastVisibleItemPosition <= temp || number_i + 1 >= childData.size()) {
                break;
            }
            temp += childData.get(number_i + 1).size() + 1;
        }
        // An index past the last group falls back to the first group.
        if (number_i >= groupData.size()) {
            number_i = 0;
        }
        // A negative group timestamp marks unsynchronized time: the day, year and line views are
        // hidden, and the month and week views show fixed texts with swapped text sizes.
        if (groupData.get(number_i)<0) {
            vHeadLine.setVisibility(View.GONE);
            tvHeadDay.setVisibility(View.GONE);
            tvHeadYear.setVisibility(View.GONE);
            tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tvHeadMouth.setText(getString(R.string.lock_device));
            tvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
        } else {
            vHeadLine.setVisibility(View.VISIBLE);
            tvHeadDay.setVisibility(View.VISIBLE);
            tvHeadYear.setVisibility(View.VISIBLE);
            tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            day = Timer.getTime((int) groupData.get(number_i), "dd");
            month = Timer.getTime((int) groupData.get(number_i), "MM");
            year = Timer.getTime((int) groupData.get(number_i), "yyyy" + getString(R.string.rf_ds_year_none));
            week = Timer.getTime((int) groupData.get(number_i), "E");
            tvHeadDay.setText(day);
            tvHeadMouth.setText(month);
            tvHeadYear.setText(year);
            tvHeadWeek.setText(week);
        }

    }

    private String getItemTime(int timestamp) {
        // Multiplying by 1000L makes the product a long, so timestamps above 2,147,483 seconds do
        // not overflow int.
        Date date = new Date(Long.valueOf(
                timestamp * 1000L));
        return child_sdf.format(date);
    }

    /**
     * A new drawable for each bound row: 15 dp corners, a 1 dp border in the given color and a
     * fully transparent fill.
     */
    private Drawable buildRectangleDrawable(int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        //设置对象类型（矩形）
        drawable.setShape(GradientDrawable.RECTANGLE);
        //设置四角的弧度
        //设置边框宽高以及颜色
        int cornerRadius = MyUtils.dip2px(getApplicationContext(), 15f);
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(MyUtils.dip2px(getApplicationContext(), 1f), borderColor);
        //设置内部填充色
        drawable.setColor(Color.parseColor("#00000000"));

        return drawable;
    }

    /**
     * Holds an inflated group row and its views; it is stored as the row's tag so recycled rows
     * skip the view lookups.
     */
    private class GroupItemHodler {

        private View view;
        private TextView tvdItemDay;
        private TextView tvdItemYm;
        private View liview;
        private LinearLayout llBackgroud;
        public GroupItemHodler(ViewGroup parent) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group,
                    parent, false);
            liview = subFindViewById(R.id.hr_ditem_li, view);
            tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
            tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
            llBackgroud = (LinearLayout)subFindViewById(R.id.ll_history_item_bg, view);
        }


    }

    /**
     * Same tag-holder pattern for record rows: two connector lines, the background block and three
     * texts.
     */
    private class ChildItemHodler {

        private View view;

        private View iconTop;
        private View iconBottom;

        private View rlbg;
        private TextView tvItemTitle;
        private TextView tvItemDes;
        private TextView tvItemTime;

        public ChildItemHodler(ViewGroup parent) {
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
        public int getGroupCount() {
            // The group count comes from groupData, so the extra empty child list left for an
            // empty history is never reached.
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
            // Returns null; child rows are bound from childData directly in getChildView.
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
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupItemHodler hodler = null;
            if (convertView != null) {
                hodler = (GroupItemHodler) convertView.getTag();
            } else {
                hodler = new GroupItemHodler(parent);
                convertView = hodler.view;

                convertView.setTag(hodler);
            }

            // The first group hides its date row, and the header above the list shows the top
            // group's date; other groups show either the unsynchronized label or their day and
            // year-month.
            if (groupPosition == 0) {
                hodler.liview.setVisibility(View.GONE);
            } else {
                hodler.liview.setVisibility(View.VISIBLE);
                long timeL = (long) groupData.get(groupPosition);
                String day;
                // The product is negative exactly when timeL is, since a long cannot overflow
                // multiplying an int-range value by 1000.
                if ((timeL * 1000) < 0) {
                    hodler.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
                    day = getString(R.string.lock_time_unsynchronous);
                    hodler.tvdItemYm.setVisibility(View.GONE);
                    hodler.tvdItemDay.setTextColor(getResources().getColor(R.color.background_grayer));
                } else {
                    hodler.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
                    hodler.tvdItemYm.setVisibility(View.VISIBLE);
                    hodler.tvdItemDay.setTextColor(getResources().getColor(R.color.main_color));
                    day = group_sdf_d.format(new Date(timeL * 1000));
                    String ym = group_sdf_ym.format(new Date(timeL * 1000));
                    hodler.tvdItemYm.setText(ym);
                }
                hodler.tvdItemDay.setText(day);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildItemHodler hodler = null;
            if (convertView != null) {
                hodler = (ChildItemHodler) convertView.getTag();
            } else {
                hodler = new ChildItemHodler(parent);
                convertView = hodler.view;

                convertView.setTag(hodler);
            }

            // The connector lines form one timeline across all groups: a lone record hides both
            // lines, the very first record hides the top line, the very last record hides the
            // bottom line, and every other record shows both.
            if (1 == groupData.size() && !childData.isEmpty() && childData.get(0).size() == 1) {
                hodler.iconTop.setVisibility(View.INVISIBLE);
                hodler.iconBottom.setVisibility(View.INVISIBLE);
            } else if (groupPosition == 0 && childPosition == 0) {

                hodler.iconTop.setVisibility(View.INVISIBLE);
                hodler.iconBottom.setVisibility(View.VISIBLE);
            } else if (groupPosition == groupData.size() - 1 && !childData.isEmpty()
                    && childPosition == childData.get(groupPosition).size() - 1) {
                hodler.iconTop.setVisibility(View.VISIBLE);
                hodler.iconBottom.setVisibility(View.INVISIBLE);
            } else {
                hodler.iconTop.setVisibility(View.VISIBLE);
                hodler.iconBottom.setVisibility(View.VISIBLE);
            }

            RfCommHistoryItem entry = childData.get(groupPosition).get(
                    childPosition);
            // The row's background and texts are set only when the subclass returns data for the
            // record.
            HistoryUiData uiData = getUiData(entry);
            if (uiData != null) {
                hodler.rlbg.setBackgroundDrawable(buildRectangleDrawable(uiData.drawColor));
                hodler.tvItemTitle.setText(uiData.title);
                hodler.tvItemDes.setText(uiData.desc);
                hodler.tvItemTime.setText(getItemTime(entry.timestamp));
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Subclasses map a record to its color, title and description, and supply the helper that
     * queries and holds the records; every caller checks the helper for null.
     */
    protected abstract HistoryUiData getUiData(RfCommHistoryItem history);

    protected abstract CommHistoryQueryHelper getHisQueryHelper();

    /**
     * An inner class, so its defaults read string resources from the activity when constructed;
     * subclasses may overwrite the fields.
     */
    public class HistoryUiData {
        public int drawColor = Color.parseColor("#FFFF00");
        public String title = getString(R.string.guard_title_alarm);
        public String desc = getString(R.string.guard_desp_error);
    }

    @Override
    protected void CallbackHandler(int what, int arg1, int arg2) {
        super.CallbackHandler(what, arg1, arg2);
        // Messages 1285, 1286 and 1298 drive the history query: 1285 starts a query, 1286 calls
        // obtainHisFromSDK and rebuilds the list, and 1298 shows a failure toast. Messages 1–4 and
        // 11 reload the device info and pass it, with the message, to checkStatus.
        switch (what) {
            case 1285:
                if (getHisQueryHelper() != null) {
                    getHisQueryHelper().startQueryHistory();
                }
                break;
            case 1298:
                AlertToast.showAlert(CommHistoryActivity.this, getString(R.string.common_fail));
                break;
            case 1286:
                if (getHisQueryHelper() != null) {
                    getHisQueryHelper().obtainHisFromSDK();
                    refreshHistory();
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                refreshDevInfo();
                checkStatus(what, arg1, devInfo);
                break;
            default:
                break;
        }
    }

}
