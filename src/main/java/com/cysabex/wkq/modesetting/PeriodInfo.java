/*
 * Holds one named time period as byte start and end points plus a target temperature, and reports
 * whether it is empty or spans the full range.
 */
package com.cysabex.wkq.modesetting;

public class PeriodInfo
{
    public String name;//时间段名字
    public byte    start;//开始时间
    public byte    end;//结束时间
    public byte    temp;//所需温度
    
    public PeriodInfo ()
    {
        this.name = null;
        this.start = 0;
        this.end = 0;
        this.temp = 0;
    }
    
    public PeriodInfo (String name1, byte start1, byte end1, byte temp1)
    {
        this.name = name1;
        this.start = start1;
        this.end = end1;
        this.temp = temp1;
    }
    
    @Override
    public String toString()
    {
        return "PeriodInfo [name=" + name + ", start=" + start + ", end="
            + end + ", temp=" + temp + "]";
    }

    /**
     * True only when start is 0 and end is 0 or 48, the full span SmartModeCache writes for a
     * whole day.
     */
    public boolean notClickValid ()
    {
        if (start == 0 && (end == 0 || end == 48))
        {
            return true;
        }
        return false;
    }
    
}
