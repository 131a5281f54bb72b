package com.galmevo.rf.soundlight;

/**
 * 隐藏拖动条
 */
class LampPanelView$InnerVerticalProgress$2 implements Runnable {
    final LampPanelView.InnerVerticalProgress progress;

    LampPanelView$InnerVerticalProgress$2(LampPanelView.InnerVerticalProgress progress) {
        this.progress = progress;
    }

    @Override
    public void run() {
        // Runs as a task so the bar can be hidden after a delay rather than immediately.
        this.progress.setProgressVisible(false);
    }
}
