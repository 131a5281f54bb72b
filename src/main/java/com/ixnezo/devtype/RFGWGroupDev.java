/*
 * Presents an RF gateway group as one entry in the device list. Most methods first use getGroup to
 * find the gateway's group record whose group_id equals the DevInfo's group_id. They then match
 * that group's member serial numbers against the Slave objects in the DevInfo's objs array. Icon,
 * category color, description, power state and tap handling all follow from the group type and
 * from the member chosen by getGroupFirstSlave. Power changes go to the whole group as a single
 * CLib group-control call, not to each member in turn.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class RFGWGroupDev extends WuDev
{
    public RFGWGroupDev(int[] dev_type_array, ArrayList<String> desp_strings)
    {
        super(dev_type_array, desp_strings);
    }

    public RFGWGroupDev(int[] dev_type_array, int[][] dev_typeex_array, ArrayList<String> desp_strings)
    {
        super(dev_type_array, dev_typeex_array, desp_strings);
    }

    @Override
    public boolean isSupportGroup() {
        return false;
    }

    @Override
    public boolean isSupportSetPower(){
        return false;
    }

    @Override
    public WuGroup getDevGroup() {
        return null;
    }

    @Override
    public int getGroupIconRid() {
        return 0;
    }
    @Override
    public int getGroupNameRid() {
        return 0;
    }
    @Override
    public int getGroupTitleRid(){
        return R.string.app_name;
    }
    /**
     * Picks the icon from the group type and falls back to the unknown-device icon when no group
     * matches or the type is not 1 to 4. For type 1 the combined light-type mask decides: 0x01
     * alone gives the RGB icon, 0x01 together with any other bit gives the RGB-plus-white icon,
     * and a mask without 0x01 gives the plain light-group icon.
     */
    @Override
    public int getDevIconRid(DevInfo devinfo) {
        RFDevGroupInfo g = getGroup(devinfo);
        int rid = R.drawable.device_unknown;
        if (g != null)
        {
            if (g.group_type == 1)
            {
                // Passing true clears bit 0x02 from members whose lamp type is 1 or 3. So if such
                // a member's page type were 0x03, it would add only 0x01 to the mask.
                int ligthtType = getGroupLightType(devinfo, g,true);
                if ((ligthtType&0x01) == 0x01) {
                    if (ligthtType == 0x01) {
                        rid = R.drawable.img_rf_light_group_rgb;
                    } else {
                        rid = R.drawable.img_rf_light_group_rgb_wc;
                    }
                } else {
                    rid = R.drawable.img_rf_light_group;
                }
            }else if (g.group_type == 2)
            {
                rid = R.drawable.img_door_group;
            }
            else if (g.group_type == 3)
            {
                rid = R.drawable.img_magnet_group;
            } else if (g.group_type == 4) {
                rid = R.drawable.img_sf_switch_group;
            }
        }
        return rid;
    }

    @Override
    public int getDevIconRid() {
        return 0;
    }

    @Override
    public int getDevIconNewRid() {
        return 0;
    }

    @Override
    public int getDevBigIconNewRid() {
        return 0;
    }

    @Override
    public int getUpgradeTipRid(){
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle data){
    }
    @Override
    public void gotoSmartconfigNextPage(BaseActivity activity, Bundle data){

    }

    @Override
    public TimerApi getTimerApi(DevInfo devInfo) {
        return super.getTimerApi(devInfo);
    }

    @Override
    public boolean isDevOpen(DevInfo devInfo) {
        return false;
    }

    @Override
    public boolean setDevOpen(DevInfo devInfo, boolean open) {
        return false;
    }
    @Override
    public int getDevAttribute(){
        return DEV_ATTR_NONE;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devInfo, Bundle data) {
        return false;
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_IGNORE_CNT;
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_NOT_SUPPORT;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.main_color;
    }

    /**
     * Handles a tap on a group row and always returns true. Whenever the group is empty, still
     * loading or its chosen member is unusable, it shows a toast instead of opening a page.
     */
    @Override
    public boolean itemClickAction(Activity activity, DevInfo info) {
        RFDevGroupInfo g = getGroup(info);
        if (g == null || g.dev_cnt == 0 || g.dev_sn == null) {
            AlertToast.showAlert(activity, activity.getString(R.string.rf_group_empty));
        } else {
            // A zero first serial means the member list is not filled in yet, so a query for this
            // group is sent and a login-status toast is shown.
            if (g.dev_sn[0] == 0) {
                CLib.ClRFGroupQuery(info.handle, g.group_id);
                AlertToast.showAlert(activity, activity.getString(R.string.rf_group_login_status));
            } else {

                Slave fs = getGroupFirstSlave(info, g);
                // Only a member with status 2 and RF data can open a page; no matching member, or
                // any other status, is reported as offline.
                if (fs != null && fs.rfdev != null && fs.status == 2) {
                    if (fs.rfdev.dev_priv_data == null) {
                        AlertToast.showAlert(activity, activity.getString(R.string.rf_group_login_status));
                    } else {
                        int fs_handle = Integer.valueOf(fs.handle);
                        // Group types 3 and 4 pass every check yet open nothing on tap.
                        if (g.group_type == 1) {
                            int ligthtType = getGroupLightType(info, g,false);
                            // A zero mask means no light page type was found among the members, so
                            // nothing is opened and no toast is shown.
                            if (ligthtType != 0) {
                                UIHelper.showRFLightGroupPage(activity, fs.dev_info.handle, g.group_id, ligthtType);
                            }
                        } else if (g.group_type == 2) {
                            Bundle data = new Bundle();
                            data.putInt("handle", fs_handle);
                            UIHelper.showGatelockControlPage(activity, data);
                        }
                    }
                } else {
                    AlertToast.showAlert(activity, activity.getString(R.string.sys_dev_state_offline));
                }
            }
        }
        return true;
    }

    /**
     * Types 2 and 3 share the main color; any other type and an unmatched group both get light
     * grey.
     */
    @Override
    public int getCategoryColor(Context context, DevInfo info) {
        int color = 0;
        RFDevGroupInfo g = getGroup(info);
        if (g != null)
        {
            switch(g.group_type){
                case 1:
                    color = context.getResources().getColor(R.color.orange_warm);
                    break;
                case 2:
                    color = context.getResources().getColor(R.color.main_color);
                    break;
                case 3:
                    color = context.getResources().getColor(R.color.main_color);
                    break;
                case 4:
                    color = context.getResources().getColor(R.color.purple);
                    break;
                default:
                    color = context.getResources().getColor(R.color.light_grey);
                    break;
            }

        } else {
            color = context.getResources().getColor(R.color.light_grey);
        }
        return color;
    }

    @Override
    public BitSet getSlideActions(DevInfo info) {
        // Bit 10 is always set; bit 16 is added only when a group matches and its dev_cnt is not
        // zero.
        BitSet bs = new BitSet();
        bs.set(10);
        RFDevGroupInfo g = getGroup(info);
        if (g != null && g.dev_cnt != 0) {
            bs.set(16);
        }
        return bs;
    }

    /**
     * Works only for a type 1 group whose chosen member holds an RFLightState. That member's state
     * object gets the new power value and is sent as the group parameter, so the member's other
     * light settings go out with it. g cannot be null here, because a null group gives an empty
     * member list and so a null fs.
     */
    @Override
    public boolean setPower(DevInfo devInfo, boolean power) {
        RFDevGroupInfo g = getGroup(devInfo);
        Slave fs = getGroupFirstSlave(devInfo, g);
        if (fs != null && fs.rfdev != null && fs.rfdev.dev_priv_data != null &&
                fs.rfdev.dev_priv_data instanceof RFLightState &&
                g.group_type == 1) {
            RFLightState s = (RFLightState)fs.rfdev.dev_priv_data;
            s.power = power;
            RFGroupCtrlParam param = new RFGroupCtrlParam(devInfo.handle, g.group_id, s);
            CLib.ClRFGroupCtrl(param);
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when the chosen member's light state is on and 1 when it is off. It returns 2 for
     * non-light groups or when no member light state is available.
     */
    @Override
    public int getPowerStat(DevInfo devInfo) {
        RFDevGroupInfo g = getGroup(devInfo);
        Slave fs = getGroupFirstSlave(devInfo, g);
        if (fs != null && fs.rfdev != null && fs.rfdev.dev_priv_data != null &&
                fs.rfdev.dev_priv_data instanceof RFLightState &&
                g.group_type == 1) {
            RFLightState s = (RFLightState)fs.rfdev.dev_priv_data;
            return s.power ? 0 : 1;
        }
        return 2;
    }

    @Override
    public boolean checkData(DevInfo devInfo) {
        if (devInfo == null) {
            return false;
        }
        return true;
    }

    /**
     * The text is the network-error string when SystemInfo reports netState -1. Otherwise it is
     * the empty-group text when the count is 0, or the logging-in text when serials are missing or
     * the first is zero. Failing those, it is the type label, the count with a singular or plural
     * unit and the gateway's short name; for example dev_cnt 3 appends "3" and then the plural
     * unit.
     */
    @Override
    public String getDevDescText(Context context, DevInfo devinfo){

        String text = null;
        boolean offline = (SystemInfo.getInstance().netState == -1) ? true : false;
        if (offline){
            text = context.getString(R.string.sys_net_err);
        } else {
            RFDevGroupInfo g = getGroup(devinfo);
            if (g != null) {
                // The count and serials checked below come from the copy returned by
                // buildDisplayGroupInfo, not from the raw group record.
                g = g.buildDisplayGroupInfo(devinfo);
            }

            int dev_cnt = (g != null) ? g.dev_cnt : 0;
            StringBuffer b = new StringBuffer();
            if (dev_cnt == 0) {
                b.append(context.getString(R.string.rf_group_empty));
            } else {
                if (g == null || g.dev_sn == null || g.dev_sn[0] == 0) {
                    b.append(context.getString(R.string.sys_dev_state_logining));
                } else {
                    b.append(context.getString(R.string.group_list_device_type));
                    b.append(dev_cnt);
                    if (dev_cnt > 1) {
                        b.append(context.getString(R.string.group_list_device_unit_plu));
                    } else {
                        b.append(context.getString(R.string.group_list_device_unit));
                    }
                    b.append(context.getString(R.string.group_list_belong_gw));
                    b.append(devinfo.getGroupDevShowShortName());
                }
            }
            text = b.toString();
        }
        return text;
    }
    /**
     * Keeps the parent's span when it returns one; otherwise the whole plain description gets the
     * single color from getDevDescColor.
     */
    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo devinfo)
    {
        SpannableStringBuilder spanStrBuilder = super.getDevDescTextAndColor(context, devinfo);
        if(null == spanStrBuilder)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(getDevDescText(context, devinfo));

            int len = sb.length();
            spanStrBuilder = new SpannableStringBuilder(sb);
            spanStrBuilder.setSpan(new ForegroundColorSpan(getDevDescColor(context, devinfo)), 0, len,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanStrBuilder;
    }

    /**
     * Only the network state matters: warning color when netState is -1, read-gray otherwise.
     */
    @Override
    public int getDevDescColor(Context context, DevInfo devInfo)
    {
        int normalColorRid = context.getResources().getColor(R.color.read_gray);
        int colorLightWarm = context.getResources().getColor(R.color.air_plug_list_statu_warn);

        boolean offline = (SystemInfo.getInstance().netState == -1) ? true : false;
        return offline ? colorLightWarm : normalColorRid;
    }

    /**
     * Collects every Slave in devInfo.objs whose sn equals a positive serial in the group, in objs
     * order. A serial listed twice adds that slave twice. Any null or empty input returns an empty
     * list, never null.
     */
    public static List<Slave> getGroupAllSlave(DevInfo devInfo, RFDevGroupInfo g) {
        List<Slave> fs = new ArrayList<Slave>();
        if (g == null || g.dev_sn == null || g.dev_sn.length <= 0 ||
                devInfo == null || devInfo.objs == null || devInfo.objs.length <= 0) {
            return fs;
        }
        for (Obj obj : devInfo.objs) {
            if (obj instanceof Slave) {
                for(int i = 0 ; i < g.dev_sn.length ; ++i) {
                    if (g.dev_sn[i] > 0 && (g.dev_sn[i] == obj.sn)) {
                        fs.add((Slave) obj);
                    }
                }
            }
        }
        return fs;
    }

    /**
     * Falls back to the first matched member even when it is not usable, and to null when none
     * match, so callers still check status and rfdev themselves.
     */
    public static Slave getGroupFirstSlave(DevInfo devInfo, RFDevGroupInfo g) {
        List<Slave> fs = getGroupAllSlave(devInfo, g);
        // prefer a registered slave that has rf data
        for (Slave s : fs) {
            if (s.status == 2 && s.rfdev != null) {
                return s;
            }
        }
        return fs.size() > 0 ? fs.get(0) : null;
    }

    /**
     * ORs together the page types of every member's lamp type, giving one mask for all kinds of
     * light in the group. Missing inputs return 0 before any lookup.
     */
    private int getGroupLightType(DevInfo devInfo, RFDevGroupInfo g, boolean support_lightplug)
    {
        int light_type = 0x00;
        if (g == null || devInfo == null || devInfo.objs == null || devInfo.objs.length <= 0 ||
                g.dev_sn == null || g.dev_sn.length <= 0) {
            return light_type;
        }

        // Serials form the outer loop and objs the inner one; a member matched twice only repeats
        // an OR, so the mask is unchanged.
        for(int i = 0 ; i < g.dev_sn.length ; ++i) {
            long sn = g.dev_sn[i];
            for (Obj obj : devInfo.objs) {
                if (obj.sn == sn && obj instanceof Slave) {
                    int rf_lt = getLigthTypeBySlave((Slave)obj);
                    int lt = RFLightState.getPageType(rf_lt);
                    if(support_lightplug == true && (rf_lt == 1 || rf_lt == 3))
                    {
                        lt &= (~0x02);
                    }
                    light_type |= lt;
                }
            }
        }

        return light_type;
    }

    /**
     * Returns the lamp type from an RFLightState, or 0 when the slave has no RF data or holds
     * another state type.
     */
    private int getLigthTypeBySlave(@NonNull Slave s){
        int light_type = 0x00;
        if(s.rfdev != null && s.rfdev.dev_priv_data != null && s.rfdev.dev_priv_data instanceof RFLightState){
            RFLightState rfstate = (RFLightState) s.rfdev.dev_priv_data;
            light_type = rfstate.lamp_type;
        }
        return light_type;
    }

    /**
     * Returns the slave's RFLightState, or null when s or its data is missing or of another type;
     * devInfo is not read.
     */
    private RFLightState getRFligthState(DevInfo devInfo, Slave s){
        if(s != null && s.rfdev != null && s.rfdev.dev_priv_data != null && s.rfdev.dev_priv_data instanceof RFLightState){
            return (RFLightState)s.rfdev.dev_priv_data;
        }
        return null;
    }

    /**
     * Returns the first group whose group_id equals di.group_id. It returns null when the
     * gateway's list is null, empty or has no match; di must be non-null once the list has
     * entries.
     */
    public static RFDevGroupInfo getGroup(DevInfo di) {
        RFDevGroupInfo g = null;
        RFDevGroupInfo[] gis = RFDevGwInfo.getRFGroupInfos(di);
        if (gis != null && gis.length > 0) {
            for(RFDevGroupInfo gi:gis) {
                if (di.group_id == gi.group_id) {
                    g = gi;
                    break;
                }
            }
        }
        return g;
    }
}
