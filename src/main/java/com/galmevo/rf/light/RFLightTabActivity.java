/*
 * Hosts the tabbed pages that control an RF light. It serves either a single light, reached by its
 * handle, or a group or remote, reached by id. getExtraData reads the ids from the launch bundle.
 * initOrRefreshData then resolves the device and its light state and adds slave details back into
 * that same bundle. Single lights get a fourth settings tab, and groups and remotes get three.
 * tabChanged records the current tab's label, which then drives the title colors, the add button,
 * back handling and the add click.
 */
package com.galmevo.rf.light;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.DevInfoActivity;

public class RFLightTabActivity extends BaseSimpleTabActivity implements
		View.OnClickListener {

	/**
	 * Set only by initDevInfo, when the handle resolves to a Slave; otherwise null, so
	 * packageSettingPageBundle adds nothing.
	 */
	private Slave slave;
	protected int handle;
	protected int rmtId;
	protected int groupId;
	protected DevInfo devInfo;
	protected RFLightState lampInfo = null;
	/**
	 * The value 33 selects the single C mode control page and turns on title recoloring in
	 * setTitleValueColor; any other value keeps the defaults.
	 */
	protected int pageType;

	/**
	 * Holds the label text of the shown tab, compared by string equality with the resource labels.
	 */
	protected String currentPage;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops here if the base class already finished the activity.
		if (isFinishing()) {
			return;
		}
		initTitle();
		setImmerseStyle(true, true);
		// Starts on the color panel label so onBackBtnClick never sees null before the first tab
		// change.
		currentPage = getString(R.string.lede_tab_colorpanel);
		setTitleBackgroudColor(getResources().getColor(R.color.transparent));

		setTabItemBackgroundColor(getResources().getColor(
				R.color.foreground_light));
	}

	@Override
	protected boolean initOrRefreshData() {
		boolean result = initDevInfo();
		packageSettingPageBundle(extra);
		return result;
	}

	@Override
	protected void getExtraData() {
		super.getExtraData();
		// Missing keys default to 0; remote id and group id both 0 means a single light.
		handle = extra.getInt("handle", 0);
		rmtId = extra.getInt("remote_control_id", 0);
		groupId = extra.getInt("group_id", 0);
		pageType = extra.getInt("light_page_stytle", 0);
		// Writes the display flags back into extra, so anything later reading this bundle sees no
		// title and immerse mode.
		extra.putBoolean("ShowTitle", false);
		extra.putInt("handle", handle);
		extra.putBoolean("immerse", true);

	}

	private boolean isSingleLight() {
		return groupId == 0 && rmtId == 0;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected Class[] getChildPages() {
		// The page, icon and label arrays are matched by index, so these three methods must keep
		// the same order and length.
		if (isSingleLight()) {
			Class[] pages = new Class[] { getControlPage(),// 首页
					getPicturePage(),// 图片
					getScencePage(), getDevicesSettingsPage() };

			return pages;
		} else {

			Class[] pages = new Class[] { getControlPage(),// 首页
					getPicturePage(),// 图片
					getScencePage()
			};
			return pages;
		}
	}

	@Override
	protected int[] getChildPageIcons() {
		if (isSingleLight()) {
			int[] icons = new int[] { R.drawable.lede_tab_panel_focus,
					R.drawable.lede_tab_picture_focus,
					R.drawable.lede_tab_scene_focus,
					R.drawable.rf_ds_tab_set_white };

			return icons;
		} else {
			int[] icons = new int[] { R.drawable.lede_tab_panel_focus,
					R.drawable.lede_tab_picture_focus,
					R.drawable.lede_tab_scene_focus };

			return icons;
		}

	}

	@Override
	protected int[] getChildPageDesc() {

		if (isSingleLight()) {
			int[] desc = new int[] { R.string.lede_tab_colorpanel,
					R.string.lede_tab_picture, R.string.tab_scene,
					R.string.tab_settings };

			return desc;
		} else {
			int[] desc = new int[] { R.string.lede_tab_colorpanel,
					R.string.lede_tab_picture, R.string.tab_scene };

			return desc;
		}
	}

	/**
	 * Falls back to the generic group label when dev is null, the group is not found, or its name
	 * is null.
	 */
	public static String getRFGWGroupName(Context context, byte group_id,
			DevInfo dev) {
		String name = null;
		if (dev != null) {
			RFDevGroupInfo rfgroup = RFDevGwInfo.getRFGroupInfoByDev(dev,
					group_id);
			if (rfgroup != null && rfgroup.name != null) {
				name = rfgroup.name;
			}
		}
		if (name == null) {
			name = context.getString(R.string.group_type_led);
		}

		return name;

	}

	public static String getRFLightName(Context context, Slave dev) {
		String name = null;
		WuDev autoClass = ShareData.getDevTypeCallback().getDevTypeClass(
				RFLightDev.class);
		if (autoClass == null) {
			return context.getString(R.string.rf_light_dev);
		}
		if (dev != null
				&& autoClass.isMyDev(dev.dev_type,
						dev.ext_type)) {
			String devname = dev.getObjName();
			String snlast4 = MyUtils.FormatSn(dev.sn);
			// A name that differs from the formatted serial counts as user-set and is returned as
			// is; otherwise a type label plus the last four serial digits in brackets is built,
			// using the switch label when lamp_type is 5.
			if (!snlast4.equals(devname)) {
				name = dev.getObjName();
				return name;
			} else {
				RFLightState status = RFLightState.getRFLightStateBySlave(dev);
				if (status != null) {
					String sn_tag = "["
							+ MyUtils.formatSnLast4Show(dev.sn) + "]";
					if (status.lamp_type == 5) {
						sn_tag = context.getString(R.string.rf_light_sw_dev)
								+ sn_tag;
					} else {
						sn_tag = context.getString(R.string.rf_light_dev)
								+ sn_tag;

					}
					return sn_tag;
				} else {
					return context.getString(R.string.rf_light_dev);
				}
			}

		} else {
			return context.getString(R.string.rf_light_dev);
		}

	}

	/**
	 * Adds the slave's handle, serial, name and type only when initDevInfo resolved a slave.
	 */
	protected void packageSettingPageBundle(Bundle bundle) {
		if (slave != null) {
			bundle.putInt("slave_handle", slave.handle);
			bundle.putLong("slave_sn", slave.sn);
			bundle.putString("slave_name", WuDev.getWuDevName(slave));
			bundle.putInt("slave_type", slave.dev_type);
			bundle.putBoolean("isAirPlug", false);
			bundle.putBoolean("is_rf_slave", true);
			bundle.putBoolean("ShowTitle", false);
		}
	}
	
	@Override
	protected void refreshTitle() {

	}

	public void initTitle() {
		String text = "";
		// A single light shows the slave name, a group shows its group name, and a remote alone
		// shows the "title" extra; any null result becomes an empty string.
		if (rmtId == 0 && groupId == 0) {
			if (slave != null) {
				text = slave.getObjName();
			}

		} else {
			if (groupId != 0 && devInfo != null) {
				// The byte cast wraps ids above 127, so 200 is looked up as -56.
				RFDevGroupInfo info = RFDevGwInfo.getRFGroupInfoByDev(devInfo,
						(byte) groupId);
				if (info != null) {
					text = info.name;
				}
			} else {
				text = extra.getString("title");
			}
			if(text == null){
				text = "";
			}
			
		}
		setTitle(text);

	}

	/**
	 * Only the single light path looks anything up; groups and remotes return true without
	 * touching devInfo or lampInfo.
	 */
	protected boolean initDevInfo() {
		boolean result = false;
		if (rmtId == 0 && groupId == 0) {

			Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
			if (obj != null) {
				devInfo = obj.dev_info;
				if (obj instanceof Slave) {
					slave = (Slave) obj;
					if (slave.rfdev != null){
						lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
					}
				}
			}
			// lampInfo stays null when the handle is not found, the object is not a Slave, or it
			// has no rfdev; the activity then closes with an offline toast and the method returns
			// false.
			if (lampInfo == null) {
				AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
				Log.Activity.e("RF light status info is null!!");
				finish();
			}
			if (lampInfo != null) {
				result = true;
			}

			return result;
		} else {
			return true;
		}

	}

	@Override
	public void onClickImageMore() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// Records each serial the first time, then restores the menu; later calls for the same
		// serial do nothing.
		if (dev != null && dev.isUpgradeRead()) {
			if (!DevUpgradeRunCheck.getInstance()
					.findCheckedDev(dev.sn)) {
				DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
				restoreMoreMenu();
			}
		}
	}

	@Override
	protected void onBackBtnClick() {
		// Back from any other tab jumps to tab 0, the color panel; only from the color panel does
		// it leave through the base class.
		if (!currentPage.equals(getString(R.string.lede_tab_colorpanel))) {
			tabHost.setCurrentTab(0);
		} else {
			super.onBackBtnClick();
		}

	}

	protected Class<?> getControlPage() {
		Class<?> page = RFLightControlActivity.class;

		// Every other pageType uses the standard control page.
		if (pageType == 33) {
			page = RFLightSingleCModeActivity.class;
		}
		return page;
	}

	protected Class<?> getPicturePage() {
		return RFLightPictureColorPickActivity.class;
	}

	protected Class<?> getScencePage() {
		return RFLightScenceActivity.class;
	}

	protected Class<?> getDevicesSettingsPage() {
		return DevInfoActivity.class;
	}


	@Override
	protected void tabChanged(String id, int index) {
		super.tabChanged(id, index);
		this.currentPage = id;
		// Only the picture tab turns this on, so the add button shows there alone.
		boolean isVisibele = false;
		if (getString(R.string.lede_tab_colorpanel).equals(currentPage)) {
			setTitleBackgroudColor(Color.TRANSPARENT);
			setTitleValueColor(RF_CONTRL_PAGE);
		} else if (getString(R.string.lede_tab_picture).equals(currentPage)) {
			setTitleBackgrouDrawable(getResources().getDrawable(
					R.drawable.lede_picture_page_title_bg));
			setTitleValueColor(RF_PAGE);
			isVisibele = true;
		} else if (getString(R.string.tab_scene).equals(currentPage)) {
			setTitleBackgroudColor(Color.TRANSPARENT);
			setTitleValueColor(RF_SCENE_PAGE);

		} else {
			// The settings tab and any unmatched label get a blue title and keep the current title
			// text color.
			setTitleBackgroudColor(getResources().getColor(R.color.main_blue));
		}
		if (getString(R.string.lede_tab_colorpanel).equals(currentPage)) {
			setTabItemBackgroundColor(getResources().getColor(
					R.color.foreground_light));
		} else {
			setTabItemBackgroundColor(getResources().getColor(
					R.color.background));
		}
		setBackButtonVisibility(true);
		setAddBtnVisible(isVisibele);
	}

	@Override
	protected ColorStateList getColorStateList() {
		return getResources().getColorStateList(
				R.color.color_state_white_or_alpha);
	}

	private static final int RF_PAGE = 1;
	private static final int RF_CONTRL_PAGE = 0;
	private static final int RF_SCENE_PAGE = 2;

	private void setAddBtnVisible(boolean isVisibele) {
		if (isVisibele) {
			// Clears the title buttons first so repeated tab changes never stack add buttons.
			cleranTitleButton();
			addTitleButton(R.drawable.com_title_add, this);

		} else {
			cleranTitleButton();
		}
	}

	@Override
	public void onClick(View arg0) {
		// Clicks on any tab other than the picture tab are ignored.
		if (getString(R.string.lede_tab_picture).equals(currentPage)) {
			pictureAddBtnClick();
		}
	}

	private void pictureAddBtnClick() {
		Activity temp = getCurrentActivity();
		// Does nothing if the shown child is not the picture page.
		if (temp instanceof RFLightPictureColorPickActivity) {
			RFLightPictureColorPickActivity picture = (RFLightPictureColorPickActivity) temp;
			picture.showPickPictureDialog();

		}

	}

	private void setTitleValueColor(int index) {
		// Only pageType 33 recolors the title: the control page gets black text and icons, and the
		// scene and picture pages get white.
		if (pageType != 33) {
			return;
		}
		int color = Color.WHITE;
		switch (index) {
		case RF_SCENE_PAGE:
			break;
		case RF_CONTRL_PAGE:
			color = getResources().getColor(R.color.black);
			break;
		case RF_PAGE:
			break;
		}
		setTitleTxtColor(color);
		setBackBtnColorFilter(color);
		setMoreMenuBtnColorFilter(color);
	}

	/**
	 * Finds the running instance through ActivityManagement and does nothing if none is
	 * registered.
	 */
	public static void setLigthTabTitle(String name) {
		RFLightTabActivity instance = (RFLightTabActivity) ActivityManagement
				.getInstance()
				.getActivityByClassName(RFLightTabActivity.class);
		if (instance != null) {
			instance.setTitle(name);

		}
	}

}
