package com.galmevo.rf.light;

class RFLightPanelView$InnerVerticalProgress$2 implements Runnable {
    final /* synthetic */ RFLightPanelView.InnerVerticalProgress this$0;

    RFLightPanelView$InnerVerticalProgress$2(RFLightPanelView.InnerVerticalProgress this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        // Hides the progress only if auto dismiss is still on when this runs.
        if (this.this$0.mAutoDismissEnabled) {
            this.this$0.setProgressVisible(false);
        }
    }
}
