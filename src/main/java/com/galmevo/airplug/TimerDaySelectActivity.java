/*
 * Lets the user pick which weekdays a timer repeats on, stored as a seven-bit mask from Sunday
 * (value 1) to Saturday (value 64). onCreate turns the incoming "weekRepeat" extra into one
 * boolean per day. Each tap on a day row flips that day's boolean and redraws the check images.
 * Leaving by either back route packs the booleans back into a mask, which becomes the activity's
 * result code. The booleans are the only live state; week only holds the mask read at start.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class TimerDaySelectActivity extends BaseActivity
{
	private int week;
	/**
	 * Each day's bit value. saveResult ORs these together and initDays tests them with AND, so
	 * both sides rely on the same table. Example: Monday, Wednesday and Sunday give 2|8|1 = 11.
	 */
	public static int sunBit = 1;
	public static int monBit = 2;
	public static int tuesBit = 4;
	public static int wedBit = 8;
	public static int thusBit = 16;
	public static int firBit = 32;
	public static int satBit = 64;
	
	private RelativeLayout monLayout;
	private RelativeLayout tuesLayout;
	private RelativeLayout wedLayout;
	private RelativeLayout thusLayout;
	private RelativeLayout friLayout;
	private RelativeLayout satLayout;
	private RelativeLayout sunLayout;
	
	private ImageView monImg;
	private ImageView tuesImg;
	private ImageView wedImg;
	private ImageView thusImg;
	private ImageView friImg;
	private ImageView satImg;
	private ImageView sunImg;
	
	/**
	 * Selection flag per day. They are filled from the incoming mask and flipped by taps, and
	 * refreshViews shows a day's check image only while its flag is true.
	 */
	boolean monEnable=false;
	boolean tuesEnable=false;
	boolean wedEnable=false;
	boolean thusEnable=false;
	boolean friEnable=false;
	boolean satEnable=false;
	boolean sunEnable=false;
	/**
	 * Rebuilds the mask from zero using only the seven flags, so days the user cleared drop out.
	 * With no day selected the result is 0. The mask itself is passed as the result code, with no
	 * data intent.
	 */
	private void saveResult()
	{
		int weekrepeat=0;
		if(monEnable==true)
		{
			weekrepeat|=monBit;
		}
		if(tuesEnable==true)
		{
			weekrepeat|=tuesBit;
		}
		if(wedEnable==true)
		{
			weekrepeat|=wedBit;
		}
		if(thusEnable==true)
		{
			weekrepeat|=thusBit;
		}
		if(friEnable==true)
		{
			weekrepeat|=firBit;
		}	
		if(satEnable==true)
		{
			weekrepeat|=satBit;
		}		
		if(sunEnable==true)
		{
			weekrepeat|=sunBit;
		}	
		this.setResult(weekrepeat);
	}
	@Override
	protected void onBackBtnClick() {
		// Sets the result before the base class handles the back action, so the caller gets the
		// mask when the activity closes.
		saveResult();
		super.onBackBtnClick();
	}

	@Override
	public void onBackPressed() {
		// Uses the same order as the on-screen back button, so the hardware back key also returns
		// the mask.
		saveResult();
		super.onBackPressed();
	}

	private void initDays()
	{
		// Without the extra, the default is Monday only (2). Bits above 64 are never tested and
		// are lost when saveResult rebuilds the mask.
		week=getIntent().getIntExtra("weekRepeat", monBit);
		if((week&sunBit)!=0)
		{
			sunEnable=true;
		}
		if((week&monBit)!=0)
		{
			monEnable=true;
		}
		if((week&tuesBit)!=0)
		{
			tuesEnable=true;
		}
		if((week&wedBit)!=0)
		{
			wedEnable=true;
		}
		if((week&thusBit)!=0)
		{
			thusEnable=true;
		}
		if((week&firBit)!=0)
		{
			friEnable=true;
		}
		if((week&satBit)!=0)
		{
			satEnable=true;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_day_select);
		setTitle(getString(R.string.timer_desp_repeat));
		// The flags must be decoded before refreshViews, which reads them to set each check
		// image's visibility.
		initDays();
		refreshViews();
	}
	@Override
	protected void initSubView() {
		super.initSubView();
		monLayout=(RelativeLayout)findViewById(R.id.day_select_mon);
		tuesLayout=(RelativeLayout)findViewById(R.id.day_select_tues);
		wedLayout=(RelativeLayout)findViewById(R.id.day_select_wed);
		thusLayout=(RelativeLayout)findViewById(R.id.day_select_thur);
		friLayout=(RelativeLayout)findViewById(R.id.day_select_fri);
		satLayout=(RelativeLayout)findViewById(R.id.day_select_sat);
		sunLayout=(RelativeLayout)findViewById(R.id.day_select_sun);
		
		monImg=(ImageView)findViewById(R.id.day_select_mon_img);
		tuesImg=(ImageView)findViewById(R.id.day_select_tues_img);
		wedImg=(ImageView)findViewById(R.id.day_select_wed_img);
		thusImg=(ImageView)findViewById(R.id.day_select_thur_img);
		friImg=(ImageView)findViewById(R.id.day_select_fri_img);
		satImg=(ImageView)findViewById(R.id.day_select_sat_img);
		sunImg=(ImageView)findViewById(R.id.day_select_sun_img);
		
		// Tints every check image with the base class's main_color.
		monImg.setColorFilter(main_color);
		tuesImg.setColorFilter(main_color);
		wedImg.setColorFilter(main_color);
		thusImg.setColorFilter(main_color);
		friImg.setColorFilter(main_color);
		satImg.setColorFilter(main_color);
		sunImg.setColorFilter(main_color);
		
		// The click callback below switches on these same ids, so a row added here needs a
		// matching case there.
		setSubViewOnClickListener(findViewById(R.id.day_select_mon));
		setSubViewOnClickListener(findViewById(R.id.day_select_tues));
		setSubViewOnClickListener(findViewById(R.id.day_select_wed));
		setSubViewOnClickListener(findViewById(R.id.day_select_thur));
		setSubViewOnClickListener(findViewById(R.id.day_select_fri));
		setSubViewOnClickListener(findViewById(R.id.day_select_sat));
		setSubViewOnClickListener(findViewById(R.id.day_select_sun));
	}
	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		// A null view is ignored. Ids outside the seven day rows change nothing and only cause a
		// redraw.
		if(view==null)
		{
			return;
		}
		switch(view.getId())
		{
			case R.id.day_select_mon:
				// Each case flips only that one day's flag. The mask is not rebuilt until the
				// activity is left.
				monEnable=monEnable==true?false:true;
				break;
			case R.id.day_select_tues:
				tuesEnable=tuesEnable==true?false:true;	
				break;
			case R.id.day_select_wed:
				wedEnable=wedEnable==true?false:true;
				break;
			case R.id.day_select_thur:
				thusEnable=thusEnable==true?false:true;
				break;
			case R.id.day_select_fri:
				friEnable=friEnable==true?false:true;
				break;
			case R.id.day_select_sat:
				satEnable=satEnable==true?false:true;
				break;
			case R.id.day_select_sun:
				sunEnable=sunEnable==true?false:true;
				break;				
		}
		refreshViews();
	}
	private void refreshViews()
	{
		// Uses the image fields that initSubView assigns, so those fields must be set before this
		// runs.
		if(monEnable==true)
		{
			monImg.setVisibility(View.VISIBLE);
		}
		else {
			monImg.setVisibility(View.GONE);
		}
		if(tuesEnable==true)
		{
			tuesImg.setVisibility(View.VISIBLE);
		}
		else {
			tuesImg.setVisibility(View.GONE);
		}
		if(wedEnable==true)
		{
			wedImg.setVisibility(View.VISIBLE);
		}
		else {
			wedImg.setVisibility(View.GONE);
		}
		if(thusEnable==true)
		{
			thusImg.setVisibility(View.VISIBLE);
		}
		else {
			thusImg.setVisibility(View.GONE);
		}
		if(friEnable==true)
		{
			friImg.setVisibility(View.VISIBLE);
		}
		else {
			friImg.setVisibility(View.GONE);
		}
		if(satEnable==true)
		{
			satImg.setVisibility(View.VISIBLE);
		}
		else {
			satImg.setVisibility(View.GONE);
		}
		if(sunEnable==true)
		{
			sunImg.setVisibility(View.VISIBLE);
		}
		else {
			sunImg.setVisibility(View.GONE);
		}
	}
}
