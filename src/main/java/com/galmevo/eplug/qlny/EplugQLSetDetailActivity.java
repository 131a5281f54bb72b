/*
 * Edits one setting picked by the set_type extra. SET_TYPE_TEMPER uses two wheels for the lower
 * and upper range bounds, 0 to 40, kept in order. SET_TYPE_ALARM uses one wheel for the threshold,
 * 40 to 50. A wheel index maps to degrees by adding the range minimum. Save disables its button
 * and sends the setting with enable forced to true. Event 1297 for this handle closes the page,
 * and 1298 re-enables the button for another try.
 */
package com.galmevo.eplug.qlny;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.devtype.EPlugQLDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class EplugQLSetDetailActivity extends BaseActivity{
	private Bundle Extras;
    private int handle;
    private int set_type;
    private EplugOEMInfo eplugOEMInfo;
	/**
	 * Wheel index i stands for MIN + i degrees, e.g. alarm index 3 means 43.
	 */
	private static final int TEMPER_BEFORE_MIN = 0, TEMPER_BEFORE_MAX=40, TEMPER_END_MIN=0, TEMPER_END_MAX=40,
	 ALARM_MIN=40, ALARM_MAX=50;
	private Button btn_save;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Extras = getIntent().getExtras();
    	if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			// A missing set_type stays 0, which matches neither case, so no wheel is set up and
			// save sends nothing.
			set_type = Extras.getInt("set_type", 0);
		}
    	
		setContentView(R.layout.qlxny_page_set_detail);
		setTitleVisibility(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
	}
	
	private void refreshData() {
		// setViewsShow still runs when this is null; the wheels then keep their default position.
		eplugOEMInfo =EPlugQLDev.getEplugOemInfo(isPhoneUser, handle);
		if (eplugOEMInfo != null) {
			Log.Activity.e("--detail--eplugOEMInfo.range_min_temp: "+eplugOEMInfo.range_min_temp+
					"eplugOEMInfo.range_max_temp: "+eplugOEMInfo.range_max_temp+", eplugOEMInfo.temp_threshold_value: " + eplugOEMInfo.temp_threshold_value);
		}
		setViewsShow();
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (eplugOEMInfo == null) {
			return;
		}
		
		if (v.getId() == R.id.btn_save) {
			// Stays disabled until a 1297 or 1298 event arrives for this handle.
			btn_save.setEnabled(false);
			sendCmds();
		}
	}

	private void sendCmds() {
		switch (set_type) {
		case EplugQLSetActivity.SET_TYPE_TEMPER:
			// Argument order is max then min: wheel2 holds the upper bound and wheel1 the lower.
			// Values 0 to 40 fit in a byte.
			EplugOEMInfo.EoSetTempRange(handle, true, (byte)(TEMPER_END_MIN+wheel2.getCurrentItems()), (byte)(TEMPER_BEFORE_MIN+wheel1.getCurrentItems()));
			break;
		case EplugQLSetActivity.SET_TYPE_ALARM:
			// Threshold is 40 plus the index, e.g. index 5 sends 45.
			EplugOEMInfo.EoSetThreshold(handle, true, (byte)(ALARM_MIN+wheel1.getCurrentItems()));
			break;
		default:
			break;
		}
	}
	
	private TextView txt_detail_title;
	TextView txt_detail_title_desp;
	/**
	 * wheel1 is the lower bound in range mode and the threshold in alarm mode; wheel2 is used only
	 * in range mode.
	 */
	WheelView wheel1, wheel2;
	@Override
	protected void initSubView() {
		super.initSubView();
		txt_detail_title = (TextView)findViewById(R.id.txt_detail_title);
		txt_detail_title_desp = (TextView)findViewById(R.id.txt_detail_title_desp);
		wheel1 = (WheelView)findViewById(R.id.wheel1);
		wheel2 = (WheelView)findViewById(R.id.wheel2);
		btn_save = (Button)findViewById(R.id.btn_save);
		setSubViewOnClickListener(btn_save);
	}
	
	private void setViewsShow() {
		ArrayList<String> list;
		switch (set_type) {
		case EplugQLSetActivity.SET_TYPE_TEMPER:
			setTitle(getString(R.string.ql_set_freez));
			
			//wheel1	- 范围1
			wheel1.setCyclic(false);
			// 41 items, 0 to 40, so index equals degrees while TEMPER_BEFORE_MIN is 0.
			wheel1.setAdapter(new NumericWheelAdapter(TEMPER_BEFORE_MIN, TEMPER_BEFORE_MAX, "%d"));
			wheel1.setLabel("");
			wheel1.SetTimerWheel(-1);
			if(eplugOEMInfo!=null)	{
				wheel1.setCurrentItem(TEMPER_BEFORE_MIN+eplugOEMInfo.range_min_temp);
			}
			wheel1.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Keeps lower ≤ upper. Example: moving wheel1 to 25 while wheel2 sits at 20
					// drags wheel2 up to 25.
					if (wheel1.getCurrentItems()>wheel2.getCurrentItems())
					{
						wheel2.setCurrentItem(wheel1.getCurrentItems());
					}
					txt_detail_title_desp.setText(
							getFreezTemperShow());
				}
			});
			
			//wheel2	- 范围2
			wheel2.setCyclic(false);
			wheel2.setAdapter(new NumericWheelAdapter(TEMPER_END_MIN, TEMPER_END_MAX, "%d"));
			wheel2.setLabel("");
			wheel2.SetTimerWheel(-1);
			if (eplugOEMInfo != null) {
				wheel2.setCurrentItem(TEMPER_END_MIN+eplugOEMInfo.range_max_temp);
			}
			wheel2.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// The reverse case: lowering wheel2 below wheel1 pulls wheel1 down to match.
					if (wheel1.getCurrentItems()>wheel2.getCurrentItems())
					{
						wheel1.setCurrentItem(wheel2.getCurrentItems());
					}
					txt_detail_title_desp.setText(
							getFreezTemperShow());
				}
			});
			
			// Listeners fire only on change, so the description is filled once here for the
			// initial positions.
			txt_detail_title_desp.setText(
					getFreezTemperShow());
			
			wheel1.setVisibility(View.VISIBLE);
			wheel2.setVisibility(View.VISIBLE);
			break;
		case EplugQLSetActivity.SET_TYPE_ALARM:
			setTitle(getString(R.string.ql_set_alarm));
			// Eleven labels, "> 40" through "> 50"; index 0 is 40.
			list = new ArrayList<String>();
			for( int i=ALARM_MIN;i<=ALARM_MAX;i++)
			{
				list.add("> "+String.valueOf(i));
			}
			wheel1.setCyclic(false);
			wheel1.setAdapter(new StringWheelAdapter(list, 1));
			wheel1.setLabel("");
			wheel1.SetTimerWheel(-1);
			if (eplugOEMInfo != null) {
				// Inverse of the save mapping: a stored threshold of 45 selects index 5.
				wheel1.setCurrentItem(eplugOEMInfo.temp_threshold_value-ALARM_MIN);
			}
			wheel1.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {

					txt_detail_title_desp.setText(
							getAlarmTemperShow());
				}
			});
			wheel1.setVisibility(View.VISIBLE);
			txt_detail_title_desp.setText(
					getAlarmTemperShow());
			break;

		default:
			break;
		}
	}
	
	final String getFreezTemperShow() {
		// Joins the display forms of both wheel values with "-" and appends the unit string; e.g.
		// wheels at 5 and 10 give the forms of 5 and 10. Both offsets are 0.
		return MyUtils.getDisplayTemp(EplugQLSetDetailActivity.this, TEMPER_BEFORE_MIN + wheel1.getCurrentItems())
					+ "-" + MyUtils.getDisplayTemp(EplugQLSetDetailActivity.this, TEMPER_BEFORE_MIN + wheel2.getCurrentItems())
					        + MyUtils.getTempUintString(EplugQLSetDetailActivity.this);
	}
	
	final String getAlarmTemperShow() {
		return getString(R.string.ql_set_alarm_morethan)
						+ MyUtils.getDisplayTemp(EplugQLSetDetailActivity.this, ALARM_MIN + wheel1.getCurrentItems())
									+ MyUtils.getTempUintString(EplugQLSetDetailActivity.this);
	}

	@Override
	protected void CallbackHandler(int event, int devHandle, int errNo) {
		super.CallbackHandler(event, devHandle, errNo);
		if (devHandle == handle) {
			System.out.println("---event: " + event);
			switch (event) {
			case 1297:
				// On success the button is re-enabled before the page finishes. On failure the
				// page stays open so the user can save again.
				btn_save.setEnabled(true);
				finish();
				AlertToast.showAlert(this, "操作成功");
				break;
			case 1298:
				btn_save.setEnabled(true);
				AlertToast.showAlert(this, "操作失败");
				break;

			default:
				break;
			}
		}
	}
}
