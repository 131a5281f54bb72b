/*
 * Binds community members to list rows, each showing a role avatar, a display name and a formatted
 * last-login time, plus edit, delete and "more" controls revealed by a left swipe. getView builds
 * a ViewHolder and applies fixed sizes only when it inflates a new row; recycled rows reuse the
 * holder stored in their tag. Row clicks go to two optional host listeners. Edit and delete first
 * ask the host to cancel the swipe and then report the position. The "more" area only reports a
 * swipe. The row whose id matches the viewer's own member record gets a styled suffix from
 * getMyDesc.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CircleImageView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.List;
import java.util.Locale;

public class FamilyMemberListAdapter extends ArrayAdapter<LinkageCommunityMemberExport>{
    private Context mContext;
    
    //列表指定位置左滑监听器
    public interface OnSwipeClickListener {
        void onEdit(int positon);

        void onDelete(int positon);

        void onSwipe(int positon);
    }
    /**
     * Fired before onEdit or onDelete so the host can close the open swipe row; the "more" area
     * never triggers it.
     */
    public interface CancelSwipeListener {
        void onCancel();

    }

    /**
     * Both listeners may stay null; every click handler checks before calling them.
     */
    OnSwipeClickListener mSwipeListener;
    CancelSwipeListener mCancelListener;

    /**
     * Avatar drawables indexed by a member's roleId, taken at construction from
     * LinkageCommunityUtils' shared array of four entries.
     */
    private int[] mIconResIds;
    /**
     * Compared by id with every bound row, so it must be non-null whenever getView runs.
     */
    private LinkageCommunityMemberExport mMyInfo;
	/** 
	 * 构造函数
	 */
	public FamilyMemberListAdapter(Context context ,
			List<LinkageCommunityMemberExport> objects, LinkageCommunityMemberExport myInfo) {
		super(context, R.layout.layout_linkage_family_member_list_item, objects);
		mContext = context;
        mIconResIds = LinkageCommunityUtils.getAllHeadResId();
        mMyInfo = myInfo;
	}
	
	/**
	 * Stored as the row's tag so that recycled rows skip the findViewById lookups and the sizing
	 * below.
	 */
	private class ViewHolder {
        CircleImageView mIvIcon;// 成员头像
        TextView mTvName;//成员名称
        TextView mTvDate;// 上次成员登录日期
        TextView mTvEdit;// 编辑按钮
        TextView mTvDel;// 删除按钮
        View mDivider;//分割线
        LinearLayout mIvMore;// 左滑视图控件
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only newly inflated rows are sized here; a recycled convertView already carries its
        // holder and its adjusted sizes.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            // Inflating against the parent without attaching lets the list create the row's
            // LayoutParams, which is why they can be cast to AbsListView.LayoutParams below.
            convertView = mInflater.inflate(R.layout.layout_linkage_family_member_list_item, parent, false);
            holder = new ViewHolder();
            holder.mIvIcon = (CircleImageView) convertView.findViewById(R.id.iv_family_member_list_item_icon);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_family_member_list_item_name);
            holder.mTvDate = (TextView) convertView.findViewById(R.id.tv_family_member_list_item_date);
            holder.mTvEdit = (TextView) convertView.findViewById(R.id.tv_family_member_list_item_edit);
            holder.mTvDel = (TextView) convertView.findViewById(R.id.tv_family_member_list_item_del);
            holder.mDivider = convertView.findViewById(R.id.view_linkage_family_member_bottom_divider);
            holder.mIvMore = (LinearLayout) convertView.findViewById(R.id.ll_family_member_list_item_more);
            
            /**
             * 子视图只需要在首次创建时设置大小
             */
            ViewSizeUtils viewUtils = ViewSizeUtils.getInstance();
            AbsListView.LayoutParams layoutParams = 
            		(AbsListView.LayoutParams)convertView.getLayoutParams();
            layoutParams.height = viewUtils.getDesiredHeight(368);
            convertView.setLayoutParams(layoutParams);//item布局高度
            
            android.widget.RelativeLayout.LayoutParams lp = 
            		(android.widget.RelativeLayout.LayoutParams)holder.mIvIcon.getLayoutParams();
            lp.width = viewUtils.getDesiredHeight(260);
            lp.height = viewUtils.getDesiredHeight(260);
            holder.mIvIcon.setLayoutParams(lp); // 成员头像大小
            holder.mIvIcon.setBorderColor(mContext.getResources().getColor(R.color.linkage_black_transparent_10)); // 成员头像边框颜色
            // The border is 1 dp converted to pixels, so its thickness stays the same across
            // screen densities.
            holder.mIvIcon.setBorderWidth(ScreenUtil.dp2px(mContext, 1.0f));   //成员头像边框大小
           
            holder.mTvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            android.widget.LinearLayout.LayoutParams mLp = 
            		(android.widget.LinearLayout.LayoutParams)holder.mTvDate.getLayoutParams();
            mLp.topMargin = viewUtils.getDesiredHeight(32);
            holder.mTvDate.setLayoutParams(mLp);
            holder.mTvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            
            android.widget.LinearLayout.LayoutParams edParams = 
            		(android.widget.LinearLayout.LayoutParams)holder.mTvEdit.getLayoutParams();
            edParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            edParams.width = viewUtils.getDesiredWidth(300);
            holder.mTvEdit.setLayoutParams(edParams);
            holder.mTvEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            
            android.widget.LinearLayout.LayoutParams dParams = 
            		(android.widget.LinearLayout.LayoutParams)holder.mTvDel.getLayoutParams();
            dParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dParams.width = viewUtils.getDesiredWidth(300);
            holder.mTvDel.setLayoutParams(dParams);
            holder.mTvDel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            
            android.widget.RelativeLayout.LayoutParams dividerParams = 
            		(android.widget.RelativeLayout.LayoutParams)holder.mDivider.getLayoutParams();
            // This height is in raw pixels, while the other sizes here go through ViewSizeUtils or
            // dp conversion.
            dividerParams.height = 2;
            holder.mDivider.setLayoutParams(dividerParams);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /**
         * 左滑视图按钮监听器
         */
        holder.mTvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Cancel runs before onEdit so the swipe state is cleared before the host acts on
            	// the row.
            	if(mCancelListener != null){
            		mCancelListener.onCancel();
            	}
                if (mSwipeListener != null) {
                    mSwipeListener.onEdit(position);
                }
            }
        });

        holder.mTvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(mCancelListener != null){
            		mCancelListener.onCancel();
            	}
                if (mSwipeListener != null) {
                    mSwipeListener.onDelete(position);
                }
            }
        });
        // Tapping the "more" area reports a swipe for this position without calling the cancel
        // listener.
        holder.mIvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSwipeListener != null) {
                    mSwipeListener.onSwipe(position);
                }
            }
        });

        LinkageCommunityMemberExport item = getItem(position);
        // A roleId inside the array picks its own avatar, so roleId 2 shows the third drawable,
        // while a roleId of 4 or more falls back to the first drawable.
        if (item.roleId < mIconResIds.length) {
        	holder.mIvIcon.setImageResource(mIconResIds[item.roleId]);
        } else {
        	holder.mIvIcon.setImageResource(mIconResIds[0]);
        }
        
        // Ids are compared rather than object references, so any copy of the viewer's own record
        // still gets the suffix.
        if (mMyInfo.id == item.id) {
            holder.mTvName.setText(getMyDesc(mContext, item.desc));
        } else {
            holder.mTvName.setText(item.desc);
        }
 
        String lastLoginTimeStr = mContext.getString(R.string.linkage_family_mem_last_login_time);
        String dateStr;
        // Chinese UI shows e.g. "2021-03-05 14:07"; every other language puts the time first, as
        // "14:07, Mar 05, 2021".
        if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            dateStr = TimeUtils.getDateBySec(item.lastUserTime, "yyyy-MM-dd HH:mm");
        } else {
            dateStr = TimeUtils.getDateBySec(item.lastUserTime, "HH:mm, MMM dd, yyyy");
        }
        // The string resource is a format pattern that receives dateStr. Locale.US keeps any
        // locale-dependent formatting in that pattern independent of the device language.
        holder.mTvDate.setText(String.format(Locale.US, lastLoginTimeStr, dateStr));

        return convertView;
    }
	
	/**
	 * 列表项左滑视图监听器设置
	 * @param listener
	 */
	public void setCancelSwipeListener(CancelSwipeListener listener) {
		this.mCancelListener = listener;
	}

    public void setOnSwipeClickListener(OnSwipeClickListener listener) {
        this.mSwipeListener = listener;
    }

    /**
     * Appends the localized "me" string to desc and styles only that appended part. The returned
     * builder can be passed straight to TextView.setText.
     */
    public static SpannableStringBuilder getMyDesc(Context context, String desc) {
        String destr = desc + context.getString(R.string.linkage_family_mem_me);
        SpannableStringBuilder builder = new SpannableStringBuilder(destr);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                context.getResources().getColor(R.color.linkage_black_transparent_40));
        // The suffix is drawn at 70% of the surrounding text size, so a 16sp name gets a suffix of
        // about 11sp.
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
        // The span runs from desc.length() to the end. With a three-character desc and a
        // four-character suffix, the colour and size spans cover indices 3 to 7 and leave the name
        // unstyled.
        builder.setSpan(colorSpan, desc.length(), destr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(sizeSpan, desc.length(), destr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
