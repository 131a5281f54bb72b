/*
 * Adapts an on/off RF switch slave to the device-list interface. It shows it under its own group
 * and icons and opens SFSwitchTabActivity or the multi-switch panel for control. The open state is
 * read from the RFSwitchStat held in the Slave's private data, and switching is sent to the native
 * layer through CLib.ClRFDevComCtrl. Power reporting is not supported, and the description falls
 * back to the online text.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.sfswitch.MlSwitchCtrlPanelActivity;
import com.galmevo.rf.sfswitch.SFSwitchTabActivity;

import java.util.ArrayList;

public class RFLHXSwitchDev extends RFSlaveDev
{

	public RFLHXSwitchDev(int[] slave_handle, ArrayList<String> name_list)
	{
		super(slave_handle, name_list);
	}

	public RFLHXSwitchDev(int[] extra_handle, int[][] h5_handle_list, ArrayList<String> name_list)
	{
		super(extra_handle, h5_handle_list, name_list);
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

	@Override
	public String getDevDescText(Context cxt, DevInfo dev)
	{

		String descText = super.getDevDescText(cxt, dev);
		if (descText == null)
		{
			// Whenever the base class gives no text, the switch is described as online; its actual
			// on/off state is not shown here.
			descText = cxt.getString(R.string.sys_dev_state_online);

		}
		return descText;
	}
	
	@Override
    public SpannableStringBuilder getDevDescTextAndColor(Context cxt, DevInfo dev)
    {
		// No switch-specific styling is added; the base builder, which may be null, is returned
		// unchanged.
		SpannableStringBuilder builder = super.getDevDescTextAndColor(cxt, dev);
		return builder;
    }

	@Override
	public void gotoControlPage(BaseActivity activity, Bundle data)
	{
		Intent intent = null;
		// The handle is read from the caller's bundle, and the whole bundle is forwarded to
		// SFSwitchTabActivity.
		int handle = data.getInt("handle");
		RFSwitchStat swStat = new RFSwitchStat();
		Slave hs = (Slave) UserManager.getObjByHandle(handle, Config.getInstance(activity).getAirPlugIsPhoneUser());
		// The private data is taken only when it is an RFSwitchStat; otherwise the freshly created
		// default is kept.
		if (hs != null && hs.rfdev != null && hs.rfdev.dev_priv_data instanceof RFSwitchStat)
		{
			swStat = (RFSwitchStat) hs.rfdev.dev_priv_data;
		}

		if (swStat != null)
		{
			intent = new Intent();
			intent.putExtras(data);
			intent.setClass(activity, SFSwitchTabActivity.class);
			activity.startActivity(intent);
		}
	}

	@Override
	public int getCategoryColor(Context cxt)
	{
		return cxt.getResources().getColor(R.color.purple);
	}

	@Override
	public int getGroupTitleRid()
	{
		return R.string.rf_lhx_page_title;
	}

	@Override
	public int getDevIconRid()
	{
		return R.drawable.rf_sf_switch_ic;
	}

	@Override
	public int getDevInRFPageIconRid()
	{
		return R.drawable.img_new_rfgwd_sf_switch;
	}

	public RFSwitchStat getSwitchStat(Slave slave)
	{
		RFSwitchStat sw = null;
		// Returns null for a missing Slave, a missing rfdev or private data of another type, so
		// callers need only one null check.
		if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null
				&& slave.rfdev.dev_priv_data instanceof RFSwitchStat)
		{
			sw = (RFSwitchStat) slave.rfdev.dev_priv_data;
		}
		return sw;
	}

	@Override
	public boolean isSupportGroup()
	{
		return true;
	}

	@Override
	public WuGroup getDevGroup()
	{
		return WuGroup.GROUP_LHX;
	}

	@Override
	public int getGroupIconRid()
	{
		return R.drawable.group_icon_dhx;
	}

	@Override
	public int getGroupNameRid()
	{
		return R.string.rf_lhx_page_title;
	}

	@Override
	public int getDevIconNewRid()
	{
		return R.drawable.dev_icon_dhx;
	}

	@Override
	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_dhx1;
	}

	@Override
	public boolean isDevOpen(DevInfo dinfo)
	{
		boolean isOpen = false;
		if (dinfo != null && dinfo.is_online)
		{
			// The Slave comes from MyUtils with the phone-user flag from the default Config
			// instance, not from UserManager as in gotoControlPage.
			Slave hm = MyUtils.getSlaveBySlaveHandle(dinfo.handle, Config.getInstance().getAirPlugIsPhoneUser());
			RFSwitchStat switchStat = getSwitchStat(hm);
			// Any on_off_stat above 0 counts as open; an offline device or one without switch data
			// reads as closed.
			if (switchStat != null && switchStat.on_off_stat > 0)
			{
				isOpen = true;
			}
		}
		return isOpen;
	}

	@Override
	public boolean setDevOpen(DevInfo state, boolean open)
	{
		boolean result = false;
		if (state != null && state.is_online)
		{
			// Open sends 0xff, which is -1 as a Java byte, and close sends 0. Only a 0 return from
			// the native call gives true.
			byte value = open ? (byte) 0xff : 0;
			int CLibReturnValue = CLib.ClRFDevComCtrl(state.handle, (byte) 0,
					(byte) 0, (byte) 0, value);
			if (CLibReturnValue == 0)
				result = true;
		}
		return result;
	}

	@Override
	public int getDevAttribute()
	{
		return DEV_ATTR_SWITCH;
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dinfo, Bundle data)
	{
		// Always reports that the group control page was handled, opening
		// MlSwitchCtrlPanelActivity with the given bundle.
		gotoSpecificPage(activity, data, MlSwitchCtrlPanelActivity.class);
		return true;
	}

	@Override
	public int getAppliType()
	{
		return APPLI_TYPE_MINI_APPLIANCE;
	}

	@Override
	public int getLnkgType()
	{
		return LNKG_TYPE_EXECUTOR;
	}

}
