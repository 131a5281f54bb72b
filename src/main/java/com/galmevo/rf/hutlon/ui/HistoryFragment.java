/*
 * Shows a list backed by an adapter passed in at construction, with an empty view when it has no
 * rows. The empty-state tip reads as history when the adapter is a HutlonHistoryAdapter and as
 * warnings otherwise.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class HistoryFragment extends Fragment {
	/**历史记录列表*/
	private ListView mListView = null;
	/**适配器，历史记录列表适配器或警告记录列表适配器*/
	private BaseAdapter mAdapter = null;
	/**是否是历史记录*/
	private boolean mIsHistoryRecord = true;
	/**历史记录为空时的提示*/
	private TextView mTxtNoRecordTip = null;
	
	/**
	 * With this constructor mAdapter stays null, so the list gets no adapter and the tip defaults
	 * to the history text.
	 */
	public HistoryFragment(){
		
	}
	
	/**构造*/
	public HistoryFragment(BaseAdapter adapter){
		mAdapter = adapter;
		// Any other adapter type, including null, is treated as a warning list.
		if(mAdapter instanceof HutlonHistoryAdapter){
			mIsHistoryRecord = true;
		}
		else{
			mIsHistoryRecord = false;
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		//填充视图并返回
		View v = inflater.inflate(R.layout.fragment_listview, null);
		//检索控件
		mListView = (ListView) v.findViewById(R.id.lv_history);
		mTxtNoRecordTip = (TextView) v.findViewById(R.id.txt_no_history);
		final View empty = v.findViewById(R.id.rl_history_set_empty);
		//设置数组为空时要显示的View
		mListView.setEmptyView(empty);
		
		if(mAdapter != null){
			mListView.setAdapter(mAdapter);
			//有数据时将空视图设置为GONE
			if(!mAdapter.isEmpty()){
				// Hides the empty view immediately when the adapter already has rows; after that
				// the ListView manages its visibility.
				empty.setVisibility(View.GONE);
			}
		}
		
		if(mIsHistoryRecord){
			mTxtNoRecordTip.setText(getString(R.string.no_history));
		}
		else{
			mTxtNoRecordTip.setText(getString(R.string.htl_no_warn));
		}
		
		return v;
	}

	
}
