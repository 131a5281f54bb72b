/*
 * Models an air-conditioner plug on Android and drives it. Public fields hold the device's state:
 * power, mode, temperature, fan, timers, electricity statistics, learned keys and remote-control
 * data. Methods either read that state or pass commands to native CLib calls keyed by a device
 * handle. The ElecApi methods take an explicit devHandle, while the SaAir*, Ac* and similar
 * methods use the stored handle field. Power, mode, temperature, wind and direction commands go to
 * every handle in groupHandle when it is set. Timer and display helpers pick edit screens, timer
 * types and localized strings from the support flags and stored codes.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.AirPlugPeriodExtTimerEditActivity;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketAddTimerActivity;
import com.galmevo.eplug.JnbInterElecMonthActivity;

import java.util.Calendar;

/**
 * Implements ElecApi and TimerApi so that shared electricity and timer screens can read this
 * plug's statistics and timers through those interfaces.
 */
public class AirPlug implements ElecApi, TimerApi{

	/**
	 * Native device handle used by every instance method here that calls CLib without taking a
	 * handle argument.
	 */
	public int handle;
	public boolean onoff;
	public boolean is_support_switch_pan;//是否支持面板模式切换
    public int temp;
    public int mode;
    public int wind;
    public int wind_direct;
    public int room_temp;
    public int next_on_day;//下次定时开的剩余时间天
    public int next_on_hour;//下次定时开的剩余时间小时
    public int next_on_min;//下次定时开的剩余时间分钟
    public int next_off_day;
    public int next_off_hour;
    public int next_off_min;
    public boolean is_support_led_color;
    public int led_color_on;
    public int led_color_off;
    public byte temp_humidity;
	public boolean air_led_on_off;
	public int air_led_smart_on_off;//0，不开启，1：根据环境亮度自动开启
    public AirPlugMsgConfig msg_config;
    public int timer_count;
    /**
     * Plain timer list; getTimers returns it only when is_support_period_timer is false.
     */
    public AirplugTimer timers[];
    
    public Line24Hour room_temp_line;
    public Line24Hour humi_line;
    
    
    public short env_temp_ajust_value;

    public ElecStatInfo elec_stat_info;
    public short elec_ajust_value;
    /**
     * Whole-unit power reading; getCurPower scales it by 1000 only when cur_milli_power is 0.
     */
    public int cur_power;
    public int cur_milli_power;//当前功率 单位毫瓦
    
    /**
     * off_effect and on_effect gate getTimerNextAction: a pending off is shown only while the plug
     * is on, and a pending on only while it is off.
     */
    public boolean off_effect;
    public boolean on_effect;
    
    public int on_minute;
    public int off_minute;
    
    public boolean is_support_param_ajust;
    public boolean is_support_elec_stat;
    public boolean is_support_temp_curve;
    public boolean is_support_msg_config;
    public boolean is_support_room_temp_ajust;
    public boolean is_support_public_shortcuts_onoff;
    public boolean is_support_learn_snapshort;
    public boolean is_support_key_learn;
    public boolean is_support_temp_ac_ctrl;
    public boolean is_support_child_lock;
    public boolean is_support_elec_ajust;
    public byte child_lock_value;
    
    public boolean is_support_period_timer;
    /**
     * Returned by getTimers and getPeriodTimers only while is_support_period_timer is set.
     */
    public AirplugPeriodTimer[] period_timers;
    
    /**
     * Makes isPeriodTimer true, selects the extended edit activity first in gotoTimerEditPage, and
     * is handed to each AirplugPeriodTimer built by generatePeriodTimer.
     */
    public boolean is_support_peroid_ext_timer;
    
    public boolean smart_on_enable;
    public boolean smart_off_enable;
    public boolean smart_sleep_enable;
    public AirPlugSmartOn smart_on_info;
    public AirPlugSmartOff smart_off_info;
    public AirPlugSmartSleep smart_sleep_info;
    

    public short env_room_temp_low;
    public short env_room_temp_high;

    public ElectItemInfo period_elec;

    public ShareInfo share_info;
    public ElectItemInfo total_elec;
    public String requested_share_code;
    public ShortcutPower shortcuts_onoff;

    public PairRcInfo priv_rc;
    
    public WkParamAdjust ajust_info;
    
    public boolean is_key_info_stat_valid;
    public AirPlugKeyStat key_stat;
    /**
     * Learned keys, searched by findKeyInfoById and counted against MAX_LEARN_KEY_NUM by
     * isKeysNumOutOffLimit.
     */
    public AirPlugNoScreenKeyInfo keys[];
    public AirPlugMatchCodeInfo[] code_infos;
    /**
     * isNotMatched treats a value of 0 as no matched code.
     */
    public int current_code_id;

    
    public ElectItemInfo last_on_elec;
    /**
     * getElecDaysInfo exposes this only when is_info_valid is set, and a non-null value makes
     * refreshElecInfo send an extra UDP refresh.
     */
    public ElecDaysStatInfo elec_days_info;
    
    public AcTempCurve tempCurve[];
    public AcTempCtrl tempCtrl;
    public final static byte AC_KEY_ID_UN_KNOWN = 0;
    public final static byte AC_KEY_ID_POWER = 1;
    public final static byte AC_KEY_ID_TEMP_ADD = 2;
	public final static byte AC_KEY_ID_TEMP_DEC = 3;
	public final static byte AC_KEY_ID_FAN_ADD = 4;
	public final static byte AC_KEY_ID_FAN_DEC = 5;
	public final static byte AC_KEY_ID_MODE_COLD = 6;
	public final static byte AC_KEY_ID_MODE_HOT = 7;
	public final static byte AC_KEY_ID_MODE_FAN= 8;
	public final static byte AC_KEY_ID_MODE_ENERGY_SAVE = 9;
	
	
	/**
	 * Direction codes; fanToString tells only CL_AC_DIR_AUTO apart from the other three.
	 */
	public final static byte CL_AC_DIR_AUTO = 0;
	public final static byte CL_AC_DIR_1 = 1;
	public final static byte CL_AC_DIR_2 = 2;
	public final static byte CL_AC_DIR_3 = 3;
	
	/**
	 * Fan speed codes mapped to labels by speedToString.
	 */
	public final static byte CL_AC_WIND_AUTO = 0;
	public final static byte CL_AC_WIND_HIGH= 1;
	public final static byte CL_AC_WIND_MIDD = 2;
	public final static byte CL_AC_WIND_LOW= 3;
	
	
	/**
	 * Mode codes; note that 2 is the dehumidify-style mode shown with the hum string and 4 is
	 * heating, so the numbering does not follow label order.
	 */
	public final static byte CL_AC_MODE_AUTO = 0;
	public final static byte CL_AC_MODE_COLD = 1;
	public final static byte CL_AC_MODE_AREFACTION = 2;
	public final static byte CL_AC_MODE_WIND = 3;
	public final static byte CL_AC_MODE_HOT = 4;

    /**
     * When this is null or empty, power, mode, temperature, wind and direction commands go to handle alone.
     */
    private int[] groupHandle = null;

    /**
     * Result is in milliwatts: a non-zero cur_milli_power wins, otherwise cur_power is scaled,
     * e.g. cur_milli_power 0 and cur_power 850 give 850000.
     */
    @Override
    public int getCurPower()
    {
    	if(cur_milli_power!=0)
    		return cur_milli_power;
    	else
    		return cur_power*1000;
    }
    
    /**
     * True when at least one of the two 24-hour lines exists and is marked valid; a null line
     * counts as unsupported rather than failing.
     */
    public boolean isSupportLine24Hour()
    {
    	return (room_temp_line!=null&&room_temp_line.is_valid)||(humi_line!=null&&humi_line.is_valid);
    }

    public void setGroupHandle(int[] groupHandle) {
        this.groupHandle = groupHandle;
    }

    /**
     * timeStyle 1 reads peak, 2 reads valley and any other value reads normal; a month above 12
     * gives 0 before any array access, and elec_stat_info must be non-null.
     */
    @Override
    public int getElecValueByMonth(int timeStyle, int month){
    	if(month > 12)
    		return 0;
    	if(timeStyle == 1)
    		return elec_stat_info.month_peak[month];
    	if(timeStyle == 2)
    		return elec_stat_info.month_valley[month];
    	return elec_stat_info.month_normal[month];
    }

    @Override
    public ElectItemInfo getTotalElec(){
        return total_elec;
    }

    @Override
    public ElectItemInfo getPeriodElec(){
        return period_elec;
    }

    @Override
    public ElectItemInfo getLastOnElec(){
        return last_on_elec;
    }

    @Override
    public ElecStatInfo getElecStatInfo(){
        return elec_stat_info;
    }

    @Override
    public ElecDaysStatInfo getElecDaysInfo(){
        if(elec_days_info != null && elec_days_info.is_info_valid){
            return elec_days_info;
        }
        return null;
    }

    /**
     * The casts keep only the low 16 bits, so values above 32767 wrap before reaching the native
     * call.
     */
    @Override
    public int setPeakTime(int devHandle, int begin, int last){
        return CLib.ClSaAirSetPeakTime(devHandle, (short)begin, (short)last);
    }

    @Override
    public int setValleyTime(int devHandle, int begin, int last){
        return CLib.ClSaAirSetValleyTime(devHandle, (short)begin, (short)last);
    }

    @Override
    public int setPeakPrice(int devHandle, int price){
        return CLib.ClSaAirSetPeakPrice(devHandle, price);
    }

    @Override
    public int setValleyPrice(int devHandle, int price){
        return CLib.ClSaAirSetValleyPrice(devHandle, price);
    }

    @Override
    public int setFlatPrice(int devHandle, int price){
        return CLib.ClSaAirSetNormalPrice(devHandle, price);
    }

    /**
     * The UDP refresh is sent first only when day statistics exist; the value returned always
     * comes from ClRefreshElecInfo alone.
     */
    @Override
    public int refreshElecInfo(int devHandle){
        if(elec_days_info != null){
            CLib.ClCommUdpRefreshElecInfo(devHandle);
        }
        return CLib.ClRefreshElecInfo(devHandle);
    }

    @Override
    public int clearElecInfo(int devHandle, int clearStyle){
        return CLib.ClElecClear(devHandle, clearStyle);
    }

    /**
     * Requires elec_days_info to be non-null; when its data is not valid, nothing is started.
     */
    @Override
    public void gotoElecMonthPage(Activity act, int dev_handle, int year, int month){
        if(elec_days_info.is_info_valid){
            Intent intent = new Intent();
            Bundle b = new Bundle();
            // The month page reads the device through these three Bundle keys, so their names must
            // match what it expects.
            b.putInt("handle", dev_handle);
            b.putInt("month", month);
            b.putInt("year", year);
            intent.putExtras(b);
            intent.setClass(act, JnbInterElecMonthActivity.class);
            act.startActivity(intent);
        }
    }

    @Override
    public int[] getSupportTimerSytle(){
        return new int[]{0, 1};
    }

    /**
     * The choice depends on is_support_period_timer alone, not on the extended flag that
     * isPeriodTimer also checks.
     */
    @Override
    public DevTimer[] getTimers() {
        if(is_support_period_timer) {
            return period_timers;
        } else {
            return timers;
        }
    }

    @Override
    public PeriodTimer[] getPeriodTimers() {
        if(is_support_period_timer) {
            return period_timers;
        }
        return null;
    }

    @Override
    public boolean isPeriodTimer() {
        return is_support_period_timer||is_support_peroid_ext_timer;
    }
    @Override
    public boolean isLedTimer() {
        return false;
    }

    /**
     * The edit screen is chosen in order: extended period timer first, then any period timer,
     * otherwise the plain timer screen.
     */
    @Override
    public void gotoTimerEditPage(Activity act, int dev_handle, int id, int style) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt("handle", dev_handle);
        b.putInt("id", id);
        b.putInt("style",style);
        intent.putExtras(b);
        if(is_support_peroid_ext_timer){
            intent.setClass(act, AirPlugPeriodExtTimerEditActivity.class);
        }else if(isPeriodTimer()){
            intent.setClass(act, PeriodTimerEditActivity.class);
        }else{
            intent.setClass(act, SmartSocketAddTimerActivity.class);
        }
        // Request code 255 is what the caller's onActivityResult receives when the edit screen
        // returns.
        act.startActivityForResult(intent, 255);
    }

    @Override
    public DevTimer generateTimer(){
        return isPeriodTimer()?new AirplugPeriodTimer():new AirplugTimer();
    }

    @Override
    public PeriodTimer generatePeriodTimer(){
        // The new timer is seeded with the current time and knows whether the extended form
        // applies; without period support, null is returned.
        return isPeriodTimer()? new AirplugPeriodTimer(Calendar.getInstance(),is_support_peroid_ext_timer,this):null;
    }

    /**
     * Builds "<day> <HH:MM> <action>" for whichever pending switch applies, e.g. onoff true,
     * off_effect true, next_off_day 1, 7h 5m gives the tomorrow string, "07:05" and the power-off
     * string; dInfo is only null-checked.
     */
    @Override
    public String getTimerNextAction(Context ctx, DevInfo dInfo) {
        if (dInfo == null) {
            return "";
        }

        String strTime = null;
        String strAddDay = null;
        String strAction = null;

        if(onoff && off_effect) {
            strTime = String.format("%02d:%02d", next_off_hour, next_off_min);
            // Day 0 gives an empty prefix, so the text starts with a space; 1 means tomorrow, 7
            // becomes "7" plus the days-later string, and other counts go through
            // TimeUtils.getWeekDay.
            strAddDay = next_off_day == 0 ? "" : (next_off_day == 1 ? ctx.getString(R.string.e_plug_task_tomorrow) : (next_off_day == 7 ? "7" + ctx.getString(R.string.e_plug_task_day_later) : TimeUtils.getWeekDay(ctx, next_off_day)));
            strAction = ctx.getString(R.string.timer_poweroff);
        } else if(!onoff && on_effect) {
            strTime = String.format("%02d:%02d", this.next_on_hour, this.next_on_min);
            strAddDay = next_on_day == 0 ? "" : (next_on_day == 1 ? ctx.getString(R.string.e_plug_task_tomorrow) : (next_on_day == 7 ? "7" + ctx.getString(R.string.e_plug_task_day_later) : TimeUtils.getWeekDay(ctx, next_on_day)));
            strAction = ctx.getString(R.string.timer_poweron);
        } else {
            // When neither branch applies, e.g. powered on but no off timer in effect, there is
            // nothing to announce.
            return "";
        }

        StringBuffer sb = new StringBuffer(strAddDay).append(" ");
        sb.append(strTime).append(" ").append(strAction);
        return sb.toString();
    }

    @Override
    public int refreshTimer(int devHandle) {
        return 0;
    }

    public int StartCodeMatch(boolean onOff, int keyBit){
        return CLib.ClStartCodeMatch(handle, onOff, keyBit);
    }

    public int StopCodeMatch(){
        return CLib.ClStopCodeMatch(handle);
    }

    public CodeMatchState GetCodeMatchState(){
        return CLib.ClGetCodeMatchState(handle);
    }

    public int SaAirResetMatchCode(int codeID){
        return CLib.ClSaAirRestIrCodeId(handle, codeID);
    }

    /**
     * With a group, each handle gets the command in array order and the method returns 0, since
     * per-device results are not collected; handle itself is reached only if it is listed.
     */
    public int SaAirCtrlPower(Context ctx, boolean onOff){
        int ret = 0;
        if(MyUtils.isArrayEmpty(groupHandle)) {
            ret = CLib.ClSaAirCtrlPower(handle, onOff);
        } else {
            for (int mHandle : groupHandle) {
                CLib.ClSaAirCtrlPower(mHandle, onOff);
            }
        }
        return ret;
    }

    /**
     * Same group rule as SaAirCtrlPower: one call to handle, or one call per group member with a
     * return of 0.
     */
    public int SaAirCtrlMode(Context ctx, byte mode){
        int ret = 0;
        if(MyUtils.isArrayEmpty(groupHandle)) {
            ret = CLib.ClSaAirCtrlMode(handle, mode);
        } else {
            for (int mHandle : groupHandle) {
                CLib.ClSaAirCtrlMode(mHandle, mode);
            }
        }
        return ret;
    }

    /**
     * Same group rule as SaAirCtrlPower; temp is sent as given, with no clamp to
     * AIRPLUG_TEMPER_LOW..AIRPLUG_TEMPER_MAX here.
     */
    public int SaAirCtrlTemp(Context ctx, byte temp){
        int ret = 0;
        if(MyUtils.isArrayEmpty(groupHandle)) {
            ret = CLib.ClSaAirCtrlTemp(handle, temp);
        } else {
            for (int mHandle : groupHandle) {
                CLib.ClSaAirCtrlTemp(mHandle, temp);
            }
        }
        return ret;
    }

    /**
     * Same group rule as SaAirCtrlPower, with wind taken from the CL_AC_WIND_* codes.
     */
    public int SaAirCtrlWind(Context ctx, byte wind){
        int ret = 0;
        if(MyUtils.isArrayEmpty(groupHandle)) {
            ret = CLib.ClSaAirCtrlWind(handle, wind);
        } else {
            for (int mHandle : groupHandle) {
                CLib.ClSaAirCtrlWind(mHandle, wind);
            }
        }
        return ret;
    }

    /**
     * Same group rule as SaAirCtrlPower, with direct taken from the CL_AC_DIR_* codes.
     */
    public int SaAirCtrlWindDirect(Context ctx, byte direct){
        int ret = 0;
        if(MyUtils.isArrayEmpty(groupHandle)) {
            ret = CLib.ClSaAirCtrlWindDirect(handle, direct);
        } else {
            for (int mHandle : groupHandle) {
                CLib.ClSaAirCtrlWindDirect(mHandle, direct);
            }
        }
        return ret;
    }

	@Deprecated
    public int SaAirCtrlLedPower(boolean onOff){
    	// Maps true to AIRPLUG_LED_ON (1) and false to AIRPLUG_LED_OFF (0).
    	return CLib.ClSaAirCtrlLedPower(handle, onOff?1:0);
    }

    /**
	 * 控制LED
	 * @param mode 灯光模式
	 *             {@link #AIRPLUG_LED_ON}
	 *             {@link #AIRPLUG_LED_OFF}
	 *             {@link #AIRPLUG_LED_SMART}
     */
	public int SaAirCtrlLedPower(int mode){
		// mode is passed as given, so callers should supply one of the AIRPLUG_LED_* values.
		return CLib.ClSaAirCtrlLedPower(handle, mode);
	}
    
    /**
     * Same native call as setPeakTime, but it uses the stored handle and takes shorts directly, so
     * no narrowing happens here.
     */
    public int SaAirSetPeakTime(short begin, short last){
        return CLib.ClSaAirSetPeakTime(handle, begin, last);
    }
    
    public int SaAirSetValleyTime(short begin, short last){
        return CLib.ClSaAirSetValleyTime(handle, begin, last);
    }

    public int SaAirSetPeakPrice(int price){
        return CLib.ClSaAirSetPeakPrice(handle, price);
    }

    public int SaAirSetValleyPrice(int price){
        return CLib.ClSaAirSetValleyPrice(handle, price);
    }

    public int SaAirSetNormalPrice(int price){
        return CLib.ClSaAirSetNormalPrice(handle, price);
    }

    /**
     * Sends the given timer to the stored handle; the local timers array is not changed here.
     */
    public int SaAirModifyTimer(AirplugTimer timer) {
        return CLib.ClSaAirModifyTimer(handle, timer);
    }

    public int SaAirDeleteTimer(byte force) {
        return CLib.ClSaAirDeleteTimer(handle, force);
    }

    public int SaAirSetSmartPowerON(boolean enable) {
        return CLib.ClSaAirSetSmartPowerON(handle, enable);
    }

    public int SaAirSetSmartPowerOFF(boolean enable) {
        return CLib.ClSaAirSetSmartPowerOFF(handle, enable);
    }

    public int SaAirSetSmartSleep(boolean enable) {
        return CLib.ClSaAirSetSmartSleep(handle, enable);
    }

    public int SaAirSetSmartPowerONDetail(AirPlugSmartOn info) {
        return CLib.ClSaAirSetSmartOnDetail(handle, info);
    }

    public int SaAirSetSmartPowerOFFDetail(AirPlugSmartOff info) {
        return CLib.ClSaAirSetSmartPowerOFFDetail(handle, info);
    }

    public int SaAirSetSmartSleepDetail(AirPlugSmartSleep info) {
        return CLib.ClSaAirSetSmartSleepDetail(handle, info);
    }

    public int RefreshAirPlugTimer(){
        return CLib.ClRefreshAirPlugTimer(handle);
    }
    
    /**
     * Clears only period statistics; clearElecInfo accepts the other ELEC_CLEAR_* scopes.
     */
    public int ElecClear(){
        return CLib.ClElecClear(handle, ELEC_CLEAR_PERIOD);
    }
    
    public int RefreshAirPlugElecInfo() {
        return CLib.ClRefreshElecInfo(handle);
    }

    public int SaAirSetLedColor(int color_on, int color_off){
        return CLib.ClSaAirSetLedColor(handle, color_on, color_off);
    }

    public int AcSetPanelType(byte panel_type){
        return CLib.ClAcSetPanelType(handle, panel_type);
    }
    public int AcRefreshKeyInfo(){
        return CLib.ClAcRefreshKeyInfo(handle);
    }

    public int AcSetKeyInfo(String name, byte key_id){
        return CLib.ClAcSetKeyInfo(handle, key_id, name);
    }

    public int AcDeleteKey(byte key_id){
        return CLib.ClAcDeleteKey(handle, key_id);
    }
    public int AcStartLearnKey(byte key_id){
        return CLib.ClAcStartLearnKey(handle, key_id);
    }
    public int AcStopLearnKey(byte key_id){
        return CLib.ClAcStopLearnKey(handle, key_id);
    }
    public int AcCtrKey(byte key_id){
        return CLib.ClAcCtrKey(handle, key_id);
    }

    /**
     * Static so that a curve can be sent to any handle without an instance.
     */
    public static int AcCtrTempCurve(int handle, AcTempCurve curve){
        return CLib.ClAcModifyTempCurve(handle, curve);
    }

    public final static byte FLAG_SHOTCUT = 0x10;
    public final static byte FLAG_LEARN_CODE = 0x21;
    public final static byte FLAG_LEARN_SUCCESS_CODE = 0x29;
    public final static int MAX_LEARN_KEY_NAME_LENTH = 15;
    /**
     * Limit checked by isKeysNumOutOffLimit.
     */
    public final static int MAX_LEARN_KEY_NUM = 20;

    /**
     * Worked example: peak 12345 and valley 6789 become 123 and 67; with prices 50 and 30 that
     * gives 615 + 201 = 816. TOTAL_INT gives 8, DECI 16, TOTAL 8.16, PEAK 6.15 and VALLEY 2.01;
     * any other style gives 0.
     */
    public float get_price(int month, int style){
        // Out-of-range months return 0 instead of indexing past the array; month_valley is assumed
        // to be at least as long as month_peak.
        if(month < 0 || month >= elec_stat_info.month_peak.length){
            return 0;
        }
        int peak = elec_stat_info.month_peak[month]/100;
        int valley = elec_stat_info.month_valley[month]/100;
        int peakPrice = peak * elec_stat_info.peak_price/10;
        int valleyPrice = valley * elec_stat_info.valley_price/10;
        int totle = peakPrice + valleyPrice;
        float ret = 0.0f;
        if(style == ELECTRIC_TOTAL_INT){
            // Integer division happens before the float assignment, so only the whole part
            // survives, e.g. 816/100 gives 8.0.
            ret = totle/100;
        }else if(style == ELECTRIC_TOTAL_DECI){
            ret = totle%100;
        }else if(style == ELECTRIC_TOTAL){
            ret = totle/100.0f;
        }else if(style == ELECTRIC_PEAK){
            ret = peakPrice/100.0f;
        }else if(style == ELECTRIC_VALLEY){
            ret = valleyPrice/100.0f;
        }
        return ret;
    }

    /**
     * Treats begin as minutes from midnight and last as a duration; e.g. begin 1380 and last 480
     * give end hour 31, which wraps to "23:00~7:00".
     */
    public String get_time_str(boolean isPeak){
        int begin;
        int last;
        if(isPeak){
            begin = elec_stat_info.peak_time.begin_minute;
            last = elec_stat_info.peak_time.last_minute;
        }else{
            begin = elec_stat_info.valley_time.begin_minute;
            last = elec_stat_info.valley_time.last_minute;
        }
        int begin_hour = begin/60;
        int begin_min = begin%60;
        int end_hour = (begin + last)/60;
        int end_min = (begin + last)%60;
        String str = "";
        String strmin = "";
        String strmin1 = "";
        strmin += begin_min;
        strmin1 += end_min;
        // Only one day is subtracted, so an end of 48 hours or more would still show an hour above
        // 23; hours are not zero-padded, only minutes are.
        if(end_hour >= 24){
            end_hour -= 24;
        }
        if(begin_hour >= 24){
            begin_hour -= 24;
        }
        str += begin_hour+":"+(begin_min < 10?("0"+begin_min):strmin)+"~"+end_hour+":"+(end_min < 10?("0"+end_min):strmin1);
        return str;
    }

    /**
     * Uses the handle argument rather than the field, so callers choose the target device.
     */
    public int setTempCtrl(int handle, AcTempCtrl param){
        return CLib.ClAcSetTempCtrl(handle, param);
    }

    public int refresh24TempHourLine(){
        return CLib.ClRefresh24HourLine(handle, (byte) 0);
    }

    public int refresh24HumHourLine(){
        return CLib.ClRefresh24HourLine(handle, (byte) 0);
    }

    /**
     * tv_info is checked after stb_info, so if both share d_id the TV remote wins; returns the
     * first key with key_id, or null. priv_rc must be non-null.
     */
    public RcFixedKeyInfo findFixKey(int d_id, byte key_id){
        RcInfo rc = null;
        if(priv_rc.stb_info != null && priv_rc.stb_info.d_id == d_id){
            rc = priv_rc.stb_info;
        }
        if(priv_rc.tv_info != null && priv_rc.tv_info.d_id == d_id){
            rc = priv_rc.tv_info;
        }

        if(rc != null && rc.fk != null){
            for(int i = 0; i < rc.fk.length; i++){
                if(rc.fk[i].key_id == key_id){
                    return rc.fk[i];
                }
            }
        }

        return null;
    }

    /**
     * Picks the remote the same way as findFixKey and returns the first user key with a matching
     * key_id, or null when no remote has d_id.
     */
    public RcUserKeyInfo findUserKey(int d_id, byte key_id){
        RcInfo rc = null;
        if(priv_rc.stb_info != null && priv_rc.stb_info.d_id == d_id){
            rc = priv_rc.stb_info;
        }
        if(priv_rc.tv_info != null && priv_rc.tv_info.d_id == d_id){
            rc = priv_rc.tv_info;
        }

        if(rc != null){
            for(int i = 0; i < rc.uk.length; i++){
                if(rc.uk[i].key_id == key_id){
                    return rc.uk[i];
                }
            }
        }

        return null;
    }

    /**
     * Name matching is exact and case-sensitive; entries with a null name are skipped, and a null
     * name argument never matches.
     */
    public RcUserKeyInfo findUserKey(int d_id, String name){
        RcInfo rc = null;
        if(priv_rc.stb_info != null && priv_rc.stb_info.d_id == d_id){
            rc = priv_rc.stb_info;
        }
        if(priv_rc.tv_info != null && priv_rc.tv_info.d_id == d_id){
            rc = priv_rc.tv_info;
        }

        if(rc != null && rc.uk != null){
            for(int i = 0; i < rc.uk.length; i++){
                if(rc.uk[i].name != null && rc.uk[i].name.equals(name)){
                    return rc.uk[i];
                }
            }
        }

        return null;
    }
    public int SetChildLockStat(byte stat){
        return CLib.ClSaSetChildLockStat(handle, stat);
    }

    public int SetFanSpeedOpposite(boolean opposite){
        return CLib.ClSaSetFanSpeedOpposite(handle, opposite);
    }

    public int SetFanStat(byte stat){
        return CLib.ClSaSetFanStat(handle, stat);
    }

    /**
     * Maps true to 1 and false to 0 for the byte overload.
     */
    public int SetFanStat(boolean onOff){
        return CLib.ClSaSetFanStat(handle, (byte)(onOff?1:0));
    }

    public int ModifyMatchOnoffStatus(boolean onOff){
        return CLib.ClAcModifyMatchOnoffStatus(handle, onOff);
    }

    /**
     * Temperature range bounds, 16 to 30 inclusive.
     */
    public static final byte AIRPLUG_TEMPER_LOW = 16;
    public static final byte AIRPLUG_TEMPER_MAX = 30;
    public static final byte AIR_LED_DEFAULT_COLOR = 0;
    public static final byte AIR_LED_RED_COLOR = 1;
    public static final byte AIR_LED_GREEN_COLOR = 2;
    public static final byte AIR_LED_BLUE_COLOR = 3;
    public static final byte AIR_LED_YELLOW_COLOR = 4;
    public static final byte AIR_LED_PURPLE_COLOR = 5;
    public static final byte AIR_LED_LIGHT_BLUE_COLOR = 6;
    public static final byte AIR_LED_WHITE_COLOR = 7;

    public static final byte CHILD_LOCK_NONE = 0;
    public static final byte CHILD_LOCK_ALL = 1;
    public static final byte CHILD_LOCK_NO_ONOFF = 2;//除开关机以外，所有按键都上锁
    
    public static final byte AC_PAN_CLOUD = 0;//标卡面板
    public static final byte AC_PAN_WINDOW = 1;//液晶显示面板
    /**
     * Holds one of the AC_PAN_* values; AcSetPanelType sends a new one to the device.
     */
    public byte current_pan_type;
    public static final int RC_STB = 0;
    public static final int RC_TV = 1;


    /**
     * Event codes: successes run from 1201 to 1216, failures from 1250 to 1262 and code-match
     * progress from 1287 to 1290, all between SAE_BEGIN and SAE_END.
     */
    public  static final short SAE_BEGIN = 1200;
    public  static final short SAE_INFO_MODIFY = 1201;
    public  static final short SAE_AIR_CTRL_OK = 1202;
    public  static final short SAE_MODIFY_TIMER_OK = 1203;
    public  static final short SAE_MODIFY_PRICE_OK = 1204;
    public  static final short SAE_MODIFY_PERIOD_OK = 1205;
    public  static final short SAE_CTRL_LED_OK = 1206;
    public  static final short SAE_DEL_TIMER_OK = 1207;
    public  static final short SAE_SMART_CTRL_OK = 1208;

    public static final short SAE_CODE_MATCH_DEV_READY_OK = 1209;
    public static final short SAE_CODE_MATCH_DEV_RECV_CODE = 1210;
    public static final short SAE_CODE_MATCH_STAT_MODIFY = 1211;
    public static final short SAE_CODE_MATCH_STOP_OK = 1212;
    public static final short SAE_CODE_MATCH_OK = 1213;
    public static final short SAE_SET_NICK_NAME_OK = 1214;
    public static final short SAE_DEV_POWER_NOTIFY = 1215;
    public static final short SAE_CRT_LED_COLOR_OK = 1216;

    public  static final short SAE_MODIFY_TIMER_FAILED = 1250;
    public  static final short SAE_AIR_CTRL_FAILED = 1251;
    public  static final short SAE_MODIFY_PRICE_FAILED = 1252;
    public  static final short SAE_MODIFY_PERIOD_FAILED = 1253;
    public  static final short SAE_CTRL_LED_FAILED = 1254;
    public  static final short SAE_DEL_TIMER_FAILED = 1255;
    public  static final short SAE_SMART_CTRL_FAILED = 1256;
    public static final short SAE_CODE_MATCH_START_FAILED = 1257;
    public static final short SAE_CODE_MATCH_STOP_FAILED = 1258;
    public static final short SAE_CODE_MATCH_FAILED = 1259;
    public static final short SAE_SET_NICK_NAME_FAILED = 1260;
    public static final short SAE_AIR_CTRL_NOT_MATCH = 1261;
    public static final short SAE_CTRL_LED_COLOR_FAILED = 1262;

    public static final short SAE_CODE_MATCH_START_DOWNLOAD_CODE = 1287;
    public static final short SAE_CODE_MATCH_START_NOTIFY_DEV = 1288;
    public static final short SAE_CODE_MATCH_START_RECV_IR_CODE = 1290;
    public static final short SAE_END= (short) 1299;

    /**
     * LED modes accepted by SaAirCtrlLedPower(int); the boolean overload reaches only ON and OFF.
     */
    public static final int AIRPLUG_LED_ON = 1;
    public static final int AIRPLUG_LED_OFF = 0;
    public static final int AIRPLUG_LED_SMART = 2;

    /**
     * Scopes passed to ClElecClear through clearElecInfo or ElecClear.
     */
    public static final int ELEC_CLEAR_PERIOD = 0;
    public static final int ELEC_CLEAR_LAST_ON = 1;
    public static final int ELEC_CLEAR_TOTAL = 2;
    public static final int ELEC_CLEAR_ALL_ELEC = 3;

    public static final int INTELL_TEMP_COOL = 0;
    public static final int INTELL_TEMP_HEAT = 1;

    /**定时器默认起始时间*/
    public static final int INTELL_TEMP_TIME_DEFAUL_START = 9;
    /**定时器默认结束时间*/
    public static final int INTELL_TEMP_TIME_DEFAULT_END = 18;
    /**定时器最大时间*/
    public static final int INTELL_TEMP_TIME_MAX = 23;
    /**定时器最小时间*/
    public static final int INTELL_TEMP_TIME_MIN = 0;
    /**默认情况下周的标志位*/
    public static final int INTELL_TEMP_WEEK_DEFAULT = 0x3E;


    /**绘制曲线温度默认最大值*/
    public static final byte INTELL_TEMP_DEFALT_MAX = 26;
    /**绘制曲线温度默认最小值*/
    public static final byte INTELL_TEMP_DEFALT_MIN = 23;

    /**
     * Style selectors for get_price; any other value makes it return 0.
     */
    public static final byte ELECTRIC_TOTAL_INT = 0;
    public static final byte ELECTRIC_TOTAL_DECI = 1;
    public static final byte ELECTRIC_TOTAL = 2;
    public static final byte ELECTRIC_PEAK = 3;
    public static final byte ELECTRIC_VALLEY = 4;

    public static final int AILPLUG_TEMP_VPT = 20;

    @Deprecated
    public boolean isNotMatched(){
        // Depends on current_code_id being 0 only when no code has been matched.
        return current_code_id == 0;
    }

    public boolean isKeysNumOutOffLimit(){
        // True from 20 keys up, e.g. 20 keys gives true and 19 gives false; a null array counts as
        // under the limit.
        return keys!=null&&keys.length>=MAX_LEARN_KEY_NUM;
    }

    @Nullable
    public AirPlugNoScreenKeyInfo findKeyInfoById(int keyId) {
        // Linear search returning the first key whose key_id matches; null is returned when keys
        // is null or has no match.
        if( keys != null) {
            for (AirPlugNoScreenKeyInfo key : keys) {
                if (key.key_id == keyId) {
                    return key;
                }
            }
        }

        return null;
    }

    /**
     * 电源状态转换成字符串
     *
     * @param context 上下文
     */
    public @NonNull String powerToString(@NonNull Context context){
        String ret = "";
        // Off uses the rest string rather than a plain off label.
        if(onoff){
            ret = context.getString(R.string.plug_power_on);
        }else{
            ret = context.getString(R.string.plug_rest);
        }
        return ret;
    }

    /**
     * 获取当前模式的字符串，
     *
     * @param context 上下文
     */
    public @NonNull String modeToString(@NonNull Context context){
        // Delegates to the static overload so other code can format any mode value without an
        // instance.
        return modeToString(context, mode);
    }

    /**
     * 将模式转换成字符串
     *
     * @param context 上下文
     * @param mode 模式
     * @return 字符串
     */
    public static String modeToString(@NonNull Context context, int mode) {
        String  ret = "";
        int resId;
        // Unknown values fall back to the auto label, the same text as CL_AC_MODE_AUTO, so callers
        // cannot tell them apart.
        switch(mode){
            case CL_AC_MODE_AUTO:
                resId = R.string.airplug_alarm_auto;
                break;
            case CL_AC_MODE_COLD:
                resId = R.string.airplug_alarm_cold;
                break;
            case CL_AC_MODE_HOT:
                resId = R.string.airplug_alarm_hot;
                break;
            case CL_AC_MODE_AREFACTION:
                resId = R.string.airplug_alarm_hum;
                break;
            case CL_AC_MODE_WIND:
                resId = R.string.airplug_alarm_wind;
                break;
            default:
                resId = R.string.airplug_alarm_auto;
                break;
        }
        ret = context.getString(resId);
        return ret;
    }

    /**
     * 获取温度的字符串, 带转换单位
     *
     * @param context 上下文
     * @return 温度的字符串
     */
    public @NonNull String tempToString(@NonNull Context context){
        // The raw temp is converted by MyUtils.getDisplayTemp, and the unit from getTempUintString
        // is appended with no space.
        return MyUtils.getDisplayTemp(context, temp) + MyUtils.getTempUintString(context);
    }

    /**
     * 获取风速的字符串
     *
     * @param context 上下文
     * @return 风速的字符串
     */
    public @NonNull String speedToString(@NonNull Context context){
        String ret = "";
        int resId;
        // Unknown wind values show the auto label, like CL_AC_WIND_AUTO.
        switch(wind){
            case CL_AC_WIND_AUTO:
                resId = R.string.appli_fan_gear_center_auto;
                break;
            case CL_AC_WIND_HIGH:
                resId = R.string.appli_fan_gear_center_hi;
                break;
            case CL_AC_WIND_MIDD:
                resId = R.string.appli_fan_gear_center_mid;
                break;
            case CL_AC_WIND_LOW:
                resId = R.string.appli_fan_gear_center_low;
                break;
            default:
                resId = R.string.appli_fan_gear_center_auto;
                break;
        }
        ret = context.getString(resId);
        return ret;
    }

    /**
     * 获取风向字符串
     *
     * @param context 上下文
     * @return 风向字符串
     */
    public @NonNull String fanToString(@NonNull Context context){
        String ret = "";
        // Any direction other than auto, including 1 to 3, shows the off label.
        if(wind_direct == CL_AC_DIR_AUTO){
            ret = context.getString(R.string.wukong_fan_auto);
        }else{
            ret = context.getString(R.string.wukong_fan_off);
        }
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the five control fields, so two plugs with different handles but the same
        // settings are equal; null and other types give false.
        if(o != null && o instanceof AirPlug){
            AirPlug plug = (AirPlug) o;
            if(this == plug){
                return true;
            }

            return onoff == plug.onoff
                    && temp == plug.temp
                    && mode == plug.mode
                    && wind == plug.wind
                    && wind_direct == plug.wind_direct;
        }
        return false;
    }
}
