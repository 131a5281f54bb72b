/*
 * Shows why a remote-code match failed and what to try next, then lets the user go back and retry.
 * onCreate reads the error code, device handle and device name from the launching Intent, inflates
 * the layout, and maps the code to a reason text plus one or two solution hints, each with an
 * icon. The views are bound in initSubView, and initData writes into them, so initData must run
 * only after those fields are assigned. The retry button starts FDPMatchEncodeActivity with the
 * same handle and closes this page.
 */
package com.galmevo.rf.freedompaster;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPMatchFailActivity extends BaseActivity {

	/**
	 * Reason text for the failure, filled by initData from the error code.
	 */
	private TextView mTxtReason = null;
	// 解决方案一
	private TextView mTxtSolveOne = null;
	// 解决方案二
	private TextView mTxtSolveTwo = null;
	// 中间的文本分割线
	private View mTxtLine = null;
	// 返回重试按钮
	private Button mBtnRetry = null;

	// 错误提示信息字符串
	private String mErrorTips = null;
	/**
	 * Only case 4 sets the second hint and its icon; every other case leaves them null, and that
	 * hides the second row.
	 */
	private String mSolveOne = null;
	private String mSolveTwo = null;
	private Drawable mDrawableOne = null;
	private Drawable mDrawableTwo = null;
	private String mDevName = null;
	/**
	 * Error code from the "errCode" extra; it stays 0 when no extras arrive, so initData falls
	 * into its default branch.
	 */
	private int mErrCodeType = 0;

	/**
	 * Device handle taken from the Intent and passed on unchanged to the encode screen on retry.
	 */
	private int handle = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras must be read before initData, because the switch reads mErrCodeType and case 4
		// formats mDevName.
		getExtras();
		setContentView(R.layout.activity_fdp_mactch_fail);
		initData();
		setTitle(getString(R.string.mactch_code));
	}

	/**
	 * 获取参数
	 */
	private void getExtras() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 for a missing key, and getString returns null, so a partial
			// bundle still reaches the default case.
			mErrCodeType = bundle.getInt("errCode");
			handle = bundle.getInt("handle");
			mDevName = bundle.getString("devName");
		}

	}

	/**
	 * 初始化故障类型数据
	 */
	private void initData() {
        // The second-hint fields are reset so the visibility test below sees null unless the
        // chosen case sets them.
        mSolveOne = null;
        mSolveTwo = null;
        mDrawableOne = null;
        mDrawableTwo = null;
		switch (mErrCodeType) {
		case 1:
			mErrorTips = getString(R.string.dev_not_connect_server);
			mSolveOne = getString(R.string.solve_check_route);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
            break;
		case 2:
			mErrorTips = getString(R.string.process_matching);
			mSolveOne = getString(R.string.solve_retry_later);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_retry);
            break;
		case 3:
			mErrorTips = getString(R.string.dev_err_waiting_dev_timeout);
			mSolveOne = getString(R.string.solve_check_route);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
            break;
		case 4:
			mErrorTips = getString(R.string.wait_ir_timeout);
			mSolveOne = String.format(getString(R.string.solve_check_remoter_duizhun), mDevName);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_duizhun);
			mSolveTwo = getString(R.string.solve_check_remoter_power);
			mDrawableTwo = getResources().getDrawable(R.drawable.ic_match_fail_power);
            break;
		case 5:
			mErrorTips = getString(R.string.dev_err_trans_ir_fail);
			mSolveOne = getString(R.string.solve_check_route);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
            break;
		case 6:
			mErrorTips = getString(R.string.dev_err_phone_net);
			mSolveOne = getString(R.string.solve_check_phone);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_signal);
            break;
		case 7:
			mErrorTips = getString(R.string.wait_server_code_timeout);
			mSolveOne = getString(R.string.solve_retry_later);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_retry);
            break;
		case 8:
			mErrorTips = getString(R.string.dev_err_ir_invalid);
			mSolveOne = getString(R.string.solve_retry_later);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_retry);
            break;
		case 9:
			mErrorTips = getString(R.string.dev_err_dowload_fail);
			mSolveOne = getString(R.string.solve_check_route);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
            break;
		case 10:
			mErrorTips = getString(R.string.dev_err_transform_to_device);
			mSolveOne = getString(R.string.solve_check_route);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);
            break;
		default:
			// The raw code is appended to the unknown-error text, so code 12 shows that text
			// followed by "12".
			mErrorTips = getString(R.string.dev_err_unknow) + mErrCodeType;
			mSolveOne = getString(R.string.solve_check_route);
			mDrawableOne = getResources().getDrawable(R.drawable.ic_match_fail_route);

            break;

		}
		mTxtReason.setText(mErrorTips);
		mTxtSolveOne.setText(mSolveOne);
		// Each branch sets mDrawableOne, so it is never null here; setCompoundDrawables draws with
		// the drawable's current bounds, so they must be set first or the icon has empty bounds.
		mDrawableOne.setBounds(0, 0, mDrawableOne.getMinimumWidth(), mDrawableOne.getMinimumHeight());
		// The icon goes in the bottom slot, below the hint text.
		mTxtSolveOne.setCompoundDrawables(null, null, null, mDrawableOne);
		// The test is true for every code except 4. INVISIBLE hides the divider and second hint
		// but keeps their space, so the layout does not shift.
		if (TextUtils.isEmpty(mSolveTwo) && mDrawableTwo == null) {
			mTxtLine.setVisibility(View.INVISIBLE);
			mTxtSolveTwo.setVisibility(View.INVISIBLE);
		} else {
			mTxtLine.setVisibility(View.VISIBLE);
			mTxtSolveTwo.setVisibility(View.VISIBLE);
			mTxtSolveTwo.setText(mSolveTwo);
			// mDrawableTwo is only non-null in case 4, which is also the only case that reaches
			// this branch.
			mDrawableTwo.setBounds(0, 0, mDrawableTwo.getMinimumWidth(), mDrawableTwo.getMinimumHeight());
			mTxtSolveTwo.setCompoundDrawables(null, null, null, mDrawableTwo);
		}

	}

    @Override
    protected void initSubView() {
        super.initSubView();
        mTxtReason = (TextView) subFindViewById(R.id.txt_match_fail_reason);
        mTxtSolveOne = (TextView) subFindViewById(R.id.txt_match_fail_solve_one);
        mTxtSolveTwo = (TextView) subFindViewById(R.id.txt_match_fail_solve_two);
        mTxtLine = subFindViewById(R.id.line_match_fail);
        mBtnRetry = (Button) subFindViewById(R.id.btn_match_fail_retry);
        setOnClickListner(mBtnRetry);
    }

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Clicks on any view registered with this callback land here; initSubView registers only
		// the retry button.
		Intent encodeInteng = new Intent(this, FDPMatchEncodeActivity.class);
		encodeInteng.putExtra("handle", handle);
		startActivity(encodeInteng);
		// Finishing removes this failure page from the back stack, so Back from the encode screen
		// does not return to it.
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// 监听back键
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key is consumed here, so this page closes without passing the key to the
			// base class.
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onBackBtnClick() {
        super.onBackBtnClick();
        finish();
    }
}
