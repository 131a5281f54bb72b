/*
 * A serializable reply holder whose items list carries HistoryItem records; items stays null until
 * assigned.
 */
package com.galmevo.rf.hutlon.view.tools;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the Hutlon history server to an item request: the records of an index range.
 */
public class HistoryItemResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	public int result;
	public long sn;
	public List<HistoryItem> items;
}
