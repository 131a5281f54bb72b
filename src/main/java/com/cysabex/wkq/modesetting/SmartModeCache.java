/*
 * Keeps one shared copy of a smart-mode schedule while it is being edited. setModeData clones the
 * device's time points and marks the nonempty ones valid. It then turns invalid day starts into
 * whole-day periods and links grouped days to their group's first day. getModeData tidies the
 * points again and wraps them with the mode for sending. setDefIfNeed is called just before
 * getModeData so that empty days are sent as whole-day periods.
 */
package com.cysabex.wkq.modesetting;

import com.ixnezo.clib.XYWkq;
import com.ixnezo.clib.XYWkqSmartMode;
import com.ixnezo.clib.XYWkqTp;
import com.cysabex.wkq.dev.XYWkqDev;

public class SmartModeCache {
    private byte mode;
    private XYWkqTp timepoint[];
    /**
     * Created lazily and shared, so the mode loaded in XYModeSettingActivity is the one
     * XYIntellActivity later saves.
     */
    private static SmartModeCache _instance;

    public static SmartModeCache getInstance()
    {
        if (_instance == null)
        {
            _instance = new SmartModeCache();
        }
        return _instance;
    }
    

    public void setModeData(XYWkqSmartMode data, byte _mode)
    {
        mode = _mode;
        if (data.timepoint != null)
        {
            timepoint = new XYWkqTp[data.timepoint.length];
            for (int i = 0; i < timepoint.length; i++)
            {
                timepoint[i] = data.timepoint[i].clone();
                formatTimePoint(timepoint[i]);
            }
            checkXYWkqTpValide(_mode);
        }
        else
        {
            timepoint  = null;
        }
    }
    
    private void checkXYWkqTpValide(int mode)
    {
        if (timepoint != null)
        {
            int i, tmp;
            int startIdx = 0;
            int end_id = 0;
            // Each mode owns a block of 7 days by 6 points, so mode 1 covers indexes 42 to 83,
            // clipped to the array length.
            startIdx = mode * 7 * 6;
            end_id = startIdx + 7 * 6;
            for (i = startIdx; i < end_id && i < timepoint.length; i++)
            {
                // An index divisible by 6 is a day's first point; if it is invalid, it becomes a
                // valid 0 to 48 whole-day period.
                if (i%6 == 0) {
                	if (timepoint[i].isInvalide())
                	{
                		timepoint[i].valid  = 1;
                		timepoint[i].start_index  = 0;
                		timepoint[i].end_index  = 48;
                	}
                }

                // tmp is 0 only when the branch below is skipped, so the modulo never divides by
                // zero.
                tmp = (mode > 0) ? 6 : 0;
                if (mode > 0)
                {
	                // For any mode above 0, days two to five take day one's point at the same
	                // offset: in mode 1, i 50 takes index 44. The slot then holds the same object
	                // as day one, not a clone.
	                if (i >= startIdx + 6 && i < startIdx + 6*5)
	                {
	                    //第二到第五天，复制第一天
	                    if (!timepoint[(i%tmp) + startIdx].equals(timepoint[i]))
	                    {
	                        setPoint(timepoint[(i%tmp) + startIdx], i);
	                    }
	                }
                }
                tmp = (mode == 1) ? 6 : 0;
                if (mode == 1)
                {
	                // Only mode 1 also makes day seven reuse day six's point: i 80 takes index 74.
	                if (i >= startIdx + 6*6 && i < startIdx + 6*7)
	                {
	                    //第七天，复制第六天
	                    if (!timepoint[(i%tmp) + startIdx + 6 * 5].equals(timepoint[i]))
	                    {
	                        setPoint(timepoint[(i%tmp) + startIdx + 6 * 5], i);
	                    }
	                }
                }
            }
        }
    }

    /**
     * Throws if setModeData left timepoint null or index is outside the array.
     */
    public XYWkqTp getTimerPoint(int index)
    {
        return timepoint[index];
    }
    
    public void setPoint(XYWkqTp tp,int index)
    {
        timepoint[index] = tp;
    }
    
    public XYWkqSmartMode getModeData()
    {
        if (timepoint != null) {
	        for(XYWkqTp tp:timepoint)
	        {
	            formatTimePoint(tp);
	        }
        }
        return new XYWkqSmartMode(mode,timepoint);
    }
    
    /**
     * For each of the seven days, a first point with end_index 0 becomes a whole-day period at the
     * device's default temperature. This does nothing if setModeData left timepoint null.
     */
    public void setDefIfNeed(XYWkq dev)
    {
        if (timepoint == null) {
            return;
        }
        for (int i = 0; i < 7; i++)
        {
            int index = XYWkqDev.getXYWkqTpIndexByInfo(this.mode, i, 0);
            XYWkqTp tp = timepoint[index];
            if (tp.end_index == 0) {
            	tp.start_index = 0;
            	tp.end_index = 48;
            	tp.temp = dev.getDefTemp();
            	tp.valid = 1;
            }
            formatTimePoint(tp);
        }
    }
    
    private void formatTimePoint(XYWkqTp tp)
    {
        // Points with end_index 0 are left untouched; any other point becomes valid, and a
        // temperature of 0 is replaced by 20.
        if (null != tp && tp.end_index != 0) {
            tp.valid = 1;
            if (tp.temp == 0) {
                tp.temp = 20;
            }
        }
    }
}
