/*
 * An Android screen for controlling an RF lamp, either one lamp or the lamps behind a gateway
 * group or remote-control key. The screen reads the target from intent extras, loads a shared
 * RFLightState, and edits that state when the panel fires callbacks. It then sends the state
 * through sendCmd, which picks a group, remote-key or single-lamp call. While the screen is
 * started, a repeating runnable asks the gateway for fresh status every five seconds. Library
 * callbacks reload the state and redraw the panel, except during the five seconds after a
 * successful local command.
 */
package com.galmevo.rf.light;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class RFLightSingleCModeActivity extends BaseActivity {

    private static final boolean DEBUG = true;

    RFLightPanelView lightPanelView;

    public DevInfo devInfo;
    protected int handle;
    protected RFLightState lampInfo;
    protected int rmtId;
    protected int groupId;
    protected byte keyId;
    protected String title;
    protected int pageType;
    protected boolean showTitle;
    Slave slave;
    SoundUtls soundUtls;

    Drawable nightModeDrawable;
    Drawable rgbPageDrawable;
    Drawable wcPageDrawable;
    private Drawable lightDrawable;

    /**
     * Throttle window passed to AppTimerManager.appearInTime. Updates that do not come from the
     * user are dropped while it reports true.
     */
    private int sendSpace = 300;
    PopMenu mMenu;
    /**
     * Handle of the first slave in the group or remote key, which is polled in place of the
     * gateway. It is 0 when no state was found.
     */
    int mQueryHandle;
    Handler delayRefreshHandler = new Handler();
    /**
     * True from a successful send until refreshRunable runs. While true, type-4 callbacks do not
     * overwrite the panel with device state, which may still be stale.
     */
    boolean isLocalRefreshEvent;

    /**
     * Ends the local-refresh window started by controlClick. It redraws from lampInfo only if the
     * page is visible.
     */
    private Runnable refreshRunable = new Runnable() {

        @Override
        public void run() {
            isLocalRefreshEvent = false;
            if (isPageVisible) {
                refreshUI();
            }
        }
    };
    /**
     * Polls lamp status and reposts itself every 5 s, so it runs until onStop removes it. A single
     * lamp is queried by its own handle, and a group or remote by one child slave's handle. All
     * queries go through the gateway's devInfo handle.
     */
    private Runnable queryRunnable = new Runnable() {

        @Override
        public void run() {
            int queryHandle = handle;
            if (!isSingleLight()) {
                queryHandle = mQueryHandle;
            }
            if (devInfo != null) {
                CLib.ClRFGWDevWorkQuery(devInfo.handle, new int[] { queryHandle });
            }
            delayRefreshHandler.postDelayed(this, 5 * 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        // initDevInfo has already called finish() when no lamp state exists. Returning here skips
        // building views that would need lampInfo.
        if (!initDevInfo()) {
            return;
        }

        lightPanelView = new RFLightPanelView(this);
        setContentView(lightPanelView);

        setStatusErrFullScreenEnabled(true);
        // The full-screen style and the more-menu are only set up when this screen owns its title
        // bar. When embedded with ShowTitle false, the tab title is used instead.
        if (this.showTitle) {
            lightPanelView.setFullScreenEnable(showTitle);
            setImmerseStyle(showTitle);
            setTitleBackgroudColor(0);
            initMoreMenu();
        }

        soundUtls = new SoundUtls();
        soundUtls.initLedeSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
        setTitleVisibility(showTitle);
        refreshTitle();
        initViewClickListener();
    }

    private void initViewClickListener() {
        lightPanelView.setOnLightValueChangeListener(new RFLightPanelView.OnLightValueChangeListener() {
            @Override
            public void onRGBLightValueChange(RFLightPanelView view, int rgbLightValue, boolean forUi) {
                // The brightness comes from the callback and the colour from the view's current
                // RGB, so both travel in one command.
                sendRgbValue(view.getRgbValue(), rgbLightValue, forUi);
                soundUtls.playSound(2);
            }

            @Override
            public void onColdLightValueChange(RFLightPanelView view, int coldLightValue, boolean fromUser) {
                soundUtls.playSound(2);
                sendCLightValue(coldLightValue, fromUser);
                // Re-evaluates the quick-preset highlight, so dragging to exactly 25, 50, 75 or
                // 100 selects the matching preset.
                refreshExtraUI();
            }
        });

        lightPanelView.setPanelClickListener(new RFLightPanelView.LightPanelClickListener() {
            @Override
            public void onChangeCtrlColdValue(RFLightPanelView view, int coldLightValue, boolean fromUser) {
            }

            @Override
            public void onLightValueChange(RFLightPanelView view, int lightValue, boolean fromUser) {
            }

            @Override
            public void onClickSwitchPanel(RFLightPanelView view, int panelStyle) {
                soundUtls.playSound(1);
                // The right drawable chooses the action. The night drawable sends night mode. The
                // RGB or colour-temperature page drawables switch pages and resend the new page's
                // current value, so the lamp follows the visible page.
                Drawable drawable = getRightModeDrawable();
                if (drawable == nightModeDrawable) {
                    sendNightValue();
                } else if (drawable == rgbPageDrawable || drawable == wcPageDrawable) {
                    lightPanelView.setModeStatus(panelStyle);
                    if (panelStyle == RFLightPanelView.MODE_COLORT_SELECT) {
                        sendCLightValue(view.getColdLightValue(), true);
                        lightPanelView.setLeftCenterDrawable(getLeftCenterDrawable());
                    } else if(panelStyle == RFLightPanelView.MODE_RGB_SELECT) {
                        sendRgbValue(view.getRgbValue(), view.getRGBLightValue(), true);
                        lightPanelView.setLeftCenterDrawable(null);
                    } else {
                        Log.Activity.e("error panel style, panelStyle=" + panelStyle);
                    }
                    lightPanelView.setRightModeDrawable(getRightModeDrawable());
                    lightPanelView.refreshView();
                }
                refreshUI();
            }

            @Override
            public void onClickLeftCenter(RFLightPanelView view) {
                soundUtls.playSound(1);
                sendNightValue();
            }

            @Override
            public void onClickRightCenter(RFLightPanelView view) {
            }

            @Override
            public void onClickPowerLeft(RFLightPanelView view) {
            }

            @Override
            public void onClickPower(RFLightPanelView view, int currStatus) {
                // The panel's power state changes only after the command succeeds, so a failed
                // send leaves the switch as it was.
                boolean clickedSuccess = onClickSwitch();
                if (clickedSuccess) {
                    view.setPowerStatus(currStatus);// 直接切换灯开关
                    view.setInnerProgressVisible(lampInfo.power);
                }
            }

            @Override
            public void onClickLightMode(RFLightPanelView view, int ledeModeIndex) {
                soundUtls.playSound(1);
                sendCLightValue(modeToClightValue(ledeModeIndex), true);
                view.setColdLightValue(lampInfo.getColdLight());
                refreshExtraUI();
            }

            @Override
            public void onCtrlRGBColor(RFLightPanelView view, int rgbValue, boolean fromUIRefresh) {
                sendRgbValue(rgbValue, view.getRGBLightValue(), fromUIRefresh);
            }
        });

    }

    /**
     * Maps a quick-preset bit to a brightness percentage, the reverse of refreshExtraUI. For
     * example, 1 gives 25, 2 (bit 1) gives 50, 4 (bit 2) gives 75, and 512 or anything without
     * those bits gives 100. Bit 1 is tested before bit 2, so 6 gives 50.
     */
    final int modeToClightValue(int ledeModeIndex) {
        int clightValue = 100;
        if (ledeModeIndex == 1) {
            clightValue = 25;
        } else if (((ledeModeIndex >> 1) & 1) == 1) {
            clightValue = 50;
        } else if (((ledeModeIndex >> 2) & 1) == 1) {
            clightValue = 75;
        }

        return clightValue;
    }

    final boolean onClickSwitch() {
        boolean clickedSuccess = false;
        // The new power is the inverse of what the panel shows, not of lampInfo, so the toggle
        // follows the visible switch.
        lampInfo.power = !lightPanelView.getOnoffStatus();
        soundUtls.playSound(1);
        clickedSuccess = sendCmd(13);
        return clickedSuccess;
    }

    /**
     * Night mode is sent as power on with action 1 under modeId 10, the same mode used for
     * brightness presets.
     */
    final void sendNightValue() {
        lampInfo.power = true;
        lampInfo.action = 1;
        lampInfo.modeId = 10;
        sendCmd();
    }

    final void sendCLightValue(int newLightValue, boolean fromUser) {
        // User input is always sent. Non-user updates, such as continuous drags, are sent only
        // when appearInTime(sendSpace) returns false.
        if (fromUser || !AppTimerManager.appearInTime(sendSpace)) {
            lampInfo.action =  newLightValue;
            lampInfo.modeId = 10;
            sendCmd();
        }
    }

    final void sendRgbValue(int rgbValue, int rgbLightValue, boolean fromUser) {
        if (fromUser || !AppTimerManager.appearInTime(sendSpace)) {
            // For lamp_type 3, the panel's colour temperature and brightness are copied into the
            // state before the RGB fields are set.
            if (lampInfo.lamp_type == 3) {
                lampInfo.cold = lightPanelView.getColourTempValue();
                lampInfo.action = lightPanelView.getColdLightValue();
            }
            lampInfo.setRGB(rgbValue);
            lampInfo.l = rgbLightValue;
            lampInfo.modeId = 7;
            sendCmd(11);
        }
    }

    private boolean sendCmd() {
        return sendCmd(14);
    }

    /**
     * Sends the shared lampInfo with the given ctrl_mode. The callers use 11 for RGB, 13 for power
     * and 14 for the rest. A nonzero groupId goes to group control, a remote ID goes to that
     * remote key, and otherwise the lamp is set by its own handle. A zero result counts as success
     * and opens the local-refresh window. Any other result is shown to the user as an error.
     */
    private boolean sendCmd(int ctrl_mode) {
        int r = 0;
        lampInfo.ctrl_mode = ctrl_mode;
        lampInfo.cold = 50;
        if (!isSingleLight()) {
            if (groupId != 0) {
                RFGroupCtrlParam param = new RFGroupCtrlParam(handle, groupId, lampInfo);
                r = CLib.ClRFGroupCtrl(param);
            } else {
                r = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
            }
        } else {
            r = lampInfo.setLightState(handle);
        }

        if (r != 0) {
            CLib.showRSErro(getBaseContext(), r);
        } else {
            controlClick();
        }

        if (DEBUG) {
            Log.Activity.d("sendCmd  r=" + lampInfo.r + "  g=" + lampInfo.g + "  b=" + lampInfo.b + "  l="
                    + lampInfo.l + "  c=" + lampInfo.cold);
        }

        return (r == 0) ? true : false;
    }

    /**
     * Restarts the five-second window rather than stacking it. Each new command pushes the next
     * device-driven redraw back by five seconds.
     */
    private void controlClick() {
        this.isLocalRefreshEvent = true;
        delayRefreshHandler.removeCallbacks(refreshRunable);
        delayRefreshHandler.postDelayed(refreshRunable, 5 * 1000);
    }

    protected void refreshTitle() {
        // A remote key uses the title passed in the extras. A group or single lamp uses a name
        // looked up from the gateway or slave.
        if (this.rmtId != 0) {
            setTitle(this.title);
        } else {
            String title = "";
            if (groupId != 0) {
                title = RFLightTabActivity.getRFGWGroupName(this, (byte) groupId, this.devInfo);
            } else {
                title = WuDev.getWuDevName(slave);
            }
            if (this.showTitle) {
                setTitle(title);
            } else {
                RFLightTabActivity.setLigthTabTitle(title);
            }
        }
    }

    protected void initMoreMenu() {
        // Device info only exists for a single slave, so group and remote screens get no
        // more-menu. The menu is built on the first tap and reused afterwards.
        if (this.isSingleLight()) {
            addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMenu == null) {
                        mMenu = new PopMenu(RFLightSingleCModeActivity.this);
                        mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
                        mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                            @Override
                            public void onItemClick(String title) {
                                if (getString(R.string.dev_info_title).equals(title) && slave != null) {
                                    UIHelper.showSlaveInfoPage(RFLightSingleCModeActivity.this, slave);
                                }
                            }
                        });
                    }
                    mMenu.show(v);
                }
            });
        }
    }

    /**
     * When the extras are missing, every ID stays 0. isSingleLight then returns true and handle 0
     * is looked up.
     */
    private void getExtraData() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            this.handle = data.getInt("handle", 0);
            this.rmtId = data.getInt("remote_control_id");
            this.keyId = data.getByte("key_id");
            this.groupId = data.getInt("group_id", 0);
            this.title = data.getString("title");
            this.showTitle = data.getBoolean("ShowTitle", true);
            this.pageType = data.getInt("light_page_stytle", 0);
            if (!this.showTitle) {
                setTabImmerseStyle(true);
            }
        } else {
            Log.Activity.e("error extras data!");
        }
    }

    /**
     * Called again on every resume and on status callbacks, so lampInfo always holds the latest
     * state object. For a group or remote, a missing state keeps the earlier lampInfo and only
     * clears mQueryHandle, so failure is reported only if no state was ever loaded. On failure, it
     * shows an offline alert, finishes the activity and returns false.
     */
    protected boolean initDevInfo() {
        if (!isSingleLight()) {
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            Slave childRfSlave = null;
            if (groupId != 0) {
                childRfSlave = RFDevGwInfo.getFirstGroupSlave(handle, groupId);
            } else {
                childRfSlave = RFDevGwInfo.getFirstRmtSlave(handle, this.rmtId, keyId);
            }
            RFLightState curLampInfo = RFLightDev.getLightState(childRfSlave);
            if (curLampInfo != null) {
                this.lampInfo = curLampInfo;
                mQueryHandle = childRfSlave.handle;
            } else {
                mQueryHandle = 0;
            }
        } else {
            Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
            if (obj != null) {
                devInfo = obj.dev_info;
                if (obj instanceof Slave) {
                    slave = (Slave) obj;
                    if (slave.rfdev != null) {
                        lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
                    }
                }
            }
        }

        if (lampInfo == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("RF light status info is null!!");
            finish();
        }
        return lampInfo != null;
    }

    /**
     * A screen is single-lamp only when it has neither a remote ID nor a group ID. Every send and
     * query path branches on this.
     */
    final boolean isSingleLight() {
        return this.rmtId == 0 && this.groupId == 0;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void initSubView() {
        super.initSubView();
        Resources res = getResources();
        nightModeDrawable = res.getDrawable(R.drawable.lede_night_mode);
        lightDrawable = res.getDrawable(R.drawable.rf_light_value);
        rgbPageDrawable = res.getDrawable(R.drawable.rf_light_rgb_mode);
        wcPageDrawable = res.getDrawable(R.drawable.rf_light_wc_mode);

        // The panel starts on the colour-temperature page. Its four quick labels match the 25, 50,
        // 75 and 100 values that modeToClightValue produces.
        lightPanelView.setInnerProgressAutoDismissEnable(false);
        lightPanelView.setModeStatus(RFLightPanelView.MODE_COLORT_SELECT);
        lightPanelView.setMinLightValueOffset(1);
        lightPanelView.setLeftModeDrawable(lightDrawable);
        lightPanelView.setRightModeDrawable(getRightModeDrawable());
        lightPanelView.setLeftCenterDrawable(getLeftCenterDrawable());
        lightPanelView.setSingleCMode(true);
        lightPanelView.isModeRightHighLight = true;
        lightPanelView.supportExtraMode = RFLightPanelView.MODE_COLORT_SELECT;
        lightPanelView.setQuickCtrlDesc("25%", "50%", "75%", "100%");

        if (isSingleLight()) {
            // For a single lamp that is off, the inner progress is hidden at start. Group and
            // remote screens keep the panel's default.
            if (!lampInfo.power) {
                lightPanelView.setInnerProgressVisible(false);
            }
        }
        setTitleTxtColor(res.getColor(R.color.black));
        setBackBtnColorFilter(res.getColor(R.color.black));
        setMoreMenuBtnColorFilter(res.getColor(R.color.black));
    }

    final Drawable getRightModeDrawable() {
        // Page type 33 offers a page switch that shows the page not currently displayed. The RGB
        // page shows the colour-temperature icon, and the other page shows the RGB icon. Every
        // other page type shows night mode in this slot.
        return pageType == 33 ? (lightPanelView.getModeStatus() == RFLightPanelView.MODE_RGB_SELECT ? wcPageDrawable : rgbPageDrawable) : nightModeDrawable;
    }

    final Drawable getLeftCenterDrawable() {
        // On page type 33 the night button moves to the left centre, because the right slot is
        // taken by the page switch.
        return pageType == 33 ? nightModeDrawable : null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.queryRunnable != null) {
            // Starts polling right away. The runnable then reposts itself every 5 s until onStop.
            delayRefreshHandler.post(queryRunnable);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.queryRunnable != null) {
            delayRefreshHandler.removeCallbacks(queryRunnable);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the lamp state on each resume, so the panel shows the current values after
        // returning from another screen.
        if (!initDevInfo()) {
            return;
        }
        refreshUI();
        refreshTitle();
    }

    @Override
    protected void onDestroy() {
        if (soundUtls != null) {
            soundUtls.release();
        }
        super.onDestroy();
    }

    /**
     * Pushes the power, brightness, RGB and preset highlight from lampInfo into the panel, then
     * redraws it once.
     */
    final void refreshUI() {
        if (lampInfo == null) {
            return;
        }

        lightPanelView.setPowerStatus(lampInfo.power);
        lightPanelView.setInnerProgressVisible(lampInfo.power);
        refreshViewData();

        refreshExtraUI();
        lightPanelView.refreshView();
    }

    private void refreshViewData() {
        lightPanelView.setColdLightValue(lampInfo.getColdLight());
        lightPanelView.setRgbValue(lampInfo.getRGB());
        lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
    }

    final void refreshExtraUI() {
        // The result is a bitmask for the quick presets. Brightness 25, 50, 75 or 100 maps to 1,
        // 2, 4 or 512. An RGB state (modeId 7) or any other value gives 0, and nothing is
        // highlighted.
        int supportMode = 0;
        if (lampInfo.modeId != 7) {
            if (lampInfo.getColdLight() == 25) {
                supportMode = 1;
            } else if (lampInfo.getColdLight() == 50) {
                supportMode = 2;
            } else if (lampInfo.getColdLight() == 75) {
                supportMode = 4;
            } else if (lampInfo.getColdLight() == 100) {
                supportMode = 512;
            }
        }
        lightPanelView.setColourTempValueSelected(supportMode);
    }

    @Override
    protected void CallbackHandler(int type, int subtype, int askId) {
        super.CallbackHandler(type, subtype, askId);

        // Events with no handle or subtype cannot be matched to this lamp.
        if (this.handle == 0 || subtype == 0) {
            return;
        }

        // A single-lamp screen accepts any subtype. A group or remote screen reacts only to the
        // gateway's handle or the polled slave's handle.
        if (this.isSingleLight() || subtype == this.handle || subtype == this.mQueryHandle) {
            switch (type) {
                case 1:
                case 2:
                case 3:
                case 11:
                    // For these types, the state is reloaded and checked, but the panel is not
                    // redrawn.
                    this.initDevInfo();
                    checkStatus(type, subtype, devInfo);
                    break;

                case 4:
                    // Skipped while a local command is in flight, so device reports do not undo
                    // the value the user just sent.
                    if (!isLocalRefreshEvent) {
                        if (initDevInfo()) {
                            refreshUI();
                            refreshTitle();
                        }
                    }
                    checkStatus(type, subtype, devInfo);
                    break;
            }
        }
    }

}
