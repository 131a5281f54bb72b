/*
 * Two-tab device screen for a gas sensor: a control tab and a history tab, each hosted as a child
 * activity started from an intent. The device handle read from the launching intent is copied into
 * a shared bundle that every tab intent carries, and is also used to look up the device object
 * that supplies the title and the info page. The tab change listener keeps the indicators and the
 * title bar in step with the selected tab. Icons and titles are matched to tabs by index through
 * parallel arrays.
 */
package com.galmevo.rf.gassensor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.watersensor.WaterSensorHistoryActivity;

public class GasTabActivity extends BaseTabActivity {
	/**
	 * Indexed by tab position, parallel to classes and tabStrings; setCurrentTabImg swaps each
	 * entry with the matching tabSelectImgs entry.
	 */
	private int[] tabImgs = new int[] { R.drawable.rf_ds_tab_panel, R.drawable.rf_ds_tab_his };
	private int[] tabSelectImgs = new int[] { R.drawable.rf_ds_tab_panel_foc, R.drawable.rf_ds_tab_his_foc };
	private int devInfoImgId = R.drawable.rf_gas_info;
	
	private Class<?>[] classes = new Class<?>[] { GasControlActivity.class, WaterSensorHistoryActivity.class };
	String[] tabStrings;

	String currentPage;

	private boolean isPhoneUser = false;
	/**
	 * Device handle from the launching intent, defaulting to 0; it is the key for both device
	 * lookups, together with isPhoneUser.
	 */
	private int handle;
	private int devType;
	private Bundle Extras;
	private SoundUtls soundUtls;
	private boolean isShowHistory;
	
	Obj obj;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before initPage, because each tab's spec tag and its label are these strings.
		tabStrings = new String[] { getString(R.string.heating_control_title), getString(R.string.title_hisrec) };
		initUtls();
		setContentView(R.layout.viewpager);
		cleranTitleButton();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		// Extras is built here and later shared with the child tabs; is_show_history is read from
		// the intent extras.
		if (Extras == null) {
			Extras = new Bundle();
		}
		// Read before initPage so that both tab intents carry the handle in Extras.
		handle = bundle.getInt("handle", 0);
		isShowHistory = bundle.getBoolean("is_show_history", false);
		Extras.putInt("handle", handle);
		if (obj != null && ((Slave) obj).rfdev != null) {
			devType = ((Slave) obj).rfdev.dev_type;
			Extras.putInt("devType", devType);
			Extras.putLong("sn", obj.sn);
		}
		setTitle(tabStrings[0]);
		initPage();
		initData();
		// The more menu is added only when the first tab is the current page, since initPage has
		// just set currentPage to tabStrings[0].
		if (currentPage == null || tabStrings[0].equals(currentPage)) {
			initMoreMenu();
		}
		// Runs after setup so the tab change listener fires and hides the back and more buttons
		// for the history tab.
		if (isShowHistory) {
			tabHost.setCurrentTab(1);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reloads the device and title each time the activity becomes visible again, so a renamed
		// or removed device shows correctly.
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the sound pool created in initUtls.
		soundUtls.release();
	}

	private void initUtls() {
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());
	}
	/**
	 * 没有点击更多时，更多图片显示升级icon
	 */
	@Override
	public void onClickImageMore() {
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.isUpgradeRead()) {
			// The serial number is recorded the first time, so restoreMoreMenu runs once per
			// device and later clicks change nothing.
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
				DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
				restoreMoreMenu();
			}
		}
	}
	
	PopMenu mMenu;
	/**
	 * The popup menu is built lazily on the first click and then reused; its single item opens the
	 * slave info page only while obj is non-null.
	 */
	private void initMoreMenu(){
		addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mMenu == null){
					mMenu = new PopMenu(GasTabActivity.this);
					mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
					mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
						@Override
						public void onItemClick(String menuItem) {
							if(getString(R.string.dev_info_title).equals(menuItem) && obj != null){
								UIHelper.showSlaveInfoPage(GasTabActivity.this, obj);
							}
						}
					});
				}
				mMenu.show(v);
			}
		});
	}
	
	/**
	 * Holds the title and icon views of one inflated tab indicator so their colours and images can
	 * be changed later.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;
		public void initHolderView(View view) {
			tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
		}
	}

	public void initData() {
		// A handle with no matching device leaves obj null and the title empty.
		obj = UserManager.getObjByHandle(handle, isPhoneUser);

		setTitle(obj != null ? obj.getObjName() : "");
	}

	private void initPage() {
		currentPage = tabStrings[0];
		// One intent is built per entry in classes, up to four, and each receives the same Extras
		// bundle; with the two classes here only intent1 and intent2 exist.
		if (classes == null) {
			return;
		}
		Intent intent1 = null;
		if (classes.length >= 1) {
			intent1 = new Intent(this, classes[0]);
			intent1.putExtras(Extras);
		}

		Intent intent2 = null;
		if (classes.length >= 2) {
			intent2 = new Intent(this, classes[1]);
			intent2.putExtras(Extras);
		}

		Intent intent3 = null;
		if (classes.length >= 3) {
			intent3 = new Intent(this, classes[2]);
			intent3.putExtras(Extras);
		}

		Intent intent4 = null;
		if (classes.length >= 4) {
			intent4 = new Intent(this, classes[3]);
			intent4.putExtras(Extras);
		}

		tabHost.setup();

		if (intent1 != null) {
			View tabwiew1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
			tvTab1 = new TabwidgetHolder();
			tvTab1.initHolderView(tabwiew1);
			tvTab1.tabwidget_title.setText(tabStrings[0]);
			tvTab1.img_line.setImageResource(tabImgs[0]);
			// The spec tag is the tab title, which is what onTabChanged compares against
			// tabStrings to find the selected index.
			tabHost.addTab(tabHost.newTabSpec(tabStrings[0]).setIndicator(tabwiew1).setContent(intent1));
		}

		if (intent2 != null) {
			View tabwiew2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
			tvTab2 = new TabwidgetHolder();
			tvTab2.initHolderView(tabwiew2);
			tvTab2.tabwidget_title.setText(tabStrings[1]);
			tvTab2.img_line.setImageResource(tabImgs[1]);
			tabHost.addTab(tabHost.newTabSpec(tabStrings[1]).setIndicator(tabwiew2).setContent(intent2));
		}

		if (intent3 != null) {
			View tabwiew3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
			tvTab3 = new TabwidgetHolder();
			tvTab3.initHolderView(tabwiew3);
			tvTab3.tabwidget_title.setText(tabStrings[2]);
			tvTab3.img_line.setImageResource(tabImgs[2]);
			tabHost.addTab(tabHost.newTabSpec(tabStrings[2]).setIndicator(tabwiew3).setContent(intent3));
		}
		if (intent3 != null) {
			View tabwiew4 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
			tvTab4 = new TabwidgetHolder();
			tvTab4.initHolderView(tabwiew4);
			tvTab4.tabwidget_title.setText(tabStrings[3]);
			tvTab4.img_line.setImageResource(tabImgs[3]);
			tabHost.addTab(tabHost.newTabSpec(tabStrings[3]).setIndicator(tabwiew4).setContent(intent4));
		}

		// tvTab1 must exist at this point, so classes needs at least one entry; the first tab is
		// highlighted because it is shown first.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(main_color);
		tvTab1.img_line.setColorFilter(main_color);
		// The listener is attached before setCurrentTab(0), and from then on it owns highlighting
		// and title-bar state.
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setCurrentTabImg(0);
	}

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(final String tabName) {
			boolean showTitleBtnMenu = false;
			boolean showTitleBack = true;
			// currentPage tracks the tag of the visible tab.
			currentPage = tabName;
			initData();
			clearTabImgFilter();
			// Every tab is grayed and the title buttons cleared first, so only the selected tab is
			// highlighted afterwards.
			cleranTitleButton();
			if (tabStrings[0].equals(tabName)) {
				setCurrentTabImg(0);
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
				// Only the control tab shows the back button and the more menu; every other tab
				// hides both.
				showTitleBack = true;
				showTitleBtnMenu = true;
			} else if (tabStrings[1].equals(tabName)) {
				setCurrentTabImg(1);
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
				showTitleBack = false;
				showTitleBtnMenu = false;
			} else if (tabStrings[2].equals(tabName)) {
				setCurrentTabImg(2);
				tvTab3.img_line.setColorFilter(main_color);
				tvTab3.tabwidget_title.setTextColor(main_color);
				showTitleBack = false;
				showTitleBtnMenu = false;
			} else {
				if (tabStrings[3].equals(tabName)) {
					setCurrentTabImg(3);
					tvTab4.img_line.setColorFilter(main_color);
					tvTab4.tabwidget_title.setTextColor(main_color);
				}
				showTitleBack = false;
				showTitleBtnMenu = false;
			}
			
			setBackButtonVisibility(showTitleBack);
			setMoreMenuVisible(showTitleBtnMenu);
		}
	};

	TabwidgetHolder tvTab1;
	TabwidgetHolder tvTab2;
	TabwidgetHolder tvTab3;
	TabwidgetHolder tvTab4;

	/**
	 * 清除Tab图标过滤(置灰)
	 */
	final void clearTabImgFilter() {
		// Each holder is null-checked because only as many holders exist as tabs were added.
		if (tvTab1 != null) {
			tvTab1.img_line.setColorFilter(main_gray_color);
			tvTab1.tabwidget_title.setTextColor(main_gray_color);
		}
		if (tvTab2 != null) {
			tvTab2.img_line.setColorFilter(main_gray_color);
			tvTab2.tabwidget_title.setTextColor(main_gray_color);
		}
		if (tvTab3 != null) {
			tvTab3.img_line.setColorFilter(main_gray_color);
			tvTab3.tabwidget_title.setTextColor(main_gray_color);
		}
		if (tvTab4 != null) {
			tvTab4.img_line.setColorFilter(main_gray_color);
			tvTab4.tabwidget_title.setTextColor(main_gray_color);
		}
	}

	/**
	 * Puts every tab back to its normal icon, then gives only the selected tab its focus icon; for
	 * index 1, tab one shows rf_ds_tab_panel and tab two shows rf_ds_tab_his_foc.
	 */
	final void setCurrentTabImg(int imgIndex) {
		if (tvTab1 != null) {
			tvTab1.img_line.setImageResource(tabImgs[0]);
		}
		if (tvTab2 != null) {
			tvTab2.img_line.setImageResource(tabImgs[1]);
		}
		if (tvTab3 != null) {
			tvTab3.img_line.setImageResource(tabImgs[2]);
		}
		if (tvTab4 != null) {
			tvTab4.img_line.setImageResource(tabImgs[3]);
		}
		switch (imgIndex) {
		case 0:
			if (tvTab1 != null) {
				tvTab1.img_line.setImageResource(tabSelectImgs[0]);
			}
			break;
		case 1:
			if (tvTab2 != null) {
				tvTab2.img_line.setImageResource(tabSelectImgs[1]);
			}
			break;
		case 2:
			if (tvTab3 != null) {
				tvTab3.img_line.setImageResource(tabSelectImgs[2]);
			}
			break;

		case 3:
			if (tvTab4 != null) {
				tvTab4.img_line.setImageResource(tabSelectImgs[3]);
			}
			break;
		// An index with no case leaves every tab on its normal icon.
		default:
			break;
		}
	}
}
