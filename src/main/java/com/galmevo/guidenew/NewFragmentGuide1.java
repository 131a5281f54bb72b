/*
 * Builds one animated guide page in code. The layout's background container receives a phone
 * frame, a phone screen image, five device images and a styled description, each sized and placed
 * as a fraction of the screen. initResource picks the drawables, strings and keyword color that
 * the add methods read, so subclasses change the page by overriding it. startAnims hides the phone
 * image, the text and four device images, slides the LED image in, and resets a tick counter. A
 * Handler callback then reveals the rest on set ticks and stops the timer after the last. Only a
 * page with isFirstPager set starts this when its view is built.
 */
package com.galmevo.guidenew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

@SuppressLint({"NewApi","ResourceAsColor"})
public class NewFragmentGuide1 extends Fragment {

    // Screen size in pixels, read in initResource and used to scale every child.
    private int screenHeight;
    private int screenWidth;
    // Application context set in initResource; null until then, which isPageActive checks.
    public Context context;

    ImageView imgTempHum;
    ImageView imgInduction;
    ImageView imgPhoneMain;
    ImageView imgDoor;
    ImageView imgWukong;
    TextView tvDesc;
    private ImageView imgLed;

    // Resource ids and keyword color chosen in initResource; subclasses overwrite them after
    // calling super.
    public int imgLedId;
    public int imgPhoneId;
    public int imgWukongId;
    public int imgDoorId;
    public int devNameColor;
    public int guideDescId;
    public int devNameId;

    // Read in onCreateView: when true, the page starts its animations as soon as its view is
    // built.
    public boolean isFirstPager = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_new_guide, container, false);

        // Must be set before initSubView, because each add method appends to this container.
        lin_guide_bg = (RelativeLayout)view.findViewById(R.id.lin_guide_bg);

        System.gc();
        // initResource must run first, because the add methods read the context, screen size and
        // ids it sets.
        initResource();
        initSubView();
        if(isFirstPager) {
            startAnims();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initSubView() {
        // Children are added in this order and later ones draw on top, so the phone frame from
        // addPhone lies under the screen image from addPhoneImg.
        addPhone();
        addPhoneImg();
        addLedImg();
        addInductionImg();
        addTempHumImg();
        addDoorImg();
        addWokongImg();
        addTextView();
    }

    // True only while the fragment is attached and initResource has set context; startAnims does
    // nothing otherwise.
    protected final boolean isPageActive() {
        return (isAdded() && context != null);
    }
    public void startAnims() {
        if(!isPageActive()) return;
            // The LED image is left visible because it slides in at once below.
            imgPhoneMain.setVisibility(View.GONE);
            tvDesc.setVisibility(View.GONE);
            imgInduction.setVisibility(View.GONE);
            imgTempHum.setVisibility(View.GONE);
            imgDoor.setVisibility(View.GONE);
            imgWukong.setVisibility(View.GONE);

            // Resetting time restarts the reveal schedule in refreshAnimHandler from its first
            // tick.
            time = 0;
            mCountDownTimer.startSecondTimer();

            imgLed.startAnimation(GuideAnimUtils.buildInFromLeftAnim());

    }

    public void initResource() {
        context = CLibApplication.getAppContext();
        screenHeight = ScreenUtil.getScreenHeight();
        screenWidth = ScreenUtil.getScreenWidth();
        imgLedId = R.drawable.ic_guide_led;
        imgPhoneId = R.drawable.ic_guide_phone_img;
        imgWukongId = R.drawable.ic_guide_wukong;
        imgDoorId = R.drawable.ic_guide_door;
        guideDescId = R.string.str_guide_desc_1 ;
        devNameId = R.string.wukong_dev_desc;
        devNameColor = 0xff24ccbb;
    }

    private RelativeLayout lin_guide_bg;

    private void addPhone() {
        // Each size is a reference dimension divided by NewGuideMainActivity.width or height, then
        // multiplied by the real screen size. If the reference width were 1080 on a 720-pixel
        // screen, the width would be 926/1080*720, truncated to 617 px.
        float wScale = 926.0f/NewGuideMainActivity.width;
        float hScale = 926.0f/NewGuideMainActivity.height;
        float topScale = 502.0f/NewGuideMainActivity.height;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int)(wScale*screenWidth);
        layoutParams.height= (int)(hScale*screenHeight);
        layoutParams.topMargin = (int)(topScale*screenHeight);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_guide_phone);
        imageView.setLayoutParams(layoutParams);
        lin_guide_bg.addView(imageView);
    }

    private void addLedImg() {
        float wScale = 480.0f/NewGuideMainActivity.width;
        float hScale = 711.0f/NewGuideMainActivity.height;
        float topScale = 840.0f/NewGuideMainActivity.height;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int)(wScale*screenWidth);
        layoutParams.height= (int)(hScale*screenHeight);
        layoutParams.topMargin = (int)(topScale*screenHeight);
        // Pinned to the left edge, matching its slide-in from the left.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        imgLed = new ImageView(context);
        imgLed.setImageResource(imgLedId);
        imgLed.setLayoutParams(layoutParams);
        lin_guide_bg.addView(imgLed);
    }

    private void addInductionImg() {
        float wScale = 480.0f/NewGuideMainActivity.width;
        float hScale = 531.0f/NewGuideMainActivity.height;
        float topScale = 420.0f/NewGuideMainActivity.height;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int)(wScale*screenWidth);
        layoutParams.height= (int)(hScale*screenHeight);
        layoutParams.topMargin = (int)(topScale*screenHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        imgInduction = new ImageView(context);
        imgInduction.setImageResource(R.drawable.ic_guide_induction);
        imgInduction.setLayoutParams(layoutParams);
        lin_guide_bg.addView(imgInduction);
    }


    private void addTempHumImg() {
        float wScale = 960.0f/NewGuideMainActivity.width;
        float hScale = 380.0f/NewGuideMainActivity.height;
        float topScale = 830.0f/NewGuideMainActivity.height;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int)(wScale*screenWidth);
        layoutParams.height= (int)(hScale*screenHeight);
        layoutParams.topMargin = (int)(topScale*screenHeight);
        // Pinned to the right edge, matching its slide-in from the right.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        imgTempHum = new ImageView(context);
        imgTempHum.setImageResource(R.drawable.ic_guide_temphum);
        imgTempHum.setLayoutParams(layoutParams);
        lin_guide_bg.addView(imgTempHum);
    }

    private void addDoorImg() {
        float wScale = 960.0f/NewGuideMainActivity.width;
        float hScale = 358.0f/NewGuideMainActivity.height;
        float topScale = 1240.0f/NewGuideMainActivity.height;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int)(wScale*screenWidth);
        layoutParams.height= (int)(hScale*screenHeight);
        layoutParams.topMargin = (int)(topScale*screenHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        imgDoor = new ImageView(context);
        imgDoor.setImageResource(imgDoorId);
        imgDoor.setLayoutParams(layoutParams);
        lin_guide_bg.addView(imgDoor);
    }


    private void addWokongImg() {
        float wScale = 960.0f/NewGuideMainActivity.width;
        float hScale = 398.0f/NewGuideMainActivity.height;
        float topScale = 344.0f/NewGuideMainActivity.height;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int)(wScale*screenWidth);
        layoutParams.height= (int)(hScale*screenHeight);
        layoutParams.topMargin = (int)(topScale*screenHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        imgWukong = new ImageView(context);
        imgWukong.setImageResource(imgWukongId);
        imgWukong.setLayoutParams(layoutParams);
        lin_guide_bg.addView(imgWukong);
    }


    private void addPhoneImg() {
        // Same box as addPhone, so the screen image covers the frame exactly.
        float wScale = 926.0f/NewGuideMainActivity.width;
        float hScale = 926.0f/NewGuideMainActivity.height;
        float topScale = 502.0f/NewGuideMainActivity.height;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int)(wScale*screenWidth);
        layoutParams.height= (int)(hScale*screenHeight);
        layoutParams.topMargin = (int)(topScale*screenHeight);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        imgPhoneMain = new ImageView(context);
        imgPhoneMain.setImageResource(imgPhoneId);
        imgPhoneMain.setLayoutParams(layoutParams);
        lin_guide_bg.addView(imgPhoneMain);
    }


    private void addTextView() {
        // Text sizes are fractions of screen height: Chinese uses 76 and 128 reference units and
        // other languages use 68 and 120. When the screen height equals the reference height, the
        // Chinese keyword is 128 px.
        float scale = 76.0f/NewGuideMainActivity.height;
        float scale1 = 128.0f/NewGuideMainActivity.height;
        if(!LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {//不是中文
            scale = 68.0f/NewGuideMainActivity.height;
            scale1 = 120.0f/NewGuideMainActivity.height;
        }
        float bottomMarginScale = 560.0f/NewGuideMainActivity.height;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchored to the bottom, so the text sits 560 reference units above the bottom edge.
        layoutParams.bottomMargin = (int)(bottomMarginScale*screenHeight);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        tvDesc = new TextView(context);
        // The description string is expected to contain [@], where the device name is inserted and
        // styled.
        tvDesc.setText(GuideStringUtils.getGuideString(
                context.getResources().getString(guideDescId),
                (int)(scale*screenHeight),context.getResources().getString(devNameId),
                (int)(scale1*screenHeight),devNameColor));
        tvDesc.setLayoutParams(layoutParams);
        tvDesc.setGravity(Gravity.CENTER_HORIZONTAL);

        lin_guide_bg.addView(tvDesc);
    }



    // Built during field initialization, so it binds to the Looper of the thread that creates the
    // fragment. Each message adds one to time and acts only on ticks 2, 3, 5 and 11; other ticks
    // just count.
    private Handler refreshAnimHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            time++;
            switch (time) {
                case 2:
                    imgInduction.setVisibility(View.VISIBLE);
                    imgInduction.startAnimation(GuideAnimUtils.buildInFromLeftAnim());
                    break;
                case 3:
                    imgTempHum.setVisibility(View.VISIBLE);
                    imgTempHum.startAnimation(GuideAnimUtils.buildInFromRightAnim());
                    break;
                case 5:
                    imgDoor.setVisibility(View.VISIBLE);
                    imgDoor.startAnimation(GuideAnimUtils.buildInFromRightAnim());
                    imgWukong.setVisibility(View.VISIBLE);
                    imgWukong.startAnimation(GuideAnimUtils.buildInFromRightAnim());
                    break;
                case 11:
                    imgPhoneMain.setVisibility(View.VISIBLE);
                    imgPhoneMain.startAnimation(GuideAnimUtils.buildAlphaAnim());
                    tvDesc.setVisibility(View.VISIBLE);
                    tvDesc.startAnimation(GuideAnimUtils.buildTextViewAnim());
                    // Last step: stopping the timer ends the schedule, and a later startAnims
                    // resets time to run it again.
                    mCountDownTimer.stop();
                    break;
            }
            return true;
        }
    });

    // Declared after refreshAnimHandler, so that handler is already set when it is passed in here.
    TimeTriggerUtils mCountDownTimer = new TimeTriggerUtils(refreshAnimHandler, 100);

    // Tick counter for the reveal schedule, reset to 0 by startAnims.
    int time;
}
