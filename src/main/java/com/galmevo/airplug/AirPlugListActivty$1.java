package com.galmevo.airplug;

/**
 * Runnable that only asks the JVM for a garbage collection; the activity reference is kept but
 * never read.
 */
class AirPlugListActivty$1 implements Runnable {
  AirPlugListActivty$1( AirPlugListActivty activity ) {
    this.activity = activity;
  }

  AirPlugListActivty activity;
  public void run() {
    System.gc();
  }
}
