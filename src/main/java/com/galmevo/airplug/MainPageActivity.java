/*
 * Builds the home screen for one device handle: three swappable tabs plus a configurable "more"
 * menu and a context-sensitive add button in the title bar. onCreate reads the handle, looks up
 * the device, builds the menu and title button in initTitle, then builds the tabs in initPage;
 * each tab switch goes through MyTabChangedListener to onPageTableChanged, which rebuilds the add
 * button for the tab shown. The cached dev field is shared by every handler and is refreshed
 * through initData before most decisions, so handlers read the latest lookup. Library callbacks
 * arrive in CallbackHandler and can refresh the device or pop up the phone-binding notice.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

public class MainPageActivity extends BaseTabActivity
{
	/**
	 * Handle taken from the launch extras (0 when absent); every CLib lookup and every child
	 * activity intent keys off it.
	 */
	int handle;
    TabwidgetHolder tvTab1, tvTab2, tvTab3;
    /**
     * Bundle forwarded to each tab's content activity, so tab activities receive the same handle
     * plus ShowTitle=false.
     */
    private Bundle Extras;
    String title1, title2, title3;
    /**
     * Last result of CLib.DevLookup(handle); may be null, so each reader checks it, and initData
     * overwrites it.
     */
    DevInfo dev = null;
    /**
     * Gates showBindTips together with the bind request list; it starts true.
     */
    private boolean bind_tip = true;
    /**
     * Tab tags are the tab titles, so the tag passed in is compared with title1..title3 to
     * highlight exactly one tab; if two titles are equal, the first matching branch wins. The add
     * button is rebuilt afterwards for whichever tag arrived.
     */
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
	{
		@Override
		public void onTabChanged( String title )
		{
			if (title1.equals(title))
			{
				tvTab1.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.main_color);

				tvTab2.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.background);

				tvTab3.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
			}
			else if (title2.equals(title))
			{
				tvTab1.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);

				tvTab2.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.main_color);

				tvTab3.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
			}
			else if (title3.equals(title))
			{
				tvTab1.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);

				tvTab2.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.background);

				tvTab3.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.main_color);
			}

			onPageTableChanged(title);
		}
	};

	/**
	 * Holds the title text and underline image of one inflated tab indicator so the listener can
	 * restyle it.
	 */
	public class TabwidgetHolder
	{
		TextView tabwidget_title;
		ImageView img_line;

		/**
		 * When rView is null both fields stay null and later setText or setVisibility calls on
		 * them would throw.
		 */
		public void initTabwidgetHolder( View rView )
		{
			if (null != rView)
			{
				tabwidget_title = (TextView) rView.findViewById(R.id.TextView_tabwidget_title);
				img_line = (ImageView) rView.findViewById(R.id.ImageView_tabwidget_line);
			}
		}
	}

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // setContentView must run before initTitle and initPage, which work on the title bar and
        // the tabHost from this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager);
        // 获取传递过来的Extras
        Extras = getIntent().getExtras();
        // With no extras, handle keeps its default of 0 and a fresh bundle is still created so
        // initPage has something to forward.
        if (Extras == null)
        {
            Extras = new Bundle();
        }
        else
        {
            handle = Extras.getInt("handle", 0);
        }
        // Looked up before initTitle so the menu can use the device's sub type and health
        // capability.
        dev = CLib.DevLookup(handle);
        // Tab activities read this flag from the forwarded extras.
        Extras.putBoolean("ShowTitle", false);
        // initTitle runs before initPage: it installs the menu and an add button, and initPage's
        // first onPageTableChanged then clears that button and re-adds it only if the first tab
        // allows it.
        initTitle();
        initPage();

        // The device name replaces the app-name title set in initTitle; for a bound login a
        // bind-phone request query is sent, whose result may later come back as a callback event.
        if (null != dev)
        {
        	setTitle(dev.getShowNickorName());
        	if ( dev.login_type == DevInfo.LT_BIND ) {
        		CLib.ClUserBindPhoneRequestQuery(handle);
        	}
        }
    }

    /**
     * Refreshes dev and the title each time the activity becomes visible again, e.g. after
     * returning from a child screen.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        initData();
    }

    /**
     * Re-reads the device by handle and, when found, updates the title; a null result leaves dev
     * null without changing the title.
     */
    public void initData()
    {
        dev = CLib.DevLookup(handle);
        if ( dev != null )
        {
        	setTitle(dev.getShowNickorName());
        }
    }

    /**
     * Assembles the "more" menu in a fixed order: device entry, my device, then the configurable
     * feature entries, then DIY, alarm phones, binding, settings, about, and a last entry whose
     * label depends on the user type. The click listener maps the chosen title back to an action
     * by comparing it with the same strings.
     */
    private void initTitle()
    {
    	// Used only to choose the label of the last menu entry.
    	UserInfo user = CLib.UserLookup(handle);
        List<MoreMenuData> menuDatas = new ArrayList<MoreMenuData>();
        String devTitle = getString(R.string.control_center);
        // Without a device the first entry falls back to the generic control-center label.
        if ( dev != null )
        {
        	devTitle = SlaveStatInfo.getDevInfoTitle(MainPageActivity.this, dev.sub_type);
        }
        menuDatas.add(new MoreMenuData(R.drawable.fun_dev_control_center, devTitle));
        menuDatas.add(new MoreMenuData(R.drawable.fun_dev_color_blue, getString(R.string.my_device)));
        // Entries 0 to 2 of this array choose the tabs in initPage; entries from index 3 on pick
        // extra menu items here. Example: a 6-entry array adds menu items for indices 3, 4 and 5
        // only.
        String systemDiy[] = Config.getInstance(this).getSystemDiy();
        if ( null != systemDiy && systemDiy.length >= 5 )
        {
            // Unknown class names are skipped, and HealthActivity adds an item only when the
            // device has a belter.
            for (int i = 3; i < systemDiy.length; i++)
            {
                String classString = systemDiy[i];
                if (classString.equals(EquipmentListActivity.class.getName()))
                {
                    menuDatas.add(new MoreMenuData(R.drawable.fun_eq_color, getString(R.string.tab_equipment)));
                }
                else if (classString.equals(CameraListActivity.class.getName()))
                {
                    menuDatas.add(new MoreMenuData(R.drawable.fun_video_color, getString(R.string.tab_camera)));
                }
                else if (classString.equals(SceneListActivity.class.getName()))
                {
                    menuDatas.add(new MoreMenuData(R.drawable.fun_scene_color, getString(R.string.tab_scene)));
                }
                else if (classString.equals(AlarmLogListActivity.class.getName()))
                {
                    menuDatas.add(new MoreMenuData(R.drawable.fun_safe_color, getString(R.string.tab_safe)));
                }
                else if ( classString.equals(AreaActivity.class.getName()))
                {
                	menuDatas.add(new MoreMenuData(R.drawable.sys_area, getString(R.string.tab_area)));
                }
                else if ( classString.equals(HealthActivity.class.getName()) )
                {
                	if ( null != dev && dev.has_belter )
                	{
                		menuDatas.add(new MoreMenuData(R.drawable.fun_health_color, getString(R.string.health)));
                	}
                }
            }
        }
        else
        {
        	// Fallback when the config is missing or shorter than 5: alarm log, area and, when
        	// supported, health entries.
        	menuDatas.add(new MoreMenuData(R.drawable.fun_safe_color, getString(R.string.tab_safe)));
        	menuDatas.add(new MoreMenuData(R.drawable.sys_area, getString(R.string.tab_area)));
        	if ( null != dev && dev.has_belter )
        	{
        		menuDatas.add(new MoreMenuData(R.drawable.fun_health_color, getString(R.string.health)));
        	}
        }
        menuDatas.add(new MoreMenuData(R.drawable.sys_add_open, getString(R.string.sys_settings_diy)));

        menuDatas.add(new MoreMenuData(R.drawable.fun_sys_user, getString(R.string.alarm_phone_management)));
        menuDatas.add(new MoreMenuData(R.drawable.sys_bind_phone, getString(R.string.more_secrety)));
        menuDatas.add(new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings)));
        menuDatas.add(new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about)));
        // Phone users get the entry that returns to the phone screen; others get the exit entry
        // that switches account.
        if ( user != null && user.is_phone_user )
        {
        	menuDatas.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title)));
        }
        else
        {
        	menuDatas.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit)));
        }
        // The listener receives the clicked entry's title and compares it with resource strings,
        // so menu labels and these comparisons must stay in step.
        setMoreMenu(true, menuDatas, new CustomDialogInterface.OnClickListener()
		{
			@Override
			public void onClick( CustomDialogInterface dialog, int which, CharSequence title )
			{
        		// Refreshes dev so every branch below works on a fresh lookup.
        		MainPageActivity.this.initData();
				// The device entry's title comes from SlaveStatInfo, so SlaveStatInfo decides
				// whether the title matches instead of a fixed string.
				if ( SlaveStatInfo.is_gateway_title(MainPageActivity.this, title) )
				{
					if (null != dev)
					{
						Slave slaver = null;
						// The slave is taken from dev.objs at index dev.idx_slave; a null objs
						// array leads to the offline toast.
						if (null != dev.objs)
						{
							slaver = (Slave)(dev.objs[dev.idx_slave]);
						}
						// Only status 2 opens the device info screen, passing the slave's handle,
						// serial, name and type; any other status shows the offline toast.
						if (null != slaver && slaver.status == 2)
						{
							Intent intent = new Intent(MainPageActivity.this, DevInfoActivity.class);
							intent.putExtra("slave_handle", slaver.handle);
							intent.putExtra("slave_sn", slaver.sn);
							intent.putExtra("slave_name", slaver.name);
							intent.putExtra("slave_type", slaver.dev_type);
							MainPageActivity.this.startActivity(intent);
						}
						else
						{
							AlertToast.showAlert(MainPageActivity.this, getString(R.string.sys_dev_offline));
						}
					}
				}
				else if (title.equals(getString(R.string.my_device)))
				{
					if (null != dev)
					{
						// With zero slaves a toast replaces the slave list.
						if (0 < dev.num_slave)
						{
							Intent intent = new Intent(MainPageActivity.this, SlaveListActivity.class);
							intent.putExtra("handle", handle);
							MainPageActivity.this.startActivity(intent);
						}
						else
						{
							AlertToast.showAlert(MainPageActivity.this, getString(R.string.slave_no_slave));
						}
					}
				}
				else if (title.equals(getString(R.string.tab_equipment)))
				{
					Intent intent = new Intent(MainPageActivity.this, EquipmentListActivity.class);
					intent.putExtra("handle", handle);
					MainPageActivity.this.startActivity(intent);
				}
				else if (title.equals(getString(R.string.tab_camera)))
				{
					Intent intent = new Intent(MainPageActivity.this, CameraListActivity.class);
					intent.putExtra("handle", handle);
					MainPageActivity.this.startActivity(intent);
				}
				else if (title.equals(getString(R.string.tab_scene)))
				{
					Intent intent = new Intent(MainPageActivity.this, SceneListActivity.class);
					intent.putExtra("handle", handle);
					MainPageActivity.this.startActivity(intent);
				}
				else if (title.equals(getString(R.string.tab_safe)))
				{
					Intent intent = new Intent(MainPageActivity.this, AlarmLogListActivity.class);
					intent.putExtra("handle", handle);
					MainPageActivity.this.startActivity(intent);
				}
				else if (title.equals(getString(R.string.health)))
				{
					Intent intent = new Intent(MainPageActivity.this, HealthActivity.class);
					intent.putExtra("handle", handle);
					MainPageActivity.this.startActivity(intent);
				}
				else if (title.equals(getString(R.string.alarm_phone_management)))
				{
					Intent intent = new Intent(MainPageActivity.this, AlarmPhoneManagementActivity.class);
					intent.putExtra("handle", handle);
					MainPageActivity.this.startActivity(intent);
				}
				else if ( title.equals(getString(R.string.more_secrety)) )
				{
					// Looked up again so the login and network type checked below are current.
					dev = CLib.DevLookup(handle);
					if (null != dev)
					{
						int type = dev.login_type;
						// An offline device cannot be bound, so only a toast is shown.
						if ( dev.net_type == DevInfo.NT_DEVICE_OFFLINE )
						{
							AlertToast.showAlert(MainPageActivity.this, getString(R.string.sys_dev_off_line));
						}
						else
						{
			    			Log.BindPhone.i(String.format("登陆类型： login_type=%d, net_type=%d", type, dev.net_type));
							// Unbound or normal logins go to the bind tip screen with their login
							// type; bound logins go to the binding tabs; any other type does
							// nothing.
							if ( type == DevInfo.LT_UNBIND || type == DevInfo.LT_NORMAL )
							{
								Intent intent = new Intent(MainPageActivity.this, BindPhoneTipActivity.class);
								intent.putExtra("handle", handle);
								intent.putExtra("login_type", type);
								MainPageActivity.this.startActivity(intent);
							}
							else if ( type == DevInfo.LT_BIND )
							{
								Intent intent = new Intent(MainPageActivity.this, BindPhoneTabActivity.class);
								intent.putExtra("handle", handle);
								MainPageActivity.this.startActivity(intent);
							}
						}
					}
				}
				else if ( title.equals(getString(R.string.tab_area)) )
				{
					Intent intent = new Intent(MainPageActivity.this, AreaActivity.class);
					intent.putExtra("handle", handle);
					MainPageActivity.this.startActivity(intent);
				}
				else if ( title.equals(getString(R.string.systems_management)) )
				{
					Intent intent = new Intent(MainPageActivity.this, SystemManageActivity.class);
					intent.putExtra("handle", handle);
					MainPageActivity.this.startActivity(intent);
				}
				else if ( title.equals(getString(R.string.system_settings)) )
				{
					Intent intent = new Intent(MainPageActivity.this, SystemSettingsActivity.class);
					intent.putExtra("handle", handle);
					MainPageActivity.this.startActivity(intent);
				}
				else if ( title.equals(getString(R.string.phone_more_exit)) )
				{
	        		// Extras are set only when the user is found, so SwitchAccountActivity can be
	        		// started with no handle or username.
	        		Intent intent = new Intent( MainPageActivity.this, SwitchAccountActivity.class );
	        		UserInfo user = CLib.UserLookup(handle);
	        		if ( null != user )
	        		{
	        			intent.putExtra("handle", handle);
	    				intent.putExtra("username", user.username);
	        		}
	        		startActivity(intent);
	        		// Closes this screen so switching accounts does not return here on back.
	        		finish();
				}
				else if ( title.equals(getString(R.string.sys_settings_about)) )
				{
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.setClass(MainPageActivity.this, AppAboutActivity.class);
					startActivity(intent);
				}
				else if ( title.equals(getString(R.string.sys_settings_diy)) )
				{
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.setClass(MainPageActivity.this, SystemDiyActivity.class);
					startActivity(intent);
				}
				else if ( title.equals(getString(R.string.phone_main_title)) )
				{
					// Sets the shared static flag read elsewhere before closing, so the binding
					// tip can show again on the phone screen.
					BaseActivity.showBindTip = true;
					finish();
				}
			}
		});
        // Added now and cleared or re-added by onPageTableChanged when initPage runs.
        addTitleAddBtn();
    	// Placeholder title until onCreate or initData sets the device name.
    	setTitle(getString(R.string.app_name));
    }

    /**
     * Installs the title "+" button; its action depends on the tag of the tab shown when it is
     * pressed, not when it was added.
     */
    private void addTitleAddBtn()
    {
        addTitleButton(R.drawable.com_title_add, new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
            	// The tab tag is the tab title, so it is compared with title strings below.
            	String curr = tabHost.getCurrentTabTag();
	        	// All adding is skipped unless DevInfo.checkLoginType accepts the current login
	        	// for this handle.
	        	if ( DevInfo.checkLoginType( handle, MainPageActivity.this, getBaseContext() ) )
	        	{
                	// Refreshes dev so the null and online checks use the current state.
                	MainPageActivity.this.initData();
                	if (dev == null)
                	{
                		AlertToast.showAlert(MainPageActivity.this, getString(R.string.common_err_getdata));
                	}
                	else if (dev.is_online == false)
                	{
                		AlertToast.showAlert(MainPageActivity.this, getString(R.string.sys_dev_offline));
                	}
                	else if (getString(R.string.tab_equipment).equals(curr))
                	{
                		if (DevInfo.DevAllowAddEq(dev))
                		{
                			// The equipment cap applies only when library info and its limit are
                			// both present. Example: max_equipment 20 and num_equipment 20 shows
                			// the over-max toast; 19 opens the supported-equipment list.
                			if ( ConfigUtils.getCLibInfo() != null
                					&& ConfigUtils.getCLibInfo().limit != null
                					&& dev.num_equipment >= ConfigUtils.getCLibInfo().limit.max_equipment )
                			{
                				AlertToast.showAlert(MainPageActivity.this, getString(R.string.equip_over_max));
                			}
                			else
                			{
                				Intent intent = new Intent(MainPageActivity.this, EquipSupportListActivity.class);
                				intent.putExtra("slave_has_ir", true);
                				intent.putExtra("handle", handle);
                				MainPageActivity.this.startActivity(intent);
                			}
                		}
                		else
                		{
                			AlertToast.showAlert(MainPageActivity.this, getString(R.string.equip_no_support_add));
                		}
                	}
                	else if (getString(R.string.tab_camera).equals(curr) )
                	{
                	}
                	else if (getString(R.string.tab_area).equals(curr) )
                	{
                		// A null area array counts as room to add; otherwise the count is compared
                		// with max_area, e.g. 8 areas with max_area 8 shows the full toast.
                		Area areas[] = dev.areas;
                		if ( null != areas && areas.length >= ConfigUtils.getCLibInfo().limit.max_area )
                		{
                			AlertToast.showAlert(MainPageActivity.this, getString(R.string.area_full));
                		}
                		else
                		{
                			Intent intent = new Intent();
                			Bundle bundle = new Bundle();
                			// Area handle 0 with an empty name opens the editor for a new area;
                			// the handle is passed under user_handle here, not handle.
                			bundle.putInt("area_handle", 0);
                			bundle.putInt("user_handle", handle);
                			bundle.putString("area_name", "");
                			intent.putExtras(bundle);
                			intent.setClass(MainPageActivity.this, AreaEditActivity.class);
                			MainPageActivity.this.startActivity(intent);
                		}
                	}
                	else if (getString(R.string.tab_scene).equals(curr))
                	{
                		// The scene cap is checked before scene support, so a device at the cap
                		// gets the over-max toast even when has_scene is false.
                		if ( null != dev.scenes && dev.scenes.length >= ConfigUtils.getCLibInfo().limit.max_scene )
                		{
                			AlertToast.showAlert(MainPageActivity.this, getString(R.string.scene_over_max));
                		}
                		else if (dev.has_scene)
                		{
                			// scene_action 1 is what the editor receives for this add entry point.
                			Intent intent = new Intent(MainPageActivity.this, SceneEditActivity.class);
                			Bundle bundle = new Bundle();
                			bundle.putInt("handle", handle);
                			bundle.putInt("scene_action", 1);
                			intent.putExtras(bundle);
                			MainPageActivity.this.startActivity(intent);
                		}
                		else
                		{
                			AlertToast.showAlert(MainPageActivity.this, getString(R.string.scene_not_supprt));
                		}
                	}
                	else if (getString(R.string.tab_safe).equals(curr))
                	{
                		// Alarm adds share the equipment cap with the equipment tab, then open the
                		// same list filtered with only_alarm.
                		if ( ConfigUtils.getCLibInfo() != null
    							&& ConfigUtils.getCLibInfo().limit != null
    							&& dev.num_equipment >= ConfigUtils.getCLibInfo().limit.max_equipment )
    					{
    						AlertToast.showAlert(MainPageActivity.this, getString(R.string.equip_over_max));
    					}
    					else
    					{
    						Intent intent = new Intent(MainPageActivity.this, EquipSupportListActivity.class);
    						intent.putExtra("only_alarm", true);
    						intent.putExtra("handle", handle);
    						MainPageActivity.this.startActivity(intent);
    					}
                	}
                	else if ( getString(R.string.health).equals(curr) )
                	{
                		// Online state was already checked above, so here only the belter check
                		// can refuse; action 1 is passed to the member-add screen.
                		if ( dev.is_online == false )
                		{
                			AlertToast.showAlert(MainPageActivity.this, getString(R.string.sys_dev_offline));
                		}
                		else if ( dev.has_belter == false )
                		{
            				AlertToast.showAlert(MainPageActivity.this, getString(R.string.health_unsurport_health));
                		}
                		else
                		{
                			Intent intent = new Intent();
                			Bundle bundle = new Bundle();
                			bundle.putInt("action", 1);
                			bundle.putInt("handle", handle);
                			intent.putExtras(bundle);
                			intent.setClass(MainPageActivity.this, HealthMemberAddActivity.class);
                			MainPageActivity.this.startActivity(intent);
                		}
                	}
                }
            }
        });
    }

    /**
     * Overloads rather than overrides Activity.getIntent(), so the no-argument call in onCreate
     * still returns the launching intent. Maps a configured class name to an intent for that tab
     * activity.
     */
    private Intent getIntent(String classString)
    {
        if (classString.equals(EquipmentListActivity.class.getName()))
        {
            return new Intent(this, EquipmentListActivity.class);
        }
        else if (classString.equals(CameraListActivity.class.getName()))
        {
            return new Intent(this, CameraListActivity.class);
        }
        else if (classString.equals(SceneListActivity.class.getName()))
        {
            return new Intent(this, SceneListActivity.class);
        }
        else if (classString.equals(AlarmLogListActivity.class.getName()))
        {
            return new Intent(this, AlarmLogListActivity.class);
        }
        else if ( classString.equals(AreaActivity.class.getName()) )
        {
        	return new Intent(this, AreaActivity.class);
        }
        else if ( classString.equals(HealthActivity.class.getName() ) )
        {
        	return new Intent(this, HealthActivity.class);
        }
        else
        {
            // Unknown or unlisted class names fall back to the equipment list, matching the
            // getTabTitle fallback so tab content and title agree.
            return new Intent(this, EquipmentListActivity.class);
        }
    }

    /**
     * Gives the title for a configured class name; the title doubles as the tab tag and as the key
     * onPageTableChanged and the add button test.
     */
    private String getTabTitle(String classString)
    {
        if (classString.equals(EquipmentListActivity.class.getName()))
        {
            return getString(R.string.tab_equipment);
        }
        else if (classString.equals(CameraListActivity.class.getName()))
        {
            return getString(R.string.tab_camera);
        }
        else if (classString.equals(SceneListActivity.class.getName()))
        {
            return getString(R.string.tab_scene);
        }
        else if (classString.equals(AlarmLogListActivity.class.getName()))
        {
            return getString(R.string.tab_safe);
        }
        else if ( classString.equals(AreaActivity.class.getName()) )
        {
        	return getString(R.string.tab_area);
        }
        else if ( classString.equals(HealthActivity.class.getName()) )
        {
        	return getString(R.string.health);
        }
        else
        {
        	return getString(R.string.tab_equipment);
        }
    }

    /**
     * Builds the three tabs: defaults are equipment, camera and scene, replaced by config entries
     * 0 to 2 when the config has at least 5 entries. Each content intent carries the shared
     * extras.
     */
    private void initPage()
    {
    	Intent intentA = new Intent(this, EquipmentListActivity.class);
    	intentA.putExtras(Extras);
    	Intent intentB = new Intent(this, CameraListActivity.class);
    	intentB.putExtras(Extras);
    	Intent intentC = new Intent(this, SceneListActivity.class);
    	intentC.putExtras(Extras);
        // Must run before any addTab call on this TabHost.
        tabHost.setup();

        title1 = getString(R.string.tab_equipment);
        title2 = getString(R.string.tab_camera);
        title3 = getString(R.string.tab_scene);
        // Reads the tab config from ConfigUtils, while initTitle reads its menu config through
        // Config.getInstance.
        String systemDiy[] = ConfigUtils.getSystemDiy();
        if (null != systemDiy && systemDiy.length >= 5)
        {
            // Index i picks which tab's intent and title is replaced; indices 3 and up are left to
            // initTitle.
            for (int i = 0; i < 3; i++)
            {
                String classString = systemDiy[i];
                switch (i)
                {
                    case 0:
                    	// Replacing the intent drops the extras put on the default one, so they
                    	// are put again on the next line.
                    	intentA = getIntent(classString);
                    	intentA.putExtras(Extras);
                        title1 = getTabTitle(classString);
                        break;
                    case 1:
                    	intentB = getIntent(classString);
                    	intentB.putExtras(Extras);
                        title2 = getTabTitle(classString);
                        break;
                    case 2:
                    	intentC = getIntent(classString);
                    	intentC.putExtras(Extras);
                        title3 = getTabTitle(classString);
                        break;
                }
            }
        }

        // Each tab gets its own inflated indicator and holder, so the listener can restyle the
        // three independently.
        View view = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initTabwidgetHolder(view);
        tvTab1.tabwidget_title.setText(title1);
        tvTab1.img_line.setVisibility(View.VISIBLE);
        colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.main_color);
        // The first tab's highlight and its add-button rule are applied by hand, because the
        // change listener is installed only after the tabs are added.
        onPageTableChanged(title1);

        View view1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initTabwidgetHolder(view1);
        tvTab2.tabwidget_title.setText(title2);
        tvTab2.img_line.setVisibility(View.GONE);

        View view2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initTabwidgetHolder(view2);
        tvTab3.tabwidget_title.setText(title3);
        tvTab3.img_line.setVisibility(View.GONE);

        // Each tab spec is tagged with its title, which is what the listener and getCurrentTabTag
        // return.
        tabHost.addTab(tabHost.newTabSpec(title1).setIndicator(view).setContent(intentA));
        tabHost.addTab(tabHost.newTabSpec(title2).setIndicator(view1).setContent(intentB));
        tabHost.addTab(tabHost.newTabSpec(title3).setIndicator(view2).setContent(intentC));
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        // Selects the first tab explicitly; the state set up by hand above already matches it.
        tabHost.setCurrentTab(0);

    }

    /**
     * Rebuilds the title bar for the tab shown: old buttons are cleared first, so at most one add
     * button is present, then it is re-added only when the device supports that kind of item. The
     * camera tab and unknown titles end up with no add button.
     */
    final void onPageTableChanged(String title)
    {
    	// Refreshes dev before the capability checks below.
    	initData();
        cleranTitleButton();
        if (title.equals(getString(R.string.tab_safe)))
        {
        	if ( dev != null && dev.has_alarm )
        	{
        		addTitleAddBtn();
        	}
        }
        else if (title.equals(getString(R.string.tab_equipment)))
        {
        	if (dev != null && DevInfo.DevAllowAddEq(dev))
        	{
        		addTitleAddBtn();
        	}
        }
        else if (title.equals(getString(R.string.tab_area)))
        {
        	if ( dev != null && dev.has_area )
        		addTitleAddBtn();
        }
        else if (title.equals(getString(R.string.tab_camera)))
        {
        }
        else if (title.equals(getString(R.string.tab_scene)))
        {
        	if ( dev != null && dev.has_scene )
        		addTitleAddBtn();
        }
        else if (title.equals(getString(R.string.health)))
        {
        	// Looks the device up once more, overwriting what initData just set.
        	dev = CLib.DevLookup(handle);
        	if ( dev != null && dev.has_belter )
        		addTitleAddBtn();
        }
    }

    /**
     * A first press of back, not a repeat, launches the home screen as a new task, sending the app
     * to the background.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        // The event still goes on to the base class, so its own back handling also runs after the
        // home intent.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a prompt with the number of pending bind requests when the list exists and bind_tip is
     * set; the dialog's OK button has no listener and only closes it.
     */
    public void showBindTips()
    {
        BindPhone bind = CLib.ClUserGetBindPhoneRequestList(handle);
        if ( bind != null && bind_tip && bind.items != null )
		{
            // "XX" in the template becomes the request count, e.g. 3 pending items turn "XX" into
            // "3", and the apply text is appended.
            String text = getString(R.string.bind_resave_tip).replace("XX", ""+bind.items.length);
			text += getString(R.string.bind_phone_apply);

			new CustomDialog(this).setTitle(getString(R.string.common_prompt))
            	.setMessage(text).setPositiveButton(getString(R.string.common_ok), null).show();
		}
    }

	/**
	 * Receives library events for this screen; they are logged and passed to the base class before
	 * the local handling.
	 */
	@Override
	public void CallbackHandler( int event, int obj_handle, int callback_handle )
	{
		Log.CLib.i( String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
						event, obj_handle, callback_handle ));
		super.CallbackHandler(event, obj_handle, callback_handle);
        Log.Annotation.e("收到事件, event = " + event);
		// Event 4 refreshes the device and title, event 20 shows the bind-request prompt; other
		// events get only the base class handling.
		switch ( event )
		{
			case 4:
				initData();
				break;
			case 20:
				showBindTips();
				break;
		}
	}



}
