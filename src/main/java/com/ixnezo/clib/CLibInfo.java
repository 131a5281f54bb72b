/*
 * Plain data the SDK fills. Limit holds the maxima and minima for names, passwords, ages, heights,
 * weights, timers and list sizes, and the supported types pair each type number with its name. No
 * code here checks these limits itself; callers compare values against them, for example through
 * CLib.isValidStr.
 */
package com.ixnezo.clib;

/**
 * Facts about the SDK: version, limits and the supported device types.
 */
public class CLibInfo {
	public Limit limit;
	public SupportedType[] supported_types;
	public int svn;

	/** Length and count limits of names, passwords and lists. */
	public static class Limit {
		public int max_user_name_len;
		public int max_user_passwd_len;
		public int max_belter_user_name_len;
		public int max_belter_user_age;
		public int min_belter_user_age;
		public int max_belter_user_height;
		public int min_belter_user_height;
		public int max_belter_user_weight;
		public int min_belter_user_weight;
		public int max_area_name_len;
		public int max_scene_name_len;
		public int max_equipment;
		public int max_scene;
		public int max_key_name_len;
		public int max_008_timer_name_len;
		public int max_area;
		public int max_key_of_eq;
		public VideoParam[] video_param;
		public int max_record_timer;
		public int max_belter_user;
		/**
		 * This holds the characters a password may use, in the form CLib.isValidStr takes as its
		 * validChs argument.
		 */
		public String passwd_valid_chs;
		public int min_user_passwd_len;
		public int max_mod_name_len;
		public int max_bind_name_len;
		public int max_record_timer_name_len;
		public int max_eq_name_len;
		public int max_scene_timer_name_len;
		public int max_alarm_msg_len;
	}

	/** A device type the SDK supports, with its name. */
	public static class SupportedType {
		public int type;
		public String name;
	}
}
