/*
 * Keeps four per-device timer settings (a one-shot on time, a loop value, and loop on and off
 * times) as JSON in a file under the app's files directory. The constructor builds the path from
 * the device id, then either parses the existing file or falls back to the DEF_ values when the
 * file is missing or reads as empty. Getters and setters only touch the in-memory AlarmTimeData,
 * so nothing reaches disk until saveDataToFile overwrites the whole file. The KEY_ constants are
 * used both by the parser and by the JSONField annotations on write, so both directions use the
 * same JSON names.
 */
package com.galmevo.rf.soundlight;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class CommLocJsHelper {

    /** 定时：定时亮时间 */
    public static final int DEF_ONCE_ON_TIME = 5;
    /** 定时：循环定时 */
    public static final int DEF_LOOP_TIME = 0;
    /** 定时：循环亮时间 */
    public static final int DEF_LOOP_ON_TIME = 5;
    /** 定时：循环灭时间 */
    public static final int DEF_LOOP_OFF_TIME = 5;

    /**
     * Subdirectory of getFilesDir() that holds one settings file per device.
     */
    private static final String DEF_DIR_NAME = "rf_soundlight";

    /** 定时：定时亮时间 */
    private static final String KEY_ONCE_ON_TIME = "once_on_time";
    /** 定时：循环定时 */
    private static final String KEY_LOOP_TIME = "loop_time";
    /** 定时：循环亮时间 */
    private static final String KEY_LOOP_ON_TIME = "loop_on_time";
    /** 定时：循环灭时间 */
    private static final String KEY_LOOP_OFF_TIME = "loop_off_time";

    private File mFile = null;
    /**
     * Set in both constructor branches; the null checks in the accessors fall back to the DEF_
     * constants if it is ever null.
     */
    private AlarmTimeData mAlarmTimeData = null;

    public CommLocJsHelper(Context context, long devId) {
        File hisDir = new File(context.getFilesDir().getAbsoluteFile(), DEF_DIR_NAME);
        if (hisDir != null && !hisDir.exists()) {
            hisDir.mkdirs();
        }

        // One file per device, e.g. devId 42 gives rf_soundlight/alarm_time_42.
        mFile = new File(hisDir, "alarm_time_" + String.valueOf(devId));
        Log.Activity.d("DEBUG mHisFile = " + mFile);
        String jsonDataStr = null;
        if (mFile.exists()) {
            jsonDataStr = readHistoryItemStrFromFile();
        }

        // An empty string, whether from an empty file or a read that failed before any bytes
        // arrived, leads to a fresh default object rather than a parse.
        if (TextUtils.isEmpty(jsonDataStr)) {
            mAlarmTimeData = new AlarmTimeData();
        } else {
            parseJsonToObj(jsonDataStr);
        }
        
    }

    /**
     * Reads the file in 4096-byte chunks, decoding each chunk with the platform default charset.
     * Exceptions are only printed, so a failed read returns whatever was gathered so far, possibly
     * an empty string.
     */
    private String readHistoryItemStrFromFile() {
        StringBuilder builder = new StringBuilder();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mFile);
            byte[] temp = new byte[4096];
            int length = -1;
            while ((length = fis.read(temp)) != -1) {
                builder.append(new String(temp, 0, length));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * fastjson's getIntValue yields 0 for a missing key, so a key absent from the file loads as 0
     * rather than its DEF_ value, e.g. a missing once_on_time becomes 0, not 5.
     */
    private void parseJsonToObj(String jsonData) {
        JSONObject jsonObj = JSON.parseObject(jsonData);
        mAlarmTimeData = new AlarmTimeData();
        mAlarmTimeData.onceOnTime = jsonObj.getIntValue(KEY_ONCE_ON_TIME);
        mAlarmTimeData.loopTime   = jsonObj.getIntValue(KEY_LOOP_TIME);
        mAlarmTimeData.loopOnTime = jsonObj.getIntValue(KEY_LOOP_ON_TIME);
        mAlarmTimeData.loopOffTime= jsonObj.getIntValue(KEY_LOOP_OFF_TIME);
    }

    /**
     * 定时功能：设置默认： 定时亮时间
     */
    public void setOnceOnTime(int value) {
        if (mAlarmTimeData != null) {
            mAlarmTimeData.onceOnTime = value;
        }
    }

    /**
     * 定时功能：获取： 定时亮时间
     */
    public int getOnceOnTime() {
        return mAlarmTimeData != null ? mAlarmTimeData.onceOnTime : DEF_ONCE_ON_TIME;
    }

    /**
     * 定时功能：设置默认： 循环定时
     */
    public void setLoopTime(int value) {
        if (mAlarmTimeData != null) {
            mAlarmTimeData.loopTime = value;
        }
    }

    /**
     * 定时功能：获取： 循环定时
     */
    public int getLoopTime() {
        return mAlarmTimeData != null ? mAlarmTimeData.loopTime : DEF_LOOP_TIME;
    }

    /**
     * 定时功能：设置默认： 循环亮时间
     */
    public void setLoopOnTime(int value) {
        if (mAlarmTimeData != null) {
            mAlarmTimeData.loopOnTime = value;
        }
    }

    /**
     * 定时功能：获取： 循环亮时间
     */
    public int getLoopOnTime() {
        return mAlarmTimeData != null ? mAlarmTimeData.loopOnTime : DEF_LOOP_ON_TIME;
    }

    /**
     * 定时功能：设置默认： 循环定时灭时间
     */
    public void setLoopOffTime(int value) {
        if (mAlarmTimeData != null) {
            mAlarmTimeData.loopOffTime = value;
        }
    }

    /**
     * 定时功能：获取： 循环灭时间
     */
    public int getLoopOffTime() {
        return mAlarmTimeData != null ? mAlarmTimeData.loopOffTime : DEF_LOOP_OFF_TIME;
    }

    /**
     * 保存设置的参数值
     */
    public boolean saveDataToFile() {
        // Stays false unless write and flush both finish without an exception; a failure while
        // closing is printed but does not change the result.
        boolean isSuccess = false;

        String jsonStr = JSON.toJSONString(mAlarmTimeData);
        FileOutputStream fos = null;
        try {
            // Opened without append, so each save replaces the previous contents entirely.
            fos = new FileOutputStream(mFile);
            fos.write(jsonStr.getBytes());
            fos.flush();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isSuccess;
    }

    /**
     * Serialized by fastjson under the annotated KEY_ names, which match what parseJsonToObj reads
     * back. The constructor fills in the DEF_ values, so a fresh instance equals the defaults.
     */
    class AlarmTimeData implements Serializable {

        private static final long serialVersionUID = 1L;

        @JSONField(name = KEY_ONCE_ON_TIME)
        public int onceOnTime;
        @JSONField(name = KEY_LOOP_TIME)
        public int loopTime;
        @JSONField(name = KEY_LOOP_ON_TIME)
        public int loopOnTime;
        @JSONField(name = KEY_LOOP_OFF_TIME)
        public int loopOffTime;

        public AlarmTimeData() {
            onceOnTime = DEF_ONCE_ON_TIME;
            loopTime   = DEF_LOOP_TIME;
            loopOnTime = DEF_LOOP_ON_TIME;
            loopOffTime= DEF_LOOP_OFF_TIME;
        }
    }
}
