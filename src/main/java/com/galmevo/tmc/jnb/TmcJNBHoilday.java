/*
 * Opens a titled screen on the shared list page layout, with no list data or adapter set up.
 */
package com.galmevo.tmc.jnb;

import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class TmcJNBHoilday extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eplug_page_list);
        setTitleVisibility(true);
        setTitle("\u5047\u671f\u8bbe\u7f6e");
        
    }
    
}
