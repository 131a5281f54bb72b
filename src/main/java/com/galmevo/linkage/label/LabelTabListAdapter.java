/*
 * Binds label records into swipeable list rows. getChildView reuses or inflates a row and caches
 * its views in a ViewHolder. It then fills the name, background, icon and an "opened / total"
 * device count from LabelHelper. Default labels get a slide width of zero. Every other label gets
 * room for two 70dp action buttons, and their clicks are wired to mChildSwipeItemClickListener
 * with button indices 0 and 1.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgLabelExport;

import java.util.List;

public class LabelTabListAdapter extends BaseSwipeAdapter<Object, LnkgLabelExport> {

    public LabelTabListAdapter(Context context, List<LnkgLabelExport> labels) {
        super(context, labels);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // A recycled row carries its ViewHolder as the tag, so findViewById and the width setup in
        // initView run only once for each inflated row.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_label_tab_list, null);
            holder = new ViewHolder();
            holder.initView(mContext, convertView, mSwipeListView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are always read from the first child list, whatever groupPosition is, so the
        // adapter expects all labels in group 0.
        LnkgLabelExport member = mChildList.get(0).get(childPosition);
        holder.txtName.setText(member.name);// 名称
        holder.rlContent.setBackgroundResource(LabelHelper.getInstance().getLabelItemDrawableId(member));// 背景
        holder.setItemIcon(mContext, member);// 图标
        // devMembers must not be null, because its size is also used below. For example, 2 opened
        // devices out of 5 members shows "2 / 5".
        int openedNum = LabelHelper.getInstance().getDevOpenNum(member.devMembers);
        holder.txtDesc.setText(openedNum + " / " + member.devMembers.size());// 标签下设备

        // The slide width decides how far the row can be swiped. Zero keeps default labels from
        // exposing the action buttons.
        if (member.isDefaultLabel()) { // 默认标签
            // 滑动宽度
            setSlideWidth(groupPosition, childPosition, 0);
        } else {
            // 滑动宽度及事件
            setSlideWidth(groupPosition, childPosition,
                    ScreenUtil.dp2px(mContext, ViewHolder.ITEM_WIDTH_DP * 2));
            // The width passed above is two ITEM_WIDTH_DP converted to pixels, matching the two
            // slide containers that initView sizes to one ITEM_WIDTH_DP each.
            holder.setSlideItemListener(mChildSwipeItemClickListener, member);
        }

        return convertView;
    }

    /**
     * Holds the views of one inflated row and binds per-label icon and swipe actions to them.
     * initView must run before setItemIcon or setSlideItemListener, since they use the fields it
     * fills.
     */
    static class ViewHolder {

        public RelativeLayout rlContent = null;
        public ImageView imgVIcon = null;
        public TextView txtName = null;
        public TextView txtDesc = null;

        /**
         * 滑动布局宽度
         */
        public static final int ITEM_WIDTH_DP = 70;

        private ImageView imgvArrow = null;
        public RelativeLayout slideLlContainer1 = null;
        public ImageView slideImgVItem1 = null;
        public TextView slideTxtItem1 = null;
        public RelativeLayout slideLlContainer2 = null;
        public ImageView slideImgVItem2 = null;
        public TextView slideTxtItem2 = null;

        /**
         * appliType values 1 to 4 pick a type-specific icon, and any other value falls back to the
         * generic label icon.
         */
        public void setItemIcon(Context context, LnkgLabelExport labelExport) {
            switch (labelExport.appliType) {
                case 1: {
                    imgVIcon.setImageResource(R.drawable.label_icon_defence);
                    break;
                }
                case 2: {
                    imgVIcon.setImageResource(R.drawable.label_icon_temp);
                    break;
                }
                case 3: {
                    imgVIcon.setImageResource(R.drawable.label_icon_light);
                    break;
                }
                case 4: {
                    imgVIcon.setImageResource(R.drawable.label_icon_other);
                    break;
                }

                default: {
                    imgVIcon.setImageResource(R.drawable.label_item_icon);
                    break;
                }
            }
            // SRC_IN keeps only the icon's shape and paints it in white_15, so every icon type is
            // drawn in the same tint.
            imgVIcon.setColorFilter(context.getResources().getColor(R.color.white_15), PorterDuff.Mode.SRC_IN);// 图标设置颜色过滤
        }

        /**
         * Besides looking up the views, this tints the arrow and both slide icons. It also fixes
         * each slide container to ITEM_WIDTH_DP in pixels.
         */
        public void initView(Context mContext, View view, SwipeListView swipeListView) {
            rlContent = (RelativeLayout) view.findViewById(R.id.rl_label_content);
            imgVIcon = (ImageView) view.findViewById(R.id.img_label_icon);
            txtName = (TextView) view.findViewById(R.id.txt_label_name);
            txtDesc = (TextView) view.findViewById(R.id.txt_label_desc);
            imgvArrow = (ImageView) view.findViewById(R.id.imgv_label_arrow);
            // 箭头设置颜色过滤
            imgvArrow.setColorFilter(mContext.getResources().getColor(R.color.label_item_arrow));

            // 左滑操作layout
            slideLlContainer1 = (RelativeLayout) view.findViewById(R.id.slide_container_1);
            slideImgVItem1 = (ImageView) view.findViewById(R.id.slide_img1);
            // 图标设置颜色过滤
            slideImgVItem1.setColorFilter(mContext.getResources().getColor(R.color.white));
            slideTxtItem1 = (TextView) view.findViewById(R.id.slide_text1);
            slideLlContainer2 = (RelativeLayout) view.findViewById(R.id.slide_container_2);
            slideImgVItem2 = (ImageView) view.findViewById(R.id.slide_img2);
            // 图标设置颜色过滤
            slideImgVItem2.setColorFilter(mContext.getResources().getColor(R.color.white));
            slideTxtItem2 = (TextView) view.findViewById(R.id.slide_text2);

            // 修改滑动定位布局宽度
            LinearLayout.LayoutParams lp1 =
                    (LinearLayout.LayoutParams) slideLlContainer1.getLayoutParams();
            lp1.width = ScreenUtil.dp2px(mContext, ITEM_WIDTH_DP);
            slideLlContainer1.setLayoutParams(lp1);
            LinearLayout.LayoutParams lp2 =
                    (LinearLayout.LayoutParams) slideLlContainer2.getLayoutParams();
            lp2.width = ScreenUtil.dp2px(mContext, ITEM_WIDTH_DP);
            slideLlContainer2.setLayoutParams(lp2);
        }

        /**
         * 设置左滑点击事件
         */
        private void setSlideItemListener(
                final OnSwipeItemClickListener<LnkgLabelExport> listener, final
        LnkgLabelExport labelInfo) {
            // With a null listener no handlers are set, so the buttons keep whatever click
            // handlers the view already had.
            if (listener != null) {
                // 第一个按钮
                slideLlContainer1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The button text is read when clicked, not when bound, and is trimmed
                        // before being passed with index 0 so the receiver can tell the buttons
                        // apart.
                        String text = slideTxtItem1.getText().toString().trim();
                        listener.onItemClick(labelInfo, 0, text);
                    }
                });

                // 第二个按钮
                slideLlContainer2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String text = slideTxtItem2.getText().toString().trim();
                        listener.onItemClick(labelInfo, 1, text);
                    }
                });
            }
        }
    }

}
