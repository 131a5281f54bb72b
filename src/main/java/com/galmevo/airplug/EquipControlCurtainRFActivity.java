/*
 * Shows an RF curtain as two image panels that slide apart, and drives it with open, stop and
 * close commands sent through CLib. A click records key_id and sends the command. A later callback
 * of type 626 runs refreshFSM, which uses key_id and the STOP, OPENING or CLOSING status to
 * animate the panels and to estimate the position from elapsed time. getEqData reads the reported
 * position and the travel time from the Equipment. The first animated move schedules one more
 * getEqData five seconds later, which compares the position with first_offset.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Equipment;
import com.ixnezo.view.AlertToast;

public class EquipControlCurtainRFActivity extends BaseActivity {
    /**
     * Read from the launching intent and stays 0 if there are no extras; it is looked up on every
     * refresh and sent with every command.
     */
    private int eq_handle = 0;
    private Bundle Extras;
    private Equipment eq = null;
    /**
     * State used by refreshFSM; it starts at 0, which matches no case, until getEqData sets it to
     * STOP.
     */
    private int status = 0;
    private final int STOP = 1;
    private final int OPENING = 2;
    private final int CLOSING = 3;
    /**
     * Position reported before the control timer fired; the delayed refresh compares the new
     * position against it.
     */
    private int first_offset = 0;
    /**
     * Full travel time in seconds, as refreshFSM and moveCurtain use it; 0 makes refreshFSM do
     * nothing.
     */
    private int open_all_time = 0;
    /**
     * Set by the delayed runnable in moveCurtain and never cleared in this class, so later
     * animated moves schedule no further refresh.
     */
    boolean start_control_timer = false;

    private boolean isFirstCheck = true;

    private ImageView img_bg;
    private ImageView img_bg_left;
    private ImageView img_bg_right;
    private View view_open;
    private View view_stop;
    private View view_close;
    private TextView txt_open;
    private TextView txt_stop;
    private TextView txt_close;
    /**
     * Holds the reported position in getEqData but the elapsed-time step in refreshFSM.
     */
    private int dur_offset = 0;
    /**
     * Displayed position, from 0 when closed to 100 when fully open; it is the start point of
     * every animation.
     */
    private int last_offset = 0;
    /**
     * Time in milliseconds from which refreshFSM measures how far the current motion has gone.
     */
    private long begin_time = 0;

    @Override
    protected void initSubView() {
        img_bg = (ImageView) findViewById(R.id.imageView_curtain_bg);
        img_bg_left = (ImageView) findViewById(R.id.imageView_curtain_left);
        img_bg_right = (ImageView) findViewById(R.id.imageView_curtain_right);
        view_open = findViewById(R.id.RelativeLayout_curtain_open);
        view_stop = findViewById(R.id.RelativeLayout_curtain_stop);
        view_close = findViewById(R.id.RelativeLayout_curtain_close);
        txt_open = (TextView) findViewById(R.id.text_curtain_open);
        txt_stop = (TextView) findViewById(R.id.text_curtain_stop);
        txt_close = (TextView) findViewById(R.id.text_curtain_close);
        setSubViewOnClickListener(view_open);
        setSubViewOnClickListener(view_close);
        setSubViewOnClickListener(view_stop);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if (null != v) {
            int id = v.getId();//获取当前点击view的id
            if (id == R.id.RelativeLayout_curtain_open) {
                ClickOpen(v);
            } else if (id == R.id.RelativeLayout_curtain_close) {
                ClickClose(v);
            } else if (id == R.id.RelativeLayout_curtain_stop) {
                ClickStop(v);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_control_curtain_rf);

        Intent intent = getIntent();
        Extras = intent.getExtras();
        if (Extras != null) {
            // getEqData shows the common error alert whenever the lookup returns null.
            eq_handle = Extras.getInt("eq_handle", 0);
        }

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the page becomes visible, so the panels are resynced from the device.
        getEqData();
    }

    private void initViews() {
        view_open.setBackgroundResource(R.drawable.broad_btn_circle_learned_selector);
        txt_open.setTextColor(getResources().getColor(R.color.main_color));
        view_stop.setBackgroundResource(R.drawable.broad_btn_circle_learned_selector);
        txt_stop.setTextColor(getResources().getColor(R.color.main_color));
        view_close.setBackgroundResource(R.drawable.broad_btn_circle_learned_selector);
        txt_close.setTextColor(getResources().getColor(R.color.main_color));
    }

    final void getEqData() {
        eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
        if (eq == null) {
            AlertToast.showAlert(this, getString(R.string.common_err));
        } else {
            this.setTitle(eq.name);
            // group_state is used as the position percentage and group_num as the full travel
            // time.
            dur_offset = eq.group_state;
            open_all_time = eq.group_num;
            // Once the five-second timer from moveCurtain has fired, a refresh only checks whether
            // the device reported a new position, and resyncs last_offset and status only if not.
            if (start_control_timer) {
                // position unchanged after the control timer: the curtain did not move
                if (first_offset == dur_offset) {
                    AlertToast.showAlert(this, getString(R.string.eq_curtain_rf_return));
                    // A zero-length move snaps both panels to the reported position and resets the
                    // machine to STOP.
                    moveCurtain(dur_offset, dur_offset, true);
                    status = STOP;
                    last_offset = dur_offset;
                }
            } else {
                // On the first refresh, remember the reported position and move the panels there
                // in 20 ms, for example from 0 to a reported 60.
                first_offset = dur_offset;
                moveCurtain(last_offset, dur_offset, true);
                status = STOP;
                last_offset = dur_offset;
            }
        }
    }

    @Override
    protected void CallbackHandler(int type, int obj, int value) {
        super.CallbackHandler(type, obj, value);
        switch (type) {
            // Type 626 advances the state machine; 627 only reports a failed control and leaves
            // status and panels unchanged.
            case 626:
                refreshFSM();
                break;
            case 627:
                AlertToast.showAlert(this, getString(R.string.eq_ctrl_fail));
                break;
        }
    }

    /**
     * Last pressed button: 1 open, 2 close, 3 stop. Before any click it is 0, which refreshFSM
     * treats like open when stopped or closing.
     */
    private int key_id;

    private void refreshFSM() {
        // Positions above 100 are not animated, and the check-before alert is shown only once per
        // activity instance.
        if (first_offset > 100) {
            if (isFirstCheck) {
                AlertToast.showAlert(this, getString(R.string.eq_curtain_rf_check_before));
                isFirstCheck = false;
            }
            return;
        } else {
            // Also keeps the divisions by open_all_time * 10 in the OPENING and CLOSING branches
            // from dividing by zero.
            if (open_all_time == 0) return;
        }

        switch (status) {
            case STOP:
                // Stop while stopped does nothing; close starts a full close unless already at 0;
                // open starts a full open unless already at 100.
                if (key_id == 3) {
                } else if (key_id == 2) {
                    if (last_offset != 0) {
                        moveCurtain(last_offset, 0, false);
                        begin_time = System.currentTimeMillis();
                        status = CLOSING;
                    }
                } else {
                    if (last_offset < 100) {
                        moveCurtain(last_offset, 100, false);
                        begin_time = System.currentTimeMillis();
                        status = OPENING;
                    }
                }
                break;
            case OPENING:
                // A full 100 percent takes open_all_time * 1000 ms, so elapsed ms / (open_all_time
                // * 10) is the percent travelled. For example, 20 and 4000 ms give 4000 / 200 =
                // 20, and 30 becomes 50; integer division drops partial percents.
                dur_offset = (int) ((System.currentTimeMillis() - begin_time) / (open_all_time * 10));
                last_offset += dur_offset;
                if (last_offset >= 100) last_offset = 100;
                // Restart the clock so that a later refresh credits only the time after this
                // point.
                begin_time = System.currentTimeMillis();
                // Stop freezes the panels at the estimate; close snaps to it and then animates to
                // 0; open while opening changes nothing.
                if (key_id == 3) {
                    moveCurtain(last_offset, last_offset, true);
                    status = STOP;
                } else if (key_id == 2) {
                    moveCurtain(last_offset, last_offset, true);
                    moveCurtain(last_offset, 0, false);
                    status = CLOSING;
                }
                break;
            case CLOSING:
                dur_offset = (int) ((System.currentTimeMillis() - begin_time) / (open_all_time * 10));
                // Same estimate as in OPENING, but subtracted and clamped at 0.
                last_offset -= dur_offset;
                if (last_offset < 0) last_offset = 0;
                begin_time = System.currentTimeMillis();
                if (key_id == 3) {
                    moveCurtain(last_offset, last_offset, true);
                    status = STOP;
                } else if (key_id == 2) {
                    // already closing
                } else {
                    // Open while closing snaps to the estimate and then animates toward 100.
                    moveCurtain(last_offset, last_offset, true);
                    moveCurtain(last_offset, 100, false);
                    status = OPENING;
                }
                break;
        }
    }

    public static final int MAX_OFFSET = 100;

    /**
     * Clamps both offsets to 0..MAX_OFFSET and turns them into fractions of each panel's own
     * width; the left panel moves left and the right one moves right. flag true jumps there in 20
     * ms, and false animates over the travel time.
     */
    protected void moveCurtain(int fromYDelta, int toYDelta, boolean flag) {
        // Only an animated move made before the timer fires arms it; the timer then calls
        // getEqData with start_control_timer set.
        if (start_control_timer == false && flag == false) {
            // Bound to the calling thread's looper, so the runnable runs on that thread five
            // seconds later.
            Handler refresh_h = new Handler();
            refresh_h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    start_control_timer = true;
                    getEqData();
                }
            }, 5 * 1000);
        }

        if (fromYDelta > MAX_OFFSET) {
            fromYDelta = MAX_OFFSET;
        } else if (fromYDelta < 0) {
            fromYDelta = 0;
        }

        if (toYDelta > MAX_OFFSET) {
            toYDelta = MAX_OFFSET;
        } else if (toYDelta < 0) {
            toYDelta = 0;
        }

        // An offset of 60 gives 0.6, which moves each panel by 60 percent of its width.
        float fromYDelta_rate = (float) fromYDelta / MAX_OFFSET;
        float toYDelta_rate = (float) toYDelta / MAX_OFFSET;

        AnimationSet animationSetLeft = new AnimationSet(true);
        AnimationSet animationSetRight = new AnimationSet(true);
        TranslateAnimation leftTransAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -fromYDelta_rate,
                TranslateAnimation.RELATIVE_TO_SELF, -toYDelta_rate,
                TranslateAnimation.RELATIVE_TO_SELF, 0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0F
        );

        TranslateAnimation rightTransAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fromYDelta_rate,
                TranslateAnimation.RELATIVE_TO_SELF, toYDelta_rate,
                TranslateAnimation.RELATIVE_TO_SELF, 0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0F
        );

        if (flag)//immedially
        {
            leftTransAnimation.setDuration(20);
            rightTransAnimation.setDuration(20);
        } else {
            // Travel times under 5 seconds get a fixed 5000 ms animation.
            if (open_all_time < 5) {
                leftTransAnimation.setDuration(5000);
                rightTransAnimation.setDuration(5000);
            } else {
                // The duration scales with the distance: 20 seconds from 30 to 100 gives 20 × 0.7
                // × 1000 = 14000 ms.
                float delta_rate = Math.abs(toYDelta_rate - fromYDelta_rate);
                leftTransAnimation.setDuration((long) (open_all_time * delta_rate * 1000));
                rightTransAnimation.setDuration((long) (open_all_time * delta_rate * 1000));
            }
        }

        animationSetLeft.addAnimation(leftTransAnimation);
        // Keeps the panels at their end position after the animation instead of snapping back.
        animationSetLeft.setFillAfter(true);
        animationSetRight.addAnimation(rightTransAnimation);
        animationSetRight.setFillAfter(true);

        img_bg_left.startAnimation(animationSetLeft);
        img_bg_right.startAnimation(animationSetRight);
    }

    public void ClickOpen(View view) {
        // key_id must be set before sending, because refreshFSM reads it when the callback
        // arrives; the command code equals key_id.
        key_id = 1;
        CLib.onClickCtrl(this, eq_handle, 1);
    }

    public void ClickStop(View view) {
        key_id = 3;
        CLib.onClickCtrl(this, eq_handle, 3);
    }

    public void ClickClose(View view) {
        key_id = 2;
        CLib.onClickCtrl(this, eq_handle, 2);
    }
}
