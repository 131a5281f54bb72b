/*
 * Holds a lamp state, SMS support, a language byte (LANG_CHINESE or LANG_ENGLISH), app-info
 * support and a user array; MAX_USER_COUNT is not enforced here.
 */
package com.ixnezo.clib;

public class RFHpGwInfo {
	public static final int MAX_USER_COUNT = 16;
	public static final byte LANG_CHINESE = 0;
	public static final byte LANG_ENGLISH = 1;
	public RFLightState lamp_stat;
	public boolean support_sms;
	public byte sms_lang;
	public boolean support_appinfo;
	public HpPhoneUser[] users;
}
