/*
 * Shows the lights bound to one RF remote control on a gateway and lets the user send group
 * commands and per-light commands. refreshListData walks the gateway's slave objects and keeps the
 * online lights whose remote-binding list names this remote. It builds one ListData per light and
 * ORs each light's page type into the style of its A–D key. ExpandAdapter and ChildViewHolder draw
 * these rows in a single expanded group, each with slide-out edit and power buttons. Key buttons
 * open a group light page chosen from the key's style, and the power button toggles a locally held
 * flag and sends it to every group. QueryRunnable polls the slaves that
 * VisibleSlavesScrollListener reports as visible, and gateway callbacks rebuild the list.
 */
package com.galmevo.rf.dianwei;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.RFRmtCtrlInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.RFSlaveDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.drawable.DottedLineDrawable;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.LocalInfoStoreUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/*
 * RF light remote control panel page
 */
public class LightRemoteControl extends BaseActivity {
    private static boolean DEBUG = true;
    /**
     * Key group ids passed as rmt_id to CLib and to the light page. Values 0–3 match the A–D
     * values from getABCDKeyId, which setEachPage sorts into the four page styles. Value 7
     * addresses every group and never changes a style.
     */
    public static final byte SF_REMOTE_GRO_A = 0;
    public static final byte SF_REMOTE_GRO_B = 1;
    public static final byte SF_REMOTE_GRO_C = 2;
    public static final byte SF_REMOTE_GRO_D = 3;
    public static final byte SF_REMOTE_GRO_ALL = 7;
    /**
     * Row height in dp, used when the launching intent has no list_item_height. At a density of 3
     * it becomes 216 px.
     */
    private static int LIST_ITEM_DP = 72;
    // 不可用或关闭状态图标的透明度
    private int alpha = 102;

    /**
     * Gateway handle from the intent. While it is 0, CallbackHandler ignores every event.
     */
    int handle;
    /**
     * One label and one child list per group. refreshListData only ever adds a single group, so
     * childData.get(0) holds every row the scroll listener reads.
     */
    private List<String> groupData = new ArrayList<String>();
    List<List<ListData>> childData = new ArrayList<List<ListData>>();

    SwipeListView panelList;

    /**
     * Id of the remote whose lights are listed. It is matched against RFRmtCtrlInfo.r_id and
     * against each light's r_info remote_id, and it forms part of the stored title key.
     */
    private int rmtCtrlId;
    private DevInfo gwDev;
    private RFRmtCtrlInfo rmtCtrlInfo;

    private ImageView vCtrlA;
    private ImageView vCtrlB;
    private ImageView vCtrlC;
    private ImageView vCtrlD;

    private ImageView vCtrlPower;
    private ImageView vCtrlALL;
    private ExpandAdapter listAdapter;
    private SoundUtls soundUtls;
    private int listItemHeight;
    /**
     * Marks, with value 1 and keyed by slave handle, each light operated on its own since the last
     * master power tap. buildListData leaves the reported power of these lights untouched, and a
     * power tap clears every mark.
     */
    private SparseIntArray needNotRefreshSns = new SparseIntArray();
    /**
     * Power value last sent to all groups. It starts true, so the first master power tap sends
     * off.
     */
    private boolean localPower = true;
    /**
     * Bit masks built by ORing the RFLightState.getPageType results of the lights on keys A–D.
     * clearPageStyle zeroes them before each rebuild.
     */
    private int aPageStyle;
    private int bPageStyle;
    private int cPageStyle;
    private int dPageStyle;

    /**
     * Set by a master power tap and cleared by QueryRunnable on its next poll. While it is set,
     * buildListData copies localPower into every light not marked in needNotRefreshSns.
     */
    boolean isPowerClicked = false;
    private boolean isReplaceIswujia = true;

    /**
     * Press colour (white with alpha 0x50) and edge line settings handed to every key's
     * DottedLineDrawable, filled in by getResourceData.
     */
    private int normalPressedColor;
    private int lineColor;
    private int strokeWidth;

    // 定时刷新界面
    Handler queryHandler = new Handler();
    /**
     * Holds this activity and reposts itself every 5 s, but only while visibleSlaves is non-empty.
     */
    private Runnable queryRunnable = new QueryRunnable(this);
    /**
     * Handles of the slaves whose rows are on screen. VisibleSlavesScrollListener writes this list
     * and QueryRunnable reads it.
     */
    ArrayList<Integer> visibleSlaves = new ArrayList<Integer>();

    private void startQuery() {
        // Removing first keeps at most one poll pending, so repeated onStart calls do not stack
        // timers. The first poll runs 5 s after the call.
        queryHandler.removeCallbacks(queryRunnable);
        queryHandler.postDelayed(queryRunnable, 5 * 1000);
    }

    private void stopQuery() {
        // Called from onPause. A running poll also stops by itself once visibleSlaves is empty.
        queryHandler.removeCallbacks(queryRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read first, because refreshListData needs handle and rmtCtrlId to
        // find the gateway and match lights.
        getExtraData();
        getResourceData();
        // refreshListData may call finish() when the gateway is missing or no light is bound.
        // onCreate still goes on to set the layout and the sound.
        refreshListData();

        setContentView(R.layout.activity_light_rmt_ctrl_panel);
        setTitleStr();

        // 初始化声音控制
        soundUtls = new SoundUtls();
        soundUtls.initEplugSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    private void setTitleStr() {
        // 从本地存储获取标题
        String rmtName = LocalInfoStoreUtils.getInstance(this).restoreString(
                "rf_rmt_id_" + String.valueOf(rmtCtrlId), "");
        // The name is stored per remote under rf_rmt_id_ plus the id, e.g. rf_rmt_id_5. An empty
        // or missing value falls back to the generic remote-control string.
        String title = rmtName;

        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.remote_control);
        }
        setTitle(title);
    }

    private void getResourceData() {
        // 0x50FFFFFF is white at alpha 0x50 (80 of 255), while 0xFF7ECCEF is opaque. The stroke is
        // 0.5 dp converted to pixels.
        normalPressedColor = 0x50FFFFFF;
        lineColor = 0xFF7ECCEF;
        strokeWidth = ScreenUtil.dp2px(this, 0.5f);
    }

    private void getExtraData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            handle = extras.getInt("handle", 0);
            // Row height in pixels. When the extra is absent, 72 dp is converted with the screen
            // density.
            listItemHeight = extras.getInt("list_item_height", ScreenUtil.dp2px(this, LIST_ITEM_DP));
            rmtCtrlId = extras.getInt("remote_control_id", 0);
            if (DEBUG) {
                Log.Activity.d("handle=" + handle + ",listItemHeight=" + listItemHeight
                        + ",rmtCtrlId=" + rmtCtrlId);
            }
        } else {
            // Without extras the page finishes, but onCreate keeps running with handle and
            // rmtCtrlId still 0.
            Log.Activity.e("page extra data is null");
            this.finish();
        }
    }

    private void showAllDev() {
        // Rebuilds the data first, so the group count read below matches it. Each group is then
        // expanded, because child rows appear only under expanded groups.
        refreshListData();

        // 默认展开所有的分组
        int len = listAdapter.getGroupCount();
        for (int i = 0; i < len; i++) {
            panelList.expandGroup(i);
        }

        listAdapter.notifyDataSetChanged();
    }


    private void refreshListData() {
        // The gateway is looked up again on every rebuild, so each refresh sees its current slave
        // objects. A missing gateway, or one that is not an RF gateway, closes the page.
        gwDev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (gwDev == null || gwDev.isRFGwDev() == false) {
            if (DEBUG) {
                Log.Activity.e("error param or devinfo is null, handle=" + handle);
            }
            this.finish();
            return;
        }

        // Lists and styles are cleared before rebuilding, so each refresh reflects only the lights
        // bound now. buildListData ORs the styles back in through setPageStyle.
        groupData.clear();
        childData.clear();
        // 清空页面样式
        clearPageStyle();

        // With no slaves at all, the method returns with empty lists and shows no toast.
        if (gwDev.num_slave <= 0) {
            Log.Activity.e("gateway has no slave!");
            return;
        }

        ArrayList<Slave> supportSlaves = new ArrayList<Slave>(gwDev.num_slave);
        // Scans num_slave entries of objs starting at idx_slave; only Slave entries are
        // considered.
        for (int i = gwDev.idx_slave; i < gwDev.idx_slave + gwDev.num_slave; i++) {
            if (gwDev.objs[i] instanceof Slave) {
                Slave slave = (Slave) gwDev.objs[i];
                if (isSupportSlave(slave)) {
                    supportSlaves.add(slave);
                }
            }
        }

        // At most one group is ever created. Its label string is never displayed, because
        // getGroupView ignores it.
        if (supportSlaves.size() > 0) {
            ArrayList<ListData> subData = new ArrayList<ListData>(supportSlaves.size());
            for (Slave slave : supportSlaves) {
                // buildListData returns null for a light that is offline, has no RFLightState, has
                // no r_info, or is not bound to this remote.
                ListData data = buildListData(slave);
                // 只显示绑定到当前遥控器的灯
                if (data != null) {
                    subData.add(data);
                }
            }
            groupData.add("NonNull");
            childData.add(subData);
        }

        // 列表为空，则提示
        if (childData.size() == 0 || childData.get(0).size() == 0) {
            // childData is empty when no slave passed isSupportSlave, and the single group is
            // empty when no supported light was online and bound. In either case the page shows a
            // toast and closes.
            AlertToast.showAlertCenter(this, getString(R.string.rf_rmt_nolight));
            finish();
        }
    }

    private boolean isSupportSlave(@NonNull Slave slave) {
        boolean isSupport = true;
        WuDev lightDevConfig = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
        if (lightDevConfig == null) {
            isSupport = false;
        } else if (!lightDevConfig.isMyDev(slave.dev_type, slave.ext_type) && DEBUG) {
            Log.Activity.d("one not support slave, slave sn=" + slave.sn);
        }
        return isSupport;
    }

    /**
     * 界面跟具体id的绑定
     */
    @Override
    protected void initSubView() {
        super.initSubView();

        // Binds the key views, the power view and the list. The four flags passed to
        // initPanelBackgroud then choose which of each key's top, left, right and bottom edges
        // draw a line.
        vCtrlA = (ImageView) findViewById(R.id.lede_rmt_ctrl_a);
        vCtrlB = (ImageView) findViewById(R.id.lede_rmt_ctrl_b);
        vCtrlC = (ImageView) findViewById(R.id.lede_rmt_ctrl_c);
        vCtrlD = (ImageView) findViewById(R.id.lede_rmt_ctrl_d);
        vCtrlALL = (ImageView) findViewById(R.id.lede_rmt_ctrl_all);
        vCtrlPower = (ImageView) findViewById(R.id.lede_rmt_ctrl_power);
        panelList = (SwipeListView) findViewById(R.id.ExpandableListView_page_equipment_list);

        // 设置各控制按钮的背景，形成按钮之间的分割线
        initPanelBackgroud(vCtrlA, false, true, true, true);
        initPanelBackgroud(vCtrlB, false, true, true, true);
        initPanelBackgroud(vCtrlALL, false, true, false, true);
        initPanelBackgroud(vCtrlC, false, false, true, true);
        initPanelBackgroud(vCtrlD, false, false, true, true);
        initPanelBackgroud(vCtrlPower, false, false, false, true);

        setSubViewOnClickListener(vCtrlA);
        setSubViewOnClickListener(vCtrlB);
        setSubViewOnClickListener(vCtrlC);
        setSubViewOnClickListener(vCtrlD);
        setSubViewOnClickListener(vCtrlALL);
        setSubViewOnClickListener(vCtrlPower);

        // The adapter reads groupData and childData directly, so a refreshListData followed by
        // notifyDataSetChanged updates the rows.
        listAdapter = new ExpandAdapter();
        panelList.setAdapter(listAdapter);
        panelList.setUnScrollPos(Integer.MAX_VALUE);
        // Runs after the key views are bound, because it disables and dims them. It reads gwDev,
        // which refreshListData loads.
        initPanelConfirmBtn();
        // The listener keeps visibleSlaves current for the periodic status poll.
        panelList.setOnScrollListener(new VisibleSlavesScrollListener(this));
    }

    @Override
    protected void CallbackHandler(int what, int arg1, int arg2) {
        super.CallbackHandler(what, arg1, arg2);
        // Without a gateway handle or a remote id nothing can be matched, so events are dropped
        // after the base handler.
        if (handle == 0 || rmtCtrlId == 0) {
            return;
        }
        boolean needHandle = true;
        // Only event codes 1–4 and 11 cause a rebuild. Every other code stops here.
        switch (what) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                break;
            default:
                needHandle = false;
                break;
        }
        if (needHandle) {
            // showAllDev reloads gwDev before checkStatus receives it.
            showAllDev();
            checkStatus(what, arg1, gwDev);
        }
    }

    /**
     * 获取遥控器的按键配置
     */
    private void initPanelConfirmBtn() {
        // 查看当前控制盘配置的按键数量
        if (gwDev == null || gwDev.com_udp_info == null || gwDev.com_udp_info.device_info == null
                || gwDev.com_udp_info.device_info instanceof RFDevGwInfo == false) {
            return;
        }

        // rmtCtrlInfos lists the remotes known to the gateway. The loop keeps the first entry
        // whose r_id equals this page's id.
        RFDevGwInfo gwInfo = (RFDevGwInfo) gwDev.com_udp_info.device_info;
        if (gwInfo.rmtCtrlInfos == null) {
            return;
        }
        // 遍历控制盘系统设置的参数
        for (RFRmtCtrlInfo tmp : gwInfo.rmtCtrlInfos) {
            if (tmp.r_id == rmtCtrlId) {
                rmtCtrlInfo = tmp;
                break;
            }
        }

        // An unknown remote id closes the page.
        if (rmtCtrlInfo == null) {
            this.finish();
            Log.Activity.e("can not find remote ctrl, rmt_id=" + rmtCtrlId);
            return;
        } else {
            // 设置不可用，图标变灰
            if (rmtCtrlInfo.key[0].real_count == 0) {
                vCtrlA.setEnabled(false);
                vCtrlA.setAlpha(alpha);
            }

            if (rmtCtrlInfo.key[1].real_count == 0) {
                vCtrlB.setEnabled(false);
                vCtrlB.setAlpha(alpha);
            }

            if (rmtCtrlInfo.key[2].real_count == 0) {
                vCtrlC.setEnabled(false);
                vCtrlC.setAlpha(alpha);
            }

            if (rmtCtrlInfo.key[3].real_count == 0) {
                vCtrlD.setEnabled(false);
                vCtrlD.setAlpha(alpha);
            }
        }
    }

    /**
     * 初始化界面背景图片
     *
     * @param view For set the background
     * @param isTopLine
     * @param isLeftLine
     * @param isRightLine
     * @param isBottomLine
     */
    private void initPanelBackgroud(View view, boolean isTopLine, boolean isLeftLine,
            boolean isRightLine, boolean isBottomLine) {
        // setTargetViewDrawable attaches this drawable to the view. Lines are drawn only on the
        // edges flagged true, using strokeWidth and lineColor, and setStatePressed supplies
        // normalPressedColor for the pressed state.
        DottedLineDrawable d = new DottedLineDrawable(this);
        d.setDottedLineEnable(false);
        d.setStatePressed(true, normalPressedColor);
        d.setDrawDottedLine(isTopLine, isLeftLine, isRightLine, isBottomLine);
        d.setStrokeWidth(strokeWidth);
        d.setLineColor(lineColor);
        d.setTargetViewDrawable(view);
        view.setClickable(true);
    }

    /**
     * 清空各按键页面样式
     */
    private void clearPageStyle() {
        aPageStyle = 0;
        bPageStyle = 0;
        cPageStyle = 0;
        dPageStyle = 0;
    }

    /**
     * 设置页面按键样式
     *
     * @param lightType 灯类型
     * @param rmt_id 遥控器按键id
     */
    private void setPageStyle(int lightType, byte rmt_id) {
        // RFLightState.getPageType turns a lamp type into a bit value, and setEachPage ORs it into
        // the style of key rmt_id. A key shared by lamps of two types therefore ends up with both
        // bits.
        int pageType = RFLightState.getPageType(lightType);
        setEachPage(pageType, rmt_id);
    }

    private void setEachPage(int pageType, byte rmt_id) {
        // rmt_id values outside 0–3, including SF_REMOTE_GRO_ALL, leave every style unchanged.
        switch (rmt_id) {
            case SF_REMOTE_GRO_A:
                aPageStyle |= pageType;
                break;
            case SF_REMOTE_GRO_B:
                bPageStyle |= pageType;
                break;
            case SF_REMOTE_GRO_C:
                cPageStyle |= pageType;
                break;
            case SF_REMOTE_GRO_D:
                dPageStyle |= pageType;
                break;
            default:
                break;
        }
    }

    private int getAllPageStyle() {
        // The ALL button's style is the union of the four keys' styles, e.g. A = 1 and C = 16 give
        // 17.
        return aPageStyle | bPageStyle | cPageStyle | dPageStyle;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the rows each time the page becomes visible and restarts the 5 s poll. Sound
        // and vibration settings are read again here, so changes made elsewhere take effect when
        // the user returns.
        showAllDev();
        if (soundUtls != null) {
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        }
        startQuery();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the poll stops here, and onStart restarts it.
        stopQuery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (soundUtls != null) {
            soundUtls.release();
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);

        // groupData is empty when the gateway reported no slaves. In that case every key shows the
        // offline toast instead of acting.
        if (groupData.size() == 0) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            return;
        }

        int id = view.getId();
        int rmt_id = 0;
        int pageStyle = 0;
        // The key letter or the ALL string is appended to the page title, e.g. a remote titled
        // Hall opening key B gets Hall-B.
        String title = getTitleString();
        if (id == R.id.lede_rmt_ctrl_a) {
            title += "-" + "A";
            rmt_id = SF_REMOTE_GRO_A;
            pageStyle = aPageStyle;
        } else if (id == R.id.lede_rmt_ctrl_b) {
            title += "-" + "B";
            rmt_id = SF_REMOTE_GRO_B;
            pageStyle = bPageStyle;
        } else if (id == R.id.lede_rmt_ctrl_c) {
            title += "-" + "C";
            rmt_id = SF_REMOTE_GRO_C;
            pageStyle = cPageStyle;
        } else if (id == R.id.lede_rmt_ctrl_d) {
            title += "-" + "D";
            rmt_id = SF_REMOTE_GRO_D;
            pageStyle = dPageStyle;
        } else if (id == R.id.lede_rmt_ctrl_all) {
            title += "-" + getString(R.string.rf_light_all);
            rmt_id = SF_REMOTE_GRO_ALL;
            pageStyle = getAllPageStyle();
        } else if (id == R.id.lede_rmt_ctrl_power) {
            // The power key opens no page. It clears the individual marks so every listed light
            // follows localPower, then sendCmd toggles the flag and sends it to all groups.
            soundUtls.playSound(1);
            isPowerClicked = true;
            needNotRefreshSns.clear();
            sendCmd(SF_REMOTE_GRO_ALL);
            return;
        } else {
            return;
        }

        // Page type 2 is the default; styles 16, 8, 33 and 64 pick 5, 6, 7 and 9, and any other
        // style with bit 1 set picks 3.
        int pageType = 2;
        // Exact matches are checked before the bit test. A style of exactly 16 gives 5, but 17
        // (lamps of styles 1 and 16 on one key) falls to the bit-1 rule and gives 3. A style of 2
        // keeps the default 2.
        if (pageStyle == 16) {
            pageType = 5;
        } else if (pageStyle == 8) {
            pageType = 6;
        } else if (pageStyle == 33) {
            pageType = 7;
        } else if (pageStyle == 64) {
            pageType = 9;
        } else if ((pageStyle & 1) == 1) {
            pageType = 3;
        }

        // The raw combined pageStyle bits go along with the chosen pageType to the light page.
        UIHelper.showRFLightPage(this, handle, rmtCtrlId, (byte) rmt_id, pageType, title,
                pageStyle);
    }

    /*
     * 发送控制命令
     */
    private void sendCmd(byte rmt_id) {
        // A fresh RFLightState(3) carries only power and ctrl_mode 13 into the group command.
        RFLightState state = new RFLightState(3);
        // localPower is flipped before sending, and the icon and rows are refreshed before the
        // library call. The call's return value is only logged.
        localPower = !localPower;
        state.power = localPower;
        state.ctrl_mode = 13;
        // refreshPowerStatus rebuilds the rows. Because isPowerClicked is set, buildListData
        // copies the new localPower into every unmarked light.
        refreshPowerStatus();
        int ret = CLib.ClRFLampRmtCtrl(handle, rmtCtrlId, rmt_id, state);
        Log.Activity.d("all ctrl ret=" + ret);
    }

    private void refreshPowerStatus() {
        // The power icon is fully opaque while localPower is on and drawn at 102/255 while it is
        // off.
        if (localPower) {
            vCtrlPower.setAlpha(255);
        } else {
            vCtrlPower.setAlpha(alpha);
        }
        showAllDev();
    }

    private int getItemHeight() {
        return listItemHeight;
    }

    /**
     * 为绑定到当前遥控器的在线灯构建列表数据，否则返回null
     */
    private ListData buildListData(@NonNull Slave slave) {
        // Only slaves with status 2 get a row. Any other status returns null.
        if (slave.status != 2) {
            return null;
        }
        // The light's private data must be an RFLightState, and the instanceof check also rejects
        // null.
        if (slave.rfdev.dev_priv_data == null || !(slave.rfdev.dev_priv_data instanceof RFLightState)) {
            if (DEBUG) {
                Log.Activity.e("Slave rfdev.dev_priv_data is null!");
            }
            return null;
        }

        RFLightState lightState = (RFLightState) slave.rfdev.dev_priv_data;
        Log.Activity.d("rf light,sn=" + slave.sn + ",lamp_type=" + lightState.lamp_type);
        if (lightState.r_info == null) {
            if (DEBUG) {
                Log.Activity.e("Slave RFLightState r_info is null");
            }
            return null;
        }

        // Each r_info entry is one remote binding. The first entry whose remote_id equals this
        // remote decides the key, and every non-matching entry before it is logged. For example,
        // bindings for remotes 4 and 7 on page 7 log the first and return a row for the second.
        for (int i = 0; i < lightState.r_info.length; i++) {
            if (lightState.r_info[i].remote_id == rmtCtrlId) {
                // 点击总开关后，未单独操作过的灯先显示本地开关状态
                if (needNotRefreshSns.get(slave.handle, 0) == 0 && isPowerClicked) {
                    // Writes localPower into the slave's own RFLightState object. The row then
                    // shows the master value until QueryRunnable clears isPowerClicked or the
                    // light gets a mark in needNotRefreshSns.
                    lightState.power = localPower;
                }
                // getABCDKeyId chooses which key's style receives this lamp's page type, and it
                // also picks the row icon.
                setPageStyle(lightState.lamp_type, lightState.r_info[i].getABCDKeyId());
                return new ListData(slave, lightState, lightState.r_info[i].getABCDKeyId());
            }
            if (DEBUG) {
                Log.Activity.e("remote_id is not correct,sn=" + slave.sn + ",rmt_id="
                        + lightState.r_info[i].remote_id);
            }
        }
        return null;
    }

    /**
     * Adapter over groupData and childData. Ids are plain positions and hasStableIds is false, so
     * each notifyDataSetChanged rebinds the rows from the current lists.
     */
    public class ExpandAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childData.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Group headers use an empty layout, and the group label is never shown.
                view = getLayout(R.layout.list_empty);
            }
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            View view = convertView;
            final ChildViewHolder holder;
            // Rows are recycled. A new view gets a ChildViewHolder stored as its tag, and a reused
            // view hands it back, so the properties set below are applied again on each bind for
            // the light the row now shows.
            if (view == null) {
                holder = new ChildViewHolder();
                view = getLayout(R.layout.dev_list_item);
                holder.initHolderView(view);
                view.setTag(holder);
            } else {
                holder = (ChildViewHolder) view.getTag();
            }
            AppStyleManager.setListItemClickSelectorStyle(LightRemoteControl.this, holder.bar);

            holder.setData(groupPosition, childPosition);
            ListData data = childData.get(groupPosition).get(childPosition);
            holder.txt_desp_line2.setVisibility(View.GONE);
            holder.txt_desp_line3.setVisibility(View.VISIBLE);
            // The slide buttons are rebuilt from data.editSet on each bind.
            holder.setSlideImges(data);
            holder.btn_long_click.setVisibility(View.VISIBLE);
            holder.btn_long_click_area.setVisibility(View.VISIBLE);

            // The drawable is tinted with main_color in SRC_ATOP mode, which keeps its alpha shape
            // and replaces its colours.
            Drawable drawable  = getResources().getDrawable(R.drawable.air_plug_led_expland);
            drawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
            holder.btn_long_click.setBackgroundDrawable(drawable);
            holder.setArrowSlideClick();
            holder.upgradeTab.setVisibility(View.GONE);
            holder.upgradeClicker.setVisibility(View.GONE);
            holder.upgradeClicker.setClickable(false);
            // false lays out the third description line, which holds the power text set below.
            holder.setLayout(view, false);
            holder.image.setImageRid(data.icon);
            holder.image.setColors(data.ic_color, data.ic_color);
            holder.title.setText(data.title);
            holder.txt_desp_line3.setText(data.desc);
            holder.setBarClickNormal();
            // The view id encodes the position as group × 100 + child, e.g. 3 for the fourth light
            // of group 0. It stays unique only while a group has fewer than 100 children.
            view.setId(groupPosition * 100 + childPosition);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Holds one row's views and its group and child indexes. setData must run before setLayout and
     * before any tap, because isBottomItem, getListPos and getListData read those indexes.
     */
    class ChildViewHolder {
        private int groupIndex;
        private int childIndex;

        public BaseButton image;
        public TextView title;
        public ImageButton btn_long_click;
        public Button btn_long_click_area;
        public TextView txt_desp_line2;
        public ImageView upgradeTab;
        public ImageView upgradeClicker;

        public TextView txt_desp_line3;
        public View divider;
        public View bottomDivider;
        public View bar;

        public RelativeLayout rightImgContainer1;
        public RelativeLayout rightImgContainer2;
        public RelativeLayout rightImgContainer3;

        public ImageView rightImg1;
        public ImageView rightImg2;
        public ImageView rightImg3;

        public TextView rightText1;
        public TextView rightText2;
        public TextView rightText3;

        // 点击列表项跳转到灯控制界面
        public void setBarClickNormal() {
            // The row's ListData is fetched at tap time through getListData, so a recycled view
            // opens the light it currently shows. When a swipe is open, the tap only closes it.
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (panelList.isSwiped()) {
                        panelList.cancelSwipe();
                    } else {
                        getListData().onItemClick();
                    }
                }
            });
        }

        /**
         * The arrow area toggles: it closes an open swipe, and otherwise reveals the slide
         * buttons.
         */
        public void setArrowSlideClick() {
            btn_long_click_area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (panelList.isSwiped()) {
                        panelList.cancelSwipe();
                    } else {
                        panelList.showRight();
                    }
                }
            });
        }

        public void initHolderView(View layout) {
            image = (BaseButton) layout.findViewById(R.id.img_list_defualt);
            title = (TextView) layout.findViewById(R.id.txt_list_defualt_desp1);
            upgradeTab = (ImageView) layout.findViewById(R.id.tab);
            upgradeClicker = (ImageView) layout.findViewById(R.id.tab_clicker);
            txt_desp_line2 = (TextView) layout.findViewById(R.id.txt_list_defualt_desp2);
            txt_desp_line3 = (TextView) layout.findViewById(R.id.txt_list_defualt_desp3);;

            btn_long_click = (ImageButton) layout.findViewById(R.id.ib_air_plug_list_item_lc);
            btn_long_click_area = (Button) layout.findViewById(R.id.right_arrow_click_area);

            divider = layout.findViewById(R.id.top_divider);
            bottomDivider = layout.findViewById(R.id.bottom_divider);

            rightImgContainer1 = (RelativeLayout) layout.findViewById(R.id.slide_img1_container);
            rightImgContainer2 = (RelativeLayout) layout.findViewById(R.id.slide_img2_container);
            rightImgContainer3 = (RelativeLayout) layout.findViewById(R.id.slide_img3_container);

            rightImg1 = (ImageView) layout.findViewById(R.id.slide_img1);
            rightImg2 = (ImageView) layout.findViewById(R.id.slide_img2);
            rightImg3 = (ImageView) layout.findViewById(R.id.slide_img3);

            rightText1 = (TextView) layout.findViewById(R.id.slide_text1);
            rightText2 = (TextView) layout.findViewById(R.id.slide_text2);
            rightText3 = (TextView) layout.findViewById(R.id.slide_text3);

            bar = layout.findViewById(R.id.rel_list_defualt);
        }

        public void setData(int groupPosition, int childPosition) {
            groupIndex = groupPosition;
            childIndex = childPosition;
        }

        /**
         * True only for the last child of the last group. setLayout then shows the bottom divider
         * for that row.
         */
        public boolean isBottomItem() {
            return groupIndex == groupData.size() - 1
                    && childIndex == childData.get(groupIndex).size() - 1;
        }

        /**
         * Size ratios relative to the row height, e.g. IMG_RATE 0.65 on a 216 px row gives a 140
         * px icon, and the 0.167 margins give 36 px.
         */
        private static final float TOP_PADDING_RATE = 0.25f;
        private static final float IMG_RATE = 0.65f;
        private static final float IMG_LEFT_MARGIN_RATE = 0.167f;
        private static final float TITLE_TEXT_RATE = 0.233f;
        private static final float IMG_RIGHT_MARGIN_RATE = 0.167f;
        private static final float DESC_TEXT_RATE = 0.183f;
        private static final float BOTTOM_PADDING_RATE = 0.25f;
        private static final float BUTTON_RATE = 0.4f;
        private static final float BUTTON_ARROW_AREA_RATE = 0.575f;
        private static final float BUTTON_ARROW_RATE = 0.25f;
        private static final float BUTTON_RIGHT_MARGIN_RATE = 0.167f;
        private static final float SLIDE_IMG_WIDTH_RATE = 0.5f;
        /**
         * Each slide button is 1.2 row heights wide, e.g. 259 px on a 216 px row.
         */
        private static final float DEL_WIDTH_RATE = SLIDE_IMG_WIDTH_RATE * 2.4f;
        private static final float SLIDE_IMG_TOP_MARIN_RATE = 0.15f;
        private static final float SLIDE_IMG_BOTTOM_MARIN_RATE = 0.03f;
        private static final float SLIDE_TEXT_SIZE = 0.14f;

        private static final float TAB_IMG_HEIGHT_RATE = 0.2f;
        private static final float TAB_IMG_HW_RATE = 0.68f;
        private float itemHeight;

        /***
         * 设置列表项的布局
         *
         * @param layout
         * @param isCusor 为true时布局第二行描述，否则布局第三行描述
         */
        public void setLayout(View layout, boolean isCusor) {
            getActivitySize();
            ScreenUtil.initTextSizeTable(LightRemoteControl.this);
            itemHeight = getItemHeight();
            // Every size below derives from itemHeight. For a 216 px row, the title text height is
            // 62 px, the description height 49 px, the title top margin 41 px and the description
            // bottom margin 44 px, each truncated by the int casts.
            float titleTextHeight = 0.29125f * itemHeight;
            float descTextHeight = itemHeight * 0.22874999f;
            float textSize = ScreenUtil.getTextSp((int) titleTextHeight);
            float descSize = ScreenUtil.getTextSp((int) descTextHeight);
            float titleTop = 0.19175f * itemHeight;
            float descBottom = 0.20425001f * itemHeight;

            AbsListView.LayoutParams params = (AbsListView.LayoutParams) layout.getLayoutParams();
            // A row without layout params gets new ones with MATCH_PARENT width. Existing params
            // get width WRAP_CONTENT. Both get the fixed itemHeight.
            if (params == null) {
                params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        (int) itemHeight);
            } else {
                params.height = (int) itemHeight;
                params.width = AbsListView.LayoutParams.WRAP_CONTENT;
            }
            layout.setLayoutParams(params);

            LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) bar.getLayoutParams();
            barParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            barParams.width = width;
            bar.setLayoutParams(barParams);

            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) image
                    .getLayoutParams();
            imgParams.height = (int) (itemHeight * IMG_RATE);// 0.65
            imgParams.width = imgParams.height;// 0.65
            imgParams.leftMargin = (int) (itemHeight * IMG_LEFT_MARGIN_RATE);
            imgParams.rightMargin = (int) (itemHeight * IMG_RIGHT_MARGIN_RATE);
            imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
            image.setLayoutParams(imgParams);
            divider.setVisibility(View.VISIBLE);
            if (isBottomItem()) {
                bottomDivider.setVisibility(View.VISIBLE);
            }
            image.setShape(3);
            image.setStyle(2);
            image.setClickable(false);

            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title
                    .getLayoutParams();
            titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_list_defualt);
            titleParams.topMargin = (int) (titleTop);
            title.setLayoutParams(titleParams);
            title.setTextSize(textSize);

            RelativeLayout.LayoutParams tabParams = (RelativeLayout.LayoutParams) upgradeTab
                    .getLayoutParams();
            // The tab is sized only while its width is still MATCH_PARENT. After the first pass it
            // holds a concrete width, so recycled rows skip this block.
            if (tabParams.width == RelativeLayout.LayoutParams.MATCH_PARENT) {
                tabParams.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE);
                tabParams.width = (int) (tabParams.height / TAB_IMG_HW_RATE);
                tabParams.leftMargin = (int) (tabParams.height * 0.2f);
                tabParams.bottomMargin = (int) (titleTextHeight * 0.2f);
                upgradeTab.setLayoutParams(tabParams);
                upgradeTab.setImageResource(R.drawable.update_tab);
            }

            tabParams = (RelativeLayout.LayoutParams) upgradeClicker.getLayoutParams();
            // The clicker is twice the tab height and about 2.9 times as wide as it is high, e.g.
            // 86 px by 252 px for a 216 px row.
            tabParams.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE * 2);
            tabParams.width = (int) (tabParams.height / TAB_IMG_HW_RATE * 2);
            tabParams.leftMargin = (int) (tabParams.height * 0.2f);
            tabParams.bottomMargin = (int) (titleTextHeight * 0.2f);
            upgradeClicker.setLayoutParams(tabParams);

            if (isCusor) {
                RelativeLayout.LayoutParams descParams = (RelativeLayout.LayoutParams) txt_desp_line2
                        .getLayoutParams();
                descParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                descParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
                descParams.bottomMargin = (int) (descBottom);
                txt_desp_line2.setLayoutParams(descParams);
                txt_desp_line2.setTextSize(descSize);
            } else {
                RelativeLayout.LayoutParams descParams = (RelativeLayout.LayoutParams) txt_desp_line3
                        .getLayoutParams();
                descParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                descParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
                descParams.bottomMargin = (int) (descBottom);
                txt_desp_line3.setLayoutParams(descParams);
                txt_desp_line3.setTextSize(descSize);
            }
            // The second branch sizes the arrow (0.25 row height), its 0.575-row tap area and the
            // three slide containers. The first branch only widens the button and sets a zero
            // slide width.
            if (!isReplaceIswujia) {
                int padding = (int) (itemHeight * BUTTON_RIGHT_MARGIN_RATE);
                RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) btn_long_click
                        .getLayoutParams();
                buttonParams.height = (int) (itemHeight);
                buttonParams.width = (int) (itemHeight * BUTTON_RATE) + padding * 2;
                btn_long_click.setLayoutParams(buttonParams);
                btn_long_click.setPadding(padding, 0, padding, 0);
                panelList.setSlideWidth(getListPos(), 0);
            } else {
                RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) btn_long_click
                        .getLayoutParams();
                buttonParams.height = (int) (itemHeight * BUTTON_ARROW_RATE);
                buttonParams.width = buttonParams.height;
                buttonParams.rightMargin = (int) (itemHeight * BUTTON_RIGHT_MARGIN_RATE);
                btn_long_click.setLayoutParams(buttonParams);

                buttonParams = (RelativeLayout.LayoutParams) btn_long_click_area.getLayoutParams();
                buttonParams.height = (int) (itemHeight);
                buttonParams.width = (int) (buttonParams.height * BUTTON_ARROW_AREA_RATE);
                btn_long_click_area.setLayoutParams(buttonParams);

                LinearLayout.LayoutParams sImgParams = (LinearLayout.LayoutParams) rightImgContainer1
                        .getLayoutParams();
                sImgParams.width = (int) (itemHeight * DEL_WIDTH_RATE);
                rightImgContainer1.setLayoutParams(sImgParams);
                RelativeLayout.LayoutParams swImgParams = (RelativeLayout.LayoutParams) rightImg1
                        .getLayoutParams();
                swImgParams.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                swImgParams.height = swImgParams.width;
                swImgParams.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                swImgParams.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg1.setLayoutParams(swImgParams);
                float textSize1 = ScreenUtil.px2sp(LightRemoteControl.this, itemHeight
                        * SLIDE_TEXT_SIZE);
                rightText1.setTextSize(textSize1);

                sImgParams = (LinearLayout.LayoutParams) rightImgContainer2.getLayoutParams();
                sImgParams.width = (int) (itemHeight * DEL_WIDTH_RATE);
                rightImgContainer2.setLayoutParams(sImgParams);
                swImgParams = (RelativeLayout.LayoutParams) rightImg2.getLayoutParams();
                swImgParams.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                swImgParams.height = swImgParams.width;
                swImgParams.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                swImgParams.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg2.setLayoutParams(swImgParams);
                float textSize2 = ScreenUtil.px2sp(LightRemoteControl.this, itemHeight
                        * SLIDE_TEXT_SIZE);
                rightText2.setTextSize(textSize2);

                sImgParams = (LinearLayout.LayoutParams) rightImgContainer3.getLayoutParams();
                sImgParams.width = (int) (itemHeight * DEL_WIDTH_RATE);
                rightImgContainer3.setLayoutParams(sImgParams);
                swImgParams = (RelativeLayout.LayoutParams) rightImg3.getLayoutParams();
                swImgParams.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                swImgParams.height = swImgParams.width;
                swImgParams.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                swImgParams.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg3.setLayoutParams(swImgParams);
                float textSize3 = ScreenUtil.px2sp(LightRemoteControl.this, itemHeight
                        * SLIDE_TEXT_SIZE);
                rightText3.setTextSize(textSize3);

                // The swipe distance is one DEL_WIDTH_RATE slot per set bit. ListData sets bits 5
                // and 10, so a 216 px row slides 2 × 259 = 518 px.
                BitSet editSet = getListData().editSet;
                if (editSet != null) {
                    panelList.setSlideWidth(getListPos(),
                            editSet.cardinality() * (int) (itemHeight * DEL_WIDTH_RATE));
                } else {
                    panelList.setSlideWidth(getListPos(), 0);
                }
            }

        }

        /**
         * Flat list position that counts one header before each group's children. Group 0, child 2
         * gives 3; with 4 children in group 0, group 1, child 0 gives 6.
         */
        private int getListPos() {
            int i = 0;
            for (int j = 0; j < groupIndex; j++) {
                i += childData.get(j).size() + 1;
            }
            return childIndex + 1 + i;
        }

        final ListData getListData() {
            return childData.get(groupIndex).get(childIndex);
        }

        /**
         * drawables[i] is the icon for action id i. The loop walks ids 17 down to 0, so the
         * highest set id fills slot 3, the next slot 2, then slot 1. With bits 5 and 10, edit goes
         * to slot 3, power to slot 2, and slot 1 stays hidden.
         */
        public void setSlideImges(ListData data) {
            BitSet editSet = data.editSet;
            int[] drawables = WuDev.getSlideActionsDrawbles();
            int[] drawables2Set = new int[editSet.cardinality()];
            int[] realIds = new int[editSet.cardinality()];
            int j = 0;
            for (int i = 17; i >= 0; i--) {
                if (editSet.get(i)) {
                    drawables2Set[j] = drawables[i];
                    realIds[j] = i;
                    j++;
                }
            }

            // 先隐藏所有的滑动按钮
            rightImgContainer1.setVisibility(View.GONE);
            rightImgContainer2.setVisibility(View.GONE);
            rightImgContainer3.setVisibility(View.GONE);

            for (int i = 0; i < realIds.length; i++) {
                ImageView imgView = null;
                TextView textView = null;
                RelativeLayout imgContainer = null;
                if (i == 0) {
                    imgView = rightImg3;
                    textView = rightText3;
                    imgContainer = rightImgContainer3;
                } else if (i == 1) {
                    imgView = rightImg2;
                    textView = rightText2;
                    imgContainer = rightImgContainer2;
                } else if (i == 2) {
                    imgView = rightImg1;
                    textView = rightText1;
                    imgContainer = rightImgContainer1;
                }

                // Each shown slot is reset to a transparent background, a white icon and white
                // text before the colours for its action are applied.
                imgView.setBackgroundColor(getResources().getColor(R.color.transparent));
                imgView.clearColorFilter();
                imgContainer.setVisibility(View.VISIBLE);
                imgView.setImageResource(drawables2Set[i]);// 更替图片
                imgView.setColorFilter(Color.WHITE);
                textView.setTextColor(Color.WHITE);

                if (realIds[i] == 10) {
                    // 编辑
                    imgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
                    textView.setText(getString(R.string.common_edit));
                } else if (realIds[i] == 5) {
                    // 电源
                    textView.setTextColor(getResources().getColor(R.color.white));
                    // getPowerStatus gives 0 while the light is on and 1 while it is off. An on
                    // light therefore shows the power-off label and colour, which is the action a
                    // tap performs, and an off light shows the power-on ones.
                    int status = data.getPowerStatus();
                    if (status == 0) {
                        imgContainer.setBackgroundColor(getResources().getColor(
                                R.color.list_slide_power_off));
                        textView.setText(getString(R.string.timer_poweroff));
                    } else if (status == 1) {
                        imgContainer.setBackgroundColor(getResources().getColor(
                                R.color.list_slide_power_on));
                        textView.setText(getString(R.string.timer_poweron));
                    } else {
                        imgContainer.setBackgroundColor(getResources().getColor(
                                R.color.list_slide_power_on));
                        textView.setText(getString(R.string.timer_power));
                    }
                } else if (realIds[i] == 0) {
                    // 升级
                    imgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
                    imgView.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
                    textView.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
                    textView.setText(getString(R.string.common_upgrade));
                }
                setSlideCallback(imgContainer, realIds[i], data);
            }
        }

        private void setSlideCallback(View v, int id, ListData data) {
            // Id 5 toggles power, 10 opens the edit dialog and 12 renames. Ids 13 and 15 only
            // close the swipe, id 0 attaches nothing, and any other id makes the slot unclickable.
            switch (id) {
                case 0:
                    break;
                case 5:
                    setPowerback(v, data);
                    break;
                case 10:
                    setEditCallback(v, data);
                    break;
                case 12:
                    setRenameCallback(v, data);
                    break;
                case 13:
                    setModPwdCallback(v, data);
                    break;
                case 15:
                    setDelCallback(v, data);
                    break;
                default:
                    v.setClickable(false);
                    break;
            }
        }

        private void setEditCallback(View v, final ListData data) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panelList.cancelSwipe();
                    onClickEditImg(data);
                }
            });
        }

        private void setPowerback(View v, final ListData data) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    panelList.cancelSwipe();
                    data.onPowerClick();
                }
            });
        }

        private void setRenameCallback(View v, final ListData data) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    panelList.cancelSwipe();
                    modName(data);
                }
            });
        }

        private void setModPwdCallback(View v, final ListData data) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 遥控器不需要修改密码
                    panelList.cancelSwipe();
                }
            });
        }

        private void setDelCallback(View v, final ListData data) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 遥控器不需要设置解绑操作
                    panelList.cancelSwipe();
                }
            });
        }

    }

    /**
     * 设置界面显示需要的数据 包括slave及其状态
     */
    class ListData {
        /**
         * slave and lightState are kept for the tap handlers. title, desc, icon and ic_color are
         * computed once in the constructor, so a row shows the state as of the last rebuild.
         */
        public Slave slave;
        public SpannableStringBuilder title;
        public SpannableStringBuilder desc;
        public int icon;
        public RFLightState lightState;
        public int ic_color;
        public BitSet editSet;

        /**
         * The third argument receives the A–D key id from buildListData and only picks the icon.
         * Smart switches use a single icon whatever their key.
         */
        public ListData(Slave slave, RFLightState lightState, byte lamp_type) {
            this.lightState = lightState;
            this.slave = slave;
            if (lightState.lamp_type == RFLightState.LIGHT_TYPE_SMART_SWITCH) {
                this.icon = R.drawable.img_rf_light_sw;
            } else if (lightState.isRGBType()) {
                this.icon = getRGBIcByKeyId(lamp_type); // RGB灯按钮标识图标
            } else {
                this.icon = getIcByKeyId(lamp_type); // 其余按钮标识图标
            }

            this.ic_color = getResources().getColor(R.color.orange_warm);
            this.title = getTitleTxt(slave, lightState);
            this.desc = getDevDescTextAndColor(lightState);
            // The slide actions are bit 10 for edit and bit 5 for power. Both setSlideImges and
            // the swipe width in setLayout count these bits.
            editSet = new BitSet();
            editSet.set(10);
            editSet.set(5);
            // An invalid state triggers a status query to the gateway, using the gateway's handle
            // and serial.
            if (lightState.isDataInvalid()) {
                RFSlaveDev.querySlaveStatus(slave, gwDev.handle, gwDev.sn);
            }
        }

        /**
         * 获取RGB类型对应按钮识别图标 keyId = [0-3]->[ABCD]
         */
        private int getRGBIcByKeyId(int keyId) {
            // Key ids outside 0–3 keep the A icon, and getIcByKeyId follows the same rule.
            int ic = R.drawable.lede_rmt_ctrl_group_rgb_a;
            switch (keyId) {
                case 0:
                    ic = R.drawable.lede_rmt_ctrl_group_rgb_a;
                    break;
                case 1:
                    ic = R.drawable.lede_rmt_ctrl_group_rgb_b;
                    break;
                case 2:
                    ic = R.drawable.lede_rmt_ctrl_group_rgb_c;
                    break;
                case 3:
                    ic = R.drawable.lede_rmt_ctrl_group_rgb_d;
                    break;
            }
            return ic;
        }

        /**
         * 获取普通灯按钮id对应按钮识别图标 keyId = [0-3]->[ABCD]
         */
        private int getIcByKeyId(int keyId) {
            int ic = R.drawable.lede_rmt_ctrl_group_a;
            switch (keyId) {
                case 0:
                    ic = R.drawable.lede_rmt_ctrl_group_a;
                    break;
                case 1:
                    ic = R.drawable.lede_rmt_ctrl_group_b;
                    break;
                case 2:
                    ic = R.drawable.lede_rmt_ctrl_group_c;
                    break;
                case 3:
                    ic = R.drawable.lede_rmt_ctrl_group_d;
                    break;
            }
            return ic;
        }

        public int getPowerStatus() {
            return lightState.power ? 0 : 1;
        }

        public void onPowerClick() {
            // An invalid state is replaced by a fresh RFLightState(3) held only in this ListData.
            // The slave's own object stays as it was.
            if (lightState.isDataInvalid()) {
                lightState = new RFLightState(3);
            }

            // A scene mode id is replaced by mode 9 before sending. ctrl_mode 13 is the same value
            // sendCmd uses for the master command.
            if (lightState.isScenceModeId()) {
                lightState.modeId = 9;
            }

            lightState.ctrl_mode = 13;
            lightState.power = !lightState.power;
            int ret = lightState.setLightState(slave.handle);
            // On success the light is marked in needNotRefreshSns, so later rebuilds stop
            // overriding it with localPower. On failure the library error for ret is shown.
            if (ret == 0) {
                needNotRefreshSns.put(slave.handle, 1);
                soundUtls.playSound(1);
            } else {
                CLib.showRSErro(getBaseContext(), ret);
            }
        }

        public void onItemClick() {
            // Marking the light before opening its page means the rebuild on return keeps this
            // light's own power value.
            needNotRefreshSns.put(slave.handle, 1);
            UIHelper.showRFLightPage(LightRemoteControl.this, slave.handle);
        }

        private SpannableStringBuilder getDevDescTextAndColor(@NonNull RFLightState state) {
            // The whole status string is coloured green.
            String statTxt = getString(RFLightDev.getRFLightPowerStringRes(state));
            int color = getResources().getColor(R.color.green);

            int linkStatTxtLen = statTxt.length();
            SpannableStringBuilder stylesDesText = new SpannableStringBuilder(statTxt);

            stylesDesText.setSpan(new ForegroundColorSpan(color), 0, linkStatTxtLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return stylesDesText;
        }

        private SpannableStringBuilder getTitleTxt(@NonNull Slave slave, @NonNull RFLightState state) {
            SpannableStringBuilder title;
            String name = slave.getObjName();
            // When the name equals the formatted serial, the title becomes the type name plus the
            // formatSnLast4Show text in brackets, drawn gray at 10 dp. With a 5-character type
            // name, start is 5 and the spans cover index 6 (the '[') to the end, leaving the space
            // unstyled.
            if (name.equals(MyUtils.FormatSn(slave.sn))) {
                StringBuffer sb = new StringBuffer();
                int usrNameColor = getResources().getColor(R.color.gray);
                int start = 0, end = 0;
                sb.append(getTypeName(state));
                start = sb.length();
                sb.append(" [" + MyUtils.formatSnLast4Show(slave.sn) + "]");// 设备序列号
                end = sb.length();

                title = new SpannableStringBuilder(sb);
                title.setSpan(new ForegroundColorSpan(usrNameColor), start + 1, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.setSpan(
                        new AbsoluteSizeSpan(MyUtils.dip2px(getBaseContext(), 10.0f)),
                        start + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                title = new SpannableStringBuilder(slave.name);
            }
            return title;
        }

        private String getTypeName(@NonNull RFLightState state) {
            if (state.lamp_type == RFLightState.LIGHT_TYPE_SMART_SWITCH) {
                return getString(R.string.rfgw_type_dianwei_switch);
            } else {
                return getString(R.string.rfgw_type_led);
            }
        }
    }

    /**
     * A strip dialog titled with the light's serial offers a single rename item. The tapped item
     * is matched by its text against the same string resource.
     */
    final void onClickEditImg(final ListData data) {
        StripDialog mStripDialog = new StripDialog(this);
        mStripDialog.setStripTitle(String.valueOf(data.slave.sn));
        String[] str = new String[]{
                getString(R.string.v3_list_long_rename2)
        };

        int[] strColor = new int[]{
                getResources().getColor(R.color.strip_text)
        };
        mStripDialog.setItems(str, strColor);
        mStripDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dlg, String item, int position) {
                dlg.dismiss();
                if (item.equals(getString(R.string.v3_list_long_rename2))) {
                    modName(data);
                }
            }
        });

        mStripDialog.show();
    }

    /**
     * A rename dialog prefilled with the current name. An empty entry shows a toast and leaves the
     * dialog open, while a non-empty one is sent with RFGWDevModeName and the dialog closes. The
     * length-limit watcher is added only when the library info has a limit.
     */
    protected void modName(final ListData data) {
        int textColor = getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        dialog.setEditText(data.slave.getObjName());
        dialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));
        if(ConfigUtils.getCLibInfo()!=null && ConfigUtils.getCLibInfo().limit != null){
            dialog.addEditTextWatcher(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len));
        }
        dialog.setTitleTextColor(textColor);
        dialog.setButtonTextColor(textColor);
        dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setEditTextColor(textColor);
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.slave_input_name));
        dialog.setLineColor(textColor);
        dialog.setTitleSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)),
                2);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = dialog.getTypeString();
                if (name != null && name.length() > 0) {
                    RFDevGwInfo.RFGWDevModeName(data.slave, name);
                    dialog.dismiss();
                } else {
                    AlertToast.showAlert(LightRemoteControl.this,
                            getString(R.string.slave_input_name));
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
