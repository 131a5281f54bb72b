/*
 * Shows a three-tab screen (equipment, scenes, areas) in which each tab is its own activity,
 * started with the extras bundle that carries the device handle from the launching intent.
 * onCreate looks the device up once and builds the title bar's more-menu and add button before it
 * creates the tabs. The menu and the add button both act by matching localized strings: menu
 * labels for the menu, and the current tab tag for the add button. The same strings are used as
 * tab tags, so a tag change must also be made in the matching click branch.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class IRTabActivity extends BaseTabActivity{
	/**
	 * Taken from the intent's "handle" extra and left at 0 when there are no extras; it is used
	 * for every CLib lookup and passed to the screens this activity opens.
	 */
	int handle;
	/**
	 * The intent's extras, or a new empty bundle, with ShowTitle set to false; initPage copies it
	 * into every tab's content intent.
	 */
	Bundle Extras;
	/**
	 * Looked up once in onCreate and possibly null; the menu label and the reboot action read it,
	 * while the gateway and add-button paths look the device up again on each click.
	 */
	DevInfo dev;
	TabwidgetHolder tvTab1;
	TabwidgetHolder tvTab2;
	TabwidgetHolder tvTab3;
	
	/**
	 * Underlines the selected tab and gives it the main colour; the other two lose their underline
	 * and get the background colour. A tag that matches none of the three strings changes nothing.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabTag) {
			if (getString(R.string.tab_equipment).equals(tabTag)) {
				tvTab1.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.main_color);
				tvTab2.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.background);
				tvTab3.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
			}else if (getString(R.string.tab_scene).equals(tabTag)) {
				tvTab1.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);
				tvTab2.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.main_color);
				tvTab3.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
			}else if(getString(R.string.tab_area).equals(tabTag)){
				tvTab1.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);
				tvTab2.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.background);
				tvTab3.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.main_color);
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		Extras = getIntent().getExtras();
		// With no extras the handle stays 0, but a bundle still exists, so putBoolean and initPage
		// have something to work on.
		if (Extras == null) {
			Extras = new Bundle();
		} else {
			handle = Extras.getInt("handle", 0);
		}
		Extras.putBoolean("ShowTitle", false);
		// Must run before initTitle, which takes the first menu entry's label from dev.sub_type.
		dev = CLib.DevLookup(handle);
		initTitle();
		initPage();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initTitle() {
		List<MoreMenuData> list = new ArrayList<MoreMenuData>();
		// With no device, the first entry is labelled with the control-center string; otherwise
		// its label comes from the device's sub_type.
		String navid = getString(R.string.control_center);
		if (dev != null)
			navid = SlaveStatInfo.getDevInfoTitle(IRTabActivity.this,
					dev.sub_type);
		list.add(new MoreMenuData(R.drawable.fun_dev_control_center, navid));
		list.add(new MoreMenuData(R.drawable.fun_set_color,
				getString(R.string.system_settings)));
		list.add(new MoreMenuData(R.drawable.sys_reboot,
				getString(R.string.sys_dev_reroot)));
		list.add(new MoreMenuData(R.drawable.sys_us,
				getString(R.string.sys_settings_about)));
		UserInfo u = CLib.UserLookup(handle);
		// Phone users get a logout entry labelled with the phone main title, which only sets a
		// flag and finishes. Other users get the exit label, which opens account switching.
		if (u != null && u.is_phone_user) {
			list.add(new MoreMenuData(R.drawable.set_logout,
					getString(R.string.phone_main_title)));
		} else {
			list.add(new MoreMenuData(R.drawable.set_logout,
					getString(R.string.phone_more_exit)));
		}
		setMoreMenu(true, list,
				new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence str) {
						// The click is dispatched on label text, so the labels must stay distinct.
						// The slave comes from objs[idx_slave]; only status 2 opens device info,
						// any other status or a missing slave shows the offline toast, and a
						// missing device does nothing.
						if (SlaveStatInfo.is_gateway_title(IRTabActivity.this, str)) {
							DevInfo infoDev = CLib.DevLookup(handle);
							Slave infoSlave = null;
							if(infoDev !=null){
                                if(infoDev.objs !=null) infoSlave = (Slave)infoDev.objs[infoDev.idx_slave];
                                if (infoSlave != null && infoSlave.status == 2) {
                                    Intent intent = new Intent(IRTabActivity.this, DevInfoActivity.class);
                                    intent.putExtra("slave_handle", infoSlave.handle);
                                    intent.putExtra("slave_sn", infoSlave.sn);
                                    intent.putExtra("slave_name", infoSlave.name);
                                    intent.putExtra("slave_type", infoSlave.dev_type);
                                    startActivity(intent);
                                } else
                                    AlertToast.showAlert(IRTabActivity.this, getString(R.string.sys_dev_offline));
                            }								
						} else if (str.equals(getString(R.string.sys_settings_about))) {
								Intent intent = new Intent();
								intent.putExtra("handle", handle);
								intent.setClass(IRTabActivity.this,
										AppAboutActivity.class);
								startActivity(intent);
						} else if (str.equals(getString(R.string.system_settings))) {
								Intent intent = new Intent(IRTabActivity.this,
										SystemSettingsActivity.class);
								intent.putExtra("handle", handle);
								startActivity(intent);
						} else if (str.equals(getString(R.string.sys_dev_reroot))) {
							// Reboot needs checkLoginType to pass and a slave whose sn equals the
							// device's. If either is missing, nothing happens. A status other than
							// 2 shows the offline toast.
							if (DevInfo.checkLoginType(handle,
									IRTabActivity.this, getBaseContext())) {
								Slave infoSlave = null;
								if (dev != null) {
									if (dev.objs != null)
										infoSlave = (Slave) dev.objs[dev.idx_slave];
									if (infoSlave != null && infoSlave.sn == dev.sn) {
										if (infoSlave.status == 2) {
											showRebootDialog(infoSlave);
										} else {
											AlertToast.showAlert(IRTabActivity.this, getString(R.string.sys_dev_offline));
										}
									}
								}
							}
						} else if (str.equals(getString(R.string.phone_more_exit))) {
							Intent it = new Intent(IRTabActivity.this,
									SwitchAccountActivity.class);
							UserInfo infoUser = CLib.UserLookup(handle);
							if (infoUser != null) {
								it.putExtra("handle", handle);
								it.putExtra("username", infoUser.username);
							}
							startActivity(it);
							// Closing after the start keeps this screen off the back stack behind
							// account switching.
							finish();
						} else if (str.equals(getString(R.string.phone_main_title))) {
								BaseActivity.showBindTip = true;
								finish();
						}
					}
				});
		// After the login check, the device is fetched again so the caps use current counts. A
		// missing device or an offline device ends the click with a toast; otherwise the current
		// tab tag picks the editor.
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DevInfo.checkLoginType(handle, IRTabActivity.this,
						getBaseContext())) {
					String tag = tabHost.getCurrentTabTag();
					DevInfo info = CLib.DevLookup(handle);
					if (info == null) {
						AlertToast.showAlert(IRTabActivity.this,
								getString(R.string.common_err_getdata));
						return;
					}
					
					if (!info.is_online) {
						AlertToast.showAlert(IRTabActivity.this,
								getString(R.string.sys_dev_offline));
						return;
					}
					if (getString(R.string.tab_equipment).equals(tag)) {
						// The cap applies only when CLib info and its limit both exist. For
						// example, with max_equipment 20, a count of 20 is refused and 19 goes on.
						// Opening the supported-equipment list also needs has_ir.
						if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null && info.num_equipment >= ConfigUtils.getCLibInfo().limit.max_equipment) {
							AlertToast.showAlert(IRTabActivity.this, getString(R.string.equip_over_max));
							return ;
						}
						
						if (info.has_ir == true) {
							Intent intent = new Intent(IRTabActivity.this,EquipSupportListActivity.class);
							intent.putExtra("handle", handle);
							startActivity(intent);
						}else AlertToast.showAlert(IRTabActivity.this, getString(R.string.equip_no_support_add));

					} else if(getString(R.string.tab_area).equals(tag)){
						// A null areas array skips the cap. With max_area 8, eight existing areas
						// block the add.
						Area[] areas = info.areas;
						// Like the other tabs, the limit applies only when CLib info and its limit
						// are both present.
						if(areas != null && ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null && areas.length >= ConfigUtils.getCLibInfo().limit.max_area){
							AlertToast.showAlert(IRTabActivity.this, getString(R.string.area_full));
							return ;
						}
						
						if(info.has_area == true){
							Intent intent = new Intent(IRTabActivity.this,AreaEditActivity.class);
							Bundle extras = new Bundle();
							// The area editor gets the handle under "user_handle", not "handle".
							extras.putInt("user_handle", handle);
							intent.putExtras(extras);
							startActivity(intent);
						}else AlertToast.showAlert(IRTabActivity.this, getString(R.string.area_not_supprt));
					} else if(getString(R.string.tab_scene).equals(tag)){
						// As with areas, a null scenes array skips the cap. A count equal to
						// max_scene is refused.
						if(ConfigUtils != null && ConfigUtils.getCLibInfo() != null &&
								ConfigUtils.getCLibInfo().limit != null && info.scenes != null &&
								info.scenes.length >= ConfigUtils.getCLibInfo().limit.max_scene){
							AlertToast.showAlert(IRTabActivity.this, getString(R.string.scene_over_max));
							return ;
						}

						if(info.has_scene == true){
							Intent intent = new Intent(IRTabActivity.this,SceneEditActivity.class);
							Bundle extras = new Bundle();
							extras.putInt("handle", handle);
							// The scene editor is started with scene_action 1 along with the
							// handle.
							extras.putInt("scene_action", 1);
							intent.putExtras(extras);
							startActivity(intent);
						}else AlertToast.showAlert(IRTabActivity.this, getString(R.string.scene_not_supprt));
					}
				}
			}

		});
		// The bar shows the app name; the device title appears only as the first menu entry.
		setTitle(getString(R.string.app_name));
	}

	/**
	 * The parameter hides the dev field. The dialog gets the slave's handle and its serial number
	 * formatted for display.
	 */
	final void showRebootDialog(Slave dev) {
		CustomSlidDialog.msgDevRebootDialog(IRTabActivity.this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
	}

	private void initPage() {
		Intent intent_equipment = new Intent(this, EquipmentListActivity.class);
		intent_equipment.putExtras(Extras);
		Intent intent_scene = new Intent(this, SceneListActivity.class);
		intent_scene.putExtras(Extras);
		Intent intent_area = new Intent(this, AreaActivity.class);
		intent_area.putExtras(Extras);
		// setup must run before addTab. Each tab's content is an activity started from its intent.
		tabHost.setup();
		View v1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initTabwidgetHolder(v1);
		tvTab1.tabwidget_title.setText(getString(R.string.tab_equipment));
		// The listener is attached only after the tabs are added, so tab 1's highlight is set here
		// by hand to match setCurrentTab(0).
		tvTab1.img_line.setVisibility(View.VISIBLE);
		colorUtils.SetTextColor(tvTab1.tabwidget_title,R.color.main_color);

		View v2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initTabwidgetHolder(v2);
		tvTab2.tabwidget_title.setText(getString(R.string.tab_scene));
		tvTab2.img_line.setVisibility(View.GONE);
		
		View v3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initTabwidgetHolder(v3);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_area));
		tvTab3.img_line.setVisibility(View.GONE);

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_equipment)).setIndicator(v1)
						.setContent(intent_equipment));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_scene)).setIndicator(v2)
						.setContent(intent_scene));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_area)).setIndicator(v3)
						.setContent(intent_area));
		// Attached after all three holders exist, so the fields it touches are filled in.
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
	}

	/**
	 * Holds one tab indicator's title and underline views. A null view leaves both null, so
	 * callers pass an inflated tabwidget layout.
	 */
	public class TabwidgetHolder{
		TextView tabwidget_title;
		ImageView img_line;
		
		public void initTabwidgetHolder(View v){
			if(v!=null){
				tabwidget_title = (TextView)v.findViewById(R.id.TextView_tabwidget_title);
				img_line = (ImageView)v.findViewById(R.id.ImageView_tabwidget_line);
			}
		}
	}
}
