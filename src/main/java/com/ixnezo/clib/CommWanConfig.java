package com.ixnezo.clib;

/**
 * WAN settings of a gateway.
 */
public class CommWanConfig {
	public CommWanPhyConfig[] config;
}
