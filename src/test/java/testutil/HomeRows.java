/*
 * Builds the home-tab activity and reads every child row of its expandable device list through the
 * list's adapter. Each row's shown name is keyed by the SN of the DevLabelItem behind that row.
 */
package testutil;

import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.label.DevLabelItem;

import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The device rows of the home tab (MainDevListActivity) of the family logged in. */
public class HomeRows {

	/** Opens the home tab's page and returns the name each device row shows, by the device's SN. */
	public static Map<Long, String> shown() {
		MainDevListActivity home = Robolectric.buildActivity(MainDevListActivity.class).setup().get();
		// Idles so that data posted during setup is in the adapter before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.slv_main_dev_list);
		ExpandableListAdapter rows = list.getExpandableListAdapter();
		Map<Long, String> shown = new LinkedHashMap<Long, String>();
		for (int g = 0; g < rows.getGroupCount(); g++) {
			for (int c = 0; c < rows.getChildrenCount(g); c++) {
				// getChildView builds the row anew, without a convert view, so the text read is
				// what the adapter puts there whether the group is expanded or not.
				TextView name = (TextView) rows.getChildView(g, c, false, null, list).findViewById(R.id.txt_newlist_line1);
				// The LinkedHashMap keeps row order; an SN that appears in two groups keeps the
				// later row's name.
				shown.put(((DevLabelItem) rows.getChild(g, c)).sn, name.getText().toString());
			}
		}
		return shown;
	}
}
