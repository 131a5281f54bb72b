/*
 * Lets the user name and add one piece of equipment under a device whose handle, type and name
 * arrive in the launching Intent, choosing channel count, control mode, a linked device and an
 * area where the type and device allow it. onCreate looks up the device, builds only the spinners
 * that apply, then fills the name box. Spinner listeners write the chosen values into fields that
 * ClickSave packs into an EquipmentAddInfo for CLib.ClUDISpecialEqAdd. The result arrives later
 * through CallbackHandler, which on success stores any custom icon and finishes this screen and
 * the list screen, or on failure re-enables saving. udiManager ties the icon tap, the activity
 * result and the save timer together.
 */
package com.galmevo.airplug;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.EquipmentAddInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;

import java.util.ArrayList;

public class EquipEditActivity extends BaseActivity {

    /**
     * Progress dialog shown only while a save that has an icon manager waits for its callback;
     * stopPDialog dismisses it.
     */
    private ProgressDialog mPd;
    ImageView img_icon;
    /**
     * Device found by handle in initViews; when the lookup returns null, ClickSave does nothing
     * and the link and area spinners get no entries.
     */
    private DevInfo dev;
    /**
     * Device handle from the Intent extra "handle", 0 when absent; used for the device,
     * link-device and equipment lookups and to obtain the icon manager.
     */
    private int handle = 0;
    /**
     * Equipment type sent with the add request; it starts from the Intent, but initLinkSpinner may
     * raise it by 54.
     */
    int dev_type = 0;
    private Bundle Extras;
    String dev_name;

    UserDefinedIconManager udiManager;

    EditText edit_name;
    private Button btn_save;
    private Spinner whys_spinner;
    private ArrayAdapter<CharSequence> ways_adapter;
    private Spinner methods_spinner;
    private ArrayAdapter<CharSequence> methods_adapter;
    private Spinner link_spinner;
    private ArrayAdapter<String> link_adapter;
    private Spinner area_spinner;
    private ArrayAdapter<String> areas_adapter;
    ArrayList<Slave> slave_linkdevs;
    /**
     * Written by the link and area spinner listeners and sent in the add request; 0 means no link
     * or no area.
     */
    int link_dev_handle, area_handle;
    /**
     * Areas of the device; areas_name has one more entry, with the "other area" label at index 0,
     * so spinner position p maps to areas[p - 1].
     */
    Area[] areas = null;
    String[] areas_name = null;
    /**
     * Handle of the slave object at dev.objs[dev.idx_slave]; ClUDISpecialEqAdd adds the equipment
     * under it.
     */
    private int slave_handle;
    /**
     * ways is the channel spinner position plus one; methods is the control-mode position, where 0
     * sends is_more_ctrl false and any other position sends true.
     */
    int ways, methods;
    /**
     * From the Intent; lets the link spinner be built even when the device itself reports no IR.
     */
    private boolean slave_has_ir = false;

    /**
     * 待保存设备的句柄
     */
    private int tempEquipmentHandle = -4095;

    @Override
    protected void initSubView() {
        img_icon = (ImageView) findViewById(R.id.img_equipedit_icon);
        whys_spinner = (Spinner) findViewById(R.id.spinner_ways);
        methods_spinner = (Spinner) findViewById(R.id.spinner_method);
        link_spinner = (Spinner) findViewById(R.id.spinner_link);
        area_spinner = (Spinner) findViewById(R.id.spinner_erea);
        edit_name = (EditText) findViewById(R.id.edit_equipedit_name);
        btn_save = (Button) findViewById(R.id.btn_equipedit_save);
        // Only the save button is routed through setSubViewOnClickListener, so
        // baseViewOnClickListerCallBack sees just that id; the icon gets its own listener in
        // setImgIconClick.
        setSubViewOnClickListener(btn_save);

    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if (v != null && v.getId() == R.id.btn_equipedit_save) {
            ClickSave(v);
        }

    }

    /**
     * Rejects an empty name, and refuses the add once dev.num_equipment has reached max_equipment,
     * e.g. with a limit of 16 and 16 existing the alert shows. Otherwise it sends the request;
     * success or failure is reported later through CallbackHandler.
     */
    public void ClickSave(View v) {
        String et = edit_name.getText().toString();
        if (et != null && et.length() > 0) {
            if (dev != null) {
                // The limit is checked only when the CLib info and its limit are present; without
                // them the add goes ahead unchecked.
                if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null && dev.num_equipment >= ConfigUtils.getCLibInfo().limit.max_equipment) {
                    AlertToast.showAlert(this, getString(R.string.equip_over_max));
                } else {
                    EquipmentAddInfo in_info = new EquipmentAddInfo();
                    in_info.name = edit_name.getText().toString();
                    in_info.eq_001e_handle = link_dev_handle;
                    in_info.dev_type = dev_type;
                    in_info.area_handle = area_handle;
                    in_info.group_num = ways;
                    in_info.is_more_ctrl = methods == 0 ? false : true;
                    tempEquipmentHandle = CLib.ClUDISpecialEqAdd(slave_handle, in_info);

                    // Only a returned handle above 65535 with an icon manager shows the progress
                    // dialog and starts the manager's 3000 ms timer; other return values start no
                    // wait.
                    if (tempEquipmentHandle > 65535 && udiManager != null) {
                        mPd = ProgressDialog.show(this, "", getString(R.string.handling));
                        udiManager.startTimer(this, 3000);
                    }

                    // The button stays disabled after every attempted add and is re-enabled only
                    // by event 602 in CallbackHandler.
                    btn_save.setClickable(false);
                }
            }

        } else {
            AlertToast.showAlert(this, getString(R.string.equip_input_name));
        }
    }

    public void setImgIconClick(View v, final int dev_type) {
        // A tap hands the icon manager a throwaway Equipment with only dev_type set, plus the
        // image view to update, then lets it pick an icon; the choice comes back through
        // onActivityResult.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (udiManager != null) {
                    Equipment ce = new Equipment();
                    ce.dev_type = dev_type;
                    udiManager.setCurrentTask(img_icon, ce);
                    udiManager.setIcon(EquipEditActivity.this, true);
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void stopPDialog() {
        if (mPd != null && mPd.isShowing()) {
            mPd.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (udiManager != null) {
            // Forwards every activity result to the icon manager so the icon picked after the tap
            // in setImgIconClick reaches it.
            udiManager.setIconResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_equip_edit);
        // Without extras the fields keep their defaults (handle 0, dev_type 0, dev_name null) and
        // the icon background is not set.
        if ((Extras = this.getIntent().getExtras()) != null) {
            handle = Extras.getInt("handle", 0);
            dev_type = Extras.getInt("dev_type", 0);
            dev_name = Extras.getString("dev_name");
            slave_has_ir = Extras.getBoolean("slave_has_ir", false);
            img_icon.setBackgroundResource(Equipment.getEqImg(dev_type));
        }
        this.setTitle("“" + dev_name + "”" + getString(R.string.equip_edit_info_title));
        // initViews must run before initNameEdit, because it fills areas_name, which initNameEdit
        // reads to prefix the default name with the first area label.
        initViews();
        initNameEdit();
        setImgIconClick(img_icon, dev_type);

    }

    private void initViews() {
        dev = CLib.DevLookup(handle);

        if (dev != null)
            slave_handle = ((Slave) dev.objs[dev.idx_slave]).handle;
        // Types 101 and 102 get both the channel and control-mode spinners; every other type hides
        // both, leaving ways and methods at 0.
        if ((dev_type == 102) || (dev_type == 101)) {
            initWaysSpinner();
        } else {
            whys_spinner.setVisibility(View.GONE);// 隐藏路数选择

            methods_spinner.setVisibility(View.GONE);// 隐藏控制方式选择
        }

        // Types 50 to 53 and 104 to 107 get link handling; other types hide the link spinner and
        // keep link_dev_handle at 0.
        if (((dev_type >= 50) && (dev_type <= 53)) || ((dev_type >= 104) && (dev_type <= 107))) {
            initLinkSpinner();
        } else {
            link_spinner.setVisibility(View.GONE);// 隐藏联动选择
        }

        if (dev != null && dev.has_area) {
            initAreasSpinner();
        }

        udiManager = UserDefinedIconManager.getInstance(this, handle);

    }

    /**
     * 初始化名称编辑框内容
     */
    private void initNameEdit() {
        if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
            // The length watcher is added only when a name length limit is known.
            edit_name.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_eq_name_len));
        }
        edit_name.setFilters(new InputFilter[] { new EditTextEnterFilter(getApplicationContext(), edit_name.getText().toString()) });
        edit_name.setSelection(edit_name.getText().length());

        // With areas, areas_name[0] is the "other area" label, so a device named "Lamp" starts as
        // "<other area label>-Lamp"; the area listener rewrites this whenever a selection fires.
        if (areas_name != null && areas_name[0] != null && !areas_name[0].equals("")) {
            edit_name.setText(areas_name[0] + "-" + dev_name);
        } else {
            edit_name.setText(dev_name);
        }
    }

    /**
     * Builds the link choice from ObjLookFor_Linkdevs. With IR (on the device or via slave_has_ir)
     * plus has_rf and has_eq_gencode, the list gets an extra final "other link" entry; with no
     * link devices in that case the spinner is hidden, no link is set and dev_type gets 54 added.
     * Without rf or gencode, a single link device is chosen silently and several are offered
     * without the extra entry. Without IR the spinner is hidden.
     */
    private void initLinkSpinner() {
        slave_linkdevs = new ArrayList<Slave>();
        slave_linkdevs = CLib.ObjLookFor_Linkdevs(handle);
        if (dev != null) {
            if (slave_linkdevs != null) {
                if (dev.has_ir || slave_has_ir) {
                    if (dev.has_rf && dev.has_eq_gencode) {
                        if (slave_linkdevs.size() > 0) {
                            // One slot longer than the device list: for 3 link devices, indexes 0
                            // to 2 hold their names and index 3 the "other link" label, matching
                            // the arg2 == size test in the listener.
                            String[] linkdevs_name = new String[slave_linkdevs.size() + 1];
                            linkdevs_name[slave_linkdevs.size()] = getString(R.string.common_other_link);
                            // Keeps the unmodified type so switching between entries never adds 54
                            // more than once.
                            final int base_dev_type = dev_type;
                            for (int i = 0; i < slave_linkdevs.size(); i++) {
                                linkdevs_name[i] = slave_linkdevs.get(i).name;
                            }
                            link_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, linkdevs_name);
                            link_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            link_spinner.setPrompt(getString(R.string.equip_add_choose_link));
                            link_spinner.setAdapter(link_adapter);
                            link_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                    // Picking the last entry clears the link and sets dev_type to
                                    // the original type plus 54. Picking a real entry sets the
                                    // handle and keeps the original type.
                                    if (arg2 == slave_linkdevs.size()) {
                                        link_dev_handle = 0;
                                        dev_type = base_dev_type + 54;
                                    } else {
                                        link_dev_handle = slave_linkdevs.get(arg2).handle;
                                        dev_type = base_dev_type;
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {
                                    link_dev_handle = slave_linkdevs.get(0).handle;
                                }
                            });
                        } else {
                            link_spinner.setVisibility(View.GONE);
                            link_dev_handle = 0;
                            dev_type = dev_type + 54;
                        }
                    } else {
                        if (slave_linkdevs.size() > 0) {
                            // Exactly one link device needs no choice, so its handle is taken
                            // directly and the spinner hidden.
                            if (slave_linkdevs.size() == 1) {
                                link_dev_handle = slave_linkdevs.get(0).handle;
                                link_spinner.setVisibility(View.GONE);
                            } else {
                                String[] linkdevs_name = new String[slave_linkdevs.size()];
                                for (int i = 0; i < slave_linkdevs.size(); i++) {
                                    linkdevs_name[i] = slave_linkdevs.get(i).name;
                                }
                                link_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, linkdevs_name);
                                link_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                link_spinner.setPrompt(getString(R.string.equip_add_choose_link));
                                link_spinner.setAdapter(link_adapter);
                                link_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                        link_dev_handle = slave_linkdevs.get(arg2).handle;

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> arg0) {

                                    }
                                });
                            }

                        } else
                            link_spinner.setVisibility(View.GONE);
                    }
                } else {
                    link_spinner.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The label list always starts with the "other area" entry, so with areas A and B the spinner
     * shows [other, A, B]; with no areas it shows only that entry.
     */
    private void initAreasSpinner() {
        if (dev != null) {
            areas = dev.areas;
            if (areas == null) {
                areas_name = new String[1];
                areas_name[0] = getString(R.string.area_other);
            } else {

                areas_name = new String[areas.length + 1];
                areas_name[0] = getString(R.string.area_other);
                for (int i = 0; i < areas.length; i++)
                    areas_name[i + 1] = areas[i].area_name;

            }

        }
        areas_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, areas_name);
        areas_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        area_spinner.setPrompt(getString(R.string.equip_add_choose_erea));
        area_spinner.setAdapter(areas_adapter);
        area_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 means no area (handle 0); position 2 picks areas[1].area_handle. Each
                // selection also rewrites the name box as "label-devname", replacing any name the
                // user typed.
                if (arg2 > 0 && areas != null) {
                    area_handle = areas[arg2 - 1].area_handle;
                } else
                    area_handle = 0;
                if (areas_name != null && areas_name[arg2] != null && !areas_name[arg2].equals(""))
                    edit_name.setText(areas_name[arg2] + "-" + dev_name);
                else
                    edit_name.setText(dev_name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
    }

    private void initWaysSpinner() {
        ways_adapter = ArrayAdapter.createFromResource(this, R.array.equip_ways, android.R.layout.simple_spinner_item);
        ways_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        whys_spinner.setPrompt(getString(R.string.equip_add_choose_ways));
        whys_spinner.setAdapter(ways_adapter);
        whys_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Spinner positions are zero-based while the count sent is one-based: the first
                // entry gives ways 1.
                ways = arg2 + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
        methods_adapter = ArrayAdapter.createFromResource(this, R.array.equip_method, android.R.layout.simple_spinner_item);
        methods_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        methods_spinner.setPrompt(getString(R.string.equip_add_choose_method));
        methods_spinner.setAdapter(methods_adapter);
        methods_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The position itself is kept; ClickSave turns it into is_more_ctrl.
                methods = arg2;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
    }

    /**
     * Handles library events after the base class. Event 4 completes the add only once the
     * equipment for tempEquipmentHandle is found under this device: it closes the dialog, saves
     * the pending icon to that equipment, stops the timer and finishes both screens. Event 601
     * finishes the same way only when there is no icon manager. Event 602 stops the wait, shows
     * the failure alert and re-enables save.
     */
    @Override
    public void CallbackHandler(int event_type, int object_handle, int reason) {
        super.CallbackHandler(event_type, object_handle, reason);
        switch (event_type) {
        case 4:
            if (udiManager != null) {
                Equipment ceq = CLib.EquipmentLookupByEqHandle(handle, tempEquipmentHandle);
                // When the lookup returns null nothing happens for this event, and the dialog and
                // timer keep running.
                if (ceq != null) {
                    stopPDialog();

                    udiManager.saveTempIcon(ceq);

                    udiManager.stopTimer();

                    AlertToast.showAlert(this, getString(R.string.equip_add_ok));
                    ((EquipSupportListActivity) EquipSupportListActivity._instance).finish();
                    finish();
                }

            }
            break;

        case 601:
            if (udiManager == null) {
                AlertToast.showAlert(this, getString(R.string.equip_add_ok));
                ((EquipSupportListActivity) EquipSupportListActivity._instance).finish();
                finish();
            }
            break;
        case 602:
            if (udiManager != null) {
                stopPDialog();

                udiManager.stopTimer();

            }
            AlertToast.showAlert(this, getString(R.string.equip_add_fail));
            btn_save.setClickable(true);
            // Covers the case without an icon manager; calling it twice does no harm because
            // stopPDialog checks isShowing first.
            stopPDialog();
            break;
        default:
            break;
        }
    }
}
