/*
 * Shows and edits the notification settings of an RF lock slave, found by the handle passed in the
 * intent. refreshUI is called through HutlonSettingCmdHandler. It reads the lock's notice states
 * and keeps them sorted in useNoticeStats. Only when they differ from the last read does it
 * rebuild mGroupItems and mDatas, which SettingAdapter renders as one expandable group per alert
 * type with two options. Taps on an option or on the all-notices checkbox go to
 * cmdHandler.onHappened, whose doFirst and doLast hooks call sendCmd to encode the choice for
 * CLib.ClHtlNoticeSet. Device callbacks trigger refreshes and result toasts.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlNoticeParam;
import com.ixnezo.clib.HtlNoticeStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HutlonSettingActivity extends BaseActivity {

    /**
     * Command codes passed to cmdHandler.onHappened and handed back to sendCmd; CMD_NOTIFY_ALL
     * carries a Boolean, CMD_SET_NOTIFY a child SettingItem.
     */
    private static final int CMD_NOTIFY_ALL = 1;
    private static final int CMD_SET_NOTIFY = 2;
    /**
     * Slave handle read from the intent extra "handle". It stays 0 when the extra is absent, and
     * is used for the slave lookup and for each CLib notice call.
     */
    private int handle = 0;
    private Obj obj;
    /**
     * Notice states of the lock with nonzero type, kept sorted so initDevInfo can compare a fresh
     * read against it to decide whether anything changed.
     */
    private List<HtlNoticeStat> useNoticeStats = new ArrayList<HtlNoticeStat>();
    /**
     * Starts true so the first successful read builds the list.
     */
    private boolean isDataChange = true;

    private ExpandableListView elv;
    private CheckBox allNotice;
    private View mOtherSetting = null;
    private TextView mTxtOtherTitle = null;
    private TextView mTxtOtherDesc = null;

    /**
     * One group per alert type the lock reports; mDatas maps each group to its two options.
     * SettingItem does not override equals or hashCode, so lookups must use the very instances
     * stored in mGroupItems.
     */
    List<SettingItem> mGroupItems = new ArrayList<SettingItem>();
    Map<SettingItem, List<SettingItem>> mDatas = new HashMap<SettingItem, List<SettingItem>>();
    SettingAdapter adapter;
    /**
     * Mirrors support_remind of the type-1 notice; keeps its last value when a read holds no
     * type-1 entry.
     */
    private boolean isSupportNotify = false;

    CommCmdHandler cmdHandler = new HutlonSettingCmdHandler(this);

    int[] settingRes = new int[] {
            R.string.open_close_door_notify,
            R.string.low_electric_alarm,
            R.string.pry_alarm,
            R.string.not_lock_alarm,
            R.string.error_alarm,
            R.string.rob_alarm,
            R.string.mechanical_lock_alarm
    };

    // notice types, in the same order as settingRes
    byte[] settingType = new byte[] {
            2,
            3,
            4,
            5,
            6,
            7,
            8
    };

    /**
     * Option texts for each group's two children: index 0 turns reminders on, index 1 off.
     * sendCmd, clearAllNotify and initSettingData rely on this order, and sendCmd recognises a
     * choice by comparing titles with index 0.
     */
    int[] desTitleRes = new int[]{
            R.string.notify_alarm,
            R.string.do_not_notify
    };

    int[] desDesRes = new int[]{
            R.string.phone_notify_alarm,
            R.string.do_not_notify_forever
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_setting);
        getExtas();
        setTitleVisibility(false);
        // Refresh delay in milliseconds for the shared handler; it also gets the slave handle,
        // which getExtas must have set first.
        cmdHandler.setRefreshDelayMs(10000);
        cmdHandler.setSlaveHandle(handle);
        useNoticeStats.clear();
    }

    private void getExtas() {
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            handle = bd.getInt("handle", 0);
        }
    }

    final void sendCmd(int cmd, Object param) {
        HtlNoticeParam noticeParam = new HtlNoticeParam();
        switch (cmd) {
        case CMD_NOTIFY_ALL:
            // 17 is 0x10 combined with notice type 1, the global switch, so checking requests all
            // notices and unchecking sends type 1 alone with the request bit clear.
            boolean isCheck = (Boolean) param;
            // low bits carry the notice type, 0x10 requests notification
            if (isCheck) {
                noticeParam.sbit_temp = 17;
            } else {
                noticeParam.sbit_temp = 1;
            }
            Log.Activity.i("send notify cmd : " + noticeParam.sbit_temp);
            break;
        case CMD_SET_NOTIFY:
            SettingItem item = (SettingItem) param;
            // For a group of type 3 this yields 0x13 (19) when the notify option was tapped and 3
            // when the silent one was.
            if (getString(desTitleRes[0]).equals(item.title)) {
                noticeParam.sbit_temp |= 0x10;
            } else {
                // Clears every bit, so only the type ORed in next remains.
                noticeParam.sbit_temp &= (byte)(0x00);
            }
            noticeParam.sbit_temp |= item.type;
            Log.Activity.i("send set cmd : " + noticeParam.sbit_temp);
            break;
        default:
            break;
        }
        CLib.ClHtlNoticeSet(handle, noticeParam);
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        elv = (ExpandableListView) findViewById(R.id.setting_notify);
        allNotice = (CheckBox) findViewById(R.id.checkbox_setting_notify_all);
        mOtherSetting = findViewById(R.id.set_htl_other);
        // The separate Other row reuses the group-row layout ids, but opens
        // HutlonOtherSettingActivity instead of expanding.
        mTxtOtherTitle = (TextView) mOtherSetting.findViewById(R.id.setting_warming_category);
        mTxtOtherDesc = (TextView) mOtherSetting.findViewById(R.id.setting_notify_category);
        mTxtOtherTitle.setText(getString(R.string.config_dev_type_other));
        mTxtOtherDesc.setText("");

        setSubViewOnClickListener(mOtherSetting);
        setSubViewOnClickListener(allNotice);
        
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Makes the tapped option the only checked child of its group and shows its title
                // as the group's description before the command goes out, so the screen changes
                // without waiting for the device.
                List<SettingItem> list = mDatas.get(mGroupItems.get(groupPosition));

                for (SettingItem item : list) {
                    item.isExpandOrCheck = false;
                }

                SettingItem cItem = list.get(childPosition);
                cItem.isExpandOrCheck = true;
                mGroupItems.get(groupPosition).desc = cItem.title;
                adapter.notifyDataSetChanged();
                cmdHandler.onHappened(CMD_SET_NOTIFY, cItem);
                return false;
            }
        });
    }

    /**
     * Rebuilds the groups from useNoticeStats in settingRes order; a type the lock does not report
     * gets no group. Each group gets two fresh children carrying the stat's type, and exactly one
     * is checked to match support_remind.
     */
    private void initSettingData() {
        // Both collections are cleared together because mDatas keys are the group instances; old
        // keys could never be reached again.
        mGroupItems.clear();
        mDatas.clear();
        for (int i = 0; i < settingRes.length; i++) {
            HtlNoticeStat stat = getNoticeStat(settingType[i]);
            if (stat != null) {
                SettingItem gItem = new SettingItem();
                gItem.title = getString(settingRes[i]);
                if (stat.support_remind) {
                    gItem.desc = getString(desTitleRes[0]);
                } else {
                    gItem.desc = getString(desTitleRes[1]);
                }
                gItem.isExpandOrCheck = false;
                gItem.type = stat.type;

                mGroupItems.add(gItem);

                List<SettingItem> cList = new ArrayList<SettingItem>();
                for (int j = 0; j < desTitleRes.length; j++) {
                    SettingItem cItem = new SettingItem();
                    cItem.title = getString(desTitleRes[j]);
                    cItem.desc = getString(desDesRes[j]);
                    cItem.type = stat.type;
                    cList.add(cItem);
                }
                if (stat.support_remind) {
                    cList.get(0).isExpandOrCheck =  true;
                    cList.get(1).isExpandOrCheck =  false;
                } else {
                    cList.get(0).isExpandOrCheck =  false;
                    cList.get(1).isExpandOrCheck =  true;
                }

                mDatas.put(gItem, cList);
            }
        }
    }
    
    /**
     * Linear search of useNoticeStats; returns the first entry with the given type, or null when
     * none matches.
     */
    public HtlNoticeStat getNoticeStat(byte type) {
        HtlNoticeStat stat = null;
        for (HtlNoticeStat tmp: useNoticeStats) {
            if (tmp.type == type) {
                stat = tmp;
                break;
            }
        }
        return stat;
    }


    /**
     * Rebuilds the list only when the device read succeeded and differed from the last one,
     * skipping the rebuild on periodic refreshes that bring nothing new. The adapter is created
     * once; later rebuilds only notify it, since it reads mGroupItems and mDatas directly.
     */
    final void refreshUI() {
        if (initDevInfo() && isDataChange) {
            initSettingData();
            allNotice.setChecked(isSupportNotify);
            elv.setEnabled(isSupportNotify);

            if (adapter == null) {
                adapter = new SettingAdapter();
                elv.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        // checkStatus runs whenever the slave is found, even when the list was not rebuilt.
        if (obj != null) {
            checkStatus(0, handle, obj);
        }
    }
    
    /**
     * Looks up the slave, and only for rfdev.dev_type 13 with private data does it collect every
     * notice with nonzero type from its HtlLockInfo. The sorted result replaces useNoticeStats
     * only when HtlHelper.isEquals reports a difference, which also sets isDataChange for
     * refreshUI. Returns true when useNoticeStats holds at least one entry afterwards.
     */
    private boolean initDevInfo() {
        boolean ret = false;
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        List<HtlNoticeStat> tmpList = new ArrayList<HtlNoticeStat>();
        
        if (obj != null && obj instanceof Slave) {
            Slave slave = (Slave) obj;
            if (slave != null && slave.rfdev != null
                    && slave.rfdev.dev_priv_data != null
                    && slave.rfdev.dev_type == 13) {
                HtlLockInfo lockInfo = (HtlLockInfo) slave.rfdev.dev_priv_data;
                if (lockInfo != null) {
                    HtlNoticeStat[] stats = lockInfo.info_notice;
                    for (int i = 0; i < stats.length; i++) {
                        if (stats[i].type != 0) {
                            // type 1 holds the global notify switch
                            if (stats[i].type == 1) {
                                isSupportNotify = stats[i].support_remind;
                            }
                            tmpList.add(stats[i]);
                        }
                    }
                }
            }
        }
        // Puts the fresh list in the same order as useNoticeStats before they are compared;
        // HtlNoticeStat must be comparable for this sort.
        Collections.sort(tmpList);
        if (HtlHelper.isEquals(tmpList, useNoticeStats)) {
            isDataChange = false;
        } else {
            isDataChange = true;
            useNoticeStats.clear();
            useNoticeStats.addAll(tmpList);
        }
        ret = !(useNoticeStats.isEmpty());
        return ret;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        int id = v.getId();
        // Enables or disables the option list to match the checkbox at once, before the device
        // answers.
        if (id == R.id.checkbox_setting_notify_all) {
            boolean isCheck = allNotice.isChecked();
            elv.setEnabled(isCheck);
            cmdHandler.onHappened(CMD_NOTIFY_ALL, isCheck);
            // Only unchecking changes the groups locally; checking leaves them as they are until
            // the next rebuild.
            if (!isCheck) {
                clearAllNotify();
            }

        } else if (id == R.id.set_htl_other) {
            // Passes the same handle under the "handle" key that getExtas reads.
            Intent intent = new Intent(HutlonSettingActivity.this,
                    HutlonOtherSettingActivity.class);
            intent.putExtra("handle", handle);
            startActivity(intent);
        }
    }

    /**
     * Sets each group to do-not-notify, unchecks child 0 and checks child 1, then collapses every
     * group. Before the adapter exists, the data changes but nothing is redrawn.
     */
    private void clearAllNotify(){
        for (SettingItem item : mGroupItems) {
            item.desc = getString(desTitleRes[1]);
            this.mDatas.get(item).get(0).isExpandOrCheck = false;
            this.mDatas.get(item).get(1).isExpandOrCheck = true;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            for (int i = 0; i < adapter.getGroupCount(); i++ ){
                elv.collapseGroup(i);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for an immediate refresh each time the screen comes back, instead of waiting for
        // the periodic delay.
        cmdHandler.doRefreshNow();
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
                                     event, obj_handle, err_no));
        // Events 1, 2, 3 and 11 re-fetch the slave and pass it to checkStatus; 4 requests a
        // refresh; 1228 and 1229 refresh and show notify_change_ok or notify_change_fail.
        switch (event) {
        case 1:
        case 2:
        case 3:
        case 11:
            obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
            if (obj != null) {
                checkStatus(event, obj_handle, obj);
            }
            break;
        case 4:
            cmdHandler.doCmdRefresh();
            break;
        case 1228:
            cmdHandler.doCmdRefresh();
            AlertToast.showShortAlert(this, getResources().getString(R.string.notify_change_ok));
            break;
        case 1229:
            cmdHandler.doCmdRefresh();
            AlertToast.showShortAlert(this, getResources().getString(R.string.notify_change_fail));
            break;
        default:
            break;
        }
    }

    /**
     * Used for both rows: a group holds the alert name in title and the chosen option's text in
     * desc, while a child holds option texts and its isExpandOrCheck marks the chosen option. type
     * is the notice type copied from the stat.
     */
    class SettingItem {
        public String desc;
        public boolean isExpandOrCheck;
        public String title;
        public byte type;

        private SettingItem() {}
    }

    @SuppressLint("InflateParams")
    public class SettingAdapter extends BaseExpandableListAdapter {

        /**
         * Reads mGroupItems and mDatas directly, so every change to them must be followed by
         * notifyDataSetChanged.
         */
        @Override
        public int getGroupCount() {
            return mGroupItems.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mDatas.get(mGroupItems.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupItems.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mDatas.get(mGroupItems.get(groupPosition)).get(childPosition);
        }

        /**
         * Ids are positions, so an id matches the same item only while the group list keeps its
         * order.
         */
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
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_setting_parent, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.setting_warming_category);
            TextView desc = (TextView) convertView.findViewById(R.id.setting_notify_category);
            ImageView right = (ImageView) convertView.findViewById(R.id.setting_notify_right);
            SettingItem parentItem = mGroupItems.get(groupPosition);
            title.setText(parentItem.title);
            desc.setText(parentItem.desc);

            // The arrow shows only whether the group is expanded, not which option is chosen.
            if (isExpanded) {
                right.setImageResource(R.drawable.hutlon_notify_down);
            } else {
                right.setImageResource(R.drawable.hutlon_notify_right);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_setting_child, null);
            }
            SettingItem item = mDatas.get(mGroupItems.get(groupPosition)).get(childPosition);
            TextView title = (TextView) convertView.findViewById(R.id.setting_child_category);
            TextView desc = (TextView) convertView.findViewById(R.id.setting_child_category_detail);
            ImageView right = (ImageView) convertView.findViewById(R.id.setting_notify_child_right);
            title.setText(item.title);
            desc.setText(item.desc);
            // Only the chosen option shows its tick; the other option's icon is taken out of the
            // layout.
            if (item.isExpandOrCheck) {
                right.setVisibility(View.VISIBLE);
            } else {
                right.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
