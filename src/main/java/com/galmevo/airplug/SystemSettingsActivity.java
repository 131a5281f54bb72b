/*
 * Builds the system settings screen, whose visible rows depend on whether it was opened for the
 * phone user (handle 0) or for a device, and on that device's type class. onCreate reads the
 * handle, loads the device with getDevInfo and then runs initView, which decides visibility and
 * fills in current values. onStart and several library callbacks repeat getDevInfo, so dev, wuDev,
 * elecObj and ledOnStat follow the library's latest state. Clicks are routed by view id to
 * handlers that store preferences in ConfigUtils or Config, send commands through CLib, or open
 * other screens. Language and style changes restart through SplashActivity, and the upgrade badge
 * and label are static so AppUpgradeHandlerCallback can reach them.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.LedeLedOnStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.JnbInternationalDev;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.PDCJcxDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WunengSaudiDev;
import com.ixnezo.http.AppUpgradeHelper;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.ElecSetUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.detect.DetectActivity;
import com.galmevo.airplug.detect.DetectHelper;
import com.galmevo.pdc.jcx.PdcJCXInfoActivity;

@SuppressLint("NewApi")
public class SystemSettingsActivity extends BaseActivity {
    public static final String SET_TYPE = "set_type";
    public static final int SET_TYPE_APPSET = 1;
    public static final int SET_TYPE_AIRPLUGSET = 2;
    public static final int SET_TYPE_EPLUGSET = 3;
    public static final int SET_TYPE_TMC_JNB = 4;
    public static final int SET_TYPE_TMC_YILIN = 5;
    public static final int SET_TYPE_PDC_JCX = 6;
    public static final int SET_TYPE_LEDE = 7;
    public static final int SET_TYPE_HTCHP = 8;
    public static final int SET_TYPE_CHIFFO = 9;

    private ImageView ivColodTheme, ivWarmTheme, viewCn, viewEn, viewFr, tempCentiImg,
            tempFahImg, tempCentiSelector, tempFahSelector, ledModeImgOff, ledModeImgOn,
            ledModeImgSmart, img_upgrade, ivDetect, ivDetectFile, ivDetectPut;
    /**
     * Static so AppUpgradeHandlerCallback can reach it without an activity reference; it holds
     * whichever instance's view initSubView bound last, and both that callback and
     * setViewVisibility write to it.
     */
    static ImageView img_upgrade_new;
    private AppUpgradeHelper appUpgradeHelper;
    private TextView txtvPeakSetBar, txtvValleySetBar, ledmodeSelectVal;
    /**
     * Static for the same reason as img_upgrade_new; it is set to empty, to V followed by a
     * version string, or to the no-update text.
     */
    static TextView txt_version;
    /**
     * Created once when the class loads and shared by every instance; its messages go to
     * AppUpgradeHandlerCallback, which touches the two static views above.
     */
    public static Handler appUpgradeHandler = new Handler(new AppUpgradeHandlerCallback());
    private ImageView imgPeak, imgValley, imgParaAdjust;

    private ImageView img_nickname, img_pwd, img_info, img_sound,
            img_viabate, img_push;
    private CheckBox cbLedSet, cbSound, cbViabate, cbPush, cbDetectPower, cbLedRegain;
    private RelativeLayout relDetectNetwork, relDetectPut, relDetectPower, relDetect;
    private RelativeLayout tempSetLayout, tempCentiLayout, tempFahLayout, relLang,
            relLangCn, relLangEn, relLangFr, electicPeak, electicValley, paraAdjust,
            ledRegainSetting;
    private RelativeLayout relFeedbackTitle, relSound, relVibrate,
            relAccountInfo, rel_upgrade, rel_upgrade_detail;
    private View rel_push, viewNickname, viewPwd, viewAppSet, viewAccountSet,
            viewStyle, viewStyleDesp, viewElecSetBar, view_lede_cb, view_ledmode, view_led_list
            ,paraAdjustTop, vBottomDetect, vBottomFull;
    private SoundUtls soundUtls;
    /**
     * Device the screen shows, or null; getDevInfo clears and reloads it, so handlers that depend
     * on the online state reload it first.
     */
    private DevInfo dev = null;
    /**
     * Electricity API taken from wuDev for the current device; when it is non-null the peak and
     * valley time labels are filled and the electricity rows may be shown.
     */
    private ElecApi elecObj = null;
    /**
     * Device type class chosen by ShareData for dev; setViewVisibility picks its device layout
     * branch by testing this with instanceof.
     */
    private WuDev wuDev;
    /**
     * Handle from the launching intent's extras; 0, which is also the value when no extra is
     * given, selects the phone-user layout, and any other value selects a device layout.
     */
    private int handle = 0;
    /**
     * Handle passed to SplashActivity when the app restarts; it is set in initView, and when it is
     * 0 the language handlers send handle instead.
     */
    private int phoneUserHandle;
    private Bundle Extras;
    /**
     * Lamp power-on state read from the device info in getDevInfo, or created on the first regain
     * click; its valid flag decides whether the regain row is shown.
     */
    private LedeLedOnStat ledOnStat;
    private DetectHelper detectHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取传递过来的值
        Extras = this.getIntent().getExtras();
        // Without extras, handle stays 0 and the screen opens as the phone user's settings.
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
        }
        setContentView(R.layout.sys_settings);
        setTitleVisibility(true);
        setTitle(getString(R.string.sys_settings_title));

        getDevInfo();
        // Created after getDevInfo and before initView, because setViewVisibility calls
        // hasNewVersion on it.
        appUpgradeHelper = new AppUpgradeHelper(this, true);

        // The check boxes and selectors used below are looked up in initSubView, so they must
        // already be bound here; cbPush is left untouched when no device was found.
        cbSound.setChecked(ConfigUtils.getSoundEnable());
        cbViabate.setChecked(ConfigUtils.getViabrateEnable());
        if (dev != null)
            cbPush.setChecked(ConfigUtils.getPushEnable(MyUtils.FormatSn(dev.sn)));
        // Shows the mark beside the stored unit; any stored value other than centigrade shows the
        // Fahrenheit mark.
        if (Config.getInstance(this).getTempUnit() == Config.TEMP_UINT_CENTI) {
            //摄氏度
            tempCentiSelector.setVisibility(View.VISIBLE);
            tempFahSelector.setVisibility(View.GONE);
        } else {
            tempCentiSelector.setVisibility(View.GONE);
            tempFahSelector.setVisibility(View.VISIBLE);
        }
        // Both helpers must exist before initView, which loads the default sound pool and applies
        // the current sound and vibrate flags.
        soundUtls = new SoundUtls();
        detectHelper = new DetectHelper(this);

        initView();
    }

    /**
     * Tints the right-arrow icons of the peak, valley, adjust and style rows with main_color; it
     * is called from initSubView.
     */
    private void setRightArrowColor() {
        ImageView imgPeak = (ImageView) findViewById(R.id.img_peak_right);
        imgPeak.setColorFilter(main_color);
        ImageView imgValley = (ImageView) findViewById(R.id.img_valley_right);
        imgValley.setColorFilter(main_color);
        ImageView imgAdjust = (ImageView) findViewById(R.id.img_adjust_right);
        imgAdjust.setColorFilter(main_color);
        ImageView imgStyle = (ImageView) findViewById(R.id.img_style_right);
        imgStyle.setColorFilter(main_color);
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        // Looks up every view the screen uses, tints the icons with main_color, gives rows the
        // white click style and registers the clickable ones, whose ids are then matched in
        // baseViewOnClickListerCallBack.
        rel_push = findViewById(R.id.rel_push);
        img_nickname = (ImageView) findViewById(R.id.img_nickname);
        img_pwd = (ImageView) findViewById(R.id.img_pwd);
        img_info = (ImageView) findViewById(R.id.img_info);
        img_sound = (ImageView) findViewById(R.id.img_sound);
        img_viabate = (ImageView) findViewById(R.id.img_viabate);
        img_push = (ImageView) findViewById(R.id.img_push);

        img_nickname.setColorFilter(main_color);
        img_pwd.setColorFilter(main_color);
        img_info.setColorFilter(main_color);
        img_sound.setColorFilter(main_color);
        img_viabate.setColorFilter(main_color);
        img_push.setColorFilter(main_color);

        cbLedSet = (CheckBox) findViewById(R.id.cb_eb_led);
        cbSound = (CheckBox) findViewById(R.id.cb_sound);
        cbViabate = (CheckBox) findViewById(R.id.cb_viabate);
        cbPush = (CheckBox) findViewById(R.id.cb_push);

        viewCn = (ImageView) findViewById(R.id.img_lan_cn);
        viewEn = (ImageView) findViewById(R.id.img_lan_en);
        viewFr = (ImageView) findViewById(R.id.img_lan_fr);
        viewNickname = (View) findViewById(R.id.rel_nickname);
        viewPwd = (View) findViewById(R.id.rel_pwd);
        viewAppSet = findViewById(R.id.ll_app_set);
        viewAccountSet = findViewById(R.id.ll_accout_set);
        viewStyle = findViewById(R.id.ll_style_control);
        ivColodTheme = (ImageView) findViewById(R.id.iv_theme_cold);
        ivWarmTheme = (ImageView) findViewById(R.id.iv_theme_warm);
        viewStyleDesp = findViewById(R.id.tl_theme_container);
        viewElecSetBar = findViewById(R.id.view_elec_top_bar);
        tempSetLayout = (RelativeLayout) findViewById(R.id.rel_temp_unit_set);

        tempCentiLayout = (RelativeLayout) findViewById(R.id.rel_temp_centi);
        tempCentiImg = (ImageView) findViewById(R.id.img_temp_centi_logo);
        tempCentiSelector = (ImageView) findViewById(R.id.img_temp_centi_set);
        tempFahLayout = (RelativeLayout) findViewById(R.id.rel_temp_fah);
        tempFahImg = (ImageView) findViewById(R.id.img_temp_fah_logo);
        tempFahSelector = (ImageView) findViewById(R.id.img_temp_fah_set);
        txtvPeakSetBar = (TextView) findViewById(R.id.txtv_peak_time);
        txtvValleySetBar = (TextView) findViewById(R.id.txtv_valley_time);
        relFeedbackTitle = (RelativeLayout) findViewById(R.id.ll_style_control_);
        relSound = (RelativeLayout) findViewById(R.id.rel_sound);
        relVibrate = (RelativeLayout) findViewById(R.id.rel_viabate);
        relAccountInfo = (RelativeLayout) findViewById(R.id.rel_account_title);
        tempCentiImg.setColorFilter(main_color);
        tempFahImg.setColorFilter(main_color);
        tempCentiSelector.setColorFilter(main_color);
        tempFahSelector.setColorFilter(main_color);
        electicPeak = (RelativeLayout) findViewById(R.id.rel_elec_peak_setting);
        electicValley = (RelativeLayout) findViewById(R.id.rel_elec_valley_setting);
        imgPeak = (ImageView) findViewById(R.id.img_peak_icon);
        imgValley = (ImageView) findViewById(R.id.img_valley_icon);

        View view = findViewById(R.id.rel_info);
        relLang = (RelativeLayout) findViewById(R.id.rel_lang);
        relLangCn = (RelativeLayout) findViewById(R.id.rel_lang_cn);
        relLangEn = (RelativeLayout) findViewById(R.id.rel_lang_en);
        relLangFr = (RelativeLayout) findViewById(R.id.rel_lang_fr);
        View themeBlueView = findViewById(R.id.rl_theme_blue);
        View themeRedView = findViewById(R.id.rl_theme_red);
        view_lede_cb = findViewById(R.id.rel_eb_led);
        view_ledmode = findViewById(R.id.linearlayout_ledmode_title);
        view_led_list = findViewById(R.id.linearlayout_ledmode_list);
        View ledModeItem1View = findViewById(R.id.linearlayout_ledmode_item1);
        View ledModeItem2View = findViewById(R.id.linearlayout_ledmode_item2);
        View ledModeItem3View = findViewById(R.id.linearlayout_ledmode_item3);
        ledmodeSelectVal = (TextView) findViewById(R.id.view_air_led_mode_val);
        ledModeImgOn = (ImageView) findViewById(R.id.img_air_led_mode_on);
        ledModeImgOff = (ImageView) findViewById(R.id.img_air_led_mode_off);
        ledModeImgSmart = (ImageView) findViewById(R.id.img_air_led_mode_smart);
        rel_upgrade = (RelativeLayout) findViewById(R.id.rel_upgrade);
        rel_upgrade_detail = (RelativeLayout) findViewById(R.id.rel_upgrade_detail);
        // txt_version and img_upgrade_new are the static fields; assigning them here points the
        // upgrade callback at this instance's views.
        txt_version = (TextView) findViewById(R.id.txt_version);
        img_upgrade = (ImageView) findViewById(R.id.img_upgrade);
        img_upgrade_new = (ImageView) findViewById(R.id.img_upgrade_new);

        // Detect rows; setViewVisibility shows them only for the phone user when Config reports
        // isWujia, and initView and onClickDetect then show or hide the put and network rows.
        relDetect = (RelativeLayout) findViewById(R.id.rel_detect);
        relDetectPower = (RelativeLayout) findViewById(R.id.rel_detect_power);
        relDetectPut = (RelativeLayout) findViewById(R.id.rel_detect_put);
        relDetectNetwork = (RelativeLayout) findViewById(R.id.rel_detect_network);
        cbDetectPower = (CheckBox) findViewById(R.id.cb_detect);
        vBottomFull = findViewById(R.id.view_bottom_full);
        vBottomDetect = findViewById(R.id.view_bottom_detect_power);
        ivDetect = (ImageView) findViewById(R.id.img_detect);
        ivDetect.setColorFilter(main_color);
        ivDetectFile = (ImageView) findViewById(R.id.img_detect_file);
        ivDetectFile.setColorFilter(main_color);
        ivDetectPut = (ImageView) findViewById(R.id.img_detect_put);
        ivDetectPut.setColorFilter(main_color);

        /* 绑定样式 */
        AppStyleManager.setClickWhiteSelectorStyle(this, view_ledmode);
        AppStyleManager.setClickWhiteSelectorStyle(this, ledModeItem1View);
        AppStyleManager.setClickWhiteSelectorStyle(this, ledModeItem2View);
        AppStyleManager.setClickWhiteSelectorStyle(this, ledModeItem3View);
        viewCn.setColorFilter(main_color);
        viewEn.setColorFilter(main_color);
        viewFr.setColorFilter(main_color);
        imgPeak.setColorFilter(main_color);
        imgValley.setColorFilter(main_color);
        img_upgrade.setColorFilter(main_color);
        ledModeImgOn.setColorFilter(main_color);
        ledModeImgOff.setColorFilter(main_color);
        ledModeImgSmart.setColorFilter(main_color);

        paraAdjustTop = findViewById(R.id.view_para_top_bar);
        paraAdjust = (RelativeLayout) findViewById(R.id.parameter_adjust_setting);
        imgParaAdjust = (ImageView) findViewById(R.id.img_adjust_icon);
        imgParaAdjust.setColorFilter(main_color);

        // The regain row is shown only in the LedeLightDev branch of setViewVisibility, and only
        // when a valid ledOnStat was read.
        ledRegainSetting = (RelativeLayout) findViewById(R.id.led_regain_setting);
        cbLedRegain = (CheckBox) findViewById(R.id.cb_led_regain);

        setRightArrowColor();

        AppStyleManager.setClickWhiteSelectorStyle(this, viewNickname);
        AppStyleManager.setClickWhiteSelectorStyle(this, viewPwd);
        AppStyleManager.setClickWhiteSelectorStyle(this, viewAccountSet);
        AppStyleManager.setClickWhiteSelectorStyle(this, viewStyle);
        AppStyleManager.setClickWhiteSelectorStyle(this, view);
        AppStyleManager.setClickWhiteSelectorStyle(this, relLangFr);
        AppStyleManager.setClickWhiteSelectorStyle(this, electicPeak);
        AppStyleManager.setClickWhiteSelectorStyle(this, electicValley);
        AppStyleManager.setClickWhiteSelectorStyle(this, paraAdjust);

        // Only the views registered here are dispatched by id; the LED mode title and items
        // receive a click style above but are not registered.
        setSubViewOnClickListener(viewNickname);
        setSubViewOnClickListener(viewPwd);
        setSubViewOnClickListener(view);
        setSubViewOnClickListener(cbSound);
        setSubViewOnClickListener(cbViabate);
        setSubViewOnClickListener(cbPush);
        setSubViewOnClickListener(relLangCn);
        setSubViewOnClickListener(relLangEn);
        setSubViewOnClickListener(relLangFr);
        setSubViewOnClickListener(themeBlueView);
        setSubViewOnClickListener(themeRedView);
        setSubViewOnClickListener(tempCentiLayout);
        setSubViewOnClickListener(tempFahLayout);
        setSubViewOnClickListener(electicPeak);
        setSubViewOnClickListener(electicValley);
        setSubViewOnClickListener(paraAdjust);
        // This is the same view as cbLedSet, looked up again by its id.
        setSubViewOnClickListener(findViewById(R.id.cb_eb_led));

        setSubViewOnClickListener(rel_upgrade_detail);
        setSubViewOnClickListener(cbDetectPower);
        setSubViewOnClickListener(ivDetectPut);
        setSubViewOnClickListener(cbLedRegain);
        setSubViewOnClickListener(relDetectNetwork);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        // Dispatches on the clicked view's id after the base class has seen the click; ids not
        // listed here fall through with no action.
        int resId = view.getId();
        if (resId == R.id.rel_nickname) {// 修改昵称
            ChangeNickName();
        } else if (resId == R.id.rel_pwd) {// 修改密码
            ChangePwd();
        } else if (resId == R.id.rel_info) {// 查看设备信息
            onClickInfo();
        } else if (resId == R.id.cb_sound) {// 声音提示
            onClickSound();
        } else if (resId == R.id.cb_viabate) {// 震动
            onClickViabate();
        } else if (resId == R.id.cb_push) {
            onClickPush();
        } else if (resId == R.id.rel_lang_cn) {// 改为中文
            onClickLangCn();
        } else if (resId == R.id.rel_lang_en) {// 改为英文
            onClickLangEn();
        } else if (resId == R.id.rel_lang_fr) {// 改为法文
            onClickLangFr();
        } else if (resId == R.id.rl_theme_blue) {// 蓝色风格
            onClickStyleCold();
        } else if (resId == R.id.rl_theme_red) {// 红色风格
            onClickStyleOrg();
        } else if (resId == R.id.rel_temp_centi) {//摄氏度
            onClickTempCenti();
        } else if (resId == R.id.rel_temp_fah) {//华氏度
            onClickTempFah();
        } else if (resId == R.id.rel_elec_peak_setting) {//峰段时段控制
            onClickPeakSet();
        } else if (resId == R.id.rel_elec_valley_setting) {//谷段时段控制
            onClickValleySet();
        } else if (resId == R.id.parameter_adjust_setting) {//参数校准
            onClickParaAdjustSet();
        } else if (resId == R.id.cb_eb_led) { // 插座指示灯
            onClickLedCheckBox(view);
        } else if(resId == R.id.rel_upgrade_detail){// 检查应用更新
            onClickAppUpgrade();
        } else if (resId == R.id.cb_detect) {
            onClickDetect();
        } else if (resId == R.id.img_detect_put) {
            onClickDetectPut();
        } else if (resId == R.id.cb_led_regain) {
            onClickLedRegain();
        } else if (resId == R.id.rel_detect_network) {
            onClickDetectNetwork();
        }
    }

    private void onClickDetect() {
        boolean val = cbDetectPower.isChecked();
        // Sends the check box state to the library debug switch along with the fixed argument
        // 0x200000. A non-zero result shows the library error and stores the flag as false;
        // otherwise the new state is stored.
        int rst = CLib.ClDevndDebugSet(val, 0x200000);
        if (rst != 0) {
            CLib.showRSErro(this, rst);
            ConfigUtils.setDetectEnable(false);
        } else {
            ConfigUtils.setDetectEnable(val);
        }
        // The put and network rows and the matching bottom divider follow the check box state.
        if (val) {
            relDetectPut.setVisibility(View.VISIBLE);
            relDetectNetwork.setVisibility(View.VISIBLE);
            vBottomFull.setVisibility(View.GONE);
            vBottomDetect.setVisibility(View.VISIBLE);
        } else {
            relDetectPut.setVisibility(View.GONE);
            relDetectNetwork.setVisibility(View.GONE);
            vBottomFull.setVisibility(View.VISIBLE);
            vBottomDetect.setVisibility(View.GONE);
        }
    }

    private void onClickDetectPut() {
        SystemInfo systemInfo = SystemInfo.getInstance();
        // Nothing is posted while the network state is disabled; a non-null Wi-Fi SSID counts as
        // being on Wi-Fi, and that flag goes to DetectHelper.
        if (SystemInfo.NET_STATE_DISABLED != systemInfo.netState) {
            boolean isWifi = systemInfo.wifiSSID != null;
            detectHelper.post(isWifi);
        }
    }

    private void onClickDetectNetwork() {
        startActivity(new Intent(this, DetectActivity.class));
    }

    private void onClickLedRegain() {
        // Reuses the state read from the lamp in getDevInfo, so its other fields go back
        // unchanged; a new object is made only when none was read.
        if (ledOnStat == null) {
            ledOnStat = new LedeLedOnStat();
        }
        ledOnStat.enable = cbLedRegain.isChecked();
        if (ledOnStat.enable) {
            ledOnStat.type = LedeLedOnStat.TYPE_ON_STAT_OFF;
        } else {
            ledOnStat.type = LedeLedOnStat.TYPE_ON_STAT_ON;
        }
        // The whole object, with enable and type taken from the check box, is sent for this
        // screen's handle, and no result is checked.
        CLib.ClLEDEOnStateConfig(handle, ledOnStat);
    }

    private void setViewVisibility() {
        //隐藏掉一些特殊的设置
        viewStyle.setVisibility(View.GONE);
        viewStyleDesp.setVisibility(View.GONE);
        relAccountInfo.setVisibility(View.GONE);
        viewNickname.setVisibility(View.GONE);
        viewPwd.setVisibility(View.GONE);
        // Phone-user layout: app settings with sound, vibrate, temperature and language rows, and
        // no push, electricity or calibration rows.
        if (handle == 0) {//手机用户
            viewAccountSet.setVisibility(View.GONE);
            viewAppSet.setVisibility(View.VISIBLE);
            relFeedbackTitle.setVisibility(View.VISIBLE);
            relSound.setVisibility(View.VISIBLE);
            relVibrate.setVisibility(View.VISIBLE);
            rel_push.setVisibility(View.GONE);
            tempSetLayout.setVisibility(View.VISIBLE);
            tempCentiLayout.setVisibility(View.VISIBLE);
            tempFahLayout.setVisibility(View.VISIBLE);
            viewElecSetBar.setVisibility(View.GONE);
            electicPeak.setVisibility(View.GONE);
            electicValley.setVisibility(View.GONE);
            paraAdjustTop.setVisibility(View.GONE);
            paraAdjust.setVisibility(View.GONE);
            relLang.setVisibility(View.VISIBLE);
            relLangCn.setVisibility(View.VISIBLE);
            relLangEn.setVisibility(View.VISIBLE);
            // The detect rows appear only in this phone-user branch when Config reports isWujia;
            // initView may hide the put and network rows again.
            if (Config.getInstance(this).isWujia()) {
                relDetect.setVisibility(View.VISIBLE);
                relDetectPower.setVisibility(View.VISIBLE);
                relDetectPut.setVisibility(View.VISIBLE);
                relDetectNetwork.setVisibility(View.VISIBLE);
            }
        } else {//设备用户
            // Device layouts choose one branch by wuDev's type class, and a null wuDev falls to
            // the last branch. PDCJcxDev shows push, peak, valley and calibration rows, but no
            // sound, vibrate, temperature or language rows.
            if (wuDev != null && wuDev instanceof PDCJcxDev) {
                viewAppSet.setVisibility(View.VISIBLE);
                relFeedbackTitle.setVisibility(View.VISIBLE);
                relSound.setVisibility(View.GONE);
                relVibrate.setVisibility(View.GONE);
                rel_push.setVisibility(View.VISIBLE);
                tempSetLayout.setVisibility(View.GONE);
                tempCentiLayout.setVisibility(View.GONE);
                tempFahLayout.setVisibility(View.GONE);
                viewElecSetBar.setVisibility(View.VISIBLE);
                electicPeak.setVisibility(View.VISIBLE);
                electicValley.setVisibility(View.VISIBLE);
                isShowParaAdjust();
                relLang.setVisibility(View.GONE);
                relLangCn.setVisibility(View.GONE);
                relLangEn.setVisibility(View.GONE);
            } else if (wuDev != null && wuDev instanceof WunengSaudiDev) {
                viewAppSet.setVisibility(View.GONE);
                isShowParaAdjust();
            } else if (wuDev != null && wuDev instanceof LedeLightDev) {
                viewAppSet.setVisibility(View.GONE);
                isShowParaAdjust();
                paraAdjustTop.setVisibility(View.VISIBLE);
                ledRegainSetting.setVisibility(View.VISIBLE);
                if (ledOnStat != null && ledOnStat.valid) {
                    paraAdjustTop.setVisibility(View.VISIBLE);
                    ledRegainSetting.setVisibility(View.VISIBLE);
                    cbLedRegain.setChecked(ledOnStat.enable);
                } else {
                    paraAdjustTop.setVisibility(View.GONE);
                    ledRegainSetting.setVisibility(View.GONE);
                }
            } else {
                // Other devices: the app-settings block can appear only when an electricity API
                // exists and the interface language is Chinese.
                if (elecObj != null) {
                    // 目前只有中文才显示
                    if (LanguageManager.getInstance().isLanguage(
                            LanguageManager.LanguageId.LANG_ZH)) {
                        viewAppSet.setVisibility(View.VISIBLE);
                        relFeedbackTitle.setVisibility(View.GONE);
                        relSound.setVisibility(View.GONE);
                        relVibrate.setVisibility(View.GONE);
                        rel_push.setVisibility(View.GONE);
                        tempSetLayout.setVisibility(View.GONE);
                        tempCentiLayout.setVisibility(View.GONE);
                        tempFahLayout.setVisibility(View.GONE);
                        int elecVisible = View.GONE;
                        if(isSupportElec(elecObj)) {
                            elecVisible = View.VISIBLE;
                        }
                        viewElecSetBar.setVisibility(elecVisible);
                        electicPeak.setVisibility(elecVisible);
                        electicValley.setVisibility(elecVisible);
                        // viewAppSet is set again from elecVisible, so the block shown a few lines
                        // above disappears when isSupportElec returns false.
                        viewAppSet.setVisibility(elecVisible);
                        isShowParaAdjust();
                        relLang.setVisibility(View.GONE);
                        relLangCn.setVisibility(View.GONE);
                        relLangEn.setVisibility(View.GONE);
                        relLangFr.setVisibility(View.GONE);
                    } else {
                        viewAppSet.setVisibility(View.GONE);
                        isShowParaAdjust();
                    }
                } else {
                    viewAppSet.setVisibility(View.GONE);
                    isShowParaAdjust();
                }
            }
        }
        // These global checks run after the per-handle branches and override them; for example,
        // with only one supported language every language row is hidden, whichever branch showed
        // it.
        if (ConfigUtils.languageManager.getSupportLanguages().size() <= 1) {
            //只支持一个语言，则隐藏语言设置
            relLang.setVisibility(View.GONE);
            relLangCn.setVisibility(View.GONE);
            relLangEn.setVisibility(View.GONE);
            relLangFr.setVisibility(View.GONE);
        }
        // This runs after the single-language check, so the French row shows whenever French is
        // supported, even if the other language rows were just hidden.
        if (LanguageManager.getInstance().isSupportLanguage(
                "fr")) {
            relLangFr.setVisibility(View.VISIBLE);
        }
        // Config flags can hide the Chinese row and the temperature rows whatever the handle is.
        if (!ConfigUtils.is_support_chinese) {
            relLangCn.setVisibility(View.GONE);
        }
        if (!ConfigUtils.is_support_temp_set) {
            tempSetLayout.setVisibility(View.GONE);
            tempCentiLayout.setVisibility(View.GONE);
            tempFahLayout.setVisibility(View.GONE);
        }

        showEplugLed();

        // Upgrade rows appear only when the feature flag is on. The badge shows only when a
        // non-empty stored version exists and hasNewVersion accepts it; the label then reads V
        // followed by that stored string.
        if (ConfigUtils.is_support_app_upgrade) {
            rel_upgrade.setVisibility(View.VISIBLE);
            rel_upgrade_detail.setVisibility(View.VISIBLE);
            if (ConfigUtils.getAppNewVersion() == null
                    || ConfigUtils.getAppNewVersion().equals("")
                    || !appUpgradeHelper.hasNewVersion(ConfigUtils.getAppNewVersion())) {
                // 现版本已是最新,不提示检查新版本
                img_upgrade_new.setVisibility(View.INVISIBLE);
                txt_version.setText("");
            } else {
                // 提示更新新版本标识
                img_upgrade_new.setVisibility(View.VISIBLE);
                txt_version.setText("V" + ConfigUtils.getAppNewVersion());
            }
        }

        if (ConfigUtils.airplug_vendorid == "youtai") {
            relFeedbackTitle.setVisibility(View.GONE);
        }
    }

    private boolean isSupportElec(@NonNull ElecApi dev) {
        // Only AirPlug and CommUdpInfo carry a support flag; any other ElecApi type counts as
        // supporting electricity statistics.
        boolean retval = true;

        if (dev instanceof AirPlug) {
            retval = ((AirPlug) dev).is_support_elec_stat;
        } else if (dev instanceof CommUdpInfo) {
            retval = ((CommUdpInfo) dev).is_suppport_elec_stat;
        }

        return retval;
    }

    // 检查应用更新
    private void onClickAppUpgrade() {
        // No result is handled here; the badge and label are updated by AppUpgradeHandlerCallback
        // when an upgrade message reaches appUpgradeHandler.
        appUpgradeHelper.CheckNewVersion();
    }

    private void isShowParaAdjust() {
        // Shows or hides the calibration row and its top bar together; code that runs afterwards
        // may still change the shared top bar.
        if (isSupportParaAdjust()) {
            paraAdjustTop.setVisibility(View.VISIBLE);
            paraAdjust.setVisibility(View.VISIBLE);
        } else {
            paraAdjustTop.setVisibility(View.GONE);
            paraAdjust.setVisibility(View.GONE);
        }
    }

    private void showEplugLed() {
        // This only ever shows the LED row and its top bar; when dev, its eplug part or LED
        // control support is missing, their visibility is left as it was. The box is checked when
        // led_onoff is 1 and cleared for any other value.
        if (dev != null && dev.eplug != null && dev.eplug.is_support_ctrl_led) {
            view_lede_cb.setVisibility(View.VISIBLE);
            View topbarView = findViewById(R.id.view_led_topbar);
            topbarView.setVisibility(View.VISIBLE);
            cbLedSet.setChecked(dev.eplug.led_onoff == 1 ? true : false);
        }
    }

    /**
     * Public with a single View parameter, the form Android uses for click handlers named in a
     * layout; the three methods send modes 0, 1 and 2 to changeLedModeItem.
     */
    public void ChangeLedModeItemOff(View view) {
        changeLedModeItem((byte) 0);
    }

    public void ChangeLedModeItemOn(View view) {
        changeLedModeItem((byte) 1);
    }

    public void ChangeLedModeItemSmart(View view) {
        changeLedModeItem((byte) 2);
    }

    public void ledModeTitleClick(View view) {
        // Opens or folds the LED mode list; INVISIBLE counts as not visible, so it becomes
        // VISIBLE.
        if (view_led_list.getVisibility() == View.VISIBLE) {
            view_led_list.setVisibility(View.GONE);
        } else {
            view_led_list.setVisibility(View.VISIBLE);
        }
    }

    private void changeLedModeItem(byte mode) {
        // The mode view is refreshed to the requested mode after the call, whether or not the
        // library returned an error code.
        int rst = CLib.ClEbCtrlLedPower(handle, mode);
        if (rst != 0) {
            CLib.showRSErro(getBaseContext(), rst);
        }
        refreshLedSetView(mode);
    }

    private void refreshLedSetView(byte mode) {
        // Mode 0 marks off, 1 marks on, and any other value marks smart; for example, 2 and 5 both
        // select the smart text and mark.
        int select = R.string.v3_led_mode_smart;
        if (mode == 0) {
            select = R.string.v3_led_mode_off;
            ledModeImgOn.setVisibility(View.INVISIBLE);
            ledModeImgOff.setVisibility(View.VISIBLE);
            ledModeImgSmart.setVisibility(View.INVISIBLE);
        } else if (mode == 1) {
            select = R.string.v3_led_mode_on;
            ledModeImgOn.setVisibility(View.VISIBLE);
            ledModeImgOff.setVisibility(View.INVISIBLE);
            ledModeImgSmart.setVisibility(View.INVISIBLE);
        } else {
            select = R.string.v3_led_mode_smart;
            ledModeImgOn.setVisibility(View.INVISIBLE);
            ledModeImgOff.setVisibility(View.INVISIBLE);
            ledModeImgSmart.setVisibility(View.VISIBLE);
        }
        ledmodeSelectVal.setText(getString(select));
    }

    private boolean isSupportParaAdjust(){
        // Calibration needs an AirPlug part that supports parameter or room-temperature
        // adjustment; a null dev or airPlug means it is not supported.
        return dev != null && dev.airPlug != null && (dev.airPlug.is_support_param_ajust
                || dev.airPlug.is_support_room_temp_ajust);
    }

    private void initView() {
        // Visibility is decided first; the later steps only adjust the language mark, theme
        // images, user handle, sound flags, device icon and detect rows.
        setViewVisibility();
        // Marks the current language. French reuses the Chinese theme images, and any other
        // language leaves the marks and images as they are.
        if (LanguageManager.getInstance().isLanguage(
                LanguageManager.LanguageId.LANG_ZH)) {
            viewCn.setVisibility(View.VISIBLE);
            ivWarmTheme.setImageResource(R.drawable.aircon_theme_warm_cn);
            ivColodTheme.setImageResource(R.drawable.aircon_theme_cold_cn);
        } else if (LanguageManager.getInstance().isLanguage(
                LanguageManager.LanguageId.LANG_EN)) {
            viewEn.setVisibility(View.VISIBLE);
            ivWarmTheme.setImageResource(R.drawable.aircon_theme_warm_en);
            ivColodTheme.setImageResource(R.drawable.aircon_theme_cold_en);
        }else if (LanguageManager.getInstance().isLanguage(
                LanguageManager.LanguageId.LANG_FR)){
            viewFr.setVisibility(View.VISIBLE);
            ivWarmTheme.setImageResource(R.drawable.aircon_theme_warm_cn);
            ivColodTheme.setImageResource(R.drawable.aircon_theme_cold_cn);
        }

        // For a phone user opened with a device handle, the owning user's handle is looked up; if
        // that lookup fails, phoneUserHandle keeps its earlier value. In every other case it
        // copies handle.
        if (handle != 0 && isPhoneUser) {
            if (isPhoneUser) {
                UserInfo user = CLib.UserLookupbyDeviceHandle(this.handle);
                if (user != null) {
                    this.phoneUserHandle = user.UserHandle;
                }
            }
        } else {
            this.phoneUserHandle = handle;
        }

        // The sound and vibrate flags come from the check boxes, which onCreate filled from stored
        // preferences.
        soundUtls.initDefaultSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(cbSound.isChecked(),
                cbViabate.isChecked());
        if (wuDev != null) {
            img_info.setImageResource(wuDev.getDevIconRid());
        }
        cbDetectPower.setChecked(ConfigUtils.getDetectEnable());
        // The put and network rows are hidden for any device handle or while detection is off, and
        // shown only for the phone user with detection on; the bottom divider switches to match.
        if (handle != 0 || !cbDetectPower.isChecked()) {
            relDetectPut.setVisibility(View.GONE);
            relDetectNetwork.setVisibility(View.GONE);
            vBottomFull.setVisibility(View.VISIBLE);
            vBottomDetect.setVisibility(View.GONE);
        } else {
            relDetectPut.setVisibility(View.VISIBLE);
            relDetectNetwork.setVisibility(View.VISIBLE);
            vBottomFull.setVisibility(View.GONE);
            vBottomDetect.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the device each time the screen starts, so dev and the peak and valley labels
        // reflect the library after returning from other screens.
        getDevInfo();
    }

    /**
     * 按钮,修改昵称
     */
    protected void ChangeNickName() {
        // Nothing happens unless checkLoginType passes; the device is reloaded before the online
        // check, so the dialog opens only for a device that is currently online.
        if (DevInfo.checkLoginType(handle, this, getBaseContext())) {
            getDevInfo();
            if (dev == null || !dev.is_online) {
                showOfflineAlert();
                return;
            }
            this.modName(dev);
        }
    }

    /**
     * 修改名字
     */
    protected void modName(final DevInfo dev) {
        // A null dev does nothing. The edit box is pre-filled with the current nickname and
        // limited to max_user_name_len when library limits are known; OK goes to
        // NickNameConfirmListener, which sends the change for dev's handle.
        if (null != dev) {
            final CustomSlidDialog mod_dialog = CustomSlidDialog
                    .editDialog(this);
            if (null != dev.nickname && dev.nickname.length() > 0) {
                mod_dialog.setEditText(dev.nickname);
            }
            mod_dialog.setEditHintText(getString(R.string.hint_nickname));
            if (null != ConfigUtils.getCLibInfo()
                    && null != ConfigUtils.getCLibInfo().limit) {
                mod_dialog.addEditTextWatcher(new EditTextWatcher(ConfigUtils
                        .getCLibInfo().limit.max_user_name_len));
            }
            int txtColorId = getResources().getColor(R.color.foreground);
            mod_dialog.setTitleTextColor(AppStyleManager
                    .getStyleRGBColor(this));
            mod_dialog.setButtonTextColor(txtColorId);
            mod_dialog.setEditTextColor(txtColorId);
            mod_dialog.setCancelable(true);
            mod_dialog.setTitle(getString(R.string.slave_input_name));
            mod_dialog.setLineColor(AppStyleManager.getStyleRGBColor(this));
            mod_dialog.setDialogBackgound(getResources().getDrawable(
                    R.color.air_plug_dialog_dark_bg_li));
            mod_dialog
                    .setPositiveButton(
                            getString(R.string.common_ok),
                            new NickNameConfirmListener(this,
                                    mod_dialog, dev));
            /* 取消的响应事件 */
            mod_dialog.setNegativeButton(getString(R.string.common_cancle),
                    new CancelClickListener(this, mod_dialog));

            mod_dialog.show();
        }
    }

    /**
     * 显示离线弹框
     */
    private void showOfflineAlert() {
        AlertToast.showAlert(getBaseContext(),
                getString(R.string.sys_dev_offline));
    }

    /**
     * 修改密码需要跳到新页面，需要传递dev设备信息
     */
    protected void ChangePwd() {
        // Same login and online checks as ChangeNickName; the password screen receives the device
        // handle and dev_pwd set to true.
        if (DevInfo.checkLoginType(handle, this, getBaseContext())) {
            getDevInfo();
            if (dev == null || !dev.is_online) {
                showOfflineAlert();
                return;
            }
            Intent intent = new Intent(this, PhoneChangePwdActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("handle", dev.handle);
            bundle.putBoolean("dev_pwd", true);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 按钮,开关指示灯
     */
    public void onClickLedCheckBox(View view) {
        CheckBox checkBox = (CheckBox) view;
        boolean isChecked = checkBox.isChecked();
        // Checked sends 1 and unchecked sends 0; on error the library message is shown, but the
        // check box keeps its new state.
        byte mode = (byte) (isChecked ? 1 : 0);
        int rst = CLib.ClEbCtrlLedPower(handle, mode);
        if (rst != 0) {
            CLib.showRSErro(getBaseContext(), rst);
        }
    }

    /**
     * 按钮,查看设备信息
     */
    public void onClickInfo() {
        // The device is reloaded and must be online. Sub_type 16 and 27 open their own info
        // screens with identical extras, a JnbInternationalDev with an electricity API opens
        // UIHelper's device info page, and anything else opens the EPlug info page.
        getDevInfo();
        if (dev == null || !dev.is_online) {
            AlertToast
                    .showAlertCenter(this, getString(R.string.sys_dev_offline));
            return;
        }
        if (dev.sub_type == 16) {
            Intent intent = new Intent(this, DevInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("slave_name", dev.getShowNickorName());
            bundle.putInt("slave_handle", dev.handle);
            bundle.putLong("slave_sn", dev.sn);
            bundle.putInt("slave_type", dev.sub_type);
            bundle.putBoolean("isAirPlug", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (dev.sub_type == 27) {
            Intent intent = new Intent(this, PdcJCXInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("slave_name", dev.getShowNickorName());
            bundle.putInt("slave_handle", dev.handle);
            bundle.putLong("slave_sn", dev.sn);
            bundle.putInt("slave_type", dev.sub_type);
            bundle.putBoolean("isAirPlug", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (isEbJnbGlobalElec(dev.sub_type, dev.ext_type)) {
            UIHelper.showDeviceInfoActivity(this, dev, true);
        } else {
            UIHelper.showEPlugDevInfoPage(this, dev);
        }
    }

    private boolean isEbJnbGlobalElec(int subType, int extType) {
        // True when wuDev is a JnbInternationalDev and an electricity API was found for the
        // device.
        return wuDev != null && elecObj != null
                && wuDev instanceof JnbInternationalDev;
    }

    /**
     * 按钮,打开或关闭声音提示
     */
    public void onClickSound() {
        boolean toSet = cbSound.isChecked();
        // When sound is being turned on, vibration is switched off for one preview sound, so the
        // preview plays without vibrating. Both flags are then reapplied from the check boxes and
        // the choice is stored.
        if (toSet) {
            soundUtls.setSoundAndViabrate(cbSound.isChecked(), false);
            soundUtls.playSound(1);
        }
        soundUtls.setSoundAndViabrate(cbSound.isChecked(),
                cbViabate.isChecked());
        ConfigUtils.setSoundEnable(toSet);
    }

    /**
     * 按钮,打开或关闭震动提示
     */
    public void onClickViabate() {
        boolean toSet = cbViabate.isChecked();
        // Mirrors onClickSound: turning vibration on previews it with sound off, then both flags
        // are reapplied and the choice is stored.
        if (toSet) {
            soundUtls.setSoundAndViabrate(false, cbViabate.isChecked());
            soundUtls.playSound(1);
        }
        soundUtls.setSoundAndViabrate(cbSound.isChecked(),
                cbViabate.isChecked());
        ConfigUtils.setViabrateEnable(toSet);
    }

    public void onClickPush() {
        boolean toSet = cbPush.isChecked();
        // The push row is only shown for a PDCJcxDev device, but dev can be missing after a lookup.
        if (dev != null)
            ConfigUtils.setPushEnable(MyUtils.FormatSn(dev.sn), toSet);
    }

    public void onClickLangCn() {
        // Does nothing when Chinese is already active. Otherwise it stores and applies the
        // language, restarts through SplashActivity and closes this screen; for example, with
        // phoneUserHandle 0 and handle 12, the splash receives phoneuser_handle 12.
        if (!LanguageManager.getInstance().isLanguage(
                LanguageManager.LanguageId.LANG_ZH)) {
            ConfigUtils.setLanguage("zh");
            ConfigUtils.switchLanguage("zh", getBaseContext());
            Intent intent = new Intent();
            intent.putExtra("phoneuser_is_online", true);
            if (phoneUserHandle == 0) {
                intent.putExtra("phoneuser_handle", this.handle);
            } else {
                intent.putExtra("phoneuser_handle", phoneUserHandle);
            }
            intent.setClass(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void onClickLangFr() {
        // Same flow as onClickLangCn, using the French language code.
        if (!LanguageManager.getInstance().isLanguage(
                LanguageManager.LanguageId.LANG_FR)) {
            ConfigUtils.setLanguage("fr");
            ConfigUtils.switchLanguage("fr", getBaseContext());
            Intent intent = new Intent();
            intent.putExtra("phoneuser_is_online", true);
            if (phoneUserHandle == 0) {
                intent.putExtra("phoneuser_handle", this.handle);
            } else {
                intent.putExtra("phoneuser_handle", phoneUserHandle);
            }
            intent.setClass(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void onClickLangEn() {
        // Same flow as onClickLangCn, using the English language code.
        if (!LanguageManager.getInstance().isLanguage(
                LanguageManager.LanguageId.LANG_EN)) {
            ConfigUtils.setLanguage("en");
            ConfigUtils.switchLanguage("en", getBaseContext());
            Intent intent = new Intent();
            intent.putExtra("phoneuser_is_online", true);
            if (phoneUserHandle == 0) {
                intent.putExtra("phoneuser_handle", this.handle);
            } else {
                intent.putExtra("phoneuser_handle", phoneUserHandle);
            }
            intent.setClass(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void onClickStyleCold() {
        // Style 0 here and style 1 in onClickStyleOrg; choosing the active style does nothing, and
        // any other choice restarts the app through setAppStyle.
        if (AppStyleManager.appStyle != 0) {
            setAppStyle(0);
        }
    }

    public void onClickStyleOrg() {
        if (AppStyleManager.appStyle != 1) {
            setAppStyle(1);
        }
    }

    private void onClickTempCenti() {
        // Moves the selector mark and stores the unit in Config; the click sound plays under
        // whichever sound and vibrate flags were applied last.
        tempCentiSelector.setVisibility(View.VISIBLE);
        tempFahSelector.setVisibility(View.GONE);
        Config.getInstance(this).setTempUnit(Config.TEMP_UINT_CENTI);
        soundUtls.playSound(1);
    }

    private void onClickTempFah() {
        tempCentiSelector.setVisibility(View.GONE);
        tempFahSelector.setVisibility(View.VISIBLE);
        Config.getInstance(this).setTempUnit(Config.TEMP_UINT_FAH);
        soundUtls.playSound(1);
    }

    private void onClickPeakSet() {
        // Needs a non-null, online dev; the ElecSetUtils dialog gets this screen's handle, the
        // device sub_type and 1, where onClickValleySet passes 2.
        if (null != dev && dev.is_online) {
            new ElecSetUtils(this, handle, dev.sub_type, 1)
                    .show();
        } else {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        }
    }

    private void onClickValleySet() {
        if (null != dev && dev.is_online) {
            new ElecSetUtils(this, handle, dev.sub_type,
                    2).show();
        } else {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        }
    }

    // 参数校准
    private void onClickParaAdjustSet() {
        // Opens calibration with this screen's handle; no device or online check is made on this
        // path.
        Intent i = new Intent();
        i.putExtra("handle", handle);
        i.setClass(this, ParaAdjustActivity.class);
        startActivity(i);
    }

    private void setAppStyle(int styleId) {
        // Stores the style, finishes the activities tracked by ActivityManagement and starts
        // SplashActivity with a phoneuser_handle extra.
        ConfigUtils.setAppStyle(styleId);
        ActivityManagement.getInstance().finishAllActivity();
        Intent intent = new Intent();
        if (phoneUserHandle == 0) {
            intent.putExtra("phoneuser_handle", this.handle);
        } else {
            intent.putExtra("phoneuser_handle", phoneUserHandle);
        }
        intent.putExtra("phoneuser_handle", this.handle);
        intent.setClass(SystemSettingsActivity.this, SplashActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the sound pool loaded in initView and drops the reference.
        if (soundUtls != null) {
            soundUtls.release();
            soundUtls = null;
        }
    }

    /**
     * 获取用户信息和设备信息
     */
    private void getDevInfo() {
        // Cleared first, so a failed lookup leaves null rather than the previous device.
        dev = null;
        // When not a phone user, the handle names a user and the screen shows that user's master
        // device; a phone user's handle is looked up as a device directly.
        if (!isPhoneUser) {/* 根据设备句柄查找所属的用户信息 */
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(
                    handle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            }
        } else {/* 根据设备句柄查找设备信息 */
            dev = CLib.DevLookup(handle);
        }
        // If neither lookup finds a device, the handle may belong to a slave, and a virtual
        // DevInfo is built from the slave's device info.
        if (dev == null) {
            Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
            if (slave != null) {// 所属集中器
                dev = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
            }
        }
        // wuDev, elecObj and ledOnStat are updated only when a device was found, so they keep
        // earlier values otherwise; the type callback's result is used without a null check, so it
        // must return a type class for every found device.
        if (dev != null) {// 设备信息可能为空
            this.wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            this.elecObj = wuDev.getElecApi(dev);
            // The peak and valley labels are refreshed only when the device has an electricity
            // API.
            if (this.elecObj != null) {
                getAirplugTime(true);
                getAirplugTime(false);
            }
            // Only devices whose UDP info holds a LedeLampInfo provide a power-on state; other
            // devices keep any earlier ledOnStat.
            if (dev != null && dev.com_udp_info != null
                    && dev.com_udp_info.device_info != null
                    && dev.com_udp_info.device_info instanceof LedeLampInfo) {
                LedeLampInfo lampInfo = (LedeLampInfo) dev.com_udp_info.device_info;
                if (lampInfo != null) {
                    this.ledOnStat = lampInfo.on_stat;
                }
            }
        }
    }

    // 获取峰谷时间
    private void getAirplugTime(boolean fengOrgu) {
        // True fills the peak label and false the valley label; nothing changes when the device
        // has no statistics info.
        if (elecObj.getElecStatInfo() == null) {
            return;
        }
        int startMinute, endMinute;
        if (fengOrgu) {
            startMinute = elecObj.getElecStatInfo().peak_time.begin_minute;
            endMinute = elecObj.getElecStatInfo().peak_time.last_minute;
        } else {
            startMinute = elecObj.getElecStatInfo().valley_time.begin_minute;
            endMinute = elecObj.getElecStatInfo().valley_time.last_minute;
        }
        // begin_minute counts minutes from midnight and last_minute is added to it as a length.
        // For example, begin 1320 and last 480 give a start of 22:00 and an end of 1800 minutes,
        // so hour 30 becomes 6 and the label reads 22:00 - 06:00.
        int hourStart = startMinute / 60;
        int hourEnd = (endMinute + startMinute) / 60;
        int minuteStart = startMinute % 60;
        int minuteEnd = (endMinute + startMinute) % 60;
        // Hours from 24 to 47 wrap to 0 to 23 by a single subtraction.
        hourStart = hourStart >= 24 ? (hourStart - 24) : hourStart;
        hourEnd = hourEnd >= 24 ? (hourEnd - 24) : hourEnd;
        StringBuffer timeBuff = new StringBuffer();
        timeBuff.append(setStartTime(hourStart, minuteStart)).append(" - ")
                .append(setEndTime(hourEnd, minuteEnd));
        if (fengOrgu) {
            txtvPeakSetBar.setText(timeBuff);
        } else {
            txtvValleySetBar.setText(timeBuff);
        }
    }

    private StringBuffer setStartTime(int tStartH, int tStartM) {
        // Pads hour and minute to two digits; for example, (6, 5) gives 06:05 and (22, 30) gives
        // 22:30.
        StringBuffer startTime = new StringBuffer();
        if (tStartH < 10) {
            startTime.append("0").append(tStartH);
        } else {
            startTime.append(tStartH);
        }
        startTime.append(":");
        if (tStartM < 10) {
            startTime.append("0").append(tStartM);
        } else {
            startTime.append(tStartM);
        }
        return startTime;
    }

    private StringBuffer setEndTime(int tEndH, int tEndM) {
        // Same two-digit padding as setStartTime, used for the end of the range.
        StringBuffer endTime = new StringBuffer();
        if (tEndH < 10) {
            endTime.append("0").append(tEndH);
        } else {
            endTime.append(tEndH);
        }
        endTime.append(":");
        if (tEndM < 10) {
            endTime.append("0").append(tEndM);
        } else {
            endTime.append(tEndM);
        }
        return endTime;
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        // Logs every event, lets the base class handle it first, then reacts to the events listed
        // below; any other event is ignored here.
        Log.CLib.i(String
                .format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                        event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        switch (event) {
            // Event 4 reloads the device and reruns initView, so the whole layout follows the new
            // state.
            case 4:
                getDevInfo();
                initView();
                break;
            case 5://修改密码成功
                getDevInfo();
                AlertToast.showAlertCenter(this,
                        getString(R.string.sys_settings_pwd_ok));
                break;
            case 6://修改密码失败
                AlertToast.showAlertCenter(this,
                        getString(R.string.sys_settings_pwd_fail));
                break;
            case 7://修改名称成功
                getDevInfo();
                AlertToast.showAlertCenter(this,
                        getString(R.string.sys_settings_name_ok));
                break;
            // Event 8 leaves the error message to CLib, which receives callback_handle.
            case 8:
                CLib.showModifyNameDetailError(callback_handle);
                break;
            // Event 1201 reloads the device without a message; the remaining cases show a success
            // or failure toast for LED mode or name changes.
            case 1201:
                getDevInfo();
                break;
            case 1206:
                AlertToast.showAlertCenter(getBaseContext(),
                        getString(R.string.sys_settings_led_mode_ok));
                break;
            case 1214:
                AlertToast.showAlertCenter(getBaseContext(),
                        getString(R.string.sys_settings_name_ok));
                break;
            case 1254:
                AlertToast.showAlertCenter(getBaseContext(),
                        getString(R.string.sys_settings_led_mode_fail));
                break;
            case 1260:
                AlertToast.showAlertCenter(getBaseContext(),
                        getString(R.string.sys_settings_name_fail));
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
