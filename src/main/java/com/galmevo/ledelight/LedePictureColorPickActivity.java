/*
 * Adapts the RF-light picture page to the LED lamp. It finds the lamp info in the device's UDP
 * info and sends a picked colour by writing it into that info and calling LEDECtrState.
 */
package com.galmevo.ledelight;

import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.rf.light.RFLightPictureColorPickActivity;

/**
 * Picture tab of the LED lamp (LedeTabActivity): the RF light's picture page, reading the lamp from
 * the device's udp info and sending the colour with LEDECtrState.
 */
public class LedePictureColorPickActivity extends RFLightPictureColorPickActivity {
	private LedeLampInfo ledeLampInfo;

	@Override
	protected boolean initDevInfo() {
		// This page shows its title unless the extras say otherwise.
		showTitle = getIntent().getExtras() != null && getIntent().getExtras().getBoolean("ShowTitle", true);
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.com_udp_info != null && devInfo.com_udp_info.device_info instanceof LedeLampInfo) {
			ledeLampInfo = (LedeLampInfo) devInfo.com_udp_info.device_info;
			fileSavePathName = MyUtils.FormatSn(devInfo.sn);
		}
		// ledeLampInfo stays null when the device is missing or its UDP info is not a lamp, and
		// isOnline decides from that.
		return isOnline(ledeLampInfo);
	}

	@Override
	protected int sendColor(int rgb) {
		// 0xFF8040 unpacks to r 255, g 128, b 64; modeId is set to 0 before sending.
		ledeLampInfo.r = (rgb >> 16) & 0xff;
		ledeLampInfo.g = (rgb >> 8) & 0xff;
		ledeLampInfo.b = rgb & 0xff;
		ledeLampInfo.modeId = 0;
		return ledeLampInfo.LEDECtrState(handle);
	}
}
