package com.ixnezo.clib;

/**
 * A USB camera of a device.
 */
public class UsbVideo extends Obj {
}
