/*
 * Configures the app for one device family: the constructor registers a single XYWkqDev in the
 * inherited wuDevs list, and setConfig fills the shared Config singleton with feature switches,
 * the supported languages and a hook that adds two entries to the More menu. When tapped, the
 * batch entry reads CLibApplication.childData and picks a screen by how many devices in its first
 * group are online. The second entry opens the distance screen. Both entries act on whichever
 * activity ActivityManagement reports as current and do nothing when there is none.
 */
package com.cysabex.wkq.dev;

import android.app.Activity;
import android.content.Intent;

import com.ixnezo.clib.UserInfo;
import com.ixnezo.devtype.DevTypeHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenu;
import com.galmevo.airplug.CLibApplication;
import com.cysabex.wkq.BatchManageChooseActivity;
import com.cysabex.wkq.R;
import com.cysabex.wkq.XYApplication;
import com.cysabex.wkq.XYIntellDistanceActivity;
import com.cysabex.wkq.XYWkqPanelActivity;

import java.util.ArrayList;
import java.util.List;

public class XYTypeHelper extends DevTypeHelper {

    public XYTypeHelper() {
        super();

        // Product ids and a version table are handed to XYWkqDev unchanged, with one row for each
        // product id, and the data flags argument is left null.
        int[] arr1 = { 84, 96 };
        int [][]arr2 = new int[][] {{6}, {3}};
        XYWkqDev dev1 = new XYWkqDev(arr1, arr2, null);
        wuDevs.add(dev1);

    }

    @Override
    public void setConfig() {
        Config config = Config.getInstance(XYApplication.getAppContext());
        config.setOEMAppVendor("wulian");
        config.setOEMAppAbout(false);
        config.setOEMAppTheme(false);
        config.setOEMAppType("wulian");
        config.setSupportPhone(false);
        config.is_support_share = false;
        config.supportFAQ = false;
        config.is_support_linkage = false;
        config.is_support_group = false;
        config.is_support_dev_display_stat = false;
        config.is_support_ad = false;
        config.is_support_auto_jump = false;
        config.is_support_setting = true;
        config.is_support_background = true;
        config.is_support_temp_set = true;
        config.is_support_white_bg_menu = false;

        // Only Chinese and English are offered, with Chinese as the default.
        ArrayList<LanguageManager.LanguageId> list = new ArrayList<>();
        list.add(LanguageManager.LanguageId.LANG_ZH);
        list.add(LanguageManager.LanguageId.LANG_EN);
        config.languageManager.setSupportLanguage(list);
        config.languageManager.setDefLanguage(LanguageManager.LanguageId.LANG_ZH);

        config.menuOemCustomInterface = new Config.ListMenuOemCustomInterface() {

            @Override
            public void setMoreMenu(MoreMenu menu) {
                menu.add(R.drawable.xywkq_batch_manage, XYApplication.getAppContext().getString(R.string.xywkq_batch_manage), new MoreMenu.OnClickItem() {

                    @Override
                    public void onClick(String text) {
                        Activity act = ActivityManagement.getInstance().currentActivity();
                        if(act != null){
                            // Copies the outer list of groups, but only the first group is
                            // scanned, and a user counts as available only when its first device
                            // is online.
                            List<List<UserInfo>> data = new ArrayList<>();
                            data.addAll(CLibApplication.childData);
                            List<UserInfo> list = new ArrayList<>();
                            if(data.size() > 0){
                                for(int i=0; i<data.get(0).size(); i++){
                                    UserInfo userInfo = data.get(0).get(i);
                                    if(userInfo.dev[0].is_online){
                                        list.add(userInfo);
                                    }
                                }
                            }
                            // The online count picks the screen. None shows a toast. Exactly one
                            // opens the panel directly, with a one-element handleArr holding that
                            // user's handle. Two or more open the chooser, so three online users
                            // in group 0 lead to BatchManageChooseActivity.
                            switch (list.size()) {
                                case 0:
                                    AlertToast.showAlert(act, act.getString(R.string.no_available_dev));
                                    break;
                                case 1:
                                    Intent intent = new Intent(act, XYWkqPanelActivity.class);
                                    int userHandles[] = new int[list.size()];
                                    for (int i = 0; i < userHandles.length; i++) {
                                        userHandles[i] = list.get(i).UserHandle;
                                    }

                                    intent.putExtra("handleArr", userHandles);
                                    intent.setClass(act, XYWkqPanelActivity.class);
                                    act.startActivity(intent);
                                    break;
                                default:
                                    act.startActivity(new Intent(XYApplication.getAppContext(), BatchManageChooseActivity.class));
                                    break;
                            }
                        }
                    }
                });

                menu.add(R.drawable.location, XYApplication.getAppContext().getString(R.string.intell_distant),
                        new MoreMenu.OnClickItem() {

                            @Override
                            public void onClick(String text) {
                                // Unlike the batch entry, this one opens its screen without
                                // looking at any device state.
                                Activity act = ActivityManagement.getInstance().currentActivity();
                                if(act != null){
                                    act.startActivity(new Intent(XYApplication.getAppContext(), XYIntellDistanceActivity.class));
                                }
                            }
                        });
            }

        };
    }

}
