/*
 * Finds a drawer-menu row by its title text through the menu list's adapter and clicks that row's
 * inner layout; the test fails when no row has the title.
 */
package testutil;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;

import static org.junit.Assert.fail;

/** Taps an entry of a page's drawer menu (ListView_main_page_more_menu) by its title. */
public class MenuRow {

	/** Taps the menu row whose title is the string title, as a finger on the row does. */
	public static void tap(Activity page, int title) {
		ListView menu = (ListView) page.findViewById(R.id.ListView_main_page_more_menu);
		// Starts past the header views, since the positions of a list's adapter count the headers
		// too.
		for (int i = menu.getHeaderViewsCount(); i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (page.getString(title).contentEquals(((TextView) row.findViewById(R.id.txt_list_defualt_desp1)).getText())) {
				row.findViewById(R.id.rel_list_defualt).performClick();
				return;
			}
		}
		fail("no menu row " + page.getString(title));
	}
}
