/*
 * Binds DetectResult rows to the item_detect_network layout and reuses recycled views through a
 * ViewHolder kept in each view's tag. For each position it sets the main text, indents the bottom
 * divider for one specific row, and shows or hides the state text and progress bar according to
 * the row's itemStyle.
 */
package com.galmevo.airplug.detect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;

import java.util.List;

public class DetectResultAdapter extends BaseListAdapter<DetectResult>{

	
	public DetectResultAdapter(Context ctx, List<DetectResult> list) {
		super(ctx, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		// A new view is inflated and its child views are looked up once; a recycled view gets its
		// holder back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			
			convertView = View.inflate(mContext, R.layout.item_detect_network, null);
			holder.txtMainDesc  = (TextView) convertView.findViewById(R.id.txt_detect_desc);
			holder.txtState     = (TextView) convertView.findViewById(R.id.txt_detect_state);
			holder.prbGrogress = (ProgressBar) convertView.findViewById(R.id.pgb_detect_progress);
			holder.lineBottom   = convertView.findViewById(R.id.line_detect_bottom);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// mDataSource and mContext are inherited from BaseListAdapter.
		DetectResult result = mDataSource.get(position);
		holder.txtMainDesc.setText(result.mainDesc);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.lineBottom.getLayoutParams();
		// Only the row whose text equals the detect_parse_domain_name string gets a 15dp left
		// indent on its divider; every other row resets the margin to 0, because a recycled view
		// keeps the last margin that was set.
		if(mContext.getString(R.string.detect_parse_domain_name).equals(result.mainDesc)){
			params.setMargins(ScreenUtil.dp2px(mContext, 15.0F), 0, 0, 0);
		}else {
		 	params.setMargins(0, 0, 0, 0);
		}
		holder.lineBottom.setLayoutParams(params);//参数控制
		
		//设置相应的选项.
		switch (result.itemStyle) {
			// Each branch sets both views' visibility because a recycled view may still carry the
			// previous row's state; a hidden state text keeps its old string while it is GONE.
			case DetectResult.STYLE_RIGHT_NONE:
				holder.txtState .setVisibility(View.GONE);
				holder.prbGrogress.setVisibility(View.GONE);
				break;
			case DetectResult.STYLE_ONLY_STATE:{
				holder.txtState.setVisibility(View.GONE);
				
				holder.prbGrogress.setVisibility(View.VISIBLE);
			}
				break;
			case DetectResult.STYLE_ONLY_TEXT:{
				holder.txtState.setVisibility(View.VISIBLE);
				holder.prbGrogress.setVisibility(View.GONE);
				holder.txtState.setText(result.progressDesc);
			}break;
			case DetectResult.STYLE_DOUBLE_ALL:{
				holder.txtState.setVisibility(View.VISIBLE);
				holder.prbGrogress.setVisibility(View.VISIBLE);
				holder.txtState.setText(result.progressDesc);
			}
				break;
		}
		
		return convertView;
	}


	/**
	 * Caches the child views so that getView does not call findViewById again for a recycled row.
	 */
	static class ViewHolder {
		public TextView			txtMainDesc = null;
		public TextView			txtState    = null;
		public ProgressBar      prbGrogress = null;
		public View			    lineBottom = null;
	}
}
