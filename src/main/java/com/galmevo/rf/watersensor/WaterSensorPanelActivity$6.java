package com.galmevo.rf.watersensor;

import android.view.View;

import com.ixnezo.view.CustomSlidDialog;

class WaterSensorPanelActivity$6 implements View.OnClickListener {
  final WaterSensorPanelActivity activity;
  final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach;

  WaterSensorPanelActivity$6(final WaterSensorPanelActivity panelActivity, final CustomSlidDialog.WheelViewDialogAttach attach)
  {
    activity = panelActivity;
    wheelDialogAttach = attach;
  }

  public void onClick(View paramView)
  {
      int time = 0;
      int m = wheelDialogAttach.wheel1.getCurrentItems();
      if (m < 3)
      {
          time = (m + 1) * 5;
      }
      else if (m < 6)
      {
          // Same mapping as the wheel listener: rows 0-2 give 5/10/15, rows 3-5 give 30/45/60,
          // anything else 0.
          time = (m - 1) * 15;
      }
      // The value is in minutes, so it is sent as seconds, e.g. row 4 gives 45 * 60 = 2700.
      if (activity.sendCmd(time * 60))
      {
          // Local state changes only after sendCmd reports success, so a failed send leaves the
          // alarm untouched.
          activity.commStat.is_pause_alarm = true;
          activity.startCountDown();
          activity.stopAlarmSound();
          activity.refreshStopButton(activity.commStat.is_pause_alarm);
          // Shows one second less right away, matching what the first countdown tick will display.
          activity.refreshCountDownTxt(activity.remainTime - 1);
          activity.tvAlarmTime.setVisibility(View.VISIBLE);
      }
  }
}
