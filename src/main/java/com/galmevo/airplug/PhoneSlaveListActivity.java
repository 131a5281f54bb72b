/*
 * Lists the devices of the account behind a handle in one swipe list and sends each row action to
 * a dialog, a CLib call or another page. showAllDevs reads the account into devs and childData,
 * which ExpandAdapter and ChildViewHolder read when building rows. onResume and CallbackHandler
 * call showAllDevs again to refresh the list. Row taps go through onClickDev, and menus go through
 * onLongClickDev or onClickEditImg, which match the chosen tag against localized strings. App
 * updates bind UpdateService and pass newVer to its binder, while device firmware downloads report
 * to the static showUpgradeHandler, which is set only between onCreate and onDestroy.
 */
package com.galmevo.airplug;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SoftNewestVersionInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuKongRcPanelDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Device list of a phone-user account (opened through BridgeActivity after a phone login): the
 * account's devices in one swipe list, with add, rename, password, delete, reboot and upgrade
 * actions.
 */
public class PhoneSlaveListActivity extends BaseActivity {

	/**
	 * Assigned in onCreate and set to null in onDestroy. The menu and the upgrade prompt give it
	 * to each device's upInfo as the download callback, so it must be set before either runs.
	 */
	public static ShowUpgradeHandler showUpgradeHandler;

	/**
	 * Account handle taken from the launching intent's "handle" extra. It stays 0 when the intent
	 * has no extras, and the user lookup, the add pages and the config pages all use it.
	 */
	int handle;
	SwipeListView exList_Eqlist;
	ExpandAdapter adapter;
	/**
	 * Snapshot of the account's devices from the last showAllDevs, null entries included. It
	 * starts as an empty array rather than null because the upgrade prompt loops over it.
	 */
	DevInfo[] devs = new DevInfo[0];
	/**
	 * Groups the adapter shows: either empty, when the account has no non-null device, or exactly
	 * one list. A group with no rows is never added.
	 */
	List<List<DevInfo>> childData = new ArrayList<List<DevInfo>>();
	/**
	 * Two sound helpers, one loaded with the air-plug pool and one with the eplug pool, both set
	 * from the same sound and vibrate settings.
	 */
	SoundUtls soundUtls;
	SoundUtls eplugSoundUtls;
	/**
	 * Set only in onServiceConnected, so it stays null until the update service binds; the update
	 * button checks it before use.
	 */
	UpdateService.DownloadBinder binder;
	/**
	 * Newest app version as text. It must be assigned before bindService, because
	 * onServiceConnected passes it to the binder.
	 */
	String newVer;
	/**
	 * True only when bindService reported success, so onDestroy unbinds only a connection that was
	 * actually made.
	 */
	private boolean isUpdateBound = false;

	/**
	 * Receives the UpdateService binder. A disconnect is ignored, and binder keeps its last value.
	 */
	private ServiceConnection updateConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (UpdateService.DownloadBinder) service;
			// Here newVer must already be set, since the binder receives it at bind time.
			binder.setVersion(newVer);
		}
	};

	/**
	 * exList_Eqlist is assigned only in initSubView, so initSubView must have run before the
	 * adapter is attached below. The app update check runs on every create.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
		}
		setContentView(R.layout.page_equipment_list);
		setTitle(getString(R.string.v3_list_back_title));
		addTitleButton(R.drawable.list_add_btn, new View.OnClickListener() {
			public void onClick(View v) {
				// is_net_ok is an inherited flag. With no network only a toast is shown and the
				// add menu does not open.
				if (is_net_ok) {
					addDev();
				} else {
					AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.sys_net_err));
				}
			}
		});

		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		eplugSoundUtls = new SoundUtls();
		eplugSoundUtls.initEplugSoundPool(this);
		eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());

		// The adapter reads childData directly, so later refreshes only need to change childData
		// and call notifyDataSetChanged.
		adapter = new ExpandAdapter(this);
		exList_Eqlist.setAdapter(adapter);
		// Returning true consumes group clicks, so the groups never collapse or expand on a tap.
		exList_Eqlist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		// Published before any row is drawn, because the long-press menu and the upgrade prompt
		// hand this handler to device downloads.
		showUpgradeHandler = new ShowUpgradeHandler();
		checkAppUpdate();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		exList_Eqlist = (SwipeListView) findViewById(R.id.ExpandableListView_page_equipment_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showAllDevs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unbindService throws IllegalArgumentException for a connection that was never bound,
		// hence the flag.
		if (isUpdateBound) {
			unbindService(updateConn);
		}
		// The handler is an inner class that holds this activity, so the static reference to it is
		// cleared once the activity is destroyed.
		showUpgradeHandler = null;
	}

	/**
	 * Reads the account's devices again and shows them as one group.
	 */
	final void showAllDevs() {
		// UserLookup may return null, or a user with no device array. Both cases become an empty
		// array, which the adapter shows as the single empty row.
		UserInfo user = CLib.UserLookup(handle);
		devs = (user != null && user.dev != null) ? user.dev : new DevInfo[0];
		childData.clear();
		List<DevInfo> list = new ArrayList<DevInfo>();
		// Null entries are left out of the rows but stay in devs.
		for (DevInfo dev : devs) {
			if (dev != null) {
				list.add(dev);
			}
		}
		// Example: devs {A, null, B} gives one group [A, B], while devs {null} or {} leaves
		// childData empty.
		if (!list.isEmpty()) {
			childData.add(list);
		}
		// notifyDataSetChanged runs before expandGroup so the list knows the new group count. Each
		// group is expanded here because group clicks are consumed, so the user cannot expand a
		// group by tapping it.
		adapter.notifyDataSetChanged();
		for (int i = 0; i < childData.size(); i++) {
			exList_Eqlist.expandGroup(i);
		}
	}

	/**
	 * Add-device menu: the first option opens smart config for a new device, and the second adds
	 * an already plugged-in one.
	 */
	final void addDev() {
		StripDialog dialog = new StripDialog(this);
		dialog.setItems(new String[] { getString(R.string.add_new_air), getString(R.string.add_pluged_air) });
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			public void onItemClick(StripDialog dialog, String tag, int which) {
				// The tag is compared with the same strings passed to setItems, and the index
				// which is not used.
				if (tag.equals(getString(R.string.add_new_air))) {
					dialog.dismiss();
					// The smart config page gets the account handle, so the new device is added to
					// this account.
					UIHelper.showSmartConfigPage(PhoneSlaveListActivity.this, handle);
				} else if (tag.equals(getString(R.string.add_pluged_air))) {
					dialog.dismiss();
					Intent intent = new Intent(PhoneSlaveListActivity.this, PhoneAddDeviceActivity.class);
					Bundle bundle = new Bundle();
					// "isAddAir" tells PhoneAddDeviceActivity that this add comes from this path.
					bundle.putBoolean("isAddAir", true);
					bundle.putInt("handle", handle);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Row tap: online devices open their control page (an unbound login first offers to unbind
	 * the phone), a wrong password asks for the password again, an offline plug (sub type 3)
	 * offers quick configuration, anything else shows the device state.
	 */
	final void onClickDev(final DevInfo dev) {
		if (dev == null) {
			return;
		}
		// A device whose type has no class is reported as unknown before any other check, even
		// when it is online.
		if (ShareData.getDevTypeCallback().getDevTypeClass(dev) == null) {
			AlertToast.showAlert(getBaseContext(), getString(R.string.unkown_type_state));
		} else if (dev.is_online) {
			if (dev.login_type == DevInfo.LT_UNBIND) {
				new CustomDialog(this).setTitle(getString(R.string.common_prompt))
						.setMessage(getString(R.string.bind_phone_authority_tip))
						.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
							public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
								Intent intent = new Intent(PhoneSlaveListActivity.this, BindPhoneApplytActivity.class);
								intent.putExtra("handle", dev.handle);
								intent.putExtra("login_type", DevInfo.LT_UNBIND);
								intent.putExtra("is_login", true);
								intent.putExtra("is_phone", true);
								// The dialog is not dismissed here.
								startActivity(intent);
							}
						})
						.setNegativeButton(getString(R.string.common_cancle), new CustomDialogInterface.OnClickListener() {
							public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
								dialog.dismiss();
							}
						}).show();
				return;
			}
			// The control page is chosen by sub_type and ext_type and gets the device handle, not
			// the account handle.
			Bundle bd = new Bundle();
			bd.putInt("handle", dev.handle);
			ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, this, bd);
		} else if (dev.last_err == 3) {
			changePwd(dev);
		} else if (dev.sub_type == 3) {
			askQuikConfig(dev, R.string.quik_configer);
		} else {
			AlertToast.showAlert(getBaseContext(), ShareData.getDevTypeCallback().getDevDescText(getBaseContext(), dev));
		}
	}

	/**
	 * Offers quick configuration of the device under the given title.
	 */
	private void askQuikConfig(final DevInfo dev, int title) {
		// The title depends on the caller: quik_configer after a row tap, quik_add_suc after a
		// device is added. OK opens the config page and then dismisses the dialog.
		new CustomDialog(this).setTitle(getString(title))
				.setMessage(getString(R.string.quik_add_config_tip))
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
					public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
						showQuikConfig(dev);
						dialog.dismiss();
					}
				})
				.setNegativeButton(getString(R.string.common_cancle), new CustomDialogInterface.OnClickListener() {
					public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Opens quick configuration for the device, identified by its serial under "dev_sn".
	 */
	private void showQuikConfig(DevInfo dev) {
		Intent intent = new Intent(this, QuikConfigerOne.class);
		Bundle bundle = new Bundle();
		// Only the serial is passed; the config page gets no device or account handle.
		bundle.putLong("dev_sn", dev.sn);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Device menu. Menu tags are matched against localized strings, so each tag must equal the
	 * exact resource text used when the dialog was built.
	 */
	final void onLongClickDev(final DevInfo dev) {
		// Items and icons are built in the same order so each icon sits beside its item.
		List<String> items = new ArrayList<String>();
		List<Integer> icons = new ArrayList<Integer>();
		items.add(getString(R.string.v3_list_long_rename2));
		icons.add(R.drawable.air_plug_phone_set_name);
		// Offline devices get rename and delete, plus quick configuration when sub_type is 3.
		// Online devices also get password and, when ready, upgrade.
		if (dev.is_online) {
			items.add(getString(R.string.dev_change_pwd));
			icons.add(R.drawable.air_plug_phone_set_pwd);
			if (dev.isUpgradeRead()) {
				items.add(getString(ShareData.getDevTypeCallback().getUpgradeTip(dev.sub_type, dev.ext_type)));
				icons.add(R.drawable.v3_dev_upgrate);
			}
			// Example: an online sub_type 55 device whose selected slave has video records gets
			// rename, password, watch video, reboot and delete, with upgrade between password and
			// watch video when isUpgradeRead is true.
			if (dev.sub_type == 55 || dev.sub_type == 3) {
				// The length check keeps idx_slave inside objs before the element is cast to
				// Slave.
				if (dev.num_slave > 0 && dev.objs != null && dev.objs.length > dev.idx_slave
						&& ((Slave) dev.objs[dev.idx_slave]).has_video_record) {
					items.add(getString(R.string.watch_video));
					icons.add(R.drawable.watch_video);
				}
				items.add(getString(R.string.dev_reroot));
				icons.add(R.drawable.menu_reboot);
			}
		} else if (dev.sub_type == 3) {
			items.add(getString(R.string.quik_configer));
			icons.add(R.drawable.list_add_btn);
		}
		items.add(getString(R.string.common_del_dev));
		icons.add(R.drawable.air_plug_list_del_dev);
		// setIconItems takes a primitive int array, so the boxed list is copied index by index.
		int[] iconIds = new int[icons.size()];
		for (int i = 0; i < iconIds.length; i++) {
			iconIds[i] = icons.get(i);
		}

		int color = getResources().getColor(R.color.dialog_text_grayer);
		CustomSlidDialog dialog = new CustomSlidDialog(this);
		// The title is the formatted serial, not the nickname.
		dialog.setTitle(MyUtils.formatSnShow(dev.sn));
		dialog.setTitleTextColor(color);
		dialog.setItemTextColor(color);
		dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setIconItems(items.toArray(new String[items.size()]), iconIds, new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {
			public void onItemClick(CustomSlidDialog dialog, String tag, int which) {
				// Delete is sent straight to CLib, with no confirmation dialog.
				if (tag.equals(getString(R.string.common_del_dev))) {
					CLib.ClUserDelDev(dev.handle);
				} else if (tag.equals(getString(R.string.quik_configer))) {
					showQuikConfig(dev);
				} else if (tag.equals(getString(R.string.v3_list_long_rename2))) {
					modName(dev);
				} else if (tag.equals(getString(ShareData.getDevTypeCallback().getUpgradeTip(dev.sub_type, dev.ext_type)))) {
					// Download results go to the static handler. A message with what -1 shows a
					// failure toast and reloads the list.
					dev.upInfo.setDownLoadCallbackHandler(showUpgradeHandler);
					dev.upInfo.download();
				} else if (tag.equals(getString(R.string.dev_reroot))) {
					showRebootDialog(dev);
				} else if (tag.equals(getString(R.string.watch_video))) {
					showVideo(dev);
				} else if (tag.equals(getString(R.string.dev_change_pwd))) {
					changePwdActivity(dev);
				}
				// Reached for every tag, so the dialog always closes after a selection.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Only the slave at idx_slave is passed on. With no slaves the video page opens without a
	 * handle extra.
	 */
	private void showVideo(DevInfo dev) {
		Intent intent = new Intent(this, VideoTFActivity.class);
		if (dev.objs != null && dev.num_slave > 0) {
			Slave slave = (Slave) dev.objs[dev.idx_slave];
			if (slave != null)
				intent.putExtra("handle", slave.handle);
		}
		startActivity(intent);
	}

	/**
	 * Strip menu of the edit action in a swiped row.
	 */
	final void onClickEditImg(final DevInfo dev) {
		StripDialog dialog = new StripDialog(this);
		dialog.setStripTitle(MyUtils.formatSnShow(dev.sn));
		// The menu depends on the device's type class, and the tag matching below follows the same
		// strings.
		WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		// A WuKongRcPanelDev class selects the pairing menu. Any other class, or null, selects
		// rename, password and delete.
		if (devClass instanceof WuKongRcPanelDev) {
			dialog.setItems(new String[] { getString(R.string.v3_list_long_rename2),
					getString(R.string.airplug_rc_match_stb), getString(R.string.airplug_rc_match_tv) });
		} else {
			dialog.setItems(new String[] { getString(R.string.v3_list_long_rename2),
					getString(R.string.v3_list_long_changpwd), getString(R.string.v3_list_long_del_dev) });
		}
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String tag, int which) {
				// The dialog is dismissed first, so every branch runs with it already closed,
				// including a tag that matches nothing.
				dialog.dismiss();
				if (tag.equals(getString(R.string.v3_list_long_rename2))) {
					modName(dev);
				} else if (tag.equals(getString(R.string.v3_list_long_changpwd))) {
					changePwdActivity(dev);
				} else if (tag.equals(getString(R.string.v3_list_long_del_dev))) {
					// The row swipe is cancelled before deleting, so no swiped row is left over a
					// device that is gone.
					exList_Eqlist.cancelSwipe();
					int res = CLib.ClUserDelDev(dev.handle);
					// A non-zero result from the delete call is reported as a failure.
					if (res != 0)
						AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.phone_delete_device_fail));
				} else if (tag.equals(getString(R.string.dev_reroot))) {
					showRebootDialog(dev);
				} else if (tag.equals(getString(R.string.watch_video))) { // 视频查看
					showVideo(dev);
				} else if (tag.equals(getString(R.string.airplug_rc_match_stb))) { // 遥控器配对机顶盒
					// Byte 2 selects the set-top-box pairing page and byte 1 the TV page, each
					// with that device's d_id.
					UIHelper.showRcMatchPage(PhoneSlaveListActivity.this, (byte) 2, dev.airPlug.priv_rc.stb_info.d_id, dev.handle);
				} else if (tag.equals(getString(R.string.airplug_rc_match_tv))) { // 遥控器配对电视
					UIHelper.showRcMatchPage(PhoneSlaveListActivity.this, (byte) 1, dev.airPlug.priv_rc.tv_info.d_id, dev.handle);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Reboots the device itself or, for a camera type with slaves, the slave at idx_slave; a null
	 * slave falls back to the device handle. The dialog title is always the device's own serial.
	 */
	final void showRebootDialog(DevInfo dev) {
		int dev_handle = dev.handle;
		// 摄像头重启从设备
		if (ShareData.getDevTypeCallback().getDevTypeClass(dev) instanceof CameraDev && dev.objs != null && dev.num_slave > 0) {
			Slave slave = (Slave) dev.objs[dev.idx_slave];
			if (slave != null) {
				dev_handle = slave.handle;
			}
		}
		CustomSlidDialog.msgDevRebootDialog(this, dev_handle, MyUtils.formatSnShow(dev.sn)).show();
	}

	/**
	 * Shows an input dialog in the list's gray-on-white style: hint, title, the OK action, then
	 * cancel (the buttons are set in that order for the divider).
	 */
	private void showEditDialog(final CustomSlidDialog dialog, int hint, int title, View.OnClickListener ok) {
		int color = getResources().getColor(R.color.dialog_text_gray);
		dialog.setEditHintText(getString(hint));
		dialog.setTitleTextColor(color);
		dialog.setButtonTextColor(color);
		dialog.setEditTextColor(color);
		dialog.initEditInputType();
		dialog.setCancelable(true);
		dialog.setTitle(getString(title));
		dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
		// The OK listener decides when to dismiss, so a rejected input keeps the dialog open.
		dialog.setPositiveButton(getString(R.string.common_ok), ok);
		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Rename dialog. The typed text is sent as typed without trimming, so a name made only of
	 * spaces passes the empty check.
	 */
	final void modName(final DevInfo dev_air_plug) {
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		showEditDialog(dialog, R.string.sys_settings_nickname_desp, R.string.slave_input_name, new View.OnClickListener() {
			/**
			 * Rejects an empty name and keeps the dialog open.
			 */
			@Override
			public void onClick(View v) {
				String name = dialog.getTypeString();
				if (name != null && name.length() > 0) {
					// Devices with sub_type 152 and ext_type 1 are renamed through the
					// remote-control call, and all others through the nickname call.
					if (dev_air_plug.sub_type == 152 && dev_air_plug.ext_type == 1) {
						CLib.ClRcChangeName(dev_air_plug.handle, name);
					} else
						CLib.ClUserModifyNickname(dev_air_plug.handle, name);
					dialog.dismiss();
				} else
					AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.slave_input_name));
			}
		});
	}

	/**
	 * Asks again for the password of a device whose login failed with a wrong password.
	 */
	final void changePwd(final DevInfo dev_air_plug) {
		// Built by the same helper as rename, with the password hint and title.
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		showEditDialog(dialog, R.string.v3_list_input_pwd, R.string.v3_list_input_pwd_titile, new View.OnClickListener() {
			/**
			 * An empty password is rejected and the dialog stays open for another try.
			 */
			@Override
			public void onClick(View v) {
				String pwd = dialog.getTypeString();
				if (pwd != null && pwd.length() > 0) {
					// The final argument 1 is passed as given with the new password.
					CLib.ClUserModifyLogin(dev_air_plug.handle, pwd, 1);
					dialog.dismiss();
				} else
					AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.v3_list_input_pwd));
			}
		});
	}

	/**
	 * Opens the password page with "dev_pwd" true and the device handle. A null or offline device
	 * only gets the offline toast.
	 */
	final void changePwdActivity(DevInfo dev) {
		if (dev == null || !dev.is_online) {
			AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}
		Intent intent = new Intent(this, PhoneChangePwdActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", dev.handle);
		bundle.putBoolean("dev_pwd", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Offers a newer app version once the update service is bound; a version the user asked not
	 * to be reminded of is skipped.
	 */
	private void checkAppUpdate() {
		final SoftNewestVersionInfo newestVersionInfo = CLib.ClUpdateGetNewestVersion();
		// Returns early when no version is known, when the local version is not lower, or when the
		// stored no_remind text equals this version. Example: local 40, newest 41 and no_remind
		// "41" gives no prompt, while no_remind "40" still prompts.
		if (newestVersionInfo == null || ConfigUtils.getLocalVersion() >= newestVersionInfo.android_newest_version
				|| ihomePref.getString("no_remind", "").equals("" + newestVersionInfo.android_newest_version)) {
			return;
		}
		newVer = "" + newestVersionInfo.android_newest_version;
		Intent intent = new Intent(this, UpdateService.class);
		// Both bound and started; a started service keeps running after unbind. Only the bind
		// result is kept.
		isUpdateBound = bindService(intent, updateConn, Context.BIND_AUTO_CREATE);
		startService(intent);

		// The dialog is shown at once, possibly before the service connects.
		View view = getLayout(R.layout.update_dialog);
		TextView title = (TextView) view.findViewById(R.id.update_dialog_title);
		final CheckBox box = (CheckBox) view.findViewById(R.id.update_dialog_checkBox);
		// The version text replaces the first literal %s in the resource string.
		title.setText(getString(R.string.lowerversion).replace("%s", newVer));
		box.setVisibility(View.VISIBLE);
		new CustomDialog(this).setTitle(getString(R.string.update)).setCancelable(false).setView(view)
				.setPositiveButton(getString(R.string.update_now), new CustomDialogInterface.OnClickListener() {
					public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
						// Both buttons save the "don't remind" choice as the version text, which
						// the early-return check above compares with.
						if (box.isChecked()) {
							ihomePref.edit().putString("no_remind", "" + newestVersionInfo.android_newest_version).commit();
						}
						// The service must already be bound, because binder is only set in
						// onServiceConnected.
						if (binder != null) {
							binder.start();
						}
						// Without a bound binder the dialog still closes, but no download starts.
						dialog.dismiss();
					}
				})
				.setNegativeButton(getString(R.string.remind_later), new CustomDialogInterface.OnClickListener() {
					public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
						if (box.isChecked()) {
							ihomePref.edit().putString("no_remind", "" + newestVersionInfo.android_newest_version).commit();
						}
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Upgrade prompt for the devices that have a firmware ready.
	 */
	private void showUpgradeAlertDialog() {
		final CustomSlidDialog clDialog = CustomSlidDialog.msgDefualtDialog(this);
		View view = getLayout(R.layout.pop_tips_upgrade_alert);
		clDialog.setTitle(getString(R.string.smart_config_mode_change));
		clDialog.setContentView(view);
		view.findViewById(R.id.btn_upgrade_alert_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clDialog.dismiss();
				// Walks devs, the snapshot from the last showAllDevs, so it covers the same
				// devices the list showed.
				for (int i = 0; i < devs.length; i++) {
					DevInfo dev = devs[i];
					// Null entries and devices with no upgrade info are skipped, as are offline
					// or not-ready devices.
					if (dev == null || dev.upInfo == null)
						continue;
					if (!dev.is_online || !dev.isUpgradeRead())
						continue;
					// Each download reports to the static handler, so a failure reloads this list.
					dev.upInfo.setDownLoadCallbackHandler(showUpgradeHandler);
					dev.upInfo.download();
				}
			}
		});
		// Both "wait" and "don't show again" open the upgrade guide; only "don't show again"
		// changes a setting.
		view.findViewById(R.id.btn_upgrade_alert_wait).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clDialog.dismiss();
				UIHelper.showUpgradeGuideDialog(PhoneSlaveListActivity.this);
			}
		});
		view.findViewById(R.id.btn_upgrade_alert_noshow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clDialog.dismiss();
				// Turns off the update alert setting before showing the upgrade guide, so the
				// alert is not raised again.
				ConfigUtils.setUpdateAlert(false);
				UIHelper.showUpgradeGuideDialog(PhoneSlaveListActivity.this);
			}
		});
		clDialog.show();
	}

	/**
	 * The base class handles the event first. The codes grouped below only refresh the list from
	 * the native data.
	 */
	@Override
	public void CallbackHandler(int event, final int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
		case 39:
			showAllDevs();
			break;
		case 26: // 添加设备成功
			showAllDevs();
			// Runs after a device is added, and prompts for quick configuration only when the
			// device is still offline with sub_type 3.
			exList_Eqlist.postDelayed(new Runnable() {
				@Override
				public void run() {
					final DevInfo dev = CLib.DevLookup(obj_handle);
					// The device is fetched again by handle because it may have been removed or
					// come online since it was added.
					if (dev == null || dev.sub_type != 3 || dev.is_online)
						return;
					askQuikConfig(dev, R.string.quik_add_suc);
				}
			}, 3000);
			break;
		default:
			break;
		}
	}

	/**
	 * What 1 shows the upgrade prompt while this list is in front; -1 reports a failed upgrade.
	 */
	public class ShowUpgradeHandler extends Handler {
		/**
		 * Bound to the main looper, so messages sent from download threads are handled on the UI
		 * thread, where dialogs and toasts work.
		 */
		public ShowUpgradeHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// If another activity is in front, the message is dropped, not retried.
				if (ActivityManagement.getInstance().currentActivity() == PhoneSlaveListActivity.this) {
					showUpgradeAlertDialog();
				}
			} else if (msg.what == -1) {
				AlertToast.showAlert(PhoneSlaveListActivity.this, getString(R.string.htchp_firmware_update_fail));
				showAllDevs();
			}
		}
	}

	/**
	 * One group of the account's devices; an empty account shows one row that opens the device
	 * configuration.
	 */
	public class ExpandAdapter extends BaseExpandableListAdapter {
		/**
		 * The owning activity, passed to each ChildViewHolder so rows can call back into it.
		 */
		final PhoneSlaveListActivity activity;
		/**
		 * Set once and never reset in this adapter. Since the adapter is created once in onCreate,
		 * at most one upgrade prompt is started per activity instance.
		 */
		private boolean isUpgradeNotified = false;

		ExpandAdapter(PhoneSlaveListActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getGroupCount() {
			// Always at least one group, so the empty row that opens configuration can show;
			// getGroup returns null in that case.
			return childData.isEmpty() ? 1 : childData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// With no data the single group has no children, so getChild is never asked for a
			// missing row.
			return childData.isEmpty() ? 0 : childData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return childData.isEmpty() ? null : childData.get(groupPosition);
		}

		@Override
		public DevInfo getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, so they shift when devices are added or removed.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A new list_empty view is built on every call and convertView is ignored. When
			// devices exist, the view gets no click listener.
			View view = getLayout(R.layout.list_empty);
			if (childData.isEmpty()) {
				view.setOnClickListener(new ExpandAdapterConfigListener(this));
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Rows are reused: the holder is stored in the tag the first time and read back on
			// reuse, so setData must reset every view it changes.
			ChildViewHolder holder;
			if (convertView == null) {
				convertView = getLayout(R.layout.dev_list_item);
				holder = new ChildViewHolder(activity, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			DevInfo dev = getChild(groupPosition, childPosition);
			holder.setData(dev);
			// Listeners are replaced on every bind because a reused row now shows a different
			// position.
			holder.image.setOnClickListener(new ExpandAdapterClickListener(this, groupPosition, childPosition));
			// In wujia style setData gives this button the swipe listener instead, so none is set
			// here.
			if (!ConfigUtils.isWujia()) {
				holder.btn_long_click.setOnClickListener(new ExpandAdapterLongClickListener(this, groupPosition, childPosition));
			}
			// One upgrade prompt per list: posted from a background thread when the first ready
			// device is shown.
			if (!isUpgradeNotified && dev.is_online && dev.upInfo != null && dev.isUpgradeRead()
					&& ConfigUtils.getUpdateAlert()) {
				// The flag is set before the thread starts, so rows bound in the meantime do not
				// start a second thread.
				isUpgradeNotified = true;
				new Thread(new ExpandAdapterUpgradeRunnable(this)).start();
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Views of one device row; in the wujia style the row slides open to the actions its device
	 * type allows.
	 */
	public class ChildViewHolder {
		final PhoneSlaveListActivity activity;
		View bar;
		BaseButton image;
		TextView title;
		TextView desc;
		ImageButton btn_long_click;
		Button btn_long_click_area;
		/**
		 * Index 0 holds the views with suffix 3 and index 2 those with suffix 1, so the first
		 * action filled goes into the suffix-3 cell.
		 */
		RelativeLayout[] slideContainers = new RelativeLayout[3];
		ImageView[] slideImgs = new ImageView[3];
		TextView[] slideTexts = new TextView[3];

		ChildViewHolder(PhoneSlaveListActivity activity, View view) {
			this.activity = activity;
			bar = view.findViewById(R.id.rel_list_defualt);
			image = (BaseButton) view.findViewById(R.id.img_list_defualt);
			image.setStyle(BaseButton.IMG_ONLY); // the icon's view; the default text-only style has none
			title = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
			desc = (TextView) view.findViewById(R.id.txt_list_defualt_desp3);
			btn_long_click = (ImageButton) view.findViewById(R.id.ib_air_plug_list_item_lc);
			btn_long_click_area = (Button) view.findViewById(R.id.right_arrow_click_area);
			slideContainers[0] = (RelativeLayout) view.findViewById(R.id.slide_img3_container);
			slideContainers[1] = (RelativeLayout) view.findViewById(R.id.slide_img2_container);
			slideContainers[2] = (RelativeLayout) view.findViewById(R.id.slide_img1_container);
			slideImgs[0] = (ImageView) view.findViewById(R.id.slide_img3);
			slideImgs[1] = (ImageView) view.findViewById(R.id.slide_img2);
			slideImgs[2] = (ImageView) view.findViewById(R.id.slide_img1);
			slideTexts[0] = (TextView) view.findViewById(R.id.slide_text3);
			slideTexts[1] = (TextView) view.findViewById(R.id.slide_text2);
			slideTexts[2] = (TextView) view.findViewById(R.id.slide_text1);
		}

		void setData(final DevInfo dev) {
			// Shows the nickname, or the formatted serial when the nickname is null or empty.
			String name = (dev.nickname != null && dev.nickname.length() > 0) ? dev.nickname : MyUtils.formatSnShow(dev.sn);
			title.setText(name);
			desc.setText(ShareData.getDevTypeCallback().getDevDescTextAndColor(activity, dev));
			int icon = ShareData.getDevTypeCallback().getDevIcon(dev.sub_type, dev.ext_type);
			// An icon id of 0 means the type has none, and the image is left as it was.
			if (icon != 0) {
				image.setImageRid(icon);
			}
			// Row tap. It is ignored while a row is swiped open and blocked while the device is
			// upgrading.
			bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (activity.exList_Eqlist.isSwiped()) {
						return;
					}
					// A status of 1 or more counts as an upgrade in progress, and then the device
					// is not opened.
					if (dev.upInfo != null && dev.upInfo.getCurrentStatus() >= 1) {
						AlertToast.showAlert(activity.getBaseContext(), activity.getString(R.string.v3_is_upgrating));
						return;
					}
					activity.onClickDev(dev);
				}
			});
			if (ConfigUtils.isWujia()) {
				// Toggles the swipe: it closes an open swipe, or reveals the right-hand actions
				// otherwise.
				btn_long_click_area.setVisibility(View.VISIBLE);
				btn_long_click_area.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (activity.exList_Eqlist.isSwiped())
							activity.exList_Eqlist.cancelSwipe();
						else
							activity.exList_Eqlist.showRight();
					}
				});
				btn_long_click.setOnClickListener(new ExpandAdapterShowRightListener(adapter));
				setSlideActions(dev);
			} else {
				// Rows not in wujia style hide the tap area and all slide cells, since a reused
				// row may have shown them.
				btn_long_click_area.setVisibility(View.GONE);
				for (RelativeLayout container : slideContainers) {
					container.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Fills up to three slide cells from the action bits, highest bit first: 15 delete, 13
		 * password, 12 rename, 10 edit, 5 power, 0 upgrade.
		 */
		private void setSlideActions(DevInfo dev) {
			// Every cell is hidden first, so a reused row keeps no action from a previous device.
			for (RelativeLayout container : slideContainers) {
				container.setVisibility(View.GONE);
			}
			WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (devClass == null) {
				return;
			}
			// A null type class returns early above, leaving all three cells hidden.
			BitSet actions = devClass.getSlideActions(dev);
			int cell = 0;
			// Example: with bits 15, 12 and 0 set, cell 0 is delete, cell 1 rename and cell 2
			// upgrade. With bits 15, 13, 12 and 5 set, power is dropped because only three cells
			// exist.
			for (int i = 15; i >= 0 && cell < slideContainers.length; i--) {
				if (!actions.get(i)) {
					continue;
				}
				View.OnClickListener listener;
				int img;
				int text;
				switch (i) {
				case 15:
					listener = new ChildViewHolderDeleteListener(this, dev);
					img = R.drawable.air_plug_list_del_dev;
					text = R.string.common_del_dev;
					break;
				case 13:
					listener = new ChildViewHolderChangePwdListener(this, dev);
					img = R.drawable.air_plug_phone_set_pwd;
					text = R.string.dev_change_pwd;
					break;
				case 12:
					listener = new ChildViewHolderModNameListener(this, dev);
					img = R.drawable.air_plug_phone_set_name;
					text = R.string.v3_list_long_rename2;
					break;
				case 10:
					listener = new ChildViewHolderEditImgListener(this, dev);
					img = R.drawable.list_slide_edit;
					text = R.string.common_edit;
					break;
				case 5:
					listener = new ChildViewHolderPowerListener(this, dev);
					img = R.drawable.list_slide_power;
					text = R.string.timer_power;
					break;
				case 0:
					listener = new ChildViewHolderDownloadListener(this, dev);
					img = R.drawable.list_slide_upgrade;
					text = R.string.common_upgrade;
					break;
				// A set bit with no action here is skipped and takes no cell.
				default:
					continue;
				}
				slideContainers[cell].setVisibility(View.VISIBLE);
				slideContainers[cell].setOnClickListener(listener);
				slideImgs[cell].setImageResource(img);
				slideTexts[cell].setText(getString(text));
				// Advanced only after a cell is filled, so the cells fill with no gaps.
				cell++;
			}
		}
	}
}
