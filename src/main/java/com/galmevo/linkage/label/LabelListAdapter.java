/*
 * Draws each label row for LabelListActivity: the label name, how many devices it holds, and a
 * checkbox showing whether the current device is a member. Row views are recycled through a
 * ViewHolder kept in the view tag. Row data is read from the base adapter's first child group
 * only.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgLabelExport;

import java.util.List;

public class LabelListAdapter extends BaseSwipeAdapter<Object, LnkgLabelExport> {

    /**
     * Sn of the device whose membership the checkboxes show. It is 0 until setCurrentSn is called.
     */
    private long mCurSn = 0;

    public LabelListAdapter(Context context, List<LnkgLabelExport> labelList) {
        super(context, labelList);
    }

    public void setCurrentSn(long curSn) {
        this.mCurSn = curSn;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view. Otherwise the holder stored
        // in the view tag is reused, avoiding repeated findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_label_list, null);
            holder = new ViewHolder();
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // groupPosition is ignored; every row comes from group 0.
        LnkgLabelExport labelLink = mChildList.get(0).get(childPosition);
        holder.txtLabelName.setText(labelLink.name);
        // A label with no member list is shown as holding zero devices.
        int devCount = labelLink.devMembers == null ? 0 : labelLink.devMembers.size();
        holder.txtLableNum.setText(String.format(mContext.getString(R.string.label_list_desc), devCount));
        // The checkbox is set on every bind, so a recycled view never keeps the previous row's
        // state.
        boolean existSn = LabelHelper.getInstance().existSnInLabel(mCurSn, labelLink);
        holder.chbLabelState.setChecked(existSn);
        return convertView;
    }

    /**
     * Caches the three row views found once per inflated layout.
     */
    static class ViewHolder {
        public TextView txtLabelName = null;
        public TextView txtLableNum = null;
        public CheckBox chbLabelState = null;

        public void initView(View convertView) {
            txtLabelName = (TextView) convertView.findViewById(R.id.txt_label_name);
            txtLableNum = (TextView) convertView.findViewById(R.id.txt_label_num);
            chbLabelState = (CheckBox) convertView.findViewById(R.id.chb_label_state);
        }
    }

}
