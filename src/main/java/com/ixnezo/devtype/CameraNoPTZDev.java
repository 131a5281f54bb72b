/*
 * Defines a camera variant that inherits every CameraDev behavior, such as the video control page,
 * the communication-status color and the fixed power state.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

public class CameraNoPTZDev extends CameraDev
    {
        public CameraNoPTZDev(int[] tmc, ArrayList<String> slave_mods) 
        {
            super(tmc,slave_mods);
        }

        public CameraNoPTZDev(int[] tmc, int[][] tmc_key_seqlist, ArrayList<String> slave_mods) 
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
            // The list icon and the big icon below are the only resources that differ from
            // CameraDev; the other overrides repeat its values.
            return R.drawable.slave_camera_noptz;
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
            return R.drawable.dev_icon_camera_water1;
        }
    }
