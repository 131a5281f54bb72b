/*
 * Turns one RF device history record into display text. getHistoryDesc picks its path from the
 * device type the caller passes in, not from anything stored in the record. Detector devices get a
 * fixed string, and formaldehyde and sound-light devices go to their own helpers. All other device
 * types run through one switch on type, where the meaning of value, ex_type and ex_value depends
 * on that type and device. Equality and hashing use only index, timestamp and type.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.Locale;

public class RfCommHistoryItem extends CommDevHisItem {
    private static final long serialVersionUID = 1L;

    /**
     * The DEVICE_TYPE_* codes are not stored in the record; callers pass one as dev_type to
     * getHistoryDesc.
     */
    public static final int DEVICE_TYPE_MAGNET_DOORLOCK = 0x01;
    public static final int DEVICE_TYPE_SECURITY = 0x02;
    public static final int DEVICE_TYPE_DETECTED = 0x03;
    public static final int DEVICE_TYPE_CH2O = 0x04;  // 射频甲醛
    public static final int DEVICE_TYPE_SOUNDLIGHYT = 0x05;  // 射频音浪灯

    public static final byte TYPE_DOOR_ONOFF   = 0x00;

    //智能门锁
    public static final byte TYPE_FORCE_DOOR        = 0x01;
    public static final byte TYPE_FORCE_LOCK        = 0x02;
    public static final byte TYPE_LOW_POWER         = 0x03;
    public static final byte TYPE_LOCK_ONOFF        = 0x04;
    public static final byte TYPE_HTL_LOCK_ONOFF    = 0x05;
    public static final byte TYPE_DOOR_UNLOCK       = 0x06;

    public static final byte TYPE_PWD_ERROR         = 0x07;
    public static final byte TYPE_HIJACK            = 0x08;    // 锁被劫持
    public static final byte TYPE_MECHANICAL        = 0x09;    // 锁机械故障
    public static final byte TYPE_FINGER_ERROR      = 0x0A;    // 指纹验证失败
    public static final byte TYPE_CARD_ERROR        = 0x0B;    // 卡验证失败

    //围栏开关值
    public static final byte VALUE_FALSE            = 0;
    public static final byte VALUE_TRUE             = 1;

    //智能门铃
    public static final byte TYPE_YT_INBREAK        = 5;
    public static final byte TYPE_YT_DOORBELL       = 6;
    public static final byte VALUE_YT_PWD_ERROR     = 14;
    public static final byte VALUE_YT_FINGER_ERROR  = 17;
    public static final byte VALUE_YT_CARD_ERROR    = 10;

    //智能甲醛仪
    public static final byte TYPE_CH2O_EXCEED       = 0x07;
    /**
     * This code and TYPE_CH2O_EXCEED share values with TYPE_HIJACK and TYPE_PWD_ERROR, so
     * formaldehyde devices must be routed to getCh2oHistoryDesc before the shared switch reads the
     * type.
     */
    public static final byte TYPE_CH2O_SAFE         = 0x08;
    public static final byte TYPE_CH2O_AVG_DENSITY  = 0x10;

    //检测仪电池电量
    public static final byte EX_TYPE_POWER_LOW      = 0x01;
    public static final byte EX_TYPE_POWER_EMPTY    = 0x02;

    //锁开锁类型
    public static final byte EX_TYPE_LOCK_APP       = 0x01;
    public static final byte EX_TYPE_LOCK_REMOTER   = 0x02;
    public static final byte EX_TYPE_LOCK_MANUAL    = 0x03;
    public static final byte EX_TYPE_LOCK_WIFI      = 0x04;
    public static final byte EX_TYPE_LOCK_SYSTEM    = 0x05;

    public byte type;//历史的类型
    public byte value;//根据类型对应的值
    public byte ex_type;   //预留的扩展类型
    public byte ex_value;   //预留的扩展值

    /**
     * Returns null for a null item. Otherwise context is used for every lookup, so it must be
     * non-null. Combinations that match no inner branch yield an empty string rather than the
     * unknown text, for example TYPE_DOOR_ONOFF with a value other than 0 or 1, or
     * TYPE_FORCE_LOCK.
     */
    public static final String getHistoryDesc(Context context, RfCommHistoryItem item, byte dev_type) {
        String result = null;
        String str = null;
        if (item == null) {
            return result;
        }
        StringBuilder builder = new StringBuilder();
        // Detector devices get the same alarm text whatever the record holds.
        if(dev_type == DEVICE_TYPE_DETECTED) {
            result = context.getString(R.string.rf_alarm_info_body);
        } else if (dev_type == DEVICE_TYPE_CH2O) {
            result = getCh2oHistoryDesc(context, item);
        } else if (dev_type == DEVICE_TYPE_SOUNDLIGHYT) {
            result = getSoundLightHistoryDesc(context, item);
        } else {
            // Magnet door-lock, security and every other unrouted device type share this switch; a
            // case with no branch for the given dev_type appends nothing.
            switch (item.type) {
                case TYPE_DOOR_ONOFF:
                    if (dev_type == DEVICE_TYPE_MAGNET_DOORLOCK) {
                        if (item.value == VALUE_TRUE) {
                            builder.append(context.getString(R.string.guard_desp_on));
                        } else if (item.value == VALUE_FALSE) {
                            builder.append(context.getString(R.string.guard_desp_off));
                        }
                    } else if (dev_type == DEVICE_TYPE_SECURITY) {
                        if (item.value == VALUE_TRUE) {
                            builder.append(context.getString(R.string.guard_desp_alarm));
                        } else if (item.value == VALUE_FALSE) {
                            builder.append(context.getString(R.string.guard_desp_safe));
                        }
                    }
                    break;
                case TYPE_FORCE_DOOR:
                    if (dev_type == DEVICE_TYPE_MAGNET_DOORLOCK) {
                        builder.append(context.getString(R.string.guard_desp_nonnormal_vibrate2));
                    } else if (dev_type == DEVICE_TYPE_SECURITY) {
                        if (item.value == VALUE_TRUE) {
                            builder.append(context.getString(R.string.guard_desp_pause));
                        } else if (item.value == VALUE_FALSE) {
                            builder.append(context.getString(R.string.guard_desp_pause_canel));
                        }
                    }
                    break;
                case TYPE_FORCE_LOCK:
                    break;
                case TYPE_LOW_POWER:
                    // For security devices, value 1 means low and any other value means normal.
                    // All other device types ignore value and read ex_type, with ex_value filled
                    // into the battery text. An ex_type other than 1 or 2 falls back to a generic
                    // low-battery line.
                    if (dev_type == DEVICE_TYPE_SECURITY) {
                        if (item.value == VALUE_TRUE) {
                            builder.append(context.getString(R.string.guard_desp_low_power));
                        } else {
                            builder.append(context.getString(R.string.guard_desp_normal_power));
                        }
                    } else {
                        if (item.ex_type == EX_TYPE_POWER_LOW) {
                            builder.append(String.format(context.getString(R.string.guard_desp_lower_battery), item.ex_value));
                        } else if (item.ex_type == EX_TYPE_POWER_EMPTY) {
                            builder.append(String.format(context.getString(R.string.guard_desp_low_battery), item.ex_value));
                        } else {
                            builder.append(context.getString(R.string.guard_comm_desp_low_battery));
                        }
                    }
                    break;
                case TYPE_LOCK_ONOFF:
                    // Builds source then state. The source prefix comes from ex_type, with nothing
                    // for an unknown ex_type. The state is open for value 1 and closed for any
                    // other value. The remote branch appends ex_value as a signed byte, so 0xC8
                    // prints as -56.
                    if (dev_type == DEVICE_TYPE_MAGNET_DOORLOCK) {
                        if (item.ex_type == EX_TYPE_LOCK_APP) {
                            builder.append(context.getString(R.string.guard_desp_app));
                        } else if (item.ex_type == EX_TYPE_LOCK_REMOTER) {
                            builder.append(context.getString(R.string.guard_desp_remote) + item.ex_value).append(" ");
                        } else if (item.ex_type == EX_TYPE_LOCK_MANUAL) {
                            builder.append(context.getString(R.string.guard_desp_physical));
                        } else if (item.ex_type == EX_TYPE_LOCK_SYSTEM) {
                            builder.append(context.getString(R.string.guard_desp_system));
                        } else if (item.ex_type == EX_TYPE_LOCK_WIFI) {
                            builder.append(context.getString(R.string.guard_desp_wifi));
                        }
                        if (item.value == VALUE_TRUE) {
                            builder.append(context.getString(R.string.guard_desp_lock_open));
                        } else {
                            builder.append(context.getString(R.string.guard_desp_lock_close));
                        }
                    } else if (dev_type == DEVICE_TYPE_SECURITY) {
                        builder.append(context.getString(R.string.slave_rf_alarminfo_alarm));
                    } else {
                        builder.append(context.getString(R.string.rf_alarminfo_unknow));
                    }
                    break;
                case TYPE_HTL_LOCK_ONOFF:
                    // Rebuilds a 16-bit code with value as the high byte and ex_value as the low
                    // byte. The masks stop sign extension: value 0x12 and ex_value (byte)0xF0 give
                    // 0x12F0, while an unmasked ex_value would be -16 and set every high bit.
                    // getLockDesc must return non-null here, because replace is called on its
                    // result directly.
                    short orgDesc = (short) ((item.value << 8 & 0xFF00) | (item.ex_value & 0xFF));
                    str = HtlHelper.getLockDesc(context, orgDesc);
                    builder.append(str.replace("开锁", ""))
                            .append(" ").append(context.getString(R.string.gatelock_open));
                    break;
                case TYPE_DOOR_UNLOCK:
                    builder.append(context.getString(R.string.not_lock_alarm));
                    break;
                case TYPE_PWD_ERROR:
                    builder.append(context.getString(R.string.error_pwd_alarm));
                    break;
                case TYPE_HIJACK:
                    builder.append(context.getString(R.string.rob_alarm));
                    break;
                case TYPE_MECHANICAL:
                    builder.append(context.getString(R.string.mechanical_lock_alarm));
                    break;
                case TYPE_FINGER_ERROR:
                    builder.append(context.getString(R.string.error_finger_alarm));
                    break;
                case TYPE_CARD_ERROR:
                    builder.append(context.getString(R.string.error_card_alarm));
                    break;
                // Type codes above 0x0B, such as 0x10, and negative codes fall here.
                default:
                    builder.append(context.getString(R.string.rf_alarminfo_unknow));
                    break;
            }
            result = builder.toString();
        }
        return result;
    }

    /**
     * Maps formaldehyde records to text: safe, exceeded, and low or normal power, with any other
     * type shown as a generic alarm line. Only the exceeded case reads both data bytes.
     */
    private static String getCh2oHistoryDesc(Context context, RfCommHistoryItem item) {
        String ret = null;
        int ch2o_dens = 0;
        context.getString(R.string.guard_title_alarm);  // 返回值未使用
        switch (item.type) {
            case TYPE_CH2O_SAFE:
                ret = context.getString(R.string.hcho_history_desc_normal);
                break;

            case TYPE_CH2O_EXCEED:
                // Byte order is the reverse of the lock-code case: ex_value is the high byte and
                // value the low byte, so ex_value 0x01 and value 0x2C give 0x012C = 300. The low
                // mask keeps a negative value byte such as (byte)0x90 from filling the upper bits.
                ch2o_dens = ((item.ex_value << 8) & 0xff00) | (item.value & 0xff);
                String dens = RFCh2oStat.getDensityMgPerStere(ch2o_dens);
                String desc = context.getString(R.string.hcho_history_desc_alrm);
                // Formats with the default Locale passed explicitly.
                ret = String.format(Locale.getDefault(), desc, dens);
                break;

            case TYPE_LOW_POWER:
                ret = item.value == VALUE_TRUE ? context.getString(R.string.guard_desp_low_power)
                        : context.getString(R.string.guard_desp_normal_power);
                break;

            default:
                ret = context.getString(R.string.guard_desp_alarm);
        }
        return ret;
    }

    /**
     * 音浪灯历史描述
     */
    private static String getSoundLightHistoryDesc(Context context, RfCommHistoryItem item) {
        String ret = null;
        String[] triggers = context.getResources().getStringArray(R.array.rf_soundlight_his_trigger);
        context.getString(R.string.guard_title_alarm);  // 返回值未使用
        switch (item.type) {
            case 1:
                String trigger = "";
                // A negative or too-large ex_value leaves the trigger empty instead of throwing
                // ArrayIndexOutOfBoundsException; with three triggers, ex_value 3 or -1 gives "".
                if (item.ex_value >= 0 && triggers.length > item.ex_value) {
                    trigger = triggers[item.ex_value];
                }
                // Outside Chinese, a space separates the trigger from the following text; Chinese
                // text is joined directly.
                if (!Config.getInstance().languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                    trigger += " ";
                }
                // value 0 means off and any non-zero value means on.
                ret = item.value == 0 ? trigger + context.getString(R.string.rf_soundlight_his_alarm_off)
                        : trigger + context.getString(R.string.rf_soundlight_his_alarm_on);
                break;

            case 2:
                ret = item.value == 0 ? context.getString(R.string.rf_soundlight_his_light_off)
                        : context.getString(R.string.rf_soundlight_his_light_on);
                break;

            default:
                ret = context.getString(R.string.guard_desp_alarm);
                break;
        }
        return ret;
    }


    /**
     * Hashes the same three fields that equals compares, so equal items share a hash. value and
     * the ex fields are left out, so records that differ only there compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + index;
        result = prime * result + timestamp;
        result = prime * result + type;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a plain
        // RfCommHistoryItem.
        if (getClass() != obj.getClass())
            return false;
        RfCommHistoryItem other = (RfCommHistoryItem) obj;
        if (index != other.index)
            return false;
        if (timestamp != other.timestamp)
            return false;
        if (type != other.type)
            return false;
        return true;
    }


    @Override
    public String toString() {
        return "RfCommHistoryItem [index=" + index + ", type=" + type
                + ", value=" + value + ", ex_type=" + ex_type + ", ex_value="
                + ex_value + ", timestamp=" + timestamp + ", valid=" + valid
                + "]";
    }





}
