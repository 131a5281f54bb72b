/*
 * Builds the child entries of the menu's expandable groups from linkage community data.
 * getSmartHomeChild also settles which community is selected, and it may update LinkageManager's
 * current community as a side effect. getFamilyMemberChild maps communities one to one without any
 * selection, and getPadChild returns an empty list.
 */
package com.galmevo.linkage.menu;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgCommunityDigestExport;

import java.util.ArrayList;
import java.util.List;

public class LinkageMenuUtils {
    /**
     * 获取智能伴侣子菜单
     * @param data 联动社区集合
     * @param curId 当前联动社区id号
     * @return 智能伴侣子菜单项整理
     */
    public static List<MenuItemChild> getSmartHomeChild(ArrayList<LnkgCommunityDigestExport>
            data, int curId) {
        List<MenuItemChild> smartHomes = new ArrayList<>();
        if (data != null) {
            for (LnkgCommunityDigestExport digest : data) {
                String title = digest.name;
                // An entry is selected when its id equals curId.
                boolean isSelected = curId == digest.id;
                MenuItemChild item = new MenuItemChild(digest.id, title, isSelected);
                item.handle = digest.handle;
                smartHomes.add(item);
            }
        }
        if (smartHomes.size() > 0) {
            boolean haveSelect = false;
            for (MenuItemChild item : smartHomes) {
                if (item.isSelected) {
                    haveSelect = true;
                    break;
                }
            }

            // If no id matched curId, the first entry becomes selected and current. For example,
            // curId 7 with communities 3 and 5 selects 3 and calls setCurrentCommunity(3).
            if (!haveSelect) {
                smartHomes.get(0).isSelected = true;
                // 默认选中第一个家庭ID
                LinkageManager.getInstance().setCurrentCommunity(smartHomes.get(0).id);
            }
        }
        /** 创建家庭 */
        String createTitle = CLibApplication.getInstance().getString
                (R.string.linkage_menu_item_create_family);
        // The create-family entry with id 0 is appended in every case, so a null or empty data
        // list still yields one item. It comes last, after the selection step, so it is never the
        // selected one.
        smartHomes.add(new MenuItemChild(0, createTitle, false));
        return smartHomes;
    }

    /**
     * 获取家庭成员子菜单
     * @param data 联动社区集合
     * @return 家庭成员子菜单项整理
     */
    public static List<MenuItemChild> getFamilyMemberChild(ArrayList<LinkageCommunityExport>
                                                                   data) {
        List<MenuItemChild> members = new ArrayList<>();
        if (null != data) {
            for (LinkageCommunityExport com : data) {
                // Every member entry starts unselected, and the community handle is carried over.
                MenuItemChild child = new MenuItemChild(com.id, com.name, false);
                child.handle = com.handle;
                members.add(child);
            }
        }

        return members;
    }


    /**
     * 获取Pad子菜单
     * @return Pad子菜单项整理
     */
    public static List<MenuItemChild> getPadChild() {
        List<MenuItemChild> lans = new ArrayList<>();

        return lans;
    }
}
