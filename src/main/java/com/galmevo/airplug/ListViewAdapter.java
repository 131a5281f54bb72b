/*
 * Builds every row afresh in code and ignores convertView: a vertical layout with the equipment
 * name above a horizontal row of buttons. The adapter holds the caller's lists as given;
 * equipments sets the row count, and keys needs an entry for each equipment index.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;

import java.util.ArrayList;

/**
 * Equipment control list over the video of VideoActivity: one row per equipment with its name and
 * a button per learned key (entry i of the key lists belongs to equipment i); a button sends
 * its key.
 */
public class ListViewAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<Equipment> equipments;
	private final ArrayList<ArrayList<Key>> keys;

	public ListViewAdapter(Context context, ArrayList<Equipment> equipments, ArrayList<ArrayList<Key>> keys) {
		this.context = context;
		this.equipments = equipments;
		this.keys = keys;
	}

	@Override
	public int getCount() {
		return equipments.size();
	}

	@Override
	public Object getItem(int position) {
		return equipments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// eq and each key are final so the click listeners can capture them; a button sends that
		// equipment's handle and that key's id through CLib.onClickCtrl.
		final Equipment eq = equipments.get(position);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(context);
		name.setText(eq.name);
		row.addView(name);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		for (final Key key : keys.get(position)) {
			Button button = new Button(context);
			button.setText(key.name);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CLib.onClickCtrl(context, eq.handle, key.key_id);
				}
			});
			buttons.addView(button);
		}
		row.addView(buttons);
		return row;
	}
}
