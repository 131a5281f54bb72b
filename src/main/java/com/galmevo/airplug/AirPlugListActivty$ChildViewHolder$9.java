package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;

    /**
     * Delete button for a list row; closes the swipe, then hands the captured device to DelDev.
     */
    class AirPlugListActivty$ChildViewHolder$9 implements View.OnClickListener {
        final /* synthetic */ DevInfo val$devInfo;
        final /* synthetic */ AirPlugListActivty.ChildViewHolder this$1;

        AirPlugListActivty$ChildViewHolder$9(AirPlugListActivty.ChildViewHolder this$1, DevInfo devInfo) {
            this.this$1 = this$1;
            this.val$devInfo = devInfo;
        }

        public void onClick(View v) {
            this.this$1.this$0.list_air_plug.cancelSwipe();
            this.this$1.this$0.DelDev(this.val$devInfo);
        }
    }
