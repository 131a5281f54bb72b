/*
 * Binds HutlonHistory entries to list rows showing a formatted date and a category, and hides the
 * bottom divider on the last row. Rows are reused, with child views cached in a holder stored as
 * the row's tag.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.List;

public class HutlonWarnAdapter extends BaseListAdapter<HutlonHistory>
{
    
    public HutlonWarnAdapter(Context context, List<HutlonHistory> list)
    {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        WarnViewHolder holder = null;
        // Inflates and looks up child views only for new rows; recycled rows get their holder back
        // from the tag.
        if (convertView == null)
        {
            holder = new WarnViewHolder();
            convertView = View.inflate(mContext, R.layout.item_list_warming, null);
            holder.mDate = (TextView)convertView.findViewById(R.id.warming_date);
            holder.mCategory = (TextView)convertView.findViewById(R.id.warming_category);
            holder.mLine = convertView.findViewById(R.id.warming_buttom_line);
            convertView.setTag(holder);
        }
        else
        {
            holder = (WarnViewHolder)convertView.getTag();
        }
        HutlonHistory warning = mDataSource.get(position);
        holder.mDate.setText(HtlHelper.getHutlonDate(mContext, warning.date));
        holder.mCategory.setText(warning.category);
        // The divider is made visible again on other rows because a recycled row may still be
        // invisible from having been the last one.
        if (position == getCount()-1)
        { /* 底部分割线 */
            holder.mLine.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.mLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    
    class WarnViewHolder
    {
        public TextView mDate;
        public TextView mCategory;
        public View mLine;
    }

}
