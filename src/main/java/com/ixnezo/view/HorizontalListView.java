/*
 * Shows every view of a ListAdapter side by side in one scrolling row. The adapter's observer
 * calls fillRow, which drops and rebuilds all views, so each change costs a full rebuild with no
 * recycling.
 */
package com.ixnezo.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list laid out in one scrolling row: it shows every view of its adapter and rebuilds them when
 * the adapter's data changes.
 */
public class HorizontalListView extends HorizontalScrollView {
	/**
	 * The only child of this scroll view; all item views go in here.
	 */
	private LinearLayout row;
	private ListAdapter adapter;
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow();
		}

		@Override
		public void onInvalidated() {
			fillRow();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the previous adapter so its changes no longer rebuild this row.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fillRow();
	}

	private void fillRow() {
		// Views are built with a null convertView, so the adapter makes new ones every time.
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			row.addView(adapter.getView(i, null, row));
		}
	}

	/**
	 * The x offset the row is scrolling to.
	 */
	public int getNextX() {
		return getScrollX();
	}

	public void scrollTo(int x) {
		// A one-argument overload: scrolls smoothly to x with y kept at 0, unlike the two-argument
		// scrollTo.
		smoothScrollTo(x, 0);
	}
}
