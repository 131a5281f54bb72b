/*
 * Describes one scene by id, name, parameters and creation time.
 */
package com.ixnezo.clib;

public class QianpaTeaSenceItem {
    public int scene_id;
    public String name;
    public QianPaTeaSceneparam com_param;
    public int create_time;
}
