/*
 * Lists minValue, minValue + stepSize and so on up to maxValue, each formatted under Locale.US so
 * the digits do not follow the device locale.
 */
package com.ixnezo.utils.wheel;

import java.util.Locale;

/**
 * Numeric Wheel adapter.
 */
public class StepNumericWheelAdapter implements WheelAdapter {

	private String format;
	int type;
	private int minValue, maxValue;
	private int stepSize;
	

	public StepNumericWheelAdapter(int minValue, int maxValue,int stepSize,
			String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.stepSize = stepSize;
		this.format = format;
	}

	public int getItemsCount() {
		// Integer division drops a partial last step: 0 to 10 with step 3 gives 4 items (0, 3, 6,
		// 9). A stepSize of 0 throws ArithmeticException here.
		return (maxValue - minValue) / stepSize + 1;
	}

	public String getItem(int index) {
		// No range check: any index is turned into a value.
		int value = minValue + stepSize * index;
		return String.format(Locale.US, format, value);
	}

	public int getMaximumLength() {
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0)
			maxLen++;
		return maxLen;
	}

	@Override
	public int getType() {

		return type;
	}
}
