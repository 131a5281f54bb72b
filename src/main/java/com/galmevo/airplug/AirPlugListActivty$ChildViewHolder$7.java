package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;

    /**
     * Rename button for a list row; closes the open swipe before starting the rename.
     */
    class AirPlugListActivty$ChildViewHolder$7 implements View.OnClickListener {
        final /* synthetic */ DevInfo val$devInfo;
        final /* synthetic */ AirPlugListActivty.ChildViewHolder this$1;

        AirPlugListActivty$ChildViewHolder$7(AirPlugListActivty.ChildViewHolder this$1, DevInfo devInfo) {
            this.this$1 = this$1;
            this.val$devInfo = devInfo;
        }

        public void onClick(View v) {
            // Swipe is cancelled first so the row is not left slid open after the action.
            this.this$1.this$0.list_air_plug.cancelSwipe();
            this.this$1.this$0.modName(this.val$devInfo);
        }
    }
