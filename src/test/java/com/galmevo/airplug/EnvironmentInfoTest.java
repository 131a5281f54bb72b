package com.galmevo.airplug;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.DeviceAccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentInfoTest {

	@Test
	public void weatherStripOpensTheGatewaysWeather() {
		// the areas tab of the gateway's dashboard shows the strip in place of its title
		int handle = DeviceAccount.loginOnPage("900100000000", "123456").getIntExtra("handle", 0);
		AreaActivity areas = Robolectric.buildActivity(AreaActivity.class, new Intent().putExtra("handle", handle).putExtra("ShowTitle", false)).setup().get();
		areas.findViewById(R.id.LinearLayout_page_equipment_list_envinfo).performClick();
		Intent it = shadowOf(areas).getNextStartedActivity();
		assertEquals(EnvironmentInfo.class.getName(), it.getComponent().getClassName());

		EnvironmentInfo env = Robolectric.buildActivity(EnvironmentInfo.class, it).setup().get();
		assertEquals("Shenzhen", ((TextView) env.findViewById(R.id.text_city)).getText().toString());
		assertEquals("60%", ((TextView) env.findViewById(R.id.text_title_humidity)).getText().toString());
	}
}
