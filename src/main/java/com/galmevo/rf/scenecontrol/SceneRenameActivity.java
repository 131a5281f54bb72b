/*
 * Shows every key of a scene panel in a list where each key's name can be edited, and saves the
 * changed names together. The device handle comes from the intent extras. onResume and device
 * callbacks look the device up again and rebuild mItemList from the panel's keys, but only while
 * isChange is false, so device updates never overwrite names being typed. Each row shows the key
 * image, faded when ScenePanel.getKeyRules returns no rules for that key, plus the name and a byte
 * counter. Row text watchers write edits back into the ItemData entries and mark them changed. The
 * complete button sends setKey for each changed row. touchedPosition decides which row holds
 * focus.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SceneRenameActivity extends BaseActivity {
	/**
	 * Denominator shown by the counter; the real cap is the 18-character input filter.
	 */
	private final int NAME_MAX_LEN = 6; 
	final int EDITED_COLOR = Color.parseColor("#d9000000");
	private final int DEFAULT_COLOR = Color.parseColor("#99000000");
	/**
	 * Full opacity for keys with bound rules; NO_FUNCTION_ALPHA fades keys without any.
	 */
	private final int DEFAULT_ALPHA = 255;
	private final int NO_FUNCTION_ALPHA = 80;
	
	List<ItemData> mItemList = new ArrayList<ItemData>();
	RenameListAdapter adapter;
	ScenePanel mScenePanel;  //场景面板数据
	/**
	 * Set by any row text change and blocks refreshUI until a successful complete resets it.
	 */
	boolean isChange = false;
	/**
	 * Row that gets focus and no hint on redraw; row 0 starts focused.
	 */
	int touchedPosition = 0;
	
	private int handle;
	/**
	 * Images in key order top, right, bottom, left; refreshUI picks one by key index.
	 */
	private int[] mBtnsImg;
	
	private long masterSn;
	private long slaveSn;
	private DevInfo dev;
	
	private Bundle Extras;
	private List<Integer> mListKeyRules;

	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_scene_rename_page);
		addTitleBtn();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		setTitle(getString(R.string.rf_group_rename));
		mBtnsImg = new int[] {
				R.drawable.scene_img_ctrlbtn_top,
				R.drawable.scene_img_ctrlbtn_right,
				R.drawable.scene_img_ctrlbtn_bottom,
				R.drawable.scene_img_ctrlbtn_left
		};
		mListView = (ListView)subFindViewById(R.id.scene_rename_list);
		adapter = new RenameListAdapter(getApplicationContext());
		mListView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(initDevInfo() && !isChange) {
			refreshUI();
		}
		checkStatus(0, handle, dev);
	}

	
	@Override
	protected void CallbackHandler(int type, int handle, int result) {
		super.CallbackHandler(type, handle, result);
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			if(initDevInfo()&& !isChange){
				refreshUI();
			}
			checkStatus(type, handle, dev);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获得控制场景开关的实例handle
	 */
	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (null != Extras) {
			handle = Extras.getInt("handle");
		}
	}
	
	/**
	 * 初始化设备信息
	 */
	private boolean initDevInfo() {
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (null != obj && null != obj.dev_info) {
			dev = obj.dev_info;
			masterSn = dev.sn;
			slaveSn = obj.sn;
			if (null != ((Slave) obj).rfdev.dev_priv_data) {
				mScenePanel = (ScenePanel)((Slave)obj).rfdev.dev_priv_data;
			}
		} else {
			mScenePanel = null;
		}
		return mScenePanel == null ? false : true;
	}
	
	/**
	 * 根据场景面板数据重建按键列表
	 */
	private void refreshUI() {
		mItemList.clear();
		// Rebuilds every row from scratch; item.name stays null for invalid or unnamed keys, which
		// leaves the row empty to show its hint and leaves nameLen null.
		for(int i=0; i<mScenePanel.keys.length; i++) {
			ItemData item = new ItemData();
			if ((true == mScenePanel.keys[i].valid)
					&& (!mScenePanel.keys[i].name.equals(""))) {
				item.name = mScenePanel.keys[i].name;
			}

			item.nameColor = DEFAULT_COLOR;

			item.imgId = mBtnsImg[i];

			// Key numbers here count from 1, so row 0 asks for key 1's rules.
			mListKeyRules = getKeyRules(i + 1);
			if ((null != mListKeyRules) && (0 != mListKeyRules.size())) {
				// 有绑定规则的按键正常显示，否则变淡
				item.imgAlpha = DEFAULT_ALPHA;
			} else {
				item.imgAlpha = NO_FUNCTION_ALPHA;
			}

			if(null != item.name) {
			item.nameLen = getKeyNameLen(item.name);
			}
			item.isChanged = false;
			mItemList.add(item);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取按键绑定的规则
	 * 
	 * @param id
	 */
	private ArrayList<Integer> getKeyRules(int id) {
		return ScenePanel.getKeyRules(masterSn, slaveSn, id);
	}
	
	/**
	 * 添加右侧的修改名称事件
	 */
	private void addTitleBtn() {
		addTitleButton(getString(R.string.common_complete),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(setKeyName()){
							isChange = false;
							finish();
						}else {
							AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_name_none));
						}
					}
				});
	}
	
	/**
	 * 按键自定义名称
	 * @return
	 */
	final boolean setKeyName(){
		// Checks at most four rows and sends key number i + 1; at the first changed row with an
		// empty name it returns false, after sending any earlier changed rows.
		for (byte i = 0 ; i < 4 && i < mItemList.size(); i++) {
			if (mItemList.get(i).isChanged) {
				Log.Activity.d("ScenePanel --> keyId = " + (i + 1) + ", name = " + mItemList.get(i).name);
				// name is never null here, because isChanged is only set after afterTextChanged
				// has stored the text.
				if (mItemList.get(i).name.equals("")) {
					return false;
				}
				ScenePanel.setKey(handle, (byte) (i + 1), mItemList.get(i).name);
			}
		}
		return true;
	}
	
	final String getKeyNameLen(String name) {
		// Same rounding as the counter: 5 bytes gives (5+2)/3 = 2, shown as "2/6".
		int len = (name.getBytes().length +2) / 3;
		return String.format(Locale.US,"%d/%d", len, NAME_MAX_LEN);
	}
	
	/**
	 * Reports a change when row pos's text differs from the panel's stored name for that key. A
	 * null stored name never equals the text, so such a row counts as changed.
	 */
	final boolean isChange(int pos) {
		boolean ret = false;
		for(int i=0; i<mScenePanel.keys.length; i++) {
			if ((!mScenePanel.keys[pos].valid)
					|| (null != mScenePanel.keys[pos].name)){
				if (!mItemList.get(pos).name.equals(mScenePanel.keys[pos].name)) {
					ret = true;
					break;
				}
			}
			
		}
		
		return ret;
	}
	
	
	class ItemData{
		String name;
		String nameLen;
		int nameColor;
		int imgId;
		int imgAlpha;
		boolean isChanged;

		private ItemData() {}
	}
	
	class RenameListAdapter extends BaseAdapter {
		private Context mContext;
		
		public RenameListAdapter(Context ct) {
			mContext = ct;
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			// A fresh row view is inflated on every call and convertView is ignored, so each
			// setOnclick attaches its listeners to a new EditText.
			ItemHodler holder = new ItemHodler(parent);
			convertView = holder.mView;
			convertView.setTag(holder);
			
			ItemData itemData = mItemList.get(position);
			holder.mBtnImg.setImageResource(itemData.imgId);
			holder.mBtnImg.setAlpha(itemData.imgAlpha);
			// A null name leaves the field empty so the hint shows.
			if(itemData.name != null){
				holder.mEdName.setText(itemData.name);
			}
			holder.mEdName.setTextColor(itemData.nameColor);
			holder.mTvNameLen.setText(itemData.nameLen);			
			// Listeners are added after setText above, so filling the row does not fire the
			// watcher or set isChange.
			holder.setOnclick(position);
			
			// Only the last touched row takes focus; every other row drops focus and shows the
			// placeholder hint.
			if(touchedPosition == position){
				holder.mEdName.requestFocus();
				holder.mEdName.setHint("");
			}else{
				holder.mEdName.clearFocus();
				holder.mEdName.setHint(getString(R.string.no_user_nickname));
			}
			return convertView;
		}
	}
	
	class ItemHodler {
		private View mView;
		private ImageView mBtnImg;
		EditText mEdName;
		TextView mTvNameLen;
		
		public ItemHodler(ViewGroup parent){
			mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_scene_rename_listitem, parent, false);
			mBtnImg = (ImageView)subFindViewById(R.id.scene_rename_btn_img,mView);
			mEdName = (EditText)subFindViewById(R.id.scene_rename_btn_name,mView);
			mTvNameLen = (TextView)subFindViewById(R.id.scene_rename_btn_name_len,mView);
			mEdName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
		}
		
		public void setOnclick(final int position) {
			mEdName.addTextChangedListener(new EditTextWatcher(18) {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					int len = s.toString().getBytes().length;
					if (len > 18) {
						return;
					} else {
						mTvNameLen.setText(getKeyNameLen(mEdName.getText().toString()));
						// Any accepted edit freezes the list against device refreshes.
						isChange = true;
					}
				}
					
				@Override
				public void afterTextChanged(Editable s) {
					super.afterTextChanged(s);
					// Stores the text so the next notifyDataSetChanged redraw restores it, and
					// recolors the row as edited.
					mItemList.get(position).name = s.toString();
					mItemList.get(position).nameLen = getKeyNameLen(mEdName.getText().toString());
					mItemList.get(position).isChanged = isChange(position);
					mItemList.get(position).nameColor = EDITED_COLOR;
				} 
			});
			
			mEdName.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Touching the focused row only clears its hint. Touching another row
						// restores the previous row's stored name if it was left empty on a valid
						// key, then moves focus and redraws. For example, clearing row 1 and
						// tapping row 2 puts the panel's name back in row 1.
						if(touchedPosition == position){
							mEdName.setHint("");
						}else{
							if(touchedPosition >= 0 && touchedPosition <4){
								//如果上次的数据没有输入名称，而且该按键有效的话，则设置原有名称
								if(mItemList.get(touchedPosition).name != null && mItemList.get(touchedPosition).name.equals("")
										&& mScenePanel.keys[touchedPosition].valid
										&& mScenePanel.keys[touchedPosition].name != null){
									mItemList.get(touchedPosition).name = mScenePanel.keys[touchedPosition].name;
								}
							}
							touchedPosition = position;
							adapter.notifyDataSetChanged();
						}
					}
					// Returning false lets the EditText also handle the touch.
					return false;
				}
			});
		}
	}
	
}
