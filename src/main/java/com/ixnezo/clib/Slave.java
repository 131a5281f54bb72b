/*
 * Describes one device: tables of main type, subtype and extension type codes, public state fields
 * that this class never assigns, and a few helpers that read them. getImage turns dev_type into a
 * drawable, while isOffline, isBindingOnline and isSlaveAllOnline all test the inherited status
 * against 2. getLastImgPath looks for a stored image file for a class type and serial number when
 * FileUtils reports an SD card. Many codes reuse a number across families, so a code only means
 * something together with the field or family it is compared against.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.FileUtils;
import com.galmevo.airplug.R;

/**
 * Extends Obj; status and dev_info, read below, are not declared here, so they come from Obj.
 */
public class Slave extends Obj {
	//IJ 808
	public static final int  ETYPE_IJ_MAX			     	= 0xff;
	/**
	 * ETYPE_IJ_MAIN and ETYPE_IJ_808_HOUSE are both 1, and subtype numbers restart at 1 in most
	 * families below, so a subtype code only identifies a model together with its main type.
	 */
	public static final int  ETYPE_IJ_MAIN 				= 0x01;
	/**
	 * The 808 subtypes are declared out of numeric order; their values are 1 to 9 and 0x0b, with
	 * 0x0a not taken.
	 */
	public static final int  ETYPE_IJ_808_HOUSE 			= 0x01;
	public static final int  ETYPE_IJ_808_BUSINESS 		= 0x02;
	public static final int  ETYPE_IJ_808_B_10A 			= 0x04;
	public static final int  ETYPE_IJ_808_ITL 			= 0x09;
	public static final int  ETYPE_IJ_808_H_GALA_10A 		= 0x05;
	public static final int  ETYPE_IJ_808_H_GALA_16A 		= 0x06;
	public static final int  ETYPE_IJ_808_H_WX_10A 		= 0x03;
	public static final int  ETYPE_IJ_808_H_ENH_16A 		= 0x07;
	public static final int  ETYPE_IJ_808_CN2_0 			= 0x08;
	public static final int  ETYPE_IJ_808_H_ENH_16A_NO_INPUT          =0x0b;

	public static final int  ETYPE_IJ_820_GX 				= 0x01;
	public static final int  ETYPE_IJ_821_CH 				= 0x01;
	public static final int  ETYPE_IJ_830_LEDE 		= 0x01;

	//IJ 840
	public static final int  ETYPE_IJ_840_JCX = 1;

	//IJ 812
	public static final int ETYPE_IJ_812_AH_5331P 		=0x01;
	public static final int ETYPE_IJ_812_AH_HT5C05P 		=0x02;
	public static final int ETYPE_IJ_812_AH_9505R 		=0x03;

	//IJ_813_NB
	public static final int  ETYPE_IJ_813_NB 				= 0x02;
	/**
	 * Spelled with an int prefix as it stands; it is 1, while ETYPE_IJ_813_NB above is 2.
	 */
	public static final int  intETYPE_IJ_813_HK 	= 0x01;

	//IJ 816
	public static final int ETYPE_IJ_816_LCYT 		= 0x01;

	public static final int ETYPE_IJ_TL_HEATER				= 0x01;

	//IJ 822 JNB
	public static final int ETYPE_IJ_822_JNB		= 0x01;

	//IJ 823 YL
	public static final int ETYPE_IJ_823_YL		= 0x01;

	//IJ 824
	public static final int ETYPE_IJ_824_HTC		= 0x01;

	// curtain
	public static final int ETYPE_IJ_ZH_CURTAIN		= 0x01;

	public static final int ETYPE_838_YT		= 0x01;

	public static final int AIRPLUG_RC_PANEL		= 1;

	/*
	 *  fan box
	 */
	public static final int IJ_FANSBOX = 10;

	//IJ 001E
	public static final int  IJ_001E			= 0x01;
	/**
	 * IJ_001E and IJ_001 share the value 1, so they cannot both label cases in one switch.
	 */
	public static final int  IJ_001 			= 0x01;
	public static final int  IJ_002 			= 0x02;
	public static final int  IJ_003 			= 0x03;
	public static final int  IJ_006 			= 0x06;
	/**
	 * Evaluates to 0, the value getImage's case 0 handles.
	 */
	public static final int  IJ_007 			= 0x07 - 7;
	public static final int  IJ_008 			= 0x08;
	public static final int  IJ_101				= 0x15;	//21, same as qunplug
	public static final int  IJ_102				= 0x16;	//22, same as wiplug
	public static final int  IJ_803				= 0x37;	//55, same ac rf plug
	/**
	 * IJ_807 is 9, which getImage maps to the same picture as case 0.
	 */
	public static final int  IJ_807 			= 0x9;
	/**
	 * 0x10 is 16, not the decimal 10 used by IJ_FANSBOX; getImage lists it as a separate case.
	 */
	public static final int  IJ_808 			= 0x10;
	public static final int  IJ_835_JS 			= 0x59;
	public static final int  IJ_101_OEM			= 0x55;	//85

	public static final int  ETYPE_IJ_101_QL	= 0x01;
	public static final int  ETYPE_IJ_101_SA	= 0x02;
	/**
	 * Several 101 subtype names share values: QL, EB and 101_1 are 1, while SA and USB are 2.
	 */
	public static final int  ETYPE_IJ_101_EB	= 0x01;
	public static final int  ETYPE_IJ_101_USB	= 0x02;
	public static final int  ETYPE_IJ_101_0		= 0x00;
	public static final int  ETYPE_IJ_101_1		= 0x01;
	public static final int  ETYPE_IJ_101_3			= 0x03;
	public static final int  ETYPE_IJ_101_7			= 0x07;
	public static final int  ETYPE_IJ_101_8			= 0x08;
	public static final int  ETYPE_IJ_101_9			= 0x09;
	public static final int  ETYPE_IJ_EB_USB			= 0x01;
	public static final int  ETYPE_IJ_EB_NO_USB			= 0x02;

	public static final int  ETYPE_IJ_003_HS  			= 0x01;
	public static final int  ETYPE_IJ_003_C2  			= 0x02;
	public static final int  ETYPE_IJ_003_C3  			= 0x03;

	public static final int  ETYPE_IJ_RFGW_MAX			= 10;
	public static final int  ETYPE_IJ_RFGW_6621			= 1;
	public static final int  ETYPE_IJ_RFGW_4			= 4;
	public static final int  ETYPE_IJ_RFGW_9	 		= 104;



	public static final int RF_GW_GROUP			= 2;
	public static final int RF_GW_LAMP_RMT_CTRL 	= 3;


	public static final int ETYPE_IJ_SBT_THER   = 0x04;

	public static final int ETYPE_IJ_TEST_CAR_WK   = 0x01;
	public static final int ETYPE_IJ_TEST_XY   = 0x06;

	public static final int ETYPE_IJ_XY_WKQ   = 0x03;

	public static final int ETYPE_IJ_WK_GD_H_16A   = 0x31;
	public static final int ETYPE_IJ_WK_GD_B_16A   = 0x32;


	public static final int ETYPE_IJ_RFDEV_LED_LAMP = 0x22;
	public static final int ETYPE_IJ_RFDEV_LED_LAMP_HEF = 0x2a;
	public static final int ETYPE_IJ_RFDEV_DOOR_LOCK	= 0x23;
	public static final int ETYPE_IJ_RFDEV_DOOR_MAGNET = 0x24;
	public static final int ETYPE_IJ_RFDEV_DHX_SWITCH	= 0x25;
	public static final int ETYPE_IJ_RFDEV_DHXZH_SWITCH	= 0x4b;
	public static final int ETYPE_IJ_RFDEV_DHXCP_SWITCH	= 0x4c;
	public static final int ETYPE_IJ_RFDEV_YT_DOOR_LOCK	= 0x26;
	public static final int ETYPE_IJ_RFDEV_STM32	= 0x21;
	public static final int	ETYPE_IJ_RFDEV_HUTLON	= 0x31;
	public static final int ETYPE_IJ_RFDEV_DHXMl_SWITCH	= 0x66;

	public static final int ETYPE_IJ_IXNEZO_THERMOSTAT = 0x8;
	public static final int ETYPE_IJ_IXNEZO_THERMOSTAT_WEB = 0xa;
	public static final int ETYPE_IJ_IXNEZO_LINKON = 0x9;


	public static final int ETYPE_IJ_CHIFFO_FlOOR_HEATER = 0x1;//CHIFFO

	/**
	 * Main type codes 0x1000, 0x2000 and 0x3000 sit above 0xff, outside the single-byte range used
	 * by the other type codes here.
	 */
	public static final int IJ_MAINTYE_SCAN					= 0x1000;

	public static final int IJ_MAINTYE_UNKONWN				= 0x2000;

	public static final int IJ_MAINTYE_IA					= 0x3000;


	public static final int IJ_SUBTYPE_UNKOWN				= 0xff;

	public static final int IJ_EXTTYPE_UNKOWN				= 0xff;
	// ext type
	public static final int IJ_CHIFFO						= 31;
	public static final int IJ_OPT 							= 32;

	public static final int IJ_RFGW 						= 30;


	public static final int IJ_HTC_HP						= 28;
	public static final int IJ_QPCP							= 0x52;
	public static final int IJ_QP_POT						= 0x53;
	public static final int ETYPE_IJ_QP_POT					= 0x01;
	public static final int ETYPE_IJ_QP_PBJ					= 0x02;
	/**
	 * IJ_CZWK has the same value 0x54 as IJ_XYWKQ, and IJ_WKQ the same 0x60 as IJ_THERMOTAT, so
	 * the two codes in each pair are indistinguishable when compared against a type field.
	 */
	public static final int IJ_CZWK						    = 0x54;

	public static final int IJ_HXPBJ 						= 0x51;
	
	/**
	 * Appliance codes 48 to 53 are consecutive; SlaveStatInfo.getDevInfoTitle gives 48 to 52 a
	 * shared title, while 53 falls to its default.
	 */
	public static final int IJ_AIRCONDITION 				= 48;
	
	// watter heater
	public static final int IJ_WATERHEATER 					= 49;
	// air heater
	public static final int IJ_AIRHEATER 					= 50;
	// air cleaner
	public static final int IJ_AIRCLEANER 					= 51;
	// electricfan
	public static final int IJ_ELECTRICFAN 					= 52;
	// Bathheater
	public static final int IJ_BATHHEATER_AUPU 				= 53;
	
	public static final int IJ_WKQ						    = 0x60;

	public static final int IJ_XYWKQ					    = 0x54;

	public static final int IJ_THERMOTAT					    = 0x60;

	public static final int IJ_VIRTUAL_DEV					    = 152;

    public static final int IJ_HOMESERVER                  		= 146;

	public static final int IJ_YINSU_WIFI_LIGHT                 = 0x71;
	public static final int ETYPE_IJ_YINSU_WIFI           		= 0x02;//yin su kong zhi he WIFI

	public static final int IJ_838_YT					    = 97;

	/**
	 * In decimal these are 26 and 27, continuing the run 24, 25, 28, 30, 31 and 32 formed by
	 * IJ_TMC_JNB, IJ_TMC_YL, IJ_HTC_HP, IJ_RFGW, IJ_CHIFFO and IJ_OPT.
	 */
	public static final int     IJ_LEDE               = 0x1a;

	public static final int     IJ_PDC_JCX            = 0x1b;

	public static final int     IJ_TMC_JNB            = 24;

	public static final int     IJ_TMC_YL			   = 25;

	public static final int     IJ_TL_TEMP			   = 80;

	public static final int     IJ_ZH_CURTAIN			   = 101;

	public static final int     ETYPE_IJ_EB_JNB_GLOBAL			   = 3;
	public static final int     ETYPE_IJ_EB_JNB_WATER_DROP			   = 4;
	public static final int     ETYPE_IJ_EB_FOXCONN 		= 5;
	public static final int     ETYPE_IJ_EB_YHFY 			= 7;
	public static final int     ETYPE_IJ_EB_YHFY_CN			= 8;
	public static final int		ETYPE_IJ_RFGW_2            = 2;
	public static final int		ETYPE_IJ_RFGW_3            = 3;

	public boolean has_ir;
	public int area_handle;
	public CommTimerInfo comm_timer;
	public int ext_type;
	public RFDevStatu rfdev;
	public boolean has_recv_flag_pkt;
	public int conn_internet;
	public int bind_error;
	public boolean is_support_dbc;
	public boolean has_electric_stat;
	public boolean has_roll_speed_ctrl;

	public boolean is_support_la;
	public ShortcutPower shortcuts_onoff;
	public boolean is_support_public_shortcuts_onoff;
	public boolean is_upgrade_err;
	public boolean has_video_record;
	public boolean has_v4l2_color_setting;
	public boolean has_video_flip;
	public boolean has_current_detect;
	public boolean status_valid;
	public boolean has_ptz;
	public boolean is_master_dev;
	public int masterDevHandle;
	public String soft_version;
	public String rf_stm_ver;
	public int uptime;
	public boolean has_alarm;
	public int online;
	/**
	 * Device type code that getImage switches on; it is compared against IJ_ main type values such
	 * as IJ_808.
	 */
	public int dev_type;
	public String upgrade_version;
	public long other_master_sn;
	public boolean has_rf;
	
	public static final int RF_EXT_TYPE_DWYKQ			= 0x34;
	
	public static final int RF_EXT_TYPE_KTCZ			= 0x30;
	
	public static final int RF_EXT_TYPE_QSJC			= 0x33;

	public static final int RF_EXT_TYPE_V2_MAGENT 		= 0x2B;
	
	public static final int RF_EXT_TYPE_HM_MAGENT = 0x27;
	public static final int RF_EXT_TYPE_HM_BODY_DETECT = 0x28;
	public static final int RF_EXT_TYPE_HM_ENV_DETECT = 0x29;
	public static final int RF_EXT_TYPE_HM_REMOTER = 0x40;
	public static final int RF_EXT_TYPE_YL_MAGENT = 0x43;

	//! 体感风
	public static final int RF_EXT_TYPE_WK_AIR		 		    = 0x41;


	public static final int RF_EXT_TYPE_HEATING_VALVE = 0x35;
	/**
	 * These two constants are the ends of the span 0x50 to 0x5F; none of the other RF extension
	 * codes declared here falls inside it.
	 */
	public static final int RF_EXT_TYPE_LAMP_START	    = 0x50;
	public static final int RF_EXT_TYPE_LAMP_END		= 0x5F;

	public static final int RF_EXT_TYPE_GAS = 0x32;
	
	public static final int RF_EXT_TYPE_DWYKQ_HEF = 0x48;
	
	public static final int RF_EXT_TYPE_HMCO = 0x36;
	
	public static final int RF_EXT_TYPE_HMYW = 0x38;
	
	public static final int RF_EXT_TYPE_HMQJ = 0x39;
	
	public static final int RF_EXT_TYPE_CH2O = 0x37;

	/**
	 * These three use an RS_ prefix but continue the numbering of RF_EXT_TYPE_WK_GL at 0x61.
	 */
	public static final int RS_EXT_TYPE_YSD = 0x62;

	public static final int RS_EXT_TYPE_CPQJMB = 0x63;

	public static final int RS_EXT_TYPE_LIGHT_SENSE = 0x64;

	public static final int RF_EXT_TYPE_DWYSTGQ = 0x4D;

	public static final int RF_EXT_TYPE_ZH_CURTAIN 		= 0x42;
	public static final int RF_EXT_TYPE_YL_SOUNDLIGHT	= 0x4a;

	public static final int RF_EXT_TYPE_WK_GL	= 0x61;

	public static final int RF_EXT_TYPE_LHX	= 0x6A;



	/**
	 * Returns the path of the stored last image for the given class type and serial number, or
	 * null when there is no SD card, FileUtils gives no name, or the file does not exist; a new
	 * FileUtils is built from the context on every call.
	 */
	public static String getLastImgPath(Context context, int classType, long sn) {
		FileUtils fileUtils = new FileUtils(context);
		String ret = null;
		if (fileUtils.hasSD()) {
			String path = fileUtils.filenaleForSlaveLastImage(classType, sn);
			// An empty string is treated like null, and the existence check rejects a computed
			// name that has no file behind it.
			if (path != null && !path.equals("") && fileUtils.FileExists(path)) {
				ret = path;
			}
		}
		return ret;
	}

	/**
	 * Maps dev_type to a drawable resource id: codes 0 and 9 share one picture, IJ_FANSBOX (10)
	 * and IJ_808 (16) get their own, and anything unlisted, such as 2 or 7, gets the help icon.
	 */
	public int getImage() {
		// Every branch, including default, overwrites this starting value.
		int ret = R.drawable.device_007;
		switch (dev_type) {
			case 0:
				ret = R.drawable.device_007;
				break;
			case 1:
				ret = R.drawable.device_001e;
				break;
			case 3:
				ret = R.drawable.device_003;
				break;
			case 6:
				ret = R.drawable.device_006;
				break;
			case 8:
				ret = R.drawable.device_008;
				break;
			case 9:
				ret = R.drawable.device_007;
				break;
			case 10:
				ret = R.drawable.device_fansbox;
				break;
			case Slave.IJ_808:
				ret = R.drawable.device_808;
				break;
			default:
				ret = R.drawable.com_action_help;
				break;
		}
		return ret;
	}



	/**
	 * True for any status other than 2, so it is exactly the negation of isBindingOnline.
	 */
	public boolean isOffline()
	{
		if( this.status != 2)
			return true;
		return false;
	}

	/** Bound to its gateway and online. */
	public boolean isBindingOnline() {
		return status == 2;
	}

	/**
	 * Returns the same value as isBindingOnline: true only when status is 2.
	 */
	public boolean isSlaveAllOnline() {
		if (Config.getInstance().is_support_dev_display_stat && (null != dev_info)
				&& (DevInfo.DISPLAY_STAT_VIRTUAL_ONLINE == dev_info.display_stat && !status_valid)) {
			// virtual online still reports the real status below
		}
		return this.status == 2;
	}
}
