/*
 * Serializable with a fixed serialVersionUID, so serialized copies stay readable across rebuilds
 * of the class; there is no behaviour.
 */
package com.ixnezo.upperclass;

import java.io.Serializable;

/**
 * One advert page as the server lists it: its picture, where it links and how it is shown.
 */
public class AdvImgDown implements Serializable {
	private static final long serialVersionUID = 1L;

	public int pageindex;
	public int is_add_info;
	public int animation;
	public String ad_page_url;
	public String ad_imgpath;
	public String ad_linkurl;
}
