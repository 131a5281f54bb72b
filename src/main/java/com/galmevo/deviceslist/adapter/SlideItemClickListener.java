/*
 * Forwards a tap on one swipe slot to an OnSwipeItemClickListener. It passes the row's item, the
 * slot index and the slot label, which is read and trimmed at click time. The stored holder is
 * never read in onClick.
 */
package com.galmevo.deviceslist.adapter;

import android.view.View;
import android.widget.TextView;

import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkage.label.DevLabelItem;

class SlideItemClickListener implements View.OnClickListener {
    final DevListAdapter.DevViewHolder devViewHolder;
    final TextView textView;
    final BaseSwipeAdapter.OnSwipeItemClickListener listener;
    final DevLabelItem devLabelItem;
    final int index;

    public SlideItemClickListener(DevListAdapter.DevViewHolder devViewHolder, TextView textView, BaseSwipeAdapter.OnSwipeItemClickListener listener, DevLabelItem devLabelItem, int index) {
        this.devViewHolder = devViewHolder;
        this.textView = textView;
        this.listener = listener;
        this.devLabelItem = devLabelItem;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        String desc = textView.getText().toString().trim();
        listener.onItemClick(devLabelItem, index, desc);
    }
}
