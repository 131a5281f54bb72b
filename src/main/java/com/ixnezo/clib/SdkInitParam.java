/*
 * Plain holder of the app identity, directories, server address, time zone and ids handed over
 * when the SDK starts.
 */
package com.ixnezo.clib;

/**
 * Parameters the SDK is started with.
 */
public class SdkInitParam {
	public int app_id;
	public byte app_type;
	public byte[] app_ver;
	public String dir;
	public String phone_desc;
	public String priv_dir;
	public String server_ip;
	public int timezone;
	public byte[] uuid;
	public int vvid;
}
