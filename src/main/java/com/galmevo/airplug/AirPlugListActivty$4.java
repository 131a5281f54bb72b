package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.view.SwipeListView;

/**
 * Refreshes the adapter once on the first swipe; isNotified stops repeated notifyDataSetChanged
 * calls.
 */
class AirPlugListActivty$4 implements SwipeListView.SwipeListner {
  AirPlugListActivty$4( AirPlugListActivty activity ) {
    this.activity = activity;
  }

  AirPlugListActivty activity;
  @Override
  public void onSwipeListner(View child, int dis, int direct) {
    if (!activity.airplug_adapter.isNotified) {
      activity.airplug_adapter.isNotified = true;
      activity.airplug_adapter.notifyDataSetChanged();
    }
  }
}
