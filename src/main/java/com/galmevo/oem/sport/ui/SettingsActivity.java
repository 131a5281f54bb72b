/*
 * Shows a thermostat device's settings as a list and lets the user change them through
 * wheel-picker dialogs. On every resume it reads the device snapshot for the intent's handle with
 * SportDev.getSoprtInfo, copies it into the shared sbtParam, and rebuilds the row maps that
 * ListAdapter renders. Tapping the clock row opens a weekday/time dialog that sends the time
 * through CLib.ClSbtAdjustScmTime. Any other enabled row opens a single-wheel chooser that edits
 * one sbtParam field and sends the whole parameter set through cmdSetParams. The first row's
 * checkbox toggles valve_mode the same way, and device callbacks for this handle either reload the
 * list or show a success or failure toast.
 */
package com.galmevo.oem.sport.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SbtAdjust;
import com.ixnezo.clib.SbtParam;
import com.ixnezo.clib.SbtThermostat;
import com.ixnezo.devtype.SportDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BaseActivity
{
	/**
	 * Device handle taken from the "handle" extra; it stays 0 when there are no extras. It is
	 * passed to every CLib call and used to filter callbacks.
	 */
	int handle;
	String[] setTitles;
	private String[] weeks;
	/**
	 * Outgoing parameter set. Each refresh overwrites it from sbtThermo, and the dialogs and
	 * checkbox edit single fields. It is always sent whole, so every send also carries the other
	 * fields as last read from the device.
	 */
	SbtParam sbtParam= new SbtParam();
	/**
	 * Last device snapshot. It is null until the first refresh, or when no info is available. The
	 * dialogs read current values and wheel ranges from it.
	 */
	SbtThermostat sbtThermo;
	private Bundle Extras;
	private ListView list;
	private ListAdapter adapter;
	/**
	 * One map per visible row, with keys title, desp, chekbox and enable. Rows are added in
	 * SET_INDEX order, so a list position equals its SET_INDEX. showChooseDialog relies on this
	 * because it receives the position as its index.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private DecimalFormat nf = new DecimalFormat("00");
	/**
	 * These values index setTitles and also give each row's position in the list. Any reorder must
	 * keep refreshDisPlay, setTitles and the dialog switches in step.
	 */
	private final static int SET_INDEX_FENGJI = 0,
			SET_INDEX_SHIZHONG = 1,
			SET_INDEX_WENDUBUCHANG = 2,
			SET_INDEX_DIWEN = 3,
			SET_INDEX_HUICHA = 4,
			SET_INDEX_MAX_TEMPER = 5,
			SET_INDEX_MIN_TEMPER = 6;
	private int color_2;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Extras and string resources are loaded before the layout is set, so setTitles and weeks
		// exist before any refresh builds rows.
		getExtas();
		initRes();
		setContentView(R.layout.page_list_simple);
		setTitleVisibility(true);
		setTitle(getString(R.string.sport_set_title));
	}


	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading on every resume shows values that changed while the activity was in the
		// background.
		refreshData();
	}

	private void getExtas()
	{
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			handle = Extras.getInt("handle", 0);
		}
	}
	
	private void refreshData()
	{
		// Reloads the device state every time. When there is no device info, the list is left
		// empty so nothing can be edited.
		sbtThermo = SportDev.getSoprtInfo(isPhoneUser, handle);
		if(sbtThermo == null)
		{
			mData.clear();
			adapter.notifyDataSetChanged();
			return;
		}
		// Parameters are copied before the display is rebuilt, so sbtParam matches the shown
		// values before any edit is sent.
		refrehParams();
		refreshDisPlay();
	}
	
	private void refrehParams()
	{
		// The device reports auto_mode as an int. Only the value 1 becomes true.
		sbtParam.auto_mode = sbtThermo.auto_mode == 1;
		sbtParam.temp_adjust= sbtThermo.temp_adjust;
		sbtParam.low_temp = sbtThermo.low_temp;
		sbtParam.valve_mode = sbtThermo.valve_mode;
		sbtParam.return_temp = sbtThermo.return_temp;
		sbtParam.is_low_temp_guard = sbtThermo.is_low_temp_guard;
		sbtParam.max_temp = sbtThermo.max_temp;
		sbtParam.min_temp = sbtThermo.min_temp;
	}
	
	private void refreshDisPlay()
	{
		if(mData!=null)
		{
			mData.clear();
		}

		if(sbtThermo!=null)
		{
			// Valve row: a null desp hides the text, and enable=false shows the checkbox instead
			// of the arrow. Its checked state is valve_mode==1.
			addItemMap(setTitles[SET_INDEX_FENGJI], null, false, getValveStatte());
			addItemMap(setTitles[SET_INDEX_SHIZHONG], getTimeDesp(), true, false);
			// Temperature rows show the raw snapshot values. The low-temperature value is shown
			// even when the guard is off.
			addItemMap(setTitles[SET_INDEX_WENDUBUCHANG], ""+sbtThermo.temp_adjust+"℃", true, false);
			addItemMap(setTitles[SET_INDEX_DIWEN], ""+sbtThermo.low_temp+"℃", true, false);
			addItemMap(setTitles[SET_INDEX_HUICHA], ""+sbtThermo.return_temp+"℃", true, false);
			addItemMap(setTitles[SET_INDEX_MAX_TEMPER], ""+sbtThermo.max_temp+"℃", true, false);
			addItemMap(setTitles[SET_INDEX_MIN_TEMPER], ""+sbtThermo.min_temp+"℃", true, false);
			adapter.notifyDataSetChanged();
		}
	}
	
	private boolean getValveStatte()
	{
		return sbtThermo.valve_mode==1;
	}
	
	
	private String getTimeDesp()
	{
		// Weekday 1..7 maps to weeks[0..6], and any other value gives an empty day name. nf pads
		// each field to two digits. Example: weekday 3, 7:05:00 gives weeks[2] + "  07:05:00".
		return (sbtThermo.scm_weekday >= 1 &&sbtThermo.scm_weekday<=7? weeks[sbtThermo.scm_weekday-1]:"")+"  "+
		nf.format(sbtThermo.scm_hour)+
		":"+nf.format(sbtThermo.scm_min)+
		":"+nf.format(sbtThermo.scm_sec);
	}
	
	/**
	 * Stores one row for the adapter. The checked state goes under the key "chekbox", which
	 * getView reads with the same spelling.
	 */
	private void addItemMap(String title,String desp,boolean enable,boolean checked)
	{
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", title);
        map.put("desp", desp);
        map.put("chekbox", checked);
        map.put("enable", enable);
        mData.add(map);
	}

	@Override
	protected void initSubView()
	{
		list = (ListView) findViewById(R.id.list);
		adapter = new ListAdapter(this);
		list.setAdapter(adapter);
	}
	

	@Override
	public void CallbackHandler(int cmd, int fd, int result)
	{
		super.CallbackHandler(cmd, fd, result);
		// Callbacks for other devices are ignored, apart from what the base class does with them.
		if(handle == fd)
		{
			switch(cmd)
			{
			case 4:
				// A reload replaces both sbtThermo and sbtParam, which discards any edits that
				// were not sent.
				refreshData();
				break;
			case 1297:
				AlertToast.showAlert(this, getString(R.string.common_success));
				break;
			case 1298:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				break;
			default:
				break;
			}
		}
	}
	

	/**
	 * Caches the child views of one inflated row, so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder
	{
		public CheckBox  cheBox;
		public TextView  title,right_desp;
		public View bar;
		public ImageView arrow;
		public void initViewHolder(View view)
		{
			if(view != null)
			{
				bar = view.findViewById(R.id.rel_bar);
				title = (TextView) view.findViewById(R.id.txt_item_title);
				right_desp  = (TextView) view.findViewById(R.id.txt_item_content);
				cheBox = (CheckBox)view.findViewById(R.id.checkbox_switch);
				arrow = (ImageView)view.findViewById(R.id.arrow_item);
				// The selector style is applied once, when the row view is first inflated.
				AppStyleManager.setListItemClickSelectorStyle(SettingsActivity.this, bar);
			}
		}
	}

	public class ListAdapter extends BaseAdapter
	{

		private final Context mContext;
		private final LayoutInflater mInflater;

		private ListAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount()
		{
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_common, null);
				holder = new ViewHolder();
				holder.initViewHolder(convertView);
				// The holder is stored as the tag so a recycled convertView can get its views
				// back.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Map<String, Object> map = mData.get(position);
			if(map != null)
			{
				if(map.get("title")!=null)
				{
					holder.title.setText(""+map.get("title"));
					holder.title.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.title.setVisibility(View.GONE);
				}
				if(map.get("desp")!=null)
				{
					holder.right_desp.setText(""+map.get("desp"));
					holder.right_desp.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.right_desp.setVisibility(View.GONE);
				}
				// Every row built by addItemMap sets this key, so every row gets an explicit
				// checked state.
				if(map.get("chekbox")!=null)
				{
					holder.cheBox.setChecked((Boolean) map.get("chekbox"));
				}
				
				// Enabled rows show an arrow and a clickable bar. Disabled rows show the checkbox
				// and disable the bar, so the valve row can change only through its checkbox.
				if(map.get("enable")!=null && (Boolean) map.get("enable"))
				{
					holder.cheBox.setVisibility(View.GONE);
					holder.arrow.setVisibility(View.VISIBLE);
					holder.bar.setEnabled(true);
				}
				else
				{
					holder.cheBox.setVisibility(View.VISIBLE);
					holder.arrow.setVisibility(View.INVISIBLE);
					holder.bar.setEnabled(false);
				}
				// Listeners are reattached on every bind, so a recycled view acts on its current
				// row's map and position, not the row it last showed.
				addClickListener(map, holder, position);
			}

			return convertView;
		}

		public void addClickListener(final Map<String, Object> map,final ViewHolder holder,final int position)
		{
			holder.bar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The clock row is found by comparing titles rather than positions. Every
					// other row passes its position as the SET_INDEX; the chooser's switches
					// handle indices 2 to 6.
					if(((String)map.get("title")).equals(setTitles[SET_INDEX_SHIZHONG]))
					{
						showTimeDialog();
					}
					else
					{
						showChooseDialog(position);
					}
				}
			});
			
			holder.cheBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(sbtParam!=null)
					{
						// The checkbox state after the click decides valve_mode (checked is 1,
						// unchecked 0). The full parameter set is sent right away.
						if(holder.cheBox.isChecked())
						{
							sbtParam.valve_mode=1;
						}
						else
						{
							sbtParam.valve_mode=0;
						}
						cmdSetParams();
					}
				}
			});
		}
		
	}

	/**
	 * Builds a one-wheel picker from a shared layout whose hour and minute wheels are hidden. Each
	 * case maps a value to a wheel position by an offset, and the OK handler applies the inverse
	 * offset.
	 */
	final void showChooseDialog(final int index)
	{
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View wheelView = inflater.inflate(R.layout.plug_time_layout,null);
		
		final WheelView wheelDesp = (WheelView) wheelView.findViewById(R.id.desp);
		wheelDesp.setCyclic(false);
		wheelDesp.setLabel("");
		wheelDesp.SetTimerWheel(0xffffffff);
		
		WheelView wheelHour = (WheelView) wheelView.findViewById(R.id.hour);
		WheelView wheelMins = (WheelView) wheelView.findViewById(R.id.mins);
		wheelHour.setVisibility(View.GONE);
		wheelMins.setVisibility(View.GONE);
		

		int current = 0;
		ArrayList<String> listItems = new ArrayList<String>();
		switch (index)
		{
			case SET_INDEX_WENDUBUCHANG:
				// 11 items, -5..5. Position = temp_adjust + 5, so -2 is position 3.
				for(int i =-5;i<=5;i++)
				{
					listItems.add(""+i+"℃");
				}
				wheelDesp.setAdapter(new StringWheelAdapter(listItems, 1));
				current = sbtThermo.temp_adjust+5;
				wheelDesp.setCurrentItem(current);
				break;
			// Position 0 means guard off. Positions 1..7 mean 3..9℃, with position = low_temp - 3
			// + 1, so 5℃ is position 3.
			case SET_INDEX_DIWEN:
				listItems.add(getString(R.string.sport_close));
				int startPos2 = 3;
				for(int i=startPos2;i<=9;i++)
				{
					listItems.add(""+i+"℃");
				}
				wheelDesp.setAdapter(new StringWheelAdapter(listItems, 1));
				if(sbtParam.is_low_temp_guard)
				{
					current = sbtThermo.low_temp-startPos2+1;
					wheelDesp.setCurrentItem(current);
				}
				else
				{
					wheelDesp.setCurrentItem(0);
				}
				break;
			case SET_INDEX_HUICHA:
				// 31 items, 1..31. Position = return_temp - 1.
				for(int i=1;i<=31;i++)
				{
					listItems.add(""+i+"℃");
				}
				wheelDesp.setAdapter(new StringWheelAdapter(listItems, 1));
				current = sbtThermo.return_temp-1;
				wheelDesp.setCurrentItem(current);
				break;
			case SET_INDEX_MAX_TEMPER:
				// The list starts at the current min_temp, so a maximum below the minimum cannot
				// be picked. Example: min 12 and max 20 give position 8 in a 21-item list.
				for(int i = sbtThermo.min_temp;i<=32;i++)
				{
					listItems.add(""+i+"℃");
				}
				wheelDesp.setAdapter(new StringWheelAdapter(listItems, 1));
				current = sbtThermo.max_temp-sbtThermo.min_temp;
				wheelDesp.setCurrentItem(current);
				break;
			case SET_INDEX_MIN_TEMPER:
				// The list runs from 10 up to max_temp, or from 10 to 32 when max_temp is below
				// 10. Position = min_temp - 10.
				if(sbtThermo.max_temp>=10)
				{
					for(int i =10;i<=sbtThermo.max_temp;i++)
					{
						listItems.add(""+i+"℃");
					}
				}
				else
				{
					for(int i =10;i<=32;i++)
					{
						listItems.add(""+i+"℃");
					}
				}
				wheelDesp.setAdapter(new StringWheelAdapter(listItems, 1));
				current = sbtThermo.min_temp-10;
				wheelDesp.setCurrentItem(current);
				break;
		}

		
		
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setCancelable(true);
		// The title is the "please choose" string followed by the row's title.
		dialog.setTitle(getString(R.string.please_choose)+setTitles[index]);
		dialog.setCancelable(true);
		dialog.setView(wheelView);
		dialog.setOutsideCancelable(true);
		dialog.setTitleLineVisible(false);
		dialog.setTitleColor(main_color);
		dialog.setBtnTextColor(main_color);
		dialog.setBgRid(R.color.white);
		dialog.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
        {
			@Override
			public void onClick(CustomDialogInterface dialogface, int which, CharSequence tag)
			{
				switch (index)
				{
					case SET_INDEX_WENDUBUCHANG:
						// Inverse of the +5 offset: position 3 gives -2.
						sbtParam.temp_adjust = (byte) (wheelDesp.getCurrentItems()-5);
						break;
					case SET_INDEX_DIWEN:
						if(wheelDesp.getCurrentItems()==0)
						{
							sbtParam.is_low_temp_guard = false;
						}
						else 
						{
							sbtParam.is_low_temp_guard = true;
							// Inverse of the offset used to show the wheel: position 3 gives 3 + 3
							// - 1 = 5℃.
							sbtParam.low_temp = (byte) (wheelDesp.getCurrentItems()+3-1);
						}
						break;
					case SET_INDEX_HUICHA:
						sbtParam.return_temp = (byte) (wheelDesp.getCurrentItems()+1);
						break;
					case SET_INDEX_MAX_TEMPER:
						// Uses sbtThermo.min_temp, the same base the wheel list was built from,
						// not any value edited in sbtParam.
						sbtParam.max_temp = (byte) (wheelDesp.getCurrentItems()+sbtThermo.min_temp);
						break;
					case SET_INDEX_MIN_TEMPER:
						sbtParam.min_temp = (byte) (wheelDesp.getCurrentItems()+10);
						break;
				}
				// Sends on OK even if nothing changed. The row text is not updated here; it
				// changes on the next refreshData.
				cmdSetParams();
				dialogface.dismiss();
			}
		});
		
		dialog.setNegativeButton(getString(R.string.common_cancle), new  CustomDialogInterface.OnClickListener()
        {
			@Override
			public void onClick(CustomDialogInterface dialogface, int which, CharSequence tag)
			{
				dialogface.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Four wheels: weekday names from weeks, hour 0..23, minute 0..59 and second 0..59, each set
	 * to the device's current clock.
	 */
	final void showTimeDialog()
	{
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View timeView = inflater.inflate(R.layout.wheel_week_time,null);
		
		final WheelView wheelWeek = (WheelView) timeView.findViewById(R.id.week);
		wheelWeek.setCyclic(false);
		wheelWeek.setLabel("");
		wheelWeek.setVisibleItems(3);
		wheelWeek.SetTimerWheel(0xffffffff);
		
		final WheelView wheelTime1 = (WheelView) timeView.findViewById(R.id.time1);
		wheelTime1.setCyclic(false);
		wheelTime1.setLabel(getString(R.string.timeformat_hour));
		wheelTime1.setVisibleItems(3);
		wheelTime1.SetTimerWheel(0xffffffff);
		
		final WheelView wheelTime2 = (WheelView) timeView.findViewById(R.id.time2);
		wheelTime2.setCyclic(false);
		wheelTime2.setLabel(getString(R.string.timeformat_min));
		wheelTime2.setVisibleItems(3);
		wheelTime2.SetTimerWheel(0xffffffff);
		
		final WheelView wheelTime3 = (WheelView) timeView.findViewById(R.id.time3);
		wheelTime3.setCyclic(false);
		wheelTime3.setLabel(getString(R.string.timeformat_second));
		wheelTime3.setVisibleItems(3);
		
		wheelTime3.SetTimerWheel(0xffffffff);
		ArrayList<String> listWeeks = new ArrayList<String>();
		for(String w:weeks)
		{
			listWeeks.add(w);
		}
		wheelWeek.setAdapter(new StringWheelAdapter(listWeeks, 1));
		// scm_weekday is 1-based and the wheel is 0-based. The OK handler adds the 1 back.
		wheelWeek.setCurrentItem(sbtThermo.scm_weekday-1);
		
		wheelTime1.setAdapter(new NumericWheelAdapter(SettingsActivity.this, 0, 23,100));
		wheelTime1.setCurrentItem(sbtThermo.scm_hour);
		
		wheelTime2.setAdapter(new NumericWheelAdapter(SettingsActivity.this, 0, 59,100));
		wheelTime2.setCurrentItem(sbtThermo.scm_min);
		
		wheelTime3.setAdapter(new NumericWheelAdapter(SettingsActivity.this, 0, 59,100));
		wheelTime3.setCurrentItem(sbtThermo.scm_sec);
		
		
		
		
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setCancelable(true);
		dialog.setTitle(setTitles[SET_INDEX_SHIZHONG]);
		dialog.setView(timeView);
		dialog.setOutsideCancelable(true);
		dialog.setTitleLineVisible(true);
		dialog.setTitleColor(main_color);
		dialog.setBtnTextColor(main_color);
		dialog.setBgRid(R.color.white);
		
		dialog.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
        {
			@Override
			public void onClick(CustomDialogInterface dialogface, int which, CharSequence tag)
			{
				// The clock travels in its own SbtAdjust structure, separate from sbtParam, so
				// setting the time does not resend the other settings.
				SbtAdjust adj = new SbtAdjust();
				adj.scm_weekday = (byte) (wheelWeek.getCurrentItems()+1);
				adj.scm_hour =  (byte) (wheelTime1.getCurrentItems());
				adj.scm_min =  (byte) (wheelTime2.getCurrentItems());
				adj.scm_sec =  (byte) (wheelTime3.getCurrentItems());

				// The return code is only printed to standard output.
				int ret = CLib.ClSbtAdjustScmTime(handle, adj);
				System.out.println("---time ret: "+ret);
				dialogface.dismiss();
			}
		});
		
		dialog.setNegativeButton(getString(R.string.common_cancle), new  CustomDialogInterface.OnClickListener()
        {
			@Override
			public void onClick(CustomDialogInterface dialogface, int which, CharSequence tag)
			{
				dialogface.dismiss();
			}
		});
		dialog.show();
	}
	

	

	protected void cmdSetParams()
	{
		// Sends the whole sbtParam for this handle. The return code is only printed; success or
		// failure reaches the user only through CallbackHandler toasts.
		int ret = CLib.ClSbtSetParam(handle,sbtParam);
		System.out.println("--ClSbtSetParam--ret: "+ret);
	}
	
	private void initRes()
	{
		// The order of the setTitles array must match the SET_INDEX constants, and weeks needs
		// seven entries for the weekday mapping.
		setTitles = getResources().getStringArray(R.array.sport_set_titles);
		weeks = getResources().getStringArray(R.array.sport_weeks);
		color_2 = getResources().getColor(R.color.dark);
	}


	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		int id = v.getId();
		if(sbtThermo!=null)
		{
			switch(id)
			{
			default:
					break;
			}
		}
	}
}
