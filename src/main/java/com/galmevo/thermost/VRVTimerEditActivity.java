/*
 * Supplies the device-specific parts a shared timer editor asks for: a per-timer extra record that
 * holds the chosen mode and temperature, four selectable modes with their byte ids, a 5 to 35
 * temperature range, and the defaults for a freshly built timer. The extra record is either
 * created by buildTimerExtra or handed in through setTimerExtra. The mode and temperature getters
 * and setters all read and write that one record, so one of those two calls must run before any of
 * them, or advanceTimer is still null.
 */
package com.galmevo.thermost;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtZykt;
import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;
import com.galmevo.common.BaseCommTimerEditActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class VRVTimerEditActivity extends BaseCommTimerEditActivity {
    /**
     * Extra record shared by the mode and temperature accessors; it is replaced each time
     * buildTimerExtra runs.
     */
    private CommTimerExtZykt advanceTimer;


    @Override
    protected void setTimerExtra(Object obj) {
        // Objects of any other type are ignored, leaving the previous record in place.
        if (obj instanceof CommTimerExtZykt) {
            advanceTimer = (CommTimerExtZykt) obj;
        }
    }

    @Override
    protected Object buildTimerExtra(DevInfo devInfo) {
        advanceTimer = new CommTimerExtZykt();
        // New records start in mode id 1, the first entry initModeValues lists.
        advanceTimer.mode = 1;
        return advanceTimer;
    }


    @Override
    protected CommTimer buildNewTimer(int timerType, int wheel_id, byte style){
        CommTimer timer = new CommTimer();
        // buildTimerExtra also replaces advanceTimer, so the editor's mode and temperature
        // accessors now act on this new timer's record.
        timer.extInfo = buildTimerExtra(null);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Style 2 gets a zero-duration timer one hour from now; built at 23:30 it gets hour 0,
        // minute 30, because the Calendar rolls over. Other styles start now, enabled, with
        // duration 60.
        if (style == 2) {
            timer.duration = 0;
            Date date = calendar.getTime();
            date.setTime(date.getTime() + 3600 * 1000);
            calendar.setTime(date);

            timer.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
            timer.min = (byte) calendar.get(Calendar.MINUTE);
        } else {
            timer.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
            timer.min = (byte) calendar.get(Calendar.MINUTE);
            timer.enable = true;
            timer.duration = 60;
        }
        return timer;
    }

    @Override
    protected void initModeValues(ArrayList<String> modes, ArrayList<Byte> modeIds) {
        modes.add(getString(R.string.thermost_panel_cold));
        modes.add(getString(R.string.thermost_btn_water_hot));
        modes.add(getString(R.string.thermost_btn_fan_hot));
        modes.add(getString(R.string.thermost_btn_hot));

        // Ids pair with the labels above by index, so the order is 1, 3, 2, 4 rather than
        // ascending.
        modeIds.add((byte) 1);
        modeIds.add((byte) 3);
        modeIds.add((byte) 2);
        modeIds.add((byte) 4);
    }

    @Override
    protected void setTimerMode(byte mode) {
        advanceTimer.mode = mode;
    }

    @Override
    protected byte getTimerMode() {
        // A stored mode outside 1 to 4 falls back to id 1, and the fallback is written back into
        // the record.
        if (advanceTimer.mode < 1 ||
                advanceTimer.mode > 4) {
            advanceTimer.mode = 1;
        }

        return advanceTimer.mode;
    }

    @Override
    protected int getMinTempVal() {
        return 5;
    }

    @Override
    protected int getMaxTempVal() {
        return 35;
    }

    @Override
    protected int getCurTempVal() {
        // An out-of-range value such as 40 is replaced by the minimum 5 and stored, so the editor
        // never starts outside 5 to 35.
        if (advanceTimer.tmp < getMinTempVal() || advanceTimer.tmp > getMaxTempVal()) {
            advanceTimer.tmp = (byte) getMinTempVal();
        }

        return advanceTimer.tmp;
    }

    @Override
    protected void setCurTempVal(int tempVal) {
        // Narrowed to a byte; values within 5 to 35 fit without loss.
        advanceTimer.tmp = (byte) tempVal;
    }
}
