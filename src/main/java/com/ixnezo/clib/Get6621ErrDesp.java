/*
 * Turns a DevErrItem into localized text. getErrTypeDesp names the measured quantity from
 * err_obj_type. getErrDesp builds a message from err_type, scaling err_data and appending a unit.
 * Both read strings from the given context's resources and return an empty string for a null item
 * or an unmatched code.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.content.res.Resources;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class Get6621ErrDesp {
	public static final int ERR_6621_OBJ_TYPE_V = 1;
	public static final int ERR_6621_OBJ_TYPE_A = 2;
	public static final int ERR_6621_OBJ_TYPE_A_RATE = 3;
	public static final int ERR_6621_OBJ_TYPE_TEMPER = 4;
	/**
	 * getErrDesp matches values 6 and 7 against err_type, not err_obj_type, and getErrTypeDesp has
	 * no case for them.
	 */
	public static final int ERR_6621_OBJ_TYPE_TEMPER_HI = 6;
	public static final int ERR_6621_OBJ_TYPE_TEMPER_LOW = 7;

	public static final int ERR_6621_TYPE_V_HI = 1;
	public static final int ERR_6621_TYPE_V_LOW = 2;
	public static final int ERR_6621_TYPE_A_HI = 3;
	public static final int ERR_6621_TYPE_A_RATE_HI = 4;
	public static final int ERR_6621_TYPE_A_RATE_LOW = 5;

	public static String getErrTypeDesp(Context ct,DevErrItem err)
	{
		String str_desp = "";
		if(err == null)
			return str_desp;
		Resources res = ct.getResources();
		// Only object types 1 to 4 have labels; any other value leaves the empty string.
		switch(err.err_obj_type)
		{
		case ERR_6621_OBJ_TYPE_V:
			str_desp = res.getString(R.string.pdc_jcx_ele_v);
			break;
		case ERR_6621_OBJ_TYPE_A:
			str_desp = res.getString(R.string.pdc_jcx_ele_a);
			break;
		case ERR_6621_OBJ_TYPE_A_RATE:
			str_desp = res.getString(R.string.pdc_jcx_rate);
			break;
		case ERR_6621_OBJ_TYPE_TEMPER:
			str_desp = res.getString(R.string.tmc_jnb_temp);
			break;
		}
		return str_desp;
	}
	public static String getErrDesp(Context ct,DevErrItem err)
	{
		String str_desp = "";
		if(err == null)
			return str_desp;
		Resources res = ct.getResources();
		switch(err.err_type)
		{
		case ERR_6621_TYPE_V_HI:
			str_desp = res.getString(R.string.err_6621_type_v_hi);
			// The voltage shown before V is err_data/100; for example, 23000 yields 230.
			str_desp += " " + err.err_data/100 +"V";
			break;
		case ERR_6621_TYPE_V_LOW:
			str_desp = res.getString(R.string.err_6621_type_v_low);
			str_desp += " " + err.err_data/100 +"V";
			break;
		case ERR_6621_TYPE_A_HI:
			str_desp = res.getString(R.string.err_6621_type_a_hi);
			// Current uses the float divisor 1000.f, so 1500 yields 1.5 rather than a whole
			// number.
			str_desp += " " + err.err_data/1000.f +"A";
			break;
		case ERR_6621_TYPE_A_RATE_HI:
			str_desp = res.getString(R.string.err_6621_type_a_rate_hi);
			// Frequency is err_data/100 with HZ appended; for example, 5000 yields 50.
			str_desp += " " + err.err_data/100 +"HZ";
			break;
		case ERR_6621_TYPE_A_RATE_LOW:
			str_desp = res.getString(R.string.err_6621_type_a_rate_low);
			str_desp += " " + err.err_data/100 +"HZ";
			break;
		case ERR_6621_OBJ_TYPE_TEMPER_HI:
			str_desp = res.getString(R.string.err_6621_type_temper_hi);
			// err_data/10 is passed to MyUtils.getDisplayTemp and followed by
			// MyUtils.getTempUintString, and every X in the resource text is replaced with the
			// result. Both helpers take the application context, not ct.
			str_desp = str_desp.replaceAll("X", MyUtils.getDisplayTemp(CLibApplication.getAppContext(),err.err_data/10)+""+MyUtils.getTempUintString(CLibApplication.getAppContext()));
			break;
		case ERR_6621_OBJ_TYPE_TEMPER_LOW:
			str_desp = res.getString(R.string.err_6621_type_temper_low);
			str_desp = str_desp.replaceAll("X", MyUtils.getDisplayTemp(CLibApplication.getAppContext(),err.err_data/10)+""+MyUtils.getTempUintString(CLibApplication.getAppContext()));
			break;
		}
		return str_desp;
	}
}
