/*
 * A vertical ScrollView that holds one TextView per entry in a LinearLayout. setItems pads the
 * list with offset blank rows at each end and sizes the view to show 2·offset+1 rows. After a
 * finger lift, scrollerTask polls the scroll position every 50 ms until it stops, snaps to the
 * nearest row and calls select, which recolours the rows and notifies the listener. setOffset,
 * setLabel and setLastNoLabel only take effect when the rows are built, so call them before
 * setItems.
 */
package com.galmevo.rf.hutlon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text wheel of the Hutlon lock pages: a scroll view of rows that snaps to a row, with offset
 * empty rows above and below so the first and last items can reach the middle. The listener gets
 * the index in the padded list (item index + offset) and the item.
 */
public class WheelView extends ScrollView {

	/** Called when the wheel comes to rest on a row. */
	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	/**
	 * The number of blank rows added above and below the items, which is also the number of rows
	 * shown above the middle marker.
	 */
	private int offset = 1;
	private int itemHeight = 0;
	/**
	 * An index into the padded list, so the default of 1 with offset 1 is the first real item.
	 */
	private int selectedIndex = 1;
	private int selectColor = Color.BLACK;
	private int unSelectColor = Color.GRAY;
	private int lineColor = Color.LTGRAY;
	private String label;
	private boolean lastNoLabel = false;
	private Paint linePaint = new Paint();
	private OnWheelViewListener onWheelViewListener;

	private Runnable scrollerTask = new Runnable() {
		// Starts at -1 so that the first run always reposts once before deciding the scroll has
		// stopped.
		private int lastY = -1;

		@Override
		public void run() {
			int y = getScrollY();
			if (y != lastY) {
				lastY = y;
				postDelayed(this, 50);
				return;
			}
			// Reset so the next finger lift starts a fresh poll.
			lastY = -1;
			if (itemHeight == 0) {
				return;
			}
			// Rounds to the nearest row. For example, with itemHeight 60 and scrollY 80, 1.33
			// rounds to 1, the wheel snaps to 60 and padded index 1 + offset is selected.
			int index = Math.round((float) y / itemHeight);
			smoothScrollTo(0, index * itemHeight);
			select(index + offset);
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items.clear();
		// Padding rows are empty strings, which getRowText shows without the label.
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		items.addAll(list);
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		views.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			tv.setPadding(0, padding, 0, padding);
			tv.setText(getRowText(i));
			views.addView(tv);
		}
		TextView first = (TextView) views.getChildAt(0);
		if (first != null) {
			// measure(0, 0) is UNSPECIFIED, giving the height of a row with its text and padding.
			// Every row is assumed to be this tall.
			first.measure(0, 0);
			itemHeight = first.getMeasuredHeight();
			android.view.ViewGroup.LayoutParams lp = getLayoutParams();
			// Without layout params (for example, before the view is attached), the wheel's height
			// is left as it is.
			if (lp != null) {
				lp.height = itemHeight * (offset * 2 + 1);
				setLayoutParams(lp);
			}
		}
		refreshColors();
	}

	private String getRowText(int i) {
		String item = items.get(i);
		// The last real item, just before the trailing padding rows.
		boolean isLast = i == items.size() - offset - 1;
		if (label == null || item.length() == 0 || (lastNoLabel && isLast)) {
			return item;
		}
		return item + label;
	}

	/** Moves the wheel to the item at position (index in the list given to setItems). */
	public void setSeletion(final int position) {
		// Stored as a padded index, while the scroll below uses the unpadded position, because the
		// top padding already fills the rows above the middle.
		selectedIndex = position + offset;
		refreshColors();
		post(new Runnable() {
			@Override
			public void run() {
				// Posted so the scroll runs after layout. The listener is not called for this
				// move.
				scrollTo(0, position * itemHeight);
			}
		});
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		onWheelViewListener = listener;
	}

	public void setSelectItemValueColor(int color) {
		selectColor = color;
		refreshColors();
	}

	public void setUnSelectItemValueColor(int color) {
		unSelectColor = color;
		refreshColors();
	}

	public void setLineColor(int color) {
		lineColor = color;
		invalidate();
	}

	/** Unit text shown after every item. */
	public void setLabel(String label) {
		this.label = label;
	}

	/** The last item (a "no limit" choice) is shown without the label. */
	public void setLastNoLabel(boolean lastNoLabel) {
		this.lastNoLabel = lastNoLabel;
	}

	private void select(int index) {
		// Padding rows are never selected, so snapping past either end changes nothing.
		if (index < offset || index >= items.size() - offset) {
			return;
		}
		selectedIndex = index;
		refreshColors();
		if (onWheelViewListener != null) {
			onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
		}
	}

	private void refreshColors() {
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex ? selectColor : unSelectColor);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Polling starts at the lift; if a fling keeps the view moving, the task keeps
			// reposting until it stops.
			post(scrollerTask);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void fling(int velocityY) {
		// Cuts the fling velocity to a third, so a fling travels a shorter distance.
		super.fling(velocityY / 3);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Two lines mark the middle row.
		linePaint.setColor(lineColor);
		// In content coordinates, scrollY plus offset rows is the top of the middle row on screen.
		int top = getScrollY() + itemHeight * offset;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}
}
