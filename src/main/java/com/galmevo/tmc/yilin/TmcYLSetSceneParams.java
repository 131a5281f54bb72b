/*
 * Shows and edits the four editable scenes of a heating device's current work mode as a list, and
 * sends changes back to the device. On each start and on certain device events, initSceneParams
 * reads the device's TmcYLInfo and copies the six scenes of the active mode into mode_scene. It
 * then fills mData for the adapter and restores the saved scroll position. Tapping a row opens a
 * wheel dialog for temperature and gear. setSceneParams replaces one slot of mode_scene and pushes
 * all six slots for the mode in one control call.
 */
package com.galmevo.tmc.yilin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmcSetScene;
import com.ixnezo.clib.TmcYLInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 暖气联网
 * @desc 智能模式参数设置
 */

public class TmcYLSetSceneParams extends BaseActivity {
	/**
	 * Holds the launching intent's extras; only the "handle" key is read, and it defaults to 0
	 * when the extras or the key are missing.
	 */
	private Bundle Extras; //页面跳转传递参数
	private int handle = 0;
	private DevInfo dev;
	/**
	 * One map per visible row, with keys "title", "temp" (Integer), "gear" (display String) and
	 * "scene_id" (the absolute index into tmc_yl_info.scene).
	 */
	List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>(); // 数据
	private DevinfoAdapter info_adapter;//数据显示Adapter
	private View venv_bg; 				//背景容器
	ListView list_info; //显示列表
	private TmcYLInfo tmc_yl_info = null; //用户设置信息

	/**
	 * Copied from the device on each reload and passed unchanged with every scene update.
	 */
	private int work_mode = 0;
	/**
	 * The six scenes of the current mode at relative indexes 0..5. All six are sent on each
	 * update, so slots 0 and 1 go out as read from the device even though no row shows them.
	 */
	private TmcSetScene[] mode_scene = new TmcSetScene[6];
	
	/**
	 * Saved list position that initSceneParams restores after it rebuilds mData. scrollPos changes
	 * only when scrolling stops; scrollTop changes on every scroll-state change.
	 */
	int scrollPos;
	int scrollTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_list);
		setTitleVisibility(true);
		setTitle(getString(R.string.tmc_yl_scene_set));

		// 接收传递参数数据 -- 设备句柄
		Extras = getIntent().getExtras();
		if(Extras != null) {
			handle = Extras.getInt("handle", 0);
		}

		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading here, not in onCreate, re-reads the device state each time the page becomes
		// visible again.
		initSceneParams();
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();

		venv_bg = findViewById(R.id.RelativeLayout_page_list);
		list_info = (ListView)findViewById(R.id.list);
	}

	private void initViews() {
		// venv_bg and list_info are assigned in initSubView, so they must already be set when this
		// runs or these calls throw.
		venv_bg.setVisibility(View.GONE);

		list_info.setBackgroundResource(R.drawable.com_bank_bg);
		list_info.setDivider(null);
		info_adapter = new DevinfoAdapter(this);
		list_info.setAdapter(info_adapter);
		list_info.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				if(arg1 == SCROLL_STATE_IDLE) {
					scrollPos = list_info.getFirstVisiblePosition();
				}
				// scrollTop is the pixel offset of the first visible child, so setSelectionFromTop
				// can restore the exact position rather than only the row.
				if(mData!=null) {
					View itemView = list_info.getChildAt(0);
					scrollTop = itemView==null?0:itemView.getTop();
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {}
		});
	}
	
	private void refreshData() {
		// A phone user looks the device up by handle directly; otherwise the handle names a user,
		// whose master device is used. If that user is not found, dev keeps its previous value.
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo info = UserManager.sharedUserManager().findUserByHandle(handle);
			if (info != null) {
				dev = info.getMasterDeviceInfo();
			}
		}
		
	}

	/**
	 * 初始化场景列表内容
	 */
	private void initSceneParams() {
		refreshData();
		// tmc_yl_info is only replaced when the device and its info are present; otherwise the
		// last value read is kept and shown again.
		if (null != dev && null != dev.com_udp_info) {
			tmc_yl_info = (TmcYLInfo)(dev.com_udp_info.device_info);
		}
		if (mData != null) {
			mData.clear();
		}

		int start = 0;
		if (null != tmc_yl_info) {
			// Scenes are stored six per work mode. For example, work_mode 2 covers scene indexes
			// 12..17, and i%6 gives the position within the mode.
			start = tmc_yl_info.work_mode*6;
			work_mode = tmc_yl_info.work_mode;
		}
		for(int i=start; i < (start+6); i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", getSceneDesp(i%6));
			if (tmc_yl_info != null && tmc_yl_info.scene[i] != null) {
				System.out.println("-----scene[" + i + "]    temp： " + tmc_yl_info.scene[i].set_tmp + ", gear: " + tmc_yl_info.scene[i].gear);
				// A stored temperature of 0 is treated as unset and shown as 23, the same default
				// used when the scene is missing.
				if (tmc_yl_info.scene[i].set_tmp != 0) {
					map.put("temp", tmc_yl_info.scene[i].set_tmp);
				} else {
					map.put("temp", 23);
				}

				map.put("gear", getGearLevel(tmc_yl_info.scene[i].gear));
			} else {
				map.put("temp", 23);
				map.put("gear", getGearLevel(0));
			}
			map.put("scene_id", i);
			// Positions 0 and 1, the manual and program entries, are left out of the list, so each
			// mode shows four rows. They still fill mode_scene below.
			if((i%6) != 0 && (i%6) != 1){
				mData.add(map);
			}
			// i-start maps the absolute index back to 0..5. With no device info, all six slots
			// become null.
			mode_scene[i-start] = tmc_yl_info != null ? tmc_yl_info.scene[i] : null;
		}
		info_adapter.notifyDataSetChanged();
		list_info.setSelectionFromTop(scrollPos, scrollTop);
	}

	/**
	 *  获取场景名称
	 */
	private String getSceneDesp(int id){
		// Any id outside 0..5 falls back to the manual-scene name.
		String str = getString(R.string.tmc_yl_scene_hand);

		switch (id) {
		case 0:
			str = getString(R.string.tmc_yl_scene_hand);
		    break;
		case 1:
			str = getString(R.string.tmc_yl_scene_prog);
		    break;
		case 2:
			str = getString(R.string.tmc_yl_scene_comfort);
		    break;
		case 3:
			str = getString(R.string.tmc_yl_scene_save);;
			break;
		case 4:
			str = getString(R.string.tmc_yl_scene_leave);;
			break;
		case 5:
			str = getString(R.string.tmc_yl_scene_smart);;
			break;

		default:
			break;
		}
		return str;
	}

	/**
	 *  获取挡位
	 */
	private String getGearLevel(int gear){
		// Gear values other than 0..3 are shown as the auto gear text.
		String str = getString(R.string.tmc_yl_gear_auto);

		switch (gear) {
			case 0:
				str = getString(R.string.tmc_yl_gear_auto);
				break;
			case 1:
				str = getString(R.string.tmc_yl_gear_low);
				break;
			case 2:
				str = getString(R.string.tmc_yl_gear_mid);
				break;
			case 3:
				str = getString(R.string.tmc_yl_gear_hi);
				break;
		}

		return str;
	}

	/**
	 * 数据显示Adapter
	 */
	class DevinfoAdapter extends BaseAdapter {

		private final Context mContext;
		private final LayoutInflater mInflater;

		private DevinfoAdapter(Context context){
			super();
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mData!=null?mData.size():0;
		}

		@Override
		public Object getItem(int position) {
			// When mData is null this returns the Integer 0 instead of a map.
			return mData!=null?mData.get(position):0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.liststyle_yl_scene_params, null);
				holder = new ViewHolder();
				holder.initSubView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			// The row style is reapplied on each bind, because recycled views come from the tag
			// cache.
			AppStyleManager.setClickWhiteSelectorStyle(TmcYLSetSceneParams.this, holder.bar);

			Map<String, Object> map = mData.get(position);
			if (null != map) {
				if(map.get("title") != null) {
					String str = (String)map.get("title");
					holder.title.setText(str);
				}
				if(map.get("temp") != null) {
					// The stored value is passed through MyUtils.getDisplayTemp and followed by
					// the unit string, so the text can differ from the raw number.
					holder.temp.setText(
							MyUtils.getDisplayTemp(
									TmcYLSetSceneParams.this,
									((Integer)map.get("temp")))
								+ MyUtils.getTempUintString(TmcYLSetSceneParams.this));
				}
				if(map.get("gear") != null) {
					holder.temp_desp.setText((String)map.get("gear"));
				}
				// The listener is re-attached on every bind, so a recycled row always edits the
				// map of its current position.
				addClickListener(holder, position, map);
			}
			return convertView;
		}
		
		private void addClickListener(ViewHolder holder,int position, final Map<String, Object> map) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showSetSceneTempDialog(map);
				}
			});
		}

		protected void showSetSceneTempDialog( final Map<String, Object> map){

			LayoutInflater inflater = (LayoutInflater) TmcYLSetSceneParams.this
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			View dialog_layout = inflater.inflate(R.layout.plug_time_layout, null);

			WheelView desp = (WheelView) dialog_layout.findViewById(R.id.desp);
			desp.setVisibility(View.GONE);

			final WheelView temp_wheel = (WheelView) dialog_layout
					.findViewById(R.id.mins);
			// The wheel covers 10..30, and its item index is the offset from 10. For example, item
			// 12 becomes 22 in the OK handler.
			temp_wheel.setAdapter(new NumericWheelAdapter(TmcYLSetSceneParams.this, 10, 30, 31));
			temp_wheel.setLabel("");
			temp_wheel.SetTimerWheel(-1);
			temp_wheel.setCyclic(false);

			final WheelView gear_wheel = (WheelView) dialog_layout
					.findViewById(R.id.hour);
			// The gear wheel item index is the gear value 0..3 itself, matching getGearLevel.
			gear_wheel.setAdapter(new NumericWheelAdapter(TmcYLSetSceneParams.this, 0, 3, 33));
			gear_wheel.setLabel("");
			gear_wheel.SetTimerWheel(-1);
			gear_wheel.setCyclic(false);

			addChangingListener(temp_wheel,
					getString(R.string.appli_timer_unit));


			new CustomDialog(TmcYLSetSceneParams.this)
					.setTitle(getString(R.string.tmc_yl_scene_set))
					.setView(dialog_layout)
					.setPositiveButton(getString(R.string.common_ok),
							new CustomDialogInterface.OnClickListener() {

								@Override
								public void onClick(
										CustomDialogInterface cdi,
										int result, CharSequence str) {
									// The wheels always start at their first item, so confirming
									// without scrolling sends 10 degrees and gear 0 whatever the
									// row showed.
									int settmp = temp_wheel.getCurrentItems() + 10;
									int gear = gear_wheel.getCurrentItems();
									setSceneParams(map, settmp, gear);
									cdi.dismiss();
								}
							})
					.setNegativeButton(getString(R.string.common_cancle), null)
					.show();
		}

		private void addChangingListener(WheelView wl, final String str) {
		}

		/**
		 * Does nothing when no device info has been read yet.
		 */
		protected void setSceneParams(Map<String, Object> map, int tmp, int gear) {
			if(null != tmc_yl_info) {
				TmcSetScene scene = new TmcSetScene();
				int scene_at = (Integer)map.get("scene_id");
				// The check uses the temperature just picked: a value above 30 is sent as 10
				// degrees.
				if(tmp <= 30){
					scene.set_tmp = tmp;
				} else {
					scene.set_tmp = 10;
				}
				scene.gear = gear;
				System.out.println("---------set_tmp: " + tmp);
				System.out.println("---------set gear: " + gear);

				// Only the chosen slot is replaced. For example, scene_id 14 in mode 2 gives 14%6
				// = 2. The new scene stays in mode_scene for later edits, even if the device call
				// fails.
				mode_scene[scene_at%6] = scene;
				// A nonzero result is reported through CLib.showRSErro. The list is not refreshed
				// here, so new values appear only after a reload through onStart or
				// CallbackHandler.
				int e = tmc_yl_info.YLCtrlSceneParams(handle, work_mode, mode_scene.length, mode_scene);
				if(e != 0) {
					CLib.showRSErro(getBaseContext(), e);
					return;
				}
			}
		}
	}


	public class ViewHolder {
		View bar;
		TextView title;
		TextView temp;
		TextView temp_desp;

		public void initSubView(View convertView) {
			bar = convertView.findViewById(R.id.rel_scene_item);
			title = (TextView)convertView.findViewById(R.id.list_scene_params_title);
			// The field temp is bound to the view with id list_scene_params_temp_desp and shows
			// the temperature. The field temp_desp is bound to list_scene_params_temp and shows
			// the gear text.
			temp = (TextView)convertView.findViewById(R.id.list_scene_params_temp_desp);
			temp_desp = (TextView)convertView.findViewById(R.id.list_scene_params_temp);
		}
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int context) {
		super.CallbackHandler(event, obj_handle, context);
		Log.Activity.d("------handle："+handle+"--event-obj_handle："+obj_handle+"-->controller event: "+event);
		switch(event) {
		// These two event codes trigger a full reload of the scene list from the device info,
		// which keeps the saved scroll position.
		case 4:
		case 1297:
			initSceneParams();
			break;
		default:
			break;
		}
	}
}
