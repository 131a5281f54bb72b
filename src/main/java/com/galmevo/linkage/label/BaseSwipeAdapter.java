/*
 * Adapts group and child data lists for an expandable swipe list, and runs in one of two modes.
 * With no group list, a single invisible group 0 holds one child list, and its blank header
 * expands itself so the children appear as a flat list. Otherwise each group maps to the child
 * list at the same index. Flat row positions are worked out from which groups are expanded and
 * shifted by mIndexOffset before the SwipeListView gets a per-row slide width, so setSwipeListView
 * must be called before slide widths or group views are used.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.ixnezo.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ingroup BaseSwipeAdapter
 * @brief 左滑菜单适配器基类
 */
public abstract class BaseSwipeAdapter<G, C> extends BaseExpandableListAdapter {
	protected Context mContext = null;
	protected SwipeListView mSwipeListView = null;
	protected List<G> mGroupList = null;
	protected List<List<C>> mChildList = null;
	/**
	 * Number of rows ahead of this adapter's rows in the swipe list; it is added to every flat
	 * position and to the total count.
	 */
	protected int mIndexOffset = 0;
	protected OnSwipeItemClickListener<G> mGroupSwipeItemClickListener = null;
	protected OnSwipeItemClickListener<C>mChildSwipeItemClickListener = null;

	protected BaseSwipeAdapter(@NonNull Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Group-less mode: the single list becomes the only entry of the child lists and is read as
	 * group 0.
	 */
	protected BaseSwipeAdapter(@NonNull Context context, List<C> childList) {
		this(context);
		List<List<C>> childListList = new ArrayList<List<C>>();
		childListList.add(childList);
		setChildList(childListList);
	}

	protected BaseSwipeAdapter(@NonNull Context context, List<G> groupList, @NonNull List<List<C>> childList) {
		this(context);
		mGroupList = groupList;
		mChildList = childList;
	}

	/**
	 * @brief 设置左滑列表
	 * @param listView 左滑列表
	 */
	public void setSwipeListView(@NonNull SwipeListView listView) {
		if (listView != null) {
			mSwipeListView = listView;
		}
	}

	/**
	 * @brief 设置组项左滑菜单的点击监听
	 * @param listener 监听器
	 */
	public void setOnGroupSwipeItemClickListener(OnSwipeItemClickListener<G> listener) {
		mGroupSwipeItemClickListener = listener;
	}

	/**
	 * @brief 设置子项左滑菜单的点击监听
	 * @param listener 监听器
	 */
	public void setOnChildSwipeItemClickListener(OnSwipeItemClickListener<C> listener) {
		mChildSwipeItemClickListener = listener;
	}

	/**
	 * @brief 获取总项数目
	 * @return 总项数目
	 */
	public int getAllItemCount() {
		// Counts one row per group (one for the hidden group when there are none) plus each child
		// list's size, with an empty list counted as one row. For example, no groups and 3
		// children gives 1+3=4, then mIndexOffset is added. mChildList must be set, since its size
		// is read without a check.
		int itemCount = mGroupList == null ? 1 : mGroupList.size();
		for (int i = 0; i < mChildList.size(); i++) {
			int childCount = mChildList.get(i).size();
			if (childCount == 0) {
				childCount = 1;
			}
			itemCount += childCount;
		}

		return (itemCount + mIndexOffset);
	}

	/**
	 * @brief 填充列表数据
	 * @param childList 列表数据
	 */
	public void setChildList(@NonNull List<List<C>> childList) {
		if (childList != null) {
			mChildList = childList;
		}
	}

	@Override
	public boolean isEmpty() {
		// Without groups, emptiness depends on the first child list, so at least one child list
		// must exist.
		return mGroupList == null ? mChildList.get(0).isEmpty() : mGroupList.isEmpty();
	}

	/**
	 * @brief 设置不可滑动的列表索引
	 * @param index 列表索引
	 */
	public void setUnScrollPos(int index) {
		if (mSwipeListView != null) {
			mSwipeListView.setUnScrollPos(index);
		}
	}

	/**
	 * Turns a group/child pair into a flat row index. Without groups the hidden header takes row
	 * 0, so child 2 is row 3. With groups, each earlier group adds its header row, plus its
	 * children if it is expanded. For example, if group 0 is expanded with 2 children, then group
	 * 1 child 0 gives childSum 3 and row 0+1+3=4.
	 */
	private int getListPos(int groupPosition, int childPosition) {
		int listPos;
		if (mGroupList == null) {
			listPos = childPosition + 1;
		} else {
			int childSum = 0;
			for (int i = 0; i < groupPosition; i++) {
				if (mSwipeListView.isGroupExpanded(i)) {
					childSum += mChildList.get(i).size();
				}
				childSum++;
			}

			listPos = childPosition + 1 + childSum;
		}

		return listPos;
	}

	protected boolean setSlideWidth(int groupPosition, int childPosition, int slideWidth) {
		// With no swipe list attached, nothing is set and the caller gets false.
		if (mSwipeListView == null) {
			return false;
		}

		// The offset lines the index up with the rows that come before this adapter's rows.
		mSwipeListView.setSlideWidth(getListPos(groupPosition, childPosition) + mIndexOffset, slideWidth);
		return true;
	}

	/**
	 * @brief 左滑菜单项的点击监听器
	 * @param <T> 泛型
	 */
	public interface OnSwipeItemClickListener<T> {
		/**
		 * Menu item positions passed as index to onItemClick.
		 */
		int SLIDE_INDEX_0 = 0;
		int SLIDE_INDEX_1 = 1;
		int SLIDE_INDEX_2 = 2;
		int SLIDE_INDEX_3 = 3;

		/**
		 * @brief 点击左滑菜单项时回调该方法
		 * @param obj 所在项的对象
		 * @param index 菜单项索引
		 * @param data 关联的数据
		 */
		void onItemClick(T obj, int index, String data);
	}

	@Override
	public int getGroupCount() {
		return mGroupList == null ? 1 : mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int gPos = mGroupList == null ? 0 : groupPosition;
		// Group-less mode always reads child list 0, and a null or empty outer list reports no
		// children.
		return (mChildList == null || mChildList.size() == 0) ? 0 : mChildList.get(gPos).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList == null ? null : mGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		int gPos = mGroupList == null ? 0 : groupPosition;
		return mChildList.get(gPos).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mGroupList == null ? 0 : groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mChildList == null ? 0 : childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// In group-less mode the header is an empty View, and group 0 is expanded on every call so
		// the children stay visible; this needs the swipe list set first.
		if (mGroupList == null) {
			convertView = new View(mContext);
			mSwipeListView.expandGroup(0);
			return convertView;
		}

		return null;
	}
}
