/*
 * Feeds a two-level menu to an ExpandableListView from a list of MenuItem groups and a child-list
 * list indexed by the same group position. Group rows are inflated once and sized through
 * ViewSizeUtils against its 1440×2560 design space. On every bind they are restyled by item type:
 * icon tint, arrow, expanded state and divider lines. Only SMART_HOME_LIST groups build child
 * rows, and for any other group getChildView returns null.
 */
package com.galmevo.linkage.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.galmevo.airplug.R;

import java.util.List;

public class ExpMenuListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<MenuItem> mGroupData;
    /**
     * Parallel to mGroupData: entry i holds the children of group i.
     */
    private List<List<MenuItemChild>> mChildData;

    public ExpMenuListAdapter(Context context, List<MenuItem> groups, List<List<MenuItemChild>>
            children) {
        mContext = context;
        mGroupData = groups;
        mChildData = children;
    }

    @Override
    public int getGroupCount() {
        return mGroupData == null ? 0 : mGroupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // mChildData must hold a list at every group position, or get throws an
        // IndexOutOfBoundsException even for groups that never show children.
        return mGroupData == null || mChildData == null ? 0 : mChildData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupData == null ? null : mGroupData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroupData == null || mChildData == null ? null :
                mChildData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // All ids are 0 and hasStableIds is false, so the list cannot tell items apart by id
        // across data changes.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        GroupHolder holder = null;
        if (convertView == null) {
            // Inflating with the parent but without attaching gives the root
            // AbsListView.LayoutParams, which the cast below relies on.
            convertView = LayoutInflater.from(mContext).inflate(R.layout
                    .layout_linkage_menu_item, parent, false);
            holder = new GroupHolder();
            holder.mTopLine = convertView.findViewById(R.id.view_linkage_menu_item_top_line);
            holder.mBottomLine = convertView.findViewById(R.id.view_linkage_menu_item_bottom_line);
            holder.mIvIcon = (ImageView) convertView.findViewById(R.id
                    .iv_linkage_menu_item_icon);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id
                    .tv_linkage_menu_item_title);
            holder.mIvMore = (ImageView) convertView.findViewById(R.id
                    .iv_linkage_menu_item_more);

            // The selector style is applied only when the row is created here, while getChildView
            // reapplies it on every bind.
            AppStyleManager.setMenuItemClickSelectorStyle(mContext, convertView);

            ViewSizeUtils utils = ViewSizeUtils.getInstance();
            AbsListView.LayoutParams lp =
                    (AbsListView.LayoutParams) convertView.getLayoutParams();
            // Sizes are in design pixels. On a screen 1080 wide, the 900 width becomes 1080 /
            // (1440 / 900) = 675 px.
            lp.height = utils.getDesiredHeight(224);
            lp.width = utils.getDesiredWidth(900);
            convertView.setLayoutParams(lp);

            RelativeLayout.LayoutParams lpImg =
                    (RelativeLayout.LayoutParams) holder.mIvIcon.getLayoutParams();
            lpImg.leftMargin = ViewSizeUtils.getInstance().getDesiredWidth(120);
            lpImg.height = utils.getDesiredHeight(120);
            lpImg.width = utils.getDesiredWidth(120);
            holder.mIvIcon.setLayoutParams(lpImg);

            RelativeLayout.LayoutParams lpTab =
                    (RelativeLayout.LayoutParams) holder.mTvTitle.getLayoutParams();
            lpTab.leftMargin = ViewSizeUtils.getInstance().getDesiredWidth(68);
            holder.mTvTitle.setLayoutParams(lpTab);

            RelativeLayout.LayoutParams lpMore =
                    (RelativeLayout.LayoutParams) holder.mIvMore.getLayoutParams();
            lpMore.height = utils.getDesiredHeight(64);
            lpMore.width = utils.getDesiredWidth(64);
            holder.mIvMore.setLayoutParams(lpMore);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // Everything from here runs on each bind, so every recycled row is fully restyled for its
        // new position.
        MenuItem item = mGroupData.get(groupPosition);
        holder.mIvIcon.setImageResource(item.iconResId);
        holder.mIvIcon.setColorFilter(mContext.getResources().getColor(R.color.main_color));
        holder.mTvTitle.setText(item.title);

        holder.mIvMore.setColorFilter(mContext.getResources().getColor(R.color.main_color));
        // showArrow only sets the starting visibility. A SMART_HOME_LIST group forces the arrow
        // visible below whatever the flag says.
        if (item.showArrow) {// 后面的右箭头图标
            holder.mIvMore.setVisibility(View.VISIBLE);
        } else {
            holder.mIvMore.setVisibility(View.GONE);
        }

        if (item.type == MenuItem.Type.SMART_HOME_LIST) {
            holder.mIvMore.setVisibility(View.VISIBLE);
            // An expanded group switches to the unfold icon and a fixed main-color title. A
            // collapsed one uses the fold icon and the text selector.
            if (isExpanded) {
                holder.mIvMore.setImageResource(R.drawable.linkage_more_menu_more_unfold);
                holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color
                        .main_color));
            } else {
                holder.mIvMore.setImageResource(R.drawable.linkage_more_menu_more_fold);
                holder.mTvTitle.setTextColor(mContext.getResources().getColorStateList(R.color
                        .selector_linkage_menu_text));
            }
        } else {
            holder.mTvTitle.setTextColor(mContext.getResources().getColorStateList(R.color
                    .selector_linkage_menu_text));
        }

        // The divider lines depend only on the item type. The default branch sets just the top
        // line and leaves the bottom line as it was.
        switch (item.type) {
            case LINKAGE_USER: {
                // 联动用户
                holder.mTopLine.setVisibility(View.VISIBLE);
                holder.mBottomLine.setVisibility(View.GONE);
                break;
            }
            case LINKAGE_SWITCH_USER: {
                // 切换联动用户
                holder.mTopLine.setVisibility(View.VISIBLE);
                holder.mBottomLine.setVisibility(View.GONE);
                break;
            }
            case SMART_HOME_LIST: {
                // 智能伴侣
                holder.mTopLine.setVisibility(View.VISIBLE);
                holder.mBottomLine.setVisibility(View.GONE);
                break;
            }
            case HOME_MANAGE: {
                // 家庭成员
                holder.mTopLine.setVisibility(View.GONE);
                holder.mBottomLine.setVisibility(View.GONE);
                break;
            }
            case SETTING: {
                // 系统设置
                holder.mTopLine.setVisibility(View.VISIBLE);
                holder.mBottomLine.setVisibility(View.GONE);
                break;
            }
            case EXIT: {
                // 退出登录
                holder.mTopLine.setVisibility(View.GONE);
                holder.mBottomLine.setVisibility(View.VISIBLE);
                break;
            }
            case MODIFY_PWD: {
                // 修改密码
                holder.mTopLine.setVisibility(View.GONE);
                holder.mBottomLine.setVisibility(View.GONE);
                break;
            }
            default: {
                holder.mTopLine.setVisibility(View.GONE);
                break;
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        // The group type decides whether a child row exists at all.
        MenuItem item = mGroupData.get(groupPosition);
        if (item.type == MenuItem.Type.SMART_HOME_LIST) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout
                        .layout_linkage_menu_item_child, parent, false);
                holder = new ChildHolder();
                holder.mTvTitle = (TextView) convertView.findViewById(R.id
                        .tv_menu_item_child_title);
                // Caps the title's width at 16 ems.
                holder.mTvTitle.setMaxEms(16);
                View view = convertView.findViewById(R.id.view_menu_item_child_top_div);

                ViewSizeUtils utils = ViewSizeUtils.getInstance();
                AbsListView.LayoutParams lp =
                        (AbsListView.LayoutParams) convertView.getLayoutParams();
                // A child row is 192 design px tall, a bit less than the 224 of a group row. The
                // divider and the title share a 308 design px left margin.
                lp.height = utils.getDesiredHeight(192);
                lp.width = utils.getDesiredWidth(900);
                convertView.setLayoutParams(lp);

                LinearLayout.LayoutParams lpImg =
                        (LinearLayout.LayoutParams) view.getLayoutParams();
                lpImg.leftMargin = utils.getDesiredWidth(308);
                view.setLayoutParams(lpImg);

                LinearLayout.LayoutParams lpTab =
                        (LinearLayout.LayoutParams) holder.mTvTitle.getLayoutParams();
                lpTab.leftMargin = utils.getDesiredWidth(308);
                holder.mTvTitle.setLayoutParams(lpTab);

                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            AppStyleManager.setMenuItemClickSelectorStyle(mContext, convertView);

            MenuItemChild child = mChildData.get(groupPosition).get(childPosition);
            // A missing title is shown as an empty string instead of passing null to setText.
            String text = child.title == null ? "" : child.title;
            if (item.type == MenuItem.Type.SMART_HOME_LIST) {
                holder.mTvTitle.setText(text);
                // The last child is left out of the highlight. When the list comes from
                // LinkageMenuUtils.getSmartHomeChild, that last child is the create-family entry.
                if (child.isSelected && !isLastChild) {
                    holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.white));
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color
                            .main_color));
                } else {
                    holder.mTvTitle.setTextColor(mContext.getResources().getColorStateList(R
                            .color.selector_linkage_menu_child_text));
                }
            }
        } else {
            // Groups other than SMART_HOME_LIST get no child view.
            convertView = null;
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports selectable, including those of groups that return no view.
        return true;
    }

    /**
     * Views of one group row, kept as its tag so a recycled row skips the lookups.
     */
    private class GroupHolder {
        View mTopLine;
        View mBottomLine;
        ImageView mIvIcon;
        TextView mTvTitle;
        ImageView mIvMore;
    }

    private class ChildHolder {
        TextView mTvTitle;
    }
}
