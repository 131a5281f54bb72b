/*
 * Screen showing the page_ytlock_direct layout under a visible title bar with the
 * ytlock_more_menu_direct title.
 */
package com.galmevo.rf.lock.youtai;

import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class YtLockDirectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_ytlock_direct);
        this.setTitleVisibility(true);
        // The title comes from a string resource, so it follows the device language.
        this.setTitle(R.string.ytlock_more_menu_direct);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void initSubView() {
        super.initSubView();
    }
    
}
