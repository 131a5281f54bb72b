/*
 * Interface through which timer pages work on any timer device. The pages ask which styles it
 * supports and whether it uses period or LED timers. They then read, create or refresh its timers,
 * open its edit page, or get the text of its next action.
 */
package com.ixnezo.typeapis;

import android.app.Activity;
import android.content.Context;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.PeriodTimer;

/**
 * What a device with timers offers the timer pages: its timers, the kinds it supports, new timers,
 * its edit page and the text of the next timed action.
 */
public interface TimerApi {

	int[] getSupportTimerSytle();

	DevTimer[] getTimers();

	PeriodTimer[] getPeriodTimers();

	boolean isPeriodTimer();

	boolean isLedTimer();

	void gotoTimerEditPage(Activity act, int dev_handle, int id, int style);

	DevTimer generateTimer();

	PeriodTimer generatePeriodTimer();

	String getTimerNextAction(Context ctx, DevInfo dInfo);

	int refreshTimer(int devHandle);
}
