package com.galmevo.airplug;

import com.galmevo.common.TimerEditActivity;

/**
 * One-way timer editor of air plugs without period timers, opened by AirPlug with "handle", "id"
 * and "style".
 */
public class SmartSocketAddTimerActivity extends TimerEditActivity {
}
