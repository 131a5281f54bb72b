/*
 * Lets the user rename an air-conditioner key by choosing a mode in a five-cell grid and a
 * temperature on a 16 to 32 wheel, then saves a name built from both. onCreate reads the key and
 * its current mode and temperature from the intent extras, builds the views and then the grid
 * data. initViews must run before initData, because initData refreshes the adapter that initViews
 * creates. Drawing the selected cell calls showAirNewName, which stores its mode in result_mode.
 * The title button later reads result_mode and the wheel, sends the name and closes the screen.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Key;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class EquipControlAirNewEditInfoActivity extends BaseActivity
{
	/**
	 * Intent extras; null when the activity starts without any, and then every value below keeps
	 * its default.
	 */
	private Bundle Extras;

	/**
	 * The same handle is passed to the user lookup and to the rename call.
	 */
	private int eq_handle = 0;
	private int key_id = 0;
	/**
	 * Grid mode code, normally 1 to 5; a 0 from the extras is replaced by 1 in onCreate.
	 */
	private int air_mode = 0;
	/**
	 * Degrees; a 0 from the extras becomes 24, and the wheel index is this value minus 16.
	 */
	private int air_temper = 0;



	GridView grid_mode;
	WheelView wheel_temper; 
	ImageView img_result_mod;
	TextView txt_result_mod;
	TextView txt_result_desp_num;

	ModeAdapter mode_adapter;


	/**
	 * Set only when extras exist; the save button reads its UserHandle.
	 */
	UserInfo user;


	/**
	 * Mode sent by the save button. Only showAirNewName writes it, and that runs when a selected
	 * grid cell is drawn, so it follows whichever cell the grid last drew as chosen.
	 */
	int result_mode;

	/**
	 * One map per grid cell, with keys mode, name and is_choosed; initData fills it and the
	 * adapter and its click listeners share it.
	 */
	List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	@Override
	protected void initSubView() {
		grid_mode = (GridView) findViewById(R.id.GridView_mode_show);
		wheel_temper = (WheelView) findViewById(R.id.wheel_temper);
		img_result_mod = (ImageView) findViewById(R.id.img_mod);
		txt_result_mod = (TextView)findViewById(R.id.txt_desp_mod);
		txt_result_desp_num = (TextView) findViewById(R.id.txt_desp_num);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_air_new_edit);
		setTitle(getString(R.string.eq_air_new_edit_title));
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			eq_handle = Extras.getInt("eq_handle", 0);
			key_id = Extras.getInt("key_id", 0);
			air_mode = Extras.getInt("air_mode", 0);
			air_temper = Extras.getInt("air_temper", 0);

			user = CLib.UserLookup(eq_handle);
		}

		// Zero counts as unset for both values, so a mode or temperature of 0 cannot be passed in.
		if( air_mode == 0)
		{
			air_mode = 1;
		}
		if(air_temper ==0)
		{
			air_temper = 24;
		}

		initViews();
		initData();


	}
	private void initViews()
	{
		addTitleButton(R.drawable.controls_com_choose_button_selector, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The name is sent and the screen closed only when the login check passes.
				if( DevInfo.checkLoginType(user.UserHandle, EquipControlAirNewEditInfoActivity.this, getBaseContext()) )
				{
					// Sends the name built from result_mode and the wheel's degrees, which are the
					// item index plus 16.
					String  key_name = new Key().AirName2KeyName(result_mode,(wheel_temper.getCurrentItems()+16) );
					CLib.EqModNameKey(EquipControlAirNewEditInfoActivity.this,  eq_handle, key_id, key_name);
					finish();
				}
			}
		});
		grid_mode.setScrollingCacheEnabled(true);
		mode_adapter = new ModeAdapter(this);
		grid_mode.setAdapter(mode_adapter);
		wheel_temper.setLabel(getString(R.string.eq_air_temper_unit));
		// 温度滚轮范围16~32度, 索引0对应16度
		wheel_temper.setAdapter(new NumericWheelAdapter(16, 32));
		wheel_temper.setCyclic(false);
		// The wheel index is degrees minus 16, so the default 24 selects index 8; the save button
		// and the listener add 16 back.
		wheel_temper.setCurrentItem(air_temper-16);
		addChangingListener(wheel_temper, getString(R.string.eq_air_temper_unit));
		// Shows the starting temperature by putting it in place of XX in the template; the
		// listener below keeps this text in step with the wheel.
		txt_result_desp_num.setText(getString(R.string.eq_air_temper).replaceAll("XX", ""+air_temper));

	}
	private void addChangingListener(final WheelView wheel, final String label) {
		// Each wheel move rewrites the text from the wheel's current index rather than from
		// newValue.
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheelView, int oldValue, int newValue) {
				txt_result_desp_num.setText(getString(R.string.eq_air_temper).replaceAll("XX", ""+(wheel_temper.getCurrentItems()+16)));
			}
		});
	}
	/**
	 * Grid order is cold, hot, wind, humidity, auto, with mode codes 1, 2, 4, 3, 5. Exactly one
	 * entry is marked when air_mode is 1 to 5.
	 */
	private void initData()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mode", 1);
		map.put("name", getString(R.string.eq_air_btn_cold));
		// Taking air_mode % 5 makes codes above 5 wrap, e.g. 7 gives 2 and marks hot.
		map.put("is_choosed", (air_mode % 5) == 1);
		mData.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("mode", 2);
		map1.put("name", getString(R.string.eq_air_btn_hot));
		map1.put("is_choosed", (air_mode % 5) == 2);
		mData.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("mode", 4);
		map2.put("name", getString(R.string.eq_air_btn_wind));
		map2.put("is_choosed", (air_mode % 5) == 4);
		mData.add(map2);

		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("mode", 3);
		map3.put("name", getString(R.string.eq_air_btn_hum));
		map3.put("is_choosed", (air_mode % 5) == 3);
		mData.add(map3);

		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("mode", 5);
		map4.put("name", getString(R.string.eq_air_btn_auto));
		// air_mode 5 gives air_mode % 5 of 0, which marks auto.
		map4.put("is_choosed", (air_mode % 5) == 0);
		mData.add(map4);

		// The redraw makes getView draw the marked cell, which sets result_mode and the result
		// icon and text for the starting mode.
		mode_adapter.notifyDataSetChanged();//通知界面刷新
	}
	/**
	 * Returns the display name for a mode code and also stores that code in result_mode for the
	 * save button; an unknown code gets the cold name but is still stored as given.
	 */
	public String showAirNewName(int mode)
	{
		String name = getString(R.string.eq_air_btn_cold);
		result_mode = mode;
		switch(mode)
		{
		case 1:
			name = getString(R.string.eq_air_btn_cold);
			break;
		case 2:
			name = getString(R.string.eq_air_btn_hot);
			break;
		case 3:
			name = getString(R.string.eq_air_btn_hum);
			break;
		case 4:
			name = getString(R.string.eq_air_btn_wind);
			break;
		case 5:
			name = getString(R.string.eq_air_btn_auto);
			break;
		default:
			name = getString(R.string.eq_air_btn_cold);
			break;
		}
		return name;
	}
	/**
	 * Draws mData as grid cells. Drawing a chosen cell also updates the activity's result icon,
	 * result text and result_mode, so the summary depends on the grid being drawn.
	 */
	class ModeAdapter extends BaseAdapter
	{

		private final Context mContext;
		private final LayoutInflater mInflater;// 填充器，inflate意为吹气

		private ModeAdapter(Context mContext) {
			this.mContext = mContext;
			this.mInflater = LayoutInflater.from(mContext);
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
		public View getView(final int position, View contentView, ViewGroup parent) 
		{
			ViewHolder viewHoder  = null;
			if (contentView == null) {
				contentView = mInflater.inflate(R.layout.gridstyle_air_mode, null);
				viewHoder = new ViewHolder();
				viewHoder.initViewHolder(contentView);
				contentView.setTag(viewHoder);
			} else {
				// 使用ViewHoder模式优化List效率
				viewHoder = (ViewHolder) contentView.getTag();
			} 
			final Map<String, Object> map = mData.get(position);
			// A missing or empty name leaves a reused cell showing its earlier text.
			if (map.get("name") != null && !map.get("name").equals("")) {
				viewHoder.desp.setText((String) map.get("name"));
			}
			if (map.get("is_choosed") != null && map.get("mode") != null)
			{
				//for show is choose or not
				if ((Boolean) map.get("is_choosed"))
				{
					// Chosen cell: blue bar and foreground text, and the shared result area above
					// the grid switches to this mode.
					bitmapUtils.display(viewHoder.bar, R.drawable.com_item_blue_bg);
					viewHoder.desp.setTextColor(getResources().getColor(R.color.foreground));
					bitmapUtils.display(img_result_mod, Key.showAirNewWhiteIcon((Integer) map.get("mode"), true));
					txt_result_mod.setText(showAirNewName((Integer)map.get("mode")));
					viewHoder.img.setImageResource(Key.showAirNewWhiteIcon((Integer) map.get("mode"), true));
				}
				else 
				{
					// Other cells get the blank background and the icon in its false form; both
					// branches also reset reused cells.
					bitmapUtils.display(viewHoder.bar, R.drawable.com_bank_bg);
					viewHoder.desp.setTextColor(getResources().getColor(R.color.background));
					viewHoder.img.setImageResource(Key.showAirNewWhiteIcon((Integer) map.get("mode"), false));
				}
			}
			// A new listener is attached on every draw, bound to this position's map.
			addClickListener(viewHoder, position, map);		
			return contentView;
		}
		private void addClickListener(ViewHolder viewholder, final int position,
				final Map<String, Object> map) 
		{
			viewholder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					if (map.get("is_choosed") != null) 
					{
						for(int i = 0; i < mData.size(); i ++ )
						{
							mData.get(i).put("is_choosed", false);
						}
						// Every flag, this one included, was just cleared, so flipping always sets
						// it to true: a click selects a cell and never deselects it.
						map.put("is_choosed", !((Boolean) map.get("is_choosed")));
						mData.set(position, map);
						// The redraw runs getView, whose selected branch updates result_mode and
						// the result area.
						mode_adapter.notifyDataSetChanged();//通知刷新
						if (map.get("img") != null)
						{
							bitmapUtils.display(img_result_mod, Key.showAirNewWhiteIcon((Integer) map.get("mode"), true));
							txt_result_mod.setText(showAirNewName((Integer)map.get("mode")));
						}
					}
				}
			});
		}
	};
	/**
	 * Holds the three views of one cell; initViewHolder leaves them null when given no view.
	 */
	public class ViewHolder 
	{
		private View bar;
		private ImageView img;
		private TextView desp;
		public void initViewHolder(View contentView) 
		{
			if (null != contentView) 
			{
				bar = contentView.findViewById(R.id.rel_eventkey);
				img = (ImageView) contentView.findViewById(R.id.key_image);
				desp = (TextView) contentView.findViewById(R.id.key_text);
			}

		}
	}
}
