/*
 * Controls the red, green and blue channels of an RF light, either for one slave given by the
 * intent's handle or for every slave under a gateway when "is_ctr_all" is true. onCreate reads the
 * extras, and refreshData resolves the gateway or slave and its RF status, closing the activity if
 * none is found. refreshUI decodes the low three bits of the status byte into the colour swatch.
 * The picker and the switch both go through sendCmd, which issues a single-slave RGB call or a
 * gateway batch call. CallbackHandler event 4 re-resolves the device and redraws.
 */
package com.galmevo.rf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.ColorPicker;
import com.ixnezo.view.MoreMenu;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class RFLightPanel extends BaseActivity {

	private ImageView imgCurColor;//当前颜色
	private ColorPicker cpRfLight;//颜色选择框
	private ImageView imgSwitch;//开关
	int handle;//设备句柄
	/**
	 * Set only in all-device mode; ctrlAllSlave reads its slave list.
	 */
	DevInfo gwInfo;
	/**
	 * The RF status whose work byte refreshUI decodes.
	 */
	private RFDevStatu rfDevStatu;
	Slave rfSlave;
	boolean isQueryAllDev = false;
	/**
	 * 120000 ms, passed as the pairing-mode timeout.
	 */
	private static final int GW_JION_TIME_OUT = 120 * 1000;//120s
	/**
	 * Swatch background used when all three channels are on, because setCurColor skips setting
	 * plain white.
	 */
	private Drawable whiteDrawable;
	private SoundUtls soundUtls;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getExtraData();//获取数据
		// The layout, title and menu are set up only when the device resolves; otherwise a toast
		// is shown and the activity finishes.
		if (!refreshData()) {//被删除了.
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}else {
			setContentView(R.layout.activity_rf_light_panel);
			refreshUI();//刷新UI
			initTitle();
			initMoreMenu();
			soundUtls = new SoundUtls();
			soundUtls.initEplugSoundPool(this);
		}
		
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		imgCurColor = (ImageView) findViewById(R.id.iv_current_pickcolor);
		cpRfLight = (ColorPicker) findViewById(R.id.cp_rf_light);
		imgSwitch = (ImageView) findViewById(R.id.imgb_light_switch);
		cpRfLight.setCallback(new ColorPicker.ColorSelectorCallback() {
			
			@Override
			public void colorSelectedListener(View aView, int aColorResId) {
				onClickColorPicker(aView, aColorResId);
			}
		});
		setSubViewOnClickListener(imgSwitch);
		whiteDrawable = ViewUtils.buildShapeStrokeDrawable(this.getResources().getColor(R.color.gray), Color.WHITE, ScreenUtil.dp2px(this, 1), ScreenUtil.dp2px(this, 5));
	}

	/** 初始化标题UI*/
	private void initTitle() {
		// rfSlave must already be set by refreshData, so this runs only after a successful
		// refresh.
		String tittle = isQueryAllDev ? "全控制" : "控制 "+String.valueOf(rfSlave.sn);
		setTitle(tittle);
	}
	
	/**初始化更多菜单*/
	private void initMoreMenu() {
        MoreMenu menu = new MoreMenu();
        menu.setActivity(this, handle);
        int image_id = R.drawable.img_rf_light;
        if (isQueryAllDev) {
        	image_id = R.drawable.img_rf_gw;
        }
        // Opens the gateway's info in all-device mode and the slave's info otherwise.
        menu.add(image_id, getString(R.string.dev_settings_info), new MoreMenu.OnClickItem() {
            @Override
            public void onClick(String title) {
            	if (isQueryAllDev) {
            		UIHelper.showDeviceInfoActivity(RFLightPanel.this, gwInfo, false);
				}else {
					UIHelper.showDeviceInfoActivity(RFLightPanel.this, false, String.valueOf(rfSlave.sn), handle, rfSlave.sn, 30);
				}
            }
        });
        //只有网关面板所查询时才显示"配对"项
        if (isQueryAllDev) {
        	menu.add(image_id, "RF配对模式", new MoreMenu.OnClickItem() {
        		@Override
        		public void onClick(String aTitle) {
        			// Puts the gateway into pairing mode for 120 s; the return code is only
        			// logged.
        			int retCode = CLib.ClRFGWJion(handle, GW_JION_TIME_OUT);
        			Log.Activity.d("ClRFGWQueryList ret = "+retCode);
        		}
        	});
		}
        menu.addToActivity(false);
    }

	/** 获取启动该界面的意图数据*/
	private void getExtraData() {
		Intent intent = getIntent();
		handle = intent.getIntExtra("handle", 0);
		// The default false selects single-slave mode.
		isQueryAllDev = intent.getBooleanExtra("is_ctr_all", false);
	}
	
	/**
	 * 刷新设备数据
	 */
	private boolean refreshData() {
		// In all-device mode, the status of the slave at objs[0] stands for the whole group. If
		// the gateway has no slaves, rfDevStatu keeps any earlier value, and it is null on the
		// first call, which returns false.
		if (isQueryAllDev) {
			//通过正在显示设备的句柄来获取到持有设备信息的DevInfo
			DevInfo tmpInfo = MyUtils.getDevByHandle(handle,isPhoneUser);
			if (tmpInfo == null) {//被删除了.
				return false;
			}
			gwInfo = tmpInfo;
			if (gwInfo.objs != null && gwInfo.num_slave >0) {
				//取第0个子设备的状态
				rfSlave = (Slave) gwInfo.objs[0];
				rfDevStatu = rfSlave.rfdev;
			}
			if (rfDevStatu == null) {
				return false;
			}
		}else {
			// Single mode casts the looked-up object to Slave.
			Slave tmpSlave = (Slave) UserManager.sharedUserManager().findObjectByHandle(handle);
			if (tmpSlave != null) {
				rfSlave = tmpSlave;
				rfDevStatu = tmpSlave.rfdev;
			}
			if (tmpSlave == null) {//被删除了.
				return false;
			}
		}
		return true;
	}
	
	private void refreshUI() {
		// Example: work = 5 (binary 101) gives red and blue on and green off.
		byte statu = rfDevStatu.work;
		//第2位，蓝色
		boolean isBlue = (statu >> 2 & 1) == 1;
		//第1位，绿色
		boolean isGreen = (statu >> 1 & 1) == 1;
		//第0位，红色
		boolean isRed = (statu & 1) == 1;
		Log.Activity.d("statu = "+Integer.toBinaryString(statu));
		
		setCurColor(isRed, isGreen, isBlue);
		
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		switch (view.getId()) {
		case R.id.imgb_light_switch:
			//点击音效
			soundUtls.playSound(1);
			// The switch always sends all channels off. The swatch is not changed locally; it
			// updates when event 4 arrives.
			onClickSwitch(view);
			break;
		default:
			break;
		}
	}
	
	private void onClickSwitch(View view) {
		
		sendCmd(handle, false, false, false);
		
	}

	/**
	 * 点击colorPicker回调
	 */
	final void onClickColorPicker(View aView, int aColorResId) {
		//点击音效
		soundUtls.playSound(1);
		
		// Unknown codes leave all three channels false, which sends an all-off command.
		boolean isRedOpen = false, isGreenOpen = false, isBlueOpen = false;
		//颜色值按位表示：百位蓝色，十位绿色，个位红色
		switch( aColorResId ){
		case 1:
			isRedOpen = true;
			break;
		case 10:
			isGreenOpen = true;
			break;
		case 100:
			isBlueOpen = true;
			break;
		case 11:
			isRedOpen = true;
			isGreenOpen = true;
			break;
		case 101:
			isRedOpen = true;
			isBlueOpen = true;
			break;
		case 110:
			isBlueOpen = true;
			isGreenOpen = true;
			break;
		case 111:
			isRedOpen = true;
			isGreenOpen = true;
			isBlueOpen = true;
			//解决白色背景时背景不可见问题
			imgCurColor.setBackgroundDrawable(whiteDrawable);
			break;
		default:
			break;
		}

		// The swatch is updated before the command is sent, without waiting for the device.
		this.setCurColor(isRedOpen, isGreenOpen, isBlueOpen);
		
		sendCmd(handle, isRedOpen, isGreenOpen, isBlueOpen);
	}
	
	private void sendCmd(int aHandle, boolean isRedOpen, boolean isGreenOpen, boolean isBlueOpen) {
		if (isQueryAllDev) {
			ctrlAllSlave(isRedOpen, isGreenOpen, isBlueOpen);
		}else {
			int retCode = CLib.ClRFLightRGB(aHandle, isRedOpen, isGreenOpen, isBlueOpen);
			Log.Activity.d("ClRFLightRGB ret = "+retCode);
		}
	}

	/**
	 * 全部发送
	 */
	private void ctrlAllSlave(boolean isRedOpen, boolean isGreenOpen, boolean isBlueOpen) {
		// Packs the channels in the same bit layout as the work byte; red plus blue gives 1|4 = 5.
		int status = !isRedOpen ? 0 : (1<<0);
		status |= !isGreenOpen ? 0 : (1<<1);
		status |= !isBlueOpen ? 0 : (1<<2);
		
		// Collects the handles of num_slave consecutive entries of objs starting at idx_slave, so
		// objs must hold at least idx_slave + num_slave entries.
		int[] childList = new int[gwInfo.num_slave];//网关跟着的子设备的句柄
		int child_index = gwInfo.idx_slave;//子设备在gwInfo中的索引
		for (int i = 0; i < gwInfo.num_slave; i++,child_index++) {
			childList[i] = gwInfo.objs[child_index].handle;
		}
		int retCode = CLib.ClRFGWDevRGBBatch(handle, childList, status);
		Log.Activity.d("ctrlAllSlave ret = "+retCode);
	}
	
	/**
	 * 设置当前颜色显示
	 * @param isRbOpen	是否打开红色
	 * @param isGbOpen	是否打开绿色
	 * @param isBbOpen	是否打开蓝色
	 */
	private void setCurColor(boolean isRbOpen, boolean isGbOpen, boolean isBbOpen){
		// Alpha 0xa0 with black when everything is off. Red sets 0xa0ff0000, and green and blue
		// are OR'd in; green plus blue gives 0xa000ffff. White (0xa0ffffff) is skipped so the
		// stroked drawable stays visible, and any other colour replaces it.
		int color = 0xa0000000;
		if (isRbOpen) {
			color = 0xa0ff0000;
		}
		if (isGbOpen) {
			color |= 0xff00;
		}
		if (isBbOpen) color |= 0xff;
		//白色时使用描边背景，不再覆盖
		if( color != 0xa0ffffff )
			imgCurColor.setBackgroundColor(color);
	}

	@Override
	protected void onStart() {
		// Reapplies the sound and vibration settings each time the activity starts.
		super.onStart();
		//设置声音和震动
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),ConfigUtils.getViabrateEnable());
	}
	
	@Override
	protected void CallbackHandler(int what, int obj_handle, int err_no) {
		super.CallbackHandler(what, obj_handle, err_no);
		
		// Event 4 is handled for every obj_handle. If the refresh fails, the UI is left as it is
		// and the activity is not closed.
		switch (what) {
		case 4:
			if (refreshData()) {
				refreshUI();//刷新UI
			}
			break;
		default:
			break;
		}
	}
	
}
