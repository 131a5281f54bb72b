/*
 * Shows a numeric wheel picker in a dialog pinned to the bottom of the screen, using the full
 * display width and one third of its height. The constructors inflate the layout and size the
 * window once. Callers then set the range with setWheelRange and can set the start position with
 * setCurItem. When the dialog's window detaches, the selected index is offset by the range minimum
 * and passed to the callback, if one was given, as a decimal string.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.galmevo.airplug.R;

public class WheelSlideDialog extends Dialog {

	private BetterWheelView wheelSelector;
	private View viewParent;
	private Window win;
	private int height;
	private int width;
	/**
	 * Divisor applied to the display height, so a 1920-pixel-tall screen gives a 640-pixel dialog.
	 */
	private final int MAX_SCALE_OF_HEIGHT=3;
	private int wheelMin;
	private int wheelMax;
	
	private DialogActivityCallback caller;
	
	public WheelSlideDialog(Activity activity,int ResId) {
		super(activity,ResId);
		height=0;
		width=0;
		wheelMin=0;
		wheelMax=0;
		initDialog(activity);
	}
	
	public WheelSlideDialog(Activity activity,DialogActivityCallback caller){
		this(activity, R.style.CustomDialogStyle);
		this.caller=caller;
	}
	
	public WheelSlideDialog(Activity activity){
		this(activity, R.style.CustomDialogStyle);
	}
	
	public void setCurItem(int item){
		wheelSelector.setCurrentItem(item);
	}

	private void initDialog(Activity activity){
		DisplayMetrics normal = new DisplayMetrics();
		activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(normal);
		height=normal.heightPixels/MAX_SCALE_OF_HEIGHT;
		width=normal.widthPixels;
		win=getWindow();
		win.setGravity(Gravity.BOTTOM);
		LayoutInflater inflater = activity.getLayoutInflater();
		viewParent = inflater.inflate(R.layout.single_wheel_selector, null);
		wheelSelector = (BetterWheelView)viewParent.findViewById(R.id.wheel_selector);
		wheelSelector.SetTimerWheel(-1);
		win.setContentView(viewParent);
		WindowManager.LayoutParams attributes = win.getAttributes();
		attributes.width=width;
		attributes.height=height;
		win.setAttributes(attributes);
	}
	
	@SuppressLint("NewApi")
	public void setBackgroud(Drawable drawable){
		if(Build.VERSION.SDK_INT<16){
			viewParent.setBackgroundDrawable(drawable);
		}else{
			viewParent.setBackground(drawable);
		}
	}
	
	public void setWheelRange(int min,int max){
		wheelMin=min;
		wheelMax=max;
		// Five or more values (max minus min at least 4) make the wheel wrap around; a range of 1
		// to 4 stops at both ends.
		if(wheelMax-wheelMin>=4)
		wheelSelector.setCyclic(true);
		else
			wheelSelector.setCyclic(false);	
		wheelSelector.setAdapter(new NumericWheelAdapter(wheelMin, wheelMax, "%d"));
	}
	
	@Override
	public void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		int cur=wheelSelector.getCurrentItem();
        // Converts the adapter index back into a value: with min 10 and item 3 the result is "13".
        // If setWheelRange was never called, min stays 0 and the raw index is sent.
        String dialog_rst=String.valueOf(Integer.valueOf(cur) + wheelMin);
		if(caller!=null)
		caller.setDialogRet(dialog_rst);
	}
}
