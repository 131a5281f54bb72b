/*
 * Shows the screen for a failed QR-code scan: it loads its layout and sets the window title from
 * the full scan-QR-code string.
 */
package com.galmevo.airplug;

import android.os.Bundle;

public class ScanQrFailActivity extends BaseActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_fail);
        this.setTitle(this.getString(R.string.scan_qr_code_full));
    }
}
