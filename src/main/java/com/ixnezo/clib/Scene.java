/*
 * Plain holder of a scene's events, timers, name, handle and times; its one static helper maps any
 * image code to the same drawable.
 */
package com.ixnezo.clib;

import com.galmevo.airplug.R;

/**
 * A scene of a device: its events, timers and the time it runs next.
 */
public class Scene {
	public int create_time;
	public int event_count;
	public SceneEven[] events;
	public int img_resv;
	public boolean last_executed;
	public int next_time;
	public int scene_handle;
	public String scene_name;
	public Timer[] timer;

	/** Every scene shows the same icon whatever its img_resv. */
	public static int getDefaultSceneImg(int img_resv) {
		return R.drawable.control_scene;
	}
}
