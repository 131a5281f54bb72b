package com.galmevo.airplug;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Returning true consumes group clicks, so groups never collapse or expand on tap.
 */
class AirPlugListActivty$5 implements ExpandableListView.OnGroupClickListener {
  AirPlugListActivty$5( AirPlugListActivty activity ) {
    this.activity = activity;
  }

  AirPlugListActivty activity;
  @Override
  public boolean onGroupClick(ExpandableListView parent, View v,
                              int groupPosition, long id) {
    return true;
  }
}
