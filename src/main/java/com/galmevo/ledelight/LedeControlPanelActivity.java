package com.galmevo.ledelight;

import com.galmevo.airplug.BaseActivity;

/**
 * 
 *  控制面板<br>
 
 */
public class LedeControlPanelActivity extends  BaseActivity {
}
