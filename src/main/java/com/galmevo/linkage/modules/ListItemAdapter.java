/*
 * Feeds an animated expandable list. Each group is one entry of groupData, and each child row is
 * one LnkgConfigItemExport from the matching inner list of extraChildData. devChildeData supplies
 * each group's devices and is read for the group header and for light-group and DHX rows, but not
 * for the child count. devChildeData and extraChildData are read at each group position, so they
 * must be at least as long as groupData. Clicking a group header opens SelectDevActivity for that
 * group, and light-group rows keep per-row state in rfGwdLightGroups, which grows as rows are
 * first bound.
 */
package com.galmevo.linkage.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.BitmapUtils;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListItemAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter{


    /**
     * One entry per group row; its linExport holds the group's current device selection.
     */
    private ArrayList<GroupInfo> groupData;
    private ArrayList<ArrayList<DevChildInfo>> devChildeData;
    private ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData;
    /**
     * Per-row light-group state matched by group and child position; entries are added in
     * getRealChildView and never removed here, and the list passed in is the one that gets
     * mutated.
     */
    private ArrayList<RfGwdLightGroup> rfGwdLightGroups;
    private ListItemAdapter adapter;
    /**
     * Passed on unchanged to SelectDevActivity as is_if_dev.
     */
    boolean isIfDev;
    private BitmapUtils bitmapUtil;
    public ListItemAdapter( ArrayList<GroupInfo> groupData,ArrayList<ArrayList<DevChildInfo>> devChildeData,ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData,ArrayList<RfGwdLightGroup>rfGwdLightGroups,boolean isIfDev) {
        super();
        refreshData(groupData, devChildeData, extraChildData, rfGwdLightGroups);
        adapter = this;
        this.isIfDev = isIfDev;
    }
 

    /**
     * Swaps in the new list references without copying them and without notifying the list, so a
     * redraw has to be requested separately.
     */
    public void refreshData(ArrayList<GroupInfo> groupData,ArrayList<ArrayList<DevChildInfo>> devChildeData,ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData,ArrayList<RfGwdLightGroup>rfGwdLightGroups) {
        this.groupData = groupData;
        this.devChildeData = devChildeData;
        this.extraChildData = extraChildData;
        this.rfGwdLightGroups = rfGwdLightGroups;
    }
    

    @Override
    public int getGroupCount() {
        return (groupData != null)? groupData.size():0;
    }


    /**
     * The child count comes from the config items in extraChildData, not from the devices; a null
     * inner list counts as zero, but extraChildData itself must be non-null here.
     */
    @Override
    public int getRealChildrenCount(int groupPosition) {
        List<LnkgConfigItemExport> oneInfs = extraChildData.get(groupPosition);
        return (oneInfs != null)? oneInfs.size():0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return (groupData != null && groupData.size() > 0)? groupData.get(groupPosition):null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<LnkgConfigItemExport> oneInfs = extraChildData.get(groupPosition);
        return (oneInfs != null && oneInfs.size() > 0)? oneInfs.get(childPosition) : null;
    }

    /**
     * Ids are just positions, which matches hasStableIds returning false.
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
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final GroupInfo info= groupData.get(groupPosition);
        final ViewGroup group = parent;
        // Recycled headers reuse the holder stored in the view's tag, so the layout is inflated
        // only once per header view.
        if (convertView == null) {
            holder = new GroupHolder(inflater);
            convertView = holder.itemRoot;
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // The clickable container is shown only when the group has at least one device to pick
        // from.
        if (devChildeData.get(groupPosition).size() > 0) {
            holder.llContainer.setVisibility(View.VISIBLE);
        } else {
            holder.llContainer.setVisibility(View.GONE);
        }

        // The marker uses the main color when the group already has a selected device serial or a
        // non-empty group list, and grey otherwise.
        if (info.linExport!=null && (info.linExport.selectDevcieSn!=null && info.linExport.selectDevcieSn.size()>0||(info.linExport.group != null && info.linExport.group.size()>0) )) {
            holder.imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);
        }else{
            holder.imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_grey_color);
        }
        bitmapUtil = BitmapUtils.getInstance(parent.getContext());
        bitmapUtil.display(holder.imvDevIcon, info.imgPath);
        holder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries only the icon path and isIfDev, launched with request code 0;
                // the group's config is stored in the static
                // SetModulesTrigerActivity.lnkgModuleConfigExport instead.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("img_path",info.imgPath);
                bundle.putBoolean("is_if_dev", isIfDev);
                intent.setClass(group.getContext(), SelectDevActivity.class);
                intent.putExtras(bundle);
                ((Activity)group.getContext()).startActivityForResult(intent,0);
                SetModulesTrigerActivity.lnkgModuleConfigExport = info.linExport;
            }
        });

        return convertView;
    }

    @Override
    public int getRealChildType(int groupPosition, int childPosition) {
        // Falls back to type 0 when a position is out of range or the item is null; the superclass
        // result is discarded.
        super.getRealChildType(groupPosition,childPosition);
        if (extraChildData != null && extraChildData.size() > groupPosition ) {
            List<LnkgConfigItemExport> exports = extraChildData.get(groupPosition);
            if (exports != null && exports.size() > childPosition) {
                LnkgConfigItemExport export = exports.get(childPosition);
                if (export != null) {
                    return export.getUiType();
                }
            }
        }
        return 0;
    }

    @Override
    public int getRealChildTypeCount() {
        // The type count is the ordinal of VIEW_MAX, so every uiType returned above has to be
        // smaller than that.
        return ViewType.VIEW_MAX.ordinal();
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {

        LayoutInflater	inflater = LayoutInflater.from(parent.getContext());
        LnkgConfigItemExport childInfo = null;
        List<LnkgConfigItemExport> onelist = null;
        if ( extraChildData != null && extraChildData.size() > groupPosition ) {
              onelist = extraChildData.get(groupPosition);
            if (onelist != null && onelist.size() > childPosition) {
                childInfo = onelist.get(childPosition);
            }
        }

        // Only types accepted by checkUiID are used to index ViewType.values(); anything else
        // renders as VIEW_TYPE_NONE.
        int uiType = getRealChildType(groupPosition, childPosition);
        ViewType viewType = ViewType.VIEW_TYPE_NONE;
        if (ViewType.checkUiID(uiType)){
           viewType= ViewType.values()[uiType];
        }
        // The holder is resolved from convertView and the view type; the tag is set only on
        // freshly built rows.
        CommViewHolder holder = ViewHolder.getViewHolder(convertView, inflater, viewType);
        if (convertView == null) {
            convertView = holder.itemRoot;
            convertView.setTag(holder);
        }

        if (holder instanceof ViewHolderLightGroup) {
            RfGwdLightGroup rfGwdLightGroup = null;
            // A null list is replaced by a new empty one so the entry created below has somewhere
            // to go; otherwise, if several entries match both positions, the last one wins.
            if (rfGwdLightGroups == null) {
                rfGwdLightGroups = new ArrayList<>();
            } else {
                for (RfGwdLightGroup rfgroup : rfGwdLightGroups) {
                    if (rfgroup.groupPosition == groupPosition && rfgroup.childPosition == childPosition) {
                        rfGwdLightGroup = rfgroup;
                    }
                }
            }
            DevInfo selectDev = null;
            // selectDev becomes the device in this group whose sn equals the first selected
            // serial; with duplicates the last match is kept, and it stays null when nothing is
            // selected.
            if (groupData.get(groupPosition) != null
                    && groupData.get(groupPosition).linExport != null
                    && groupData.get(groupPosition).linExport.selectDevcieSn != null
                    && groupData.get(groupPosition).linExport.selectDevcieSn.size() > 0){
                ArrayList<DevChildInfo> devChildInfos = devChildeData.get(groupPosition);
                for (DevChildInfo devChildInfo : devChildInfos) {
                    if (devChildInfo != null && devChildInfo.devInfo != null
                            && devChildInfo.devInfo.sn == groupData.get(groupPosition).linExport.selectDevcieSn.get(0)) {
                        selectDev = devChildInfo.devInfo;
                    }
                }
            }
            // The first binding of a row creates its state with an empty map and stores it, so
            // later rebinds of the same position reuse the same object.
            if (rfGwdLightGroup == null) {
                rfGwdLightGroup = new RfGwdLightGroup();
                rfGwdLightGroup.groupPosition = groupPosition;
                rfGwdLightGroup.childPosition = childPosition;
                rfGwdLightGroup.rfGroupinfo = new HashMap<>();
                rfGwdLightGroups.add(rfGwdLightGroup);
            }
            ((ViewHolderLightGroup) holder).setSelectDev(selectDev, rfGwdLightGroup);
        }

        int groupsize = 0;//最大组数

        // For DHX rows groupsize becomes the largest group_num among this group's devices whose
        // slave carries RFSwitchStat data, e.g. counts 2, 4 and 3 give 4; devices without such
        // data are skipped.
        if (viewType == ViewType.VIEW_TYPE_DHX) {
            ArrayList<DevChildInfo> devChildInfos = devChildeData.get(groupPosition);
            for (DevChildInfo devChildInfo : devChildInfos) {//选取设备里面处理组数最多的
                if( devChildInfo != null&& devChildInfo.devInfo != null) {
                    Slave slave = (Slave) UserManager.getObjByHandle(devChildInfo.devInfo.handle, false);
                    if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data instanceof RFSwitchStat){
                        RFSwitchStat rfSwitchStat = (RFSwitchStat)slave.rfdev.dev_priv_data;
                        if (rfSwitchStat!=null && rfSwitchStat.group_num > groupsize){
                            groupsize = rfSwitchStat.group_num;
                        }
                    }
                }
            }
        }


        holder.setViewHolder(childInfo, parent.getContext() , groupPosition, childPosition, 3);
        // The bottom part shows only on the last child, e.g. with three items only childPosition 2
        // matches size 3.
        if (onelist != null && onelist.size() == childPosition + 1) {
            holder.setBottomIsShow(true);
        }else{
            holder.setBottomIsShow(false);
        }

        // Only the first row of a group can hide the down arrow, and only when isShowDownImg
        // returns false.
        if (childPosition == 0) {
            if (!isShowDownImg(groupPosition)) {
                holder.imvDown.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * True when the group has no usable config or its config is a real device; false only when a
     * linExport exists and isRealDevice returns false.
     */
    private boolean isShowDownImg(int groupPosition) {

        return (groupData == null || groupData.size() == 0 || groupPosition >= groupData.size() || groupData.get(groupPosition).linExport == null  || groupData.get(groupPosition).linExport.isRealDevice());
    }



    /**
     * Holds the header's views so recycled rows skip findViewById; the layout is inflated without
     * a parent.
     */
    class GroupHolder{
        public View itemRoot;
        private RelativeLayout llContainer;
        public ImageView imvAllSelect;
        public ImageView imvDevIcon;
        public GroupHolder(LayoutInflater	inflater) {
            itemRoot = inflater.inflate(R.layout.list_group_style_linkage_show_dev,null);
            llContainer = (RelativeLayout) itemRoot.findViewById(R.id.ll_edit_list_container);
            imvAllSelect = (ImageView) itemRoot.findViewById(R.id.imv_all_dev);
            imvDevIcon = (ImageView) itemRoot.findViewById(R.id.imv_dev_icon);
        }
    }
}
