/*
 * Shows and edits a thermostat's weekly schedule of four time points for each of three day groups
 * (the work_day, sat_day and sun_day settings), each point being an hour and a temperature.
 * refreshData pulls the device's smart settings into the three sbtDay arrays and fills missing
 * days with placeholders. refreshDisPlay then writes them into twelve content rows. Tapping a row
 * opens a two-wheel dialog whose OK button changes that item in place. The title-bar save button
 * attaches the arrays back to smartInfo and sends them with CLib. CallbackHandler, filtered by
 * handle, reloads, reports failure, or reports success and closes.
 */
package com.galmevo.oem.sport.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SbtSmartInfo;
import com.ixnezo.clib.SbtSmartItem;
import com.ixnezo.clib.SbtThermostat;
import com.ixnezo.devtype.SportDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class TimePointsActivity extends BaseActivity {
	
	
	/**
	 * Device handle taken from the launching intent; it is passed to every SportDev and CLib call
	 * and filters CallbackHandler events for this screen.
	 */
	int handle;
	SbtThermostat sbtThermo;
	SbtSmartInfo smartInfo;
	
	/**
	 * Time points for the work_day, sat_day and sun_day groups, read at index 0-3. Click index i
	 * maps to array i/4 and slot i%4.
	 */
	SbtSmartItem[] sbtDay5;
	SbtSmartItem[] sbtDay6;
	SbtSmartItem[] sbtDay7;
	/**
	 * Marks a slot with no time point set. Real hours run 0-23, so 100 cannot clash with a stored
	 * hour, and refreshDisPlay shows such slots as blank.
	 */
	private static final int INVAID_DATA=100;
	
	private Bundle Extras;
	private String[] TITLES=null;
	private String[] CONTENT_TITLES=null;
	
	/**
	 * Twelve row views each, in the order day 5 slots 1-4, day 6 slots 1-4, day 7 slots 1-4, so
	 * list position matches the click item index.
	 */
	private ArrayList<TextView> txtListTieles=new ArrayList<TextView>();
	private ArrayList<TextView> txtListContents=new ArrayList<TextView>();
	
	private ImageView imgTitle5,imgTitle6,imgTitle7;
	private TextView txtTitle5,txtTitle6,txtTitle7;
	
	private TextView txt_title5_1,txt_title5_2,txt_title5_3,txt_title5_4;
	private TextView txt_content5_1,txt_content5_2,txt_content5_3,txt_content5_4;
	
	private TextView txt_title6_1,txt_title6_2,txt_title6_3,txt_title6_4;
	private TextView txt_content6_1,txt_content6_2,txt_content6_3,txt_content6_4;
	
	private TextView txt_title7_1,txt_title7_2,txt_title7_3,txt_title7_4;
	private TextView txt_content7_1,txt_content7_2,txt_content7_3,txt_content7_4;
	
	  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both string arrays are loaded first because setDefualt and refreshDisPlay index into
		// them.
		TITLES=getResources().getStringArray(R.array.sport_point_time_type);
		CONTENT_TITLES=getResources().getStringArray(R.array.sport_point_time);
		getExtas();
		setContentView(R.layout.page_times);
		setTitleVisibility(true);
		setTitle(getString(R.string.sport_points_title));
		addSaveBtn();
	}
	
	/**
	 * The button sends whatever is currently in the three arrays, including placeholder slots that
	 * were never edited.
	 */
	private void addSaveBtn() {
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Saving needs all three day objects to attach the arrays to; if any is missing,
				// nothing is sent.
				if(smartInfo==null||smartInfo.work_day==null||smartInfo.sat_day==null||smartInfo.sun_day==null){
					return;
				}
				smartInfo.work_day.si=sbtDay5;
				smartInfo.sat_day.si=sbtDay6;
				smartInfo.sun_day.si=sbtDay7;
				// The returned code is only printed; success or failure is shown to the user in
				// CallbackHandler.
				int ret = CLib.ClSbtSetSmartSetting(handle, smartInfo);
				System.out.println("----time save ret: "+ret);

			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}
	
	/**
	 * When there are no extras, handle keeps its default of 0.
	 */
	private void getExtas() {
		Extras=getIntent().getExtras();
		if(Extras!=null){
			handle = Extras.getInt("handle", 0);
		}
	}
	
	/**
	 * 刷新data数据
	 */
	private void refreshData() {
		// Runs on every resume and on callback message 4, so the arrays are reloaded from the
		// device each time. A null result leaves the previously held arrays in place.
		sbtThermo=SportDev.getSoprtInfo(isPhoneUser,handle);
		
		if(sbtThermo!=null){
			smartInfo=sbtThermo.smart_info;
			if(smartInfo!=null){
				if(smartInfo.work_day!=null){
					sbtDay5= smartInfo.work_day.si;
				}
				if(smartInfo.sat_day!=null){
					sbtDay6=smartInfo.sat_day.si;
				}
				if(smartInfo.sun_day!=null){
					sbtDay7=smartInfo.sun_day.si;
				}
			}
		}
		
		// When the device gives no array for a day, four placeholder slots are built so that
		// display and editing can still index 0-3. Each slot of one day is its own object.
		if(sbtDay5==null){
			sbtDay5=newEmptyDay();
			
		}
		if(sbtDay6==null){
			sbtDay6=newEmptyDay();
			
		}
		if(sbtDay7==null){
			sbtDay7=newEmptyDay();
		}
		refreshDisPlay();
	}
	
	/**
	 * Each call builds new objects, so the three days never share slots and an edit to one day
	 * cannot show up in another.
	 */
	private SbtSmartItem[] newEmptyDay() {
		SbtSmartItem[] day=new SbtSmartItem[4];
		for(int k=0;k<day.length;k++){
			day[k]=new SbtSmartItem();
			day[k].hour=INVAID_DATA;
		}
		return day;
	}
	
	/**
	 * Rows are filled only after initSubView has populated txtListContents; on an empty list
	 * nothing is written.
	 */
	final void refreshDisPlay(){
		for(int i=0;i<txtListContents.size();i++){
			TextView txt = txtListContents.get(i);
			SbtSmartItem s=null;
			// The day group is found by dividing by TITLES.length+1. With three titles this is 4,
			// so row 6 goes to group 1 (sbtDay6), slot 6%4 = 2.
			switch (i/(TITLES.length+1)) {
			case 0:
				s=sbtDay5[i%4];
				if(s!=null&&s.hour!=INVAID_DATA){
					txt.setText(s.hour+":00  "+s.temp+"℃");
				}else{
					txt.setText("");
				}
				break;
			case 1:
				s=sbtDay6[i%4];
				if(s!=null&&s.hour!=INVAID_DATA){
					txt.setText(s.hour+":00  "+s.temp+"℃");
				}else{
					txt.setText("");
				}
				break;
			case 2:
				s=sbtDay7[i%4];
				if(s!=null&&s.hour!=INVAID_DATA){
					txt.setText(s.hour+":00  "+s.temp+"℃");
				}else{
					txt.setText("");
				}
				break;
			}
		}
	}
	
	/**
	 * Maps each of the twelve row ids to an item index. Any id other than checkbox_switch then
	 * opens the editor for that item.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// index = day group * 4 + time point within the day
		int item=0;
		// Editing needs sbtThermo because the dialog converts temperatures using its min_temp.
		if(sbtThermo==null){
			return;
		}
		switch (v.getId()) {
		case R.id.include1_1:
			item=0;
			
			break;
		case R.id.include1_2:
			item=1;
			
			break;
		case R.id.include1_3:
			item=2;
			
			break;
		case R.id.include1_4:
			item=3;
			
			break;
		case R.id.include2_1:
			item=4;
			
			break;
		case R.id.include2_2:
			item=5;
			
			break;
		case R.id.include2_3:
			item=6;
			
			break;
		case R.id.include2_4:
			item=7;
			
			break;
		case R.id.include3_1:
			item=8;
			
			break;
		case R.id.include3_2:
			item=9;
			
			break;
		case R.id.include3_3:
			item=10;
			
			break;
		case R.id.include3_4:
			item=11;
			break;
		}
		// An id outside the twelve rows, other than checkbox_switch, still reaches the dialog with
		// item left at 0.
		switch (v.getId()) {
		case R.id.checkbox_switch:
			
			break;

		default:
			showTimeSetDialog(item);
			break;
		}
		
	}
	
	/**
	 * Index i is day group * 4 + slot, as built in baseViewOnClickListerCallBack.
	 */
	private void showTimeSetDialog(final int i) {
		
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View linearLayout = inflater.inflate(R.layout.wheel_time_temper, null);
	    
	    final WheelView time = (WheelView) linearLayout.findViewById(R.id.time);
	    time.setCyclic(false);
	    time.setLabel("");
	    time.setVisibleItems(3);
	    time.SetTimerWheel(-1);
	    
	    
	    final WheelView temper = (WheelView) linearLayout.findViewById(R.id.temper);
	    temper.setCyclic(false);
	    temper.setLabel("");
	    temper.setVisibleItems(3);
	    temper.SetTimerWheel(-1);
	    
	    // The temperature wheel lists min_temp to max_temp inclusive, so wheel position =
	    // temperature - min_temp. The fixed 10-32 range is used only when sbtThermo is null.
	    ArrayList<String> list1=new ArrayList<String>();
		if(sbtThermo!=null){
			for (int k = sbtThermo.min_temp; k <= sbtThermo.max_temp; k++) {
				list1.add(String.valueOf(k)+"℃");
			}
		}else{
			for (int k = 10; k <= 32; k++) {
				list1.add(String.valueOf(k)+"℃");
			}
		}
	    StringWheelAdapter adapter1=new StringWheelAdapter(list1, 1);
	    temper.setAdapter(adapter1);
	    
	    ArrayList<String> list2=new ArrayList<String>();
	    // Hour wheel positions 0-23 equal the hour itself, so the stored hour doubles as the wheel
	    // position.
	    for (int j = 0; j < 24; j++) {
			 list2.add(String.valueOf(j)+":00");
		 }
	    StringWheelAdapter adapter2=new StringWheelAdapter(list2, 1);
	    time.setAdapter(adapter2);
	    
	    SbtSmartItem sbtItem = null;
	    switch (i/4) {
		case 0:
			if(sbtDay5!=null){
				sbtItem=sbtDay5[i%4];
			}
			break;
		case 1:
			if(sbtDay6!=null){
				sbtItem=sbtDay6[i%4];
			}
			break;
		case 2:
			if(sbtDay7!=null){
				sbtItem=sbtDay7[i%4];
			}
			break;
		default:
			break;
		}
	    if(sbtItem!=null){
	    	// Example: with min_temp 5 and a stored temp of 20, the wheel starts at position 15.
	    	temper.setCurrentItem(sbtItem.temp-sbtThermo.min_temp);
	    	time.setCurrentItem(sbtItem.hour);
	    }
	    
	    
	    
		CustomDialog builder = new CustomDialog(this);
		builder.setCancelable(true);
		builder.setTitle(getString(R.string.sport_points_time_title));// 设置标题
		builder.setView(linearLayout);
		builder.setOutsideCancelable(true);
		builder.setTitleLineVisible(false);
		builder.setTitleColor(main_color);
		builder.setBtnTextColor(main_color);
		builder.setBgRid(R.color.white);
		
		builder.setPositiveButton(getString(R.string.common_ok),new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence input) {
				dialog.dismiss();
				// The slot is looked up again at OK time, so the edit lands in whatever arrays the
				// fields hold then, even if refreshData swapped them while the dialog was open.
				SbtSmartItem sbtItem=null;
				switch (i/4) {
				case 0:
					if(sbtDay5!=null){
						sbtItem=sbtDay5[i%4];
					}
					break;
				case 1:
					if(sbtDay6!=null){
						sbtItem=sbtDay6[i%4];
					}
					break;
				case 2:
					if(sbtDay7!=null){
						sbtItem=sbtDay7[i%4];
					}
					break;
				default:
					break;
				}
		         if(sbtItem!=null){
		        	 // The reverse of the mapping above: position 15 + min_temp 5 stores 20.
		        	 // Values are cast to byte to fit the item's fields. The change stays local
		        	 // until the save button sends it.
		        	 sbtItem.hour=(byte) time.getCurrentItems();
		        	 sbtItem.temp=(byte) (temper.getCurrentItems()+sbtThermo.min_temp);
		         }
				refreshDisPlay();
			}
		});
		builder.setNegativeButton(getString(R.string.common_cancle),
				new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence input) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
	
	/**
	 * Finds the three day headers and the twelve rows, registers the rows in click-index order,
	 * styles them, sets labels, and only then hooks up clicks so a tap always finds filled lists.
	 */
	@Override
	protected void initSubView() {
		
		View layoutTimeTitle5 = findViewById(R.id.include1);
		imgTitle5 = (ImageView) layoutTimeTitle5.findViewById(R.id.arrow_item);
		txtTitle5 = (TextView) layoutTimeTitle5.findViewById(R.id.txt_item_title);
		
		
		View layoutTimeTitle6 = findViewById(R.id.include2);
		imgTitle6 = (ImageView) layoutTimeTitle6.findViewById(R.id.arrow_item);
		txtTitle6 = (TextView) layoutTimeTitle6.findViewById(R.id.txt_item_title);
		
		View layoutTimeTitle7 = findViewById(R.id.include3);
		imgTitle7 = (ImageView) layoutTimeTitle7.findViewById(R.id.arrow_item);
		txtTitle7 = (TextView) layoutTimeTitle7.findViewById(R.id.txt_item_title);
		
		View layout5_1 = findViewById(R.id.include1_1);
		txt_title5_1 = (TextView) layout5_1.findViewById(R.id.txt_item_title);
		txt_content5_1 = (TextView) layout5_1.findViewById(R.id.txt_item_content);
		
		
		View layout5_2 = findViewById(R.id.include1_2);
		txt_title5_2 = (TextView) layout5_2.findViewById(R.id.txt_item_title);
		txt_content5_2 = (TextView) layout5_2.findViewById(R.id.txt_item_content);
		
		View layout5_3 = findViewById(R.id.include1_3);
		txt_title5_3 = (TextView) layout5_3.findViewById(R.id.txt_item_title);
		txt_content5_3 = (TextView) layout5_3.findViewById(R.id.txt_item_content);
		
		View layout5_4 = findViewById(R.id.include1_4);
		txt_title5_4 = (TextView) layout5_4.findViewById(R.id.txt_item_title);
		txt_content5_4 = (TextView) layout5_4.findViewById(R.id.txt_item_content);
		
		View layout6_1 = findViewById(R.id.include2_1);
		txt_title6_1 = (TextView) layout6_1.findViewById(R.id.txt_item_title);
		txt_content6_1 = (TextView) layout6_1.findViewById(R.id.txt_item_content);
		
		View layout6_2 = findViewById(R.id.include2_2);
		txt_title6_2 = (TextView) layout6_2.findViewById(R.id.txt_item_title);
		txt_content6_2 = (TextView) layout6_2.findViewById(R.id.txt_item_content);
		
		
		View layout6_3 = findViewById(R.id.include2_3);
		txt_title6_3 = (TextView) layout6_3.findViewById(R.id.txt_item_title);
		txt_content6_3 = (TextView) layout6_3.findViewById(R.id.txt_item_content);
		
		
		View layout6_4 = findViewById(R.id.include2_4);
		txt_title6_4 = (TextView) layout6_4.findViewById(R.id.txt_item_title);
		txt_content6_4 = (TextView) layout6_4.findViewById(R.id.txt_item_content);
		
		
		View layout7_1 = findViewById(R.id.include3_1);
		txt_title7_1 = (TextView) layout7_1.findViewById(R.id.txt_item_title);
		txt_content7_1 = (TextView) layout7_1.findViewById(R.id.txt_item_content);
		
		View layout7_2 = findViewById(R.id.include3_2);
		txt_title7_2 = (TextView) layout7_2.findViewById(R.id.txt_item_title);
		txt_content7_2 = (TextView) layout7_2.findViewById(R.id.txt_item_content);
		
		View layout7_3 = findViewById(R.id.include3_3);
		txt_title7_3 = (TextView) layout7_3.findViewById(R.id.txt_item_title);
		txt_content7_3 = (TextView) layout7_3.findViewById(R.id.txt_item_content);
		
		View layout7_4 = findViewById(R.id.include3_4);
		txt_title7_4 = (TextView) layout7_4.findViewById(R.id.txt_item_title);
		txt_content7_4 = (TextView) layout7_4.findViewById(R.id.txt_item_content);
		
		// The argument order fixes list positions, which refreshDisPlay and setDefualt rely on.
		addTitleList(txt_title5_1,txt_title5_2,txt_title5_3,txt_title5_4,
					 txt_title6_1,txt_title6_2,txt_title6_3,txt_title6_4,
					 txt_title7_1,txt_title7_2,txt_title7_3,txt_title7_4);
		
		addContentList(txt_content5_1,txt_content5_2,txt_content5_3,txt_content5_4,
					   txt_content6_1,txt_content6_2,txt_content6_3,txt_content6_4,
					   txt_content7_1,txt_content7_2,txt_content7_3,txt_content7_4);
		
		AppStyleManager.setClickWhiteSelectorStyle(this,  layoutTimeTitle5,layoutTimeTitle6,layoutTimeTitle7,
				layout5_1,layout5_2,layout5_3,layout5_4,layout6_1,layout6_2,layout6_3,
				layout6_4,layout7_1,layout7_2,layout7_3,layout7_4);
		
		setDefualt();
		
		setOnClickListner(layout5_1,layout5_2,layout5_3,layout5_4,layout6_1,layout6_2,layout6_3,
				layout6_4,layout7_1,layout7_2,layout7_3,layout7_4);
	}

	/**
	 * Clearing first keeps the list at exactly the passed views if initSubView runs more than
	 * once.
	 */
	private void addContentList(TextView... views) {
		txtListContents.clear();
		for (TextView textView : views) {
			this.txtListContents.add(textView);
		}
		
	}
	
	private void addTitleList(TextView... views) {
		txtListTieles.clear();
		for (TextView textView : views) {
			this.txtListTieles.add(textView);
		}
		
	}

	/**
	 * Day headers are plain labels, so their arrows are hidden. Headers use TITLES[0..2], so
	 * TITLES needs at least three entries.
	 */
	private void setDefualt() {
		
		imgTitle5.setVisibility(View.INVISIBLE);
		imgTitle6.setVisibility(View.INVISIBLE);
		imgTitle7.setVisibility(View.INVISIBLE);
		
		txtTitle5.setText(TITLES[0]);
		
		txtTitle6.setText(TITLES[1]);
		txtTitle7.setText(TITLES[2]);
		
		// Each day reuses the same four slot labels: row 5 gets CONTENT_TITLES[5%4] =
		// CONTENT_TITLES[1].
		for(int i=0;i<txtListTieles.size();i++){
			TextView txt = txtListTieles.get(i);
			txt.setText(CONTENT_TITLES[i%4]);
		}
		
	}

	@Override
	public void CallbackHandler(int msg_id, int handle, int ret) {
		super.CallbackHandler(msg_id, handle, ret);
		
		// Events for other device handles are ignored. Message 4 reloads the data, 1298 shows a
		// failure toast, and 1297 shows success and closes the screen.
		if(this.handle==handle){
			switch (msg_id) {
			case 4:
				refreshData();
				break;
			case 1298:
				AlertToast.showAlert(this,getString( R.string.common_fail));
				break;
			case 1297:
				AlertToast.showAlert(this,getString(R.string.common_success));
				finish();
				break;
			}
		}
		
	}
}
