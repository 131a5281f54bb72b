/*
 * Shows a scene panel's history as a timeline grouped by day, with a header showing the date of
 * the group at the top of the list. onCreate reads the slave handle from the intent and closes the
 * page unless refreashDevInfo finds a CpScenePanel with valid data. onResume and the SDK callbacks
 * copy records from ChengpuTab.sharedHistoryQueryHelper into mHistoryList, and addHistoryGroupInfo
 * splits them into the parallel lists groupData and childData. ListItemAdapter renders those
 * lists. Scroll events feed lastVisibleItemPosition into changeHeadView, which updates the header.
 */
package com.galmevo.rf.chengpu;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.LanguageManager;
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

public class ChengpuHistoryActivity extends BaseActivity{
    protected DevInfo dev;
    /**
     * Flat copy of the helper's records, refilled on every refreshHistory; grouping keeps this
     * order.
     */
    private List<RfCommHistoryItem> mHistoryList;
    /**
     * One entry per group: the timestamp in seconds of the group's first record, used for every
     * date shown for that group.
     */
    private List<Integer> groupData ;
    /**
     * Records of each group, at the same index as groupData; the adapter's child counts and rows
     * come from here.
     */
    private List<List<RfCommHistoryItem>> childData ;
    private ListItemAdapter listAdapter;

    private SimpleDateFormat child_sdf;
    private SimpleDateFormat group_sdf_d;
    private SimpleDateFormat group_sdf_ym;

    private TextView tvHeadDay;
    private TextView tvHeadMouth;
    private TextView tvHeadWeek;
    private TextView tvHeadYear;
    ImageView ivToTop;
    ExpandableListView listview;
    /**
     * Flat position of the first visible row, counting group headers as rows, as last reported by
     * onScroll.
     */
    int lastVisibleItemPosition = 0;

    private int handle;
    private CpScenePanel mCpScenePanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        // Both branches return, so the layout and header are only set up for a panel with valid
        // data.
        if( !this.refreashDevInfo()){
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        }else {
            // Formatters and lists are created before the layout is set.
            initRes();
            this.setContentView(R.layout.page_gatelock_hisrec);
            setDefaultHead();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no shared helper the list is not reloaded, but the device state is still refreshed
        // and checked.
        if (ChengpuTab.sharedHistoryQueryHelper != null) {
            ChengpuTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
            refreshHistory();
        }
        refreashDevInfo();
        // Uses 0 as the command and the page's own handle, unlike the SDK callbacks, which pass
        // their cmd and gid.
        checkStatus(0, handle, dev);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitleVisibility(false);
        tvHeadDay = (TextView) this.subFindViewById(R.id.hr_headtv_day);
        tvHeadMouth = (TextView) this.subFindViewById(R.id.hr_headtv_mouth);
        tvHeadWeek =  (TextView) this.subFindViewById(R.id.hr_headtv_week);
        tvHeadYear =  (TextView) this.subFindViewById(R.id.hr_headtv_year);
        ivToTop = (ImageView) this.subFindViewById(R.id.iv_to_top);
        listview = (ExpandableListView) subFindViewById(R.id.hr_list);
        listAdapter = new ListItemAdapter();
        listview.setAdapter(listAdapter);
        // Groups are expanded in code and group clicks are consumed, so no indicator is needed.
        listview.setGroupIndicator(null);
        listview.setDivider(null);
        setBtnOnClick();
        this.setListTouchClick();
    }

    private void setDefaultHead() {
        // Seconds since the epoch, the same unit as record timestamps, passed to Timer.getTime
        // with each pattern.
        int t = (int)(System.currentTimeMillis() / 1000);
        String d = Timer.getTime(t, "dd");
        String m = Timer.getTime(t, "MM");
        // The year is followed by a localized suffix string from resources.
        String y = Timer.getTime(t, "yyyy"+this.getString(R.string.rf_ds_year_none));
        String w = Timer.getTime(t, "E");

        this.tvHeadDay.setText(d);
        this.tvHeadMouth.setText(m);
        this.tvHeadYear.setText(y);
        this.tvHeadWeek.setText(w);
    }

    private void setBtnOnClick() {
        ivToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listview.setSelection(0);
                // Position 0 lies in the first group, so the header shows that group's date.
                changeHeadView(0);
                ivToTop.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void getExtraData() {
        Bundle b = this.getIntent().getExtras();
        // Without extras handle stays 0, and the slave lookup uses that value.
        if (b != null)
            this.handle = b.getInt("handle");
    }

    private boolean refreashDevInfo(){//获取场景面板设备信息
        Obj  obj = null;
        // The result is cast to Slave below whenever it and its dev_info are non-null.
        obj = MyUtils.getSlaveBySlaveHandle(handle, super.isPhoneUser);
        if(obj == null || obj.dev_info == null){
            mCpScenePanel = null;
        }else{
            dev = obj.dev_info;
            Slave slv = (Slave) obj;
            // If the private data is not a CpScenePanel, mCpScenePanel keeps whatever an earlier
            // call set.
            if(slv.rfdev.dev_priv_data instanceof CpScenePanel) {
                mCpScenePanel = (CpScenePanel) slv.rfdev.dev_priv_data;
            }
        }
        // Returns true only for a CpScenePanel whose isDataValid() is true; onCreate closes the
        // page on false.
        if (mCpScenePanel == null || !mCpScenePanel.isDataValid()) {
            return false;
        }

        return true;
    }


    private void initRes() {
        child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
        // The year-month pattern comes from a string resource, so it follows the app language.
        group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale.getDefault());
        mHistoryList = new ArrayList<RfCommHistoryItem>();
        groupData = new ArrayList<Integer>();
        childData = new ArrayList<List<RfCommHistoryItem>>();
    }

    private void refreshHistory() {
        // All three lists are cleared first, so repeated refreshes never append to old groups.
        mHistoryList.clear();
        groupData.clear();
        childData.clear();
        if (ChengpuTab.sharedHistoryQueryHelper != null) {
            mHistoryList.addAll(ChengpuTab.sharedHistoryQueryHelper.getAllHistories());
        }
        addHistoryGroupInfo();
        if(listAdapter != null){
            listAdapter.notifyDataSetChanged();
            int l = groupData.size();
            // Every group is expanded; the group click listener consumes clicks, so groups cannot
            // be collapsed.
            for(int i=0;!groupData.isEmpty() && i<l; i++){
                listview.expandGroup(i);
            }
        }
        // Reuses the last scroll position so the header matches what is on screen after the data
        // changes.
        changeHeadView(lastVisibleItemPosition);
    }

  /**
   * Groups runs of adjacent records by the two-digit day of month of their timestamp. Records with
   * timestamp 0 are skipped. Example: records on days 05, 05, 04 give groupData [t0, t2] and
   * childData [[r0, r1], [r2]].
   */
  private void addHistoryGroupInfo() {
        String curType = "";
        List<RfCommHistoryItem> list = new ArrayList<RfCommHistoryItem>();
        for(RfCommHistoryItem info : mHistoryList){
            if(info.timestamp == 0){
                continue;
            }
            String type = getDateType(info.timestamp);
            // The first kept record opens the first group; the equals check below then adds it to
            // that group.
            if(curType.equals("")){
                groupData.add(info.timestamp);
                curType = type;
            }
            if(curType.equals(type)){
                list.add(info);
            }else{
                groupData.add(info.timestamp);
                childData.add(list);
                list = new ArrayList<RfCommHistoryItem>();
                list.add(info);
                curType = type;
            }
        }
        // The final run is added after the loop, so with at least one kept record both lists have
        // the same size. With none, groupData is empty while childData holds one empty list.
        childData.add(list);
    }

    private String getDateType(int t) {
        // Negative timestamps all share the key "00" and are grouped together.
        return t < 0 ? "00" : Timer.getTime(t, "dd");
    }

    private void setListTouchClick() {
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i){
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Shown when rows beyond the first are visible, then hidden again if the
                        // first row is still on screen.
                        if (listview.getLastVisiblePosition() > 0){
                            ivToTop.setVisibility(View.VISIBLE);
                        }
                        if (listview.getFirstVisiblePosition() == 0){
                            ivToTop.setVisibility(View.GONE);
                        }
                        //滚动停止，设置head view
                        changeHeadView(lastVisibleItemPosition);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only recorded here; the header is updated once scrolling becomes idle, not on
                // every frame.
                lastVisibleItemPosition = firstVisibleItem;
            }
        });
    }

    /**
     * Maps a flat list position to a group index. count is the flat position of the current
     * group's last child: group 0's header is row 0 and its children follow. Example: with child
     * counts [3, 2], position 3 stays in group 0, while position 4, the second header, gives count
     * 3+2+1=6 and index 1. The loop never goes past the last childData entry.
     */
    final void changeHeadView(int lastVisibilePosition){
        if(groupData.size() != 0){
            int count = childData.get(0).size();
            int index = 0;
            for(int i=0,l=groupData.size();i<l;i++){
                if(lastVisibilePosition > count && (i+1 < childData.size())){
                    count += childData.get(i+1).size() + 1;
                    index ++;
                }else{
                    break;
                }
            }
            // Guards the groupData lookup below.
            if (index >= groupData.size()) {
                index = 0;
            }
            // Shows the date of the group's first record, in the same four formats used by
            // setDefaultHead.
            String d = Timer.getTime(groupData.get(index), "dd");
            String m = Timer.getTime(groupData.get(index), "MM");
            String y = Timer.getTime(groupData.get(index), "yyyy"+this.getString(R.string.rf_ds_year_none));
            String w = Timer.getTime(groupData.get(index), "E");

            tvHeadDay.setText(d);
            tvHeadMouth.setText(m);
            tvHeadYear.setText(y);
            tvHeadWeek.setText(w);

        }
    }

    /**
     * 处理sdk返回消息
     */
    @Override
    protected void CallbackHandler(int cmd, int gid, int did) {
        super.CallbackHandler(cmd, gid, did);
        switch (cmd) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                refreashDevInfo();
                // Refreshes the device data before passing it to checkStatus, so the check sees
                // the current state.
                checkStatus(cmd, gid, dev);
                break;
            case 1298:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
            case 1285:
                if (ChengpuTab.sharedHistoryQueryHelper != null) {
                    // Starts a query on the shared helper; the records are not read here.
                    ChengpuTab.sharedHistoryQueryHelper.startQueryHistory();//获取历史记录列表
                }
                break;
            case 1286:
                if (ChengpuTab.sharedHistoryQueryHelper != null) {
                    // obtainHisFromSDK runs before refreshHistory, which copies getAllHistories()
                    // from the same helper.
                    ChengpuTab.sharedHistoryQueryHelper.obtainHisFromSDK();
                    refreshHistory();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取键的名字,如果自定义过,排去自定义,最后返回 按键1这样的名字
     * @param key 键值0型
     */
    private String getKeyName(int key) {
        String keyName;
        if(mCpScenePanel != null && mCpScenePanel.key_conf != null
           && (key >= 0) && mCpScenePanel.key_conf.length > key
           && mCpScenePanel.key_conf[key] != null && !TextUtils.isEmpty(mCpScenePanel.key_conf[key].name)){
            keyName = mCpScenePanel.key_conf[key].name;
        }else{
            int keyNum = key + 1;
            keyName = this.getString(R.string.rf_hm_his_key);
            // When the panel is not loaded, or the key is past key_num, this returns the bare
            // label with no number.
            if(mCpScenePanel != null && keyNum <= mCpScenePanel.key_num){
              return keyName += keyNum;
            }
        }
        return keyName;
    }


    /** UI数据模型 */
    class HistoryUiData {
        String title;
        String desc;
        int drawColor;
    }

    /**
     * Picks the colour, title and description from the record type. Types 0, 4 and 5 treat value
     * as a 1-based key number and append that key's name. Type 3 uses value 0 for normal power and
     * any other value for low power. Every other type falls to the default. A result is returned
     * for every type.
     */
    protected HistoryUiData getItemUiData(RfCommHistoryItem historyLog){
        HistoryUiData arg = new HistoryUiData();
        StringBuffer strbuf = new StringBuffer();
        switch (historyLog.type) {
            case 0:
                arg.drawColor = Color.parseColor("#4243ff");
                arg.title = this.getString(R.string.rf_hm_his_exe_title);
                strbuf.append(this.getString(R.string.rf_hm_his_exe_desp));
                // A space separates the description from the key name in every language except
                // Chinese.
                if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                    strbuf.append(" ");
                }
                strbuf.append(this.getKeyName(historyLog.value-1));
                arg.desc = strbuf.toString();
                break;
            case 4:
                arg.drawColor = Color.parseColor("#51ff5c");
                arg.title = this.getString(R.string.rf_hm_his_edit_title);
                strbuf.append(this.getString(R.string.rf_hm_his_edit_desp));
                if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                    strbuf.append(" ");
                }
                strbuf.append(this.getKeyName(historyLog.value-1));
                arg.desc = strbuf.toString();
                break;
            case 5:
                arg.drawColor = Color.parseColor("#fe6ee4");
                arg.title = this.getString(R.string.rf_hm_his_rename_title);
                strbuf.append(this.getString(R.string.rf_hm_his_rename_desp));
                if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                    strbuf.append(" ");
                }
                strbuf.append(this.getKeyName(historyLog.value-1));
                arg.desc = strbuf.toString();
                break;
            case 3:
                if (historyLog.value == 0) {
                    arg.drawColor = Color.parseColor("#FFFF00");
                    arg.title = this.getString(R.string.guard_title_normal_power);
                    arg.desc = this.getString(R.string.guard_desp_normal_power);
                } else {
                    arg.drawColor = Color.parseColor("#FB8996");
                    arg.title = this.getString(R.string.guard_title_low_power);
                    arg.desc = this.getString(R.string.guard_desp_low_power);
                }
                break;
            default:
                arg.drawColor = Color.parseColor("#FFFF00");
                arg.title = this.getString(R.string.guard_title_nonnormal_vibrate);
                arg.desc = this.getString(R.string.guard_desp_error);
                break;
        }
        return arg;
    }

    protected String getItemTime(int time) {
        // time * 1000L is computed as a long, so millisecond values beyond the int range do not
        // overflow.
        Date date = new Date(Long.valueOf(time * 1000L));
        return child_sdf.format(date);
    }
    public class ListItemAdapter extends BaseExpandableListAdapter {

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // The empty-state view is shown when there are no groups and hidden otherwise, on
            // every data change.
            View emptyView = findViewById(R.id.lil_no_history);
            if (emptyView == null) {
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
            // Reads childData at the group's index, so the two lists must stay the same length.
            return childData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Rows are read from childData directly, never through this method.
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            OperGroupItemHodler hodler;
            if(convertView != null){
                hodler = (OperGroupItemHodler)convertView.getTag();
            }else{
                hodler = new OperGroupItemHodler(parent);
                convertView = hodler.view;
                convertView.setTag(hodler);
            }
            // The first group's date row is hidden; the header above the list shows that date.
            if(groupPosition == 0){
                hodler.liview.setVisibility(View.GONE);
            }else{
                hodler.liview.setVisibility(View.VISIBLE);
                // The group's date comes from its first record's timestamp, converted from seconds
                // to milliseconds.
                Date d = new Date(Long.valueOf(groupData.get(groupPosition) * 1000L));
                String day = group_sdf_d.format(d);
                String ym = group_sdf_ym.format(d);
                hodler.tvdItemDay.setText(day);
                hodler.tvdItemYm.setText(ym);
            }
            return convertView;
        }

        @SuppressWarnings("deprecation")
		@Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            OperChildItemHodler hodler;
            if(convertView != null){
                hodler = (OperChildItemHodler)convertView.getTag();
            }else{
                hodler = new OperChildItemHodler(parent);
                convertView = hodler.view;
                convertView.setTag(hodler);
            }
            //如果当前时间为最后一个节点，底部的虚线消失
            if( 1 == groupData.size()
                    && !childData.isEmpty()
                    && childData.get(0).size() == 1 ){
                hodler.iconTop.setVisibility(View.INVISIBLE);
                hodler.iconBottom.setVisibility(View.INVISIBLE);
            }else if(groupPosition == 0 && childPosition == 0 ){
                hodler.iconTop.setVisibility(View.INVISIBLE);
                hodler.iconBottom.setVisibility(View.VISIBLE);
            }else if(groupPosition == groupData.size()-1
                    && !childData.isEmpty()
                    && childPosition == childData.get(groupPosition).size()-1){
                hodler.iconTop.setVisibility(View.VISIBLE);
                hodler.iconBottom.setVisibility(View.INVISIBLE);
            }else{
                hodler.iconTop.setVisibility(View.VISIBLE);
                hodler.iconBottom.setVisibility(View.VISIBLE);
            }
            // Reads the record from childData, not through getChild.
            RfCommHistoryItem historyLog = childData.get(groupPosition).get(childPosition) ;
            HistoryUiData arg = getItemUiData(historyLog);
            if(arg != null ){
                hodler.rlbg.setBackgroundDrawable(buildRectangleDrawable(arg.drawColor));
                hodler.tvItemTitle.setText(arg.title);
                hodler.tvItemDes.setText(arg.desc);
                hodler.tvItemTime.setText(getItemTime(historyLog.timestamp));
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }
    /**
     * 矩形
     */
    private Drawable buildRectangleDrawable(int color) {
        // Transparent rectangle with 15dp corners and a 1dp border in the given colour, so only
        // the outline shows.
        GradientDrawable rectangledrawable = new GradientDrawable();
        rectangledrawable.setShape(GradientDrawable.RECTANGLE);
        rectangledrawable.setCornerRadius(MyUtils.dip2px(getApplicationContext(), 15));
        rectangledrawable.setStroke(MyUtils.dip2px(getApplicationContext(), 1), color);
        rectangledrawable.setColor(Color.parseColor("#00000000"));
        return rectangledrawable;
    }
    private class OperChildItemHodler{
        private View view;

        private View iconTop;
        private View iconBottom;
        private View rlbg;
        private TextView tvItemTitle;
        private TextView tvItemDes;
        private TextView tvItemTime;

        public OperChildItemHodler(ViewGroup parent){
            // Inflated with attachToRoot false; the adapter returns the view, and the list adds it
            // to itself.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_child, parent, false);
            // Views are looked up inside the inflated row, not the activity layout, so each holder
            // owns its own widgets.
            iconTop = ChengpuHistoryActivity.this.subFindViewById(R.id.hr_item_topline, view);
            iconBottom = ChengpuHistoryActivity.this.subFindViewById(R.id.hr_item_bottomline, view);
            rlbg = ChengpuHistoryActivity.this.subFindViewById(R.id.hr_title_rl, view);
            tvItemTitle =  (TextView) (ChengpuHistoryActivity.this.subFindViewById(R.id.hr_item_title, view));
            tvItemDes =  (TextView) (ChengpuHistoryActivity.this.subFindViewById(R.id.hr_item_dsp, view));
            tvItemTime = (TextView) (ChengpuHistoryActivity.this.subFindViewById(R.id.hr_item_time, view));
        }
    }
    private class OperGroupItemHodler{
        private View view;
        private View liview;
        private TextView tvdItemDay;
        private TextView tvdItemYm;
        public OperGroupItemHodler(ViewGroup parent){
            // Same pattern as the child holder, for the day and year-month row of a group.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group, parent, false);
            liview =   ChengpuHistoryActivity.this.subFindViewById(R.id.hr_ditem_li, view);
            tvdItemDay =(TextView) (ChengpuHistoryActivity.this.subFindViewById(R.id.hr_ditem_day, view));
            tvdItemYm =  (TextView) (ChengpuHistoryActivity.this.subFindViewById(R.id.hr_ditem_ym, view));
        }
    }

}
