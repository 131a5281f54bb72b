/*
 * Holds a linkage label built from a ClibLnkgLabel: the id and name are copied, and each serial in
 * sn becomes a device member.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.ClibLnkgLabel;

import java.util.ArrayList;

/**
 * 联动标签数据实体类
 * 
 */
public class LnkgLabel {
	/* 标签ID, 范围 0 - n */
	public short id;
	/* 标签名字 */
	public String name;
	/* 设备成员, 设备在联动中的地址 */
	public ArrayList<Long> devMembers = new ArrayList<Long>();
	
	public LnkgLabel(ClibLnkgLabel labelExport) {
		id = labelExport.id;
		name = labelExport.label_name;
		// A null or empty sn array leaves devMembers as the empty list created at construction.
		if (labelExport.sn != null && labelExport.sn.length > 0) {
			for (long sn : labelExport.sn) {
				devMembers.add(sn);
			}
		}
	}
}
