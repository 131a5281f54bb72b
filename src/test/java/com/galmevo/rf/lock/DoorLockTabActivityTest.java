package com.galmevo.rf.lock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.AnimSwitchView;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = testutil.ShadowSdkSandboxActivityAuthority.class)
public class DoorLockTabActivityTest {

	@Test
	public void lockSwitchSendsLockCommandWithLockHandle() {
		Obj lock = RfGateway.slave(300100000035L);
		Intent it = new Intent().putExtra("handle", lock.handle).putExtra("sn", lock.sn);
		DoorLockTabActivity tab = Robolectric.buildActivity(DoorLockTabActivity.class, it).setup().get();
		System.out.println("DBG cur=" + tab.getTabHost().getCurrentTab() + " content=" + tab.getTabHost().getTabContentView().getChildCount() + " act=" + tab.getLocalActivityManager().getCurrentActivity() + " same=" + (tab.tabHost == tab.getTabHost()));
		System.out.println("DBG a0=" + tab.getLocalActivityManager().getActivity(tab.getString(R.string.gatelock_control)) + " tag=" + tab.getTabHost().getCurrentTabTag() + " tw=" + tab.getTabHost().getTabWidget().getChildCount());
		Activity panel = (Activity) tab.getTabHost().getCurrentView().getContext();
		AnimSwitchView sw = (AnimSwitchView) panel.findViewById(R.id.gatelock_switch);
		float x = sw.getWidth() * 0.9f, y = sw.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		Canvas c = new Canvas(Bitmap.createBitmap(sw.getWidth(), sw.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 100; i++) {
			sw.draw(c);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ClibNative.Call call = RfGateway.lastCall("ClRFDoorLockCtrl");
		assertNotNull(call);
		assertEquals(lock.handle, call.args[0]);
		assertEquals(false, call.args[3]);
	}
}
