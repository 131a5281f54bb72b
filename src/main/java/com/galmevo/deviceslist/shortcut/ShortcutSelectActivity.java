/*
 * Lets the user pick which of the six quick-button slots to edit, showing each slot's current name
 * inside a ring-styled circle. initSubView binds six holders in slot order A to F, derives the
 * ring tint and gives every slot the plain circle background. onResume and certain callback ids
 * run refreshUI, which restyles each slot from the current community's shortcuts. Tapping any slot
 * opens ShortcutEditActivity with that slot's 1-based index, whether or not the slot is already
 * configured.
 */
package com.galmevo.deviceslist.shortcut;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LnkgShortcutExport;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.label.LabelDevListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShortcutSelectActivity extends BaseActivity {
    private static final int MAIN_COLOR_ALPHA = 153;
    /**
     * Alpha for the configured ring: 63 out of 255, about 25% opacity over the main color's RGB.
     */
    private static final int RING_ALPHA = 63;
    /**
     * Label sizes in sp, the same values as the home area: 12 for the default name, 15 for a
     * configured one.
     */
    private static final int TXT_SIZE_NORMAL = 12;
    private static final int CONFIGURED_SIZE = 15;
    /** 名字未配置前文本颜色 */
    private int mColorNormal;
    /** 名字配置后文本颜色 */
    private int mColorConfigured;
    /** 名字配置后的圆环颜色 */
    private int mConfiguredRingColor;


    /**
     * Slots pair with shortcuts by position, as in ShortcutFragment: holder i shows shortcut i.
     */
    private List<ShortcutHolder> mQuickBtnList = new ArrayList<>(ShortcutFragment.BUTTON_SIZE);
    private List<LnkgShortcutExport> mShortcuts = new ArrayList<LnkgShortcutExport>();

    public static ShortcutFragment getInstance(){
        return new ShortcutFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_select);
    }

    @Override
    protected void initSubView() {
        setTitle(getString(R.string.quick_btn_select_title));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_shortcut_select_a,
                R.id.tv_shortcut_select_a, R.id.iv_shortcut_select_a));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_shortcut_select_b,
                R.id.tv_shortcut_select_b, R.id.iv_shortcut_select_b));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_shortcut_select_c,
                R.id.tv_shortcut_select_c, R.id.iv_shortcut_select_c));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_shortcut_select_d,
                R.id.tv_shortcut_select_d, R.id.iv_shortcut_select_d));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_shortcut_select_e,
                R.id.tv_shortcut_select_e, R.id.iv_shortcut_select_e));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_shortcut_select_f,
                R.id.tv_shortcut_select_f, R.id.iv_shortcut_select_f));

        mColorNormal = getResources().getColor(R.color.black_60);
        mColorConfigured = getResources().getColor(R.color.main_color);
        // Keeps the main color's red, green and blue but replaces its alpha with 63; for example,
        // an opaque main color becomes the same hue at about a quarter opacity.
        mConfiguredRingColor = Color.argb(RING_ALPHA, Color.red(mColorConfigured),
                Color.green(mColorConfigured), Color.blue(mColorConfigured));
        // Every slot starts with the plain circle, so the page has backgrounds even if refreshUI
        // returns early for lack of data.
        for (int i = 0; i < ShortcutFragment.BUTTON_SIZE; i++) {
            ShortcutHolder holder = mQuickBtnList.get(i);
            holder.mLayout.setBackgroundResource(R.drawable.shape_shortcut_circle);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
    }

    private void refreshUI() {
        LinkageCommunityExport community = LinkageCommunityUtils.getCurrentCommunity();
        // No community, no list or fewer than six entries leaves the slots in their initial or
        // last-painted state, and mShortcuts unchanged.
        if (community == null || community.shortcuts == null || community.shortcuts.size() < ShortcutFragment.BUTTON_SIZE) {
            return;
        }
        mShortcuts.clear();
        mShortcuts.addAll(community.shortcuts);
        for (int i = 0; i < ShortcutFragment.BUTTON_SIZE; i++) {
            LnkgShortcutExport exportData = mShortcuts.get(i);
            // Only the name decides the style here; the bound flag is not checked, so a named but
            // unbound shortcut is shown as configured.
            String name = exportData == null ? null : exportData.name;
            ShortcutHolder holder = mQuickBtnList.get(i);
            if (TextUtils.isEmpty(name)) {
                holder.mText.setText(R.string.quick_btn_def_name);
                holder.mText.setTextColor(mColorNormal);
                holder.mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TXT_SIZE_NORMAL);
                holder.mImage.setVisibility(View.VISIBLE);
                // Unnamed slots get the plain circle with a black_15 ring; named slots get the
                // selector background and the tinted ring.
                holder.mLayout.setBackgroundResource(R.drawable.shape_shortcut_circle);
                holder.mLayout.setRingColor(getResources().getColor(R.color.black_15));
            } else {
                holder.mText.setText(name);
                holder.mText.setTextColor(mColorConfigured);
                holder.mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONFIGURED_SIZE);
                holder.mImage.setVisibility(View.GONE);
                holder.mLayout.setBackgroundResource(R.drawable.selector_shortcut_circle);
                holder.mLayout.setRingColor(mConfiguredRingColor);
            }
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // Each slot opens the edit page for its own index; clicks on any other view do nothing
        // here.
        if (R.id.ll_shortcut_select_a == v.getId()) {
            gotoEditPage(ShortcutFragment.BUTTON_INDEX_A);
        } else if (R.id.ll_shortcut_select_b == v.getId()) {
            gotoEditPage(ShortcutFragment.BUTTON_INDEX_B);
        } else if (R.id.ll_shortcut_select_c == v.getId()) {
            gotoEditPage(ShortcutFragment.BUTTON_INDEX_C);
        } else if (R.id.ll_shortcut_select_d == v.getId()) {
            gotoEditPage(ShortcutFragment.BUTTON_INDEX_D);
        } else if (R.id.ll_shortcut_select_e == v.getId()) {
            gotoEditPage(ShortcutFragment.BUTTON_INDEX_E);
        } else if (R.id.ll_shortcut_select_f == v.getId()) {
            gotoEditPage(ShortcutFragment.BUTTON_INDEX_F);
        }
    }

    /**
     * Builds the same extras as the home area's edit shortcut: button_index (1-based), model and
     * title.
     */
    private void gotoEditPage(int buttonIndex) {
        Intent intent = new Intent(this, ShortcutEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("button_index", buttonIndex);
        bundle.putInt("model", LabelDevListAdapter.MODEL_APPLI_DEV_SELECT);
        bundle.putString("title", getString(R.string.quick_btn_edit_title));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void CallbackHandler(int id, int errorId, int parm) {
        super.CallbackHandler(id, errorId, parm);
        Log.Activity.d("--debug 快捷按钮：" + id);
        switch (id) {
            case 4:
            case 2102:
            case 2159:
                refreshUI();
                break;
            default:
                break;
        }
    }

    /**
     * Same slot holder as the home area, except that the container is a RingLayout so refreshUI
     * can set its ring color; the constructor registers the container for clicks.
     */
    private class ShortcutHolder {
        RingLayout mLayout;
        TextView mText;
        TextView mImage;

        public ShortcutHolder(int layoutId, int textId, int imageId) {
            mLayout = (RingLayout) findViewById(layoutId);
            mText = (TextView) findViewById(textId);
            mImage = (TextView) findViewById(imageId);
            setSubViewOnClickListener(mLayout);
        }

    }
}
