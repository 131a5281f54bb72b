/*
 * Shows a plug device's switch keys in a grid, plus whole-device open and close buttons, and turns
 * taps into CLib control, learning or key-creation requests. initData builds the key list locally
 * from the equipment's group count. Each time the screen starts, or a refresh callback arrives,
 * getEqData overlays the equipment's own key records (learned flag, name) onto that list. A tap on
 * a learned key sends a control. A tap on a known but unlearned key opens the learning-method
 * dialog. A key the equipment lacks is first added through CLib and kept in add_key, so the
 * add-success callback can continue into LearnKey.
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
public class EquipControlPlugActivity extends BaseActivity {
    private Bundle Extras;
    private GridView grid_keys;
    private ImageView img_all_open, img_all_close;
    private KeysAdapter keys_adapter;
    /**
     * Backing list of KeysAdapter; getEqData replaces entries in place with the equipment's Key
     * objects, so the grid shows their learned state and names.
     */
    private ArrayList<Key> keys_mData = new ArrayList<Key>();

    /**
     * eq_handle identifies the equipment in every CLib call and lookup; handle is only passed to
     * login checks and forwarded to the learning screen.
     */
    int handle = 0, eq_handle = 0;

    /**
     * Re-fetched from eq_handle on every getEqData, so it can become null later; the methods that
     * read it check for null first.
     */
    private Equipment eq = null;
    /**
     * Key waiting for an add request to finish; CallbackHandler passes it to LearnKey on tag 620,
     * so it is set before each EqAddKey call made through onClickKey or KeyAction.
     */
    private Key add_key;
    /**
     * First key id of the grid: 51 for multi-control equipment, 1 otherwise.
     */
    private int keybase;

    public static final int WAY_1 = 1;
    public static final int WAY_2 = 2;
    public static final int WAY_3 = 3;
    public static final int WAY_4 = 4;

    TextView txt_open ,txt_close;

    @Override
    protected void initSubView() {
        grid_keys = (GridView) findViewById(R.id.GridView_controllight_ways);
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
        // Without extras eq stays null here, so initData shows the generic error and builds no
        // keys.
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
            eq_handle = Extras.getInt("eq_handle", 0);
            eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
        }

        // getViews creates keys_adapter, which getEqData notifies, so it must run before the first
        // onStart.
        getViews();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so learned state and names are refreshed
        // after returning from EquipLearnActivity.
        getEqData();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.img_all_open) {
            onClickAllOpen(v);
        } else if (id == R.id.img_all_close) {
            onClickAllClose(v);
        }
    }

    public void onClickAllOpen(View v) {

        // 101 is the id used for the all-open button; the label's current text becomes the key
        // name if the key has to be added.
        onClickKey(101, txt_open.getText().toString(), false);
    }

    public void onClickAllClose(View v) {
        onClickKey(102, txt_close.getText().toString(), false);
    }

    /**
     * Long-press menu for the all-open/all-close buttons; "learn" calls onClickKey with is_relearn
     * set, so an already learned key is taught again instead of triggered.
     */
    final void showRelearnDialog(int key_id, String key_name) {
        String[] relearn = {getString(R.string.eq_key_action_rename),
                getString(R.string.eq_key_action_learn)};
        new CustomDialog(this).setTitle(key_name)
                .setCancelable(true)
                .setItems(relearn, new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface dialog, int which, CharSequence itemText) {
                        // On a failed login check the early return also skips dialog.dismiss().
                        if (!DevInfo.checkLoginType(handle, EquipControlPlugActivity.this, EquipControlPlugActivity.this.getBaseContext())) {
                            return;
                        }
                        if (itemText.equals(getString(R.string.eq_key_action_learn))) {
                            onClickKey(key_id, key_name, true);
                        } else if (itemText.equals(getString(R.string.eq_key_action_rename))) {
                            ShowDialogNewName(1, key_id, key_name);
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Finds key_id among the equipment's keys. Learned and not relearning: send the control.
     * Learned and relearning, or present but unlearned: open learning. Absent: ask CLib to add it
     * and continue later in CallbackHandler.
     */
    final void onClickKey(int key_id, String key_name, boolean is_relearn) {
        Key tmp_key;
        boolean had_learn = false;
        boolean has_key = false;

        if (eq == null) {
            AlertToast.showAlert(EquipControlPlugActivity.this, getString(R.string.common_err));
            return;
        }

        // If no id matches, tmp_key ends as the last entry scanned, but has_key stays false, so
        // that value is never used.
        tmp_key = null;
        for (int i = 0; i < eq.key_count; i++) {
            tmp_key = eq.key[i];
            if (tmp_key.key_id == key_id) {
                has_key = true;
                had_learn = tmp_key.had_learned;
                break;
            }
        }

        if (had_learn) {
            if (!is_relearn)
                CLib.onClickCtrl(this, eq_handle, key_id);
            else
                LearnKey(tmp_key);
        } else {
            if (has_key) {
                LearnKey(tmp_key);
            } else {
                // Only id and name are filled; when CLib reports success (tag 620) this object is
                // handed to LearnKey.
                add_key = new Key();
                add_key.key_id = key_id;
                add_key.name = key_name;
                CLib.EqAddKey(this, eq_handle, add_key.key_id, add_key.name);
            }
        }
    }

    private void getViews() {
        grid_keys.setScrollingCacheEnabled(true);
        keys_adapter = new KeysAdapter(this);
        grid_keys.setAdapter(keys_adapter);
        if (eq != null) {
            // One column only for single-group equipment without multi-control; for example
            // group_num 3 always gives two columns.
            if (!eq.is_more_ctrl && eq.group_num == 1) {
                grid_keys.setNumColumns(1);
            } else {
                grid_keys.setNumColumns(2);
            }

            // Start with the unlearned image; getEqData switches to the learned selector once it
            // sees had_learned.
            img_all_open.setImageResource(R.drawable.broad_btn_plug_selector);
            img_all_close.setImageResource(R.drawable.broad_btn_plug_selector);

            img_all_open.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showRelearnDialog(101, txt_open.getText().toString());
                    // Returning true consumes the long press, so no regular click follows.
                    return true;
                }
            });
            img_all_close.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showRelearnDialog(102, txt_close.getText().toString());
                    return true;
                }
            });
        }

    }

    private void initData() {
        if (eq == null) {
            AlertToast.showAlert(EquipControlPlugActivity.this, getString(R.string.common_err));
            return;
        }
        if (keys_mData != null) {
            // Cleared so a repeated call rebuilds the list instead of appending a second set.
            keys_mData.clear();
        }

        setTitle(eq.name);

        // Multi-control gives each group an open and a close key: group_num 2 yields ids 51, 52,
        // 53, 54, named 1 open, 1 close, 2 open, 2 close.
        if (eq.is_more_ctrl) {
            // one open and one close key per group
            for (int i = 0; i < eq.group_num * 2; i++) {
                keybase = 51;
                Key key = new Key();
                key.key_id = keybase + i;
                key.img = R.drawable.broad_btn_plug_selector;
                if (i % 2 == 0) {
                    // Integer addition happens before string concatenation: for i = 3, 3 / 2 + 1
                    // gives 2, so the label is "2" followed by the close text.
                    key.name = i / 2 + 1 + getString(R.string.eq_plug_key_open);
                } else {
                    key.name = i / 2 + 1 + getString(R.string.eq_plug_key_close);
                }
                keys_mData.add(key);
            }
        } else {
            // One switch per group with ids 1 to group_num; group_num 3 gives ids 1, 2, 3.
            for (int i = 0; i < eq.group_num; i++) {
                keybase = 1;
                Key key = new Key();
                key.key_id = keybase + i;
                key.img = R.drawable.broad_btn_plug_selector;
                key.name = i + 1 + getString(R.string.eq_plug_key_switch);
                keys_mData.add(key);
            }
        }
    }

    /**
     * Ids 101 and 102 update the two whole-device buttons; every other equipment key is merged
     * into the grid list by id. Grid keys with no equipment record keep their local object and
     * image.
     */
    private void getEqData() {
        eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
        if (eq != null) {
            for (int i = 0; i < eq.key_count; i++) {
                Key tmp_key = eq.key[i];
                if (tmp_key.key_id == 101) {
                    if (tmp_key.had_learned) {
                        img_all_open.setImageResource(R.drawable.broad_btn_plug_learned_selector);
                    } else {
                        img_all_open.setImageResource(R.drawable.broad_btn_plug_selector);
                    }
                    // An empty name leaves the label's existing text in place.
                    if (tmp_key.name.length() > 0) {
                        txt_open.setText(tmp_key.name);
                    }
                } else if (tmp_key.key_id == 102) {
                    if (tmp_key.had_learned) {
                        img_all_close.setImageResource(R.drawable.broad_btn_plug_learned_selector);
                    } else {
                        img_all_close.setImageResource(R.drawable.broad_btn_plug_selector);
                    }
                    if (tmp_key.name.length() > 0) {
                        txt_close.setText(tmp_key.name);
                    }
                } else {
                    for (int j = 0; j < keys_mData.size(); j++) {
                        Key temp_key = keys_mData.get(j);
                        // The equipment's Key replaces the local entry, carrying its had_learned
                        // flag and name into later taps and long presses.
                        if (tmp_key.key_id == temp_key.key_id) {
                            if (tmp_key.had_learned) {
                                tmp_key.img = R.drawable.broad_btn_plug_learned_selector;
                            } else {
                                tmp_key.img = R.drawable.broad_btn_plug_selector;
                            }
                            keys_mData.set(j, tmp_key);
                        }
                    }
                }
            }
            // Notifying only when eq is found; with a null lookup the grid keeps showing its
            // previous state.
            keys_adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null key shows the loading message instead of a dialog, for example when tag 620 arrives
     * before add_key was ever set.
     */
    public void LearnKey(Key key) {
        if (key == null) {
            AlertToast.showAlert(EquipControlPlugActivity.this, getString(R.string.common_load_data));
            return;
        }

        if (!DevInfo.checkLoginType(handle, this, getBaseContext())) {
            return;
        }

        // Intent and bundle are final so the dialog listener can add learn_mode and start
        // EquipLearnActivity after the user chooses.
        final Intent intent = new Intent();// 跳转Intent
        final Bundle bundle = new Bundle();
        bundle.putString("key_name", key.name);// 按键名
        bundle.putInt("key_id", key.key_id);// 按键ID
        bundle.putInt("eq_handle", eq_handle);// 设备句柄
        bundle.putInt("handle", handle);// 主机句柄

        String[] binding_method = {
                getString(R.string.eq_learn_method_host),
                getString(R.string.eq_learn_method_eq)
        };
        new CustomDialog(this).setTitle(getString(R.string.eq_learn_method_title))
                .setCancelable(true)
                .setItems(binding_method, new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface dialog, int which, CharSequence itemText) {
                        if (itemText.equals(getString(R.string.eq_learn_method_host))) {
                            // The chosen entry only decides learn_mode: 2 for the host method, 3
                            // for the equipment method; the rest of the bundle is shared.
                            bundle.putInt("learn_mode", 2);
                            intent.setClass(EquipControlPlugActivity.this, EquipLearnActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (itemText.equals(getString(R.string.eq_learn_method_eq))) {
                            bundle.putInt("learn_mode", 3);
                            intent.setClass(EquipControlPlugActivity.this, EquipLearnActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Binds keys_mData to grid cells and routes each cell's tap and long press through the
     * activity's control, learning and naming paths.
     */
    class KeysAdapter extends BaseAdapter {

        private final Context mContext;
        private final LayoutInflater mInflater;

        private KeysAdapter(Context context) {
            this.mContext = context;
            mInflater = LayoutInflater.from(this.mContext);
        }

        @Override
        public int getCount() {
            // keys_mData is initialised at construction, so the null branch only guards against
            // later reassignment.
            return keys_mData == null ? 0 : keys_mData.size();
        }

        @Override
        public Object getItem(int i) {
            return keys_mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup arg2) {

            // Standard view recycling: a new cell is inflated and its ViewHolder stored as the
            // tag; reused cells read the holder back.
            ViewHolder mView = null;
            if (v == null) {
                v = mInflater.inflate(
                        R.layout.gridstyle_sceneevent_key, null);
                mView = new ViewHolder();
                mView.initViewHolder(v);
                v.setTag(mView);
            } else {
                mView = (ViewHolder) v.getTag();
            }
            mView.bar.setBackgroundResource(R.drawable.com_bank_bg);

            final Key key = keys_mData.get(i);

            mView.key_desp.setText(key.name);
            mView.img_key.setImageResource(key.img);

            // Listeners are reattached on every bind because a recycled cell may previously have
            // shown a different key.
            addClickListener(mView, i, key);
            addLongClickListener(mView, i, key);

            return v;
        }

        private void addClickListener(ViewHolder tag, int pos, final Key key) {
            tag.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlearned keys, including ones the equipment does not have yet, go through
                    // KeyAction.
                    if (key.had_learned) {
                        CLib.onClickCtrl(EquipControlPlugActivity.this, eq_handle, key.key_id);
                    } else {
                        KeyAction(key);
                    }
                }
            });
        }

        private void addLongClickListener(ViewHolder tag, int pos, final Key key) {
            tag.bar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Returning false leaves the long press unconsumed when the login check fails.
                    if (!DevInfo.checkLoginType(handle, EquipControlPlugActivity.this, getBaseContext())) {
                        return false;
                    }

                    String[] binding_method = {
                            getString(R.string.eq_key_action_rename),
                            getString(R.string.eq_key_action_learn)
                    };
                    new CustomDialog(EquipControlPlugActivity.this).setTitle(key.name)
                            .setCancelable(true)
                            .setItems(binding_method, new CustomDialogInterface.OnClickListener() {
                                @Override
                                public void onClick(CustomDialogInterface dialog, int which, CharSequence itemText) {
                                    if (itemText.equals(getString(R.string.eq_key_action_rename))) {
                                        ShowDialogNewName(1, key.key_id, key.name);// 编辑
                                    } else if (itemText.equals(getString(R.string.eq_key_action_learn))) {
                                        // A learned key goes straight to LearnKey; an unlearned
                                        // one may still need adding, so KeyAction decides.
                                        if (key.had_learned) {
                                            LearnKey(key);
                                        } else {
                                            KeyAction(key);
                                        }
                                    } else if (itemText.equals(getString(R.string.eq_key_action_del))) {
                                        CLib.EqDelKey(EquipControlPlugActivity.this, eq_handle, key.key_id);
                                    }
                                    dialog.dismiss();
                                }
                            }).show();
                    return true;
                }
            });
        }

        /**
         * Checks by id whether the equipment already has this key: if so, learning starts
         * directly; if not, an add request is sent first.
         */
        final void KeyAction(Key key) {
            boolean has_key = false;

            if (eq == null) {
                return;
            }
            for (int i = 0; i < eq.key_count; i++) {
                Key tmp_key = eq.key[i];
                if (tmp_key.key_id == key.key_id) {
                    has_key = true;
                    break;
                }
            }

            if (has_key) {
                LearnKey(key);
            } else {
                // The grid's own Key becomes add_key, so after tag 620 learning opens with this
                // key's id and name.
                add_key = key;
                CLib.EqAddKey(EquipControlPlugActivity.this, eq_handle, key.key_id, key.name);
            }
        }
    }

    @Override
    protected void CallbackHandler(int tag, int p1, int p2) {
        super.CallbackHandler(tag, p1, p2);
        switch (tag) {
            case 4:
                getEqData();
                break;
            case 621:
                AlertToast.showAlert(this, getString(R.string.eq_key_add_fail));
                break;
            case 620:
                LearnKey(add_key);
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
     * action 0 adds the key under the typed name and action 1 renames it; other values send
     * nothing. title prefills the field.
     */
    final void ShowDialogNewName(int action, final int key_id, String title) {
        final EditText et = new EditText(this);
        et.setHint(this.getString(R.string.eq_key_add_hint));
        et.setText(title);
        // Places the cursor after the prefilled name.
        et.setSelection(title.length());
        // The length limit applies only when CLib info and its limit block are both available;
        // otherwise input is unbounded.
        if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
            et.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_key_name_len));
        }
        new CustomDialog(this).setTitle(getString(R.string.eq_key_add_title))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(et)
                .setPositiveButton(getString(R.string.common_ok),
                        new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick(CustomDialogInterface dialog, int which, CharSequence itemText) {
                                // 点击“确定”后的操作
                                String name = et.getText().toString();
                                // An empty name sends nothing and shows a toast that reuses the
                                // dialog title text.
                                if (name == null || name.equals("")) {
                                    AlertToast.showAlert(EquipControlPlugActivity.this, EquipControlPlugActivity.this.getString(R.string.eq_key_add_title));
                                    return;
                                }
                                if (action == 0) {
                                    CLib.EqAddKey(EquipControlPlugActivity.this, eq_handle, key_id, name);// 绑定
                                } else if (action == 1) {
                                    CLib.EqModNameKey(EquipControlPlugActivity.this, eq_handle, key_id, name);// 编辑
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.common_cancle), null)
                .show();
    }

    /**
     * Caches a grid cell's clickable bar, image and label so getView avoids repeated findViewById
     * calls on recycled cells.
     */
    public class ViewHolder {
        private View bar;
        private ImageView img_key;
        private TextView key_desp;

        public void initViewHolder(View v) {
            if (v == null) {
                return;
            }
            bar = v.findViewById(R.id.rel_eventkey);
            img_key = (ImageView) v.findViewById(R.id.key_image);
            key_desp = (TextView) v.findViewById(R.id.key_text);
        }
    }

}
