/*
 * Shows one device's status as a list of titled rows built from a SlaveStatInfo snapshot, with a
 * detail dialog for some rows. initData clears mData, appends rows section by section, and tells
 * DevinfoAdapter to redraw; a Timer posts message 0 every 5 seconds so the Handler rebuilds the
 * list on the thread that created the activity. Each row is a map keyed by "style", "title",
 * "content_title" and "content_desp", and styles 1 to 3 also carry the data that addClickListener
 * copies into MoreInfoData before showRechargeDialog shows it. Seven taps on the first row set
 * isDisplayHideInfo, which adds the hidden debug sections on every later rebuild, while tapping
 * the "more info" header toggles isDisplayMoreInfo.
 */
package com.galmevo.eplug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.FlashBlock;
import com.ixnezo.clib.LanClient;
import com.ixnezo.clib.NinterfaceInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DevInfoActivity extends BaseActivity {
	/**
	 * Rows of the main list, in display order. An empty "title" makes a row continue the section
	 * above it, style 2 and 3 rows keep a NinterfaceInfo or LanClient under "data", and the style
	 * 1 row keeps the Wi-Fi password under "content_wifipwd". onDestroy sets this to null, so the
	 * adapter and the Handler check for null.
	 */
	List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Rows of the detail dialog, each with "title" and "desp". addClickListener clears and refills
	 * it just before each dialog is shown.
	 */
	List<Map<String, Object>> MoreInfoData = new ArrayList<Map<String, Object>>();
	/**
	 * Set from hundredths of a percent, so a cpu value of 2534 becomes "25.34%".
	 */
	private String cpu_usage = null;
	private String mem_usage = null;

	/**
	 * Handle taken from the intent extras, 0 when the extra is missing. Every device, slave and
	 * statistics lookup in this class uses it.
	 */
	private int slave_handle = 0;
	private boolean isAirPlug = true;
	/**
	 * Read from the "showAllInfo" extra. It gates the current and voltage rows and the coefficient
	 * rows.
	 */
	private boolean showAllInfo=false;
	/**
	 * Flipped by tapping the "more info" header. When false, getMoreInfo adds only the header row
	 * and the arrow points right.
	 */
	boolean isDisplayMoreInfo = true;
	/**
	 * Turned on by the seventh tap on the first row and never turned off here. From then on,
	 * initData also adds the time, client, IP, gateway, debug and flash sections.
	 */
	boolean isDisplayHideInfo = false;

	/**
	 * Counts taps on the first row. A delayed runnable resets it to 0.
	 */
	int clickCounter = 0;
	/**
	 * The reset is scheduled at the first tap of a burst, so all seven taps must fall within 20
	 * seconds of that first tap.
	 */
	private static final int DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME = 20000;// 点击计数清零的延时(毫秒)

	/**
	 * Taps needed to show the debug rows. From the third tap on, a toast shows how many taps
	 * remain.
	 */
	private static final int DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER = 7;
	private Bundle Extras;
	private Long slave_sn;
	private int slave_type;

	/**
	 * Reused for every debug refresh: it is cleared, then CLib.ClDevFlashUpgradeQuery fills it
	 * with one entry per flash block.
	 */
	private ArrayList<FlashBlock> flashBlock = new ArrayList<FlashBlock>();

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		if (mData != null) {
			mData.clear();
			mData = null;
		}

		handler = null;
	}

	private DevinfoAdapter info_adapter;

	/**
	 * onCreate schedules the task with a 5000 ms first delay and a 5000 ms period.
	 */
	private Timer timer = new Timer();
	/**
	 * Runs on the Timer's own thread, so it does no view work itself. It only posts what=0 to
	 * handler, whose callback calls initData.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
		}
	};
	private View venv_bg;
	ListView list_info;

	@Override
	protected void initSubView() {
		venv_bg = (View) findViewById(R.id.RelativeLayout_page_list);
		list_info = (ListView) findViewById(R.id.list);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Extras = getIntent().getExtras();
        if(Extras != null)
        {
        	boolean is_immerse = Extras.getBoolean("immerse", false);
        	setImmerseAdjustEnable(is_immerse);
        }
        setContentView(R.layout.eplug_page_list);
        
        setTitle(getString(R.string.intelcenter_title));
        if (Extras != null) {
            slave_handle = Extras.getInt("slave_handle", 0);
            slave_sn = Extras.getLong("slave_sn", 0);
            slave_type = Extras.getInt("slave_type", 0);
            showAllInfo=Extras.getBoolean("showAllInfo");
            isRFSlave = Extras.getBoolean("is_rf_slave");
		
            // initData later replaces this title with the name from WuDev.getWuDevName.
            setTitle("“" + Extras.getString("slave_name") + "”" + getString(R.string.intelcenter_title));
            
            boolean show_title = Extras.getBoolean("ShowTitle", true);
    		setTitleVisibility(show_title);
    		
    		// Must run before initData, because getVersionInfo, getAdvancedInfo and
    		// getHideDebugInfo read slave and dev.
    		refreshDevInfo();

    		boolean is_immerse = Extras.getBoolean("immerse", false);
        	setImmerseAdjustEnable(is_immerse);
        }

        
        initViews();

        initData();
        // The first automatic rebuild comes 5 seconds after creation, then every 5 seconds.
        timer.schedule(task, 5000, 5000);
    }

    @Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
    
    /**
     * scrollPos and scrollTop keep the list position, so each rebuild in initData can restore it
     * with setSelectionFromTop.
     */
    int scrollPos;
    int scrollTop;
    boolean isRFSlave = false;
    /**
     * For a non-RF device refreshDevInfo sets this. For an RF slave getVersionInfo rebuilds it
     * from slave.dev_info on every refresh.
     */
    private DevInfo dev;
    /**
     * Only set when isRFSlave is true.
     */
    private Slave slave;
    private void initViews()
    {
    	venv_bg.setVisibility(View.GONE);
    	list_info.setBackgroundResource(R.drawable.com_bank_bg);
    	list_info.setDivider(null);
		info_adapter = new DevinfoAdapter(this);
		list_info.setAdapter(info_adapter);
		
		list_info.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override 
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first visible index is saved only when scrolling stops. The pixel offset
				// below is updated on every state change.
				if(scrollState == SCROLL_STATE_IDLE){
					scrollPos = list_info.getFirstVisiblePosition();
				}
				if(mData == null){
					return;
				}
				View v = list_info.getChildAt(0);
				// Top of the first visible child, 0 when no child is laid out. Together with
				// scrollPos it lets the row be put back at the same offset.
				scrollTop = (v == null) ? 0 : v.getTop();
				
			}

			@Override 
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
    }

    private ListView popList;    
    /**
     * 显示更多信息弹出框
     * 
     * @param view
     */
    public void showRechargeDialog(View view) {
    	LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.page_scene_list, null);
		popList = (ListView) layout
				.findViewById(R.id.ListView_page_scene_list);
		popList.setDivider(null);
		popList.setAdapter(new MoreInfoAdapter(this));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setTitle(R.string.intelcenter_detail_info);
		builder.setIcon(R.drawable.ic_dialog_info);
		// The click listener does nothing. The dialog closes because AlertDialog buttons dismiss
		// it by default.
		builder.setPositiveButton(getString(R.string.common_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {


					}
				});
		builder.show();// 显示
    }

    /**
     * Rebuilds every row from a fresh statistics lookup. The order of calls sets the section
     * order: version, then RF STM and times, then wireless, then clients and IP, then advanced and
     * more info, then debug; the hidden parts are added only when isDisplayHideInfo is true. The
     * timer also calls this, so a lookup that fails later closes the activity as well.
     */
    final void initData() {
    	setTitle(WuDev.getWuDevName(slave_handle,isPhoneUser));
    	
		SlaveStatInfo dev_stat = CLib.clLookupSlaveStatInfo(slave_handle);
		Slave stm_slave = MyUtils.getSlaveBySlaveHandle(slave_handle, isPhoneUser);
		// An RF slave also needs its Slave object, which getRfStmVer reads.
		if (dev_stat == null || (isRFSlave && stm_slave == null))// 获取失败
		{
			AlertToast.showAlert(this, getString(R.string.common_err_getdata));
			finish();
			return;
		}
		// Without this clear, every 5-second rebuild would append a second copy of all rows.
		if (mData != null) {
			mData.clear();
		}
		getVersionInfo(dev_stat);
		if(this.isDisplayHideInfo)
		{
			getRfStmVer(stm_slave);
			getTimeInfo(dev_stat);
		}
		getWirelessList(dev_stat);
		
		if(this.isDisplayHideInfo)
		{
			getClientsInfo(dev_stat);
			getIPInfo(dev_stat);
		}
		
		// Slave type 82 gets neither the advanced section nor the more info section.
		if (this.slave_type != 82) {
			getAdvancedInfo(dev_stat);
			if(this.isDisplayHideInfo)
			{
				getMoreInfo(dev_stat);
			}
		}
		if(this.isDisplayHideInfo)
		{
			getHideDebugInfo(dev_stat);
		}
		info_adapter.notifyDataSetChanged();
		// Puts the list back where the user left it, since rebuilding the rows would otherwise
		// jump it.
		list_info.setSelectionFromTop(scrollPos, scrollTop);
	}

	/**
	 * Adds a row only for a non-empty version string. Its empty title keeps it inside the system
	 * info section that getVersionInfo has just opened.
	 */
	private void getRfStmVer(Slave slave) {
		if (slave != null) {
			String rf_stm_ver = slave.rf_stm_ver;

			if (!TextUtils.isEmpty(rf_stm_ver)) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("style", 0);
				map.put("title", "");
				map.put("content_title", getString(R.string.intelcenter_rf_stm));
				map.put("content_desp", rf_stm_ver);
				mData.add(map);
			}
		}
	}

	/**
	 * An object handle gets a single infrared id row from the RfWukongStat of slave. Any other
	 * handle can get a gateway channel row (hidden mode only), a row for the current phone count,
	 * and current and voltage rows. hasItems is set only by the channel row and decides whether
	 * the later rows repeat the section header.
	 */
	private void getAdvancedInfo(SlaveStatInfo dev_stat) {
		if (MyUtils.isObjHandle(this.slave_handle)) {
			RfWukongStat stat = RfWukongStat.getRFWukongStat(slave);
			if (stat != null) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", getString(R.string.v3_dev_advanced_info));
				map.put("style", 0);
				map.put("content_title",
						getString(R.string.rf_wukong_infrared_id));
				map.put("content_desp", "" + (int) stat.ir_id);
				mData.add(map);
			}
		} else {
			boolean hasItems = false;

			if (this.isDisplayHideInfo) {
				RFDevGwInfo info = RFDevGwInfo.getGwInfoFromDev(dev);
				if (info != null) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", getString(R.string.v3_dev_advanced_info));
					hasItems = true;
					map.put("style", 0);
					map.put("content_title",
							getString(R.string.rf_gw_channel));
					map.put("content_desp", "" + (int) info.channel);
					mData.add(map);
				}
			}

			// A negative count adds no row. Zero is still shown.
			if (dev_stat.dev_cur_phone_num >= 0) {
				Map<String, Object> map = new HashMap<String, Object>();
				if (hasItems) {
					map.put("title", "");
				} else {
					map.put("title", getString(R.string.v3_dev_advanced_info));
				}
				map.put("style", 0);
				map.put("content_title",
						getString(R.string.v3_dev_advanced_info_phone_num));
				map.put("content_desp", "" + dev_stat.dev_cur_phone_num);
				mData.add(map);
			}

			if (this.isDisplayHideInfo && dev_stat.is_stat_valid && this.showAllInfo) {
				// 包含cur、vol
				Map<String, Object> map = new HashMap<String, Object>();
				if (hasItems) {
					map.put("title", "");
				} else {
					map.put("title", getString(R.string.v3_dev_advanced_info));
				}
				map.put("style", 0);
				map.put("content_title",
						getString(R.string.v3_dev_advanced_info_cur));
				// The raw value is divided by 1000, so 1500 is shown as "1.5" followed by the unit
				// string.
				map.put("content_desp",
						dev_stat.dev_cur / 1000.f
								+ getString(R.string.v3_dev_advanced_info_units_cur));
				mData.add(map);

				map = new HashMap<String, Object>();
				map.put("title", "");
				map.put("style", 0);

				map.put("content_title",
						getString(R.string.v3_dev_advanced_info_vol));
				map.put("content_desp",
						dev_stat.dev_vol / 1000.f
								+ getString(R.string.v3_dev_advanced_info_units_vol));
				mData.add(map);
			}
		}
	}

	/**
	 * Adds one style 3 row per client, with the section header only on the first row. An empty
	 * name is shown as the no-name string. The LanClient stays under "data" so a tap can open its
	 * IP, MAC and access-mode details.
	 */
	private void getClientsInfo(SlaveStatInfo dev_stat) {
		LanClient[] cls = dev_stat.clients;
		if (cls != null) {
			boolean firstOne = true;

			for (int i = 0; i < cls.length; i++) {
				LanClient cli = cls[i];

				Map<String, Object> map = new HashMap<String, Object>();
				if (firstOne) {
					firstOne = false;
					map.put("title", getString(R.string.intelcenter_user_info));
				} else {
					map.put("title", "");
				}
				map.put("style", 3);
				map.put("content_title",
						getString(R.string.intelcenter_computer_name));

				if (cli.cliName.length() > 0) {
					map.put("content_desp", cli.cliName);
				} else {
					map.put("content_desp",
							getString(R.string.intelcenter_computer_noname));
				}

				map.put("data", cls[i]);
				mData.add(map);
			}
		}
	}

	/**
	 * Adds a style 2 row for the WAN interface and another for the LAN interface. Each row carries
	 * its NinterfaceInfo for the detail dialog, and slave types 1, 3 and 51 get no LAN row.
	 */
	private void getInterfaceInfo(SlaveStatInfo dev_stat) {
		NinterfaceInfo wanInfo = dev_stat.wanInfo;
		NinterfaceInfo lanInfo = dev_stat.lanInfo;
		Map<String, Object> map;
		if (wanInfo != null && !wanInfo.equals("")) {
			map = new HashMap<String, Object>();
			map.put("title", getString(R.string.intelcenter_net_interface_info));
			map.put("style", 2);
			map.put("content_title",
					getString(R.string.intelcenter_interface_name));
			map.put("content_desp",
					getString(R.string.intelcenter_outside_port));
			map.put("data", wanInfo);
			mData.add(map);
		}
		if (slave_type != 1 && slave_type != 3 && slave_type != 51) {
			if (lanInfo != null && !lanInfo.equals("")) {
				map = new HashMap<String, Object>();
				map.put("title", "");
				map.put("style", 2);
				map.put("content_title",
						getString(R.string.intelcenter_interface_name));
				map.put("content_desp",
						getString(R.string.intelcenter_inside_port));
				map.put("data", lanInfo);
				mData.add(map);
			}
		}
	}

	/**
	 * Adds rows only when the SSID is non-empty and the password is not null. The style 1 row
	 * carries the password for the dialog. In hidden mode, rows follow for the password,
	 * connection time, signal, PHY mode, version and MAC.
	 */
	private void getWirelessList(SlaveStatInfo dev_stat) {
		String wlanList = dev_stat.ssidString;
		String wifiPasswd = dev_stat.wifiPasswdString;
		if (wlanList != null && !wlanList.equals("") && wifiPasswd != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", getString(R.string.intelcenter_wireless_net));
			map.put("style", 1);
			map.put("content_title", getString(R.string.intelcenter_ssid));
			map.put("content_desp", wlanList);
			map.put("content_wifipwd", wifiPasswd);
			mData.add(map);

			if (this.isDisplayHideInfo) {
				map = new HashMap<String, Object>();
				map.put("title", "");
				map.put("style", 0);
				map.put("content_title",
						getString(R.string.intelcenter_wifi_pwd));
				map.put("content_desp", wifiPasswd);
				mData.add(map);
				buildAndAddItemToList(
						0,
						"",
						getString(R.string.intelcenter_wifi_connect_time),
						TimeUtils.durationFormatSecond(this.getBaseContext(),
								dev_stat.wifi_conn_time));
				buildAndAddItemToList(0, "",
						getString(R.string.intelcenter_wifi_signal_intensity),
						String.valueOf(dev_stat.wifi_rssi));

				String[] wifi_mode_array =getResources().getStringArray(R.array.intelcenter_wifi_mode_arr);
				// The PHY mode indexes a string array from resources. A negative or out-of-range
				// mode gives an empty string instead of an exception.
				String wifi_mode_str = dev_stat.wifi_phy_mode<wifi_mode_array.length && dev_stat.wifi_phy_mode>=0?wifi_mode_array[dev_stat.wifi_phy_mode]:"";

				buildAndAddItemToList(0, "",
						getString(R.string.intelcenter_wifi_mode),
						wifi_mode_str);
				buildAndAddItemToList(0, "",
						getString(R.string.intelcenter_wifi_version),
						dev_stat.wifi_version);

				StringBuffer mac_str = new StringBuffer();
				if(null != dev_stat.wifi_mac){
					for (int i = 0; i < dev_stat.wifi_mac.length; i++) {
						if (i != 0) {
							mac_str.append(":");
						}
						
						// Masking with 0xff turns a signed byte into 0 to 255, so byte -1 becomes
						// "ff". A one-digit result is then padded, so 0x0a becomes "0a".
						String substr = Integer.toHexString(dev_stat.wifi_mac[i] & 0xff);
						if(1 == substr.length()){
							substr = "0" + substr;
						}
						mac_str.append(substr);
					}
					// An all-zero MAC adds no row.
					if(!mac_str.toString().equals("00:00:00:00:00:00")){
						buildAndAddItemToList(0, "", "MAC", mac_str.toString());
					}
				}
			}
		}
	}

	/**
	 * Adds a formatted-duration row for uptime and another for online time, each only when the
	 * value is nonzero.
	 */
	private void getTimeInfo(SlaveStatInfo dev_stat) {
		int uptime = dev_stat.uptime;
		int onlinetime = dev_stat.onlinetime;
		int connInterntTime = dev_stat.connInterntTime;

		Map<String, Object> map;

		if (uptime != 0) {
			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title",
					getString(R.string.intelcenter_online_time));
			map.put("content_desp", TimeUtils.durationFormatSecond(
					this.getBaseContext(), uptime));
			mData.add(map);
		}
		if (onlinetime != 0) {
			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title",
					getString(R.string.intelcenter_connect_time));
			map.put("content_desp", TimeUtils.durationFormatSecond(
					this.getBaseContext(), onlinetime));
			mData.add(map);
		}
	}

	/**
	 * Always starts with the serial number row, which carries the system info header; the version
	 * rows after it continue that section. A non-RF device gets its svn number appended, so "1.2"
	 * with svn 345 becomes "1.2(svn345)". For an RF slave, softVersion is labelled as the hardware
	 * version and upgradeVersion as the software version, and the image and hardware rows are left
	 * out.
	 */
	private void getVersionInfo(SlaveStatInfo dev_stat) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("style", 0);
		map.put("title", getString(R.string.intelcenter_sys_info));
		map.put("content_title", getString(R.string.intelcenter_sys_sn));
		map.put("content_desp", MyUtils.formatSnShow(slave_sn));
		mData.add(map);

		String softVersion = dev_stat.softVersion;
		String upgradeVersion = dev_stat.upgradeVersion;
		String hardVersion = dev_stat.hardVersion;
		String imgVersion = dev_stat.getImgVersion();

		String end = ")";
		String start = "(svn";


		if (softVersion != null) {

			// Side effect: dev is rebuilt here for RF slaves, and getAdvancedInfo and
			// getHideDebugInfo later read it.
			if (isRFSlave) {
				if (null != slave) {
					dev = DevInfo.buildRFSlaveVirtualDevInfo(slave_handle,
							slave.dev_info);
				}
			}

			// An RF slave whose dev is null or has ext_type 38 gets no row for softVersion.
			if (!isRFSlave || (null != dev && dev.ext_type != 38)) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("style", 0);
				item.put("title", "");

				if (!isRFSlave) {
					softVersion += start + Integer.toString(dev_stat.devSvnVersion) + end;
					item.put("content_title",
							getString(R.string.intelcenter_sofe_version));
				} else {
					item.put("content_title",
							getString(R.string.hardware_version));
				}
				item.put("content_desp", softVersion);
				mData.add(item);
			}
		}

		if (imgVersion != null && !isRFSlave) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("style", 0);
			item.put("title", "");
			item.put("content_title",
					getString(R.string.intelcenter_img_version));
			item.put("content_desp", imgVersion);
			mData.add(item);
		}

		if (upgradeVersion != null) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("style", 0);
			item.put("title", "");
			if (!isRFSlave) {
				item.put("content_title",
						getString(R.string.intelcenter_upgrade_version));
			} else {
				item.put("content_title",
						getString(R.string.software_version));
			}
			item.put("content_desp", upgradeVersion);
			mData.add(item);
		}
		if (hardVersion != null && !isRFSlave) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("style", 0);
			item.put("title", "");
			item.put("content_title",
					getString(R.string.intelcenter_hard_version));
			item.put("content_desp", hardVersion);
			mData.add(item);
		}
	}
	/**
	 * 更多信息（电流、电压系数）
	 * @param dev_stat
	 */
	private void getMoreInfo(SlaveStatInfo dev_stat) {
		// Needs showAllInfo and valid statistics. An invalid snapshot is only logged and adds
		// nothing.
		if (dev_stat != null && this.showAllInfo) {

			if (!dev_stat.is_stat_valid) {
				Log.e("SlaveStatInfo", " is_stat_valid=" + dev_stat.is_stat_valid);
			} else {
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("title",
						getString(R.string.v3_dev_advanced_more_info));
				map1.put("style", 0);
				// When expanded, the header map also holds the current coefficient row, and a
				// second row holds the voltage coefficient.
				if (isDisplayMoreInfo) {

					map1.put("content_title",
							getString(R.string.v3_dev_advanced_info_cur_k));
					map1.put("content_desp", "" + dev_stat.dev_cur_k);
					mData.add(map1);

					map1 = new HashMap<String, Object>();
					map1.put("title", "");
					map1.put("style", 0);
					map1.put("content_title",
							getString(R.string.v3_dev_advanced_info_vol_k));
					map1.put("content_desp", "" + dev_stat.dev_vol_k);
					mData.add(map1);

				} else {
					// The collapsed header has no content_title, so getView hides its content bar
					// and only the clickable header shows.
					mData.add(map1);
				}
			}
		}
	}
	/**
	 * 设备调试信息
	 * @param dev_stat
	 */
	private void getHideDebugInfo(SlaveStatInfo dev_stat) {
		// Adds the debug section, then seven rows per flash block. An invalid snapshot is only
		// logged.
		if (dev_stat != null) {
			if (!dev_stat.is_stat_valid) {
				Log.e("SlaveStatInfo", " is_stat_valid=" + dev_stat.is_stat_valid);
			} else {
                // CPU and memory arrive in hundredths of a percent: 2534 gives "25.34%".
                cpu_usage = (double)dev_stat.cpu/100 + "%";
                mem_usage = (double)dev_stat.mem/100 + "%";

				buildAndAddItemToList(
						0,
						getString(R.string.intelcenter_device_debug_info),
						getString(R.string.intelcenter_device_vendorid),
						dev == null ? "null" : dev.vendor_id);

				buildAndAddItemToList(0, "",
						getString(R.string.intelcenter_cpu_info),
						cpu_usage);
				buildAndAddItemToList(0, "",
						getString(R.string.intelcenter_ram_info),
						mem_usage);

				buildAndAddItemToList(0, "",
						getString(R.string.intelcenter_device_connect_server_stat),
						String.valueOf(dev_stat.dev_to_server_stat));

				// getIPString turns a zero address into an empty string, so a missing address
				// shows a blank value.
				buildAndAddItemToList(0, "",
						getString(R.string.intelcenter_distribution_server_ip),
						getIPString(dev_stat.dispatch_ip));

				buildAndAddItemToList(0, "",
						getString(R.string.intelcenter_device_server_ip),
						getIPString(dev_stat.dev_server_ip));

				buildAndAddItemToList(0, "",
						getString(R.string.intelcenter_device_current_time),
						getDateString(dev_stat.dev_cur_time));

				buildAndAddItemToList(0, "",
						getString(R.string.intelcenter_device_image_date),
						dev_stat.dev_img_compile_data);

				buildAndAddItemToList(0, "",
						getString(R.string.intelcenter_device_image_time),
						dev_stat.dev_img_compile_time);

				buildAndAddItemToList(0, "",
						getString(R.string.intelcenter_device_conect_domain_name),
						dev_stat.dev_domain);

				// The list is cleared before the query fills it, so blocks from an earlier refresh
				// do not pile up. Each block's header counts from 1, and its address is shown in
				// hex.
				flashBlock.clear();
				CLib.ClDevFlashUpgradeQuery(this.slave_handle, flashBlock);
				if (null != flashBlock) {
					for (int i = 0; i < flashBlock.size(); i++) {
						buildAndAddItemToList(
								0,
								getString(R.string.intelcenter_partition_info)
										+ (i + 1),
								getString(R.string.intelcenter_flash_address),
								Integer.toHexString(flashBlock.get(i).flash_addr));
						buildAndAddItemToList(0, "", "valid",
								String.valueOf(flashBlock.get(i).valid));
						// The packed version is decoded by getVersionString.
						buildAndAddItemToList(
								0,
								"",
								"soft_ver",
								String.valueOf(getVersionString(flashBlock
										.get(i).soft_ver)));
						buildAndAddItemToList(0, "", "svn",
								String.valueOf(flashBlock.get(i).svn));
						buildAndAddItemToList(0, "", "len",
								String.valueOf(flashBlock.get(i).len));
						buildAndAddItemToList(0, "", "crc",
								String.valueOf(flashBlock.get(i).crc));
						buildAndAddItemToList(0, "", "run",
								String.valueOf(flashBlock.get(i).run));
					}
				}
			}
		}
	}

	/**
	 * Formats seconds through the clib Timer as "yyyy-MM-dd HH:mm". Zero or a negative value gives
	 * an empty string.
	 */
	public String getDateString(int second) {
		if (second > 0) {
			return com.ixnezo.clib.Timer.getTime(second, "yyyy-MM-dd HH:mm");
		} else {
			return "";
		}
	}

	/**
	 * Generic row builder for rows without "data" or a password. With style 0 they open no dialog.
	 */
	public void buildAndAddItemToList(int style, String title,
			String contentTitle, String contentDesp) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("style", style);
		map.put("title", title);
		map.put("content_title", contentTitle);
		map.put("content_desp", contentDesp);
		mData.add(map);
	}

	/**
	 * Reads the top three bytes as dot-separated numbers and ignores the lowest byte, so
	 * 0x01020300 gives "1.2.3".
	 */
	private String getVersionString(int soft_ver) {
		int vHigh = (soft_ver >> 24) & 0xff;
		int vMid = (soft_ver >> 16) & 0xff;
		int vLow = (soft_ver >> 8) & 0xff;
		StringBuffer sb = new StringBuffer();
		sb.append(vHigh).append('.').append(vMid).append('.').append(vLow);
		return sb.toString();
	}

	/**
	 * Only for non-RF devices that have WAN info. It adds the WAN IP under the interface header,
	 * then the wired WAN IP (labelled as the LAN IP) when that is nonzero.
	 */
	private void getIPInfo(SlaveStatInfo dev_stat) {
		if (!this.isRFSlave) {
			// 添加外网ip信息、内网ip
			if (dev_stat != null) {
				if (dev_stat.wanInfo != null) {
					String wanip = getIPString(dev_stat.wanInfo.ipaddr);

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title",
							getString(R.string.intelcenter_net_interface_info));
					map.put("style", 0);
					map.put("content_title",
							getString(R.string.intelcenter_ip_addr));
					map.put("content_desp", wanip);
					mData.add(map);

					if (dev_stat.wired_wan_ip != 0) {
						String lanip = getIPString(dev_stat.wired_wan_ip);

						map = new HashMap<String, Object>();
						map.put("title", "");
						map.put("style", 0);
						map.put("content_title",
								getString(R.string.intelcenter_lan_ip));
						map.put("content_desp", lanip);
						mData.add(map);
					}
				}
			}
		}
	}

	final String getIPString(int ipaddr) {
		int ip4 = (ipaddr >> 24) & 0xff;
		int ip3 = (ipaddr >> 16) & 0xff;
		int ip2 = (ipaddr >> 8) & 0xff;
		int ip1 = (ipaddr >> 0) & 0xff;

		if (ipaddr == 0) {
			return "";
		} else {
			return "" + ip4 + "." + ip3 + "." + ip2 + "." + ip1;
		}
	}

	/**
	 * Builds its own serial number row. It adds CPU and memory rows only when isAirPlug is false.
	 */
	private void getCPUMEMInfo(SlaveStatInfo dev_stat) {
        cpu_usage = (double)dev_stat.cpu/100 + "%";
        mem_usage = (double)dev_stat.mem/100 + "%";

		if (cpu_usage == null || mem_usage == null) {
			return;
		}
		Map<String, Object> map;

		map = new HashMap<String, Object>();
		map.put("style", 0);
		map.put("title", getString(R.string.intelcenter_sys_info));
		map.put("content_title", getString(R.string.intelcenter_sys_sn));
		map.put("content_desp", MyUtils.formatSnShow(slave_sn));
		mData.add(map);

		if (isAirPlug == false) {
			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", getString(R.string.intelcenter_cpu_info));
			map.put("content_desp", cpu_usage);
			mData.add(map);
			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", getString(R.string.intelcenter_ram_info));
			map.put("content_desp", mem_usage);
			mData.add(map);
		}
	}

	@Override
	public void CallbackHandler(int cmd, int errType, int param) {
		super.CallbackHandler(cmd, errType, param);
		switch (cmd) {
		case 4: {
			refreshDevInfo();
			break;
		}
		}
	}

	/**
	 * Takes the Slave object for RF slaves and the device object otherwise. Only one of the two
	 * fields is updated per call.
	 */
	private void refreshDevInfo() {
		if (this.isRFSlave) {
			this.slave = (Slave) UserManager.getObjByHandle(this.slave_handle,isPhoneUser);
		} else {
			this.dev = MyUtils.getDevByHandle(this.slave_handle, isPhoneUser);
		}
	}

	/**
	 * Handles only what=0 from the timer task; returning false hands any other message to default
	 * handling. The mData check skips the rebuild once onDestroy has run.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				if (null != mData) {
					initData();
				}
				return true;
			}

			return false;
		}
	});

	/**
	 * 清除点击计数器
	 * 
	 * @param delayMillis
	 */
	final void clearClickCounterDelayed(long delayMillis) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				clickCounter = 0;
			}
		}, delayMillis);
	}

	/**
	 * Binds mData rows to the liststyle_devinfo layout. A row view is recycled through ViewHolder,
	 * so each bind must set every visible state and listener again.
	 */
	class DevinfoAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;
		private int txtColor;

		private DevinfoAdapter(Context context) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(this.mContext);
			// Colour from the app style, applied to every description text.
			txtColor = AppStyleManager.getStyleRGBColor(mContext);
		}

		@Override
		public int getCount() {
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_devinfo,
						null);
				holder = new ViewHolder();
				holder.initSubView(convertView);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> map = mData.get(position);

			Object obj;
			String title;

			// The header shows only for a non-empty title. The "more info" header is found by
			// comparing with the localized string, and its arrow points down when expanded and
			// right when collapsed.
			obj = map.get("title");
			if (obj != null) {
				title = (String) obj;
				if (!title.isEmpty()) {
					holder.txt_type_title.setText(title);
					holder.view_type_title.setVisibility(View.VISIBLE);
					if (title.equals(getString(R.string.v3_dev_advanced_more_info))) {
						holder.iv_expand.setVisibility(View.VISIBLE);
						int resId;
						if (isDisplayMoreInfo) {
							resId = R.drawable.com_down_arrow;
						} else {
							resId = R.drawable.com_right_arrow;
						}
						bitmapUtils.display(holder.iv_expand, resId);
					} else {
						holder.iv_expand.setVisibility(View.GONE);
					}
				} else {
					holder.view_type_title.setVisibility(View.GONE);
				}
			} else {
				holder.view_type_title.setVisibility(View.GONE);
			}

			// Rows without a content title, such as the collapsed "more info" header, hide the
			// content bar.
			if (map.get("content_title") != null) {
				holder.bar.setVisibility(View.VISIBLE);
				holder.txt_content_title.setText((String) map
						.get("content_title"));
			} else {
				holder.bar.setVisibility(View.GONE);
			}
			if (map.get("content_desp") != null) {
				holder.txt_content_desp.setTextColor(txtColor);
				holder.txt_content_desp.setText((String) map
						.get("content_desp"));
			}

			// Listeners are set again on every bind because a recycled view may still hold
			// listeners made for another row.
			addTitleClickListener(holder, map);
			// 内容项点击显示详细信息
			addClickListener(holder, map);
			// 第一个内容项点击显示调试信息
			addFirstItemClickListener(holder, position);
			return convertView;
		}

		/**
		 * 大标题点击事件：点击“更多信息”标题时展开或收起
		 * 
		 * @param holder
		 * @param map
		 */
		private void addTitleClickListener(ViewHolder holder,
				Map<String, Object> map) {
			Object obj;
			String title;
			obj = map.get("title");
			// Rows with an empty title get no new listener, since their header is hidden.
			if (obj != null && obj instanceof String && !((String) obj).isEmpty()) {
				title = (String) obj;
				holder.view_type_title
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only the "more info" header acts on a tap. It flips the flag and
								// rebuilds right away instead of waiting for the timer.
								if(title.equals(getString(R.string.v3_dev_advanced_more_info))){
									isDisplayMoreInfo = !isDisplayMoreInfo;
									initData();
								}
							}
						});
			}
		}

		/**
		 * 第一个item主要用于进入隐藏信息：点击达到7次进入隐藏信息页面，要先确保不处在隐藏信息页面
		 * 
		 * @param holder
		 * @param position
		 */
		private void addFirstItemClickListener(final ViewHolder holder,
				int position) {
			// Only the bar at position 0 gets this listener, in place of the one addClickListener
			// has just set.
			if (position == 0) {

				// RF slaves ignore the taps. Taps 1 and 2 are silent, taps 3 to 6 show a toast
				// with the remaining count, and the seventh turns on hidden mode and rebuilds. The
				// reset timer is scheduled when the counter is still 0.
				holder.bar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isRFSlave) {
							if (clickCounter == 0) {
								clearClickCounterDelayed(DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME);
							}
							clickCounter++;

							// Once hidden mode is on, further taps keep counting until the reset
							// but change nothing on screen.
							if (clickCounter >= DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER
									&& !isDisplayHideInfo) {
								isDisplayHideInfo = true;
								initData();
							}

							if (!isDisplayHideInfo
									&& clickCounter >= 3
									&& clickCounter < DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER) {
								// 点击次数达到3次，并且没有显示隐藏信息，每次点击给出提示：连续点击？次后，进入设备调试信息
								String ptComText = getString(R.string.intelcenter_click_prompt);
								// At the third tap this gives 7 - 3 = 4, which replaces "XX" in
								// the prompt.
								int displayCounter = DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER
										- clickCounter;
								AlertToast.showShortAlert(
										getApplicationContext(),
										ptComText.replace("XX",
												String.valueOf(displayCounter)));
							}

						}
					}
				});
			}
		}

		/**
		 * Style 0 rows do nothing. Styles 1, 2 and 3 rebuild MoreInfoData from the row's own map
		 * and then open the dialog, and any other style returns without a dialog. Every row must
		 * have an Integer "style", or the cast fails.
		 */
		private void addClickListener(ViewHolder holder, final Map<String, Object> itemInfo) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((Integer) itemInfo.get("style") != 0) {
						// "#.00" keeps two decimals, so 1536 bytes gives 1.5 and shows as "1.50
						// KB".
						DecimalFormat fnum = new DecimalFormat("#.00");
						if ((Integer) itemInfo.get("style") == 2) {
							MoreInfoData.clear();
							// The NinterfaceInfo stored under "data" by getInterfaceInfo. Its
							// address, link state, MTU and byte counters become the dialog rows.
							NinterfaceInfo info = (NinterfaceInfo) itemInfo.get("data");

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("title",
									(String) itemInfo.get("content_title"));
							map.put("desp", (String) itemInfo.get("content_desp"));
							MoreInfoData.add(map);

							map = new HashMap<String, Object>();
							map.put("title",
									getString(R.string.intelcenter_ip_addr));
							map.put("desp",
									getIPString(info.ipaddr));
							MoreInfoData.add(map);

							map = new HashMap<String, Object>();
							map.put("title",
									getString(R.string.intelcenter_connect_stat));
							if (info.isIpValid) {
								map.put("desp",
										getString(R.string.intelcenter_connect_stat_on));
							} else {
								map.put("desp",
										getString(R.string.intelcenter_connect_stat_off));
							}
							MoreInfoData.add(map);

							map = new HashMap<String, Object>();
							map.put("title", "MTU:");
							map.put("desp", "" + info.mtu);
							MoreInfoData.add(map);

							map = new HashMap<String, Object>();
							map.put("title",
									getString(R.string.intelcenter_bytes_packetrecept));
							// Under 1024 the value shows as bytes, up to 1 MiB as KB, and above
							// that as "M" divided by 1048576, so 3145728 gives "3.00 M".
							if (info.rxBytes < 1024) {
								map.put("desp", "" + info.rxBytes + " Bytes");
							}
							if (info.rxBytes > 1024
									&& info.rxBytes < 1024 * 1024) {
								map.put("desp", "" + fnum.format(info.rxBytes / 1024f) + " KB");
							} else if (info.rxBytes > 1024 * 1024) {
								map.put("desp", "" + fnum.format(info.rxBytes / 1048576f) + " M");
							}
							MoreInfoData.add(map);

							map = new HashMap<String, Object>();
							map.put("title",
									getString(R.string.intelcenter_bytes_packetsend));
							if (info.txBytes < 1024) {
								map.put("desp", "" + info.txBytes + " Bytes");
							}
							if (info.txBytes > 1024
									&& info.txBytes < 1024 * 1024) {
								map.put("desp", "" + fnum.format(info.txBytes / 1024f) + " KB");
							} else if (info.txBytes > 1024 * 1024) {
								map.put("desp", "" + fnum.format(info.txBytes / 1048576f) + " M");
							}
							MoreInfoData.add(map);

						} else if ((Integer) itemInfo.get("style") == 3) {
							MoreInfoData.clear();
							// The LanClient stored under "data" by getClientsInfo. Its IP, MAC and
							// access mode become the dialog rows.
							LanClient cli = (LanClient) itemInfo.get("data");

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("title",
									(String) itemInfo.get("content_title"));
							map.put("desp", (String) itemInfo.get("content_desp"));
							MoreInfoData.add(map);

							map = new HashMap<String, Object>();
							map.put("title",
									getString(R.string.intelcenter_ip_addr));
							map.put("desp", getIPString(cli.cliIp));
							MoreInfoData.add(map);

							map = new HashMap<String, Object>();
							map.put("title",
									getString(R.string.intelcenter_mac_addr));
							map.put("desp", "" + cli.cliMacString);
							MoreInfoData.add(map);

							map = new HashMap<String, Object>();
							map.put("title",
									getString(R.string.intelcenter_access_way));
							// The access mode row says wireless or wired from the client's flag.
							if (cli.cliIsFromWifi) {
								map.put("desp",
										getString(R.string.intelcenter_access_way_wireless));
							} else {
								map.put("desp",
										getString(R.string.intelcenter_access_way_wire));
							}
							MoreInfoData.add(map);

						} else if ((Integer) itemInfo.get("style") == 1) {
							MoreInfoData.clear();

							Map<String, Object> map = new HashMap<String, Object>();
							// The SSID and the password both come from the row built by
							// getWirelessList.
							map.put("title", "SSID:");
							map.put("desp", (String) itemInfo.get("content_desp"));
							MoreInfoData.add(map);

							map = new HashMap<String, Object>();
							map.put("title",
									getString(R.string.intelcenter_access_way_wireless_password));
							map.put("desp",
									(String) itemInfo.get("content_wifipwd"));
							MoreInfoData.add(map);
						} else {
							return;
						}
						// Opens only after MoreInfoData holds the new rows, since the dialog's
						// adapter reads that list directly.
						showRechargeDialog(null);
					}

				}
			});
		}
	}

	/**
	 * Caches the header and content views of one row, and is stored as the row view's tag.
	 * initSubView must run once, when the layout is inflated.
	 */
	public class ViewHolder {
		View view_type_title;
		TextView txt_type_title;
		ImageView iv_expand;

		View bar;
		TextView txt_content_title;
		TextView txt_content_desp;

		public void initSubView(View v) {
			this.view_type_title = v.findViewById(R.id.RelativeLayout_list_title);
			this.txt_type_title = (TextView) v.findViewById(R.id.list_devinfo_title);

			this.bar = v.findViewById(R.id.RelativeLayout_list_devinfo_content);
			this.txt_content_title = (TextView) v.findViewById(R.id.list_devinfo_content_title);
			this.txt_content_desp = (TextView) v.findViewById(R.id.list_devinfo_content_desp);
			this.iv_expand = (ImageView) v.findViewById(R.id.list_devinfo_expand);
		}
	}

	/**
	 * Reads MoreInfoData directly, so it shows whatever the last tapped row put there. getItem and
	 * getItemId are not used for lookups and return null and 0.
	 */
	public class MoreInfoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MoreInfoAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return MoreInfoData != null ? MoreInfoData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MoreInfoViewHolder holder = null;
			if (convertView == null) {
				holder = new MoreInfoViewHolder();
				convertView = mInflater.inflate(R.layout.liststyle_slaveinfo_detail, null);
				holder.title = (TextView) convertView.findViewById(R.id.slaveinfo_detail_title);
				holder.desp = (TextView) convertView.findViewById(R.id.slaveinfo_detail_desp);

				convertView.setTag(holder);
			} else {
				holder = (MoreInfoViewHolder) convertView.getTag();
			}
			// Each dialog row shows the map's "title" and "desp" strings.
			holder.title.setText((String) MoreInfoData.get(position).get("title"));
			holder.desp.setText((String) MoreInfoData.get(position).get("desp"));
			return convertView;
		}
	}

	/**
	 * Holds the two text views of one dialog row, stored as the view's tag for reuse.
	 */
	public final class MoreInfoViewHolder {
		TextView title;
		TextView desp;
	}
}
