package com.galmevo.rf.freedompaster;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfWukongInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class RFWuKongTabActivityTest {

	private static GridView grid(View v) {
		if (v instanceof GridView) {
			return (GridView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GridView g = grid(((ViewGroup) v).getChildAt(i));
			if (g != null) {
				return g;
			}
		}
		return null;
	}

	@Test
	public void powerKeyTurnsTheAirConditionerOn() {
		Obj remote = RfGateway.slave(300100000065L);
		RFWuKongPanelActivity panel = TabPage.ofSlave(remote, RFWuKongTabActivity.class, 0, RFWuKongPanelActivity.class);
		GridView g = grid(panel.getWindow().getDecorView());
		ListAdapter a = g.getAdapter();
		for (int p = 0; p < a.getCount(); p++) {
			if (Integer.valueOf(1).equals(a.getItem(p))) {
				a.getView(p, null, g).performClick();
			}
		}
		assertArrayEquals(new Object[] {remote.handle, RfWukongInfo.CT_WK_ONOFF, (byte) 1},
				RfGateway.lastCall("ClRfAirIrCtrl").args);
	}
}
