/*
 * Receives connectivity and screen broadcasts and records the results in the shared SystemInfo
 * singleton. On a connectivity change it classifies the active network as disabled, Wi-Fi, or a
 * 2G, 3G or 4G mobile tier, and when a Handler has been set through setCallback it posts that
 * state as a NETWORK_STATE_HANDLE_MSG message carrying the value under NETWORK_STATE_KEY. Screen
 * on, off and user-present broadcasts only update the stored screen state.
 */
package com.galmevo.airplug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ixnezo.utils.SystemInfo;

public class SystemInfoBroadcast extends BroadcastReceiver {
	private static String TAG = "SystemInfoBroadcast";


	public static final int NETWORK_STATE_HANDLE_MSG = 0x00010001;
	public static final String NETWORK_STATE_KEY = "net_state";
	private Handler callbackHandler;
	
	/**
	 * Last Wi-Fi SSID reported to the handler; cleared while the active network is mobile, so any
	 * SSID seen after that counts as new.
	 */
	private String old_ssid;
	public void setCallback(Handler handler)
	{
		callbackHandler = handler;
	}
	public void resetCallback()
	{
		callbackHandler = null;
	}
	/**
	 * Callers must check callbackHandler first, since the message is obtained from it directly.
	 */
	private void sendStateMsgToHandler(int state)
	{
		final Bundle data = new Bundle();
		data.putInt(NETWORK_STATE_KEY, state);
		Message msg = callbackHandler.obtainMessage();
		msg.what = NETWORK_STATE_HANDLE_MSG;
		msg.setData(data);
		callbackHandler.sendMessage(msg);
	}
	public SystemInfoBroadcast() {
	     super();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean changed = false;
		String action = intent.getAction();
		SystemInfo sysInfo = SystemInfo.getInstance();
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
        	int cur_net_state = getCurrentNetType(context);
        	// Compared before storing, so changed reflects the value the singleton held from the
        	// previous broadcast.
        	changed = sysInfo.netState != cur_net_state;
        	sysInfo.netState = cur_net_state;
        	if(callbackHandler != null)
        	{
        		if(!changed && cur_net_state == SystemInfo.NET_STATE_WOKE_WIFI )
        		{//网络状态没有变化，但是ssid发生变化
        			// A null on either side also counts as a switch. After mobile to Wi-Fi the
        			// state change is reported but old_ssid stays null, so the next Wi-Fi
        			// broadcast sends disabled, then Wi-Fi, and records the SSID.
        			if(sysInfo.wifiSSID == null || old_ssid == null || !sysInfo.wifiSSID.equals(old_ssid))
        			{//先通知UI中立即断开连接
        				sendStateMsgToHandler(SystemInfo.NET_STATE_DISABLED);
        				changed = true;
        				old_ssid = sysInfo.wifiSSID;
        			}
        		}
        		if(changed)
        		{
        			sendStateMsgToHandler(cur_net_state);
        		}
        	}
        }
        // Screen actions are checked separately from connectivity, and each one sets its own
        // screen_state value.
        if (Intent.ACTION_SCREEN_ON.equals(action)){
        	sysInfo.screen_state = SystemInfo.SCREEN_ON;
        } else if(Intent.ACTION_SCREEN_OFF.equals(action)) {
            sysInfo.screen_state = SystemInfo.SCREEN_OFF;
        } else if(Intent.ACTION_USER_PRESENT.equals(action)) {
            sysInfo.screen_state = 3;
        }
	}

	
	public int getCurrentNetType(Context context) {
        // Starts as disabled, which is also the result for an active network that is neither Wi-Fi
        // nor mobile.
        int type = SystemInfo.NET_STATE_DISABLED;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            type = SystemInfo.NET_STATE_DISABLED;
        } else {
            // Cleared for any active network so that only a Wi-Fi connection leaves an SSID, taken
            // from the network's extra info.
            SystemInfo.getInstance().wifiSSID = null;
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                SystemInfo.getInstance().wifiSSID = info.getExtraInfo();
                type = SystemInfo.NET_STATE_WOKE_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                old_ssid = null;
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        type = SystemInfo.NET_STATE_WOKE_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        type = SystemInfo.NET_STATE_WOKE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        type = SystemInfo.NET_STATE_WOKE_4G;
                        break;
                    // Subtypes not listed above fall back to 2G.
                    default:
                        type = SystemInfo.NET_STATE_WOKE_2G;
                        break;
                }
            }
        }

        return type;        
    }
}
