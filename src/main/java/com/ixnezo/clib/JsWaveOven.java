/*
 * Holds a microwave oven's status: state flags, the set work parameters, the current temperature
 * and the remaining time, along with byte codes for each mode. Per the constant groups' comments,
 * the meaning of wave_fire, barbecue_fire and work_sub_mode depends on work_mode, so read those
 * fields only after checking work_mode. VirJsInfo builds an instance in the waiting state, and
 * toString dumps every field.
 */
package com.ixnezo.clib;

public class JsWaveOven 
{
	public boolean is_data_valid;
	public boolean is_waiting;
	public boolean is_working;
	public boolean is_pausing;
	public boolean child_lock_onoff;/*儿童锁*/
	public boolean is_door_open;/*是否开门*/
	public boolean is_fault_stat;/*是否故障状态*/
	public boolean is_chain_stat;/*是否链接状态*/
	
	
	public byte 	work_mode; /*工作模式JS_WM_xxx*/
	public byte 	work_sub_mode;/*自动菜单子菜单JS_SWM_AUTO_xxx*/
	public byte 	setting_min;/*设置的工作分*/
	public byte 	setting_sec; /*设置的工作秒*/
	public byte 	wave_fire; /*微波火力, 自动菜单无此项*/
	public byte 	barbecue_fire;/*烧烤火力, 自动菜单无此项*/
	public byte 	hot_fan_temp; /*热风温度, 自动菜单无此项*/	
	public short 	food_weight; /*重量或自动菜单号*/
	public byte 	cur_temp;/*当前温度*/
	public byte 	remain_min;/*剩余工作分*/
	public byte 	remain_sec; /*剩余工作秒*/
	
	
	/**
	 * VirJsInfo leaves this at 0, and toString prints it last.
	 */
	public int 	local_refresh_time;//本地联动操作使用
	
	//创建虚拟微波炉设备，供内部使用
	static public JsWaveOven VirJsInfo()
	{
		// The explicit zeros match Java's defaults. Only is_data_valid and is_waiting, both set
		// true, differ from a plain new JsWaveOven. setting_min, setting_sec and
		// local_refresh_time are never assigned and stay 0.
		JsWaveOven vir_jsinfo =new JsWaveOven();
		vir_jsinfo.is_data_valid=true ;
		vir_jsinfo.is_waiting=true;
		vir_jsinfo.is_working=false;
		vir_jsinfo.is_pausing=false;
		vir_jsinfo.child_lock_onoff=false;
		vir_jsinfo.is_door_open=false;
		vir_jsinfo.is_fault_stat=false;
		vir_jsinfo.is_chain_stat=false;
		vir_jsinfo.work_mode= 0;
		vir_jsinfo.work_sub_mode=0;
		vir_jsinfo.wave_fire = 0;
		vir_jsinfo.barbecue_fire=0;
		vir_jsinfo.hot_fan_temp= 0;
		vir_jsinfo.food_weight=0;
		vir_jsinfo.cur_temp=0;
		vir_jsinfo.remain_min=0;
		vir_jsinfo.remain_sec=0;
		return vir_jsinfo;
	}
	
	@Override
	public String toString() {
		// The output is a line of hashes, then one "name = value" line per field in declaration
		// order, then a closing line of hashes. Byte fields print signed.
		StringBuffer sb=new StringBuffer();
		sb.append("#####################################");
		sb.append("\nis_data_valid = "+is_data_valid);
		
		sb.append("\nis_waiting = "+is_waiting);
		sb.append("\nis_working = "+is_working);
		sb.append("\nis_pausing = "+is_pausing);

		sb.append("\nchild_lock_onoff = "+child_lock_onoff);
		sb.append("\nis_door_open = "+is_door_open);

		sb.append("\nis_fault_stat = "+is_fault_stat);
		sb.append("\nis_chain_stat = "+is_chain_stat);
		sb.append("\nwork_mode = "+work_mode);
		sb.append("\nwork_sub_mode = "+work_sub_mode);
		sb.append("\nsetting_min = "+setting_min);
		sb.append("\nsetting_sec = "+setting_sec);

		sb.append("\nwave_fire = "+wave_fire);
		sb.append("\nbarbecue_fire = "+barbecue_fire);
		sb.append("\nhot_fan_temp = "+hot_fan_temp);
		sb.append("\nfood_weight = "+food_weight);
		sb.append("\ncur_temp = "+cur_temp);

		sb.append("\nremain_min = "+remain_min);
		sb.append("\nremain_sec = "+remain_sec);
		sb.append("\nlocal_refresh_time = "+local_refresh_time);
		sb.append("\n#####################################");		
		return sb.toString();
	}
	/* 微波工作模式*/
	public static final byte JS_WM_NONE = 0;
	/**
	 * These codes are stored in work_mode, and VirJsInfo sets JS_WM_NONE.
	 */
	public static final byte JS_WM_WAVE = 1;
	public static final byte JS_WM_UNFREE = 2;
	public static final byte JS_WM_WAVE_ZUHE = 3;
	public static final byte JS_WM_AUTO_MENU = 4;
	
	/*烧烤模式，自动烧烤模式合并入JS_WM_SHAOKAO的子模式中*/
	public static final byte JS_WM_SHAOKAO = 5;
	public static final byte JS_WM_REFENG = 6;	
	
	
/*微波工作自动模式菜单*/
public static final byte JS_SWM_AUTO_RICE = 1;
/**
 * Auto menu codes for work_sub_mode run from 1 to 21, continuing through the bread entries below.
 */
public static final byte JS_SWM_AUTO_VEGETABLES = 2;
public static final byte JS_SWM_AUTO_MEAT = 3;		
public static final byte JS_SWM_AUTO_NOODLE = 4;		
public static final byte JS_SWM_AUTO_FISH = 5;					
public static final byte JS_SWM_AUTO_TIPPING = 6;			
public static final byte JS_SWM_AUTO_POTATO = 7;	
public static final byte JS_SWM_AUTO_PIZZA = 8;		
public static final byte JS_SWM_AUTO_CHICKEN = 9;		
public static final byte JS_SWM_AUTO_DEHYDRATION = 10;	
public static final byte JS_SWM_AUTO_POPCORN = 11;
public static final byte JS_SWM_AUTO_CARROT_MUD = 12;
public static final byte JS_SWM_AUTO_APPLE_MUD = 13;	
public static final byte JS_SWM_AUTO_MILK_COFFEE = 14;	
public static final byte JS_SWM_AUTO_INSTANT_NOODLE=15;


public static final byte JS_SWM_AUTO_BREAD = 16;
/**
 * CROISSANT shares the value 16 with BREAD, so a switch on work_sub_mode can hold only one of them
 * as a case label.
 */
public static final byte JS_SWM_AUTO_CROISSANT = JS_SWM_AUTO_BREAD;
public static final byte JS_SWM_AUTO_APPLE_PIE_BREAD = 17;	
public static final byte JS_SWM_AUTO_WIFI_BREAD = 18;	
public static final byte JS_SWM_AUTO_BUTTER_CRISP_BREAD = 19;	
public static final byte JS_SWM_AUTO_DONUTS_BREAD = 20;	
public static final byte JS_SWM_AUTO_BIG_WAND_FRENCH_BREAD = 21;	
/**
 * MAX equals 21, the last bread code, so the auto-menu range is 1 to MAX.
 */
public static final byte JS_SWM_AUTO_MAX = JS_SWM_AUTO_BIG_WAND_FRENCH_BREAD;	


/*JS_WM_AUTO_MENU模式下, JsWaveOven.barbecue_fire为内容物确认说明标志byte*/
public static final byte JS_SWM_B_TOP_BARBECUE = 1;
/**
 * These values 1 to 3 reuse the numbers of the auto-menu and combination codes, and only work_mode
 * tells them apart.
 */
public static final byte JS_SWM_B_BOTTOM_BARBECUE= 2;
public static final byte JS_SWM_B_TB_BARBECUE = 3;		


/*JS_WM_WAVE_ZUHE模式下, JsWaveOven.work_sub_mode为组合模式说明*/
public static final byte JS_SWM_WB_TOP_BARBECUE = 1;
/**
 * These values run from 1 to 5, and the same numbers mean rice through fish under JS_WM_AUTO_MENU.
 */
public static final byte JS_SWM_WB_BOTTOM_BARBECUE= 2;
public static final byte JS_SWM_WB_TB_BARBECUE = 3;		
public static final byte JS_SWM_WB_HF_ALL_BARBECUE = 4;		
public static final byte JS_SWM_WB_HF = 5;	


/*JS_WM_WAVE_ZUHE模式下, JsWaveOven.barbecue_fire为组合类型说明*/
public static final byte JS_TYPE_WB = 1;
/**
 * Type codes 1 to 3 are carried in barbecue_fire.
 */
public static final byte JS_TYPE_WBSK = 2;
public static final byte JS_TYPE_WBSKZH = 3;


/*JS_WM_WAVE_ZUHE模式下, JsWaveOven.wave_fire为操作动作说明*/
public static final byte JS_UACT_START = 1;
/**
 * Start, pause and cancel travel in wave_fire rather than in a field of their own.
 */
public static final byte JS_UACT_PAUSE= 2;
public static final byte JS_UACT_CANCEL = 3;		


/**
 * These option codes run from 1 to 3 and overlap the other small code sets, so the number alone
 * does not identify the option.
 */
public static final byte JS_SWM_OPTION_WB_BARBECUE = 1;
public static final byte JS_SWM_OPTION_WB_HF_BARBECUE = 2;
public static final byte JS_SWM_OPTION_WB_HF = 3;	
}
