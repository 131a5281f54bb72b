// Stands in for Xiaomi's push SDK (com.xiaomi.channel.commonutils.file.c, its storage checks),
// which is not served; only what the first commit's com.xiaomi.push.log.c needs.
package com.xiaomi.channel.commonutils.file;

/**
 * Storage checks of the push SDK.
 */
public class c {

	/** Whether logs may be written out; never in this build, where push is dormant. */
	public static boolean d() {
		return false;
	}
}
