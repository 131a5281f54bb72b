/*
 * Holds one row of the vase lists, either a ringtone row or a contact row, plus the flags the
 * adapter reads to choose its look. Each static builder sets type, selectMode and phoneUser to
 * match its kind of row.
 */
package com.galmevo.rf;

import com.ixnezo.clib.HpPhoneUser;

import java.io.Serializable;

public final class RFGWVaseItem implements Serializable{

	public static final int TYPE_ITEM_RING = 1;

	public static final int TYPE_ITEM_CONTACT = 2;

	/**
	 * When true, the adapter shows a radio or an added marker instead of a delete button.
	 */
	public boolean selectMode = false;
	public int type = TYPE_ITEM_RING;
	public String content = null;
	public String desc = null;
	public boolean isSelect = false;
	public boolean isAdded = false;
	public HpPhoneUser phoneUser = null;

	public static RFGWVaseItem buildRingItem(String content, String desc, boolean isSelect){
		RFGWVaseItem item = new RFGWVaseItem();
		item.type = TYPE_ITEM_RING;
		item.content = content;
		item.desc = desc;
		item.selectMode = true;
		item.isSelect = isSelect;
		return item;
	}

	public static RFGWVaseItem buildContactListItem(String content, String desc){
		RFGWVaseItem item = new RFGWVaseItem();
		item.type = TYPE_ITEM_CONTACT;
		item.content = content;
		item.desc = desc;
		item.selectMode = false;
		item.isSelect = false;
		// phoneUser is built from content and desc; the screen's delete call reads the phone
		// number from it.
		item.phoneUser = new HpPhoneUser(content, desc);
		return item;
	}
	
	public static RFGWVaseItem buildContactListItem(HpPhoneUser phone){
		// The name becomes content and the number, as text, becomes desc.
		return buildContactListItem(phone.name, "" + phone.phome_number);
	}
	
	public static RFGWVaseItem buildContactSelectItem(String content, String desc, boolean isSelect, boolean isAdded){
		RFGWVaseItem item = new RFGWVaseItem();
		item.type = TYPE_ITEM_CONTACT;
		item.content = content;
		item.desc = desc;
		item.selectMode = true;
		item.isSelect = isSelect;
		item.isAdded = isAdded;
		item.phoneUser = new HpPhoneUser(content, desc);
		return item;
	}

	@Override
	public String toString() {
		// phoneUser is left out of the text.
		return "RFGWVaseItem{" +
				"selectMode=" + selectMode +
				", type=" + type +
				", content='" + content + '\'' +
				", desc='" + desc + '\'' +
				", isSelect=" + isSelect +
				", isAdded=" + isAdded +
				'}';
	}
}
