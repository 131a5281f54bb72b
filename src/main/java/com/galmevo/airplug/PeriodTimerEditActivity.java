package com.galmevo.airplug;

import android.os.Bundle;

import com.galmevo.common.TimerEditActivity;

/**
 * Timer editor of sockets and other devices whose type class has a TimerApi ("handle", "id",
 * "style"); the shared timer editor reads the timer through that API and saves it with modify().
 */
public class PeriodTimerEditActivity extends TimerEditActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Callers number the styles 0 one-way, 1 on, 2 off and 3 period (on to off); the shared
		// editor knows 0 (time and switch) and 1 (begin and end).
		getIntent().putExtra("style", getIntent().getIntExtra("style", 0) == 3 ? 1 : 0);
		super.onCreate(savedInstanceState);
	}
}
