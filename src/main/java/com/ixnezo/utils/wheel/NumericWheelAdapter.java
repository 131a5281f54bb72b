/*
 * Turns a wheel index into display text for the inclusive integer range minValue to maxValue, with
 * the text shape chosen by a type code. Index i stands for the value minValue + i, and getItem
 * switches on type to render it as a plain or formatted number, a time, a half step, a
 * temperature, a duration or a resource label. The format constructors leave type at 0 and context
 * null, so the types that read string resources (5, 6, 7, WHEEL_TEMPER, WHEEL_DAY, WHEEL_GEAR_4)
 * need the Context constructor.
 */
package com.ixnezo.utils.wheel;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {

	public static final int DEFAULT_MAX_VALUE = 9;
	private static final int DEFAULT_MIN_VALUE = 0;
    /**
     * Type codes checked by getItem; codes 1, 2, 4, 5, 6 and 7 are used there as bare literals
     * beside these named ones.
     */
    public static final int WHEEL_TIME = 100;//定时数字
    public static final int WHEEL_INT_5 = 101;
    public static final int WHEEL_INT_30 = 102;
    public static final int WHEEL_HALF_TEMPER = 30;
    public static final int WHEEL_TEMPER = 31;
    public static final int WHEEL_DAY = 32;
    public static final int WHEEL_GEAR_4 = 33;
	private Context context;		
	private int minValue;
	private int maxValue;
	private int type = 0;
	private String format;
	
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/**
	 * For type 2 the stored maxValue is stretched so the half-step items fit: 2 to 6 gain 2 and
	 * values of 1 or less are doubled, e.g. 4 becomes 6 and 1 becomes 2. Other types keep maxValue
	 * as given.
	 */
	public NumericWheelAdapter(Context context,int minValue, int maxValue,int type) {
		this.minValue = minValue;
		if(type == 2) {
			// A maxValue of 7 or more takes the single-step stretch, so 7 becomes 8.
			if (maxValue > 1 && maxValue < 7) {
				this.maxValue = maxValue + 4 - 2;
			}
			else if(maxValue >= 7){
				this.maxValue = maxValue + 9 - 8;
			}
			else {
				this.maxValue = maxValue * 2;
			}
		}
		else {
			this.maxValue = maxValue;
		}
		this.type = type;
		this.context = context;
	}
	
	/**
	 * Default constructor
	 */
	public NumericWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	/**
	 * Constructor
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			String buff=null;
			int value = minValue + index;
			if(type == 1)
            {
                // E.g. value 8 with no format gives "8:00".
                buff = format!=null ? String.format(format, value) : Integer.toString(value);
                return buff+":00";
            }
            else if(type == 2)
            {
                // Together with the constructor's stretch, minValue 1 and max 4 (stored as 6) give
                // six labels: 0.5, 1.0, 1.5, 2.0, 3.0, 4.0.
                if(value < 4)//小于4时按半步显示：1='0.5';2='1.0';3='1.5'
                {
                    if(value%2 !=0 )
                    {
                        return Integer.toString(value/2) +".5";
                    }
                    else
                    {
                        return Integer.toString(value/2) +".0";
                    }
                }
                else if(value>=9)
                {
                    return Integer.toString(value-1) +".0";//9及以后的数字减1
                }
                else
                {
                    return Integer.toString(value-2) +".0";//4~8的数字减2
                }
            }
            else if(type == 4)
            {
                // A format string is applied to the raw value, while with no format the value is
                // multiplied by 5, so 3 shows "15".
                return format!=null ? String.format(format, value) : Integer.toString(value*5);
            }
            else if(type == 5)
            {//0=取消；奇数=x.5小时；偶数=x小时
                // E.g. 3 gives "1.5" and 4 gives "2", each followed by three spaces and the hour
                // string.
                if(value == 0)
                {
                    return context.getString(R.string.appli_timer_cancle);
                }
                else
                {
                    if(value%2 != 0)
                    {
                        return Integer.toString(value/2) +".5   " +context.getString(R.string.appli_timer_hour);
                    }
                    else
                    {
                        return Integer.toString(value/2) +"   " +context.getString(R.string.appli_timer_hour);
                    }
                }
            }
            else if(type == 6)
            {
                if(value == 0)
                {
                    return context.getString(R.string.appli_timer_cancle);
                }
                else
                {
                    return Integer.toString(value) +"   " +context.getString(R.string.appli_timer_hour);
                }
            }
            else if(type == 7)
            {
                if(value == 0)
                {
                    return context.getString(R.string.appli_timer_cancle);
                }
                else
                {
                    return Integer.toString(value) +"   " +context.getString(R.string.appli_timer_min);
                }
            }
            else if(type == WHEEL_HALF_TEMPER)
            {//温度
                // Values count half degrees: 45 shows "22.5 ℃" and 44 shows "22.0 ℃".
                if(value%2 !=0 )
                {
                    return Integer.toString(value/2) +".5 ℃";
                }
                else
                {
                    return Integer.toString(value/2) +".0 ℃";
                }

            }
            else if(type == WHEEL_TEMPER)
            {//温度
                // Both the number and its unit text come from MyUtils using the context.
                return MyUtils.getDisplayTemp(context,value)+ " " + MyUtils.getTempUintString(context);

            }
            else if(type == WHEEL_DAY)
            {
                // Only a value of exactly 1 takes the singular day string.
                if(value == 1)
                {
                    return Integer.toString(value) +" " +context.getString(R.string.tmc_jnb_holiday_day);
                }
                else
                {
                    return Integer.toString(value) +" " +context.getString(R.string.tmc_jnb_holiday_days);
                }
            }
            else if(type == WHEEL_GEAR_4)
            {
                switch (value)
                {
                    case 0:
                        return context.getString(R.string.tmc_yl_gear_auto);
                    case 1:
                        return context.getString(R.string.tmc_yl_gear_low);
                    case 2:
                        return context.getString(R.string.tmc_yl_gear_mid);
                    case 3:
                        return context.getString(R.string.tmc_yl_gear_hi);
                    // Values outside 0 to 3 fall back to the automatic gear label.
                    default:
                        return context.getString(R.string.tmc_yl_gear_auto);
                }
            }
			else if(type == WHEEL_TIME)
			{
				// Pads to at least two digits, so 5 shows "05" and 12 stays "12".
				return "" + new DecimalFormat("00").format(value);
				
			}
            else if(type == WHEEL_INT_5)
            {
               // Items start at 5, not 0: value 0 shows "5" and value 3 shows "20", each with two
               // trailing spaces.
               String unit = String.valueOf(5*(value + 1))+"  ";
               return unit;

            }
            else if(type == WHEEL_INT_30)
            {
                // Same scheme in steps of 30: value 0 shows "30" and value 1 shows "60".
                String unit = String.valueOf(30*(value + 1))+"  ";
                return unit;

            }
            else {
                buff = format != null ? String.format(format, value) : Integer.toString(value);
                return buff;
            }
		}
		// Indexes outside 0 to getItemsCount() - 1 yield null instead of an exception.
		return null;
	}

	@Override
	public int getItemsCount() {
		// Both ends count, so 0 to 9 gives 10 items; for type 2 this uses the stretched maxValue.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Counts the digits of the larger bound plus one for a minus sign when minValue is
		// negative, so -5 to 12 gives 3. It measures raw values, not the labels getItem builds.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}

	@Override
	public int getType()
    {

        return type;
    }
}
