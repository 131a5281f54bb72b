/*
 * Fills the inherited wuDevs list with one descriptor object per device family, all built in the
 * constructor. Each descriptor gets an array of main ids and, for most entries, a sub-type array
 * where row i goes with main id i. The third argument is null for every entry here. Several main
 * ids, such as 16, 30, 152, 55 and 96, are shared by more than one descriptor. The descriptors
 * under a shared id differ in their sub-type rows, and within each main id those rows never
 * overlap.
 */
package com.ixnezo.devtype;

public class WuJiaTypeHelper extends DevTypeHelper
{
    public WuJiaTypeHelper()
    {
        // Main id 16 is split over three descriptors by sub-type: {1, 3, 4, 5, 6, 9, 49} for
        // WukongDev here, {2, 50} for WukongBSDev and {7, 11} for WukongENHDev. A new id-16 entry
        // has to use sub-types outside these eleven values to keep the rows disjoint.
        int[] wukong = { 16, };
        int[][] wukong_subs = { 
                { 1, 3, 4, 5, 6, 9, 49, }, };
        WukongDev wudev = new WukongDev(wukong, wukong_subs, null);
        wuDevs.add(wudev);
		
        int[] wukong_bs = { 16, };
        int[][] wukong_bs_subs = { { 2, 50,
        	}, };
        WukongBSDev wudev_bs = new WukongBSDev(wukong_bs, wukong_bs_subs, null);
        wuDevs.add(wudev_bs);
        
        int[] wukong_enh = { 16, };
        int[][] wukong_enh_subs = { { 7, 11, }, };
        WukongENHDev wudev_enh = new WukongENHDev(wukong_enh, wukong_enh_subs, null);
        wuDevs.add(wudev_enh);
        
        // Main id 152 is also shared. Sub-type 1 goes to WuKongRcPanelDev here, 2 goes to
        // RFGWGroupDev and 3 goes to RFLampRmtCtrlDev further down.
        int[] wk_rc_ipad = { 152, };
        int[][] wk_rc_ipad_subs = { { 1, }, };
        WuKongRcPanelDev wudev_wk_rc_ipad = new WuKongRcPanelDev(wk_rc_ipad, wk_rc_ipad_subs, null);
		wuDevs.add(wudev_wk_rc_ipad);
		
		// With two main ids the sub-type array needs two rows, one per id and in the same order.
		// Here both 21 and 22 take sub-type 1.
		int[] jndl = { 21, 22, };
		int[][] jndl_subs = { { 1, }, { 1, }, };
		WunengDev wudev_jndl = new WunengDev(jndl, jndl_subs, null);
		wuDevs.add(wudev_jndl);
		
		// These are the same two ids as the previous entry, but each row holds sub-type 2, so this
		// entry and the one before never share a sub-type.
		int[] jndl_hjz = { 21, 22, };
		int[][] jndl_hjz_subs = { { 2, }, { 2, }, };
		WunengUsbDev wudev_jndl_hjz = new WunengUsbDev(jndl_hjz, jndl_hjz_subs, null);
		wuDevs.add(wudev_jndl_hjz);		
		
		// Both rows repeat 3, 7, 8 and 9, so ids 21 and 22 cover the same set. Sub-type 4, the gap
		// in that set, goes to JnbDripDev next.
		int[] jnb = { 21, 22, };
		int[][] jnb_subs = { { 3, 7, 8, 9, }, 
		                     { 3, 7, 8, 9, }, 
		                   };
		JnbInternationalDev wudev_jnb = new JnbInternationalDev(jnb, jnb_subs, null);
		wuDevs.add(wudev_jnb);
		
		int[] jnb_drip = { 21, 22, };
		int[][] jnb_subs_drip = { { 4, }, 
		                     { 4, },};
		JnbDripDev wudev_jnb_drip = new JnbDripDev(jnb_drip, jnb_subs_drip, null);
		wuDevs.add(wudev_jnb_drip);

       // This descriptor is built with only an id array and null, with no sub-type rows. CameraDev
       // for id 3 below is built the same way.
       int[] ledelight = { 26, };
       LedeLightDev ledelightdev = new LedeLightDev(ledelight, null);
       wuDevs.add(ledelightdev);
        
       // Main id 55 is split between CameraNoPTZDev with sub-type 2 and CameraNewDev with {0, 1,
       // 3, 0xff}.
       int[] camera = { 55, };
       int[][] camera_subs = { { 2, } };
       CameraNoPTZDev camera_dev = new CameraNoPTZDev(camera, camera_subs, null);
       wuDevs.add(camera_dev);
       
       int[] camera_new = { 55, };
       int[][] camera_subs_new = { {0, 1, 3, 0xff, } };
       CameraNewDev camera_dev_new = new CameraNewDev(camera_new, camera_subs_new, null);
       wuDevs.add(camera_dev_new);
       
       int[] bltcam = { 3, };
       CameraDev bltcam_dev = new CameraDev(bltcam, null);
       wuDevs.add(bltcam_dev);
       
       // Main id 30 carries most descriptors from here on, and each one claims its own sub-types.
       // This entry takes {1, 2}, then RFGWS3Dev, RFGWS9Dev and RFGWS4Dev take 3, 104 and 4.
       int[] rfgw = { 30, };
       int[][] rfgw_subs = { { 1, 2, }, };
       RFGWDev rfgw_dev = new RFGWDev(rfgw, rfgw_subs, null);
       wuDevs.add(rfgw_dev);
       int[] rfgw_s3 = { 30, };
       int[][] rfgw_subs_s3 = { { 3, }, };
       RFGWS3Dev rfgw_dev_s3 = new RFGWS3Dev(rfgw_s3, rfgw_subs_s3, null);
       wuDevs.add(rfgw_dev_s3);
       
       int[] rfgw_s9 = { 30, };
       int[][] rfgw_subs_s9 = { { 104, }, };
       RFGWS9Dev rfgw_dev_s9 = new RFGWS9Dev(rfgw_s9, rfgw_subs_s9, null);
       wuDevs.add(rfgw_dev_s9);
       
       int[] rfgw_s4 = { 30, };
       int[][] rfgw_subs_s4 = { { 4, }, };
       RFGWS4Dev rfgw_dev_s4 = new RFGWS4Dev(rfgw_s4, rfgw_subs_s4, null);
       wuDevs.add(rfgw_dev_s4);
       
       // This is the largest id-30 row: 34, 42, 77 and every value from 80 through 95, nineteen
       // sub-types in all, given to RFLightDev.
       int[] rf433 = { 30, };
       int[][] rf433_subs = { { 34, 42, 
    	       77, 80,
    	       81, 82,
    	       83, 84,
    	       85, 86,
    	       87, 88,
    	       89, 90,
    	       91, 92,
    	       93, 94,
    	       95, }, };
       RFLightDev rf433_dev = new RFLightDev(rf433, rf433_subs, null);
       wuDevs.add(rf433_dev);
       
       int[] rf433_lock = { 30, };
       int[][] rf433_lock_subs = { { 35, }, };
       RFDoorLockDev rf433_lock_dev = new RFDoorLockDev(rf433_lock, rf433_lock_subs, null);
       wuDevs.add(rf433_lock_dev);
       
       int[] rf433_door = { 30, };
       // Four scattered id-30 sub-types, 36, 39, 43 and 67, go to one descriptor. The gaps between
       // them are taken by other entries, such as 37 and 38 right below.
       int[][] rf433_door_subs = { { 36, 39, 
    	       43, 67, }, };
       RFDoorMagnetDev rf433_door_dev = new RFDoorMagnetDev(rf433_door, rf433_door_subs, null);
       wuDevs.add(rf433_door_dev);

       int[] rf433_hx_switch = { 30, };
       int[][] rf433_hx_switch_subs = { { 37, 75, 
    	       76, 102, }, };
       RFDHXSwitchDev rf433_hx_switch_dev = new RFDHXSwitchDev(rf433_hx_switch, rf433_hx_switch_subs, null);
       wuDevs.add(rf433_hx_switch_dev);
       
       int[] rf433_hd_sensor = { 30, };
       int[][] rf433_hd_sensor_subs = { { 40, }, };
       RFInductionDev rf433_hd_sensor_dev = new RFInductionDev(rf433_hd_sensor, rf433_hd_sensor_subs, null);
       wuDevs.add(rf433_hd_sensor_dev);
       
       int[] rf433_temp = { 30, };
       int[][] rf433_temp_subs = { { 41, }, };
       RFTemperHumDev rf433_temp_dev = new RFTemperHumDev(rf433_temp, rf433_temp_subs, null);
       wuDevs.add(rf433_temp_dev);
       
       int[] rf433_lock_yt = { 30, };
       int[][] rf433_lock_yt_subs = { { 38, }, };
       RFYTDoorLockDev rf433_lock_yt_dev = new RFYTDoorLockDev(rf433_lock_yt, rf433_lock_yt_subs, null);
       wuDevs.add(rf433_lock_yt_dev);
       
       int[] heating_room = { 30, };
       int[][] heating_room_subs = { { 53, }, };
       HeatingValveDev heating_room_dev = new HeatingValveDev(heating_room, heating_room_subs, null);
       wuDevs.add(heating_room_dev);
       
       int[] rf_wuneng = { 30, };
       int[][] rf_wuneng_subs = { { 48, }, };
       RfWunengDev rf_wuneng_dev = new RfWunengDev(rf_wuneng, rf_wuneng_subs, null);
       wuDevs.add(rf_wuneng_dev);
        
       int[] rf_gas = { 30, };
       int[][] rf_gas_subs = { { 50, }, };
       RFGasDev rf_gas_dev = new RFGasDev(rf_gas, rf_gas_subs, null);
       wuDevs.add(rf_gas_dev);
        
       int[] rf_water = { 30, };
       int[][] rf_water_subs = { { 51, }, };
       RFWaterSensorDev rf_water_dev = new RFWaterSensorDev(rf_water, rf_water_subs, null);
       wuDevs.add(rf_water_dev);
       
       int[] rf_hm = { 30, };
       int[][] rf_hm_subs = { { 64, }, };
       RFHmRemoterDev rf_hm_dev = new RFHmRemoterDev(rf_hm, rf_hm_subs, null);
       wuDevs.add(rf_hm_dev);      
       
       int[] rf_dw = { 30, };
       // Two sub-types, 52 and 72, share this one descriptor.
       int[][] rf_dw_subs = { { 52, 72 }, };
       RFDWRmtUpgradeDev rf_dw_dev = new RFDWRmtUpgradeDev(rf_dw, rf_dw_subs, null);
       wuDevs.add(rf_dw_dev);      
       
       int[] rf_ys = { 30, };
       int[][] rf_ys_subs = { { 98, }, };
       RFYSRmtDev rf_ys_dev = new RFYSRmtDev(rf_ys, rf_ys_subs, null);
       wuDevs.add(rf_ys_dev);  
       
       // Main id 152 again, now with sub-type 2, since the panel entry above already took sub-type
       // 1.
       int[] rf_gw_grp = { 152, };
       int[][] rf_gw_grp_subs = { { 2, }, };
       RFGWGroupDev rf_gw_grp_dev = new RFGWGroupDev(rf_gw_grp, rf_gw_grp_subs, null);
       wuDevs.add(rf_gw_grp_dev);
       
       int[] rf_l_rc_ctrl = { 152, };
       int[][] rf_l_rc_ctrl_subs = { { 3, }, };
       RFLampRmtCtrlDev rf_l_rc_ctrl_dev = new RFLampRmtCtrlDev(rf_l_rc_ctrl, rf_l_rc_ctrl_subs, null);
       wuDevs.add(rf_l_rc_ctrl_dev);
       
       // This entry and the next two each take a single id-30 sub-type, 56, 54 and 57 in turn,
       // instead of sharing one row.
       int[] rf433_smoke = { 30, };
       int[][] rf433_smoke_subs = { { 56, }, };
       RFSmokeSensorDev rf433_smoke_dev = new RFSmokeSensorDev(rf433_smoke, rf433_smoke_subs, null);
       wuDevs.add(rf433_smoke_dev);
       
       int[] rf433_co = { 30, };
       int[][] rf433_co_subs = { { 54, }, };
       RFCoSensorDev rf433_co_dev = new RFCoSensorDev(rf433_co, rf433_co_subs, null);
       wuDevs.add(rf433_co_dev);
       
       int[] rf433_sos = { 30, };
       int[][] rf433_sos_subs = { { 57, }, };
       RFSosSensorDev rf433_sos_dev = new RFSosSensorDev(rf433_sos, rf433_sos_subs, null);
       wuDevs.add(rf433_sos_dev);

       // RFWuKongDev takes 65 here and RFWuKongGLDev takes 97 next. Both sit under id 30, not
       // under main id 16 used by WukongDev.
       int[] rf433_wk = { 30, };
       int[][] rf433_wk_subs = { { 65, }, };
       RFWuKongDev rf433_wk_dev = new RFWuKongDev(rf433_wk, rf433_wk_subs, null);
       wuDevs.add(rf433_wk_dev);

       int[] rf433_wk_gl = { 30, };
       int[][] rf433_wk_gl_subs = { { 97, }, };
       RFWuKongGLDev rf433_wk_gl_dev = new RFWuKongGLDev(rf433_wk_gl, rf433_wk_gl_subs, null);
       wuDevs.add(rf433_wk_gl_dev);

       // HutlonDev takes id-30 sub-type 49. WukongDev also lists 49, but under main id 16, so the
       // two pairs differ.
       int[] hutlon = { 30, };
       int[][] hutlon_subs = { { 49, }, };
       HutlonDev hutlon_dev = new HutlonDev(hutlon, hutlon_subs, null);
       wuDevs.add(hutlon_dev);
       
       int[] rf433_dev_curtain = { 30, };
       int[][] rf433_curtain_subs = { { 66, }, };
       RFCurtainDev rf433_curtain_dev = new RFCurtainDev(rf433_dev_curtain, rf433_curtain_subs, null);
       wuDevs.add(rf433_curtain_dev); 
       
       // Sub-type 55 here sits under id 30, which makes it a different pair from main id 55 used
       // by the camera entries above.
       int[] rf433_dev_ch2o = { 30, };
       int[][] rf433_ch2o_subs = { { 55, }, };
       RFCh2oDev rf433_ch2o_dev = new RFCh2oDev(rf433_dev_ch2o, rf433_ch2o_subs, null);
       wuDevs.add(rf433_ch2o_dev);  
       
       int[] rf_cp = { 30, };
       int[][] rf_cp_subs = { { 99, }, };
       RFCpRemoterDev rf_cp_dev = new RFCpRemoterDev(rf_cp, rf_cp_subs, null);
       wuDevs.add(rf_cp_dev);     
       
       int[] rf433_light_sense = { 30, };
       int[][] rf433_light_sense_subs = { { 100, }, };
       RFLightSense rf433_light_sense_dev = new RFLightSense(rf433_light_sense, rf433_light_sense_subs, null);
       wuDevs.add(rf433_light_sense_dev);
       
       int[] rf433_lhx_switch = { 30, };
       int[][] rf433_lhx_switch_subs = { { 106, }, };
       RFLHXSwitchDev rf433_lhx_switch_dev = new RFLHXSwitchDev(rf433_lhx_switch, rf433_lhx_switch_subs, null);
       wuDevs.add(rf433_lhx_switch_dev);
       
       // Main id 96 is split three ways by sub-type: 8 for this ThermostDev, 10 for the second
       // ThermostDev and 9 for LinkonDev.
       int[] thermost = { 96, };
       int[][] thermost_subs =  { { 8, }, };
       ThermostDev  thermost_dev = new ThermostDev(thermost, thermost_subs, null);
       wuDevs.add(thermost_dev);
       
       int[] thermost_new = { 96, };
       int[][] thermost_subs_new =  { { 10, }, };
       // This is the same class as the previous entry. Apart from sub-type 10, the only difference
       // is the fourth constructor argument, false.
       ThermostDev  thermost_dev_new = new ThermostDev(thermost_new, thermost_subs_new, null, false);
       wuDevs.add(thermost_dev_new);
       
       int[] linkon = { 96, };
       int[][] linkon_subs =  { { 9, }, };
       LinkonDev  linkon_dev = new LinkonDev(linkon, linkon_subs, null);
       wuDevs.add(linkon_dev);
       
       // Main id 113 appears only here, with sub-type 2.
       int[] yinsu_light = { 113, };
       int[][] yinsu_light_subs =  { { 2, }, };
       YinsuLightDev  yinsu_light_dev = new YinsuLightDev(yinsu_light, yinsu_light_subs, null);
       wuDevs.add(yinsu_light_dev);
       
       // The last id-30 entry takes sub-type 74, which sits between 72 and 75 claimed in earlier
       // rows.
       int[] rf433_sound = { 30, };
       int[][] rf433_sound_subs = { { 74, }, };
       RFSoundLightDev rf433_sound_light_dev = new RFSoundLightDev(rf433_sound, rf433_sound_subs, null);
       wuDevs.add(rf433_sound_light_dev);        
    }    

	@Override
	public void setConfig() {
		
	}

}
