/*
 * Gives the light smart-switch screen a lamp whose state object is a YinsuLampState. The device is
 * looked up by handle and its UDP device_info is cast, and the screen closes with a toast when no
 * state exists. A "more" title button opens a menu with one item that shows the device info page.
 * Unlike the tabbed pages, this screen always adds the button and writes the device name to its
 * own title.
 */
package com.galmevo.yinsulight;

import android.view.View;

import com.ixnezo.clib.YinsuLampState;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.R;
import com.galmevo.rf.dianwei.LightSmartSwitchActivity;

public class YinsuSmartSwitchActivity extends LightSmartSwitchActivity {

	PopMenu mMenu;

	@Override
	protected boolean initDevInfo() {
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		// lampInfo is assigned only when the chain down to device_info is non-null, and any
		// non-YinsuLampState object fails the cast.
		if (devInfo != null && devInfo.com_udp_info != null
				&& devInfo.com_udp_info.device_info != null )
			lampInfo = (YinsuLampState) devInfo.com_udp_info.device_info;
		// A false return reports failed setup after the offline toast and finish().
		if (lampInfo == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("RF light status info is null!!");
			finish();
		}
		return lampInfo != null;
	}
	
	@Override
	protected void initMoreMenu () {
		// No showTitle check is made here, so the button is added every time this method runs.
		addTitleButton ( R.drawable.com_title_btn_more, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The menu is built lazily on the first tap and reused afterwards.
				if ( mMenu == null ) {
					mMenu = new PopMenu( YinsuSmartSwitchActivity.this );
					mMenu.addItem( new PopMenuItem( R.drawable.more_menu_dev_info, getString(R.string.dev_info_title) ) );
					mMenu.setOnItemClickListener(new PopMenuItemClickListener () {

						@Override
						public void onItemClick(String title) {
							// The chosen item is identified by its label text, and the page opens
							// only when devInfo is present.
							if ( getString(R.string.dev_info_title).equals(title) && devInfo!=null ) {
								UIHelper.showEPlugDevInfoPage( YinsuSmartSwitchActivity.this, devInfo);
							}
						}
						
					});					
				}
				mMenu.show(v);
			}
		});				
	}

	@Override
	protected void refreshTitle() {
		String devName = WuDev.getWuDevName(devInfo);
		// The name always goes to this screen's own title and never to the tab activity.
		setTitle ( devName );
	}

}
