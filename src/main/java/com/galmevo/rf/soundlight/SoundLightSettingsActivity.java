/*
 * Lets the user view and change the alarm of an RF light device in mode 0 (always), mode 1 (once,
 * one on time) or mode 2 (loop, with total, on and off times). refreshDevInfo copies the device's
 * alarm fields into an editable RfYlLightAlarmConfig. refreshTime and refreshEnable display that
 * config, and mode taps or wheel dialogs change it through packTimeData. Times for modes that are
 * not active are kept in a CommLocJsHelper keyed by the device serial, so switching modes restores
 * the last values used. Save hands event 0 to cmdHandler, whose doFirst and doLast both send the
 * config, and isChange keeps device callbacks from replacing edits that have not been sent.
 */
package com.galmevo.rf.soundlight;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfYlLightAlarmConfig;
import com.ixnezo.clib.RfYlLightInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

import java.util.ArrayList;

public class SoundLightSettingsActivity extends BaseActivity{
    /**
     * Wheel choices for each dialog type, built in initRes from the localized unit strings. Each
     * entry is a number followed by a unit, so toSec can parse it back.
     */
    private String[] onceTime;
    private String[] loopTime;
    private String[] loopAlarmTime;
    private String[] loopStopTime;
    /**
     * Localized unit suffixes, used to build the wheel labels, to write them in toTime and to
     * parse them in toSec. The always label stands for a loop time of 0.
     */
    private String hour;
    private String min;
    private String sec;
    private String always;

    private TextView tvOnceTime;
    private TextView tvLoopTime;
    private TextView tvLoopAlarmTime;
    private TextView tvLoopStopTime;

    private ImageView ivOnceArrow;
    private ImageView ivLoopArrow;
    private ImageView ivLoopAlarmArrow;
    private ImageView ivLoopStopArrow;

    private ImageView ivAlawaysSelect;
    private ImageView ivOnceSelect;
    private ImageView ivLoopSelect;
    private View vAlawaysSelect;
    private View vOnceSelect;
    private View vLoopSelect;
    private View vOnce;
    private View vLoop;
    private View vLoopAlarmtime;
    private View vLoopStoptime;


    /**
     * Editable copy of the device's alarm fields. Every successful refreshDevInfo call rebuilds
     * it, so a pending edit survives only while refreshDevInfo is not called.
     */
    private RfYlLightAlarmConfig mRfYlLightAlarmConfig;
    private RfYlLightInfo mRfYlLightInfo;
    private DevInfo devInfo;
    private int handle;
    private Bundle Extras;

    /**
     * Dialog type codes passed from the click handler through showTimeDialog to getWheelItems and
     * packTimeData. Both switches handle the same four values.
     */
    private final byte ACT_ALARM_ONCE_TIME = 0;
    private final byte ACT_ALARM_LOOP_TIME = 1;
    private final byte ACT_ALARM_LOOP_ALARM_TIME = 2;
    private final byte ACT_ALARM_LOOP_STOP_TIME = 3;

    /**
     * Last known times in seconds for each mode, shown in the rows. For the active mode they come
     * from the device; for the other modes they come from mCommLocJsHelper.
     */
    private int locOnceOntime;
    private int locLoopTime;
    private int locLoopOnTime;
    private int locLoopOffTime;
    CommLocJsHelper mCommLocJsHelper = null;

    /**
     * Device serial, set in refreshDevInfo and used by initRes as the key for CommLocJsHelper, so
     * refreshDevInfo must run before initRes.
     */
    private long sn = 0;

    /**
     * Set when the user changes the mode or a time. While it is set, callbacks skip
     * refreshDevInfo, so the edited config is not overwritten with device values.
     */
    boolean isChange = false;

    private Handler handler = new Handler();
    /**
     * Deferred refresh: it forces a refresh and then clears isChange, so later callbacks load
     * device values again.
     */
    private Runnable runnableRef = new Runnable()
    {
        @Override
        public void run() {
            cmdHandler.doRefreshNow();
            isChange = false;
        }
    };
    private void refreshDelay()
    {
        // Removing the pending run first makes repeated calls restart the 6 second wait instead of
        // queuing several refreshes.
        handler.removeCallbacks(runnableRef);
        handler.postDelayed(runnableRef, 6000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handle has to be read first, because refreshDevInfo looks the device up by it.
        getExtraData();
        // Without RfYlLightInfo data the device is reported offline, and the page closes before
        // the layout or the resources are set up.
        if (!refreshDevInfo()) {
            AlertToast.showAlert(SoundLightSettingsActivity.this, getString(R.string.sys_dev_offline));
            finish();
        } else {
            setContentView(R.layout.page_rf_soundlight_set);
            setTitle(getString(R.string.rf_soundlight_alarm_setting));
            setTitleVisibility(true);
            // initRes relies on sn, which was set by the successful refreshDevInfo above.
            initRes();
            addTitleBtn();
            cmdHandler.setRefreshDelayMs(10*1000);
            cmdHandler.setCmdDelayMs(600);

        }
    }
    @Override
    protected void initSubView(){
        vOnce = subFindViewById(R.id.rf_soundlight_set_once);
        vLoop = subFindViewById(R.id.rf_soundlight_set_loop);
        vLoopAlarmtime = subFindViewById(R.id.rf_soundlight_set_loop_alarmtime);
        vLoopStoptime = subFindViewById(R.id.rf_soundlight_set_loop_stoptime);

        vAlawaysSelect = subFindViewById(R.id.rf_soundlight_set_always_img_ll);
        vOnceSelect = subFindViewById(R.id.rf_soundlight_set_once_img_ll);
        vLoopSelect = subFindViewById(R.id.rf_soundlight_set_loop_img_ll);

        ivAlawaysSelect = (ImageView)subFindViewById(R.id.rf_soundlight_set_always_img);
        ivOnceSelect = (ImageView)subFindViewById(R.id.rf_soundlight_set_once_img);
        ivLoopSelect = (ImageView)subFindViewById(R.id.rf_soundlight_set_loop_img);

        ivOnceArrow = (ImageView)subFindViewById(R.id.rf_soundlight_set_once_arrow);
        ivLoopArrow = (ImageView)subFindViewById(R.id.rf_soundlight_set_loop_arrow);
        ivLoopAlarmArrow = (ImageView)subFindViewById(R.id.rf_soundlight_set_loop_alarmtime_arrow);
        ivLoopStopArrow = (ImageView)subFindViewById(R.id.rf_soundlight_set_loop_stoptime_arrow);

        tvOnceTime = (TextView)subFindViewById(R.id.rf_soundlight_set_once_value);
        tvLoopTime = (TextView)subFindViewById(R.id.rf_soundlight_set_loop_value);
        tvLoopAlarmTime = (TextView)subFindViewById(R.id.rf_soundlight_set_loop_alarmtime_value);
        tvLoopStopTime = (TextView)subFindViewById(R.id.rf_soundlight_set_loop_stoptime_value);

        setColorFilter(getResources().getColor(R.color.gray), ivOnceArrow, ivLoopArrow, ivLoopAlarmArrow, ivLoopStopArrow);
        setOnClickListner(vAlawaysSelect, vOnceSelect, vLoopSelect, vOnce, vLoop, vLoopAlarmtime, vLoopStoptime);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the page drops the unsent-edit flag and reloads the config from the device.
        isChange = false;
        if(refreshDevInfo())
            cmdHandler.doRefreshNow();
        checkStatus(0, handle, devInfo);
    }
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        int id = v.getId();
        // Picking a mode copies that mode's remembered times from the loc fields into the config,
        // so the device gets the values the rows already show.
        if(id == R.id.rf_soundlight_set_always_img_ll){
            mRfYlLightAlarmConfig.setMode((byte) 0);
            mRfYlLightAlarmConfig.resetTime();
            refreshEnable();
            isChange = true;
        }else if(id == R.id.rf_soundlight_set_once_img_ll){
            mRfYlLightAlarmConfig.setMode((byte) 1);
            mRfYlLightAlarmConfig.setOnTime((short) locOnceOntime);
            refreshEnable();
            isChange = true;
        }else if(id == R.id.rf_soundlight_set_loop_img_ll){
            // Loop mode needs all three times, so all three are copied in.
            mRfYlLightAlarmConfig.setMode((byte) 2);
            mRfYlLightAlarmConfig.setTotalTime(locLoopTime);
            mRfYlLightAlarmConfig.setOnTime((short) locLoopOnTime);
            mRfYlLightAlarmConfig.setOffTime(locLoopOffTime);
            refreshEnable();
            isChange = true;
        }else if(id == R.id.rf_soundlight_set_once){
            showTimeDialog(getString(R.string.rf_soundlight_alarm_setting_once), tvOnceTime, ACT_ALARM_ONCE_TIME);
        }else if(id == R.id.rf_soundlight_set_loop){
            showTimeDialog(getString(R.string.rf_soundlight_alarm_setting_loop), tvLoopTime, ACT_ALARM_LOOP_TIME);
        }else if(id == R.id.rf_soundlight_set_loop_alarmtime){
            showTimeDialog(getString(R.string.rf_soundlight_alarm_setting_loop_alarm), tvLoopAlarmTime, ACT_ALARM_LOOP_ALARM_TIME);
        }else if(id == R.id.rf_soundlight_set_loop_stoptime){
            showTimeDialog(getString(R.string.rf_soundlight_alarm_setting_loop_stop), tvLoopStopTime, ACT_ALARM_LOOP_STOP_TIME);
        }

    }

    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
        }
    }
    /**
     * Only a Slave whose rfdev private data is RfYlLightInfo provides alarm data, and each match
     * builds a fresh config from the four alarm fields. mRfYlLightInfo is never cleared here, so
     * after one match later calls return true even when the lookup fails, and the last snapshot is
     * kept.
     */
    protected boolean refreshDevInfo() {
        Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            devInfo = obj.dev_info;
            sn = obj.sn;
            if (obj instanceof Slave) {
                Slave slaveobj = (Slave) obj;
                if (slaveobj != null && slaveobj.rfdev != null && slaveobj.rfdev.dev_priv_data != null) {
                    if (slaveobj.rfdev.dev_priv_data instanceof RfYlLightInfo) {
                        mRfYlLightInfo =   (RfYlLightInfo) slaveobj.rfdev.dev_priv_data;
                        mRfYlLightAlarmConfig = new RfYlLightAlarmConfig();
                        mRfYlLightAlarmConfig.alarm_mode = mRfYlLightInfo.alarm_mode;
                        mRfYlLightAlarmConfig.total_time = mRfYlLightInfo.total_time;
                        mRfYlLightAlarmConfig.on_time = mRfYlLightInfo.on_time;
                        mRfYlLightAlarmConfig.off_time = mRfYlLightInfo.off_time;
                    }
                }
            }

        }
        return mRfYlLightInfo != null;
    }
    final void refreshUI(){
        if (mRfYlLightInfo == null) return;
        // checkValid runs on the config before its values are shown.
        mRfYlLightAlarmConfig.checkValid();

        refreshTime();
        refreshEnable();
    }
    private void refreshTime(){
        if (mRfYlLightInfo == null) return;

        Log.Activity.d("DEBUG " + mRfYlLightAlarmConfig.toString());

        // The active mode takes its times from the device config and stores them in the helper,
        // while the other modes show stored values. For example, mode 1 with on_time 30 shows 30
        // in the once row and saves it, and the loop rows keep their stored values.
        switch (mRfYlLightAlarmConfig.alarm_mode) {
            case 0:
                locOnceOntime = mCommLocJsHelper.getOnceOnTime();
                locLoopTime = mCommLocJsHelper.getLoopTime();
                locLoopOnTime = mCommLocJsHelper.getLoopOnTime();
                locLoopOffTime = mCommLocJsHelper.getLoopOffTime();
                break;
            case 1:
                locOnceOntime = mRfYlLightAlarmConfig.on_time;
                locLoopTime = mCommLocJsHelper.getLoopTime();
                locLoopOnTime = mCommLocJsHelper.getLoopOnTime();
                locLoopOffTime = mCommLocJsHelper.getLoopOffTime();
                mCommLocJsHelper.setOnceOnTime(locOnceOntime);
                break;
            case 2:
                locOnceOntime = mCommLocJsHelper.getOnceOnTime();
                locLoopTime = mRfYlLightAlarmConfig.total_time;
                locLoopOnTime = mRfYlLightAlarmConfig.on_time;
                locLoopOffTime = mRfYlLightAlarmConfig.off_time;
                mCommLocJsHelper.setLoopTime(locLoopTime);
                mCommLocJsHelper.setLoopOnTime(locLoopOnTime);
                mCommLocJsHelper.setLoopOffTime(locLoopOffTime);
                break;
        }

        tvOnceTime.setText(toTime(locOnceOntime));
        // A loop total of 0 is shown with the always label, which is also the first loopTime wheel
        // entry.
        if(locLoopTime == 0)
            tvLoopTime.setText(always);
        else
            tvLoopTime.setText(toTime(locLoopTime));

        tvLoopAlarmTime.setText(toTime(locLoopOnTime));
        tvLoopStopTime.setText(toTime(locLoopOffTime));
    }
    private void refreshEnable(){
        if (mRfYlLightInfo == null) return;
        // Every mark is cleared and every time row disabled first, then only those of the current
        // mode are turned on. A mode outside 0 to 2 leaves everything off.
        setSelect(false, ivAlawaysSelect, ivOnceSelect, ivLoopSelect);
        setEnabled(false, vOnce, vLoop, vLoopAlarmtime, vLoopStoptime);

        switch (mRfYlLightAlarmConfig.alarm_mode){
            case 0:
                setSelect(true, ivAlawaysSelect);
                break;
            case 1:
                setEnabled(true, vOnce);
                setSelect(true, ivOnceSelect);
                break;
            case 2:
                setEnabled(true, vLoop, vLoopAlarmtime, vLoopStoptime);
                setSelect(true, ivLoopSelect);
                break;
        }
    }

    private void showTimeDialog(String title, final TextView tvTime, final byte type){
        final ArrayList<String> wheelItems = getWheelItems(type);

        final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        attach.centerView.setVisibility(View.GONE);
        attach.initWheelVisibleItems(5);
        attach.wheel1.setVisibility(View.VISIBLE);
        attach.wheel1.setCyclic(false);
        attach.wheel1.setLabel("");
        attach.wheel1.setAdapter((new StringWheelAdapter(wheelItems, 1)));
        // Preselects the entry whose text equals the row's text. toTime and the always label give
        // the same strings as the wheel lists for every listed value.
        attach.wheel1.setCurrentItem(wheelItems.indexOf(tvTime.getText().toString()));

        UIHelper.showDefualtDialog(this, attach, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm the chosen label is shown, converted to seconds and stored in the
                // config, but nothing is sent until save.
                String time = wheelItems.get(attach.wheel1.getCurrentItems());
                tvTime.setText(time);
                packTimeData(toSec(time), type);

                isChange = true;
            }
        }, title);
    }
    /**
     * Keeps the config, the stored helper value and the loc field in step for one time type. The
     * once type calls resetTime before setting its on time, and the loop types change only their
     * own field.
     */
    final void packTimeData(int time, byte type){
        switch (type){
            case ACT_ALARM_ONCE_TIME:
                mRfYlLightAlarmConfig.resetTime();
                mRfYlLightAlarmConfig.setOnTime((short)time);
                mCommLocJsHelper.setOnceOnTime(time);
                locOnceOntime = time;
                break;
            case ACT_ALARM_LOOP_TIME:
                mRfYlLightAlarmConfig.setTotalTime(time);
                mCommLocJsHelper.setLoopTime(time);
                locLoopTime = time;
                break;
            case ACT_ALARM_LOOP_ALARM_TIME:
                mRfYlLightAlarmConfig.setOnTime((short) time);
                mCommLocJsHelper.setLoopOnTime(time);
                locLoopOnTime = time;
                break;
            case ACT_ALARM_LOOP_STOP_TIME:
                mRfYlLightAlarmConfig.setOffTime(time);
                mCommLocJsHelper.setLoopOffTime(time);
                locLoopOffTime = time;
                break;
        }
    }
    private void addTitleBtn() {
        addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Event 0 goes to cmdHandler, whose doFirst and doLast both call doSendCmd. The
                // page then redraws, writes the remembered times to file and closes.
                cmdHandler.onHappened(0, null);
                refreshUI();
                if (mCommLocJsHelper != null) {
                    mCommLocJsHelper.saveDataToFile();
                }
                finish();
            }
        });
    }
    final void doSendCmd(int what) {
        // Sends the whole config for this handle. A nonzero result is shown to the user and
        // logged, with no retry.
        int ret = mRfYlLightAlarmConfig.ClRfYlLightLampCtrl(handle);
        if (ret != 0) {
            CLib.showRSErro(getApplicationContext(), ret);
            Log.Activity.e("DEBUG set cmd failed. ret = " + ret);
        }
    }

    private void setEnabled(boolean enabled, View ...views){
        for (View view : views){
            view.setEnabled(enabled);
        }
    }
    private void setSelect(boolean select, ImageView ...views){
        for (ImageView view : views){
            view.setSelected(select);
        }
    }
    private void setColorFilter(int color, ImageView ...views){
        for(ImageView view: views){
            view.setColorFilter(color);
        }
    }
    /**
     * Copies the label array for the given dialog type into a list, so the dialog can look up an
     * item by index and by text.
     */
    private ArrayList<String> getWheelItems(byte type){
        String[] strings = null;
        switch (type){
            case ACT_ALARM_ONCE_TIME:
                strings = onceTime;
                break;
            case ACT_ALARM_LOOP_TIME:
                strings = loopTime;
                break;
            case ACT_ALARM_LOOP_ALARM_TIME:
                strings = loopAlarmTime;
                break;
            case ACT_ALARM_LOOP_STOP_TIME:
                strings = loopStopTime;
                break;
        }

        ArrayList<String> list = new ArrayList<String>();
        for (int i=0;i<strings.length;i++)
            list.add(strings[i]);
        return list;
    }
    /**
     * Parses a label by the first unit suffix it contains, checked in the order sec, min, hour,
     * always. For example, "2" plus min splits to "2" and gives 120, "1" plus hour gives 3600, and
     * the always label or an unmatched string gives 0.
     */
    final int toSec(String str){
        int time = 0;
        if(str.contains(sec))
            time = Integer.valueOf(str.split(sec)[0]);
        else if(str.contains(min))
            time = Integer.valueOf(str.split(min)[0]) * 60;
        else if(str.contains(hour))
            time = Integer.valueOf(str.split(hour)[0]) * 60 * 60;
        else if(str.contains(always))
            time = 0;

        return time;
    }
    /**
     * Uses the largest whole unit and drops the remainder: 45 gives 45 sec, 120 gives 2 min, 90
     * gives 1 min, 5400 gives 1 hour. Every wheel value is an exact multiple of its unit, so it
     * converts to seconds and back unchanged.
     */
    private String toTime(int sec){
        String strTime = "";
        if(sec / 60 == 0)
            strTime = sec + this.sec;
        else if(sec / 60 > 0 && sec / 3600 == 0)
            strTime = sec / 60 + min;
        else if(sec / 3600 > 0)
            strTime = sec / 3600 + hour;

        return strTime;
    }
    private void initRes(){
        // Remembered times are stored per device serial, so each device keeps its own values for
        // the modes that are not active.
        mCommLocJsHelper = new CommLocJsHelper(SoundLightSettingsActivity.this.getApplicationContext(), sn);
        //strings init
        sec = getString(R.string.rf_soundlight_unit_sec);
        min = getString(R.string.rf_soundlight_unit_min);
        hour = getString(R.string.rf_soundlight_unit_hour);
        always = getString(R.string.rf_soundlight_always);
        onceTime    = new String[]{5 + sec, 10 + sec, 20 + sec, 30 + sec, 45 + sec, 1 + min, 2 + min, 3 + min, 4 + min};
        // The always entry comes first in the loop list, and toSec maps it to a total of 0.
        loopTime    = new String[]{always, 1 + min, 2 + min, 5 + min, 10 + min, 20 + min, 30 + min, 1 + hour, 2 + hour, 4 + hour, 6 + hour, 8 + hour};
        loopAlarmTime   = new String[]{5 + sec, 10 + sec, 20 + sec, 30 + sec, 45 + sec, 1 + min, 2 + min, 3 + min, 4 + min};
        loopStopTime    = new String[]{5 + sec, 10 + sec, 20 + sec, 30 + sec, 45 + sec, 1 + min, 2 + min, 5 + min, 10 + min};

    }
    @Override
    public void CallbackHandler(int msgid, int flag, int value) {
        // Message ids 1, 2, 3 and 11 reload and redraw unless an edit is pending, then update the
        // status display.
        super.CallbackHandler(msgid, flag, value);
        switch (msgid) {
            case 1:
            case 2:
            case 3:
            case 11:
                if(!isChange)
                    refreshDevInfo();
                checkStatus(msgid, flag, devInfo);
                break;
            case 4:
                // With pending edits the refresh waits 6 seconds in refreshDelay, which then
                // clears isChange; otherwise a refresh is requested right away.
                if(isChange){
                    refreshDelay();
                }else{
                    cmdHandler.doCmdRefresh();
                }
                checkStatus(msgid, flag, devInfo);
                break;
            case 1298:
                // A failure message is shown to the user, then a refresh restores the device's
                // actual values.
                AlertToast.showAlert(SoundLightSettingsActivity.this, getString(R.string.common_fail));
                cmdHandler.doCmdRefresh();
                break;
        }
    }

    /**
     * Queues commands and refreshes for the page. doFirst and doLast both send the current config,
     * and doRefresh redraws only when refreshDevInfo finds the device data.
     */
    CommCmdHandler cmdHandler = new CommCmdHandler() {

        @Override
        public void doLast(int what, Object obj) {
            doSendCmd(what);
        }

        @Override
        public void doFirst(int what, Object obj) {
            doSendCmd(what);
        }

        @Override
        public void doRefresh() {
            if(refreshDevInfo()){
                refreshUI();
            }
        }
    };
}
