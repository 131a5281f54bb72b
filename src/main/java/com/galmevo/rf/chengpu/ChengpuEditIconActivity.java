/*
 * Shows every built-in key icon in a grid so one can be picked for a key. onCreate reads the
 * handle, key index and current icon name from the extras, then checks that the device still has a
 * scene panel or shows an offline toast and finishes. initData builds one GridItemData per icon
 * and marks the one whose name matches the current icon. Tapping a cell returns that icon's name
 * and the key index with result code 0 and finishes, which ChengpuEditActivity handles under
 * request code 1.
 */
package com.galmevo.rf.chengpu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class ChengpuEditIconActivity extends BaseActivity {

	private CpScenePanel mCpScenePanel;
	private int handle;

	private Bundle Extras;
	private DevInfo dev;

	private GridView mGridview;
	private MyGridAdapter adaperGrid;
	private ArrayList<GridItemData> mItemGrid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		// initData builds mItemGrid, the list the grid adapter reads, so it only runs once the
		// device is found.
		if (!refreashDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		} else {
			initData();
			setContentView(R.layout.activity_chengpu_editicon_page);
		}

	}

	@Override
	protected void initSubView() {
		super.initSubView();
		final String title = getString(R.string.rf_hm_his_pick_icon);
		setTitle(title);

		adaperGrid = new MyGridAdapter(this, mItemGrid);

		mGridview = (GridView) findViewById(R.id.ic_gridview);
		mGridview.setAdapter(adaperGrid);
		// A transparent selector leaves the iv_select overlay as the only mark of the chosen icon.
		mGridview.setSelector(new ColorDrawable(0));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The result is ignored here and only dev is refreshed for the status check.
		refreashDevInfo();
		checkStatus(0, handle, dev);
	}

	class GridItemHodler {
		private View view;
		private ImageView icon;
		private ImageView iconSel;

		public GridItemHodler(ViewGroup parent) {
			view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.activity_chengpu_editicon_griditem,
							parent, false);

			icon = (ImageView) view.findViewById(R.id.iv_icon);
			iconSel = (ImageView) view.findViewById(R.id.iv_select);
		}

		public void setOnclick(final int position) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Cell position indexes CpScenePanel.iconsName directly because initData
					// builds the cells in that array's order.
					intent.putExtra("keyIcon", CpScenePanel.iconsName[position]);
					intent.putExtra("keyId", keyId);
					setResult(0, intent);

					finish();

				}
			});
		}
	}

	public class GridItemData {
		public int resId;

		public boolean isSelect;

		public GridItemData(int resId) {
			super();
			this.resId = resId;
		}

	}

	public class MyGridAdapter extends BaseAdapter {

		private ArrayList<GridItemData> items;

		private Context mContext;

		public MyGridAdapter(Context context, ArrayList<GridItemData> items) {
			this.mContext = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			// With a null list the grid shows no cells.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			GridItemHodler hodler = null;
			// Reused cells keep their holder in the tag, and setOnclick binds a fresh listener for
			// the current position each time.
			if (convertView != null) {
				hodler = (GridItemHodler) convertView.getTag();
			} else {
				hodler = new GridItemHodler(parent);
				view = hodler.view;

				view.setTag(hodler);
			}

			hodler.icon.setBackgroundResource(items.get(position).resId);
			if (items.get(position).isSelect) {
				hodler.iconSel.setVisibility(View.VISIBLE);
			} else {
				hodler.iconSel.setVisibility(View.GONE);
			}

			hodler.setOnclick(position);

			return view;
		}
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			// A missing key index defaults to -1.
			keyId = Extras.getInt("keyId", -1);
			keyIcon = Extras.getString("keyIcon");
		}
	}

	private boolean refreashDevInfo() {
		Obj tempObj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (tempObj != null && tempObj.dev_info != null) {
			dev = tempObj.dev_info;
			Slave tmpSlave = (Slave) tempObj;
			if (tmpSlave.rfdev.dev_priv_data instanceof CpScenePanel) {
				mCpScenePanel = (CpScenePanel) tmpSlave.rfdev.dev_priv_data;
			}
		} else {
			mCpScenePanel = null;
		}
		return (mCpScenePanel != null);
	}

	int keyId;
	private String keyIcon;

	private void initData() {
		mItemGrid = new ArrayList<GridItemData>();
		// Stops at the shorter of the two arrays so an icon id and its name always share an index.
		for (int i = 0; i < CpScenePanel.iconsId.length
				&& i < CpScenePanel.iconsName.length; i++) {
			GridItemData data = new GridItemData(CpScenePanel.iconsId[i]);
			// A null current name matches nothing, so no cell is marked.
			if (CpScenePanel.iconsName[i].equals(keyIcon)) {
				data.isSelect = true;
			}

			mItemGrid.add(data);
		}

	}

	@Override
	protected void CallbackHandler(int msg, int param1, int param2) {
		super.CallbackHandler(msg, param1, param2);
		switch (msg) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			// The result is ignored, and the device is refreshed only so checkStatus gets the
			// current dev.
			refreashDevInfo();

			checkStatus(msg, param1, dev);
			break;
		}
	}

}
