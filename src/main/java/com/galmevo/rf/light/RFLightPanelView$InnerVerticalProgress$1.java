package com.galmevo.rf.light;

class RFLightPanelView$InnerVerticalProgress$1 implements Runnable {
    final /* synthetic */ RFLightPanelView.InnerVerticalProgress this$0;

    RFLightPanelView$InnerVerticalProgress$1(RFLightPanelView.InnerVerticalProgress this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        // Animates the thumb back down to its normal size.
        this.this$0.animtorThumbSize(false);
    }
}
