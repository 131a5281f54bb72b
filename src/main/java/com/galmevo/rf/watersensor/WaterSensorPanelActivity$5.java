package com.galmevo.rf.watersensor;

import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;

class WaterSensorPanelActivity$5 implements OnWheelChangedListener
{
    final WaterSensorPanelActivity activity;
    final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach;

    WaterSensorPanelActivity$5(final WaterSensorPanelActivity panelActivity, final CustomSlidDialog.WheelViewDialogAttach attach)
    {
        this.activity = panelActivity;
        this.wheelDialogAttach = attach;
    }

    public void onChanged(final WheelView wheel, final int oldValue, final int newValue)
    {
        // Reads the wheel's current row rather than newValue, so the text always matches what is
        // selected.
        final int m = wheel.getCurrentItems();
        int t = 0;
        if (m < 3)
        {
            // Wheel rows 0-2 map to 5, 10, 15 and rows 3-5 to 30, 45, 60; any other row shows 0.
            t = (m + 1) * 5;
        }
        else if (m < 6)
        {
            t = (m - 1) * 15;
        }
        this.wheelDialogAttach.wheelDesp.setText(t + this.activity.getString(R.string.slave_rf_pause_desp));
    }
}
