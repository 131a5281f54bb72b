/*
 * Lets the user rename each key of a scene panel device and pick its icon. onCreate reads the
 * device handle from the intent and looks up the panel; if none is found it shows an offline toast
 * and finishes. refreshUI builds one ItemData per key from the device's key names, the per-device
 * stored icon names and each key's rules, and RenameListAdapter shows them as editable rows. Each
 * row's listeners write edits back into mItemList and share the touchedPosition and isChange
 * fields. The complete button sends changed names through setKeyName and saves the icon names,
 * while an icon tap opens ChengpuEditIconActivity and onActivityResult takes back the chosen name.
 */
package com.galmevo.rf.chengpu;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChengpuEditActivity extends BaseActivity {

	/**
	 * Taken from the device's private data; refreashDevInfo sets it to null only when the device
	 * lookup fails, and its non-null state is that method's result.
	 */
	CpScenePanel mCpScenePanel;
	private int handle;

	private Bundle Extras;

	private ListView mListView;
	RenameListAdapter adapterList;
	/**
	 * Entry i belongs to key id i + 1, both in getKeyRules and in setKeyName.
	 */
	List<ItemData> mItemList = new ArrayList<ItemData>();// 主列表

	private Resources mResources;// 资源文件
	LocKeyicHelper mLocKeyicHelper;// 文件操作帮助类
	/**
	 * Drawable resource names indexed like mItemList, loaded per device and written back when the
	 * user completes.
	 */
	ArrayList<String> iconsName;// 图标名称列表

	private static final int DEFAULT_ALPHA = 255;
	/**
	 * Alpha used to dim the icon of a key that has no rules.
	 */
	private static final int NO_FUNCTION_ALPHA = 80;
	static final int EDITED_COLOR = Color.parseColor("#d9000000");// 编辑后文字颜色
	private static final int DEFAULT_COLOR = Color.parseColor("#99000000");// 初始化文字颜色

	private long masterSn;
	private long slaveSn;
	private DevInfo dev;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handle has to be read first because refreashDevInfo looks the device up by it.
		getExtraData();
		if (!refreashDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		} else {
			// initRes reads dev.sn, so it may run only after a successful refreashDevInfo.
			initRes();
			setContentView(R.layout.activity_chengpu_edit_page);
			addTitleBtn();
		}

	}

	@Override
	protected void initSubView() {
		super.initSubView();
		final String title = getString(R.string.rf_group_rename);
		setTitle(title);
		mListView = (ListView) subFindViewById(R.id.key_listview);
		adapterList = new RenameListAdapter();
		mListView.setAdapter(adapterList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refreashDevInfo()) {
			// While edits are pending, the list is not rebuilt, so unsaved names are not
			// overwritten by device data.
			if (!isChange) {
				refreshUI();
			}
		}
		checkStatus(0, handle, dev);
	}

	class ItemData {
		int imgId;
		int imgAlpha;
		String name;
		int nameColor;
		boolean isChanged;

		/**
		 * Counter text such as "2/6" from getKeyNameLen.
		 */
		String nameLen;
	}

	/*********************** ItemHodler ***************************/
	class ItemHodler {
		private View mView;
		private ImageView mBtnImg;
		EditText mEdName;
		TextView mTvNameLen;

		public ItemHodler(ViewGroup parent) {
			mView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_chengpu_edit_listitem, parent, false);
			mBtnImg = (ImageView) subFindViewById(R.id.scene_rename_btn_img,
					mView);
			mEdName = (EditText) subFindViewById(R.id.scene_rename_btn_name,
					mView);
			mTvNameLen = (TextView) subFindViewById(
					R.id.scene_rename_btn_name_len, mView);

			// Caps the field at 18 characters, while the watcher below checks the byte length.
			mEdName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					18) });
		}

		public void setOnclick(final int position) {
			// 按键编辑
			mEdName.addTextChangedListener(new EditTextWatcher(18) {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					// The counter and the pending-edit flag are only updated while the text is at
					// most 18 bytes.
					if (s.toString().getBytes().length <= 18) {
						mTvNameLen.setText(getKeyNameLen(mEdName.getText()
								.toString()));
						isChange = true;
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					super.afterTextChanged(s);
					// Writes the text back into the list because getView makes a fresh row each
					// time and reads its content only from mItemList.
					mItemList.get(position).name = s.toString();
					mItemList.get(position).nameLen = getKeyNameLen(mEdName
							.getText().toString());
					// The item is marked changed only when its text differs from the name the
					// device holds for that position.
					mItemList.get(position).isChanged = isChange(position);
					mItemList.get(position).nameColor = EDITED_COLOR;
				}

			});

			// 文本框获得焦点状态响应
			mEdName.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent me) {
					if (me.getAction() == MotionEvent.ACTION_UP) {
						// 不重复设置
						if (touchedPosition == position) {
							mEdName.setHint("");
						} else {// 切换到另一项，上一项若被清空则恢复原名
							if (touchedPosition >= 0
									&& touchedPosition < mCpScenePanel.key_num) {
								// Leaving a row whose text was cleared puts the device's name
								// back, when the device has one, so an emptied field is not kept.
								if (mItemList.get(touchedPosition).name != null
										&& mItemList.get(touchedPosition).name
												.equals("")) {
									if (!TextUtils
											.isEmpty(mCpScenePanel.key_conf[touchedPosition].name)) {
										mItemList.get(touchedPosition).name = mCpScenePanel.key_conf[touchedPosition].name;
									}
								}
							}
							touchedPosition = position;
							// Rebuilding the rows moves focus and the empty hint to the newly
							// touched row.
							adapterList.notifyDataSetChanged();
						}
					}
					// Returning false lets the EditText handle the touch as usual, so the cursor
					// and keyboard still work.
					return false;
				}
			});

			// 触摸键位，编辑图标
			mBtnImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickEditIcon(position);
				}
			});
		}

	}

	/*********************** Adapter 主列表 ***************************/
	class RenameListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new holder is inflated on every call and convertView is ignored, so each row gets
			// exactly one fresh set of listeners.
			ItemHodler hodler = new ItemHodler(parent);
			View view = hodler.mView;
			view.setTag(hodler);

			// init data
			ItemData data = mItemList.get(position);

			hodler.mBtnImg.setImageResource(data.imgId);
			hodler.mBtnImg.setAlpha(data.imgAlpha);
			// A null name leaves the field empty so the placeholder hint shows.
			if (data.name != null)
				hodler.mEdName.setText(data.name);
			hodler.mEdName.setTextColor(data.nameColor);
			hodler.mTvNameLen.setText(data.nameLen);
			hodler.setOnclick(position);

			// 点击突出显示
			if (touchedPosition == position) {
				hodler.mEdName.requestFocus();
				hodler.mEdName.setHint("");
			} else {
				hodler.mEdName.clearFocus();
				hodler.mEdName.setHint(getString(R.string.no_user_nickname));
			}

			return view;
		}
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			// Without extras the handle stays 0.
			handle = Extras.getInt("handle");
		}
	}

	/**
	 * Also caches the master and slave serial numbers used by getKeyRules; if the private data is
	 * not a CpScenePanel, the earlier panel is kept.
	 */
	private boolean refreashDevInfo() {
		Obj tempObj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (tempObj != null && tempObj.dev_info != null) {
			dev = tempObj.dev_info;
			masterSn = tempObj.dev_info.sn;
			slaveSn = tempObj.sn;
			Slave tmpSlave = (Slave) tempObj;
			if (tmpSlave.rfdev.dev_priv_data instanceof CpScenePanel) {
				mCpScenePanel = (CpScenePanel) tmpSlave.rfdev.dev_priv_data;
			}
		} else {
			mCpScenePanel = null;
		}
		return (mCpScenePanel != null);
	}

	private void refreshUI() {
		mItemList.clear();
		boolean isEmpty = false;
		// An empty or missing stored list means defaults are taken from CpScenePanel.iconsName and
		// iconsId by key index.
		if (iconsName == null || iconsName.size() == 0) { // 第一次打开app
			isEmpty = true;
			iconsName = new ArrayList<String>();
		}
		// 每个按键生成一个列表项
		for (int i = 0; i < mCpScenePanel.key_num; i++) {

			ItemData data = new ItemData();

			// 初始化或赋值名字
			if (!TextUtils.isEmpty(mCpScenePanel.key_conf[i].name)) {
				data.name = mCpScenePanel.key_conf[i].name;
			}
			data.nameColor = DEFAULT_COLOR;

			// 赋值icon
			if (isEmpty) {
				iconsName.add(CpScenePanel.iconsName[i]);
				data.imgId = CpScenePanel.iconsId[i];
			} else {
				// A stored name is resolved to a drawable id, indexes past the stored list get the
				// default appended, and a name that resolves to 0 is replaced by the default.
				int iconID;
				if (i < iconsName.size()) {
					iconID = getImgResIdByName(mResources, iconsName.get(i));
				} else {
					iconID = CpScenePanel.iconsId[i];
					iconsName.add(CpScenePanel.iconsName[i]);
				}

				if (iconID != 0) {
					data.imgId = iconID;
				} else {
					data.imgId = CpScenePanel.iconsId[i];
					iconsName.set(i, CpScenePanel.iconsName[i]);
				}
			}

			// 获取按键功能和信息
			ArrayList<Integer> kRules = getKeyRules(i + 1);
			if (kRules == null || kRules.size() == 0) {
				data.imgAlpha = NO_FUNCTION_ALPHA;
			} else {
				data.imgAlpha = DEFAULT_ALPHA;
			}

			// 统计按键名字数量
			if (data.name != null) {
				data.nameLen = getKeyNameLen(data.name);
			}
			// A rebuilt row starts unchanged, so only later edits are sent.
			data.isChanged = false;
			mItemList.add(data);
		}

		adapterList.notifyDataSetChanged();

	}

	private ArrayList<Integer> getKeyRules(int key_id) {
		return CpScenePanel.getKeyRules(masterSn, slaveSn, key_id);
	}

	private void addTitleBtn() {
		addTitleButton(getString(R.string.common_complete),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing the flag first lets later refreshes rebuild the list again.
						isChange = false;

						// The activity finishes and the icon names are stored only if every
						// changed name is non-empty; otherwise a toast asks for a name.
						if (setKeyName()) {
							finish();
							mLocKeyicHelper.saveJsonToFile(iconsName);
						} else {
							AlertToast
									.showAlert(
											getApplicationContext(),
											getString(R.string.rf_hm_scenectrl_name_none));
						}

					}
				});
	}

	/*********************** 点击事件 ***************************/

	final boolean setKeyName() {
		boolean isSuccess = true;

		// Only changed items are sent, each as key id i + 1, and the first empty name stops the
		// loop, leaving earlier keys already sent.
		for (byte i = 0; i < mCpScenePanel.key_num; i++) {

			if (mItemList.get(i).isChanged) {
				Log.Activity.d("CpScenePanel --> keyId = " + (i + 1)
						+ ", name = " + mItemList.get(i).name);

				if (mItemList.get(i).name.equals("")) {
					isSuccess = false;
					break;
				} else {
					CpScenePanel.setKey(handle, (byte) (i + 1),
							mItemList.get(i).name);
				}
			}

		}
		return isSuccess;
	}

	/*********************** 重命名 ***************************/

	final boolean isChange(int position) {
		// Compares the edited name at position with the device's name at the same index and
		// returns true when they differ.
		boolean isc = false;

		for (int i = 0; i < mCpScenePanel.key_num; i++) {
			if (!mItemList.get(position).name
					.equals(mCpScenePanel.key_conf[position].name)) {
				isc = true;
				break;
			}
		}

		return isc;
	}

	/**
	 * Shows the byte length rounded up to thirds out of 6, e.g. 3 bytes gives (3+2)/3 = 1, "1/6",
	 * 4 bytes gives 2, and 18 bytes gives 6, "6/6".
	 */
	final String getKeyNameLen(String editString) {
		int len = editString.getBytes().length;
		return String.format(Locale.US, "%d/%d", (len + 2) / 3, 6);
	}

	/**
	 * -1 means no row has been touched.
	 */
	int touchedPosition = -1;

	/**
	 * Set by a text edit and cleared by the complete button; while set, device callbacks and
	 * onResume do not rebuild the list.
	 */
	boolean isChange = false;

	/*********************** 编辑按键图标 ***************************/
	final void onClickEditIcon(int keyId) {
		// Reuses the incoming extras bundle and adds the current icon name and list index for the
		// picker.
		Extras.putString("keyIcon", iconsName.get(keyId));
		Extras.putInt("keyId", keyId);
		Extras.putInt("handle", handle);

		Intent intent = new Intent(this, ChengpuEditIconActivity.class);
		intent.putExtras(Extras);

		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 0 and request code 1 match what the picker sets and what onClickEditIcon
		// uses.
		if (resultCode == 0 && requestCode == 1) {
			if (data == null) {
				return;
			}
			String keyIcon = data.getStringExtra("keyIcon");
			int keyId = data.getIntExtra("keyId", -1);

			// The name is always stored; without pending edits the row image is refreshed by
			// refreshUI in onResume, which Android calls after this method.
			iconsName.set(keyId, keyIcon);
			if (isChange) {
				mItemList.get(keyId).imgId = getImgResIdByName(mResources, keyIcon);
				adapterList.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void CallbackHandler(int msg, int param1, int param2) {
		super.CallbackHandler(msg, param1, param2);
		switch (msg) {
		// For these messages the device is looked up again, the list is rebuilt unless edits are
		// pending, and the status check runs.
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			if (refreashDevInfo()) {
				if (!isChange) {
					refreshUI();
				}
			}
			checkStatus(msg, param1, dev);
			break;
		}
	}

	/**
	 * 将字符串形式的xml名 通过资源名 转换戍实际的资源
	 */
	private int getImgResIdByName(Resources resources, String img_name) {

		// getIdentifier returns 0 when no drawable has that name, which refreshUI treats as
		// unknown.
		return resources.getIdentifier(img_name, "drawable", getPackageName());

	}

	private void initRes() {
		mResources = getResources();
		// Icon names are stored per device serial number.
		mLocKeyicHelper = new LocKeyicHelper(getApplicationContext(), dev.sn);
		iconsName = mLocKeyicHelper.getArrayList();

	}

}
