/*
 * Adapts a scene-panel RF slave to the device-list interface by overriding the RFSlaveDev hooks
 * for icons, grouping, description text, alarms and report-loss handling. Most status methods read
 * a ScenePanel through getDevInfo, which looks the Slave up by handle on every call, so each
 * result reflects the current cached device data. Power control is not offered: the power setter
 * always fails, and open/close only mirrors online state. Opening the device launches SceneTab
 * with the handle from the caller's bundle.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.scenecontrol.SceneTab;

import java.util.ArrayList;
import java.util.BitSet;

public class RFHmRemoterDev extends RFSlaveDev
{

	public RFHmRemoterDev(int[] slave_handle,
			ArrayList<String> name_list)
	{
		super(slave_handle, name_list);
	}

	public RFHmRemoterDev(int[] extra_handle, int[][] h5_handle_list,
			ArrayList<String> name_list)
	{
		super(extra_handle, h5_handle_list, name_list);
	}

	@Override
	public int getCategoryColor(Context context)
	{
		return context.getResources().getColor(R.color.main_color);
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
	public int getDevIconRid()
	{
		return R.drawable.img_rf_scene_ctrl;
	}

	@Override
	public int getGroupTitleRid()
	{
		return R.string.rf_smart_scene_control;
	}

	@Override
	public void gotoControlPage(BaseActivity activity, Bundle data)
	{
		// The bundle must carry an int "handle"; if it is absent, Bundle.getInt yields 0 and that
		// is what SceneTab receives.
		Intent intent = new Intent(activity, SceneTab.class);
		intent.putExtra("isShowHistory", false);
		intent.putExtra("handle", data.getInt("handle"));
		activity.startActivity(intent);
	}

	@Override
	public int getDevInRFPageIconRid()
	{
		return R.drawable.img_new_rfgwd_scenectrl;
	}

	@Override
	public String getDevDescText(Context context, DevInfo dinfo)
	{
		// The base text takes precedence; the local fallback runs only when the superclass has
		// nothing to show.
		String description = super.getDevDescText(context, dinfo);
		if (description == null)
		{
			ScenePanel panel = getDevInfo(dinfo);
			if (panel != null && panel.is_loss)
			{
				// A lost panel shows the report-loss text whether or not the device is online.
				description = context.getString(R.string.common_report_loss);
			} else
			{
				description = dinfo.is_online ? context.getString(R.string.sys_dev_state_online) : context
						.getString(R.string.sys_dev_state_offline);

			}
		}
		return description;
	}

	@Override
	public int hasAlarm(DevInfo dinfo)
	{
		// No panel data means no alarm rather than an unknown state.
		ScenePanel scenePanel = getDevInfo(dinfo);
		if (scenePanel == null)
		{
			return 0;
		}
		// 103 marks an absent battery
		if (scenePanel.is_low_battery
				|| (scenePanel.abc_battery > 0 && scenePanel.abc_battery < 1)
				|| scenePanel.abc_battery == 103)
		{
			return 1;
		} else
		{
			return 0;
		}
	}

	@Override
	public int getDevDescColor(Context context, DevInfo dinfo)
	{
		ScenePanel panel = getDevInfo(dinfo);

		// The warning color is paired with the report-loss text from getDevDescText; every other
		// case keeps the base color.
		return panel != null && panel.is_loss ? context.getResources().getColor(R.color.air_plug_list_statu_warn)
				: super.getDevDescColor(context, dinfo);
	}

	@Override
	public BitSet getSlideActions(DevInfo dev)
	{
		BitSet actions = super.getSlideActions(dev);
		// Bit 11 is added to the base set only for an online device whose obj_status is 2 and
		// whose panel data can be read.
		if (dev.is_online && dev.obj_status == 2
				&& getDevInfo(dev) != null)
		{
			actions.set(11);
		}
		return actions;
	}

	private ScenePanel getDevInfo(DevInfo dinfo)
	{
		// The Slave is looked up by handle in the store selected by the phone-user flag. Null is
		// returned if the Slave, its rfdev or its private data is missing, and the private data is
		// assumed to be a ScenePanel.
		Slave hm = (Slave) UserManager.getObjByHandle(dinfo.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		if (hm != null && hm.rfdev != null && hm.rfdev.dev_priv_data != null)
		{
			return (ScenePanel) hm.rfdev.dev_priv_data;
		}
		return null;
	}

	@Override
	public Class<?> getHistoryActivity()
	{
		return SceneTab.class;
	}

	@Override
	public boolean hasPushAlarm()
	{
		return true;
	}

	@Override
	public boolean isSupportReportLoss()
	{
		return true;
	}

	@Override
	public int getLossFlag(DevInfo dinfo)
	{
		// Results: 0 when the panel reports loss, 1 when it does not, 2 when no panel data is
		// available, so the -1 start value is never returned.
		int ret = -1;
		ScenePanel panel = getDevInfo(dinfo);
		if (panel != null)
		{
			if (panel.is_loss)
			{
				ret = 0;
			} else
			{
				ret = 1;
			}
		} else
		{
			ret = 2;
		}
		return ret;
	}

	@Override
	public boolean setLossFlag(DevInfo dinfo, boolean loss)
	{
		boolean ret = false;
		int cRet = 0;
		// The native result, not the flag, decides success: only a 0 return from
		// ScenePanel.setLoss yields true.
		if (!loss)
		{
			cRet = ScenePanel.setLoss(dinfo.handle, 1);
			Log.Activity.d("挂失   ret = " + cRet);
		} else
		{
			cRet = ScenePanel.setLoss(dinfo.handle, 0);
			Log.Activity.d("解挂失   ret = " + cRet);
		}
		if (cRet == 0)
		{
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean isPowerFull(DevInfo dinfo)
	{
		// Missing panel data counts as full power, so no battery warning appears for a device that
		// has not reported yet.
		ScenePanel panel = getDevInfo(dinfo);
		if (panel == null)
		{
			return true;
		}
		// The 103 value is the only case reported as not full.
		if (panel.abc_battery == 103)
		{
			return false;
		}
		return true;
	}

	@Override
	public boolean isSupportGroup()
	{
		return true;
	}

	@Override
	public WuGroup getDevGroup()
	{
		return WuGroup.GROUP_REMOTE_SC;
	}

	@Override
	public int getGroupIconRid()
	{
		return R.drawable.group_icon_remote_sc;
	}

	@Override
	public int getGroupNameRid()
	{
		return R.string.rf_smart_scene_control;
	}

	@Override
	public int getDevIconNewRid()
	{
		return R.drawable.dev_icon_remote_sc;
	}

	@Override
	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_remote_sc1;
	}

	@Override
	public boolean isDevOpen(DevInfo dinfo)
	{
		if (dinfo != null && dinfo.isDevOnline())
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean setDevOpen(DevInfo dinfo, boolean open)
	{
		// The open flag is ignored and no command is sent; success simply mirrors whether the
		// device is online.
		return dinfo != null && dinfo.isDevOnline();
	}

	@Override
	public int getDevAttribute()
	{
		return DEV_ATTR_NONE;
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dinfo, Bundle data)
	{
		// Returning false tells the caller that this device has no group control page.
		return false;
	}

	@Override
	public int getAppliType()
	{
		return APPLI_TYPE_MINI_APPLIANCE;
	}

	@Override
	public int getLnkgType()
	{
		return LNKG_TYPE_NOT_SUPPORT;
	}
}
