/*
 * Plain parameter record passed to the pot control and scene-execution calls in QianpaPanInfo.
 */
package com.ixnezo.clib;

public class QianPaPanSceneparam{
    public int microswitch;
    public int s_id;
    public int cooking_mode;
    public int rice_degress;
    public int hot_degress;
    public int set_action;
    public int warm_temp;
    public int cook_time;
}
