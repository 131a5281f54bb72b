/*
 * Helpers for the RF gateway of the sample model. They log the gateway in by its device account
 * and find one of its slaves by SN. They open a slave's control page as the device list does, read
 * the calls ClibNative recorded, and tap an RF page's slide switch.
 */
package testutil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.rf.magnetic.AnimSwitchView;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Finds the slaves of the sample model's RF gateway, and the calls the stand-in received. */
public class RfGateway {

	/** Logs the gateway in by its device account, as the app does; returns its slave with this SN. */
	public static Obj slave(long sn) {
		DeviceAccount.login("900100000030");
		return UserManager.getObjBySn(sn, false);
	}

	/** Taps the slave's row as the device list does (handle and sn to its type's control page); returns what that starts. */
	public static Intent row(Obj slave) {
		// A plain BaseActivity acts as the page that starts the control page; its shadow then
		// holds the intent.
		BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
		Bundle b = new Bundle();
		b.putInt("handle", slave.handle);
		b.putLong("sn", slave.sn);
		// The Obj must be a Slave: the casts throw ClassCastException for anything else.
		ShareData.getDevTypeCallback().gotoControlPage(((Slave) slave).dev_type, ((Slave) slave).ext_type, home, b);
		return shadowOf(home).getNextStartedActivity();
	}

	/** The last call of this name that the stand-in received, or null. */
	public static ClibNative.Call lastCall(String name) {
		// Scans from newest to oldest, so the most recent call with this name is the one returned.
		for (int i = ClibNative.calls.size() - 1; i >= 0; i--) {
			if (ClibNative.calls.get(i).name.equals(name)) {
				return ClibNative.calls.get(i);
			}
		}
		return null;
	}

	/** Taps the free end of an RF page's slide switch and draws it until it has slid over. */
	public static void tap(AnimSwitchView sw) {
		// The tap is at 90% of the width and at mid height: for a 100×40 switch, (90, 20).
		float x = sw.getWidth() * 0.9f, y = sw.getHeight() / 2f;
		Views.tap(sw, x, y);
		// Draws onto an off-screen bitmap the size of the switch, 100 times in a row.
		Canvas c = new Canvas(Bitmap.createBitmap(sw.getWidth(), sw.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 100; i++) {
			sw.draw(c);
		}
	}
}
