/*
 * Each test opens one tab of the sample light's tab host through TabPage.ofSlave. It then reads
 * the RFLightState sent as args[1] of the last ClRFLightState call.
 */
package com.galmevo.rf.light;

import android.view.View;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Family;
import testutil.Picture;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;

/** The picture and scene tabs of a single RF light's RFLightTabActivity. */
@RunWith(RobolectricTestRunner.class)
public class RFLightTabPagesTest {

	@Test
	public void pictureTabSendsTheTouchedColour() {
		Obj light = RfGateway.slave(300100000034L);
		RFLightPictureColorPickActivity page = TabPage.ofSlave(light, RFLightTabActivity.class, 1, RFLightPictureColorPickActivity.class);
		page.showPickPictureDialog(); // the tab's add button
		// The colour given is pure green, 0x00ff00, so the state sent must have g 255 and r 0.
		Picture.pickAndTouch(page, 0x00ff00, page.findViewById(R.id.img_picture_color_pick));

		RFLightState sent = (RFLightState) RfGateway.lastCall("ClRFLightState").args[1];
		assertEquals(255, sent.g);
		assertEquals(0, sent.r);
	}

	@Test
	public void sceneTabTurnsTheLampOnInTheScene() {
		Obj light = RfGateway.slave(300100000034L);
		RFLightScenceActivity page = TabPage.ofSlave(light, RFLightTabActivity.class, 2, RFLightScenceActivity.class);
		ListView list = Family.first(page.getWindow().getDecorView(), ListView.class);
		// Row 8 is matched against the ninth string of air_plug_rf_light_scence. The click goes to
		// the parent of the text view, the row's clickable container.
		String scene = page.getResources().getStringArray(R.array.air_plug_rf_light_scence)[8];
		((View) Views.withText(list.getAdapter().getView(8, null, list), scene).getParent()).performClick();

		RFLightState sent = (RFLightState) RfGateway.lastCall("ClRFLightState").args[1];
		assertEquals(light.handle, RfGateway.lastCall("ClRFLightState").args[0]);
		// The scene at list position 8 sends modeId 2, so the list position and the mode id
		// differ.
		assertEquals(2, sent.modeId);
	}
}
