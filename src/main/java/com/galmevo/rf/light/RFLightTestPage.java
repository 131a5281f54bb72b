/*
 * A test screen for an RF lamp that loads a lamp state object, lets the user fill in its fields
 * from edit boxes and sends it through CLib, logging each step with a timestamp to an on-screen
 * console. The state comes either from a Slave found by handle (direct mode) or, when a
 * remote-control id is passed, from a fresh RFLightState of the given lamp type; if none is found
 * the activity finishes. In direct mode a handler re-posts a work query every five seconds while
 * resumed, and device callbacks reload the state and log it when the event toggle is checked. A
 * counter of sent commands, decremented by acknowledgement events, keeps isLocalRefreshEvent set
 * until a delay after the last reply.
 */
package com.galmevo.rf.light;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * LED灯控制页面
 */
public class RFLightTestPage extends BaseActivity{
    private static final boolean DEBUG = true;

    /**
     * Period of the self-reposting work query, and the starting value of refreshDelaySpace.
     */
    public static final int REFRESH_DATA_SPACE = 5000; // WLAN设备查询设备详细信息时间间隔
    private static final int SEND_CTRL_SIGN_SPACE_WLANDEV  = 300; // WLAN设备发送控制指令时间间隔
    /**
     * Once this many sent commands are still unacknowledged, controlClick sets isPoorNetWork.
     */
    private static final int MAX_HANDLING_MSG = 50; // 最大队列控制报文数量

    /**
     * Static, so it is shared by every instance; onCreate and onDestroy both reset it to 255.
     */
    public static int globleLightValues = 255; // 用于控制亮度
    private int sendSpace = SEND_CTRL_SIGN_SPACE_WLANDEV;

    /**
     * Delay, in milliseconds, between the last acknowledged command and refreshRunable clearing
     * isLocalRefreshEvent.
     */
    private int refreshDelaySpace = REFRESH_DATA_SPACE;

    /**
     * For a Slave this is the sub-device's dev_priv_data reference itself, so the send button's
     * edits change that shared object directly.
     */
    RFLightState lampInfo = null;
    DevInfo devInfo = null;

    private ToggleButton tbEventSwitch;
    Handler delayRefreshHandler;  // 用于延迟刷新UI
    private Runnable refreshRunable;
    private Runnable dismissRunnable;
    private Runnable queryRunnable;

    /**
     * Set on each successful direct-mode send; while true, event 4 skips reloading and logging the
     * state.
     */
    boolean isLocalRefreshEvent; // 界面是否正在刷新(关闭事件监听)
    private int controlCounter = 0;// 本地刷新界面用，告知是否是队列里
    // 多个报文还没发出去,0代表没有
    private boolean isPoorNetWork; // 是否连续发包50次,没有应该有的回应

    private String titleString;
    private boolean showTitle;
    /**
     * Device handle from the extras, defaulting to 0; CallbackHandler ignores all events when it
     * is 0.
     */
    int handle;
    private SoundUtls soundUtls;

    private int lampType ;

    /**
     * A nonzero value selects remote-control mode: commands go through ClRFLampRmtCtrl, no
     * periodic query is posted and callbacks are ignored.
     */
    private int rmtId ;
    private byte keyId ;

    private int wc_mode_id = 0;

    /**
     * Console log that only grows; the whole buffer is pushed to tvConsolve after each append.
     */
    StringBuffer stringBuffer = new StringBuffer();
    private SimpleDateFormat sdf= new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    TextView tvConsolve;
    private Button btnSendCmd;

    Button btnRandomColor;
    EditText etMode; // wc mode
    EditText etLayerMode; // 可选择的层模式
    private EditText etCold; // cold (wc cold) (w1c1 w)
    private EditText etColdLight; // light (wc light) (w1c1c light)
    EditText etRGBLight; // rgb light
    EditText etPage; // page

    /**
     * Stays 0 until the random-colour button is pressed, so an earlier send uses colour 0.
     */
    int r_color;

    private Random mRandom = new Random();

    /**
     * The generator is reseeded with the current millisecond on every call, so two presses within
     * the same millisecond give the same colour; each channel comes from nextInt(256), so it lies
     * in 0–255 and alpha is always opaque.
     */
    final int getRandomColor(){
        mRandom.setSeed(System.currentTimeMillis());
        int cr,cg,cb;
        cr = mRandom.nextInt(256);
        cg = mRandom.nextInt(256);
        cb = mRandom.nextInt(256);
        return Color.argb(0xFF, cr, cg, cb);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globleLightValues = 255;
        // Must run before initDevInfo, which reads handle, rmtId and lampType from these extras.
        getExtraData();
        // On failure initDevInfo has already called finish(), and no layout, sound pool or handler
        // is set up.
        if(initDevInfo()){
            setContentView(R.layout.activity_test_rf_light_layout);
            setStatusErrFullScreenEnabled(true);
            // 声音播放工具
            soundUtls = new SoundUtls();
            soundUtls.initLedeSoundPool(this);
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);

            setTitleVisibility(showTitle);
            setTitle(titleString == null ? "" : titleString);

            // Created on the UI thread, so every runnable posted to it also runs on the UI thread.
            delayRefreshHandler = new Handler();
            refreshRunable = new Runnable() {
                @Override
                public void run() {
                    isLocalRefreshEvent=Boolean.FALSE;
                }
            };
            dismissRunnable = new Runnable() {
                @Override
                public void run() {
                }
            };
            // Queries this sub-device's work state through the gateway handle in devInfo, then
            // re-posts itself, so the loop runs every five seconds until onPause removes it.
            queryRunnable = new Runnable() {
                public void run() {
                if (devInfo != null) {
                    int ret = 0;
                    ret = CLib.ClRFGWDevWorkQuery(devInfo.handle, new int[]{handle});
                    if (DEBUG)
                        Log.Activity.d("ClRFGWDevWorkQuery ret=" + ret);
                    }
                    delayRefreshHandler.postDelayed(this,REFRESH_DATA_SPACE);
                }
            };
        }
    }

    /**
     * rmtId and keyId read as 0 when absent, while lampType defaults to 2; a hidden title switches
     * the screen to the immersive tab style.
     */
    private void getExtraData(){
        Bundle bunde = getIntent().getExtras();
        if(bunde != null){
            handle = bunde.getInt("handle", 0);
            rmtId = bunde.getInt("remote_control_id");
            lampType = bunde.getInt("lamp_type", 2);
            keyId = bunde.getByte("key_id");
            showTitle = bunde.getBoolean("ShowTitle");
            titleString = bunde.getString("title");
            if(!showTitle) setTabImmerseStyle(true);
        }else{
            Log.Activity.e("error extras data!");
        }
    }

    @Override
    protected void initSubView() {
        // Runs after lampInfo is loaded, because the listeners below and the check on lamp_type
        // read it.
        super.initSubView();
        tvConsolve = (TextView) findViewById(R.id.rf_test_tv_consolve);
        tbEventSwitch = (ToggleButton) findViewById(R.id.rf_test_tb_forbid_event);

        btnRandomColor = (Button) findViewById(R.id.rf_test_btn_rgb);
        btnSendCmd = (Button) findViewById(R.id.rf_test_btn_cmd);

        etMode = (EditText) findViewById(R.id.rf_test_et_mode);
        etLayerMode = (EditText) findViewById(R.id.rf_test_et_wc_mode);
        etCold = (EditText) findViewById(R.id.rf_test_et_w);
        etColdLight = (EditText) findViewById(R.id.rf_test_et_wl);
        etRGBLight = (EditText) findViewById(R.id.rf_test_et_rgb_l);
        etPage = (EditText) findViewById(R.id.rf_test_et_page);

        if(lampInfo.lamp_type == 1 && lampInfo.isRGBMode() && !lampInfo.isDataInvalid()){

        }

        btnRandomColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                r_color = getRandomColor();
                btnRandomColor.setBackgroundColor(r_color);
                btnRandomColor.setText("随机色  " + Integer.toHexString(r_color));
            }
        });

        // Copies the edit fields into lampInfo and sends it. For lamp type 4 with layer 3, both
        // setWC and setW1C1 run and r becomes 3, overwriting the red value set by setRGB.
        btnSendCmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lampInfo.setRGB(r_color);
                lampInfo.l = getEditInt(etRGBLight);
                lampInfo.modeId = getEditInt(etMode);
                lampInfo.power = true;
                lampInfo.ctrl_mode = getEditInt(etPage);
                // 千变灯，柔和灯
                if(lampInfo.lamp_type == 4){
                    lampInfo.cold = 0;
                    lampInfo.action = 0;
                    lampInfo.b = 0;
                    lampInfo.l = 0;
                    int layer = getEditInt(etLayerMode);
                    if(layer == 1){
                        setWC();
                    }else if(layer == 2 ){
                        setW1C1();
                    }else if(layer == 3){
                        setWC();
                        setW1C1();
                    }
                    lampInfo.r = layer;
                }else{
                    setWC();
                }

                // Types 4 and 5 override the ctrl_mode just read from the page field with fixed
                // values.
                if(lampInfo.lamp_type == 4)
                {
                    lampInfo.ctrl_mode = 0x02;
                    lampInfo.value = 0x04;
                }else if(lampInfo.lamp_type == 5)
                {
                    lampInfo.ctrl_mode = 0x01;
                    lampInfo.value = 0x05;
                }
                // Unlike sendCmd, a nonzero result here is only logged: no error toast and no
                // pending-command count.
                int ret = rmtId != 0 ? CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo)
                        : lampInfo.setLightState(handle);
                packageMsg("send: " + lampInfo.toString() + "  ret=" + ret);
                tvConsolve.setText(stringBuffer);
            }
        });

        packageMsg("页面初始化成功");
        tvConsolve.setText(stringBuffer);
    }

    /**
     * The cold field goes to cold and the light field goes to action.
     */
    final void setWC(){
        lampInfo.cold = getEditInt(etCold);
        lampInfo.action = getEditInt(etColdLight);
    }

    /**
     * The same two fields as setWC, written to b and l instead.
     */
    final void setW1C1(){
        lampInfo.b = getEditInt(etCold);
        lampInfo.l = getEditInt(etColdLight);
    }

    /**
     * An empty field reads as 0. Text that is not a valid int also reads as 0.
     */
    final int getEditInt(EditText editText){
        // Integer.valueOf accepts a leading sign, so "-5" passes through to the lamp state as -5.
        String s = editText.getEditableText().toString();
        int i;
        try {
            i = TextUtils.isEmpty(s) ? 0 : Integer.valueOf(s);
        } catch (NumberFormatException e) {
            i = 0;
        }
        return i;
    }

    /**
     * Each entry is one line: the HH:mm:ss time, five dashes, then the message.
     */
    final void packageMsg(String msg){
        stringBuffer.append(sdf.format(new Date(System.currentTimeMillis())))
                .append("-----").append(msg).append("\n");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // soundUtls is null when initialisation failed; otherwise the sound setting is reapplied
        // because it may have changed while the screen was hidden.
        if (soundUtls != null) {
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
                    false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only direct mode reloads and logs the state on resume; checkStatus runs in both modes.
        if( rmtId == 0 && initDevInfo()) {
            refresh(true);
        }
        checkStatus(0, handle, devInfo);
        // Paired with removeCallbacks in onPause, so the query loop runs only while the screen is
        // resumed.
        if(rmtId == 0)
            delayRefreshHandler.postDelayed(queryRunnable, REFRESH_DATA_SPACE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        delayRefreshHandler.removeCallbacks(queryRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        globleLightValues = 255;
        if (soundUtls != null) {
            soundUtls.release();
        }
        devInfo = null;
    }

    private boolean onClickSwitch() {
        soundUtls.playSound(1);
        return sendCmd();

    }

    private void sendColdValue(int globlevalue, int lightValue, boolean isSwitch) {

    }

    private void sendRgbValue(int globlevalue, int lightValue, boolean isSwitch) {

    }

    /**
     * Returns true only when the send result is 0; a nonzero result shows an error, while success
     * counts one more unacknowledged command.
     */
    private boolean sendCmd() {
        int ret = 0;
        boolean ret2 = true;
        if(rmtId != 0)
            ret = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
        else{
            ret = lampInfo.setLightState(handle);
        }
        if(ret != 0){
            CLib.showRSErro(getBaseContext(), ret);
        }else
        {
            controlClick();
        }
        System.out.println("sendCmd  r=" + lampInfo.r + "  g=" + lampInfo.g +  "  b=" + lampInfo.b +  "  l=" + lampInfo.l +  "  c=" + lampInfo.cold );
        return ret == 0 ? ret2 : false;
    }

    /**
     * In remote mode lampInfo is created only once, from lampType, and only if the device is
     * found. In direct mode it is re-read from the Slave on every call, so callbacks pick up the
     * latest object. On failure it shows an offline toast and finishes; on success lampType
     * follows the state's own type.
     */
    private boolean initDevInfo(){
        if(rmtId != 0){
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            if(lampInfo == null && devInfo != null) {
                lampInfo = new RFLightState(lampType);
                lampInfo.power = true;
            }
        }else{
            Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
            if (obj != null) {
                devInfo = obj.dev_info;
                // 复合设备
                if(obj instanceof Slave){
                    Slave sub = (Slave) obj;
                    titleString = sub.getObjName();
                    if(sub.rfdev != null){
                        lampInfo = (RFLightState)sub.rfdev.dev_priv_data;
                    }
                }
            }
        }
        if (lampInfo == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("RF light status info is null!!");
            finish();
        }else{
            lampType = lampInfo.lamp_type;
        }
        return lampInfo != null;
    }

    /**
     * 绑定数据
     *
     * @param isFrist 是否是第一次绑定
     */
    private void refresh(boolean isFrist) {
        if (rmtId == 0) {
            refreshUI();
        }
    }

    /**
     * Callback-driven state dumps are logged only while the toggle is checked.
     */
    private void refreshUI() {
        if(tbEventSwitch.isChecked()){
            packageMsg(lampInfo.toString());
            tvConsolve.setText(stringBuffer);
        }
    }

    private void refreshExtraUI(){
        if(wc_mode_id == 11 || wc_mode_id == 9 || wc_mode_id != 10){
        }
    }

    /**
     * Outside RGB mode the mode id is copied from modeId. In RGB mode it is derived from cold only
     * on the first call (0 gives 11, 0x1DE9B6 gives 10, anything else gives 9); later RGB calls
     * keep the previous value.
     */
    private void refreshCurModeId(boolean frist)
    {
        if(!lampInfo.isRGBMode()){
            wc_mode_id = lampInfo.modeId;
        }else if(frist){
            if(lampInfo.cold == 0){
                wc_mode_id = 11;
            }else if(lampInfo.cold == 0x1DE9B6){
                wc_mode_id = 10;
            }else{
                wc_mode_id = 9;
            }
        }
    }

    /*-******************************* 控制控制延迟处理 ******************************-*/
    private void cleanClickControl(){
        controlCounter = 0;
        isPoorNetWork = false;
    }

    /**
     * Each acknowledgement lowers the count, clamped at 0. For example, three sends give 3, two
     * replies leave 1 and schedule nothing, and the third reply reaches 0 and schedules
     * refreshRunable. Removing the callback first restarts the delay instead of queuing a second
     * run.
     */
    private void onclickEvent(){
        if(rmtId == 0){
            controlCounter--;
            if(controlCounter <= 0) {
                controlCounter = 0;
                isPoorNetWork = false;
                delayRefreshHandler.removeCallbacks(refreshRunable);
                delayRefreshHandler.postDelayed(refreshRunable,
                        refreshDelaySpace);
            }
        }
    }


    /**
     * Direct mode only: each successful send raises the count and suppresses event-driven reloads
     * until onclickEvent schedules their end.
     */
    private void controlClick() {
        if (rmtId == 0) {
            controlCounter++;
            isLocalRefreshEvent = Boolean.TRUE;
            if (controlCounter >= MAX_HANDLING_MSG) {
                isPoorNetWork = true;
            }
        }
    }

    @Override
    protected void CallbackHandler(int event, int id, int flag) {
        super.CallbackHandler(event, id, flag);
        // Callbacks matter only in direct mode with a real handle.
        if (handle == 0 || rmtId != 0) {
            return;
        }
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 11:
                // Reloads the state before checkStatus so the check sees the current devInfo.
                initDevInfo();
                checkStatus(event, id, devInfo);
                if(handle == id){ // 置位正确的回应一次要清0
                    cleanClickControl();
                }
                break;
            case 4:
                // Skipped while local sends are pending, so a reply does not overwrite the log
                // with state from before the edit.
                if (!isLocalRefreshEvent) {
                    if (initDevInfo()){
                        refresh(false);
                    }
                }
                checkStatus(event, id, devInfo);
                break;
            // Both events count as one acknowledgement of a sent command.
            case 1297:
                onclickEvent();
                break;
            case 1298:
                onclickEvent();
                break;
        }
    }
}
