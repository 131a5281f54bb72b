/*
 * Shows one month of a device's daily energy use as a scrolling bar chart, with the month's total
 * in a text view. onCreate reads handle, year and month from the intent, finds the device and its
 * ElecApi, and sets a title built from the month name. initViews runs on every onStart, using the
 * chart and text views bound in initSubView. Nothing is drawn when the device, its ElecApi or its
 * day statistics are missing.
 */
package com.galmevo.eplug;

import android.os.Bundle;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ElecDaysStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.Log;
import com.ixnezo.view.ScrollHistogramView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

//插座电量月统计界面
public class JnbInterElecMonthActivity extends BaseActivity 
{
	private DevInfo devInfo;
	private int handle;
	private int month;
	private int year;
	
	private ScrollHistogramView histogramView;
	private ElecApi elecObj;

	private TextView circleBgtv;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_elec_month);
		setTitleVisibility(true);
		getIntentData();
		getDevInfo();
		// The month from the intent is 1 to 12, as ElecDaysStatInfo reads it.
		String monthName = getResources().getStringArray(R.array.month_list)[month - 1];
        // For "zh" the month name goes before the title format; other languages put it after,
        // separated by a space.
        if("zh".equals(language))
        {
        	setTitle(monthName+getString(R.string.page_elec_month_title_format));
        }
        else
        {
        	setTitle(getString(R.string.page_elec_month_title_format)+" "+monthName);
        }
	
	}
	
	private void getIntentData()
	{
		Bundle b = getIntent().getExtras();
		if(b != null)
		{
			handle = b.getInt("handle",0);
			month =  b.getInt("month",0);
			year  =  b.getInt("year",0);
		}
	}
	
	private void getDevInfo()
	{
		// Phone users look the device up directly. Other users get their master device through the
		// user record, and devInfo stays null when no user matches the handle.
		if(isPhoneUser)
			devInfo = CLib.DevLookup(handle);
		else
		{
			UserInfo ui  = UserManager.sharedUserManager().findUserByHandle(handle);
			if(ui != null)
				devInfo = ui.getMasterDeviceInfo();
		}
		
		if(devInfo != null)
		{
			WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
			if(dev != null)
				elecObj = dev.getElecApi(devInfo);

			if (elecObj == null) {
				Log.Activity.e("elecObj is null!");
			}
		}
	}
	
	private void initViews()
	{
		histogramView.setScrollQuick();
		histogramView.setYUint(getString(R.string.plug_kwh));
		histogramView.setUnitTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_bigger));
		histogramView.setTextColor(getResources().getColor(R.color.read_gray));
		histogramView.setHistoSpaceRate(0.2F);
		
		ElecDaysStatInfo info;
		if(elecObj != null)
		{
			if(null != (info = elecObj.getElecDaysInfo()))
			{
				// This local month shadows the field and holds the number of days in the month.
				// For example, 30 days gives getMonthPower(year, this.month, 29), and labels "1"
				// to "n" are built from however many values come back.
				int month = ElecDaysStatInfo.getDayByMonth(year, this.month); 
				int[] power = info.getMonthPower(year, this.month, month-1);
				String[] label = new String[power.length];
				for(int i=0;i<label.length;i++)
				{
					label[i] = String.format("%d", i+1);
				} 
				float[] datas = new float[power.length];
				for(int i=0;i<power.length;i++)
				{
					datas[i] = ElecDaysStatInfo.powerToKvh(power[i]);
				}
				histogramView.setHistoShowNum(datas.length);
				histogramView.setHistoData(datas);
				histogramView.setHistoLabel(label);
				
				// Raw values are summed first and converted to kWh once for the total.
				int allPower = 0;
				for(int i=0;i<power.length;i++)
				{
					allPower += power[i];
				}
				circleBgtv.setText(""+ElecDaysStatInfo.powerToKvh(allPower));
			}
			 
		}
	}

	@Override
	protected void initSubView() {
		histogramView =(ScrollHistogramView) findViewById(R.id.histo_view);
		histogramView.setHistoColor(main_color);
		circleBgtv=(TextView)findViewById(R.id.txtv_jnbinterelec_power);
	}

	/**
	 * Running in onStart rebuilds the chart each time the page becomes visible again.
	 */
	@Override
	protected void onStart() {
		super.onStart(); 
		initViews();
	}
	

	
}
