/*
 * Outcome of a bind request: error code, bind name, message and time.
 */
package com.ixnezo.clib;

/**
 * Result of a phone bind request.
 */
public class BindPhoneResult {
	public String bind_message;
	public String bind_name;
	public int err_code;
	public String timestamp;
}
