/*
 * Wraps the adapter so that each header fills one grid row before the items: every row is the
 * header's holder in the first cell, then invisible blank cells. Positions shift by headers times
 * columns, so the stored column count must match the grid's. Scrolling is switched off by dropping
 * move events in both interception and handling.
 */
package com.ixnezo.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with header rows above its items; each header spans the full width. Headers must be
 * added before setAdapter. Scrolling can be switched off.
 */
public class HeaderGridView extends GridView {
	private ArrayList<FrameLayout> headers = new ArrayList<FrameLayout>();
	private boolean scrollEnable = true;
	private int numColumns = 1;

	public HeaderGridView(Context context) {
		super(context);
	}

	public void addHeaderView(View view) {
		// The holder is measured to the grid's full width, though it sits in the first column.
		FrameLayout holder = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Read from the grid at measure time, so a header follows the grid's width minus
				// its padding.
				int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		holder.addView(view);
		headers.add(holder);
	}

	/**
	 * The count is kept here, as GridView knows its own only after measuring.
	 */
	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		// Non-positive values, such as the auto-fit constant, count as one column here.
		this.numColumns = Math.max(1, numColumns);
	}

	public void setScrollEnable(boolean enable) {
		scrollEnable = enable;
	}

	/**
	 * With scrolling off the grid neither takes a move from its headers and cells nor scrolls by it;
	 * they still get the finger's moves.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scrolling off a move is never intercepted, so a child that has the touch keeps
		// getting it.
		return (scrollEnable || ev.getAction() != MotionEvent.ACTION_MOVE) && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Moves that reach the grid itself are consumed and never passed to the scrolling code.
		if (!scrollEnable && ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Without headers, or for a null adapter, the adapter goes in unchanged and positions are
		// not shifted.
		super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
	}

	/**
	 * Puts a row of cells before the items for each header: the header's holder, then blank cells
	 * of the same height, as a grid row takes the height of its last cell.
	 */
	private class HeaderAdapter extends BaseAdapter {
		private ListAdapter adapter;

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			// Forwards the wrapped adapter's changes so the grid refreshes through the wrapper.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		private int headerCells() {
			// Two headers on three columns take positions 0 to 5; position 4 is a blank in header
			// 1's row and position 6 is item 0.
			return headers.size() * numColumns;
		}

		@Override
		public int getCount() {
			return headerCells() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : adapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCells() && adapter.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// Header cells are kept out of view recycling, so a holder or blank is never handed to
			// the wrapped adapter as convertView.
			return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= headerCells()) {
				return adapter.getView(position - headerCells(), convertView, parent);
			}
			// The same holder instance is returned every time for its row.
			final FrameLayout holder = headers.get(position / numColumns);
			if (position % numColumns == 0) {
				return holder;
			}
			// A new blank each call, as the same height as the row's header, so the row neither
			// collapses nor grows.
			View blank = new View(getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), holder.getMeasuredHeight());
				}
			};
			blank.setVisibility(View.INVISIBLE);
			return blank;
		}
	}
}
