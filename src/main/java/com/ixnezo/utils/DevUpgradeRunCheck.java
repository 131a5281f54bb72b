/*
 * Holds, for the life of the process only, a set of device serials. Each method is synchronized,
 * so pages on different threads see one consistent set. Callers test a serial with findCheckedDev
 * and mark it with addCheckedDev. Nothing is saved, so the set is empty again after a restart.
 */
package com.ixnezo.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers, while the app runs, the devices whose upgrade state a page has already handled, so
 * each is handled once.
 */
public class DevUpgradeRunCheck {
	private static DevUpgradeRunCheck instance;
	/**
	 * Serials are boxed to Long, so adding the same serial twice leaves one entry.
	 */
	private Set<Long> checkedSns = new HashSet<Long>();

	public static synchronized DevUpgradeRunCheck getInstance() {
		if (instance == null) {
			instance = new DevUpgradeRunCheck();
		}
		return instance;
	}

	public synchronized boolean findCheckedDev(long sn) {
		return checkedSns.contains(sn);
	}

	public synchronized void addCheckedDev(long sn) {
		checkedSns.add(sn);
	}
}
