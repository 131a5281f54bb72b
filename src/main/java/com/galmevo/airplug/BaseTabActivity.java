/*
 * Builds the common frame for tabbed screens that host child activities: a custom title bar with
 * back, menu and up to two extra buttons, a DrawerLayout whose edge menus subclasses configure,
 * and a TabHost bound to the group's local activity manager. setContentView always inflates
 * main_tab_page, which triggers onContentChanged to set up the TabHost and then initViews to wire
 * the title bar and the default right-side list menu. Subclasses then call setMoreMenu,
 * setLeftMoreMenu or setLinkageMoreMenu. These sizes depend on getActivitySize having filled width
 * and height, and they record in moreMenuLeft and moreMenuWidRate which edge holds the drawer and
 * how wide it is. Lifecycle calls load language settings, register the activity with
 * ActivityManagement and unregister it, and save and restore the selected tab by tag.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.ColorUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CircleImageView;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.menu.ExpMenuListAdapter;
import com.galmevo.linkage.menu.ViewSizeUtils;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint({"RtlHardcoded"})
public class BaseTabActivity extends ActivityGroup {
    private static final int FLING_MIN_DISTANCE = 20;
    private static final int FLING_MIN_VELOCITY = 0;
    public static final int LIST_MORE_PADDING = 10;
    // Shared configuration; its flags (white menu background, linkage, settings, sliding list)
    // choose colours and which menu parts appear throughout the class.
    public Config ConfigUtils;
    protected LinearLayout Layout_content;
    protected DrawerLayout Layout_more_menu;
    protected LinearLayout Layout_title;
    protected ListView List_more_menu;
    protected MoreMenuListAdapter MoreMenuAdapter;
    protected CustomDialogInterface.OnClickListener MoreMenuListener;
    protected SQLiteHelper SQLiteUtils;
    protected ViewGroup TitleView;
    protected View ViewBack;
    protected Bundle _mExtras;
    // Built once on first use by postAdjustTitleSize and reused, so repeated posts queue the same
    // Runnable rather than a new object each time.
    protected Runnable adjustSizeTask;
    protected CLibApplication application;
    protected BitmapUtils bitmapUtils;
    protected ColorUtils colorUtils;
    protected LinearLayout containerMoreMenu;
    protected ViewGroup contentView;
    // Screen height in pixels minus the status bar, filled by getActivitySize; it stays 0 until
    // that runs, and menu row and header sizes scale from it.
    protected int height;
    protected ImageView imgvBtn2;
    protected ImageView imgvBtn3;
    protected ImageView imgvMore;
    public boolean isPhoneUser;
    public String language;
    private RelativeLayout linkageMoreMenuContainer;
    protected LinearLayout llLeftContainer;
    protected LinearLayout llRightContainer;
    private ExpandableListView mExpLvMenu;
    private ExpMenuListAdapter mExpMenuAdapter;
    private ViewSizeUtils mSizeUtils;
    // Same view as tabHost, but assigned in onContentChanged, which runs inside
    // super.setContentView before initViews assigns tabHost; the tab state methods use only this
    // field.
    private TabHost mTabHost;
    public int main_color;
    public int main_gray_color;
    protected ImageView moreMenuBottomImg;
    protected TextView moreMenuBottomText;
    // Rows for the list menu, replaced wholesale by setMoreMenu and setLeftMoreMenu; the adapter
    // reads this field live, so it must be swapped before notifyDataSetChanged.
    protected List<MoreMenuData> moreMenuData;
    public TabHost tabHost;
    protected TextView text_title;
    protected int width;
    // Only one of the tag or the index is in effect at a time; each setDefaultTab overload clears
    // the other, and -1 means no index.
    private String mDefaultTab = null;
    private int mDefaultTabIndex = -1;
    // Counts occupied title button slots, with slot 1 being the more-menu button, so
    // addTitleButton can fill slots 2 and 3 only.
    protected int btn_count = 1;
    // Fraction of the screen width given to the drawer, for example 1080 px × 0.75 = 810 px;
    // setLinkageMoreMenu raises it to 0.8, and later sizing and the outside-touch check use the
    // new value.
    public float moreMenuWidRate = 0.75f;
    // Share of the usable height taken by the left menu header, for example 1848 × 0.27 ≈ 498 px;
    // the bottom settings row is sized from the remaining 0.73.
    private float hRate = 0.27f;
    // True when the drawer menu sits on the left edge; closeDrawer, row clicks, the settings row
    // and row dividers all branch on it.
    boolean moreMenuLeft = false;
    // Fade-out length in milliseconds for the full-screen image dismissed in showFullContainerImg.
    protected int mAlphaAnimDuration = 200;

    // Lock states passed to setMenuSlideMode; the two single-side values also decide whether the
    // linkage drawer view stays in the layout.
    public enum SlideMode {
        ALL_OPEN,
        LEFT_OPEN,
        RIGHT_OPEN,
        ALL_CLOSE
    }

    // Caches row subviews in the row's tag so recycled rows skip repeated findViewById lookups.
    private class MoreMenuViewHolder {
        public View bar;
        public View divider;
        public ImageView image;
        public ImageView rightImg;
        public TextView title;

        private MoreMenuViewHolder() {
        }

        public void initSubView(View view) {
            this.image = (ImageView) view.findViewById(R.id.img_list_defualt);
            this.title = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
            this.rightImg = (ImageView) view.findViewById(R.id.img_item_choose);
            this.divider = view.findViewById(R.id.top_divider);
            this.bar = view.findViewById(R.id.rel_list_defualt);
        }
    }

    // Feeds moreMenuData into List_more_menu; rows are sized from the activity height, so
    // getActivitySize must run before the list is shown.
    public class MoreMenuListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public MoreMenuListAdapter(Context context) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * A null list counts as empty, so the list view shows no rows before a menu is set.
         */
        public int getCount() {
            return BaseTabActivity.this.moreMenuData != null ? BaseTabActivity.this.moreMenuData.size() : 0;
        }

        /**
         * Returns null for a null list or a position past the end instead of throwing.
         */
        public MoreMenuData getItem(int position) {
            if (BaseTabActivity.this.moreMenuData == null || position >= BaseTabActivity.this.moreMenuData.size()) {
                return null;
            }
            return BaseTabActivity.this.moreMenuData.get(position);
        }

        /**
         * Every row reports id 0, so row ids cannot tell items apart.
         */
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Each call reapplies size, colours, icons and the click listener, because a recycled row
         * keeps whatever state its previous item set.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            MoreMenuViewHolder viewHolder;
            // A new row is inflated and styled once; a recycled row reuses the holder stored in
            // its tag.
            if (convertView == null) {
                viewHolder = new MoreMenuViewHolder();
                view = this.mInflater.inflate(R.layout.list_more_menu, parent, false);
                viewHolder.initSubView(view);
                AppStyleManager.setMenuItemClickSelectorStyle(this.mContext, viewHolder.bar);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (MoreMenuViewHolder) view.getTag();
            }
            MoreMenuData data = BaseTabActivity.this.moreMenuData.get(position);
            // The top divider shows only for the left-edge menu and is hidden for the right-edge
            // one.
            if (BaseTabActivity.this.moreMenuLeft) {
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.GONE);
            }
            // Row height is a tenth of the usable height: with height 1848, itemH = 184.8, so rows
            // are 184 px.
            float itemH = BaseTabActivity.this.height / 10.0f;
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
            params.height = (int) itemH;
            view.setLayoutParams(params);
            // The icon is 40% of the row height: 184.8 / 2.5 = 73.92, so 73 px square.
            float iconWH = itemH / 2.5f;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();
            lp.height = (int) iconWH;
            lp.width = (int) iconWH;
            lp.rightMargin = ScreenUtil.dp2px(BaseTabActivity.this, 8.0f);
            // White tint first, then the image; the white-background branch below overrides these
            // colours.
            viewHolder.image.setColorFilter(BaseTabActivity.this.getResources().getColor(R.color.white));
            viewHolder.image.setImageResource(data.ResID);
            viewHolder.title.setText(data.Title);
            viewHolder.title.setTextColor(BaseTabActivity.this.getResources().getColor(R.color.white));
            // Rows titled with the upgrade string get a badge drawable at the end of the text;
            // every other row has its compound drawables cleared so a recycled row does not keep
            // the badge.
            if (data.Title.equals(BaseTabActivity.this.getString(R.string.more_menu_upgrade))) {
                viewHolder.title.setCompoundDrawablePadding(ScreenUtil.sp2px(BaseTabActivity.this, 4.0f));
                viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, BaseTabActivity.this.getResources().getDrawable(R.drawable.update_tab), null);
            } else {
                viewHolder.title.setCompoundDrawables(null, null, null, null);
            }
            // The exit row has no arrow; other rows get an arrow 0.6 of the icon size (0.6 × 73.92
            // ≈ 44 px) placed one icon width (73 px) from the right edge.
            if (data.Title.equals(BaseTabActivity.this.getString(R.string.phone_more_exit))) {
                viewHolder.rightImg.setVisibility(View.GONE);
            } else {
                viewHolder.rightImg.setVisibility(View.VISIBLE);
                int sub = (int) (0.6f * iconWH);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.rightImg.getLayoutParams();
                layoutParams.height = sub;
                layoutParams.width = sub;
                layoutParams.rightMargin = (int) iconWH;
                viewHolder.rightImg.setLayoutParams(layoutParams);
                viewHolder.rightImg.setImageResource(R.drawable.more_menu_arrow);
                viewHolder.rightImg.setColorFilter(BaseTabActivity.this.getResources().getColor(R.color.white));
            }
            // In the white-background style, the tints, text colours, divider and press selector
            // set above are all replaced.
            if (BaseTabActivity.this.ConfigUtils.is_support_white_bg_menu) {
                Resources mRes = BaseTabActivity.this.getResources();
                viewHolder.divider.setBackgroundColor(mRes.getColor(R.color.linkage_black_transparent_10));
                viewHolder.image.setColorFilter(mRes.getColor(R.color.main_color));
                viewHolder.title.setTextColor(mRes.getColorStateList(R.color.selector_linkage_menu_text));
                viewHolder.rightImg.setColorFilter(mRes.getColor(R.color.main_color));
                viewHolder.bar.setBackgroundDrawable(mRes.getDrawable(R.drawable.selector_menu_list_item_press_light_blue));
            }
            // The listener is rebound on every bind so a recycled row reports its current
            // position, not the one it was created for.
            addClickListener(viewHolder, position);
            return view;
        }

        private void addClickListener(MoreMenuViewHolder viewHolder, final int position) {
            viewHolder.bar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The item is looked up when the click happens, so it reflects moreMenuData as
                    // it is at that moment.
                    MoreMenuData data = BaseTabActivity.this.moreMenuData.get(position);
                    if (BaseTabActivity.this.MoreMenuListener != null) {
                        BaseTabActivity.this.MoreMenuListener.onClick(null, position, data.Title);
                    }
                    // After the callback, the drawer on the menu's current side is closed.
                    if (BaseTabActivity.this.moreMenuLeft) {
                        BaseTabActivity.this.Layout_more_menu.closeDrawer(Gravity.LEFT);
                    } else {
                        BaseTabActivity.this.Layout_more_menu.closeDrawer(Gravity.RIGHT);
                    }
                }
            });
        }
    }

    // Registers the activity with ActivityManagement using the launch extras; onDestroy removes it
    // again.
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, which is why it runs
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The app style is applied before super.onCreate so that it is already in effect when the
        // window is created.
        AppStyleManager.setActivityStyle(this);
        super.onCreate(savedInstanceState);
        Log.AirPlug.d(getClass().getName() + " onCreate called");
        this.application = (CLibApplication) getApplication();
        Context activityContext = this.application.getApplicationContext();
        this.bitmapUtils = BitmapUtils.getInstance(activityContext);
        this.colorUtils = ColorUtils.getInstance(activityContext);
        this.SQLiteUtils = SQLiteHelper.getInstance();
        this.ConfigUtils = Config.getInstance(activityContext);
        // The accent colour is read once here and kept for subclasses to use in tinting.
        this.main_color = AppStyleManager.getStyleRGBColor(this);
        this.main_gray_color = getResources().getColor(R.color.gray);
        this.isPhoneUser = this.ConfigUtils.getAirPlugIsPhoneUser();
        // First resolves a supported language, then applies it to the base context through Config.
        getLanguage();
        setSuperLanguage();
        ActivityManagement.getInstance().addActivity(this, getIntent().getExtras());
    }

    // Reapplies the chosen language after a configuration change, since the change can reset the
    // locale of the base context.
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setSuperLanguage();
    }

    // Falls back to the device locale when the stored language is not supported, then stores
    // whatever switchLanguage returns after applying it to the base context.
    protected void setSuperLanguage() {
        this.language = this.ConfigUtils.getLanguage();
        if (!LanguageManager.getInstance().isSupportLanguage(this.language)) {
            this.language = Locale.getDefault().getLanguage();
        }
        this.language = this.ConfigUtils.switchLanguage(this.language, getBaseContext());
    }

    protected void onStart() {
        super.onStart();
        // Title buttons have been set up by now, so the title width is recalculated; text_title
        // must already exist, meaning setContentView has to run before onStart.
        postAdjustTitleSize();
        Log.AirPlug.d(getClass().getName() + " onStart called");
    }

    // Resolves in three steps: the stored setting, then the device locale, then LanguageManager's
    // default, each used only if the step before is unsupported.
    private void getLanguage() {
        this.language = this.ConfigUtils.getLanguage();
        if (!LanguageManager.getInstance().isSupportLanguage(this.language)) {
            this.language = Locale.getDefault().getLanguage();
        }
        if (!LanguageManager.getInstance().isSupportLanguage(this.language)) {
            this.language = LanguageManager.getInstance().getDefLanguage();
        }
    }

    // Only takes effect when the back view in the inflated title layout is an ImageView; otherwise
    // the call does nothing.
    protected void setBackBtnImg(int resId) {
        if (this.ViewBack instanceof ImageView) {
            ((ImageView) this.ViewBack).setImageResource(resId);
        }
    }

    protected void setBackBtnColorFilter(int c) {
        if (this.ViewBack instanceof ImageView) {
            ((ImageView) this.ViewBack).setColorFilter(c);
        }
    }

    protected void setTitleTxtColor(int c) {
        this.text_title.setTextColor(c);
    }

    protected void setMoreMenuBtnColorFilter(int c) {
        this.imgvMore.setColorFilter(c);
    }

    protected void onResume() {
        super.onResume();
        Log.AirPlug.d(getClass().getName() + " onResume called");
    }

    protected void onRestart() {
        super.onRestart();
        Log.AirPlug.d(getClass().getName() + " onRestart called");
    }

    protected void onPause() {
        super.onPause();
        Log.AirPlug.d(getClass().getName() + " onPause called");
    }

    protected void onStop() {
        super.onStop();
        Log.AirPlug.d(getClass().getName() + " onStop called");
    }

    protected void onDestroy() {
        super.onDestroy();
        Log.AirPlug.d(getClass().getName() + " onDestroy called");
        ActivityManagement.getInstance().removeActivity(this);
    }

    protected void CallbackHandler(int cmd, int param1, int param2) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        }
        return super.onKeyDown(keyCode, event);
    }

    // Always installs main_tab_page as the window content; the caller's id goes only to initViews.
    // super.setContentView triggers onContentChanged, so mTabHost is ready before initViews runs.
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.main_tab_page);
        initViews(layoutResID);
    }

    protected View getLayout(int layoutResID) {
        return null;
    }

    // Puts back the default more-button icon after a subclass has swapped it with
    // setMoreMenuDrawable.
    public void restoreMoreMenu() {
        this.imgvMore.setImageResource(R.drawable.com_title_btn_more);
    }

    // Called before the right drawer opens each time the more button is tapped; subclasses
    // override it to prepare the menu.
    public void onClickImageMore() {
    }

    public void setTitleBackgroudColor(int backColor) {
        this.TitleView.setBackgroundColor(backColor);
    }

    public void setTitleBackgrouDrawable(Drawable backColr) {
        this.TitleView.setBackgroundDrawable(backColr);
    }

    // Does nothing until initViews has found the DrawerLayout.
    protected void setMenuSlideMode(SlideMode mode) {
        if (this.Layout_more_menu != null) {
            switch (mode) {
                case ALL_OPEN:
                    this.Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    return;
                case ALL_CLOSE:
                    this.Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    return;
                case RIGHT_OPEN:
                    this.Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    // A right-side menu has no use for the linkage drawer, so its container is
                    // found and taken out of the DrawerLayout.
                    initLinkageMenuView();
                    this.Layout_more_menu.removeView(this.linkageMoreMenuContainer);
                    return;
                case LEFT_OPEN:
                    this.Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    // With linkage support the linkage container is kept for the left drawer;
                    // without it, the container is removed as in RIGHT_OPEN.
                    if (!this.ConfigUtils.is_support_linkage) {
                        initLinkageMenuView();
                        this.Layout_more_menu.removeView(this.linkageMoreMenuContainer);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    // Each flag resets that view to fill its parent, letting the tab host or the content area
    // extend under the title bar.
    protected void setImmerseStyle(boolean tabHost, boolean content) {
        if (tabHost) {
            this.tabHost.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        if (content) {
            this.contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    // Wires the title bar and list menu inside main_tab_page; the drawer starts locked closed
    // until a menu setter unlocks it or a subclass calls setMenuSlideMode.
    protected void initViews(int layoutId) {
        // The title layout is inflated without a parent and then added to the title slot so that
        // it fills it.
        this.TitleView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.custom_title, null);
        this.Layout_title = (LinearLayout) findViewById(R.id.LinearLayout_main_tab_page_title);
        this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
        this.contentView = (ViewGroup) findViewById(android.R.id.tabcontent);
        this.Layout_more_menu = (DrawerLayout) findViewById(R.id.DrawerLayout_main_tab_page_title);
        this.Layout_content = (LinearLayout) findViewById(R.id.LinearLayout_main_page_content);
        this.containerMoreMenu = (LinearLayout) findViewById(R.id.more_menu_container);
        this.moreMenuBottomImg = (ImageView) findViewById(R.id.more_menu_bottom_img);
        this.moreMenuBottomText = (TextView) findViewById(R.id.more_menu_bottom_text);
        this.List_more_menu = (ListView) findViewById(R.id.ListView_main_page_more_menu);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.Layout_title.addView(this.TitleView, params);
        this.text_title = (TextView) this.TitleView.findViewById(R.id.TextView_custom_title_title);
        this.Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        this.ViewBack = this.TitleView.findViewById(R.id.Button_custom_title_back);
        this.llLeftContainer = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_back);
        this.llRightContainer = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_right);
        this.imgvMore = (ImageView) this.TitleView.findViewById(R.id.img_custom_title_btn1);
        this.imgvBtn2 = (ImageView) this.TitleView.findViewById(R.id.img_custom_title_btn2);
        this.imgvBtn3 = (ImageView) this.TitleView.findViewById(R.id.img_custom_title_btn3);
        // The drawer ends up open on the right whatever its state before; the subclass hook runs
        // before it opens.
        this.imgvMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BaseTabActivity.this.onClickImageMore();
                if (BaseTabActivity.this.Layout_more_menu != null) {
                    BaseTabActivity.this.Layout_more_menu.closeDrawer(Gravity.RIGHT);
                    BaseTabActivity.this.Layout_more_menu.openDrawer(Gravity.RIGHT);
                }
            }
        });
        this.ViewBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BaseTabActivity.this.onBackBtnClick();
            }
        });
        // Begins with an empty list and a bound adapter, so getCount is 0 until setMoreMenu
        // supplies rows.
        this.moreMenuData = new ArrayList<>();
        this.MoreMenuAdapter = new MoreMenuListAdapter(this);
        // Divider styling depends on the menu style: a 2 px translucent line on white menus,
        // otherwise a 1 px white line.
        if (this.ConfigUtils.is_support_white_bg_menu) {
            this.List_more_menu.setDivider(getResources().getDrawable(R.color.linkage_black_transparent_10));
            this.List_more_menu.setDividerHeight(2);
            return;
        }
        this.List_more_menu.setDivider(getResources().getDrawable(R.color.white));
        this.List_more_menu.setDividerHeight(1);
    }

    // Opens the device list page when this activity is the last one in its task
    private void restorMainPage() {
        ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
        if (am != null) {
            // The first entry of getRunningTasks(1) is the front task; when its base and top
            // activity share a class name, this activity is the only screen left there.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            String curName = tasks.get(0).baseActivity.getClassName();
            if (curName.equals(tasks.get(0).topActivity.getClassName())) {
                // The list page is not opened over the linkage tab screen or the phone login
                // screen; it is opened for any other lone screen.
                if (!curName.equals(LinkageTabActivity.class.getName()) && !curName.equals(PhoneLoginActivity.class.getName())) {
                    UIHelper.showWujiaListPage(this, 0, false);
                }
            }
        }
    }

    // finish() runs first and the task check runs right after it, while this activity is still
    // recorded as the task's top.
    protected void onBackBtnClick() {
        finish();
        restorMainPage();
    }

    // An open left drawer is closed and the back press consumed; otherwise, when needed, the main
    // page is started before the default back handling finishes this activity.
    public void onBackPressed() {
        if (this.Layout_more_menu == null || !this.Layout_more_menu.isDrawerOpen(Gravity.LEFT)) {
            restorMainPage();
            super.onBackPressed();
            return;
        }
        this.Layout_more_menu.closeDrawer(Gravity.LEFT);
    }

    public void setTitle(String Title) {
        this.text_title.setText(Title);
    }

    protected void setTitleVisibility(boolean enable) {
        if (enable) {
            this.Layout_title.setVisibility(View.VISIBLE);
        } else {
            this.Layout_title.setVisibility(View.GONE);
        }
    }

    public void setBackButtonVisibility(boolean enable) {
        if (enable) {
            this.ViewBack.setVisibility(View.VISIBLE);
        } else {
            this.ViewBack.setVisibility(View.GONE);
        }
    }

    // The slot counter goes up before validation, so a rejected call still uses up a slot: after
    // one call with imgId 0, the next valid call lands in slot 3, not slot 2.
    protected boolean addTitleButton(int imgId, View.OnClickListener listener) {
        this.btn_count++;
        // Once slots 2 and 3 are used, calls keep returning false until cleranTitleButton resets
        // the counter to 1.
        if (this.btn_count > 3 || imgId <= 0) {
            return false;
        }
        switch (this.btn_count) {
            case 2:
                this.imgvBtn2.setImageResource(imgId);
                this.imgvBtn2.setOnClickListener(listener);
                this.imgvBtn2.setVisibility(View.VISIBLE);
                break;
            case 3:
                this.imgvBtn3.setImageResource(imgId);
                this.imgvBtn3.setOnClickListener(listener);
                this.imgvBtn3.setVisibility(View.VISIBLE);
                break;
            default:
                return false;
        }
        postAdjustTitleSize();
        return true;
    }

    // Uses the same slot counter as the image overload, so text and image buttons share the two
    // free slots.
    protected boolean addTitleButton(String strTitle, View.OnClickListener listener) {
        this.btn_count++;
        if (this.btn_count > 3) {
            return false;
        }
        // Text buttons are built at 12 sp and inserted into the right container at child index 2
        // for slot 2 or index 1 for slot 3, placing the later button further left.
        TextView title = buildTitleTextView(strTitle, 12);
        switch (this.btn_count) {
            case 2:
                this.llRightContainer.addView(title, 2);
                break;
            case 3:
                this.llRightContainer.addView(title, 1);
                break;
            default:
                return false;
        }
        postAdjustTitleSize();
        return true;
    }

    // Creates a white, centred label that wraps its text horizontally and fills the title height,
    // with the title bar press selector as its background.
    private TextView buildTitleTextView(String Title, int size) {
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(Title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        title.setLayoutParams(layoutParam);
        title.setTextColor(Color.WHITE);
        title.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_custom_title_item));
        return title;
    }

    // Hides the image buttons in slots 2 and 3, removes their listeners and sets the counter back
    // to 1.
    public void cleranTitleButton() {
        this.btn_count = 1;
        this.imgvBtn2.setVisibility(View.GONE);
        this.imgvBtn2.setOnClickListener(null);
        this.imgvBtn3.setVisibility(View.GONE);
        this.imgvBtn3.setOnClickListener(null);
        postAdjustTitleSize();
    }

    // The status bar height is subtracted: a 1920 px display with a 72 px status bar gives height
    // 1848.
    protected void getActivitySize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.width = dm.widthPixels;
        this.height = dm.heightPixels;
        int statusBaHeight = ScreenUtil.getStatusBarHeight(this);
        this.height -= statusBaHeight;
    }

    // Moves the list menu container to the chosen edge, records that edge in moreMenuLeft, and
    // sizes the container from width, so getActivitySize must have run first.
    private void setMoreMenuWidth(boolean left) {
        DrawerLayout.LayoutParams headLp = (DrawerLayout.LayoutParams) this.containerMoreMenu.getLayoutParams();
        if (left) {
            headLp.gravity = Gravity.LEFT;
        } else {
            headLp.gravity = Gravity.RIGHT;
        }
        this.moreMenuLeft = left;
        // For example, 1080 × 0.75 = 810 px wide.
        headLp.width = (int) (this.width * this.moreMenuWidRate);
        this.containerMoreMenu.setLayoutParams(headLp);
    }

    protected void setMoreMenuDrawable(int drawableId) {
        this.imgvMore.setImageResource(drawableId);
    }

    // Sets up the right-edge list menu; listener receives the tapped position and title and may be
    // null.
    public void setMoreMenu(boolean enableMenu, List<MoreMenuData> menuData, CustomDialogInterface.OnClickListener listener) {
        if (enableMenu) {
            this.imgvMore.setVisibility(View.VISIBLE);
        } else {
            this.imgvMore.setVisibility(View.GONE);
            // When the menu is disabled, the drawer is also locked closed so it cannot be opened
            // by swiping.
            this.Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // Width and height are refreshed before the menu is sized, because both the container
        // width and the row heights depend on them.
        getActivitySize();
        setMoreMenuWidth(false);
        setMoreMenuBg(false);
        int padding = MyUtils.dip2px(this, LIST_MORE_PADDING);
        this.List_more_menu.setPadding(padding, 0, 0, 0);
        this.MoreMenuListener = listener;
        this.moreMenuData = menuData;
        // The adapter is bound again before notifying it, so the list picks up the new data even
        // if it had no adapter before.
        this.List_more_menu.setAdapter(this.MoreMenuAdapter);
        this.MoreMenuAdapter.notifyDataSetChanged();
    }

    // A right menu gets the dark list colour, and a left menu keeps the layout's background; the
    // white-menu flag then overrides either one.
    private void setMoreMenuBg(boolean isLeft) {
        if (!isLeft) {
            this.containerMoreMenu.setBackgroundColor(getResources().getColor(R.color.air_plug_list_black));
        }
        if (this.ConfigUtils.is_support_white_bg_menu) {
            this.containerMoreMenu.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    // Skipped entirely when Config installs its own header; otherwise the header and face are
    // sized from height and width, so getActivitySize runs first.
    private void addLeftHeaderView(int userHandle) {
        if (!this.ConfigUtils.setListMoreMenuHeaderViewCustom(this.List_more_menu)) {
            getActivitySize();
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            String name = "";
            View headerView = layoutInflater.inflate(R.layout.more_menu_header, this.List_more_menu, false);
            RelativeLayout header = (RelativeLayout) headerView.findViewById(R.id.more_menu_header_container);
            BaseButton imgFace = (BaseButton) headerView.findViewById(R.id.more_menu_header_img);
            TextView txtDesp = (TextView) headerView.findViewById(R.id.more_menu_header_title);
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) header.getLayoutParams();
            // With height 1848 the header is 1848 × 0.27 ≈ 498 px tall.
            params.height = (int) (this.height * this.hRate);
            params.width = AbsListView.LayoutParams.MATCH_PARENT;
            header.setLayoutParams(params);
            RelativeLayout.LayoutParams faceLp = (RelativeLayout.LayoutParams) imgFace.getLayoutParams();
            // The face is a third of the header height, 498.96 × 0.33 ≈ 164 px square.
            faceLp.height = (int) (this.height * this.hRate * 0.33f);
            faceLp.width = faceLp.height;
            // The face is placed 45% of the way across the free menu width: 0.45 × (810 − 164) ≈
            // 290 px from the left, and 0.23 × 498.96 ≈ 114 px from the top.
            faceLp.leftMargin = (int) (0.45f * ((this.width * this.moreMenuWidRate) - faceLp.width));
            faceLp.topMargin = (int) ((this.height * this.hRate) * 0.23f);
            imgFace.setLayoutParams(faceLp);
            int color = getResources().getColor(R.color.menu_logo_color);
            int color1 = getResources().getColor(R.color.menu_logo_color_light);
            imgFace.setStrok(getResources().getColor(R.color.white), 2);
            // Auto-built OEM configurations use shape 1 with colour 0; all other builds use the
            // two logo colours with shape 3.
            if (this.ConfigUtils.is_auto_build_oem) {
                imgFace.setShape(1);
                imgFace.setColor(0);
            } else {
                imgFace.setColors(color, color1);
                imgFace.setShape(3);
            }
            imgFace.setStyle(2);
            imgFace.setClickable(true);
            imgFace.setImageRid(R.drawable.more_menu_logo);
            int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
            // A phone user's name comes from CLib.UserLookup; if the lookup returns null, or for
            // non-phone users, the fixed list title string is shown instead.
            if (this.isPhoneUser) {
                UserInfo userInfo = CLib.UserLookup(userHandle);
                if (userInfo != null) {
                    name = userInfo.username;
                } else {
                    name = getString(R.string.v3_list_back_title);
                }
            } else {
                name = getString(R.string.v3_list_back_title);
            }
            float txtW = ScreenUtil.getTextWidth(name, textSize);
            RelativeLayout.LayoutParams lpTxt = (RelativeLayout.LayoutParams) txtDesp.getLayoutParams();
            // The name text uses the same 45% rule as the face, applied to its measured width in
            // pixels at the large text size.
            lpTxt.leftMargin = (int) (0.45f * ((this.width * this.moreMenuWidRate) - txtW));
            txtDesp.setLayoutParams(lpTxt);
            txtDesp.setText(name);
            txtDesp.setTextColor(getResources().getColor(R.color.white));
            // The header is added as a non-selectable row, so taps on it produce no item click.
            this.List_more_menu.addHeaderView(headerView, null, false);
            // Applied after the white text colour, so in the white-menu style the name is shown in
            // dark translucent text.
            if (this.ConfigUtils.is_support_white_bg_menu) {
                txtDesp.setTextColor(getResources().getColor(R.color.linkage_black_transparent_85));
            }
        }
    }

    // Turns the back button into the opener of a left-edge list menu with a header and an optional
    // settings row; the more button is hidden.
    public void setLeftMoreMenu(boolean enableMenu, List<MoreMenuData> menuData, int userHandle, CustomDialogInterface.OnClickListener listener) {
        getActivitySize();
        this.imgvMore.setVisibility(View.GONE);
        setMoreMenuWidth(true);
        setMoreMenuBg(true);
        // The left edge now holds this menu, so the linkage drawer goes, as in setMenuSlideMode.
        initLinkageMenuView();
        this.Layout_more_menu.removeView(this.linkageMoreMenuContainer);
        if (enableMenu) {
            // The drawer ends up open on the left after a tap, whatever its state before.
            this.ViewBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    BaseTabActivity.this.Layout_more_menu.closeDrawer(Gravity.LEFT);
                    BaseTabActivity.this.Layout_more_menu.openDrawer(Gravity.LEFT);
                }
            });
            this.ViewBack.setVisibility(View.VISIBLE);
        } else {
            this.ViewBack.setVisibility(View.GONE);
            this.Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // Each call adds another header row to the list.
        addLeftHeaderView(userHandle);
        this.moreMenuBottomImg.setColorFilter(getResources().getColor(R.color.white));
        float tabH = this.height;
        // The bottom icon is a twentieth of the height below the header: (1 − 0.27) × 1848 / 20 ≈
        // 67.45, so 67 px square.
        float bottomH = ((1.0f - this.hRate) * tabH) / 20.0f;
        RelativeLayout.LayoutParams lpImg = (RelativeLayout.LayoutParams) this.moreMenuBottomImg.getLayoutParams();
        lpImg.width = (int) bottomH;
        lpImg.height = (int) bottomH;
        this.moreMenuBottomImg.setLayoutParams(lpImg);
        RelativeLayout.LayoutParams lpTxt = (RelativeLayout.LayoutParams) this.moreMenuBottomText.getLayoutParams();
        lpTxt.height = (int) bottomH;
        // The text sits 0.15 of the icon size, about 10 px, to the right of the icon and has the
        // same height.
        lpTxt.leftMargin = (int) (0.15f * bottomH);
        this.moreMenuBottomText.setLayoutParams(lpTxt);
        this.MoreMenuListener = listener;
        this.moreMenuData = menuData;
        int padding = MyUtils.dip2px(this, LIST_MORE_PADDING);
        this.List_more_menu.setPadding(padding, 0, 0, 0);
        // The left menu always uses a white divider, replacing the divider chosen in initViews.
        this.List_more_menu.setDivider(new ColorDrawable(Color.WHITE));
        // The settings row is shown only when the configuration supports settings; tapping it
        // closes the drawer and opens the system settings page.
        if (this.ConfigUtils.is_support_setting) {
            RelativeLayout bottonLayout = (RelativeLayout) findViewById(R.id.more_menu_bottom_container);
            bottonLayout.setVisibility(View.VISIBLE);
            // Bottom padding is three times the list padding, which lifts the row above the screen
            // edge.
            bottonLayout.setPadding(padding, 0, 0, padding * 3);
            bottonLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (BaseTabActivity.this.moreMenuLeft) {
                        BaseTabActivity.this.Layout_more_menu.closeDrawer(Gravity.LEFT);
                    } else {
                        BaseTabActivity.this.Layout_more_menu.closeDrawer(Gravity.RIGHT);
                    }
                    UIHelper.showSystemSettingPage(BaseTabActivity.this, 0, 1);
                }
            });
            if (this.ConfigUtils.is_support_white_bg_menu) {
                ImageView imgV = (ImageView) bottonLayout.findViewById(R.id.more_menu_bottom_img);
                TextView txtV = (TextView) bottonLayout.findViewById(R.id.more_menu_bottom_text);
                Resources mRes = getResources();
                imgV.setColorFilter(mRes.getColor(R.color.main_color));
                txtV.setTextColor(mRes.getColor(R.color.linkage_black_transparent_85));
            }
        }
        this.List_more_menu.setAdapter(this.MoreMenuAdapter);
        this.MoreMenuAdapter.notifyDataSetChanged();
    }

    // Adds a tap-outside-to-close rule to the left drawer; it is ignored when the configuration
    // enables the sliding left list or when the left drawer is shut.
    protected void setLeftMoreMenuDismissTouchOutSize() {
        if (this.Layout_more_menu != null) {
            this.Layout_more_menu.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning false here leaves touches to the DrawerLayout's normal handling.
                    if (BaseTabActivity.this.ConfigUtils.is_support_sliding_left_menu_list || !BaseTabActivity.this.Layout_more_menu.isDrawerOpen(Gravity.LEFT)) {
                        return false;
                    }
                    // A finger lifted right of the menu's edge closes it: with width 1080 and rate
                    // 0.75, any x above 810 px.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP && motionEvent.getX() > BaseTabActivity.this.width * BaseTabActivity.this.moreMenuWidRate) {
                        BaseTabActivity.this.Layout_more_menu.closeDrawer(Gravity.LEFT);
                    }
                    // While the left drawer is open, every event is consumed, so the
                    // DrawerLayout's own touch handling does not run.
                    return true;
                }
            });
        }
    }

    // Showing the button does not unlock the drawer, and hiding locks the drawer closed but leaves
    // the button on screen; setMoreMenuGone controls the button alone.
    public void setMoreMenuVisible(boolean visible) {
        if (visible) {
            this.imgvMore.setVisibility(View.VISIBLE);
        } else {
            this.Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void setMoreMenuGone(boolean gone) {
        if (gone) {
            this.imgvMore.setVisibility(View.GONE);
        } else {
            this.imgvMore.setVisibility(View.VISIBLE);
        }
    }

    // Posted 10 ms later so the side containers have been laid out and report real widths;
    // text_title must exist, so setContentView has to run first.
    protected void postAdjustTitleSize() {
        if (this.adjustSizeTask == null) {
            this.adjustSizeTask = new Runnable() {
                public void run() {
                    BaseTabActivity.this.adjustTitleSize();
                }
            };
        }
        this.text_title.postDelayed(this.adjustSizeTask, 10);
    }

    // Keeps the title centered by leaving equal room for the wider of the side containers
    final void adjustTitleSize() {
        // Nothing changes when the title bar or the title text is gone.
        if (this.Layout_title.getVisibility() != View.GONE && this.text_title.getVisibility() != View.GONE) {
            int lw = this.llLeftContainer.getWidth();
            int rw = this.llRightContainer.getWidth();
            // Each side gets room equal to the wider side: screen 1080 with sides 200 and 300
            // gives 1080 − 2 × 300 = 480 px for the title.
            int adjustWidth = SystemInfo.getInstance().widthPx - (Math.max(lw, rw) * 2);
            // If the sides take half the screen or more, the result is not positive and the
            // previous width is kept.
            if (adjustWidth > 0) {
                ViewGroup.LayoutParams lp = this.text_title.getLayoutParams();
                // Layout is requested only when the width actually changes.
                if (lp.width != adjustWidth) {
                    lp.width = adjustWidth;
                    Log.Activity.d("adjustWidth = " + adjustWidth);
                    this.text_title.setLayoutParams(lp);
                }
            }
        }
    }

    // Applied only on state restore, and only if no tab is current after the saved tag is tried.
    public void setDefaultTab(String tag) {
        this.mDefaultTab = tag;
        this.mDefaultTabIndex = -1;
    }

    public void setDefaultTab(int index) {
        this.mDefaultTab = null;
        this.mDefaultTabIndex = index;
    }

    // Tries the saved tag first; the default tag or index is used only when that leaves no tab
    // selected.
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        ensureTabHost();
        String cur = state.getString("currentTab");
        if (cur != null) {
            this.mTabHost.setCurrentTabByTag(cur);
        }
        // setCurrentTabByTag with an unknown tag leaves getCurrentTab at -1, which sends control
        // to the defaults.
        if (this.mTabHost.getCurrentTab() < 0) {
            if (this.mDefaultTab != null) {
                this.mTabHost.setCurrentTabByTag(this.mDefaultTab);
            } else if (this.mDefaultTabIndex >= 0) {
                this.mTabHost.setCurrentTab(this.mDefaultTabIndex);
            }
        }
    }

    // Selects the first tab when no tab has been chosen by the time creation completes.
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ensureTabHost();
        if (this.mTabHost.getCurrentTab() == -1) {
            this.mTabHost.setCurrentTab(0);
        }
    }

    // Only a non-null tag is saved, and onRestoreInstanceState reads it back under the same key.
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String currentTabTag = this.mTabHost.getCurrentTabTag();
        if (currentTabTag != null) {
            outState.putString("currentTab", currentTabTag);
        }
    }

    // Runs inside every super.setContentView call; the TabHost has to be set up with the local
    // activity manager before tabs can host child activities.
    public void onContentChanged() {
        super.onContentChanged();
        this.mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        if (this.mTabHost == null) {
            // Any content without the framework tabhost id is rejected.
            throw new RuntimeException("Your content must have a TabHost whose id attribute is 'android.R.id.tabhost'");
        }
        this.mTabHost.setup(getLocalActivityManager());
    }

    // If no content has been set, installing main_tab_page fills mTabHost through
    // onContentChanged.
    private void ensureTabHost() {
        if (this.mTabHost == null) {
            setContentView(android.R.id.tabcontent);
        }
    }

    // The tab label is updated only when the retitled child is the current activity and its tab
    // indicator is itself a TextView.
    protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
        if (getLocalActivityManager().getCurrentActivity() == childActivity) {
            View tabView = this.mTabHost.getCurrentTabView();
            if (tabView != null && (tabView instanceof TextView)) {
                ((TextView) tabView).setText(title);
            }
        }
    }

    public TabHost getTabHost() {
        ensureTabHost();
        return this.mTabHost;
    }

    // Unlike getTabHost, this does not create content first, so it needs setContentView to have
    // run.
    public TabWidget getTabWidget() {
        return this.mTabHost.getTabWidget();
    }

    // Looked up again on each call, so once the container has been removed from the layout the
    // field may become null.
    private void initLinkageMenuView() {
        this.linkageMoreMenuContainer = (RelativeLayout) findViewById(R.id.rl_more_menu_container_linkage);
    }

    // Uses the current width and rate, for example 1080 × 0.8 = 864 px after setLinkageMoreMenu
    // changes the rate.
    private void setLinkageMoreMenuWidth() {
        DrawerLayout.LayoutParams headLp = (DrawerLayout.LayoutParams) this.linkageMoreMenuContainer.getLayoutParams();
        headLp.width = (int) (this.width * this.moreMenuWidRate);
        this.linkageMoreMenuContainer.setLayoutParams(headLp);
    }

    // Called after the linkage drawer opens from the back button; subclasses override it to
    // refresh the menu.
    protected void onShowLinkageMenu() {
    }

    // Sets up the left expandable linkage menu with header, footer and the caller's adapter, and
    // returns its list view for the caller to wire up.
    public ExpandableListView setLinkageMoreMenu(int userHandle, boolean enableMenu, ExpMenuListAdapter adapter) {
        // These settings last beyond this call: closeDrawer now targets the left edge, and every
        // later width calculation uses 0.8.
        this.moreMenuLeft = true;
        this.moreMenuWidRate = 0.8f;
        this.mSizeUtils = ViewSizeUtils.getInstance();
        initLinkageMenuView();
        getActivitySize();
        this.imgvMore.setVisibility(View.GONE);
        setLinkageMoreMenuWidth();
        // With the menu enabled, the back button opens the left drawer and then calls
        // onShowLinkageMenu; with it disabled, the button is hidden and the drawer is locked
        // closed.
        if (enableMenu) {
            this.ViewBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    BaseTabActivity.this.Layout_more_menu.closeDrawer(Gravity.LEFT);
                    BaseTabActivity.this.Layout_more_menu.openDrawer(Gravity.LEFT);
                    BaseTabActivity.this.onShowLinkageMenu();
                }
            });
            this.ViewBack.setVisibility(View.VISIBLE);
        } else {
            this.ViewBack.setVisibility(View.GONE);
            this.Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        this.linkageMoreMenuContainer.setBackgroundColor(getResources().getColor(R.color.white));
        this.mExpLvMenu = (ExpandableListView) findViewById(R.id.explv_main_page_more_menu_linkage);
        RelativeLayout.LayoutParams lpMenu = (RelativeLayout.LayoutParams) this.mExpLvMenu.getLayoutParams();
        // The list size comes from design values scaled by ViewSizeUtils rather than from the
        // screen metrics used elsewhere.
        lpMenu.width = this.mSizeUtils.getDesiredWidth(900);
        lpMenu.height = this.mSizeUtils.getDesiredHeight(1188);
        this.mExpLvMenu.setLayoutParams(lpMenu);
        this.mExpLvMenu.setDividerHeight(0);
        // The header and footer are laid out before the adapter is attached.
        setLinkageMoreMenuTop(userHandle);
        setLinkageMoreMenuBottom();
        this.mExpMenuAdapter = adapter;
        this.mExpLvMenu.setAdapter(this.mExpMenuAdapter);
        this.mExpMenuAdapter.notifyDataSetChanged();
        return this.mExpLvMenu;
    }

    // Closes whichever edge moreMenuLeft currently names.
    public void closeDrawer() {
        if (this.moreMenuLeft) {
            this.Layout_more_menu.closeDrawer(Gravity.LEFT);
        } else {
            this.Layout_more_menu.closeDrawer(Gravity.RIGHT);
        }
    }

    // Sizes and fills the linkage header; a tap on the face, name or family text calls
    // onLeftMenuHeaderClick.
    private void setLinkageMoreMenuTop(int userHandle) {
        String name;
        getActivitySize();
        RelativeLayout header = (RelativeLayout) findViewById(R.id.more_menu_header_container_linkage);
        CircleImageView imgFace = (CircleImageView) findViewById(R.id.more_menu_header_img_linkage);
        TextView txtDesp = (TextView) findViewById(R.id.more_menu_header_title_linkage);
        TextView txtFamily = (TextView) findViewById(R.id.more_menu_header_family_linkage);
        RelativeLayout.LayoutParams menuLp = (RelativeLayout.LayoutParams) header.getLayoutParams();
        menuLp.height = this.mSizeUtils.getDesiredHeight(864);
        menuLp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        header.setLayoutParams(menuLp);
        RelativeLayout.LayoutParams lpFace = (RelativeLayout.LayoutParams) imgFace.getLayoutParams();
        lpFace.height = this.mSizeUtils.getDesiredWidth(300);
        lpFace.width = this.mSizeUtils.getDesiredWidth(300);
        // The face is centred by the same 45% rule as the list header: with an 864 px menu and a
        // 300-unit face scaled to, say, 250 px, the margin is 0.45 × 614 ≈ 276 px.
        lpFace.leftMargin = (int) (0.45f * ((this.width * this.moreMenuWidRate) - lpFace.width));
        lpFace.topMargin = this.mSizeUtils.getDesiredHeight(160);
        imgFace.setLayoutParams(lpFace);
        imgFace.setImageResource(R.drawable.family_role_father);
        imgFace.setBorderColor(getResources().getColor(R.color.linkage_black_transparent_10));
        imgFace.setBorderWidth(2);
        RelativeLayout.LayoutParams lpFamily = (RelativeLayout.LayoutParams) txtFamily.getLayoutParams();
        lpFamily.topMargin = this.mSizeUtils.getDesiredHeight(44);
        txtFamily.setLayoutParams(lpFamily);
        int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
        // The name is chosen as in addLeftHeaderView, from the user lookup for phone users and
        // otherwise from the fixed title string.
        if (this.isPhoneUser) {
            UserInfo userInfo = CLib.UserLookup(userHandle);
            if (userInfo != null) {
                name = userInfo.username;
            } else {
                name = getString(R.string.v3_list_back_title);
            }
        } else {
            name = getString(R.string.v3_list_back_title);
        }
        float txtW = ScreenUtil.getTextWidth(name, textSize);
        RelativeLayout.LayoutParams lpTxt = (RelativeLayout.LayoutParams) txtDesp.getLayoutParams();
        lpTxt.leftMargin = (int) (0.45f * ((this.width * this.moreMenuWidRate) - txtW));
        lpTxt.topMargin = this.mSizeUtils.getDesiredHeight(24);
        txtDesp.setLayoutParams(lpTxt);
        txtDesp.setText(name);
        // All three header views share one hook, so a subclass handles them in one place.
        imgFace.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseTabActivity.this.onLeftMenuHeaderClick();
            }
        });
        txtDesp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseTabActivity.this.onLeftMenuHeaderClick();
            }
        });
        txtFamily.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseTabActivity.this.onLeftMenuHeaderClick();
            }
        });
    }

    // Positions the FAQ and About links; the FAQ link is shown only when enabled by configuration
    // and otherwise keeps the visibility set in the layout.
    private void setLinkageMoreMenuBottom() {
        final TextView tvFaq;
        TextView tvAbout;
        LinearLayout llFooter = (LinearLayout) findViewById(R.id.ll_linkage_menu_footer);
        RelativeLayout.LayoutParams lpFooter = (RelativeLayout.LayoutParams) llFooter.getLayoutParams();
        lpFooter.bottomMargin = this.mSizeUtils.getDesiredHeight(160);
        llFooter.setLayoutParams(lpFooter);
        tvFaq = (TextView) findViewById(R.id.tv_more_menu_bottom_faq_linkage);
        tvAbout = (TextView) findViewById(R.id.tv_more_menu_bottom_about_linkage);
        LinearLayout.LayoutParams lpFaq = (LinearLayout.LayoutParams) tvFaq.getLayoutParams();
        lpFaq.leftMargin = this.mSizeUtils.getDesiredWidth(180);
        tvFaq.setLayoutParams(lpFaq);
        LinearLayout.LayoutParams lpAbout = (LinearLayout.LayoutParams) tvAbout.getLayoutParams();
        lpAbout.leftMargin = this.mSizeUtils.getDesiredWidth(180);
        tvAbout.setLayoutParams(lpAbout);
        // The FAQ is shown when either isWujia or supportFAQ is true.
        boolean showFaq = this.ConfigUtils.isWujia() || this.ConfigUtils.supportFAQ;
        if (showFaq) {
            tvFaq.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_more_menu_bottom_faq_separator).setVisibility(View.VISIBLE);
        }
        tvFaq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseTabActivity.this.closeDrawer();
                // The isWujia flag is read again at click time and selects which FAQ URL string is
                // loaded.
                if (Config.getInstance(BaseTabActivity.this).isWujia()) {
                    UIHelper.showWebViewPage(BaseTabActivity.this, getString(R.string.more_menu_faq_url_root), getString(R.string.more_menu_faq));
                } else {
                    UIHelper.showWebViewPage(BaseTabActivity.this, getString(R.string.more_menu_faq_url), getString(R.string.more_menu_faq));
                }
            }
        });
        tvAbout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseTabActivity.this.closeDrawer();
                Intent intent = new Intent();
                // The About page gets the first user's handle, or 0 when there is no user list or
                // it is empty.
                int uHandle = 0;
                ArrayList<UserInfo> userList = UserManager.sharedUserManager().getAllUserInfo();
                if (userList != null && userList.size() > 0) {
                    uHandle = userList.get(0).UserHandle;
                }
                intent.putExtra("handle", uHandle);
                intent.putExtra("is_v3_list", true);
                intent.setClass(BaseTabActivity.this, AppAboutActivity.class);
                BaseTabActivity.this.startActivity(intent);
            }
        });
    }

    // Does nothing when the linkage header is not in the layout; a null name clears the text.
    protected void setCurrentCommunityName(String name) {
        TextView txtFamily = (TextView) findViewById(R.id.more_menu_header_family_linkage);
        if (txtFamily != null) {
            if (name == null) {
                name = "";
            }
            txtFamily.setText(name);
        }
    }

    // The icon resource comes from LinkageCommunityUtils for the given member type.
    protected void setCurrentUserIcon(int memberType) {
        ((CircleImageView) findViewById(R.id.more_menu_header_img_linkage)).setImageResource(LinkageCommunityUtils.getMemberHeadRes(memberType));
    }

    // Does nothing when the linkage header is absent; a null name is shown as empty text.
    protected void setCurrentUserName(String name) {
        TextView txtDesp = (TextView) findViewById(R.id.more_menu_header_title_linkage);
        if (txtDesp != null) {
            if (name == null) {
                name = "";
            }
            txtDesp.setText(name);
        }
    }

    // Called when the face, name or family text in the linkage header is tapped; subclasses
    // override it.
    protected void onLeftMenuHeaderClick() {
    }

    // Shows a full-screen overlay image that disappears when tapped.
    protected void showFullContainerImg(@DrawableRes int resImgId) {
        View fullScreen = findViewById(R.id.imgv_full_screen_img);
        // Skipped when the overlay view is not in the layout or the resource id is 0.
        if (fullScreen != null && resImgId != 0) {
            fullScreen.setBackgroundResource(resImgId);
            fullScreen.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Fades from opaque to clear over mAlphaAnimDuration ms.
                    AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(BaseTabActivity.this.mAlphaAnimDuration);
                    v.setAnimation(animation);
                    // The view is set INVISIBLE rather than GONE, so it keeps its place in the
                    // layout while hidden.
                    v.setVisibility(View.INVISIBLE);
                }
            });
            fullScreen.setVisibility(View.VISIBLE);
        }
    }
}
