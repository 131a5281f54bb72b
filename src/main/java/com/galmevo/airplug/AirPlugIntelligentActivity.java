/*
 * An Android activity that shows and edits the intelligent settings of one air-plug device, chosen
 * by an integer handle passed in the intent extras. refreshData finds the user and device, through
 * CLib for phone users or through UserManager otherwise. It copies the device's airPlug state into
 * the checkboxes, the LED-mode and child-lock pickers, the temperature summary and the LED color
 * list, and shows or hides each section by the device's support flags. It runs on start, on resume
 * and on several callback events. User actions send a change through an AirPlug call, and any
 * nonzero result code is passed to CLib.showRSErro. The timer, LED color, thermostat and curve
 * editors open as separate screens that receive the same handle.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.CellIdInfoService;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The annotation allows plain HashMap use for the Integer- and Byte-keyed view maps below.
 */
@SuppressLint("UseSparseArrays")
public class AirPlugIntelligentActivity extends BaseActivity
{
	/**
	 * Taken from aplug.tempCtrl on each refreshData; setIntell edits this same object and sends it
	 * back with aplug.setTempCtrl.
	 */
	private AcTempCtrl acTempCtrl;

	private View view_tempecurve;
	private View view_tempercurve_bottom;
	private View view_childlock_bottom;
	/**
	 * Read by the same index as colorArray, so a position in the color list picks both the label
	 * and the color value.
	 */
	String[] colorStringArray; // 颜色字符串数组
	private ImageView ledControlImg;
	private View lil_smart_power_on;
	private TextView ledmodeSelectVal; // 当前选择模式
	private TextView childlockSelectVal; 
	
	private ImageView ledModeImgOn;
	private ImageView ledModeImgOff;
	private TextView ledModeItemOn;
	private TextView ledModeItemOff;

	private ImageView ledModeImgSmart;
	private TextView ledModeItemSmart;

	private LinearLayout ledmodelayout;  // 整个布局
	
	private ImageView childlockControlImg;
	private LinearLayout childlocklayout;
	private ImageView childlockImgOff;
	private TextView childlockItemOff;
	private ImageView childlockImgAll;
	private TextView childlockItemAll;
	private ImageView childlockImgPower;
	private TextView childlockItemPower;
	private View rel_childlock;
	private ImageView img_childlock;
	
	/**
	 * One map per LED color, with keys colorInt, colorStr and selected; refreshListData rebuilds
	 * it and LedColorSetAdapter reads it by position.
	 */
	private List<Map<String, Object>> mData = new ArrayList<>(8);
	private int[] colorArray;
	private LedColorSetAdapter ledColorSetAdapter;
	ListView lvColorSet;
	TextView tvCurrentColor;

	private Bundle Extras;
	private DevInfo dev;
	/**
	 * Holds the dev.airPlug reference from the last refreshData; every device command on this
	 * screen goes through it or through dev.airPlug.
	 */
	AirPlug aplug;
	/**
	 * Device handle from the extras; it stays 0 when the activity starts without extras, and it is
	 * forwarded to each child screen.
	 */
	private int handle;
	private UserInfo user;
	/**
	 * Mirror of acTempCtrl.enable; setIntell flips it and writes it back before sending the
	 * temperature control.
	 */
	private boolean intell_temp_enable;

	private View vLedSetContariner;
	private View view_smarttempe_layout;

	private TextView textvTimer;
	private TextView smartTempeSatus;

	private CheckBox intell_close;
	private CheckBox intell_sleep;
	private CheckBox intell_open;
	private CheckBox intell_tempe;
	private CheckBox intell_tempe_curve;

	private ImageView img_close;
	private ImageView img_sleep;
	private ImageView img_tempe;
	private ImageView img_led;
	private ImageView img_tempe_curve;
	private ImageView img_timer;
	private LinearLayout linPushNotice;
	private CheckBox cbPushNotice;
	
	private TextView txtIntellOpen;
	private TextView txtIntellSleep;
	
	/**
	 * Keyed by LED mode code: 0 off, 1 on, 2 smart; changeLedModeImgStyle uses these keys to show
	 * the tick on exactly one row.
	 */
	private Map<Integer,TextView> ledModeItemTxtMap = new HashMap<Integer,TextView>();
	private Map<Integer,ImageView> ledModeItemImgMap = new HashMap<Integer,ImageView>();
	/**
	 * Keyed by child-lock code: 0 off, 1 all, 2 power; these match the bytes sent by the
	 * Changechildlock handlers.
	 */
	private Map<Byte,TextView> childlockItemTxtMap = new HashMap<Byte,TextView>();
	private Map<Byte,ImageView> childlockItemImgMap = new HashMap<Byte,ImageView>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_plug_intell);
		
		setTitleVisibility(false);
		setStatusErrFullScreenEnabled(true);
		
		// The keys here are the same codes that changeLedModeItem sends to the device, so a mode
		// read from aplug.air_led_smart_on_off selects the matching row.
		ledModeItemTxtMap.put(0, ledModeItemOff);
		ledModeItemTxtMap.put(1, ledModeItemOn);
		ledModeItemTxtMap.put(2, ledModeItemSmart);
			
		ledModeItemImgMap.put(0, ledModeImgOff);
		ledModeItemImgMap.put(1, ledModeImgOn);
		ledModeItemImgMap.put(2, ledModeImgSmart);
		
		childlockItemTxtMap.put((byte)0, childlockItemOff);
		childlockItemTxtMap.put((byte)1, childlockItemAll);
		childlockItemTxtMap.put((byte)2, childlockItemPower);
		
		childlockItemImgMap.put((byte)0, childlockImgOff);
		childlockItemImgMap.put((byte)1, childlockImgAll);
		childlockItemImgMap.put((byte)2, childlockImgPower);
		
		// When the extras are missing, handle keeps its default of 0.
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle", 0);
		}
		// initColorList calls setAdapter on lvColorSet, so the list view must already have been
		// found by this point.
		initColorList();
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();

		lil_smart_power_on = findViewById(R.id.lil_smart_power_on);
		
		img_close = (ImageView) findViewById(R.id.img_close);
		img_sleep = (ImageView) findViewById(R.id.img_sleep);
		img_tempe = (ImageView) findViewById(R.id.img_tempe);
		img_tempe_curve = (ImageView) findViewById(R.id.img_tempe_curve);
		img_led = (ImageView) findViewById(R.id.img_led);
		img_timer = (ImageView) findViewById(R.id.img_aplug_timer);
		img_childlock = (ImageView)findViewById(R.id.img_childlock);
		rel_childlock = findViewById(R.id.rel_childlock_title);
		view_childlock_bottom = findViewById(R.id.view_childlock_bottom);
		 
		childlocklayout = (LinearLayout) findViewById(R.id.lin_childlock_list);
		childlockImgOff = (ImageView)findViewById(R.id.img_air_led_childlock_off);
		childlockImgAll = (ImageView) findViewById(R.id.img_air_led_childlock_all);
		childlockImgPower = (ImageView)findViewById(R.id.img_air_led_childlock_power);
		childlockItemOff = (TextView) findViewById(R.id.view_air_childlock_mode_off);
		childlockItemAll = (TextView) findViewById(R.id.view_air_led_mode_all); 
		childlockItemPower = (TextView)findViewById(R.id.view_air_childlock_mode_power);

		ledmodelayout = (LinearLayout) findViewById(R.id.linearlayout_ledmode_list );
		ledModeImgOn = (ImageView) findViewById(R.id.img_air_led_mode_on);
		ledModeImgOff = (ImageView) findViewById(R.id.img_air_led_mode_off);
		ledModeImgSmart = (ImageView) findViewById(R.id.img_air_led_mode_smart);
		ledModeItemOn = (TextView) findViewById(R.id.view_air_led_mode_on);
		ledModeItemOff = (TextView) findViewById(R.id.view_air_led_mode_off);
		ledModeItemSmart = (TextView) findViewById(R.id.view_air_led_mode_smart);
		
		childlockSelectVal = (TextView) findViewById(R.id.view_air_childlock_mode_val);
		ledmodeSelectVal = (TextView) findViewById(R.id.view_air_led_mode_val);
		
		lvColorSet = (ListView) findViewById(R.id.lv_color_list);
		tvCurrentColor = (TextView) findViewById(R.id.tv_current_color);
		vLedSetContariner = findViewById(R.id.ll_set_led_color);
		intell_close = (CheckBox) findViewById(R.id.checkbox_intell_close);
		intell_sleep = (CheckBox) findViewById(R.id.checkbox_intell_sleep);
		intell_open = (CheckBox) findViewById(R.id.checkbox_intell_open);
		intell_tempe_curve = (CheckBox) findViewById(R.id.checkbox_intell_tempe_curve);
		intell_tempe = (CheckBox) findViewById(R.id.checkbox_intell_tempe);
		
		textvTimer = (TextView) findViewById(R.id.tv_current_time);
		txtIntellOpen = (TextView) findViewById(R.id.txt_intell_open);
		txtIntellSleep = (TextView) findViewById(R.id.txt_intell_sleep);
		smartTempeSatus = (TextView) findViewById(R.id.txt_smart_tempe_satus);
		ledControlImg = (ImageView) findViewById(R.id.view_air_led_mode_btn);
		childlockControlImg = (ImageView) findViewById(R.id.view_air_childlock_mode_btn);

		View ledModeTitle = (View) findViewById(R.id.linearlayout_ledmode_title);
		View ledModeItem1 = (View) findViewById(R.id.linearlayout_ledmode_item1);
		View ledModeItem2 = (View) findViewById(R.id.linearlayout_ledmode_item2);
		View ledModeItem3 = (View) findViewById(R.id.linearlayout_ledmode_item3);
		View timerView = findViewById(R.id.rel_set_aplug_timer);
		View smartTempeTitle = findViewById(R.id.linearlayout_smarttempe_title);
		view_tempecurve = (View) findViewById(R.id.linearlayout_tempecurve_title);
		view_tempercurve_bottom = findViewById(R.id.view_tempercurve_bottom);
		view_tempecurve = findViewById(R.id.linearlayout_tempecurve_title);
		view_smarttempe_layout = findViewById(R.id.linearlayout_smarttempe);
		linPushNotice = (LinearLayout) findViewById(R.id.lil_push_notification);
		cbPushNotice = (CheckBox) findViewById(R.id.checkbox_intell_notice);
		
		AppStyleManager.setClickWhiteSelectorStyle(this, ledModeTitle);
		AppStyleManager.setClickWhiteSelectorStyle(this, ledModeItem1);
		AppStyleManager.setClickWhiteSelectorStyle(this, ledModeItem2);
		AppStyleManager.setClickWhiteSelectorStyle(this, ledModeItem3);
		AppStyleManager.setClickWhiteSelectorStyle(this, vLedSetContariner);
		AppStyleManager.setClickWhiteSelectorStyle(this, timerView);
		AppStyleManager.setClickWhiteSelectorStyle(this, smartTempeTitle);
		AppStyleManager.setClickWhiteSelectorStyle(this, view_tempecurve);
		AppStyleManager.setClickWhiteSelectorStyle(this, rel_childlock);
		
		img_close.setColorFilter(main_color);
		img_sleep.setColorFilter(main_color);
		img_tempe.setColorFilter(main_color);
		img_tempe_curve.setColorFilter(main_color);
		img_led.setColorFilter(main_color);
		img_timer.setColorFilter(main_color);
		ledModeImgOn.setColorFilter(main_color);
		ledModeImgOff.setColorFilter(main_color);
		ledModeImgSmart.setColorFilter(main_color);
		img_childlock.setColorFilter(main_color);
		
		// Tapping the error-status area closes the screen.
		setErrStausClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// Without the webview feature, the four help links are hidden; the same views are still
		// given click listeners below.
		if (!Config.getInstance(this).is_support_show_airplug_webview)
		{
			findViewById(R.id.txt_intell_smart_temp).setVisibility(View.GONE);
			findViewById(R.id.txt_intell_temp_curve).setVisibility(View.GONE);
			findViewById(R.id.txt_intell_open).setVisibility(View.GONE);
			findViewById(R.id.txt_intell_sleep).setVisibility(View.GONE);
		}
		
		// Hides the smart power-on row when go-home support is off in Config.
		if (!Config.getInstance(this).is_support_gohome)
		{
			lil_smart_power_on.setVisibility(View.GONE);
		}
		
		// Clicks on these views arrive in baseViewOnClickListerCallBack, which dispatches on the
		// view id.
		setSubViewOnClickListener(txtIntellOpen);
		setSubViewOnClickListener(txtIntellSleep);
		setSubViewOnClickListener(findViewById(R.id.txt_intell_smart_temp));
		setSubViewOnClickListener(findViewById(R.id.txt_intell_temp_curve));
		setSubViewOnClickListener(view_tempecurve);
		setSubViewOnClickListener(cbPushNotice);
		
	}
	
	/**
	 * Loads the color values and labels from resources and attaches an adapter; the list stays
	 * empty until refreshListData fills mData.
	 */
	public void initColorList()
	{
		colorArray = getResources().getIntArray(R.array.arr_led_color);
		colorStringArray = getResources().getStringArray(R.array.led_color_items);
		ledColorSetAdapter = new LedColorSetAdapter();
		lvColorSet.setAdapter(ledColorSetAdapter);
	}
	
	/**
	 * Rebuilds mData so that exactly one row is marked selected. For example, with eight colors
	 * and getColorArrayPosition returning 3, only index 3 gets selected=true. Both arrays are read
	 * at each index up to colorArray.length.
	 */
	private void refreshListData()
	{
		int selectedPosition = getColorArrayPosition();
		mData.clear();
		for (int i = 0; i < colorArray.length; i++) {
			Map<String, Object> mItem = new HashMap<String, Object>();
			mItem.put("colorInt", colorArray[i]);
			mItem.put("colorStr", colorStringArray[i]);
			if (i == selectedPosition) {
				mItem.put("selected", true);
			} else {
				mItem.put("selected", false);
			}
			mData.add(mItem);
		}
		
	}
	
	final void refreshListview()
	{
		
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// Both onStart and onResume reload the device state, so changes made in a child screen
		// show up on return.
		refreshData();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		refreshData();
		// Event code 0 is passed here, as opposed to the real event codes passed from
		// CallbackHandler.
		checkStatus(0, handle, dev);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears and drops the list data and the LED-mode maps; the child-lock maps are left as
		// they are.
		if (mData != null)
		{
			mData.clear();
			mData = null;
		}
		if (ledModeItemImgMap != null)
		{
			ledModeItemImgMap.clear();
			ledModeItemImgMap = null;
		}
		
		if (ledModeItemTxtMap != null )
		{
			ledModeItemTxtMap.clear();
			ledModeItemTxtMap = null;
		}
	}

	// 灯显示模式点击
	public void ledModeTitleClick(View v)
	{
		ChangeLedModeList();
	}
	
	/**
	 * Switches the LED mode list between shown and hidden. Opening it also hides the color list,
	 * shows the down-arrow icon and gives the icon a 4dp left margin; closing it restores the
	 * expand icon with no margin. changeLedModeImgStyle calls this after a mode is picked so the
	 * list collapses.
	 */
	private void ChangeLedModeList()
	{
		if (ledmodelayout.getVisibility() == View.VISIBLE)
		{
			ledmodelayout.setVisibility(View.GONE);
			ledControlImg.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ledControlImg.getLayoutParams();
			params.leftMargin = 0;
			ledControlImg.setLayoutParams(params);
		}
		else
		{
			ledmodelayout.setVisibility(View.VISIBLE);
			ledControlImg.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			lvColorSet.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ledControlImg.getLayoutParams();
			params.leftMargin = ScreenUtil.dp2px(this, 4);
			ledControlImg.setLayoutParams(params);  
		}
	}
	
	/**
	 * Works the same way as ChangeLedModeList, but for the child-lock list and its arrow icon;
	 * opening it also hides the color list.
	 */
	private void ChangeChildLockList()
	{
		if (childlocklayout.getVisibility() == View.VISIBLE)
		{
			childlocklayout.setVisibility(View.GONE);
			childlockControlImg.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) childlockControlImg.getLayoutParams();
			params.leftMargin = 0;
			childlockControlImg.setLayoutParams(params);
		}
		else
		{
			childlocklayout.setVisibility(View.VISIBLE);
			childlockControlImg.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			lvColorSet.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) childlockControlImg.getLayoutParams();
			params.leftMargin = ScreenUtil.dp2px(this, 4);
			childlockControlImg.setLayoutParams(params);
		}
	}
	
	public void childlockTitleClick(View v)
	{
		ChangeChildLockList();
	}
	
	/**
	 * These three handlers send child-lock codes 0, 1 and 2, matching the keys of
	 * childlockItemTxtMap.
	 */
	public void ChangechildlockItemOff(View v)
	{
		changeChildLockItem((byte) 0x00);
	}
	
	public void ChangechildlockItemOn(View v)
	{
		changeChildLockItem((byte) 0x01);
	}
	
	public void ChangechildlockItemPower(View v)
	{
		changeChildLockItem((byte) 0x02);
	}
	
	
	/**
	 * These handlers send LED mode codes 1 (on), 0 (off) and 2 (smart), matching the keys of
	 * ledModeItemTxtMap.
	 */
	public void ChangeLedModeItemOn(View v)
	{
		changeLedModeItem(1);
	}

	public void ChangeLedModeItemOff(View v)
	{
		changeLedModeItem(0);
	}

	public void ChangeLedModeItemSmart(View v)
	{
		changeLedModeItem(2);
	}

	/**
	 * Opens the LED color editor for the same device handle.
	 */
	public void onClickLedColorSet(View v)
	{
		Intent intent = new Intent(AirPlugIntelligentActivity.this, AirconSetLedColorActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Opens the timer list for the same device handle.
	 */
	public void onClickAplugTimer(View v)
	{
		Intent intent = new Intent(AirPlugIntelligentActivity.this, SmartSocketTimerListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Shows the tick image only on the row whose key equals select, and copies that row's label
	 * into ledmodeSelectVal. If select matches no key, every tick is hidden and the label is left
	 * unchanged. Each text-map key needs a matching entry in ledModeItemImgMap. When hidelist is
	 * true, the list is toggled, which closes it after a user picks a mode.
	 */
	public void changeLedModeImgStyle(int select, boolean hidelist)
	{
		for (Map.Entry<Integer , TextView> entry : ledModeItemTxtMap.entrySet()) {
			int mode =  entry.getKey();
			String text = (String) entry.getValue().getText();
			
			if (mode == select)
			{
				ledModeItemImgMap.get(mode).setVisibility(View.VISIBLE);
				ledmodeSelectVal.setText(text);
			}
			else 
			{
				ledModeItemImgMap.get(mode).setVisibility(View.INVISIBLE);
			}
		}

		if (hidelist)
		{
			ChangeLedModeList();
		}
	}
	
	/**
	 * Same tick-and-label logic as changeLedModeImgStyle, applied to the child-lock rows and
	 * childlockSelectVal.
	 */
	public void changeChildLockImgStyle(byte select, boolean hidelist)
	{
		for (Map.Entry<Byte , TextView> entry : childlockItemTxtMap.entrySet()) {
			byte mode =  entry.getKey();
			String text = (String) entry.getValue().getText();
			if (mode == select)
			{
				childlockItemImgMap.get(mode).setVisibility(View.VISIBLE);
				childlockSelectVal.setText(text);
			}
			else 
			{
				childlockItemImgMap.get(mode).setVisibility(View.INVISIBLE);
			}
		}

		if (hidelist)
		{
			ChangeChildLockList();
		}
	}
	
	
	/**
	 * The local child_lock_value is updated and the picker redrawn before the command is sent, so
	 * a later refreshData reflects the choice even when no device is available to send to. A
	 * nonzero result from SetChildLockStat is only reported.
	 */
	public void changeChildLockItem(byte ledMode)
	{	
		if (aplug != null)
		{
			aplug.child_lock_value = ledMode;
		}
		
		changeChildLockImgStyle(ledMode, true);
		
		if ( dev != null)
		{
			if ( dev.airPlug != null)
			{
				int rs = dev.airPlug.SetChildLockStat(ledMode);
				if (rs != 0)
				{
					CLib.showRSErro(getBaseContext(), rs);
				}
			}
		}
	}

	/**
	 * The picker is redrawn first, then the mode is sent through dev.airPlug; the local
	 * air_led_smart_on_off is not changed here, so the next refreshData shows whatever value the
	 * device object holds.
	 */
	public void changeLedModeItem(int ledMode)
	{
		changeLedModeImgStyle(ledMode, true);
		
		if ( dev != null)
		{
			if ( dev.airPlug != null)
			{
				int rs = dev.airPlug.SaAirCtrlLedPower(ledMode);
				if (rs != 0)
				{
					CLib.showRSErro(getBaseContext(), rs);
				}
			}
		}
	}

	/**
	 * Reloads user and device for the handle, then fills every section from dev.airPlug. Nothing
	 * is updated unless both user and device are found, and for non-phone users dev keeps its
	 * previous value when no user is found.
	 */
	public void refreshData()
	{
		if (isPhoneUser)
		{
			user = CLib.UserLookup(handle);
			dev = CLib.DevLookup(handle);
		}
		else
		{
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if(user != null) {
				dev = user.getMasterDeviceInfo();
			}
		}
		
		if ( dev != null && user != null)
		{
			aplug= dev.airPlug;
			if ( aplug != null)
			{
				intell_close.setChecked(aplug.smart_off_enable);
				intell_open.setChecked(aplug.smart_on_enable);
				intell_sleep.setChecked(aplug.smart_sleep_enable);
				changeLedModeImgStyle(aplug.air_led_smart_on_off, false);
				changeChildLockImgStyle(aplug.child_lock_value, false);
				refreshListData();
				// The child-lock section needs both the app-wide ConfigUtils flag and the device's
				// own support flag.
				if ( ConfigUtils.is_support_child_lock && aplug!=null && aplug.is_support_child_lock)
				{
					rel_childlock.setVisibility(View.VISIBLE);
					view_childlock_bottom.setVisibility(View.VISIBLE);
				}
				else
				{
					rel_childlock.setVisibility(View.GONE);
					view_childlock_bottom.setVisibility(View.GONE);
				}
				
				if (aplug != null && aplug.is_support_temp_ac_ctrl ) {
					view_smarttempe_layout.setVisibility(View.VISIBLE);
				}else {
					view_smarttempe_layout.setVisibility(View.GONE);
				}
				acTempCtrl = aplug.tempCtrl;
				if (acTempCtrl != null) {
					intell_tempe.setChecked(acTempCtrl.enable);
					intell_temp_enable = acTempCtrl.enable;
					if ( intell_temp_enable ){
						// mode 1 is heating, anything else cooling
						int modeText = acTempCtrl.mode == 1 ? R.string.appli_air_mode_hot : R.string.appli_air_mode_cold;
						int limit_temp_min = MyUtils.getDisplayTemp(getApplicationContext(),acTempCtrl.temp_min);
						int limit_temp_max = MyUtils.getDisplayTemp(getApplicationContext(),acTempCtrl.temp_max);
						// A range is shown only when both converted limits are positive. For
						// example, min 20 and max 26 show as 20-26, followed by the unit and the
						// mode text; when min equals max, a single value is shown. When the
						// language is English, the text is left empty.
						if (limit_temp_min > 0 && limit_temp_max > 0) {
						
							if("en".equals(language)) {
								setSmartTempeSatus("");
							}else {
								if (limit_temp_min == limit_temp_max) {
									setSmartTempeSatus(limit_temp_max+MyUtils.getTempUintString(getApplicationContext())+" "+getString(modeText));
								} else {
									setSmartTempeSatus(limit_temp_min+"-"+limit_temp_max+MyUtils.getTempUintString(getApplicationContext())+" "+getString(modeText));
								}
							}
						} else {
							setSmartTempeSatus("");
						}
					}
					else {
						setSmartTempeSatus("");
					}
				}
				
				// The color row shows only when isSupportLedColor holds; its label comes from the
				// same index that refreshListData marks as selected.
				if (isSupportLedColor())
				{
					vLedSetContariner.setVisibility(View.VISIBLE);
					tvCurrentColor.setText(colorStringArray[getColorArrayPosition()]);
				}
				else
				{
					vLedSetContariner.setVisibility(View.GONE);
				}
				
				// Push-notice state is read from msg_config, which baseViewOnClickListerCallBack
				// later writes and sends.
				if (aplug != null && aplug.is_support_msg_config && aplug.msg_config !=null) {
					linPushNotice.setVisibility(View.VISIBLE);
					cbPushNotice.setChecked(aplug.msg_config.onoff);
				}else {
					linPushNotice.setVisibility(View.GONE);
				}
				
				if ( isSupportTemperCurve() )
				{
					view_tempecurve.setVisibility(View.VISIBLE);
					view_tempercurve_bottom.setVisibility(View.VISIBLE);
					// Only the first curve's enable flag drives the checkbox; when no curve
					// exists, the checkbox is left as it was.
					if (aplug.tempCurve !=null && aplug.tempCurve.length >=1) {
						intell_tempe_curve.setChecked(aplug.tempCurve[0].enable);
					}
				}else {
					view_tempecurve.setVisibility(View.GONE);
					view_tempercurve_bottom.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * True when the device supports LED color and at least one of led_color_on and led_color_off
	 * is a valid index into colorArray. For example, with eight colors, on=9 and off=3 gives true,
	 * while on=9 and off=-1 gives false.
	 */
	private boolean isSupportLedColor() {
		boolean isSupport = false;
		if (aplug != null)
		{
			isSupport = aplug.is_support_led_color;
			if (isSupport)
			{
				boolean colorOnRange = aplug.led_color_on>=0 && aplug.led_color_on < colorArray.length;
				boolean colorOffRange = aplug.led_color_off>=0 && aplug.led_color_off < colorArray.length;
				if ( colorOnRange || colorOffRange)
				{
					isSupport =  true;
				}
				else
				{
					isSupport = false;
				}
				
			}
		}
		
		return isSupport;
		
	}
	
	/**
	 * False when no device has been loaded yet.
	 */
	private boolean isSupportTemperCurve()
	{
		if ( aplug != null)
		{
			return aplug.is_support_temp_curve;
		}
		return false;
	}
	
	/**
	 * Gives a list index only when the on and off colors are equal, since the list offers a single
	 * color for both states. When they differ, or when the value is 0 or out of range, the result
	 * is 0, the default row. For example, on=off=3 gives 3, and on=2 with off=5 gives 0.
	 */
	private int getColorArrayPosition()
	{
		int position = 0;
		if (isSupportLedColor())
		{
			if (aplug.led_color_on == aplug.led_color_off)
			{
				if (aplug.led_color_on>0 && aplug.led_color_on<colorArray.length)
				{
					position = aplug.led_color_on;
				}
				else if (aplug.led_color_off>0 && aplug.led_color_off<colorArray.length)
				{
					position = aplug.led_color_off;
				}
				else
				{
					position = 0;
				}
			}
		}
		return position;
	}
	

	/**
	 * Shared click handler for the intelligent checkboxes, chosen by view id; it does nothing
	 * before a device is loaded.
	 */
	public void setIntell(View v)
	{

		if (aplug != null) {
			switch (v.getId()) {
			case R.id.checkbox_intell_close:

				// The inverse of the current flag is sent, and the local flag is flipped only when
				// the call returns 0, so the cached state follows what the device accepted.
				int rs = aplug.SaAirSetSmartPowerOFF(!aplug.smart_off_enable);
				if (rs != 0)
				{
					CLib.showRSErro(getBaseContext(), rs);
				}
				else
				{
					aplug.smart_off_enable = !aplug.smart_off_enable;
				}

				break;
			case R.id.checkbox_intell_sleep:

				int rs2 = aplug.SaAirSetSmartSleep(!aplug.smart_sleep_enable);
				if (rs2 != 0)
				{
					CLib.showRSErro(getBaseContext(), rs2);
				}
				else
				{
					aplug.smart_sleep_enable = !aplug.smart_sleep_enable;
				}
				break;

			case R.id.checkbox_intell_open:

				int rs3 = aplug.SaAirSetSmartPowerON(!aplug.smart_on_enable);
				if (rs3 != 0)
				{
					CLib.showRSErro(getBaseContext(), rs3);
				}
				else
				{
					// Enabling smart power-on starts cell tracking; disabling it stops tracking
					// only when UserManager reports no remaining smart device.
					aplug.smart_on_enable = !aplug.smart_on_enable;
					if(aplug.smart_on_enable){
						CellIdInfoService.startCellTrackService(getBaseContext());
					}else if(!UserManager.sharedUserManager().hasSmartDev(isPhoneUser)){
						CellIdInfoService.stopCellTrackService();
					}
				}
				break;
			case R.id.checkbox_intell_tempe:
				if (acTempCtrl != null) {
					// A temp_min of 0 is taken to mean the thermostat has not been set up, so its
					// editor opens instead of a toggle being sent.
					if (acTempCtrl.temp_min == 0) {
						UIHelper.showSmartThermostat(this, handle);
					}else {
						intell_temp_enable = !intell_temp_enable;
						acTempCtrl.enable = intell_temp_enable;
						int setTempcont = aplug.setTempCtrl(handle, acTempCtrl);
						if (setTempcont != 0) {
							CLib.showRSErro(getBaseContext(), setTempcont);
						}
					}
				}
				break;

			case R.id.checkbox_intell_tempe_curve:
				// The first curve is toggled in place and sent only when it has at least one curve
				// point; otherwise the curve editor opens so the user can create one.
				if ((aplug.tempCurve != null) && (aplug.tempCurve.length > 0) && (aplug.tempCurve[0].curves != null) && (aplug.tempCurve[0].curves.length > 0)){
					AcTempCurve item = aplug.tempCurve[0];
					item.enable = !item.enable;
					int rs1 = AirPlug.AcCtrTempCurve(handle, item);
					if (rs1 != 0) {
						CLib.showRSErro(getBaseContext(), rs1);
					}
				}else {
					UIHelper.showTemperCurve(this, handle);
				}
				break;
			}
		}
	}

	/**
	 * Event codes 1, 2, 3, 11, 4 and 1201 reload the screen and run checkStatus; 4 and 1201 also
	 * call refreshListview. Codes 1251, 1254 and 1262 only show a control-failed toast.
	 */
	@Override
	public void CallbackHandler(int event, int eventHandle, int arg2)
	{
		super.CallbackHandler(event, eventHandle, arg2);
		switch (event)
		{
			case 1:
			case 2:
			case 3:
			case 11:
				refreshData();
				checkStatus(event, handle, dev);
				break;
			case 4:
			case 1201:
				refreshData();
				refreshListview();
				checkStatus(event, handle, dev);
				break;
			case 1251:
			case 1254:
			case 1262:
				AlertToast.showAlert(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
				break;
		}
	}
	
	/**
	 * The FAQ links add a page suffix of 12 to 15 to the base FAQ URL; the curve title opens the
	 * curve editor.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.txt_intell_open:
			UIHelper.showWebViewPage(this, getString(R.string.more_menu_faq_url)+"12",getString(R.string.sys_settings_faq));
			break;
		case R.id.txt_intell_sleep:
			UIHelper.showWebViewPage(this, getString(R.string.more_menu_faq_url)+"13",getString(R.string.sys_settings_faq));
			break;
		case R.id.linearlayout_tempecurve_title:
			UIHelper.showTemperCurve(AirPlugIntelligentActivity.this, handle);
			break;
		case R.id.txt_intell_smart_temp:
			UIHelper.showWebViewPage(this, getString(R.string.more_menu_faq_url)+"14",getString(R.string.sys_settings_faq));
			break;
		case R.id.txt_intell_temp_curve:
			UIHelper.showWebViewPage(this, getString(R.string.more_menu_faq_url)+"15",getString(R.string.sys_settings_faq));
			break;
		case R.id.checkbox_intell_notice:
			// The checkbox has already changed state when this runs, so its new value is written
			// into msg_config before it is sent with ClSaSetAirMsgConfig.
			aplug.msg_config.onoff = cbPushNotice.isChecked();
			aplug.msg_config.setMsgConfig();
			CLib.ClSaSetAirMsgConfig(handle, aplug.msg_config);
			break;
		}
	}
	
	public void smartTempeTitleClick(View v) {
		UIHelper.showSmartThermostat(this, handle);
	}
	
	public void tempeCurveTitleClick(View v) {
		UIHelper.showTemperCurve(this, handle);
	}


	/**
	 * Sets the temperature summary text under the smart-temperature row; an empty string clears
	 * it.
	 */
	private void setSmartTempeSatus(CharSequence name) {
		smartTempeSatus.setText(name);
	}
	
	/**
	 * Adapter over mData for the LED color list. Each row shows a swatch and a label, plus a mark
	 * on the selected entry, and a tap sends that color to the device.
	 */
	public class LedColorSetAdapter extends BaseAdapter {

		@Override
		public int getCount()
		{
			return mData.size();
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
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Rows are reused through the holder stored in the view tag, so each new row is
			// inflated only once.
			LayoutInflater inflater = getLayoutInflater();
			ColorListHolder listHolder;
			if (convertView != null)
			{
				listHolder = (ColorListHolder) convertView.getTag();
			}
			else
			{
				listHolder = new ColorListHolder(inflater, null);
				convertView = listHolder.bar;
				convertView.setTag(listHolder);
			}

			// Row 0 is the default entry and shows a fixed label and image instead of
			// colorArray[0].
			if (position == 0)
			{
				String ledText = getString(R.string.v3_led_color_default);
				listHolder.tv_desc.setText(ledText);
				listHolder.img_color.setImageResource(R.drawable.air_plug_led_default_color_bw);
			}
			else
			{
				listHolder.tv_desc.setText(colorStringArray[position]);
				int colorInt = colorArray[position];
				ColorDrawable colorDrawable = new ColorDrawable(colorInt);
				listHolder.img_color.setImageDrawable(colorDrawable);
			}

			Map<String, Object> map = mData.get(position);
			if ((Boolean) map.get("selected"))
			{
				listHolder.view_selected.setVisibility(View.VISIBLE);
			}
			else
			{
				listHolder.view_selected.setVisibility(View.GONE);
			}
			// A new listener is set on every bind so that the captured position matches the row
			// currently shown.
			listHolder.bar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (aplug != null)
					{
						// The same index is sent for both the on and off colors; when the call
						// returns 0, both local fields are set to it and the screen is refreshed
						// so the tick moves. The list is hidden whether the call succeeds or
						// fails.
						int rs = aplug.SaAirSetLedColor(position, position);
						if (rs != 0)
						{
							CLib.showRSErro(AirPlugIntelligentActivity.this, rs);
						}
						else
						{
							aplug.led_color_on = aplug.led_color_off = position;
							refreshData();
							refreshListview();
							tvCurrentColor.setText(colorStringArray[position]);
						}
					}
					lvColorSet.setVisibility(View.GONE);
				}
			});
			return convertView;
		}

	}
	
	/**
	 * Holds the views of one color row so getView can skip repeated findViewById calls.
	 */
	private class ColorListHolder
	{
		private ImageView img_color;
		private TextView tv_desc;
		private View view_selected;
		private View bar;

		public ColorListHolder(LayoutInflater inflater, ViewGroup parent)
		{
			// Inflated with a null parent, so the row is returned detached and the ListView
			// attaches it.
			bar = inflater.inflate(R.layout.air_plug_set_led_color_list_item, parent);
			img_color = (ImageView) bar.findViewById(R.id.img_led_color);
			tv_desc = (TextView) bar.findViewById(R.id.tv_led_color);
			view_selected = bar.findViewById(R.id.img_color_selected);
		}

	}
}
