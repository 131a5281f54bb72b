/*
 * A family shortcut: its name, the rule it runs and whether it is valid.
 */
package com.ixnezo.clib;

/**
 * A shortcut of a family.
 */
public class ClibLnkgShortcut {
	public String name;
	public int rule_id;
	public boolean valid;
}
