/*
 * Drives a set-top-box remote screen. Each of its thirteen buttons is tied to a fixed key id, and
 * a tap sends that key's code, starts learning it, or first adds it to the equipment. The
 * equipment is looked up through CLib by the eq_handle from the intent. getEqData repeats that
 * lookup on every start and marks buttons whose keys are learned. Long presses open a one-item
 * dialog that relearns the key through onClickKey with del set. Library callbacks arrive in
 * CallbackHandler: a key that was just added is passed to LearnKey through add_key, and some
 * messages re-read the equipment.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class EquipControlSTBActivity extends BaseActivity {
	/**
	 * Handle passed to DevInfo.checkLoginType and forwarded to EquipLearnActivity; stays 0 when
	 * the intent has no extras.
	 */
	private int handle = 0;
	/**
	 * Identifies the equipment for CLib lookups, key sends and key adds; defaults to 0 when absent
	 * from the extras.
	 */
	private int eq_handle = 0;
	/**
	 * In LearnKey, 1 selects learn_mode 1; any other value, including the default 0, selects 2.
	 */
	private int is_custom_ir_eq = 0; // 自定义遥控器
	/**
	 * Cached equipment, replaced by each getEqData call; while null, every tap only shows the
	 * error toast.
	 */
	private Equipment eq = null;

	private Button btn_mute;
	private Button btn_power;
	private Button btn_ok;
	private Button btn_up;
	private Button btn_down;
	private Button btn_left;
	private Button btn_right;
	private Button btn_back;
	private Button btn_menu;
	private Button btn_vup;
	private Button btn_vdown;
	private Button btn_cdown;
	private Button btn_cup;
	/**
	 * Key built just before CLib.EqAddKey and kept until message 620 arrives, so LearnKey can open
	 * learning for it; each new add overwrites it.
	 */
	private Key add_key;
	private Bundle Extras;

	@Override
	protected void initSubView() {
		btn_mute = (Button) findViewById(R.id.button_mute);
		btn_power = (Button) findViewById(R.id.button_power);
		btn_ok = (Button) findViewById(R.id.button_ok);
		btn_up = (Button) findViewById(R.id.button_up);
		btn_down = (Button) findViewById(R.id.button_down);
		btn_left = (Button) findViewById(R.id.button_left);
		btn_right = (Button) findViewById(R.id.button_right);
		btn_menu = (Button) findViewById(R.id.button_menu);
		btn_back = (Button) findViewById(R.id.button_back);
		btn_vup = (Button) findViewById(R.id.button_vup);
		btn_vdown = (Button) findViewById(R.id.button_vdown);
		btn_cdown = (Button) findViewById(R.id.button_cdown);
		btn_cup = (Button) findViewById(R.id.button_cup);
		
		setSubViewOnClickListener(btn_mute);
		setSubViewOnClickListener(btn_power);
		setSubViewOnClickListener(btn_ok);
		setSubViewOnClickListener(btn_up);
		setSubViewOnClickListener(btn_down);
		setSubViewOnClickListener(btn_left);
		setSubViewOnClickListener(btn_right);
		setSubViewOnClickListener(btn_menu);
		setSubViewOnClickListener(btn_back);
		setSubViewOnClickListener(btn_vup);
		setSubViewOnClickListener(btn_vdown);
		setSubViewOnClickListener(btn_cdown);
		setSubViewOnClickListener(btn_cup);
	}
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v==null){
			return;
		}
		
		// Dispatches on the view id to the matching Click method; views with any other id fall
		// through and are ignored.
		switch(v.getId()){
		case R.id.button_mute:
			ClickMute(v);
			break;
		case R.id.button_power:
			ClickPower(v);
			break;
		case R.id.button_ok:
			ClickOk(v);
			break;
		case R.id.button_up:
			ClickUp(v);
			break;
		case R.id.button_down:
			ClickDown(v);
			break;
		case R.id.button_left:
			ClickLeft(v);
			break;
		case R.id.button_right:
			ClickRight(v);
			break;
		case R.id.button_menu:
			ClickMenu(v);
			break;
		case R.id.button_back:
			ClickBack(v);
			break;
		case R.id.button_vup:
			ClickVolUp(v);
			break;
		case R.id.button_vdown:
			ClickVolDown(v);
			break;
		case R.id.button_cdown:
			ClickChanDown(v);
			break;
		case R.id.button_cup:
			ClickChanUp(v);
			break;
		}
	}

	/**
	 * 静音
	 * 
	 * @param v
	 */
	public void ClickMute(View v) {
		// Every Click handler passes del as false, so a learned key is sent rather than relearned.
		// Key id 36 is the same id that getEqData checks for btn_mute and that the mute long press
		// uses.
		onClickKey(36,getString(R.string.eq_tv_mute),false);
	}

	/**
	 * 电源
	 * 
	 * @param v
	 */
	public void ClickPower(View v) {
		onClickKey(38,getString(R.string.eq_tv_power),false);
	}

	/**
	 * 确定
	 * 
	 * @param v
	 */
	public void ClickOk(View v) {
		onClickKey(41,getString(R.string.common_ok),false);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void ClickBack(View v) {
		onClickKey(39,getString(R.string.eq_tv_back),false);
	}

	/**
	 * 菜单
	 * 
	 * @param v
	 */
	public void ClickMenu(View v) {
		onClickKey(40,getString(R.string.eq_tv_menu),false);
	}

	/**
	 * 上
	 * 
	 * @param v
	 */
	public void ClickUp(View v) {
		onClickKey(42,getString(R.string.eq_tv_up),false);
	}

	/**
	 * 下
	 * 
	 * @param v
	 */
	public void ClickDown(View v) {
		onClickKey(43,getString(R.string.eq_tv_down),false);
	}

	/**
	 * 左
	 * 
	 * @param v
	 */
	public void ClickLeft(View v) {
		onClickKey(44,getString(R.string.eq_tv_left),false);
	}

	/**
	 * 右
	 * 
	 * @param v
	 */
	public void ClickRight(View v) {
		onClickKey(45,getString(R.string.eq_tv_right),false);
	}

	/**
	 * 音量加
	 * 
	 * @param v
	 */
	public void ClickVolUp(View v) {
		onClickKey(34,getString(R.string.eq_tv_volup),false);
	}

	/**
	 * 音量减
	 * 
	 * @param v
	 */
	public void ClickVolDown(View v) {
		onClickKey(35,getString(R.string.eq_tv_voldown),false);
	}

	/**
	 * 频道减
	 * 
	 * @param v
	 */
	public void ClickChanDown(View v) {
		onClickKey(33,getString(R.string.eq_tv_chandown),false);
	}

	/**
	 * 频道加
	 * 
	 * @param v
	 */
	public void ClickChanUp(View v) {
		onClickKey(32,getString(R.string.eq_tv_chanup),false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_control_stb);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			eq_handle = Extras.getInt("eq_handle", 0);
			is_custom_ir_eq = Extras.getInt("is_custom_ir_eq", 0);
			eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
		}
		initViews();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-reading on every start refreshes the title and the learned backgrounds each time the
		// screen becomes visible, for example after returning from EquipLearnActivity.
		getEqData();
	}

	/**
	 * Each long press passes the same key id and label as the matching Click handler, so the
	 * dialog acts on the key that a tap would send.
	 */
	private void initViews() {
		btn_mute.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showLongClickDialog(36, getString(R.string.eq_tv_mute));
				// Returning true consumes the long press, so the normal click does not also fire
				// and the long press only opens the dialog.
				return true;
			}
		});
		btn_power.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showLongClickDialog(38, getString(R.string.eq_tv_power));
				return true;
			}
		});
		btn_ok.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showLongClickDialog(41, getString(R.string.common_ok));
				return true;
			}
		});

		btn_back.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showLongClickDialog(39, getString(R.string.eq_tv_back));
				return true;
			}
		});

		btn_menu.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showLongClickDialog(40, getString(R.string.eq_tv_menu));
				return true;
			}
		});
		btn_up.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showLongClickDialog(42, getString(R.string.eq_tv_up));
				return true;
			}
		});
		btn_down.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showLongClickDialog(43, getString(R.string.eq_tv_down));
				return true;
			}
		});
		btn_left.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showLongClickDialog(44, getString(R.string.eq_tv_left));
				return true;
			}
		});
		btn_right.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showLongClickDialog(45, getString(R.string.eq_tv_right));
				return true;
			}
		});
		btn_vdown.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showLongClickDialog(35, getString(R.string.eq_tv_voldown));
				return true;
			}
		});
		btn_vup.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showLongClickDialog(34, getString(R.string.eq_tv_volup));
				return true;
			}
		});
		btn_cdown.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showLongClickDialog(33, getString(R.string.eq_tv_chandown));
				return true;
			}
		});
		btn_cup.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showLongClickDialog(32, getString(R.string.eq_tv_chanup));
				return true;
			}
		});

	}

	/**
	 * Looks the equipment up again instead of trusting the cached eq, then sets the title. It
	 * swaps in a learned background for each key whose had_learned flag is set. For example, a key
	 * with key_id 34 and had_learned true gives btn_vup its learned selector, while keys with
	 * unlisted ids are skipped.
	 */
	private void getEqData() {
		eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
		if (eq == null) {
			AlertToast.showAlert(EquipControlSTBActivity.this, getString(R.string.common_err));
			return;
		}
		setTitle(eq.name);
		int i = 0;
		// Only the first key_count entries of eq.key are examined.
		for (; i < eq.key_count; ++i) {
			Key key = eq.key[i];
			if (key.key_id == 36 && key.had_learned) {
				btn_mute.setBackgroundResource(R.drawable.broad_btn_mute_learned_selector);
			} else if (key.key_id == 38 && key.had_learned) {
				btn_power.setBackgroundResource(R.drawable.broad_btn_power_learned_selector);
			} else if (key.key_id == 41 && key.had_learned) {
				btn_ok.setBackgroundResource(R.drawable.broad_btn_ok_learned_selector);
			} else if (key.key_id == 40 && key.had_learned) {
				btn_menu.setBackgroundResource(R.drawable.broad_btn_menu_learned_selector);
			} else if (key.key_id == 39 && key.had_learned) {
				btn_back.setBackgroundResource(R.drawable.broad_btn_back_learned_selector);
			} else if (key.key_id == 42 && key.had_learned) {
				btn_up.setBackgroundResource(R.drawable.broad_btn_up_learned_selector);
			} else if (key.key_id == 43 && key.had_learned) {
				btn_down.setBackgroundResource(R.drawable.broad_btn_down_learned_selector);
			} else if (key.key_id == 44 && key.had_learned) {
				btn_left.setBackgroundResource(R.drawable.broad_btn_left_learned_selector);
			} else if (key.key_id == 45 && key.had_learned) {
				btn_right.setBackgroundResource(R.drawable.broad_btn_right_learned_selector);
			} else if (key.key_id == 35 && key.had_learned) {
				btn_vdown.setBackgroundResource(R.drawable.broad_btn_voldown_learned_selector);
			} else if (key.key_id == 34 && key.had_learned) {
				btn_vup.setBackgroundResource(R.drawable.broad_btn_volup_learned_selector);
			} else if (key.key_id == 33 && key.had_learned) {
				btn_cdown.setBackgroundResource(R.drawable.broad_btn_channeldown_learned_selector);
			} else if (key.key_id == 32 && key.had_learned) {
				btn_cup.setBackgroundResource(R.drawable.broad_btn_cannelup_learned_selector);
			}
		}
	}
	 
	/**
	 * Acts on the first key whose id matches. If that key is learned, del false sends its code via
	 * CLib.onClickCtrl and del true relearns it. A key that is present but unlearned is learned. A
	 * missing key is added through CLib.EqAddKey, and the result is handled in CallbackHandler.
	 * For example, tapping mute when eq has no key 36 adds it, and message 620 then opens
	 * learning.
	 */
	final void onClickKey(int key_id,String key_name,boolean del) {
		boolean had_learned = false;
		Key key = null;
		boolean had_add = false;
		// When the lookup in getEqData failed, eq is null and the click only shows an error
		// toast. Only the first key with a matching id is used.
		if (eq == null) {
			AlertToast.showAlert(EquipControlSTBActivity.this, getString(R.string.common_err));
			return;
		}
		// key is reassigned on every pass, so after the loop it refers to the matching key only
		// when had_add is true.
		for (int i = 0; i < eq.key_count; ++i) {
			key = eq.key[i];
			if (key.key_id == key_id) {
				had_learned = key.had_learned;
				had_add = true;
				break;
			}
		}
		if (had_learned) { // 已学习：直接发码，或重新学习
			if (!del) {
				CLib.onClickCtrl(this, eq_handle, key_id);
			} else {
				LearnKey(key);
			}
		} else { // 未学习：已有按键则学习，否则先加入按键
			if (had_add) {
				LearnKey(key);
			} else {
				// Remembered so that message 620 can hand this key to LearnKey once the add
				// request reports back.
				add_key = new Key();
				add_key.key_id = key_id;
				add_key.name = key_name;
				CLib.EqAddKey(this, eq_handle, key_id, key_name);
			}
		}
	}
	

	
	/**
	 * Opens EquipLearnActivity for one key. A null key, for example when message 620 arrives with
	 * no pending add_key, shows the load-data toast instead. A failed login check stops the method
	 * silently.
	 */
	public void LearnKey(Key key) {
		if (key == null) {
			AlertToast.showAlert(EquipControlSTBActivity.this, getString(R.string.common_load_data));
			return;
		}
		if (!DevInfo.checkLoginType(handle, EquipControlSTBActivity.this,
				getBaseContext()))// 判断登录
			return;
		int learn_type;
		// Example: the default is_custom_ir_eq of 0 gives learn_type 2, and only exactly 1 gives
		// learn_type 1.
		if (is_custom_ir_eq == 1) {
			learn_type = 1;
		} else {
			learn_type = 2;
		}

		Intent intent = new Intent();
		Bundle extras = new Bundle();
		// The learn screen receives the key's name and id, both handles and the chosen mode.
		extras.putString("key_name", key.name);
		extras.putInt("key_id", key.key_id);
		extras.putInt("eq_handle", eq_handle);
		extras.putInt("handle", handle);
		extras.putInt("learn_mode", learn_type);
		intent.setClass(EquipControlSTBActivity.this, EquipLearnActivity.class);
		intent.putExtras(extras);
		startActivity(intent);
	}

	/**
	 * The login check runs before the dialog is built, so without a valid login no dialog appears.
	 * The single item calls onClickKey with del true: a learned key is relearned, and an unlearned
	 * key is learned or added just as a tap would do.
	 */
	final void showLongClickDialog(int keyId, String keyName) {
		if (!DevInfo.checkLoginType(handle, EquipControlSTBActivity.this,
				getBaseContext()))// 判断登录
			return;
		String items[] = new String[1];
		items[0] = getString(R.string.eq_key_action_learn);
		final int keyid = keyId;
		final String keyname = keyName;
		CustomDialog dialog = new CustomDialog(EquipControlSTBActivity.this);
		dialog.setTitle(keyName)
				.setCancelable(true)
				.setItems(items, new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog,
							int which, CharSequence select_item_str) {
						// The selected text is compared against the same string resource used to
						// build items.
						if (select_item_str
								.equals(getString(R.string.eq_key_action_learn))) {
							onClickKey(keyid, keyname,true);
						}
						// The dialog is dismissed whatever was selected.
						dialog.dismiss();
					}
				}).show();
	}


	/**
	 * 处理事件回调
	 * 
	 * @param msg
	 *            消息ID
	 * @param eid
	 * @param ret
	 */
	@Override
	protected void CallbackHandler(int msg, int eid, int ret) {
		// The base class handles the message first. After that, messages 4 and 624 refresh the
		// screen, 620 starts learning add_key, 621 and 623 show failure toasts, and any other
		// message is ignored here.
		super.CallbackHandler(msg, eid, ret);
		switch (msg) {
		case 4:
			getEqData();
			break;
		case 620: // 按键加入成功后进入学习
			LearnKey(add_key);
			break;
		case 621:
			AlertToast.showAlert(EquipControlSTBActivity.this,
					getString(R.string.eq_key_add_fail));
			break;
		case 623:
			AlertToast.showAlert(EquipControlSTBActivity.this,
					getString(R.string.eq_key_del_fail));
			break;
		case 624:
			getEqData();
			break;
		}
	}
}
