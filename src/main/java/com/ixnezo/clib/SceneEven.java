/*
 * Plain holder of one scene event: its values, type fields, name, selection flag and object
 * handle.
 */
package com.ixnezo.clib;

/**
 * An event of a scene.
 */
public class SceneEven {
	public int[] ac_values;
	public int action_num;
	public int enent_type;
	public int ev_type;
	public String event_name;
	public boolean is_chosed;
	public int obj_handle;
}
