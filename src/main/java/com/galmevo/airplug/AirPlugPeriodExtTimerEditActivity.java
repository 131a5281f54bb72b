package com.galmevo.airplug;

/**
 * Timer editor of air plugs that support extended period timers; AirPlug opens it instead of
 * PeriodTimerEditActivity, with the same extras.
 */
public class AirPlugPeriodExtTimerEditActivity extends PeriodTimerEditActivity {
}
