/*
 * Drives a control screen for one RF light, a light group on a gateway, a remote-control key, or a
 * set of group handles, picking the style from intent extras and mGroupHandles. onCreate loads the
 * shared lampInfo state, and initSubView sets up the RFLightPanelView from it. Panel callbacks
 * write user changes into lampInfo and send it through sendCmd, which chooses the CLib call by
 * style and passes uiPage as the control mode. After a successful send, a local-refresh flag holds
 * off device-driven redraws for five seconds. Between onStart and onStop, queryRunnable polls the
 * gateway every five seconds, and device callbacks reload lampInfo and redraw the panel.
 */
package com.galmevo.rf.light;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class RFLightControlActivity extends BaseActivity {
	private final static boolean DEBUG = true;
	
	/**
	 * Throttle window in milliseconds handed to AppTimerManager.appearInTime; value changes that
	 * are not user actions and fall inside it are dropped, not sent.
	 */
	private static final int SEND_CTRL_SIGN_SPACE_WLANDEV = 300;
	/**
	 * Serves as the poll period of queryRunnable and, through refreshDelaySpace, as how long
	 * device updates are held off after a successful command.
	 */
	public static final int REFRESH_DATA_SPACE = 5000;
    
	private int sendSpace = SEND_CTRL_SIGN_SPACE_WLANDEV;
	private int refreshDelaySpace = REFRESH_DATA_SPACE;
		
	/**
	 * Shared state: handlers write into it before each send, and refresh reads it back into the
	 * panel. If it is still null after initDevInfo, the activity finishes.
	 */
	protected RFLightState lampInfo = null;

	protected String titleString;
	protected boolean showTitle;

	/**
	 * groupId non-zero selects gateway-group style and rmtId non-zero selects remote-key style;
	 * when both are zero and there are no group handles, handle is a single light.
	 */
	protected int handle;
	protected byte keyId;
	protected int rmtId;
	protected int groupId;
	
	private Runnable queryRunnable;
	/**
	 * Handle of the first slave found for the group or remote key, used for polling and for
	 * filtering callbacks; 0 when no state was found, which stops the poll from querying.
	 */
	int mQueryHandle;
	
	Slave slave;
	
	public DevInfo devInfo = null;

	Drawable nightModeDrawable;
	
	Drawable layerMode1;
	Drawable layerMode2;
	Drawable layerModeSync;
 
	/**
	 * Bit flags for pageType, read from the light_page_stytle extra; the code compares pageType to
	 * SF_RGB_PAGE for exact equality and also tests single bits.
	 */
	public static final int SF_RGB_PAGE = 0x1;
	public static final int SF_WC_PAGE = 0x1 << 1;
	public static final int SF_W1C1_PAGE = 0x1 << 2;
	public static final int SF_WCSYNC_PAGE = 0x1 << 3;   
	public static final int SF_SWITCH_PAGE = 0x1 << 4; 
	public static final int SF_C_ONLY_PAGE = 0x1 << 5; 
	public static final int SF_BELT_RGB_PAGE = 0x1 << 6; 
	
	private int pageType;
	
	RFLightPanelView lightPanelView;
	/**
	 * Current control mode, sent as ctrl_mode by sendCmd(). Layers 1, 2 and sync map to 8, 9 and
	 * 10 (see sendLayerMode), and the RGB page uses 11.
	 */
	int uiPage;
	
	SoundUtls soundUtls;
	
	Drawable rgbPageDrawable;
	Drawable wcPageDrawable; 
	
	AuxDrawable auxDrawable;
	PopMenu mMenu;
	
	private Drawable lightDrawable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globleLightValues = 255;	// 每次页面初始化之前都将亮度值置为最亮
		getExtraData();

		// initDevInfo has already called finish() when no state was found, so returning here skips
		// building the panel.
		if (initDevInfo() == false) {
			return;
		}
		
		lightPanelView = new RFLightPanelView(this);
		setContentView(lightPanelView);
		setStatusErrFullScreenEnabled(true);
		
		soundUtls = new SoundUtls();
		soundUtls.initLedeSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
		
		// With a group title the title bar is always shown, immersive and transparent, and neither
		// the more menu nor refreshTitle is used; otherwise visibility follows the ShowTitle
		// extra.
		if (TextUtils.isEmpty(mGroupTitle)) {
			if (showTitle) {
				lightPanelView.setFullScreenEnable(true);
				setImmerseStyle(showTitle);
				setTitleBackgroudColor(Color.TRANSPARENT);
			}
	
			setTitleVisibility(showTitle);
			setTitle((titleString == null) ? "" : titleString);
			
			if (showTitle) {
				initMoreMenu();
			}

			refreshTitle();
		} else {
			lightPanelView.setFullScreenEnable(true);
			setImmerseStyle(true);
			setTitleBackgroudColor(Color.TRANSPARENT);
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		}

		initViewClickListener();
	
		// Ends the local-refresh window started by controlClick. The flag is cleared first so that
		// refresh(false) redraws from lampInfo instead of copying panel values into it.
		refreshRunable = new Runnable() {

			@Override
			public void run() {
				isLocalRefreshEvent = false;
				
				if (isPageVisible) {
					refresh(false);
				}
			}
		};
		
		// Queries one device through the gateway handle in devInfo, using the intent handle for a
		// single light and mQueryHandle otherwise. It reschedules itself every REFRESH_DATA_SPACE
		// ms whatever the result, and onStop removes it.
		queryRunnable = new Runnable() {
			
			@Override
			public void run() {
				int qHandle;
				
				qHandle = handle;
				if (!isSingleLight()) {
					qHandle = mQueryHandle;
				}
				if (devInfo != null && qHandle != 0) {
		            int ret;
		            ret = CLib.ClRFGWDevWorkQuery(devInfo.handle, new int[] {qHandle});
		            Log.Activity.d("RFlight ClRFGWDevWorkQuery ret=" + ret);
		        }
				
				delayRefreshHandler.postDelayed(this, REFRESH_DATA_SPACE);
			}
		};
	}
	
	/**
	 * Keys that are missing default to 0, false or null. A handle of 0 makes CallbackHandler
	 * ignore every event, and zero groupId and rmtId select single-light style.
	 */
	private void getExtraData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle", 0);
			rmtId = extras.getInt("remote_control_id");
			keyId = extras.getByte("key_id");
			showTitle = extras.getBoolean("ShowTitle");
			titleString = extras.getString("title");
			groupId = extras.getInt("group_id", 0);
			this.pageType = extras.getInt("light_page_stytle");

			if (!showTitle) {
				setTabImmerseStyle(true);
			}
		} else {
			Log.Activity.e("error extras data!");
		}
	}

	/**
	 * The night-mode button is hidden on the RGB page (uiPage 11).
	 */
	final Drawable getLeftCenterDrawable() {
		return (uiPage == 11) ? null : nightModeDrawable;
	}
	
	/**
	 * The layer button is shown only off the RGB page, for anything other than a plain single
	 * light, and when pageType has both the SF_RGB_PAGE and SF_WCSYNC_PAGE bits. Example: pageType
	 * 0x9 shows it, 0x8 hides it.
	 */
	final Drawable getRightCenterDrawable() {
		return ((uiPage == 11) || (isSingleLight() && !isLabelGroupStyle())) || (pageType & SF_RGB_PAGE) != SF_RGB_PAGE ||
				(pageType & SF_WCSYNC_PAGE) != SF_WCSYNC_PAGE ? null : getLayerDrawable();
	}
	
	/**
	 * The icon returned here also decides what onClickSwitchPanel does. A single light of
	 * lamp_type 1 or 3 gets the RGB/WC page toggle, type 4 gets the layer icon, and any other type
	 * gets aux. For other styles the RGB bit is checked before WCSYNC, so 0x9 gives the page
	 * toggle.
	 */
	final Drawable getRightModeDrawable() {
		if(pageType == SF_RGB_PAGE) return null;
		if (isSingleLight()) {
			return (lampInfo.lamp_type != 3 && lampInfo.lamp_type != 1) ?
					(lampInfo.lamp_type == 4 ? getLayerDrawable() : auxDrawable) : getRGBOrWCPage();
		} else {
			return ((pageType & SF_RGB_PAGE) == SF_RGB_PAGE) ? getRGBOrWCPage() : ((pageType & SF_WCSYNC_PAGE) == SF_WCSYNC_PAGE) ? getLayerDrawable() : auxDrawable; 
		}
	}
	
	/**
	 * Maps curLayer 2 and 3 to their icons; any other value falls back to layerMode1.
	 */
	private Drawable getLayerDrawable() {
		Drawable ret = layerMode1;
		
		switch (curLayer) {
		case 2:
			ret = layerMode2;
			break;
		
		case 3:
			ret = layerModeSync;
			break;
		default:	
		}
		
		return ret;
	}
	
	/**
	 * The icon names the page the tap switches to, so the WC icon shows while the RGB page is
	 * active.
	 */
	private Drawable getRGBOrWCPage() {
		return (lightPanelView.getModeStatus() == RFLightPanelView.MODE_RGB_SELECT) ? wcPageDrawable : rgbPageDrawable;
	}

	/**
	 * modeId sent on the colour temperature page. onClickLightMode sets 11, 9 or 10,
	 * refreshExtraUI maps these back to a preset highlight, and 8 is rewritten to 9 where it is
	 * read.
	 */
	int wc_mode_id = 0;
	private int curLayer;
	/**
	 * Cached colour temperature and brightness for layer 1 (localCold, localColdLight) and layer 2
	 * (the 1 suffix); the sync layer writes both pairs.
	 */
	private int localCold = 50;
	private int localColdLight = 100;
	private int localCold1 = 50;
	private int localColdLight1 = 100;
	
	/**
	 * Dereferences lampInfo and lightPanelView, so both must already be set.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		
		uiPage = 8;
		curLayer = 1;
		
		Resources res = getResources();
		nightModeDrawable = res.getDrawable(R.drawable.lede_night_mode);
		lightDrawable = res.getDrawable(R.drawable.rf_light_value);
		rgbPageDrawable = res.getDrawable(R.drawable.rf_light_rgb_mode);
		wcPageDrawable = res.getDrawable(R.drawable.rf_light_wc_mode);
		
		layerMode1 = getResources().getDrawable(R.drawable.rf_light_layer_mode1);
		layerMode2 = getResources().getDrawable(R.drawable.rf_light_layer_mode2);
		layerModeSync = getResources().getDrawable(R.drawable.rf_light_layer_mode_sync);
		
		auxDrawable = new AuxDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.rf_light_da_mode));

		// 单灯具切初始面板
		int initMode;
		// Only a single lamp_type 1 light that is already in valid RGB mode opens on the RGB page;
		// an exact SF_RGB_PAGE pageType forces the RGB page below.
		if (isSingleLight() && lampInfo.lamp_type == 1 && lampInfo.isRGBMode() && !lampInfo.isDataInvalid()) {
			uiPage = 11;
			initMode = RFLightPanelView.MODE_RGB_SELECT;
		} else {
			initMode = RFLightPanelView.MODE_COLORT_SELECT;
		}
		
		if(pageType == SF_RGB_PAGE)
		{
			uiPage = 11;
			initMode = RFLightPanelView.MODE_RGB_SELECT;
		}
		
		if(pageType == SF_RGB_PAGE)
		{
			uiPage = 11;
			initMode = RFLightPanelView.MODE_RGB_SELECT;
		}

		if (isSingleLight() && !lampInfo.power) {
			lightPanelView.setInnerProgressVisible(false);
		}
		
		lightPanelView.setInnerProgressAutoDismissEnable(false);
		
		lightPanelView.setModeStatus(initMode);
		lightPanelView.setMinLightValueOffset(1);
		lightPanelView.setLeftModeDrawable(lightDrawable);
		
		lightPanelView.isModeLeftCenterHighLight = true;
		lightPanelView.supportExtraMode = RFLightPanelView.MODE_COLORT_SELECT;
		
		if (getRightModeDrawable() == nightModeDrawable) {
			lightPanelView.isModeRightHighLight = true;
		}
		lightPanelView.isModeLeftCenterHighLight = true;
		
		lightPanelView.setQuickCtrlDesc(getString(R.string.rf_light_warm), getString(R.string.rf_light_neuter),
				getString(R.string.rf_light_white));

		// refreshModeIcon leaves page-toggle icons alone, so they are set here at start and in
		// onClickSwitchPanel when the page changes.
		Drawable initRightModeDrawable = getRightModeDrawable();
		if (initRightModeDrawable == rgbPageDrawable || initRightModeDrawable == wcPageDrawable) {
			lightPanelView.setRightModeDrawable(initRightModeDrawable);
		}

		// Mode id comes first because refreshExtraUI reads wc_mode_id. refreshViewData may change
		// curLayer and uiPage for lamp_type 4 before refreshModeIcon picks the icons.
		refreshCurModeId(true);
		refreshViewData(true);
		refreshExtraUI();
		refreshModeIcon();

		lightPanelView.postRefreshView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if (soundUtls != null) {
			soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
		}
		
		// queryRunnable is null only when onCreate returned early; posting it runs one query at
		// once, and it then reschedules itself.
		if (queryRunnable != null) {
			// 定时刷新任务
			delayRefreshHandler.post(queryRunnable);		
		}
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		// Reloads state on each resume and forces a redraw even inside a local-refresh window.
		if (initDevInfo()) {
			refresh(true);
		}
		
		checkStatus(0, handle, devInfo);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (queryRunnable != null) {
			// 停止定时刷新
			delayRefreshHandler.removeCallbacks(queryRunnable);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		globleLightValues = 255;	// 页面销毁的时候也要将亮度值置为最亮
		if (soundUtls != null) {    // 释放声音资源
			soundUtls.release();
		}
		devInfo = null;
	}

	/**
	 * Single-light style only when there is no group id, no remote id and no group handle;
	 * initDevInfo checks label group first.
	 */
	final boolean isSingleLight() {
		return !isLightGroupStyle() && !isLightRmtStyle() && !isLabelGroupStyle();
	}

	/**
	 * Static fields, so they are shared by every instance; globleLampInfo is only set by
	 * initMultiDevInfo.
	 */
	public static RFLightState globleLampInfo = null;
	public static int globleLightValues = 255;
	/**
	 * Power is set to the opposite of the panel's on/off state. modeId is 7 on the RGB page and
	 * wc_mode_id otherwise, lamp_type 4 also carries all layer values, and the send uses mode 13
	 * instead of uiPage. Returns whether the send succeeded.
	 */
	final boolean onClickSwitch() {
		lampInfo.power = !lightPanelView.getOnoffStatus();
		if(uiPage == 11)
		{
			lampInfo.modeId = 7;
		} else 
		{
			lampInfo.modeId = wc_mode_id;
		}
		if (lampInfo.lamp_type == 4) {
			lampInfo.setLayerValues(getPageLayerMode(), localCold, localColdLight, localCold1, localColdLight1);
		}
		soundUtls.playSound(1);
		return sendCmd(13);
	}

	private void initViewClickListener() {
		lightPanelView.setOnLightValueChangeListener(new RFLightPanelView.OnLightValueChangeListener() {
			
			@Override
			public void onRGBLightValueChange(RFLightPanelView panel, int value, boolean isUserAction) {
				globleLightValues = value;
				sendRgbValue(panel.getRgbValue(), value, isUserAction);
				soundUtls.playSound(2);
			}
			
			@Override
			public void onColdLightValueChange(RFLightPanelView panel, int value, boolean isUserAction) {
				// For groups and remotes, mode 8 is turned into 9 before a brightness send.
				if (!isSingleLight()) {
					if (wc_mode_id == 8) {
						wc_mode_id = 9;
					}
				}
				sendColdValue(panel.getColourTempValue(), value, isUserAction);
				soundUtls.playSound(2);
			}
		});
		
		lightPanelView.setPanelClickListener(new RFLightPanelView.LightPanelClickListener() {
			
			@Override 
			public void onClickSwitchPanel(RFLightPanelView panel, int curPanelStatus) {
				soundUtls.playSound(1);
				
				// The icon currently returned decides the action, so the same tap can mean night
				// mode, page switch, layer cycle or aux toggle.
				Drawable rightModeDrawable = getRightModeDrawable();
				if (rightModeDrawable == nightModeDrawable) {			// 进入夜灯模式
					sendNightMode();
				} else if (rightModeDrawable == rgbPageDrawable || rightModeDrawable == wcPageDrawable) {
					// Switching pages sends the new page's current panel values at once, so the
					// light follows the page.
					lightPanelView.setModeStatus(curPanelStatus);
					
					if (curPanelStatus == RFLightPanelView.MODE_COLORT_SELECT) {	// 用户主动切换到色温页面
						uiPage = getWCUiPage();
						sendColdValue(panel.getColourTempValue(), panel.getColdLightValue(), true);
					} else if (curPanelStatus == RFLightPanelView.MODE_RGB_SELECT) { // 用户主动切换到RGB页面
						uiPage = 11;
						sendRgbValue(panel.getRgbValue(), panel.getRGBLightValue(), true);
					} else {
						Log.Activity.e("error panel style, panelStyle=" + curPanelStatus);
					}

					lightPanelView.setRightModeDrawable(getRightModeDrawable());
					refreshModeIcon();
					lightPanelView.refreshView();
				} else if (rightModeDrawable == layerMode1 || rightModeDrawable == layerMode2 || rightModeDrawable == layerModeSync) {
					sendLayerMode();
				} else if (rightModeDrawable == auxDrawable) {
					// Flips the selection first, since sendDaCmd reads it and AuxDrawable.setAlpha
					// draws from it.
					auxDrawable.opposedSelected();
					sendDaCmd();
					
					lightPanelView.refreshView();
				}
			}
			
			@Override
			public void onLightValueChange(RFLightPanelView panel, int value, boolean isUserAction) {
			}
			
			@Override
			public void onCtrlRGBColor(RFLightPanelView panel, int newValue, boolean isUserAction) {
				sendRgbValue(newValue, panel.getRGBLightValue(), isUserAction);
			}
			
			@Override
			public void onClickPowerLeft(RFLightPanelView panel) {
				// Only flips the panel state; nothing is sent here.
				panel.setInnerProgressOpposed();					// 设置为反向状态
				soundUtls.playSound(1);		// 播放声音
			}
			
			@Override
			public void onClickPower(RFLightPanelView panel, int powerStatus) {
				// The panel's power and progress state change only after the device accepted the
				// command.
				if (onClickSwitch()) {
					refreshModeIcon();
					
					panel.setPowerStatus(powerStatus);
					// 设置进度条的显隐性
					panel.setInnerProgressVisible(lampInfo.power);
				}
			}
			
			@Override
			public void onClickLightMode(RFLightPanelView panel, int modeId) {
				panel.setColourTempValueSelected(modeId);
				if (panel.getModeStatus() != RFLightPanelView.MODE_COLORT_SELECT) {
					return ;
				}

				soundUtls.playSound(1);
				int value = panel.getColdValueScale(modeId);
				if (value == -1) {
					return ;
				}
				
				panel.setColourTempValue(value);
				panel.setColdLightValue(100);
				panel.refreshView();
				
				if (modeId == 1) {
					wc_mode_id = 11;
				} else if (((modeId >> 1) & 1) == 1) {
					wc_mode_id = 9;
				} else if (((modeId >> 2) & 1) == 1) {
					wc_mode_id = 10;
				}
				
				sendColdValue(value, 100, true);
			}

			@Override
			public void onChangeCtrlColdValue(RFLightPanelView panel, int newValue, boolean isUserAction) {
				sendColdValue(newValue, panel.getColdLightValue(), isUserAction);
			}

			@Override
			public void onClickLeftCenter(RFLightPanelView panel) {
				if (getLeftCenterDrawable() != null) {
					sendNightMode();
				}
				soundUtls.playSound(1);
			}
			
			@Override
			public void onClickRightCenter(RFLightPanelView panel) {
				if (getRightCenterDrawable() != null) {
					sendLayerMode();
				}
				 soundUtls.playSound(1);
			}
		});
	}		

	/**
	 * Maps curLayer to a control mode: 2 gives 9, 3 gives 10, anything else gives 8.
	 */
	final int getWCUiPage() {
		int ret = 8;
		switch (curLayer) {
		case 2:
			ret = 9;
			break;
			
		case 3:
			ret = 10;
			break;
		}
		
		return ret;
	}
	
	/**
	 * Cycles curLayer 1→2→3→1. Layer 3 loads the layer-2 cache into the panel. All layer values
	 * are written to lampInfo after the UI update, and on returning to layer 1 with the RGB bit
	 * set the panel RGB goes too. The send uses the uiPage just chosen.
	 */
	final void sendLayerMode() {
		curLayer++;
		if (curLayer == 4) {
			curLayer = 1;
		}
		if (curLayer == 1) {
			uiPage = 8;
			lightPanelView.setColourTempValue(localCold);
			lightPanelView.setColdLightValue(localColdLight);
			showAlertCenter(getString(R.string.rf_light_alert_mode1));
		} else if (curLayer == 2) {
			uiPage = 9;
			lightPanelView.setColourTempValue(localCold1);
			lightPanelView.setColdLightValue(localColdLight1);
			showAlertCenter(getString(R.string.rf_light_alert_mode2));
		} else {
			uiPage = 10;
			lightPanelView.setColourTempValue(localCold1);
			lightPanelView.setColdLightValue(localColdLight1);
			showAlertCenter(getString(R.string.rf_light_alert_mode_sync));
		}
		
		refreshExtraUI();
		refreshModeIcon();
	
		lightPanelView.refreshView();

		lampInfo.setLayerValues(getPageLayerMode(), localCold, localColdLight, localCold1, localColdLight1);
		if (curLayer == 1 && (pageType & SF_RGB_PAGE) == SF_RGB_PAGE) {
			lampInfo.setRGB(lightPanelView.getRgbValue());
			lampInfo.l = lightPanelView.getRGBLightValue();
		}
		
		sendCmd();
	}
	
	/**
	 * Sent with control mode 8 rather than uiPage.
	 */
	final void sendDaCmd () {
		lampInfo.setDAStatus(auxDrawable.isSelected());
		sendCmd(8);
	}
	
	/**
	 * lamp_type 4 and the layer pages 9 and 10 use layer night mode for curLayer; other cases use
	 * RGB night mode. On success the panel shows on, brightness 1, temperature 50 and no preset,
	 * and the caches of the affected layer or layers are set to the same values, so later layer
	 * switches show them.
	 */
	final void sendNightMode() {
		if (!lampInfo.power) {
			lightPanelView.setInnerProgressVisible(true);
		}

		boolean isTimeSend;
		if (lampInfo.lamp_type == 4 || uiPage == 9 || uiPage == 10) {
			lampInfo.setLayerNightMode(curLayer);
					
			isTimeSend = sendCmd();
		} else {
			lampInfo.setNightMode(lightPanelView.getRgbValue(), lightPanelView.getRGBLightValue(), isSingleLight());
			isTimeSend = sendCmd();
		}
	
		if (isTimeSend) {
			lightPanelView.setPowerStatus(true); 
			lightPanelView.setColdLightValue(1);
			lightPanelView.setColourTempValue(50);
			lightPanelView.setColourTempValueSelected(0);
			lightPanelView.refreshView();  
			if(uiPage == 10) {
				localCold = 50;
				localColdLight = 1;
				localCold1 = 50;
				localColdLight1 = 1;
			} else if (uiPage == 9) {
				localCold1 = 50;
				localColdLight1 = 1;
			} else {
				localCold = 50;
				localColdLight = 1;
			}
		}
	}
	
	final void sendColdValue(int cold, int level, boolean isUserAction) {
		sendColdValue(cold, level, isUserAction, true);
	}
	
	/**
	 * Non-user changes inside sendSpace are skipped, while user actions are always sent. On pages
	 * 9 and 10 values go through the layer cache; otherwise groups, remotes and lamp_type 3 also
	 * carry the panel's RGB and RGB brightness, and the layer-1 cache is updated.
	 */
	private void sendColdValue(int cold, int level, boolean isUserAction, boolean isLocal) {
		if (!isUserAction && AppTimerManager.appearInTime(sendSpace)) {
			return ;
		}

		if (uiPage == 9 || uiPage == 10) {
			storeLayerData(cold, level);
			lampInfo.setLayerValues(getPageLayerMode(), localCold, localColdLight, localCold1, localColdLight1);
		} else {
			if (!isSingleLight() || lampInfo.lamp_type == 3) {
				lampInfo.setRGB(lightPanelView.getRgbValue());		
				lampInfo.l = lightPanelView.getRGBLightValue();
			}
			
			lampInfo.cold = cold;
			lampInfo.action = level;
			
			localCold = cold;
			localColdLight = level;
		}
		
		lampInfo.modeId = wc_mode_id;
		sendCmd();
		refreshExtraUI();
	}
	
	/**
	 * lamp_type 3 carries the panel's colour temperature values along with RGB. modeId 7 goes with
	 * RGB, and the send uses the current uiPage.
	 */
	final void sendRgbValue(int rgb, int level, boolean isUserAction) {
		if (!isUserAction && AppTimerManager.appearInTime(sendSpace)) {
			return ;
		}

		if (lampInfo.lamp_type == 3) {
			lampInfo.cold = lightPanelView.getColourTempValue();
			lampInfo.action = lightPanelView.getColdLightValue();
		}
		
		lampInfo.setRGB(rgb);
		lampInfo.l = level;
		lampInfo.modeId = 7;
		sendCmd();
	}
	
	private boolean sendCmd() {
		return sendCmd(uiPage);
	}
	
	/**
	 * Order of checks: label group uses setLightState over mGroupHandles, gateway group uses
	 * ClRFGroupCtrl with groupId, remote uses ClRFLampRmtCtrl with rmtId and keyId, and a single
	 * light uses setLightState(handle). A non-zero result shows an error and returns false; zero
	 * opens the local-refresh window.
	 */
	private boolean sendCmd(int ctrl_mode) {
		int result = 0;
		lampInfo.ctrl_mode = ctrl_mode;
		if (isLabelGroupStyle()) {
			result = lampInfo.setLightState(mGroupHandles);
		} else {
			if (isLightGroupStyle()) {
				result = CLib.ClRFGroupCtrl(new RFGroupCtrlParam(handle, groupId, lampInfo));
			} else if (isLightRmtStyle()) {
				result = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
			} else {
				result = lampInfo.setLightState(handle);
			}
		}
		
		if (result != 0) {
			CLib.showRSErro(getBaseContext(), result);
		} else {
			controlClick();
		}

		Log.Activity.d("sendCmd  r=" + lampInfo.r + "  g=" + lampInfo.g + "  b=" + lampInfo.b + "  l=" + lampInfo.l + "  c=" + lampInfo.cold);
		return (result != 0) ? false : true;
	}

	/**
	 * Lookups replace lampInfo only when state is found. After a first success, a later failed
	 * lookup keeps the old state and the activity stays open.
	 */
	protected boolean initDevInfo() {
		if (isLabelGroupStyle()) {
			initSingleLightDevInfo(mGroupHandles[0]);
		} else if (isSingleLight()) {
			initSingleLightDevInfo(handle);
		} else {
			initMultiDevInfo();
		}
		
		if (lampInfo == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("RF light status info is null!!");
			finish();
		}
		
		return lampInfo != null;
	}
	
	/**
	 * Yields state only when the object is a Slave with rfdev set; dev_priv_data is cast to
	 * RFLightState.
	 */
	private void initSingleLightDevInfo(int _handle) {
		Obj obj = UserManager.getObjByHandle(_handle, isPhoneUser);
		if (obj != null) {
			devInfo = obj.dev_info;
			
			if (obj instanceof Slave) {
				slave = (Slave) obj;
				titleString = slave.getObjName();
				if (slave.rfdev != null) {
					lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
				}
            }
		}
	}
	
	/**
	 * devInfo is the gateway for handle. The first slave of the group or remote key stands in for
	 * all of them, both for state and for polling.
	 */
	private void initMultiDevInfo() {
		Slave slave;
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (isLightGroupStyle()) {
			slave = RFDevGwInfo.getFirstGroupSlave(handle, groupId);
		} else {
			slave = RFDevGwInfo.getFirstRmtSlave(handle, rmtId, keyId);
		}
		
		
		RFLightState lampState = RFLightDev.getLightState(slave);
        if (lampState != null) {
			lampInfo = lampState;
			globleLampInfo = lampInfo;
            mQueryHandle = slave.handle;
        } else {
            mQueryHandle = 0;
        }
		
		if (isLightGroupStyle() && devInfo != null) {
            RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(devInfo, (byte) groupId);
            if (groupInfo != null) {
            	titleString = groupInfo.name;
            }
		}
	}
	
	/**
	 * True from a successful send until refreshRunable runs.
	 */
	boolean isLocalRefreshEvent;
	
	/**
	 * Outside the window it redraws, and inside it only forced calls redraw. Otherwise the panel's
	 * colour temperature and brightness are copied into lampInfo, which keeps the user's latest
	 * values in place of polled ones.
	 */
	final void refresh(boolean isForce) {
		if (lampInfo == null) {
			return ;
		}
		
		if (!isLocalRefreshEvent) {
			refreshUI();
		} else {
			if (isForce) {
				refreshUI();
			} else {
				lampInfo.cold = lightPanelView.getColourTempValue();
				lampInfo.action = lightPanelView.getColdLightValue();
			}
		}
	}
	
	/**
	 * setPowerStatus comes first, and progress is hidden after the data refreshes for a
	 * switched-off light.
	 */
	private void refreshUI() {
		lightPanelView.setPowerStatus(lampInfo.power);
		refreshCurModeId(false);
		refreshViewData(false);
		refreshExtraUI();
		refreshModeIcon();
		refreshTitle();
		auxDrawable.setSelected(lampInfo.getDAStatus());
		if (!lampInfo.power) {
			lightPanelView.setInnerProgressVisible(false);
		}
		
		lightPanelView.refreshView();
	}
	
	/**
	 * Page-toggle icons are skipped; see initSubView and onClickSwitchPanel.
	 */
	final void refreshModeIcon() {
		lightPanelView.setLeftCenterDrawable(getLeftCenterDrawable());
		lightPanelView.setRightCenterDrawable(getRightCenterDrawable());
		
		Drawable rightDrawable = getRightModeDrawable();
		if (rightDrawable != rgbPageDrawable && rightDrawable != wcPageDrawable) {
			lightPanelView.setRightModeDrawable(rightDrawable);
		}
	}
	
	/**
	 * lamp_type 1 loads both colour sets on the first call. Later calls update only the active
	 * mode: static RGB updates RGB, any non-RGB mode updates colour temperature, and dynamic RGB
	 * updates neither. Types 2, 3 and 8 update their own values, type 4 goes through the layer
	 * caches, and other types leave the panel unchanged.
	 */
	private void refreshViewData(boolean isFirst) {
		switch (lampInfo.lamp_type) {
		case 1:
			if (isFirst) {
				lightPanelView.setColourTempValue(lampInfo.getCold());
				lightPanelView.setColdLightValue(lampInfo.getColdLight());
				
				lightPanelView.setRgbValue(lampInfo.getRGB());
				lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
			} else {	
				if (lampInfo.isStaticRGBMode()) { // 静态染色模式需要独立更新
					lightPanelView.setRgbValue(lampInfo.getRGB());
					lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
				} else if (!lampInfo.isRGBMode()) {
					lightPanelView.setColourTempValue(lampInfo.getCold());
					lightPanelView.setColdLightValue(lampInfo.getColdLight());
				}
			}
			
			break;
		case 2:
			lightPanelView.setColourTempValue(lampInfo.getCold());
			lightPanelView.setColdLightValue(lampInfo.getColdLight());
			break;
			
		case 3:
			lightPanelView.setColourTempValue(lampInfo.getCold());
			lightPanelView.setColdLightValue(lampInfo.getColdLight());
			
			lightPanelView.setRgbValue(lampInfo.getRGB());
			lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
			break;
	
		// curLayer follows the device's layer mode. An unknown mode is reset to 1 only on first
		// load; later it stays as is, and refreshLayer maps it to uiPage 10.
		case 4:		
			curLayer = lampInfo.getLayerMode();
			switch (lampInfo.getLayerMode()) {
			case 1:
				localCold = lampInfo.getCold();
				localColdLight = lampInfo.getColdLight();
				break;
				
			case 2:
				localCold1 = lampInfo.getLayerCold();
				localColdLight1 = lampInfo.getLayerColdLight();
				break;
				
			case 3:
				localCold = lampInfo.getCold();
				localColdLight = lampInfo.getColdLight();
				localCold1 = lampInfo.getLayerCold();
				localColdLight1 = lampInfo.getLayerColdLight();
				break;

			default:
				if (isFirst) {
					curLayer = 1;
				}
				break;
			}
			refreshLayer();
			
			break;
			
		case 8:
			lightPanelView.setRgbValue(lampInfo.getRGB());
			lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
			break;
		}
	}
	
	/**
	 * A preset is highlighted only when brightness is 100, read from l on page 9 and from action
	 * on pages 8 and 10; the RGB page is left alone. Example: wc_mode_id 10 on page 8 with action
	 * 100 and cold 100 gives order 4, the same bit that onClickLightMode reads.
	 */
	private void refreshExtraUI() {
		if (uiPage == 9) {
			if (lampInfo.l != 100) {
				lightPanelView.setColourTempValueSelected(0);
				return ;
			}
		} else if (uiPage == 8 || uiPage == 10) {
			if (lampInfo.action != 100) {
				lightPanelView.setColourTempValueSelected(0);
				return ;
			}
		} else {
			return ;
		}

		int order = 0;
		if (wc_mode_id == 11) {
			int cold = (uiPage == 9) ? localCold1 : lampInfo.cold;
			if (cold == 0) {
				order = 1;
			} 
		} else if (wc_mode_id == 9) {
			order = 2;
			if (uiPage == 9) {
				if (localCold1 != 50) {
					order = 0;
				}
			} else {
				if (lampInfo.cold != 50) {
					order = 0;
				}
			}
		} else if (wc_mode_id == 10) {
			order = 4;
			if (uiPage == 9) {
				if (localCold1 != 100) {
					order = 0;
				}
			} else {
				if (lampInfo.cold != 100) {
					order = 0;
				}
			}
		}
		
		lightPanelView.setColourTempValueSelected(order);
	}
	
	/**
	 * In a non-RGB mode the device modeId is copied (8 becomes 9). In RGB mode a preset is guessed
	 * only on first load: cold 0 gives 11, 100 gives 10, anything else 9. lamp_type 4 off layer 1
	 * reads b instead of cold.
	 */
	private void refreshCurModeId(boolean isFirst) {
		if (!lampInfo.isRGBMode()) {
			wc_mode_id = lampInfo.modeId;
			if (wc_mode_id == 8) {
				wc_mode_id = 9;
			}
		} else {
			if (isFirst) {
				int cold = lampInfo.cold;
				if (lampInfo.lamp_type == 4) {
					if (lampInfo.getLayerMode() == 1) {
						cold = lampInfo.cold;
					} else {
						cold = lampInfo.b;
					}
				}
				
				if (cold == 0) {
					wc_mode_id = 11;
				} else if (cold == 100) {
					wc_mode_id = 10;
				} else {
					wc_mode_id = 9;
				}
			}	
		}
	}
	
	/**
	 * Starts from layer-2 values with uiPage 10, then switches to layer 1 or 2 as needed. The
	 * panel is written only when curLayer equals the device's layer mode.
	 */
	private void refreshLayer() {
		int cold = lampInfo.getLayerCold();
		int lightValue = lampInfo.getLayerColdLight();
 		
		uiPage = 10;
		if (curLayer == 1) {
			cold = lampInfo.getCold();
			lightValue = lampInfo.getColdLight();
			uiPage = 8;
		} else if (curLayer == 2) {
			uiPage = 9;
		}	
		
		if (curLayer == lampInfo.getLayerMode()) {
			lightPanelView.setColourTempValue(cold);
			lightPanelView.setColdLightValue(lightValue);
		}
	}
	
	/**
	 * The sync layer (3) copies the same pair into both caches; other values store nothing.
	 */
	private void storeLayerData(int value, int level) {
		switch (getPageLayerMode()) {
		case 1:
			localCold = value;
			localColdLight = level;
			break;
			
		case 2:
			localCold1 = value;
			localColdLight1 = level;
			break;
			
		case 3:
			localCold = value;
			localColdLight = level;
			localCold1 = value;
			localColdLight1 = level;
			break;

		default:
			break;
		}
	}
	
	private int getPageLayerMode() {
		return curLayer;
	}
	
	/**
	 * Created with the activity, so it uses the main looper; both the refresh and the query
	 * runnables are posted to it.
	 */
	Handler delayRefreshHandler = new Handler();
	private Runnable refreshRunable;
	
	/**
	 * Each send restarts the window. Example: sends at 0 and 3000 ms give one redraw at 8000 ms.
	 */
	private void controlClick() {
		isLocalRefreshEvent = true;
		delayRefreshHandler.removeCallbacks(refreshRunable);
		delayRefreshHandler.postDelayed(refreshRunable, refreshDelaySpace);
	}
	
	private Toast centerToast;
	/**
	 * A single toast is reused, so quick layer changes update one message.
	 */
	public void showAlertCenter(CharSequence msg) {
		if (centerToast == null) {
			centerToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
			centerToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			centerToast.setText(msg);
		}
		
		centerToast.show();
	}
	
	/**
	 * Events with no handle or no object are ignored, and for groups and remotes only events for
	 * the gateway or the polled slave pass. Results 1, 2, 3 and 11 reload state; 4 also redraws,
	 * but only outside the local window.
	 */
	@Override
	protected void CallbackHandler(int result, int data1, int data2) {
		super.CallbackHandler(result, data1, data2);
		
		if (handle == 0 || data1 == 0) {
			return ;
		}
		
		if (!isSingleLight() && data1 != handle && data1 != mQueryHandle) {
			return ;
		}

		switch (result) {
		case 1:
		case 2:
		case 3:
		case 11:
			initDevInfo();
			checkStatus(result, data1, devInfo);
			break;

		case 4:
			if (!isLocalRefreshEvent && initDevInfo()) {
				refresh(false);
			}
			checkStatus(result, data1, devInfo);
			break;
		
		default:
			
			break;		
		}
	}
	
	/**
	 * Only single lights get the more menu; it is built on the first tap and reused after that.
	 */
	protected void initMoreMenu() {
		if(isSingleLight()){
			addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					
					if (mMenu == null) {
						mMenu = new PopMenu(RFLightControlActivity.this);
						mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
						
						mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
							
							@Override
							public void onItemClick(String item) {
								if (getString(R.string.dev_info_title).equals(item)) {
									if (slave != null) {
										UIHelper.showSlaveInfoPage(RFLightControlActivity.this, slave);
									}
								} 
							}
						});
					}
	
					mMenu.show(v);
				}
			});
		}
	}
	
	/**
	 * Icon for the aux toggle whose alpha depends on the selection, drawn larger than its bounds.
	 */
	private class AuxDrawable extends BitmapDrawable {
		private final int SELECTED_ALHPA = 154;
		private boolean isSelected;
		
		public AuxDrawable(Resources res, Bitmap bitmap) {
			super(res, bitmap);
		}
		
		@Override
		public void setBounds(int left, int top, int right, int bottom) {
			// Each side grows by 20% of the height. Example: height 100 gives delta 20, so the
			// drawable is 140 tall.
			float ratio = 0.4f;
			int height = bottom - top;
			
			// 四边按高度统一外扩
			int delta = (int) ((height * ratio) * 0.5f);
			
			super.setBounds(left - delta, top - delta, right + delta, bottom + delta);
		}
		
		@Override
		public void setAlpha(int alpha) {
			// When not selected, the fixed alpha 154 replaces the one requested.
			alpha = isSelected ? alpha : SELECTED_ALHPA;
			super.setAlpha(alpha);
		}
		
		public boolean isSelected() {
			return isSelected;
		}
		
		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
		
		public void opposedSelected() {
			this.isSelected = !this.isSelected;
		}
	}

	private boolean isLabelGroupStyle() {
		return !MyUtils.isArrayEmpty(mGroupHandles);
	}
	
	private boolean isLightGroupStyle() {
		return groupId != 0;
	}
	
	private boolean isLightRmtStyle() {
		return rmtId != 0;
	}
	
	/**
	 * Not used for remote or label-group styles. The name comes from the gateway group or the
	 * slave, and goes to the title bar or to the tab title.
	 */
	protected void refreshTitle() {
		if (isLightRmtStyle() || isLabelGroupStyle()) {
			return;
		}
		
		String groupName;
		if (isLightGroupStyle()) {
			groupName = RFLightTabActivity.getRFGWGroupName(this, (byte) groupId, devInfo);
		} else {
			groupName = RFLightTabActivity.getRFLightName(this, slave);
		}
		
		if (showTitle) {
			// 顶部标题显示
			setTitle(groupName);
		} else {
			// tab页面标题显示
			RFLightTabActivity.setLigthTabTitle(groupName);
		}
	}

}
