/*
 * Root of the linkage data for the logged-in user; CLib.allDevs reads its communities for devices.
 */
package com.ixnezo.clib;

/**
 * What the linkage cloud reports for the logged-in user.
 */
public class CLibLinkageInfo {
	public CLibLinkageCommunity[] communities;
	public byte language;
	public int manifest_time;
	public String manifest_url;
	public int[] user_id;
	public String user_name;
}
