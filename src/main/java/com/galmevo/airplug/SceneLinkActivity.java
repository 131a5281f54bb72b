/*
 * Shows a list of three sample scene rows. getTimerList fills the activity's mData with maps whose
 * "title" is the row index followed by the scene tab string, then asks the adapter to refresh. The
 * inner adapter reads mData directly from the outer activity and inflates or reuses row views
 * through a ViewHolder. Each row shows its title and a visible checkbox, and gets a click listener
 * on its bar.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SceneLinkActivity extends BaseActivity {

	/**
	 * Backing list shared with TimerListAdapter. Each entry holds one "title" value.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private TimerListAdapter mySceneAdapter;
	ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		SceneLinkActivity.this.mySceneAdapter = new TimerListAdapter(
				SceneLinkActivity.this);
		// list is assigned in initSubView, so it must be set before this line runs.
		list.setAdapter(this.mySceneAdapter);
		getTimerList();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void initSubView() {
		super.initSubView();
		list = (ListView) this.findViewById(R.id.list);
	
	}

	protected void getTimerList() {
		mData.clear();
		Map<String, Object> map ;
		for (int i = 0; i < 3; i++) {
			map = new HashMap<String, Object>();
			// The index is concatenated before the string, so row 0 reads "0" followed by the
			// scene tab text.
			map.put("title", i+this.getString(R.string.tab_scene));
			mData.add(map);
		}
	
		// Without this call the ListView would not redraw after the list is rebuilt.
		mySceneAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	class TimerListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private final Context mContext;

		private TimerListAdapter(Context context) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(this.mContext);

		}

		@Override
		public int getCount() {

			// A null list is reported as zero rows.
			return SceneLinkActivity.this.mData == null ? 0
					: SceneLinkActivity.this.mData.size();
		}

		@Override
		public Object getItem(int position) {
			return SceneLinkActivity.this.mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated once and their child views are cached in a ViewHolder tag.
			// Recycled rows reuse that holder instead of looking the views up again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_main, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.txt_list_defualt_desp1);
				holder.img = (ImageView) convertView
						.findViewById(R.id.img_list_defualt);
				holder.bar = (RelativeLayout) convertView
						.findViewById(R.id.rel_list_defualt);
				holder.enable = (CheckBox) convertView
						.findViewById(R.id.checkbox_switch);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			holder.title.setText(""
					+ SceneLinkActivity.this.mData.get(position).get("title"));


			holder.enable.setVisibility(View.VISIBLE);

			// The listener is attached again on every bind, so a recycled row picks up its new
			// position.
			addClickListener(holder, position);
			return convertView;
		}


		private void addClickListener(ViewHolder holder, int pos) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

		
		}

		
	}

	/**
	 * Caches one row's child views so getView avoids repeated findViewById calls.
	 */
	public class ViewHolder {
		TextView title;
		ImageView img;
		RelativeLayout bar;
		CheckBox enable;
	}

}
