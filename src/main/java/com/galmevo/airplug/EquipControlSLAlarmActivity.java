/*
 * Shows the keys of one piece of equipment as a grid and lets the user send, add or learn them
 * through the native CLib calls. onCreate reads the two handles from the intent and attaches the
 * adapter. onStart and callbacks 4 and 624 rebuild the list from the Equipment found by eq_handle.
 * Tapping a learned key sends a control command. Tapping an unlearned key either opens learning or
 * asks CLib to add it first, and callback 620 then continues to learning. The fields is_add and
 * add_key carry that pending add from KeyAction to CallbackHandler.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class EquipControlSLAlarmActivity extends BaseActivity
{
	/**
	 * handle goes to DevInfo.checkLoginType and into the learn bundle; eq_handle names the
	 * equipment in every CLib call. Both stay 0 when the intent has no extras.
	 */
	int handle = 0, eq_handle = 0;
	private Equipment eq = null;
	private GridView grid_keys;
	private KeysAdapter keys_adapter;
	/**
	 * Holds the same Key objects as eq.key, not new ones, so the img set in getEqData is written
	 * onto the equipment's own keys.
	 */
	private ArrayList<Key> mData = new ArrayList<Key>();
	private Key add_key;
	/**
	 * KeyAction sets this false and addNewKey sets it true, so callback 620 learns add_key only
	 * for adds started by KeyAction.
	 */
	private boolean is_add = false;
	private Bundle Extras;
	/**
	 * Keeps the "no key" toast to one showing while the equipment has zero keys; getEqData sets it
	 * back to true once keys are found.
	 */
	private boolean isFirstAlert = true;
	class KeysAdapter extends BaseAdapter
	{
		private final LayoutInflater mInflater;
		private final Context mContext;
		
		private KeysAdapter(Context context)
		{
			super();
			this.mContext = context;
	        mInflater = LayoutInflater.from(mContext);
		}
		@Override
		public int getCount()
		{
			return mData == null ?  0 : mData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (view == null)
			{
				// Inflated with a null parent, which is what the class-level InflateParams
				// suppression covers.
				view = mInflater.inflate(R.layout.gridstyle_custom_key, null);
				holder = new ViewHolder();
				holder.initViewHolder(view);
				view.setTag(holder);
				
			} else
			{
				holder = (ViewHolder)view.getTag();
			}
			final Key key = (Key)getItem(position);
			// key.img was set in getEqData, and the learned image also selects the main text color
			// below.
			holder.bar.setBackgroundResource(key.img);
			
			holder.txt.setText(key.name);
			if(key.img == R.drawable.broad_btn_square_learned_selector)
				holder.txt.setTextColor(getResources().getColor(R.color.main_color));
			else
				holder.txt.setTextColor(getResources().getColor(R.color.background));
			addClickListener(holder, position, key);
			if(eq.dev_type == 120)
				addLongClickListener(holder, position, key);
			return view;
		}
		
		private void addClickListener(ViewHolder holder, final int position, final Key key)
		{
			holder.bar.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// A learned key sends its command straight away; an unlearned one goes through
					// KeyAction, which may add it before learning.
					if (key.had_learned)
					{
						CLib.onClickCtrl(EquipControlSLAlarmActivity.this, eq_handle, key.key_id);
					} else
					{
						KeyAction(key);
					}
				}
			});
		}
		
		private void addLongClickListener(ViewHolder holder, final int position, final Key key)
		{
			holder.bar.setOnLongClickListener(new View.OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					// If the login check fails no menu appears, but the long press is still
					// consumed.
					if (DevInfo.checkLoginType(handle, EquipControlSLAlarmActivity.this, getBaseContext()))
					{
						// The menu lists only the learn item, which learns a learned key directly
						// and sends an unlearned key through KeyAction.
						final String w_items[] = { getString(R.string.eq_key_action_learn) };
						CustomDialog dialog = new CustomDialog(EquipControlSLAlarmActivity.this).setTitle(key.name)
								.setCancelable(true)
								.setItems(w_items, new CustomDialogInterface.OnClickListener()
								{
									public void onClick(CustomDialogInterface dialog, int item, CharSequence txt)
									{
										if (txt.equals(getString(R.string.eq_key_action_rename)))
										{
											ShowDialogNewName(1, key.key_id, key);
										} else if (txt.equals(getString(R.string.eq_key_action_learn)))
										{
											if (key.had_learned)
											{
												LearnKey(key);

											} else
											{
												KeyAction(key);
											}
										} else if (txt.equals(getString(R.string.eq_key_action_del)))
										{
											CLib.EqDelKey(EquipControlSLAlarmActivity.this, eq_handle, key.key_id);
										}
										dialog.dismiss();
									}
								});
						dialog.show();
					}
					// Returning true consumes the long press.
					return true;
				}
			});
		}
		
	}
	
	public class ViewHolder
	{
		private View bar;
		private TextView txt;

		public void initViewHolder(View convertView)
		{
			if (convertView != null)
			{
				bar = convertView.findViewById(R.id.rel_key);
				txt = (TextView)convertView.findViewById(R.id.txt);
			}
		}

	}

	@Override
	protected void initSubView()
	{
		grid_keys = (GridView)this.findViewById(R.id.GridView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_grid);

		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle", 0);
			eq_handle = Extras.getInt("eq_handle", 0);
		}
		// getViews uses grid_keys, so initSubView must already have assigned it by this point.
		getViews();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Reloads the keys each time the activity becomes visible, so learned state changed on
		// another screen is shown on return.
		getEqData();
	}
	
	private void getViews()
	{
		grid_keys.setScrollingCacheEnabled(true);
		keys_adapter = new KeysAdapter(this);
		grid_keys.setAdapter(keys_adapter);
	}


	protected void addNewKey()
	{
		is_add = true;
		Key key = new Key();
		// The new id is one past the largest existing id; for example, a largest id of 7 gives 8.
		int new_key_id = Key.getMaxKeyid(eq) + 1;
		ShowDialogNewName(0, new_key_id, key);

	}

	private void getEqData()
	{
		// Clearing first keeps a reload from duplicating keys. On the early return below, the
		// adapter is not notified of the cleared list.
		if (mData != null)
		{
			mData.clear();
		}
		eq = (Equipment)CLib.ObjLookupByHandle(eq_handle);
		if (eq == null)
		{
			AlertToast.showAlert(this, getString(R.string.eq_no_key));
			return;
		} else
		{
			setTitle(eq.name);
			// With zero keys the toast shows only on the first reload, and the adapter is not
			// notified here.
			if (eq.key_count == 0)
			{
				if(isFirstAlert)
				{
					AlertToast.showAlert(this, getString(R.string.eq_no_key));
					isFirstAlert = false;
				}
			} else
			{
				for (int i = 0; i < eq.key_count; i++)
				{
					// Each key gets the learned or the plain selector based on had_learned before
					// it is added to the grid data.
					Key key = eq.key[i];
					if(key.had_learned)
						key.img = R.drawable.broad_btn_square_learned_selector;
					else
						key.img = R.drawable.broad_btn_square_selector;
					mData.add(key);
				}
				keys_adapter.notifyDataSetChanged();
				isFirstAlert =  true;
			}
		}
	}

	/**
	 * The parameter is a whole Key despite its name. The bundle is filled before the dialog opens,
	 * and the chosen option sets learn_mode to 2 for the host method or 3 for the equipment method
	 * before EquipLearnActivity starts.
	 */
	public void LearnKey(Key keyid)
	{
		if (keyid == null)
		{
			AlertToast.showAlert(this, getString(R.string.common_load_data));
		} else
		{
			if (DevInfo.checkLoginType(handle, this, getBaseContext()))
			{
				final Intent intent = new Intent();
				final Bundle bundle_learn = new Bundle();
				bundle_learn.putString("key_name", keyid.name);
				bundle_learn.putInt("key_id", keyid.key_id);
				bundle_learn.putInt("eq_handle", eq_handle);
				bundle_learn.putInt("handle", handle);
				
				final String w_items[] = { getString(R.string.eq_learn_method_host), getString(R.string.eq_learn_method_eq) };
				CustomDialog dialog = new CustomDialog(this).setTitle(getString(R.string.eq_learn_method_title))
						.setCancelable(true)
						.setItems(w_items, new CustomDialogInterface.OnClickListener()
								{
							
									@Override
									public void onClick(CustomDialogInterface dialog, int item, CharSequence txt)
									{
										if (txt.equals(getString(R.string.eq_learn_method_host)))
										{
											bundle_learn.putInt("learn_mode", 2);
											intent.setClass(EquipControlSLAlarmActivity.this, EquipLearnActivity.class);
											intent.putExtras(bundle_learn);
											startActivity(intent);
										} else if (txt.equals(getString(R.string.eq_learn_method_eq)))
										{
											bundle_learn.putInt("learn_mode", 3);
											intent.setClass(EquipControlSLAlarmActivity.this, EquipLearnActivity.class);
											intent.putExtras(bundle_learn);
											startActivity(intent);
										}
										dialog.dismiss();
									}
								});
				dialog.show();
				
			}
		}
	}

	@Override
	protected void CallbackHandler(int cmd, int param, int len)
	{
		super.CallbackHandler(cmd, param, len);
		// 620 follows a key add, 621 and 623 report add and delete failures, and 624 and 4 rebuild
		// the key list.
		switch (cmd)
		{
			case 620:
				// a key added from KeyAction goes straight on to learning
				if(!is_add)
				{
					LearnKey(add_key);
				}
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
			case 4:
				getEqData();
				break;
		}
	}
	
	/**
	 * Searches eq.key for a matching key_id. A key the equipment already has goes to learning;
	 * otherwise it is stored in add_key and added through CLib, and learning waits for callback
	 * 620.
	 */
	final void KeyAction(Key key)
	{
		int j = 0;
		boolean found = false;
		for (j = 0; j < eq.key_count; j++)
		{
			if (eq.key[j].key_id == key.key_id)
			{
				found = true;
				break;
			}
		}
		if (found)
		{
			LearnKey(key);
		} else
		{
			is_add = false;
			add_key = key;
			CLib.EqAddKey(EquipControlSLAlarmActivity.this, eq_handle, key.key_id, key.name);
		}
	}
	
	/**
	 * keyAction 0 adds a key with KEY_ID and 1 renames key.key_id; any other value does nothing on
	 * OK. An empty name only shows a toast.
	 */
	final void ShowDialogNewName(final int keyAction,final int KEY_ID,final Key key)
	{
		final EditText text = new EditText(EquipControlSLAlarmActivity.this);
		text.setHint(getString(R.string.eq_key_add_hint));
		if(key != null && key.name != null)
		{
			text.setText(key.name);
			text.setSelection(key.name.length());
		}
		// The name length limit applies only when ConfigUtils supplies library info with a limit.
		if(ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null)
			text.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_key_name_len));
		
		new CustomDialog(this).setTitle(getString(R.string.eq_key_add_title))
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(text)
		.setPositiveButton(getString(R.string.common_ok),
    			new CustomDialogInterface.OnClickListener() {
					public void onClick(CustomDialogInterface dialog, int whichButton,CharSequence txt) 
    			    {
						String name = text.getText().toString();
						if(name == null || name.equals(""))
							AlertToast.showAlert(EquipControlSLAlarmActivity.this, getString(R.string.eq_key_add_title));
						else
						{
							if(keyAction == 0)
							CLib.EqAddKey(EquipControlSLAlarmActivity.this, eq_handle, KEY_ID, name);
							else if(keyAction == 1)
								CLib.EqModNameKey(EquipControlSLAlarmActivity.this, eq_handle, key.key_id, name);
						}
					}
    			})
    	.setNegativeButton(getString(R.string.common_cancle), null)
    	.show();
	}
	
}
