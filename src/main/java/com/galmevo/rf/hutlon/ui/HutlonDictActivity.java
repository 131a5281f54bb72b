/*
 * Test screen for the community dictionary held by LinkageManager. It lists every key/value pair
 * of the current community and lets the user save, delete or query the key typed in. Requests
 * return only a code, which is logged. The real outcome arrives later through CallbackHandler,
 * which shows a toast and reloads the list on data updates and failures.
 */
package com.galmevo.rf.hutlon.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgDicExport;

import java.util.ArrayList;
import java.util.List;

public class HutlonDictActivity extends BaseActivity {

	private ListView mLvDict = null;
	private EditText mEdtKey = null;
	private EditText mEdtValue = null;
	
	private List<String> mDataSource = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter = null; 
			
	/**
	 * Set by each refreshUI call; the save, delete and query handlers use whatever value was last
	 * read.
	 */
	private int communityId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_hutlon_dict);
		this.setTitle("测试汇泰龙字典");
	}

	private String byteToStr(String prefix,byte[] bytes){
		String result = prefix;
		if(bytes != null && bytes.length !=0){
			StringBuffer sb = new StringBuffer(prefix);
			sb.append(new String(bytes)).append("[");
			for(byte by:bytes){
				if(by >=0 && by < 10){
					sb.append("0").append(by);
				}else{
					String hexStr = Integer.toHexString(by&0xFF).toUpperCase();
					sb.append(hexStr);
				}
				sb.append(" ");
			}
			sb.append("]");
			result = sb.toString();
		}
		return result;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		refreshUI();
	}

	private void refreshUI(){
		// Clears and rebuilds the list from scratch, so entries deleted elsewhere disappear. It
		// relies on mAdapter having been created in initSubView.
		mDataSource.clear();
		communityId = LinkageManager.getInstance().getCurrentCommunityId();
		Log.Activity.i("zzz current communityId : "+communityId);
		List<LnkgDicExport> dicList = LinkageManager.getInstance().getDictOfCommunity(communityId);
		for(LnkgDicExport dict:dicList){
			String item = byteToStr("key:", dict.key)+"\n"+byteToStr("value:", dict.value);
			mDataSource.add(item);
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		mLvDict = (ListView) subFindViewById(R.id.lv_dict);
		mEdtKey = (EditText) subFindViewById(R.id.edt_dict_key);
		mEdtValue = (EditText) subFindViewById(R.id.edt_dict_value);
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mDataSource);
		mLvDict.setAdapter(mAdapter);
		
		mEdtKey.setText("key_android");
		mEdtValue.setText("value_android");
	}
	

	/**
	 * Both fields are trimmed and sent as default-charset bytes. An empty key only shows a toast,
	 * while an empty value is still sent.
	 */
	public void onSaveDict(View v){
		String key = mEdtKey.getText().toString().trim();
		if(TextUtils.isEmpty(key)){
			AlertToast.showAlert(this, "字典KEY为空");
		}else{
			String value = mEdtValue.getText().toString().trim();
			int ret = LinkageManager.getInstance().setDictOfCommunity(communityId,key.getBytes(),value.getBytes());
			Log.Activity.i("zzz setDictOfCommunity ret = "+ret);
		}
	}
	
	public void onDeleteDict(View v){
		String key = mEdtKey.getText().toString().trim();
		if(TextUtils.isEmpty(key)){
			AlertToast.showAlert(this, "字典KEY为空");
		}else{
			int ret = LinkageManager.getInstance().delDictOfCommunity(communityId, key.getBytes());
			Log.Activity.i("zzz delDictOfCommunity ret = "+ret);
		}
	}
	
	public void onQueryDict(View v){
		String key = mEdtKey.getText().toString().trim();
		if(TextUtils.isEmpty(key)){
			AlertToast.showAlert(this, "字典KEY为空");
		}else{
			int ret = LinkageManager.getInstance().queryDictOfCommunity(communityId, key.getBytes());
			Log.Activity.i("zzz queryDictOfCommunity ret = "+ret);
		}
	}
	
	@Override
	protected void CallbackHandler(int type, int param, int userdata) {
		super.CallbackHandler(type, param, userdata);
		switch(type){
			// 字典数据更新
			case 2163:{
				refreshUI();
			}break;
			
			// Save success only shows a toast; the list is not reloaded here.
			case 2164:{
				Log.Activity.i("zzzz 字典设置成功");
				AlertToast.showAlert(this, "字典设置成功");
			}break;
			
			// On save or delete failure the list is reloaded, so the display returns to the stored
			// contents.
			case 2165:{
				Log.Activity.i("zzzz 字字典设置失败");
				AlertToast.showAlert(this, "字典设置失败");
				refreshUI();
			}break;
			
			case 2166:{
				Log.Activity.i("zzzz 字典删除成功");
				AlertToast.showAlert(this, "字典删除成功");
			}break;
	
			case 2171:{
				Log.Activity.i("zzzz 字典删除失败");
				AlertToast.showAlert(this, "字典删除失败");
				refreshUI();
			}break;

			default:
				break;
		}
	}
}
