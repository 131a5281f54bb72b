package com.galmevo.rf.sfswitch;

import android.content.Intent;
import android.os.Looper;

import com.galmevo.airplug.R;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SFSwitchTabActivityTest {

	@Test
	public void tappingSecondGangTurnsItOnBesideTheFirst() {
		Obj sw = RfGateway.slave(300100000037L);
		Intent it = new Intent().putExtra("handle", sw.handle).putExtra("sn", sw.sn);
		SFSwitchTabActivity tab = Robolectric.buildActivity(SFSwitchTabActivity.class, it).setup().get();
		MlSwitchCtrlPanelActivity panel = TabPage.open(tab.getTabHost(), 0, MlSwitchCtrlPanelActivity.class);
		panel.findViewById(R.id.txtv_ml_switch2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ClibNative.Call call = RfGateway.lastCall("ClRFDevComCtrl");
		assertEquals(sw.handle, call.args[0]);
		assertEquals((byte) 3, call.args[4]);
		assertTrue(panel.findViewById(R.id.txtv_ml_switch2).isSelected());
	}
}
