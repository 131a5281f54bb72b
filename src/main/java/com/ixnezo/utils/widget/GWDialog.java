/*
 * A Dialog whose window animation style is picked from where a point lies on screen, split into
 * left and right halves and top, middle and bottom thirds. windowDeploy sets the animation, a
 * transparent background and the window size. showDialog runs windowDeploy before show, so these
 * settings are in place for the first display. The screen size is read from ScreenUtil once, when
 * the dialog is created.
 */
package com.ixnezo.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class GWDialog extends Dialog{
	private Window window = null;
	/**
	 * Captured at construction, so windowDeploy does not see a later change in screen size.
	 */
	private int mWidth = ScreenUtil.getScreenWidth();
	private int mHeight = ScreenUtil.getScreenHeight();
	
	public GWDialog(Context context,int theme) {
		super(context, theme);
	}
	
	public GWDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public GWDialog(Context context) {
		super(context);
	}
	
	public void showDialog(int xPosition,int yPosition, int width,int height){
		windowDeploy(xPosition, yPosition, width, height);
		this.show();
	}
	
	public void windowDeploy(int xPosition,int yPosition, int width,int height){ 
		window = getWindow(); //得到对话框
    	// E.g. on a 1080×1920 screen the point (800, 1500) has x above 540 and y above 1280, so
    	// the right-bottom style is used. A point with y of 0 or less, or outside the screen,
    	// matches no branch and keeps the theme's animation.
    	if(xPosition>mWidth/2&&xPosition<=mWidth&&yPosition>mHeight*2/3&&yPosition<=mHeight)
    	{//右下方
    		window.setWindowAnimations(R.style.dialogWindowAnim);
    	}
    	else if(xPosition>mWidth/2&&xPosition<=mWidth&&yPosition>mHeight/3&&yPosition<=mHeight*2/3)
    	{//右中
    		window.setWindowAnimations(R.style.dialog_right_mid);
    	}
    	else if(xPosition>mWidth/2&&xPosition<=mWidth&&yPosition>0&&yPosition<=mHeight/3)
    	{//右上
    		window.setWindowAnimations(R.style.dialog_right_top);
    	}
    	else if(xPosition>=0&&xPosition<=mWidth/2&&yPosition>mHeight*2/3&&yPosition<=mHeight)
    	{//左下
    		window.setWindowAnimations(R.style.dialog_left_bottom);
    	}
    	else if(xPosition>=0&&xPosition<=mWidth/2&&yPosition>mHeight/3&&yPosition<=mHeight*2/3)
    	{//左中
    		window.setWindowAnimations(R.style.dialog_left_mid);
    	}
    	else if(xPosition>=0&&xPosition<mWidth/2&&yPosition>0&&yPosition<=mHeight/3)
    	{//左上
    		window.setWindowAnimations(R.style.dialog_left_top);
    	}

    	window.setBackgroundDrawableResource(R.color.transparent);//设置对话框背景为透明
     
    	// Width and height go straight into the layout params, so layout constants such as
    	// MATCH_PARENT can be passed as well as pixel sizes.
    	WindowManager.LayoutParams wl = window.getAttributes();
    	wl.height = height;
    	wl.width = width;
        window.setAttributes(wl);
	}
}
