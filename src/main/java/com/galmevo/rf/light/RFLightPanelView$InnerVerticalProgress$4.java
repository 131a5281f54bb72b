package com.galmevo.rf.light;

import android.animation.ValueAnimator;

class RFLightPanelView$InnerVerticalProgress$4 implements ValueAnimator.AnimatorUpdateListener {
    final /* synthetic */ RFLightPanelView.InnerVerticalProgress this$0;

    RFLightPanelView$InnerVerticalProgress$4(RFLightPanelView.InnerVerticalProgress this$0) {
        this.this$0 = this$0;
    }

    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.this$0.mThumbCoorY = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        // Progress is computed from the thumb position only on the final frame, so intermediate
        // frames only move the thumb.
        if (valueAnimator.getAnimatedFraction() == 1.0f) {
            this.this$0.calculatCoorToProgress(false, false);
        }
        this.this$0.invalidate();
    }
}
