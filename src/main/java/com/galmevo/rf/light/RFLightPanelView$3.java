package com.galmevo.rf.light;

class RFLightPanelView$3 implements Runnable {
    final /* synthetic */ RFLightPanelView this$0;

    RFLightPanelView$3(RFLightPanelView this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        // Runs the panel's refreshView from a posted task.
        this.this$0.refreshView();
    }
}
