/*
 * Builds a full-screen overlay that dims the screen above and below a clear horizontal band, with
 * an image centred under the band and a caption under the image, and adds it to the activity's
 * WindowManager. setHightLightArea must run before display or show, because both add the viewGroup
 * it builds. display repeats a caller callback every 3 seconds, and show plays an animation on the
 * image. In both, a touch on the overlay removes it. The added flag records whether the overlay is
 * in the window, so dissmiss removes it at most once and the repeating callback knows when to
 * stop.
 */
package com.ixnezo.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;

@SuppressLint("RtlHardcoded")
/**
 * 显示引导界面Utils类，需要activity的context和WindowsManager
 */
public class NewFeatureGuideUtils {
	public static final  String  GUIDE_LIST_ITEM_SLIDE="com.guide.list_slide";
	/**
	 * True from a successful addView until dissmiss; setShown can also change it directly without
	 * touching the window.
	 */
	boolean added;
	/**
	 * Null until setHightLightArea runs, so display or show called first would throw a
	 * NullPointerException.
	 */
	ViewGroup  viewGroup;
	private 
	Activity   context;
	private 
	WindowManager windowManager;
	
	public NewFeatureGuideUtils(Activity ctx){
		this.context=ctx;
		windowManager=ctx.getWindowManager();
	}
	
	/**
	 * s and e are the top and bottom y of the band left undimmed, w is the overlay width, and
	 * interval is the side of the square image. For example, w=1080 and interval=300 put the image
	 * at x=390, y=e, the caption at y=e+300, with 50 px text.
	 */
	public void setHightLightArea(int s,int e,int w, int interval,int pic, String text){
		AbsoluteLayout rl=new AbsoluteLayout(context);
		rl.setBackgroundDrawable(new NoDrawAreaDrawable(s,e)); 
		ImageView iv=new ImageView(context);
		iv.setScaleType(ScaleType.FIT_XY);
		iv.setImageResource(pic);
		iv.setBackgroundDrawable(null);
		TextView tv=new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		// Integer division, so an interval under 6 gives a text size of 0.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, interval/6);
		tv.setGravity(Gravity.CENTER);
		// Centres the image horizontally and places its top edge on the band's lower edge.
		AbsoluteLayout.LayoutParams rlparam=new AbsoluteLayout.LayoutParams(interval, interval, (w-interval)/2, e);
		// Gives the caption the full row width so that Gravity.CENTER centres the text.
		AbsoluteLayout.LayoutParams rlparam2=new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 0,e+interval);
		rl.addView(iv, rlparam);
		rl.addView(tv, rlparam2);
		viewGroup=rl;
	}

	/**
	 * Shows the overlay as a sub-panel window and runs the given runnable every 3000 ms, the first
	 * time 3 s after showing, until the overlay is touched or dismissed.
	 */
	public void display(final Runnable runnable){
		final WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.type=WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
		wlp.format = 1;
		wlp.gravity = Gravity.LEFT | Gravity.TOP;
		wlp.width = ScreenUtil.getScreenWidth(context);
		wlp.height = ScreenUtil.getScreenHeight(context);
		
		
		
		windowManager.addView(viewGroup, wlp);
		added=true;
		
		final Runnable runnable2=new Runnable() {
			public void run(){
				// Ends the loop once the overlay was dismissed in any way, even when the pending
				// callback was not removed.
				if(!added)return;
				runnable.run();
				// Reposts itself, which keeps the 3-second repeat going.
				viewGroup.postDelayed(this, 3000);
			}
		};
		viewGroup.postDelayed(runnable2, 3000);
		viewGroup.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch event, not just a tap, closes the overlay; returning true consumes the
				// event.
				dissmiss();
				// Also cancels the pending repeat, so the caller's runnable does not run again.
				viewGroup.removeCallbacks(runnable2);
				return true;
			}
		
		});
	}
	
	/**
	 * Same window setup as display but uses TYPE_PHONE, and it animates the image instead of
	 * running a periodic callback.
	 */
	public void show(Animation animation){
		final WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.type=WindowManager.LayoutParams.TYPE_PHONE;
		wlp.format = 1;
		wlp.gravity = Gravity.LEFT | Gravity.TOP;
		wlp.width = ScreenUtil.getScreenWidth(context);
		wlp.height = ScreenUtil.getScreenHeight(context);
		
		
		
	
		
		// Child 0 is the ImageView, added before the TextView in setHightLightArea.
		viewGroup.getChildAt(0).setAnimation(animation);
		// Resetting and starting now makes a reused Animation replay from its start when the view
		// is attached.
		animation.reset();
		animation.startNow();
		windowManager.addView(viewGroup, wlp);
		added=true;
		viewGroup.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dissmiss();
				return true;
			}
		
		});
	}
	public void show(){
		show(showAnimation());
	}
	
	/**
	 * Checks the flag so that a second call does not try to remove a view that is no longer in the
	 * window.
	 */
	public void dissmiss(){
		if(added){ 
			windowManager.removeView(viewGroup);
			added=false;
		}
	}
	
	
	 /**
	  * Background that fills with translucent black everything above startY and everything from
	  * endY down, leaving the band between them transparent.
	  */
	 private class NoDrawAreaDrawable extends Drawable {  
	        private Rect positionRect;  
	        private Paint mPaint;  
	        private int startY,endY;
	        public NoDrawAreaDrawable(int topX, int topY, int bottomX, int bottomY) {  
	         this.positionRect = new Rect(topY, topX, bottomX, bottomY);  
	         initPaint();  
	        } 
	        
	        public NoDrawAreaDrawable(int start, int end) {  
	         this.positionRect = null;
	         this.startY=start;
	         this.endY=end;
	         initPaint();  
	        }
	  
	        private void initPaint() {  
	            this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  
	            // ARGB value with alpha 0x80 (about half opacity) on black.
	            this.mPaint.setColor(0x80000000);  
	        }  
	  
	        @Override  
	        public void draw(Canvas canvas) {    
	        	if(positionRect==null){
	        		 canvas.drawRect(0, 0, canvas.getWidth(), startY, this.mPaint);
	        		 canvas.drawRect(0, endY, canvas.getWidth(), canvas.getHeight(), this.mPaint);
	        	}
	        }  
	  
	        @Override  
	        public void setAlpha(int alpha) {  
	        }  
	  
	        @Override  
	        public void setColorFilter(ColorFilter cf) {  
	        }  
	  
	        @Override  
	        public int getOpacity() {  
	            return 0;  
	        }  

	 }
	 
	 /**
	  * Changes only the flag: the window is not touched, but dissmiss and the display loop go by
	  * this value.
	  */
	 public void setShown(boolean shown){
		 this.added=shown;
	 }
	 
	/** 
     * 出场动画 
     */  
	 public Animation showAnimation(){
		 // true makes the set's children share its interpolator.
		 AnimationSet as=new AnimationSet(true); 
		 AlphaAnimation alpha=new AlphaAnimation(1, 0);  
		 alpha.setRepeatCount(Animation.INFINITE);
	     // Slides the image left from its place to 40% of its own width; with the set's 2000 ms
	     // duration and infinite repeat, this restarts every 2 seconds.
	     TranslateAnimation ta2=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, -.4f,  
	                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
	     ta2.setRepeatCount(Animation.INFINITE);
	     as.addAnimation(ta2);
	     as.setDuration(2000);  
	     as.setRepeatCount(Animation.INFINITE);
	     return as;
	 }

	public boolean isShown() { 
		return added;
	}
	
	 
}
