package com.galmevo.airplug;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.HealthMeasureData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HealthMeasurCharActivityTest {

	/** Logs the gateway in, opens its health page and taps the member at row; returns the member's chart page. */
	private static HealthMeasurCharActivity charts(int row) {
		int handle = DeviceAccount.loginOnPage("900100000000", "123456").getIntExtra("handle", 0);
		HealthActivity health = Robolectric.buildActivity(HealthActivity.class, new Intent().putExtra("handle", handle)).setup().get();
		AppStart.settle();
		ListView members = (ListView) health.findViewById(R.id.list);
		members.getAdapter().getView(row, null, members).findViewById(R.id.rel_list_defualt).performClick();
		HealthMeasurCharActivity page = Robolectric.buildActivity(HealthMeasurCharActivity.class, shadowOf(health).getNextStartedActivity()).setup().get();
		AppStart.settle();
		return page;
	}

	@Test
	public void memberChartsShowTheMeasurements() {
		HealthMeasurCharActivity page = charts(0);
		assertTrue(((ListView) page.findViewById(R.id.listview_measure_page)).getAdapter().getCount() > 0);
	}

	@Test
	public void memberWithoutMeasurementsIsToldSo() {
		HealthMeasurCharActivity page = charts(1);
		assertEquals(page.getString(R.string.health_no_data), ShadowToast.getTextOfLatestToast());
	}

	/** L6: the dates the search is for are picked from the calendar. */
	@Test
	public void searchDatesArePicked() {
		HealthMeasurCharActivity page = charts(0);
		page.findViewById(R.id.date_set_measure_page_start).performClick();
		pick(2016, 10, 20);
		page.findViewById(R.id.date_set_measure_page_end).performClick();
		pick(2016, 10, 27);
		assertEquals("2016-11-20", ((TextView) page.findViewById(R.id.date_set_measure_page_start)).getText().toString());
		assertEquals("2016-11-27", ((TextView) page.findViewById(R.id.date_set_measure_page_end)).getText().toString());
	}

	/** L6: a search without dates is refused with a toast; one for a day without measurements (Ann's are of 24 and 25 November 2016) finds none. */
	@Test
	public void searchIsForThePickedDates() {
		HealthMeasurCharActivity page = charts(0);
		page.findViewById(R.id.date_set_measure_page_search).performClick();
		assertEquals(page.getString(R.string.health_emputy_date), ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.date_set_measure_page_start).performClick();
		pick(2016, 10, 1);
		page.findViewById(R.id.date_set_measure_page_end).performClick();
		pick(2016, 10, 1);
		page.findViewById(R.id.date_set_measure_page_search).performClick();
		AppStart.settle();
		assertEquals(page.getString(R.string.health_no_data), ShadowToast.getTextOfLatestToast());
	}

	/** Sets the open calendar to the day and confirms it. */
	private static void pick(int year, int month, int day) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** L6: a chart opens its measurements, weights in kilograms; a long press on one offers to delete it, and the list is fetched again without it. */
	@Test
	public void longPressDeletesAMeasurement() {
		HealthMeasurCharActivity chart = charts(0);
		ListView charts = (ListView) chart.findViewById(R.id.listview_measure_page);
		charts.getAdapter().getView(0, null, charts).findViewById(R.id.list_style7_coordinates).performClick();
		HealthMeasurDataActivity page = Robolectric.buildActivity(HealthMeasurDataActivity.class, shadowOf(chart).getNextStartedActivity()).setup().get();
		AppStart.settle();
		ListView list = (ListView) page.findViewById(R.id.list);
		int before = list.getAdapter().getCount();
		assertEquals("  60.5 kg", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_list_defualt_desp1)).getText().toString());
		list.getAdapter().getView(0, null, list).findViewById(R.id.rel_list_defualt).performLongClick();
		Family.first(Views.overlay(page), ListView.class).performItemClick(null, 0, 0); // its one item, "delete"
		AppStart.settle();
		assertNotNull(RfGateway.lastCall("ClMeasureDelete"));
		assertEquals(before - 1, list.getAdapter().getCount());
	}

	/** A blood pressure record shows the high reading on the high line, rated by its own limits: 150 is high, 80 normal. */
	@Test
	public void bloodPressureShowsEachReadingOnItsLine() {
		int handle = DeviceAccount.loginOnPage("900100000000", "123456").getIntExtra("handle", 0);
		HealthMeasurDataActivity page = Robolectric.buildActivity(HealthMeasurDataActivity.class,
				new Intent().putExtra("handle", handle).putExtra("id", 1).putExtra("type", 3)).setup().get();
		AppStart.settle();
		HealthMeasureData m = new HealthMeasureData();
		m.hdt = 3;
		m.pressure_high = 1500;
		m.pressure_low = 800;
		m.plus = 700;
		page.getListData(new HealthMeasureData[] {m}); // as event 1105 hands the records over
		ListView list = (ListView) page.findViewById(R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		String lines = ((TextView) row.findViewById(R.id.txt_list_defualt_desp2)).getText().toString();
		assertTrue(lines, lines.startsWith("  " + page.getString(R.string.health_h_press_unit) + "：150.0 mmHg\n  " + page.getString(R.string.health_l_press_unit) + ":80.0mmHg"));
		assertTrue(((TextView) row.findViewById(R.id.txt_list_defualt_state)).getText().toString().startsWith("偏高\n正常"));
	}
}
