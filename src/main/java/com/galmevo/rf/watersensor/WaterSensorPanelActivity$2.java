package com.galmevo.rf.watersensor;

class WaterSensorPanelActivity$2 implements Runnable {
  final WaterSensorPanelActivity activity;

  WaterSensorPanelActivity$2(final WaterSensorPanelActivity panelActivity)
  {
    activity = panelActivity;
  }

  public void run()
  {
    // Set before initDevInfo so the refresh is marked as coming from an event.
    activity.isEventRefresh = true;
    // The UI is redrawn only when initDevInfo reports a change.
    boolean isRefresh = activity.initDevInfo();
    if (isRefresh)
    	activity.refreshUI();
  }
}
