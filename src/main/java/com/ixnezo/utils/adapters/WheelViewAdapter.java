package com.ixnezo.utils.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel control. A reused view passed to getItem or getEmptyItem may be
 * null or of another type, so implementations must check it first. Registered observers should be
 * told when the data changes so the wheel can refresh.
 */
public interface WheelViewAdapter {

	/**
	 * 以View的形式显示itemView
     *
	 * @param index the item index
	 * @param layout The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using.
     *
	 * @param parent the parent that this view will eventually be attached to
	 * @return Item View
	 */
	public abstract View getItem(int index, View layout, ViewGroup parent);

	/**
	 * Get a View that displays an empty item.
     *
	 * @param convertView The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before using.
     *
	 * @param parent the parent that this view will eventually be attached to
     *
	 * @return Item View
	 */
	public abstract View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册一个观察者
     *
	 * @param observer
	 *            The object that gets notified when the data set changes.
	 */
	public abstract void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this adapter via 'registerDataSetObserver'.
     *
	 * @param observer
	 *            The object to unregister.
	 */
	public abstract void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * 得到Item的个数
     *
	 * @return Number of items
	 */
	public abstract int getItemsCount();
}
