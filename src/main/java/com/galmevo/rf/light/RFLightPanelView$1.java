package com.galmevo.rf.light;

class RFLightPanelView$1 implements RFLightPanelView.OnProgressChangeListener {
    final /* synthetic */ RFLightPanelView this$0;

    RFLightPanelView$1(RFLightPanelView this$0) {
        this.this$0 = this$0;
    }

    /**
     * Writes the value for the current mode before telling the listener; nothing is stored when no
     * listener is set.
     */
    public void progressChangeListener(int progress, boolean manual) {
        if (this.this$0.lightValueChangeListener != null) {
            // Mode 1 routes progress to the RGB value; every other mode routes it to the cold
            // value.
            if (this.this$0.modeStatus == 1) {
                this.this$0.rgbLightValue = progress;
                this.this$0.lightValueChangeListener.onRGBLightValueChange(this.this$0, progress, manual);
                return;
            }
            this.this$0.coldLightValue = progress;
            this.this$0.lightValueChangeListener.onColdLightValueChange(this.this$0, progress, manual);
        }
    }
}
