package com.galmevo.linkage.muduleslist;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.CreateFamilyActivity;
import com.galmevo.linkage.menu.MenuItem;
import com.ixnezo.clib.ClibNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Family;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkageTabActivityTest {

	private LinkageTabActivity home;
	private int familyGroup;

	@Before
	public void startHome() {
		Family.login();
		home = Robolectric.buildActivity(LinkageTabActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < home.mMenuItems.size(); i++) {
			if (home.mMenuItems.get(i).type == MenuItem.Type.SMART_HOME_LIST) {
				familyGroup = i;
			}
		}
		home.mExpLvMenu.expandGroup(familyGroup);
	}

	private void clickFamily(int child) {
		ExpandableListView list = home.mExpLvMenu;
		int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(familyGroup, child));
		list.performItemClick(null, pos, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tappingAFamilyMakesItActive() {
		assertEquals("My Home", home.mMenuChildData.get(familyGroup).get(0).title);
		ClibNative.calls.clear();
		clickFamily(0);
		ClibNative.Call call = RfGateway.lastCall("ClLkCommunitySetActive");
		assertNotNull(call);
		assertEquals(1, call.args[0]);
		assertEquals(1, LinkageManager.getInstance().getCurrentCommunityId());
	}

	@Test
	public void lastFamilyEntryOpensCreateFamily() {
		clickFamily(home.mMenuChildData.get(familyGroup).size() - 1);
		Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(CreateFamilyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("OperationType", 0));
	}
}
