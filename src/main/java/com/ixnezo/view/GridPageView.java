/*
 * Lays children out in a fixed grid of horItem columns and verItem rows that fill the size it is
 * given, left to right then top to bottom. isGroupFull tells a filler when this page has as many
 * children as cells.
 */
package com.ixnezo.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.galmevo.airplug.R;

/**
 * One page of CustomGridView: its items in equal cells, horItem across and verItem down.
 */
public class GridPageView extends ViewGroup {
	private int verItem = 1;
	private int horItem = 1;

	public GridPageView(Context context) {
		super(context);
	}

	/**
	 * The setters do not request a layout; set them before the page is measured.
	 */
	public void setVerItem(int count) {
		verItem = count;
	}

	public void setHorItem(int count) {
		horItem = count;
	}

	/**
	 * Counts only; a page with more children than cells still lays the extra ones out in rows
	 * below the grid.
	 */
	public boolean isGroupFull() {
		return getChildCount() >= verItem * horItem;
	}

	/**
	 * The items come in one after another when the page is first laid out.
	 */
	public void showLayoutAnimation() {
		// The animation plays for each child on the page's next layout.
		LayoutAnimationController controller = new LayoutAnimationController(
				AnimationUtils.loadAnimation(getContext(), R.anim.grid_def_item_in_anim));
		setLayoutAnimation(controller);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the given sizes whatever their mode, and each cell is the integer share; 301 px
		// over 3 columns gives 100 px cells and one spare pixel.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int cellWidth = MeasureSpec.makeMeasureSpec(width / horItem, MeasureSpec.EXACTLY);
		int cellHeight = MeasureSpec.makeMeasureSpec(height / verItem, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellWidth, cellHeight);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellWidth = (r - l) / horItem;
		int cellHeight = (b - t) / verItem;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// With 3 columns and 100 px cells, child 4 is in column 1, row 1, at (100, 100).
			int left = (i % horItem) * cellWidth;
			int top = (i / horItem) * cellHeight;
			child.layout(left, top, left + cellWidth, top + cellHeight);
		}
	}
}
