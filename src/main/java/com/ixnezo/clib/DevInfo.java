/*
 * DevInfo holds the client-side state of one device: flags, counts, a child object array and
 * helpers that read that state. Children live in objs, and the slave entries occupy the window
 * that starts at idx_slave and runs for num_slave entries; most slave helpers cast the entries in
 * that window to Slave. The builder methods wrap this device, or one of its slaves, in new DevInfo
 * and UserInfo objects so that they can be shown as standalone devices. filterSlave rebuilds objs
 * in place, and resetAllSubObjectInfo points each child's dev_info back at this device. The static
 * helpers map sub_type and dev_type codes to drawables and strings.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WukongENHDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LocalSlaveInfoUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.RFSlaveUpgrade;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class DevInfo {
	public static final long  CHECK_STATU_STABLE_SPACE = 5000;
	
	
	public static int LT_NORMAL = 1;
	public static int LT_BIND = 2;
	public static int LT_UNBIND = 3;

	public boolean is_login;
	public int last_err;
	public int handle;
	public int net_type;
	public int num_objs;
	public int num_slave;
	public int idx_slave;
	/**
	 * Only the first num_objs entries are scanned by the find methods, while bindAllSlave,
	 * getUnbindObjs and isExistOnlineSlave walk the whole array, so num_objs must not exceed its
	 * length.
	 */
	public Obj objs[];
	public String name;
	public String nickname;
	public String vendor_id; 
	public String vendor_url;
	public long sn = 0;
	public int login_type;
	public boolean is_online = false;
	public int sub_type;
	public int ext_type;
	public int rmt_id;
	/**
	 * This flag only matters together with dev_ver_is_too_low; isDevVersionLow needs both of them
	 * and linkage support.
	 */
	public boolean dev_ver_is_valid;
	public boolean dev_ver_is_too_low;
	/**
	 * On a DevInfo built from a slave this copies the slave's status; isDevOnline and
	 * isDevAllOnline compare it with 2.
	 */
	public int obj_status;
	public boolean status_valid;
	public boolean is_slave;
	/**
	 * Holds one of the DISPLAY_STAT_ values; isDevAllOnline reads it when display state is enabled
	 * in Config, and the virtual builders copy it from the source device.
	 */
	public byte display_stat;
	public static int NT_SERVER = 1;
	public static int NT_DEVICE = 2;
	public static int NT_DEVICE_OFFLINE = 3;
	
	public static int DR_MODE_SLAVE = 0;
	public static int DR_MODE_MASTER = 1;
	public static int DR_MODE_INDPD = 2;
	
	public  static byte DISPLAY_STAT_VIRTUAL_ONLINE = 1;
	public  static byte DISPLAY_STAT_REAL_ONLINE = 2;
	public  static byte DISPLAY_STAT_OFF_LINE = 3;
	public  static byte DISPLAY_STAT_CONNECTING = 4;
	public  static byte DISPLAY_STAT_REAL_STAT = 5; 
	
	public boolean has_rf;
	public boolean has_ir;
	public boolean has_db_rf;
	public boolean has_alarm;
	public boolean has_scene_linkage_alarm;
	public boolean has_area;
	public boolean has_scene;
	public boolean has_eq_gencode;
	public boolean has_eq_add_by_json;
	public boolean has_scene_timer;
	public boolean has_alarm_swich;
	public int num_usb_video;
	public int idx_usb_video;
	public int num_equipment;
	public int idx_equipment;
	public int num_alarm_conf_phone;
	public String[] phone_list;
	public Area[] areas;
	public Scene[] scenes;
	/**
	 * isUpgradeRead needs getCurrentStatus() to return 0, and isWifiUpgrading delegates to
	 * isUpgrading(); both give false while this is null.
	 */
	public PhoneHandleDevUpgrade upInfo;
    public RFSlaveUpgrade rfSlaveUpgrade;
	public IfInfo ifInfo;
	public CommUdpInfo com_udp_info;
	public boolean has_green_net = false;
	public boolean has_belter = false;
	public boolean has_recv_flag_pkt;
	public boolean is_support_la;

	public AirPlug airPlug;
	public IaAircondition aircondition;
	public IaAirHeaterYcyt airHeaterYcyt;
	public IaBathHeaterAupu bathHeaterAupu;
	public IaAirCleaner aircleaner;
	public IaElectricfan eletricFan;
	public IaWaterHeater waterHeater;
	public IaAirHeater airHeater;
	public IaWaterHeaterA9 waterHeaterA9;
	/**
	 * Set on slave-derived DevInfo objects to the handle of the slave's owning device.
	 */
	public int  main_handle;
	public byte group_id;
	public byte group_type;
	public int main_type;
	public EPlug eplug;
	public boolean can_bind_phone;
	public boolean isLanDev;
	public int lan_dev_subtype;
	public LinkageLanInfo la_info;
	public int unreadLogs;
	public long onlineStatuChangeTime;
	public String password;
	/** A page changed the state locally and sent it; the next report replaces it. */
	public boolean stat_changed;
	/** Only known on the phone (not logged in through the SDK). */
	public boolean is_local;

	/**
	 * 152 is the sub_type that buildAirPlugRcVirtualDevInfo assigns, so devices from that builder
	 * answer true, and isDevAllOnline then reports them online without further checks.
	 */
	public boolean isVirturalDev(){
		return sub_type == 152;
	}
	
	public DevInfo() {
	}

	/**
	 * Copies only login, error, handle and object bookkeeping; objs and com_udp_info are shared
	 * references, so edits to the array are seen by both objects, and fields such as name, sn and
	 * sub_type keep their defaults.
	 */
	public DevInfo(DevInfo dev_info) {
		is_online = dev_info.is_online;
		is_login = dev_info.is_login;
		last_err = dev_info.last_err;
		handle = dev_info.handle;
		num_objs = dev_info.num_objs;
		num_slave = dev_info.num_slave;
		idx_slave = dev_info.idx_slave;
		objs = dev_info.objs;
		com_udp_info = dev_info.com_udp_info;

	}
	
	/**
	 * Returns false only when CLib finds a device for user_handle whose login_type is LT_UNBIND,
	 * after showing a cancelable prompt whose OK button just dismisses it; an unknown handle
	 * returns true.
	 */
	public static boolean checkLoginType(int user_handle, Activity activity, final Context context) {
		boolean result = true;
		DevInfo devInfo = CLib.DevLookup(user_handle);
		if(devInfo != null){
			if(devInfo.login_type == DevInfo.LT_UNBIND){
				new CustomDialog(activity).setMessage(context.getString(R.string.bind_phone_authority_tip)).setTitle(context.getString(R.string.common_prompt))
				.setCancelable(true)
				.setPositiveButton(context.getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence tag) {
						dialog.dismiss();
					}
				}).show();
				result = false;
			}
			
		}
		return result;
	}
	
	/**
	 * Reads the id from the internal files directory first; if that file is absent, it moves the
	 * external-storage copy inward (deleting the old copy) or generates a new id with MyUtils. On
	 * any exception the stack is printed and the value reached so far is returned, which is "" if
	 * nothing was read.
	 */
	public static String getUUID(Context context){
		String data_file = context.getFilesDir().getPath();
		File file = new File(data_file, "ihome_p_uuid.txt");
		String uuid = "";
		try {
			if (file.exists()) {
				FileInputStream inputStream = new FileInputStream(file);
				byte[] buffer = new byte[inputStream.available()];
				inputStream.read(buffer);
				inputStream.close();
				uuid = new String(buffer, "utf-8");
			} else {
				// 将SD卡上的UUID迁移到应用内部目录，没有则重新生成
				File sd_file = new File(Environment.getExternalStorageDirectory(), "ihome_p_uuid.txt");
				if (sd_file.exists()) {
					FileInputStream inputStream = new FileInputStream(sd_file);
					byte[] buffer = new byte[inputStream.available()];
					inputStream.read(buffer);
					inputStream.close();
					uuid = new String(buffer, "utf-8");
					sd_file.delete();
				} else {
					uuid = MyUtils.getUUID(context);
				}

				// Writing the value here means the next call takes the first branch, whichever
				// source supplied the value.
				file.createNewFile();
				FileOutputStream outputStream = new FileOutputStream(file);
				outputStream.write(uuid.getBytes("utf-8"));
				outputStream.flush();
				outputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return uuid;
	}
	
	/**
	 * Returns true at the first slave in the window with has_ir set; a null device or an empty
	 * window gives false.
	 */
	public static boolean SlaveSupportIR(DevInfo dev_info){
		boolean result = false;
		if(dev_info != null){
			for (int i = dev_info.idx_slave; i < dev_info.idx_slave+dev_info.num_slave; i++) 
				if(((Slave)dev_info.objs[i]).has_ir){
					result = true;
					break;
				}
		}
		
		return result;
	}
	/**
	 * Slots are matched by handle inside the slave window only; the incoming slave gets this
	 * device as its owner before it is stored.
	 */
	public void ReplaceSlave(Slave new_infos){
		if(objs != null && num_slave > 0&&new_infos != null)
		{
			for (int i = idx_slave; i < idx_slave+num_slave; i++) {
				if(objs[i].handle == new_infos.handle){
					new_infos.dev_info = this;
					// Runs before the slot is overwritten, while objs[i] still holds the old
					// Slave, so the helper receives both the old and the new object.
					RFDevGwInfo.replaceRfLightInfo((Slave)(objs[i]), new_infos);
					objs[i] = new_infos;
				}
			}
		}
	}

	/**
	 * The device's own flags are read before SlaveSupportIR's null check, so dev_info must be
	 * non-null; IR on any single slave is enough to allow adding.
	 */
	public static boolean DevAllowAddEq(DevInfo dev_info){
		return dev_info.has_ir || SlaveSupportIR(dev_info) ||  dev_info.has_rf || dev_info.has_eq_add_by_json || dev_info.has_alarm;
	}

	/**
	 * Linear search that returns the first child with a matching handle, or null.
	 */
	public Obj findObjByHandle(int handle)
	{
		for(int i = 0; i < num_objs; i++)
		{
			if(objs[i].handle == handle)
			{
				return objs[i];
			}
		}
		return null;
	}

	/**
	 * Same search as findObjByHandle but keyed on sn; with duplicate sns the lowest index wins.
	 */
	public Obj findObjBySn (long sn )
	{
		for(int i = 0; i < num_objs; i++)
		{
			if(objs[i].sn == sn)
			{
				return objs[i];
			}
		}
		return null;
	}

	/**
	 * Restores each child's back-reference to this device; null slots are skipped rather than
	 * failing.
	 */
	public void resetAllSubObjectInfo() {
		for (int i = 0; i < num_objs; i++) {
			if(objs[i] != null) {
				(objs[i]).dev_info = this;
			}
		}
	}
	/**
	 * Codes 21 and 22, the two isEplug types, share one image, and any unlisted code falls to
	 * device_unknown; for example, sub_type 16 gives device_808.
	 */
	public static int getDevImg(int  sub_type)
	{
		int img_id;
		switch(sub_type)
		{
		case 0:
			img_id = R.drawable.device_007;
			break;
		case 3:
            img_id = R.drawable.device_003;
            break;
		case 1:
			img_id = R.drawable.device_001e;
			break;
		case 6:
			img_id = R.drawable.device_006;
			break;
		case 8:
			img_id = R.drawable.device_008;
			break;
		case 16:
			img_id = R.drawable.device_808;
			break;
		case 21:
		case 22:
			img_id = R.drawable.dev_eplug;
			break;
		case 48:
			img_id = R.drawable.dev_ia_airconditioner;
			break;
		case 50:
			img_id = R.drawable.dev_ia_heater;
			break;
		case 51:
			img_id = R.drawable.dev_ia_aircleaner;
			break;
		case 52:
			img_id = R.drawable.dev_ia_fan;
			break;
		case 49:
			img_id = R.drawable.dev_ia_waterheater;
			break;
		case 9:
			img_id = R.drawable.device_807;
            break;
		default:
			img_id = R.drawable.device_unknown;
			break;
		}
		return img_id;
	}

	/**
	 * Line-style variant of getDevImg; codes 16 and 48 to 52 return the same drawables as there,
	 * and 21 and 22 are not listed, so they get device_unknown here.
	 */
	public static int getDevImgLine(int sub_type) {
		int img_id;
		switch (sub_type) {
			case 0:
				img_id = R.drawable.device_007_line;
				break;
			case 3:
				img_id = R.drawable.device_003_line;
				break;
			case 1:
				img_id = R.drawable.device_001e_line;
				break;
			case 6:
				img_id = R.drawable.device_006_line;
				break;
			case 8:
				img_id = R.drawable.device_008_line;
				break;
			case 16:
				img_id = R.drawable.device_808;
				break;
			case 48:
				img_id = R.drawable.dev_ia_airconditioner;
				break;
			case 50:
				img_id = R.drawable.dev_ia_heater;
				break;
			case 51:
				img_id = R.drawable.dev_ia_aircleaner;
				break;
			case 52:
				img_id = R.drawable.dev_ia_fan;
				break;
			case 49:
				img_id = R.drawable.dev_ia_waterheater;
				break;
			case 9:
				img_id = R.drawable.device_807_line;
				break;
			default:
				img_id = R.drawable.device_unknown;
				break;
		}
		return img_id;
	}

	/**
	 * An empty or null nickname falls back to name, which may itself be null.
	 */
	public String getShowNickorName(){
		if(nickname == null ||  nickname.equals("") ){
			return name;
		}
		else{
			return nickname;
		}
	}

    public boolean isRouteHoset(){
        return sub_type == 6 || sub_type == 0 ||sub_type == 9;
    }

    public boolean isEplug(){
        return sub_type == 21 || sub_type == 22;
    }
    /**
     * Returns false only when both nicknames are empty (null and "" count alike) or both are equal
     * and non-empty, and sub_type and ext_type also match; any nickname difference gives true
     * without comparing types.
     */
    public boolean isDiffSqlDevInfo(@NonNull DevInfo devInfo){
    	if(TextUtils.isEmpty(nickname)){
    		if(TextUtils.isEmpty(devInfo.nickname)){
    			return isDiffType(devInfo.sub_type,devInfo.ext_type);
			}
		}else{
    		if(!TextUtils.isEmpty(devInfo.nickname)
					&&nickname.equals(devInfo.nickname)){
    			return isDiffType(devInfo.sub_type,devInfo.ext_type);
			}
		}
    	return true;
	}

	public boolean isDiffType(int sub_type, int ext_type) {
		return this.sub_type != sub_type || this.ext_type != ext_type;
	}

	/**
	 * 获取显示的名称
	 */
	public String getShowName() {
		if(this.nickname != null && !this.nickname.isEmpty()) {
			return this.nickname;
		}
		return MyUtils.formatSnShow(sn);
	}
	
	/**
	 * 获取简化的设备显示名称
	 */
	public String getGroupDevShowShortName(){
		DevInfo dev_info = null;
		if(objs != null){
			dev_info = objs[0].dev_info;
		}
		if(dev_info != null){
			if(TextUtils.isEmpty(dev_info.nickname)){
				return   MyUtils.FormatSnLastSet(dev_info.sn);
			}else{
				return   dev_info.nickname;
			}
		}
		else{
			return MyUtils.FormatSnLastSet(sn);
		}
	}
	/**
	 * 第一个对象是类型为55或3的子设备时返回其句柄，否则返回0
	 * @param dev_info
	 * @return
	 */
	 public static int getSlavehandle1FromDev(DevInfo dev_info){
		 int slavehandle =0;
		 if(dev_info != null){
			 // The first child must also have type 1 before the cast; a null device, a null array
			 // or a null first entry all yield 0.
			 if(dev_info.objs != null &&dev_info.objs[0] != null && dev_info.objs[0].type == 1 ){
				 Slave slave_obj = (Slave) dev_info.objs[0];
				 if(slave_obj.dev_type == 55 || slave_obj.dev_type == 3){
					 slavehandle =slave_obj.handle;
				 }
			 }
		 }
		 return slavehandle;
	 }

	/**
	 * The unknown-type string is loaded first, so any code without a case keeps it; the method
	 * uses no instance state.
	 */
	public String getDevtypeName(Context context , int dev_type){
		String text = context.getString(R.string.slave_unkown_type);
		switch (dev_type) {
		case 1:
			text =	context.getString(R.string.slave_001);
			break;
		case 8:
			text = context.getString(R.string.slave_008);
			break;
		case 0:
			text =	context.getString(R.string.slave_007);
			break;
		case 10://fanbox
			text =	context.getString(R.string.fansbox);
			break;
		case 3:
			text =	context.getString(R.string.slave_003);
			break;
		case 9:
			text =	context.getString(R.string.slave_807);
			break;
		case 6:
			text =	context.getString(R.string.slave_006);
			break;
		case 16:
			text =	context.getString(R.string.slave_808);
			break;
		case 21:
		case 22:
			text =	context.getString(R.string.slave_101);
			break;
		case 4096:
			text =	context.getString(R.string.slave_lan_scan);
			break;
		case 12288:
			text =	context.getString(R.string.slave_ia);
			break;
		default :
			break;
		}
		return text;
	}

	/**
	 * True only when the device is logged in, online, has upgrade info and that info reports
	 * status 0.
	 */
	public boolean isUpgradeRead(){
		boolean result =(is_login && is_online && upInfo != null && upInfo.getCurrentStatus() == 0);
		return result;
	}

    /**
     * Returns null unless the panel feature is on and this device's type pair matches
     * WukongENHDev; otherwise it wraps buildAirPlugRcVirtualDevInfo as the single device under
     * this device's handle, with the name taken from the remote's priv_rc name or "".
     */
    public UserInfo buildAirPlugRcVirtualUserInfo() {
        if (!Config.IS_SUPPORT_WUKONG_PANEL || !WuDev.isMyType(WukongENHDev.class, sub_type, ext_type)) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.is_login = is_login;
        info.UserHandle = handle;

        if (null != airPlug && null != airPlug.priv_rc
                && !TextUtils.isEmpty(airPlug.priv_rc.name)) {
            info.username = airPlug.priv_rc.name;
            info.local_nickname = airPlug.priv_rc.name;
        } else {
            info.username = "";
            info.local_nickname = info.username;
        }
        info.dev = new DevInfo[1];
        info.dev[0] = buildAirPlugRcVirtualDevInfo();
        return info;
    }
	
	/**
	 * The copy gets sub_type 152 and ext_type 1, so isVirturalDev is true for it; it shares this
	 * device's handle, sn and airPlug reference but has no children.
	 */
	public DevInfo buildAirPlugRcVirtualDevInfo() {
	    if (!Config.IS_SUPPORT_WUKONG_PANEL || !WuDev.isMyType(WukongENHDev.class, sub_type, ext_type)) {
            return null;
        }
	    DevInfo info = new DevInfo();
	    info.is_login = is_login;
	    info.is_online = is_online;
	    info.last_err = last_err;
	    info.sub_type = 152; // 虚拟设备类型
	    info.ext_type = 1;
	    info.handle = handle;
	    info.name = "";
	    info.sn = sn;
	    info.dev_ver_is_valid = dev_ver_is_valid;
	    info.dev_ver_is_too_low = dev_ver_is_too_low;
	    info.display_stat = display_stat;
	    
	    if (null != airPlug) {
	        if (null != airPlug.priv_rc
	                && !TextUtils.isEmpty(airPlug.priv_rc.name)) {
	            info.nickname = airPlug.priv_rc.name;
	        } else {
	            info.nickname = "";
	        }
	        info.airPlug = airPlug;
        } else {
            info.nickname = "";
        }
	    
        return info;
    }
	
	/* 是否有未配对的子设备 */
	public boolean rfGwFoundNotBindSlave(){
		// Applies only to a non-slave device of sub_type 30, and returns true at the first child
		// in the window with status 0.
		if(sub_type != 30 || is_slave){
			return false;
		}
		// This loop covers the whole slave range, from idx_slave through idx_slave+num_slave-1.
		for(int i = idx_slave; i < idx_slave + num_slave ; i++){
			if(objs[i].status == 0){
				return true;
			}
		}
		return false;
	}

	/**
	 * Like rfGwFoundNotBindSlave, but the entry must also be a Slave with ext_type 49; entries
	 * that are not Slave are skipped rather than cast.
	 */
	public boolean rfGwFindHutlonNotBindSlave(){
        if(sub_type != 30 || is_slave){
            return false;
        }
        Obj obj = null;
        for(int i = idx_slave; i < idx_slave + num_slave ; i++){
            obj = objs[i];

            if(obj instanceof Slave && obj.status == 0 && ((Slave) obj).ext_type == 49){
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Wraps this same object, not a copy, as the only device and mirrors its type, sn and nickname
	 * into the local_ fields; setLogin(true) is called whatever is_login held.
	 */
	public UserInfo buildVirtualUserInfo(){
		UserInfo user_info = new UserInfo();

		user_info.UserHandle = handle;
		user_info.username = name;
		user_info.password = password;
		user_info.is_phone_user = false;
		user_info.is_login = is_login;
		user_info.last_err = last_err;
		user_info.vendor_id = vendor_id;
		user_info.vendor_url = vendor_url;

		user_info.num_dev = 1;
		user_info.dev = new DevInfo[1];
		user_info.dev[0] = this;
		user_info.local_devExtType = ext_type;
		user_info.local_nickname = nickname;
		user_info.local_devtype = sub_type;
		user_info.local_devsn = sn;
		user_info.local_vendorid = vendor_id;

		user_info.setLogin(true);
		
		return user_info;
	}
	
	/**
	 * With a master device it delegates, which still returns null for types other than
	 * WukongENHDev; without one, matching local type info yields a placeholder of type 152/1 with
	 * last_err 13 and no dev array, and anything else gives null.
	 */
	public static UserInfo buildAirPlugRcVirtualUserInfo(UserInfo userInfo) {
		UserInfo userInfoRet = null;
		if (!Config.IS_SUPPORT_WUKONG_PANEL || userInfo == null) {
			return userInfoRet;
		}

		DevInfo mstDevInfo = userInfo.getMasterDeviceInfo();
		if (mstDevInfo != null) {
			userInfoRet = mstDevInfo.buildAirPlugRcVirtualUserInfo();
		} else if (WuDev.isMyType(WukongENHDev.class, userInfo.local_devtype, userInfo.local_devExtType)){
		    userInfoRet = new UserInfo();
	        userInfoRet.local_devtype = 152;
            userInfoRet.local_devExtType = 1;
            userInfoRet.UserHandle = userInfo.UserHandle;
            userInfoRet.last_err = 13;
            userInfoRet.local_nickname = "";
		}
		
		return userInfoRet;
	}
	
	/**
	 * Type, handle, sn and status come from the slave, while login, online and display state come
	 * from this device; is_slave is set, so isDevOnline also needs obj_status 2. The nickname
	 * falls back to the decimal sn, and the flag-packet fields are copied so that isSupportLa
	 * works on the result.
	 */
	public DevInfo buildRFSlaveVirtualLkDev(@NonNull Slave slaveInfo) {
	    DevInfo info = new DevInfo();
        info.is_login = this.is_login;
        info.is_online = this.is_online;
        info.sub_type = slaveInfo.dev_type;
        info.ext_type = slaveInfo.ext_type;
        info.handle = slaveInfo.handle;
        info.is_slave = true;
        try {
            // If the slave's owner cannot be read, the exception is logged with the sn and
            // main_handle stays 0.
            info.main_handle = slaveInfo.dev_info.handle;
        } catch (Exception e) {
            Log.Activity.d("xxxddd slave sn = " + slaveInfo.sn);
        }
        info.sn = slaveInfo.sn;
        info.obj_status = slaveInfo.status;
        info.status_valid = slaveInfo.status_valid;
        info.display_stat = this.display_stat;
        if (TextUtils.isEmpty(slaveInfo.name)) {
            info.nickname = String.valueOf(slaveInfo.sn);
        } else {
            info.nickname = slaveInfo.name;
        }
        info.has_recv_flag_pkt = slaveInfo.has_recv_flag_pkt;
        info.is_support_la = slaveInfo.is_support_la;
		return info;
	}
	/**
	 * Fills the same fields as buildRFSlaveVirtualLkDev except the flag-packet pair, then wraps
	 * the result in a UserInfo whose handle is the slave's handle and whose username is the
	 * derived nickname.
	 */
	public UserInfo buildRFSlaveVirtualUser(@NonNull Slave slaveInfo){
        DevInfo info = new DevInfo();
        info.is_login = this.is_login;
        info.is_online = this.is_online;
        info.sub_type = slaveInfo.dev_type;
        info.ext_type = slaveInfo.ext_type;
        info.handle = slaveInfo.handle;
        info.is_slave = true;
        try {
        	info.main_handle = slaveInfo.dev_info.handle;
		}catch (Exception e){
        	Log.Activity.d("xxxddd slave sn = "+slaveInfo.sn);
		}
        info.sn = slaveInfo.sn;
        info.obj_status = slaveInfo.status;
        info.status_valid = slaveInfo.status_valid;
        info.display_stat = this.display_stat;
        if(TextUtils.isEmpty(slaveInfo.name)){
            info.nickname = String.valueOf(slaveInfo.sn);
        }else{
            info.nickname = slaveInfo.name;
        }

        UserInfo sonInfo = new UserInfo();
        sonInfo.is_login = info.is_login;
        sonInfo.UserHandle = slaveInfo.handle;
        sonInfo.username = info.nickname;
        sonInfo.local_nickname = sonInfo.username;
        sonInfo.dev = new DevInfo[1];
        sonInfo.dev[0] = info;
        sonInfo.local_devExtType = info.ext_type;
        sonInfo.local_devtype = info.sub_type;
        return sonInfo;
    }

    /**
     * Returns null for a null user, a missing master device or zero slaves; every entry in the
     * slave window must be a Slave. For example, with idx_slave 2 and num_slave 3, objs[2] to
     * objs[4] fill entries 0 to 2.
     */
    public static UserInfo[] buildRFSlaveVirtualUserInfos(UserInfo userInfo) {
        UserInfo[] userInfos = null;
        if (userInfo == null) {
            return null;
        }

        DevInfo devInfo = userInfo.getMasterDeviceInfo();
        if (devInfo == null) {
            return null;
        }

        if (devInfo.num_slave > 0) {
            userInfos = new UserInfo[devInfo.num_slave];
        }

        // The result array has num_slave entries and is indexed from 0 while i runs from
        // idx_slave. With no slaves userInfos stays null, and the loop does not run.
        for (int i = devInfo.idx_slave; i < devInfo.idx_slave + devInfo.num_slave; i++) {
            userInfos[i - devInfo.idx_slave] = devInfo.buildRFSlaveVirtualUser((Slave) devInfo.objs[i]);
        }

        return userInfos;
    }
	/**
	 * Finds the slave with the given handle in the gateway's window, builds a virtual user for it
	 * and takes the device back through getMasterDeviceInfo; no match gives null.
	 */
	public static DevInfo buildRFSlaveVirtualDevInfo(int slaveHandle, DevInfo gwDevInfo){

        if (gwDevInfo == null) {
            return null;
        }

        DevInfo devInfo = gwDevInfo;
        if (devInfo == null) {
            return null;
        }
        Slave slave = null;

        for (int i = devInfo.idx_slave; i < devInfo.idx_slave + devInfo.num_slave; i++) {
            slave = (Slave) devInfo.objs[i];
            if(slave.handle == slaveHandle){
                return devInfo.buildRFSlaveVirtualUser(slave).getMasterDeviceInfo();
            }
        }

        return null;
    }

	/**
	 * Walks the whole array and calls CLib.ClRFGWJionAction with this device's handle and the
	 * child's sn for each child with status 0; entries must be non-null.
	 */
	public void bindAllSlave(){
		if(objs != null && objs.length > 0){
			int status;
			for(Obj obj : objs){
				status = obj.status;
				if(status == 0 ){
					CLib.ClRFGWJionAction(handle, obj.sn);
					
				}
			}
		}
	}

	/**
	 * Selects the same status-0 children that bindAllSlave acts on; the list is empty, never null,
	 * when objs is null or empty.
	 */
	public ArrayList<Obj> getUnbindObjs(){
		ArrayList<Obj> objList = new ArrayList<Obj>();
		if(objs != null && objs.length > 0){
			int status;
			for(Obj obj : objs){
				status = obj.status;
				if(status == 0 ){
					objList.add(obj);
					
				}
			}
		}
		
		return objList;
	}

	/**
	 * Returns the first Slave in the window with status 2, skipping entries that are not Slave, or
	 * null.
	 */
	public Slave getFirstOnlineSlave(){
		for(int i = idx_slave; i < idx_slave+num_slave;i++){
			if(objs[i] instanceof Slave){
				Slave tempSlave =(Slave)objs[i];
				if(tempSlave.status ==2){
					return tempSlave;
				}
			}
		}
		return  null;
	}

	/**
	 * Scans the whole array, not just the slave window, for a Slave with status 2 and an exact
	 * dev_type and ext_type match.
	 */
	public boolean isExistOnlineSlave(final int devType , final int devExtType){
		boolean result =false;
		Slave tempSlave;
		if(objs != null){
			for(int i=0; i<objs.length; i++){
				if(objs[i] instanceof Slave){
					tempSlave =(Slave)objs[i];
					if(tempSlave.status ==2 && tempSlave.dev_type ==devType && tempSlave.ext_type == devExtType){
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * sub_type 30 alone is not enough: the type pair must also not resolve to an RFGWDev class.
	 */
	public boolean isSlave(){
		return sub_type == 30 && !isRFGwDev();
	}

	public boolean isDevVersionLow(){
		return Config.getInstance().is_support_linkage && dev_ver_is_valid && dev_ver_is_too_low;
	}

	/**
	 * All four conditions are needed: linkage support in Config, a non-null la_info, and its
	 * is_valid and is_la_new flags.
	 */
	public boolean isLinkageLanDev(){
		return  Config.getInstance().is_support_linkage && la_info != null && la_info.is_valid && la_info.is_la_new;
	}

	/**
	 * Same test as isLinkageLanDev plus a non-zero home_id.
	 */
	public boolean isJoinedOtherCommunity(){
		return  Config.getInstance().is_support_linkage && la_info != null && la_info.is_valid && la_info.is_la_new && la_info.home_id != 0;
	}

	/**
	 * The received-flag and support flags must both be set on the same source, either this device
	 * or com_udp_info.
	 */
	public boolean isSupportLa(){
		if((has_recv_flag_pkt && is_support_la) || (com_udp_info!= null && com_udp_info.has_recv_flag_pkt && com_udp_info.is_support_la)){
			return true;
		}
		return false;
	}

	/**
	 * Always true when linkage is unsupported; otherwise true only if the device is neither a
	 * linkage LAN device nor LA-capable.
	 */
	public boolean isSupportChangePwd(){
		return !Config.getInstance().is_support_linkage
				|| !(isLinkageLanDev() || isSupportLa()) ;
	}

	public boolean isWifiUpgrading() {
		return upInfo != null && upInfo.isUpgrading();
	}

    public boolean isSlaveUpgrading() {
        return rfSlaveUpgrade != null && rfSlaveUpgrade.isUpgrading();
    }

	/**
	 * The class lookup for the sub_type and ext_type pair is delegated to the callback registered
	 * in ShareData.
	 */
	public boolean isRFGwDev(){
		return ShareData.getDevTypeCallback().getDevTypeClass(sub_type, ext_type) instanceof RFGWDev;
	}


	/**
	 * Requires linkage support, type pair 30/3, and no non-zero home_id in valid new linkage info.
	 */
	public boolean isNewS3GwDev(){
		return Config.getInstance().is_support_linkage && sub_type == 30 && ext_type == 3 && !isJoinedOtherCommunity();
	}

	/**
	 * Only RF gateways with children are changed. Slaves need non-zero sn, dev_type and ext_type;
	 * status 0 or 2 clears the slave's invalid mark, and other statuses drop slaves already marked
	 * invalid. Entries that are not Slave are removed, and objs is then rebuilt from the kept
	 * list.
	 */
	public void filterSlave()
	{
		if(!isRFGwDev() || objs == null || objs.length == 0)
		{
			return;
		}

		ArrayList<Slave> newSlaveList = new ArrayList<>();
		LocalSlaveInfoUtils slaveUtils = new LocalSlaveInfoUtils();
		for(Obj obj:objs){
			if(obj instanceof Slave){
				Slave slave = (Slave)obj;
				if(slave.sn != 0 && slave.dev_type != 0 && slave.ext_type != 0){
					if(slave.status == 0 || slave.status == 2){
						slaveUtils.setSlaveInvalid(slave.sn,false);
					} else if(slaveUtils.isSlaveInvalid(slave.sn)){
						continue;
					}
					newSlaveList.add(slave);
				}
			}
		}

		// The counts are read after this call, so they match the list as it stands once
		// RFDevGwInfo has handled it.
		RFDevGwInfo.filterGwSlaves(this,newSlaveList);
		num_objs = newSlaveList.size();
		num_slave = newSlaveList.size();
		// The rebuilt array holds only slaves, so the window starts at 0 and num_objs equals
		// num_slave; with nothing kept, objs becomes null and both counts are 0.
		idx_slave=0;

		Obj[] tempObj = null;
		if(num_slave>0){
			tempObj = new Obj[num_slave];
			for(int i=0; i<num_slave; i++){
				tempObj[i] = newSlaveList.get(i);
			}
		}

		objs = tempObj;
	}

	/**
	 * A slave needs both this device's online flag and obj_status 2; other devices use is_online
	 * alone.
	 */
	public boolean isDevOnline() {
		if(is_slave) {
			return is_online && obj_status == 2;
		}
		return is_online;
	}

	/**
	 * Virtual devices always count as online. Slaves rely on obj_status 2 only, in both modes,
	 * without checking is_online. With display state enabled, other devices also count
	 * DISPLAY_STAT_VIRTUAL_ONLINE as online even when is_online is false.
	 */
	public boolean isDevAllOnline() {

		if(isVirturalDev())
			return true;

		boolean result =false;
		if(Config.getInstance().is_support_dev_display_stat){
			if(is_slave){
				if(display_stat == DISPLAY_STAT_VIRTUAL_ONLINE && !status_valid){
				}
				if(obj_status == 2){
					result =true;
				}
			}else{
				if(display_stat == DISPLAY_STAT_VIRTUAL_ONLINE){
					result =true;
				}else{
					result =is_online;
				}
			}
		}else{
			if(is_slave){
				if(obj_status == 2){
					result =true;
				}
			}else{
				result =is_online;
			}
		}
		return result;
	}
}
