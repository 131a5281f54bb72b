/*
 * Binds a config item holding a curve of points to a row of vertical seekbars, one per point, laid
 * out side by side. setValue is used as a packed list: index 1 is a start time in seconds, index 3
 * is the time step between points, index 4 is the point count and the point values follow from
 * index 5. Each seekbar's top label shows its value through getDisplayTemp, and its bottom label
 * shows the point's time formatted by getTimeDesc. Dragging a seekbar writes the value back into
 * the same list through valueArray.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CustomVerticalSeekBar;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

import java.util.ArrayList;

public class ViewHolderTempecurve extends CommViewHolder {
	private LayoutInflater mInflater;
	/**
	 * Refers to the same list as setValue of the item bound last; the seekbar listeners write into
	 * it.
	 */
	ArrayList<Integer> valueArray;
	public LinearLayout linVseekbars;

	public ViewHolderTempecurve(LayoutInflater inflater) {
		mInflater = inflater;
		itemRoot = inflater.inflate(R.layout.list_item_tempe_curve, null);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		linVseekbars = (LinearLayout) itemRoot.findViewById(R.id.lin_vseekbars);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);
	}

	@Override
	public void setViewHolder(final Object obj, final Context context, int position, final int line_count, final int kind) {
		final LnkgConfigItemExport lnkgMsg = (LnkgConfigItemExport) obj;
		setCommHolderTitle(lnkgMsg.title);
		setImvIsShow(line_count);

		// At least five entries are needed before index 4 can be read as the point count.
		if (lnkgMsg.range == null || lnkgMsg.setValue == null || lnkgMsg.setValue.size() <= 4)
			return;

		// Clearing first keeps a rebound, recycled holder from stacking new seekbars after the old
		// ones.
		linVseekbars.removeAllViews();
		// The list must hold count + 5 entries so that every point index up to count + 4 exists. A
		// count of 3 needs 8 entries, so a list of 7 returns before any seekbar is built.
		int seekbarNumber = lnkgMsg.setValue.get(4);
		// index 4 holds the number of points, their values start at index 5
		if (lnkgMsg.setValue.size() <= seekbarNumber + 4)
			return;
		valueArray = lnkgMsg.setValue;
		for (int i = 0; i < seekbarNumber; i++) {
			View childView = mInflater.inflate(R.layout.modules_item_verseekbar, null);
			linVseekbars.addView(childView);
			final TextView txtTop = (TextView) childView.findViewById(R.id.txt_top);
			final TextView txtBottom = (TextView) childView.findViewById(R.id.txt_bottom);
			txtTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			txtBottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			txtTop.setTextColor(0x99000000);
			txtBottom.setTextColor(0x99000000);
			final CustomVerticalSeekBar seekbar = (CustomVerticalSeekBar) childView.findViewById(R.id.ver_seekbar);
			if (lnkgMsg.range != null && lnkgMsg.setValue != null) {
				seekbar.setMaxProgress(lnkgMsg.range.end);
				seekbar.setMinProgress(lnkgMsg.range.start);
				// Out-of-range point values are clamped to the range ends and written back into
				// the item itself, not just onto the seekbar.
				if (lnkgMsg.setValue.get(i + 5) < lnkgMsg.range.start) {
					lnkgMsg.setValue.set(i + 5, lnkgMsg.range.start);
				} else if (lnkgMsg.setValue.get(i + 5) > lnkgMsg.range.end) {
					lnkgMsg.setValue.set(i + 5, lnkgMsg.range.end);
				}
			}
			seekbar.setBarColor(AppStyleManager.getStyleRGBColor(context));
			seekbar.setProgressOffset(0.68f);
			final int thisProgress = lnkgMsg.setValue.get(i + 5);
			// The progress and the top label are set 100 ms later; the label reads getProgress, so
			// it shows what the seekbar actually accepted.
			seekbar.postDelayed(new Runnable() {
				@Override
				public void run() {
					seekbar.setProgress(thisProgress);
					txtTop.setText(getDisplayTemp(context, seekbar.getProgress()) + MyUtils.getTempUintString(context));
				}
			}, 100);

			// Each point's time is start + i * step. For example, a start of 3600 and a step of
			// 1800 give 7200 s for i = 2, which getTimeDesc shows as "120:00".
			int startTime = lnkgMsg.setValue.get(1);
			int timeGap = lnkgMsg.setValue.get(3);
			txtBottom.setText(getTimeDesc(startTime + i * timeGap));

			final int index = i;
			setSeekbarListener(context, index, seekbar, txtTop);
		}

	}

	public String getTimeDesc(int second) {
		// Minutes are not wrapped into hours, so 125 s gives "02:05" and 7200 s gives "120:00".
		int m = second / 60;
		int s = second % 60;
		StringBuffer sb = new StringBuffer();
		sb.append(String.format("%02d", m)).append(":").append(String.format("%02d", s));
		return sb.toString();
	}

	private void setSeekbarListener(final Context context, final int index, final CustomVerticalSeekBar seekbar, final TextView txtTop) {
		seekbar.setProgressChangeFinishListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
			@Override
			public void seekBarProgressListener(int progress) {
				txtTop.setText(getDisplayTemp(context, progress) + MyUtils.getTempUintString(context));
				// Both the live and the finished-drag listener store the value at index + 5, the
				// slot this seekbar was built from.
				valueArray.set(index + 5, progress);
			}
		});
		seekbar.setProgressChangeListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {
			@Override
			public void seekBarProgressListener(int progress) {
				txtTop.setText(getDisplayTemp(context, progress) + MyUtils.getTempUintString(context));
				valueArray.set(index + 5, progress);
			}
		});
	}

	public int getDisplayTemp(Context ctx, int temp) {
		int ret = temp;
		if (Config.getInstance(ctx).getTempUnit() == Config.TEMP_UINT_CENTI)
			ret = (int) (MyUtils.fah2centi(temp) + 0.5);
		return ret;
	}

}
