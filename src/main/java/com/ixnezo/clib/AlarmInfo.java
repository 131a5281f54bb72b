/*
 * Plain data holder with public fields; the phone list and the sound-light ids each come with a
 * separate number field.
 */
package com.ixnezo.clib;

/**
 * Alarm settings of an alarm equipment: phones, push, texts, sound-light and scene.
 */
public class AlarmInfo {
	public String alarm_msg;
	public boolean isLearned;
	public String[] phone_list;
	public int phone_num;
	public boolean push_enable;
	public int scene;
	public boolean sms_enable;
	public int[] soundline;
	public int soundline_num;
	public int soundline_on;
}
