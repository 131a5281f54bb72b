/*
 * Lists the keys of an IR equipment in a grid and lets the user send, add, rename, learn and
 * delete them through CLib. getEqData rebuilds mData from the Equipment on start and on callback
 * types 4 and 624, and KeysAdapter renders mData directly. Tapping an unlearned key goes to
 * KeyAction, which either opens EquipLearnActivity or first adds the key and keeps it in add_key,
 * so that callback 620 can start learning. The title add button adds through a name dialog and
 * sets is_add, so that callback starts no learning.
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

/**
 * Silences the lint warning for inflating without a parent, which getView does when it creates a
 * cell.
 */
@SuppressLint("InflateParams")
public class EquipControlIRCustomActivity extends BaseActivity {
    private Bundle Extras;
    private GridView grid_keys;
    private KeysAdapter keys_adapter;
    /**
     * Device handle, used for login-type checks and passed on to EquipLearnActivity.
     */
    int handle = 0;
    int eq_handle = 0;
    /**
     * A value of 1 selects learn mode 1 in LearnKey; any other value, including a missing extra,
     * selects mode 2.
     */
    private int is_custom_ir_eq = 0;
    Equipment eq = null;
    /**
     * Shared with KeysAdapter, which reads it directly; getEqData clears and refills it.
     */
    private ArrayList<Key> mData = new ArrayList<Key>();
    /**
     * True when the last add came from the title button; KeyAction sets it false so that callback
     * 620 starts learning for add_key.
     */
    private boolean is_add = false;
    /**
     * Limits the no-key alert to once, until keys appear again.
     */
    private boolean isFirstAlert = true;


    @Override
    protected void initSubView() {
        grid_keys = (GridView) findViewById(R.id.GridView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_grid);

        Intent intent = getIntent();
        Extras = intent.getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
            eq_handle = Extras.getInt("eq_handle", 0);
            is_custom_ir_eq = Extras.getInt("is_custom_ir_eq", 0);
        }

        getViews();
    }


    @Override
    protected void onStart() {
        super.onStart();
        getEqData();
    }

    private void getViews() {

        addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a permitted login and loaded equipment; the per-equipment key limit is
                // enforced only when the config and its limit exist.
                if (DevInfo.checkLoginType(handle, EquipControlIRCustomActivity.this, getBaseContext()) && eq != null) {
                    if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null &&
                            eq.key_count >= ConfigUtils.getCLibInfo().limit.max_key_of_eq) {
                        AlertToast.showAlert(EquipControlIRCustomActivity.this, getString(R.string.eq_key_over_max));
                    } else {
                        addNewKey();
                    }
                }
            }
        });
        grid_keys.setScrollingCacheEnabled(true); //开启缓存
        keys_adapter = new KeysAdapter(this);
        grid_keys.setAdapter(keys_adapter);
    }

    protected void addNewKey() {
        is_add = true;
        // The new id is one above what Key.getMaxKeyid returns, so 7 gives 8; act 0 makes the
        // dialog add a key with that id.
        int next_key_id = Key.getMaxKeyid(eq) + 1;
        Key key = new Key();
        ShowDialogNewName(0, next_key_id, key);
    }

    private void getEqData() {
        // Clearing first keeps repeated refreshes from duplicating entries; if the lookup fails
        // the grid is emptied, since the adapter is still notified.
        if (mData != null) {
            mData.clear();
        }
        eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
        if (eq == null) {
            AlertToast.showAlert(this, getString(R.string.eq_no_key));
        } else {
            this.setTitle(eq.name);
            if (eq.key_count == 0) {
                if (isFirstAlert) {
                    AlertToast.showAlert(this, getString(R.string.eq_no_key));
                    isFirstAlert = false;
                }
            } else {
                Key k;
                for (int i = 0; i < eq.key_count; i++) {
                    k = eq.key[i];
                    // img picks the cell background, and getView also derives the text color from
                    // it.
                    if (k.had_learned)
                        k.img = R.drawable.broad_btn_square_learned_selector;
                    else
                        k.img = R.drawable.broad_btn_square_selector;
                    mData.add(k);
                }
                // Reset so that the alert shows again if the equipment later has no keys.
                isFirstAlert = true;
            }
        }
        keys_adapter.notifyDataSetChanged();
    }

    public void LearnKey(Key key) {
        if (key == null) {
            AlertToast.showAlert(this, getString(R.string.common_load_data));
            return;
        }
        if (!DevInfo.checkLoginType(handle, this, getBaseContext())) {
            return;
        }
        // Mode 1 for custom IR equipment and 2 otherwise; it is passed along with the key name,
        // key id and both handles.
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
        intent.setClass(EquipControlIRCustomActivity.this, EquipLearnActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void CallbackHandler(int type, int obj, int value) {
        super.CallbackHandler(type, obj, value);
        switch (type) {
            // Types 4 and 624 reload the keys; 621 and 623 report add and delete failures.
            case 4:
                getEqData();
                break;
            case 620:
                // Only an add started by KeyAction goes on into learning; adds from the title
                // button stop here.
                if (!is_add) {
                    LearnKey(add_key);
                }
                break;
            case 621:
                AlertToast.showAlert(EquipControlIRCustomActivity.this, getString(R.string.eq_key_add_fail));
                break;
            case 623:
                AlertToast.showAlert(EquipControlIRCustomActivity.this, getString(R.string.eq_key_del_fail));
                break;
            case 624:
                getEqData();
                break;
        }
    }

    private Key add_key;

    /**
     * Scans eq.key up to key_count for the same key_id. An existing key goes straight to learning;
     * a new one is added first and kept in add_key until the success callback. Requires eq to be
     * loaded.
     */
    final void KeyAction(Key key) {
        int exist = 0;
        for (int i = 0; i < eq.key_count; i++) {
            if (eq.key[i].key_id == key.key_id) {
                exist = 1;
                break;
            }
        }

        if (exist != 0) {
            LearnKey(key);
        } else {
            is_add = false;
            add_key = key;
            CLib.EqAddKey(EquipControlIRCustomActivity.this, eq_handle, key.key_id, key.name);
        }
    }

    /**
     * act 0 adds a key with id dev_id, act 1 renames key dev_id, and other values send nothing.
     * The field is prefilled from key.name with the cursor at the end, length-limited when CLib
     * limits are known, and filtered by EditTextEnterFilter.
     */
    final void ShowDialogNewName(final int act, final int dev_id, final Key key) {
        final EditText text = new EditText(this);
        text.setHint(getString(R.string.eq_key_add_hint));
        if (key != null && key.name != null) {
            text.setText(key.name);
            text.setSelection(key.name.length());
        }
        if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
            text.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_key_name_len));
        }
        text.setFilters(new InputFilter[]{new EditTextEnterFilter(getApplicationContext(), text.getText().toString())});

        new CustomDialog(EquipControlIRCustomActivity.this)
                .setTitle(getString(R.string.eq_key_add_title))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(text)
                .setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {

                    @Override
                    public void onClick(CustomDialogInterface dialog, int which, CharSequence extra) {
                            /* get data from text boxes. */
                        String new_name = text.getText().toString();
                        // An empty name sends nothing and shows the dialog's title text as the
                        // alert.
                        if (new_name == null || new_name.equals("")) {
                            AlertToast.showAlert(EquipControlIRCustomActivity.this, getString(R.string.eq_key_add_title));
                            return;
                        }
                        if (act == 0)//add
                        {
                            CLib.EqAddKey(EquipControlIRCustomActivity.this, eq_handle, dev_id, new_name);
                        } else if (act == 1)//modify
                        {
                            CLib.EqModNameKey(EquipControlIRCustomActivity.this, eq_handle, dev_id, new_name);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.common_cancle), null).show();
    }

    /**
     * Adapter over the activity's mData; item ids are simply positions.
     */
    class KeysAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private final Context mContext;

        private KeysAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        public int getCount() {

            return mData == null ? 0 : mData.size();

        }

        public Object getItem(int position) {

            return mData.get(position);

        }

        public long getItemId(int position) {

            return position;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // Reuses a recycled cell with the ViewHolder kept in its tag, and inflates a new cell
            // only when none is given.
            if (convertView == null) {
                v = mInflater.inflate(R.layout.gridstyle_custom_key, null);
                ViewHolder holder = new ViewHolder();
                holder.initViewHolder(v);
                v.setTag(holder);
            }
            else{
                v = convertView;
            }
                ViewHolder holder = (ViewHolder) v.getTag();
                final Key key = mData.get(position);
                holder.bar.setBackgroundResource(key.img);
                holder.txt.setText(key.name);
                // Learned keys get the main color and others the background color, matching the
                // drawable chosen in getEqData.
                if (key.img == R.drawable.broad_btn_square_learned_selector) {
                    holder.txt.setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    holder.txt.setTextColor(getResources().getColor(R.color.background));
                }
                // Listeners are rebound on every call, because a recycled cell may have shown
                // another key.
                addClickListener(holder, position, key);
                addLongClickListener(holder, position, key);
                return v;
            }

        private void addClickListener(ViewHolder holder, final int position, final Key key) {
            holder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A learned key sends its key_id as a control command; an unlearned one goes
                    // through KeyAction to be added or learned.
                    if (key.had_learned) {
                        CLib.onClickCtrl(EquipControlIRCustomActivity.this, eq_handle, key.key_id);
                    } else {
                        KeyAction(key);
                    }
                }
            });
        }

        private void addLongClickListener(ViewHolder holder, final int position, final Key key) {
            holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed when the login check fails.
                    if (!DevInfo.checkLoginType(handle, EquipControlIRCustomActivity.this, getBaseContext())) {
                        return false;
                    }
                    String[] item = new String[]{getString(R.string.eq_key_action_rename), getString(R.string.eq_key_action_learn),
                            getString(R.string.eq_key_action_del)};
                    new CustomDialog(EquipControlIRCustomActivity.this)
                            .setTitle(key.name)
                            .setCancelable(true)
                            .setItems(item, new CustomDialogInterface.OnClickListener() {
                                @Override
                                public void onClick(CustomDialogInterface dialog, int which, CharSequence extra) {
                                    // The choice is matched by comparing the item label with the
                                    // same strings that built the menu.
                                    if (extra.equals(getString(R.string.eq_key_action_rename))) {
                                        ShowDialogNewName(1, key.key_id, key);
                                    } else if (extra.equals(getString(R.string.eq_key_action_learn))) {
                                        // Learned keys are relearned directly; unlearned ones may
                                        // need to be added first.
                                        if (key.had_learned) {
                                            LearnKey(key);
                                        } else {
                                            KeyAction(key);
                                        }
                                    } else if (extra.equals(getString(R.string.eq_key_action_del))) {
                                        // A failed delete arrives as callback 623, which shows an
                                        // alert.
                                        CLib.EqDelKey(EquipControlIRCustomActivity.this, eq_handle, key.key_id);
                                    }
                                    dialog.dismiss();
                                }
                            }).show();
                    // Returning true consumes the long press so the normal click handling does not
                    // also run.
                    return true;
                }
            });
        }
    }

    /**
     * Caches a cell's key background and name views; both stay null if initViewHolder gets null.
     */
    public class ViewHolder {
        private View bar;
        private TextView txt;

        public void initViewHolder(View v) {
            if (v != null) {
                bar = (View) v.findViewById(R.id.rel_key);
                txt = (TextView) v.findViewById(R.id.txt);
            }
        }
    }
}
