package com.galmevo.airplug;

import android.view.View;

/**
 * Toggles the swipe: closes it if open, otherwise reveals the right side.
 */
class AirPlugListActivty$ChildViewHolder$3 implements View.OnClickListener {
  AirPlugListActivty$ChildViewHolder$3( AirPlugListActivty.ChildViewHolder holder ) {
    this.holder = holder;
  }

  AirPlugListActivty.ChildViewHolder holder;
  public void onClick(View v) {
    if (holder.activity.list_air_plug.isSwiped()) {
      holder.activity.list_air_plug.cancelSwipe();
    } else {
      holder.activity.list_air_plug.showRight();
    }
  }
}
