/*
 * Opens a tab's page by hand. It selects the tab and reads the content intent of the tab's spec
 * from the shadow. It checks that the intent names the expected activity class, then builds and
 * sets up that activity with the intent.
 */
package testutil;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.galmevo.airplug.BaseTabActivity;
import com.ixnezo.clib.Obj;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Starts the page of a tab activity's tab with the intent the tab holds (Robolectric's TabHost starts none). */
public class TabPage {

	/** Selects tab index of host and starts its page, which must be of class cls. */
	public static <T extends Activity> T open(TabHost host, int index, Class<T> cls) {
		host.setCurrentTab(index);
		Intent content = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		// A tab that holds another class ends the test with an AssertionError that names the class
		// the tab holds.
		if (!cls.getName().equals(content.getComponent().getClassName())) {
			throw new AssertionError("tab " + index + " holds " + content.getComponent().getClassName());
		}
		return Robolectric.buildActivity(cls, content).setup().get();
	}

	/** Starts the tab activity tabs with the intent it, then opens its tab index as above. */
	public static <T extends Activity> T open(Class<? extends BaseTabActivity> tabs, Intent it, int index, Class<T> cls) {
		// The tab activity is built and set up first, which fills its TabHost before the tab is
		// opened.
		return open(Robolectric.buildActivity(tabs, it).setup().get().getTabHost(), index, cls);
	}

	/** The same for an rf slave's tab activity, started with the extras its device row gives (handle, sn). */
	public static <T extends Activity> T ofSlave(Obj slave, Class<? extends BaseTabActivity> tabs, int index, Class<T> cls) {
		// Uses the same extras keys, handle and sn, as RfGateway.row puts in its bundle.
		return open(tabs, new Intent().putExtra("handle", slave.handle).putExtra("sn", slave.sn), index, cls);
	}
}
