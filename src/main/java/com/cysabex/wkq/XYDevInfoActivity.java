/*
 * Shows a list of status rows for one device handle, rebuilt from a native stat lookup, with a
 * pop-up dialog that gives detail for some rows. initData reads a SlaveStatInfo, clears mData,
 * appends one map per row through the get*Info helpers in a fixed order, then has DevinfoAdapter
 * redraw. Each map's title, style, content_title, content_desp and data keys decide how a row
 * looks and what a tap does. Refreshes come from a five-second Timer when isAirPlug, from type 4
 * callbacks when not, and from taps that flip the display flags.
 */
package com.cysabex.wkq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanClient;
import com.ixnezo.clib.NinterfaceInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class XYDevInfoActivity extends BaseActivity {
	/**
	 * Runs the poll task on its own background thread, so the task only posts a message and the
	 * real work happens on the handler's thread; onDestroy cancels it and sets it to null.
	 */
	private Timer timer = new Timer();
	/**
	 * Created in onCreate with the no-argument constructor, so it is bound to the main looper and
	 * initData runs on the UI thread; it is set to null in onDestroy so a poll that fires late
	 * does nothing.
	 */
	Handler handler;
	/**
	 * Number of taps on the first row needed before the debug rows appear; with 5, the fifth tap
	 * sets isDisplayHideInfo.
	 */
	private static final int DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER = 5;
	private ListView list_info;
	private ListView popList;
	private DevInfo dev;
	/**
	 * Row models for the main list, in display order; each map uses the keys title, style,
	 * content_title, content_desp and, for some rows, data or content_wifipwd. It is set to null
	 * in onDestroy, and every reader checks for that.
	 */
	List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Rows for the detail dialog, keyed by title and desp; each tap that opens the dialog clears
	 * and refills it.
	 */
	List<Map<String, Object>> MoreInfoData = new ArrayList<Map<String, Object>>();
	private DevinfoAdapter info_adapter;
	private long slave_sn;
	/**
	 * Usage strings built from stat values in hundredths, for example a cpu value of 1234 gives
	 * "12.34%".
	 */
	private String cpu_usage = null;
	private String mem_usage = null;
	private int slave_type;
	private View venv_bg;
	private int slave_handle = 0;
	/**
	 * Selects the refresh source and the row set: true means timer polling, IP and advanced rows
	 * and the first-row tap counter; false means callback refresh, interface rows and tappable
	 * detail rows.
	 */
	private boolean isAirPlug = false;
	/**
	 * Flipped by the title tap listener and read by getMoreInfo and by the adapter to choose the
	 * expand arrow.
	 */
	boolean isDisplayMoreInfo = false;
	/**
	 * Set once by the fifth tap on the first row and never cleared, so the debug rows then stay
	 * until the activity ends.
	 */
	boolean isDisplayHideInfo = false;
	private TimerTask task = new HandlerPollTask(this);
	/**
	 * Counts first-row taps for the life of the activity; it is never reset, so only the first
	 * time it reaches the limit has any effect.
	 */
	int clickCounter = 0;

	@Override
	protected void initSubView()
	{
		// The page's shared layout holds a background view that initViews hides.
		venv_bg = (View) findViewById(R.id.RelativeLayout_page_list);
		list_info = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		setTitleVisibility(true);
		setTitle(getString(R.string.intelcenter_title));
		// Without extras, slave_handle stays 0 and isAirPlug stays false; with extras but no
		// isAirPlug key, getBoolean defaults to true.
		Bundle bl = getIntent().getExtras();
		if (bl != null) {
			slave_handle = bl.getInt("slave_handle", 0);
			slave_sn = bl.getLong("slave_sn", 0);
			slave_type = bl.getInt("slave_type", 0);
			isAirPlug = bl.getBoolean("isAirPlug", true);
			String slave_name = bl.getString("slave_name");
			setTitle(slave_name);
		}
		// Must run before initData, because getHideDebugInfo reads dev for the vendor id.
		refreshDevInfo();
		// Builds the adapter first so that initData's notifyDataSetChanged reaches it on the first
		// fill.
		initViews();
		initData();
		
		// Message 0 comes from HandlerPollTask; returning true marks it handled, and any other
		// what value is passed on.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what == 0){
					if(null != mData){
						initData();
					}
					return true;
				}
				return false;
			}
		});
		if(isAirPlug){  //AirPlug
			// First poll comes five seconds after creation and then every five seconds, because
			// initData has already done the first fill.
			timer.schedule(task, 5000, 5000);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Teardown order matters: the timer stops first, then mData and handler become null so any
		// poll or callback still in flight finds nothing to refresh.
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (null != mData) {
			mData.clear();
			mData = null;
		}
		handler = null;
	}

	@Override
	public void finish()
	{
		super.finish();
	}

	private void initViews()
	{
		venv_bg.setVisibility(View.GONE);
		
		list_info.setBackgroundResource(R.drawable.com_bank_bg);
		list_info.setDivider(null);
		info_adapter = new DevinfoAdapter(this);
		list_info.setAdapter(info_adapter);
	}

	private void refreshDevInfo() {
		// isPhoneUser comes from the base class; phone users look the device up directly by
		// handle, while other users take the master device of the user found for that handle, and
		// dev stays null if none is found.
		if(isPhoneUser) {
			dev = CLib.DevLookup(slave_handle);
		} else {
			UserInfo uinfo = UserManager.sharedUserManager().findUserByHandle(slave_handle);
			if(uinfo != null) {
				dev = uinfo.getMasterDeviceInfo();
			}
		}
	}

	/**
	 * The view argument is never read; each call builds a fresh list and dialog over the current
	 * MoreInfoData, and the OK button has an empty listener, so it only closes the dialog.
	 */
	public void showRechargeDialog(View view) {
		LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewV = mInflater.inflate(R.layout.page_scene_list, null);
		popList = (ListView) viewV.findViewById(R.id.ListView_page_scene_list);
		popList.setDivider(null);
		popList.setAdapter(new MoreInfoAdapter(this));

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setView(viewV);
		alert.setTitle(R.string.intelcenter_detail_info);
		alert.setIcon(R.drawable.ic_dialog_info);
		alert.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}

	// Model里的属性填充--数据的更新会同步到UI上
	final void initData()
	{
		// A null lookup shows a toast and returns before mData is cleared, so the rows from the
		// previous refresh stay on screen.
		SlaveStatInfo stat = CLib.clLookupSlaveStatInfo(slave_handle);
		if (stat == null) {
			AlertToast.showAlert(this, getString(R.string.common_err_getdata));
			return;
		}
		// Its result is not used here; it is called for its effect on the native side before the
		// rows are rebuilt.
		CLib.ClGetDevStateInfo(slave_handle);
		if (null != mData)
			mData.clear();
		// Call order fixes row order: system, version, times, wireless, clients, then either IP,
		// advanced and optional debug rows, or interface rows.
		getCPUMEMInfo(stat);
		getVersionInfo(stat);
		getTimeInfo(stat);
		getWirelessList(stat);
		getClientsInfo(stat);
		if(isAirPlug){  //AirPlug
			getIPInfo(stat);
			getAdvancedInfo(stat);
			if (isDisplayHideInfo) {
				getHideDebugInfo(stat);
			}
		} else {  //iscenter
			getInterfaceInfo(stat);
		}

		if (info_adapter != null) {
			info_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adds one style 3 row per LAN client; only the first carries the section header, and the
	 * LanClient itself is stored under data for the detail dialog.
	 */
	private void getClientsInfo(SlaveStatInfo stat) {
		LanClient[] clients = stat.clients;
		Map<String, Object> map = null;
		if (clients == null) {
			return;
		}
		boolean hasTitle = true;
		for (int i = 0; i < clients.length; i++) {
			LanClient info = clients[i];
			map = new HashMap<String, Object>();
			if (hasTitle) {
				map.put("title", getString(R.string.intelcenter_user_info));
				hasTitle = false;
			} else {
				map.put("title", "");
			}
			map.put("style", 3);
			map.put("content_title", getString(R.string.intelcenter_computer_name));

			if (info.cliName.length() > 0) {
				map.put("content_desp", info.cliName);
			} else {
				map.put("content_desp", getString(R.string.intelcenter_computer_noname));
			}
			map.put("data", clients[i]);
			mData.add(map);
		}
	}

	/**
	 * The WAN row carries the section header and the LAN row continues it; both store the
	 * NinterfaceInfo under data so a style 2 tap can show IP, link state, MTU and byte counts.
	 */
	private void getInterfaceInfo(SlaveStatInfo stat) {
		NinterfaceInfo wanInfo = stat.wanInfo;
		NinterfaceInfo lanInfo = stat.lanInfo;
		Map<String, Object> map = null;
		if (wanInfo != null && !wanInfo.equals("")) {
			map = new HashMap<String, Object>();
			map.put("title", getString(R.string.intelcenter_net_interface_info));
			map.put("style", 2);
			map.put("content_title", getString(R.string.intelcenter_interface_name));
			map.put("content_desp", getString(R.string.intelcenter_outside_port));
			map.put("data", wanInfo);
			mData.add(map);
		}
		// For slave_type 1, 3 or 51 the LAN row is left out and only the WAN row is listed.
		if (slave_type != 1 && slave_type != 3 && slave_type != 51 && lanInfo != null && !lanInfo.equals("")) {
			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 2);
			map.put("content_title", getString(R.string.intelcenter_interface_name));
			map.put("content_desp", getString(R.string.intelcenter_inside_port));
			map.put("data", lanInfo);
			mData.add(map);
		}
	}

	private void getWirelessList(SlaveStatInfo stat) {
		String ssidString = stat.ssidString;
		String wifiPasswdString = stat.wifiPasswdString;
		Map<String, Object> map = null;
		// Needs a non-empty SSID and a non-null password; an empty password still produces the
		// row.
		if (ssidString == null || ssidString.equals("") || wifiPasswdString == null) {
			return;
		}
		map = new HashMap<String, Object>();
		map.put("title", getString(R.string.intelcenter_wireless_net));
		map.put("style", 1);
		map.put("content_title", "SSID:");
		map.put("content_desp", ssidString);
		// Kept under its own key, so the list shows only the SSID and the password appears in the
		// style 1 detail dialog.
		map.put("content_wifipwd", wifiPasswdString);
		mData.add(map);
	}

	/**
	 * Each duration is listed only when it is non-zero, so a device that reports 0 for a value
	 * shows no row for it.
	 */
	private void getTimeInfo(SlaveStatInfo stat) {
		int uptime = stat.uptime;
		int onlinetime = stat.onlinetime;
		int connInterntTime = stat.connInterntTime;
		Map<String, Object> map = null;
		if (uptime != 0) {
			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", getString(R.string.intelcenter_online_time));
			map.put("content_desp", TimeUtils.durationFormatSecond(getBaseContext(), uptime));
			mData.add(map);
		}
		if (onlinetime != 0) {
			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", getString(R.string.intelcenter_connect_time));
			map.put("content_desp", TimeUtils.durationFormatSecond(getBaseContext(), onlinetime));
			mData.add(map);
		}
		if (connInterntTime != 0) {
			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", getString(R.string.intelcenter_wan_time));
			map.put("content_desp", TimeUtils.durationFormatSecond(getBaseContext(), connInterntTime));
			mData.add(map);
		}
	}

	private void getVersionInfo(SlaveStatInfo stat) {
		String softVersion = stat.softVersion;
		String upgradeVersion = stat.upgradeVersion;
		// The svn suffix is added only to a valid stat, for example "2.1" with devSvnVersion 345
		// becomes "2.1(svn:345)".
		if (stat.is_stat_valid && softVersion != null) {
			softVersion = softVersion + "(svn:" + stat.devSvnVersion + ")";
		}
		// Both strings must be present; if either is null, neither version row is added.
		if (softVersion == null || upgradeVersion == null) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("style", 0);
		map.put("title", "");
		map.put("content_title", getString(R.string.intelcenter_sofe_version));
		map.put("content_desp", softVersion);
		mData.add(map);
		map = new HashMap<String, Object>();
		map.put("style", 0);
		map.put("title", "");
		map.put("content_title", getString(R.string.intelcenter_upgrade_version));
		map.put("content_desp", upgradeVersion);
		mData.add(map);
	}

	/**
	 * Adds the phone-count row only when the stat is valid and the count is positive; that row
	 * carries the advanced section header.
	 */
	private void getAdvancedInfo(SlaveStatInfo stat) {
		if (stat == null) {
			return;
		} else if (!stat.is_stat_valid) {
			Log.e("SlaveStatInfo", "is_stat_valid=" + stat.is_stat_valid);
			return;
		}
		Map<String, Object> map = null;

		if (stat.dev_cur_phone_num > 0) {
			map = new HashMap<String, Object>();
			map.put("title", getString(R.string.v3_dev_advanced_info));
			map.put("style", 3);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_phone_num));
			map.put("content_desp", stat.dev_cur_phone_num + "");
			mData.add(map);
		}

	}
	/** 构建更多的摸个条目 */
	private void getMoreInfo(SlaveStatInfo stat) {
		if (stat == null) {
			return;
		} else if (!stat.is_stat_valid) {
			Log.e("SlaveStatInfo", " is_stat_valid=" + stat.is_stat_valid);
			return;
		}
		Map<String, Object> map = null;
		map = new HashMap<String, Object>();
		map.put("title", getString(R.string.v3_dev_advanced_more_info));
		map.put("style", 0);
		if (isDisplayMoreInfo) {
			map.put("content_title", getString(R.string.v3_dev_advanced_info_light_ad));
			map.put("content_desp", stat.dev_light_ad + "");
			mData.add(map);
			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_cur_ad));
			map.put("content_desp", stat.dev_cur_ad + "");
			mData.add(map);
			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_cur_b));
			map.put("content_desp", stat.dev_cur_b + "");
			mData.add(map);
			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_cur_k));
			map.put("content_desp", stat.dev_cur_k + "");
			mData.add(map);
			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_vol_ad));
			map.put("content_desp", stat.dev_vol_ad + "");
			mData.add(map);
			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_vol_b));
			map.put("content_desp", stat.dev_vol_b + "");
			mData.add(map);
			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_vol_k));
			map.put("content_desp", stat.dev_vol_k + "");
			mData.add(map);

			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_avg_ad));
			map.put("content_desp", stat.avg_ad + "");
			mData.add(map);
			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_max_ad));
			map.put("content_desp", stat.max_ad + "");
			mData.add(map);
			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_no_load_ad));
			map.put("content_desp", stat.no_load_ad + "");
			mData.add(map);

			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_smt_soft_ver));
			map.put("content_desp", getVersionString(stat.smt_soft_ver));
			mData.add(map);
			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_smt_hard_ver));
			map.put("content_desp", getVersionString(stat.smt_hard_ver));
			mData.add(map);
			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_ir_lib_id));
			map.put("content_desp", stat.ir_lib_id + "");
			mData.add(map);

			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_today));
			map.put("content_desp", stat.today + "");
			mData.add(map);
			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_yesterday));
			map.put("content_desp", stat.yesterday + "");
			mData.add(map);

			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_cdpnt));
			map.put("content_desp", stat.cold_delay_pn_time + "");
			mData.add(map);
			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_cdpft));
			map.put("content_desp", stat.cold_delay_pf_time + "");
			mData.add(map);
			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_hdpnt));
			map.put("content_desp", stat.hot_delay_pn_time + "");
			mData.add(map);
			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_hdpft));
			map.put("content_desp", stat.hot_delay_pf_time + "");
			mData.add(map);
			if (stat.stm_32_dbg_info != null) {
				if (stat.stm_32_dbg_info.length() > 0) {
					map = new HashMap<String, Object>();
					map.put("title", "");
					map.put("style", 0);
					map.put("content_title", getString(R.string.v3_dev_advanced_info_stm));
					map.put("content_desp", stat.stm_32_dbg_info);
					mData.add(map);
				}
			}
		} else {
			mData.add(map);
		}
	}

	private void getHideDebugInfo(SlaveStatInfo stat) {
		if (stat == null) {
			return;
		} else if (!stat.is_stat_valid) {
			Log.e("SlaveStatInfo", " is_stat_valid=" + stat.is_stat_valid);
			return;
		}
		// These overwrite the fields set by getCPUMEMInfo with the same values.
		cpu_usage = stat.cpu / 100.0 + "%";
		mem_usage = stat.mem / 100.0 + "%";
		// dev is null when refreshDevInfo found no device, and a fixed label is shown in place of
		// the vendor id.
		buildAndAddItemToList(0, "设备调试信息", "设备vendorId", dev == null ? "空" : dev.vendor_id);
		buildAndAddItemToList(0, "", "CPU使用率", cpu_usage);
		buildAndAddItemToList(0, "", "内存使用率", mem_usage);
		buildAndAddItemToList(0, "", "设备连接服务器状态", String.valueOf(stat.dev_to_server_stat));

		// These IPs are packed ints, so getIPString turns them into dotted form.
		buildAndAddItemToList(0, "", "分配服务器ip", getIPString(stat.dispatch_ip));
		buildAndAddItemToList(0, "", "设备服务器ip", getIPString(stat.dev_server_ip));

		buildAndAddItemToList(0, "", "设备当前时间", TimeUtils.durationFormatSecond(getBaseContext(), stat.dev_cur_time));
		buildAndAddItemToList(0, "", "设备镜像编译日期", stat.dev_img_compile_data);
		buildAndAddItemToList(0, "", "设备镜像编译时间", stat.dev_img_compile_time);
	}

	/** 构建一个个item条目项 */
	public void buildAndAddItemToList(int style, String title, String conTitle, String conDesp) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("style", style);
		map.put("title", title);
		map.put("content_title", conTitle);
		map.put("content_desp", conDesp);
		mData.add(map);
	}

	/**
	 * With no WAN info nothing is added; otherwise one row shows the WAN address under the
	 * interface header.
	 */
	private void getIPInfo(SlaveStatInfo stat) {
		Map<String, Object> map = null;
		if (stat.wanInfo == null) {
			return;
		}
		String wan_ip = getIPString(stat.wanInfo.ipaddr);
		map = new HashMap<String, Object>();
		map.put("title", getString(R.string.intelcenter_net_interface_info));
		map.put("style", 3);
		map.put("content_title", getString(R.string.intelcenter_ip_addr));
		map.put("content_desp", wan_ip);
		mData.add(map);
	}

	/**
	 * The serial-number row always carries the system header; the CPU and memory rows are added
	 * only when isAirPlug is false.
	 */
	private void getCPUMEMInfo(SlaveStatInfo stat) {
		cpu_usage = stat.cpu / 100.0 + "%";
		mem_usage = stat.mem / 100.0 + "%";
		if (cpu_usage == null || mem_usage == null) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("style", 0);
		map.put("title",getString(R.string.intelcenter_sys_info));
		map.put("content_title", getString(R.string.intelcenter_sys_sn));
		// slave_sn is 0 when the intent carried no serial number.
		map.put("content_desp", MyUtils.formatSnShow(slave_sn));
		mData.add(map);
		if(!isAirPlug){
			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title","");
			map.put("content_title", getString(R.string.intelcenter_cpu_info));
			map.put("content_desp", cpu_usage);
			mData.add(map);
			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title","");
			map.put("content_title", getString(R.string.intelcenter_ram_info));
			map.put("content_desp", mem_usage);
			mData.add(map);
		}
	}
	
	@Override
	public void CallbackHandler(int type, int id, int msg_id)
	{
		// Type 4 events rebuild the rows only when isAirPlug is false, since that mode has no
		// timer; the mData check skips events that come after onDestroy.
		super.CallbackHandler(type, id, msg_id);
		switch (type) {
		case 4:
			if(!isAirPlug&&mData!=null){
				initData();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Takes the top three bytes as major.minor.patch and drops the lowest byte, for example
	 * 0x01020300 gives "1.2.3".
	 */
	private String getVersionString(int version) {
		StringBuffer sb = new StringBuffer();
		sb.append((version >> 24) & 0xff).append(".");
		sb.append((version >> 16) & 0xff).append(".");
		sb.append((version >> 8) & 0xff);
		return sb.toString();
	}

	final String getIPString(int ip) {
		StringBuffer sb = new StringBuffer();
		sb.append((ip >> 24) & 0xff).append(".");
		sb.append((ip >> 16) & 0xff).append(".");
		sb.append((ip >> 8) & 0xff).append(".");
		sb.append((ip >> 0) & 0xff);
		return sb.toString();
	}

	/**
	 * Backs the detail dialog list, showing each MoreInfoData map's title and desp as one two-text
	 * row.
	 */
	public class MoreInfoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MoreInfoAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Reads the outer MoreInfoData at draw time, so it shows whatever the last tap put
			// there before the dialog opened.
			return MoreInfoData != null ? MoreInfoData.size() : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MoreInfoViewHolder holder;
			if (convertView == null) {
				holder = new MoreInfoViewHolder();
				// Recycled views keep their holder in the tag, so findViewById runs only when a
				// row view is first inflated.
				convertView = mInflater.inflate(R.layout.liststyle_slaveinfo_detail, null);
				holder.title = (TextView) convertView.findViewById(R.id.slaveinfo_detail_title);
				holder.desp = (TextView) convertView.findViewById(R.id.slaveinfo_detail_desp);
				convertView.setTag(holder);
			} else {
				holder = (MoreInfoViewHolder) convertView.getTag();
			}
			holder.title.setText((String) MoreInfoData.get(position).get("title"));
			holder.desp.setText((String) MoreInfoData.get(position).get("desp"));
			return convertView;
		}
	}

	public final class MoreInfoViewHolder {
		TextView title;
		TextView desp;
	}

	class DevinfoAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;
		private int txtColor;

		/**
		 * Uses the application context, so the inflater and the colour lookup do not keep the
		 * activity itself.
		 */
		private DevinfoAdapter(Context context) {
			mContext = context.getApplicationContext();
			this.mInflater = LayoutInflater.from(mContext);
			txtColor = AppStyleManager.getStyleRGBColor(mContext);
		}

		public int getCount() {
			// Returns 0 after onDestroy has set mData to null, so the list draws nothing instead
			// of failing.
			return mData != null ? mData.size() : 0;
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_devinfo, null);
				holder = new ViewHolder();
				holder.initSubViews(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> map = mData.get(position);
			Object titleObj = map.get("title");
			// A non-empty title shows the section header; an empty or missing title hides it,
			// which is how continuation rows join the section above.
			if (null != titleObj) {
				String title = (String) titleObj;
				if (!title.isEmpty()) {
					holder.txt_type_title.setText(title);
					holder.view_type_title.setVisibility(View.VISIBLE);
					// Only the more-info header gets the arrow, pointing down when expanded and
					// right when collapsed; every other header hides it, which also clears the
					// arrow on a recycled view.
					if (title.equals(getString(R.string.v3_dev_advanced_more_info))) {
						holder.iv_expand.setVisibility(View.VISIBLE);
						if (isDisplayMoreInfo) {
							bitmapUtils.display(holder.iv_expand, R.drawable.com_down_arrow);
						} else {
							bitmapUtils.display(holder.iv_expand, R.drawable.com_right_arrow);
						}
					}else{
						holder.iv_expand.setVisibility(View.GONE);
					}
				} else {
					holder.view_type_title.setVisibility(View.GONE);
				}
			} else {
				holder.view_type_title.setVisibility(View.GONE);
			}
			
			Object conTitle = map.get("content_title");
			if (null != conTitle) {
				holder.bar.setVisibility(View.VISIBLE);
				holder.txt_content_title.setText((String) conTitle);
			} else {
				holder.bar.setVisibility(View.GONE);
			}
			
			Object conDesp = map.get("content_desp");
			// A row without content_desp keeps the text that a recycled view already held.
			if (null != conDesp) {
				holder.txt_content_desp.setTextColor(txtColor);
				holder.txt_content_desp.setText((String) conDesp);
			}
			// The listener is chosen per row on each bind, so which rows react to taps follows
			// isAirPlug.
			if (isAirPlug) {
				addFirstItemClickListener(holder, position);
			}else{
				addClickListener(holder, map);
			}
			return convertView;
		}

		/**
		 * On the more-info header it sets a tap that toggles isDisplayMoreInfo and rebuilds the
		 * rows; titles that are missing, not strings or empty get no listener.
		 */
		private void addTitleClickListener(ViewHolder holder, Map<String, Object> itemInfo) {
			Object titleObj = itemInfo.get("title");
			if (null == titleObj || !(titleObj instanceof String)) {
				return;
			}
			final String titleStr = (String) titleObj;
			if (titleStr.isEmpty()) {
				return;
			}
			holder.view_type_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (titleStr.equals(getString(R.string.v3_dev_advanced_more_info))) {
						// 更多信息
						isDisplayMoreInfo = isDisplayMoreInfo ? false : true;
						initData();
					}
				}
			});
		}

		// 连续点击第一项达到次数后显示调试信息
		private void addFirstItemClickListener(ViewHolder holder, int position) {
			// Only position 0 gets the tap counter; taps from the fifth on are counted but rebuild
			// nothing once the debug rows are shown.
			if (position == 0) {
				holder.bar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						clickCounter++;
						if (clickCounter >= DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER) {
							if (!isDisplayHideInfo) {
								isDisplayHideInfo = true;
								initData();
							}
						}
					}
				});
			}
		}

		/**
		 * Chooses the detail by the row's style: 0 does nothing, 2 shows interface details, 3
		 * shows client details, 1 shows SSID and password, and any other style returns before a
		 * dialog opens.
		 */
		private void addClickListener(ViewHolder holder, final Map<String, Object> itemInfo) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if ((Integer) itemInfo.get("style") == 0) {
						return;
					} else if ((Integer) itemInfo.get("style") == 2) {
						// 网络接口详情
						MoreInfoData.clear();
						NinterfaceInfo info = (NinterfaceInfo) itemInfo.get("data");
						// "#.00" gives two decimals after a scaled value, for example 1536 bytes
						// gives 1.5 and then "1.50 KB".
						DecimalFormat df = new DecimalFormat("#.00");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", itemInfo.get("content_title"));
						map.put("desp", itemInfo.get("content_desp"));
						MoreInfoData.add(map);

						map = new HashMap<String, Object>();
						map.put("title", getString(R.string.intelcenter_ip_addr));
						map.put("desp", getIPString(info.ipaddr));
						MoreInfoData.add(map);

						map = new HashMap<String, Object>();
						map.put("title", getString(R.string.intelcenter_connect_stat));
						if (info.isIpValid) {
							map.put("desp", getString(R.string.intelcenter_connect_stat_on));
						} else {
							map.put("desp", getString(R.string.intelcenter_connect_stat_off));
						}
						MoreInfoData.add(map);

						map = new HashMap<String, Object>();
						map.put("title", "MTU:");
						map.put("desp", info.mtu + "");
						MoreInfoData.add(map);

						map = new HashMap<String, Object>();
						map.put("title", getString(R.string.intelcenter_bytes_packetrecept));
						// Units step at 1024: under 1024 it shows bytes, under 1024 * 1024 it
						// shows KB, and above that M, each in the map's desp slot.
						if (info.rxBytes < 1024) {
							map.put("desp", info.rxBytes + " Bytes");
						} if (info.rxBytes >= 1024 && info.rxBytes < 1024 * 1024) {
							map.put("desp", df.format((float) info.rxBytes / 1024) + " KB");
						} else if (info.rxBytes >= 1024 * 1024) {
							map.put("desp", df.format((float) info.rxBytes / (1024 * 1024)) + " M");
						}
						MoreInfoData.add(map);

						map = new HashMap<String, Object>();
						map.put("title", getString(R.string.intelcenter_bytes_packetsend));
						if (info.txBytes < 1024) {
							map.put("desp", info.txBytes + " Bytes");
						} if (info.txBytes >= 1024 && info.txBytes < 1024 * 1024) {
							map.put("desp", df.format((float) info.txBytes / 1024) + " KB");
						} else if (info.txBytes >= 1024 * 1024) {
							map.put("desp", df.format((float) info.txBytes / (1024 * 1024)) + " M");
						}
						MoreInfoData.add(map);
					} else if ((Integer) itemInfo.get("style") == 3) {
						// 子设备接入详情
						MoreInfoData.clear();
						LanClient info = (LanClient) itemInfo.get("data");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", itemInfo.get("content_title"));
						map.put("desp", itemInfo.get("content_desp"));
						MoreInfoData.add(map);

						map = new HashMap<String, Object>();
						map.put("title", getString(R.string.intelcenter_ip_addr));
						map.put("desp", getIPString(info.cliIp));
						MoreInfoData.add(map);

						map = new HashMap<String, Object>();
						map.put("title", getString(R.string.intelcenter_mac_addr));
						map.put("desp", info.cliMacString + "");
						MoreInfoData.add(map);

						map = new HashMap<String, Object>();
						map.put("title", getString(R.string.intelcenter_access_way));
						if (info.cliIsFromWifi) {
							map.put("desp", getString(R.string.intelcenter_access_way_wireless));
						} else {
							map.put("desp", getString(R.string.intelcenter_access_way_wire));
						}
						MoreInfoData.add(map);
					} else if ((Integer) itemInfo.get("style") == 1) {
						MoreInfoData.clear();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", "SSID:");
						map.put("desp", itemInfo.get("content_desp"));
						MoreInfoData.add(map);
						map = new HashMap<String, Object>();
						map.put("title", getString(R.string.intelcenter_access_way_wireless_password));
						map.put("desp", itemInfo.get("content_wifipwd"));
						MoreInfoData.add(map);
					} else {
						return;
					}
					// Reached only by styles 1, 2 and 3, after MoreInfoData has been refilled for
					// the tapped row.
					showRechargeDialog(null);
				}
			});
		}
	}

	/**
	 * Caches the sub-views of one inflated row: the section header block with its text and arrow,
	 * and the content bar with its title and value.
	 */
	private class ViewHolder {
		public View view_type_title;
		public TextView txt_type_title;
		public ImageView iv_expand;
		
		public View bar;
		public TextView txt_content_title;
		public TextView txt_content_desp;
		
		public void initSubViews(View parent) {
			// The bar is also the view that gets the tap listeners, so it must be found before any
			// listener is added.
			bar = parent.findViewById(R.id.RelativeLayout_list_devinfo_content);
			view_type_title = parent.findViewById(R.id.RelativeLayout_list_title);
			txt_type_title = (TextView) parent.findViewById(R.id.list_devinfo_title);
			txt_content_title = (TextView) parent.findViewById(R.id.list_devinfo_content_title);
			txt_content_desp = (TextView) parent.findViewById(R.id.list_devinfo_content_desp);
			iv_expand = (ImageView) parent.findViewById(R.id.list_devinfo_expand);
		}
		
	}
}
