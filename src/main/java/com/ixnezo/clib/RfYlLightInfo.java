/*
 * Holds the sound-light lamp's state and edits its lamp_stat, which every instance method reads or
 * writes and which must therefore be set. Colour setters split a 0xRRGGBB value into bytes before
 * storing it. The instance control call sends the whole lamp_stat to the device.
 */
package com.ixnezo.clib;

/**
 * State of the sound-light alarm lamp.
 */
public class RfYlLightInfo {
	public byte alarm_mode;
	public boolean is_alarm;
	public RFLightState lamp_stat;
	public int mode;
	public int off_time;
	public short on_time;
	public int total_time;

	/** Sends lamp_stat (power, colour, mode) to the lamp. */
	public int ClRfYlLightLampCtrl(int handle) {
		return CLib.ClRFLightState(handle, lamp_stat);
	}

	/** Sends one command with its value to the sound-light lamp. */
	public static int ClRfYlLightLampCtrl(int handle, byte cmd, byte value) {
		// A static overload of the same name that sends a single command without touching any
		// instance.
		return CLib.ClRfYlLightCtrl(handle, cmd, value);
	}

	/** The brightness the RGB panel last set, or the lamp's own while none is set (0xff). */
	public int getLightValues(int rgbLight) {
		// 0xff marks "none set": 0xff gives lamp_stat.l, while 80 gives 80.
		return rgbLight == 0xff ? lamp_stat.l : rgbLight;
	}

	public boolean isRGBMode() {
		return lamp_stat.modeId == RFLightState.RF_LIGHT_RGB_MODEID;
	}

	/** The colour as 0xRRGGBB. */
	public int rgb() {
		// r 0, g 128, b 255 give 0x0080FF.
		return (lamp_stat.r << 16) | (lamp_stat.g << 8) | lamp_stat.b;
	}

	public void setLampValues(int r, int g, int b, int l, int cold, int action, int modeId) {
		lamp_stat.r = r;
		lamp_stat.g = g;
		lamp_stat.b = b;
		lamp_stat.l = l;
		lamp_stat.cold = cold;
		lamp_stat.action = action;
		lamp_stat.modeId = modeId;
	}

	/** The same with the colour given as 0xRRGGBB. */
	public void setLampValues(int rgb, int l, int cold, int action, int modeId) {
		// The masks keep one byte per part, so 0x336699 stores r 51, g 102, b 153.
		setLampValues((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff, l, cold, action, modeId);
	}

	public void setPower(boolean power) {
		lamp_stat.power = power;
	}

	/** Sets the colour from 0xRRGGBB. */
	public void setRgb(int rgb) {
		lamp_stat.r = (rgb >> 16) & 0xff;
		lamp_stat.g = (rgb >> 8) & 0xff;
		lamp_stat.b = rgb & 0xff;
	}
}
