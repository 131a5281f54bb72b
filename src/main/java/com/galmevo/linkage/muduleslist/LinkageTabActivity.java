/*
 * Builds the main tabbed screen: a home device-list tab plus optional tabs chosen by ConfigUtils
 * flags, each hosting an activity inside the TabHost. onCreate collects tab titles, icons and
 * activity classes into parallel lists. initPage then swaps the linkage tab between
 * ModulesListActivity and RulesListActivity, depending on whether LinkageManager reports rules,
 * and rebuilds every tab. When linkage is supported, a side drawer built from MenuItemFactory
 * groups and LinkageMenuUtils children is refreshed on resume, when the drawer opens, on
 * broadcasts and on callback events. Title-bar buttons are recomputed on each tab change, and
 * results from scan and family screens return through onActivityResult.
 */
package com.galmevo.linkage.muduleslist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenu;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.HistorySetActivity;
import com.galmevo.airplug.PhoneChangePwdActivity;
import com.galmevo.airplug.PhoneInputCaptchaActivity;
import com.galmevo.airplug.PhoneLoginActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.ScanAddDevTipActivity;
import com.galmevo.airplug.ScanQrFailActivity;
import com.galmevo.airplug.WujiaAuthQrLoginActivity;
import com.galmevo.airplug.WujiaListGroupActivity;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.family.CreateFamilyActivity;
import com.galmevo.linkage.family.EditSingleMemberActivity;
import com.galmevo.linkage.family.FamilyMemberListActivity;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.label.LabelTabListActivity;
import com.galmevo.linkage.menu.ExpMenuListAdapter;
import com.galmevo.linkage.menu.LinkageMenuUtils;
import com.galmevo.linkage.menu.MenuItem;
import com.galmevo.linkage.menu.MenuItemChild;
import com.galmevo.linkage.menu.MenuItemFactory;
import com.galmevo.rf.lock.youtai.YtLockDirectActivity;

import java.util.ArrayList;
import java.util.List;

public class LinkageTabActivity extends BaseTabActivity {
    /**
     * One holder per tab, index-aligned with tabStrings, tabImgs, tabSelectImgs and intents; all
     * five are sized once in onCreate, so initPage can rebuild the tabs but never change how many
     * there are.
     */
    TabwidgetHolder[] tvTabs = null;
    /**
     * Filled by initPage with one Intent per tab class, each carrying the contents of Extras at
     * the moment it was built.
     */
    private Intent intents[] = null;
    String[] tabStrings = null;
    private Integer tabImgs[] = null;
    private Integer tabSelectImgs[] = null;
    /**
     * Snapshot of tabClassList taken in initPage after the modules/rules swap; its length always
     * equals the tab count.
     */
    private Class<?>[] classes = null;
    /**
     * The order of this list is the tab order; the home tab is added first, and the title and
     * back-button logic relies on index 0 being home.
     */
    private List<Class<?>> tabClassList = new ArrayList<Class<?>>();;
    /**
     * Chooses between the password-change/switch entries and the phone/quit entries in the
     * non-drawer menu, and is passed to hasSmartDev on exit.
     */
    boolean isPhoneUser = false;
    private Obj obj;
    private int devType;
    /**
     * Read from the launching intent with a default of 0, then forwarded through Extras and to the
     * add-device, edit-group and add-device-tip pages.
     */
    int handle;
    /**
     * Shared bundle placed into every tab intent and several pages; addLinkAddBtn and initPage
     * write hasHeader into it, so its contents depend on which of them ran last.
     */
    Bundle Extras;

    /**
     * Created in initUtls before the layout is set and released in onDestroy.
     */
    private SoundUtls soundUtls;


    Activity mContext;

    // 左滑菜单
    ExpandableListView mExpLvMenu;
    /**
     * Built from mMenuItems and mMenuChildData; getGroupData and getChildData clear and refill
     * those same list objects, then notifyDataSetChanged, instead of creating new adapters.
     */
    ExpMenuListAdapter mExpMenuAdapter;
    // 左侧菜单组数据
    List<MenuItem> mMenuItems;
    // 左侧菜单组子数据
    List<List<MenuItemChild>> mMenuChildData;

    // 广播action：数据改变，通知列表刷新
    public static final String BROADCAST_INTENT_UPDATE_DEV_LIST = "broadcast_intent_action_update_dev_list";
    // 广播action：家庭信息改变
    public static final String BROADCAST_INTENT_UPDATE_FAMILY = "broadcast_intent_action_update_family";

    /**
     * Preference key that makes the slide-guide image show on the first launch only.
     */
    private static final String KEY_GUIDE_SLID = "guide_slid";

    /**
     * Request codes used to tell onActivityResult which launched screen is returning.
     */
    private static final int REQ_CODE_CREATE_FAMILY = 18034;    // 跳转到 创建家庭 Activity
    private static final int REQ_CODE_EDIT_FAMILY = 18035;   // 跳转到 家庭管理 Activity
    /**
     * Public because member editing can be started from more than one place; onLeftMenuHeaderClick
     * uses it and onActivityResult handles it.
     */
    public static final int REQ_CODE_EDIT_MEM_FROM_MENU = 18036;    // 跳转到 编辑成员信息 Activity -- 鉴于成员信息可以在多个地方进行编辑，所以这里以 "FROM_SOMEWHERE" 的形式表示改请求来源

    /**
     * Time in milliseconds; onLeftMenuHeaderClick ignores header clicks within 3500 ms of this
     * value, and it is set only after a failed member edit.
     */
    private long mMenuHeadLastClick = 0;    // 用于检测点击左侧菜单头的频率，防止操作太快

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The four lists are filled in step: every feature flag appends to all of them together,
        // so index i refers to the same tab in each.
        List<String> tabs = new ArrayList<String>();
        // 首页,联动,历史记录,开锁记录
        List<Integer> tab_imgs = new ArrayList<Integer>();
        List<Integer> tab_select_imgs = new ArrayList<Integer>();
        tabs.add(getString(R.string.tab_home_page));
        tab_imgs.add(R.drawable.tab_home);
        tab_select_imgs.add(R.drawable.tab_home);
        // Home is added unconditionally, so tabStrings[0] always exists for setTitle and the
        // currentPage checks below.
        tabClassList.add(MainDevListActivity.class);

        // 添加标签
        if (ConfigUtils.is_support_label) {
            tabs.add(getString(R.string.label_str));
            tab_imgs.add(R.drawable.tab_label);
            tab_select_imgs.add(R.drawable.tab_label);
            tabClassList.add(LabelTabListActivity.class);
        }

        if (ConfigUtils.is_support_group) {
            tabs.add(getString(R.string.list_tab_group));
            tab_imgs.add(R.drawable.img_tab_list_group);
            tab_select_imgs.add(R.drawable.img_tab_list_group);
            tabClassList.add(WujiaListGroupActivity.class);
        }
        if (ConfigUtils.is_support_linkage) {
            tabs.add(getString(R.string.tab_linkage));
            tab_imgs.add(R.drawable.tab_linkage);
            tab_select_imgs.add(R.drawable.tab_linkage);
            tabClassList.add(ModulesListActivity.class);
        }

        if (ConfigUtils.is_support_history) {
            tabs.add(getString(R.string.gatelock_record));
            tab_imgs.add(R.drawable.tab_history);
            tab_select_imgs.add(R.drawable.tab_history);
            tabClassList.add(HistorySetActivity.class);
        }

        // Example: with only the label and linkage flags on, size is 3, giving tabs home, label
        // and linkage in that order.
        int size = tabs.size();
        tabStrings = tabs.toArray(new String[size]);
        tabImgs = tab_imgs.toArray(new Integer[size]);
        tabSelectImgs = tab_select_imgs.toArray(new Integer[size]);
        tvTabs = new TabwidgetHolder[size];
        intents = new Intent[size];

        // Sound and vibration settings come from ConfigUtils at creation time; later changes to
        // those settings are not re-read here.
        initUtls();
        setContentView(R.layout.viewpager);

        cleranTitleButton();
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        // Extras starts null; it is created once here and reused for the lifetime of the activity.
        if (Extras == null) {
            Extras = new Bundle();
        }
        handle = extras.getInt("handle", 0);
        Extras.putInt("handle", handle);
        // The sn and devType keys are added to Extras only when obj is a Slave with an rfdev.
        if (obj != null && ((Slave) obj).rfdev != null) {
            devType = ((Slave) obj).rfdev.dev_type;
            Extras.putInt("devType", devType);
            Extras.putLong("sn", obj.sn);
        }
        // Registers this activity and its Extras as the main activity with ActivityManagement.
        ActivityManagement.ActivityData na = new ActivityManagement.ActivityData(LinkageTabActivity.this, Extras);

        // Register the activity.
        ActivityManagement.getInstance().setMainActivity(na);
        this.setTitleVisibility(true);
        setTitle(tabStrings[0]);


        // initPage(false) selects tab 0 and leaves currentPage set to the home title, so the title
        // buttons and the drawer below are set up for the home tab.
        initPage(false);
        addTitleAddBtn();

        if (currentPage == null || tabStrings[0].equals(currentPage))
            initMoreMenu();

        // Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
        // life of the activity, including while it is in the background.
        registerReceiver();

        // After the guide is shown once, the flag is saved as true, so later launches skip it.
        boolean isGuideShowed = ConfigUtils.getBooleanPrefValue(KEY_GUIDE_SLID, false);
        if (!isGuideShowed) {
            // 显示提示
            this.showFullContainerImg(R.drawable.img_list_guide);
            ConfigUtils.saveBooleanPrefValue(KEY_GUIDE_SLID, true);
        }
    }

    /**
     * One receiver handles both actions: the rules action rebuilds the tabs, and the family action
     * refreshes the drawer.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("broadcast_whether_has_rule");
        filter.addAction(BROADCAST_INTENT_UPDATE_FAMILY);
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the drawer data on every resume, so changes made on other screens appear when
        // the user returns.
        updateCommunityInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate and with initUtls, in that order.
        unregisterReceiver(broadcastReceiver);
        soundUtls.release();
    }


    /**
     * The sound pool is loaded with the base context, not the activity, and the current sound and
     * vibration preferences are applied to it.
     */
    private void initUtls() {
        soundUtls = new SoundUtls();

        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    /**
     * 添加ActionBar右上角按钮
     */
    final void addTitleAddBtn() {
        // Chooses the title buttons by comparing currentPage, which holds the tab id and therefore
        // the tab title, with known titles. Null or home adds the add-device and share buttons.
        // Linkage adds add+share when rules exist, otherwise share only. History has no buttons.
        // Label adds create-label. Any other tab, such as groups, adds edit-group.
        if (currentPage != null && !tabStrings[0].equals(currentPage)) {
            // Titles are compared as strings, so if two tab titles were equal, the first matching
            // branch would decide the buttons.
            if (currentPage.equals(getString(R.string.tab_linkage))) {//联动
                // 添加程序，根据条件，判断需要显示哪个按钮
                if (checkHasRule()) {
                    addHasRulesTitle();
                } else {
                    addLinkShareBtn();
                }
            } else if (currentPage.equals(getString(R.string.gatelock_record))) {//历史记录
                // The tab-change listener has already cleared the buttons; clearing again here
                // also covers direct calls.
                cleranTitleButton();
            } else if (currentPage.equals(getString(R.string.label_str))) {//标签
                cleranTitleButton();

                addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.showCreateLabelPage(LinkageTabActivity.this);
                    }
                });
            } else {
                addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.showEditGroupPage(LinkageTabActivity.this, handle);
                    }
                });
            }
        } else {
            addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.showAddDevDialog(LinkageTabActivity.this, handle);
                }

            });
            addLinkShareBtn();
        }
    }

    /**
     * 有规则时的标题按钮：添加和分享
     */
    final void addHasRulesTitle() {
        // Also called by the rules broadcast before initPage(true), so the title shows add and
        // share as soon as rules appear.
        addLinkAddBtn();
        addLinkShareBtn();
    }


    private void addLinkShareBtn() {
        addTitleButton(R.drawable.air_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the share page with the shared Extras, so it receives handle and any
                // hasHeader value last written.
                UIHelper.showPage(LinkageTabActivity.this, LinkageShareGroupActivity.class, Extras);
            }
        });
    }

    private void addLinkAddBtn() {
        addTitleButton(R.drawable.com_title_add,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes hasHeader=false into the shared Extras and finishes any
                // ModulesListActivity that ActivityManagement tracks before opening a new one with
                // that bundle.
                Extras.putBoolean("hasHeader", false);
                ActivityManagement.getInstance().finishActivity(ModulesListActivity.class);
                UIHelper.showPage(LinkageTabActivity.this,
                        ModulesListActivity.class, Extras);
            }
        });
    }

    // 设置ActionBar菜单按钮，新版本使用侧滑DrawerLayout,所以在这里初始化一下侧滑布局
    private void initMoreMenu() {
        // The back button shows the menu icon; the tab-change listener later makes it visible only
        // on the home tab.
        setBackBtnImg(R.drawable.title_menu);

        if (ConfigUtils.is_support_linkage) {   // 支持模块化时，上滑布局改为侧滑形式
            // init child data
            getGroupData();
            getChildData();

            // set adapter
            mExpMenuAdapter = new ExpMenuListAdapter(mContext, mMenuItems,
                    mMenuChildData);
            mExpLvMenu = setLinkageMoreMenu(handle, true, mExpMenuAdapter);

            // set listener
            // group click
            mExpLvMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // Dispatch uses the item type rather than the position, because positions
                    // shift with login state.
                    MenuItem item = mMenuItems.get(groupPosition);
                    switch (item.type) {
                        case HOME_MANAGE:
                            closeDrawer();
                            Intent intent = new Intent(mContext, FamilyMemberListActivity.class);
                            Bundle bundle = new Bundle();
                            // 传递当前所选家庭的ID，用来判断是否保存成功
                            bundle.putInt("SelectedCommunityId", LinkageManager.getInstance().
                                    getCurrentCommunityId());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, REQ_CODE_EDIT_FAMILY);
                            break;
                        case LINKAGE_USER:
                            closeDrawer();
                            // While a device upgrade is running, account entry and exit are
                            // blocked with an alert, and the click is not consumed.
                            if (UserManager.sharedUserManager().hasUpgradingDev()){
                                AlertToast.showAlert(mContext, getString(R.string.v3_is_upgrating));
                                return false;
                            }
                            intent = new Intent();
                            bundle = new Bundle();
                            bundle.putBoolean("isRegister", true);
                            bundle.putBoolean("is_v3_login", true);
                            intent.setClass(mContext, PhoneInputCaptchaActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            break;
                        case LINKAGE_SWITCH_USER:
                            closeDrawer();
                            intent = new Intent();
                            intent.setClass(LinkageTabActivity.this,
                                    PhoneLoginActivity.class);
                            startActivity(intent);
                            break;
                        case MODIFY_PWD:
                            closeDrawer();
                            bundle = new Bundle();
                            bundle.putBoolean("dev_pwd", false);
                            UIHelper.showPage(LinkageTabActivity.this, PhoneChangePwdActivity.class, bundle);
                            break;
                        case  SETTING:
                            closeDrawer();
                            UIHelper.showSystemSettingPage(mContext, 0, 1);
                            break;
                        case EXIT:
                            closeDrawer();
                            if (UserManager.sharedUserManager().hasUpgradingDev()){
                                AlertToast.showAlert(mContext, getString(R.string.v3_is_upgrating));
                                return false;
                            }

                            // When hasSmartDev reports devices, a quit dialog is shown instead of
                            // exiting directly.
                            if (UserManager.sharedUserManager().hasSmartDev(isPhoneUser)) {
                                CustomSlidDialog.msgQuitDialog(mContext).setMsgHeight().show();
                                return false;
                            }
                            ActivityManagement
                                    .getInstance().AppExit(mContext, false);
                            // Returning true marks the click as handled, so the list does not also
                            // toggle this group; the other branches return false.
                            return true;
                        default:
                            break;
                    }
                    return false;
                }
            });
            // group expand listener
            mExpLvMenu
                    .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                        @Override
                        public void onGroupExpand(int groupPosition) {
                            // 收起其他展开项
                            int cnt = mExpLvMenu.getExpandableListAdapter()
                                    .getGroupCount();
                            for (int i = 0; i < cnt; i++) {
                                if (groupPosition != i) {
                                    mExpLvMenu.collapseGroup(i);
                                }
                            }
                        }
                    });
            // child click listener
            mExpLvMenu
                    .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                        @Override
                        public boolean onChildClick(ExpandableListView parent, View v,
                                                    int groupPosition, int childPosition, long id) {
                            // The drawer closes for any child click, including children of groups
                            // that the checks below do not handle.
                            closeDrawer();

                            // 家庭列表：最后一项为“添加家庭”，其余项为切换家庭
                            if (mMenuItems.get(groupPosition).type == MenuItem.Type.SMART_HOME_LIST) {
                                if(mMenuChildData.get(groupPosition).size() == 0){
                                    Intent intent = new Intent(mContext, CreateFamilyActivity.class);
                                    intent.putExtra("OperationType", CreateFamilyActivity.OP_TYPE_CREATE);
                                    startActivityForResult(intent, REQ_CODE_CREATE_FAMILY);
                                    return false;
                                }
                                if(mMenuChildData.get(groupPosition).size()-1 == childPosition){
                                    Intent intent = new Intent(mContext, CreateFamilyActivity.class);
                                    intent.putExtra("OperationType", CreateFamilyActivity.OP_TYPE_CREATE);
                                    startActivityForResult(intent, REQ_CODE_CREATE_FAMILY);
                                }else{
                                    int communityId = mMenuChildData.get(groupPosition).get(childPosition).id;

                                    // Switching updates LinkageManager, redraws the drawer,
                                    // rewrites the title and menu header, then broadcasts so the
                                    // device lists reload for the new family.
                                    LinkageManager.getInstance().setCurrentCommunity(communityId);
                                    mExpMenuAdapter.notifyDataSetChanged();
                                    // 更新title
                                    setTitleAndMenuHead();
                                    // 发送广播，更新列表
                                    Intent intent = new Intent(BROADCAST_INTENT_UPDATE_DEV_LIST);
                                    sendBroadcast(intent);
                                }
                            } // end if now is smart home list
                            return false;
                        }
                    });
        } else {
            // Used when linkage is off: the older more-menu replaces the drawer, and items are
            // added according to user type and config flags.
            MoreMenu moreMenu = new MoreMenu();
            moreMenu.setActivity(this, handle);

            /** 添加修改密码*/
            if (isPhoneUser)
                moreMenu.add(MoreMenu.ItemId.PHONE_PWD);
            else {
                // The phone-binding entry is added only for non-phone users whose language field
                // is "zh" and when phone support is on.
                if (ConfigUtils.is_support_phone && ("zh".equals(language))) {
                    moreMenu.add(MoreMenu.ItemId.PHONE);
                }
            }

            if (ConfigUtils.isWujia() || ConfigUtils.supportFAQ){
                moreMenu.add(MoreMenu.ItemId.FAQ);
            }

            // Lets ConfigUtils add its own entries before About and the final switch or quit
            // entry.
            ConfigUtils.setListMoreMenu(moreMenu);

            moreMenu.add(MoreMenu.ItemId.ABOUT);
            // For the one vendor id checked here, an extra item opens YtLockDirectActivity.
            if (ConfigUtils.airplug_vendorid == "youtai") {
                moreMenu.add(R.drawable.more_menu_faq, getString(R.string.ytlock_more_menu_direct), new MoreMenu.OnClickItem() {
                    @Override
                    public void onClick(String param) {
                        startActivity(new Intent(LinkageTabActivity.this, YtLockDirectActivity.class));
                    }
                });
            }
            if (isPhoneUser)
                moreMenu.add(MoreMenu.ItemId.PHONE_SWITCH);
            else
                moreMenu.add(MoreMenu.ItemId.QUIT);

            moreMenu.addToActivity(true);
        }
    }

    /**
     * A null or empty rule list both count as having no rules.
     */
    private boolean checkHasRule() {
        ArrayList<LnkgRuleExport> rules = LinkageManager.getInstance().getRules();
        return (rules != null && rules.size() > 0);
    }

    final void initPage(boolean isSwich) {
        // currentPage is reset to home even when there are no tab classes and the method returns
        // early.
        currentPage = tabStrings[0];
        if (tabClassList == null || tabClassList.isEmpty()) {
            return;
        }
        // 如果有规则，先做个兼容，判断一下是否存在联动列表,标签
        if (checkHasRule()) {
            // 替换
            int index = tabClassList.indexOf(ModulesListActivity.class);
            if (index != -1) {
                tabClassList.remove(ModulesListActivity.class);
                tabClassList.add(index, RulesListActivity.class);
            }
        } else {
            // 换回去
            int index = tabClassList.indexOf(RulesListActivity.class);
            if (index != -1) {
                tabClassList.remove(RulesListActivity.class);
                tabClassList.add(index, ModulesListActivity.class);
            }
        }
        // The swap preserves the size, so classes.length equals the lengths of tabStrings and
        // intents.
        classes = tabClassList.toArray(new Class[tabClassList.size()]);

        for (int i = 0; i < classes.length; i++) {
            intents[i] = new Intent(this, classes[i]);
            // 加了无规则下展示头部，有规则不展示头部的逻辑
            if (classes[i].equals(ModulesListActivity.class) ||
                    classes[i].equals(RulesListActivity.class)) {
                // hasHeader is true only when there are no rules. Extras is shared and putExtras
                // copies its current contents, so tabs built later in this loop also carry this
                // value.
                Extras.putBoolean("hasHeader", !checkHasRule());
            }
            intents[i].putExtras(Extras);
        }

        // setup followed by clearAllTabs lets repeated calls from broadcasts and callbacks rebuild
        // all tabs from scratch.
        tabHost.setup();
        tabHost.clearAllTabs();

        for (int i = 0; i < classes.length; i++) {
            tvTabs[i] = new TabwidgetHolder();

            // Each tab gets its own inflated indicator view, which is wrapped by a fresh holder.
            View view = LayoutInflater.from(this).inflate(R.layout.tabwidget,
                    null);
            tvTabs[i].initHolderView(view);
            tvTabs[i].tabwidget_title.setText(tabStrings[i]);
            tvTabs[i].img_line.setImageResource(tabImgs[i]);
            // The tab id is the title text; the change listener and addTitleAddBtn identify tabs
            // by comparing against these titles.
            tabHost.addTab(tabHost.newTabSpec(tabStrings[i])
                    .setIndicator(view).setContent(intents[i]));
        }
        // Every tab is grayed first, then the selected one is colored in the branch below; the
        // listener is attached after the tabs are added.
        clearTabImgFilter();
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        // 切换时定位到联动页
        if (isSwich && !isFistShowTab){
            int index = tabClassList.indexOf(ModulesListActivity.class);
            if (index == -1){
                index = tabClassList.indexOf(RulesListActivity.class);
            }
            if (index > -1){
                tabHost.setCurrentTab(index);
                tvTabs[index].tabwidget_title.setTextColor(main_color);
                tvTabs[index].img_line.setColorFilter(main_color);
            }
        }else{
            tabHost.setCurrentTab(0);
            isFistShowTab = false;
            tvTabs[0].tabwidget_title.setTextColor(main_color);
            tvTabs[0].img_line.setColorFilter(main_color);
        }
        setCurrentTabImg(0);
    }

    /**
     * Resets every tab's icon filter and title color to the gray used for unselected tabs.
     */
    final void clearTabImgFilter() {
        for (int i = 0; i < tvTabs.length; i++) {
            tvTabs[i].img_line.setColorFilter(main_gray_color);
            tvTabs[i].tabwidget_title.setTextColor(main_gray_color);
        }
    }

    /**
     * Sets the selected image only at index and the normal image everywhere else.
     */
    final void setCurrentTabImg(int index) {
        for (int i = 0; i < tvTabs.length; i++) {
            if (i == index)
                tvTabs[i].img_line.setImageResource(tabSelectImgs[i]);
            else
                tvTabs[i].img_line.setImageResource(tabImgs[i]);
        }
    }

    /**
     * True until the first initPage call, which keeps the initial selection on tab 0.
     */
    private boolean isFistShowTab = true;
    /**
     * Title of the selected tab; null until initPage runs.
     */
    String currentPage;

    /**
     * Caches the title and icon views of one inflated tab indicator.
     */
    public class TabwidgetHolder {
        ImageView img_line;
        TextView tabwidget_title;

        public void initHolderView(View view) {

            tabwidget_title = (TextView) view
                    .findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) view
                    .findViewById(R.id.ImageView_tabwidget_line);
        }
    }

    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {// 当tab被选择时触发事件
        @Override
        public void onTabChanged(String tabId) {
            // Stored first, because addTitleAddBtn below reads currentPage to choose the buttons.
            currentPage = tabId;
            clearTabImgFilter();
            cleranTitleButton();
            // When a current family exists, the title shows the family name instead of the tab
            // title.
            if (LinkageCommunityUtils.getCurrentCommunity() != null) { // 设置title/小标题为对应的家庭名称
                setShowTitle(LinkageCommunityUtils.getCurrentCommunity().name);
            } else {
                setTitle(tabId);
            }
            boolean flag = false;
            // Finds the tab's index by title to highlight it; flag becomes true only for index 0,
            // so the menu button shows only on the home tab.
            for (int i = 0; i < tabStrings.length; i++) {
                if (tabStrings[i].equals(tabId)) {
                    setCurrentTabImg(i);
                    tvTabs[i].img_line.setColorFilter(main_color);
                    tvTabs[i].tabwidget_title.setTextColor(main_color);
                    if (i == 0) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    break;
                }
            }
            addTitleAddBtn();
            setBackButtonVisibility(flag);
        }
    };

    /**
     * 初始化菜单父组名称及数据
     */
    private void getGroupData() {
        // The list is cleared in place, and the factory's accumulated items are cleared too, so
        // refreshes do not stack duplicate groups.
        if (mMenuItems == null) {
            mMenuItems = new ArrayList<MenuItem>();
        } else {
            mMenuItems.clear();
        }
        MenuItemFactory.clearAddedItem();

        // 登录用户，点击入口不同（没有用户信息-去登录，有用户信息-去切换）
        if (ConfigUtils.is_support_phone) {
            // An empty user name gives a single login entry; a signed-in user gets two entries,
            // switch user and change password, which getChildData must match with two pad
            // children.
            if(TextUtils.isEmpty(LinkageManager.getInstance().getUserName())) {
                MenuItemFactory.add(MenuItem.Type.LINKAGE_USER, false, null);
            }
            else {
                MenuItemFactory.add(MenuItem.Type.LINKAGE_SWITCH_USER, false, null);
                MenuItemFactory.add(MenuItem.Type.MODIFY_PWD, false, null);
            }

        }

        // the smart home
        MenuItemFactory.add(MenuItem.Type.SMART_HOME_LIST, false, null);
        // the family manage
        MenuItemFactory.add(MenuItem.Type.HOME_MANAGE, false, null);

        MenuItemFactory.add(MenuItem.Type.SETTING, false, null);
        
        // the quit
        MenuItemFactory.add(MenuItem.Type.EXIT, false, null);

        mMenuItems.addAll(MenuItemFactory.getMenuItems());
    }

    /**
     * 初始化菜单子数据
     */
    private void getChildData() {
        // Cleared in place like the group list, and rebuilt in the same group order; any change to
        // getGroupData needs the same change here.
        if (mMenuChildData == null) {
            mMenuChildData = new ArrayList<List<MenuItemChild>>();
        } else {
            mMenuChildData.clear();
        }
        // The community count only decides the log line and whether the title and menu header are
        // filled.
        if(LinkageManager.getInstance().getCommunityNum() == 0) {
            Log.Activity.d("没有获取到家庭数据");
        }
        else {
            Log.Activity.d("有家庭数据！！！");
            // fill current community userHead
            setTitleAndMenuHead();
        }

        if (Config.getInstance(this).is_support_linkage) {
            if (ConfigUtils.is_support_phone){
            // Pad child for the account group; a second pad is added for the change-password group
            // when a user name exists.
            mMenuChildData.add(LinkageMenuUtils.getPadChild());    // 账户 -- 未登录时的提示页面
            if(!TextUtils.isEmpty(LinkageManager.getInstance().getUserName())){
                mMenuChildData.add(LinkageMenuUtils.getPadChild());
            }}
            // 智能家庭列表
            mMenuChildData.add(LinkageMenuUtils.getSmartHomeChild(
                    LinkageManager.getInstance().getCommunityDigests(),
                    LinkageManager.getInstance().getCurrentCommunityId()));
            mMenuChildData.add(LinkageMenuUtils.getPadChild());     // 家庭管理
        }

        // Setting and exit each get a pad child, so every group has a child list.
        mMenuChildData.add(LinkageMenuUtils.getPadChild());     // 设置
        mMenuChildData.add(LinkageMenuUtils.getPadChild());     // 退出
    }

    @Override
    protected void onShowLinkageMenu() {
        // Refreshes the family data each time the drawer is shown.
        super.onShowLinkageMenu();

        // 更新左滑数据等
        updateCommunityInfo();
    }

    /**
     * 更新家庭信息等
     */
    final void updateCommunityInfo() {
        // Runs only when linkage is supported, the same condition under which initMoreMenu creates
        // mExpMenuAdapter.
        if (ConfigUtils.is_support_linkage) {
            // 更新群组数据
            getGroupData();
            // 更新群组子数据
            getChildData();
            mExpMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置title和左侧菜单头像和名字
     */
    final void setTitleAndMenuHead() {
        // With no current community, the title, header icon and name are left unchanged.
        LinkageCommunityExport curCommunity = LinkageCommunityUtils.getCurrentCommunity();
        if (curCommunity != null) {
            // 通知布局显示当前家庭名称
            setCurrentCommunityName(curCommunity.name);

            // 将家庭名称显示在小标题中
            setShowTitle(curCommunity.name);

            // 获取我自己的信息,根据当前角色设置对应的图标
            LinkageCommunityMemberExport meInfo = LinkageManager.getInstance().
                    getMemberInfoOfMe(curCommunity.id);
            // The header icon follows the current user's role in this family; if no member info is
            // found, the icon is left as it is.
            if (meInfo != null) {
                setCurrentUserIcon(meInfo.roleId);
            }

            // An empty user name clears the header name, so a previous account's name does not
            // remain.
            String userName = LinkageManager.getInstance().getUserName();
            if(!TextUtils.isEmpty(userName)){
                setCurrentUserName(userName);
            }
            else {
                setCurrentUserName("");
            }
        }
    }

    /**
     * 设置显示的标题
     * @param title
     */
    final void setShowTitle(String title) {
        // A null title becomes an empty string.
        setTitle(title == null ? "" : title);
    }

    /**
     * 程序广播
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Family events carry EventId and ErrNo, both defaulting to 0. For the deletion event,
            // ErrNo is passed as the deleted family id.
            if (BROADCAST_INTENT_UPDATE_FAMILY.equals(intent.getAction())) {
                // 家庭信息更新
                int evtId = intent.getIntExtra("EventId", 0);
                int errNo = intent.getIntExtra("ErrNo", 0);
                Log.Activity.d("get broadcast event: " + evtId);

                // 判断是否有家庭提示
                if (evtId == 2118) {
                    // Runs before updateCommunityInfo rebuilds mMenuChildData, so the name lookup
                    // uses the menu children as they were before this event.
                    handleDeleted(errNo);
                }

                updateCommunityInfo();
            } else {
                // The only other registered action is the rules one: buttons are reset to
                // add+share, then the tabs are rebuilt with isSwich true, which moves to the
                // linkage tab after the first display.
                cleranTitleButton();
                addHasRulesTitle();
                initPage(true);
            }
        }
    };

    @Override
    protected void CallbackHandler(int eventType, int p1, int p2) {
        super.CallbackHandler(eventType, p1, p2);
        Log.Activity.d("xxxddd linkage tab event = " + eventType);
        switch (eventType) {
            case 2101:
            case 2102:
            case 2105:
            case 2107:
                initPage(false);

                // 更新群组数据/群组子数据，否则房间数据不会变化
                updateCommunityInfo();
                break;
            case 2118: {
                handleDeleted(p2);
            }

            updateCommunityInfo();
            break;
        default:
            break;
        }
    }

    /**
     * 重写onActivityResult，处理一些逻辑
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK (-1) and one custom result code are handled; any other result is ignored.
        super.onActivityResult(requestCode, resultCode, data);

        // 如果resultCode为-1，则处理对应的逻辑
        if (-1 == resultCode) {
            String result;
            switch (requestCode) {
                // 1.扫描二维码添加设备
                case UIHelper.REQEUST_CODE_SCAN_ADD_DEV:
                    // Scan results arrive in the RESULT extra and are passed to the matching
                    // handler.
                    result = data.getExtras().getString("RESULT");
                    Log.Activity.d("--scan  QR result:" + result);
                    scanAddDev(result);
                    break;
                // 2.扫描二维码加入家庭
                case UIHelper.REQEUST_CODE_SCAN_ADD_SHAREGROUP:
                    result = data.getExtras().getString("RESULT");
                    Log.Activity.d("--scan  QR result:" + result);
                    scanJoinCommunity(result);
                    break;

                // 3.扫描武佳首页二维码
                case UIHelper.REQEUST_CODE_SCAN_QR:
                    result = data.getExtras().getString("RESULT");
                    Log.Activity.d("--scan  QR result:" + result);
                    if (!TextUtils.isEmpty(result)) {
                        // The patterns are tried in order and the first match wins. The first two
                        // need a single version digit; the fourth accepts one or more, so a
                        // two-digit version can only match the fourth. The third matches a
                        // brace-wrapped object with type, random and data fields. Anything else
                        // opens the failure page.
                        if (result.matches("^\"v\":\"[\\d]\",\"1E\":\"[\\s\\S]*\",\"1R\":\"[\\s\\S]*\"$")) {//扫描添加设备二维码
                            scanAddDev(result);
                        } else if (result.matches("^\"v\":\"[\\d]\",\"1R\":\"[\\s\\S]*\",\"qa6\":\"[\\s\\S]*\",\"6yEsLH\":\"[\\s\\S]*\"$")) {// joinCommunity
                            scanJoinCommunity(result);
                        } else if (result.matches("^\\{\"type\":\"[\\s\\S]*\",\"random\":\"[\\s\\S]*\",\"data\":\"[\\s\\S]*\"\\}$")) {
                            scanAuthorize(result);
                        } else if (result.matches("^\"v\":\"[\\d]+\",\"1R\":\"[\\s\\S]*\",\"na6\":\"[\\s\\S]*\",\"6yEsLH\":\"[\\s\\S]*\"$")) {
                            shareComm(result);
                        } else {
                            UIHelper.showPage(this, ScanQrFailActivity.class, new Bundle());
                        }
                    } else {
                        UIHelper.showPage(this, ScanQrFailActivity.class, new Bundle());
                    }
                    break;

                case REQ_CODE_CREATE_FAMILY:
                    // 创建了新的家庭，显示“创建家庭成功/失败”的提示，和名字相关
                    String familyName = data.getStringExtra("NewCreateFamily");
                    boolean isCreateSuccess = data.getBooleanExtra("CreateFamilySuccess", false);
                    String tip = "";
                    if (isCreateSuccess) {
                        tip = getString(R.string.linkage_create_family_success);//"“%s“创建成功!";
                        updateCommunityInfo();
                    } else {
                        tip = getString(R.string.linkage_create_family_failed);//"“%s“创建失败!";
                    }
                    tip = String.format(tip, familyName);
                    AlertToast.showCenterTips(this, tip, 3000);
                    break;

                case REQ_CODE_EDIT_FAMILY:
                    boolean isExitFamilySuccess = data.getBooleanExtra("ExitFamilySuccess", false);
                    boolean isDelFamilySuccess = data.getBooleanExtra("DeleteSuccess", false);
                    boolean isDeletedByCreator = data.getBooleanExtra("IsDeletedByCreator", false);

                    // 当前删除的家庭ID和名称
                    int delId = data.getIntExtra("DelComId", 0);
                    String curFamilyName = data.getStringExtra("FamilyName");

                    String toastMsg = "";
                    // A member removed by the creator gets its own tip and skips the exit/delete
                    // messages below.
                    if (isDeletedByCreator) {   // 成员被创建者删除了
                        toastMsg = String.format(getString(R.string.linkage_family_mem_deleted_tip),
                                curFamilyName);
                        AlertToast.showCenterTips(this, toastMsg, 3000);

                        // 更新左侧菜单
                        updateCommunityInfo();
                    } else {
                        if (isExitFamilySuccess) {  // 退出成功
                            toastMsg = String.format(getString(R.string.linkage_exit_family_success_tip), //"您已经退出了\"%s\"!"
                                    curFamilyName);

                            // 更新左滑菜单
                            updateCommunityInfo();
                        } else if (isDelFamilySuccess) {    // 删除成功
                            toastMsg = getString(R.string.linkage_del_family_success);//"“%s“删除成功!";
                            // 更新左滑菜单
                            updateCommunityInfo();
                        } else {
                            toastMsg = getString(R.string.linkage_del_family_failed);//"“%s“删除失败!";
                        }
                        // The family name is formatted into whichever message was chosen, whether
                        // exit, delete success or delete failure.
                        toastMsg = String.format(toastMsg, curFamilyName);
                        if (!toastMsg.isEmpty()) {
                            AlertToast.showCenterTips(this, toastMsg, 3000);
                        }
                    }

                    break;

                case REQ_CODE_EDIT_MEM_FROM_MENU:
                    // 编辑成员信息
                    boolean isEditSuccess = data.getBooleanExtra("EditMemSuccess", false);

                    // 更新左侧菜单头信息
                    updateCommunityInfo();

                    boolean isNoMeInfo = data.getBooleanExtra("IsNoMyInfo", false);
                    String str = "";
                    if (isEditSuccess) {
                        str = getString(R.string.linkage_edit_family_member_success);
                    } else {// 失败后更新点击时间，防止静默异常时多次进入
                        // Starts the 3500 ms block in onLeftMenuHeaderClick. Example: a failure at
                        // time t ignores a header click at t+2000 and allows one at t+4000.
                        mMenuHeadLastClick = System.currentTimeMillis();

                        if (isNoMeInfo) {
                            str = getString(R.string.linkage_family_mem_no_info);
                        } else {
                            str = getString(R.string.linkage_edit_family_member_failed);
                        }
                    }

                    AlertToast.showCenterTips(this, str, 3000);
                    break;
            }
        } else if (17953 == resultCode) {// the result code for goback from scan scene.
            // For this result code, only the family-edit request shows a tip.
            if (REQ_CODE_EDIT_FAMILY == requestCode) {
                AlertToast.showCenterTips(this, getString(R.string.linkage_family_no_family_info_tips), 3000);
            }
        }
    }


    /**
     * 分享家庭
     */
    private void shareComm(String qr_result) {
        // Shared families need the community service online and a network state other than -1;
        // otherwise a share-failed alert is shown through the application context.
        if (!LinkageManager.getInstance().isCommunityOnline() || SystemInfo.getInstance().netState == -1) {
            AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.linage_share_fail));
            return;
        }
        // This local handle is the current community's handle and hides the activity's handle
        // field.
        int handle = LinkageManager.getInstance().getCurrentCommunityHandle();
        String nickname = DevUtils.getPhoneDesc();
        // The limit is checked in bytes but the cut is made in chars. Example: six 3-byte
        // characters are 18 bytes, exceed 16, and are kept whole, because the cut stops at the
        // string's 6 chars.
        if(nickname.getBytes().length > 16)
            nickname = nickname.substring(0, Math.min(16, nickname.length()));
        LinkageManager.getInstance().communityShareJoin(handle, qr_result, nickname);
    }

    /**
     * 扫添加设备二维码
     */
    private void scanAddDev(String shareCode) {
        // Codes longer than 64 bytes in the default charset are rejected before the pattern check.
        // Example: a 70-byte code that fits the pattern still opens the failure page.
        if(shareCode.getBytes().length > 64) {
            UIHelper.showPage(this, ScanQrFailActivity.class, new Bundle());
            return;
        }
        // Same pattern as the first branch of the scan dispatcher; only matching codes reach the
        // add-device tip page, together with this activity's handle.
        if (shareCode.matches("^\"v\":\"[\\d]\",\"1E\":\"[\\s\\S]*\",\"1R\":\"[\\s\\S]*\"$")) {
            Intent intent = new Intent(this, ScanAddDevTipActivity.class);
            intent.putExtra("handle", this.handle);
            intent.putExtra("ShareCode", shareCode);
            startActivity(intent);

        } else {
            UIHelper.showPage(this, ScanQrFailActivity.class, new Bundle());
        }
    }

    /**
     * 扫描加入家庭
     */
    private void scanJoinCommunity(String str) {
        // Null or empty input returns silently, with no failure page.
        if (str == null || str.equals("")) {
            return;
        }
        
        // Uses the same online check as shareComm but shows a different alert message.
        if (!LinkageManager.getInstance().isCommunityOnline() || SystemInfo.getInstance().netState == -1) {
            AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.linage_scanqr_nolink_server));
            return;
        }
        
        int handle = LinkageManager.getInstance().getCurrentCommunityHandle();
        String nickname = DevUtils.getPhoneDesc();
        // Same nickname length rule as shareComm before the same communityShareJoin call.
        if(nickname.getBytes().length > 16)
            nickname = nickname.substring(0, Math.min(16, nickname.length()));
        LinkageManager.getInstance().communityShareJoin(handle, str, nickname);
    }

    /**
     * 扫描用户授权
     */
    private void scanAuthorize(String scanResult) {
        // The raw scan text is handed to the authorization login page unchanged.
        Bundle bundle = new Bundle();
        bundle.putString("ScanResult", scanResult);
        UIHelper.showPage(this, WujiaAuthQrLoginActivity.class, bundle);
    }

    /**
     * 处理家庭被删除的情况
     * @param deletedId 被删除的家庭ID
     */
    final void handleDeleted(int deletedId) {
        // Only shows the deletion message; refreshing the drawer is left to the caller.
        showDeletedMsg(deletedId);
    }

    @Override
    protected void onLeftMenuHeaderClick() {
        // mMenuHeadLastClick changes only after a failed member edit, so ordinary clicks are not
        // throttled; only the 3500 ms after a failure are blocked.
        if(System.currentTimeMillis() - mMenuHeadLastClick > 3500) {
            Intent intent = new Intent(mContext, EditSingleMemberActivity.class);
            intent.putExtra("IsFromLinkageLeftMenu", true);
            startActivityForResult(intent, LinkageTabActivity.REQ_CODE_EDIT_MEM_FROM_MENU);
        }
    }

    /**
     * 显示被删除的信息
     * @param deletedId 被删除的ID
     */
    private void showDeletedMsg(int deletedId) {
        // Searches the child lists of all groups for the id. The break exits only the inner loop,
        // so a match in a later group replaces an earlier name.
        String deletedName = "";
        for (List<MenuItemChild> menuItemChildList : mMenuChildData) {
            for (MenuItemChild menuItemChild : menuItemChildList) {
                if (deletedId == menuItemChild.id) {
                    deletedName = menuItemChild.title;
                    break;
                }
            }
        }

        // 拼接提示字符串
        if (!deletedName.isEmpty()) {
            // No toast is shown when no child matched, since deletedName stays empty.
            String prompt = getString(R.string.linkage_family_mem_deleted_tip);
            String str = String.format(prompt, deletedName);
            AlertToast.showCenterTips(this, str, 3000);
        }

    }
}
