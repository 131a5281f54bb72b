/*
 * Binds a config item whose first value is a packed colour to a row that shows that colour and a
 * percentage, and opens a colour selection screen when the bar is tapped. The screen is started
 * for a result with request code 0. It receives the row's group and child positions, title and
 * value list in its extras, so the result can be matched back to this row.
 */
package com.galmevo.linkage.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.view.CircleView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

public class ViewHolderColorPick extends CommViewHolder {
	public CircleView circleView;
	public TextView txvValue;
	public RelativeLayout bar;

	@Override
	protected void setViewHolder(Object object, final Context context,
			final int groupPosition, final int childPosition, int classNum) {
		final LnkgConfigItemExport export = (LnkgConfigItemExport) object;
		setCommHolderTitle(export.title);
		setImvIsShow(childPosition);
		if (export.range != null && export.setValue != null
				&& export.setValue.size() > 0) {
			/* 初始化配置 */
			if (export.setValue != null && export.setValue.size() > 0) {
				// The top byte is shown as the percentage, and the drawn colour is the value with
				// that byte forced to 0xFF; for 0x32FF0000 the text ends in "50%" (0x32 is 50) and
				// the colour is 0xFFFF0000, fully opaque.
				int alpha = (export.setValue.get(0).intValue() & 0xFF000000) >> 24;
				int color = export.setValue.get(0).intValue() | 0xFF000000;
				txvValue.setText(context.getString(R.string.light_set) + alpha
						+ "%");
				circleView.setBorderColor(color);
				bar.setBackgroundColor(color);
			}

			bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The context must be an Activity, since it is cast to one to start the screen
					// for a result.
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(context, SelectColorActivy.class);
					bundle.putInt("groupPosition", groupPosition);
					bundle.putInt("childPosition", childPosition);
					bundle.putString("title", export.title);
					if (export.setValue != null) {
						bundle.putIntegerArrayList("value",
								export.setValue);
					}
					intent.putExtras(bundle);
					((Activity) context).startActivityForResult(intent, 0);
				}
			});
		}
	}

	public ViewHolderColorPick(LayoutInflater inflater) {
		itemRoot = inflater.inflate(R.layout.list_item_colorpick, null);
		bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
		circleView = (CircleView) itemRoot.findViewById(R.id.circle_view);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);
	}
}
