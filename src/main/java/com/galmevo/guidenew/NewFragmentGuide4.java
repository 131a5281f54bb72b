/*
 * Builds the fourth guide page, a house picture with device animations placed on it, and plays a
 * timed reveal. onCreateView creates the views and measures the usable screen height in
 * initSubview. onResume lays the views out each time through setLayoutparams, placing each device
 * by fractions of the house side. startAnims hides the animated views, zeroes the shared counter
 * time and starts mCountDownTimer. refreshAnimHandler advances time on each message: it opens the
 * door at 5, starts the four device animations at 9, and shows the caption and stops the timer at
 * 11.
 */
package com.galmevo.guidenew;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeTriggerUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class NewFragmentGuide4 extends Fragment {
	private RelativeLayout lin_guide_bg;
	Context context;
	/**
	 * 所有View
	 */
	ImageView mImgWater;
	ImageView mImgAir;
	ImageView mImgTV;
	ImageView mImgLight;
	ImageView mImgDoor;
	TextView mText;
	
	private RelativeLayout mCenterLayout;
	private ImageView mImgHouse;
	
	TimeTriggerUtils mCountDownTimer;
	
	/**
	 * Screen height in pixels, used as the scale for every size; it stays 0 until initSubview
	 * measures it.
	 */
	private float currentSize = 0;//当前屏幕可用大小
	/**
	 * Reference design height: sizes divided by it become fractions of currentSize.
	 */
	private static final float height = 2560;
	/**
	 * Reference side of the house picture: offsets divided by it become fractions of the house
	 * side.
	 */
	private static final float relativeSize = 790;//相对的屏幕大小，用于后续计算
	
	/**
	 * 各元素的大小
	 */
	private static final float HOUSESIZH = 1314 / height;// 图片宽高
	/**
	 * Example: with currentSize 1920, HOUSESIZH is 1314/2560 = 0.51328125, so the house layout is
	 * (int)985.5 = 985 pixels square. HOUSETOPH places it (int)(0.10859375 * 1920) = 208 pixels
	 * from the top.
	 */
	private static final float HOUSETOPH = 278 / height;// 图片离顶部高度
	
	/**
	 * The W/H size constants scale with currentSize. The TOPH and LEFTW/RIGHTW offsets are
	 * fractions of the house side, so setLayoutparams also multiplies them by HOUSESIZH.
	 */
	private static final float WATERW = 52 / height;// 浇花动画大小
	private static final float WATERH = 65 / height;
	private static final float WATERTOPH = 316 / relativeSize;
	private static final float WATERLEFTW = 93 / relativeSize;
	
	private static final float AIRW = 153 / height;// 空调动画大小
	private static final float AIRH = 43 / height;
	private static final float AIRTOPH = 269 / relativeSize;
	private static final float AIRLEFTW = 296 / relativeSize;
	
	private static final float LIGHTW = 41 / height;
	private static final float LIGHTH = 21 / height;
	private static final float LIGHTTOPH = 502 / relativeSize;
	private static final float LIGHTLEFTW = 226 / relativeSize;
	
	private static final float DOORW = 161 / height;
	private static final float DOORH = 337 / height;
	private static final float DOORTOPH = 503 / relativeSize;
	private static final float DOORLEFTW = 316 / relativeSize;
	
	private static final float TVW = 191 / height;
	private static final float TVH = 98 / height;
	private static final float TVTOPH = 596 / relativeSize;
	private static final float TVRIGHTW = 133 / relativeSize;
	
	/**
	 * SIZETOBOTTOM sets the caption's bottom margin from currentSize. SIZEHIGHT and TEXTSIZE size
	 * the device name and the description from MyUtils.getGuideScreenHeight().
	 */
	private static final float SIZETOBOTTOM = 560 / height;
	private static final float SIZEHIGHT = 128 / height;//文字距离底部和文字大小
	private static final float TEXTSIZE = 76 / height;
	
	/**
	 * Color value given to GuideStringUtils for the device name; it is the same value as
	 * devNameColor on the third guide page.
	 */
	private int mDevNameColor = -14112027;

	
	/**
	 * Step counter zeroed by startAnims and advanced by the handler.
	 */
	int time;
	/**
	 * No Looper is passed, so messages run on the looper of the thread that creates the fragment.
	 * Counts other than 5, 9 and 11 change nothing.
	 */
	private Handler refreshAnimHandler=new Handler(new Handler.Callback() {
		@SuppressWarnings("deprecation")
		@Override
		public boolean handleMessage(Message msg) {
				time++;
				switch (time) {
				case 5:
					// The numbers are passed to the GuideAnimUtils builders as given. The returned
					// drawables replace the images set in setLayoutparams.
					mImgDoor.setImageDrawable(GuideAnimUtils.buildDoorAnim(context, 150));
					break;
				case 9:
					mImgWater.setVisibility(View.VISIBLE);
					mImgAir.setVisibility(View.VISIBLE);
					mImgTV.setVisibility(View.VISIBLE);
					mImgLight.setVisibility(View.VISIBLE);
					mImgLight.setImageDrawable(GuideAnimUtils.buildLightAnim(context, 450));					
					mImgWater.setImageDrawable(GuideAnimUtils.buildWaterAnim(context, 300));
					mImgAir.setImageDrawable(GuideAnimUtils.buildAirAnim(context, 300));
					mImgTV.setImageDrawable(GuideAnimUtils.buildTVAnim(context, 300));
					break;
				case 11:
					mText.setVisibility(View.VISIBLE);
					mText.startAnimation(GuideAnimUtils.buildTextViewAnim());
					// Stopping at the last step ends the messages, so time stays at 11 until
					// startAnims runs again.
					mCountDownTimer.stop();
					break;
				}
			return true;
		}
	}) ;

	/**
	 * Field initializers run before the constructor body, so refreshAnimHandler already exists
	 * when it is handed to the timer.
	 */
	public NewFragmentGuide4(){
		mCountDownTimer=new TimeTriggerUtils( refreshAnimHandler,100);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This is the application context, not the activity. isPageActive treats a non-null value
		// as the sign that the views exist.
		context = CLibApplication.getAppContext();
		View view = inflater.inflate(R.layout.frag_new_guide, container, false);
		lin_guide_bg = (RelativeLayout) view.findViewById(R.id.lin_guide_bg);
		System.gc();
		initSubview();
		return view;
	}
	/**
	 * 初始化所有的控件
	 */
	private void initSubview(){
		 // Views are only created here; setLayoutparams, called from onResume, gives them sizes
		 // and parents.
		 mCenterLayout = new RelativeLayout(context);
		 mImgWater = new ImageView(context);
		 mImgAir = new ImageView(context);
		 mImgTV = new ImageView(context);
		 mImgLight = new ImageView(context);
		 mImgDoor = new ImageView(context);
		 mImgHouse = new ImageView(context);
		 mText = new TextView(context);
		// Falls back to MyUtils.getGuideScreenHeight() when the real height comes back as 0, so
		// this call does not leave currentSize at 0.
		currentSize = (float)MyUtils.getRealScreenHeight(getActivity());
		if(0 == currentSize){
			currentSize = MyUtils.getGuideScreenHeight();
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		context = CLibApplication.getAppContext();
		// Runs on each resume, so the layout is rebuilt with the current currentSize.
		// setLayoutparams detaches the views first, so adding them again does not fail.
		setLayoutparams();
	}
	/**
	 * 根据相对的大小，织入可用大小的屏幕中
	 */
	private void setLayoutparams() {
		/*****************************************************************
		 * 整个家居
		 *****************************************************************/
		LayoutParams params_center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params_center.topMargin = (int) (HOUSETOPH * currentSize);
		params_center.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params_center.width = (int) (HOUSESIZH * currentSize);
		params_center.height = (int) (HOUSESIZH * currentSize);
		mCenterLayout.setLayoutParams(params_center);
		/**
		 * 背景
		 */
		lin_guide_bg.removeView(mCenterLayout);
		mCenterLayout.removeAllViews();
		lin_guide_bg.addView(mCenterLayout);
		// The house picture fills mCenterLayout and is added first, so the device images added
		// after it are drawn on top.
		LayoutParams params_house = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImgHouse.setLayoutParams(params_house);
		mImgHouse.setBackgroundResource(R.drawable.frag_new_four_base);
		mCenterLayout.addView(mImgHouse);
		
		/*****************************************************************
		 * 浇花
		 *****************************************************************/
		// 边距为相对家居图大小的比例
		LayoutParams params_water = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Example: with currentSize 1920 the house side is 985.5, and WATERTOPH = 316/790 = 0.4
		// gives a top margin of (int)394.2 = 394 pixels inside the house.
		params_water.topMargin = (int) (WATERTOPH * HOUSESIZH * currentSize);
		params_water.leftMargin = (int) (WATERLEFTW * HOUSESIZH * currentSize);
		params_water.width = (int) (WATERW * currentSize);
		params_water.height = (int) (WATERH * currentSize);
		params_water.addRule(RelativeLayout.ALIGN_TOP, R.id.btn_guide4_enter);
		mImgWater.setLayoutParams(params_water);
		mCenterLayout.addView(mImgWater);
		/*****************************************************************
		 * 空调
		 *****************************************************************/
		LayoutParams params_air = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params_air.topMargin = (int) (AIRTOPH * HOUSESIZH * currentSize);
		// The air, door and TV images are aligned to the right edge of the house, so their
		// LEFTW/RIGHTW offsets are used as right margins.
		params_air.rightMargin = (int) (AIRLEFTW * HOUSESIZH * currentSize);
		params_air.width = (int) (AIRW * currentSize);
		params_air.height = (int) (AIRH * currentSize);
		params_air.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mImgAir.setLayoutParams(params_air);
		mCenterLayout.addView(mImgAir);
		/*****************************************************************
		 * 灯光
		 *****************************************************************/
		LayoutParams params_light = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params_light.topMargin = (int) (LIGHTTOPH * HOUSESIZH * currentSize);
		params_light.leftMargin = (int) (LIGHTLEFTW * HOUSESIZH * currentSize);
		params_light.width = (int) (LIGHTW * currentSize);
		params_light.height = (int) (LIGHTH * currentSize);
		mImgLight.setLayoutParams(params_light);
		// The light starts with a static drawable and stays hidden until step 9 swaps in the
		// animation.
		mImgLight.setImageDrawable(context.getResources().getDrawable(R.drawable.frag_anim_light));
		mCenterLayout.addView(mImgLight);
		/*****************************************************************
		 * 门
		 *****************************************************************/
		LayoutParams params_door = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params_door.topMargin = (int) (DOORTOPH * HOUSESIZH * currentSize);
		params_door.rightMargin = (int) (DOORLEFTW * HOUSESIZH * currentSize);
		params_door.width = (int) (DOORW * currentSize);
		params_door.height = (int) (DOORH * currentSize);
		params_door.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mImgDoor.setLayoutParams(params_door);
		// startAnims never hides the door. After layout it shows this closed image until step 5
		// replaces it.
		mImgDoor.setImageDrawable(context.getResources().getDrawable(R.drawable.frag_anim_door_close));
		mCenterLayout.addView(mImgDoor);
		/*****************************************************************
		 * 电视机
		 *****************************************************************/
		LayoutParams params_tv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params_tv.topMargin = (int) (TVTOPH * HOUSESIZH * currentSize);
		params_tv.rightMargin = (int) (TVRIGHTW * HOUSESIZH * currentSize);
		params_tv.width = (int) (TVW * currentSize);
		params_tv.height = (int) (TVH * currentSize);
		params_tv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mImgTV.setLayoutParams(params_tv);
		mCenterLayout.addView(mImgTV);
		/*****************************************************************
		 * 底部描述
		 *****************************************************************/
		LayoutParams params_text = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params_text.bottomMargin = (int) (SIZETOBOTTOM * currentSize);
		params_text.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params_text.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mText.setLayoutParams(params_text);
		String devDesc = context.getResources().getString(R.string.str_guide_desc_4);
		String str1 = context.getResources().getString(R.string.link_dev_desc);
		// Text sizes here scale with MyUtils.getGuideScreenHeight() rather than currentSize, which
		// only sets the bottom margin.
		SpannableStringBuilder str = GuideStringUtils.getGuideString(
				devDesc,(int)(TEXTSIZE * MyUtils.getGuideScreenHeight()),  str1,(int)(SIZEHIGHT * MyUtils.getGuideScreenHeight()), mDevNameColor);
		mText.setText(str);
		// Removed first so that a second call does not add the caption to lin_guide_bg twice.
		lin_guide_bg.removeView(mText);
		lin_guide_bg.addView(mText);
	}
	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("-----4---onDetach");
		System.gc();
	}
	
	/**
	 * True only after the fragment is attached and onCreateView has run; before then the view
	 * fields are null.
	 */
	protected final boolean isPageActive() {
		return isAdded() && context!=null ;
	}
	/**
	 * 开始动画
	 */
	public void startAnims() {
		//需要先检查本页面的有效性
		if (!isPageActive()) {
			return ;
		}
		
		// Zeroing time and hiding the revealed views lets the sequence replay from step 1. The
		// door only has its view animation cleared, since it stays visible and step 5 swaps its
		// drawable.
		time = 0;
		mImgDoor.clearAnimation();
		mImgWater.setVisibility(View.GONE);
		mImgAir.setVisibility(View.GONE);
		mImgTV.setVisibility(View.GONE);
		mText.setVisibility(View.GONE);
		mImgLight.setVisibility(View.GONE);
		//开启定时回调
		mCountDownTimer.startSecondTimer();
		
	}
}
