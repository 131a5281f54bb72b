/*
 * Plain plug timer that keeps the inherited DevTimer data and sends delete and modify to the
 * air-specific CLib timer calls by device id.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class AirplugTimer extends DevTimer{
	public AirplugTimer(){
		super();
	}
	
	public AirplugTimer(AirplugTimer other) {
		super(other);
	}

	@Override
	public int del(int did){
		return CLib.ClSaAirDeleteTimer(did, this.id);
	}
	
	@Override
	public int modify(int did){
		return CLib.ClSaAirModifyTimer(did, this);
	}

	@Override
	public String getOnDesc(Context ctx) {
		return new StringBuffer(" ").append(ctx.getString(R.string.timer_poweron)).toString();
	}

	@Override
	public String getOffDesc(Context ctx) {
		return new StringBuffer(" ").append(ctx.getString(R.string.timer_poweroff)).toString();
	}

	/**
	 * The edit labels name the air conditioner, while the list labels use the generic power-on and
	 * power-off text; every label starts with a space.
	 */
	@Override
	public String getEditOnDesc(Context ctx) {
		return new StringBuffer(" ").append(ctx.getString(R.string.open_air_condition)).toString();
	}

	@Override
	public String getEditOffDesc(Context ctx) {
		return new StringBuffer(" ").append(ctx.getString(R.string.close_air_condition)).toString();
	}
}
