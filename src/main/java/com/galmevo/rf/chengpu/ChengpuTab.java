/*
 * Hosts a three-tab page for a scene panel device: control, history and settings. Each tab is an
 * embedded activity started with the same intent extras. A custom indicator view is built for each
 * tab, and a tab-change listener swaps icons, text colours, the title and the title buttons. The
 * rule-editing button appears on the control tab, and it opens ChengpuEditRulesActivity only when
 * the linkage manager holds at least one rule. A public static history query helper is created in
 * onStart and flushed and cleared in onPause, so code that reads it must allow for null.
 */
package com.galmevo.rf.chengpu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SceneSmartSettingsActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.List;

// 场景面板的管理页面类（控制、记录、设置）
public class ChengpuTab extends BaseTabActivity {
    Bundle Extras;
    private DevInfo dev;
    private Obj obj;

    private int handle;
    private boolean isShowHistory;

    /**
     * Set to 2 dp in pixels in onCreate before initHolderView applies it as icon padding.
     */
    private int imgPadding = 2;
    private int panelTabBgColor;
    private int fontColor;
    /**
     * Used both as the highlighted tab text colour and as the tab line colour, so it must be set
     * before any holder is built.
     */
    int fontFocusColor;
    TabwidgetHolder tvTab1;
    TabwidgetHolder tvTab2;
    TabwidgetHolder tvTab3;
    
    /**
     * Not static, so it can read fontFocusColor and imgPadding from the enclosing activity when it
     * styles an indicator view.
     */
    public class TabwidgetHolder{
    	View content;
    	TextView tabwidget_title;
    	ImageView img_line;
    	
    	public void initHolderView(View view){
    		content = view;
    		tabwidget_title=(TextView) view.findViewById(R.id.TextView_tabwidget_title);
    		img_line=(ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
            view.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
            img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
    	}
    }
    
    /** 历史数据查询帮助类 */
    public static CommHistoryQueryHelper sharedHistoryQueryHelper = null;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Colours and padding are read here first because initPage, called later, passes them into
    	// the tab holders.
    	fontFocusColor = android.graphics.Color.WHITE;
    	fontColor = getResources().getColor(R.color.trans_font_light);
    	imgPadding = ScreenUtil.dp2px(this, 2.0F);
    	panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.viewpager);
        setTitleVisibility( true);
        initData();
        initPage();
        initMoreMenu();
        // initPage leaves tab 0 current, so switching here runs the tab listener, which removes
        // the title buttons and hides the back button.
        if(isShowHistory) {
        	tabHost.setCurrentTab(1);
        }
    }
	

	//从extra里获取数据
	private void getExtraData(){
		Extras = getIntent().getExtras();
		if (Extras != null){
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
            // Writes the handle back under its key, defaulting to 0 if it was missing, so the
            // extras forwarded to the child tabs and the edit page always carry "handle".
            Extras.putInt("handle", handle);
		}
	}
	
	@Override
	protected void onStart() {
        super.onStart();
        try {
			// A constructor failure is logged and leaves the helper null, so the query is simply
			// skipped.
			sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
		} catch (Exception e) {
			e.printStackTrace();
			sharedHistoryQueryHelper = null;
		}
		if (sharedHistoryQueryHelper != null) {
			sharedHistoryQueryHelper.startQueryHistory();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        if (sharedHistoryQueryHelper != null) {
			// Pending work is cleared and the histories saved before the helper is released;
			// onStart builds a new one the next time the page starts.
			sharedHistoryQueryHelper.clearRemainCount();
			sharedHistoryQueryHelper.saveAllHistories();
			sharedHistoryQueryHelper = null;
        }
	}
	
    public void initData() {
	    obj=UserManager.getObjByHandle(handle, isPhoneUser);
        if(obj!=null && obj.dev_info!=null) {
            // dev is only replaced when a device object is found, so a failed lookup keeps the
            // last known device.
            dev=obj.dev_info;
        }
        setTitle(WuDev.getWuDevName(handle, isPhoneUser));
    }
	
	@Override
	public void onClickImageMore(){
		//标记已读
		DevInfo dev=MyUtils.getDevByHandle(handle, isPhoneUser); 
		if(dev!=null&&dev.isUpgradeRead()) {
			// Checks the upgrade-check cache first so that the serial number is added only once.
			if(!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn))//设备在更新检查cache中未被标记为已读
        		DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
        }
	}
	
	/** 初始化右上角边缘按钮 */
    final void initMoreMenu() {
		addTitleBtn();
    }
    
    private void addTitleBtn() {
        // 编辑规则
        addTitleButton(R.drawable.air_edit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List rules = LinkageManager.getInstance().getRules();
				// With no linkage rules there is nothing to edit, so a reminder dialog is shown
				// instead of the edit page.
				if (rules == null || rules.size() == 0)
					showRemindDialog();
				else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), ChengpuEditRulesActivity.class);
					intent.putExtras(Extras);
					startActivity(intent);
				}
			}
		});
    }
    
    final void showRemindDialog() {
		// Resource sizes come back in pixels and are turned into sp before they are passed to the
		// dialog setters.
		float desTextSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
		final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(this);
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.rf_hm_scenectrl_edit_remind));
		dialog.setTitleSize(ScreenUtil.px2sp(this, desTextSize), 2);
		dialog.setMsgSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_default)));
		dialog.setMsg(getString(R.string.rf_hm_scenectrl_edit_msg));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
    
    private void initPage(){
    	Intent activityIntent = new Intent(this, ChengpuControlActivity.class);
		activityIntent.putExtras(Extras);
		
		Intent historyIntent = new Intent(this, ChengpuHistoryActivity.class);
		historyIntent.putExtras(Extras);
		
		Intent settingsIntent = new Intent(this,SceneSmartSettingsActivity.class);
		settingsIntent.putExtras(Extras);

        /* Initialize TabView */
		tabHost.setup();
		/* Create Tabs */
        View view1= LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1=new TabwidgetHolder();
        tvTab1.initHolderView(view1);
	    tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
	    tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
	    
	    View view2= LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2=new TabwidgetHolder();
        tvTab2.initHolderView(view2);
	    tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
	    tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
	    
	    View view3= LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3=new TabwidgetHolder();
        tvTab3.initHolderView(view3);
	    tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
	    tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);

        // The first addTab makes tab 0 current without firing the change listener, which is
        // attached later. So the control tab is highlighted by hand here, after every tab has been
        // reset.
        clearTabImgFilter();
        tvTab1.tabwidget_title.setTextColor(fontFocusColor);
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
	    
        // The tab ids are the localized tab titles; onTabChanged matches on these same strings, so
        // the two must use the same resources.
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(view1).setContent(activityIntent));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(view2).setContent(historyIntent));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(view3).setContent(settingsIntent));
		
		tabHost.setOnTabChangedListener(MyTabChangedListener);
        tabHost.setCurrentTab(0);
        setTabItemBackgroudColor(panelTabBgColor);
    }
    
	final void clearTabImgFilter() {
        tvTab1.img_line.clearColorFilter();
        tvTab2.img_line.clearColorFilter();
        tvTab3.img_line.clearColorFilter();
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
        tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);
        tvTab1.tabwidget_title.setTextColor(fontColor);
        tvTab2.tabwidget_title.setTextColor(fontColor);
        tvTab3.tabwidget_title.setTextColor(fontColor);
	}
	    
	private void setTabItemBackgroudColor(int color){
	    	tvTab1.content.setBackgroundColor(color);
	    	tvTab2.content.setBackgroundColor(color);
	    	tvTab3.content.setBackgroundColor(color);
	}
		    
	/**
	 * Every tab change re-runs initData, which resets the title to the device name. The settings
	 * tab then replaces it with its own title. The back button is visible only on the control tab.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener=new TabHost.OnTabChangeListener() {
	        
		@Override
	    public void onTabChanged(String tabId) {
		    boolean bShowBack = false;
			initData();
	        clearTabImgFilter();
	        if(getString(R.string.gatelock_control).equals(tabId)){
	            tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
	            tvTab1.tabwidget_title.setTextColor(fontFocusColor);
	            // Returning to the control tab adds the edit-rules title button again; the other
	            // two tabs remove the title buttons.
	            initMoreMenu();
	            bShowBack = true;
	    	}else if(getString(R.string.gatelock_record).equals(tabId)){
		    	tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
		        tvTab2.tabwidget_title.setTextColor(fontFocusColor);
		        cleranTitleButton();
		        bShowBack = false;
		    }else if(getString(R.string.tab_settings).equals(tabId)){
		    	setTitle(getString(R.string.tab_settings));
		    	tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting_focus);
		        tvTab3.tabwidget_title.setTextColor(fontFocusColor);
		        cleranTitleButton();
		        bShowBack = false;
		    }
	        setBackButtonVisibility(bShowBack);
	    }
	};
    
    @Override
    protected void CallbackHandler(int msgid, int wparam, int lparam) {
    	super.CallbackHandler(msgid, wparam, lparam);
    	switch(msgid) {
        	case 4:
        		// Message 4 re-adds the edit-rules title button, whichever tab is showing.
        		initMoreMenu();
        		break;
        	default:
        		break;
    	}
    }
}
