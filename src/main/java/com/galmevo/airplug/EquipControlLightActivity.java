/*
 * Shows a grid of light-switch keys for one piece of equipment and sends control, add, rename and
 * learn requests for them through CLib. onCreate reads handle and eq_handle from the intent, looks
 * up the Equipment and builds placeholder keys in keys_mData. Each onStart merges the equipment's
 * own keys into that list and into the all-open and all-close buttons. A tap on a learned key
 * sends a control command. A tap on an unlearned key either learns it or adds it first. After an
 * add, CallbackHandler receives 620 and opens learning for the key kept in add_key, so add_key is
 * state shared between the click paths and the callback. LearnKey asks for a learn method and
 * starts EquipLearnActivity with the key details.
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
import android.widget.ImageView;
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
public class EquipControlLightActivity extends BaseActivity {
	/**
	 * Login-check handle from the intent, passed to DevInfo.checkLoginType and on to the learn
	 * screen; it stays 0 when there are no extras.
	 */
	int handle = 0;
	/**
	 * Identifies the equipment for CLib.ObjLookupByHandle and for every key request sent to CLib.
	 */
	int eq_handle = 0;
	public static final int WAY_1 = 1;
	public static final int WAY_2 = 2;
	public static final int WAY_3 = 3;
	public static final int WAY_4 = 4;
	/**
	 * Holds the key most recently sent to EqAddKey so callback 620 can start learning it; until
	 * the first add it is null, and LearnKey then shows the load-data alert.
	 */
	private Key add_key;

	/**
	 * Looked up again in getEqData; when the lookup fails it is null, and the handlers return
	 * early or initData shows the error toast.
	 */
	private Equipment eq = null;
	private Bundle Extras;	
	/**
	 * Backs the grid. initData fills it with placeholder keys, and getEqData swaps in the
	 * equipment's Key objects whose ids match.
	 */
	private ArrayList<Key> keys_mData= new ArrayList<>();
	private KeysAdapter keys_adapter;

	/**
	 * Id of the first grid key: 51 for multi-control equipment, 1 otherwise.
	 */
	private int keybase;
	private GridView grid_keys;

	private ImageView img_all_open;
	private ImageView img_all_close;
	TextView txt_open;
	TextView txt_close;
	
	@Override
	protected void initSubView() {
		// getViews uses these fields, so they must be found before getViews runs.
		grid_keys = (GridView)findViewById(R.id.GridView_controllight_ways);
		img_all_open = (ImageView) findViewById(R.id.img_all_open);
		img_all_close = (ImageView) findViewById(R.id.img_all_close);
		txt_open = (TextView) findViewById(R.id.txt_all_open);
		txt_close = (TextView) findViewById(R.id.txt_all_close);
		setSubViewOnClickListener(img_all_open);
		setSubViewOnClickListener(img_all_close);
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_light);
		// With no extras both handles stay 0, eq stays null and initData shows the error toast.
		Extras = getIntent().getExtras();
		if(Extras != null){
			handle = Extras.getInt("handle",0);
			eq_handle =Extras.getInt("eq_handle", 0);
			eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
		}
		// The adapter reads keys_mData on each call, so filling the list after setAdapter still
		// shows up when the grid first lays out.
		getViews();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the screen becomes visible, for example after returning from
		// EquipLearnActivity, so learned icons and names are refreshed.
		getEqData();
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v){
		if(v != null){
			switch (v.getId()) {
			case R.id.img_all_open:
				onClickAllOpen(v);
				break;
			case R.id.img_all_close:
				onClickAllClose(v);
				break;				
			default:
				break;
			}
		}
	}	
	
	public void onClickAllOpen(View view){
		// 101 is the fixed key id of the all-open button; longClick false means a learned key is
		// triggered rather than relearned.
		onClickKey(101,txt_open.getText().toString(), false);
	}
	
	public void onClickAllClose(View view){
		onClickKey(102,txt_close.getText().toString(), false);
	}	
	
	
	/**
	 * The learn item calls onClickKey with longClick true. That relearns a learned key, learns a
	 * known unlearned key, or adds a missing one. The login check runs before either item acts.
	 */
	final void showRelearnDialog(final int keyId, final String keyName){
        String[] actions = new String[2];
        actions[0] = getString(R.string.eq_key_action_rename);
        actions[1] = getString(R.string.eq_key_action_learn);
        
        new CustomDialog(this).setTitle(keyName).setCancelable(true).setItems(actions, new CustomDialogInterface.OnClickListener() {
            public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
                if (DevInfo.checkLoginType(handle, EquipControlLightActivity.this, getBaseContext()) == false) //检测权限
                    return;
                
                // The listener gets the chosen item's text, so the action is picked by comparing
                // it with the same string resources used to build the list.
                if(text.equals(getString(R.string.eq_key_action_learn))){
                    EquipControlLightActivity.this.onClickKey(keyId, keyName, true);
                } else if(text.equals(getString(R.string.eq_key_action_rename))){
                    ShowDialogNewName(1, keyId, keyName);
                }    
                dialog.dismiss();
                
            }
        }).show();
	}	
	
	/**
	 * keyAction 0 adds a new key and 1 renames an existing one; any other value closes the dialog
	 * without a request.
	 */
	final void ShowDialogNewName(final int keyAction, final int keyId, String name){
		final EditText text = new EditText(this);
		text.setHint(R.string.eq_key_add_hint);
		text.setText(name);
		text.setSelection(name.length());
		// The name-length limit is applied only when the CLib config supplies one.
		if(ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null)
		    text.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_key_name_len));		
		
        new CustomDialog(this).setTitle(getString(R.string.eq_key_add_title)).setIcon(android.R.drawable.ic_dialog_info).
        setView(text).setPositiveButton(getString(R.string.common_ok),
                new CustomDialogInterface.OnClickListener() {
                    public void onClick(CustomDialogInterface dialog, int which, CharSequence text1) {
                        String str = text.getText().toString();
                        // An empty name only shows an alert, and nothing is sent.
                        if(str == null || str.equals("")){
                            AlertToast.showAlert(EquipControlLightActivity.this, getString(R.string.eq_key_add_title));
                        } else {
                            if(keyAction == 0)
                                CLib.EqAddKey(EquipControlLightActivity.this, eq_handle, keyId, str);
                            else if(keyAction == 1)
                                CLib.EqModNameKey(EquipControlLightActivity.this, eq_handle, keyId, str);
                        }
                    }
                }).setNegativeButton(getString(R.string.common_cancle), null).show();
	}	
	
    /*进行配置*/
	 final void onClickKey(final int key_id, String keyname, boolean longClick){
		 boolean found = false;
		 boolean isLearned = false;
		 Key k = null;
		 // Looks up key_id among the keys the equipment reports, using only the first key_count
		 // entries. When no entry matches, k still holds the last entry checked (or null when
		 // key_count is 0 or that entry is null), so the found flag is what tells a match from a fall-through.
		 if(eq == null)
			 return;
		 for(int i=0; i<eq.key_count; i++){
			 k = eq.key[i];
			 if(k != null && k.key_id == key_id){
				 found = true;
				 isLearned = k.had_learned;
				 break;
			 }
		 }
		 
		 // Learned key with a short press: control command. Learned key with a long press:
		 // LearnKey. A found but unlearned key is learned whatever the press type. A missing key
		 // is added, and callback 620 then learns it.
		 if(isLearned){
			    if(!longClick) {
			        CLib.onClickCtrl(this, eq_handle, key_id);
			    } else {
			        LearnKey(k);
			    }
		 }else{
			 if(found){
				 LearnKey(k);
			 }else{
				 // add_key must be set before EqAddKey so that callback 620 learns this key.
				 add_key = new Key();
				 add_key.key_id = key_id;
				 add_key.name = keyname;
				 CLib.EqAddKey(this, eq_handle, add_key.key_id, add_key.name);
			 }
		}
	}
	
	
	
	private void getViews(){
		grid_keys.setScrollingCacheEnabled(true);
		keys_adapter = new KeysAdapter(this);
		grid_keys.setAdapter(keys_adapter);
		if(eq != null){
			// One column only for single-group equipment without multi-control; every other case
			// uses two.
			if(!eq.is_more_ctrl && eq.group_num == 1){
				grid_keys.setNumColumns(1);
			}else{
				grid_keys.setNumColumns(2);
			}
			
			// The long-press listeners are installed only when the equipment was found.
			img_all_open.setOnLongClickListener(new View.OnLongClickListener() 
			{
				@Override
				public boolean onLongClick(View v) {
					//重新学习
					showRelearnDialog(101, txt_open.getText().toString());
					// Returning true consumes the long press, so the normal click
					// handler does not run after it.
					return true;
				}
				
			});
			
			img_all_close.setOnLongClickListener(new View.OnLongClickListener() 
			{
				@Override
				public boolean onLongClick(View v) {
					//重新学习
					showRelearnDialog(102, txt_close.getText().toString());
					return true;
				}
				
			});			
		}
		
	}
	
	
	private void initData(){  
		if(eq == null){
			AlertToast.showAlert(this, getString(R.string.common_err));	     
		}else{
			if(keys_mData != null)
				keys_mData.clear();
		    setTitle(eq.name);
			if(eq.is_more_ctrl){
				// Two keys per group, open and close. With group_num 3, ids run from 51 to 56: 51
				// and 52 are way 1 open and close, and 55 and 56 are way 3.
				for(int i=0; i<(eq.group_num*2); i++){
					keybase = 51;
					Key key = new Key();
					key.key_id = keybase + i;
					key.img = R.drawable.broad_btn_light_selector; 
					//i=0是第一路开  i=1是第一路关
					if(i%2 == 0)
						key.name = i/2+1 + getString(R.string.eq_light_key_open);
					else
						key.name = i/2+1 + getString(R.string.eq_light_key_close);
					keys_mData.add(key);
				}
			} else {
				// One switch key per group. With group_num 4, ids run from 1 to 4 and are named
				// "1" to "4" followed by the switch label.
				for(int i=0; i<eq.group_num; i++){
					keybase = 1;
					Key key = new Key();
				    key.key_id = keybase + i;
				    key.img = R.drawable.broad_btn_light_selector; 
					key.name = (i+1) + getString(R.string.eq_light_key_switch);
					keys_mData.add(key);
				}
			}
		}	
	}

	
	
	
	private void getEqData(){
		// Looked up fresh each time, because the equipment's key list can change after add, rename
		// or learn requests.
		eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
		if(eq != null)
		{
			for(int i=0; i<eq.key_count; i++){
				Key k2= eq.key[i];
				// The scan stops at the first null slot. The method then returns before notifying
				// the adapter, so later keys and the redraw are skipped.
				if(k2 == null){
					return;
				}
				if(k2.key_id == 101){
					if(k2.had_learned){
						img_all_open.setImageResource(R.drawable.broad_btn_light_learned_selector);
					} else {
						img_all_open.setImageResource(R.drawable.broad_btn_light_selector);
					}
					// A stored name replaces the button label only when it is non-empty; otherwise
					// the current label stays.
					if(k2.name.length() > 0){
						txt_open.setText(k2.name);
					}
					
				} else if(k2.key_id == 102){
					if(k2.had_learned){
						img_all_close.setImageResource(R.drawable.broad_btn_light_learned_selector);
					} else {
						img_all_close.setImageResource(R.drawable.broad_btn_light_selector);
					}
					if(k2.name.length() > 0){
						txt_close.setText(k2.name);
					}
				} else {
					for(int j=0; j<keys_mData.size(); j++){
						Key k = keys_mData.get(j);
						if(k2.key_id == k.key_id){
							if(k2.had_learned){
								k2.img = R.drawable.broad_btn_light_learned_selector;
							}else{
								k2.img = R.drawable.broad_btn_light_selector;	
							}
							// The equipment's Key object replaces the placeholder, so the grid
							// then shows its name and uses its had_learned flag. Its img is set
							// first because getView draws from key.img.
							keys_mData.set(j, k2);
						}
					}					
				}
			}
			// Redraws the grid with the merged entries.
			keys_adapter.notifyDataSetChanged();
		}
	}
	
	public void LearnKey(Key key){
		// A null key happens, for example, when callback 620 arrives before any add in this
		// activity.
		if(key == null){
			AlertToast.showAlert(this, getString(R.string.common_load_data));
			return;
		}
		//检测权限
	    if(DevInfo.checkLoginType(handle, EquipControlLightActivity.this, getBaseContext()) == false) 
	        return;
				
		// Final so the dialog listener can fill them. learn_mode is 2 for the host method and 3
		// for the equipment method.
		final Intent intent = new Intent();
	    final Bundle bundle = new Bundle();
	    bundle.putString("key_name", key.name);
	    bundle.putInt("key_id", key.key_id);
	    bundle.putInt("eq_handle", eq_handle);
	    bundle.putInt("handle", handle);
	    
         String[] learnMethods = new String[2];
         learnMethods[0] = getString(R.string.eq_learn_method_host);
         learnMethods[1] = getString(R.string.eq_learn_method_eq);
         
         new CustomDialog(this).setTitle(getString(R.string.eq_learn_method_title)).setCancelable(true).setItems(learnMethods, new CustomDialogInterface.OnClickListener() {
             public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
                 if(text.equals(getString(R.string.eq_learn_method_host))){
     	            bundle.putInt("learn_mode", 2);
     	            intent.setClass(EquipControlLightActivity.this, EquipLearnActivity.class);
     	            intent.putExtras(bundle);
     	            startActivity(intent);
                 } else if(text.equals(getString(R.string.eq_learn_method_eq))){
                     bundle.putInt("learn_mode", 3);
                     intent.setClass(EquipControlLightActivity.this, EquipLearnActivity.class);
                     intent.putExtras(bundle);
                     startActivity(intent);
                 }    
                 dialog.dismiss();
                 
             }
         }).show();
	}

	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		// The base handler runs first for every message; the cases below only add screen-specific
		// handling.
		super.CallbackHandler(what, arg1, arg2);
		switch (what) {
		case 620: // key added, go on to learn it
			LearnKey(add_key);
			break;
		case 621: // adding the key failed
			AlertToast.showAlert(EquipControlLightActivity.this, getString(R.string.eq_key_add_fail));
			break;
		case 623: // deleting the key failed
			AlertToast.showAlert(EquipControlLightActivity.this, getString(R.string.eq_key_del_fail));
			break;
		// Both 624 and 4 reload the equipment data and refresh the grid.
		case 624:
			getEqData();
			break;
		case 4:
			getEqData();
			break;
		}
	}	    
	
	

	/**
	 * Learns act_key itself when the equipment already has its id. Otherwise it stores act_key as
	 * add_key and adds it, so callback 620 learns it afterwards.
	 */
	final void KeyAction(Key act_key){
		boolean found = false;
		if(eq == null)
			return;
		for(int i=0; i<eq.key_count; i++){
			Key k = eq.key[i];	
			
			if(k != null && k.key_id == act_key.key_id){
				found = true;
				break;
			}
		}
		if(found){
			LearnKey(act_key);
		}else{
			add_key = act_key;
			CLib.EqAddKey(this, eq_handle, add_key.key_id, add_key.name);			
		}
	}	
	
	
	/**
	 * Reads the outer keys_mData directly, so replacing entries there and calling
	 * notifyDataSetChanged is enough to redraw.
	 */
	class KeysAdapter extends BaseAdapter
	{
		private final LayoutInflater mInflater;
		private final Context mContext;
		private KeysAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			 return keys_mData == null? 0:keys_mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return keys_mData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position is used as the item id.
			return arg0;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewhd;
			// Recycled views reuse the ViewHolder stored in their tag instead of repeating
			// findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gridstyle_sceneevent_key, null);
				viewhd = new ViewHolder();
				viewhd.initViewHolder(convertView);
				convertView.setTag(viewhd);
			} else {
				viewhd = (ViewHolder) convertView.getTag();
			}
			viewhd.bar.setBackgroundResource(R.drawable.com_bank_bg);
			Key key = keys_mData.get(position);
			viewhd.key_desp.setText(key.name);
			viewhd.img_key.setImageResource(key.img);
			// Listeners are bound again on every call because a recycled view may last have shown
			// a different key.
			addClickListener(viewhd, position, key);
			addLongClickListener(viewhd, position, key);
			return convertView;
		}
		
        private void addClickListener(ViewHolder viewHd, int pos, final Key key){
            viewHd.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Depends on the entry's had_learned. Entries swapped in by getEqData carry
                    // the equipment's flag.
                    if(key.had_learned){
                        CLib.onClickCtrl(EquipControlLightActivity.this, eq_handle, key.key_id);
                    }else{
                        KeyAction(key);
                    }
                }
            });
        }
        
        private void addLongClickListener(ViewHolder viewHd, int pos, final Key key){
            viewHd.bar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //检测权限
                    if(DevInfo.checkLoginType(handle, EquipControlLightActivity.this, getBaseContext()) == false) 
                        return false;
                    
                    String[] actions = new String[2];
                    actions[0] = getString(R.string.eq_key_action_rename);
                    actions[1] = getString(R.string.eq_key_action_learn);
                    
                    new CustomDialog(EquipControlLightActivity.this).setTitle(key.name).setCancelable(true).setItems(actions, new CustomDialogInterface.OnClickListener() {
                        public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
                            if(text.equals(getString(R.string.eq_key_action_rename))){                                
                                ShowDialogNewName(1, key.key_id, key.name);
                            } else if(text.equals(getString(R.string.eq_key_action_learn))){
                                // A learned key goes straight to LearnKey. An unlearned one goes
                                // through KeyAction, which adds it first when the equipment lacks
                                // it.
                                if(key.had_learned){
                                    LearnKey(key);
                                }else{
                                    KeyAction(key);
                                } 
                            } else if(text.equals(getString(R.string.eq_key_action_del))){
                                CLib.EqDelKey(EquipControlLightActivity.this, eq_handle, key.key_id);
                            }
                            dialog.dismiss();
                        }
                    }).show();
                    
                    return true;
                }
            });
        }
	}
	
	
	/**
	 * Caches the three subviews of one grid cell so getView can refill a recycled cell.
	 */
	public class ViewHolder
	{
	    private View bar;
	    private ImageView img_key;
	    private TextView key_desp;

	    public void initViewHolder(View convertView){
	        // A null view leaves all three fields null.
	        if(convertView != null){
	            bar = (View)convertView.findViewById(R.id.rel_eventkey);
	            img_key = (ImageView)convertView.findViewById(R.id.key_image);
	            key_desp = (TextView)convertView.findViewById(R.id.key_text);
	        }
	    }
	}
	
}
