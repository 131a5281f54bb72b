package com.galmevo.airplug;

import android.content.Intent;
import android.widget.ListView;

import com.ixnezo.clib.ClibNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.DeviceAccount;
import testutil.Family;
import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {

	@Test
	public void sceneTabRunsAConfirmedScene() {
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		assertEquals(MainPageActivity.class.getName(), bridge.getStringExtra("class"));
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
		SceneListActivity page = TabPage.open(main.getTabHost(), 2, SceneListActivity.class);
		ListView list = (ListView) page.findViewById(R.id.list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.rel_list_defualt).performClick();
		assertTrue(Family.clickText(page.getWindow().getDecorView(), page.getString(R.string.scene_exe_info_ok)));

		ClibNative.Call call = RfGateway.lastCall("ClSceneExec");
		assertNotNull(call);
		assertEquals(117440513, call.args[0]);
	}
}
