/*
 * Supplies the base settings screen with a single device-control row that opens a rename or edit
 * screen for the current slave. On resume it tells the matching tab's history helper that its page
 * was left. The base class drives the flow: onProvideItems builds the list, the row is created
 * once and cached, and its click handler reads slaveInfo at click time.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmevo.airplug.R;
import com.galmevo.rf.chengpu.ChengpuEditActivity;
import com.galmevo.rf.chengpu.ChengpuTab;
import com.galmevo.rf.scenecontrol.SceneRenameActivity;
import com.galmevo.rf.scenecontrol.SceneTab;

import java.util.ArrayList;

public class SceneSmartSettingsActivity extends BaseSmartSettingsActivity {

    /**
     * Built on the first onProvideItems call that finds slave info and reused afterwards, so its
     * title and listener are set only once.
     */
    private SmartSettingsItem settingsItem;
    @Override
    protected void onResume() {
        super.onResume();

        if (slaveInfo != null) {
            // Type 30 with extension 99 goes to the Chengpu tab; every other slave, including type
            // 30 with other extensions, updates the scene tab's helper.
            if (slaveInfo.dev_type == 30 && slaveInfo.ext_type == 99 ){
                if (ChengpuTab.sharedHistoryQueryHelper != null) {
                    ChengpuTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
                }
            }else{
                if (SceneTab.sharedHistoryQueryHelper != null) {
                    SceneTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
                }
            }
        }
    }

    @Override
    protected void obtainExtrasData(Bundle bundle) {

    }
    @Override
    protected boolean obtainDevFlag() {
        return false;
    }

    @Override
    protected UIType obtainUIType() {
        return null;
    }

    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<>();

        // When no default slave info is found the list stays empty, so the screen shows no rows.
        if (initDefaultSlaveInfo() ) {
            if (settingsItem == null) {
                settingsItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_group_rename), null,null,
                        new SmartSettingsItem.OnSelectedListener<String>() {
                            @Override
                            public void onSelected(View view, String itemMark, String parent) {

                                // Extension 64 opens the scene rename screen and the next branch
                                // opens the Chengpu editor. Because && binds tighter than ||,
                                // extension 50 reaches that editor with any device type; other
                                // combinations do nothing on click.
                                if (slaveInfo.dev_type == 30 && 64 == slaveInfo.ext_type) {
                                    Intent intent = new Intent(mActivity, SceneRenameActivity.class);
                                    // Both target screens receive the slave handle under the key
                                    // "handle".
                                    intent.putExtra("handle", mHandle);
                                    startActivity(intent);

                                } else if (slaveInfo.dev_type == 30 && 99 == slaveInfo.ext_type
                                        ||slaveInfo.ext_type == 50)
                                {
                                    Intent intent = new Intent(mActivity, ChengpuEditActivity.class);
                                    intent.putExtra("handle", mHandle);
                                    startActivity(intent);
                                }
                            }
                        });
                settingsItem.setTitleMsg(getString(R.string.device_control), null, true, true, null);
            }
            items.add(settingsItem);

        }
        return items;
    }
}
