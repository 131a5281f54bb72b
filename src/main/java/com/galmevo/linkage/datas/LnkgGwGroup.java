/*
 * Holds a gateway serial and its group ids, filled from an LnkgGwGroupExport.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;

/**
 * 联动网关管理组
 * 
 */
public class LnkgGwGroup {
	/* 6byte */
	public Long gwsn;
	/* 默认值:**.int.gid_arr */
	public ArrayList<Integer> gid;
	
	void setValue(LnkgGwGroupExport groupExport) {
		gwsn = groupExport.gwsn;
		// gid is replaced only when the export has at least one id; otherwise any earlier list
		// stays.
		if (groupExport.gid != null && groupExport.gid.size() > 0) {
			gid = new ArrayList<Integer>();
			gid.addAll(groupExport.gid);
		}
	}
}
