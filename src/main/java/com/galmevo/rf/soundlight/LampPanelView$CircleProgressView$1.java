package com.galmevo.rf.soundlight;

/**
 * 开启自动隐藏时，隐藏进度描边
 */
class LampPanelView$CircleProgressView$1 implements Runnable {
    final LampPanelView.CircleProgressView progressView;

    LampPanelView$CircleProgressView$1(LampPanelView.CircleProgressView progressView) {
        this.progressView = progressView;
    }

    @Override
    public void run() {
        // Checked again when the task runs, so turning auto dismiss off before then keeps the
        // stroke shown.
        if (this.progressView.autoDismiss) {
            // Set before the visibility call so the hidden state is already recorded when that
            // call runs.
            this.progressView.hideStroke = true;
            this.progressView.setProgressStrokeVisible(false);
        }
    }
}
