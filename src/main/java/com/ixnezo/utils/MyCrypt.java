/*
 * Holds the app's digest and cipher helpers. Passwords are enciphered with AES/ECB/PKCS5Padding
 * under a 16-byte key, the MD5 of the seed written in decimal. The result is stored as Base64 with
 * no line breaks, and decrypt_passwd reverses each step with the same seed. Any failure is logged
 * and comes back as an empty string. packageShareUrlSuf builds the query string for shared pages
 * from MyUtils.getUUID, the time in seconds and a key from UrlPwdMD5.encrypt_passwd.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.util.Base64;

import com.galmevo.airplug.WebPageActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests and ciphers of the app: md5, the AES cipher that keeps saved passwords (keyed by a seed
 * such as the device serial) and the parameters added to share urls.
 */
public class MyCrypt {

	/**
	 * Only the first len bytes are digested; a len larger than the array makes update throw.
	 */
	public static byte[] encodeByMd5(byte[] data, int len) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data, 0, len);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must provide MD5, so this path is treated as a fault, not a normal
			// result.
			throw new IllegalStateException(e);
		}
	}

	/** Upper-case hex of the bytes. */
	public static String byte2hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// Masking with 0xff keeps negative bytes from sign-extending, so -1 prints as "FF".
			sb.append(String.format("%02X", x & 0xff));
		}
		return sb.toString();
	}

	/**
	 * The key must be 16, 24 or 32 bytes long, or cipher.init throws.
	 */
	public static byte[] aes_ecb_decrypt(byte[] key, byte[] data) throws Exception {
		return aes(Cipher.DECRYPT_MODE, key, data);
	}

	/** Ciphers a password for saving; an empty password stays empty. */
	public static String encrypt_passwd(long seed, String passwd) {
		if (passwd == null || passwd.length() == 0) {
			return "";
		}
		try {
			// The MD5 key is 16 bytes, which means AES-128; a 5-byte password pads to one 16-byte
			// block, which Base64 turns into 24 characters.
			byte[] enc = aes(Cipher.ENCRYPT_MODE, seedKey(seed), passwd.getBytes("UTF-8"));
			return Base64.encodeToString(enc, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.CLib.e("encrypt passwd failed", e);
			return "";
		}
	}

	/** Reads back a password saved by encrypt_passwd with the same seed; "" if it cannot. */
	public static String decrypt_passwd(long seed, String encrypted) {
		if (encrypted == null || encrypted.length() == 0) {
			return "";
		}
		try {
			// Any exception, whether from bad Base64, a wrong seed that fails the padding check,
			// or broken input, ends in the catch and gives "".
			byte[] dec = aes(Cipher.DECRYPT_MODE, seedKey(seed), Base64.decode(encrypted, Base64.NO_WRAP));
			return new String(dec, "UTF-8");
		} catch (Exception e) {
			Log.CLib.e("decrypt passwd failed", e);
			return "";
		}
	}

	/**
	 * The parameters a shared page gets: this phone's id, the time and their key, plus the
	 * clickshare mark when isShare.
	 */
	public static String packageShareUrlSuf(Context context, boolean isShare) {
		String uuid = MyUtils.getUUID(context);
		// Seconds since the epoch, written in decimal.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		String suf = "?uuid=" + uuid + "&time=" + time + "&key=" + UrlPwdMD5.encrypt_passwd(uuid, time);
		if (isShare) {
			suf += WebPageActivity.SHARE_EXTRA_PARAM;
		}
		return suf;
	}

	private static byte[] seedKey(long seed) {
		// The seed is written in decimal, with a leading "-" when negative; these characters are
		// ASCII, so the default charset does not change the bytes.
		byte[] s = String.valueOf(seed).getBytes();
		return encodeByMd5(s, s.length);
	}

	private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
		// A new Cipher is created on each call, so no cipher state is shared between calls or
		// threads.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}
}
