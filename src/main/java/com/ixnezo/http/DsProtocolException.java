/*
 * Checked exception for a failed protocol exchange that can carry an HTTP status code alongside
 * the usual message and cause.
 */
package com.ixnezo.http;

/**
 * HTTP 错误
 *
 */
public class DsProtocolException extends Exception {

	/**
	 * 描述
	 */
	private static final long serialVersionUID = -6139444426219086633L;

	/**
	 * HTTP 状态码
	 */
	private int status;

	/**
	 * 构造函数
	 */
	public DsProtocolException() {
		super();
	}

	/**
	 * 构造函数
	 * @param detailMessage
	 */
	public DsProtocolException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * 构造函数
	 * @param throwable
	 */
	public DsProtocolException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * 构造函数
	 * @param detailMessage
	 * @param throwable
	 */
	public DsProtocolException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * 获取HTTP状态码
	 * @return int HTTP状态码
	 */
	public int getStatus() {
		// No constructor sets the status, so this returns 0 unless setStatus was called on the
		// instance.
		return status;
	}

	/**
	 * 设置HTTP状态码
	 * @param status
	 */
	public void setStatus(int status) {
		this.status = status;
	}

}
