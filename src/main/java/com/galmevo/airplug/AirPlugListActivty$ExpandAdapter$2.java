package com.galmevo.airplug;

import android.os.Message;

    /**
     * Background task that waits one second, then posts message 1 to the shared upgrade handler.
     */
    class AirPlugListActivty$ExpandAdapter$2 implements Runnable {
        final /* synthetic */ AirPlugListActivty.ExpandAdapter this$1;

        AirPlugListActivty$ExpandAdapter$2(AirPlugListActivty.ExpandAdapter this$1) {
            this.this$1 = this$1;
        }

        public void run() {
            try {
                // Blocks this thread, so it must run off the UI thread; an interrupt skips the
                // message entirely.
                Thread.sleep(1000)  ;
                Message msg = AirPlugListActivty.showUpgradeHandler.obtainMessage();
                msg.what = 1 ;
                AirPlugListActivty.showUpgradeHandler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
