/*
 * Shared behaviour for RF slave devices. One status string is built from the network state, the
 * login and online state and the binding state of a DevInfo. The list description, its green or
 * red colour and the tap behaviour all come from that string. Static helpers turn alarm type codes
 * into localized texts, leaving placeholders XX, YY and ZZ or filling them with gateway, device
 * and member names, and choose a display name for a slave. A static map keyed by the gateway
 * serial keeps a queried flag per slave serial. Subclasses supply the category colour.
 */
package com.ixnezo.devtype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CommDetectorAlarm;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

public abstract class RFSlaveDev extends WuDev
{
    private static final boolean SF_EANABLE_QUERY_STATUS = false;
    /**
     * Maps a gateway serial to a sparse array from slave serial to a queried flag. It is static,
     * so every device-type instance shares it. Both isQueriedStatus and setQueried create the
     * inner array when the gateway serial is first seen.
     */
    @SuppressLint("UseSparseArrays")
    private static Map<Long, LongSparseArray<Boolean>> queryList = new HashMap<>();

    protected RFSlaveDev(int[] img, ArrayList<String> states)
    {
        super(img, states);
    }

    protected RFSlaveDev(int[] img, int[][] backgrounds, ArrayList<String> states)
    {
        super(img, backgrounds, states);
    }

    @Override
    public abstract int getCategoryColor(Context activity);

    @Override
    public boolean isSupportSetPower()
    {
        return false;
    }

    @Override
    public BitSet getSlideActions(DevInfo dev_info)
    {
        // Only bit 10 is set, and dev_info is ignored, so every RF slave offers the same single
        // slide action unless a subclass overrides this.
        BitSet tmp = new BitSet();

        tmp.set(10);

        return tmp;
    }

    public int dttype2Exttype(int dttype)
    {
        // The mapping is fixed: every dttype gives 255 and every ext_type gives 0, whatever the
        // argument.
        return 255;
    }

    public int exttype2DtType(int ext_type)
    {
        return 0;
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo devInfo)
    {

        // The status string can be null when none of its branches match. Subclasses such as the
        // smoke sensor read null as a signal to build their own text.
        return getSlaveStatuString(ctx, devInfo);
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo devInfo)
    {
        SpannableStringBuilder tmbuilder = super.getDevDescTextAndColor(ctx, devInfo);
        // A builder is made here only when the base class returns none. The whole text gets one
        // colour span from offset 0 to its length; for example, a 6-character text is spanned
        // 0..6. getDevDescText and getDevDescColor are called virtually, so subclass overrides
        // supply both the text and the colour.
        if (null == tmbuilder)
        {
            StringBuffer devDescTxt = new StringBuffer();

            devDescTxt.append(getDevDescText(ctx, devInfo));
            int len = devDescTxt.length();
            tmbuilder = new SpannableStringBuilder(devDescTxt);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getDevDescColor(ctx, devInfo));
            tmbuilder.setSpan(colorSpan, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return tmbuilder;
    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo devInfo)
    {
        // Green is kept when the status string is null. It is also kept for the connecting and
        // online strings; any other non-null status, such as net error, unbound, binding or
        // logging in, gives red.
        int color = ctx.getResources().getColor(R.color.green);
        String str = getSlaveStatuString(ctx, devInfo);
        if (str != null)
        {
            if (str.equals(ctx.getString(R.string.sys_connecting))
            || str.equals(ctx.getString(R.string.sys_dev_state_online)))
            {
                color = ctx.getResources().getColor(R.color.green);
            }
            else
            {
                color = ctx.getResources().getColor(R.color.red);
            }
        }
        return color;

    }

    @Override
    public int getUpgradeTipRid()
    {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public boolean itemClickAction(Activity activity, DevInfo dev)
    {
        // A null status defers to the superclass. The unbound status returns false without a
        // toast. Any other status is shown as a toast and returns true.
        boolean revalue = true;
        String tmptxt = getSlaveStatuString(activity, dev);
        if (tmptxt != null)
        {
            if (tmptxt.equals(activity.getString(R.string.rf_unbind_dev)))
            {
                revalue = false;
            }
            else
            {
                AlertToast.showAlert(activity, tmptxt);
            }
        }
        else
        {
            revalue = super.itemClickAction(activity, dev);
        }
        return revalue;
    }

    @Override
    public boolean checkData(DevInfo devInfo)
    {
        return devInfo != null;
    }

    @Override
    public int getDevListTabColorRid()
    {
        return R.color.main_color;
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity ctx, Bundle data)
    {

    }

    public static String getRFDevTypeName(Context context, @NonNull Slave slave)
    {
        // There are three distinct results, and getCommAlarmName relies on telling them apart.
        // dev_type other than 30 gives null. For type 30, a registered class gives its scan
        // description. For type 30 with no class found by dev_type and ext_type, the result is an
        // empty string.
        String retName = null;
        int slavetype = slave.dev_type;
        if (slavetype == 30)
        {
            WuDev tmp = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
            if(tmp != null){
                retName = context.getString(tmp.getScanDevDescRid());
            }else {
                retName = "";
            }
        }
        return retName;
    }

    public static String getHutlonAlarmMsg(Context ctx, RfCommAlarmInfo alarm, Slave slave)
    {
        // Needs alarm, slave and the slave's dev_info. It returns null as soon as the gateway
        // name, the slave name, a required member name or the description is empty.
        String msg = null;
        String gwname = null;//前面负责接收报警信息的网关，格式为“XX网关”
        String slavename = null;//报警的设备，格式为“YY设备”
        String alarmdesc = "";
        String lockname = "";
        if (null != alarm && null != slave && null != slave.dev_info)
        {
            //网关昵称
            gwname = WuDev.getWuDevName(slave.dev_info);
            if (TextUtils.isEmpty(gwname))
            {
                Log.Activity.e("gateway name is null.");
                return null;
            }
            //设备昵称
            slavename = WuDev.getWuDevName(slave);
            if (TextUtils.isEmpty(slavename))
            {
                Log.Activity.e("slave name is null.");
                return null;
            }
            /* 非管理员开关锁时，取出对应成员的名称 */
            if ((alarm.type == 20
                    || alarm.type == 21)
                    && (!HtlHelper.isAdminUser((short) (alarm.value & 0x0000FFFF))))
            {
                if (null == slave.rfdev || null == slave.rfdev.dev_priv_data)
                {
                    Log.Activity.e("hutlon info is null.");
                    return null;
                }
                // The cast assumes this slave's private data is an HtlLockInfo. The user_manage
                // list in it resolves the member id to a name.
                HtlLockInfo lockinfo = (HtlLockInfo) slave.rfdev.dev_priv_data;
                lockname = HtlHelper.getNameByCreateId(ctx, lockinfo.user_manage, (short) (alarm.value & 0x0000FFFF));
                if (TextUtils.isEmpty(lockname))
                {
                    Log.Activity.e("lock name is null.");
                    return null;
                }
            }
            // Type codes not listed leave alarmdesc empty, so the check after the switch returns
            // null for them.
            switch (alarm.type)
            {
                case 20:
                    //开锁报警
                    alarmdesc = ctx.getString(R.string.htl_open_door_alarm);
                    // Applies only when the UI language is Chinese and the member name equals the
                    // remote-lock category string. In that case a fixed substring is removed from
                    // the open-door template before the placeholders are filled.
                    if(Config.getInstance().languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH )&& lockname.equals(ctx.getString(R.string.opendoor_category_remote_lock))){
                        alarmdesc = alarmdesc.replace("开锁","");
                    }
                    break;
                case 21:
                	//关锁报警
                    alarmdesc = ctx.getString(R.string.htl_close_door_alarm);
                    break;
                case 22:
                    //未关锁报警
                    alarmdesc = ctx.getString(R.string.htl_not_lock_alarm);
                    break;
                case 23:
                    //出现3次错误的密码输入
                	//密码验证失败
                	alarmdesc = ctx.getString(R.string.htl_error_pwd_alarm);
                    break;
                case 24:
                    //胁迫密码验证
                	//密码被暴力破解
                	alarmdesc = ctx.getString(R.string.htl_rob_alarm);
                    break;
                case 10:
                    //低电量
                    alarmdesc = ctx.getString(R.string.htl_low_electric_alarm);
                    break;
                case 9:
                    //防撬报警
                	alarmdesc = ctx.getString(R.string.htl_pry_alarm);
                    break;
                case 26:
                	//验证指纹错误
                    alarmdesc = ctx.getString(R.string.htl_error_finger_alarm);
                    break;
                case 27:
                	//验证卡错误
                   alarmdesc = ctx.getString(R.string.htl_error_card_alarm);
                    break;
                case 25:
                	//机械锁（钥匙）关锁
                   alarmdesc = ctx.getString(R.string.htl_mechanical_lock_alarm);
                    break;
                default:
                    break;
            }
            if (TextUtils.isEmpty(alarmdesc))
            {
                Log.Activity.e("alarm desc message is null.");
                return null;
            }
            // The replacements are chained in order XX, YY, ZZ. A gateway name that itself
            // contains YY or ZZ would therefore also be rewritten by the later replaces.
            msg = alarmdesc.replace("XX", gwname).replace("YY", slavename).replace("ZZ", lockname);
            Log.Activity.i("hutlon alarm msg : " + msg);
            return msg;
        }
        else
        {
            Log.Activity.e("some null ,info = " + alarm + ",slave = " + slave + ",devInfo = " + (slave != null ? slave.dev_info : null));
            return null;
        }
    }

    public static String getRFDevCommAlarmMsg(Context ctx, RfCommAlarmInfo alarm)
    {
        // alarm is read without a null check. Codes not in the switch keep the initial empty
        // string, so callers get "" rather than null.
        String msg = "";
        switch (alarm.type)
        {
            case 8:
                //非法震动
                msg = ctx.getString(R.string.com_alarm_unexpect_vibrate);
                break;
            case 9:
                //非法开锁
                msg = ctx.getString(R.string.com_alarm_force_open_lock);
                break;
            case 10:
                //低电报警
                msg = ctx.getString(R.string.com_alarm_low_power);
                break;
            case 11:
                //开门
                msg = ctx.getString(R.string.com_alarm_open_door);
                break;
            case 12:
                //关门
                msg = ctx.getString(R.string.com_alarm_close_door);
                break;
            case 13:
                //关锁超时
                msg = ctx.getString(R.string.lock_alarm_unlock_timeout);
                break;
            case 14:
                //SOS
                msg = ctx.getString(R.string.sos_alarm_notification_desp);
                break;
            case 20:
                //开门
                msg = ctx.getString(R.string.com_open_door_alarm);
                break;
            case 21:
                //关门
                msg = ctx.getString(R.string.com_close_door_alarm);
                break;
            case 22:
                //未关锁报警
                msg = ctx.getString(R.string.com_not_lock_alarm);
                break;
            case 23:
                //密码验证失败
                msg = ctx.getString(R.string.com_error_pwd_alarm);
                break;
            case 24:
                //密码被暴力破解
                msg = ctx.getString(R.string.com_rob_alarm);
                break;
            case 25:
                //机械锁（钥匙）关锁
                msg = ctx.getString(R.string.com_mechanical_lock_alarm);
                break;
            case 26:
                //验证指纹错误
                msg = ctx.getString(R.string.com_error_finger_alarm);
                break;
            case 27:
                //验证卡错误
                msg = ctx.getString(R.string.com_error_card_alarm);
                break;
            case 30:
                //室内甲醛低于指定浓度
                msg = ctx.getString(R.string.hcho_alarm_safe);
                break;
            case 29:
                //室内甲醛高于指定浓度
                msg = ctx.getString(R.string.hcho_alarm_exceed);
                break;
        }
        return msg;
    }

    public static String getYTLockAlarmMsg(Context ctx, RfCommAlarmInfo alarm)
    {
        // Starts from the common text and then overrides four codes. Code 28 has no common text
        // and gets the doorbell string. Codes 23, 26 and 27 swap the common lock strings for
        // lock-specific ones. Every other code keeps the common result, including "".
        String msg = getRFDevCommAlarmMsg(ctx, alarm);
        switch (alarm.type)
        {
            case 28:
                //doorbell
                msg = ctx.getString(R.string.yt_doorbell_alarm);
                break;
            case 23:
                //密码输入错误
                msg = ctx.getString(R.string.yt_error_pwd_alarm);
                break;
            case 26:
                //inputed wrong finger
                msg = ctx.getString(R.string.yt_error_finger_alarm);
                break;
            case 27:
                //inputed wrong card
                msg = ctx.getString(R.string.yt_error_card_alarm);
                break;
        }
        return msg;
    }
    public static String getCommAlarmName(Context ctx, @NonNull Slave slave)
    {
        String tmpdevname = null;

        // The slave's own name is used unless it is empty or equals its serial written in decimal.
        if(!TextUtils.isEmpty(slave.name) && !slave.name.equals(String.valueOf(slave.sn))) {
            tmpdevname = slave.name;
        }else {
            // null from the type lookup means a non-type-30 slave, so the full formatted serial is
            // used. An empty string means a type-30 slave with no registered class, and the result
            // is null. Otherwise the name gets the last-four serial form in brackets.
            tmpdevname = getRFDevTypeName(ctx, slave);
            if (null == tmpdevname)
            {
                tmpdevname = MyUtils.FormatSn(slave.sn);
            }
            else if("".equalsIgnoreCase(tmpdevname))
            {
                tmpdevname = null;
            }
            else
            {
                tmpdevname = tmpdevname + "[" + MyUtils.formatSnLast4Show(slave.sn) + "]";
            }
        }
        return tmpdevname;
    }

    public static String getDevAlarmMsg(Context ctx, @NonNull RFDoorAlarmInfo info, boolean isEnterForceAlram)
    {
        // info_type 0 is open only when value is 1; any other value means closed. Type 1 picks
        // between two texts by the flag alone. Type 3 is prefixed with the XX placeholder for the
        // caller to replace. Unknown types return null.
        if (info.info_type == 0)
        {
            if (info.value == 1)
            {
                return ctx.getString(R.string.com_alarm_open_door);
            }
            else
            {
                return ctx.getString(R.string.com_alarm_close_door);
            }
        }
        else if (info.info_type == 1)
        {
            if (!isEnterForceAlram)
            {
                return ctx.getString(R.string.com_alarm_unexpect_vibrate);
            }
            else
            {
                return ctx.getString(R.string.com_alarm_force_open_door);
            }
        }
        else if (info.info_type == 2)
        {
            return ctx.getString(R.string.com_alarm_force_open_lock);
        }
        else if (info.info_type == 3)
        {
            return "XX" + ctx.getString(R.string.rf_alarm_info_body);
        }
        else if (info.info_type == 4)
        {
            return ctx.getString(R.string.com_alarm_low_power);
        }
        return null;
    }

    public static String getDevAlarmMsg(Context ctx, @NonNull CommDetectorAlarm info)
    {
        // Each info_type has two texts, chosen by value 0 or 1, and all of them begin with the XX
        // placeholder. A value other than 0 or 1, or an unknown info_type, falls through to null.
        if (info.info_type == 0)
        {
            if (info.value == 0)
            {
                return "XX" + ctx.getString(R.string.slave_rf_alarminfo_realarm);
            }
            else if (info.value == 1)
            {
                return "XX" + ctx.getString(R.string.slave_rf_alarminfo_alarm);
            }

        }
        else if (info.info_type == 1)
        {
            if (info.value == 0)
            {
                return "XX" + ctx.getString(R.string.slave_rf_alarminfo_rebattery);
            }
            else if (info.value == 1)
            {
                return "XX" + ctx.getString(R.string.slave_rf_alarminfo_battery_low);
            }

        }
        else if (info.info_type == 2)
        {
            if (info.value == 0)
            {
                return "XX" + ctx.getString(R.string.slave_rf_alarminfo_restart);
            }
            else if (info.value == 1)
            {
                return "XX" + ctx.getString(R.string.slave_rf_alarminfo_pause);
            }
        }
        return null;
    }

/***********************获取SLAVE的相关信息 begin ************************/

    protected boolean slaveDataIsValid(int handle)
    {
        // Resolves the handle to a Slave using the phone-user flag from Config. When its private
        // data is missing, it calls querySlaveStatus. The result is true only when the slave, its
        // rfdev and dev_priv_data are all present.
        Slave slave = (Slave) UserManager.getObjByHandle(handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if (slave != null && slave.dev_info != null)
        {
            if (slave.rfdev == null || slave.rfdev.dev_priv_data == null)
            {

                querySlaveStatus(slave, slave.dev_info.handle, slave.dev_info.sn);
            }
        }
        return (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null);
    }

    protected String getSlaveStatuString(Context ctx, DevInfo devInfo)
    {
        // Checks run in a fixed order and the first match wins. Null comes back when nothing
        // matches. For example, with display stat unsupported, a logged-in online device with
        // obj_status 2 and valid slave data gives null, and the caller then builds its own text.
        String revalue = null;
        if (devInfo != null)
        {
            Log.Activity.e("hhhhh---   " + ",sn = " + devInfo.sn + ",obj_status = " + devInfo.obj_status + ",status_valid = " + devInfo.status_valid + ",display_stat = " + (int) devInfo.display_stat);
        }
        // A network state of -1 comes first, so a net error overrides every device state below it.
        if (SystemInfo.getInstance().netState == -1)
        {
            revalue = ctx.getString(R.string.sys_net_err);
        }
        else if (!Config.getInstance().is_support_dev_display_stat && (!devInfo.is_login || !devInfo.is_online ))
        {
            revalue = ctx.getString(R.string.sys_connecting);
        }
        else if (Config.getInstance().is_support_dev_display_stat && devInfo.display_stat == DevInfo.DISPLAY_STAT_OFF_LINE)
        {
            revalue = ctx.getString(R.string.sys_net_err);
        }
        else
        {
        	if (devInfo.obj_status == 0)
            {
                revalue = ctx.getString(R.string.rf_unbind_dev);
            }
            else if (devInfo.obj_status == 1)
            {
                revalue = ctx.getString(R.string.sys_dev_binding);
            }
            else if (devInfo.obj_status == 3)
            {
                revalue = ctx.getString(R.string.sys_connecting);
            }
            else if (!Config.getInstance().is_support_dev_display_stat && devInfo.obj_status == 2 && !slaveDataIsValid(devInfo.handle))
            {
                revalue = ctx.getString(R.string.sys_dev_state_logining);
            }
            else if (!Config.getInstance().is_support_dev_display_stat && devInfo.obj_status != 2)
            {
                revalue = ctx.getString(R.string.sys_dev_state_logining);
            }
            else if(Config.getInstance().is_support_dev_display_stat && devInfo.obj_status == 6)
            {
                revalue = ctx.getString(R.string.sys_connecting);
            }
        }
        return revalue;
    }

    public static void querySlaveStatus(@NonNull Slave obj, int handle, long sn)
    {
        if (obj.status == 2) {}
    }

    public static boolean isQueriedStatus(long devsn, long slavesn){
        // Returns the stored flag, or false when the slave serial has no entry. An unseen gateway
        // serial gets an empty array stored as a side effect, and the result is false.
        boolean revalue = false;
        if(queryList.containsKey(devsn)){
            revalue = queryList.get(devsn).get(slavesn,false);
        }else {
            LongSparseArray<Boolean> tmplist = new LongSparseArray<>();
            queryList.put(devsn,tmplist);
        }
        return revalue;
    }
    public static void setQueried(long devsn, long slavesn, boolean flag){
        // Creates the gateway's array on demand. An existing flag for the same slave serial is
        // overwritten.
        LongSparseArray<Boolean> tmplist = null;
        if(queryList.containsKey(devsn)){
            tmplist = queryList.get(devsn);
        }else {
            tmplist = new LongSparseArray<>();
            queryList.put(devsn,tmplist);
        }
        tmplist.put(slavesn,flag);
    }
/***********************获取SLAVE的相关信息 end ************************/
}
