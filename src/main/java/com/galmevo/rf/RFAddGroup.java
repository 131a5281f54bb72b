/*
 * Serializable holder pairing an int handle with a byte group id, both public fields set by the
 * constructor.
 */
package com.galmevo.rf;

import java.io.Serializable;

public class RFAddGroup implements Serializable {
    public int handle;
    public byte groupId;

    public RFAddGroup(int handle, byte groupId) {
        super();
        this.handle = handle;
        this.groupId = groupId;
    }
}
