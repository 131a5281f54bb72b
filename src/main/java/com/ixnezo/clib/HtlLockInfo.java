/*
 * Plain data holder with no behaviour; its user and notice arrays use the ordering and equality
 * their element classes define.
 */
package com.ixnezo.clib;

/**
 * State of a Hutlon lock: status, users, notices and the last temporary password.
 */
public class HtlLockInfo {
	public HtlNoticeStat[] info_notice;
	public HtlSetPinParam last_pin;
	public HtlLockStat lock_stat;
	public HtlUserManageStat[] user_manage;
}
