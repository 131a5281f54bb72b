package com.galmevo.airplug;

import android.content.Intent;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import testutil.DeviceAccount;

@RunWith(RobolectricTestRunner.class)
public class H8DebugTest {
	static void dump(android.view.View v, String ind) {
		if (v instanceof android.widget.TabHost) System.out.println("DBG TH " + System.identityHashCode(v) + " " + org.robolectric.util.ReflectionHelpers.getField(v, "mTabSpecs"));
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind);
	}
	@Test
	public void dbg() {
		DevInfo dev = DeviceAccount.login("900100000016");
		System.out.println("DBG dev " + dev + " handle " + (dev == null ? 0 : dev.handle) + " airPlug " + (dev == null ? null : dev.airPlug));
		System.out.println("DBG lookup " + MyUtils.getDevByHandle(dev.handle, false));
		System.out.println("DBG net " + com.ixnezo.utils.SystemInfo.getInstance().netState);
		org.robolectric.android.controller.ActivityController<AirPlugTabActivity> c = Robolectric.buildActivity(AirPlugTabActivity.class,
				new Intent().putExtra("handle", dev.handle));
		AirPlugTabActivity tab = c.get();
		c.create();
		dump(tab.getWindow().getDecorView(), "");
		System.out.println("DBG field " + System.identityHashCode(tab.tabHost));
		System.out.println("DBG after create " + org.robolectric.util.ReflectionHelpers.getField(tab.tabHost, "mTabSpecs"));
		c.start();
		System.out.println("DBG after start " + org.robolectric.util.ReflectionHelpers.getField(tab.tabHost, "mTabSpecs"));
		c.postCreate(null).resume().visible();
		System.out.println("DBG after resume " + org.robolectric.util.ReflectionHelpers.getField(tab.tabHost, "mTabSpecs"));
		System.out.println("DBG cur " + tab.getLocalActivityManager().getCurrentActivity() + " toast " + ShadowToast.getTextOfLatestToast());
		android.app.Activity a = tab.getLocalActivityManager().getActivity(tab.getString(R.string.v3_tab_control));
		System.out.println("DBG same " + (tab.tabHost == tab.getTabHost()) + " n " + tab.tabHost.getTabWidget().getTabCount() + " cv " + tab.tabHost.getCurrentView());
		System.out.println("DBG specs " + org.robolectric.util.ReflectionHelpers.getField(tab.tabHost, "mTabSpecs") + " widget " + tab.tabHost.getTabWidget() + " cur " + tab.currentPage + " finishing " + tab.isFinishing());
		System.out.println("DBG tabs " + tab.getTabHost().getTabWidget().getTabCount() + " cur " + tab.getTabHost().getCurrentTab() + " act " + a);
		if (a != null) System.out.println("DBG finishing " + a.isFinishing());
	}
}
