/*
 * A gateway's DHCP pool: address range, gateway, mask and a time value.
 */
package com.ixnezo.clib;

/**
 * DHCP settings of a gateway.
 */
public class CommDhcpConfig {
	public String end_ip;
	public String getway_ip;
	public String mask;
	public String start_ip;
	public int time;
}
