/*
 * Decides what a tap on a device row does. Taps are ignored while a row is swiped open or a jump
 * to a control board is under way. Otherwise the device is checked in order for an upgrade in
 * progress, a too-old version and membership in the LAN-scan group. It is then routed by its type
 * object, slave flag, online state and click status to a control page, an edit, long-click or
 * password handler, or a toast describing the device.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.view.AlertToast;

class ChildViewHolderItemClickListener implements View.OnClickListener {
	final WujiaListActivity.ChildViewHolder holder;
	final DevInfo dev;
	
	ChildViewHolderItemClickListener(WujiaListActivity.ChildViewHolder holder,
			final DevInfo dev){
		this.holder = holder;
		this.dev = dev;
	}
	
	public void onClick(View v) {	
		if (!holder.activity.list_air_plug.isSwiped()
				&& !holder.activity.isJumpingToControlBoard) {
			if (dev.upInfo != null
					&& dev.upInfo.getCurrentStatus() >= 1) {
				// Any upgrade status of 1 or more blocks the tap here, while LongClickListener
				// blocks only from 3.
				AlertToast.showAlert(holder.activity.getBaseContext(), holder.activity.getString(R.string.v3_is_upgrating));
			} else if(dev.isDevVersionLow()){
				AlertToast.showAlert(holder.activity.getBaseContext(
						), holder.activity.getString(R.string.linage_dev_version_low_tip));
			} else if(holder.activity.groupData.get(holder.groupIndex).equals(holder.activity.getString(R.string.slave_lan_scan))){
				holder.activity.addScanDev(dev);
			} else {
				// status stays 1 unless display state is supported. Then ClUserSetClick returning
				// 0 gives 1, and any nonzero return gives 0, which later sends the device to a
				// toast or the password branch.
				int status = 1;
				if (holder.activity.ConfigUtils.is_support_dev_display_stat) {
					 status = CLib.ClUserSetClick(dev.handle, dev, dev.is_slave);
					 if(status == 0){
						 status = 1;
					 } else {
						 status = 0;
					 }
				}
				
				WuDev d = ShareData.getDevTypeCallback()
						.getDevTypeClass(dev);
				
				if(d == null){
					AlertToast.showAlert(holder.activity.getBaseContext(
							), holder.activity.getString(R.string.unkown_type_state));
				}
				else if(d.itemClickAction(holder.activity, dev)){
					// the device type handled the click itself
				}
				else if(dev.is_slave){
					// An online slave with obj_status 0 goes to image editing when isWujia() is
					// true, and to the long-click handler otherwise.
					if(dev.is_online && dev.obj_status == 0){
						if(holder.activity.ConfigUtils.isWujia()){
							holder.activity.onClickEditImg(dev);
						} else {
							holder.activity.onLongClickAPlug(dev);
						}
					} else if(status == 0 || dev.is_online == false
							|| dev.obj_status != 2){
						// Slaves reach this toast when status is 0, they are offline, or
						// obj_status is not 2, so only an online slave with obj_status 2 opens a
						// control page.
						AlertToast.showAlert(holder.activity.getBaseContext(
						), ShareData.getDevTypeCallback()
								.getDevDescText(holder.activity.getBaseContext(), dev));
					} else {
						// Slave control pages get the serial number as well as the handle.
						Bundle b = new Bundle();
						b.putInt("handle", dev.handle);
						b.putLong("sn", dev.sn);
						//外设的子设备点击后调转别的界面
						ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type,
								holder.activity, b);
					}
				}
				else
				{
					if(dev.is_online && status != 0 )
					{
						// For types reporting isWunengDev, the page opens only when eplug reports
						// a valid on/off state, and otherwise a cannot-get-data toast is shown.
						if(d != null && d.isWunengDev()){
							if (dev.eplug!=null && dev.eplug.on_off_valid == true) {
								Bundle b = new Bundle();
								b.putInt("handle", dev.handle);
								ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type,
										holder.activity, b);
							}
							else{
								AlertToast
										.showAlert(holder.activity,
												holder.activity.getString(R.string.info_cannot_get_data));
							}

						}
						else{
							Bundle b = new Bundle();
							b.putInt("handle", dev.handle);
							ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type,
									holder.activity, b);
						}
					}
					else if(dev.is_slave == false && dev.last_err == 3)
					{
						// A master that is offline or has status 0 and whose last_err is 3 goes to
						// the password change flow instead of the toast.
						holder.activity.changePwd(dev);
					}
					else
					{
						AlertToast.showAlert(holder.activity.getBaseContext(),
								ShareData.getDevTypeCallback().getDevDescText(
										holder.activity.getBaseContext(), dev));
					}
				}
			}
		}
	}
}
