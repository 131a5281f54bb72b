/*
 * Lists the equipment types that can be added under the device given by the "handle" extra, then
 * opens EquipEditActivity for the tapped type. getSpportTypes reads the DevInfo capability flags
 * and the "slave_has_ir" and "only_alarm" extras. From these it fills spport_eqs with placeholder
 * Equipment entries that hold only a type code, a display name and an end-of-group flag.
 * TypeAdapter renders that list, draws the last entry of each group with a different bottom
 * background, and passes handle, dev_type, dev_name and slave_has_ir to the edit screen.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.utils.UserDefinedIconManager;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class EquipSupportListActivity extends BaseActivity {
	private Bundle Extras;
	int handle = 0;
	boolean slave_has_ir = false;
	private ListView list_type;
	private TypeAdapter type_adapter;
	/**
	 * Placeholder rows built by addtype, in display order; the adapter reads this list directly,
	 * so changes need notifyDataSetChanged.
	 */
	ArrayList<Equipment> spport_eqs = new ArrayList<Equipment>();
	private DevInfo dev;
	/**
	 * Points at the most recently created instance; assigned in onCreate and not cleared here.
	 */
	public static EquipSupportListActivity _instance = null;
	private String[] type_names_ir;
	private String[] type_names_alarm;
	private String[] type_names_wifi;
	/**
	 * When true, only the add-by-json types and the alarm types are listed.
	 */
	private boolean only_alarm = false;
	private UserDefinedIconManager udiManager;
	private View venv_bg;
	@Override
	protected void initSubView() {
		venv_bg = findViewById(R.id.RelativeLayout_page_list);
		list_type = (ListView) findViewById(R.id.list);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		_instance = this;
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			slave_has_ir = Extras.getBoolean("slave_has_ir", false);
			only_alarm = Extras.getBoolean("only_alarm",false);
		}
		// initViews must run before getSpportTypes, which calls notifyDataSetChanged on the
		// adapter created there.
		initViews();
		getSpportTypes();
		setTitle(getString(R.string.equip_type_choose));
		// Created after the list is filled; getView falls back to Equipment.getEqImg while this is
		// still null.
		udiManager = UserDefinedIconManager.getInstance(this, handle);
	}
	private void initViews() {
		venv_bg.setVisibility(View.GONE);
		list_type.setBackgroundResource(R.drawable.com_bank_bg);
		list_type.setDivider(null);
		type_adapter = new TypeAdapter(this);
		list_type.setAdapter(type_adapter);
	}
	/**根据主控支持的设备类型去显示所支持的设备
 *
 */
	private void getSpportTypes() {
		dev = CLib.DevLookup(handle);
		// If DevLookup returns null, nothing is added and the list stays empty.
		if (dev != null) {
			Log.i("支持类型", "主设备支持红外: " + dev.has_ir + " ,无线:" + dev.has_rf + " ,gencode:"
					+ dev.has_eq_gencode + "， 从设备支持红外："+ slave_has_ir +",RF: "+
							"" + dev.has_db_rf+" ,安防: " + dev.has_alarm + " , 二维码:" + dev.has_eq_add_by_json);
			// The order of these blocks fixes the row order. Example: no IR on host or slave,
			// has_rf and has_eq_gencode true, all else false gives 104 to 107, then 102, 101, 100,
			// 103.
			if (!only_alarm) {
				if (dev.has_ir || slave_has_ir) {
					addIREqs();
				}
				// Cannot run together with the block above: generic-code IR types are offered only
				// when neither host nor slave has IR.
				if (!dev.has_ir
						&& !slave_has_ir
						&& (dev.has_rf&& dev.has_eq_gencode)) {
					addGenIREqs();
				}
				if (dev.has_rf) {
					addWifiEqs();
				}
				
				if(dev.has_eq_add_by_json){
					addtype(120,
					getString(R.string.equip_type_alarm_sl), false);
					addtype(155,
							getString(R.string.equip_type_alarm_rf_sl), false);
				}
				if (dev.has_alarm) addAlarmEqs();
			} else {
				if(dev.has_eq_add_by_json){
					addtype(120,
					getString(R.string.equip_type_alarm_sl), false);
					addtype(155,
							getString(R.string.equip_type_alarm_rf_sl), false);
				}
				if (dev.has_alarm) addAlarmEqs();
			}
			type_adapter.notifyDataSetChanged();
		}
	}
	/**添加红外设备类型
 *
 */
	private void addIREqs(){
		type_names_ir = getResources().getStringArray(R.array.equip_type_ir);
		addtype(50, type_names_ir[0], false);
		addtype(51, type_names_ir[1], false);
		addtype(52, type_names_ir[2], false);
		addtype(53, type_names_ir[3], true);
	}
	
	/**添加红外通用码类型
 *
 */
	private void addGenIREqs(){
		type_names_ir = getResources().getStringArray(R.array.equip_type_ir);
		addtype(104, type_names_ir[0], false);
		addtype(105, type_names_ir[1], false);
		addtype(106, type_names_ir[2], false);
		addtype(107, type_names_ir[3], true);
	}
	
	/**添加无线wifi设备类型
 *
 */
	private void addWifiEqs(){
		type_names_wifi = getResources().getStringArray(R.array.equip_type_wifi);
		addtype(102,type_names_wifi[0], false);
		addtype(101, type_names_wifi[1], false);
		addtype(100, type_names_wifi[2], false);
		addtype(103, type_names_wifi[3], true);
	}
	
	/**添加安防设备类型
 *
 */
	private void addAlarmEqs(){
		// Type codes 1 to 5 take array entries 0 to 4 and type 7 takes entry 6, so the array needs
		// at least seven entries.
		type_names_alarm = getResources().getStringArray(R.array.equip_type_alarm);
		addtype(1,type_names_alarm[0], false);
		addtype(2,type_names_alarm[1], false);
		addtype(3,type_names_alarm[2], false);
		addtype(4,type_names_alarm[3], false);
		addtype(5,type_names_alarm[4], false);
		addtype(7,type_names_alarm[6], true);
	}
	/**
	 * Builds an Equipment used only as a list row, not registered through CLib; is_type_last marks
	 * the final row of a group for its background.
	 */
	private void addtype(int dev_type, String name, boolean is_type_last) {
		Equipment head = new Equipment(); 
			head.dev_type = dev_type;
			head.name = name;
			head.is_type_last = is_type_last ;
		spport_eqs.add(head);
	}
	class TypeAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private final Context mContext;
		
		private TypeAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			return (spport_eqs == null) ? 0 : spport_eqs.size();
		}
		@Override
		public Object getItem(int position) {
			return spport_eqs.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// View recycling: a new row is inflated only when no recycled view is given, and its
			// ViewHolder travels in the view tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_main, null);
				holder = new ViewHolder();
				holder.initViewholder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Equipment eq = spport_eqs.get(position);
			if (udiManager != null) {
				udiManager.setHolderImage(holder.img,eq);
			} else
				holder.img.setImageResource(Equipment.getEqImg(eq.dev_type));
			if (eq.is_type_last)
				holder.bar.setBackgroundResource(R.drawable.controls_list_bond_bottom_selector);
			else
				holder.bar.setBackgroundResource(R.drawable.controls_list_bottom_selector);
			holder.txt_desp_line1.setText(eq.name);
			// The listener is set again on every bind because a recycled row shows a different
			// Equipment each time.
			addClickListener(holder, position, eq);
			return  convertView;
		}
		private void addClickListener(ViewHolder holder, int position,
				final Equipment eq) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The edit screen receives the host handle, the chosen type code and name, and
					// the slave IR flag.
					Intent i = new Intent();
					i.setClass(EquipSupportListActivity.this,
							EquipEditActivity.class);
					Bundle b = new Bundle();
					b.putInt("handle", handle);
					b.putInt("dev_type", eq.dev_type);
					b.putString("dev_name", eq.name);
					b.putBoolean("slave_has_ir", slave_has_ir);
					i.putExtras(b);
					startActivity(i);
				}
			});
		}
	}
	public class ViewHolder {
		View bar ;
		ImageView img;
		TextView txt_desp_line1;
		TextView txt_desp_line2;
		ImageView img_choose;
		public void initViewholder(View v ){
			// A null view leaves every field null.
			if (v != null ) {
				bar = v.findViewById(R.id.rel_list_defualt);
				img = (ImageView) v.findViewById(R.id.img_list_defualt);
				txt_desp_line1 = (TextView) v.findViewById(R.id.txt_list_defualt_desp1);
				txt_desp_line2 = (TextView) v.findViewById(R.id.txt_list_defualt_desp2);
				img_choose = (ImageView) v.findViewById(R.id.img_item_choose);
			}
		}
	}
}
