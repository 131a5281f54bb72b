/*
 * Holds a status snapshot for one device, plus int code tables for modes, actions, production
 * states, errors and built-in scene ids. The packed words cur_mode and water_warning only become
 * readable booleans after setCurStates runs, so a caller must fill those fields first and call it
 * afterwards. The static methods carry no state; each passes a device handle and its arguments
 * straight to the matching CLib call and returns that call's int. Scene data moves as
 * QianpaTeaSenceItem and QianPaTeaSceneparam objects. The boil, disinfect and scene fields hold
 * whatever objects the caller assigns.
 */
package com.ixnezo.clib;

public class QianpaTeaInfo {
	public static final int QPCP_MODE_WAIT = 0;
	public static final int QPCP_MODE_AUTO_TEA = 1;
	public static final int QPCP_MODE_DISINFECT = 2;
	public static final int QPCP_MODE_HEAT_WATER = 3;
	public static final int QPCP_MODE_AUTO_HEAT_WATER = 4;
	public static final int QPCP_MODE_AUTO_DISINFECT = 5;
	public static final int QPCP_MODE_ADD_WATER = 6;
	/**
	 * QPCP_MODE_HANDLE is 1, the value that the mode field's comment gives for manual, and it
	 * equals QPCP_MODE_AUTO_TEA; which meaning a 1 carries depends on the field it was read from.
	 */
	public static final int QPCP_MODE_HANDLE = 1;
	
	public static final int QPCP_ACTION_BOIL = 1;
	public static final int QPCP_ACTION_DISINFECT = 2;

	public static final int QPCP_PRODUCT_WAIT = 0;
	public static final int QPCP_PRODUCT_DOING = 1;
	public static final int QPCP_PRODUCT_FINISHED = 2;
	
	/**
	 * QPCP_ERR_NONE is 0, so any nonzero error value is one of the five fault codes that follow.
	 */
	public static final int QPCP_ERR_NONE = 0;
	public static final int QPCP_ERR_TH = 1;
	public static final int QPCP_ERR_DL = 2;
	public static final int QPCP_ERR_GW = 3;
	public static final int QPCP_ERR_NO_WATER = 4;
	public static final int QPCP_ERR_LTE = 5;

	/**
	 * Built-in scene ids run from 1 to 47 with no gaps.
	 */
	public static final int QPCP_SCENE_DEFULAT_HEAT_WATER = 1;
	public static final int QPCP_SCENE_DEFULAT_TEA_YS = 2;
	public static final int QPCP_SCENE_DEFULAT_POWD_MILK = 3;
	public static final int QPCP_SCENE_DEFULAT_STEAM_ZAODIAN = 4;
	public static final int QPCP_SCENE_DEFULAT_BOIL_GAODIAN = 5;
	
	public static final int QPCP_SCENE_DEFULAT_STEAM_EGG = 6;
	/**
	 * These three egg-time constants are not scene ids: their values 3, 6 and 8 are also the ids
	 * of POWD_MILK, STEAM_EGG and TEA_HZGQ, so a table keyed by scene id must not mix them in.
	 */
	public static final int QPCP_SCENE_DEFULAT_STEAM_EGG5_TIME = 3;
	public static final int QPCP_SCENE_DEFULAT_STEAM_EGG7_TIME = 6;
	public static final int QPCP_SCENE_DEFULAT_STEAM_EGG10_TIME = 8;
	
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER = 7;
	
	public static final int QPCP_SCENE_DEFULAT_TEA_HZGQ = 8;
	public static final int QPCP_SCENE_DEFULAT_TEA_HZGYGQ = 9;
	public static final int QPCP_SCENE_DEFULAT_TEA_HZHZ = 10;
	public static final int QPCP_SCENE_DEFULAT_TEA_GQJH = 11;
	public static final int QPCP_SCENE_DEFULAT_TEA_MGH = 12;
	public static final int QPCP_SCENE_DEFULAT_TEA_LSH = 13;
	public static final int QPCP_SCENE_DEFULAT_TEA_JH = 14;
	public static final int QPCP_SCENE_DEFULAT_TEA_JMJHSZ = 15;
	public static final int QPCP_SCENE_DEFULAT_TEA_GQ = 16;
	public static final int QPCP_SCENE_DEFULAT_TEA_GQSD = 17;
	public static final int QPCP_SCENE_DEFULAT_TEA_GQLY = 18;
	public static final int QPCP_SCENE_DEFULAT_TEA_GQS = 19;
	public static final int QPCP_SCENE_DEFULAT_TEA_GQL = 20;
	public static final int QPCP_SCENE_DEFULAT_TEA_GQWW = 21;
	public static final int QPCP_SCENE_DEFULAT_TEA_SD = 22;
	public static final int QPCP_SCENE_DEFULAT_TEA_DM = 23;
	public static final int QPCP_SCENE_DEFULAT_TEA_SDY = 24;
	public static final int QPCP_SCENE_DEFULAT_TEA_DG = 25;
	public static final int QPCP_SCENE_DEFULAT_TEA_GZZ = 26;
	public static final int QPCP_SCENE_DEFULAT_TEA_DGQ = 27;
	public static final int QPCP_SCENE_DEFULAT_TEA_DGBR = 28;
	public static final int QPCP_SCENE_DEFULAT_TEA_DGZ = 29;
	public static final int QPCP_SCENE_DEFULAT_TEA_HF = 30;
	public static final int QPCP_SCENE_DEFULAT_TEA_BS = 31;
	public static final int QPCP_SCENE_DEFULAT_TEA_SJ = 32;
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER1 = 33;
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER2 = 34;
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER3 = 35;
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER4 = 36;
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER5 = 37;
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER6 = 38;
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER7 = 39;
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER8 = 40;
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER9 = 41;
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER10 = 42;
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER11 = 43;
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER12 = 44;
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER13 = 45;
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER14 = 46;
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER15 = 47;
	
	public static final int QPCP_SCENE_DEFULAT_TEA_ADD = 10000;
	public static final int QPCP_SCENE_DEFULAT_NUM = 5000;
	
	public boolean cur_onof;		//0 off, 1 on
	public int cur_mode;			// 按位表示当前状态，见 setCurStates
	public int cur_water_time; 		// 取水时间
	public int cur_water_state; 	// 1 正常， 0 缺水
	public int cur_water_temp;		// 当前水温
	public int cur_remain_water_time;
	
	/**
	 * Each mode_is_* flag mirrors one bit of cur_mode and changes only when setCurStates runs, so
	 * it is out of date after cur_mode is rewritten until that call.
	 */
	public boolean mode_is_on;
	public boolean mode_is_boil_add_water;
	public boolean mode_is_boil_heat_water;
	public boolean mode_is_boil_thermal_water;
	public boolean mode_is_disinfect_add_water;
	public boolean mode_is_disinfect_heat_water;
	public boolean mode_is_disinfect_thermal_water;
	
	
	public int boil_plan_id;
	public int disinfect_plan_id;
	public int mode;			// 1 为手动
	public int boil_index;
	public int disinfect_index;
	public int cur_production_status;
	public int cur_error;
	public int water_warning;		// bit0 为煮水区， bit1 为消毒区，  0 正常， 1 告警
	public boolean addwater_warning_boil;		// true ，煮水区告警
	public boolean addwater_warning_disinfect;	// true ，消毒区告警
	
	
	/**
	 * This class never assigns these three references, so they stay null until other code sets
	 * them.
	 */
	public QianpaTeaConfig boil;
	public QianpaTeaConfig disinfect;
	public QianpaTeaScenes scene;
	
	/**
	 * Tests each bit of cur_mode and water_warning with a mask, so the flags always match those
	 * two words. For example, cur_mode 0x15 (binary 10101) sets mode_is_on, mode_is_boil_add_water
	 * and mode_is_disinfect_add_water and clears the other four. A water_warning of 2 sets only
	 * addwater_warning_disinfect. Bits above 0x40 in cur_mode and above bit 1 in water_warning are
	 * ignored.
	 */
	public void setCurStates(){
		mode_is_on = ((cur_mode&0x00000001) != 0);
		mode_is_boil_add_water = ((cur_mode&0x00000002) != 0);
		mode_is_boil_heat_water = ((cur_mode&0x00000004) != 0);
		mode_is_boil_thermal_water = ((cur_mode&0x00000008) != 0);
		mode_is_disinfect_add_water = ((cur_mode&0x00000010) != 0);
		mode_is_disinfect_heat_water = ((cur_mode&0x00000020) != 0);
		mode_is_disinfect_thermal_water = ((cur_mode&0x00000040) != 0);
		addwater_warning_boil = ((water_warning&0x00000001) != 0);
		addwater_warning_disinfect = ((water_warning&0x00000002) != 0);
	}

	/**
	 * Each wrapper checks nothing; its result is whatever the CLib call returns, and type selects
	 * on or off.
	 */
	static public int QpcpCtrlonoff(int handle, boolean type){
		return CLib.ClQpcpCtrlonoff(handle, type);
	}
	static public int QpcpAddWater(int handle, int water_time, int mode){
		return CLib.ClQpcpAddWater(handle, water_time,mode);
	}
	static public int QpcpHandleCtrl(int handle,QianPaTeaSceneparam param){
		return CLib.ClQpcpHandleCtrl(handle, param);
	}
	
	static public int QpcpDelScene(int handle, int scene_id){
		return CLib.ClQpcpDelScene(handle, scene_id);
	}
	/**
	 * Modify sends the whole item, including its scene_id, name and parameters, while delete needs
	 * only the id.
	 */
	static public int QpcpSceneModify(int handle, QianpaTeaSenceItem param){
		return CLib.ClQpcpSceneModify(handle, param);
	}
	static public int QpcpSceneExecute(int handle, int scene_id,QianPaTeaSceneparam param){
		return CLib.ClQpcpSceneExecute(handle, scene_id, param);
	}
	static public int QpcpResetFault(int handle){
		return CLib.ClQpcpResetFault(handle);
	}
	/**
	 * cb_param is passed through untouched as an Object, so its type is defined only by the
	 * receiver.
	 */
	static public int CommUdpExtPeriodTimerSet(int handle,PeriodTimer timer,Object cb_param){
		return CLib.ClCommUdpExtPeriodTimerSet(handle, timer, cb_param);
	}
}
