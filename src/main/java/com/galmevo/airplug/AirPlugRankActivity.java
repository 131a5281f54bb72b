/*
 * Shows a plug device's sharing page or, when sharing can't be confirmed, a reminder page that may
 * offer a firmware upgrade. The device is looked up from the "handle" intent extra into dev.
 * refreshUI picks the page from the slave status's software and upgrade versions. onResume and
 * type 4 callbacks look up dev again. The upgrade button asks dev.upInfo to update, and the five
 * tap handlers open the share screen with codes 1 to 5.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CircleLayout;

public class AirPlugRankActivity extends BaseActivity {
	/**
	 * showSharePage and showRemindPage each make one of these panes visible and hide the other.
	 */
	private View viewRemind, viewSharePage;

	private Button btnRemindUpgrade;
	private ImageView img_share_center;

	private int handle;
	private DevInfo dev;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			this.handle = bundle.getInt("handle", 0);
		}
		this.refreshData();

		this.setContentView(R.layout.page_air_rank);
		this.setTitleVisibility(false);
		this.setStatusErrFullScreenEnabled(true);
		// Tapping the full-screen error status closes the activity.
		this.setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AirPlugRankActivity.this.finish();
			}
		});

	}

	private void refreshData() {
		this.dev = MyUtils.getDevByHandle(this.handle, this.isPhoneUser);
	}

	/**
	 * Accepts only a three-part dotted version whose major.minor is at least 1.5, and never parses
	 * the third part: "1.5.0" and "2.0.3" pass. "1.4.9" fails, and so do null and "1.5" (two
	 * parts). A non-numeric first or second part such as "1.x.0" throws inside the try and also
	 * returns false.
	 */
	private boolean isSupportShareVersion(String version) {
		boolean ret = false;
		if (null != version) {
			String[] sArray = version.split("\\.");
			if (null != sArray && 3 == sArray.length) {
				try {
					int first = Integer.valueOf(sArray[0]);
					int second = Integer.valueOf(sArray[1]);
					if (first > 1 || (1 == first && 5 <= second)) {
						ret = true;
					}
				} catch (Exception e) {
				}
			}
		}
		return ret;
	}

	private void showSharePage() {
		this.viewRemind.setVisibility(View.GONE);
		this.viewSharePage.setVisibility(View.VISIBLE);
		this.btnRemindUpgrade.setVisibility(View.GONE);
	}

	/**
	 * needUpgrade only controls the upgrade button; the reminder pane is shown either way.
	 */
	private void showRemindPage(boolean needUpgrade) {
		this.viewRemind.setVisibility(View.VISIBLE);
		this.viewSharePage.setVisibility(View.GONE);
		if (needUpgrade) {
			this.btnRemindUpgrade.setVisibility(View.VISIBLE);
		} else {
			this.btnRemindUpgrade.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.refreshData();
		this.refreshUI();
		this.checkStatus(0, this.handle, this.dev);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		this.img_share_center = (ImageView) this.findViewById(R.id.img_share_center);
		CircleLayout circlePie = (CircleLayout) this.findViewById(R.id.circle_pie);
		// The inner radius is a third of the rank_center dimension.
		circlePie.setInnerRadius((int) (this.getResources().getDimension(R.dimen.rank_center) / 3f));
		//设置顶部图片的宽高
		this.img_share_center.getLayoutParams().width = (int) (MyUtils.getGuideScreenWidth() / 1.5);
		this.img_share_center.getLayoutParams().height = this.img_share_center.getLayoutParams().width;
		//设置子view图片的宽高
		for (int i = 0; i < circlePie.getChildCount(); i++) {
			View view = circlePie.getChildAt(i);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// Each child of the circle becomes a square a quarter of the guide width, e.g. 270 for
			// 1080, with integer division dropping any remainder.
			params.width = MyUtils.getGuideScreenWidth() / 4;
			params.height = params.width;	
			view.setLayoutParams(params);
		}

		int dimenChildHeightRatio = 4;
		double centerWidthRatio = 1.5;
		this.img_share_center.getLayoutParams().width = (int)(MyUtils.getGuideScreenWidth()/centerWidthRatio);
		this.img_share_center.getLayoutParams().height = this.img_share_center.getLayoutParams().width;
		for (int i = 0; i < circlePie.getChildCount(); i++) {
			View view = circlePie.getChildAt(i);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = MyUtils.getGuideScreenWidth()/dimenChildHeightRatio;
			params.height = params.width;	
			view.setLayoutParams(params);
		}

		this.viewRemind = this.findViewById(R.id.ll_remind);
		this.viewSharePage = this.findViewById(R.id.rel_share);

		this.btnRemindUpgrade = (Button) this.findViewById(R.id.btn_remind_upgrade);

		int color = this.getResources().getColor(R.color.yellow_light);
		int dimen = this.getResources().getDimensionPixelSize(R.dimen.control_main);
		// Fill and stroke use the same colour, with a 1-unit stroke and a corner radius of half
		// the control_main size.
		this.btnRemindUpgrade.setBackgroundDrawable(
				ViewUtils.buildShapeStrokeDrawable(color, color, 1, dimen / 2));

		this.refreshUI();
		this.setSubViewOnClickListener(
				this.btnRemindUpgrade
				);
	}

	/**
	 * Checks run in order. No device or no slave status gives the reminder without a button. A
	 * software version that supports sharing gives the share page. Otherwise, an upgrade version
	 * that supports sharing plus an update the device reports as possible gives the reminder with
	 * the upgrade button. Anything else gives the reminder without a button.
	 */
	private void refreshUI() {
		if (null == this.dev) {
			this.showRemindPage(false);
		} else {
			SlaveStatInfo slaveStatInfo = CLib.clLookupSlaveStatInfo(this.handle);

			// 如果分享功能状态未知，不显示空白界面，显示更新提示
			if (null == slaveStatInfo) {
				this.showRemindPage(false);
			} else if (this.isSupportShareVersion(slaveStatInfo.softVersion)) {
				this.showSharePage();
			} else if (isSupportShareVersion(slaveStatInfo.upgradeVersion) && null != this.dev.upInfo
					&& this.dev.upInfo.getCanUpdate()) {
				this.showRemindPage(true);
			} else {
				this.showRemindPage(false);
			}
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		if (view.getId() == R.id.btn_remind_upgrade) {
			// While an upgrade is busy, only a toast is shown and no second update is requested.
			if (this.dev.upInfo.isBusy()) {// 升级进行中
				String str = this.getString(R.string.rf_gw_remind_upgrading);
				AlertToast.showAlert(this, str);
			} else {// 发送升级指令
				boolean ret = this.dev.upInfo.update();
				// On success the activity closes; on failure it stays open so the button can be
				// tapped again.
				if (ret) {// 发送升级指令成功
					String str = this.getString(R.string.htchp_firmware_update_begin);
					AlertToast.showAlert(this.getBaseContext(), str);
					this.finish();
				} else {// 发送升级指令失败
					String str = this.getString(R.string.htchp_firmware_update_fail);
					AlertToast.showAlert(this.getBaseContext(), str);
				}
			}
		}
	}

	/**
	 * Each tap handler passes the same handle and its own code from 1 to 5 to the share screen.
	 */
	public void onclickBtnPower(View v) {
		UIHelper.showAirplugShare(this, handle, 1);
	}

	public void onclickCool(View v) {
		UIHelper.showAirplugShare(this, handle, 2);
	}

	public void onclickHeat(View v) {
		UIHelper.showAirplugShare(this, handle, 3);
	}

	public void onclickTime(View v) {
		UIHelper.showAirplugShare(this, handle, 4);
	}

	public void onclickTemper(View v) {
		UIHelper.showAirplugShare(this, handle, 5);
	}

	@Override
	protected void CallbackHandler(int type, int handle, int param) {
		super.CallbackHandler(type, handle, param);
		// A phone user handles events for any handle; other users ignore events for other devices.
		if (!this.isPhoneUser && handle != this.handle) {
			return;
		}

		switch (type) {
		// Type 4 looks up dev again and reruns the status check, without refreshing the panes.
		case 4:
			this.refreshData();
			this.checkStatus(0, this.handle, this.dev);
			break;
		default:
			break;

		}
	}

}
