/*
 * Binds a config item whose first value is a bitmask of panels, where bit i set means panel i is
 * selected; the panel count arrives as dhxPath. A horizontal list shows one numbered circle per
 * panel, and a separate toggle selects or clears them all. The export field, replaced on each
 * bind, is the state shared by the outer holder, the adapter and the per-circle holders. Each of
 * them reads and writes setValue.get(0), then repaints the circles and the toggle from it. The bit
 * helpers below hold all the mask arithmetic.
 */
package com.galmevo.linkage.modules;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.view.HorizontalListView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

public class ViewHolderDhx extends CommViewHolder {
	public RelativeLayout rlAllSelect, llContainer;
	public ImageView imvAllSelect;
	public TextView txvAllSelect;
	public HorizontalListView mHorizontalListView;
	/**
	 * The inner adapter and circle holders read this through the outer instance, so they act on
	 * whichever item was bound most recently.
	 */
	public LnkgConfigItemExport export;

	@SuppressWarnings("deprecation")
	@Override
	public void setViewHolder(Object object, final Context context,
			final int groupPosition, final int childPosition, final int dhxPath) {
		export = (LnkgConfigItemExport) object;
		setCommHolderTitle(export.title);
		setImvIsShow(childPosition);
		if (export.range != null && export.setValue != null
				&& export.setValue.size() > 0) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mHorizontalListView
					.getLayoutParams();
			lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			int layoutWidth = context.getResources().getDimensionPixelSize(
					R.dimen.control_width_small);
			// With at most one panel the toggle is hidden, the list gets exactly one panel width
			// and is centred, and the stored mask is left as it is.
			if (dhxPath <= 1) {
				rlAllSelect.setVisibility(View.GONE);
				lp.width = layoutWidth;
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				mHorizontalListView.setLayoutParams(lp);
			} else {
				// The list takes one panel width per panel only while that leaves more than one
				// spare panel width of screen. For example, with 100-pixel panels on a 1080-pixel
				// screen, 4 panels give 400 (below 980). 10 panels would need 1000, which is not
				// below 980, so the list keeps MATCH_PARENT.
				if (dhxPath * layoutWidth < dm.widthPixels - layoutWidth) {
					lp.width = layoutWidth * dhxPath;
				}
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mHorizontalListView.setLayoutParams(lp);
				rlAllSelect.setVisibility(View.VISIBLE);
				llContainer.setVisibility(View.VISIBLE);
				mHorizontalListView.setLayoutParams(lp);// 自适应
				if (export.setValue != null && export.setValue.size() > 0) {
					// Bits at or above the panel count are cleared before anything reads the mask,
					// so isSelectAll and the circles only see real panels.
					export.setValue.set(0, initSelectValue(dhxPath,
							export.setValue.get(0).intValue()));
					if (isSelectAll(dhxPath, export.setValue.get(0).intValue())) {
						imvAllSelect
								.setBackgroundResource(R.drawable.shape_circle_full_main_color);
						txvAllSelect.setText(context
								.getString(R.string.dev_all_unselect));
					} else {
						imvAllSelect
								.setBackgroundResource(R.drawable.selector_circle_grey_blue);
						txvAllSelect.setText(context
								.getString(R.string.dev_all_select));
					}
				}
			}
			// A new adapter per bind fixes the item count at this row's dhxPath.
			final DhxAdapter adapters = new DhxAdapter(dhxPath);
			mHorizontalListView.setAdapter(adapters);
			imvAllSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (export.setValue != null && export.setValue.size() > 0) {
						// The toggle inverts the whole set: if every panel is selected the mask
						// becomes 0, otherwise all panel bits are set; the adapter then redraws
						// every circle.
						export.setValue.set(
								0,
								setSelectValue(
										dhxPath,
										export.setValue.get(0).intValue(),
										isSelectAll(dhxPath, export.setValue
												.get(0).intValue())));

						if (isSelectAll(dhxPath,
								export.setValue.get(0).intValue())) {
							imvAllSelect
									.setBackgroundResource(R.drawable.shape_circle_full_main_color);
							txvAllSelect.setText(context
									.getString(R.string.dev_all_unselect));
						} else {
							imvAllSelect
									.setBackgroundResource(R.drawable.selector_circle_grey_blue);
							txvAllSelect.setText(context
									.getString(R.string.dev_all_select));
						}
						adapters.notifyDataSetChanged();
					}
				}

			});
		}
	}

	/* 面板是否全选 */
	final boolean isSelectAll(int dhxPath, int value) {
		// Starts true, so a count of 0 or less counts as all selected; the loop stops at the first
		// clear bit, e.g. count 3 and mask 5 (101) stops at bit 1 and returns false.
		boolean isAll = true;
		for (int i = 0; i < dhxPath; i++) {
			if (((1 << i) & value) != 0) {
				isAll = true;
			} else {
				isAll = false;
				break;
			}
		}
		return isAll;
	}

	/* 单个面板是否选中 */
	final boolean isSelect(int position, int value) {
		return ((1 << position) & value) != 0;
	}

	/* 初始化value */
	private int initSelectValue(int dhxPath, int value) {
		// 2^dhxPath - 1 has the low dhxPath bits set; for 3 panels and a value of 13 (1101) the
		// mask 7 keeps 5 (101).
		return ((int) Math.pow(2, dhxPath) - 1) & value;
	}

	/* 全选和全不选 */
	final int setSelectValue(int dhxPath, int value, boolean isAll) {
		// When everything is selected the result is 0, which also drops any bits above the panel
		// count; otherwise the low dhxPath bits are ORed in and higher bits are kept, e.g. 3
		// panels and 5 becomes 7.
		int all = 0;
		if (!isAll) {
			all = value;
			for (int i = 0; i < dhxPath; i++) {
				all |= 1 << i;
			}
		}
		return all;
	}

	/* 设置单个面板选中 */
	final int setIndexSelect(int position, int value) {
		return (1 << position) | value;
	}

	/* 设置单个面板切换不选 */
	final int setIndexNone(int position, int value) {
		// Clears only the given bit: position 1 of 7 gives ~2 & 7 = 5.
		int s = 1 << position;
		int t = ~s;
		return t & value;
	}

	public ViewHolderDhx(LayoutInflater inflater) {
		itemRoot = inflater.inflate(R.layout.list_item_dhx, null);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);
		rlAllSelect = (RelativeLayout) itemRoot.findViewById(R.id.rl_all_select);
		imvAllSelect = (ImageView) itemRoot.findViewById(R.id.imv_all_select);
		txvAllSelect = (TextView) itemRoot.findViewById(R.id.txv_all_select);
		llContainer = (RelativeLayout) itemRoot
				.findViewById(R.id.ll_edit_list_container);
		mHorizontalListView = (HorizontalListView) itemRoot
				.findViewById(R.id.horizontal_listView);
	}

	class DhxAdapter extends BaseAdapter {
		int dhxPath;

		public DhxAdapter(int dhxPath) {
			this.dhxPath = dhxPath;
		}

		@Override
		public int getCount() {
			// One item per panel, so positions 0 to dhxPath-1 match bit indexes.
			return dhxPath;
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
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent
					.getContext());
			ViewHodler hodleView = null;
			if (convertView == null) {
				hodleView = new ViewHodler(inflater);
				convertView = hodleView.itemRoot;
				convertView.setTag(hodleView);
			} else {
				hodleView = (ViewHodler) convertView.getTag();
			}
			// Labels count from 1 while bits count from 0, so the circle labelled "1" shows bit 0.
			hodleView.txvName.setText(position + 1 + "");
			if (export.setValue != null && export.setValue.size() > 0) {
				if (isSelect(position, export.setValue.get(0).intValue())) {
					hodleView.imgDev
							.setBackgroundResource(R.drawable.shape_circle_full_main_color);
				} else {
					hodleView.imgDev
							.setBackgroundResource(R.drawable.selector_circle_grey_blue);
				}
			}
			if (isSelect(position, export.setValue.get(0).intValue())) {
				hodleView.imgDev
						.setBackgroundResource(R.drawable.shape_circle_full_main_color);
			} else {
				hodleView.imgDev
						.setBackgroundResource(R.drawable.selector_circle_grey_blue);
			}

			// The click listener is attached again on every getView, so a recycled circle view
			// acts on its current position.
			hodleView.setOnClick(position, dhxPath, parent);

			return convertView;
		}
	}

	class ViewHodler {
		ImageView imgDev;
		private TextView txvName;
		private View itemRoot;

		public ViewHodler(LayoutInflater inflater) {
			itemRoot = inflater.inflate(
					R.layout.layout_linkage_dhx_select_item,
					null);
			imgDev = (ImageView) itemRoot.findViewById(R.id.imv_all_select);
			txvName = (TextView) itemRoot.findViewById(R.id.txv_name);
		}

		public void setOnClick(final int position, final int dhxPath,
				final ViewGroup parent) {
			imgDev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click flips this panel's bit and repaints only this circle, then
					// recomputes the toggle from the whole mask, so selecting the last unselected
					// panel switches the toggle to its all-selected look.
					if (export.setValue != null && export.setValue.size() > 0) {
						if (isSelect(position, export.setValue.get(0)
								.intValue())) {
							export.setValue
									.set(0, setIndexNone(position, export.setValue
											.get(0).intValue()));
							imgDev.setBackgroundResource(R.drawable.selector_circle_grey_blue);
						} else {
							export.setValue.set(0, setIndexSelect(
									position,
									export.setValue.get(0).intValue()));
							imgDev.setBackgroundResource(R.drawable.shape_circle_full_main_color);
						}

						if (isSelectAll(dhxPath, export.setValue.get(0)
								.intValue())) {
							imvAllSelect
									.setBackgroundResource(R.drawable.shape_circle_full_main_color);
							txvAllSelect.setText(parent.getContext().getString(
									R.string.dev_all_unselect));
						} else {
							imvAllSelect
									.setBackgroundResource(R.drawable.selector_circle_grey_blue);
							txvAllSelect.setText(parent.getContext().getString(
									R.string.dev_all_select));
						}
					}
				}
			});
		}
	}
}
