/*
 * A draggable TextView placed in its own window through WindowManager, with layout params taken
 * from the application object. All touches are handled here. A press that moves past
 * MOVE_THRESHOLD drags the window, and on release the view snaps to the nearer side edge, with
 * position and side saved through PreferebceManager. A press that never moves counts as a click.
 */
package com.ixnezo.utils.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;

public class FloatPoint extends TextView
{
	private View.OnClickListener mClickListener;
	private WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(
			Context.WINDOW_SERVICE);
	private WindowManager.LayoutParams windowManagerParams = ((CLibApplication) getContext().getApplicationContext())
			.getWindowParams();
	private float x; // 当前的x坐标
	private float y; // 当前的y坐标
	private float startX, startY; // down时手指所在的x，y坐标
	private float endX, endY; // move时手指所在的x，y坐标
	private boolean isMove = false; //是否滑动的标识
	public static int MOVE_THRESHOLD = 50; //移动的阈值
	public static int MARGIN = 100;
	private boolean isRight = false;    //Float是否悬浮在右边界上
	private PreferebceManager mPreferenceManager = null;
	
	public FloatPoint(Context context)
	{
		super(context);
		isMove = false;
		isRight = false;
		mPreferenceManager = new PreferebceManager(getContext());
		// The side the view last snapped to is restored from preferences when it is created.
		isRight = mPreferenceManager.isDisplayRight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		// frame.top is taken as the status bar height and subtracted from the raw y, so y is
		// measured from below the status bar.
		int statusBarHeight = frame.top;
		//计算状态栏高度
		System.out.println("statusBarHeight:" + statusBarHeight);        
		
		x = event.getRawX();
		y = event.getRawY() - statusBarHeight;
		
		Log.i("tag", "currX" + x + "====currY" + y);

		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Offset of the finger inside the view; updateViewPosition subtracts it so the same
			// point of the view stays under the finger.
			startX = event.getX();
			startY = event.getY();
			isMove = false;
			
			Log.i("tag", "startX" + startX + "====startY" + startY);
			break;
			
		case MotionEvent.ACTION_UP:
			if(isMove)
			{
				isMove = false;
				// E.g. on a screen 1080 pixels wide, a release at x 300 snaps to 0 (left) and one
				// at 700 snaps to 1080 (right). The window's x then becomes that edge minus the
				// finger offset.
				float centreX = screenWidth/2;
				
				if(x <= centreX)
				{
					x = 0;
					isRight = false;
				}
				else
				{
					x = screenWidth;
					isRight = true;
				}
				
				updateViewPosition();
				// Stores the snapped edge and the adjusted y, not the window parameters.
				mPreferenceManager.setFloatX(x);
				mPreferenceManager.setFloatY(y);
				mPreferenceManager.setDisplayRight(isRight);
			}
			else
			{
				// Clicks are dispatched here because super.onTouchEvent is never called, so the
				// view's own click handling does not run.
				if(mClickListener != null)
					mClickListener.onClick(this);
			}
			
			startX = startY = 0;
			break;
			
		case MotionEvent.ACTION_MOVE:
			endX = event.getX();
			endY = event.getY();
			if (Math.abs(endX - startX) > MOVE_THRESHOLD || Math.abs(endY - startY) > MOVE_THRESHOLD)
			{
				isMove = true;
				updateViewPosition();
			}
			break;
		default:
			break;
		}
		// Always consumes the event, so every later event of the gesture, including the release,
		// reaches this method.
		return true;
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) 
	{
		// Keeps the listener locally instead of passing it to the superclass, so onTouchEvent can
		// call it.
		mClickListener = l;
	}
	/**
	 * 更新WindowManager中的FloatPoint位置
	 */
	private void updateViewPosition()
	{
		windowManagerParams.x = (int) (x - startX);
		windowManagerParams.y = (int) (y - startY);
		windowManager.updateViewLayout(this, windowManagerParams); // 刷新显示
	}
}
