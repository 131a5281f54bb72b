/*
 * Hosts a camera tab, an equipment tab and a scene tab, each backed by its own child activity,
 * under a title bar with a "more" menu and an add button. onCreate reads the device handle from
 * the intent and adds two flags to the extras bundle. It then builds the menu and the tabs, and
 * every tab intent carries that bundle. Tab switches go through MyTabChangedListener, which
 * restyles the indicators and calls onPageTableChanged to rebuild the title buttons. Menu and
 * add-button clicks use the handle to look the device up again in CLib.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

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

public class Video003YTabActivity extends BaseTabActivity {
	
	/**
	 * Intent extras, or an empty bundle when none were passed; initPage later copies it into every
	 * tab's intent.
	 */
	Bundle 				Extras;
	/**
	 * Stays 0 when the intent has no extras; used for every CLib lookup and forwarded to the
	 * activities launched from here.
	 */
	int 				handle;
	/**
	 * Cached in initTitle; the reboot menu branch reads this cached value, while the other
	 * branches look the device up again.
	 */
	DevInfo 			dev;
	
	/**
	 * Indicator holders in tab order: tvTab1 camera, tvTab2 equipment, tvTab3 scene.
	 */
	TabwidgetHolder tvTab1;
	TabwidgetHolder tvTab2;
	TabwidgetHolder tvTab3;
	
	/**
	 * Tab tags are the localized tab titles, so the tag is matched against string resources. The
	 * selected tab shows its underline in main_color, and the other two hide it and use the
	 * background color.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabName) {
			if(getString(R.string.tab_equipment).equals(tabName)){
				tvTab1.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);
				tvTab2.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.main_color);
				tvTab3.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
			}else if(getString(R.string.tab_camera).equals(tabName)){
				tvTab1.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.main_color);
				tvTab2.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.background);
				tvTab3.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
			}else if(getString(R.string.tab_scene).equals(tabName)){
				tvTab1.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);
				tvTab2.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.background);
				tvTab3.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.main_color);
			}
			// Runs for every tag, including unmatched ones, so the title buttons are rebuilt on
			// each switch.
			onPageTableChanged(tabName);
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		Extras = getIntent().getExtras();
		if (Extras == null){
			Extras = new Bundle();
		}else{
			handle = Extras.getInt("handle", 0);
		}
		// Set before initPage copies Extras into the tab intents, so all three child activities
		// receive both flags.
		Extras.putBoolean("ShowTitle", false);
		Extras.putBoolean("isHostCamera", true);
		
		// initTitle adds the add button, and then initPage calls onPageTableChanged for the camera
		// tab, which calls cleranTitleButton before deciding which buttons that tab gets.
		initTitle();
		initPage();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	private void initTitle(){
		
		List<MoreMenuData> moreMenuDatas = new ArrayList<MoreMenuData>();
		
		// Falls back to control_center when no device matches the handle; otherwise the label
		// comes from the device's sub_type.
		String camerString = getString(R.string.control_center);
		dev = CLib.DevLookup(handle);
		if(dev != null){
			camerString = SlaveStatInfo.getDevInfoTitle(this, dev.sub_type);
		}
		
		moreMenuDatas.add(new MoreMenuData(R.drawable.fun_dev_control_center, camerString));
		moreMenuDatas.add(new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings)));
		moreMenuDatas.add(new MoreMenuData(R.drawable.sys_reboot, getString(R.string.sys_dev_reroot)));
		moreMenuDatas.add(new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about)));
		
		// The last entry depends on the user: a phone user gets phone_main_title, and anyone else,
		// or a failed lookup, gets the exit entry.
		UserInfo user = CLib.UserLookup(handle);
		if(user != null && user.is_phone_user){
			moreMenuDatas.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title)));
		}else{
			moreMenuDatas.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit)));
		}
		
		setMoreMenu(true,moreMenuDatas ,  new CustomDialogInterface.OnClickListener() {
			public void onClick(CustomDialogInterface dialog, int position,
					CharSequence title) {
				// Clicks are dispatched by title text, not position. The first entry's title
				// varies with sub_type, so it is matched through is_gateway_title.
				if(SlaveStatInfo.is_gateway_title(Video003YTabActivity.this, title)){
					DevInfo dev = CLib.DevLookup(handle);
					if(dev != null){
						final Slave slave;
						if (dev.objs != null) {
							// The slave is read from dev.objs at idx_slave. Only status 2 opens
							// the details screen, and any other status shows the offline toast.
							slave = (Slave) dev.objs [dev.idx_slave];
						} else {
							slave = null;
						}
						if(slave != null && slave.status == 2){
							Intent intent = new Intent(Video003YTabActivity.this, DevInfoActivity.class);
							intent.putExtra("slave_handle", slave.handle);
							intent.putExtra("slave_sn", slave.sn);
							intent.putExtra("slave_name", slave.name);
							intent.putExtra("slave_type", slave.dev_type);
							startActivity(intent);
						}else {
							AlertToast.showAlert(Video003YTabActivity.this,getString(R.string.sys_dev_offline));
						}
					}
				}else if(title.equals(getString(R.string.system_settings))){
					Intent intent = new Intent(Video003YTabActivity.this, SystemSettingsActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
				}else if(title.equals(getString(R.string.sys_dev_reroot))){
					// Uses the dev cached in initTitle. If the login check fails or the slave's sn
					// differs from the device's, nothing is shown.
					if(DevInfo.checkLoginType(handle, Video003YTabActivity.this, getBaseContext()) && dev != null && dev.objs != null){
						final Slave slave = (Slave) dev.objs [dev.idx_slave];
						if(slave != null && slave.sn == dev.sn){
							if(slave.status == 2){
								showRebootDialog(slave);
							}else {
								AlertToast.showAlert(Video003YTabActivity.this,getString(R.string.sys_dev_offline));
							}
						}
					}
				}else if(title.equals(getString(R.string.phone_more_exit))){
					// Opens account switching and finishes this activity so it is not left
					// underneath.
					Intent intent = new Intent(Video003YTabActivity.this, SwitchAccountActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
					finish();
				}else if(title.equals(getString(R.string.sys_settings_about))){
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.setClass(Video003YTabActivity.this, AppAboutActivity.class);
					startActivity(intent);
				}else if(title.equals(getString(R.string.phone_main_title))){
					// Sets the static flag on BaseActivity before finishing.
					BaseActivity.showBindTip = true;
					finish();
				}
			}
		});
		
		addTitleAddBtn();
		setTitle(getString(R.string.app_name));
	}
	
	private void addTitleAddBtn(){
		// The action is chosen from the current tab tag at click time. A missing device or an
		// offline one is reported before the tab is checked.
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(DevInfo.checkLoginType(handle,Video003YTabActivity.this, getBaseContext())){
					String tabname = tabHost.getCurrentTabTag();
					DevInfo dev = CLib.DevLookup(handle);
					if(dev == null){
						AlertToast.showAlert(Video003YTabActivity.this,getString(R.string.common_err_getdata));
					}else if(!dev.is_online){
						AlertToast.showAlert(Video003YTabActivity.this,getString(R.string.sys_dev_offline));
					}else if(getString(R.string.tab_equipment).equals(tabname)){
						// The limit applies only when config info and its limit exist; e.g. with
						// max_equipment 20, a device with 20 equipments gets equip_over_max.
						// Otherwise adding needs has_ir.
						if(ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null && dev.num_equipment >= ConfigUtils.getCLibInfo().limit.max_equipment){
							AlertToast.showAlert(Video003YTabActivity.this,getString(R.string.equip_over_max));
						}else if(dev.has_ir){
							Intent intent = new Intent(Video003YTabActivity.this, EquipSupportListActivity.class);
							intent.putExtra("slave_has_ir", dev.has_ir);
							intent.putExtra("handle", handle);
							startActivity(intent);
						}else{
							AlertToast.showAlert(Video003YTabActivity.this,getString(R.string.equip_no_support_add));
						}
					}else if(getString(R.string.tab_camera).equals(tabname)){
						// cameras are not added from this tab
					}else if(getString(R.string.tab_scene).equals(tabname)){
						// If scenes is null the limit check is skipped and has_scene decides; e.g.
						// max_scene 16 with 16 scenes shows scene_over_max. scene_action 1 is
						// passed to SceneEditActivity.
						if(ConfigUtils != null && ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null && dev.scenes != null && dev.scenes.length >= ConfigUtils.getCLibInfo().limit.max_scene){
							AlertToast.showAlert(Video003YTabActivity.this,getString(R.string.scene_over_max));
						}else if(dev.has_scene){
							Intent intent = new Intent(Video003YTabActivity.this, SceneEditActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("handle", handle);
							bundle.putInt("scene_action", 1);
							intent.putExtras(bundle);
							startActivity(intent);
						}else{
							AlertToast.showAlert(Video003YTabActivity.this,getString(R.string.scene_not_supprt));
						}
					}
				}
			}
		});
	}
	/**
	 * Builds the reboot dialog from the slave's handle and its serial number as formatted by
	 * MyUtils.
	 */
	final void showRebootDialog(Slave slave){
		CustomSlidDialog.msgDevRebootDialog(this , slave.handle, MyUtils.formatSnShow(slave.sn)).show();
	}
	
	private void initPage(){
		// All three tab intents share the same Extras, so each child gets the handle, ShowTitle
		// false and isHostCamera true.
		Intent intentCamera = new Intent(this, CameraListActivity.class);
		intentCamera.putExtras(Extras);
		Intent intentEquipment = new Intent(this, EquipmentListActivity.class);
		intentEquipment.putExtras(Extras);
		Intent intentScene = new Intent(this, SceneListActivity.class);
		intentScene.putExtras(Extras);
		
		tabHost.setup();
		
		String tabName;
		View tabview1;
		View tabview2;
		View tabview3;
		
		tabName = getString(R.string.tab_camera);
		tabview1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1=new TabwidgetHolder();
		tvTab1.initTabHolder(tabview1);
		tvTab1.tabwidget_title.setText(tabName);
		tvTab1.img_line.setVisibility(View.VISIBLE);
		colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.main_color);
		// The camera tab is styled as selected by hand, and its title buttons are set here,
		// because the change listener is attached only after all tabs are added.
		onPageTableChanged(tabName);

		
		
		tabName = getString(R.string.tab_equipment);
		tabview2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2=new TabwidgetHolder();
		tvTab2.initTabHolder(tabview2);
		tvTab2.tabwidget_title.setText(tabName);
		tvTab2.img_line.setVisibility(View.GONE);
		
				
		tabName = getString(R.string.tab_scene);
		tabview3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3=new TabwidgetHolder();
		tvTab3.initTabHolder(tabview3);
		tvTab3.tabwidget_title.setText(tabName);
		tvTab3.img_line.setVisibility(View.GONE);
		
		// Camera is added first, so it is index 0 for setCurrentTab; tags reuse the title strings
		// the listener compares against.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_camera)).setIndicator(tabview1).setContent(intentCamera));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_equipment)).setIndicator(tabview2).setContent(intentEquipment));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_scene)).setIndicator(tabview3).setContent(intentScene));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
	}
	
	/**
	 * Calls cleranTitleButton first, then adds the add button only for the equipment, area and
	 * scene tags. The safe and camera tabs get none, and an unknown tag also gets none.
	 */
	final void onPageTableChanged(String tabName){
		cleranTitleButton();
		if(tabName.equals(getString(R.string.tab_safe))){
			// no add button on the safe tab
		}else if(tabName.equals(getString(R.string.tab_equipment))){
			addTitleAddBtn();
		}else if(tabName.equals(getString(R.string.tab_area))){
			addTitleAddBtn();
		}else if(tabName.equals(getString(R.string.tab_camera))){
			// no add button on the camera tab
		}else if(tabName.equals(getString(R.string.tab_scene))){
			addTitleAddBtn();
		}
	}
	
	
	
	/**
	 * Keeps a tab's title text and underline image; both stay null if initTabHolder gets a null
	 * layout.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;

		public void initTabHolder(View layout) {
			if (layout != null) {
				this.tabwidget_title = (TextView) layout
						.findViewById(R.id.TextView_tabwidget_title);
				this.img_line = (ImageView) layout
						.findViewById(R.id.ImageView_tabwidget_line);
			}
		}
	}

}
