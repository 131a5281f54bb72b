/*
 * Lets the user add or edit one on/off timer for a plug-type device and writes it back through the
 * device's timer API. onCreate reads the handle, timer id and page style from the intent. initData
 * resolves the device, finds or creates the UdpPeriodTimer and splits it into separate on and off
 * hour/minute fields. Those fields are edited through wheel dialogs opened from the list rows. On
 * save, onClickSaveBtn folds them back into the timer's start time and duration. The adapter's
 * rows, the dialogs and the save path all share mCurTimer and the four hour/minute fields.
 */
package com.galmevo.eplug.saudi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.clib.UdpPeriodTimer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.EPlugQLDev;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SaudiEplugTimerEditActivity extends BaseActivity {
	
	private int mHandle = 0;
	private int mTimerId = 0;
	/**
	 * One of the PERIODTIMER_PAGE_STYLE_* values. It selects which list rows appear and which end
	 * of the timer initData forces to unset; any other value shows both the on and off rows.
	 */
	private int mStyle = 0;
	
	public static final int PERIODTIMER_PAGE_STYLE_NA = 0 ;
	public static final int PERIODTIMER_PAGE_STYLE_SIGLE_OPEN = 1;
	public static final int PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE = 2;
	public static final int PERIODTIMER_PAGE_STYLE_PERIOD = 3;
	
	/**
	 * Minutes after the current time that a new timer's off time starts at.
	 */
	public static final int DEF_OFF_INTERVAL = 30;
	
	/**
	 * Works out to 65535. As a duration it marks a timer that only switches on or only switches
	 * off.
	 */
	private static final int TIME_INVALID = 255*256+255;
	
	private UdpPeriodTimer[] mPeriodTimers = null;
	UdpPeriodTimer mCurTimer = null;
	
	/**
	 * These start values are always replaced in initData before any use. An unset end holds
	 * OFF_HOUR_DISABLE and OFF_MIN_DISABLE rather than a real time.
	 */
	int mOffHour = TIME_INVALID;
	int mOffMin = TIME_INVALID;
	int mOnHour = 0;
	int mOnMin = 0;
	
	public static final short PT_EXT_DT_101_OEM = 3;

	// an hour of 24 and a minute of 60 mark the on or off time as unset
	private static final int OFF_HOUR_DISABLE = 24;
	private static final int OFF_MIN_DISABLE = 60;
	private boolean isHtchp = false;
	private boolean isQLDev = false;
	private boolean isEplugOem = false;
	/**
	 * Offset between a stored temperature and its wheel index (currently none), and the highest
	 * wheel value.
	 */
	private static final int TEMPER_BEFORE_MIN = 0;
	private static final int TEMPER_BEFORE_MAX = 40;
	private int temperMin = 0, temperMax = 0;
	private Button  btnSave;
	
	private ListView sigleList;
	private TimerApi timerObj;
	private TimeEditItemAdapter adapter;
	
	private String mOffTime;
	private String mOnTime;
	
	String offhourStr, offminStr, onhourStr, onminStr;
	
	/**
	 * Request code for the repeat screen, whose result code is taken as the new week value.
	 * ACTION_SET_TEMP is kept apart from the style values 1 and 2 so the row click dispatch can
	 * tell them apart.
	 */
	public static final int REPEAT_ACTIVITY_REQUEST = 238;
	public static final int ACTION_SET_TEMP = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the intent has no extras, doParamError has already finished the activity and nothing
		// more runs. If initData fails, the activity finishes before the layout is ever set.
		if (getIntentData()) {
			if (initData()) {
				refreshView();
			} else {
				AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
				Log.Activity.e("error param!");
				finish();
				return;
			}
			// The row list is built before the layout is set, because the adapter made in
			// initSubView reads dataList for its count and rows.
			initListItemData();
			setContentView(R.layout.page_saudi_eplug_timer_edit);
			initTitle();
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		btnSave = (Button) findViewById(R.id.btn_save_timer);
		setSubViewOnClickListener(btnSave);
		sigleList = (ListView) findViewById(R.id.listview_timer);
		adapter = new TimeEditItemAdapter();
		sigleList.setAdapter(adapter);
	}
	
	private void initTitle() {
		setTitleVisibility(true);
		// A timer id of 0 means a new timer is being added.
		if (mTimerId == 0) {
			setTitle(getString(R.string.plug_time_add));
		} else {
			setTitle(getString(R.string.plug_time_edit));
		}
	}
	
	private void refreshView() {
		// Formats each unset part as the "none" text and each set part as two digits. For example,
		// on 7:05 gives "07:05 ", and an off time of 24/60 gives the none text on both sides of
		// the colon.
		String none = getString(R.string.plug_timer_none)+" ";
		offhourStr = (mOffHour == OFF_HOUR_DISABLE) ? none : String.format("%02d", mOffHour);
		offminStr =  (mOffMin == OFF_MIN_DISABLE) ? none : String.format("%02d", mOffMin);
		mOffTime = offhourStr +":"+offminStr+ " ";
		
		onhourStr = (mOnHour == OFF_HOUR_DISABLE) ? none : String.format("%02d", mOnHour);
		onminStr =  (mOnMin == OFF_MIN_DISABLE) ? none : String.format("%02d", mOnMin);
		mOnTime = onhourStr+":"+onminStr + " ";
	}
	
	private List<Bundle> dataList;
	/**
	 * Row order is the optional temperature range (only QL devices in period style), then the on
	 * and/or off rows as the style requires, then the repeat row. The temperature text is built
	 * from temperMin and temperMax, so initData must run first.
	 */
	private void initListItemData() {
		dataList = new ArrayList<Bundle>();
		if (isQLDev && mStyle == PERIODTIMER_PAGE_STYLE_PERIOD) {
			String displayText = MyUtils.getDisplayTemp(this, temperMin + TEMPER_BEFORE_MIN) + "-"
					+ MyUtils.getDisplayTemp(this, temperMax + TEMPER_BEFORE_MIN) + MyUtils.getTempUintString(this);
			dataList.add(setItemData(getString(R.string.appli_aircleaner_temper_desp), 
					displayText, true, false));
		}
		
		if (mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN) {
			dataList.add(setItemData(getString(R.string.airplug_on_time), mOnTime, true, false));
		} else if (mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE) {
			dataList.add(setItemData(getString(R.string.airplug_off_time), mOffTime, true, false));
		} else {
			dataList.add(setItemData(getString(R.string.airplug_on_time), mOnTime, true, false));
			dataList.add(setItemData(getString(R.string.airplug_off_time), mOffTime, true, false));
		}

		// The repeat row has no value text. It carries the timer's week value and is shown with a
		// week picker instead of a right icon.
		dataList.add(setItemData(getString(R.string.date_repeate), "", false, true));
	}
	
	/**
	 * Packs one row for TimeEditItemAdapter.getView, which reads these same keys back. When
	 * showExt is set, mCurTimer must already exist, because its week value is copied in.
	 */
	private Bundle setItemData(String title, String desc, boolean showRightIc, boolean showExt) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("desc", desc);
		bundle.putBoolean("show_right_ic", showRightIc);
		bundle.putBoolean("show_ext", showExt);
		if (showExt) {
			bundle.putInt("ext_data", mCurTimer.week);
		}
		return bundle;
	}
	
	private void doParamError() {
		AlertToast.showAlert(this, getString(R.string.error_param));
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Linear scan that returns the first timer with a matching id. It returns null when the device
	 * list is null or no id matches.
	 */
	private UdpPeriodTimer findTimerById(int id) {
		if (mPeriodTimers != null) {
			for (UdpPeriodTimer timer : mPeriodTimers) {
				if (id == timer.id) {
					return timer;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns false after doParamError when the device, its type class, its timer API or the
	 * requested timer cannot be found. On success, the on/off fields, the device-kind flags and
	 * the temperature range are all set.
	 */
	private boolean initData() {
		DevInfo devInfo = null;
		// Phone users look the handle up directly as a device. Otherwise the handle names a user,
		// and that user's master device is taken.
		if (isPhoneUser) {
			devInfo = CLib.DevLookup(mHandle);
		} else {
			UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle( mHandle );
			if (userInfo != null) {
				devInfo = userInfo.getMasterDeviceInfo();
			}
		}
		
		if (devInfo == null) {
			doParamError();
			return false;
		}
		
		WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
		if (dev == null) {
			doParamError();
			return false;
		}
		
		// These flags later change the save path and the row list. HTCHP devices force the week
		// value, EPlug OEM devices set an extension type, and QL devices get the temperature row.
		if (dev instanceof HtchpDev) {
			isHtchp = true;
		} else if (dev instanceof EPlugQLDev) {
			isQLDev = true;
		}
		
		if (devInfo.com_udp_info.device_info != null) {
			if (devInfo.com_udp_info.device_info instanceof EplugOEMInfo) {
				isEplugOem = true;
			}
		}
		
		timerObj = dev.getTimerApi(devInfo);
		if (timerObj == null) {
			doParamError();
			return false;
		}
		
		// An existing timer is split into on/off fields. A new one is generated and seeded with
		// the current time.
		mPeriodTimers = (UdpPeriodTimer[]) timerObj.getPeriodTimers();
		if (mTimerId != 0) {
			mCurTimer = findTimerById(mTimerId);
			if (mCurTimer == null) {
				doParamError();
				return false;
			}
			Log.Activity.d("xxxddd onoff = "+mCurTimer.onoff);
			// A single-action timer stores its one time in hour/minute. onoff tells whether that
			// time belongs to the on end or the off end, and the other end is marked unset.
			if (mCurTimer.duration == TIME_INVALID) {
				if (mCurTimer.onoff) {
					mOnHour = mCurTimer.hour;
					mOnMin = mCurTimer.minute;
					
					mOffHour = OFF_HOUR_DISABLE;
					mOffMin = OFF_MIN_DISABLE;
				} else {
					mOnHour = OFF_HOUR_DISABLE;
					mOnMin = OFF_MIN_DISABLE;
					
					mOffHour = mCurTimer.hour;
					mOffMin = mCurTimer.minute;
				}
			} else {
				mOnHour = mCurTimer.hour;
				mOnMin = mCurTimer.minute;
				
				// The off time is the start plus the duration, wrapped at midnight. For example,
				// start 22:50 with duration 90 gives hour (22 + 140/60) % 24 = 0 and minute 140 %
				// 60 = 20, so 00:20.
				mOffHour = (mCurTimer.hour + (mCurTimer.minute+mCurTimer.duration)/60 )%24;
				mOffMin = (mCurTimer.minute + mCurTimer.duration)%60;
			}
		} else {
			mCurTimer = (UdpPeriodTimer) timerObj.generatePeriodTimer();
			Calendar currCalendar = Calendar.getInstance();
			mCurTimer.hour = currCalendar.get(Calendar.HOUR_OF_DAY);
			mCurTimer.minute = currCalendar.get(Calendar.MINUTE);
			mCurTimer.enable = true;
			mCurTimer.onoff = true;

			mOnHour = mCurTimer.hour;
			mOnMin = mCurTimer.minute;
			
			// For example, at 23:45 the new off time is (23 + 75/60) % 24 = 0 hours and 75 % 60 =
			// 15 minutes, so 00:15.
			mOffHour = (mCurTimer.hour + (mCurTimer.minute+DEF_OFF_INTERVAL )/60)%24;
			mOffMin = (mCurTimer.minute + DEF_OFF_INTERVAL)%60;
		}

		// Single-open and single-close pages always drop the other end, whatever the stored timer
		// held. Their duration is forced to the single-action marker.
		if (mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN) {
			mOffHour = OFF_HOUR_DISABLE;
			mOffMin = OFF_MIN_DISABLE;
			mCurTimer.duration = TIME_INVALID;
		} else if (mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE) {
			mOnHour = OFF_HOUR_DISABLE;
			mOnMin = OFF_MIN_DISABLE;
			mCurTimer.duration = TIME_INVALID;
		}

		// The temperature range is copied before any dialog edits it. The temperature dialog later
		// writes straight to mCurTimer, not to these fields.
		temperMin = mCurTimer.min_temp;
		temperMax = mCurTimer.max_temp;
		return true;
	}
	
	/**
	 * Missing "handle" and "id" default to 0. A missing "style" also reads as 0, which is the NA
	 * style.
	 */
	private boolean getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			doParamError();
			return false;
		}
		mHandle = bundle.getInt("handle", 0);
		mTimerId = bundle.getInt("id", 0);
		mStyle = bundle.getInt("style");
		return true;
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v.getId() == R.id.btn_save_timer) {
			onClickSaveBtn(v);
		} 
	}
	
	private void onClickSaveBtn(View view) {
		// Nothing happens unless DevInfo.checkLoginType accepts the handle.
		if (DevInfo.checkLoginType(mHandle, this, getBaseContext())) {
			int duration;
			// The alert fills the X and Y placeholders with the timer's own on and off
			// descriptions. These describe what mCurTimer currently holds, not the unsaved wheel
			// choices.
			if (checkTimeWheelIsInvalide()) {
				String onTime = mCurTimer.getOnDesc(this).trim();
				String offTime = mCurTimer.getOffDesc(this).trim();
				String action = getString(R.string.select_on_or_off_time).replace("X", onTime).replace("Y", offTime);
				AlertToast.showAlert(this, action);
			} else {
				// If only the on end is set, the timer switches on once. If only the off end is
				// set, it switches off once. If both are set, the timer starts at the on time and
				// runs for the gap up to the off time.
				if (mOffHour == OFF_HOUR_DISABLE || mOffMin == OFF_MIN_DISABLE) {
					mCurTimer.onoff = true;
					duration = TIME_INVALID;
					mCurTimer.hour = mOnHour;
					mCurTimer.minute = mOnMin;
				} else if (mOnHour == OFF_HOUR_DISABLE || mOnMin == OFF_MIN_DISABLE) {
					duration = TIME_INVALID;
					mCurTimer.onoff = false;
					mCurTimer.hour = mOffHour;
					mCurTimer.minute = mOffMin;
				} else {
					// A negative gap wraps over midnight. For example, on 22:00 and off 06:30
					// gives 390 − 1320 = −930, plus 1440 = 510 minutes. Equal times give 0.
					int onMinTotal = mOnHour * 60 + mOnMin;
					int offMinTotal = mOffHour * 60 + mOffMin;
					duration =  offMinTotal - onMinTotal;
					if (duration < 0) {
						duration += 24 * 60;
					}
					mCurTimer.onoff = true;
					mCurTimer.hour = mOnHour;
					mCurTimer.minute = mOnMin;
				}
				
				mCurTimer.duration = duration;
				if (isHtchp) {
					// Sets all seven low bits of week, overriding whatever the repeat picker
					// chose.
					mCurTimer.week = 0b01111111;
				}

				if (isEplugOem) {
					mCurTimer.ext_data_type = PT_EXT_DT_101_OEM;
				}

				mCurTimer.enable = true;
				// modify returns 0 on success. The caller then receives RESULT_FIRST_USER. On any
				// other result the page stays open with a failure alert.
				if (0 == mCurTimer.modify(mHandle)) {
					setResult(RESULT_FIRST_USER);
					finish();
				} else {
					AlertToast.showAlert(this, getString(R.string.common_fail));
				}
			}
		}
	}

	/**
	 * Returns true, which blocks saving, when both ends are fully unset or when either end has
	 * only its hour or only its minute unset. One fully set end with the other fully unset passes.
	 */
	private boolean checkTimeWheelIsInvalide() {
		boolean isOnAllInvalide = false;
		boolean isOnPartInvalide = false;
		boolean isOffAllInvalide = false;
		boolean isOffPartInvalide = false;
		if (mOnHour == OFF_HOUR_DISABLE && mOnMin == OFF_MIN_DISABLE) {
			isOnAllInvalide = true;
		} else if ( (mOnHour == OFF_HOUR_DISABLE && mOnMin != OFF_MIN_DISABLE) || 
				(mOnHour != OFF_HOUR_DISABLE && mOnMin == OFF_MIN_DISABLE)) {
			isOnPartInvalide = true;
		}
		
		if (mOffHour == OFF_HOUR_DISABLE && mOffMin == OFF_MIN_DISABLE) {
			isOffAllInvalide = true;
		} else if ( (mOffHour == OFF_HOUR_DISABLE && mOffMin != OFF_MIN_DISABLE) || 
				(mOffHour != OFF_HOUR_DISABLE && mOffMin == OFF_MIN_DISABLE)) {
			isOffPartInvalide = true;
		}
		
		// Both ends unset leaves nothing to schedule.
		if ((isOnAllInvalide && isOffAllInvalide)) 
			return true;
		
		if (isOnPartInvalide || isOffPartInvalide) 
			return true;
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REPEAT_ACTIVITY_REQUEST) {
			// The result code itself is stored as the week value, with no check of resultCode
			// against RESULT_OK.
			mCurTimer.week = resultCode;
			refreshView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Row clicks with action 0, such as the repeat row, open no dialog.
	 */
	final void showWheelDialog(int ID, TextView v) {
        
        if(ID == ACTION_SET_TEMP) showTempDialog(v) ;
        if(ID == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN){
            showTimeDialog(v, true) ;
        }else if(ID == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE){
            showTimeDialog(v, false) ;
        }
    }
	private void  showTempDialog(final TextView select) {
        final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null) ;
        attach.initWheelVisibleItems(5);
        attach.wheel1.setVisibility(View.VISIBLE);
        attach.wheel1.setCyclic(false);
        // Both wheels list 0 to TEMPER_BEFORE_MAX. The wheel index is the stored temperature plus
        // TEMPER_BEFORE_MIN.
        attach.wheel1.setAdapter(new NumericWheelAdapter(this, 0, TEMPER_BEFORE_MAX, 31));
        attach.wheel1.setCurrentItem(TEMPER_BEFORE_MIN + mCurTimer.min_temp);
        // Keeps the lower wheel at or below the upper one. Raising the minimum past the maximum
        // pulls the maximum up with it.
        attach.wheel1.addChangingListener(new OnWheelChangedListener() {
            
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if(attach.wheel1.getCurrentItems() > attach.wheel2.getCurrentItems()){
                    attach.wheel2.setCurrentItem(attach.wheel1.getCurrentItems()) ; 
                }    
            }
        });
        
        attach.wheel2.setVisibility(View.VISIBLE);
        attach.wheel2.setCyclic(false);
        attach.wheel2.setAdapter(new NumericWheelAdapter(this, 0, TEMPER_BEFORE_MAX, 31));
        attach.wheel2.setCurrentItem(5);
        attach.wheel2.setCurrentItem(TEMPER_BEFORE_MIN + mCurTimer.max_temp);
        // The mirror case: lowering the maximum under the minimum pulls the minimum down.
        attach.wheel2.addChangingListener(new OnWheelChangedListener() {
            
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if(attach.wheel1.getCurrentItems() > attach.wheel2.getCurrentItems()){
                    attach.wheel1.setCurrentItem(attach.wheel2.getCurrentItems()) ; 
                }
                
            }
        });
        
        UIHelper.showDefualtDialog(this, attach, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// The wheel indices, at most 40, fit in a byte. The row text is refreshed from the
            	// timer's own temperature string.
            	mCurTimer.min_temp = (byte) attach.wheel1.getCurrentItems();
                mCurTimer.max_temp = (byte) attach.wheel2.getCurrentItems();
                select.setText(mCurTimer.getTempStr(getBaseContext()));
            }
        }, getString(R.string.appli_aircleaner_temper_desp));

    }
	
    /**
     * isOn selects whether the wheels edit the on end or the off end. The chosen values reach the
     * fields only when the dialog is confirmed.
     */
    private void showTimeDialog(final TextView select, boolean isOn) {
        
        final boolean isStart = isOn;
        final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null) ;
        attach.initWheelVisibleItems(5);
        
        attach.wheel1.setVisibility(View.VISIBLE);
        attach.wheel1.setCyclic(false);
        attach.wheel1.setAdapter(getHourAdapter());
        attach.wheel2.setVisibility(View.VISIBLE);
        attach.wheel2.setCyclic(false);
        attach.wheel2.setAdapter(getMinAdapter());
        if(isStart){
            // An unset end opens at 00:00, because its sentinel is out of the wheel range.
            attach.wheel1.setCurrentItem(mOnHour == OFF_HOUR_DISABLE ? 0 : mOnHour);
            attach.wheel2.setCurrentItem(mOnMin == OFF_MIN_DISABLE ? 0 : mOnMin);
        }else{
            attach.wheel1.setCurrentItem(mOffHour == OFF_HOUR_DISABLE ? 0 : mOffHour);
            attach.wheel2.setCurrentItem(mOffMin == OFF_MIN_DISABLE ? 0 : mOffMin);
        }
        attach.wheel1.addScrollingListener(new OnWheelScrollListener() {
            
            @Override
            public void onScrollingStarted(WheelView wheel) {
                
            }
            
            @Override
            public void onScrollingFinished(WheelView wheel) {
                // After either wheel stops, a choice equal to the other end is nudged by
                // setWheel12Diff. If the other end is unset, its 24/60 sentinel never equals a
                // wheel value, so no nudge happens.
                int currHour = attach.wheel1.getCurrentItems();
                int currMin = attach.wheel2.getCurrentItems();
                
                if (isStart) {
                    if (currHour == mOffHour && currMin == mOffMin) {
                        setWheel12Diff(attach, currHour, currMin);
                    }
                } else {
                    if (currHour == mOnHour && currMin == mOnMin) {
                        setWheel12Diff(attach, currHour, currMin);
                    }
                }
                
            }
        });
        
        attach.wheel2.addScrollingListener(new OnWheelScrollListener() {
            
            @Override
            public void onScrollingStarted(WheelView wheel) {
                
            }
            
            @Override
            public void onScrollingFinished(WheelView wheel) {
                int currHour = attach.wheel1.getCurrentItems();
                int currMin = attach.wheel2.getCurrentItems();
                
                if (isStart) {
                    if (currHour == mOffHour && currMin == mOffMin) {
                        setWheel12Diff(attach, currHour, currMin);
                    }
                } else {
                    if (currHour == mOnHour && currMin == mOnMin) {
                        setWheel12Diff(attach, currHour, currMin);
                    }
                }
            }
        });
        
        UIHelper.showDefualtDialog(this, attach, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Confirming sets both hour and minute together, so a confirmed end is never left
                // half set.
                if(isStart){
                    mOnHour = attach.wheel1.getCurrentItems();
                    mOnMin = attach.wheel2.getCurrentItems();
                    
                    // The adapters hold two-digit strings whose index equals their value, so the
                    // wheel index maps straight to its label. For example, index 5 gives "05".
                    onhourStr = getHourAdapter().getItem(mOnHour);
                    onminStr = getMinAdapter().getItem(mOnMin);
                    select.setText(onhourStr+":"+onminStr);
                }else{
                    mOffHour = attach.wheel1.getCurrentItems();
                    mOffMin = attach.wheel2.getCurrentItems();
                    
                    offhourStr = getHourAdapter().getItem(mOffHour);
                    offminStr = getMinAdapter().getItem(mOffMin);
                    select.setText(offhourStr+":"+ offminStr);
                }
            }
        }, getString(isStart ? R.string.airplug_on_time : R.string.airplug_off_time));
        
    }
    
    // moves the wheels one minute forward so on and off times never coincide
    final void setWheel12Diff(CustomSlidDialog.WheelViewDialogAttach attach, int hour, int min) {
        // Carries into the next hour at the top of the range. For example, 10:59 becomes 11:00,
        // while 10:20 becomes 10:21.
        if (min + 1 >= 60) {
            attach.wheel1.setCurrentItem(hour + 1);
            attach.wheel2.setCurrentItem(0);
        } else {
            attach.wheel2.setCurrentItem(min + 1);
        }
    }

	/**
	 * Builds a fresh adapter of "00" to "23" on each call. Position i holds hour i, so wheel
	 * indices double as hour values.
	 */
	StringWheelAdapter getHourAdapter(){
	       ArrayList<String> hours = new ArrayList<String>() ;
	       for(int i=0 ; i<24 ; i++){
	           String str = String.format("%02d", i) ;
	           hours.add(str) ;
	       }
	       return (new StringWheelAdapter(hours, 0)) ;
	    }

	    /**
	     * Same scheme for minutes, "00" to "59".
	     */
	    StringWheelAdapter getMinAdapter(){
	       ArrayList<String> mins = new ArrayList<String>();
	       for(int i=0 ; i<60 ; i++){
	           String str = String.format("%02d", i) ;
	           mins.add(str) ;
	       }
	       return (new StringWheelAdapter(mins, 0)) ;
	    }
	    
	/**
	 * Holds the views of one inflated row so a recycled row skips the lookups. The row's whole
	 * content bar is the click target.
	 */
	class TimeItemHodler {
		private View itemRoot;
		private ImageView itemIc;
		private TextView title;
		TextView desc;
		private FrameLayout itemExt;
		private View bar;
		
		public TimeItemHodler(ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			itemRoot = inflater.inflate(R.layout.liststyle_sigle_list_item_style, parent, false);
			bar = itemRoot.findViewById(R.id.item_content);
			title = (TextView) itemRoot.findViewById(R.id.item_title);
			desc = (TextView) itemRoot.findViewById(R.id.item_desc);
			itemIc = (ImageView) itemRoot.findViewById(R.id.item_right_ic);
			itemExt = (FrameLayout) itemRoot.findViewById(R.id.item_ext_content);
			desc.setTextColor(main_color);
		}
		
		/**
		 * Attaches a row's extra view, such as the week picker, under the row content.
		 */
		public void addExtraContent(View ext) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemExt.getLayoutParams();
			// When the extra container has a fixed height, that height becomes its top margin and
			// the container takes the bar's height.
			if (layoutParams.height > 0) {
				layoutParams.topMargin = layoutParams.height;
				layoutParams.height = bar.getLayoutParams().height;
				itemExt.setLayoutParams(layoutParams);
			}
			
			// Only the first extra view is kept. A recycled row ignores the new picker that
			// getView builds for it.
			if (itemExt.getChildCount() == 0) {
				itemExt.addView(ext, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}
	
	/**
	 * Serves the Bundles from dataList as rows, using the keys written by setItemData.
	 */
	class TimeEditItemAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TimeItemHodler holder = null;
			// A recycled row gets its holder back from the tag. A new row is inflated and tagged.
			if (convertView != null) {
				holder = (TimeItemHodler) convertView.getTag();
			} else {
				holder = new TimeItemHodler(parent);
				convertView = holder.itemRoot;
				convertView.setTag(holder);
			}
			
			Bundle bundle = dataList.get(position);
			holder.title.setText(bundle.getString("title"));
			holder.desc.setText(bundle.getString("desc"));
			// Rows with the icon flag get it tinted in the theme color. Others lose the icon
			// drawable entirely.
			if (bundle.getBoolean("show_right_ic")) {
				holder.itemIc.setColorFilter(main_color);	
			} else {
				holder.itemIc.setImageDrawable(null);
			}
			
			// Each change in the week picker writes straight into mCurTimer.week, which is saved
			// only on the save button.
			if (bundle.getBoolean("show_ext")) {
				WeekSelectView weekPicker = new WeekSelectView(parent.getContext());
				weekPicker.setStrokeColor(main_color);
				weekPicker.setWeek(bundle.getInt("ext_data"));
				weekPicker.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {
					@Override
					public void weekChangeLister(WeekSelectView view, int week) {
						mCurTimer.week = week;
					}
				});
				holder.addExtraContent(weekPicker);
			}
			// The row's click action is chosen again from its title on every bind, so recycled
			// rows follow their current content.
			setOnItemClickListener(holder, bundle.getString("title"));
			return convertView;
		}
		
		/**
		 * Maps the row title back to a dialog id by matching the same string resources used to
		 * build the rows. Any other title, such as the repeat row, maps to 0.
		 */
		private void setOnItemClickListener(final TimeItemHodler holder, String title) {
			int action = 0;
			if(getString(R.string.appli_aircleaner_temper_desp).equals(title))
				action = ACTION_SET_TEMP ;
			
			if(getString(R.string.airplug_on_time).equals(title))
				action = PERIODTIMER_PAGE_STYLE_SIGLE_OPEN ; 
			else if(getString(R.string.airplug_off_time).equals(title))
				action = PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE ;
			
			final int fAction = action;
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWheelDialog(fAction, holder.desc);
				}
			});
		}
	}
}
