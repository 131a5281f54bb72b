/*
 * Drives the control screen of a scene panel reached through a slave handle passed in the
 * launching intent: it loads the panel's data, lays out between two and nine key buttons to match
 * its key count, and draws their names, icons and enabled look. A tap on a key with bound linkage
 * rules goes through cmdHandler, whose first and last callbacks run every rule id of that key; a
 * key with no rules opens the rule list instead. Device events and the handler's timed refresh
 * re-read the panel and repaint. A CurveScroll timeline is rebuilt from the shared history helper,
 * with a date title before each new day.
 */
package com.galmevo.rf.chengpu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.CpScenePanelKey;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChengpuControlActivity extends BaseActivity{

	/**
	 * Cells of a three-by-three key grid, named row_column, with the divider views between them;
	 * initKeys hides some of them depending on the panel's key count.
	 */
	private View vKeys, vKeys1, vKeys2, vKeys3;
	private View vKey1_1, vKey1_2, vKey1_3;
	private View vKey2_1, vKey2_2, vKey2_3;
	private View vKey3_1, vKey3_2, vKey3_3;
	private View vLine1_1_2, vLine1_2_3, vLine1_2;
	private View vLine2_1_2, vLine2_2_3, vLine2_3;
	private View vLine3_1_2, vLine3_2_3;
	private ImageView ivKey1_1, ivKey1_2, ivKey1_3;
	private ImageView ivKey2_1, ivKey2_2, ivKey2_3;
	private ImageView ivKey3_1, ivKey3_2, ivKey3_3;
	/**
	 * Key icons in tag order, so index i holds key id i + 1; filled by initKeys, and left null for
	 * a key count outside 2 to 9.
	 */
	private ImageView[] keysImage;
	private TextView tvKey1_1, tvKey1_2, tvKey1_3;
	private TextView tvKey2_1, tvKey2_2, tvKey2_3;
	private TextView tvKey3_1, tvKey3_2, tvKey3_3;
	/**
	 * Key labels, parallel to keysImage and indexed the same way.
	 */
	private TextView[] keysText;
	private ImageView imgvPower;
	
	/**
	 * Alpha for keys that have at least one linkage rule; keys with none get NO_FUNCTION_ALPHA,
	 * half opacity.
	 */
	private final float DEFAULT_ALPHA = 1.0F;
	private final float NO_FUNCTION_ALPHA = 0.5F;
	
	/**
	 * Device info and panel data, reassigned by refreashDevInfo on every refresh and device event.
	 */
	private DevInfo dev;
	private CpScenePanel mCpScenePanel;
	private CurveScroll dCurveScroll;
	/**
	 * Copy of the shared helper's history, rebuilt on each refreshHistory call.
	 */
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	
	/**
	 * Slave handle read from the intent extras; 0 when they carry none, since Bundle.getInt
	 * defaults to 0.
	 */
	private int handle;
	/**
	 * masterSn is the device's serial and slaveSn the slave object's; together with a key id they
	 * select that key's rule list.
	 */
	private long masterSn, slaveSn;
	/**
	 * Incoming intent extras; gotoRulesListActivity adds its own entries to this same bundle
	 * before passing it on.
	 */
	private Bundle Extras;
	
	/**
	 * Scratch list overwritten by every rule lookup; it only holds the result of the latest
	 * getKeyRules call.
	 */
	private List<Integer> mListKeyRules;
	private Resources mResources;
	/**
	 * Icon resource names, one per key, as last applied by refreshKeysIcon.
	 */
	private ArrayList<String> iconsName;
	/**
	 * Saved per-key icon names, keyed by the device serial in initRes.
	 */
	private LocKeyicHelper mLocKeyicHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handle must be read before refreashDevInfo, which looks the slave up by it.
		getExtraData();
		
		// Without valid panel data there is nothing to lay out, so the screen closes with an
		// offline notice.
		if (!refreashDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		} else {
			setContentView(R.layout.activity_chengpu_ctrl_page);
			initRes();
			// initKeys reads the key count and the view fields assigned in initSubView, so both
			// must be in place by this call.
			initKeys();
		}
	}
	
	/**
	 * Looks up every grid cell with its icon and label, the dividers, the power icon and the
	 * history timeline, and gives each cell its corner or center background; initKeys may later
	 * replace the top and bottom backgrounds in the single-column layouts. All nine cells get the
	 * click listener, whatever the key count.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		setTitleVisibility(false);
		
		vKeys = findViewById(R.id.ll_keys_style1);
		vKeys1 = vKeys.findViewById(R.id.ll_keys_1);
		vKey1_1 = vKeys1.findViewById(R.id.key_1_1);
		ivKey1_1 = (ImageView) vKey1_1.findViewById(R.id.img);
		tvKey1_1 = (TextView) vKey1_1.findViewById(R.id.desp);
		vLine1_1_2 = vKeys1.findViewById(R.id.line1_1_2);
		vKey1_2 = vKeys1.findViewById(R.id.key_1_2);
		ivKey1_2 = (ImageView) vKey1_2.findViewById(R.id.img);
		tvKey1_2 = (TextView) vKey1_2.findViewById(R.id.desp);
		vLine1_2_3 = vKeys1.findViewById(R.id.line1_2_3);
		vKey1_3 = vKeys1.findViewById(R.id.key_1_3);
		ivKey1_3 = (ImageView) vKey1_3.findViewById(R.id.img);
		tvKey1_3 = (TextView) vKey1_3.findViewById(R.id.desp);
		vLine1_2 = vKeys.findViewById(R.id.line1_2);
		
		vKeys2 = vKeys.findViewById(R.id.ll_keys_2);
		vKey2_1 = vKeys2.findViewById(R.id.key_2_1);
		ivKey2_1 = (ImageView) vKey2_1.findViewById(R.id.img);
		tvKey2_1 = (TextView) vKey2_1.findViewById(R.id.desp);
		vLine2_1_2 = vKeys2.findViewById(R.id.line2_1_2);
		vKey2_2 = vKeys2.findViewById(R.id.key_2_2);
		ivKey2_2 = (ImageView) vKey2_2.findViewById(R.id.img);
		tvKey2_2 = (TextView) vKey2_2.findViewById(R.id.desp);
		vLine2_2_3 = vKeys2.findViewById(R.id.line2_2_3);
		vKey2_3 = vKeys2.findViewById(R.id.key_2_3);
		ivKey2_3 = (ImageView) vKey2_3.findViewById(R.id.img);
		tvKey2_3 = (TextView) vKey2_3.findViewById(R.id.desp);
		vLine2_3 = vKeys.findViewById(R.id.line2_3);
		
		vKeys3 = vKeys.findViewById(R.id.ll_keys_3);
		vKey3_1 = vKeys3.findViewById(R.id.key_3_1);
		ivKey3_1 = (ImageView) vKey3_1.findViewById(R.id.img);
		tvKey3_1 = (TextView) vKey3_1.findViewById(R.id.desp);
		vLine3_1_2 = vKeys3.findViewById(R.id.line3_1_2);
		vKey3_2 = vKeys3.findViewById(R.id.key_3_2);
		ivKey3_2 = (ImageView) vKey3_2.findViewById(R.id.img);
		tvKey3_2 = (TextView) vKey3_2.findViewById(R.id.desp);
		vLine3_2_3 = vKeys3.findViewById(R.id.line3_2_3);
		vKey3_3 = vKeys3.findViewById(R.id.key_3_3);
		ivKey3_3 = (ImageView) vKey3_3.findViewById(R.id.img);
		tvKey3_3 = (TextView) vKey3_3.findViewById(R.id.desp);
		imgvPower = (ImageView) findViewById(R.id.imgv_power);
		
		dCurveScroll = (CurveScroll) findViewById(R.id.cs_ws_his);
		dCurveScroll.setCurveScrollAdapter(adapter);

		vKey1_1.setBackgroundResource(R.drawable.selector_chengpu_key_topleft);
		vKey1_2.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey1_3.setBackgroundResource(R.drawable.selector_chengpu_key_topright);
		vKey2_1.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey2_2.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey2_3.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey3_1.setBackgroundResource(R.drawable.selector_chengpu_key_bottomleft);
		vKey3_2.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey3_3.setBackgroundResource(R.drawable.selector_chengpu_key_bottomright);
		
		setOnClickListner(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_2, vKey2_3,
				vKey3_1, vKey3_2, vKey3_3);
	}
	
	/**
	 * Clears the history helper's leave-page flag and redraws the timeline, then asks the handler
	 * for an immediate refresh; all of it is skipped when the panel data is not valid.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (refreashDevInfo()) {
			if (ChengpuTab.sharedHistoryQueryHelper != null) {
				ChengpuTab.sharedHistoryQueryHelper
						.setLeaveHistoryPage(false);
				refreshHistory();
			}
			
			cmdHandler.doRefreshNow();
			checkStatus(0, handle, dev);
		}
	}
	
	/**
	 * In each layout of initKeys, every cell without a tag is either GONE or disabled by
	 * setInvisible, so a click here always reaches a tagged key and the cast yields its id 1..n.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		int keyId = (Integer) v.getTag();
		onKeyClick(keyId);
	}
	
	/**
	 * Events 1, 2, 3 and 11 re-read the device and check its status; 1298 shows a failure toast
	 * and, like 4, asks the handler for a command refresh; the two history events either start a
	 * query or pull fetched items and redraw the timeline.
	 */
	@Override
	protected void CallbackHandler(int event, int msgId, int param) {
		super.CallbackHandler(event, msgId, param);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 11:
			refreashDevInfo();
			checkStatus(event, msgId, dev);
			break;
		case 1298:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			cmdHandler.doCmdRefresh();
			break;
		case 1286:
			if (ChengpuTab.sharedHistoryQueryHelper != null) {
				ChengpuTab.sharedHistoryQueryHelper.obtainHisFromSDK();
				refreshHistory();
			}
			Log.Activity.d("DEBUG SAE_RF_DEV_COMM_HISTORY_ITEM");
			break;
		case 1285:
			if (ChengpuTab.sharedHistoryQueryHelper != null) {
				ChengpuTab.sharedHistoryQueryHelper.startQueryHistory();
			}
			Log.Activity.d("DEBUG SAE_RF_DEV_COMM_HISTORY_SUMMARY");
			break;
		case 4:
			cmdHandler.doCmdRefresh();
			break;
		default:
			break;
		}
	}

	
	/**
	 * A key with no bound rule opens rule selection for that key; otherwise the key id goes to
	 * cmdHandler, whose doFirst and doLast callbacks send it through doSendCmd.
	 */
	private void onKeyClick(int keyId) {
		mListKeyRules = getKeyRules(keyId);
		if (mListKeyRules == null || mListKeyRules.size() <= 0) {
			gotoRulesListActivity(keyId);
			return;
		} else {
			cmdHandler.onHappened(keyId, null);
		}
	}
	
	/**
	 * Fades keys without rules to half opacity and shows each configured name in opaque white, or
	 * a placeholder in white at 0x66 alpha, about 40 percent. The loop stops at the smallest of
	 * key_num and the two array lengths, and key_conf is read at the same index, so key id i + 1
	 * matches key_conf[i].
	 */
	@SuppressLint("NewApi")
	private void refreshKeysStat() {
		for (int i = 0; i < mCpScenePanel.key_num && 
				i < keysImage.length && i < keysText.length; i++) {
			mListKeyRules = getKeyRules(i + 1);
			if (mListKeyRules == null || mListKeyRules.size() <= 0) {
				keysImage[i].setAlpha(NO_FUNCTION_ALPHA);
			} else {
				keysImage[i].setAlpha(DEFAULT_ALPHA);
			}
			
			CpScenePanelKey keyItem = mCpScenePanel.key_conf[i];
			if (keyItem != null && !TextUtils.isEmpty(keyItem.name)) {
				keysText[i].setText(keyItem.name);
				keysText[i].setTextColor(0xFFFFFFFF);
			} else {
				keysText[i].setText(getString(R.string.rf_hm_scenectrl_none));
				keysText[i].setTextColor(0x66FFFFFF);
			}
		}
	}
	
	/**
	 * Chooses each key's icon from the saved names, falling back to the panel's default icon and
	 * name at the same index. Positions past the end of the saved list get the default appended,
	 * and a name that resolves to no drawable is shown with the default and replaced by its name.
	 * For example, two resolvable saved names on a four-key panel give keys 1 and 2 their saved
	 * icons and keys 3 and 4 their defaults, leaving four entries in iconsName.
	 */
	private void refreshKeysIcon() {
		iconsName = mLocKeyicHelper.getData();
		boolean clone = false;
		// With nothing saved, every key uses its default and the name list is built from scratch.
		if (iconsName == null || iconsName.size() == 0) {
			clone = true;
			iconsName = new ArrayList<String>();
		}
		
		for (int i = 0; i < keysImage.length; i++) {
			if (clone) {
				iconsName.add(CpScenePanel.iconsName[i]);
				keysImage[i].setImageResource(CpScenePanel.iconsId[i]);
			} else {
				
				int iconId = 0;
				if (i < iconsName.size()) {
					iconId = getImgResIdByName(mResources, iconsName.get(i));
				} else {
					iconId = CpScenePanel.iconsId[i];
					iconsName.add(CpScenePanel.iconsName[i]);
				}

				if (iconId != 0) {
					keysImage[i].setImageResource(iconId);
				} else {
					keysImage[i].setImageResource(CpScenePanel.iconsId[i]);
					iconsName.set(i, CpScenePanel.iconsName[i]);
				}
			}
		}
	}
	
	/**
	 * Resources.getIdentifier returns 0 when no drawable of that name exists in this package,
	 * which refreshKeysIcon treats as a miss.
	 */
	private int getImgResIdByName(Resources res, String img_name) {
		return res.getIdentifier(img_name, "drawable", getPackageName());
	}
	
	/**
	 * Must run after refreashDevInfo has set dev. Sets the handler's periodic refresh delay to 10
	 * 000 ms and its command delay to 600 ms.
	 */
	private void initRes() {
		mResources = getResources();
		mLocKeyicHelper = new LocKeyicHelper(getApplicationContext(), dev.sn);
		
		cmdHandler.setRefreshDelayMs(1000 * 10);
		cmdHandler.setCmdDelayMs(600);
	}
	
	/**
	 * GONE collapses cells or whole rows, setInvisible keeps a disabled empty slot so neighbours
	 * stay in place, and visible keys are tagged 1..n in row-major order, the same order as
	 * keysImage and keysText. For example, with four keys only the corners 1_1, 1_3, 3_1 and 3_3
	 * stay, tagged 1 to 4. Any other count leaves every cell visible and untagged and both arrays
	 * null.
	 */
	private void initKeys() {
		switch (mCpScenePanel.key_num) {
		// Two and three keys use a single left column, whose top and bottom cells get full-width
		// rounded backgrounds.
		case 2:
			setGone(vLine1_1_2, vKey1_2, vLine1_2_3, vKey1_3, vKeys2, vLine2_3,
					vLine3_1_2, vKey3_2, vLine3_2_3, vKey3_3);
			setViewTag(vKey1_1, vKey3_1);
			keysImage = new ImageView[]{
					ivKey1_1, ivKey3_1};
			keysText = new TextView[]{
					tvKey1_1, tvKey3_1};
			
			vKey1_1.setBackgroundResource(R.drawable.selector_chengpu_key_topleftright);
			vKey3_1.setBackgroundResource(R.drawable.selector_chengpu_key_bottomleftright);
			break;
		case 3:
			setGone(vLine1_1_2, vKey1_2, vLine1_2_3, vKey1_3, vLine2_1_2,
					vKey2_2, vLine2_2_3, vKey2_3, vLine3_1_2, vKey3_2,
					vLine3_2_3, vKey3_3);
			setViewTag(vKey1_1, vKey2_1, vKey3_1);
			keysImage = new ImageView[]{
					ivKey1_1, ivKey2_1, ivKey3_1};
			keysText = new TextView[]{
					tvKey1_1, tvKey2_1, tvKey3_1};
			
			vKey1_1.setBackgroundResource(R.drawable.selector_chengpu_key_topleftright);
			vKey3_1.setBackgroundResource(R.drawable.selector_chengpu_key_bottomleftright);
			break;
		case 4:
			setGone(vKey1_2, vLine1_1_2, vKeys2, vLine1_2, vKey3_2, vLine3_2_3);
			setViewTag(vKey1_1, vKey1_3, vKey3_1, vKey3_3);
			keysImage = new ImageView[]{
					ivKey1_1, ivKey1_3, ivKey3_1, ivKey3_3};
			keysText = new TextView[]{
					tvKey1_1, tvKey1_3, tvKey3_1, tvKey3_3};
			break;
		// The bottom middle cell is kept as an invisible placeholder so keys 4 and 5 stay at the
		// bottom corners.
		case 5:
			setGone(vKeys2, vLine1_2);
			setInvisible(vKey3_2);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey3_1, vKey3_3);
			keysImage = new ImageView[]{
					ivKey1_1, ivKey1_2, ivKey1_3, ivKey3_1, ivKey3_3};
			keysText = new TextView[]{
					tvKey1_1, tvKey1_2, tvKey1_3, tvKey3_1, tvKey3_3};
			break;
		case 6:
			setGone(vKeys2, vLine1_2);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey3_1, vKey3_2, vKey3_3);
			keysImage = new ImageView[]{
					ivKey1_1, ivKey1_2, ivKey1_3, ivKey3_1, ivKey3_2, ivKey3_3};
			keysText = new TextView[]{
					tvKey1_1, tvKey1_2, tvKey1_3, tvKey3_1, tvKey3_2, tvKey3_3};
			break;
		case 7:
			// The bottom corners are blanked so key 7 sits alone in the bottom middle.
			setInvisible(vKey3_1, vKey3_3);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_2, vKey2_3,
					vKey3_2);
			keysImage = new ImageView[]{
					ivKey1_1, ivKey1_2, ivKey1_3, ivKey2_1, ivKey2_2, ivKey2_3,
					ivKey3_2};
			keysText = new TextView[]{
					tvKey1_1, tvKey1_2, tvKey1_3, tvKey2_1, tvKey2_2, tvKey2_3,
					tvKey3_2};
			break;
		case 8:
			// Only the center cell is blanked, leaving eight keys around it.
			setInvisible(vKey2_2);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_3, vKey3_1,
					vKey3_2, vKey3_3);
			keysImage = new ImageView[]{
					ivKey1_1, ivKey1_2, ivKey1_3, ivKey2_1, ivKey2_3, ivKey3_1,
					ivKey3_2, ivKey3_3};
			keysText = new TextView[]{
					tvKey1_1, tvKey1_2, tvKey1_3, tvKey2_1, tvKey2_3, tvKey3_1,
					tvKey3_2, tvKey3_3};
			break;
		case 9:
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_2, vKey2_3,
					vKey3_1, vKey3_2, vKey3_3);
			keysImage = new ImageView[]{
					ivKey1_1, ivKey1_2, ivKey1_3, ivKey2_1, ivKey2_2, ivKey2_3,
					ivKey3_1, ivKey3_2, ivKey3_3};
			keysText = new TextView[]{
					tvKey1_1, tvKey1_2, tvKey1_3, tvKey2_1, tvKey2_2, tvKey2_3,
					tvKey3_1, tvKey3_2, tvKey3_3};
			break;
		default:
			break;
		}
	}
	
	/**
	 * Disables a cell and hides its icon and label while the cell itself keeps its space in the
	 * layout.
	 */
	private void setInvisible(View... views) {
		for (View who : views) {
			who.setEnabled(false);
			who.findViewById(R.id.img).setVisibility(View.INVISIBLE);
			who.findViewById(R.id.desp).setVisibility(View.INVISIBLE);
		}
	}
	
	private void setGone(View... views) {
		for (View who : views) {
			who.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Tags are 1-based in argument order; these ids are what onKeyClick, getKeyRules and the rules
	 * screen receive.
	 */
	private void setViewTag(View... views) {
		for (int i = 0; i < views.length; i++) {
			views[i].setTag(i + 1);
		}
	}

	/**
	 * When no linkage rules exist at all, a reminder is shown instead, since there would be
	 * nothing to pick. Otherwise the rules screen gets the handle, the key id, both serials, the
	 * scene-control flag and the class name of the next activity to open.
	 */
	private void gotoRulesListActivity(int keyId) {

		List mRulesList = LinkageManager.getInstance().getRules();
		if (mRulesList == null || mRulesList.size() == 0) {
			// 跳出提示框
			showRemindDialog();
			return;
		}
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), RulesListActivity.class);
		
		Extras.putInt("handle", handle);
		Extras.putBoolean("isSceneCtrl", true);
		Extras.putInt("keyId", keyId);
		Extras.putString("next_name_activity", ChengpuNameActivity.class.getName());
		Extras.putLong("masterSn", masterSn);
		Extras.putLong("slaveSn", slaveSn);
		intent.putExtras(Extras);
		startActivity(intent);
	}

	private void showRemindDialog() {

		// Dimensions come in pixels and are converted to sp because the title size is set with the
		// SP unit.
		int bigSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
		final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(this);
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.rf_hm_scenectrl_edit_remind));
		dialog.setTitleSize(ScreenUtil.px2sp(this, bigSize),
				TypedValue.COMPLEX_UNIT_SP);

		int defaultSize = getResources().getDimensionPixelSize(
				R.dimen.text_size_default);
		dialog.setMsgSize(ScreenUtil.px2sp(this, defaultSize));
		dialog.setMsg(getString(R.string.rf_hm_scenectrl_edit_msg));
		// The only button just closes the dialog.
		dialog.setPositiveButton(getString(R.string.common_ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
		}
	}
	
	
	/**
	 * Re-reads the slave for the stored handle and takes the device serial, the slave serial and,
	 * when the slave's private data is a scene panel, the panel itself. Returns true only when a
	 * panel is held and reports valid data; a missing slave or device info clears the panel.
	 */
	final boolean refreashDevInfo() {
		final Obj devobj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (devobj != null && devobj.dev_info != null) {
			dev = devobj.dev_info;
			masterSn = dev.sn;
			slaveSn = devobj.sn;
			final Slave slave = (Slave) devobj;
			if (slave.rfdev.dev_priv_data instanceof CpScenePanel) {
				mCpScenePanel = (CpScenePanel) slave.rfdev.dev_priv_data;
			}
		} else {
			mCpScenePanel = null;
		}

		return (mCpScenePanel != null && mCpScenePanel.isDataValid());
	}
	
	/**
	 * Runs each rule bound to the key through LinkageManager in list order and returns true when
	 * there was at least one; with none it only logs.
	 */
	final boolean doSendCmd(int keycode) {
		boolean ret = false;
		
		mListKeyRules = getKeyRules(keycode);
		if (mListKeyRules == null || mListKeyRules.size() == 0) {
			Log.Activity.d("CpScenePanel --> mListKeyRules is null");
		} else {
			for (int i = 0; i < mListKeyRules.size(); ++i) {
				Log.Activity.d("-----hhhh---CpScenePanel --> RuleExec keyId = " 
						+ keycode + ", ruleId = "
						+ mListKeyRules.get(i));
				LinkageManager.getInstance().communityRuleExec(
						mListKeyRules.get(i));
			}
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Called after refreashDevInfo succeeds, since both key refreshes read the panel and the
	 * arrays built by initKeys.
	 */
	final void refreshUI() {
		refreshKeysStat();
		refreshKeysIcon();
		refreshBatteryView();
	}
	
	/**
	 * The power icon is always hidden here.
	 */
	private void refreshBatteryView() {
		imgvPower.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * doRefresh repaints only when the panel data is valid; doFirst and doLast both send the
	 * command, whose values are the 1-based key ids passed in by onKeyClick.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		
		@Override
		public void doRefresh() {
			if (refreashDevInfo()) {
				refreshUI();
			}
		}
		
		@Override
		public void doLast(int cmd, Object obj) {
			doSendCmd(cmd);
		}
		
		@Override
		public void doFirst(int cmd, Object obj) {
			doSendCmd(cmd);
		}
	};
	
	/**
	 * Timeline rows read by the adapter below; refreshHistory replaces its contents and then
	 * notifies the adapter.
	 */
	ArrayList<CurveScrollData> curvList = new ArrayList<CurveScrollData>();
	private CurveScrollDataAdapter adapter = new CurveScrollDataAdapter() {
		@Override
		public CurveScrollData getItemData(int index) {
			return curvList.get(index);
		}

		@Override
		public int getCount() {
			return curvList.size();
		}
	};
	
	/**
	 * Rebuilds the timeline, inserting a date title before each history item whose day differs
	 * from the item before it. dstTime starts at "#", which no formatted date equals, so the first
	 * item always gets a title; items from day A, day A, day B give title, item, item, title,
	 * item. Timestamps are seconds and are multiplied by 1000 for Timer.getTime.
	 */
	private void refreshHistory() {
		mHistoryList.clear();;
		if (ChengpuTab.sharedHistoryQueryHelper != null) {
			List<RfCommHistoryItem> tempList = ChengpuTab.sharedHistoryQueryHelper.getAllHistories();
			mHistoryList.addAll(tempList);
		}

        curvList.clear();
        long tempTimestamp = 0l;
        String dstTime = "#";
        String temp;
        for(RfCommHistoryItem tempItem : mHistoryList) {
        	tempTimestamp = tempItem.timestamp * 1000l;
        	temp = Timer.getTime(tempTimestamp, "yyyy-MM-dd");
			if(!dstTime.equals(temp)) {
				curvList.add(buildTimeTitle(tempTimestamp));
			} else {
				temp = dstTime;
			}
        	curvList.add(buildHisItem(tempItem));
			dstTime = temp;
        }
        adapter.notifyDataSetChanged();
	}
	
	/**
	 * A negative timestamp gets the lock_time and lock_unsynchronous strings; otherwise the year
	 * goes in mAction and month, localized month word and day in mTime.
	 */
	private CurveScrollData buildTimeTitle(long timestamp) {
		CurveScrollData cd = new CurveScrollData();
		if (timestamp < 0) {
			cd.mAction = getString(R.string.lock_time);
			cd.mTime = getString(R.string.lock_unsynchronous);
		} else {
			cd.mAction = Timer.getTime(timestamp, "yyyy");
			cd.mTime = Timer.getTime(timestamp, "MM" + getString(R.string.rf_ds_month) + "dd");
		}
		cd.mPointColor = 0xFFFFFFFF;
		
		return cd;
	}
	
	/**
	 * Turns one history record into a timeline row by type: 0, 4 and 5 build a description
	 * followed by the key label and number, 3 picks one of two battery messages by value, and any
	 * other type shows an error text. The row's time is the record's hour and minute.
	 */
	private CurveScrollData buildHisItem(RfCommHistoryItem item) {
		CurveScrollData cd = new CurveScrollData();
		StringBuffer sb = new StringBuffer();

		switch (item.type) {
		case 0:
			sb.append(getString(R.string.rf_hm_his_exe_desp));
			// Chinese text joins the description and the key label without a space; other
			// languages get one.
			if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
				sb.append(" ");
			}
			sb.append(getString(R.string.rf_hm_his_key));
			// The key number is appended only when the panel is loaded and the number does not
			// exceed its key count; otherwise the text ends at the key label.
			if (mCpScenePanel != null && item.value <= mCpScenePanel.key_num) {
				sb.append(((int) item.value) + "");
			}
			cd.mAction = sb.toString();
			cd.mPointColor = Color.parseColor("#4243ff");
			break;
		case 3:
			// A value of 0 selects the rebattery message; any other value selects the low-battery
			// one.
			if (item.value == 0) {
				cd.mAction = getString(R.string.slave_rf_alarminfo_rebattery);
				cd.mPointColor = Color.parseColor("#FFFF00");
			} else {
				cd.mAction = getString(R.string.slave_rf_alarminfo_battery_low);
				cd.mPointColor = Color.parseColor("#FB8996");
			}
			break;
		case 4:
			sb.append(getString(R.string.rf_hm_his_edit_desp));
			if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
				sb.append(" ");
			}
			sb.append(getString(R.string.rf_hm_his_key));
			if (mCpScenePanel != null && item.value <= mCpScenePanel.key_num) {
				sb.append(((int) item.value) + "");
			}
			cd.mAction = sb.toString();
			cd.mPointColor = Color.parseColor("#51ff5c");
			break;
		case 5:
			sb.append(getString(R.string.rf_hm_his_rename_desp));
			if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
				sb.append(" ");
			}
			sb.append(getString(R.string.rf_hm_his_key));
			if (mCpScenePanel != null && item.value <= mCpScenePanel.key_num) {
				sb.append(((int) item.value) + "");
			}
			cd.mAction = sb.toString();
			cd.mPointColor = Color.parseColor("#fe6ee4");
			break;
		default:
			cd.mAction = getString(R.string.guard_desp_error);
			cd.mPointColor = Color.parseColor("#FFFF00");
			break;
		}

		cd.mTime = Timer.getTime(item.timestamp * 1000l, "HH:mm");
		
		return cd;
	}
	
	/**
	 * Delegates to CpScenePanel with both serials; keyid is the 1-based key id and the result
	 * holds the rule ids that doSendCmd passes to communityRuleExec.
	 */
	private ArrayList<Integer> getKeyRules(int keyid) {
		return CpScenePanel.getKeyRules(masterSn, slaveSn, keyid);
	}
}
