// Stands in for Xiaomi's push SDK (com.xiaomi.mipush.sdk.MiPushMessage), which is not served.
package com.xiaomi.mipush.sdk;

/**
 * A pushed message; the dormant stand-in never makes one (tests set its content).
 */
public class MiPushMessage {
	private String content;
	/**
	 * Topic and alias have no setters here, so they stay null.
	 */
	private String topic;
	private String alias;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTopic() {
		return topic;
	}

	public String getAlias() {
		return alias;
	}

	@Override
	public String toString() {
		return "MiPushMessage{content=" + content + ", topic=" + topic + ", alias=" + alias + "}";
	}
}
