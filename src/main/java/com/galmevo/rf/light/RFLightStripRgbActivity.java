/*
 * Drives a control screen for an RF RGB light strip: a brightness bar, an inverted speed bar with
 * a pause toggle, a color wheel, a looping pager of preset colors, five mode buttons and a power
 * button. Intent extras pick either a single light (rmtId and groupId both 0) or a group or remote
 * key, whose state is taken from its first slave. Every control edits fields of the shared
 * lampInfo and then calls sendCmd, which pushes the whole state down one of three control paths. A
 * successful send opens a quiet window of refreshDelaySpace ms, during which device reports do not
 * redraw the screen. While the screen is started, queryRunnable polls the device every
 * refreshDelaySpace ms, and CallbackHandler reloads the state when events arrive.
 */
package com.galmevo.rf.light;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.ixnezo.viewpager.OverViewPagerLib;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯带功能详情
 *
 */
public class RFLightStripRgbActivity extends BaseActivity {

    private static final boolean DEBUG = true;

    /**  刷新间隔  */
    private int refreshDelaySpace = 5000;
    /**  发送间隔  */
    private int sendSpace = 300;

    /** 灯带左右进度 title */
    private TextView mLeftTitle;
    private TextView mRightTitle;
    /** 灯带左右进度 icon */
    private ImageView mLeftIcon;
    private ImageView mRightIcon;
    /** 灯带左右进度条 */
    private RFLightVerticalProgressBar mLeftProgressBar;
    /**
     * Its maximum is 255 and it shows 255 minus the belt speed, so a higher bar means a lower
     * speed value; it also carries the paused flag that the right click area toggles.
     */
    private RFLightVerticalProgressBar mRightProgressBar;
    /** 灯带左右进度条的容器 */
    private View mLeftProgressContainer;
    private View mRightProgressContainer;
    /** 左右进度点击区域 */
    private View mLeftClick;
    private View mRightClick;

    /** 色盘 */
    private RFCircleColorPickerView mColorPicker;
    /** 七色格子的 view pager */
    private OverViewPagerLib mColorsPager;
    /** 七色格子的 view pager 的导航 */
    private ImageView mPagerIndic;

    /** 模式按钮 */
    private ImageView mModeAuto;
    private ImageView mModeFlash;
    private ImageView mModeFade;
    private ImageView mModeStrobe;
    private ImageView mModeSmooth;
    /** 灯带 power */
    private ImageView mPower;

    /**
     * A single pulse animator for the whole activity; it only scales whichever mode button is
     * attached to it at the moment.
     */
    private ScaleAnimator mScaleAnimator;

    /**
     * Set only in single-light mode; used for the title and for the device-info menu entry.
     */
    protected Slave slave;
    protected DevInfo devInfo = null;
    /**
     * Shared mutable light state: each send method writes into it before sendCmd, and refreshUi
     * reads from it; initDevInfo reassigns it from the device data.
     */
    protected RFLightState lampInfo = null;
    /**
     * In single-light mode this is the light's own object handle; otherwise the same value is used
     * to find the device and its group or remote slaves.
     */
    protected int handle;
    protected int rmtId;
    protected byte keyId;
    /**
     * A non-zero groupId selects group control; otherwise a non-zero rmtId selects remote-key
     * control with keyId.
     */
    protected int groupId;
    protected boolean showTitle;
    protected String titleString;
    /**
     * Runs when the quiet window that controlClick opened has ended.
     */
    private Runnable refreshRunable;

    private SoundUtls soundUtls;
    /**
     * Preset opaque colors from resources; the pager uses the first F_SRC_COLOR_LENGTH of them
     * cyclically.
     */
    private int[] mGridColors;
    private int mItemPadding;
    private ColorGridPagerAdapter mColorGridAdapter;
    private List<View> mColorGridList;

    /**
     * Reposts itself, so once started it keeps polling until removed from delayRefreshHandler.
     */
    private Runnable queryRunnable;
    Handler delayRefreshHandler = new Handler();

    PopMenu mMenu;
    // 中间用于查询的 句柄
    int mQueryHandle;
    /**
     * True from a successful send until refreshRunable runs; while set, onStart and state events
     * leave the screen alone so a device report cannot undo what the user just set.
     */
    boolean isLocalRefreshEvent;
    private int pageType;
    private final int uiPage = 15;
    /**
     * Number of offscreen pages kept on each side of the current one, here 21, three rounds of the
     * seven preset colors.
     */
    private final int F_PAGER_LIMIT = 3*7;
    // 颜色格栅的颜色长度
    private final int F_SRC_COLOR_LENGTH = 7;

    /**
     * When initDevInfo fails, the layout is never set and both runnables stay null; the null check
     * on queryRunnable in onStart relies on that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mScaleAnimator = new ScaleAnimator();
        // Started before any view exists; it scales nothing until a mode button is attached.
        mScaleAnimator.start();

        // Must run first, because initDevInfo and isSingleLight read handle, rmtId and groupId.
        getExtraData();
        if(initDevInfo()) {
            setContentView(R.layout.activity_rf_light_strip_rgb);
            setStatusErrFullScreenEnabled(true);

            // titleString may already hold the slave or group name written by initDevInfo.
            setTitle( (titleString != null) ? titleString : this.getString(R.string.rfgw_type_led) );
            initMoreMenu();

            soundUtls = new SoundUtls();
            soundUtls.initLedeSoundPool(this);
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);

            refreshRunable = new Runnable() {
                @Override
                public void run() {
                    // Cleared even when the page is hidden, so the next onStart redraws from the
                    // stored state.
                    isLocalRefreshEvent = false;
                    if (isPageVisible) {
                        refreshUi();
                    }
                }
            };
            queryRunnable = new Runnable() {
                @Override
                public void run() {
                    // A single light is queried through its own handle; groups and remotes go
                    // through mQueryHandle, which is 0 when no slave state was found.
                    int queryHandle = handle;
                    // 如果非单灯, 则使用 非0 的 slave 句柄为查询句柄
                    if (!isSingleLight()) {
                        queryHandle = mQueryHandle;
                    }
                    if (devInfo != null) {
                        // The query goes to the device handle, with the slave handle in a
                        // one-element array.
                        int ret = CLib.ClRFGWDevWorkQuery(devInfo.handle, new
                                int[]{queryHandle});
                        Log.Activity.d("RFlight ClRFGWDevWorkQuery ret=" + ret);
                    }
                    // Reposted whether or not devInfo exists, so polling continues at
                    // refreshDelaySpace until onStop removes it.
                    delayRefreshHandler.postDelayed(this, refreshDelaySpace);
                }
            };
        }
    }

    /**
     * Without extras every id stays 0, so the screen is treated as a single light with handle 0.
     */
    private void getExtraData(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            handle = bundle.getInt("handle", 0);
            rmtId = bundle.getInt("remote_control_id");
            keyId = bundle.getByte("key_id");
            showTitle = bundle.getBoolean("ShowTitle");
            titleString = bundle.getString("title");
            groupId = bundle.getInt("group_id", 0);
            pageType = bundle.getInt("light_page_stytle");

        }else{
            Log.Activity.e("error extras data!");
        }
    }

    /**
     * Remote-key screens keep the title set in onCreate; group screens take the group name, and
     * single lights take the slave's name.
     */
    protected void refreshTitle() {
        if (rmtId == 0) {
            String name;
            if (groupId == 0) {
                name = RFLightTabActivity.getRFLightName(this, slave);
            } else {
                name = RFLightTabActivity.getRFGWGroupName(
                        this, (byte) groupId, devInfo);
            }
            setTitle(name);
        }
    }

    /**
     * Returns whether lampInfo is present; if it is not, this shows an offline toast and finishes.
     * lampInfo is never set back to null here, so after one successful lookup a later failed
     * lookup keeps the old state and still returns true.
     */
    protected boolean initDevInfo(){
        if (!isSingleLight()) {
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            // 组和遥控器状态都为同一个
            Slave s;
            if (groupId != 0) {
                // 组控制
                s = RFDevGwInfo.getFirstGroupSlave(handle, groupId);
            } else {
                // 遥控器直接控制
                s = RFDevGwInfo.getFirstRmtSlave(handle, rmtId, keyId);
            }


            // The first slave of the group or remote key stands for all of them; its state becomes
            // lampInfo and its handle becomes the query handle.
            RFLightState rfState = RFLightDev.getLightState(s);
            if (rfState != null) {
                lampInfo = rfState;
                mQueryHandle = s.handle;
            } else {
                mQueryHandle = 0;
            }
            // For groups, the group name from the device overrides any title passed in the extras.
            if (groupId != 0 && devInfo != null) {

                RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(devInfo, (byte) groupId);
                if (groupInfo != null) {
                    titleString = groupInfo.name;
                }
            }


        } else {

            // Single light: the handle names the slave itself, and its private RF data is the
            // light state.
            Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
            if(obj != null){
                devInfo = obj.dev_info;
                if(obj instanceof Slave){
                    slave = (Slave) obj;
                    titleString = slave.getObjName();
                    if( (slave.rfdev != null) && (slave.rfdev.dev_priv_data != null) ){
                        lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
                    }
                }

            }
        }

        if(lampInfo == null){
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("RF light status info is null!!");
            // Callers such as CallbackHandler go on after this returns, so they must check the
            // result.
            finish();
        }

        return lampInfo != null;
    }

    /**
     * Default control mode for full-state sends; only sendPowerState passes a different mode.
     */
    private boolean sendCmd() {
        return sendCmd(15);
    }

    /**
     * Refills l and action from the state's own getters, then chooses the path: group control when
     * groupId is set, remote-key control when only rmtId is set, otherwise a direct set on the
     * single light. Returns true only when the call returns 0, and false when lampInfo is missing.
     */
    private boolean sendCmd(int ctrl_mode) {

        boolean result = false;

        if (lampInfo != null) {
            // 灯的操作模式
            lampInfo.ctrl_mode = ctrl_mode;
            lampInfo.l = lampInfo.getRGBLight();
            lampInfo.action = lampInfo.getBeltSpeed();

            int rc;
            if(!isSingleLight()) {
                // 遥控, 组控
                if(groupId != 0)
                {
                    RFGroupCtrlParam ctrlParam = new RFGroupCtrlParam(handle, groupId, lampInfo);
                    rc = CLib.ClRFGroupCtrl(ctrlParam);
                }
                else {
                    rc = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
                }
            } else {
                // 单灯控制
                rc = lampInfo.setLightState(handle);
            }
            // An error code is shown to the user; success opens the quiet window, and each later
            // success restarts it.
            if (rc != 0) {
                CLib.showRSErro(getBaseContext(), rc);
            }else{
                controlClick();
            }
            Log.Activity.d("sendCmd" + "  r="+lampInfo.r +
                    "  g="+lampInfo.g + "  b="+lampInfo.b +
                    "  l="+lampInfo.l + "  c="+lampInfo.cold);
            result = rc == 0;
        }

        return result;
    }

    private void sendPauseState(boolean isPause) {
        lampInfo.setBeltPaused(isPause);
        sendCmd();
    }

    /**
     * Only a confirmed change (isForce) is sent; intermediate drag values are dropped.
     */
    final void sendPauseValue(int value, boolean isForce) {
        if (isForce) {
            // 直接发送
            lampInfo.setBeltSpeed(value);
            sendCmd();
        }
    }

    /**
     * Same rule as sendPauseValue: the title follows the drag, but only the released value is
     * sent.
     */
    final void sendLightValue(int value, boolean isForce) {

        if (isForce) {
            lampInfo.l = value;
            sendCmd();
        }
    }

    /**
     * A forced value is always sent; an unforced value is sent only when
     * AppTimerManager.appearInTime(sendSpace) is false.
     */
    final void sendRgbValue(int rgbValue, boolean isForce) {

        // 非强制发送时, 按 sendSpace 间隔限制发送频率
        if(isForce || !AppTimerManager.appearInTime(sendSpace)){
            lampInfo.setRGB(rgbValue);
            // Mode 86 is kept; any other mode is replaced by 7, the value the mode buttons send
            // when deselected.
            if(lampInfo.modeId != 86){

                lampInfo.modeId = 7;
            }
            sendCmd();
        }
    }

    /**
     * Sends with control mode 13 instead of the default 15.
     */
    private void sendPowerState(boolean isOn){
        lampInfo.power = isOn;
        // 只改变开关状态
        sendCmd(13);
    }

    private void sendMode(int rfModeId) {

        lampInfo.modeId = rfModeId;
        sendCmd();

    }

    /**
     * Every view field must be assigned before the listener setup below runs, because the
     * listeners and refreshUi use them.
     */
    @Override
    protected void initSubView() {

        super.initSubView();

        mLeftProgressContainer = subFindViewById(R.id.rf_light_progress_left_container);
        mLeftTitle = (TextView) subFindViewById(R.id.rf_light_left_title);
        mLeftIcon = (ImageView) subFindViewById(R.id.rf_light_left_ic);
        mLeftProgressBar = (RFLightVerticalProgressBar) subFindViewById(R.id.rf_light_left_progressbar);
        mLeftClick = findViewById(R.id.rf_light_strip_left_prog_group);

        mRightProgressContainer = subFindViewById(R.id.rf_light_progress_right_container);
        mRightTitle = (TextView) subFindViewById(R.id.rf_light_right_title);
        mRightIcon = (ImageView) subFindViewById(R.id.rf_light_right_ic);
        mRightProgressBar = (RFLightVerticalProgressBar) subFindViewById(R.id.rf_light_right_progressbar);
        mRightClick = findViewById(R.id.rf_light_strip_right_prog_group);

        mColorPicker = (RFCircleColorPickerView) subFindViewById(R.id.rf_light_strip_color_picker);

        mModeAuto = (ImageView) subFindViewById(R.id.rf_light_strip_auto);
        mModeFlash = (ImageView) subFindViewById(R.id.rf_light_strip_flash);
        mModeFade = (ImageView) subFindViewById(R.id.rf_light_strip_fade);
        mModeStrobe = (ImageView) subFindViewById(R.id.rf_light_strip_strobe);
        mModeSmooth = (ImageView) subFindViewById(R.id.rf_light_strip_smooth);
        mPower = (ImageView) subFindViewById(R.id.rf_light_strip_power);
        mColorsPager = (OverViewPagerLib) subFindViewById(R.id.rf_light_grid_pager);
        mPagerIndic = (ImageView) subFindViewById(R.id.rf_light_grid_indic);

        initProgressBarListener();
        initColorPickerListener();
        initButtonListener();
        initGridPager();
    }

    private void initProgressBarListener() {

        // The title is updated on every move, so it shows the value before it is sent.
        mLeftProgressBar.setProgressChangeListener(new RFLightVerticalProgressBar.OnProgressChangeListener() {
            @Override
            public void progressChangeListener(int progress, boolean isEnsure) {
                refreshLeftTitle(progress);
                sendLightValue(progress, isEnsure);
            }
        });

        mRightProgressBar.setMaxProgress(255);
        mRightProgressBar.setProgressChangeListener(new RFLightVerticalProgressBar.OnProgressChangeListener() {
            @Override
            public void progressChangeListener(int progress, boolean isEnsure) {
                // Inverted: bar progress 200 is sent as speed 255 - 200 = 55.
                sendPauseValue(255 - progress, isEnsure);
            }
        });
    }

    private void initColorPickerListener() {
        // The grid follows the picked color, and the mode buttons are recalculated because
        // sendRgbValue may have reset the mode to 7.
        mColorPicker.setOnColorChangedListener(new RFCircleColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, boolean isForce) {
                refreshColorGrid(color);
                sendRgbValue(color, isForce);
                refreshModeBtns();
            }
        });
    }

    private void initButtonListener() {
        // These views send their clicks to baseViewOnClickListerCallBack.
        setSubViewOnClickListener(mRightClick);
        setSubViewOnClickListener(mModeAuto);
        setSubViewOnClickListener(mModeFlash);
        setSubViewOnClickListener(mModeFade);
        setSubViewOnClickListener(mModeSmooth);
        setSubViewOnClickListener(mModeStrobe);
        setSubViewOnClickListener(mPower);
    }

    private void initGridPager(){
        mColorsPager.setOffscreenPageLimit(F_PAGER_LIMIT);
        mGridColors =  getResources().getIntArray(R.array.rf_light_strip_colors);
        mItemPadding = getResources().getDimensionPixelSize(R.dimen.rf_light_strip_color_grid_item_padding);

        mColorGridAdapter = new ColorGridPagerAdapter();
        mColorsPager.setAdapter(mColorGridAdapter);
        // Starting at page 1400 / 2 = 700 lets the user swipe both ways; 700 % 7 = 0, so it opens
        // on the first preset color.
        mColorsPager.setCurrentItem(mColorGridAdapter.getCount() / 2);
        mColorsPager.setOnPageChangeListener(new OverViewPagerLib.OnPageChangeListener() {
            @Override
            public void pageChanged(int currentPage) {
                colorsSelected(currentPage);
            }
        });

    }

    /**
     * Maps a page to its color by modulo: page 703 gives mGridColors[3]. The send is always
     * forced, so the swipe throttle is skipped.
     */
    final void colorsSelected(int position) {

        int color = mGridColors[position % F_SRC_COLOR_LENGTH];
        regreshColorPicker(color);
        sendRgbValue(color, true);
        refreshModeBtns();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v){
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();

        if (id == R.id.rf_light_strip_right_prog_group) {
            // 暂停按钮
            onPauseClick(mRightProgressBar.getPausedStatus() ? false : true);
        } else if (id == R.id.rf_light_strip_power) {
            // Toggles from the button's current selected state, which refreshPowerState keeps
            // equal to lampInfo.power.
            onPowerClick(v.isSelected() ? false : true);
        } else if (id == R.id.rf_light_strip_strobe
                || id == R.id.rf_light_strip_auto
                || id == R.id.rf_light_strip_flash
                || id == R.id.rf_light_strip_fade
                || id == R.id.rf_light_strip_smooth)
        {
            // 灯带工作模式
            onModeChecked(v);
        }
    }

    /**
     * Selection is toggled first and the mode is then chosen from the new state.
     * setModeBtnsSelected clears only the strobe button on deselection, so tapping an already
     * selected other mode leaves it selected and sends its id again.
     */
    private void onModeChecked(View v) {
        // 点击模式相关按钮, 则播放提示音
        soundUtls.playSound(1);
        // 切换选中状态
        setModeBtnsSelected(v, !v.isSelected());

        int id = v.getId();

        if (id == R.id.rf_light_strip_strobe) {

            sendMode(v.isSelected() ? 86 : 7);

        } else if (id == R.id.rf_light_strip_auto) {

            sendMode(v.isSelected() ? 90 : 7);

        } else if (id == R.id.rf_light_strip_flash) {

            sendMode(v.isSelected() ? 85 : 7);

        } else if (id == R.id.rf_light_strip_fade) {

            sendMode(v.isSelected() ? 89 : 7);

        } else if (id == R.id.rf_light_strip_smooth) {

            sendMode(v.isSelected() ? 87 : 7);

        }

    }

    /**
     * 点击停止/播放按钮
     * @param isPaused
     */
    private void onPauseClick(boolean isPaused) {

        // Here the UI is updated before the send; onPowerClick does the reverse.
        soundUtls.playSound(1);
        // 更新状态
        refreshPauseStatus(isPaused);
        // 发送状态
        sendPauseState(isPaused);
    }

    /**
     * 点击电源按钮
     * @param on
     */
    private void onPowerClick(boolean on) {

        soundUtls.playSound(1);
        // 发送状态
         sendPowerState(on);
        // 更新电源状态
        refreshPowerState(on);

    }

    /**
     * Redraws unless a quiet window is open, then restarts polling after one full interval;
     * removing first avoids a second queued copy.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!isLocalRefreshEvent) {
            refreshUi();
        }
        if (queryRunnable != null) {
            delayRefreshHandler.removeCallbacks(queryRunnable);
            delayRefreshHandler.postDelayed(queryRunnable, refreshDelaySpace);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only polling stops; a pending refreshRunable may still fire and then skips refreshUi
        // while the page is not visible.
        if (queryRunnable != null) {
            delayRefreshHandler.removeCallbacks(queryRunnable);
        }
    }

    @Override
    protected void onDestroy() {

        if(soundUtls != null)
            soundUtls.release();
        if (mScaleAnimator != null) {
            mScaleAnimator.stop();
        }
        super.onDestroy();
    }

    /**
     * Ignores events with a zero handle. For groups and remotes, only events for the device handle
     * or the query handle pass.
     */
    @Override
    protected void CallbackHandler(int msg, int hand, int param) {
        super.CallbackHandler(msg, hand, param);
        if (handle == 0 || hand == 0) {
            return;
        }

        // 单灯时, 句柄对比为自动 true, 一旦进入下面的逻辑, 则一定是在查询的句柄列表中
        if (!isSingleLight() && hand != handle && hand != mQueryHandle) {
            return;
        }
        switch (msg) {
            case 4:
                // During a quiet window initDevInfo is skipped for this event, so lampInfo keeps
                // the local edits.
                if (!isLocalRefreshEvent && initDevInfo()) {
                    refreshUi();
                }
                checkStatus(msg, hand, devInfo);
                break;


            case 1:
            case 2:
            case 3:
            case 11:
                // Other handled events reload the state without redrawing.
                initDevInfo();
                checkStatus(msg, hand, devInfo);
                break;
            default:
                break;
        }
    }

    final boolean isSingleLight() {
        return rmtId == 0 && groupId == 0;
    }

    /**
     * The title is refreshed last, after every control reflects lampInfo.
     */
    final void refreshUi() {
        if (lampInfo != null) {
            refreshPowerState(lampInfo.power);
            refreshPicker(lampInfo.getRGB());
            refreshLeftProgress(lampInfo.getRGBLight());
            refreshRightProgress(lampInfo.getBeltSpeed());
            refreshColorGrid(lampInfo.getRGB());
            refreshPauseStatus(lampInfo.isBeltPaused());
            refreshModeBtns();

            refreshTitle();
        }
    }

    private void refreshPauseStatus(boolean isPause) {
        mRightProgressBar.setPausedStatus(isPause);
        mRightIcon.setSelected(isPause);
    }

    /**
     * Power off disables the mode and color controls, hides both bars and freezes the mode pulse
     * at normal scale.
     */
    private void refreshPowerState(boolean isOn){

        mModeAuto.setEnabled(isOn);
        mModeSmooth.setEnabled(isOn);
        mModeFade.setEnabled(isOn);
        mModeFlash.setEnabled(isOn);
        mModeStrobe.setEnabled(isOn);
        mColorPicker.setEnabled(isOn);
        mColorsPager.setEnabled(isOn);
        mPagerIndic.setEnabled(isOn);

        mLeftProgressContainer.setVisibility(isOn ? View.VISIBLE : View.INVISIBLE);
        mRightProgressContainer.setVisibility(isOn ? View.VISIBLE : View.INVISIBLE);

        mPower.setSelected(isOn);
        mScaleAnimator.pause(!isOn);
    }

    private void refreshPicker(int rgb){
        mColorPicker.setRgbValue(rgb);
    }

    final void refreshColorGrid(int rgb) {

        // Adds full alpha so the color can match the opaque resource entries: 0x00FF0000 becomes
        // 0xFFFF0000. If nothing matches, the pager stays where it is.
        int color = rgb | 0xff000000;
        int position = getGirdColorItem(color);
        if (position != -1) {
            mColorsPager.setCurrentItem(position, false);
        }
    }

    private void refreshLeftProgress(int left) {
        refreshLeftTitle(left);
        mLeftProgressBar.setProgress(left);
    }

    final void refreshLeftTitle(int left) {
        String text = String.valueOf(left) + "%";
        mLeftTitle.setText(text);
    }

    private void refreshRightProgress(int right) {
        // Same inversion as the right bar listener: speed 55 shows as progress 200.
        mRightProgressBar.setProgress(255 - right);
    }

    private void regreshColorPicker(int rgb){
        mColorPicker.setRgbValue(rgb);
    }

    /**
     * Mode ids without a button, such as 7, give null, which clears every button and detaches the
     * pulse.
     */
    final void refreshModeBtns() {

        ImageView selectedBtn = null;
        switch (lampInfo.modeId) {
            case 87:
                selectedBtn = mModeSmooth;
                break;
            case 90:
                selectedBtn = mModeAuto;
                break;
            case 86:
                selectedBtn = mModeStrobe;
                break;
            case 85:
                selectedBtn = mModeFlash;
                break;
            case 89:
                selectedBtn = mModeFade;
                break;
        }

        // 根据 selectBtn 是否为 null, 来确定选中状态,
        // 如果选中, 则将按钮置为模式按钮,
        // 如果不选中, 则将按钮置为 null
        setModeBtnsSelected(selectedBtn, selectedBtn != null);
    }

    /**
     * null clears all buttons; true selects only this button and pulses it; false clears only the
     * strobe button, and other buttons keep their state.
     */
    private void setModeBtnsSelected(View view, boolean isEnable) {

        if (view == null) {
            setAllMode(false);
            stopViewAnim(null);

        } else if (isEnable) {
            setAllMode(false);
            view.setSelected(true);
            startScaleAnim(view);

        } else if (view == mModeStrobe) {
            view.setSelected(false);
            stopViewAnim(view);

        }
    }

    private void setAllMode(boolean isEnable) {
        mModeAuto.setSelected(isEnable);
        mModeSmooth.setSelected(isEnable);
        mModeFade.setSelected(isEnable);
        mModeFlash.setSelected(isEnable);
        mModeStrobe.setSelected(isEnable);
    }

    private void stopViewAnim(View view){
        if (view == null) {
            mScaleAnimator.setAnimatorView(null);
        } else {
            mScaleAnimator.cancleAnimView(view);
        }
    }

    private void startScaleAnim(View view){
        mScaleAnimator.setAnimatorView(view);
    }

    /**
     * Returns the first matching index shifted into the middle block: index 2 gives 2 + 700 = 702,
     * and 702 % 7 = 2, so the pager lands on the same color. Returns -1 when nothing matches.
     */
    private int getGirdColorItem(int color) {
        int position = -1;
        for (int i = 0, len = mGridColors.length; i < len; i++) {
            if (mGridColors[i] == color) {
                position = i + mColorGridAdapter.getCount() / 2;
                break;
            }
        }
        return position;
    }

    /**
     * A single endless animator swings from 1 to 1.2 and back every 600 ms and scales mAnim.
     * Pausing only stops applying the value; the animator keeps running.
     */
    private class ScaleAnimator implements ValueAnimator.AnimatorUpdateListener {

        public View mAnim;
        private boolean mPauseAnim = false;
        private ValueAnimator valueAnimator;

        public ScaleAnimator() {
            valueAnimator = ValueAnimator.ofFloat(1f, 1.2f);
            valueAnimator.setRepeatCount(-1);
            valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            valueAnimator.setDuration(600);
            valueAnimator.setInterpolator(new DecelerateInterpolator(2f));
            valueAnimator.addUpdateListener(this);
        }

        public void pause(boolean isPause) {
            if (isPause) {
                // The view is put back to scale 1 before updates stop, so it does not freeze
                // mid-pulse.
                resetView();
            }
            mPauseAnim = isPause;
        }

        public void setAnimatorView(View view) {
            if (view != null) {
                // Resets the previously attached view before it is replaced; the animator restarts
                // only when the view actually changes.
                resetView();
            }
            if (view != mAnim) {
                valueAnimator.start();
            }
            mAnim = view;
        }

        public void cancleAnimView(View view) {
            // Acts only if this view is the one being pulsed, so a stale cancel cannot detach
            // another button.
            if (view == mAnim) {
                resetView();
                mAnim = null;
            }
        }

        private void setScale(float scale) {
            if (mAnim != null) {
                mAnim.setScaleX(scale);
                mAnim.setScaleY(scale);
            }
        }

        public void resetView() {
            setScale(1f);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (!mPauseAnim) {
                setScale((Float) animation.getAnimatedValue());
            }
        }

        public void start() {
            valueAnimator.start();
        }

        public void stop() {
            valueAnimator.cancel();
        }

    }

    /**
     * Each successful send pushes the redraw back: sends at 0 s and 3 s give a redraw at 8 s.
     */
    private void controlClick(){

        isLocalRefreshEvent = true;
        delayRefreshHandler.removeCallbacks(refreshRunable);
        delayRefreshHandler.postDelayed(refreshRunable, refreshDelaySpace);
    }

    protected void initMoreMenu() {
        // The menu button exists only for single lights, since only they have a slave for the
        // device-info page.
        if (isSingleLight()) {
            List<MoreMenuData> list = new ArrayList<>();
            list.add(new MoreMenuData(R.drawable.img_rf_light,
                    getString(R.string.dev_info_title)));
            addTitleButton(R.drawable.com_title_btn_more,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The menu is built lazily on the first tap and reused afterwards.
                            if (mMenu == null) {

                                mMenu = new PopMenu(RFLightStripRgbActivity.this);
                                mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info,
                                        getString(R.string.dev_info_title)));
                                mMenu.setOnItemClickListener(new PopMenuItemClickListener() {

                                    @Override
                                    public void onItemClick(String text) {

                                        if (getString(R.string.dev_info_title).equals(text)) {
                                            if(slave != null)
                                                UIHelper.showSlaveInfoPage(RFLightStripRgbActivity.this, slave);
                                        }
                                    }
                                });
                            }
                            mMenu.show(v);
                        }
                    }
            );
        }
    }
    /**
     * Pretends to have 1400 pages that cycle through the seven preset colors, 200 rounds, so
     * swiping feels endless from the middle start.
     */
    private class ColorGridPagerAdapter extends PagerAdapter{

        private static final int SF_LOOP_MAX_LEN = 1400;

        /** 值为 0 表示无效 */
        private float mNornalPostion;

        @Override
        public int getCount() {
            return  SF_LOOP_MAX_LEN;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Creates a fresh circle per page, colored by position modulo 7, and tags the position for
         * the pager library.
         */
        @Override
        public Object   instantiateItem(ViewGroup container, int position) {
            // 每次都要从容器中取一次, 防止浪费
            getNormalPositionFromChildren(container);

            RFCircleScaleView view = new RFCircleScaleView(container.getContext());

            // A zero base value is treated as unknown, so the child keeps its own default.
            if(mNornalPostion != 0)
                view.setNormalPosition(mNornalPostion);

            view.setCircleColor(mGridColors[position % F_SRC_COLOR_LENGTH]);
            view.setPadding(mItemPadding, mItemPadding, mItemPadding, mItemPadding);
            view.setTag(R.id.over_view_child_position_id, position);
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View)object);
            // Tries again to learn the base value from the children that remain.
            getNormalPositionFromChildren(container);
        }

        /**
         * 从子 view 中获得 间距的 基准值, 具体描述参看
         * {@link RFCircleScaleView#setNormalPosition(float)}
         */
        private void getNormalPositionFromChildren(ViewGroup container) {

            // Once a non-zero value is found it is cached and the children are not scanned again;
            // every child is assumed to be an RFCircleScaleView.
            if(mNornalPostion == 0) {
                // 从容器中取值,
                RFCircleScaleView child;
                int count = container.getChildCount();
                for(int i = 0; i < count; i++){
                    child = (RFCircleScaleView) container.getChildAt(i);

                    mNornalPostion = child.getNormalPosition();
                    if(mNornalPostion != 0) {
                        break;
                    }
                }

            }
        }
    }
}
