/*
 * Shows a list of preset lamp scenes for one device and sends the chosen scene to it. The device
 * is found from the "handle" extra through refreshDevInfo, which caches the device info, the light
 * state and the private light data. Rows are built by LightScenceAdapter from parallel arrays
 * filled in initRes. A click writes the scene into the light data and hands it to cmdHandler,
 * whose callbacks reach doSendCmd. Device callbacks and onResume refresh the cached state, and the
 * row whose mode id matches the light's current mode is shown as selected.
 */
package com.galmevo.rf.soundlight;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.RfYlLightInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.ledelight.LedeScenceActivity;

public class LampScenceActivity extends BaseActivity  {
	private Bundle Extras;
	private int handle;
	private DevInfo devInfo;
	private ListView listView;
	private LightScenceAdapter adapter;
	private int listBGColor= 0xff191919;
	private int[]ITEM_IC_COLOR;
	/**
	 * ITEM_BAR_COLOR, ITEM_IC_COLOR, RES_COLOR and MODE_ID each hold 13 entries and are read by
	 * the same row index as ITEM_DESP. Row i is described only by entry i of every array.
	 */
	private int[][] ITEM_BAR_COLOR;//数组写死，请注意对应
	private String[] ITEM_DESP;
	private int[]RES_COLOR;
	private int[]MODE_ID;
	/**
	 * Row index of the light's current mode, or -1 when no row matches, in which case no row is
	 * highlighted.
	 */
	private int selectedItem = -1;
	private RFLightState light;
	private SoundUtls soundUtls;
	private RfYlLightInfo mRfYlLightInfo;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getExtraData();
		if(!refreshDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}
		
		setImmerseAdjustEnable(true);
		setTabImmerseStyle(true);
		setContentView(getContentView());
		setTitleVisibility(false);
		initRes();
		initSound();

		setStatusErrFullScreenEnabled(true);
		setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		adapter = new LightScenceAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The device is refreshed only when a light state is available; checkStatus always runs,
		// with type 0.
		if(refreshDevInfo()) {
			cmdHandler.doRefreshNow();
		}
		checkStatus(0,handle, devInfo);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(soundUtls!=null){
			soundUtls.release();
		}
	}
	private View getContentView() {
		FrameLayout frame = new FrameLayout(this);
		listView= new ListView(this);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		// The selector uses the same color as the list background, so pressed rows show no
		// highlight.
		listView.setSelector(new ColorDrawable(listBGColor));
		listView.setBackgroundColor(listBGColor);
		frame.setBackgroundColor(0xff000000);
		// -1 for both width and height makes the list fill the frame.
		frame.addView(listView, -1, -1);
		return frame;
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if( Extras != null ) {
			// Without extras, or without a "handle" key, handle stays 0.
			handle = Extras.getInt("handle");
		}
	}

	/**
	 * Only a Slave whose rfdev private data is an RfYlLightInfo supplies light. A failed lookup
	 * leaves light at its last value, so the result reports whether any light state has been
	 * cached.
	 */
	protected boolean refreshDevInfo() {
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if(obj!=null&&obj.dev_info!=null) {
			devInfo = obj.dev_info;
			if(obj instanceof Slave){
				Slave slave=(Slave)obj;
				if(slave!=null&&slave.rfdev!=null&&slave.rfdev.dev_priv_data!=null&&slave.rfdev.dev_priv_data instanceof RfYlLightInfo){
					mRfYlLightInfo=(RfYlLightInfo) slave.rfdev.dev_priv_data;
					light=mRfYlLightInfo.lamp_stat;
				}
			}
		}
		return light!=null;
	}

	final void refreshUI() {
		// Maps the device's mode id back to a row, e.g. modeId 65 gives row 1 and an unknown id
		// gives -1.
		selectedItem = getPosition(light.modeId);
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	final void onItemClick(int position) {
		// 点击item直接发送控制命令
		if(light!=null){
			mRfYlLightInfo.setPower(true);
			// The scene's color RES_COLOR[position] and mode MODE_ID[position] are combined with
			// the light's current values read through LampPanelActivity.rgbLight. For example, row
			// 8 sends color 0xff3949ab with mode 2.
			mRfYlLightInfo.setLampValues(RES_COLOR[position], mRfYlLightInfo.getLightValues(LampPanelActivity.rgbLight), 0, 0, MODE_ID[position]);
			{
				light.ctrl_mode = 11;
				soundUtls.playSound(1);
				// The position travels to doFirst/doLast as type, which then send the values set
				// above.
				cmdHandler.onHappened(position, null);
				refreshUI();
			}
		}
		
	}
	class LightScenceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count follows the string array, so it must not have more entries than the
			// color and mode arrays.
			return ITEM_DESP == null ? 0 : ITEM_DESP.length;
		}

		@Override
		public Object getItem(int position) {
			return ITEM_DESP[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			LedeScenceActivity.ScenceListHolder holder = new LedeScenceActivity.ScenceListHolder(LampScenceActivity.this);
			holder.initContent(ITEM_IC_COLOR[position], ITEM_BAR_COLOR[position], ITEM_DESP[position]);
			holder.setSelected(selectedItem == position);
			holder.setItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(position);
				}
			});

			return holder.getRootView();
		}
	};


	final void doSendCmd(int position) {
		// With no group handles, only this device is controlled and a nonzero result is shown as
		// an error. Otherwise the same light data is sent to each group handle in turn.
		if(MyUtils.isArrayEmpty(mGroupHandles)){
			int ret=mRfYlLightInfo.ClRfYlLightLampCtrl(handle);
			if(ret!=0){
				CLib.showRSErro(getBaseContext(), ret);
			}
		}else{
			//轮流为每个群组控制
			for(int handleItem:mGroupHandles){
				mRfYlLightInfo.ClRfYlLightLampCtrl(handleItem);
				Log.Activity.d("DEBUG handleItem = "+handleItem);
			}
		}

	}

	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		@Override
		public void doLast(int type, Object arg) {
			doSendCmd(type);
		}

		@Override
		public void doFirst(int type, Object arg) {
			doSendCmd(type);
		}

		@Override
		public void doRefresh() {
			if(refreshDevInfo()) {
				refreshUI();
			}
		}
	};

	@Override
	protected void CallbackHandler(int mtype, int dhandle, int arg) {
		super.CallbackHandler(mtype, dhandle, arg);
		switch(mtype) {
			case 1:
			case 2:
			case 3:
			case 11:{
				// These message types re-read the device before checking status, so later clicks
				// and redraws use current data.
				refreshDevInfo();
				checkStatus(mtype,dhandle, devInfo);
				break;
			}

			case 4: {
				cmdHandler.doCmdRefresh();
				checkStatus(mtype,dhandle, devInfo);
				break;
			}
			// Shows a failure toast and asks for a fresh state so the list reflects the device
			// again.
			case 1298:{
				AlertToast.showAlert(this, getString(R.string.common_fail));
				cmdHandler.doCmdRefresh();
				break;
			}
		}
	}


	private void initSound() {
		soundUtls=new SoundUtls();
		soundUtls.initLedeSoundPool(this);
		// Sound and vibration follow the stored user settings at creation time.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}
	private void initRes(){
		ITEM_DESP=getResources().getStringArray(R.array.air_plug_rf_light_scence);
		ITEM_BAR_COLOR=new int[][]{{0xffff0000,0xff00ff00,0xff0000ff,0xffffff00,0xffff00ff,0xff00ffff},
				{0xffff0000,0xffffff00,0xff00ff00,0xff00ffff,0xff0000ff,0xffff00ff},
				{0xffff0084,0xffff0084},
				{0xffff4081, 0xffaf40ff, 0xff40e9ff, 0xfffaa755, 0xffff4340},
				{0xff00dbdc,0xffff00ff},
				{0xff9c171b,0xff081ba9},
				{0xffff4081, 0xff1f40ff, 0xff40e9ff, 0xfffaa755, 0xffff4340},
				{0xffffffff,0xffffffff},
				{0xff3949ab,0xff3949ab},
				{0xffffcd40,0xffffcd40},
				{0xff1de9b6,0xff1de9b6},
				{0xfff29313,0xfff29313},
				{0xfff06292,0xfff06292}};
		ITEM_IC_COLOR=new int []{0xffff0000,0xffff0000,0xffff0000+0x84,0xffff4081,0xff00dbdc,0xff9c171b,0xffff4081,0xffffffff,0xff3949ab,0xffffcd40,0xff1de9b6,0xfff29313,0xfff06292};
		RES_COLOR=new int[]{0xffffffff,0xffffffff,0xffffffff,0xffffffff,0xffffffff,0xffffffff,0xffffffff,0xffffffff,0xff3949ab,0xffffcd40,0xff1de9b6,0xfff29311,0xfff06292};
		MODE_ID=new int[]{71, 65, 66,67,68,69,70,1,2,3,4,5,6};
	}
	private int getPosition(int mid){
		for(int i=0;i<MODE_ID.length;i++){
			if(mid==MODE_ID[i]){
				return i;
			}
		}
		return -1;
	}
}
