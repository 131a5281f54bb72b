/*
 * Holds one menu row: an icon resource id and its displayed title.
 */
package com.ixnezo.view;

public class MoreMenuData {
	public int ResID;
	public String Title;
	public MoreMenuData(int resid, String title){
		ResID = resid;
		Title = title;
	}
}
