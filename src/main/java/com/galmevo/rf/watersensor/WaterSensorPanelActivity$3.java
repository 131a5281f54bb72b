package com.galmevo.rf.watersensor;

class WaterSensorPanelActivity$3 implements Runnable {
  final WaterSensorPanelActivity activity;

  WaterSensorPanelActivity$3(final WaterSensorPanelActivity panelActivity)
  {
    activity = panelActivity;
  }

  public void run()
  {
    if (activity.isStartAlarmSound)
    {
      activity.soundUtls.playSound(4);
      // Reposts itself every 2000 ms, so the sound repeats until isStartAlarmSound turns false.
      activity.soundPlayHandler.postDelayed(this, 2000);
      activity.doErrorStatus();
    }
  }
}
