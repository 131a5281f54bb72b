package com.galmevo.airplug;

import com.galmevo.common.TimerEditActivity;

/**
 * Timer editor of sockets and other devices whose type class has a TimerApi ("handle", "id",
 * "style"); the shared timer editor reads the timer through that API and saves it with modify().
 */
public class PeriodTimerEditActivity extends TimerEditActivity {
}
