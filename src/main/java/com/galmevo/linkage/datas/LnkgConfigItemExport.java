/*
 * Config item in the form the UI works with: UI type, title, unit, range, current value as an
 * integer list, and image paths. LnkgConfigItem.generateExport fills it and converts its time
 * slots from UTC to local. getConfigValue reverses the value mapping, or converts those slots back
 * to UTC, then returns a single Integer or the list. timeValueIndex records, for each UI type
 * ordinal, which list positions hold times of day.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.utils.TimeUtils;

import java.util.ArrayList;

public class LnkgConfigItemExport
{
    static enum UI_TYPE
    {
        TYPE_NONE,
        TYPE_ROLLER,
        TYPE_SLIDER,
        TYPE_CHECKBOX,
        TYPE_PULL_DOWN,
        TYPE_SIMPLE_TIMER,
        TYPE_PERIOD_TIMER,
        TYPE_DURATION,
        TYPE_TEMP_CURVE,
        TYPE_IMAGE_CHOOSE,
        TYPE_BRIGHT_RGB,
        TYPE_PERIOD_TIMER_NO_WEEK,
        TYPE_LIGHT_GROUP,
        TYPE_SLF_PANEL,
        TYPE_MAX;
    }
    
    /**
     * Has one entry per UI type from TYPE_NONE up to TYPE_MAX, excluding TYPE_MAX, so it is
     * indexed by ordinal; null means the type has no time fields. For example, TYPE_PERIOD_TIMER
     * gives [0, 1] and TYPE_TEMP_CURVE gives [1, 2].
     */
    public static ArrayList<ArrayList<Integer>> timeValueIndex = initTimeValueIndex();
    
    private static ArrayList<ArrayList<Integer>> initTimeValueIndex()
    {
        timeValueIndex = new ArrayList<ArrayList<Integer>>();
        for (int i = UI_TYPE.TYPE_NONE.ordinal(); i < UI_TYPE.TYPE_MAX.ordinal(); i++)
        {
            ArrayList<Integer> value = null;
            UI_TYPE type = UI_TYPE.values()[i];
            switch (type)
            {
            case TYPE_SIMPLE_TIMER:
                value = new ArrayList<Integer>();
                value.add(0);
                break;
            case TYPE_PERIOD_TIMER_NO_WEEK:
            case TYPE_PERIOD_TIMER:
                value = new ArrayList<Integer>();
                value.add(0);
                value.add(1);
                break;
            case TYPE_TEMP_CURVE:
                value = new ArrayList<Integer>();
                value.add(1);
                value.add(2);
                break;
            default:
                break;
            }
            timeValueIndex.add(value);
        }
        return timeValueIndex;
    }
    
    /**
     * Accepts ordinals 1 through 13, so TYPE_NONE, TYPE_MAX and anything outside that range are
     * rejected.
     */
    public static boolean isUiTypeSupport(int uitype)
    {
        if (uitype > UI_TYPE.TYPE_NONE.ordinal() && uitype < UI_TYPE.TYPE_MAX.ordinal())
        {
            return true;
        }
        return false;
    }
    
    public UI_TYPE uiType;
    public String title;
    public String unit;
    public String config_name;
    public LnkgRangeExport range;
    public ArrayList<Integer> setValue;
    public ArrayList<String> image_paths;
    /**
     * The source item's value_map, used to turn an exported index back into the device value.
     */
    ArrayList<Integer> valueMap;
    // checkbox的auto模式，如果要单独设置的话，必须知道可能因为什么导致checkbox显示为off状态。
    public int cbFalseMap;
    // checkbox的on模式，
    public int cbTrueMap;
    
    public int getUiType(){
    	return uiType.ordinal();
    }
    
    /**
     * Follows the same cases as LnkgConfigItem.rangeValid. A two-element range becomes TYPE_ENDS
     * with an optional step; matching label and value lists become TYPE_ENUM pairs. Otherwise the
     * new range object is left as constructed.
     */
    void setRange(LnkgConfigItem config)
    {
        range = new LnkgRangeExport();
        if (config.range != null && config.range.size() == 2)
        {
            range.rangeType = LnkgRangeExport.RANGE_TYPE.TYPE_ENDS;
            range.start = config.range.get(0);
            range.end = config.range.get(1);
            if (config.step != null)
            {
                range.step = config.step;
            }
        }
        else if (config.range_desc != null && config.range_value != null && config.range_desc.size() > 0
                && config.range_desc.size() == config.range_value.size())
        {
            range.rangeType = LnkgRangeExport.RANGE_TYPE.TYPE_ENUM;
            range.desc = new ArrayList<LnkgRangeExport.DescItem>();
            for (int i = 0; i < config.range_desc.size(); i++)
            {
                LnkgRangeExport.DescItem item = range.new DescItem();
                item.label = config.range_desc.get(i);
                item.value = config.range_value.get(i);
                range.desc.add(item);
            }
        }
    }
    
    String primeKey()
    {
        return config_name;
    }
    
    boolean isCorrepondItem(String other)
    {
        return primeKey().equals(other);
    }
    
    /**
     * Rewrites in place only the listed positions that exist in setValue. For a TYPE_PERIOD_TIMER
     * value, that means positions 0 and 1. Each call shifts those slots again, so a value must be
     * converted only once.
     */
    void convertLocalToUtcTime()
    {
        ArrayList<Integer> ilist = timeValueIndex.get(uiType.ordinal());
        if (ilist == null || setValue == null)
        {
            return;
        }

        for (int i : ilist)
        {
            if (i < setValue.size())
            {
                setValue.set(i, TimeUtils.daytimeLocal2Utc(setValue.get(i)));
            }
        }
    }
    
    void convertUtcToLocalTime()
    {
        ArrayList<Integer> ilist = timeValueIndex.get(uiType.ordinal());
        if (ilist == null || setValue == null)
        {
            return;
        }
        for (int i : ilist)
        {
            if (i < setValue.size())
            {
                setValue.set(i, TimeUtils.daytimeUtc2Local(setValue.get(i)));
            }
        }
    }
    
    /**
     * When a map exists and the first value is a valid index, the mapped device value is returned
     * and no time conversion happens, e.g. valueMap [5, 9] with setValue [1] returns 9. Otherwise
     * the time slots are converted to UTC in place, and a single Integer or the whole list is
     * returned.
     */
    Object getConfigValue()
    {
        // setValue is checked for null before it is read here.
        if (valueMap != null && setValue != null && setValue.size() > 0)
        {
            int index = setValue.get(0);
            if (index < valueMap.size() && index >= 0)
            {
                return valueMap.get(index);
            }
        }
        
        convertLocalToUtcTime();
        return (setValue != null && setValue.size() == 1) ? setValue.get(0): setValue;
    }
	
    
    public boolean isTemp()
    {
        // True when the name contains "temp" anywhere, case sensitive.
        return config_name != null && config_name.contains("temp");
    }
    
    public String getConfigUnit()
    {
        return unit == null ? "":unit;
    }
    
	
    /**
     * Returns the position in range.desc whose value matches the first set value, or 0 when
     * nothing matches or there is no enum range or value.
     */
    public int getRangIndex(){
		int index=0;
		if (this.range != null && this.range.desc != null && this.range.desc.size()>0 ) {
			if(this.setValue!=null && this.setValue.size()>0){
				for(int i=0;i<this.range.desc.size();i++){
					if(this.range.desc.get(i).value==this.setValue.get(0)){
						index=i;
						break;
					}
				}
			}
		}
		return index;
	}
}
