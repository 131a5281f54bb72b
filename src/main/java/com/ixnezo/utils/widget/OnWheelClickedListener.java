package com.ixnezo.utils.widget;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called when a wheel item is clicked.
 */
public interface OnWheelClickedListener {

    /**
     * Callback method to be invoked when a item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
