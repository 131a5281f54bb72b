/*
 * Shows a list of door-open history entries and narrows it with a text filter. The constructor
 * keeps two copies of the input: the base adapter's mDataSource is what getView draws, and
 * mAllDataSource is the full set the filter reads from. HistoryFilter parses a
 * "date#category#name" constraint and builds the matching subset from mAllDataSource.
 * publishResults then copies that subset into mDataSource, so each new filter starts from the full
 * set rather than from the last result.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HutlonHistoryAdapter extends BaseListAdapter<HutlonHistory> 
	 implements Filterable{
	private long mSn = 0;
	private HistoryFilter mHistoryFilter = null;
	/**
	 * Full unfiltered set. getView never reads it; only setAllData and the filter use it.
	 */
	private List<HutlonHistory> mAllDataSource = null;

	public HutlonHistoryAdapter(Context context, long sn, List<HutlonHistory> datas) {
		super(context, new ArrayList<HutlonHistory>(datas));
		mSn = sn;
		
		mAllDataSource = new ArrayList<HutlonHistory>();
		setAllData(datas);
	}

	@Override
	public Filter getFilter() {
		if (mHistoryFilter == null) {
			mHistoryFilter = new HistoryFilter();
		}
		return mHistoryFilter;
	}
	
	/** 
	* @brief 设置所有数据源
	* @param allDataSource 
	*/
	public void setAllData(List<HutlonHistory> allDataSource) {
		// Copies the given entries into the full set. The rows on screen stay as they are until
		// the next filter pass copies a subset into the shown list.
		mAllDataSource.clear();
		mAllDataSource.addAll(allDataSource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView= View.inflate(mContext, R.layout.item_list_opendoor, null);
			holder.IvIcon = (ImageView) convertView.findViewById(R.id.opendoor_icon);
			holder.TxtName = (TextView) convertView.findViewById(R.id.opendoor_name);
			holder.TxtDate = (TextView) convertView.findViewById(R.id.opendoor_date);
			holder.IvCategory = (ImageView) convertView.findViewById(R.id.opendoor_category);
			holder.mLine = convertView.findViewById(R.id.history_item_buttom_line);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		HutlonHistory data = mDataSource.get(position);
		holder.TxtName.setText(data.name);
		holder.TxtDate.setText(HtlHelper.getHutlonDate(mContext, data.date));
		HtlHelper.setHistoryUserProtrait(mContext, mSn, data.icon, holder.IvIcon);
		holder.IvCategory.setImageResource(HtlHelper.getHistoryCatagory(data.category));
		// The last row hides its bottom divider with INVISIBLE, which keeps its space. Every other
		// row sets it visible again, because a recycled view may still carry the hidden state.
		if (position == getCount() - 1) {
			holder.mLine.setVisibility(View.INVISIBLE);
		} else {
			holder.mLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder{
		public ImageView IvIcon;
		public TextView TxtName;
		public TextView TxtDate;
		public ImageView IvCategory;
		public View		 mLine;
	}
	
	class HistoryFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			
			// Open bounds used when no date is given or it fails to parse, so the date test then
			// accepts any time strictly between the int extremes.
			int [] date = new int[]{Integer.MIN_VALUE, Integer.MAX_VALUE};
			
			// Part 0 is an optional year-month-day date, part 1 the category and part 2 an
			// optional name. For example, "#0#" splits to ["", "0"] because split drops trailing
			// empty strings, so the length is 2 and the name stays empty.
			String [] cons = constraint.toString().split("#");
			if (null != cons && cons.length >= 2 && !TextUtils.isEmpty(cons[0])) {
				if (cons[0].matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
					try {
						Calendar calendar = Calendar.getInstance();
						String[] tmp = cons[0].split("-");
						// Calendar months are zero-based, so a month part "3" is set as 2. The
						// window runs from local midnight of that day to midnight of the next,
						// both in seconds.
						calendar.set(Integer.valueOf(tmp[0]), Integer.valueOf(tmp[1]) - 1, Integer.valueOf(tmp[2]), 0, 0, 0);
						date[0] = (int)(calendar.getTimeInMillis() / 1000);
						calendar.add(Calendar.DATE, 1);
						date[1] = (int)(calendar.getTimeInMillis() / 1000);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						date[0] = Integer.MIN_VALUE;
						date[1] = Integer.MAX_VALUE;
					}
				}
			}
			
			String category = cons[1];
			String name = "";
			if (cons.length == 3) {
				name = cons[2];
			}
			List<HutlonHistory> res = new ArrayList<HutlonHistory>();
			for (HutlonHistory h : mAllDataSource) {
				if (isValid(h, date, category, name)) {
					res.add(h);
				}
			}
			results.values = res;
			results.count = res.size();
			return results;
		}
		
		private boolean isValid(HutlonHistory history, int[] date, String category, String name) {
			// An entry passes when its time lies strictly inside the window, the category is "0"
			// or matches ignoring case, and the name is empty or is contained in the entry's name.
			return null != history && null != date && date.length == 2
					&& history.date > date[0] && history.date < date[1]
					&& ("0".equals(category) || isValidCategory(category, history.category))
					&& (TextUtils.isEmpty(name) || history.name.contains(name));
		}
		
		private boolean isValidCategory(String filterCategory, String curCategory) {
			return filterCategory.equalsIgnoreCase(curCategory);
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// 清除原有列表
			if (null != results && null != results.values) {
				mDataSource.clear();
				mDataSource.addAll((List<HutlonHistory>) results.values);
			}
			// A non-empty result redraws the list; an empty one marks the data set invalid.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

}
