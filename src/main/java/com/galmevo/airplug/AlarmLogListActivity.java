package com.galmevo.airplug;

/**
 * Security tab of the main page: the alarm logs of every equipment of the device ("handle"),
 * grouped per equipment; it is the detail list opened without an "alarm_id".
 */
public class AlarmLogListActivity extends AlarmLogDetailListActivity {
}
