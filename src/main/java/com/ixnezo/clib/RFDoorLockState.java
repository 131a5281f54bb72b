/*
 * Holds status flags, an unlock timeout, a controller id and a battery value, with an equality
 * test narrowed to two flags.
 */
package com.ixnezo.clib;

public class RFDoorLockState {
	public static final int BATTARY_NULL = 101;
	public static final int BATTARY_FULL = 102;
	public static final int BATTARY_LOW = 103;
	public static final byte RDL_CTRL_OPEN = 1;
	public static final byte RDL_CTRL_GRARD = 2;
	
	public boolean is_guard;
	public boolean is_door_open;
	public boolean is_battary_warn;
	public boolean is_look_open;
	public boolean is_break_lock;
	public boolean has_moto_fault;
	public boolean has_limit_fault;
	public boolean has_open_passwd;
	public boolean has_break_door;
	public boolean has_unlock_timeout;
	public byte unlock_timeout;
	public boolean unlock_timeout_enable;
	public byte last_controller_id;
	public int battary;
	
	/**
	 * Only is_guard and is_look_open are compared. For example, two states both with is_guard true
	 * and is_look_open false are equal whatever battary or the fault flags hold.
	 */
	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if(o!=null && (o instanceof RFDoorLockState)){
			RFDoorLockState rstat = (RFDoorLockState)o;
			if(this==rstat || (this.is_guard==rstat.is_guard && this.is_look_open==rstat.is_look_open))eq=true;
		}
		return eq;
	}
}
