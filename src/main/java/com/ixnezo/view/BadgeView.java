/*
 * Wraps the target view: the constructor moves it into a new FrameLayout, at its old index and
 * with its old layout params, then adds the badge to that frame at the top right over it. The
 * badge is a red oval with white text, at least 8 dp across, and starts out GONE. show and toggle
 * only change its visibility.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Red dot (with its text, if any) on the top right corner of a target view; hidden until show().
 */
public class BadgeView extends TextView {

	/**
	 * Puts the target and the badge together in a frame that takes the target's place.
	 */
	public BadgeView(Context context, View target) {
		super(context);
		int size = (int) (8 * context.getResources().getDisplayMetrics().density);
		ShapeDrawable dot = new ShapeDrawable(new OvalShape());
		dot.getPaint().setColor(Color.RED);
		setBackgroundDrawable(dot);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setMinWidth(size);
		setMinHeight(size);
		setVisibility(View.GONE);

		// The target must already sit in a ViewGroup parent.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		// The target is removed first so the frame can take its index, and so it is free to be
		// added to the frame, since a view has only one parent.
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		parent.addView(frame, index, lp);
		// The target fills the frame, so the frame takes the place and size the target had.
		frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void toggle() {
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
