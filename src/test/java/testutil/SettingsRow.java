package testutil;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;

import static org.junit.Assert.fail;

/** Finds a row of a smart-settings page (BaseSmartSettingsActivity) by its title. */
public class SettingsRow {

	/** The row view whose main text is the string title, as the page's list builds it. */
	public static View find(Activity page, int title) {
		ListView list = (ListView) page.findViewById(R.id.lv_smart_settings);
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			TextView main = (TextView) v.findViewById(R.id.txt_item_content);
			if (main != null && page.getString(title).contentEquals(main.getText())) {
				return v;
			}
		}
		fail("no row " + page.getString(title));
		return null;
	}
}
