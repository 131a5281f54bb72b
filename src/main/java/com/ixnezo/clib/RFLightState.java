/*
 * Holds the state of an RF lamp (power, RGB channels, brightness, colour-temperature value, mode
 * id and action) and sends it to devices through CLib native calls. The constructor and
 * resetValues set defaults, the setValues family and the night, layer and belt setters write
 * fields, and setLightState then sends this whole object. It goes either through the
 * remote-control path when advance-group data is present or to each given handle. Fields are
 * reused by lamp kind: layer lamps keep the layer in r and layer colour temperature in b, and
 * belts keep pause/flash in cold and speed in action. Getters map out-of-range values to defaults,
 * and equals compares only the fields that describe visible light state.
 */
package com.ixnezo.clib;

import android.graphics.Color;

import com.ixnezo.utils.MyUtils;

import java.util.List;

public class RFLightState {
    /**
     * Bit flags in flag: setDAStatus writes either USE_DA alone (1) or USE_DA|DATA (3), and
     * getDAStatus tests only the DATA bit.
     */
    public static final int LED_FLGAS_USE_DA = 1;
    public static final int LED_FLAGS_DATA = 2;
    public static final int LED_FLAGS_POWER_FAULT = 4;
    public static final int MIN_LIGHT_OFFSET = 1;
    /**
     * 上下层参数
     */
    public static final int WC_LAYER_UPPER = 1;
    public static final int WC_LAYER_LOWER = 2;
    public static final int WC_LAYER_DOUBLE = 3;
    /**
     * rgb灯带动作参数
     */
    public static final int RGB_BELT_PAUSE = 0;
    public static final int RGB_BELT_FLASH = 1;
    public static final int RGB_BELT_FADE = 2;
    public static final int RGB_BELT_STROBE = 3;
    public static final int BELT_MAX_SPEED = 255;

    /**
     * Lamp type codes read by isRGBType, isNotSupportRGBColor and getPageType.
     */
    public static final int LIGHT_TYPE_WC = 2;
    public static final int LIGHT_TYPE_WC_AND_RGB = 3;
    public static final int LIGHT_TYPE_SMART_SWITCH = 5;
    public static final int LIGHT_TYPE_C_ONLY = 6;
    public static final int LIGHT_TYPE_C_OR_RGB = 7;
    public static final int LIGHT_TYPE_RGB_ONLY = 8;
    public static final int LIGHT_TYPE_WC_LAYER = 4;
    public static final int LIGHT_TYPE_RGB_BELT = 9;
    public static final int LIGHT_TYPE_WC_WITH_RGB = 1;

    public static final int LED_UI_WC_UPPER = 8;
    public static final int LED_UI_WC_LOWER = 9;
    public static final int LED_UI_WC_DOUBLE = 10;
    public static final int LED_UI_RGB = 11;
    public static final int LED_UI_SMART_SWITCH = 12;
    public static final int LED_UI_POWER_SWITCH = 13;
    public static final int LED_UI_C_ONLY = 14;
    public static final int LED_UT_RGB_BELT = 15;

    public byte flag;
    /**
     * getRGBLight reports any value outside 1..100 as 100.
     */
    public int l;//rgb亮度
    public int r;
    public int g;
    public int b;
    /**
     * For belt lamps this holds RGB_BELT_PAUSE or RGB_BELT_FLASH instead of a colour temperature.
     */
    public int cold;//色温 0~100
    /**
     * Cold-light brightness for getColdLight, belt speed for the belt methods; 0 is read back as
     * 100 or 1 respectively.
     */
    public int action;
    public int modeId;

    public int ctrl_mode;

    public boolean is_support_rgb;
    public boolean is_support_color_temp;
    public boolean power;
    public int value;

    public int remote_count;
    /**
     * Scanned by isBigLight for the first advance key.
     */
    public RFLampRmtCtrlInfo[] r_info;

    /**
     * When both this and advanceHandles are non-null, setLightState switches to the remote-control
     * path; setAdvance copies these four fields together.
     */
    public RFLampRmtCtrlInfo advanceGroup;
    public List<Long> advanceSns;
    public List<Integer> advanceHandles;
    public int gwHandle;

    public int lamp_type;

    /**
     * isRGBMode treats ids 8, 9, 10 and 11 (and 0) as non-RGB modes.
     */
    public static final int RF_LIGHT_BRIGHT_MODEID = 10;
    public static final int RF_LIGHT_NIGHT_MODEID = 8;
    public static final int RF_NIGHT_MODE_VALUE = 1;
    public static final int RF_LIGHT_RGB_MODEID = 7;
    public static final int RF_LIGHT_WARM_MODEID = 11;
    public static final int RF_LIGHT_ZHONGXING_MODEID = 9;


    /**
     * isScenceModeId relies on these ids forming the contiguous ranges 1..6 and 65..71.
     */
    public static final int RF_LIGHT_MODEID_LIGHT = 1;//普通模式
    public static final int RF_LIGHT_MODEID_MOONLIGHT = 2;//夜灯模式
    public static final int RF_LIGHT_MODEID_READ = 3;//阅读模式
    public static final int RF_LIGHT_MODEID_COLD = 4;//冷光模式
    public static final int RF_LIGHT_MODEID_WARM = 5;//暖光模式
    public static final int RF_LIGHT_MODEID_CHARM = 6;//格调模式

    public static final int RF_LIGHT_MODEID_AUTO = 71;
    public static final int RF_LIGHT_MODEID_NEON = 70;
    public static final int RF_LIGHT_MODEID_TIME = 69;
    public static final int RF_LIGHT_MODEID_PROFUSION = 68;
    public static final int RF_LIGHT_MODEID_PART = 67;
    public static final int RF_LIGHT_MODEID_THINK = 66;
    public static final int RF_LIGHT_MODEID_COSPLA = 65;

    public static final int RF_LIGHT_MODEID_QICAI_AUTO = 90;
    public static final int RF_LIGHT_MODEID_QICAI_FADE = 89;
    public static final int RF_LIGHT_MODEID_RGB_FADE = 87;
    public static final int RF_LIGHT_MODEID_RGB_FLASH = 88;
    public static final int RF_LIGHT_MODEID_QICAI_STROBE = 86;
    public static final int RF_LIGHT_MODEID_QICAI_FLASH = 85;

    /**
     * Packed as 0xRRGGBB without alpha, unlike the opaque value getRGB returns.
     */
    public static final int RF_LIGHT_COLOR_READ = 0xFFCD40;//读书模式色温
    public static final int RF_LIGHT_COLOR_MOONLIGHT = 0x3949AB;//夜灯模式
    public static final int RF_LIGHT_COLOR_COLD = 0x1DE9B6;//冷光模式
    public static final int RF_LIGHT_COLOR_WARM = 0xF29311;//暖光模式
    public static final int RF_LIGHT_COLOR_CUTE = 0xF06292;
    public static final int RF_LIGHT_COLOR_BRIGHT = 0xffffff;//通用白光最亮模式


    public static final int RF_LIGHT_INIT_COLD_VALUE = 50;
    public static final int RF_LIGHT_COLD_NEUTER = 50;//中性光 0-100
    public static final int RF_LIGHT_COLD_WHITE = 100;//白光 0-100
    public static final int RF_LIGHT_COLD_WARM = 0;//暖光 0-100
    public static final int RF_LIGHT_COLD_MODE_LIGHT = 100;//模式中白光0-100
    public static final int RF_LIGHT_INIT_VALUE = 100;


    /**
     * lamp_type is not touched by resetValues, so a type of 0 stays and makes isDataInvalid true.
     */
    public RFLightState(int lamp_type) {
        this.lamp_type = lamp_type;
        resetValues();
    }

    /**
     * Assigns references, so both objects then share the same advanceSns and advanceHandles lists.
     */
    public void setAdvance(RFLightState rfLightState) {
        advanceGroup = rfLightState.advanceGroup;
        advanceSns = rfLightState.advanceSns;
        advanceHandles = rfLightState.advanceHandles;
        gwHandle = rfLightState.gwHandle;
    }

    /**
     * Defaults to full-brightness white, neutral cold 50, power on and mode 9, which isRGBMode
     * counts as non-RGB; flag, ctrl_mode and the advance fields are left as they are.
     */
    public void resetValues() {
        l = RF_LIGHT_INIT_VALUE;
        r = 255;
        g = 255;
        b =  255;
        cold = RF_LIGHT_INIT_COLD_VALUE;
        action = 100;
        power = true;
        modeId = 9;
    }

    public void setDAStatus(boolean da_status) {
        // Example: true stores 3, false stores 1; the USE_DA bit is set either way.
        flag = (byte) (da_status ? (LED_FLGAS_USE_DA | LED_FLAGS_DATA) : LED_FLGAS_USE_DA);
    }

    public boolean getDAStatus() {
        return (flag & LED_FLAGS_DATA) == (LED_FLAGS_DATA);
    }

    /**
     * The first argument is a packed colour, not just red, and the mode id is fixed to
     * RF_LIGHT_RGB_MODEID (7).
     */
    public void setValues(int r, int rl, int c, int action) {
        setValues(r, rl, c, RF_LIGHT_RGB_MODEID, action);
    }

    /**
     * Only a WC_AND_RGB lamp with bNight keeps the given colour and brightness; every other case
     * sends colour 0 and brightness 0, so r, g and b all become 0.
     */
    public void setNightMode(int color, int light, boolean bNight) {
        int lightValue = 0;
        if (lamp_type == LIGHT_TYPE_WC_AND_RGB && bNight) {
            lightValue = light;
        } else {
            color = 0;
        }
        setValues(color, lightValue, RF_LIGHT_COLD_NEUTER, RF_LIGHT_NIGHT_MODEID, RF_NIGHT_MODE_VALUE);
        this.power = true;
    }
    /**
     * Example: value 2 gives b=50, l=1, cold=0, action=0; any value other than 1 or 2 takes the
     * double-layer settings while r keeps the raw value, which getLayerMode later reads as upper.
     */
    public void setLayerNightMode(int value) {
        r = value;//1/2/3 上层/下层/上下层
        modeId = RF_LIGHT_NIGHT_MODEID;
        power = true;
        if(r == WC_LAYER_UPPER) {
            b = 0;
            l = 0;
            cold = 50;
            action = 1;
        }else if(r == WC_LAYER_LOWER){
            b = 50;
            l = 1;
            cold = 0;
            action = 0;
        }else {
            b = 50;
            l = 1;
            cold = 50;
            action = 1;
        }
    }
    /**
     * Leaves g, modeId and power unchanged.
     */
    public void setLayerValues(int r, int c, int action, int b, int rl) {
        this.r = r;
        this.cold = c;
        this.action = action;
        this.b = b;
        this.l = rl;
    }
    /**
     * Alpha in the packed colour is dropped by setRGB; mode and action are written after the
     * colour.
     */
    public void setValues(int r, int rl, int c, int modeId, int action) {
        setRGB(r);
        this.l = rl;
        this.cold = c;
        this.modeId = modeId;
        this.action = action;
    }

    /**
     * The advance path ignores sub_handles and masks key_id to its low two bits (0..3). Only a
     * single handle returns the native result; with several handles each is routed by
     * MyUtils.isSlaveHandle, their results are discarded and 0 is returned; an empty array sends
     * nothing.
     */
    public int setLightState(int... sub_handles) {
        int ret = 0;
        if (isAdvLight()) {
            ret = CLib.ClRFLampRmtCtrl(gwHandle, advanceGroup.remote_id, (byte) (advanceGroup.key_id & 3), this);
        } else {
            if (sub_handles != null && sub_handles.length == 1) {
                ret = CLib.ClRFLightState(sub_handles[0], this);
            }else {
                for (int tmp_handle : sub_handles) {
                    if (MyUtils.isSlaveHandle(tmp_handle)) {
                        CLib.ClRFLightState(tmp_handle, this);
                    } else {
                        CLib.ClYinsuLampCtrl(tmp_handle, this);
                    }
                }
            }
        }
        return ret;
    }

    public void setRGB(int color) {
        r = Color.red(color);
        g = Color.green(color);
        b = Color.blue(color);
    }

    /**
     * Color.rgb makes the result opaque, so after setRGB(0xFFCD40) this returns 0xFFFFCD40, not
     * the constant's value.
     */
    public int getRGB() {
        return Color.rgb(r, g, b);
    }

    public int getCold() {
        return cold;
    }
    public int getRGBLight() {
        // Example: l=0 or l=150 gives 100, l=40 gives 40.
        return (l > 0 && l <= 100) ? l : 100;
    }

    public int getColdLight() {
        // Only 0 is replaced by 100; any other value, including a negative one, passes through.
        return (action == 0) ? 100 :action;
    }
    public int getLayerCold() {
        return b;
    }

    public int getLayerColdLight() {
        return getRGBLight();
    }
    /**
     * With action1 of 255 the lamp brightness is used instead: l=0 gives 100, l>=1 gives l, and a
     * negative l falls back to 1; any other action1 is returned as is, e.g. 60 gives 60.
     */
    public int getLightValues(int action1) {
        int ret = 1;
        if (action1 == 255) {
            if (l == 0) {
                ret = 100;
            } else if (l >= 1) {
                ret = l;
            }
        } else {
            ret = action1;
        }
        return ret;
    }
    public int getLayerMode() {
        // Any r outside 1..3, such as the 0 left by cleanLightStatus, is reported as the upper
        // layer.
        return (r <= WC_LAYER_DOUBLE && r >= WC_LAYER_UPPER) ?  r: WC_LAYER_UPPER;
    }

    /**
     * power, cold and modeId are kept; the zeroed brightness and action later read back as 100
     * through getRGBLight and getColdLight.
     */
    public void cleanLightStatus() {
        r = 0;
        g = 0;
        b = 0;
        l = 0; //灯的亮度
        action = 0;
    }

    public boolean isDataInvalid() {
        return (this.lamp_type == 0);
    }


    /**
     * Tests the argument, not this lamp's lamp_type; true for types 2, 4, 5 and 6.
     */
    public boolean isNotSupportRGBColor(int type) {
        if (type == LIGHT_TYPE_WC || type == LIGHT_TYPE_WC_LAYER || type == LIGHT_TYPE_SMART_SWITCH  || type == LIGHT_TYPE_C_ONLY) {
            return true;
        } else {
            return false;
        }
    }



    /**
     * 判断灯当前是否处于rgb模式
     */
    public boolean isRGBMode(){
        if(modeId == RF_LIGHT_BRIGHT_MODEID || modeId == RF_LIGHT_NIGHT_MODEID || modeId == RF_LIGHT_ZHONGXING_MODEID  || modeId == RF_LIGHT_WARM_MODEID || modeId == 0){
            return false;
        }
        return true;
    }

    public boolean isStaticRGBMode(){
        // Since isRGBMode already rejects 8..11, this is true only for mode ids 1 to 7.
        if(isRGBMode() && ((modeId >= RF_LIGHT_MODEID_LIGHT &&  modeId <= RF_LIGHT_WARM_MODEID) || modeId == RF_LIGHT_RGB_MODEID)){
            return true;
        }
        return false;

    }

    public boolean isRGBType() {
        // True for types 1, 3, 7, 8 and 9.
        if(lamp_type == LIGHT_TYPE_WC_AND_RGB || lamp_type == LIGHT_TYPE_WC_WITH_RGB  || lamp_type == LIGHT_TYPE_RGB_BELT|| lamp_type == LIGHT_TYPE_C_OR_RGB || lamp_type == LIGHT_TYPE_RGB_ONLY)
        {
            return true;
        }
        return false;
    }

    public boolean isBeltPaused() {
        // Only 0 counts as paused, so fade or strobe values also read as running.
        return cold == RGB_BELT_PAUSE;
    }

    public void setBeltPaused(boolean paused) {
        cold = paused ? RGB_BELT_PAUSE : RGB_BELT_FLASH;
    }
    public void setBeltSpeed(int value) {
        // A speed of 0 is stored as 1, and getBeltSpeed maps a stored 0 to 1 as well.
        action = value == 0 ? 1 : value;
    }

    public int getBeltSpeed() {
        return (action == 0 ) ? 1 :action;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("power=").append(power).append(",r=").append(r).append(",g=").append(g).append(",b=").append(b)
                .append(",rgb_l=").append(l).append(",c=").append(cold).append(",c_l=").append(action)
                .append(",m_id=").append(modeId).append(",lamp_type=").append(lamp_type);
        return sb.toString();
    }


    /**
     * Returns the first remote entry whose isAdvanceKey is true, or null when r_info is null,
     * empty or has no such entry.
     */
    public RFLampRmtCtrlInfo isBigLight() {
        if (r_info != null && r_info.length > 0) {
            for (RFLampRmtCtrlInfo info : r_info) {
                if (info.isAdvanceKey()) {
                    return info;
                }
            }
        }
        return null;
    }

    public boolean isAdvLight() {
        // gwHandle is not checked; a handle of 0 still selects the remote-control path.
        return (advanceGroup != null && advanceHandles != null);
    }

    /**
     * Unboxes the list into a new array; returns null when the list is null.
     */
    public int[] getAdvHandles() {
        int[] advHandles = null;
        if (advanceHandles != null) {
            advHandles = new int[advanceHandles.size()];
            for (int i = 0; i < advHandles.length; i++) {
                advHandles[i] = advanceHandles.get(i);
            }
        }
        return advHandles;
    }

    public int getPageType() {
        return getPageType(lamp_type);
    }

    public boolean isScenceModeId(){
        return (modeId >= RF_LIGHT_MODEID_LIGHT && modeId <= RF_LIGHT_MODEID_CHARM) || (modeId >= RF_LIGHT_MODEID_COSPLA && modeId <= RF_LIGHT_MODEID_AUTO);
    }
    /**
     * Types without a case, including 1 (WC_WITH_RGB) and 3 (WC_AND_RGB), fall to page type 3.
     */
    public static int getPageType(int lampType) {
        switch (lampType) {
            case RFLightState.LIGHT_TYPE_WC:
                return 2;
            case RFLightState.LIGHT_TYPE_WC_LAYER:
                return 12;
            case RFLightState.LIGHT_TYPE_SMART_SWITCH:
                return 16;
            case RFLightState.LIGHT_TYPE_C_ONLY:
                return 32;
            case RFLightState.LIGHT_TYPE_C_OR_RGB:
                return 33;
            case RFLightState.LIGHT_TYPE_RGB_ONLY:
                return 1;
            case RFLightState.LIGHT_TYPE_RGB_BELT:
                return 64;
            default:
                return 3;

        }
    }


    /**
     * Returns the slave's private data only when it is an RFLightState, otherwise null.
     */
    public static RFLightState getRFLightStateBySlave(Slave slave) {
        RFLightState rfLightState = null;
        if (slave != null && slave.rfdev.dev_priv_data != null && slave.rfdev.dev_priv_data instanceof RFLightState) {
            rfLightState = (RFLightState) slave.rfdev.dev_priv_data;
        }
        return rfLightState;
    }

    @Override
    public boolean equals(Object o) {
        // flag, ctrl_mode, value and the remote and advance fields are not compared.
        if (o == null || o instanceof RFLightState == false) {
            return false;
        } else {
            RFLightState info = (RFLightState) o;
            if (this == info) {
                return true;
            }
            // cold is part of the comparison, so a change only in colour temperature or belt
            // action counts as different.
            if (lamp_type != info.lamp_type || power != info.power || r != info.r || g != info.g || b != info.b
                    || l != info.l || cold != info.cold || action != info.action|| modeId != info.modeId) {
                return false;
            }
            return true;
        }

    }

    public boolean isLightBelt() {
        return lamp_type == LIGHT_TYPE_RGB_BELT;
    }

}
