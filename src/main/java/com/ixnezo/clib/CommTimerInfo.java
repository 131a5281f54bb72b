/*
 * Holds a device's timers and its next on, off and temperature executions. getTimerList returns
 * them as a list, and getTimerNextAction formats the next on or off event as day, time and action.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CommTimerInfo {
    public static final int SF_MAX_COMMTIMERS = 32;

    public ArrayList<CommTimer> timers;

    public byte max_timer_count;

    public CommTimerExec next_on;
    public CommTimerExec next_off;

    public CommTimerExec next_temp_start;
    public CommTimerExec next_temp_finish;

    public CommTimer timer[];

    public ArrayList<CommTimer> getTimerList() {
        ArrayList<CommTimer> ret = null;
        // A non-empty array takes priority and is copied into a new list; otherwise the timers
        // field itself is returned, which may be null.
        if (timer != null && timer.length != 0) {
            ret = new ArrayList<CommTimer>(timer.length);
            for (CommTimer tmp : timer) {
                ret.add(tmp);
            }
        } else {
            ret = timers;
        }
        return ret;
    }

    public String getTimerNextAction(Context context, boolean isOff) {
        String time = "";
        String day = "";
        String action = "";


        // next_off or next_on must be non-null. When the entry is not valid, all three parts stay
        // empty.
        if (isOff) {
            if (next_off.next_valid) {
                time = String.format(" %02d:%02d", next_off.next_hour, next_off.next_min);
                // Day offset 0 means today and shows no day; 1 shows "tomorrow"; larger offsets go
                // to TimeUtils.getWeekDay.
                if (next_off.next_day == 0) {
                    day = "";
                } else if (next_off.next_day == 1) {
                    day = context.getString(R.string.e_plug_task_tomorrow);
                } else {
                    day = TimeUtils.getWeekDay(context, next_off.next_day);
                }
                action = context.getString(R.string.state_off);
            }
        } else {
            if (next_on.next_valid) {
                time = String.format(" %02d:%02d", next_on.next_hour, next_on.next_min);
                if (next_on.next_day == 0) {
                    day = "";
                } else if (next_on.next_day == 1) {
                    day = context.getString(R.string.e_plug_task_tomorrow);
                } else {
                    day = TimeUtils.getWeekDay(context, next_on.next_day);
                }
                action = context.getString(R.string.state_on);
            }
        }

        // Chinese output joins the parts without spacing; other languages put two spaces around
        // the time.
        if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH))
            return day + time + action;
        else
            return day + "  " + time + "  " + action;
    }


    @Override
    public String toString() {
        return "CommTimerInfo [next_on=" + next_on + ", next_off=" + next_off + ", next_temp_start=" + next_temp_start + ", next_temp_finish=" + next_temp_finish
                + ", timer=" + Arrays.toString(timer) + "]";
    }


}
