/*
 * Reacts to a tab switch by reloading the title, resetting every tab's highlight and clearing the
 * title buttons, then highlighting the tab whose tag matches one of the four titles used in
 * initPage.
 */
package com.galmevo.rf.hutlon.ui;

import android.widget.TabHost;

import com.galmevo.airplug.R;

class TabChangeListener implements TabHost.OnTabChangeListener {
    final HutlonTabActivity activity;

    TabChangeListener(HutlonTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(String tabTag) {
        activity.initData();
        activity.clearTabImgFilter();
        activity.cleranTitleButton();
        // True only for the control tab, so the back button shows only there; an unmatched tag
        // leaves every tab plain and the back button hidden.
        boolean b_menu_enable = false;
        if(activity.getString(R.string.hutlon_smart_control).equals(tabTag)) {
            b_menu_enable = true;
            activity.tvTab0.img_line.setImageResource(R.drawable.hutlon_smart_control_p);
            activity.tvTab0.tabwidget_title.setTextColor(activity.fontFocusColor); 
        } else if(activity.getString(R.string.hutlon_usermanage).equals(tabTag)) {
            activity.tvTab1.img_line.setImageResource(R.drawable.hutlon_user_manage_p);
            activity.tvTab1.tabwidget_title.setTextColor(activity.fontFocusColor);
        } else if(activity.getString(R.string.hutlon_history).equals(tabTag)) {
            activity.tvTab2.img_line.setImageResource(R.drawable.hutlon_history_p);
            activity.tvTab2.tabwidget_title.setTextColor(activity.fontFocusColor);
        } else if(activity.getString(R.string.hutlon_setting).equals(tabTag)) {
            activity.tvTab3.img_line.setImageResource(R.drawable.hutlon_setting_p);
            activity.tvTab3.tabwidget_title.setTextColor(activity.fontFocusColor);
        }
        
        activity.setBackButtonVisibility(b_menu_enable);
    }
}
