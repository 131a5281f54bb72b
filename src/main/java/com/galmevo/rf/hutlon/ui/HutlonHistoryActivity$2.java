package com.galmevo.rf.hutlon.ui;

import com.galmevo.rf.hutlon.view.CatagoryDialogPicker;

class HutlonHistoryActivity$2 implements com.galmevo.rf.hutlon.view.CatagoryDialogPicker.OnCatagorySelectListener {
    final HutlonHistoryActivity activity;
    
    HutlonHistoryActivity$2(final HutlonHistoryActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onSelect(final String category) {
        this.activity.historyCategoryTv.setText(category);
        this.activity.historyCategoryTv.setTextColor(this.activity.main_color);
        // Linear search for the chosen label. A label that is not in the array leaves i equal to
        // categoryName.length.
        int i = 0;
        while (i < this.activity.categoryName.length && !category.equals(this.activity.categoryName[i])) {
            ++i;
        }
        this.activity.mCurFilterCatagory = String.valueOf(i);
        this.activity.doFilter();
    }
}
