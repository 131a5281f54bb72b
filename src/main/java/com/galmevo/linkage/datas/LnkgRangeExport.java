/*
 * Plain data holder for a value range: a type of enum or ends, start, end and step, and a list of
 * labelled values.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;

public class LnkgRangeExport {
	public RANGE_TYPE rangeType;
	public int start;
	public int end;
	public int step;
	public ArrayList<DescItem> desc;
	
	public class DescItem{
		public String label;
		public int value;
	}
	
	public static enum RANGE_TYPE{
		TYPE_ENUM,
		TYPE_ENDS
	}
}
