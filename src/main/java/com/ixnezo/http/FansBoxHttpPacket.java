/*
 * Represents one request to the sharing server and its reply, built from a Bundle made by
 * FansBoxHttpConnect. sendPost runs on the worker thread. makeSendBuffer checks the Bundle for the
 * chosen action and fills params and url, sendRequest posts them through Utility.openUrl, and
 * makeResult turns the JSON reply into entries of a new result Bundle. That Bundle, with an
 * err_msg code, goes to the caller's Handler under the caller's what value. Login passwords are
 * sent as lowercase hex MD5 digests.
 */
package com.ixnezo.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansBoxHttpPacket {
	private String methodPost = "POST";
	private Context context;
	private Handler handler;
	private int what;
	protected int opType;
	protected String url;
	protected HttpParameters params;
	protected Bundle data;
	private Bundle input;
	
	/**
	 * makeSendBuffer returns DATA_ERROR, URL_ERROR or SEND_SUCCESS, and sendPost acts only on
	 * SEND_SUCCESS.
	 */
	public static final int URL_ERROR = 1;
	public static final int DATA_ERROR = 0;
	public static final int NO_ERROR = 1;
	public static final int SEND_SUCCESS = 2;
	
	/**
	 * These values go under err_msg when a request fails; a successful request stores NO_ERROR.
	 */
	public static final int ERROR_MSG_DSPRO = 2;
	public static final int ERROR_MSG_IO = 3;
	public static final int ERROR_MSG_JSON = 4;
	
	/*
	 * Construct a http packet for sending to server
	 */
	public FansBoxHttpPacket(Context c, Bundle b, Handler h, int wt) {
		this.context = c;
		this.handler = h;
		this.what = wt;
		this.input = b;
	}
	
	/*
	 * Send post request
	 */
	public void sendPost() {
		int error_msg;
		// A new Bundle is made on every send, so a packet that is resent does not carry keys from
		// an earlier reply.
		data = new Bundle();
		// If the input fails validation, nothing is sent and no message reaches the handler, so
		// callers cannot count on a reply.
		if (makeSendBuffer(input) == SEND_SUCCESS) {
			try {
				// Keys that makeResult has already put into data stay there if it throws later,
				// next to the error code.
				makeResult(sendRequest(context, url, params,
						methodPost));
				error_msg = NO_ERROR;
				data.putInt("err_msg", error_msg);
			} catch (DsProtocolException e) {
				error_msg = ERROR_MSG_DSPRO;
				data.putInt("err_msg", error_msg);
				e.printStackTrace();
			} catch (IOException e) {
				error_msg = ERROR_MSG_IO;
				data.putInt("err_msg", error_msg);
				e.printStackTrace();
			} catch (JSONException e) {
				error_msg = ERROR_MSG_JSON;
				data.putInt("err_msg", error_msg);
				e.printStackTrace();
			}
			
			// Once a request has been attempted, a message is posted on every outcome. The
			// receiver tells success from failure by err_msg.
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	/*
	 * Send HttpPost request to server
	 */
	private String sendRequest(Context c, String url, HttpParameters params, String httpMethod)
																				throws DsProtocolException, IOException {

        return Utility.openUrl(c, url, httpMethod, params);
	}
	
	/*
	 * Get http request params from input data
	 */
	protected int makeSendBuffer(Bundle input) {
		// Missing keys read as null. A missing opType reads as 0, which is
		// ACTION_SHARED_DEVICES_TO_ME.
		String str_username = input.getString("username");
		String str_userpwd = input.getString("userpwd");
		String str_device_sn = input.getString("device_sn");
		String str_url = input.getString("url");
		String str_is_send_msg = input.getString("is_send_msg");
		String str_msg = input.getString("msg");
		opType = input.getInt("opType");
		// params is rebuilt on each call, so a resend starts from a clean parameter list.
		params = new HttpParameters();
		switch (opType) {
		case FansBoxHttpConnect.ACTION_SHARED_DEVICES_TO_ME:
			if (str_username != null) {
				params.add("username", str_username);
			} else return DATA_ERROR;
			break;
		case FansBoxHttpConnect.ACTION_THIS_DEVICE_SHARED_TO:
			if (str_device_sn != null) {
				params.add("device_sn", str_device_sn);
			} else return DATA_ERROR;
			break;
		case FansBoxHttpConnect.ACTION_SHARE_THIS_DEVICE_TO_OTHERS:
			// is_send_msg, username and device_sn are required here; msg is optional.
			if (str_is_send_msg != null && str_username != null && str_device_sn != null) {
				params.add("is_send_msg", str_is_send_msg);
				if (str_msg != null) {
					params.add("msg", str_msg);
				}

				params.add("username", str_username);
				params.add("device_sn", str_device_sn);
				
			} else return DATA_ERROR;
			break;
		case FansBoxHttpConnect.ACTION_DEL_SHAREDEVICE_FROM:
			if (str_username != null && str_device_sn != null) {
				params.add("username", str_username);
				params.add("device_sn", str_device_sn);
			} else return DATA_ERROR;
			break;
		case FansBoxHttpConnect.ACTION_DEVICE_DETAIL:
			if (str_device_sn != null) {
				params.add("device_sn", str_device_sn);
			} else return DATA_ERROR;
			break;
		case FansBoxHttpConnect.ACTION_SERVER_LOGIN:
			if (str_username != null && str_userpwd != null) {
				params.add("username", str_username);
				// Only the digest is sent. MD5 returns null if hashing fails.
				params.add("userpwd", MD5(str_userpwd));
			} else return DATA_ERROR;
			break;
		case FansBoxHttpConnect.ACTION_SERVER_LOGOUT:
			break;
		case FansBoxHttpConnect.ACTION_GET_DETAIL_ADDR:
			// Unlike the other actions, username is not checked for null here.
			params.add("username", str_username);
			break;
		default:
			// An opType outside the ACTION_ range gives URL_ERROR, so sendPost sends nothing.
			return URL_ERROR;
		}
		// url is set only after validation passes, so a failed call leaves the previous url in
		// place.
		url = str_url;
		return SEND_SUCCESS;
	}
	
	/*
	 * Get result from the response data
	 */
	protected void makeResult(String strBuff) throws IOException, DsProtocolException, JSONException {
		System.out.println("receive:" + strBuff);
		// The reply must be a JSON object. A missing result key is raised as an IOException, which
		// sendPost reports as ERROR_MSG_IO.
		JSONObject obj = new JSONObject(strBuff);
		String result;
		if (obj.has("result")) {
			result = obj.getString("result");
			data.putString("result", result);
			if (result == null) return;
			if (obj.has("errormsg")) {
				data.putString("errormsg", obj.getString("errormsg"));
			}
			ArrayList<String> arlist = new ArrayList<String>();
			// Actions 0 and 1 read data as an array of objects and collect sn or username. For
			// example, data [{"sn":"A"},{"sn":"B"}] gives the list A, B.
			switch (opType) {
			case FansBoxHttpConnect.ACTION_SHARED_DEVICES_TO_ME:
				JSONArray str_device_sn = obj.getJSONArray("data");
				int count = str_device_sn.length();
				for (int i = 0; i < count; i++) {
					JSONObject o = str_device_sn.getJSONObject(i);
					arlist.add(o.getString("sn"));
				}
				break;
			case FansBoxHttpConnect.ACTION_THIS_DEVICE_SHARED_TO:
				JSONArray str_username = obj.getJSONArray("data");
				int username_num = str_username.length();
				for (int i = 0; i < username_num; i++) {
					JSONObject o = str_username.getJSONObject(i);
					arlist.add(o.getString("username"));
				}
				break;
			case FansBoxHttpConnect.ACTION_SHARE_THIS_DEVICE_TO_OTHERS:
				
				break;
			case FansBoxHttpConnect.ACTION_DEL_SHAREDEVICE_FROM:
				
				break;
			case FansBoxHttpConnect.ACTION_DEVICE_DETAIL:
				JSONObject str_device_data = obj.getJSONObject("data");
				deviceDetail(str_device_data);
				break;
			case FansBoxHttpConnect.ACTION_SERVER_LOGIN:
				break;
			case FansBoxHttpConnect.ACTION_SERVER_LOGOUT:
				
				break;
			case FansBoxHttpConnect.ACTION_GET_DETAIL_ADDR:
				JSONObject str_addr_data = obj.getJSONObject("data");
				Bundle b = new Bundle();
				getDevAddrs(str_addr_data, b);
				data.putBundle("detail_address", b);
				break;
			default:
				break;
			}
			// An empty list is not stored, so when the server returns no entries the data key is
			// missing rather than empty.
			if (arlist.size() != 0) {
				data.putStringArrayList("data", arlist);
			}
		} else {
			throw new IOException("Error data");
		}
	}

	/**
	 * Merges both arrays into one Bundle keyed by serial number, and either array may be absent. A
	 * serial listed in both keeps the share address, because share is read second.
	 */
	protected void getDevAddrs(JSONObject obj, Bundle b) throws JSONException {
		if (obj.has("direct")) {
			JSONArray addr_data = obj.getJSONArray("direct");
			int count = addr_data.length();
			for (int i = 0; i < count; i++) {
				JSONObject o = addr_data.getJSONObject(i);
				b.putString(o.getString("sn"), o.getString("detail_address"));
			}
		}
		if (obj.has("share")) {
			JSONArray addr_data = obj.getJSONArray("share");
			int count = addr_data.length();
			for (int i = 0; i < count; i++) {
				JSONObject o = addr_data.getJSONObject(i);
				b.putString(o.getString("sn"), o.getString("detail_address"));
			}
		}
	}
	
	/**
	 * Every key is required. The first missing key throws JSONException after the earlier keys
	 * have already been copied into data.
	 */
	protected void deviceDetail(JSONObject obj) throws JSONException {
		data.putString("sn", obj.getString("sn"));
		data.putString("industry_main", obj.getString("industry_main"));
		data.putString("industry_sub", obj.getString("industry_sub"));
		data.putString("province", obj.getString("province"));
		data.putString("city", obj.getString("city"));	
		data.putString("section", obj.getString("section"));
		data.putString("shop_name", obj.getString("shop_name"));
		data.putString("detail_address", obj.getString("detail_address"));
		data.putString("first_used_time", obj.getString("first_used_time"));
		data.putString("last_update_time", obj.getString("last_update_time"));
	}
	
	/**
	 * Hashes the string's bytes in the platform default charset and hex-encodes the 16-byte digest
	 * into 32 lowercase characters. Returns null if anything throws.
	 */
	public static final String MD5(String s) {
		char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7',   
				'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		String digestStr = null;
		try {
			byte[] btInput = s.getBytes();
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(btInput);
			byte[] digest = mdInst.digest();
			int j = digest.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i ++) {
				byte byte0 = digest[i];
				// The byte is sign-extended to an int, and the mask keeps only the high nibble.
				// For 0xA7 (-89), 0xFFFFFFA7 >>> 4 & 0xf gives 0xA and the low mask gives 7, so
				// the byte becomes "a7".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			digestStr = new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return digestStr;
	}
	
}
