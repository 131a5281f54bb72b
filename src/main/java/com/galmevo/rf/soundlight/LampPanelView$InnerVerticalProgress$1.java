package com.galmevo.rf.soundlight;

class LampPanelView$InnerVerticalProgress$1 implements Runnable {
    final LampPanelView.InnerVerticalProgress progress;

    LampPanelView$InnerVerticalProgress$1(LampPanelView.InnerVerticalProgress progress) {
        this.progress = progress;
    }

    @Override
    public void run() {
        // Passing false runs the thumb size animation in the shrink direction.
        this.progress.animtorThumbSize(false);
    }
}
