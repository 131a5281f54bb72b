/*
 * Holds status flags and a battery value, with equals narrowed to the guard flag.
 */
package com.ixnezo.clib;

public class RFDoorMagnetState {
	public static final byte RDM_CTRL_OPEN = 1;
	public static final byte RDM_CTRL_GRARD = 2;
	public boolean is_guard;
	public boolean is_door_open;
	public boolean is_battary_warn;
	public boolean is_break_door;
	public int battary;
	public boolean is_support_new_history;
	
	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if(o!=null && (o instanceof RFDoorMagnetState)){
			RFDoorMagnetState rstat = (RFDoorMagnetState)o;
			// Only is_guard is compared, so states that differ in is_door_open or battary still
			// count as equal.
			if(this==rstat || (this.is_guard==rstat.is_guard))eq=true;
		}
		return eq;
	}
}
