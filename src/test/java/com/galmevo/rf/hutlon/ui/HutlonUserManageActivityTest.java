package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.widget.GridView;

import com.galmevo.airplug.R;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HutlonUserManageActivityTest {

	/** The page is made again, as after a turn of the screen: its grid still shows the lock's two users, and a tap opens one. */
	@Test
	public void usersStayAfterThePageIsMadeAgain() {
		AppStart.service();
		Obj lock = RfGateway.slave(300100000049L);
		HutlonUserManageActivity page = Robolectric.buildActivity(HutlonUserManageActivity.class,
				new Intent().putExtra("handle", lock.handle)).setup().recreate().get();
		GridView grid = (GridView) page.findViewById(R.id.user_manager);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(UserDetailsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
