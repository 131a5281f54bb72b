/*
 * Follows a tap on the siren's centre image to the lamp tab, and checks that a colour touched in a
 * picked picture is sent to the siren as its light state.
 */
package com.galmevo.rf.soundlight;

import android.content.Intent;

import com.galmevo.airplug.R;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Picture;
import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LampTabTest {

	@Test
	public void pictureTabSendsTheTouchedColourToTheSiren() {
		Obj siren = RfGateway.slave(300100000074L);
		SoundLightControlActivity panel = TabPage.open(SoundLightTab.class, new Intent().putExtra("isShowHistory", false)
				.putExtra("handle", siren.handle), 0, SoundLightControlActivity.class);
		panel.findViewById(R.id.rf_soundlight_ctrl_center_img).performClick();
		Intent lamp = shadowOf(panel).getNextStartedActivity();
		// The intent the siren panel started is reused to open the lamp tab, whose page at index 1
		// is the picture colour picker.
		LampPictureColorPickActivity page = TabPage.open(LampTab.class, lamp, 1, LampPictureColorPickActivity.class);
		page.showPickPictureDialog(); // the tab's add button
		// Touching a solid 0xff0000 picture should give red 255, since the top colour byte of that
		// value is 0xff = 255.
		Picture.pickAndTouch(page, 0xff0000, page.findViewById(R.id.img_picture_color_pick));

		RFLightState sent = (RFLightState) RfGateway.lastCall("ClRFLightState").args[1];
		assertEquals(siren.handle, RfGateway.lastCall("ClRFLightState").args[0]);
		assertEquals(255, sent.r);
	}
}
