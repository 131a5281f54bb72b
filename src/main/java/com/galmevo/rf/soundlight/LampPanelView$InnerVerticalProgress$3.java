package com.galmevo.rf.soundlight;

import android.animation.ValueAnimator;

class LampPanelView$InnerVerticalProgress$3 implements ValueAnimator.AnimatorUpdateListener {
    final LampPanelView.InnerVerticalProgress progress;

    LampPanelView$InnerVerticalProgress$3(LampPanelView.InnerVerticalProgress progress) {
        this.progress = progress;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, otherwise this cast throws.
        this.progress.mThumScale = ((Float) animation.getAnimatedValue()).floatValue();
        // Redraws each frame so the new thumb scale becomes visible.
        this.progress.invalidate();
    }
}
