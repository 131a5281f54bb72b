package com.galmevo.airplug;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.detect.DetectActivity;
import com.galmevo.eplug.EPlugContralActivity;
import com.galmevo.eplug.JnbInterTabActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.MenuRow;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K1 and K4: the app settings opened from the home drawer. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingsActivityTest {

	/** A finger on the first start's guide, then on the home's menu button, then on the drawer's "System settings" row, whose word shows within the row. */
	private SystemSettingsActivity openFromDrawer() {
		AppStart.service();
		LinkageTabActivity home = Robolectric.buildActivity(LinkageTabActivity.class).setup().get();
		Views.touch(home.findViewById(R.id.imgv_full_screen_img));
		Views.frames(home.getWindow().getDecorView(), 1000);
		Views.touch(home.findViewById(R.id.Button_custom_title_back));
		Views.frames(home.getWindow().getDecorView(), 1000);
		ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.explv_main_page_more_menu_linkage);
		View title = Views.withText(menu, home.getString(R.string.sys_settings_config));
		Views.rowShowing(title);
		Views.touch(title);
		Intent next = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(SystemSettingsActivity.class, next).setup().get();
	}

	@Test
	public void temperatureUnitIsSaved() {
		SystemSettingsActivity page = openFromDrawer();
		page.findViewById(R.id.rel_temp_fah).performClick();
		assertEquals(2, Config.getInstance(page).getTempUnit());
		page.findViewById(R.id.rel_temp_centi).performClick();
		assertEquals(1, Config.getInstance(page).getTempUnit());
	}

	/** Only the current language's row shows its tick. */
	@Test
	public void onlyTheCurrentLanguageIsTicked() {
		SystemSettingsActivity page = openFromDrawer();
		assertEquals(View.VISIBLE, page.findViewById(R.id.img_lan_en).getVisibility());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.img_lan_cn).getVisibility());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.img_lan_fr).getVisibility());
	}

	/** K1: the settings an e-plug's menu opens set the socket's LED mode; only the mode chosen by its row's word shows its tick, with a drawable. */
	@Test
	public void ledModeIsSetOnTheEPlug() {
		DevInfo dev = DeviceAccount.login("900100000021");
		EPlugContralActivity panel = TabPage.open(JnbInterTabActivity.class, new Intent().putExtra("handle", dev.handle), 0, EPlugContralActivity.class);
		MenuRow.tap(panel, R.string.system_settings);
		SystemSettingsActivity page = Robolectric.buildActivity(SystemSettingsActivity.class, shadowOf(panel).getNextStartedActivity()).setup().get();
		assertFalse(page.findViewById(R.id.img_air_led_mode_off).isShown());
		Views.touch(Views.withText(page.getWindow().getDecorView(), "Smart")); // the smart row, by its word
		assertEquals(page.getString(R.string.v3_led_mode_smart), ((TextView) page.findViewById(R.id.view_air_led_mode_val)).getText().toString());
		ImageView tick = (ImageView) page.findViewById(R.id.img_air_led_mode_smart);
		assertTrue(tick.isShown());
		assertNotNull(tick.getDrawable());
		assertTrue(tick.getWidth() > 0);
		assertFalse(page.findViewById(R.id.img_air_led_mode_on).isShown());
		assertEquals("[" + dev.handle + ", 2]", Arrays.toString(RfGateway.lastCall("ClEbCtrlLedPower").args));
	}

	/** The LED mode title's tap folds its three mode rows away. */
	@Test
	public void ledModeTitleHidesTheModeRows() {
		SystemSettingsActivity page = openFromDrawer();
		page.findViewById(R.id.linearlayout_ledmode_title).performClick();
		assertFalse(page.findViewById(R.id.linearlayout_ledmode_item1).isShown());
	}

	@Test
	public void debugDetectTurnsOnTheSdkAndOffersTheNetworkCheck() {
		SystemSettingsActivity page = openFromDrawer();
		page.findViewById(R.id.cb_detect).performClick();
		assertEquals(true, RfGateway.lastCall("ClDevndDebugSet").args[0]);
		page.findViewById(R.id.rel_detect_network).performClick();
		assertEquals(DetectActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	/** The logs posted while the upload server can't be reached: the failure is said once. */
	@Test
	public void logPostThatFailsSaysSoOnce() throws Exception {
		SystemSettingsActivity page = openFromDrawer();
		page.findViewById(R.id.cb_detect).performClick();
		File logs = new File(page.getFilesDir(), page.getPackageName() + "/log");
		logs.mkdirs();
		Files.write(new File(logs, "app.log").toPath(), "started".getBytes());
		page.findViewById(R.id.img_detect_put).performClick();
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			View ok = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok);
			if (ok != null && ok.isShown()) {
				ok.performClick(); // the size of the zip, confirmed
			}
		}
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(page.getString(R.string.sys_settings_detect_upload_fail), ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.cb_detect).performClick(); // debugging off again, as the other tests find it
	}
}
