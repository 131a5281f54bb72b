/*
 * Locates a row of a smart-settings page by its title, by building each adapter row and comparing
 * its txt_item_content text. find() returns a freshly built row; shown() scrolls the real list to
 * the row and returns the text view that is on screen.
 */
package testutil;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Finds a row of a smart-settings page (BaseSmartSettingsActivity) by its title. */
public class SettingsRow {

	/** The row view whose main text is the string title, as the page's list builds it. */
	public static View find(Activity page, int title) {
		ListView list = (ListView) page.findViewById(R.id.lv_smart_settings);
		// The view comes anew from the adapter, not from the list, so changes made to it do not
		// reach the screen.
		return list.getAdapter().getView(position(page, list, title), null, list);
	}

	/** The main text of that row as the list shows it on the screen, scrolled to it. */
	public static View shown(Activity page, int title) {
		ListView list = (ListView) page.findViewById(R.id.lv_smart_settings);
		int i = position(page, list, title);
		// Scrolls the list so that the row is among its children; after the idle the layout is
		// done. The child index is the position less the first visible one: position 7 with
		// position 3 first is child 4.
		list.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.txt_item_content);
	}

	private static int position(Activity page, ListView list, int title) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Rows that have no txt_item_content are skipped by the null check.
			TextView main = (TextView) a.getView(i, null, list).findViewById(R.id.txt_item_content);
			if (main != null && page.getString(title).contentEquals(main.getText())) {
				return i;
			}
		}
		fail("no row " + page.getString(title));
		// fail throws, so this -1 is never returned; it only satisfies the compiler.
		return -1;
	}
}
