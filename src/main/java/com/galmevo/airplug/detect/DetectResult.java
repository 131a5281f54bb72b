/*
 * Holds the text and display style of one row in the network detection list. The four factory
 * methods fill only the fields their style uses, and DetectResultAdapter reads itemStyle to decide
 * which right-side views to show.
 */
package com.galmevo.airplug.detect;

public class DetectResult {
	
	//Item右侧的显示方式：无、仅进度、仅文本、进度和文本
	
	public static final byte STYLE_RIGHT_NONE  = 0;
	/**
	 * STYLE_ONLY_STATE shows only the progress bar, STYLE_ONLY_TEXT only progressDesc,
	 * STYLE_DOUBLE_ALL both; any other value leaves the views as the recycled row had them.
	 */
	public static final byte STYLE_ONLY_STATE  = 1;
	public static final byte STYLE_ONLY_TEXT   = 2;
	public static final byte STYLE_DOUBLE_ALL  = 3;
	
	public String mainDesc = null;
	public String progressDesc = null;
	public boolean checkState = false;
	/**
	 * Defaults to STYLE_RIGHT_NONE, so a plain new DetectResult shows no right-side view.
	 */
	public byte itemStyle = STYLE_RIGHT_NONE;
	
	public static DetectResult buildRightNoneItem(String mainDesc){
		DetectResult result = new DetectResult();
		result.mainDesc = mainDesc;
		result.itemStyle = STYLE_RIGHT_NONE;
		return result;
	}
	
	public static DetectResult buildOnlyStateItem(String mainDesc, boolean checkState){
		DetectResult result = new DetectResult();
		result.mainDesc = mainDesc;
		result.checkState = checkState;
		result.itemStyle = STYLE_ONLY_STATE;
		
		return result;
	}
	
	public static DetectResult buildOnlyTextItem(String mainDesc,String progressDesc){
		DetectResult result = new DetectResult();
		result.mainDesc = mainDesc;
		result.progressDesc = progressDesc;
		result.itemStyle = STYLE_ONLY_TEXT;
		
		return result;
	}
	
	public static DetectResult buildAllShowItem(String mainDesc,String progressDesc,boolean checkState){
		DetectResult result = new DetectResult();
		result.mainDesc = mainDesc;
		result.progressDesc = progressDesc;
		result.checkState = checkState;
		result.itemStyle = STYLE_DOUBLE_ALL;
		
		return result;
	}
}
