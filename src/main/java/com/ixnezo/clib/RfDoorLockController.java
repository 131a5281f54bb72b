/*
 * Plain data holder for one lock controller's number, state and name.
 */
package com.ixnezo.clib;

public class RfDoorLockController {
	
	public byte id;	//序号
	public byte state;	//状态
	public String name;
	
}
