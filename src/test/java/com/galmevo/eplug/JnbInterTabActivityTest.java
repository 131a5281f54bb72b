/*
 * Drives the socket tab page JnbInterTabActivity, where tab 0 is the control panel
 * EPlugContralActivity and tab 1 the months of electricity use. The switch tests log in as the
 * socket or take an RF socket slave, click the switch and wait out the delayed send. They read the
 * last recorded control call, then open the page again to see the off state kept. The month tests
 * check twelve months, the intent for the last one, and a month's total summed from its days with
 * use.
 */
package com.galmevo.eplug;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.AirPlugElecticMonthsInfoActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.devtype.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import testutil.DeviceAccount;
import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JnbInterTabActivityTest {

	@Test
	public void switchTurnsTheSocketOff() throws InterruptedException {
		DevInfo dev = DeviceAccount.login("900100000021");
		EPlugContralActivity panel = TabPage.open(JnbInterTabActivity.class,
				new Intent().putExtra("handle", dev.handle), 0, EPlugContralActivity.class);
		panel.findViewById(R.id.rl_switch).performClick();
		// the page sends only once its delay has passed on the wall clock
		Thread.sleep(700);
		// The sleep lets real time pass. idleFor then runs the main looper's tasks that are due
		// within a second of its own clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ClibNative.Call call = RfGateway.lastCall("ClEbCtrlWork");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		// The call must carry the logged-in socket's handle and false for off.
		assertEquals(false, call.args[1]);
		// the socket stays off: the page opened again shows it so
		panel = TabPage.open(JnbInterTabActivity.class, new Intent().putExtra("handle", dev.handle), 0, EPlugContralActivity.class);
		assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_power_off).getVisibility());
	}

	@Test
	public void electricityTabListsTheMonthsAndOpensOne() {
		DevInfo dev = DeviceAccount.login("900100000021");
		AirPlugElecticMonthsInfoActivity months = TabPage.open(JnbInterTabActivity.class,
				new Intent().putExtra("handle", dev.handle), 1, AirPlugElecticMonthsInfoActivity.class);
		ListView list = (ListView) months.findViewById(R.id.list_elec_months);
		// One row per month, twelve in all.
		assertEquals(12, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(0).toString().contains("1.5"));

		// Position 11 is the last of the twelve rows. The intent's month is 1-based, so it must be
		// 12.
		list.performItemClick(null, 11, 11);
		Intent it = shadowOf(months).getNextStartedActivity();
		assertEquals(JnbInterElecMonthActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(dev.handle, it.getIntExtra("handle", 0));
		assertEquals(12, it.getIntExtra("month", 0));
		JnbInterElecMonthActivity page = Robolectric.buildActivity(JnbInterElecMonthActivity.class, it).setup().get();
		assertTrue(page.getTitleString().endsWith("December"));
	}

	@Test
	public void monthTotalsOnlyTheDaysWithUse() {
		DevInfo dev = DeviceAccount.login("900100000021");
		// the model's three days of use (100, 120 and 90 Wh) end on 24 November 2016
		Intent it = new Intent().putExtra("handle", dev.handle).putExtra("year", 2016).putExtra("month", 11);
		JnbInterElecMonthActivity page = Robolectric.buildActivity(JnbInterElecMonthActivity.class, it).setup().get();
		// The expected text is 100 + 120 + 90 = 310 Wh, shown as 0.31 kWh with two decimals. Days
		// without use add nothing.
		assertEquals("0.31", ((TextView) page.findViewById(R.id.txtv_jnbinterelec_power)).getText().toString());
	}

	@Test
	public void rfSocketRowOpensTheSocketWhoseSwitchTurnsItOff() throws InterruptedException {
		Obj socket = RfGateway.slave(300100000048L);
		BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
		Bundle b = new Bundle();
		b.putInt("handle", socket.handle);
		b.putLong("sn", socket.sn);
		// The started intent carries the handle and sn from the bundle, and is reused for both
		// openings of the tab page.
		ShareData.getDevTypeCallback().gotoControlPage(30, 48, home, b); // the home row's tap
		Intent it = shadowOf(home).getNextStartedActivity();
		EPlugContralActivity panel = TabPage.open(JnbInterTabActivity.class, it, 0, EPlugContralActivity.class);
		panel.findViewById(R.id.rl_switch).performClick();
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The RF socket is switched through ClKaiteRfCtrl rather than ClEbCtrlWork. The two byte
		// arguments are checked exactly as given.
		ClibNative.Call call = RfGateway.lastCall("ClKaiteRfCtrl");
		assertEquals(socket.handle, call.args[0]);
		assertEquals((byte) 0x43, call.args[1]);
		assertEquals((byte) 0, call.args[2]);
		// Opening again with the same intent shows whether the off state was kept for this slave.
		panel = TabPage.open(JnbInterTabActivity.class, it, 0, EPlugContralActivity.class);
		assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_power_off).getVisibility());
	}
}
