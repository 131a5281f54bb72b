/*
 * Drives a control page for one device identified by the "handle" intent extra, mirroring its
 * state on an on-screen display panel (mode LEDs, setpoint or wind text, gear icon, scene label,
 * room temperature) and translating taps into commands. Each tap edits the cached TmcYLInfo model
 * first, then repaints everything from that model through refreshController, then queues a
 * debounced send. After the 600 ms wait, the queued runnable reads the model's current fields, so
 * the latest values go out. Device callbacks re-read the model and repaint. Auto gear (gear 0) is
 * animated by an AutoWindThread that is handed messageHandler, whose frames are drawn on the wind
 * icon.
 */
package com.galmevo.tmc.yilin;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmcYLInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.upperclass.AutoWindThread;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class TmcYLControl extends BaseActivity {

    /**
     * The button-type values double as bit positions in pending_btn_types: TEMPER 1 is mask 0x2,
     * POWER 0x4, MODE 0x8, GEAR 0x10, SCENE 0x20.
     */
    private static final int LAST_CLICK_BTN_TYPE_TEMPER = 1;
    private static final int LAST_CLICK_BTN_TYPE_POWER = 2;
    private static final int LAST_CLICK_BTN_TYPE_MODE = 3;
    private static final int LAST_CLICK_BTN_TYPE_GEAR = 4;
    private static final int LAST_CLICK_BTN_TYPE_SCENE = 5;

    /**
     * Message 'what' that messageHandler treats as an animation frame, with the frame index in
     * arg1.
     */
    private static final int MSGWHAT_DEADTIME = 0x100;

    /**
     * Passed to SystemSettingsActivity as the "set_type" extra when the settings menu entry is
     * chosen.
     */
    private static final int SETTINGS_DEV_TYPE = 5;
    private static final int DEV_NAME_RID = R.string.dev_name_replaceto_tmc_yilin;

    /**
     * Device handle read from the launching intent in onCreate (0 if absent); every lookup and
     * control command uses it.
     */
    int handle = 0;

    private ArrayList<View> pageViews;
    private TextView txt_room_temper;
    private ImageView img_led_wind;
    private ImageView img_led_cold;
    private ImageView img_led_heat;
    private ImageButton img_state_wind;
    private ImageButton img_state_cold;
    private ImageButton img_state_heat;
    private TextView txt_v3_led_temper;
    private TextView txt_v3_led_temper_sign;
    ImageView img_v3_led_wind;
    private SoundUtls soundUtls;
    DevInfo dev;
    private Bundle Extras;
    /**
     * Mode LED button that setLEDLine1 last highlighted; remembered so the next repaint can
     * deselect it and setImgEnable can reach it.
     */
    private View currentModeView;
    /**
     * Non-null only while an auto-wind animation thread is running; showLedAutoWind starts at most
     * one, and cancelWindTimerThread stops it and clears this.
     */
    private AutoWindThread windthead;

    private TextView txt_yl_scene;
    ImageButton view_oper_temperup;
    ImageButton view_oper_temperdown;
    private ImageButton view_oper_power;
    private ImageButton view_oper_mode;
    private ImageButton view_oper_wind;
    private ImageButton view_oper_scene;
    private ImageButton view_oper_set;
    private View view_oper_temperup_;
    private View view_oper_temperdown_;
    private ImageView view_thermometer;
    /**
     * Greyed tint from R.color.main_offline, used for buttons that are unavailable in the current
     * power state or mode.
     */
    private int disable_color;

    TmcYLInfo tmc_yl_info;
    /** 指示上一次点击了哪个按键，用来发送控制命令时使用 */
    int last_click_btn_type;
    /** Bit set of the button types clicked since the last command was sent */
    private int pending_btn_types;
    private LinearLayout llDisplayBoard; // 显示屏幕

    private Runnable fastRunable;
    /**
     * Carries the debounced fastRunable; it is bound to the looper of the thread that constructs
     * the activity.
     */
    private Handler handler = new Handler();

    /** 用来控制按钮的效果 */
    public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        // Consumes every touch (returns true), so the click callback is dispatched here on
        // ACTION_UP rather than by the normal click mechanism.
        @Override
        public boolean onTouch(View v, MotionEvent touch) {
            // The temperature buttons have separate touch areas (the ids ending in "_"); the press
            // tint goes on the visible icon button, while the click callback still receives the
            // touch area, whose id is what baseViewOnClickListerCallBack matches.
            View actionView = v;
            if (v.getId() == R.id.ib_temp_add_) {
                actionView = view_oper_temperup;
            } else if (v.getId() == R.id.ib_temp_cut_) {
                actionView = view_oper_temperdown;
            }
            // Press darkens the icon by 50 per colour channel; release restores the normal
            // main_color tint before firing the click.
            switch (touch.getAction()) {// 用来检测触屏事件的类型。
                case MotionEvent.ACTION_UP:
                    ((ImageView) actionView).setColorFilter(main_color);
                    baseViewOnClickListerCallBack(v);
                    break;
                case MotionEvent.ACTION_DOWN://当用户触下屏幕时发生。
                    changeLight((ImageView) actionView, -50);
                    break;
            }

            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        disable_color = getResources().getColor(R.color.main_offline);
        setContentView(R.layout.page_control_tmc);
        setTitleVisibility(true);
        setStatusErrFullScreenEnabled(true);
        this.setTitle(getString(DEV_NAME_RID));

        Extras = this.getIntent().getExtras();
        handle = Extras.getInt("handle", 0);

        // initFast must run before any click can call sendControlCmd, or handler would be given a
        // null runnable.
        initFast();
        initTitle();
        addAllView();
        setMod();
    }

    /**
     * Builds the runnable that sendControlCmd posts; one run flushes every command type queued
     * since the previous run.
     */
    private void initFast() {
        fastRunable = new Runnable() {

            @Override
            public void run() {
                // The mask is read and cleared before sending, so taps that arrive during the
                // sends start a new batch. If the model is null, the queued types are dropped.
                int pending = pending_btn_types;
                pending_btn_types = 0;
                if (tmc_yl_info != null) {
                    // Every button type clicked since the last send is sent, power first. If the
                    // user changes gear then mode within 600 ms, both commands go out.
                    for (int type : new int[]{LAST_CLICK_BTN_TYPE_POWER, LAST_CLICK_BTN_TYPE_MODE,
                            LAST_CLICK_BTN_TYPE_GEAR, LAST_CLICK_BTN_TYPE_TEMPER, LAST_CLICK_BTN_TYPE_SCENE}) {
                        // Example: pending 0x12 (TEMPER and GEAR bits) sends gear, then
                        // temperature.
                        if ((pending & (1 << type)) == 0) {
                            continue;
                        }
                        switch (type) {
                            case LAST_CLICK_BTN_TYPE_TEMPER:
                                sendTemperCmd();
                                break;
                            case LAST_CLICK_BTN_TYPE_POWER:
                                sendPowerCmd();
                                break;
                            case LAST_CLICK_BTN_TYPE_MODE:
                                sendModeCmd();
                                break;
                            case LAST_CLICK_BTN_TYPE_GEAR:
                                sendGearCmd();
                                break;
                            case LAST_CLICK_BTN_TYPE_SCENE:
                                sendSceneCmd();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        txt_room_temper = (TextView) findViewById(R.id.tv_display_house_temp);

        llDisplayBoard = (LinearLayout) findViewById(R.id.rl_control_container1);
        img_led_wind = (ImageView) findViewById(R.id.img_led_auto_bg);
        img_led_cold = (ImageView) findViewById(R.id.img_led_cold_bg);
        img_led_heat = (ImageView) findViewById(R.id.img_led_sweet_bg);
        img_state_wind = (ImageButton) findViewById(R.id.ib_control_bar_auto);
        img_state_cold = (ImageButton) findViewById(R.id.ib_control_bar_cold);
        img_state_heat = (ImageButton) findViewById(R.id.ib_control_bar_weet);
        img_state_wind.setImageResource(R.drawable.air_plug_board_model_wind);
        img_state_cold.setImageResource(R.drawable.air_plug_board_model_cold);
        img_state_heat.setImageResource(R.drawable.air_plug_board_model_hot);
        txt_v3_led_temper = (TextView) findViewById(R.id.tv_disply_temp_num);
        txt_v3_led_temper_sign = (TextView) findViewById(R.id.tv_disply_temp_sign);


        txt_yl_scene = (TextView) findViewById(R.id.txt_yl_scene);
        img_v3_led_wind = (ImageView) findViewById(R.id.iv_disply_wind);

        view_oper_temperup = (ImageButton) findViewById(R.id.ib_temp_add);
        view_oper_temperdown = (ImageButton) findViewById(R.id.ib_temp_cut);
        view_oper_temperup_ = findViewById(R.id.ib_temp_add_);
        view_oper_temperdown_ = findViewById(R.id.ib_temp_cut_);
        view_oper_power = (ImageButton) findViewById(R.id.ib_air_plug_switch);
        view_oper_mode = (ImageButton) findViewById(R.id.ib_air_plug_model);
        view_oper_wind = (ImageButton) findViewById(R.id.ib_air_plug_wind);
        view_oper_scene = (ImageButton) findViewById(R.id.ib_air_plug_swing);
        view_oper_set = (ImageButton) findViewById(R.id.ib_air_plug_timer);
        view_thermometer = (ImageView) findViewById(R.id.iv_temp_thermometer);

        // Only the English locale gets a separate scene-button image; every other language uses
        // the default one.
        if(language.equals("en")){
            view_oper_scene.setImageResource(R.drawable.control_scene_en);
        }else{
            view_oper_scene.setImageResource(R.drawable.control_scene);
        }
        view_oper_set.setImageResource(R.drawable.control_set);

        // The action buttons, including the power button, get the touch listener, so they click on
        // finger release.
        view_oper_power.setOnTouchListener(onTouchListener);
        view_oper_mode.setOnTouchListener(onTouchListener);
        view_oper_wind.setOnTouchListener(onTouchListener);
        view_oper_scene.setOnTouchListener(onTouchListener);
        view_oper_set.setOnTouchListener(onTouchListener);
        view_oper_temperup_.setOnTouchListener(onTouchListener);
        view_oper_temperdown_.setOnTouchListener(onTouchListener);

        // The three mode LED buttons use the base activity's click path instead; it also ends in
        // baseViewOnClickListerCallBack.
        setSubViewOnClickListener(img_state_wind);
        setSubViewOnClickListener(img_state_cold);
        setSubViewOnClickListener(img_state_heat);
        // Tapping the error status bar closes this page.
        setErrStausClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 改变图片的亮度
     */
    public void changeLight(ImageView imageView, int brightness) {
        // 4x5 matrix whose fifth column adds an offset to R, G and B; with brightness -50, a pixel
        // (200,120,80) becomes (150,70,30), and alpha is unchanged.
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness, 0, 0, 0, 1, 0});
        imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
    }

    @Override
    public void onclickMoreListener() {
        // The first tap on the more-menu after an upgrade becomes available records the device
        // serial as seen and restores the normal menu icon; later taps do nothing here.
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null && dev.isUpgradeRead()) {
            if (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
                DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
                restoreMoreMenu();
            }
        }
    }

    /**
     * Builds the more-menu once, from the state at creation time: settings, reboot only if the
     * offline view is hidden, upgrade only if the device reports one ready, and about. refreshData
     * runs first so the reboot handler's dev field is set.
     */
    private void initTitle() {
        List<MoreMenuData> listData = new ArrayList<MoreMenuData>();
        refreshData();
        // Online is inferred from the base activity's offline view, not from dev.is_online.
        boolean isDevOnline = view_dev_offline.getVisibility() == View.VISIBLE ? false : true;
        listData.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
        if (isDevOnline) {
            listData.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.dev_reroot)));
        }
        DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        // The upgrade badge replaces the menu icon only until onclickMoreListener records this
        // serial as checked.
        if (devInfo != null && devInfo.isUpgradeRead()) {
            listData.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
            if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
                setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
            }
        }
        listData.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));
        // Entries are identified by their localised label text, so each key is compared against
        // the same getString resources used to build the list.
        setMoreMenu(true, listData, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence key) {
                if (key.equals(getString(R.string.sys_settings_about))) {
                    UIHelper.showEPlugDevAboutPage(TmcYLControl.this, handle);
                } else if (key.equals(getString(R.string.system_settings))) {
                    Intent intent = new Intent(getApplicationContext(),
                            SystemSettingsActivity.class);
                    intent.putExtra("handle", handle);
                    intent.putExtra("set_type", SETTINGS_DEV_TYPE);
                    startActivity(intent);
                } else if (key.equals(getString(R.string.dev_reroot))) {
                    // Reboot checks the dev field as it is at tap time, so a device that went
                    // offline after the menu was built gets a toast instead of the dialog.
                    if (dev == null || !dev.is_online) {
                        AlertToast.showAlert(getApplicationContext(), getString(R.string.sys_dev_offline));
                    } else {
                        showRebootDialog(dev);
                    }
                } else if (key.equals(getString(R.string.v3_list_back_title))) {
                    showBindTip = true;
                    finish();
                } else if (key.equals(getString(R.string.more_menu_upgrade))) {
                    // Starts the upgrade download and closes the page; nothing happens if the
                    // device no longer reports an upgrade.
                    if (dev != null && dev.isUpgradeRead()) {
                        dev.upInfo.download();
                        finish();
                    }
                }
            }
        });
    }

    public void showRebootDialog(DevInfo dev) {
        CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
    }

    private void invisbleLedbg() {
        img_led_wind.setVisibility(View.INVISIBLE);
        img_led_cold.setVisibility(View.INVISIBLE);
        img_led_heat.setVisibility(View.INVISIBLE);
    }

    private void clearLedModeImgFiler() {
        img_state_wind.clearColorFilter();
        img_state_cold.clearColorFilter();
        img_state_heat.clearColorFilter();
    }

    /**
     * Tints the mode button and picks its image for "en" or "zh"; other languages keep the
     * layout's image.
     */
    public void setMod() {
        view_oper_mode.setColorFilter(main_color);
        if (language.equals("en")) {
            view_oper_mode.setImageResource(R.drawable.air_plug_board_model_control_en_fbd);
        } else if (language.equals("zh")) {
            view_oper_mode.setImageResource(R.drawable.air_plug_board_model_control_fbd);
        }
    }

    /**
     * Collects the views that setImgEnable switches on and off together. The power button is left
     * out, so it stays usable while the device is off or offline.
     */
    public void addAllView() {
        if (pageViews == null) {
            pageViews = new ArrayList<View>(16);
            pageViews.add(llDisplayBoard);
            pageViews.add(img_state_cold);
            pageViews.add(img_state_wind);
            pageViews.add(img_state_heat);
            pageViews.add(view_oper_mode);
            pageViews.add(view_oper_temperdown);
            pageViews.add(view_oper_temperup);
            pageViews.add(view_oper_wind);
            pageViews.add(view_oper_scene);
            pageViews.add(view_thermometer);
            pageViews.add(view_oper_set);
            pageViews.add(view_oper_temperdown_);
            pageViews.add(view_oper_temperup_);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground re-reads the device and repaints before the base
        // activity's status check.
        refreshDev(false);
        checkStatus(0, handle, dev);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animation thread (joining it) before the sound pool and view list are
        // released.
        cancelWindTimerThread();
        if (null != soundUtls) {
            soundUtls.release();
            soundUtls = null;
        }
        if (null != pageViews) {
            pageViews.clear();
            pageViews = null;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // Without a device model, taps make no sound and change nothing.
        if (null == tmc_yl_info) {
            return;
        }

        // Power plays sound 3 when switching on and 2 when switching off. Other buttons play sound
        // 1 while the device is on, and also while off unless the button is one of the mode LED
        // ids.
        if (v.getId() == R.id.ib_air_plug_switch) {
            if (!tmc_yl_info.onoff) {
                soundUtls.playSound(3);
            } else {
                soundUtls.playSound(2);
            }
        } else if (tmc_yl_info.onoff || !(v.getId() == img_state_wind.getId()
                || v.getId() == img_state_cold.getId() || v.getId() == img_state_heat.getId()
                || v.getId() == R.id.ib_control_bar_hot || v.getId() == R.id.ib_control_bar_wind)) {
            soundUtls.playSound(1);
        }

        // Maps each view id to its handler; the "swing" button cycles scenes and the "timer"
        // button opens the scene parameter page.
        if (v.getId() == img_state_wind.getId()) {
            onClickLEDStateAuto(v);
        } else if (v.getId() == img_state_cold.getId()) {
            onClickLEDStateCold(v);
        } else if (v.getId() == img_state_heat.getId()) {
            onClickLEDStateWeet(v);
        } else if (v.getId() == R.id.ib_temp_add_) {
            onClickTemperUp(v);
        } else if (v.getId() == R.id.ib_temp_cut_) {
            onClickTemperDown(v);
        } else if (v.getId() == R.id.ib_air_plug_switch) {
            onClickPower(v);
        } else if (v.getId() == R.id.ib_air_plug_model) {
            onClickMode(v);
        } else if (v.getId() == R.id.ib_air_plug_wind) {
            onClickGear(v);
        } else if (v.getId() == R.id.ib_air_plug_swing) {
            onClickWindTo(v);
        } else if (v.getId() == R.id.ib_air_plug_timer) {
            onClickSceneParams(v);
        }
    }

    /**
     * Offline display: no animation, greyed mode LED with the power-down text (setLEDLine1 calls
     * setViewsStandby), all grouped views disabled and all action icons greyed.
     */
    private void enterDevOfflineStat() {
        stopSwingAnim();
        setLEDLine1(disable_color);
        setImgEnable(false);
        setOperImgFilter(false, disable_color);
    }

    /**
     * Phone users look the device up directly by handle; otherwise the device is the master device
     * of the user owning the handle. If that user is not found, dev keeps its previous value.
     */
    private void refreshData() {
        if (isPhoneUser) {
            dev = CLib.DevLookup(handle);
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            }
        }
        if (dev != null) {
            this.setTitle(dev.getShowNickorName() + "-" + getString(R.string.v3_tab_control));
        }
    }

    private void refreshDev(boolean clearFlag) {
        refreshData();
        // The model is replaced only when the device carries UDP info, whose device_info must be a
        // TmcYLInfo for the cast to succeed.
        if (dev != null && dev.com_udp_info != null) {
            tmc_yl_info = (TmcYLInfo) dev.com_udp_info.device_info;
        }
        // A missing device, an offline device or no model all show the offline state; otherwise
        // the controls are repainted from the model.
        if (dev == null || !dev.is_online || tmc_yl_info == null) {
            enterDevOfflineStat();
        } else if (null != tmc_yl_info) {
            refreshController();
        }
    }

    /**
     * Repaints everything from tmc_yl_info and must only be called with it non-null. The order
     * matters: setImgEnable(true) re-enables every grouped view first, so the mode and range
     * checks that follow can disable some again.
     */
    private void refreshController() {
        setAttribute();
        // setLEDLine1 resets the panel to standby text, so it must come before setLEDLine2 writes
        // the setpoint.
        if (tmc_yl_info.onoff) {
            view_oper_power.setSelected(true);
            setImgEnable(true);
            setLEDLine1(main_color);
            setLEDLine2();
            setLEDLine3();
            setViewAccordingToMode();
            setOperImgFilter(true, main_color);
        } else {
            // While off, setWind may start the auto animation for gear 0, but setLEDLine1 stops it
            // at once through setViewsStandby; fixed gears keep their static icon.
            setWind();
            setLEDLine1(disable_color);
            view_oper_power.setSelected(false);
            setViewsStandby();
            setImgEnable(false);
            clearOperImgFilter();
            setOperImgFilter(true, disable_color);
        }
    }

    /**
     * The power button gets the main_power_off tint whenever the model says off, and the given
     * colour otherwise. The other icons are tinted from work_mode only when showOperView is true
     * and the device is on.
     */
    private void setOperImgFilter(boolean showOperView, int color) {
        if (tmc_yl_info != null && (!tmc_yl_info.onoff)) {
            view_oper_power.setColorFilter(getResources().getColor(R.color.main_power_off));
        } else {
            view_oper_power.setColorFilter(color);
        }
        if (showOperView && null != tmc_yl_info && tmc_yl_info.onoff) {
            if (tmc_yl_info.work_mode == 1
                    || tmc_yl_info.work_mode == 2) {
                view_oper_wind.setColorFilter(main_color);
                view_oper_scene.setColorFilter(main_color);
                view_oper_temperup.setColorFilter(main_color);
                view_oper_temperdown.setColorFilter(main_color);
                view_thermometer.setColorFilter(main_color);
                view_oper_mode.setColorFilter(main_color);
                view_oper_set.setColorFilter(main_color);
                // Setpoint range is 10..30: at 30 the up button is disabled and greyed, at 10 the
                // down button. Neither is re-enabled here; that relies on setImgEnable(true)
                // earlier in refreshController.
                if (tmc_yl_info.temp >= 30) {
                    view_oper_temperup_.setEnabled(false);
                    view_oper_temperup.setEnabled(false);
                    view_oper_temperup.setColorFilter(disable_color);
                }
                if (tmc_yl_info.temp <= 10) {
                    view_oper_temperdown_.setEnabled(false);
                    view_oper_temperdown.setEnabled(false);
                    view_oper_temperdown.setColorFilter(disable_color);
                }
            } else if (tmc_yl_info.work_mode == 0) {
                view_oper_wind.setColorFilter(main_color);
                view_oper_scene.setColorFilter(disable_color);
                view_oper_temperup.setColorFilter(disable_color);
                view_oper_temperdown.setColorFilter(disable_color);
                view_thermometer.setColorFilter(disable_color);
                view_oper_mode.setColorFilter(main_color);
                view_oper_set.setColorFilter(disable_color);
            }
        } else {
            view_oper_wind.setColorFilter(disable_color);
            view_oper_scene.setColorFilter(disable_color);
            view_oper_temperup.setColorFilter(disable_color);
            view_oper_temperdown.setColorFilter(disable_color);
            view_thermometer.setColorFilter(disable_color);
            view_oper_mode.setColorFilter(disable_color);
            view_oper_set.setColorFilter(disable_color);
        }
    }

    private void clearOperImgFilter() {
        view_oper_temperup.clearColorFilter();
        view_oper_temperdown.clearColorFilter();
        view_oper_power.clearColorFilter();
        view_oper_mode.clearColorFilter();
        view_oper_wind.clearColorFilter();
        view_oper_scene.clearColorFilter();
        view_oper_set.clearColorFilter();
        view_thermometer.clearColorFilter();
    }

    /**
     * 设置状态可修改性
     */
    private void setViewAccordingToMode() {
        // Modes 1 and 2 show the setpoint and keep the unit sign visible, disabling only an
        // exhausted direction. Every other mode hides the sign and disables both temperature
        // controls; mode 0 also shows the wind label and disables the scene and settings buttons.
        if (tmc_yl_info != null && tmc_yl_info.onoff) {
            if (tmc_yl_info.work_mode == 1
                    || tmc_yl_info.work_mode == 2) {
                txt_v3_led_temper.setText("" + MyUtils.getDisplayTemp(this, tmc_yl_info.temp));
                if (tmc_yl_info.temp >= 30) {
                    view_oper_temperup_.setEnabled(false);
                    view_oper_temperup.setEnabled(false);
                    view_oper_temperup.setColorFilter(disable_color);
                }
                if (tmc_yl_info.temp <= 10) {
                    view_oper_temperdown_.setEnabled(false);
                    view_oper_temperdown.setEnabled(false);
                    view_oper_temperdown.setColorFilter(disable_color);
                }
                return;
            }
            if(tmc_yl_info.work_mode == 0){
                txt_v3_led_temper.setText(getString(R.string.eq_air_btn_wind));
                view_oper_scene.setEnabled(false);
                view_oper_set.setEnabled(false);
            }
            txt_v3_led_temper_sign.setVisibility(View.GONE);
            view_oper_temperup_.setEnabled(false);
            view_oper_temperdown_.setEnabled(false);
            view_oper_temperup.setEnabled(false);
            view_oper_temperdown.setEnabled(false);
        }
    }

    /**
     * 设置图标状态
     */
    private void setImgEnable(boolean facter) {
        // pageViews must already be built by addAllView; the current mode LED is toggled too.
        int pageViewLen = pageViews.size();
        for (int i = 0; i < pageViewLen; i++) {
            pageViews.get(i).setEnabled(facter);
        }
        if (null != currentModeView) {
            currentModeView.setEnabled(facter);
        }
    }

    /**
     * 显示屏第三行显示设置
     */
    private void setLEDLine3() {
        // The wind icon was already drawn by setLEDLine2; calling setWind again starts no second
        // animation, because showLedAutoWind only starts one when none is running.
        setWind();
    }

    /**
     * 显示屏第二行显示设置
     */
    private void setLEDLine2() {
        // Shows the setpoint converted by MyUtils.getDisplayTemp with its unit sign.
        txt_v3_led_temper.setText("" + MyUtils.getDisplayTemp(this, tmc_yl_info.temp));
        txt_v3_led_temper_sign.setText(MyUtils.getTempUintString(this));
        txt_v3_led_temper_sign.setVisibility(View.VISIBLE);
        setWind();
    }

    private void setWind() {
        // Gears 1-3 show static low/mid/high icons, gear 0 runs the auto animation, and any other
        // value shows the no-wind icon. Each static case stops the animation first, so later
        // frames cannot overwrite the static icon.
        switch (tmc_yl_info.gear) {
            case 1:
                cancelWindTimerThread();
                img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_low);
                break;
            case 2:
                cancelWindTimerThread();
                img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_mid);
                break;
            case 3:
                cancelWindTimerThread();
                img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_hi);
                break;
            case 0:
                showLedAutoWind();
                break;
            default:
                cancelWindTimerThread();
                img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_no);
                break;
        }
    }

    private void setLEDLine1(int color) {
        // Also resets the second line to standby text and stops the animation; callers that are on
        // repaint the second line afterwards.
        setViewsStandby();
        if (tmc_yl_info != null) {
            // The previously highlighted mode LED is deselected and all tints and LED backgrounds
            // are cleared, so only the current mode ends up lit.
            if (currentModeView != null) {
                currentModeView.setEnabled(true);
                currentModeView.setSelected(false);
            }
            clearLedModeImgFiler();
            invisbleLedbg();
            switch (tmc_yl_info.work_mode) {
                case 0:
                    img_state_wind.setSelected(true);
                    img_state_wind.setColorFilter(color);
                    img_led_wind.setVisibility(View.VISIBLE);
                    currentModeView = img_state_wind;
                    break;
                case 1:
                    img_state_cold.setSelected(true);
                    img_state_cold.setColorFilter(color);
                    img_led_cold.setVisibility(View.VISIBLE);
                    currentModeView = img_state_cold;
                    break;
                case 2:
                    img_state_heat.setSelected(true);
                    img_state_heat.setColorFilter(color);
                    img_led_heat.setVisibility(View.VISIBLE);
                    currentModeView = img_state_heat;
                    break;
                // For an unknown work_mode no LED is lit, and currentModeView keeps pointing at
                // the old view.
                default:
                    if (currentModeView != null) {
                        currentModeView.setSelected(false);
                    }
                    break;
            }
        }
    }

    /**
     * Also called alone for callback event 30, so it only touches the scene label and room
     * temperature, not the controls.
     */
    private void setAttribute() {
        if (null != tmc_yl_info) {
            // The scene label is hidden in mode 0 and shown again in every other mode.
            if (tmc_yl_info.work_mode != 0) {
                txt_yl_scene.setText(TmcYLInfo.setSceneDesp(this, tmc_yl_info.cur_scene));
                txt_yl_scene.setVisibility(View.VISIBLE);
            } else {
                txt_yl_scene.setVisibility(View.GONE);
            }

            // Room temperature is shown with the same conversion and unit helpers as the setpoint.
            txt_room_temper.setText(MyUtils.getDisplayTemp(this, tmc_yl_info.room_temp)
                    + MyUtils.getTempUintString(this));
        }
    }

    /**
     * 设置第二行显示
     */
    public void setViewsStandby() {
        // Shows the power-down text without a unit and stops the auto-wind animation.
        txt_v3_led_temper.setText(getString(R.string.v3_board_power_down));
        txt_v3_led_temper_sign.setVisibility(View.GONE);
        cancelWindTimerThread();
    }

    /**
     * Mode LED taps work only while the device is on; the three handlers differ only in the mode
     * value passed to setMode.
     */
    public void onClickLEDStateAuto(View view) {
        if ((null != tmc_yl_info && tmc_yl_info.onoff)) {
            setMode(0);
        }
    }

    public void onClickLEDStateCold(View view) {
        if ((null != tmc_yl_info && tmc_yl_info.onoff)) {
            setMode(1);
        }
    }

    public void onClickLEDStateWeet(View view) {
        if ((null != tmc_yl_info && tmc_yl_info.onoff)) {
            setMode(2);
        }
    }

    public void onClickTemperUp(View view) {
        if ((null != tmc_yl_info && tmc_yl_info.onoff)) {
            // The model is changed before the device confirms, so the display updates at once.
            // Example: temp 30 becomes 31 and is clamped back to 30, but a command is still
            // queued.
            ++tmc_yl_info.temp;
            if (tmc_yl_info.temp > 30) {
                tmc_yl_info.temp = 30;
            }
            last_click_btn_type = LAST_CLICK_BTN_TYPE_TEMPER;
            sendControlCmd();
            refreshController();
        }
    }

    public void onClickTemperDown(View view) {
        if ((null != tmc_yl_info && tmc_yl_info.onoff)) {
            // Same as the up handler, clamped at 10: from 10, a tap stays at 10 and still queues a
            // temperature command.
            --tmc_yl_info.temp;
            if (tmc_yl_info.temp < 10) {
                tmc_yl_info.temp = 10;
            }
            last_click_btn_type = LAST_CLICK_BTN_TYPE_TEMPER;
            sendControlCmd();
            refreshController();
        }
    }

    public void onClickPower(View view) {
        if (null != tmc_yl_info) {
            // Power is allowed while off; the toggled value is what sendPowerCmd sends when the
            // debounce fires.
            tmc_yl_info.onoff = !tmc_yl_info.onoff;
            last_click_btn_type = LAST_CLICK_BTN_TYPE_POWER;
            sendControlCmd();
            refreshController();
        } else {
            CLib.showRSErro(getBaseContext(), dev.last_err);
        }
    }

    public void onClickMode(View view) {
        if ((null != tmc_yl_info) && (tmc_yl_info.onoff)) {
            int workMod;
            // Cycles 0 → 1 → 2 → 0; any value of 2 or more wraps to 0.
            workMod = tmc_yl_info.work_mode < 2 ? tmc_yl_info.work_mode + 1
                    : 0;
            setMode(workMod);
        }
    }

    /**
     * Refreshing before or after queuing makes no difference, because the send is deferred by
     * sendControlCmd.
     */
    private void setMode(int mode) {
        tmc_yl_info.work_mode = mode;
        last_click_btn_type = LAST_CLICK_BTN_TYPE_MODE;
        refreshController();
        sendControlCmd();
    }
    /**
     *风量
     * @param view
     */
    public void onClickGear(View view) {
        if ((null != tmc_yl_info) && (tmc_yl_info.onoff)) {
            setGear();
        }
    }
    /**
     *切换场景
     * @param view
     */
    public void onClickWindTo(View view) {
        if ((null != tmc_yl_info) && (tmc_yl_info.onoff)) {
            setScene();
        }
    }

    public void onClickSceneParams(View view) {
        Intent intent = new Intent(this, TmcYLSetSceneParams.class);
        Bundle tmpBundle = new Bundle();
        tmpBundle.putInt("handle", handle);
        intent.putExtras(tmpBundle);
        startActivity(intent);
    }

    
    /**
     * In modes 1 and 2 the gear cycles 1 → 2 → 3 → 0 (auto). Any other mode skips auto: 3 → 1, and
     * 0 → 1. Example: mode 0, gear 3: tmp 4 → 1.
     */
    private void setGear() {
        int gear;
        int tmp = tmc_yl_info.gear + 1;
        if ((tmc_yl_info.work_mode == 1) ||
                (tmc_yl_info.work_mode == 2)) {
            gear = tmp < 4 ? tmp : 0;
        } else {
            gear = tmp < 4 ? tmp : 1;
        }
        last_click_btn_type = LAST_CLICK_BTN_TYPE_GEAR;
        tmc_yl_info.gear = gear;
        refreshController();
        sendControlCmd();
    }
    
    private void setScene() {
        // Cycles scenes 2..5: 5 → 6 → 2, and a current scene of 0 or 1 also lands on 2, so 0 and 1
        // are never produced here.
        int scene = tmc_yl_info.cur_scene + 1;
        if ((scene > 5) || (scene <= 1)) {
            scene = 2;
        }

        tmc_yl_info.cur_scene = scene;
        last_click_btn_type = LAST_CLICK_BTN_TYPE_SCENE;
        refreshController();
        sendControlCmd();
    }

    private void sendControlCmd() {
        // Debounce: each tap cancels the pending send and restarts a 600 ms wait, so a burst of
        // taps sends one command per button type clicked. Example: three temperature taps
        // 200 ms apart send a single YLCtrlTemp with the final value, 600 ms after the third tap.
        pending_btn_types |= 1 << last_click_btn_type;
        handler.removeCallbacks(fastRunable);
        handler.postDelayed(fastRunable, 600);
    }

    /**
     * Each send method reads the model at send time, so it sends the latest value after the
     * debounce; a non-zero return code is shown to the user through CLib.showRSErro.
     */
    final void sendSceneCmd() {
        int flag = tmc_yl_info.YLCtrlScene(handle, tmc_yl_info.work_mode, tmc_yl_info.cur_scene);
        if (0 != flag) CLib.showRSErro(getBaseContext(), flag);
    }

    final void sendGearCmd() {
        int flag = tmc_yl_info.YLCtrlGear(handle, tmc_yl_info.work_mode, tmc_yl_info.gear);
        if (0 != flag) CLib.showRSErro(getBaseContext(), flag);
    }

    final void sendModeCmd() {
        int flag = tmc_yl_info.YLCtrlMode(handle, tmc_yl_info.work_mode);
        if (0 != flag) CLib.showRSErro(getBaseContext(), flag);
    }

    final void sendPowerCmd() {
        int flag = tmc_yl_info.YLCtrlOnoff(handle, tmc_yl_info.onoff);
        if (0 != flag) CLib.showRSErro(getBaseContext(), flag);
    }

    final void sendTemperCmd() {
        int flag = tmc_yl_info.YLCtrlTemp(handle, tmc_yl_info.work_mode, tmc_yl_info.temp);
        if (0 != flag) CLib.showRSErro(getBaseContext(), flag);
    }

    /**
     * The handle parameter hides the field; the log prints both the page's handle and the event's
     * handle.
     */
    @Override
    public void CallbackHandler(int event, int handle, int id) {
        super.CallbackHandler(event, handle, id);

        Log.Activity.d("---callback---handle：" + this.handle + "--event-obj_handle："
                + handle + "-->controller event: " + event);

        // Events 1, 2, 3 and 11 only re-read the device and update the status; event 4 also
        // re-reads the model and repaints the controls; event 30 only refreshes the scene and room
        // temperature labels.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 11:
                refreshData();
                checkStatus(event, handle, dev);
                break;
            case 4:
                refreshDev(true);
                checkStatus(event, handle, dev);
                break;
            case 30:
                setAttribute();
                break;
            default:
                break;
        }
    }

    /**
     * Stops the animation and leaves the static no-wind icon in its place.
     */
    private void stopSwingAnim() {
        cancelWindTimerThread();
        img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_no);
    }

    private void showLedAutoWind() {
        // At most one animation thread runs; it is given messageHandler.
        if (null == windthead) {
            windthead = new AutoWindThread(messageHandler);
            windthead.start();
        }
    }

    private void cancelWindTimerThread() {
        // Stops the thread and waits for it to finish on the calling thread, so no frame is drawn
        // after the caller sets a static icon.
        if (null != windthead && !windthead.getStop()) {
            windthead.setStop(true);
            try {
                windthead.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Cleared in every case, so the next showLedAutoWind starts a fresh thread instead of
        // relying on a stopped one.
        windthead = null;
    }

    /**
     * 自动风摆动帧显示
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {
        // MSGWHAT_DEADTIME messages with arg1 0..5 pick one of six wind frames. Any other what or
        // arg1 leaves res at 0, and setBackgroundResource(0) removes the icon's background.
        @Override
        public boolean handleMessage(Message msg) {
            int res = 0;
            switch (msg.what) {
                case MSGWHAT_DEADTIME:
                    switch (msg.arg1) {
                        case 0:
                            res = R.drawable.v3_controller_led_wind_low;
                            break;
                        case 1:
                            res = R.drawable.v3_controller_led_wind_low1;
                            break;
                        case 2:
                            res = R.drawable.v3_controller_led_wind_mid;
                            break;
                        case 3:
                            res = R.drawable.v3_controller_led_wind_mid1;
                            break;
                        case 4:
                            res = R.drawable.v3_controller_led_wind_hi;
                            break;
                        case 5:
                            res = R.drawable.v3_controller_led_wind_no;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            img_v3_led_wind.setBackgroundResource(res);

            return false;
        }
    });

}
