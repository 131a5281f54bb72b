/*
 * Lets the user rename one key of an RF scene panel and bind a list of linkage rule ids to that
 * key. It reads the sub-device handle, the 1-based key id and the rule ids from the intent. It
 * resolves the panel's CpScenePanel data and fills the name field with the key's current name.
 * When the user taps complete, it sends the rule binding and, if the name changed, the new name.
 * On success it closes this page and the two rule-editing pages above it. If the panel data cannot
 * be found, the page shows an offline toast and closes at once.
 */
package com.galmevo.rf.chengpu;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.RulesListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChengpuNameActivity extends BaseActivity {

	private DevInfo dev; 
	private Bundle Extras;
	EditText mEdName;
	TextView mTvNameLen;
	String nameBak;
	int handle;
	int keyId;
	
	private CpScenePanel mCpScenePanel;	
	/**
	 * Serial number of the owning device, taken from dev.sn in refreashDevInfo and sent with the
	 * rule binding.
	 */
	private long masterSn;	// 主机sn
	/**
	 * Serial number of the panel sub-device itself, taken from obj.sn.
	 */
	private long slaveSn;	// 子机sn
	/**
	 * Parsed from the "ruleIds" string extra; it stays null when the intent carries no extras.
	 */
	private List<Integer> mListKeyRulesId;
	
	private final int TEXT_COLOR = Color.parseColor("#99000000");
	private final int HINT_TEXT_COLOR = Color.parseColor("#55000000");
	private ImageView mIvNameClean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		// Checked before setContentView, so an unknown panel never gets a layout.
		if(!refreashDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		setContentView(R.layout.activity_scene_name_page);
		addTitleBtn();
		setOnTextChangeListener();
		setOnClickListner(mIvNameClean);
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		setTitle(getString(R.string.rf_group_rename));
		mEdName = (EditText) subFindViewById(R.id.scene_name_edit);
		mTvNameLen = (TextView) subFindViewById(R.id.scene_name_len);
		mIvNameClean = (ImageView) subFindViewById(R.id.scene_name_clean);
		
		// Caps the field at 18 chars, matching the 18-byte limit used by the counter in
		// setOnTextChangeListener.
		mEdName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
		
		mEdName.setHintTextColor(HINT_TEXT_COLOR);
		mEdName.setTextColor(TEXT_COLOR);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// keyId is 1-based while key_conf is 0-based, so key 1 reads key_conf[0]. This runs on
		// every resume, so any text typed before a pause is replaced by the stored name.
		if(refreashDevInfo()) // 刷新数据
			refreshUi(keyId-1);
		checkStatus(0, handle, dev);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(R.id.scene_name_clean == v.getId()) {
			mEdName.setText("");
		}
	}
	
	@Override
	protected void CallbackHandler(int msgid, int wparam, int lparam) {
		super.CallbackHandler(msgid, wparam, lparam);
		// For these message ids the panel data is reloaded and the status check is repeated with
		// the message id; other ids are ignored here.
		switch(msgid) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
				refreashDevInfo();
				checkStatus(msgid, wparam, dev);
				break;
			default:
				break;
		}
	}
	
	// 从extra里获取数据
	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			// A missing key id becomes -1, which makes refreshUi index -2 and show an empty name.
			keyId = Extras.getInt("keyId", -1);
			mListKeyRulesId = StringToInt(Extras.getStringArray("ruleIds"));
		}
	}
	
	public List<Integer> StringToInt(String[] mListKeyRulesSid) {
		List<Integer> intIDList = new ArrayList<Integer>();
		// Integer.parseInt throws NumberFormatException for any entry that is not a plain decimal
		// int, so every id string must be numeric.
		for(int i=0; i<mListKeyRulesSid.length; i++) {
			intIDList.add(Integer.parseInt(mListKeyRulesSid[i]));
		}
		return intIDList;
	}
	
	// 刷新数据
	private boolean refreashDevInfo() {
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		// When the object is gone, the panel is cleared so the method returns false; when the
		// object exists but its private data is not a CpScenePanel, the panel seen earlier is
		// kept.
		if(obj == null || obj.dev_info == null) {
			mCpScenePanel = null;
		} else {
			dev = obj.dev_info;
			masterSn = dev.sn;
			slaveSn = obj.sn;
			Slave mSlaveDev = (Slave) obj;
			if (mSlaveDev.rfdev.dev_priv_data instanceof CpScenePanel)
				mCpScenePanel = (CpScenePanel) mSlaveDev.rfdev.dev_priv_data;
		}
		return mCpScenePanel != null;
	}
	
	private void refreshUi(int index) {
		// The range and null checks let an out-of-range key, a missing config entry or an empty
		// stored name all fall back to an empty name.
		if(index >= 0 && mCpScenePanel.key_conf.length>index && mCpScenePanel.key_conf[index] != null && !TextUtils.isEmpty(mCpScenePanel.key_conf[index].name)) {
			// nameBak keeps the loaded name so the complete button only sends setKey when the text
			// differs from it.
			nameBak = mCpScenePanel.key_conf[index].name;
		} else {
			nameBak = "";
		}
		mEdName.setText(nameBak);
		mEdName.setSelection(mEdName.getText().length());	// 将光标放在最后一个
	}
	
	private void addTitleBtn() {

		addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = mEdName.getText().toString();
				int retBind = 0;
				int retSet = 0;
				if(name.equals("")) {
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_name_none));
				} else {
					retBind = hmCpScenePanelKeyBind();	// 绑定规则ID到面板按键
					// retSet stays 0 when the name is unchanged, so an unchanged name counts as
					// success as long as the binding succeeds.
					if(!name.equals(nameBak))
						retSet = CpScenePanel.setKey(handle, (byte)keyId, name);	// 设置面板按键名字
					// Both calls must return 0 for the pages to close; otherwise the page stays
					// open and only the two codes are logged.
					if (retBind == 0 && retSet == 0) {
						finish();
						ActivityManagement.getInstance().finishActivity(RulesListActivity.rulesList);
						ActivityManagement.getInstance().finishActivity(ChengpuEditRulesActivity.class);
					} else {
						Log.Activity.d("CpScenePanel --> retBind = " + retBind + ", retSet = " + retSet);
					}
				}
			}
		});
	}
	
	// 绑定规则
	final int hmCpScenePanelKeyBind() {
		Log.Activity.d("CpScenePanel --> masterSn = " + masterSn + ", slaveSn = " + slaveSn
				+ ", keyId = " + keyId + ", mListKeysRuleId.size() = " + mListKeyRulesId.size());
		int[] ruleIds = new int[mListKeyRulesId.size()];
		for(int i=0; i<ruleIds.length; i++) {
			Log.Activity.d("CpScenePanel --> ruleId = " + String.valueOf(mListKeyRulesId.get(i)));
			ruleIds[i] = mListKeyRulesId.get(i);
		}
		// keyId goes over as an int here, whereas setKey receives it cast to a byte.
		return LinkageManager.getInstance().hmScenePanelKeyBind(masterSn, slaveSn, keyId, ruleIds);
	}
	
	private void setOnTextChangeListener() {
		mEdName.addTextChangedListener(new EditTextWatcher(18) {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				byte[] btmp = null;
				// The counter only updates while the text is at most 18 bytes in the default
				// charset; past that it keeps its last value.
				if((btmp = s.toString().getBytes()) != null && btmp.length <= 18) {
					mTvNameLen.setText(getKeyNameLen(mEdName.getText().toString()));
				}
			}
		});
		// 触摸输入框时，将提示文字清空
		mEdName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					mEdName.setHint("");
				}
				// Returning false leaves the touch to the EditText, so focus and cursor handling
				// still run after the hint is cleared.
				return false;
			}
		});
	}

	final String getKeyNameLen(String txt) {
		// Estimates the length in 3-byte units, rounded up, out of 6. For example, "ab" is 2
		// bytes, so (2+2)/3 = 1 and it shows "1/6". Three CJK characters take 9 UTF-8 bytes, so
		// (9+2)/3 = 3 and it shows "3/6".
		return String.format(Locale.US, "%d/%d", (txt.getBytes().length+2)/3, 6);
	}
}
