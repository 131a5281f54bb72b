/*
 * Shows a four-key scene panel: each key button either runs the linkage rules bound to that key
 * or, when none are bound, opens the rules list so rules can be chosen for it. initDevInfo reloads
 * the panel state from the slave handle passed in the launching intent. cmdHandler's refresh path
 * then redraws the battery icon, history and buttons from that state. SDK callbacks re-check
 * status, start or collect history queries through SceneTab's shared helper, and request
 * refreshes. History entries are grouped by day into curvList, which the CurveScroll adapter
 * reads.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.galmevo.rf.magnetic.CurveScroll;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SceneControlActivity extends BaseActivity{

	/**
	 * Alpha of a key image when at least one rule is bound to that key; refreshBtns raises a key
	 * to this value when getKeyRules returns a non-empty list.
	 */
	private final int DEFAULT_ALPHA = 255;
	/**
	 * Dimmed alpha for keys with no bound rule; the click listener compares against this value, so
	 * a key still at 80 opens the rules list on tap instead of sending rules.
	 */
	private final int NO_FUNCTION_ALPHA = 80;
	/**
	 * Slave handle read from the "handle" extra; it stays 0 when the intent has no extras.
	 */
	private int handle;
	/**
	 * Filled by initDevInfo from the master device and the slave object; getKeyRules needs both to
	 * find a key's rules.
	 */
	private long masterSn, slaveSn;
	private ScenePanel mScenePanel;
	private View parent;
	private CircleFlowerBtn mCircleFlowerBtn;
	List<CircleFlowerBtnItem> mListBtns;
	private ImageView imgvPower;
	private CurveScroll dCurveScroll;
	/**
	 * Shared static formatter created with an empty pattern; getFormatTime applies its own pattern
	 * before every format, so the stored pattern is whatever the last call set.
	 */
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat("",
			Locale.getDefault());
	private DevInfo dev;
	private SoundUtls soundUtls;
	/**
	 * Bundle from the launching intent; gotoRulesListActivity adds its own keys to this same
	 * bundle before forwarding it.
	 */
	private Bundle Extras;
	
	/**
	 * Rebuilt from the shared history helper on every refreshHistory call.
	 */
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handle must be read first, because initDevInfo looks up the slave by it.
		getExtraData();
		// With no device or panel data, the page shows an offline toast and closes before any
		// layout is inflated.
		if (!initDevInfo()) {
			AlertToast.showAlert(this, this.getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		parent = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_scene_ctrl_page, null);
		setContentView(parent);
		
		initSound();
		initBtns();
		
		// Sets cmdHandler's refresh interval to 10 000 ms and its delay before key commands to 600
		// ms.
		cmdHandler.setRefreshDelayMs(10 * 1000);
		cmdHandler.setCmdDelayMs(600);
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		setTitleVisibility(false);
		mCircleFlowerBtn = (CircleFlowerBtn)findViewById(R.id.circleflowerbtn);
		imgvPower = (ImageView) this.findViewById(R.id.imgv_power);
		dCurveScroll = (CurveScroll) this.findViewById(R.id.cs_ws_his);
		// The adapter reads curvList, so the scroll shows whatever refreshHistory last built.
		dCurveScroll.setCurveScrollAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(initDevInfo()){
			// Marks the history page as active, then shows the cached history at once before
			// doRefreshNow redraws the rest.
			if(SceneTab.sharedHistoryQueryHelper != null){
				SceneTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
				refreshHistory();
			}
			cmdHandler.doRefreshNow();
			checkStatus(0, handle, dev);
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
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void CallbackHandler(int arg0, int arg1, int arg2) {
		super.CallbackHandler(arg0, arg1, arg2);
		// Codes 1, 2, 3 and 11 reload the device and re-check status using arg1 as handle; 4
		// requests a refresh; 1286 pulls history from the SDK into the helper and redraws it; 1285
		// starts a history query; 1298 shows a failure toast, refreshes and then falls into
		// default, which only breaks.
		switch(arg0){
		case 1:
		case 2:
		case 3:
		case 11:
			initDevInfo();
			checkStatus(arg0, arg1, dev);
			break;
		case 4:
			cmdHandler.doCmdRefresh();
			break;
		case 1286:
			if(SceneTab.sharedHistoryQueryHelper != null){
				SceneTab.sharedHistoryQueryHelper.obtainHisFromSDK();
				refreshHistory();
			}
			break;
		case 1285:
			if(SceneTab.sharedHistoryQueryHelper != null){
				SceneTab.sharedHistoryQueryHelper.startQueryHistory();
			}
			break;
		case 1298:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			cmdHandler.doCmdRefresh();
		default:
			break;
		}

	}
	
	private void initSound(){
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		// The sound and vibration flags come from the global ConfigUtils settings.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}
	
	private void initBtns(){
		mListBtns = new ArrayList<CircleFlowerBtnItem>();
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), 
				getString(R.string.rf_hm_scenectrl_none), R.drawable.scene_img_ctrlbtn_top));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(),
				getString(R.string.rf_hm_scenectrl_none), R.drawable.scene_img_ctrlbtn_right));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(),
				getString(R.string.rf_hm_scenectrl_none), R.drawable.scene_img_ctrlbtn_bottom));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(),
				getString(R.string.rf_hm_scenectrl_none), R.drawable.scene_img_ctrlbtn_left));
		
		mCircleFlowerBtn.setCircleBgEnable(true);
		mCircleFlowerBtn.setListBtns(mListBtns);
		mCircleFlowerBtn.initButton(parent);
		mCircleFlowerBtn.setBtnOnClickListener(new CircleFlowerBtn.OnBtnClickListener() {
			
			@Override
			public void onClick(int index) {
				// Button index 0–3 maps to key id 1–4; for example, tapping index 1 with no rule
				// bound opens the rules list for key 2.
				if(NO_FUNCTION_ALPHA == mListBtns.get(index).drawableAlpha){
					gotoRulesListActivity(index + 1);
				}else {
					cmdHandler.onHappened(index + 1, null);
				}
				
			}
		});
	}
	
	/** 跳转到选择并编辑不同执行的setActivity */
	final void gotoRulesListActivity(int keyId){
		// With no linkage rules at all there is nothing to pick, so a reminder dialog is shown
		// instead.
		List<?> rules = LinkageManager.getInstance().getRules();
		if(null == rules || 0 == rules.size()){
			/** 当前联动用户实体还没有创建联动（空规则） */
			showRemindDialog();
		}else {
			/** 已经存在在联动规则 */
			Intent intent1 = new Intent();
			intent1.setClass(getApplicationContext(), RulesListActivity.class);
			// These keys tell RulesListActivity which panel and key the selected rules are for.
			Extras.putInt("handle", handle);
			Extras.putBoolean("isSceneCtrl", true);
			Extras.putInt("keyId", keyId);
			Extras.putString("next_name_activity", SceneNameActivity.class.getName());
			Extras.putLong("masterSn", masterSn);
			Extras.putLong("slaveSn", slaveSn);
			intent1.putExtras(Extras);
			startActivity(intent1);
		}
	}
	
	private void showRemindDialog(){
		// The text size dimensions are in pixels and are converted to sp, because the dialog
		// setters take sp.
		float dptpx = this.getResources().getDimensionPixelSize(R.dimen.text_size_big);
		final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(this);
		dialog.setCancelable(true);
		dialog.setTitle(this.getString(R.string.rf_hm_scenectrl_edit_remind));
		dialog.setTitleSize(ScreenUtil.px2sp(this, dptpx), 2);
		dialog.setMsgSize(ScreenUtil.px2sp(this, this.getResources().getDimensionPixelSize(R.dimen.text_size_default)));
		dialog.setMsg(getString(R.string.rf_hm_scenectrl_edit_msg));
		dialog.setPositiveButton(getString(R.string.common_ok),new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void getExtraData(){
		Extras = getIntent().getExtras();
		if(Extras != null){
			handle = Extras.getInt("handle");
		}
	}
	
	final boolean initDevInfo(){
		// The object found for the handle is cast to Slave below, and its private RF data is taken
		// as the ScenePanel.
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if(obj == null  ||  obj.dev_info == null ){
			mScenePanel = null;
		}else{
			dev = obj.dev_info;
			masterSn = dev.sn;
			slaveSn = obj.sn;
			Slave slave = (Slave) obj;
			if(slave.rfdev.dev_priv_data != null){
				mScenePanel = (ScenePanel) slave.rfdev.dev_priv_data;
				return true;
			}
			
		}
		// When a slave is found but has no private data, mScenePanel keeps whatever an earlier
		// call set, so this can still return true.
		return mScenePanel != null;
	}
	
	private List<Integer> mListKeyRules;
	final boolean doSendCmd(int keyId){
		/** 场景面板不需要去发起创建的动作，只要根据不同的keyId去调用已经接触好规则的联动即可 */
		boolean isSent = false;
		// The result is stored in the field that refreshBtns also writes.
		mListKeyRules = getKeyRules(keyId);
		if(null != mListKeyRules && 0 != mListKeyRules.size()){
			// Each bound rule id is executed in list order; the method reports true only when at
			// least one rule was executed.
			for(int i = 0, ruleId = 0; i < mListKeyRules.size(); i++){
				ruleId = mListKeyRules.get(i);
				Log.Activity.d("-----hhhh---ScenePanel --> RuleExec keyId = " + keyId
						+ ", ruleId = " + mListKeyRules.get(i));
				LinkageManager.getInstance().communityRuleExec(ruleId);
			}
			isSent = true;
		}else {
			Log.Activity.d("ScenePanel --> mListKeyRules is null");
		} 
		
		return isSent;
	}
	
	/** 刷新UI */
	final void refreshUI(){
		// refreshBatteryView and refreshBtns read mScenePanel directly, so this is called only
		// from doRefresh after initDevInfo returns true.
		refreshBatteryView();
		refreshHistory();
		refreshBtns();
	}
	
	private void refreshBatteryView() {
		// A value of 103 shows the icon at level 0, 102 shows it at level 100, and any other value
		// hides the icon.
		if (mScenePanel.abc_battery == 103) {
			imgvPower.setImageLevel(0);
			imgvPower.setVisibility(View.VISIBLE);
		} else if (mScenePanel.abc_battery == 102) {
			imgvPower.setImageLevel(100);
			imgvPower.setVisibility(View.VISIBLE);
		} else {
			imgvPower.setVisibility(View.INVISIBLE);
		}
	}
	
	/** 根据当前面板的键的名称配置以及键值的联动来初始化按键上面的文字和颜色 
	 *  alpha: 255为设置了有效联动的颜色， 80为没有设置联动的颜色
	 *  color:"#FFFFFF"为因此非空并且长度有效字符的颜色；"#66FFFFFF"为匹配字符串为空或者长度为零的字符的颜色*/
	private void refreshBtns() {
		// Button i shows keys[i], and its rules are looked up with the 1-based key id i + 1. The
		// alpha is reset first, so a key whose rules were removed goes back to dimmed.
		for(int i = 0; i < mListBtns.size(); i++){
			mListBtns.get(i).drawableAlpha = NO_FUNCTION_ALPHA;
			
			if(mScenePanel.keys[i].valid){
				if(!mScenePanel.keys[i].name.equals("")){
					mListBtns.get(i).despColor = Color.parseColor("#FFFFFF");
					mListBtns.get(i).desp = mScenePanel.keys[i].name;
				}else {
					mListBtns.get(i).despColor = Color.parseColor("#66FFFFFF");
					mListBtns.get(i).desp = getString(R.string.rf_hm_scenectrl_none);
				}
			}else {
				mListBtns.get(i).despColor = Color.parseColor("#66FFFFFF");
				mListBtns.get(i).desp = getString(R.string.rf_hm_scenectrl_none);
			}
			mListKeyRules = getKeyRules(i + 1);
			if (null != mListKeyRules && mListKeyRules.size() > 0){
				mListBtns.get(i).drawableAlpha = DEFAULT_ALPHA;
			}
		}
		mCircleFlowerBtn.refreshBtnsStat(mListBtns);
	}
	
	 /**
	  * Holds a mix of day-title rows and event rows in display order.
	  */
	 ArrayList<CurveScroll.CurveScrollData> curvList = new ArrayList<CurveScroll.CurveScrollData>();
	private void refreshHistory() {
		// 更新历史信息
		mHistoryList.clear();
		if(SceneTab.sharedHistoryQueryHelper != null){
			mHistoryList.addAll(SceneTab.sharedHistoryQueryHelper.getAllHistories());
		}
		
		CurveScroll.CurveScrollData c = null;
		curvList.clear();
		long currentTime;
		String currentDate;
		// "#" never equals a formatted date, so the first entry always gets a title. For example,
		// entries at 09:00 and 18:00 on one day and one the next day give: title, event, event,
		// title, event.
		String temp = "#";
		for (RfCommHistoryItem his : mHistoryList) {
			// Timestamps are in seconds; the cast to long happens before multiplying by 1000, so
			// the millisecond value cannot overflow an int.
			currentTime = (long) his.timestamp * 1000;
			currentDate = getFormatTime("yyyy-MM-dd", currentTime);
			if (!temp.equals(currentDate)) {
				temp = currentDate;
				c = buildTimeTitle(currentTime);
				curvList.add(c);
			}
			c = new CurveScroll.CurveScrollData();
			c.mAction = getHistoryAction(his);
			c.mTime = getFormatTime("HH:mm", currentTime);
			c.mPointColor = getHistoryColor(his);
			curvList.add(c);
		}

		adapter.notifyDataSetChanged();
	}
	
	private String getFormatTime(String format, long time) {
		// A negative time gives an empty string. buildTimeTitle handles that case with fixed
		// labels.
		if (time < 0)
			return "";
		sDateFormat.applyPattern(format);
		return sDateFormat.format(new Date(time));
	}
	
	private CurveScroll.CurveScrollData buildTimeTitle(long currentTime) {
		CurveScroll.CurveScrollData c = new CurveScroll.CurveScrollData();
		if (currentTime < 0) {
			// Negative times get the fixed time and unsynchronised labels instead of a year and a
			// month-day.
			c.mAction = this.getString(R.string.lock_time);
			c.mTime = this.getString(R.string.lock_unsynchronous);
		} else {
			c.mAction = getFormatTime("yyyy", currentTime);
			c.mTime = getFormatTime("MM"
					+ this.getString(R.string.rf_ds_month) + "dd",
					currentTime);
		}
		c.mPointColor = Color.WHITE;
		return c;
	}
	
	private ArrayList<Integer> getKeyRules(int keyId){
		return ScenePanel.getKeyRules(masterSn, slaveSn, keyId);
	}
	
	private CurveScroll.CurveScrollDataAdapter adapter = new CurveScroll.CurveScrollDataAdapter() {

		@Override
		public CurveScroll.CurveScrollData getItemData(int position) {
			return curvList.get(position);
		}

		@Override
		public int getCount() {
			return curvList.size();
		}
	};
	
	CommCmdHandler cmdHandler = new CommCmdHandler()
	{
		// A refresh redraws only when the device and panel were found. doFirst and doLast both run
		// doSendCmd with the `what` value they receive.
		public void doRefresh() {
			if(initDevInfo()){
				refreshUI();
			}
		}
		public void doFirst(int what, Object param){
			doSendCmd(what);
		}
		public void doLast(int what, Object param){
			doSendCmd(what);
		}
	};
	
	private String getHistoryAction(RfCommHistoryItem rhis){
		StringBuffer sb = new StringBuffer();
		// For types 5, 0 and 4, value is a 1-based key id, so value - 1 gives the index for the
		// default key name. A space is inserted only when the language is not Chinese.
		switch (rhis.type) {
		case 5:
			sb.append(getString(R.string.rf_hm_his_rename_desp));
			if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)){
				sb.append(" ");
			}
			sb.append(ScenePanel.getKeyDefaultName(getApplicationContext(), rhis.value - 1));
			break;
		case 0:
			sb.append(getString(R.string.rf_hm_his_exe_desp));
			if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)){
				sb.append(" ");
			}
			sb.append(ScenePanel.getKeyDefaultName(getApplicationContext(), rhis.value - 1));
			break;
		case 3:
			// Type 3 picks its message by whether value is 0; getHistoryColor makes the same split
			// for its colour.
			if(rhis.value == 0){
				sb.append(getString(R.string.slave_rf_alarminfo_rebattery));
			}else{
				sb.append(getString(R.string.slave_rf_alarminfo_battery_low));
			}
			break;
			
		case 4:
			sb.append(getString(R.string.rf_hm_his_edit_desp));
			if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)){
				sb.append(" ");
			}
			sb.append(ScenePanel.getKeyDefaultName(getApplicationContext(), rhis.value - 1));
			break;
		default:
			sb.append(getString(R.string.guard_desp_error));
			break;
		}
		return sb.toString();
	}
	
	private int getHistoryColor(RfCommHistoryItem rhis){
		int color;
		// Types here match getHistoryAction. Unknown types get the same yellow as type 3 with
		// value 0.
		switch(rhis.type){
		case 0:
			color = Color.parseColor("#4243ff");
			break;
		case 3:
			if(rhis.value == 0){
				color = Color.parseColor("#FFFF00");
			}else{
				color = Color.parseColor("#FB8996");
			}
			break;
		case 4:
			color = Color.parseColor("#51ff5c");
			break;
		case 5:
			color = Color.parseColor("#fe6ee4");
			break;
		default:
			color = Color.parseColor("#FFFF00");
			break;
		}
		return color;
	}
}
