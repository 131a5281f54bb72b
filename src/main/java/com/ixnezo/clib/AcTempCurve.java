package com.ixnezo.clib;

/**
 * Temperature curve settings; count gives how many entries of curves are meaningful.
 */
public class AcTempCurve {
    public byte id;
    public byte count;          // Number of tempCurve
    public boolean enable;     // 是否启用温度曲线
    public byte time_period;    // 每个点的时间间隔
    /**
     * Bit 0 is Sunday; a set bit marks the curve active on that day.
     */
    public byte week;           // 从第0位到第7位，对应星期天，bit值为1表示曲线处于有效状态
    public byte begin_hour;
    public byte end_hour;
    public TempCurve[] curves;   // 具体的温度曲线数据
}
