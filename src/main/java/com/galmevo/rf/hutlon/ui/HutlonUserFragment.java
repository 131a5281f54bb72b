/*
 * Shows a grid of lock users, each with a portrait and display name, and reports a tapped user to
 * an OnUserSelectedListener. The user list, sn value and listener come from the constructor; the
 * listener can also be set later through setOnUserSelectedListener. onCreateView builds the grid,
 * and onStart attaches the adapter once and only refreshes it on later starts. The adapter draws
 * cells from the list passed in.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.HtlUserManageStat;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.List;

public class HutlonUserFragment extends Fragment implements android.widget.AdapterView.OnItemClickListener{

	private GridView mGridView = null;
	private List<HtlUserManageStat> mUserList = null;
	private long mSn = 0;
	private UserInfoAdapter mAdapter = null;
	private LayoutInflater mInflater = null;
	private OnUserSelectedListener mListener = null;
	
	/**
	 * Leaves an empty list, sn 0 and no listener, so the grid is empty and taps are ignored until
	 * a listener is set.
	 */
	public HutlonUserFragment(){
		mUserList = new ArrayList<HtlUserManageStat>();
		mSn = 0;
	}
	
	/**
	 * Keeps the caller's list reference, so later changes to that list appear after
	 * notifyDataSetChanged.
	 */
	public HutlonUserFragment(List<HtlUserManageStat> userList, 
			long sn, OnUserSelectedListener listener){
		mUserList = userList;
		mSn = sn;
		mListener = listener;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Kept for the adapter, which inflates each cell with it, so cells can only be built after
		// onCreateView.
		mInflater = inflater;
		View content = inflater.inflate(R.layout.page_user_manage_gridview, null);
		mGridView = (GridView) content.findViewById(R.id.user_manager);
		mGridView.setOnItemClickListener(this);
		
		return content;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The adapter is created only once; on later starts the grid just redraws from the current
		// list.
		if (mAdapter == null) {
			mAdapter = new UserInfoAdapter(CLibApplication.getAppContext());
			mGridView.setAdapter(mAdapter);
		}else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void setOnUserSelectedListener(OnUserSelectedListener listener){
		mListener = listener;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener != null) {
			// The grid position indexes mUserList directly, the same order the adapter was given.
			HtlUserManageStat userInfo = mUserList.get(position);
			mListener.onSelected(userInfo);
		}
	}
	
	class UserInfoAdapter extends BaseListAdapter<HtlUserManageStat>{
		
		public UserInfoAdapter(Context context) {
			super(context, mUserList);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled cells reuse the views cached in their tag, avoiding findViewById on every
			// row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_user_manage, null);
				holder = new ViewHolder();
				holder.mPortrait = (ImageView)convertView.findViewById(R.id.user_manager_icon);
				holder.mName = (TextView)convertView.findViewById(R.id.user_manager_name);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			HtlUserManageStat userInfo = mDataSource.get(position);
			// The portrait is picked from the sn value and the user's pic_id.
			HtlHelper.setUserProtrait(mContext, mSn, userInfo.pic_id, holder.mPortrait);
			String name = HtlHelper.getUserShowName(getContext(), userInfo);
			holder.mName.setText(name);
			
			return convertView;
		}
		
		class ViewHolder{
			public ImageView mPortrait = null;
			public TextView mName = null;
		}
	}
	
	public static interface OnUserSelectedListener{
		public void onSelected(HtlUserManageStat userInfo);
	}
}
