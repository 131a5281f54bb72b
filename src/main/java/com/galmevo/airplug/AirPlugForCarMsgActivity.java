/*
 * Message list screen for the same car device, picked by the "handle" extra. It resolves the user,
 * device and car state, then copies the car's alarm array into alarmList. MsgAdapter shows each
 * entry as a dated row whose icon, ring, text and bubble depend on the alarm id. refreshData
 * reloads everything and ends in refreshUI, which tells the adapter to redraw. It runs at creation
 * and again when CallbackHandler gets event 1, 4 or 1298 for this device or its user.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CarAlarm;
import com.ixnezo.clib.CarInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuKongForCar;
import com.ixnezo.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description: 客车卫士我的消息界面
 *
 */
public class AirPlugForCarMsgActivity extends BaseActivity
{

	private int handle;
	private UserInfo user;
	private DevInfo dev;
	private CarInfo carInfo;
	private CarAlarm[] alarmArray;
	private ListView msgLv;
	private MsgAdapter msgAdapter;
	private int msgCount=50;
	
	/**
	 * Backing list for MsgAdapter, refilled on each refresh rather than replaced, so the adapter
	 * always reads this one instance.
	 */
	private List<CarAlarm> alarmList=new ArrayList<CarAlarm>();
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		handle = getIntent().getIntExtra("handle", 0);
		setContentView(R.layout.activity_air_plug_for_car_msg);
		setTitle(R.string.czwu_my_msg);
		setStatusErrFullScreenEnabled(true);
		refreshData();
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		msgLv=(ListView)findViewById(R.id.msgLv);
		
		msgAdapter=new MsgAdapter();
		msgLv.setAdapter(msgAdapter);
	}

	private void refreshData()
	{
		if (isPhoneUser)
		{
			user = CLib.UserLookup(handle);
			dev = CLib.DevLookup(handle);
		} else
		{
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if(user!=null)
				dev = user.getMasterDeviceInfo();
		}
		
		// finish() does not stop this method; only the missing-car-state case below returns early,
		// which keeps car_alarm from being read from a null carInfo.
		if(dev==null || user==null){
			finish();
		}
		
		carInfo=WuKongForCar.getCarInfo(isPhoneUser, handle);
		if(carInfo==null){
			finish();
			return;
		}
		alarmArray=carInfo.car_alarm;
		refreshUI();
		
	}

	private void refreshUI()
	{
		// When the car has no alarm array, the previous entries stay in the list and are redrawn
		// unchanged.
		if(alarmArray!=null){
			int len=alarmArray.length;
			alarmList.clear();
			for(int i=0;i<len;i++){
				alarmList.add(alarmArray[i]);
			}
		}
		// The ListView asks getCount and getView again only after this notification.
		msgAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Adapter over alarmList; each position doubles as the item id.
	 */
	class MsgAdapter extends BaseAdapter{

		/**
		 * Holder of the row currently being bound, overwritten on every getView call.
		 */
		ViewHolder vh;
		@Override
		public int getCount()
		{
			return alarmList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return alarmList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated and its child views cached in a ViewHolder tag; recycled rows
			// reuse that holder instead of looking the views up again.
			if(convertView==null){
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.air_plug_for_car_msg_item, null);
				vh=new ViewHolder();
				vh.dateTv=(TextView)convertView.findViewById(R.id.dateTv);
				vh.timeTv=(TextView)convertView.findViewById(R.id.timeTv);
				vh.iconIv=(ImageView)convertView.findViewById(R.id.iconIv);
				vh.msgTv=(TextView)convertView.findViewById(R.id.msgTv);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder)convertView.getTag();
			}
			
			CarAlarm ca=(CarAlarm)getItem(position);
			// The alarm time is in seconds; multiplying by 1000L gives milliseconds in long
			// arithmetic.
			Date date=new Date(ca.time*1000L);
			// English ("en") gets day/month/year and every other language year/month/day; the time
			// of day is 24-hour HH:mm:ss in both.
			String dateStr="en".equals(language)?new SimpleDateFormat("dd/MM/yyyy").format(date):new SimpleDateFormat("yyyy/MM/dd").format(date);
			String timeStr=new SimpleDateFormat("HH:mm:ss").format(date);
			vh.dateTv.setText(dateStr);
			vh.timeTv.setText(timeStr);
			
			// Each listed alarm id sets all four visuals; an id not listed leaves whatever a
			// recycled row last showed, or the layout defaults for a new row.
			switch(ca.id){
			
				case 1:
					vh.iconIv.setImageResource(R.drawable.czwk_air_on);
					vh.iconIv.setBackgroundResource(R.drawable.czwk_white_ring);
					vh.msgTv.setText(R.string.czwk_open_ac);
					vh.msgTv.setBackgroundResource(R.drawable.czwk_bubble_on);
					break;
					
				case 2:
					vh.iconIv.setImageResource(R.drawable.czwk_air_off);
					vh.iconIv.setBackgroundResource(R.drawable.czwk_white_ring);
					vh.msgTv.setText(R.string.czwk_close_ac);
					vh.msgTv.setBackgroundResource(R.drawable.czwk_bubble_off);
					break;	
					
				case 3:
					vh.iconIv.setImageResource(R.drawable.czwk_full_electricity);
					vh.iconIv.setBackgroundResource(R.drawable.czwk_white_ring);
					vh.msgTv.setText(R.string.czwk_charge_ok);
					vh.msgTv.setBackgroundResource(R.drawable.czwk_bubble_electric);
					break;
					
				case 4:
					vh.iconIv.setImageResource(R.drawable.czwk_charging_electricity);
					vh.iconIv.setBackgroundResource(R.drawable.czwk_white_ring);
					vh.msgTv.setText(R.string.czwk_charging);
					vh.msgTv.setBackgroundResource(R.drawable.czwk_bubble_electric);
					break;
					
				case 5:
					vh.iconIv.setImageResource(R.drawable.czwk_loss_electricity);
					vh.iconIv.setBackgroundResource(R.drawable.czwk_white_ring);
					vh.msgTv.setText(R.string.czwk_power_low);
					vh.msgTv.setBackgroundResource(R.drawable.czwk_bubble_less);
					break;
					
				// Ids 100 and 101 use the yellow ring; 102 shares the alarm icon and bubble but
				// keeps the white ring.
				case 100:
					vh.iconIv.setImageResource(R.drawable.czwk_alarm);
					vh.iconIv.setBackgroundResource(R.drawable.czwk_yellow_ring);
					vh.msgTv.setText(R.string.czwk_start_engine_fail);
					vh.msgTv.setBackgroundResource(R.drawable.czwk_bubble_alarm);
					break;
					
				case 101:
					vh.iconIv.setImageResource(R.drawable.czwk_alarm);
					vh.iconIv.setBackgroundResource(R.drawable.czwk_yellow_ring);
					vh.msgTv.setText(R.string.czwk_open_ac_fail);
					vh.msgTv.setBackgroundResource(R.drawable.czwk_bubble_alarm);
					break;
					
				case 102:
					vh.iconIv.setImageResource(R.drawable.czwk_alarm);
					vh.iconIv.setBackgroundResource(R.drawable.czwk_white_ring);
					vh.msgTv.setText(R.string.czwk_battery_voltage_err);
					vh.msgTv.setBackgroundResource(R.drawable.czwk_bubble_alarm);
					break;
					
			}
			
			return convertView;
		}
	}
	
	/**
	 * Cached child views of one row, stored as that row's tag.
	 */
	class ViewHolder{
		public TextView dateTv;
		public TextView timeTv;
		public ImageView iconIv;
		public TextView msgTv;
	}
	
	@Override
	protected void CallbackHandler(int msg, int wParam, int lParam){
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",msg, wParam, lParam));
		super.CallbackHandler(msg, wParam, lParam);
		// Only events for this device handle or its owning user are acted on; the base class has
		// already seen every event.
		if (handle == wParam || (user != null && user.UserHandle == wParam))
		{
			switch (msg)
			{
				case 1:
					refreshData();
					break;
				case 4:
					refreshData();
					checkStatus(msg, wParam, dev);
					break;
				// Event 1298 also triggers a full reload of the alarm list.
				case 1298:
					refreshData();
					break;
			}
		}
	}
}
