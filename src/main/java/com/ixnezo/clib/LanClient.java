/*
 * Plain data holder for one LAN client, its address held as an int.
 */
package com.ixnezo.clib;

/**
 * A client seen in the LAN of a device.
 */
public class LanClient {
	public int cliIp;
	public boolean cliIsFromWifi;
	public String cliMacString;
	public String cliName;
}
