/*
 * Builds the rows of an expandable, swipeable list of labelled devices, where group rows and child
 * rows are inflated from the same layout and their views are cached in a ViewHolder stored as the
 * row tag. A mode chosen through setItemModel switches every row between a browsing style and a
 * selecting style. In browsing, rows get an arrow and swipe action slots, sized by
 * initSlideItemWidth and wired by setGroupSlideItemClick. In selecting, rows get checkboxes whose
 * clicks go to OnItemCheckListener, and group rows also get an "(n / m)" count. Each row reports
 * its swipe width to the base adapter through setSlideWidth before it is returned, and a group
 * holding a single device is swapped for a blank, force-expanded view so that its child takes its
 * place.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.R;

import java.util.List;

public class LabelDevListAdapter extends BaseSwipeAdapter<DevLabelItem, DevLabelItem> {
    /**
     * The two list modes behave identically inside this adapter, and so do the two select modes;
     * the code only ever tests them in those pairs.
     */
    public static final int MODEL_LABEL_DEV_LIST = 0;
    public static final int MODEL_LABEL_DEV_SELECT = 1;
    public static final int MODEL_APPLI_DEV_SELECT = 2;
    public static final int MODEL_COMM_DEV_LIST = 3;

    /**
     * Starts in plain list mode, so rows show arrows and swipe slots until setItemModel switches
     * to a select mode.
     */
    private int mItemModel = MODEL_LABEL_DEV_LIST;

    /**
     * Stays null until setOnItemCheckListener is called; checkbox clicks made before then are
     * silently dropped.
     */
    OnItemCheckListener mOnItemCheckListener = null;

    interface OnItemCheckListener {
        /**
         * 条目勾选事件
         *
         * @param groupPosition 组元素所在组索引
         * @param childPosition 子元素组中索引
         * @param checked 是否勾选
         * @param isGroup 是否是组元素
         */
        void onCheck(int groupPosition, int childPosition, boolean checked, boolean isGroup);
    }

    /**
     * The group list and child lists are index-aligned: child list i holds the children of group
     * i, which getSelectedDevNum and getChildView rely on.
     */
    public LabelDevListAdapter(Context context, List<DevLabelItem> groupData, List<List<DevLabelItem>> childData) {
        super(context, groupData, childData);
    }

    /**
     * 设置条目勾选事件监听
     *
     * @param onItemCheckListener
     */
    public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        mOnItemCheckListener = onItemCheckListener;
    }

    /**
     * 设置条目模式
     *
     * @param model
     */
    public void setItemModel(int model) {
        // Re-setting the current mode or passing any value other than the four constants is
        // ignored, so the list is only redrawn on a real mode change.
        if (model == mItemModel
                || (model != MODEL_LABEL_DEV_LIST
                && model != MODEL_LABEL_DEV_SELECT
                && model != MODEL_COMM_DEV_LIST
                && model != MODEL_APPLI_DEV_SELECT)) {
            return;
        }

        mItemModel = model;
        // Rebinds every visible row so checkboxes, arrows and swipe widths match the new mode.
        notifyDataSetChanged();
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A String tag marks the blank placeholder returned for hidden groups, which has no holder
        // and must not be cast, so a fresh row is inflated instead.
        if (convertView == null || convertView.getTag() instanceof String) {
            convertView = View.inflate(mContext, R.layout.item_label_dev_list, null);
            holder = new ViewHolder();
            holder.initView(mContext, convertView, mSwipeListView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 默认可见
        holder.imgVExpand.setVisibility(View.VISIBLE);
        holder.imgVLable.setVisibility(View.GONE);
        // 根据情况更新图标
        if (isExpanded) {
            // The expand icon is tinted with the main colour while the group is open and with the
            // label colour while it is closed.
            holder.imgVExpand.setColorFilter(mContext.getResources().getColor(R.color.main_color));
        } else {
            holder.imgVExpand.setColorFilter(mContext.getResources().getColor(R.color.label_icon_color));
        }
        // A new listener is set on every bind, so a recycled row always toggles the group index it
        // currently shows rather than an older one.
        holder.imgVExpand.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSwipeListView != null) {
                    if (mSwipeListView.isGroupExpanded(groupPosition)) {
                        mSwipeListView.collapseGroup(groupPosition);
                    } else {
                        mSwipeListView.expandGroup(groupPosition);
                    }
                }
            }
        });

        holder.line.setVisibility(View.VISIBLE);
        holder.llRootView
                .setBackgroundResource(R.drawable.selector_label_dev_group_bg);

        // The holder setup above is done before this lookup because the same holder may be reused
        // for a visible group on a later bind.
        DevLabelItem item = mGroupList.get(groupPosition);

        // 过滤掉组元素
        if (!item.devIsChild && item.totalDevNum <= 1) {
            // 隐藏组
            convertView = new View(mContext);
            // This tag is what makes the next bind of this position inflate a new row rather than
            // reuse the blank view.
            convertView.setTag("EmptyView");
            if (mSwipeListView != null) {
                // Forcing the group open keeps its child visible even though the header row is
                // empty.
                mSwipeListView.expandGroup(groupPosition);
            }
            return convertView;
        } else {
            holder.llRootView.setVisibility(View.VISIBLE);
        }

        if (mItemModel == MODEL_LABEL_DEV_LIST
                || mItemModel == MODEL_COMM_DEV_LIST) {

            // 隐藏勾选
            holder.chbState.setVisibility(View.GONE);
            holder.txtDevSeleted.setVisibility(View.GONE);

            // 可进入组控制页时显示箭头
            if (item .wuDev != null
                    && item.wuDev.gotoGroupControlPage(null, item.devInfo, null)) {
                holder.imgVArrow.setVisibility(View.VISIBLE);
            } else {
                holder.imgVArrow.setVisibility(View.INVISIBLE);
            }

            // 初始化滑动item的宽度
            int slideItemWidth = holder.initSlideItemWidth(mContext, item);
            // -1 as the child position tells setSlideWidth that the width belongs to the group row
            // itself.
            setSlideWidth(groupPosition, -1, slideItemWidth);
            if (slideItemWidth > 0) {
                holder.setGroupSlideItemClick(mGroupSwipeItemClickListener, item);
            }
        } else if (mItemModel == MODEL_LABEL_DEV_SELECT
                || mItemModel == MODEL_APPLI_DEV_SELECT) {

            // 设备已选颗数显示
            holder.txtDevSeleted.setVisibility(View.VISIBLE);
            // The count is recomputed from the children's selected flags on each bind. For
            // example, 2 selected out of 5 children shows "(2 / 5)".
            int selectedNum = getSelectedDevNum(groupPosition);
            int totalDev = getChildrenCount(groupPosition);
            String selectedDev = String.format("(%d / %d)",
                    selectedNum, totalDev);
            holder.txtDevSeleted.setText(selectedDev);

            // 看子元素是否已全部被选
            if (selectedNum == totalDev) {
                item.selected = true;
            }

            // 所有勾选显示
            holder.chbState.setVisibility(View.VISIBLE);
            holder.chbState.setChecked(item.selected);
            holder.chbState.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 不管是谁点击了操作按钮，都需要在此处回调，由上层处理
                    if (mOnItemCheckListener != null
                            && v instanceof CheckBox) {
                        CheckBox chbtn = (CheckBox) v;
                        // For a group checkbox the child index is 0 and isGroup is true, so the
                        // listener can tell whole-group toggles apart from child toggles.
                        mOnItemCheckListener.onCheck(groupPosition, 0,   chbtn
                                .isChecked(), true);
                    }
                }
            });

            // 选择模式不显示箭头
            holder.imgVArrow.setVisibility(View.GONE);
            // 不使用滑动控件
            setSlideWidth(groupPosition, -1, 0);
        }

        holder.btnDevIcon.setColors(item.devIconColor, item.devIconColor);
        holder.btnDevIcon.setImageRid(item.devIcon);
        holder.txtDevName.setText(item.devName);
        // The group description is computed lazily and cached on the item, so getDevGroupDesc runs
        // only while devDesc is still empty.
        if (TextUtils.isEmpty(item.devDesc)) {
            item.devDesc = item.getDevGroupDesc(mContext);
        }
        holder.txtDevDesc.setText(item.devDesc);

        return convertView;
    }

    /**
     * Out-of-range group indexes count as zero selected instead of throwing.
     */
    private int getSelectedDevNum(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= mChildList.size()) {
            return 0;
        }
        List<DevLabelItem> chilList = mChildList.get(groupPosition);
        int selectedNum = 0;
        for (DevLabelItem item : chilList) {
            // Adds one for each child whose selected flag is true. For example, flags true, false,
            // true give 2.
            selectedNum = item.selected ? ++selectedNum : selectedNum;
        }
        return selectedNum;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Same reuse rule as for group rows: a placeholder tagged with a String is never used as a
        // holder.
        if (convertView == null || convertView.getTag() instanceof String) {
            convertView = View.inflate(mContext, R.layout.item_label_dev_list, null);
            holder = new ViewHolder();
            holder.initView(mContext, convertView, mSwipeListView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 恢复默认设置
        holder.imgVExpand.setVisibility(View.GONE);
        holder.txtDevSeleted.setVisibility(View.GONE);
        holder.llRootView
                .setBackgroundResource(R.drawable.selector_label_dev_child_bg);
        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) holder.line.getLayoutParams();
        // The last child draws a full-width divider to close the group, while the others indent
        // theirs by 66dp to line up past the icon.
        if (isLastChild) {
            lineParams.leftMargin = 0;
        } else {
            lineParams.leftMargin = ScreenUtil.dp2px(mContext, 66);
        }
        holder.line.setLayoutParams(lineParams);
        holder.line.setVisibility(View.VISIBLE);

        // 获取对应设备项
        final DevLabelItem item = mChildList.get(groupPosition).get(
                childPosition);

        if (mItemModel == MODEL_LABEL_DEV_LIST
                || mItemModel == MODEL_COMM_DEV_LIST) {

            // 子节点显示箭头
            holder.imgVArrow.setVisibility(View.VISIBLE);
            // 取消勾选显示
            holder.chbState.setVisibility(View.GONE);

            // 初始化滑动item的宽度
            int slideItemWidth = holder.initSlideItemWidth(mContext, item);
            // The width is recorded per child position, so each child can have its own swipe menu
            // size.
            setSlideWidth(groupPosition, childPosition, slideItemWidth);
            if (slideItemWidth > 0) {
                holder.setGroupSlideItemClick(mChildSwipeItemClickListener, item);
            }
        } else if (mItemModel == MODEL_LABEL_DEV_SELECT
                || mItemModel == MODEL_APPLI_DEV_SELECT) {
            // 子节点不显示箭头
            holder.imgVArrow.setVisibility(View.GONE);
            // 勾选显示
            holder.chbState.setVisibility(View.VISIBLE);
            holder.chbState.setChecked(item.selected);
            holder.chbState.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 不管是谁点击了操作按钮，都需要在此处回调，由上层处理
                    if (mOnItemCheckListener != null
                            && v instanceof CheckBox) {
                        CheckBox chbtn = (CheckBox) v;
                        // Child toggles pass the real child index with isGroup false; updating the
                        // selected flags and refreshing is left to the listener.
                        mOnItemCheckListener.onCheck(groupPosition, childPosition, chbtn
                                .isChecked(), false);
                    }
                }
            });
        }

        // 如果组内有多个元素（包括当前元素），则显示小图标
        if (getChildrenCount(groupPosition) > 1) {
            // 显示小图标
            holder.btnDevIcon.setVisibility(View.GONE);
            holder.imgVDevIcon.setVisibility(View.VISIBLE);
            // 背景色透明，直接显示号灯图标
            holder.imgVDevIcon.setImageResource(item.devIcon);
            holder.imgVDevIcon.setColorFilter(item.devIconColor);
        } else {
            // 显示完整图标
            holder.imgVDevIcon.setVisibility(View.GONE);
            holder.btnDevIcon.setVisibility(View.VISIBLE);
            holder.btnDevIcon.setColors(item.devIconColor, item.devIconColor);
            holder.btnDevIcon.setImageRid(item.devIcon);
        }

        holder.txtDevName.setText(item.devName);
        // Unlike group rows, the child description is shown as stored and is not filled in when
        // empty.
        holder.txtDevDesc.setText(item.devDesc);

        // The label badge is turned on or off on every bind, so a recycled row never keeps the
        // badge of a previous item.
        if (item.devExistLabel) {
            holder.imgVLable.setVisibility(View.VISIBLE);
        } else {
            holder.imgVLable.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the views of one inflated row. initView must run once per inflation before any bind
     * reads these fields.
     */
    static class ViewHolder {
        public LinearLayout llRootView = null;

        public BaseButton btnDevIcon = null;
        public ImageView imgVDevIcon = null;
        public TextView txtDevName = null;
        public TextView txtDevSeleted = null;
        public ImageView imgVLable = null;
        public TextView txtDevDesc = null;
        public ImageView imgVArrow = null;
        public ImageView imgVExpand = null;
        public CheckBox chbState = null;
        private View line = null;

        public LinearLayout slideLlContainer1 = null;
        public ImageView slideImgVItem1 = null;
        public TextView slideTxtItem1 = null;

        public LinearLayout slideLlContainer2 = null;
        public ImageView slideImgVItem2 = null;
        public TextView slideTxtItem2 = null;

        public LinearLayout slideLlContainer3 = null;
        public ImageView slideImgVItem3 = null;
        public TextView slideTxtItem3 = null;

        /**
         * Also applies fixed styling that never changes between binds, so the per-bind code only
         * sets state that varies per item.
         */
        public void initView(Context context, View v, SwipeListView swipeListView) {
            llRootView = (LinearLayout) v.findViewById(R.id.ll_lable_item_root);

            btnDevIcon = (BaseButton) v
                    .findViewById(R.id.img_label_device_icon);
            imgVDevIcon = (ImageView) v
                    .findViewById(R.id.img_label_child_icon);
            imgVDevIcon.setVisibility(View.GONE);
            btnDevIcon.setColor(context.getResources().getColor(
                    R.color.read_gray));
            LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) btnDevIcon
                    .getLayoutParams();
            // Setting the width equal to the height makes the icon button square.
            rlp.width = rlp.height;
            rlp.gravity = Gravity.CENTER;
            rlp.leftMargin = ScreenUtil.dp2px(context,16);
            rlp.topMargin = ScreenUtil.dp2px(context,10);
            rlp.bottomMargin = ScreenUtil.dp2px(context,10);
            btnDevIcon.setLayoutParams(rlp);
            btnDevIcon.setShape(3);
            btnDevIcon.setStyle(2);
            // The icon is display-only, so taps pass through to the row.
            btnDevIcon.setClickable(false);

            txtDevName = (TextView) v
                    .findViewById(R.id.txt_label_device_name);
            txtDevSeleted = (TextView) v             .findViewById(R.id.txt_label_device_selected);
            imgVLable = (ImageView) v.findViewById(R.id.imgv_label_exist);
            imgVLable.setColorFilter(context.getResources().getColor(R.color.label_icon_color));
            txtDevDesc = (TextView) v
                    .findViewById(R.id.txt_label_device_desc);
            imgVArrow = (ImageView) v
                    .findViewById(R.id.imgv_label_item_arrow);
            imgVArrow.setColorFilter(context.getResources().getColor(R.color.label_icon_color));
            imgVExpand = (ImageView) v
                    .findViewById(R.id.imgv_lable_item_expand);
            chbState = (CheckBox) v
                    .findViewById(R.id.chb_lable_item_state);
            line = v.findViewById(R.id.view_table_item_line);

            slideLlContainer1 = (LinearLayout) v.findViewById(R.id.slide_container_1);
            slideImgVItem1 = (ImageView) v.findViewById(R.id.slide_img1);
            slideTxtItem1 = (TextView) v.findViewById(R.id.slide_text1);

            slideLlContainer2 = (LinearLayout) v.findViewById(R.id.slide_container_2);
            slideImgVItem2 = (ImageView) v.findViewById(R.id.slide_img2);
            slideTxtItem2 = (TextView) v.findViewById(R.id.slide_text2);

            slideLlContainer3 = (LinearLayout) v.findViewById(R.id.slide_container_3);
            slideImgVItem3 = (ImageView) v.findViewById(R.id.slide_img3);
            slideTxtItem3 = (TextView) v.findViewById(R.id.slide_text3);
        }

        /**
         * Slots are indexed from 0, so slot 1 reports 0, slot 2 reports 1 and slot 3 reports 2,
         * along with the trimmed text of that slot's label as the tag.
         */
        private void setGroupSlideItemClick(final OnSwipeItemClickListener<DevLabelItem> listener, final DevLabelItem devItem){
            if (listener == null) {
                return;
            }
            // 注意这里的case语句没有break，所以listener依次向下监听
            switch (devItem.getSlideNum()) {
                // Slot 3 is only for child rows, so a group with a slide count of 3 gets listeners
                // on slots 2 and 1 only, matching the widths initSlideItemWidth gives it.
                case 3:
                    if (devItem.devIsChild) {
                        slideLlContainer3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String tag = slideTxtItem3.getText().toString().trim();
                                listener.onItemClick(devItem, 2, tag);
                            }
                        });
                    }
                // Falling through wires every lower slot as well, so a slide count of n binds
                // slots n down to 1. A count outside 1–3 binds nothing.
                case 2:
                    slideLlContainer2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tag = slideTxtItem2.getText().toString().trim();
                            listener.onItemClick(devItem, 1, tag);
                        }
                    });
                case 1:
                    slideLlContainer1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tag = slideTxtItem1.getText().toString().trim();
                            // The listener reads the label text when it is clicked, so it reports
                            // whatever initSlideItemWidth last wrote into that slot.
                            listener.onItemClick(devItem, 0, tag);
                        }
                    });
                default:
            }
        }

        /**
         * Returns the total width of the swipe menu and fills in each visible slot's background,
         * icon, tint and label, adding up the width as it falls through the cases.
         */
        private int initSlideItemWidth(Context context, DevLabelItem devItem) {
            int maxSlideWidth = 0;
            // An offline child gets no swipe menu at all, and the slot views keep whatever a
            // previous bind left in them.
            if (devItem.devIsChild && !devItem.isDevOnline()) {
                return maxSlideWidth;
            }

            // 注意这里的case语句没有break，所以slide item依次向下显示初始化
            switch (devItem.getSlideNum()) {
                // Each slot is 70dp wide. A child with slide count 3 totals 3 × 70dp, a group with
                // count 3 totals 2 × 70dp because slot 3 is skipped, and any count outside 1–3
                // returns 0.
                case 3:
                    if (devItem.devIsChild) {
                        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) slideLlContainer3
                                .getLayoutParams();
                        lp3.width = ScreenUtil.dp2px(context,70);
                        slideLlContainer3.setLayoutParams(lp3);
                        slideLlContainer3.setBackgroundResource(devItem.getSlideThirdBg());
                        slideImgVItem3.setImageResource(devItem.getSlideThirdIcon());
                        slideImgVItem3.setColorFilter(devItem.getSlideThirdIconColor(context));
                        slideTxtItem3.setText(devItem.getSlideThirdName(context));
                        maxSlideWidth += lp3.width;
                    }

                case 2:
                    LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) slideLlContainer2
                            .getLayoutParams();
                    lp2.width = ScreenUtil.dp2px(context,70);
                    slideLlContainer2.setLayoutParams(lp2);
                    slideLlContainer2.setBackgroundResource(devItem.getSlideSecordBg());
                    slideImgVItem2.setImageResource(devItem.getSlideSecordIcon());
                    slideImgVItem2.setColorFilter(devItem.getSlideSecordIconColor(context));
                    slideTxtItem2.setText(devItem.getSlideSecordName(context));
                    maxSlideWidth += lp2.width;
                case 1:
                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) slideLlContainer1
                            .getLayoutParams();
                    lp1.width = ScreenUtil.dp2px(context,70);
                    slideLlContainer1.setLayoutParams(lp1);
                    slideLlContainer1.setBackgroundResource(devItem.getSlideFirstBg());
                    slideImgVItem1.setImageResource(devItem.getSlideFirstIcon());
                    slideImgVItem1.setColorFilter(devItem.getSlideFirstIconColor(context));
                    slideTxtItem1.setText(devItem.getSlideFirstName(context));
                    // The widths are added after each slot's layout params are set, so the
                    // returned total always matches the slots just laid out.
                    maxSlideWidth += lp1.width;
                default:
            }

            return maxSlideWidth;
        }

    }
}
