/*
 * Turns the native LAN probe list into app-side device records and builds a phone label from Build
 * fields. Each lookup calls CLib.ClGetProbeList() afresh and keeps only entries that pass
 * isLanDevValid and that Config reports the app supports. getScanDevs wraps each match in a
 * UserInfo holding one DevInfo. getNewS3GwDevs narrows those records to new S3 gateways that
 * LinkageManager does not already hold. The serial-based lookups return the first match or null.
 */
package com.ixnezo.utils;

import android.os.Build;
import android.text.TextUtils;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.LinkageLanInfo;
import com.ixnezo.clib.UserInfo;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;

public class DevUtils {

    /**
     * The label is "Android" only when both fields are empty; otherwise the two are joined by a
     * hyphen and spaces become hyphens, so "ab" and "cd e" give "ab-cd-e". An empty field leaves a
     * leading or trailing hyphen.
     */
    public static String getPhoneDesc() {
        String desc;

        if (TextUtils.isEmpty(Build.BRAND)
                && TextUtils.isEmpty(Build.PRODUCT)){
            desc = "Android";
        }else{
            desc = Build.BRAND + "-" + Build.PRODUCT;
        }
        desc = desc.replace(" ", "-");

        return desc;
    }

    /**
     * Master and independent run modes are the only ones accepted; an entry in any other mode is
     * dropped from every lookup below.
     */
    private static boolean isLanDevValid(LanDevInfo dev) {

        return dev.dev_run_mode == DevInfo.DR_MODE_MASTER || dev.dev_run_mode == DevInfo.DR_MODE_INDPD;
    }

    /**
     * Returns an empty list, never null, when the probe list is null or no entry passes the
     * filters; the order follows the probe list.
     */
    public static ArrayList<UserInfo> getScanDevs()
    {
        ArrayList<UserInfo> devs = new ArrayList<>();
        LanDevInfo[] tmps = CLib.ClGetProbeList();
        if (null != tmps )
        {
            for (int i = 0; i < tmps.length; i++)
            {
                if (isLanDevValid(tmps[i]) && Config.getInstance(CLibApplication.getAppContext()).isAppSupportDevice(tmps[i].dev_type,tmps[i].ext_type) )
                {
                    {
                        UserInfo ui = new UserInfo();
                        DevInfo di = new DevInfo();
                        di.sn  = tmps[i].dev_sn;
                        di.sub_type = tmps[i].dev_type;
                        di.ext_type = tmps[i].ext_type;
                        di.la_info = tmps[i].la_info;
                        // A one-element dev array makes this the record's only device, and the
                        // local_* fields repeat its serial and types.
                        ui.dev = new DevInfo[1];
                        ui.dev[0] = di;
                        ui.local_devsn = tmps[i].dev_sn;
                        ui.local_devtype = tmps[i].dev_type;
                        ui.local_devExtType = tmps[i].ext_type;
                        devs.add(ui);
                    }

                }
            }
        }

        return devs;
    }

    /**
     * Inherits the filters of getScanDevs, then keeps a device only if it has master info, is a
     * new S3 gateway and its serial is not found by LinkageManager. For example, three scanned
     * gateways, one not S3 and one already linked, leave a single entry.
     */
    public static  ArrayList<DevInfo> getNewS3GwDevs() {

        ArrayList<UserInfo> userInfoArrayList = getScanDevs();

        ArrayList<DevInfo> devs = new ArrayList<>();

        if (userInfoArrayList == null || userInfoArrayList.isEmpty()) {
            return devs;
        }

        for (UserInfo info : userInfoArrayList) {
            // 获取主设备信息
           DevInfo devInfo = info.getMasterDeviceInfo();

            if (devInfo == null) {
                continue;
            }

            // 寻找新S3网关
            if (!devInfo.isNewS3GwDev()) {
                continue;
            }

            // 设备是否存在于列表
            DevInfo findDevBySn = LinkageManager.getInstance().findDevBySn(devInfo.sn);

            if (findDevBySn != null) {
                // 设备已存在联动列表
                continue;
            }

            devs.add(devInfo);
        }

        return devs;
    }

    /**
     * Each call runs a full probe scan through getNewS3GwDevs.
     */
    public static boolean hasNewS3GwDev() {

        ArrayList<DevInfo> devs = getNewS3GwDevs();

        return devs != null && !devs.isEmpty();
    }


    /**
     * The argument is compared with MyUtils.FormatSn of the probe serial, so callers must pass the
     * serial in that formatted form.
     */
    public static DevInfo getLanDev(String sn)
    {
        LanDevInfo[] tmps = CLib.ClGetProbeList();
        if (null != tmps )
        {
            for (int i = 0; i < tmps.length; i++)
            {
                String lanSn = MyUtils.FormatSn(tmps[i].dev_sn);
                if (isLanDevValid(tmps[i]) && lanSn.equals(sn) && Config.getInstance(CLibApplication.getAppContext()).isAppSupportDevice(tmps[i].dev_type,tmps[i].ext_type))
                {
                    DevInfo di = new DevInfo();
                    di.sn  = tmps[i].dev_sn;
                    di.sub_type = tmps[i].dev_type;
                    di.ext_type = tmps[i].ext_type;
                    di.la_info = tmps[i].la_info;
                    return di;
                }
            }
        }
        return null;
    }
    /**
     * Unlike getLanDev, this compares the raw numeric serial and returns only the la_info of the
     * first match.
     */
    public static LinkageLanInfo getLanDevInfo(long sn) {
        LanDevInfo[]tmps = CLib.ClGetProbeList();
        if (null != tmps ) {
            for (int i = 0; i < tmps.length; i++){
                if (isLanDevValid(tmps[i]) && tmps[i].dev_sn == sn
                        && Config.getInstance(CLibApplication.getAppContext()).isAppSupportDevice(tmps[i].dev_type,tmps[i].ext_type) ) {
                   return tmps[i].la_info;
                }
            }
        }
        return null;
    }
}
