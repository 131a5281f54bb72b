/*
 * Holds a device's reported state (power, mode, temperature, running scene, work state, error and
 * mix power) and its scene list, with scene_num given alongside the scene array. It defines no
 * methods, only the constants for scene modes, scene IDs, limits, operations, actions, errors and
 * states.
 */
package com.ixnezo.clib;

public class QianpaPbjInfo {

    public boolean is_data_valid;
    public boolean on_off;
    public int cur_mode;
    public int temp;
    public int cur_exec_id;
    public int work_stat;
    public int err_no;
    public int mix_power;
    public int scene_num;
    public QianpaPbjScene[] scene;

    /**
     * Scene mode codes run from 0 to 8, all below QP_PBJ_SCENE_START (20).
     */
    public static final int QP_PBJ_SCENE_MODE_START = 0;
    public static final int QP_PBJ_SCENE_MODE_GZ = 1;
    public static final int QP_PBJ_SCENE_MODE_YEH = 2;
    public static final int QP_PBJ_SCENE_MODE_MH = 3;
    public static final int QP_PBJ_SCENE_MODE_DJ = 4;
    public static final int QP_PBJ_SCENE_MODE_BS = 5;
    public static final int QP_PBJ_SCENE_MODE_XZ = 6;
    public static final int QP_PBJ_SCENE_MODE_ZT = 7;
    public static final int QP_PBJ_SCENE_MODE_JR = 8;

    /**
     * Preset scene IDs are offsets from QP_PBJ_SCENE_START, so they run from 21 (START+1) to 36
     * (START+16) in three named groups.
     */
    public static final int QP_PBJ_SCENE_START = 20;

    public static final int QP_PBJ_SCENE_TANG_ZSTD = QP_PBJ_SCENE_START+1;
    public static final int QP_PBJ_SCENE_TANG_NYNG = QP_PBJ_SCENE_START+2;
    public static final int QP_PBJ_SCENE_TANG_SRDG = QP_PBJ_SCENE_START+3;
    public static final int QP_PBJ_SCENE_TANG_DFQY = QP_PBJ_SCENE_START+4;

    public static final int QP_PBJ_SCENE_HU_LBM = QP_PBJ_SCENE_START+5;
    public static final int QP_PBJ_SCENE_HU_YMM = QP_PBJ_SCENE_START+6;
    public static final int QP_PBJ_SCENE_HU_NGM = QP_PBJ_SCENE_START+7;
    public static final int QP_PBJ_SCENE_HU_YMTD = QP_PBJ_SCENE_START+8;
    public static final int QP_PBJ_SCENE_HU_ZSNN = QP_PBJ_SCENE_START+9;
    public static final int QP_PBJ_SCENE_HU_LZHS = QP_PBJ_SCENE_START+10;


    public static final int QP_PBJ_SCENE_ZHI_XCG = QP_PBJ_SCENE_START+11;
    public static final int QP_PBJ_SCENE_ZHI_MTN = QP_PBJ_SCENE_START+12;
    public static final int QP_PBJ_SCENE_ZHI_QYG = QP_PBJ_SCENE_START+13;
    public static final int QP_PBJ_SCENE_ZHI_NMXL = QP_PBJ_SCENE_START+14;
    public static final int QP_PBJ_SCENE_ZHI_LHFM = QP_PBJ_SCENE_START+15;
    public static final int QP_PBJ_SCENE_ZHI_CMNM = QP_PBJ_SCENE_START+16;


    public static final int QP_PBJ_SCENE_DEFUALT_MAX = 90;
    /**
     * This evaluates to 90 + 30 = 120.
     */
    public static final int QP_PBJ_SCENE_CUSTOM_MAX = QP_PBJ_SCENE_DEFUALT_MAX + 30; //多留30个空间给扩展
    public static final int QP_PBJ_SCENE_DIY_MAX = 100;


    public static final int MAX_QP_PBJ_STEP = 9;

    public static final int QP_MODE_HOT = 1;
    public static final int QP_MODE_MIX = 2;


    /**
     * The scene operation codes start at 1, while the user scene action codes below start at 0.
     */
    public static final int QP_PBJ_OPER_ADD = 1;	 //添加新场景
    public static final int QP_PBJ_OPER_MOD = 2;		//修改场景
    public static final int QP_PBJ_OPER_DEL = 3;		//删除场景

    public static final int QP_PBJ_SCENE_ACTION_EXE = 0;	 //用户执行场景
    public static final int QP_PBJ_SCENE_ACTION_DEL = 1;		//用户删除场景
    public static final int QP_PBJ_SCENE_ACTION_CANEL = 2;		//用户取消场景


    public static final int QP_PBJ_ERR_NONE = 0;
    public static final int QP_PBJ_ERR_NO_POT = 1;
    public static final int QP_PBJ_ERR_TEMP_DETECT = 2;
    public static final int QP_PBJ_ERR_HIGH_TEMP = 3;

    public static final int QP_STATE_OFF = 0;
    public static final int QP_STATE_WORK = 1;
    public static final int QP_STATE_WORK_OVER = 2;//完成，等待一次取消


}
