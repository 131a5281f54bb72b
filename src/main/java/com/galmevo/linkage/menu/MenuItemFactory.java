/*
 * Keeps one static list of menu items shared by all callers. add builds each item by using the
 * type's ordinal to look up its icon and title, and it loads the titles from the application
 * context on demand. getMenuItems hands out a copy of the list, and clearAddedItem empties it.
 */
package com.galmevo.linkage.menu;

import android.content.Context;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class MenuItemFactory {
    /**
     * The order must follow MenuItem.Type. The first two entries share the user icon for
     * LINKAGE_USER and LINKAGE_SWITCH_USER.
     */
    public static int[] resIds = new int[]{R.drawable.linkage_more_menu_phone_user,
            R.drawable.linkage_more_menu_phone_user,         // 切换联动用户
            R.drawable.linkage_more_menu_pwd,                // 修改密码
            R.drawable.linkage_more_menu_home,               // 智能家居
            R.drawable.linkage_more_menu_member,             // 家庭成员
            R.drawable.linkage_more_menu_setting,            // 设置
            R.drawable.linkage_more_menu_exit,               // 退出
    };
    public static String[] titles = null;
    public static List<MenuItem> mMenuItems = new ArrayList<>();

    private static void initTitles() {
        Context context = CLibApplication.getAppContext();
        titles = new String[]{
                context.getString(R.string.more_menu_linkage_user),         // 联动用户
                context.getString(R.string.more_menu_linkage_switch_user),
                context.getString(R.string.more_menu_linkage_modify_pwd),// 修改密码
                context.getString(R.string.menu_smart_home),                // 智能家居
                context.getString(R.string.menu_family_member),             //家庭成员
                context.getString(R.string.sys_settings_config),               // 设置
                context.getString(R.string.linkage_menu_exit),                 // 退出
        };
    }

    public static void add(MenuItem.Type type, boolean showArrow, MenuItem.OnMenuClickListener
            listener) {
        // Titles also reload whenever the list is empty, so the first add after clearAddedItem
        // reads the strings again.
        if (titles == null || mMenuItems.isEmpty()) {
            initTitles();
        }

        // For example, SETTING has ordinal 5, which picks linkage_more_menu_setting and the
        // sys_settings_config string.
        MenuItem item = new MenuItem(type, resIds[type.ordinal()], titles[type.ordinal()],
                showArrow, listener);
        mMenuItems.add(item);
    }

    /**
     * The returned list is new, so changing it leaves mMenuItems alone. The MenuItem objects
     * themselves are shared.
     */
    public static List<MenuItem> getMenuItems() {
        List<MenuItem> items = new ArrayList<>();
        for (MenuItem temp : mMenuItems) {
            items.add(temp);
        }
        return items;
    }

    public static void clearAddedItem() {
        mMenuItems.clear();
    }
}
