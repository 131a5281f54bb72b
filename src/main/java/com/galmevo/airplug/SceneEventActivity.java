/*
 * Lets the user pick one device of a controller and the actions that make up one scene event, then
 * returns that choice to the calling activity as result extras. The intent extras carry the
 * controller handle and, when an event is edited, its previous target and action values; onStart
 * rebuilds the key grid from these when event_action is 2. Tapping the device bar rebuilds the
 * popup list from CLib.DevLookup. Picking a row resets the dq_ state and fills array_keys_all
 * through initKeys, initVirtulRFLamp or initVirtulKeys. Taps in the grid update
 * array_keys_choosed, which SaveSceneClick packs into the result according to dq_ev_type.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.clib.SceneEven;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneEventActivity extends BaseActivity {
	/**
	 * Controller handle passed to CLib.DevLookup; 0 when the extra is missing.
	 */
	private int handle = 0;
	private DevInfo dev;
	/**
	 * A value of 2 means an existing event is being edited, which makes onStart restore it; the
	 * value is returned unchanged on save.
	 */
	private int event_action;
	private String event_name;
	/**
	 * Kind of the event being edited: 0 restores equipment keys, 4 alarm equipment, and any other
	 * value a slave; clearIntentData sets it back to 0.
	 */
	private int ev_type;
	private int obj_handle;
	private int dq_action_num;
	private int dq_event_type;
	/**
	 * Selects the grid mode: 0 lets several keys be chosen in order, while 1 (switch slave), 2
	 * (recording camera) and 4 (alarm equipment) make it a single choice between two keys. RF
	 * lamps of dev_type 150 or 154 are single-choice even at 0.
	 */
	int dq_ev_type;
	int dq_dev_handle;
	private String dq_event_name;
	/**
	 * Action values of the event being edited. They are key ids for key events, or 1 and 2 for the
	 * first or second key of a paired event (see setChose); null once a new device is picked.
	 */
	private int [] ac_values;
	private int [] dq_ac_values;
	private int event_idx;
	
	/**
	 * Keys shown in the grid, rebuilt whenever a device is picked or restored.
	 */
	ArrayList<Key> array_keys_all = new ArrayList<Key>();		
	/**
	 * Chosen keys in pick order; the badge on each chosen cell is its index plus one. Entries
	 * restored in onCreate are new Keys carrying only key_id, so every lookup in this list matches
	 * by key_id, not by reference.
	 */
	ArrayList<Key> array_keys_choosed = new ArrayList<Key>();
	
	/**
	 * Popup rows: each map holds img, title, dq_type (1 equipment, 2 slave) and the eq or slave
	 * object itself.
	 */
	List<Map<String, Object>> DeviceEqmData = new ArrayList<Map<String, Object>>();
	SceneEven event = new  SceneEven();
	
	/**
	 * Result code given to setResult on save.
	 */
	private static final int RS_SCENE_EVENT =100;
	
	TextView txt_dev,event_desp;
	private Button btn_save;
	private Bundle Extras;
	KeysAdapter keys_adapter;
	private GridView grid_keys;
	PopupWindow mPop_dev;
	private View view_dev;
	ListView list_dev;
	private DevEqAdapter devEq_adapter;
	private UserDefinedIconManager udiManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_scene_event);
		Extras = this.getIntent().getExtras();
		if(Extras !=null){
			handle = Extras.getInt("handle", 0);
			event_action = Extras.getInt("event_action", 0);
			ev_type = Extras.getInt("ev_type", 0);
			obj_handle = Extras.getInt("obj_handle", 0);
			event_name = Extras.getString("event_name");
			ac_values = Extras.getIntArray("ac_values");
			event_idx = Extras.getInt("event_idx", 0);
			// Each saved action value becomes a placeholder Key in the chosen list, so badges and
			// toggles, which match by key_id, see the old choice.
			if(ac_values != null){
				for(int i = 0; i < ac_values.length; i++){
					Key key = new Key();
					key.key_id = ac_values[i];
					array_keys_choosed.add(key);
				}		
			}
		}

		// getViews dereferences grid_keys, so initSubView must have found it before this line
		// runs.
		getViews();
		udiManager = UserDefinedIconManager.getLastInstance();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not only the first, so each return to the activity rebuilds the
		// grid from the current ev_type, obj_handle and ac_values.
		if (event_action == 2) {
			showModData();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		txt_dev = (TextView)findViewById(R.id.txt_choosed_dev);
		event_desp = (TextView)findViewById(R.id.img_sceneevent_listdesp);
		btn_save = (Button)findViewById(R.id.btn_sceneevent_save);
	
		view_dev = findViewById(R.id.rel_spinner);
		grid_keys = (GridView)findViewById(R.id.GridView_sceneevent_keyshow);	
		
		setSubViewOnClickListener(view_dev);
		setSubViewOnClickListener(btn_save);

	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.rel_spinner:
			DevEqClick();
			break;
		case R.id.btn_sceneevent_save:
			SaveSceneClick();
		default:
			break;
		}
	}

	private void showModData() {
		if (event_name != null) {
			txt_dev.setText(event_name);
			txt_dev.setTextColor(getResources().getColor(R.color.background));
			// The description string has a placeholder substring, sceneevent_desp_replace, that is
			// swapped for the device name.
			event_desp.setText(getString(R.string.sceneevent_desp).replace(getString(R.string.sceneevent_desp_replace), event_name));
		}
		// DevLookup may give null when the handle is unknown. This method then stops without
		// restoring the keys.
		dev = CLib.DevLookup(handle);
		if (dev == null) {
			return;
		}
		// The restored target is returned as the device handle even when the user saves without
		// picking a device again.
		dq_dev_handle = obj_handle;
		// ev_type 0 restores a key event on equipment; dq_ev_type is not set here, so the grid
		// mode stays whatever it already is.
		if(ev_type == 0){
			for (int i = dev.idx_equipment; i < dev.idx_equipment
					+ dev.num_equipment; i++) {
				Equipment equipment = (Equipment) dev.objs[i];
				if (equipment.handle == obj_handle) {
					// dev_type 150 and 154 get two fixed on/off keys instead of the equipment's
					// learned keys.
					if(equipment.dev_type == 150 || equipment.dev_type == 154){
						initVirtulRFLamp(equipment);
					}else{
						initKeys(equipment);
					}			
					break;
				}
			}
		} else if (ev_type == 4) {
			for (int i = dev.idx_equipment; i < dev.idx_equipment
					+ dev.num_equipment; i++) {
				Equipment equipment = (Equipment) dev.objs[i];
				if (equipment.handle == obj_handle) {
					initVirtulKeys(false, null, equipment);
					break;
				}
			}
		} else {
			for (int i = dev.idx_slave; i < dev.idx_slave + dev.num_slave; i++) {
				Slave slave = (Slave) dev.objs[i];
				if (slave.handle == obj_handle) {
					initVirtulKeys(true, slave, null);
					break;
				}
			}
		}
	}
	/**
	 * Rebuilds the popup rows from the controller's current objects on each tap of the device bar.
	 * Slaves are listed only when status is 2 or 3 and they are dev_type 8 or a dev_type 3 with
	 * video recording. Equipment is listed when it is an alarm with learned alarm info, or when it
	 * has a learned key and its dev_type is not 121.
	 */
	private void initData() {
		dev = CLib.DevLookup(handle);
		if (dev != null) {
			int slave_count = dev.num_slave;
			int eq_count = dev.num_equipment;
			if(DeviceEqmData != null){
				DeviceEqmData.clear();
			}
			for (int i = dev.idx_slave; i < dev.idx_slave + slave_count; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				Slave slave = (Slave) dev.objs[i];
				if (slave.status == 2 || slave.status == 3) {
					if (slave.dev_type == 3 && slave.has_video_record) {
						map.put("img", slave.getImage());
						map.put("title", slave.name);
						map.put("dq_type", 2);
						map.put("slave", slave);
						DeviceEqmData.add(map);
					} else if (slave.dev_type == 8) {
						map.put("img", slave.getImage());
						map.put("title", slave.name);
						map.put("dq_type", 2);
						map.put("slave", slave);
						DeviceEqmData.add(map);
					}
				}
				
			}
			for (int i = dev.idx_equipment; i < dev.idx_equipment + eq_count; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				Equipment equipment = (Equipment) dev.objs[i];
				// Sets has_learned on the shared Equipment object when any key was learned;
				// nothing here sets it back to false.
				for (int j = 0; j < equipment.key_count; j++) {
					if (equipment.key[j].had_learned) {
						equipment.has_learned = true;
						break;
					}
				}
				
				if (equipment.isAlarmEq() && equipment.alarm_info != null && equipment.alarm_info.isLearned) {
					map.put("img", Equipment.getEqImg(equipment.dev_type));
					map.put("title", equipment.name);
					map.put("dq_type", 1);
					map.put("eq", equipment);
					DeviceEqmData.add(map);
				}
				if (equipment.has_learned && equipment.dev_type != 121) {
					map.put("img", Equipment.getEqImg(equipment.dev_type));
					map.put("title", equipment.name);
					map.put("dq_type", 1);
					map.put("eq", equipment);
					DeviceEqmData.add(map);
				}
			}
		}
		
		// An empty list, which includes the case where DevLookup returns null, only shows a toast;
		// DevEqClick still opens the popup.
		if (DeviceEqmData.size() == 0) {
			AlertToast.showAlert(this, getString(R.string.sceneevent_no_deveqs));
		}
	}
	
	/**
	 * The popup takes the device bar's width, so it has to be built after layout; DevEqClick
	 * creates it lazily on the first tap.
	 */
	private void initSpinner() {
		mPop_dev = new PopupWindow(list_dev, view_dev.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPop_dev.setOutsideTouchable(true);
	}
	
	/**
	 * Each tap refreshes the row data and then toggles the popup; when opening, it scrolls the
	 * list back to the position recorded by the scroll listener set in getViews.
	 */
	public void DevEqClick() {
		initData();
		if (mPop_dev == null) {
			initSpinner();
		}
		if (mPop_dev.isShowing()) {
			mPop_dev.dismiss();
		} else {
			
			devEq_adapter.notifyDataSetChanged();
			list_dev.setSelectionFromTop(scrollPos, scrollTop);
			mPop_dev.showAsDropDown(view_dev,0,-3);
		}
	}
	/**
	 * Refuses to save with no chosen key; otherwise it builds the result intent and closes the
	 * activity.
	 */
	public void SaveSceneClick() {
		if (array_keys_choosed.size() == 0) {
			AlertToast.showAlert(this, getString(R.string.sceneedit_nokey_info));
		} else {
			dq_action_num = array_keys_choosed.size();
			dq_ac_values = new int[array_keys_choosed.size()];

			// In paired mode only dq_ac_values[0] is written: 1 if a chosen key sits at an even
			// index of array_keys_all, 2 if at an odd index. For example, with [on, off] and off
			// chosen, i = 1 gives 2, which setChose later reads back as choosing the second key.
			// In key mode the chosen key ids are copied in pick order.
			if (dq_ev_type != 0) {
				dq_event_type = 2;
				for (int i = 0; i < array_keys_all.size(); i++) {
					Key key = array_keys_all.get(i);
					if (i % 2 == 0 && key.had_chosed) {
						dq_ac_values[0] = 1;
					}
					if (i % 2 == 1 && key.had_chosed) {
						dq_ac_values[0] = 2;
					}
				}
			} else {
				dq_event_type = 1;
				for (int i = 0; i < array_keys_choosed.size(); i++) {
					Key key = array_keys_choosed.get(i);
					dq_ac_values[i] = key.key_id;
				}
			}

			// The event name is the device label's current text, trimmed.
			dq_event_name = txt_dev.getText().toString().trim();
			Intent sceneEvent = new Intent();
			Bundle data = new Bundle();
			data.putInt("dq_event_type", dq_event_type);
			data.putInt("dq_ev_type", dq_ev_type);
			data.putInt("dq_dev_handle", dq_dev_handle);
			data.putString("dq_event_name", dq_event_name);
			data.putInt("dq_action_num", dq_action_num);
			data.putInt("event_action", event_action);
			data.putIntArray("dq_ac_values", dq_ac_values);
			data.putInt("event_idx", event_idx);
			sceneEvent.putExtras(data);
			// All fields the caller reads
			// are prefixed dq_, except event_action and event_idx, which are passed back unchanged
			// so the caller can find the slot being edited.
			this.setResult(RS_SCENE_EVENT, sceneEvent);
			finish();
		}
		
	}
	
	/**
	 * Resets everything describing the previous target so a newly picked device starts blank: with
	 * ac_values null, initKeys clears every flag and setChose leaves them untouched. event_action
	 * and event_idx are kept, so a save still replaces the same event slot.
	 */
	final void clearIntentData(){
		dq_event_type = 0;
		dq_dev_handle = 0;
		dq_ev_type = 0;
		dq_event_name = "";
		dq_action_num = 0;
		dq_ac_values = null;
		ev_type = 0;
		obj_handle = 0;
		event_name= "";
		ac_values = null;
		if(array_keys_choosed != null){
			array_keys_choosed.clear();
		}
		
	}
	
	/**
	 * Builds the two-key grid for a slave or an alarm equipment and sets dq_ev_type to its paired
	 * mode: 1 for a dev_type 8 slave, 2 for a dev_type 3 slave with video recording, 4 for alarm
	 * equipment. A slave of any other type, or a camera without recording, leaves the grid empty
	 * and dq_ev_type unchanged. The first key added maps to saved value 1 and the second to 2.
	 */
	final void initVirtulKeys(boolean haveSlave, Slave slave, Equipment equipment){
		event.enent_type = 2;
		if(haveSlave){
			event.ev_type = slave.dev_type;
			event.obj_handle = slave.handle;
			event.event_name = slave.name;
			switch (slave.dev_type) {
			case 8://套头
				dq_ev_type = 1;
				if(array_keys_all != null){
					array_keys_all.clear();
				}
				Key key = new Key();
				Key key1 = new Key();
				key.name = this.getString(R.string.sceneedit_key_008_on);
				key.img = R.drawable.key_con_switch_on;
				key1.name = this.getString(R.string.sceneedit_key_008_off);
				key1.img = R.drawable.key_con_switch_off;
				setChose(key, key1);	
				array_keys_all.add(key);
				array_keys_all.add(key1);
				break;
			case 3://摄像机
				if(array_keys_all != null){
					array_keys_all.clear();
				}
				if(slave.has_video_record){
					dq_ev_type = 2;
					Key key2 = new Key();
					Key key3 = new Key();
					key2.name = this.getString(R.string.sceneedit_key_record_on);
					key2.img = R.drawable.key_con_switch_on;
					key3.name = this.getString(R.string.sceneedit_key_record_off);
					key3.img = R.drawable.key_con_switch_off;
					// ev_type is still 2 only while the edited camera event is being restored;
					// after clearIntentData it is 0, so a freshly picked camera starts with
					// nothing chosen.
					if(ev_type == 2) //摄像机只能选择一个事件
					{
						setChose(key2, key3);
					}
					array_keys_all.add(key2);
					array_keys_all.add(key3);	
					
				}
				break;

			default:
				break;
			}
			
			
		} else {
			dq_ev_type = 4;
			event.ev_type = 4;
			event.obj_handle = equipment.handle;
			event.event_name = equipment.name;
			if(array_keys_all != null){
				array_keys_all.clear();
			}
			Key key = new Key();
			Key key1 = new Key();
			key.name = this.getString(R.string.sceneedit_event_safe_on);
			key.img = R.drawable.key_con_switch_on;
			key1.name = this.getString(R.string.sceneedit_event_safe_off);
			key1.img = R.drawable.key_con_switch_off;
			setChose(key, key1);	
			array_keys_all.add(key);
			array_keys_all.add(key1);	
		}
		
	}
	
	/**
	 * Lamps of dev_type 150 and 154 get two fixed keys with ids 51 and 52. A key is marked chosen
	 * when its id appears in ac_values, so both are marked if both ids were saved.
	 */
	final void initVirtulRFLamp(Equipment equipment){	
		if (array_keys_all != null) {
			array_keys_all.clear();
		}
		Key key = new Key();
		Key key1 = new Key();
		key.eq_type = equipment.dev_type;
		key1.eq_type = equipment.dev_type;
		key.name = this.getString(R.string.plug_on);
		key.key_id = 51;
		key.img = R.drawable.eq_light_rf_color_on;
		key1.name = this.getString(R.string.plug_off);
		key1.key_id = 52;
		key1.img = R.drawable.eq_light_rf_color_off;

		if(ac_values != null){
			for(int i = 0;i < ac_values.length; i++){
				if(ac_values[i] == 51){
					key.had_chosed = true;
				}else if(ac_values[i] == 52){
					key1.had_chosed = true;
				}
			}
		}
		array_keys_all.add(key);
		array_keys_all.add(key1);	
	}
	
	/**
	 * Fills the grid with the equipment's own learned Key objects rather than copies, so setting
	 * eq_type, img and had_chosed changes the objects held by the DevInfo. had_chosed is cleared
	 * first and set again only when key_id appears in ac_values; unlearned keys are skipped.
	 */
	final void initKeys(Equipment equipment){
		if (array_keys_all != null) {
			array_keys_all.clear();
		}
		for (int i = 0; i < equipment.key_count; i++) {
			Key key = equipment.key[i];
			key.eq_type = equipment.dev_type;
			key.had_chosed = false;
			if (key.had_learned) {
				key.img = key.getKeyDarkIcon(this, equipment.dev_type, key);
				if(ac_values != null){
					for(int k = 0;k < ac_values.length; k++){
						if(ac_values[k] == key.key_id){
							key.had_chosed = true;
						}
					}
				}else{
					key.had_chosed = false;
				}
				array_keys_all.add(key);
			}		
		}
	}
	
	/**
	 * Marks the first key for a saved value of 1 and the second for 2; any other value, or null
	 * ac_values, leaves both flags as they are. A non-null but empty ac_values throws
	 * ArrayIndexOutOfBoundsException on ac_values[0].
	 */
	private void setChose(Key key,Key key1) {
		if (ac_values != null && ac_values[0] == 1) {
			key.had_chosed = true;
			key1.had_chosed = false;
		} else if (ac_values != null && ac_values[0] == 2) {
			key.had_chosed = false;
			key1.had_chosed = true;
		}
	}
	
	/**
	 * Adapter for the device popup, reading rows from DeviceEqmData; getItem returns null, so the
	 * row maps are read directly.
	 */
	class DevEqAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		public DevEqAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return DeviceEqmData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.liststyle_main, null);
				holder = new Holder();
				holder.view_bar = (View) convertView.findViewById(R.id.rel_list_defualt);
				holder.txt = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp1);
				holder.img = (ImageView) convertView.findViewById(R.id.img_list_defualt);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final Map<String, Object> map = DeviceEqmData.get(position);
			Equipment eq = (Equipment) map.get("eq");
			// Equipment rows use the user-defined icon manager when it exists; slave rows, and all
			// rows when it is null, fall back to the stored img resource.
			if (udiManager != null && eq != null) {
				udiManager.setHolderImage(holder.img, eq);
			}
			else if ((Integer) map.get("img") != null) {
				holder.img.setImageResource((Integer) map.get("img"));
			}
			
			if ((String) map.get("title") != null) {
				holder.txt.setText((String) map.get("title"));
			}

			// The listener is set again on every bind, so a recycled row acts on the map of its
			// current position.
			addClickListener(holder, position, map);
			
			return convertView;
		}

		class Holder {
			TextView txt;
			ImageView img;
			View view_bar;
		}
		
		private void addClickListener(Holder holder, int position,
				final Map<String, Object> map) {
			holder.view_bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing first drops the old event's choices so they do not carry over to
					// the new device.
					clearIntentData();
					String showDev_name = "";
					if(array_keys_all != null){
						array_keys_all.clear();
					}
					int dq_type = (Integer)map.get("dq_type");
					if(dq_type == 2){
						Slave slave = (Slave)map.get("slave");
						showDev_name = slave.name;
						dq_dev_handle = slave.handle;
						initVirtulKeys(true ,slave, null);
					} else if (dq_type == 1) {
						Equipment equipment = (Equipment)map.get("eq");
						showDev_name = equipment.name;
						dq_dev_handle = equipment.handle;
						// Alarm equipment becomes a paired event; other equipment keeps the
						// dq_ev_type of 0 set by clearIntentData, so its keys are chosen as a
						// list.
						if (equipment.isAlarmEq()) {
							initVirtulKeys(false , null, equipment);
						} else {
							event.enent_type = 1;
							if(array_keys_all != null){
								array_keys_all.clear();
							}
							if(equipment.dev_type == 150 || equipment.dev_type == 154){
								initVirtulRFLamp(equipment);
							}else{
								initKeys(equipment);
							}
						}
					}
					keys_adapter.notifyDataSetChanged();
					if(mPop_dev != null && mPop_dev.isShowing()){
						mPop_dev.dismiss();
					}
					txt_dev.setText(showDev_name);
					txt_dev.setTextColor(getResources().getColor(R.color.background));
					event_desp.setText(getString(R.string.sceneevent_desp).replace(getString(R.string.sceneevent_desp_replace), showDev_name));
				}
			});
		}
	}
	
	/**
	 * Adapter for the key grid, drawing array_keys_all and marking the chosen keys.
	 */
	class KeysAdapter extends BaseAdapter {

		private final Context mContext;
		private final LayoutInflater mInflater;

		private KeysAdapter(final Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return array_keys_all == null ? 0:array_keys_all.size();
		}

		@Override
		public Object getItem(int position) {
			return array_keys_all.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gridstyle_sceneevent_key, null);
				viewHolder = new ViewHolder();
				viewHolder.bar = (View) convertView.findViewById(R.id.rel_eventkey);
				viewHolder.img_key = (ImageView) convertView.findViewById(R.id.key_image);
				viewHolder.text_num = (TextView) convertView.findViewById(R.id.text_num);
				viewHolder.key_desp = (TextView) convertView.findViewById(R.id.key_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final Key key = array_keys_all.get(position);
			// Equipment types 52 and 106 label keys from their air mode and temperature instead of
			// their name; key_id 34 gets the fixed close label.
			if(key.eq_type == 52 || key.eq_type == 106 ){				
				if (key.key_id == 34) {
					viewHolder.key_desp.setText(getString(R.string.eq_air_btn_close));
				} else {
					key.initAirData(SceneEventActivity.this, key);
					String airString = key.KeyName2AirName(SceneEventActivity.this, key.air_mod, key.air_temper);
					viewHolder.key_desp.setText(airString);
				}
			}else{
				viewHolder.key_desp.setText(key.name);
			}

			viewHolder.img_key.setImageResource(key.img);
			//操作界面
			OrganizShow(viewHolder, key);
			//addlistener
			addClickListener(viewHolder, position, key);

			return convertView;
		}
		
		/**
		 * The badge shows the key's 1-based position in array_keys_choosed, matched by key_id. For
		 * example, after picking A then B, B shows 2; removing A shifts B to index 0, so it shows
		 * 1 on the next refresh. In paired or RF lamp mode, or when no match is found, the badge
		 * shows 1.
		 */
		private void OrganizShow(ViewHolder viewHolder, final Key key) {
			if (key.had_chosed) {
				viewHolder.text_num.setVisibility(View.VISIBLE);
				boolean have_key = false;
				int k;
				for(k=0;k<array_keys_choosed.size();k++){
					if(array_keys_choosed.get(k).key_id == key.key_id){
						viewHolder.text_num.setText((k+1)+"");
						have_key = true;
					}
				}
				if(have_key && dq_ev_type == 0 && key.eq_type != 150 && key.eq_type != 154){ //多事件
					
				}else{
					viewHolder.text_num.setText("1");
				}
				bitmapUtils.display(viewHolder.bar, R.drawable.com_item_blue_bg);
				viewHolder.key_desp.setTextColor(getResources().getColor(R.color.foreground));
			} else {
				viewHolder.text_num.setVisibility(View.GONE);
				bitmapUtils.display(viewHolder.bar, R.drawable.com_item_white_bg);
				viewHolder.key_desp.setTextColor(getResources().getColor(R.color.background));
			}
		}

		/**
		 * In key mode a tap toggles the key and adds it to or removes it from the chosen list by
		 * key_id; otherwise every flag is cleared and this key alone is chosen.
		 */
		private void addClickListener(final ViewHolder viewHolder, final int position, final Key key) {
			viewHolder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int i;
					if (key != null) {
						if (dq_ev_type == 0 && key.eq_type != 150 && key.eq_type != 154) {
							key.had_chosed = key.had_chosed ? false : true;
							boolean find = false;
							// The loop leaves i at the match so remove(i) drops that entry;
							// matching by key_id also finds the placeholder Keys added in
							// onCreate.
							for (i = 0; i < array_keys_choosed.size(); i++) {
								if (array_keys_choosed.get(i).key_id == key.key_id) {
									find = true;
									break;
								}
							}
							if (find) { // 找到了，去掉
								array_keys_choosed.remove(i);

							} else {// 没找到 添加
								array_keys_choosed.add(key);
							}

						} else {
							for (i = 0; i < array_keys_all.size(); i++) {
								array_keys_all.get(i).had_chosed = false;
							}
							key.had_chosed = key.had_chosed ? false : true;
							// The loop above has cleared this key's flag too, so the toggle always
							// chooses it: the grid and the chosen list both hold this key alone.
							array_keys_all.set(position, key);
							array_keys_choosed.clear();
							array_keys_choosed.add(key);
						}						
						// The whole grid is refreshed because removing one key renumbers the
						// badges of every key picked after it.
						keys_adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	//获取列表当前位置，关键代码
	int scrollPos,scrollTop;
	/**
	 * Attaches the key grid adapter and builds the popup's ListView in code; initSpinner later
	 * makes that list the PopupWindow content.
	 */
	private void getViews() {
		grid_keys.setScrollingCacheEnabled(true);
		keys_adapter = new KeysAdapter(this);
		grid_keys.setAdapter(keys_adapter);

		list_dev = new ListView(this);
		devEq_adapter = new DevEqAdapter(this);
		list_dev.setAdapter(devEq_adapter);
		
		list_dev.setBackgroundResource(R.color.foreground);
		list_dev.setOnScrollListener(new AbsListView.OnScrollListener(){
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first visible row is saved only when scrolling stops, while the top offset
				// of the first child is saved on every state change; DevEqClick passes both to
				// setSelectionFromTop.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					scrollPos = list_dev.getFirstVisiblePosition();		
				}
				if (DeviceEqmData != null) {
					View v = list_dev.getChildAt(0);
					scrollTop = (v == null) ? 0 : v.getTop();
				
				}
			}
		});
	}

	/**
	 * Holds the views of one grid cell: the key image, the key text, the text_num badge and the
	 * rel_eventkey bar that takes clicks.
	 */
	public class ViewHolder {
		ImageView img_key;
		TextView key_desp, text_num;
		View bar;
	}
	
}
