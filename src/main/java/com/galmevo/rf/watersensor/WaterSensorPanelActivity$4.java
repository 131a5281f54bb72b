package com.galmevo.rf.watersensor;

class WaterSensorPanelActivity$4 implements Runnable {
  final WaterSensorPanelActivity activity;

  WaterSensorPanelActivity$4(final WaterSensorPanelActivity panelActivity)
  {
    activity = panelActivity;
  }

  public void run()
  {
    activity.soundUtls.playSound(4);
    // Clears the demonstration flag before redrawing so the circle leaves demo mode.
    activity.demonstraSign = false;
    activity.refreshCircleUI();
  }
}
