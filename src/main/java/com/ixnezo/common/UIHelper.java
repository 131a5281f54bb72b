/*
 * Opens the app's screens and dialogs from static helpers. Most methods put their inputs into a
 * Bundle or Intent extras under string keys, most often "handle", and then start the target
 * activity. The dialog helpers fill a StripDialog option list or a CustomSlidDialog message or
 * wheel dialog; their click handlers dismiss the dialog first and then open the next page or call
 * the caller's listener. Several flows use startActivityForResult with fixed request codes (the
 * three constants here, 255, 1, 34 and 51), so the calling activity's onActivityResult must expect
 * those codes. Apart from those constants the class holds no state.
 */
package com.ixnezo.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.StepNumericWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.CustomSlidDialog.WheelViewDialogAttach;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.StripDialog.ItemOnClickListener;
import com.galmevo.airplug.AirPlugCurveNewActivity;
import com.galmevo.airplug.AirPlugForCarActivity;
import com.galmevo.airplug.AirPlugForCarMsgActivity;
import com.galmevo.airplug.AirPlugRankActivity;
import com.galmevo.airplug.AirPlugRcEditActivity;
import com.galmevo.airplug.AirPlugRcMatchActivity;
import com.galmevo.airplug.AirPlugShareActivity;
import com.galmevo.airplug.AirPlugSmartThermostatActivity;
import com.galmevo.airplug.AirPlugTabActivity;
import com.galmevo.airplug.AirPlugTemperSetActivity;
import com.galmevo.airplug.AirplugElecTimeSetActivity;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.DeviceWifiChangeActivity;
import com.galmevo.airplug.NewScanDevActivity;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.PhoneAddDeviceActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.STBPanelActivity;
import com.galmevo.airplug.ScanAddDevAvtivity;
import com.galmevo.airplug.ScanInviteFamilyActivity;
import com.galmevo.airplug.SmartOnOrSleepActivity;
import com.galmevo.airplug.SmartSocketConfigerTwoActivity;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.airplug.SystemSettingsActivity;
import com.galmevo.airplug.WebPageActivity;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.airplug.WujiaListTabActivity;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.CommSmartThermostatActivity;
import com.galmevo.common.CommTemperSetActivity;
import com.galmevo.common.RingItem;
import com.galmevo.eplug.DevInfoActivity;
import com.galmevo.eplug.EPlugContralActivity;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.eplug.qlny.EplugQLSetDetailActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.CommDevListActivity;
import com.galmevo.linkage.label.LabelCreateOrEditActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.pdc.jcx.PdcJCXExceptions;
import com.galmevo.rf.RFAddGroup;
import com.galmevo.rf.RFAddGroupActivity;
import com.galmevo.rf.RFGWTabActivity;
import com.galmevo.rf.RFGWVaseAddByContactActivity;
import com.galmevo.rf.RFGWVaseAddByManualActivity;
import com.galmevo.rf.RFGWVaseAlarmSmsActivity;
import com.galmevo.rf.RFSelectActivity;
import com.galmevo.rf.dianwei.LightSmartSwitchActivity;
import com.galmevo.rf.freedompaster.FDPMatchEncodeActivity;
import com.galmevo.rf.freedompaster.FDPOnoffAdjustActivity;
import com.galmevo.rf.freedompaster.FDPOnoffAdjustNextStepActivity;
import com.galmevo.rf.freedompaster.FDPOrientationActivity;
import com.galmevo.rf.heating.HeatingValveTabActivity;
import com.galmevo.rf.induction.InductionTabActivity;
import com.galmevo.rf.light.RFLightControlActivity;
import com.galmevo.rf.light.RFLightSingleCModeActivity;
import com.galmevo.rf.light.RFLightStripRgbActivity;
import com.galmevo.rf.light.RFLightTabActivity;
import com.galmevo.rf.light.RFLightTestPage;
import com.galmevo.rf.lock.DoorLockTabActivity;
import com.galmevo.rf.lock.youtai.YtLockTabActivity;
import com.galmevo.rf.magnetic.MagneticTabActivity;
import com.galmevo.rf.sfswitch.SFSwitchCtrlPanelActivity;
import com.galmevo.rf.temphum.TemperHumControlActivity;
import com.galmevo.rf.watersensor.WaterSensorTab;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and no instance is kept. A page receives its inputs only through Intent
 * extras, so each string key written here must match the key its target activity reads; renaming a
 * key on one side alone silently drops that value.
 */
public class UIHelper {
    /**
     * Request code for the add-device dialog's scan entry (add_scan_qr_code). That path sets no
     * "scanType" extra, so the scanner only learns the purpose through this code coming back to
     * the caller's onActivityResult.
     */
    public static final int REQEUST_CODE_SCAN_ADD_DEV = 10086;
    /**
     * Has two roles on the share-group path: it is the startActivityForResult request code, and it
     * is also written as the "scanType" extra. That way both the scanner page and the caller's
     * result handler can tell that the scan is for joining a shared group.
     */
    public static final int REQEUST_CODE_SCAN_ADD_SHAREGROUP = 10087;
    /**
     * Has the same two roles as the share-group code, but for the plain scan_qr_code option:
     * request code and "scanType" value.
     */
    public static final int REQEUST_CODE_SCAN_QR = 10088;

    /**
     * 显示空调控制界面
     */
    public static void showAirPlugControlPage(Activity activity, int handle,
                                              boolean is_from_list) {
        // Packs handle and is_from_list into a Bundle, then calls the Bundle overload, so both
        // entry points reach AirPlugTabActivity the same way.
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        bundle.putBoolean("is_from_list", is_from_list);
        showAirPlugControlPage(activity, bundle);
    }

    /**
     * For callers that already have a Bundle. Its keys are passed to AirPlugTabActivity unchanged,
     * so the caller must provide whatever that page reads, at least "handle".
     */
    public static void showAirPlugControlPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, AirPlugTabActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示EPlug侧边显示控制界面
     */
    public static void showEPlugModInfo(Activity activity, int handle, boolean is_from_list) {
        // Sends the same two extras as the air-plug page (handle, is_from_list), but to
        // EplugModInfoActivity.
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        bundle.putBoolean("is_from_list", is_from_list);

        Intent intent = new Intent(activity, EplugModInfoActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示智能插座控制界面
     */
    public static void showEPlugControlPage(Activity activity, int handle, boolean is_from_list) {
        // Builds the same handle/is_from_list pair, aimed at EPlugContralActivity.
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        bundle.putBoolean("is_from_list", is_from_list);

        Intent intent = new Intent(activity, EPlugContralActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示智能插座的详细信息界面
     */
    public static void showEPlugDevInfoPage(Activity activity, DevInfo dev) {
        // Uses the slave_* key family that DevInfoActivity reads. isAirPlug is always false here.
        // is_rf_slave copies dev.is_slave, so it is true when the DevInfo comes from
        // showSlaveInfoPage.
        Bundle bundle = new Bundle();
        bundle.putInt("slave_handle", dev.handle);
        bundle.putLong("slave_sn", dev.sn);
        bundle.putString("slave_name", dev.getShowNickorName());
        bundle.putInt("slave_type", dev.sub_type);
        bundle.putBoolean("isAirPlug", false);
        bundle.putBoolean("is_rf_slave", dev.is_slave);

        Intent intent = new Intent(activity, DevInfoActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示扩展设备详细信息界面
     */
    public static void showSlaveInfoPage(Activity activity, @NonNull Obj obj) {
        // Builds a temporary DevInfo from the Obj so the socket info page can be reused for a
        // sub-device. obj.dev_info must be non-null, otherwise reading sub_type throws.
        DevInfo dev = new DevInfo();
        dev.is_slave = true;
        dev.sn = obj.sn;
        dev.handle = obj.handle;
        // Falls back to the serial number as text when the object has no name. For example, sn
        // 123456 with an empty name gives the nickname "123456".
        dev.nickname = TextUtils.isEmpty(obj.name) ? String.valueOf(obj.sn) : obj.name;
        dev.sub_type = obj.dev_info.sub_type;
        // Sending the page through showEPlugDevInfoPage means the sub-device page gets exactly the
        // same extras as a socket, with is_rf_slave set.
        showEPlugDevInfoPage(activity, dev);
    }

    /**
     * 显示EPlug的关于界面
     */
    public static void showEPlugDevAboutPage(Activity activity, int handle) {
        Intent intent = new Intent();
        // AppAboutActivity gets the handle plus a fixed is_v3_list flag.
        intent.putExtra("handle", handle);
        intent.putExtra("is_v3_list", true);//表示是新版插座
        intent.setClass(activity, AppAboutActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 显示EPlug的定时器(倒计时)
     */
    public static void showEPlugTimerListPage(Activity activity, int handle) {
        Bundle bundle = new Bundle();
        // Only the handle is sent. Unlike showTimerPage, this path does not set
        // com.timer.list.comm for SmartSocketTimerListActivity.
        bundle.putInt("handle", handle);

        Intent intent = new Intent(activity, SmartSocketTimerListActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }



    /**
     * 显示空调电量设置历史等
     */
    public static void showAirPlugElecTimeSetPage(Activity activity, int handle, int setting_action) {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        // setting_action is passed through unchanged; AirplugElecTimeSetActivity decides what each
        // value means.
        bundle.putInt("setting_action", setting_action);

        Intent intent = new Intent(activity, AirplugElecTimeSetActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示空调以及扩展板设置界面
     */
    public static void showSystemSettingPage(Activity activity, int handle, int type) {
        Intent set_intent = new Intent(activity, SystemSettingsActivity.class);
        // The type argument goes out under the key "set_type", next to the handle.
        set_intent.putExtra("set_type", type);
        set_intent.putExtra("handle", handle);
        activity.startActivity(set_intent);
    }

    /**
     * 显示指定全限定类名的activity，传入的参数为bundle
     */
    public static void showPage(Activity activity, String fullClassPath, Bundle bundle) {
        try {
            // 解析传入的activity类名并启动
            Class<?> cls = Class.forName(fullClassPath);
            Intent intent = new Intent(activity, cls);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示OEM插座设置详细界面
     */
    public static void showEPlugOemSetDetailPage(Activity activity, int handle, int type) {
        Bundle bundle = new Bundle();
        // Sends the handle and set_type to EplugQLSetDetailActivity.
        bundle.putInt("handle", handle);
        bundle.putInt("set_type", type);
        Intent intent = new Intent(activity, EplugQLSetDetailActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示OEM插座预警详细界面
     */
    public static void showEPlugOemAlarmDetailPage(Activity activity, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        // show_title is always true on this path into PdcJCXExceptions.
        bundle.putBoolean("show_title", true);

        Intent intent = new Intent(activity, PdcJCXExceptions.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示重置设备界面
     */
    public static void showResetDevWifiPage(Activity activity, int handle) {
        Intent intent = new Intent();
        // DeviceWifiChangeActivity needs only the handle.
        intent.putExtra("handle", handle);
        intent.setClass(activity, DeviceWifiChangeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 显示智能配置界面
     */
    public static void showSmartConfigPage(Activity activity, int handle) {
        // A null activity is allowed and simply does nothing. The handle travels under
        // "user_handle" here, not "handle".
        if (activity != null) {
            Intent intent = new Intent(activity, SmartSocketConfigerTwoActivity.class);
            intent.putExtra("user_handle", handle);
            activity.startActivity(intent);
        }
    }

    /**
     * 显示设备控制界面: the page registered for the device's sub and ext type
     */
    public static void gotoControl(BaseActivity activity, DevInfo dev) {
        Bundle b = new Bundle();
        b.putInt("handle", dev.handle);
        b.putLong("sn", dev.sn);
        // Which page opens is decided by the callback registered in ShareData, using the device's
        // sub_type and ext_type. This method only supplies handle and sn in the bundle.
        ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, activity, b);
    }

    /**
     * 显示扫码邀请家人界面
     */
    public static void showScanInfoActivity(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, ScanInviteFamilyActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示设备升级: the download reports to handler when one is given
     */
    public static void ShowDevUpgrade(Activity activity, Handler handler, DevInfo dev) {
        // For a null or offline device it returns silently, with no toast.
        if (dev == null || !dev.is_online) {
            return;
        }
        // When the device has no upgrade info yet, the user gets a "preparing" toast instead of a
        // download.
        if (dev.upInfo == null) {
            AlertToast.showAlert(activity, activity.getString(R.string.rf_gw_remind_upgrading_prepare));
            return;
        }
        // The handler is attached before download() so the download can report to it. A null
        // handler means no handler is set here.
        if (handler != null) {
            dev.upInfo.setDownLoadCallbackHandler(handler);
        }
        dev.upInfo.download();
    }

    /**
     * 显示设备重启确认框
     */
    public static void showDevReboot(Activity activity, DevInfo dev) {
        // Builds the reboot confirmation dialog for this handle, labelled with the serial as
        // formatted by MyUtils.formatSnShow, and shows it at once.
        CustomSlidDialog.msgDevRebootDialog(activity, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
    }

    /**
     * 显示提示框; a cancel (back key) is reported to cancelListener
     */
    public static void showDialog(Activity activity, String title, String msg, DialogInterface.OnCancelListener cancelListener) {
        // OK only dismisses. The cancel listener, which may be null, is the only callback the
        // caller receives.
        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(activity);
        dialog.setTitle(title);
        dialog.setMsg(msg);
        dialog.setOnCancelListener(cancelListener);
        dialog.setPositiveButton(activity.getString(R.string.common_ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Convenience form with no cancel callback.
     */
    public static void showDialog(Activity activity, String title, String msg) {
        showDialog(activity, title, msg, null);
    }

    /**
     * 显示选项框: the items in their colours; a tap passes the item's index to listener
     */
    public static void showCustomDialog(Activity activity, View parent, String title, String[] items, int[] colors,
                                        String[] buttons, final DialogInterface.OnClickListener listener) {
        // The items and colors arrays are passed to setItems as a pair, so they are expected to
        // line up entry for entry.
        StripDialog dialog = new StripDialog(activity);
        dialog.setStripTitle(title);
        dialog.setItems(items, colors);
        dialog.setOnClickListener(new ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialg, String item, int which) {
                // Dismisses before forwarding, then hands the tapped index to the caller as
                // "which". listener must be non-null, otherwise the tap throws.
                dialg.dismiss();
                listener.onClick(dialg, which);
            }
        });
        dialog.show();
    }

    /**
     * 显示确认框: msg in the given colour; OK passes BUTTON_POSITIVE to listener
     */
    public static void showConfirmCustomDialog(Activity activity, final DialogInterface.OnClickListener listener,
                                               String msg, String title, int msgColor) {
        // The message colour is applied before the dialog is shown.
        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(activity);
        dialog.setTitle(title);
        dialog.setMsg(msg);
        dialog.setMsgColor(msgColor);
        dialog.setPositiveButton(activity.getString(R.string.common_ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only OK reaches the listener, always with BUTTON_POSITIVE. Cancel just
                // dismisses, so the caller learns of a cancel only because no callback arrives.
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        dialog.setNegativeButton(activity.getString(R.string.common_cancle), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示webview页面
     *
     * @param url   显示的内容
     * @param title 标题(optional)
     */
    public static void showWebViewPage(Context context, String url, String title) {
        Intent intent = new Intent(context, WebPageActivity.class);
        // The URL and title use fully qualified extra keys that WebPageActivity reads.
        intent.putExtra("com.galmevo.activity.WebPageActivity.url", url);
        // The title is left out only when it is null; an empty string is still sent.
        if (title != null) {
            intent.putExtra("com.galmevo.activity.WebPageActivity.title", title);
        }
        context.startActivity(intent);
    }

    /**
     * 显示设备详细信息界面
     */
    public static void showDeviceInfoActivity(Activity activity, DevInfo info, boolean isInfo) {
        // Forwards to the field-by-field overload, using the name returned by getShowNickorName
        // for slave_name.
        showDeviceInfoActivity(activity, isInfo, info.getShowNickorName(), info.handle, info.sn, info.sub_type);
    }

    /**
     * 显示设备详细信息界面
     * @param nickName      设备名称
     * @param isInfo        是否显示全部信息
     */
    public static void showDeviceInfoActivity(Activity activity, boolean isInfo, @NonNull String nickName,
                                              int handle, long sn, int sub_type) {
        // Same target and slave_* keys as showEPlugDevInfoPage. This path adds showAllInfo and
        // sets neither isAirPlug nor is_rf_slave.
        Intent intent = new Intent(activity, DevInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("slave_name", nickName);
        bundle.putInt("slave_handle", handle);
        bundle.putLong("slave_sn", sn);
        bundle.putInt("slave_type", sub_type);
        bundle.putBoolean("showAllInfo", isInfo);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示标签编辑界面
     */
    public static void showCreateLabelPage(Activity activity) {
        Intent intent = new Intent(activity, LabelCreateOrEditActivity.class);
        // The fixed extras type=1 and from=255 are passed to LabelCreateOrEditActivity unchanged.
        intent.putExtra("type", 1);
        intent.putExtra("from", 255);
        activity.startActivity(intent);
    }

    public static void showVaseGwAlarmDialog(final Activity activity, final int handle) {
        // Offers push or SMS alarm. The tap handler compares the tapped text with these same
        // string resources, so the list order only affects what the user sees.
        StripDialog stripDialog = new StripDialog(activity);
        List<String> strings = new ArrayList<String>();
        strings.add(activity.getString(R.string.gw_vase_push_alarm));
        strings.add(activity.getString(R.string.gw_vase_sms_alarm));
        stripDialog.setItems(strings.toArray(new String[strings.size()]));
        stripDialog.setOnClickListener(new ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String item, int position) {
                dialog.dismiss();
                // Push path: the device must be in the cached list, found by handle together with
                // the phone-user flag from Config.
                if(item.equals(activity.getString(R.string.gw_vase_push_alarm))) {
                    DevInfo info = MyUtils.getDevByHandle(handle, Config.getInstance().getAirPlugIsPhoneUser());
                    if(null!=info)
                    {
                        CommRingHelper helper = CommRingHelper.getHelper(activity);
                        // devName stays empty unless a ring item exists for this serial and has a
                        // non-empty uri; only then is its name passed on.
                        String devName = "";
                        RingItem ringItem = helper.getRingItemBySn(info.sn);
                        if(null!=ringItem && !TextUtils.isEmpty(ringItem.uri)){
                            devName = ringItem.name;
                        }
                        // Hands the chooser the optional name, the device's serial and the handle.
                        // The choice itself is made in CommRingHelper.
                        helper.gotoRingChooseAct(3, devName, info.sn, handle);
                    }else{
                        // A failed lookup is shown to the user as the device being offline.
                        AlertToast.showAlert(activity,activity.getString(R.string.sys_dev_offline));
                    }
                }else if(item.equals(activity.getString(R.string.gw_vase_sms_alarm))) {
                    // The SMS path needs only the handle and does not look up the device.
                    Intent intent = new Intent();
                    intent.putExtra("handle", handle);
                    intent.setClass(activity, RFGWVaseAlarmSmsActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
        stripDialog.show();
    }

    public static void showVaseGwAddContactDialog(final Activity activity, final int handle,
                                                  final Bundle bundle) {
        // Offers manual entry or picking from contacts; the tapped text is compared with the same
        // two resources.
        StripDialog stripDialog = new StripDialog(activity);
        List<String> strings = new ArrayList<String>();
        strings.add(activity.getString(R.string.gw_vase_add_manual));
        strings.add(activity.getString(R.string.gw_vase_add_contact));
        stripDialog.setItems(strings.toArray(new String[strings.size()]));
        stripDialog.setOnClickListener(new ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String item, int position) {
                dialog.dismiss();
                // "handle" is set first and the optional bundle is merged after it, so a "handle"
                // entry inside bundle overrides the parameter.
                Intent intent = new Intent();
                intent.putExtra("handle", handle);
                if(null!=bundle) {
                    intent.putExtras(bundle);
                }
                if(item.equals(activity.getString(R.string.gw_vase_add_manual))) {
                    intent.setClass(activity, RFGWVaseAddByManualActivity.class);
                    // Launched through startActivityFromChild with request code 34 for manual
                    // entry and 51 for contacts, so a result handler can tell the two add paths
                    // apart.
                    activity.startActivityFromChild(activity, intent, 34);
                }else if(item.equals(activity.getString(R.string.gw_vase_add_contact))) {
                    intent.setClass(activity, RFGWVaseAddByContactActivity.class);
                    activity.startActivityFromChild(activity, intent, 51);
                }
            }
        });
        stripDialog.show();
    }

    //显示添加设备对话框
    public static void showAddDevDialog(final Activity activity, final int handle) {
        // The option list depends on Config flags; the first entry is always add_new_air.
        StripDialog stripDialog = new StripDialog(activity);
        List<String> strings = new ArrayList<String>();
        strings.add(activity.getString(R.string.add_new_air));
        // Examples: wujia with is_support_scan_invite gives [add_new_air, add_scan_qr_code]; wujia
        // with linkage on a non-debuggable build gives [add_new_air, scan_qr_code]; wujia with
        // neither flag gives [add_new_air, add_pluged_air].
        if (Config.getInstance(activity).isWujia()) {
            if (Config.getInstance(activity).is_support_scan_invite) {//新版本的扫码加入
                strings.add(activity.getString(R.string.add_scan_qr_code));
            } else if (Config.getInstance(activity).is_support_linkage) {
                if(MyUtils.isApkDebugable(activity)) {//联动的扫码功能 调试版
                    strings.add(activity.getString(R.string.add_pluged_air));
                }
                strings.add(activity.getString(R.string.scan_qr_code));
            } else {
                strings.add(activity.getString(R.string.add_pluged_air));
            }

        } else {
            // Examples: linkage on a debuggable build outside expo mode gives [add_new_air,
            // add_pluged_air, linage_qrshare_addto]; expo mode never adds add_pluged_air; without
            // linkage the list is [add_new_air, add_pluged_air].
            if (Config.getInstance(activity).is_support_linkage) {
                if (Config.getInstance().is_huton_expo) {
                    strings.add(activity.getString(R.string.linage_qrshare_addto));
                } else {
                    if(MyUtils.isApkDebugable(activity)) {//联动的扫码功能 调试版
                        strings.add(activity.getString(R.string.add_pluged_air));
                    }
                    strings.add(activity.getString(R.string.linage_qrshare_addto));
                }
            } else {
                strings.add(activity.getString(R.string.add_pluged_air));
            }
        }

        stripDialog.setItems(strings.toArray(new String[strings.size()]));
        // Taps are matched by label text, not position, because the length and order of the list
        // change with the flags. Each matched branch dismisses the dialog itself; a tap that
        // matches nothing leaves it open.
        stripDialog.setOnClickListener(new ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String item, int position) {
                if (item.equals(activity.getString(R.string.add_new_air))) {
                    // Opens NewScanDevActivity when linkage is on and DevUtils reports a new S3
                    // gateway; otherwise it opens the smart-config page.
                    dialog.dismiss();
                    //有联动功能 并且有新的S3网关设备
                    if(Config.getInstance(activity).is_support_linkage && DevUtils.hasNewS3GwDev()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("handle", handle);
                        // Uses the Context overload of showPage. It adds FLAG_ACTIVITY_NEW_TASK
                        // only for non-Activity contexts, so here the flags stay as they are.
                        showPage(activity, NewScanDevActivity.class, bundle);
                    }else{
                        showSmartConfigPage(activity, handle);
                    }
                } else if (item.equals(activity.getString(R.string.add_pluged_air))) {
                    dialog.dismiss();
                    //显示APP与空调的热点连接界面
                    Intent intent = new Intent(activity,
                            PhoneAddDeviceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("handle", handle);
                    // PhoneAddDeviceActivity gets the handle plus isAddAir=true.
                    bundle.putBoolean("isAddAir", true);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else if (item.equals(activity.getString(
                        R.string.add_scan_qr_code))) {
                    dialog.dismiss();
                    Intent intent = new Intent(activity,
                            ScanAddDevAvtivity.class);
                    // Waits for the scanner's result under REQEUST_CODE_SCAN_ADD_DEV.
                    activity.startActivityForResult(intent,
                            REQEUST_CODE_SCAN_ADD_DEV);
                } else if (item.equals(activity.getString(
                        R.string.linage_qrshare_addto))) {
                    dialog.dismiss();
                    // Share-group scanning needs both an online community connection and
                    // SystemInfo.netState other than -1. If either fails, only a toast is shown.
                    if (LinkageManager.getInstance().isCommunityOnline() && SystemInfo.getInstance().netState != -1) {
                        Intent intent = new Intent(activity,
                                ScanAddDevAvtivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("scanType", REQEUST_CODE_SCAN_ADD_SHAREGROUP);
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent,
                                REQEUST_CODE_SCAN_ADD_SHAREGROUP);
                    } else {
                        // The toast uses the application context, not the activity.
                        AlertToast.showAlert(CLibApplication.getAppContext(),
                                CLibApplication.getAppContext().getString(R.string.linage_scanqr_nolink_server));
                    }
                } else if (item.equals(activity.getString(R.string.scan_qr_code))) {
                    dialog.dismiss();
                    Intent intent = new Intent(activity,
                            ScanAddDevAvtivity.class);
                    Bundle bundle = new Bundle();
                    // The same scanner page as the other scan entries; scanType and the request
                    // code are both REQEUST_CODE_SCAN_QR.
                    bundle.putInt("scanType", REQEUST_CODE_SCAN_QR);
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent,
                            REQEUST_CODE_SCAN_QR);
                }else if (item.equals("测试花瓶网关")) {
                    dialog.dismiss();
                    showVaseGwAlarmDialog(activity, handle);
                }
            }
        });
        stripDialog.show();
    }

    public static void showSmartOnOrSleepActivity(Activity activity, boolean flag) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        // The if/else stores the same boolean as flag under "type".
        if(flag) {
            bundle.putBoolean("type", true);
        }else{
            bundle.putBoolean("type", false);
        }
        intent.putExtras(bundle);
        intent.setClass(activity, SmartOnOrSleepActivity.class);
        activity.startActivity(intent);
    }

    public static void showRcEditPage(Activity activity, byte panel_type, byte rc_id, int handle) {
        Bundle bundle = new Bundle();
        // rc_id and panel_type are stored as bytes, so the receiving page has to read them as
        // bytes.
        bundle.putByte("rc_id", rc_id);
        bundle.putByte("panel_type", panel_type);
        bundle.putInt("handle", handle);
        showRcEditPage(activity, bundle);
    }


    /**
     * For callers that already hold the rc_id/panel_type/handle bundle; it is passed to
     * AirPlugRcEditActivity unchanged.
     */
    public static void showRcEditPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, AirPlugRcEditActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Same Bundle-forwarding pattern, aimed at AirPlugRcMatchActivity.
     */
    public static void showRcMatchPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, AirPlugRcMatchActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Uses the same byte-typed keys as showRcEditPage, so the edit and match pages receive their
     * input in the same shape.
     */
    public static void showRcMatchPage(Activity activity, byte panel_type, byte rc_id, int handle) {
        Bundle bundle = new Bundle();
        bundle.putByte("rc_id", rc_id);
        bundle.putByte("panel_type", panel_type);
        bundle.putInt("handle", handle);
        showRcMatchPage(activity, bundle);
    }

    /**
     * Takes any Context but, unlike showPage(Context, ...), adds no NEW_TASK flag.
     */
    public static void showSTBPanel(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, STBPanelActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void showSTBPanel(Context context, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        showSTBPanel(context, bundle);
    }

    /**
     * Opens the default thermostat page with the caller's bundle.
     */
    public static void showSmartThermostat(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, AirPlugSmartThermostatActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void showSmartThermostat(Context context, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        showSmartThermostat(context, bundle);
    }

    /**
     * Lets the caller choose a specific CommSmartThermostatActivity subclass; only the handle is
     * sent.
     */
    public static void showSmartThermostat(Context context, Class<? extends CommSmartThermostatActivity> thermostatClz, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        Intent intent = new Intent(context, thermostatClz);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void showTemperCurve(Activity activity, int handle) {
        // The default temperature page; the overload below accepts any CommTemperSetActivity
        // subclass.
        Intent intent = new Intent(activity, AirPlugTemperSetActivity.class);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);
    }

    public static void showTemperCurve(Activity activity, int handle, Class <? extends CommTemperSetActivity> clz) {
        Intent intent = new Intent(activity, clz);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);
    }

    public static void showDefualtDialog(final BaseActivity activity,
                                         WheelViewDialogAttach wheelattach,
                                         final View.OnClickListener listener,
                                         String title) {
        // A wheel dialog with a blue title. The caller builds wheelattach and reads the chosen
        // wheel values from it in its own listener.
        final CustomSlidDialog dialog = CustomSlidDialog.wheelDialog(activity, wheelattach);
        dialog.setTitle(title);
        dialog.setTitleTextColor(activity.getResources().getColor(R.color.main_blue));
        dialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismisses first, then passes the clicked button view to listener, which must be
                // non-null. Cancel only dismisses.
                listener.onClick(v);
            }
        });
        dialog.setNegativeButton(activity.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showWheelDialog(final BaseActivity activity,
                                       WheelViewDialogAttach wheelattach,
                                       final View.OnClickListener listener,
                                       String title) {
        final CustomSlidDialog dialog = CustomSlidDialog.wheelDialog(activity, wheelattach);
        dialog.setTitle(title);

        // Same OK and Cancel flow as showDefualtDialog; these calls only recolour the title, title
        // line, buttons and button separator.
        dialog.setTitleBackgroundColor(activity.getResources()
                .getColor(R.color.timer_edit_wheel_dialog_title_bg));
        dialog.setTitleTextColor(activity.getResources()
                .getColor(R.color.white));
        dialog.setTitleLineColor(activity.getResources()
                .getColor(R.color.timer_edit_wheel_dialog_title_bg));

        dialog.setPositiveButtonTextColor(activity.getResources()
                .getColor(R.color.timer_edit_wheel_dialog_ok_text));
        dialog.setPositiveButtonBg(R.color.timer_edit_wheel_dialog_ok_bg);
        dialog.setButtonTopLineColor(activity.getResources()
                .getColor(R.color.dark));
        dialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });

        dialog.setNegativeButtonTextColor(activity.getResources()
                .getColor(R.color.timer_edit_wheel_dialog_cancel_text));
        dialog.setNegativeButtonBg(R.color.timer_list_item_normal);
        dialog.setNegativeButton(activity.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showAirplugCurve(Activity activity, int handle) {
        Intent intent = new Intent(activity, AirPlugCurveNewActivity.class);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);
    }

    public static void showAirplugRank(Activity activity, int handle) {
        Intent intent = new Intent(activity, AirPlugRankActivity.class);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);
    }

    public static void showAirplugShare(Activity activity, int handle, int rank_type) {
        Intent intent = new Intent(activity, AirPlugShareActivity.class);
        intent.putExtra("handle", handle);
        intent.putExtra("rank_type", rank_type);
        activity.startActivity(intent);
    }

    /**
     * 显示插座的倒计时等
     */
    public static void showPeriodTimerEditPage(final Activity activity, final TimerApi api, final int handle, final int id) {
        // A null api opens nothing.
        if (api != null) {
            // Only timers that report isPeriodTimer get the type chooser; any other timer goes
            // straight to the api's editor with style 0.
            if (api.isPeriodTimer()) {
                // 弹出选择定时器类型( 单次、周期定时器 )
                StripDialog dialog = new StripDialog(activity);
                dialog.setItems(
                        new String[]{
                                activity.getString(R.string.appli_oper_timer_on),
                                activity.getString(R.string.appli_oper_timer_off),
                                activity.getString(R.string.appli_aper_timer_period),
                        },
                        new int[]{
                                activity.getResources().getColor(R.color.strip_text),
                                activity.getResources().getColor(R.color.strip_text),
                                activity.getResources().getColor(R.color.strip_text),
                        }
                );

                dialog.setOnClickListener(new ItemOnClickListener() {
                    @Override
                    public void onItemClick(StripDialog dialog, String item, int position) {
                        dialog.dismiss();
                        // 根据类型弹出编辑界面( 倒计时、单次、周期定时器 )
                        boolean isClick = false;
                        int style = 0;
                        if (item.equals(activity.getString(R.string.appli_oper_timer_on))) {
                            isClick = true;
                            style = 1;
                        } else if (item.equals(activity.getString(R.string.appli_oper_timer_off))) {
                            isClick = true;
                            style = 2;
                        } else if (item.equals(activity.getString(R.string.appli_aper_timer_period))) {
                            isClick = true;
                            style = 3;
                        }

                        // Tells the timer list whether the add flow was entered, only when the
                        // caller is that list page.
                        if (activity instanceof SmartSocketTimerListActivity) {
                            ((SmartSocketTimerListActivity)activity).setAddClicked(isClick);
                        }
                        // The TimerApi opens the editor itself, so no request code is chosen here.
                        api.gotoTimerEditPage(activity, handle, id, style);
                    }
                });
                dialog.show();
            } else {
                api.gotoTimerEditPage(activity, handle, id, 0);
            }
        }
    }

    /**
     * 显示通用的周期性定时器编辑页面 ( 如空调、智能插座等 )
     * @param activity 当前activity
     * @param handle Obj#handle
     * @param id 定时器id
     */
    public static void showCommPeriodTimerEditPage(final Activity activity,
                                                   final int handle, final int id, final Class<?> editActivity) {
        // A generic timer (not RF, comm flag set) opened in a caller-chosen editor class.
        showPeriodTimerEditPage(activity, handle, id, false, true, editActivity);
    }

    /**
     * 显示通用的周期性定时器编辑页面 ( 如空调、智能插座等 )
     * @param activity 当前activity
     * @param handle Obj#handle
     * @param id 定时器id
     * @param isRf 是否子设备定时器
     * @param isCommTimer 是否通用定时器
     */
    public static void showPeriodTimerEditPage(final Activity activity, final int handle,
                                               final int id, final boolean isRf, final boolean isCommTimer) {
        // Passes a null editor class, so a tap opens PeriodTimerEditActivity.
        showPeriodTimerEditPage(activity, handle, id, isRf, isCommTimer, null);
    }

    public static void showPeriodTimerEditPage(final Activity activity, final int handle,
            final int id, final boolean isRf, final boolean isCommTimer, final Class<?> editActivity) {
        // 弹出选择定时器类型( 单次、周期定时器 )
        StripDialog dialog = new StripDialog(activity);
        // Shows the same three labels as the TimerApi version; the tap handler maps them to the
        // same style numbers.
        dialog.setItems(
                new String[]{
                        activity.getString(R.string.appli_oper_timer_on),
                        activity.getString(R.string.appli_oper_timer_off),
                        activity.getString(R.string.appli_aper_timer_period),

                },
                new int[]{
                        activity.getResources().getColor(R.color.strip_text),
                        activity.getResources().getColor(R.color.strip_text),
                        activity.getResources().getColor(R.color.strip_text),
                }
        );

        dialog.setOnClickListener(new ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String item, int position) {
                dialog.dismiss();
                // 根据类型弹出编辑界面( 单次、周期定时器 )
                boolean isClick = false;
                int style = 0;
                if (item.equals(activity.getString(R.string.appli_oper_timer_on))) {
                    isClick = true;
                    style = 1;
                } else if (item.equals(activity.getString(R.string.appli_oper_timer_off))) {
                    isClick = true;
                    style = 2;
                } else if (item.equals(activity.getString(R.string.appli_aper_timer_period))) {
                    isClick = true;
                    style = 3;
                }

                if (activity instanceof SmartSocketTimerListActivity) {
                    ((SmartSocketTimerListActivity)activity).setAddClicked(isClick);
                }

                // Sends handle, id, style (0 to 3 as mapped above), rfSlave and
                // com.timer.list.comm.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("handle", handle);
                bundle.putInt("id", id);
                bundle.putInt("style", style);
                bundle.putBoolean("rfSlave", isRf);
                bundle.putBoolean("com.timer.list.comm", isCommTimer); // 是否取通用定时器数据
                intent.putExtras(bundle);
                // The caller's editor class wins; PeriodTimerEditActivity is used only when none
                // was given.
                if (editActivity != null) {
                    intent.setClass(activity, editActivity);
                } else {
                    intent.setClass(activity, PeriodTimerEditActivity.class);
                }
                // 启动定时器编辑页面并等待返回
                activity.startActivityForResult(intent, 255);
            }
        });
        dialog.show();
    }

    public static void showHeatingTimerEditPage(final Activity activity, final int handle,
            final int id, final Class<?> editActivity) {
        // 弹出选择定时器类型( 单次、周期定时器 )
        StripDialog dialog = new StripDialog(activity);
        dialog.setItems(
                new String[]{
                        activity.getString(R.string.appli_oper_timer_on),
                        activity.getString(R.string.appli_oper_timer_off),
                        activity.getString(R.string.appli_aper_timer_period),

                },
                new int[]{
                        activity.getResources().getColor(R.color.strip_text),
                        activity.getResources().getColor(R.color.strip_text),
                        activity.getResources().getColor(R.color.strip_text),
                }
        );

        dialog.setOnClickListener(new ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String item, int position) {
                dialog.dismiss();
                // 根据类型弹出编辑界面( 单次、周期定时器 )
                boolean isClick = false;
                // Heating uses type 1 for both on and off and tells them apart with isOff: on
                // gives (1, false), off gives (1, true), period gives (3, false), unmatched gives
                // (0, false).
                int type = 0;
                boolean isOff = true;
                if (item.equals(activity.getString(R.string.appli_oper_timer_on))) {
                    isClick = true;
                    type = 1;
                    isOff = false;
                } else if (item.equals(activity.getString(R.string.appli_oper_timer_off))) {
                    isClick = true;
                    type = 1;
                } else if (item.equals(activity.getString(R.string.appli_aper_timer_period))) {
                    isClick = true;
                    type = 3;
                    isOff = false;
                } else {
                    isOff = false;
                }

                if (activity instanceof SmartSocketTimerListActivity) {
                    ((SmartSocketTimerListActivity)activity).setAddClicked(isClick);
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("handle", handle);
                bundle.putInt("id", id);
                // The type is sent under the same "style" key as the generic editor, plus isOff;
                // no rfSlave or com.timer.list.comm flag is sent.
                bundle.putInt("style", type);
                bundle.putBoolean("isOff", isOff);
                intent.putExtras(bundle);
                if (editActivity != null) {
                    intent.setClass(activity, editActivity);
                } else {
                    intent.setClass(activity, PeriodTimerEditActivity.class);
                }
                // 启动定时器编辑页面并等待返回
                activity.startActivityForResult(intent, 255);
            }
        });
        dialog.show();
    }

    /**
     * Bundle form for AirPlugForCarActivity; the int overload below wraps the handle and calls it.
     */
    public static void showAirPlugForCar(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, AirPlugForCarActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void showAirPlugForCar(Context context, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        showAirPlugForCar(context, bundle);
    }

    /**
     * Same Bundle/handle pair of overloads, aimed at AirPlugForCarMsgActivity.
     */
    public static void showAirPlugForCarMsg(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, AirPlugForCarMsgActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void showAirPlugForCarMsg(Context context, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        showAirPlugForCarMsg(context, bundle);
    }

    /**
     * 弹出WiFi变更指引的对话框
     */
    @SuppressLint("InflateParams")
    public static void showUpgradeGuideDialog(Activity activity) {
        // Inflated with a null root because the view is handed to the dialog as its content. The
        // matching lint warning is suppressed on the method.
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_tips_upgrade_guide, null, false);

        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(activity);
        // The dialog height is fixed at five rows: ScreenUtil.dp2px converts 56dp to pixels, and
        // that pixel value is multiplied by 5.
        dialog.setDialogRealHeight(ScreenUtil.dp2px(activity, 56.0F) * 5);
        dialog.setTitle(activity.getString(R.string.smart_config_mode_change));
        dialog.setContentView(view);

        // The OK button belongs to the inflated layout, so its click is wired here instead of
        // through setPositiveButton.
        View btn = view.findViewById(R.id.btn_upgrade_guide_ok);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示灯页面
     */
    public static void showRFLightPage(BaseActivity activity, int handle) {
        // Looks up the object for this handle using the activity's phone-user flag. Only a Slave
        // whose rfdev private data is an RFLightState can be opened; every other case is logged
        // and ignored.
        Obj obj = UserManager.getObjByHandle(handle, activity.isPhoneUser);
        if (obj == null || !(obj instanceof Slave)
                || ((Slave) obj).rfdev.dev_priv_data == null
                || !(((Slave) obj).rfdev.dev_priv_data instanceof RFLightState)) {
            Log.Activity.e("connot find RFLightState by handle, " + handle);
            return;
        }
        RFLightState state = (RFLightState) ((Slave) obj).rfdev.dev_priv_data;
        // Data that reports invalid (logged as light type 0) also opens nothing.
        if (state.isDataInvalid()) {
            Log.Activity.e("rf light type = 0, " + handle);
            return;
        }
        // Opens with remote_control_id 0, key_id 0 and no title; the lamp type and page style come
        // from the state.
        showRFLightPage(activity, handle, 0, (byte) 0, state.lamp_type, null, state.getPageType());
    }

    /**
     * 显示灯页面
     */
    public static void showRFLightPage(Activity activity, int handle, int remote_control_id, byte key_id,
            int lamp_type, String title, int light_page_stytle) {
        Intent intent;
        // Checks in this order: exactly 16, then any odd value, then 32, then 64, else the generic
        // page. For example, 17 is odd and opens RFLightTabActivity, while 48 matches nothing and
        // opens RFLightControlActivity with ShowTitle.
        if(light_page_stytle == 16) { // 电位器样式
            intent = new Intent(activity, LightSmartSwitchActivity.class);
        } else if ((light_page_stytle & 1) == 1) {
            intent = new Intent(activity, RFLightTabActivity.class);
        } else if(light_page_stytle == 32) { // 单色温样式
            intent = new Intent(activity, RFLightSingleCModeActivity.class);
        } else if(light_page_stytle == 64) { // 灯带
            intent = new Intent(activity, RFLightStripRgbActivity.class);
        }else {
            intent = new Intent(activity, RFLightControlActivity.class);
            intent.putExtra("ShowTitle", true);
        }

        // Every page receives the same extras whichever class was chosen; ShowTitle is added only
        // for the generic page.
        intent.putExtra("handle", handle);
        intent.putExtra("remote_control_id", remote_control_id);
        intent.putExtra("key_id", key_id);
        intent.putExtra("lamp_type", lamp_type);
        // The title is sent only when it is non-empty.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        intent.putExtra("light_page_stytle", light_page_stytle);
        activity.startActivity(intent);
    }

    /**
     *  打开群灯界面
     * @param activity 上下文
     * @param handle 设备的Handle
     * @param group 群标识
     * @param keyPageStyle 群的页面样式
     */
    public static void showRFLightGroupPage(final Activity activity, int handle, int group, int keyPageStyle) {
        Intent intent;
        // Maps styles to the same pages as showRFLightPage. Here 32 is tested before the odd
        // check, but since 16, 32 and 64 are even, the order gives the same page for every value;
        // for example, 33 is odd and opens RFLightTabActivity.
        if(keyPageStyle == 16) {
            intent = new Intent(activity, LightSmartSwitchActivity.class);
        }else if(keyPageStyle == 32){
            intent = new Intent(activity, RFLightSingleCModeActivity.class);
        }else if((keyPageStyle & 1) == 1){
            intent = new Intent(activity, RFLightTabActivity.class);
        }else if(keyPageStyle == 64){
            intent = new Intent(activity, RFLightStripRgbActivity.class);
        }else{
            intent = new Intent(activity, RFLightControlActivity.class);
            intent.putExtra("ShowTitle", true);
        }
        // Adds group_id for the group; remote_control_id and key_id are fixed at 0.
        intent.putExtra("handle", handle);
        intent.putExtra("remote_control_id", 0);
        intent.putExtra("key_id", 0);
        intent.putExtra("light_page_stytle", keyPageStyle);
        intent.putExtra("group_id", group);
        activity.startActivity(intent);
    }

    /**
     * for test
     */
    public static void showRFLightTestPage(Activity activity, int handle, int remote_control_id, byte key_id,
                                       int lamp_type, String title, int light_page_stytle) {
        // Always opens RFLightTestPage with ShowTitle, whatever the page style; the style is still
        // passed along.
        Intent intent = new Intent(activity, RFLightTestPage.class);
        intent.putExtra("ShowTitle", true);
        intent.putExtra("handle", handle);
        intent.putExtra("remote_control_id", remote_control_id);
        intent.putExtra("key_id", key_id);
        intent.putExtra("lamp_type", lamp_type);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        intent.putExtra("light_page_stytle", light_page_stytle);
        activity.startActivity(intent);
    }

    /**
     * The water sensor activity.
     * @param activity The activity.
     * @param handle The current handle.
     * @param isShowHistory is show history tab.
     */
    public static void showRFWaterSensorPage(Activity activity, int handle, boolean isShowHistory) {
        Intent intent = new Intent(activity, WaterSensorTab.class);
        // isShowHistory is sent as-is to WaterSensorTab, together with the handle.
        intent.putExtra("isShowHistory", isShowHistory);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);
    }

    /**
     * 显示门锁控制界面
     */
    public static void showGatelockControlPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, DoorLockTabActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示接收转发器的控制界面
     */
    public static void showRFGWDControlPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, RFGWTabActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 编辑分群(handle==0需要判断所有设备有几个接收转发器，大于一个需要选择，如果为0则提示，等于1直接进入编辑页面)
     */
    public static void showEditGroupPage(Activity activity, int handle) {
        // 编辑分组
        List<DevInfo> infos;
        // Handle 0 means all RF devices known to UserManager; any other handle means the ones CLib
        // returns for that handle.
        if (handle == 0)
            infos = UserManager.sharedUserManager().getAllRFDevInfo();
        else
            infos = CLib.getAllRFDevInfo(handle);
        // More than one device opens the chooser with the same handle. Exactly one opens the group
        // editor for that device. None shows a toast.
        if (infos.size() > 1) {
            showRFSelectPage(activity, handle);
        } else if (infos.size() == 1) {
            // Fetches the list again and uses the handle of its first entry, with group byte 0, to
            // build the RFAddGroup.
            showAddGroupPage(activity,
                    handle == 0 ? new RFAddGroup(UserManager
                            .sharedUserManager().getAllRFDevInfo().get(0).handle,
                            (byte) 0) : new RFAddGroup(CLib
                            .getAllRFDevInfo(handle).get(0).handle, (byte) 0));
        } else {
            AlertToast.showAlert(activity, activity.getString(R.string.no_rfgw_type_dev));
        }
    }

    /**
     * 显示接收转发器选择页面
     */
    public static void showRFSelectPage(Activity activity, int handle) {
        Intent intent = new Intent();
        intent.setClass(activity, RFSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示新增分群和编辑分群页面
     */
    public static void showAddGroupPage(Activity activity, RFAddGroup rfAddGroup) {
        Intent intent = new Intent();
        intent.setClass(activity, RFAddGroupActivity.class);
        // RFAddGroup is passed as a single extra, "rfAddGroup".
        intent.putExtra("rfAddGroup", rfAddGroup);
        activity.startActivity(intent);
    }

    /**
     * 显示APPlaunch
     */
    public static void showSplashPage(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SplashActivity.class);
        // NEW_TASK lets this start from a non-Activity context; EXCLUDE_FROM_RECENTS keeps the
        // splash out of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
        // Every tracked activity is finished after the start call, so the splash becomes the only
        // screen left.
        ActivityManagement.getInstance().finishAllActivity();
    }

    /**
     * 显示设备列表(autoJump如果=true,则不会跳转联动的设备列表，跳转普通设备列表)
     */
    public static void showWujiaListPage(Context context, int platoonHandle, boolean autoJump) {
        // A null context returns here, before finishAllActivity, so the activity stack is left as
        // it is.
        if (context == null)
            return;
        // The linkage flag is read through the application context. autoJump=true forces the
        // ordinary list even when linkage is supported.
        if (Config.getInstance(CLibApplication.getAppContext()).is_support_linkage && !autoJump) {
            showPage(context, LinkageTabActivity.class, new Bundle());
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // is_support_group chooses between the tabbed list and the plain list; both get
            // platoonHandle under "handle".
            if (Config.getInstance(context).is_support_group) {
                intent.setClass(context, WujiaListTabActivity.class);
            } else {
                intent.setClass(context, WujiaListActivity.class);
            }
            bundle.putInt("handle", platoonHandle);
            intent.putExtras(bundle);
            if (!(context instanceof Activity)) {//区别Activity和非Activity容器
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        // Runs on both branches and closes the tracked activities once the list has been launched.
        ActivityManagement.getInstance().finishAllActivity();
    }

    /**
     * 显示一般普通设备列表页面
     */
    public static void showCommDevListPage(Activity activity, String title, ArrayList<Long> devSns) {
        if (activity != null) {
            Intent intent = new Intent(activity, CommDevListActivity.class);
            // model 3 and is_edit false are sent unchanged; devSns goes out as a serialised
            // ArrayList<Long>.
            intent.putExtra("model", 3);
            intent.putExtra("devSns", devSns);
            intent.putExtra("title", title);
            intent.putExtra("is_edit", false);
            activity.startActivity(intent);
        }
    }

    /**
     * 显示门磁控制页面
     */
    public static void showMagneticControlPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, MagneticTabActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示感应设备控制页面
     */
    public static void showInductionControlPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, InductionTabActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示温湿度传感器页面
     */
    public static void showTemperHumControlPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, TemperHumControlActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示欲启动的页面
     * @param context 上下文
     * @param cls 欲启动页面的类对象
     * @param bundle 携带的参数
     */
    public static void showPage(Context context, Class<?> cls, Bundle bundle) {
        // Adds NEW_TASK only when the context is not an Activity; the other flags are left
        // untouched.
        Intent intent = new Intent();
        intent.setClass(context, cls);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {//区别Activity和非Activity容器
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 显示欲启动的页面
     * @param context 上下文
     * @param cls 欲启动页面的类对象
     * @param bundle 携带的参数
     * @param flag 启动标志
     */
    public static void showPage(Context context, Class<?> cls, Bundle bundle, int flag) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        // setFlags replaces every flag and NEW_TASK is not added automatically, so a non-Activity
        // caller must include it in flag.
        intent.setFlags(flag);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 显示开关控制面板页面
     */
    public static void showDHXSwitchControlPage(Activity activity, int handle) {
        // SFSwitchCtrlPanelActivity needs only the handle.
        Intent intent = new Intent(activity, SFSwitchCtrlPanelActivity.class);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);
    }

    /**
     * 显示门锁控制页面
     */
    public static void showYtlockControlPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, YtLockTabActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示散热阀控制界面
     */
    public static void showHeatingControlPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, HeatingValveTabActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 进入遥控配对界面
     */
    public static void showFDPEncodeMatchPage(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, FDPMatchEncodeActivity.class);
        // Unlike the other Bundle forwarders, this one accepts a null bundle.
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * 显示定时器列表
     */
    public static void showTimerPage(Activity activity, int handle) {
        // 去往定时器列表页面
        Intent intent = new Intent(activity, SmartSocketTimerListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        // com.timer.list.comm=true makes the list load the generic timers.
        bundle.putBoolean("com.timer.list.comm", true);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示Rf设备通用定时器列表
     */
    public static void showRFTimerPage(Activity activity, int handle) {
        // 去往定时器列表页面
        Intent intent = new Intent(activity, SmartSocketTimerListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        // isCommRFTimer is added on top of the generic flag, so the same list page can tell an RF
        // sub-device apart.
        bundle.putBoolean("isCommRFTimer", true);
        bundle.putBoolean("com.timer.list.comm", true); // 是否获取通用定时器列表
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 显示遥控器编码和匹配的第一步页面
     */
    public static void showRFWukongStartAdjustActivity(Activity activity, int handle) {
        // First step of the remote adjustment flow; it needs only the handle.
        Intent intent = new Intent(activity, FDPOnoffAdjustActivity.class);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);
    }

    /**
     * 显示遥控器编码和匹配的编码匹配调整页面
     */
    public static void showRFWukongNextAdjustActivity(Activity activity, int handle) {
        Intent intent = new Intent(activity, FDPOnoffAdjustNextStepActivity.class);
        intent.putExtra("handle", handle);
        // Request code 1 lets the caller react when the next-step page finishes.
        activity.startActivityForResult(intent, 1);
    }

    /**
     * 显示遥控器编码和匹配的方向调整页面
     */
    public static void showRFWukongOrientAdjustActivity(Activity activity, int handle) {
        // Direction step of the same flow, started without waiting for a result.
        Intent intent = new Intent(activity, FDPOrientationActivity.class);
        intent.putExtra("handle", handle);
        activity.startActivity(intent);
    }

    /**
     * Callback for the two wheel time dialogs below. It receives the chosen value already
     * converted back from the wheel index into the unit shown on the wheel's label.
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(int selectedValue);
    }

    /**
     * 显示门锁告警时间设置对话框
     */
    public static void showLockAlertTimerSelectDialog(final BaseActivity activity,
                                                      final int currentTime, final OnTimeSelectedListener listener) {
        final WheelViewDialogAttach wheelattach = new WheelViewDialogAttach(activity, null);
        Resources resources = activity.getResources();

        String title = resources.getString(R.string.lock_alert_time_setting_title);
        // Five rows are visible on a non-cyclic wheel, so scrolling stops at the ends.
        wheelattach.initWheelVisibleItems(5);
        wheelattach.wheel1.setVisibility(View.VISIBLE);
        wheelattach.wheel1.setCyclic(false);
        // Wheel values run from 5 to 60 in steps of 5.
        wheelattach.wheel1.setAdapter(new StepNumericWheelAdapter(5, 60, 5, "%d"));
        wheelattach.wheel1.setLabel("  " + activity.getString(R.string.lock_alert_time_label));
        // A currentTime outside 5 to 60 falls back to 5. The index is defCurrent/5 − 1: for 23,
        // 23/5 = 4, so index 3, which shows 20; for 0, the default 5 gives index 0.
        int defCurrent = 5;
        if(currentTime >= 5 && currentTime <= 60) {
            defCurrent = currentTime;
        }
        wheelattach.wheel1.setCurrentItem((defCurrent/5) - 1);
        wheelattach.setBackgroundColor(resources.getColor(R.color.white));
        wheelattach.setFillFull(activity);
        final CustomSlidDialog dialog = CustomSlidDialog.wheelDialog(activity, wheelattach);
        dialog.setTitle(title);

        dialog.setTitleBackgroundColor(resources.getColor(R.color.lock_alert_time_setting_title_bg));
        dialog.setTitleTextColor(resources.getColor(R.color.lock_alert_time_setting_title));
        dialog.setTitleLineColor(resources.getColor(R.color.lock_alert_time_setting_title_line));

        dialog.setPositiveButtonTextColor(resources.getColor(R.color.lock_alert_time_setting_n_btn_txt));
        dialog.setButtonTopLineColor(resources.getColor(R.color.lock_alert_time_setting_title_line));
        dialog.setPositiveButton(resources.getString(R.string.common_ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Turns the index back into a value: index 3 gives 3*5+5 = 20. A null listener is
                // skipped.
                int timerVal = (wheelattach.wheel1.getCurrentItems()) * 5 + 5;
                if (listener != null) {
                    listener.onTimeSelected(timerVal);
                }
            }
        });

        dialog.setNegativeButtonTextColor(resources.getColor(R.color.lock_alert_time_setting_n_btn_txt));
        dialog.setNegativeButton(resources.getString(R.string.common_cancle), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示Sos告警推送时间设置对话框
     */
    public static void showSosAlertTimerSelectDialog(final BaseActivity activity,
                                                      final int currentTime, final OnTimeSelectedListener listener) {
        final WheelViewDialogAttach wheelattach = new WheelViewDialogAttach(activity, null);
        Resources resources = activity.getResources();

        String title = resources.getString(R.string.sos_alarm_push_period);
        wheelattach.initWheelVisibleItems(5);
        wheelattach.wheel1.setVisibility(View.VISIBLE);
        wheelattach.wheel1.setCyclic(false);
        // Wheel values run from 10 to 60 in steps of 10, labelled in seconds.
        wheelattach.wheel1.setAdapter(new StepNumericWheelAdapter(10, 60, 10, "%d"));
        wheelattach.wheel1.setLabel("  " + activity.getString(R.string.ele_units_second));
        // A currentTime outside 10 to 60 falls back to 10. The index is defCurrent/10 − 1: for 35,
        // 35/10 = 3, so index 2, which shows 30; for 5, the default 10 gives index 0.
        int defCurrent = 10;
        if(currentTime >= 10 && currentTime <= 60) {
            defCurrent = currentTime;
        }
        wheelattach.wheel1.setCurrentItem((defCurrent/10) - 1);
        wheelattach.setBackgroundColor(resources.getColor(R.color.white));
        wheelattach.setFillFull(activity);
        final CustomSlidDialog dialog = CustomSlidDialog.wheelDialog(activity, wheelattach);
        dialog.setTitle(title);

        dialog.setTitleBackgroundColor(resources.getColor(R.color.lock_alert_time_setting_title_bg));
        dialog.setTitleTextColor(resources.getColor(R.color.lock_alert_time_setting_title));
        dialog.setTitleLineColor(resources.getColor(R.color.lock_alert_time_setting_title_line));

        dialog.setPositiveButtonTextColor(resources.getColor(R.color.lock_alert_time_setting_n_btn_txt));
        dialog.setButtonTopLineColor(resources.getColor(R.color.lock_alert_time_setting_title_line));
        dialog.setPositiveButton(resources.getString(R.string.common_ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Turns the index back into a value: index 2 gives 2*10+10 = 30. A null listener
                // is skipped.
                int timerVal = (wheelattach.wheel1.getCurrentItems()) * 10 + 10;
                if (listener != null) {
                    listener.onTimeSelected(timerVal);
                }
            }
        });

        dialog.setNegativeButtonTextColor(resources.getColor(R.color.lock_alert_time_setting_n_btn_txt));
        dialog.setNegativeButton(resources.getString(R.string.common_cancle), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
