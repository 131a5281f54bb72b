/*
 * Builds the third guide page in code and plays a timed entrance sequence over it. onCreateView
 * inflates a RelativeLayout container, initResource fills in the context, screen size and resource
 * ids, and initSubView adds each image and the caption, sized as fractions of the screen.
 * startAnims hides the animated views, resets the shared counter time and starts mCountDownTimer.
 * Each message the timer delivers to refreshAnimHandler bumps time and reveals the views due at
 * that count, and count 11 stops the timer. startAnims does nothing until onCreateView has set
 * context.
 */
package com.galmevo.guidenew;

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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.LanguageManager.LanguageId;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class NewFragmentGuide3 extends Fragment {

	private RelativeLayout lin_guide_bg;
	/**
	 * This is the application context, not the hosting activity. It is null until initResource
	 * runs, and isPageActive treats null as meaning the page is not built yet.
	 */
	public Context context;

	/**
	 * Real screen size in pixels from ScreenUtil, read in initResource; every add method
	 * multiplies its fractions by these values.
	 */
	private int screenHeight;
	private int screenWidth;

	/**
	 * Resource ids chosen in initResource and read by the add methods, so initResource must run
	 * before initSubView.
	 */
	public int imgLedId;
	public int imgPhoneId;
	public int imgDoorId;
	public int imgWukongId;

	public int devNameId;
	public int devNameColor;
	public int guideDescId;

	/**
	 * Views revealed by refreshAnimHandler. They are created by initSubView, so the handler and
	 * startAnims need onCreateView to have run first.
	 */
	ImageView imgInduction;
	ImageView imgTempHum;
	ImageView imgDoor;
	ImageView imgWukong;
	ImageView imgPhoneMain;

	private ImageView imgLed;
	TextView tvDesc;

	//用于循环触发的一个定时器
	TimeTriggerUtils mCountDownTimer ;

	/**
	 * Built with no Looper argument, so it runs on the looper of the thread that creates the
	 * fragment. Counts 1, 4 and 6 to 10 fall to default and change nothing, so they only space the
	 * reveals apart.
	 */
	private Handler refreshAnimHandler=new Handler(new Handler.Callback() {

		@SuppressWarnings("deprecation")
		@Override
		public boolean handleMessage(Message msg) {
			// startAnims resets time to 0, so the first message makes it 1.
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
			// Last step: the phone screen fades in with the caption. Stopping the timer here ends
			// the messages, so time never passes 11 during one run.
			case 11:
				imgPhoneMain.setVisibility(View.VISIBLE);
				imgPhoneMain.startAnimation(GuideAnimUtils.buildAlphaAnim());
				tvDesc.setVisibility(View.VISIBLE);
				tvDesc.startAnimation(GuideAnimUtils.buildTextViewAnim());
				//如果走到动画最后，那时应该结束了，就通知结束
				mCountDownTimer.stop();
				break;
			default:
				break;
			}
			return true;
		}
	}) ;
	/**
	 * Step counter shared by startAnims, which zeroes it, and the handler, which advances it.
	 */
	int time;

	/**
	 * Field initializers run before the constructor body, so refreshAnimHandler already exists
	 * when it is handed to the timer.
	 */
	public NewFragmentGuide3(){
		mCountDownTimer=new TimeTriggerUtils( refreshAnimHandler,100);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout only supplies the lin_guide_bg container; all content views are
		// added to it in code.
		View view = inflater.inflate(R.layout.frag_new_guide, container, false);
		lin_guide_bg = (RelativeLayout) view.findViewById(R.id.lin_guide_bg);

		System.gc();
		// initResource must come first because initSubView reads the context, the screen size and
		// the resource ids that it sets.
		initResource();
		initSubView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Children are added in this order, and a RelativeLayout draws later children over earlier
	 * ones. So the phone frame lies under the phone screen, and the caption is drawn last.
	 */
	private void initSubView() {
		addPhone();
		addPhoneImg();
		addLedImg();
		addInductionImg();
		addTempHumImg();
		addDoorImg();
		addWokongImg();
		addTextView();
	}
	/**
	 * True only once the fragment is attached and initResource has set context; before that the
	 * view fields are still null.
	 */
	protected final boolean isPageActive() {
		return isAdded() && context!=null ;
	}
	/**
	 * Can be called again to replay the sequence. It hides every view the handler reveals and
	 * zeroes time, so each run starts from step 1. imgLed stays visible and animates at once,
	 * before the first timer message.
	 */
	public void startAnims() {
		//需要先检查本页面的有效性
		if (!isPageActive()) {
			return ;
		}

		imgPhoneMain.setVisibility(View.GONE);
		tvDesc.setVisibility(View.GONE);

		imgInduction.setVisibility(View.GONE);
		imgTempHum.setVisibility(View.GONE);
		imgDoor.setVisibility(View.GONE);
		imgWukong.setVisibility(View.GONE);
		time = 0;
		//开启定时回调
		mCountDownTimer.startSecondTimer();
		//第一个先执行
		imgLed.startAnimation(GuideAnimUtils.buildInFromLeftAnim());
	}

	public void initResource() {
		context = CLibApplication.getAppContext();
		screenHeight = ScreenUtil.getScreenHeight();
		screenWidth = ScreenUtil.getScreenWidth();
		imgLedId = R.drawable.ic_guide_led;
		imgPhoneId = R.drawable.ic_guide_phone_img_3;
		imgDoorId = R.drawable.ic_guide_door_3;
		imgWukongId = R.drawable.ic_guide_wukong_2;
		guideDescId = R.string.str_guide_desc_3;
		devNameId = R.string.safe_dev_desc;
		devNameColor = -14112027;
	}

	// 绘制phone
	private void addPhone() {
		// Each dimension is a design size divided by the reference dimension in
		// NewGuideMainActivity, giving a fraction that is scaled below by the real screen width or
		// height.
		float imgWidth = 926 / NewGuideMainActivity.width;
		float imgHeight = 926 / NewGuideMainActivity.height;
		float imgTopMargin = 502 / NewGuideMainActivity.height;
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_lp.width = (int) (imgWidth * screenWidth);
		rl_lp.height = (int) (imgHeight * screenHeight);
		rl_lp.topMargin = (int) (imgTopMargin * screenHeight);
		// Same size, top margin and centring as addPhoneImg, so the two images overlap exactly.
		rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ImageView imgPhone = new ImageView(context);
		imgPhone.setImageResource(R.drawable.ic_guide_phone);
		imgPhone.setLayoutParams(rl_lp);
		lin_guide_bg.addView(imgPhone);
	}

	// 绘制led
	private void addLedImg() {
		float imgWidth = 480 / NewGuideMainActivity.width;
		float imgHeight = 711 / NewGuideMainActivity.height;
		float imgTopMargin = 840 / NewGuideMainActivity.height;
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_lp.width = (int) (imgWidth * screenWidth);
		rl_lp.height = (int) (imgHeight * screenHeight);
		rl_lp.topMargin = (int) (imgTopMargin * screenHeight);
		// Left-aligned like the induction image, but placed lower on the screen (top fraction 840
		// against 420).
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imgLed = new ImageView(context);
		imgLed.setImageResource(imgLedId);
		imgLed.setLayoutParams(rl_lp);
		lin_guide_bg.addView(imgLed);
	}

	// 绘制红外人体感应
	private void addInductionImg() {
		float imgWidth = 480 / NewGuideMainActivity.width;
		float imgHeight = 531 / NewGuideMainActivity.height;
		float imgTopMargin = 420 / NewGuideMainActivity.height;
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_lp.width = (int) (imgWidth * screenWidth);
		rl_lp.height = (int) (imgHeight * screenHeight);
		rl_lp.topMargin = (int) (imgTopMargin * screenHeight);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imgInduction = new ImageView(context);
		imgInduction.setImageResource(R.drawable.ic_guide_induction);
		imgInduction.setLayoutParams(rl_lp);
		lin_guide_bg.addView(imgInduction);
	}

	// 绘制温湿度
	private void addTempHumImg() {
		float imgWidth = 960 / NewGuideMainActivity.width;
		float imgHeight = 380 / NewGuideMainActivity.height;
		float imgTopMargin = 830 / NewGuideMainActivity.height;
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_lp.width = (int) (imgWidth * screenWidth);
		rl_lp.height = (int) (imgHeight * screenHeight);
		rl_lp.topMargin = (int) (imgTopMargin * screenHeight);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgTempHum = new ImageView(context);
		imgTempHum.setImageResource(R.drawable.ic_guide_temphum);
		imgTempHum.setLayoutParams(rl_lp);
		lin_guide_bg.addView(imgTempHum);
	}

	// 绘制door
	private void addDoorImg() {
		float imgWidth = 960 / NewGuideMainActivity.width;
		float imgHeight = 358 / NewGuideMainActivity.height;
		float imgTopMargin = 1240 / NewGuideMainActivity.height;
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_lp.width = (int) (imgWidth * screenWidth);
		rl_lp.height = (int) (imgHeight * screenHeight);
		rl_lp.topMargin = (int) (imgTopMargin * screenHeight);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgDoor = new ImageView(context);
		imgDoor.setImageResource(imgDoorId);
		imgDoor.setLayoutParams(rl_lp);
		lin_guide_bg.addView(imgDoor);
	}

	// 绘制wukong
	private void addWokongImg() {
		float imgWidth = 960 / NewGuideMainActivity.width;
		float imgHeight = 398 / NewGuideMainActivity.height;
		float imgTopMargin = 344 / NewGuideMainActivity.height;
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_lp.width = (int) (imgWidth * screenWidth);
		rl_lp.height = (int) (imgHeight * screenHeight);
		rl_lp.topMargin = (int) (imgTopMargin * screenHeight);
		// Right-aligned with a top fraction of 344, above the temperature image (830) and the door
		// image (1240) in the same column.
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgWukong = new ImageView(context);
		imgWukong.setImageResource(imgWukongId);
		imgWukong.setLayoutParams(rl_lp);
		lin_guide_bg.addView(imgWukong);
	}

	// 绘制手机
	private void addPhoneImg() {
		float imgWidth = 926 / NewGuideMainActivity.width;
		float imgHeight = 926 / NewGuideMainActivity.height;
		float imgTopMargin = 502 / NewGuideMainActivity.height;
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_lp.width = (int) (imgWidth * screenWidth);
		rl_lp.height = (int) (imgHeight * screenHeight);
		rl_lp.topMargin = (int) (imgTopMargin * screenHeight);
		rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imgPhoneMain = new ImageView(context);
		imgPhoneMain.setImageResource(imgPhoneId);
		imgPhoneMain.setLayoutParams(rl_lp);
		lin_guide_bg.addView(imgPhoneMain);
	}

	// 绘制描述
	private void addTextView() {
		// Text sizes are fractions of the reference height, turned into pixels with the real
		// screen height. Languages other than Chinese get smaller fractions: 68 and 120 instead of
		// 76 and 128.
		float desStrSize = 76 / NewGuideMainActivity.height;
		float devNameSize = 128 / NewGuideMainActivity.height;
		if(!LanguageManager.getInstance().isLanguage(LanguageId.LANG_ZH)){
			desStrSize = 68 / NewGuideMainActivity.height;
			devNameSize = 120 / NewGuideMainActivity.height;
		}
		float topMargin = 560 / NewGuideMainActivity.height;
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Despite the variable name, this is a margin from the bottom edge, because the view is
		// aligned to the parent bottom.
		rl_lp.bottomMargin = (int) (topMargin * screenHeight);
		rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tvDesc = new TextView(context);
		// The description and device-name strings go to GuideStringUtils with their pixel sizes
		// and devNameColor, and its result becomes the caption text.
		tvDesc.setText(GuideStringUtils.getGuideString(context.getResources().getString(guideDescId), (int)(desStrSize * screenHeight), 
				context.getResources().getString(devNameId), (int)(devNameSize * screenHeight), devNameColor));
		tvDesc.setLayoutParams(rl_lp);
		tvDesc.setGravity(Gravity.CENTER_HORIZONTAL);
		lin_guide_bg.addView(tvDesc);
	}
}
