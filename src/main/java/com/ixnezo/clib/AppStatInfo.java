package com.ixnezo.clib;

/**
 * Statistics of the app sent to the SDK.
 */
public class AppStatInfo {
}
