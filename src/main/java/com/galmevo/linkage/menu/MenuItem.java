/*
 * Describes one top-level menu entry: its type, icon resource, title, arrow flag and click
 * listener. The ordinal of each Type indexes MenuItemFactory's resIds and titles arrays, so adding
 * or reordering constants has to be mirrored there.
 */
package com.galmevo.linkage.menu;

public class MenuItem {
    public enum Type {
        LINKAGE_USER,    //联动用户
        LINKAGE_SWITCH_USER,    //切换联动用户
        MODIFY_PWD,    //修改密码
        SMART_HOME_LIST,                         // 智能家居
        HOME_MANAGE,                             // 家庭成员
        SETTING,                                 // 设置
        EXIT,                                    // 退出
        /**
         * MAX has no slot in the factory arrays, whose length is 7. Passing it to
         * MenuItemFactory.add would index past their end.
         */
        MAX,
    }

    public MenuItem(Type type, int icon, String title, boolean showArrow, OnMenuClickListener
            listener) {
        this.type = type;
        this.iconResId = icon;
        this.title = title;
        this.showArrow = showArrow;
        this.mClickListener = listener;
    }

    public Type type;
    public int iconResId;
    public String title;
    /**
     * The constructor never sets this, so it stays false.
     */
    public boolean showIcon;
    public boolean showArrow;
    public OnMenuClickListener mClickListener;

    public interface OnMenuClickListener {
        void onClickMenu(int id, String title);
    }
}
