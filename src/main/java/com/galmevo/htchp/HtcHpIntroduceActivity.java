/*
 * Shows the product introduction layout with its title taken from a string resource; onStart adds
 * nothing beyond the base class behaviour.
 */
package com.galmevo.htchp;

import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 机组介绍
 */
public class HtcHpIntroduceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_htchp_introduce);
		this.setTitle(this.getString(R.string.htchp_moremenu_product_introduce));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
