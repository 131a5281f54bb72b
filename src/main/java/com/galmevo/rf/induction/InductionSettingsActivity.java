/*
 * Shows a one-row settings list for the RF sensor whose handle arrives in the intent extras; the
 * row shows the alarm time and opens a wheel picker to change it. onResume, and callback event 4
 * for the same handle, both call refreshData. refreshData looks up the object, takes alarm_time
 * from the private data of a Slave whose rfdev type is 7, and rebuilds mData through
 * refreshDisPlay. ListAdapter draws mData through ViewHolder and sends row clicks to
 * showTimeDialog, which passes the chosen time to CLib.ClRFDevComCtrl. refreshDisPlay calls
 * adapter.notifyDataSetChanged, so the adapter must already have been created in initSubView.
 */
package com.galmevo.rf.induction;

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
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class InductionSettingsActivity  extends BaseActivity {
	
	private ListView list;
	private ListAdapter adapter;
	/**
	 * Row models with the keys "title", "desp", "chekbox" and "enable". refreshDisPlay writes them
	 * and ListAdapter reads them, so both sides must use the same key spellings.
	 */
	private ArrayList<Map<String, Object>> mData= new ArrayList<Map<String,Object>>();
	private Bundle Extras;
	/**
	 * Stays 0 when there are no extras or no "handle" key. It is used for the object lookup, for
	 * filtering callbacks and as the target of the control command.
	 */
	int handle;
	private Obj obj;
	private DevInfo devInfo=null;
	/**
	 * Assigned only for a type-7 Slave and never cleared, so a value read earlier survives later
	 * refreshes that fail the checks. While it is null, getTimeDesp returns its default text.
	 */
	private CommDetectorAlarmTime alarm_time;
	/**
	 * Pads to at least two digits: 5 becomes "05" and 15 becomes "15". Longer numbers are not cut,
	 * so 125 stays "125".
	 */
	private DecimalFormat nf=new DecimalFormat("00");
	private int color_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onResume, because refreshData looks the object up by the handle read
		// here.
		getExtas();
		initRes();
		setContentView(R.layout.page_list_simple);
		setTitleVisibility(true);
		setTitle(getString(R.string.system_settings));
	}
	
	

	@Override
	protected void onStart() {
		super.onStart();
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume makes the row show the device's current time after returning
		// from another screen.
		refreshData();
	}

	private void getExtas() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
	}

	
	/**
	 * When the lookup returns null, nothing is redrawn and the list keeps its previous rows.
	 */
	private void refreshData() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null) {
			if(obj.getObjName()!= null)
				setTitle(obj.getObjName());
			if (obj.dev_info != null) {
				devInfo = obj.dev_info;
				
				if(obj instanceof Slave){
					Slave slave = (Slave) obj;
					if(slave != null) {
						if(slave.rfdev != null && slave.rfdev.dev_priv_data!=null){
							// Only this device type has its private data cast to HmBodyInfo; other
							// types leave alarm_time unchanged.
							if(slave.rfdev.dev_type==7){
								HmBodyInfo dev_info = (HmBodyInfo) slave.rfdev.dev_priv_data;
								if(dev_info != null) {
									alarm_time = dev_info.alarm_time;
								}
							}
						}
					}
				}
			}
			// Runs whenever the object is found, even without dev_info, so the row can still
			// appear with the default time text.
			refreshDisPlay();
		}
}

	public class ViewHolder{
		View bar;
		TextView title;
		TextView right_desp;
		ImageView arrow;
		CheckBox cheBox;
        
		public void initViewHolder(View v){
			if(v != null){
				bar=v.findViewById(R.id.rel_bar);
				title=(TextView) v.findViewById(R.id.txt_item_title);
				right_desp=(TextView) v.findViewById(R.id.txt_item_content);
				cheBox=(CheckBox) v.findViewById(R.id.checkbox_switch);
				arrow=(ImageView) v.findViewById(R.id.arrow_item);
				AppStyleManager.setListItemClickSelectorStyle(InductionSettingsActivity.this, bar);
			}
		}
	}
	/**
	 * Reads the seconds value from time[2] and splits it into minutes and seconds. For example, 75
	 * gives 75/60 = 1, which takes the singular minute label, and 75%60 = 15, which takes the
	 * plural seconds label, giving "01"+min+"15"+seconds. A value of 0, or an array shorter than
	 * three, keeps the default text.
	 */
	private String getTimeDesp() {
		String timedesp=" 00"+getString(R.string.timeformat_min)+"15"+getString(R.string.timeformat_seconds);
		if (alarm_time != null && alarm_time.time!= null && alarm_time.time.length >= 3){
			int time=alarm_time.time[2];//秒为单位alarm_time.time
			System.out.println("---time: "+time);
			if(time!=0){
				String hour=getString(R.string.timeformat_mins);	
				// The singular label is used for whole-minute counts of 0 or 1, and the plural for
				// 2 or more.
				if(time / 60 == 0 || time / 60 == 1){
					hour=getString(R.string.timeformat_min);
				}	
				String seconds=getString(R.string.timeformat_seconds);
				// The seconds label follows the same rule: singular for a remainder of 0 or 1,
				// plural otherwise.
				if(time % 60 == 0 ||  time % 60 == 1){
					seconds=getString(R.string.timeformat_second);
				}
				timedesp=nf.format(time / 60)+hour+nf.format(time % 60)+seconds;
			}
		}
		return timedesp;
	} 
	/**
	 * Rebuilds the list from scratch. It holds a single row whose enable flag is true, so getView
	 * shows an arrow, hides the checkbox and keeps the row clickable.
	 */
	private void refreshDisPlay() {
		if(mData != null){
			mData.clear();
		}
		addItemMap(getString(R.string.rf_induction_settime),getTimeDesp(), true, false);
		adapter.notifyDataSetChanged();
	}

	

	private void addItemMap(String title,String desp,boolean show,boolean checkbox){
		Map<String, Object> m=new HashMap<String, Object>();
		m.put("title", title);
		m.put("desp", desp);
		m.put("chekbox", checkbox);
		m.put("enable", show);
		mData.add(m);
	}

	@Override
	protected void initSubView() {
		View v = findViewById(R.id.page_list_simple);
		list = (ListView) findViewById(R.id.list);
		adapter = new ListAdapter(this);
		list.setAdapter(adapter);
		v.setBackgroundColor(getResources().getColor(R.color.gray_alpha));
	}
	@Override
	public void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);
		// Callbacks for other handles are ignored, and only event 4 triggers a reload.
		if(arg1==handle){
			System.out.println("---event: "+what);
			switch (what) {
			case 4:
				refreshData();
				break;
			default:
				break;
			}
		}
	}


	public class ListAdapter extends BaseAdapter  {
		private LayoutInflater mInflater;
		private final Context mContext;

		private ListAdapter(Context context) {
			this.mContext = context;
			mInflater=LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Treats a null list as empty, so the ListView draws no rows instead of failing.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// Reuses a recycled row together with the ViewHolder stored in its tag; only new rows
			// are inflated and have their views looked up.
			View v=convertView;
			ViewHolder holder=new ViewHolder();
			if (v == null) {
				v = mInflater.inflate(R.layout.liststyle_common_space, null);
				holder = new ViewHolder();
				holder.initViewHolder(v);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			final Map<String, Object> map = (Map<String, Object>) mData.get(position);
			
			if (map != null) {
				if(map.get("title") != null){
				holder.title.setText(map.get("title")+"");
				holder.title.setVisibility(View.VISIBLE);
				}else
					holder.title.setVisibility(View.GONE);
				if(map.get("desp") != null){
					holder.right_desp.setText(map.get("desp")+"");
					holder.right_desp.setVisibility(View.VISIBLE);
					}else
					holder.right_desp.setVisibility(View.GONE);
					if(map.get("chekbox") != null)
					holder.cheBox.setChecked((Boolean) map.get("chekbox"));
					// An enable value that is missing or false shows the checkbox, hides the arrow
					// and disables the bar, so the row cannot be clicked.
					if(map.get("enable") != null && (Boolean) map.get("enable")==true){
						holder.cheBox.setVisibility(View.GONE);
						holder.arrow.setVisibility(View.VISIBLE);	
						holder.bar.setEnabled(true);
						}else{
						holder.cheBox.setVisibility(View.VISIBLE);	
						holder.arrow.setVisibility(View.INVISIBLE);
						holder.bar.setEnabled(false);
						}
				// The listener is attached again on every bind, so a recycled row always acts on
				// the map it currently shows.
				addClickListener(map, holder, position);
			}
			return v;
		}
		
		public void addClickListener(final Map<String, Object> map , ViewHolder holder, final int position) {	
			holder.bar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String item = (String) map.get("title");
				
					// Chooses the action by comparing the row title with the resource string, so a
					// row only opens the dialog if its title matches that text exactly.
					if(item.equals(getString(R.string.rf_induction_settime))){
						showTimeDialog();
					}
				}
			});
		}
	}


	/**
	 * Offers ten fixed durations, from 5 seconds to 15 minutes. The wheel index chosen on confirm
	 * is turned into seconds by the switch below, and then into five-second units for the device.
	 */
	final void showTimeDialog(){
		ArrayList<String> time_list = new ArrayList<String>();
		time_list.add(" 00"+getString(R.string.timeformat_min)+"05"+getString(R.string.timeformat_seconds));
		time_list.add(" 00"+getString(R.string.timeformat_min)+"10"+getString(R.string.timeformat_seconds));
		time_list.add(" 00"+getString(R.string.timeformat_min)+"30"+getString(R.string.timeformat_seconds));
		time_list.add(" 00"+getString(R.string.timeformat_min)+"45"+getString(R.string.timeformat_seconds));
		time_list.add(" 01"+getString(R.string.timeformat_min)+"00"+getString(R.string.timeformat_second));
		time_list.add(" 02"+getString(R.string.timeformat_mins)+"00"+getString(R.string.timeformat_second));
		time_list.add(" 03"+getString(R.string.timeformat_mins)+"00"+getString(R.string.timeformat_second));
		time_list.add(" 05"+getString(R.string.timeformat_mins)+"00"+getString(R.string.timeformat_second));
		time_list.add(" 10"+getString(R.string.timeformat_mins)+"00"+getString(R.string.timeformat_second));
		time_list.add(" 15"+getString(R.string.timeformat_mins)+"00"+getString(R.string.timeformat_second));
		final CustomSlidDialog.WheelViewDialogAttach attach=new CustomSlidDialog.WheelViewDialogAttach(InductionSettingsActivity.this, null);
		attach.centerView.setVisibility(View.GONE);
		attach.initWheelVisibleItems(5);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		// Always starts on index 3 (45 seconds), whatever the stored alarm time is.
		attach.wheel1.setCurrentItem(3);
		attach.wheel1.setLabel("");
		attach.wheel1.setAdapter(new StringWheelAdapter(time_list, 1));
		attach.wheel2.setVisibility(View.GONE);
			
		UIHelper.showDefualtDialog(this, attach, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int set_time = 0;
				// The case order must match the order of time_list. An unknown index leaves
				// set_time at 0, which is sent as 0.
				switch (attach.wheel1.getCurrentItems()) {
				case 0:
					set_time = 5;
					break;
				case 1:
					set_time = 10;
					break;
				case 2:
					set_time = 30;
					break;
				case 3:
					set_time = 45;
					break;
				case 4:
					set_time = 60;
					break;
				case 5:
					set_time = 120;
					break;
				case 6:
					set_time = 180;
					break;
				case 7:
					set_time = 300;
					break;
				case 8:
					set_time = 600;
					break;
				case 9:
					set_time = 900;
					break;
				default:
					break;
				}
				// Sends the time in five-second steps, so 45 s becomes 9 and 900 s becomes 180.
				// Because of the byte cast, 180 keeps its low eight bits and prints as -76. The
				// return value is only logged.
				int ret = CLib.ClRFDevComCtrl(handle, (byte) 0, (byte) 0, (byte)2, (byte) (set_time/5));
				System.out.println("----set " +
						"(byte) (time / 5): "+(byte) (set_time / 5)+"," +
								" ret: "+ret);
				
			}
		}, getString(R.string.rf_induction_settime_set));
	}

	/**
	 * Runs before setContentView and stores the dark color in color_2.
	 */
	private void initRes() {
		color_2 = getResources().getColor(R.color.dark);
	}
}
