/*
 * Shows and drives the on/off state of an RF switch looked up by the intent handle. refreshData
 * pulls the switch state from the device record. The panel then takes one of two forms: a single
 * toggle for channel 0, or a grid with one cell per channel plus all-on and all-off buttons. Taps
 * send control commands through the switch state and play a sound, and callback type 4 re-reads
 * the state and redraws. Grid cells come from switchStats, a list rebuilt on each refresh, and
 * each cell's dotted separators depend on its position and the cell count.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.SquareImageView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class SFSwitchCtrlPanel extends BaseActivity {

	private int handle;
	private Slave slave;
	private RFSwitchStat rfSwitchStat;
	private DevInfo dev;

	private ImageView imgvCtrlOn;
	private ImageView imgvCtrlOff;
	private TextView txtvCtrlOn;
	private TextView txtvCtrlOff;
	private GridView gvSwitchGroup;
	private ImageView imgvSingleSwitch;
	private TextView txtvSingleSwitch;
	private View singleSwitch;
	private View multSwitch;
	/**
	 * Colours for the single-mode circle, set only in initView's single branch.
	 */
	private int switchOnColor;
	private int switchOffColor;
	private int switchStrokeColor;

	/**
	 * One entry per channel, rebuilt by refreshMultData and read by the adapter and the cell click
	 * handler.
	 */
	List<SwitchStat> switchStats;
	private GridViewAdapter mAdapter;

	private boolean isSingleSwitch = true; // 默认显示单路

	private SoundUtls soundUtls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(true, false);
		getExtraData();
		refreshData();

		if (rfSwitchStat != null) {
			// The mode is chosen once here; without switch state the default single mode stays,
			// and refreshUI follows the same choice later.
			isSingleSwitch = rfSwitchStat.isSingleSwitch();
		}

		setContentView(R.layout.activity_rf_sf_switch);
		// initView dereferences view fields assigned in initSubView, so those must be set before
		// this call.
		initView();
	}

	private void refreshData() {
		slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (slave != null) {
			dev = slave.dev_info;
			// Only dev_type 4 is read as switch state; for other types rfSwitchStat keeps its
			// earlier value.
			if (slave.rfdev != null && slave.rfdev.dev_type == 4) {
				rfSwitchStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
			}
		}
	}

	private void initView() {

		if (slave != null) {
			setTitle(slave.getObjName());
		} else {
			setTitle(getString(R.string.rf_dhx_page_title));
		}

		// Single mode builds stroked circles in the on and off colours; which one shows follows
		// the selected state that refreshSigleData sets on the image.
		if (isSingleSwitch) {
			switchOnColor = main_color;
			switchOffColor = 0xffd9d9d9;
			switchStrokeColor = 0xffededed;
			// 单路
			singleSwitch.setVisibility(View.VISIBLE);
			multSwitch.setVisibility(View.GONE);
			int stroke = getResources().getDimensionPixelSize(
					R.dimen.space_com_default);
			GradientDrawable onDrawable = ViewUtils
					.buildShapeStrokeCircleDrawable(switchStrokeColor,
							switchOnColor, stroke);
			GradientDrawable offDrawable = ViewUtils
					.buildShapeStrokeCircleDrawable(switchStrokeColor,
							switchOffColor, stroke);
			Drawable sd = ViewUtils.buildStateListDrawable( offDrawable, onDrawable,
					null, offDrawable);
			imgvSingleSwitch.setBackgroundDrawable(sd);

			refreshSigleData();
		} else {
			// 多路
			refreshMultData();
			// The list is filled before the adapter is attached, so getCount never sees a null
			// list.
			mAdapter = new GridViewAdapter();
			gvSwitchGroup.setAdapter(mAdapter);
			singleSwitch.setVisibility(View.GONE);
			multSwitch.setVisibility(View.VISIBLE);
			imgvCtrlOn.setImageDrawable(buildPressDrawable());
			imgvCtrlOff.setImageDrawable(buildPressDrawable());
		}
	}

	private Drawable buildPressDrawable() {
		GradientDrawable pressDrawable = ViewUtils.buildShapeStrokeCircleDrawable(
				0, 0x50ffffff, 0);
		return ViewUtils.buildStateListDrawable(null, null, pressDrawable, null);
	}

	private void refreshUI() {
		if (isSingleSwitch) {
			refreshSigleData();
		} else {
			refreshMultData();
			if (mAdapter != null) {
				// Rebuilding switchStats alone does not redraw the grid; this makes it call
				// getView again with the new entries.
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void refreshSigleData() {
		if (rfSwitchStat != null) {
			boolean isOpen = rfSwitchStat.getSwitchStat(0);
			imgvSingleSwitch.setSelected(isOpen);
			if (isOpen) {
				txtvSingleSwitch.setText(getString(R.string.rf_dhx_switch_on));
			} else {
				txtvSingleSwitch
						.setText(getString(R.string.rf_dhx_switch_off));
			}
		}
	}

	private void refreshMultData() {
		// The same list object is cleared and refilled rather than replaced, so the adapter keeps
		// reading current data; missing state or group_num 0 leaves it empty.
		if (switchStats == null) {
			switchStats = new ArrayList<SFSwitchCtrlPanel.SwitchStat>();
		} else {
			switchStats.clear();
		}

		if (rfSwitchStat != null) {
			for (int i = 0; i < rfSwitchStat.group_num; i++) {
				// getSwitchStat takes the 0-based channel while SwitchStat holds a 1-based number
				// for display, e.g. channel 2 becomes item 3.
				switchStats.add(new SwitchStat(i + 1, rfSwitchStat
						.getSwitchStat(i)));
			}
		}
	}

	private void getExtraData() {
		handle = getIntent().getIntExtra("handle", 0);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		imgvCtrlOn = (ImageView) findViewById(R.id.simgv_ctrl_on);
		imgvCtrlOff = (ImageView) findViewById(R.id.simgv_ctrl_off);
		txtvCtrlOn = (TextView) findViewById(R.id.txtv_ctrl_on);
		txtvCtrlOff = (TextView) findViewById(R.id.txtv_ctrl_off);
		gvSwitchGroup = (GridView) findViewById(R.id.gv_rf_sf);

		imgvSingleSwitch = (ImageView) findViewById(R.id.simgv_ctrl_single);
		txtvSingleSwitch = (TextView) findViewById(R.id.txtv_ctrl_single);
		singleSwitch = findViewById(R.id.lil_sf_1);
		multSwitch = findViewById(R.id.lil_sf_d);

		setSubViewOnClickListener(imgvCtrlOn);
		setSubViewOnClickListener(imgvCtrlOff);
		// In single mode the whole container is the click target; the image only carries the
		// selected state.
		setSubViewOnClickListener(singleSwitch);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.lil_sf_1:
			// The requested state is the inverse of the image's selection, which reflects the last
			// refreshSigleData.
			sendCtrlCmd(0, !imgvSingleSwitch.isSelected());
			break;
		case R.id.simgv_ctrl_on:
			allCtrlCmd(true);
			break;
		case R.id.simgv_ctrl_off:
			allCtrlCmd(false);
			break;
		default:
			break;
		}
	}

	private void allCtrlCmd(boolean isOn) {
		if (rfSwitchStat != null) {
			rfSwitchStat.sendAllCtrlCmd(isOn, handle);
		}
		// The sound plays even when no switch state is loaded.
		soundUtls.playSound(1);
	}

	final void sendCtrlCmd(int index, boolean isOn) {
		if (rfSwitchStat != null) {
			rfSwitchStat.sendCtrlCmd(index, isOn, handle);
		}
		soundUtls.playSound(1);
	}

	@Override
	protected void onStart() {
		super.onStart();
		checkStatus(0, handle, dev);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		 
	}

	@Override
	protected void CallbackHandler(final int type, final int handle, int err) {
		super.CallbackHandler(type, handle, err);
		switch (type) {
		case 4:
			// Type 4 re-reads the device, redraws the current mode, then passes the refreshed dev
			// to checkStatus; other types are ignored.
			refreshData();
			refreshUI();
			checkStatus(type, handle, dev);
			break;
		default:
			break;
		}
	}

	class GridViewAdapter extends BaseAdapter {

		private int layoutPadding;
		private int space;
		private int dottLineColor;
		private int screenWidth;

		/**
		 * Padding, spacing and screen width are read once when the adapter is built.
		 */
		public GridViewAdapter() {
			layoutPadding = getResources().getDimensionPixelSize(
					R.dimen.space_main);
			space = getResources().getDimensionPixelSize(
					R.dimen.space_com_default);
			dottLineColor = 0xffbfbfbf;
			screenWidth = ScreenUtil.getScreenWidth();
		}

		@Override
		public int getCount() {
			return switchStats.size();
		}

		@Override
		public Object getItem(int arg0) {
			return switchStats.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call builds a new cell and leaves convertView unused, so every refresh rebuilds
			// all cell views.
			SwitchStat switchStat = switchStats.get(position);
			LinearLayout item = new LinearLayout(parent.getContext());
			item.setOrientation(LinearLayout.VERTICAL);
			item.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			item.setGravity(Gravity.CENTER);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// A software layer makes the dashed background draw on a software canvas.
				item.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			item.setBackgroundDrawable(new DottedLineDrawable(position, space,
					dottLineColor));

			int imgvHeight = ViewGroup.LayoutParams.MATCH_PARENT;

			if (screenWidth != 0) {
				// Image height is 24% of screen width, e.g. 1080 px gives 259 px; a width of 0
				// keeps MATCH_PARENT.
				imgvHeight = (int) (screenWidth * 0.24f);
			}

			SquareImageView imgv = new SquareImageView(parent.getContext());
			imgv.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, imgvHeight));
			imgv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imgv.setImageResource(switchStat.getIcResId());

			item.addView(imgv);

			TextView txtvDescription = new TextView(parent.getContext());
			txtvDescription.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			txtvDescription.setText(switchStat.buildDescStr());
			txtvDescription.setGravity(Gravity.CENTER);
			item.addView(txtvDescription);

			// The 0-based position is kept as the tag so the shared click handler knows which
			// channel to toggle.
			item.setTag(position);

			setItemClickListener(item);
			item.setPadding(0, layoutPadding, 0, layoutPadding);
			return item;
		}

		private void setItemClickListener(View item) {
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag matches both the switchStats slot and the 0-based channel that
					// sendCtrlCmd expects.
					int index = (Integer) v.getTag();
					sendCtrlCmd(index, !switchStats.get(index).isOpen);
				}
			});
		}

	}

	private class DottedLineDrawable extends Drawable {

		private Paint mPaint;
		private int space;
		private int dottLineColor;
		private int position;

		public DottedLineDrawable(int position, int space, int dottLineColor) {
			this.position = position;
			// The field keeps half the spacing as the bottom line's inset, while the dash pattern
			// below uses the full spacing from the parameter.
			this.space = space / 2;
			this.dottLineColor = dottLineColor;

			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setPathEffect(new DashPathEffect(new float[] { space, space },
					0));
			mPaint.setColor(this.dottLineColor);
			mPaint.setStrokeWidth(2);
			mPaint.setStyle(Paint.Style.STROKE);
		}

		@Override
		public void draw(Canvas canvas) {
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			boolean drawRight = false;
			boolean drawBottom = false;

			// Even positions, e.g. 0 and 2, get a line on their right edge, separating them from
			// the following cell.
			drawRight = position % 2 == 0;

			// Bottom lines skip the last row: with 3 cells, positions 0 and 1 get one and 2 does
			// not; with 4 cells, only 0 and 1 do.
			if (mAdapter.getCount() % 2 == 1) {
				drawBottom = position < mAdapter.getCount() - 1;
			} else {
				drawBottom = position < mAdapter.getCount() - 2;
			}

			if (drawRight) {
				canvas.drawLine(width, 0, width, height, mPaint);
			}

			if (drawBottom) {
				// The bottom line is inset by space at both ends, so it stops short of the cell
				// edges and the right-hand line.
				canvas.drawLine(space, height, width - space, height, mPaint);
			}
		}

		@Override
		public int getOpacity() {
			return 0;
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

	}

	class SwitchStat {
		public int index;
		public boolean isOpen;

		public SwitchStat(int index, boolean isOpen) {
			this.index = index;
			this.isOpen = isOpen;
		}

		/**
		 * 构建开关描述字串
		 * @return 成功，返回开关描述字串
		 */
		public String buildDescStr() {
			// Joins the 1-based number, the rf_dhx_switch_whitch string and the on or off string,
			// e.g. index 2 while open gives "2" followed by those two strings.
			StringBuffer str = new StringBuffer(String.valueOf(index));
			str.append(getString(R.string.rf_dhx_switch_whitch));

			if (isOpen) {
				str.append(getString(R.string.rf_dhx_switch_on));
			} else {
				str.append(getString(R.string.rf_dhx_switch_off));
			}
			return str.toString();
		}

		/**
		 * 根据开关状态获取对应图片ID
		 * @return 成功，返回图片R中的ID
		 */
		public int getIcResId() {
			// The icon depends only on isOpen, so the grid image follows the state read in
			// refreshMultData.
			return isOpen ? R.drawable.rf_sf_switch_on
					: R.drawable.rf_sf_switch_off;
		}
	}
}
