/*
 * Remembers each device's RF lamp type in private preferences under "key_" plus the serial number,
 * so a state that arrives without a type can have it restored.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.ixnezo.clib.RFLightState;
import com.galmevo.airplug.CLibApplication;

/***
 * 缓存设备序列号和射频灯灯类型
 */
public class RFLightUtils {

    private static final String PREF_RF_LIGHT_UTILS = "com.dev.rf.light";
    private static final String PREF_RF_KEY = "key_";

    private SharedPreferences pref;
    private static RFLightUtils instance;

    private RFLightUtils(Context context) {
        pref = context.getSharedPreferences(PREF_RF_LIGHT_UTILS, Context.MODE_PRIVATE);
    }

    /**
     * Created lazily on first use from the application context.
     */
    public static RFLightUtils getInstance() {
        if (instance == null) {
            instance = new RFLightUtils(CLibApplication.getAppContext());
        }
        return instance;
    }

    public void setRFLight(long sn, @NonNull RFLightState state) {

        // A lamp_type of 0 means "unknown", which is also what getIntValue returns when nothing is
        // stored. It is filled from storage, and resetValues runs only if a stored type was found;
        // any nonzero type is saved for next time.
        if (state.lamp_type == 0) {
            state.lamp_type = getIntValue(sn);
            if (state.lamp_type != 0)
                state.resetValues();
        } else {
            setIntValue(sn, state.lamp_type);
        }
    }

    public boolean setIntValue(long sn, int value) {

        // commit writes synchronously and returns whether the write succeeded.
        return pref.edit().putInt(PREF_RF_KEY + sn, value).commit();
    }

    /**
     *
     * @return The value stored in the preferences. Defaults to 0.
     */
    public int getIntValue(long sn) {

        return pref.getInt(PREF_RF_KEY +sn, 0);
    }
}
