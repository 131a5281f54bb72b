/*
 * Sets the Wi-Fi state that Robolectric's WifiManager reports: the enabled flag, and a connection
 * whose SSID is the given one and whose network id is 1.
 */
package testutil;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.robolectric.Shadows.shadowOf;

/** The phone's Wi-Fi, as the pages that configure devices read it. */
public class PhoneWifi {

	/** Puts the phone on the network ssid, with Wi-Fi turned on or off. */
	public static void join(String ssid, boolean wifiOn) {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// The enabled flag and the connection info are set independently, so Wi-Fi can read as off
		// while the connection still names ssid.
		wifi.setWifiEnabled(wifiOn);
		// WifiInfo has no public constructor, so the shadow makes it; network id 1 makes the
		// connection read as a joined network, where -1 means none.
		WifiInfo home = ShadowWifiInfo.newInstance();
		shadowOf(home).setSSID(ssid);
		shadowOf(home).setNetworkId(1);
		shadowOf(wifi).setConnectionInfo(home);
	}
}
