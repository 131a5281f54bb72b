package com.galmevo.airplug;

import android.content.Intent;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialogInterface;

/**
 * Handles the items of the more-menu. Items are matched on their displayed text, so the strings
 * must stay the same as the ones added in initTitle.
 */
class AppliChiffo1Activity$1 implements CustomDialogInterface.OnClickListener
{
	final AppliChiffo1Activity activity;

	AppliChiffo1Activity$1(AppliChiffo1Activity appliChiffo1Activity)
	{
		activity = appliChiffo1Activity;
	}

	@Override
	public void onClick(CustomDialogInterface dialog, int position, CharSequence msg)
	{
		// The control-center item opens the details of the current slave, but only when its status
		// is 2. Any other status shows the offline message.
		if (SlaveStatInfo.is_gateway_title(activity, msg))
		{
			if (activity.dev != null)
			{
				// Assumes that idx_slave is a valid index into objs whenever objs is not null.
				Slave slave = activity.dev.objs == null ? null : (Slave) activity.dev.objs[activity.dev.idx_slave];
				if (slave != null && slave.status == 2)
				{
					Intent intent = new Intent(activity, DevInfoActivity.class);
					intent.putExtra("slave_handle", slave.handle);
					intent.putExtra("slave_sn", slave.sn);
					intent.putExtra("slave_name", slave.name);
					intent.putExtra("slave_type", slave.dev_type);
					activity.startActivity(intent);
				}
				else
				{
					AlertToast.showAlert(activity, activity.getString(R.string.sys_dev_offline));
				}
			}

		}
		else if (msg.equals(activity.getString(R.string.phone_more_problems)))
		{
			// no action for this item
		}
		else if (msg.equals(activity.getString(R.string.sys_settings_about)))
		{
			Intent intent = new Intent();
			intent.putExtra("handle", activity.handle);
			intent.setClass(activity, AppAboutActivity.class);
			activity.startActivity(intent);

		}
		else if (msg.equals(activity.getString(R.string.phone_more_exit)))
		{
			// The exit item leaves the account information out of the intent when no user is
			// found. It still opens the account switch screen and then closes this one.
			Intent intent = new Intent(activity, SwitchAccountActivity.class);
			UserInfo user = CLib.UserLookup(activity.handle);
			if (user != null)
			{
				intent.putExtra("handle", activity.handle);
				intent.putExtra("username", user.username);
			}
			activity.startActivity(intent);
			activity.finish();
		}
		else if (msg.equals(activity.getString(R.string.system_settings)))
		{
			Intent intent = new Intent(activity, SystemSettingsActivity.class);
			intent.putExtra("handle", activity.handle);
			activity.startActivity(intent);

		}
		else if (msg.equals(activity.getString(R.string.more_secrety)))
		{
			// 绑定手机
			activity.dev = CLib.DevLookup(activity.handle);
			if (activity.dev != null)
			{
				int login_type = activity.dev.login_type;
				if (activity.dev.net_type == DevInfo.NT_DEVICE_OFFLINE)
				{
					AlertToast.showAlert(activity, activity.getString(R.string.sys_dev_off_line));
				}
				else
				{
					Log.BindPhone.i(String.format("登陆类型： login_type=%d, net_type=%d", login_type, activity.dev.net_type));
					// Unbound and normal logins go to the bind tip screen, and bound logins go to
					// the bind tabs. Any other login type does nothing.
					if (login_type == DevInfo.LT_UNBIND || login_type == DevInfo.LT_NORMAL)
					{
						Intent intent = new Intent(activity, BindPhoneTipActivity.class);
						intent.putExtra("handle", activity.handle);
						intent.putExtra("login_type", login_type);
						activity.startActivity(intent);

					}
					else if (login_type == DevInfo.LT_BIND)
					{
						Intent intent = new Intent(activity, BindPhoneTabActivity.class);
						intent.putExtra("handle", activity.handle);
						activity.startActivity(intent);
					}
				}
			}
		}
		else if (msg.equals(activity.getString(R.string.phone_main_title)))
		{
			// Sets a shared flag read elsewhere, then closes this screen.
			BaseActivity.showBindTip = true;
			activity.finish();
		}
	}
}
