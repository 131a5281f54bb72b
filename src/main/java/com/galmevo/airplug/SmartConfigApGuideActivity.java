/*
 * Runs a two-page setup diagnosis for a device type passed in by the caller, and returns the
 * user's choice as an activity result. Launch extras and resource values are loaded before the
 * layout is set, and initSubView builds the buttons, a blinking fade animation and the first page.
 * mPageStatus is the shared state: switchPageStatus sets it and updates the title, button texts
 * and center icon, while back handling, the button callback and onStart read it. On the LED page,
 * yes returns with startap set, and no moves to the WIFI page, which shows the ssid and password.
 * There, the positive button returns without startap and the negative button returns the finish
 * flag.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.GifMovieView;

/**
 * 智能配置诊断界面。
 */
public class SmartConfigApGuideActivity extends BaseActivity {

    /**
     * One params object, centered in its parent, is shared by the center icon and the GIF view;
     * each page rewrites its width and height before applying it.
     */
    private RelativeLayout.LayoutParams mCenterLayoutParam;
    private ViewGroup vgPageRoot;
    private TextView tvConfigDiagnosisTitle;
    private TextView tvConfigDiagnosisSsidPwdInfo;
    private GifMovieView gmvCenter;
    private ImageView imgvCenterIcon;
    private ImageView imgvCenterLed;

    private Button btnConfirm;
    private Button btnCancel;
    
    private int mCenterLedIconSize;
    private int mCenterWifiIconSize;
    private int mPositiveBtnNormalBgColor;
    private int mNegativeBtnNormalBgColor;
    private int mBtnPressedBgColor;
    private int mPosBtnLedPageText;
    private int mPosBtnWifiPageText;
    private int mNegBtnLedPageText;
    private int mNegBtnWifiPageText;

    
    /**
     * The two page states, 1 and 2, are only ever compared for equality.
     */
    private final int PAGE_STATUS_LED = 1;
    private final int PAGE_STATUS_WIFI = 1<<1;
    /**
     * Each fade takes 300 ms; with reverse and infinite repeat the LED image fades out and back in
     * every 600 ms.
     */
    private final int F_ANIM_DURATION = 300;
    private int mPageStatus = PAGE_STATUS_LED;
    private Animation mAlphaAnim;

    
    /**
     * 来自父界面的数据
     */
    private int mConfigDevType;
    private String mSsidStr;
    private String mPasswordStr;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getExtraData();
        initPageResource();
        
        setContentView(R.layout.activity_smart_config_guide);
    }

    
    @Override
    protected void initSubView() {
        super.initSubView();

        vgPageRoot = (ViewGroup) findViewById(R.id.config_dev_led_page);
        tvConfigDiagnosisTitle = (TextView) findViewById(R.id.txv_config_diagnosis_title);
        tvConfigDiagnosisSsidPwdInfo = (TextView) findViewById(R.id.txv_config_diagnosis_ssid_pwd);
        imgvCenterIcon = (ImageView) findViewById(R.id.imgv_config_diagnosis_center_ic);
        imgvCenterLed = (ImageView) findViewById(R.id.imgv_config_diagnosis_center_led);
        mCenterLayoutParam = new RelativeLayout.LayoutParams(imgvCenterIcon.getLayoutParams());
        mCenterLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        
        btnConfirm = (Button) findViewById(R.id.btn_config_positive);
        btnCancel = (Button) findViewById(R.id.btn_config_negative);
        setSubViewOnClickListener(btnConfirm);
        setSubViewOnClickListener(btnCancel);
        
        btnConfirm.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(0, 0,
                mBtnPressedBgColor, mPositiveBtnNormalBgColor));
        btnCancel.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(0, 0,
                mBtnPressedBgColor, mNegativeBtnNormalBgColor));
        

        // The fade is attached to the LED image and cancelled at once, so it plays only after
        // setDevAnim(true) restarts it.
        mAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
        mAlphaAnim.setRepeatMode(Animation.REVERSE);
        mAlphaAnim.setRepeatCount(Animation.INFINITE);
        mAlphaAnim.setDuration(F_ANIM_DURATION);
        imgvCenterLed.setAnimation(mAlphaAnim);
        mAlphaAnim.cancel();

        // The screen opens on the LED page with its animation running; onStart starts it again
        // whenever that page is shown.
        switchPageStatus(PAGE_STATUS_LED);
        setDevAnim(true);
    }

    
    @Override
    protected void onBackBtnClick() {
        // backPage returns false only on the LED page, so only then does the back button leave the
        // screen; on the WIFI page it returns to the LED page.
        if ( ! backPage() ) {
            super.onBackBtnClick();
        }
    }


    @Override
    public void onBackPressed() {
        if ( ! backPage() ) {
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        if ( mPageStatus == PAGE_STATUS_LED ) {
            setDevAnim(true);
        }
    }

    
    @Override
    protected void onStop() {
        super.onStop();

        // 不管是哪一页，都不需要播放动画了
        setDevAnim(false);
    }


    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        int viewId = v.getId();
        switch ( viewId ) {
            case R.id.btn_config_positive: {
                Intent iReturnData = new Intent();
                // Every positive result carries the device type; startap is added only from the
                // LED page. For type 3, yes on the LED page returns page 3 with startap true,
                // while try again on the WIFI page returns page 3 alone.
                iReturnData.putExtra("com.galmevo.config.diagnosis.page", mConfigDevType);
                // 当前为LED页面，需要开启softap配置
                if ( mPageStatus == PAGE_STATUS_LED ) {
                    iReturnData.putExtra("com.galmevo.config.diagnosis.startap", true);
                }
                setResult(Activity.RESULT_OK, iReturnData);
                finish();
                break;
            }
            case R.id.btn_config_negative: {
                // No on the LED page moves to the WIFI page and stops the fade; the WIFI page's
                // negative button returns only the finish flag, without the device type.
                if ( mPageStatus == PAGE_STATUS_LED ) {
                    switchPageStatus(PAGE_STATUS_WIFI);
                    setDevAnim(false);
                } else {
                    Intent iReturnData = new Intent();
                    iReturnData.putExtra("com.galmevo.config.diagnosis.finish", true);
                    setResult(Activity.RESULT_OK, iReturnData);
                    finish();
                }
                break;
            }
        }
    }


    /**
     * 初始化本页所有的资源，UI/文字
     */
    private void initPageResource() {
        Resources res = getResources();
        // The LED page and the WIFI page use different center icon sizes, both in pixels, applied
        // by the page setters.
        mCenterLedIconSize = res.getDimensionPixelSize(R.dimen.control_tv_center_bg);
        mCenterWifiIconSize = res.getDimensionPixelSize(R.dimen.control_large);
        mPositiveBtnNormalBgColor = res.getColor(R.color.main_blue);
        mNegativeBtnNormalBgColor = res.getColor(R.color.main_blue_light);
        mBtnPressedBgColor = res.getColor(R.color.main_blue_lighter);
        // These hold string resource ids, passed to setText(int) when the page changes.
        mPosBtnLedPageText = R.string.common_yes;
        mPosBtnWifiPageText = R.string.try_again;
        mNegBtnLedPageText = R.string.common_no;
        mNegBtnWifiPageText = R.string.smart_config_mode_change_negtivie;
    }

    
    /**
     * 获取启动本页传递的额外数据
     */
    private void getExtraData() {
        // The launching intent must carry extras. The device type defaults to 0, and a missing
        // ssid or password is appended as the text null on the WIFI page.
        Bundle bundle = getIntent().getExtras();
        mConfigDevType = bundle.getInt("com.galmevo.config.diagnosis.page", 0);
        mSsidStr = bundle.getString("ssid");
        mPasswordStr = bundle.getString("password");
    }

    
    /**
     * 回滚到上一页，即WIFI配置页回滚到LED配置页，LED页回滚到上一activity。
     * @return 回滚到上一页返回true，不回滚到上一页返回false。
     */
    private boolean backPage() {
        // Returns true only when it has moved from the WIFI page back to the LED page and
        // restarted the animation.
        boolean backPage = true;

        if ( mPageStatus == PAGE_STATUS_LED ) {
            backPage = false;
        } else {
            switchPageStatus(PAGE_STATUS_LED);
            setDevAnim(true);
        }

        return backPage;
    }


    /**
     * 打开/关闭(拔插)设备动画，有Movie时调用Movie的暂停风格，无时调用alpha切换形式。
     */
    private void setDevAnim(boolean on) {
        // The GIF view exists only after a type 1 LED page was shown; for other types the fade on
        // the LED image is used, and reset makes it restart from full opacity.
        if ( gmvCenter != null ) {
            gmvCenter.setPaused(!on);
        } else {
            if ( on ) {
                mAlphaAnim.reset();
                mAlphaAnim.start();
            } else {
                mAlphaAnim.cancel();
            }
        }
    }


    /**
     * 切换页面状态
     * @param pageStatus    具体页面状态，PAGE_STATUS_LED or PAGE_STATUS_WIFI
     */
    private void switchPageStatus(int pageStatus) {
        this.mPageStatus = pageStatus;
        // mPageStatus must be assigned before the title is built, since getDiagnosisTitleString
        // reads it.
        tvConfigDiagnosisTitle.setText(getDiagnosisTitleString());
        
        if ( mPageStatus == PAGE_STATUS_LED ) {
            tvConfigDiagnosisSsidPwdInfo.setVisibility(View.GONE);
            btnConfirm.setText(mPosBtnLedPageText);
            btnCancel.setText(mNegBtnLedPageText);
            setLedPageCenterIcon();
            // 设置本页标题
            setTitle(R.string.config_led_diag_page_title);
        } else if ( mPageStatus == PAGE_STATUS_WIFI ) {
            // The info text is the ssid label and ssid, a line break, then the password label and
            // password.
            StringBuilder builder = new StringBuilder();
            builder.append(getString(R.string.smart_config_null_pwd_msg_ssid)).append(mSsidStr)
                    .append("\n").append(getString(R.string.smart_config_pwd_msg_pwd_desp))
                    .append(mPasswordStr);
            tvConfigDiagnosisSsidPwdInfo.setText(builder);
            tvConfigDiagnosisSsidPwdInfo.setVisibility(View.VISIBLE);
            btnConfirm.setText(mPosBtnWifiPageText);
            btnCancel.setText(mNegBtnWifiPageText);
            setWifiPageCenterIcon();
            // 设置本页标题
            setTitle(R.string.config_other_diag_page_title);
        }
    }


    /**
     * LED页面中间的动画图标会有所变化，这里指定一下
     */
    private void setLedPageCenterIcon() {
        mCenterLayoutParam.width = mCenterLedIconSize;
        mCenterLayoutParam.height = mCenterLedIconSize;

        // 类型1使用Movie动画
        if ( mConfigDevType == 1 ) {
            if ( gmvCenter == null ) {
                gmvCenter = new GifMovieView(this);
                vgPageRoot.addView(gmvCenter, mCenterLayoutParam);
                // 设置动画资源
                gmvCenter.setMovieResource(R.drawable.config_dev_wukong_enhance);
            } else {
                gmvCenter.setVisibility(View.VISIBLE);
            }
            
            imgvCenterIcon.setVisibility(View.GONE);
            imgvCenterLed.setVisibility(View.GONE);
        } else {
            // Other types show the device icon and its LED image, both chosen by type.
            imgvCenterIcon.setLayoutParams(mCenterLayoutParam);
            imgvCenterIcon.setImageResource(getCenterDevImageId());
            imgvCenterLed.setImageResource(getCenterLedImageId());
            imgvCenterLed.setVisibility(View.VISIBLE);
        }
    }

    
    /**
     * WIFI页面中间的动画图标会有所变化，这里指定一下
     */
    private void setWifiPageCenterIcon() {
        // The WIFI page always shows the same wifi icon at its own size, and hides the LED image
        // and any GIF view.
        mCenterLayoutParam.width = mCenterWifiIconSize;
        mCenterLayoutParam.height = mCenterWifiIconSize;
        imgvCenterIcon.setLayoutParams(mCenterLayoutParam);
        imgvCenterIcon.setImageResource(R.drawable.config_diagnosis_wifi_ic);
        imgvCenterIcon.setVisibility(View.VISIBLE);
        imgvCenterLed.setVisibility(View.GONE);

        // Movie 直接给予不可见属性
        if ( gmvCenter != null ) {
            gmvCenter.setVisibility(View.GONE);
            gmvCenter.setPaused(false);
        }
    }


    /**
     * 获取诊断页面标题文字信息
     */
    private String getDiagnosisTitleString() {
        String title;
        if ( mPageStatus == PAGE_STATUS_LED ) {
            // 根据型号改变引导文字
            StringBuilder param = new StringBuilder();
            // Types 0 and 4 get the same red flicker wording; an unlisted type such as 2 leaves
            // param empty, so every XX in the template is removed. For type 3, each XX becomes the
            // green text followed by the flicker text.
            switch (mConfigDevType) {
                case 0:
                    param.append(getString(R.string.config_led_page_title_red))
                            .append(getString(R.string.config_led_page_title_flicker));
                    break;
                case 1:
                    param.append(getString(R.string.config_led_page_title_blue))
                            .append(getString(R.string.config_led_page_title_move));
                    break;
                case 3:
                    param.append(getString(R.string.config_led_page_title_green))
                            .append(getString(R.string.config_led_page_title_flicker));
                    break;
                case 4:
                    param.append(getString(R.string.config_led_page_title_red))
                            .append(getString(R.string.config_led_page_title_flicker));
                    break;
            }
            title = getString(R.string.config_led_page_title).replaceAll(
                    "XX", param.toString());
        } else {
            title = getString(R.string.config_confirm_pwd);
        }
        return title;
    }


    /**
     * 获取中心设备图标对应的资源id
     */
    private int getCenterDevImageId() {
        // Only types other than 1 reach this method; 0 and any unlisted type use the wukong image.
        int imageId = R.drawable.config_dev_wukong;
        switch (mConfigDevType) {
            case 0:
                imageId = R.drawable.config_dev_wukong;
                break;
            case 3:
                imageId = R.drawable.config_dev_wuneng;
                break;
            case 4:
                imageId = R.drawable.config_dev_gateway;
                break;
        }
        return imageId;
    }


    /**
     * 获取中心LED图标对应的资源id
     */
    private int getCenterLedImageId() {
        // Picked the same way as the device icon, so the LED image always matches it.
        int ledImageId = R.drawable.config_dev_wukong_led;
        switch (mConfigDevType) {
            case 0:
                ledImageId = R.drawable.config_dev_wukong_led;
                break;
            case 3:
                ledImageId = R.drawable.config_dev_wuneng_led;
                break;
            case 4:
                ledImageId = R.drawable.config_dev_gateway_led;
                break;
        }
        return ledImageId;
    }
}
