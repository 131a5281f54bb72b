/*
 * Expandable list that reports its full content height, so it can sit inside a scroll view and
 * show every row without scrolling itself.
 */
package com.galmevo.rf.hutlon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 描述:
 * 可以放到scrollView里面的ExpandableListView，进行了特殊处理
 */
public class InScrollExpandableListView extends ExpandableListView {

    public InScrollExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InScrollExpandableListView(Context context) {
        super(context);
    }

    public InScrollExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 0x1FFFFFFF is the largest size that fits beside the mode bits; with AT_MOST the list
        // measures its rows up to that height instead of a bounded one.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0x1FFFFFFF, MeasureSpec.AT_MOST));
    }
}
