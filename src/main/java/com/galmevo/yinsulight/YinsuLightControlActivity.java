/*
 * Gives the RF light control screen a lamp whose state object is a YinsuLampState. The device is
 * looked up by handle, its UDP device_info is taken as the lamp state, and the screen shows a
 * toast and closes when no state is found. When the screen has its own title bar, a "more" title
 * button opens a menu with one item, which leads to the device info page. The device name goes
 * either to this screen's title or to the open YinsuLightTabActivity.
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
import com.galmevo.rf.light.RFLightControlActivity;

public class YinsuLightControlActivity extends RFLightControlActivity {

	PopMenu mMenu;

	@Override
	protected boolean initDevInfo() {
		// devInfo is fetched again by handle and isPhoneUser. lampInfo is assigned only when every
		// link down to com_udp_info.device_info is non-null, so a broken link leaves lampInfo as
		// it was.
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.com_udp_info != null
				&& devInfo.com_udp_info.device_info != null )
			lampInfo = (YinsuLampState) devInfo.com_udp_info.device_info;
		// A false return reports failed setup to the caller, after the toast is shown and finish()
		// is requested.
		if (lampInfo == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("RF light status info is null!!");
			finish();
		}
		return lampInfo != null;
	}
	
	@Override
	protected void initMoreMenu () {
		// With showTitle false there is no title button, so no menu can be opened.
		if ( showTitle ) {
			addTitleButton ( R.drawable.com_title_btn_more, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The menu is built on the first tap and reused for later taps.
					if ( mMenu == null ) {
						mMenu = new PopMenu( YinsuLightControlActivity.this );
						mMenu.addItem( new PopMenuItem( R.drawable.more_menu_dev_info, getString(R.string.dev_info_title) ) );
						mMenu.setOnItemClickListener(new PopMenuItemClickListener () {

							@Override
							public void onItemClick(String title) {
								// The item is matched by its title text, so the check must use the
								// same string resource that labelled the item.
								if ( getString(R.string.dev_info_title).equals(title) && devInfo!=null ) {
									UIHelper.showEPlugDevInfoPage( YinsuLightControlActivity.this, devInfo);
								}
							}
							
						});					
					}
					mMenu.show(v);
				}
			});				
		}

	}

	@Override
	protected void refreshTitle() {
		String devName = WuDev.getWuDevName(devInfo);
		// With showTitle false the name is sent to the tab activity's title instead.
		if ( showTitle )
			setTitle ( devName );
		else
			YinsuLightTabActivity.setLigthTabTitle( devName );
	}



}
