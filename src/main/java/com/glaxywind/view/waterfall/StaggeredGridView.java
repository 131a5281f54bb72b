/*
 * Lays out a two-column grid inside one vertical LinearLayout held by the scroll view. fill throws
 * away the whole layout and rebuilds it from the headers, a new row of two columns and the
 * footers. It runs on every header or footer change, when an adapter is set, on each data change
 * and after a width change. Each item is measured at column width and added to the column whose
 * total height is smallest so far.
 */
package com.glaxywind.view.waterfall;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Scrolling waterfall grid: the headers, then the adapter's views in two columns, each view going
 * to the column that is shorter so far, then the footers. It is rebuilt when the data changes.
 */
public class StaggeredGridView extends ScrollView {
	private static final int COLUMN_COUNT = 2;

	private LinearLayout content;
	private LinearLayout[] columns = new LinearLayout[COLUMN_COUNT];
	private ArrayList<View> headers = new ArrayList<View>();
	private ArrayList<View> footers = new ArrayList<View>();
	private ListAdapter adapter;
	/**
	 * The grid is rebuilt on both change and invalidation, so an adapter that empties also empties
	 * the grid.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void addHeaderView(View view) {
		headers.add(view);
		fill();
	}

	public void removeHeaderView(View view) {
		headers.remove(view);
		fill();
	}

	public void addFooterView(View view) {
		footers.add(view);
		fill();
	}

	public void removeFooterView(View view) {
		footers.remove(view);
		fill();
	}

	/**
	 * The old adapter is unregistered so that its changes no longer rebuild this grid.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fill();
	}

	/** The same as setAdapter; old Android versions called this one. */
	public void setAdapterSDK8(ListAdapter adapter) {
		setAdapter(adapter);
	}

	private void fill() {
		// Every call starts from scratch, so headers and footers are taken from their last parent
		// before being added again.
		content.removeAllViews();
		for (View header : headers) {
			detach(header);
			content.addView(header);
		}
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		// Before the first layout the width is 0, so items are measured with no width limit; e.g.
		// a width of 720 with 20 padding on each side gives 340.
		int columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT;
		int[] heights = new int[COLUMN_COUNT];
		for (int c = 0; c < COLUMN_COUNT; c++) {
			columns[c] = new LinearLayout(getContext());
			columns[c].setOrientation(LinearLayout.VERTICAL);
			row.addView(columns[c], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each item view is created fresh, with no convert view, since the old views were all
			// removed.
			View item = adapter.getView(i, null, columns[0]);
			// Ties go to the lower index, so the left column fills first on equal heights; e.g.
			// heights 300 and 250 send the next item to column 1.
			int shortest = 0;
			for (int c = 1; c < COLUMN_COUNT; c++) {
				if (heights[c] < heights[shortest]) {
					shortest = c;
				}
			}
			item.measure(columnWidth > 0 ? MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED,
					MeasureSpec.UNSPECIFIED);
			heights[shortest] += item.getMeasuredHeight();
			columns[shortest].addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		content.addView(row);
		for (View footer : footers) {
			detach(footer);
			content.addView(footer);
		}
	}

	/**
	 * Removes the view from its previous parent, which after an earlier fill is the content
	 * layout, because a view cannot have two parents.
	 */
	private void detach(View view) {
		if (view.getParent() != null) {
			((LinearLayout) view.getParent()).removeView(view);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// the columns are shared out again once their width is known
		if (w != oldw && adapter != null) {
			// Posted so that the rebuild runs after the current layout pass rather than inside it.
			post(new Runnable() {
				@Override
				public void run() {
					fill();
				}
			});
		}
	}
}
