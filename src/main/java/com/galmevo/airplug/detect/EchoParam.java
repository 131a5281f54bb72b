/*
 * Holds the target host and the probe settings EchoThread reads: two port ranges and the number of
 * rounds to send.
 */
package com.galmevo.airplug.detect;

public class EchoParam {
	public static final int DEF_ECHO_COUNT = 3;
	
	public String url = null;
	public int lowPort = 1000;
	public int lowPortCount = 10;
	public int hightPort = 52300;
	public int hightPortCount = 10;
	public int echoCount = DEF_ECHO_COUNT;
}
