package com.ixnezo.clib;

/**
 * The WAN connections of one physical port.
 */
public class CommWanPhyConfig {
	public CommWanConfigItem[] config;
	public byte index;
	public int select_network_type;
	public int wan_phy_type;
}
