/*
 * Wraps a fixed 80dp CircleTaskProgress, optionally with a white percentage label under it, in a
 * dialog whose progress can be set from any thread. setProgress posts the value as a message's
 * what field. The handler then applies it to the ring and label on the looper of the thread that
 * built the dialog. The label is created during construction, so the constructor used decides
 * whether it exists.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class CustomCircleTaskProgressDialog extends Dialog {
    private Context mContext;
    CircleTaskProgress circleTaskProgress;
    TextView tvProgressMsg;
    /**
     * Created without a looper argument, so it binds to the constructing thread's looper, and that
     * thread must have one.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int pre = msg.what;
            circleTaskProgress.setProgress(pre);
            // the text view only exists if enabled before initDialog ran
            if(isShowProgMsg && tvProgressMsg != null){
                tvProgressMsg.setText(pre+"%");
            }
        }
    };
    /**
     * Only the two-argument constructor sets this before initDialog runs.
     */
    boolean  isShowProgMsg;
    public CustomCircleTaskProgressDialog(Context context) {
        super(context, R.style.ProgressDarkDialog);
        this.mContext = context;
        initDialog();
    }

    public CustomCircleTaskProgressDialog(Context context, boolean isShowProgMsg) {
        super(context, R.style.ProgressDarkDialog);
        this.mContext = context;
        this.isShowProgMsg = isShowProgMsg;
        initDialog();
    }

    public CustomCircleTaskProgressDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        initDialog();
    }

    @Override
    public void show() {
        super.show();
    }

    private void initDialog() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout llContent = new LinearLayout(getContext());
        llContent.setOrientation(LinearLayout.VERTICAL);
        llContent.setGravity(Gravity.CENTER);
        // Passing the size to the constructor makes the ring ignore the layout's measure specs.
        circleTaskProgress = new CircleTaskProgress(getContext(),MyUtils.dip2px(mContext,80),MyUtils.dip2px(mContext,80));
        llContent.addView(circleTaskProgress, params);
        if(isShowProgMsg){
            tvProgressMsg = new TextView(getContext());
            tvProgressMsg.setTextColor(Color.WHITE);
            llContent.addView(tvProgressMsg, params);
        }
        setContentView(llContent);
    }

    /**
     * Only the handler reads this flag afterwards; calling this does not create the label.
     */
    public  void setProgMsgShow(boolean isShowProgMsg){
        this.isShowProgMsg =isShowProgMsg;
    }

    public  void setProgress(int pre){
        // The percentage travels as Message.what, so passing 45 fills 45% of the ring and shows
        // "45%".
        handler.sendEmptyMessage(pre);
    }
}
