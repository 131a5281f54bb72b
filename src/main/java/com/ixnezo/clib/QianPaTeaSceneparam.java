/*
 * Plain integer record of scene settings: index, power, temperatures, times and an action.
 */
package com.ixnezo.clib;

public class QianPaTeaSceneparam {
    public int index;
    public int power;
    public int temp;
    public int time;
    public int thermal_time;
    public int thermal_temp;
    public int water_time;
    public int action;
}
