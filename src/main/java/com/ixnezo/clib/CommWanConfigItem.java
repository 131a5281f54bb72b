package com.ixnezo.clib;

/**
 * One WAN connection setting.
 */
public class CommWanConfigItem {
	public String getway_ip;
	public String ip;
	public String main_dns;
	public String mask;
	public String name;
	public int network_type;
	public String peer_ip;
	public String pwd;
	public String sub_dns;
}
