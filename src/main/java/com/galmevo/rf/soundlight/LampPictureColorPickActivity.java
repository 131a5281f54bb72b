/*
 * Reuses the RF light picture page, swapping in the sound lamp's device data and control call.
 * initDevInfo fills devInfo, ylLightInfo and the save path from the slave for the handle, and
 * sendColor turns the lamp on with the picked colour before sending it.
 */
package com.galmevo.rf.soundlight;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfYlLightInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.galmevo.rf.light.RFLightPictureColorPickActivity;

/**
 * Picture tab of the sound lamp (LampTab): the RF light's picture page, sending the colour with
 * the sound lamp's own control call.
 */
public class LampPictureColorPickActivity extends RFLightPictureColorPickActivity {
	private RfYlLightInfo ylLightInfo;

	@Override
	protected boolean initDevInfo() {
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj instanceof Slave && ((Slave) obj).rfdev != null && ((Slave) obj).rfdev.dev_priv_data instanceof RfYlLightInfo) {
			devInfo = obj.dev_info;
			ylLightInfo = (RfYlLightInfo) ((Slave) obj).rfdev.dev_priv_data;
			fileSavePathName = MyUtils.FormatSn(obj.sn);
		}
		// Returns whatever isOnline gives for ylLightInfo; the field is not set here when the
		// object lacks this light data.
		return isOnline(ylLightInfo);
	}

	@Override
	protected int sendColor(int rgb) {
		ylLightInfo.setPower(true);
		ylLightInfo.setRgb(rgb);
		ylLightInfo.lamp_stat.ctrl_mode = 11;
		ylLightInfo.lamp_stat.modeId = 0x07;
		return ylLightInfo.ClRfYlLightLampCtrl(handle);
	}
}
