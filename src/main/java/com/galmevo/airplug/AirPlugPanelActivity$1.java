package com.galmevo.airplug;

import android.view.View;

    /**
     * Tap on the error-status view closes the panel.
     */
    class AirPlugPanelActivity$1 implements View.OnClickListener {
        final /* synthetic */ AirPlugPanelActivity this$0;

        AirPlugPanelActivity$1(AirPlugPanelActivity this$0) {
            this.this$0 = this$0;
        }

        public void onClick(View v) {
            this.this$0.finish();
        }
    }
