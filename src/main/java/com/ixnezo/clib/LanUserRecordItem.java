/*
 * Records one event as timestamp, event type byte and user id.
 */
package com.ixnezo.clib;

public class LanUserRecordItem {
	public int timestamp;
	public byte event_type;
	public int user_id;
}
