/*
 * Defines a checked exception, with an optional message, that is raised for errors while linkage
 * data is being edited.
 */
package com.galmevo.linkage.datas;

/**
 * 联动编辑异常
 * 
 */
public class LnkgEditException extends Exception {

	private static final long serialVersionUID = -72339073309605887L;

	public LnkgEditException() {
		super();
	}
	
	public LnkgEditException(String desc) {
		super(desc);
	}
}
