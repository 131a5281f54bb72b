/*
 * Plain data holder for an interface's address, MTU and traffic counters.
 */
package com.ixnezo.clib;

/**
 * A network interface of a device with its address and traffic.
 */
public class NinterfaceInfo {
	public int ipaddr;
	public boolean isIpValid;
	public int mtu;
	public long rxBytes;
	public long txBytes;
}
