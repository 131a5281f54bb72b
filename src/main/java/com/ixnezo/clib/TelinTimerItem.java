/*
 * One timer entry of temperature, hour and minute, with a field-by-field copy constructor and an
 * array deep copy.
 */
package com.ixnezo.clib;

public class TelinTimerItem {
	public short temp;
    public short hour;
    public short min;


	public TelinTimerItem(TelinTimerItem item){
		this.temp = item.temp;
		this.hour = item.hour;
		this.min = item.min;
	}
	public TelinTimerItem(){

	}

	static public TelinTimerItem[] copyTimerArray(TelinTimerItem[] itemArray) {
		TelinTimerItem[]  dest = null;
		// Null or empty input yields null, not an empty array.
		if (itemArray!= null && itemArray.length > 0) {
			dest = new TelinTimerItem[itemArray.length];
			for(int i =0; i < itemArray.length ; i++) {
				dest[i] = new TelinTimerItem(itemArray[i]);
			}
		}
		return dest;
	}
}
