/*
 * Edits one network section of a gateway device, chosen by the show type passed in the intent: the
 * outside link, the Wi-Fi link (SSID, password and relay, plus the same outside modes), or the
 * inside DHCP address pool. onCreate reads the device handle and show type. onStart looks up the
 * device's info by handle and fills the fields. The three mode buttons switch between DHCP, static
 * and PPPoE and change which rows show. Save runs isLegal, then sends a WAN, SSID/password or DHCP
 * server config through CLib, and closes the screen only when the last call returns 0;
 * mOutConnType and mPhyConfig carry the chosen mode and device slot between these steps.
 */
package com.galmevo.rf;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDhcpConfig;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.CommWanConfig;
import com.ixnezo.clib.CommWanConfigItem;
import com.ixnezo.clib.CommWanPhyConfig;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.WanRequestConfig;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.NoticeDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.regex.Pattern;

/**
 * One instance serves all three show types; setViewType and refreshUI pick the layout and data
 * from mShowType, so it must be read before either runs.
 */
public class RFGWNetworkSettingsActivity extends BaseActivity {
    /**
     * Intent extra key holding one of the NETWORK_TYPE_* values; with no extras mShowType stays 0,
     * which setViewType leaves untouched and initSubView titles as Wi-Fi.
     */
    public static final String SHOWTYPE = "ActivityShowType";
    //外网等
    private LinearLayout mWifiLayout,mInsideLayout,mOutSideLayout,mPoolLayout,mIpLayout,mMaskLayout,mGetawayLyout,mAccountLayout,mPsdLayout
                         ,mPeerLayou,mRelayLayout;
    /**
     * Divider views under each optional row; every visibility change to a row is mirrored on its
     * line.
     */
    private View mIpLine,mMaskLine,mGetawayLine,mAccountLine,mPsdLine,mPeerLine,mRelayLine;
    private EditText mInsidegetway,mInsideMask,mInsideStartIp,mInsideEndIp,mOutsideIp,mOutsideMask,mOutsideGetaway,mBroadAccount,mBroadPsd,mFirstDNS,mSecondDNS;
    EditText mWifissid;
    private EditText mWifiPsd;
    private CheckBox mRelay;
    /**
     * Show types; the same values are also compared with a slot's wan_phy_type in ShowOutSideUI
     * and with an item's network_type in setItemVisiable.
     */
    public static final int NETWORK_TYPE_OUTSIDE = 1;
    public static final int NETWORK_TYPE_WIFI = 2;
    public static final int NETWORK_TYPE_INSIDE = 3;

    /**
     * Multiplier between the picker's lease value and the device's time field: saving multiplies
     * by it and loading divides, so 12 is sent as 720 and 1440 comes back as 24.
     */
    public static final int  INSIDE_MINUTE = 60;
    //类型
    public static final int OUTSID_TYPE_STATIC = 1;
    public static final int OUTSID_TYPE_DHCP = 2;  //DHCP和WIFI一样
    public static final int OUTSID_TYPE_PPPOE = 3; //宽带连接
    public static final int OUTSID_TYPE_IP_POOL = 4;


//    1:静态ip  ---mid
//    2:dhcp（wifi） ---left
//    3:pppoe    ---right
//    4:dhcp server（ip pool） --- left
    private TextView mIpLease,mPeerIP;
    /**
     * Mode buttons; their selected state is set by hand in ShowOutSideUI and mChangeListener,
     * separately from the checked state, so the selector backgrounds show the active mode.
     */
    RadioButton mLeft,mMid,mRight;

    /**
     * Current mode, one of the OUTSID_TYPE_* values; it decides which fields isLegal checks and
     * which wan_type onSaveClick sends.
     */
    int mOutConnType;
    /**
     * Index of the matched physical config slot, copied into WanRequestConfig.index on save; it
     * stays 0 until ShowOutSideUI finds a slot with a config array.
     */
    private byte mOutSideIndex;
    /**
     * Device info looked up by handle in refreshData; refreshUI does nothing while it is null.
     */
    private CommUdpInfo mCommInfo;
    /**
     * Slot of wan_config whose wan_phy_type equals the show type; its config array holds the
     * per-mode entries that decide both the buttons shown and the field values.
     */
    private CommWanPhyConfig mPhyConfig;
    /**
     * Device handle from the intent, 0 if absent; passed to every CLib call and used to drop
     * callbacks meant for other devices.
     */
    int mHandle;
    /**
     * Lease as picked: 6, 12, 18, 24, or 0, which is shown with the lease_all text.
     */
    int lease;


    private int mShowType;
    /**
     * SSID and password last read from the device state; they only seed the Wi-Fi fields, and save
     * reads the fields instead.
     */
    private String mWifi_ssid;
    private String mWifi_psswd;

    /*弹框控制*/
    private String[] items;
    /**
     * Colours for the lease picker, one per entry of items, built together in initSubView.
     */
    private int[] itemColors;
    /**
     * Most recent notice dialog; each showNoticeDialog call replaces it.
     */
    NoticeDialog dialog;


    @Override
    protected  void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // Reads the handle and show type before the layout is set, so mShowType and the starting
        // mode are ready before anything below uses them.
        getIntentData();
        setContentView(R.layout.activity_rfgw_s4_network_setting);
        // The save button goes in the title bar; its click runs validation and the device calls in
        // onSaveClick.
        addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClick();
            }
        });
    }


    @Override
    protected  void onStart (){
        super.onStart();
        // Runs on every start, so returning to this screen reloads the device info and rewrites
        // the fields from it; refreshData must come first since refreshUI reads mCommInfo.
        refreshData();
        refreshUI();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    private void getIntentData(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing keys default to 0; a handle of 0 is still passed to CLib as is.
            mHandle=bundle.getInt("handle",0);
            mShowType=bundle.getInt(SHOWTYPE,0);
        }
        // The starting mode follows the show type: the inside screen starts in IP pool mode, the
        // others in DHCP until ShowOutSideUI reads the device's choice.
        if(mShowType==NETWORK_TYPE_INSIDE)
            mOutConnType=OUTSID_TYPE_IP_POOL;
        else
            mOutConnType=OUTSID_TYPE_DHCP;
    }

    /**
     * Does nothing more when isLegal fails, since it has already shown the reason. The outside
     * fields go into one request for the outside and Wi-Fi screens; the inside screen sends only
     * the pool fields. Only a return of 0 from the last CLib call closes the screen.
     */
    protected void  onSaveClick(){
        if(isLegal()) {
            String ip = mOutsideIp.getText().toString();
            String getway = mOutsideGetaway.getText().toString();
            String mask = mOutsideMask.getText().toString();
            String mainDns = mFirstDNS.getText().toString();
            String subDns = mSecondDNS.getText().toString();
            String tips = "";
            WanRequestConfig config = new WanRequestConfig();
            config.ip = ip;
            config.getway_ip = getway;
            config.mask = mask;
            config.main_dns = mainDns;
            config.sub_dns = subDns;
            config.index = mOutSideIndex;
            // Starts as a failure code, so a show type matching no branch ends in the failure
            // toast.
            int ret=-1;

            // The IP, mask, gateway and DNS text is sent in every mode; PPPoE also adds account,
            // password and peer address.
            if (mShowType == NETWORK_TYPE_OUTSIDE) {
                if (mOutConnType == OUTSID_TYPE_DHCP) {
                    config.wan_type = OUTSID_TYPE_DHCP;
                }
                else if (mOutConnType == OUTSID_TYPE_STATIC) {
                    config.wan_type = OUTSID_TYPE_STATIC;
                } else if (mOutConnType == OUTSID_TYPE_PPPOE) {
                    config.name = mBroadAccount.getText().toString();
                    config.pwd = mBroadPsd.getText().toString();
                    config.peer_ip = mPeerIP.getText().toString();
                    config.wan_type = OUTSID_TYPE_PPPOE;
                }
                ret= CLib.ClSetWanConfig(mHandle, config);
            }
            else if (mShowType == NETWORK_TYPE_WIFI) {
                if (mOutConnType == OUTSID_TYPE_DHCP) {
                    config.wan_type = OUTSID_TYPE_DHCP;
                }
                else if (mOutConnType == OUTSID_TYPE_STATIC) {
                    config.wan_type = OUTSID_TYPE_STATIC;
                } else if (mOutConnType == OUTSID_TYPE_PPPOE) {
                    config.name = mBroadAccount.getText().toString();
                    config.pwd = mBroadPsd.getText().toString();
                    config.wan_type = OUTSID_TYPE_PPPOE;
                }
                String ssid=mWifissid.getText().toString();
                String psd=mWifiPsd.getText().toString();
                // An empty SSID stops the save with a dialog before any call reaches the device;
                // the password may be empty.
                if(TextUtils.isEmpty(ssid)){
                    tips=getString(R.string.rf_gw_s4_config_error_no_wifissid);
                }
                if(!TextUtils.isEmpty(tips)){
                    showNoticeDialog(tips);
                    return;
                }
                // A failed SSID/password call only shows a toast; the WAN config is still sent and
                // its result alone decides whether the screen closes.
                if(CLib.ClSetSSIDAndPSD(mHandle,ssid,psd)!=0){
                    AlertToast.showShortAlert(this,getString(R.string.common_err_invlid_param));

                }
                ret=CLib.ClSetWanConfig(mHandle,config);
            }
            else if(mShowType==NETWORK_TYPE_INSIDE){
                CommDhcpConfig dhcp=new CommDhcpConfig();
                dhcp.getway_ip=mInsidegetway.getText().toString();
                dhcp.start_ip=mInsideStartIp.getText().toString();
                dhcp.end_ip=mInsideEndIp.getText().toString();
                dhcp.mask=mInsideMask.getText().toString();
                // The picked lease is scaled back to the device's unit, for example 18 becomes
                // 1080 and 0 stays 0.
                dhcp.time=lease*INSIDE_MINUTE;

                ret= CLib.ClSetDhcpServerConfig(mHandle, dhcp);
            }
            if (ret != 0||!TextUtils.isEmpty(tips))
                Toast.makeText(getBaseContext(),"保存失败", Toast.LENGTH_SHORT).show();
            else
                finish();
        }
    }

    private void refreshData(){
        // The device is looked up again each time, so later events see fresh data; if the lookup
        // fails the previous mCommInfo is kept.
        DevInfo dev = MyUtils.getDevByHandle(mHandle,isPhoneUser);
        if (dev != null) mCommInfo=dev.com_udp_info;
    }

    private void  refreshUI(){
        // Nothing is filled until device info exists; fields keep their layout defaults otherwise.
        if(mCommInfo!=null){
                if(mShowType==NETWORK_TYPE_INSIDE)
                    ShowInSideUI();
                else
                    ShowOutSideUI();
        }
    }

    private void ShowOutSideUI(){
        CommWanConfig info=mCommInfo.wan_config;
        mPhyConfig=new CommWanPhyConfig();
        // Scans every slot without stopping, so if several share the show type the last one wins;
        // with no match the new default object stays, and the block below runs only if its config
        // array is non-null.
        for(int i=0;i<info.config.length;i++){
            if(info.config[i].wan_phy_type==mShowType){
                mPhyConfig=info.config[i];
            }
        }
        if(mPhyConfig.config!=null){
            if(mShowType==NETWORK_TYPE_WIFI){
                // The current SSID and password come from the device state, not from the WAN slot.
                DevStateInfo state = CLib.ClGetDevStateInfo(mHandle);
                if(state!=null){
                    mWifi_ssid  = state.ap_ssid;
                    mWifi_psswd = state.ap_passwd;
                    mWifissid.setText(mWifi_ssid);
                    mWifiPsd.setText(mWifi_psswd);
                    // Focus and keyboard are requested in a posted runnable, so they run after the
                    // current work on the UI thread, once the field is laid out.
                    mWifissid.post(new Runnable() {
                        @Override
                        public void run() {
                            mWifissid.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mWifissid, InputMethodManager.SHOW_FORCED);
                            Log.Activity.e("open the inputMethod .....");
                        }
                    });
                }
                // setChecked fires mChangeListener when the value changes, which sends the relay
                // state straight back to the device.
                if(mCommInfo.is_support_repeat)
                    mRelay.setChecked(mCommInfo.repeat_onoff);
                else{
                    mRelayLayout.setVisibility(View.GONE);
                    mRelayLine.setVisibility(View.GONE);
                }
            }

            mOutSideIndex=mPhyConfig.index;
            // All three buttons are hidden first; the first two cases below show only buttons
            // backed by a slot, the last shows all three.
            mLeft.setVisibility(View.GONE);
            mMid.setVisibility(View.GONE);
            mRight.setVisibility(View.GONE);

            // config[] is read at indexes 0-2 without a length check, so the device must report at
            // least three slots. With only slot 0 filled, a single full-width button is shown.
            // A PPPoE slot 0 maps to PPPoE here.
            if(mPhyConfig.config[2]==null&&mPhyConfig.config[1]==null){
                RadioButton btn = setItemVisiable(mPhyConfig.config[0]);
                if(btn!=null)
                    btn.setBackgroundResource(R.drawable.selector_rfgw_network_mode_whole);
                // A slot 0 with any other network_type leaves mOutConnType as it was, which is
                // DHCP after getIntentData if nothing changed it.
                if(mPhyConfig.config[0].network_type==OUTSID_TYPE_STATIC)
                    mOutConnType=OUTSID_TYPE_STATIC;
                else if(mPhyConfig.config[0].network_type==OUTSID_TYPE_DHCP)
                    mOutConnType=OUTSID_TYPE_DHCP;
                else if(mPhyConfig.config[0].network_type==OUTSID_TYPE_PPPOE)
                    mOutConnType=OUTSID_TYPE_PPPOE;
            }else if(mPhyConfig.config[0]!=null&&mPhyConfig.config[1]!=null&&mPhyConfig.config[2]==null){
                // Two slots: slot 0's button gets the _right selector and slot 1's the _left one,
                // and the device's select_network_type picks the mode.
                RadioButton btn1 = setItemVisiable(mPhyConfig.config[0]);
                if(btn1!=null)
                    btn1.setBackgroundResource(R.drawable.selector_rfgw_network_mode_right);
                RadioButton btn2 = setItemVisiable(mPhyConfig.config[1]);
                if(btn2!=null)
                    btn2.setBackgroundResource(R.drawable.selector_rfgw_network_mode_left);
                mOutConnType=mPhyConfig.select_network_type;
            }else{
                // Any other arrangement, including three filled slots, shows all three buttons.
                mLeft.setVisibility(View.VISIBLE);
                mMid.setVisibility(View.VISIBLE);
                mRight.setVisibility(View.VISIBLE);
                mOutConnType=mPhyConfig.select_network_type;
            }

            // OUTSID_TYPE_STATIC+1 is 2, the DHCP mode, so DHCP and any unknown mode such as 4
            // both select the left button; field values are filled afterwards by
            // setOutsideConnectType.
            switch (mOutConnType){
                case OUTSID_TYPE_STATIC:
                    mLeft.setSelected(false);
                    mMid.setSelected(true);
                    mRight.setSelected(false);
                    break;
                case OUTSID_TYPE_STATIC+1:
                    mLeft.setSelected(true);
                    mMid.setSelected(false);
                    mRight.setSelected(false);
                    break;
                case OUTSID_TYPE_PPPOE:
                    mLeft.setSelected(false);
                    mMid.setSelected(false);
                    mRight.setSelected(true);
                    break;
                default:
                    mLeft.setSelected(true);
                    mMid.setSelected(false);
                    mRight.setSelected(false);
                    break;
            }
            setOutsideConnectType(mOutConnType);
        }
    }
    private  void ShowInSideUI(){
        // With no DHCP data the fields stay empty and lease keeps its last value, 0 on a first
        // load, but the pool button is still set up.
        if (mCommInfo != null && mCommInfo.dhcp_Config != null) {
            CommDhcpConfig mDhcpInfo = mCommInfo.dhcp_Config;
            mInsidegetway.setText(mDhcpInfo.getway_ip);
            mInsideStartIp.setText(mDhcpInfo.start_ip);
            mInsideEndIp.setText(mDhcpInfo.end_ip);
            mInsideMask.setText(mDhcpInfo.mask);
            // Integer division: a device time of 1440 shows as 24, and 0 gives 0 and the lease_all
            // text.
            setIpLeaseString(mDhcpInfo.time/INSIDE_MINUTE);
            lease=mDhcpInfo.time/INSIDE_MINUTE;
        }
        // The left button is reused as a single full-width pool button; mid and right are hidden.
        mLeft.setBackgroundResource(R.drawable.selector_rfgw_network_mode_whole);
        mLeft.setText(getString(R.string.rf_gw_s4_config_dhcp_address_pool));
        mMid.setVisibility(View.GONE);
        mRight.setVisibility(View.GONE);
        mLeft.setSelected(true);
    }

    /**
     * 0 picks the lease_all string; any other value is inserted as text into the lease_any format
     * string, so 12 fills its placeholder with "12".
     */
    final void setIpLeaseString(int time) {
        String str = "";
        if (time == 0) {
            str = getString(R.string.rf_gw_s4_config_inside_lease_all);

        }else{
            str = String.format(getString(R.string.rf_gw_s4_config_inside_lease_any), String.valueOf(time));
        }
        mIpLease.setText(str);
    }


    /**
     * Maps a slot's network_type to its button and shows it: 1 to mid, 2 to left, 3 to right,
     * anything else to left, the same placement the mode comment above gives. Returns null for a
     * null slot so callers skip setting a background.
     */
    private RadioButton setItemVisiable(CommWanConfigItem config){
        if(config==null)
            return null;
        switch (config.network_type){
            case NETWORK_TYPE_OUTSIDE:
                mMid.setVisibility(View.VISIBLE);
                return mMid;
            case NETWORK_TYPE_WIFI:
                mLeft.setVisibility(View.VISIBLE);
                return mLeft;
            case NETWORK_TYPE_INSIDE:
                mRight.setVisibility(View.VISIBLE);
                return mRight;
            default:
                mLeft.setVisibility(View.VISIBLE);
                return mLeft;
        }
    }

    @Override
    protected void initSubView(){
       // Reads mShowType, so getIntentData must have run already; the title falls back to the
       // Wi-Fi text for any type other than outside or inside.
       if(mShowType==NETWORK_TYPE_OUTSIDE)
            setTitle(getString(R.string.rf_gw_s4_outside_setting));
        else if(mShowType==NETWORK_TYPE_INSIDE)
           setTitle(getString(R.string.rf_gw_s4_inside_setting));
        else
           setTitle(getString(R.string.rf_gw_s4_wifi_setting));

        mWifiLayout           = (LinearLayout) findViewById(R.id.rfgw_s4_network_wifi_setting_layout);
        mInsideLayout         = (LinearLayout) findViewById(R.id.rfgw_s4_network_inside_setting_layout);
        mPoolLayout           = (LinearLayout) findViewById(R.id.rfgw_s4_network_inside_IPpool_layout);
        mOutSideLayout        = (LinearLayout) findViewById(R.id.rfgw_s4_network_outside_setting_layout);

        mIpLayout        = (LinearLayout) findViewById(R.id.rfgw_s4_outside_ip_address_layout);
        mMaskLayout      = (LinearLayout) findViewById(R.id.rfgw_s4_outside_mask_layout);
        mGetawayLyout    = (LinearLayout) findViewById(R.id.rfgw_s4_outside_getaway_layout);
        mAccountLayout   = (LinearLayout) findViewById(R.id.rfgw_s4_outside_account_layout);
        mPsdLayout       = (LinearLayout) findViewById(R.id.rfgw_s4_outside_password_layout);
        mPeerLayou       = (LinearLayout) findViewById(R.id.rfgw_s4_outside_peer_address_layout);
        mRelayLayout     = (LinearLayout) findViewById(R.id.rfgw_s4_wifi_relay_isenable_layout);

        mIpLine       = findViewById(R.id.rfgw_s4_outside_ip_address_line);
        mMaskLine     = findViewById(R.id.rfgw_s4_outside_mask_line);
        mGetawayLine  = findViewById(R.id.rfgw_s4_outside_getaway_line);
        mAccountLine  = findViewById(R.id.rfgw_s4_outside_account_line);
        mPsdLine      = findViewById(R.id.rfgw_s4_outside_password_line);
        mPeerLine     = findViewById(R.id.rfgw_s4_outside_peer_address_line);
        mRelayLine    = findViewById(R.id.rfgw_s4_wifi_relay_isenable_line);

        mWifissid     = (EditText) findViewById(R.id.rfgw_s4_wifi_ssid);
        mWifiPsd      = (EditText) findViewById(R.id.rfgw_s4_wifi_password);
        mRelay        = (CheckBox) findViewById(R.id.rfgw_s4_wifi_relay_isenable);

        mInsidegetway =(EditText) findViewById(R.id.rfgw_s4_inside_ip);
        mInsideMask   =(EditText) findViewById(R.id.rfgw_s4_inside_ip_mask);
        mInsideStartIp=(EditText) findViewById(R.id.rfgw_s4_inside_ip_start);
        mInsideEndIp  =(EditText) findViewById(R.id.rfgw_s4_insdie_ip_end);
        mIpLease       = (TextView) findViewById(R.id.rfgw_s4_insdie_ip_lease);

        mOutsideIp    = (EditText) findViewById(R.id.rfgw_s4_outside_ip_address);
        mOutsideMask  = (EditText) findViewById(R.id.rfgw_s4_outside_mask);
        mOutsideGetaway=(EditText) findViewById(R.id.rfgw_s4_outside_getaway);
        mBroadAccount = (EditText) findViewById(R.id.rfgw_s4_outside_account);
        mBroadPsd     = (EditText) findViewById(R.id.rfgw_s4_outside_password);
        mPeerIP        = (TextView) findViewById(R.id.rfgw_s4_outside_peer_address);

        mFirstDNS  = (EditText) findViewById(R.id.rfgw_s4_outside_setting_first_dns);
        mSecondDNS  = (EditText) findViewById(R.id.rfgw_s4_outside_setting_second_dns);
        // DNS fields are drawn gray whatever mode is active.
        mFirstDNS.setTextColor(getResources().getColor(R.color.gray));
        mSecondDNS.setTextColor(getResources().getColor(R.color.gray));

        mLeft=(RadioButton) findViewById(R.id.rfgw_s4_btn_switch_left);
        mMid=(RadioButton) findViewById(R.id.rfgw_s4_btn_switch_mide);
        mRight=(RadioButton) findViewById(R.id.rfgw_s4_btn_switch_right);

        // One listener serves the relay box and the three mode buttons; it tells them apart by
        // view id.
        mRelay.setOnCheckedChangeListener(mChangeListener);
        mLeft.setOnCheckedChangeListener(mChangeListener);
        mMid.setOnCheckedChangeListener(mChangeListener);
        mRight.setOnCheckedChangeListener(mChangeListener);
        // baseViewOnClickListerCallBack below reacts to clicks on this view by opening the lease
        // picker.
        setOnClickListner(mIpLease);


        // Left starts selected so the default DHCP or pool mode is highlighted before device data
        // arrives.
        mLeft.setSelected(true);

        // Needs the four section layouts bound above.
        setViewType();

        // These labels must stay identical to the strings itemListener compares, since the pick is
        // matched by text, not position; a label matching none of them gives 0.
        items = new String[] {
                getString(R.string.rf_gw_s4_config_inside_lease_6),
                getString(R.string.rf_gw_s4_config_inside_lease_12),
                getString(R.string.rf_gw_s4_config_inside_lease_18),
                getString(R.string.rf_gw_s4_config_inside_lease_24),
                getString(R.string.rf_gw_s4_config_inside_lease_all), };
        itemColors = new int[] { getResources().getColor(R.color.black_70),
                getResources().getColor(R.color.black_70),
                getResources().getColor(R.color.black_70),
                getResources().getColor(R.color.black_70),
                getResources().getColor(R.color.black_70), };

    }

    @Override
    protected void baseViewOnClickListerCallBack(View v){
        // A new lease picker is built on every tap of the lease row; other views are ignored here.
        if(v == mIpLease){
            StripDialog dialog = new StripDialog(this,false);
            dialog.setItems(items,itemColors);
            dialog.setOnClickListener(itemListener);
            dialog.show();
        }
    }

    /**
     * Only the three known show types change visibility; the Wi-Fi screen also shows the outside
     * rows, since its save sends a WAN config too.
     */
    private void setViewType(){
        if(mShowType==NETWORK_TYPE_INSIDE){
            mInsideLayout.setVisibility(View.VISIBLE);
            mPoolLayout.setVisibility(View.VISIBLE);
            mWifiLayout.setVisibility(View.GONE);
            mOutSideLayout.setVisibility(View.GONE);
        }else if(mShowType==NETWORK_TYPE_OUTSIDE){
            mWifiLayout.setVisibility(View.GONE);
            mInsideLayout.setVisibility(View.GONE);
            mOutSideLayout.setVisibility(View.VISIBLE);
            mPoolLayout.setVisibility(View.GONE);
        }else if(mShowType==NETWORK_TYPE_WIFI){
            mWifiLayout.setVisibility(View.VISIBLE);
            mInsideLayout.setVisibility(View.GONE);
            mOutSideLayout.setVisibility(View.VISIBLE);
            mPoolLayout.setVisibility(View.GONE);
        }
    }

    /**
     * First sets row visibility for the mode (static: IP, mask, gateway; DHCP and unknown: none;
     * PPPoE: account, password, peer and IP), then copies values from every slot whose
     * network_type equals the mode. Under DHCP a row reappears, read-only, only when the device
     * reports a value for it. Fields are re-enabled only in the static case, and only when a
     * static slot is present.
     */
    final void setOutsideConnectType(int type) {
        switch (type) {
            case OUTSID_TYPE_STATIC:
                mAccountLayout.setVisibility(View.GONE);
                mAccountLine.setVisibility(View.GONE);
                mPsdLayout.setVisibility(View.GONE);
                mPsdLine.setVisibility(View.GONE);
                mPeerLayou.setVisibility(View.GONE);
                mPeerLine.setVisibility(View.GONE);
                mIpLayout.setVisibility(View.VISIBLE);
                mIpLine.setVisibility(View.VISIBLE);
                mMaskLayout.setVisibility(View.VISIBLE);
                mMaskLine.setVisibility(View.VISIBLE);
                mGetawayLyout.setVisibility(View.VISIBLE);
                mGetawayLine.setVisibility(View.VISIBLE);
                break;
            case OUTSID_TYPE_STATIC+1:
                mAccountLayout.setVisibility(View.GONE);
                mAccountLine.setVisibility(View.GONE);
                mPsdLayout.setVisibility(View.GONE);
                mPsdLine.setVisibility(View.GONE);
                mPeerLayou.setVisibility(View.GONE);
                mPeerLine.setVisibility(View.GONE);
                mIpLayout.setVisibility(View.GONE);
                mIpLine.setVisibility(View.GONE);
                mGetawayLyout.setVisibility(View.GONE);
                mGetawayLine.setVisibility(View.GONE);
                mMaskLayout.setVisibility(View.GONE);
                mMaskLine.setVisibility(View.GONE);
                break;
            case OUTSID_TYPE_PPPOE:
                mAccountLayout.setVisibility(View.VISIBLE);
                mAccountLine.setVisibility(View.VISIBLE);
                mPsdLayout.setVisibility(View.VISIBLE);
                mPsdLine.setVisibility(View.VISIBLE);
                mPeerLayou.setVisibility(View.VISIBLE);
                mPeerLine.setVisibility(View.VISIBLE);
                mIpLayout.setVisibility(View.VISIBLE);
                mIpLine.setVisibility(View.VISIBLE);
                mMaskLayout.setVisibility(View.GONE);
                mMaskLine.setVisibility(View.GONE);
                mGetawayLyout.setVisibility(View.GONE);
                mGetawayLine.setVisibility(View.GONE);
                break;

            default:
                mAccountLayout.setVisibility(View.GONE);
                mAccountLine.setVisibility(View.GONE);
                mPsdLayout.setVisibility(View.GONE);
                mPsdLine.setVisibility(View.GONE);
                mPeerLayou.setVisibility(View.GONE);
                mPeerLine.setVisibility(View.GONE);
                mIpLayout.setVisibility(View.GONE);
                mIpLine.setVisibility(View.GONE);
                mGetawayLyout.setVisibility(View.GONE);
                mGetawayLine.setVisibility(View.GONE);
                mMaskLayout.setVisibility(View.GONE);
                mMaskLine.setVisibility(View.GONE);
            }
        // mPhyConfig is still null when ShowOutSideUI never ran, as on the inside screen, so then
        // only visibility changes.
        if(mPhyConfig != null && mPhyConfig.config != null){
            for(int i=0;i<mPhyConfig.config.length;i++){
                if(mPhyConfig.config[i]!=null&&mPhyConfig.config[i].network_type==type){
                    if(type==OUTSID_TYPE_PPPOE){
                        mBroadAccount.setText(mPhyConfig.config[i].name);
                        mBroadPsd.setText(mPhyConfig.config[i].pwd);
                        mPeerIP.setText(mPhyConfig.config[i].peer_ip);
                        // Under PPPoE the IP row is shown read-only, filled from the slot below.
                        mOutsideIp.setEnabled(false);
                    }else  if(type==OUTSID_TYPE_DHCP) {
                        // The DHCP IP text itself is set after this chain, together with the DNS
                        // fields.
                        if (!TextUtils.isEmpty(mPhyConfig.config[i].ip)) {
                            mIpLayout.setVisibility(View.VISIBLE);
                            mIpLine.setVisibility(View.VISIBLE);
                            mOutsideIp.setEnabled(false);
                        }
                        if (!TextUtils.isEmpty(mPhyConfig.config[i].getway_ip)) {
                            mGetawayLyout.setVisibility(View.VISIBLE);
                            mGetawayLine.setVisibility(View.VISIBLE);
                            mOutsideGetaway.setText(mPhyConfig.config[i].getway_ip);
                            mOutsideGetaway.setEnabled(false);

                        }
                        if (!TextUtils.isEmpty(mPhyConfig.config[i].mask)) {
                            mMaskLayout.setVisibility(View.VISIBLE);
                            mMaskLine.setVisibility(View.VISIBLE);
                            mOutsideMask.setText(mPhyConfig.config[i].mask);
                            mOutsideMask.setEnabled(false);
                        }
                    }else if(type==OUTSID_TYPE_STATIC){
                        mOutsideIp.setEnabled(true);
                        mOutsideGetaway.setEnabled(true);
                        mOutsideMask.setEnabled(true);
                        mOutsideGetaway.setText(mPhyConfig.config[i].getway_ip);
                        mOutsideMask.setText(mPhyConfig.config[i].mask);
                    }
                    // Runs for every matching mode, so IP and both DNS fields always take the
                    // slot's values, even empty ones.
                    mOutsideIp.setText(mPhyConfig.config[i].ip);
                    mFirstDNS.setText(mPhyConfig.config[i].main_dns);
                    mSecondDNS.setText(mPhyConfig.config[i].sub_dns);
                }
            }
        }
    }

    /**
     * Checks only the fields of the current mode and keeps the first problem found: every later
     * check sets tips only while it is still empty. Returns true with no dialog when nothing is
     * wrong; otherwise shows that one message and returns false.
     */
    private boolean isLegal() {
        String tips = null;
        // PPPoE needs an account, and the password is checked only once an account is present; the
        // peer address is not checked.
        if(mOutConnType==OUTSID_TYPE_PPPOE){
            String account = mBroadAccount.getText().toString();
            if (TextUtils.isEmpty(account)) {
                if(TextUtils.isEmpty(tips))
                    tips=getString(R.string.rf_gw_s4_config_error_no_account);
            }else{
                String pwd = mBroadPsd.getText().toString();
                if (TextUtils.isEmpty(pwd))
                    if(TextUtils.isEmpty(tips))
                        tips=getString(R.string.rf_gw_s4_config_error_no_password);
            }
        }else if(mOutConnType==OUTSID_TYPE_IP_POOL){
            // Gateway, start and end are checked in that order, and each failure skips the rest of
            // this chain; the mask and subnet checks below still run but only set tips when
            // nothing failed before.
            String address = mInsidegetway.getText().toString();
            if (!isIPAddress(address)) {
                if(TextUtils.isEmpty(tips))
                    tips=getString(R.string.rf_gw_s4_config_error_getway);
            } else {
                address = mInsideStartIp.getText().toString();
                if (!isIPAddress(address)) {
                    if (TextUtils.isEmpty(tips))
                        tips = getString(R.string.rf_gw_s4_config_error_start_ip);
                } else {
                    address=mInsideEndIp.getText().toString();
                    if(!isIPAddress(address))
                        if(TextUtils.isEmpty(tips))
                            tips=getString(R.string.rf_gw_s4_config_error_end_ip);
                }
            }
            address=mInsideMask.getText().toString();
            int i=convertAddress(address);
            // a valid mask never has a 1 bit after a 0 bit
            String str=Integer.toBinaryString(i);
            if((!isIPAddress(address)||i>=0||str.contains("01"))&&TextUtils.isEmpty(tips)){
                tips=getString(R.string.rf_gw_s4_config_error_mask);
            }

            if(((convertAddress(mInsideStartIp.getText().toString()))&i)!=(convertAddress(mInsidegetway.getText().toString())&i)&&TextUtils.isEmpty(tips)){
                tips=getString(R.string.rf_gw_s4_config_error_not_match);
            }else if(((convertAddress(mInsideEndIp.getText().toString())&i)!=(i&convertAddress(mInsidegetway.getText().toString())))&&TextUtils.isEmpty(tips)){
                tips=getString(R.string.rf_gw_s4_config_error_not_match);
            }

        }else if(mOutConnType==OUTSID_TYPE_DHCP){
            // In DHCP mode the primary DNS is optional and checked only when something is typed;
            // the secondary is never checked.
            if(!TextUtils.isEmpty(mFirstDNS.getText().toString())&&!isIPAddress(mFirstDNS.getText().toString()))
                if(TextUtils.isEmpty(tips))
                    tips=getString(R.string.rf_gw_s4_config_error_DNS);
        } else  if(mOutConnType==OUTSID_TYPE_STATIC){
            // IP, mask and gateway are checked in order, the first failure ending this chain; the
            // mask shape, the shared subnet and the DNS checks below run after it.
            String getAddress = mOutsideIp.getText().toString();
            String mask = mOutsideMask.getText().toString();
            String getWay = mOutsideGetaway.getText().toString();
            if(!isIPAddress(getAddress)) {
                if(TextUtils.isEmpty(tips))
                    tips=getString(R.string.rf_gw_s4_config_error_ip);
            } else {
                if(!isIPAddress(mask)) {
                    if(TextUtils.isEmpty(tips))
                        tips=getString(R.string.rf_gw_s4_config_error_mask);
                } else {
                    if(!isIPAddress(getWay))
                        if(TextUtils.isEmpty(tips))
                            tips=getString(R.string.rf_gw_s4_config_error_getway);
                }
            }
            int maskAddress = convertAddress(mask);
            String address= Integer.toBinaryString(maskAddress);
            if((maskAddress>=0||address.contains("01"))&&TextUtils.isEmpty(tips)){
                tips=getString(R.string.rf_gw_s4_config_error_mask);
            }
            if(((maskAddress)&convertAddress(getAddress))!=((convertAddress(getWay)&maskAddress))&&TextUtils.isEmpty(tips))
                tips=getString(R.string.rf_gw_s4_config_error_not_match);
            // Unlike DHCP mode, static mode requires a primary DNS; the secondary is not checked.
            if((TextUtils.isEmpty(mFirstDNS.getText().toString())||!isIPAddress(mFirstDNS.getText().toString()))&&TextUtils.isEmpty(tips))
                tips=getString(R.string.rf_gw_s4_config_error_DNS);
        }

        if(TextUtils.isEmpty(tips))
            return true;
        showNoticeDialog(tips);
        return false;
    }


    private void showNoticeDialog(String tips){
        dialog = new NoticeDialog(RFGWNetworkSettingsActivity.this, null, tips);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog window is set to half the screen width before it is shown.
        params.width =  (int) (ScreenUtil.getScreenWidth() * 0.5);
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    public boolean isIPAddress(String str) {
        Pattern pattern = Pattern
                .compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");
        return pattern.matcher(str).matches();
    }

    private int convertAddress(String str){
        int address=0;
        String[] addr=str.split("\\.");
        if(addr.length==4) {
            try {
                for (int i = 0; i < addr.length; i++) {
                    // A top part of 128 or more sets the sign bit, which is why masks come out
                    // negative.
                    address += Integer.parseInt(addr[i]) << ((3 - i) * 8);
                }
            }catch (Exception e){
                e.printStackTrace();
                address=0;
            }
        }
        return address;
    }

     /**
      * Matches the picked label's text to the lease strings; anything else, including the
      * lease_all label, gives 0. The value is shown at once but sent only on save.
      */
     StripDialog.ItemOnClickListener itemListener = new StripDialog.ItemOnClickListener() {
        @Override
        public void onItemClick(StripDialog dialog, String item,
                                int position) {
            dialog.dismiss();
            if(item.equals(getString(R.string.rf_gw_s4_config_inside_lease_6)))
                lease=6;
            else if(item.equals(getString(R.string.rf_gw_s4_config_inside_lease_12)))
                lease=12;
            else if(item.equals(getString(R.string.rf_gw_s4_config_inside_lease_18)))
                lease=18;
            else  if(item.equals(getString(R.string.rf_gw_s4_config_inside_lease_24)))
                lease=24;
            else
                lease=0;
            setIpLeaseString(lease);
        }
    };


    /**
     * Only a button becoming checked changes the mode; unchecking is ignored. Each mode button
     * sets mOutConnType, the selected state of all three and the rows via setOutsideConnectType.
     * Views with no id are ignored.
     */
    CompoundButton.OnCheckedChangeListener mChangeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(buttonView!=null) {
                if (buttonView.getId()==0)
                    return;
                if (isChecked) {
//                    返回的是wifi、dhcp、pppoe和静态ip，其中dhcp和wifi属一组；
                    if (buttonView.getId() == R.id.rfgw_s4_btn_switch_left) {
                        mOutConnType =  OUTSID_TYPE_DHCP;
                        mLeft.setSelected(true);
                        mMid.setSelected(false);
                        mRight.setSelected(false);
                        setOutsideConnectType(mOutConnType);
                    }else if (buttonView.getId() == R.id.rfgw_s4_btn_switch_mide) {
                        mOutConnType =  OUTSID_TYPE_STATIC;
                        mMid.setSelected(true);
                        mLeft.setSelected(false);
                        mRight.setSelected(false);
                        setOutsideConnectType(mOutConnType);

                    }  else if(buttonView.getId() == R.id.rfgw_s4_btn_switch_right){
                        mOutConnType =  OUTSID_TYPE_PPPOE;
                        mRight.setSelected(true);
                        mLeft.setSelected(false);
                        mMid.setSelected(false);
                        setOutsideConnectType(mOutConnType);

                    }

                }
            }
            // Relay changes, whether from the user or from setChecked in ShowOutSideUI, are sent
            // to the device at once rather than on save.
            if(buttonView.getId() == R.id.rfgw_s4_wifi_relay_isenable){
                if (0!=CLib.ClSetRelayOnoff(mHandle, isChecked)){}
            }
        }
    };

    @Override
    protected void CallbackHandler(int result, int ret, int err_no){
        super.CallbackHandler(result, ret, err_no);

        // Events for other device handles are dropped.
        if(ret!= mHandle)
            return;
        Log.Activity.d("wifi manage event:" + result + ", obj_handle:" + ret + ", err_no:" + err_no);
        // A result of 4 only reloads mCommInfo; the fields on screen are refilled on the next
        // onStart.
        switch (result) {
            case 4:
                refreshData();
                break;
                default:
                    break;
        }

    }
}
