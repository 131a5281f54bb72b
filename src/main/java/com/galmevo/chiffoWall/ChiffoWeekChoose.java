/*
 * Lets the user pick a weekday and opens ChiffoTimerPeriod for it. It forwards the handle and
 * mode_type it was started with and adds a week_index. initSubView attaches the base click
 * listener to the seven day rows, and the click callback maps the clicked row to its index.
 */
package com.galmevo.chiffoWall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class ChiffoWeekChoose extends BaseActivity {
	
	private Bundle Extras;

	private int handle;
	/**
	 * 0 when the launching intent sent no mode_type.
	 */
	private int mode_type;

	private RelativeLayout monLayout;
	private RelativeLayout tuesLayout;
	private RelativeLayout wedLayout;
	private RelativeLayout thusLayout;
	private RelativeLayout friLayout;
	private RelativeLayout satLayout;
	private RelativeLayout sunLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Extras = getIntent().getExtras();
		if(Extras != null){
			handle = Extras.getInt("handle", 0);
			mode_type = Extras.getInt("mode_type", 0);
		}
		
		setContentView(R.layout.chiffo_week_select);
		setTitle("供暖时段");
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		
		super.baseViewOnClickListerCallBack(v);
		// Monday to Saturday map to 1 to 6 and Sunday to 0. Any other view id also leaves 0, and
		// ChiffoTimerPeriod is still started.
		int week_index = 0;
		
		final int viewId = v.getId();
		if (viewId == R.id.day_select_mon) {//周一
			week_index = 1;
		} else if (viewId == R.id.day_select_tues) {//周二
			week_index = 2;
		} else if (viewId == R.id.day_select_wed) {//周三
			week_index = 3;
		} else if (viewId == R.id.day_select_thur) {//周四
			week_index = 4;
		} else if (viewId == R.id.day_select_fri) {//周五
			week_index = 5;
		} else if (viewId == R.id.day_select_sat) {//周六
			week_index = 6;
		} else if (viewId == R.id.day_select_sun) {//周日
			week_index = 0;
		}
		
		Intent intent = new Intent(ChiffoWeekChoose.this, ChiffoTimerPeriod.class);
		intent.putExtra("handle", handle);
		intent.putExtra("week_index", week_index);
		intent.putExtra("mode_type", mode_type);
		startActivity(intent);
		
	}
	
	@Override
	protected void initSubView() {
		
		super.initSubView();
		
		monLayout = (RelativeLayout) findViewById(R.id.day_select_mon);
		tuesLayout = (RelativeLayout) findViewById(R.id.day_select_tues);
		wedLayout = (RelativeLayout) findViewById(R.id.day_select_wed);
		thusLayout = (RelativeLayout) findViewById(R.id.day_select_thur);
		friLayout = (RelativeLayout) findViewById(R.id.day_select_fri);
		satLayout = (RelativeLayout) findViewById(R.id.day_select_sat);
		sunLayout = (RelativeLayout) findViewById(R.id.day_select_sun);

		// Attaches the same base click listener to all seven rows, so clicks arrive in
		// baseViewOnClickListerCallBack.
		addClickListener(monLayout, tuesLayout, wedLayout, thusLayout, 
				friLayout, satLayout, sunLayout);
	}

	private void addClickListener(View...v) {
		for (View view : v) {
			view.setOnClickListener(getBaseOnClickListener());
		}
	}
	
}
