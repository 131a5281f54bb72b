/*
 * Shows and edits the SMS alarm settings of the gateway picked by the "handle" extra: an on/off
 * switch for SMS push, a Chinese/English choice for the message language, and the list of phone
 * contacts stored on the gateway. refreshUI reloads the gateway info through initData and redraws
 * the switch, the language and the list. It runs on create and whenever cmdHandler refreshes after
 * a device callback. Switch and language changes go through cmdHandler into sendSMD, which calls
 * ClHpGwConfigSms. Deleting a contact calls ClHpGwDeletePhoneUser directly, and contacts added on
 * other screens come back through onActivityResult.
 */
package com.galmevo.rf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HpPhoneUser;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFHpGwInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 花瓶网关报警短信主界面
 * 
 */
public class RFGWVaseAlarmSmsActivity extends BaseActivity implements RFGWVaseItemAdapter.OnVaseItemClickListener{

	/** 添加花瓶报警联系人--手动添加时 */
	public static final int REQUEST_CODE_BY_MANUAL = 34;
	/** 添加花瓶报警联系人--通过手机联系人添加时 */
	public static final int REQUEST_CODE_BY_CONTACT = 51;

	/** 空列表需要显示提示信息, 点击可添加联系人 **/
	private RelativeLayout mRlEmptyView = null;
	/** 联系人列表 **/
	private ListView mLvVaseContact = null;
	/** 支持通过短信来推送报警信息选项 **/
	CheckBox mChbPush = null;
	/** 联系人数目提示 **/
	private TextView mTxtContactTip = null;
	/** 支持的语言选项容器 **/
	private LinearLayout mLlLanguage = null;
	/** 语言选项容器列表 **/
	private LinearLayout mLllanguageItem = null;
	/** 中文选项 **/
	private LinearLayout mLlLanguageChinese = null;
	/** 英文选项 **/
	private LinearLayout mLlLanguageEnglish = null;
	/** 中文选项指向图标 **/
	private ImageView mImgVChinese = null;
	/** 英文选项指向图标 **/
	private ImageView mImgVEnglish = null;
	/** 语言选项指向图标 **/
	private ImageView mImgVLanguage = null;
	/** 显示当前选中的语言 **/
	private TextView mTxtSelectedLanguage = null;

	/**
	 * Command ids passed to cmdHandler.onHappened and handed back into sendSMD as its cmd
	 * argument.
	 */
	private static final int CMD_PUSH_SWITCH = 1;
	private static final int CMD_LANGUAGE_CHINESE = 2;
	private static final int CMD_LANGUAGE_ENGLISH = 3;

	/**
	 * Gateway SMS settings and user list, reread from the device on each initData; while it is
	 * null, sendSMD does nothing.
	 */
	private RFHpGwInfo mHpGwInfo = null;
	private DevInfo mDevInfo = null;
	/**
	 * Device handle from the "handle" extra; it stays 0 when the bundle or the extra is missing,
	 * since getInt defaults to 0.
	 */
	private int handle = 0;

	/**
	 * True when the SMS language is English; set from sms_lang on each refresh and changed at once
	 * when the user picks an option.
	 */
	private boolean languageEnglish = false;

	private RFGWVaseItemAdapter mAdapter = null;
	/**
	 * Rows of the contact list; every entry is built by buildContactListItem, so each is a contact
	 * row with selectMode false, which the adapter shows with a delete button.
	 */
	private List<RFGWVaseItem> mDataSource = new ArrayList<RFGWVaseItem>();
	
	/**
	 * doFirst and doLast both send the same gateway command, and doRefresh rebuilds the whole
	 * screen from the latest gateway data.
	 */
	CommCmdHandler cmdHandler = new CommCmdHandler() {
		@Override
		public void doFirst(int cmd, Object arg) {
			sendSMD(cmd, arg);
		}
		
		@Override
		public void doLast(int cmd, Object arg) {
			sendSMD(cmd, arg);
		}
		
		@Override
		public void doRefresh() {
			refreshUI();
		}
	};

	/**
	 * ClHpGwConfigSms always takes both settings, so each command passes its new value and copies
	 * the other one from mHpGwInfo; the return code is only logged.
	 */
	final void sendSMD(int cmd, Object arg){
		if(mHpGwInfo == null)
			return;
		boolean support_sms;
		switch (cmd) {
		case CMD_PUSH_SWITCH:
			support_sms = false;
			// A missing or non-Boolean arg turns SMS push off; the current language is kept.
			if(arg instanceof Boolean)
				support_sms = (Boolean)arg;
			int ret = CLib.ClHpGwConfigSms(handle,  support_sms , mHpGwInfo.sms_lang);
			Log.Activity.i("zzz ClHpGwConfigSms ret = "+ ret + " ,checked : " + support_sms);
			break;
		// sms_lang: 1 = English, 0 = Chinese
		case CMD_LANGUAGE_ENGLISH:
			// Both language commands keep the current push switch.
			int ret2 = CLib.ClHpGwConfigSms(handle,  mHpGwInfo.support_sms , (byte)1);
			Log.Activity.i("zzz ClHpGwConfigSms english ret = "+ ret2);
			break;
		case CMD_LANGUAGE_CHINESE:
			int ret3 = CLib.ClHpGwConfigSms(handle,  mHpGwInfo.support_sms , (byte)0);
			Log.Activity.i("zzz ClHpGwConfigSms chinese ret = "+ ret3);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handle is read first because refreshUI and the add button use it to find the
		// gateway.
		getExtraData();

		setContentView(R.layout.activity_rfgw_vase_alarm_sms);
		setTitleVisibility(true);
		setTitle(getString(R.string.gw_vase_sms_push_alarm));
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSelectContactPage();
			}
		});

		refreshUI();
	}
	
	/**
	 * With 15 users the add dialog opens; with 16 the over-limit toast shows instead. Missing
	 * gateway info or a null user array counts as not full.
	 */
	final void gotoSelectContactPage(){
		// the gateway holds at most 16 users
		if(mHpGwInfo == null || mHpGwInfo.users == null || mHpGwInfo.users.length < 16){
			Bundle bundle = new Bundle();
			bundle.putStringArray("selected_number", getAllAddedPhone());
			UIHelper.showVaseGwAddContactDialog(RFGWVaseAlarmSmsActivity.this, handle, bundle);
		}else{
			AlertToast.showAlert(RFGWVaseAlarmSmsActivity.this, getString(R.string.gw_vase_user_over));
		}
	}
	
	/**
	 * Collects the listed phone numbers as strings, skipping null items and items without
	 * phoneUser; an empty list gives an empty array.
	 */
	private String[] getAllAddedPhone(){
		List<String> numbers = new ArrayList<String>();
		for(RFGWVaseItem item : mDataSource){
			if(item != null && item.phoneUser != null)
				numbers.add("" + item.phoneUser.phome_number);
		}
		return numbers.toArray(new String[numbers.size()]);
	}
	
	/**
	 * Finds the device by handle and casts its UDP device info to RFDevGwInfo to reach the gateway
	 * info; returns whether that info was found.
	 */
	private boolean initData(){
		mDevInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (mDevInfo != null) {
			if(mDevInfo.com_udp_info != null){
				RFDevGwInfo tmpDevInfo = (RFDevGwInfo) mDevInfo.com_udp_info.device_info;
				if(tmpDevInfo != null){
					mHpGwInfo = tmpDevInfo.hpinfo;
				}
			}
		}
		
		// The rows are rebuilt only when the gateway has at least one user; with a null or empty
		// user array mDataSource keeps its earlier rows.
		if(mHpGwInfo != null && mHpGwInfo.users != null && mHpGwInfo.users.length > 0){
			mDataSource.clear();
			for(HpPhoneUser tmpUser : mHpGwInfo.users){
				mDataSource.add(RFGWVaseItem.buildContactListItem(tmpUser));
			}
		}
		
		return mHpGwInfo != null;
	}

	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			handle = bundle.getInt("handle");
		}
	}

	/**
	 * Finds the sub views and sets their listeners.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();

		mLvVaseContact = (ListView) subFindViewById(R.id.list_vase_ring);
		mChbPush = (CheckBox) subFindViewById(R.id.chb_vase_push);
		mTxtContactTip = (TextView) subFindViewById(R.id.txt_vase_contact_tip);
		mLlLanguage = (LinearLayout) subFindViewById(R.id.ll_vase_language);
		mLllanguageItem = (LinearLayout) subFindViewById(R.id.ll_vase_language_item_root);
		mLlLanguageChinese = (LinearLayout) subFindViewById(R.id.ll_vase_language_item_chinese);
		mLlLanguageEnglish = (LinearLayout) subFindViewById(R.id.ll_vase_language_item_english);
		mImgVLanguage = (ImageView) subFindViewById(R.id.imgv_vase_language_item);
		mTxtSelectedLanguage = (TextView) subFindViewById(R.id.txt_vase_language_item);
		mImgVChinese = (ImageView) subFindViewById(R.id.imgv_vase_language_item_chinese);
		mImgVEnglish = (ImageView) subFindViewById(R.id.imgv_vase_language_item_english);
		mRlEmptyView = (RelativeLayout) subFindViewById(R.id.rl_vase_empty_view);
		mLvVaseContact.setEmptyView(mRlEmptyView);
		
		mChbPush.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmdHandler.onHappened(CMD_PUSH_SWITCH, mChbPush.isChecked());
			}
		});
		
		// The language options start folded, and a click on the language row unfolds them.
		mLllanguageItem.setVisibility(View.GONE);

		setSubViewOnClickListener(mLlLanguage);
		setSubViewOnClickListener(mLlLanguageChinese);
		setSubViewOnClickListener(mLlLanguageEnglish);
		setSubViewOnClickListener(mRlEmptyView);
	}

	final void refreshUI(){
		// Without gateway info the offline toast shows and every view keeps its previous state.
		if(!initData()){
			AlertToast.showAlert(RFGWVaseAlarmSmsActivity.this, getString(R.string.sys_dev_offline));
			return;
		}
		
		// Any sms_lang other than 1 is shown as Chinese.
		languageEnglish = (mHpGwInfo.sms_lang == 1);
		
		mChbPush.setChecked(mHpGwInfo.support_sms);
		
		showLanguage();
		
		notifyDataChanged();
	}
	
	/**
	 * The unselected icon is INVISIBLE rather than GONE, so it keeps its space and the rows do not
	 * shift.
	 */
	private void showLanguage(){
		if(languageEnglish){
			mTxtSelectedLanguage.setText("English");
			mImgVEnglish.setVisibility(View.VISIBLE);
			mImgVChinese.setVisibility(View.INVISIBLE);
		}else{
			mTxtSelectedLanguage.setText("简体中文");
			mImgVChinese.setVisibility(View.VISIBLE);
			mImgVEnglish.setVisibility(View.INVISIBLE);
		}
	}
	
	private void notifyDataChanged(){
		// The adapter is created only once, with this activity as its item listener; later calls
		// just notify it. The tip text then follows whether the list is empty.
		if(mAdapter == null){
			mAdapter = new RFGWVaseItemAdapter(RFGWVaseAlarmSmsActivity.this, mDataSource);
			mLvVaseContact.setAdapter(mAdapter);
			mAdapter.setOnItemClickListener(this);
		}else{
			mAdapter.notifyDataSetChanged();
		}
		
		if(mDataSource.isEmpty()){
			mTxtContactTip.setText(getString(R.string.gw_vase_no_contact));
		}else{
			mTxtContactTip.setText(getString(R.string.gw_vase_have_contact));
		}
	}

	/**
	 * Handles clicks on the language options and the empty view.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		int id = v.getId();
		if (id == R.id.ll_vase_language) {
			// Folds or unfolds the options and tints the arrow: main color while open, label color
			// while closed.
			if (View.VISIBLE == mLllanguageItem.getVisibility()) {
				mImgVLanguage.setColorFilter(getResources().getColor(
						R.color.label_icon_color));
				mLllanguageItem.setVisibility(View.GONE);
			} else {
				mImgVLanguage.setColorFilter(getResources().getColor(
						R.color.main_color));
				mLllanguageItem.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.ll_vase_language_item_chinese) {
			// The display changes before the command is sent; the next refreshUI resets it from
			// sms_lang.
			languageEnglish = false;
			showLanguage();
			cmdHandler.onHappened(CMD_LANGUAGE_CHINESE, null);
		} else if (id == R.id.ll_vase_language_item_english) {
			languageEnglish = true;
			showLanguage();
			cmdHandler.onHappened(CMD_LANGUAGE_ENGLISH, null);
		} else if (id == R.id.rl_vase_empty_view) {
			gotoSelectContactPage();
		}
	}

	@Override
	public void onVaseItemClick(RFGWVaseItem item, boolean isSelect) {
		// Rows here are always contact rows, so this call comes only from a delete button, with
		// isSelect false. The row is removed locally only when the gateway returns 0.
		int ret = CLib.ClHpGwDeletePhoneUser(handle, item.phoneUser.phome_number);
		Log.Activity.i("zzz ClHpGwDeletePhoneUser ret："+ret+" ," + item.toString());
		if(0 != ret){
			AlertToast.showAlert(RFGWVaseAlarmSmsActivity.this, getString(R.string.gw_Vase_delete_fail));
		}else{
			mDataSource.remove(item);
			notifyDataChanged();
		}
	}

	@Override
	protected void CallbackHandler(int event, int param1, int param2) {
		super.CallbackHandler(event, param1, param2);

		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		// For events 1, 2, 3, 4 and 11 the device info is reread and checked, and a refresh is
		// requested from cmdHandler.
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			mDevInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			checkStatus(event, param1, mDevInfo);
			cmdHandler.doCmdRefresh();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK with data counts; an unknown request code with such a result still
		// redraws the list.
		if (RESULT_OK == resultCode && data != null) {
			switch (requestCode) {
			case REQUEST_CODE_BY_MANUAL:
				// Manual entry returns one HpPhoneUser under "phone_user", which is appended
				// locally without rereading the gateway.
				HpPhoneUser phoneUser = (HpPhoneUser)data.getSerializableExtra("phone_user");
				RFGWVaseItem item = RFGWVaseItem.buildContactListItem(phoneUser);
				mDataSource.add(item);
				break;

			case REQUEST_CODE_BY_CONTACT:
				// Phone-book picking returns an ArrayList of HpPhoneUser under "selected_item";
				// anything else is ignored.
				Serializable serializable = data.getSerializableExtra("selected_item");
				if (null != serializable && serializable instanceof ArrayList) {
					ArrayList<HpPhoneUser> itemList = (ArrayList<HpPhoneUser>)serializable;
					for (HpPhoneUser contactition : itemList) {
						RFGWVaseItem phItem = RFGWVaseItem.buildContactListItem(contactition);
						mDataSource.add(phItem);
					}
				}
				break;
			}

			notifyDataChanged();
		}
	}

}
