/*
 * Keeps one shared client for the device-sharing server. Callers set the request fields and then
 * call sendPostRequest or one of its wrappers, which packs those fields into a Bundle, wraps it in
 * a FansBoxHttpPacket and queues it. The constructor starts a private Looper thread whose
 * FansboxHttpHandler takes packets one at a time and sends them, so the network work never runs on
 * the caller's thread. Replies arrive on the caller's Handler under the caller's what code. The
 * login name, password and cookie store are static, so other code shares them.
 */
package com.ixnezo.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.apache.http.client.CookieStore;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class FansBoxHttpConnect {
	
	private Thread msgThread;
	
	FansboxHttpHandler fbHandler;
	
	Looper myLooper;
	
	// The share server is a setting (R.string.fansbox_service_url), on this machine
	public static final String SERVICE_URL = CLibApplication.getAppContext().getString(R.string.fansbox_service_url);
	/**
	 * The ACTION_ constants index this array: action 0 picks the first path and action 7 the last.
	 * The two lists must keep the same order and length.
	 */
	public static final String[] URL = {
										SERVICE_URL+"/cgi-bin/app_interface/get_user_share_sn",
										SERVICE_URL+"/cgi-bin/app_interface/get_sn_share_user",
										SERVICE_URL+"/cgi-bin/app_interface/set_share_sn_to_user",
										SERVICE_URL+"/cgi-bin/app_interface/unset_share_sn_to_user",
										SERVICE_URL+"/cgi-bin/app_interface/get_sn_info",
										SERVICE_URL+"/cgi-bin/usersite/login/",
										SERVICE_URL+"/cgi-bin/usersite/logout",
										SERVICE_URL+"/cgi-bin/app_interface/get_user_sn_list",
										};
	public static final int ACTION_SHARED_DEVICES_TO_ME = 0;		//share other user 分享给我的设备
	public static final int ACTION_THIS_DEVICE_SHARED_TO = 1;		//my share to 我的设备分享给
	public static final int ACTION_SHARE_THIS_DEVICE_TO_OTHERS = 2;	//my shared
	public static final int ACTION_DEL_SHAREDEVICE_FROM = 3;
	public static final int ACTION_DEVICE_DETAIL = 4;				//device infomation
	public static final int ACTION_SERVER_LOGIN = 5;
	public static final int ACTION_SERVER_LOGOUT = 6;
	public static final int ACTION_GET_DETAIL_ADDR = 7;
	
	/**
	 * Each code is 1000 plus the action number plus one, so ACTION_SERVER_LOGIN (5) pairs with
	 * 1006. This class never uses them; callers pass in their own what value.
	 */
	public static final int MSG_WHAT = 1000;
	public static final int MSG_WHAT_SHARED_DEVICES_TO_ME = MSG_WHAT + 1;
	public static final int MSG_WHAT_THIS_DEVICE_SHARED_TO = MSG_WHAT + 2;
	public static final int MSG_WHAT_SHARE_THIS_DEVICE_TO_OTHERS = MSG_WHAT + 3;
	public static final int MSG_WHAT_DEL_SHAREDEVICE_FROM = MSG_WHAT + 4;
	public static final int MSG_WHAT_DEVICE_DETAIL = MSG_WHAT + 5;
	public static final int MSG_WHAT_SERVER_LOGIN = MSG_WHAT + 6;
	public static final int MSG_WHAT_SERVER_LOGOUT = MSG_WHAT + 7;
	public static final int MSG_WHAT_GET_DETAIL_ADDR = MSG_WHAT + 8;
	
	/**
	 * Set on every login request in sendPostRequest before the server answers, and read back for
	 * ACTION_GET_DETAIL_ADDR.
	 */
	public static String onlineUser = null;
	public static String onlinePwd = null;
	
	public static CookieStore fansBoxCookieStore = null;
	
	/*
	 * Post data to server
	 */
	private String username;
	/**
	 * These request fields persist between calls, so a value set for one request is reused by
	 * later requests until it is set again.
	 */
	private String device_sn;
	private String is_send_msg;
	private String msg;
	private String userpwd;

	private static FansBoxHttpConnect fbConnect = null;
	
	private FansBoxHttpConnect() {
		// The latch holds the constructor until the worker thread has created fbHandler. Without
		// it, an early sendPostRequest could find fbHandler still null.
		final CountDownLatch ready = new CountDownLatch(1);
		msgThread = new Thread(new Runnable(){
			public void run(){
				// Looper.prepare must run before the Handler is created so the handler binds to
				// this thread's queue.
				Looper.prepare();
				fbHandler = new FansboxHttpHandler();
				myLooper = Looper.myLooper();
				ready.countDown();
				Looper.loop();
			}
		});
		msgThread.start();
		boolean interrupted = false;
		// An interrupt does not cut the wait short. The loop retries until the latch opens and
		// then restores the interrupt flag so the caller still sees it.
		while (true) {
			try {
				ready.await();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}
	
	public static FansBoxHttpConnect getInstance() {
		// Created on first use. Every later call returns the same instance, and with it the same
		// worker thread and request field values.
		if (fbConnect == null) {
			fbConnect = new FansBoxHttpConnect();
		}
		return fbConnect;
	}
	
	public FansBoxHttpPacket sendLoginReq(Context c, Handler handler, int what) {
		return sendPostRequest(c, handler, what, ACTION_SERVER_LOGIN);
	}
	
	public FansBoxHttpPacket sendDeviceShareTo(Context c, Handler handler, int what) {
		return sendPostRequest(c, handler, what, ACTION_THIS_DEVICE_SHARED_TO);
	}	
	
	/*
	 * Send post request to my server
	 */
	public FansBoxHttpPacket sendPostRequest(Context c, Handler handler, int what, int action) {
		// Each action copies only the fields it needs, and an unset field goes in as null.
		// FansBoxHttpPacket.makeSendBuffer then rejects the packet, sends nothing and posts no
		// reply.
		Bundle data = new Bundle();
		switch (action) {
		case ACTION_SHARED_DEVICES_TO_ME:
			data.putString("username", username);
			break;
		case ACTION_THIS_DEVICE_SHARED_TO:
			data.putString("device_sn", device_sn);
			break;
		case ACTION_SHARE_THIS_DEVICE_TO_OTHERS:
			data.putString("username", username);
			data.putString("device_sn", device_sn);
			// The notification is attached only when is_send_msg is non-empty. msg itself may
			// still be null.
			if (is_send_msg != null && !is_send_msg.equals("")) {
				data.putString("is_send_msg", is_send_msg);
				data.putString("msg", msg);
			}
			break;
		case ACTION_DEL_SHAREDEVICE_FROM:
			data.putString("username", username);
			data.putString("device_sn", device_sn);
			break;
		case ACTION_DEVICE_DETAIL:
			data.putString("device_sn", device_sn);
			break;
		case ACTION_SERVER_LOGIN:
			data.putString("username", username);
			data.putString("userpwd", userpwd);	
			// The credentials are recorded before the server answers, so they are kept even when
			// this login fails.
			onlineUser = username;
			onlinePwd = userpwd;
			System.out.println("fansbox send login packet");
			break;
		case ACTION_SERVER_LOGOUT:
			break;
		case ACTION_GET_DETAIL_ADDR:
			// Uses the last login name rather than the username field, so a setUsername call made
			// for sharing does not change whose addresses are fetched.
			data.putString("username", onlineUser);
			break;
		default:
			// An unknown action returns null and queues nothing.
			return null;
		}
		data.putInt("opType", action);
		data.putString("url", URL[action]);
		// The caller gets back the same packet that is queued here and can send it again later
		// with sendPacket.
		FansBoxHttpPacket fhPacket = new FansBoxHttpPacket(c, data, handler, what);
		
		// setWork and sendEmptyMessage always go together. Each MSG_NORMAL message sends exactly
		// one queued packet, so a packet added without a message waits until the next one arrives.
		fbHandler.setWork(fhPacket);
		fbHandler.sendEmptyMessage(FansboxHttpHandler.MSG_NORMAL);
		return fhPacket;
	}

	/*
	 * Relogin server with the stored username and password
	 */
	public void reLogin(Context c, Handler handler, int what) {
		// Builds the same Bundle as the login case of sendPostRequest, but leaves onlineUser and
		// onlinePwd unchanged and returns nothing.
		Bundle data = new Bundle();
		data.putString("username", username);
		data.putString("userpwd", userpwd);
		data.putInt("opType", ACTION_SERVER_LOGIN);
		data.putString("url", URL[ACTION_SERVER_LOGIN]);
		FansBoxHttpPacket fhPacket = new FansBoxHttpPacket(c, data, handler, what);
		
		fbHandler.setWork(fhPacket);
		fbHandler.sendEmptyMessage(FansboxHttpHandler.MSG_NORMAL);
	}	
	
	/*
	 * Send request data to server by post method
	 */
	public void sendPacket(FansBoxHttpPacket packet) {
		// setWork drops a null packet, but the message is still sent, and the handler then only
		// prints that it found no packet.
		fbHandler.setWork(packet);
		fbHandler.sendEmptyMessage(FansboxHttpHandler.MSG_NORMAL);
	}
	
	public void setUsername(String str) {
		this.username = str;
	}
	
	public void setDevice_sn(String str) {
		this.device_sn = str;
	}
	public void setIs_send_msg(String str) {
		this.is_send_msg = str;
	}
	public void setMsg(String str) {
		this.msg = str;
	}
	
	public void setUserpwd(String str) {
		this.userpwd = str;
	}
	
	public void disconnect(Context c) {
		// The cookie store is cleared before the logout request is even queued.
		fansBoxCookieStore = null;
		Bundle data = new Bundle();
		data.putInt("opType", ACTION_SERVER_LOGOUT);
		data.putString("url", URL[ACTION_SERVER_LOGOUT]);
		// The logout reply is addressed to the worker handler itself with MSG_QUIT, which
		// handleMessage ignores, so no caller learns the outcome.
		FansBoxHttpPacket fhPacket = new FansBoxHttpPacket(c, data, fbHandler, FansboxHttpHandler.MSG_QUIT);
		
		fbHandler.setWork(fhPacket);
		fbHandler.sendEmptyMessage(FansboxHttpHandler.MSG_NORMAL);
	}
	
	/**
	 * Runs on the worker thread started by the constructor. The work list is locked because
	 * callers add to it from their own threads while this thread removes from it.
	 */
	static class FansboxHttpHandler extends Handler {
		public static final int MSG_NORMAL = 0;
		public static final int MSG_QUIT = 1;
		
		private ArrayList<FansBoxHttpPacket> workList = new ArrayList<FansBoxHttpPacket>();
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_QUIT:
				break;
			default:
				FansBoxHttpPacket packet = null;
				synchronized (workList) {
					if (workList.size() > 0) {
						// Packets are taken from the front of the list, so they are sent in the
						// order they were queued.
						packet = workList.remove(0);
					}
				}
				if (packet != null) {
					// sendPost blocks this thread for the whole request, so later packets wait
					// behind it.
					packet.sendPost();
				} else {
					System.out.println("FansBoxHttpConnect::Handler:fhPacket is null");
				}
				break;
			}
		}
		public void setWork(FansBoxHttpPacket packet) {
			synchronized (workList) {
				if (packet != null) {
					workList.add(packet);
				}
			}
		}
		/**
		 * After a clear, MSG_NORMAL messages that were already sent find an empty list and only
		 * log.
		 */
		public void clearWorkList() {
			synchronized (workList) {
				workList.clear();
			}			
		}
	}
}
