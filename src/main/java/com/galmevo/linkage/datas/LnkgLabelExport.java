/*
 * Holds an editable label that carries an application type. It can be created as a default label
 * for an application type, from an LnkgLabel, or as a copy whose member list is separate from the
 * source's.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;

/**
 * 联动标签数据实体类
 * 
 */
public class LnkgLabelExport {
	/* 标签ID, 范围 0 - n */
	public short id;
	/* 标签名字 */
	public String name;
	/* 设备成员, 设备在联动中的地址 */
	public ArrayList<Long> devMembers = new ArrayList<Long>();
	/* 应用类型 */
	public int appliType;
	
	public LnkgLabelExport() {}
	
	/**
	 * 默认标签实体
	 * @param appliTypeId
	 * @param labelName
	 */
	public LnkgLabelExport(int appliTypeId, String labelName) {
		// A default label's id is the negated application type, for example appliTypeId 2 gives id
		// -2; the cast keeps only 16 bits.
		id = (short)-appliTypeId;
		appliType = appliTypeId;
		name = labelName;
	}
	
	/**
	 * appliType stays 0 here, so isDefaultLabel returns false for labels built from an LnkgLabel.
	 */
	public LnkgLabelExport(LnkgLabel label) {
		id = label.id;
		name = label.name;
		devMembers.addAll(label.devMembers);
	}
	
	public LnkgLabelExport(LnkgLabelExport labelExport) {
		id = labelExport.id;
		name = labelExport.name;
		// A fresh list keeps the copy's members apart from the source's.
		devMembers = new ArrayList<Long>();
		devMembers.addAll(labelExport.devMembers);
		appliType = labelExport.appliType;
	}
	
	/**
	 * True only for appliType 1 to 4; 0, the value given by the no-argument and LnkgLabel
	 * constructors, yields false.
	 */
	public boolean isDefaultLabel() {
		return appliType == 2 
				|| appliType == 1
				|| appliType == 3
				|| appliType == 4;
	}
	
	boolean isSameAppliType(int appli) {
		return appliType == appli;
	}
	
	void addDev(long sn) {
		devMembers.add(sn);
	}
	
	void clearDev() {
		devMembers.clear();
	}
}
