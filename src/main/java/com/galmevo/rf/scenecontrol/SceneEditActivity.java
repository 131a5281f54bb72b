/*
 * Lets the user pick one of four scene keys before choosing rules for it. Tapping a button stores
 * its 1-based key id and highlights only that button. The title bar's Next button will not go on
 * until a key is chosen; it then forwards the handle, the key id and the serials set by
 * initDevInfo to RulesListActivity in the launching bundle. onResume and the status callbacks
 * reload the device info and call checkStatus.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.muduleslist.RulesListActivity;

import java.util.ArrayList;
import java.util.List;

/** 选择场景键
 * */
public class SceneEditActivity extends BaseActivity{

	/**
	 * Read from the "handle" extra; it stays 0 when the intent has no extras.
	 */
	int handle;
	/**
	 * Set by initDevInfo and forwarded when Next is pressed.
	 */
	long masterSn, slaveSn;
	private ScenePanel mScenePanel;
	private DevInfo dev;
	private CircleFlowerBtn mCircleFlowerBtn;
	private List<CircleFlowerBtnItem> mListBtns;
	Bundle Extras;
	
	/**	选中的按键键值 */
	int keyId = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		View parent = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_scene_edit_page, null);
		setContentView(parent);
		addTitleBtn();
		initBtns(parent);
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		setTitle(getString(R.string.common_edit));
		mCircleFlowerBtn = (CircleFlowerBtn)findViewById(R.id.circleflowerbtn);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here keeps the serials current before the user presses Next.
		initDevInfo();
		checkStatus(0, handle, dev);
	}

	@Override
	protected void CallbackHandler(int arg0, int arg1, int arg2) {
		super.CallbackHandler(arg0, arg1, arg2);
		switch(arg0){
		case 1:
		case 2:
		case 3:
		case 11:
		// Unlike on the control page, code 4 here reloads the device and re-checks status instead
		// of refreshing.
		case 4:
			initDevInfo();
			checkStatus(arg0, handle, dev);
			break;
		default:
			break;
		}

	}	
	
	private void getExtraData(){
		Extras = getIntent().getExtras();
		if(Extras != null){
			handle = Extras.getInt("handle");
		}
	}
	
	private boolean initDevInfo(){
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		// There is no early return, but the result matches the control page: a slave without
		// private data leaves the earlier mScenePanel in place.
		if(obj == null  ||  obj.dev_info == null ){
			mScenePanel = null;
		}else{
			dev = obj.dev_info;
			masterSn = dev.sn;
			slaveSn = obj.sn;
			Slave slave = (Slave) obj;
			if(slave.rfdev.dev_priv_data != null){
				mScenePanel = (ScenePanel) slave.rfdev.dev_priv_data;
			}
		}
		return mScenePanel != null;
	}
	
	private void addTitleBtn(){
		addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// keyId stays -1 until a button is tapped, so Next shows a prompt instead of
				// opening the rules list.
				if(-1 == keyId){
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_edit_none_btn));
				}else {
					Intent intent1 = new Intent();
					intent1.setClass(getApplicationContext(), RulesListActivity.class);
					// The keys are added to the bundle received from the launching intent.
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
		});
	}
	
	private void initBtns(View parent){
		mListBtns = new ArrayList<CircleFlowerBtnItem>();
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), R.drawable.scene_img_ctrlbtn_top));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), R.drawable.scene_img_ctrlbtn_right));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), R.drawable.scene_img_ctrlbtn_bottom));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), R.drawable.scene_img_ctrlbtn_left));

		// Unlike the control page, this one draws the buttons without a circle background.
		mCircleFlowerBtn.setCircleBgEnable(false);
		mCircleFlowerBtn.setListBtns(mListBtns);
		mCircleFlowerBtn.initButton(parent);
		mCircleFlowerBtn.setBtnOnClickListener(new CircleFlowerBtn.OnBtnClickListener() {
			
			@Override
			public void onClick(int index) {
				// Index 0–3 becomes key id 1–4, the same numbering the control page uses.
				keyId = index + 1;
				refreshBtnsStat(index);
			}
		});
	}
	
	/** 刷新点击到的按键的显示装歘 */
	final void refreshBtnsStat(int index){
		// Every button is cleared to stat 0 and only the tapped one is set to 2; for example,
		// tapping index 2 gives keyId 3 with only the bottom button highlighted.
		for(int i = 0; i < mListBtns.size(); i++){
			mListBtns.get(i).stat = 0;
		}
		mListBtns.get(index).stat= 2;
		
		mCircleFlowerBtn.refreshBtnsStat(mListBtns);
	}
}
