/*
 * An activity listing preset lighting scenes in a ListView built in code. Each row is drawn by
 * LedeScenceActivity.ScenceListHolder from the icon and bar colours at its index. A row is marked
 * selected when lampInfo.modeId equals MODE_ID at that index. A tap writes power, colour, modeId
 * and ctrl_mode into lampInfo and sends it with setLightState. Device callbacks with event 4
 * reload the state and redraw the rows.
 */
package com.galmevo.rf.light;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.galmevo.airplug.R;
import com.galmevo.ledelight.LedeScenceActivity;

/**
 * Scene tab of the RF light (RFLightTabActivity): one row per preset scene; a tap turns the lamp
 * on in that scene's colour and mode. Row index is shared by the string array and the colour and
 * mode arrays, as in LampScenceActivity.
 */
public class RFLightScenceActivity extends RFLightPageActivity {
	private BaseAdapter adapter;
	private String[] ITEM_DESP;
	/**
	 * ITEM_IC_COLOR, ITEM_BAR_COLOR, RES_COLOR and MODE_ID each hold 13 entries indexed by row
	 * position, so the string array may have at most 13 items.
	 */
	private int[] ITEM_IC_COLOR = new int[] { 0xffff0000, 0xffff0000, 0xffff0084, 0xffff4081, 0xff00dbdc, 0xff9c171b, 0xffff4081, 0xffffffff, 0xff3949ab, 0xffffcd40, 0xff1de9b6, 0xfff29313, 0xfff06292 };
	private int[][] ITEM_BAR_COLOR = new int[][] { { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00, 0xffff00ff, 0xff00ffff },
			{ 0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xffff00ff },
			{ 0xffff0084, 0xffff0084 },
			{ 0xffff4081, 0xffaf40ff, 0xff40e9ff, 0xfffaa755, 0xffff4340 },
			{ 0xff00dbdc, 0xffff00ff },
			{ 0xff9c171b, 0xff081ba9 },
			{ 0xffff4081, 0xff1f40ff, 0xff40e9ff, 0xfffaa755, 0xffff4340 },
			{ 0xffffffff, 0xffffffff },
			{ 0xff3949ab, 0xff3949ab },
			{ 0xffffcd40, 0xffffcd40 },
			{ 0xff1de9b6, 0xff1de9b6 },
			{ 0xfff29313, 0xfff29313 },
			{ 0xfff06292, 0xfff06292 } };
	private int[] RES_COLOR = new int[] { 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xff3949ab, 0xffffcd40, 0xff1de9b6, 0xfff29311, 0xfff06292 };
	private int[] MODE_ID = new int[] { 71, 65, 66, 67, 68, 69, 70, 1, 2, 3, 4, 5, 6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!initDevInfo()) {
			return;
		}
		// getCount uses this array's length, so it sets how many rows exist.
		ITEM_DESP = getResources().getStringArray(R.array.air_plug_rf_light_scence);
		ListView listView = new ListView(this);
		listView.setDivider(null);
		listView.setSelector(new ColorDrawable(0xff191919));
		listView.setBackgroundColor(0xff191919);
		setContentView(listView);
		setTitleVisibility(showTitle);
		refreshTitle();
		adapter = new BaseAdapter() {
			public int getCount() {
				return ITEM_DESP.length;
			}

			public Object getItem(int position) {
				return ITEM_DESP[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(final int position, View convertView, ViewGroup parent) {
				// A new holder is built on every call; convertView is not reused.
				LedeScenceActivity.ScenceListHolder holder = new LedeScenceActivity.ScenceListHolder(RFLightScenceActivity.this);
				holder.initContent(ITEM_IC_COLOR[position], ITEM_BAR_COLOR[position], ITEM_DESP[position]);
				// The highlight follows the mode stored in lampInfo, not which row was drawn last.
				holder.setSelected(lampInfo != null && lampInfo.modeId == MODE_ID[position]);
				holder.setItemClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onItemClick(position);
					}
				});
				return holder.getRootView();
			}
		};
		listView.setAdapter(adapter);
	}

	final void onItemClick(int position) {
		lampInfo.power = true;
		// The lamp receives RES_COLOR, not the icon colour. For example, row 8 sends 0xff3949ab
		// with mode 2.
		lampInfo.setRGB(RES_COLOR[position]);
		lampInfo.modeId = MODE_ID[position];
		lampInfo.ctrl_mode = 11;
		int ret = lampInfo.setLightState(handle);
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}
		// The rows are redrawn even after an error, so the highlight shows lampInfo as just
		// modified.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// initDevInfo re-reads lampInfo from the device object; when it returns false, the page is
		// finishing and the rows are left alone.
		if (event == 4 && adapter != null && initDevInfo()) {
			adapter.notifyDataSetChanged();
		}
	}
}
