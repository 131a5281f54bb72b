/*
 * Export form of a gateway group, built from an LnkgGwGroup with its own copy of the gid list.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;

//联动网关组实体
public class LnkgGwGroupExport {
	/* 6byte */
	public long gwsn;
	public ArrayList<Integer> gid;
	
	public LnkgGwGroupExport(LnkgGwGroup groupExport) {
		// The source gwsn must be non-null, because it is unboxed into a long.
		gwsn = groupExport.gwsn;
		if (groupExport.gid != null) {
			gid = new ArrayList<Integer>();
			gid.addAll(groupExport.gid);
		}
	}	
}
