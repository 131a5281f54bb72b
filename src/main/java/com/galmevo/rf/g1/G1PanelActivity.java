/*
 * Displays a light-sensing sub-device: its brightness level (0 to 10) as a tinted picture and
 * number, its raw light value and its battery charge. onCreate looks up the device from the
 * "handle" extra. It closes the screen if no sensor state is found, and otherwise builds the view
 * and draws it once. Device events later re-read the state and redraw. On a level change, the new
 * picture slides in as the old one slides out, while the tinted background and texts fade out and
 * back in.
 */
package com.galmevo.rf.g1;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LightSense;
import com.ixnezo.clib.LightSenseState;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BatteryView;
import com.ixnezo.view.SquareImageView;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class G1PanelActivity extends BaseActivity {
    
    ImageView img_g1_bg;
    SquareImageView simgv_g1_center,simgv_g1_center_old;
    private BatteryView imgv_battery;
    private TextView tv_battery;
    TextView txt_g1_down1,txt_g1_down2,txt_g1_down3;
    /**
     * Duration in milliseconds for both fade animations; it replaces whatever duration the
     * animation resource sets.
     */
    private static final int ANIML_TIME_ALPH = 1500;
    /**
     * Duration in milliseconds for both slide animations.
     */
    private static final int ANIML_TIME_TRANS = 1500;
    private int handle;
    private DevInfo dev = null;
    PopMenu mMenu;
    Obj obj;
    /**
     * Tint colour for each light level, indexed by light_level. It must stay in step with
     * G1_BG_ID_LEVELS, because both arrays are read with the same index.
     */
    int [] G1_COLOR_LEVELS = {Color.parseColor("#FF000000"),Color.parseColor("#FF10103E"),Color.parseColor("#FF1A237E"),
            Color.parseColor("#FF6F7595"),Color.parseColor("#FFA5B3C8"),Color.parseColor("#FFF5BC57"),Color.parseColor("#FFFFA726"),
            Color.parseColor("#FFF57F17"),Color.parseColor("#FFFF6D00"),Color.parseColor("#FFFF5722"),Color.parseColor("#FFFF3D00")};
    /**
     * Centre picture for each light level, 11 entries for levels 0 to 10.
     */
    int [] G1_BG_ID_LEVELS = {R.drawable.dev_g1_0,R.drawable.dev_g1_1,R.drawable.dev_g1_2,
            R.drawable.dev_g1_3,R.drawable.dev_g1_4,R.drawable.dev_g1_5,R.drawable.dev_g1_6,
            R.drawable.dev_g1_7,R.drawable.dev_g1_8,R.drawable.dev_g1_9,R.drawable.dev_g1_10};
    public G1PanelActivity() {
        
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handle must be read before initDevInfo, which looks the device up by it.
        getExtraData();
        // If there is no sensor state, the layout is never inflated, so the view fields stay null
        // and the activity finishes at once.
        if (! initDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            this.finish();
        }else {
            setContentView(R.layout.acitivity_rf_g1);
            setTitleShow();
            refreshUI();
        }
    }
    private void setTitleShow() {
        setTitle(getString(R.string.rf_g1_name));
        setTitleVisibility(true);
        setTitleBackgroudColor(Color.WHITE);
        addMoreMenu();
    }
    private void addMoreMenu() {
        addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenu == null) {
                    mMenu = new PopMenu(G1PanelActivity.this);
                    mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
                    mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                        @Override
                        public void onItemClick(String title) {
                            if (getString(R.string.dev_info_title).equals(title)) {
                                if (obj != null) {
                                    UIHelper.showSlaveInfoPage(G1PanelActivity.this, obj);
                                }
                            } 
                        }
                    });
                }
                mMenu.show(v);
            }
        });
    }
    private void getExtraData(){
        // With no extras the handle keeps its default of 0.
        Bundle bl = this.getIntent().getExtras();
        if (bl != null) {
            handle = bl.getInt("handle");
        }
    }
    private boolean initDevInfo() {
        // The object is kept for the "device info" menu entry as well as for reading the sensor
        // state.
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null) {
            dev = obj.dev_info;
            Slave s = (Slave)obj;
            // The state is taken only when dev_type is 30, ext_type is 100 and private data is
            // attached; that private data is then cast to LightSense.
            if (s.dev_type == 30){
                if (s.ext_type == 100) {
                    if(s.rfdev.dev_priv_data != null){
                        LightSense d = (LightSense) s.rfdev.dev_priv_data;
                        if (d != null) {
                            lss = d.stat;
                        }
                    }
                }
            }
        }
        // Success depends on lss, not on obj, so it also reports a state assigned by an earlier
        // call.
        return lss != null;
    }
    private void refreshUI() {
        refreshBatteryStatus(lss.battery);
        // The level goes through setLevel, which paints the picture, colour and number and starts
        // the change animation.
        setLevel(lss.light_level);
        setDetailData(lss.light_val);
    }
    private void setLevel(int lv) {
        // Levels at or above 11 have no entry in either array, so nothing is drawn for them.
        if (lv >= G1_COLOR_LEVELS.length) return;
        if (lastLss != null) {
            // The previous level is painted first so the screen shows it until the delayed steps
            // of showAnims swap in the new one.
            simgv_g1_center.setImageResource(G1_BG_ID_LEVELS[lastLss.light_level]);
            setViewColor(G1_COLOR_LEVELS[lastLss.light_level]);
            txt_g1_down2.setText(String.valueOf(lastLss.light_level));
        } 
        showAnims();
    } 
    private void setDetailData(int val) {
        // String.replace swaps every "0" character in the unit text for the measured value.
        txt_g1_down3.setText(getString(R.string.rf_g1_unit).replace("0", String.valueOf(val)));
    }
    
    private void refreshBatteryStatus(int val) {
        // A reading above 100 is taken as "no battery figure", and both battery views are hidden.
        if (val > 100) {
            imgv_battery.setVisibility(View.INVISIBLE);
            tv_battery.setVisibility(View.INVISIBLE);
        }else {
            imgv_battery.setPower(val);
            tv_battery.setVisibility(View.VISIBLE);
            tv_battery.setText(val+"%");
        }
    }
    /**
     * lss is the sensor state currently shown. lastLss is the state from the previous draw, and
     * showAnims compares the two levels to choose between animating and a direct paint.
     */
    private LightSenseState lss,lastLss;
    private void showAnims() {
        if (lss != null && lastLss != null && lastLss.light_level != lss.light_level) {
            // Animations still running from an earlier change are stopped before the new sequence
            // is scheduled.
            cancelAnims();
            simgv_g1_center_old.setImageResource(G1_BG_ID_LEVELS[lastLss.light_level]);
            // The steps run on the main thread at fixed delays. At 150 ms the old picture starts
            // to slide out and the rest fades. At 750 ms the new picture, colour and number appear
            // and slide or fade in. At 1500 ms the old picture is hidden, which matches the 1500
            // ms slide length.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setViewsAnim(alphaAnimationDisppear,img_title_bg,img_g1_bg,txt_g1_down1,txt_g1_down2,txt_g1_down3);
                    simgv_g1_center.setVisibility(View.GONE);
                    simgv_g1_center_old.setVisibility(View.VISIBLE);
                    simgv_g1_center_old.startAnimation(translateAnimationOut);
                }
            }, 150);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    simgv_g1_center_old.setVisibility(View.GONE);
                }
            }, 1500);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    simgv_g1_center.setImageResource(G1_BG_ID_LEVELS[lss.light_level]);
                    setViewColor(G1_COLOR_LEVELS[lss.light_level]);
                    txt_g1_down2.setText(String.valueOf(lss.light_level));
                    simgv_g1_center.setVisibility(View.VISIBLE);
                    setViewsAnim(alphaAnimationShow,img_title_bg,img_g1_bg,txt_g1_down1,txt_g1_down2,txt_g1_down3);
                    simgv_g1_center.startAnimation(translateAnimationIn);
                }
            }, 750);
            // The new state is recorded right away, so a later call compares against it even
            // before the delayed steps have run.
            lastLss = lss;
        }else if (lss != null && lastLss == null){
            simgv_g1_center.setImageResource(G1_BG_ID_LEVELS[lss.light_level]);
            setViewColor(G1_COLOR_LEVELS[lss.light_level]);
            txt_g1_down2.setText(String.valueOf(lss.light_level));
            lastLss = lss;
        }
    }
    private void cancelAnims(){
        cancelAnim(translateAnimationIn, translateAnimationOut,alphaAnimationDisppear,alphaAnimationShow);
    }
    private void cancelAnim (Animation ... anims) {
        for (Animation anim:anims){
            // Only animations that have started are cancelled; null ones, from before initAnims,
            // are skipped.
            if (anim != null && anim.hasStarted() ) anim.cancel();
        }
    }
    /**
     * The same Animation instance is started on every view, so they all fade together.
     */
    final void setViewsAnim(Animation anim, View... views) {
        for (View v:views) {
            v.startAnimation(anim);
        }
    }
    
    final void setViewColor(int color) {
        // img_title_bg is not looked up in this class; it is used as inherited.
        img_title_bg.setColorFilter(color);
        img_g1_bg.setColorFilter(color);
        txt_g1_down1.setTextColor(color);
        txt_g1_down2.setTextColor(color);
        txt_g1_down3.setTextColor(color);
    }
    
    @Override
    protected void initSubView () {
        // The animations are loaded before any view lookup, so they exist by the time the first
        // level change is drawn.
        super.initSubView();
        initAnims();
        img_g1_bg = (ImageView) findViewById(R.id.img_g1_bg);
        simgv_g1_center = (SquareImageView) findViewById(R.id.simgv_g1_center);
        simgv_g1_center_old = (SquareImageView) findViewById(R.id.simgv_g1_center_old);
        imgv_battery = (BatteryView)findViewById(R.id.imgv_g1_battery);
        tv_battery = (TextView)findViewById(R.id.tv_g1_battery);
        
        txt_g1_down1 = (TextView) findViewById(R.id.txt_g1_down1);
        txt_g1_down2 = (TextView) findViewById(R.id.txt_g1_down2);
        txt_g1_down3 = (TextView) findViewById(R.id.txt_g1_down3);
        // The title background is made visible here because setViewColor and the fades include it.
        img_title_bg.setVisibility(View.VISIBLE);
   
        CalcViewsSize();
    }
    private void CalcViewsSize(){

        int widthPixels = MyUtils.getGuideScreenWidth();
        // The level number is sized to one sixth of the screen width. For example, 1080 px gives
        // 180 px, which is converted to dip and passed to setTextSize.
        txt_g1_down2.setTextSize(MyUtils.px2dip(this, (widthPixels/6)));
        
    }
    Animation translateAnimationIn = null;
    Animation translateAnimationOut = null;
    Animation alphaAnimationDisppear = null;
    Animation alphaAnimationShow = null;
    private void initAnims () { 
        alphaAnimationDisppear = AnimationUtils.loadAnimation(this, R.anim.push_alpha20_out);
        alphaAnimationDisppear.setDuration(ANIML_TIME_ALPH);
        alphaAnimationShow = AnimationUtils.loadAnimation(this, R.anim.push_alpha20_in);
        alphaAnimationShow.setDuration(ANIML_TIME_ALPH);
        translateAnimationIn = AnimationUtils.loadAnimation(this, R.anim.activity_anim_in_from_right);
        translateAnimationIn.setDuration(ANIML_TIME_TRANS);
        translateAnimationOut = AnimationUtils.loadAnimation(this, R.anim.activity_anim_out_to_left);
        translateAnimationOut.setDuration(ANIML_TIME_TRANS);
    } 
    @Override
    protected void CallbackHandler(int what, int sub_what, int obj) {
        super.CallbackHandler(what, sub_what, obj);
        System.out.println("---event:"+what);
        // Events 1 to 4 and 11 re-read the sensor state. The UI is redrawn only if a state is
        // available, but checkStatus is called in every one of these cases.
        switch (what) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 11:
            if (initDevInfo()) {
                refreshUI();
            }
            checkStatus(what, sub_what, dev);
            break;
        default:
            break;
        }
    }
    
}
