/*
 * Adapter that shows a list of KeyValue items as rows with two texts, the key as the title and the
 * value as the content. The clickable flag, fixed at construction, decides which of two row
 * layouts is inflated. Rows are recycled through convertView, with a holder stored as the tag.
 * refreshData swaps in a new list and asks the list view to redraw.
 */
package com.cysabex.wkq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;

import java.util.ArrayList;
import java.util.List;

public class SimpleListAdapter extends BaseAdapter {
    private boolean clickable;
    private ViewHolder vh;
    private List<KeyValue> list = new ArrayList<KeyValue>();

    private Context context;

    public SimpleListAdapter(List<KeyValue> list, Context context, boolean clickable) {
        // The caller's list is kept by reference, so changes made to it later show at the next
        // redraw.
        this.list = list;
        this.context = context;
        this.clickable = clickable;
    }

    public void refreshData(List<KeyValue> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            vh = new ViewHolder();
            // Which layout is used is decided only when a new row is inflated; a recycled row
            // keeps the layout it was built with.
            if (clickable)
                view = LayoutInflater.from(context).inflate(R.layout.simple_list_item_clickable, null);
            else
                view = LayoutInflater.from(context).inflate(R.layout.simple_list_item, null);
            vh.titleTv = (TextView) view.findViewById(R.id.itemTitleTv);
            vh.contentTv = (TextView) view.findViewById(R.id.itemContentTv);
            view.setTag(vh);

        } else {
            view = convertView;
            vh = (ViewHolder) view.getTag();
        }

        // The selector style is applied on every bind, including recycled rows.
        AppStyleManager.setClickWhiteSelectorStyle(context, view);
        KeyValue item = list.get(position);
        vh.titleTv.setText(item.key);
        vh.contentTv.setText(item.value);
        return view;
    }

    class ViewHolder {
        public TextView titleTv;
        public TextView contentTv;
    }
}
