/*
 * Pairs a user id with a model string, both set by the constructor.
 */
package com.ixnezo.clib;

public class LanUserInfo {
	public int user_id;
	public String model;

	public LanUserInfo(int uid, String model) {
		user_id = uid;
		this.model = model;
	}
}
