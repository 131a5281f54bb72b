/*
 * Applies this lamp state to one or more device handles through CLib native calls, choosing the
 * call per handle.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.MyUtils;

public class YinsuLampState extends RFLightState {

	public YinsuLampState(int hdl) {
		super(hdl);
	}

	@Override
	public int setLightState(int ...hdls) {
		int result=0;
		// A single handle goes straight to ClYinsuLampCtrl and its result is returned; with
		// several handles, MyUtils.isSlaveHandle picks the call for each, their results are
		// dropped, and 0 is returned.
		if(hdls!= null && hdls.length == 1){
			result = CLib.ClYinsuLampCtrl(hdls[0],this);
		}else{
			//多个子设备控制
			for (int hdl:hdls) {
				if(MyUtils.isSlaveHandle(hdl)){
					CLib.ClRFLightState(hdl,this);
				}else {
					CLib.ClYinsuLampCtrl(hdl,this);
				}
			}
		}
		return result;
	}
}
