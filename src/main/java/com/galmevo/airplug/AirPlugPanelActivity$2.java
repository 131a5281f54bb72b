package com.galmevo.airplug;

import java.util.TimerTask;

    /**
     * Periodic task asking for fresh electricity info only while the device exists, is online and
     * has an electricity API.
     */
    class AirPlugPanelActivity$2 extends TimerTask {
        final /* synthetic */ AirPlugPanelActivity this$0;

        AirPlugPanelActivity$2(AirPlugPanelActivity this$0) {
            this.this$0 = this$0;
        }

        public void run() {
            // Fields are read from the timer thread without locking, so each may change between
            // the checks and the call.
            if (this.this$0.elecObj != null && this.this$0.dev != null && this.this$0.dev.is_online) {
                this.this$0.elecObj.refreshElecInfo(this.this$0.handle);
            }
        }
    }
