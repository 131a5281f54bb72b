/*
 * Holds one RF air-conditioner controller's state as plain fields. Each ctrl* method and setAddr
 * passes the current value of one field to CLib, so a caller sets the field first and then calls
 * the matching method. The static methods start the auto-check and code-direction steps with fixed
 * parameters. getRFWukongStat pulls the state out of a Slave's private device data.
 */
package com.ixnezo.clib;

public class RfWukongStat {
	public byte mode;
	public byte wind_direct;
	public byte temp;
	public short ir_id;//若为0, 则需要配对
	public byte addr;//0,未设置 [1-16]已设置
	public byte wind;
	public byte onoff;
	public byte tmp_adjust;
	public byte room_temp;
	public byte room_humi;
	public byte charge; //是否充电
	public byte battary;//1-4
	
	public boolean support_ir_sync_ctrl; //设备是否支持非射频遥控同步
	public boolean ir_sync_ctrl;         //设备当前是否使用同步控制

	public byte led_mode;  // 1 智能亮灯 2常灭 3常亮
	public final static byte SF_RFWUKONG_LED_SMART  = 1;
	public final static byte  SF_RFWUKONG_LED_CLOSE = 2;
	public final static byte  SF_RFWUKONG_LED_OPEN  = 3;

	public final static int SF_TEMP_ADJUST_MAX = 5;
	public final static int SF_TMP_ADJUST_MIN = -5;
	public final static byte UNKOWN_DATA = 0x78;	
	
	public final static byte SF_ADDR_MIN = 1;
	public final static byte SF_ADDR_MAX = 16;
	
	public final static byte SF_DIRECTION_SEND_SPACE = 2;
	public final static byte SF_DIRECTION_SEND_NUM   = 4;
	public final static byte SF_DIRECTION_SEND_OUTTIME = 8;
	
	public final static int SF_ORIENT_CHECK_RESULT_SUCCESS = 0;
	public final static int SF_ORIENT_CHECK_RESULT_TIMEOUT = 1;
	public final static int SF_ORIENT_CHECK_RESULT_FAILED = 2;

	
	public final static int SF_QUERY_SPACE = 10000;//10秒
	public final static int SF_CHECK_STEP_FIRST = 0;
	public final static int SF_CHECK_STEP_NEXT = 1;
	
	public final static int SF_ADJUSTING_QUERY = 0xFF;
	public final static int SF_CHECK_RESULT_SUCCESS = 0;
	public final static int SF_CHECK_RESULT_FAILED = 1;
	public final static int SF_CHECK_RESULT_MAYBE = 2;
	
	/**
	 * An ir_id of 0 marks a controller with no code matched yet; equals relies on this too.
	 */
	public boolean isIrIdInvalid(){
		return ir_id==0;
	}
	
	public byte getAddr(){
		return addr;
	}
	
	public boolean isPowerOn(){
		return onoff == 1;
	}

	public boolean isCharging(){
		return charge == 1;
	}
	
	public boolean isRoomtempInvalid() {
		return room_temp == UNKOWN_DATA;
	}

	public void setPower(boolean p) {
		if(p) {
			onoff = 1;
		} else {
			onoff = 0;
		}
	}
	
	/**
	 * Any value other than 1 becomes 1, so an unexpected onoff such as 2 toggles to on.
	 */
	public void setPowerOpposStatus() {
		onoff = (onoff == 1) ? (byte)0 : (byte)1;
	}
	
	/**
	 * Needs at least one id, or dev_ids[0] throws ArrayIndexOutOfBoundsException. The same onoff
	 * goes to every id, but only the first call's result is returned. The other multi-device ctrl*
	 * methods below work the same way.
	 */
	public int ctrlPower(int... dev_ids) {
		int ret = CLib.ClRfAirIrCtrl(dev_ids[0], RfWukongInfo.CT_WK_ONOFF, onoff);
		for(int i=1; i<dev_ids.length; i++) {
			CLib.ClRfAirIrCtrl(dev_ids[i], RfWukongInfo.CT_WK_ONOFF, onoff);
		}
		return ret;
	}
	
	public int ctrlMode(int... dev_ids) {
		int ret = CLib.ClRfAirIrCtrl(dev_ids[0], RfWukongInfo.CT_WK_MODE, mode);
		for(int i=1; i<dev_ids.length; i++) {
			CLib.ClRfAirIrCtrl(dev_ids[i], RfWukongInfo.CT_WK_MODE, mode);
		}
		return ret;
	}
	
	public int ctrlTemp(int... dev_ids) {
		int ret = CLib.ClRfAirIrCtrl(dev_ids[0], RfWukongInfo.CT_WK_TEMP, temp);
		for(int i=1; i<dev_ids.length; i++) {
			CLib.ClRfAirIrCtrl(dev_ids[i], RfWukongInfo.CT_WK_TEMP, temp);
		}
		return ret;
	}
	
	public int ctrlWind(int... dev_ids) {
		int ret = CLib.ClRfAirIrCtrl(dev_ids[0], RfWukongInfo.CT_WK_WIND, wind);
		for(int i=1; i<dev_ids.length; i++) {
			CLib.ClRfAirIrCtrl(dev_ids[i], RfWukongInfo.CT_WK_WIND, wind);
		}
		return ret;
	}
	
	public int ctrlWindDirect(int... dev_ids) {
		int ret = CLib.ClRfAirIrCtrl(dev_ids[0], RfWukongInfo.CT_WK_WIND_DIR, wind_direct);
		for(int i=1; i<dev_ids.length; i++) {
			CLib.ClRfAirIrCtrl(dev_ids[i], RfWukongInfo.CT_WK_WIND_DIR, wind_direct);
		}
		return ret;		
	}
	
	public int ctrlTempAdjust(int dev_id){
		return CLib.RfWukongTempAdjust(dev_id, tmp_adjust);
	}

	public int ctrlSetLedMode(int dev_id) {
		return CLib.RfWukongLedMode(dev_id, led_mode);
	}
	
	public int setAddr(int dev_id){
		return CLib.RfWukongSetAddr(dev_id, addr);
	}


	
	/**
	 * 上传当前状态
	 */
	public static int uploadAirconCurrentStatus(int dev_id, boolean is_first) {
		// Differs from checkAirconStepNext only in the step constant and is_first, which that
		// method always sends as false.
		int ret =  CLib.RfWukongShockAutoCheck(dev_id, SF_CHECK_STEP_FIRST, is_first);
		return ret;
	}
	
	/**
	 * 查询下一步调整方向
	 */
	public static int checkAirconStepNext(int dev_id) {
		int ret =  CLib.RfWukongShockAutoCheck(dev_id, SF_CHECK_STEP_NEXT, false);
		return ret;
	}	
	
	/**
	 * 开始进行码库方向自适应
	 */
	public static int codeDirAutoAdjust(int dev_id) {
		// The arguments go in the order count 4, spacing 2, timeout 8, taken from the
		// SF_DIRECTION_SEND_* constants.
		return CLib.RfWukongCodeDirAutoAdjust(dev_id, SF_DIRECTION_SEND_NUM, SF_DIRECTION_SEND_SPACE, SF_DIRECTION_SEND_OUTTIME);
	}

	/**
	 * Returns null instead of throwing when the slave, its rfdev or its private data is missing or
	 * is not an RfWukongInfo. The stat it returns may itself be null.
	 */
	public static RfWukongStat getRFWukongStat(Slave slave) {
		if(slave == null || slave.rfdev == null || slave.rfdev.dev_priv_data == null
				|| !(slave.rfdev.dev_priv_data instanceof RfWukongInfo)) {
			return null;
		} 
		return ((RfWukongInfo)slave.rfdev.dev_priv_data).stat;
	}
	

	
	@Override 
	public boolean equals(Object obj) {
		if(obj==null || !(obj instanceof RfWukongStat)) {
			return false;
		}
		RfWukongStat stat = (RfWukongStat)obj;
		// Two stats count as equal whenever either has ir_id 0. Otherwise only onoff, mode, temp,
		// wind and wind_direct are compared, so address, LED mode, adjustment and room readings
		// are ignored.
		return this == stat
				|| isIrIdInvalid() || stat.isIrIdInvalid()
				|| (onoff==stat.onoff && mode==stat.mode
				&& temp==stat.temp && wind==stat.wind
				&& wind_direct==stat.wind_direct);
	}
	
}
