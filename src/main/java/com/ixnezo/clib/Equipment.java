/*
 * Describes one controllable device by its numeric type code and its per-device state, and turns
 * that code into list icons or into the screen to open when the device is tapped. The CL_RT_*
 * constants are the values held in dev_type: the alarm sensors take 1 to 7 and their DB versions
 * take those codes plus 20. isDoubleEq and isAlarmEq test dev_type against these contiguous
 * ranges. getEqImg and getEqLineImg map a code to a drawable, and setRFLampImg picks an on or off
 * lamp icon from the group bitmask. onClickEquipment either sends a direct control call or
 * launches a control activity that carries the home and device handles.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.EquipControlAirNewActivity;
import com.galmevo.airplug.EquipControlCurtainActivity;
import com.galmevo.airplug.EquipControlCurtainRFActivity;
import com.galmevo.airplug.EquipControlIRCustomActivity;
import com.galmevo.airplug.EquipControlLightActivity;
import com.galmevo.airplug.EquipControlPlugActivity;
import com.galmevo.airplug.EquipControlSLAlarmActivity;
import com.galmevo.airplug.EquipControlSTBActivity;
import com.galmevo.airplug.EquipControlSceneControllerActivity;
import com.galmevo.airplug.EquipControlTVActivity;
import com.galmevo.airplug.EquipControlWiFiCustomActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SecurityControlActivity;

/**
 * The handle field read in onClickEquipment is inherited rather than declared in this class.
 */
public class Equipment extends Obj
{
	/**
	 * Value put under the is_rf_eq extra. It equals IS_CUSTOM_IR_EQ, so the two flags are told
	 * apart only by the extra key they are stored under.
	 */
	public static final int IS_RF_EQ = 1;
	public static final int IS_CUSTOM_IR_EQ = 1;
	/**
	 * onClickEquipment never writes NOT_RF_EQ or NOT_CUSTOM_IR_EQ; when a flag does not apply, it
	 * leaves that extra out.
	 */
	public static final int NOT_RF_EQ = 0;

	public static final int NOT_CUSTOM_IR_EQ = 0;
	public static final int CONTROL_VIBRATOR_MITIME = 100;
	/**
	 * Type code compared against the CL_RT_* constants; every classification, icon choice and
	 * routing decision in this class keys off it.
	 */
	public int dev_type;
	public int local_id;
	/**
	 * group_num is how many low bits of group_state setRFLampImg examines; bit i of group_state
	 * set means group i counts as on.
	 */
	public int group_num;
	public int group_state;
	public boolean rf_repeater_on;
	public boolean is_rf_repeater;
	public boolean is_more_ctrl;
	public boolean is_type_last;
	

	/**
	 * True for DB codes 150 to 152 and 21 to 27. The dimming lamp (154) and the DB sound light
	 * (155) fall outside both ranges, so they return false.
	 */
	public boolean isDoubleEq(){
		if((this.dev_type >= Equipment.CL_RT_DB_RF_LAMP && this.dev_type <= Equipment.CL_RT_DB_RF_CURTAIN) ||
			(this.dev_type >= Equipment.CL_RT_DB_SMOKE_DETECTOR && this.dev_type <= Equipment.CL_RT_DB_EMERGENCY_BUTTON)){
			return true;
		}
		return false;
	}
	
	/**
	 * True for alarm codes 1 to 7 and their DB versions 21 to 27; for example, a DB door sensor is
	 * 4+20 = 24 and matches the second range.
	 */
	public boolean isAlarmEq(){
		if((this.dev_type >= Equipment.CL_RT_SMOKE_DETECTOR && this.dev_type <= Equipment.CL_RT_EMERGENCY_BUTTON) ||
			(this.dev_type >= Equipment.CL_RT_DB_SMOKE_DETECTOR && this.dev_type <= Equipment.CL_RT_DB_EMERGENCY_BUTTON)){
			return true;
		}
		return false;
	}
	public AlarmInfo alarm_info;
	public int db_dimming_lamp_value;
	public int key_count;
	public Key[] key;
	public int area_handle;
	public int infr_slave_handle;
	public boolean has_chosen = false;
	public boolean has_learned = false;
	public AirCon aircon;

    /**
     * Alarm sensor codes 1 to 7 are tested as one inclusive range by isAlarmEq and
     * onClickEquipment, so a new code placed inside this range changes how it is routed.
     */
    public static final int CL_RT_SMOKE_DETECTOR =1;
    public static final int CL_RT_GAS_LEAK_DETECTOR =2;
    public static final int CL_RT_INFRARED_DETECTOR =3;
    public static final int CL_RT_DOOR_SENSOR =4;
    public static final int CL_RT_WINDOW_SENSOR =5;
    public static final int CL_RT_INTELLIGENT_LOCK =6;
    public static final int CL_RT_EMERGENCY_BUTTON =7;
	public static final int CL_RT_W_TV =50;				///<W-TV
	public static final int CL_RT_W_TVBOX =51;				///<W-TVBOX
	public static final int CL_RT_W_AIRCONDITION =52;			///<W-空调
	public static final int CL_RT_W_OTHER =53;			///<W-其他
	public static final int CL_RT_CURTAIN =100;// 窗帘
    public static final int CL_RT_PLUG =101;//插座
	public static final int CL_RT_LAMP =102;// 灯
	public  static final int CL_RT_RF_CUSTOM =103;	//射频产品
	public  static final int CL_RT_RF_CUSTOM_TV =104;	//射频TV
	public  static final int CL_RT_RF_CUSTOM_TVBOX =105;	//射频TVBOX
	public  static final int CL_RT_RF_CUSTOM_AIRCONDITION =106;//空调
	public  static final int CL_RT_RF_CUSTOM_INFR_CUSTOM =107;//其它可控
	public static final int  CL_RT_SOUNDLIGHT=120;//声光报警器
	public static final int CL_RT_SCENE_CONTROLLER=121;//情景控制器
	public static final int CL_RT_DB_RF_LAMP=150;//双火线灯
    public static final int CL_RT_DB_RF_PLUG=151;//双火线插座
	public static final int CL_RT_DB_RF_CURTAIN=152;//双火线窗帘
	public static final int CL_RT_DB_RF_DIMMING_LAMP=154;//双火线调光灯
	public static final int CL_RT_DB_RF_SOUND_LIGHT=155;//双火线声光
	/**
	 * Each DB sensor code is its plain code plus 20, for example smoke detector 1 becomes 21. The
	 * offset keeps the block 21 to 27 contiguous for the range tests.
	 */
	public static final int CL_RT_DB_SMOKE_DETECTOR =CL_RT_SMOKE_DETECTOR+20;
    public static final int CL_RT_DB_GAS_LEAK_DETECTOR =CL_RT_GAS_LEAK_DETECTOR+20;
    public static final int CL_RT_DB_INFRARED_DETECTOR =CL_RT_INFRARED_DETECTOR+20;
    public static final int CL_RT_DB_DOOR_SENSOR =CL_RT_DOOR_SENSOR+20;
    public static final int CL_RT_DB_WINDOW_SENSOR =CL_RT_WINDOW_SENSOR+20;
    public static final int CL_RT_DB_INTELLIGENT_LOCK =CL_RT_INTELLIGENT_LOCK+20;
    public static final int CL_RT_DB_EMERGENCY_BUTTON =CL_RT_EMERGENCY_BUTTON+20;
	/**
	 * CL_RT_DIY and CL_RT_OTHER have no case in onClickEquipment's switch, so tapping them shows
	 * the unknown-type toast.
	 */
	public static final int  CL_RT_DIY =0xfe;
	public static final int CL_RT_OTHER =0xff;
	/**
	 * Maps a type code to the full icon drawable. The default branch and the lock, DIY and other
	 * codes all give the help icon, so an unlisted code never gets a device picture. DB types
	 * reuse the plain device icons, except the two DB lamps, which share eq_light_rf_color_on.
	 */
	public static int getEqImg(int devtype){
		int res = R.drawable.eq_wifi;
		switch (devtype){
			case CL_RT_CURTAIN://窗帘
				res = R.drawable.eq_curtain;
				break;
			case CL_RT_PLUG://插座
				res = R.drawable.eq_plug;
				break;
			case CL_RT_LAMP:// 单火线 灯

                res = R.drawable.eq_light;
				break;
            case  CL_RT_DB_RF_LAMP:
                res = R.drawable.eq_light_rf_color_on;
                break;
            case  CL_RT_DB_RF_PLUG:
                res = R.drawable.eq_plug;
                break;
            case  CL_RT_DB_RF_CURTAIN:
                res = R.drawable.eq_curtain;
                break;
            case  CL_RT_DB_RF_DIMMING_LAMP:
                res = R.drawable.eq_light_rf_color_on;
                break;
			case  CL_RT_DIY:
				res = R.drawable.com_action_help;
				break;
			case CL_RT_RF_CUSTOM:
				res = R.drawable.eq_wifi;
				break;
			case CL_RT_RF_CUSTOM_TV:
				res = R.drawable.eq_tv;
				break;
			case CL_RT_RF_CUSTOM_TVBOX:
				res = R.drawable.eq_stb;
				break;
			case CL_RT_RF_CUSTOM_AIRCONDITION:
				res = R.drawable.eq_air;
				break;
			case CL_RT_RF_CUSTOM_INFR_CUSTOM:
				res = R.drawable.eq_ir;
				break;
			case CL_RT_W_TV:
				res = R.drawable.eq_tv;
				break;
			case CL_RT_W_TVBOX:
				res = R.drawable.eq_stb;
				break;
			case CL_RT_W_AIRCONDITION:
				res = R.drawable.eq_air;
				break;
			case CL_RT_W_OTHER:
				res = R.drawable.eq_ir;
				break;
			case CL_RT_OTHER:
				res = R.drawable.com_action_help;
				break;
            case CL_RT_SMOKE_DETECTOR:
                res = R.drawable.eq_safe_smoke;
                break;
            case CL_RT_GAS_LEAK_DETECTOR:
                res = R.drawable.eq_safe_gas;
                break;
            case CL_RT_INFRARED_DETECTOR:
                res = R.drawable.eq_safe_wideangle;
                break;
            case CL_RT_DOOR_SENSOR:
                res = R.drawable.eq_safe_door;
                break;
            case CL_RT_WINDOW_SENSOR:
                res = R.drawable.eq_safe_curtain;
                break;
            // The lock codes have no picture of their own and share the help icon with the
            // default.
            case CL_RT_INTELLIGENT_LOCK:
                res = R.drawable.com_action_help;
                break;
            case CL_RT_EMERGENCY_BUTTON:
                res = R.drawable.eq_safe_emerbtn;
                break;
            case CL_RT_DB_SMOKE_DETECTOR:
                res = R.drawable.eq_safe_smoke;
                break;
            case CL_RT_DB_GAS_LEAK_DETECTOR:
                res = R.drawable.eq_safe_gas;
                break;
            case CL_RT_DB_INFRARED_DETECTOR:
                res = R.drawable.eq_safe_wideangle;
                break;
            case CL_RT_DB_DOOR_SENSOR:
                res = R.drawable.eq_safe_door;
                break;
            case CL_RT_DB_WINDOW_SENSOR:
                res = R.drawable.eq_safe_curtain;
                break;
            case  CL_RT_DB_INTELLIGENT_LOCK:
                res = R.drawable.com_action_help;
                break;
            case CL_RT_DB_EMERGENCY_BUTTON:
                res = R.drawable.eq_safe_emerbtn;
                break;
			case CL_RT_SOUNDLIGHT:
				res = R.drawable.eq_safe_sl;
				break;
			case CL_RT_DB_RF_SOUND_LIGHT:
				res = R.drawable.eq_safe_sl;
				break;
			case CL_RT_SCENE_CONTROLLER:
				res = R.drawable.eq_sceneborad;
				break;
			default:
				res = R.drawable.com_action_help;
				break;
		}
		return res;
	}

	/**
	 * Parallels getEqImg but returns the *_line icon variants; a code added to one switch has no
	 * icon in the other until it is added there too. Here the DB lamps map to
	 * eq_light_rf_line_off.
	 */
	public static int getEqLineImg(int devtype){
		int res = R.drawable.eq_wifi_line;
		switch (devtype){
			case CL_RT_CURTAIN://窗帘
				res = R.drawable.eq_curtain_line;
				break;
			case CL_RT_PLUG://插座
				res = R.drawable.eq_plug_line;
				break;
			case CL_RT_LAMP:// 灯
				res = R.drawable.eq_light_line;
				break;
            case  CL_RT_DB_RF_LAMP:
                res = R.drawable.eq_light_rf_line_off;
                break;
            case  CL_RT_DB_RF_PLUG:
                res = R.drawable.eq_plug_line;
                break;
            case  CL_RT_DB_RF_CURTAIN:
                res = R.drawable.eq_curtain_line;
                break;
            case  CL_RT_DB_RF_DIMMING_LAMP:
                res = R.drawable.eq_light_rf_line_off;
                break;
			case  CL_RT_DIY:
				res = R.drawable.com_action_help;
				break;
			case CL_RT_RF_CUSTOM:
				res = R.drawable.eq_wifi_line;
				break;
			case CL_RT_RF_CUSTOM_TV:
				res = R.drawable.eq_tv_line;
				break;
			case CL_RT_RF_CUSTOM_TVBOX:
				res = R.drawable.eq_stb_line;
				break;
			case CL_RT_RF_CUSTOM_AIRCONDITION:
				res = R.drawable.eq_air_line;
				break;
			case CL_RT_RF_CUSTOM_INFR_CUSTOM:
				res = R.drawable.eq_ir_line;
				break;
			case CL_RT_W_TV:
				res = R.drawable.eq_tv_line;
				break;
			case CL_RT_W_TVBOX:
				res = R.drawable.eq_stb_line;
				break;
			case CL_RT_W_AIRCONDITION:
				res = R.drawable.eq_air_line;
				break;
			case CL_RT_W_OTHER:
				res = R.drawable.eq_ir_line;
				break;
			case CL_RT_OTHER:
				res = R.drawable.com_action_help;
				break;
            case CL_RT_SMOKE_DETECTOR:
                res = R.drawable.eq_safe_smoke_line;
                break;
            case CL_RT_GAS_LEAK_DETECTOR:
                res = R.drawable.eq_safe_gas_line;
                break;
            case CL_RT_INFRARED_DETECTOR:
                res = R.drawable.eq_safe_wideangle_line;
                break;
            case CL_RT_DOOR_SENSOR:
                res = R.drawable.eq_safe_door_line;
                break;
            case CL_RT_WINDOW_SENSOR:
                res = R.drawable.eq_safe_curtain_line;
                break;

            case CL_RT_INTELLIGENT_LOCK:
                res = R.drawable.com_action_help;
                break;
            case CL_RT_EMERGENCY_BUTTON:
                res = R.drawable.eq_safe_emerbtn_line;
                break;
             case CL_RT_DB_SMOKE_DETECTOR:
                res = R.drawable.eq_safe_smoke_line;
                break;
            case CL_RT_DB_GAS_LEAK_DETECTOR:
                res = R.drawable.eq_safe_gas_line;
                break;
            case CL_RT_DB_INFRARED_DETECTOR:
                res = R.drawable.eq_safe_wideangle_line;
                break;
            case CL_RT_DB_DOOR_SENSOR:
                 res = R.drawable.eq_safe_door_line;
                break;
            case CL_RT_DB_WINDOW_SENSOR:
                res = R.drawable.eq_safe_curtain_line;
                break;
			case CL_RT_SOUNDLIGHT:
				res = R.drawable.eq_safe_sl_line;
				break;
			case CL_RT_DB_RF_SOUND_LIGHT:
				res = R.drawable.eq_safe_sl_line;
				break;
            case  CL_RT_DB_INTELLIGENT_LOCK:
                res = R.drawable.com_action_help;
                break;

            case CL_RT_DB_EMERGENCY_BUTTON:
                res = R.drawable.eq_safe_emerbtn_line;
                break;
			case CL_RT_SCENE_CONTROLLER:
					res = R.drawable.eq_sceneborad_line;
					break;
			default:
				res = R.drawable.com_action_help;
				break;
		}
		return res;
	}
	/**
	 * Each loop pass overwrites res, so only the last group examined decides the icon. With
	 * group_num 3 and group_state 0b011, bit 2 is clear and the result is the off icon. A null
	 * equipment, or a group_num of 0 or less, returns the help icon.
	 */
	public static int setRFLampImg(Equipment equipment){

		int res = R.drawable.com_action_help;
		if(equipment != null) {
				int flag = 1;
				for (int i = 0; i < equipment.group_num; i++) {
					{
						// flag << i isolates bit i. Java keeps only the low five bits of an int
						// shift count, so i = 32 would test bit 0 again.
						if ((equipment.group_state & (flag << i)) != 0) {
							res = R.drawable.eq_light_rf_color_on;
						} else {
							res = R.drawable.eq_light_rf_color_off;
						}
					}
				}
		}
		return res;
	}

	/**
	 * Acts on the equipment argument, not on this instance. DB lamp and dimming lamp taps are
	 * handled in place; every other type opens a screen chosen from dev_type.
	 */
	public void onClickEquipment(int homeid, Equipment equipment,Context context){
		if(equipment.dev_type == Equipment.CL_RT_DB_RF_LAMP || equipment.dev_type == Equipment.CL_RT_DB_RF_DIMMING_LAMP) {
			//如果是双火线灯，直接开关
			CLib.onClickCtrl(context, equipment.handle, 1);
			CLib.ClRefreshEquipmentStat(equipment.handle);
		}
		else {
			Intent intent = new Intent();
			// NEW_TASK is needed because the context may not be an Activity, and Android rejects
			// startActivity from such a context without this flag.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			// Every launched screen receives the home handle under handle and the device handle
			// under eq_handle.
			bundle.putInt("handle", homeid);
			bundle.putInt("eq_handle", equipment.handle);
			// The range tests run before the switch, so all seven alarm types share
			// SecurityControlActivity. The DB range opens the same screen but adds the is_rf_eq
			// flag.
			if ((equipment.dev_type >= Equipment.CL_RT_SMOKE_DETECTOR && equipment.dev_type <= Equipment.CL_RT_EMERGENCY_BUTTON)) {//单火线
				intent.setClass(context, SecurityControlActivity.class);
			}else  if ((equipment.dev_type >= Equipment.CL_RT_DB_SMOKE_DETECTOR && equipment.dev_type <= Equipment.CL_RT_DB_EMERGENCY_BUTTON)) {//双火线
				bundle.putInt("is_rf_eq", Equipment.IS_RF_EQ);
				intent.setClass(context, SecurityControlActivity.class);
			}else {
				// In the switch, the RF custom types add is_custom_ir_eq, while the W types open
				// the same screens without it.
				switch (equipment.dev_type) {
					case Equipment.CL_RT_CURTAIN://窗帘
						intent.setClass(context, EquipControlCurtainActivity.class);
						break;
					case Equipment.CL_RT_PLUG://单火线插座
                        intent.setClass(context, EquipControlPlugActivity.class);
						break;
                    // The DB plug shares the plain plug screen and is told apart only by the
                    // is_rf_eq extra.
                    case Equipment.CL_RT_DB_RF_PLUG:// 双火线插座
                        bundle.putInt("is_rf_eq",Equipment.IS_RF_EQ);
                        intent.setClass(context, EquipControlPlugActivity.class);
                        break;
                    case Equipment.CL_RT_LAMP:// 灯
						intent.setClass(context, EquipControlLightActivity.class);
                        break;
					case  Equipment.CL_RT_RF_CUSTOM://射频通用产品
						intent.setClass(context, EquipControlWiFiCustomActivity.class);
						break;
					case  Equipment.CL_RT_RF_CUSTOM_TV://射频TV
						bundle.putInt("is_custom_ir_eq",Equipment.IS_CUSTOM_IR_EQ);
						intent.setClass(context, EquipControlTVActivity.class);
						break;
					case Equipment.CL_RT_RF_CUSTOM_TVBOX://射频TVBOX
						bundle.putInt("is_custom_ir_eq",Equipment.IS_CUSTOM_IR_EQ);
						intent.setClass(context, EquipControlSTBActivity.class);
						break;
					case Equipment.CL_RT_RF_CUSTOM_AIRCONDITION://射频空调
						bundle.putInt("is_custom_ir_eq",Equipment.IS_CUSTOM_IR_EQ);
						intent.setClass(context, EquipControlAirNewActivity.class);
						break;
					case Equipment.CL_RT_RF_CUSTOM_INFR_CUSTOM://射频其他
						bundle.putInt("is_custom_ir_eq",Equipment.IS_CUSTOM_IR_EQ);
						intent.setClass(context, EquipControlIRCustomActivity.class);
						break;
					case Equipment.CL_RT_W_TV://wifi电视
						intent.setClass(context, EquipControlTVActivity.class);
						break;
					case Equipment.CL_RT_W_TVBOX://wifi tvbox
						intent.setClass(context, EquipControlSTBActivity.class);
						break;
					case Equipment.CL_RT_W_AIRCONDITION://wifi空调
						intent.setClass(context, EquipControlAirNewActivity.class);
						break;
					case Equipment.CL_RT_W_OTHER://wifi其他
						intent.setClass(context, EquipControlIRCustomActivity.class);
						break;
					case Equipment.CL_RT_SOUNDLIGHT://单火线声光
						intent.setClass(context, EquipControlSLAlarmActivity.class);
						break;
					case Equipment.CL_RT_DB_RF_SOUND_LIGHT://双火线声光
						intent.setClass(context, EquipControlSLAlarmActivity.class);
						break;
					// Unlike the plain curtain, the DB curtain gets its own screen as well as the
					// is_rf_eq flag.
					case Equipment.CL_RT_DB_RF_CURTAIN://双火线窗帘
						bundle.putInt("is_rf_eq",Equipment.IS_RF_EQ);
						intent.setClass(context, EquipControlCurtainRFActivity.class);
						break;
					case Equipment.CL_RT_SCENE_CONTROLLER://情景控制面板
						intent.setClass(context, EquipControlSceneControllerActivity.class);
						break;
					// Unmatched codes show a toast and return before startActivity, so no screen
					// opens.
					default://异常错误
						AlertToast.showAlert(context,context.getString(R.string.equipment_type_unkown));
						return;
				}
			}
			// Extras are attached after the switch so that any flag added by the chosen case is
			// included.
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}
}
