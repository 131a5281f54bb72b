/*
 * Holds one device status record and converts between the D_T_ device-type codes declared here and
 * a second numbering called exttype. D_T_To_Exttype and exttype_To_D_T are two switch tables kept
 * by hand as inverses of each other. Each marks an unlisted input with a sentinel, 255 going
 * forward and D_T_UNKNOWN going back. It then defers to WuDev's static translators, so codes
 * outside these tables still resolve through WuDev. The instance fields are plain public data with
 * no behaviour of their own.
 */
package com.ixnezo.clib;

import com.ixnezo.devtype.WuDev;

public class RFDevStatu {
	/**
	 * D_T_MIN is 1 while D_T_UNKNOWN is 0, so a zero dev_type lies below the declared range;
	 * exttype_To_D_T also uses 0 as its not-found marker.
	 */
	public final static int D_T_MIN                     				 = 1;
	public final static int D_T_UNKNOWN					                 = 0;
	public final static int D_T_DHX_SWITCH                               = 0x4;
	public final static int D_T_LAMP                                     = 0x1;
    public final static int D_T_DOOR_LOCK                                 = 0x2;
    public final static int D_T_DOOR_MAGNET                               = 0x3;
    public final static int D_T_YT_DOOR_LOCK                              = 0x5;
    public final static  int D_T_HM_MAGNET                                     = 0x6;
    public final static  int D_T_HM_BODY_DETECT             								= 0x7;
    public final static  int D_T_HM_TEMP_HM        								= 0x8;
    public final static  int D_T_KTCZ        						                   = 0x9;
    public final static  int D_T_HEATING_VALVE        						                   = 0xa;
        public final static  int D_T_GAS                                            =0xb;
        public final static  int D_T_QSJC                                           =0xc;
	public final static  int D_T_HTLLOCK                                         =0xd;
	public final static  int D_T_HMCO	            =0xe;	
	public final static  int D_T_HMYW	            =0xf;	
	public final static  int D_T_DWYK=0x10;
	public final static  int D_T_WK_AIR		 =0x11;
	public final static  int D_T_DOOR_MAGNETV2             =0x12;
	public final static  int D_T_SCENE_CONTROOLER     =0x13;
	public final static  int D_T_DWHF                                               =0x14;
	public final static  int D_T_HMQJ                       =   0x15;
	public final static  int D_T_ZHDJ                        =   0x16;
	public final static int D_T_DHXZH_SWITCH = 0x1d;
	public final static int D_T_DHXCP_SWITCH = 0x1e;
	public final static int D_T_DWYKHF = 0x1f;
	public final static int D_T_DWYSTGQ = 0x20;
	public final static int D_T_WK_AIR2 = 0x21;
	public final static int D_T_YSD = 0x22;
	public final static int D_T_CDQJMB = 0x23;
	public final static int D_T_CH2O = 0x24;
	public final static int D_T_DHXYS_SWITCH = 0x25;
	public final static int D_T_LIGHT_SENSE = 0x26;
	/**
	 * D_T_LAMP_START and D_T_LAMP_END bound the span 0x27 to 0x36, sixteen codes; none of them has
	 * a case in D_T_To_Exttype, so their conversion always goes through WuDev.
	 */
	public final static int D_T_LAMP_START = 0x27;
	public final static int D_T_LAMP_END = 0x36;
	
	/**
	 * D_T_MAX (0x38) is above every other code declared here, including D_T_LHX at 0x37;
	 * D_T_YLLOCK and D_T_YLLIGHT (0x1b, 0x1c) have no case in D_T_To_Exttype either, so WuDev
	 * converts them.
	 */
	public final static int D_T_MAX                                    					 = 0x38;
	public final static int D_T_LHX = 0x37;

    public final static int D_T_YLLOCK = 0x1b;
    public final static int D_T_YLLIGHT = 0x1c;
	
    public RfCommAlarmInfo cai;
    public RfCommHistoryInfo chi;
	
    /**
     * Holds a D_T_ code; D_T_To_Exttype turns it into the exttype numbering.
     */
    public int dev_type;
    public byte work;
    public byte is_ctrl;
    /**
     * ctrl_total is a long while ctrl_ok, ctrl_min, ctrl_fail, ctrl_max and ctrl_msec are ints, so
     * arithmetic that mixes them widens to long.
     */
    public long ctrl_total;
    public int ctrl_ok; 
    public int ctrl_min;
    public int ctrl_fail; 
    public int ctrl_max;
    public int ctrl_msec;
    public int rfrx;
    /**
     * Typed as Object, so any reader has to test or cast it before use.
     */
    public Object dev_priv_data;
    public RFDevWorkT[] work_list;
    /**
     * Kept as a separate short; nothing in this class keeps it equal to work_list.length.
     */
    public short work_list_cnt;
    public short linkretry;

    /**
     * Maps a D_T_ code to its exttype through the switch. For example, D_T_LAMP (0x1) gives 34 and
     * D_T_WK_AIR2 (0x21) gives 97. A code without a case, such as D_T_YLLOCK, leaves the 255
     * marker in place and is handed to WuDev.sDttype2Exttype, whose result is returned unchanged.
     */
    public static int D_T_To_Exttype(int dttype){
    	// 255 means not found here; no case assigns 255, so the test after the switch fires only
    	// for unlisted inputs.
    	int exttype_to_dttype=255;
        switch (dttype) {
            case D_T_LAMP:
                exttype_to_dttype=34;
                break;
            case D_T_DHX_SWITCH:
                exttype_to_dttype=37;
                break;
            case D_T_HEATING_VALVE:
                    exttype_to_dttype=53;
                    break;
            case D_T_KTCZ:
                exttype_to_dttype=48;
            break;
            case D_T_WK_AIR:
                exttype_to_dttype=65;
                break;
            case D_T_DOOR_LOCK:
                exttype_to_dttype=35;
                break;
            case D_T_DOOR_MAGNET:
                exttype_to_dttype=36;
                break;
            case D_T_YT_DOOR_LOCK:
                exttype_to_dttype=38;
                break;
            case D_T_DOOR_MAGNETV2:
                exttype_to_dttype=43;
                break;
            case D_T_HM_BODY_DETECT:
                exttype_to_dttype=40;
                break;
            case D_T_HM_MAGNET:
                exttype_to_dttype=39;
                break;
            case D_T_HM_TEMP_HM:
                exttype_to_dttype=41;
                break;
            case D_T_GAS:
                exttype_to_dttype=50;
                break;
            case D_T_QSJC:
                exttype_to_dttype=51;
                break;
            case D_T_HTLLOCK:
                exttype_to_dttype=49;
                break;
    		case D_T_HMCO:
    			exttype_to_dttype = 54;
    			break;
    		case D_T_HMYW:
    			exttype_to_dttype=56;
    			break;
    		case D_T_DWYK:
    			exttype_to_dttype=52;
    			break;
    		case D_T_DWHF:
    			exttype_to_dttype=42;
                break;
    		case D_T_HMQJ:
    			exttype_to_dttype=57;
    			break;
    		case D_T_ZHDJ:
    			exttype_to_dttype = 66;
    			break;
            case D_T_SCENE_CONTROOLER:
                exttype_to_dttype=64;
                break;
            case D_T_DHXZH_SWITCH:
                exttype_to_dttype = 75;
                break;
            case D_T_DHXCP_SWITCH:
                exttype_to_dttype = 76;
                break;
            case D_T_DWYKHF:
            	exttype_to_dttype = 72;
            	break;
            case D_T_DWYSTGQ:
            	exttype_to_dttype = 77;
            	break;
            case D_T_WK_AIR2:
            	exttype_to_dttype = 97;
            	break;
            case D_T_YSD:
            	exttype_to_dttype = 98;
            	break;
            case D_T_CDQJMB:
            	exttype_to_dttype = 99;
            	break;
            case D_T_CH2O:
            	exttype_to_dttype = 55;
            	break;
            case D_T_DHXYS_SWITCH:
            	exttype_to_dttype = 102;
            	break;
            case D_T_LIGHT_SENSE:
            	exttype_to_dttype = 100;
            	break;
            

    		default:
    			exttype_to_dttype=255;
	    	}
        if(exttype_to_dttype==255)
		{
			// not mapped here, let WuDev translate it
			exttype_to_dttype=WuDev.sDttype2Exttype(dttype);
		}
		return exttype_to_dttype;
    }

    /**
     * Reverse of D_T_To_Exttype: 34 gives D_T_LAMP and 100 gives D_T_LIGHT_SENSE. The switch has
     * no case for 102, so the exttype of D_T_DHXYS_SWITCH is resolved by WuDev.sExttype2Dttype,
     * like every other unlisted value.
     */
    public static int exttype_To_D_T(int exttype_to_dttype){
    	// 0 equals D_T_UNKNOWN and serves as the not-found marker; no case assigns 0, so the test
    	// after the switch catches only unlisted inputs.
    	int dttype=0;
        switch (exttype_to_dttype) {
            case 34:
                dttype=D_T_LAMP;
                break;
            case 37:
                dttype=D_T_DHX_SWITCH;
                break;
            case 53:
                dttype=D_T_HEATING_VALVE;
                break;
            case 48:
                dttype=D_T_KTCZ;
                break;
            case 65:
                dttype=D_T_WK_AIR;
                break;
            case 35:
                dttype=D_T_DOOR_LOCK;
                break;
            case 36:
                dttype=D_T_DOOR_MAGNET;
                break;
            case 38:
                dttype=D_T_YT_DOOR_LOCK;
                break;
            case 43:
                dttype=D_T_DOOR_MAGNETV2;
                break;
            case 40:
                dttype=D_T_HM_BODY_DETECT;
                break;
            case 39:
                dttype=D_T_HM_MAGNET;
                break;
            case 41:
                dttype=D_T_HM_TEMP_HM;
                break;
            case 50:
                dttype=D_T_GAS;
                break;
            case 51:
            	dttype=D_T_QSJC;
                break;
            case 49:
                dttype=D_T_HTLLOCK;
                break;
    		case 54:
    			dttype=D_T_HMCO;
    			break;
    		case 56:
    			dttype=D_T_HMYW;
    			break;
    		case 52:
    			dttype=D_T_DWYK;
    			break;
    		case 42:
    			dttype=D_T_DWHF;
                break;
    		case 57:
    			dttype=D_T_HMQJ;
    			break;
    		case 66:
    			dttype=D_T_ZHDJ;
    			break;
            case 64:
            	dttype = D_T_SCENE_CONTROOLER;
            	break;
            case 75:
            	dttype = D_T_DHXZH_SWITCH;
            	break;
            case 76:
                dttype = D_T_DHXCP_SWITCH;
                break;
            case 72:
            	dttype = D_T_DWYKHF;
            	break;
            case 77:
            	dttype = D_T_DWYSTGQ;
            	break;
            case 97:
            	dttype = D_T_WK_AIR2;
            	break;
            case 98:
            	dttype = D_T_YSD;
            	break;
            case 99:
            	dttype = D_T_CDQJMB;
            	break;
            case 55:
            	dttype = D_T_CH2O;
            	break;
            case 100:
            	dttype = D_T_LIGHT_SENSE;
            	break;

    		default:
    			dttype=D_T_UNKNOWN;
	    	}
    	// Any exttype without a case, including 0 or a negative value, is passed to WuDev and its
    	// answer is returned as is.
    	if(dttype==0)
    		dttype=WuDev.sExttype2Dttype(exttype_to_dttype);
		return dttype;
	}
}
