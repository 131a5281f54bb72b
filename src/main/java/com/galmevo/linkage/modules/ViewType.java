package com.galmevo.linkage.modules;

/**
 * UI types are sent and compared as ordinal(), so reordering or inserting constants changes the
 * meaning of stored and received ids; new ones must go before VIEW_MAX.
 */
public enum ViewType {
    /** 无界面类型 */
    VIEW_TYPE_NONE,
    /** 区间数组选择 */
    VIEW_TYPE_GALLERY,
    /** 百分比/秒/分钟/小时选择 */
    VIEW_TYPE_SEEKBAR,
    /** 复选 */
    VIEW_TYPE_CHECKBOX,
    /** 模式选择 */
    VIEW_TYPE_MODESELECT,
    /** 时间选择, 单个时间点 */
    VIEW_TYPE_TIMER,
    /** 时间选择， 有时间段 */
    VIEW_TYPE_TIMER_PERIOD,
    /** 时间选择， 延时时长 */
    VIEW_TYPE_TIMER_LAST,
    /** 色温曲线界面 */
    VIEW_TYPE_TEMPECURVE,
    /** 场景选择 */
    VIEW_TYPE_SCENCE,
    /** 颜色选择 */
    VIEW_TYPE_COLORPICK,

    /** 时间段选择，不重复 */
    VIEW_TYPE_TIMER_PERIOD_NOREAPT,

    /** 灯组 */
    VIEW_TYPE_LIGHT_GROUP,

    VIEW_TYPE_DHX,

    /**
     * VIEW_MAX is only an upper bound for checkUiID, not a real UI type.
     */
    VIEW_MAX;

    public static boolean checkUiID(int id) {
        return VIEW_TYPE_NONE.ordinal() <= id && id < VIEW_MAX.ordinal();
    }
}
