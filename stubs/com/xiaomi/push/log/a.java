// Stands in for Xiaomi's push SDK (com.xiaomi.push.log.a, its log zipper), which is not served;
// only what the first commit's com.xiaomi.push.log.c needs.
package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.util.Date;

/**
 * Zips the push logs of a time span; the stand-in has none to zip.
 */
class a {

	/** Size limit of the zip. */
	void a(int sizeLimit) {
	}

	/** Null: there are no logs. */
	File a(Context context, Date start, Date end, File dir) {
		return null;
	}
}
