/*
 * Carries one set of microwave work parameters using the JsWaveOven mode codes, and prints them
 * one per line.
 */
package com.ixnezo.clib;

public class JsVaveSetting {
	public byte work_mode; /*微波工作模式JsWaveOven.JS_WM_xxx*/
	public byte work_min;/*微波工作分*/
	public byte work_sec; /*微波工作秒*/
	public byte wave_fire; /*微波火力, 自动菜单无此项*/
	public byte barbecue_fire;/*烧烤火力, 自动菜单无此项*/
	public byte hot_fan_temp; /*热风温度, 自动菜单无此项*/	
	public short food_weight; /*重量或自动菜单号*/
	
	public byte work_sub_mode;/*自动菜单子菜单JsWaveOven.JS_SWM_AUTO_xxx*/
	
	public byte action;//设置的动作
	
	public String getJsWaveSetPrint()
	{
		// Byte fields print as signed decimals, so a raw value above 127 appears negative.
		return "work_mode: "+work_mode +"\nwork_min: "+work_min +"\nwork_sec: "+work_sec
				+"\nwave_fire: "+wave_fire +"\nbarbecue_fire: "+barbecue_fire+"\nhot_fan_temp: "+hot_fan_temp
				+"\nfood_weight: "+food_weight+"\nwork_sub_mod "+work_sub_mode+"\naction: "+action;
	}
	
	
}
