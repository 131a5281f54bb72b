/*
 * Builds the final page of the guide pager in code: onCreateView inflates a layout, initSubview
 * creates a button, two images and an intro text, and setParams sizes them and places them inside
 * the background RelativeLayout. Every size and margin is a fraction of a 2560-pixel design height
 * multiplied by MyUtils.getGuideScreenHeight(), so the page scales with the screen. The host calls
 * startAnims when the page is shown. It hides the tree, button and text, then a timer feeds
 * refreshAnimHandler, which reveals them in steps. A first tap on the button turns the guide off
 * in Config and opens the list page.
 */
package com.galmevo.guidenew;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeTriggerUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class NewFragmentGuide5 extends Fragment
{
	/**
	 * Design reference height. Each constant below is a design pixel value divided by it, giving a
	 * fraction of the screen height.
	 */
	private static float height = 2560;
	
	/**
	 * Example for a guide screen height of 1280: the tree's top margin is 290/2560*1280 = 145 px
	 * and its side is 511 px. The button becomes 290 by 71 px with a 98 px bottom margin.
	 */
	private final static float TREETOPH = 290 / height;
	private final static float TREESIZEH = 1022 / height;
	private final static float PHONETOPH = 990 / height;
	private final static float PHONESIZEH = 892 / height;
	private final static float BTNBUTTONH = 196 / height;
	private final static float BTNW = 580 / height;
	private final static float BTNH = 142 / height;
	private final static float SIZETOBOTTOM = 560 / height;
	private final static float SIZEHIGHT = 128 / height;
	private final static float TEXTSIZE = 76 / height;
	private final static float BTNTEXTSIZE = 60 / height;
	
	private Context context;
	
	private RelativeLayout lin_guide_bg;
	
	private ImageView img_tree;
	private ImageView img_phone;
	
	private TextView btn_enter;
	
	private TextView tv_intro;
	
	/**
	 * Step counter for refreshAnimHandler. startAnims resets it to 0, so each showing of the page
	 * replays the sequence.
	 */
	int time;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_new_guide, container, false);
		System.gc();
		
		// The views are created with the application context rather than the hosting activity.
		context = CLibApplication.getAppContext();
		lin_guide_bg = (RelativeLayout) view.findViewById(R.id.lin_guide_bg);
		// Must run after lin_guide_bg is found, because setParams adds every created view to it.
		initSubview(view);
		return view;
	}
	
	private void initSubview(View view)
	{
		btn_enter = new TextView(context);
		img_tree = new ImageView(context);
		img_phone = new ImageView(context);
		tv_intro = new TextView(context);
		addStartClick();
		
		setParams();
		
		// GuideStringUtils combines the description and the share-device text. Their sizes are
		// also scaled from screen height (76 and 128 design pixels), and mDevNameColor is passed
		// as the last argument.
		SpannableStringBuilder guideString = GuideStringUtils.getGuideString(context.getResources().getString(R.string.str_guide_desc_5),
				(int) (TEXTSIZE * MyUtils.getGuideScreenHeight()), context.getResources().getString(R.string.share_dev_desc), (int) (SIZEHIGHT * MyUtils.getGuideScreenHeight()),
				mDevNameColor);
		tv_intro.setText(guideString);
	}
	
	private void setParams()
	{
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin = (int) (BTNBUTTONH * MyUtils.getGuideScreenHeight());
		params.height = (int) (BTNH * MyUtils.getGuideScreenHeight());
		params.width = (int) (BTNW * MyUtils.getGuideScreenHeight());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btn_enter.setBackgroundResource(R.drawable.btn_selector_guide_new);
		btn_enter.setTextColor(context.getResources().getColor(R.color.foreground));
		btn_enter.setText(context.getResources().getString(R.string.airplug_new_guide_btn));
		btn_enter.setClickable(true);
		btn_enter.setGravity(Gravity.CENTER);
		// setTextSize takes sp, so the scaled pixel size is converted with MyUtils.px2sp first.
		btn_enter.setTextSize(MyUtils.px2sp(context, BTNTEXTSIZE * MyUtils.getGuideScreenHeight()));
		btn_enter.setLayoutParams(params);
		lin_guide_bg.addView(btn_enter);
		
		
		// The tree and the phone are both square, with width equal to height, and are placed by
		// top margin. The phone starts at 990 design pixels, inside the tree's area, which runs
		// from 290 to 1312.
		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.topMargin = (int) (TREETOPH * MyUtils.getGuideScreenHeight());
		params1.height = (int) (TREESIZEH * MyUtils.getGuideScreenHeight());
		params1.width = (int) (TREESIZEH * MyUtils.getGuideScreenHeight());
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		img_tree.setLayoutParams(params1);
		img_tree.setImageDrawable(context.getResources().getDrawable(R.drawable.frag_five_tree));
		lin_guide_bg.addView(img_tree);
		
		
		LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.topMargin = (int) (PHONETOPH * MyUtils.getGuideScreenHeight());
		params2.height = (int) (PHONESIZEH * MyUtils.getGuideScreenHeight());
		params2.width = (int) (PHONESIZEH * MyUtils.getGuideScreenHeight());
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		img_phone.setLayoutParams(params2);
		img_phone.setImageDrawable(context.getResources().getDrawable(R.drawable.frag_five_phone));
		lin_guide_bg.addView(img_phone);
		
		
		
		// The intro text wraps its content and sits 560 design pixels above the bottom. That puts
		// it above the button, whose top is 196 + 142 = 338 design pixels from the bottom.
		LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.bottomMargin = (int) (SIZETOBOTTOM * MyUtils.getGuideScreenHeight());
		params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tv_intro.setLayoutParams(params3);
		lin_guide_bg.addView(tv_intro);
	}
	
	/**
	 * Cleared after the first tap, so later taps do nothing.
	 */
	boolean clickable = true;
	
	private int mDevNameColor = 0xFF28AAE5;
	
	protected final boolean isPageActive()
	{
		// context is only assigned in onCreateView, where the views used by startAnims are also
		// created. Requiring it along with attachment keeps startAnims from touching views that do
		// not exist yet.
		return isAdded() && context != null;
	}
	
	private void addStartClick()
	{
		btn_enter.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (clickable)
				{
					// Records that the guide should not be shown again, then opens the list page
					// with fixed arguments.
					Config.getInstance(CLibApplication.getAppContext()).setShowGuide(false);
					UIHelper.showWujiaListPage(getActivity(), 0, false);
				}
				// Set on every tap, outside the if, so the first tap both navigates and locks the
				// button.
				clickable = false;
			}
		});
	}
	
	public void startAnims()
	{
		if (!isPageActive())
		{
			return;
		}
		
		// The phone image is not hidden, so it stays visible while the tree, button and text
		// reappear.
		time = 0;
		btn_enter.setVisibility(View.GONE);
		tv_intro.setVisibility(View.GONE);
		img_tree.setVisibility(View.GONE);
		mCountDownTimer.startSecondTimer();
	}
	
	// Each tick advances the animation step: tree first, then button and intro text
	private Handler refreshAnimHandler = new Handler(new Handler.Callback()
	{
		
		@Override
		public boolean handleMessage(Message msg)
		{
			// Incremented on every message, but only the values 1 and 11 act. The tree appears on
			// the first tick, the button and text ten ticks later, and later ticks change nothing.
			time++ ;
			switch (time)
			{
			case 1:
				img_tree.setVisibility(View.VISIBLE);
				img_tree.startAnimation(GuideAnimUtils.buildScaleAnim());
				break;
			
			case 11:
				btn_enter.setVisibility(View.VISIBLE);
				tv_intro.setVisibility(View.VISIBLE);
				btn_enter.startAnimation(GuideAnimUtils.buildTextViewAnim());
				tv_intro.setAnimation(GuideAnimUtils.buildTextViewAnim());
				break;
			}
			return true;
		}
	});
	
	/**
	 * Declared after refreshAnimHandler because field initializers run in text order. Placed
	 * earlier, it would receive a null handler. It is given the handler and the value 100.
	 */
	private TimeTriggerUtils mCountDownTimer = new TimeTriggerUtils(refreshAnimHandler, 100);
}
