// Stands in for Xiaomi's push SDK (com.xiaomi.mipush.sdk.ErrorCode), which is not served.
package com.xiaomi.mipush.sdk;

/**
 * Result codes of push commands.
 */
public class ErrorCode {
	public static final int SUCCESS = 0;
}
