/*
 * Binds a config item to a horizontal seekbar row whose value text shows slot 0 of setValue plus
 * the unit. When the seekbar reports a finished drag, the new progress is written back into that
 * same slot and into the text.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.view.HorizontalProgressTextSeekbar;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkage.datas.LnkgRangeExport;

public class ViewHolderSeekBar extends CommViewHolder {
	public HorizontalProgressTextSeekbar seekbar;
	public TextView txvValue;

	public ViewHolderSeekBar(LayoutInflater inflater) {
		itemRoot = inflater.inflate(R.layout.list_item_seekbar, null);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
		seekbar = (HorizontalProgressTextSeekbar) itemRoot.findViewById(R.id.seekbar_setting);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);
	}

	@Override
	public void setViewHolder(final Object obj, final Context context, int position, int line_count, int kind) {
		final LnkgConfigItemExport lnkgMsg = (LnkgConfigItemExport) obj;
		setCommHolderTitle(lnkgMsg.title);
		setImvIsShow(line_count);

		// Without a range or a first set value, the row keeps only its title and the seekbar is
		// left unconfigured.
		if (lnkgMsg.range == null || lnkgMsg.setValue == null || lnkgMsg.setValue.size() <= 0)
			return;
		txvValue.setText(lnkgMsg.setValue.get(0) + lnkgMsg.getConfigUnit());
		// Bounds are applied only for the TYPE_ENDS range type; for any other type the seekbar
		// keeps whatever bounds it already had.
		if (lnkgMsg.range != null && lnkgMsg.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENDS) {
			seekbar.setMaxProgress(lnkgMsg.range.end);
			seekbar.setMinProgress(lnkgMsg.range.start);
		}
		seekbar.setProgress(lnkgMsg.setValue.get(0));
		seekbar.setIsShowProgressText(false);
		seekbar.setThumbStroke(2, 0x12000000);
		seekbar.setBarColor(AppStyleManager.getStyleRGBColor(context));
		seekbar.setProgressChangeFinishListener(new HorizontalProgressTextSeekbar.CustomHSeekBarProgressListener() {
			@Override
			public void seekBarProgressListener(int progress) {
				// Updates the shared item so the value outlives this row, then mirrors it in the
				// label and the bar.
				lnkgMsg.setValue.set(0, progress);
				txvValue.setText(progress + lnkgMsg.getConfigUnit());
				seekbar.setProgress(progress);
			}
		});
	}

}
