package com.galmevo.linkage.family;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

/**
 * 让切换的页面产生缩放移动效果
 *
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    /**
     * The smallest scale a page reaches while it moves off-screen.
     */
    private static final float MIN_SCALE = 0.7f;
    @Override
    @SuppressLint("NewApi")
	public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        // Logs on every scroll frame for each attached page.
        Log.e("TAG", view + " , " + position);
        // Pages way off-screen (outside [-1,1]) are left untouched
        if (!(position < -1) && position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // The margin is the space freed by shrinking. Example: height 1000 and scale 0.7 give
            // (1 - 0.7) * 1000 / 2 = 150.
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // Pages on the left move right and pages on the right move left, so the shrunken pages
            // stay close to the center page.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
    }
}
