/*
 * A serializable holder for one history record; all fields are public and set directly.
 */
package com.galmevo.rf.hutlon.view.tools;

import java.io.Serializable;

/**
 * One lock record from the Hutlon history server, turned into an RfCommHistoryItem by HtlHelper.
 */
public class HistoryItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public int index;
	public int timeStamp;
	public int type;
	public int value;
}
