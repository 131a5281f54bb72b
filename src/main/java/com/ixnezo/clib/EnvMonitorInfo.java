/*
 * Plain data holder with no behaviour; the air and weather parts each carry their own update time
 * text and done flag.
 */
package com.ixnezo.clib;

/**
 * Weather and air data for the city of the phone.
 */
public class EnvMonitorInfo {
	public String air_quality;
	public int aqi;
	public String aqi_up_time;
	public String city;
	public boolean get_air_done;
	public boolean get_weather_done;
	public int humidity;
	public int pm25;
	public int temperature;
	public String weather;
	public String weather_up_time;
}
