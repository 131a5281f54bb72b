/*
 * Checks the home gateway's weather pages. On the areas tab with its title hidden, clicking the
 * environment strip must start EnvironmentInfo, which shows the gateway's city and humidity.
 * Choosing the first city under the first province on the location page must show a success toast.
 * That choice must also change the city shown once the info page comes back to the front.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.DeviceAccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentInfoTest {

	@Test
	@Config(qualifiers = "zh") // the strip is hidden in English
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

	@Test
	public void cityChosenFromTheListBecomesTheWeathersCity() {
		int handle = DeviceAccount.loginOnPage("900100000000", "123456").getIntExtra("handle", 0);
		// The controller is kept, not just the activity, so the page's lifecycle can be driven
		// again later.
		ActivityController<EnvironmentInfo> info = Robolectric.buildActivity(EnvironmentInfo.class, new Intent().putExtra("handle", handle)).setup();
		info.get().findViewById(R.id.place_incon).performClick();
		// The info page is paused and stopped while the location page is in front, so the later
		// restart and resume replay its return, and the city is checked after that.
		info.pause().stop();
		EnvironmentLocation page = Robolectric.buildActivity(EnvironmentLocation.class, shadowOf(info.get()).getNextStartedActivity()).setup().get();
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.ExpandableListView_page_equipment_list);
		// Guangdong, the province of the gateway's Shenzhen, lists Guangzhou first
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.rel_list_defualt).performClick();
		AppStart.settle();
		assertEquals(page.getString(R.string.common_success), ShadowToast.getTextOfLatestToast());

		info.restart().resume();
		assertEquals("Guangzhou", ((TextView) info.get().findViewById(R.id.text_city)).getText().toString());
	}
}
