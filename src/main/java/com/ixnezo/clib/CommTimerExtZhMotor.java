/*
 * On-type timer that carries a location byte and has zero duration.
 */
package com.ixnezo.clib;

public class CommTimerExtZhMotor extends CommTimer{
    public byte location;

    public CommTimerExtZhMotor(byte location) {
        // The base constructor sets the current time, enable=true and duration 60; the type and
        // duration are then overridden.
        super(CommTimer.TYPE_ON);
        this.type = UT_TYPE_ON;
        this.location = location;
        this.duration = 0;
    }
}
