package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;

    /**
     * Change-password button for a list row; closes the swipe, then opens the password page for
     * this device.
     */
    class AirPlugListActivty$ChildViewHolder$8 implements View.OnClickListener {
        final /* synthetic */ DevInfo val$devInfo;
        final /* synthetic */ AirPlugListActivty.ChildViewHolder this$1;

        AirPlugListActivty$ChildViewHolder$8(AirPlugListActivty.ChildViewHolder this$1, DevInfo devInfo) {
            this.this$1 = this$1;
            this.val$devInfo = devInfo;
        }

        public void onClick(View v) {
            this.this$1.this$0.list_air_plug.cancelSwipe();
            this.this$1.this$0.changePwdActivity(this.val$devInfo);
        }
    }
