/*
 * A DrawerLayout that records whether a child has asked it not to intercept touches. For
 * multi-touch events it lifts that request for the length of one dispatch, so its own intercept
 * logic still runs, and then restores it.
 */
package com.ixnezo.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class OverDrawerLayout extends DrawerLayout {
	private boolean mIsDisallowIntercept = false;
	
	public OverDrawerLayout(Context context) {
		super(context);
	}
	
	public OverDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OverDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        // The flag follows every request, including the temporary ones that dispatchTouchEvent
        // makes.
        mIsDisallowIntercept = b;
        super.requestDisallowInterceptTouchEvent(b);
    }

	@Override 
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handle = false;
		// Single-pointer events always go through the normal path and keep the child's request.
		if ((ev.getPointerCount() > 1) && mIsDisallowIntercept) {
			requestDisallowInterceptTouchEvent(false);
			handle = super.dispatchTouchEvent(ev);
			requestDisallowInterceptTouchEvent(true);
		}else{
			handle = super.dispatchTouchEvent(ev);
		}
		return handle;
	}

}
