/*
 * Describes an RF light sensor slave that reports light level and battery but has no power
 * control. Its state is the stat field of a LightSense held in rfdev private data, read only when
 * rfdev.dev_type is 38. List text, warning color, alarm flag and battery-full flag are all derived
 * from that state. The control page is G1PanelActivity, opened with the handle taken from the
 * caller's bundle.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LightSense;
import com.ixnezo.clib.LightSenseState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.g1.G1PanelActivity;
import com.galmevo.rf.sc.SensorTab;

import java.util.ArrayList;

/**
 * 射频光照感应设备类型
 */
public class RFLightSense extends RFSlaveDev {

    public RFLightSense(int[] tabs, int[][] expControl, ArrayList<String> ctrItems) {
        super(tabs, expControl, ctrItems);
    }

    public RFLightSense(int[] tabs, ArrayList<String> ctrItems) {
        super(tabs, ctrItems);
    }

	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.main_color);
	}

	@Override
	public boolean setPower(DevInfo info, boolean is_on) {
		return false;
	}

	@Override
	public int getPowerStat(DevInfo info) {
		return 0;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.dev_g1;
	}
	
	@Override
	public int getGroupTitleRid() {
		return R.string.rf_g1_name;
	}

	@Override
	public void gotoControlPage(BaseActivity activity, Bundle bundle) {
		Intent it = new Intent(activity, G1PanelActivity.class);
		it.putExtra("isShowHistory", false);
		it.putExtra("handle", bundle.getInt("handle"));
		activity.startActivity(it);

	}
	
	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.dev_g1;
	}
	
	@Override
	public int hasAlarm(DevInfo info) {
		boolean isLowBatt = false;
		LightSenseState state = getState(info);
		if (null != state && null != info) {
			if (info.obj_status == 2 && state.battery > 0 && state.battery < 15 ) {
				isLowBatt = true;
			}
		}
		
		return isLowBatt ? 1 : 0;
	}
	
	@Override
	public String getDevDescText(Context ctx, DevInfo info) {
	    String ret = super.getDevDescText(ctx, info);
	    if(null == ret) {
		LightSenseState state = getState(info);
	    	if(null != state) {
			StringBuffer buf = new StringBuffer().append(ctx.getString(R.string.rf_g1_desp)).append(" ").append(state.light_level);
			ret = buf.toString() ;
	    	}else {
			ret = ctx.getString(R.string.sys_dev_state_offline);
	    	}
	    }
	    return ret;
	}
	
	@Override
	public int getDevDescColor(Context ctx, DevInfo info) {
	    LightSenseState state = getState(info);
	    if(null == state) {
		return  ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
	    }
	    return super.getDevDescColor(ctx,info);
	}
	
	private LightSenseState getState(DevInfo info) {
	    Slave s = (Slave) UserManager.getObjByHandle(info.handle, 
	            Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
	    LightSenseState state = null;
		if(null != s && null != s.rfdev && null != s.rfdev.dev_priv_data) {
			// The dev_type check guards the cast, so other private-data types yield a null state
			// rather than an exception.
			if (s.rfdev.dev_type == 38) {
                LightSense sense = (LightSense)s.rfdev.dev_priv_data;
                if (null != sense) {
                    state = sense.stat;
                }
			}
        }
		
		return state;
	}
	
	@Override
	public Class<?> getHistoryActivity() {
		return SensorTab.class;
	}
	
	@Override
	public boolean hasPushAlarm() {
		return true;
	}
	
	@Override
	public boolean isPowerFull(DevInfo d) {
		boolean ret = false;
		LightSenseState state = getState(d);

		if (null != state) {
			if (state.battery > 100) {
				if (state.battery == 103) {
					ret = false;
				} else {
					ret = true;
				}
			} else {
				if(state.battery >= 15) {
				    ret = true;
				}
			}
		} else {
		    ret = true;
		}

		return ret;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_G1;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_g1;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.rf_g1_name;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_g1;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_g11;
	}


	@Override
	public boolean isDevOpen(DevInfo info) {
		return info != null ? info.isDevOnline() : false;
	}

	@Override
	public boolean setDevOpen(DevInfo info, boolean is_open) {
		return info != null ? info.isDevOnline() : false;
	}

	@Override
	public int getDevAttribute() {
		return DEV_ATTR_NONE;
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev,
			Bundle b) {
		return false;
	}
	
	@Override
	public int getAppliType() {
		return APPLI_TYPE_LIGHTING;
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_TRIGGER;
	}

}
