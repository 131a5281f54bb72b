/*
 * Shows a settings list for a plug device: an adjustment factor, clearing of statistics and, when
 * the device supports electricity statistics, peak and valley time ranges. initListItemData looks
 * up the user and device for the "handle" extra and fills one Bundle per row in data.
 * ParaItemAdapter renders those Bundles and routes each row tap by position to a dialog or setter.
 * The factor is stored on the device as an integer that maps to an index in eleAdjustList, and
 * changes are sent through CLib. The list is rebuilt in onResume and whenever CallbackHandler
 * receives event 1 or 4 for this device or its user.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.ElecSetUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

import java.util.ArrayList;

public class EleAdjustActivity extends BaseActivity {

	/**
	 * Eleven labels from "0.5" to "1.5" in steps of 0.1; index i corresponds to a device value of
	 * (i + 5) * 10.
	 */
	ArrayList<String> eleAdjustList = new ArrayList<String>();

	private UserInfo user;
	private DevInfo dev;
	private AirPlug aplug;

	private ParaItemAdapter paraItemAdapter = null;
	/**
	 * One Bundle per row, with keys title, desc, show_right_ic, show_ext and ext_desc; the whole
	 * array is replaced on each refresh.
	 */
	private Bundle[] data;
	private ListView adjustList;

	/**
	 * paraCount is static; each refresh sets it to 4 or 2 from the current device's statistics
	 * support.
	 */
	private static int paraCount = 2;
	int handle;
	private String mTitle = null;

	/**
	 * Index into eleAdjustList for the device's current value, clamped into range by
	 * initListItemData.
	 */
	private int eleAdjustValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handle must be read before initListItemData looks up the device.
		getExtraData();
		initEleAdjustList();
		// Runs before the adapter exists; initListItemData checks paraItemAdapter for null before
		// notifying it.
		initListItemData();
		setContentView(R.layout.ele_adjust_activity);
		setTitleVisibility(true);
		if (TextUtils.isEmpty(mTitle)) {
			setTitle(getString(R.string.system_settings));
		} else {
			setTitle(mTitle);
		}

	}

	@Override
	protected void initSubView() {
		super.initSubView();
		adjustList = (ListView) findViewById(R.id.listview_para);
		paraItemAdapter = new ParaItemAdapter();
		adjustList.setAdapter(paraItemAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initListItemData();
	}

	private void initEleAdjustList() {
		eleAdjustList.add("0.5");
		eleAdjustList.add("0.6");
		eleAdjustList.add("0.7");
		eleAdjustList.add("0.8");
		eleAdjustList.add("0.9");
		eleAdjustList.add("1.0");
		eleAdjustList.add("1.1");
		eleAdjustList.add("1.2");
		eleAdjustList.add("1.3");
		eleAdjustList.add("1.4");
		eleAdjustList.add("1.5");

	}

	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
			mTitle = bundle.getString("title");

		}
	}

	/**
	 * Phone users look up both user and device by handle; other users go through UserManager and
	 * take the master device. aplug is only assigned when both dev and user are found, so
	 * otherwise it keeps its previous value.
	 */
	public void initData() {
		if (isPhoneUser) {
			user = CLib.UserLookup(handle);
			dev = CLib.DevLookup(handle);
		} else {
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
			}
		}
		if (dev != null) {
			if (user == null) {
				return;
			}
			aplug = dev.airPlug;
			if (aplug == null) {
			}

		}
	}

	/**
	 * AirPlug and CommUdpInfo each carry their own support flag; any other ElecApi type counts as
	 * supported.
	 */
	private boolean isSupportElec(@NonNull ElecApi elec) {
		if (elec instanceof AirPlug) {
			AirPlug udp = (AirPlug) elec;
			return udp.is_support_elec_stat;
		} else if (elec instanceof CommUdpInfo) {
			CommUdpInfo udp = (CommUdpInfo) elec;
			return udp.is_suppport_elec_stat;
		}
		return true;
	}

	/**
	 * Returns "" when there is no statistics info. The end time is the start plus the stored
	 * last_minute, and 24 is subtracted once from any hour of 24 or more. For example, begin 1380
	 * with last 120 gives a start of 23:00 and an end of 1500 min, which is 25 h 0 min, shown as
	 * "23:00 - 01:00".
	 */
	private String getAirplugTime(boolean isPeak) {
		if (aplug.getElecStatInfo() == null) {
			return "";
		}
		int startTime;
		int endTime;
		if (isPeak) {
			startTime = aplug.getElecStatInfo().peak_time.begin_minute;
			endTime = aplug.getElecStatInfo().peak_time.last_minute;

		} else {
			startTime = aplug.getElecStatInfo().valley_time.begin_minute;
			endTime = aplug.getElecStatInfo().valley_time.last_minute;
		}
		int start_hour_tmp = startTime / 60;
		int end_hour_tmp = (startTime + endTime) / 60;
		int start_min_tmp = startTime % 60;
		int end_min_tmp = (startTime + endTime) % 60;
		int start_hour = start_hour_tmp >= 24 ? (start_hour_tmp - 24) : start_hour_tmp;
		int end_hour = end_hour_tmp >= 24 ? (end_hour_tmp - 24) : end_hour_tmp;
		StringBuffer time = new StringBuffer();

		time.append(setStartTime(start_hour, start_min_tmp)).append(" - ").append(setEndTime(end_hour, end_min_tmp));
		return time.toString();
	}

	/**
	 * Pads hour and minute to two digits each, so (7, 5) becomes "07:05"; setEndTime formats the
	 * same way.
	 */
	private StringBuffer setStartTime(int start_hour, int startTime_min) {
		StringBuffer time = new StringBuffer();
		if (start_hour < 10) {
			time.append("0").append(start_hour);
		} else {
			time.append(start_hour);
		}
		time.append(":");
		if (startTime_min < 10) {
			time.append("0").append(startTime_min);
		} else {
			time.append(startTime_min);
		}
		return time;
	}

	private StringBuffer setEndTime(int end_hour, int endTime_min) {
		StringBuffer time = new StringBuffer();
		if (end_hour < 10) {
			time.append("0").append(end_hour);
		} else {
			time.append(end_hour);
		}
		time.append(":");
		if (endTime_min < 10) {
			time.append("0").append(endTime_min);
		} else {
			time.append(endTime_min);
		}
		return time;
	}

	/**
	 * Returns early when no plug data was found, leaving data and the list as they were.
	 */
	private void initListItemData() {
		initData();
		if (aplug == null) {
			return;
		}
		if (isSupportElec(aplug)) {
			paraCount = 4;
		} else {
			paraCount = 2;
		}

		data = new Bundle[paraCount];
		for (int i = 0; i < paraCount; i++) {
			data[i] = new Bundle();
		}

		Log.Activity.d("paraAdjust----- aplug.elec_ajust_value = " + aplug.elec_ajust_value);
		// A device value of 100 gives 100/10 - 5 = 5, which is "1.0"; 105 also gives 5 because of
		// integer division. Values below 50, or 160 and above, fall out of range and reset to the
		// middle index 11/2 = 5.
		eleAdjustValue = (aplug.elec_ajust_value / 10) - 5;
		if (eleAdjustValue < 0 || eleAdjustValue >= eleAdjustList.size()) {
			eleAdjustValue = eleAdjustList.size() / 2;
		}

		setItemData(0, getString(R.string.ele_adjust), eleAdjustList.get(eleAdjustValue), true, true, getString(R.string.ele_adjust_des));

		// With statistics support there are four rows: the clear row gets an extension text, and
		// the peak and valley rows show their time ranges. Without it, only the factor and clear
		// rows appear.
		if (3 < paraCount) {
			setItemData(1, getString(R.string.ele_clear), "", true, true, getString(R.string.v3_electric_high_low_set));
			setItemData(2, getString(R.string.v3_electric_hight), getAirplugTime(true), true, false, "");
			setItemData(3, getString(R.string.v3_electric_low), getAirplugTime(false), true, false, "");

		} else {
			setItemData(1, getString(R.string.ele_clear), "", true, false, "");
		}

		if (paraItemAdapter != null) {
			paraItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * position must be below data.length, which is the paraCount used when data was built.
	 */
	private void setItemData(int position, String title, String desc, boolean show_right_ic, Boolean show_child_shape, String ext_desc) {
		data[position].putString("title", title);
		data[position].putString("desc", desc);
		data[position].putBoolean("show_right_ic", show_right_ic);
		data[position].putBoolean("show_ext", show_child_shape);
		data[position].putString("ext_desc", ext_desc);
	}

	/**
	 * Opens ElecSetUtils with argument 1 only when the device is known and online;
	 * onClickValleySet does the same with argument 2.
	 */
	final void onClickPeakSet() {

		if (dev != null && dev.is_online) {

			new ElecSetUtils(EleAdjustActivity.this, handle, dev.sub_type, 1).show();

		} else {
			AlertToast.showAlert(EleAdjustActivity.this, this.getString(R.string.sys_dev_offline));
		}
	}

	final void onClickValleySet() {
		if (dev != null && dev.is_online) {

			new ElecSetUtils(EleAdjustActivity.this, handle, dev.sub_type, 2).show();

		} else {
			AlertToast.showAlert(EleAdjustActivity.this, this.getString(R.string.sys_dev_offline));
		}
	}

	/**
	 * Confirming dismisses the dialog and then asks CLib to clear statistics with argument 3; a
	 * nonzero return code is shown as an error.
	 */
	final void showClearEleDialog() {
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56f) * 2);
		dialog.setMsg(getString(R.string.alert_ele_clear));
		dialog.setMsgSize(18);
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				int requestCode = CLib.ClCommUdpClearElecStatInfo(handle, 3);
				if (requestCode != 0) {
					CLib.showRSErro(getBaseContext(), requestCode);
				}
			}
		});

		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * The wheel starts at eleAdjustValue. On confirm, the index is converted back, so index 7
	 * gives (7 + 5) * 10 = 120, labelled "1.2". The row text changes right away, while
	 * eleAdjustValue is only updated on the next rebuild.
	 */
	final void showEleDialog(final TextView view) {
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.initWheelVisibleItems(3);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		attach.wheel1.setAdapter(new StringWheelAdapter(eleAdjustList, 0));
		attach.wheel1.setCurrentItem(eleAdjustValue);

		UIHelper.showDefualtDialog(EleAdjustActivity.this, attach, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				short eleAdjust = (short) ((attach.wheel1.getCurrentItems() + 5) * 10);
				Log.Activity.d("paraAdjust----- eleAdjust = " + eleAdjust);
				view.setText(eleAdjustList.get(attach.wheel1.getCurrentItems()));
				CLib.ClCommUdpSetElecAjustValue(handle, eleAdjust);
			}
		}, getString(R.string.ele_adjust));
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int result) {

		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, result));
		super.CallbackHandler(event, obj_handle, result);

		// Events pass this filter if they match either the device handle or the current user's
		// handle.
		if (handle != obj_handle && (user == null || user.UserHandle != obj_handle)) {
			return;
		}

		switch (event) {
			// Events 1 and 4 both rebuild the rows and then run checkStatus with the refreshed
			// dev.
			case 1 :
				initListItemData();
				checkStatus(event, obj_handle, dev);
				break;
			case 4 :
				initListItemData();
				checkStatus(event, obj_handle, dev);
				break;
			default :
				break;

		}

	}

	/**
	 * Inflates one row and holds its views; it is stored as the row's tag so recycled rows can
	 * reuse it.
	 */
	class ParaItemHodler {
		private View itemRoot;
		private View bar;
		private TextView title;
		TextView desc;
		private ImageView rightIc;
		private RelativeLayout itemExt;
		private TextView extDesc;

		public ParaItemHodler(ViewGroup root) {
			itemRoot = LayoutInflater.from(root.getContext()).inflate(R.layout.liststyle_para_item_style, root, false);
			bar = itemRoot.findViewById(R.id.item_content);
			title = (TextView) itemRoot.findViewById(R.id.item_title);
			desc = (TextView) itemRoot.findViewById(R.id.item_desc);
			rightIc = (ImageView) itemRoot.findViewById(R.id.item_right_ic);
			itemExt = (RelativeLayout) itemRoot.findViewById(R.id.item_ext_content);
			extDesc = (TextView) itemRoot.findViewById(R.id.ext_decs);
			AppStyleManager.setClickWhiteSelectorStyle(EleAdjustActivity.this, bar);
		}

		/**
		 * The listener is replaced on every bind so a recycled row routes taps by its current
		 * position: 0 opens the factor wheel, 1 the clear dialog, 2 the peak setter and 3 the
		 * valley setter.
		 */
		public void setBarOnclickListenre(final int position) {
			bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (position == 0) {

						// Passing desc lets the wheel dialog update this row's text directly.
						showEleDialog(desc);

					} else if (position == 1) {
						showClearEleDialog();
					} else if (position == 2) {
						onClickPeakSet();
					} else if (position == 3) {
						onClickValleySet();
					}

				}
			});
		}

	}

	/**
	 * Reads the activity's data array directly; the count is 0 until data has been built.
	 */
	private class ParaItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data == null ? 0 : data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ParaItemHodler itemHolder;
			View view;
			// A recycled view already carries its holder in the tag; a new one gets a fresh
			// holder.
			if (convertView != null) {
				itemHolder = (ParaItemHodler) convertView.getTag();
				view = convertView;
			} else {
				itemHolder = new ParaItemHodler(parent);
				view = itemHolder.itemRoot;
				view.setTag(itemHolder);
			}

			Bundle paraItem = data[position];
			itemHolder.title.setText(paraItem.getString("title"));
			itemHolder.desc.setText(paraItem.getString("desc"));
			if (paraItem.getBoolean("show_right_ic")) {
				itemHolder.rightIc.setColorFilter(main_color);
				itemHolder.rightIc.setVisibility(View.VISIBLE);
			} else {
				itemHolder.rightIc.setVisibility(View.GONE);
			}

			if (paraItem.getBoolean("show_ext")) {
				itemHolder.itemExt.setVisibility(View.VISIBLE);
				itemHolder.extDesc.setText(paraItem.getString("ext_desc"));
			} else {
				itemHolder.itemExt.setVisibility(View.GONE);
			}

			itemHolder.setBarOnclickListenre(position);
			return view;

		}

	}

}
