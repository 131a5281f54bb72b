/*
 * Lists the scene presets for the RF gateway lamp, each drawn with an icon color and a strip of
 * colors, and sends the chosen preset to the lamp as a mode id. getExtraData and initRes run
 * before the base onCreate, so the handle, title flag and arrays are ready before base setup. The
 * adapter reads desc, icColor and barColors by the same position, so these arrays must stay
 * aligned. A row click calls sendCom, which maps the position to a mode id and writes it with
 * CLib.clHpGwLampCtrl. Device callbacks re-read the lamp state and highlight the row whose mode
 * matches.
 */
package com.galmevo.rf;

import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.ledelight.LedeScenceActivity;

import java.util.ArrayList;
import java.util.List;

public class RFGWVaseLedScenceActivity extends BaseActivity
{
	private ListView listView = null;
	private LightScenceAdapter scenceAdapter;
	private int handle = 0;
	private boolean isShowTitle = false;
	private String[] desc;
	private int[] imgs;
	private List<GridData> gridDatas;
	private int[][] barColors;
	private int[] icColor;
	private int cornorSize;
	private int imgPadding;
	private int selectedColor;
	/**
	 * Opaque dark grey used for both the list background and its selector, so a pressed row shows
	 * no color change.
	 */
	private int listBGColor = 0xFF191919;
	/**
	 * -1 matches no position, so no row is highlighted until the first successful refresh.
	 */
	private int curSelectedItem = -1;
	private DevInfo mDevInfo = null;
	private RFLightState mLightState = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		getExtraData();
		initRes();
		super.onCreate(savedInstanceState);

		FrameLayout fLayout = new FrameLayout(this);
		fLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		fLayout.setBackgroundColor(Color.BLACK);

		listView = new ListView(this);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setSelector(new ColorDrawable(listBGColor));
		listView.setBackgroundColor(listBGColor);
		fLayout.addView(listView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		setContentView(fLayout);

		setStatusErrFullScreenEnabled(true);// 设置出错时全屏
		setTitleVisibility(isShowTitle);
	}

	private void getExtraData()
	{
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle)
		{
			handle = bundle.getInt("handle");
			// The title is shown by default only when extras exist without the key; with no extras
			// at all it stays hidden.
			isShowTitle = bundle.getBoolean("ShowTitle", true);
		}
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		scenceAdapter = new LightScenceAdapter();
		listView.setAdapter(scenceAdapter);
	}

	private boolean initDevInfo()
	{
		mDevInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if ((null != mDevInfo) && (null != mDevInfo.com_udp_info))
		{
			RFDevGwInfo devGwInfo = (RFDevGwInfo) mDevInfo.com_udp_info.device_info;
			if (devGwInfo != null && devGwInfo.hpinfo != null)
			{
				mLightState = devGwInfo.hpinfo.lamp_stat;
			}
		}
		// There is no fallback here: a state found on an earlier call is kept, and before any is
		// found the method returns false.
		return mLightState != null;
	}

	private void refreshUI()
	{
		if (!initDevInfo())
		{
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
		}
		else
		{
			// Maps the lamp's current mode back to a row, then rebinds every row so only that one
			// is highlighted.
			curSelectedItem = modeIdToIndex(mLightState.modeId);
			if (scenceAdapter != null)
			{
				scenceAdapter.notifyDataSetChanged();
			}
		}
	}

	private void initRes()
	{
		// 初始化 RF彩灯的场景图标和描述
		desc = getResources().getStringArray(R.array.gw_vase_light_scence);
		// Seven scene entries; desc must hold at least seven strings, because the loop below
		// indexes it by the length of imgs.
		imgs = new int[] {
                R.drawable.airplug_rf_light_sc_bright,
                R.drawable.airplug_rf_light_sc_moon,
                R.drawable.airplug_rf_light_sc_read,
                R.drawable.airplug_rf_light_sc_cold,
                R.drawable.airplug_rf_light_sc_warm,
                R.drawable.airplug_rf_light_sc_cute,
				R.drawable.airplug_rf_light_sc_cool };

		gridDatas = new ArrayList<GridData>();
		GridData item;
		for (int i = 0; i < imgs.length; i++)
		{
			item = new GridData(imgs[i], desc[i], false);
			gridDatas.add(item);
		}

		imgPadding = getResources().getDimensionPixelSize(R.dimen.padding_big);
		selectedColor = getResources().getColor(R.color.warm_yellow);
		cornorSize = getResources().getDimensionPixelSize(R.dimen.space_main_mid);

		// 初始化每一种模式的颜色值
		barColors = new int[][] {
				{ Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN },
				{ Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA },
				{ 0xffff0084 , 0xffff0084},
				{ 0xffff4081, 0xffaf40ff, 0xff40e9ff, 0xfffaa755, 0xffff4340 },
				{ 0xff00dbdc, 0xffff00ff },
				{ 0xff9c171b, 0xff081ba9 },
				{ 0xffff4081, 0xff1f40ff, 0xff40e9ff, 0xfffaa755, 0xffff4340 } };

		icColor = new int[] {
                Color.RED,
                Color.RED,
                0xffff0084,
                0xffff4081,
                0xff00dbdc,
                0xff9c171b,
				0xffff4081 };
	}

	final void sendCom(int index)
	{
		// An offline or unknown device gets a toast, and no command is sent.
		if (null == mLightState || null == mDevInfo || !mDevInfo.is_online)
		{
			AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}
		// Choosing a scene always switches the lamp on; the color fields are sent unchanged.
		mLightState.modeId = IndexToModeId(index);
		mLightState.power = true;
		
		int ret = CLib.clHpGwLampCtrl(handle, mLightState);
		Log.Activity.i("zzz chose item, modeId : " + mLightState.modeId + " ,desc = " + desc[index] + " ,ret = " + ret);
		// A nonzero result is shown to the user as an error.
		if (ret != 0)
			CLib.showRSErro(getBaseContext(), ret);
	}

	@Override
	protected void CallbackHandler(int wparam, int lparam, int ldata)
	{
		super.CallbackHandler(wparam, lparam, ldata);
		switch (wparam)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
				refreshUI();
				break;
		}
	}

	private class GridData
	{
		public int imgRes;
		public String desc;
		public Movie mMovie;
		public boolean selected;

		public GridData(int imgRes, String desc, boolean selected)
		{
			super();
			this.imgRes = imgRes;
			this.desc = desc;
			this.selected = selected;
			// Decodes each scene image as an animated Movie from its raw resource as soon as the
			// entry is built.
			this.mMovie = Movie.decodeStream(getResources().openRawResource(imgRes));
		}
	}

	class LightScenceAdapter extends BaseAdapter
	{
		private LightScenceAdapter()
		{
		}

		@Override
		public int getCount() { return desc.length; }

		@Override
        public Object getItem(int position) { return desc[position]; }

		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Copied into a final local so the click listener below can capture it.
			final int index = position;
			LedeScenceActivity.ScenceListHolder holder = new LedeScenceActivity.ScenceListHolder(RFGWVaseLedScenceActivity.this);

			holder.initContent(icColor[position], barColors[position], desc[position]);
			// Highlights the row when its position equals the index derived from the lamp's mode.
			holder.setSelected(curSelectedItem == position);
			holder.setItemClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					sendCom(index);
				}
			});
			return holder.getRootView();
		}
	}

	/**
	 * Index 0 maps to 71 and indexes 1 to 6 map to 65 to 70; any other index falls through to
	 * 0x47, which is 71 again.
	 */
	private int IndexToModeId(int Index)
	{
		switch (Index)
		{
			case 0:
				return 71;
			case 1:
				return 65;
			case 2:
				return 66;
			case 3:
				return 67;
			case 4:
				return 68;
			case 5:
				return 69;
			case 6:
				return 70;
		}

		return 0x47;
	}

	/**
	 * Inverse of IndexToModeId: 65 to 70 give 1 to 6 (for example 67 - 0x40 = 3), and every other
	 * value, including 71, gives row 0.
	 */
	private int modeIdToIndex(int Index)
	{
		if ((Index >= 65) && (Index < 65 + 6))
		{
			return Index - 0x40;
		}

		return 0;
	}
}
