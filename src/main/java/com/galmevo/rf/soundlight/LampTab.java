/*
 * Hosts three tabs for one lamp device: a panel, a picture color picker and the scene list. Each
 * tab launches its activity with the same extras, so every page receives the same "handle".
 * TabHolder wraps each inflated tab indicator. On every tab change, resetTabWidgetStat puts all
 * indicators in their unfocused look, then the listener highlights the chosen tab and sets its
 * title buttons. initRes must run before initPage because the holders read imgPadding and
 * fontFocusColor when they are built.
 */
package com.galmevo.rf.soundlight;

import android.app.Activity;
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
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;

public class LampTab extends BaseTabActivity {
	private Bundle Extras;
	private int handle;
	private Obj obj;

	TabHolder tabHolder1;
	TabHolder tabHolder2;
	TabHolder tabHolder3;
	String tabName1;
	String tabName2;
	String tabName3;
	int fontFocusColor;
	private int fontColor;
	int panelTabBgColor;
	// 图标的内边距
	private int imgPadding = 2;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getExtraData();
		if (!initData()) {
			Log.Activity.e("the obj is null !!!");
			finish();
		}
		setContentView(R.layout.viewpager);
		
		setTitleVisibility(true);
		setTitle(getTitleName());
		setTitleBackgroudColor(getResources().getColor(R.color.transparent));
		setImmerseStyle(true, true);

		initRes();
		initPage();
	}

	@Override
	public void onClickImageMore() {
		// When the device reports an upgrade and its serial number has not yet been recorded, the
		// serial is recorded and the more menu is restored. As a result this happens only once per
		// device while that record lasts.
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		// 判断是否需要进行固件升级
		// 更多按钮有点，说明需要升级
		if(devInfo != null && devInfo.isUpgradeRead() && 
				!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
			DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
			restoreMoreMenu();
		}
	}

	private void initRes() {
		fontFocusColor=0xffffffff;
		fontColor=0x66ffffff;
		panelTabBgColor=0x66000000;
		imgPadding = ScreenUtil.dp2px(this, 2.0f);
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			// The handle is written back into the bundle that is passed unchanged to all three tab
			// activities.
			Extras.putInt("handle", handle);
		}
	}

	public boolean initData() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		return obj != null;
	}

	private String getTitleName() {

		String name = null;
		// The "showedTitle" extra takes priority; when it is missing or empty, the device name
		// looked up by handle is used instead.
		name = Extras.getString("showedTitle");
		if (TextUtils.isEmpty(name)) {
			name = WuDev.getWuDevName(handle, isPhoneUser);
		}
		return name;
	}

	final void addPanelTitleBtn() {
	}

	final void addPictureColorPickTitleBtn() {
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button acts only while the picture tab's activity is current; on other tabs
				// a click does nothing.
				Activity activity = getCurrentActivity();
				if (activity instanceof LampPictureColorPickActivity) {
					((LampPictureColorPickActivity) activity).showPickPictureDialog();
				}
			}
		});

	}

	private void initPage() {
		Intent intent = new Intent(this, LampPanelActivity.class);
		intent.putExtras(Extras);
		tabName1 = getString(R.string.rf_soundlight_lamp_tab_panel);
		View viewPageTab1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tabHolder1 = new TabHolder();
		tabHolder1.initHolderView(viewPageTab1);
		tabHolder1.desp.setText(tabName1);
		tabHolder1.img.setImageResource(R.drawable.lede_tab_panel);
		// Each tab's tag is its display name, and onTabChanged uses that name to tell the tabs
		// apart.
		tabHost.addTab(tabHost.newTabSpec(tabName1).setIndicator(viewPageTab1).setContent(intent));

		intent = new Intent(this, LampPictureColorPickActivity.class);
		intent.putExtras(Extras);
		tabName2 = getString(R.string.rf_soundlight_lamp_tab_picture);

		View viewPageTab2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tabHolder2 = new TabHolder();
		tabHolder2.initHolderView(viewPageTab2);
		tabHolder2.desp.setText(tabName2);
		tabHolder2.img.setImageResource(R.drawable.lede_tab_picture);
		tabHost.addTab(tabHost.newTabSpec(tabName2).setIndicator(viewPageTab2).setContent(intent));

		intent = new Intent(this, LampScenceActivity.class);
		intent.putExtras(Extras);
		tabName3 = getString(R.string.rf_soundlight_lamp_tab_scene);

		View viewPageTab3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tabHolder3 = new TabHolder();
		tabHolder3.initHolderView(viewPageTab3);
		tabHolder3.desp.setText(tabName3);
		tabHolder3.img.setImageResource(R.drawable.lede_tab_scene);
		tabHost.addTab(tabHost.newTabSpec(tabName3).setIndicator(viewPageTab3).setContent(intent));

		tabHost.setup();
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		
		// The first tab starts highlighted, matching the initial selection without waiting for a
		// change event.
		resetTabWidgetStat();
		setTabItemBackgroudColor(panelTabBgColor);

		tabHolder1.desp.setTextColor(fontFocusColor);
		tabHolder1.img.setImageResource(R.drawable.rf_ds_tab_panel_foc);
		addPanelTitleBtn();
	}

	private final TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String arg0) {
			// The device object is looked up again on each switch; the result is not checked here.
			initData();
			resetTabWidgetStat();
			boolean isShowBack = false;
			// Title buttons are cleared first, so each tab shows only the buttons its branch adds.
			// The back button is shown only on the panel tab.
			cleranTitleButton();
			//进行单个界面控件的更新
			if (arg0.equals(tabName1)) {
				isShowBack = true;
				tabHolder1.img.setImageResource(R.drawable.lede_tab_panel_focus);
				tabHolder1.desp.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
				addPanelTitleBtn();
			} else if (arg0.equals(tabName2)) {
				isShowBack = false;
				tabHolder2.img.setImageResource(R.drawable.lede_tab_picture_focus);
				tabHolder2.desp.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
				addPictureColorPickTitleBtn();
			} else if (arg0.equals(tabName3)) {
				isShowBack = false;
				tabHolder3.img.setImageResource(R.drawable.lede_tab_scene_focus);
				tabHolder3.desp.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
			}
			setBackButtonVisibility(isShowBack);
		}
	};

	/**
	 * Clears all three indicators to the plain icon and dim text color, which the tab-change
	 * listener relies on before highlighting one tab.
	 */
	final void resetTabWidgetStat() {
		tabHolder1.img.clearColorFilter();
		tabHolder2.img.clearColorFilter();
		tabHolder3.img.clearColorFilter();
		tabHolder1.img.setImageResource(R.drawable.lede_tab_panel);
		tabHolder2.img.setImageResource(R.drawable.lede_tab_picture);
		tabHolder3.img.setImageResource(R.drawable.lede_tab_scene);
		tabHolder1.desp.setTextColor(fontColor);
		tabHolder2.desp.setTextColor(fontColor);
		tabHolder3.desp.setTextColor(fontColor);
	}

	final void setTabItemBackgroudColor(int color) {
		tabHolder1.content.setBackgroundColor(color);
		tabHolder2.content.setBackgroundColor(color);		
		tabHolder3.content.setBackgroundColor(color);		
	}

	public class TabHolder {
		View content;
		TextView desp;
		ImageView img;

		/**
		 * The root view doubles as the background target for setTabItemBackgroudColor, and the
		 * underline view always takes the focus color.
		 */
		public void initHolderView(View root) {
			content = root;
			desp = (TextView) root.findViewById(R.id.TextView_tabwidget_title);
			img = (ImageView) root.findViewById(R.id.ImageView_tabwidget_line);

			root.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);

			img.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}
}
