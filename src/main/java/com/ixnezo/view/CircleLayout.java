/*
 * Measures a square big enough for the ring, then places each child by its angle: child i of n
 * sits at 2πi/n from the top. The ring's size comes from innerRadius plus each child's larger
 * measured side, so a change to innerRadius asks for a new layout.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out evenly on a ring round its centre, the first at the top, going clockwise;
 * each child's inner edge touches the inner radius.
 */
public class CircleLayout extends ViewGroup {
	private int innerRadius = 0;

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInnerRadius(int radius) {
		innerRadius = radius;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// A wrap_content side holds the ring: each child reaches innerRadius plus its larger side
		// from the centre, as onLayout places it.
		int ring = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ring = Math.max(ring, 2 * (innerRadius + Math.max(child.getMeasuredWidth(), child.getMeasuredHeight())));
		}
		setMeasuredDimension(resolveSize(Math.max(ring, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(ring, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		// Layout coordinates are relative to this view, so the centre is half the size, not an
		// offset from l and t.
		int cx = (r - l) / 2;
		int cy = (b - t) / 2;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The child's centre sits half its larger side beyond innerRadius, so its nearer edge
			// touches that radius whichever way it points.
			double radius = innerRadius + Math.max(w, h) / 2.0;
			// Subtracting π/2 starts at the top; with y growing down, increasing angles go
			// clockwise. Four 40 px children with innerRadius 60 are centred 80 px above, right
			// of, below and left of the centre. No children means no loop, so count is never a
			// divisor.
			double angle = Math.PI * 2 * i / count - Math.PI / 2;
			int x = cx + (int) (radius * Math.cos(angle));
			int y = cy + (int) (radius * Math.sin(angle));
			child.layout(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
		}
	}
}
