/*
 * Shows a form for one member's name, sex, birth year and month, height and weight, checks the
 * input against library limits, and sends it to a device through the native library. onCreate
 * reads the device handle and an action code from the extras. Action 2 fills the form from those
 * extras through init_data. The save button reaches saveMenberInfo through
 * baseViewOnClickListerCallBack, and the outcome arrives later as event 1103 or 1104 in
 * CallbackHandler. Weight is kept in tenths of the shown unit: it is divided by 10 when shown and
 * multiplied by 10 when saved.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HealthMemberInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;

public class HealthMemberAddActivity extends BaseActivity {
    private int dev_handle;
    /**
     * Mode code from the extras: 1 gives the add title and any other value gives the second title.
     * It is copied into member.action on save.
     */
    private int action;
    /**
     * Stays 0 unless init_data reads an id, and is sent as member.id.
     */
    private int member_id = 0;
    private TextView texv_name, texv_year, texv_moth, texv_hight, texv_weight;
    private RadioGroup group_sex;
    private CheckBox cb_current;
    private HealthMemberInfo member;
    private Bundle Extras;
    ImageView member_head;

    @Override
    protected void initSubView() {
        texv_name = (TextView) findViewById(R.id.health_menber_name);
        group_sex = (RadioGroup) findViewById(R.id.health_sex);
        texv_year = (TextView) findViewById(R.id.health_year);
        texv_moth = (TextView) findViewById(R.id.health_moth);
        texv_hight = (TextView) findViewById(R.id.health_menber_hight);
        texv_weight = (TextView) findViewById(R.id.health_menber_weight);
        cb_current = (CheckBox) findViewById(R.id.next_menber);
        member_head = (ImageView) findViewById(R.id.menber_head);
        setSubViewOnClickListener(findViewById(R.id.btn_member_save));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.health_add);
        this.setTitleVisibility(true);
        Extras = getIntent().getExtras();
        if (Extras != null) {
            dev_handle = Extras.getInt("handle", 0);
            action = Extras.getInt("action", 0);
            // The title is chosen only when extras exist, so without extras the title set by the
            // base class stays.
            setTitle(action == 1 ? getString(R.string.health_add_member) : getString(R.string.health_del_member));
            // Only the edit mode (2) reads the member fields from the extras. Add mode starts with
            // empty fields and member_id stays 0.
            if (action == 2) {
                init_data();
            }
        }
        // Keeps the avatar in step with the chosen sex. The listener is attached after init_data
        // has run, so the check() calls there do not fire it; that is why init_data sets the image
        // itself.
        group_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.health_man) {
                    member_head.setImageResource(R.drawable.health_man);
                } else if (checkedId == R.id.health_woman) {
                    member_head.setImageResource(R.drawable.health_woman);
                }
            }
        });
        // The library's maximum user name length is passed to the watcher on the name field.
        texv_name.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_belter_user_name_len));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // A null view is ignored, so the switch below never dereferences it.
        if (v == null)
            return;

        int v_id = v.getId();
        switch (v_id) {
            case R.id.btn_member_save:
                saveMenberInfo(v);
                break;
            default:
                break;
        }
    }


    protected void init_data() {
        // Each key falls back to 0 when absent; name falls back to the Bundle default for a
        // missing string.
        member_id = Extras.getInt("id", 0);
        texv_name.setText(Extras.getString("name"));
        // Sex code 0 means man and any other value means woman, the same mapping that
        // saveMenberInfo writes back.
        if (Extras.getInt("sex", 0) == 0) {
            group_sex.check(R.id.health_man);
            member_head.setImageResource(R.drawable.health_man);
        } else {
            group_sex.check(R.id.health_woman);
            member_head.setImageResource(R.drawable.health_woman);
        }
        texv_year.setText(Extras.getInt("year", 0) + "");
        texv_moth.setText(Extras.getInt("moth", 0) + "");
        texv_hight.setText(Extras.getInt("hight", 0) + "");
        // Stored weight is in tenths, and integer division drops the remainder. For example, 655
        // is shown as 65.
        texv_weight.setText((Extras.getInt("weight", 0) / 10) + "");
        cb_current.setChecked((Extras.getInt("current", 0) == 1) ? true : false);
    }

    /**
     * Stops at the first empty field with a toast naming that field. It then builds the member and
     * checks month, age, height and weight in that order. Only if every check passes is the member
     * sent to the library.
     */
    protected void saveMenberInfo(View v) {
        String name = texv_name.getText().toString();
        boolean b=name.isEmpty();
        if (b) {
            AlertToast.showAlert(HealthMemberAddActivity.this, getString(R.string.health_enter_name));
            return;
        }
        b=texv_year.getText().toString().isEmpty();
        if (b||texv_moth.getText().toString().isEmpty()) {
            AlertToast.showAlert(HealthMemberAddActivity.this, getString(R.string.health_enter_year));
            return;
        }

        b=texv_hight.getText().toString().isEmpty();
        if (b) {
            AlertToast.showAlert(HealthMemberAddActivity.this, getString(R.string.health_enter_hight));
            return;
        }
        b=texv_weight.getText().toString().isEmpty();
        if (b) {
            AlertToast.showAlert(HealthMemberAddActivity.this, getString(R.string.health_enter_weight));
            return;
        }
        member = new HealthMemberInfo();
        member.name = name;
        member.action = action;
        member.bd_month = Integer.parseInt(texv_moth.getText().toString());
        member.bd_year = Integer.parseInt(texv_year.getText().toString());
        member.height = Integer.parseInt(texv_hight.getText().toString());
        // Entered weight is scaled to tenths. For example, "65" becomes 650.
        member.weight = Integer.parseInt(texv_weight.getText().toString()) * 10;

        member.is_current = cb_current.isChecked() ? 1 : 0;
        int checkedSexId = group_sex.getCheckedRadioButtonId();
        // Any selection other than the man button, including no selection (-1), is stored as 1.
        member.sex = (checkedSexId == R.id.health_man) ? 0 : 1;
        member.id = member_id;
        // The month is checked only after all fields have been parsed into member. A value above
        // 12 stops the save before the age check runs.
        if(member.bd_month>12)
        {
             AlertToast.showAlert(HealthMemberAddActivity.this, getString(R.string.health_enter_right_moth));
             return;
        }
        int age = member.get_old();
        // Both bounds are inclusive, so an age equal to a limit passes.
        b=(age> ConfigUtils.getCLibInfo().limit.max_belter_user_age||age<ConfigUtils.getCLibInfo().limit.min_belter_user_age);
        if (b) {
            AlertToast.showAlert(HealthMemberAddActivity.this, getString(R.string.health_enter_right_year));
            return;
        }
        b=(member.height>ConfigUtils.getCLibInfo().limit.max_belter_user_height
                ||member.height<ConfigUtils.getCLibInfo().limit.min_belter_user_height);
        if (b) {
            AlertToast.showAlert(HealthMemberAddActivity.this, getString(R.string.health_enter_right_height));
            return;
        }
        // The limits are in whole units, so they are scaled by 10 to compare with the stored
        // tenths. For example, a max of 150 becomes 1500.
        b=(member.weight>ConfigUtils.getCLibInfo().limit.max_belter_user_weight*10
                ||member.weight<ConfigUtils.getCLibInfo().limit.min_belter_user_weight*10);
        if (b) {
            AlertToast.showAlert(HealthMemberAddActivity.this, getString(R.string.health_enter_right_weight));
            return;
        }
        // No feedback is shown here. The result comes back asynchronously through CallbackHandler.
        CLib.ClMemberConfig(dev_handle, member);
    }

    @Override
    public void CallbackHandler(int cbEvent, int objHandle, int cbHandle) {
        Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", cbEvent, objHandle, cbHandle));
        super.CallbackHandler(cbEvent, objHandle, cbHandle);
        Log.Annotation.e("Recv a Handle  mesage, event = " + cbEvent);
        switch (cbEvent) {
            // member config succeeded
            case 1103:
                // Only success closes the screen. After event 1104 the form stays open so the user
                // can try again.
                AlertToast.showAlert(HealthMemberAddActivity.this, getString(R.string.common_success));
                finish();
                break;
            // member config failed
            case 1104:
                AlertToast.showAlert(HealthMemberAddActivity.this, getString(R.string.common_fail));
                break;
            default:
                break;
        }
    }
}
