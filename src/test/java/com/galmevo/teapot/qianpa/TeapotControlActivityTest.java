package com.galmevo.teapot.qianpa;

import android.content.Intent;
import android.os.Looper;

import com.galmevo.airplug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeapotControlActivityTest {

	// The sample model has no teapot, so the control tab is opened as the device's page opens it, with no device status.
	@Test
	public void sceneGridShowsTheBuiltInScenesAndTheAddItem() {
		AppStart.service();
		TeapotControlActivity page = TabPage.open(TeapotTabActivity.class, new Intent().putExtra("handle", 0), 0, TeapotControlActivity.class);
		shadowOf(Looper.getMainLooper()).idle();

		String first = page.getResources().getStringArray(R.array.tea_scene_defualts)[0];
		assertNotNull(Views.withText(page.findViewById(R.id.customGridView), first));
		assertNotNull(Views.withText(page.findViewById(R.id.customGridView), "添加"));
	}
}
