/*
 * Runs a TV remote screen for one infrared equipment object, found through the "eq_handle" intent
 * extra and re-read from CLib on every start and on device-update callbacks. A short tap sends the
 * key's control command if that key is learned. If the key exists but is not learned, it opens
 * EquipLearnActivity. If the key does not exist, it asks CLib to add it and opens learning once
 * callback 620 arrives. A long press offers a one-item dialog that forces relearning through the
 * same onClickKey path.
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

public class EquipControlTVActivity extends BaseActivity
{
	private Bundle Extras;
	private Button btn_avtv;
	private Button btn_vdown;//音量减
	private Button btn_vup;//音量加
	private Button btn_cdown;//频道减
	private Button btn_cup;//频道加
	private Button btn_mute;//静音
	private Button btn_power;//电源开关
	/**
	 * Null when the handle lookup fails; onClickKey then only shows an error toast.
	 */
	private Equipment eq = null;
	/**
	 * Passed to DevInfo.checkLoginType before any learning and forwarded to the learning screen.
	 */
	private int handle = 0;
	private int eq_handle = 0;
	/**
	 * A value of 1 selects learn_mode 1 in LearnKey; any other value, including the default 0,
	 * selects learn_mode 2.
	 */
	private int is_custom_ir_eq = 0;
	/**
	 * Holds the key built just before CLib.EqAddKey so that callback 620 can open learning for it;
	 * only the most recent add is kept.
	 */
	private Key add_key;

	@Override
	protected void initSubView(){

		btn_mute =(Button)findViewById(R.id.button_mute);
		btn_power =(Button)findViewById(R.id.button_power);
		btn_vup =(Button)findViewById(R.id.volumeup);
		btn_vdown =(Button)findViewById(R.id.volumedown);
		btn_cdown =(Button)findViewById(R.id.channeldown);
		btn_cup =(Button)findViewById(R.id.channelup);
		btn_avtv =(Button)findViewById(R.id.tvmenu);
		// Taps on each button reach baseViewOnClickListerCallBack, which dispatches by view id.
		setSubViewOnClickListener(btn_mute);
		setSubViewOnClickListener(btn_power);
		setSubViewOnClickListener(btn_vup);
		setSubViewOnClickListener(btn_vdown);
		setSubViewOnClickListener(btn_cdown);
		setSubViewOnClickListener(btn_cup);
		setSubViewOnClickListener(btn_avtv);
	}

	@Override
    protected void baseViewOnClickListerCallBack(View v){
		if(v != null){
			switch (v.getId()) {
			case R.id.button_mute:
				ClickMute(v);
				break;
			case R.id.button_power:
				ClickPower(v);
				break;
			case R.id.volumeup:
				ClickVolUp(v);
				break;
			case R.id.volumedown:
				ClickVolDown(v);
				break;
			case R.id.channeldown:
				ClickChanDown(v);
				break;
			case R.id.channelup:
				ClickChanUp(v);
				break;
			case R.id.tvmenu:
				ClickAVTV(v);
				break;

			default:
				break;
			}
		}

	}

	public void ClickMute(View view)
    {
    	// Key ids are fixed per button: 32 channel up, 33 channel down, 34 volume up, 35 volume
    	// down, 36 mute, 37 AV/TV, 38 power; the long-click listeners and getEqData use the same
    	// ids.
    	onClickKey(36, getString(R.string.eq_tv_mute), false);
    }

	public void ClickPower(View view)
    {
    	onClickKey(38, getString(R.string.eq_tv_power), false);
    }

	public void ClickAVTV(View view)
    {
    	onClickKey(37, getString(R.string.eq_tv_avtv), false);
    }

    public void ClickVolUp(View view)
    {
    	onClickKey(34, getString(R.string.eq_tv_volup), false);
    }

    public void ClickVolDown(View view)
    {
    	onClickKey(35, getString(R.string.eq_tv_voldown), false);
    }

    public void ClickChanDown(View view)
    {
    	onClickKey(33, getString(R.string.eq_tv_chandown), false);
    }

    public void ClickChanUp(View view)
    {
    	onClickKey(32, getString(R.string.eq_tv_chanup), false);
    }

    @Override
    protected void onCreate(Bundle icicle){
        super.onCreate(icicle);
        setContentView(R.layout.page_control_tv);
		Extras = getIntent().getExtras();
        // Without extras both handles stay 0, eq stays unset, and key taps only show the error
        // toast.
        if(Extras!=null){
			handle = Extras.getInt("handle", 0);
			eq_handle = Extras.getInt("eq_handle", 0);
			is_custom_ir_eq = Extras.getInt("is_custom_ir_eq", 0);
			eq = (Equipment)CLib.ObjLookupByHandle(eq_handle);
        }
        initViews();
	}

	@Override
	protected void onStart(){
		super.onStart();
		// Re-reads the equipment each time the screen becomes visible, so a key learned in
		// EquipLearnActivity shows its learned background after returning here.
		getEqData();


	}

	private void initViews(){

		// Returning true consumes the long press, so the tap handler does not also fire for the
		// same touch.
		btn_mute.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(36, getString(R.string.eq_tv_mute));
				return true;
			}
		});

		btn_power.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(38,	getString(R.string.eq_tv_power));
				return true;
			}
		});

		btn_avtv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(37,	getString(R.string.eq_tv_avtv));
				return true;
			}
		});

		btn_vdown.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(35,	getString(R.string.eq_tv_voldown));
				return true;
			}
		});

		btn_vup.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(34,	getString(R.string.eq_tv_volup));
				return true;
			}
		});

		btn_cdown.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(33,	getString(R.string.eq_tv_chandown));
				return true;
			}
		});

		btn_cup.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(32,	getString(R.string.eq_tv_chanup));
				return true;
			}
		});
	}


	private void getEqData(){
		eq = (Equipment)CLib.ObjLookupByHandle(eq_handle);
		// The toast is the only feedback; the title and button backgrounds keep their previous
		// state.
		if(eq==null){
			AlertToast.showAlert(EquipControlTVActivity.this,getString(R.string.common_err));
		}else{
			setTitle(eq.name);
			// Only learned keys change a background, and nothing here sets it back, so a button
			// stays marked until the activity is recreated.
			for(int i=0;i<eq.key_count;i++){
				Key key = eq.key[i];
				if(key.key_id==36&&key.had_learned){
					btn_mute.setBackgroundResource(R.drawable.broad_btn_mute_learned_selector);
				}else if(key.key_id == 38&&key.had_learned){
					btn_power.setBackgroundResource(R.drawable.broad_btn_power_learned_selector);
				}else if(key.key_id==37&&key.had_learned){
					btn_avtv.setBackgroundResource(R.drawable.broad_btn_tvav_learned_selector);
				}else if(key.key_id==35&&key.had_learned){
					btn_vdown.setBackgroundResource(R.drawable.broad_btn_voldown_learned_selector);
				}else if(key.key_id == 34 &&key.had_learned){
					btn_vup.setBackgroundResource(R.drawable.broad_btn_volup_learned_selector);
				}else if(key.key_id == 33 && key.had_learned){
					btn_cdown.setBackgroundResource(R.drawable.broad_btn_channeldown_learned_selector);
				}else if(key.key_id == 32 && key.had_learned){
					btn_cup.setBackgroundResource(R.drawable.broad_btn_cannelup_learned_selector);
				}
			}
		}
	}
	/**
	 *
	 * @param key_id 按钮id
	 * @param key_name 按钮名称
	 * @param longClick 是否是长按
	 */
	final void onClickKey(int key_id, String key_name, boolean longClick)
	{
		boolean key_exist = false;
		Key current_key = null;
		boolean had_learned = false;
		int i = 0;
		if(eq == null){
			AlertToast.showAlert(EquipControlTVActivity.this, getString(R.string.common_err));
			return;
		}

		// Linear search by key_id that stops at the first match; when nothing matches, current_key
		// is left on the last key checked but is unused because key_exist stays false.
		for(i= 0;i<eq.key_count;i++)
		{
			current_key = eq.key[i];
			if(current_key.key_id == key_id){
				key_exist = true;
				had_learned = current_key.had_learned;
				break;
			}
		}
		//如果按钮已经被学习
		if(had_learned){
			//长按事件
			if(longClick){
				LearnKey(current_key);
			}else{
				CLib.onClickCtrl(this, eq_handle,key_id);
			}
		}else{//按钮未被学习
			//按键已存在，直接学习
			if(key_exist){
				LearnKey(current_key);
			}else{//按键不存在，先添加按键
				Key new_key = new Key();
				new_key.key_id = key_id;
				new_key.name = key_name;
				// The add result comes back through CallbackHandler: type 620 opens learning for
				// this key, and type 621 shows a failure toast.
				add_key = new_key;
				CLib.EqAddKey(this, eq_handle, key_id, key_name);
			}
		}
	}

	/**根据key学习
	 * @param key 需要学习的key
	 * */
	public void LearnKey(Key key)
	{
		//先检查当前用户的权限
		if(!DevInfo.checkLoginType(handle, this ,getBaseContext())){
			return;
		}
		int learn_mode = 0;
		//判断是否为自定义红外
		if(is_custom_ir_eq == 1){
			learn_mode = 1;
		}else{
			learn_mode = 2;
		}
		// Reached when callback 620 fires before any key was added here, because add_key is still
		// null.
		if(key == null){
			AlertToast.showAlert(EquipControlTVActivity.this, getString(R.string.common_load_data));
		} else{
			Intent apIntent = new Intent();
			Bundle bundle = new Bundle();
			// The learning screen receives the key and both handles through these extras.
			bundle.putString("key_name", key.name);
			bundle.putInt("key_id", key.key_id);
			bundle.putInt("eq_handle", eq_handle);
			bundle.putInt("handle",handle);
			bundle.putInt("learn_mode",learn_mode);
			apIntent.setClass(EquipControlTVActivity.this, EquipLearnActivity.class);
			apIntent.putExtras(bundle);
			startActivity(apIntent);
		}
	}
	final void showLongClickDialog(final int key_id, final String key_name){
		// Applies the same login check before the dialog is shown, so unauthorised users never see
		// the learn option.
		if(!DevInfo.checkLoginType(handle, this ,getBaseContext())){
			return;
		}
		final String[] items = {getString(R.string.eq_key_action_learn)};
		new CustomDialog(EquipControlTVActivity.this).setTitle(key_name).setCancelable(true).setItems(items,new CustomDialogInterface.OnClickListener() {
			@Override
            public void onClick(CustomDialogInterface dialog,int which, CharSequence item){
				// Compares by text because the list has only the learn entry; longClick=true makes
				// onClickKey relearn even an already learned key.
				if(item.equals(getString(R.string.eq_key_action_learn))){
					onClickKey(key_id, key_name,true);
				}

				dialog.dismiss();
            }
        }).show();
	}

	@Override
	protected void CallbackHandler(int type, int errType, int param){
		// The base class handles the event first; the types below add this screen's reactions.
		super.CallbackHandler(type, errType, param);
		switch(type)
		{
		case 4://更新设备
			// Types 4 and 624 both refresh the title and learned-button backgrounds from CLib.
			getEqData();
			break;
		case 620://直接跳转到学习页面
			LearnKey(add_key);
			break;
		case 621:
			AlertToast.showAlert(EquipControlTVActivity.this, getString(R.string.eq_key_add_fail));
			break;
		case 623:
			AlertToast.showAlert(this, getString(R.string.eq_key_del_fail));
			break;
		case 624://更新设备
			getEqData();
			break;
		default:
			break;
		}
	}

}
