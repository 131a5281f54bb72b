package com.galmevo.rf.soundlight;

class LampPanelView$3 implements Runnable {
    final LampPanelView panelView;

    LampPanelView$3(LampPanelView panelView) {
        this.panelView = panelView;
    }

    @Override
    public void run() {
        this.panelView.refreshView();
    }
}
