package testutil;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Starts the page of a tab activity's tab with the intent the tab holds (Robolectric's TabHost starts none). */
public class TabPage {

	/** Selects tab index of host and starts its page, which must be of class cls. */
	public static <T extends Activity> T open(TabHost host, int index, Class<T> cls) {
		host.setCurrentTab(index);
		Intent content = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		if (!cls.getName().equals(content.getComponent().getClassName())) {
			throw new AssertionError("tab " + index + " holds " + content.getComponent().getClassName());
		}
		return Robolectric.buildActivity(cls, content).setup().get();
	}
}
