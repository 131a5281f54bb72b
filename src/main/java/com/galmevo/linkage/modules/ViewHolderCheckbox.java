/*
 * Binds a config item to a row with one checkbox, showing the first entry of the item's value list
 * as the checked state and writing clicks back into that entry. Nothing is bound when range or the
 * value list is null or the list is empty.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

public class ViewHolderCheckbox extends CommViewHolder {
	public CheckBox itemCheckbox;

	@Override
	protected void setViewHolder(Object object, final Context context,final int groupPosition,
			final int childPosition, int classNum) {
		final LnkgConfigItemExport export = (LnkgConfigItemExport) object;
		setCommHolderTitle(export.title);
		setImvIsShow(childPosition);
		if (export.range != null && export.setValue != null
				&& export.setValue.size() > 0) {
			/* 初始化配置 */
			if (export.setValue != null && export.setValue.size() > 0) {
				// Only 0 shows as unchecked; any other stored value, such as 2 or -1, shows as
				// checked.
				if (export.setValue.get(0).intValue() == 0) {
					itemCheckbox.setChecked(false);
				} else {
					itemCheckbox.setChecked(true);
				}
			}

			// Setting the listener again on each bind replaces the previous one, so clicks write
			// into the item bound last.
			itemCheckbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click always stores exactly 1 or 0, so a stored 2 becomes 1 once the box
					// is clicked from unchecked back to checked.
					if (export.setValue != null && export.setValue.size() > 0) {
						// The new state replaces the entry at index 0, leaving the other entries in
						// place, so the next read of get(0) sees the latest choice.
						if (((CheckBox) v).isChecked())
							export.setValue.set(0, Integer.valueOf(1));
						else
							export.setValue.set(0, Integer.valueOf(0));
					}
				}
			});
		}
	}

	public ViewHolderCheckbox(LayoutInflater inflater) {
		itemRoot = inflater.inflate(R.layout.list_item_checkbox, null);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		itemCheckbox = (CheckBox) itemRoot.findViewById(R.id.item_checkbox);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);
	}
}
