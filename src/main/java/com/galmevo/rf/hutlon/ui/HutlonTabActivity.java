/*
 * Hosts four tabs for one lock (control, user management, history and settings), each an activity
 * started with a copy of the same Extras bundle. onCreate reads the handle, looks up the object,
 * adds devType and sn to Extras and only then builds the tabs in initPage, so every tab intent
 * carries those values. TabChangeListener and MoreMenuClickListener work on the package-visible
 * fields: handle, obj, devInfo, the four tab holders and fontFocusColor. Highlighting works in two
 * steps: clearTabImgFilter resets every tab to its normal icon and colour, then the selected tab
 * gets its "_p" icon and the focus colour.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.List;

public class HutlonTabActivity extends BaseTabActivity
{
	/**
	 * Opaque white, used for the selected tab's title and for every tab's underline.
	 */
	int fontFocusColor;
	private int fontColor;
	/**
	 * Default of 2 is replaced in onCreate by 2 dp converted to pixels for the current screen.
	 */
	private int imgPadding = 2;
	
	/**
	 * The launching intent's extras; onCreate adds handle, devType and sn to it before it is
	 * copied into each tab intent.
	 */
	private Bundle Extras;
	int handle;
	Obj obj ;
	/**
	 * From extra "is_show_history", false by default; when true onCreate selects tab index 2, the
	 * history tab.
	 */
	private boolean isShowHistory;
	
	private int devType;
	private int panelTabBgColor;
	TabwidgetHolder tvTab0;
	TabwidgetHolder tvTab1;
	TabwidgetHolder tvTab2;
	TabwidgetHolder tvTab3;
	
	/**
	 * Read by the reboot branch of MoreMenuClickListener, which shows the offline toast whenever
	 * this is null.
	 */
	DevInfo devInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Colours and padding are set before super.onCreate and initPage because each
		// TabwidgetHolder reads them when it is initialised.
		fontFocusColor = 0xffffffff;
        fontColor =	getResources().getColor(R.color.tab_text);
		imgPadding = ScreenUtil.dp2px(this, 2);
	    panelTabBgColor = getResources().getColor(R.color.transparent);
		super.onCreate(savedInstanceState);
		
	    getExtraData();
        setContentView(R.layout.viewpager);
        setTitleVisibility(true);
        setTitle(getString(R.string.slave_hutlon_lock));
	    
	    if(ConfigUtils.is_support_sliding_left_menu_list)
	    {
	        setMenuSlideMode(SlideMode.RIGHT_OPEN);
	    }
	    
	    initData();
	    Extras.putInt("handle", handle);
	    if(obj!=null)
	    {
	        // devType and sn are added only when the slave has rfdev; otherwise the tabs receive
	        // Extras without them.
	        if(((Slave)obj).rfdev!=null)
	        {
	            devType = ((Slave)obj).rfdev.dev_type;
	            Extras.putInt("devType",devType);	  
	            Extras.putLong("sn", obj.sn);
	        }
	    }

	    initPage();
	    setMoreMenuGone(true);
	    if(isShowHistory){
	    	tabHost.setCurrentTab(2);
	    }
	}

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabChangeListener(this);
	
	@Override
	protected void onStop() {
		super.onStop();
		// Each time the activity stops, the helper's bitmaps are cleared through
		// HtlHelper.clearBitmaps.
		HtlHelper.clearBitmaps();
	}
	
	
	
	
	/**
	 * Without extras, handle stays 0 and isShowHistory stays false.
	 */
	private void getExtraData()
	{
		Extras = this.getIntent().getExtras();
		if(Extras!=null)
		{
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
		}		
	}

	/**
	 * Title order: the lock string by default, the group name when "is_group_ctrl" is set and the
	 * group has a name, otherwise the WuDev name for a Slave, and the object's own name when the
	 * result is empty. It runs again on every tab change.
	 */
	final void initData()
	{
		obj  = UserManager.getObjByHandle(handle, isPhoneUser);
		// 设置标题的地方
		String title = getString(R.string.slave_hutlon_lock);
		if(obj!=null)
		{
		    if(Extras.getBoolean("is_group_ctrl", false))
		    {
		        // With no "group_id" extra, group 0 is looked up.
		        byte group_id = Extras.getByte("group_id", (byte) 0);
		        RFDevGroupInfo rfGroupInfo = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, group_id);
		        if(rfGroupInfo!=null && !TextUtils.isEmpty(rfGroupInfo.name))
		        {
		            title = rfGroupInfo.name;
		        }
		    }
		    else if(obj instanceof Slave)
		    {
		        title = WuDev.getWuDevName((Slave)obj);
		    }
		    if(TextUtils.isEmpty(title)) {
		    	title = obj.getObjName();
		    }
		}
		setTitle(title);
	}
	
	@Override
	public void onClickImageMore() {
	    // Acts only for a device reporting isUpgradeRead whose sn is not yet in
	    // DevUpgradeRunCheck; adding the sn first makes restoreMoreMenu run once per device.
	    DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
	    if(null!=dev && dev.isUpgradeRead())
	    {
	        if(!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn))
	        {
	            DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
	            restoreMoreMenu();
	        }
	    }
	}
	
	/**
	 * Builds a one-entry menu with the device-info item; its selection is handled by
	 * MoreMenuClickListener.
	 */
	@Deprecated
	private void initMoreMenu()
	{
		List<MoreMenuData> moreMenuData;
		moreMenuData = new ArrayList<MoreMenuData>();
		moreMenuData.add(new MoreMenuData(R.drawable.hutlon_dev_icon, getString(R.string.dev_info_title)));
		setMoreMenu(true, moreMenuData, new MoreMenuClickListener(this));
	}
	
	final void showRebootDialog(DevInfo dev)
	{
	    CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
	}
	
	/**
	 * Each tab intent gets its own copy of Extras, and tabHost.setup runs before any tab is added.
	 */
	@SuppressLint("InflateParams")
	private void initPage(){
		Intent intentManage = new Intent(this,HutlonSmartControlActivity.class);
	    intentManage.putExtras(Extras);
	    
	    Intent intentUserManage = new Intent(this,HutlonUserManageActivity.class);
	    intentUserManage.putExtras(Extras);
	    
	    Intent intentHistory = new Intent(this,HutlonHistoryActivity.class);
	    intentHistory.putExtras(Extras);
	    
	    Intent intentSetting = new Intent(this,HutlonSettingActivity.class);
	    intentSetting.putExtras(Extras);
	    
		tabHost.setup();
	    View tabwidgetView ;
	    // Inflated with a null parent, so each tab owns a separate indicator view.
	    tabwidgetView = LayoutInflater.from(this).inflate(R.layout.tabwidget,null);
	    tvTab0 = new TabwidgetHolder();
        tvTab0.initHolderView(tabwidgetView);
        tvTab0.tabwidget_title.setText(getString(R.string.hutlon_smart_control));
        tvTab0.img_line.setImageResource(R.drawable.hutlon_smart_control);
	    
	    tabwidgetView = LayoutInflater.from(this).inflate(R.layout.tabwidget,null);
	    tvTab1 = new TabwidgetHolder();
	    tvTab1.initHolderView(tabwidgetView);
	    tvTab1.tabwidget_title.setText(getString(R.string.hutlon_usermanage ));
	    tvTab1.img_line.setImageResource(R.drawable.hutlon_user_manage);
	    
	    tabwidgetView = LayoutInflater.from(this).inflate(R.layout.tabwidget,null);
	    tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(tabwidgetView);
        tvTab2.tabwidget_title.setText(getString(R.string.hutlon_history ));
        tvTab2.img_line.setImageResource(R.drawable.hutlon_history);
        
        tabwidgetView = LayoutInflater.from(this).inflate(R.layout.tabwidget,null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(tabwidgetView);
        tvTab3.tabwidget_title.setText(getString(R.string.hutlon_setting ));
        tvTab3.img_line.setImageResource(R.drawable.hutlon_setting);
        
      // The first tab is highlighted by hand here because the change listener is registered only
      // after all tabs are added.
      clearTabImgFilter();

      tvTab0.tabwidget_title.setTextColor(fontFocusColor);
      tvTab0.img_line.setImageResource(R.drawable.hutlon_smart_control_p);
      // Tab tags are the localized tab titles; TabChangeListener compares against the same
      // strings, so tags and listener must change together.
      tabHost.addTab(tabHost
              .newTabSpec(getString(R.string.hutlon_smart_control))
              .setIndicator(tvTab0.content).setContent(intentManage));
      tabHost.addTab(tabHost
              .newTabSpec(getString(R.string.hutlon_usermanage))
              .setIndicator(tvTab1.content)
              .setContent(intentUserManage));
      tabHost.addTab(tabHost.newTabSpec(
                      getString(R.string.hutlon_history)).
                      setIndicator(tvTab2.content)
                      .setContent(intentHistory));
      tabHost.addTab(tabHost.newTabSpec(
                      getString(R.string.hutlon_setting)).
                      setIndicator(tvTab3.content)
                      .setContent(intentSetting));
      tabHost.setOnTabChangedListener(MyTabChangedListener);
      tabHost.setCurrentTab(0);	      
      tabHost.setBackgroundResource(R.drawable.hutlon_tab_bg);
	}
	
	/**
	 * Resets all four tabs to their normal icons and text colour; callers then highlight one tab.
	 */
	final void clearTabImgFilter()
	{
	    tvTab0.img_line.setImageResource(R.drawable.hutlon_smart_control);
	    tvTab1.img_line.setImageResource(R.drawable.hutlon_user_manage);
	    tvTab2.img_line.setImageResource(R.drawable.hutlon_history);
	    tvTab3.img_line.setImageResource(R.drawable.hutlon_setting);
	    tvTab0.tabwidget_title.setTextColor(fontColor);
        tvTab1.tabwidget_title.setTextColor(fontColor);
        tvTab2.tabwidget_title.setTextColor(fontColor);
        tvTab3.tabwidget_title.setTextColor(fontColor);
	}
	
	/**
	 *
	 *  Tab控件中标题、图标与背景布局的类
	 *
	 */
	public class TabwidgetHolder
	{
		View content;
		TextView tabwidget_title;
		ImageView img_line;
		/**
		 * The parameter named View is the inflated indicator; it gets the transparent background,
		 * a white underline and the outer padding, so it relies on onCreate having set those
		 * fields.
		 */
		public void initHolderView(View View)
		{
			content = View;
			tabwidget_title = (TextView)View.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView)View.findViewById(R.id.ImageView_tabwidget_line);
            View.setBackgroundColor(panelTabBgColor);
            View.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
            img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}    
}
