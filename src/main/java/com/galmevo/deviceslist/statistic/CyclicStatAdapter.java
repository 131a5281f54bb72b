/*
 * Adapts a list of PagerHolder page data to a RecyclingPagerAdapter whose count is
 * Integer.MAX_VALUE while isInfiniteLoop is true, so the pager can keep scrolling forward through
 * the same few pages. getPosition folds each pager position back into the list, and getView fills
 * a recycled or newly inflated item view from the matching holder.
 */
package com.galmevo.deviceslist.statistic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnezo.viewpager.RecyclingPagerAdapter;
import com.galmevo.airplug.R;

import java.util.List;

public class CyclicStatAdapter extends RecyclingPagerAdapter {
    private Context context;
    private boolean isInfiniteLoop = true;
    private List<DevStatisticNewFragment.PagerHolder> mDataList;

    public CyclicStatAdapter(Context context, List<DevStatisticNewFragment.PagerHolder> mDataList) {
        this.context = context;
        this.mDataList = mDataList;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Maps a pager position to the real position in the data list.
     */
    private int getPosition(int position) {
        // Wraps the virtual position by the list size; with three pages, position 7 gives 7 % 3 =
        // 1, the second page.
        return isInfiniteLoop ? position % mDataList.size() : position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        // A null view means nothing is being recycled, so the layout is inflated and its three
        // text views are cached in a ViewHolder stored as the view's tag; recycled views skip the
        // lookups by reading that tag back.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.layout_statistic_pager_item, null);
            holder.mTvType = (TextView) view.findViewById(R.id.tv_dev_stat_dev_type);
            holder.mTvWorking = (TextView) view.findViewById(R.id.tv_dev_stat_dev_count);
            holder.mTvTotal = (TextView) view.findViewById(R.id.tv_dev_stat_dev_total);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        DevStatisticNewFragment.PagerHolder data = mDataList.get(getPosition(position));
        // Placeholder pages show only the no-device tip in the middle field and blank the other
        // two, which would otherwise keep text from the page this recycled view last showed.
        if (data.isEmpty) {
            holder.mTvType.setText("");
            holder.mTvWorking.setText(data.mNoDevTips);
            holder.mTvTotal.setText("");
        } else {
            holder.mTvType.setText(data.mTypeDesc);
            holder.mTvWorking.setText(String.format(data.mFormat, data.mData.working));
            holder.mTvTotal.setText(String.format(data.mTotalFormat, data.mData.total));
        }

        return view;
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        super.destroyItem(view, position, object);
    }

    private static class ViewHolder {
        TextView mTvType;
        TextView mTvWorking;
        TextView mTvTotal;
    }

}
