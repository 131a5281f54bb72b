/*
 * Plain holder of addresses, DNS servers, password, index and WAN type, all as given to the
 * gateway.
 */
package com.ixnezo.clib;

/**
 * A WAN setting sent to a gateway.
 */
public class WanRequestConfig {
	public String getway_ip;
	public byte index;
	public String ip;
	public String main_dns;
	public String mask;
	public String name;
	public String peer_ip;
	public String pwd;
	public String sub_dns;
	public int wan_type;
}
