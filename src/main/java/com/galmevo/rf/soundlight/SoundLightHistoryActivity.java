/*
 * Feeds the history screen for sound-and-light events, using the query helper shared by
 * SoundLightTab, and formats each record into a description, a short title and a dot colour. Alarm
 * records get a trigger name taken by ex_value from a string array, followed by a space in any
 * language other than Chinese. Light records have no prefix.
 */
package com.galmevo.rf.soundlight;

import android.graphics.Color;
import android.os.Bundle;

import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.LanguageManager;
import com.galmevo.airplug.R;
import com.galmevo.common.CommHistoryQueryHelper;

public class SoundLightHistoryActivity extends CommHistoryActivity {
    /**
     * Loaded in onCreate; getTrigger indexes into it.
     */
    private String[] hisTrigger = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hisTrigger = getResources().getStringArray(R.array.rf_soundlight_his_trigger);
    }

    @Override
    protected CommHistoryQueryHelper getHisQueryHelper() {
        return SoundLightTab.sharedHistoryQueryHelper;
    }

    @Override
    protected HistoryUiData getUiData(RfCommHistoryItem item) {
        HistoryUiData uiData = new HistoryUiData();

        // Type 1 is an alarm and type 2 a light event, with value 0 meaning off. Other types
        // return a HistoryUiData whose fields are left unset.
        switch (item.type) {
            case 1://报警
                String trigger = getTrigger(item.ex_value);
                // The space separates the trigger name from the action text only in languages
                // other than Chinese.
                if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                    trigger += " ";
                }

                if (item.value == 0) {
                    uiData.desc = trigger + getString(R.string.rf_soundlight_his_alarm_off);
                    uiData.title = getString(R.string.rf_soundlight_his_alarm_off_short);
                    uiData.drawColor = Color.parseColor("#FFFF00");
                } else {
                    uiData.desc = trigger + getString(R.string.rf_soundlight_his_alarm_on);
                    uiData.title = getString(R.string.rf_soundlight_his_alarm_on_short);
                    uiData.drawColor = Color.parseColor("#FE0770");
                }
                break;
            case 2://灯
                if (item.value == 0) {
                    uiData.desc = getString(R.string.rf_soundlight_his_light_off);
                    uiData.title = getString(R.string.rf_soundlight_his_light_off_short);
                    uiData.drawColor = Color.parseColor("#28EDFF");
                } else {
                    uiData.desc = getString(R.string.rf_soundlight_his_light_on);
                    uiData.title = getString(R.string.rf_soundlight_his_light_on_short);
                    uiData.drawColor = Color.parseColor("#FF70C7");
                }
                break;
        }

        return uiData;

    }

    /**
     * A negative or too-large index gives an empty string. With three entries, value 3 returns "",
     * so outside Chinese the description starts with a lone space.
     */
    private String getTrigger(int value) {
        String trigger = "";
        if (value >= 0 && hisTrigger.length > value) {
            trigger = hisTrigger[value];
        }

        return trigger;
    }
}
