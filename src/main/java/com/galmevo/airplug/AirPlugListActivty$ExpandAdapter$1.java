package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.common.UIHelper;

    /**
     * Opens the smart-config page with argument 0 from the list adapter's button.
     */
    class AirPlugListActivty$ExpandAdapter$1 implements View.OnClickListener {
        final /* synthetic */ AirPlugListActivty.ExpandAdapter this$1;

        AirPlugListActivty$ExpandAdapter$1(AirPlugListActivty.ExpandAdapter this$1) {
            this.this$1 = this$1;
        }

        public void onClick(View v) {
            UIHelper.showSmartConfigPage(this.this$1.this$0, 0);
        }
    }
