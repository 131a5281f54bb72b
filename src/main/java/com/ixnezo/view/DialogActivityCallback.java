/*
 * Contract for storing a dialog's result string and reading it back.
 */
package com.ixnezo.view;

public interface DialogActivityCallback {

	void setDialogRet(String ret);
	
	String getDialogRet();
}
