/*
 * Keeps the views of removed pages in a scrap list and hands the most recent one to getView the
 * next time a page is made, so subclasses fill a view in place of creating one. Each page's object
 * is its view itself.
 */
package com.ixnezo.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * PagerAdapter that hands the views of pages it removed back to getView for reuse, as a list
 * adapter does.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
	private ArrayList<View> scrapViews = new ArrayList<View>();

	/**
	 * @param convertView a view of a removed page to fill again, or null
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Any scrap view may be given, whatever its position was, and the list is emptied from its
		// end.
		View convertView = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		// The removed view waits here until the next instantiateItem.
		scrapViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Since instantiateItem returns the view, comparing identities is enough.
		return view == object;
	}
}
