/*
 * Shows a static declaration page from its layout and sets the page title from a string resource.
 */
package com.galmevo.airplug;

import android.os.Bundle;

public class PhoneAppDeclareActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_phone_declare);

		this.setTitle(getString(R.string.phone_declare_title));
	}

}
