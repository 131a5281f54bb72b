package com.galmevo.rf.hutlon.ui;

import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.DateDialogPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class HutlonHistoryActivity$1 implements com.galmevo.rf.hutlon.view.DateDialogPicker.OnDateSelectListener {
    final HutlonHistoryActivity activity;
    
    HutlonHistoryActivity$1(final HutlonHistoryActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onSelect(final Calendar c) {
        if (c == null) {
            this.activity.mFilterCalendar.setTimeInMillis(System.currentTimeMillis());
            this.activity.mCurFilterDate = "";
            this.activity.historyDateTv.setText(this.activity.getString(R.string.all));
        }
        else {
            this.activity.mFilterCalendar.setTime(c.getTime());
            // The format must match how the door adapter compares dates in the filter string. The
            // default locale is used for the digits.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            this.activity.mCurFilterDate = sdf.format(c.getTime());
            this.activity.historyDateTv.setText(this.activity.mCurFilterDate);
        }
        this.activity.historyDateTv.setTextColor(this.activity.main_color);
        this.activity.doFilter();
    }
}
