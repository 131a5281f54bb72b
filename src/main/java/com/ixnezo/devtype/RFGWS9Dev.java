/*
 * Adds group support and gateway icons to RFGWDev, and turns a DevErrItem's err_type into a
 * localized alarm message about network or power going off or coming back.
 */
package com.ixnezo.devtype;

import android.content.Context;

import com.ixnezo.clib.DevErrItem;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFGWS9Dev extends RFGWDev {


    /**
     * The four codes run on from 10: network off 10, network on 11, power off 12, power on 13.
     */
    private static final int TYPE_ERR_NETWORK_DISABLE = 10;
    private static final int TYPE_ERR_NETWORK_ENABLE  = TYPE_ERR_NETWORK_DISABLE + 1;
    private static final int TYPE_ERR_POWER_DISABLE   = TYPE_ERR_NETWORK_DISABLE + 2;
    private static final int TYPE_ERR_POWER_ENABLE    = TYPE_ERR_NETWORK_DISABLE + 3;



    public RFGWS9Dev(int[] dev_type_array, int[][] dev_typeex_array, ArrayList<String> desp_strings)
    {
        super(dev_type_array, dev_typeex_array, desp_strings);
    }

    @Override
    public boolean isSupportGroup() { return true;}

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_gw_s3;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_s3;
    }

    @Override
    public int getDevBigIconNewRid(){
        return R.drawable.dev_icon_gws31;
    }


    /**
     * Each code appends exactly one string. A null context or item, or any err_type outside 10 to
     * 13, yields an empty string rather than null.
     */
    @Override
    public String getDevCommAlarmMsg(Context context, DevErrItem item){
        StringBuffer sb = new StringBuffer();
        if(context != null && item != null){
            switch (item.err_type){
                case TYPE_ERR_NETWORK_DISABLE:
                    sb.append(context.getString(R.string.gw_vase_alarm_network_disable));
                    break;
                case TYPE_ERR_NETWORK_ENABLE:
                    sb.append(context.getString(R.string.gw_vase_alarm_network_enable));
                    break;
                case TYPE_ERR_POWER_DISABLE:
                    sb.append(context.getString(R.string.gw_vase_alarm_power_disable));
                    break;
                case TYPE_ERR_POWER_ENABLE:
                    sb.append(context.getString(R.string.gw_vase_alarm_power_enable));
                    break;
                default:
                    break;
            }
        }
        return sb.toString();
    }
}
