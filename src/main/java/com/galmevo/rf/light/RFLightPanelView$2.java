package com.galmevo.rf.light;

class RFLightPanelView$2 implements Runnable {
    final /* synthetic */ RFLightPanelView this$0;

    RFLightPanelView$2(RFLightPanelView this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        // Marks the touch as consumed only when long touch is enabled and actually handled.
        if (this.this$0.respLongTouchEvent() && this.this$0.handleLongTouchEvent(this.this$0.touchDownX, this.this$0.touchDownY)) {
            this.this$0.isUnusedEvent = true;
        }
    }
}
