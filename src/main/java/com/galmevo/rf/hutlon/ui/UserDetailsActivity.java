/*
 * Shows one lock user's details (portrait, nickname, open/close-door reminder) and that user's
 * passwords, fingerprints and cards, and lets the user change them. Data is loaded from the slave
 * found by the "handle" extra: initData picks the user whose index equals the "index" extra plus
 * every entry whose pindex points at it, and initPassword sorts those entries into three lists by
 * the top bits of create_id. Changes go through cmdHandler.onHappened, which routes into sendCmd,
 * and the handler's refresh callback runs refreshUI to reload everything. Library events arriving
 * in CallbackHandler trigger refreshes and result toasts, and onActivityResult handles the icon,
 * album and crop pages.
 */
package com.galmevo.rf.hutlon.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.HtlUserMangeNameParam;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.galmevo.rf.hutlon.view.tools.UriTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserDetailsActivity extends BaseActivity {

	/**
	 * Maximum nickname length handed to EditTextWatcher in both name dialogs.
	 */
	private static final int MAX_USER_NAME = 12;

	/**
	 * True on API 19 and above; selects how onActivityResult turns an album Uri into a file path.
	 * It is also recomputed in onCreate.
	 */
	private static boolean isKitKat = Build.VERSION.SDK_INT >= 19 ? true : false;
	/**
	 * Request codes for the system-icon picker, the crop page and the album picker.
	 * onActivityResult tells the three apart only by these values, so they must stay distinct.
	 */
	public static int REQEUST_CODE_CHOOSE_ICON = 9527;
	public static int REQEUST_CODE_CHOOSE_PHOTO = 9528;
	public static int PHOTOZOOM = 9526;
	/**
	 * Command codes passed to cmdHandler.onHappened and dispatched in sendCmd.
	 */
	private static final int CMD_REMIND = 0;
	private static final int CMD_SET_NAME = 1;
	private static final int CMD_MODIFY_PORTRAIT = 2;

	TextView userNickName;
	private ImageView userIcon;
	private CheckBox doorNotify;
	private ListView lvPwd;
	private ListView lvFinger;
	private ListView lvCard;
	/**
	 * Slave found by handle in initData or CallbackHandler; its sn is used to load and upload the
	 * portrait.
	 */
	private Obj obj;

	/**
	 * Slave handle from the launching intent; 0 when the extra is absent.
	 */
	int handle = 0;
	private LinearLayout mLlPwdFooter = null;
	private LinearLayout mLlFingerFooter = null;
	private LinearLayout mLlCardFooter = null;

	private List<PassWordInfo> pwd = new ArrayList<PassWordInfo>();
	private List<PassWordInfo> finger = new ArrayList<PassWordInfo>();
	private List<PassWordInfo> card = new ArrayList<PassWordInfo>();

	private ArrayAdapter<PassWordInfo> mPwdAdaper = null;
	private ArrayAdapter<PassWordInfo> mFingerAdaper = null;
	private ArrayAdapter<PassWordInfo> mCardAdaper = null;
	/**
	 * Value sent with CMD_REMIND. It is the inverse of the checkbox, because initView shows the
	 * box checked when is_close_stat_reminder is false.
	 */
	private boolean checkOpendoor = false;
	/**
	 * Entry whose index equals mCurIndex. Most actions return early while it is null.
	 */
	HtlUserManageStat mCurUser = null;
	private int mCurIndex = 0x00;

	/**
	 * The current user's entry plus every entry whose pindex equals mCurIndex. It is rebuilt on
	 * each initData call.
	 */
	private List<HtlUserManageStat> mCurLockInfo = new ArrayList<HtlUserManageStat>();
	private long mSn = 0;
	private String mModifyLastName = null;
	private ImageView categoryCard;
	private ImageView categoryFinger;
	private ImageView categoryPwd;
	private int main_color;

	/**
	 * Both the first and the last stage of a queued command run sendCmd, and the periodic or
	 * forced refresh runs refreshUI.
	 */
	CommCmdHandler cmdHandler = new CommCmdHandler() {
		@Override
		public void doFirst(int cmd, Object data) {
			sendCmd(cmd, data);
		}

		@Override
		public void doLast(int cmd, Object data) {
			sendCmd(cmd, data);
		}

		@Override
		public void doRefresh() {
			refreshUI();
		}
	};

	/**
	 * Carries out one command from cmdHandler. Only the remind and name commands call the library.
	 * The portrait command just sets a built-in icon locally, which assumes mCurUser is non-null.
	 */
	final void sendCmd(int cmd, Object data) {
		switch (cmd) {
			case CMD_REMIND: {
				CLib.clHtlUserManagerSetRemind(handle, checkOpendoor,mCurUser.index);
			}
			break;

			case CMD_SET_NAME: {
				HtlUserMangeNameParam param = new HtlUserMangeNameParam();
				param.index = mCurUser.index;
				param.name = data.toString();
				CLib.ClHtlUserManageSetName(handle, param);
				// The name is also stored locally so that gotoEditOrAddPage stops rejecting a user
				// whose name was empty.
				mCurUser.name = data.toString();
			}
			break;

			case CMD_MODIFY_PORTRAIT: {
				try {
					// data arrives as the Integer resultCode from onActivityResult and is turned
					// back into an index into HtlHelper.icons. Text that is not a number is logged
					// and ignored.
					int AlbumId = Integer.valueOf(data.toString()).intValue();
					userIcon.setImageResource(HtlHelper.icons[AlbumId]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 19 is the KitKat API level.
		isKitKat = android.os.Build.VERSION.SDK_INT >= 19 ? true : false;

		getExtas();

		setContentView(R.layout.page_user_details);
		// If the slave or user can't be found, only the offline toast is shown. The refresh delay
		// and slave handle are then never set on cmdHandler.
		if (!initData() || mCurUser == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return;
		}
		this.setTitleVisibility(true);
		this.setTitle(getResources().getString(R.string.user_details));
		// Refresh interval of 10 × 1000 = 10000 ms.
		cmdHandler.setRefreshDelayMs(10 * 1000);
		cmdHandler.setSlaveHandle(handle);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		doorNotify = (CheckBox) subFindViewById(R.id.checkbox_user_notify_openclosedoor);
		userIcon = (ImageView) subFindViewById(R.id.user_detail_icon);
		userNickName = (TextView) subFindViewById(R.id.user_detail_name);
		lvPwd = (ListView) subFindViewById(R.id.user_detail_lv_pwd);
		lvFinger = (ListView) subFindViewById(R.id.user_detail_lv_finger);
		lvCard = (ListView) subFindViewById(R.id.user_detail_lv_card);
		categoryCard = (ImageView) subFindViewById(R.id.htl_user_detail_card);
		categoryFinger = (ImageView) subFindViewById(R.id.htl_user_detail_finger);
		categoryPwd = (ImageView) subFindViewById(R.id.htl_user_detail_pwd);
		main_color = getResources().getColor(R.color.main_blue);
		// Tints the three category icons with the main colour.
		categoryCard.setColorFilter(main_color);
		categoryFinger.setColorFilter(main_color);
		categoryPwd.setColorFilter(main_color);
		setSubViewOnClickListener(userIcon);
		setSubViewOnClickListener(userNickName);
		setSubViewOnClickListener(doorNotify);

		// Each list gets its own inflated footer, because one View can only be attached to one
		// parent. The type passed from each footer matches the create_id kinds used in
		// initPassword: 2 password, 1 fingerprint, 3 card.
		mLlPwdFooter = (LinearLayout) View.inflate(this, R.layout.htl_user_detail_footer, null);
		mLlFingerFooter = (LinearLayout) View.inflate(this, R.layout.htl_user_detail_footer, null);
		mLlCardFooter = (LinearLayout) View.inflate(this, R.layout.htl_user_detail_footer, null);
		mLlPwdFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoEditOrAddPage(2);
			}
		});
		mLlFingerFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoEditOrAddPage(1);
			}
		});

		mLlCardFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoEditOrAddPage(3);
			}
		});

		lvPwd.addFooterView(mLlPwdFooter);
		lvFinger.addFooterView(mLlFingerFooter);
		lvCard.addFooterView(mLlCardFooter);
	}

	/**
	 * Opens the add page or the edit page for one credential type (1 fingerprint, 2 password, 3
	 * card). A user without a name is refused with a toast.
	 */
	final void gotoEditOrAddPage(int type) {
		if (mCurUser == null) {
			return;
		}
		if (TextUtils.isEmpty(mCurUser.name)) {
			AlertToast.showAlert(UserDetailsActivity.this, getString(R.string.htl_user_edit_no_name));
			return;
		}
		// 如果当前只有一个密码且当前index为该密码,现在跳转到添加
		boolean toAdd = false;
		// The add page is chosen when the list is empty or holds only the user's own entry. For
		// example, a password list with one item of index 5 while mCurIndex is 5 gives the add
		// page. This test must stay in step with the footer labels set in initPassword.
		switch (type) {
			case 1:
				// 指纹
				toAdd = (finger.isEmpty() || finger.size() == 1 && mCurIndex == finger.get(0).index);
				break;
			case 2:
				// 密码
				toAdd = pwd.isEmpty() || (pwd.size() == 1 && mCurIndex == pwd.get(0).index);
				break;
			case 3:
				// 卡片
				toAdd = (card.isEmpty() || card.size() == 1 && mCurIndex == card.get(0).index);
				break;
			default:
				break;
		}
		Intent intent = new Intent(this, HutlonLockEditActivity.class);
		intent.putExtra("handle", handle);
		intent.putExtra("userIndex", mCurIndex);// 当前用户索引
		intent.putExtra("type", type);// 门锁类型
		// The class given to the Intent constructor is always replaced here by one of the two
		// pages.
		if (toAdd) {
			intent.setClass(UserDetailsActivity.this, HutlonLockAddActivity.class);
		} else {
			intent.setClass(UserDetailsActivity.this, HutlonLockEditActivity.class);
		}
		startActivity(intent);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (mCurUser == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.checkbox_user_notify_openclosedoor:
			// By the time this click callback runs, the CheckBox has already toggled, so the new
			// checked state is inverted into the reminder flag.
			checkOpendoor = !doorNotify.isChecked();
			cmdHandler.onHappened(CMD_REMIND, checkOpendoor);
			break;
		case R.id.user_detail_icon:
			showUserIconChooseDialog();
			break;
		case R.id.user_detail_name:
			showModifyNameDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the user from the slave whenever the page comes back, for example after the add
		// or edit pages.
		cmdHandler.doRefreshNow();
	}

	private void getExtas() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle", 0);
			// The index extra is read as a short. A missing extra leaves 0, which is also the
			// default of mCurIndex.
			mCurIndex = bundle.getShort("index");

		}
	}

	/**
	 * Returns false when the handle doesn't resolve to a Slave, or when the slave has no rfdev, no
	 * private data, or a dev_type other than 13. Otherwise it rebuilds mCurLockInfo and returns
	 * true, even if no entry matched mCurIndex.
	 */
	private boolean initData() {
		boolean suc = false;
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null && obj instanceof Slave) {
			mSn = obj.sn;
			Slave s = (Slave) obj;
			HtlUserManageStat[] stats = null;
			if (s != null) {
				if (s.rfdev != null) {
					if (s.rfdev.dev_priv_data != null) {
						// 13: hutlon door lock
						if (s.rfdev.dev_type == 13) {
							HtlLockInfo htlonInfo = (HtlLockInfo) s.rfdev.dev_priv_data;
							stats = htlonInfo.user_manage;
						}
					}
				}
			}
			if (stats == null) {
				return false;
			}
			mCurLockInfo.clear();
			for (int i = 0; i < stats.length; i++) {
				// Entries with create_id 0 are skipped as empty slots.
				if (stats[i].create_id != 0x00) {
					if (stats[i].index == mCurIndex) {
						mCurUser = stats[i];
						mCurLockInfo.add(stats[i]);
					} else if (stats[i].pindex == mCurIndex) {
						mCurLockInfo.add(stats[i]);
					}
				}
			}
			suc = true;
		}
		return suc;
	}

	final void refreshUI() {
		// Lists and header are refreshed only when the user was found. checkStatus still runs with
		// event 0 whenever a slave object is known.
		if (initData() && mCurUser != null) {
			initPassword();
			initView();
		}
		if (obj != null) {
			checkStatus(0, handle, obj);
		}
	}

	private void initPassword() {
		finger.clear();
		pwd.clear();
		card.clear();
		// The lists keep the order set by HtlHelper.createIdCompator, not PassWordInfo.compareTo.
		Collections.sort(mCurLockInfo, HtlHelper.createIdCompator);
		for (HtlUserManageStat stat : mCurLockInfo) {
			String lockName = HtlHelper.getLockDesc(this, stat.create_id);
			// The bits above bit 12 pick the list. For example, create_id 0x2005 >> 12 = 2 goes to
			// passwords. Kinds other than 1, 2 and 3 are not listed.
			switch (stat.create_id >> 12) {
				case 0x02: {
					pwd.add(new PassWordInfo(lockName, stat.index));
				}
				break;
				case 0x01: {
					finger.add(new PassWordInfo(lockName, stat.index));
				}
				break;
				case 0x03: {
					card.add(new PassWordInfo(lockName, stat.index));
				}
				break;
			}
		}

		// The adapters wrap the same list objects that are cleared and refilled above, so after
		// the first call notifyDataSetChanged is enough.
		if (mPwdAdaper == null) {
			mPwdAdaper = new ArrayAdapter<PassWordInfo>(this, R.layout.item_pwd_list, pwd);
			lvPwd.setAdapter(mPwdAdaper);
		} else {
			mPwdAdaper.notifyDataSetChanged();
		}
		// The footer reads "add" in exactly the cases where gotoEditOrAddPage opens the add page.
		if (pwd.isEmpty() || (pwd.size() == 1 && mCurIndex == pwd.get(0).index)) {
			modifyListFooterText(mLlPwdFooter, getString(R.string.common_add));
		} else {
			modifyListFooterText(mLlPwdFooter, getString(R.string.common_edit));
		}

		if (mFingerAdaper == null) {
			mFingerAdaper = new ArrayAdapter<PassWordInfo>(this, R.layout.item_pwd_list, finger);
			lvFinger.setAdapter(mFingerAdaper);
		} else {
			mFingerAdaper.notifyDataSetChanged();
		}
		if (finger.isEmpty() || (finger.size() == 1 && mCurIndex == finger.get(0).index)) {
			modifyListFooterText(mLlFingerFooter, getString(R.string.common_add));
		} else {
			modifyListFooterText(mLlFingerFooter, getString(R.string.common_edit));
		}

		if (mCardAdaper == null) {
			mCardAdaper = new ArrayAdapter<PassWordInfo>(this, R.layout.item_pwd_list, card);
			lvCard.setAdapter(mCardAdaper);
		} else {
			mCardAdaper.notifyDataSetChanged();
		}
		if (card.isEmpty() || (card.size() == 1 && mCurIndex == card.get(0).index)) {
			modifyListFooterText(mLlCardFooter, getString(R.string.common_add));
		} else {
			modifyListFooterText(mLlCardFooter, getString(R.string.common_edit));
		}
	}

	/**
	 * Sets the button label inside a footer inflated from htl_user_detail_footer.
	 */
	private void modifyListFooterText(View view, String text) {
		Button button = (Button) view.findViewById(R.id.btn_htl_lock_edit_add);
		button.setText(text);
	}

	private void initView() {
		doorNotify.setChecked(!mCurUser.is_close_stat_reminder);
		HtlHelper.setUserProtrait(this, obj.sn, mCurUser.pic_id, userIcon);
		// Shows the name through HtlHelper.getUserShowName rather than mCurUser.name directly.
		userNickName.setText(HtlHelper.getUserShowName(application, mCurUser));
	}

	private void showUserIconChooseDialog() {
		StripDialog dialog = new StripDialog(this);
		// The clicked item is matched by its text, so these two strings must stay the same as the
		// ones compared in onItemClick.
		dialog.setItems(new String[] { getString(R.string.system_icon), getString(R.string.album_icon) });
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String item, int pos) {
				if (item.equals(getString(R.string.system_icon))) {
					dialog.dismiss();
					Intent intent = new Intent(UserDetailsActivity.this, UserIconChooseactivity.class);
					intent.putExtra("index", mCurUser.index);
					intent.putExtra("handle", handle);
					intent.putExtra("pic_id", mCurUser.pic_id);
					startActivityForResult(intent, REQEUST_CODE_CHOOSE_ICON);
				} else if (item.equals(getString(R.string.album_icon))) {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					// The album choice returns to onActivityResult under PHOTOZOOM with the picked
					// image Uri.
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, PHOTOZOOM);
				}
			}

		});
		dialog.show();
	}

	private void showModifyNameDialog() {
		int textColor = getResources().getColor(R.color.dialog_text_gray);
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		// The watcher limits input to MAX_USER_NAME characters and shows edt_nickname_long when
		// the limit is hit.
		EditTextWatcher watcher = new EditTextWatcher(MAX_USER_NAME);
		watcher.setEditText(dialog.getEditView(), getString(R.string.edt_nickname_long));
		dialog.addEditTextWatcher(watcher);
		// Prefills the current name, or an empty field when the user has none.
		mModifyLastName = TextUtils.isEmpty(mCurUser.name) ? "" : mCurUser.name;
		dialog.setEditText(mModifyLastName);
		dialog.setTitleTextColor(textColor); // 标题文本颜色
		dialog.setButtonTextColor(getResources().getColor(R.color.strip_text)); // 按钮文本颜色
		dialog.setEditInputType(InputType.TYPE_CLASS_TEXT); // 输入框的输入类型
		dialog.setEditTextColor(textColor); // 输入框文本颜色
		dialog.initEditInputType();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle(getString(R.string.alter_user_nickname));// 对话框的标题
		dialog.setLineColor(textColor);
		dialog.setTitleSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)),
				TypedValue.COMPLEX_UNIT_SP);
		dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
		// 确定按钮的文本和监听器
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label updates before the library confirms, and events 1220 and 1221 later
				// refresh from the slave and show the result. The dialog closes whether or not the
				// name was accepted.
				String name = dialog.getTypeString().trim();
				if (!TextUtils.isEmpty(name)) {
					userNickName.setText(name);
					cmdHandler.onHappened(CMD_SET_NAME, name);
					// Flags HtlHelper so that other screens reload user data.
					HtlHelper.is_need_force_refresh_user = true;
				} else {
					AlertToast.showAlert(UserDetailsActivity.this, UserDetailsActivity.this.getString(R.string.htl_user_name_empty));
				}
				dialog.dismiss();
			}
		});
		// 取消按钮的文本和监听器
		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Deprecated
	private void showNameChangeDialog() {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setTitleLineVisible(false);
		dialog.setBtnTextColor(getResources().getColor(R.color.strip_text));
		View view = View.inflate(this, R.layout.dialog_alter_name, null);
		final EditText text = (EditText) view.findViewById(R.id.user_detail_alter_name);
		text.setSingleLine(true);
		mModifyLastName = TextUtils.isEmpty(mCurUser.name) ? "" : mCurUser.name;
		text.setText(mModifyLastName);
		// Places the cursor at the end of the prefilled name.
		text.setSelection(mModifyLastName.length());
		dialog.setView(view);
		dialog.setDialogLineColor(getResources().getDrawable(R.drawable.dialog_line));
		dialog.setPositiveButton(getResources().getString(R.string.common_ok),
				new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence finalMsg) {
						String name = text.getText().toString().trim();
						if (!TextUtils.isEmpty(name)) {
							userNickName.setText(name);
							cmdHandler.onHappened(CMD_SET_NAME, name);
							HtlHelper.is_need_force_refresh_user = true;
						} else {
							AlertToast.showAlert(UserDetailsActivity.this, UserDetailsActivity.this.getString(R.string.htl_user_name_empty));
						}
					}
				});
		dialog.setNegativeButton(getResources().getString(R.string.common_cancle), null);
		dialog.show();
		EditTextWatcher watcher = new EditTextWatcher(MAX_USER_NAME);
		watcher.setEditText(text, getString(R.string.edt_nickname_long));
		text.addTextChangedListener(watcher);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == REQEUST_CODE_CHOOSE_ICON) {
				// The icon page reports the chosen icon index through resultCode itself. 0xffff
				// and the current pic_id are ignored. For example, resultCode 3 with pic_id 1
				// sends CMD_MODIFY_PORTRAIT with 3 when icons has more than 3 entries.
				if (resultCode != mCurUser.pic_id && resultCode != 0xffff) {// 当图标改变时在改图标
					if (resultCode >= 0 && resultCode < HtlHelper.icons.length) {
						cmdHandler.onHappened(CMD_MODIFY_PORTRAIT, resultCode);
						HtlHelper.is_need_force_refresh_user = true;
						Log.Activity.e("resultCode = " + resultCode);
					}
				}
			} else if (requestCode == PHOTOZOOM) {
				if (data != null) {
					Uri uri = data.getData();
					String path;
					// From KitKat on, the path is resolved by UriTools. Older versions read the
					// DATA column through managedQuery.
					if (isKitKat) {
						path = UriTools.getPath(UserDetailsActivity.this, uri);
					} else {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(uri, proj, null, null, null);
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						path = cursor.getString(column_index);
					}
					// The resolved path, serial number, user index and handle are passed to the
					// crop page, whose result comes back under REQEUST_CODE_CHOOSE_PHOTO.
					Intent intent = new Intent(UserDetailsActivity.this, PhotoIconCutActivity.class);
					intent.putExtra("sn", mSn);
					intent.putExtra("index", mCurUser.index);
					intent.putExtra("path", path);
					intent.putExtra("handle", handle);
					startActivityForResult(intent, REQEUST_CODE_CHOOSE_PHOTO);
				}
			} else if (requestCode == REQEUST_CODE_CHOOSE_PHOTO) {
				// Only RESULT_OK (-1) goes on; the 0 and 0xffff checks are already covered by it.
				if (resultCode != 0 && resultCode != 0xffff) {
					if (resultCode == Activity.RESULT_OK) {
						if (data != null) {
							if (data.getExtras() != null) {
								Bundle bundle = data.getExtras();
								String path = bundle.getString("path");
								Log.Activity.d("path:" + path);
								// Shows a 300×300 bitmap of the cropped file at once, then uploads
								// the file for this slave's sn and the user's pic_id.
								Bitmap bitmap = HtlHelper.convertToBitmap(path, 300, 300);
								userIcon.setImageBitmap(bitmap);
								HtlHelper.postUserProtrait(obj.sn, mCurUser.pic_id, new File(path));
								HtlHelper.is_need_force_refresh_user = true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.Activity.e("hutlon happend exception :" + e.getMessage());
		}
	}

	@Override
	protected void CallbackHandler(int msgType, int param1, int param2) {
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", msgType, param1, param2));
		super.CallbackHandler(msgType, param1, param2);
		// Events 1, 2, 3 and 11 re-fetch the slave and pass it to checkStatus, and event 4
		// triggers a command refresh. Every other listed event forces an immediate reload and
		// shows the matching success or failure message.
		switch (msgType) {
		case 1:
		case 2:
		case 3:
		case 11:
			obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			if (obj != null) {
				checkStatus(msgType, param1, obj);
			}
			break;
		case 4:
			cmdHandler.doCmdRefresh();
			break;
		case 1220: {
			cmdHandler.doRefreshNow();
			String text = getResources().getString(R.string.name_change_ok);
			AlertToast.showShortAlert(this, text);
		}
			break;
		case 1221: {
			cmdHandler.doRefreshNow();
			String text = getResources().getString(R.string.name_change_fail);
			AlertToast.showShortAlert(this, text);
		}
			break;
		case 1222: {
			cmdHandler.doRefreshNow();
			String text = getResources().getString(R.string.icon_change_ok);
			AlertToast.showShortAlert(this, text);
		}
			break;
		case 1223: {
			cmdHandler.doRefreshNow();
			String text = getResources().getString(R.string.icon_change_fail);
			AlertToast.showShortAlert(this, text);
		}
			break;
		case 1226: {
			cmdHandler.doRefreshNow();
			AlertToast.showAlert(this, getString(R.string.htl_tip_unbind_success));
		}
			break;
		case 1227: {
			cmdHandler.doRefreshNow();
			AlertToast.showAlert(this, getString(R.string.htl_tip_unbind_fail));
		}
			break;
		case 1230: {
			cmdHandler.doRefreshNow();
			AlertToast.showShortAlert(this, getResources().getString(R.string.opendoor_remind_change_ok));
		}
			break;
		case 1231: {
			cmdHandler.doRefreshNow();
			AlertToast.showShortAlert(this, getResources().getString(R.string.opendoor_remind_change_fail));
		}
			break;
		}
	}

	/**
	 * One credential row. The ArrayAdapter draws each row with toString, so the row shows the
	 * description from HtlHelper.getLockDesc.
	 */
	public class PassWordInfo implements Comparable<PassWordInfo> {
		public String name;
		public short index;

		/**
		 * index is the credential's own entry index. It is compared with mCurIndex to decide
		 * between the add and edit pages.
		 */
		public PassWordInfo(String name, short index) {
			this.name = name;
			this.index = index;
		}

		@Override
		public String toString() {
			return name;
		}

		@Override
		public int compareTo(PassWordInfo another) {
			// Orders by index. Both values are shorts widened to int, so the subtraction can't
			// overflow.
			return this.index - another.index;
		}
	}
}
