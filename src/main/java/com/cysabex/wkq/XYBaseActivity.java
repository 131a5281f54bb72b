/*
 * Base activity for screens that act on one device (handle) or on several (handleArr), as chosen
 * by oprType. refreshData picks the handle to use, then looks up the user and device. Phone users
 * go through CLib; other users go through UserManager and the user's master device. It then
 * fetches the XYWkq state and calls refreshUI, which subclasses override to redraw.
 */
package com.cysabex.wkq;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.XYWkq;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.BaseActivity;
import com.cysabex.wkq.dev.XYWkqDev;

public class XYBaseActivity extends BaseActivity
{
    public static final int OPR_SINGLE = 0;
    public static final int OPR_BATCH = 1;
    public int oprType = OPR_SINGLE;
    public int handle; // single handle
    public int[] handleArr;
    public XYWkq xywkq;
    protected UserInfo user;
    protected DevInfo dev;

    protected void refreshData()
    {
        int local_handle;
        if (oprType == OPR_SINGLE)
        {
            local_handle = handle;
        }
        else
        {
            // In batch mode the first handle stands for the whole set, and handleArr must be
            // non-null; an empty array falls back to handle 0.
            if (handleArr.length > 0)
            {
                local_handle = handleArr[0];
            }
            else
            {
                local_handle = 0;
            }
        }
        if (isPhoneUser)
        {
            user = CLib.UserLookup(local_handle);
            dev = CLib.DevLookup(local_handle);
        }
        else
        {
            user = UserManager.sharedUserManager().findUserByHandle(local_handle);
            if (user != null)
            {
                dev = user.getMasterDeviceInfo();
            }
        }

        // finish only schedules the activity to close, and this method keeps running. So refreshUI
        // can still run with a null user, dev or xywkq. On the UserManager path with no user
        // found, dev keeps whatever value it held before.
        if (dev == null || user == null)
        {
            this.finish();
        }
        xywkq = XYWkqDev.getXYWkq(isPhoneUser, local_handle);
        if (xywkq == null)
        {
            this.finish();
        }
        refreshUI();
    }

    protected void refreshUI()
    {
        
    }
}
