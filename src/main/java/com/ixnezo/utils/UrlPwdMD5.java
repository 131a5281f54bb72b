/*
 * Builds a share-url key by hashing the serial and the time joined together, then writing the
 * digest as lower-case hex.
 */
package com.ixnezo.utils;

/**
 * The key of a share url: the md5, in lower-case hex, of the device serial followed by the time.
 */
public class UrlPwdMD5 {

	public static String encrypt_passwd(String sn, String time) {
		byte[] data = (sn + time).getBytes();
		return MyCrypt.byte2hex(MyCrypt.encodeByMd5(data, data.length)).toLowerCase();
	}
}
