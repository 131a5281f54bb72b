/*
 * Controls a curtain through three keys, open (id 1), close (id 2) and stop (id 3): a learned key
 * is sent to the device, and unlearned or missing keys are routed into learning. onStart and some
 * library callbacks reload the equipment through getEqData, which sets the title, marks learned
 * buttons and fills eq, the shared state that onClickKey reads. In onClickKey a learned key is
 * sent, an existing unlearned key opens the learn-method dialog, and a missing key is added and
 * its details kept in add_key, to be learned when callback 620 arrives. A long press offers a
 * learn action that forces learning even for a learned key.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class EquipControlCurtainActivity extends BaseActivity 
{
	private Bundle Extras;

	private ImageView img_bg;
	private ImageView img_bg_left;
	private ImageView img_bg_right;
	private View view_open;
	private View view_stop;
	private View view_close;
	private TextView txt_open;
	private TextView txt_stop;
	private TextView txt_close;

	/**
	 * Used for login checks and passed on to the learn screen; eq_handle picks the equipment for
	 * lookups and commands.
	 */
	private int handle = 0;
	private int eq_handle = 0;
	/**
	 * Filled by getEqData; null until onStart runs or when the lookup fails.
	 */
	private Equipment eq = null;
	/**
	 * Key asked for by the last add in onClickKey, kept so callback 620 can start learning it;
	 * null before any add.
	 */
	private Key add_key = null;

	@Override
	protected void initSubView() {
		img_bg = (ImageView) findViewById(R.id.imageView_curtain_bg);
		img_bg_left = (ImageView) findViewById(R.id.imageView_curtain_left);
		img_bg_right = (ImageView) findViewById(R.id.imageView_curtain_right);
		view_open = (View) findViewById(R.id.RelativeLayout_curtain_open);
		view_stop = (View) findViewById(R.id.RelativeLayout_curtain_stop);
		view_close = (View) findViewById(R.id.RelativeLayout_curtain_close);
		txt_open = (TextView) findViewById(R.id.text_curtain_open);
		txt_stop = (TextView) findViewById(R.id.text_curtain_stop);
		txt_close = (TextView) findViewById(R.id.text_curtain_close);
		// Taps go to baseViewOnClickListerCallBack, which dispatches by view id.
		setSubViewOnClickListener(view_open);
		setSubViewOnClickListener(view_close);
		setSubViewOnClickListener(view_stop);
	}
	@Override
	protected void baseViewOnClickListerCallBack(View v) 
	{
		if( v != null)
		{
			int id = v.getId();
			if(id == R.id.RelativeLayout_curtain_open)
			{
				ClickOpen(v);
			}
			else if (id == R.id.RelativeLayout_curtain_close)
			{
				ClickClose(v);
			}
			else if (id == R.id.RelativeLayout_curtain_stop)
			{
				ClickStop(v);
			}
		}
	}
	/**
	 * Each button passes its fixed key id and its label; the label is used only if the key has to
	 * be added.
	 */
	public void ClickOpen(View v)
	{
		onClickKey(1, getString(R.string.eq_curtain_btn_open), false);
	}
	public void ClickStop(View v)
	{
		onClickKey(3, getString(R.string.eq_curtain_btn_stop), false);
	}
	public void ClickClose(View v)
	{
		onClickKey(2, getString(R.string.eq_curtain_btn_close), false);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_control_curtain_rf);
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			handle = Extras.getInt("handle", 0);
			eq_handle = Extras.getInt("eq_handle", 0);
		}

		initViews();

	}
	@Override
	protected void onStart() {
		super.onStart();
		// Reloading on every start means coming back from the learn screen picks up newly learned
		// keys.
		getEqData();
	}
	private void initViews()
	{
		// Only the single background is shown; the left and right curtain images are hidden.
		img_bg.setImageResource(R.drawable.eq_curtain_bg);
		img_bg_left.setVisibility(View.GONE);
		img_bg_right.setVisibility(View.GONE);

		view_open.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(1, getString(R.string.eq_curtain_btn_open));
				// Returning true consumes the long press, so the normal click does not also
				// fire after it.
				return true;
			}
		});
		view_stop.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(3,getString(R.string.eq_curtain_btn_stop));
				return true;
			}
		});
		view_close.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(2,getString(R.string.eq_curtain_btn_close));
				return true;
			}
		});
	}
	private void getEqData()
	{
		// On success this sets the title to the equipment name and gives each learned key's button
		// the learned background and main-colour text; this code only ever switches buttons to the
		// learned look, never back.
		eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
		if (null == eq)
		{
			AlertToast.showAlert(this, getString(R.string.common_err));
		}
		else
		{
			setTitle(eq.name);
			//refresh bg
			for (int i = 0; i < eq.key_count; i++)
			{
				Key k = eq.key[i];
				// Keys with any other id are ignored.
				if (k.key_id == 1 && k.had_learned)
				{
					view_open.setBackgroundResource(R.drawable.broad_btn_circle_learned_selector);
					txt_open.setTextColor(getResources().getColor(R.color.main_color));
				}
				else if (k.key_id == 3 && k.had_learned)
				{
					view_stop.setBackgroundResource(R.drawable.broad_btn_circle_learned_selector);
					txt_stop.setTextColor(getResources().getColor(R.color.main_color));
				}
				else if (k.key_id == 2 && k.had_learned)
				{
					view_close.setBackgroundResource(R.drawable.broad_btn_circle_learned_selector);
					txt_close.setTextColor(getResources().getColor(R.color.main_color));
				}
			}
		}
	}
	final void onClickKey(int key_id, String key_name, boolean forceLearn)
	{
		Key k = null;
		boolean had_learned = false;
		boolean is_exsit = false;
		// eq is null if the lookup in getEqData failed; nothing is sent in that case.
		if (null == eq)
		{
			AlertToast.showAlert(this, getString(R.string.common_err));
			return;
		}
		// Finds the first key with this id; when none matches, k is left at the last key checked
		// but is not used.
		for(int i = 0; i < eq.key_count; i++)
		{
			k = eq.key[i];
			if(k.key_id == key_id)
			{
				is_exsit = true;
				had_learned = k.had_learned;
				break;
			}
		}

		// Learned and not forced sends; learned and forced, or present but unlearned, opens
		// learning; absent adds the key. forceLearn changes nothing for keys that are not learned.
		if(had_learned)
		{
			if (false == forceLearn)
			{//非长按学习, 直接发送按键
				CLib.onClickCtrl(this, eq_handle, key_id);
			}
			else
			{//长按选择学习, 强制进入学习页面
				LearnKey(k);
			}
		}
		else
		{
			if (is_exsit)
			{//按键存在但没有学习过, 进入学习页面
				LearnKey(k);
			}
			else
			{//不存在,自动添加按键名称
				// The local add_key gives callback 620 an id and name to pass to LearnKey; the add
				// itself goes through CLib.
				add_key = new Key();
				add_key.key_id = key_id;
				add_key.name = key_name;
				CLib.EqAddKey(this, eq_handle, key_id, key_name);
			}
		}
	}
	public void LearnKey(Key k) 
	{
		// Login is checked with handle; if the check fails, nothing is shown here.
		if(DevInfo.checkLoginType(handle, this, getBaseContext())) 
		{
			// The only null that reaches here comes from callback 620 arriving before any add set
			// add_key.
			if(null == k)
			{
				AlertToast.showAlert(this, getString(R.string.common_load_data));
			}
			else
			{
				final Intent intent = new Intent();
				final Bundle bundle = new Bundle();
				// The bundle is filled now and captured by the dialog listener, which adds
				// learn_mode 2 for the host method or 3 for the equipment method before starting
				// EquipLearnActivity.
				bundle.putString("key_name", k.name);
				bundle.putInt("key_id", k.key_id);
				bundle.putInt("eq_handle", eq_handle);
				bundle.putInt("handle", handle);
				String[] items = new String[] { getString(R.string.eq_learn_method_host), getString(R.string.eq_learn_method_eq)};
				new CustomDialog(EquipControlCurtainActivity.this)
				.setTitle(getString(R.string.eq_learn_method_title))
				.setCancelable(true)
				.setItems(items, new CustomDialogInterface.OnClickListener() {

					@Override
					public void onClick(CustomDialogInterface dialog,
							int which, CharSequence str) {
						// The choice is matched by its label text, not by the which index.
						if (str.equals(getString(R.string.eq_learn_method_host))) {
							bundle.putInt("learn_mode", 2);
							intent.setClass(EquipControlCurtainActivity.this,
									EquipLearnActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						} else if (str
								.equals(getString(R.string.eq_learn_method_eq))) {
							bundle.putInt("learn_mode", 3);
							intent.setClass(EquipControlCurtainActivity.this,
									EquipLearnActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						dialog.dismiss();
					}
				}).show();
			}

		}
	}
	final void showLongClickDialog(final int id, final String key_name)
	{
		// The dialog has one learn item; choosing it calls onClickKey with forceLearn true, so
		// even a learned key opens learning.
		if(DevInfo.checkLoginType(handle, this, getBaseContext())) 
		{
			String[] items = new String[] {getString(R.string.eq_key_action_learn)};
			new CustomDialog(this)
			.setTitle(key_name)
			.setCancelable(true)
			.setItems(items, new CustomDialogInterface.OnClickListener() {
				@Override
				public void onClick(CustomDialogInterface dialog, int which,
						CharSequence str) {
					if (str.equals(getString(R.string.eq_key_action_learn))) 
					{
						onClickKey(id, key_name, true);
					} 
					dialog.dismiss();
				}
			}).show();
		}
	}
	@Override
	protected void CallbackHandler(int type, int result, int handle)
	{
		// The base class handles each code first; then 4 and 624 reload the equipment, 620 moves
		// on to learning add_key, and 621 and 623 show the add-failure and delete-failure toasts.
		super.CallbackHandler(type, result, handle);
		switch(type)
		{
		case 4:
			getEqData();
			break;
		case 620:
			LearnKey(add_key);
			break;
		case 621:
			AlertToast.showAlert(this, getString(R.string.eq_key_add_fail));
			break;
		case 623:
			AlertToast.showAlert(this, getString(R.string.eq_key_del_fail));
			break;
		case 624:
			getEqData();
			break;
		default:
			break;
		}
	}
}
