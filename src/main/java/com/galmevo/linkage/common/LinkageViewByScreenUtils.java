/*
 * Derives pixel sizes for layouts and fonts as fixed fractions of the guide screen width from
 * MyUtils, read again on every static call, and applies such sizes to views. Many header and item
 * sizes are fractions of half the width: for a width of 1080, the header is 540 wide and 450 high
 * (1080/2.4), with a big font of 90 and a description font of 45. setTextSize and setLayoutParams
 * take the pixel results and push them onto TextViews and Views.
 */
package com.galmevo.linkage.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;

public class LinkageViewByScreenUtils {
	/**
	 * Read once at construction, whereas the static getters read the width on each call, so the
	 * two can differ if the guide width changes later.
	 */
	public int sceenWidth = 0;
	
	public LinkageViewByScreenUtils() {
		sceenWidth = MyUtils.getGuideScreenWidth();
	}
	
	static public int getScreenWidth() {
		return MyUtils.getGuideScreenWidth();
	}
	
	static public int getModulesStaggHeaderDevWidith() {
		return getScreenWidth()/2;
	}
	
	static public int getModulesStaggHeaderDevHeight() {
		// Dividing by the double 2.4 makes this a floating division, and the cast then truncates,
		// so 1000 gives 416.
		return (int) (getScreenWidth()/2.4);
	}
	
	static public int getModulesStaggHeaderBigFont() {
		return getModulesStaggHeaderDevWidith()/6;
	}
	
	static public int getModulesStaggHeaderDespFont() {
		return getModulesStaggHeaderDevWidith()/12;
	}
	
	static public int getModulesStaggHeaderImgWidith() {
		return getScreenWidth()/9;
	}
	
	static public int getModulesStaggHeaderAddFont() {
		return getScreenWidth()/20;
	}
	
	static public int getModulesStaggHeaderAddSamllFont() {
		return getScreenWidth()/30;
	}
	
	static public int getModulesStaggItemIfImgWidith() {
		return getScreenWidth()/9;
	}
	
	static public int getModulesStaggItemThenImgWidith() {
		return getScreenWidth()/12;
	}
	
	static public int getModulesStaggItemDespFont() {
		return getModulesStaggHeaderDevWidith()/12;
	}
	
	static public int getModulesStaggHeaderTangleWidth() {
		return getModulesStaggHeaderDevWidith()/24;
	}
	
	static public int getModulesStaggItemMargin() {
		// For a width of 1080 this is 540/72 = 7 pixels.
		return getModulesStaggHeaderDevWidith()/72;
	}
	
	static public int getModulesStaggItemPadding() {
		return getScreenWidth()/24;
	}
	
	static public int getModulesStaggItemAddFont() {
		return getScreenWidth()/26;
	}
	
	static public int getModulesStaggItemAddH() {
		return getScreenWidth()/11;
	}
	
	static public int getModulesItemDevImgWidith() {
		return getScreenWidth()/12;
	}
	
	static public int getModulesItemDevImgTopBMarginWidith() {
		return getScreenWidth()/18;
	}
	
	static public int getModulesItemThenDevImgLRMarginWidith() {
		return getScreenWidth()/52;
	}
	
	static public int getModulesItemDespFont() {
		return getScreenWidth()/30;
	}
	
	static public int getModulesItemTitleFont() {
		return (int)(getScreenWidth()/22.5);
	}
	
	static public int getModulesItemDespTotopW() {
		return getScreenWidth()/30;
	}
	
	static public int getRulesItemDespTotopW() {
		return getScreenWidth()/60;
	}
	
	static public int getShareGroupDespFont() {
		return getScreenWidth()/26;
	}
	
	static public int getShareGroupQRWidth() {
		// For a width of 1080, 1080/1.8 = 600, minus a border of 54 on each side, leaves 492 for
		// the QR image itself.
		return (int) (getScreenWidth()/1.8)-getShareQRImgBorder()*2;
	}
	
	static public int getShareGroupImgDespFont() {
		return getScreenWidth()/20;
	}
	
	static public int getShareGroupTimeDespFont() {
		return getScreenWidth()/30;
	}
	
	static public int getShareGroupTimeFont() {
		return (int) (getScreenWidth()/22.5);
	}
	
	static public int getShareQRImgBorder() {
		return getScreenWidth()/20;
	}
	
	/**
	 * Returns the smaller of the two values, and when they are equal it returns height, which is
	 * the same number.
	 */
	static public int getSizeByWidthOrHeight(int width, int height) {
		return width
				>= height ? height
				: width;
	}
	
	/**
	 * The pixel size is converted to dip by MyUtils.px2dip with the application context, and the
	 * one-argument TextView.setTextSize reads that number as scaled pixels.
	 */
	static public void setTextSize(int pxSize, TextView... views) {
		for (TextView textView:views) {
			textView.setTextSize(MyUtils.px2dip(CLibApplication.getAppContext(), pxSize));
		}
	}
	
	static public void setLayoutParams(int widthPx, int heightPX, View... views) {
		for (View view:views) {
			// The view must already carry layout params, because getLayoutParams returns null for
			// a view that has none and the next line would then throw.
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = heightPX;
			params.width = widthPx;
			// Setting the params again, rather than only changing the fields, makes the view
			// request a new layout.
			view.setLayoutParams(params);
		}
	}
	
}
