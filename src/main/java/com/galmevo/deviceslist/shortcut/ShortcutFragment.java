/*
 * Shows the home screen's six quick-action buttons and either runs or edits the linkage rule each
 * one stands for. initSubView binds six holders to fixed view ids and registers them, and the edit
 * entry, for clicks. onResume, the community-change hook and a few callback ids all call
 * refreshUI, which copies the current community's shortcut list into mShortcuts and repaints each
 * slot. A click on a slot becomes a 1-based button index that is looked up in that cached list: a
 * bound shortcut runs its rule with a sound cue and a result toast, and an unbound one opens
 * ShortcutEditActivity for that index.
 */
package com.galmevo.deviceslist.shortcut;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.BaseCallbackFragment;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgShortcutExport;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.label.LabelDevListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页快捷按钮区域
 */
public class ShortcutFragment extends BaseCallbackFragment {
    /**
     * 快捷方式数量
     */
    public static final int BUTTON_SIZE = 6;

    /**
     * 按钮A
     */
    public static final int BUTTON_INDEX_A = 1;

    /**
     * 按钮B
     */
    public static final int BUTTON_INDEX_B = 2;

    /**
     * 按钮C
     */
    public static final int BUTTON_INDEX_C = 3;

    /**
     * 按钮D
     */
    public static final int BUTTON_INDEX_D = 4;

    /**
     * 按钮E
     */
    public static final int BUTTON_INDEX_E = 5;

    /**
     * 按钮F
     */
    public static final int BUTTON_INDEX_F = 6;

    /**
     * Label sizes in sp: 12 while a slot shows the default name, 15 once it shows a configured
     * name.
     */
    private static final int TXT_SIZE_NORMAL = 12;
    private static final int TXT_SIZE_CONFIGURED = 15;
    /** 名字未配置前文本颜色 */
    private int mColorNormal;
    /** 名字配置后文本颜色 */
    private int mColorConfigured;

    private static final long REFRESH_UI_INTERVAL = 1 * 1000;

    /**
     * One holder per slot, in the same order as the shortcut list, so holder i pairs with shortcut
     * i and with button index i + 1.
     */
    private List<ShortcutHolder> mQuickBtnList = new ArrayList<>(BUTTON_SIZE);
    /**
     * Copy of the current community's shortcuts taken at the last successful refresh; click
     * handling reads this copy, so it stays empty until a refresh passes the size check.
     */
    private List<LnkgShortcutExport> mShortcuts = new ArrayList<LnkgShortcutExport>();
    private LinearLayout mLayoutEdit;
    /**声音工具*/
    private SoundUtls soundUtls;

    public static ShortcutFragment createNewInstance() {
        return new ShortcutFragment();
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_shortcut_area;
    }

    @Override
    protected void initSubView() {
        mColorNormal = getResources().getColor(R.color.linkage_black_transparent_60);
        mColorConfigured = getResources().getColor(R.color.main_color);
        // Each holder looks up its views and registers its container for clicks in its
        // constructor, so the content view must already exist; the add order fixes slot order A to
        // F.
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_a,
                R.id.tv_main_list_quick_btn_a, R.id.iv_main_list_quick_btn_a));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_b,
                R.id.tv_main_list_quick_btn_b, R.id.iv_main_list_quick_btn_b));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_c,
                R.id.tv_main_list_quick_btn_c, R.id.iv_main_list_quick_btn_c));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_d,
                R.id.tv_main_list_quick_btn_d, R.id.iv_main_list_quick_btn_d));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_e,
                R.id.tv_main_list_quick_btn_e, R.id.iv_main_list_quick_btn_e));
        mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_f,
                R.id.tv_main_list_quick_btn_f, R.id.iv_main_list_quick_btn_f));

        mLayoutEdit = (LinearLayout) findViewById(R.id.ll_main_dev_list_btn_edit);
        ImageView editIcon = (ImageView) findViewById(R.id.iv_main_dev_list_edit_icon);
        editIcon.setColorFilter(getResources().getColor(R.color.black_40));
        // Clicks on the edit entry reach onSubViewClick, which opens ShortcutSelectActivity.
        setSubViewOnClickListener(mLayoutEdit);
    }

    @Override
    protected void initData() {
        initSound();
    }

    /**
     * Sound and vibration flags are read from Config once, when data is initialised, and handed to
     * the sound tool used by executeRule.
     */
    private void initSound() {
        Config cfg = Config.getInstance(getContext());
        soundUtls = new SoundUtls();
        soundUtls.initNormalSoundPool(getContext());
        soundUtls.setSoundAndViabrate(cfg.getSoundEnable(), cfg.getViabrateEnable());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
    }

    /**
     * Repaints all six slots from the current community; called on resume, on a community change
     * and from onCallback.
     */
    private void refreshUI() {
        // Returns early when isAttached() is false, so callbacks that arrive while detached change
        // nothing.
        if (!isAttached()) {
            return;
        }
        LinkageCommunityExport community = LinkageCommunityUtils.getCurrentCommunity();
        // No community, a null list or fewer than six entries leaves both the buttons and
        // mShortcuts as they were; for example, a list of five is ignored entirely rather than
        // shown in part.
        if (community == null || community.shortcuts == null || community.shortcuts.size() < BUTTON_SIZE) {
            return;
        }
        mShortcuts.clear();
        mShortcuts.addAll(community.shortcuts);
        // Only the first six entries are shown; any extra entries stay in mShortcuts but no button
        // maps to them.
        for (int i = 0; i < BUTTON_SIZE; i++) {
            LnkgShortcutExport exportData = mShortcuts.get(i);
            ShortcutHolder holder = mQuickBtnList.get(i);
            // A slot counts as configured only when the entry exists, is bound and has a non-empty
            // name; otherwise it shows the default label in the normal color at 12sp with the
            // image visible.
            if (exportData == null || !exportData.isBound || TextUtils.isEmpty(exportData.name)) {
                holder.mText.setText(R.string.quick_btn_def_name);
                holder.mText.setTextColor(mColorNormal);
                holder.mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TXT_SIZE_NORMAL);
                holder.mImage.setVisibility(View.VISIBLE);
            } else {
                holder.mText.setText(exportData.name);
                holder.mText.setTextColor(mColorConfigured);
                holder.mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TXT_SIZE_CONFIGURED);
                holder.mImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onSubViewClick(View v) {
        // The edit entry opens the selection page with an empty bundle; each slot maps to its
        // 1-based index constant.
        if (v.getId() == R.id.ll_main_dev_list_btn_edit) {
                UIHelper.showPage(getContext(), ShortcutSelectActivity.class, new Bundle());
        } else if (R.id.ll_main_list_quick_btn_a == v.getId()) {
            handleClick(BUTTON_INDEX_A);
        } else if (R.id.ll_main_list_quick_btn_b == v.getId()) {
            handleClick(BUTTON_INDEX_B);
        } else if (R.id.ll_main_list_quick_btn_c == v.getId()) {
            handleClick(BUTTON_INDEX_C);
        } else if (R.id.ll_main_list_quick_btn_d == v.getId()) {
            handleClick(BUTTON_INDEX_D);
        } else if (R.id.ll_main_list_quick_btn_e == v.getId()) {
            handleClick(BUTTON_INDEX_E);
        } else if (R.id.ll_main_list_quick_btn_f == v.getId()) {
            handleClick(BUTTON_INDEX_F);
        }
    }

    /**
     * buttonIndex is 1-based, so C (3) reads mShortcuts.get(2). The size check returns when that
     * position is missing; for example, before any refresh the list is empty and index 1 gives 0
     * <= 0.
     */
    private void handleClick(int buttonIndex) {
        if (mShortcuts == null || mShortcuts.size() <= buttonIndex - 1) {
            return;
        }

        LnkgShortcutExport exportData = mShortcuts.get(buttonIndex - 1);
        if (exportData == null) {
            return;
        }

        // A bound slot runs its rule; a slot that is not bound opens the edit page, even if it has
        // a name.
        if (exportData.isBound) {
            executeRule(exportData.bindRuleId);
        } else {
            gotoEditPage(buttonIndex);
        }
    }

    /**
     * 执行联动
     * @param ruleId
     */
    private void executeRule(int ruleId) {
        // 是否播放声音和震动
        soundUtls.playSound(1);

        // The sound cue has already played at this point, so it sounds whether or not the rule
        // then succeeds.
        LinkageManager linkageManager = LinkageManager.getInstance();
        int ret = linkageManager.communityRuleExec(ruleId);
        Log.Activity.d("--debug ruleId:" + ruleId);
        Log.Activity.d("--debug communityRuleExec ret:" + ret);
        // A result code of 0 shows the success toast; any other value shows the failure text.
        if (ret == 0) {
            AlertToast.showShortAlert(getContext(), getString(R.string.quick_btn_execute_success));
        } else {
            AlertToast.showShortAlert(getContext(), getString(R.string.quick_btn_execute_fail));
        }
    }

    /**
     * Extras carry the 1-based button index, the device-select model constant and the edit title,
     * using the same keys as ShortcutSelectActivity.
     */
    private void gotoEditPage(int buttonIndex) {
        Intent intent = new Intent(getContext(), ShortcutEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("button_index", buttonIndex);
        bundle.putInt("model", LabelDevListAdapter.MODEL_APPLI_DEV_SELECT);
        bundle.putString("title", getString(R.string.quick_btn_edit_title));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onCallback(int id, int intPara1, int intPara2) {
        // Callback ids 4, 2102, 2118 and 2159 repaint the buttons and all other ids are ignored;
        // the two int parameters are not used.
        switch (id) {
            case 4:
            case 2102:
            case 2118:
            case 2159:
                refreshUI();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCommunityChanged() {
        // A community switch repaints from the new community's shortcuts, but keeps the old cache
        // if the new list has fewer than six entries.
        refreshUI();
    }

    /**
     * Views of one slot: the clickable container, the label, and an icon that is looked up as a
     * TextView; the constructor registers the container so its clicks reach onSubViewClick.
     */
    private class ShortcutHolder {
        LinearLayout mLayout;
        TextView mText;
        TextView mImage;

        public ShortcutHolder(int layoutId, int textId, int imageId) {
            mLayout = (LinearLayout) findViewById(layoutId);
            mText = (TextView) findViewById(textId);
            mImage = (TextView) findViewById(imageId);
            setSubViewOnClickListener(mLayout);
        }

    }
}
