package com.ixnezo.clib;

/**
 * History of a detector.
 */
public class CommDetectorHistory {
	public boolean is_valid;
}
