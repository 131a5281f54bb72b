/*
 * Fixed remote key: its id and whether a code is stored, both shown by toString.
 */
package com.ixnezo.clib;

public class RcFixedKeyInfo {
	public byte key_id;
	public boolean has_code;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RcFixedKeyInfo [key_id=").append(key_id).append(", has_code=").append(has_code).append("]");
		return builder.toString();
	}
}
