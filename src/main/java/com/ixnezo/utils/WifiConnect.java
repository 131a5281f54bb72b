/*
 * Wraps the system WifiManager, taken from the application context. It reports Wi-Fi state, the
 * current network's name and bytes, and a network's band and security, read from the current
 * connection or the last scan. saveCurwificonfig records the current network id. stratWifiAp turns
 * Wi-Fi off and opens the hotspot through setWifiApEnabled, which reaches the framework method by
 * reflection. closeWifiAp closes the hotspot, and openWifi then turns Wi-Fi on and rejoins the
 * saved network. The saved id lives only in this instance, so the same object must be used from
 * saving through to reopening.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The phone's Wi-Fi as the configuration pages need it: state and current network, the
 * network's band and security, and switching between Wi-Fi and the phone's hotspot (restoring the
 * network saved before).
 */
public class WifiConnect {
	/** What getSSID gives when the phone is on no network. */
	public static final String NO_SSID = "NULL";
	/**
	 * Frequencies are in MHz, and anything above this counts as 5 GHz: 5180 does, 2437 does not.
	 */
	private static final int MIN_5G_FREQ = 4900;

	private final WifiManager wifiManager;
	/**
	 * -1 means nothing is saved, the same value the platform gives as the network id when the
	 * phone is not connected.
	 */
	private int savedNetworkId = -1;

	public WifiConnect(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** One of WifiManager.WIFI_STATE_*, e.g. 3 (enabled). */
	public int checkState() {
		return wifiManager.getWifiState();
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	/** The name of the network the phone is on, without quotes, or "NULL". */
	public String getSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		// A network id of -1 means the phone is on no network, even when an SSID is reported.
		if (info == null || info.getSSID() == null || info.getNetworkId() == -1) {
			return NO_SSID;
		}
		String ssid = info.getSSID();
		// The platform wraps names it can read as text in double quotes, so "\"Home\"" becomes
		// Home; other names are returned as they are.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** The bytes of the current network's name as the access point sends them, or null. */
	public byte[] getOctetSSid() {
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || info.getNetworkId() == -1) {
			return null;
		}
		// From API 33 the raw octets of the name are read; earlier versions fall back to the UTF-8
		// bytes of the unquoted name.
		if (Build.VERSION.SDK_INT >= 33 && info.getWifiSsid() != null) {
			return info.getWifiSsid().getBytes();
		}
		try {
			return getSSID().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** Whether the network of that name works in the 5 GHz band, which the devices cannot join. */
	public boolean isIn5GFreq(String ssid) {
		WifiInfo info = wifiManager.getConnectionInfo();
		// For the network the phone is on, the live frequency decides. Otherwise the first scan
		// result with that name decides, and a name missing from the scan gives false.
		if (info != null && ssid != null && ssid.equals(getSSID())) {
			return info.getFrequency() > MIN_5G_FREQ;
		}
		ScanResult result = findScanResult(ssid);
		return result != null && result.frequency > MIN_5G_FREQ;
	}

	/** The security of the network as scanned, e.g. "[WPA2-PSK-CCMP][ESS]", or null. */
	public String getCurwifiConfigInfo(String ssid) {
		ScanResult result = findScanResult(ssid);
		return result == null ? null : result.capabilities;
	}

	/** Keeps the current network, for openWifi to go back to. */
	public void saveCurwificonfig() {
		WifiInfo info = wifiManager.getConnectionInfo();
		// Only a real network is kept; when the phone is not connected, any earlier saved id
		// stays.
		if (info != null && info.getNetworkId() != -1) {
			savedNetworkId = info.getNetworkId();
		}
	}

	/** Turns Wi-Fi off and opens the phone's hotspot with this name and WPA2 password; where none opens, Wi-Fi goes back on. */
	public boolean stratWifiAp(String ssid, String password) {
		// Wi-Fi is turned off before the hotspot is requested.
		wifiManager.setWifiEnabled(false);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		config.preSharedKey = password;
		// The hotspot uses WPA-PSK key management with the given password.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		boolean opened = setWifiApEnabled(config, true);
		if (!opened) {
			// If the hotspot did not open, Wi-Fi is turned back on so the phone is not left with
			// neither.
			wifiManager.setWifiEnabled(true);
		}
		return opened;
	}

	public boolean closeWifiAp() {
		return setWifiApEnabled(null, false);
	}

	/** Turns Wi-Fi on and joins the network saved by saveCurwificonfig, if any. */
	public boolean openWifi() {
		// Wi-Fi is switched on only if it is off. Passing true to enableNetwork disables the other
		// networks, so the phone joins the saved one.
		boolean ok = wifiManager.isWifiEnabled() || wifiManager.setWifiEnabled(true);
		if (ok && savedNetworkId != -1) {
			wifiManager.enableNetwork(savedNetworkId, true);
		}
		return ok;
	}

	private ScanResult findScanResult(String ssid) {
		// getScanResults gives the results of the last scan without starting a new one; the first
		// entry with exactly that name wins.
		List<ScanResult> results = wifiManager.getScanResults();
		if (results == null || ssid == null) {
			return null;
		}
		for (ScanResult r : results) {
			if (ssid.equals(r.SSID)) {
				return r;
			}
		}
		return null;
	}

	/** The hotspot switch the framework keeps to itself (WifiManager.setWifiApEnabled). */
	private boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
		try {
			// The method is looked up on every call; when it is missing, NoSuchMethodException is
			// handled below.
			Method method = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			return (Boolean) method.invoke(wifiManager, config, enabled);
		} catch (Exception e) {
			Log.Comm.e("set wifi ap " + enabled + " failed", e);
			// a platform without the switch opened no hotspot, so there is none to close
			return !enabled && e instanceof NoSuchMethodException;
		}
	}
}
