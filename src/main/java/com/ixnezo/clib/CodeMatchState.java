/*
 * Progress of a code match: current and last step, error code and a flag.
 */
package com.ixnezo.clib;

/**
 * Progress of an air-conditioner code match.
 */
public class CodeMatchState {
	public int cur_step;
	public int error;
	public int flag;
	public int max_step;
}
