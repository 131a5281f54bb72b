package com.ixnezo.clib;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Stands in for the native device SDK (the JNI library behind CLib's Cl*, Eq* and RfWukong* calls).
 * It keeps the accounts and devices of a small simulated cloud and LAN, read with fastjson from the
 * JSON model named by the system property clib.model (default stubs/model/sample.json). Logins check
 * user and password and post the events the app waits for; lookups answer from the model, and
 * getters of data the model does not hold return null. Every other call checks its handle, is
 * recorded in calls and logged, and returns RS_OK; a control also posts the events that refresh
 * the page (1297 and 4, or the success event its page waits for). It is no device simulator: what
 * it keeps in memory is what the calls set, and the pages read back:
 * - accounts, families (the active one too), their rules, members (name, role), shortcuts, labels
 *   (saved under the next free id, devices bound to them), invite codes; a device that logs in while
 *   a family account is logged in joins its active family (2105) and leaves it when that session
 *   logs out or ClLkCommunityDelDev takes it out; a device's nickname and password (its session's too); an unknown
 *   twelve-digit login name is a wrong SN, any other an unregistered phone; a slave's new name (31);
 *   a slave bound to one gateway, which the others that saw it unbound then no longer hold;
 * - the model's "wifi" is the home network: a smart config sent with its name and password brings
 *   each of the model's "devices" that waits with "join_secs" onto the probe list that much later
 *   (901); any other network or password reaches none; an online device reports its onlinetime since then
 *   or since the model was read;
 * - device state that controls set (stateOf): air plugs (power, mode, temperature, wind, keys
 *   pressed, LED, curves, calibration, fan, smart settings, peak and valley periods, matched code,
 *   learned keys, a key panel's empty key slots, its TV or set-top box remote's own keys), sockets, RF lights, light groups and
 *   the lights of a lamp remote's key, locks, sensors' guard and alarm pause, curtains (type and style too), sirens,
 *   scene panels' and wall switches' key names, heating valves, thermostats (Linkon, KXM, XY with
 *   holiday and smart-period temperature),
 *   legacy plugs, camera quality, household appliances, appliances renamed or deleted (605, 603);
 * - every kind of timer, added (next free id), changed or deleted, with its list's event (403/405
 *   plug, 205/207 camera, 812/814 scene), kept as a copy of the public fields sent, not the app's
 *   object; scenes run, changed, deleted (801 and 808, 806, 804);
 *   areas renamed or deleted; health members (measurements searched by dates); Hutlon users, credentials, reminders, notices, PIN
 *   and lock opening (1220-1239); bound phones (21) and their requests, one a phone; a firmware
 *   upgrade of a device whose state_info allows it (39 at 100, then 4).
 * A device that holds alarm messages reports them (503) until ClGetAlarmMsg has handed them
 * over, once, and an RF slave held in alarm (its
 * alarm_info or cai) reports it (1275, 1284), when a user with it logs in (of a family's gateway:
 * once the app has read the family). A device's or slave's
 * "remotes" in the model are the remotes its IR eye sees, by kind (ac, tv, stb): the code the cloud
 * finds for each one's signal; IR matches, pairings, key learning and an RF air-con controller's
 * adjustments (68, 70) succeed with such a remote, and time out without one; its "tv_keys" or
 * "stb_keys" are the keys the cloud asks for, one by one (1272), before it finds the code. The
 * model's "linkage" names a port (0: any free one) at which the files of the linkage cloud (the manifest
 * and rule templates in the model's folder linkage/) are served on 127.0.0.1; the URLs the
 * stand-in hands over point there.
 */
public class ClibNative {

	/** SDK return codes. */
	public static final int RS_OK = 0;
	public static final int RS_NOT_LOGIN = -3;
	public static final int RS_INVALID_PARAM = -4;
	public static final int RS_NAME_TOO_LONG = -5;

	/** One SDK call as the stand-in received it, with what it returned. */
	public static class Call {
		public final String name;
		public final Object[] args;
		public final int ret;

		Call(String name, Object[] args, int ret) {
			this.name = name;
			this.args = args;
			this.ret = ret;
		}

		@Override
		public String toString() {
			return name + Arrays.deepToString(args) + " = " + ret;
		}
	}

	/** Every call received, oldest first, for a run or a test to read. */
	public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

	/** A cloud account of the model: a phone user and the families it belongs to. */
	static class Account {
		String user_name;
		String password;
		int[] user_id;
		CLibLinkageCommunity[] communities;
		/** The family made active (ClLkCommunitySetActive), or null. */
		CLibLinkageCommunity active;

		Account(String user_name, String password) {
			this.user_name = user_name;
			this.password = password;
		}
	}

	/* Event numbers posted by the stand-in */
	private static final int UE_LOGIN_ONLINE = 3;
	private static final int UE_INFO_MODIFY = 4;
	private static final int UE_ENV_CHANGED = 30;
	private static final int UE_SLAVE_MODIFY_NAME_OK = 31;
	private static final int RF_WK_DIR_ADJUST_RESULT = 68;
	private static final int RF_WK_ONOFF_CHECK_RESULT = 70;
	private static final int AE_MODIFY_OK = 705;
	private static final int AE_DEL_OK = 703;
	private static final int SCE_LIST_CHANGED = 801;
	private static final int SCE_DEL_OK = 804;
	private static final int SCE_MOD_OK = 806;
	private static final int SCE_EXEC_OK = 808;
	private static final int VE_GET_PICTURE = 202;
	private static final int VE_VTAP_LIST_OK = 254;
	private static final int VE_REC_TIMER_SET_OK = 205;
	private static final int VE_REC_TIMER_DEL_OK = 207;
	private static final int PE_TIMER_SET_OK = 403;
	private static final int PE_TIMER_DEL_OK = 405;
	private static final int SE_TIMER_MODIFY_OK = 812;
	private static final int SE_TIMER_DEL_OK = 814;
	private static final int SAE_COMM_HISTORY_ITEMS = 1242;
	private static final int SAE_FAMILY_LIST = 1101;
	private static final int SAE_MEASURE_DATA = 1105;
	private static final int SAE_MEASURE_NONE = 1106;
	private static final int SAE_MEASURE_DEL_OK = 1107;
	private static final int SAE_MEMBER_CONFIG_OK = 1103;
	private static final int UE_MODIFY_PASSWD_OK = 5;
	private static final int UE_MODIFY_NICKNAME_OK = 7;
	private static final int UE_LOGIN_ERROR = 11;
	private static final int UE_PHONE_REGISTER_VCODE_SENT = 12;
	private static final int UE_PHONE_REGISTER_FAILED = 13;
	private static final int UE_PHONE_RESET_VCODE_SENT = 14;
	private static final int UE_PHONE_RESET_FAILED = 15;
	private static final int UE_PHONE_VCODE_OK = 16;
	private static final int UE_PHONE_VCODE_ERR = 17;
	private static final int UE_BIND_PHONE_OK = 18;
	private static final int UE_BIND_PHONE_REQUEST_LIST = 20;
	private static final int UE_BIND_PHONE_LIST = 21;
	private static final int UE_BIND_PHONE_OPERATED = 22;
	private static final int UE_PHONE_REGISTERED = 24;
	private static final int UE_UPGRADE_CHECKED = 34;
	private static final int UE_DEV_UPGRADE_PROGRESS = 39;
	private static final int UE_ALARM_MSG = 503;
	private static final int EE_DEL_OK = 603;
	private static final int EE_MOD_NAME_OK = 605;
	private static final int EE_KEY_ADD_OK = 620;
	private static final int SAE_CODE_MATCH_DEV_READY_OK = 1209;
	private static final int SAE_CODE_MATCH_DEV_RECV_CODE = 1210;
	private static final int SAE_CODE_MATCH_OK = 1213;
	private static final int SAE_CODE_MATCH_FAILED = 1259;
	private static final int SAE_CODE_MATCH_NEXT_KEY = 1272;
	private static final int SAE_CODE_MATCH_START_DOWNLOAD_CODE = 1287;
	private static final int SAE_CODE_MATCH_START_NOTIFY_DEV = 1288;
	private static final int SAE_CODE_MATCH_START_RECV_IR_CODE = 1290;
	private static final int SAE_HTL_ADMIN_LOGIN_OK = 1218;
	private static final int SAE_HTL_ADMIN_LOGIN_ERR = 1219;
	private static final int SAE_HTL_SET_PIN_OK = 1237;
	private static final int SAE_LEARN_KEY_DEV_READY_OK = 1265;
	private static final int SAE_LEARN_KEY_WAIT_TIME_OUT = 1267;
	private static final int SAE_LEARN_KEY_SUCCESSED = 1268;
	private static final int SAE_RF_DEV_ALARM = 1275;
	private static final int SAE_HTL_USER_SET_NAME_OK = 1220;
	private static final int SAE_HTL_USER_SET_PIC_OK = 1222;
	private static final int SAE_HTL_USER_UNBIND_OK = 1226;
	private static final int SAE_HTL_NOTICE_SET_OK = 1228;
	private static final int SAE_HTL_USER_REMIND_OK = 1230;
	private static final int SAE_HTL_OPEN_LOCK_OK = 1239;
	private static final int SAE_YT_CREATE_PWD_OK = 1277;
	private static final int SAE_YT_MODIFY_PWD_OK = 1278;
	private static final int SAE_YT_OLD_PWD_ERR = 1280;
	private static final int SAE_RF_DEV_COMM_ALARM = 1284;
	private static final int SAE_RF_DEV_COMM_HISTORY_ITEM = 1286;
	private static final int SAE_COMMON_CTRL_OK = 1297;
	private static final int EPLUG_CTRL_DONE = 1801;
	private static final int LA_USER_CHANGED = 2101;
	private static final int LA_HOME_CHANGED = 2102;
	private static final int LA_HOME_DEVS_CHANGED = 2105;
	private static final int LA_SHARE_OK = 2107;
	private static final int LA_SHARE_REQ_OK = 2113;
	private static final int LA_RULE_EXEC_OK = 2115;
	private static final int LA_LABEL_SET_OK = 2140;
	private static final int LA_LABEL_DEL_OK = 2142;
	private static final int LA_LABEL_BIND_OK = 2144;
	private static final int LA_SHORTCUT_SET_OK = 2159;
	private static final int LA_USER_CREATE_FAILED = 2120;
	private static final int LA_USER_CREATE_OK = 2121;
	private static final int LA_USER_LOGIN_FAILED = 2122;
	private static final int LA_USER_LOGIN_OK = 2123;
	private static final int LA_USER_MODIFY_OK = 2130;
	private static final int LA_USER_PWD_ERR = 2154;
	private static final int LAN_PROBE_CHANGED = 901;

	/* last_err of a failed device-account or phone login, and the linkage login errors */
	private static final int ERR_SN = 1;
	private static final int ERR_PASSWORD = 3;
	private static final int ERR_NOT_REGISTERED = 4;
	private static final int LA_PHONE_NOT_EXIST = 4;
	private static final int LA_PHONE_CREATE_FAILED_EXIST = 5;
	private static final int LA_PHONE_LOGIN_PASSWD_ERR = 8;
	/** error of a code match whose IR signal never came */
	private static final int ERR_CM_WAIT_IR_SINGLE = 1;
	/** error of a code match that found no such code */
	private static final int ERR_CM_NO_RESULT = 4;
	/** the command of ClHtlSampleCtrl that opens a Hutlon lock */
	private static final byte HTL_OPEN_LOCK = 102;

	private static final int HANDLE_DEV = 0x01000000;
	private static final int HANDLE_SLAVE = 0x02000000;
	private static final int HANDLE_HOME = 0x04000000;
	private static final int HANDLE_USER = 0x01800000;

	private static boolean loaded;
	private static boolean inited;
	private static CLibInfo info;
	private static LanDevInfo[] lan;
	/** The model's Wi-Fi network ("wifi": ssid and password), which a smart config must send for a waiting device to join it. */
	private static JSONObject wifi;
	/** Devices of the model waiting for a smart config, with the seconds each then takes to join the network ("join_secs"), by device handle. */
	private static final HashMap<Integer, Integer> waiting = new HashMap<Integer, Integer>();
	/** The probe entries of the devices that joined the network by smart config, with the time they joined (SystemClock.uptimeMillis). */
	private static final HashMap<LanDevInfo, Long> configured = new HashMap<LanDevInfo, Long>();
	/** When each online device came online (SystemClock.uptimeMillis): the model's reading, or its smart config's join; by device handle. */
	private static final HashMap<Integer, Long> onlineSince = new HashMap<Integer, Long>();
	/** The code the simulated cloud texts to a phone that asks to register or reset its password. */
	private static String smsCode;
	/** Where the simulated linkage cloud serves its files (http://127.0.0.1:port/), or null; and the manifest's name and time there. */
	private static String linkageBase;
	private static String manifestName;
	private static int manifestTime;
	/** Phones that asked for a code: true to register, false to reset the password. */
	private static final HashMap<String, Boolean> vcodeRequests = new HashMap<String, Boolean>();
	/** Passwords of the model's locks (a Hutlon lock's admin password, a Youtai lock's open password), by slave handle. */
	private static final HashMap<Integer, String> lockPwds = new HashMap<Integer, String>();
	/** Legacy alarm messages of the model's devices that the app has not fetched yet, by device handle. */
	private static final HashMap<Integer, AlarmMsgList> alarms = new HashMap<Integer, AlarmMsgList>();
	/** Firmware state of the model's devices that hold one, by device handle. */
	private static final HashMap<Integer, DevStateInfo> states = new HashMap<Integer, DevStateInfo>();
	/** Statistics and versions of the model's devices and slaves (their "stat_info", with sn and handle), by handle. */
	private static final HashMap<Integer, SlaveStatInfo> stats = new HashMap<Integer, SlaveStatInfo>();
	/** The provinces and their cities that a device's weather can be set for ("env_cities"). */
	private static EnvProvinceInfo[] cities;
	/** A device's weather ("env_info"), by device handle. */
	private static final HashMap<Integer, EnvMonitorInfo> envs = new HashMap<Integer, EnvMonitorInfo>();
	/** A device's history records ("history"), by device handle. */
	private static final HashMap<Integer, CommDevHisItem[]> histories = new HashMap<Integer, CommDevHisItem[]>();
	/** An RF slave's history records (the "items" of its rfdev.chi), by slave handle. */
	private static final HashMap<Integer, RfCommHistoryItem[]> rfHistories = new HashMap<Integer, RfCommHistoryItem[]>();
	/** The event by which an RF slave that the model holds in alarm reports it: 1275 for the "alarm_info" of its state, 1284 for its rfdev.cai; by slave handle. */
	private static final HashMap<Integer, Integer> slaveAlarms = new HashMap<Integer, Integer>();
	/** Gateways logged in with a family (ClLkUserLogin) or into one (a device login), whose slaves report their alarms when the app reads that family. */
	private static final List<DevInfo> alarmsDue = new ArrayList<DevInfo>();
	/** A legacy plug slave's state ("plug"), by slave handle. */
	private static final HashMap<Integer, PlugInfo> plugs = new HashMap<Integer, PlugInfo>();
	/** A camera slave's state ("video"), by slave handle. */
	private static final HashMap<Integer, VideoInfo> videos = new HashMap<Integer, VideoInfo>();
	/** A camera slave's stream state ("video_stat": quality, size, rate), by slave handle. */
	private static final HashMap<Integer, VideoStat> videoStats = new HashMap<Integer, VideoStat>();
	/** A camera slave's recordings on its TF card ("vtaps"), and the time its playback was last started at, by slave handle. */
	private static final HashMap<Integer, VtapInfo[]> vtaps = new HashMap<Integer, VtapInfo[]>();
	private static final HashMap<Integer, Integer> vtapTimes = new HashMap<Integer, Integer>();
	/** A health gateway's family members ("members") and their measurements ("measures"), by device handle. */
	private static final HashMap<Integer, HealthMemberInfo[]> members = new HashMap<Integer, HealthMemberInfo[]>();
	private static final HashMap<Integer, HealthMeasureData[]> measures = new HashMap<Integer, HealthMeasureData[]>();
	/** The measurements that the last ClMeasureQuery of a device found, by device handle. */
	private static final HashMap<Integer, HealthMeasureData[]> measureAnswers = new HashMap<Integer, HealthMeasureData[]>();
	/** The phones that asked to be bound to a device, and the owner's answer to the last one, by device handle. */
	private static final HashMap<Integer, ArrayList<BindPhoneItem>> bindRequests = new HashMap<Integer, ArrayList<BindPhoneItem>>();
	private static final HashMap<Integer, BindPhoneResult> bindResults = new HashMap<Integer, BindPhoneResult>();
	/** The phones bound to a device (the requests its owner allowed) and whether it lets phones in without asking, by device handle. */
	private static final HashMap<Integer, BindPhone> boundPhones = new HashMap<Integer, BindPhone>();
	/** The remotes a device or slave sees ("remotes"), by handle; and the state of the last code match of an air plug and of its TV or set-top box remote, by device handle. */
	private static final HashMap<Integer, JSONObject> remotes = new HashMap<Integer, JSONObject>();
	private static final HashMap<Integer, CodeMatchState> codeMatches = new HashMap<Integer, CodeMatchState>();
	private static final HashMap<Integer, RcMatchStat> rcMatches = new HashMap<Integer, RcMatchStat>();
	/** The last handle given to a scene, appliance, area or family that a call added. */
	private static int lastAdded = 0x08000000;
	/** The model's appliances and their keys, by handle. */
	private static final HashMap<Integer, Obj> eqs = new HashMap<Integer, Obj>();
	private static final List<Account> accounts = new ArrayList<Account>();
	private static final HashMap<Integer, DevInfo> devs = new HashMap<Integer, DevInfo>();
	private static final HashMap<Integer, Slave> slaves = new HashMap<Integer, Slave>();
	private static final HashMap<Integer, CLibLinkageCommunity> homes = new HashMap<Integer, CLibLinkageCommunity>();
	/** The invite code the cloud hands out for a family (its "invite" in the model), by family handle. */
	private static final HashMap<Integer, String> invites = new HashMap<Integer, String>();
	/** Users logged in with ClUserLogin, by user handle. */
	private static final HashMap<Integer, UserInfo> sessions = new HashMap<Integer, UserInfo>();
	/** The family that a device's login put it into, by session handle; the session's logout takes it out again. */
	private static final HashMap<Integer, CLibLinkageCommunity> joins = new HashMap<Integer, CLibLinkageCommunity>();
	private static int nextUserHandle = HANDLE_USER;
	/** The linkage account logged in with ClLkUserLogin, or null. */
	private static volatile Account lkAccount;
	private static byte language = 1;

	/*---------------------------------------- model ----------------------------------------*/

	private static synchronized void load() {
		if (loaded) {
			return;
		}
		loaded = true;
		info = new CLibInfo();
		lan = new LanDevInfo[0];
		String path = System.getProperty("clib.model", "stubs/model/sample.json");
		JSONObject root;
		try {
			root = JSON.parseObject(new String(Files.readAllBytes(new File(path).toPath()), Charset.forName("UTF-8")));
		} catch (IOException e) {
			Log.CLib.e("clib model " + path + " not readable: " + e);
			return;
		}
		smsCode = root.getString("sms_code");
		JSONObject lk = root.getJSONObject("linkage");
		if (lk != null) {
			linkageBase = serveFiles(new File(new File(path).getParentFile(), "linkage"), lk.getIntValue("port"));
			manifestName = lk.getString("manifest");
			manifestTime = lk.getIntValue("manifest_time");
		}
		JSONObject ci = root.getJSONObject("clib_info");
		if (ci != null) {
			info = ci.toJavaObject(CLibInfo.class);
		}
		JSONArray ec = root.getJSONArray("env_cities");
		if (ec != null) {
			cities = ec.toJavaObject(EnvProvinceInfo[].class);
		}
		JSONArray la = root.getJSONArray("lan");
		if (la != null) {
			lan = la.toJavaObject(LanDevInfo[].class);
		}
		JSONArray accs = root.getJSONArray("accounts");
		for (int i = 0; accs != null && i < accs.size(); i++) {
			JSONObject a = accs.getJSONObject(i);
			Account acc = new Account(a.getString("user_name"), a.getString("password"));
			acc.user_id = a.getObject("user_id", int[].class);
			JSONArray cs = a.getJSONArray("communities");
			acc.communities = new CLibLinkageCommunity[cs == null ? 0 : cs.size()];
			for (int j = 0; j < acc.communities.length; j++) {
				acc.communities[j] = parseHome(cs.getJSONObject(j));
			}
			accounts.add(acc);
		}
		wifi = root.getJSONObject("wifi");
		JSONArray free = root.getJSONArray("devices");
		for (int i = 0; free != null && i < free.size(); i++) {
			// a device of no family: on the LAN, or (join_secs) waiting for a smart config
			Integer secs = (Integer) free.getJSONObject(i).remove("join_secs");
			DevInfo dev = parseDev(free.getJSONObject(i));
			if (secs != null) {
				waiting.put(dev.handle, secs);
				onlineSince.remove(dev.handle);
			}
		}
	}

	private static CLibLinkageCommunity parseHome(JSONObject o) {
		JSONArray ds = (JSONArray) o.remove("dev");
		String invite = (String) o.remove("invite");
		CLibLinkageCommunity home = o.toJavaObject(CLibLinkageCommunity.class);
		home.handle = HANDLE_HOME + homes.size() + 1;
		invites.put(home.handle, invite);
		for (int i = 0; home.url_array != null && i < home.url_array.length; i++) {
			home.url_array[i] = linkageBase + home.url_array[i];
		}
		homes.put(home.handle, home);
		home.dev = new DevInfo[ds == null ? 0 : ds.size()];
		for (int i = 0; i < home.dev.length; i++) {
			home.dev[i] = parseDev(ds.getJSONObject(i));
		}
		return home;
	}

	/**
	 * A device of the model; its "slaves" become its objs, and the typed state that the SDK keeps
	 * as Object (com_udp_info.device_info, rfdev.dev_priv_data) is read into its class by type.
	 */
	private static DevInfo parseDev(JSONObject o) {
		JSONArray ss = (JSONArray) o.remove("slaves");
		JSONArray es = (JSONArray) o.remove("equipments");
		JSONArray al = (JSONArray) o.remove("alarm_msg");
		JSONObject st = (JSONObject) o.remove("state_info");
		JSONObject stat = (JSONObject) o.remove("stat_info");
		JSONObject env = (JSONObject) o.remove("env_info");
		JSONArray his = (JSONArray) o.remove("history");
		JSONArray mem = (JSONArray) o.remove("members");
		JSONArray mea = (JSONArray) o.remove("measures");
		JSONObject rem = (JSONObject) o.remove("remotes");
		JSONObject udp = o.getJSONObject("com_udp_info");
		JSONObject udpDev = udp == null ? null : (JSONObject) udp.remove("device_info");
		DevInfo dev = o.toJavaObject(DevInfo.class);
		dev.handle = HANDLE_DEV + devs.size() + 1;
		devs.put(dev.handle, dev);
		if (dev.airPlug != null) {
			dev.airPlug.handle = dev.handle;
		}
		if (rem != null) {
			remotes.put(dev.handle, rem);
		}
		if (st != null) {
			states.put(dev.handle, st.toJavaObject(DevStateInfo.class));
		}
		stats.put(dev.handle, statInfo(stat, dev.handle, dev.sn));
		onlineSince.put(dev.handle, SystemClock.uptimeMillis());
		if (env != null) {
			envs.put(dev.handle, env.toJavaObject(EnvMonitorInfo.class));
		}
		if (mem != null) {
			members.put(dev.handle, mem.toJavaObject(HealthMemberInfo[].class));
			measures.put(dev.handle, mea == null ? new HealthMeasureData[0] : mea.toJavaObject(HealthMeasureData[].class));
		}
		if (his != null) {
			// the records of an air plug are its alarms; each names the device it is kept for
			CommDevHisItem[] items = his.toJavaObject(dev.sub_type == 16 ? AirPlugHistoryItem[].class : CommDevHisItem[].class);
			for (CommDevHisItem h : items) {
				h.sn = dev.sn;
			}
			histories.put(dev.handle, items);
		}
		if (al != null) {
			AlarmMsgList list = new AlarmMsgList();
			list.dev_sn = dev.sn;
			list.msg = al.toJavaObject(AlarmMsg[].class);
			alarms.put(dev.handle, list);
		}
		if (udpDev != null && dev.sub_type == 96) {
			// 96/9 Linkon, 96/8 and 96/10 KXM (VRV), 96/3 the XY wall thermostat
			Class<?> c = dev.ext_type == 3 ? XYWkq.class : dev.ext_type == 8 || dev.ext_type == 10 ? KxmThermost.class : LinkonThermostatInfo.class;
			JSONArray tps = dev.ext_type == 3 && udpDev.containsKey("smart_mode") ? (JSONArray) udpDev.getJSONObject("smart_mode").remove("timepoint") : null;
			dev.com_udp_info.device_info = udpDev.toJavaObject(c);
			if (tps != null) {
				// XYWkqTp has no default constructor, so each time point is made from its four values
				XYWkqTp[] tp = new XYWkqTp[tps.size()];
				for (int i = 0; i < tp.length; i++) {
					JSONObject p = tps.getJSONObject(i);
					tp[i] = new XYWkqTp(p.getByteValue("valid"), p.getByteValue("start_index"), p.getByteValue("end_index"), p.getByteValue("temp"));
				}
				((XYWkq) dev.com_udp_info.device_info).smart_mode.timepoint = tp;
				xyPeriodTemp((XYWkq) dev.com_udp_info.device_info);
			}
		}
		if (udpDev != null && dev.sub_type == 26) {
			dev.com_udp_info.device_info = udpDev.toJavaObject(LedeLampInfo.class);
		}
		if (udpDev != null && dev.sub_type == 30) {
			// the vase gateway's lamp, as an RF light's state
			JSONObject hpLamp = udpDev.containsKey("hpinfo") ? (JSONObject) udpDev.getJSONObject("hpinfo").remove("lamp_stat") : null;
			dev.com_udp_info.device_info = udpDev.toJavaObject(RFDevGwInfo.class);
			if (hpLamp != null) {
				((RFDevGwInfo) dev.com_udp_info.device_info).hpinfo.lamp_stat = lightState(new RFLightState(0), hpLamp);
			}
		}
		if (udpDev != null && dev.sub_type == 113) {
			dev.com_udp_info.device_info = lightState(new YinsuLampState(0), udpDev);
		}
		int n = ss == null ? 0 : ss.size();
		dev.objs = new Obj[n];
		dev.num_objs = n;
		dev.num_slave = n;
		dev.idx_slave = 0;
		for (int i = 0; i < n; i++) {
			JSONObject so = ss.getJSONObject(i);
			JSONObject sstat = (JSONObject) so.remove("stat_info");
			JSONObject srem = (JSONObject) so.remove("remotes");
			JSONObject rf = so.getJSONObject("rfdev");
			JSONObject priv = rf == null ? null : (JSONObject) rf.remove("dev_priv_data");
			JSONArray rfHis = rf == null || rf.getJSONObject("chi") == null ? null : (JSONArray) rf.getJSONObject("chi").remove("items");
			JSONObject alarm = priv == null ? null : priv.getJSONObject("alarm_info");
			JSONObject cai = rf == null ? null : rf.getJSONObject("cai");
			// the alarm a slave is held in is dated "ago" seconds before the model is read
			if (alarm != null) {
				alarm.put("time_stamp", (int) (System.currentTimeMillis() / 1000) - alarm.getIntValue("ago"));
			}
			if (cai != null) {
				cai.put("record_time", (int) (System.currentTimeMillis() / 1000) - cai.getIntValue("ago"));
			}
			Slave slave = so.toJavaObject(Slave.class);
			slave.handle = HANDLE_SLAVE + slaves.size() + 1;
			// the SDK hands every slave its rfdev, empty where the slave is no RF sub-device
			if (slave.rfdev == null) {
				slave.rfdev = new RFDevStatu();
			}
			if (alarm != null || cai != null) {
				slaveAlarms.put(slave.handle, cai != null ? SAE_RF_DEV_COMM_ALARM : SAE_RF_DEV_ALARM);
			}
			slave.dev_info = dev;
			slave.masterDevHandle = dev.handle;
			if (so.containsKey("passwd")) {
				lockPwds.put(slave.handle, so.getString("passwd"));
			}
			if (srem != null) {
				remotes.put(slave.handle, srem);
			}
			if (so.containsKey("plug")) {
				plugs.put(slave.handle, so.getObject("plug", PlugInfo.class));
			}
			if (so.containsKey("video")) {
				videos.put(slave.handle, so.getObject("video", VideoInfo.class));
				vtaps.put(slave.handle, so.containsKey("vtaps") ? so.getObject("vtaps", VtapInfo[].class) : new VtapInfo[0]);
				videoStats.put(slave.handle, so.containsKey("video_stat") ? so.getObject("video_stat", VideoStat.class) : new VideoStat());
			}
			if (rfHis != null) {
				// each record of an RF slave is dated "ago" seconds before the model is read
				RfCommHistoryItem[] items = rfHis.toJavaObject(RfCommHistoryItem[].class);
				int now = (int) (System.currentTimeMillis() / 1000);
				for (int k = 0; k < items.length; k++) {
					items[k].timestamp = now - rfHis.getJSONObject(k).getIntValue("ago");
				}
				rfHistories.put(slave.handle, items);
			}
			if (priv != null) {
				Class<?> c = privClass(slave.rfdev.dev_type);
				JSONObject lamp = (JSONObject) priv.remove("lamp_stat");
				slave.rfdev.dev_priv_data = c == RFLightState.class ? lightState(new RFLightState(0), priv) : priv.toJavaObject(c);
				if (lamp != null) {
					// the sound lamp's light, an RF light's state
					((RfYlLightInfo) slave.rfdev.dev_priv_data).lamp_stat = lightState(new RFLightState(0), lamp);
				}
			}
			slaves.put(slave.handle, slave);
			stats.put(slave.handle, statInfo(sstat, slave.handle, slave.sn));
			dev.objs[i] = slave;
		}
		if (udpDev != null && dev.sub_type == 30 && ((RFDevGwInfo) dev.com_udp_info.device_info).rmtCtrlInfos != null) {
			// each key of a lamp remote lists the gateway's lights bound to it (by their r_info)
			for (RFRmtCtrlInfo r : ((RFDevGwInfo) dev.com_udp_info.device_info).rmtCtrlInfos) {
				for (int k = 0; k < r.key.length; k++) {
					r.key[k].slave_handle = rmtKeyLights(dev, r.r_id, k);
				}
			}
		}
		for (int i = 0; es != null && i < es.size(); i++) {
			// an appliance of the device, after its slaves, with its remote keys
			Equipment eq = es.getJSONObject(i).toJavaObject(Equipment.class);
			addEquipment(dev, eq);
			eq.key_count = eq.key == null ? 0 : eq.key.length;
			for (int k = 0; k < eq.key_count; k++) {
				eq.key[k].handle = ++lastAdded;
				eqs.put(eq.key[k].handle, eq.key[k]);
			}
		}
		return dev;
	}

	/**
	 * Serves the files of dir over HTTP on this machine's loopback address, at port (0: any free
	 * port), as the linkage cloud serves its manifest and module templates; returns the base URL.
	 */
	private static String serveFiles(final File dir, int port) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					File f = new File(dir, new File(ex.getRequestURI().getPath()).getName());
					byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
					ex.sendResponseHeaders(f.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
					ex.getResponseBody().write(body);
					ex.close();
				}
			});
			server.start();
			return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		} catch (IOException e) {
			Log.CLib.e("clib linkage files not served: " + e);
			return null;
		}
	}

	/** The statistics of a device or slave: its "stat_info" of the model, if any, with its handle and SN. */
	private static SlaveStatInfo statInfo(JSONObject o, int handle, long sn) {
		SlaveStatInfo info = o == null ? new SlaveStatInfo() : o.toJavaObject(SlaveStatInfo.class);
		info.slaveHandle = handle;
		info.sn = sn;
		return info;
	}

	/** The code the cloud finds for the signal of the remote of this kind (ac, tv, stb) that the device or slave sees, or null. */
	private static Integer remote(int handle, String kind) {
		JSONObject r = remotes.get(handle);
		return r == null ? null : r.getInteger(kind);
	}

	/** An RF light's state; RFLightState has no default constructor, so its fields are set one by one. */
	private static RFLightState lightState(RFLightState s, JSONObject o) {
		for (String k : o.keySet()) {
			try {
				Field f = s.getClass().getField(k);
				f.set(s, o.getObject(k, f.getType()));
			} catch (NoSuchFieldException | IllegalAccessException e) {
				Log.CLib.e("clib model: no light field " + k);
			}
		}
		return s;
	}

	/** Handles of the lights among dev's slaves that are bound to key k of the lamp remote rid. */
	private static int[] rmtKeyLights(DevInfo dev, int rid, int k) {
		ArrayList<Integer> hs = new ArrayList<Integer>();
		for (Obj o : dev.objs) {
			Object st = ((Slave) o).rfdev == null ? null : ((Slave) o).rfdev.dev_priv_data;
			for (int i = 0; st instanceof RFLightState && ((RFLightState) st).r_info != null && i < ((RFLightState) st).r_info.length; i++) {
				RFLampRmtCtrlInfo ri = ((RFLightState) st).r_info[i];
				if (ri.remote_id == rid && ri.getABCDKeyId() == k) {
					hs.add(o.handle);
				}
			}
		}
		int[] a = new int[hs.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = hs.get(i);
		}
		return a;
	}

	/** Class of an RF slave's private state, by RFDevStatu.dev_type. */
	private static Class<?> privClass(int rfType) {
		switch (rfType) {
			case RFDevStatu.D_T_DOOR_LOCK:
				return RFDoorLockInfo.class;
			case RFDevStatu.D_T_DOOR_MAGNET:
				return RFDoorMagnetInfo.class;
			case RFDevStatu.D_T_DHX_SWITCH:
				return RFSwitchStat.class;
			case RFDevStatu.D_T_HEATING_VALVE:
				return HeatingValue.class;
			case RFDevStatu.D_T_YT_DOOR_LOCK:
				return RFDoorLockInfo.class;
			case RFDevStatu.D_T_HTLLOCK:
				return HtlLockInfo.class;
			case RFDevStatu.D_T_HM_BODY_DETECT:
				return HmBodyInfo.class;
			case RFDevStatu.D_T_QSJC:
			case RFDevStatu.D_T_HMQJ:
				return CommDetector.class;
			case RFDevStatu.D_T_CH2O:
				return RFCh2oInfo.class;
			case RFDevStatu.D_T_HM_TEMP_HM:
				return HmTempHumInfo.class;
			case RFDevStatu.D_T_ZHDJ:
				return ZhMotorInfo.class;
			case RFDevStatu.D_T_WK_AIR:
				return RfWukongInfo.class;
			case RFDevStatu.D_T_SCENE_CONTROOLER:
				return ScenePanel.class;
			case RFDevStatu.D_T_YLLIGHT:
				return RfYlLightInfo.class;
			case RFDevStatu.D_T_KTCZ:
				return KateRfEPlug.class;
			case RFDevStatu.D_T_LIGHT_SENSE:
				return LightSense.class;
			case RFDevStatu.D_T_CDQJMB:
				return CpScenePanel.class;
			default:
				return RFLightState.class;
		}
	}

	private static Account account(String user) {
		load();
		for (Account a : accounts) {
			if (a.user_name.equals(user)) {
				return a;
			}
		}
		return null;
	}

	private static DevInfo devBySn(String sn) {
		load();
		for (DevInfo dev : devs.values()) {
			if (String.valueOf(dev.sn).equals(sn)) {
				return dev;
			}
		}
		return null;
	}

	/** The device whose share code (its air plug's "requested_share_code" in the model) this is, or null. */
	private static DevInfo devByShareCode(String code) {
		load();
		for (DevInfo dev : devs.values()) {
			if (dev.airPlug != null && code.equals(dev.airPlug.requested_share_code)) {
				return dev;
			}
		}
		return null;
	}

	/** A new account of the simulated cloud, with no family yet. */
	private static Account newAccount(String user, String passwd) {
		Account acc = new Account(user, passwd);
		acc.user_id = new int[] {1001 + accounts.size()};
		acc.communities = new CLibLinkageCommunity[0];
		accounts.add(acc);
		return acc;
	}

	private static DevInfo[] allDevs(Account a) {
		ArrayList<DevInfo> list = new ArrayList<DevInfo>();
		for (CLibLinkageCommunity home : a.communities) {
			list.addAll(Arrays.asList(home.dev));
		}
		return list.toArray(new DevInfo[list.size()]);
	}

	private static CLibLinkageCommunity homeById(int id) {
		if (lkAccount == null) {
			return null;
		}
		for (CLibLinkageCommunity home : lkAccount.communities) {
			if (home.home_id == id) {
				return home;
			}
		}
		return null;
	}

	/*---------------------------------------- calls ----------------------------------------*/

	private static int record(String name, int ret, Object... args) {
		Call call = new Call(name, args, ret);
		calls.add(call);
		Log.CLib.i("stand-in " + call);
		return ret;
	}

	/** A call that only configures something: recorded, and it succeeds. */
	static int config(String name, Object... args) {
		return record(name, RS_OK, args);
	}

	/**
	 * A control or query of the device, slave, family or user with this handle: recorded; an unknown
	 * handle fails, a known one succeeds. After a control the page hears that it went through and
	 * that the device changed; a query (refresh) is answered as the device's data arriving (4), as
	 * the SDK reports it, so that a page that polls shows what the model now holds.
	 */
	static int ctrl(String name, int handle, Object... args) {
		int ret = query(name, handle, args);
		if (ret != RS_OK || homes.containsKey(handle)) {
			return ret;
		}
		if (!name.contains("Refresh") && !name.contains("Query")) {
			CLib.pumpEvent(doneEvent(name), handle, 0);
		}
		CLib.pumpEvent(UE_INFO_MODIFY, handle, 0);
		return RS_OK;
	}

	/**
	 * A query answered by an event of its own, which the caller posts: recorded and checked as ctrl
	 * does; only a family's change is told here.
	 */
	private static int query(String name, int handle, Object... args) {
		load();
		Object[] all = new Object[args.length + 1];
		all[0] = handle;
		System.arraycopy(args, 0, all, 1, args.length);
		if (homes.containsKey(handle)) {
			record(name, RS_OK, all);
			CLib.pumpEvent(LA_HOME_CHANGED, handle, 0);
			return RS_OK;
		}
		if (!devs.containsKey(handle) && !slaves.containsKey(handle) && !sessions.containsKey(handle) && !eqs.containsKey(handle)) {
			return record(name, RS_INVALID_PARAM, all);
		}
		return record(name, RS_OK, all);
	}

	/** The event telling the page that a control went through: a new password, a new name, or any other. */
	private static int doneEvent(String name) {
		String lower = name.toLowerCase();
		if (lower.contains("passw")) {
			return UE_MODIFY_PASSWD_OK;
		}
		return lower.contains("name") ? UE_MODIFY_NICKNAME_OK : SAE_COMMON_CTRL_OK;
	}

	/** A change to a family named by its id, which the family's page hears. */
	private static int homeCtrl(String name, int id, Object... args) {
		Object[] all = new Object[args.length + 1];
		all[0] = id;
		System.arraycopy(args, 0, all, 1, args.length);
		CLibLinkageCommunity home = homeById(id);
		if (home == null) {
			return record(name, RS_INVALID_PARAM, all);
		}
		record(name, RS_OK, all);
		CLib.pumpEvent(LA_HOME_CHANGED, home.handle, 0);
		return RS_OK;
	}

	/*---------------------------------------- SDK and LAN ----------------------------------------*/

	public static int ClInitV2(SdkInitParam param) {
		load();
		inited = true;
		return config("ClInitV2", param);
	}

	/** SDK info, null until ClInitV2 has run. */
	public static CLibInfo ClGetInfo() {
		return inited ? info : null;
	}

	/** The devices the LAN probe finds; one that smart config put there tells how many seconds ago that was. */
	public static LanDevInfo[] ClGetProbeList() {
		load();
		for (LanDevInfo d : configured.keySet()) {
			d.sm_success_time = (int) ((SystemClock.uptimeMillis() - configured.get(d)) / 1000);
		}
		return lan;
	}

	public static int ClGetStringUTFCharsLength(String str) {
		return str == null ? 0 : str.getBytes(Charset.forName("UTF-8")).length;
	}

	/*---------------------------------------- device accounts and phone users ----------------------------------------*/

	/**
	 * Logs in a phone account, or a device account (name is the device's SN, twelve digits): fills
	 * user with the session's handle and devices, then reports the login (3) or its failure (11,
	 * last_err set). A device that logs in joins the active family of the linkage account.
	 */
	public static int ClUserLogin(UserInfo user, String name, String passwd, int a3) {
		if (user == null || name == null || passwd == null) {
			return record("ClUserLogin", RS_INVALID_PARAM, name, a3);
		}
		Account acc = account(name);
		DevInfo dev = acc == null ? devBySn(name) : null;
		// a device account's session is the device itself, once the password is right
		user.UserHandle = dev != null && passwd.equals(dev.password) ? dev.handle : ++nextUserHandle;
		user.username = name;
		user.password = passwd;
		user.is_phone_user = acc != null;
		sessions.put(user.UserHandle, user);
		record("ClUserLogin", RS_OK, name, a3);
		if (acc != null && acc.password.equals(passwd)) {
			user.dev = allDevs(acc);
		} else if (dev != null && passwd.equals(dev.password)) {
			user.dev = new DevInfo[] {dev};
		} else {
			user.is_login = false;
			// no such account or device: the name is a wrong SN when it has an SN's twelve digits, else an unregistered phone
			user.last_err = (acc != null || dev != null) ? ERR_PASSWORD : (name.matches("[0-9]{12}") ? ERR_SN : ERR_NOT_REGISTERED);
			CLib.pumpEvent(UE_LOGIN_ERROR, user.UserHandle, 0);
			return RS_OK;
		}
		user.num_dev = user.dev.length;
		user.is_login = true;
		user.last_err = 0;
		CLib.pumpEvent(UE_LOGIN_ONLINE, user.UserHandle, 0);
		CLib.pumpEvent(UE_INFO_MODIFY, user.UserHandle, 0); // the account's devices are there
		boolean joined = dev != null && joinActiveHome(user.UserHandle, dev);
		for (DevInfo d : user.dev) {
			if (alarms.containsKey(d.handle)) {
				CLib.pumpEvent(UE_ALARM_MSG, d.handle, 0); // its alarms reach the app (ClGetAlarmMsg)
			}
			// a gateway that the login put into a family reports its slaves' alarms once the app has read that family
			if (joined) {
				alarmsDue.add(d);
			} else {
				reportSlaveAlarms(d);
			}
		}
		return RS_OK;
	}

	/** The slaves of the gateway that the model holds in alarm report it (1275, 1284). */
	private static void reportSlaveAlarms(DevInfo d) {
		for (int i = 0; d.objs != null && i < d.objs.length; i++) {
			if (slaveAlarms.containsKey(d.objs[i].handle)) {
				CLib.pumpEvent(slaveAlarms.get(d.objs[i].handle), d.objs[i].handle, 0); // a slave held in alarm reports it
			}
		}
	}

	/**
	 * A device logged in while a linkage account is: the cloud puts it into the account's active
	 * family, unless it is there already, and the family's devices changed (2105). The session
	 * keeps which family its login put the device into. True when it put it there.
	 */
	private static boolean joinActiveHome(int session, DevInfo dev) {
		Account acc = lkAccount;
		if (acc == null || acc.active == null || Arrays.asList(acc.active.dev).contains(dev)) {
			return false;
		}
		joins.put(session, acc.active);
		acc.active.dev = append(acc.active.dev, dev);
		CLib.pumpEvent(LA_HOME_DEVS_CHANGED, acc.active.handle, 0);
		return true;
	}

	public static int ClUserRelogin(int userHandle) {
		UserInfo user = sessions.get(userHandle);
		if (user == null) {
			return record("ClUserRelogin", RS_INVALID_PARAM, userHandle);
		}
		record("ClUserRelogin", RS_OK, userHandle);
		CLib.pumpEvent(user.is_login ? UE_LOGIN_ONLINE : UE_LOGIN_ERROR, userHandle, 0);
		return RS_OK;
	}

	/**
	 * Logs out a session; a device whose login put it into a family leaves that family again. A
	 * device of a family, which is its own user (ClUserGetInfo), leaves its family. The family's
	 * devices then changed (2105).
	 */
	public static int ClUserLogout(int userHandle) {
		if (sessions.remove(userHandle) != null) {
			record("ClUserLogout", RS_OK, userHandle);
			if (joins.containsKey(userHandle)) {
				leaveHome(joins.remove(userHandle), devs.get(userHandle));
			}
			return RS_OK;
		}
		load();
		DevInfo dev = devs.get(userHandle);
		if (dev == null) {
			return record("ClUserLogout", RS_INVALID_PARAM, userHandle);
		}
		record("ClUserLogout", RS_OK, userHandle);
		for (CLibLinkageCommunity home : homes.values()) {
			leaveHome(home, dev);
		}
		return RS_OK;
	}

	/** Takes dev out of home; when it was there, the family's devices changed (2105). */
	private static void leaveHome(CLibLinkageCommunity home, DevInfo dev) {
		ArrayList<DevInfo> list = new ArrayList<DevInfo>(Arrays.asList(home.dev));
		if (list.remove(dev)) {
			home.dev = list.toArray(new DevInfo[list.size()]);
			CLib.pumpEvent(LA_HOME_DEVS_CHANGED, home.handle, 0);
		}
	}

	/** Whether passwd is the password of the session's user, or of the model's device, with this handle. */
	public static boolean ClUserSamePassword(int userHandle, String passwd) {
		load();
		UserInfo user = sessions.get(userHandle);
		DevInfo dev = devs.get(userHandle);
		String held = user != null ? user.password : dev != null ? dev.password : null;
		return held != null && held.equals(passwd);
	}

	/**
	 * A session's user with its devices, or a device of the model as its own virtual user.
	 */
	public static UserInfo ClUserGetInfo(int handle) {
		UserInfo user = sessions.get(handle);
		if (user != null) {
			return user;
		}
		load();
		DevInfo dev = devs.get(handle);
		return dev == null ? null : dev.buildVirtualUserInfo();
	}

	public static Slave ClGetSlaveInfo(int handle) {
		load();
		return slaves.get(handle);
	}

	/**
	 * Adds a device of the model, by SN and password, to a phone user: int_out is the device's
	 * handle, and 4 tells that the user changed; an unknown SN or a wrong password ends in 11
	 * with last_err 1 or 3.
	 */
	public static OperResult ClUserAddDev(int userHandle, String sn, String passwd) {
		OperResult r = new OperResult();
		UserInfo user = sessions.get(userHandle);
		if (user == null) {
			r.ret = record("ClUserAddDev", RS_INVALID_PARAM, userHandle, sn);
			return r;
		}
		record("ClUserAddDev", RS_OK, userHandle, sn);
		DevInfo dev = devBySn(sn);
		if (dev == null || !dev.password.equals(passwd)) {
			CLib.pumpEvent(UE_LOGIN_ERROR, userHandle, dev == null ? ERR_SN : ERR_PASSWORD);
			return r;
		}
		if (user.dev == null || !Arrays.asList(user.dev).contains(dev)) {
			ArrayList<DevInfo> list = new ArrayList<DevInfo>(user.dev == null ? new ArrayList<DevInfo>() : Arrays.asList(user.dev));
			list.add(dev);
			user.dev = list.toArray(new DevInfo[list.size()]);
			user.num_dev = user.dev.length;
		}
		r.int_out = dev.handle;
		CLib.pumpEvent(UE_INFO_MODIFY, userHandle, 0);
		return r;
	}

	/**
	 * Logs in the device whose share code a scanned QR code carried (as passwd, the qr empty), as a
	 * device-account login does: user becomes the device's session; then 3, or 11 (last_err 3) for
	 * a code of no device. The device joins the active family of the linkage account.
	 */
	public static int ClUserQrLogin(UserInfo user, int userHandle, String qr, String passwd) {
		if (user == null || passwd == null) {
			return record("ClUserQrLogin", RS_INVALID_PARAM, userHandle, qr, passwd);
		}
		DevInfo dev = devByShareCode(passwd);
		user.UserHandle = dev != null ? dev.handle : ++nextUserHandle;
		sessions.put(user.UserHandle, user);
		record("ClUserQrLogin", RS_OK, userHandle, qr, passwd);
		if (dev == null) {
			user.is_login = false;
			user.last_err = ERR_PASSWORD;
			CLib.pumpEvent(UE_LOGIN_ERROR, user.UserHandle, 0);
			return RS_OK;
		}
		user.username = String.valueOf(dev.sn);
		user.password = dev.password;
		user.dev = new DevInfo[] {dev};
		user.num_dev = 1;
		user.is_login = true;
		user.last_err = 0;
		CLib.pumpEvent(UE_LOGIN_ONLINE, user.UserHandle, 0);
		CLib.pumpEvent(UE_INFO_MODIFY, user.UserHandle, 0);
		joinActiveHome(user.UserHandle, dev);
		return RS_OK;
	}

	/** Asks the cloud to text a code for registering the phone: sent (12), or the phone is registered already (24). */
	public static int ClUserRegister(String phone, int a1) {
		record("ClUserRegister", RS_OK, phone, a1);
		if (account(phone) != null) {
			CLib.pumpEvent(UE_PHONE_REGISTERED, 0, 0);
		} else {
			vcodeRequests.put(phone, true);
			CLib.pumpEvent(UE_PHONE_REGISTER_VCODE_SENT, 0, 0);
		}
		return RS_OK;
	}

	/** Asks the cloud to text a code for a new password of the phone's account: sent (14), or no such account (15). */
	public static int ClUserResetPasswd(String phone, int a1) {
		record("ClUserResetPasswd", RS_OK, phone, a1);
		if (account(phone) == null) {
			CLib.pumpEvent(UE_PHONE_RESET_FAILED, 0, 0);
		} else {
			vcodeRequests.put(phone, false);
			CLib.pumpEvent(UE_PHONE_RESET_VCODE_SENT, 0, 0);
		}
		return RS_OK;
	}

	/**
	 * Answers a texted code with the account's password: the model's code registers the phone or
	 * sets its new password (16), another code is refused (17); with no code asked for, 13.
	 */
	public static int ClUserSendVcode(String phone, String passwd, String vcode, int a3) {
		load();
		record("ClUserSendVcode", RS_OK, phone, vcode, a3);
		Boolean register = vcodeRequests.get(phone);
		if (register == null) {
			CLib.pumpEvent(UE_PHONE_REGISTER_FAILED, 0, 0);
		} else if (!vcode.equals(smsCode)) {
			CLib.pumpEvent(UE_PHONE_VCODE_ERR, 0, 0);
		} else {
			vcodeRequests.remove(phone);
			if (register) {
				newAccount(phone, passwd);
			} else {
				account(phone).password = passwd;
			}
			CLib.pumpEvent(UE_PHONE_VCODE_OK, 0, 0);
		}
		return RS_OK;
	}

	/** The legacy alarm messages that the model holds for this device, or null: handed over once, so a later call or login finds none. */
	public static AlarmMsgList ClGetAlarmMsg(int handle) {
		load();
		return alarms.remove(handle);
	}

	/** Adds a phone to the device's alarm phones (phone_list), as a control. */
	public static int ClUserAddAlarmPhone(int handle, String phone) {
		load();
		DevInfo dev = devs.get(handle);
		if (dev != null) {
			ArrayList<String> list = new ArrayList<String>(dev.phone_list == null ? new ArrayList<String>() : Arrays.asList(dev.phone_list));
			list.add(phone);
			dev.phone_list = list.toArray(new String[list.size()]);
			dev.num_alarm_conf_phone = list.size();
		}
		return ctrl("ClUserAddAlarmPhone", handle, phone);
	}

	/** Removes a phone from the device's alarm phones (phone_list), as a control. */
	public static int ClUserDelAlarmPhone(int handle, String phone) {
		load();
		DevInfo dev = devs.get(handle);
		if (dev != null && dev.phone_list != null) {
			ArrayList<String> list = new ArrayList<String>(Arrays.asList(dev.phone_list));
			list.remove(phone);
			dev.phone_list = list.toArray(new String[list.size()]);
			dev.num_alarm_conf_phone = list.size();
		}
		return ctrl("ClUserDelAlarmPhone", handle, phone);
	}

	/** Asks the device to bind this phone; 18 tells that the request is there, for the owner to answer. */
	public static int ClUserBindPhone(int handle, BindPhoneItem item) {
		load();
		if (!devs.containsKey(handle) && !sessions.containsKey(handle)) {
			return record("ClUserBindPhone", RS_INVALID_PARAM, handle, item);
		}
		record("ClUserBindPhone", RS_OK, handle, item);
		if (!bindRequests.containsKey(handle)) {
			bindRequests.put(handle, new ArrayList<BindPhoneItem>());
		}
		// a new request of the same phone replaces its earlier one
		bindRequests.get(handle).remove(bindItem(bindRequests.get(handle), item.bind_uuid));
		bindRequests.get(handle).add(item);
		CLib.pumpEvent(UE_BIND_PHONE_OK, handle, 0);
		return RS_OK;
	}

	/** The request or bound phone in list of the phone with this uuid, or null. */
	private static BindPhoneItem bindItem(List<BindPhoneItem> list, String uuid) {
		for (int i = 0; list != null && i < list.size(); i++) {
			if (list.get(i).bind_uuid.trim().equals(uuid.trim())) {
				return list.get(i);
			}
		}
		return null;
	}

	/** Asks the device for the phones waiting to be bound; 20 tells that the list is there. */
	public static int ClUserBindPhoneRequestQuery(int handle) {
		int ret = query("ClUserBindPhoneRequestQuery", handle);
		if (ret == RS_OK) {
			CLib.pumpEvent(UE_BIND_PHONE_REQUEST_LIST, handle, 0);
		}
		return ret;
	}

	public static BindPhone ClUserGetBindPhoneRequestList(int handle) {
		ArrayList<BindPhoneItem> list = bindRequests.get(handle);
		if (list == null) {
			return null;
		}
		BindPhone bind = new BindPhone();
		bind.items = list.toArray(new BindPhoneItem[list.size()]);
		return bind;
	}

	/**
	 * The owner accepts or denies the request of the phone with this uuid; an accepted phone is
	 * bound, in place of an earlier entry of the same phone. 22 tells that it is answered
	 * (ClUserGetBindPhoneOpResult).
	 */
	public static int ClUserBindPhoneOperation(int handle, int action, String uuid) {
		ArrayList<BindPhoneItem> list = bindRequests.get(handle);
		BindPhoneItem found = bindItem(list, uuid);
		if (found == null) {
			return record("ClUserBindPhoneOperation", RS_INVALID_PARAM, handle, action, uuid);
		}
		list.remove(found);
		if (action == BindPhone.BIND_PHONE_ACCEPT) {
			BindPhone bound = ClUserGetBindPhoneList(handle);
			ArrayList<BindPhoneItem> phones = new ArrayList<BindPhoneItem>(Arrays.asList(bound.items));
			phones.remove(bindItem(phones, uuid));
			phones.add(found);
			bound.items = phones.toArray(new BindPhoneItem[phones.size()]);
		}
		BindPhoneResult result = new BindPhoneResult();
		result.bind_name = found.bind_name;
		result.timestamp = found.timestamp;
		bindResults.put(handle, result);
		record("ClUserBindPhoneOperation", RS_OK, handle, action, uuid);
		CLib.pumpEvent(UE_BIND_PHONE_OPERATED, handle, 0);
		return RS_OK;
	}

	public static BindPhoneResult ClUserGetBindPhoneOpResult(int handle) {
		return bindResults.get(handle);
	}

	/** The statistics of a device or slave; an online device's onlinetime is the seconds since it came online. */
	public static SlaveStatInfo clLookupSlaveStatInfo(int handle) {
		load();
		DevInfo dev = devs.get(handle);
		if (dev != null && dev.is_online && onlineSince.containsKey(handle)) {
			stats.get(handle).onlinetime = (int) ((SystemClock.uptimeMillis() - onlineSince.get(handle)) / 1000);
		}
		return stats.get(handle);
	}

	/** The firmware state that the model holds for this device (versions, upgrade link), or null. */
	public static DevStateInfo ClGetDevStateInfo(int handle) {
		load();
		return states.get(handle);
	}

	/** Asks the device for its newest firmware; 34 tells that the answer is there (ClGetDevStateInfo). */
	public static int ClDevUpgradeCheck(int handle, int a1) {
		load();
		if (!devs.containsKey(handle)) {
			return record("ClDevUpgradeCheck", RS_INVALID_PARAM, handle, a1);
		}
		record("ClDevUpgradeCheck", RS_OK, handle, a1);
		CLib.pumpEvent(UE_UPGRADE_CHECKED, handle, 0);
		return RS_OK;
	}

	/** Binds a slave to its gateway with its password: it is then bound and online (status 2). */
	public static int ClSlaveBind(int handle, String passwd) {
		return slaveStatus("ClSlaveBind", handle, 2, passwd);
	}

	/** Unbinds a slave from its gateway: it is then unbound (status 0). */
	public static int ClSlaveUnbind(int handle) {
		return slaveStatus("ClSlaveUnbind", handle, 0);
	}

	private static int slaveStatus(String name, int handle, int status, Object... args) {
		load();
		Slave slave = slaves.get(handle);
		if (slave != null) {
			slave.status = status;
		}
		return ctrl(name, handle, args);
	}

	/*---------------------------------------- lock passwords ----------------------------------------*/

	/** Logs in as a Hutlon lock's admin: 1218 when the password is the lock's, 1219 when not. */
	public static int ClHtlAdminLogin(int handle, String passwd) {
		load();
		if (!slaves.containsKey(handle)) {
			return record("ClHtlAdminLogin", RS_INVALID_PARAM, handle, passwd);
		}
		record("ClHtlAdminLogin", RS_OK, handle, passwd);
		CLib.pumpEvent(passwd.equals(lockPwds.get(handle)) ? SAE_HTL_ADMIN_LOGIN_OK : SAE_HTL_ADMIN_LOGIN_ERR, handle, 0);
		return RS_OK;
	}

	/** Sets a Youtai lock's first open password (1277); the lock then reports that it has one. */
	public static int ClYTRFDoorLockCreatePwd(int handle, int passwd) {
		load();
		if (!slaves.containsKey(handle)) {
			return record("ClYTRFDoorLockCreatePwd", RS_INVALID_PARAM, handle, passwd);
		}
		record("ClYTRFDoorLockCreatePwd", RS_OK, handle, passwd);
		lockPwds.put(handle, String.valueOf(passwd));
		((RFDoorLockInfo) slaves.get(handle).rfdev.dev_priv_data).stat.has_open_passwd = true;
		CLib.pumpEvent(SAE_YT_CREATE_PWD_OK, handle, 0);
		CLib.pumpEvent(UE_INFO_MODIFY, handle, 0);
		return RS_OK;
	}

	/** Changes a Youtai lock's open password (1278), or refuses a wrong old one (1280). */
	public static int ClYTRFDoorLockModfiyPwd(int handle, int old, int passwd) {
		load();
		if (!slaves.containsKey(handle)) {
			return record("ClYTRFDoorLockModfiyPwd", RS_INVALID_PARAM, handle, old, passwd);
		}
		record("ClYTRFDoorLockModfiyPwd", RS_OK, handle, old, passwd);
		if (!String.valueOf(old).equals(lockPwds.get(handle))) {
			CLib.pumpEvent(SAE_YT_OLD_PWD_ERR, handle, 0);
			return RS_OK;
		}
		lockPwds.put(handle, String.valueOf(passwd));
		CLib.pumpEvent(SAE_YT_MODIFY_PWD_OK, handle, 0);
		return RS_OK;
	}

	/*---------------------------------------- linkage (family) accounts ----------------------------------------*/

	/**
	 * Logs in a linkage account. Success reports the account data (2101), the login (2123) and each
	 * family (2102); a wrong password reports 2154 then 2122, an unknown account 2122.
	 */
	public static int ClLkUserLogin(String user, String passwd) {
		if (user == null || user.length() == 0 || passwd == null) {
			return record("ClLkUserLogin", RS_INVALID_PARAM, user);
		}
		Account acc = account(user);
		record("ClLkUserLogin", RS_OK, user);
		if (acc == null) {
			CLib.pumpEvent(LA_USER_LOGIN_FAILED, 0, LA_PHONE_NOT_EXIST);
		} else if (!acc.password.equals(passwd)) {
			CLib.pumpEvent(LA_USER_PWD_ERR, 0, LA_PHONE_LOGIN_PASSWD_ERR);
			CLib.pumpEvent(LA_USER_LOGIN_FAILED, 0, LA_PHONE_LOGIN_PASSWD_ERR);
		} else {
			lkAccount = acc;
			CLib.pumpEvent(LA_USER_CHANGED, 0, 0);
			CLib.pumpEvent(LA_USER_LOGIN_OK, 0, 0);
			for (CLibLinkageCommunity home : acc.communities) {
				alarmsDue.addAll(Arrays.asList(home.dev));
				CLib.pumpEvent(LA_HOME_CHANGED, home.handle, 0);
			}
		}
		return RS_OK;
	}

	public static int ClLkUserLogout(String user) {
		if (lkAccount == null || !lkAccount.user_name.equals(user)) {
			return record("ClLkUserLogout", RS_NOT_LOGIN, user);
		}
		lkAccount = null;
		record("ClLkUserLogout", RS_OK, user);
		CLib.pumpEvent(LA_USER_CHANGED, 0, 0);
		return RS_OK;
	}

	/** Creates a linkage account (2121), unless the name is taken (2120 with LA_PHONE_CREATE_FAILED_EXIST). */
	public static int ClLkUserCreate(String user, String passwd) {
		if (user == null || user.length() == 0 || passwd == null) {
			return record("ClLkUserCreate", RS_INVALID_PARAM, user, passwd);
		}
		record("ClLkUserCreate", RS_OK, user, passwd);
		if (account(user) != null) {
			CLib.pumpEvent(LA_USER_CREATE_FAILED, 0, LA_PHONE_CREATE_FAILED_EXIST);
		} else {
			newAccount(user, passwd);
			CLib.pumpEvent(LA_USER_CREATE_OK, 0, 0);
		}
		return RS_OK;
	}

	/** Sets the logged-in linkage account's password (2130). */
	public static int ClLkUserModify(String user, String passwd) {
		if (lkAccount == null || !lkAccount.user_name.equals(user) || passwd == null) {
			return record("ClLkUserModify", RS_NOT_LOGIN, user);
		}
		lkAccount.password = passwd;
		record("ClLkUserModify", RS_OK, user);
		CLib.pumpEvent(LA_USER_MODIFY_OK, 0, 0);
		return RS_OK;
	}

	public static boolean ClLkIsSameUserPwd(String user, String passwd) {
		Account acc = user == null ? null : account(user);
		return acc != null && acc.password.equals(passwd);
	}

	/** The logged-in account with its families; with nobody logged in, no user and no family (null before ClInitV2). */
	public static CLibLinkageInfo ClLkInfoGet() {
		Account acc = lkAccount;
		if (acc == null) {
			if (!inited) {
				return null;
			}
			CLibLinkageInfo none = new CLibLinkageInfo();
			none.communities = new CLibLinkageCommunity[0];
			return none;
		}
		CLibLinkageInfo lk = new CLibLinkageInfo();
		lk.user_name = acc.user_name;
		lk.user_id = acc.user_id;
		lk.language = language;
		if (linkageBase != null) {
			lk.manifest_url = linkageBase + manifestName;
			lk.manifest_time = manifestTime;
		}
		lk.communities = acc.communities;
		return lk;
	}

	/** A family's data; its gateways whose slaves' alarms are due report them, the app now having their slaves. */
	public static CLibLinkageCommunity ClLkCommunityUpdate(int handle) {
		load();
		CLibLinkageCommunity home = homes.get(handle);
		for (DevInfo d : home == null ? new DevInfo[0] : home.dev) {
			if (alarmsDue.remove(d)) {
				reportSlaveAlarms(d);
			}
		}
		return home;
	}

	public static int ClLkUserGetName(CLibLinkageInfo lk) {
		Account acc = lkAccount;
		if (acc == null || lk == null) {
			return RS_NOT_LOGIN;
		}
		lk.user_name = acc.user_name;
		return RS_OK;
	}

	/** Makes a family the active one, which devices that log in join; its devices then report their data (4). */
	public static int ClLkCommunitySetActive(int id) {
		CLibLinkageCommunity home = homeById(id);
		if (home == null) {
			return record("ClLkCommunitySetActive", RS_INVALID_PARAM, id);
		}
		lkAccount.active = home;
		record("ClLkCommunitySetActive", RS_OK, id);
		for (DevInfo dev : home.dev) {
			CLib.pumpEvent(UE_INFO_MODIFY, dev.handle, 0);
		}
		return RS_OK;
	}

	public static int ClLkGetLanguage() {
		return language;
	}

	public static int ClLkSetLanguage(byte lang) {
		language = lang;
		return config("ClLkSetLanguage", lang);
	}

	/** Hands out the family's invite code (2113), which the share page shows as a QR code. */
	public static int ClLkCommunityShareRequest(int handle, int id) {
		load();
		CLibLinkageCommunity home = homes.get(handle);
		if (home == null || invites.get(handle) == null) {
			return record("ClLkCommunityShareRequest", RS_INVALID_PARAM, handle, id);
		}
		home.share = invites.get(handle);
		record("ClLkCommunityShareRequest", RS_OK, handle, id);
		CLib.pumpEvent(LA_SHARE_REQ_OK, handle, 0);
		return RS_OK;
	}

	/**
	 * Makes the logged-in account a new member (role 0) of the family whose invite code was
	 * scanned: the share went through (2107) and the account changed (2101). A code of no family,
	 * or of one the account is in already, changes nothing.
	 */
	public static int ClLkCommunityShareRegister(int handle, int id, String code, String desc) {
		record("ClLkCommunityShareRegister", RS_OK, handle, id, code, desc);
		Account acc = lkAccount;
		CLibLinkageCommunity home = null;
		for (Integer h : invites.keySet()) {
			home = code != null && code.equals(invites.get(h)) ? homes.get(h) : home;
		}
		if (acc == null || home == null || Arrays.asList(acc.communities).contains(home)) {
			return RS_OK;
		}
		acc.communities = append(acc.communities, home);
		CLibLinkageCommunityMember me = new CLibLinkageCommunityMember();
		me.user_id = acc.user_id[0];
		me.desc = desc;
		home.share_desc_array = append(home.share_desc_array, me);
		CLib.pumpEvent(LA_SHARE_OK, home.handle, 0);
		CLib.pumpEvent(LA_USER_CHANGED, 0, 0);
		return RS_OK;
	}

	/** Removes the member with this user id from a family; the family changes (2102). */
	public static int ClLkCommunityShareDel(int handle, int id, int userId) {
		load();
		CLibLinkageCommunity home = homes.get(handle);
		if (home != null) {
			ArrayList<CLibLinkageCommunityMember> members = new ArrayList<CLibLinkageCommunityMember>();
			for (CLibLinkageCommunityMember m : home.share_desc_array) {
				if (m.user_id != userId) {
					members.add(m);
				}
			}
			home.share_desc_array = members.toArray(new CLibLinkageCommunityMember[members.size()]);
		}
		return ctrl("ClLkCommunityShareDel", handle, id, userId);
	}

	/** Saves a rule of a family, as a new one when ruleId is 0; the family changes (2102). */
	public static int ClLkCommunityRuleAdd(int handle, int id, int ruleId, String rule, boolean enable) {
		load();
		CLibLinkageCommunity home = homes.get(handle);
		if (home == null || rule == null) {
			return record("ClLkCommunityRuleAdd", RS_INVALID_PARAM, handle, id, ruleId, rule, enable);
		}
		return setRules("ClLkCommunityRuleAdd", home, withRule(home, ruleId, rule, enable), id, ruleId, rule, enable);
	}

	/** The rules of a family with this rule saved last, as a new one under the next free id when ruleId is 0. */
	private static ArrayList<CLibLinkageRule> withRule(CLibLinkageCommunity home, int ruleId, String rule, boolean enable) {
		ArrayList<CLibLinkageRule> rules = otherRules(home, ruleId);
		CLibLinkageRule r = new CLibLinkageRule();
		r.rule_id = ruleId;
		if (ruleId == 0) {
			for (CLibLinkageRule o : rules) {
				r.rule_id = Math.max(r.rule_id, o.rule_id);
			}
			r.rule_id++;
		}
		r.rule = rule;
		r.enable = enable;
		rules.add(r);
		return rules;
	}

	/** Deletes a rule of a family; the family changes (2102). */
	public static int ClLkCommunityRuleDel(int handle, int id, int ruleId) {
		load();
		CLibLinkageCommunity home = homes.get(handle);
		if (home == null || !hasRule(home, ruleId)) {
			return record("ClLkCommunityRuleDel", RS_INVALID_PARAM, handle, id, ruleId);
		}
		return setRules("ClLkCommunityRuleDel", home, otherRules(home, ruleId), id, ruleId);
	}

	/** Runs a rule of a family; the cloud reports it done (2115). */
	public static int ClLkCommunityRuleExec(int handle, int id, int ruleId) {
		load();
		CLibLinkageCommunity home = homes.get(handle);
		if (home == null || !hasRule(home, ruleId)) {
			return record("ClLkCommunityRuleExec", RS_INVALID_PARAM, handle, id, ruleId);
		}
		record("ClLkCommunityRuleExec", RS_OK, handle, id, ruleId);
		CLib.pumpEvent(LA_RULE_EXEC_OK, handle, 0);
		return RS_OK;
	}

	private static boolean hasRule(CLibLinkageCommunity home, int ruleId) {
		return home.rule_array != null && otherRules(home, ruleId).size() < home.rule_array.length;
	}

	/** The rules of a family but the one with this id. */
	private static ArrayList<CLibLinkageRule> otherRules(CLibLinkageCommunity home, int ruleId) {
		ArrayList<CLibLinkageRule> list = new ArrayList<CLibLinkageRule>();
		for (int i = 0; home.rule_array != null && i < home.rule_array.length; i++) {
			if (home.rule_array[i].rule_id != ruleId) {
				list.add(home.rule_array[i]);
			}
		}
		return list;
	}

	/** Gives a family new rules and a new rule time, so that the app queries them again; records the call. */
	private static int setRules(String name, CLibLinkageCommunity home, ArrayList<CLibLinkageRule> rules, Object... args) {
		home.rule_array = rules.toArray(new CLibLinkageRule[rules.size()]);
		home.last_rule_time++;
		Object[] all = new Object[args.length + 1];
		all[0] = home.handle;
		System.arraycopy(args, 0, all, 1, args.length);
		record(name, RS_OK, all);
		CLib.pumpEvent(LA_HOME_CHANGED, home.handle, 0);
		return RS_OK;
	}

	/**
	 * Saves a label of the family with its name and devices, as a new one under the next free id
	 * when labelId is 0. Label saves and deletes are confirmed to the label pages with their own event.
	 */
	public static int ClLaLabelSet(int id, short labelId, String name, long[] members) {
		CLibLinkageCommunity home = homeById(id);
		if (home != null) {
			ClibLnkgLabel label = new ClibLnkgLabel();
			label.id = labelId;
			label.label_name = name;
			label.sn = members == null ? new long[0] : members;
			ArrayList<ClibLnkgLabel> list = new ArrayList<ClibLnkgLabel>();
			short next = 1;
			for (int i = 0; home.lables != null && i < home.lables.length; i++) {
				if (home.lables[i].id != labelId) {
					list.add(home.lables[i]);
				}
				next = (short) Math.max(next, home.lables[i].id + 1);
			}
			if (labelId == 0) {
				label.id = next;
			}
			list.add(label);
			home.lables = list.toArray(new ClibLnkgLabel[list.size()]);
		}
		return labelCtrl("ClLaLabelSet", LA_LABEL_SET_OK, id, labelId, name, members);
	}

	/** Deletes the label with this id from the family. */
	public static int ClLaLabelDel(int id, short labelId) {
		CLibLinkageCommunity home = homeById(id);
		if (home != null && home.lables != null) {
			ArrayList<ClibLnkgLabel> list = new ArrayList<ClibLnkgLabel>();
			for (ClibLnkgLabel l : home.lables) {
				if (l.id != labelId) {
					list.add(l);
				}
			}
			home.lables = list.toArray(new ClibLnkgLabel[list.size()]);
		}
		return labelCtrl("ClLaLabelDel", LA_LABEL_DEL_OK, id, labelId);
	}

	private static int labelCtrl(String name, int okEvent, int id, Object... args) {
		int ret = homeCtrl(name, id, args);
		if (ret == RS_OK) {
			CLib.pumpEvent(okEvent, homeById(id).handle, 0);
		}
		return ret;
	}

	/** Puts the device with this SN into exactly these labels of the family, out of its others; 2144 tells that it is done. */
	public static int ClLaBindDevToLabel(int id, long sn, short[] labels) {
		CLibLinkageCommunity home = homeById(id);
		for (int i = 0; home != null && home.lables != null && i < home.lables.length; i++) {
			ClibLnkgLabel label = home.lables[i];
			boolean in = false;
			for (int k = 0; labels != null && k < labels.length; k++) {
				in |= labels[k] == label.id;
			}
			ArrayList<Long> sns = new ArrayList<Long>();
			for (int k = 0; label.sn != null && k < label.sn.length; k++) {
				if (label.sn[k] != sn) {
					sns.add(label.sn[k]);
				}
			}
			if (in) {
				sns.add(sn);
			}
			label.sn = new long[sns.size()];
			for (int k = 0; k < label.sn.length; k++) {
				label.sn[k] = sns.get(k);
			}
		}
		return labelCtrl("ClLaBindDevToLabel", LA_LABEL_BIND_OK, id, sn, labels);
	}

	/**
	 * Binds shortcut index (1 to the family's count of shortcuts) to the rule value, saved under
	 * the rule id way, or as a new rule when way is 0; 2159 tells that the shortcut is set.
	 */
	public static int ClLaShortcutSet(int id, byte index, boolean enable, String name, int way, String value) {
		CLibLinkageCommunity home = homeById(id);
		if (home == null || home.la_sc_key == null || index < 1 || index > home.la_sc_key.length || value == null) {
			return record("ClLaShortcutSet", RS_INVALID_PARAM, id, index, enable, name, way, value);
		}
		ArrayList<CLibLinkageRule> rules = withRule(home, way, value, enable);
		home.rule_array = rules.toArray(new CLibLinkageRule[rules.size()]);
		home.last_rule_time++;
		ClibLnkgShortcut sc = new ClibLnkgShortcut();
		sc.name = name;
		sc.rule_id = rules.get(rules.size() - 1).rule_id;
		sc.valid = enable;
		home.la_sc_key[index - 1] = sc;
		record("ClLaShortcutSet", RS_OK, id, index, enable, name, way, value);
		CLib.pumpEvent(LA_SHORTCUT_SET_OK, home.handle, 0);
		return RS_OK;
	}

	/*---------------------------------------- controls, queries and settings ----------------------------------------*/

	/**
	 * Presses a learned key of an air plug, which sends it to its air conditioner: the power key
	 * switches it on or off, the temperature keys set it a degree up or down (16 to 30), the cold,
	 * hot and fan keys set its mode; 4 tells that the plug changed.
	 */
	public static int ClAcCtrKey(int handle, byte a1) {
		load();
		DevInfo dev = devs.get(handle);
		AirPlug ac = dev == null ? null : dev.airPlug;
		if (ac != null) {
			switch (a1) {
				case AirPlug.AC_KEY_ID_POWER:
					ac.onoff = !ac.onoff;
					break;
				case AirPlug.AC_KEY_ID_TEMP_ADD:
					ac.temp = Math.min(ac.temp + 1, AirPlug.AIRPLUG_TEMPER_MAX);
					break;
				case AirPlug.AC_KEY_ID_TEMP_DEC:
					ac.temp = Math.max(ac.temp - 1, AirPlug.AIRPLUG_TEMPER_LOW);
					break;
				case AirPlug.AC_KEY_ID_MODE_COLD:
					ac.mode = AirPlug.CL_AC_MODE_COLD;
					break;
				case AirPlug.AC_KEY_ID_MODE_HOT:
					ac.mode = AirPlug.CL_AC_MODE_HOT;
					break;
				case AirPlug.AC_KEY_ID_MODE_FAN:
					ac.mode = AirPlug.CL_AC_MODE_WIND;
					break;
			}
		}
		return ctrl("ClAcCtrKey", handle, a1);
	}
	public static int ClAcDeleteKey(int handle, byte a1) { return ctrl("ClAcDeleteKey", handle, a1); }
	/** Tells an air plug whether its air conditioner is on, where one code switches it on and off alike. */
	public static int ClAcModifyMatchOnoffStatus(int handle, boolean a1) { stateOf(handle, new AirPlug()).onoff = a1; return ctrl("ClAcModifyMatchOnoffStatus", handle, a1); }

	/**
	 * The state of class c that the stand-in keeps for the device, slave or appliance with this
	 * handle, which a control sets before the device reports it (4): the device, its air plug or
	 * e-plug, its com_udp_info or the device_info there, the slave or its rfdev.dev_priv_data, a
	 * legacy plug's or a camera's stream state, the appliance; or the "stat" that one of these holds.
	 * Null for any other handle or class.
	 */
	private static <T> T stateOf(int handle, Class<T> c) {
		load();
		DevInfo dev = devs.get(handle);
		Slave slave = slaves.get(handle);
		CommUdpInfo udp = dev == null ? null : dev.com_udp_info;
		Object[] kept = {dev, dev == null ? null : dev.airPlug, dev == null ? null : dev.eplug, udp, udp == null ? null : udp.device_info, slave,
				slave == null || slave.rfdev == null ? null : slave.rfdev.dev_priv_data, plugs.get(handle), videoStats.get(handle), eqs.get(handle)};
		for (Object o : kept) {
			Object stat = null;
			try {
				stat = o == null ? null : o.getClass().getField("stat").get(o);
			} catch (NoSuchFieldException | IllegalAccessException e) {
				// a state with no "stat" of its own
			}
			if (c.isInstance(o) || c.isInstance(stat)) {
				return c.cast(c.isInstance(o) ? o : stat);
			}
		}
		return null;
	}

	/** The state of spare's class that the stand-in keeps for this handle, or spare for any other handle, so that the call changes nothing. */
	@SuppressWarnings("unchecked")
	private static <T> T stateOf(int handle, T spare) {
		T kept = (T) stateOf(handle, spare.getClass());
		return kept == null ? spare : kept;
	}

	/** Saves a temperature curve of an air plug, in place of its curve with the same id or after its others. */
	public static int ClAcModifyTempCurve(int handle, AcTempCurve a1) {
		AirPlug ap = stateOf(handle, AirPlug.class);
		if (ap != null && a1 != null) {
			int at = -1;
			for (int i = 0; ap.tempCurve != null && i < ap.tempCurve.length; i++) {
				at = ap.tempCurve[i].id == a1.id ? i : at;
			}
			if (at < 0) {
				ap.tempCurve = append(ap.tempCurve, a1);
			} else {
				ap.tempCurve[at] = a1;
			}
		}
		return ctrl("ClAcModifyTempCurve", handle, a1);
	}
	/**
	 * Asks an air plug for its keys: a plug with the key panel (is_support_switch_pan) reports them
	 * (4), one that has none yet its panel's key slots (ids 1 to 9: power, temperature and wind up
	 * and down, four modes), learnable and not learned; one without the panel has none to report,
	 * so a page that asks again on 4 is not answered again and again.
	 */
	public static int ClAcRefreshKeyInfo(int handle) {
		int ret = query("ClAcRefreshKeyInfo", handle);
		AirPlug ac = devs.containsKey(handle) ? devs.get(handle).airPlug : null;
		if (ret == RS_OK && ac != null && ac.is_support_switch_pan) {
			if (ac.keys == null || ac.keys.length == 0) {
				for (byte id = 1; id <= 9; id++) {
					AirPlugNoScreenKeyInfo key = new AirPlugNoScreenKeyInfo();
					key.key_id = id;
					key.is_support_learn = true;
					ac.keys = append(ac.keys, key);
				}
			}
			CLib.pumpEvent(UE_INFO_MODIFY, handle, 0);
		}
		return ret;
	}
	public static int ClAcSendCtl(int handle, boolean a1, int a2, int a3, int a4, int a5, int a6, int a7) { return ctrl("ClAcSendCtl", handle, a1, a2, a3, a4, a5, a6, a7); }
	public static int ClAcSetKeyInfo(int handle, byte a1, String a2) { return ctrl("ClAcSetKeyInfo", handle, a1, a2); }
	/** Sets a key of an air plug; a new one (id 0) is added to its keys under the next free id, a snapshot key (flag 0x10) as such, and 4 tells that it is there. */
	public static int ClAcSetKeyInfoV2(int handle, byte a1, String a2, byte a3, AirPlugKeyStat a4) {
		load();
		DevInfo dev = devs.get(handle);
		if (a1 == 0 && dev != null && dev.airPlug != null) {
			AirPlugNoScreenKeyInfo key = new AirPlugNoScreenKeyInfo();
			key.key_id = 1;
			for (int i = 0; dev.airPlug.keys != null && i < dev.airPlug.keys.length; i++) {
				key.key_id = (byte) Math.max(key.key_id, dev.airPlug.keys[i].key_id + 1);
			}
			key.name = a2;
			key.is_snapshot_key = (a3 & 0x10) != 0;
			dev.airPlug.keys = append(dev.airPlug.keys, key);
		}
		return ctrl("ClAcSetKeyInfoV2", handle, a1, a2, a3, a4);
	}
	public static int ClAcSetPanelType(int handle, byte a1) { stateOf(handle, new AirPlug()).current_pan_type = a1; return ctrl("ClAcSetPanelType", handle, a1); }
	public static int ClAcSetTempCtrl(int handle, AcTempCtrl a1) { stateOf(handle, new AirPlug()).tempCtrl = a1; return ctrl("ClAcSetTempCtrl", handle, a1); }
	/**
	 * Learns the code of a key of an air plug: 1265 tells that the plug listens; when its IR eye
	 * sees a remote (the model's "remotes"), the key is learned and 1268 tells so, else 1267 tells
	 * that no signal came.
	 */
	public static int ClAcStartLearnKey(int handle, byte a1) {
		int ret = ctrl("ClAcStartLearnKey", handle, a1);
		DevInfo dev = devs.get(handle);
		if (ret != RS_OK || dev == null || dev.airPlug == null) {
			return ret;
		}
		CLib.pumpEvent(SAE_LEARN_KEY_DEV_READY_OK, handle, 0);
		if (remotes.get(handle) == null || remotes.get(handle).isEmpty()) {
			CLib.pumpEvent(SAE_LEARN_KEY_WAIT_TIME_OUT, handle, 0);
			return ret;
		}
		AirPlugNoScreenKeyInfo key = dev.airPlug.findKeyInfoById(a1);
		if (key != null) {
			key.is_learn_code = true;
		}
		CLib.pumpEvent(SAE_LEARN_KEY_SUCCESSED, handle, 0);
		return ret;
	}
	public static int ClAcStopLearnKey(int handle, byte a1) { return ctrl("ClAcStopLearnKey", handle, a1); }
	public static int ClAddSlave(int handle, long a1) { return ctrl("ClAddSlave", handle, a1); }
	public static int ClAdvanceSmartConfig(String a0, String a1, byte a2) { return smartConfig("ClAdvanceSmartConfig", a0, a1, a2); }

	/**
	 * A smart config that sends the model's Wi-Fi network and password: each device waiting for
	 * one joins the network its join_secs later, as a master on the probe list, and 901 tells that
	 * the list changed. Another network or password reaches no device. Recorded; it succeeds.
	 */
	private static int smartConfig(String name, String ssid, String passwd, Object... more) {
		load();
		if (wifi != null && wifi.getString("ssid").equals(ssid) && wifi.getString("password").equals(passwd)) {
			for (Integer handle : waiting.keySet()) {
				final DevInfo dev = devs.get(handle);
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					public void run() {
						LanDevInfo found = new LanDevInfo();
						found.dev_sn = dev.sn;
						found.dev_type = dev.sub_type;
						found.ext_type = dev.ext_type;
						found.dev_run_mode = LanDevInfo.DR_MODE_MASTER;
						configured.put(found, SystemClock.uptimeMillis());
						onlineSince.put(dev.handle, SystemClock.uptimeMillis());
						lan = append(lan, found);
						CLib.pumpEvent(LAN_PROBE_CHANGED, 0, 0);
					}
				}, waiting.get(handle) * 1000L);
			}
			waiting.clear();
		}
		Object[] args = new Object[more.length + 2];
		args[0] = ssid;
		args[1] = passwd;
		System.arraycopy(more, 0, args, 2, more.length);
		return config(name, args);
	}
	public static int ClAppliancesChangeArea(int handle, int a1) { stateOf(handle, new Equipment()).area_handle = a1; return ctrl("ClAppliancesChangeArea", handle, a1); }
	/** Deletes the area with this handle from its device; 703 tells that it is gone, 4 that its device changed. */
	public static int ClAreaDel(int a0) {
		load();
		for (DevInfo dev : devs.values()) {
			for (int i = 0; dev.areas != null && i < dev.areas.length; i++) {
				if (dev.areas[i].area_handle == a0) {
					dev.areas = without(dev.areas, i);
					record("ClAreaDel", RS_OK, a0);
					CLib.pumpEvent(AE_DEL_OK, dev.handle, 0);
					CLib.pumpEvent(UE_INFO_MODIFY, dev.handle, 0);
					return RS_OK;
				}
			}
		}
		return record("ClAreaDel", RS_INVALID_PARAM, a0);
	}

	/** list without its item i. */
	private static <T> T[] without(T[] list, int i) {
		ArrayList<T> kept = new ArrayList<T>(Arrays.asList(list));
		kept.remove(i);
		return kept.toArray(Arrays.copyOf(list, 0));
	}
	/** Gives the area with this handle its new name, icon and objects; 705 tells that it is done, 4 that its device changed. */
	public static int ClAreaModify(int handle, String name, byte img, byte count, int[] items) {
		load();
		for (DevInfo dev : devs.values()) {
			for (int i = 0; dev.areas != null && i < dev.areas.length; i++) {
				Area area = dev.areas[i];
				if (area.area_handle == handle) {
					area.area_name = name;
					area.img_resv = img;
					area.item_count = count;
					area.items = items == null ? new int[0] : items;
					record("ClAreaModify", RS_OK, handle, name, img, count, items);
					CLib.pumpEvent(AE_MODIFY_OK, dev.handle, 0);
					CLib.pumpEvent(UE_INFO_MODIFY, dev.handle, 0);
					return RS_OK;
				}
			}
		}
		return record("ClAreaModify", RS_INVALID_PARAM, handle, name, img, count, items);
	}
	public static SoundData ClAudioGetSound(int handle) { return null; }
	public static int ClAudioPutSound(int handle, SoundData a1) { return ctrl("ClAudioPutSound", handle, a1); }
	public static int ClAudioReleaseSpeed(int handle) { return ctrl("ClAudioReleaseSpeed", handle); }
	public static int ClAudioRequestSpeek(int handle) { return ctrl("ClAudioRequestSpeek", handle); }
	public static int ClCarConfigKeepTime(int handle, byte a1) { return ctrl("ClCarConfigKeepTime", handle, a1); }
	public static int ClCarCtrlOn(int handle, boolean a1) { return ctrl("ClCarCtrlOn", handle, a1); }
	public static int ClCarCtrlSeach(int handle) { return ctrl("ClCarCtrlSeach", handle); }
	public static int ClChiffoCtrlHeaterTemp(int handle, int a1) { return ctrl("ClChiffoCtrlHeaterTemp", handle, a1); }
	public static int ClChiffoCtrlHeaterTempStep(int handle, boolean a1) { return ctrl("ClChiffoCtrlHeaterTempStep", handle, a1); }
	public static int ClChiffoCtrlMode(int handle, boolean a1, boolean a2) { return ctrl("ClChiffoCtrlMode", handle, a1, a2); }
	public static int ClChiffoCtrlOnoff(int handle, boolean a1) { return ctrl("ClChiffoCtrlOnoff", handle, a1); }
	public static int ClChiffoCtrlWaterTemp(int handle, int a1) { return ctrl("ClChiffoCtrlWaterTemp", handle, a1); }
	public static int ClChiffoCtrlWaterTempStep(int handle, boolean a1) { return ctrl("ClChiffoCtrlWaterTempStep", handle, a1); }
	public static int ClChiffoSetHeatPeriod(int handle, int a1, int a2, int a3) { return ctrl("ClChiffoSetHeatPeriod", handle, a1, a2, a3); }
	public static int ClCommSetTempCtrl(int handle, AcTempCtrl a1) { stateOf(handle, new CommUdpInfo()).tac = a1; return ctrl("ClCommSetTempCtrl", handle, a1); }
	public static int ClCommSetTempCurv(int handle, AcTempCurve a1) { return ctrl("ClCommSetTempCurv", handle, a1); }
	public static int ClCommUdpClearDevErrInfo(int handle, int a1) { return ctrl("ClCommUdpClearDevErrInfo", handle, a1); }
	public static int ClCommUdpClearElecStatInfo(int handle, int a1) { return ctrl("ClCommUdpClearElecStatInfo", handle, a1); }
	/** Keeps a period timer among the device's period timers of its type: an air plug's (AirplugPeriodTimer) or its UDP state's (UdpPeriodTimer). */
	public static int ClCommUdpExtPeriodTimerSet(int handle, PeriodTimer timer, Object ext) {
		AirPlug plug = timerPlug(handle);
		CommUdpInfo udp = timerUdp(handle);
		if (timer instanceof AirplugPeriodTimer && plug != null) {
			plug.period_timers = keepTimer(plug.period_timers, (AirplugPeriodTimer) timer, AirplugPeriodTimer.class);
		} else if (timer instanceof UdpPeriodTimer && udp != null) {
			udp.period_timers = keepTimer(udp.period_timers, (UdpPeriodTimer) timer, UdpPeriodTimer.class);
		}
		return ctrl("ClCommUdpExtPeriodTimerSet", handle, timer, ext);
	}

	/** The air plug of a device (its own, or its e-plug's), which keeps its timers and electricity, or null. */
	private static AirPlug timerPlug(int handle) {
		load();
		DevInfo dev = devs.get(handle);
		return dev == null ? null : dev.airPlug != null ? dev.airPlug : dev.eplug != null ? dev.eplug.elec_info : null;
	}

	/** The UDP state of a device, or null. */
	private static CommUdpInfo timerUdp(int handle) {
		load();
		return devs.containsKey(handle) ? devs.get(handle).com_udp_info : null;
	}

	/** A timer's id: DevTimer and CommTimer keep it as a byte, Timer as an int. */
	private static int timerId(Object timer) {
		try {
			return ((Number) timer.getClass().getField("id").get(timer)).intValue();
		} catch (NoSuchFieldException | IllegalAccessException e) {
			throw new IllegalArgumentException("no timer id in " + timer, e);
		}
	}

	/**
	 * The timers of a list after a call added or changed one, as the device reports them: a copy
	 * of the timer sent (reported()) takes the place of the one with the same id; a new one (an id
	 * the list lacks) gets the next free id, in the timer sent too, and goes last.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T[] keepTimer(T[] list, T timer, Class<T> type) {
		T[] kept = (T[]) java.lang.reflect.Array.newInstance(type, list == null ? 0 : list.length);
		int next = 1;
		boolean found = false;
		for (int i = 0; i < kept.length; i++) {
			boolean same = timerId(list[i]) == timerId(timer);
			found |= same;
			kept[i] = same ? reported(timer, type) : list[i];
			next = Math.max(next, timerId(list[i]) + 1);
		}
		if (found) {
			return kept;
		}
		try {
			Field id = timer.getClass().getField("id");
			if (id.getType() == byte.class) {
				id.setByte(timer, (byte) next);
			} else {
				id.setInt(timer, next);
			}
		} catch (NoSuchFieldException | IllegalAccessException e) {
			throw new IllegalArgumentException("no timer id in " + timer, e);
		}
		kept = Arrays.copyOf(kept, kept.length + 1);
		kept[kept.length - 1] = reported(timer, type);
		return kept;
	}

	/**
	 * A timer as the device reports it back: a new one of the list's type with the public fields
	 * of the one sent, and none of the state the app keeps in its own object (AirplugPeriodTimer's
	 * private isReset; unset, the app works its on and off hours out afresh from hour, minute and
	 * duration before it sends the timer again).
	 */
	private static <T> T reported(T timer, Class<T> type) {
		try {
			T copy = type.getDeclaredConstructor().newInstance();
			for (Field field : type.getFields()) {
				if ((field.getModifiers() & (java.lang.reflect.Modifier.STATIC | java.lang.reflect.Modifier.FINAL)) == 0) {
					field.set(copy, field.get(timer));
				}
			}
			return copy;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("no copy of timer " + timer, e);
		}
	}

	/** The timers of a list less the one with this id. */
	private static <T> T[] dropTimer(T[] list, int id) {
		ArrayList<T> left = new ArrayList<T>();
		for (int i = 0; list != null && i < list.length; i++) {
			if (timerId(list[i]) != id) {
				left.add(list[i]);
			}
		}
		return list == null ? null : left.toArray(Arrays.copyOf(list, 0));
	}

	/** Deletes a period timer from the device's period timers: its air plug's, or else its UDP state's. */
	public static int ClCommUdpPeriodTimerDel(int handle, int id) {
		AirPlug plug = timerPlug(handle);
		CommUdpInfo udp = timerUdp(handle);
		if (plug != null) {
			plug.period_timers = dropTimer(plug.period_timers, id);
		} else if (udp != null) {
			udp.period_timers = dropTimer(udp.period_timers, id);
		}
		return ctrl("ClCommUdpPeriodTimerDel", handle, id);
	}
	public static int ClCommUdpPermitStmUpgrade(int handle) { return ctrl("ClCommUdpPermitStmUpgrade", handle); }
	public static int ClCommUdpRefreshDevAllInfo(int handle) { return ctrl("ClCommUdpRefreshDevAllInfo", handle); }
	public static int ClCommUdpRefreshDevErrInfo(int handle) { return ctrl("ClCommUdpRefreshDevErrInfo", handle); }
	public static int ClCommUdpRefreshElecInfo(int handle) { return ctrl("ClCommUdpRefreshElecInfo", handle); }
	public static int ClCommUdpRefreshTimer(int handle) { return ctrl("ClCommUdpRefreshTimer", handle); }
	public static int ClCommUdpSetChildLock(int handle, byte a1) { return ctrl("ClCommUdpSetChildLock", handle, a1); }
	/** Sets an air plug's electricity calibration. */
	public static int ClCommUdpSetElecAjustValue(int handle, short a1) {
		AirPlug ap = stateOf(handle, AirPlug.class);
		if (ap != null) {
			ap.elec_ajust_value = a1;
		}
		return ctrl("ClCommUdpSetElecAjustValue", handle, a1);
	}
	public static int ClCommUdpSetEnvTempAdjustValue(int handle, short a1) { return ctrl("ClCommUdpSetEnvTempAdjustValue", handle, a1); }
	public static int ClCommUdpShortcutPower(int handle, boolean a1, boolean a2, int a3) { return ctrl("ClCommUdpShortcutPower", handle, a1, a2, a3); }
	/** Deletes a timer from the device's CommTimer data. */
	public static int ClCommUdpTimerDel(int handle, byte id) {
		CommTimerInfo info = commTimerInfo(handle);
		setCommTimers(info, dropTimer(commTimers(info), id));
		return ctrl("ClCommUdpTimerDel", handle, id);
	}

	/** The CommTimer data of a slave or of a device's UDP state (made when it has none yet), or a throwaway one for any other handle. */
	private static CommTimerInfo commTimerInfo(int handle) {
		load();
		Slave slave = slaves.get(handle);
		CommUdpInfo udp = timerUdp(handle);
		if (slave != null && slave.comm_timer == null) {
			slave.comm_timer = new CommTimerInfo();
		}
		if (udp != null && udp.comm_timer == null) {
			udp.comm_timer = new CommTimerInfo();
		}
		return slave != null ? slave.comm_timer : udp != null ? udp.comm_timer : new CommTimerInfo();
	}

	/** The timers of CommTimer data, as an array. */
	private static CommTimer[] commTimers(CommTimerInfo info) {
		ArrayList<CommTimer> list = info.getTimerList();
		return list == null ? new CommTimer[0] : list.toArray(new CommTimer[list.size()]);
	}

	/** Gives CommTimer data these timers, in both its array and its list (pages read either). */
	private static void setCommTimers(CommTimerInfo info, CommTimer[] timers) {
		info.timer = timers;
		info.timers = new ArrayList<CommTimer>(Arrays.asList(timers));
	}

	/** Keeps a timer, added or changed, in the device's CommTimer data. */
	public static int ClCommUdpTimerSet(int handle, CommTimer timer) {
		CommTimerInfo info = commTimerInfo(handle);
		setCommTimers(info, keepTimer(commTimers(info), timer, CommTimer.class));
		return ctrl("ClCommUdpTimerSet", handle, timer);
	}
	/** Names key a1 (from 1) of a Chengpu scene panel. */
	public static int ClCpScenePanelSetKey(int handle, byte a1, String a2) {
		CpScenePanel cp = stateOf(handle, CpScenePanel.class);
		if (cp != null && cp.key_conf != null && a1 >= 1 && a1 <= cp.key_conf.length) {
			cp.key_conf[a1 - 1].name = a2;
		}
		return ctrl("ClCpScenePanelSetKey", handle, a1, a2);
	}
	public static int ClCtrlTmcJNBHoldTime(int handle, int a1, int a2) { return ctrl("ClCtrlTmcJNBHoldTime", handle, a1, a2); }
	public static int ClCtrlTmcJNBHolidays(int handle, int a1, int a2) { return ctrl("ClCtrlTmcJNBHolidays", handle, a1, a2); }
	public static int ClCtrlTmcJNBMode(int handle, int a1) { return ctrl("ClCtrlTmcJNBMode", handle, a1); }
	public static int ClCtrlTmcJNBOnoff(int handle, boolean a1) { return ctrl("ClCtrlTmcJNBOnoff", handle, a1); }
	public static int ClCtrlTmcJNBParam(int handle, int a1, int a2) { return ctrl("ClCtrlTmcJNBParam", handle, a1, a2); }
	public static int ClCtrlTmcJNBScheduler(int handle, int[] a1) { return ctrl("ClCtrlTmcJNBScheduler", handle, a1); }
	public static int ClCtrlTmcJNBTemp(int handle, int a1) { return ctrl("ClCtrlTmcJNBTemp", handle, a1); }
	public static int ClCtrlTmcYLGear(int handle, int a1, int a2) { return ctrl("ClCtrlTmcYLGear", handle, a1, a2); }
	public static int ClCtrlTmcYLMode(int handle, int a1) { return ctrl("ClCtrlTmcYLMode", handle, a1); }
	public static int ClCtrlTmcYLOnoff(int handle, boolean a1) { return ctrl("ClCtrlTmcYLOnoff", handle, a1); }
	public static int ClCtrlTmcYLScene(int handle, int a1, int a2) { return ctrl("ClCtrlTmcYLScene", handle, a1, a2); }
	public static int ClCtrlTmcYLSceneParams(int handle, int a1, int a2, TmcSetScene[] a3) { return ctrl("ClCtrlTmcYLSceneParams", handle, a1, a2, a3); }
	public static int ClCtrlTmcYLTemp(int handle, int a1, int a2) { return ctrl("ClCtrlTmcYLTemp", handle, a1, a2); }
	public static int ClDbEquipmentSetRepeat(int handle, boolean a1) { stateOf(handle, new Equipment()).rf_repeater_on = a1; return ctrl("ClDbEquipmentSetRepeat", handle, a1); }
	public static int ClDelSharePhone(int handle, int a1) { return ctrl("ClDelSharePhone", handle, a1); }
	public static int ClDelSlave(int handle, long a1) { return ctrl("ClDelSlave", handle, a1); }
	public static int ClDevFlashUpgradeQuery(int handle, ArrayList<FlashBlock> a1) { return ctrl("ClDevFlashUpgradeQuery", handle, a1); }
	public static int ClDevModifyName(int handle, String a1) { return ctrl("ClDevModifyName", handle, a1); }
	public static int ClDevModifyPassword(int handle, String a1) { return ctrl("ClDevModifyPassword", handle, a1); }
	public static int ClDevPowerOff(int handle) { return ctrl("ClDevPowerOff", handle); }
	public static int ClDevPowerOn(int handle) { return ctrl("ClDevPowerOn", handle); }
	/**
	 * Sends the firmware file to the device's MCU (ClDevUpdateCli: to the device). When the model's device
	 * can be upgraded so (its state_info), the upgrade runs to its end: 39 tells its progress, 100, the
	 * device then has the new version and no pending upgrade, and 4 tells that it changed.
	 */
	public static int ClDevStmUpdateCli(int handle, String a1) { return update("ClDevStmUpdateCli", handle, a1, true); }
	private static int update(String name, int handle, String file, boolean stm) {
		load();
		DevStateInfo st = states.get(handle);
		if (!devs.containsKey(handle) || file == null || !new File(file).isFile()) {
			return record(name, RS_INVALID_PARAM, handle, file);
		}
		record(name, RS_OK, handle, file);
		if (st != null && (stm ? st.stm_can_update : st.can_update)) {
			if (stm) {
				st.stm_cur_version = st.stm_newest_version;
				st.stm_can_update = false;
			} else {
				st.soft_version = st.new_version;
				stats.get(handle).softVersion = st.new_version;
				st.can_update = false;
			}
			CLib.pumpEvent(UE_DEV_UPGRADE_PROGRESS, handle, 100);
			CLib.pumpEvent(UE_INFO_MODIFY, handle, 0);
		}
		return RS_OK;
	}
	public static int ClDevUpdateCli(int handle, String a1) { return update("ClDevUpdateCli", handle, a1, false); }
	public static int ClDevUpdateNow(int handle) { return ctrl("ClDevUpdateNow", handle); }
	public static int ClDevndDebugSet(boolean a0, int a1) { return config("ClDevndDebugSet", a0, a1); }
	public static int ClDnsCacheClean() { return config("ClDnsCacheClean"); }
	public static int ClEbCtrlLedPower(int handle, byte a1) { return ctrl("ClEbCtrlLedPower", handle, a1); }
	/** Switches an e-plug on or off; 1801 tells the socket page that the command is done. */
	public static int ClEbCtrlWork(int handle, boolean a1) {
		EPlug ep = stateOf(handle, EPlug.class);
		if (ep != null) {
			ep.on_off = a1;
		}
		int ret = ctrl("ClEbCtrlWork", handle, a1);
		if (ret == RS_OK) {
			CLib.pumpEvent(EPLUG_CTRL_DONE, handle, 0);
		}
		return ret;
	}
	public static int ClElecClear(int handle, int a1) { return ctrl("ClElecClear", handle, a1); }
	/** The provinces and cities the weather can be set for (the model's "env_cities"). */
	public static EnvProvinceInfo[] ClEnvGetCityList() { load(); return cities; }
	public static EnvMonitorInfo ClEnvMonitorGetInfo(int handle) { load(); return envs.get(handle); }
	/** Sets the city of a device's weather; 30 tells that its weather changed. */
	public static int ClEnvSetCity(int handle, String city) {
		int ret = ctrl("ClEnvSetCity", handle, city);
		EnvMonitorInfo env = envs.get(handle);
		if (ret == RS_OK && env != null) {
			env.city = city;
			CLib.pumpEvent(UE_ENV_CHANGED, handle, 0);
		}
		return ret;
	}
	public static int ClEoSetOffLineCloseEnable(int handle, boolean a1) { return ctrl("ClEoSetOffLineCloseEnable", handle, a1); }
	public static int ClEoSetOnoff(int handle, boolean a1) { return ctrl("ClEoSetOnoff", handle, a1); }
	public static int ClEoSetPersonDetectEnable(int handle, boolean a1) { return ctrl("ClEoSetPersonDetectEnable", handle, a1); }
	public static int ClEoSetTempRange(int handle, boolean a1, byte a2, byte a3) { return ctrl("ClEoSetTempRange", handle, a1, a2, a3); }
	public static int ClEoSetThreshold(int handle, boolean a1, byte a2) { return ctrl("ClEoSetThreshold", handle, a1, a2); }
	public static int ClEqBindSoundLight(int handle, boolean a1, int[] a2) { AlarmInfo ai = alarmOf(handle); ai.soundline_on = a1 ? 1 : 0; ai.soundline = a2; ai.soundline_num = a2.length; return ctrl("ClEqBindSoundLight", handle, a1, a2); }

	/** Deletes an appliance with its keys: it leaves its device's objects; 603 tells that it is gone, after 4. */
	public static int ClEqDel(int handle) {
		int ret = eqCtrl("ClEqDel", EE_DEL_OK, handle);
		if (ret == RS_OK && eqs.get(handle) instanceof Equipment) {
			Equipment eq = (Equipment) eqs.remove(handle);
			for (int i = 0; eq.key != null && i < eq.key.length; i++) {
				eqs.remove(eq.key[i].handle);
			}
			ArrayList<Obj> objs = new ArrayList<Obj>(Arrays.asList(eq.dev_info.objs));
			objs.remove(eq);
			eq.dev_info.objs = objs.toArray(new Obj[objs.size()]);
			eq.dev_info.num_objs--;
			eq.dev_info.num_equipment--;
		}
		return ret;
	}

	/** A control of an appliance, which its list hears done with its own event (603 deleted, 605 renamed) after the control's. */
	private static int eqCtrl(String name, int okEvent, int handle, Object... args) {
		int ret = ctrl(name, handle, args);
		if (ret == RS_OK) {
			CLib.pumpEvent(okEvent, handle, 0);
		}
		return ret;
	}

	public static int ClEqEnableAlarmPush(int handle, boolean a1) { alarmOf(handle).push_enable = a1; return ctrl("ClEqEnableAlarmPush", handle, a1); }
	public static int ClEqEnableAlarmSms(int handle, boolean a1) { alarmOf(handle).sms_enable = a1; return ctrl("ClEqEnableAlarmSms", handle, a1); }
	public static int ClEqLinkageSceneDel(int handle, int a1) { alarmOf(handle).scene = 0; return ctrl("ClEqLinkageSceneDel", handle, a1); }
	public static int ClEqLinkageSceneSet(int handle, int a1) { alarmOf(handle).scene = a1; return ctrl("ClEqLinkageSceneSet", handle, a1); }
	public static int ClEqModifyName(int handle, String a1) { stateOf(handle, new Equipment()).name = a1; return eqCtrl("ClEqModifyName", EE_MOD_NAME_OK, handle, a1); }
	public static int ClEqSetAlarmAssist001e(int handle, int a1) { return ctrl("ClEqSetAlarmAssist001e", handle, a1); }
	public static int ClEqSetAlarmMsg(int handle, String a1) { alarmOf(handle).alarm_msg = a1; return ctrl("ClEqSetAlarmMsg", handle, a1); }
	public static int ClEqSetAlarmPhones(int handle, String[] a1, int a2) { AlarmInfo ai = alarmOf(handle); ai.phone_list = a1 == null ? new String[0] : a1; ai.phone_num = a2; return ctrl("ClEqSetAlarmPhones", handle, a1, a2); }

	/** The alarm settings of the alarm sensor with this handle; for any other handle a spare, so that the call changes nothing. */
	private static AlarmInfo alarmOf(int handle) {
		load();
		Obj eq = eqs.get(handle);
		return eq instanceof Equipment && ((Equipment) eq).alarm_info != null ? ((Equipment) eq).alarm_info : new AlarmInfo();
	}

	public static HealthMemberInfo[] ClFamilyListGet(int handle) { load(); return members.get(handle); }
	/** Asks a health gateway for its members; 1101 tells that they are there (ClFamilyListGet). */
	public static int ClFamilyListQuery(int handle) {
		int ret = query("ClFamilyListQuery", handle);
		if (members.containsKey(handle)) {
			CLib.pumpEvent(SAE_FAMILY_LIST, handle, 0);
		}
		return ret;
	}
	public static boolean ClGetAppServerInfo() { return false; }
	public static CodeMatchState ClGetCodeMatchState(int handle) { load(); return codeMatches.get(handle); }
	public static ApnsConfig ClGetUserApnsConfig(int handle) { return null; }
	public static VtapInfo[] ClGetVtapListData(int handle) { load(); return vtaps.get(handle); }
	/** Sets a heating valve's mode, child lock or open-window function, as the action a1 names. */
	public static int ClHeatingValveCtrl(int handle, int a1, byte a2) {
		HeatingValveStat stat = stateOf(handle, new HeatingValveStat());
		if (a1 == HeatingValue.ACT_HEATING_VALVE_MODE) {
			stat.mode = a2 != 0;
		} else if (a1 == HeatingValue.ACT_HEATING_VALVE_CHILD_LOCK) {
			stat.child_proof = a2 != 0;
		} else if (a1 == HeatingValue.ACT_HEATING_VALVE_WINDOW) {
			stat.windowfun = a2 != 0;
		}
		return ctrl("ClHeatingValveCtrl", handle, a1, a2);
	}
	public static int ClHeatingValveDateCtrl(int handle, HeatingValveDate a1) { return ctrl("ClHeatingValveDateCtrl", handle, a1); }
	public static int ClHeatingValvePeriodCtrl(int handle, byte a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9) { return ctrl("ClHeatingValvePeriodCtrl", handle, a1, a2, a3, a4, a5, a6, a7, a8, a9); }
	public static int ClHeatingValveTempCtrl(int handle, HeatingValveTemp a1) {
		HeatingValveStat stat = stateOf(handle, new HeatingValveStat());
		stat.manual_temp = a1.manual_temp;
		stat.heat_temp = a1.heat_temp;
		stat.economy_temp = a1.economy_temp;
		return ctrl("ClHeatingValveTempCtrl", handle, a1);
	}
	public static int ClHpGwConfigAppInfoOnOff(int handle, boolean a1) { return ctrl("ClHpGwConfigAppInfoOnOff", handle, a1); }
	public static int ClHpGwConfigPhoneUser(int handle, String a1, long a2) { return ctrl("ClHpGwConfigPhoneUser", handle, a1, a2); }
	public static int ClHpGwConfigSms(int handle, boolean a1, byte a2) { return ctrl("ClHpGwConfigSms", handle, a1, a2); }
	public static int ClHpGwDeletePhoneUser(int handle, long a1) { return ctrl("ClHpGwDeletePhoneUser", handle, a1); }
	/**
	 * Sets the notice of a Hutlon lock whose type is in the low bits of sbit_temp: on with 0x10, else
	 * off. Type 1 is the switch of all notices, and turning it off turns each off; 1228 tells that it is set.
	 */
	public static int ClHtlNoticeSet(int handle, HtlNoticeParam a1) {
		HtlLockInfo lock = stateOf(handle, HtlLockInfo.class);
		int type = a1.sbit_temp & 0x0f;
		boolean on = (a1.sbit_temp & 0x10) != 0;
		for (int i = 0; lock != null && lock.info_notice != null && i < lock.info_notice.length; i++) {
			if (lock.info_notice[i].type == type || type == 1 && !on) {
				lock.info_notice[i].support_remind = on;
			}
		}
		return htlCtrl("ClHtlNoticeSet", handle, lock != null, SAE_HTL_NOTICE_SET_OK, a1);
	}

	/** A Hutlon lock's answer to a call that it took (done): event and 4, that it changed; the call fails when not done. */
	private static int htlCtrl(String name, int handle, boolean done, int event, Object... args) {
		Object[] all = new Object[args.length + 1];
		all[0] = handle;
		System.arraycopy(args, 0, all, 1, args.length);
		if (!done) {
			return record(name, RS_INVALID_PARAM, all);
		}
		record(name, RS_OK, all);
		CLib.pumpEvent(event, handle, 0);
		CLib.pumpEvent(UE_INFO_MODIFY, handle, 0);
		return RS_OK;
	}

	/** Controls a Hutlon lock: opening it (102) ends in 1239, that it is open; the other commands as ctrl. */
	public static int ClHtlSampleCtrl(int handle, byte a1, int a2) {
		if (a1 != HTL_OPEN_LOCK) {
			return ctrl("ClHtlSampleCtrl", handle, a1, a2);
		}
		return htlCtrl("ClHtlSampleCtrl", handle, stateOf(handle, HtlLockInfo.class) != null, SAE_HTL_OPEN_LOCK_OK, a1, a2);
	}
	/** Sets a Hutlon lock's temporary PIN: the lock keeps it as its last PIN, and 1237 tells that it is set. */
	public static int ClHtlSetPin(int handle, HtlSetPinParam a1) {
		HtlLockInfo lock = stateOf(handle, HtlLockInfo.class);
		if (lock != null) {
			lock.last_pin = a1;
		}
		return htlCtrl("ClHtlSetPin", handle, lock != null, SAE_HTL_SET_PIN_OK, a1);
	}
	/** Binds a credential of a Hutlon lock (cindex) to a user (index): it is one of that user's then. */
	public static int ClHtlUserManageSetBind(int handle, HtlUserManageBindParam a1) {
		return htlBind("ClHtlUserManageSetBind", handle, a1, a1.index, SAE_COMMON_CTRL_OK);
	}

	/** Puts the credential a1.cindex of a Hutlon lock under the user pindex; event tells that it is done. */
	private static int htlBind(String name, int handle, HtlUserManageBindParam a1, int pindex, int event) {
		HtlUserManageStat cred = htlUser(handle, a1.cindex);
		if (cred != null) {
			cred.pindex = (short) pindex;
		}
		return htlCtrl(name, handle, cred != null, event, a1);
	}

	/** The user or credential with this index of the Hutlon lock with this handle, or null. */
	private static HtlUserManageStat htlUser(int handle, int index) {
		HtlLockInfo lock = stateOf(handle, HtlLockInfo.class);
		for (int i = 0; lock != null && lock.user_manage != null && i < lock.user_manage.length; i++) {
			if (lock.user_manage[i].create_id != 0 && lock.user_manage[i].index == index) {
				return lock.user_manage[i];
			}
		}
		return null;
	}
	/** Renames a user of a Hutlon lock; 1220 tells that it is renamed. */
	public static int ClHtlUserManageSetName(int handle, HtlUserMangeNameParam a1) {
		HtlUserManageStat user = htlUser(handle, a1.index);
		if (user != null) {
			user.name = a1.name;
		}
		return htlCtrl("ClHtlUserManageSetName", handle, user != null, SAE_HTL_USER_SET_NAME_OK, a1);
	}
	/** Gives a user of a Hutlon lock its picture; 1222 tells that it is set. */
	public static int ClHtlUserManageSetPic(int handle, HtlUserManagePicParam a1) {
		HtlUserManageStat user = htlUser(handle, a1.index);
		if (user != null) {
			user.pic_id = a1.pic_id;
		}
		return htlCtrl("ClHtlUserManageSetPic", handle, user != null, SAE_HTL_USER_SET_PIC_OK, a1);
	}
	/** Unbinds a credential (cindex) of a Hutlon lock from its user: it stands alone again, and 1226 tells so. */
	public static int ClHtlUserManageSetUnbind(int handle, HtlUserManageBindParam a1) {
		return htlBind("ClHtlUserManageSetUnbind", handle, a1, a1.cindex, SAE_HTL_USER_UNBIND_OK);
	}
	public static int ClHxCtrlDiyName(int handle, byte a1, String a2) { return ctrl("ClHxCtrlDiyName", handle, a1, a2); }
	public static int ClHxCtrlWorkFinish(int handle) { return ctrl("ClHxCtrlWorkFinish", handle); }
	public static int ClHxCtrlWorkMode(int handle, byte a1) { return ctrl("ClHxCtrlWorkMode", handle, a1); }
	/** Controls an RF socket: action 67 switches it on (1) or off. */
	public static int ClKaiteRfCtrl(int handle, byte a1, byte a2) {
		KateRfEPlug kt = stateOf(handle, KateRfEPlug.class);
		if (kt != null && kt.stat != null && a1 == KateRfEPlug.ACT_KTCZ_ONOFF) {
			kt.stat.onoff = a2 == KateRfEPlug.POWER_ON;
		}
		return ctrl("ClKaiteRfCtrl", handle, a1, a2);
	}
	public static int ClKeyAdd(int handle, int a1, String a2) { return addKey("ClKeyAdd", handle, a1, a2); }

	/** Learns the code of the key with this handle: the key is then learned, and so is the alarm sensor it belongs to. */
	public static int ClKeyLearn(int handle, int a1) {
		load();
		Obj key = eqs.get(handle);
		if (key instanceof Key) {
			((Key) key).had_learned = true;
			for (Obj o : eqs.values()) {
				if (o instanceof Equipment && ((Equipment) o).alarm_info != null && ((Equipment) o).key != null && Arrays.asList(((Equipment) o).key).contains(key)) {
					((Equipment) o).alarm_info.isLearned = true;
				}
			}
		}
		return ctrl("ClKeyLearn", handle, a1);
	}

	/**
	 * Adds a key with this id and name to the appliance with this handle, not learned yet, unless it
	 * has one with this id already; 620 tells that the key is there.
	 */
	private static int addKey(String name, int handle, int keyId, String keyName) {
		load();
		Obj o = eqs.get(handle);
		Equipment eq = o instanceof Equipment ? (Equipment) o : null;
		boolean has = false;
		for (int i = 0; eq != null && i < eq.key_count; i++) {
			has |= eq.key[i].key_id == keyId;
		}
		if (eq != null && !has) {
			Key key = new Key();
			key.handle = ++lastAdded;
			key.key_id = keyId;
			key.name = keyName;
			eq.key = append(eq.key, key);
			eq.key_count = eq.key.length;
			eqs.put(key.handle, key);
		}
		int ret = ctrl(name, handle, keyId, keyName);
		if (ret == RS_OK) {
			CLib.pumpEvent(EE_KEY_ADD_OK, handle, 0);
		}
		return ret;
	}

	/** Controls a KXM thermostat: action a1 (power, mode, temperature, fan speed, power saving) takes the value a2. */
	public static int ClKxmTherCtrl(int handle, byte a1, byte a2) {
		KxmThermost kx = stateOf(handle, KxmThermost.class);
		if (kx != null) {
			switch (a1) {
				case KxmThermost.KXM_CA_ONOFF:
					kx.onoff = a2 != 0;
					break;
				case KxmThermost.KXM_CA_MODE:
					kx.mode = a2;
					break;
				case KxmThermost.KXM_CA_TEMP:
					kx.setting_temp = a2;
					break;
				case KxmThermost.KXM_CA_FS:
					kx.fan_speed = a2;
					break;
				case KxmThermost.KXM_CA_EC:
					kx.energy_cons = a2 != 0;
					break;
				default:
					break;
			}
		}
		return ctrl("ClKxmTherCtrl", handle, a1, a2);
	}
	public static int ClLEDECtrState(int handle, LedeLampInfo a1) { return ctrl("ClLEDECtrState", handle, a1); }
	public static int ClLEDEOnStateConfig(int handle, LedeLedOnStat a1) { return ctrl("ClLEDEOnStateConfig", handle, a1); }
	public static int ClLEDETimerDel(int handle, byte id) { LedeLampInfo lamp = stateOf(handle, new LedeLampInfo()); lamp.timers = dropTimer(lamp.timers, id); return ctrl("ClLEDETimerDel", handle, id); }

	public static int ClLEDETimerSet(int handle, LedeLampTimerInfo timer) { LedeLampInfo lamp = stateOf(handle, new LedeLampInfo()); lamp.timers = keepTimer(lamp.timers, timer, LedeLampTimerInfo.class); return ctrl("ClLEDETimerSet", handle, timer); }
	public static int ClLaDictDel(int handle, byte[] a1) { return ctrl("ClLaDictDel", handle, a1); }
	public static int ClLaDictQuery(int handle, byte[] a1) { return ctrl("ClLaDictQuery", handle, a1); }
	public static int ClLaDictSet(int handle, byte[] a1, byte[] a2) { return ctrl("ClLaDictSet", handle, a1, a2); }
	public static int ClLanuserCtrl(int handle, byte a1, int a2) { return ctrl("ClLanuserCtrl", handle, a1, a2); }
	public static int ClLanuserSetUerInfo(int handle, LanUserInfo a1) { return ctrl("ClLanuserSetUerInfo", handle, a1); }
	public static int ClLbsMarkBase(int handle, int[] a1) { return ctrl("ClLbsMarkBase", handle, a1); }
	/** Sets a Linkon thermostat's power (a1 0), lock (1), scene (2), mode (3), wind speed (4) or the temperature of its scene (5). */
	public static int ClLinkonCtrl(int handle, byte a1, int a2) {
		LinkonThermostatInfo.Stat stat = stateOf(handle, new LinkonThermostatInfo.Stat());
		if (a1 == 0) {
			stat.power = a2 != 0;
		} else if (a1 == 1) {
			stat.lock = a2 != 0;
		} else if (a1 == 2) {
			stat.work_mode = (byte) a2;
		} else if (a1 == 3) {
			stat.running_mode = (byte) a2;
		} else if (a1 == 4) {
			stat.wind_speed = (byte) a2;
		} else if (a1 == 5 && stat.work_mode == 1) {
			stat.save_temp = (short) a2;
		} else if (a1 == 5 && stat.work_mode == 2) {
			stat.go_out_temp = (short) a2;
		} else if (a1 == 5) {
			stat.const_temp = (short) a2;
		}
		return ctrl("ClLinkonCtrl", handle, a1, a2);
	}
	public static int ClLkCommunityAddDev(int handle, int a1, long[] a2) { return ctrl("ClLkCommunityAddDev", handle, a1, a2); }
	public static int ClLkCommunityAutoLogin(int a0, long[] a1) { return config("ClLkCommunityAutoLogin", a0, a1); }
	public static int ClLkCommunityConfigEvent(int a0, int a1, int a2, int a3) { return config("ClLkCommunityConfigEvent", a0, a1, a2, a3); }

	/**
	 * Creates a family of the logged-in account, with the account as its creator and one member:
	 * the new family's id and handle go into export, and the account changed (2101).
	 */
	public static int ClLkCommunityCreate(LinkageCommunityExport export, String name) {
		Account acc = lkAccount;
		if (acc == null || name == null) {
			return record("ClLkCommunityCreate", RS_NOT_LOGIN, export, name);
		}
		CLibLinkageCommunity home = new CLibLinkageCommunity();
		home.handle = ++lastAdded;
		for (CLibLinkageCommunity h : homes.values()) {
			home.home_id = Math.max(home.home_id, h.home_id);
		}
		home.home_id++;
		home.home_name = name;
		home.online = true;
		home.dev = new DevInfo[0];
		CLibLinkageCommunityMember me = new CLibLinkageCommunityMember();
		me.user_id = acc.user_id[0];
		me.role_id = 1;
		me.desc = acc.user_name;
		home.share_desc_array = new CLibLinkageCommunityMember[] {me};
		homes.put(home.handle, home);
		acc.communities = append(acc.communities, home);
		export.id = home.home_id;
		export.handle = home.handle;
		record("ClLkCommunityCreate", RS_OK, export, name);
		CLib.pumpEvent(LA_USER_CHANGED, 0, 0);
		return RS_OK;
	}

	/** Deletes a family: it leaves the accounts it was in, and the account changed (2101). */
	public static int ClLkCommunityDel(int handle, int id) {
		load();
		CLibLinkageCommunity home = homes.remove(handle);
		if (home == null) {
			return record("ClLkCommunityDel", RS_INVALID_PARAM, handle, id);
		}
		for (Account a : accounts) {
			ArrayList<CLibLinkageCommunity> list = new ArrayList<CLibLinkageCommunity>(Arrays.asList(a.communities));
			list.remove(home);
			a.communities = list.toArray(new CLibLinkageCommunity[list.size()]);
		}
		record("ClLkCommunityDel", RS_OK, handle, id);
		CLib.pumpEvent(LA_USER_CHANGED, 0, 0);
		return RS_OK;
	}

	/** Takes the devices with these SNs out of a family; when one was there, the family's devices changed (2105). */
	public static int ClLkCommunityDelDev(int handle, int id, long[] sns, byte type) {
		load();
		CLibLinkageCommunity home = homes.get(handle);
		if (home == null || sns == null) {
			return record("ClLkCommunityDelDev", RS_INVALID_PARAM, handle, id, sns, type);
		}
		record("ClLkCommunityDelDev", RS_OK, handle, id, sns, type);
		for (long sn : sns) {
			DevInfo dev = devBySn(String.valueOf(sn));
			if (dev != null) {
				leaveHome(home, dev);
			}
		}
		return RS_OK;
	}

	/** Renames a family; the family changes (2102). */
	public static int ClLkCommunityEdit(int handle, int id, String name) {
		load();
		CLibLinkageCommunity home = homes.get(handle);
		if (home != null) {
			home.home_name = name;
		}
		return ctrl("ClLkCommunityEdit", handle, id, name);
	}

	public static int ClLkCommunityModulesQuery(int handle, int a1) { return ctrl("ClLkCommunityModulesQuery", handle, a1); }
	public static int ClLkCommunityRuleEnable(int handle, int a1, int a2, boolean a3) { return ctrl("ClLkCommunityRuleEnable", handle, a1, a2, a3); }
	public static int ClLkCommunityRuleQuery(int handle, int a1, int a2) { return ctrl("ClLkCommunityRuleQuery", handle, a1, a2); }
	/** Gives the member with this user id of a family its new role and name; the family changes (2102). */
	public static int ClLkCommunityShareEdit(int handle, int id, int userId, byte role, String desc) {
		load();
		CLibLinkageCommunity home = homes.get(handle);
		for (int i = 0; home != null && home.share_desc_array != null && i < home.share_desc_array.length; i++) {
			if (home.share_desc_array[i].user_id == userId) {
				home.share_desc_array[i].role_id = role;
				home.share_desc_array[i].desc = desc;
			}
		}
		return ctrl("ClLkCommunityShareEdit", handle, id, userId, role, desc);
	}
	public static int ClLkCommunityShareQuery(int handle, int a1) { return ctrl("ClLkCommunityShareQuery", handle, a1); }
	public static LinkageNotify ClLkGetNotify() { return null; }
	public static int ClLkManifestQuery() { return config("ClLkManifestQuery"); }
	public static int ClLkUpdateManifest(CLibLinkageInfo a0) { return config("ClLkUpdateManifest", a0); }
	public static int ClLkUserDel(String a0) { return config("ClLkUserDel", a0); }
	public static int ClLkUserSwitch(String a0) { return config("ClLkUserSwitch", a0); }
	/** Deletes a member's measurement, known by its time, member, type and count; 1107 tells that it is gone. */
	public static int ClMeasureDelete(int handle, int mtime, int fmId, int hdt, int cnt) {
		load();
		HealthMeasureData[] all = measures.get(handle);
		if (all == null) {
			return record("ClMeasureDelete", RS_INVALID_PARAM, handle, mtime, fmId, hdt, cnt);
		}
		ArrayList<HealthMeasureData> kept = new ArrayList<HealthMeasureData>();
		for (HealthMeasureData m : all) {
			if (m.mtime != mtime || m.fm_id != fmId || m.hdt != hdt || m.measure_cnt != cnt) {
				kept.add(m);
			}
		}
		measures.put(handle, kept.toArray(new HealthMeasureData[kept.size()]));
		record("ClMeasureDelete", RS_OK, handle, mtime, fmId, hdt, cnt);
		CLib.pumpEvent(SAE_MEASURE_DEL_OK, handle, 0);
		return RS_OK;
	}
	public static HealthMeasureData[] ClMeasureListGet(int handle) { return measureAnswers.get(handle); }

	/** Looks up the measurements of the query's member, from its begin_time and to the end of its end_time's day where set: 1105 when there are some (ClMeasureListGet), 1106 when none. */
	public static int ClMeasureQuery(int handle, HealthMeasureQuery query) {
		int ret = query("ClMeasureQuery", handle, query);
		HealthMeasureData[] all = measures.get(handle);
		ArrayList<HealthMeasureData> found = new ArrayList<HealthMeasureData>();
		for (int i = 0; all != null && i < all.length; i++) {
			if (all[i].fm_id == query.fm_id && all[i].mtime >= query.begin_time && (query.end_time == 0 || all[i].mtime < query.end_time + 24 * 3600)) {
				found.add(all[i]);
			}
		}
		measureAnswers.put(handle, found.toArray(new HealthMeasureData[found.size()]));
		if (ret == RS_OK) {
			CLib.pumpEvent(found.isEmpty() ? SAE_MEASURE_NONE : SAE_MEASURE_DATA, handle, 0);
		}
		return ret;
	}

	/** Adds (action 1, under the next free id), changes (2) or deletes (3) a member of a health gateway; 1103 tells that it is done. */
	public static int ClMemberConfig(int handle, HealthMemberInfo a1) {
		load();
		HealthMemberInfo[] all = members.get(handle);
		if (all == null) {
			return record("ClMemberConfig", RS_INVALID_PARAM, handle, a1);
		}
		ArrayList<HealthMemberInfo> kept = new ArrayList<HealthMemberInfo>();
		int id = 1;
		for (HealthMemberInfo m : all) {
			id = Math.max(id, m.id + 1);
			if (a1.action == 1 || m.id != a1.id) {
				kept.add(m);
			} else if (a1.action == 2) {
				kept.add(a1);
			}
		}
		if (a1.action == 1) {
			a1.id = id;
			kept.add(a1);
		}
		members.put(handle, kept.toArray(new HealthMemberInfo[kept.size()]));
		record("ClMemberConfig", RS_OK, handle, a1);
		CLib.pumpEvent(SAE_MEMBER_CONFIG_OK, handle, 0);
		CLib.pumpEvent(UE_INFO_MODIFY, handle, 0);
		return RS_OK;
	}
	public static int ClModSharePhone(int handle, int a1, String a2) { return ctrl("ClModSharePhone", handle, a1, a2); }
	public static int ClModifyNickName(int handle, String a1) { return ctrl("ClModifyNickName", handle, a1); }
	public static int ClModifyPassword(int handle, String a1) { return ctrl("ClModifyPassword", handle, a1); }
	/** Starts a legacy plug's new measuring period now, at nothing used. */
	public static int ClPlugClearElectricStat(int handle) {
		PlugInfo plug = stateOf(handle, new PlugInfo());
		plug.electric_section = 0;
		plug.section_begin_time = System.currentTimeMillis() / 1000;
		return ctrl("ClPlugClearElectricStat", handle);
	}
	public static PlugInfo ClPlugGetInfo(int handle, int a1) { load(); return plugs.get(handle); }
	public static int ClPlugQueryStart(int handle, int a1, int a2) { return ctrl("ClPlugQueryStart", handle, a1, a2); }
	/** Deletes a legacy plug's timer; its timer list hears it (405). */
	public static int ClPlugTimerDel(int handle, int id) {
		load();
		if (plugs.containsKey(handle)) {
			plugs.get(handle).timer = dropTimer(plugs.get(handle).timer, id);
		}
		return ctrlThen(PE_TIMER_DEL_OK, "ClPlugTimerDel", handle, id);
	}

	/** A control that the device also reports with its own event, after the two of ctrl. */
	private static int ctrlThen(int event, String name, int handle, Object... args) {
		int ret = ctrl(name, handle, args);
		if (ret == RS_OK) {
			CLib.pumpEvent(event, handle, 0);
		}
		return ret;
	}

	/** Keeps a legacy plug's timer, added or changed; its timer list hears it (403). */
	public static int ClPlugTimerSet(int handle, PlugTimer timer, int zone) {
		load();
		if (plugs.containsKey(handle)) {
			plugs.get(handle).timer = keepTimer(plugs.get(handle).timer, timer, PlugTimer.class);
		}
		return ctrlThen(PE_TIMER_SET_OK, "ClPlugTimerSet", handle, timer, zone);
	}
	public static int ClPlugTurnOn(int handle, boolean a1) { stateOf(handle, new PlugInfo()).is_on = a1; return ctrl("ClPlugTurnOn", handle, a1); }
	public static int ClPushAppStatInfo(AppStatInfo a0) { return config("ClPushAppStatInfo", a0); }
	public static int ClQpcpAddWater(int handle, int a1, int a2) { return ctrl("ClQpcpAddWater", handle, a1, a2); }
	public static int ClQpcpCtrlonoff(int handle, boolean a1) { return ctrl("ClQpcpCtrlonoff", handle, a1); }
	public static int ClQpcpDelScene(int handle, int a1) { return ctrl("ClQpcpDelScene", handle, a1); }
	public static int ClQpcpHandleCtrl(int handle, QianPaTeaSceneparam a1) { return ctrl("ClQpcpHandleCtrl", handle, a1); }
	public static int ClQpcpPotCtrl(int handle, QianPaPanSceneparam a1) { return ctrl("ClQpcpPotCtrl", handle, a1); }
	public static int ClQpcpPotDelScene(int handle, int a1) { return ctrl("ClQpcpPotDelScene", handle, a1); }
	public static int ClQpcpPotExecScene(int handle, QianPaPanSceneparam a1) { return ctrl("ClQpcpPotExecScene", handle, a1); }
	public static int ClQpcpPotModifyScene(int handle, QianpaPanSenceItem a1) { return ctrl("ClQpcpPotModifyScene", handle, a1); }
	public static int ClQpcpResetFault(int handle) { return ctrl("ClQpcpResetFault", handle); }
	public static int ClQpcpSceneExecute(int handle, int a1, QianPaTeaSceneparam a2) { return ctrl("ClQpcpSceneExecute", handle, a1, a2); }
	public static int ClQpcpSceneModify(int handle, QianpaTeaSenceItem a1) { return ctrl("ClQpcpSceneModify", handle, a1); }
	/** Asks a camera for its TF recordings; 254 tells that the list is there (ClGetVtapListData). */
	public static int ClQueryVtapList(int handle, int a1) {
		int ret = query("ClQueryVtapList", handle, a1);
		if (vtaps.containsKey(handle)) {
			CLib.pumpEvent(VE_VTAP_LIST_OK, handle, 0);
		}
		return ret;
	}
	public static int ClRFChangeSlaveName(int handle, String a1) { return ctrl("ClRFChangeSlaveName", handle, a1); }
	/** Sets a door sensor's automatic arming (type 1) or disarming. */
	public static int ClRFCtrlAutoGuard(int handle, RFAutoGuardInfo a1) {
		RFDoorMagnetInfo magnet = stateOf(handle, new RFDoorMagnetInfo());
		if (a1.type == RFAutoGuardInfo.MODE_AUTO_GUARD_ON) {
			magnet.auto_on = a1;
		} else {
			magnet.auto_off = a1;
		}
		return ctrl("ClRFCtrlAutoGuard", handle, a1);
	}
	/**
	 * A command a3 with value a4 to an RF slave: a door sensor's 2 and a motion sensor's 1 arm it (1) or disarm it;
	 * a detector's 2 sets its report period (in units of 5 s), kept in seconds as its alarm_time.time[2], and its 3
	 * its alarm type (1 once, 0 always), kept as its stat's is_alarm_once.
	 */
	public static int ClRFDevComCtrl(int handle, byte a1, byte a2, byte a3, byte a4) {
		RFDoorMagnetInfo door = stateOf(handle, RFDoorMagnetInfo.class);
		if (door != null && door.stat != null && a3 == RFDoorMagnetState.RDM_CTRL_GRARD) {
			door.stat.is_guard = a4 != 0;
		}
		HmBodyInfo body = stateOf(handle, HmBodyInfo.class);
		if (body != null && a3 == 1) {
			body.is_guard = a4 != 0;
		}
		CommDetector cd = stateOf(handle, CommDetector.class);
		if (cd != null && a3 == 2) {
			alarmTimes(cd)[2] = a4 * 5;
		}
		if (cd != null && cd.stat != null && a3 == 3) {
			cd.stat.is_alarm_once = a4 != 0;
		}
		return ctrl("ClRFDevComCtrl", handle, a1, a2, a3, a4);
	}
	public static int ClRFDevQueryHistory(int handle, int a1) { return ctrl("ClRFDevQueryHistory", handle, a1); }
	/** Opens or closes a lock (a2 1), or arms or disarms it (2). */
	public static int ClRFDoorLockCtrl(int handle, byte a1, byte a2, boolean a3) {
		RFDoorLockState stat = stateOf(handle, new RFDoorLockState());
		if (a2 == RFDoorLockState.RDL_CTRL_OPEN) {
			stat.is_look_open = a3;
		} else if (a2 == RFDoorLockState.RDL_CTRL_GRARD) {
			stat.is_guard = a3;
		}
		return ctrl("ClRFDoorLockCtrl", handle, a1, a2, a3);
	}
	public static int ClRFDoorSetController(int handle, RfDoorLockController a1) { return ctrl("ClRFDoorSetController", handle, a1); }
	public static int ClRFDoorSetUnlockTimeout(int handle, boolean a1, short a2) {
		RFDoorLockState stat = stateOf(handle, new RFDoorLockState());
		stat.unlock_timeout_enable = a1;
		stat.unlock_timeout = (byte) a2;
		return ctrl("ClRFDoorSetUnlockTimeout", handle, a1, a2);
	}
	/** Sets the hours in which a lock opens (a1 1) or closes (2) by itself when the phone comes home. */
	public static int ClRFDoorSetWifiLock(int handle, byte a1, boolean a2, byte a3, byte a4) {
		RfDoorWifiLock w = stateOf(handle, new RFDoorLockInfo()).wifilock;
		if (w != null && a1 == RfDoorWifiLock.RDL_CTRL_UNLOCK) {
			w.don_enable = a2;
			w.don_starthour = a3;
			w.don_endhour = a4;
		} else if (w != null && a1 == RfDoorWifiLock.RDL_CTRL_LOCK) {
			w.doff_enable = a2;
			w.doff_starthour = a3;
			w.doff_endhour = a4;
		}
		return ctrl("ClRFDoorSetWifiLock", handle, a1, a2, a3, a4);
	}
	public static int ClRFGWDevDel(int handle, int[] a1) { return ctrl("ClRFGWDevDel", handle, a1); }
	public static int ClRFGWDevDelAll(int handle) { return ctrl("ClRFGWDevDelAll", handle); }
	public static int ClRFGWDevRGBBatch(int handle, int[] a1, int a2) { return ctrl("ClRFGWDevRGBBatch", handle, a1, a2); }
	public static int ClRFGWDevWorkQuery(int handle, int[] a1) { return ctrl("ClRFGWDevWorkQuery", handle, a1); }
	public static int ClRFGWJion(int handle, int a1) { return ctrl("ClRFGWJion", handle, a1); }
	/** Binds the unbound slave with this SN that the gateway sees to the gateway: it is then bound and online (status 2), and the other gateways that saw it unbound no longer hold it. */
	public static int ClRFGWJionAction(int handle, long sn) {
		load();
		DevInfo gw = devs.get(handle);
		for (int i = 0; gw != null && gw.objs != null && i < gw.objs.length; i++) {
			if (gw.objs[i] instanceof Slave && gw.objs[i].sn == sn && gw.objs[i].status == 0) {
				gw.objs[i].status = 2;
				for (DevInfo other : devs.values()) {
					for (int j = 0; other != gw && other.objs != null && j < other.objs.length; j++) {
						if (other.objs[j] instanceof Slave && other.objs[j].sn == sn && other.objs[j].status == 0) {
							other.objs = without(other.objs, j);
							other.num_objs--;
							other.num_slave--;
							break;
						}
					}
				}
			}
		}
		return ctrl("ClRFGWJionAction", handle, sn);
	}
	public static int ClRFGWModeSet(int handle, byte a1, byte a2) { return ctrl("ClRFGWModeSet", handle, a1, a2); }
	public static int ClRFGWUpQuery(int handle) { return ctrl("ClRFGWUpQuery", handle); }
	/**
	 * Controls a light group of the gateway: each light of the group takes the state sent (power,
	 * brightness, colour, colour temperature, mode), and the gateway's pages hear it (1297, 4).
	 */
	public static int ClRFGroupCtrl(RFGroupCtrlParam a0) {
		load();
		DevInfo dev = devs.get(a0.gw_handle);
		RFDevGroupInfo g = dev == null ? null : RFDevGwInfo.getRFGroupInfoByDev(dev, (byte) a0.group_id);
		for (Obj o : g == null || g.dev_sn == null || !(a0.data instanceof RFLightState) ? new Obj[0] : dev.objs) {
			Object st = o instanceof Slave && ((Slave) o).rfdev != null ? ((Slave) o).rfdev.dev_priv_data : null;
			for (int i = 0; st instanceof RFLightState && i < g.dev_sn.length; i++) {
				if (g.dev_sn[i] == o.sn) {
					RFLightState to = (RFLightState) st, from = (RFLightState) a0.data;
					to.power = from.power;
					to.l = from.l;
					to.value = from.value;
					to.r = from.r;
					to.g = from.g;
					to.b = from.b;
					to.cold = from.cold;
					to.action = from.action;
					to.modeId = from.modeId;
					to.ctrl_mode = from.ctrl_mode;
				}
			}
		}
		return ctrl("ClRFGroupCtrl", a0.gw_handle, a0);
	}

	/** Deletes the group with this id from the gateway's group list. */
	public static int ClRFGroupDel(int handle, byte groupId) {
		load();
		DevInfo dev = devs.get(handle);
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info instanceof RFDevGwInfo) {
			RFDevGwInfo gw = (RFDevGwInfo) dev.com_udp_info.device_info;
			ArrayList<RFDevGroupInfo> list = new ArrayList<RFDevGroupInfo>();
			for (int i = 0; gw.groupInfos != null && i < gw.groupInfos.length; i++) {
				if (gw.groupInfos[i].group_id != groupId) {
					list.add(gw.groupInfos[i]);
				}
			}
			gw.groupInfos = list.toArray(new RFDevGroupInfo[list.size()]);
		}
		return ctrl("ClRFGroupDel", handle, groupId);
	}

	/** Asks the gateway for a group's members: the model holds them, and 4 tells that the gateway's info is there. */
	public static int ClRFGroupQuery(int handle, byte a1) {
		int ret = query("ClRFGroupQuery", handle, a1);
		if (ret == RS_OK) {
			CLib.pumpEvent(UE_INFO_MODIFY, handle, 0);
		}
		return ret;
	}

	/** Saves a group on the gateway's group list: the one with its id, or a new one (id 0) under the next free id. */
	public static int ClRFGroupSet(int handle, RFDevGroupInfo a1) {
		load();
		DevInfo dev = devs.get(handle);
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info instanceof RFDevGwInfo) {
			RFDevGwInfo gw = (RFDevGwInfo) dev.com_udp_info.device_info;
			ArrayList<RFDevGroupInfo> list = new ArrayList<RFDevGroupInfo>(gw.groupInfos == null ? new ArrayList<RFDevGroupInfo>() : Arrays.asList(gw.groupInfos));
			RFDevGroupInfo saved = new RFDevGroupInfo(a1);
			saved.query_dev = true;
			int at = -1;
			byte next = 1;
			for (int i = 0; i < list.size(); i++) {
				at = list.get(i).group_id == a1.group_id ? i : at;
				next = (byte) Math.max(next, list.get(i).group_id + 1);
			}
			if (at < 0) {
				saved.group_id = a1.group_id == 0 ? next : a1.group_id;
				list.add(saved);
			} else {
				list.set(at, saved);
			}
			gw.groupInfos = list.toArray(new RFDevGroupInfo[list.size()]);
		}
		return ctrl("ClRFGroupSet", handle, a1);
	}

	/**
	 * A key of the gateway's lamp remote a1 (0 to 3 for A to D, 7 for all its keys) controls the
	 * lights bound to it: each takes the state sent, as from ClRFLightState, and the gateway's pages
	 * hear it (1297, 4).
	 */
	public static int ClRFLampRmtCtrl(int handle, int a1, byte a2, RFLightState a3) {
		load();
		DevInfo dev = devs.get(handle);
		for (int k = 0; dev != null && dev.objs != null && a3 != null && k < 4; k++) {
			for (int light : a2 == 7 || a2 == k ? rmtKeyLights(dev, a1, k) : new int[0]) {
				setLight(light, a3);
			}
		}
		return ctrl("ClRFLampRmtCtrl", handle, a1, a2, a3);
	}
	public static int ClRFLightRGB(int handle, boolean a1, boolean a2, boolean a3) { return ctrl("ClRFLightRGB", handle, a1, a2, a3); }
	public static int ClRFLightState(int handle, RFLightState a1) { setLight(handle, a1); return ctrl("ClRFLightState", handle, a1); }

	/** An RF or Yinsu light takes what a control sends: for a power control (ctrl_mode 13) its power alone, else also its colour, brightness and mode. */
	private static void setLight(int handle, RFLightState s) {
		RFLightState light = stateOf(handle, new RFLightState(0));
		light.power = s.power;
		if (s.ctrl_mode != 13) {
			light.r = s.r;
			light.g = s.g;
			light.b = s.b;
			light.l = s.l;
			light.cold = s.cold;
			light.action = s.action;
			light.modeId = s.modeId;
		}
	}

	public static int ClRFSlaveUpdateCli(int handle, int a1, String a2) { return ctrl("ClRFSlaveUpdateCli", handle, a1, a2); }
	/** Renames an air plug's TV or set-top box remote, as its row and its panel show it. */
	public static int ClRcChangeName(int handle, String a1) {
		AirPlug ap = stateOf(handle, AirPlug.class);
		if (ap != null && ap.priv_rc != null) {
			ap.priv_rc.name = a1;
		}
		return ctrl("ClRcChangeName", handle, a1);
	}
	public static int ClRcCtrlKey(int handle, byte a1, byte a2) { return ctrl("ClRcCtrlKey", handle, a1, a2); }
	/** Deletes user key a2 of an air plug's TV or set-top box remote a1; 4 tells that the plug changed. */
	public static int ClRcDelKey(int handle, byte a1, byte a2) {
		RcInfo rc = rcInfo(handle, a1);
		if (rc == null) {
			return record("ClRcDelKey", RS_INVALID_PARAM, handle, a1, a2);
		}
		for (int i = 0; rc.uk != null && i < rc.uk.length; i++) {
			if (rc.uk[i].key_id == a2) {
				rc.uk = without(rc.uk, i);
				rc.user_def_key_num = (byte) rc.uk.length;
				break;
			}
		}
		return ctrl("ClRcDelKey", handle, a1, a2);
	}
	/** The TV or set-top box remote with this id that the air plug with this handle controls, or null. */
	private static RcInfo rcInfo(int handle, byte rcId) {
		load();
		DevInfo dev = devs.get(handle);
		PairRcInfo rcs = dev == null || dev.airPlug == null ? null : dev.airPlug.priv_rc;
		if (rcs != null && rcs.tv_info != null && rcs.tv_info.d_id == rcId) {
			return rcs.tv_info;
		}
		return rcs != null && rcs.stb_info != null && rcs.stb_info.d_id == rcId ? rcs.stb_info : null;
	}
	public static RcMatchStat ClRcGetMatchStat(int handle) { load(); return rcMatches.get(handle); }
	/**
	 * Names user key a2 of an air plug's TV or set-top box remote a1; key 0 is a new key, still
	 * without its code, that goes last under the next free id past the fixed keys' ids (up to 46,
	 * RcUserKeyInfo) and the remote's user keys. 4 tells that the plug changed.
	 */
	public static int ClRcModKey(int handle, byte a1, byte a2, String a3) {
		RcInfo rc = rcInfo(handle, a1);
		if (rc == null) {
			return record("ClRcModKey", RS_INVALID_PARAM, handle, a1, a2, a3);
		}
		RcUserKeyInfo key = null;
		for (int i = 0; rc.uk != null && i < rc.uk.length; i++) {
			key = rc.uk[i].key_id == a2 ? rc.uk[i] : key;
		}
		if (a2 == 0) {
			key = new RcUserKeyInfo();
			key.key_id = RcUserKeyInfo.STV_KEY_HOME + 1;
			for (int i = 0; rc.uk != null && i < rc.uk.length; i++) {
				key.key_id = (byte) Math.max(key.key_id, rc.uk[i].key_id + 1);
			}
			rc.uk = append(rc.uk, key);
			rc.user_def_key_num = (byte) rc.uk.length;
		}
		if (key != null) {
			key.name = a3;
		}
		return ctrl("ClRcModKey", handle, a1, a2, a3);
	}
	/**
	 * Learns key a2 of an air plug's TV or set-top box remote a1: the plug listens (1265); when it sees
	 * that remote (its "remotes"), the key has its code then (1268, and 4), else the wait times out (1267).
	 */
	public static int ClRcStartLearn(int handle, byte a1, byte a2) {
		load();
		DevInfo dev = devs.get(handle);
		PairRcInfo rcs = dev == null || dev.airPlug == null ? null : dev.airPlug.priv_rc;
		boolean tv = rcs != null && rcs.tv_info != null && rcs.tv_info.d_id == a1;
		RcInfo rc = rcs == null ? null : tv ? rcs.tv_info : rcs.stb_info;
		if (rc == null || rc.d_id != a1) {
			return record("ClRcStartLearn", RS_INVALID_PARAM, handle, a1, a2);
		}
		record("ClRcStartLearn", RS_OK, handle, a1, a2);
		CLib.pumpEvent(SAE_LEARN_KEY_DEV_READY_OK, handle, 0);
		if (remote(handle, tv ? "tv" : "stb") == null) {
			CLib.pumpEvent(SAE_LEARN_KEY_WAIT_TIME_OUT, handle, 0);
			return RS_OK;
		}
		for (int i = 0; rc.fk != null && i < rc.fk.length; i++) {
			rc.fk[i].has_code |= rc.fk[i].key_id == a2;
		}
		for (int i = 0; rc.uk != null && i < rc.uk.length; i++) {
			rc.uk[i].has_code |= rc.uk[i].key_id == a2;
		}
		CLib.pumpEvent(SAE_LEARN_KEY_SUCCESSED, handle, 0);
		CLib.pumpEvent(UE_INFO_MODIFY, handle, 0);
		return RS_OK;
	}
	/**
	 * Matches the TV or set-top box remote a1 of an air plug: 1210 tells that it goes on; when the
	 * plug sees that remote, the match goes on as rcMatchStep says. With no such remote, 1259 ends
	 * it with the IR signal not come (ClRcGetMatchStat).
	 */
	public static int ClRcStartMatch(int handle, byte a1, int a2) {
		int ret = ctrl("ClRcStartMatch", handle, a1, a2);
		DevInfo dev = devs.get(handle);
		PairRcInfo rcs = dev == null || dev.airPlug == null ? null : dev.airPlug.priv_rc;
		if (ret != RS_OK || rcs == null) {
			return ret;
		}
		boolean tv = rcs.tv_info != null && rcs.tv_info.d_id == a1;
		RcInfo rc = tv ? rcs.tv_info : rcs.stb_info;
		if (rc == null || rc.d_id != a1) {
			return ret;
		}
		RcMatchStat stat = new RcMatchStat();
		stat.rc_id = a1;
		stat.type = tv ? RcInfo.RC_TYPE_TV : RcInfo.RC_TYPE_STB;
		Integer code = remote(handle, tv ? "tv" : "stb");
		rcMatches.put(handle, stat);
		if (code == null) {
			stat.error = ERR_CM_WAIT_IR_SINGLE;
			CLib.pumpEvent(SAE_CODE_MATCH_FAILED, handle, 0);
			return ret;
		}
		CLib.pumpEvent(SAE_CODE_MATCH_DEV_RECV_CODE, handle, 0);
		stat.cur_step = 1;
		rcMatchStep(handle, rc, stat);
		return ret;
	}
	/**
	 * A match of remote rc after stat.cur_step keys of it: while the cloud still asks for a key of
	 * it (the model's "tv_keys" or "stb_keys" of the plug's remotes, in turn), that key is the
	 * recommended one and 1272 tells so; then the remote's code becomes its matched code, and 1213
	 * ends the match.
	 */
	private static void rcMatchStep(int handle, RcInfo rc, RcMatchStat stat) {
		String kind = stat.type == RcInfo.RC_TYPE_TV ? "tv" : "stb";
		JSONArray keys = remotes.get(handle).getJSONArray(kind + "_keys");
		stat.max_step = (byte) (keys == null ? 1 : keys.size() + 1);
		if (stat.cur_step < stat.max_step) {
			stat.recommon_key_id = keys.getByteValue(stat.cur_step - 1);
			CLib.pumpEvent(SAE_CODE_MATCH_NEXT_KEY, handle, 0);
			return;
		}
		rc.is_matched = true;
		rc.matched_ir_id = remote(handle, kind).shortValue();
		CLib.pumpEvent(SAE_CODE_MATCH_OK, handle, 0);
	}
	/** Goes on with the match of remote a1 of an air plug when a3 is the key the cloud asked for (rcMatchStep), the plug seeing that remote. */
	public static int ClRcStartNextMatch(int handle, byte a1, int a2, byte a3) {
		RcMatchStat stat = rcMatches.get(handle);
		RcInfo rc = rcInfo(handle, a1);
		if (rc == null || stat == null || stat.rc_id != a1 || stat.cur_step >= stat.max_step || stat.recommon_key_id != a3) {
			return record("ClRcStartNextMatch", RS_INVALID_PARAM, handle, a1, a2, a3);
		}
		int ret = ctrl("ClRcStartNextMatch", handle, a1, a2, a3);
		stat.cur_step++;
		rcMatchStep(handle, rc, stat);
		return ret;
	}
	public static int ClRcStopLearn(int handle, byte a1, byte a2) { return ctrl("ClRcStopLearn", handle, a1, a2); }
	public static int ClRcStopMatch(int handle, byte a1) { return ctrl("ClRcStopMatch", handle, a1); }
	public static int ClRefresh24HourLine(int handle, byte a1) { return ctrl("ClRefresh24HourLine", handle, a1); }
	public static int ClRefreshAirPlugTimer(int handle) { return ctrl("ClRefreshAirPlugTimer", handle); }
	public static int ClRefreshElecInfo(int handle) { return ctrl("ClRefreshElecInfo", handle); }
	public static int ClRefreshEquipmentStat(int handle) { return ctrl("ClRefreshEquipmentStat", handle); }
	public static int ClRefreshShareList(int handle) { return ctrl("ClRefreshShareList", handle); }
	public static int ClReqShareCode(int handle) { return ctrl("ClReqShareCode", handle); }
	public static int ClResetDevWifi(int handle, String a1, String a2) { return ctrl("ClResetDevWifi", handle, a1, a2); }
	public static int ClResetDevWifiRaw(int handle, byte[] a1, String a2) { return ctrl("ClResetDevWifiRaw", handle, a1, a2); }
	public static RfWukongPair ClRfAirGetPairStat(int handle) { RfWukongInfo wk = wukong(handle); return wk == null ? null : wk.match_stat; }
	/**
	 * Controls an RF air-con controller. Its pairing (a1 5) waits for the air conditioner's remote
	 * (1209); the code the cloud finds for its signal becomes the controller's IR code, as 1290
	 * (signal come), 1210 (cloud match), 1287 (code downloaded), 1288 (controller told) and 1213
	 * (paired) tell. With no such remote the wait times out: 1259, with error 4 (ClRfAirGetPairStat).
	 */
	public static int ClRfAirIrCtrl(int handle, byte a1, byte a2) {
		int ret = ctrl("ClRfAirIrCtrl", handle, a1, a2);
		RfWukongInfo wk = wukong(handle);
		if (ret != RS_OK || wk == null || a1 != RfWukongInfo.CT_WK_START_MATCH) {
			return ret;
		}
		Integer code = remote(handle, "ac");
		wk.match_stat = new RfWukongPair();
		CLib.pumpEvent(SAE_CODE_MATCH_DEV_READY_OK, handle, 0);
		if (code == null) {
			wk.match_stat.error = RfWukongPair.MS_WK_ERR_DEV_WAIT_IR_TIME_OUT;
			CLib.pumpEvent(SAE_CODE_MATCH_FAILED, handle, 0);
			return ret;
		}
		wk.match_stat.matched_id = code.shortValue();
		wk.stat.ir_id = code.shortValue();
		for (int event : new int[] {SAE_CODE_MATCH_START_RECV_IR_CODE, SAE_CODE_MATCH_DEV_RECV_CODE,
				SAE_CODE_MATCH_START_DOWNLOAD_CODE, SAE_CODE_MATCH_START_NOTIFY_DEV, SAE_CODE_MATCH_OK}) {
			CLib.pumpEvent(event, handle, 0);
		}
		return ret;
	}
	/** The state of the RF air-con controller with this handle, or null. */
	private static RfWukongInfo wukong(int handle) {
		load();
		Slave slave = slaves.get(handle);
		Object priv = slave == null || slave.rfdev == null ? null : slave.rfdev.dev_priv_data;
		return priv instanceof RfWukongInfo ? (RfWukongInfo) priv : null;
	}
	public static int ClRfCommSetShortcutOnoff(int handle, boolean a1, boolean a2, int a3) { return ctrl("ClRfCommSetShortcutOnoff", handle, a1, a2, a3); }
	public static int ClRfJqFlushCh2o(int handle) { return ctrl("ClRfJqFlushCh2o", handle); }
	public static int ClRfJqSetAlarmPeriod(int handle, short a1) { stateOf(handle, new RFCh2oStat()).period = a1; return ctrl("ClRfJqSetAlarmPeriod", handle, a1); }
	public static int ClRfJqSetThreshold(int handle, byte a1, short a2) { RFCh2oStat stat = stateOf(handle, new RFCh2oStat()); stat.std = a1; stat.thr_ch2o = a2; return ctrl("ClRfJqSetThreshold", handle, a1, a2); }
	/** Renames key a1 (counted from 1) of a wall switch; 7 and 4 tell that it has its new name. */
	public static int ClRfMlRename(int handle, byte a1, String a2) {
		load();
		Slave slave = slaves.get(handle);
		Object priv = slave == null || slave.rfdev == null ? null : slave.rfdev.dev_priv_data;
		RFSwitchName[] keys = priv instanceof RFSwitchStat ? ((RFSwitchStat) priv).keys : null;
		if (keys != null && a1 >= 1 && a1 <= keys.length) {
			keys[a1 - 1].name = a2;
		}
		return ctrl("ClRfMlRename", handle, a1, a2);
	}
	public static int ClRfSetAlarmClc(int handle) { return ctrl("ClRfSetAlarmClc", handle); }
	/**
	 * Pauses (a1 1) a detector's alarm for a2 seconds, or resumes it (0): it keeps whether it is
	 * paused, and the time the pause ends as its alarm_time.time[0].
	 */
	public static int ClRfSetAlarmTime(int handle, byte a1, int a2) {
		CommDetector cd = stateOf(handle, CommDetector.class);
		if (cd != null && cd.stat != null && a1 == 1) {
			cd.stat.is_pause_alarm = a2 != 0;
			alarmTimes(cd)[0] = a2 == 0 ? 0 : (int) (System.currentTimeMillis() / 1000) + a2;
		}
		return ctrl("ClRfSetAlarmTime", handle, a1, a2);
	}
	/** A detector's alarm_time.time (the pause's end as [0], the report period in seconds as [2]), made where the model gives none. */
	private static int[] alarmTimes(CommDetector cd) {
		if (cd.alarm_time == null) {
			cd.alarm_time = new CommDetectorAlarmTime();
		}
		if (cd.alarm_time.time == null || cd.alarm_time.time.length < 3) {
			cd.alarm_time.time = new int[3];
		}
		return cd.alarm_time.time;
	}
	public static int ClRfSetDefenseBatch(int handle, boolean a1) { return ctrl("ClRfSetDefenseBatch", handle, a1); }
	/** Deletes a timer from the CommTimer data of the slave, or of the device, with this handle. */
	public static int ClRfTimerDel(int handle, byte id, int devid) {
		CommTimerInfo info = commTimerInfo(handle);
		setCommTimers(info, dropTimer(commTimers(info), id));
		return ctrl("ClRfTimerDel", handle, id, devid);
	}
	public static int ClRfTimerRefresh(int handle) { return ctrl("ClRfTimerRefresh", handle); }
	/** Keeps a timer, added or changed, in the CommTimer data of the slave, or of the device, with this handle. */
	public static int ClRfTimerSet(int handle, CommTimer timer, int devid) {
		CommTimerInfo info = commTimerInfo(handle);
		setCommTimers(info, keepTimer(commTimers(info), timer, CommTimer.class));
		return ctrl("ClRfTimerSet", handle, timer, devid);
	}
	/** Sets how a sound-and-light alarm sounds: its mode and times. */
	public static int ClRfYlLightAlarmConfig(int handle, RfYlLightAlarmConfig a1) {
		RfYlLightInfo yl = stateOf(handle, RfYlLightInfo.class);
		if (yl != null && a1 != null) {
			yl.alarm_mode = a1.alarm_mode;
			yl.on_time = a1.on_time;
			yl.off_time = a1.off_time;
			yl.total_time = a1.total_time;
		}
		return ctrl("ClRfYlLightAlarmConfig", handle, a1);
	}
	public static int ClRfYlLightCtrl(int handle, byte a1, byte a2) { return ctrl("ClRfYlLightCtrl", handle, a1, a2); }
	/** Sets an air plug's LED mode, which it reports as air_led_smart_on_off. */
	public static int ClSaAirCtrlLedPower(int handle, int a1) {
		AirPlug ap = stateOf(handle, AirPlug.class);
		if (ap != null) {
			ap.air_led_smart_on_off = a1;
		}
		return ctrl("ClSaAirCtrlLedPower", handle, a1);
	}
	public static int ClSaAirCtrlMode(int handle, byte a1) { stateOf(handle, new AirPlug()).mode = a1; return ctrl("ClSaAirCtrlMode", handle, a1); }
	public static int ClSaAirCtrlPower(int handle, boolean a1) { stateOf(handle, new AirPlug()).onoff = a1; return ctrl("ClSaAirCtrlPower", handle, a1); }
	public static int ClSaAirCtrlTemp(int handle, byte a1) { stateOf(handle, new AirPlug()).temp = a1; return ctrl("ClSaAirCtrlTemp", handle, a1); }
	public static int ClSaAirCtrlWind(int handle, byte a1) { stateOf(handle, new AirPlug()).wind = a1; return ctrl("ClSaAirCtrlWind", handle, a1); }
	public static int ClSaAirCtrlWindDirect(int handle, byte a1) { stateOf(handle, new AirPlug()).wind_direct = a1; return ctrl("ClSaAirCtrlWindDirect", handle, a1); }
	public static int ClSaAirDelPeriodTimer(int handle, byte id) { AirPlug plug = timerPlug(handle); if (plug != null) { plug.period_timers = dropTimer(plug.period_timers, id); } return ctrl("ClSaAirDelPeriodTimer", handle, id); }
	public static int ClSaAirDeleteTimer(int handle, byte id) { AirPlug plug = timerPlug(handle); if (plug != null) { plug.timers = dropTimer(plug.timers, id); } return ctrl("ClSaAirDeleteTimer", handle, id); }
	public static int ClSaAirModifyPeriodTimer(int handle, AirplugPeriodTimer timer) { AirPlug plug = timerPlug(handle); if (plug != null) { plug.period_timers = keepTimer(plug.period_timers, timer, AirplugPeriodTimer.class); } return ctrl("ClSaAirModifyPeriodTimer", handle, timer); }
	public static int ClSaAirModifyTimer(int handle, AirplugTimer timer) { AirPlug plug = timerPlug(handle); if (plug != null) { plug.timers = keepTimer(plug.timers, timer, AirplugTimer.class); } return ctrl("ClSaAirModifyTimer", handle, timer); }
	/**
	 * Gives an air plug another of its matched codes (its code_infos): the code becomes the plug's
	 * current one, 1213 tells that and 4 that the plug changed; a code not among them fails (1259),
	 * no result found (ClGetCodeMatchState).
	 */
	public static int ClSaAirRestIrCodeId(int handle, int a1) {
		int ret = ctrl("ClSaAirRestIrCodeId", handle, a1);
		DevInfo dev = devs.get(handle);
		if (ret != RS_OK || dev == null || dev.airPlug == null) {
			return ret;
		}
		for (int i = 0; dev.airPlug.code_infos != null && i < dev.airPlug.code_infos.length; i++) {
			if (dev.airPlug.code_infos[i].c_id == a1) {
				dev.airPlug.current_code_id = a1;
				CLib.pumpEvent(SAE_CODE_MATCH_OK, handle, 0);
				CLib.pumpEvent(UE_INFO_MODIFY, handle, 0);
				return ret;
			}
		}
		CodeMatchState state = new CodeMatchState();
		state.error = ERR_CM_NO_RESULT;
		codeMatches.put(handle, state);
		CLib.pumpEvent(SAE_CODE_MATCH_FAILED, handle, 0);
		return ret;
	}
	/** Sets an air plug's LED colours while on and off. */
	public static int ClSaAirSetLedColor(int handle, int a1, int a2) {
		AirPlug ap = stateOf(handle, AirPlug.class);
		if (ap != null) {
			ap.led_color_on = a1;
			ap.led_color_off = a2;
		}
		return ctrl("ClSaAirSetLedColor", handle, a1, a2);
	}
	public static int ClSaAirSetNormalPrice(int handle, int a1) { return ctrl("ClSaAirSetNormalPrice", handle, a1); }
	public static int ClSaAirSetPeakPrice(int handle, int a1) { return ctrl("ClSaAirSetPeakPrice", handle, a1); }
	public static int ClSaAirSetPeakTime(int handle, short a1, short a2) { elecStat(handle).peak_time = period(a1, a2); return ctrl("ClSaAirSetPeakTime", handle, a1, a2); }

	/**
	 * The electricity statistics of the device with this handle (its air plug's, its socket's or its
	 * common ones), whose peak and valley periods their setters change before it reports them (4);
	 * for any other handle a spare, so that the call changes nothing.
	 */
	private static ElecStatInfo elecStat(int handle) {
		load();
		DevInfo dev = devs.get(handle);
		AirPlug ap = timerPlug(handle);
		ElecStatInfo st = ap != null ? ap.elec_stat_info : dev != null && dev.com_udp_info != null ? dev.com_udp_info.elec_stat_info : null;
		return st == null ? new ElecStatInfo() : st;
	}

	/** The period of the day that starts at minute begin and lasts last minutes. */
	private static PeakTime period(short begin, short last) {
		PeakTime p = new PeakTime();
		p.begin_minute = begin;
		p.last_minute = last;
		return p;
	}
	public static int ClSaAirSetSmartOnDetail(int handle, AirPlugSmartOn a1) { stateOf(handle, new AirPlug()).smart_on_info = a1; return ctrl("ClSaAirSetSmartOnDetail", handle, a1); }
	public static int ClSaAirSetSmartPowerOFF(int handle, boolean a1) { stateOf(handle, new AirPlug()).smart_off_enable = a1; return ctrl("ClSaAirSetSmartPowerOFF", handle, a1); }
	public static int ClSaAirSetSmartPowerOFFDetail(int handle, AirPlugSmartOff a1) { stateOf(handle, new AirPlug()).smart_off_info = a1; return ctrl("ClSaAirSetSmartPowerOFFDetail", handle, a1); }
	public static int ClSaAirSetSmartPowerON(int handle, boolean a1) { stateOf(handle, new AirPlug()).smart_on_enable = a1; return ctrl("ClSaAirSetSmartPowerON", handle, a1); }
	public static int ClSaAirSetSmartSleep(int handle, boolean a1) { stateOf(handle, new AirPlug()).smart_sleep_enable = a1; return ctrl("ClSaAirSetSmartSleep", handle, a1); }
	public static int ClSaAirSetSmartSleepDetail(int handle, AirPlugSmartSleep a1) { stateOf(handle, new AirPlug()).smart_sleep_info = a1; return ctrl("ClSaAirSetSmartSleepDetail", handle, a1); }
	public static int ClSaAirSetValleyPrice(int handle, int a1) { return ctrl("ClSaAirSetValleyPrice", handle, a1); }
	public static int ClSaAirSetValleyTime(int handle, short a1, short a2) { elecStat(handle).valley_time = period(a1, a2); return ctrl("ClSaAirSetValleyTime", handle, a1, a2); }
	/**
	 * Asks for the device's history records index..index+count-1: the model's records in that range
	 * become its dev_history items, and 1242 tells that they are there; an RF slave's become its
	 * rfdev.chi items, and 1286 tells that.
	 */
	public static int ClSaPublicHistoryQuery(int handle, int index, int count) {
		int ret = query("ClSaPublicHistoryQuery", handle, index, count);
		if (rfHistories.containsKey(handle)) {
			ArrayList<RfCommHistoryItem> found = new ArrayList<RfCommHistoryItem>();
			for (RfCommHistoryItem h : rfHistories.get(handle)) {
				if (h.index >= index && h.index < index + count) {
					found.add(h);
				}
			}
			RfCommHistoryInfo chi = slaves.get(handle).rfdev.chi;
			chi.index = (short) index;
			chi.items = found.toArray(new RfCommHistoryItem[found.size()]);
			CLib.pumpEvent(SAE_RF_DEV_COMM_HISTORY_ITEM, handle, 0);
			return ret;
		}
		CommDevHisItem[] all = histories.get(handle);
		CommUdpInfo udp = devs.get(handle) == null ? null : devs.get(handle).com_udp_info;
		if (all == null || udp == null || udp.dev_history == null) {
			return ret;
		}
		ArrayList<CommDevHistoryItem> items = new ArrayList<CommDevHistoryItem>();
		for (CommDevHisItem h : all) {
			if (h.index >= index && h.index < index + count) {
				CommDevHistoryItem item = new CommDevHistoryItem();
				item.u = h;
				items.add(item);
			}
		}
		udp.dev_history.index = index;
		udp.dev_history.items = items.toArray(new CommDevHistoryItem[items.size()]);
		CLib.pumpEvent(SAE_COMM_HISTORY_ITEMS, handle, 0);
		return ret;
	}
	public static int ClSaSetAirMsgConfig(int handle, AirPlugMsgConfig a1) { stateOf(handle, new AirPlug()).msg_config = a1; return ctrl("ClSaSetAirMsgConfig", handle, a1); }
	public static int ClSaSetChildLockStat(int handle, byte a1) { stateOf(handle, new AirPlug()).child_lock_value = a1; return ctrl("ClSaSetChildLockStat", handle, a1); }
	public static int ClSaSetFanSpeedOpposite(int handle, boolean a1) {
		AirPlug plug = stateOf(handle, new AirPlug());
		if (plug.ajust_info != null) {
			plug.ajust_info.is_fan_speed_opposite = a1;
		}
		return ctrl("ClSaSetFanSpeedOpposite", handle, a1);
	}
	/**
	 * Tells an air plug whether its air conditioner's fan is on, where one code switches it on and
	 * off alike: the plug holds it as its wind direction, on the automatic one (0) while on, and
	 * off on the one it was set to, else the first (1), as the panel's direction key switches them.
	 */
	public static int ClSaSetFanStat(int handle, byte a1) { AirPlug ap = stateOf(handle, new AirPlug()); ap.wind_direct = a1 != 0 ? 0 : Math.max(ap.wind_direct, 1); return ctrl("ClSaSetFanStat", handle, a1); }
	public static int ClSbtAdjustScmTime(int handle, SbtAdjust a1) { return ctrl("ClSbtAdjustScmTime", handle, a1); }
	public static int ClSbtCtrlStat(int handle, SbtCtrlWork a1) { return ctrl("ClSbtCtrlStat", handle, a1); }
	public static int ClSbtSetParam(int handle, SbtParam a1) { return ctrl("ClSbtSetParam", handle, a1); }
	public static int ClSbtSetSmartMode(int handle, boolean a1) { return ctrl("ClSbtSetSmartMode", handle, a1); }
	public static int ClSbtSetSmartSetting(int handle, SbtSmartInfo a1) { return ctrl("ClSbtSetSmartSetting", handle, a1); }
	/** Deletes the scene with this handle from its device; 801 tells that the list changed, 804 that it is gone. */
	public static int ClSceneDel(int a0) {
		DevInfo dev = sceneOwner(a0);
		for (int i = 0; dev != null && i < dev.scenes.length; i++) {
			if (dev.scenes[i].scene_handle == a0) {
				dev.scenes = without(dev.scenes, i);
				break;
			}
		}
		return sceneDone("ClSceneDel", dev, SCE_DEL_OK, a0);
	}

	/** The device that holds the scene with this handle, or null. */
	private static DevInfo sceneOwner(int sceneHandle) {
		load();
		for (DevInfo dev : devs.values()) {
			for (int i = 0; dev.scenes != null && i < dev.scenes.length; i++) {
				if (dev.scenes[i].scene_handle == sceneHandle) {
					return dev;
				}
			}
		}
		return null;
	}

	/** The answer of dev to a call that changed one of its scenes: 801, its list changed, then event; no dev, the call fails. */
	private static int sceneDone(String name, DevInfo dev, int event, Object... args) {
		if (dev == null) {
			return record(name, RS_INVALID_PARAM, args);
		}
		record(name, RS_OK, args);
		CLib.pumpEvent(SCE_LIST_CHANGED, dev.handle, 0);
		CLib.pumpEvent(event, dev.handle, 0);
		return RS_OK;
	}
	/** Runs the scene with this handle: it is its device's last run scene then (801), and 808 tells that it ran. */
	public static int ClSceneExec(int a0) {
		DevInfo dev = sceneOwner(a0);
		for (int i = 0; dev != null && i < dev.scenes.length; i++) {
			dev.scenes[i].last_executed = dev.scenes[i].scene_handle == a0;
		}
		return sceneDone("ClSceneExec", dev, SCE_EXEC_OK, a0);
	}
	/** Gives the scene with this handle its new name, icon and events; 801 tells that the list changed, 806 that it is done. */
	public static int ClSceneModify(int a0, String a1, int a2, int a3, SceneEven[] a4) {
		DevInfo dev = sceneOwner(a0);
		for (int i = 0; dev != null && i < dev.scenes.length; i++) {
			if (dev.scenes[i].scene_handle == a0) {
				dev.scenes[i].scene_name = a1;
				dev.scenes[i].img_resv = a2;
				dev.scenes[i].event_count = a3;
				dev.scenes[i].events = a4;
			}
		}
		return sceneDone("ClSceneModify", dev, SCE_MOD_OK, a0, a1, a2, a3, a4);
	}
	/** Names key a1 (from 1) of a scene panel. */
	public static int ClScenePanelSetKey(int handle, byte a1, String a2) {
		ScenePanel sp = stateOf(handle, ScenePanel.class);
		if (sp != null && sp.keys != null && a1 >= 1 && a1 <= sp.keys.length) {
			sp.keys[a1 - 1].name = a2;
			sp.keys[a1 - 1].valid = true;
		}
		return ctrl("ClScenePanelSetKey", handle, a1, a2);
	}
	public static int ClScenePanelSetLoss(int handle, int a1) { stateOf(handle, new ScenePanel()).is_loss = a1 != 0; return ctrl("ClScenePanelSetLoss", handle, a1); }
	/** Adds a timer to the scene with this handle, under the next free id; the scene's device reports the change (4). */
	public static int ClSceneTimerAdd(Timer timer, int sceneHandle) {
		return sceneTimer(sceneHandle, timer, 0, UE_INFO_MODIFY, "ClSceneTimerAdd", timer, sceneHandle);
	}

	/**
	 * Keeps a timer (added or changed) in the scene with this handle, or, keep null, drops the one
	 * with id dropId; the scene's device reports it with event. An unknown scene fails.
	 */
	private static int sceneTimer(int sceneHandle, Timer keep, int dropId, int event, String name, Object... args) {
		load();
		for (DevInfo dev : devs.values()) {
			for (int i = 0; dev.scenes != null && i < dev.scenes.length; i++) {
				Scene scene = dev.scenes[i];
				if (scene.scene_handle == sceneHandle) {
					scene.timer = keep != null ? keepTimer(scene.timer, keep, Timer.class) : dropTimer(scene.timer, dropId);
					record(name, RS_OK, args);
					CLib.pumpEvent(event, dev.handle, 0);
					return RS_OK;
				}
			}
		}
		return record(name, RS_INVALID_PARAM, args);
	}

	/** Deletes the timer with this id from the scene; its timer list hears it (814). */
	public static int ClSceneTimerDel(int sceneHandle, int id) { return sceneTimer(sceneHandle, null, id, SE_TIMER_DEL_OK, "ClSceneTimerDel", sceneHandle, id); }
	/** Changes a timer of the scene (kept by its id); its timer list hears it (812). */
	public static int ClSceneTimerModify(Timer timer, int sceneHandle) { return sceneTimer(sceneHandle, timer, 0, SE_TIMER_MODIFY_OK, "ClSceneTimerModify", timer, sceneHandle); }
	public static int ClSendDevelopPkt(int handle, long a1, byte[] a2) { return ctrl("ClSendDevelopPkt", handle, a1, a2); }
	public static int ClSetAirCleanerAnion(int handle, boolean a1) { airCleaner(handle).anion = a1; return ctrl("ClSetAirCleanerAnion", handle, a1); }
	public static int ClSetAirCleanerOnOff(int handle, boolean a1) { airCleaner(handle).onoff = a1; return ctrl("ClSetAirCleanerOnOff", handle, a1); }
	public static int ClSetAirCleanerSpeed(int handle, int a1) { airCleaner(handle).speed = a1; return ctrl("ClSetAirCleanerSpeed", handle, a1); }
	public static int ClSetAirCleanerTimer(int handle, int a1) { airCleaner(handle).timer = a1; return ctrl("ClSetAirCleanerTimer", handle, a1); }
	public static int ClSetAirCleanerUltra(int handle, boolean a1) { airCleaner(handle).ultra = a1; return ctrl("ClSetAirCleanerUltra", handle, a1); }

	/** The state of the air purifier with this handle, which its setters change before it reports it (4); for any other handle a spare. */
	private static IaAirCleaner airCleaner(int handle) {
		load();
		return devs.containsKey(handle) && devs.get(handle).aircleaner != null ? devs.get(handle).aircleaner : new IaAirCleaner();
	}

	public static int ClSetAirHeaterGear(int handle, int a1) { airHeater(handle).gear = a1; return ctrl("ClSetAirHeaterGear", handle, a1); }
	public static int ClSetAirHeaterMode(int handle, int a1) { airHeater(handle).mode = a1; return ctrl("ClSetAirHeaterMode", handle, a1); }
	public static int ClSetAirHeaterOnOff(int handle, boolean a1) { airHeater(handle).onoff = a1; return ctrl("ClSetAirHeaterOnOff", handle, a1); }
	public static int ClSetAirHeaterTime(int handle, int a1) { airHeater(handle).time = a1; return ctrl("ClSetAirHeaterTime", handle, a1); }

	/** The state of the air heater with this handle, which its setters change before it reports it (4); for any other handle a spare. */
	private static IaAirHeater airHeater(int handle) {
		load();
		return devs.containsKey(handle) && devs.get(handle).airHeater != null ? devs.get(handle).airHeater : new IaAirHeater();
	}

	public static int ClSetApConfig(int handle, CommApConfig a1) { return ctrl("ClSetApConfig", handle, a1); }
	public static int ClSetDbDimmingValue(int handle, int a1) { stateOf(handle, new Equipment()).db_dimming_lamp_value = a1; return ctrl("ClSetDbDimmingValue", handle, a1); }
	public static int ClSetDevRestoreFactory(int handle) { return ctrl("ClSetDevRestoreFactory", handle); }
	public static int ClSetDevUpdate(int handle) { return ctrl("ClSetDevUpdate", handle); }
	public static int ClSetDhcpServerConfig(int handle, CommDhcpConfig a1) { return ctrl("ClSetDhcpServerConfig", handle, a1); }
	public static int ClSetIaAirHeaterYcytGear(int handle, int a1) { airHeaterYcyt(handle).gear = a1; return ctrl("ClSetIaAirHeaterYcytGear", handle, a1); }
	public static int ClSetIaAirHeaterYcytMode(int handle, int a1) { airHeaterYcyt(handle).mode = a1; return ctrl("ClSetIaAirHeaterYcytMode", handle, a1); }
	public static int ClSetIaAirHeaterYcytOnoff(int handle, boolean a1) { airHeaterYcyt(handle).onoff = a1; return ctrl("ClSetIaAirHeaterYcytOnoff", handle, a1); }
	public static int ClSetIaAirHeaterYcytTemp(int handle, int a1) { airHeaterYcyt(handle).set_temp = a1; return ctrl("ClSetIaAirHeaterYcytTemp", handle, a1); }
	public static int ClSetIaAirHeaterYcytTimer(int handle, int a1) { airHeaterYcyt(handle).time = a1; return ctrl("ClSetIaAirHeaterYcytTimer", handle, a1); }
	public static int ClSetIaAirHeaterYcytTimerOn(int handle, int a1) { airHeaterYcyt(handle).time_on = a1; return ctrl("ClSetIaAirHeaterYcytTimerOn", handle, a1); }
	public static int ClSetIaAircondition(int handle, boolean a1, int a2, int a3) { IaAircondition ac = aircondition(handle); ac.onoff = a1; ac.mode = a2; ac.temp = a3; return ctrl("ClSetIaAircondition", handle, a1, a2, a3); }
	public static int ClSetIaAirconditionTimer(int handle, int a1) { aircondition(handle).timer = a1; return ctrl("ClSetIaAirconditionTimer", handle, a1); }
	public static int ClSetIaBathHeaterAnion(int handle, boolean a1) { bathHeaterAupu(handle).anion = a1; return ctrl("ClSetIaBathHeaterAnion", handle, a1); }
	public static int ClSetIaBathHeaterBreath(int handle, boolean a1) { IaBathHeaterAupu bh = bathHeaterAupu(handle); bh.ventilat = a1; bh.onoff |= a1; return ctrl("ClSetIaBathHeaterBreath", handle, a1); }
	public static int ClSetIaBathHeaterDry(int handle, boolean a1) { bathHeaterAupu(handle).dry = a1; return ctrl("ClSetIaBathHeaterDry", handle, a1); }
	public static int ClSetIaBathHeaterLight(int handle, boolean a1) { IaBathHeaterAupu bh = bathHeaterAupu(handle); bh.light = a1; bh.onoff |= a1; return ctrl("ClSetIaBathHeaterLight", handle, a1); }
	public static int ClSetIaBathHeaterTimer(int handle, int a1) { bathHeaterAupu(handle).timer = a1; return ctrl("ClSetIaBathHeaterTimer", handle, a1); }
	public static int ClSetIaBathHeaterTronic(int handle, int a1) { IaBathHeaterAupu bh = bathHeaterAupu(handle); bh.wind = a1; bh.onoff |= a1 != 0; return ctrl("ClSetIaBathHeaterTronic", handle, a1); }
	/** Switches the bath heater on, or off with all it runs (light, ventilation, wind, anion, drying). */
	public static int ClSetIaBathHeaterWork(int handle, boolean a1) {
		IaBathHeaterAupu bh = bathHeaterAupu(handle);
		bh.onoff = a1;
		if (!a1) {
			bh.light = bh.ventilat = bh.anion = bh.dry = false;
			bh.wind = 0;
		}
		return ctrl("ClSetIaBathHeaterWork", handle, a1);
	}
	public static int ClSetIaEleFanGear(int handle, int a1) { eletricFan(handle).gear = a1; return ctrl("ClSetIaEleFanGear", handle, a1); }
	public static int ClSetIaEleFanShark(int handle, boolean a1) { eletricFan(handle).shake = a1; return ctrl("ClSetIaEleFanShark", handle, a1); }
	public static int ClSetIaEleFanTimer(int handle, int a1) { eletricFan(handle).timer = a1; return ctrl("ClSetIaEleFanTimer", handle, a1); }
	public static int ClSetIaEleFanWork(int handle, boolean a1) { eletricFan(handle).work = a1; return ctrl("ClSetIaEleFanWork", handle, a1); }
	public static int ClSetNettype(int a0, String a1) { return config("ClSetNettype", a0, a1); }
	public static int ClSetPhoneBackground(boolean a0) { return config("ClSetPhoneBackground", a0); }
	public static int ClSetRelayOnoff(int handle, boolean a1) { return ctrl("ClSetRelayOnoff", handle, a1); }
	public static int ClSetSSIDAndPSD(int handle, String a1, String a2) { return ctrl("ClSetSSIDAndPSD", handle, a1, a2); }
	public static int ClSetSupportDevType(boolean a0, ArrayList<Integer> a1, ArrayList<ArrayList<Integer>> a2) { return config("ClSetSupportDevType", a0, a1, a2); }
	public static int ClSetWanConfig(int handle, WanRequestConfig a1) { return ctrl("ClSetWanConfig", handle, a1); }
	public static int ClSetWaterHeaterA9Mode(int handle, int a1) { waterHeaterA9(handle).mode = a1; return ctrl("ClSetWaterHeaterA9Mode", handle, a1); }
	public static int ClSetWaterheaterA9ClearCnt(int handle) { waterHeaterA9(handle).count = 0; return ctrl("ClSetWaterheaterA9ClearCnt", handle); }
	public static int ClSetWaterheaterA9Mode(int handle, int a1) { waterHeaterA9(handle).mode = a1; return ctrl("ClSetWaterheaterA9Mode", handle, a1); }
	public static int ClSetWaterheaterA9Temp(int handle, int a1) { waterHeaterA9(handle).temp_set = a1; return ctrl("ClSetWaterheaterA9Temp", handle, a1); }
	public static int ClSetWaterheaterA9Temper(int handle, int a1) { waterHeaterA9(handle).temp_set = a1; return ctrl("ClSetWaterheaterA9Temper", handle, a1); }
	public static int ClSetWaterheaterCapactity(int handle, int a1) { waterHeater(handle).capactity = a1; return ctrl("ClSetWaterheaterCapactity", handle, a1); }
	public static int ClSetWaterheaterTemp(int handle, int a1) { waterHeater(handle).temp_set = a1; return ctrl("ClSetWaterheaterTemp", handle, a1); }
	public static int ClSetWaterheaterTimer(int handle, int a1) { waterHeater(handle).timer = a1; return ctrl("ClSetWaterheaterTimer", handle, a1); }
	public static int ClSetWaterheaterWork(int handle, boolean a1) { waterHeater(handle).work = a1; return ctrl("ClSetWaterheaterWork", handle, a1); }

	/*
	 * The state of the household appliance with this handle, which its setters change before the
	 * device reports it (4); for any other handle a spare, so that the call changes nothing.
	 */
	private static IaAircondition aircondition(int handle) {
		load();
		return devs.containsKey(handle) && devs.get(handle).aircondition != null ? devs.get(handle).aircondition : new IaAircondition();
	}

	private static IaAirHeaterYcyt airHeaterYcyt(int handle) {
		load();
		return devs.containsKey(handle) && devs.get(handle).airHeaterYcyt != null ? devs.get(handle).airHeaterYcyt : new IaAirHeaterYcyt();
	}

	private static IaBathHeaterAupu bathHeaterAupu(int handle) {
		load();
		return devs.containsKey(handle) && devs.get(handle).bathHeaterAupu != null ? devs.get(handle).bathHeaterAupu : new IaBathHeaterAupu();
	}

	private static IaElectricfan eletricFan(int handle) {
		load();
		return devs.containsKey(handle) && devs.get(handle).eletricFan != null ? devs.get(handle).eletricFan : new IaElectricfan();
	}

	private static IaWaterHeater waterHeater(int handle) {
		load();
		return devs.containsKey(handle) && devs.get(handle).waterHeater != null ? devs.get(handle).waterHeater : new IaWaterHeater();
	}

	private static IaWaterHeaterA9 waterHeaterA9(int handle) {
		load();
		return devs.containsKey(handle) && devs.get(handle).waterHeaterA9 != null ? devs.get(handle).waterHeaterA9 : new IaWaterHeaterA9();
	}

	/** Renames a slave (a sub-device, a camera); 31 tells that it has its new name. */
	public static int ClSlaveModifyName(int handle, String a1) {
		Slave slave = stateOf(handle, Slave.class);
		int ret = ctrl("ClSlaveModifyName", handle, a1);
		if (slave != null) {
			slave.name = a1;
			CLib.pumpEvent(UE_SLAVE_MODIFY_NAME_OK, handle, 0);
		}
		return ret;
	}
	public static int ClSlaveReboot(int handle) { return ctrl("ClSlaveReboot", handle); }
	public static int ClSmartMbroadcastConfigStartHotspot(String a0, String a1) { return smartConfig("ClSmartMbroadcastConfigStartHotspot", a0, a1); }
	/**
	 * Matches an air plug to its air conditioner, through the cloud or (a1) through the whole code
	 * library: 1209 (cloud) or 1210 (library) tells that it goes on; the code of the air
	 * conditioner's remote becomes the plug's code, flagged 1 when that code switches on and off
	 * alike (the plug's ajust_info), and 1213 ends the match. With no such remote, 1259 ends it
	 * with the IR signal not come (ClGetCodeMatchState).
	 */
	public static int ClStartCodeMatch(int handle, boolean a1, int a2) {
		int ret = ctrl("ClStartCodeMatch", handle, a1, a2);
		DevInfo dev = devs.get(handle);
		if (ret != RS_OK || dev == null || dev.airPlug == null) {
			return ret;
		}
		CodeMatchState state = new CodeMatchState();
		Integer code = remote(handle, "ac");
		codeMatches.put(handle, state);
		if (code == null) {
			state.error = ERR_CM_WAIT_IR_SINGLE;
			CLib.pumpEvent(SAE_CODE_MATCH_FAILED, handle, 0);
			return ret;
		}
		dev.airPlug.current_code_id = code;
		state.flag = dev.airPlug.ajust_info != null && dev.airPlug.ajust_info.is_same_onoff_code ? 1 : 0;
		CLib.pumpEvent(a1 ? SAE_CODE_MATCH_DEV_RECV_CODE : SAE_CODE_MATCH_DEV_READY_OK, handle, 0);
		CLib.pumpEvent(SAE_CODE_MATCH_OK, handle, 0);
		return ret;
	}
	public static int ClStartConnectAppServer() { return config("ClStartConnectAppServer"); }
	public static int ClStartProbeDevices() { return config("ClStartProbeDevices"); }
	public static int ClStartSmartConfig(String a0, String a1) { return smartConfig("ClStartSmartConfig", a0, a1); }
	public static int ClStartSmartConfigByAirKiss(String a0, String a1, byte a2, byte a3, byte a4, byte a5) { return smartConfig("ClStartSmartConfigByAirKiss", a0, a1, a2, a3, a4, a5); }
	public static int ClStartSmartMboardcastConfig(String a0, String a1) { return smartConfig("ClStartSmartMboardcastConfig", a0, a1); }
	public static int ClStartSmartPhoneWlanConfig(String a0, String a1, int a2) { return smartConfig("ClStartSmartPhoneWlanConfig", a0, a1, a2); }
	public static int ClStartSmartSocketConfig(String a0, String a1) { return smartConfig("ClStartSmartSocketConfig", a0, a1); }
	public static int ClStopCodeMatch(int handle) { return ctrl("ClStopCodeMatch", handle); }
	public static int ClStopProbeDevices() { return config("ClStopProbeDevices"); }
	public static int ClStopSmartConfig() { return config("ClStopSmartConfig"); }
	public static int ClTbBindDevBarCode(int handle, String a1) { return ctrl("ClTbBindDevBarCode", handle, a1); }
	public static int ClTbCtrlStat(int handle, HtchpUserConfig a1) { return ctrl("ClTbCtrlStat", handle, a1); }
	public static int ClTbWorkConfig(int handle, HtcHp.WorkConfig a1) { return ctrl("ClTbWorkConfig", handle, a1); }
	public static int ClTelinCtrlAutoSync(int handle, boolean a1) { return ctrl("ClTelinCtrlAutoSync", handle, a1); }
	public static int ClTelinCtrlEco(int handle, boolean a1) { return ctrl("ClTelinCtrlEco", handle, a1); }
	public static int ClTelinCtrlFanSpeed(int handle, byte a1) { return ctrl("ClTelinCtrlFanSpeed", handle, a1); }
	public static int ClTelinCtrlLearn(int handle, boolean a1) { return ctrl("ClTelinCtrlLearn", handle, a1); }
	public static int ClTelinCtrlMode(int handle, byte a1) { return ctrl("ClTelinCtrlMode", handle, a1); }
	public static int ClTelinCtrlOff(int handle, boolean a1) { return ctrl("ClTelinCtrlOff", handle, a1); }
	public static int ClTelinCtrlRefreshDevTime(int handle) { return ctrl("ClTelinCtrlRefreshDevTime", handle); }
	public static int ClTelinCtrlSync(int handle) { return ctrl("ClTelinCtrlSync", handle); }
	public static int ClTelinCtrlTemp(int handle, byte a1) { return ctrl("ClTelinCtrlTemp", handle, a1); }
	public static int ClTelinSettingTimer(int handle, TelinTimerItem[] a1) { return ctrl("ClTelinSettingTimer", handle, a1); }

	/** Adds an area to the device with this handle; returns the new area's handle (the call's error for an unknown device). */
	public static int ClUDISpecialAreaAdd(int handle, int a1, String name, byte img, byte count, int[] items) {
		DevInfo dev = devs.get(handle);
		if (dev != null) {
			Area area = new Area();
			area.area_handle = ++lastAdded;
			area.area_name = name;
			area.img_resv = img;
			area.item_count = count;
			area.items = items == null ? new int[0] : items;
			dev.areas = append(dev.areas, area);
		}
		int ret = ctrl("ClUDISpecialAreaAdd", handle, a1, name, img, count, items);
		return dev == null ? ret : lastAdded;
	}

	/** Adds an appliance to the device of the slave with this handle, after its other objects; returns its handle. */
	public static int ClUDISpecialEqAdd(int handle, EquipmentAddInfo info) {
		Slave slave = slaves.get(handle);
		if (slave != null) {
			Equipment eq = new Equipment();
			eq.name = info.name;
			eq.dev_type = info.dev_type;
			eq.area_handle = info.area_handle;
			eq.group_num = info.group_num;
			eq.is_more_ctrl = info.is_more_ctrl;
			if (eq.isAlarmEq()) {
				// an alarm sensor comes with its alarm settings, empty and off, its code not learned yet
				eq.alarm_info = new AlarmInfo();
				eq.alarm_info.alarm_msg = "";
				eq.alarm_info.phone_list = new String[0];
				eq.alarm_info.soundline = new int[0];
			}
			addEquipment(slave.dev_info, eq);
		}
		int ret = ctrl("ClUDISpecialEqAdd", handle, info);
		return slave == null ? ret : lastAdded;
	}

	/** Adds a scene to the device with this handle; returns the new scene's handle. */
	public static int ClUDISpecialSceneAdd3(int handle, int a1, String name, int img, int count, SceneEven[] events) {
		DevInfo dev = devs.get(handle);
		if (dev != null) {
			Scene scene = new Scene();
			scene.scene_handle = ++lastAdded;
			scene.scene_name = name;
			scene.img_resv = img;
			scene.event_count = count;
			scene.events = events;
			dev.scenes = append(dev.scenes, scene);
		}
		int ret = ctrl("ClUDISpecialSceneAdd3", handle, a1, name, img, count, events);
		return dev == null ? ret : lastAdded;
	}

	/** Puts an appliance of dev after its other objects, with a new handle that later controls are accepted for. */
	private static void addEquipment(DevInfo dev, Equipment eq) {
		eq.handle = ++lastAdded;
		eq.dev_info = dev;
		if (dev.num_equipment == 0) {
			dev.idx_equipment = dev.num_objs;
		}
		dev.objs = append(dev.objs, eq);
		dev.num_objs++;
		dev.num_equipment++;
		eqs.put(eq.handle, eq);
	}

	/** list with item added at its end; a missing list counts as empty. */
	private static <T> T[] append(T[] list, T item) {
		T[] longer = Arrays.copyOf(list == null ? (T[]) java.lang.reflect.Array.newInstance(item.getClass(), 0) : list, list == null ? 1 : list.length + 1);
		longer[longer.length - 1] = item;
		return longer;
	}

	public static SoftNewestVersionInfo ClUpdateGetNewestVersion() { return null; }
	public static int ClUserApnsConfig(int handle, ApnsConfig a1) { return ctrl("ClUserApnsConfig", handle, a1); }
	/** Lets phones in without asking the owner, or not; the device's bound-phone list keeps it. */
	public static int ClUserBindPhoneAllowNormal(int handle, boolean a1) {
		BindPhone bound = ClUserGetBindPhoneList(handle);
		if (bound != null) {
			bound.allow_normal = a1;
		}
		return ctrl("ClUserBindPhoneAllowNormal", handle, a1);
	}
	/** Asks the device for its bound phones; 21 tells that the list is there (ClUserGetBindPhoneList). */
	public static int ClUserBindPhoneQuery(int handle) {
		int ret = query("ClUserBindPhoneQuery", handle);
		if (ret == RS_OK) {
			CLib.pumpEvent(UE_BIND_PHONE_LIST, handle, 0);
		}
		return ret;
	}
	public static int ClUserDelDev(int handle) { return ctrl("ClUserDelDev", handle); }
	/** The phones bound to the device and whether it lets phones in without asking; none at first, null for an unknown handle. */
	public static BindPhone ClUserGetBindPhoneList(int handle) {
		load();
		if (!devs.containsKey(handle) && !sessions.containsKey(handle)) {
			return null;
		}
		if (!boundPhones.containsKey(handle)) {
			boundPhones.put(handle, new BindPhone());
			boundPhones.get(handle).items = new BindPhoneItem[0];
		}
		return boundPhones.get(handle);
	}
	public static int ClUserModifyLogin(int handle, String a1, int a2) { return ctrl("ClUserModifyLogin", handle, a1, a2); }
	/** Gives the device with this handle a new nickname, which its rows then show. */
	public static int ClUserModifyNickname(int handle, String name) {
		load();
		DevInfo dev = devs.get(handle);
		if (dev != null && name != null) {
			dev.nickname = name;
		}
		return ctrl("ClUserModifyNickname", handle, name);
	}
	/** Gives the device with this handle, and its own session, a new password, the one its next login checks. */
	public static int ClUserModifyPassword(int handle, String passwd) {
		load();
		DevInfo dev = devs.get(handle);
		if (dev != null && passwd != null) {
			dev.password = passwd;
			if (sessions.containsKey(handle)) {
				sessions.get(handle).password = passwd;
			}
		}
		return ctrl("ClUserModifyPassword", handle, passwd);
	}
	public static int ClUserScanDbRfEquipment(int handle) { return ctrl("ClUserScanDbRfEquipment", handle); }
	public static int ClUserSetClick(int a0, DevInfo a1, boolean a2) { return config("ClUserSetClick", a0, a1, a2); }
	public static int ClVideoFlip(int handle) { return ctrl("ClVideoFlip", handle); }
	public static VideoInfo ClVideoGetInfo(int handle, int a1) { load(); return videos.get(handle); }
	/** A frame of a camera of the model: a small solid grey JPEG; null for any other handle. */
	public static byte[] ClVideoGetPicture(int handle) {
		if (!videos.containsKey(handle)) {
			return null;
		}
		return frame();
	}

	private static byte[] frame() {
		Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.RGB_565);
		frame.eraseColor(Color.GRAY);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}
	public static VideoStat ClVideoGetStat(int handle) { load(); return videoStats.get(handle); }
	public static int ClVideoPtzRoll(int handle, int a1, int a2) { return ctrl("ClVideoPtzRoll", handle, a1, a2); }
	public static int ClVideoPtzRollStart(int handle, int a1, int a2) { return ctrl("ClVideoPtzRollStart", handle, a1, a2); }
	public static int ClVideoPtzRollStop(int handle) { return ctrl("ClVideoPtzRollStop", handle); }
	/** Adds a record timer to the camera, under the next free id; its timer list hears it (205). */
	public static int ClVideoRecTimerAdd(int handle, VrtItem timer, int zone) { return keepRecTimer("ClVideoRecTimerAdd", handle, timer, zone); }

	/** Keeps a camera's record timer, added (a new id) or changed; its timer list hears it (205). */
	private static int keepRecTimer(String name, int handle, VrtItem timer, int zone) {
		load();
		if (videos.containsKey(handle)) {
			videos.get(handle).timer = keepTimer(videos.get(handle).timer, timer, VrtItem.class);
		}
		return ctrlThen(VE_REC_TIMER_SET_OK, name, handle, timer, zone);
	}

	/** Deletes a camera's record timer; its timer list hears it (207). */
	public static int ClVideoRecTimerDel(int handle, int id) {
		load();
		if (videos.containsKey(handle)) {
			videos.get(handle).timer = dropTimer(videos.get(handle).timer, id);
		}
		return ctrlThen(VE_REC_TIMER_DEL_OK, "ClVideoRecTimerDel", handle, id);
	}
	public static int ClVideoRecTimerModify(int handle, VrtItem timer, int zone) { return keepRecTimer("ClVideoRecTimerModify", handle, timer, zone); }
	public static int ClVideoRecTimerTurn(int handle, boolean a1) { return ctrl("ClVideoRecTimerTurn", handle, a1); }
	/** Sets a camera's quality: a preset level a1, or with a size a2 x a3 at a4 frames a second a quality of its own. */
	public static int ClVideoSetQuality(int handle, int a1, int a2, int a3, int a4) {
		VideoStat stat = stateOf(handle, new VideoStat());
		stat.quality = a1;
		stat.is_custom_quality = a2 != 0;
		if (stat.is_custom_quality) {
			stat.width = a2;
			stat.height = a3;
			stat.fps = a4;
		}
		return ctrl("ClVideoSetQuality", handle, a1, a2, a3, a4);
	}
	public static int ClVideoSetRollSpeed(int handle, int a1) { return ctrl("ClVideoSetRollSpeed", handle, a1); }
	public static int ClVideoSetSaturation(int handle, VideoSaturation a1) { return ctrl("ClVideoSetSaturation", handle, a1); }
	/** Starts a camera's stream; a camera of the model then reports a frame (202, ClVideoGetPicture). */
	public static int ClVideoStart(int handle, int a1) {
		int ret = ctrl("ClVideoStart", handle, a1);
		if (videos.containsKey(handle)) {
			CLib.pumpEvent(VE_GET_PICTURE, handle, 0);
		}
		return ret;
	}
	public static int ClVideoStop(int handle) { return ctrl("ClVideoStop", handle); }
	public static int ClVideoSurfaceChanged(int a0, int a1) { return config("ClVideoSurfaceChanged", a0, a1); }
	public static int ClVideoSurfaceCreated() { return config("ClVideoSurfaceCreated"); }
	public static int ClVideoSurfaceDrawFrame() { return config("ClVideoSurfaceDrawFrame"); }
	/** A frame of the recording being played back on a camera of the model, with its time; null for any other handle. */
	public static VtapPicture ClVtapGetPicture(int handle) {
		if (!vtapTimes.containsKey(handle)) {
			return null;
		}
		VtapPicture p = new VtapPicture();
		p.pic = frame();
		p.pic_time = vtapTimes.get(handle);
		return p;
	}
	/** Plays a camera's recording back from time; a camera of the model then reports a frame (202, ClVtapGetPicture). */
	public static int ClVtapStart(int handle, int time, int a2) {
		int ret = ctrl("ClVtapStart", handle, time, a2);
		if (vtaps.containsKey(handle)) {
			// playback goes on at the first recorded second from time on
			for (VtapInfo v : vtaps.get(handle)) {
				if (time < v.begin_time + v.duration) {
					time = Math.max(time, v.begin_time);
					break;
				}
			}
			vtapTimes.put(handle, time);
			CLib.pumpEvent(VE_GET_PICTURE, handle, 0);
		}
		return ret;
	}
	public static int ClVtapStop(int handle) { return ctrl("ClVtapStop", handle); }
	public static int ClXyConfigSmartMode(int handle, XYWkqSmartMode a1) {
		XYWkq xy = stateOf(handle, new XYWkq());
		xy.smart_mode = new XYWkqSmartMode(a1.mode, a1.timepoint == null ? null : a1.timepoint.clone());
		if (a1.timepoint != null) {
			xyPeriodTemp(xy);
		}
		return ctrl("ClXyConfigSmartMode", handle, a1);
	}
	/**
	 * Sets the XY thermostat's cur_dst_temp to the temperature of its smart mode's period running now
	 * (6 points a day, Monday first, 7 days a mode; start and end in half hours; 1+7, mode 0, runs the
	 * first day's points every day), or to the constant one where none runs.
	 */
	private static void xyPeriodTemp(XYWkq xy) {
		Calendar now = Calendar.getInstance();
		int slot = now.get(Calendar.HOUR_OF_DAY) * 2 + now.get(Calendar.MINUTE) / 30;
		int first = xy.smart_mode.mode == 0 ? 0 : xy.smart_mode.mode * 42 + (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 * 6;
		xy.cur_dst_temp = xy.getDefTemp();
		for (int i = first; i < first + 6; i++) {
			XYWkqTp tp = xy.smart_mode.timepoint[i];
			if (tp.valid == 1 && tp.start_index <= slot && slot < tp.end_index) {
				xy.cur_dst_temp = tp.temp;
			}
		}
	}
	public static int ClXyCtrlAdjust(int handle, XYWkqAdjust a1) { stateOf(handle, new XYWkq()).adjust = a1; return ctrl("ClXyCtrlAdjust", handle, a1); }
	public static int ClXyCtrlLockOnoff(int handle, int a1) { stateOf(handle, new XYWkq()).lock = a1; return ctrl("ClXyCtrlLockOnoff", handle, a1); }
	public static int ClXyCtrlMode(int handle, int a1) { stateOf(handle, new XYWkq()).mode = a1; return ctrl("ClXyCtrlMode", handle, a1); }
	public static int ClXyCtrlOnoff(int handle, int a1) { stateOf(handle, new XYWkq()).onoff = a1; return ctrl("ClXyCtrlOnoff", handle, a1); }
	public static int ClXyCtrlSmarthomeOnoff(int handle, byte a1) { stateOf(handle, new XYWkq()).smarthome_onoff = a1; return ctrl("ClXyCtrlSmarthomeOnoff", handle, a1); }
	/** Sets the XY thermostat's temperature: the holiday one in holiday mode (3), else the constant one. */
	public static int ClXyCtrlTemp(int handle, int a1) {
		XYWkq xy = stateOf(handle, new XYWkq());
		if (xy.mode == 3) {
			xy.holiday_temp = a1;
		} else {
			xy.cons_temp = a1;
		}
		return ctrl("ClXyCtrlTemp", handle, a1);
	}
	public static int ClXyCtrlTime(int handle, short a1) { stateOf(handle, new XYWkq()).remain_time = a1; return ctrl("ClXyCtrlTime", handle, a1); }
	public static int ClYTRFDoorLockCtrl(int handle, byte a1, boolean a2, int a3) { return ctrl("ClYTRFDoorLockCtrl", handle, a1, a2, a3); }
	public static int ClYinsuLampCtrl(int handle, RFLightState a1) { setLight(handle, a1); return ctrl("ClYinsuLampCtrl", handle, a1); }
	public static int ClZhMotorBind(int handle, int a1, byte a2, byte a3) { return ctrl("ClZhMotorBind", handle, a1, a2, a3); }
	/** Moves a curtain motor to a1 percent open. */
	public static int ClZhMotorSetLocation(int handle, byte a1) {
		ZhMotorInfo zh = stateOf(handle, ZhMotorInfo.class);
		if (zh != null) {
			zh.percent = a1;
		}
		return ctrl("ClZhMotorSetLocation", handle, a1);
	}

	/** Opens a curtain motor fully (100 percent), closes it (0) or stops it where it is. */
	public static int ClZhMotorSetState(int handle, byte a1) {
		ZhMotorInfo zh = stateOf(handle, ZhMotorInfo.class);
		if (zh != null) {
			zh.status = a1;
			zh.percent = a1 == ZhMotorInfo.STAT_OPEN ? 100 : a1 == ZhMotorInfo.STAT_CLOSE ? 0 : zh.percent;
		}
		return ctrl("ClZhMotorSetState", handle, a1);
	}
	/** Sets a curtain motor's opening type (a1) and its style, the sub-path it drives (a2: 0 curtain, 1 screen). */
	public static int ClZhMotorTypeSet(int handle, byte a1, byte a2) {
		ZhMotorInfo zh = stateOf(handle, ZhMotorInfo.class);
		if (zh != null) {
			zh.type = a1;
			zh.index = a2;
		}
		return ctrl("ClZhMotorTypeSet", handle, a1, a2);
	}
	public static int ClZhclBind(int handle, int a1, byte a2, byte a3) { return ctrl("ClZhclBind", handle, a1, a2, a3); }
	public static int ClZhclSetLocation(int handle, byte a1) { return ctrl("ClZhclSetLocation", handle, a1); }
	public static int ClZhclSetStatus(int handle, byte a1) { return ctrl("ClZhclSetStatus", handle, a1); }
	public static int ClZhclSetType(int handle, byte a1, byte a2) { return ctrl("ClZhclSetType", handle, a1, a2); }
	public static int EqAddKey(Context context, int handle, int a2, String a3) { return addKey("EqAddKey", handle, a2, a3); }
	/** Deletes the key with this id from the appliance with this handle. */
	public static int EqDelKey(Context context, int handle, int a2) {
		Equipment eq = stateOf(handle, new Equipment());
		Key key = keyOf(eq, a2);
		if (key != null) {
			ArrayList<Key> keys = new ArrayList<Key>(Arrays.asList(eq.key));
			keys.remove(key);
			eq.key = keys.toArray(new Key[keys.size()]);
			eq.key_count = eq.key.length;
			eqs.remove(key.handle);
		}
		return ctrl("EqDelKey", handle, a2);
	}

	/** The key with this id of the appliance, or null. */
	private static Key keyOf(Equipment eq, int keyId) {
		for (int i = 0; eq.key != null && i < eq.key.length; i++) {
			if (eq.key[i].key_id == keyId) {
				return eq.key[i];
			}
		}
		return null;
	}

	public static int EqModNameKey(Context context, int handle, int a2, String a3) {
		Key key = keyOf(stateOf(handle, new Equipment()), a2);
		if (key != null) {
			key.name = a3;
		}
		return ctrl("EqModNameKey", handle, a2, a3);
	}
	/**
	 * An RF air-con controller sends its code in each direction until its air conditioner answers:
	 * 68 tells the result, success when the code is that of the air conditioner's remote it sees,
	 * a timeout when it sees none, and a failure when the code is another.
	 */
	public static int RfWukongCodeDirAutoAdjust(int handle, byte a1, byte a2, byte a3) {
		int ret = ctrl("RfWukongCodeDirAutoAdjust", handle, a1, a2, a3);
		if (ret == RS_OK && wukong(handle) != null) {
			int result = acAnswers(handle) ? RfWukongStat.SF_ORIENT_CHECK_RESULT_SUCCESS : remote(handle, "ac") == null
					? RfWukongStat.SF_ORIENT_CHECK_RESULT_TIMEOUT : RfWukongStat.SF_ORIENT_CHECK_RESULT_FAILED;
			CLib.pumpEvent(RF_WK_DIR_ADJUST_RESULT, handle, result);
		}
		return ret;
	}

	/** Whether the air conditioner that the RF air-con controller with this handle sees answers its code: the code of that one's remote. */
	private static boolean acAnswers(int handle) {
		Integer code = remote(handle, "ac");
		return code != null && code == wukong(handle).stat.ir_id;
	}
	public static int RfWukongLedMode(int handle, byte a1) { return ctrl("RfWukongLedMode", handle, a1); }
	public static int RfWukongSetAddr(int handle, byte a1) { return ctrl("RfWukongSetAddr", handle, a1); }
	public static int RfWukongSetAirIrSyncOnoff(int handle, boolean a1) { return ctrl("RfWukongSetAirIrSyncOnoff", handle, a1); }
	/** An RF air-con controller switches its air conditioner and feels whether it started: 70 tells the result, success when it answers the controller's code. */
	public static int RfWukongShockAutoCheck(int handle, int a1, boolean a2) {
		int ret = ctrl("RfWukongShockAutoCheck", handle, a1, a2);
		if (ret == RS_OK && wukong(handle) != null) {
			CLib.pumpEvent(RF_WK_ONOFF_CHECK_RESULT, handle, acAnswers(handle) ? RfWukongStat.SF_CHECK_RESULT_SUCCESS : RfWukongStat.SF_CHECK_RESULT_FAILED);
		}
		return ret;
	}
	public static int RfWukongShockQuery(int handle) { return ctrl("RfWukongShockQuery", handle); }
	public static int RfWukongStatusQuery(int handle) { return ctrl("RfWukongStatusQuery", handle); }
	public static int RfWukongTempAdjust(int handle, byte a1) { return ctrl("RfWukongTempAdjust", handle, a1); }
	public static int clHpGwLampCtrl(int handle, RFLightState a1) { return ctrl("clHpGwLampCtrl", handle, a1); }
	/** Sets whether a user of a Hutlon lock is not reminded of the door's state (a1); 1230 tells that it is set. */
	public static int clHtlUserManagerSetRemind(int handle, boolean a1, int a2) {
		HtlUserManageStat user = htlUser(handle, a2);
		if (user != null) {
			user.is_close_stat_reminder = a1;
		}
		return htlCtrl("clHtlUserManagerSetRemind", handle, user != null, SAE_HTL_USER_REMIND_OK, a1, a2);
	}
	public static int onClickCtrl(Context context, int handle, int a2) { return ctrl("onClickCtrl", handle, a2); }
}
