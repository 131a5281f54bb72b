/*
 * Identifies a key by remote id and key id, with bit tests on key_id.
 */
package com.ixnezo.clib;

public class RFLampRmtCtrlInfo {
	public static int INVALID_DATA=0;
	public int remote_id;
	public byte key_id;

	/**
	 * Tests bit 2: key_id 0x05 gives true and 0x03 gives false.
	 */
	public boolean isAdvanceKey(){
		return (key_id&(1<<2))==(1<<2);
	}

	/**
	 * This overloads Object.equals rather than overriding it, so collections that call
	 * equals(Object) never reach it; a null rmt throws NullPointerException.
	 */
	public boolean equals(RFLampRmtCtrlInfo rmt) {
		if (this.remote_id == rmt.remote_id && this.key_id == rmt.key_id) {
			return true;
		}
		return false;
	}

	/**
	 * Keeps the low two bits, giving 0 to 3; key_id 0x07 gives 3.
	 */
	public byte getABCDKeyId(){
		return  (byte)((key_id&0x03)&(0xFF));
	}
}
