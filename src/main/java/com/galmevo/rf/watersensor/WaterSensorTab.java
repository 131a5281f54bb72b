/*
 * Hosts a three-tab screen for one RF slave device. The tabs start WaterSensorPanelActivity,
 * WaterSensorHistoryActivity and AlarmSlaveSmartSettingsActivity, and each gets a copy of the
 * incoming intent extras. onCreate reads the handle from those extras, looks up the device object,
 * and adds the device type and serial number to the extras before the tabs are built, so every tab
 * activity receives them. On each tab switch the listener resets all three indicators to the
 * unfocused style and then styles the chosen one. For devices that report the new history format,
 * onStart creates a static shared history query helper, which onPause saves and clears.
 */
package com.galmevo.rf.watersensor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.AlarmSlaveSmartSettingsActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.HistoryTransferHelper;

import java.util.ArrayList;
import java.util.List;

public class WaterSensorTab extends BaseTabActivity {
  /**
   * Intent extras; onCreate adds handle, devType and sn to this bundle before initPage puts it
   * into each tab's intent.
   */
  private Bundle Extras;
  private int devType;
  /**
   * Device handle from the extras; it is the lookup key each time initData or isSupportNewHistory
   * re-fetches the device object.
   */
  private int handle;
  /**
   * Set from the is_show_history extra; when true, onCreate switches to the second tab once the
   * tabs exist.
   */
  private boolean isShowHistory;
  Obj obj;
  int fontFocusColor;
  private int fontColor;
  int panelTabBgColor;
  /**
   * Public static so other classes can reach it; it is set in onStart only when new history is
   * supported and reset to null in onPause, so callers must check for null.
   */
  public static CommHistoryQueryHelper sharedHistoryQueryHelper = null;
  
  /**
   * Records the tag, refreshes obj and the title, and resets every indicator before applying the
   * focused style for the chosen tag; the back button shows only on the first tab.
   */
  private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
    public void onTabChanged(String t) {

      currentPage = t;
      boolean backflag =false;
      initData();
      clearTabImgFilter();
      cleranTitleButton();
      // Tags are the same string resources passed to newTabSpec in initPage, so matching must use
      // those exact resources.
      if (getString(R.string.gatelock_control).equals(t)) {
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
        tvTab1.tabwidget_title.setTextColor(fontFocusColor);
        setTabItemBackgroudColor(panelTabBgColor);
        backflag=true;
      } else if (getString(R.string.gatelock_record).equals(t)) {
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
        tvTab2.tabwidget_title.setTextColor(fontFocusColor);
        setTabItemBackgroudColor(panelTabBgColor);
      } else if (getString(R.string.tab_settings).equals(t)) {
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
        tvTab3.tabwidget_title.setTextColor(main_color);
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
        tvTab1.img_line.setColorFilter(main_gray_color);
        tvTab1.tabwidget_title.setTextColor(main_gray_color);
        tvTab2.img_line.setColorFilter(main_gray_color);
        tvTab2.tabwidget_title.setTextColor(main_gray_color);
        setTabItemBackgroudColor(Color.WHITE);
      }
      setMoreMenuGone(true);
      setBackButtonVisibility(backflag);
    }

  };

  private int imgPadding = 2;

  String currentPage;
  TabwidgetHolder tvTab1;
  TabwidgetHolder tvTab2;
  TabwidgetHolder tvTab3;

  @Override
  protected void onCreate(Bundle bundle) {
    // These colors and the padding are read later by TabwidgetHolder and the tab listener; dp2px
    // turns 2 dp into pixels, for example 4 px at density 2.
    fontFocusColor = Color.WHITE;
    fontColor = this.getResources().getColor(R.color.trans_font_light);
    imgPadding = ScreenUtil.dp2px(this, 2);
    panelTabBgColor = this.getResources().getColor(R.color.rf_tab_bg);
    super.onCreate(bundle);
    // Extras must be read before initData, because the handle they supply is what the device
    // lookup uses.
    getExtraData();
    setContentView(R.layout.viewpager);
    setTitleVisibility(true);
    initData();
    // These keys are added before initPage so the tab intents built there carry them.
    Extras.putInt("handle", this.handle);
    if(obj!=null) {
      // devType and sn are added only when the slave has RF device data; the cast assumes the
      // handle refers to a Slave.
      if (((Slave) obj).rfdev != null) {
        this.devType = ((Slave) obj).rfdev.dev_type;
        Extras.putInt("devType", this.devType);
        Extras.putLong("sn", obj.sn);
      }
    }
    initPage();
  
    // Runs on each creation, and only when the device's detector stat sets is_support_new_history.
    if (isSupportNewHistory()) {
      HistoryTransferHelper.getInstance(this).transformHisToNew(obj.sn);
    }
    // Index 1 is the history tab, the second one added in initPage.
    if (isShowHistory) tabHost.setCurrentTab(1);
  }

  private void getExtraData() {
    Extras = this.getIntent().getExtras();
    if (Extras != null) {
      handle = Extras.getInt("handle");
      isShowHistory = Extras.getBoolean("is_show_history", false);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (currentPage != null) {
      if (getString(R.string.gatelock_control).equals(currentPage)) {
      }
    }

    // A new helper is built on every start; if construction throws, the field stays null and no
    // query starts.
    if (isSupportNewHistory()) {
      try {
        sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
      } catch (Exception e) {
        e.printStackTrace();
        sharedHistoryQueryHelper = null;
      }

      if (sharedHistoryQueryHelper != null) {
        sharedHistoryQueryHelper.startQueryHistory();
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pending counts are cleared and histories saved before the shared reference is dropped, so a
    // later onStart starts from a fresh helper.
    if (sharedHistoryQueryHelper != null) {
      sharedHistoryQueryHelper.clearRemainCount();
      sharedHistoryQueryHelper.saveAllHistories();
      sharedHistoryQueryHelper = null;
    }
  }

  public void initData() {


    // Re-fetched on every call so the title follows the current device name; onCreate and every
    // tab change call this.
    obj = UserManager.getObjByHandle(handle, isPhoneUser);
    setTitle(WuDev.getWuDevName((Slave) obj));



  }

  @Override
  public void onClickImageMore() {
    DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
    if (devInfo == null) {
      return;
    }
    // The menu is restored only when isUpgradeRead is true and this serial is not yet recorded in
    // the DevUpgradeRunCheck singleton; recording the serial makes later taps do nothing.
    if (devInfo.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
      DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
      this.restoreMoreMenu();
    }
  }

  @Deprecated
  private void initMoreMenu() {

    List<MoreMenuData> l = new ArrayList<MoreMenuData>();
    l.add(new MoreMenuData(R.drawable.img_rf_water_sensor, getString(R.string.dev_info_title)));

    setMoreMenu(true, l, new CustomDialogInterface.OnClickListener() {
      @Override
      public void onClick(CustomDialogInterface dialog, int whichButton, CharSequence content) {
        if (content.equals(getString(R.string.dev_info_title)) && obj != null) {
          UIHelper.showSlaveInfoPage(WaterSensorTab.this, obj);
        }
      }
    });

  }

  /**
   * Also refreshes obj as a side effect. It returns the stat's is_support_new_history flag only
   * for a Slave with dev_info, RF private data and a stat; every other case gives false.
   */
  private boolean isSupportNewHistory() {
    obj = UserManager.getObjByHandle(handle, isPhoneUser);
    if (obj == null || obj.dev_info == null || !(obj instanceof Slave)) return false;
    Slave slave = (Slave) obj;
    if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
      // The private data is cast to CommDetector, so this path expects a detector-type RF device.
      CommDetectorStat stat = ((CommDetector) slave.rfdev.dev_priv_data).stat;
      if (stat != null) return stat.is_support_new_history;
    }
    return false;
  }



  private void initPage() {
    // currentPage starts at the first tab's tag, matching setCurrentTab(0) below.
    currentPage = getString(R.string.gatelock_control);
    Intent i1 = new Intent(WaterSensorTab.this, WaterSensorPanelActivity.class);
    i1.putExtras(Extras);
    Intent i2 = new Intent(WaterSensorTab.this, WaterSensorHistoryActivity.class);
    i2.putExtras(Extras);

    // All three intents take the same Extras, so each tab activity gets the handle, and devType
    // and sn when they were added.
    Intent i3 = new Intent(WaterSensorTab.this, AlarmSlaveSmartSettingsActivity.class);
    i3.putExtras(Extras);
    tabHost.setup();

    View item1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
    tvTab1 = new TabwidgetHolder();
    tvTab1.initHolderView(item1);
    tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
    tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);

    View item2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
    tvTab2 = new TabwidgetHolder();
    tvTab2.initHolderView(item2);
    tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
    tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);

    View item3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
    tvTab3 = new TabwidgetHolder();
    tvTab3.initHolderView(item3);
    tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
    tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

    // Resets all tabs to unfocused, then marks the first tab focused because it is the one shown
    // first.
    clearTabImgFilter();
    tvTab1.tabwidget_title.setTextColor(fontFocusColor);
    tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);

    tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.gatelock_control)).setIndicator(item1).setContent(i1));
    tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.gatelock_record)).setIndicator(item2).setContent(i2));
    tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.tab_settings)).setIndicator(item3).setContent(i3));

    // The listener is attached only after all three holders exist, because it uses every holder.
    tabHost.setOnTabChangedListener(MyTabChangedListener);
    tabHost.setCurrentTab(0);
    setTabItemBackgroudColor(panelTabBgColor);

  }

  // 清除Tab图片过滤
  final void clearTabImgFilter() {
    // Removes the gray tint set for the settings tab and restores the unfocused image and text
    // color on every tab; it needs the holders created in initPage.
    tvTab1.img_line.clearColorFilter();
    tvTab2.img_line.clearColorFilter();
    tvTab3.img_line.clearColorFilter();

    tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
    tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
    tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
    tvTab1.tabwidget_title.setTextColor(fontColor);
    tvTab2.tabwidget_title.setTextColor(fontColor);
    tvTab3.tabwidget_title.setTextColor(fontColor);

  }

  final void setTabItemBackgroudColor(int color) {
    // Tabs one and two set panelTabBgColor here, and the settings tab sets white.
    tvTab1.content.setBackgroundColor(color);
    tvTab2.content.setBackgroundColor(color);
    tvTab3.content.setBackgroundColor(color);
  }

  /**
   * Holds the views of one inflated tabwidget layout; initHolderView must run before its fields
   * are used.
   */
  public class TabwidgetHolder {
    View content;
    ImageView img_line;
    TextView tabwidget_title;

    public void initHolderView(View content) {
      this.content = content;
      tabwidget_title = (TextView) content.findViewById(R.id.TextView_tabwidget_title);
      img_line = (ImageView) content.findViewById(R.id.ImageView_tabwidget_line);
      View line = content.findViewById(R.id.View_tab_line);
      // The divider line takes the focus color, and the icon gets the padding computed in
      // onCreate.
      line.setBackgroundColor(fontFocusColor);
      img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
    }
  }
}
