/*
 * Next scheduled run: day offset, hour, minute and a validity flag.
 */
package com.ixnezo.clib;

public class CommTimerExec {
    public byte next_day;
    public byte next_hour;
    public byte next_min;
    public boolean next_valid;

}
