/*
 * Shows a list of strings as wheel items; a null list reads as zero items and a maximum length of
 * 0.
 */
package com.ixnezo.utils.wheel;

import java.util.ArrayList;

/**
 * String Wheel adapter.
 */
public class StringWheelAdapter implements WheelAdapter {

    ArrayList<String> items;
	int type;
	
	public StringWheelAdapter(ArrayList<String> items,int type) {
		this.items = items;
		this.type = type;
	}
	
	public int getItemsCount() {
		return items != null?items.size():0; 
	}

    public int getItemIndex(String value)
    {
        // Returns -1 when no element equals the value.
        return items.indexOf(value);
    }
	public String getItem(int index){

			// With a list present, an out-of-range index throws from ArrayList.get instead of
			// returning null.
			return items != null? items.get(index):null;

	}

	public int getMaximumLength() {
		int maxLen=0;
		if(items != null)
		{
			for(String item:items)
			{
				maxLen = item.length()>maxLen?item.length():maxLen;
			}
		}
		
		return maxLen;
	}

	@Override
	public int getType() {

		return type;
	}
}
