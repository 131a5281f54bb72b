/*
 * Firmware data the SDK fills: current and newest versions, release notes and link, update flags,
 * a second firmware track under the stm_ fields, and the AP name and password. DevUpgradeInfo
 * caches it per handle.
 */
package com.ixnezo.clib;

/**
 * Firmware state of a device: current and newest versions and the upgrade links.
 */
public class DevStateInfo {
	public String ap_passwd;
	public String ap_ssid;
	public boolean can_auto_update;
	public boolean can_update;
	public String new_version;
	public String release_date;
	public String release_desc;
	public String release_url;
	public String soft_version;
	public boolean stm_can_update;
	public String stm_cur_version;
	public String stm_newest_version;
	public String stm_release_url;
}
