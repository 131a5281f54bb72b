/*
 * A draggable TextView in its own window that follows the finger once it has moved more than
 * MOVE_THRESHOLD pixels from the press point. It does no edge snapping and saves nothing. y is
 * shifted by a fixed STATUS_BAR_HEIGHT of 25 pixels, and getx/gety expose the last computed
 * position.
 */
package com.ixnezo.utils.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;

public class FloatView extends TextView{
	public static final int STATUS_BAR_HEIGHT = 25;
	/**
	 * Starts at -1 and is incremented on every event and never reset, so it is 0 only for the
	 * first event this view ever receives.
	 */
	private int TOUCH_TIMES = -1;

	private WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	private WindowManager.LayoutParams wmParams = ((CLibApplication) getContext().getApplicationContext())
			.getWindowParams();
	private float x; // 当前的x坐标
	private float y; // 当前的y坐标
	private float startX, startY; // down时手指所在的x，y坐标
	private float endX, endY; // up时手指所在的x，y坐标
	public static int MOVE_THRESHOLD = 50; //移动的阈值

	public FloatView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {			
		TOUCH_TIMES ++;
		x = event.getRawX();
		y = event.getRawY() - STATUS_BAR_HEIGHT;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			endX = event.getX();
			endY = event.getY();
			if (Math.abs(endX - startX) > MOVE_THRESHOLD
					|| Math.abs(endY - startY) > MOVE_THRESHOLD) {
				updateViewPosition();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			endX = event.getX();
			endY = event.getY();
			if (Math.abs(endX - startX) > MOVE_THRESHOLD
					|| Math.abs(endY - startY) > MOVE_THRESHOLD) {
				updateViewPosition();
			}
			break;
		default:
			break;
		}
		// A drag past the threshold is consumed once TOUCH_TIMES is positive; otherwise the event
		// goes to TextView so short taps still produce normal clicks.
		if(Math.abs(endX - startX) > MOVE_THRESHOLD 
				 || Math.abs(endY - startY) > MOVE_THRESHOLD)
		{
				if(TOUCH_TIMES >0)
				{
					return true;
				}else{
					return super.onTouchEvent(event);
				}
		}else{
				return super.onTouchEvent(event);
		}
	}

	private void updateViewPosition() {
		// The window origin is the raw point minus the finger's offset inside the view, keeping
		// that point under the finger.
		wmParams.x = (int) (x - startX);
		wmParams.y = (int) (y - startY);
		wm.updateViewLayout(this, wmParams); // 刷新显示
	}
	
	public float getx(){
		return x;
	}
	
	public float gety(){
		return y;
	}
}
