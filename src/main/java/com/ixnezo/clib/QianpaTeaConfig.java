package com.ixnezo.clib;

/**
 * Tea brewing settings.
 */
public class QianpaTeaConfig{
    public int temp;
    public int time;
    public int power;
    public int thermal_time;
    public int thermal_temp;
}
