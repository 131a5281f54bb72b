/*
 * Controls which sound-and-light devices an alarm equipment object is bound to, and whether that
 * binding is on. getData reads the equipment's AlarmInfo, sets the switch from soundline_on, and
 * collects the device's equipment of types 120 and 155 into eq_all_sl. It marks has_chosen on each
 * device whose handle appears in soundline. Row checkbox clicks and the top switch both send the
 * switch state and a handle list through ClEqBindSoundLight. Callback event 4 reloads the data.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.AlarmInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;

public class SecuritySLListActivity extends BaseActivity {
	CheckBox check_switch;
	TextView txt_tip_title;
	TextView txt_tip_desp;
	TextView txt_no_content;
	private Bundle Extras;
	private ListAdapter myAdapter;
	ListView list;
	View view_no_content;
	View view_status;
	
	private int handle=0, eq_handle=0;
    private AlarmInfo alarm_infor;
    /**
     * Rebuilt by getData from the device's equipment range. It holds the same Equipment objects,
     * so has_chosen flags persist on them between reloads.
     */
    private ArrayList<Equipment> eq_all_sl = new ArrayList<Equipment>();
	/**
	 * Handles of the checked devices, in the form SendSLAction converts for the library call.
	 */
	ArrayList<Integer> arr_soundline = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_timer_list);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			eq_handle = Extras.getInt("eq_handle",  0);
		}
		setTitleVisibility(false);
		initViews();
        getData();
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		txt_tip_title = (TextView) findViewById(R.id.timer_tip_title);
		txt_tip_desp = (TextView) findViewById(R.id.timer_sub_title);
		check_switch = (CheckBox) findViewById(R.id.check_box);
		list = (ListView) findViewById(R.id.lv_timer_list);
		view_status = findViewById(R.id.rec_status);
		view_no_content = findViewById(R.id.rel_no_content);
		txt_no_content = (TextView) findViewById(R.id.txt_no_content);

		setSubViewOnClickListener(check_switch);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.check_box:
			onClickSwitch();
			break;
		}
	}
	private void initViews() {
		setTitleVisibility(true);
		setTitle(getString(R.string.alarm_sl_title));
		txt_tip_title.setText(getString(R.string.alarm_sl_switch_desp));
		
		view_status.setVisibility(View.VISIBLE);
		
		myAdapter = new ListAdapter(this);
		list.setDivider(null);
		list.setAdapter(myAdapter);
	}
	
	
	 /**
	  * The switch sends the handles last read from AlarmInfo.soundline, not edits made in the list
	  * since. Nothing is sent if no alarm info was loaded.
	  */
	 public void onClickSwitch(){
		 if (check_switch.isChecked()) {
				list.setVisibility(View.VISIBLE);
				txt_tip_desp.setText(Html.fromHtml(getString(R.string.timer_switch_status) + "<font color='green'>"
					+ getString(R.string.plug_on) + "</font>"));
			} else {
				list.setVisibility(View.GONE);
				txt_tip_desp.setText(Html.fromHtml(getString(R.string.timer_switch_status) + "<font color='red'>"
					+ getString(R.string.plug_off) + "</font>"));
			}
			if(alarm_infor != null && alarm_infor.soundline != null)
				CLib.ClEqBindSoundLight(eq_handle, check_switch.isChecked(), alarm_infor.soundline);
			myAdapter.notifyDataSetChanged();
	 }
	 /**
	  * The library takes an int array, so the Integer list is unboxed into one. For example,
	  * [0x101, 0x105] becomes {0x101, 0x105}, and an empty list sends a zero-length array. A
	  * nonzero return is shown through showRSErro.
	  */
	 final void SendSLAction(ArrayList<Integer> sel_slave){
			int ret;
			
			int []handles = new int[sel_slave.size()];
			for(int i=0; i<sel_slave.size(); ++i){
				handles[i] = sel_slave.get(i);
			}
			
			ret = CLib.ClEqBindSoundLight(eq_handle, check_switch.isChecked(), handles);
			if(0 != ret) {
				CLib.showRSErro(getBaseContext(), ret);
			}
	 }
	 
	private void getData(){
		Equipment eq;
		DevInfo cur_dev;
		
		eq = (Equipment)CLib.ObjLookupByHandle(eq_handle);			
		if(eq==null){
			AlertToast.showAlert(this, getString(R.string.alarm_not_found));
			return;
		}
		
		alarm_infor = eq.alarm_info;
		if(alarm_infor==null){
			AlertToast.showAlert(this, getString(R.string.alarm_not_found));
			return;
		} 
		
		// showSwitch reacts only to 0 or 1; any other value leaves the switch and list as they
		// were.
		showSwitch(alarm_infor.soundline_on);
		
		cur_dev = CLib.DevLookup(handle);
		if(cur_dev!=null){
			// Cleared first so repeated callbacks do not add the same devices twice.
			if(eq_all_sl!=null)
				eq_all_sl.clear();
			// Equipment for this device sits in a contiguous slice of objs. With idx_equipment 3
			// and num_equipment 4 the loop reads objs[3] through objs[6].
			for(int i=cur_dev.idx_equipment;i<cur_dev.idx_equipment + cur_dev.num_equipment;++i){
				 eq = (Equipment)cur_dev.objs[i];
				 // sound-and-light alarm device types
				 if(eq.dev_type == 120 ||eq.dev_type == 155){
					 // Only the first soundline_num entries count. This loop only ever sets
					 // has_chosen to true and never clears it.
					 for(int k = 0 ; k< alarm_infor.soundline_num; ++k){
						if(eq.handle==alarm_infor.soundline[k]){
							 eq.has_chosen = true;
							 break;
						}
					 }
					 eq_all_sl.add(eq);
				 }
			}
				
		}
		// With no matching devices, the list is replaced by the no-content message.
		if(eq_all_sl.size()==0){
			list.setVisibility(View.GONE);
			view_no_content.setVisibility(View.VISIBLE);
            txt_no_content.setText(getString(R.string.alarm_sl_no_desp));
		}
		
		myAdapter.notifyDataSetChanged();
		
		
	}
	
	/**
	 * 1 shows the status in green and shows the list; 0 shows it in red and hides the list.
	 */
	public void showSwitch(int state) {
		if (state == 1) { // on
			txt_tip_desp.setText(Html.fromHtml(getString(R.string.timer_switch_status) + "<font color='green'>"
					+ getString(R.string.plug_on) + "</font>"));
			check_switch.setChecked(true);
			list.setVisibility(View.VISIBLE);
		} else if (state == 0) { // off
			txt_tip_desp.setText(Html.fromHtml(getString(R.string.timer_switch_status) + "<font color='red'>"
					+ getString(R.string.plug_off) + "</font>"));
			check_switch.setChecked(false);
			list.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void CallbackHandler(final int event, final int arg0,final int arg1)
	{
		super.CallbackHandler(event,arg0,arg1);	
		switch(event){
			case 4:
				getData();
				break;
			default:
				break;
		}
	}
	class ListAdapter extends BaseAdapter
	{
		private final Context mContext;
		private final LayoutInflater mInflater;
		
		private ListAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		public int getCount()
		{
			int ret_num = 0;
			if (eq_all_sl == null)
				ret_num = 0;
			else{
				// rebuilt from the chosen items in getView
				arr_soundline.clear();
				ret_num = eq_all_sl.size();
			}
			return ret_num;
		}

		public Object getItem(int position)
		{
			return eq_all_sl.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Also keeps arr_soundline in step with has_chosen for each row as it is bound.
		 */
		public View getView(int position, View convertView, ViewGroup parent1)
		{
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_main, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp1);
				holder.img = (ImageView) convertView.findViewById(R.id.img_list_defualt);
				holder.check = (CheckBox) convertView.findViewById(R.id.check_box);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Equipment eq = eq_all_sl.get(position);
			holder.title.setText(eq.name);
		
			{
				holder.img.setImageResource(R.drawable.eq_safe_sl);}
				holder.check.setVisibility(View.VISIBLE);
				if (eq.has_chosen) {
					arr_soundline.add(eq.handle);
					holder.check.setChecked(true);
				} else {
					// Integer.valueOf makes this remove by value; passing the int would call
					// remove(int) and drop an element at that index instead.
					arr_soundline.remove(Integer.valueOf(eq.handle));
					holder.check.setChecked(false);
				}

			addClickListener(holder, position, eq);
			return convertView;
		}
		/**
		 * Rebound on every getView, so the listener always refers to the Equipment shown in the
		 * row.
		 */
		private void addClickListener(final ViewHolder holder, final int position, final Equipment eq){
			holder.check.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (holder.check.isChecked()) {
						// The click updates arr_soundline and eq.has_chosen, so the next
						// getView pass keeps the checkbox as the user left it.
						arr_soundline.add(eq.handle);
						eq.has_chosen = true;
					} else {
						arr_soundline.remove(Integer.valueOf(eq.handle));
						eq.has_chosen = false;
					}
					// rebuilt from every chosen item, not only the rows bound so far
					arr_soundline.clear();
					for (Equipment item : eq_all_sl) {
						if (item.has_chosen)
							arr_soundline.add(item.handle);
					}

					// The binding request carries the current switch state and every chosen
					// handle.
					SendSLAction(arr_soundline);
				}
			});
	}
	
}
	/**
	 * Caches the row views so recycled rows skip repeated findViewById lookups.
	 */
	public class ViewHolder
	{
		TextView title;
		ImageView img;
		CheckBox check;
		
	}
}
