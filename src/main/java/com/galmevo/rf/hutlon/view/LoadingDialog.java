/*
 * Process-wide loading popup: one full-screen, transparent PopupWindow built on the first
 * getInstance call and reused by every later call. Its views are inflated with the application
 * context, and the tip text comes either from a remembered string resource or from text passed to
 * show.
 */
package com.galmevo.rf.hutlon.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class LoadingDialog {

    private static LoadingDialog _instance = null;

    private PopupWindow mPopupWindow = null;
    private View mPopupView = null;
    private Context mContext = null;
    private int mRidTips = R.string.sys_dev_logining;
    private TextView mTxtLoadingTip = null;

    private LoadingDialog(BaseActivity activity) {
        mContext = activity
                .getApplicationContext();
        mPopupView = View.inflate(mContext, R.layout.pop_loading, null);
        mTxtLoadingTip = (TextView) mPopupView.findViewById(R.id.TextView_pop_loading_text);
        // -1 for width and height means MATCH_PARENT; false makes the popup non-focusable.
        mPopupWindow = new PopupWindow(mPopupView, -1, -1, false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
    }

    /**
     * Once the instance exists, later activities passed here are ignored; the inner check stops
     * two threads from each creating an instance.
     */
    public static LoadingDialog getInstance(BaseActivity activity) {
        if (_instance == null) {
            synchronized (LoadingDialog.class) {
                if (_instance == null) {
                    _instance = new LoadingDialog(activity);
                }
            }
        }
        return _instance;
    }

    /**
     * Calls made while the popup is already showing are ignored, including the text update.
     */
    public void show(View parentView) {
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mTxtLoadingTip.setText(mContext.getString(mRidTips));
            mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Null or empty text shows an empty tip rather than the stored resource.
     */
    public void show(View parentView, String txt) {
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            if (!TextUtils.isEmpty(txt)) {
                mTxtLoadingTip.setText(txt);
            } else {
                mTxtLoadingTip.setText("");
            }

            mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Stores the resource so later show(View) calls reuse it, and updates the text at once, even
     * while the popup is showing.
     */
    public void setLoadingTxt(int rid) {
        if (mPopupWindow != null && mTxtLoadingTip != null) {
            mRidTips = rid;
            mTxtLoadingTip.setText(mContext.getString(mRidTips));
        }
    }

    public boolean isShowing() {
        return mPopupWindow != null ? mPopupWindow.isShowing() : false;
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
