/*
 * Lets the user rename up to four channels of an RF switch, found by the integer handle passed in
 * the launching intent. onCreate resolves the device through refreshData. If no switch state is
 * found, it shows an offline alert and closes; otherwise it shows the layout and an OK title
 * button. initSubView hides rows beyond the switch's group count and copies each box's text into
 * names. onResume reloads the current channel names into the boxes, and OK sends a rename for each
 * changed, non-empty entry before closing.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.menu.ViewSizeUtils;

public class MlRenameActivity extends BaseActivity {
	
	/**
	 * Handle from the intent extra "handle", 0 when absent; used for the device lookup and for
	 * every rename command.
	 */
	private int handle;
	private Slave slave;
	private RFSwitchStat rfSwitchStat;
	private DevInfo dev;
	private TextView road1;
	private TextView road2;
	private TextView road3;
	private TextView road4;
	private ClearableLinedEditText name1;
	private ClearableLinedEditText name2;
	private ClearableLinedEditText name3;
	private ClearableLinedEditText name4;
	private SoundUtls soundUtls;
	private static final int MAXLENGTH = 21;
	
	/**
	 * Latest typed text per channel, slots 0 to 3, written only by the text-change listeners; a
	 * slot stays null until its box reports a change.
	 */
	String[] names = new String[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(true, false);
		getExtraData();
		// Without switch state the screen closes before any layout is set, so the view fields are
		// never assigned for this instance.
		if (!refreshData()) {
			AlertToast.showAlert(this, MlRenameActivity.this
					.getString(R.string.sys_dev_offline));
			finish();
		} else {
			setContentView(R.layout.activity_rf_ml_rename);
			setTitle(MlRenameActivity.this.getString(R.string.equip_modname));
			addTitleBtn();
		}
	}

	private void getExtraData() {
		handle = getIntent().getIntExtra("handle", 0);
	}

	private boolean refreshData() {
		// rfSwitchStat is only assigned, never cleared, so a state found earlier survives a later
		// failed lookup and the method still returns true.
		slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (slave != null) {
			dev = slave.dev_info;
			if (slave.rfdev != null) {
				if (slave.rfdev.dev_priv_data instanceof RFSwitchStat) {
					rfSwitchStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
				}
			}

		}
		return rfSwitchStat != null;
	}

	@Override
	protected void initSubView() {
		if (rfSwitchStat != null) {
			// Rows are hidden below by group_num: 3 hides row 4, 2 hides rows 3 and 4, 1 hides
			// rows 2 to 4, and any other value leaves all four rows shown.
			road1 = (TextView) findViewById(R.id.img_list_rf_ml_textView1);
			road2 = (TextView) findViewById(R.id.img_list_rf_ml_textView2);
			road3 = (TextView) findViewById(R.id.img_list_rf_ml_textView3);
			road4 = (TextView) findViewById(R.id.img_list_rf_ml_textView4);
			name1 = (ClearableLinedEditText) findViewById(R.id.edittext_list_rf_ml_name1);
			name2 = (ClearableLinedEditText) findViewById(R.id.edittext_list_rf_ml_name2);
			name3 = (ClearableLinedEditText) findViewById(R.id.edittext_list_rf_ml_name3);
			name4 = (ClearableLinedEditText) findViewById(R.id.edittext_list_rf_ml_name4);
			// 根据路数显示输入框
			if(rfSwitchStat.group_num == 3) {
				/**
				 * 3路的话隐藏第四路文本框和输入框
				 */
				road4.setVisibility(View.GONE);
				name4.setVisibility(View.GONE);
			} else if(rfSwitchStat.group_num == 2) {
				/**
				 * 2路的话隐藏第三、四路文本框和输入框
				 */
				road4.setVisibility(View.GONE);
				name4.setVisibility(View.GONE);
				
				road3.setVisibility(View.GONE);
				name3.setVisibility(View.GONE);
			} else if (rfSwitchStat.group_num == 1) {
				/**
				 * 1路的话隐藏第二、三、四路文本框和输入框
				 */
				road4.setVisibility(View.GONE);
				name4.setVisibility(View.GONE);
				
				road3.setVisibility(View.GONE);
				name3.setVisibility(View.GONE);
				
				road2.setVisibility(View.GONE);
				name2.setVisibility(View.GONE);
			}

			// Each listener copies its box's text into the matching names slot, so editRoadName
			// works from what the user typed rather than from the boxes.
			name1.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {

				@Override
				public void onTextChange(String text, boolean ifShowClearIcon) {
					names[0] = text;
				}
			});

			name2.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {

				@Override
				public void onTextChange(String text, boolean ifShowClearIcon) {
					names[1] = text;
				}
			});
			name3.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {

				@Override
				public void onTextChange(String text, boolean ifShowClearIcon) {
					names[2] = text;
				}
			});
			name4.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {

				@Override
				public void onTextChange(String text, boolean ifShowClearIcon) {
					names[3] = text;
				}
			});

		}

	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// onClickView runs only when AppTimerManager.clickInTime(300) returns false; a true result
		// drops the click.
		if (!AppTimerManager.clickInTime(300)) {
			onClickView(v);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refreshData()) {
			refreshUI();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundUtls != null) {
			soundUtls.release();
		}
	}

	@Override
	protected void CallbackHandler(final int type, final int handle, int param) {
		super.CallbackHandler(type, handle, param);
		switch (type) {
		// Only callback type 4 is handled, passing the cached dev to checkStatus; other types are
		// ignored.
		case 4:
			checkStatus(type, handle, dev);
			break;
		default:
			break;
		}
	}

	private void onClickView(View v) {

	}

	

	private void refreshUI() {
		// Nothing is filled when keys is null or empty; otherwise all four boxes are filled from
		// keys[0] to keys[3], hidden rows included, and each is restyled.
		if (rfSwitchStat.keys != null && rfSwitchStat.keys.length > 0) {
			name1.setText(rfSwitchStat.keys[0].name);
			name2.setText(rfSwitchStat.keys[1].name);
			name3.setText(rfSwitchStat.keys[2].name);
			name4.setText(rfSwitchStat.keys[3].name);
			resetSize(name1);
			resetSize(name2);
			resetSize(name3);
			resetSize(name4);
		}
	}
	
	/**
	 * Styles one name box: 21-character limit, an always-visible 12 sp length counter with a
	 * 24-unit right margin from ViewSizeUtils, a hidden clear icon, 14 sp text, an underline 16 dp
	 * down, and a name hint.
	 */
	private void resetSize(ClearableLinedEditText view) {
		ViewSizeUtils vsUtils = ViewSizeUtils.getInstance();
		view.setMaxLength(MAXLENGTH);
		view.setAlwaysShowLenAndClear(true);
		view.getLenTextView().setTextColor(getResources().getColor(R.color.black_20));
		view.getClearImageView().setVisibility(View.INVISIBLE);
		view.setTextLenVisible(true);
		TextView clearIcon = view.getLenTextView();
		clearIcon.setTextColor(getResources().getColor(R.color.black_60));
		clearIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)clearIcon.getLayoutParams();
		lp.rightMargin = vsUtils.getDesiredWidth(24);
		clearIcon.setLayoutParams(lp);
		EditText editText = view.getEditText();
		clearIcon.setLayoutParams(lp);
		editText.setTextColor(getResources().getColor(R.color.black_70));
		editText.setHintTextColor(getResources().getColor(R.color.black_20));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		view.getUnderLineView().setBackgroundColor(getResources().getColor(R.color.black_20));
		RelativeLayout.LayoutParams underLineLp = (RelativeLayout.LayoutParams)view.getUnderLineView().getLayoutParams();
		underLineLp.topMargin = ScreenUtil.dp2px(this, 16);
		view.getUnderLineView().setLayoutParams(underLineLp);
		view.adjustEditTextPosition();
		view.setHint(getResources().getString(R.string.health_enter_name));
	}
	
	@SuppressLint("NewApi")
	private void setViewAlpha(View view, float alpha) {
		// setAlpha exists only from API 11 (HONEYCOMB), so on older versions the call does
		// nothing.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setAlpha(alpha);
		}
	}
	
	protected void addTitleBtn() {
		cleranTitleButton();
		addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The boolean from editRoadName is not read; the screen closes in either case.
				editRoadName();
				MlRenameActivity.this.finish();
			}
		});
	}

	final boolean editRoadName() {
		int ret = 0;

		for (int i = 0; i < names.length; i++) {
			// A slot is sent only when its text is non-empty and differs from keys[i].name, with a
			// 1-based channel number: names[1] = "Lamp" against "Light" sends
			// sendCtrlRename(handle, 2, "Lamp").
			if (!TextUtils.isEmpty(names[i])
					&& !names[i].equals(rfSwitchStat.keys[i].name)) {
				ret = rfSwitchStat.sendCtrlRename(handle, (byte) (i + 1),
						names[i]);
			}
		}

		// ret holds the result of the last rename sent, or 0 when none was sent; true means that
		// value is 0.
		return ret == 0;
	}
}
