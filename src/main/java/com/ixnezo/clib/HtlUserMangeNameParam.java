/*
 * Plain data holder pairing a user entry with its new name.
 */
package com.ixnezo.clib;

/**
 * New name of a Hutlon lock user.
 */
public class HtlUserMangeNameParam {
	public int index;
	public String name;
}
