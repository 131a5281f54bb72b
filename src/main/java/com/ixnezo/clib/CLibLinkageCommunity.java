/*
 * Data the SDK fills for one family: its devices, rules, labels, shortcuts, members and key/value
 * dictionary. CLib.allDevs adds dev to its device search and skips null entries.
 */
package com.ixnezo.clib;

/**
 * A family (community) of the linkage cloud as the SDK reports it.
 */
public class CLibLinkageCommunity {
	public DevInfo[] dev;
	public ClibLnkgDict[] dict;
	public int handle;
	public int home_id;
	public String home_name;
	public String home_passwd;
	public boolean is_def_home;
	public ClibLnkgShortcut[] la_sc_key;
	public ClibLnkgLabel[] lables;
	public int last_rule_time;
	public int last_template_time;
	public boolean online;
	public CLibLinkageRule[] rule_array;
	public String share;
	public CLibLinkageCommunityMember[] share_desc_array;
	public String[] url_array;
}
