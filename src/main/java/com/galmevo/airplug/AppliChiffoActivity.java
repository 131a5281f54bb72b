/*
 * Shows one device's readings on a gauge screen and sends its mode, temperature and clean
 * commands. onCreate reads the device handle from the intent, and initViews relabels a shared
 * gauge layout for 35 to 65 °C. onStart then builds the overflow menu and calls initData, which
 * looks up the device and switches between the content and no-content layouts. When heater data is
 * present, initData fills the centre, left, middle and right panels and animates two needles whose
 * angles are kept in fields between calls. Button taps open a mode list or a temperature wheel, or
 * send a clean command through CLib with the handle. CallbackHandler redraws everything on message
 * 4 and shows result toasts for messages 1046 to 1055.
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
import com.ixnezo.clib.IaWaterHeaterA9;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget fields are bound in initSubView and read by every later method without null checks. The
 * device state lives in dev and waterA9, which initData replaces on each refresh.
 */
public class AppliChiffoActivity extends BaseActivity{
    View view_power;
    View lay_rainbow;
      
    View view_center_main;
    
  //无设备 无设备文字描述
    View view_main_content;
    View view_no_content;
    TextView txt_oncontent_desp;
    
  //圆环下面文字按钮
    View view_oper;
    
  //彩虹中间模块的组件
    TextView txt_pm0;   
    TextView txt_pm50;
    TextView txt_pm100;     
    TextView txt_pm150;
    TextView txt_pm200;
    TextView txt_pm300;
    TextView txt_pm500;

  //开机关机按钮   
    Button btn_on;
    Button btn_off;
    
  //按钮上面的图标   
    ImageView img_state;
    ImageView img_state2;
    ImageView img_state3;
    ImageView img_state4;
    ImageView img_state5;
    ImageView img_state6;
    ImageView img_state7;
    ImageView img_state8;
    
    TextView txt_state;
    
  //指针
    private ImageView aircleaner_imageview_needle;
    private ImageView aircleaner_imageview_needle2;

    /**
     * Needle angle for the lowest gauge mark, 35 °C. calcuNextDegree adds 10 degrees of rotation
     * per °C above 35, so 65 °C reaches 30 + 300 = 330 degrees.
     */
    public static final short DEGREE_35 = 30;

 // 记录当前指针旋转角度
    private float mNeedleCurrentDegree = 0F;
 // 指针将要旋转到的角度
    private float mNeedleNextDegree = 0F;
 // 记录当前指针旋转角度
    private float mSetNeedleCurrentDegree = 0F;
 // 指针将要旋转到的角度
    private float mSetNeedleNextDegree = 0F;
// 指针旋转动画时间
    private static final short ANIMATION_DURATION_FIRST = 500;
    //中间的文字
    TextView txt_center_desp;
    TextView txt_center_num;
    TextView txt_center_num_unit;
    
    TextView txt_now_w_desp;
    TextView txt_now_w;
    TextView txt_timer_desp;
    
  //左中右三个图标数字
    View view_left;
    TextView txt_small_left_desp;
    TextView txt_small_left_num;
    TextView txt_small_left_unit;
    
    View view_right;
    TextView txt_small_right_desp;
    TextView txt_small_right_num;
    TextView txt_small_right_unit;

    View view_oper3;   
    View view_oper4;
    
    Button btn_timer;
    Button btn_wind;
    Button btn_ultr;
    Button btn_anion;

    TextView txt_timer;
    TextView txt_wind;
    TextView txt_ultr;
    TextView txt_anion;

  //中
    View view_small_mid;
    TextView txt_small_mid_num;
    
    private Bundle Extras;
    /**
     * Heater state taken from dev in initData. The panel setters and calcuNextDegree dereference
     * it directly, so they are only called after initData has checked that it is non-null.
     */
    private IaWaterHeaterA9 waterA9;
    /**
     * Device handle read from the intent under "handle". It stays 0 when the intent carries no
     * extras, and it is the key for every DevLookup, UserLookup and command call on this screen.
     */
    int   handle;
    /**
     * Latest device snapshot, null until the first lookup. Because of this, initTitle on the first
     * onStart falls back to the generic control-centre title.
     */
    DevInfo dev;

    @Override
    protected void initSubView() {
        view_power=findViewById(R.id.rel_power);
        lay_rainbow=findViewById(R.id.layout_dash_rainbow);
        
        view_main_content=findViewById(R.id.rel_main_content);
        view_no_content=findViewById(R.id.rel_no_content);
        
        txt_oncontent_desp=(TextView)findViewById(R.id.TextView_no_content);
        view_oper=findViewById(R.id.lin_oper);
        
        //彩虹
        view_center_main=findViewById(R.id.rel_main_dash_rainbow);             
        txt_pm0=(TextView)findViewById(R.id.txt_pm0_rainbow);
        txt_pm50=(TextView)findViewById(R.id.txt_pm50_rainbow);
        txt_pm100=(TextView)findViewById(R.id.txt_pm100_rainbow);
        txt_pm150=(TextView)findViewById(R.id.txt_pm150_rainbow);
        txt_pm200=(TextView)findViewById(R.id.txt_pm200_rainbow);
        txt_pm300=(TextView)findViewById(R.id.txt_pm300_rainbow);
        txt_pm500=(TextView)findViewById(R.id.txt_pm500_rainbow);
                
        btn_on=(Button)findViewById(R.id.butt_power_on);
        btn_off=(Button)findViewById(R.id.butt_power_off);

        img_state=(ImageView)findViewById(R.id.img_state_rainbow);
        img_state2=(ImageView)findViewById(R.id.img_state_rainbow2);
        img_state3=(ImageView)findViewById(R.id.img_state_rainbow3);
        img_state4=(ImageView)findViewById(R.id.img_state_rainbow4);
        img_state5=(ImageView)findViewById(R.id.img_state_rainbow5);
        img_state6=(ImageView)findViewById(R.id.img_state_rainbow6);
        img_state7=(ImageView)findViewById(R.id.img_state_rainbow7);
        img_state8=(ImageView)findViewById(R.id.img_state_rainbow8);
       
        txt_state=(TextView)findViewById(R.id.txt_state_rainbow);

        aircleaner_imageview_needle=(ImageView)findViewById(R.id.aircleaner_imageview_needle_rainbow);
        aircleaner_imageview_needle2=(ImageView)findViewById(R.id.aircleaner_imageview_needle2_rainbow);
        
        txt_center_desp=(TextView)findViewById(R.id.txt_main_center_desp);
        txt_center_num=(TextView)findViewById(R.id.txt_main_center_num_rainbow);
        txt_center_num_unit=(TextView)findViewById(R.id.txt_main_center_num_unit);

        txt_now_w_desp=(TextView)findViewById(R.id.rel_now_w_desp_rainbow);
        txt_now_w=(TextView)findViewById(R.id.txt_now_w_rainbow);     
        
        txt_timer_desp=(TextView)findViewById(R.id.timer_info_rainbow);              
     
        
        //左
        view_left=findViewById(R.id.rel_small_left);
        txt_small_left_desp=(TextView)findViewById(R.id.txt_small_left_desp);
        txt_small_left_num=(TextView)findViewById(R.id.txt_small_left);     
        txt_small_left_unit=(TextView)findViewById(R.id.txt_small_left_unit);
        
        //右
        view_right=findViewById(R.id.rel_small_right);
        txt_small_right_desp=(TextView)findViewById(R.id.txt_small_right_desp);
        txt_small_right_num=(TextView)findViewById(R.id.txt_small_right);   
        txt_small_right_unit=(TextView)findViewById(R.id.txt_small_right_unit);
                
        view_oper3=findViewById(R.id.rel_oper_oper3);
        view_oper4=findViewById(R.id.rel_oper_oper4);
        
        btn_timer=(Button)findViewById(R.id.button_timer);//模式
        btn_wind=(Button)findViewById(R.id.button_wind);//温度
        btn_ultr=(Button)findViewById(R.id.button_ultraviolet);//清洗
        btn_anion=(Button)findViewById(R.id.button_anion);
               
        txt_timer=(TextView)findViewById(R.id.txt_timer);//模式
        txt_wind=(TextView)findViewById(R.id.txt_wind);//温度
        txt_ultr=(TextView)findViewById(R.id.txt_ultr);//清洗
        txt_anion=(TextView)findViewById(R.id.txt_anion);
        
      //中
        view_small_mid=findViewById(R.id.rel_small_mid);
        txt_small_mid_num=(TextView)findViewById(R.id.txt_small_mid);
        
        // Only these three buttons are routed to baseViewOnClickListerCallBack; btn_anion gets no
        // listener here.
        setSubViewOnClickListener(findViewById(R.id.button_timer));
        setSubViewOnClickListener(findViewById(R.id.button_wind));
        setSubViewOnClickListener(findViewById(R.id.button_ultraviolet));
}

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // Dispatches by view id; any id not listed falls to default and is ignored.
        if(v!=null)
        {
            switch(v.getId())
            {
                
                case R.id.button_timer://模式
                    onClickBtnPartten(v);
                    break;
                case R.id.button_wind://温度      
                    onClickBtnTemper(v);
                    break;
                case R.id.button_ultraviolet://清洗
                    onClickBtnClearwater(v);
                    break;
                default:
                    break;
            }
        }
        
    }


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_application);
        
        // A missing extras bundle leaves handle at its field default of 0, and a bundle without
        // the key also yields 0.
        Extras = getIntent().getExtras();
        if (Extras != null)
            handle = Extras.getInt("handle", 0);

        // Placeholder title until refreshDev replaces it with the device's display name.
        setTitle(getString(R.string.appli_type_waterheaterA9));
        
        // initViews sets the fixed labels and baseline needle angles once per creation; initData
        // later overwrites the parts that depend on live data.
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initTitle runs before initData, so on the first start dev is still null and the menu
        // shows the default control-centre title. On later starts the menu uses the dev found by
        // the previous lookup.
        initTitle();
        initData();
    }

    protected void refreshDev() {
        // A null lookup keeps the current title but still sets dev to null, which turns off the
        // dev-guarded commands.
        dev = CLib.DevLookup(handle);
        if (dev != null) {
            setTitle(dev.getShowNickorName());
        }
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        
        view_center_main.setBackgroundResource(R.drawable.device_application_middle_bg);
        
        //左边
        view_power.setVisibility(View.GONE);
        // Swaps the power panel for the arc gauge layout.
        lay_rainbow. setVisibility(View.VISIBLE);
        
        aircleaner_imageview_needle2.setVisibility(View.VISIBLE);
        // Both needles start at the 35 mark (angle 30) before any data arrives. These calls also
        // store 30 as each needle's current angle, so the first real draw rotates from there.
        startRotateWithAnimation(0F, DEGREE_35);
        startSetRotateWithAnimation(0F, DEGREE_35);
        
        //中
        view_small_mid.setVisibility(View.VISIBLE);
        
        // The seven arc labels become temperatures 35 to 65 in steps of 5; the trailing numbers
        // are the marks each text view's id refers to.
        txt_pm0.setText(getString(R.string.appli_waterheater_a9_temp_35));//0
        txt_pm50.setText(getString(R.string.appli_waterheater_a9_temp_40));//50
        txt_pm100.setText(getString(R.string.appli_waterheater_a9_temp_45));//100
        txt_pm150.setText(getString(R.string.appli_waterheater_a9_temp_50));//150
        txt_pm200.setText(getString(R.string.appli_waterheater_a9_temp_55));//200
        txt_pm300.setText(getString(R.string.appli_waterheater_a9_temp_60));//300
        txt_pm500.setText(getString(R.string.appli_waterheater_a9_temp_65));//500

        txt_now_w_desp.setText(getString(R.string.appli_water_a9_waterall));
        txt_small_left_desp.setText(getString(R.string.appli_water_a9_mode));
        txt_small_left_num.setText(getString(R.string.appli_water_a9_mode_auto));
        // Mode and fire values are shown as words rather than numbers, so the text size is reduced
        // and the unit views are hidden.
        txt_small_left_num.setTextSize(16);
        txt_small_left_unit.setVisibility(View.GONE);
        txt_small_right_desp.setText(getString(R.string.appli_water_a9_fire));
        txt_small_right_num.setText(getString(R.string.appli_water_a9_fire_all));
        txt_small_right_num.setTextSize(16);
        txt_small_right_unit.setVisibility(View.GONE);
        
        // The timer, wind and ultraviolet buttons are reused as mode, temperature and clean
        // controls. Their icons and captions are swapped here, and the click callback routes them
        // to the mode list, the temperature wheel and the clean command.
        btn_timer.setBackgroundResource(R.drawable.controls_partten_selector);
        txt_timer.setText(getString(R.string.appli_water_a9_mode_set));
        btn_wind.setBackgroundResource(R.drawable.controls_wind_selector);
        // The set-temperature caption starts with its placeholder replaced by a default text;
        // setCenterData later inserts temp_set.
        txt_wind.setText(getString(R.string.appli_watertemper_set).replace(getString(R.string.common_replace_char), getString(R.string.appli_aircleaner_center_desp_defualt))); 
        btn_ultr.setBackgroundResource(R.drawable.controls_clean_selector);
        txt_ultr.setText(getString(R.string.appli_water_a9_water_clean)); 
        view_oper3.setVisibility(View.GONE);
        view_oper4.setVisibility(View.GONE);        
    }

    private void initTitle() {
        // Menu entries are added in display order. The click listener below matches entries by
        // their displayed text, not by position.
        List<MoreMenuData> listDatas = new ArrayList<MoreMenuData>();
        String controlCenterTitle = getString(R.string.control_center);
        if (null != dev) {
            // When a device is known, the first entry's title comes from SlaveStatInfo with the
            // fixed code 51.
            controlCenterTitle = SlaveStatInfo.getDevInfoTitle(this,
                    51);
        }
        listDatas.add(new MoreMenuData(R.drawable.fun_dev_control_center,
                controlCenterTitle));
        listDatas.add(new MoreMenuData(R.drawable.fun_set_color,
                getString(R.string.system_settings)));
        listDatas.add(new MoreMenuData(R.drawable.sys_reboot,
                getString(R.string.sys_dev_reroot)));

        listDatas.add(new MoreMenuData(R.drawable.sys_us,
                getString(R.string.sys_settings_about)));

        // The last entry depends on the account: phone users get a back-to-main entry, and other
        // users get an exit entry.
        UserInfo userInfo = CLib.UserLookup(this.handle);
        if (null != userInfo && userInfo.is_phone_user) {
            listDatas.add(new MoreMenuData(R.drawable.set_logout,
                    getString(R.string.phone_main_title)));
        } else {
            listDatas.add(new MoreMenuData(R.drawable.set_logout,
                    getString(R.string.phone_more_exit)));
        }
        setMoreMenu(true,listDatas, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialog, int which,
                    CharSequence item) {
                // The first entry is recognised through is_gateway_title because its text varies;
                // the other entries are compared with fixed string resources.
                boolean isGatewayTitle = SlaveStatInfo.is_gateway_title(
                        AppliChiffoActivity.this, item);
                if (isGatewayTitle) {

                    if (null != dev) {
                        Slave slave = null;
                        if (null != dev.objs) {
                            // The slave at idx_slave is the one both the detail and reboot entries
                            // act on. A status of 2 is the only value this screen treats as
                            // online.
                            slave = (Slave) dev.objs[dev.idx_slave];
                        }
                        boolean isOnline = null != slave && 2 == slave.status;
                        if (isOnline) {
                            Intent intent = new Intent(AppliChiffoActivity.this,
                                    DevInfoActivity.class);
                            // The detail screen receives the slave's handle, serial, name and type
                            // as extras.
                            intent.putExtra("slave_handle", slave.handle);
                            intent.putExtra("slave_sn", slave.sn);
                            intent.putExtra("slave_name", slave.name);
                            intent.putExtra("slave_type", slave.dev_type);
                            startActivity(intent);
                        } else {
                            AlertToast.showAlert(AppliChiffoActivity.this,
                                    getString(R.string.sys_dev_offline));
                        }
                    }
                } else if (item.equals(getString(R.string.phone_more_problems))) {

                } else if (item.equals(getString(R.string.sys_settings_about))) {
                    Intent intent = new Intent();
                    intent.putExtra("handle", handle);
                    intent.setClass(AppliChiffoActivity.this,
                            AppAboutActivity.class);
                    startActivity(intent);
                } else if (item.equals(getString(R.string.phone_more_exit))) {
                    Intent intent = new Intent(AppliChiffoActivity.this,
                            SwitchAccountActivity.class);

                    // The username is added only when the account lookup succeeds; the switch
                    // screen is started either way.
                    UserInfo userInfo = CLib.UserLookup(handle);
                    if (userInfo != null) {
                        intent.putExtra("handle", handle);
                        intent.putExtra("username", userInfo.username);
                    }

                    startActivity(intent);
                    // finish closes this screen after the account switch screen has been started.
                    finish();
                } else if (item.equals(getString(R.string.system_settings))) {
                    Intent intent = new Intent(AppliChiffoActivity.this,
                            SystemSettingsActivity.class);
                    intent.putExtra("handle", handle);
                    startActivity(intent);
                } else if (item.equals(getString(R.string.sys_dev_reroot))) {
                    // Reboot needs checkLoginType to pass, the slave's serial to equal the
                    // device's serial, and the slave to be online. A missing slave or a serial
                    // mismatch does nothing, while an offline slave shows a toast.
                    boolean canGo = DevInfo.checkLoginType(handle, AppliChiffoActivity.this,
                            AppliChiffoActivity.this.getBaseContext());
                    if (canGo) {
                        if ((null != dev) && (null != dev.objs)) {
                            Slave slave = (Slave) dev.objs[dev.idx_slave];
                            if ((null != slave) && (slave.sn == dev.sn)) {
                                boolean isOnline = slave.status == 2;
                                if (isOnline) {
                                    showRebootDialog(slave);
                                } else {
                                    AlertToast.showAlert(AppliChiffoActivity.this,
                                            getString(R.string.sys_dev_offline));
                                }
                            }
                        }
                    }
                } else if (item.equals(getString(R.string.more_secrety))) {
                    // Looks the device up again instead of reusing dev, so the login and network
                    // types are current.
                    dev = CLib.DevLookup(handle);
                    if (null != dev) {
                        int login_type = dev.login_type;

                        if (dev.net_type == DevInfo.NT_DEVICE_OFFLINE) {
                            AlertToast.showAlert(AppliChiffoActivity.this, getString(R.string.sys_dev_off_line));
                        } else {
                            Log.BindPhone.i(String.format("登陆类型： login_type=%d, net_type=%d", login_type, dev.net_type));

                            // Unbound and normal logins go to the tip screen with the login type.
                            // Bound logins go to the tab screen, and any other login type does
                            // nothing.
                            if ((DevInfo.LT_UNBIND == login_type) || (DevInfo.LT_NORMAL == login_type)) {
                                    Intent intent = new Intent(AppliChiffoActivity.this, BindPhoneTipActivity.class);
                                    intent.putExtra("handle", handle);
                                    intent.putExtra("login_type", login_type);
                                    startActivity(intent);
                            } else if (DevInfo.LT_BIND == login_type) {
                                Intent intent = new Intent(AppliChiffoActivity.this, BindPhoneTabActivity.class);
                                intent.putExtra("handle", handle);
                                startActivity(intent);
                            }
                        }

                    }
                } else if (item.equals(getString(R.string.phone_main_title))) {
                    // Sets the shared static showBindTip flag on BaseActivity, then closes this
                    // screen.
                    BaseActivity.showBindTip = true;
                    finish();
                }

            }
        });
    }

    final void showRebootDialog(Slave slave) {
        // Shows the reboot confirmation with the slave handle and the serial formatted for
        // display.
        CustomSlidDialog.msgDevRebootDialog(this, slave.handle,
                MyUtils.formatSnShow(slave.sn)).show();
    }


    // 获取设备信息并刷新界面
    private void initData() {
        dev = CLib.DevLookup(handle);
        if ((null != dev)) {

            // An online device shows the content and operation layouts. An offline device hides
            // them and shows the offline message instead.
            boolean isOnline = dev.is_online;
            if (isOnline) {
                showLayoutNoContent(false, getString(R.string.sys_dev_offline));
            } else {
                showLayoutNoContent(true, getString(R.string.sys_dev_offline));
                
                
            }
        
                     
            // Panels are filled only when the device carries heater data. Without it, the layout
            // switch above still happens, but the previous texts and needle angles remain.
            waterA9 = dev.waterHeaterA9;
            if(waterA9!=null)
            {
                // setCenterData must run before drawNeedleOnDashboard, because it clamps
                // temp_current in place and calcuNextDegree reads the clamped value.
                setCenterData();
                drawNeedleOnDashboard();
                setLeftSmallSquare();
                setMidSmallSquare();
                setRightSmallSquare();
            }
        }
    }
    
    
    private void setCenterData()
    {
        // Hides the state text; status is shown through the icon row instead.
        txt_state.setVisibility(View.GONE);

        showStateImg();
        // Clamps implausible readings and writes them back into waterA9: below -50 becomes 0, and
        // above 100 becomes 65. For example, 120 displays 65 and the needle then points at 330
        // degrees, while -60 displays 0 and hides the current-temperature needle.
        if(waterA9.temp_current<-50)//温度
            waterA9.temp_current=0;
        if(waterA9.temp_current>100)
            waterA9.temp_current=65;

        txt_center_num.setText(""+waterA9.temp_current);//中间
        // Inserts temp_set into the caption's placeholder. The count is shown with an L suffix, so
        // 12 becomes 12L.
        txt_wind.setText(getString(R.string.appli_watertemper_set).replace(getString(R.string.common_replace_char), waterA9.temp_set + ""));
        txt_now_w.setText(waterA9.count + "L");
       
    }

    /**
     * Hides the first seven status icons so showStateImg shows only the flags that are set;
     * img_state8 is not touched here.
     */
    private void cleanState()
    {
        img_state.setVisibility(View.GONE);
        img_state2.setVisibility(View.GONE);
        img_state3.setVisibility(View.GONE);
        img_state4.setVisibility(View.GONE);
        img_state5.setVisibility(View.GONE);
        img_state6.setVisibility(View.GONE);
        img_state7.setVisibility(View.GONE);
    }
    
    /**
     * Each set flag shows its icon in a fixed slot. is_first and little_on share img_state4, so
     * when both are set the little-water icon wins because it is applied last.
     */
    private void showStateImg()
    {
       cleanState();
       if(waterA9.wind_on)
       {
           img_state.setVisibility(View.VISIBLE);
           img_state.setImageResource(R.drawable.appli_wind);
       }
       if(waterA9.fire_on)
       {
           img_state3.setVisibility(View.VISIBLE);
           img_state3.setImageResource(R.drawable.appli_heater);
       }
       if(waterA9.is_first)
       {
           img_state4.setVisibility(View.VISIBLE);
           img_state4.setImageResource(R.drawable.appli_water_first);
       }
       if(waterA9.little_on)
       {
           img_state4.setVisibility(View.VISIBLE);
           img_state4.setImageResource(R.drawable.appli_water_little);
       }
       if(waterA9.large_on)
       {
           img_state5.setVisibility(View.VISIBLE);
           img_state5.setImageResource(R.drawable.appli_water_large);
       }
       if(waterA9.is_t1)
       {
           img_state6.setVisibility(View.VISIBLE);
           img_state6.setImageResource(R.drawable.appli_water_t1);
       }
       if(waterA9.is_t2)
       {
           img_state7.setVisibility(View.VISIBLE);
           img_state7.setImageResource(R.drawable.appli_water_t2);
       }
    }
    
    private void setLeftSmallSquare()
    {
        // The mode, gas and fire texts come straight from waterA9; getMode and getFireMode turn
        // the stored values into display text using the given context.
        txt_small_left_num.setText(waterA9.getMode(getBaseContext()));
    }
    private void setMidSmallSquare()
    {
        txt_small_mid_num.setText(""+waterA9.gas);
        
    }
    private void setRightSmallSquare() {
        
        txt_small_right_num.setText(waterA9.getFireMode(getBaseContext()));
        
    }
    public void onClickBtnPartten(View v)
    {
        showParttenChooser();
    }
    
    //        模式
    private void showParttenChooser()
    {
        // The labels are listed in the order of the mode values sent: list index plus one, so the
        // auto entry (index 0) sends 1 and the fifth entry sends 5.
        String[] t = new String[] { getString(R.string.appli_water_a9_mode_auto), getString(R.string.appli_water_a9_mode_bath),
                getString(R.string.appli_water_a9_mode_dishes), getString(R.string.appli_water_a9_mode_vwge),
                getString(R.string.appli_water_a9_mode_cloth)};
        
        CustomDialog dialog = new CustomDialog(this)
                .setTitle(getString(R.string.appli_mode_title))
                .setCancelable(true)
                .setSingleChoiceItems(t, 0,
                        new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick(CustomDialogInterface dialog, int which,
                                    CharSequence item) {
                                // With dev null, nothing is sent and dismiss is not reached, so
                                // the dialog stays open until cancelled.
                                if(null != dev)
                                {
                                    int rsCode = CLib.ClSetWaterheaterA9Mode(handle, which+1);
                                    // A non-zero return code from the mode command is reported at
                                    // once through showRSErro.
                                    if(rsCode != 0)
                                        CLib.showRSErro(getBaseContext(), rsCode);
                                    dialog.dismiss();
                                }
                            }
                        }).setNegativeButton(getString(R.string.common_cancle), null);
        
        dialog.show();
        
    }
    
//    温度
    public void onClickBtnTemper(View v)
    {
        showTemperChooser();
    }

    public void onClickBtnClearwater(View v)
    {
        // Sends the clean command with only the handle. Nothing is sent while dev is null, and a
        // non-zero return code is reported.
        if(null != dev)
        {
            int rsCode = CLib.ClSetWaterheaterA9ClearCnt(handle);
            if(rsCode != 0)
                CLib.showRSErro(getBaseContext(), rsCode);
        }
    }   
    
  //有设备，无设备
    private void showLayoutNoContent(boolean flag, String str)
    {
        // flag true hides the main content and operation bar and shows the message; a null message
        // keeps the previous text. flag false restores the content and ignores str.
        if(flag)
        {
            view_main_content.setVisibility(View.GONE);
            view_oper.setVisibility(View.GONE);
            view_no_content.setVisibility(View.VISIBLE); 
            if(str!=null)
                txt_oncontent_desp.setText(str);
        }
        else
        {
            view_oper.setVisibility(View.VISIBLE);
            view_main_content.setVisibility(View.VISIBLE);
            view_no_content.setVisibility(View.GONE);           
        }
    }

    private void showTemperChooser() {
        
        // Reuses the time-picker layout: the desp and mins wheels are hidden, and the hour wheel
        // becomes the temperature wheel.
        LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.plug_time_layout, null);
        WheelView desp = (WheelView) view.findViewById(R.id.desp);
        desp.setVisibility(View.GONE);
        
        WheelView hour = (WheelView) view.findViewById(R.id.hour);
        final WheelView temp =hour;
        // The adapter covers 35 to 65 inclusive, which is 31 items. Item index i means 35 + i °C,
        // and the OK handler relies on this.
        temp.setAdapter(new NumericWheelAdapter(35, 65));
        temp.setLabel("℃");
        temp.setCyclic(false);
        
        WheelView mins = (WheelView) view.findViewById(R.id.mins);
        mins.setVisibility(View.GONE);
        
        addChangingListener(temp,getString(R.string.appli_timer_unit));
        
        CustomDialog dialog = new CustomDialog(this)
                .setTitle(getString(R.string.appli_a9_settemp_title)).setView(view)
                .setPositiveButton(getString(R.string.common_ok),
                        new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick(CustomDialogInterface dialog,
                                    int which, CharSequence item) {
                                // Converts the wheel index back to °C: index 0 gives 35, index 15
                                // gives 50, and index 30 gives 65.
                                int set_tmp = temp.getCurrentItems()+35;
                                // The caption is updated immediately, before any device response,
                                // with the chosen value replacing X.
                                txt_wind.setText(getString(R.string.appli_temper_set).replace("X",""+set_tmp));
                                
                                // Only the command is guarded by dev; the caption changes even
                                // when no device is known.
                                if(null != dev)  {
                                    int rsCode = CLib.ClSetWaterheaterA9Temp(handle,set_tmp);
                                    if(rsCode != 0)
                                        CLib.showRSErro(getBaseContext(), rsCode);
                                }
                                
                                // The redraw reads temp_set from waterA9, which this handler does
                                // not change. The set needle therefore shows set_tmp only once
                                // temp_set itself holds the new value.
                                if(waterA9!=null)
                                    drawNeedleOnDashboard();
                               dialog.dismiss();
                            }
                            
                        })
                .setNegativeButton(getString(R.string.common_cancle), null);
        
        
        
        dialog.show();
    }
    
    private void addChangingListener(final WheelView wheel, final String unit) {
    }
    
    /**
     * 描画指针
     */
    final void drawNeedleOnDashboard() {
        // Target angles are calculated first, then both needles animate from their stored angles.
        // A needle whose value is outside 35 to 65 is hidden and keeps its previous target (0
        // before any in-range value), so the hidden view animates to that angle.
        calcuNextDegree();
        
        startRotateWithAnimation(mNeedleCurrentDegree, mNeedleNextDegree);
        startSetRotateWithAnimation(mSetNeedleCurrentDegree, mSetNeedleNextDegree);
    }
    
    /**
     * 计算指针将要旋转到的角度
     */
    private void calcuNextDegree() {

        // Maps 35 to 65 °C linearly as angle = (t - 35) * 10 + 30, so 35 gives 30, 50 gives 180
        // and 65 gives 330 degrees.
        if (waterA9.temp_current >= 35 && waterA9.temp_current <= 65)// 35-65摄氏度
        {
            aircleaner_imageview_needle.setVisibility(View.VISIBLE);
            mNeedleNextDegree=(waterA9.temp_current-35)*10+DEGREE_35;
        }
        else
        {
            aircleaner_imageview_needle.setVisibility(View.GONE);
        }
        // The set-temperature needle uses the same mapping on temp_set.
        if (waterA9.temp_set >= 35 && waterA9.temp_set <= 65)// 35-65摄氏度
        {
            aircleaner_imageview_needle2.setVisibility(View.VISIBLE);
            mSetNeedleNextDegree=(waterA9.temp_set-35)*10+DEGREE_35;
        }
        else  
        {
            aircleaner_imageview_needle2.setVisibility(View.GONE);
        }
    }
    
    private void startRotateWithAnimation(float fromDegree, float toDegree) {
        // Rotates around the view's centre (pivot 0.5, 0.5 relative to itself) for 500 ms.
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegree,
                toDegree, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(ANIMATION_DURATION_FIRST);
        // fillAfter keeps the needle drawn at toDegree after the animation ends. The view itself
        // is only animated, not rotated, so storing toDegree as the current angle is what lets the
        // next animation start where this one stopped.
        rotateAnimation.setFillAfter(true);
        aircleaner_imageview_needle.startAnimation(rotateAnimation);
        mNeedleCurrentDegree = toDegree;
    }
    
    private void startSetRotateWithAnimation(float fromDegree, float toDegree)
    {
        // Same steps as startRotateWithAnimation, but for the set-temperature needle and its own
        // angle field, so the two needles move independently.
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegree,
                toDegree, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(ANIMATION_DURATION_FIRST);
        rotateAnimation.setFillAfter(true);
        aircleaner_imageview_needle2.startAnimation(rotateAnimation);
        mSetNeedleCurrentDegree = toDegree;
   
    }
    
    @Override
    public void CallbackHandler(int messageID, int Param1, int Param2) {
        // BaseActivity handles the message first; the screen-specific handling follows.
        super.CallbackHandler(messageID, Param1, Param2);
        switch (messageID) {      
            // Message 4 re-reads the device, which updates the title, and redraws all panels and
            // needles; the overflow menu is not rebuilt here.
            case 4:
            {
                refreshDev();
                initData();
            }
            break;
            
            // Messages 1046 to 1050 show success toasts for power, temperature, mode, water clean
            // and fire, and 1051 to 1055 show the matching failure toasts.
            case 1046:
            {
                AlertToast.showAlert(this.getBaseContext(), getString(R.string.appli_info_power_ok));
            }
            break;
            case 1047:
            {
                AlertToast.showAlert(this.getBaseContext(), getString(R.string.appli_info_temp_ok));
            }
            break;
            case 1048:
            {
                AlertToast.showAlert(this.getBaseContext(), getString(R.string.appli_info_mode_ok));
            }
            break;
            case 1049:
            {
                AlertToast.showAlert(this.getBaseContext(), getString(R.string.appli_info_water_clean_ok));
            }
            break;
            case 1050:
            {
                AlertToast.showAlert(this.getBaseContext(), getString(R.string.appli_info_fire_ok));
            }
            break;
          
            case 1051:
            {
                AlertToast.showAlert(this.getBaseContext(), getString(R.string.appli_info_power_fail));
            }
            break;
            case 1052:
            {
                AlertToast.showAlert(this.getBaseContext(), getString(R.string.appli_info_temp_fail));
            }
            break;
            case 1053:
            {
                AlertToast.showAlert(this.getBaseContext(), getString(R.string.appli_info_mode_fail));
            }
            break;
            case 1054:
            {
                AlertToast.showAlert(this.getBaseContext(), getString(R.string.appli_info_water_clean_fail));
            }
            break;
            case 1055:
            {
                AlertToast.showAlert(this.getBaseContext(), getString(R.string.appli_info_fire_fail));
            }
            break;
            
            // Any other message id gets no screen-specific handling.
            default:
                break;
        }
    }

   

    
}
