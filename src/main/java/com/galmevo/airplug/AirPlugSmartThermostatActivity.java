/*
 * Lets the user view and edit an air plug's temperature-control schedule and write it back to the
 * device. The schedule has a temperature range, an hour window, a week mask and a heat or cool
 * mode. refreshData loads the device's stored values, or defaults, into package-visible fields,
 * and initSubView renders them. The listener classes in this package edit those same fields and
 * views directly while dialogs are open. Saving copies the fields into the device's AcTempCtrl
 * object and sends it with setTempCtrl, and the screen closes whether or not the send succeeds.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;

public class AirPlugSmartThermostatActivity extends BaseActivity {
	
    private static final boolean HEAT=true;
	private static final boolean COOL=false;
	/**
	 * Device handle from the launching intent; 0 means none was passed, and then saving sends
	 * nothing to the device.
	 */
	private int handle;
	private DevInfo dev;
	private AirPlug airPlug;
	private Button saveBtn;
	private boolean mode;// true: heating, false: cooling
	
	
	private View temperatureRl;
	private View periodRl;
	/**
	 * Package-visible so the confirm and mode listeners can update these views directly.
	 */
	TextView minTempTv;
	TextView maxTempTv;
	TextView startTimeTv;
	TextView endTimeTv;
	ToggleButton modeSwich;
	private WeekSelectView weekSelectView;
	
	/**
	 * The device's own control object: its stored values seed the fields in refreshData, and it is
	 * filled in place on save.
	 */
	private AcTempCtrl acTempCtrl;
	
	/**
	 * Working copy of the schedule that the dialogs and listeners edit. Temperatures stay within
	 * 16 to 30 because the wheels map index i to 16 + i, and hours stay within 0 to 23.
	 */
	int minTemp=23;
	int maxTemp=26;
	int startTime=9;
	int endTime=18;
	int week = 0x3E;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// refreshData runs before the layout is set, so the fields already hold device values or
		// defaults. It may call finish when data is missing.
		handle = getIntent().getIntExtra("handle", 0);
        refreshData();
        
        setContentView(R.layout.activity_smart_thermostate);
        setTitleVisibility(true);
		setTitle(R.string.smart_tempe);
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		temperatureRl = findViewById(R.id.temperatureRl);
		periodRl = findViewById(R.id.periodRl);
		minTempTv = (TextView) findViewById(R.id.minTempTv);
		maxTempTv = (TextView) findViewById(R.id.maxTempTv);
		// Equal min and max show as one value with the unit. Otherwise, for 23 and 26, the min
		// appears, then a dash, the max and the unit.
		if(minTemp==maxTemp){
			minTempTv.setText("");
			maxTempTv.setText(MyUtils.getDisplayTemp(this, maxTemp)+MyUtils.getTempUintString(this));
		}else{
			minTempTv.setText(""+MyUtils.getDisplayTemp(this, minTemp));
			maxTempTv.setText("-"+MyUtils.getDisplayTemp(this, maxTemp)+MyUtils.getTempUintString(this));
		}
		startTimeTv = (TextView) findViewById(R.id.startTimeTv);
		endTimeTv = (TextView) findViewById(R.id.endTimeTv);
		startTimeTv.setText(startTime+":00");
		if(startTime>=endTime){// the period ends on the next day
			// Equal hours, such as 9 to 9, also count as ending on the next day.
			endTimeTv.setText("-"+this.getString(R.string.intell_temp_nextday)+endTime+":00");
		}else{
			endTimeTv.setText("-"+endTime+":00");
		}
		
		modeSwich = (ToggleButton) findViewById(R.id.modeSwich);
		modeSwich.setOnCheckedChangeListener(new ModeCheckedChangeListener(this));
		modeSwich.setChecked(mode);
		weekSelectView = (WeekSelectView) findViewById(R.id.weekSelectView);
		weekSelectView.setWeekChangeListener(new WeekChangeListener(this));
		weekSelectView.setWeek(week);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		setOnClickListner(temperatureRl, periodRl, modeSwich, saveBtn);
	}
	
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.temperatureRl:
			showTempDialog();
			break;
		case R.id.periodRl:
			showTimeDialog();
			break;
		case R.id.modeSwich:
			// Flips the stored mode and forces the switch to show it.
			mode = !mode;
			modeSwich.setChecked(mode);
			break;
		case R.id.saveBtn:
			// Without control data there is nothing to write, so the screen just closes.
			if(acTempCtrl==null){
				finish();
				return;
			}
			
			// Heating is stored as mode 1 and cooling as 0, the same mapping refreshData reads.
			if(mode){
				acTempCtrl.mode = 1;
			}else{
				acTempCtrl.mode = 0;
			}
			
			acTempCtrl.enable = true;
			acTempCtrl.temp_min = (byte) minTemp;
			acTempCtrl.temp_max = (byte) maxTemp;
			acTempCtrl.week = (byte) week;
			acTempCtrl.begin_hour = (byte) startTime;
			acTempCtrl.end_hour = (byte) endTime;
			if(handle!=0){
				int ret = airPlug.setTempCtrl(handle, acTempCtrl);
				// A non-zero result is reported to the user, but the screen closes either way.
				if(ret!=0){
					CLib.showRSErro(getBaseContext(), ret);
				}
				finish();
			}else{
				finish();
			}
			break;
		}
	}
	

	/**
	 * Resolves the device, then its air plug, then its control object, and finishes as soon as any
	 * of them is null.
	 */
	private void refreshData() {
        if (isPhoneUser)
        {
        	dev = CLib.DevLookup(handle);
        }
        else
        {
        	UserInfo uf = UserManager.sharedUserManager().findUserByHandle(handle);
        	if(uf!=null)
        		dev = uf.getMasterDeviceInfo();
        }
        if (dev == null){
        	finish();
        	return;
        }
        airPlug = dev.airPlug;
        if (airPlug == null){
            finish();
            return;
        }
        acTempCtrl = airPlug.tempCtrl;
        if(acTempCtrl==null){
        	 finish();
             return;
        }
        
        // A stored minimum outside 16 to 30 is treated as no saved schedule, so defaults are used
        // and the mode comes from the room temperature. For example, room_temp 18 gives heating,
        // while 20 or more gives cooling.
        if(acTempCtrl.temp_min<16||acTempCtrl.temp_min>30){
        	minTemp = 23;
    		maxTemp = 26;
    		startTime=9;
    		endTime=18;
    		week = 0x3E;
    		if(airPlug.room_temp>=20){
    			mode = false;
    		}else{
    			mode = true;
    		}
        }else{
        	minTemp = acTempCtrl.temp_min;
        	maxTemp = acTempCtrl.temp_max;
        	startTime = acTempCtrl.begin_hour;
        	endTime = acTempCtrl.end_hour;
        	week = acTempCtrl.week;
        	mode = acTempCtrl.mode==1;
        }
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed and resets the edited temperatures and hours from the
		// device object; week and mode are left as they are.
		minTemp = acTempCtrl.temp_min;
    	maxTemp = acTempCtrl.temp_max;
    	startTime = acTempCtrl.begin_hour;
    	endTime = acTempCtrl.end_hour;
	}
	
	
	private void showTempDialog(){
		CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.centerView.setVisibility(View.VISIBLE);
		attach.initWheelVisibleItems(3);
		
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(true);
		// Both temperature wheels cover 16 to 30, so the item index is the temperature minus 16;
		// for example, 23 is index 7.
		attach.wheel1.setAdapter(new NumericWheelAdapter(AirPlugSmartThermostatActivity.this, 16, 30, 31));
		attach.wheel1.setCurrentItem(minTemp-16);
		// The scroll listeners keep the two wheels ordered, and the confirm listener reads the
		// final values.
		attach.wheel1.addScrollingListener(new MinTempScrollListener(this,attach));
		
		attach.wheel2.setVisibility(View.VISIBLE);
		attach.wheel2.setCyclic(true);
		attach.wheel2.setAdapter(new NumericWheelAdapter(this, 16, 30, 31));
		attach.wheel2.setCurrentItem(maxTemp-16);
		attach.wheel2.addScrollingListener(new MaxTempScrollListener(this,attach));
		
		View.OnClickListener confirmClickListener = new TempConfirmClickListener(this,attach);
		showDialog(attach, confirmClickListener, AirPlugSmartThermostatActivity.this.getString(R.string.temperature_keep_in));
	}
	
	private void showTimeDialog(){
		CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.centerView.setVisibility(View.VISIBLE);
		attach.initWheelVisibleItems(3);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(true);
		// Hour wheels cover 0 to 23, so the index equals the hour.
		attach.wheel1.setAdapter(new NumericWheelAdapter(0, 23));
		
		attach.wheel2.setVisibility(View.VISIBLE);
		attach.wheel2.setCyclic(true);
		attach.wheel2.setAdapter(new NumericWheelAdapter(0, 23));
		
		attach.wheel1.setCurrentItem(startTime);
		attach.wheel2.setCurrentItem(endTime);
		
		View.OnClickListener confirmClickListener = new TimeConfirmClickListener(this,attach);
		
		showDialog(attach, confirmClickListener, AirPlugSmartThermostatActivity.this.getString(R.string.period_setting));
	}
	
	private void showDialog(CustomSlidDialog.WheelViewDialogAttach attach, View.OnClickListener confirmClickListener, String titleStr){

		UIHelper.showDefualtDialog(this, attach, confirmClickListener, titleStr);
	}

}
