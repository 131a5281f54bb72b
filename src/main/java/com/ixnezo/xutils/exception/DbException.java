/*
 * Wraps the SQL or reflection error that made a DbUtils call fail, keeping it as the cause.
 */
package com.ixnezo.xutils.exception;

/**
 * A failed read or write of a DbUtils store.
 */
public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
