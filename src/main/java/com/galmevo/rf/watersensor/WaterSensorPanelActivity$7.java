package com.galmevo.rf.watersensor;

import android.os.Handler;
import android.os.Message;

class WaterSensorPanelActivity$7 implements Handler.Callback {
  final WaterSensorPanelActivity activity;

  WaterSensorPanelActivity$7(final WaterSensorPanelActivity panelActivity)
  {
    activity = panelActivity;
  }

  public boolean handleMessage(Message msg)
  {
    int remain = 0;
    if (activity.remainTime > 0)
    {
      activity.remainTime--;
    }
    // Only a remaining time from 0 to 3599 seconds is shown; anything else stops the countdown and
    // shows 0.
    if ((activity.remainTime >= 0) && (activity.remainTime < 3600))
    {
      remain = activity.remainTime;
    }
    else
    {
      activity.stopCountDown();
    }
    activity.refreshCountDownTxt(remain);
    return true;
  }
}
