/*
 * Screen for creating or editing one scheduled timer on a teapot device, tied to a tea scene.
 * Intent extras give the device handle, the timer id (0 means a new timer) and a 1-based scene id.
 * initSubView binds and configures the hour and minute wheels, week selector and scene grid.
 * onStart then loads the device's timer list and scene parameters and copies an existing timer
 * into those views, so the views must already be bound by then. The title-bar button writes the
 * view values into the timer and sends it with the scene parameters, closing the screen only when
 * the send returns 0.
 */
package com.galmevo.teapot.qianpa;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.QianPaTeaSceneparam;
import com.ixnezo.clib.QianpaTeaInfo;
import com.ixnezo.clib.QianpaTeaSenceItem;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.TeapotQpDev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.CustomGridView;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.Calendar;

public class TeapotTimerActivity extends BaseActivity {
    int handle = 0;
    private int scene_id;
    private int timer_id;
    WheelView wheel1;
    WheelView wheel2;
    PeriodTimer timer;
    private Bundle Extras;
    WeekSelectView weekSelectView;
	private CustomGridView customGridView;
    private TimerApi timerObj;
    private DevInfo dev;
    private DevTimer[] timers;
    QianPaTeaSceneparam sceneParam;
    private QianpaTeaInfo teaInfo;
	private int color_on;
	private int color_off;
    /**
     * Fallback row count, replaced by calWheelCount before the wheels use it.
     */
    private int wheel_counts = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Extras = getIntent().getExtras();
        if (null != Extras) {
            handle = Extras.getInt("handle", 0);
            timer_id = Extras.getInt("id", 0);
            // Scene ids start at 1, so a missing extra selects the first scene.
            scene_id = Extras.getInt("scene_id", 1);
        }
        setContentView(R.layout.page_tea_timer_edit);
        setTitleVisibility(true);
        this.setTitle("\u9884\u7ea6\u8bbe\u7f6e");
        addTitleAddBtn();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getData();
    }

    private void getData() {
        getDevData();
		// A missing scene, or one without parameters, falls back to the defaults for that id, so
		// sceneParam is set on every path.
		QianpaTeaSenceItem scene = TeapotQpDev.getSceneById(scene_id , isPhoneUser, handle);
		if(scene!=null && scene.com_param!= null) {
		    sceneParam = scene.com_param;
		} else {
		    sceneParam = TeapotQpDev.setSceneDefualtParamsById(scene_id);
		}
        setViewsDisplay();
    }

    private void getDevData() {
        dev = TeapotQpDev.getTeaDevInfo(isPhoneUser, handle);
        if (null == dev) {
            return;
        }
        // For an offline device timerObj stays unset, so no timer is found and the wheels keep
        // whatever they already show.
        if (!dev.is_online) {
            return;
        }
        WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (null != wudev) {
            timerObj = wudev.getTimerApi(dev);
        }
        if (null != timerObj){
            timers = timerObj.getTimers();
            if (timer_id != 0 && timers != null){
                // The loop has no break, so if ids repeat, the last match wins; the cast requires
                // a matched entry to be a PeriodTimer.
                for (int i = 0; i < timers.length; i++) {
                    if (timers[i].id == timer_id){
                        timer =  (PeriodTimer) timers[i];
                    }
                }
            }
            teaInfo = TeapotQpDev.getTeaInfo(isPhoneUser, handle);
        }
        
    }

	private void setViewsDisplay() {
	    // Converts the 1-based scene id to a 0-based grid position, e.g. scene 1 selects position
	    // 0.
	    customGridView.setSelectedViewPosition(scene_id-1);
        if (null != timer) {
            wheel1.setCurrentItem(timer.hour);
            wheel2.setCurrentItem(timer.minute);
            int week = timer.week;
            weekSelectView.setWeek(week);
        }
	}

	private void addTitleAddBtn() {
		addTitleButton("\u4fdd\u5b58", new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // Nothing was loaded for this id, so the save creates a fresh timer; a scene_id of
                // 0 is replaced with 1.
                if (timer == null ) {
                    timer = new PeriodTimer();
                }
                if (timer.scene_id == 0) {
                    timer.scene_id = 1;
                }
                timer.enable = true;
                timer.week = weekSelectView.getWeek();
                timer.hour = wheel1.getCurrentItems();
                timer.minute = wheel2.getCurrentItems();
                timer.ext_data_type = 1;
                timer.duration = 0xFFFF;
                // On a nonzero result the screen stays open and the edited values remain in timer,
                // so pressing save again resends them.
                if (0 == QianpaTeaInfo.CommUdpExtPeriodTimerSet(handle, timer, sceneParam)) {
                    finish();
                }
                
            }
		    
		});
	}
    // Visible wheel rows must be odd so that the selected item sits in the middle
    private void calWheelCount() {
        // Worked example: height 1920 minus 540 px (180 dp at density 3) gives 1380; 40% is 552;
        // with a 100 px row, 552 / 100 = 5 rows, already odd; a result of 6 would become 5.
        double total = MyUtils.getGuideScreenHeight() - MyUtils.dip2px(TeapotTimerActivity.this, 180.0F);
        
        int i = (int)(total * 0.4);
        i = i / (int)getResources().getDimension(R.dimen.wheel_height);
        if (i % 2 == 0) {
            wheel_counts = i - 1;
        } else {
            wheel_counts = i;
        }
    }
	@Override
	protected void initSubView() {

		super.initSubView();
		color_on = getResources().getColor(R.color.background);
		color_off = getResources().getColor(R.color.foreground);

		calWheelCount();
        wheel1 = (WheelView) findViewById(R.id.wheel1);
		wheel2 = (WheelView) findViewById(R.id.wheel2);
		
		// Hour wheel covers 0 to 23, so the selected item index equals the hour.
		wheel1.setAdapter(new NumericWheelAdapter(this, 0, 23,100));
		wheel1.setLabel(getString(R.string.tmc_jnb_holiday_day));
		wheel1.SetTimerWheel(2);
		wheel1.setLabel("");
		wheel1.setVisibleItems(wheel_counts);
		wheel1.setCyclic(false);
		// Minute wheel covers 0 to 59, matching the minute index stored in the timer.
		wheel2.setAdapter(new NumericWheelAdapter(this, 0, 59,100));
		wheel2.setLabel(getString(R.string.tmc_jnb_holiday_day));
		wheel2.SetTimerWheel(2);
		wheel2.setLabel("");
		wheel2.setCyclic(false);
		wheel2.setVisibleItems(wheel_counts);
		weekSelectView = (WeekSelectView) findViewById(R.id.weekSelectView);
		weekSelectView.setStrokeColor(main_color);
		customGridView = (CustomGridView) findViewById(R.id.customGridView);
		setCustomGridAttr();
		// A new timer starts at the current time; when editing, setViewsDisplay in onStart later
		// overwrites the wheels with the stored hour and minute.
		if(timer_id == 0) {
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			wheel1.setCurrentItem(hour);
			wheel2.setCurrentItem(min);
		}
	}

	private void setCustomGridAttr() {
		customGridView.setGridNum(3,2);
		customGridView.initializeDataSetFinish();
		
	}
}
