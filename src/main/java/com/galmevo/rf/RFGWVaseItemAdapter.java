/*
 * Binds RFGWVaseItem rows into one shared row layout and picks colors, visible controls and click
 * targets from each item's type and selectMode. Ringtone rows and selection-mode contact rows
 * report a tap on the whole row with isSelect true. Plain contact rows report only their delete
 * button, with isSelect false.
 */
package com.galmevo.rf;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;

import java.util.List;

public class RFGWVaseItemAdapter extends BaseListAdapter<RFGWVaseItem> {

	/**
	 * Text colors are read once in the constructor, so binding a row does no resource lookups.
	 */
	private int mainColor = 0;
	private int orgContentColor = 0;
	private int orgDescColor = 0;

	public RFGWVaseItemAdapter(Context context, List<RFGWVaseItem> dataSource){
		super(context, dataSource);
		Resources resources = mContext.getResources();
		mainColor = resources.getColor(R.color.main_color);
		orgContentColor = resources.getColor(R.color.black_85);
		orgDescColor = resources.getColor(R.color.black_60);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// Rows are recycled together with their ViewHolder, so each branch below has to set the
		// views it depends on.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_rfgw_vase_ring_contact, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		final RFGWVaseItem item = mDataSource.get(position);
		viewHolder.txtContent.setText(item.content);
		viewHolder.txtDesc.setText(item.desc);

		if(item.type == RFGWVaseItem.TYPE_ITEM_RING){
			// 铃声
			viewHolder.txtContent.setTextColor(mainColor);
			viewHolder.txtDesc.setTextColor(mainColor);
			viewHolder.txtDesc.setVisibility(View.VISIBLE);
			viewHolder.btnDelete.setVisibility(View.GONE);
			viewHolder.txtAdded.setVisibility(View.GONE);
			viewHolder.rabSelect.setChecked(item.isSelect);
			// A click handler is attached only when a listener is already set at bind time; a row
			// bound earlier gets none until it is bound again.
			if(onVaseItemClickListener != null){
				viewHolder.llRootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onVaseItemClickListener.onVaseItemClick(item, true);
					}
				});
			}
		}else if(item.type == RFGWVaseItem.TYPE_ITEM_CONTACT){
			// 联系人列表
			viewHolder.txtContent.setTextColor(orgContentColor);
			viewHolder.txtDesc.setTextColor(orgDescColor);
			if(item.selectMode){
				viewHolder.btnDelete.setVisibility(View.GONE);

				// An added contact shows the added marker in place of the radio.
				if(item.isAdded){
					viewHolder.txtAdded.setVisibility(View.VISIBLE);
					viewHolder.rabSelect.setVisibility(View.GONE);
				}else{
					viewHolder.txtAdded.setVisibility(View.GONE);
					viewHolder.rabSelect.setVisibility(View.VISIBLE);
					viewHolder.rabSelect.setChecked(item.isSelect);
				}

				if(onVaseItemClickListener != null){
					viewHolder.llRootView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onVaseItemClickListener.onVaseItemClick(item, true);
						}
					});
				}
			}else{
				// Plain contact rows show only the delete button, and only that button reports
				// clicks.
				viewHolder.btnDelete.setVisibility(View.VISIBLE);
				viewHolder.txtAdded.setVisibility(View.GONE);
				viewHolder.rabSelect.setVisibility(View.GONE);

				if(onVaseItemClickListener != null){
					viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onVaseItemClickListener.onVaseItemClick(item, false);
						}
					});
				}
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's child views, found once for each inflated row.
	 */
	static class ViewHolder{

		public LinearLayout llRootView = null;
		public TextView txtContent = null;
		public TextView txtDesc = null;
		public TextView txtAdded = null;
		public RadioButton rabSelect = null;
		public Button btnDelete = null;

		public ViewHolder(View rootView){
			llRootView = (LinearLayout)rootView.findViewById(R.id.ll_vase_item_root);
			txtContent = (TextView)rootView.findViewById(R.id.txt_vase_item_content);
			txtDesc = (TextView)rootView.findViewById(R.id.txt_vase_item_desc);
			txtAdded = (TextView)rootView.findViewById(R.id.txt_vase_item_added);
			rabSelect = (RadioButton)rootView.findViewById(R.id.rab_vase_item_select);
			btnDelete = (Button)rootView.findViewById(R.id.btn_vase_item_delete);
		}
	}

	OnVaseItemClickListener onVaseItemClickListener = null;
	public void setOnItemClickListener(OnVaseItemClickListener onVaseItemClickListener){
		this.onVaseItemClickListener = onVaseItemClickListener;
	}

	/**
	 * isSelect is true for row taps and false for the delete button.
	 */
	public interface OnVaseItemClickListener{
		public void onVaseItemClick(RFGWVaseItem item, boolean isSelect);
	}
}
