package com.ixnezo.clib;

/**
 * Result of a phone bind request.
 */
public class BindPhoneResult {
	public int bind_message;
	public int bind_name;
	public int err_code;
	public int timestamp;
}
