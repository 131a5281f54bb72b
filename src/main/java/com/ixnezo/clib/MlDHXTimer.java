package com.ixnezo.clib;

import android.content.Context;

/**
 * A timer of a switch.
 */
public class MlDHXTimer extends CommTimer {
	public int on_off_stat;

}
