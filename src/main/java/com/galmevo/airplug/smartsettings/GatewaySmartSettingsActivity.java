/*
 * Builds the settings list for an RF gateway device and carries out the gateway commands that list
 * triggers. onProvideItems calls one builder per feature, and the builders in this class return
 * null when the device info lacks support for that feature. Two bitmasks group the surviving items
 * into titled sections: the first present item of a section gets the title, and the last one gets
 * the last-item mark. Item listeners either open another page, show a dialog (compatibility mode,
 * channel, delete all), or route through cmdHandler into doSendCmd, which calls CLib with the
 * inherited mHandle and devInfo.
 */
package com.galmevo.airplug.smartsettings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommApConfig;
import com.ixnezo.clib.CommWanConfig;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.rf.RFGWHotPotsSettingActivity;
import com.galmevo.rf.RFGWNetworkSettingsActivity;
import com.galmevo.rf.RFGWOutsideSettingActivity;
import com.galmevo.rf.RFGWVaseTabLedActivity;
import com.galmevo.rf.RFGWWiFiManageActivity;

import java.util.ArrayList;

public class GatewaySmartSettingsActivity extends BaseSmartSettingsActivity {
    /**
     * Passed with the slave's softVersion to SlaveStatInfo.isUpperVersion; the delete-all item is
     * built only when that check returns true.
     */
    private final String SUPPORT_CLEAR_VERSION = "1.0.26";
    /**
     * Same version gate as above, but for the compatibility-mode item.
     */
    private final String SUPPORT_COMPAT_VERSION = "1.0.28";

    /**
     * Command ids passed to cmdHandler.onHappened by item listeners and dispatched by the switch
     * in doSendCmd.
     */
    private static final int CMD_GW_WIFI_RELAY = 1;
    private static final int CMD_GW_WIFI_HOTPOTS = 2;
    private static final int CMD_GW_SMART_DEFENCE = 3;

    /**
     * Set in onProvideItems by casting devInfo.com_udp_info.device_info, and only when that is
     * non-null, so it can keep a value from an earlier build; the vase builders read it and must
     * run after the cast.
     */
    private RFDevGwInfo mRfDevGwInfo = null;

    /**
     * itemFlag gets one bit per item actually added; lastAddItemFlag holds the bits of the items
     * placed earlier in the current section, so ANDing them tells whether the section already has
     * a visible item.
     */
    private int itemFlag = 0;
    private int lastAddItemFlag = 0;

    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }

    @Override
    protected void obtainExtrasData(Bundle extras) {
    }

    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_GATEWAY;
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<>();
        // When device info cannot be initialised, no builder runs and an empty list is returned.
        if (initDefaultDevInfo()) {
            if (devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null) {
                // The cast assumes the device info is an RFDevGwInfo; any other runtime type
                // throws ClassCastException here.
                mRfDevGwInfo = (RFDevGwInfo) devInfo.com_udp_info.device_info;
            }

            // Reset on each rebuild so bits from a previous list do not suppress section titles.
            itemFlag = 0;

            // 网关联动布防
            SmartSettingsItem lnkItem = buildSmartDefenceItem();
            // Starts the alarm section. If lnkItem is null, bit 0x1 is absent from itemFlag, so
            // when hpAlarmItem runs (itemFlag & 0x1) is 0 and hpAlarmItem takes the section title
            // instead.
            lastAddItemFlag = 0;
            if (lnkItem != null) {
                lnkItem.setTitleMsg(getString(R.string.gw_vase_defence_alarm), null, true, false, null);
                items.add(lnkItem);
                itemFlag |= 0x00000001;
            }

            // 花瓶推送报警
            SmartSettingsItem hpAlarmItem = buildHpGwPushAlarmItem();
            lastAddItemFlag |= 0x00000001;
            if (hpAlarmItem != null) {
                if ((itemFlag & lastAddItemFlag) == 0) {
                    hpAlarmItem.setTitleMsg(getString(R.string.gw_vase_defence_alarm), null, true, false, null);
                }
                items.add(hpAlarmItem);
                itemFlag |= 0x00000100;
            }
            // After this item's own bit is added, a non-zero AND means the section has at least
            // one item. Only hpAlarmItem, the section's final builder, can receive the last-item
            // mark.
            lastAddItemFlag |= 0x00000100;
            if (hpAlarmItem != null && (itemFlag & lastAddItemFlag) != 0) {
                hpAlarmItem.setLastItem(true);
            }

            // 设备控制
            SmartSettingsItem hpLedItem = buildHpGwLedControlItem();
            // Starts the device-control section, which runs from the vase LED item through the
            // delete-all item. Each later item checks the accumulated bits of everything before it
            // in the section.
            lastAddItemFlag = 0;
            if (hpLedItem != null) {
                hpLedItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
                items.add(hpLedItem);
                itemFlag |= 0x00000200;
            }

            // 无线管理
            SmartSettingsItem wifiMgr = buildWiFiManagerItem();
            // Example: with hpLedItem null and wifiMgr present, lastAddItemFlag is 0x200, itemFlag
            // lacks 0x200, so wifiMgr becomes the titled first row.
            lastAddItemFlag |= 0x00000200;
            if (wifiMgr != null) {
                if ((itemFlag & lastAddItemFlag) == 0) {
                    wifiMgr.setTitleMsg(getString(R.string.device_control), null, true, false, null);
                }
                items.add(wifiMgr);
                itemFlag |= 0x00000400;
            }

            // 无线热点
            SmartSettingsItem wirelessHotItem = buildWiFiHotItem();
            lastAddItemFlag |= 0x00000400;
            if (wirelessHotItem != null) {
                if ((itemFlag & lastAddItemFlag) == 0) {
                    wirelessHotItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
                }
                items.add(wirelessHotItem);
                itemFlag |= 0x00000002;
            }

            // 兼容性
            SlaveStatInfo slaveStatInfo = CLib.clLookupSlaveStatInfo(mHandle);
            SmartSettingsItem compatItem = buildCompatItem(slaveStatInfo);
            lastAddItemFlag |= 0x00000002;
            if (compatItem != null) {
                if ((itemFlag & lastAddItemFlag) == 0) {
                    compatItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
                }
                items.add(compatItem);
                itemFlag |= 0x00000004;
            }

            // 频道切换
            SmartSettingsItem channelItem = buildChannelItem();
            lastAddItemFlag |= 0x00000004;
            if (channelItem != null) {
                if ((itemFlag & lastAddItemFlag) == 0) {
                    channelItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
                }
                items.add(channelItem);
                itemFlag |= 0x00000008;
            }

            // 删除所有子设备
            SmartSettingsItem clearDeviceItem = buildClearDeviceItem(slaveStatInfo);
            // By this point lastAddItemFlag has all six device-control bits, so the delete-all
            // item is titled only when none of the five earlier items was added.
            lastAddItemFlag |= 0x00000008;
            if (clearDeviceItem != null) {
                if ((itemFlag & lastAddItemFlag) == 0) {
                    clearDeviceItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
                }
                items.add(clearDeviceItem);
                itemFlag |= 0x00000010;
            }
            lastAddItemFlag |= 0x00000010;
            // Only the delete-all item can end this section with the last-item mark; an earlier
            // item is not marked when this one is absent.
            if (clearDeviceItem != null && (itemFlag & lastAddItemFlag) != 0) {
                clearDeviceItem.setLastItem(true);
            }

            // 外网设置
            lastAddItemFlag = 0;
            // Network-parameters section; lastAddItemFlag was reset just above, so wanItem, if
            // present, always carries the title.
            SmartSettingsItem wanItem = buildWanItem();
            if (wanItem != null) {
                wanItem.setTitleMsg(getString(R.string.rf_gw_s4_network_params), null, true, false, null);
                items.add(wanItem);
                itemFlag |= 0x00000020;
            }

            // 内网设置
            SmartSettingsItem dhcpItem = buildDhcpItem();
            lastAddItemFlag |= 0x00000020;
            if (dhcpItem != null) {
                if ((itemFlag & lastAddItemFlag) == 0) {
                    dhcpItem.setTitleMsg(getString(R.string.rf_gw_s4_network_params), null, true, false, null);
                }
                items.add(dhcpItem);
                itemFlag |= 0x00000040;
            }
            lastAddItemFlag |= 0x00000040;
            // dhcpItem ends the network section and is marked last when it exists.
            if (dhcpItem != null && (itemFlag & lastAddItemFlag) != 0) {
                dhcpItem.setLastItem(true);
            }

            // 重启设置
            SmartSettingsItem<String> rebootItem = obtainRebootItem();
            // The reboot section has one item, so when present it is both titled and marked last.
            lastAddItemFlag = 0;
            if (rebootItem != null) {
                rebootItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
                items.add(rebootItem);
                itemFlag |= 0x00000080;
            }
            lastAddItemFlag |= 0x00000080;
            if (rebootItem != null && (itemFlag & lastAddItemFlag) != 0) {
                rebootItem.setLastItem(true);
            }

            // Example: with only the WAN and reboot items present, itemFlag is 0x20 | 0x80 = 0xA0,
            // logged as "10100000".
            Log.Activity.i("gateway itemFlag : " + Integer.toBinaryString(itemFlag));
        }
        return items;
    }

    /**
     * 拼装智能布防开关
     */
    private SmartSettingsItem buildSmartDefenceItem() {
        // Built only for an RFGWS3 gateway, when linkage support is configured and the user is
        // super in the current community.
        SmartSettingsItem _item = null;
        if (RFGWS3Dev.isRFGWS3Dev(devInfo) && ConfigUtils.is_support_linkage && LinkageCommunityUtils.isSuperInCurCommunity()) {
            // The switch shows lum_info.enable only when LAN-user management is supported and
            // lum_info is present; otherwise it starts off.
            boolean isEnabled = false;
            if (devInfo.com_udp_info != null && devInfo.com_udp_info.support_lanusers_manage
                    && devInfo.com_udp_info.lum_info != null) {
                isEnabled = devInfo.com_udp_info.lum_info.enable;
            }
            _item = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.linage_intelligent_safety),
                    getString(R.string.linage_intelligent_safety_desc_item),
                    isEnabled, new OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View v, Boolean old, Boolean nValue) {
                            // The new switch value travels as the command object; doSendCmd turns
                            // it into the enable flag of ClLanuserCtrl.
                            cmdHandler.onHappened(CMD_GW_SMART_DEFENCE, nValue);
                        }
                    });
        }
        return _item;
    }

    /**
     * 拼装兼容性设置
     */
    private SmartSettingsItem buildCompatItem(SlaveStatInfo slaveStatInfo) {
        SmartSettingsItem _item = null;
        // Needs both slave stats and a softVersion that passes the compat version check.
        if (slaveStatInfo != null && SlaveStatInfo.isUpperVersion(SUPPORT_COMPAT_VERSION, slaveStatInfo.softVersion)) {
            _item = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_compat), null, null, new OnSelectedListener<String>() {
                @Override
                public void onSelected(View v, String old, String nValue) {
                    // Gateway info is fetched again at click time, so the dialog shows the current
                    // mode and channel; a null result is reported as the device being offline.
                    RFDevGwInfo gwInfo = RFDevGwInfo.getGwInfoFromDev(devInfo);
                    if (gwInfo != null) {
                        buildModeAlert(gwInfo.commpat, gwInfo.channel);
                    } else {
                        AlertToast.showAlert(GatewaySmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                    }
                }
            });
        }
        return _item;
    }

    /**
     * 拼装频道切换
     */
    private SmartSettingsItem buildChannelItem() {
        SmartSettingsItem _item = null;
        // Depends only on the global is_expo flag, not on any device capability.
        if (ConfigUtils.is_expo) {
            _item = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_channel_switch), null, null, new OnSelectedListener<String>() {
                @Override
                public void onSelected(View v, String old, String nValue) {
                    RFDevGwInfo gwInfo = RFDevGwInfo.getGwInfoFromDev(devInfo);
                    if (gwInfo != null) {
                        buildChannelAlert(gwInfo.commpat);
                    } else {
                        AlertToast.showAlert(GatewaySmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                    }
                }
            });
        }
        return _item;
    }

    /**
     * 拼装清除所有子设备
     */
    private SmartSettingsItem buildClearDeviceItem(SlaveStatInfo slaveStatInfo) {
        SmartSettingsItem _item = null;
        if (slaveStatInfo != null && SlaveStatInfo.isUpperVersion(SUPPORT_CLEAR_VERSION, slaveStatInfo.softVersion)) {
            _item = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_delete_all), null, null, new OnSelectedListener<String>() {
                @Override
                public void onSelected(View v, String old, String nValue) {
                    // The formatted serial number becomes the confirmation dialog's title.
                    showDeleteAllSlaveDialog(MyUtils.formatSnShow(devInfo.sn));
                }
            });
        }
        return _item;
    }

    /**
     * 构造无线热点配置
     * 配置完跳转到无线热点
     */
    private SmartSettingsItem buildWiFiHotItem() {
        SmartSettingsItem _item = null;
        // Requires both the AP-config capability flag and a non-null ap_config object.
        if (devInfo.com_udp_info != null &&
                devInfo.com_udp_info.is_support_ap_config && devInfo.com_udp_info.ap_config != null) {
            boolean _checked = true;
            // Only enable == 1 shows as checked; any other value shows unchecked.
            _checked = devInfo.com_udp_info.ap_config.enable == 1 ? true : false;

            // Two listeners: tapping the row opens the hotspot page with the device handle, and
            // toggling the switch sends CMD_GW_WIFI_HOTPOTS with the new state.
            _item = SmartSettingsItem.buildProSingleChoiceItem(getString(R.string.rf_gw_s4_ap_config),
                    null, _checked, null,
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View v, String old, String nValue) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("handle", mHandle);
                            UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWHotPotsSettingActivity.class, bundle);
                        }
                    }, new OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View v, Boolean old, Boolean nValue) {
                            cmdHandler.onHappened(CMD_GW_WIFI_HOTPOTS, nValue);
                        }
                    });
        }
        return _item;
    }

    /**
     * 构造内网配置
     */
    private SmartSettingsItem buildDhcpItem() {
        SmartSettingsItem _item;
        // When the gateway reports a DHCP-server capability, the item opens the shared network
        // settings page in inside mode.
        if (devInfo.com_udp_info.is_support_dhcp_server) {
            _item = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_s4_inside_setting), null, null,
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View v, String old, String nValue) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("handle", mHandle);
                            bundle.putInt("ActivityShowType", RFGWNetworkSettingsActivity.NETWORK_TYPE_INSIDE);
                            UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWNetworkSettingsActivity.class, bundle);
                        }
                    });
        } else
            _item = null;
        return _item;
    }

    /**
     * 构造无线管理配置
     */
    private SmartSettingsItem buildWiFiManagerItem() {
        SmartSettingsItem _item;
        // Shown when the device reports Wi-Fi state support; the tap opens the Wi-Fi management
        // page with the handle.
        if (devInfo != null && devInfo.com_udp_info != null &&
                devInfo.com_udp_info.is_support_dev_wifi_state) {
            _item = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_s3_wifi_management), null, null,
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View v, String old, String nValue) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("handle", mHandle);
                            UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWWiFiManageActivity.class, bundle);
                        }
                    });
        } else
            _item = null;
        return _item;
    }

    /**
     * 构造花瓶网关灯控制配置
     */
    private SmartSettingsItem buildHpGwLedControlItem() {
        SmartSettingsItem _item = null;
        // Reads the cached mRfDevGwInfo, which needs both hpinfo and the support_hpinfo flag.
        if (mRfDevGwInfo != null && mRfDevGwInfo.hpinfo != null && mRfDevGwInfo.support_hpinfo) {
            _item = SmartSettingsItem.buildRightMoreItem(getString(R.string.gw_vase_led_control), null, null, new OnSelectedListener<String>() {
                @Override
                public void onSelected(View v, String old, String nValue) {
                    // Unlike the other items, this one starts the activity directly with an Intent
                    // extra rather than through UIHelper.showPage.
                    Intent intent = new Intent(mActivity, RFGWVaseTabLedActivity.class);
                    intent.putExtra("handle", mHandle);
                    mActivity.startActivity(intent);
                }
            });
        }
        return _item;
    }

    /**
     * 构造花瓶网关推送报警
     */
    private SmartSettingsItem buildHpGwPushAlarmItem() {
        SmartSettingsItem _item = null;
        // Uses the same vase-capability test as the LED item, so the two items appear or vanish
        // together.
        if (mRfDevGwInfo != null && mRfDevGwInfo.hpinfo != null && mRfDevGwInfo.support_hpinfo) {
            _item = SmartSettingsItem.buildRightMoreItem(getString(R.string.gw_vase_alarm_setting), null, null, new OnSelectedListener<String>() {
                @Override
                public void onSelected(View v, String old, String nValue) {
                    // The alarm settings open as a dialog bound to the device handle, not as a
                    // separate page.
                    UIHelper.showVaseGwAlarmDialog(mActivity, mHandle);
                }
            });
        }
        return _item;
    }

    /**
     * 构造外网配置
     */
    private SmartSettingsItem buildWanItem() {
        SmartSettingsItem _item;
        if (devInfo.com_udp_info.is_support_wan_config) {
            _item = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_gw_s4_outside_setting), null, null,
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View v, String old, String nValue) {
                            // wan_config is read at click time. With one entry, the page mode
                            // follows wan_phy_type (1 gives outside mode, anything else gives
                            // Wi-Fi mode); with two entries, the dedicated outside settings page
                            // opens; any other length or a null config does nothing.
                            CommWanConfig config = devInfo.com_udp_info.wan_config;
                            if (config != null && config.config != null &&
                                    config.config.length == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("handle", mHandle);
                                if (config.config[0].wan_phy_type == 1)
                                    bundle.putInt("ActivityShowType", RFGWNetworkSettingsActivity.NETWORK_TYPE_OUTSIDE);
                                else
                                    bundle.putInt("ActivityShowType", RFGWNetworkSettingsActivity.NETWORK_TYPE_WIFI);
                                UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWNetworkSettingsActivity.class, bundle);
                            } else if (config != null && config.config != null &&
                                    config.config.length == 2) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("handle", mHandle);
                                UIHelper.showPage(GatewaySmartSettingsActivity.this, RFGWOutsideSettingActivity.class, bundle);
                            }
                        }
                    });
        } else
            _item = null;
        return _item;
    }

    // 删除所有子设备的友情提示
    final void showDeleteAllSlaveDialog(String title) {
        final Resources res = getResources();
        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);

        dialog.setMsg(res.getString(R.string.rf_gw_deleteall_msg));
        dialog.setTitle(title);

        dialog.setPositiveButton(res.getString(R.string.common_ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts non-zero so a missing devInfo goes down the error path instead of
                // reporting success.
                int ret = 4;
                if (devInfo != null) {
                    // A return of 0 counts as success; any other code is shown through
                    // CLib.showRSErro.
                    ret = RFDevGwInfo.RFGWDevDelAll(devInfo);
                }

                if (ret == 0) {
                    AlertToast.showAlert(getBaseContext(), res.getString(R.string.common_success));
                } else {
                    CLib.showRSErro(getBaseContext(), ret);
                }
                // The dialog closes after both success and failure.
                dialog.dismiss();
            }
        });

        dialog.setNegativeButton(res.getString(R.string.common_cancle), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // 设置兼容性模式的条目弹窗
    final void buildModeAlert(final byte mode, final byte channel) {
        // The listener needs the dialog to dismiss it, but the dialog is built from a view that
        // already needs the listener, so the dialog is injected through setDialog after creation.
        AlertDialogInterface adi = new AlertDialogInterface() {

            private CustomSlidDialog alertDialog;

            @Override
            public void setDialog(CustomSlidDialog dialog) {
                this.alertDialog = dialog;
            }

            @Override
            public void onClick(View v) {
                int type = 0;

                // The two mode ids map to types 0 and 1; any other id, including the level-2 view,
                // falls to the default case and gives type 2.
                switch (v.getId()) {
                    case R.id.txtv_alert_mode:// 默认模式
                        type = 0;
                        AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_compat_def));
                        break;
                    case R.id.txtv_alert_mode_1:// 兼容等级1
                        type = 1;
                        AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_compat_level) + "1");
                        break;
                    default:// 兼容等级2
                        type = 2;
                        AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_compat_level) + "2");
                        break;
                }
                // Only the mode changes; the channel captured when the dialog opened is sent back
                // unchanged.
                CLib.ClRFGWModeSet(mHandle, (byte) type, channel);
                alertDialog.dismiss();
            }

        };
        CustomSlidDialog cAlertDialog = CustomSlidDialog.viewDialog(this, buildView(adi, mode), ScreenUtil.dp2px(this, 96));
        // Must run before show so that alertDialog is set before any click can dismiss it.
        adi.setDialog(cAlertDialog);
        cAlertDialog.show();
    }

    /**
     * Adds the dialog setter to a click listener so one object can react to a choice and then
     * close its own dialog.
     */
    interface AlertDialogInterface extends OnClickListener {
        void setDialog(CustomSlidDialog dialog);
    }

    // 设置频道模式条目弹窗
    final void buildChannelAlert(final byte mode) {
        // The mode passed in is kept as it is; this dialog changes only the channel.
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        dialog.setTitle(getString(R.string.rf_gw_channel_switch));
        dialog.setEditInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.setEditHintText("1-127, e.g. 1 3 77 79 81 83 94 110");

        dialog.setPositiveButton(getResources().getString(R.string.common_ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                String channel = dialog.getEditView().getEditableText().toString();
                if (TextUtils.isEmpty(channel)) {
                    AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_channel_no_input));
                } else {
                    // Example: input "77" parses to 77, passes the range check, and is sent as
                    // (byte) 77; every accepted value fits in a signed byte, so the cast keeps the
                    // value.
                    int effectChannel = Integer.parseInt(channel);
                    // Out-of-range input only shows a hint and leaves the dialog open so the user
                    // can correct it.
                    if (effectChannel <= 0 || effectChannel > 127) {// 频道范围1-127
                        AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_channel_support));
                    } else if (effectChannel > 0 && effectChannel <= 127) {
                        int ret = CLib.ClRFGWModeSet(mHandle, mode, (byte) effectChannel);
                        if (ret == 0) {
                            AlertToast.showAlert(getBaseContext(), getResources().getString(R.string.common_success));
                        } else {
                            CLib.showRSErro(getBaseContext(), ret);
                        }
                        // The dialog is dismissed after the command is sent, whatever the result
                        // code.
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.common_cancle), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @SuppressLint("InflateParams")
    private View buildView(OnClickListener listener, byte mode) {
        // Inflated without a parent because the view is handed to CustomSlidDialog.viewDialog.
        View view = getLayoutInflater().inflate(R.layout.alert_mode_choose, null);
        TextView modeInfo = (TextView) view.findViewById(R.id.txtv_alert_mode);
        TextView modeInfoLevel1 = (TextView) view.findViewById(R.id.txtv_alert_mode_1);
        TextView modeInfoLevel2 = (TextView) view.findViewById(R.id.txtv_alert_mode_2);
        // Each view gets its own drawable from a separate call, so each has its own state list.
        modeInfo.setBackgroundDrawable(buildBackgroudDrawable());
        modeInfoLevel1.setBackgroundDrawable(buildBackgroudDrawable());
        modeInfoLevel2.setBackgroundDrawable(buildBackgroudDrawable());

        modeInfoLevel1.setText(getString(R.string.rf_gw_compat_level) + "1");
        modeInfoLevel2.setText(getString(R.string.rf_gw_compat_level) + "2");

        // Marks the current mode: 0 selects default, 1 selects level 1, and any other value
        // selects level 2. The selected state picks the main-color shape in the state list.
        if (mode == 0) {
            modeInfo.setSelected(true);
        } else if (mode == 1) {
            modeInfoLevel1.setSelected(true);
        } else {
            modeInfoLevel2.setSelected(true);
        }
        modeInfo.setOnClickListener(listener);
        modeInfoLevel1.setOnClickListener(listener);
        modeInfoLevel2.setOnClickListener(listener);

        return view;
    }

    private Drawable buildBackgroudDrawable() {
        // Two rounded shapes, one gray and one in the main color, each with stroke width 1 and an
        // 8dp radius converted to pixels, are combined by ViewUtils into one state list drawable.
        int radius = ScreenUtil.dp2px(getBaseContext(), 8);
        int grayColor = getResources().getColor(R.color.gate_gray);
        int mainColor = getResources().getColor(R.color.main_color);

        GradientDrawable noSelectedDrawable = ViewUtils.buildShapeStrokeDrawable(grayColor,
                grayColor, 1, radius);
        GradientDrawable selectedDrawable = ViewUtils.buildShapeStrokeDrawable(mainColor,
                mainColor, 1, radius);

        return ViewUtils.buildStateListDrawable(null, selectedDrawable, selectedDrawable,
                noSelectedDrawable);
    }

    @Override
    protected void doSendCmd(final int cmd, Object object, boolean isChecked) {
        // Base handling runs first, then the gateway-specific commands below.
        super.doSendCmd(cmd, object, isChecked);
        switch (cmd) {
            case CMD_GW_WIFI_RELAY:
                if ((devInfo == null) || (devInfo.com_udp_info == null)) {
                    break;
                }
                // The relay switch toggles the cached repeat_onoff state; the isChecked argument
                // is not used.
                boolean isRelayOn = !devInfo.com_udp_info.repeat_onoff;
                int ret = CLib.ClSetRelayOnoff(mHandle, isRelayOn);
                if (ret != 0) {
                    CLib.showRSErro(getBaseContext(), ret);
                }
                break;
            case CMD_GW_WIFI_HOTPOTS:
                if ((devInfo == null) || (devInfo.com_udp_info == null)) {
                    break;
                }

                // The cached ap_config object is changed in place before it is sent; a non-Boolean
                // object disables the hotspot.
                CommApConfig config = devInfo.com_udp_info.ap_config;
                if (object instanceof Boolean) {
                    boolean _switch = (boolean) object;
                    config.enable = (byte) (_switch ? 1 : 0);
                } else {
                    config.enable = (byte) 0;
                }

                ret = CLib.ClSetApConfig(mHandle, config);
                if (ret != 0) {
                    CLib.showRSErro(getBaseContext(), ret);
                }
                break;

            case CMD_GW_SMART_DEFENCE:
                boolean isEnabled = false;
                if (object instanceof Boolean) {
                    isEnabled = (boolean) object;
                }
                // Sends action 1 with 1 for enabled or 0 for disabled; the result is only logged,
                // so failures show no message to the user.
                ret = CLib.ClLanuserCtrl(mHandle, (byte) 1, (isEnabled ? 1 : 0));
                Log.Activity.d("ClLanuserCtrl ret:" + ret + " ,action : "
                        + (isEnabled ? 1 : 0));
                break;
        }
    }
}
