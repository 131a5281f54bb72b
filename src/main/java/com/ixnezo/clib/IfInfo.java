package com.ixnezo.clib;

/**
 * Network interface data of a device.
 */
public class IfInfo {
}
