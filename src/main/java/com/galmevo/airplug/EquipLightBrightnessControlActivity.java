/*
 * Shows and adjusts the dimming level of one equipment item named by the "eq_handle" extra.
 * onCreate resolves the handle to an Equipment through CLib, and onStart copies its stored dimming
 * value into the seek bar and the lamp image. The seek bar previews each change as image alpha and
 * sends the value to CLib only when the finger lifts. A type 4 callback fetches the Equipment
 * again by handle.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Equipment;

public class EquipLightBrightnessControlActivity extends BaseActivity {
	private SeekBar seekbar_brightness;
	private Bundle Extras;
	/**
	 * Defaults to 0 when the extra is missing; kept so the object can be looked up again later.
	 */
	int eq_handle ;
	Equipment eq ;
	ImageView image_lights;
	@Override
	protected void initSubView() {
		seekbar_brightness = (SeekBar) findViewById(R.id.SeekBar_light_brightness);
		image_lights = (ImageView) findViewById(R.id.ImageView_page_brightness_control_lights);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_brightness_control);
		initView();
		setTitle(getString(R.string.equip_brightness_control));
		Extras = getIntent().getExtras();
		if (Extras != null) {
			eq_handle = Extras.getInt("eq_handle", 0);
			eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
			if(eq != null)
				setTitle(eq.name);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		if(eq!= null ){
			// Scales the stored value by 2.55 to get an alpha, so a dimming value of 50 gives
			// (int)127.49… = 127.
			image_lights.setAlpha((int) (eq.db_dimming_lamp_value*2.55));
		seekbar_brightness.setProgress(eq.db_dimming_lamp_value);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Uses seekbar_brightness, so initSubView must have assigned it before onCreate calls this.
	 */
	private void initView() {
		seekbar_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (eq != null) {
					// Sent only on release, so dragging changes just the preview alpha and not the
					// equipment.
					CLib.ClSetDbDimmingValue(eq_handle, seekBar.getProgress());
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				image_lights.setAlpha((int) (progress*2.55));
			}
		});
	}
	@Override
	protected void CallbackHandler(int msg_Type, int arg1, int arg2) {
		super.CallbackHandler(msg_Type, arg1, arg2);
		switch (msg_Type) {
		case 4:
			eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
			break;
		default:
			break;
		}
	}
}
