// Stands in for Xiaomi's push SDK (com.xiaomi.mipush.sdk.MiPushCommandMessage), which is not served.
package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * The result of a push command; the dormant stand-in never makes one.
 */
public class MiPushCommandMessage {
	private String command;
	private List<String> commandArguments;
	/**
	 * Never set here, so it stays 0 and reads as ErrorCode.SUCCESS.
	 */
	private long resultCode;
	private String reason;

	public String getCommand() {
		return command;
	}

	public List<String> getCommandArguments() {
		return commandArguments;
	}

	public long getResultCode() {
		return resultCode;
	}

	public String getReason() {
		return reason;
	}

	@Override
	public String toString() {
		return "MiPushCommandMessage{command=" + command + ", resultCode=" + resultCode + ", reason=" + reason
				+ ", commandArguments=" + commandArguments + "}";
	}
}
