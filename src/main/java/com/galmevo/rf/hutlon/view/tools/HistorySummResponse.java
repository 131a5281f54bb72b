/*
 * A serializable reply holder with a result code, a serial number and an index range; toString
 * prints all four fields on one line.
 */
package com.galmevo.rf.hutlon.view.tools;

import java.io.Serializable;

/**
 * Reply of the Hutlon history server to a summary request: the index range it holds for a lock.
 */
public class HistorySummResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	public int result;
	public long sn;
	public int minIndex;
	public int maxIndex;

	@Override
	public String toString() {
		return "HistorySummResponse [result=" + result + ", sn=" + sn + ", minIndex=" + minIndex + ", maxIndex=" + maxIndex + "]";
	}
}
