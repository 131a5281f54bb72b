/*
 * Plain data holder with a return code and one int output value.
 */
package com.ixnezo.clib;

/**
 * Result of an SDK operation.
 */
public class OperResult {
	public int int_out;
	public int ret;
}
