/*
 * One rule: its id, text, enabled flag, state and last run time.
 */
package com.ixnezo.clib;

/**
 * A linkage rule of a family.
 */
public class CLibLinkageRule {
	public boolean enable;
	public int last_exec_time;
	public String rule;
	public int rule_id;
	public byte state;
}
