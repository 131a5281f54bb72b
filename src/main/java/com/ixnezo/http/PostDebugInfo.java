/*
 * Uploads a log text taken from the caller's Bundle under "data". The upload is named after the
 * app package, its version, a random number and the current time in milliseconds. The reply is
 * only printed, so the handler receives just errno and errmsg.
 */
package com.ixnezo.http;

import android.os.Bundle;

import com.galmevo.airplug.R;
import com.ixnezo.utils.SystemInfo;

import java.io.IOException;
import java.util.Random;

import org.json.JSONException;

public class PostDebugInfo extends HttpPacket {
	@Override
	public int makeSendBuffer(Bundle senddata) {

		try {
			SystemInfo systemInfo = SystemInfo.getInstance();
			String str = senddata.getString("data");

			Random random = new Random();
			// Ranges from 0 to 65534 inclusive, which together with the millisecond time keeps
			// upload names from repeating in practice.
			int rand = random.nextInt(65535);
			StringBuffer sb = new StringBuffer(systemInfo.packageName);
			sb.append("-").append(systemInfo.versionName).append("-")
					.append(rand).append("-")
					.append(System.currentTimeMillis());

			params.add("module", "upload_log");
			params.add("session_type", "admin");
			params.add("req_op", "save");
			params.add("upload_name", sb.toString());
			params.add("content", str);

			// The log server is a setting (R.string.debug_log_url), on this machine
			url = context.getString(R.string.debug_log_url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	@Override
	protected void processResult(String result) throws IOException,
			DsProtocolException, JSONException {

		System.out.println("send result\uff1a" + result);
	}

}
