/*
 * Shows a live status list for one device, chosen by the handle, serial and type passed in the
 * launching intent. initData asks CLib for the device's statistics and builds mData as a list of
 * row maps with the keys title, style, content_title and content_desp, which DevinfoAdapter draws.
 * A Timer fires every five seconds and posts message 0 to the main-thread handler, which rebuilds
 * the rows and restores the scroll offset. Clicked rows fill the shared MoreInfoData list by their
 * style value, and showRechargeDialog shows it in a dialog. onDestroy stops the timer and nulls
 * mData and handler, so any tick still queued does nothing.
 */
package com.galmevo.pdc.jcx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanClient;
import com.ixnezo.clib.NinterfaceInfo;
import com.ixnezo.clib.PdcJCXInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PdcJCXInfoActivity extends BaseActivity{
	ListView list_info;
	/**
	 * One map per row. A row with a non-empty "title" starts a new section header, and "style"
	 * picks what a click shows: 0 nothing, 1 wireless, 2 interface, 3 client.
	 */
	List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Detail rows for the dialog, each with "title" and "desp". They are cleared and refilled on
	 * every click, and MoreInfoAdapter reads them when the dialog opens.
	 */
	List<Map<String, Object>> MoreInfoData = new ArrayList<Map<String, Object>>();
	private Long slave_sn;
	private Bundle Extras;
	private DevinfoAdapter info_adapter;
	private String cpu_usage=null;
	private String mem_usage=null;
	/**
	 * Handle used for every CLib lookup. It stays 0 when the intent has no extras.
	 */
	private int slave_handle = 0;
	private int slave_type;
	/**
	 * Starts as true. Only while it is false does getView attach row click handlers, and only then
	 * does getCPUMEMInfo add the CPU and memory rows.
	 */
	private boolean isAirPlug=true;
	/**
	 * Saved first visible row and its pixel offset, so a rebuild of the list keeps the user's
	 * place.
	 */
	int scrollPos,scrollTop;
	private DevInfo dev=null;
    private ListView popList;
	private View venv_bg;
	@Override
	protected void onDestroy() {
		// The timer is cancelled first so no new ticks start. mData and handler are then nulled:
		// the task checks handler and handleMessage checks mData, which makes a message already in
		// the queue a no-op.
		super.onDestroy();
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(mData!=null){
			mData.clear();
			mData = null;
		}
		handler = null;
	}
	
	@Override
	protected void initSubView() {
		// initViews uses both of these views, so this lookup must run after setContentView and
		// before initViews.
		venv_bg = findViewById(R.id.RelativeLayout_page_list);
		list_info = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eplug_page_list);
		
		setTitleVisibility(true);
		setTitle(getString(R.string.intelcenter_title));
		// The title wraps the device name in curly quotes before the section title. A missing
		// "slave_name" extra shows as "null".
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			slave_handle = Extras.getInt("slave_handle", 0);
			slave_sn = Extras.getLong("slave_sn", 0);
			slave_type=Extras.getInt("slave_type", 0);
			setTitle("“"+Extras.getString("slave_name")+"”"+getString(R.string.intelcenter_title));
		}
		// Order matters. The adapter must exist before initData calls notifyDataSetChanged. The
		// first fill happens here at once, and the timer first fires five seconds later, then
		// every five seconds.
		initViews();
		initData();
		timer.schedule(task, 5 * 1000, 5 * 1000);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews(){
		venv_bg.setVisibility(View.GONE);
		list_info.setBackgroundResource(R.drawable.com_bank_bg);
		list_info.setDivider(null);
		info_adapter = new DevinfoAdapter(this);
		list_info.setAdapter(info_adapter);
		list_info.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first visible position is saved only when scrolling comes to rest. The child
				// offset is taken on every state change, so both values come from the last
				// completed scroll.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollPos = list_info.getFirstVisiblePosition();
				}
				if (mData != null) {
					View v = list_info.getChildAt(0);
					scrollTop = (v == null) ? 0 : v.getTop();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	/**
	 * The view argument is ignored. The dialog lists whatever MoreInfoData holds when it opens,
	 * and the OK button only dismisses it, which AlertDialog does by default.
	 */
	public void showRechargeDialog(View view) {
		LayoutInflater flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pView= flater.inflate(R.layout.page_scene_list, null);
		popList = (ListView) pView.findViewById(R.id.ListView_page_scene_list);
     	popList.setDivider(null);
     	popList.setAdapter(new MoreInfoAdapter(this));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(pView);
		builder.setTitle(R.string.intelcenter_detail_info);
		builder.setIcon(R.drawable.ic_dialog_info);
		builder.setPositiveButton(getString(R.string.common_ok),
		new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		
		}			
		});

		builder.show();
	}
	
	
	/**
	 * Resolves the device either through the user that owns slave_handle or straight from CLib,
	 * depending on isPhoneUser. The result is stored in dev. If no user matches, dev keeps its
	 * earlier value, which may be null.
	 */
	private DevInfo refreshDev(){
		if(!isPhoneUser){
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(slave_handle);
			if(user != null){
				dev = user.getMasterDeviceInfo();
			}
		}else{
			dev = CLib.DevLookup(slave_handle);
		}
		return dev;
	}
	/**
	 * Rebuilds every row from fresh CLib data. If the statistics lookup fails, a toast is shown
	 * and the old rows stay on screen. Otherwise the rows are cleared, then added in this order:
	 * six electrical rows, three meter version rows, then one to three Wi-Fi module rows. The
	 * electrical and meter rows appear only when the device carries PdcJCXInfo data.
	 */
	final void initData() {
		PdcJCXInfo info2 = null;
		SlaveStatInfo info = CLib.clLookupSlaveStatInfo(slave_handle);
		if(info == null)
			AlertToast.showAlert(PdcJCXInfoActivity.this, getString(R.string.common_err_getdata));
		else{
			if(mData!=null)
				mData.clear();
			refreshDev();
			// com_udp_info.device_info is cast to PdcJCXInfo, so this screen expects that payload
			// type for this device.
			if(dev!=null&&dev.com_udp_info!=null){
				info2=(PdcJCXInfo)dev.com_udp_info.device_info;
			}
			if(info2!=null){
				getJCXDesp(info2);
				getJCXVersionInfo(info2);
			}
				
				getVersionInfo(info);
			info_adapter.notifyDataSetChanged();
			
			// Puts the list back at the saved row and offset, because the rebuild would otherwise
			// reset the view.
			list_info.setSelectionFromTop(scrollPos, scrollTop);
		}
	}

	/**
	 * Adds three rows for serial, hardware version and software version. Only the first row
	 * carries the section title, so the adapter shows a single header above them.
	 */
	private void getJCXVersionInfo(PdcJCXInfo info){
		Map<String, Object> map;
		map = new HashMap<String, Object>();
		map.put("title", getString(R.string.pdc_jcx_info));
		map.put("style", 0);
		map.put("content_title", getString(R.string.pdc_jcx_info_sn));
		map.put("content_desp",""+info.jcx_sn);
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("title","");
		map.put("style", 0);
		map.put("content_title",getString(R.string.pdc_jcx_info_version_hare));
		map.put("content_desp",""+info.jcx_hardware_ver);
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("title","");
		map.put("style", 0);
		map.put("content_title",getString(R.string.pdc_jcx_info_version_soft));
		map.put("content_desp",""+info.jcx_soft_ver);
		mData.add(map);
		
	}
	
	private void getJCXDesp(PdcJCXInfo info){
		// Raw current is in thousandths and voltage in hundredths, each rounded half-up to one
		// decimal. For example, elec 1500 becomes 1.5 A and voltage 22050 becomes 220.5 V. The
		// BigDecimal is built from the float's exact binary value, so rounding works on that
		// value.
		BigDecimal b = new BigDecimal(info.elec/1000.0f).setScale(1, BigDecimal.ROUND_HALF_UP);
		BigDecimal v = new BigDecimal(info.voltage/100.0f).setScale(1, BigDecimal.ROUND_HALF_UP);
		Map<String, Object> map;
		map = new HashMap<String, Object>();
		map.put("title", getString(R.string.pdc_jcx_ele_desp));
		map.put("style", 0);
		map.put("content_title", getString(R.string.pdc_jcx_ele_a));
		map.put("content_desp",b+" A");
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("title","");
		map.put("style", 0);
		map.put("content_title",getString(R.string.pdc_jcx_ele_v));
		map.put("content_desp",v+" V");
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("title","");
		map.put("style", 0);
		map.put("content_title",getString(R.string.pdc_jcx_rate));
		// Frequency is in hundredths and both powers are in tenths, divided without rounding. For
		// example, frequency 5000 shows as 50 HZ and active_power 1200 as 120 W.
		map.put("content_desp",info.frequency/100+" HZ");
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("title","");
		map.put("style", 0);
		map.put("content_title",getString(R.string.pdc_jcx_active_power));
		map.put("content_desp",info.active_power/10+" W");
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("title","");
		map.put("style", 0);
		map.put("content_title",getString(R.string.pdc_jcx_reactive_power));
		map.put("content_desp",info.reactive_power/10+" VAR");
		mData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("title","");
		map.put("style", 0);
		map.put("content_title",getString(R.string.pdc_jcx_rate_factor));
		map.put("content_desp",""+info.power_factor);
		mData.add(map);
		
	}
	
	/**
	 * Adds one style-3 row with the device's current phone number under its own section title.
	 */
	private void getAdvancedInfo(SlaveStatInfo info){
		Map<String, Object> map;
		map = new HashMap<String, Object>();
		map.put("title", getString(R.string.v3_dev_advanced_info));
		map.put("style", 3);
		map.put("content_title", getString(R.string.v3_dev_advanced_info_phone_num));
		map.put("content_desp", info.dev_cur_phone_num+"");
		mData.add(map);
	}
	
	/**
	 * Adds one style-3 row per LAN client and keeps the LanClient under "data" for the click
	 * dialog. Only the first row carries the section title. An empty client name falls back to a
	 * placeholder string, and a null array adds nothing.
	 */
	private void getClientsInfo(SlaveStatInfo info){
		boolean firstOne = true;
		LanClient[] clients = info.clients;
		if(clients != null)
		{
			for(int i = 0; i < clients.length; i++)
			{
				LanClient client = clients[i];
	    	    Map<String, Object> map = new HashMap<String, Object>();
			    if(firstOne){
			    	map.put("title", getString(R.string.intelcenter_user_info));
			    	firstOne = false;
			    }
				else
					map.put("title", "");
				
				map.put("style", 3);
				map.put("content_title", getString(R.string.intelcenter_computer_name));
				if(client.cliName.length()>0)
				{
					map.put("content_desp", client.cliName);
				}
				else
				{
					map.put("content_desp", getString(R.string.intelcenter_computer_noname));
				}
				map.put("data", clients[i]);
				mData.add(map);
			}
		}
	}
	
	/**
	 * Adds style-2 rows for the WAN interface and, except for device types 1, 3 and 51, the LAN
	 * interface. Each NinterfaceInfo is stored under "data" so a click can list its address,
	 * state, MTU and traffic.
	 */
	private void getInterfaceInfo(SlaveStatInfo info){
		NinterfaceInfo ninfo_internal = info.wanInfo;
		NinterfaceInfo ninfo_inter = info.lanInfo;
		
		if(ninfo_internal != null && !ninfo_internal.equals(""))
		{
			Map<String, Object> map;
			map = new HashMap<String, Object>();
			map.put("title", getString(R.string.intelcenter_net_interface_info));
			map.put("style", 2);
			map.put("content_title", getString(R.string.intelcenter_interface_name));
			map.put("content_desp",getString(R.string.intelcenter_outside_port));
			map.put("data", ninfo_internal);
			mData.add(map);
		}
		if(slave_type!=1&&slave_type!=3&&slave_type!=51){
		if(ninfo_inter != null && !ninfo_inter.equals(""))
		{
			Map<String, Object> map;
			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 2);
			map.put("content_title", getString(R.string.intelcenter_interface_name));
			map.put("content_desp", getString(R.string.intelcenter_inside_port));
			map.put("data", ninfo_inter);
			mData.add(map);
			}
		}
	}

	/**
	 * Adds the Wi-Fi row only when the SSID is non-empty and a password is present. An empty
	 * password still counts. The password is kept under "content_wifipwd" for the detail dialog.
	 */
	private void getWirelessList(SlaveStatInfo info) {
		String ssid = info.ssidString;
		String wifipasswd = info.wifiPasswdString;

		if ( ssid != null && !ssid.equals("") && wifipasswd != null ){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", getString(R.string.intelcenter_wireless_net));
			map.put("style", 1);
			map.put("content_title", "SSID:");
			map.put("content_desp", ssid);
			map.put("content_wifipwd", wifipasswd);
			mData.add(map);
		}
	}
	
	/**
	 * A zero uptime or online time is treated as not available, and that row is left out. Non-zero
	 * values are formatted as durations from seconds.
	 */
	private void getTimeInfo(SlaveStatInfo info) 
	{
		int uptime = info.uptime;
		int onlinetime = info.onlinetime;
		int connInterntTime = info.connInterntTime;
		if(uptime != 0)
		{
			Map<String, Object> map;
			map = new HashMap<String, Object>();
    		map.put("style", 0);
    		map.put("title", "");
    		map.put("content_title", getString(R.string.intelcenter_online_time));
    		map.put("content_desp", 
    				TimeUtils.durationFormatSecond(getBaseContext(), uptime));
    		mData.add(map);
		}
		if(onlinetime != 0)
		{
			Map<String, Object> map;
			map = new HashMap<String, Object>();
    		map.put("style", 0);
    		map.put("title", "");
    		map.put("content_title", getString(R.string.intelcenter_connect_time));
    		map.put("content_desp", 
    				TimeUtils.durationFormatSecond(getBaseContext(), onlinetime));
    		mData.add(map);
		}
	}
	
	/**
	 * Adds the Wi-Fi module's serial row, then optional software and upgrade rows. Every label
	 * carries the Wi-Fi prefix. A null version string skips its row.
	 */
	private void getVersionInfo(SlaveStatInfo info){
		Map<String, Object> map;
		map = new HashMap<String, Object>();
    	map.put("style", 0);
    	map.put("title", getString(R.string.pdc_jcx_info_wifi_prefix)+getString(R.string.intelcenter_sys_info));
    	map.put("content_title", getString(R.string.pdc_jcx_info_wifi_prefix)+getString(R.string.intelcenter_sys_sn));
    	map.put("content_desp", MyUtils.formatSnShow(slave_sn));
    	mData.add(map);
		String softVersion = info.softVersion;
		String upgradeVersion = info.upgradeVersion;
		
		String softVersion_desp = "";
		
		if(softVersion != null)
		{
			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
    		// Appends the build number, so a softVersion of "1.2" with devSvnVersion 345 shows as
    		// "1.2(svn345)".
    		softVersion_desp = softVersion+"(svn"+Integer.toString(info.devSvnVersion)+")";
			map.put("content_title", getString(R.string.pdc_jcx_info_wifi_prefix)+getString(R.string.intelcenter_sofe_version));
    		map.put("content_desp", softVersion_desp);
			mData.add(map);
		}
		if(upgradeVersion != null)
		{
			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", getString(R.string.pdc_jcx_info_wifi_prefix)+getString(R.string.intelcenter_upgrade_version));
    		map.put("content_desp", upgradeVersion);
			mData.add(map);
		}
	}
	
	private void getIPInfo(SlaveStatInfo info){
		// Uses the WAN address, converted to dotted form by getIPString.
		String ip_value = getIPString(info.wanInfo.ipaddr);
	    	Map<String, Object> map;
			map = new HashMap<String, Object>();
    		map.put("title", getString(R.string.v3_electric_ip));
    		map.put("style", 3);
    		map.put("content_title", getString(R.string.intelcenter_ip_addr));
    		map.put("content_desp", ip_value);
    		mData.add(map);
	}
	
    private void getCPUMEMInfo(SlaveStatInfo info){		
		// Values are in hundredths of a percent, so 1234 becomes "12.34%". String concatenation
		// means both strings are non-null by the check below.
		cpu_usage =(info.cpu/100.0D)+"%";
		mem_usage =(info.mem/100.0D)+"%";
		
		if(cpu_usage != null && mem_usage != null)
		{
			Map<String, Object> map;
			
			map = new HashMap<String, Object>();
    		map.put("style", 0);
    		map.put("title", getString(R.string.intelcenter_sys_info));
			map.put("content_title", getString(R.string.intelcenter_sys_sn));
    		map.put("content_desp", MyUtils.formatSnShow(slave_sn));
			mData.add(map);
			
			if(!isAirPlug)
			{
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
	}

	/**
	 * The TimerTask runs on the timer's own thread. It only posts message 0, so all list and view
	 * work happens on the main thread through handler.
	 */
	private Timer timer = new Timer();
	private TimerTask task = new TimerTask() {
		@Override
		public void run() { 
			if(handler!=null)
			handler.sendEmptyMessage(0);
		}
	};
	@Override
	public void CallbackHandler(int msgId, int requestSn, int ret) {
		super.CallbackHandler(msgId, requestSn, ret);
		
		switch (msgId) {
		}
	}
	/**
	 * Created when the activity is constructed, so it is bound to the main looper. Message 0
	 * rebuilds the rows unless onDestroy has already nulled mData.
	 */
	Handler handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			boolean ret = false;
			// periodic refresh posted by the timer task
			if(msg.what == 0)
			{
				if(mData!=null)
					initData();
				ret = true;
			}
			return ret;
		}
	});
	
  class DevinfoAdapter extends BaseAdapter
  {
      private final LayoutInflater mInflater;
      private final Context mContext;
      private int txtColor;

    private DevinfoAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);	
        // The value text color is read once from the app style when the adapter is built.
        txtColor = AppStyleManager.getStyleRGBColor(mContext);
    }

    public int getCount()
    {
    	// Returns 0 after onDestroy nulls mData, so a late layout pass draws an empty list.
    	return mData != null ? mData.size() : 0;
    }

    public Object getItem(int position)
    {
      return mData.get(position);
    }

    public long getItemId(int position)
    {
      return position;
    }

    public View getView(final int position, View convertView, ViewGroup arg2)
    {
      ViewHolder holder;
      if(convertView==null)
      {
        convertView = mInflater.inflate(R.layout.liststyle_devinfo, null);
        holder = new ViewHolder();
        holder.initSubView(convertView);
        convertView.setTag(holder);
      }else
      {
        holder = (ViewHolder)convertView.getTag();
      }
      
      // Views are recycled, so header visibility is set in both branches. Otherwise a reused view
      // could keep a header from a row that had a title.
      Map<String, Object> map = mData.get(position);
	if(map.get("title")!=null&&((String)map.get("title")).length()>0)
	{
		holder.txt_type_title.setText((String)mData.get(position).get("title"));
		holder.view_type_title.setVisibility(View.VISIBLE);
	}else{
		holder.view_type_title.setVisibility(View.GONE);
	}
      
	if(map.get("content_title")!=null)
		holder.txt_content_title.setText((String)map.get("content_title"));
		
	if(map.get("content_desp")!=null){
		  holder.txt_content_desp.setTextColor(txtColor);
		holder.txt_content_desp.setText((String)map.get("content_desp"));
	}
      if(!isAirPlug)
    	  addClickListener(holder, map);
      return convertView;
    }
    
    /**
     * Each bind replaces the listener on the row's content area, so a recycled view always acts on
     * its current map. Styles 1, 2 and 3 refill MoreInfoData and open the dialog. Style 0 does
     * nothing, and any other style returns before the dialog opens.
     */
    private void addClickListener(ViewHolder holder,final Map<String, Object> map){
    	
	      holder.bar.setOnClickListener(new View.OnClickListener(){
	            public void onClick(View view){
	              if((Integer)map.get("style") != 0){
	            	  if((Integer)map.get("style") == 2){
	            		  MoreInfoData.clear();
	            		  NinterfaceInfo ninfo = (NinterfaceInfo)map.get("data");
	            		  // The "#.00" pattern always gives two decimals, so 1536 bytes shows as
	            		  // "1.50 KB".
	            		  DecimalFormat df=new DecimalFormat("#.00");
	            		  
	            		  Map<String, Object> map1 = new HashMap<String, Object>();
	  	        		  map1.put("title", map.get("content_title"));
	  	        		  map1.put("desp", map.get("content_desp"));
	  	        		  MoreInfoData.add(map1);
	  	        		  
	  	        		  map1 = new HashMap<String, Object>();
	  	        		  map1.put("title", getString(R.string.intelcenter_ip_addr));
	  	        		  map1.put("desp", getIPString(ninfo.ipaddr));
	  	        		  MoreInfoData.add(map1);
	  	        		  
	  	        		  map1 = new HashMap<String, Object>();
	  	        		  map1.put("title", getString(R.string.intelcenter_connect_stat));
	  	        		 
	  	        		  if(ninfo.isIpValid)
	  	        			  map1.put("desp", getString(R.string.intelcenter_connect_stat_on));
	  	        		  else
	  	        			  map1.put("desp", getString(R.string.intelcenter_connect_stat_off));
	  	        		  MoreInfoData.add(map1);
	  	        		  
	  	        		  map1 = new HashMap<String, Object>();
	  	        		  map1.put("title", "MTU:");
	  	        		  map1.put("desp", ninfo.mtu+"");
	  	        		  MoreInfoData.add(map1);
	  	        		  
	  	        		  map1 = new HashMap<String, Object>();
	  	        		  map1.put("title", getString(R.string.intelcenter_bytes_packetrecept));
	  	        		  // Under 1024 bytes the raw count is shown. The separate if/else below
	  	        		  // picks KB for values between 1024 and 1048576, or M above that. For
	  	        		  // example, 2097152 becomes "2.00 M".
	  	        		  if(ninfo.rxBytes < 1024L)
	  	        			  map1.put("desp", ninfo.rxBytes+" Bytes");
	  	        		  if(ninfo.rxBytes > 1024L && ninfo.rxBytes < 1048576L)
	  	        			  map1.put("desp", df.format(ninfo.rxBytes / 1024.0F)+" KB");
	  	        		  else if(ninfo.rxBytes > 1048576L)
	  	        			  map1.put("desp", df.format(ninfo.rxBytes / 1048576F)+" M");
	  	        		  MoreInfoData.add(map1);
	  	        		  
	  	        		  map1 = new HashMap<String, Object>();
	  	        		  map1.put("title", getString(R.string.intelcenter_bytes_packetsend));
	  	        		  if(ninfo.txBytes < 1024L)
	  	        			  map1.put("desp", ninfo.txBytes+" Bytes");
	  	        		  if(ninfo.txBytes > 1024L && ninfo.txBytes < 1048576L)
	  	        			  map1.put("desp", df.format(ninfo.txBytes / 1024.0F)+" KB");
	  	        		  else if(ninfo.txBytes > 1048576L)
	  	        			  map1.put("desp", df.format(ninfo.txBytes / 1048576F)+" M");
	  	        		  MoreInfoData.add(map1);
	  	        		  
	            	  }
	            	  else if((Integer)map.get("style") == 3)
	            	  {
	            		  MoreInfoData.clear();
	            		  LanClient lanclient = (LanClient)map.get("data");
	            		  Map<String, Object> map1 = new HashMap<String, Object>();
	  	        		  map1.put("title", map.get("content_title"));
	  	        		  map1.put("desp", map.get("content_desp"));
	  	        		  MoreInfoData.add(map1);
	  	        		  
	  	        		  map1 = new HashMap<String, Object>();
	  	        		  map1.put("title", getString(R.string.intelcenter_ip_addr));
	  	        		  map1.put("desp", getIPString(lanclient.cliIp));
	  	        		  MoreInfoData.add(map1);
	  	        		  
	  	        		  map1 = new HashMap<String, Object>();
	  	        		  map1.put("title", getString(R.string.intelcenter_mac_addr));
	  	        		  map1.put("desp", lanclient.cliMacString+"");
	  	        		  MoreInfoData.add(map1);
	  	        		  
	  	        		  map1 = new HashMap<String, Object>();
	  	        		  map1.put("title", getString(R.string.intelcenter_access_way));
	  	        		  // cliIsFromWifi picks the wireless or wired label for the access method.
	  	        		  if(lanclient.cliIsFromWifi)
	  	        			  map1.put("desp", getString(R.string.intelcenter_access_way_wireless));
	  	        		  else
	  	        			  map1.put("desp", getString(R.string.intelcenter_access_way_wire));
	  	        		  MoreInfoData.add(map1);

	            	  }
	            	  else if((Integer)map.get("style") == 1)
	            	  {
		            	  MoreInfoData.clear();
		            	  Map<String, Object> map1 = new HashMap<String, Object>();
		            	  map1.put("title", "SSID:");
		            	  map1.put("desp", map.get("content_desp"));
		            	  MoreInfoData.add(map1);
		            	  
		            	  map1 = new HashMap<String, Object>();
		            	  map1.put("title", getString(R.string.intelcenter_access_way_wireless_password));
		            	  map1.put("desp", map.get("content_wifipwd"));
		            	  MoreInfoData.add(map1);
	            	  }
	            	  else
	            		  return;
	            	  
	            	  showRechargeDialog(null);
	              }
	            }
	          });
	      }
  }

  /**
   * Caches the row's header container, header text, clickable content bar, label and value, so
   * getView avoids repeated findViewById calls.
   */
  public class ViewHolder {
		   View view_type_title;
	       TextView txt_type_title;
	       View bar;
	       TextView txt_content_title;
	       TextView txt_content_desp;
		
		public void initSubView(View view){
			view_type_title = view.findViewById(R.id.RelativeLayout_list_title);
		 txt_type_title = (TextView)view.findViewById(R.id.list_devinfo_title);
	 	 bar = view.findViewById(R.id.RelativeLayout_list_devinfo_content);
	 	txt_content_title = (TextView)view.findViewById(R.id.list_devinfo_content_title);
	     txt_content_desp = (TextView)view.findViewById(R.id.list_devinfo_content_desp);
		}
	   }
  
  final String getIPString(int ip_value){
	  return  ((ip_value >> 24) & 0xff)+"."+
			  ((ip_value >> 16) & 0xff)+"."+
			  ((ip_value >> 8) & 0xff)+"."+
			  ((ip_value >> 0) & 0xff);
  }
  
    /**
     * Draws MoreInfoData as label and value pairs. The list is read when the dialog opens and each
     * time it redraws.
     */
    public class MoreInfoAdapter extends BaseAdapter {
    	private LayoutInflater mInflater;
    	public MoreInfoAdapter(Context context) {
    		this.mInflater = LayoutInflater.from(context);
    	}
		@Override
		public int getCount() {
			return MoreInfoData!=null?MoreInfoData.size():0;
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
		    }
		    else
		    {
		    	  holder = (MoreInfoViewHolder) convertView.getTag();
		    }
			// Both values are cast to String. Dialog rows put only strings or null under "title"
			// and "desp".
			holder.title.setText((String) MoreInfoData.get(position).get("title"));
			holder.desp.setText((String) MoreInfoData.get(position).get("desp"));
			return convertView;
		}
    	
    }
    
    public final class MoreInfoViewHolder {
    	TextView title;
    	TextView desp;
    }
}
