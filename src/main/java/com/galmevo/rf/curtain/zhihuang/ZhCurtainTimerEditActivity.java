/*
 * Lets the user edit or add one timer for a curtain motor device: a start time, a set of repeat
 * weekdays and a target position percentage. onCreate reads the device handle and timer id from
 * the Intent. Each onResume looks the device up as a Slave or a DevInfo, finds the timer by id or
 * creates a new one, copies its fields into working fields and shows them. The time dialog, the
 * week dialog, the week view and the seek bar change only those working fields. The save button
 * writes them into the timer, calls modify and returns the result to the caller.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtZhMotor;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.HorizontalProgressTextSeekbar;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Iterator;

public class ZhCurtainTimerEditActivity extends BaseActivity {
    /**
     * Device handle from the Intent; it is used to look up either a Slave or a DevInfo and is
     * passed to modify.
     */
    int mHandle;
    /**
     * An id of 0 (also the default when the extra is absent) means no stored timer is requested,
     * so a new one is created.
     */
    private int     mTimerId;
    /**
     * Timer being edited; it stays null when the device or its timer list cannot be resolved, and
     * save then only shows a failure toast.
     */
    CommTimerExtZhMotor mTimer;
    /**
     * Working hour, minute, weekday mask and position; they reach mTimer only in getTimerInfo,
     * when save is pressed.
     */
    int     mHour;
    int     mMin;
    /**
     * Weekday bitmask with bit i for day i counted from Sunday (bit 0) to Saturday (bit 6), so 127
     * means every day.
     */
    int     mTmpWeek;
    int     mProgress = 0;
    /**
     * Set when no stored timer matched, which makes a successful save put the timer's fields into
     * the result Intent.
     */
    boolean isAddNew = false;
    /**
     * 0 when the handle resolved to a Slave, 1 when it resolved to a DevInfo; modify receives it
     * to tell the two apart.
     */
    int mDevType = 0;

    private RelativeLayout mTimeLayout;
    private RelativeLayout mRepeatLayout;
    TextView mTvTime;
    private TextView mTvRepeat;
    TextView mTvProgress;
    HorizontalProgressTextSeekbar mSbSeek;
    private WeekSelectView mWeekSelView;
    /**
     * Timer list of the resolved device, searched by findTimerById.
     */
    private ArrayList<CommTimer> mCommTimers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extras first, so mHandle and mTimerId are set before the layout and any later
        // lookup.
        getIntentData();
        setContentView(R.layout.activity_curtain_timer_edit);
    }


    /**
     * 获取Intent携带过来的数据
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mHandle = bundle.getInt("handle", 0);
            mTimerId = bundle.getInt("TimerId",0);
        }
    }


    /**
     * 添加保存按钮
     */
    private void addTitleBtn() {
        cleranTitleButton();
        addTitleButton(getString(R.string.common_save), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mTimer is null only if initTimerData returned early because the device or its
                // comm_timer was missing.
                if (mTimer == null) {
                    AlertToast.showAlert(ZhCurtainTimerEditActivity.this, getString(com.galmevo.airplug.R.string.common_fail));
                    return;
                }
                // Copies the working values into the timer before modify sends it together with
                // the device type.
                getTimerInfo();
                Log.Activity.d("mTimer.hour:"+mTimer.hour);
                Log.Activity.d("mTimer.min:"+mTimer.min);
                Log.Activity.d("mTimer.week:"+Integer.toBinaryString(mTimer.week));
                Log.Activity.d("mTimer.location:"+mTimer.location);
                Log.Activity.d("mTimer mDevType:"+mDevType);
                int ret = mTimer.modify(mHandle,mDevType);
                // Only a return of 0 counts as success; any other value shows a toast and keeps
                // the screen open.
                if (ret == 0) {
                    Intent intent = new Intent();
                    // An edited timer returns RESULT_OK with an empty Intent, while a new one also
                    // carries its id, time, week mask and location as extras.
                    if(isAddNew){
                        intent.putExtra("TimerId", mTimer.id);
                        intent.putExtra("IsAddNew", true);
                        intent.putExtra("Hour", mTimer.hour);
                        intent.putExtra("Min", mTimer.min);
                        intent.putExtra("Week", mTimer.week);
                        intent.putExtra("Location", mTimer.location);
                    }
                    ZhCurtainTimerEditActivity.this.setResult(RESULT_OK, intent);
                    finish();
                } else {
                    AlertToast.showAlert(ZhCurtainTimerEditActivity.this, getString(com.galmevo.airplug.R.string.common_fail));
                }
            }
        });
    }

    /**
     * 获取定时的信息
     */
    final void getTimerInfo() {
        // Narrowing casts to byte: hours 0–23, minutes 0–59 and week masks 0–127 from the pickers
        // all fit in a signed byte.
        mTimer.hour = (byte) mHour;
        mTimer.min = (byte) mMin;
        mTimer.week = (byte) mTmpWeek;
        mTimer.location = (byte) mProgress;
    }

    @Override
    protected void initSubView() {
        setTitle(R.string.curtain_page_timer_edit);
        addTitleBtn();
        mTvTime = (TextView) findViewById(R.id.tv_curtain_timer_edit_time);
        mTvRepeat = (TextView) findViewById(R.id.tv_curtain_timer_edit_repeat);
        mTvProgress = (TextView)findViewById(R.id.tv_curtain_timer_edit_progress);
        mTimeLayout = (RelativeLayout) findViewById(R.id.rl_curtain_timer_edit_time);
        mRepeatLayout = (RelativeLayout) findViewById(R.id.rl_curtain_timer_edit_repeat);
        mWeekSelView = (WeekSelectView) findViewById(R.id.curtain_timer_edit_weekSelectView);
        // Only the time row is routed to baseViewOnClickListerCallBack here; weekday changes come
        // from the week view's listener.
        setSubViewOnClickListener(mTimeLayout);
        mWeekSelView.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {
            @Override
            public void weekChangeLister(WeekSelectView view,int week) {
                // Week view edits update the working mask straight away, so save uses them without
                // opening the dialog.
                mTmpWeek = week;
            }
        });
        mSbSeek = (HorizontalProgressTextSeekbar) findViewById(R.id.sb_curtain_timer_edit_seek);
        mSbSeek.setThumbStroke(2, 0x12000000);
        mSbSeek.setBackgroudShape(main_color, main_color);
        mSbSeek.setShadowX(-2);
        mSbSeek.setShadowY(6);
        mSbSeek.setProgressChangedListener(new HorizontalProgressTextSeekbar.CustomHSeekBarProgressListener() {
            @Override
            public void seekBarProgressListener(int progress) {
                // While dragging, only the label shows the value from getRoundTenPercent, and
                // mProgress stays unchanged.
                int roundProgres = ZhCurtainDevUtils.getRoundTenPercent(progress);
                mTvProgress.setText(roundProgres + "%");
            }
        });
        mSbSeek.setProgressChangeFinishListener(new HorizontalProgressTextSeekbar.CustomHSeekBarProgressListener() {
            @Override
            public void seekBarProgressListener(int progress) {
                final int roundProgres = ZhCurtainDevUtils.getRoundTenPercent(progress);
                // Posting queues the snap to the adjusted value until this listener has returned,
                // instead of resetting progress inside the seek bar's own callback.
                mSbSeek.post(new Runnable() {
                    @Override
                    public void run() {
                        mSbSeek.setProgress(roundProgres);
                    }
                });
                mTvProgress.setText(roundProgres + "%");
                // mProgress is set only when the drag finishes, so the saved location is always
                // the adjusted value.
                mProgress = roundProgres;
            }
        });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        switch (v.getId()) {
            case R.id.rl_curtain_timer_edit_time:
                showTimeSelecDialog();
                break;
            case R.id.rl_curtain_timer_edit_repeat:
                showWeekDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads the working fields from mTimer, so picks that were not saved are
        // replaced by the timer's stored values.
        initTimerData();
        if (mTimer != null) {
            initUI();
        }
    }

    private void initTimerData() {
        // A Slave is tried first (mDevType 0); otherwise the handle is looked up as a DevInfo with
        // a UDP timer list (mDevType 1).
        Slave slave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
        if (slave != null) {
            if (slave.comm_timer == null) {
                // Returning early leaves mTimer as it was, so on the first resume it stays null
                // and initUI is skipped.
                return;
            }
            mDevType = 0;
            mCommTimers = slave.comm_timer.timers;
        } else {
            DevInfo dev = MyUtils.getDevByHandle(mHandle,isPhoneUser);
            if (dev == null || dev.com_udp_info == null || dev.com_udp_info.comm_timer == null) {
                return;
            }
            mDevType = 1;
            mCommTimers = dev.com_udp_info.comm_timer.timers;
        }

        if(mTimerId != 0) {
            mTimer = findTimerById(mTimerId);
        }
        // A new timer is also used when the id is 0, when no timer has that id, or when the match
        // is not a CommTimerExtZhMotor.
        if (mTimer == null) {
            isAddNew = true;
            mTimer = new CommTimerExtZhMotor((byte) 0);
        }

        // The working fields start from the timer's own values, which for a new timer are those
        // set by its constructor.
        if (mTimer != null) {
            mHour = mTimer.hour;
            mMin = mTimer.min;
            mTmpWeek = mTimer.week;
            mProgress = mTimer.location;
            Log.Activity.d("mTimerId:" + mTimerId);
            Log.Activity.d("handle:" + mHandle);
            Log.Activity.d("mTimer.id:" + mTimer.id);
            Log.Activity.d("mTimer.hour:" + mTimer.hour);
            Log.Activity.d("mTimer.min:" + mTimer.min);
            Log.Activity.d("mTimer.hour:" + mTimer.week);
            Log.Activity.d("mTimer.location:" + mTimer.location);
        }

    }

    private void initUI() {
        // Both fields are padded to two digits, so hour 7 and minute 5 show as "07:05".
        mTvTime.setText(String.format("%02d:%02d", mTimer.hour, mTimer.min));
        getRepeatDesc();
        mTvProgress.setText(mTimer.location+"%");
        mSbSeek.setProgress(mTimer.location);
    }

    /**
     * Linear scan returning the first timer with the id that is also a CommTimerExtZhMotor, or
     * null when the list is null or nothing matches.
     */
    private CommTimerExtZhMotor findTimerById(int id) {
        if (mCommTimers != null) {
            Iterator<CommTimer> iter = mCommTimers.iterator();
            while (iter.hasNext()) {
                CommTimer ct = iter.next();
                if (ct.id == id && ct instanceof CommTimerExtZhMotor) {
                    return (CommTimerExtZhMotor) ct;
                }
            }
        }
        return null;
    }

    /**
     * Builds "00" to "23"; each item's index equals its hour, so indexes and hours can be swapped
     * with no offset.
     */
    private StringWheelAdapter getHourAdapter() {
        ArrayList<String> data = new ArrayList<String>();

        for(int i=0; i<24; ++i) {
            data.add(String.format("%02d", i));
        }

        return new StringWheelAdapter(data, 0);
    }

    /**
     * Builds "00" to "59", where again the index equals the minute.
     */
    private StringWheelAdapter getMinAdapter() {
        ArrayList<String> data = new ArrayList<String>();

        for(int i=0; i<60; ++i) {
            data.add(String.format("%02d", i));
        }

        return new StringWheelAdapter(data, 0);
    }

    private void showTimeSelecDialog() {
        final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);

        attach.initWheelVisibleItems(5);

        attach.wheel1.setVisibility(View.VISIBLE);
        attach.wheel1.setCyclic(false);
        attach.wheel1.setAdapter(getHourAdapter());
        attach.wheel1.setLabel(getString(R.string.timeformat_hour));

        attach.wheel2.setVisibility(View.VISIBLE);
        attach.wheel2.setCyclic(false);
        attach.wheel2.setAdapter(getMinAdapter());
        attach.wheel2.setLabel(getString(R.string.timeformat_min));

        attach.setFillFull(this);

        String title = getString(R.string.curtain_timer_sel_title);
        // The wheels start at the stored timer time, not at mHour/mMin, so an unsaved earlier pick
        // is not shown when the dialog reopens.
        attach.wheel1.setCurrentItem(mTimer.hour);
        attach.wheel2.setCurrentItem(mTimer.min);
        final CustomSlidDialog dialog = CustomSlidDialog.wheelDialog(this, attach);
        dialog.setTitle(title);
        dialog.setPositiveButtonBg(R.drawable.selector_rect_press_gray);
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The chosen index is the value itself, because both adapters start at 0 with step
                // 1.
                mHour = attach.wheel1.getCurrentItems();
                mMin = attach.wheel2.getCurrentItems();
                mTvTime.setText(String.format("%02d:%02d", mHour, mMin));
            }
        });
        dialog.setNegativeButtonBg(R.drawable.selector_rect_press_gray);
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog, leaving mHour and mMin as they were.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @SuppressLint("InflateParams")
    private void showWeekDialog() {

        final CustomSlidDialog dialog = CustomSlidDialog.weekSelectDialog(this);
        dialog.setTitleTextColor(getResources().getColor(R.color.main_color));
        dialog.setTitleLineColor(getResources().getColor(R.color.main_color));
        dialog.setTitleBackgroundColor(getResources().getColor(R.color.background_light_10));
        View weekLayout = LayoutInflater.from(this).inflate(R.layout.timer_week_grid_selector, null);
        setWeekSelectorWhiteStyle(weekLayout);
        dialog.setContentViewOnly(weekLayout);
        // The order of these ids must match WeekBtTags, because button i is tagged with
        // WeekBtTags.values()[i].
        int[] weekBtnIds = { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur, R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day,
                R.id.ok_container, R.id.cancel_container };
        final ArrayList<View> list = new ArrayList<View>();
        for (int i = 0; i < weekBtnIds.length; ++i) {
            View weekBtn = weekLayout.findViewById(weekBtnIds[i]);
            list.add(weekBtn);
            weekBtn.setTag(WeekBtTags.values()[i]);
            // Only the seven day buttons mirror mask bits; the all-day, OK and cancel buttons keep
            // their default state.
            if (i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal()) {
                // For example, mTmpWeek 34 (binary 0100010) selects Monday (bit 1) and Friday (bit
                // 5).
                if ((mTmpWeek & (1 << i)) > 0) {
                    weekBtn.setSelected(true);
                }else {
                    weekBtn.setSelected(false);
                }
            }
            weekBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeekBtTags tag = (WeekBtTags) v.getTag();
                    switch (tag) {
                        case WEEK_BT_ALL_DAY:
                            // All-day toggles every day: from 34 it selects all seven buttons and
                            // sets 127, and pressing it again clears them and sets 0.
                            for (int i = 0; i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); ++i) {
                                list.get(i).setSelected(mTmpWeek != 127);
                            }
                            mTmpWeek = (mTmpWeek != 127) ? 127 : 0;
                            break;
                        case WEEK_BT_OK:
                            // OK keeps the edited mask and refreshes the week view; mTimer.week is
                            // not written until save.
                            dialog.dismiss();
                            getRepeatDesc();
                            break;
                        case WEEK_BT_CANCEL:
                            // Cancel resets the mask to the stored timer's week, which also drops
                            // changes made earlier through the week view.
                            mTmpWeek = mTimer.week;
                            dialog.dismiss();
                            getRepeatDesc();
                            break;
                        default:
                            // Flips the tapped day button, then sets or clears the matching bit,
                            // since a day's ordinal is also its bit position.
                            v.setSelected(v.isSelected() ? false : true);
                            if (v.isSelected()) {
                                mTmpWeek |= (1 << tag.ordinal());
                            }else {
                                // Subtracting the bit from 127 builds a seven-bit clear mask: 34 &
                                // (127 - 2) = 34 & 125 = 32, leaving only Friday.
                                mTmpWeek &= (127 - (1 << tag.ordinal()));
                            }
                            break;
                    }
                }
            });
        }
        dialog.show();
    }

    /**
     * Changes the inflated week layout to a white background, gray button backgrounds and
     * main-color OK/cancel text.
     */
    private void setWeekSelectorWhiteStyle(View weekLayout) {
        weekLayout.setBackgroundColor(getResources().getColor(R.color.white));
        ((RelativeLayout) weekLayout.findViewById(R.id.cancel_container)).setBackgroundResource(R.drawable.selector_rect_press_gray);
        ((TextView) weekLayout.findViewById(R.id.bt_cancel)).setTextColor(getResources().getColor(R.color.main_color));
        ((RelativeLayout) weekLayout.findViewById(R.id.ok_container)).setBackgroundResource(R.drawable.selector_rect_press_gray);
        ((TextView) weekLayout.findViewById(R.id.bt_ok)).setTextColor(getResources().getColor(R.color.main_color));

        int[] weekBtnIds = { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur, R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day};
        for (int i = 0; i < weekBtnIds.length; ++i) {
            ((Button) weekLayout.findViewById(weekBtnIds[i])).setBackgroundResource(R.drawable.week_bt_bg_gray);
            ((Button) weekLayout.findViewById(weekBtnIds[i])).setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Pushes the working mask into the week view, which draws the selected days.
     */
    final void getRepeatDesc() {
        mWeekSelView.setWeek(mTmpWeek);
    }

    @Override
    protected void CallbackHandler(int cbtype,int cmd, int p1) {
        super.CallbackHandler(cbtype, cmd, p1);
        // For the listed callback types it rebuilds the device info, as a virtual DevInfo for a
        // Slave or a looked-up DevInfo otherwise, and passes it to checkStatus.
        switch(cbtype) {
            case 1:
            case 2:
            case 3:
            case 11:
                Slave slave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
                DevInfo devInfo =  slave != null ? DevInfo.buildRFSlaveVirtualDevInfo(mHandle, slave.dev_info)
                        : MyUtils.getDevByHandle(mHandle,isPhoneUser);
                checkStatus(cbtype, cmd, devInfo);
            break;
            case 2004:
                // Callback type 2004 shows the timer-conflict message.
                AlertToast.showAlert(this, getString(R.string.common_timer_conflict));
            break;
        }
    }

    /**
     * The first seven ordinals are weekday bit positions from Sunday; the other three tag the
     * all-day, OK and cancel buttons.
     */
    enum WeekBtTags {
        WEEK_BT_SUN,
        WEEK_BT_MON,
        WEEK_BT_TUES,
        WEEK_BT_WED,
        WEEK_BT_THUR,
        WEEK_BT_FRI,
        WEEK_BT_SAT,
        WEEK_BT_ALL_DAY,
        WEEK_BT_OK,
        WEEK_BT_CANCEL,
    }
}
