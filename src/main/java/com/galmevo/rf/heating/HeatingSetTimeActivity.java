/*
 * Lets the user view and set the clock of an RF heating valve, reached through the handle passed
 * in the launching intent. On each resume, refreshData rebuilds hValveDate from the valve's
 * reported status, or from the phone's clock when the valve reports an all-zero date. refreshUI
 * then turns that value into two list rows, one for the date and one for the time. Tapping a row
 * opens a wheel dialog that edits hValveDate in place and rewrites that row's text. The title
 * button sends hValveDate to the device through CLib.ClHeatingValveDateCtrl, and device callbacks
 * can close the screen or show a failure toast.
 */
package com.galmevo.rf.heating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveDate;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HeatingSetTimeActivity extends BaseActivity {
	/**
	 * Device handle read from the intent extras; it stays 0 when the activity starts without
	 * extras, and every lookup and control call uses it.
	 */
	private int handle;
	private ListView listview;
	private ParaItemAdapter paraItemAdapter;
	private List<Bundle> datalist;
	/**
	 * Built in refreshData only when the handle resolves to a Slave; otherwise it stays null and
	 * is passed to checkStatus as null.
	 */
	private DevInfo devInfo=null;
	/**
	 * Working copy of the valve date that both dialogs change and setDevTime sends. Each
	 * refreshData that finds a valve status replaces it with a new object, so edits not yet sent
	 * are dropped when the activity resumes.
	 */
	HeatingValveDate hValveDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handle must be read here, because the first refreshUI in onResume depends on it.
		getExtraData();
		datalist = new ArrayList<Bundle>();

		setContentView(R.layout.ele_adjust_activity);
		setTitleVisibility(true);
		setTitle(getString(R.string.heating_dev_time));

	}

	@Override
	protected void onResume(){
		super.onResume();
		// Runs on every return to the screen, so the rows show the device's latest reported time
		// rather than unsent dialog edits.
		refreshUI();
	}
	@Override
	protected void initSubView() {
		super.initSubView();
		listview = (ListView) findViewById(R.id.listview_para);
		paraItemAdapter = new ParaItemAdapter();
		listview.setAdapter(paraItemAdapter);

		subFindViewById(R.id.view_top).setVisibility(View.VISIBLE);

		addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setDevTime();
			}
		});
	}


	/**
	 * A null hValveDate means refreshData never got a valve status, and this is shown as offline.
	 * A non-zero return from ClHeatingValveDateCtrl counts as failure and keeps the screen open
	 * for a retry; zero closes the screen.
	 */
	final void setDevTime(){
		if (hValveDate == null) {
			AlertToast.showAlert(HeatingSetTimeActivity.this,getString(R.string.sys_dev_offline));
		} else if (CLib.ClHeatingValveDateCtrl(handle, hValveDate) != 0) {
			AlertToast.showAlert(HeatingSetTimeActivity.this,getString(R.string.common_fail));
		} else {
			finish();
		}
	}
	private void getExtraData() {
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			handle = b.getInt("handle");
		}
	}

	/**
	 * Resolves the handle to a Slave and closes the screen if its virtual device info is offline,
	 * returning false in that case. Otherwise it copies year, month, day, hour and minute from the
	 * valve status into a new HeatingValveDate. It returns true whenever hValveDate is non-null,
	 * which includes a value left over from an earlier call when no status is available now.
	 */
	private boolean refreshData() {
		boolean result = false;
		Obj object = UserManager.getObjByHandle(handle, isPhoneUser);
		Slave slave = null;
		// The instanceof check guards the cast; an object of another type leaves slave null, which
		// skips both the online check and the copy.
		if (object != null && object.dev_info != null && object instanceof Slave) {
			slave = (Slave) object;
		}
		if(slave!=null) {
			devInfo=DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
			if(devInfo!=null&&!devInfo.is_online){
				AlertToast.showAlert(HeatingSetTimeActivity.this,getString(R.string.sys_dev_offline));
				finish();
				return result;
			}
		}

		if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
			HeatingValue val = (HeatingValue) slave.rfdev.dev_priv_data;
			if (val != null && val.stat != null) {
				HeatingValveStat hstat = val.stat;
				if (hstat != null) {
					hValveDate =new HeatingValveDate();
					hValveDate.year=hstat.year;
					hValveDate.month=hstat.month;
					hValveDate.day=hstat.day;
					hValveDate.hour=hstat.hour;
					hValveDate.minute=hstat.minute;

					// device reports no date yet: fall back to the phone's current time
					if(hValveDate!=null&&hValveDate.year == 0&&hValveDate.month==0&&hValveDate.day==0){
						Calendar cal= Calendar.getInstance();
						hValveDate.year=(short) cal.get(Calendar.YEAR);
						// Calendar months run 0 to 11, so 1 is added to match the 1-based month
						// that the date dialog also writes; January becomes 1.
						hValveDate.month=(byte) (cal.get(Calendar.MONTH) + 1);
						hValveDate.day=(byte) cal.get(Calendar.DAY_OF_MONTH);
						hValveDate.hour=(byte) cal.get(Calendar.HOUR_OF_DAY);
						hValveDate.minute=(byte) cal.get(Calendar.MINUTE);
					}

				}
			}
		}
		if (hValveDate != null)
			result = true;
		return result;
	}

	private void refreshUI() {


		if (refreshData()) {
			datalist.clear();
			// The two rows differ only in flags. The date row shows its extra area with a short
			// divider, and the time row hides the extra area and uses the long divider; both show
			// the right icon instead of the checkbox.
			datalist.add(setItemData(getString(R.string.heating_dev_date),null,null,hValveDate.getDevData(),true,false,true,false));
			datalist.add(setItemData(getString(R.string.heating_time),null,null,hValveDate.getDevTime(),true,false,false,true));
			if (paraItemAdapter != null) {
				paraItemAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Packs one row's text and flags into a Bundle under fixed keys that getView reads back. Null
	 * strings are stored as they are, and getView hides the description when str_desc is null.
	 */
	private Bundle setItemData(String title,String str_desc,String ext_desc,String right_set_value,boolean show_right_ic,boolean check_state,boolean show_ext,boolean show_view_long){

		Bundle temp = new Bundle();
		temp.putString("title", title);
		temp.putString("str_desc", str_desc);
		temp.putString("ext_desc", ext_desc);
		temp.putString("right_set_value", right_set_value);
		temp.putBoolean("show_right_ic", show_right_ic);
		temp.putBoolean("check_state", check_state);
		temp.putBoolean("show_ext", show_ext);
		temp.putBoolean("show_view_long", show_view_long);

		return temp;
	}
	/**
	 * Holds the views of one inflated row and is stored as that row's tag, so the adapter can
	 * reuse it when a view is recycled.
	 */
	class ParaItemHodler {

		private View itemRoot;
		private RelativeLayout itemContent;
		private TextView title;
		TextView ringhtSetValue;
		private ImageView rightIc;
		private CheckBox checkbox;
		private RelativeLayout itemExt;
		private TextView txvExtDesc;
		private TextView extDesc;
		private View viewBottomShort;
		private View viewBottomLong;

		public ParaItemHodler(ViewGroup root) {

			itemRoot =LayoutInflater.from(root.getContext()).inflate(R.layout.liststyle_heating_setting, root,
							false);
			itemContent = subFindViewById(R.id.item_content, itemRoot);
			title=subFindViewById(R.id.item_title, itemRoot);
			ringhtSetValue=subFindViewById(R.id.item_set_value, itemRoot);
			rightIc=(ImageView)subFindViewById(R.id.item_right_ic, itemRoot);
			 checkbox=subFindViewById(R.id.item_checkbox, itemRoot);
			itemExt=subFindViewById(R.id.item_ext_content, itemRoot);
			txvExtDesc=subFindViewById(R.id.txv_ext_desc, itemRoot);
			 extDesc=subFindViewById(R.id.item_desc, itemRoot);
			viewBottomShort =subFindViewById(R.id.view_bottom_short, itemRoot);
			viewBottomLong=subFindViewById(R.id.view_bottom_long, itemRoot);
			itemRoot.setTag(this);
		}
		/**
		 * Replaces the row's click listener on every bind, because a recycled row may now show the
		 * other title. The title is compared with the two resource strings to pick the date or
		 * time dialog; any other title does nothing on click.
		 */
		private void setBarOnclickListenre(final String title) {
			itemContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					if(title.equals(getString(R.string.heating_dev_date))){
						showDateDialog(title, ringhtSetValue);
					}else if(title.equals(getString(R.string.heating_time))){
						showTimeDialog(title, ringhtSetValue);
					}
				}
			});

		}
	}


	private class ParaItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ParaItemHodler holder;
			// A non-null convertView was inflated by ParaItemHodler, whose constructor set itself
			// as the tag, so the cast holds.
			if (convertView != null) {
				holder = (ParaItemHodler) convertView.getTag();
			} else {
				holder = new ParaItemHodler(parent);
				convertView = holder.itemRoot;
			}
			Bundle temp = datalist.get(position);

			// Each visibility is set in both branches, because a recycled row keeps whatever its
			// previous position left.
			if(temp.getBoolean("show_ext")){
				holder.itemExt.setVisibility(View.VISIBLE);
			}else{
				holder.itemExt.setVisibility(View.GONE);
			}
			holder.txvExtDesc.setText(temp.getString("ext_desc"));

			holder.title.setText(temp.getString("title"));

			String desc = temp.getString("str_desc");
			if (desc != null) {
				holder.extDesc.setVisibility(View.VISIBLE);
				holder.extDesc.setText(desc);
			}else{
				holder.extDesc.setVisibility(View.GONE);
			}
			holder.ringhtSetValue.setText(temp.getString("right_set_value"));

			if(temp.getBoolean("show_right_ic")){
				holder.rightIc.setVisibility(View.VISIBLE);
				holder.checkbox.setVisibility(View.GONE);
			}else{
				holder.rightIc.setVisibility(View.GONE);
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.checkbox.setChecked(temp.getBoolean("check_state"));
			}

			if(temp.getBoolean("show_view_long")){
				holder.viewBottomLong.setVisibility(View.VISIBLE);
				holder.viewBottomShort.setVisibility(View.GONE);
			}else{
				holder.viewBottomLong.setVisibility(View.GONE);
				holder.viewBottomShort.setVisibility(View.VISIBLE);
			}

			holder.setBarOnclickListenre(temp.getString("title"));

			return convertView;
		}
	}


	/**
	 * Seeds the picker from the current hValveDate and, on confirm, maps wheel indexes back to
	 * values: year index 0 is 1901, and month or day index 0 is 1. Only the date fields change;
	 * hour and minute stay as they were.
	 */
	final void showDateDialog(final String title,final TextView valueView){
		final CustomSlidDialog.DatePickerDialog dialog = new CustomSlidDialog.DatePickerDialog(
				HeatingSetTimeActivity.this, null);

		dialog.initDatePickerDialog(hValveDate.year, hValveDate.month, hValveDate.day);
		showDialog(dialog.wheelDialogAttach, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 hValveDate.year =(short) (dialog.wheelDialogAttach.wheel1.getCurrentItems()+1901);

				 hValveDate.month =(byte) (dialog.wheelDialogAttach.wheel2.getCurrentItems()+1);
				 hValveDate.day =(byte) (dialog.wheelDialogAttach.wheel3.getCurrentItems()+1);
				 valueView.setText(hValveDate.getDevData());
			}
		}, title);
	}
	/**
	 * Builds a two-wheel dialog with 24 hour entries and 60 minute entries whose index equals the
	 * value. The current hour and minute are therefore used directly as start positions and read
	 * back unchanged; index 7 on the first wheel stores hour 7.
	 */
	final void showTimeDialog(final String title,final TextView valueView){
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(
				HeatingSetTimeActivity.this, null);
		attach.initWheelVisibleItems(5);

		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		attach.wheel1.setLabel(getString(R.string.timeformat_hour));
		attach.wheel1.setAdapter(getHourAdapter());

		attach.wheel2.setVisibility(View.VISIBLE);
		attach.wheel2.setCyclic(false);
		attach.wheel2.setLabel(getString(R.string.timeformat_min));
		attach.wheel2.setAdapter(getMinAdapter());

		attach.wheel1.setCurrentItem(hValveDate.hour);
		attach.wheel2.setCurrentItem(hValveDate.minute);
		showDialog(attach, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 hValveDate.hour =(byte) attach.wheel1.getCurrentItems();
				 hValveDate.minute =(byte)attach.wheel2.getCurrentItems();
				 valueView.setText(hValveDate.getDevTime());
			}
		}, title);
	}

	private void showDialog(CustomSlidDialog.WheelViewDialogAttach attach, View.OnClickListener listener,String title) {
		UIHelper.showDefualtDialog(HeatingSetTimeActivity.this, attach, listener,
				title);
	}
	/**
	 * Labels are zero-padded, so index 5 shows 05, and the list order keeps index and hour
	 * identical.
	 */
	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> listStr = new ArrayList<String>();
		for (int i = 0; i < 24; ++i) {
			listStr.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(listStr, 0);
	}

	/**
	 * Same scheme for minutes, 00 to 59.
	 */
	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> listStr = new ArrayList<String>();
		for (int i = 0; i < 60; ++i) {
			listStr.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(listStr,0);
	}
	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		// The base handler has already run for every event. Event 4 passes devInfo, which may be
		// null, to checkStatus; 1297 closes the screen; 1298 shows the failure toast and leaves
		// the screen open.
		switch (event) {
			case 4:
				checkStatus(event, obj_handle,devInfo);
				break;
			case 1297:
				finish();
				break;
			case 1298:
				AlertToast.showAlert(HeatingSetTimeActivity.this,getString(R.string.common_fail));
				break;
			default:
				break;
		}

	}

}
