/*
 * Shows a control list for one air-conditioner equipment object, which is found through the
 * eq_handle extra from the launching intent. onCreate builds the views and seeds two gray default
 * keys with ids 32 and 33. onStart and later library callbacks rebuild mData through getEqData:
 * equipment keys with id 32 or 33 replace those two slots, key id 34 drives the separate close
 * button, and other keys are appended. Taps go to onClickKey, which sends a control command for a
 * learned key, opens EquipLearnActivity for an unlearned one, or asks CLib to add a missing key.
 * CLib answers an add request later in CallbackHandler, which then starts learning add_key.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;

/**
 * Suppresses the lint warning for inflating list rows with a null parent in KeysAdapter.getView.
 */
@SuppressLint("InflateParams")
public class EquipControlAirNewActivity extends BaseActivity {
	/**
	 * Names passed to CLib.EqAddKey: EQ_AIR_KEY_NAME_HEAT for id 32, EQ_AIR_KEY_NAME_OFF for id
	 * 34, and EQ_AIR_KEY_NAME_DEFAULT for id 33, for any other id, and for keys added from the
	 * title button.
	 */
	private final String EQ_AIR_KEY_NAME_DEFAULT = "M1T24", EQ_AIR_KEY_NAME_HEAT = "M2T28",
	        EQ_AIR_KEY_NAME_OFF = "关机";
	private Button btn_close;
	private KeysAdapter keys_adapter;
	private ListView list;
	private Bundle Extras;
	/**
	 * add_key holds the key most recently sent to CLib for adding, and it must still hold that key
	 * when callback 620 arrives, because that callback passes it to LearnKey.
	 */
	private Key add_key, key_defualt_hot, key_defualt_cold;
	/**
	 * handle is used for login checks and forwarded to the learn screen, and eq_handle names the
	 * equipment in each CLib call; both stay 0 when the intent has no extras.
	 */
	int handle = 0, eq_handle = 0;
	/**
	 * A value of 1 makes LearnKey send learn_mode 1; any other value sends learn_mode 2.
	 */
	private int is_custom_ir_eq = 0;
	/**
	 * Looked up again on every getEqData; it stays null before that or when the lookup fails, and
	 * the add and click paths check it before use.
	 */
	Equipment eq = null;
	/**
	 * List rows: indexes 0 and 1 are the heat and cold default slots, and equipment keys follow
	 * from index 2, which addLongClickListener relies on to offer delete only past position 1.
	 */
	private ArrayList<Key> mData = new ArrayList<Key>();
	/**
	 * Set during the key scan in getEqData; close_key_learned decides whether learning from the
	 * close button goes straight to LearnKey or through onClickClose.
	 */
	private boolean close_key_found = false, close_key_learned = false;

	@Override
	protected void initSubView() {
		btn_close = (Button) findViewById(R.id.btn_close);
		list = (ListView) findViewById(R.id.list);
		setSubViewOnClickListener(btn_close);
	}
	
	protected void baseViewOnClickListerCallBack(View v) {
		if(v!=null) {
			switch(v.getId()) {
				case R.id.btn_close:					
					onClickClose(v);
					break;
				default:								
					break;
			}
		}
	}
    
    /**
     * Sends key id 34 as a non-OTA click, so a learned close key gets a control command, while an
     * unlearned one is learned and a missing one is added first.
     */
    public void onClickClose(View v) {
        onClickKey(34, getString(R.string.eq_air_btn_close), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_air_new);
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
            eq_handle = Extras.getInt("eq_handle", 0);
            is_custom_ir_eq = Extras.getInt("is_custom_ir_eq", 0);
        }
        getViews();
        initDefualtKey();
    }

    protected void onStart() {
        super.onStart();
        getEqData();
    }

    private void getViews() {
        // After the login check, adding is refused once eq.key_count reaches the library's
        // max_key_of_eq. When the library info or its limit is null, no cap applies, and nothing
        // happens while eq is null.
        addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
            public void onClick(View v) {
                if (!DevInfo.checkLoginType(handle, EquipControlAirNewActivity.this,
                        getBaseContext())) {
                    return;
                }

                if (null != eq) {
                    if (null != ConfigUtils.getCLibInfo()
                            && null != ConfigUtils.getCLibInfo().limit
                            && eq.key_count >= ConfigUtils.getCLibInfo().limit.max_key_of_eq) {
                        AlertToast.showAlert(EquipControlAirNewActivity.this, getString(R.string.eq_key_over_max));
                    } else {
                        addNewKey();
                    }
                }
            }
        });

        btn_close.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String[] items = {getString(R.string.eq_key_action_learn)};
                new CustomDialog(EquipControlAirNewActivity.this).setTitle(getString(R.string.eq_air_btn_close))
                        .setCancelable(true).setItems(items, new CustomDialogInterface.OnClickListener() {
                            public void onClick(CustomDialogInterface dialog, int item, CharSequence charSequence) {
                                if (!DevInfo.checkLoginType(handle, EquipControlAirNewActivity.this,
                                        getBaseContext())) {
                                    return;
                                }

                                // The dialog reports the chosen label, so the choice is found by
                                // comparing text with the learn string.
                                if (charSequence.equals(getString(R.string.eq_key_action_learn))) {
                                    Key tmpkey = new Key();
                                    tmpkey.key_id = 34;
                                    tmpkey.name = getString(R.string.eq_air_btn_close);
                                    // A learned close key is relearned directly; otherwise
                                    // onClickClose learns the existing unlearned key or asks CLib
                                    // to add id 34.
                                    if (close_key_learned) {
                                        LearnKey(tmpkey);
                                    } else {
                                        onClickClose(null);
                                    }
                                }
                                dialog.dismiss();
                            }
                        }).show();
                // Returning true keeps the normal click from also firing after the long press.
                return true;
            }
        });

        // The adapter reads mData directly, so it must be created here before initDefualtKey calls
        // notifyDataSetChanged in onCreate.
        keys_adapter = new KeysAdapter(this);
        list.setDivider(null);
        list.setAdapter(keys_adapter);
    }

    /**
     * 设置默认按键
     */
    private void initDefualtKey() {
        // Resets the close button to gray; getEqData switches it to the main style only when it
        // finds a learned key with id 34.
        btn_close.setBackgroundResource(R.drawable.key_broad_btn_bg_gray_all);
        
        //制热28度
        key_defualt_hot = new Key();
        // Ids 32 and 33 match the slots that getEqData overwrites when the equipment already has
        // those keys, so these gray placeholders show only until real keys exist.
        key_defualt_hot.key_id = 32;
        key_defualt_hot.img = R.drawable.controls_circle_gray_selector;
        key_defualt_hot.air_mod = 2;
        key_defualt_hot.air_temper = 28;
        
        mData.add(key_defualt_hot);
        
        //制冷24度
        key_defualt_cold = new Key();
        key_defualt_cold.key_id = 33;
        key_defualt_cold.img = R.drawable.controls_circle_gray_selector;
        key_defualt_cold.air_mod = 1;
        key_defualt_cold.air_temper = 24;
        
        mData.add(key_defualt_cold);
        keys_adapter.notifyDataSetChanged();
    }

    private void getEqData() {
        // Clearing before initDefualtKey keeps the two default slots at exactly indexes 0 and 1.
        // Without it, every refresh would append two more defaults and stale keys.
        if (mData != null) {
            mData.clear();
        }
        initDefualtKey();

        eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
        if (eq == null) {
            AlertToast.showAlert(this, getString(R.string.eq_no_key));
        } else {
            setTitle(eq.name);

            // A null eq leaves the two gray default keys shown; clicks on them then reach
            // onClickKey, which checks eq first.
            for (int i = 0; i < eq.key_count; i++) {
                Key tmpkey = eq.key[i];
                // Key id 34 never enters mData; only the close button's background reflects its
                // learned state.
                if (tmpkey.key_id == 34) {
                    close_key_found = true;
                    if (tmpkey.had_learned) {
                        close_key_learned = true;
                        btn_close.setBackgroundResource(R.drawable.controls_circle_big_main_selector);
                    } else {
                        close_key_learned = false;
                        btn_close.setBackgroundResource(R.drawable.key_broad_btn_bg_gray_all);
                    }
                } else {
                    close_key_found = false;
                    if (tmpkey.had_learned) {
                        tmpkey.img = R.drawable.controls_circle_main_selector;
                    } else {
                        tmpkey.img = R.drawable.controls_circle_gray_selector;
                    }
                    tmpkey.initAirData(this, tmpkey);
                    //制热
                    if (tmpkey.key_id == 32) {
                        // For example, equipment keys with ids 33, 32 and 40 fill slot 1, then
                        // slot 0, and 40 is appended at index 2, whatever order the array holds
                        // them in.
                        mData.set(0, tmpkey);
                    }
                    //制冷
                    else if(tmpkey.key_id == 33) {
                        mData.set(1, tmpkey);
                    }
					else {
						mData.add(tmpkey);
					}
                    
                }
            }
            keys_adapter.notifyDataSetChanged();
        }
    }

    protected void addNewKey() {
        if (null != eq) {
            add_key = new Key();
            // The new id is getMaxKeyid(eq) plus 35; for example, a result of 40 gives id 75. The
            // add result arrives later through CallbackHandler.
            add_key.key_id = Key.getMaxKeyid(eq) + 34 + 1;
            add_key.name = eq.name + getString(R.string.eq_new_key);
            CLib.EqAddKey(this, eq_handle, add_key.key_id, EQ_AIR_KEY_NAME_DEFAULT);
        }
    }

    /**
     * Scans eq.key for keyid. A learned key sends CLib.onClickCtrl, unless otasupport is true, in
     * which case it is learned again. A found but unlearned key opens learning. A missing key is
     * requested from CLib under a name chosen by its id, and callback 620 then learns add_key.
     */
    final void onClickKey(int keyid, String keyname, boolean otasupport) {
        Key tmpkey = null;
        boolean key_learned = false;
        boolean key_found = false;

        if (eq == null) {
            AlertToast.showAlert(this, getString(R.string.common_load_data));
            return;
        }
        // If no id matches, tmpkey is left as the last key scanned,
        // but that case takes the add branch and never uses it.
        for (int i = 0; i < eq.key_count; i++) {
            tmpkey = eq.key[i];
            if (tmpkey.key_id == keyid) {
                key_found = true;
                key_learned = tmpkey.had_learned;
                break;
            }
        }
        // key_learned can only be true when key_found is, so tmpkey here is the matching key.
        if (key_learned) {
            if (!otasupport) {
                CLib.onClickCtrl(this, eq_handle, keyid);
            } else {
                LearnKey(tmpkey);
            }
        } else if (key_found) {
            LearnKey(tmpkey);
        } else {
            add_key = new Key();
            add_key.key_id = keyid;
            // 制热的key
            if (keyid == 32) {
                add_key.name = EQ_AIR_KEY_NAME_HEAT;
            } else if (keyid == 33) {
                add_key.name = EQ_AIR_KEY_NAME_DEFAULT;
            } else if (keyid == 34) {
                add_key.name = EQ_AIR_KEY_NAME_OFF;
            } else {
                add_key.name = EQ_AIR_KEY_NAME_DEFAULT;
            }
            CLib.EqAddKey(this, eq_handle, add_key.key_id, add_key.name);
        }
    }

    /**
     * Does nothing unless the login check passes. A null key, such as add_key before any add
     * request, only shows a loading alert.
     */
    public void LearnKey(Key tmpkey) {
        if (DevInfo.checkLoginType(handle, this, getBaseContext())) {
            if (tmpkey == null) {
                AlertToast.showAlert(this, getString(R.string.common_load_data));
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Example: is_custom_ir_eq 1 gives learn_mode 1, while 0 or any other value gives
                // 2.
                int learn_mode = 2;
                if (is_custom_ir_eq == 1) {
                    learn_mode = 1;
                }

                // The learn screen receives the display name, ids, handles and the key's air mode
                // and temperature, so it can learn that exact key.
                bundle.putString("key_name", tmpkey.getAirShowName(this, tmpkey));
                bundle.putInt("key_id", tmpkey.key_id);
                bundle.putInt("eq_handle", eq_handle);
                bundle.putInt("handle", handle);
                bundle.putInt("learn_mode", learn_mode);
                bundle.putInt("air_mode", tmpkey.air_mod);
                bundle.putInt("air_temper", tmpkey.air_temper);
                intent.setClass(this, EquipLearnActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void CallbackHandler(int arg0, int arg1, int arg2) {
        // The base class handles each event first. Codes 4 and 624 rebuild the list, 620 learns
        // add_key, and 621 and 623 show the add and delete failure alerts.
        super.CallbackHandler(arg0, arg1, arg2);
        switch (arg0) {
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

    /**
     * Learning a learned key opens LearnKey directly, while an unlearned key goes through
     * onClickKey, which learns it or adds it first. Delete calls CLib.EqDelKey, and the list
     * refreshes only when callback 624 arrives.
     */
    final void showLongDialog(final String[] items, final Key key) {
        if (!DevInfo.checkLoginType(handle, this, getBaseContext())) {
            return;
        }
        new CustomDialog(this).setTitle(key.getAirShowName(this, key)).setCancelable(true)
                .setItems(items, new CustomDialogInterface.OnClickListener() {
                    public void onClick(CustomDialogInterface dialog, int item, CharSequence charSequence) {
                        if (charSequence.equals(getString(R.string.eq_key_action_learn))) {
                            if (key.had_learned) {
                                LearnKey(key);
                            } else {
                                onClickKey(key.key_id, key.name, false);
                            }
                        } else if (charSequence.equals(getString(R.string.eq_key_action_del))) {
                            CLib.EqDelKey(EquipControlAirNewActivity.this, eq_handle, key.key_id);
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Shows mData rows, using each row's position as its item id.
     */
    class KeysAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;

        private KeysAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        public int getCount() {
            return (mData == null) ? 0 : mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row inflates the layout and caches its views in a
            // ViewHolder tag, and a reused row takes its holder back from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.liststyle_air_key, null);
                holder = new ViewHolder();
                holder.initViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Key key = mData.get(position);

            holder.bar.setBackgroundResource(key.img);
            holder.txt_desp_line1.setText(key.showAirNewName(EquipControlAirNewActivity.this, key.air_mod));
            holder.img.setImageResource(Key.showAirNewWhiteIcon(key.air_mod, true));
            // Every XX in the template string is replaced with the key's temperature, for example
            // 24; replaceAll treats XX as a regular expression.
            holder.txt_temper.setText(getString(R.string.eq_air_temper).replaceAll("XX", key.air_temper + ""));

            addClickListener(holder, position, key);
            addLongClickListener(holder, position, key);
            return convertView;
        }

        /**
         * The listeners are set again on each getView, so a recycled row always acts on the key
         * now bound to it.
         */
        private void addClickListener(ViewHolder holder, final int position, final Key key) {
            holder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A learned key sends its command directly. Otherwise onClickKey receives
                    // had_learned, which is false here, as otasupport, so a default placeholder
                    // missing from the equipment is added under its id's name.
                    if (key.had_learned) {
                        CLib.onClickCtrl(EquipControlAirNewActivity.this, eq_handle, key.key_id);
                    } else {
                        onClickKey(key.key_id, key.name, key.had_learned);
                    }
                }
            });
        }
    }

    /**
     * Rows 0 and 1 are the fixed default slots, so only rows from index 2 get the delete option
     * along with learn.
     */
    private void addLongClickListener(ViewHolder holder, final int position, final Key key) {
        holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String[] items;
                if (position > 1) {
                    items = new String[]{getString(R.string.eq_key_action_learn), getString(R.string.eq_key_action_del)};
                } else {
                    items = new String[]{getString(R.string.eq_key_action_learn)};
                }
                showLongDialog(items, key);
                return true;
            }
        });
    }

    /**
     * Caches a row's views so getView avoids repeated findViewById calls; if view is null, the
     * fields stay null.
     */
    public class ViewHolder {
        View bar;
        TextView txt_desp_line1, txt_temper;
        ImageView img;

        public void initViewHolder(View view) {
            if (view != null) {
                bar = view.findViewById(R.id.rel_list_defualt);
                img = (ImageView) view.findViewById(R.id.img_list_defualt);
                txt_desp_line1 = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
                txt_temper = (TextView) view.findViewById(R.id.txt_list_defualt_state);
            }
        }
    }
}
