/*
 * An expandable list view whose nested adapter sends every child-row query from ExpandableListView
 * to the getReal* methods. The four child methods are final, so subclasses supply child rows,
 * counts and view types only through getRealChildView, getRealChildrenCount, getRealChildType and
 * getRealChildTypeCount. The view itself adds nothing beyond the two standard constructors.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Expandable device list of the linkage module pages; its adapters give their rows through the
 * getReal* methods of AnimatedExpandableListAdapter.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adapter whose child rows come from getRealChildView and getRealChildrenCount.
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		/**
		 * By default there is one child view type, so any recycled convertView fits any row.
		 * Override this together with getRealChildTypeCount.
		 */
		public int getRealChildType(int groupPosition, int childPosition) {
			return 0;
		}

		public int getRealChildTypeCount() {
			return 1;
		}

		/**
		 * Final, so subclasses cannot skip the getReal* indirection; a subclass that needs its own
		 * row views overrides getRealChildView instead.
		 */
		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}

		@Override
		public final int getChildType(int groupPosition, int childPosition) {
			return getRealChildType(groupPosition, childPosition);
		}

		@Override
		public final int getChildTypeCount() {
			return getRealChildTypeCount();
		}
	}
}
