/*
 * Shows a status screen for one device: it looks up the device's stat record, turns it into a flat
 * list of row maps, and shows them in a ListView. initData clears and refills mData in a fixed
 * section order, and DevinfoAdapter draws those rows. In plug mode a Timer posts message 0 every
 * five seconds, and the Handler then calls initData on the main thread; otherwise CallbackHandler
 * event 4 triggers the rebuild. Tapping the first row seven times sets isDisplayHideInfo, which
 * adds debug sections. Tapping a detail row fills MoreInfoData and opens a dialog whose adapter
 * reads that list.
 */
package com.galmevo.airplug;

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
import com.ixnezo.clib.FlashBlock;
import com.ixnezo.clib.LanClient;
import com.ixnezo.clib.NinterfaceInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 路由盒子信息
 */
public class DevInfoActivity extends BaseActivity {
	/* view */
	private View venv_bg;
	/**
	 * Main list; its adapter reads mData on every getView, so the list must be notified whenever
	 * mData changes.
	 */
	private ListView list_info;
	/**
	 * Holds the dialog's ListView from the most recent showRechargeDialog call; a new one is
	 * inflated on each call.
	 */
	private ListView popList;
	/**
	 * Created with the activity but only scheduled in plug mode; onDestroy cancels it and nulls
	 * the field.
	 */
	private Timer timer = new Timer();
	/**
	 * Row models for the main list. The keys are "title" (section header, empty for none), "style"
	 * (Integer, chooses the tap action), "content_title", "content_desp", plus "data" or
	 * "content_wifipwd" for some styles. onDestroy sets it to null, which is why readers check it
	 * first.
	 */
	List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Rows of the detail dialog, each a map with "title" and "desp"; addClickListener clears and
	 * refills it before each dialog opens.
	 */
	List<Map<String, Object>> MoreInfoData = new ArrayList<Map<String, Object>>();
	/* data */
	private long slave_sn;
	/**
	 * Compared against 1, 3 and 51 in getInterfaceInfo to decide whether the inside-port row is
	 * added.
	 */
	private int slave_type;
	/**
	 * Used only for vendor_id in the hidden debug section; it stays null when refreshDevInfo finds
	 * no device.
	 */
	private DevInfo dev;
	private DevinfoAdapter info_adapter;
	/**
	 * Percentage strings rebuilt from stat_info.cpu and stat_info.mem by getCPUMEMInfo and
	 * getHideDebugInfo.
	 */
	private String cpu_usage = null;
	private String mem_usage = null;
	/**
	 * Key passed to every lookup call; 0 when the intent carries no extras.
	 */
	private int slave_handle = 0;
	/**
	 * Chooses the row set, the tap behaviour and the refresh source: the timer when true,
	 * CallbackHandler event 4 when false.
	 */
	private boolean isAirPlug = false;
	/**
	 * Assigned in onCreate and nulled in onDestroy, so the timer task stops posting once the
	 * activity is gone.
	 */
	Handler handler;
	/**
	 * Toggled by tapping the more-info section header; when true, getMoreInfo expands that section
	 * into its value rows.
	 */
	boolean isDisplayMoreInfo = false;
	/**
	 * Set to true by the seventh quick tap on the first row and not reset by this class. It gates
	 * every hidden section in initData.
	 */
	boolean isDisplayHideInfo = false;
	/**
	 * Counts taps on the first row. clearClickCounterDelayed sets it back to 0 after the click
	 * window.
	 */
	int clickCounter = 0;

	/**
	 * Click window in milliseconds: the counter resets 20 s after the first tap of a burst.
	 */
	private static final int DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME = 20000;
	/**
	 * Number of taps that unlocks the hidden information.
	 */
	private static final int DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER = 7;
	
	/**
	 * Reused buffer for flash partition records; it is cleared before each query so old blocks do
	 * not add rows twice.
	 */
	private ArrayList<FlashBlock> flashBlock = new ArrayList<FlashBlock>();
	

	/**
	 * Binds the two views used here; initViews reads them, so this must run before initViews.
	 */
	@Override
	protected void initSubView() {
		venv_bg = findViewById(R.id.RelativeLayout_page_list);
		list_info = (ListView) findViewById(R.id.list);
	}

	/**
	 * The extras are read before refreshDevInfo and initData because both need slave_handle.
	 * initViews creates the adapter before the first initData so the notify call reaches the list.
	 * When no extras bundle exists, isAirPlug stays false; when a bundle lacks the key, it
	 * defaults to true.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		setTitleVisibility(true);
		setTitle(this.getString(R.string.intelcenter_title));
		Bundle bundle = null;
		if ((bundle = this.getIntent().getExtras()) != null) {
			slave_handle = bundle.getInt("slave_handle", 0);
			slave_sn = bundle.getLong("slave_sn", 0L);
			slave_type = bundle.getInt("slave_type", 0);
			isAirPlug = bundle.getBoolean("isAirPlug", true);
			setTitle(bundle.getString("slave_name"));
		}
		refreshDevInfo();
		initViews();

		initData();
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				boolean ok = false;
				if (msg.what == 0) {
					if (mData != null)
						initData();
					ok = true;
				}
				return ok;
			}
		});

		if (isAirPlug) {
			// 添加定时器
			timer.schedule(task, 5000, 5 * 1000);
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

	/**
	 * Runs on the Timer's background thread, so it does not touch views or mData. It only posts
	 * message 0, and the main-thread handler then runs initData.
	 */
	private TimerTask task = new TimerTask() {

		public void run() {
			if (handler != null)
				handler.sendEmptyMessage(0);
		}

	};

	/**
	 * Cancels the timer and drops the handler so later ticks post nothing. It also empties and
	 * nulls mData, which makes getCount return 0 and the message handler skip initData.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mData != null) {
			mData.clear();
			mData = null;
		}
		handler = null;
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Hides the page's own background layout and installs the adapter; info_adapter stays null
	 * until this runs, which initData checks before notifying.
	 */
	private void initViews() {
		venv_bg.setVisibility(View.GONE);
		list_info.setBackgroundResource(R.drawable.com_bank_bg);
		list_info.setDivider(null);
		info_adapter = new DevinfoAdapter(DevInfoActivity.this);
		list_info.setAdapter(info_adapter);

	}

	/**
	 * Picks the device record by user type: a direct lookup by handle when isPhoneUser is set,
	 * otherwise the master device of the user found for that handle. If no user is found, dev
	 * keeps its previous value.
	 */
	private void refreshDevInfo() {
		if (isPhoneUser) {
			dev = CLib.DevLookup(slave_handle);
		} else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(
					slave_handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
			}
		}
	}

	/**
	 * 显示详细信息对话框
	 */
	public void showRechargeDialog(View v) {
		// Builds a fresh dialog each call. The new MoreInfoAdapter reads MoreInfoData, so callers
		// fill that list first. The OK button only closes the dialog.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.page_scene_list, null);
		popList = (ListView) view.findViewById(R.id.ListView_page_scene_list);
		popList.setDivider(null);
		popList.setAdapter(new MoreInfoAdapter(this));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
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
	 * 信息列表项Adapter
	 */
 class DevinfoAdapter extends BaseAdapter {
		/**
		 * The inflater and text colour come from the application context, so the adapter keeps no
		 * reference to the activity context it was given.
		 */
		private final LayoutInflater mInflater;
		private final Context mContext;
		private int txtColor;

		/**
		 * txtColor is read once here and applied to every value text in getView.
		 */
		private DevinfoAdapter(Context ctx) {
			mContext = ctx.getApplicationContext();
			mInflater = LayoutInflater.from(mContext);
			txtColor = AppStyleManager.getStyleRGBColor(mContext);
		}

		/**
		 * Returns 0 once onDestroy has nulled mData, so a late layout pass draws nothing.
		 */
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

		/**
		 * Recycles rows through ViewHolder tags. Each part is shown only when its key is present:
		 * the section header needs a non-empty "title", the label bar needs "content_title", and
		 * the value text is set only when "content_desp" exists. Tap handlers depend on mode: plug
		 * mode wires header taps and the first-row tap counter, and other modes wire the per-style
		 * detail dialog.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_devinfo,
						null);
				holder = new ViewHolder();
				holder.initSubViews(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			/* 填充具体View内容 */
			Map<String, Object> hm = mData.get(position);

			/* 大标题，显示类别意义 */
			Object title = hm.get("title");
			// An empty title string means a row continues the section above, so the header view is
			// hidden.
			if (title != null) {
				String str = (String) title;
				if (!str.isEmpty()) {
					holder.txt_type_title.setText(str);
					holder.view_type_title.setVisibility(View.VISIBLE);

					// 设置高级信息的展开按钮
					if (str.equals(getString(R.string.v3_dev_advanced_more_info))) {
						// Only the more-info header gets the arrow: a down arrow while expanded
						// and a right arrow while collapsed, matching isDisplayMoreInfo.
						holder.iv_expand.setVisibility(View.VISIBLE);
						if (isDisplayMoreInfo) {
							// 显示收起
							bitmapUtils.display(holder.iv_expand,
									R.drawable.com_down_arrow);
						} else {
							// 显示展开
							bitmapUtils.display(holder.iv_expand,
									R.drawable.com_right_arrow);
						}
					} else {
						holder.iv_expand.setVisibility(View.GONE);
					}
				} else {
					holder.view_type_title.setVisibility(View.GONE);
				}
			} else {
				holder.view_type_title.setVisibility(View.GONE);
			}

			/* 小标题，显示具体数据属性 */
			Object obj = hm.get("content_title");
			// A row with no content_title, such as the collapsed more-info header, shows only its
			// section header.
			if (obj != null) {
				holder.bar.setVisibility(View.VISIBLE);
				holder.txt_content_title.setText((String) hm
						.get("content_title"));
			} else {
				holder.bar.setVisibility(View.GONE);
			}

			/* 内容，显示具体数据内容 */
			obj = hm.get("content_desp");
			// Values are coloured with the app style colour read in the constructor.
			if (obj != null) {
				holder.txt_content_desp.setTextColor(txtColor);
				holder.txt_content_desp.setText((String) hm.get("content_desp"));
			}
			/* 进入详情界面 */

			// 路由宝和非路由宝有若干不同设置
			if (isAirPlug) {
				// 给大标题添加点击事件，若有点击事件则生效，否则就取消具体项的点击事件
				addTitleClickListener(holder,hm);
				// Passes the row position so only row 0 receives the tap counter.
				addFirstItemClickListener(holder, position);
			}else {
				addClickListener(holder, hm);
			}
			
			
			
			return convertView;
		}
		
		/**
		 * Only the header whose text matches the more-info string reacts. It flips
		 * isDisplayMoreInfo and rebuilds the rows, and getMoreInfo then adds or drops the expanded
		 * rows. Headers with any other text get a listener that does nothing.
		 */
		private void addTitleClickListener(ViewHolder holder,final Map<String, Object> itemInfo){
			// 给大标题添加点击事件，若有点击事件则生效，否则就取消具体项的点击事件
			Object title = itemInfo.get("title");
			if (title != null) {
				if (title instanceof String) {
					final String s = (String) title;
					if (!s.isEmpty()) {
						// 该标题含有意义，添加点击事件
						holder.view_type_title.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								// 针对“高级信息”的点击事件，不是“高级信息”的点击事件均无效
								if (s.equals(getString(R.string.v3_dev_advanced_more_info))) {
									isDisplayMoreInfo = !isDisplayMoreInfo;
									initData();
								} 
							}
						});
						
					}
				}
			}
			
		}
		
		/**
		 * 为第一项添加监听事件
		 * @param holder 具体数据元素
		 * @param itemInfo 点击的是第几项
		 */
		private void addFirstItemClickListener(ViewHolder holder,final int itemInfo){
			
			// 仅仅针对第一项的点击事件添加监听器
			if (itemInfo == 0) {
				// Taps go on the label bar of row 0, which in plug mode is the serial number row.
				holder.bar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 第一次点击计数器为0,是为了防止上一次监听器里的任务影响
						if (clickCounter == 0) {
							// The reset timer is scheduled only on the first tap of a burst. All
							// taps within 20 s therefore count toward the same total.
							clearClickCounterDelayed(DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME);
						}

						// Counted before the checks, so the first tap gives 1 and the seventh
						// gives 7.
						clickCounter++;

						// isDisplayHideInfo is set before initData because initData reads it to
						// decide which sections to build. After that, further taps do nothing
						// visible.
						if (clickCounter >= DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER
								&& !isDisplayHideInfo) {
							// 点到最大次数，并且设备隐藏信息未显示，就显示
							// 这个标志要在调用initData之前置位
							isDisplayHideInfo = true;
							initData();

						} else if (!isDisplayHideInfo
								&& clickCounter >= 3
								&& clickCounter < DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER) {
							// 显示提示信息
							String showStr = getString(R.string.intelcenter_click_prompt);
							// The "XX" in the prompt becomes the taps still needed: on tap 3 it
							// shows 7 - 3 = 4, and on tap 6 it shows 1.
							AlertToast.showShortAlert(
									getApplicationContext(),
									showStr.replace(
											"XX",
											(DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER - clickCounter)
													+ ""));
						}
						return;
					}

				});
			}
		}

		/**
		 * 给具体数据元素添加点击完事件
		 * @param holder
		 * @param itemInfo 元素内容
		 */
		private void addClickListener(ViewHolder holder,
				final Map<String, Object> itemInfo) {
			// The row's style decides the dialog content. 0 does nothing; 3 shows a LAN client; 2
			// shows a network interface; 1 shows the SSID and password. Any other value also does
			// nothing. Style 3 rows from getAdvancedInfo and getIPInfo carry no "data" entry, but
			// they are built only in plug mode, where this listener is not attached.
			holder.bar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The cast assumes every row has an Integer "style"; every row builder in this
					// class sets one.
					if ((Integer) itemInfo.get("style") == 0) {
						return;
					} else if ((Integer) itemInfo.get("style") == 3) {
						// MoreInfoData is cleared first so the dialog shows only this client: its
						// name row, then IP, MAC and access type.
						MoreInfoData.clear();
						LanClient cli = (LanClient) itemInfo.get("data");
						Map<String, Object> thishm = new HashMap<String, Object>();
						thishm.put("title", itemInfo.get("content_title"));
						thishm.put("desp", itemInfo.get("content_desp"));
						MoreInfoData.add(thishm);

						thishm = new HashMap<String, Object>();
						thishm.put("title",
								getString(R.string.intelcenter_ip_addr));
						// Formatted by getIPString, which returns an empty string for 0.
						int ip = cli.cliIp;
						thishm.put("desp", getIPString(ip));
						MoreInfoData.add(thishm);

						thishm = new HashMap<String, Object>();
						thishm.put("title",
								getString(R.string.intelcenter_mac_addr));
						thishm.put("desp", "" + cli.cliMacString);
						MoreInfoData.add(thishm);

						thishm = new HashMap<String, Object>();
						thishm.put("title",
								getString(R.string.intelcenter_access_way));
						if (cli.cliIsFromWifi) {
							thishm.put(
									"desp",
									getString(R.string.intelcenter_access_way_wireless));
						} else {
							thishm.put(
									"desp",
									getString(R.string.intelcenter_access_way_wire));
						}
						MoreInfoData.add(thishm);

					} else if ((Integer) itemInfo.get("style") == 2) {
						// Detail for a network interface: name, IP, link state, MTU, then received
						// and sent traffic with a scaled unit.
						MoreInfoData.clear();
						NinterfaceInfo nif = (NinterfaceInfo) itemInfo
								.get("data");
						Map<String, Object> thishm = new HashMap<String, Object>();
						// Keeps two decimals for the scaled sizes. With this pattern, 2048 bytes
						// becomes "2.00 KB".
						DecimalFormat df = new DecimalFormat("#.00");
						thishm.put("title", itemInfo.get("content_title"));
						thishm.put("desp", itemInfo.get("content_desp"));
						MoreInfoData.add(thishm);
						thishm = new HashMap<String, Object>();
						thishm.put("title",
								getString(R.string.intelcenter_ip_addr));
						int ip = nif.ipaddr;
						thishm.put("desp", getIPString(ip));
						MoreInfoData.add(thishm);

						thishm = new HashMap<String, Object>();
						thishm.put("title",
								getString(R.string.intelcenter_connect_stat));
						if (nif.isIpValid) {
							thishm.put(
									"desp",
									getString(R.string.intelcenter_connect_stat_on));
						} else {
							thishm.put(
									"desp",
									getString(R.string.intelcenter_connect_stat_off));
						}
						MoreInfoData.add(thishm);

						thishm = new HashMap<String, Object>();
						thishm.put("title", "MTU:");
						thishm.put("desp", nif.mtu + "");
						MoreInfoData.add(thishm);

						thishm = new HashMap<String, Object>();
						thishm.put("title",
								getString(R.string.intelcenter_bytes_packetrecept));
						// Three ranges give the unit. Under 1024 gives Bytes (500 gives "500
						// Bytes"). From 1024 to 1048575 gives KB (1536 gives "1.50 KB"). From
						// 1048576 up gives M (3145728 gives "3.00 M").
						if (nif.rxBytes < 1024) {
							thishm.put("desp", (nif.rxBytes) + " Bytes");
						}
						if (nif.rxBytes >= 1024 && nif.rxBytes < 1024 * 1024) {
							thishm.put("desp",
									df.format(((float) (nif.rxBytes) / 1024))
											+ " KB");
						} else {
							if (nif.rxBytes >= 1024 * 1024) {
								thishm.put("desp",
										df.format(((float) (nif.rxBytes) / (1024 * 1024)))
												+ " M");
							}
						}
						MoreInfoData.add(thishm);

						thishm = new HashMap<String, Object>();
						thishm.put("title",
								getString(R.string.intelcenter_bytes_packetsend));
						// Same range scaling as the received count above.
						if (nif.txBytes < 1024) {
							thishm.put("desp", ((nif.txBytes) + " Bytes"));
						}
						if (nif.txBytes >= 1024 && nif.txBytes < 1024 * 1024) {
							thishm.put("desp",
									df.format(((float) (nif.txBytes) / 1024))
											+ " KB");
						} else {
							if (nif.txBytes >= 1024 * 1024) {
								thishm.put("desp",
										df.format((float) (nif.txBytes)
												/ (1024 * 1024)) + " M");
							}
						}
						MoreInfoData.add(thishm);

					} else if ((Integer) itemInfo.get("style") == 1) {
						// Wireless rows: the SSID shown in the list and the password saved under
						// "content_wifipwd" by getWirelessList.
						MoreInfoData.clear();
						Map<String, Object> thishm = new HashMap<String, Object>();
						thishm.put("title", "SSID:");
						thishm.put("desp", itemInfo.get("content_desp"));
						MoreInfoData.add(thishm);

						thishm = new HashMap<String, Object>();
						thishm.put(
								"title",
								getString(R.string.intelcenter_access_way_wireless_password));
						thishm.put("desp", itemInfo.get("content_wifipwd"));
						MoreInfoData.add(thishm);

					} else {
						return;
					}
					// Reached only by styles 1 to 3, after MoreInfoData has been refilled.
					showRechargeDialog(null);
				}
			});

		}
	}

	/**
	 * Caches the row's views, so getView finds them once when inflating and reuses them from the
	 * tag later.
	 */
	private class ViewHolder {
		public TextView txt_type_title;
		public TextView txt_content_title;
		public TextView txt_content_desp;
		public View bar;
		public View view_type_title;
		public ImageView iv_expand;

		public void initSubViews(View convertView) {
			bar = convertView
					.findViewById(R.id.RelativeLayout_list_devinfo_content);
			view_type_title = convertView
					.findViewById(R.id.RelativeLayout_list_title);
			txt_type_title = (TextView) convertView
					.findViewById(R.id.list_devinfo_title);
			txt_content_title = (TextView) convertView
					.findViewById(R.id.list_devinfo_content_title);
			txt_content_desp = (TextView) convertView
					.findViewById(R.id.list_devinfo_content_desp);
			iv_expand = (ImageView) convertView
					.findViewById(R.id.list_devinfo_expand);
		}
	}

	/**
	 * 详细信息对话框的列表Adapter
	 */
	public class MoreInfoAdapter extends BaseAdapter {
		/**
		 * Draws MoreInfoData as title and value pairs. It reads the list on each call, so it
		 * reflects whatever the list holds when the dialog is laid out.
		 */
		private LayoutInflater mInflater;

		/**
		 * Uses the context passed in, which here is the activity itself.
		 */
		public MoreInfoAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return MoreInfoData != null ? MoreInfoData.size() : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Holds the two text views in the tag so recycled rows skip findViewById.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			MoreInfoViewHolder holder = null;

			if (convertView == null) {
				holder = new MoreInfoViewHolder();
				convertView = mInflater.inflate(
						R.layout.liststyle_slaveinfo_detail, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.slaveinfo_detail_title);
				holder.desp = (TextView) convertView
						.findViewById(R.id.slaveinfo_detail_desp);
				convertView.setTag(holder);

			} else {
				holder = (MoreInfoViewHolder) convertView.getTag();
			}

			// Both values are cast to String; every map put into MoreInfoData stores strings or
			// values taken from string fields.
			holder.title.setText((String) MoreInfoData.get(position)
					.get("title"));
			holder.desp.setText((String) MoreInfoData.get(position)
					.get("desp"));
			return convertView;
		}
	}

	/**
	 * Tag object for dialog rows; its fields are set in MoreInfoAdapter.getView.
	 */
	public final class MoreInfoViewHolder {
		TextView desp;
		TextView title;
	}

	/**
	 * Rebuilds the whole list from a fresh stat lookup. If the lookup returns null, a toast shows
	 * and the old rows stay. Otherwise mData is cleared and the sections are appended in a fixed
	 * order, so that order is the display order. Hidden sections need isDisplayHideInfo, and the
	 * plug and non-plug modes add different tails. The adapter is notified at the end.
	 */
	final void initData() {
		String name = WuDev.getWuDevName(slave_handle, isPhoneUser);
		setTitle(name);

		// The lookup comes before the clear, so a failed lookup leaves the previous rows on
		// screen.
		SlaveStatInfo stat_info = CLib.clLookupSlaveStatInfo(slave_handle);
		if (stat_info == null) {
			AlertToast.showAlert(DevInfoActivity.this,
					getString(R.string.common_err_getdata));
			return;
		}
		// 更新数据源
		CLib.ClGetDevStateInfo(slave_handle);
	
		// After onDestroy mData is null. The section builders would then fail, so callers check
		// mData before calling initData.
		if (mData != null)
			mData.clear();
		// When hidden info is on, this adds the serial number row first, and getVersionInfo then
		// skips its own serial row because mData is no longer empty.
		if (isDisplayHideInfo) {
		getCPUMEMInfo(stat_info);
		}
		// Runs with an empty mData when hidden info is off, so it adds the serial row as the first
		// row, which is the row the tap counter watches.
		getVersionInfo(stat_info);
		if (isDisplayHideInfo) {
		getTimeInfo(stat_info);
		}
		getWirelessList(stat_info);
		if (isDisplayHideInfo) {
		getClientsInfo(stat_info);
		}
		// Plug mode adds the IP, advanced, more-info and debug sections; other modes add only the
		// interface section, and only when hidden info is on.
		if (isAirPlug) {
			if (isDisplayHideInfo) {
			getIPInfo(stat_info);
			}
			getAdvancedInfo(stat_info);
			if (isDisplayHideInfo) {
			getMoreInfo(stat_info);
			getHideDebugInfo(stat_info);
			}
		} else {
			if (isDisplayHideInfo) {
			getInterfaceInfo(stat_info);
			}
		}

		// Null until initViews has run.
		if(info_adapter!=null){
			info_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 功能描述：同一局域网内用户信息
	 * 
	 * @param stat_info
	 */
	private void getClientsInfo(SlaveStatInfo stat_info) {

		// True until the first client is added, so only the first client row carries the user-info
		// header.
		boolean ishavediff = true;
		LanClient[] clis = stat_info.clients;
		if (clis != null) {
for(int i=0; i<clis.length; i++){
	LanClient cli =clis[i];
				Map<String, Object> thishm = new HashMap<String, Object>();
				// Clients after the first get an empty title, and the adapter hides the header for
				// them.
				if (ishavediff) {
					thishm.put("title",
							getString(R.string.intelcenter_user_info));
					ishavediff = false;
				} else {
					thishm.put("title", "");
				}
				thishm.put("style", 3);
				thishm.put("content_title",
						getString(R.string.intelcenter_computer_name));
				// A client with an empty name shows the no-name placeholder text instead.
				if (cli.cliName.length() > 0) {
					thishm.put("content_desp", cli.cliName);
				} else {
					thishm.put("content_desp",
							getString(R.string.intelcenter_computer_noname));
				}
				thishm.put("data", clis[i]);
				mData.add(thishm);
			}

		}
	}

	// 接口信息：外端口、内端口
	private void getInterfaceInfo(SlaveStatInfo stat_info) {
		// Adds the outside-port row and, for some device types, the inside-port row. Both rows are
		// style 2 and carry the interface record under "data" for the detail dialog.
		NinterfaceInfo wan = stat_info.wanInfo;
		NinterfaceInfo lan = stat_info.lanInfo;
		if (wan != null) {
			if (!wan.equals("")) {
				Map<String, Object> thishm = new HashMap<String, Object>();
				thishm.put("title",
						getString(R.string.intelcenter_net_interface_info));
				thishm.put("style", 2);
				thishm.put("content_title",
						getString(R.string.intelcenter_interface_name));
				thishm.put("content_desp",
						getString(R.string.intelcenter_outside_port));
				thishm.put("data", wan);
				mData.add(thishm);

			}
		}
		// The inside-port row is skipped when slave_type is 1, 3 or 51.
		if (slave_type != 1 && slave_type != 3 && slave_type != 51) {
			if (lan != null) {
				if (!lan.equals("")) {
					Map<String, Object> thishm = new HashMap<String, Object>();
					thishm.put("title", "");
					thishm.put("style", 2);
					thishm.put("content_title",
							getString(R.string.intelcenter_interface_name));
					thishm.put("content_desp",
							getString(R.string.intelcenter_inside_port));
					thishm.put("data", lan);
					mData.add(thishm);
				}
			}
		}
	}

	/**
	 * 功能描述：无线接入
	 * 
	 * @param stat_info
	 */
	private void getWirelessList(SlaveStatInfo stat_info) {
		// Needs a non-empty SSID and a non-null password. If either is missing, the method returns
		// early, which also skips the hidden wireless rows below.
		String ssid = stat_info.ssidString;
		String wifiPassword = stat_info.wifiPasswdString;
		// Three exits, one per missing value: a null SSID, an empty SSID, or a null password.
		if (ssid != null) {
			if (!ssid.equals("")) {
				if (wifiPassword != null) {
					Map<String, Object> thishm = new HashMap<String, Object>();
					thishm.put("title",
							getString(R.string.intelcenter_wireless_net));
					thishm.put("style", 1);
					thishm.put("content_title",
							getString(R.string.intelcenter_ssid));
					thishm.put("content_desp", ssid);
					thishm.put("content_wifipwd", wifiPassword);
					mData.add(thishm);
				} else {
					return;
				}
			} else {
				return;
			}
		}else
		{
			return;
		}

		// Hidden wireless rows: password, connect time, signal value, mode, version and MAC. All
		// are style 0 and have no tap action.
		if (isDisplayHideInfo) {
			// 隐藏的WIFI信息
			buildAndAddItemToList(
					0,
					"",
					getString(R.string.intelcenter_wifi_pwd),
					wifiPassword);
	
			buildAndAddItemToList(
					0,
					"",
					getString(R.string.intelcenter_wifi_connect_time),
					TimeUtils.durationFormatSecond(getBaseContext(),
							stat_info.wifi_conn_time));
			buildAndAddItemToList(
					0,
					"",
					getString(R.string.intelcenter_wifi_signal_intensity),
					String.valueOf(stat_info.wifi_rssi));
			String[] wifi_mode_arr = getResources().getStringArray(
					R.array.intelcenter_wifi_mode_arr);
			String wifi_mode;
	
			// The mode index is checked against the resource array, so a negative value or one
			// past the end shows an empty string.
			if (stat_info.wifi_phy_mode < wifi_mode_arr.length
					&& stat_info.wifi_phy_mode >= 0)
				wifi_mode = wifi_mode_arr[stat_info.wifi_phy_mode];
			else
				wifi_mode = "";
			buildAndAddItemToList(0, "",
					getString(R.string.intelcenter_wifi_mode), wifi_mode);
	
			buildAndAddItemToList(0, "",
					getString(R.string.intelcenter_wifi_version),
					stat_info.wifi_version);
	
			// Each MAC byte is masked to 0-255 and written as two hex digits joined by colons. For
			// example, byte 0x0A becomes "0a" and 0xFF becomes "ff".
			StringBuffer wifiMacStr = new StringBuffer();
			if (stat_info.wifi_mac != null) {
				for (int i = 0; i < stat_info.wifi_mac.length; i++) {
					if (i != 0) {
						wifiMacStr.append(":");
					}
					String temp = Integer.toHexString(stat_info.wifi_mac[i] & 0xFF);
					if (1 == temp.length()) {
						temp = "0" + temp;
					}
					wifiMacStr.append(temp);
				}
		
				// An all-zero address is not shown.
				if (!wifiMacStr.toString().equals("00:00:00:00:00:00")) {
					buildAndAddItemToList(0, "", "MAC", wifiMacStr.toString());
				}
			}
		}
	}

	/**
	 * 功能描述：路由宝运行时间
	 */
	private void getTimeInfo(SlaveStatInfo stat_info) {
		// Each duration is formatted only when non-zero, so a zero value leaves out its row.
		int uptime = stat_info.uptime;
		int onlinetime = stat_info.onlinetime;
		int connInternTime = stat_info.connInterntTime;
		if (uptime != 0) {
			Map<String, Object> thishm = new HashMap<String, Object>();
			thishm.put("style", 0);
			thishm.put("title", "");
			thishm.put("content_title",
					getString(R.string.intelcenter_online_time));
			thishm.put("content_desp",
					TimeUtils.durationFormatSecond(getBaseContext(), uptime));
			mData.add(thishm);
		}
		if (onlinetime != 0) {
			Map<String, Object> thishm = new HashMap<String, Object>();
			thishm.put("style", 0);
			thishm.put("title", "");
			thishm.put("content_title",
					getString(R.string.intelcenter_connect_time));
			thishm.put(
					"content_desp",
					TimeUtils.durationFormatSecond(getBaseContext(),
							onlinetime));
			mData.add(thishm);
		}
		if (connInternTime != 0) {
			Map<String, Object> thishm = new HashMap<String, Object>();
			thishm.put("style", 0);
			thishm.put("title", "");
			thishm.put("content_title", getString(R.string.intelcenter_wan_time));
			thishm.put(
					"content_desp",
					TimeUtils.durationFormatSecond(getBaseContext(),
							connInternTime));
			mData.add(thishm);
		}
	}

	/**
	 * 功能描述：序列号，软件版本，硬件版本，升级镜像版本
	 * 
	 */
	private void getVersionInfo(SlaveStatInfo stat_info) {
		// The serial row is added only when the list is still empty, which is the case when
		// getCPUMEMInfo did not run first.
		if (mData.size() == 0) {
			// 初始显示序列号
			Map<String, Object> thishm = new HashMap<String, Object>();
			thishm.put("style", 0);
			thishm.put("title", getString(R.string.intelcenter_sys_info));
			thishm.put("content_title", getString(R.string.intelcenter_sys_sn));
			thishm.put("content_desp", MyUtils.formatSnShow(slave_sn));
			mData.add(thishm);
		}
		String softwareversion = stat_info.softVersion;
		String hardwareversion = stat_info.hardVersion;
		String p2pversion = stat_info.upgradeVersion;

		// A valid stat record appends the svn number to the software version, so "1.2" with svn
		// 345 becomes "1.2(svn:345)".
		if(stat_info.is_stat_valid){
			if (softwareversion != null) {
				softwareversion += "(svn:" + stat_info.devSvnVersion + ")";
			}
		}
		
		// The version rows need both the software and upgrade versions. If either is null, none of
		// the three rows is added. The hardware row is also skipped when the hardware value is
		// null.
		if (softwareversion != null && p2pversion != null) {
			{
				// 软件版本
				Map<String, Object> thishm = new HashMap<String, Object>();
				thishm.put("style", 0);
				thishm.put("title", "");
				thishm.put("content_title",
						getString(R.string.intelcenter_sofe_version));
				thishm.put("content_desp", softwareversion);
				mData.add(thishm);
			}
			if (hardwareversion != null) {
				// 硬件版本
				Map<String, Object> thishm = new HashMap<String, Object>();
				thishm.put("style", 0);
				thishm.put("title", "");
				thishm.put("content_title",
						getString(R.string.intelcenter_hard_version));
				thishm.put("content_desp", hardwareversion);
				mData.add(thishm);
			}
			{
				// 升级镜像版本
				Map<String, Object> thishm = new HashMap<String, Object>();
				thishm.put("style", 0);
				thishm.put("title", "");
				thishm.put("content_title",
						getString(R.string.intelcenter_upgrade_version));
				thishm.put("content_desp", p2pversion);
				mData.add(thishm);
			}
		}
	}

	/**
	 * 功能描述：高级信息 ：电器信息
	 */
	private void getAdvancedInfo(SlaveStatInfo stat_info) {
		// An invalid stat record is only logged and adds no rows.
		if (stat_info != null) {
			if(!stat_info.is_stat_valid){
				Log.e("SlaveStatInfo","is_stat_valid="+stat_info.is_stat_valid);
			}else{
				// The phone-count row appears only when the count is above 0. It is style 3 under
				// the advanced-info header.
				if (stat_info.dev_cur_phone_num > 0)
				{
				Map<String, Object> thishm = new HashMap<String, Object>();
				thishm.put("title", getString(R.string.v3_dev_advanced_info));
				thishm.put("style", 3);
				thishm.put("content_title", getString(R.string.v3_dev_advanced_info_phone_num));
				thishm.put("content_desp", "" + stat_info.dev_cur_phone_num);
				mData.add(thishm);
				}
					
				if(isDisplayHideInfo)
				{
				// 电流
				Map<String, Object> thishm = new HashMap<String, Object>();
				thishm.put("title", "");
				thishm.put("style", 0);
				thishm.put("content_title",
						getString(R.string.v3_dev_advanced_info_cur));
				// Current and voltage are divided by 1000 before the unit is added, so a raw value
				// of 2500 is shown as "2.5" followed by the unit string.
				thishm.put("content_desp",(stat_info.dev_cur/ 1000f)+getString(R.string.v3_dev_advanced_info_units_cur));
				mData.add(thishm);
	
				// 电压
				thishm = new HashMap<String, Object>();
				thishm.put("title", "");
				thishm.put("style", 0);
				thishm.put("content_title",
						getString(R.string.v3_dev_advanced_info_vol));
				thishm.put("content_desp", (stat_info.dev_vol / 1000f)+getString(R.string.v3_dev_advanced_info_units_vol));
				mData.add(thishm);
				}
			}
		}
	}

	/**
	 * 功能描述：更多信息：动态展开的
	 * 
	 * @param stat_info
	 */
	private void getMoreInfo(SlaveStatInfo stat_info) {
		// Valid stats always give the more-info header row. When collapsed, that row has no
		// content_title, so only the header with its arrow shows. When expanded, the header row
		// also carries the first value and further rows follow.
		if (stat_info != null) {
			if(stat_info.is_stat_valid){

				// Its title must equal the string compared in getView and addTitleClickListener,
				// since those use it to find this header.
				Map<String, Object> thishm = new HashMap<String, Object>();
				thishm.put("title", getString(R.string.v3_dev_advanced_more_info));
				thishm.put("style", 0);

				// Each value is turned into a string by concatenation; the firmware versions go
				// through getVersionString and the delays through the duration formatter.
				if (isDisplayMoreInfo) {
					thishm.put("content_title",
							getString(R.string.v3_dev_advanced_info_light_ad));
					thishm.put("content_desp", "" + stat_info.dev_light_ad);
					mData.add(thishm);

					thishm = new HashMap<String, Object>();
					thishm.put("title", "");
					thishm.put("style", 0);
					thishm.put("content_title",
							getString(R.string.v3_dev_advanced_info_cur_ad));
					thishm.put("content_desp", "" + stat_info.dev_cur_ad);
					mData.add(thishm);

					thishm = new HashMap<String, Object>();
					thishm.put("title", "");
					thishm.put("style", 0);
					thishm.put("content_title",
							getString(R.string.v3_dev_advanced_info_cur_b));
					thishm.put("content_desp", "" + stat_info.dev_cur_b);
					mData.add(thishm);

					thishm = new HashMap<String, Object>();
					thishm.put("title", "");
					thishm.put("style", 0);
					thishm.put("content_title",
							getString(R.string.v3_dev_advanced_info_cur_k));
					thishm.put("content_desp", "" + stat_info.dev_cur_k);
					mData.add(thishm);

					thishm = new HashMap<String, Object>();
					thishm.put("title", "");
					thishm.put("style", 0);
					thishm.put("content_title",
							getString(R.string.v3_dev_advanced_info_vol_ad));
					thishm.put("content_desp", "" + stat_info.dev_vol_ad);
					mData.add(thishm);

					thishm = new HashMap<String, Object>();
					thishm.put("title", "");
					thishm.put("style", 0);
					thishm.put("content_title",
							getString(R.string.v3_dev_advanced_info_vol_b));
					thishm.put("content_desp", "" + stat_info.dev_vol_b);
					mData.add(thishm);

					thishm = new HashMap<String, Object>();
					thishm.put("title", "");
					thishm.put("style", 0);
					thishm.put("content_title",
							getString(R.string.v3_dev_advanced_info_vol_k));
					thishm.put("content_desp", "" + stat_info.dev_vol_k);
					mData.add(thishm);

					thishm = new HashMap<String, Object>();
					thishm.put("title", "");
					thishm.put("style", 0);
					thishm.put("content_title",
							getString(R.string.v3_dev_advanced_info_avg_ad));
					thishm.put("content_desp", "" + stat_info.avg_ad);
					mData.add(thishm);

					thishm = new HashMap<String, Object>();
					thishm.put("title", "");
					thishm.put("style", 0);
					thishm.put("content_title",
							getString(R.string.v3_dev_advanced_info_max_ad));
					thishm.put("content_desp", "" + stat_info.max_ad);
					mData.add(thishm);

					thishm = new HashMap<String, Object>();
					thishm.put("title", "");
					thishm.put("style", 0);
					thishm.put("content_title",
							getString(R.string.v3_dev_advanced_info_no_load_ad));
					thishm.put("content_desp", "" + stat_info.no_load_ad);
					mData.add(thishm);

					thishm = new HashMap<String, Object>();
					thishm.put("title", "");
					thishm.put("style", 0);
					thishm.put("content_title",
							getString(R.string.v3_dev_advanced_info_smt_soft_ver));
					thishm.put("content_desp",
							getVersionString(stat_info.smt_soft_ver));
					mData.add(thishm);

					thishm = new HashMap<String, Object>();
					thishm.put("title", "");
					thishm.put("style", 0);
					thishm.put("content_title", getString(R.string.v3_dev_advanced_info_smt_hard_ver));
					thishm.put("content_desp",getVersionString(stat_info.smt_hard_ver));
					mData.add(thishm);

					thishm = new HashMap<String, Object>();
					thishm.put("title", "");
					thishm.put("style", 0);
					thishm.put("content_title",
							getString(R.string.v3_dev_advanced_info_ir_lib_id));
					thishm.put("content_desp", "" + stat_info.ir_lib_id);
					mData.add(thishm);

					thishm = new HashMap<String, Object>();
					thishm.put("title", "");
					thishm.put("style", 0);
					thishm.put("content_title",
							getString(R.string.v3_dev_advanced_today));
					thishm.put("content_desp", "" + stat_info.today);
					mData.add(thishm);

					thishm = new HashMap<String, Object>();
					thishm.put("title", "");
					thishm.put("style", 0);
					thishm.put("content_title",
							getString(R.string.v3_dev_advanced_yesterday));
					thishm.put("content_desp", "" + stat_info.yesterday);
					mData.add(thishm);

					thishm = new HashMap<String, Object>();
					thishm.put("title", "");
					thishm.put("style", 0);
					thishm.put("content_title",
							getString(R.string.v3_dev_advanced_info_cdpnt));
					thishm.put(
							"content_desp",
							""
									+ TimeUtils.durationFormatSecond(
											getBaseContext(),
											stat_info.cold_delay_pn_time));
					mData.add(thishm);

					thishm = new HashMap<String, Object>();
					thishm.put("title", "");
					thishm.put("style", 0);
					thishm.put("content_title",
							getString(R.string.v3_dev_advanced_info_cdpft));
					thishm.put(
							"content_desp",
							""
									+ TimeUtils.durationFormatSecond(
											getBaseContext(),
											stat_info.cold_delay_pf_time));
					mData.add(thishm);

					thishm = new HashMap<String, Object>();
					thishm.put("title", "");
					thishm.put("style", 0);
					thishm.put("content_title",
							getString(R.string.v3_dev_advanced_info_hdpnt));
					thishm.put(
							"content_desp",
							""
									+ TimeUtils.durationFormatSecond(
											getBaseContext(),
											stat_info.hot_delay_pn_time));
					mData.add(thishm);

					thishm = new HashMap<String, Object>();
					thishm.put("title", "");
					thishm.put("style", 0);
					thishm.put("content_title",
							getString(R.string.v3_dev_advanced_info_hdpft));
					thishm.put(
							"content_desp",
							""
									+ TimeUtils.durationFormatSecond(
											getBaseContext(),
											stat_info.hot_delay_pf_time));
					mData.add(thishm);
					// The extra debug row is added only when its string is non-empty.
					if (stat_info.stm_32_dbg_info != null
							&& stat_info.stm_32_dbg_info.length() > 0) {
						thishm = new HashMap<String, Object>();
						thishm.put("title", "");
						thishm.put("style", 0);
						thishm.put("content_title",
								getString(R.string.v3_dev_advanced_info_stm));
						thishm.put("content_desp", stat_info.stm_32_dbg_info);
						mData.add(thishm);
					}
				} else {
					// Collapsed case: the header row goes in alone.
					mData.add(thishm);
				}


			}else{
				Log.e("SlaveStatInfo"," is_stat_valid="+stat_info.is_stat_valid);
			}

		}
	}

	/**
	 * Adds the device debug section, then one group of rows per flash partition. Nothing is added
	 * when the stat record is invalid.
	 */
	private void getHideDebugInfo(SlaveStatInfo stat_info) {
		if (stat_info != null) {

			if(!stat_info.is_stat_valid){
				Log.e("SlaveStatInfo"," is_stat_valid="+stat_info.is_stat_valid);
			}else{
				// The raw values are hundredths of a percent, so 1234 gives "12.34%".
				cpu_usage = (double) stat_info.cpu / 100.0 + "%";
				mem_usage = (double) stat_info.mem / 100.0 + "%";
				// When no device record was found, the vendor row reads "null".
				buildAndAddItemToList(0,
						getString(R.string.intelcenter_device_debug_info),
						getString(R.string.intelcenter_device_vendorid), dev == null? "null" : dev.vendor_id);
				buildAndAddItemToList(0, "",
						getString(R.string.intelcenter_cpu_info), cpu_usage);
				buildAndAddItemToList(0, "",
						getString(R.string.intelcenter_ram_info), mem_usage);
				buildAndAddItemToList(
						0,
						"",
						getString(R.string.intelcenter_device_connect_server_stat),
						String.valueOf(stat_info.dev_to_server_stat));
				buildAndAddItemToList(
						0,
						"",
						getString(R.string.intelcenter_distribution_server_ip),
						getIPString(stat_info.dispatch_ip));
				buildAndAddItemToList(
						0,
						"",
						getString(R.string.intelcenter_device_server_ip),
						getIPString(stat_info.dev_server_ip));
				buildAndAddItemToList(
						0,
						"",
						getString(R.string.intelcenter_device_current_time),
						getDateString(stat_info.dev_cur_time));
				buildAndAddItemToList(
						0,
						"",
						getString(R.string.intelcenter_device_image_date),
						stat_info.dev_img_compile_data);
				buildAndAddItemToList(
						0,
						"",
						getString(R.string.intelcenter_device_image_time),
						stat_info.dev_img_compile_time);
				buildAndAddItemToList(
						0,
						"",
						getString(R.string.intelcenter_device_conect_domain_name),
						stat_info.dev_domain);
				// The query fills this list. Clearing it first keeps earlier calls from adding
				// extra partitions.
				flashBlock.clear();
				CLib.ClDevFlashUpgradeQuery(slave_handle, flashBlock);
				if (flashBlock != null) {
					for (int i = 0; i < flashBlock.size(); i++) {
						// Each partition gives seven rows, and the first has header text with a
						// 1-based index, so the second block's header ends in 2. The address is
						// printed in hex without a prefix.
						buildAndAddItemToList(
								0,
								getString(R.string.intelcenter_partition_info)
										+ (i + 1),
								getString(R.string.intelcenter_flash_address),
								Integer.toHexString(flashBlock.get(i).flash_addr));
						buildAndAddItemToList(0, "", "valid",
								String.valueOf(flashBlock.get(i).valid));
						buildAndAddItemToList(0, "", "soft_ver",
								String.valueOf(getVersionString(flashBlock.get(i).soft_ver)));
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
	 * Formats a positive time value with the pattern shown; zero or negative values give an empty
	 * string.
	 */
	public String getDateString(int time_) {
		if (time_ > 0) {
			return com.ixnezo.clib.Timer.getTime(time_, "yyyy-MM-dd HH:mm");
		} else {
			return "";
		}
	}

	/**
	 * 功能描述：IP
	 * 
	 * @param stat_info
	 */
	private void getIPInfo(SlaveStatInfo stat_info) {
		// Adds the outside interface's address as one style 3 row under the interface header;
		// nothing when wanInfo is null.
		if (stat_info.wanInfo != null) {
 			String wan_ip = getIPString(stat_info.wanInfo.ipaddr);
			Map<String, Object> thishm = new HashMap<String, Object>();
			thishm.put("title",
					getString(R.string.intelcenter_net_interface_info));
			thishm.put("style", 3);
			thishm.put("content_title", getString(R.string.intelcenter_ip_addr));
			thishm.put("content_desp", wan_ip);
			mData.add(thishm);
		}
	}

	/**
	 * 功能描述：芯片CPU/MEM信息
	 */
	private void getCPUMEMInfo(SlaveStatInfo stat_info) {
		// Adds the serial row as the first row, and the CPU and memory rows only outside plug
		// mode. In plug mode those two values appear in getHideDebugInfo instead.
		cpu_usage = (double) stat_info.cpu / 100.0 + "%";
		mem_usage = (double) stat_info.mem / 100.0 + "%";
		if (cpu_usage != null && mem_usage != null) {
			Map<String, Object> thishm = new HashMap<String, Object>();
			thishm.put("style", 0);
			thishm.put("title", getString(R.string.intelcenter_sys_info));
			thishm.put("content_title", getString(R.string.intelcenter_sys_sn));
			thishm.put("content_desp", MyUtils.formatSnShow(slave_sn));
			mData.add(thishm);
			// Plug mode skips these rows here because the debug section lists CPU and memory
			// again.
			if (!isAirPlug) {
				// CPU信息
				thishm = new HashMap<String, Object>();
				thishm.put("style", 0);
				thishm.put("title", "");
				thishm.put("content_title",
						getString(R.string.intelcenter_cpu_info));
				thishm.put("content_desp", cpu_usage);
				mData.add(thishm);
				// 内存信息
				thishm = new HashMap<String, Object>();
				thishm.put("style", 0);
				thishm.put("title", "");
				thishm.put("content_title",
						getString(R.string.intelcenter_ram_info));
				thishm.put("content_desp", mem_usage);
				mData.add(thishm);
			}
		}
	}

	/**
	 * Appends one row with the four keys the adapter reads. The "data" key is not set, so these
	 * rows suit styles that need no payload, such as 0.
	 */
	public void buildAndAddItemToList(int style, String title, String title_con,
			String desc_con) {
		Map<String, Object> thishm = new HashMap<String, Object>();
		thishm.put("style", style);
		thishm.put("title", title);
		thishm.put("content_title", title_con);
		thishm.put("content_desp", desc_con);
		mData.add(thishm);
	}

	/**
	 * Event 4 rebuilds the list only outside plug mode, since plug mode refreshes from the timer.
	 * It is skipped after onDestroy has nulled mData.
	 */
	@Override
	public void CallbackHandler(int awhat, int param1, int param2) {
		super.CallbackHandler(awhat, param1, param2);
		switch (awhat) {
		// Every other event is passed only to the superclass.
		case 4:
			if (!isAirPlug && mData != null) {
				initData();
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Prints the top three bytes of the value as dotted decimals and leaves out the lowest byte,
	 * so 0x01020304 gives "1.2.3".
	 */
	private String getVersionString(int version) {
		StringBuffer buf = new StringBuffer();
		buf.append((version >> 24) & 0xFF);/* v1 */
		buf.append(".");
		buf.append((version >> 16) & 0xFF);/* v2 */
		buf.append(".");
		buf.append((version >> 8) & 0xFF);/* v3 */
		/* v4=version&0x000000FF */
		return buf.toString();
	}

	final String getIPString(int ip) {
		if(ip==0){
			return "";
		}else{
			StringBuffer buf = new StringBuffer();
			buf.append((ip >> 24) & 0xFF);/* v1 */
			buf.append(".");
			buf.append((ip >> 16) & 0xFF);/* v2 */
			buf.append(".");
			buf.append((ip >> 8) & 0xFF);/* v3 */
			buf.append(".");
			buf.append((ip >> 0) & 0xFF);/* v4 */
			return buf.toString();
		}
		
	}

	/**
	 * The Handler is built on the calling thread, the main thread when reached from a click, so
	 * the reset runs there too. Each call posts its own reset.
	 */
	final void clearClickCounterDelayed(long delayTime_) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				clickCounter = 0;
			}
		}, delayTime_);
	}
}
