/*
 * Shows a device parameter list with a single temperature adjust row and lets the user change the
 * offset through a wheel dialog. Rows live in a SparseArray of Bundles keyed by row index; each
 * Bundle holds a title, a subtitle and the last displayed value string. refresh re-reads the
 * device status, compares the new display value with the cached one and notifies the adapter only
 * on a change. Tapping the row opens a wheel of offsets from -5 to 5 and sends the chosen value
 * with CLib.RfWukongTempAdjust.
 */
package com.galmevo.rf.freedompaster;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPParamAdjustActivity extends BaseActivity {
	/**当前界面的句柄handle，由外界传递进来*/
	int mHandle;
	/**RfWukongStat类，获取设备的状态*/
	RfWukongStat rfWukongStat;
	private Slave mSlave;
	
	/**
	 * Keys run from 0 without gaps, so the adapter can use a key as a list position.
	 */
	private SparseArray<Bundle> mListData;	//ListView数据
	private ListAdapter mListAdapter;		//ListView适配器
	private ListView mListView;				//ListView

	/**
	 * Row index of the temperature item, also its key in mListData.
	 */
	private final int ITEM_ENVIR_TEMP = 0;

	/* ListView子Item数据key */
	//listView刷新时使用到的数据
	private final String KEY_REFRESH_VALUE = "comm.list.item.refresh";
	//listView的标题
	private final String KEY_TITLE = "comm.list.item.title";
	//listView的子标题
	private final String KEY_SUB_TITLE = "comm.list.item.sub_title";

	/**
	 * Initial cached value; it differs from any numeric display value, so the first refresh that
	 * yields a number marks the row changed.
	 */
	private final String ERROR_TEMP_VALUE = "error";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtra();
		if(!initOrRefreshSlave()) {
			finish();
			AlertToast.showAlert(FDPParamAdjustActivity.this, getString(R.string.sys_dev_offline));
			return;
		}
		// Must exist before initListData reads and writes it; it is created only after the device
		// check passes.
		mListData = new SparseArray();
		setContentView(R.layout.layout_comm_list);
		initListData();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mListView = (ListView) findViewById(R.id.list_view);
		setTitle(getString(R.string.parameter_adjust));
	}

	/* 初始化列表的数据 */
	private void initListData() {
		Bundle bundle;

		bundle = getListItemData(ITEM_ENVIR_TEMP);
		//设置标题
		bundle.putString(KEY_TITLE, getString(R.string.tempe_adjust));
		//设置子标题
		bundle.putString(KEY_SUB_TITLE, getString(R.string.tempe_adjust_des));
		//设置ListView内容
		bundle.putString(KEY_REFRESH_VALUE, ERROR_TEMP_VALUE);
		// The bundle must be stored explicitly, since getListItemData returns a new, unstored
		// Bundle for a missing key.
		setListItemData(ITEM_ENVIR_TEMP, bundle);
	}

	/* 获取额外的参数 */
	private void getExtra() {
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			mHandle = bd.getInt("handle", 0);
		}
	}
	
	/* 初始化或刷新设备 */
	private boolean initOrRefreshSlave() {
		mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		if (mSlave != null) {
			rfWukongStat = RfWukongStat.getRFWukongStat(mSlave);
		}
		return rfWukongStat != null;
	}
	
	/* 刷新ListView显示的信息 , 生存ListAdapter*/
	private void refreshUi() {
		boolean isChanged = false;
		// Nothing is updated while no status is available or the page is closing.
		if (rfWukongStat == null || isFinishing()) {
			return;
		}

		// The adapter is created on the first refresh, and that creation counts as a change.
		if (mListAdapter == null) {						//生成ListAdapter
			mListAdapter = new ListAdapter();
			mListView.setAdapter(mListAdapter);
			isChanged = true;
		}

		// The refresh call comes first so the || cannot skip it after the adapter was just
		// created.
		isChanged = refreshEnvirTempAdjust() || isChanged;

		if (isChanged) {
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	/* 刷新函数，用于回调使用 */
	private void refresh() {
		// Updates the list only when a device status is available.
		if (initOrRefreshSlave())
			refreshUi();
	}
	
	/* 刷新环境温度调整的List信息 */
	private boolean refreshEnvirTempAdjust() {
		boolean isChanged = false;
		Bundle bundle = getListItemData(ITEM_ENVIR_TEMP);		//获取指定Item的数据
		// The stored bundle is changed in place, so a new value needs no setListItemData call.
		String temp = bundle.getString(KEY_REFRESH_VALUE);		//获取旧的数据
		// tmp_adjust is formatted through MyUtils.getDisplayTemp before it is compared with the
		// cached string.
		String newTempValue = String.valueOf(
				MyUtils.getDisplayTemp(FDPParamAdjustActivity.this, 
						rfWukongStat.tmp_adjust));
		if (!temp.equals(newTempValue)) {
			bundle.putString(KEY_REFRESH_VALUE, newTempValue);
			isChanged = true;
		}
		return isChanged;
	}

	/* 从List中获取数据 */
	private Bundle getListItemData(int pos) {
		// Returns the stored Bundle, or a new empty one that is not added to the list.
		return mListData.get(pos, new Bundle());
	}
	//向list中放入数据
	private void setListItemData(int pos, Bundle bundle) {
		mListData.put(pos, bundle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
		checkStatus(0, 0, mSlave);
	}

	@Override
	protected void CallbackHandler(int type, int error, int paras) {
		super.CallbackHandler(type, error, paras);
		switch (type) {
		case 4:
			refresh();
			checkStatus(type, error, mSlave);
			break;

		default:
			break;
		}
	}
	
	/**  List适配器内的主要代码  */
	class ListAdapter extends BaseAdapter {

		private ListAdapter() {
		}

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			// SparseArray.get looks up by key; this equals the position only because keys are 0 to
			// size-1.
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Bundle bundle = getListItemData(position);			//得到指定项的数据
			String title = bundle.getString(KEY_TITLE);			//获取标题的信息
			String subTitle = bundle.getString(KEY_SUB_TITLE); 	//获取子标题信息
			String refresh = bundle.getString(KEY_REFRESH_VALUE);// 获取数据信息

			// Inflates a new row on each call and appends the temperature unit to the cached
			// value.
			View view = buildItemStyle1(parent, title, subTitle, 
					refresh + MyUtils.getTempUintString(FDPParamAdjustActivity.this.getBaseContext()));
			setOnItemBarClickListener(position, view);
			return view;
		}

		/** 为ListView的item设置点击回调函数   */
		private void setOnItemBarClickListener(final int position, View view) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == ITEM_ENVIR_TEMP) {
						// Converts the offset to a wheel index by adding 5: an offset of -2 opens
						// the wheel at index 3.
						showTempeDialog(rfWukongStat.tmp_adjust + 5);
					}
				}
			});
		}
	}
	
	/* 构建列表的样式 */
	@SuppressLint("InflateParams")
	private View buildItemStyle1(ViewGroup parent, String title, String subTitle, String refresh) {
		ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_comm_list_item_style1, parent,
				false);
		view.findViewById(R.id.imgv_item_ic).setVisibility(View.GONE);

		TextView tv = (TextView) view.findViewById(R.id.tv_item_title);
		TextView tvRefresh = (TextView) view.findViewById(R.id.tv_item_desc);
		TextView secondTV = (TextView) view.findViewById(R.id.tv_sub_item_desc);

		tv.setText(title);
		secondTV.setText(subTitle);
		tvRefresh.setText(refresh);
		
		return view;
	}
	
	/* 显示温度调校界面 */
	final void showTempeDialog(int pos) {
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(FDPParamAdjustActivity.this,
				null);
		attach.initWheelVisibleItems(3);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);

		// The wheel lists -5 to 5, eleven entries, so index 0 is -5 and index 10 is 5.
		NumericWheelAdapter wheelAdapter = new NumericWheelAdapter(FDPParamAdjustActivity.this, -5, 5, 0x1f);
		attach.wheel1.setAdapter(wheelAdapter);
		attach.wheel1.setCurrentItem(pos);
		attach.wheel1.post(new Runnable() {

			@Override
			public void run() {
				attach.wheel1.scroll(0, 500);
			}
		});

		UIHelper.showDefualtDialog(FDPParamAdjustActivity.this, attach, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Maps the index back by subtracting 5: index 7 sends 2, and every result from -5
				// to 5 fits in a byte.
				byte tempe = (byte) (attach.wheel1.getCurrentItems() - 5);
				int ret = CLib.RfWukongTempAdjust(mHandle, tempe);
				// Only a non-zero return is reported; the list itself changes only through
				// refresh.
				if(ret != 0) {
					CLib.showRSErro(FDPParamAdjustActivity.this.getBaseContext(), ret);
				}
			}
		}, getString(R.string.tempe_adjust));
	}
}
