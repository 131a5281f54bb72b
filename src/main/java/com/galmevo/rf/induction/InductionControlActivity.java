/*
 * Shows and controls a wireless motion-sensing device identified by the handle in the launch
 * intent: a detection count, a guard on/off switch, a battery icon and a horizontal timeline of
 * past detections. refreshDevInfo looks the device up and caches its HmBodyInfo, and refreshUI
 * draws from that cache; native callbacks in CallbackHandler and the switch listener both lead
 * back to these two. History comes from one of two paths chosen by the device's
 * is_support_new_history flag: a shared CommHistoryQueryHelper, or an older query whose results
 * are merged with entries stored locally per serial number. Both paths end in setDataToMapList,
 * which fills mData for HorizontalAdapter.
 */
package com.galmevo.rf.induction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.HistoryTransferHelper;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;
import com.galmevo.rf.magnetic.AnimSwitchView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InductionControlActivity extends BaseActivity {
	private Bundle Extras;
	private AnimSwitchView induction_switch;
	private TextView txt_count;
	private TextView tv_battery;
	private ImageView img_battery;

	SoundUtls soundUtls;
	private TextView txt_title, txt_unit;
	LinearLayout lin_mid;
	private int screenWidth;
	private HorizontalListView horList;// 声明横向listview

	SimpleDateFormat simpleTimeFormat = null;
	SimpleDateFormat simpleDateFormat = null;
	Date tDate = new Date();// 改变时间

	private HorizontalAdapter horAdapter;
	/**
	 * Timeline rows read by HorizontalAdapter: each map holds a display string under "time", and
	 * day-header rows also carry "date" set to true.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private HmBodyInfo bodyInfo;
	private DevInfo devInfo = null;
	private int handle;

	private boolean protectState = true;
	public CommHistoryQueryHelper sharedHistoryQueryHelper = null;

	/**
	 * Old-path history: datalist holds the valid entries from the last query merged with
	 * locallist, the entries stored for this device's serial number.
	 */
	private List<RFDoorHistoryInfo> locallist = new ArrayList<RFDoorHistoryInfo>();
	private List<RFDoorHistoryInfo> datalist = new ArrayList<RFDoorHistoryInfo>();
	private DoorHistoryLocalUtil doorHistory;
	private Obj obj;
	/**
	 * Timestamp passed to the old history query as its starting point; it is read from local
	 * storage before each query and written back on pause.
	 */
	private int lastTime = 0;

	// new history
	private boolean mIsSupportNewHistory = false;
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	private List<List<RfCommHistoryItem>> newHischildData = new ArrayList<List<RfCommHistoryItem>>();

	/**
	 * Guards the one-time history conversion and helper creation in refreshDevInfo; onStop sets it
	 * back to true so the next refresh builds a new helper.
	 */
	private boolean isFrist = true;

	/**
	 * The date pattern puts a localized month word between month and day. If the device can't be
	 * resolved as a body sensor the activity shows an offline toast and finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doorHistory = new DoorHistoryLocalUtil(this);
		simpleTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		simpleDateFormat = new SimpleDateFormat("MM" + getString(R.string.rf_ds_month) + "dd", Locale.getDefault());

		setContentView(R.layout.page_rf_induction);
		getExtraData();
		initSound();
		if (!refreshDevInfo()) {
			AlertToast.showAlert(this, this.getString(R.string.sys_dev_offline));
			finish();
		} else {
			refreshUI();
		}

		if (TextUtils.isEmpty(mGroupTitle)) {
			setTitleVisibility(false);
		} else {
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		}
	}

	/**
	 * Each resume re-reads the device and loads history through the helper when one exists,
	 * otherwise through the old query, then forces a redraw.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (refreshDevInfo()) {
			if (mIsSupportNewHistory && sharedHistoryQueryHelper != null) {
				refreshNewHistoryListItemData();
			} else {
				sendHistoryCmd();
			}
			isEventRefresh = true;
			refreshUI();
			checkStatus(0, this.handle, devInfo);
		}
	}

	/**
	 * Only the old path persists here; at most DOORLOCAL_INFO_NUM entries of datalist are saved
	 * together with lastTime, keyed by the serial number.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (!mIsSupportNewHistory) {
			if (doorHistory != null && !datalist.isEmpty() && obj != null) {
				// subList keeps only the first DOORLOCAL_INFO_NUM entries, which after sorting in
				// getHistoryData are the ones saved as newest.
				if (datalist.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
					doorHistory.saveNewHistoryToJSON(obj.sn, datalist.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
				} else {
					doorHistory.saveNewHistoryToJSON(obj.sn, datalist);
				}
				doorHistory.saveLastTimeToJSON(obj.sn, lastTime);
				Log.Activity.e("save datalist.size = " + datalist.size() + " ,last_time = " + lastTime);

			}
		}
	}

	/**
	 * Stored histories are saved and the helper is released; clearing isFrist lets refreshDevInfo
	 * recreate it on the next start.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (sharedHistoryQueryHelper != null) {
			sharedHistoryQueryHelper.clearRemainCount();
			sharedHistoryQueryHelper.saveAllHistories();
			sharedHistoryQueryHelper = null;
			isFrist = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundUtls.release();
	}

	/**
	 * Copies every history held by the shared helper into mHistoryList and rebuilds the timeline
	 * from it.
	 */
	private void refreshNewHistoryListItemData() {
		mHistoryList.clear();
		if (sharedHistoryQueryHelper != null) {
			mHistoryList.addAll(sharedHistoryQueryHelper.getAllHistories());
		}
		setNewTimes();
		horList.scrollTo(horList.getNextX());
		horAdapter.notifyDataSetChanged();
	}

	/**
	 * Starts the old-path query from the last stored timestamp; the returned command id is only
	 * logged, and results arrive later in bodyInfo.his.
	 */
	private void sendHistoryCmd() {
		doorHistory = new DoorHistoryLocalUtil(this);
		datalist = new ArrayList<RFDoorHistoryInfo>();
		if (doorHistory != null && obj != null) {
			lastTime = doorHistory.getDoorLastTime(obj.sn);
		}
		Log.Activity.e("--DoorHistoryLocalUtil obj = " + lastTime);
		int cmd_id = CLib.ClRFDevQueryHistory(handle, lastTime);
		System.out.println("---cmd ClRFDevQueryHistory: " + cmd_id + ", lastTime: " + lastTime);
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			this.handle = Extras.getInt("handle");

		}
	}

	private void initSound() {
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		this.lin_mid = (LinearLayout) findViewById(R.id.lin_mid);
		this.txt_title = (TextView) findViewById(R.id.txt_center_title);
		this.txt_unit = (TextView) findViewById(R.id.txt_count_unit);
		this.txt_count = (TextView) findViewById(R.id.txt_count);
		this.tv_battery = (TextView) findViewById(R.id.tv_battery);
		this.img_battery = (ImageView) findViewById(R.id.img_battery);
		this.induction_switch = (AnimSwitchView) findViewById(R.id.induction_switch);
		induction_switch.setmLeftIc(getResources().getDrawable(R.drawable.rf_ds_unprotected));
		induction_switch.setmRightIc(getResources().getDrawable(R.drawable.rf_ds_protected));
		induction_switch.setmCenterDesc(getString(R.string.rf_ds_switch_proteced),
				getString(R.string.rf_ds_switch_unproteced));
		induction_switch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
			@Override
			public void onSwitchStatusChangeListener(AnimSwitchView switchView, boolean switchStatus) {
				soundUtls.playSound(1);
				sendSwitchCmd(switchStatus);
			}
		});

		horList = (HorizontalListView) findViewById(R.id.horList);// 获取横向listview
		horAdapter = new HorizontalAdapter(this);
		horList.setAdapter(horAdapter);

		setViewsByScreen();

	}

	/**
	 * Sends action 1 for guard on and 0 for off, to every handle of the group when mGroupHandles
	 * is non-empty, otherwise to this device alone.
	 */
	final void sendSwitchCmd(boolean isOn) {
		int action = 0;
		if (isOn) {
			action = 1;
		}
		System.out.println("---cmd action: " + action);
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			CLib.ClRFDevComCtrl(handle, (byte) 0, (byte) 0, (byte) 1, (byte) action);
		} else {
			for (int h : mGroupHandles) {
				CLib.ClRFDevComCtrl(h, (byte) 0, (byte) 0, (byte) 1, (byte) action);
			}
		}
		// While isEventRefresh is false refreshUI draws nothing, so the switch keeps its own
		// animated state; the runnable posted for 10 seconds later, or the next refreshDevInfo
		// call, re-enables drawing.
		postHandler.removeCallbacks(refreshRunnable);
		postHandler.postDelayed(refreshRunnable, 10000);
		isEventRefresh = false;
	}

	/**
	 * Sizes the centre panel and texts from the screen width; for example a 1080 px width gives a
	 * 648 px square, and a count text of 154 px in English or 216 px otherwise, converted to dip.
	 */
	private void setViewsByScreen() {
		screenWidth = MyUtils.getGuideScreenWidth();
		int mid_image_len = (int) (screenWidth * 0.6F);
		setLayoutParams(mid_image_len, mid_image_len, lin_mid);
		int countTxtSize;
		if (language.equals("en")) {
			countTxtSize = screenWidth / 7;
		} else {
			countTxtSize = screenWidth / 5;
		}
		txt_count.setTextSize(MyUtils.px2dip(this, countTxtSize));
		int titleSize = screenWidth / 20;
		txt_title.setTextSize(MyUtils.px2dip(this, titleSize));
		int unitSize = screenWidth / 22;
		txt_unit.setTextSize(MyUtils.px2dip(this, unitSize));
	}

	private void setLayoutParams(int width, int height, View... views) {
		for (View view : views) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = height;
			params.width = width;
			view.setLayoutParams(params);
		}
	}

	/**
	 * Returns true only when the object exists and a cached HmBodyInfo is present; bodyInfo keeps
	 * its value from an earlier call if this call does not assign it.
	 */
	final boolean refreshDevInfo() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		isEventRefresh = true;
		boolean result = false;
		if (obj != null) {
			if (obj.getObjName() != null) setTitle(obj.getObjName());
			if (obj.dev_info != null) {
				devInfo = obj.dev_info;
				if (obj instanceof Slave) {
					Slave dev = (Slave) obj;
					// Body-sensor data is taken only from a Slave whose rfdev has private data and
					// dev_type 7; other objects leave bodyInfo and the history mode unchanged.
					if (dev != null && dev.rfdev != null && dev.rfdev.dev_priv_data != null && dev.rfdev.dev_type == 7) {
						bodyInfo = (HmBodyInfo) dev.rfdev.dev_priv_data;
						if (bodyInfo != null) {
							mIsSupportNewHistory = bodyInfo.is_support_new_history;
							System.out.println("--hhh-mIsSupportNewHistory: " + mIsSupportNewHistory);

							// Old histories are converted and the shared query helper is created
							// on the first refresh that reports new-history support, and again
							// after onStop drops the helper. If construction throws, the helper
							// stays null and the old history path is used.
							if (isFrist && mIsSupportNewHistory) {
								isFrist = false;

								// 历史记录转换
								HistoryTransferHelper transferHelper = HistoryTransferHelper
										.getInstance(InductionControlActivity.this);
								transferHelper.transformHisToNew(obj.sn);

								// If the constructor throws, the helper stays null and onResume
								// and CallbackHandler fall back to the old query.
								try {
									sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(),
											handle, isPhoneUser);

								} catch (Exception e) {
									e.printStackTrace();
									sharedHistoryQueryHelper = null;
								}
								if (sharedHistoryQueryHelper != null) {
									sharedHistoryQueryHelper.startQueryHistory();
								}
							}
						}
					}
				}
			}
			checkStatus(0, handle, devInfo);
			result = bodyInfo == null ? false : true;
		}

		return result;
	}

	/*
	 * 处理历史数，包含过滤无效的、去重、排序
	 */
	private void getHistoryData(RFDoorHistoryInfo[] history) {
		// Rebuilds datalist from the query result: keeps valid entries, sorts them, stores them
		// with the newest timestamp, then appends locally stored entries.
		if (bodyInfo == null || obj == null) {
			return;
		}
		if (datalist != null) {
			datalist.clear();
		} else {
			datalist = new ArrayList<RFDoorHistoryInfo>();
		}

		mData.clear();
		if (history != null) {
			for (RFDoorHistoryInfo h : history) {
				if (h.is_valid) datalist.add(h);// 过滤无效的历史记录
			}
		}

		// 存到本地
		if (datalist.size() > 0) {
			Collections.sort(datalist);// 拉去远程数据后进行排序
			if (datalist.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
				doorHistory.saveHistoryToJSON(obj.sn, datalist.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
			} else {
				doorHistory.saveHistoryToJSON(obj.sn, datalist);
			}
			Log.Activity.e("DoorLockRecordActivity datalist.size = " + datalist.size());
			// 保存最近的历史操作时间
			if (doorHistory != null) {
				// datalist.get(0) is the first entry after sorting and becomes the next lastTime,
				// so the following query starts from it.
				doorHistory.saveLastTimeToJSON(obj.sn, datalist.get(0).time_stamp);
			}

		}

		// 获取本地历史数据和去重
		locallist = doorHistory.getHistoryJsonData(obj.sn);
		// Local entries are appended in stored order until the first one whose timestamp equals an
		// entry already in datalist; that match ends the whole merge, so later local entries are
		// not added.
		boolean flag = false;
		boolean isadd = false;
		for (RFDoorHistoryInfo localobj : locallist) {
			isadd = true;
			for (int i = 0; i < datalist.size(); i++) {
				if (localobj.time_stamp == datalist.get(i).time_stamp) {
					flag = true;
					isadd = false;
					break;
				}
			}
			if (flag) {
				break;
			}
			if (isadd) {
				datalist.add(localobj);
			}
		}

	}

	/**
	 * Gates refreshUI; cleared by sendSwitchCmd and set again by refreshRunnable, refreshDevInfo
	 * and onResume.
	 */
	boolean isEventRefresh = true;
	private Handler postHandler = new Handler();
	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			isEventRefresh = true;
			refreshUI();
		}
	};

	/**
	 * Depends on bodyInfo being non-null, which refreshDevInfo returning true guarantees for the
	 * callers in this class.
	 */
	final void refreshUI() {
		if (isEventRefresh) {
			setCount(bodyInfo.detectd_num);
			induction_switch.immeSwitch(bodyInfo.is_guard);
			setBattery(bodyInfo.battary);
			setHistorys();
		}
	}

	private void setHistorys() {
		if (mIsSupportNewHistory) {
			setNewTimes();
		} else {
			setOldTimes();
		}
		horList.scrollTo(horList.getNextX());
		horAdapter.notifyDataSetChanged();
	}

	/**
	 * Counts of 1000 or more display as "999"; for example 1500 shows "999" and 42 shows "42".
	 */
	private void setCount(int count) {
		if (count >= 1000) {
			txt_count.setText("999");
		} else {
			txt_count.setText("" + count);
		}
	}

	/*** 新历史部分begin *****************************************************************************/
	String day = ""; // 存放日期
	/**
	 * Day string of the most recent day header, compared in setDataToMapList to decide when a new
	 * header is needed; reset to empty before each rebuild.
	 */
	String day_bak = ""; // 暂存日期
	String time = ""; // 存放时间

	/**
	 * Rebuilds mData from mHistoryList in list order, skipping null entries and zero timestamps.
	 */
	private void setNewTimes() {
		if (mHistoryList != null) {
			day = "";
			day_bak = "";
			time = "";
			mData.clear();
			for (RfCommHistoryItem h : mHistoryList) {
				if (h == null || h.timestamp == 0) {
					continue;
				}
				setDataToMapList(h.timestamp);
			}
			// Each timeline row is 80 dp wide, so the list width grows with mData; five rows give
			// 400 dp converted to pixels.
			setLayoutParams(MyUtils.dip2px(this, 80) * mData.size(), ViewGroup.LayoutParams.MATCH_PARENT, horList);
		}
	}

	/**
	 * Same rebuild as setNewTimes but from the old-path datalist after merging; getHistoryData
	 * clears mData first.
	 */
	private void setOldTimes() {
		getHistoryData(bodyInfo.his);
		if (datalist != null) {
			day = "";
			day_bak = "";
			time = "";
			for (int i = 0; i < datalist.size(); i++) {
				RFDoorHistoryInfo history = datalist.get(i);
				if (history == null) {
					continue;
				}
				if (history.time_stamp == 0) {
					continue;
				}
				setDataToMapList(history.time_stamp);
			}
			setLayoutParams(MyUtils.dip2px(this, 80) * mData.size(), ViewGroup.LayoutParams.MATCH_PARENT, horList);
		}
	}

	/**
	 * Timestamps are seconds, multiplied by 1000L as a long so large values don't overflow int
	 * before Date uses them as milliseconds.
	 */
	private void setDataToMapList(int time_stamp) {
		tDate.setTime(time_stamp * 1000L);
		day = simpleDateFormat.format(tDate);
		time = simpleTimeFormat.format(tDate);
		System.out.println("--hhhh-day； " + day + "，time： " + time);
		// An empty day_bak means this is the first entry of the rebuild, so a day header is always
		// emitted before its time row.
		if (day_bak.equals("")) {

			day_bak = day;

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("time", day);
			map.put("date", true);
			mData.add(map);

			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("time", time);
			mData.add(map2);
		} else if (day_bak.equals(day)) {

			// Same day as the previous entry: only a time row is added. For three entries, two on
			// one day and one on the next, mData becomes header, time, time, header, time.
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("time", time);
			mData.add(map2);
		} else {

			// A new day starts: a header row and then the time row are added, and day_bak moves to
			// the new day.
			Map<String, Object> map3 = new HashMap<String, Object>();
			map3.put("time", day);
			map3.put("date", true);
			mData.add(map3);

			Map<String, Object> map4 = new HashMap<String, Object>();
			map4.put("time", time);
			mData.add(map4);
			day_bak = day;
		}
	}

	/*** 新历史部分end *******************************************************************************/

	private void setSwitch(boolean isOn) {
		induction_switch.animSwitch(isOn);
	}

	/**
	 * Only the values 103 and 102 show the battery icon, each with its own drawable; every other
	 * value hides it.
	 */
	private void setBattery(int battery) {
		if (battery == 103) {
			img_battery.setImageResource(R.drawable.ds_power_0);
			img_battery.setVisibility(View.VISIBLE);
		} else if (battery == 102) {
			img_battery.setImageResource(R.drawable.ds_power_4);
			img_battery.setVisibility(View.VISIBLE);
		} else {
			img_battery.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reacts only to events for this device's handle. Status events reload the device and re-arm
	 * the delayed redraw; 1285 and 1286 drive the helper's query and fetch; 1284 and 1298 fall
	 * through to flash the centre panel.
	 */
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("--hhhh--Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);

		if (obj_handle == handle) {
			// Event codes 1, 2, 3, 4 and 11 share one handler and return before the background
			// flash.
			switch (event) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
				checkStatus(event, obj_handle, devInfo);
				if (refreshDevInfo()) {
					postHandler.removeCallbacks(refreshRunnable);
					postHandler.postDelayed(refreshRunnable, 10000);
				}
				return;
			case 1284:
				break;
			case 1285:
				if (mIsSupportNewHistory && sharedHistoryQueryHelper != null) {
					sharedHistoryQueryHelper.startQueryHistory();
				}
				return;
			case 1286:
				if (mIsSupportNewHistory && sharedHistoryQueryHelper != null) {
					sharedHistoryQueryHelper.obtainHisFromSDK();
					refreshNewHistoryListItemData();
				}
				return;
			// Shows a failure toast and redraws from the device's current state, which undoes the
			// switch position the user set.
			case 1298:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				if (refreshDevInfo()) refreshUI();
				break;
			default:
				return;
			}
			if (obj_handle == handle) {
				changeMidbgOnce();
			}
		}
	}

	/**
	 * Shows the alternate centre background for one second, then restores the normal one and
	 * redraws from fresh device data.
	 */
	private void changeMidbgOnce() {
		lin_mid.setBackgroundResource(R.drawable.induction_mid_bg2);
		Handler hanler = new Handler();
		hanler.postDelayed(new Runnable() {
			@Override
			public void run() {
				lin_mid.setBackgroundResource(R.drawable.induction_mid_bg);
				refreshDevInfo();
				refreshUI();
			}

		}, 1000);
	}

	// 历史横向appendView
	public class HorizontalAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;

		public HorizontalAdapter(Context context_temp) {
			this.context = context_temp;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Map<String, Object> getItem(int arg0) {
			return mData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Reuses convertView through the ViewHolder tag, so each row's image and visibility are
		 * set on every call to undo leftovers from a recycled row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder; // 声明一个ViewHolder类的引用
			if (convertView == null) {

				viewHolder = new ViewHolder(); // 创建一个ViewHolder对象
				convertView = mInflater.inflate(R.layout.liststyle_rf_induction, null);
				viewHolder.img_hline = (ImageView) convertView.findViewById(R.id.img_line_top);
				viewHolder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				viewHolder.img_vline = (ImageView) convertView.findViewById(R.id.img_vline);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (mData.get(position).get("time") != null) {
				viewHolder.txt_time.setText((String) mData.get(position).get("time"));

			}
			// The vertical connector is hidden on the last row only, so the timeline ends without
			// a trailing line.
			if (position == mData.size() - 1)
				viewHolder.img_vline.setVisibility(View.INVISIBLE);
			else
				viewHolder.img_vline.setVisibility(View.VISIBLE);
			// Rows with the "date" key are day headers and get the white horizontal line; time
			// rows get the plain one.
			if (mData.get(position).get("date") != null) {
				viewHolder.img_hline.setImageResource(R.drawable.induction_time_horline_white);
			} else {
				viewHolder.img_hline.setImageResource(R.drawable.induction_time_horline);
			}

			return convertView;
		}

	}

	// 定义横向listview的ViewHolder
	public final class ViewHolder {
		ImageView img_hline;
		TextView txt_time;
		ImageView img_vline;
	}

}
