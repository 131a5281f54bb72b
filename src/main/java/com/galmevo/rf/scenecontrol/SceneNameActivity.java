/*
 * Lets the user rename one key of a scene panel and bind a list of rule ids to that key. onCreate
 * reads the device handle, the key number and the rule ids from the intent extras. onResume and
 * device callbacks look the device up again by handle and cache its master and slave serials and
 * its ScenePanel data; only onResume refills the name field from the panel. The complete button
 * binds the rules through LinkageManager and sends the name with ScenePanel.setKey. When both
 * return 0, it closes this screen and the rules list and scene edit screens.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.LanguageManager;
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

public class SceneNameActivity extends BaseActivity {
	private final int TEXT_COLOR = Color.parseColor("#99000000");
	private final int HINT_TEXT_COLOR = Color.parseColor("#55000000");
	
	EditText mEdName;
	TextView mTvNameLen;
	private ImageView mIvNameClean;
	
	/**
	 * Key number from the extras, counted from 1, or -1 when absent; refreshUi indexes keys with
	 * keyId - 1, and the same value is sent as the key byte to setKey.
	 */
	int keyId;
	/**
	 * Name that was loaded into the field; the complete button skips setKey when the text still
	 * equals it.
	 */
	String nameBak;
	int handle;
	private long masterSn;
	private long slaveSn;
	private DevInfo dev;
	
	private ScenePanel mScenePanel;  //场景面板数据
	
	private Bundle Extras;
	private List<Integer> mListKeyRulesId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_scene_name_page);
		addTitleBtn();
		setOnTextChangeListener();
		setOnClickListner(mIvNameClean);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		setTitle(getString(R.string.rf_group_rename));
		mEdName = (EditText)subFindViewById(R.id.scene_name_edit);
		mTvNameLen = (TextView)subFindViewById(R.id.scene_name_len);
		mIvNameClean = (ImageView)subFindViewById(R.id.scene_name_clean);
		// The filter caps the text at 18 characters, while the counter shows bytes divided by 3
		// out of 6, so six 3-byte UTF-8 characters fill both limits.
		mEdName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
		mEdName.setHintTextColor(HINT_TEXT_COLOR);
		mEdName.setTextColor(TEXT_COLOR);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(initDevInfo()) {
			refreshUi(keyId - 1);
		}
		// Runs with type 0 whether or not the panel data was found.
		checkStatus(0, handle, dev);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(R.id.scene_name_clean == v.getId()) {  //清除掉输入框中的内容
			mEdName.setText("");
		}
	}
	
	@Override
	protected void CallbackHandler(int type, int handle, int result) {
		super.CallbackHandler(type, handle, result);
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
		// For these callback types the device data is re-read but the field is not refilled, so
		// text the user typed stays in place.
		case 11:
			initDevInfo();
			checkStatus(type, handle, dev);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获得控制场景开关的实例handle和住设备实例下开关序号
	 */
	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (null != Extras) {
			handle = Extras.getInt("handle");
			keyId = Extras.getInt("keyId", -1);
			// Rule ids arrive as strings and are kept in order as integers for the later bind
			// call.
			mListKeyRulesId = StringToInt(Extras.getStringArray("ruleIds"));
		}
	}
	
	/**
	 * Parses each entry with Integer.parseInt, keeping order; for example {"3","7"} gives [3, 7],
	 * and a non-numeric entry throws NumberFormatException.
	 */
	public List<Integer> StringToInt(String[] strArr) {
		List<Integer> intArry = new ArrayList<Integer>();
		for (int i = 0; i < strArr.length; i++) {
			intArry.add(Integer.parseInt(strArr[i]));
		}
		return intArry;
	}
	
	/**
	 * 初始化设备信息
	 */
	private boolean initDevInfo() {
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (null != obj && null != obj.dev_info) {
			dev = obj.dev_info;
			masterSn = dev.sn;
			slaveSn = obj.sn;
			// If the device is found but has no private data, the panel cached by an earlier call
			// is kept, so the method can still return true.
			if (null != ((Slave) obj).rfdev.dev_priv_data) {
				mScenePanel = (ScenePanel)((Slave)obj).rfdev.dev_priv_data;
			}
		} else {
			mScenePanel = null;
		}
		return mScenePanel == null ? false : true;
	}
	
	
	/**
	 * 用按键当前名称填充输入框
	 * 
	 * @param btnId
	 */
	private void refreshUi(int btnId) {
		// Only indexes 0 to 3 are read; for example keyId 2 reads keys[1], while a missing keyId
		// (-1 gives -2) leaves the field empty.
		if(btnId >=0 && 4>btnId) {
			if((true == mScenePanel.keys[btnId].valid) && (!mScenePanel.keys[btnId].name.equals(""))){
				nameBak = mScenePanel.keys[btnId].name;
			}else {
				nameBak = "";
			}
		}else {
			nameBak = "";
		}
		mEdName.setText(nameBak);
		// Puts the cursor after the last character.
		mEdName.setSelection(mEdName.getText().length());
	}

	/**
	 * 获取开关默认的名称, 以中文为例，"上" 在中文中为"上键"，而在英文中为"top key"
	 * @param mBtnId
	 * @return
	 */
	private String getKeyDefaultName(Context mContext, int mBtnId) {
		String name = "";
		switch (mBtnId) {
		case 0:
			name = mContext.getString(R.string.rf_hm_his_top_key);
			break;
		
		case 1:
			name = mContext.getString(R.string.rf_hm_his_right_key);
			break;
		
		case 2:
			name = mContext.getString(R.string.rf_hm_his_bottom_key);
			break;
			
		case 3:
			name = mContext.getString(R.string.rf_hm_his_left_key);
			break;

		default:
			break;
		}
		
		if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
			String[] temp = name.split(" ");
			if (null != temp && 0 != temp.length) {
				name = temp[0];
			}
		}
		
		return name;
	}
	
	/**
	 * 添加右侧的完成按钮
	 */
	private void addTitleBtn() {
		addTitleButton(getString(R.string.common_complete),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String name = mEdName.getText().toString();
						// An empty name shows a toast and sends neither the binding nor the name.
						if(!name.equals("")){
							// The binding is sent on every confirm; retSet stays 0 when the name
							// is unchanged, so then only the binding result decides.
							int retBind = hmScenePanelKeyBind();
							int retSet = 0;
							if (!name.equals(nameBak)) {
								retSet = ScenePanel.setKey(handle, (byte) keyId, name);
							}
							
							// On any non-zero result the screen stays open and only the two codes
							// are logged.
							if (0 == retBind && 0 == retSet) {
								finish();
								ActivityManagement.getInstance().finishActivity(RulesListActivity.rulesList);
								ActivityManagement.getInstance().finishActivity(SceneEditActivity.class);
							}else {
								Log.Activity.d("ScenePanel --> retBind = " + retBind + ", retSet = " + retSet);
							}
						}else {
							AlertToast.showAlert(getApplicationContext(),getString(R.string.rf_hm_scenectrl_name_none));
							return;
						}
					}
				});
	}
	
	/**
	 * 场景控制面板按键绑定
	 * @return
	 */
	final int hmScenePanelKeyBind() {
		Log.Activity.d("ScenePanel --> masterSn = " + masterSn 
				+ ", slaveSn = " + slaveSn 
				+ ", keyId = " + keyId 
				+ ", mListKeysRuleId.size() = " + mListKeyRulesId.size());
		// Copies the rule list into an int array in the same order for LinkageManager.
		int[] rules = new int[mListKeyRulesId.size()];
		for (int i = 0; i < rules.length; i++) {
			Log.Activity.d("ScenePanel --> ruleId = " + String.valueOf(mListKeyRulesId.get(i)));
			rules[i] = mListKeyRulesId.get(i);
		}
		return LinkageManager.getInstance().hmScenePanelKeyBind(masterSn, slaveSn, keyId, rules);
	}
	
	
	/**
	 * 设置名字输入框的监听
	 */
	private void setOnTextChangeListener() {
		mEdName.addTextChangedListener(new EditTextWatcher(18) {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Length is counted in bytes; above 18 bytes the counter is left as it was.
				int len = s.toString().getBytes().length;
				if (len > 18) {
					return;
				} else {
					mTvNameLen.setText(getKeyNameLen(mEdName.getText().toString()));
				}
			}
		});
		
		mEdName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Clears the hint when the finger lifts; returning false lets the EditText
					// still handle the touch for focus and cursor.
					mEdName.setHint("");
				}
				return false;
			}
		});
	}

	final String getKeyNameLen(String name) {
		// Rounds the byte count up to thirds: "abcd" is 4 bytes, so (4+2)/3 = 2; two Chinese
		// characters are 6 bytes, so (6+2)/3 = 2; both show "2/6".
		int len = (name.getBytes().length + 2) / 3;
		return String.format(Locale.US, "%d/%d", len, 6);
	}
}
