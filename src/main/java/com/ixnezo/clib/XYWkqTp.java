/*
 * Holds four byte fields (valid, start index, end index, temp) with helpers to copy them from
 * another instance, reset them to zero, compare them and clone the object.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

public class XYWkqTp implements Cloneable {

	
	

	
	public byte valid = 0;
	public byte start_index = 0;
	public byte end_index = 0;
	public byte temp = 0;


	public String toString()
	{
		return "XYWkqTp [valid="+valid+", start_index="+start_index+", end_index="+end_index+", temp="+temp+"]";
	}
	
	public void copyFrom(XYWkqTp tp)
	{
		this.valid = tp.valid;
		this.start_index = tp.start_index;
		this.end_index = tp.end_index;
		this.temp = tp.temp;
		return ;
	}
	
	public void setInvalide()
	{
		this.valid = 0;
		this.start_index = 0;
		this.end_index = 0;
		this.temp = 0;
	}
	
	public boolean isInvalide()
	{
		// Counts as invalid when valid and end_index are both 0, whatever start_index and temp
		// hold.
		if(this.valid == 0 && this.end_index == 0) return true;
		else return false;
	}
	
	/**
	 * Overloads Object.equals rather than overriding it, so it is only chosen when the argument's
	 * static type is XYWkqTp; it compares all four fields.
	 */
	public boolean equals(XYWkqTp tp)
	{
		boolean result = false;
		if(this.valid == tp.valid 
			&& this.start_index == tp.start_index 
			&& this.end_index == tp.end_index 
			&& this.temp == tp.temp) result = true;
		return result;
	}
	

	public XYWkqTp(byte valid,byte start,byte end,byte temp)
	{
		this.valid = valid;
		this.start_index = start;
		this.end_index = end;
		this.temp = temp;
	}
	

	public XYWkqTp clone() {
		XYWkqTp o = null;
		try {
			// Object.clone makes a field-by-field copy; if it throws, the error is logged and null
			// is returned.
			o = (XYWkqTp)super.clone();
		} catch (CloneNotSupportedException e) {
			Log.CLib.e(e.toString());
		}
		return o;
	}
	
	



}
