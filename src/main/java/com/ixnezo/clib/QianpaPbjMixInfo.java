package com.ixnezo.clib;

/**
 * Mixing step settings.
 */
public class QianpaPbjMixInfo {
    public int time;
    public int gear;
    public int freq;
}
