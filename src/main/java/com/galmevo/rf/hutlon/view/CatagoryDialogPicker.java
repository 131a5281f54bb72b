/*
 * A modal dialog that lets the user pick one string from a list the caller supplies, shown on a
 * WheelView, and reports the choice through OnCatagorySelectListener. The caller fills the list
 * with setItems, and can preselect a value with setSelection, before the dialog is first shown,
 * because onCreate hands both to the wheel only once, through initData. The wheel's onSelected
 * callback keeps mSelectItem current. The confirm button passes that value to the listener, and
 * either button dismisses the dialog.
 */
package com.galmevo.rf.hutlon.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class CatagoryDialogPicker extends Dialog implements View.OnClickListener  {



    private Button mBtnCancel;
    private Button mBtnSure;
    private List<String> mCatagoryList = new ArrayList<>();
    private OnCatagorySelectListener mListener = null;
    /**
     * The current choice. It starts as the value from setSelection and is overwritten on each
     * wheel selection, so confirm reports whatever the wheel reported last.
     */
    String mSelectItem = "";

    public CatagoryDialogPicker(Context context) {
        super(context, R.style.date_picker_dialog);
    }

    public CatagoryDialogPicker(Context context, int theme) {
        super(context, theme);
    }

    private WheelView mWvCatagory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This has to run before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE); // 隐藏掉标题
        setContentView(R.layout.dialog_catagory_picker_htl);
        mWvCatagory = (WheelView) findViewById(R.id.wv_dialog_catagory);
        mBtnSure = (Button) findViewById(R.id.btn_dialog_sure);
        mBtnCancel = (Button) findViewById(R.id.btn_dialog_cancels);
        mBtnSure.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText(R.string.history_category);

        initData();
        // Neither a touch outside nor the Back key closes the dialog, so it can only be closed
        // with one of the two buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false); // 按返回键是否能取消
    }

    /** 显示对话框 **/
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        Resources res = getContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int w = dm.widthPixels;
        // The dialog takes 80% of the screen width, so a 1080 px wide screen gives 864 px, and the
        // wheel is then stretched to that same width.
        wl.width = (int) (w * 0.8f);
        wl.alpha = 0.95f;

        window.setAttributes(wl);

        // This runs after super.show() because the first show triggers onCreate, which is where
        // mWvCatagory is found.
        setWheelViewWidth(wl.width);
    }

    private void setWheelViewWidth(int width) {
        ViewGroup.LayoutParams lp = mWvCatagory.getLayoutParams();
        lp.width = width;
        mWvCatagory.setLayoutParams(lp);
    }

    public void setSelection(String item)
    {
        this.mSelectItem = item;
    }

    private void initData() {
        mWvCatagory.setOffset(1);
        mWvCatagory.setItems(mCatagoryList);
       // An empty or unknown preselection makes indexOf return -1, so the wheel falls back to the
       // first entry.
       int pos=  mCatagoryList.indexOf(mSelectItem);
       if(pos == -1)
       {
           pos = 0;
       }
        mWvCatagory.setSeletion(pos);

        setListener();
    }


    public void setCatagoryListener(OnCatagorySelectListener dateSelectListener) {
        mListener = dateSelectListener;
    }


    /**
     * Replaces the list contents, and null or empty input leaves the list empty. Call it before
     * the first show, because initData reads the list only in onCreate.
     */
    public void setItems(String... items)
    {
        mCatagoryList.clear();
        if(items != null && items.length > 0)
        {
            for(String item:items)
            {
                mCatagoryList.add(item);
            }
        }
    }

    private void setListener() {

        mWvCatagory.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                mSelectItem = item;
            }
        });


    }


    @Override
    public void onClick(View v) {
        // Only the confirm button notifies the listener. The cancel button, like any other click,
        // just dismisses the dialog.
        if (v.getId() == R.id.btn_dialog_sure) {

            if (mListener != null) {
                mListener.onSelect(mSelectItem);
            }

        }


        dismiss();

    }

    public interface OnCatagorySelectListener {
        void onSelect(String Catagory);
    }

}
