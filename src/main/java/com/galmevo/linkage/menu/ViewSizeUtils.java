/*
 * Converts sizes measured on a 1440×2560 design into pixels for the screen size reported by
 * MyUtils. That size is read once, when the singleton is first created.
 */
package com.galmevo.linkage.menu;

import com.ixnezo.utils.MyUtils;

public class ViewSizeUtils {
    private static final float DESIGN_SCREEEN_W = 1440.0f;
    private static final float DESIGN_SCREEEN_H = 2560.0f;
    private static ViewSizeUtils mInstance;
    private float screenWidth;
    private float screenHeight;

    private ViewSizeUtils() {
        screenWidth = MyUtils.getGuideScreenWidth();
        screenHeight = MyUtils.getGuideScreenHeight();
    }

    public static ViewSizeUtils getInstance() {
        if (null == mInstance) {
            mInstance = new ViewSizeUtils();
        }

        return mInstance;
    }

    public float getScreenH() {
        return screenHeight;
    }

    public float getScreenW() {
        return screenWidth;
    }

    public int getDesiredWidth(int designWidth) {
        // This equals screenWidth × designWidth / 1440, truncated. A 120 design px width on a 1080
        // px screen gives 1080 / 12 = 90.
        return (int) (screenWidth / (DESIGN_SCREEEN_W / designWidth));
    }

    public int getDesiredHeight(int desiredHeight) {
        // This works the same way on height. A 224 design px height on a 1920 px screen gives 1920
        // / (2560 / 224) = 168.
        return (int) (screenHeight / (DESIGN_SCREEEN_H / desiredHeight));
    }
}
