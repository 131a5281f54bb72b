/*
 * Shows a description page for either smart-on or smart-sleep mode, chosen by the boolean "type"
 * extra of the launching intent. onCreate reads that extra first, then inflates the layout, then
 * fills the title and the description text.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.TextView;

public class SmartOnOrSleepActivity extends BaseActivity
{
	private static final boolean SMART_ON = true;
	private static final boolean SMART_SLEEP = false;
	private TextView  sDescription;
	private Bundle Extras;
	private boolean type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getBundle();
		setContentView(R.layout.smart_on_or_sleep);
		initView();
	}
	
	private void initView()
	{
		setTitleVisibility(true);
		// Relies on sDescription having been set by initSubView. Since type is a boolean, exactly
		// one branch always runs.
		if(type == SMART_ON )
		{
			setTitle(getString(R.string.v3_smart_open));
			sDescription.setText(R.string.smart_on_description);
		}
		else if(type == SMART_SLEEP)
		{
			setTitle(getString(R.string.v3_smart_sleep));
			sDescription.setText(R.string.smart_sleep_description);
		}
	}
	
	private void getBundle()
	{
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			// A bundle without the key gives true (smart-on). No extras at all leaves the field at
			// false, which means smart-sleep.
			type = Extras.getBoolean("type", SMART_ON);
		}
	}
	
	
	@Override
	protected void initSubView()
	{
		super.initSubView();
		sDescription = (TextView) findViewById(R.id.s_description);
	}
}
