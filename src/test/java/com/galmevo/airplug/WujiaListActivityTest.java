package com.galmevo.airplug;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.galmevo.eplug.JnbInterTabActivity;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Firmware;
import testutil.Family;
import testutil.MenuRow;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B7: the plain device list follows the family when told the list changed (UpdateDevListReceiver).
 * B5: a device's firmware upgrade from its row; A1: no quitting while it runs. */
@RunWith(RobolectricTestRunner.class)
public class WujiaListActivityTest {

	private HttpServer firmware;

	private static int rows(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		int n = 0;
		for (int g = 0; g < a.getGroupCount(); g++) {
			n += a.getChildrenCount(g);
		}
		return n;
	}

	@After
	public void logout() {
		AppStart.logout(Family.USER);
		if (firmware != null) {
			firmware.stop(0);
			UserManager.sharedUserManager().deleteUserByName("900100000021", (byte) 1);
			UserManager.sharedUserManager().deleteUserByName("900100000016", (byte) 1);
		}
	}

	@Test
	public void youtaiMenuShowsTheLockDirections() {
		AppStart.service();
		Config config = Config.getInstance(RuntimeEnvironment.getApplication());
		config.is_support_group = config.is_support_linkage = false; // the plain list with its own menu, in the Youtai build
		config.setOEMAppVendor("youtai");
		WujiaListActivity page = Robolectric.buildActivity(WujiaListActivity.class, new Intent().putExtra("handle", 0)).setup().get();
		MenuRow.tap(page, R.string.ytlock_more_menu_direct);
		config.is_support_group = config.is_support_linkage = true;
		config.setOEMAppVendor("ixnezo");
		assertTrue(Family.clickText(page.getWindow().getDecorView(), page.getString(R.string.common_ok)));
		assertFalse(Family.clickText(page.getWindow().getDecorView(), page.getString(R.string.common_ok)));
	}

	@Test
	public void listUpdatesOnTheBroadcast() {
		AppStart.service();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WujiaListActivity.class).putExtra("handle", 0);
		WujiaListActivity page = Robolectric.buildActivity(WujiaListActivity.class, intent).setup().get();
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.ExpandableListView_page_equipment_list);
		int lanOnly = rows(list); // the devices the LAN probe found
		Family.login();
		page.sendBroadcast(new Intent("broadcast_intent_action_update_dev_list"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rows(list) > lanOnly); // and now the family's devices
	}

	/** Two saved devices; the socket's new firmware is served at the link the model gives for it (this
	 * machine, port 8898). The socket's row, as the list lays it out, shows its name, and a finger on it opens
	 * the socket's page; a finger on the row's upgrade tab and the prompt's start download the firmware and send
	 * it to the socket; while it goes there, the tab page's left menu refuses to quit. */
	@Test
	public void upgradeReachesTheSocketAndHoldsOffQuitting() throws Exception {
		firmware = Firmware.serve();
		AppStart.service();
		DeviceAccount.login("900100000021");
		DeviceAccount.login("900100000016");
		AppStart.settle(); // the socket answers the upgrade check
		Config.getInstance(RuntimeEnvironment.getApplication()).setGuidedSign("com.guide.list_slide", true); // seen before
		Config.getInstance(RuntimeEnvironment.getApplication()).setUpdateAlert(false); // no prompt by itself: the row's upgrade tab asks
		UIHelper.showWujiaListPage(RuntimeEnvironment.getApplication(), 0, true); // as a device login does
		WujiaListTabActivity tabs = Robolectric.buildActivity(WujiaListTabActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		WujiaListActivity page = TabPage.open(tabs.getTabHost(), 0, WujiaListActivity.class);
		int socket = UserManager.sharedUserManager().findUserByName("900100000021").getMasterDeviceInfo().handle;
		shadowOf(Looper.getMainLooper()).idle();
		View name = Views.withText(page.findViewById(R.id.ExpandableListView_page_equipment_list), "Kitchen socket");
		View row = Views.rowShowing(name);
		Views.touch(name);
		Intent opened = shadowOf(page).getNextStartedActivity();
		assertEquals(JnbInterTabActivity.class.getName(), opened.getComponent().getClassName()); // the socket's page
		assertEquals(socket, opened.getIntExtra("handle", 0));
		Views.touch(row.findViewById(R.id.tab_clicker));
		ClibNative.calls.clear();
		Views.touch(ShadowDialog.getLatestDialog().findViewById(R.id.btn_upgrade_alert_start)); // in the prompt's window
		for (int i = 0; i < 50 && RfGateway.lastCall("ClDevUpdateCli") == null; i++) {
			Thread.sleep(100);
		}
		ClibNative.Call up = RfGateway.lastCall("ClDevUpdateCli");
		assertEquals(socket, up.args[0]);
		assertEquals("firmware", new String(Files.readAllBytes(Paths.get((String) up.args[1])), "UTF-8"));
		MenuRow.tap(tabs, R.string.more_menu_quit);
		assertEquals(page.getString(R.string.v3_is_upgrating), ShadowToast.getTextOfLatestToast());
		assertNull(RfGateway.lastCall("ClUserLogout"));
	}

	/** One banner picture kept from an earlier download, with its web page: a finger on the list's banner
	 * opens that page. */
	@Test
	public void theOnlyBannerOpensItsPage() throws Exception {
		AppStart.service();
		File dir = new File(Environment.getExternalStorageDirectory(), "ihome/banner_imgs/en");
		dir.mkdirs();
		FileOutputStream png = new FileOutputStream(new File(dir, "a.png"));
		Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		RuntimeEnvironment.getApplication().getSharedPreferences("banner_info_pref", 0).edit()
				.putString("banner_extra_data" + "en", "[{\"url\":\"http://localhost/offer\",\"sn\":1,\"share\":0,\"callback\":0}]").commit();
		WujiaListActivity page = Robolectric.buildActivity(WujiaListActivity.class, new Intent().putExtra("handle", 0)).setup().get();
		Views.touch(page.bannerView);
		Intent opened = shadowOf(page).getNextStartedActivity();
		assertEquals(WebPageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://localhost/offer", opened.getStringExtra(WebPageActivity.WEB_URL_KEY));
	}

	/** Two banner pictures kept from an earlier download, their pages stored in the server's order, which is not the
	 * folder's: the first picture shown is the server's first, and a finger on it opens its own page. */
	@Test
	public void eachBannerOpensItsOwnPage() throws Exception {
		AppStart.service();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "ihome/banner_imgs/en");
		dir.mkdirs();
		for (String name : new String[] { "a.png", "b.png" }) {
			FileOutputStream png = new FileOutputStream(new File(dir, name));
			Bitmap.createBitmap(name.equals("a.png") ? 8 : 4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			png.close();
		}
		String first = dir.list()[1], second = dir.list()[0];
		RuntimeEnvironment.getApplication().getSharedPreferences("banner_info_pref", 0).edit().putString("banner_extra_data" + "en",
				"[{\"img\":\"" + first + "\",\"url\":\"http://localhost/" + first + "\"},{\"img\":\"" + second + "\",\"url\":\"http://localhost/" + second + "\"}]").commit();
		WujiaListActivity page = Robolectric.buildActivity(WujiaListActivity.class, new Intent().putExtra("handle", 0)).setup().get();
		ViewGroup pager = (ViewGroup) page.bannerView.getChildAt(0);
		View shown = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (Integer.valueOf(0).equals(pager.getChildAt(i).getTag(R.string.tag_id1))) {
				shown = pager.getChildAt(i);
			}
		}
		assertEquals(first.equals("a.png") ? 8 : 4, ((BitmapDrawable) ((ImageView) shown).getDrawable()).getBitmap().getWidth());
		Views.touch(shown);
		assertEquals("http://localhost/" + first, shadowOf(page).getNextStartedActivity().getStringExtra(WebPageActivity.WEB_URL_KEY));
	}
}
