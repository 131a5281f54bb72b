/*
 * Marks this RF gateway type as groupable and gives it fixed list, new and big icons, inheriting
 * everything else from RFGWDev.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFGWS3Dev extends RFGWDev
{
    public RFGWS3Dev(int[] dev_type_array, ArrayList<String> desp_strings)
    {
        super(dev_type_array, desp_strings);
    }

    public RFGWS3Dev(int[] dev_type_array, int[][] dev_typeex_array, ArrayList<String> desp_strings)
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
     * True only for a device with sub_type 30 and ext_type 3; a null DevInfo gives false.
     */
    public static boolean isRFGWS3Dev(DevInfo devInfo)
    {
        boolean dev_match = false;
        if(devInfo != null) {
            dev_match = ( devInfo.sub_type == 30
            && devInfo.ext_type == 3 );
        }
        return dev_match;
    }
}
