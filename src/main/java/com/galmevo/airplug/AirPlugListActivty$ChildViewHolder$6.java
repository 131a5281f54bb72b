package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.SoundUtls;

    /**
     * Click handler for one list row's power control; toggles power based on the device's current
     * power state.
     */
    class AirPlugListActivty$ChildViewHolder$6 implements View.OnClickListener {
        final /* synthetic */ DevInfo val$devInfo;
        final /* synthetic */ AirPlugListActivty.ChildViewHolder this$1;

        AirPlugListActivty$ChildViewHolder$6(AirPlugListActivty.ChildViewHolder this$1, DevInfo devInfo) {
            this.this$1 = this$1;
            this.val$devInfo = devInfo;
        }

        public void onClick(View v) {
            int power;
            boolean z = true;
            // Rows whose device type has no WuDev handler are ignored entirely, without cancelling
            // the swipe.
            WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(this.val$devInfo);
            if (dev != null) {
                this.this$1.this$0.list_air_plug.cancelSwipe();
                // Power state 0 turns the device on, any other value (1, 2, ...) turns it off via
                // setPower(false).
                power = dev.getPowerStat(this.val$devInfo);
                if (power == 0) {
                    z = false;
                }
                dev.setPower(this.val$devInfo, z);
                // State 2 always plays the effect with true; states 0 and 1 pass the same flag
                // sent to setPower.
                if(power != 2  ){
                    // WunengDev and LedeLightDev use the activity's eplugSoundUtls; every other
                    // type uses soundUtls.
                    if (  dev instanceof WunengDev || dev instanceof LedeLightDev) {
                        SoundUtls eplugSoundUtls = this.this$1.this$0.eplugSoundUtls;
                        if (power == 0) {
                            z = false;
                        }
                        dev.setPowerEffect(eplugSoundUtls, z);
                    } else {
                        SoundUtls soundUtls = this.this$1.this$0.soundUtls;
                        if (power == 0) {
                            z = false;
                        }
                        dev.setPowerEffect(soundUtls, z);
                    }

                }else{
                    dev.setPowerEffect(this.this$1.this$0.soundUtls, true);
                }
            }
        }
    }
