/*
 * Plain data holder with the same notice text in two languages.
 */
package com.ixnezo.clib;

/**
 * A notice of the linkage cloud in Chinese and English.
 */
public class LinkageNotify {
	public String cn_msg;
	public String en_msg;
}
