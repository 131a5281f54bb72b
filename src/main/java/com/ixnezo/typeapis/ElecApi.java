/*
 * Interface the pages call on a metering device. Implementations send each change by device handle
 * and return an int result. They expose the latest readings as ElectItemInfo and statistics
 * objects, and they open the month page for a given year and month.
 */
package com.ixnezo.typeapis;

import android.app.Activity;

import com.ixnezo.clib.ElecDaysStatInfo;
import com.ixnezo.clib.ElecStatInfo;
import com.ixnezo.clib.ElectItemInfo;

/**
 * What a device that meters electricity offers the pages: its readings and statistics, the peak
 * and valley periods and prices, and its month page.
 */
public interface ElecApi {

	/** Power now, in milliwatts. */
	int getCurPower();

	int getElecValueByMonth(int timeStyle, int month);

	ElectItemInfo getTotalElec();

	ElectItemInfo getPeriodElec();

	ElectItemInfo getLastOnElec();

	ElecStatInfo getElecStatInfo();

	ElecDaysStatInfo getElecDaysInfo();

	int setPeakTime(int devHandle, int begin, int last);

	int setValleyTime(int devHandle, int begin, int last);

	int setPeakPrice(int devHandle, int price);

	int setValleyPrice(int devHandle, int price);

	int setFlatPrice(int devHandle, int price);

	int refreshElecInfo(int devHandle);

	int clearElecInfo(int devHandle, int clearStyle);

	void gotoElecMonthPage(Activity act, int dev_handle, int year, int month);
}
