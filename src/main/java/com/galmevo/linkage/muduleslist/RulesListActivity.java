/*
 * Shows the linkage rules held by LinkageManager in a swipe list. It works in one of two modes: a
 * management screen, where a tap runs a rule and a swipe reveals edit and delete, or, when the
 * intent's isSceneCtrl flag is set, a picker that toggles the rule ids bound to a scene-panel key
 * and passes them on from the next button. Each onResume and several manager callbacks call
 * getTotalRules, which reloads the rules, refreshes the out-of-date footer and notifies the
 * adapter. The adapter then rebuilds each row, drawing IF images in one column and THEN images in
 * a grid of at most three by three. The intent's extras Bundle is shared: it is read in
 * initExtras, then changed and handed to every page opened from here.
 */
package com.galmevo.linkage.muduleslist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixnezo.clib.ScenePanel;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.LinkageViewByScreenUtils;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgModuleExport;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动界面
 */
public class RulesListActivity extends BaseActivity {
    /**
     * Rule ids picked for the scene key; loaded from ScenePanel by getKeyRulesId and changed in
     * place by row taps.
     */
    List<Integer> mListKeyRulesId;
    private String mNextPageClassName;
    private long masterSn;
    private long slaveSn;
    private int keyId;
    /**
     * Set only in scene mode, so other code can reach this instance statically; it stays null in
     * the normal mode.
     */
    public static Activity rulesList = null;
    boolean isSceneCtrl = false;
    private int slideWidth = 0;
    SwipeList swipListModules;
    SoundUtls soundUtls;

    /**
     * Never null after initExtras. Keys written into it (hasHeader, ruleId, isCreate, keyId,
     * ruleIds) build up and travel to every later page opened with it.
     */
    Bundle Extras;
    private Resources res;
    private int colorWhite;
    private int colorGray;
    /**
     * Replaced by the manager's list on each refresh; the adapter reads this field directly, so
     * notifyDataSetChanged must follow any reassignment.
     */
    ArrayList<LnkgRuleExport> TotalRules = new ArrayList<LnkgRuleExport>();
    private BitmapUtils bitmapUtil;
    private ModulesListAdpter modulesListAdpter;
    private View footView;
    // 显示设备, IF行, 最多条
    private static final int DEV_SHOW_IF_ROW_MAX = 3;
    // 显示设备, THEN行, 最多条
    private static final int DEV_SHOW_THEN_ROW_MAX = 3;
    // 显示设备, THEN列, 最多条
    private static final int DEV_SHOW_THEN_COLUMN_MAX = 3;

    /**
     * Extras must be read first, because isSceneCtrl decides which title and buttons are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_linkage_modules);
        bitmapUtil = BitmapUtils.getInstance(this);
        initExtras();
        initRes();
        initSound();
        if (isSceneCtrl) {
            rulesList = this;
            setTitleVisibility(true);
            setTitle(getString(R.string.rf_hm_scenectrl_linkage_list));
            addSenceTitleBtn();
        } else {
            setBackButtonVisibility(false);
            setTitleVisibility(false);
            addTitleBtn();
        }
    }

    /**
     * Sound and vibration follow the user settings read once here; later playSound(1) calls use
     * them.
     */
    private void initSound() {
        soundUtls = new SoundUtls();
        soundUtls.initNormalSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    private void initRes() {
        res = getResources();
        colorGray = res.getColor(R.color.gray);
        colorWhite = res.getColor(R.color.white);
    }

    /**
     * Refreshing here means the list is rebuilt each time the user returns from the edit, share or
     * module pages.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getTotalRules();
    }

    /**
     * Normal-mode title: an add button and a share button.
     */
    protected void addTitleBtn() {

        addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Extras.putBoolean("hasHeader", false);
                // Any open ModulesListActivity is closed first, so only one copy stays on the
                // stack.
                ActivityManagement.getInstance().finishActivity(ModulesListActivity.class);
                UIHelper.showPage(RulesListActivity.this, ModulesListActivity.class, Extras);
            }
        });
        addTitleButton(R.drawable.air_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showPage(RulesListActivity.this, LinkageShareGroupActivity.class, Extras);
            }
        });
    }

    protected void addSenceTitleBtn() {
        //next按钮
        addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNameActicity();
            }
        });
    }

    /**
     * Depends on swipListModules, footView and the adapter created in initSubView. A null rule
     * list leaves the screen unchanged.
     */
    private void getTotalRules() {
        TotalRules = LinkageManager.getInstance().getRules();
        if (TotalRules != null) {
            // Only the normal mode sets a swipe width for each row; scene mode instead loads the
            // key's current selection so rows can show their tick.
            if (!isSceneCtrl) {
                for (int i = 0; i < TotalRules.size(); i++) {
                    swipListModules.setSlideWidth(i, slideWidth);
                }
            } else {
                getKeyRulesId();
            }
            checkBroadcastRules();
            // The footer is removed before it may be added again, so repeated refreshes never
            // stack two footers.
            swipListModules.removeFooterView(footView);
            if (LinkageManager.getInstance().isOutOfDate()) {
                swipListModules.addFooterView(footView);
            }
            swipListModules.setUnScrollPos(TotalRules.size() + 1);
            modulesListAdpter.notifyDataSetChanged();
        }
    }

    private void initExtras() {
        Extras = getIntent().getExtras();
        if (Extras == null) {
            Extras = new Bundle();
        }
        // Missing ids default to -1; a missing next_name_activity leaves the next button doing
        // nothing.
        if (Extras != null) {
            isSceneCtrl = Extras.getBoolean("isSceneCtrl", false);
            keyId = Extras.getInt("keyId", -1);
            masterSn = Extras.getLong("masterSn", -1);
            slaveSn = Extras.getLong("slaveSn", -1);
            mNextPageClassName = Extras.getString("next_name_activity");
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        footView = getFootView();
        swipListModules = (SwipeList) findViewById(R.id.swipe_list);
        modulesListAdpter = new ModulesListAdpter();
        // The swipe width is the sum of the two hidden action containers (edit, then delete), so a
        // full swipe reveals both.
        slideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
        slideWidth += getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
        swipListModules.setAdapter(modulesListAdpter);
        swipListModules.setDividerHeight(LinkageViewByScreenUtils.getRulesItemDespTotopW());
    }

    private View getFootView() {
        View footView = null;
        footView = LayoutInflater.from(this).inflate(R.layout.rule_none_dev_footer_view, swipListModules, false);
        TextView textView = (TextView) footView.findViewById(R.id.tv_none_dev_desp);
        // The app name replaces the [@] placeholder in the version-too-low tip.
        textView.setText(getString(R.string.linage_app_version_low_tip).replace("[@]", getString(R.string.app_name)));
        return footView;
    }

    /**
     * Row adapter over TotalRules. Each row shows the module colour bar, title, description, last
     * run time, IF and THEN device images, and either a run button or a scene selection tick.
     */
    class ModulesListAdpter extends BaseAdapter {
        /**
         * Scratch list of the THEN image views; it is cleared and refilled inside each
         * addThenDevsToTable call.
         */
        private ArrayList<ImageView> thenImgView = new ArrayList<>();

        Context context;

        public ModulesListAdpter() {
            context = CLibApplication.getAppContext();
        }

        @Override
        public int getCount() {
            // While the manager reports out of date, the list reports no rows, so only the footer
            // tip is shown.
            if (TotalRules == null || LinkageManager.getInstance().isOutOfDate())
                return 0;
            return TotalRules.size();
        }

        @Override
        public Object getItem(int position) {
            if (TotalRules == null)
                return null;
            return TotalRules.get(position);
        }

        @Override
        public long getItemId(int postion) {
            return postion;
        }

        @Override
        public View getView(int position, View gridView, ViewGroup parent) {
            // Each call inflates a fresh row and a fresh holder, so nothing from an earlier rule
            // carries over. A null rule or config returns the bare layout.
            ChildViewHolder vieHolder = new ChildViewHolder();
            View view = getLayout(R.layout.liststyle_linkage_swiplist);
            vieHolder.initHolderView(view);

            LnkgRuleExport rule = TotalRules.get(position);
            if (rule == null)
                return view;
            LnkgModuleExport config = rule.config;
            if (rule.config == null)
                return view;

            vieHolder.rel_module_left.setBackgroundColor(config.bgColor);
            vieHolder.txt_title.setText(String.valueOf(config.module_name));
            // If the module defines a delimiter, each occurrence in the description is replaced by
            // the localized separator string.
            if (config.desc_delimiter != null) {
                vieHolder.txt_desp.setText(String.valueOf(config.desc.replace(config.desc_delimiter, getString(R.string.module_des_split))));
            } else {
                vieHolder.txt_desp.setText(String.valueOf(config.desc));
            }
            setLastTimeShow(vieHolder.txt_last_time, rule);
            setStateShow(vieHolder.txt_diy);
            setShowBar(vieHolder.rel_module_left, config);

            addIfDevsToTable(vieHolder, config);
            addThenDevsToTable(vieHolder, config);

            dealSceneCtrl(vieHolder, rule);
            setClickListener(vieHolder, rule, position);
            return view;
        }

        /**
         * Hidden by default; shown only when last_exec_time is positive, as the formatted date
         * followed by the executed suffix.
         */
        private void setLastTimeShow(TextView txt_last_time, LnkgRuleExport rule) {
            txt_last_time.setVisibility(View.GONE);
            if (rule != null) {
                if (rule.last_exec_time > 0) {
                    String time = TimeUtils.getDateDesp(rule.last_exec_time) + " " + getString(R.string.linage_rule_exe);
                    txt_last_time.setText(time);
                    txt_last_time.setVisibility(View.VISIBLE);
                }
            }
        }

        public void setShowBar(View v, LnkgModuleExport export) {
            int bgColor = export.bgColor;
            // The alpha byte is masked after the shift because a signed right shift copies the top
            // bit. Example: 0x80FF0000 gives 0x80, which is 128.
            int aplha = ((bgColor & 0xff000000) >> 24) & 0x000000ff;
            // Halves the alpha: 128 becomes 64, so the second colour is 0x40FF0000, a lighter copy
            // of the bar colour.
            int aplhaDown = (aplha / 2) << 24;
            int color = bgColor & 0x00ffffff;
            color += aplhaDown;
            Drawable drawable = RulesListActivity.this.buildViewBg(bgColor, bgColor, color, color, 0);
            v.setBackgroundDrawable(drawable);
        }

        /**
         * White text on a white fill with no stroke colour, and a white fill with a gray stroke as
         * the second state. The 99dp corner radius makes the ends fully round.
         */
        public void setStateShow(TextView textView) {
            Drawable drawable = buildViewBg(RulesListActivity.this.colorWhite, 0, colorWhite, colorGray, MyUtils.dip2px(RulesListActivity.this, 99));
            textView.setTextColor(RulesListActivity.this.colorWhite);
            textView.setBackgroundDrawable(drawable);
        }

        /**
         * One TableRow per IF image, each holding a single image tinted main_blue. Only the first
         * DEV_SHOW_IF_ROW_MAX images are shown; later ones are skipped.
         */
        private void addIfDevsToTable(ChildViewHolder vieHolder, LnkgModuleExport config) {
            vieHolder.table_if.removeAllViews();
            if (config.if_image != null) {
                for (int i = 0; i < config.if_image.size(); i++) {
                    if (i < DEV_SHOW_IF_ROW_MAX) {
                        TableRow row = new TableRow(context);
                        ImageView imageview = addToTable(1);
                        bitmapUtil.display(imageview, config.if_image.get(i));
                        imageview.setColorFilter(RulesListActivity.this.getResources().getColor(R.color.main_blue));
                        row.addView(imageview);
                        vieHolder.table_if.addView(row);
                    }
                }
            }
        }

        /**
         * 吧 Imageview 添加到table上
         *
         * @param type 1：if显示。 2: then显示
         */
        private ImageView addToTable(int type) {
            ImageView imageView = new ImageView(context);
            int imgWidth = LinkageViewByScreenUtils.getModulesItemDevImgWidith();
            int xMargin = 0;
            int yMargin = LinkageViewByScreenUtils.getModulesItemDevImgTopBMarginWidith();

            // Example with image width 40, LR margin 5 and top/bottom margin 10: type 1 gives x=10
            // and a 60x50 cell; type 2 gives x=5 and a 50x50 cell tinted gray. Any other type uses
            // x=0 and no tint.
            if (type == 1) {
                xMargin = LinkageViewByScreenUtils.getModulesItemThenDevImgLRMarginWidith() * 2;
            } else if (type == 2) {
                xMargin = LinkageViewByScreenUtils.getModulesItemThenDevImgLRMarginWidith();
                imageView.setColorFilter(RulesListActivity.this.getResources().getColor(R.color.link_then_gray));
            }

            // Height adds the vertical margin once; the padding below splits it half above and
            // half below the image.
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(imgWidth + xMargin * 2, imgWidth + yMargin);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(xMargin, yMargin / 2, xMargin, yMargin / 2);

            return imageView;
        }

        /**
         * Sizes the THEN grid from the IF and THEN counts. Here "col" is the number of TableRows
         * and "row" is the number of images in each TableRow. Nothing is drawn if either list is
         * null or empty.
         */
        private void addThenDevsToTable(ChildViewHolder vieHolder, LnkgModuleExport config) {
            int row = 0;
            int col = DEV_SHOW_THEN_COLUMN_MAX;
            thenImgView.clear();
            vieHolder.table_then.removeAllViews();
            int thenSize = 0;
            int ifSize = 0;
            if (config.then_image == null || config.if_image == null) return;
            thenSize = config.then_image.size();
            ifSize = config.if_image.size();
            if (thenSize == 0 || ifSize == 0) return;
            // 处理一些超出 最大能添加的表格数的 then 设备的状况:
            ifSize = (thenSize > ifSize) ? (ifSize + 1) : ifSize;
            // Example: 5 THEN and 2 IF images. ifSize becomes 3 on the line above; 5 is not more
            // than 3*3, so it stays 3.
            ifSize = (thenSize > ifSize * DEV_SHOW_THEN_ROW_MAX) ? DEV_SHOW_THEN_COLUMN_MAX : ifSize;
            // Ceiling division: 5 over 3 gives 2 images per TableRow.
            row = (thenSize % ifSize == 0) ? (thenSize / ifSize) : (thenSize / ifSize + 1);
            //最多添加3 x 3的表格，顺序为由底部开始，从左到右，依次排开,所以这里得到列的大小是需要与行进行比较
            row = (row > DEV_SHOW_THEN_COLUMN_MAX) ? DEV_SHOW_THEN_COLUMN_MAX : row;
            ifSize = (ifSize > DEV_SHOW_THEN_ROW_MAX) ? DEV_SHOW_THEN_ROW_MAX : ifSize;
            //设备多于9个时铺满3 x 3的表格，否则采用计算出的大小
            if (thenSize > DEV_SHOW_THEN_COLUMN_MAX * DEV_SHOW_THEN_ROW_MAX) {
                // Example: 12 THEN and 1 IF image. ifSize goes 2, then 3 because 12 > 6; row
                // becomes 4, capped at 3; 12 > 9 forces a full 3x3 grid and the last three images
                // are not shown.
                row = DEV_SHOW_THEN_COLUMN_MAX;
            } else {
                col = ifSize;
            }

            // Builds col TableRows of row cells each; thenImgView ends up in reading order, where
            // view i sits in TableRow i/row at cell i%row.
            for (int i = 0; i < col; i++) {
                TableRow tableRow = new TableRow(context);
                for (int j = 0; j < row; j++) {
                    ImageView imageView = addToTable(2);
                    tableRow.addView(imageView);
                    thenImgView.add(imageView);
                }
                vieHolder.table_then.addView(tableRow);
            }
            //求解then设备在ImageView中的位置
            ArrayList<Integer> othreLocations = new ArrayList<>();
            for (int i = 0; i < thenImgView.size(); i++) {
                // Maps view i to a THEN index. Cells in a TableRow are counted from the last cell
                // backwards, and each cell column is filled down the TableRows. For the 5-image
                // case (row 2, col 3) views 0..5 get 3,0,4,1,5,2.
                othreLocations.add(((row - 1 - i % row) * col + i / row));
            }
            for (int i = 0; i < thenImgView.size(); i++) {
                int num = othreLocations.get(i);
                // Indices past the image count show the blank image; in the 5-image case view 4
                // (index 5) is blank.
                if (thenSize > num && num < config.then_image.size()) {
                    bitmapUtil.display(thenImgView.get(i), config.then_image.get(num));
                } else {
                    thenImgView.get(i).setImageResource(R.drawable.com_bank_bg);
                }
                thenImgView.get(i).setBackgroundResource(R.drawable.link_ver_line_gray);
            }
        }

        /**
         * Marks an edit of an existing rule, so the trigger page opens with this rule id instead
         * of creating one.
         */
        final void gotoRuleEdit(int ruleId) {
            // 编辑联动
            Extras.putInt("ruleId", ruleId);
            Extras.putBoolean("isCreate", false);
            UIHelper.showPage(RulesListActivity.this, SetModulesTrigerActivity.class, Extras);
        }

        /**
         * Listeners capture this row's rule, so each handler acts on the rule bound when the row
         * was built.
         */
        private void setClickListener(final ChildViewHolder vieHolder, final LnkgRuleExport rule, final int position) {
            vieHolder.txt_diy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    soundUtls.playSound(1);
                    LinkageManager.getInstance().communityRuleExec(rule.ruleId);
                }
            });
            vieHolder.lin_swip_module.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // In scene mode a tap toggles membership in mListKeyRulesId and swaps the tick
                    // icon directly, without redrawing the list; otherwise it runs the rule, like
                    // the run button.
                    if (isSceneCtrl) {
                        if (isSelected(rule.ruleId)) {
                            vieHolder.img_select.setImageResource(R.drawable.scene_ctrl_linkage_unselect);
                            removeBtnRule(rule.ruleId);
                        } else {
                            vieHolder.img_select.setImageResource(R.drawable.scene_ctrl_linkage_select);
                            mListKeyRulesId.add(rule.ruleId);
                        }
                    } else {
                        soundUtls.playSound(1);
                        LinkageManager.getInstance().communityRuleExec(rule.ruleId);
                    }
                }
            });

            vieHolder.rightContainerEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Editing is refused with a connection error while the manager says rules
                    // can't be edited.
                    if (!LinkageManager.getInstance().isRuleEditable()) {
                        AlertToast.showAlert(context, getString(R.string.err_connection_fail));
                        return;
                    }
                    // Only ABILITY.ALL opens the editor. DELETE_ONLY shows the edit-not-allowed
                    // tip; any other ability shows the version-too-low tip.
                    if (rule.config.getAbility() == LnkgModuleExport.ABILITY.ALL) {
                        gotoRuleEdit(rule.ruleId);

                        swipListModules.cancelSwipe();
                    } else if (rule.config.getAbility() == LnkgModuleExport.ABILITY.DELETE_ONLY) {
                        AlertToast.showAlert(context, getString(R.string.linage_rule_edit));
                    } else {
                        AlertToast.showAlert(context, getString(R.string.linage_app_version_low_tip).replace("[@]", getString(R.string.app_name)));
                    }
                }
            });

            // Sends the delete request and closes the swipe; TotalRules is untouched here and
            // changes only when getTotalRules next runs.
            vieHolder.rightContainerDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    soundUtls.playSound(1);
                    LinkageManager.getInstance().communityRuleDel(rule.ruleId);
                    swipListModules.cancelSwipe();
                }
            });
        }
    }

    /**
     * View lookups for one row. rl_slide_container1 is the edit action and rl_slide_container2 is
     * delete, matching the swipe width summed in initSubView.
     */
    class ChildViewHolder {
        private LinearLayout lin_swip_module;
        private View rel_module_left;
        private TextView txt_title;
        private TextView txt_desp;
        private RelativeLayout rightContainerEdit;
        private RelativeLayout rightContainerDel;
        private TextView txt_diy;
        private TextView txt_last_time;

        private TableLayout table_if;
        private TableLayout table_then;
        ImageView img_select;

        public void initHolderView(View view) {
            lin_swip_module = (LinearLayout) view.findViewById(R.id.lin_swip_module);
            rel_module_left = view.findViewById(R.id.rel_module_left);
            txt_title = (TextView) view.findViewById(R.id.txt_title);
            txt_desp = (TextView) view.findViewById(R.id.txt_desp);
            txt_diy = (TextView) view.findViewById(R.id.txt_diy);
            txt_last_time = (TextView) view.findViewById(R.id.txt_last_time);

            rightContainerEdit = (RelativeLayout) view.findViewById(R.id.rl_slide_container1);
            rightContainerDel = (RelativeLayout) view.findViewById(R.id.rl_slide_container2);

            table_if = (TableLayout) view.findViewById(R.id.table_if);
            table_then = (TableLayout) view.findViewById(R.id.table_then);
            img_select = (ImageView) view.findViewById(R.id.scene_rules_select);
            //字体大小设置
            LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getModulesItemTitleFont(), txt_title);
            // Text sizes come from the screen-based helper and are applied again on every bind
            // because rows are never reused.
            LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getModulesItemDespFont(), txt_desp, txt_last_time, txt_diy);
        }
    }

    /**
     * Builds two stroked shapes with a 1dp stroke and the same corner radius, from the first and
     * second colour pairs. They are combined into one state list, with the second shape given two
     * slots and the first shape the last slot.
     */
    private Drawable buildViewBg(int nColor, int nStrokeColor, int pColor, int pStrokeColor, int cornerRadius) {
        GradientDrawable norDrawable = ViewUtils.buildShapeStrokeDrawable(nColor, nStrokeColor,
                MyUtils.dip2px(this, 1), cornerRadius);
        GradientDrawable preDrawable = ViewUtils.buildShapeStrokeDrawable(pColor, pStrokeColor,
                MyUtils.dip2px(this, 1), cornerRadius);
        return ViewUtils.buildStateListDrawable(null, preDrawable, preDrawable, norDrawable);
    }

    /**
     * Never leaves the list null: a null result from ScenePanel becomes an empty list, so adds and
     * lookups can proceed.
     */
    private void getKeyRulesId() {
        mListKeyRulesId = ScenePanel.getKeyRules(masterSn, slaveSn, keyId);
        if (mListKeyRulesId == null) {
            mListKeyRulesId = new ArrayList<>();
        }
    }

    /**
     * Does nothing without a next page class name. The selection is loaded first if no refresh has
     * run yet.
     */
    final void gotoNameActicity() {
        if (!TextUtils.isEmpty(mNextPageClassName)) {
            if (mListKeyRulesId == null) {
                getKeyRulesId();
            }
            // Ids are passed as strings; for example the selection [5, 9] becomes {"5", "9"} under
            // ruleIds, along with keyId.
            String strkeysRuleId[] = new String[mListKeyRulesId.size()];
            for (int i = 0; i < strkeysRuleId.length; i++) {
                strkeysRuleId[i] = mListKeyRulesId.get(i).toString();
            }
            Extras.putInt("keyId", keyId);
            Extras.putSerializable("ruleIds", strkeysRuleId);
            UIHelper.showPage(this, mNextPageClassName, Extras);
        }
    }


    /**
     * Scene rows hide the run button and last-run text and show the tick. When the selection is
     * empty, the tick keeps the layout's default image.
     */
    private void dealSceneCtrl(ChildViewHolder vieHolder, LnkgRuleExport modules) {
        if (isSceneCtrl) {
            vieHolder.img_select.setVisibility(View.VISIBLE);
            vieHolder.txt_diy.setVisibility(View.GONE);
            vieHolder.txt_last_time.setVisibility(View.GONE);
            if (mListKeyRulesId.size() > 0) {
                if (isSelected(modules.ruleId)) {
                    vieHolder.img_select.setImageResource(R.drawable.scene_ctrl_linkage_select);
                } else {
                    vieHolder.img_select.setImageResource(R.drawable.scene_ctrl_linkage_unselect);
                }
            }
        }
    }

    final boolean isSelected(int ruleId) {
        for (Integer rId : mListKeyRulesId) {
            // rId is unboxed for the comparison, so a null entry in the list would throw.
            if (ruleId == rId)
                return true;
        }
        return false;
    }

    final void removeBtnRule(int ruleId) {

        Log.Activity.d("ScenePanel --> removeBtnRule mListKeysRuleId.size() = " + mListKeyRulesId.size() + ", ruleId = " + ruleId);

        for (int i = 0; i < mListKeyRulesId.size(); i++) {
            if (ruleId == mListKeyRulesId.get(i)) {
                // remove(int) removes by position, so this deletes only the first matching id,
                // leaving later duplicates in place.
                mListKeyRulesId.remove(i);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first back press (repeat count 0) is taken over and sends the app to the
        // background instead of closing this page; held repeats and other keys go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            gotoBackground();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void CallbackHandler(int eventId, int lparam, int wparam) {
        super.CallbackHandler(eventId, lparam, wparam);
        System.out.println("-----event: " + eventId);
        // Listed event ids either refresh the list, show a toast, or both; other ids are ignored
        // after the base handler runs.
        switch (eventId) {
            case 2101:
            case 2102:
            case 2105:
                // Falls through into the 2107 case, so these ids also reload the list;
                // getTotalRules then calls checkBroadcastRules again.
                checkBroadcastRules();
                // 继续刷新列表
            case 2107:
                getTotalRules();
                break;
            // Reloads the list and then shows the rule-run success toast.
            case 2115:
                getTotalRules();
                AlertToast.showAlert(this, getString(R.string.linkage_rule_exe_suceess));
                break;
            case 2133:
                AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
                break;
            default:
                break;
        }
    }

    /**
     * Reads the manager's list afresh, not TotalRules.
     */
    private void checkBroadcastRules() {
        ArrayList<LnkgRuleExport> normalRules = LinkageManager.getInstance().getRules();
        // The broadcast is sent only for an empty list that exists; a null list sends nothing. It
        // carries hasRule=false.
        if (normalRules != null && normalRules.size() == 0) {
            Intent intent = new Intent("broadcast_whether_has_rule");
            intent.putExtra("hasRule", false);
            sendBroadcast(intent);
        }
    }
}
