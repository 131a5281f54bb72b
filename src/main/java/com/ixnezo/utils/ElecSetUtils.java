/*
 * Shows a slide-up dialog with four cyclic wheels for the start and end hour and minute of a
 * device's peak or valley electricity period. The constructor inflates the layout and finds its
 * views, sizes the wheels for the screen density, builds the dialog, then loads the stored period
 * through the device's ElecApi and positions the wheels. One shared scroll listener copies each
 * settled wheel into startHour, startMinu, endHour and endMinu and refreshes the matching label.
 * Confirming turns those four fields back into minutes of the day and sends both the peak and the
 * valley period to the device.
 */
package com.ixnezo.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class ElecSetUtils {
    
    /**
     * Values for action; initData, getAirplugTime and setTimeInBackEvent treat any action other
     * than SETTING_PEAK as valley.
     */
    public static final int SETTING_PEAK = 1;
    public static final int SETTING_VALLEY = 2;
    
    WheelView hourWheelStart;
    WheelView hourWheelEnd;
    WheelView minuWheelStart;
    WheelView minuWheelEnd;
    /**
     * Selected times, filled by getAirplugTime, updated by the scroll listener and read when the
     * user confirms.
     */
    int startHour = 0;
    int startMinu = 0;
    int endHour = 0;
    int endMinu = 0;
    /**
     * Set inside show's delayed runnable so that the wheel scroll happens only once per instance.
     */
    boolean isAdjusted = false;
    
    private int handle;
    private int action;
    private DevInfo devInfo;
    private BaseActivity activity;
    private ElecApi elecObj;
    private OnWheelScrollListener scrollListener;
    private TextView txtvBegin;
    private TextView txtvEnd;
    
    private int dev_type;
    private LayoutInflater inflater;
    private View parentView;

    private int txtSize;
    private int itemHeight;


    CustomSlidDialog customSlidDialog;
    
    public ElecSetUtils(BaseActivity activity, int handle, int dev_type, int action) {
    
        this.activity = activity;
        this.handle = handle;
        this.action = action;
        
        inflater = activity.getLayoutInflater();
        parentView = inflater.inflate(R.layout.activity_airplug_elec_set, null);
        
        // This must run before the wheel setup calls below, because it creates scrollListener;
        // otherwise a null listener would be registered.
        initSubView();
        txtSize = this.activity.getResources().getDimensionPixelSize(R.dimen.font_defualt);
        itemHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.wheel_height);
        // Exact float comparisons against common densities. For example, density 2 gives a text
        // size 5 px larger and an item height 34 px smaller; any unlisted density takes +4 / -50.
        float density = SystemInfo.getInstance().density; 
    	if(density==2.5f){
    		txtSize = txtSize+  4;
    		itemHeight = itemHeight - 50;
    	}else if(density==2){
    		txtSize = txtSize+ 5;
    		itemHeight = itemHeight - 34;
    	}else if(density==1.5f){
    		txtSize = txtSize+ 10;
    		itemHeight = itemHeight - 21;
    	}else if(density==4){
    		txtSize = txtSize+ 4;
    		itemHeight = itemHeight - 46;
    	}else{
    		txtSize = txtSize+ 4;
    		itemHeight = itemHeight - 50;
    	}
        txtvBegin.setTextColor(activity.main_color);
        txtvEnd.setTextColor(activity.main_color);
        
        // The wheels are configured only after txtSize and itemHeight are final, because the init
        // methods read both fields.
        initTimeHourWheels(hourWheelStart);
        initTimeHourWheels(hourWheelEnd);
        
        initTimeMinuWheels(minuWheelStart);
        initTimeMinuWheels(minuWheelEnd);
        
        customSlidDialog = CustomSlidDialog.customLayoutDialog(this.activity, parentView);
        customSlidDialog.setTitle("set");
        int text_gray = this.activity.getResources().getColor(R.color.dialog_text_gray);
        customSlidDialog.setTitleTextColor(text_gray);
        customSlidDialog.setTitleBackground(this.activity.getResources().getDrawable(R.color.white));
        customSlidDialog.setButtonTextColor(text_gray);
        customSlidDialog.setLineColor(text_gray);

        customSlidDialog.setCanceledOnTouchOutside(true);
        customSlidDialog.setCancelable(true);
        customSlidDialog.setDialogBackgound(this.activity.getResources()

                .getDrawable(R.color.air_plug_dialog_dark_bg_li));
        customSlidDialog.setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
            }
        });
        // Confirm writes the period to the device before dismissing. Cancel only dismisses, so
        // wheel changes stay in this instance's fields but are never sent.
        customSlidDialog.setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setTimeInBackEvent();
                customSlidDialog.dismiss();
            }
        });

        // initData needs customSlidDialog to exist already, since it replaces the "set" title. The
        // wheels are then placed at the loaded values, or at 0 when no ElecApi was found.
        initData();      
        hourWheelStart.setCurrentItem(startHour);
        hourWheelEnd.setCurrentItem(endHour);
        minuWheelStart.setCurrentItem(startMinu);
        minuWheelEnd.setCurrentItem(endMinu);
    }
    
    public void show(){
        customSlidDialog.show();
        if (!isAdjusted) {
            // Runs 100 ms after the dialog is shown and calls scroll with a zero offset on all
            // four wheels.
            hourWheelStart.postDelayed(new Runnable() {

                @Override
                public void run() {
                    isAdjusted = true;
                    hourWheelStart.scroll(0, 1000);
                    hourWheelEnd.scroll(0, 1000);
                    minuWheelStart.scroll(0, 1000);
                    minuWheelEnd.scroll(0, 1000);
                }
            }, 100);
        }
    }
    
    protected void initSubView() {
        hourWheelStart = (WheelView)findViewById(R.id.hour_selector_start);
        hourWheelEnd = (WheelView)findViewById(R.id.hour_selector_end);
        minuWheelStart = (WheelView)findViewById(R.id.min_selector_start);
        minuWheelEnd = (WheelView)findViewById(R.id.min_selector_end);
        txtvBegin = (TextView)findViewById(R.id.txtv_begin_time);
        txtvEnd = (TextView)findViewById(R.id.txtv_end_time);
        
        scrollListener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            // Wheels are told apart by identity. The other half of the time is passed as -1, so
            // setStartTime or setEndTime fills it from the stored field.
            public void onScrollingFinished(WheelView wheel) {
                if (wheel.equals(hourWheelStart)) {
                    startHour = wheel.getCurrentItems();
                    setStartTime(startHour, -1);
                } else if (wheel.equals(hourWheelEnd)) {
                    endHour = wheel.getCurrentItems();
                    setEndTime(endHour, -1);
                } else if (wheel.equals(minuWheelStart)) {
                    startMinu = wheel.getCurrentItems();
                    setStartTime(-1, startMinu);
                } else if (wheel.equals(minuWheelEnd)) {
                    endMinu = wheel.getCurrentItems();
                    setEndTime(-1, endMinu);
                }
            }
        };
    }
    
    private void initData() {
        if (action == SETTING_PEAK) {
            customSlidDialog.setTitle("峰电设置");
        } else {
            customSlidDialog.setTitle("谷电设置");
        }
        // Phone users look the device up directly by handle; otherwise the master device of the
        // user with that handle is used. If no user is found, devInfo stays null when it is passed
        // to getDevTypeClass.
        if (activity.isPhoneUser)
            devInfo = CLib.DevLookup(handle);
        else {
            UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
            if (userInfo != null)
                devInfo = userInfo.getMasterDeviceInfo();
        }
        WuDev tmp = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
        if (tmp != null) {
            elecObj = tmp.getElecApi(devInfo);
        }
        if (elecObj != null) {
            getAirplugTime();
        }
    }
    
    private void getAirplugTime(){
    	int beginMin;
    	int keepMin;
    	if (action == SETTING_PEAK) {
            beginMin = elecObj.getElecStatInfo().peak_time.begin_minute;
            keepMin = elecObj.getElecStatInfo().peak_time.last_minute;
        } else {
        	beginMin = elecObj.getElecStatInfo().valley_time.begin_minute;
            keepMin = elecObj.getElecStatInfo().valley_time.last_minute;
        }
        int beginHour,endHour,endMin;
        // Splits stored minutes into hour and minute. For example, begin 1380 with a length of 480
        // gives 23:00 to 1860 minutes, so endHour 31 becomes 7 and endMin 0. Only one 24-hour
        // subtraction is applied, so totals of 48 hours or more are not fully wrapped.
        beginHour = beginMin / 60;
        endHour = (beginMin + keepMin) / 60;
        endMin = (beginMin + keepMin) % 60;
        beginMin = beginMin % 60;
        if(endHour >= 24){
        	endHour = endHour - 24;
        }
        if(beginHour >= 24){
        	beginHour = beginHour - 24;
        }
        startHour = beginHour;
        startMinu = beginMin;
        this.endHour = endHour;
        this.endMinu = endMin;
    }
    
    final void setTimeInBackEvent() {
        System.out.println("处理返回保存问题");
        // Nothing is sent, and the local stat info is not updated, unless an ElecApi was found and
        // the device reports itself online.
        if (elecObj != null && devInfo.is_online) {
            int beginMin = startHour * 60 + startMinu;
            int endMin = endHour * 60 + endMinu;
            // A period that crosses midnight is wrapped forward. For example, 22:00 (1320) to
            // 06:00 (360) gives 360 - 1320 + 1440 = 480. Equal start and end fail the > test and
            // give 1440, leaving the other period 0 minutes.
            int keepMin = endMin > beginMin ? endMin - beginMin : (endMin - beginMin + 24 * 60);
            // the other period starts where this one ends and fills the rest of the day
            if (action == SETTING_PEAK) {
                elecObj.getElecStatInfo().peak_time.begin_minute = beginMin;
                elecObj.getElecStatInfo().peak_time.last_minute = keepMin ;
                // The local copy is updated as well as the device, so reopening the dialog shows
                // the new values. All values are at most 1440, so they fit in a short.
                elecObj.setPeakTime(handle, (short)beginMin, (short)keepMin);
                elecObj.setValleyTime(handle, (short)endMin, (short) (24 * 60 - keepMin));
            } else {
                elecObj.getElecStatInfo().valley_time.begin_minute = beginMin;
                elecObj.getElecStatInfo().valley_time.last_minute = keepMin ;
                elecObj.setValleyTime(handle, (short)beginMin, (short)keepMin);
                elecObj.setPeakTime(handle, (short)endMin, (short) (24 * 60 - keepMin));
            }
        }
    }
    
    /**
     * A negative argument means "use the stored field". Each part is zero-padded, so (7, 5) shows
     * "07:05". If start now equals end, the end minute wheel is scrolled by one item to keep the
     * times apart.
     */
    final void setStartTime(int hour, int min) {
        StringBuffer buffer = new StringBuffer();
        if (hour < 0)
            hour = startHour;
        if (hour < 10)
            buffer.append("0").append(hour);
        else
            buffer.append(hour);
        buffer.append(":");
        if (min < 0)
            min = startMinu;
        if (min < 10)
            buffer.append("0").append(min);
        else
            buffer.append(min);
        
        if(startHour == endHour && startMinu == endMinu){
        	minuWheelEnd.scroll(1, 1000);
        }
        
        txtvBegin.setText(buffer);
    }
    
    /**
     * Mirrors setStartTime for the end label. On a start/end clash it scrolls the start minute
     * wheel by -1 instead.
     */
    final void setEndTime(int hour, int min) {
        StringBuffer buffer = new StringBuffer();
        if (hour < 0)
            hour = endHour;
        if (hour < 10)
            buffer.append("0").append(hour);
        else
            buffer.append(hour);
        buffer.append(":");
        if (min < 0)
            min = endMinu;
        if (min < 10)
            buffer.append("0").append(min);
        else
            buffer.append(min);
        if(startHour == endHour && startMinu == endMinu){
        	minuWheelStart.scroll(-1, 1000);
        }
        txtvEnd.setText(buffer);
    }
    
    /**
     * The adapter starts at 0, so the item index equals the hour. That is why getCurrentItems is
     * stored directly as the hour value. Cyclic wheels let the user move from 23 back to 0.
     */
    private void initTimeHourWheels(WheelView wheel) {

        wheel.SetTimerWheel(-1);
        wheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        wheel.setCyclic(true);
        wheel.addScrollingListener(scrollListener);
        wheel.setTextSize(txtSize);
        wheel.setItemHeight(this.itemHeight);
        
    }
    
    /**
     * Same setup as the hour wheels, with the range 0 to 59, so the index is the minute itself.
     */
    private void initTimeMinuWheels(WheelView wheel) {
        wheel.SetTimerWheel(-1);
        wheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        wheel.setCyclic(true);
        wheel.addScrollingListener(scrollListener);
        wheel.setTextSize(txtSize);
        wheel.setItemHeight(itemHeight);
        
    }
    
    /**
     * Looks views up only inside the inflated dialog layout, not in the activity's own content.
     */
    private View findViewById(int id) {
        return parentView.findViewById(id);
    }
    
}
