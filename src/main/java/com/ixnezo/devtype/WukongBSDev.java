/*
 * Variant of WukongDev that reports no power-setting support and builds its own slide-action bit
 * set; every other behaviour is inherited.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;

import java.util.ArrayList;
import java.util.BitSet;

public class WukongBSDev extends WukongDev {

    public WukongBSDev(int[] cids, int[][] combinIds, ArrayList<String> model_names) {
        super(cids, combinIds, model_names);
    }

    @Override
    public boolean isSupportSetPower() {
        return false;
    }

    @Override
    public BitSet getSlideActions(DevInfo dev) {
        BitSet tmp = new BitSet();
        tmp.set(10);
        // Bit 10 is always set; bit 15 is added only when isSupportDel(dev) allows it.
        if (isSupportDel(dev)) {
            tmp.set(15);
        }

        return tmp;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }
}
