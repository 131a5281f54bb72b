/*
 * Adapts a body-sensor RF slave with guard (armed) state and battery level to the device-list
 * interface. Status methods reach the sensor's HmBodyInfo through getDoorMagnetState, which looks
 * up the Slave by handle and then passes it to getBodyInfo. getBodyInfo returns data only for a
 * dev_type 7 device with private data present. Guard switching is sent to the native layer through
 * CLib.ClRFDevComCtrl. The sensor can also be serialized as a JSON snapshot, and the guard state
 * of two sensors can be compared.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.induction.InductionControlActivity;
import com.galmevo.rf.induction.InductionTabActivity;

import java.util.ArrayList;

public class RFInductionDev extends RFSlaveDev
{

	public RFInductionDev(int[] slave_handle, ArrayList<String> name_list)
	{
		super(slave_handle, name_list);
	}

	public RFInductionDev(int[] extra_handle, int[][] h5_handle_list, ArrayList<String> name_list)
	{
		super(extra_handle, h5_handle_list, name_list);
	}

	@Override
	public int getGroupTitleRid()
	{
		return R.string.slave_rf_induction;
	}

	@Override
	public int getDevIconRid()
	{
		return R.drawable.img_rf_induction;
	}

	@Override
	public int getDevInRFPageIconRid()
	{
		return R.drawable.img_rf_induction_gate;
	}

	@Override
	public void gotoControlPage(BaseActivity activity, Bundle data)
	{
		UIHelper.showInductionControlPage(activity, data);
	}

	@Override
	public int getCategoryColor(Context cxt)
	{
		return cxt.getResources().getColor(R.color.main_color);
	}

	@Override
    public boolean isSupportSetPower() {
	    return false;
    }

    @Override
	public int hasAlarm(DevInfo dev)
	{
		
		HmBodyInfo doorState = getDoorMagnetState(dev);
		// An alarm is raised only for a device with obj_status 2 and readable body data.
		if (doorState == null || dev.obj_status != 2)
		{
			return 0;
		}

		// Low battery means strictly between 0 and 15: a reading of 10 alarms, while 0 and 15 do
		// not.
		if (doorState.battary > 0 && doorState.battary < 15)
		{
			return 1;
		} else
		{
			return 0;
		}
	}

	@Override
    public String getDevDescText(Context cxt, DevInfo dev)
    {
    	String descText = super.getDevDescText(cxt, dev);
    	if(descText == null){
    		HmBodyInfo bodyInfo = getDoorMagnetState(dev);
    		if(bodyInfo != null){
    			StringBuffer sb = new StringBuffer();
    			// The description shows the guard state only and never shows the battery level.
    			if(bodyInfo.is_guard){
    				sb.append(cxt.getString(R.string.guard_open));
    			}else{
    				sb.append(cxt.getString(R.string.guard_close));
    			}
    			descText = sb.toString();
    		}else{
    			// A sensor without readable body data is described as offline, even if DevInfo
    			// reports it online.
    			descText = cxt.getString(R.string.sys_dev_state_offline);
    		}
    	}
    	return descText;
    }

    @Override
	public int getDevDescColor(Context cxt, DevInfo dev)
    {
    	int color = 0;
    	HmBodyInfo body = getDoorMagnetState(dev);
    	// The condition matches the offline text from getDevDescText, so a sensor with no body
    	// data shows the warning color.
    	if(body ==null){
    		color = cxt.getResources().getColor(R.color.air_plug_list_statu_warn);
    	}else{
    		color = super.getDevDescColor(cxt, dev);
    	}
    	return color;
    }

	@Override
    public boolean setPower(DevInfo instatus, boolean on)
    {
    	return false;
    }

    @Override
    public int getPowerStat(DevInfo instatus)
    {
    	return 0;
    }

	private HmBodyInfo getDoorMagnetState(DevInfo dinfo)
	{
		// The lookup store depends on the phone-user flag read from the application context's
		// Config.
		Slave hm = (Slave) UserManager.getObjByHandle(dinfo.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		HmBodyInfo bodyInfo = getBodyInfo(hm);
		return bodyInfo;
	}
	
    // dev_type 7 is the body sensor
    private HmBodyInfo getBodyInfo(Slave dev)
    {
    	// Each link in the chain is checked before the cast, so a null Slave or missing rfdev
    	// gives null rather than an exception.
    	if(dev!=null&&dev.rfdev!=null&&dev.rfdev.dev_priv_data!=null&&dev.rfdev.dev_type == 7){
    		return (HmBodyInfo) dev.rfdev.dev_priv_data;
    	}
    	return null;
    }

	@Override
	public Class<?> getHistoryActivity()
	{
		return InductionTabActivity.class;
	}

	@Override
	public boolean hasPushAlarm() {
		return true;
	}

	@Override
	public JSONObject toJsonObject(Slave slave) {
		JSONObject jsonObject = null;
		HmBodyInfo bodyInfo = this.getBodyInfo(slave);
		// Both body data and the Slave's dev_info are needed, because the serial numbers come from
		// slave.dev_info.sn and slave.sn. If either is missing the base serialization is used; a
		// null slave also lands there, since getBodyInfo returns null for it.
		if(bodyInfo!=null && slave.dev_info != null){
			jsonObject = new JSONObject();
			jsonObject.put("snapshot", Integer.valueOf(1));
			jsonObject.put("device", "body sensor");
			// The guard state is written as 1 for guarded and 0 otherwise under the "garrison"
			// key, wrapped in a one-element array for "then_result".
			JSONObject config = buildConfig("garrison", this.mapGuardStateToJson(bodyInfo .is_guard));
			jsonObject.put("then_result", buildJsonArray(new JSONObject[] {config}));
			jsonObject.put("then_sn",buildSlaveSnJson(slave.dev_info.sn,slave.sn));
		}else{
			jsonObject = super.toJsonObject(slave);
		}
		return  jsonObject;
	}
	
	private int mapGuardStateToJson(boolean isGuard){
		int ret = 0;
		if(isGuard){
			ret = 1;
		}else{
			ret = 0;
		}
		return ret;
	}

	@Override
    public boolean isPowerFull(DevInfo dinfo) {
	    HmBodyInfo bodyInfo = this.getDoorMagnetState(dinfo);
	    if(bodyInfo==null){
	    	return true;
	    }
	    // Reading 15 or above counts as full. A reading of 0 is not full even though hasAlarm
	    // raises no alarm for it.
	    return bodyInfo.battary >= 15;
    }

	@Override
	public boolean isSupportGroup()
	{
		return true;
	}

	@Override
	public WuGroup getDevGroup()
	{
		return WuGroup.GROUP_INDUCATION;
	}

	@Override
	public int getGroupIconRid()
	{
		return R.drawable.group_icon_inducation;
	}

	@Override
	public int getGroupNameRid()
	{
		return R.string.slave_rf_induction;
	}

	@Override
	public int getDevIconNewRid()
	{
		return R.drawable.dev_icon_inducation;
	}

	@Override
	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_inducation1;
	}

	@Override
	public boolean isDevOpen(DevInfo dinfo)
	{
		if (dinfo != null)
		{
			HmBodyInfo bodyInfo = this.getDoorMagnetState(dinfo);
			if (bodyInfo != null)
			{
				// Open means guarded; a missing DevInfo or missing body data reads as closed.
				return bodyInfo.is_guard;
			}
		}
		return false;
	}

	@Override
	public boolean setDevOpen(DevInfo state, boolean open)
	{
		boolean ret = true;

		if (state != null && state.isDevOnline())
		{
			// The requested state is sent as byte 1 for open and 0 for close. Any nonzero return
			// from the native call, or an offline device, makes the method return false.
			byte oper = (byte) (open ? 1 : 0);
			if (CLib.ClRFDevComCtrl(state.handle, (byte) 0,
					(byte) 0, (byte) 1, oper) != 0)
			{
				ret = false;
			}
		} else
		{
			ret = false;
		}
		return ret;
	}

	@Override
	public int getDevAttribute()
	{
		return DEV_ATTR_DEFENCE;
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dinfo, Bundle data)
	{
		// Always reports that the group control page was handled, opening InductionControlActivity
		// with the given bundle.
		gotoSpecificPage(activity, data, InductionControlActivity.class);
		return true;
	}

	@Override
	public int getAppliType()
	{
		return APPLI_TYPE_SECURITY;
	}

	@Override
	public int getLnkgType()
	{
		return LNKG_TYPE_TRIGGER_AND_EXECUTOR;
	}

	@Override
	public boolean compareTo(Object fromDev, Object toDev)
	{
		if (fromDev != null && toDev != null)
		{
			// Both arguments are cast to Slave, so other object types would throw
			// ClassCastException.
			HmBodyInfo fromInfo = getBodyInfo((Slave) fromDev);
			HmBodyInfo toInfo = getBodyInfo((Slave) toDev);
			if (fromInfo != null)
			{
				// The result is false when either argument is null or the first has no body data;
				// otherwise HmBodyInfo.equals decides, with a null second value passed through.
				return fromInfo.equals(toInfo);
			}
		}
		return false;
	}
}
