package com.galmevo.rf.light;

import android.animation.ValueAnimator;

class RFLightPanelView$InnerVerticalProgress$3 implements ValueAnimator.AnimatorUpdateListener {
    final /* synthetic */ RFLightPanelView.InnerVerticalProgress this$0;

    RFLightPanelView$InnerVerticalProgress$3(RFLightPanelView.InnerVerticalProgress this$0) {
        this.this$0 = this$0;
    }

    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Each frame stores the animated thumb scale and redraws.
        this.this$0.mThumScale = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.this$0.invalidate();
    }
}
