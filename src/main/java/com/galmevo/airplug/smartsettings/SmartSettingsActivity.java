/*
 * Builds the settings list for one device. The activity reads a handle, a serial number and a
 * UIType ordinal from the launching intent's extras. On every onStart it rebuilds one shared list
 * of SmartSettingsItem rows: first the rows chosen by the UI type, then the common info and update
 * rows. It then hands that list to a SmartSettingAdapter on the ListView. Door-sensor and lock
 * types also add a tips header and create a CommRingHelper; while that helper exists, the hardware
 * volume keys change notification and music volume and rebuild the list, and the helper's player
 * is released in onPause. Most row listeners only show a toast, and a few call CLib or open other
 * pages.
 */
package com.galmevo.airplug.smartsettings;

import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EPlug;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.RingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备智能设置界面
 */
@Deprecated
public class SmartSettingsActivity extends BaseActivity {
    
    /* 窗体组件 */
    private TextView mTxtTips = null;
    /**
     * List that holds the optional tips header and the adapter. It is looked up in initSubView and
     * used by initListHeaderTips and notifyDataChange.
     */
    private ListView mLvSettings = null;
    /**
     * Content container. Only the LED light type recolors it, giving that screen a dark
     * background.
     */
    private LinearLayout mLlContent = null;
    
    /* 队列数据相关 */
    private SmartSettingAdapter mAdapter = null;
    
    /* 设备信息 */
	private UIType mUiType = null;					// 设备种类
	/**
	 * Device handle taken from the "handle" extra. It is used to look up DevInfo through
	 * MyUtils.getDevByHandle and as the target of CLib and UIHelper calls.
	 */
	int mHandle = 0; 								// 设备句柄
	/**
	 * Serial number taken from the "sn" extra. In this class it only selects which ring item the
	 * ring helper returns.
	 */
	private long mSn = 0; 							// 设备sn
	/**
	 * Written by initLedeLightItems on each rebuild. The LED reboot listener reads this field when
	 * clicked, so it sees the instance stored by the latest rebuild.
	 */
	DevInfo devInfo = null;							// 设备信息
	
	// 门窗锁环境变量
    private boolean mIsAlarmSet = false; // 是否设定了断网布防
    /**
     * Stays null until a magnetic or lock rebuild creates it, and then lasts for the life of the
     * activity. Whether it is null decides if onKeyDown handles the volume keys itself.
     */
    private CommRingHelper mRingHelper = null; // 铃声辅助类
    /**
     * Ring chosen for this device's serial number. If its uri is empty, the alarm voice row shows
     * the system-default label instead of its name.
     */
    private RingItem mRingItem = null; // 铃声信息
    /**
     * Music stream volume, captured once when the ring helper is first created.
     */
    private int volM = 0; // 媒体音量
    
    /**
     * One list instance shared with the adapter. initListData clears and refills it, and the
     * adapter is built once around it, so it must never be replaced by a new list.
     */
    private List<SmartSettingsItem> mDataSouce = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class runs first. Only after it does does getExtraData decide whether this
        // screen can be shown.
        super.onCreate(savedInstanceState);
        
        // When the extras are missing or the type ordinal is out of range, mUiType stays null and
        // the activity finishes without setting a layout or title.
        if ( !getExtraData() ) {
        	// 有错误发生直接关闭窗口
        	finish();
        }
        else {
        	// The layout provides the list and content views that initSubView looks up by id.
        	setContentView(R.layout.activity_smart_settings);
        	setTitleVisibility(true);
        	setTitle("智能设置");
        	setBackButtonVisibility(true);
        }
    }
    
    @Override
    protected void initSubView() {
    	super.initSubView();
    	// Both views are fetched through subFindViewById. mLvSettings must be set before refreshUI
    	// adds a header or an adapter.
    	mLvSettings = (ListView) subFindViewById(R.id.lv_smart_settings);
    	mLlContent = (LinearLayout) subFindViewById(R.id.ll_smart_setting_content);
    }
    
    @Override
    protected void onStart() {
        // Rebuilding on each onStart means that returning from a sub-page, such as device info or
        // Wi-Fi reset, redraws the rows from the current device state.
        super.onStart();
        refreshUI();
    }
    // 接收从父界面传递过来的数据，获取设备句柄和sn
    private boolean getExtraData() {
    	// Null extras make the method return false, so the caller finishes the activity.
    	Bundle b = getIntent().getExtras();
    	if ( b != null ) {
    		// Bundle.getInt and getLong return 0 for a missing key, so an absent handle or sn
    		// quietly becomes 0.
    		mHandle = b.getInt("handle");
    		mSn = b.getLong("sn");
    		
    		// A missing "type" key also reads as 0 and is accepted as SMART_EPLUG.
    		int type = b.getInt("type");
    		// The ordinal must be in [0, SMART_MAX). For example, 7 maps to SMART_AIRPLUG. The
    		// value 9 (SMART_MAX itself) and -1 are both rejected.
    		if ( 0 <= type && type < UIType.SMART_MAX.ordinal() ) {
    			mUiType = UIType.values()[type];
    			return true;
    		}
    	}
    	
		return false;
    }
    
    @Override
    protected void onPause() {
    	// Runs on every pause, not only when leaving the screen, so any ring being played stops as
    	// soon as the activity leaves the foreground.
    	super.onPause();
    	
    	// Only the magnetic and lock types ever create the helper. For other types there is
    	// nothing to release.
    	if ( mRingHelper != null ) {
    		// 退出时记得释放声音
    		mRingHelper.releaseMediaPlay();
    	}
    }
    /**
     *  物理按键调节音量
     *    门窗锁环境需要先进行实例化，否则会出现空指针异常
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Starts as true so that handled volume keys are consumed, and the system's own volume
    	// handling does not also run for them.
    	boolean handled = true;
    	
    	// Without a ring helper, every key, volume keys included, goes to the default handling.
    	if ( mRingHelper == null ) {
    		handled = super.onKeyDown(keyCode, event);
    	}
    	else {
	    	switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				// 提高通知和媒体音量
				mRingHelper.addVolume(AudioManager.STREAM_NOTIFICATION, 1);
				// Notification and music volume each move by one step together. The following
				// refreshUI rebuilds the alarm voice row so it shows the new notification volume
				// against its maximum.
				mRingHelper.addVolume(AudioManager.STREAM_MUSIC, 1);
				
				// 更新铃声信息
				refreshUI();
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				// 降低通知和媒体音量
				mRingHelper.subVolume(AudioManager.STREAM_NOTIFICATION, 1);
				// Mirrors the volume-up case: both streams drop by one step, and the list is
				// rebuilt.
				mRingHelper.subVolume(AudioManager.STREAM_MUSIC, 1);
				
				refreshUI();
				break;
				
			default:
				// Keys other than volume up and down fall through to the base class, and its
				// result is returned.
				handled = super.onKeyDown(keyCode, event);
				break;
			}
    	}
    	
    	return handled;
    }
    
    /**
     * The order matters. The list must be filled before notifyDataChange, because on the first
     * call the adapter is created around that list.
     */
    private void refreshUI() {
    	// 1.init data
    	initListData();
    	
    	// 2.notifyDataSet
    	notifyDataChange();
    }
    // 铃声辅助类为空时，按设备sn实例化铃声参数
    private void initRingHelper() {
		// Creates the helper only once, so later rebuilds and key presses reuse the same helper,
		// ring item and captured music volume.
		if ( mRingHelper == null ) {
			mRingHelper = CommRingHelper.getHelper(this);
			// Both the ring item and the music volume are read while the helper is being created,
			// and are not read again on later rebuilds.
			mRingItem = mRingHelper.getRingItemBySn(mSn);
			volM = mRingHelper.getVolume(AudioManager.STREAM_MUSIC);
		}
	}
    // 根据UI的类型初始化数据，然后将信息放到条目中
    private void initListData() {
    	// The list is created once and cleared on each refresh, so the adapter created around it
    	// sees the rebuilt items when it is notified.
    	if ( mDataSouce == null ) {
    		mDataSouce = new ArrayList<SmartSettingsItem>();
    	} else {
    		mDataSouce.clear();
    	}
    	// Each case adds only the rows specific to its type. SMART_SECURITY has no case and falls
    	// to default, so it gets only the common rows added after the switch.
    	switch (mUiType) {
		case SMART_EPLUG:
			initEPlugItems();
			break;
			
		case SMART_CURTAIN:
			initCurtainItems();
			break;
			
		case SMART_MAGNETIC:
			// Both the magnetic and lock cases add the header and create the ring helper before
			// building items. Their builders read mRingItem.uri and mRingHelper, which must not be
			// null at that point.
			initListHeaderTips();
			initRingHelper();
			initMagneticItems();
			break;
			
		case SMART_LOCK:
			initListHeaderTips();
			initRingHelper();
			initDoorLockItems();
			break;
		case SMART_LEDELIGHT:
			// The LED light type switches to a dark background. Its rows and common rows use a
			// matching color palette through setColorItem.
			mLlContent.setBackgroundColor(getResources().getColor(R.color.black_90));
			initLedeLightItems();
			break;
		case SAMRT_SCENE:
			// The constant is spelled SAMRT_SCENE in the enum, and this case must use that exact
			// name.
			initSceneItems();
			break;
		case SMART_GATEWAY:
			initGatewayItems();
			break;
        case SMART_AIRPLUG:
            initAirplugItems();
            break;

		default:
			break;
		}
    	
    	// 通用条目
    	initCommItems();
    }
    
    /**
     * The header TextView is built once. On later rebuilds it is removed and added again, so the
     * list never holds two copies of it.
     */
    private void initListHeaderTips() {
		if ( mTxtTips == null ) {
			int color = getResources().getColor(R.color.background_grayer);
			
			mTxtTips = new TextView(this);
			mTxtTips.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			// setPadding is in pixels and setTextSize(float) is in scaled pixels, so the spacing
			// and text size scale differently across screen densities.
			mTxtTips.setPadding(16, 20, 0, 10);
			mTxtTips.setVisibility(View.VISIBLE);
			mTxtTips.setLineSpacing(0f, 1.5f);
			mTxtTips.setSingleLine(false);
			mTxtTips.setBackgroundColor(getResources().getColor(R.color.transparent));
			mTxtTips.setText(getString(R.string.magnet_auto_guard_des));
			mTxtTips.setTextColor(color);
			mTxtTips.setTextSize(12f);
		}else { 
			mLvSettings.removeHeaderView(mTxtTips);
		}
		mLvSettings.addHeaderView(mTxtTips);
	}
    
    private void notifyDataChange() {
    	// The first call creates the adapter and attaches it. Later calls only notify it, relying
    	// on mDataSouce being the same list instance the adapter was given.
    	if ( mAdapter != null ) {
    		// 数据发生变化，刷新界面
    		mAdapter.notifyDataSetChanged();
    	} else {
    		mAdapter = new SmartSettingAdapter(this, mDataSouce);
			mLvSettings.setAdapter(mAdapter);
    	}
    }
    
    private void initEPlugItems() {
		// When the device or its plug data is missing, the method shows an offline toast,
		// finishes, and adds no plug rows.
		DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
    	if ( dev == null || dev.eplug == null ) {
    		AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
    		finish();
    		return;
    	}
    	
    	EPlug eplug = dev.eplug;
    	SmartSettingsItem<String> item = null;
    	
    	// 1.添加定时条目
    	item = SmartSettingsItem.buildRightMoreItem(getString(R.string.lede_panel_timer), 
    			null, null, new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "定时");
					}
				});
    	// Gives the timer row a group heading, so it starts the device-control group.
    	item.setTitleMsg("设备控制", null, true, false, null);
    	mDataSouce.add(item);
    	
    	// 2.添加指示灯条目
    	List<SmartSettingsItem> extraItems = new ArrayList<SmartSettingsItem>();
		// The child rows come from led_onoff: the off child is selected when it is 0 and the on
		// child when it is 1. Any other value selects neither child, while the hint below falls
		// back to the off label.
		extraItems.add(SmartSettingsItem.buildExtensibleChild(
				getString(R.string.v3_led_mode_off), 
				getString(R.string.v3_led_mode_off_desc), eplug.led_onoff == 0));
		extraItems.add(SmartSettingsItem.buildExtensibleChild(
				getString(R.string.v3_led_mode_on), 
				getString(R.string.v3_led_mode_on_desc), eplug.led_onoff == 1));
		
		// For example, led_onoff 1 gives the on label as the collapsed hint, and 0 or any other
		// value gives the off label.
		String hintStr = getString(R.string.v3_led_mode_off);
		if (eplug.led_onoff == 1) {
			hintStr = getString(R.string.v3_led_mode_on);
		}
		
		item = SmartSettingsItem.buildExtensibleItem(getString(R.string.v3_led_mode_ctl),
				null, hintStr, false, extraItems, 
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "指示灯控制:" + oldValue + "," + newValue);
						// The chosen child label is compared with the on string. A match sends 1
						// to the device, and anything else sends 0.
						int val = getString(R.string.v3_led_mode_on).equals(newValue) ? 1 : 0;
						int ret = CLib.ClEbCtrlLedPower(mHandle, (byte) val);
						// A nonzero return from the CLib call is treated as an error code and
						// shown through CLib.showRSErro.
						if (ret != 0) {
							CLib.showRSErro(SmartSettingsActivity.this.getBaseContext(), ret);
						}
					}
				});
		// Marks the end of the device-control group that the timer row opened.
		item.setLastItem(true);
		mDataSouce.add(item);
		
		// 3.峰谷电
		item = SmartSettingsItem.buildRightMoreItem("峰谷电", null, null, 
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "峰谷电");
					}
				});
		// Starts the parameter-adjust group with the peak/valley row. The reboot row below closes
		// that group.
		item.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
		mDataSouce.add(item);
		
		// 4.重启条目
				item = SmartSettingsItem.buildRightNoneItem(
						getString(R.string.sys_dev_reroot), null, null, 
						new SmartSettingsItem.OnSelectedListener<String>() {
							@Override
							public void onSelected(View view, String oldValue, String newValue) {
								AlertToast.showAlert(SmartSettingsActivity.this, "远程重启");
								
								// dev is the object captured when the rows were built. Its
								// is_online flag is checked at click time, and the reboot dialog
								// opens only when the device is online.
								if (dev != null && dev.is_online) {
									CustomSlidDialog.msgDevRebootDialog(SmartSettingsActivity.this, dev.handle, 
	                     		 			MyUtils.formatSnShow(dev.sn)).show();
								}else {
									AlertToast.showAlert(SmartSettingsActivity.this,getString(R.string.sys_dev_offline));
								}
							}
						});
				item.setLastItem(true);
		mDataSouce.add(item);
    }
    
    /**
     * The curtain rows use fixed values and do no device lookup. The closing curtain mode is
     * preselected both as a child and as the hint.
     */
    private void initCurtainItems() {
    	SmartSettingsItem<String> item = null;
    	// 1.定时
    	item = SmartSettingsItem.buildRightMoreItem("定时", null, null, 
    			new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "定时");
					}
				});
    	item.setTitleMsg("设备控制", null, true, false, null);
    	mDataSouce.add(item);
    	
    	// 2.卷闭帘
    	List<SmartSettingsItem> extraItems = new ArrayList<SmartSettingsItem>();
		extraItems.add(SmartSettingsItem.buildExtensibleChild("卷帘", null, false));
		extraItems.add(SmartSettingsItem.buildExtensibleChild("闭合帘", null, true));
		item = SmartSettingsItem.buildExtensibleItem("开合方式", null, "闭合帘", true, extraItems, 
				new SmartSettingsItem.OnSelectedListener<String>() {
					
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "开合方式:" + oldValue + "," + newValue);
					}
				});
		item.setLastItem(true);
		mDataSouce.add(item);
		
    }
    
    private void initMagneticItems() {
    	SmartSettingsItem<Boolean> ssItem = null;
    	// Set to true on each magnetic rebuild. The lock builder does the same.
    	mIsAlarmSet = true;
    	// 1.智能控制(接入Wi-Fi撤防)
		ssItem = SmartSettingsItem.buildSingleChoiceItem("接入Wi-Fi撤防", "8:00~24:00,手机连接同一Wi-Fi网络解除布防", true, 
				new SmartSettingsItem.OnSelectedListener<Boolean>() {
					@Override
					public void onSelected(View view, Boolean oldValue, Boolean newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "接入Wi-Fi撤防:" + newValue);
					}
				});
		ssItem.setTitleMsg("智能控制", null, true, false, null);
		mDataSouce.add(ssItem);
		
		// 2.断开wifi布防(智能布防)
		ssItem = SmartSettingsItem.buildSingleChoiceItem("断开Wi-Fi布防", "断开同一Wi-Fi链接1分钟后自动布防", true, 
				new SmartSettingsItem.OnSelectedListener<Boolean>() {
					@Override
					public void onSelected(View view, Boolean oldValue, Boolean newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "断开Wi-Fi布防:" + newValue);
					}
				});
		ssItem.setLastItem(true);
		mDataSouce.add(ssItem);
		
		// 3.定时
		SmartSettingsItem<String> sItem = SmartSettingsItem.buildRightMoreItem("定时", null, null, new SmartSettingsItem.OnSelectedListener<String>() {

			@Override
			public void onSelected(View view, String oldValue, String newValue) {
				AlertToast.showAlert(SmartSettingsActivity.this, "定时");
			}
		});
		sItem.setTitleMsg("设备控制", null, true, false, null);
		mDataSouce.add(sItem);
		
		// 4. 智能布防提示音
		String ringName = getResources().getString(R.string.magnet_system_default);
		if (!TextUtils.isEmpty(mRingItem.uri)) {
			ringName = mRingItem.name;
		}
		// The alarm voice row takes the current notification volume and its maximum. Volume key
		// presses rebuild this row, so it follows those changes.
		int maxVolm = mRingHelper.getMaxVolume(AudioManager.STREAM_NOTIFICATION);
		SmartSettingsItem<Integer> totalItem = SmartSettingsItem.buildAlarmVoiceItem(ringName, mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION), 
				maxVolm, new SmartSettingsItem.OnSelectedListener<Integer>() {
					@Override
					public void onSelected(View view, Integer oldValue, Integer newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "报警声音:" + oldValue + "," + newValue);
					}
				});
		mDataSouce.add(totalItem);
    }
    
    /**
     * Builds the same two Wi-Fi arming switches as the magnetic type, then adds push, door-ajar
     * and remote-management rows before the alarm voice row.
     */
    private void initDoorLockItems() {
    	SmartSettingsItem<Boolean> ssItem = null;
    	mIsAlarmSet = true;
    	// 1.智能控制(接入Wi-Fi撤防)
		ssItem = SmartSettingsItem.buildSingleChoiceItem("接入Wi-Fi撤防", "8:00~24:00,手机连接同一Wi-Fi网络解除布防", true, 
				new SmartSettingsItem.OnSelectedListener<Boolean>() {
					@Override
					public void onSelected(View view, Boolean oldValue, Boolean newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "接入Wi-Fi撤防:" + newValue);
					}
				});
		ssItem.setTitleMsg("智能控制", null, true, false, null);
		mDataSouce.add(ssItem);
		
		// 2.断开wifi布防(智能布防)
		ssItem = SmartSettingsItem.buildSingleChoiceItem("断开Wi-Fi布防", "断开同一Wi-Fi链接1分钟后自动布防", true, 
				new SmartSettingsItem.OnSelectedListener<Boolean>() {
					
					@Override
					public void onSelected(View view, Boolean oldValue, Boolean newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "断开Wi-Fi布防:" + newValue);
					}
					
				});
		ssItem.setLastItem(true);
		mDataSouce.add(ssItem);
		
		// 3.推送报警提醒
		ssItem = SmartSettingsItem.buildSingleChoiceItem("推送报警提醒", null, false, 
				new SmartSettingsItem.OnSelectedListener<Boolean>() {
					
					@Override
					public void onSelected(View view, Boolean oldValue, Boolean newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "推送报警提醒:" + newValue);
					}
				});
		ssItem.setTitleMsg("消息推送", null, true, false, null);
		mDataSouce.add(ssItem);
		
		// 4.门未关好报警提醒 + 多久未关门报警设置
		SmartSettingsItem<String> extraItem = SmartSettingsItem.buildExtensibleSwitchChild("多久未关门报警", null, "20分钟", 
				new SmartSettingsItem.OnSelectedListener<String>() {
					
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "多久未关门报警");
					}
				});
		List<SmartSettingsItem> extraItems = new ArrayList<SmartSettingsItem>();
		extraItems.add(extraItem);
		
		// The door-ajar switch starts checked and holds the delay child, and it closes the
		// push-message group.
		ssItem = SmartSettingsItem.buildExtensibleSwitchItem("门未关好报警提醒", null, true, extraItems, 
				new SmartSettingsItem.OnSelectedListener<Boolean>() {
					
					@Override
					public void onSelected(View view, Boolean oldValue, Boolean newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "门未关好报警提醒:" + newValue);
					}
				});
		ssItem.setLastItem(true);
		mDataSouce.add(ssItem);
		
		// 5.遥控器管理
		SmartSettingsItem<String> tempSets = SmartSettingsItem.buildRightMoreItem("遥控器管理", null, null, 
				new SmartSettingsItem.OnSelectedListener<String>() {
					
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "遥控器管理");
					}
				});
		tempSets.setTitleMsg("设备控制", null, true, false, null);
		mDataSouce.add(tempSets);
		
		// 6. 智能布防提示音
		String ringName = getResources().getString(R.string.magnet_system_default);
		if (!TextUtils.isEmpty(mRingItem.uri)) {
			ringName = mRingItem.name;
		}
		int maxVolm = mRingHelper.getMaxVolume(AudioManager.STREAM_NOTIFICATION);
		SmartSettingsItem<Integer> totalItem = SmartSettingsItem.buildAlarmVoiceItem(ringName, mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION), 
				maxVolm, new SmartSettingsItem.OnSelectedListener<Integer>() {
					@Override
					public void onSelected(View view, Integer oldValue, Integer newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "报警声音：" + oldValue + "," + newValue);
					}
				});
		mDataSouce.add(totalItem);
    }
    
    private void initLedeLightItems() {
    	SmartSettingsItem<String> item = null;
    	
    	// Stores the lookup in the devInfo field rather than a local, so the reboot listener below
    	// reads the field when clicked.
    	devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
    	if (devInfo == null) {
    		AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
    		finish();
    		return;
    	}
    	
    	// 1.添加定时条目
    	item = SmartSettingsItem.buildRightMoreItem(getString(R.string.lede_panel_timer), 
    			null, null, new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "定时");
					}
				});
    	// Heading for the LED device-control group. It passes true as the fourth argument, unlike
    	// most headings in this class.
    	item.setTitleMsg("设备控制", null, true, true, null);
    	// Applies the dark palette used on the black background. Each LED row and each common row
    	// on this screen repeats the same eight color resources.
    	item.setColorItem(R.color.setting_item_bg, R.color.setting_item_bg_pre, R.color.white, R.color.white_30, R.color.white_30, 
    			R.color.white_30, R.color.white_30, R.color.black_95);
    	mDataSouce.add(item);
    	
    	//2. 重置网络
    	item = SmartSettingsItem.buildRightNoneItem(getString(R.string.dev_reset_wifi), 
    			null, null, new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "重置链接");
						// Opens the Wi-Fi reset page for this handle after the toast.
						UIHelper.showResetDevWifiPage(SmartSettingsActivity.this, mHandle);
					}
				});
    	item.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
    	item.setColorItem(R.color.setting_item_bg, R.color.setting_item_bg_pre, R.color.white, R.color.white_30, R.color.white_30, 
    			R.color.white_30, R.color.white_30, R.color.black_95);
    	mDataSouce.add(item);
    	
    	//3. 重启条目
		item = SmartSettingsItem.buildRightNoneItem(
				getString(R.string.sys_dev_reroot), null, null, 
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "远程重启");
						
						// Checks the devInfo field at click time. An online device gets the reboot
						// dialog with its formatted serial, and otherwise the offline toast is
						// shown.
						if (devInfo != null && devInfo.is_online) {
							CustomSlidDialog.msgDevRebootDialog(SmartSettingsActivity.this, devInfo.handle, 
                     		 			MyUtils.formatSnShow(devInfo.sn)).show();
						}else {
							AlertToast.showAlert(SmartSettingsActivity.this, getString(R.string.sys_dev_offline));
						}
					}
				});
		item.setColorItem(R.color.setting_item_bg, R.color.setting_item_bg_pre, R.color.white, R.color.white_30, R.color.white_30, 
    			R.color.white_30, R.color.white_30, R.color.black_95);
		mDataSouce.add(item);
		
		//4. 恢复出厂
		item = SmartSettingsItem.buildRightNoneItem("恢复出厂", null, null, new SmartSettingsItem.OnSelectedListener<String>() {
			@Override
			public void onSelected(View view, String oldValue, String newValue) {
				AlertToast.showAlert(SmartSettingsActivity.this, "恢复出厂");
			}
		});
		item.setColorItem(R.color.setting_item_bg, R.color.setting_item_bg_pre, R.color.white, R.color.white_30, R.color.white_30, 
    			R.color.white_30, R.color.white_30, R.color.black_95);
		// Factory reset is the last row of the parameter-adjust group.
		item.setLastItem(true);
		mDataSouce.add(item);
    }

    /**
     * 智能情景设置条目初始化
     */
    private void initSceneItems(){
        // The scene rows use fixed labels and only show toasts. Each of the two rows carries its
        // own group heading.
        SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
                "编辑按钮", null, null, new SmartSettingsItem.OnSelectedListener<String>() {

            @Override
            public void onSelected(View view, String oldValue,
                                   String newValue) {
                AlertToast.showAlert(SmartSettingsActivity.this, "编辑按钮");
            }

        });
        item.setTitleMsg("设备控制", null, true, true, null);
        mDataSouce.add(item);

        item = SmartSettingsItem.buildRightNoneItem(
                "远程重启", null, null, new SmartSettingsItem.OnSelectedListener<String>() {

            @Override
            public void onSelected(View view, String oldValue,
                                   String newValue) {
                AlertToast.showAlert(SmartSettingsActivity.this, "远程重启");
            }

        });
        item.setTitleMsg("参数矫正", null, true, true, null);
        mDataSouce.add(item);
       
    }

    /**
     * 网关设置条目初始化
     */
    private void initGatewayItems(){
        // The gateway rows are built from fixed values only: one switch and five navigation or
        // action rows in three groups.
        SmartSettingsItem<Boolean> ssItem = null;

        //1.智能安防
        ssItem = SmartSettingsItem.buildSingleChoiceItem("智能安防", null, true,
        new SmartSettingsItem.OnSelectedListener<Boolean>() {

            @Override
            public void onSelected(View view, Boolean oldValue, Boolean newValue) {
                AlertToast.showAlert(SmartSettingsActivity.this, "智能安防:" + newValue);
             }
         });
        ssItem.setTitleMsg("智能控制", null, true, false, null);
        mDataSouce.add(ssItem);

        //2.报警设置

        SmartSettingsItem<String>  item = SmartSettingsItem.buildRightMoreItem(
        "报警设置", null, null, new SmartSettingsItem.OnSelectedListener<String>() {

           @Override
           public void onSelected(View view, String oldValue,
                                  String newValue) {
              AlertToast.showAlert(SmartSettingsActivity.this, "报警设置");

          }

       });
        // Closes the smart-control group that the security switch opened.
        item.setLastItem(true);
        mDataSouce.add(item);

        //3.Wi-Fi管理
        item = SmartSettingsItem.buildRightMoreItem(
        "Wi-Fi管理", null, null, new SmartSettingsItem.OnSelectedListener<String>() {

           @Override
           public void onSelected(View view, String oldValue,
                                  String newValue) {

              AlertToast.showAlert(SmartSettingsActivity.this, "Wi-Fi管理");
          }

      });
        // The Wi-Fi management row opens the device-control group. The clear-sub-device row closes
        // it.
        item.setTitleMsg("设备控制", null, true, false, null);
        mDataSouce.add(item);

        //4.兼容级别
        item  =  SmartSettingsItem.buildRightMoreItem(
        "兼容级别", null, null, new SmartSettingsItem.OnSelectedListener<String>() {

          @Override
          public void onSelected(View view, String oldValue,
                                 String newValue) {

              AlertToast.showAlert(SmartSettingsActivity.this, "兼容级别");
          }
      });
        mDataSouce.add(item);

        //5.清除子设备
        item = SmartSettingsItem.buildRightMoreItem(
        "清除子设备", null, null, new SmartSettingsItem.OnSelectedListener<String>() {

           @Override
           public void onSelected(View view, String oldValue,
                                  String newValue) {
              AlertToast.showAlert(SmartSettingsActivity.this, "清除子设备");
          }
      });
        item.setLastItem(true);
        mDataSouce.add(item);


        //6.远程重启
        item = SmartSettingsItem.buildRightNoneItem(
        "远程重启", null, null, new SmartSettingsItem.OnSelectedListener<String>() {

           @Override
           public void onSelected(View view, String oldValue,
                                  String newValue) {
              AlertToast.showAlert(SmartSettingsActivity.this, "远程重启");
          }
      });
        item.setTitleMsg("参数矫正", null, true, true, null);
        mDataSouce.add(item);
       
    }
    
    private void initAirplugItems() {
    	// For the air plug a failed lookup finishes the activity without an offline toast, unlike
    	// the plug and LED builders.
    	DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
    	if ( dev == null || dev.airPlug == null ) {
    		finish();
    		return;
    	}
    	
    	AirPlug airPlug = dev.airPlug;
        SmartSettingsItem<Boolean> ssItem = null;
        //1.智能开机
        ssItem = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.v3_smart_open), 
        		null, airPlug.smart_on_enable, new SmartSettingsItem.OnSelectedListener<Boolean>() {
            @Override
            public void onSelected(View view, Boolean oldValue,
                                   Boolean newValue) {
                AlertToast.showAlert(SmartSettingsActivity.this, "智能开机:" + newValue);
            }
        });
		// The heading also carries a detail link and its own listener, which is typed Void because
		// it passes no values.
		ssItem.setTitleMsg("智能控制", "点击了解详情", true, false, new SmartSettingsItem.OnSelectedListener<Void>() {

			@Override
			public void onSelected(View view, Void oldValue, Void newValue) {
				AlertToast.showAlert(SmartSettingsActivity.this, "点击了解详情");
			}
		});
		mDataSouce.add(ssItem);
		
	   //2.智能恒温
		AcTempCtrl tempCtrl = airPlug.tempCtrl;
       // The constant-temperature row is added only when tempCtrl is present.
       if(tempCtrl != null){
           //只有该空调拥有智能恒温
           ssItem = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.smart_tempe), null, tempCtrl.enable, new SmartSettingsItem.OnSelectedListener<Boolean>() {
               @Override
               public void onSelected(View view, Boolean oldValue, Boolean newValue) {
                   AlertToast.showAlert(SmartSettingsActivity.this, "智能恒温:" + newValue);
               }
           });
           mDataSouce.add(ssItem);
       }
		
//			3.智能睡眠
		ssItem = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.v3_smart_sleep), 
				null, airPlug.smart_sleep_enable, new SmartSettingsItem.OnSelectedListener<Boolean>() {

					@Override
					public void onSelected(View view, Boolean oldValue, Boolean newValue) {
						
						AlertToast.showAlert(SmartSettingsActivity.this, "智能睡眠:" + newValue);
					}
				});
		mDataSouce.add(ssItem);
		
//			4.温度曲线
       AcTempCurve[] tempCurve = airPlug.tempCurve;
       // The temperature curve row appears only when at least one curve exists. Only the first
       // curve's enable flag is shown.
       if(tempCurve != null && tempCurve.length > 0){
           ssItem = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.tempe_curve), null, tempCurve[0].enable, new SmartSettingsItem.OnSelectedListener<Boolean>() {
               @Override
               public void onSelected(View view, Boolean oldValue, Boolean newValue) {
                   AlertToast.showAlert(SmartSettingsActivity.this, "温度曲线:" + newValue);
               }
           });
           mDataSouce.add(ssItem);
       }
		// ssItem points to the curve row when it was added and to the sleep row otherwise. Either
		// way the last row added closes the smart-control group.
		ssItem.setLastItem(true);
		
		// 5.定时条目
		SmartSettingsItem<String> thirdItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.lede_panel_timer), 
				null, null, new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "定时");
					}
				});
		thirdItem.setTitleMsg("设备控制", null, true, false, null);
		mDataSouce.add(thirdItem);
		
		// 6.童锁
		List<SmartSettingsItem> extraItems = new ArrayList<SmartSettingsItem>();
		// The child-lock value selects a child: 0 is off, 1 is all and 2 is power. For example, 2
		// selects the power child and shows the power label as the hint. Values outside 0..2
		// select no child and show the off label.
		extraItems.add(SmartSettingsItem.buildExtensibleChild(
				getString(R.string.childlock_desp_short_off), 
				getString(R.string.childlock_desp_off), airPlug.child_lock_value == 0));
		extraItems.add(SmartSettingsItem.buildExtensibleChild(
				getString(R.string.childlock_desp_short_all), 
				getString(R.string.childlock_desp_all), airPlug.child_lock_value == 1));
		extraItems.add(SmartSettingsItem.buildExtensibleChild(
				getString(R.string.childlock_desp_short_power), 
				getString(R.string.childlock_desp_power), airPlug.child_lock_value == 2));
		
		String hintStr = getString(R.string.childlock_desp_short_off);
		if (airPlug.child_lock_value == 1) {
			hintStr = getString(R.string.childlock_desp_short_all);
		} else if (airPlug.child_lock_value == 2) {
			hintStr = getString(R.string.childlock_desp_short_power);
		}
		
		thirdItem = SmartSettingsItem.buildExtensibleItem(getString(R.string.childlock_title), null, 
				hintStr, false, extraItems, new SmartSettingsItem.OnSelectedListener<String>() {
					
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "童锁:" + oldValue + "," + newValue);
					}
				});
		mDataSouce.add(thirdItem);
		
		// 7.智能指示灯控制
		List<SmartSettingsItem> mode = new ArrayList<SmartSettingsItem>();
		// The LED mode follows the same pattern: 0 is off, 1 is on and 2 is smart, and any other
		// value falls back to the off hint.
		mode.add(SmartSettingsItem.buildExtensibleChild(
				getString(R.string.v3_led_mode_off), 
				getString(R.string.v3_led_mode_off_desc), airPlug.air_led_smart_on_off == 0));
		mode.add(SmartSettingsItem.buildExtensibleChild(
				getString(R.string.v3_led_mode_on), 
				getString(R.string.v3_led_mode_on_desc), airPlug.air_led_smart_on_off == 1));
		mode.add(SmartSettingsItem.buildExtensibleChild(
				getString(R.string.v3_led_mode_smart), 
				getString(R.string.v3_led_mode_smart_desc), airPlug.air_led_smart_on_off == 2));
		
		String hintStr2 = getString(R.string.v3_led_mode_off);
		if (airPlug.air_led_smart_on_off == 1) {
			hintStr2 = getString(R.string.v3_led_mode_on);
		} else if (airPlug.air_led_smart_on_off == 2) {
			hintStr2 = getString(R.string.v3_led_mode_smart);
		}
		
		thirdItem = SmartSettingsItem.buildExtensibleItem(getString(R.string.v3_led_mode_ctl),
				null, hintStr2, false, mode, 
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "指示灯控制:" + oldValue + "," + newValue);
					}
				});
		// Closes the device-control group that the timer row opened.
		thirdItem.setLastItem(true);
		mDataSouce.add(thirdItem);
		// 8.电量管理设置
		thirdItem = SmartSettingsItem.buildRightMoreItem(
				"电量管理设置", null, null, 
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "电量管理设置");
					}
				});
		// Starts the parameter-adjust group. The six rows from here through the reboot row belong
		// to it, and the reboot row is marked last.
		thirdItem.setTitleMsg("参数矫正", null, true, false, null);
		mDataSouce.add(thirdItem);
		
		// 9.参数矫正
		thirdItem = SmartSettingsItem.buildRightMoreItem(
				"参数矫正", null, null, 
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "参数矫正");
					}
				});
		mDataSouce.add(thirdItem);
		
		// 10.开关机矫正
		thirdItem = SmartSettingsItem.buildRightMoreItem(
				getString(R.string.rf_wukong_onoff_check), null, null, 
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "开关机矫正");
					}
				});
		mDataSouce.add(thirdItem);
        
     // 11.设置方向适配
		thirdItem = SmartSettingsItem.buildRightMoreItem(
				getString(R.string.rf_wukong_adjust_orientation), null, null, 
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "方向适配");
					}
				});
		mDataSouce.add(thirdItem);
     // 12.设置匹配设置
		thirdItem = SmartSettingsItem.buildRightMoreItem(
					getString(R.string.v3_list_long_changmatch), null, null, 
					new SmartSettingsItem.OnSelectedListener<String>() {
						@Override
						public void onSelected(View view, String oldValue, String newValue) {
							AlertToast.showAlert(SmartSettingsActivity.this, "匹配类型");
						}
					});
		mDataSouce.add(thirdItem);
		
		// 13. 重启
		thirdItem = SmartSettingsItem.buildRightNoneItem(
				getString(R.string.sys_dev_reroot), null, null, 
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "远程重启");
					}
				});
		thirdItem.setLastItem(true);
		mDataSouce.add(thirdItem);
    }

    /**
     * 通用条目，诸如设备信息、检查更新等条目数据源初始化
     */
    private void initCommItems() {
    	// Device-info row heading the common group. It is appended after every type's own rows.
    	SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(getString(R.string.dev_settings_info),
				null, null, new SmartSettingsItem.OnSelectedListener<String>() {
			@Override
			public void onSelected(View view, String oldValue, String newValue) {
                AlertToast.showAlert(SmartSettingsActivity.this, "设备信息");
                // Looks the device up again at click time, so the info page gets the current
                // DevInfo. If the device is gone, the offline toast is shown instead.
                DevInfo mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
                if (mDev != null) {
                    UIHelper.showEPlugDevInfoPage(SmartSettingsActivity.this, mDev);
                } else {
                    AlertToast.showAlert(SmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                }
			}
		});
		item.setTitleMsg(getString(R.string.dev_settings_info), null, true, false, null);
		// 智能灯单独设置颜色
		if (mUiType == UIType.SMART_LEDELIGHT) {
			item.setColorItem(R.color.setting_item_bg, R.color.setting_item_bg_pre, R.color.white, R.color.white_30, R.color.white_30,
		    			R.color.white_30, R.color.white_30, R.color.black_95);
		}
		mDataSouce.add(item);
		
	   // 固件更新
		item = SmartSettingsItem.buildRightNoneItem("检查更新", null, null, 
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View view, String oldValue, String newValue) {
						AlertToast.showAlert(SmartSettingsActivity.this, "检查更新");
					}
				});
		// The update row closes the common group and is the final row of every list.
		item.setLastItem(true);
		// 智能灯单独设置颜色
		if (mUiType == UIType.SMART_LEDELIGHT) {
			item.setColorItem(R.color.setting_item_bg, R.color.setting_item_bg_pre, R.color.white, R.color.white_30, R.color.white_30,
		    			R.color.white_30, R.color.white_30, R.color.black_95);
		}

        mDataSouce.add(item);
    }

    /**
     * SMART_EPLUG			= 0,			插座智能定时设置
     * SMART_CURTAIN		= 1,			窗帘智能定时设置
     * SMART_MAGNETIC		= 2,			门磁智能定时设置
     * SMART_LOCK			= 3,			门锁智能定时设置
     */
    public enum UIType {
    	SMART_EPLUG			,
    	SMART_CURTAIN		,
    	SMART_MAGNETIC		,
    	SMART_LOCK			,
    	SMART_LEDELIGHT		,
    	SAMRT_SCENE			,
    	SMART_GATEWAY		,
    	SMART_AIRPLUG		,
    	SMART_SECURITY		,
    	
    	/**
    	 * Sentinel bound only. getExtraData rejects it, so it is never used as a screen type.
    	 */
    	SMART_MAX
    }
}
