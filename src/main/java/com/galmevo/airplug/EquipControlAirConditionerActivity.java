/*
 * Shows an air-conditioner remote with cold, hot and power buttons and drives each button through
 * the library's key model. The equipment is found from the handle passed in the intent, and each
 * button's background marks whether its key has been learned. A tap sends the learned key, opens
 * learning for a key that exists but is unlearned, or asks the library to add a missing key.
 * Adding is asynchronous: the new key is kept in a field and learning starts only when the
 * add-success callback arrives.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

/**
 * 这个页面是控制空调
 */
public class EquipControlAirConditionerActivity extends BaseActivity {
	private Bundle Extras;
	/**
	 * Looked up again in getEqData, so it tracks the library's current object for eq_handle.
	 */
	private Equipment eq;

	private int handle = 0;
	private int eq_handle = 0;
	private int is_custom_ir_eq = 0;// 是否是自定义红外对码设备

	private View view_cold;
	private View view_hot;
	private View view_close;
	/**
	 * Key requested in the last add call, kept until callback 620 passes it to LearnKey.
	 */
	private Key add_key;

	@Override
	protected void initSubView() {
		view_cold = (View) findViewById(R.id.rel_cold);
		view_hot = (View) findViewById(R.id.rel_hot);
		view_close = (View) findViewById(R.id.rel_power);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.page_control_airconditioner);
		// Without extras, both handles stay 0 and eq stays null, so getEqData shows the error
		// toast.
		Extras = this.getIntent().getExtras();
		eq = null;
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			eq_handle = Extras.getInt("eq_handle", 0);
			is_custom_ir_eq = Extras.getInt("is_custom_ir_eq", 0);
			eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
		}

		// The listeners need the three views assigned in initSubView to be non-null.
		initViews();

		getEqData();
	};

	private void initViews() {

		// Key ids are fixed per button: 33 for cold, 32 for hot and 34 for power; getEqData uses
		// the same ids.
		view_cold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickKey(33, getString(R.string.eq_air_btn_cold), false);
			}
		});
		view_hot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickKey(32, getString(R.string.eq_air_btn_hot), false);
			}
		});
		view_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickKey(34, getString(R.string.eq_air_btn_close), false);
			}
		});
		
		view_cold.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(33, getString(R.string.eq_air_btn_cold));
				return true;
			}
		});
		view_hot.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(32, getString(R.string.eq_air_btn_hot));
				return true;
			}
		});
		view_close.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(34, getString(R.string.eq_air_btn_close));
				return true;
			}
		});
	};

	/**
	 * Looks the equipment up again, so this also refreshes the screen after the library changes
	 * its keys.
	 */
	private void getEqData() {
		eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
		if (eq == null) {
			AlertToast.showAlert(this, getString(R.string.common_err));
			return;
		} else {
			setTitle(eq.name);

			// Only learned keys change a background; a key that is not learned leaves its button's
			// look as it was.
			for (int i = 0; i < eq.key_count; i++) {
				Key key = eq.key[i];

				if (key.key_id == 33 && key.had_learned) {
					view_cold.setBackgroundResource(R.drawable.broad_btn_circle_wihte_learned_selector);
				} else if (key.key_id == 32 && key.had_learned) {
					view_hot.setBackgroundResource(R.drawable.broad_btn_circle_wihte_learned_selector);
				} else if (key.key_id == 34 && key.had_learned) {
					view_close.setBackgroundResource(R.drawable.broad_btn_circle_wihte_learned_selector);
				}

			}
		}
	}

	/**
	 * The learn flag comes from the long-press menu: it forces learning even when the key has
	 * already been learned.
	 */
	final void onClickKey(int key_id, String key_name, boolean learn) {
		if (!DevInfo.checkLoginType(handle, this, getBaseContext())) {
			return;
		}
		if (eq == null) {
			AlertToast.showAlert(this, getString(R.string.common_err));
			return;
		}
		Key key = null;
		boolean had_lerann = false, key_had_exist = false;
		// The search stops at the first key with a matching id, so key refers to that entry
		// whenever key_had_exist is true.
		for (int i = 0; i < eq.key_count; i++) {
			key = eq.key[i];
			if (key.key_id == key_id) {
				key_had_exist = true;
				had_lerann = key.had_learned;
				break;
			}
		}

		if (had_lerann) {// 已学习过
			if (!learn) {
				CLib.onClickCtrl(this, eq_handle, key_id);
			} else {
				LearnKey(key);
			}
		} else if (key_had_exist) {// 按键已存在但未学习
			LearnKey(key);
		} else {// 按键未添加
			// The add call does not return the key, so a local Key holding the id and name is kept
			// for the 620 callback.
			add_key = new Key();
			add_key.key_id = key_id;
			add_key.name = key_name;
			CLib.ClKeyAdd(eq_handle, key_id, key_name);
		}
	}

	public void LearnKey(Key key) {
		if (key == null) {
			AlertToast.showAlert(this, getString(R.string.common_load_data));
			return;
		} else {
			// Mode 2 is the default; custom IR pairing equipment (is_custom_ir_eq == 1) uses mode
			// 1.
			int learn_mode = 2;
			if (is_custom_ir_eq == 1) {
				learn_mode = 1;
			}

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("key_name", key.name);
			bundle.putInt("key_id", key.key_id);
			bundle.putInt("eq_handle", eq_handle);
			bundle.putInt("handle", handle);
			bundle.putInt("learn_mode", learn_mode);

			intent.setClass(EquipControlAirConditionerActivity.this,
					EquipLearnActivity.class);
			intent.putExtras(bundle);

			startActivity(intent);
		}
	}

	final void showLongClickDialog(final int keyId, final String keyName) {
		final String[] items = new String[1];
		items[0] = getString(R.string.eq_key_action_learn);

		CustomDialog customDialog = new CustomDialog(this)
				.setTitle(keyName)
				.setCancelable(true)
				.setItems(items, new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog,
							int which, CharSequence items) {
						// The single menu entry is recognised by its label text, so it must match
						// the string set in items.
						if (items.equals(getString(R.string.eq_key_action_learn))) {
							onClickKey(keyId, keyName, true);
						} 
						dialog.dismiss();
					}
				});
		customDialog.show();
	}

	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		// The base handler runs first, then codes 4 and 624 reload the key state.
		super.CallbackHandler(what, arg1, arg2);
		switch (what) {
		case 4:
			getEqData();
			break;
		case 620:// 添加按键成功
			// add_key can still be null here if no add was made from this screen; LearnKey then
			// shows a loading toast.
			LearnKey(add_key);
			break;
		case 621:
			AlertToast.showAlert(this, getString(R.string.eq_key_add_fail));
			break;
		case 623:
			AlertToast.showAlert(this,
					getString(R.string.eq_key_del_fail));
			break;
		case 624:
			this.getEqData();
			break;
		}
	}

}
