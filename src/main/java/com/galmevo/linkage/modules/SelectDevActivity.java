/*
 * Builds a two-level expandable list from which the user picks devices for a linkage module, and
 * writes each pick straight into the config object held in SetModulesTrigerActivity's static
 * field. onCreate reads the intent extras and that config, then refreshGroupData fills the
 * parallel groupData and devChildeData lists in one of three layouts: gateways with light-group
 * children, labels with device children followed by unlabelled devices, or a flat device list.
 * ListItemAdapter draws those lists. Its tap handlers flip isSelect, edit selectDevcieSn or the
 * config's group list, and call refreshGroupData, which rebuilds every row and reads selection
 * back from the config.
 */
package com.galmevo.linkage.modules;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgGwGroup;
import com.galmevo.linkage.datas.LnkgGwGroupExport;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.datas.LnkgModuleConfigExport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectDevActivity extends BaseActivity {
    /**
     * Header rows of the list; index i here pairs with index i of devChildeData, so the two lists
     * must always be filled together.
     */
    private ArrayList<GroupInfo> groupData;
    /**
     * Child rows per header at the same index; headers without children get an empty list rather
     * than none, which keeps the adapter's index lookups aligned.
     */
    private ArrayList<ArrayList<ChildInfo>> devChildeData;
    /**
     * Created only in initListView, which runs after the first refreshUI, so it is still null
     * during the first data fill and no notify happens then.
     */
    private ListItemAdapter listAdapter;
    /**
     * Bound in initSubView; the header tap listeners use it to expand or collapse a group by
     * position.
     */
    AnimatedExpandableListView listDev;

    private boolean isLightGroup = false;// 灯组
    private boolean isLabel = false;// 是否是标签
    /**
     * Recomputed from selectType on every rebuild; while it is true, a device tap clears
     * selectDevcieSn first, so the list holds at most one serial number.
     */
    boolean isSignal = false;// 是否是单选
    private BitmapUtils bitmapUtil;
    /**
     * Icon image path from the "img_path" extra, drawn on plain device rows; a null or empty value
     * leaves whatever image the row view already has.
     */
    private String imgPaths="";
    /**
     * Holds the same object reference as SetModulesTrigerActivity.lnkgModuleConfigExport, so every
     * selection edit made here is visible through that static field too.
     */
    public LnkgModuleConfigExport lnkgModuleConfigExport;
    /**
     * Read from the "is_if_dev" extra with default false; it switches the device filter used in
     * getAllDevByType.
     */
    private boolean isIfDev;// 是否是.判断是否是被触发的设备
    private Bundle Extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntentData must run before refreshUI, because refreshGroupData reads the config and
        // isIfDev, and both lists must exist before refreshGroupData clears them.
        super.onCreate(savedInstanceState);
        getIntentData();
        groupData = new ArrayList<GroupInfo>();
        devChildeData = new ArrayList<ArrayList<ChildInfo>>();
        setContentView(R.layout.page_set_modules_dev_activity);
        setTitleVisibility(true);
        setTitle(getString(R.string.label_select_device));
        if (bitmapUtil == null) {
            bitmapUtil = BitmapUtils.getInstance(this);
        }
        // Data is built before initListView so that initListView can expand one group per filled
        // header; listAdapter is still null here, so the notify inside is skipped.
        refreshUI();
        initListView();
    }

    private void getIntentData() {
        // Only the image path and the trigger flag come from the intent; the config itself is
        // taken from the static field below, so it is null unless SetModulesTrigerActivity has set
        // it first.
        Extras = getIntent().getExtras();
        if (Extras!=null){
            imgPaths=Extras.getString("img_path");
            isIfDev=Extras.getBoolean("is_if_dev",false);
        }
        lnkgModuleConfigExport = SetModulesTrigerActivity.lnkgModuleConfigExport;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        listDev=(AnimatedExpandableListView) findViewById(R.id.list_dev);
    }

    private void refreshUI() {
        // refreshGroupData already notifies the adapter when one exists, so the notify below
        // repeats that call.
        this.refreshGroupData();

        if (this.listAdapter != null) {
            this.listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新设备列表数据
     */
    final void refreshGroupData() {
        // Every call is a full rebuild from the config; with a null config both lists stay empty
        // and the method returns before notifying.
        groupData.clear();
        devChildeData.clear();
        if (lnkgModuleConfigExport==null){
        	return;
        }
        // Group type of the first device type that resolves; 0 means none resolved, which turns
        // the light-group layout off.
        int groupType = getDevGroupType(lnkgModuleConfigExport.deviceTypes);
        isSignal =lnkgModuleConfigExport.selectType == 1? true:false;
        isLabel = lnkgModuleConfigExport.label;
        // The light-group layout needs a group list in the config, multi-select and a non-zero
        // group type; for example selectType 1 sets isSignal and forces the label or flat layout
        // even when a group list exists.
        isLightGroup = lnkgModuleConfigExport.group != null && !isSignal && groupType != 0 ? true : false;
        // Fetched up front because the label and flat layouts both read it; the light-group block
        // does not use it.
        ArrayList<LabelDevInfo> devs = getAllDevByType(lnkgModuleConfigExport.deviceTypes);
        //选择灯组
        if (isLightGroup) {
            // One header per DevInfo returned by getAllRFDevInfo; the loop stops entirely at the
            // first null entry instead of skipping it.
            ArrayList<DevInfo> allLightGroup = UserManager.sharedUserManager().getAllRFDevInfo();
            for (int i = 0; i < (allLightGroup != null ? allLightGroup.size() : 0); i++) {
                if (allLightGroup.get(i) == null)
                    break;
                GroupInfo group = new GroupInfo();
                group.dev = allLightGroup.get(i);
                group.type = GroupInfo.TYPE_GWD;
                // 查找选中的组网关设备
                LnkgGwGroupExport gwScene = null;
                // Finds the config entry whose gwsn equals this header device's sn; if several
                // match, the last one wins.
                for (LnkgGwGroupExport lnkgGwGroup : lnkgModuleConfigExport.group) {
                    if (group.dev == null) {
                        continue;
                    }
                    if (lnkgGwGroup.gwsn == group.dev.sn) {
                        gwScene = lnkgGwGroup;
                    }
                }

                ArrayList<ChildInfo> devChild = new ArrayList<ChildInfo>();
                // Children come from buildGroupUserInfoByType for this device and groupType; each
                // UserInfo's master device info stands for one light group, identified by its
                // group_id.
                List<UserInfo> gwdUsers = RFDevGwInfo.buildGroupUserInfoByType(allLightGroup.get(i), groupType);
                for (int j = 0; j < (gwdUsers != null ? gwdUsers.size() : 0); j++) {
                    if (gwdUsers.get(j) == null)
                        break;
                    ChildInfo child = new ChildInfo();
                    child.type = ChildInfo.TYPE_LIGHT_GROUP;
                    child.dev = gwdUsers.get(j).getMasterDeviceInfo();// 灯组本质上是一个虚拟主设备
                    if (gwScene != null) {
                        // A child shows as selected when its group_id is in the matching entry's
                        // gid list, for example gid [2, 5] and group_id 5.
                        if (gwScene.gid != null && child.dev != null && gwScene.gid.contains((int) child.dev.group_id)) {
                            child.isSelect = true;
                        }
                    }
                    devChild.add(child);
                }
                // Headers whose device yields no light groups are dropped, so no empty header
                // appears.
                if (devChild.size() > 0) {
                    groupData.add(group);
                    devChildeData.add(devChild);
                }
            }
        }
        // Runs after the light-group block, so when both flags hold, the label headers follow the
        // gateway headers in the same list.
        if (isLabel) {
            List<LnkgLabelExport> labels = LinkageManager.getInstance().getCurCommunityLabels();
            for (int i = 0; i < (labels != null ? labels.size() : 0); i++) {
                if (labels.get(i) == null)
                    break;
                GroupInfo group = new GroupInfo();
                group.labelExport = labels.get(i);
                group.type = GroupInfo.TYPE_LABEL;
                ArrayList<ChildInfo> devChild = new ArrayList<ChildInfo>();
                for (int j = 0; j < (devs != null ? devs.size() : 0); j++) {
                    if (devs.get(j) == null)
                        break;
                    // A device goes under every label whose devMembers contains its sn, so one
                    // device can appear under several labels.
                    if (labels.get(i) != null && labels.get(i).devMembers.contains(devs.get(j).dev.sn)) {
                        ChildInfo child = new ChildInfo();
                        child.type = ChildInfo.TYPE_DEV;
                        // Marking the wrapper lets the pass below leave this device out of the
                        // top-level rows; the flag is fresh on each rebuild because
                        // getAllDevByType creates new wrappers.
                        devs.get(j).isLabelDev = true;
                        child.dev = devs.get(j).dev;
                        if (lnkgModuleConfigExport != null && lnkgModuleConfigExport.selectDevcieSn != null) {
                            if (child.dev != null && lnkgModuleConfigExport.selectDevcieSn.contains(child.dev.sn)) {
                                child.isSelect = true;
                            }
                        }
                        devChild.add(child);
                    }
                }
                if (devChild.size() > 0) {
                    groupData.add(group);
                    devChildeData.add(devChild);
                }
            }
            // Second pass: devices that belong to no label become childless top-level headers,
            // placed after all the labels.
            for (int i = 0; i < (devs != null ? devs.size() : 0); i++) {
                if (devs.get(i) == null)
                    break;
                if (!devs.get(i).isLabelDev) {
                    GroupInfo group = new GroupInfo();
                    group.dev = devs.get(i).dev;
                    group.type = GroupInfo.TYPE_DEV;
                    if (lnkgModuleConfigExport != null && lnkgModuleConfigExport.selectDevcieSn != null) {
                        if (group.dev != null && lnkgModuleConfigExport.selectDevcieSn.contains(group.dev.sn)) {
                            group.isSelect = true;
                        }
                    }
                    groupData.add(group);
                    devChildeData.add(new ArrayList<ChildInfo>());
                }
            }
        }
        // Flat layout: each filtered device is its own childless header, and its selection comes
        // only from selectDevcieSn.
        if (!isLabel && !isLightGroup) {
            for (int i = 0; i < (devs != null ? devs.size() : 0); i++) {
                if (devs.get(i) == null)
                    break;
                GroupInfo group = new GroupInfo();
                group.dev = devs.get(i).dev;
                group.type = GroupInfo.TYPE_DEV;
                if (lnkgModuleConfigExport != null && lnkgModuleConfigExport.selectDevcieSn != null) {
                    if (group.dev != null && lnkgModuleConfigExport.selectDevcieSn.contains(group.dev.sn)) {
                        group.isSelect = true;
                    }
                }
                groupData.add(group);
                devChildeData.add(new ArrayList<ChildInfo>());
            }
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private ArrayList<DevInfo> getAllDevInfoVirtual() {
        // Flattens every device from UserManager and, right after each one, a virtual device built
        // from each of its first num_slave objs entries; a device with num_slave 2 yields [device,
        // slave0, slave1].
        ArrayList<DevInfo> devList = new ArrayList<DevInfo>();
        ArrayList<DevInfo> devTmps = UserManager.getAllDevInfo(false);
        if (devTmps != null) {
            Log.Activity.e("xxxxddddd------dev_num = " + devTmps.size());
            for (DevInfo dev : devTmps) {
                devList.add(dev);
                if (dev.num_slave > 0)
                    Log.Activity.e("xxxxddddd------rf num_slave = " + dev.num_slave);
                for (int i = 0; i < dev.num_slave; i++) {
                    Slave s = (Slave) dev.objs[i];
                    DevInfo slave = dev.buildRFSlaveVirtualLkDev(s);
                    devList.add(slave);
                }
            }
            Log.Activity.e("xxxxddddd------devList = " + devList.size());
        }
        return devList;
    }

    /**
     * Walks the type map in HashMap order and returns the group type of the first WuDev the type
     * callback resolves; an empty ext-type list is probed with ext type 0, and a null or empty map
     * or no resolved type gives 0. With several keys, the result depends on the map's iteration
     * order.
     */
    private int getDevGroupType(HashMap<Integer, ArrayList<Integer>> sType) {
        if (sType != null && sType.size() > 0) {
            Iterator<Map.Entry<Integer, ArrayList<Integer>>> it = sType.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, ArrayList<Integer>> entry = it.next();
                Integer key = entry.getKey();
                ArrayList<Integer> val = entry.getValue();
                if (val != null && val.size() > 0) {
                    for (int usubType : val) {
                        WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(key, usubType);
                        if (dev != null) {
                            return dev.getGroupType();
                        }
                    }
                } else {
                    WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(key, 0);
                    if (dev != null) {
                        return dev.getGroupType();
                    }
                }
            }
        } else {
            return 0;
        }
        return 0;
    }

    /**
     * 根据类型，获取所有（主设备和RF设备）。
     */
    private ArrayList<LabelDevInfo> getAllDevByType(HashMap<Integer, ArrayList<Integer>> sType) {
        // Keeps devices from getAllDevInfoVirtual whose sub_type is a map key and whose ext_type
        // is allowed, then applies a different filter depending on isIfDev; it returns an empty
        // list when the map is null or empty.
        ArrayList<LabelDevInfo> devList = new ArrayList<LabelDevInfo>();
        if (sType != null && sType.size() > 0) {
            ArrayList<DevInfo> devTmps = getAllDevInfoVirtual();
            for (DevInfo dev : devTmps) {
                if (sType.containsKey(dev.sub_type)) {
                    ArrayList<Integer> subType = sType.get(dev.sub_type);
                    // an empty or missing ext type list accepts every ext type
                    if (subType == null || subType.size() <= 0 || subType.contains(dev.ext_type)) {
                        // In this mode only slave devices are kept: online slaves that pass
                        // isSupportLa, or slaves with obj_status 2 whose main device, found by
                        // main_handle, also passes isSupportLa.
                        if (isIfDev) {
                            if (dev.is_slave && dev.is_online && dev.isSupportLa()) {
                                LabelDevInfo l=new LabelDevInfo();
                                l.dev = dev;
                                devList.add(l);
                            }else if (dev.is_slave && dev.obj_status == 2 && dev.isSupportLa()
                                    && MyUtils.getDevByHandle(dev.main_handle, isPhoneUser).isSupportLa()) {
                                LabelDevInfo l=new LabelDevInfo();
                                l.dev = dev;
                                devList.add(l);
                            }
                        } else {
                            // The empty branch drops slaves whose obj_status is 0 or 1; every main
                            // device and every other slave is kept.
                            if (dev.is_slave && (!dev.is_slave || dev.obj_status == 0
                                    || dev.obj_status == 1)){

                            }else {
                                LabelDevInfo l=new LabelDevInfo();
                                l.dev = dev;
                                devList.add(l);
                            }
                        }
                    }
                }
            }
        }
        return devList;
    }

    private ArrayList<LabelDevInfo> getTestData() {
        // Lists all devices plus their virtual slaves without any type filter, skipping slaves
        // with obj_status 0 or 1, and wraps each one in a LabelDevInfo.
        ArrayList<LabelDevInfo> devList = new ArrayList<LabelDevInfo>();
        ArrayList<DevInfo> devTmps = UserManager.getAllDevInfo(false);
        if (devTmps != null) {
            Log.Activity.e("xxxxddddd------dev_num = " + devTmps.size());
            for (DevInfo dev : devTmps) {
                LabelDevInfo l=new LabelDevInfo();
                l.dev=dev;
                devList.add(l);
                for (int i = 0; i < dev.num_slave; i++) {
                    Slave s = (Slave) dev.objs[i];
                    DevInfo slave = dev.buildRFSlaveVirtualLkDev(s);
                    if (slave.obj_status == 0
                            || slave.obj_status == 1)
                        continue;
                    LabelDevInfo d=new LabelDevInfo();
                    d.dev=slave;
                    devList.add(d);
                }
            }
            Log.Activity.e("xxxxddddd------devList = " + devList.size());
        }
        return devList;
    }

    private void initListView() {
        // The adapter is attached before expanding, and every header present after the first
        // refresh starts expanded; headers added by later rebuilds are not expanded here.
        listAdapter = new ListItemAdapter();
        listDev.setAdapter(listAdapter);
        listDev.setDivider(null);
        listDev.setGroupIndicator(null);

        if (listAdapter != null) {
            for (int i = 0; i < groupData.size(); i++) {
                listDev.expandGroup(i);
            }
        }
    }

    /**
     * listadapter for group list
     *
     */
    class ListItemAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        @Override
        public int getGroupCount() {
            // The header count comes straight from groupData, which refreshGroupData keeps the
            // same length as devChildeData.
            return groupData != null ? groupData.size() : 0;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // Looks up the child list by the same index as the header, relying on refreshGroupData
            // always adding a child list next to each header.
            List<ChildInfo> childs = devChildeData.get(groupPosition);
            return childs != null ? childs.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData != null && groupData.size() > 0 ? groupData.get(groupPosition) : null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List<ChildInfo> childs = devChildeData.get(groupPosition);
            return childs != null && childs.size() > 0 ? childs.get(childPosition) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds below returns false, because each rebuild
            // creates new row objects and positions can shift.
            return Long.valueOf(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return Long.valueOf(childPosition);
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View contentView, ViewGroup parent) {
            // Reuses a recycled row through the ViewHolder kept in its tag, shows the label name
            // or device name, wires the row tap to expand or collapse, and derives the header's
            // check state from its children before choosing icons.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final ViewHolder holder;
            final GroupInfo lnkg = groupData.get(groupPosition);
            if (contentView == null) {
                holder = new ViewHolder(inflater);
                contentView = holder.itemRoot;
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }
            if (lnkg != null) {
                if (lnkg.type == GroupInfo.TYPE_LABEL) {
                    if (lnkg.labelExport != null) {
                        holder.txvDevName.setText(lnkg.labelExport.name);
                    }
                } else {
                    holder.txvDevName.setText(WuDev.getWuDevName(lnkg.dev));
                }

                holder.rlAllSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listDev.isGroupExpanded(groupPosition)) {
                            listDev.collapseGroup(groupPosition);
                        } else {
                            listDev.expandGroup(groupPosition);
                        }
                    }
                });
                // set group isSeleted
                ArrayList<ChildInfo> childs = null;
                if (devChildeData != null || devChildeData.size() > groupPosition) {
                    childs = devChildeData.get(groupPosition);
                    if (childs != null && childs.size() > 0) {
                        int i;
                        // All children selected sets the header to selected, while any unselected
                        // child clears it; for example [true, false] breaks at i = 1 and leaves it
                        // false. Headers without children keep the value refreshGroupData gave
                        // them.
                        for (i = 0; i < childs.size(); i++) {
                            if (!childs.get(i).isSelect) {
                                lnkg.isSelect = false;
                                break;
                            }
                        }
                        if (i >= childs.size())
                            lnkg.isSelect = true;
                    }
                }
                // Header icons are tinted white, while child rows use main_blue, so the tint has
                // to be set again on every bind.
                holder.imvAllSelect.setColorFilter(SelectDevActivity.this.getResources().getColor(R.color.white));
                if (lnkg.isSelect) {
                    holder.imvIsSelect.setImageResource(R.drawable.img_group_dev_select);
                } else {
                    holder.imvIsSelect.setImageResource(R.drawable.img_group_dev_unselect);
                }
                // Reset to visible on each bind because recycled views may have been hidden
                // earlier; label headers in single-select mode hide the header checkbox.
                holder.imvIsSelect.setVisibility(View.VISIBLE);
                if (lnkg.type == GroupInfo.TYPE_LABEL) {
                    holder.imvAllSelect.setImageResource(R.drawable.tab_label);
                    if (isSignal) {
                        holder.imvIsSelect.setVisibility(View.GONE);
                    }
                } else if (lnkg.type == GroupInfo.TYPE_GWD) {
                    // Gateway headers show the icon the device type callback picks for that
                    // device.
                    int smallIcon = ShareData.getDevTypeCallback().getDevIcon(lnkg.dev);
                    holder.imvAllSelect.setImageResource(smallIcon);
                } else {
                    if (imgPaths!=null&&!imgPaths.isEmpty()){
                        bitmapUtil.display(holder.imvAllSelect,imgPaths) ;
                    }
                }
                // Passes the same child list object that devChildeData holds, so the header tap
                // can flip the children's flags in place.
                holder.setGroupOnclick(lnkg, childs);
            }
            return contentView;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View contentView, ViewGroup parent) {
            // Uses the same row layout as the headers, made to look like a child by adding left
            // padding, clearing the row background and tinting the icon main_blue.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ChildInfo child = null;
            ArrayList<ChildInfo> childrens = null;
            if (devChildeData != null || devChildeData.size() > groupPosition) {
                childrens = devChildeData.get(groupPosition);
                if (childrens != null && childrens.size() > childPosition) {
                    child = childrens.get(childPosition);
                }
            }
            ViewHolder holder;
            if (contentView == null) {
                holder = new ViewHolder(inflater);
                contentView = holder.itemRoot;
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }
            int padding = parent.getContext().getResources().getDimensionPixelSize(R.dimen.bsvw_control_height_default);
            holder.rlAllSelect.setPadding(padding, 0, 0, 0);
            holder.rlSelect.setBackgroundDrawable(null);
            holder.imvAllSelect.setColorFilter(SelectDevActivity.this.getResources().getColor(R.color.main_blue));
            // Light-group children always use the fixed light-group icon; device children use the
            // img_path image when one was given.
            if (child.type == ChildInfo.TYPE_LIGHT_GROUP) {
                holder.imvAllSelect.setImageResource(R.drawable.ic_linkage_light_group);
            } else {
                if (imgPaths!=null&&!imgPaths.isEmpty()){
                    bitmapUtil.display(holder.imvAllSelect,imgPaths) ;
                }
            }
            if (child.isSelect) {
                holder.imvIsSelect.setImageResource(R.drawable.img_group_dev_select);
            } else {
                holder.imvIsSelect.setImageResource(R.drawable.img_group_dev_unselect);
            }
            holder.txvDevName.setText(WuDev.getWuDevName(child.dev));
            // Rebinding the listener on every bind keeps the tap tied to the ChildInfo now shown
            // in this recycled row.
            holder.setChildOnclick(child);
            return contentView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * used to optimize listview
         *
         *
         */
        class ViewHolder {
            /**
             * One holder type serves both header and child rows, since both inflate the same
             * layout.
             */
            public View itemRoot;
            public RelativeLayout rlAllSelect;
            public RelativeLayout rlSelect;
            public ImageView imvAllSelect;
            public TextView txvDevName;
            public ImageView imvIsSelect;

            public ViewHolder(LayoutInflater inflater) {
                this.itemRoot = inflater.inflate(R.layout.listview_style_linkage_select_dev, null);
                this.rlAllSelect = (RelativeLayout) itemRoot.findViewById(R.id.rl_dev_select);
                this.rlSelect = (RelativeLayout) itemRoot.findViewById(R.id.rel_dev);
                this.imvAllSelect = (ImageView) itemRoot.findViewById(R.id.imv_dev_icon);
                this.txvDevName = (TextView) itemRoot.findViewById(R.id.txv_dev_name);
                this.imvIsSelect = (ImageView) itemRoot.findViewById(R.id.img_is_select);
            }

            public void setChildOnclick(final ChildInfo child) {
                // Only the checkbox image takes this tap; the row tap set in getGroupView expands
                // and collapses instead.
                imvIsSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (child == null || child.dev == null) {
                            return;
                        }
                        // For device children, selectDevcieSn is edited. In single-select mode the
                        // list is cleared first, so tapping 12 while [10, 11] is selected leaves
                        // [12]. For light-group children, the group_id is added to or removed from
                        // the gid list of the entry whose gwsn equals the child device's sn.
                        child.isSelect = !child.isSelect;
                        if (child.type == ChildInfo.TYPE_DEV) {
                            if (lnkgModuleConfigExport.selectDevcieSn == null) {
                                lnkgModuleConfigExport.selectDevcieSn = new ArrayList<Long>();
                            }
                            if (isSignal) {
                                lnkgModuleConfigExport.selectDevcieSn.clear();
                                if (child.isSelect) {
                                    lnkgModuleConfigExport.selectDevcieSn.add(child.dev.sn);
                                }
                            } else {
                                if (child.isSelect) {
                                    lnkgModuleConfigExport.selectDevcieSn.add(child.dev.sn);
                                } else {
                                    lnkgModuleConfigExport.selectDevcieSn.remove(child.dev.sn);
                                }
                            }
                        } else {
                            LnkgGwGroupExport gwScene = null;
                            for (LnkgGwGroupExport lnkgGwGroup : lnkgModuleConfigExport.group) {
                                if (lnkgGwGroup.gwsn == child.dev.sn) {
                                    gwScene = lnkgGwGroup;
                                }
                            }
                            if (child.isSelect) {
                                // With no matching entry, a new one is made whose gid holds just
                                // this group_id, then wrapped and appended to the config's group
                                // list.
                                if (gwScene == null) {
                                    LnkgGwGroup gw = new LnkgGwGroup();
                                    gw.gwsn = child.dev.sn;
                                    gw.gid = new ArrayList<Integer>();
                                    gw.gid.add(Integer.valueOf(child.dev.group_id));
                                    LnkgGwGroupExport gwe = new LnkgGwGroupExport(gw);
                                    lnkgModuleConfigExport.group.add(gwe);
                                } else {
                                    if (gwScene.gid == null) {
                                        gwScene.gid = new ArrayList<Integer>();
                                        gwScene.gid.add(Integer.valueOf(child.dev.group_id));
                                    } else {
                                        gwScene.gid.add(Integer.valueOf(child.dev.group_id));
                                    }
                                }
                            } else {
                                if (gwScene != null) {
                                    if (gwScene.gid != null && gwScene.gid.contains((int) child.dev.group_id)) {
                                        // Boxing to Integer selects remove(Object), so the
                                        // group_id value is removed rather than the element at
                                        // that index; an entry whose gid becomes empty, for
                                        // example [3] after removing 3, is dropped from the
                                        // config.
                                        gwScene.gid.remove(new Integer(child.dev.group_id));
                                        if (gwScene.gid.size() <= 0) {
                                            lnkgModuleConfigExport.group.remove(gwScene);
                                        }
                                    }
                                }
                            }
                        }
                        // Rebuilds every row from the edited config, which sets all isSelect flags
                        // again and notifies the adapter.
                        refreshGroupData();
                    }
                });
            }

            public void setGroupOnclick(final GroupInfo group, final ArrayList<ChildInfo> childs) {
                // Flips the header and copies its new state to every child, then writes to the
                // config by header type: a device header edits selectDevcieSn, a gateway header
                // edits its gid entry, and a label header adds or removes every child's sn.
                imvIsSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (group != null) {
                            // set group selected
                            group.isSelect = !group.isSelect;
                            // all child set is selected
                            if (childs != null && childs.size() > 0) {
                                for (int i = 0; i < childs.size(); i++) {
                                    childs.get(i).isSelect = group.isSelect;
                                }
                            }
                            if (group.type == GroupInfo.TYPE_DEV) {
                                if (group.dev == null) {
                                    return;
                                }
                                if (lnkgModuleConfigExport.selectDevcieSn == null) {
                                    lnkgModuleConfigExport.selectDevcieSn = new ArrayList<Long>();
                                }
                                if (isSignal) {
                                    lnkgModuleConfigExport.selectDevcieSn.clear();
                                    if (group.isSelect) {
                                        // Single-select keeps only this device's sn, or nothing
                                        // when it was just deselected.
                                        lnkgModuleConfigExport.selectDevcieSn.add(group.dev.sn);
                                    }
                                } else {
                                    if (group.isSelect) {
                                        lnkgModuleConfigExport.selectDevcieSn.add(group.dev.sn);
                                    } else {
                                        lnkgModuleConfigExport.selectDevcieSn.remove(group.dev.sn);
                                    }
                                }
                            } else if (group.type == GroupInfo.TYPE_GWD) {
                                if (group.dev == null) {
                                    return;
                                }
                                LnkgGwGroupExport gwScene = null;
                                for (LnkgGwGroupExport lnkgGwGroup : lnkgModuleConfigExport.group) {
                                    if (lnkgGwGroup.gwsn == group.dev.sn) {
                                        gwScene = lnkgGwGroup;
                                    }
                                }
                                if (group.isSelect) {
                                    if (gwScene == null) {
                                        LnkgGwGroup gw = new LnkgGwGroup();
                                        gw.gwsn = group.dev.sn;
                                        gw.gid = new ArrayList<Integer>();
                                        // A new gateway entry lists the group_id of every child
                                        // shown under this header, in list order.
                                        if (childs != null && childs.size() > 0) {
                                            for (int i = 0; i < childs.size(); i++) {
                                                gw.gid.add(Integer.valueOf(childs.get(i).dev.group_id));
                                            }
                                        }
                                        LnkgGwGroupExport gwe = new LnkgGwGroupExport(gw);
                                        lnkgModuleConfigExport.group.add(gwe);
                                    } else {
                                        if (gwScene.gid == null) {
                                            gwScene.gid = new ArrayList<Integer>();
                                            if (childs != null && childs.size() > 0) {
                                                for (int i = 0; i < childs.size(); i++) {
                                                    if (childs.get(i) == null || childs.get(i).dev == null)
                                                        break;
                                                    gwScene.gid.add(Integer.valueOf(childs.get(i).dev.group_id));
                                                }
                                            }
                                        } else {
                                            if (childs != null && childs.size() > 0) {
                                                for (int i = 0; i < childs.size(); i++) {
                                                    // The contains check keeps group ids unique when the
                                                    // entry already lists some of these light groups.
                                                    if (!gwScene.gid.contains(Integer.valueOf(childs.get(i).dev.group_id))) {
                                                        gwScene.gid.add(Integer.valueOf(childs.get(i).dev.group_id));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (gwScene != null) {
                                        // Deselecting a gateway header drops the whole entry,
                                        // including any gid values not shown among these children.
                                        lnkgModuleConfigExport.group.remove(gwScene);
                                    }
                                }
                            } else {
                                if (lnkgModuleConfigExport.selectDevcieSn == null) {
                                    lnkgModuleConfigExport.selectDevcieSn = new ArrayList<Long>();
                                }
                                // In single-select mode a label tap writes nothing to the config;
                                // getGroupView hides this checkbox for labels in that mode.
                                if (isSignal) {

                                } else {
                                    if (group.isSelect) {
                                        if (childs != null && childs.size() > 0) {
                                            for (int i = 0; i < childs.size(); i++) {
                                                // Skips serial numbers already present, so a device
                                                // under two labels is not added twice.
                                                if (!lnkgModuleConfigExport.selectDevcieSn.contains(childs.get(i).dev.sn)) {
                                                    lnkgModuleConfigExport.selectDevcieSn.add(childs.get(i).dev.sn);
                                                }
                                            }
                                        }
                                    } else {
                                        if (childs != null && childs.size() > 0) {
                                            for (int i = 0; i < childs.size(); i++) {
                                                lnkgModuleConfigExport.selectDevcieSn.remove(childs.get(i).dev.sn);
                                            }
                                        }
                                    }
                                }
                            }
                            // Rebuilds from the config, so the header flag flipped above is
                            // derived again from the config on the redraw.
                            refreshGroupData();
                        }
                    }
                });
            }
        }
    }

    /**
     * One header row: type picks what it shows, using dev for gateway and device headers and
     * labelExport for label headers.
     */
    class GroupInfo {
        public DevInfo dev;
        public boolean isSelect = false;
        public LnkgLabelExport labelExport;
        public int type;

        public static final int TYPE_GWD = 1;
        public static final int TYPE_LABEL = 2;
        public static final int TYPE_DEV = 3;
    }

    /**
     * One child row: light-group children are matched by their device's group_id, and device
     * children by their device's sn.
     */
    class ChildInfo {
        public DevInfo dev;
        public boolean isSelect = false;
        public int type;

        public static final int TYPE_LIGHT_GROUP = 1;
        public static final int TYPE_DEV = 2;
    }

    /**
     * Wraps a filtered device with a flag that the label pass sets, so devices already placed
     * under a label are not listed again as top-level rows.
     */
    class LabelDevInfo {
        public DevInfo dev;
        public boolean isLabelDev = false;
    }
}
