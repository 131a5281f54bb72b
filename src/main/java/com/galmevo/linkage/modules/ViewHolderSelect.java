/*
 * Binds a config item to a row with a title, a current-value label and a collapsible list of the
 * range entries. Tapping the bar toggles the list; tapping an entry stores its value in slot 0 of
 * setValue, shows its label and collapses the list again. The list is sized to fit every entry, so
 * it shows them all without its own scrolling. The holder's listIsShow flag is the open/closed
 * state shared by the bar's click handler and the menu rows.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

public class ViewHolderSelect extends CommViewHolder {
	public TextView txvValue;
	public ListView listMenu;
	public RelativeLayout bar;
	public ImageView viewBtn;
	/**
	 * Starts closed; the bar toggles it and picking an entry resets it to false.
	 */
	public boolean listIsShow = false;

	public ViewHolderSelect(LayoutInflater inflater) {
		itemRoot = inflater.inflate(R.layout.list_item_mode_select, null);
		bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
		viewBtn = (ImageView) itemRoot.findViewById(R.id.view_btn);
		listMenu = (ListView) itemRoot.findViewById(R.id.listView_more_menu);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);
	}

	@Override
	public void setViewHolder(final Object obj, final Context context, int position, final int line_count, final int kind) {
		final LnkgConfigItemExport lnkgMsg = (LnkgConfigItemExport) obj;
		setCommHolderTitle(lnkgMsg.title);
		setImvIsShow(line_count);
		if (lnkgMsg.range != null && lnkgMsg.range.desc != null && lnkgMsg.range.desc.size() > 0 && lnkgMsg.setValue != null && lnkgMsg.setValue.size() > 0) {
			txvValue.setText(lnkgMsg.range.desc.get(lnkgMsg.getRangIndex()).label + lnkgMsg.getConfigUnit());
			ViewGroup.LayoutParams params = listMenu.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// The height is the sum of one row dimension per entry plus one divider between each
			// pair. For example, 3 entries with a 48 px row and a 1 px divider give 3*48 + 2*1 =
			// 146 px.
			float menuSize = lnkgMsg.range.desc.size() * context.getResources().getDimension(R.dimen.control_main) + (lnkgMsg.range.desc.size() - 1) * listMenu.getDividerHeight();
			params.height = (int) menuSize;
			listMenu.setLayoutParams(params);
			listMenu.setAdapter(new ListMenuAdapter(lnkgMsg));
			bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the state, then swaps the arrow image and shows or hides the menu to
					// match it.
					listIsShow = listIsShow ? false : true;
					if (listIsShow) {
						viewBtn.setImageResource(R.drawable.mode_select_expland);
						listMenu.setVisibility(View.VISIBLE);
					} else {
						viewBtn.setImageResource(R.drawable.mode_select_colse);
						listMenu.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Holds one menu row's inflated view and label so a recycled row can be rebound without
	 * another findViewById.
	 */
	public class ViewHolderMenu {
		private TextView txvMenu;
		private View itemRoot;

		public ViewHolderMenu(LayoutInflater inflater) {
			itemRoot = inflater.inflate(R.layout.modules_select_list_item_menu, null);
			txvMenu = (TextView) itemRoot.findViewById(R.id.txv_menu_title);
		}
	}

	public class ListMenuAdapter extends BaseAdapter {
		LnkgConfigItemExport msg;

		public ListMenuAdapter(LnkgConfigItemExport msg) {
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
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			ViewHolderMenu holder;
			// A new row stores its holder as the view tag; a recycled convertView gets it back
			// from that tag.
			if (convertView == null) {
				holder = new ViewHolderMenu(inflater);
				convertView = holder.itemRoot;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderMenu) convertView.getTag();
			}
			if (msg != null) {
				if (msg.range != null) {
					if (msg.range.desc != null) {
						if (msg.range.desc.size() > position) {
							holder.txvMenu.setText(msg.range.desc.get(position).label + msg.getConfigUnit());
							holder.txvMenu.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// Writes the picked value into slot 0 and collapses the menu,
									// putting flag, arrow and visibility back into the closed
									// state.
									msg.setValue.set(0, msg.range.desc.get(position).value);
									txvValue.setText(msg.range.desc.get(position).label + msg.getConfigUnit());
									listIsShow = false;
									viewBtn.setImageResource(R.drawable.mode_select_colse);
									listMenu.setVisibility(View.GONE);
								}
							});
						}
					}
				}
			}

			return convertView;
		}

	}

}
