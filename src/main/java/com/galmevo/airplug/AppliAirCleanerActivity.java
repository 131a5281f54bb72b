/*
 * Shows and controls one air cleaner device, chosen by the integer handle passed in the launching
 * intent. onStart reloads the device record through CLib.DevLookup, builds the overflow menu and,
 * through initData, fills the dashboard: working state, PM2.5 reading and needle, temperature and
 * humidity tiles, and the four operation buttons. Button presses send commands through CLib setter
 * calls and show an error on a nonzero return. The dashboard only changes when initData runs
 * again, either from onStart or from CallbackHandler on message 4. The aircleaner field and
 * power_temp are shared between the click handlers and the callback, and mNeedleCurrentDegree
 * carries the needle angle from one animation to the next.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.IaAirCleaner;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

public class AppliAirCleanerActivity extends BaseActivity
{
    private Bundle Extras;
    private View view_oper;
    private View lay_airclear;
    private View view_main_content, view_no_content;
    private TextView txt_oncontent_desp;
    private Button   btn_on, btn_off;
    private ImageView img_state;
    private TextView txt_state;

    private View view_center_main;
    private TextView txt_center_desp;
    private TextView txt_center_num;
    private TextView txt_center_num_unit;
    private TextView txt_now_w;
    private TextView txt_timer_desp;

    private View view_left;
    private TextView txt_small_left_desp;
    private TextView txt_small_left_num;
    private TextView txt_small_left_unit;

    private View view_right;
    private TextView txt_small_right_desp;
    private TextView txt_small_right_num;
    private TextView txt_small_right_unit;

    private Button btn_timer, btn_wind, btn_ultr, btn_anion;
    private TextView txt_timer, txt_wind, txt_ultr, txt_anion;

    /**
     * Sub-object taken from dev in initData. It stays null until a device with sub-type 51 and a
     * non-null aircleaner is seen, and the click handlers return early while it is null.
     */
    IaAirCleaner aircleaner;
    /**
     * Latest record from CLib.DevLookup(handle). refreshDev, initData and the secrecy menu branch
     * each replace it, and it may be null.
     */
    DevInfo dev;

    /**
     * Device handle from the launching intent's "handle" extra, or 0 when the extra or the bundle
     * is absent. Every CLib call and every forwarded intent uses it.
     */
    int handle = 0;

    // 仪表盘指针图片
    private ImageView aircleaner_imageview_needle;
    /**
     * Angle the needle was last animated to. startRotateWithAnimation starts the next rotation
     * from here, so the needle moves on from its previous position instead of restarting at zero.
     */
    private float mNeedleCurrentDegree = 0;
    private float mNeedleNextDegree = 0;

    /**
     * Needle animation length in milliseconds, as RotateAnimation.setDuration takes it.
     */
    private static final short NEEDLE_ANIMATION_DURATION = 500;
    /**
     * Dial angles where the PM2.5 bands start: 0 maps to 30°, 200 to 230° and 300 to 280°.
     * calcuNextDegree adds an offset within each band to these.
     */
    public static final short DEGREE_0	  	           =  30;
    public static final short DEGREE_200	      =  230;
    public static final short DEGREE_300		  =  280;
    /**
     * 330° is where the last band ends: 0.25 × (500 − 300) + 280 = 330, the largest angle
     * calcuNextDegree produces.
     */
    public static final short DEGREE_500	      =  330;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_application);

        // getExtras returns null when the intent carries no extras, so handle then keeps its
        // default of 0.
        Extras = getIntent().getExtras();
        if (Extras != null)
        {
            handle = Extras.getInt("handle", 0);
        }

        setTitle(getString(R.string.appli_type_aircleaner));
        // lay_airclear is only assigned in initSubView, so that must already have run when this
        // line executes, or it throws a NullPointerException.
        lay_airclear.setVisibility(View.VISIBLE);
        // 设置指针初始方向
        startRotateWithAnimation(0.0f, DEGREE_0);
    }

    @Override
    protected void initSubView()
    {
        // Fills every view field the rest of the class uses. All six buttons get the listener from
        // getBaseOnClickListener, and baseViewOnClickListerCallBack below switches on the same
        // ids.
        super.initSubView();

        lay_airclear = findViewById(R.id.layout_dash_airclearer);
        view_main_content = findViewById(R.id.rel_main_content);
        view_no_content = findViewById(R.id.rel_no_content);
        txt_oncontent_desp = (TextView) findViewById(R.id.TextView_no_content);
        view_oper = findViewById(R.id.lin_oper);
        view_center_main = findViewById(R.id.rel_main_dash);
        btn_on = (Button) findViewById(R.id.butt_power_on);
        btn_off = (Button) findViewById(R.id.butt_power_off);

        img_state = (ImageView) findViewById(R.id.img_state);
        txt_state = (TextView) findViewById(R.id.txt_state);

        aircleaner_imageview_needle = (ImageView) findViewById(R.id.aircleaner_imageview_needle);
        txt_center_desp = (TextView) findViewById(R.id.txt_main_center_desp);
        txt_center_num = (TextView) findViewById(R.id.txt_main_center_num);
        txt_center_num_unit = (TextView) findViewById(R.id.txt_main_center_num_unit);
        txt_now_w = (TextView) findViewById(R.id.txt_now_w);
        txt_timer_desp = (TextView) findViewById(R.id.timer_info);

        view_left = findViewById(R.id.rel_small_left);
        txt_small_left_desp = (TextView) findViewById(R.id.txt_small_left_desp);
        txt_small_left_num = (TextView) findViewById(R.id.txt_small_left);
        txt_small_left_unit = (TextView) findViewById(R.id.txt_small_left_unit);

        view_right = findViewById(R.id.rel_small_right);
        txt_small_right_desp = (TextView) findViewById(R.id.txt_small_right_desp);
        txt_small_right_num = (TextView) findViewById(R.id.txt_small_right);
        txt_small_right_unit = (TextView) findViewById(R.id.txt_small_right_unit);

        btn_timer  = (Button) findViewById(R.id.button_timer);
        btn_wind   = (Button) findViewById(R.id.button_wind);
        btn_ultr   = (Button) findViewById(R.id.button_ultraviolet);
        btn_anion  = (Button) findViewById(R.id.button_anion);

        txt_timer = (TextView) findViewById(R.id.txt_timer);
        txt_wind = (TextView) findViewById(R.id.txt_wind);
        txt_ultr = (TextView) findViewById(R.id.txt_ultr);
        txt_anion = (TextView) findViewById(R.id.txt_anion);

        btn_on.setOnClickListener(getBaseOnClickListener());
        btn_timer.setOnClickListener(getBaseOnClickListener());
        btn_off.setOnClickListener(getBaseOnClickListener());
        btn_wind.setOnClickListener(getBaseOnClickListener());
        btn_ultr.setOnClickListener(getBaseOnClickListener());
        btn_anion.setOnClickListener(getBaseOnClickListener());
      }

    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);
        // Dispatches by view id to the click handlers. Any other id falls to the default case, so
        // only the superclass call handles it.
        switch (v.getId())
        {
            case R.id.butt_power_on:
                onClickPowerOn(v);
                break;
            case R.id.button_timer:
                onClickBtnTimer(v);
                break;
            case R.id.butt_power_off:
                onClickPowerOff(v);
                break;
            case R.id.button_wind:
                onClickBtnWind(v);
                break;
            case R.id.button_ultraviolet:
                onClickBtnUltr(v);
                break;
            case R.id.button_anion:
                onClickBtnAnion(v);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Order matters: refreshDev loads dev first so initTitle can title the menu from
        // dev.sub_type, then initData redraws from the device. Because this runs on every start,
        // the screen is refreshed when the user returns from another activity.
        refreshDev();
        initTitle();
        initData();

    }

    protected void refreshDev()
    {
        // When the lookup returns null, the previous title stays.
        dev = CLib.DevLookup(handle);
        if (dev != null) {
            //获取新的dev后，重设title
            setTitle(dev.getShowNickorName());
        }
    }

    private void initTitle() {

        // Builds five entries: control center (titled by device sub-type when dev exists),
        // settings, reboot, about, and then either return-to-main for phone users or exit for
        // others. The listener below matches the tapped entry by its title text, so these strings
        // must equal the ones compared there.
        List<MoreMenuData> menuData = new ArrayList<MoreMenuData>();
        String title = getString(R.string.control_center);
        if (dev != null) {
            title = SlaveStatInfo.getDevInfoTitle(this, dev.sub_type);
        }
        menuData.add(new MoreMenuData(R.drawable.fun_dev_control_center, title));
        menuData.add(new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings)));
        menuData.add(new MoreMenuData(R.drawable.sys_reboot, getString(R.string.sys_dev_reroot)));
        menuData.add(new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about)));
        UserInfo user = CLib.UserLookup(handle);
        if (user != null && user.is_phone_user) {
            menuData.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title)));
        } else {
            menuData.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit)));
        }

        setMoreMenu(true, menuData, new CustomDialogInterface.OnClickListener()
        {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence title) {
                // The gateway-title check comes first and returns in every case, so a matching
                // title never reaches the text comparisons below.
                if (SlaveStatInfo.is_gateway_title(AppliAirCleanerActivity.this, title)) {
                    if (dev != null) {
                        Slave mSlave = null;
                        if (dev.objs != null)
                        {
                            // The slave record sits in dev.objs at index dev.idx_slave. A null
                            // array leaves mSlave null, which is then treated as offline.
                            mSlave = (Slave) dev.objs[dev.idx_slave];
                        }
                        // Only status 2 opens the device info page. Any other status, or no slave,
                        // shows the offline toast instead.
                        if (mSlave == null || mSlave.status != 2) {
                            AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.sys_dev_offline));
                            return;
                        }

                        Intent intent = new Intent(AppliAirCleanerActivity.this,
                                DevInfoActivity.class);
                        intent.putExtra("slave_handle", mSlave.handle);
                        intent.putExtra("slave_sn", mSlave.sn);
                        intent.putExtra("slave_name", mSlave.name);
                        intent.putExtra("slave_type", mSlave.dev_type);
                        startActivity(intent);
                    }
                    return;
                }
                if (title.equals(getString(R.string.phone_more_problems))) {
                    //问题和反馈
                } else if (title.equals(getString(R.string.sys_settings_about))) {
                    Intent intent = new Intent();
                    intent.putExtra("handle", handle);
                    intent.setClass(AppliAirCleanerActivity.this, AppAboutActivity.class);
                    startActivity(intent);

                } else if (title.equals(getString(R.string.phone_more_exit))) {
                    //退出当前用户
                    Intent intent = new Intent(AppliAirCleanerActivity.this, SwitchAccountActivity.class);
                    // The username is added only when the lookup succeeds. The switch-account
                    // screen is started either way, and this activity then finishes.
                    UserInfo user = CLib.UserLookup(handle);
                    if (user != null) {
                        intent.putExtra("handle", handle);
                        intent.putExtra("username", user.username);

                    }
                    startActivity(intent);
                    finish();
                } else if (title.equals(getString(R.string.system_settings))) {
                    Intent intent = new Intent(AppliAirCleanerActivity.this, SystemSettingsActivity.class);
                    intent.putExtra("handle", handle);
                    startActivity(intent);

                } else if (title.equals(getString(R.string.more_secrety)))
                {
                    // Reloads dev before checking, so the login and network types are current. A
                    // null result or the offline net type stops here.
                    dev = CLib.DevLookup(handle);
                    if (dev == null) {
                        return;
                    }
                    int userType = dev.login_type;
                    if (dev.net_type == DevInfo.NT_DEVICE_OFFLINE) {
                        AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.sys_dev_off_line));
                        return;
                    }
                    Log.BindPhone.i(String.format("登陆类型： login_type=%d, net_type=%d", userType, dev.net_type));
                    // Unbound and normal login types go to the bind tip screen with the type
                    // attached, bound goes to the bind tab screen, and any other type does
                    // nothing.
                    if (userType == DevInfo.LT_UNBIND || userType == DevInfo.LT_NORMAL) {
                        //未绑定
                        Intent intent = new Intent(AppliAirCleanerActivity.this, BindPhoneTipActivity.class);
                        intent.putExtra("handle", handle);
                        intent.putExtra("login_type", userType);
                        startActivity(intent);
                    } else if (userType == DevInfo.LT_BIND) {
                        //已绑定过
                        Intent intent = new Intent(AppliAirCleanerActivity.this, BindPhoneTabActivity.class);
                        intent.putExtra("handle", handle);
                        startActivity(intent);
                    }
                } else if (title.equals(getString(R.string.phone_main_title))) {
                    // Sets the static BaseActivity.showBindTip flag, then closes this screen. The
                    // flag outlives this activity.
                    BaseActivity.showBindTip = true;
                    finish();
                } else if (title.equals(getString(R.string.sys_dev_reroot))) {
                    // Reboot needs checkLoginType to pass, a slave whose sn matches the device's,
                    // and slave status 2. Each failed check returns, and only the status check
                    // tells the user why.
                    if (DevInfo.checkLoginType(handle, AppliAirCleanerActivity.this, getBaseContext())) {
                        if (dev == null || dev.objs == null) {
                            return;
                        }
                        Slave slave = (Slave) dev.objs[dev.idx_slave];
                        if (slave == null || slave.sn != dev.sn) {
                            return;
                        }
                        if (slave.status != 2) {
                            AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.sys_dev_offline));
                            return;
                        }
                        showRebootDialog(slave);

                    }

                }

            }
        });
    }



    final void showRebootDialog(Slave slave) {
        // Opens the reboot dialog for the slave's handle, with the serial number formatted for
        // display by MyUtils.formatSnShow.
        CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(this, slave.handle,
                MyUtils.formatSnShow(slave.sn));
        dialog.show();
    }


    public  void onCllickTimer(View view)
    {
        showTimerChooser();
    }
    /**
     * true hides the dashboard and the operation bar and shows the placeholder, replacing its text
     * only when txt is non-null. false restores both and ignores txt.
     */
    private void showLayoutNoContent(boolean bShow , String txt)
    {
        if (bShow)
        {
            view_main_content.setVisibility(View.GONE);
            view_oper.setVisibility(View.GONE);
            view_no_content.setVisibility(View.VISIBLE);
            if(txt != null)
                txt_oncontent_desp.setText(txt);
        } else {
            view_oper.setVisibility(View.VISIBLE);
            view_main_content.setVisibility(View.VISIBLE);
            view_no_content.setVisibility(View.GONE);
        }
    }

    private void initData()
    {

        dev = CLib.DevLookup(handle);
        // 51: 空气净化器子类型
        if (dev == null || dev.sub_type != 51) {
            return;
        }

        // When the device is not online the placeholder covers the dashboard, but the code below
        // still fills the hidden views.
        if (!dev.is_online) {
            showLayoutNoContent(true, getString(R.string.sys_dev_offline));
        } else {
            showLayoutNoContent(false, getString(R.string.sys_dev_offline));
        }
        // Cached for the click handlers, so commands and toggles use the state read by the last
        // initData that got this far.
        aircleaner = dev.aircleaner;

       if (aircleaner == null) {
            return;
       }

        // setCenterData must run before drawNeedleOnDashboard, because it writes the clamped pm25
        // back into aircleaner and the needle then reads it.
        setWorkingState();
        setCenterData();
        drawNeedleOnDashboard();
        setLeftSmallSquare();
        setRightSmallSquare();
        setOperBtnState();

    }

    private void setWorkingState()
    {
        if (aircleaner.onoff) {
            onWork();
        } else {
            onStandby();
        }
    }

    private void setCenterData()
    {
        txt_center_desp.setText(getString(R.string.appli_aircleaner_center_desp));

        // Clamps by writing into the shared aircleaner object: negatives become 0 and anything
        // above 1000 becomes 500. Values from 501 to 1000 pass through unchanged, and
        // calcuNextDegree then hides the needle for them.
        if (aircleaner.pm25 < 0)
        {
            aircleaner.pm25 = 0;
        }
        if (aircleaner.pm25 > 1000)
        {
            aircleaner.pm25 = 500;
        }
        txt_center_num.setText("" + aircleaner.pm25);
        txt_center_num_unit.setText(getString(R.string.appli_aircleaner_center_unit));

        // power is shown as stored, followed by a W suffix.
        txt_now_w.setText(aircleaner.power+"W");
        // A timer of 0 hides the line. Otherwise the duration is formatted by
        // TimeUtils.durationFormat and suffixed with appli_timer_off while the device is on, or
        // appli_timer_on while it is off.
        if(aircleaner.timer == 0)
        {
            txt_timer_desp.setVisibility(View.INVISIBLE);

        } else {
            txt_timer_desp.setVisibility(View.VISIBLE);
            if (aircleaner.onoff)
            {
                String Pspan = TimeUtils.durationFormat(this, aircleaner.timer, true);
                txt_timer_desp.setText("" + Pspan + getString(R.string.appli_timer_off));
            } else {
                String Pspan = TimeUtils.durationFormat(this, aircleaner.timer, true);
                txt_timer_desp.setText("" + Pspan + getString(R.string.appli_timer_on));
            }
        }
    }

    private void setLeftSmallSquare()
    {
        // temp is divided by 10 with integer division, so 235 gives 23 and falls in the middle
        // band. The bands are below 20, 20 to 25 inclusive, and above 25. Division truncates
        // toward zero, so -15 becomes -1 and lands in the cold band.
        int temp = aircleaner.temp / 10;
        int state = 0;
        if (temp < 20)
        {
            state = 1;
        } else if (temp <= 25) {
            state = 2;
        } else {
            state = 3;
        }
        // The banded colour applies only while the device is on. When it is off, the tile always
        // uses the dark background.
        if (aircleaner.onoff)
        {
            view_left.setBackgroundResource(setSamllSquareBg(state));
        } else {
            view_left.setBackgroundResource(R.drawable.device_application_little_dark_bg);
        }
        txt_small_left_desp.setText(getString(R.string.appli_aircleaner_temper_desp));
        txt_small_left_num.setText("" + temp);
        txt_small_left_unit.setText(getString(R.string.appli_temper_unit));
    }

    private  void setRightSmallSquare()
    {
        // Humidity is used without scaling: below 40 is state 1, 40 to 69 is state 2, and 70 and
        // above is state 3. For example, rh 55 gives the default background.
        int rh = aircleaner.rh;
        int state = 0;
        if (rh < 40 )
        {
            state = 1;
        } else if (rh < 70) {
            state = 2;
        } else {
            state = 3;
        }

        if (aircleaner.onoff)
        {
            view_right.setBackgroundResource(setSamllSquareBg(state));
        } else {
            view_right.setBackgroundResource(R.drawable.device_application_little_dark_bg);
        }
        txt_small_right_desp.setText(getString(R.string.appli_aircleaner_weet_desp));
        txt_small_right_num.setText("" + aircleaner.rh);
        txt_small_right_unit.setText(getString(R.string.appli_aircleaner_weet_unit));
    }

    private void setOperBtnState()
    {
        // setWindState receives the raw speed, while the other three read aircleaner directly.
        setTimerState();
        setWindState(aircleaner.speed);
        setUltrState();
        setAnionState();
    }

    /**
     * Remembers the last power command for CallbackHandler's result toasts: 1 after power on, 2
     * after power off, and 0 before any press. It is never reset, so later power results reuse the
     * last value.
     */
    private int power_temp;
    public  void onClickPowerOn(View view)
    {

        if  (aircleaner == null)
        {
            return;
        } else {
            // A command is sent only when the cached state is off; otherwise a toast says the
            // device is already on. On a zero return nothing is shown here.
            if (!aircleaner.onoff) {

                int ret = CLib.ClSetAirCleanerOnOff(handle, true);
                power_temp = 1;
                if (ret != 0) {
                    CLib.showRSErro(getBaseContext(), ret);
                }

            } else {
                AlertToast.showAlert(this, getString(R.string.appli_on_already));
            }
        }
    }

    public  void onClickPowerOff(View view)
    {
        if  (aircleaner == null)
        {
            return;
        }else {
            // Mirrors onClickPowerOn, except that power_temp is set before the command is sent
            // rather than after it.
            if (aircleaner.onoff ) {
                power_temp = 2;
                int ret = CLib.ClSetAirCleanerOnOff(handle, false);
                if (ret != 0) {
                    CLib.showRSErro(getBaseContext(), ret);
                }
            } else {
                AlertToast.showAlert(this, getString(R.string.appli_off_already));
            }
        }
    }

    public void onClickBtnTimer(View view)
    {
        showTimerChooser();
    }

    public  void onClickBtnWind(View view)
    {
        if (aircleaner == null)
        {
            return;
        } else {
            // Wind, ultraviolet and anion all require the device to be on. While it is off they
            // only show a toast and send nothing.
            if (aircleaner != null && !aircleaner.onoff)
            {
                AlertToast.showAlert(this, getString(R.string.appli_on_first));
            } else {
                // Speed values 2, 3 and 4 map to dialog rows 0, 1 and 2, so speed 3 preselects the
                // middle row.
                showWindSetDialg(aircleaner.speed - 2);
            }
        }
    }

    public  void onClickBtnUltr(View view)
    {
        if  (aircleaner == null)
        {
            return;
        } else {
            if (aircleaner != null && !aircleaner.onoff) {
                AlertToast.showAlert(this, getString(R.string.appli_on_first));
            }else {
                // Sends the opposite of the cached flag. The label is not changed here; only
                // setUltrState changes it, when initData runs again.
                int ret = CLib.ClSetAirCleanerUltra(handle, !aircleaner.ultra);
                if (ret != 0) {
                    CLib.showRSErro(getBaseContext(), ret);
                }
            }
        }
    }

    public  void onClickBtnAnion(View view)
    {

        if  (aircleaner == null)
        {
            return;
        } else {
            if (aircleaner != null && !aircleaner.onoff) {
                AlertToast.showAlert(this, getString(R.string.appli_on_first));
            }else {
                // Same toggle pattern as ultraviolet, using the cached anion flag.
                int ret = CLib.ClSetAirCleanerAnion(handle, !aircleaner.anion);
                if (ret != 0) {
                    CLib.showRSErro(getBaseContext(), ret);
                }
            }
        }
    }

    public void onWork() {
        view_center_main.setBackgroundResource(R.drawable.device_application_middle_bg);
        img_state.setImageResource(R.drawable.plug_work);
        txt_state.setText(getString(R.string.appli_state_working));
    }

    private void onStandby() {
        view_center_main.setBackgroundResource(R.drawable.device_application_middle_off_bg);
        img_state.setImageResource(R.drawable.plug_rest);
        txt_state.setText(getString(R.string.appli_state_standby));
    }


    /**
     * Maps the band state from the tile methods to a background: 1 cold, 2 default, 3 hot, and
     * anything else dark.
     */
    private  int setSamllSquareBg(int state)
    {
        int resId = 0;

        switch (state)
        {
            case 1:
                resId = R.drawable.device_application_little_cold_bg;
                break;
            case 2:
                resId = R.drawable.device_application_little_default_bg;
                break;
            case 3:
                resId = R.drawable.device_application_little_hot_bg;
                break;
            default:
                resId = R.drawable.device_application_little_dark_bg;
                break;
        }
        return resId;
    }

    private void setTimerState()
    {
        txt_timer.setText(getString(R.string.appli_timer));
    }

    public void setWindState(int state)
    {
        // The background follows power state. The label is set only for speeds 2 to 4, so any
        // other value leaves the previous text in place.
        if (aircleaner.onoff)
        {
            btn_wind.setBackgroundResource(R.drawable.controls_wind_selector);
        } else {
            btn_wind.setBackgroundResource(R.drawable.controls_wind_off_selector);
        }
        switch (state)
        {
            case 2:
                txt_wind.setText(getString(R.string.appli_aircleaner_wind) + getString(R.string.appli_low));
                break;
            case 3:
                txt_wind.setText(getString(R.string.appli_aircleaner_wind) + getString(R.string.appli_mid));
                break;
            case 4:
                txt_wind.setText(getString(R.string.appli_aircleaner_wind) + getString(R.string.appli_hi));
                break;
            default:
                break;
        }

    }

    private void showWindSetDialg(int checked)
    {
        // Row order low, mid, high must match the speed offset: the row index plus 2 is sent, so
        // tapping high (row 2) sends 4.
        String[] title = new String[]{getString(R.string.appli_low), getString(R.string.appli_mid), getString(R.string.appli_hi)};


        CustomDialog dialog = new CustomDialog(this)
                .setTitle(getString(R.string.appli_wind_title))
                .setCancelable(true)
                .setSingleChoiceItems(title,
                        checked,
                        new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick(CustomDialogInterface dialog,
                                                int which,
                                                CharSequence title) {

                                int ret = CLib.ClSetAirCleanerSpeed(handle, which + 2);
                                if (ret != 0) {
                                    CLib.showRSErro(getBaseContext(), ret);
                                }
                                // The dialog closes after the send whether or not it failed.
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.common_cancle), null);
        dialog.show();

    }
    public void setUltrState()
    {
        // The background follows power state while the text follows ultra on its own, so a device
        // that is off still shows its last ultraviolet setting.
        if (aircleaner.onoff)
        {
            btn_ultr.setBackgroundResource(R.drawable.controls_ultraviolet_on_selector);
        } else {
            btn_ultr.setBackgroundResource(R.drawable.controls_ultraviolet_off_selector);
        }
        if (aircleaner.ultra)
        {
            txt_ultr.setText(getString(R.string.appli_aircleaner_ultr) + getString(R.string.appli_on));
        } else {
            txt_ultr.setText(getString(R.string.appli_aircleaner_ultr) + getString(R.string.appli_off));
        }
    }

    public  void setAnionState()
    {
        if (aircleaner.onoff)
        {
            btn_anion.setBackgroundResource(R.drawable.controls_anion_on_selector);
        } else {
            btn_anion.setBackgroundResource(R.drawable.controls_anion_off_selector);
        }

        if (aircleaner.anion)
        {
            txt_anion.setText(getString(R.string.appli_aircleaner_anion) + getString(R.string.appli_on));
        } else {
            txt_anion.setText(getString(R.string.appli_aircleaner_anion) + getString(R.string.appli_off));
        }
    }

    private void showTimerChooser()
    {
        // Builds a single-wheel picker: the desp and mins wheels in plug_time_layout are hidden,
        // leaving only the non-cyclic hours wheel.
        LayoutInflater applicationFactory = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dual_time_layout = applicationFactory.inflate(R.layout.plug_time_layout, null);

        final WheelView desp = (WheelView) dual_time_layout.findViewById(R.id.desp);
        desp.setVisibility(View.GONE);

        final WheelView hours = (WheelView) dual_time_layout.findViewById(R.id.hour);
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this,0, 24,6);
        hours.setAdapter(numericWheelAdapter);
        hours.setCyclic(false);

        WheelView mins = (WheelView) dual_time_layout.findViewById(R.id.mins);
        mins.setVisibility(View.GONE);

        addChangingListener(hours ,getString(R.string.appli_timer_unit));

        new CustomDialog(this)
                .setTitle(getString(R.string.appli_timer_title))
                .setView(dual_time_layout)
                .setPositiveButton(getString(R.string.common_ok),
                        new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick(CustomDialogInterface dialog, int which,
                                                CharSequence title) {

                                // aircleaner is checked again when OK is tapped, because
                                // onClickBtnTimer opens this dialog without any check and the
                                // field may still be null. Unlike wind, the timer does not require
                                // the device to be on.
                                if  (aircleaner == null)
                                {
                                    dialog.dismiss();
                                } else {
                                    // The selected wheel index is multiplied by 60 before sending.
                                    // For example, index 2 sends 120.
                                    int ret = CLib.ClSetAirCleanerTimer(handle, hours.currentItem * 60);
                                    if (ret != 0) {
                                        CLib.showRSErro(getBaseContext(), ret);
                                    }
                                    dialog.dismiss();
                                }
                            }
                        }).setNegativeButton(getString(R.string.common_cancle), null)
                .show();
    }

    private void addChangingListener(final WheelView time ,final String unit)
    {

    }

    @Override
    public void CallbackHandler(int message, int obj1, int obj2)
    {
        // Message 4 reloads dev and redraws everything through initData. Codes 1001 to 1012 only
        // show toasts: 1003 to 1007 report success and 1008 to 1012 report failure, in the same
        // order of power, wind, timer, ultraviolet and anion. Other messages are left to the
        // superclass call.
        super.CallbackHandler(message ,obj1 ,obj2);
        switch (message) {
            case 4:
                refreshDev();
                initData();
                break;
            case 1001:
                AlertToast.showAlert(this, getString(R.string.common_success));
                break;
            case 1002:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
            case 1003:
                // power_temp picks the wording: 1 and 2 give the on- and off-specific messages,
                // and any other value gives the generic one.
                if (power_temp == 1) {
                    AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_ok));
                }else if (power_temp == 2) {
                    AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_off_ok));
                }else {
                    AlertToast.showAlert(this, getString(R.string.appli_info_power_ok));
                }
                break;
            case 1004:
                AlertToast.showAlert(this, getString(R.string.appli_info_wind_ok));
                break;
            case 1005:
                AlertToast.showAlert(this, getString(R.string.appli_info_timer_ok));
                break;
            case 1006:
                AlertToast.showAlert(this, getString(R.string.appli_info_ultr_ok));
                break;
            case 1007:
                AlertToast.showAlert(this, getString(R.string.appli_info_anion_ok));
                break;
            case 1008:
                if (power_temp == 1) {
                    AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_fail));
                }else if (power_temp == 2) {
                    AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_off_fail));
                }else {
                    AlertToast.showAlert(this, getString(R.string.appli_info_power_fail));
                }
                break;
            case 1009:
                AlertToast.showAlert(this, getString(R.string.appli_info_wind_fail));
                break;
            case 1010:
                AlertToast.showAlert(this, getString(R.string.appli_info_timer_fail));
                break;
            case 1011:
                AlertToast.showAlert(this, getString(R.string.appli_info_ultr_fail));
                break;
            case 1012:
                AlertToast.showAlert(this, getString(R.string.appli_info_anion_fail));
                break;

        }
    }

    /**
     * 画PM2.5监测仪表盘上的指针
     */
    private void drawNeedleOnDashboard() {
        // Uses the pm25 that setCenterData already clamped, and animates from the last drawn
        // angle.
        calcuNextDegree(aircleaner.pm25);
        startRotateWithAnimation(mNeedleCurrentDegree, mNeedleNextDegree);
    }

    /**
     * 计算指针方向
     */
    private void calcuNextDegree(int pm25) {
        // The first band adds pm25 to 30°, one degree per unit. For example, 100 gives 130° and
        // 199 gives 229°, just below the 230° where the next band starts.
        if(pm25 >= 0 && pm25 < 200) {
            aircleaner_imageview_needle.setVisibility(View.VISIBLE);
            mNeedleNextDegree = pm25 + DEGREE_0;
        } else if(pm25 >= 200 && pm25 < 300) {
            aircleaner_imageview_needle.setVisibility(View.VISIBLE);
            // Band 200–299 maps half a degree per unit from 230. For example, pm25 250 gives 25 +
            // 230 = 255°, and pm25 200 gives 230°.
            mNeedleNextDegree = (float) (0.5 * (pm25 - 200)) + DEGREE_200;
        } else if(pm25 >= 300 && pm25 <= 500) {
            aircleaner_imageview_needle.setVisibility(View.VISIBLE);
            // Band 300–500 maps a quarter degree per unit from 280. For example, pm25 400 gives
            // 25 + 280 = 305°, and pm25 500 gives 330°.
            mNeedleNextDegree = (float) (0.25 * (pm25 - 300)) + DEGREE_300;
        } else { // 隐藏指针
            // mNeedleNextDegree keeps its previous value here, so drawNeedleOnDashboard then
            // animates to the old angle while the needle is hidden.
            aircleaner_imageview_needle.setVisibility(View.GONE);
        }
    }

    /**
     * 带动画效果的画指针的方法
     */
    private void startRotateWithAnimation(float currentDegree, float nextDegree) {
        // Pivots at the image centre (0.5, 0.5 relative to itself). fillAfter keeps the final
        // angle once the animation ends, and storing nextDegree lets the next call start from it.
        // The first call, from onCreate, goes from 0° to 30°.
        RotateAnimation rotateAnimation = new RotateAnimation(currentDegree, nextDegree, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(NEEDLE_ANIMATION_DURATION);
        rotateAnimation.setFillAfter(true);
        aircleaner_imageview_needle.startAnimation(rotateAnimation);
        mNeedleCurrentDegree = nextDegree;
    }

}
