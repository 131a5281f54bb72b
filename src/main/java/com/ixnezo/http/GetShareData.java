/*
 * Requests share content by sn, time and key, then copies title, content and picture from the JSON
 * reply into the data bundle. Each of the three defaults to "" when absent. The URL is fixed, so
 * makeSendBuffer does not touch the context.
 */
package com.ixnezo.http;

import android.os.Bundle;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetShareData extends HttpPacket {
	String str_img_name;


	String down_url;

	@Override
	public int makeSendBuffer(Bundle senddata) {

		try {
			String sn= senddata.getString("sn");
			String time = senddata.getString("time");
			String key = senddata.getString("key");
			
			params.add("sn",sn);
			params.add("time",time);
			params.add("key",key);
			
			url = "http://www.share-cloud.example/cgi-bin/wu_report_srv/get_share_element";
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	@Override
	protected void processResult(String result) throws IOException,
			DsProtocolException, JSONException {

		JSONObject json = new JSONObject(result);
		String title = "", content="",picture="";
		
		// On a non-zero result the error text must be under errordesc. If that key is missing,
		// getString throws a JSONException, which HttpPacket's listener reports as errno 8 instead
		// of the server's message.
		if (json.has("result")) {
			int rc = json.getInt("result");
			if (0 != rc) {
				throw new DsProtocolException(json.getString("errordesc"));
			}
		}
		
		 if (json.has("title")) {
			 title = json.getString("title");
		 }
		 
		 if (json.has("content")) {
			 content = json.getString("content");
		 }
		 
		 if (json.has("picture")) {
			 picture = json.getString("picture");
		 }

		data.putString("title", title);
		data.putString("content", content);
		data.putString("picture", picture);
	
	}

}
