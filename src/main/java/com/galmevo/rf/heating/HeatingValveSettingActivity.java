/*
 * An Android settings screen for one RF heating valve, chosen by an integer handle passed in the
 * launching intent's extras. refreshData pulls the valve status and a constant-temperature timer
 * from the object found for that handle. refreshUI turns them into one Bundle per row, and
 * ParaItemAdapter draws those Bundles and routes taps by row title. Each toggle changes local
 * state, sends a CLib call, and then holds off refreshing for five seconds through
 * setPostHandlerRun, so library callbacks arriving meanwhile cannot redraw over it. When the
 * status's mode flag is false, three more rows appear: child lock, smart temperature and timers.
 */
package com.galmevo.rf.heating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtHv;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class HeatingValveSettingActivity extends BaseActivity{
	
	/**
	 * Request code for the temperature-curve editor; onActivityResult reacts only to this code
	 * together with result code 1.
	 */
	public static final int MODFIY_CONTECT_TEMP = 0xfe;
	
	private int handle;
	HeatingValveStat heatingValveStat;
	private DevInfo devInfo = null;
    private ListView listview;
    private ParaItemAdapter paraItemAdapter;
    private List<Bundle> datalist;
    
    /**
     * Gate checked by refreshUI. setPostHandlerRun clears it; refreshRunnable, onActivityResult
     * and callback event 1298 set it again.
     */
    boolean isCanRefreshUI = true;
    private ArrayList<CommTimer> commTimers;
    /**
     * Reassigned only when a timer of type UT_TIMER_HT_CONST_TMP is found, or created fresh when
     * still null. A value found earlier is therefore kept if a later refresh finds none. An id of
     * 0 is treated as no saved timer.
     */
    private CommTimerExtHv commTimerExtHv;

	// 刷新数据, 每次操作一个项目后禁止刷新界面5秒, 之后再恢复刷新
	private Handler postHandler = new Handler();
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			isCanRefreshUI = true;
			refreshUI();
		}
	};
	/**
	 * Removing the pending runnable first restarts the five-second window on each tap, so quick
	 * repeated taps keep refreshing blocked until five seconds after the last one.
	 */
	private void setPostHandlerRun() {
		postHandler.removeCallbacks(refreshRunnable);
		postHandler.postDelayed(refreshRunnable, 1000*5);
		isCanRefreshUI = false;
	}
	
	public HeatingValveSettingActivity() {
		heatingValveStat = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		datalist = new ArrayList<Bundle>();
		setContentView(R.layout.ele_adjust_activity);
		setTitleVisibility(true);
		setBackButtonVisibility(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshUI();
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		 listview = (ListView) findViewById(R.id.listview_para);
		 paraItemAdapter = new ParaItemAdapter();
		 listview.setAdapter(paraItemAdapter);
		 subFindViewById(R.id.view_top).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Without extras, handle keeps its default of 0.
	 */
	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
		}
	}
	
	/**
	 * Returns true whenever heatingValveStat is non-null, even if it was left over from an earlier
	 * successful call and this lookup found nothing. Title and devInfo change only when the object
	 * and its dev_info are found.
	 */
	private boolean refreshData() {
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			setTitle(obj.getObjName());
			devInfo = obj.dev_info;
			if (obj instanceof Slave) {
				Slave slave = ((Slave)obj);
				if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
					// The cast assumes this slave's private data is a HeatingValue; any other type
					// would throw ClassCastException.
					HeatingValue heatingValue = (HeatingValue)slave.rfdev.dev_priv_data;
					if (heatingValue != null && heatingValue.stat != null) {
						heatingValveStat = heatingValue.stat;
					}
				}
				if (slave != null && slave.comm_timer != null) {
					commTimers = slave.comm_timer.timers;
					if (commTimers != null && commTimers.size()!= 0) {
						// If several timers have the constant-temperature type, the last one in
						// the list wins.
						for(CommTimer commTimer : commTimers) {
							if(commTimer.type == CommTimerExtHv.UT_TIMER_HT_CONST_TMP) {
								commTimerExtHv = (CommTimerExtHv)commTimer;
							}
						}
					}
				}
				if (commTimerExtHv == null) {
					commTimerExtHv = new CommTimerExtHv();
				}
			}
		}
		return heatingValveStat != null ? true : false;
	}
	
	/**
	 * The list is rebuilt from scratch on each allowed refresh. Row order is open window, device
	 * time, then, when mode is false, child lock, smart temperature and timers. The adapter finds
	 * rows by title, not by position.
	 */
	final void refreshUI(){
		if(isCanRefreshUI) {
			if (refreshData() == true) {
				datalist.clear();
				// Arguments in order: title, description, extra text, right-hand value, show
				// arrow, checked, show extra area, long divider.
				datalist.add(setItemData(getString(R.string.open_window), getString(R.string.open_window_desc), null, null, false, heatingValveStat.windowfun, true, false));
				datalist.add(setItemData(getString(R.string.heating_dev_time), null, null, null, true, false, false, true));

				// When mode is true, only the first two rows remain.
				if(!heatingValveStat.mode) {
					datalist.add(setItemData(getString(R.string.childlock_title), null, getString(R.string.heating_manual_mode), null, false, heatingValveStat.child_proof, true, false));
					datalist.add(setItemData(getString(R.string.smart_tempe), null, null, getSmartTemp(this), false, commTimerExtHv.enable, false, false));
					datalist.add(setItemData(getString(R.string.common_timer), null, null, null, true, false, false, true));
				}
				if (paraItemAdapter != null) {
					paraItemAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Returns null when id is 0. Otherwise, for example, min_tmp_int 20 and min_tmp_dec 5 give
	 * 20.5, and max 22 with 0 gives 22.0. Each value goes through MyUtils.limitalue with bounds
	 * HEATING_TEMP_MIN+HEATING_TEMP_STUP and HEATING_TEMP_MAX, is converted by getDisplayTemp, and
	 * is formatted to one decimal with the unit, giving "20.5<unit>-22.0<unit>". If both bounds
	 * end up equal, only one value is shown.
	 */
	private String getSmartTemp(Context context) {
		String strResult = null;
		if(commTimerExtHv.id != 0) {
			float f_min = commTimerExtHv.min_tmp_int + commTimerExtHv.min_tmp_dec/10f;
			float f_max = commTimerExtHv.max_tmp_int + commTimerExtHv.max_tmp_dec/10f;
			f_min = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN+HeatingValveStat.HEATING_TEMP_STUP, HeatingValveStat.HEATING_TEMP_MAX, f_min);
			f_max = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN+HeatingValveStat.HEATING_TEMP_STUP, HeatingValveStat.HEATING_TEMP_MAX, f_max);
			strResult = MyUtils.getFormat(MyUtils.getDisplayTemp(context, f_min), 1).toString()+MyUtils.getTempUintString(context);
			if(f_max != f_min) {
				strResult += "-"+MyUtils.getFormat(MyUtils.getDisplayTemp(context, f_max), 1).toString()+MyUtils.getTempUintString(context);
			}
		}
		return strResult;
	}
	
	/**
	 * getView reads these keys back. A null str_desc hides the description view, and null texts
	 * are shown as empty.
	 */
	private Bundle setItemData(String title, String strDesc, String ExtDesc, 
			String rightSetValue, boolean showRightIc, boolean checkState, boolean showExt, boolean showViewLong) {
		Bundle bundle = new Bundle();
		bundle.putString("title",title);
		bundle.putString("str_desc",strDesc);
		bundle.putString("ext_desc",ExtDesc);
		bundle.putString("right_set_value",rightSetValue);
		bundle.putBoolean("show_right_ic",showRightIc);
		bundle.putBoolean("check_state",checkState);
		bundle.putBoolean("show_ext",showExt);
		bundle.putBoolean("show_view_long",showViewLong);
		return bundle;
	}
	
	/**
	 * Passes handle, the timer id (0 when none is saved) and style 6. The editor's answer comes
	 * back through onActivityResult.
	 */
	final void gotoTempCurveActivity() {
		Intent intent = new Intent();
		intent.setClass(this, HeatingTimerEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putInt("id", commTimerExtHv.id);
		bundle.putInt("style", 6);
		intent.putExtras(bundle);
		startActivityForResult(intent, MODFIY_CONTECT_TEMP);
	}
	
	final void gotoTimerListActivity() {
		Intent intent = new Intent(this, HeatingTimerListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	final void gotoDevTimeEditActivity(){
		Intent intent = new Intent(this, HeatingSetTimeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * With no saved timer, checking the box opens the editor and sends nothing; the box's
	 * displayed state is then set by the next rebuild.
	 */
	final void setSmartTempfun(boolean isCheck, TextView setValueView) {
		if(commTimerExtHv.id == 0) {
			gotoTempCurveActivity();
		} else {
			if(isCheck) {
				setValueView.setText(getSmartTemp(getBaseContext()));
			} else {
				setValueView.setText("");
			}
			commTimerExtHv.enable = isCheck;
			// The right-hand text and the local enable flag are updated before this call. A
			// nonzero return only shows a failure toast, and refreshing stays held off either way.
			int ret = CLib.ClRfTimerSet(handle, commTimerExtHv, 0);
			setPostHandlerRun();
			if(ret != 0){
				AlertToast.showAlert(this, getString(R.string.common_fail));
			}
		}
	}
	
	/**
	 * The local flag is flipped first, so it already holds the new state when refreshing resumes.
	 * The control call sends 1 for on and 0 for off.
	 */
	final void setHeatingChlidfun() {
		heatingValveStat.child_proof = !heatingValveStat.child_proof;
		if(heatingValveStat.child_proof) {
			CLib.ClHeatingValveCtrl(handle, HeatingValue.ACT_HEATING_VALVE_CHILD_LOCK, (byte)1);
		} else {
			CLib.ClHeatingValveCtrl(handle, HeatingValue.ACT_HEATING_VALVE_CHILD_LOCK, (byte)0);
		}
		setPostHandlerRun();
	}
	
	/**
	 * Same pattern as the child lock, using the window action code.
	 */
	final void setHeatingWindowfun() {
		heatingValveStat.windowfun = !heatingValveStat.windowfun;
		if(heatingValveStat.windowfun) {
			CLib.ClHeatingValveCtrl(handle, HeatingValue.ACT_HEATING_VALVE_WINDOW, (byte)1);
		} else {
			CLib.ClHeatingValveCtrl(handle, HeatingValue.ACT_HEATING_VALVE_WINDOW, (byte)0);
		}
		setPostHandlerRun();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forces a refresh even during a hold-off, then starts a new five-second window, so
		// callbacks right after the editor closes do not redraw.
		if (requestCode == MODFIY_CONTECT_TEMP && resultCode == 1) {
			isCanRefreshUI = true;
			refreshUI();
			setPostHandlerRun();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle,callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		switch(event){
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
				refreshUI();
				checkStatus(event, obj_handle, devInfo);
				break;
			case 30:
				refreshUI();
				break;
			case 1298:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				isCanRefreshUI = true;
				refreshUI();
				break;
			default:
				break;
		}
	}
	
	private class ParaItemAdapter extends BaseAdapter{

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

		/**
		 * Recycled row views keep their earlier state, so every visibility, text and checked state
		 * is set again on each bind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ParaItemHodler paraItemHodler;
			if (convertView != null) {
				paraItemHodler = (ParaItemHodler) convertView.getTag();
			} else {
				paraItemHodler = new ParaItemHodler(parent);
				convertView = paraItemHodler.itemRoot;
				convertView.setTag(paraItemHodler);
			}
			
			Bundle bundle = datalist.get(position);
			if (bundle.getBoolean("show_ext"))
				paraItemHodler.itemExt.setVisibility(View.VISIBLE);
			else
				paraItemHodler.itemExt.setVisibility(View.GONE);
			paraItemHodler.txvExtDesc.setText(bundle.getString("ext_desc"));
			
			paraItemHodler.title.setText(bundle.getString("title"));
			
			String v = bundle.getString("str_desc");
			if (v != null) {
				paraItemHodler.extDesc.setVisibility(View.VISIBLE);
				paraItemHodler.extDesc.setText(v);
			}else {
				paraItemHodler.extDesc.setVisibility(View.GONE);
			}
			
			paraItemHodler.ringhtSetValue.setText(bundle.getString("right_set_value"));
			// The smart-temperature row hides its range while unchecked, and the row is recognised
			// by comparing titles.
			if(bundle.getString("title").equals(getString(R.string.smart_tempe)) && !bundle.getBoolean("check_state"))
			{
				paraItemHodler.ringhtSetValue.setText("");
			}
			if (bundle.getBoolean("show_right_ic")) {
				paraItemHodler.rightIc.setVisibility(View.VISIBLE);
				paraItemHodler.checkbox.setVisibility(View.GONE);
			}else {
				paraItemHodler.rightIc.setVisibility(View.GONE);
				paraItemHodler.checkbox.setVisibility(View.VISIBLE);
				paraItemHodler.checkbox.setChecked(bundle.getBoolean("check_state"));
			}

			if (bundle.getBoolean("show_view_long")) {
				paraItemHodler.viewBottomLong.setVisibility(View.VISIBLE);
				paraItemHodler.viewBottomShort.setVisibility(View.GONE);
			}else {
				paraItemHodler.viewBottomLong.setVisibility(View.GONE);
				paraItemHodler.viewBottomShort.setVisibility(View.VISIBLE);
			}
			
			// Listeners are replaced on every bind, so a recycled view acts for the row it
			// currently shows.
			paraItemHodler.setBarOnclickListenre(bundle.getString("title"));
			
			return convertView;
		}
		
        
	}
	
	/**
	 * Caches the child views of one inflated row, so each recycled row is bound without looking
	 * its views up again.
	 */
	class ParaItemHodler{
		private View itemRoot;
		private RelativeLayout itemContent;
		private TextView title;
		TextView ringhtSetValue;
		private CheckBox checkbox;
		private ImageView rightIc;
		private RelativeLayout itemExt;
		private TextView txvExtDesc;
		private TextView extDesc;
		private View viewBottomShort;
		private View viewBottomLong;
		
		public ParaItemHodler(ViewGroup parent) {
			itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_heating_setting, parent, false);
			itemContent = (RelativeLayout) subFindViewById(R.id.item_content, itemRoot);
			title = (TextView) subFindViewById(R.id.item_title, itemRoot);
			ringhtSetValue = (TextView) subFindViewById(R.id.item_set_value, itemRoot);
			rightIc = (ImageView) subFindViewById(R.id.item_right_ic, itemRoot);
			checkbox = (CheckBox) subFindViewById(R.id.item_checkbox, itemRoot);
			itemExt = (RelativeLayout) subFindViewById(R.id.item_ext_content, itemRoot);
			txvExtDesc = (TextView) subFindViewById(R.id.txv_ext_desc, itemRoot);
			extDesc = (TextView) subFindViewById(R.id.item_desc, itemRoot);

			viewBottomShort = subFindViewById(R.id.view_bottom_short, itemRoot);
			viewBottomLong = subFindViewById(R.id.view_bottom_long, itemRoot);
		}

		/**
		 * Rows are told apart only by their localized title string; two rows with the same title
		 * would act the same.
		 */
		private void setBarOnclickListenre(final String title){
			checkbox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// heatingValveStat is still null only if no status was ever loaded, which is
					// reported as the device being offline.
					if(heatingValveStat == null){
						AlertToast.showAlert(HeatingValveSettingActivity.this, getString(R.string.sys_dev_offline));
						return;
					} else if(title.equals(getString(R.string.open_window))){
						setHeatingWindowfun();
					} else if(title.equals(getString(R.string.childlock_title))){
						setHeatingChlidfun();
					} else if(title.equals(getString(R.string.smart_tempe))){
						// By the time onClick runs, the checkbox has already switched, so
						// isChecked gives the newly requested state.
						setSmartTempfun(((CheckBox)v).isChecked(), ringhtSetValue);
					}
				}
			});

			// Rows whose title matches none of the branches, such as open window and child lock,
			// ignore taps on the row body.
			itemContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (title.equals(getString(R.string.heating_dev_time))) {
						gotoDevTimeEditActivity();
					} else if (title.equals(getString(R.string.smart_tempe))) {
						gotoTempCurveActivity();
					} else if (title.equals(getString(R.string.common_timer))) {
						gotoTimerListActivity();
					}
				}
			});
		}
	}
}
