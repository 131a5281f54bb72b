/*
 * Shows the keys of one piece of equipment in a grid and lets the user add, rename, delete, learn
 * and press them. onCreate reads the session and equipment handles from the intent extras. Each
 * onStart, and callback messages 4 and 624, reload the keys from CLib into mData, which
 * KeysAdapter draws. Tapping a learned key sends a control call; an unlearned key, or the
 * long-press menu, goes through KeyAction, which either opens the learning-mode choice or first
 * adds the key and waits for message 620, with is_add and add_key carrying that pending add.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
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
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class EquipControlWiFiCustomActivity extends BaseActivity
{
	/**
	 * Both handles come from the launching intent and stay 0 without extras; handle goes to login
	 * checks and the learn screen, eq_handle to every CLib key call.
	 */
	int handle = 0;
	int eq_handle = 0;
	/**
	 * Set by getEqData; null before the first load or after a failed lookup, and the actions below
	 * return early on null.
	 */
	Equipment eq = null;
	private Bundle Extras;
	
	private GridView grid_keys;
	private KeysAdapter keys_adapter;
	/**
	 * The grid's rows, refilled from eq.key on each reload.
	 */
	private ArrayList<Key> mData = new ArrayList<Key>();
	/**
	 * The key KeyAction last asked CLib to add, used when message 620 arrives.
	 */
	private Key add_key;
	/**
	 * True when the pending add came from the title button, false when it came from KeyAction;
	 * only the false case goes on to learning.
	 */
	private boolean is_add = false;
	/**
	 * Shows the no-keys toast once across repeated empty loads; a load with keys sets it back to
	 * true.
	 */
	private boolean isFirstAlert = true;


	@Override
	protected void initSubView() {
		grid_keys = (GridView)findViewById(R.id.GridView);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.page_grid);
		Extras = this.getIntent().getExtras();
		if(Extras != null)
		{
			handle=Extras.getInt("handle", 0);
			eq_handle = Extras.getInt("eq_handle", 0);
		}
		getViews();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Reloads on every start so the grid matches changes made while the activity was stopped,
		// such as in EquipLearnActivity.
		getEqData();
	}
	
	private void getViews()
	{
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if(!DevInfo.checkLoginType(handle,EquipControlWiFiCustomActivity.this,getBaseContext()))
					return ;
				if(eq == null)
					return ;
				// Without limit info no cap is checked; with max_key_of_eq 20 and 20 keys, the
				// toast shows and no dialog opens.
				if(ConfigUtils.getCLibInfo() != null
						&& ConfigUtils.getCLibInfo().limit != null
						&& eq.key_count >=	ConfigUtils.getCLibInfo().limit.max_key_of_eq)
				{
					AlertToast.showAlert(EquipControlWiFiCustomActivity.this, getString(R.string.eq_key_over_max));
				}
				else
				{
					addNewKey();
				}
			}
		});
		grid_keys.setScrollingCacheEnabled(true);
		keys_adapter = new KeysAdapter(this);
		grid_keys.setAdapter(keys_adapter);
	} 

	protected void addNewKey()
	{
		// Marks this add so the 620 callback that follows reloads nothing into the learn flow.
		is_add = true;
		// The new key gets the id one above what Key.getMaxKeyid returns, e.g. 7 gives 8.
		ShowDialogNewName(0, Key.getMaxKeyid(eq)+ 1,new Key());
	}
	private void getEqData()
	{
		// Empties the grid before the lookup so it stays empty if the lookup or key count fails
		// below.
		if(mData != null)
			mData.clear();
		keys_adapter.notifyDataSetChanged();
		
		eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
		if(eq == null)
		{
			AlertToast.showAlert(this, getString(R.string.eq_no_key));
			return;
		}
		setTitle(eq.name);
		if(eq.key_count == 0)
		{
			if(isFirstAlert)
			{
				AlertToast.showAlert(this, getString(R.string.eq_no_key));
				isFirstAlert = false;
			}
			return;
		}
		for(int i = 0;i<eq.key_count;i++)
		{
			Key key = eq.key[i];
			// getView later compares key.img with the learned drawable to pick the text color, so
			// both places must use the same resource.
			if(key.had_learned)
				key.img = R.drawable.broad_btn_square_learned_selector;
			else
				key.img = R.drawable.broad_btn_square_selector;
			mData.add(key);
		}
		keys_adapter.notifyDataSetChanged();
		isFirstAlert = true;
	}
	public void LearnKey(Key new_key)
	{
		if(new_key == null)
		{
			AlertToast.showAlert(this, getString(R.string.common_load_data));
			return;
		}
		if(!DevInfo.checkLoginType(handle,EquipControlWiFiCustomActivity.this,getBaseContext()))
			return ;
		// EquipLearnActivity receives these four values plus learn_mode, the only value that
		// differs between the two choices.
		final Intent intent = new Intent();
		final Bundle bundle = new Bundle();
		bundle.putString("key_name", new_key.name);
		bundle.putInt("key_id", new_key.key_id);
		bundle.putInt("eq_handle", eq_handle);
		bundle.putInt("handle", handle);
		
		String items[] = 
		{
			getString(R.string.eq_learn_method_host),
			getString(R.string.eq_learn_method_eq)
		};                                                                    
		new CustomDialog(this)
		.setTitle(getString(R.string.eq_learn_method_title))
		.setCancelable(true)
		.setItems(items, new CustomDialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(CustomDialogInterface dialog, int which,CharSequence name) 
			{
				// The choice is matched by label text, not index, so the two labels must differ.
				if (name.equals(getString(R.string.eq_learn_method_host))) {
					// 学习类型（2.主机学习    3.遥控学习）
					bundle.putInt("learn_mode", 2);		//数据传给学习界面
					intent.setClass(EquipControlWiFiCustomActivity.this,
							EquipLearnActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);// 开启一个Activity

				} else if (name.equals(getString(R.string.eq_learn_method_eq))) {
					bundle.putInt("learn_mode", 3);
					intent.setClass(EquipControlWiFiCustomActivity.this,
							EquipLearnActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				dialog.dismiss();
			}
		}).show();
	}
	@Override
	protected void CallbackHandler(int msg_id,int param1,int param2)
	{
		super.CallbackHandler(msg_id,param1,param2);
		switch(msg_id)
		{
			case 4:
				getEqData();
				break;
			case 620:
				// Only an add started by KeyAction goes on to the learn dialog, using the key
				// stored in add_key.
				if(!is_add)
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


	/**
	 * Searches eq.key for the key's id: if found, the key already exists and goes straight to
	 * LearnKey; otherwise it is added first, e.g. id 5 absent sends EqAddKey(5) and learning
	 * starts on message 620.
	 */
	final void KeyAction(Key key)
	{
		if(eq == null)
			return;
		boolean had_learn =false;
		for(int i=0;i<eq.key_count;i++)
		{
			if(eq.key[i].key_id == key.key_id)
			{
				had_learn = true;
				break;
			}
		}
		if(had_learn)
		{
			LearnKey(key);
		}
		else
		{
			is_add = false;
			add_key = key;
			CLib.EqAddKey(this, eq_handle, key.key_id, key.name);
		}

	}
	/**
	 * keyAction 0 adds a key with id newKeyId and keyAction 1 renames key newKeyId; other values
	 * make the OK button do nothing. The field starts with key's current name, cursor at its end.
	 */
	final void ShowDialogNewName(final int keyAction,final int newKeyId,Key key)
	{
		//新建一个Edittext
		final EditText text=new EditText(this);
		text.setHint(getString(R.string.eq_key_add_hint));
		if(key != null && key.name != null){
			text.setText(key.name);
		    text.setSelection(key.name.length());
		}
		// 改变字符限制长度
		if(ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null)
			text.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_key_name_len));
		// 不支持\n\t回车等输入
		InputFilter[] names_input = { new EditTextEnterFilter(getApplicationContext(),text.getText().toString())};
		text.setFilters(names_input);
		new CustomDialog(this)
		.setTitle(getString(R.string.eq_key_add_title))
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(text)
		.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
		{
			public void onClick(CustomDialogInterface dialog, int whichButton,CharSequence valStr)
			{
				String val = text.getText().toString(); 
				// An empty name shows a toast and makes no CLib call.
				if(val == null || val.equals(""))
				{
					AlertToast.showAlert(EquipControlWiFiCustomActivity.this, getString(R.string.eq_key_add_title));
				}
				else
				{
					if(keyAction==0)
					{
						CLib.EqAddKey(EquipControlWiFiCustomActivity.this, eq_handle, newKeyId, val);
					}
					else if(keyAction==1)
					{
						CLib.EqModNameKey(EquipControlWiFiCustomActivity.this, eq_handle, newKeyId, val);
					}
				}
			}})
		.setNegativeButton(getString(R.string.common_cancle), null)
		.show();
	}
	/**
	 * Draws mData as grid cells and wires each cell's tap and long press to the activity's key
	 * actions.
	 */
	class KeysAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;

		private KeysAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() 
		{
			return mData == null ? 0 : mData.size();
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
		public View getView(int position, View view, ViewGroup parent)
		{
			ViewHolder holder = null;
	        // Inflates only when no recycled view is given; recycled views reuse the ViewHolder
	        // stored in their tag.
	        if (view == null) 
	        {
	        	view = mInflater.inflate(R.layout.gridstyle_custom_key, null);
            	holder = new ViewHolder();
            	holder.initViewHolder(view);
				view.setTag(holder);
	        }
	        else
	        {
	        	holder = (ViewHolder)view.getTag();
	        }
	        final Key key = mData.get(position);
	        // Listeners are set again on every bind because a recycled view would otherwise keep
	        // the callbacks of the key it showed before.
	        holder.bar.setBackgroundResource(key.img);
	        holder.txt.setText(key.name);
	        if(key.img == R.drawable.broad_btn_square_learned_selector)
	        	holder.txt.setTextColor(getResources().getColor(R.color.main_color));
	        else 
	        	holder.txt.setTextColor(getResources().getColor(R.color.background));
	        // add click listener
	        addClickListener(holder,position,key);
	        // add longclick listener
	        addLongClickListener(holder,position,key);
	        return view;
		}
		
		/**
		 * A learned key sends its control command through CLib; an unlearned one is added or
		 * learned via KeyAction.
		 */
		private void addClickListener(ViewHolder holder, final int position,final Key key)
	    {
	    	holder.bar.setOnClickListener(new View.OnClickListener()
	    	{
				@Override
				public void onClick(View v)
				{
					if(key.had_learned)
					{
						CLib.onClickCtrl(EquipControlWiFiCustomActivity.this, eq_handle, key.key_id);
					}
					else
					{
						KeyAction(key);
					}
				}
			});
	    }
		
		/**
		 * Opens a rename, learn or delete menu for the key after the login check; a failed check
		 * returns false so the press is not consumed.
		 */
		private void addLongClickListener(ViewHolder holder, final int position,final Key key)
	    {
			holder.bar.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View v)
						{
							if(!DevInfo.checkLoginType(handle,EquipControlWiFiCustomActivity.this,getBaseContext()))
								return false;
							String items[] = 
								{
								getString(R.string.eq_key_action_rename),getString(R.string.eq_key_action_learn),getString(R.string.eq_key_action_del)};
								new CustomDialog(EquipControlWiFiCustomActivity.this).setTitle(key.name)
								.setCancelable(true)
								.setItems(items, new CustomDialogInterface.OnClickListener() 
								{
									@Override
									public void onClick(CustomDialogInterface dialog, int which,CharSequence name) 
									{
										if(name.equals(getString(R.string.eq_key_action_rename)))
										{
											ShowDialogNewName(1, key.key_id,key);
										}
										else if(name.equals(getString(R.string.eq_key_action_learn)))
										{
											// A learned key goes straight to the learning-mode
											// choice, skipping the id search in KeyAction.
											if(key.had_learned)
											{
												LearnKey(key);
											}
											else
											{
												KeyAction(key);
											}
										}
										else if(name.equals(getString(R.string.eq_key_action_del)))
										{
											// The grid is not changed here; a later message 624
											// reloads it, and 623 shows the delete failure toast.
											CLib.EqDelKey(EquipControlWiFiCustomActivity.this, eq_handle, key.key_id);
										}
										dialog.dismiss();
									}
								}).show();
							
							// Returning true consumes the long press so the click does not also run.
							return true;
						}
					});
	    }
	}
	
	/**
	 * Caches the key background and label of one grid cell so getView skips repeated lookups.
	 */
	public class ViewHolder 
    {
    		View bar;
        TextView txt;
        public void initViewHolder(View view) 
        {
        		if (view != null) 
        		{	
        			bar =		view.findViewById(R.id.rel_key);
        			txt =   (TextView) view.findViewById(R.id.txt);
        		}
        }
    }
}
