/*
 * Holds a mutable event, handle and error triple that serves as a key in hash sets and maps. Two
 * instances are equal when all three values match.
 */
package com.galmevo.common;

/**
 * 封装SDK事件
 */
public class SdkEvent {
	public int event = 0;
	public int handle = 0;
	public int error = 0;
	//hash mod
	private static final int HASH_MOD = 32;
	
	public SdkEvent(int event, int handle, int error) {
		this.event = event;
		this.handle = handle;
		this.error = error;
	}

	public void setValue(int event, int handle, int error){
		this.event = event;
		this.handle = handle;
		this.error = error;
	}
	
	public void reset(){
		this.event = 0;
		this.handle = 0;
		this.error = 0;
	}
	
	/**
	 * An event code of 0 marks an empty instance, which is the state reset leaves behind.
	 */
	public boolean isValid(){
		return !(event == 0);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o instanceof SdkEvent) {
			SdkEvent event = (SdkEvent)o;
			return this.event == event.event
					&& this.handle == event.handle
					&& this.error == event.error;
		} else {
			return false;
		}
	}
	
	/**simple hash method*/
	@Override
	public int hashCode() {
		// Example: (5, 40, 0) hashes to 45 % 32 = 13. A negative sum gives a negative hash, which
		// hash tables still accept.
		return (event + handle + error) % HASH_MOD;
	}
	
}
