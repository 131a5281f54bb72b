/*
 * Shows and edits the colour, brightness and power of the device whose serial arrives in the
 * intent extras. All state lives in mCurParams. User input writes into it and sends it as a type-6
 * develop packet, while incoming type-6 packets from the same serial overwrite it and redraw the
 * views through refreshUI. onStart sends the params with subcmd 1, and every user edit sends them
 * with subcmd 0.
 */
package com.galmevo.ledelight.develop;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.R;

public class LightDevelopActivity extends BaseDevelopActivity {

	private static final int CLICK_CTRL_SPACE = 300;
	
	private TextView mTxtRGB = null;
	private VerticalProgressBar mVpbLight = null;
	private CircleColorPickerView mCpvPicker = null;
	private Button mBtnPower = null;

	private boolean mPowerStat = true;

	private LinearLayout mLlLight = null;
	
	private int handle = 0;
	private long mSn = 0;
	TextView mTxtLight;

	LedeConfigParam mCurParams = new LedeConfigParam();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getExtras();

		setContentView(R.layout.activity_develop_lede);
		setStatusErrFullScreenEnabled(true);

		setBackButtonVisibility(true);
		setTitle("选取颜色");
		setTitleVisibility(true);
	}

	private void getExtras() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			handle = b.getInt("handle");
			mSn = b.getLong("sn");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// On the first start mCurParams still holds its zero defaults, and nothing is sent when no
		// serial came in the extras.
		doSendCmd(mCurParams, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUI();
	}
	
	@Override
	protected void developCallBack(int type, long ident, byte[] buffer) {
		super.developCallBack(type, ident, buffer);
		// Packets of another type or from another serial are ignored. A failed 20-byte parse
		// leaves mCurParams and the views untouched.
		if (type == 6 && ident == mSn) {
			if(mCurParams.toObject(buffer)) {
				mCurParams.subcmd = 0;
				refreshUI();
			}
		}
	}
	
	/**
	 * Writes subcmd into the caller's params object itself. Returns false without sending when
	 * params is null or mSn is 0, and otherwise true only when ClSendDevelopPkt returns 0.
	 */
	final boolean doSendCmd(LedeConfigParam params, boolean openClose) {
		boolean ret = true;
		if (params != null && mSn > 0) {
			if (openClose) {
				params.subcmd = 1;
			} else {
				params.subcmd = 0;
			}
			byte[] buffer = params.toBytes();
			int res = CLib.ClSendDevelopPkt(6, mSn, buffer);
			Log.Activity.i("zzzz send cmd : " + res + " ,param = " + params);
			ret = (res == 0);
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Dereferences the views assigned in initSubView, so it must not run before they are set.
	 */
	final void refreshUI() {
		// Any power byte other than 1 counts as off.
		mPowerStat = (mCurParams.power == 1);
		mBtnPower.setSelected(mPowerStat);
		checkPowerUI();
		
		setLightProgress(mCurParams.org_wc_l);

		// The fields are signed bytes, so & 0xFF restores 0 to 255; for example, a stored -56
		// becomes 200.
		int color = Color.rgb(mCurParams.r & 0xFF, mCurParams.g & 0xFF, mCurParams.b & 0xFF);
		mCpvPicker.setRgbValue(color);
		setRGBText(mCpvPicker.getRgbValue());
	}
	
	private void checkPowerUI(){
		if (mPowerStat) {
			mTxtRGB.setVisibility(View.VISIBLE);
			mLlLight.setVisibility(View.VISIBLE);
			
			mCpvPicker.setEnabled(true);
		} else {
			mTxtRGB.setVisibility(View.INVISIBLE);
			mLlLight.setVisibility(View.INVISIBLE);
			
			mCpvPicker.setEnabled(false);
		}
	}
	
	final void setRGBText(int rgb) {
		StringBuilder sb = new StringBuilder();
		sb.append("R:").append(Color.red(rgb)).append("  ");
		sb.append("G:").append(Color.green(rgb)).append("  ");
		sb.append("B:").append(Color.blue(rgb));
		mTxtRGB.setText(sb.toString());
	}

	private void setLightProgress(int progress)
	{
		// org_wc_l is a signed byte, so stored values of 101 to 127 and all negatives display as
		// 0%.
		if(progress < 0 || progress > 100)
		{
			progress = 0;
		}
		mTxtLight.setText(progress+"%");
		mVpbLight.setProgress(progress);
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		mTxtLight = (TextView) subFindViewById(R.id.txt_develop_light);
		mTxtRGB = (TextView) subFindViewById(R.id.txt_develop_rgb);
		mVpbLight = (VerticalProgressBar) subFindViewById(R.id.vpb_develop_light);
		mCpvPicker = (CircleColorPickerView) subFindViewById(R.id.cpv_develop_color_picker);
		mBtnPower = (Button) subFindViewById(R.id.btn_develop_power);
		mLlLight = (LinearLayout) subFindViewById(R.id.ll_develop_light);
		
		mVpbLight.setMaxProgress(100);
		mVpbLight.setProgress(50);
		mVpbLight.setProgressChangeListener(new VerticalProgressBar.OnProgressChangeListener() {
			@Override
			public void progressChangeListener(int progress, boolean fromUser) {
				mTxtLight.setText(progress+"%");
				// Only changes flagged fromUser are stored and sent; other changes just update the
				// label.
				if (fromUser) {
					mCurParams.org_wc_l = (byte) progress;
					doSendCmd(mCurParams, false);
				}
			}
		});
		
		mCpvPicker.setRgbValue(0xFF00FF00);
		mCpvPicker.setOnColorChangedListener(new CircleColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int rgb, boolean fromUser) {
				setRGBText(rgb);
				// 只有用户手动操作的才需要通知小机
				if (fromUser) {
					// Channel values above 127 wrap negative in the byte, so 200 is stored as -56
					// until refreshUI masks it back.
					mCurParams.r = (byte) Color.red(rgb);
					mCurParams.g = (byte) Color.green(rgb);
					mCurParams.b = (byte) Color.blue(rgb);

					doSendCmd(mCurParams, false);
				}
			}
		});

		mBtnPower.setSelected(mPowerStat);
		mBtnPower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When clickInTime returns true for CLICK_CTRL_SPACE, the click is dropped without
				// sending.
				if (AppTimerManager.clickInTime(CLICK_CTRL_SPACE)) {
					return;
				}
				// Swaps 0 and 1, and other values map by remainder, so 2 becomes 1. refreshUI runs
				// right away, so the screen follows the local value without waiting for a reply.
				mCurParams.power = (byte) ((mCurParams.power + 1) % 2);
				doSendCmd(mCurParams, false);
				refreshUI();
			}
		});
	}
}
