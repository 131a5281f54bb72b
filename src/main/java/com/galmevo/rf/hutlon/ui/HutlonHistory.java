/*
 * Holds one history record; compareTo orders records by descending date, so sorting puts the
 * newest first.
 */
package com.galmevo.rf.hutlon.ui;

/**
 * 历史工作记录数据，按操作时间倒序排列
 */
class HutlonHistory implements Comparable<HutlonHistory>{
	/**大类别名称*/
	public String category;
	/**名称*/
	public String name;
	/**大类别图标，该图标供适配器使用*/
	public byte icon;
	/**操作时间*/
	public int date;
	
	@Override
	public int compareTo(HutlonHistory another) {
		return another.date - date;
	}
}
