/*
 * One stored pot scene: creation time, display name and its parameters.
 */
package com.ixnezo.clib;

public class QianpaPanSenceItem {
	public int create_time;
	public String name;
	public QianPaPanSceneparam s_info;
}
