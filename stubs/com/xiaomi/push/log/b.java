// Stands in for Xiaomi's push SDK (com.xiaomi.push.log.b, its log upload manager), which is not
// served; only what the first commit's com.xiaomi.push.log.c needs. Push is dormant: nothing runs.
package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Keeps a queue of log upload tasks.
 */
class b {
	Context b_3;
	ConcurrentLinkedQueue<b_2> a = new ConcurrentLinkedQueue<b_2>();

	/** Would run the queued tasks after the delay; the stand-in runs none. */
	void a(long delay) {
	}

	/** A task: b() does the work, c() follows up. */
	class b_2 {
		public void b() {
		}

		public void c() {
		}
	}

	/** Uploads one zipped log file. */
	class c extends b_2 {
		c(String tag, String description, File file, boolean force) {
		}
	}
}
