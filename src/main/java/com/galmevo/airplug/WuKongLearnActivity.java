/*
 * Lets the user name an air-plug key, then either saves that name to the device through CLib or
 * opens WuKongLearnWaitActivity so the key's code can be learned. getExtraData resolves the device
 * and the key before any view is built, and initSubView fills the name field and shows or hides
 * the state views for the current action. The click handler branches on action and on whether
 * key_id is zero. To add a new key under action 257, it registers key id 0 and waits. Device
 * callbacks then reach refreshReceiveKeyId, which compares the current key list with the oldKeys
 * snapshot to find the new id. The fields receive_key_id, registKeyId and oldKeys carry that state
 * between the click and the callbacks.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirPlugKeyStat;
import com.ixnezo.clib.AirPlugNoScreenKeyInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.menu.ViewSizeUtils;

public class WuKongLearnActivity extends BaseActivity {
	private int handle;
	/**
	 * Zero means a new key is being created; any other value is an existing key that must be found
	 * with findKeyInfoById.
	 */
	private byte key_id;
	private boolean needLearnCode;
	/**
	 * Defaults to 257 when the extra is absent; 257 takes the naming and learning path, and any
	 * other value takes the direct save path.
	 */
	private int action;

	private DevInfo devInfo;
	private AirPlug airPlug;
	private AirPlugNoScreenKeyInfo key;

	private View snapShotTitleContainer;
	private TextView powerTv, modeTv, tempTv, speedTv, fanTv, suggestTv;
	private ClearableLinedEditText mEtFamilyName;
	private Button mNextStepButton;

	/**
	 * Passed to ClAcSetKeyInfoV2 along with stat; stat is only created when action is 513 and
	 * stays null otherwise.
	 */
	private byte flag;
	private AirPlugKeyStat stat;
	/**
	 * Id of the newly registered key once refreshReceiveKeyId finds it; showLearnWaitActivity sets
	 * it back to 0.
	 */
	private byte receive_key_id;

	/**
	 * Set only after a registration request is sent, so refreshReceiveKeyId ignores device
	 * callbacks that arrive before it.
	 */
	private boolean registKeyId = false;

	/**
	 * Key array as it was before registration; it is compared first by reference, then by key_id,
	 * to spot the added key.
	 */
	private AirPlugNoScreenKeyInfo[] oldKeys;
	private CustomProgressBarDialog customProgressBarDialog;

	private String mSrcName;
	/**
	 * Updated by the text listener on every change; this is the name that is checked and sent.
	 */
	String mInputName;

	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		handle = bundle.getInt("handle");
		key_id = bundle.getByte("wukong.learn.key.id");
		action = bundle.getInt("wukong.learn.action.key", 257);
		needLearnCode = bundle.getBoolean("wukong.learn.code");
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (null != devInfo && null != devInfo.airPlug) {
			airPlug = devInfo.airPlug;
			if (0 != key_id) {
				key = airPlug.findKeyInfoById(key_id);
			}
			if (513 == action) {
				flag = (byte) 0x10;
				stat = new AirPlugKeyStat(airPlug);
			} else {
				flag = (byte) 0x21;
			}
			oldKeys = airPlug.keys;
		}
		// Closes the page with an offline alert when the device is gone or an edited key id is not
		// in its key list.
		if (null == airPlug || (0 != key_id && null == key)) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_off_line));
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_wukong_learn);
		if (257 == action) {
			setTitle(getString(R.string.wukong_learn_page_title));
		} else {
			setTitle(getString(R.string.wukong_leanr_snapshot_page_title));
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		snapShotTitleContainer = subFindViewById(R.id.wukong_learn_container);
		powerTv = (TextView) subFindViewById(R.id.wukong_learn_mode_power_text);
		modeTv = (TextView) subFindViewById(R.id.wukong_learn_mode_text);
		tempTv = (TextView) subFindViewById(R.id.wukong_learn_mode_temp_text);
		speedTv = (TextView) subFindViewById(R.id.wukong_learn_mode_speed_text);
		fanTv = (TextView) subFindViewById(R.id.wukong_learn_mode_fan_text);
		mEtFamilyName=(ClearableLinedEditText) findViewById(R.id.wukong_learn_edit_name);
		mNextStepButton = (Button) subFindViewById(R.id.wukong_learn_next_step);
		suggestTv = (TextView) subFindViewById(R.id.wukong_learn_suggest);

		mEtFamilyName.setAlwaysShowLenAndClear(true);
		// Names are limited to 15 characters.
		mEtFamilyName.setMaxLength(15);
		ViewSizeUtils viewSizeUtils = ViewSizeUtils.getInstance();
		ImageView clearImageView = mEtFamilyName.getClearImageView();
		RelativeLayout.LayoutParams clearImageViewParams = (RelativeLayout.LayoutParams) clearImageView.getLayoutParams();
		// The value 96 is scaled through ViewSizeUtils, so the clear icon keeps its proportion
		// across screen sizes.
		clearImageViewParams.height = viewSizeUtils.getDesiredHeight(96);
		clearImageViewParams.width = viewSizeUtils.getDesiredWidth(96);
		clearImageView.setLayoutParams(clearImageViewParams);
		clearImageView.setColorFilter(getResources().getColor(R.color.black_50));
		TextView lenTV = mEtFamilyName.getLenTextView();
		lenTV.setTextColor(getResources().getColor(R.color.black_50));
		lenTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
		RelativeLayout.LayoutParams lenTVParams = (RelativeLayout.LayoutParams) lenTV.getLayoutParams();
		lenTVParams.rightMargin = viewSizeUtils.getDesiredWidth(24);
		lenTV.setLayoutParams(lenTVParams);
		EditText editText = mEtFamilyName.getEditText();
		lenTV.setLayoutParams(lenTVParams);
		editText.setGravity(Gravity.LEFT);
		editText.setPadding(0, 0, 0, 0);
		editText.setTextColor(getResources().getColor(R.color.black_60));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
		mEtFamilyName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
			@Override
			public void onTextChange(String text, boolean userChange) {
				mInputName = text;
			}
		});
		if (null != key && null != key.name) {
			editText.setText(key.name);
			// Set directly as well as through the field, so the empty-name check on click sees the
			// existing name.
			mInputName = key.name;
		}

		// Action 257 hides the device-state block and shows the suggestion text; the button reads
		// "next" only when code learning follows.
		if (257 == action) {
			snapShotTitleContainer.setVisibility(View.GONE);
			suggestTv.setVisibility(View.VISIBLE);
			if (needLearnCode) {
				mNextStepButton.setText(R.string.common_next);
			}
		} else {
			if (needLearnCode) {
				snapShotTitleContainer.setVisibility(View.VISIBLE);
			} else {
				snapShotTitleContainer.setVisibility(View.GONE);
			}
			suggestTv.setVisibility(View.GONE);
			setCurDevStat();
		}
		// A new key gets a default name made of the mode text followed by the temperature text.
		if (0 == key_id && null != airPlug) {
			editText.setText(airPlug.modeToString(this) + airPlug.tempToString(this));
		}
		setSubViewOnClickListener(mNextStepButton);
	}

	/**
	 * Copies the device's current power, mode, temperature, speed and fan state into the five text
	 * views; does nothing without airPlug.
	 */
	private void setCurDevStat() {
		if (null != airPlug) {
			powerTv.setText(airPlug.powerToString(this));
			modeTv.setText(airPlug.modeToString(this));
			tempTv.setText(airPlug.tempToString(this));
			speedTv.setText(airPlug.speedToString(this));
			fanTv.setText(airPlug.fanToString(this));
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Clicks that arrive after finish() are ignored.
		if (isFinishing())
			return;
		int ret = 0;
		switch (v.getId()) {
			case R.id.wukong_learn_next_step:
				// An empty or null name only shows a prompt; nothing is sent to the device.
				if (TextUtils.isEmpty(mInputName)) {
					AlertToast.showAlert(getApplicationContext(),getString(R.string.health_enter_name));
					break;
				}
				if (257 == action) {
					if (0 != key_id) {
						// The rename is sent only when the name differs from the stored one;
						// otherwise ret stays 0.
						if (null == key || null == key.name || !key.name.equals(mInputName)) {
							ret = CLib.ClAcSetKeyInfo(handle, key_id, mInputName);
						}
						if (needLearnCode) {
							showLearnWaitActivity(key_id);
						} else {
							showPageAlert(true);
							finish();
						}
					} else {
						if (0 != receive_key_id) {
							showLearnWaitActivity(receive_key_id);
						} else {
							showProgressWaitDialog();
							registKeyId = true;
							// The new id is not returned here; it arrives later through
							// CallbackHandler and refreshReceiveKeyId.
							ret = CLib.ClAcSetKeyInfoV2(handle, (byte) 0x00, mInputName, flag, stat);
						}
					}
				} else {
					if (0 != key_id) {
						if (needLearnCode) {
							ret = CLib.ClAcSetKeyInfoV2(handle, key_id, mInputName, flag, stat);
						} else {
							if (null == key || null == key.name || !key.name.equals(mInputName)) {//没有学习编码，只改名字
								ret = CLib.ClAcSetKeyInfo(handle, key_id, mInputName);
							}
						}
					} else {
						ret = CLib.ClAcSetKeyInfoV2(handle, key_id, mInputName, flag, stat);
					}
					// A ret of 0 counts as success and closes the page; any other value keeps the
					// page open so the user can try again.
					if (0 == ret) {
						showPageAlert(true);
						finish();
					} else {
						showPageAlert(false);
					}
				}
				Log.Activity.d("ClAcSetKeyInfoV2 ret=" + ret);
				break;
			default:
				break;
		}
	}

	/**
	 * Passes whether key_id is nonzero as is_edit, so the wait page picks edit or new-key wording.
	 * Clearing the state stops later callbacks from opening the page a second time.
	 */
	private void showLearnWaitActivity(byte keyId) {
		WuKongLearnWaitActivity.showThisPage(this, handle, keyId, 0 != key_id, mInputName);
		receive_key_id = 0;
		registKeyId = false;
	}

	private void showPageAlert(boolean success) {
		String alert;
		if (0 != key_id) {//编辑
			if (success) {
				alert = getString(R.string.wukong_edit_learn_key_success);
			} else {
				alert = getString(R.string.wukong_edit_learn_key_failed);
			}
		} else {//学习
			if (success) {
				if (257 == action) {//不拍照
					// The "XX" placeholder is replaced by the entered name; for example, with the
					// name "Cool", XX becomes Cool.
					alert = getString(R.string.wukong_learn_fuc_success).replace("XX", mInputName);
				} else {//拍照
					alert = getString(R.string.wukong_add_fuc_success).replace("XX", mInputName);
				}
			} else {
				alert = getString(R.string.wukong_create_fuc_failed).replace("XX", mInputName);
			}
		}
		AlertToast.showAlertCenter(this, alert);
	}

	private void refreshReceiveKeyId() {
		// Returns early for action 513, when an id is already known, or when no registration is
		// pending.
		if (513 == action || 0 != receive_key_id || !registKeyId)
			return;
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (null != devInfo && null != devInfo.airPlug) {
			AirPlugNoScreenKeyInfo[] keys = devInfo.airPlug.keys;
			// The same array reference means the key list has not been replaced since the
			// snapshot.
			if (keys == oldKeys || null == keys) {
				return;
			}
			if (null != oldKeys) {
				// the key that is not in the old list is the newly registered one
				for (AirPlugNoScreenKeyInfo key : keys) {
					boolean exist = false;
					for (AirPlugNoScreenKeyInfo oldKey : oldKeys) {
						if (key.key_id == oldKey.key_id) {
							exist = true;
							break;
						}
					}
					if (!exist) {
						receive_key_id = key.key_id;
						oldKeys = keys;
						showLearnWaitActivity(receive_key_id);
						dismissProgressWaitDialog();
						break;
					}
				}
			} else if (keys.length > 0) {
				// With no earlier list, the first key in the new list is taken as the registered
				// one.
				receive_key_id = keys[0].key_id;
				oldKeys = keys;
				showLearnWaitActivity(receive_key_id);
				dismissProgressWaitDialog();
			}
		}
	}

	private void showProgressWaitDialog() {
		if (null == customProgressBarDialog) {
			customProgressBarDialog = new CustomProgressBarDialog(this);
			// A touch outside closes the dialog, but registKeyId stays true, so a later callback
			// can still open the wait page.
			customProgressBarDialog.setCanceledOnTouchOutside(true);
		}
		customProgressBarDialog.show();
	}

	private void dismissProgressWaitDialog() {
		if (null != customProgressBarDialog) {
			customProgressBarDialog.dismiss();
		}
	}

	@Override
	protected void CallbackHandler(int what, int retValue, int subId) {
		super.CallbackHandler(what, retValue, subId);
		// retValue carries the device handle, so events for other devices are ignored.
		if (retValue != handle || isFinishing())
			return;
		switch (what) {
			case 4:
			case 1265:
			case 1268:
				// Events 4, 1265 and 1268 each cause the key list to be checked again.
				refreshReceiveKeyId();
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		stopLearn();
	}

	@Override
	protected void onBackBtnClick() {
		super.onBackBtnClick();
		stopLearn();
	}

	private void stopLearn() {
		// Learning is stopped only when a received key id is held.
		if (0 != receive_key_id) {
			CLib.ClAcStopLearnKey(handle, receive_key_id);
		}
	}
}
