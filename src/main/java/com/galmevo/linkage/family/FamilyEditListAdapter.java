/*
 * Shows an editable list of family members in which each row has a swipeable pager of head images,
 * a role label and a clearable name field. The constructor builds a separate set of head image
 * views for every member. getView inflates a fresh row for each position and wires it to that
 * member's item. Swiping the pager writes the page index into item.roleId and refreshes the label.
 * Typing writes into item.desc. The delete button reports the row position to a listener set
 * through setOnDeleteMemberListener.
 */
package com.galmevo.linkage.family;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.view.CircleImageView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are backed by the member list passed in, so edits made in a row change those member objects
 * directly.
 */
public class FamilyEditListAdapter extends ArrayAdapter<LinkageCommunityMemberExport> {

    Context mContext;
    OnDeleteMemberListener mDeleteListener;
    private static final int ROLE_NEW_MEMBER = 0;
    private static final int ROLE_FATHER = 1;
    private static final int ROLE_MOTHER = 2;
    private static final int ROLE_ELDER_SISTER = 3;
    private static final int ROLE_LITTLE_SISTER = 4;

    /**
     * After construction this refers to the last member's head list, whose size equals
     * headResIds.length like every other list.
     */
    private List<View> mListViews;
    /**
     * Holds one list of head views per member, indexed by row position, and built once in the
     * constructor from the starting member count.
     */
    private List<List<View>> mAllHeadViews;

    private int[] headResIds;

    private OnMemberInfoChangeListener mChangeListener;

    /**
     * Each member gets its own inflated head views because a View can have only one parent, and
     * every row's pager must attach its pages itself. With three members and five head resources,
     * this inflates fifteen head views.
     */
    public FamilyEditListAdapter(Context context, List<LinkageCommunityMemberExport> members) {
        super(context, R.layout.layout_linkage_edit_family_mem_list_item, members);
        mContext = context;
        headResIds = LinkageCommunityUtils.getAllHeadResId();
        mAllHeadViews = new ArrayList<List<View>>();
        for(int index = 0; index < members.size(); index++) {
            mListViews = new ArrayList<View>();
            for(int imageIndex = 0; imageIndex < headResIds.length; imageIndex++) {
                View headItemView = LayoutInflater.from(mContext).inflate(R.layout.layout_linkage_family_mem_head, null);
                CircleImageView headImgView = (CircleImageView) headItemView.findViewById(R.id.civ_linkage_family_mem_head);
                headImgView.setImageResource(headResIds[imageIndex]);
                mListViews.add(headItemView);
            }
            mAllHeadViews.add(mListViews);
        }
    }

    /**
     * Plain holder for one row's child views; getView creates a new one for every call and does
     * not reuse it.
     */
    class ViewHolder {
        Button mBtnDel;
        ViewPager mHeadPager;
        TextView mTvRole;
        ClearableLinedEditText mEtName;

        private ViewHolder() {}
    }
    /**
     * A new row is inflated on every call and convertView is ignored, so each returned row is
     * fully rebuilt and rebound to the item at position.
     */
    @SuppressLint({ "ViewHolder", "ResourceAsColor" })
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LinkageCommunityMemberExport item = getItem(position);

        View convertNew = LayoutInflater.from(mContext).inflate(R.layout.layout_linkage_edit_family_mem_list_item, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.mBtnDel = (Button) convertNew.findViewById(R.id.btn_edit_list_item_del);
        holder.mHeadPager = (ViewPager) convertNew.findViewById(R.id.vp_edit_list_item_heads);
        holder.mTvRole = (TextView) convertNew.findViewById(R.id.tv_edit_list_item_role);
        holder.mEtName = (ClearableLinedEditText) convertNew.findViewById(R.id.clearable_text_edit_list_item_name);

        LinearLayout container = (LinearLayout) convertNew.findViewById(R.id.ll_edit_list_container);

        // forward touches on the whole row to the head pager so it can be swiped anywhere
        container.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return holder.mHeadPager.dispatchTouchEvent(event);
            }
        });

        holder.mBtnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after rows are shown; with
                // none set, the click does nothing.
                if(mDeleteListener != null) {
                    mDeleteListener.onDelete(position);
                }
            }
        });
        holder.mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {

            @Override
            public void onTextChange(String text, boolean isPation) {
                // Only when the flag is true does the text become the member's desc and switch
                // from the 40-alpha placeholder color to the darker 85 color.
                if(isPation) {
                    holder.mEtName.getEditText().setTextColor(mContext.getResources().getColor(R.color.linkage_black_transparent_85));
                    item.desc = text;
                }
            }
        });
        holder.mHeadPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int id) {
                // The page index is the role id, so swiping to page 2 stores roleId 2 and sets the
                // label from the ROLE_MOTHER case.
                item.roleId = (byte) id;
                holder.mHeadPager.setCurrentItem(item.roleId);
                holder.mTvRole.setText(getRoleDesc(mContext, item.roleId));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();

        holder.mBtnDel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        holder.mBtnDel.setTextColor(mContext.getResources().getColorStateList(R.drawable.selector_edit_family_mem_del_text));


        // head
        LinearLayout.LayoutParams headLp = (LinearLayout.LayoutParams) holder.mHeadPager.getLayoutParams();
        // Values are given in design units and scaled by ViewSizeUtils; the pager's width and
        // height both use getDesiredWidth(360), so both sides are scaled the same way.
        headLp.topMargin = sizeUtils.getDesiredHeight(72);
        headLp.width = sizeUtils.getDesiredWidth(360);
        headLp.height = sizeUtils.getDesiredWidth(360);
        holder.mHeadPager.setLayoutParams(headLp);

        //role
        LinearLayout.LayoutParams roleLp = (LinearLayout.LayoutParams) holder.mTvRole.getLayoutParams();
        roleLp.topMargin = sizeUtils.getDesiredHeight(60);
        holder.mTvRole.setLayoutParams(roleLp);
        holder.mTvRole.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);


        // text edit
        EditText editText = holder.mEtName.getEditText();
        RelativeLayout.LayoutParams etLp = (RelativeLayout.LayoutParams) editText.getLayoutParams();
        etLp.topMargin = sizeUtils.getDesiredHeight(108);
        editText.setLayoutParams(etLp);
        // Starts with the lighter 40-alpha color; the text listener above switches it to the
        // darker color once the flag reports true.
        editText.setTextColor(mContext.getResources().getColor(R.color.linkage_black_transparent_40));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        ImageView clearView = holder.mEtName.getClearImageView();
        RelativeLayout.LayoutParams clearLp = (RelativeLayout.LayoutParams) clearView.getLayoutParams();
        clearLp.width = sizeUtils.getDesiredWidth(96);
        clearLp.height = sizeUtils.getDesiredWidth(96);
        clearView.setLayoutParams(clearLp);

        View underLineView = holder.mEtName.getUnderLineView();
        RelativeLayout.LayoutParams underLineLp = (RelativeLayout.LayoutParams) underLineView.getLayoutParams();
        underLineLp.topMargin = sizeUtils.getDesiredHeight(64);
        // The underline height is set in raw pixels, not scaled like the other sizes.
        underLineLp.height = 2;
        underLineView.setLayoutParams(underLineLp);
        underLineView.setBackgroundColor(mContext.getResources().getColor(R.color.linkage_black_transparent_10));

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.mEtName.getLayoutParams();
        lp.bottomMargin = sizeUtils.getDesiredHeight(72);
        holder.mEtName.setLayoutParams(lp);

        // The pager shows this row's own head views from mAllHeadViews, so swiping one row never
        // moves another row's images.
        holder.mHeadPager.setAdapter(new FamilyMemHeadPagerAdapter(mAllHeadViews.get(position)));
        // Keeping every head page offscreen means no page is destroyed while swiping; each row's
        // list has headResIds.length pages.
        holder.mHeadPager.setOffscreenPageLimit(mListViews.size());
        holder.mHeadPager.setPageMargin(mContext.getResources().getDimensionPixelSize(R.dimen.space_main_mid));
        holder.mHeadPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // A role id with no matching head image leaves the pager on page 0, while the label below
        // still comes from getRoleDesc.
        if(item.roleId < headResIds.length) {
            // This runs after the page listener is attached, so it may fire onPageSelected and set
            // the label. The label is also set directly below.
            holder.mHeadPager.setCurrentItem(item.roleId);
        }
        // This sets the label even when setCurrentItem did not fire onPageSelected, for example
        // when roleId is already 0.
        holder.mTvRole.setText(getRoleDesc(mContext, item.roleId));
        holder.mEtName.setText(item.desc);
        holder.mEtName.setTextLenVisible(false);
        return convertNew;
    }

    /**
     * Maps a role id to its display string; any id outside 0 to 4, for example 7, falls back to
     * the new-member text.
     */
    public static String getRoleDesc(Context context, int roleId) {
        String des;
        switch(roleId) {
        case ROLE_NEW_MEMBER:
            des = context.getString(R.string.family_role_new_member);
            break;
        case ROLE_FATHER:
            des = context.getString(R.string.family_role_father);
            break;
        case ROLE_MOTHER:
            des = context.getString(R.string.family_role_mother);
            break;
        case ROLE_ELDER_SISTER:
            des = context.getString(R.string.family_role_elder_sister);
            break;
        case ROLE_LITTLE_SISTER:
            des = context.getString(R.string.family_role_little_sister);
            break;
        default:
            des = context.getString(R.string.family_role_new_member);
            break;
        }
        return des;
    }

    /**
     * Pages are the supplied views themselves, so the object returned by instantiateItem is the
     * page view and isViewFromObject compares by identity.
     */
    public static class FamilyMemHeadPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public FamilyMemHeadPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in mListViews and can be added again later.
            container.removeView(mListViews.get(position));
        }
        @Override
        public int getCount() {
            return mListViews.size();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mListViews.get(position);
            // A head view may still be attached to a pager from an earlier inflated row, so it is
            // detached first; addView would fail on a view that already has a parent.
            if(view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    public void setOnDeleteMemberListener(OnDeleteMemberListener listener) {
        mDeleteListener = listener;
    }

    /**
     * Receives the list position of the row whose delete button was tapped; the adapter does not
     * remove the item itself.
     */
    public static interface OnDeleteMemberListener {
        void onDelete(int position);
    }

    public void setOnMemberInfoChangeListener(OnMemberInfoChangeListener changeListener) {
        this.mChangeListener = changeListener;
    }

    /**
     * Callback type keyed by row position; the adapter only stores the instance through
     * setOnMemberInfoChangeListener.
     */
    public static interface OnMemberInfoChangeListener {
        void onMemberInfoChange(int position);
    }
}
