/*
 * Builds the menu rows afresh from the added items on each show(), as white text rows with icons
 * on a dark background, and opens them in a PopupWindow under the anchor. A tapped row first
 * closes the popup, then gives its title to the listener.
 */
package com.ixnezo.view.popmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Drop-down menu shown under a title-bar button; a tapped row closes it and reports its title.
 */
public class PopMenu {
	private Context mContext;
	private ArrayList<PopMenuItem> mItems = new ArrayList<PopMenuItem>();
	private PopMenuItemClickListener mListener;
	private PopupWindow mPopup;

	public PopMenu(Context context) {
		mContext = context;
	}

	public void addItem(PopMenuItem item) {
		mItems.add(item);
	}

	public void setOnItemClickListener(PopMenuItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		float density = mContext.getResources().getDisplayMetrics().density;
		// 12 dp as pixels, for example 18 at density 1.5, used for every row's padding and icon
		// gap.
		int padding = (int) (12 * density);
		LinearLayout content = new LinearLayout(mContext);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(0xee333333);
		for (final PopMenuItem item : mItems) {
			TextView row = new TextView(mContext);
			row.setText(item.title);
			row.setTextColor(Color.WHITE);
			row.setTextSize(16);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// Double padding on the right leaves room after the text.
			row.setPadding(padding, padding, padding * 2, padding);
			row.setCompoundDrawablesWithIntrinsicBounds(item.iconId, 0, 0, 0);
			row.setCompoundDrawablePadding(padding);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is closed before the listener runs, so it is already gone when the
					// listener reacts.
					mPopup.dismiss();
					if (mListener != null) {
						mListener.onItemClick(item.title);
					}
				}
			});
			content.addView(row);
		}
		// The last argument makes the popup focusable, so it receives keys and back closes it.
		mPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background has to be set for a tap outside to close the popup; a transparent one keeps
		// the dark rows as the only visible part.
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopup.setOutsideTouchable(true);
		mPopup.showAsDropDown(anchor);
	}
}
