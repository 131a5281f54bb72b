package com.ixnezo.utils.wheel;

/**
 * Wheel adapter interfaces.
 */
public interface WheelAdapter {
    
    /** 
     * Gets all adapter items number 
     * @return the items count
     */
    int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);
    
    /**
     * Gets maximum item length. It is used to determine the wheel width. 
     * If -1 is returned there will be used the default wheel width.
     * @return the maximum item length or -1;
     */
    int getMaximumLength();
    
    /**
     * Returns the adapter's display-mode code; its meaning is defined by each implementation.
     */
    int getType();
}
