package com.galmevo.common;

/**
 * 数据查询时间范围类
 *
 */
class HisQuerySection {
	/**起始位置*/
	int startIndex;
	/**结束位置*/
	int endIndex;
}
