package com.ixnezo.utils.wheel;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method be called when wheel has changed its current value.
 */
public interface OnWheelChangedListener {

    /**
     * Callback method to be invoked when current wheel have changed its value
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old wheel value
     * @param newValue the new wheel value
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
