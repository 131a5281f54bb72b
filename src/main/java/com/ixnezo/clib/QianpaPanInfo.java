/*
 * Holds a pot's reported status and its scene list, with scene_count given alongside the scenes
 * array. Constants define the values for status, cooking mode, error number and scene IDs. The
 * static methods pass a device id with a parameter record, scene id or scene item to the matching
 * CLib native call and return its result unchanged.
 */
package com.ixnezo.clib;

public class QianpaPanInfo {
	public int scene_count;
	public QianpaPanSenceItem[] scenes;
	public int stat;		//取值为QPP_STAT_***
	public int pot_temp;
	public boolean is_pot_cover_open;
	public boolean is_complete;
	public int cur_id;
	public int microswitch;
	public int cooking_mode;
	public int warm_temp;
	public int cooking_remain_time;
	public int food_quantity;
	public int err_num;

	public static final int QPP_STAT_IDLE = 0;
	public static final int QPP_STAT_COOKING = 1;
	public static final int QPP_STAT_KEEP_TEMP = 2;
	public static final int QPP_STAT_WAIT_EXEC_TASK = 3;

	/**
	 * Cooking-mode codes, where 0 means unknown.
	 */
	public static final int QPP_MODE_UNKNOWN= 0;
	public static final int QPP_MODE_RICE = 1;
	public static final int QPP_MODE_GUREL = 2;
	public static final int QPP_MODE_SOUP = 3;
	public static final int QPP_MODE_STEW = 4;
	public static final int QPP_MODE_BAKING = 5;
	public static final int QPP_MODE_KEEPTEMPER = 6;


	public static final int QPP_ERR_0 = 0;//正常
	public static final int QPP_ERR_1 = 1;//温度传感器异常
	public static final int QPP_ERR_2 = 2;//锅盖异常
	public static final int QPP_ERR_3 = 3;//烹饪类设备干烧
	public static final int QPP_ERR_4 = 4;//保温高温截止
	public static final int QPP_ERR_5 = 5;//煲类、炖类食材过少
	public static final int QPP_ERR_6 = 6;//鼓风过载
	public static final int QPP_ERR_7 = 7;//鼓风困转子
	public static final int QPP_ERR_8 = 8;//开关管高温
	public static final int QPP_ERR_9 = 9;//电流过流
	public static final int QPP_ERR_10 = 10;//工作烹饪时间过长提醒用户检查


	public static final int QPP_SENCE_MAX = 1000;
	/**
	 * Scene IDs are grouped in bands of QPP_SCENE_TYPE_RANGE. Each category start is a multiple of
	 * 100 and its presets follow it: rice runs 101–109 after 100, and soup runs 301–306 after 300.
	 */
	public static final int QPP_SCENE_TYPE_RANGE = 100;			//场景类型范围
	public static final int QPP_SCENE_RICE_START = 100;			//饭类开始ID号
	public static final int QPP_SCENE_RICE_DHX = 101;
	public static final int QPP_SCENE_RICE_TGX = 102;
	public static final int QPP_SCENE_RICE_NFDM  = 103;
	public static final int QPP_SCENE_RICE_BFDM = 104;
	public static final int QPP_SCENE_RICE_NM = 105;
	public static final int QPP_SCENE_RICE_JM = 106;
	public static final int QPP_SCENE_RICE_XM = 107;
	public static final int QPP_SCENE_RICE_CM = 108;
	public static final int QPP_SCENE_RICE_OTHER = 109;


	public static final int QPP_SCENE_SOUP_START = 300;			//汤煲类开始ID号
	public static final int QPP_SCENE_SOUP_QDJT = 301;
	public static final int QPP_SCENE_SOUP_JCLYT = 302;
	public static final int QPP_SCENE_SOUP_DGPGT = 303;
	public static final int QPP_SCENE_SOUP_CCHSRT = 304;
	public static final int QPP_SCENE_SOUP_XGGQZXT = 305;
	public static final int QPP_SCENE_SOUP_DGWZT = 306;


	/**
	 * The stew and bake categories define only their start IDs here.
	 */
	public static final int QPP_SCENE_STEW_START = 400;			//炖类开始ID号

	public static final int QPP_SCENE_BARK_START = 500;			//烤类开始ID号



	/**
	 * The porridge band, 201–209 after 200, is declared last but is numbered second.
	 */
	public static final int QPP_SCENE_PORRI_START = 200;		//粥类开始ID号
	public static final int QPP_SCENE_PORRI_ZZ = 201;
	public static final int QPP_SCENE_PORRI_NGSYZ = 202;
	public static final int QPP_SCENE_PORRI_PDXZ = 203;
	public static final int QPP_SCENE_PORRI_XMHZZ = 204;
	public static final int QPP_SCENE_PORRI_HZMHTZ = 205;
	public static final int QPP_SCENE_PORRI_QCRMLZ = 206;
	public static final int QPP_SCENE_PORRI_TYSCHXZ = 207;
	public static final int QPP_SCENE_PORRI_SYYMZ = 208;
	public static final int QPP_SCENE_PORRI_LBZ = 209;

	/**
	 * None of these helpers checks its arguments in Java; each returns the CLib result as it is.
	 */
	public static int QpcpPotCtrl(int dev_id, QianPaPanSceneparam param) {
		return CLib.ClQpcpPotCtrl(dev_id, param);
	}

	public static int QpcpPotExecScene(int dev_id, QianPaPanSceneparam param) {
		return CLib.ClQpcpPotExecScene(dev_id, param);
	}

	public static int QpcpPotDelScene(int dev_id, int scene_id) {
		return CLib.ClQpcpPotDelScene(dev_id, scene_id);
	}

	public static int QpcpPotModifyScene(int dev_id, QianpaPanSenceItem item) {
		return CLib.ClQpcpPotModifyScene(dev_id, item);
	}
}
