package com.galmevo.rf.soundlight;

import android.animation.ValueAnimator;

/**
 * 动画形式的移动tag的中心位置，当需要动画移动thumb时启动
 **/
class LampPanelView$InnerVerticalProgress$4 implements ValueAnimator.AnimatorUpdateListener {
    final LampPanelView.InnerVerticalProgress progress;

    LampPanelView$InnerVerticalProgress$4(LampPanelView.InnerVerticalProgress progress) {
        this.progress = progress;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.progress.mThumbCoorY = ((Float) animation.getAnimatedValue()).floatValue();
        // Progress is derived from the thumb position only on the final frame, so intermediate
        // frames just move the thumb without changing progress.
        if (animation.getAnimatedFraction() == 1.0f) {
            this.progress.calculatCoorToProgress(false, false);
        }
        this.progress.invalidate();
    }
}
