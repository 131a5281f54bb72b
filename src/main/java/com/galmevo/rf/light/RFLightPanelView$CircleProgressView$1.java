package com.galmevo.rf.light;

class RFLightPanelView$CircleProgressView$1 implements Runnable {
    final /* synthetic */ RFLightPanelView.CircleProgressView this$0;

    RFLightPanelView$CircleProgressView$1(RFLightPanelView.CircleProgressView this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        // Hides the stroke only if auto dismiss is still on when this runs.
        if (this.this$0.autoDismiss) {
            this.this$0.hideStroke = true;
            this.this$0.setProgressStrokeVisible(false);
        }
    }
}
