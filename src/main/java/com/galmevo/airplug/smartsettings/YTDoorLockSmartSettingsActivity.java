/*
 * Reuses the alarm-slave settings unchanged, except that the title bar is hidden after the parent
 * has set up its UI.
 */
package com.galmevo.airplug.smartsettings;

/**
 * Settings tab of the Youtai door lock (YtLockTabActivity): the alarm ring and volume of the
 * slave, as for the other alarm slaves, shown inside the tab without its own title.
 */
public class YTDoorLockSmartSettingsActivity extends AlarmSlaveSmartSettingsActivity {

	@Override
	protected void initUIParams() {
		super.initUIParams();
		setTitleVisibility(false);
	}
}
