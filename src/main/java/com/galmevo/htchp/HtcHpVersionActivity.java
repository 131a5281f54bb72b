/*
 * Shows the firmware state of the device identified by the intent's handle and lets the user
 * permit a pending firmware upgrade. onStart reads the state from CLib at once and again three
 * seconds later. The label's text also serves as the state that onClickFirmware checks before
 * asking CLib to permit the upgrade. CallbackHandler then reacts to upgrade events and closes the
 * page once the upgrade starts.
 */
package com.galmevo.htchp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class HtcHpVersionActivity extends BaseActivity
{
    private TextView tvFirmware;
    private int handle = 0;
    /**
     * Replaced by each initView call; null when CLib has no state for the handle.
     */
    private DevStateInfo statInfo;

    @Override
    protected void initSubView() {
        super.initSubView();

        tvFirmware = (TextView)findViewById(R.id.htchp_check_version_firmware);
        setSubViewOnClickListener(findViewById(R.id.rl_htchp_check_version_firmware));
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
        case R.id.rl_htchp_check_version_firmware:
            onClickFirmware();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_htchp_check_version);
        getIntentData();
    }

    /**
     * The Handler is created on the calling main thread, so the delayed initView also runs on the
     * UI thread.
     */
    private void checkVersionLater(int timeout) {
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                initView();
            }
        }, timeout);
    }

    /**
     * Chooses one of three displays: upgrade available (red and clickable), current version (dark,
     * not clickable), or check failed when no state is returned.
     */
    final void initView() {
        statInfo = CLib.ClGetDevStateInfo(handle);
        if (statInfo != null) {
            if (statInfo.stm_can_update) {
                tvFirmware.setText(getString(R.string.htchp_version_check_true));
                tvFirmware.setTextColor(this.getResources().getColor(R.color.red));
                tvFirmware.setClickable(true);
            } else {
                tvFirmware.setText(statInfo.stm_cur_version);
                tvFirmware.setTextColor(this.getResources().getColor(R.color.dark));
                tvFirmware.setClickable(false);
            }
        } else {
            tvFirmware.setText(getString(R.string.htchp_version_check_false));
            tvFirmware.setTextColor(this.getResources().getColor(R.color.dark));
            tvFirmware.setClickable(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initView();
        // The second read, 3000 ms later, picks up an upgrade flag that was not yet set when
        // onStart first read the state.
        checkVersionLater(3000);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        handle = bundle.getInt("handle", 0);
    }

    private void onClickFirmware() {
        // Acts only while the label shows the upgrade-available text, so clicks on the version,
        // failure or started texts do nothing.
        if (tvFirmware.getText().toString().equals(getString(R.string.htchp_version_check_true))) {
            int errNo = CLib.ClCommUdpPermitStmUpgrade(handle);
            if (errNo == 0) {
                tvFirmware.setText(getString(R.string.htchp_firmware_update_begin));
                tvFirmware.setTextColor(main_color);
                tvFirmware.setClickable(false);
            } else {
                // After a refused permit the label no longer matches the upgrade-available text,
                // so further taps are ignored until initView rewrites it.
                tvFirmware.setText(getString(R.string.htchp_firmware_update_fail));
                tvFirmware.setTextColor(this.getResources().getColor(R.color.red));
            }
        }
    }

    /**
     * Events arrive by numeric id; every id other than the two below is ignored.
     */
    @Override
    protected void CallbackHandler(int id, int result, int arg1) {
        switch (id) {
        case 1298: // firmware update failed
            tvFirmware.setText(getString(R.string.htchp_firmware_update_fail));
            tvFirmware.setTextColor(this.getResources().getColor(R.color.red));
            break;
        case 1297: // firmware update started
            tvFirmware.setText(getString(R.string.htchp_firmware_update_begin));
            tvFirmware.setTextColor(this.getResources().getColor(R.color.dark));
            AlertToast.showAlertCenter(this, getString(R.string.htchp_firmware_update_begin));
            // The page closes as soon as the upgrade has started, after the centred toast is
            // shown.
            finish();
            break;
        default:
            break;
        }
    }
}
