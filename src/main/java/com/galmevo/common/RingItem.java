/*
 * Holds one ring entry: a display name, a length text, a uri and a selected flag used by the list
 * screen. equals and hashCode compare only name, lenDesc and uri, so marking or unmarking an item
 * never changes its equality. It is Serializable so it can be passed as a whole.
 */
package com.galmevo.common;

import java.io.Serializable;

public class RingItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String name;
	public String lenDesc;
	public String uri;
	/**
	 * Left out of equals and hashCode, so an item's equality and hash stay the same while the list
	 * toggles this flag.
	 */
	public boolean selected;
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null field adds 0, so two items with the same null fields hash alike.
		result = prime * result + ((lenDesc == null) ? 0 : lenDesc.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((uri == null) ? 0 : uri.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RingItem other = (RingItem) obj;
		if (lenDesc == null) {
			if (other.lenDesc != null)
				return false;
		} else if (!lenDesc.equals(other.lenDesc))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (uri == null) {
			if (other.uri != null)
				return false;
		} else if (!uri.equals(other.uri))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RingItem [name=" + name + ", lenDesc=" + lenDesc + ", uri="
				+ uri + "]";
	}

}
