package com.ixnezo.clib;

/**
 * Common part of the OEM data of an RF gateway.
 */
public class BaseRfOemInfo {
}
