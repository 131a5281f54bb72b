/*
 * Relays a launch to another activity in this package: if the extras name a class under "class",
 * it asks ActivityManagement to finish the other activities and starts that class in a new task
 * with the remaining extras. This activity then finishes itself whether or not anything was
 * started.
 */
package com.galmevo.airplug;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.ixnezo.utils.ActivityManagement;

public class BridgeActivity extends BaseActivity{
	private String LastActivity = null; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout layout = new LinearLayout(this);
		setContentView(layout);
		
		Intent intent = getIntent();
		Bundle bundles = intent.getExtras();
		
		bundles = getIntent().getExtras();
		if (bundles != null) {
			String classStr = bundles.getString("class");
			if (classStr != null) {				
				ActivityManagement.getInstance().finishOtherActivity(this);
				
				// The key is dropped before the copy so the target receives only its own extras.
				bundles.remove("class");
		        Intent new_intent = new Intent(Intent.ACTION_MAIN);
		        new_intent.setComponent(new ComponentName(getPackageName(), classStr));
		        new_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        new_intent.addCategory(Intent.CATEGORY_LAUNCHER);
		        new_intent.putExtras(bundles);
		        startActivity(new_intent);		
			}
		}
		
		finish();
	}
}
