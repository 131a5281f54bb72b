/*
 * Hosts three tabs: the setting screen, the apply list and the bound-phone list, each started with
 * the same extras. onCreate reads the handle and the view_apply flag, adds ShowTitle=false to the
 * shared bundle, and initPage builds the tabs. Each tab indicator is a TabwidgetHolder whose
 * underline and title colour mark the selected tab. The change listener restyles all three on
 * every switch, and view_apply opens the apply tab first.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

public class BindPhoneTabActivity extends BaseTabActivity  {

	int slave_handle=0;
	boolean view_apply = false;
	Bundle Extras;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		
		
		Extras = getIntent().getExtras();
		if (Extras == null) {
			// Without extras an empty bundle is still created, so that ShowTitle can be added and
			// passed to the tabs.
			Extras = new Bundle();
		} else {
			// The tabs receive the whole incoming bundle, so its "handle" reaches each child
			// activity.
			slave_handle = getIntent().getExtras().getInt("handle", 0);
			view_apply = getIntent().getExtras().getBoolean("view_apply");
		}
		Extras.putBoolean("ShowTitle", false);
		this.setTitle(getString(R.string.bind_phone));
		initPage();
	}
	
	
	private void initPage() {
		Intent intTab1 = new Intent(this, BindPhoneSetActivity.class);
		intTab1.putExtras(Extras);
		Intent intTab2 = new Intent(this, BindPhoneApplyListActivity.class);
		intTab2.putExtras(Extras);
		Intent intTab3 = new Intent(this, BindPhoneListActivity.class);
		intTab3.putExtras(Extras);
		tabHost.setup();
		View tabView1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initSubView(tabView1);
		tvTab1.tabwidget_title.setText(R.string.bind_set);
		// The first tab starts styled as selected, with its underline visible and its title in
		// main_color; the other two start unmarked.
		tvTab1.img_line.setVisibility(View.VISIBLE);
		colorUtils.SetTextColor(tvTab1.tabwidget_title,R.color.main_color);
		
		
		View tabView2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initSubView(tabView2);
		tvTab2.tabwidget_title.setText(R.string.bind_phone_apply);
		tvTab2.img_line.setVisibility(View.GONE);
		
		View tabView3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initSubView(tabView3);
		tvTab3.tabwidget_title.setText(R.string.bind_list);
		tvTab3.img_line.setVisibility(View.GONE);
		
			
		// Tab tags are the localized titles; onTabChanged and setCurrentTabByTag compare against
		// the same strings, so these must stay in step.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.bind_set)).setIndicator(tabView1)
				.setContent(intTab1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.bind_phone_apply)).setIndicator(tabView2)
				.setContent(intTab2));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.bind_list)).setIndicator(tabView3)
				.setContent(intTab3));
		
		// The listener is attached before the optional switch below, so that switch also triggers
		// onTabChanged.
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		if(view_apply)
		{
			tvTab1.img_line.setVisibility(View.GONE);
			colorUtils.SetTextColor(tvTab1.tabwidget_title,R.color.background);
			tvTab2.img_line.setVisibility(View.VISIBLE);
			colorUtils.SetTextColor(tvTab2.tabwidget_title,R.color.main_color);
			tvTab3.img_line.setVisibility(View.GONE);
			colorUtils.SetTextColor(tvTab3.tabwidget_title,R.color.background);
			// Cleared after use so that the apply tab is forced only during this build.
			view_apply = false;
			tabHost.setCurrentTabByTag(getString(R.string.bind_phone_apply));
		}
	}

	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;
	
		public void initSubView(View view) {
			tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
		}
	}
	TabwidgetHolder  tvTab1;
	TabwidgetHolder tvTab2;
	TabwidgetHolder tvTab3;
	/**
	 * Matches tabId against the three tag strings and styles exactly one tab as selected; an id
	 * that matches none changes nothing.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			if(getString(R.string.bind_phone_apply).equals(tabId)){
				tvTab1.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title,R.color.background);
				tvTab2.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title,R.color.main_color);
				tvTab3.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title,R.color.background);
		   }
			else if (getString(R.string.bind_set).equals(tabId))
			{
				tvTab1.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title,R.color.main_color);
				tvTab2.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title,R.color.background);
				tvTab3.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title,R.color.background);
			} 
			else if (getString(R.string.bind_list).equals(tabId))
			{
				tvTab1.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title,R.color.background);
				tvTab2.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title,R.color.background);
				tvTab3.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title,R.color.main_color);
			}
		}
	};
}
