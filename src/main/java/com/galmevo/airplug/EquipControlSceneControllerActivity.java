/*
 * Shows the keys of one piece of equipment as a grid and lets the user send, learn or add them.
 * onCreate reads a device handle and an equipment handle from the launching Intent and installs
 * KeysAdapter. onStart and some library callbacks rebuild mData from the Equipment found by
 * eq_handle, and the adapter draws that list. Tapping a learned key sends it through
 * CLib.onClickCtrl. An unlearned key goes through KeyAction, which either opens EquipLearnActivity
 * via LearnKey or first asks CLib to add the key; is_add and add_key carry that pending add until
 * CallbackHandler receives the matching event.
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
public class EquipControlSceneControllerActivity extends BaseActivity 
{

	/**
	 * handle goes to DevInfo.checkLoginType and is forwarded to the learn screen, while eq_handle
	 * is resolved through CLib.ObjLookupByHandle; both stay 0 when the Intent carries no extras.
	 */
	int handle = 0;  
	int eq_handle = 0;
	private Equipment eq = null;
	private GridView  grid_keys;
	private Bundle Extras ;
	private KeysAdapter keys_adapter;
	/**
	 * Backing list for KeysAdapter; it holds the same Key objects as eq.key, so the img set in
	 * getEqData is what getView reads.
	 */
	private ArrayList<Key>		mData		= new ArrayList<Key>();
	
	/**
	 * True while an add started by addNewKey is pending, so the following callback does not start
	 * learning; KeyAction sets it false so that callback learns add_key instead.
	 */
	private boolean			is_add		= false;
	private Key				add_key;
	/**
	 * 是否还需要提示遥控器没有按键
	 */
	private boolean isFirstAlert = true;
	@Override
	protected void initSubView() 
	{
		grid_keys		= (GridView)		findViewById(R.id.GridView) ;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_grid);
		Extras			= getIntent().getExtras();
		if(Extras			!= null)
		{
			handle		= Extras.getInt("handle", 0);
			eq_handle 	= Extras.getInt("eq_handle", 0);
		}
		// getViews calls methods on grid_keys, so initSubView must already have found the
		// GridView.
		getViews();
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		// Reloading on every start refreshes the learned marks when the user comes back from
		// EquipLearnActivity.
		getEqData();
	}
	private void getViews()
	{
		grid_keys.setScrollingCacheEnabled(true);
		keys_adapter = new KeysAdapter(EquipControlSceneControllerActivity.this);
		grid_keys.setAdapter(keys_adapter);
	}
	protected void addNewKey()
	{
		is_add = true;
		// The new id is one past the highest existing one: if Key.getMaxKeyid returns 7, the
		// dialog adds key 8 under the typed name.
		ShowDialogNewName(0, Key.getMaxKeyid(eq) + 1, new Key());
		
	}
	private void getEqData()
	{
		// Clearing and notifying first leaves the grid empty rather than stale when the lookup
		// fails or the equipment has no keys.
		if(mData != null)
		{
			mData.clear();
			keys_adapter.notifyDataSetChanged();
		}
		eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
		if(eq == null)
		{
			AlertToast.showAlert(this, getString(R.string.eq_no_key));
		}
		else 
		{
			setTitle(eq.name);
			if(eq.key_count == 0)
			{	
				// The empty-list toast shows once: a first empty load alerts, a reload that is
				// still empty stays silent, and a later load with keys resets the flag so the next
				// empty load alerts again.
				if (isFirstAlert) {
					AlertToast.showAlert(this, getString(R.string.eq_no_key));
					isFirstAlert = false;
				}
			}
			else 
			{
				for(int i = 0 ;i < eq.key_count ;i++)
				{
					// The chosen background marks learned keys, and getView compares this same
					// value to pick the text colour.
					Key k = (Key) eq.key[i];
					if(k.had_learned)
					{
						k.img = R.drawable.broad_btn_square_learned_selector;
					}
					else
					{
						k.img = R.drawable.broad_btn_square_selector;
					}
					mData.add(k);
				}
				keys_adapter.notifyDataSetChanged();
				isFirstAlert = true;
			}
		}
	}
	/**
	 * A null key only gets a loading message; otherwise, if the login check passes,
	 * EquipLearnActivity opens with the key's name and id plus both handles.
	 */
	public void LearnKey(Key k)
	{
		if(k == null)
		{
			AlertToast.showAlert(this, getString(R.string.common_load_data));
		}
		else if (DevInfo.checkLoginType(handle, this, getBaseContext())) 
		{
			Intent intent = new Intent();
			Bundle bd = new Bundle();
			bd.putString("key_name", k.name);
			bd.putInt("key_id", k.key_id);
			bd.putInt("eq_handle",eq_handle);
			bd.putInt("handle", handle);
			bd.putInt("learn_mode", 2);
			intent.setClass(EquipControlSceneControllerActivity.this, EquipLearnActivity.class);
			intent.putExtras(bd);
			startActivity(intent);
		}
	}
	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) 
	{
		super.CallbackHandler(what, arg1, arg2);
		// Two of these events reload the key list, one learns the key whose add KeyAction started,
		// and two show the add or delete failure message.
		switch(what)
		{
		case 4:
			getEqData();
			break;
		case 620:
			// Learning after an add happens only for adds started by KeyAction, not for adds from
			// the naming dialog.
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
		}
	}
		
	class KeysAdapter extends BaseAdapter 
	{
		
		private final Context mContext;
		private final LayoutInflater mInflater;
		
		private KeysAdapter(Context context) 
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		public int getCount() 
		{
			if(mData == null)
			{
				return 0;
			}
			
			return mData.size();
		}
		
		public Object getItem(int position) 
		{
			return mData.get(position);
		}

		public long getItemId(int position) 
		{
			return position;
		}
		
		public View getView(int position, View view, ViewGroup parent) 
		{	
			ViewHolder holder;
 
			// Recycled cells reuse the holder stored in the tag, so findViewById runs only when a
			// cell is first inflated.
			if (view == null) 
			{ 
				view = mInflater.inflate(R.layout.gridstyle_custom_key, null);
				holder = new ViewHolder();
				holder.initViewHolder(view);
				view.setTag(holder); 
			} 
			else 
			{ 
				holder = (ViewHolder) view.getTag(); 
			}
			
			final Key key = mData.get(position);
			holder.bar.setBackgroundResource(key.img);
			holder.txt.setText(key.name);
			if(key.img == R.drawable.broad_btn_square_learned_selector)
			{
				holder.txt.setTextColor(getResources().getColor(R.color.main_color));
			}
			else
			{
				holder.txt.setTextColor(getResources().getColor(R.color.background));
			}
			// Listeners are set again on every bind because a recycled cell may now show a
			// different key.
			addClickListener(holder, position, key);
			addLongClickListener(holder, position, key);
			
			return view; 
		}
		
		private void addClickListener(ViewHolder holder, int position, final Key key)
        {
            holder.bar.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (DevInfo.checkLoginType(handle, EquipControlSceneControllerActivity.this, getBaseContext())) 
                    {
                    	// Learned keys are sent straight to the equipment; unlearned ones go
                    	// through KeyAction to be added or learned.
                    	if(key.had_learned)
                    	{
                    		CLib.onClickCtrl(EquipControlSceneControllerActivity.this, eq_handle, key.key_id);
                    	}
                    	else
            			{
            				KeyAction(key);
            			}
                    }
                }
            });
            
        }
        private void addLongClickListener(ViewHolder holder, int position, final Key key)
        {
            holder.bar.setOnLongClickListener(new View.OnLongClickListener() 
            { 
                public boolean onLongClick(View v) 
                { 
                	if (DevInfo.checkLoginType(handle, EquipControlSceneControllerActivity.this, getBaseContext())) 
                            { 
	                    		String[] s =  {getString(R.string.eq_key_action_learn)} ;
	                            new CustomDialog(EquipControlSceneControllerActivity.this).setTitle(key.name).setCancelable(true).setItems(s,new CustomDialogInterface.OnClickListener()
	                            {
									@Override
									public void onClick(CustomDialogInterface dialog, int which, CharSequence text) 
									{
										if (text.equals(getString(R.string.eq_key_action_rename))) 
										{
											ShowDialogNewName(1, key.key_id, key);
										}else if (text.equals(getString(R.string.eq_key_action_learn))) 
										{
											if(key.had_learned)
				                        	{
				                        		LearnKey(key);
				                        	}
				                        	else
				                        	{
				                        		KeyAction(key);
				                        	}
										}
										else if (text.equals(getString(R.string.eq_key_action_del))) 
										{
											CLib.EqDelKey(EquipControlSceneControllerActivity.this, eq_handle, key.key_id);
										}
										dialog.dismiss();
									}
	                            }).show();
                            }
                    // Returning true consumes the long press even when the login check fails, so
                    // the normal click does not also fire.
                    return true; 
                } 
            }); 
        }
		
	}
    final void KeyAction(Key key)
	{
		boolean key_find = false;
		// A linear search of the equipment's key table by key_id decides whether the key already
		// exists there and can be learned directly.
		for(int j =0 ;j < eq.key_count; j++)
		{
			if(eq.key[j].key_id == key.key_id)
			{
				key_find = true;
				break;
			}
		}
		if(key_find)
		{
			LearnKey(key);
		}
		else
		{
			// The key is remembered here so the callback that follows the add can hand it to
			// LearnKey.
			is_add = false;
			add_key = key;
			CLib.EqAddKey(this, eq_handle, key.key_id, key.name);
		}
	}
    final void ShowDialogNewName(final int key_action,final int key_id,final Key ossKey)
	{
		final EditText editext = new EditText(this);
		editext.setHint(getString(R.string.eq_key_add_hint));
		// The field is prefilled with the current name and the cursor is placed at its end.
		if(ossKey != null && ossKey.name != null)
		{
			editext.setText(ossKey.name);
			editext.setSelection(ossKey.name.length());
		}
		// Name length is limited only when the library reports limits.
		if(ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null)
		{
			editext.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_key_name_len));
		}
		new CustomDialog(this)
		.setTitle(getString(R.string.eq_key_add_title))
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(editext)
		.setPositiveButton(getString(R.string.common_ok) ,new CustomDialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(CustomDialogInterface dialog, int which,CharSequence text) 
			{
				String key_name = editext.getText().toString() ;
				// An empty name only shows a toast and sends nothing to the library.
				if(key_name == null  || key_name.equals(""))
				{
					AlertToast.showAlert(EquipControlSceneControllerActivity.this, getString(R.string.eq_key_add_title));
				}
				else
				{
					// key_action 0 adds a key with key_id and 1 renames ossKey; any other value
					// sends nothing.
					if(key_action == 0)
					{
						CLib.EqAddKey(EquipControlSceneControllerActivity.this, eq_handle, key_id, key_name);
					}
					else if(key_action == 1)
					{
						CLib.EqModNameKey(EquipControlSceneControllerActivity.this, eq_handle, ossKey.key_id, key_name);
					}
				}
			}
		})
		.setNegativeButton(getString(R.string.common_cancle), null).show();
	}
    /**
     * Holds the two views of one grid cell so that getView can rebind a recycled cell without
     * looking them up again.
     */
    public class ViewHolder
	{
		private TextView txt;
		private View bar;
		public void initViewHolder(View v)
		{
			if(v != null)
			{
				bar = v.findViewById(R.id.rel_key);
				txt = (TextView) v.findViewById(R.id.txt);
			}
		}
	}
}
