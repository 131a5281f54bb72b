/*
 * Shows live current, voltage and power readings for one device, chosen by the "handle" intent
 * extra. setJCXData looks the device up through getDevInfo, fills the text fields and sets up both
 * curve charts. It then starts a one-second timer that refreshes the device through the library,
 * re-reads its info and posts the scaled current and voltage to a_handler and v_handler, which
 * append them to the charts. CallbackHandler reruns the whole setup on event 4, and onDestroy
 * cancels the timer. dev and pdc_info hold the latest lookup and are written by both the timer
 * thread and the UI methods.
 */
package com.galmevo.pdc.jcx;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PdcJCXInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.views.charts.CurveChartView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class PdcJcxControlActivity extends BaseActivity {
    private Bundle Extras;
    private DevInfo dev;
    /**
     * Device handle from the intent; stays 0 when no extras were passed.
     */
    int handle = 0;
    private Timer realtime_timer;
    private TextView txt_ele_desp;
    private TextView txt_ele_a;
    private TextView txt_ele_v;
    CurveChartView chart_a;
    CurveChartView chart_v;
    PdcJCXInfo pdc_info;
    private TextView txt_up_power;
    private TextView txt_up_v;
    private TextView txt_up_a;
    

    /**
     * Handler() with no looper argument binds to the thread that creates the activity, so chart_a
     * is only touched there and never on the timer thread.
     */
    Handler a_handler = new Handler(){
        public void handleMessage(Message msg) {
            float data = msg.getData().getFloat("data");
            if (chart_a != null) {
                chart_a.appendData(new float[]{data});
            }
        }
    };
    Handler v_handler = new Handler(){
        public void handleMessage(Message msg) {
            float data = msg.getData().getFloat("data");
            if (chart_v != null) {
                chart_v.appendData(new float[]{data});
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
        }
        setContentView(R.layout.page_jcx_tealtime);
        
        setTitleVisibility(false);
        // Needs chart_v and chart_a already assigned by initSubView; if either is still null,
        // setCurveStyle throws a NullPointerException.
        setCurveStyle(chart_v);
        setCurveStyle(chart_a);
        setJCXData();
    }

    @Override
    protected void initSubView() {
    	super.initSubView();

        txt_ele_desp = (TextView) findViewById(R.id.txt_jcx_av_desp);
        txt_ele_a = (TextView) findViewById(R.id.txt_jcx_a_desp);
        txt_ele_v = (TextView) findViewById(R.id.txt_jcx_v_desp);
        chart_a = (CurveChartView) findViewById(R.id.curve_chart_view_a);
        chart_v = (CurveChartView) findViewById(R.id.curve_chart_view_v);
        
        txt_up_power = (TextView) findViewById(R.id.txt_up_power);
        txt_up_v = (TextView) findViewById(R.id.txt_up_v);
        txt_up_a = (TextView) findViewById(R.id.txt_up_a);
    }

    private void setJCXData() {
        // getDevInfo must run first, because the following steps read dev or pdc_info.
        getDevInfo();
        setEleDespData();
        setEleShow();
        setEleCurveA();
        setEleCurveV();
        setTimer();
    }

    private void setEleShow() {
        ElecApi devApi = null;
        WuDev dev_class = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (dev_class != null) {
            devApi = dev_class.getElecApi(dev);
        }
        
        if (devApi != null) {
            // The power reading is divided by 1000 and rounded half-up to one decimal, e.g. 1250
            // gives 1.25, shown as 1.3.
            float up = (float) devApi.getCurPower() / 1000;
            BigDecimal b = new BigDecimal(up);
            b = b.setScale(1, BigDecimal.ROUND_HALF_UP);
            txt_up_power.setText(b.floatValue() + "");
        }
    }

    private void setTimer() {
        // Cancelling any earlier timer keeps a single refresh loop when setJCXData is called again
        // from CallbackHandler.
        if (realtime_timer != null) {
            realtime_timer.cancel();
            realtime_timer = null;
        }

        realtime_timer = new Timer();
        // First run after 1000 ms, then every 1000 ms on the Timer's own thread.
        realtime_timer.schedule(new TimerTask() {

            @Override
            public void run() {
                float a_data = 0;
                float v_data = 0;
                CLib.ClCommUdpRefreshDevAllInfo(handle);
                getDevInfo();
                // When chart_a or pdc_info is missing, zeros are posted so both charts still
                // advance each tick.
                if (null != chart_a && null != pdc_info) {
                    a_data = pdc_info.elec / 1000;
                    v_data = pdc_info.voltage / 100;
                }
                
                Message m = a_handler.obtainMessage();  
                Bundle b = new Bundle();  
                b.putFloat("data", a_data);   
                m.setData(b);  
                a_handler.sendMessage(m);
                
                Message mv = a_handler.obtainMessage();  
                Bundle bv = new Bundle();  
                bv.putFloat("data", v_data);   
                mv.setData(bv);  
                // sendMessage delivers mv to v_handler even though it was obtained from a_handler.
                v_handler.sendMessage(mv);
            }
        }, 1000, 1000);
    }

    private void setEleDespData() {
    	// Without device info both readouts keep their previous text.
    	if (pdc_info != null) {
    	    setEleADesp();
            setEleVDesp();
        }
    }
    
    private void setEleDesp() {
        boolean unNormal = false;
        String strElectDesp = "";
        if ((pdc_info.elec / 1000) > 40) {
            unNormal = true;
            strElectDesp = this.getString(R.string.err_6621_type_a_hi);
        }
        
        // Voltage is checked after current, so when both are out of range the voltage message is
        // the one shown.
        if ((pdc_info.voltage / 100) < 180) {
            unNormal = true;
            strElectDesp = this.getString(R.string.err_6621_type_v_low);
        } else if ((pdc_info.voltage / 100) > 240) {
            unNormal = true;
            strElectDesp = this.getString(R.string.err_6621_type_v_hi);
        }

        if (unNormal) {
            txt_ele_desp.setText(strElectDesp);
            txt_ele_desp.setTextColor(getResources().getColor(R.color.red));
        } else {
            strElectDesp = getString(R.string.pdc_jcx_work_ok);
            txt_ele_desp.setText(strElectDesp);
            txt_ele_desp.setTextColor(getResources().getColor(R.color.foreground));
        }
        
        // Other languages keep the text size the view already has.
        if (ConfigUtils.getLanguage().equals("en")) {
            txt_ele_desp.setTextSize(14);
        } else if (ConfigUtils.getLanguage().equals("zh")) {
            txt_ele_desp.setTextSize(18);
        }
    }
    
    private void setEleADesp() {
        BigDecimal b = new BigDecimal(pdc_info.elec / 1000);
        b = b.setScale(1, BigDecimal.ROUND_HALF_UP);
        txt_up_a.setText(b.toString());
        // intValue truncates, so 40.9 counts as normal and only 41 or more switches to alarm_font.
        if (b.intValue() > 40) {
            txt_up_a.setTextColor(getResources().getColor(R.color.alarm_font));
        } else {
            txt_up_a.setTextColor(getResources().getColor(R.color.background));
        }
    }
    
    private void setEleVDesp() {
        BigDecimal b = new BigDecimal(pdc_info.voltage / 100);
        b = b.setScale(1, BigDecimal.ROUND_HALF_UP);
        txt_up_v.setText(b.toString());
        // The same truncation applies: 240.9 stays normal, while 179.9 becomes 179 and raises the
        // alarm.
        if (b.intValue() < 180 || b.intValue() > 240) {
            txt_up_v.setTextColor(getResources().getColor(R.color.alarm_font));
        } else {
            txt_up_v.setTextColor(getResources().getColor(R.color.background));
        }
    }
    
    final void getDevInfo() {
        // Phone users look the handle up directly; otherwise the handle names a user whose master
        // device is used, and a null ui leaves dev unchanged.
        if (isPhoneUser) {
            dev = CLib.DevLookup(handle);
        } else {
            UserInfo ui = UserManager.sharedUserManager()
                    .findUserByHandle(handle);
            if (ui != null) {
                dev = ui.getMasterDeviceInfo();
            }
        }

        // pdc_info is replaced only when fresh data exists, so a failed lookup leaves the last
        // reading in place; the cast throws ClassCastException if device_info holds another type.
        if (dev != null) {
            if (dev.com_udp_info != null) {
                pdc_info = (PdcJCXInfo) dev.com_udp_info.device_info;
            }
        }
    }
    
    private void setEleCurveA() {
        // Current axis spans 0 to 10 over a 60 second window; only this chart gets a dynamic x
        // axis description.
        chart_a.setDataScope(0, 10);
        chart_a.setXAxisDataScope(0, 60);
        chart_a.setXAxisUnit(getString(R.string.ele_units_second));
        chart_a.setYAxisUnit(getString(R.string.ele_units_a));
        chart_a.setDynamicXAxisDesp(true);
    }
    
    private void setEleCurveV() {
        // Voltage axis spans 190 to 240 over the same 60 second window.
        chart_v.setDataScope(190, 240);
        chart_v.setXAxisDataScope(0, 60);
        chart_v.setXAxisUnit(getString(R.string.ele_units_second));
        chart_v.setYAxisUnit(getString(R.string.ele_units_v));
    }

    private void setCurveStyle(CurveChartView cv) {
        cv.setCurveStatic(false);
        cv.setCurveCount(1);
        cv.setCalibrationLeft(true);
        cv.setCalibrationLeft(true);
        cv.setMaxHarizonLineCount(5);// 最多5条水平线记录
        cv.setBackgroundColor(0xFFFFFFFF);
        cv.setCurveColor(main_color);
        cv.setFilledColor(main_light_color);
        cv.setGridColor(getResources().getColor(R.color.gray));
        cv.setShowHorizontalGridLine(false);
        cv.setShowVerticalGridLine(false);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread so it no longer refreshes the device or posts to the handlers
        // once the activity is gone.
        if (realtime_timer != null) {
            realtime_timer.cancel();
            realtime_timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void CallbackHandler(int event, int devHandle, int err) {
        super.CallbackHandler(event, devHandle, err);
        switch (event) {
        // Event 4 reloads device data and restarts the timer through setJCXData.
        case 4:
            setJCXData();
            break;
        }
    }
}
