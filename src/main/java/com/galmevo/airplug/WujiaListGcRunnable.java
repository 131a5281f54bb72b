/*
 * Requests a JVM garbage collection when run; System.gc is only a hint to the runtime.
 */
package com.galmevo.airplug;

class WujiaListGcRunnable implements Runnable {
    final WujiaListActivity activity;

    WujiaListGcRunnable(WujiaListActivity wujiaListActivity) {
        this.activity = wujiaListActivity;
    }

    public void run() {
        System.gc();
    }
}
