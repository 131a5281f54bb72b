/*
 * Runs a remote-control code-matching session for a TV or set-top box through the native CLib
 * calls. onCreate reads the device handle, panel type and rc id from the intent, builds the page
 * and starts matching. After that, progress arrives as numeric events in CallbackHandler, which
 * acts only while isMatching is true. Event 1272 moves to the next key through startNextMatch,
 * 1211 moves the progress bar, 1213 ends in a success dialog, and 1257 to 1259 stop the session
 * and show the failure view. That view's retry button resets the prompt and starts over, and
 * onDestroy stops any session still running.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RcMatchStat;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

public class AirPlugRcMatchActivity extends BaseActivity
{
	private final String TAG = "AirPlugRcMatchActivity  ";
	/**
	 * Device handle, rc id and panel type all come from the intent extras and stay 0 when no
	 * extras were passed.
	 */
	private int handle = 0;
	private byte rCId = 0;
	private byte panelType = 0;

	/**
	 * Scale of the progress bar; handleProgressBar maps the native step counts onto
	 * 0..MAX_PROGRESS.
	 */
	private static final int MAX_PROGRESS = 1000;
	/**
	 * Timeout handed to both ClRcStartMatch and ClRcStartNextMatch.
	 */
	private static final int CLOUD_MATCH_WAIT_TIME_OUT = 120;
	private static final int MATCH_CODE = 1;
	private AirPlug airPlug;
	RelativeLayout rlMatchFail;
	RelativeLayout rlCloudMatch;
	private RelativeLayout rlCodeMatch;
	private ProgressBar pbMatch;
	/**
	 * Set only after the native library accepts a start request; CallbackHandler ignores every
	 * event and onDestroy skips stopping while it is false.
	 */
	private boolean isMatching = false;
	private TextView tvMatchPercent;
	private TextView tvMatchStartRemind;
	private TextView tvMatchingWarn;
	private TextView tvMatchingTitle;
	private CustomProgressBarDialog pDialog;
	private String[] btnArray;
	private ImageView imgvCurStep;
	private TextView txtvCurStep;
	TextView tvMatchFailTry;
	CustomSlidDialog cDialog;
	private CustomSlidDialog customDialog;

	/**
	 * 等待红外数据超时
	 */
	private static final int ERR_CM_WAIT_IR_SINGLE = 1;
	/**
	 * 正在匹配
	 */
	private static final int ERR_CM_PROCESS_MATCHING = 2;
	/**
	 * 等待服务端返回码超时
	 */
	private static final int ERR_CM_WAIT_SERVER_CODE = 3;
	/**
	 * 匹配没有结果
	 */
	private static final int ERR_CM_NO_RESULT = 4;
	/**
	 * 通信出错
	 */
	private static final int ERR_CM_DEV_NET_ERROR = 5;
	/**
	 * 设备接收对码数据超时
	 */
	private static final int ERR_CM_TO_DEV_TIME_OUT = 0x10;

	/**
	 * Extras must be read before refreshData and startMatch, because both use handle. The layout
	 * must be set before initPageView and startMatch, because both touch its views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtraData();
		refreshData();
		setContentView(R.layout.activity_rc_match);
		initPageView();
		startMatch();
	}

	/**
	 * Bundle.getInt and getByte return 0 for a missing key, so absent values leave panelType at 0,
	 * which is treated as a TV.
	 */
	private void getExtraData()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			handle = bundle.getInt("handle");
			panelType = bundle.getByte("panel_type");
			rCId = bundle.getByte("rc_id");
		}
	}

	/**
	 * airPlug stays null when no device matches the handle.
	 */
	private void refreshData()
	{
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (null != dev)
		{
			airPlug = dev.airPlug;
		}
	}

	/**
	 * Uses views that initSubView assigns, so those fields are null until that override has run.
	 */
	private void initPageView()
	{
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// panel type 2: set-top box, otherwise TV
		if (panelType == 2)
		{
			setTitle(getString(R.string.airplug_rc_match_stb));
			((ImageView) findViewById(R.id.config_img)).setImageResource(R.drawable.img_rc_config_code_match_stb);
			btnArray = getResources().getStringArray(R.array.air_plug_rc_stb_btns);
		}
		else
		{
			setTitle(getString(R.string.airplug_rc_match_tv));
			btnArray = getResources().getStringArray(R.array.air_plug_rc_tv_btns);
		}
		setMatchToDef();
		tvMatchingWarn.setText(mapTypeString(R.string.airplug_rcmatch_warn));
		tvMatchingTitle.setText(mapTypeString(R.string.airplug_rc_match_remind_progress));
	}

	/**
	 * Passing -1 makes buildStartRemind fall back to the generic switch-key name, since no
	 * recommended key is known yet.
	 */
	final void setMatchToDef()
	{
		imgvCurStep.setVisibility(View.VISIBLE);
		txtvCurStep.setVisibility(View.GONE);
		imgvCurStep.setImageResource(R.drawable.stb_power);
		tvMatchStartRemind.setText(buildStartRemind(mapTypeString(R.string.airplug_rc_match_remind_press), (byte) -1));
	}

	/**
	 * Swaps the "YY" placeholder for the key name, then enlarges the first occurrence of the
	 * highlight string and of the key name 1.2 times and colours both red. For example, defIdx -1
	 * or any index past the end of btnArray selects the generic key text instead of a button name.
	 */
	private SpannableString buildStartRemind(String remindStr, byte defIdx)
	{
		int remindColor = getResources().getColor(R.color.red);
		String highlightStr = getString(R.string.slave_808);
		String remindTmp;
		if (defIdx >= 0 && defIdx < btnArray.length)
		{
			remindTmp = btnArray[defIdx];
		}
		else
		{
			remindTmp = getString(R.string.eq_light_switch);
		}
		remindStr = remindStr.replace("YY", remindTmp);
		SpannableString style = new SpannableString(remindStr);
		int start = remindStr.indexOf(highlightStr);
		int start2 = remindStr.indexOf(remindTmp);
		if (start >= 0)
		{
			style.setSpan(new RelativeSizeSpan(1.2f), start, start + highlightStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// 设置字体颜色
			style.setSpan(new ForegroundColorSpan(remindColor), start, start + highlightStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (start2 >= 0)
		{
			style.setSpan(new RelativeSizeSpan(1.2f), start2, start2 + remindTmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// 设置字体颜色
			style.setSpan(new ForegroundColorSpan(remindColor), start2, start2 + remindTmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return style;
	}
	
	/**
	 * Fills the "XX" placeholder with the set-top-box type name when panelType is 2, and with the
	 * TV type name otherwise.
	 */
	private String mapTypeString(int resID)
	{
		return panelType == 2 ? getString(resID).replace("XX", getString(R.string.equipment_type_tvbox)) : getString(resID).replace("XX", getString(R.string.equipment_type_tv));
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();

		rlMatchFail = (RelativeLayout) findViewById(R.id.rl_smart_socket_match_fail);
		rlCloudMatch = (RelativeLayout) findViewById(R.id.rl_cloud_match);
		rlCodeMatch = (RelativeLayout) this.findViewById(R.id.rl_all_code_match);
		pbMatch = (ProgressBar) this.findViewById(R.id.pb_match_progress);
		tvMatchPercent = (TextView) this.findViewById(R.id.tv_match_percent);
		tvMatchFailTry = (TextView) findViewById(R.id.match_fail_try_again);
		tvMatchStartRemind = (TextView) findViewById(R.id.tv_cloud_matching);
		tvMatchingWarn = (TextView) this.findViewById(R.id.tv_match_warn);
		tvMatchingTitle = (TextView) this.findViewById(R.id.tv_all_cloud_matching);
		imgvCurStep = (ImageView) this.findViewById(R.id.imgv_rc_cur_step);
		txtvCurStep = (TextView) this.findViewById(R.id.txtv_rc_cur_step);
		imgvCurStep.setColorFilter(main_color);
		imgvCurStep.setBackgroundDrawable(ViewUtils.buildShapeStrokeCircleDrawable(main_color, 0x50FFFFFF, 1.0f));
		txtvCurStep.setBackgroundDrawable(ViewUtils.buildShapeStrokeCircleDrawable(main_color, 0x50FFFFFF, 1.0f));
		AppStyleManager.setBtnClickSelectorStyle(this, (Button) tvMatchFailTry);
		AppStyleManager.setProgressBarStyle(this, pbMatch);
	}

	/**
	 * A nonzero return from ClRcStartMatch is a refusal: the user sees a toast and the failure
	 * view. Zero sets isMatching, so the events that follow are handled.
	 */
	final void startMatch()
	{
		rlMatchFail.setVisibility(View.GONE);
		tvMatchFailTry.setVisibility(View.GONE);
		showProgressDialog();

		if (0 != CLib.ClRcStartMatch(handle, rCId, CLOUD_MATCH_WAIT_TIME_OUT))
		{
			AlertToast.showAlertCenter(this, getString(R.string.match_fail));
			matchFail();
		}
		else
		{
			isMatching = true;
		}
	}

	/**
	 * Called for event 1272 with the callback's object handle, not the device handle. If no stats
	 * come back, nothing changes and isMatching keeps its value.
	 */
	private void startNextMatch(int id)
	{
		RcMatchStat stat = CLib.ClRcGetMatchStat(id);
		if (null != stat)
		{
			// 设置提示语
			tvMatchStartRemind.setText(buildStartRemind(mapTypeString(R.string.airplug_rc_match_remind_press), stat.recommon_key_id));
			// 设置提示按键图片
			int keyImg = getKeyImg(stat.recommon_key_id);
			// The index is clamped only for the text label; buildStartRemind does its own range
			// check. For example, with 10 buttons, a key id of 12 that has no image shows
			// btnArray[0].
			byte tmp = stat.recommon_key_id;
			if (tmp < 0 || tmp >= btnArray.length)
			{
				tmp = 0;
			}
			if (keyImg == 0)
			{
				txtvCurStep.setText(btnArray[tmp]);
				txtvCurStep.setVisibility(View.VISIBLE);
				imgvCurStep.setVisibility(View.GONE);
			}
			else
			{
				imgvCurStep.setImageResource(keyImg);
				imgvCurStep.setVisibility(View.VISIBLE);
				txtvCurStep.setVisibility(View.GONE);
			}

			rlCloudMatch.setVisibility(View.VISIBLE);
			rlCodeMatch.setVisibility(View.GONE);
			rlMatchFail.setVisibility(View.GONE);
			tvMatchFailTry.setVisibility(View.GONE);
			// The next round is asked to test the key just shown to the user; a nonzero return is
			// handled the same way as in startMatch.
			if (0 != CLib.ClRcStartNextMatch(handle, rCId, CLOUD_MATCH_WAIT_TIME_OUT, stat.recommon_key_id))
			{
				AlertToast.showAlertCenter(this, getString(R.string.match_fail));
				matchFail();
			}
			else
			{
				isMatching = true;
			}
		}
	}

	// Maps a key id to its image; 0 when the key has no image
	private int getKeyImg(byte key)
	{
		int resId = 0;
		// The two panel types number their keys differently. For example, key 33 is mute on a
		// set-top box but volume up on a TV, and any key id not listed here returns 0.
		if (panelType == 2)
		{
			switch (key)
			{
				case 15:
					resId = R.drawable.stb_volume_plus;
					break;
				case 16:
					resId = R.drawable.stb_volume_minus;
					break;
				case 17:
					resId = R.drawable.stb_key_up;
					break;
				case 18:
					resId = R.drawable.stb_key_down;
					break;
				case 19:
					resId = R.drawable.stb_key_left;
					break;
				case 20:
					resId = R.drawable.stb_key_right;
					break;
				case 22:
					resId = R.drawable.stb_exit;
					break;
				case 23:
					resId = R.drawable.stb_menu;
					break;
				case 46:
					resId = R.drawable.stb_home;
					break;
				case 33:
					resId = R.drawable.stb_mute;
					break;
				case 29:
					resId = R.drawable.stb_previous_page;
					break;
				case 30:
					resId = R.drawable.stb_next_page;
					break;
			}
		}
		else
		{
			switch (key)
			{
				case 33:
					resId = R.drawable.stb_volume_plus;
					break;
				case 34:
					resId = R.drawable.stb_volume_minus;
					break;
				case 25:
					resId = R.drawable.stb_key_up;
					break;
				case 26:
					resId = R.drawable.stb_key_down;
					break;
				case 27:
					resId = R.drawable.stb_key_left;
					break;
				case 28:
					resId = R.drawable.stb_key_right;
					break;
				case 29:
					resId = R.drawable.stb_menu;
					break;
				case 37:
					resId = R.drawable.stb_mute;
					break;
			}
		}
		return resId;
	}

	/**
	 * Builds a fresh cancelable dialog each time and replaces the previous reference.
	 */
	private void showProgressDialog()
	{
		pDialog = new CustomProgressBarDialog(this);
		pDialog.setMsg(getString(R.string.prepare_data));
		pDialog.setCancelable(true);
	}

	/**
	 * Puts the bar at zero on the 0..MAX_PROGRESS scale that handleProgressBar writes to, then
	 * shows the code-match panel.
	 */
	private void resetMatchView()
	{
		pbMatch.setMax(MAX_PROGRESS);
		pbMatch.setProgress(0);
		resetMatchProgress();
	}

	/**
	 * Leaves the code-match panel as the only one of the three panels visible.
	 */
	private void resetMatchProgress()
	{
		rlCloudMatch.setVisibility(View.GONE);
		rlMatchFail.setVisibility(View.GONE);
		tvMatchFailTry.setVisibility(View.GONE);
		rlCodeMatch.setVisibility(View.VISIBLE);
	}

	/**
	 * Clearing isMatching makes CallbackHandler ignore any late events. The retry listener is set
	 * again on every failure, replacing the one before it.
	 */
	private void matchFail()
	{
		rlMatchFail.setVisibility(View.VISIBLE);
		tvMatchFailTry.setVisibility(View.VISIBLE);
		rlCodeMatch.setVisibility(View.GONE);
		rlCloudMatch.setVisibility(View.GONE);
		isMatching = false;

		tvMatchFailTry.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				rlCloudMatch.setVisibility(View.VISIBLE);
				rlMatchFail.setVisibility(View.GONE);
				tvMatchFailTry.setVisibility(View.GONE);
				setMatchToDef();
				startMatch();
			}
		});
	}

	/**
	 * isMatching is cleared before the dialog opens, so leaving the page afterwards does not call
	 * ClRcStopMatch.
	 */
	private void matchSuccess()
	{
		if (null != customDialog)
		{
			customDialog.dismiss();
		}
		isMatching = false;
		showSuccessDialog();
	}

	/**
	 * All match panels are hidden, leaving only the dialog. Its OK button dismisses it, finishes
	 * the page and then clears cDialog.
	 */
	private void showSuccessDialog()
	{
		rlCloudMatch.setVisibility(View.GONE);
		rlCodeMatch.setVisibility(View.GONE);
		rlMatchFail.setVisibility(View.GONE);
		tvMatchFailTry.setVisibility(View.GONE);

		cDialog = CustomSlidDialog.msgDefualtDialog(this);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.match_success_title));
		cDialog.setMsg(getString(R.string.match_success));
		cDialog.setCanceledOnTouchOutside(true);
		cDialog.setPositiveButton(getString(R.string.match_success_ok), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cDialog.dismiss();
				finishAllMatchPage();
				cDialog = null;
			}
		});
		cDialog.show();
	}

	/**
	 * Integer arithmetic truncates. For example, cur_step 3 of max_step 8 gives 1000*3/8 = 375 on
	 * the bar and 375*100/1000 = 37 percent. A max_step of 0 leaves the bar untouched instead of
	 * dividing by zero.
	 */
	private void handleProgressBar(RcMatchStat stat)
	{
		if (null != stat)
		{
			byte curStep = stat.cur_step;
			byte maxStep = stat.max_step;

			if (0 != maxStep)
			{
				int progress = MAX_PROGRESS * curStep / maxStep;
				pbMatch.setProgress(progress);
				int percent = progress * 100 / MAX_PROGRESS;
				tvMatchPercent.setText(percent + "%");
			}

		}
	}

	/**
	 * Closes the preparing dialog first, then asks the library to stop; the return code is only
	 * logged.
	 */
	private void stopMatch()
	{
		dismissPDialog();
		int ret = CLib.ClRcStopMatch(handle, rCId);
		Log.Activity.d("CLib.ClRcStopMatch ret=" + ret);
	}

	/**
	 * pDialog is nulled only when it was showing; a dialog that was built but never shown keeps
	 * its reference.
	 */
	private void dismissPDialog()
	{
		if (null != pDialog && pDialog.isShowing())
		{
			pDialog.dismiss();
			pDialog = null;
		}
	}

	/**
	 * For a set-top box, opens the STB panel when no STBPanelActivity is found in
	 * ActivityManagement, so finishing does not leave the user without that panel.
	 */
	final void finishAllMatchPage()
	{
		if(panelType == 2 && ActivityManagement.getInstance().getActivityByClassName(STBPanelActivity.class) == null){
			UIHelper.showSTBPanel(this, handle);
		}
		finish();
	}

	/**
	 * Back pressed while the success dialog exists behaves like its OK button; otherwise the
	 * default handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK && null != cDialog)
		{
			cDialog.dismiss();
			finishAllMatchPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	public void onBackInMatching()
	{
	}

	@Override
	public void finish()
	{
		super.finish();
	}

	/**
	 * Ends a native session that is still running, so matching started here does not continue
	 * after the page is gone.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (isMatching)
		{
			stopMatch();
			isMatching = false;
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle)
	{
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Activity.d("ismatching=" + isMatching + " event=" + event + " obj_handle=" + obj_handle);

		// match events reported by the native library
		if (isMatching)
		{
			switch (event)
			{
				// 1210 closes the preparing dialog and switches to the code-match panel.
				case 1210:
					dismissPDialog();
					resetMatchProgress();
					break;
				// 1213 is the success path: setAirStatus leads to matchSuccess.
				case 1213:
					setAirStatus();
					break;
				// Progress stats are read with the device handle here, unlike event 1272, which
				// uses obj_handle.
				case 1211:
					handleProgressBar(CLib.ClRcGetMatchStat(handle));
					break;
					
				case 1272:
					startNextMatch(obj_handle);
					break;
					
				// Each of these three events is a failure. The stats are read before stopping, the
				// toast text comes from stat.error, and the failure view then offers a retry.
				case 1257:
				case 1258:
				case 1259:
					RcMatchStat stat = CLib.ClRcGetMatchStat(handle);
					stopMatch();
					showMatchErrorMsg(getBaseContext(), stat);
					matchFail();
					break;
			}
		}
	}

	/**
	 * A null stat leaves errorId at 0, which, like any code not listed, falls through to the
	 * generic match-fail message. Code 0x10 (16) selects the device-network message.
	 */
	public static void showMatchErrorMsg(Context c, RcMatchStat stat)
	{
		byte errorId = 0;
		if (null != stat)
		{
			errorId = stat.error;
		}
		switch (errorId)
		{
			case ERR_CM_WAIT_IR_SINGLE:
				AlertToast.showAlertCenter(c, c.getString(R.string.wait_ir_timeout));
				break;
			case ERR_CM_PROCESS_MATCHING:
				AlertToast.showAlertCenter(c, c.getString(R.string.process_matching));
				break;
			case ERR_CM_WAIT_SERVER_CODE:
				AlertToast.showAlertCenter(c, c.getString(R.string.wait_server_code_timeout));
				break;
			case ERR_CM_NO_RESULT:
				AlertToast.showAlertCenter(c, c.getString(R.string.no_result));
				break;
			case ERR_CM_DEV_NET_ERROR:
				AlertToast.showAlertCenter(c, c.getString(R.string.dev_not_connect_server));
				break;
			case ERR_CM_TO_DEV_TIME_OUT:
				AlertToast.showAlertCenter(c, c.getString(R.string.dev_net_err));
				break;
			default:
				AlertToast.showAlertCenter(c, c.getString(R.string.match_fail));
		}

	}

	/**
	 * Reaching this event counts as a finished match.
	 */
	private void setAirStatus()
	{
		matchSuccess();
	}
}
