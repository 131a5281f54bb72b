/*
 * A gateway's access point: an on flag held as a byte, the SSID and the password.
 */
package com.ixnezo.clib;

/**
 * Access point settings of a gateway.
 */
public class CommApConfig {
	public byte enable;
	public String ssid;
	public String passwd;
}
