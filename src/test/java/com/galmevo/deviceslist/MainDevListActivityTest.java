package com.galmevo.deviceslist;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.DevLabelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;

@RunWith(RobolectricTestRunner.class)
public class MainDevListActivityTest {

	@Test
	public void explore() {
		AppStart.service();
		LinkageManager.getInstance().userLogin("13800000000", "123456");
		AppStart.settle();
		MainDevListActivity home = Robolectric.buildActivity(MainDevListActivity.class).setup().get();
		AppStart.settle();
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.slv_main_dev_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			DevLabelItem gi = (DevLabelItem) a.getGroup(g);
			System.out.println("group " + g + " " + (gi == null ? null : gi.devName));
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				DevLabelItem ci = (DevLabelItem) a.getChild(g, c);
				System.out.println("  child " + ci.devName + " " + ci.subType + "/" + ci.extType + " " + ci.devDesc);
			}
		}
	}
}
