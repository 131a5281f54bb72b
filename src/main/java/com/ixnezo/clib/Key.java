/*
 * Describes one remote key of a piece of equipment and turns its key_id, the equipment type code
 * and its name into drawable and string resource ids for display. getKeyDarkIcon and
 * getKeyLightIcon branch on the type code, then pass TV-style keys to showTVIcon and air
 * conditioner keys to initAirData and showAirNewWhiteIcon. Air conditioner keys keep mode and
 * temperature in their name as M<mode>T<temperature>. AirName2KeyName writes that name, and
 * initAirData parses it back into the air_ fields of the key it is given. Key ids overlap across
 * equipment kinds, so a key_id only has meaning together with the equipment type.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class Key extends Obj {
	public static final int KEY_ID_LAMP_SIMPLE_BASE = 1;
	public static final int KEY_ID_LAMP_MULTI_BASE = 51;
	/**
	 * Curtain key ids 1 to 3 reuse numbers that also start the lamp and plug ranges, so an id
	 * alone does not say which kind of key it is.
	 */
	public static final int KEY_ID_CURTAIN_OPEN = 1;
	public static final int KEY_ID_CURTAIN_CLOSE = 2;
	public static final int KEY_ID_CURTAIN_STOP = 3;
	public static final int KEY_ID_LAMP_ALL_OPEN = 101;
	public static final int KEY_ID_LAMP_ALL_CLOSE = 102;
	
	public static final int KLM_LEARN_CODE_BY_HOST = 0;
	public static final int KLM_LEARN_CODE_BY_EQUIPMENT = 1;
	
	public static final int ACTION_KEY_ADD = 0;
	public static final int ACTION_KEY_MOD = 1;
	

	public static final int KEY_ID_PULG_BASE = 1;
	 
	public static final int KEY_ID_PULG_ALL_OPEN = 101;
	 
	public static final int KEY_ID_PULG_ALL_CLOSE = 102;
	
	/**
	 * Air conditioner and TV key ids both start at 32; the icon methods tell them apart by eq_type
	 * before they read key_id.
	 */
	public static final int KEY_ID_AIR_BASE = 32;
	public static final int KEY_ID_AIRCONDITION_MODE_HEAT = 32;
	public static final int KEY_ID_AIRCONDITION_MODE_COOL = 33;
	public static final int KEY_ID_AIRCONDITION_POWER_OFF = 34;
	
	public static final int KEY_ID_TV_BASE= 32;
	public static final int KEY_ID_TV_CHANNEL_UP = 32;			//频道+ 
	public static final int KEY_ID_TV_CHANNEL_DOWN = 33;		//频道-
	public static final int KEY_ID_TV_VOICE_UP = 34;			//音量+
	public static final int KEY_ID_TV_VOICE_DOWN = 35;			//音量-
	public static final int KEY_ID_TV_MUTE = 36;				//静音
	public static final int KEY_ID_TV_AVTV = 37;				//AV/TV 
	public static final int KEY_ID_TV_POWER = 38;				//电源
	public static final int KEY_ID_TV_BACK = 39;				//返回
	public static final int KEY_ID_TV_MENU = 40;				//菜单	
	public static final int KEY_ID_TV_OK = 41;					//确定
	public static final int KEY_ID_TV_UP = 42;					//上
	public static final int KEY_ID_TV_DOWN = 43;				//下
	public static final int KEY_ID_TV_LEFT = 44;				//左
	public static final int KEY_ID_TV_RIGHT = 45;				//右
	
	public static final int KEY_ID_ALARM = 1073741825;
	
	public static final int LEARN_TYPE_INFR = 1;
	public static final int LEARN_TYPE_RF_HOST = 2;
	public static final int LEARN_TYPE_RF_GEN = 3;
	public static final int LEARN_TYPE_ALARM = 4;
	
	/**
	 * Compared against the KEY_ID_ constants of whichever equipment kind the key belongs to.
	 */
	public int key_id;
	public int img;
	public int equipment_handle;
	public int eq_handle;
	public int eq_type;
	public boolean had_chosed;
	public boolean had_learned;
	
	/**
	 * Returns the non-white icon variant. The help drawable set first is always replaced, because
	 * every branch, default included, assigns id. For air conditioner keys other than power off,
	 * this also parses key.name into that key's air_ fields as a side effect; for example, a name
	 * of M1T24 yields air_mod 1 and the cold drawable.
	 */
	public int getKeyDarkIcon(Context ctx, int eq_type, Key key){
		int id = R.drawable.com_action_help;
		
		switch(eq_type){
		case 100:
			id = R.drawable.key_con_curtain;		
			break;
		case 101:
			id = R.drawable.key_con_plug;
			break;
		case 102:
			id = R.drawable.key_con_light;
			break;
		case 150:
			 id = R.drawable.eq_light_rf_line_off;
			 break;
		case 154:
			id = R.drawable.eq_light_rf_line_off;
			break;
		case 152:
			id = R.drawable.key_con_curtain;
			break;
		// equipment types using TV-style keys
		case 50:
		case 104:
		case 51:
		case 105:
			id = showTVIcon(key.key_id, false);
			break;
		// equipment types using air conditioner keys
		case 52:
		case 106:
			// The power-off key leaves before initAirData, so its name is never parsed and its
			// air_ fields keep whatever they held.
			if(key.key_id == KEY_ID_AIRCONDITION_POWER_OFF){
				id = R.drawable.key_broad_power;
				break;
			}
			initAirData(ctx, key);
			id = showAirNewWhiteIcon(key.air_mod, false);
			break;
		default:
			id = R.drawable.key_con_diy;
			break;
		}
		
		return id;
	}
	
	/**
	 * Follows the same dispatch as getKeyDarkIcon but asks both helpers for white variants, and it
	 * parses air conditioner key names in the same way.
	 */
	public int getKeyLightIcon(Context ctx,int eq_type, Key key){
		int id = R.drawable.com_action_help;
		switch(eq_type){
		case 100:
			id = R.drawable.key_con_curtain_white;
			break;
		case 101:
			id = R.drawable.key_con_plug_white;		
			break;
		case 102:
			id = R.drawable.key_con_light_white;		
			break;
		case 150:
			 id = R.drawable.eq_light_rf_line_off;
			 break;
		case 154:
			id = R.drawable.eq_light_rf_line_off;
			break;
		case 152:
			id = R.drawable.key_con_curtain_white;
			break;
		// equipment types using TV-style keys
		case 50:
		case 104:
		case 51:
		case 105:
			id = showTVIcon(key.key_id, true);
			break;
		// equipment types using air conditioner keys
		case 52:
		case 106:
			if(key.key_id == KEY_ID_AIRCONDITION_POWER_OFF){
				id = R.drawable.key_broad_power_white;
				break;
			}
			initAirData(ctx, key);
			id = showAirNewWhiteIcon(key.air_mod, true);
			break;
		default:
			id = R.drawable.key_con_diy_white;
			break;
		}
		return id;
	}
	
	/**
	 * Maps TV key ids 32 to 45 to drawables; any other id that reaches here gets the custom key
	 * drawable in the chosen colour.
	 */
	private static int showTVIcon(int key_id,boolean white){
		int id = R.drawable.com_action_help;
		
		if(!white){
			switch(key_id){
			case Key.KEY_ID_TV_CHANNEL_UP:
				id = R.drawable.key_broad_channelup;
				break;
			case Key.KEY_ID_TV_CHANNEL_DOWN:
				id = R.drawable.key_broad_channeldown;
				break;
			case Key.KEY_ID_TV_VOICE_UP:
				id = R.drawable.key_broad_volup;
				break;	
			case Key.KEY_ID_TV_VOICE_DOWN:
				id = R.drawable.key_broad_voldown;
				break;
			case Key.KEY_ID_TV_MUTE:
				id = R.drawable.key_broad_mute;
				break;
			case Key.KEY_ID_TV_AVTV:
				id = R.drawable.key_broad_avtv;
				break;
			case Key.KEY_ID_TV_POWER:
				id = R.drawable.key_broad_power;
				break;
			case Key.KEY_ID_TV_BACK:
				id = R.drawable.key_broad_back;
				break;
			case Key.KEY_ID_TV_MENU:
				id = R.drawable.key_broad_menu;
				break;
			case Key.KEY_ID_TV_OK:
				id = R.drawable.key_broad_ok;
				break;
			case Key.KEY_ID_TV_UP:
				id = R.drawable.key_broad_up;
				break;
			case Key.KEY_ID_TV_DOWN:
				id = R.drawable.key_broad_down;
				break;	
			case Key.KEY_ID_TV_LEFT:
				id = R.drawable.key_broad_left;
				break;
			case Key.KEY_ID_TV_RIGHT:
				id = R.drawable.key_broad_right;
				break;
			default:		
				id = R.drawable.key_con_diy;
				break;
			}
		}else{
			switch(key_id){
			case Key.KEY_ID_TV_CHANNEL_UP:
				id = R.drawable.key_broad_channelup_white;
				break;
			case Key.KEY_ID_TV_CHANNEL_DOWN:
				id = R.drawable.key_broad_channeldown_white;
				break;
			case Key.KEY_ID_TV_VOICE_UP:
				id = R.drawable.key_broad_volup_white;
				break;	
			case Key.KEY_ID_TV_VOICE_DOWN:
				id = R.drawable.key_broad_voldown_white;
				break;
			case Key.KEY_ID_TV_MUTE:
				id = R.drawable.key_broad_mute_white;
				break;
			case Key.KEY_ID_TV_AVTV:
				id = R.drawable.key_broad_avtv_white;
				break;
			case Key.KEY_ID_TV_POWER:
				id = R.drawable.key_broad_power_white;
				break;
			case Key.KEY_ID_TV_BACK:
				id = R.drawable.key_broad_back_white;
				break;
			case Key.KEY_ID_TV_MENU:
				id = R.drawable.key_broad_menu_white;
				break;
			case Key.KEY_ID_TV_OK:
				id = R.drawable.key_broad_ok_white;
				break;
			case Key.KEY_ID_TV_UP:
				id = R.drawable.key_broad_up_white;
				break;
			case Key.KEY_ID_TV_DOWN:
				id = R.drawable.key_broad_down_white;
				break;	
			case Key.KEY_ID_TV_LEFT:
				id = R.drawable.key_broad_left_white;
				break;
			case Key.KEY_ID_TV_RIGHT:
				id = R.drawable.key_broad_right_white;
				break;
			default:		
				id = R.drawable.key_con_diy_white;
				break;
			}
		}
		
		return id;
	}
	
	
	
	public static final int EQ_AIR_KEY_MODE_AUTO = 5;
	public static final int EQ_AIR_KEY_MODE_WIND = 4;
	public static final int EQ_AIR_KEY_MODE_HUM = 3;
	public static final int EQ_AIR_KEY_MODE_HOT = 2;
	public static final int EQ_AIR_KEY_MODE_COLD = 1;
	/**
	 * Mode 2 and temperature 28 format to M2T28; initAirData reads names in this shape.
	 */
	private static final String EQ_AIR_KEY_NAME_FORMAT = "M%dT%d";
	public static final int DEFAULT_HOT_TEMP = 28;
	public static final int DEFAULT_COLD_TEMP = 24;
	/**
	 * These four fields are filled only by initAirData, from name.
	 */
	public int air_mod;
	public int air_temper;
	public String air_mod_name;
	public String air_show_name;
	
	/**
	 * With white false, the humidity, wind and auto modes use gray drawables while cold and hot
	 * use plain ones. A mode outside 1 to 5 gives key_con_diy in both branches.
	 */
	public static int showAirNewWhiteIcon(int mod,boolean white){
		int id = R.drawable.com_action_help;
		if(white){
			switch(mod){
			case EQ_AIR_KEY_MODE_COLD:
				id = R.drawable.key_broad_cold_white;
				break;
			case EQ_AIR_KEY_MODE_HOT:
				id = R.drawable.key_broad_hot_white;
				break;
			case EQ_AIR_KEY_MODE_HUM:
				id = R.drawable.key_broad_hum_white;
				break;
			case EQ_AIR_KEY_MODE_WIND:
				id = R.drawable.key_broad_wind_white;
				break;
			case EQ_AIR_KEY_MODE_AUTO:
				id = R.drawable.key_broad_auto_white;
				break;	
			default:		
				id = R.drawable.key_con_diy;
				break;
			}
		}else{
			switch(mod){
			case EQ_AIR_KEY_MODE_COLD:
				id = R.drawable.key_broad_cold;
				break;
			case EQ_AIR_KEY_MODE_HOT:
				id = R.drawable.key_broad_hot;
				break;
			case EQ_AIR_KEY_MODE_HUM:
				id = R.drawable.key_broad_hum_gray;
				break;
			case EQ_AIR_KEY_MODE_WIND:
				id = R.drawable.key_broad_wind_gray;
				break;
			case EQ_AIR_KEY_MODE_AUTO:
				id = R.drawable.key_broad_auto_gray;
				break;	
			default:		
				id = R.drawable.key_con_diy;
				break;
			}
		}
		
		
		return id;
	}
	/**
	 * Tests the eq_type argument rather than any key id. It returns the on label for 51, the off
	 * label for 52 and an empty string for every other value.
	 */
	public String KeyNameShowRFLamp(Context ctx, int eq_type){
		String name = "";
		
		if(eq_type == 51){
			name = ctx.getString(R.string.plug_on);
		}else if(eq_type == 52){
			name = ctx.getString(R.string.plug_off);
		}
		
		return name;
	}
	
	/**
	 * Reads key_id from the key passed in, not from this object, and returns an empty string for
	 * ids other than the three curtain ids.
	 */
	public String KeyNameShowRFCurtain(Context context, Key key){
		String name = "";
		
		if(key.key_id == KEY_ID_CURTAIN_OPEN){
			name = context.getString(R.string.eq_curtain_btn_open);
		}else if(key.key_id == KEY_ID_CURTAIN_CLOSE){
			name = context.getString(R.string.eq_curtain_btn_close);
		}else if(key.key_id == KEY_ID_CURTAIN_STOP){
			name = context.getString(R.string.eq_curtain_btn_stop);
		}
		
		return name;
	}
	
	 
	
	/**
	 * Does nothing unless name contains both M and T. The mode comes from the one character at
	 * index 1 and the temperature from indexes 3 and 4, so M5T26 gives air_mod 5 and air_temper
	 * 26. That layout matches AirName2KeyName output for a one-digit mode and a two-digit
	 * temperature. air_mod and air_temper are set before getAirShowName runs, because it reads
	 * them back from key.
	 */
	public void initAirData(Context ctx, Key key){
		
		if(key.name != null && key.name.contains("M") && key.name.contains("T")){
			key.air_mod = Integer.parseInt(key.name.substring(1, 2));
			key.air_temper = Integer.parseInt(key.name.substring(3, 5));
			key.air_mod_name = showAirNewName(ctx,key.air_mod);
			key.air_show_name = this.getAirShowName(ctx,key);
		}
	}
	
	
	/**
	 * Inverse of initAirData's parsing: it builds the stored key name from mode and temperature.
	 */
	public String AirName2KeyName(int mod, int temper){
		return String.format(EQ_AIR_KEY_NAME_FORMAT, mod, temper);
	}
	
	/**
	 * Builds the display label straight from the arguments; mode 1 and 24 give the cold label,
	 * then 24, then the temperature unit string.
	 */
	public String KeyName2AirName(Context context, int mod, int temper){
		String name = "";
		String mod_show = showAirNewName(context, mod);
		name = mod_show + temper + context.getString(R.string.eq_air_temper_unit);
		return name;
	}
	
	public String showAirNewName(Context ctx,int mod){
		// A mode outside 1 to 5 keeps this cold label as its default.
		String name = ctx.getString(R.string.eq_air_btn_cold);

		switch(mod){
		case EQ_AIR_KEY_MODE_COLD:
			name = ctx.getString(R.string.eq_air_btn_cold);
			break;
		case EQ_AIR_KEY_MODE_HOT:
			name = ctx.getString(R.string.eq_air_btn_hot);
			break;
		case EQ_AIR_KEY_MODE_HUM:
			name = ctx.getString(R.string.eq_air_btn_hum);
			break;
		case EQ_AIR_KEY_MODE_WIND:
			name = ctx.getString(R.string.eq_air_btn_wind);
			break;
		case EQ_AIR_KEY_MODE_AUTO:
			name = ctx.getString(R.string.eq_air_btn_auto);
			break;
		}
		
		return name;
	}
	
	public String getAirShowName(Context ctx,Key key){
		
		String name = key.name;
		// A name without both M and T is returned as it is. Otherwise the label relies on air_mod
		// and air_temper already being parsed, as initAirData does just before it calls this.
		if(key.name != null && key.name.contains("M") && key.name.contains("T")){	
			name = key.showAirNewName(ctx,key.air_mod) + key.air_temper + ctx.getString(R.string.eq_air_temper_unit);
		}		
		return name;
	}
	
	/**
	 * Scans the first key_count entries of eq.key. It returns 0 when key_count is 0 or when no
	 * key_id is above 0.
	 */
	public static int getMaxKeyid(Equipment eq){
		int maxid = 0;
		for(int i = 0; i < eq.key_count; i++){
			if(eq.key[i].key_id > maxid)
				maxid = eq.key[i].key_id;
		}

		return maxid;
	}
}
