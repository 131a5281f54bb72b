/*
 * Shows the curtain-motor timers of one device, chosen by the "handle" extra, as a swipe list
 * where the user can add, edit, toggle and delete them. refreshDevAndTimers reads the timers from
 * the device objects (an RF slave when UserManager resolves the handle to one, else a Wi-Fi
 * DevInfo) into the static mTimers list, which refreshTimerList sorts and binds to the adapter.
 * Edit results arrive as an activity result or as a broadcast, and handleEditTimer applies them to
 * mTimers at once, setting isCacheWaitToRefresh until the command handler's doRefresh reloads from
 * the device. Deleted timers wait in mDelTimersCache so that a reload before the device catches up
 * does not show them again. Library callbacks reach CallbackHandler, where status messages reload
 * the list and message 2004 removes the last locally added timer.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtZhMotor;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 *  窗帘定时列表界面
 *
 */
public class ZhCurtainTimerListActivity extends BaseActivity {

    /**
     * Request code for the edit page; onActivityResult acts only on results that carry this code
     * together with RESULT_OK.
     */
    public static final int REQ_CODE_CURTAIN_EDIT_TIMER = 15003;
    /**
     * Broadcast action for edit results; the receiver registered in onCreate passes matching
     * intents to handleEditTimer, the same path that activity results take.
     */
    public static final String ACTION_CURTAIN_EDIT_TIMER = "ACTION_CURTAIN_EDIT_TIMER";

    /**
     * Passed to the command handler in onCreate as its refresh delay.
     */
    public static final int REFRESH_DELAY = 10000;

    /**
     * Device type passed to CommTimer.modify and del; refreshDevAndTimers sets TYPE_RF_DEV when
     * the handle resolves to a Slave and TYPE_WIFI_DEV otherwise.
     */
    public static final int TYPE_RF_DEV = 0;
    public static final int TYPE_WIFI_DEV = 1;

    /**
     * Limit checked before the edit page opens for a new timer, and the number shown in the
     * max-timer message.
     */
    public static final int CURTAIN_TIMER_MAX = 5;

    SwipeList mLvTimer;
    int mHandle;
    TimerListAdapter mAdapter;

    /**
     * Static, so every instance of this activity shares it; refreshDevAndTimers clears and refills
     * it in place, and the adapter holds this same list, so notifyDataSetChanged is enough to show
     * the new items.
     */
    public static ArrayList<CommTimer> mTimers = new ArrayList<>();

    /**防抖定时器删除缓存：解决删除的定时器，因dev对象未同步而在UI列表中闪现的问题**/
    ArrayList<CommTimer> mDelTimersCache = new ArrayList<>();

    /**
     * For an RF slave this is a virtual DevInfo built from the slave's dev_info rather than a
     * device from the device list.
     */
    private DevInfo mDev;
    /**
     * Timer source for refreshDevAndTimers and the first source in isReachMaxSize; in the Wi-Fi
     * branch it is reassigned only when com_udp_info exists, so otherwise it keeps the value from
     * an earlier call.
     */
    private CommTimerInfo mCommTimerInfo;
    /**
     * Last timer added locally by handleEditTimer; delDumpCacheTimer removes it from mTimers when
     * the device reports a conflict.
     */
    private CommTimerExtZhMotor mLastNewTimer;

    /**
     * Swipe width in pixels, the sum of the two slide container dimensions, applied to every row
     * in refreshTimerList.
     */
    private int mSlideWidth = 0;

    private Bundle mExtras;
    int mDevType = TYPE_RF_DEV;

    /**指示当前定时数据是否从缓存中获取*/
    boolean isCacheWaitToRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtraData must run first because the title button and the later refreshes all read
        // mHandle.
        getExtraData();
        setContentView(R.layout.timerlist);
        addTittleBtn();

        mCmdHandler.setRefreshDelayMs(REFRESH_DELAY);
        // The command handler waits 600 between commands, in the unit its setter names.
        mCmdHandler.setCmdDelayMs(600);

        // Registered here and unregistered in onDestroy, so edit broadcasts reach the page for its
        // whole lifetime, including while the edit page is in front.
        registerReceiver(broadcastReceiver, new IntentFilter(ACTION_CURTAIN_EDIT_TIMER));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the page, including when the edit page closes, so the list
        // reloads from the device.
        mCmdHandler.doRefreshNow();
        checkStatus(0, mHandle, mDev);
    }

    /**
     * Only "handle" is read, but the whole Bundle is kept and later reused as the base extras for
     * the edit page; without extras mHandle stays 0.
     */
    private void getExtraData() {
        mExtras = getIntent().getExtras();
        if (mExtras != null) {
            mHandle = mExtras.getInt("handle");
        }
    }

    /**
     * 添加顶部加号
     */
    private void addTittleBtn() {
        // Clears the title buttons first, so repeated calls leave a single plus button.
        cleranTitleButton();
        addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same limit check also runs in gotoTimerEditPage; here it only decides
                // whether to show the 3000 ms tip or open the page for a new timer.
                if (isReachMaxSize()) {
                    String msg = String.format(ZhCurtainTimerListActivity.this.getString(R.string.v3_board_max_timer), CURTAIN_TIMER_MAX);
                    AlertToast.showCenterTips(ZhCurtainTimerListActivity.this, msg, 3000);
                } else {
                    gotoTimerEditPage(0, 0, true);
                }
            }
        });
    }

    @Override
    protected void initSubView() {
        setTitle(getString(R.string.curtain_page_timer_list));
        mLvTimer = (SwipeList) findViewById(R.id.swipe_list);
        mSlideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
        // The two slide containers are the edit and delete areas revealed by a swipe, so their
        // widths add up to the full swipe distance.
        mSlideWidth += getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);


        //Empty View
        View emptyView=findViewById(R.id.rl_timer_empty_style_onoff);
        // Of the empty view's entries only the on/off style remains; the period entry and
        // separator are hidden, and the on/off entry is routed to baseViewOnClickListerCallBack by
        // setOnClickListner.
        findViewById(R.id.rl_timer_empty_style_period).setVisibility(View.GONE);
        findViewById(R.id.timer_empty_style_seperator).setVisibility(View.GONE);
        setOnClickListner(emptyView);

        ((LinearLayout) findViewById(R.id.ll_timer_page)).setBackgroundColor(0xFFF2F2F2);
        ((TextView) findViewById(R.id.timer_empty_title)).setTextColor(0xFF444444);
        ((TextView) findViewById(R.id.timer_empty_sub_title)).setTextColor(0xFF858585);
        ((TextView) findViewById(R.id.tv_timer_empty_style_onoff)).setTextColor(0xFF474747);
        ((TextView) findViewById(R.id.tv_timer_empty_style_period)).setTextColor(0xFF474747);
        ((TextView) findViewById(R.id.timer_empty_add_timer)).setTextColor(0xFF808080);
        findViewById(R.id.timer_empty_bottom_bar_line).setBackgroundColor(0xFFE5E5E5);
        findViewById(R.id.timer_empty_style_top_line).setBackgroundColor(0xFFE5E5E5);
        ((LinearLayout) findViewById(R.id.rl_timer_empty_style)).setBackgroundColor(0xFFFFFFFF);
        findViewById(R.id.timer_empty_style_seperator).setBackgroundColor(0xFFE5E5E5);
    }

    /**
     * Exactly one of the list and the empty panel is visible after each call.
     */
    final void showEmptyView(boolean isShow) {
        if (isShow) {
            mLvTimer.setVisibility(View.GONE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);
        } else {
            mLvTimer.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // Only the empty view's on/off entry is handled; it opens the edit page for a new timer
        // with tid 0 and style 0.
        switch (v.getId()) {
            case R.id.rl_timer_empty_style_onoff:
                gotoTimerEditPage(0, 0, true);
                break;
            default:
                break;
        }
    }

    /**
     * Checks three sources in order and returns true as soon as one reaches CURTAIN_TIMER_MAX: the
     * device timer info, then the cached object looked up again by handle, then the displayed
     * rows. In the first two only ids above 0 count; for example ids 1, 2, 0, 3, 4, 5 give five
     * valid timers, which returns true.
     */
    final boolean isReachMaxSize() {
        boolean isMaxSize = false;
        //优先判断 不通过库存的定时数据，判断是否到达最大数
        if (mCommTimerInfo != null && mCommTimerInfo.timers != null) {
            int validCount = 0;
            for (CommTimer timer : mCommTimerInfo.timers) {
                validCount = timer.id > 0 ? validCount + 1 : validCount;
            }
            if (validCount >= CURTAIN_TIMER_MAX) {
                return true;
            }
        }

        //若上面判断不出来，再尝试通过库存的定时数据，判断是否到达最大数
        Slave slave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
        CommTimerInfo comm_timer = null;
        if (slave != null) {
            comm_timer = slave.comm_timer;
        } else {
            DevInfo dev_info = MyUtils.getDevByHandle(mHandle, isPhoneUser);
            if (dev_info != null && dev_info.com_udp_info != null) {
                comm_timer = dev_info.com_udp_info.comm_timer;
            }
        }

        if (comm_timer != null && comm_timer.timers != null) {
            // Counting runs only when the raw list already has at least the limit in entries,
            // since a shorter list cannot hold enough valid ids.
            if (comm_timer.timers.size() >= CURTAIN_TIMER_MAX) {
                int maxCount = 0;
                for (CommTimer timer : comm_timer.timers) {
                    maxCount = timer.id > 0 ? ++maxCount : maxCount;
                }

                if (maxCount >= CURTAIN_TIMER_MAX) {
                    return true;
                }
            }
        }

        //若以上判断都不能确定定时数据大小，则以当前用于显示的数据大小判断
        if (mTimers != null && mTimers.size() >= CURTAIN_TIMER_MAX) {
            isMaxSize = true;
        }

        return isMaxSize;
    }

    /**
     * tid 0 and isNewTimer true mean a new timer. TimerId, style and isEditCacheTimer are written
     * into the shared mExtras, overwriting the previous call's values, and the edit page also
     * receives handle and the rest of the incoming extras.
     */
    final void gotoTimerEditPage(int tid, int style, boolean isNewTimer) {
        if (isNewTimer && isReachMaxSize()) {
            AlertToast.showCenterTips(this, String.format(getString(R.string.v3_board_max_timer), CURTAIN_TIMER_MAX), 3000);
        } else {
            Log.Activity.d("gotoTimerEditPage tid:" + tid);
            Intent intent = new Intent(this, ZhCurtainTimerEditActivity.class);
            mExtras.putInt("TimerId", tid);
            mExtras.putInt("style", style);
            mExtras.putBoolean("isEditCacheTimer", isCacheWaitToRefresh);
            intent.putExtras(mExtras);
            startActivityForResult(intent, REQ_CODE_CURTAIN_EDIT_TIMER);
        }
    }

    final void handleEditTimer(Intent data) {
        if (data != null) {
            boolean isAddNew = data.getBooleanExtra("IsAddNew", false);
            // All result fields are read as bytes with a default of 0, matching the byte fields of
            // CommTimer.
            byte tid = data.getByteExtra("TimerId", (byte) 0);
            byte hour = data.getByteExtra("Hour", (byte) 0);
            byte min = data.getByteExtra("Min", (byte) 0);
            byte week = data.getByteExtra("Week", (byte) 0);
            // A new or edited time that matches another existing entry on hour, minute and any shared
            // day state leaves the local list unchanged; the device reports the conflict
            // separately through message 2004.
            for (CommTimer timer : mTimers) {
                //与已有定时时间冲突时不更新缓存
                if ((isAddNew || timer.id != tid) && timer.hour == hour && timer.min == min && isWeekConflict(timer.week, week)) {
                    // Example: timer 2 at 07:30 with week 0x01 exists and timer 3 is edited to
                    // 07:30 with week 0x03; bit 0 is set in both, so the method returns without
                    // changing mTimers, isCacheWaitToRefresh or the display.
                    return;
                }
            }

            // An edit changes the matching entry in place; if no entry has tid nothing changes,
            // but the flag and redraw below still run.
            if (!isAddNew) {
                for (CommTimer timer : mTimers) {
                    if (timer.id == tid) {
                        timer.hour = data.getByteExtra("Hour", (byte) 0);
                        timer.min = data.getByteExtra("Min", (byte) 0);
                        timer.week = data.getByteExtra("Week", (byte) 0);
                        // Entries in mTimers come either from refreshDevAndTimers, which admits
                        // only CommTimerExtZhMotor through isTimerValid, or from the add branch
                        // below, which creates that type.
                        CommTimerExtZhMotor tempTimer = ((CommTimerExtZhMotor) timer);
                        if (tempTimer != null) {
                            tempTimer.location = data.getByteExtra("Location", (byte) 0);
                        }
                        break;
                    }
                }
            } else {
                // The new entry uses the id returned by the edit page and is kept in mLastNewTimer
                // so that a later 2004 conflict can remove it.
                mLastNewTimer = new CommTimerExtZhMotor((byte) 0);
                mLastNewTimer.id = tid;
                mLastNewTimer.hour = hour;
                mLastNewTimer.min = min;
                mLastNewTimer.week = week;
                mLastNewTimer.location = data.getByteExtra("Location", (byte) 0);
                mTimers.add(mLastNewTimer);
            }

            // While set, row clicks reload from the device and take the id at the clicked
            // position, and the edit page receives isEditCacheTimer as true; doRefresh clears it.
            isCacheWaitToRefresh = true;
            mCmdHandler.onHappened(mHandle, null);
            // Re-sorts, so the new or edited entry moves to its sorted position.
            refreshTimerList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == REQ_CODE_CURTAIN_EDIT_TIMER) {
            handleEditTimer(data);
        }
    }

    @Override
    protected void CallbackHandler(int msgid, int hd, int reason) {
        // Messages 1, 2, 3 and 11 reload the timers and check the device status, 4 hands
        // refreshing to the command handler, 2004 undoes the last local add and shows a conflict
        // alert; other ids are ignored.
        switch (msgid) {
            case 1:
            case 2:
            case 3:
            case 11: {
                //刷新dev和定时数据
                refreshDevAndTimers();
                //判断设备状态，提示设备离线信息
                checkStatus(msgid, hd, mDev);
                break;
            }

            case 4:
                //更新定时器的界面显示
                mCmdHandler.doCmdRefresh();
                // Message 4 does not reload here; the reload is left to the command handler.
                break;

            case 2004: {
                //定时冲突
                delDumpCacheTimer();
                // The rollback runs before the alert, so the list no longer shows the conflicting
                // timer when it appears.
                AlertToast.showAlert(ZhCurtainTimerListActivity.this, getString(R.string.common_timer_conflict));
                break;
            }

            default:
                break;
        }
    }

    /**
     * 移除最后一次新增的缓存定时对象
     */
    private void delDumpCacheTimer() {
        // Matches with isSameTimer, so id, type, hour, minute and at least one shared day must
        // agree; only the first match is removed, and mLastNewTimer keeps its value afterwards.
        if (mLastNewTimer != null) {
            int removeIndex = -1;
            for (int i = 0; i < mTimers.size(); i++) {
                if (isSameTimer(mTimers.get(i), mLastNewTimer)) {
                    removeIndex = i;
                    break;
                }
            }

            // A removal also triggers an adapter redraw; with no match the list is left as it is.
            if (removeIndex != -1 && removeIndex < mTimers.size()) {
                mTimers.remove(removeIndex);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 刷新dev对象和定时对象，同时均使用了mHandle取对应的数据
     */
    final void refreshDevAndTimers() {
        // Cleared first, so a missing or offline device, or one with no timers, leaves the list
        // empty and refreshTimerList then shows the empty view.
        mTimers.clear();
        Slave slave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
        if (slave != null) {
            mDevType = TYPE_RF_DEV;
            // RF slave timers live on the Slave itself, while Wi-Fi timers come from the device's
            // com_udp_info.
            mDev = DevInfo.buildRFSlaveVirtualDevInfo(mHandle, slave.dev_info);
            mCommTimerInfo = slave.comm_timer;
        } else {
            mDevType = TYPE_WIFI_DEV;
            mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
            if (mDev != null && mDev.com_udp_info != null) {
                mCommTimerInfo = mDev.com_udp_info.comm_timer;
            }
        }

        // Timers are loaded only for an online device; each call with a missing or offline device
        // shows its alert again.
        if (mDev == null) {
            AlertToast.showAlert(this, getString(R.string.error_param));
        } else if (!mDev.is_online) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        } else {
            if (mCommTimerInfo != null && mCommTimerInfo.timers != null && mCommTimerInfo.timers.size() != 0) {
                Log.Activity.i("zh timer size:" + mCommTimerInfo.timers.size());
                Log.Activity.i("mTimers size:" + mTimers.size());
                for (CommTimer timer : mCommTimerInfo.timers) {
                    Log.Activity.d("zh timer.id:" + timer.id);
                    Log.Activity.d("zh timer.hour:" + timer.hour);
                    Log.Activity.d("zh timer.min:" + timer.min);
                    Log.Activity.d("zh timer.week:" + timer.week + "\n");

                    // Entries that fail isTimerValid are logged but never shown.
                    if (isTimerValid(timer)) {
                        mTimers.add(timer);
                    }
                }
                Log.Activity.i("mTimers size:" + mTimers.size());
                // Must run after mTimers is filled, since it removes from mTimers the entries that
                // match deleted timers.
                filterDelTimer();
                Log.Activity.i("after filterDelTimer mTimers size:" + mTimers.size());
            }
        }
    }

    /**
     * Accepts only a CommTimerExtZhMotor with id above 0, type 1, hour 0 to 23, minute 0 to 59,
     * location 0 to 100 and week within the seven low bits (0x00 to 0x7F); for example hour 24 or
     * location 101 is rejected.
     */
    private boolean isTimerValid(CommTimer timer) {
        boolean isValid = false;

        if (timer != null && timer instanceof CommTimerExtZhMotor) {
            CommTimerExtZhMotor subTimer = ((CommTimerExtZhMotor) timer);
            if (timer.id > 0 && timer.type == 1) {
                if (timer.hour >= 0 && timer.hour <= 23) {
                    if (timer.min >= 0 && timer.min <= 59) {
                        if (subTimer.location >= 0 && subTimer.location <= 100) {
                            if (timer.week >= 0 && timer.week <= 0x7F) {
                                isValid = true;
                            }
                        }
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * 做一次过滤，移除delTimersCache缓存已经被删掉的定时数据
     */
    private void filterDelTimer() {
        // Iterates the device list, not mTimers, and removes each device timer that matches any
        // cached deletion from mTimers with List.remove(Object), which drops the first element
        // equal to it.
        if (mDelTimersCache != null && !mDelTimersCache.isEmpty()) {
            for (CommTimer timer : mCommTimerInfo.timers) {
                for (CommTimer delTimer : mDelTimersCache) {
                    if (isSameTimer(timer, delTimer)) {
                        mTimers.remove(timer);
                        break;
                    }
                }
            }
        }
    }

    private boolean isSameTimer(CommTimer src, CommTimer dest) {
        // Week equality uses isWeekConflict, so two timers with the same id, type, hour and minute
        // match when any one of the seven day bits is set in both, or the masks are equal.
        if (src.hour == dest.hour && src.min == dest.min && src.id == dest.id
                && src.type == dest.type && isWeekConflict(src.week, dest.week)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Examples: 0x05 and 0x04 share bit 2 and conflict; 0x01 and 0x02 do not; 0x80 and 0x80
     * conflict only through the equality check, since bit 7 is never compared bit by bit.
     */
    private boolean isWeekConflict(int src, int dest) {
        boolean isWeekConflict = src == dest;
        int[] srcWeek = new int[7];
        int[] destWeek = new int[7];

        for (int i = 0; i < 7; i++) {
            // Each slot holds the bit in its own position (1 << i or 0), not 1, so the test below
            // uses != 0 and equality, not == 1.
            srcWeek[i] = (1 << i) & src;
            destWeek[i] = (1 << i) & dest;
        }

        //任意一天同时被选中即认为冲突
        for (int i = 0; i < 7; i++) {
            // A bit counts as matching only when it is set in both masks. Only bits 0..6 are
            // compared; equal masks, including two with no day set, also conflict.
            if (srcWeek[i] != 0 && srcWeek[i] == destWeek[i]) {
                return true;
            }
        }

        return isWeekConflict;
    }

    /**
     * Sorts in place by CommTimer's natural ordering, creates the adapter once over mTimers and
     * only notifies it afterwards, then gives every row index the swipe width.
     */
    final void refreshTimerList() {
        if (!mTimers.isEmpty()) {
            showEmptyView(false);
            Collections.sort(mTimers);
            if (mAdapter == null) {
                mAdapter = new TimerListAdapter(this, mTimers);
                mLvTimer.setAdapter(mAdapter);

            } else {
                mAdapter.notifyDataSetChanged();
            }

            for (int i = 0; i < mTimers.size(); i++) {
                mLvTimer.setSlideWidth(i, mSlideWidth);
            }
        } else {
            showEmptyView(true);
        }
    }

    /**
     * Binds each timer to a row: row and edit-slide clicks open the edit page, the checkbox
     * toggles enable, and the delete slide removes the timer.
     */
    class TimerListAdapter extends ArrayAdapter<CommTimer> {

        public TimerListAdapter(Context context, List<CommTimer> objects) {
            super(context, R.layout.list_style_timer_list, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                // Rows are recycled, so each view property set in one branch below must also be
                // reset in the other, as clearColorFilter does for enabled rows.
                view = getLayoutInflater().inflate(R.layout.list_style_timer_list, parent, false);
            }

            ImageView ivLeftEnable = (ImageView) view.findViewById(R.id.image_left);
            TextView timer_time = (TextView) view.findViewById(R.id.timer_time);
            TextView time_to = (TextView) view.findViewById(R.id.time_to);
            TextView next_day = (TextView) view.findViewById(R.id.next_day);
            TextView week_repeat = (TextView) view.findViewById(R.id.week_repeat);
            TextView timer_action = (TextView) view.findViewById(R.id.timer_action);
            ImageView lamp_color= (ImageView) view.findViewById(R.id.lamp_color);
            CheckBox timer_enable = (CheckBox) view.findViewById(R.id.timer_enable);

            View rl_normal_container = view.findViewById(R.id.rl_normal_container);

            // Colour, end time and next-day fields are hidden for every curtain row.
            lamp_color.setVisibility(View.GONE);
            time_to.setVisibility(View.GONE);
            next_day.setVisibility(View.GONE);

            final CommTimer item = getItem(position);

            //////样式修改功能区////////
            {
                rl_normal_container.setBackgroundColor(0x0C000000);

                next_day.setTextColor(0x9A000000);
                time_to.setTextColor(0x9A000000);
                week_repeat.setTextColor(0x9A000000);
                timer_action.setTextColor(0x9A000000);

                if (item.enable) {
                    timer_time.setTextColor(0xDA000000);
                } else {
                    // A disabled row's icon gets a grey filter; the enabled branch further down
                    // clears it, since a recycled row may still carry it.
                    ivLeftEnable.setColorFilter(0x9A000000);
                    timer_time.setTextColor(0x9A000000);
                }

                timer_enable.setButtonDrawable(R.drawable.curtain_timer_checkbox_selector);

                view.findViewById(R.id.seperator).setBackgroundColor(0x1A000000);
                view.findViewById(R.id.view_line).setBackgroundColor(0x1A000000);
                view.findViewById(R.id.timer_slide_edit_bottom).setBackgroundColor(0x1A000000);
                view.findViewById(R.id.timer_slide_del_bottom).setBackgroundColor(0x1A000000);
                ((RelativeLayout) view.findViewById(R.id.rl_slide_container1)).setBackgroundColor(0x33000000);
            }

            if (item.enable) {
                ivLeftEnable.setImageResource(R.drawable.one_way_timer_enable);
                ivLeftEnable.clearColorFilter();
            } else {
                ivLeftEnable.setImageResource(R.drawable.one_way_timer_disable);
            }

            int dimTxtSize = getResources().getDimensionPixelSize(R.dimen.timer_list_item_single_time_txt);
            // setTextSize takes scaled pixels by default, so the pixel dimension is converted
            // through px2dp first.
            timer_time.setTextSize(ScreenUtil.px2dp(ZhCurtainTimerListActivity.this, dimTxtSize));
            // Example: hour 7 and minute 5 are shown as "07:05".
            timer_time.setText(String.format("%02d:%02d", item.hour, item.min));


            /*处理不重复选项*/
            String week = TimeUtils.getWeek(item.week, ZhCurtainTimerListActivity.this);
            // A non-repeating timer is detected by comparing getWeek's text with the no-day
            // string; its repeat text is made INVISIBLE and the action label is centred
            // vertically, while a repeating row aligns the action with the bottom of the icon.
            if (week.equals(getString(R.string.timer_week_no_day))) {
                week_repeat.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                int dimSize = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
                ScreenUtil.px2dp(ZhCurtainTimerListActivity.this, dimSize);
                lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                timer_action.setLayoutParams(lp);
            } else {
                week_repeat.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                int dimSize = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
                ScreenUtil.px2dp(ZhCurtainTimerListActivity.this, dimSize);
                lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_left);
                timer_action.setLayoutParams(lp);
            }
            week_repeat.setText(week);


            // The action comes from location: 0 shows closed, 100 fully open, anything else the
            // open text plus a percent, for example 40 gives the open text followed by "40%".
            if (item instanceof  CommTimerExtZhMotor) {
                CommTimerExtZhMotor tempTimer = (CommTimerExtZhMotor)item;
                if (tempTimer.location == 0) {
                    timer_action.setText(R.string.curtain_dev_desc_close);
                } else if (tempTimer.location == 100) {
                    timer_action.setText(R.string.curtain_dev_desc_full_open);
                } else {
                    timer_action.setText(ZhCurtainTimerListActivity.this.getString(R.string.curtain_dev_desc_open) + tempTimer.location + "%");
                }
            }

            timer_enable.setChecked(item.enable);
            timer_enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag locally before sending modify with the handle and device
                    // type, so the row redraws with the new state at once.
                    item.enable = !item.enable;
                    item.modify(mHandle, mDevType);
                    mAdapter.notifyDataSetChanged();
                }
            });

            rl_normal_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    byte tid = item.id;
                    // While local changes wait for a refresh, the id comes from a reload of device
                    // data at the same position instead of from the row's item; a result of 0 or
                    // less stops with an alert.
                    if (isCacheWaitToRefresh) {
                        tid = checkTimerDataNow(position);
                        if (tid <= 0) {
                            AlertToast.showAlert(ZhCurtainTimerListActivity.this, getString(R.string.curtain_timer_null_tips));
                            return;
                        }
                    }
                    gotoTimerEditPage(tid, 0, false);
                }
            });

            /**两个子布局指示滑动删除需要的内容*/
            View slideView1 = view.findViewById(R.id.rl_slide_container1);
            View slideView2 = view.findViewById(R.id.rl_slide_container2);

            slideView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Closes the swipe first, then does the same as a row click.
                    mLvTimer.cancelSwipe();
                    byte tid = item.id;
                    if (isCacheWaitToRefresh) {
                        tid = checkTimerDataNow(position);
                        if (tid <= 0) {
                            AlertToast.showAlert(ZhCurtainTimerListActivity.this, getString(R.string.curtain_timer_null_tips));
                            return;
                        }
                    }
                    gotoTimerEditPage(tid, 0, false);
                }
            });

            slideView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mLvTimer.cancelSwipe();
                    // A non-zero result shows a failure alert, but the row is still removed
                    // locally below.
                    int ret = item.del(mHandle, mDevType);
                    if (ret != 0) {
                        AlertToast.showAlert(ZhCurtainTimerListActivity.this, getString(R.string.common_fail));
                    }

                    // Removal is by position in the current list; the removed timer goes to
                    // mDelTimersCache, so reloads keep filtering it out until doRefresh clears the
                    // cache.
                    if (mTimers.size() > position) {
                        CommTimer delTimer = mTimers.remove(position);
                        mDelTimersCache.add(delTimer);
                    }
                    mAdapter.notifyDataSetChanged();

                    if (mTimers.isEmpty()) {
                        showEmptyView(true);
                    }
                }
            });

            return view;
        }

        /**
         * Reloads mTimers from device data, sorts and redisplays it, then returns the id at
         * position, or 0 when the position is out of range.
         */
        final byte checkTimerDataNow(int position) {
            // refreshTimerList re-sorts, so position points into the sorted reloaded list, which
            // can differ from the row the user saw.
            refreshDevAndTimers();
            refreshTimerList();

            byte tid = 0;
            if (!mTimers.isEmpty() && mTimers.size() > position) {
                tid = mTimers.get(position).id;
            }

            return tid;
        }
    }

    /**
     * doRefresh is the full reload: it clears the local-change flag and the delete cache before
     * reading the device, so a deleted timer the device still reports shows again.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doRefresh() {
            Log.Activity.d("CommCmdHandler--doRefresh");
            isCacheWaitToRefresh = false;
            mDelTimersCache.clear();
            refreshDevAndTimers();
            refreshTimerList();
        }

        @Override
        public void doLast(int msgid, Object userdata) {
            // doLast and doFirst only log.
            Log.Activity.d("CommCmdHandler--doLast");
        }

        @Override
        public void doFirst(int msgid, Object userdata) {
            Log.Activity.d("CommCmdHandler--doFirst");
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check keeps other intents out of handleEditTimer, which handles them like
            // an activity result.
            if (ACTION_CURTAIN_EDIT_TIMER.equals(intent.getAction())) {
                handleEditTimer(intent);
            }
        }
    };
}
