package com.ixnezo.clib;

/**
 * A PBJ scene holding step_count actions, followed by keep-warm settings.
 */
public class QianpaPbjScene {
    public int scene_id;
    public String name;
    public int step_count;
    public QianpaPbjAction[] action;
    public int warm_temp;
    public int warm_time;
}
