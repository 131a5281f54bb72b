/*
 * Lists the 24 hours of one weekday as multi-choice rows. On save it packs the ticked rows into an
 * int mask and sends it with the boiler handle, weekday and mode. The page closes only when the
 * SDK returns 0; otherwise the error is shown and the ticks stay for another try.
 */
package com.galmevo.chiffoWall;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Heating periods of one weekday of the Chiffo wall boiler (from ChiffoWeekChoose: "handle",
 * "week_index" with Sunday 0, "mode_type" 2 floor heating or 3 radiator): one row per hour, the
 * ticked hours are saved to the boiler as a bit mask (bit n = hour n).
 */
public class ChiffoTimerPeriod extends BaseActivity {

	private int handle;
	private int week_index;
	private int mode_type;
	private ListView hourList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle", 0);
			week_index = extras.getInt("week_index", 0);
			mode_type = extras.getInt("mode_type", 0);
		}
		String[] hours = new String[24];
		for (int i = 0; i < 24; i++) {
			hours[i] = String.format(Locale.getDefault(), "%02d:00 - %02d:00", i, i + 1);
		}
		hourList = new ListView(this);
		hourList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		hourList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, hours));
		setContentView(hourList);
		// Weekday names are indexed from 1 with Sunday first, so week_index 0 gives Sunday and 6
		// gives Saturday.
		setTitle(new DateFormatSymbols().getWeekdays()[week_index + 1]);
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int mask = 0;
				for (int i = 0; i < 24; i++) {
					if (hourList.isItemChecked(i)) {
						// Row i sets bit i: ticking 06:00, 07:00 and 22:00 gives 64 + 128 +
						// 4194304 = 4194496.
						mask |= 1 << i;
					}
				}
				int ret = CLib.ClChiffoSetHeatPeriod(handle, week_index, mode_type, mask);
				if (ret != 0) {
					CLib.showRSErro(getBaseContext(), ret);
				} else {
					finish();
				}
			}
		});
	}
}
