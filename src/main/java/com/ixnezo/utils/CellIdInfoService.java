/*
 * Reads the serving cell id at a fixed rate and reports it to the native library, using only
 * static state. startCellIfNecessary waits 20 seconds and then starts tracking if UserManager
 * reports a smart device. startCellTrackService creates a Timer that posts an empty message to
 * mHandler every 3 seconds. The handler reads the id and passes it to CLib.ClLbsMarkBase.
 * stopCellTrackService cancels the timer so that a later start can create a new one.
 */
package com.ixnezo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.ixnezo.clib.CLib;
import com.ixnezo.common.UserManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class CellIdInfoService implements Serializable {

    private static Timer mTimer = null;
    private static final int TIME = 1000 * 3;
    private static int netWorkType = 0;
    private static final long serialVersionUID = 5481154371450408380L;
    /**
     * Size of the array passed to CLib.ClLbsMarkBase. Only the first slot is ever filled.
     */
    private static final int MAX_BASE_CNT = 8;
    static Context context;

    private static final SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

    /**
     * Returns the GSM cell id or the CDMA base station id, and 0 when there is no location or it
     * is of another type. The static context must already be set by one of the start methods.
     */
    public static int getCellInfo() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            CellLocation cellLocation = tm.getCellLocation();

            if (tm != null && cellLocation != null) {
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gsmLocation = (GsmCellLocation) cellLocation;
                    return gsmLocation.getCid();
                } else if (cellLocation instanceof CdmaCellLocation) {
                    CdmaCellLocation cdmaLocation = (CdmaCellLocation) cellLocation;
                    return cdmaLocation.getBaseStationId();
                }

            }
        }
        return 0;
    }


     /**
      * The no-argument Handler binds to the looper of the thread that loads this class, so
      * handleMessage runs there rather than on the Timer thread.
      */
     static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int baseId[] = new int[MAX_BASE_CNT];
            int tmp = CellIdInfoService.getCellInfo();
            // Non-positive ids, including the 0 returned when no location is available, are not
            // reported. A count of 1 tells the library that only baseId[0] holds data.
            if (tmp > 0) {
                baseId[0] = tmp;
                CLib.ClLbsMarkBase(1, baseId);
            }
            super.handleMessage(msg);
        }
    };

    public static String getCurrentDateStr() {
        Date d = new Date();
        return df.format(d);
    }

    public static int getLineNumber() {
        // Index 2 skips getStackTrace and this method, so the value returned belongs to the
        // caller.
        return Thread.currentThread().getStackTrace()[2].getLineNumber();
    }

    public static String getFileName() {
        return Thread.currentThread().getStackTrace()[2].getFileName();
    }


    /**
     * First run is immediate, then every 3000 ms. mTimer must be non-null, which
     * startCellTrackService ensures before calling this.
     */
    public static void timerTask() {
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }, 0, TIME);
    }


    public static void startCellTrackService(Context context) {
        CellIdInfoService.context = context.getApplicationContext();
        // Repeated starts reuse the existing timer rather than adding another one.
        if (mTimer == null) {
            mTimer = new Timer();
            timerTask();
        }
    }


    public static void stopCellTrackService() {
        if (mTimer != null) {
            mTimer.cancel();
            // A cancelled Timer cannot be scheduled again, so clearing the field lets the next
            // start create a new one.
            mTimer = null;
        }
    }

    public static void startCellIfNecessary(Context context, final boolean isPhoneUser) {
        CellIdInfoService.context = context.getApplicationContext();

        // The check runs once, 20000 ms later. A new Handler needs a Looper on the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (UserManager.sharedUserManager().hasSmartDev(isPhoneUser)) {
                    CellIdInfoService.startCellTrackService(CellIdInfoService.context);
                }
            }
        }, 20000);
    }

}
