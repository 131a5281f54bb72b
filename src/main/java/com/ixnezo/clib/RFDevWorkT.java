/*
 * One time and work-byte pair; RFDevStatu.work_list holds an array of these.
 */
package com.ixnezo.clib;

public class RFDevWorkT {
	public int time;
	public byte work;
}
