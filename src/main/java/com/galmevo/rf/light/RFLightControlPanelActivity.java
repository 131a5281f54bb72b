/*
 * Empty deprecated screen that adds nothing to BaseActivity.
 */
package com.galmevo.rf.light;

import com.galmevo.airplug.BaseActivity;

@Deprecated
public class RFLightControlPanelActivity extends BaseActivity {
}
