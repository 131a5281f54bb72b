/*
 * Plain holder of the bound phones and the allow_normal flag; the two constants are the answers
 * sent for a request.
 */
package com.ixnezo.clib;

/**
 * Phones bound to a device and the bind requests.
 */
public class BindPhone {
	/** Answers to a bind request, for ClUserBindPhoneOperation */
	public static final int BIND_PHONE_ACCEPT = 1;
	public static final int BIND_PHONE_DENY = 0;
	public boolean allow_normal;
	public BindPhoneItem[] items;
}
