/*
 * Binds a config item to a row whose value text shows the label of the currently selected range
 * entry plus the unit. A horizontal list below it shows one image tile per range entry. The tiles
 * come from the inner adapter, which reads the same item object and the holder's bitmap loader and
 * value text. Tapping a tile writes that entry's value into slot 0 of setValue, updates the value
 * text and redraws the tiles so the highlight follows the new choice.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.view.HorizontalListView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

public class ViewHolderScence extends CommViewHolder {
	private BitmapUtils bitmapUtil;
	public HorizontalListView listSelect;
	public TextView txvValue;
	ImageAdapter imageAdapter;

	public ViewHolderScence(LayoutInflater inflater) {
		itemRoot = inflater.inflate(R.layout.list_item_scence, null);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
		listSelect = (HorizontalListView) itemRoot.findViewById(R.id.hor_list);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);
	}

	@Override
	public void setViewHolder(final Object obj, final Context context, int position, final int line_count, final int kind) {
		final LnkgConfigItemExport lnkgMsg = (LnkgConfigItemExport) obj;
		// The loader must be assigned before the adapter is attached below, because getView of
		// ImageAdapter calls display on this field.
		bitmapUtil = BitmapUtils.getInstance(context);
		setCommHolderTitle(lnkgMsg.title);
		setImvIsShow(line_count);
		// The label lookup and the adapter are skipped unless there is at least one range entry
		// and at least one set value, so an incomplete item shows only its title.
		if (lnkgMsg.range != null && lnkgMsg.range.desc != null && lnkgMsg.range.desc.size() > 0 && lnkgMsg.setValue != null && lnkgMsg.setValue.size() > 0) {
			txvValue.setText(lnkgMsg.range.desc.get(lnkgMsg.getRangIndex()).label + lnkgMsg.getConfigUnit());
			imageAdapter = new ImageAdapter(lnkgMsg);
			listSelect.setAdapter(imageAdapter);
		}
	}

	public class ImageAdapter extends BaseAdapter {
		LnkgConfigItemExport msg;

		public ImageAdapter(LnkgConfigItemExport msg) {
			this.msg = msg;
		}

		@Override
		public int getCount() {
			if (msg == null || msg.range == null || msg.range.desc == null)
				return 0;
			return msg.range.desc.size();
		}

		@Override
		public Object getItem(int position) {
			return getCount() == 0 ? null : msg.range.desc.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_style_scence, null);
				ImageView imvType = (ImageView) convertView.findViewById(R.id.imv_type);
				TextView txvName = (TextView) convertView.findViewById(R.id.txv_name);
			}
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_style_scence, null);
			ImageView imvType = (ImageView) convertView.findViewById(R.id.imv_type);
			TextView txvName = (TextView) convertView.findViewById(R.id.txv_name);
			// An image is loaded only when a path exists at this position; with fewer paths than
			// entries, the later tiles keep the layout's default image.
			if (msg.image_paths != null && msg.image_paths.size() > position)
				bitmapUtil.display(imvType, msg.image_paths.get(position));
			txvName.setText(msg.range.desc.get(position).label + msg.getConfigUnit());
			// The entry whose index equals getRangIndex gets the stronger background color,
			// marking the current choice.
			if (msg.getRangIndex() == position) {
				txvName.setBackgroundColor(0x99000000);
			} else {
				txvName.setBackgroundColor(0x33000000);
			}
			imvType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only index 0 of setValue is overwritten, so the chosen entry's value
					// replaces the current one in the shared item. notifyDataSetChanged then
					// rebinds every tile so the highlight test above runs again.
					msg.setValue.set(0, msg.range.desc.get(position).value);
					txvValue.setText(msg.range.desc.get(position).label + msg.getConfigUnit());
					imageAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
