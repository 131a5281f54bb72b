package com.ixnezo.clib;

/**
 * A timer of a plug or a camera; the time zone it is sent with is Timer.getZone().
 */
public class PlugTimer extends Timer {
}
