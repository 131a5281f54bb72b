/*
 * Shows the timers of one heating device or RF sub-device, chosen by the handle in the launching
 * intent, as a swipeable list where the user can add, edit, enable, disable and delete them.
 * refresh reads the device's timer info through refreshDev, filters it into commTimers and
 * switches between the list and an empty view, while the inner adapter draws commTimers row by
 * row. onResume, the library callbacks and the edit page's result all lead to refresh. The
 * delayRefresh flag postpones that refresh by 800 ms after a save or an enable toggle. Adding and
 * editing both go through gotoTimerEditPage, which opens HeatingNewTimerEditActivity for a result.
 */
package com.galmevo.rf.heating;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtHv;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class HeatingNewTimerListActivity extends BaseActivity
{
	/**
	 * Request code for the edit page; onActivityResult compares this value with the result code,
	 * so the edit page must also return it as its result code for a delayed refresh to be set.
	 */
	public final static int ACTIVITY_RESULT_CODE_TIMER_SAVE=9527;
	/**
	 * Timers currently shown, rebuilt by every refresh; the adapter reads it directly, so a change
	 * is only drawn after showEmptyView(false) or notifyDataSetChanged.
	 */
	private ArrayList<CommTimer> commTimers;
	private TimerListAdapter adapter = new TimerListAdapter();
	/**
	 * Timer info of the current device as last read by refreshDev; may be null when the device has
	 * none.
	 */
	private CommTimerInfo mCommTimers;
	SwipeList list;
	/**
	 * Never changed in this class, so the white colour scheme in setTimerPageStyle and getView is
	 * the one applied.
	 */
	private boolean styleWhite =true;

	int handle;
	private DevInfo devInfo;

	/**
	 * Set after a save result or an enable toggle; while true, refreshes wait 800 ms through
	 * refreshDelay, and runnableRef clears it once the postponed refresh has run.
	 */
	boolean delayRefresh = false;
	/**
	 * Combined pixel width of the two swipe-revealed containers (edit and delete), given to the
	 * list for each row.
	 */
	private int slideWidth = 0;

	/**
	 * Limit checked by the add button; defaults to 32 and is lowered from max_timer_count only on
	 * the ordinary-device path of refreshDev.
	 */
	int maxTimerNum = 32;
	/**
	 * Number of rows kept after filtering, updated inside refresh's loop.
	 */
	int timerCount = 0;

	private Handler handler = new Handler();
	private Runnable runnableRef = new Runnable()
	{
		@Override
		public void run()
		{
			refresh();
			delayRefresh = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		commTimers =new ArrayList<CommTimer>();
		Bundle extras = getIntent().getExtras();

		// Keeps the field's current value, 0 by default, when the extra is absent.
		handle = extras.getInt("handle", handle);
		setImmerseAdjustEnable(extras.getBoolean("immerse", false));
		setTabImmerseStyle(extras.getBoolean("immerse", false));
		setContentView(R.layout.timerlist);
		setTitleVisibility(extras.getBoolean("ShowTitle", true));

		initUi();
		setTimerPageStyle();
	}


	/**
	 * Looks the handle up first as an RF sub-device and otherwise as an ordinary device, filling
	 * devInfo and mCommTimers. Only the ordinary path changes maxTimerNum: with max_timer_count 10
	 * it becomes 9, so the add button refuses once nine timers are listed. If neither lookup finds
	 * anything, devInfo is null and mCommTimers keeps its earlier value.
	 */
	private void refreshDev()
	{
		Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if(slave != null)
		{
			// The sub-device's info is wrapped in a DevInfo, so devInfo is non-null on this path
			// as well.
			devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
			mCommTimers = slave.comm_timer;
		}
		else
		{
			devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			if(devInfo != null)
			{
				if(devInfo.com_udp_info != null)
				{
					mCommTimers = devInfo.com_udp_info.comm_timer;
					if(mCommTimers != null && mCommTimers.max_timer_count > 0)
					{
						maxTimerNum = mCommTimers.max_timer_count - 1;
					}
				}
			}
		}
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// Asks the library to refresh timers for this handle before the list is rebuilt from the
		// data currently held.
		CLib.ClRfTimerRefresh(handle);
		// A save or toggle just before returning here leaves delayRefresh set, so the rebuild
		// waits 800 ms instead of running at once.
		if(delayRefresh)
		{
			refreshDelay();
		}
		else
		{
			refresh();
		}
		checkStatus(0, handle, devInfo);
	}


	@Override
	protected void initSubView()
	{
		super.initSubView();
		list = (SwipeList) findViewById(R.id.swipe_list);

		setOnClickListner(findViewById(R.id.rl_timer_empty_style_onoff), findViewById(R.id.rl_timer_empty_style_period));
	}


	/**
	 * The empty-view shortcuts open the edit page for a new timer: style 1 for on/off, style 3 for
	 * period, the same codes the add dialog and the rows use.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		int id = v.getId();
		if (id == R.id.rl_timer_empty_style_onoff)
		{
			gotoTimerEditPage(-1, 1);
		}
		else if (id == R.id.rl_timer_empty_style_period)
		{
			gotoTimerEditPage(-1, 3);
		}
	}




	/**
	 * Applies the white colours to the empty-state views; with styleWhite false nothing is
	 * changed.
	 */
	private void setTimerPageStyle()
	{
		if(styleWhite){
			((LinearLayout)findViewById(R.id.ll_timer_page)).setBackgroundColor(0xFFFFFFFF);
			((TextView)findViewById(R.id.timer_empty_title)).setTextColor(0xFF444444);
			((TextView)findViewById(R.id.timer_empty_sub_title)).setTextColor(0xFF858585);
			((TextView)findViewById(R.id.tv_timer_empty_style_onoff)).setTextColor(0xFF474747);
			((TextView)findViewById(R.id.tv_timer_empty_style_period)).setTextColor(0xFF474747);
			((TextView)findViewById(R.id.timer_empty_add_timer)).setTextColor(0xFF808080);
			findViewById(R.id.timer_empty_bottom_bar_line).setBackgroundColor(0xFFe5e5e5);
			findViewById(R.id.timer_empty_style_top_line).setBackgroundColor(0xFFe5e5e5);
			((LinearLayout)findViewById(R.id.rl_timer_empty_style)).setBackgroundColor(0xFFFFFFFF);
			findViewById(R.id.timer_empty_style_seperator).setBackgroundColor(0xFFe5e5e5);
			return;
		}
		
	}


	/**
	 * Sets up the title bar and list. The add button compares timerCount with maxTimerNum, so with
	 * the default of 32, once 32 timers are listed further adds are refused with a toast giving
	 * the limit.
	 */
	private void initUi()
	{
		setBackButtonVisibility(true);
		setTitle(R.string.air_timer);
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (timerCount >= maxTimerNum) {
					AlertToast.showAlert(HeatingNewTimerListActivity.this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
				} else {
					showStyeChooseDialog(0);
				}
			}
		});

		// The reveal width is the sum of both slide containers, so a swipe exposes both buttons in
		// full.
		slideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
		slideWidth += getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
		list.setAdapter(adapter);
	}


	/**
	 * Switches between the list and the empty-state view; only the non-empty branch notifies the
	 * adapter, so rows are redrawn only when the list is shown.
	 */
	private void showEmptyView(boolean empty)
	{
		if(empty)
		{
			list.setVisibility(View.GONE);
			findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);
			int[] data = new int[]{1, 2};
			if(data != null && data.length != 2)
			{
				ImageView ivOnOff = (ImageView) findViewById(R.id.iv_timer_empty_style_onoff);
				ImageView ivPeriod = (ImageView) findViewById(R.id.iv_timer_empty_style_period);
				TextView tvOnOff = (TextView) findViewById(R.id.tv_timer_empty_style_onoff);
				TextView tvPeriod = (TextView) findViewById(R.id.tv_timer_empty_style_period);
				View rlOnOff = findViewById(R.id.rl_timer_empty_style_onoff);
				View rlPeriod = findViewById(R.id.rl_timer_empty_style_period);
				int disableColor = getResources().getColor(R.color.timer_list_item_seperator);

				if(data.length == 0)
				{
					ivOnOff.setImageResource(R.drawable.one_way_timer_disable);
					ivPeriod.setImageResource(R.drawable.period_timer_disable);
					tvOnOff.setTextColor(disableColor);
					tvPeriod.setTextColor(disableColor);
					rlOnOff.setClickable(false);
					rlPeriod.setClickable(false);
				}
				else if(data[0] == 0)
				{
					ivPeriod.setImageResource(R.drawable.period_timer_disable);
					tvPeriod.setTextColor(disableColor);
					rlPeriod.setClickable(false);
				}
				else if(data[0] == 1)
				{
					ivOnOff.setImageResource(R.drawable.one_way_timer_disable);
					tvOnOff.setTextColor(disableColor);
					rlOnOff.setClickable(false);
				}
			}
		}
		else
		{
			list.setVisibility(View.VISIBLE);
			findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * Removing the pending callback first merges several requests within 800 ms into one refresh,
	 * run 800 ms after the last of them.
	 */
	private void refreshDelay()
	{
		handler.removeCallbacks(runnableRef);
		handler.postDelayed(runnableRef, 800);
	}
	
	/**
	 * Rebuilds commTimers from the device data. Clearing first means each call starts from the
	 * current device state and never duplicates rows. Timers of type UT_TIMER_HT_CONST_TMP are
	 * left out, so they are neither shown nor counted in timerCount.
	 */
	final void refresh()
	{
		commTimers.clear();

		//区分子设备
		refreshDev();

		if(devInfo == null)
		{
			showEmptyView(true);
		}
		else
		{
			if (mCommTimers == null || mCommTimers.timers == null || mCommTimers.timers.size() == 0)
			{
				Log.d("DEBUG", "commTimers is null");
				showEmptyView(true);
			}
			else
			{
					for (CommTimer timer : mCommTimers.timers)
					{
						if (timer instanceof CommTimerExtHv && ((CommTimerExtHv) timer).type == CommTimerExtHv.UT_TIMER_HT_CONST_TMP)
						{
							continue;
						}
						// Called before add, so commTimers.size() is the index the new row will
						// take: with two rows already kept, the third gets its slide width at
						// index 2.
						list.setSlideWidth(commTimers.size(), slideWidth);
						commTimers.add(timer);
						timerCount = commTimers.size();
					}
					showEmptyView(false);
			}
		}
	}


	/**
	 * Offers the two timer styles in a strip dialog; styles indexes into timerTypes, so {0, 1}
	 * lists on/off then period. A tap is matched by its text and maps to edit style 1 or 3 as in
	 * the empty view; any other text leaves the dialog open.
	 */
	final void showStyeChooseDialog(int len)
	{
		StripDialog stripDialog = new StripDialog(this);

		int[] styles = new int[]{0, 1};
		
		String[] s = new String[styles.length];
		String[]  timerTypes= new String[]{getString(R.string.timer_style_onoff), getString(R.string.timer_style_period)};
		for (int i = 0; i < s.length; ++i)
		{
			s[i] = timerTypes[styles[i]];
		}
		stripDialog.setItems(s);
		stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener()
		{

			@Override
			public void onItemClick(StripDialog dialog, String option, int position)
			{
				if (option.equals(getString(R.string.timer_style_onoff)))
				{
					dialog.dismiss();
					gotoTimerEditPage(-1, 1);
				} else if (option.equals(getString(R.string.timer_style_period)))
				{
					dialog.dismiss();
					gotoTimerEditPage(-1, 3);
				}
			}
		});
		stripDialog.show();
	}
	
	

	/**
	 * Opens the edit page for the given timer id, or -1 in place of an existing id when adding,
	 * with style 1 or 3, and passes the handle so the editor works on the same device. The result
	 * comes back to onActivityResult.
	 */
	final void gotoTimerEditPage(int id, int style)
	{
		Intent intent = new Intent();
		Bundle params = new Bundle();
		params.putInt("handle", handle);
		params.putInt("id", id);
		params.putInt("style", style);
		intent.putExtras(params);
		intent.setClass(this, HeatingNewTimerEditActivity.class);
		this.startActivityForResult(intent, ACTIVITY_RESULT_CODE_TIMER_SAVE);
	}


	/**
	 * Handles library events after the base class has seen them. Code 4 rebuilds the list and
	 * honours delayRefresh; codes 1298, 2002 and 2003 rebuild it and show a failure toast; 2004
	 * only shows a conflict toast.
	 */
	@Override
	protected void CallbackHandler(int cmd, int arg1, int arg2)
	{
		super.CallbackHandler(cmd, arg1, arg2);
		switch (cmd)
		{
			case 4: // 有数据更新
				Log.d("DEBUG", "######## UE_INFO_MODIFY #######");
				if (delayRefresh)
				{
					refreshDelay();
				} else
				{
					refresh();
				}
				checkStatus(cmd, arg1, devInfo);
				break;
			case 1297:
				Log.d("DEBUG", "SAE_COMMON_CTRL_OK");
				break;
			case 1298:
				refresh();
				AlertToast.showAlert(this, getString(R.string.common_fail));
				break;
			case 2003:
				refresh();
				AlertToast.showAlert(getApplicationContext(), getString(R.string.linkage_del_family_failed));
				break;
			case 2002:
				refresh();
				AlertToast.showAlert(getApplicationContext(), getString(R.string.phone_adddevice_fail));
				break;
			case 2004:
				AlertToast.showAlert(this, getString(R.string.common_timer_conflict));
				break;

		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the result code is checked, and the list is not rebuilt here; onResume, which runs
		// afterwards, sees delayRefresh and postpones the rebuild by 800 ms.
		if (ACTIVITY_RESULT_CODE_TIMER_SAVE == resultCode)
		{
			delayRefresh = true;
			Log.d("DEBUG", "delayRefresh = " + delayRefresh);
		}
	}
	
	
	

	/**
	 * Adapter over commTimers; positions serve as item ids, so an id shifts whenever refresh
	 * filters or reorders the list.
	 */
	class TimerListAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return commTimers.size();
		}

		@Override
		public Object getItem(int position)
		{
			return commTimers.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled, so most properties below are set on both sides of each branch to
			// clear what the previous timer left behind.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(HeatingNewTimerListActivity.this).inflate(R.layout.list_style_timer_list, null);
			}
			
			final CommTimer timer = commTimers.get(position);
			final ImageView leftImage = (ImageView) convertView.findViewById(R.id.image_left);
			final TextView timerTime = (TextView) convertView.findViewById(R.id.timer_time);
			TextView timeTo = (TextView) convertView.findViewById(R.id.time_to);
			TextView nextDay = (TextView) convertView.findViewById(R.id.next_day);
			TextView weekRepeat = (TextView) convertView.findViewById(R.id.week_repeat);
			TextView timerAction = (TextView) convertView.findViewById(R.id.timer_action);
			ImageView lampColor = (ImageView) convertView.findViewById(R.id.lamp_color);
			CheckBox timerEnable= (CheckBox) convertView.findViewById(R.id.timer_enable);
			View rlNormalContainer = convertView.findViewById(R.id.rl_normal_container);

			if(styleWhite){
				rlNormalContainer.setBackgroundColor(0xFFFFFFFF);
				nextDay.setTextColor(0x9A000000);
				timeTo.setTextColor(0x9A000000);
				weekRepeat.setTextColor(0x9A000000);
				timerAction.setTextColor(0x9A000000);
				// Enabled timers get about 85% opaque black time text (alpha 0xDA is 218 of 255);
				// disabled ones get about 60% (0x9A is 154) and the same tint on the icon.
				if(timer.enable)
				{

					timerTime.setTextColor(0xDA000000);
					leftImage.clearColorFilter();
				}else{

					leftImage.setColorFilter(0x9A000000);
					timerTime.setTextColor(0x9A000000);
				}
				lampColor.setVisibility(View.GONE);
				convertView.findViewById(R.id.seperator).setBackgroundColor(0x1A000000);
				convertView.findViewById(R.id.view_line).setBackgroundColor(0x1A000000);
				((RelativeLayout)convertView.findViewById(R.id.rl_slide_container1)).setBackgroundColor(0x33000000);
				timerEnable.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
			}
			// A nonzero duration marks a period timer: a period icon, the "to" label, and a
			// next-day marker when isCrossDay is true. Duration 0 gives the one-way layout, with
			// both labels hidden.
			if (timer.duration != 0)
			{
				if(timer.enable)
				{
					leftImage.setImageResource(R.drawable.period_timer_enable);
				}else{
					leftImage.setImageResource(R.drawable.period_timer_disable);
				}
				int timerTxtSize = getResources().getDimensionPixelSize(R.dimen.timer_list_item_period_time_txt);
				timerTime.setTextSize(ScreenUtil.px2dp(HeatingNewTimerListActivity.this, timerTxtSize));
				timeTo.setVisibility(View.VISIBLE);
				if(timer.isCrossDay())
				{
					nextDay.setVisibility(View.VISIBLE);
				}
				else
				{
					nextDay.setVisibility(View.GONE);
				}
			}
			else
			{
				if(timer.enable)
				{
					leftImage.setImageResource(R.drawable.one_way_timer_enable);
				}
				else
				{
					leftImage.setImageResource(R.drawable.one_way_timer_disable);
				}
				int timerTxtSize = getResources().getDimensionPixelSize(R.dimen.timer_list_item_single_time_txt);
				timerTime.setTextSize(ScreenUtil.px2dp(HeatingNewTimerListActivity.this, timerTxtSize));
				timeTo.setVisibility(View.GONE);
				nextDay.setVisibility(View.GONE);
			}
			
			
			String repeatStr = timer.getRepeatDescV2(HeatingNewTimerListActivity.this);
			// When the repeat text equals the no-days string, the repeat line is hidden and the
			// action text is centred vertically in its place; otherwise the action text aligns
			// with the bottom of the left icon.
			if (repeatStr.equals(getString(R.string.timer_week_no_day)))
			{
				weekRepeat.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams layoutP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				int spacing = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
				ScreenUtil.px2dp(HeatingNewTimerListActivity.this, spacing);
				layoutP.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
				layoutP.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
				layoutP.addRule(RelativeLayout.CENTER_VERTICAL);
				timerAction.setLayoutParams(layoutP);
			}
			else
			{ 
				weekRepeat.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams layoutP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				int spacing = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
				ScreenUtil.px2dp(HeatingNewTimerListActivity.this, spacing);
				layoutP.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
				layoutP.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
				layoutP.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_left);
				timerAction.setLayoutParams(layoutP);
			}
			weekRepeat.setText(repeatStr);
			// Period timers show the start description and the off-time description on two lines.
			if (timer.duration != 0)
			{
				timerTime.setText(timer.getTimerDesc(HeatingNewTimerListActivity.this) + "\n" + timer.getOffTimeDesc(HeatingNewTimerListActivity.this));
			}
			else
			{
				timerTime.setText(timer.getTimerDesc(HeatingNewTimerListActivity.this));
			}
			timerAction.setText(timer.getAction(HeatingNewTimerListActivity.this));
			lampColor.setColorFilter(Color.TRANSPARENT);
			timerEnable.setChecked(timer.enable);
			
			// Flips the shared CommTimer in place, sends it with modify, then repaints only this
			// row instead of rebuilding the list. Setting delayRefresh makes the next rebuild wait
			// 800 ms.
			timerEnable.setOnClickListener(new android.view.View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					timer.enable = !timer.enable;
					timer.modify(handle, 0);
					if (timer.duration != 0)
					{
						if(timer.enable)
						{
							leftImage.setImageResource(R.drawable.period_timer_enable);
						}
						else
						{
							leftImage.setImageResource(R.drawable.period_timer_disable);
						}
					}else{
						if(timer.enable)
						{
							leftImage.setImageResource(R.drawable.one_way_timer_enable);
						}
						else
						{
							leftImage.setImageResource(R.drawable.one_way_timer_disable);
						}
					}
					if (timer.enable)
					{
						timerTime.setTextColor(0xDA000000);
						leftImage.clearColorFilter();
					}
					else
					{
						leftImage.setColorFilter(0x9A000000);
						timerTime.setTextColor(0x9A000000);
					}
					delayRefresh = true;
				}
			});
			
			rlNormalContainer.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Style comes from duration: a timer with duration 0 opens as style 1 and any
					// other as style 3.
					int timerStyle = (timer.duration != 0 ? 3 : 1);
					gotoTimerEditPage(timer.id, timerStyle);
				}
			});

			View slideContainer1 = convertView.findViewById(R.id.rl_slide_container1);
			View slideContainer2 = convertView.findViewById(R.id.rl_slide_container2);
			slideContainer1.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					int timerStyle = (timer.duration != 0 ? 3 : 1);
					gotoTimerEditPage(timer.id, timerStyle);
					// Closes the swiped-open buttons after the edit page has been started.
					list.cancelSwipe();
				}
			});
			// Deletes the timer through del, and a nonzero return shows a failure toast. The row
			// is not removed here, so it stays until a later refresh rebuilds commTimers.
			slideContainer2.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					int ret = 0;
					if(timer != null)
					{
						ret = timer.del(handle,0);
						if(ret != 0)
						{
							AlertToast.showAlert(HeatingNewTimerListActivity.this, getString(R.string.common_fail));
						}
					}
					
					list.cancelSwipe();
				}
			});
			return convertView;
		}
	}
}
