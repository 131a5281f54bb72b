/*
 * Serializable plain holder with a fixed serialVersionUID and no behaviour; all fields are public
 * and set directly.
 */
package com.ixnezo.upperclass;

import java.io.Serializable;

/**
 * One banner as the server lists it: its picture and text colour, the page it opens and how that
 * page may be shared.
 */
public class BannerImgDown implements Serializable {
	private static final long serialVersionUID = 1L;

	public String str_img_name;
	public String str_txt_color;
	public String str_url;
	public String down_url;
	public int sn;
	public int share;
	public int callback;
	public String title;
	public String content;
	public String share_pic;
}
