/*
 * Defines a camera variant that keeps all of CameraDev's behavior, including the video control
 * page and fixed power state, and swaps in only its own list icon and big icon. Its group title,
 * upgrade tip and group support return the same values as CameraDev's.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

public class CameraNewDev extends CameraDev
{
    public CameraNewDev(int[] tmc, ArrayList<String> slave_mods) 
    {
        super(tmc,slave_mods);
    }

    public CameraNewDev(int[] tmc, int[][] tmc_key_seqlist, ArrayList<String> slave_mods) 
    {
        super(tmc,tmc_key_seqlist,slave_mods);
    }
    
    @Override
    public int getGroupTitleRid()
    {
        return R.string.slave_003;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.slave_camera_803;
    }

    @Override
    public int getUpgradeTipRid() 
    {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public boolean isSupportGroup()
    {
        return true;
    }

    @Override
    public int getDevBigIconNewRid()
    {
        return R.drawable.dev_icon_camera1;
    }
}
