package com.galmevo.rf.soundlight;

/**
 * 检查按压是否超过长按事件
 */
class LampPanelView$2 implements Runnable {
    final LampPanelView panelView;

    LampPanelView$2(LampPanelView panelView) {
        this.panelView = panelView;
    }

    @Override
    public void run() {
        // Runs after a delay; the event is marked consumed only when both the view accepts long
        // touch and the handler claims it.
        if (this.panelView.respLongTouchEvent() && this.panelView.handleLongTouchEvent(this.panelView.touchDownX, this.panelView.touchDownY)) {
            this.panelView.isUnusedEvent = true;
        }
    }
}
