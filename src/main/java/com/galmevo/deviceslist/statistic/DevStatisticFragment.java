/*
 * Counts the devices of every user into three categories and shows each category's working count
 * in a text view, while a wave animation runs until the screen is covered. doCount walks each
 * user's master device and, for RF gateways, their virtual slave devices, tallies each one through
 * count, then calls refreshUI. Triggers from onResume, onCommunityChanged and selected callback
 * messages all go through doRefresh, which uses lastRefreshTime, a Handler and a delayed Runnable
 * to throttle recounts.
 */
package com.galmevo.deviceslist.statistic;

import android.os.Handler;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.BaseCallbackFragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 *
 * Dev Statistic Fragment
 *
 */

public class DevStatisticFragment extends BaseCallbackFragment {
    private TextView mTvSecurityDevStat;
    private TextView mTvTempCtrlDevStat;
    private TextView mTvMiniAppliDevStat;

    private CircleWaveView mWaveAnim;

    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the delayed recount
     * posted by doRefresh.
     */
    private Handler mHandler = new Handler();
    private ArrayList<UserInfo> mUserList = new ArrayList<>();
    private StatData mSecurityCnt;
    private StatData mTempCtrlCnt;
    private StatData mMiniAppliCnt;

    /**
     * Time in milliseconds of the last finished doCount; zero makes the next doRefresh count at
     * once.
     */
    private long lastRefreshTime;
    private static final int REFRESH_TIME_MIN = 1000;
    private static final int REFRESH_TIME_DELAY = 500;

    public static DevStatisticFragment createNewInstance() {
        DevStatisticFragment fragment = new DevStatisticFragment();
        return fragment;
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_dev_statistic;
    }

    @Override
    protected void initSubView() {
        mTvSecurityDevStat = (TextView) findViewById(R.id.tv_main_list_security_devs_stat);
        mTvTempCtrlDevStat = (TextView) findViewById(R.id.tv_main_list_temp_ctrl_devs);
        mTvMiniAppliDevStat = (TextView) findViewById(R.id.tv_main_list_small_appliances);
        mWaveAnim = (CircleWaveView) findViewById(R.id.cwv_circle_wave);
        mWaveAnim.startWaveAnim();
    }

    @Override
    protected void initData() {
        mSecurityCnt = new StatData();
        mTempCtrlCnt = new StatData();
        mMiniAppliCnt = new StatData();
    }

    /**
     * 在 onResume 中强制刷新
     *
     */
    @Override
    public void onResume() {
        super.onResume();
        // Zeroing lastRefreshTime makes the elapsed time in doRefresh far larger than
        // REFRESH_TIME_MIN, so the count runs immediately instead of being postponed.
        lastRefreshTime = 0;
        doRefresh();
    }

    public void onCovered(boolean is_covered) {
        if (is_covered) {
            // 停止动画
            mWaveAnim.stopWaveAnim();
        } else {
            // 开启动画
            mWaveAnim.startWaveAnim();
        }
    }

    @Override
    public void onCallback(int msgid, int para1, int para2) {
        // Only the listed message ids lead to a recount, through the same throttle; any other id,
        // and both parameters, are ignored.
        switch (msgid)
        {
            case 1:
            case 2:
            case 4:
            case 901:
            case 2102:
            case 2105:
                doRefresh();
                break;
        }
    }

    @Override
    public void onCommunityChanged() {
        lastRefreshTime = 0;
        doRefresh();
    }

    private void doRefresh() {
        // If more than 1000 ms have passed since the last count, counts now and drops any pending
        // delayed run; otherwise the pending run is replaced by one 500 ms from now, so a burst of
        // calls inside that window ends in a single count 500 ms after its last call.
        if (System.currentTimeMillis() - lastRefreshTime > REFRESH_TIME_MIN) {
            mHandler.removeCallbacks(mDelayRefreshRunable);
            doCount();
        } else {
            mHandler.removeCallbacks(mDelayRefreshRunable);
            mHandler.postDelayed(mDelayRefreshRunable, REFRESH_TIME_DELAY);
        }
    }

    /**
     * 执行统计计数
     *
     */
    final void doCount() {
        // The user list is fetched again and all three counters are reset on every run, so each
        // count starts from scratch.
        mUserList = UserManager.sharedUserManager().getAllUserInfo();

        mSecurityCnt.reset();
        mTempCtrlCnt.reset();
        mMiniAppliCnt.reset();

        for (UserInfo user : mUserList) {
            DevInfo master = user.getMasterDeviceInfo();
            if (master == null) {
                // 没有父设备
                continue;
            }
            WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(master);
            if (dev == null) {
                continue;
            }
            // 处理父设备
            count(dev, master);
            // Slaves are built and counted only for masters that are RF gateways; each slave is
            // counted like a master when it has device info and a known device type.
            if (dev instanceof RFGWDev) {
                UserInfo[] slaves = DevInfo.buildRFSlaveVirtualUserInfos(user);
                if (slaves != null) {
                    // 处理子设备
                    for (UserInfo slave : slaves) {
                        DevInfo slaveInfo = slave.getMasterDeviceInfo();
                        if (slaveInfo == null) {
                            continue;
                        }
                        WuDev slaveDev = ShareData.getDevTypeCallback().getDevTypeClass(slaveInfo);
                        if (slaveDev == null) {
                            continue;
                        }
                        // 处理子设备
                        count(slaveDev, slaveInfo);
                    }
                }
            }
        }

        refreshUI();
        // Stamped after refreshUI, so the throttle window starts once counting and display are
        // done.
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * 统计计数
     *
     */
    private void count(WuDev dev, DevInfo info) {
        if (dev == null || info == null) {
            return;
        }

        // Every device of type 1, 2 or 4 adds to its category's total, and to working only if it
        // is also online and open; devices of any other type are not counted.
        int appliType = dev.getAppliType();
        if (appliType == 1) {
            // 安防子类型设备
            mSecurityCnt.total++;
            if (info.isDevOnline() && dev.isDevOpen(info)) {
                mSecurityCnt.working++;
            }
        } else if (appliType == 2) {
            // 温控子类型设备
            mTempCtrlCnt.total++;
            if (info.isDevOnline() && dev.isDevOpen(info)) {
                mTempCtrlCnt.working++;
            }
        } else if (appliType == 4) {
            // 小家电子类型设备
            mMiniAppliCnt.total++;
            if (info.isDevOnline() && dev.isDevOpen(info)) {
                mMiniAppliCnt.working++;
            }
        }
    }

    /**
     * 刷新 UI 显示
     *
     */
    private void refreshUI() {
        // Counting still happens while detached; only the text updates are skipped.
        if (!isAttached()) {
            return;
        }

        // 安防设备状态
        String desc = getString(R.string.dev_statistic_no_dev);
        String format = getString(R.string.dev_statistic_security_format);
        mTvSecurityDevStat.setText(getCntDesc(desc, format, mSecurityCnt));
        // 调温设备状态
        format = getString(R.string.dev_statistic_temp_ctrl_format);
        mTvTempCtrlDevStat.setText(getCntDesc(desc, format, mTempCtrlCnt));
        // 小家电设备状态
        desc = getString(R.string.dev_statistic_mini_appli_no_dev);
        format = getString(R.string.dev_statistic_mini_appli_format);
        mTvMiniAppliDevStat.setText(getCntDesc(desc, format, mMiniAppliCnt));
    }

    /**
     * 获取显示文字
     *
     */
    private String getCntDesc(String noDevDesc, String format, StatData data) {
        // Total 3 with 2 working formats the number 2 into the category text; total 0 returns
        // noDevDesc instead.
        return (data.total != 0) ? String.format(Locale.getDefault(), format, data.working) : noDevDesc;
    }

    /**
     * 延时刷新
     *
     */
    private Runnable mDelayRefreshRunable = new Runnable() {
        @Override
        public void run() {
            // Calls doCount directly rather than doRefresh, so a delayed run is never throttled
            // again.
            doCount();
        }
    };

    /**
     * 统计数据
     *
     */
    private class StatData {
        /**
         * Reset to zero at the start of each count; working never exceeds total because count only
         * raises it right after raising total.
         */
        int working;
        int total;

        public void reset() {
            working = 0;
            total = 0;
        }
    }
}
