package com.galmevo.rf.watersensor;

import com.galmevo.rf.magnetic.CurveScroll;

class WaterSensorPanelActivity$1 extends CurveScroll.CurveScrollDataAdapter {
  final WaterSensorPanelActivity activity;

  WaterSensorPanelActivity$1(final WaterSensorPanelActivity panelActivity)
  {
    super();
    activity = panelActivity;
  }

  /**
   * Adapts curvList for CurveScroll; index must lie within 0 to getCount() - 1.
   */
  public CurveScroll.CurveScrollData getItemData(int index)
  {
    return ((CurveScroll.CurveScrollData)activity.curvList.get(index));
  }

  public int getCount()
  {
    return activity.curvList.size();
  }
}
