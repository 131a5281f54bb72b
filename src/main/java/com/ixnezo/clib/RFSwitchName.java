/*
 * Name slot for one switch key, with a byte marker named valid.
 */
package com.ixnezo.clib;

public class RFSwitchName {
    public byte valid;
    public String name;
}
