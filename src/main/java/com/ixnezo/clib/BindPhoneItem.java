/*
 * Data for one phone: its model, number, bind name, message, id and time, all kept as strings.
 */
package com.ixnezo.clib;

/**
 * A phone bound to a device or asking to be bound.
 */
public class BindPhoneItem {
	public String bind_message;
	public String bind_name;
	public String bind_uuid;
	public String phone_model;
	public String phone_number;
	public String timestamp;
}
