package com.galmevo.airplug;

/**
 * Toggles the swipe-revealed content to match the current swipe state of the list.
 */
class AirPlugListActivty$15 implements Runnable {
  AirPlugListActivty$15( AirPlugListActivty activity ) {
    this.activity = activity;
  }

  AirPlugListActivty activity;
  public void run() {
    if (activity.list_air_plug.isSwiped()) {
      activity.hideItemExtraContent();
    } else {
      activity.showItemExtraContent();
    }
  }
}
