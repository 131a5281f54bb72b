package com.galmevo.airplug;

import android.view.View;

    /**
     * Button that slides the list's right-hand panel open.
     */
    class AirPlugListActivty$ExpandAdapter$3 implements View.OnClickListener {
        final /* synthetic */ AirPlugListActivty.ExpandAdapter this$1;

        AirPlugListActivty$ExpandAdapter$3(AirPlugListActivty.ExpandAdapter this$1) {
            this.this$1 = this$1;
        }

        public void onClick(View v) {
            this.this$1.this$0.list_air_plug.showRight();
        }
    }
