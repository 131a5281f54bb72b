/*
 * Builds a request for app upgrade information and turns the JSON reply into flat string entries
 * for the caller. makeSendBuffer copies six strings from the caller's Bundle into params in a
 * fixed order and sets url, so it must run before SendRequest. HttpPacket's listener then calls
 * processResult with the response body. processResult fills the shared data bundle, which is
 * posted to the handler.
 */
package com.ixnezo.http;

import android.os.Bundle;

import com.galmevo.airplug.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNewAppData extends HttpPacket {
	String str_img_name;


	String down_url;

	@Override
	public int makeSendBuffer(Bundle senddata) {

		// Any failure while building is only printed and the method still returns 0, so a partial
		// build looks the same as a full one to the caller. A key missing from the Bundle gives a
		// null value rather than an exception.
		try {
			String app_version = senddata.getString("app_version");
			String app_name = senddata.getString("app_name");
			String sys_type = senddata.getString("sys_type");
			String vendor_id = senddata.getString("vendor_id");
			String country = senddata.getString("language");
			String app_martket = senddata.getString("app_martket");
			
			params.add("app_version",app_version);
			params.add("app_name",app_name);
			params.add("sys_type",sys_type);
			params.add("vendor_id", vendor_id);
			params.add("language", country);
			params.add("app_martket", app_martket);
			// The upgrade server is a setting (R.string.app_upgrade_url), on this machine
			url = context.getString(R.string.app_upgrade_url);

			System.out
					.println("---url:"+url+",app_version="+app_version+",app_name="+app_name+",sys_type="+sys_type+",vendor_id="+vendor_id+",language="+country);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	@Override
	protected void processResult(String result) throws IOException,
			DsProtocolException, JSONException {
		JSONObject json = new JSONObject(result);
		String msg = "", desc="",downpath="",version="",language="",uptime="",pkt_length="" ;

		System.out.println("---response: " + result);

		// msg is read before result is checked so that a rejected reply carries the server's text
		// in the DsProtocolException.
		if (json.has("msg")) {
			msg = json.getString("msg");
		}

		if (json.has("result")) {
			int rc = json.getInt("result");
			if (0 != rc) {
				throw new DsProtocolException(msg);
			}
		}
		
		 // Every field is optional and stays "" when absent, so the handler always receives all
		 // seven keys. Android's JSONObject.getString coerces numbers, so a numeric pkt_length of
		 // 1024 arrives as "1024".
		 if (json.has("desc")) {
			 desc = json.getString("desc");
		 }
		 
		 if (json.has("downpath")) {
			 downpath = json.getString("downpath");
		 }
		 
		 if (json.has("version")) {
			 version = json.getString("version");
		 }
		 if (json.has("language")) {
			 language = json.getString("language");
		 }
		 
		 
		 if (json.has("uptime")) {
			 uptime = json.getString("uptime");
		 }
		 if (json.has("pkt_length")) {
			 pkt_length = json.getString("pkt_length");
		 }

		data.putString("msg", msg);
		data.putString("desc", desc);
		data.putString("downpath", downpath);
		data.putString("version", version);
		data.putString("language", language);
		data.putString("uptime", uptime);
		data.putString("pkt_length", pkt_length);
	
	}

}
