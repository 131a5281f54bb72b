/*
 * Shows and edits six thermostat adjustment parameters, either for one device handle or, in batch
 * mode, for an array of handles. refreshUI reads the cached device adjustment into the temp_*
 * fields, replacing out-of-range values with defaults, and formats them into valueArr; resetList
 * then pairs these strings with the resource labels for the list. Tapping a row opens a wheel
 * dialog whose OK button writes the chosen number back into the field and its display text. Saving
 * sends the fields to every target handle, then lowers any constant or schedule temperature that
 * is above the new upper limit. CallbackHandler shows the save result and closes the screen on
 * success.
 */
package com.cysabex.wkq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.XYWkq;
import com.ixnezo.clib.XYWkqAdjust;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

import java.util.ArrayList;
import java.util.List;

public class XYSettingsActivity extends XYBaseActivity {

	private ListView settingsLv;

	/**
	 * Rebuilt from scratch by resetList on each refresh; the adapter is given this same list
	 * instance.
	 */
	private List<KeyValue> list = new ArrayList<KeyValue>();
	private SimpleListAdapter adapter;

	String[] keyArr;

	/**
	 * Display strings indexed by row position; these bare units show only until refreshUI or a
	 * dialog OK replaces each entry with number plus unit.
	 */
	String[] valueArr = { "℃", "℃", "℃", "℃", "小时", "分钟" };

	/**
	 * Equals the label count; resetList reads valueArr up to this count, so the label array must
	 * not hold more than six entries.
	 */
	private int arrSize;
	/**
	 * Working values in user units; onSaveClicked converts them back to the device encoding.
	 */
	int temp_adj;
	int temp_top;
	int temp_tolr;
	int temp_otemp;
	int temp_prottrig;
	int temp_protlen;

	/**
	 * Dialog type codes; each equals the row position and the valueArr index of that parameter.
	 */
	private static final int TEMP_ADJ = 0;
	private static final int TEMP_TOP = 1;
	private static final int TEMP_TOLR = 2;
	private static final int TEMP_OTEMP = 3;
	private static final int TEMP_PROTTRIG = 4;
	private static final int TEMP_PROTLEN = 5;

	/**
	 * Fallbacks used by refreshUI when the device reports a value outside the matching MIN..MAX
	 * range.
	 */
	private static final int TEMP_ADJ_DEFAULT = -3;
	public static final int TEMP_TOP_DEFAULT = 85;
	private static final int TEMP_TOLR_DEFAULT = 2;
	private static final int TEMP_OTEMP_DEFAULT = 50;
	private static final int TEMP_PROTTRIG_DEFAULT = 4;
	private static final int TEMP_PROTLEN_DEFAULT = 20;

	private static final int TEMP_ADJ_MAX = 9;
	public static final int TEMP_TOP_MAX = 85;
	private static final int TEMP_TOLR_MAX = 9;
	private static final int TEMP_OTEMP_MAX = 85;
	private static final int TEMP_PROTTRIG_MAX = 99;
	private static final int TEMP_PROTLEN_MAX = 90;

	private static final int TEMP_ADJ_MIN = -9;
	public static final int TEMP_TOP_MIN = 5;
	private static final int TEMP_TOLR_MIN = 1;
	private static final int TEMP_OTEMP_MIN = 15;
	private static final int TEMP_PROTTRIG_MIN = 0;
	private static final int TEMP_PROTLEN_MIN = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// 0 means a single device identified by handle; any other value means batch mode over
		// handleArr.
		oprType = intent.getIntExtra("oprType", 0);
		if (oprType == 0) {
			handle = intent.getIntExtra("handle", 0);
		} else {
			handleArr = intent.getIntArrayExtra("handleArr");
		}
		setContentView(R.layout.activity_listview);
		setTitle(R.string.param_settings);
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveClicked();
			}
		});

		refreshData();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// Row positions 0 to 5 map to the TEMP_* constants; the four temperature rows use
		// showTempDialog and the two time rows use showTimeDialog.
		settingsLv = (ListView) findViewById(R.id.lv);
		keyArr = getResources().getStringArray(R.array.xywkq_settings);
		arrSize = keyArr.length;
		adapter = new SimpleListAdapter(list, this, true);
		settingsLv.setAdapter(adapter);
		settingsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					showTempDialog(TEMP_ADJ, TEMP_ADJ_MIN, TEMP_ADJ_MAX, temp_adj, keyArr[position]);
					break;
				case 1:
					// The current upper limit is remembered so that cancelling the warning in
					// showTempDialog can restore it. OK writes the wheel's value into temp_top
					// before the warning.
					lastTempTop = temp_top;
					showTempDialog(TEMP_TOP, TEMP_TOP_MIN, TEMP_TOP_MAX, temp_top, keyArr[position]);
					break;
				case 2:
					showTempDialog(TEMP_TOLR, TEMP_TOLR_MIN, TEMP_TOLR_MAX, temp_tolr, keyArr[position]);
					break;
				case 3:
					showTempDialog(TEMP_OTEMP, TEMP_OTEMP_MIN, TEMP_OTEMP_MAX, temp_otemp, keyArr[position]);
					break;
				case 4:
					showTimeDialog(TEMP_PROTTRIG, TEMP_PROTTRIG_MIN, TEMP_PROTTRIG_MAX, temp_prottrig, keyArr[position]);
					break;
				case 5:
					showTimeDialog(TEMP_PROTLEN, TEMP_PROTLEN_MIN, TEMP_PROTLEN_MAX, temp_protlen, keyArr[position]);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Sends the same adjustment to each target, reversing refreshUI's offsets: calibration is
	 * stored plus 20 (-3 becomes 17) and trigger time plus 1 (4 becomes 5). The limit clamp runs
	 * straight after and does not wait for the save result.
	 */
	final void onSaveClicked() {
		if (oprType == 0) {
			CLib.ClXyCtrlAdjust(handle, new XYWkqAdjust((byte) (temp_adj + 20), (byte) temp_top, (byte) temp_tolr,
					(byte) temp_otemp, (byte) (temp_prottrig + 1), (byte) temp_protlen));
		} else {
			for (int i = 0; i < handleArr.length; i++) {
				CLib.ClXyCtrlAdjust(handleArr[i], new XYWkqAdjust((byte) (temp_adj + 20), (byte) temp_top,
						(byte) temp_tolr, (byte) temp_otemp, (byte) (temp_prottrig + 1), (byte) temp_protlen));
			}
		}
		modeTempsByValve();
	}

	/**
	 * Returns true when any target's constant temperature or any smart-mode time point is above
	 * temp_top, meaning the chosen upper limit would cut an existing setting. In batch mode,
	 * handles whose device is not found or is not an XYWkq are skipped.
	 */
	final boolean isTempTopCondict() {
		boolean res = false;
		if (oprType == 0) {
			if (xywkq.cons_temp > temp_top) {
				res = true;
			} else {
				for (int i = 0; i < xywkq.smart_mode.timepoint.length; i++) {
					if (xywkq.smart_mode.timepoint[i].temp > temp_top) {
						res = true;
						break;
					}
				}
			}
		} else {
			for (int x = 0; x < handleArr.length; x++) {
				DevInfo devByHandle = MyUtils.getDevByHandle(handleArr[x], isPhoneUser);
				if (devByHandle != null && devByHandle.com_udp_info != null
						&& devByHandle.com_udp_info.device_info != null
						&& devByHandle.com_udp_info.device_info instanceof XYWkq) {
					XYWkq xywkq2 = (XYWkq) devByHandle.com_udp_info.device_info;
					if (xywkq2.cons_temp > temp_top) {
						res = true;
						break;
					} else {
						for (int i = 0; i < xywkq2.smart_mode.timepoint.length; i++) {
							if (xywkq2.smart_mode.timepoint[i].temp > temp_top) {
								res = true;
								break;
							}
						}
					}
				}
			}
		}
		return res;
	}

	/**
	 * Brings existing settings down to temp_top. The constant temperature is sent on its own,
	 * while time points are edited in place on the cached smart_mode, and the schedule is sent
	 * only if a point changed. Example: limit 30 with points 28 and 32 turns the 32 into 30 and
	 * sends one schedule update.
	 */
	private void modeTempsByValve() {
		boolean doConfig = false;
		if (oprType == 0) {
			if (xywkq.cons_temp > temp_top) {
				CLib.ClXyCtrlTemp(handle, (byte) temp_top);
			}
			for (int i = 0; i < xywkq.smart_mode.timepoint.length; i++) {
				if (xywkq.smart_mode.timepoint[i].temp > temp_top) {
					xywkq.smart_mode.timepoint[i].temp = (byte) temp_top;
					doConfig = true;
				}
			}
			if (doConfig) {
				CLib.ClXyConfigSmartMode(handle, xywkq.smart_mode);
			}
		} else {
			if (handleArr != null) {
				for (int x = 0; x < handleArr.length; x++) {
					DevInfo devByHandle = MyUtils.getDevByHandle(handleArr[x], isPhoneUser);
					if (devByHandle != null && devByHandle.com_udp_info != null
							&& devByHandle.com_udp_info.device_info != null
							&& devByHandle.com_udp_info.device_info instanceof XYWkq) {
						XYWkq xywkq2 = (XYWkq) devByHandle.com_udp_info.device_info;
						if (xywkq2.cons_temp > temp_top) {
							CLib.ClXyCtrlTemp(handleArr[x], (byte) temp_top);
						}
						// Reset for each device so a schedule is sent only when that device's own
						// points changed.
						doConfig = false;
						for (int i = 0; i < xywkq2.smart_mode.timepoint.length; i++) {
							if (xywkq2.smart_mode.timepoint[i].temp > temp_top) {
								xywkq2.smart_mode.timepoint[i].temp = (byte) temp_top;
								doConfig = true;
							}
						}
						if (doConfig) {
							CLib.ClXyConfigSmartMode(handleArr[x], xywkq2.smart_mode);
						}
					}

				}
			}
		}
	}

	/**
	 * 显示温度设置对话框
	 * 
	 * @param type
	 *            类型
	 * @param min
	 *            数据下限
	 * @param max
	 *            数据上限
	 * @param value
	 *            实际上传获取到的值
	 * @param title
	 *            对话框标题
	 */
	final void showTempDialog(final int type, final int min, int max, int value, String title) {
		final CustomSlidDialog.WheelViewDialogAttach dlgattach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		dlgattach.initWheelVisibleItems(5);
		dlgattach.wheel1.setVisibility(View.VISIBLE);
		dlgattach.wheel1.setCyclic(true);
		// The wheel wraps around, so scrolling past max returns to min.
		dlgattach.wheel1.setAdapter(new NumericWheelAdapter(this, min, max, 31));
		// The wheel index counts from min, so for calibration (-9..9) a value of -3 sits at item
		// 6. Values are only recovered when OK is pressed. Cancelling keeps the previous field
		// value.
		dlgattach.wheel1.setCurrentItem(value - min);
		final OnWheelScrollListener takeValue = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				switch (type) {
				case TEMP_ADJ:
					// Item index plus min gives the value; for the upper limit (min 5), item 80
					// gives 85.
					temp_adj = dlgattach.wheel1.getCurrentItems() + min;
					break;
				case TEMP_TOP:
					temp_top = dlgattach.wheel1.getCurrentItems() + min;
					break;
				case TEMP_TOLR:
					temp_tolr = dlgattach.wheel1.getCurrentItems() + min;
					break;
				case TEMP_OTEMP:
					temp_otemp = dlgattach.wheel1.getCurrentItems() + min;
					break;
				default:
					break;
				}
			}
		};
		showDialog(dlgattach, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is not attached to the wheel; calling it here reads the final
				// position once, so fields change only on OK.
				takeValue.onScrollingFinished(dlgattach.wheel1);
				switch (type) {
				case TEMP_ADJ:
					valueArr[0] = MyUtils.getDisplayTemp(XYSettingsActivity.this, temp_adj)
							+ MyUtils.getTempUintString(XYSettingsActivity.this);
					break;
				case TEMP_TOP:
					// When the warning is shown, the break skips the display update below; the
					// resetList after the switch redraws the old text, and the warning's buttons
					// update it again.
					if (isTempTopCondict()) {
						final CustomSlidDialog msgDialog = CustomSlidDialog
								.msgDefualtDialog(XYSettingsActivity.this);
						msgDialog.setTitle(getString(R.string.common_prompt));
						msgDialog.setMsg(getString(R.string.temp_top_too_low_warning));
						msgDialog.setCancelable(false);
						msgDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								msgDialog.dismiss();
								valueArr[1] = MyUtils.getDisplayTemp(XYSettingsActivity.this, temp_top)
										+ MyUtils.getTempUintString(XYSettingsActivity.this);
								// Needed because the outer resetList already ran before the user
								// made this choice.
								resetList();
							}
						});
						msgDialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								msgDialog.dismiss();
								// Restores the value from before the dialog, because OK has
								// already written the rejected choice into temp_top.
								temp_top = lastTempTop;
								valueArr[1] = MyUtils.getDisplayTemp(XYSettingsActivity.this, temp_top)
										+ MyUtils.getTempUintString(XYSettingsActivity.this);
								resetList();
							}
						});
						msgDialog.show();
						break;
					}
					valueArr[1] = MyUtils.getDisplayTemp(XYSettingsActivity.this, temp_top)
							+ MyUtils.getTempUintString(XYSettingsActivity.this);
					break;
				case TEMP_TOLR:
					valueArr[2] = MyUtils.getDisplayTemp(XYSettingsActivity.this, temp_tolr)
							+ MyUtils.getTempUintString(XYSettingsActivity.this);
					break;
				case TEMP_OTEMP:
					valueArr[3] = MyUtils.getDisplayTemp(XYSettingsActivity.this, temp_otemp)
							+ MyUtils.getTempUintString(XYSettingsActivity.this);
					break;
				default:
					break;
				}
				resetList();
			}
		}, title);
	}

	/**
	 * 显示时间设置对话框
	 * 
	 * @param type
	 *            类型
	 * @param min
	 *            数据下限
	 * @param max
	 *            数据上限
	 * @param value
	 *            实际上传获取到的值
	 * @param title
	 *            对话框标题
	 */
	final void showTimeDialog(final int type, final int min, int max, int value, String title) {
		final CustomSlidDialog.WheelViewDialogAttach dlgattach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		// Second unit label shows hours or minutes next to the wheel.
		dlgattach.unitTv2.setVisibility(View.VISIBLE);
		switch (type) {
		case TEMP_PROTTRIG:
			dlgattach.unitTv2.setText(R.string.hour);
			break;
		case TEMP_PROTLEN:
			dlgattach.unitTv2.setText(R.string.minute);
			break;
		default:
			break;
		}
		dlgattach.initWheelVisibleItems(5);
		dlgattach.wheel1.setVisibility(View.VISIBLE);
		dlgattach.wheel1.setCyclic(true);
		dlgattach.wheel1.setAdapter(new NumericWheelAdapter(min, max));
		final OnWheelScrollListener takeValue = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				switch (type) {
				case TEMP_PROTTRIG:
					// Trigger time counts from min 0, so the item index equals the value.
					temp_prottrig = dlgattach.wheel1.getCurrentItems() + min;
					break;
				case TEMP_PROTLEN:
					temp_protlen = dlgattach.wheel1.getCurrentItems() + min;
					break;
				default:
					break;
				}
			}
		};
		// Unlike the temperature dialog, this sets the current item after the listener is
		// made. The offset rule (value - min) is the same, and OK takes the value as there.
		dlgattach.wheel1.setCurrentItem(value - min);
		showDialog(dlgattach, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As in the temperature dialog, the wheel is read once, on OK.
				takeValue.onScrollingFinished(dlgattach.wheel1);
				switch (type) {
				case TEMP_PROTTRIG:
					// Time values are shown as plain numbers with a unit, without getDisplayTemp
					// conversion.
					valueArr[4] = temp_prottrig + getString(R.string.hour);
					break;
				case TEMP_PROTLEN:
					valueArr[5] = temp_protlen + getString(R.string.minute);
					break;
				default:
					break;
				}
				resetList();
			}
		}, title);
	}

	/**
	 * Shared by both dialogs; okListener runs on the dialog's confirm button.
	 */
	private void showDialog(CustomSlidDialog.WheelViewDialogAttach attach, View.OnClickListener okListener, String title) {
		UIHelper.showDefualtDialog(this, attach, okListener, title);
	}

	@Override
	protected void refreshUI() {
		// Does nothing when no device data is cached, leaving the fields at 0 and valueArr
		// unchanged.
		if (xywkq != null) {
			// The device stores calibration offset by 20: raw 17 gives -3, while raw 35 gives 15,
			// outside -9..9, so the default -3 is used.
			temp_adj = xywkq.adjust.temp_adj - 20;
			if (temp_adj < TEMP_ADJ_MIN || temp_adj > TEMP_ADJ_MAX) {
				temp_adj = TEMP_ADJ_DEFAULT;
			}
			valueArr[0] = MyUtils.getDisplayTemp(this, temp_adj) + MyUtils.getTempUintString(this);
			temp_top = xywkq.adjust.temp_top;
			if (temp_top < TEMP_TOP_MIN || temp_top > TEMP_TOP_MAX) {
				temp_top = TEMP_TOP_DEFAULT;
			}
			valueArr[1] = MyUtils.getDisplayTemp(this, temp_top) + MyUtils.getTempUintString(this);
			temp_tolr = xywkq.adjust.temp_tolr;
			if (temp_tolr < TEMP_TOLR_MIN || temp_tolr > TEMP_TOLR_MAX) {
				temp_tolr = TEMP_TOLR_DEFAULT;
			}
			valueArr[2] = MyUtils.getDisplayTemp(this, temp_tolr) + MyUtils.getTempUintString(this);
			temp_otemp = xywkq.adjust.temp_otemp;
			if (temp_otemp < TEMP_OTEMP_MIN || temp_otemp > TEMP_OTEMP_MAX) {
				temp_otemp = TEMP_OTEMP_DEFAULT;
			}
			valueArr[3] = MyUtils.getDisplayTemp(this, temp_otemp) + MyUtils.getTempUintString(this);
			// Stored one higher than shown: raw 5 displays as 4 hours, and raw 0 gives -1, which
			// falls back to 4.
			temp_prottrig = xywkq.adjust.temp_prottrig - 1;
			if (temp_prottrig < TEMP_PROTTRIG_MIN || temp_prottrig > TEMP_PROTTRIG_MAX) {
				temp_prottrig = TEMP_PROTTRIG_DEFAULT;
			}
			valueArr[4] = temp_prottrig + getString(R.string.hour);
			temp_protlen = xywkq.adjust.temp_protlen;
			if (temp_protlen < TEMP_PROTLEN_MIN || temp_protlen > TEMP_PROTLEN_MAX) {
				temp_protlen = TEMP_PROTLEN_DEFAULT;
			}
			valueArr[5] = temp_protlen + getString(R.string.minute);
			resetList();
		}

	}

	// 重置列表显示数据
	final void resetList() {
		// Fresh KeyValue entries each time, so the adapter shows the current valueArr text.
		list.clear();
		KeyValue kv;
		for (int i = 0; i < arrSize; i++) {
			kv = new KeyValue(keyArr[i], valueArr[i]);
			list.add(kv);
		}
		adapter.refreshData(list);
	}

	/**
	 * Upper limit saved before the upper-limit dialog opens; read only by the warning's cancel
	 * button.
	 */
	int lastTempTop;

	@Override
	protected void CallbackHandler(int cmdType, int h, int para) {
		super.CallbackHandler(cmdType, h, para);
		// Ignores events unless they belong to this handle or to the logged-in user's handle.
		if (!(handle == h || (user != null && user.UserHandle == h))) {
			return;
		}
		switch (cmdType) {
		case 4:
			checkStatus(cmdType, h, dev);
			break;
		// Success closes the screen; failure (1298) only shows a message, so the user can save
		// again.
		case 1297:
			AlertToast.showAlert(this, getString(R.string.xy_save_ok));
			finish();
			break;
		case 1298:
			AlertToast.showAlert(this, getString(R.string.xy_save_failed));
			break;
		default:
			break;
		}
	}
}
