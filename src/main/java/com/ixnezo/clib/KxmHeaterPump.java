/*
 * Groups the host settings with an array of per-unit status records.
 */
package com.ixnezo.clib;

public class KxmHeaterPump {
	public KxmHost hinfo;
	
	public KxmStat[] pump;
}
