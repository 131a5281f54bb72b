/*
 * Backs a grid of control keys, each tied to an equipment handle and a key id. Each bind looks up
 * the key's Equipment through CLib. For dev_type 150 or 154 the icon comes from
 * Equipment.setRFLampImg; otherwise it comes from the key's own image. A tap sends the key through
 * CLib.onClickCtrl and, for those two types, then asks CLib to refresh that equipment's status.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {
	private ArrayList<Key> mGist;
	Context mContext;

	public GridViewAdapter(Context context, ArrayList<Key> gist) {
		mContext = context;
		// Keeps the caller's list itself, so it must not be null, and later edits to it show after
		// notifyDataSetChanged.
		this.mGist = gist;
	}

	@Override
	public int getCount() {
		return mGist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return mGist.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GViewHolder holder;
		if (convertView == null) {
			holder = new GViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gridstyle_video_control, null, false);
			holder.item = convertView.findViewById(R.id.lin_grid_item);
			holder.name = (TextView) convertView.findViewById(R.id.key_name);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (GViewHolder) convertView.getTag();
		}
		final Key key = mGist.get(position);
		// May be null, in which case the key's own image is shown and a click sends only the
		// control.
		Equipment eq = (Equipment) CLib.ObjLookupByHandle(key.eq_handle);
		// RF lamp types show their current lamp image
		if (null != eq && (eq.dev_type == 150 || eq.dev_type == 154)) {
			holder.img.setImageResource(Equipment.setRFLampImg(eq));
		} else {
			holder.img.setImageResource(key.img);
		}
		holder.name.setText(key.name);
		final Equipment final_eq = eq;
		addClickListener(holder, position, final_eq, key);
		return convertView;
	}

	private void addClickListener(GViewHolder holder, int position,
			final Equipment final_eq, final Key key) {

		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CLib.onClickCtrl(mContext, key.eq_handle, key.key_id);
				if (final_eq != null && (final_eq.dev_type == 150 || final_eq.dev_type == 154)) {
					// Requested only after the control call returns, and only for the two lamp
					// types.
					CLib.ClRefreshEquipmentStat(key.eq_handle);
				}
			}
		});
	}

	public static class GViewHolder {
		View item;
		ImageView img;
		TextView name;
	}
}
