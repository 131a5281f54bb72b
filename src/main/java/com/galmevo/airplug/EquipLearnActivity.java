/*
 * The key is looked up by id in its equipment each time it is needed and is never cached. The
 * button starts learning in the chosen mode and sets learnStarted on success. After that, every
 * library callback looks the key up again and closes the page once the key is marked learned.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.view.AlertToast;

/**
 * Learning page of one key of an equipment (TV, air conditioner, custom IR, scene controller,
 * security alarm): starts the learning of "key_id" on "eq_handle" and closes once the equipment
 * reports the key as learned. learn_mode 3 (the user chose the equipment) and 4 (an alarm
 * sensor's code) are learned from the equipment, the others (1 custom IR, 2 IR) from the host.
 */
public class EquipLearnActivity extends BaseActivity {

	private int handle;
	private int eq_handle;
	private int key_id;
	private int learn_mode;
	private String key_name;
	private TextView tvContent;
	private Button btnLearn;
	private boolean learnStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			handle = b.getInt("handle");
			eq_handle = b.getInt("eq_handle");
			key_id = b.getInt("key_id");
			learn_mode = b.getInt("learn_mode");
			key_name = b.getString("key_name");
		}
		setContentView(R.layout.page_key_learning);
		setTitleVisibility(true);
		setTitle(key_name != null ? key_name : getString(R.string.eq_key_action_learn));
		tvContent = (TextView) findViewById(R.id.tv_step_content);
		btnLearn = (Button) findViewById(R.id.step_btn);
		tvContent.setText(getString(R.string.eq_key_action_learn));
		btnLearn.setText(getString(R.string.eq_key_action_learn));
		btnLearn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLearn();
			}
		});
	}

	private Key findKey() {
		Equipment eq = CLib.EquipmentLookupByEqHandle(handle, eq_handle);
		if (eq == null || eq.key == null) {
			return null;
		}
		// Bounded by both key_count and the array length, so a count larger than the array cannot
		// overrun it.
		for (int i = 0; i < eq.key_count && i < eq.key.length; i++) {
			if (eq.key[i] != null && eq.key[i].key_id == key_id) {
				return eq.key[i];
			}
		}
		return null;
	}

	final void startLearn() {
		Key key = findKey();
		if (key == null) {
			// A key that is not found yet gets the loading message, and no learning starts.
			AlertToast.showAlert(this, getString(R.string.common_load_data));
			return;
		}
		// learn_mode 3 or higher selects learning by the equipment and lower values by the host;
		// for example 4 gives the equipment mode and 2 the host mode.
		int mode = learn_mode >= 3 ? Key.KLM_LEARN_CODE_BY_EQUIPMENT : Key.KLM_LEARN_CODE_BY_HOST;
		int ret = CLib.ClKeyLearn(key.handle, mode);
		if (ret != 0) {
			// On failure learnStarted stays false, so a key that is already learned cannot close
			// the page until a start succeeds.
			CLib.showRSErro(getBaseContext(), ret);
		} else {
			learnStarted = true;
		}
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Key key = findKey();
		// Without learnStarted, a key learned before the page opened would close it on the first
		// callback.
		if (learnStarted && key != null && key.had_learned) {
			AlertToast.showAlert(this, getString(R.string.eq_key_learn_ok));
			finish();
		}
	}
}
