/*
 * Builds a StateListDrawable from four drawable resource ids, where -1 leaves that state's
 * drawable null. A StateListDrawable shows the first entry whose state set matches the view, so
 * the addState order is the priority: pressed-and-enabled, focused-and-enabled, enabled, focused,
 * window-focused, and last the empty set as a catch-all.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.ixnezo.utils.BitmapUtils;

public class CustomSelector {
	public  static StateListDrawable newSelector(Context context, int idNormal,  
	        int idPressed, int idFocused, int idUnable) {  
	  
	    // 获取图片处理实体  
		BitmapUtils.getInstance(context);  
	  
	    StateListDrawable sd = new StateListDrawable();  
	    Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(  
	            idNormal);  
	    Drawable pressed = idPressed == -1 ? null : context.getResources().getDrawable(  
	            idPressed);  
	    Drawable focused = idFocused == -1 ? null : context.getResources().getDrawable(  
	            idFocused);  
	    Drawable unable = idUnable == -1 ? null : context.getResources().getDrawable(  
	            idUnable);  
	  
	    // View.PRESSED_ENABLED_STATE_SET  
	    sd.addState(new int[] { android.R.attr.state_pressed,  
	            android.R.attr.state_enabled }, pressed);  
	  
	    // View.FOCUSED_ENABLED_STATE_SET  
	    sd.addState(new int[] { android.R.attr.state_enabled,  
	            android.R.attr.state_focused }, focused);  
	  
	    // View.ENABLED_STATE_SET  
	    sd.addState(new int[] { android.R.attr.state_enabled }, normal);  
	  
	    // View.FOCUSED_STATE_SET  
	    sd.addState(new int[] { android.R.attr.state_focused }, focused);  
	  
	    // View.WINDOW_FOCUSED_STATE_SET  
	    sd.addState(new int[] { android.R.attr.state_window_focused }, unable);  
	  
	    // View.EMPTY_STATE_SET  
	    sd.addState(new int[] {}, normal);  
	  
	    // Worked cases: an enabled view that is neither pressed nor focused gets normal; a
	    // disabled, unfocused view in a focused window falls through to the window-focused entry
	    // and gets unable.
	    return sd;  
	}  
}
