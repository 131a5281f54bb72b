package com.galmevo.airplug;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Returning true consumes group clicks, so the groups never collapse or expand on a tap.
 */
class PhoneSlaveListActivity$3 implements ExpandableListView.OnGroupClickListener {
    final PhoneSlaveListActivity activity;
    PhoneSlaveListActivity$3(PhoneSlaveListActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        return true;
    }
}
