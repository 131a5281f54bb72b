/*
 * Plain holder of the camera's abilities, its recording state and its recording timers.
 */
package com.ixnezo.clib;

/**
 * State of a camera.
 */
public class VideoInfo {
	public boolean has_audio;
	public boolean has_audio_speek;
	public boolean has_establish;
	public boolean has_ptz;
	public boolean is_h264;
	public boolean record_enable;
	public int record_status;
	public VrtItem[] timer;
}
