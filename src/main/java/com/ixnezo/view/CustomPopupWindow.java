/*
 * Shows a short message in a rounded TextView popup over the activity's decor view, either centred
 * or pushed toward one screen edge. show converts the text between one-line and
 * one-character-per-line form through checkTextDirection, builds the content view once through
 * initView, works out the offset, and posts the actual showAtLocation 500 ms later on
 * mShowHandler. Calling show while the popup is visible dismisses it instead, and cancel drops a
 * pending show as well as dismissing.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class CustomPopupWindow extends PopupWindow{
	Activity mActivity = null;
	private String mTips = null;
	/**
	 * Requested layout: true for a single line, false for one character per line.
	 */
	private boolean mTextDirection = true;
	/**
	 * Layout that mTips is in right now; it starts true because new text is taken as one line, and
	 * checkTextDirection compares it with mTextDirection.
	 */
	private boolean mCurDirection = mTextDirection;

	/**
	 * Fraction of the way from the screen centre to the edge that an edge-aligned popup is moved;
	 * see show.
	 */
	private float mRateOffset = 0.7f;
	private int mTextColor = 0xffffffff;
	private TextView conentView;
	private boolean isCancelable = false;
	
	
	public CustomPopupWindow(Activity act) {
		this(act,"",true);
	}
	
	public CustomPopupWindow(Activity act,String tips ,boolean direction) {
		mActivity = act;
		mTips = tips;
		mTextDirection = direction;
	}
	
	public void setMessage(String tips) {
		mTips = tips ;
		// New text is one line, so the next show converts it again if vertical layout is
		// requested.
		mCurDirection = true;
	}
	
	public void setTextDirection(boolean direction) {
		mTextDirection = direction;
	}
	
	public void setViewOffset(int off) {
		// Takes a percentage; values outside 1 to 99 are ignored. For example, 50 becomes 0.5.
		if(off > 0 && off < 100)
			mRateOffset = off/100f;
	}
	
	public void setTextColor(int argb) {
		mTextColor = argb;
	}
	
	public void setCancelable(boolean cancel) {
		isCancelable = cancel;
	}
	
	/**
	 * Rewrites mTips only when its current layout differs from the requested one, so calling it on
	 * every show does not add line breaks twice.
	 */
	private void checkTextDirection() {
		if(!mCurDirection && mTextDirection ) { // 竖变横
			// Going from vertical to a single line removes every line break.
			mTips = mTips.replaceAll("\n","");
			mCurDirection = mTextDirection;
		}else if(mCurDirection && !mTextDirection) {
			StringBuilder sb = new StringBuilder();
			int i = 0;
			// Puts a line break after each character except the last. With "abc" this gives
			// "a\nb\nc". An empty mTips stays empty.
			for(i=0; i<mTips.length() - 1;++i) {
				sb.append(mTips.charAt(i)).append("\n");
			}
			if(mTips.length() > 0)
				sb.append(mTips.charAt(i));
			mTips = sb.toString();
			mCurDirection = mTextDirection;
		}
	}
	
	private void initView() {
		// The content view is built only once; text and colour are refreshed in show, but later
		// setCancelable calls do not reach it.
		if (conentView == null) {
			conentView = new TextView(mActivity);
			int padding = ScreenUtil.dp2px(mActivity, 10);
			conentView.setGravity(Gravity.CENTER);
			conentView.setMinHeight(ScreenUtil.dp2px(mActivity, 48));
			conentView.setBackgroundResource(R.drawable.shape_round_rectangle);
			conentView.setTextColor(mTextColor);
			conentView.setPadding(padding, padding, padding, padding);
			conentView.setText(mTips);
			conentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);	
			setContentView(conentView);

			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setFocusable(isCancelable);        // 设置PopupWindow可获得焦点
			setOutsideTouchable(isCancelable); // 设置PopupWindow外部可触摸
			update();
			// 0x000000 has zero alpha, so the popup background is fully transparent.
			ColorDrawable dw = new ColorDrawable(0x000000);
			setBackgroundDrawable(dw);
			
		}
	}
	
	public void showCenter() {
		show(Gravity.CENTER);
	}
	
	public void cancel() {
		// Removing the runnable first stops a show that is still waiting out its 500 ms delay.
		mShowHandler.removeCallbacks(mShowRunnable);
		if(isShowing()) {
			dismiss();
		}
	}
	
	int showXDelta;
	int showYDelta = 0 ;
	/**
	 * Created on the constructing thread, so the delayed show runs on that thread's looper.
	 */
	private final Handler mShowHandler = new Handler();
	private final Runnable mShowRunnable = new Runnable() {
		public void run() {
			showAtLocation(mActivity.getWindow().getDecorView(),
					Gravity.CENTER,showXDelta,showYDelta);
		}
	};
	
	@SuppressLint("RtlHardcoded")
	public void show(int show_align) {
		if(!isShowing()) {
			checkTextDirection();
			initView();
			conentView.setText(mTips);
			conentView.setTextColor(mTextColor);
			showXDelta = 0;
			showYDelta = 0;
			switch(show_align) {
			case Gravity.LEFT:
			case Gravity.RIGHT:
				int screenWidth = ScreenUtil.getScreenWidth();
				// Before the first layout the view reports width 0, so it is measured
				// unconstrained to get its wrapped size.
				int meWidth = conentView.getMeasuredWidth();
				if(meWidth == 0) {
					int w = View.MeasureSpec.makeMeasureSpec(0,
	                        View.MeasureSpec.UNSPECIFIED);  
	                int h = View.MeasureSpec.makeMeasureSpec(0,
	                        View.MeasureSpec.UNSPECIFIED);  
	                conentView.measure(w, h);
	                meWidth = conentView.getMeasuredWidth();
                }
				// With a 1080 px screen, a 280 px popup and rate 0.7: (1080 - 280) * 0.7 / 2 =
				// 280, so LEFT shows the popup 280 px left of centre.
				int xOffset = (int) ((screenWidth - meWidth) * mRateOffset/2);
				showXDelta = (show_align == Gravity.LEFT?-xOffset:xOffset);
				break;
			case Gravity.TOP:
			case Gravity.BOTTOM:
				int screenHeight = ScreenUtil.getScreenHeight();
				int meHeight = conentView.getMeasuredHeight();
				if(meHeight == 0) {
	                int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);  
	                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
	                conentView.measure(w, h);
	                meHeight = conentView.getMeasuredHeight();
                }
				int yOffset = (int) ((screenHeight - meHeight)* mRateOffset/2);
				showYDelta = (show_align== Gravity.TOP? -yOffset:yOffset);
				break;
			case Gravity.CENTER:
				break;
			}

			// Showing is delayed by 500 ms. showXDelta and showYDelta are reset on each call, so
			// only the requested axis is offset.
			mShowHandler.postDelayed(mShowRunnable, 500);
			
		}else {
			// A second show while visible acts as a toggle and hides the popup.
			dismiss();
		}
	}
	
	
}
