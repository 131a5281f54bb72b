/*
 * Binds a list of items to a ListView. getCount and getItem read the shared data list and treat a
 * null list as empty, while subclasses supply the row views. Replacing the list through
 * setDataSource also tells the attached view to redraw.
 */
package com.galmevo.common;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * <p>
 * Description： 列表适配器的基类，此类仅完成基本的数据绑定
 * </p>
 * 
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	/**
	 * Assigning this field directly skips notifyDataSetChanged; setDataSource is the path that
	 * refreshes the view.
	 */
	public List<T> mDataSource = null;
	protected Context mContext = null;
	protected ListView mListView = null;

	public BaseListAdapter() {
		super();
	}

	public BaseListAdapter(Context mContext) {
		super();
		// Only the application context is kept, so the adapter does not hold the caller's
		// Activity; the two-argument constructor stores the given context unchanged.
		this.mContext = mContext.getApplicationContext();
	}

	public BaseListAdapter(List<T> mDataSource) {
		super();
		this.mDataSource = mDataSource;
	}

	public BaseListAdapter(Context context, List<T> dataSoure) {
		super();
		this.setContext(context);
		this.setDataSource(dataSoure);
	}

	/**
	 * 设置本次ListAdapter中需要显示的dataSource
	 * 
	 * @param list
	 */
	public void setDataSource(List<T> list) {
		this.mDataSource = list;
		this.notifyDataSetChanged();
	}

	/**
	 * 设置context
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		this.mContext = context;
	}

	public Context getContext() {
		return this.mContext;
	}

	public void setListView(ListView lv) {
		this.mListView = lv;
	}

	public ListView getListView() {
		return this.mListView;
	}

	/**
	 * 获取总数
	 * 
	 * @return 最终列表的总数
	 */
	@Override
	public int getCount() {
		if (this.mDataSource == null)
			return 0;
		return this.mDataSource.size();
	}

	@Override
	public Object getItem(int position) {
		if (this.mDataSource == null)
			return null;
		// The null check only covers an unset list; a position outside 0..size-1 still throws from
		// List.get.
		return this.mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when items before it are inserted or
		// removed.
		return position;
	}

}
