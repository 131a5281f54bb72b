/*
 * Gives the RF light single-colour mode screen a lamp whose state object is a YinsuLampState.
 * Setup looks the device up by handle, casts its UDP device_info, and closes with an offline toast
 * when no state exists. When the screen shows its own title, a "more" title button opens a menu
 * that is built once and leads to the device info page. The device name goes either to this
 * screen's title or to the tab activity's title.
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
import com.galmevo.rf.light.RFLightSingleCModeActivity;

public class YinsuLightSingleCModeActivity extends RFLightSingleCModeActivity {

	PopMenu mMenu;

	@Override
	protected boolean initDevInfo() {
		// lampInfo is assigned only when the whole chain down to device_info is non-null, so a
		// broken chain leaves it unchanged.
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.com_udp_info != null
				&& devInfo.com_udp_info.device_info != null )
			lampInfo = (YinsuLampState) devInfo.com_udp_info.device_info;
		// Returning false after finish() tells the caller that setup failed.
		if (lampInfo == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("RF light status info is null!!");
			finish();
		}
		return lampInfo != null;
	}
	
	@Override
	protected void initMoreMenu () {
		// The button is added only when this screen has its own title bar.
		if ( showTitle ) {
			addTitleButton ( R.drawable.com_title_btn_more, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The menu is created on the first tap and kept in mMenu for reuse.
					if ( mMenu == null ) {
						mMenu = new PopMenu( YinsuLightSingleCModeActivity.this );
						mMenu.addItem( new PopMenuItem( R.drawable.more_menu_dev_info, getString(R.string.dev_info_title) ) );
						mMenu.setOnItemClickListener(new PopMenuItemClickListener () {

							@Override
							public void onItemClick(String title) {
								// The item is matched by its label string, and devInfo is checked
								// because it can be null after a failed lookup.
								if ( getString(R.string.dev_info_title).equals(title) && devInfo!=null ) {
									UIHelper.showEPlugDevInfoPage( YinsuLightSingleCModeActivity.this, devInfo);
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
		if ( showTitle )
			setTitle ( devName );
		else
			YinsuLightTabActivity.setLigthTabTitle( devName );
	}


}
