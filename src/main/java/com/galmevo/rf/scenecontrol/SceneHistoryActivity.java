/*
 * Shows a scene panel's event history as a timeline grouped by day, with a date header that
 * follows scrolling. onCreate reads the "handle" extra, looks up the device object and builds the
 * formatters and empty lists. onResume calls refreshHistoryListItemData, which copies histories
 * from SceneTab.sharedHistoryQueryHelper and regroups them into two parallel lists: groupData
 * holds one timestamp per group and childData holds that group's items. ListItemAdapter renders
 * directly from those two lists. The scroll listener records the first visible flat position, and
 * changeHeadView maps it to a group for the header. CallbackHandler starts queries, reloads
 * results or shows a failure toast, depending on numeric event codes.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SceneHistoryActivity extends BaseActivity {
    /**
     * Set by initData from the object found by handle, and passed to checkStatus on status
     * callbacks.
     */
    protected DevInfo devInfo;

	//XML文件中的控件
	ExpandableListView listview;
	ImageView ivToTop;

	private TextView tvHeadDay;
	private TextView tvHeadMouth;
	private TextView tvHeadWeek;
	private TextView tvHeadYear;
	//历史数据列表
	private List<RfCommHistoryItem> mHistoryList;
	//ListView历史记录显示的Adapter
	private ListItemAdapter listAdapter;
	//记录ListView滑动时的第一个可见条目的下标值，用于切换头部的时间轴
	int lastVisibleItemPosition = 0;
	// 每一个ListView的Group头部标题
	private List<Integer> groupData;
	// 每一个ListView的Child条目标题
	private List<List<RfCommHistoryItem>> childData;
	// Group和Child的时间格式化类
	private SimpleDateFormat child_sdf;
	/**
	 * Used only by getGroupView, for group rows after the first.
	 */
	private SimpleDateFormat group_sdf_d;
	private SimpleDateFormat group_sdf_ym;
	//智能面板的句柄
	private int handle;
	/**
	 * Stays null unless the object behind handle is a Slave with dev_type 30 and ext_type 64 and
	 * has private data; getKeyName then falls back to default key names.
	 */
	private ScenePanel mScenePanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtraData must run before initData because initData looks up the handle it reads;
		// setDefaultHead writes to the header TextViews, so it runs after the layout is set.
		getExtraData();
		initData();
		initResources();

		setContentView(R.layout.page_gatelock_hisrec);

		setDefaultHead();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// The list is only rebuilt while the shared helper exists; otherwise it keeps its previous
		// contents, which are empty on first display. The helper's leave-page flag is cleared
		// before the reload.
		if(SceneTab.sharedHistoryQueryHelper != null){
			SceneTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
			refreshHistoryListItemData();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		//不保留原来的头部,使用自定义的头部
		setTitleVisibility(false);

		tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
		tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
		tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
		tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);

		ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
		listview = (ExpandableListView) subFindViewById(R.id.hr_list);

		// The adapter reads groupData and childData directly, so those lists must already exist
		// (initResources) when it is queried.
		listAdapter = new ListItemAdapter();
		listview.setAdapter(listAdapter);
		//设置ExpandableListView的Group没有收缩按钮
		listview.setGroupIndicator(null);
		listview.setDivider(null);

		setBtnOnClick();
		setListTouchClick();
	}

	/**设置头部显示当天的日期  **/
	private void setDefaultHead() {
		// Timer.getTime takes seconds, so the current milliseconds are divided by 1000 and
		// truncated to int; the year pattern gets a suffix from a string resource.
		int todayDate = (int) (System.currentTimeMillis() / 1000);
		String dayString =Timer.getTime(todayDate, "dd");
		String mouthString = Timer.getTime(todayDate, "MM");
		String yearString = Timer.getTime(todayDate, "yyyy"+ SceneHistoryActivity.this.getString(R.string.rf_ds_year_none));
		String weekString = Timer.getTime(todayDate, "E");
		tvHeadDay.setText(dayString);
		tvHeadMouth.setText(mouthString);
		tvHeadYear.setText(yearString);
		tvHeadWeek.setText(weekString);
	}

	private void setBtnOnClick() {
		//单击图标图标到达ListView的最顶部
		ivToTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumping to the top selects flat position 0, resets the header to the first group
				// and hides the button until the next idle scroll.
				listview.setSelection(0);
				changeHeadView(0);
				ivToTop.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void getExtraData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Without extras, handle stays 0 and initData looks up handle 0.
			handle = bundle.getInt("handle");
		}
	}

    protected boolean initData() {
	    // Also re-run from CallbackHandler on status events, so devInfo and mScenePanel track the
	    // current object; returns true only when a scene panel was found, though callers here
	    // ignore it.
	    Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
	    if (obj != null && obj.dev_info != null) {
	        devInfo = obj.dev_info;

			if (obj instanceof Slave) {
			    Slave slave = (Slave) obj;
		        if (slave != null && slave.rfdev!=null
		                 && slave.rfdev.dev_priv_data!=null
		                && slave.dev_type == 30
		                && slave.ext_type == 64) {
		            mScenePanel = (ScenePanel) slave.rfdev.dev_priv_data;
		        }
			}
	    }

	    return mScenePanel != null;
    }

    private void initResources() {
		//格式化子条目的时间显示
		child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		//格式化组条目的时间显示
		group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
		// The year-month pattern comes from a string resource, so its layout follows the app
		// language.
		group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month),Locale.getDefault());

		mHistoryList = new ArrayList<RfCommHistoryItem>();
		groupData = new ArrayList<Integer>();
		childData = new ArrayList<List<RfCommHistoryItem>>();
	}

	private void refreshHistoryListItemData(){
		//先将保存历史数据的数据清空
		mHistoryList.clear();
		//先将保存ListView的group和children数据清空
		groupData.clear();
		childData.clear();

		if(SceneTab.sharedHistoryQueryHelper !=null){
			mHistoryList.addAll(SceneTab.sharedHistoryQueryHelper.getAllHistories());
		}

		addHistoryGroupInfo();

		if(listAdapter != null){
			listAdapter.notifyDataSetChanged();

			//设置ExpandableListView的Group全部展开
			for (int i = 0; !groupData.isEmpty() && i < groupData.size(); i++) {
				listview.expandGroup(i);
			}
		}
		//刷新当前显示的时间轴
		changeHeadView(lastVisibleItemPosition);
	}

	// 设置ListView的头部和子条目数据
	private void addHistoryGroupInfo() {
		// Walks mHistoryList in stored order and opens a new group whenever an item's day key
		// differs from the previous kept item's; only adjacent items are grouped, and each group
		// is keyed by its first item's timestamp. Example: items on days 05, 05, 04 give groupData
		// [t1, t3] and childData [[i1, i2], [i3]]. Items with timestamp 0 are skipped.
		String oldGroup = "";
		String newGroup = "";
		List<RfCommHistoryItem> temp = new ArrayList<RfCommHistoryItem>();
		for (RfCommHistoryItem item : mHistoryList) {
			if(item.timestamp == 0)
				continue;

			newGroup = getDateType(item.timestamp);
			if (oldGroup.equals("")) {
				// 第一次进入
				groupData.add(item.timestamp);
				oldGroup = newGroup;
			}

			if (oldGroup.equals(newGroup)) {
				// 这个item和前面的item都是同一天的事件，因此放进同一个列表中
				temp.add(item);
			} else {
				// 这个item和前面的item不是同一天的事件
				groupData.add(item.timestamp);
				childData.add(temp);
				temp = new ArrayList<RfCommHistoryItem>();
				temp.add(item);
				oldGroup = newGroup;
			}
		}
		// The last run is added after the loop; with no kept items, childData receives one empty
		// list while groupData stays empty.
		childData.add(temp);
	}

	private String getDateType(int timeSec) {
		// The key is only the two-digit day of month, or "00" for negative seconds; month and year
		// do not take part.
		return timeSec < 0 ? "00" : Timer.getTime(timeSec, "dd");
	}

	private void setListTouchClick() {
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so groups cannot be collapsed.
				return true;
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// On idle the button is shown once anything past position 0 is visible, then
					// hidden again if the top row is visible, so it only shows when scrolled away
					// from the top.
					if (listview.getLastVisiblePosition() > 0) {
						ivToTop.setVisibility(View.VISIBLE);
					}
					if (listview.getFirstVisiblePosition() == 0) {
						ivToTop.setVisibility(View.GONE);
					}

					changeHeadView(lastVisibleItemPosition);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// firstVisibleItem is a flat position that counts group header rows as well as
				// child rows.
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
	}

	//切换头部的时间轴
	final void changeHeadView(int lastVisablePosition) {
		// Converts a flat position to a group index: sum starts at the first group's child count,
		// and each further group adds its children plus one for its header row, stopping when
		// position <= sum or no groups remain. Example with child sizes [3, 2, 4]: position 5
		// exceeds 3, so sum becomes 3+2+1 = 6 and list_step becomes 1; 5 <= 6, so group 1 is
		// chosen.
		if (groupData.size() == 0)
			return;

		int position = lastVisablePosition;
		int location = 0;
		int list_step = 0;
		// 展开第一个Group，index=0是Group，index=1,2...是Child
		int sum = childData.get(0).size();

		for (int i = 0; i < groupData.size(); i++) {
			if (position <= sum || list_step + 1 >= childData.size()) {
				break;
			} else {
				sum = sum + childData.get(list_step + 1).size() + 1;
				list_step++;
			}
		}
		// 没有找到对应的Group时显示第一个Group
		location = list_step < groupData.size() ? list_step : 0;

		String dayString = Timer.getTime(groupData.get(location), "dd");
		String mouthString = Timer.getTime(groupData.get(location), "MM");
		String yearString = Timer.getTime(groupData.get(location), "yyyy"
				+ SceneHistoryActivity.this.getString(R.string.rf_ds_year_none));
		String weekString = Timer.getTime(groupData.get(location), "E");
		tvHeadDay.setText(dayString);
		tvHeadMouth.setText(mouthString);
		tvHeadYear.setText(yearString);
		tvHeadWeek.setText(weekString);
	}

	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);
		switch (what) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			initData();
			this.checkStatus(what, arg1, devInfo);
			break;
		case 1285:
			if(SceneTab.sharedHistoryQueryHelper != null){
				SceneTab.sharedHistoryQueryHelper.startQueryHistory();
			}
			break;
		case 1286:
			if(SceneTab.sharedHistoryQueryHelper != null){
				SceneTab.sharedHistoryQueryHelper.obtainHisFromSDK();
				refreshHistoryListItemData();
			}
			break;
		case 1298:
			AlertToast.showAlert(SceneHistoryActivity.this, getString(R.string.common_fail));
			break;
		default:
			break;
		}
	}

	/**
	 * Indexes 0–3 use the panel key's own name when the panel exists, the key is valid and its
	 * name is non-empty; any other case uses the default name. Callers pass value - 1, so event
	 * value 1 maps to key 0.
	 */
	private String getKeyName(int index) {
		String name = "";
		if(index >=0 && 4 > index
				&& mScenePanel != null
				&& mScenePanel.keys[index] != null
				&& mScenePanel.keys[index].valid != false
				&& !mScenePanel.keys[index].name.equals("")){
			name = mScenePanel.keys[index].name;
		}else{
			name = ScenePanel.getKeyDefaultName(getApplicationContext(), index);
		}

		return name;
	}

	// 根据事件的类型获取事件的标题和事件的完整描述
	protected HistoryUiData getItemUiData(RfCommHistoryItem i) {
		// Type 0 is execute, 3 is power (value 0 normal, otherwise low), 4 is edit, 5 is rename,
		// and any other type falls back to the vibrate/error text. Outside Chinese, a space
		// separates the description from the key name. A new object is always returned.
		HistoryUiData iud = new HistoryUiData();
		StringBuffer buffer = new StringBuffer();

		switch (i.type) {
		case 0:
			iud.drawColor = Color.parseColor("#4243ff");
			iud.title = getString(R.string.rf_hm_his_exe_title);
			String des0 = getString(R.string.rf_hm_his_exe_desp);
			buffer.append(des0);
			if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
				buffer.append(" ");
			}
			buffer.append(getKeyName(i.value - 1));
			iud.desc = buffer.toString();
			break;
		case 3:// 低电压报警
			if ((i.value) == 0) {
				iud.drawColor = Color.parseColor("#FFFF00");
				iud.title = getString(R.string.guard_title_normal_power);
				iud.desc = getString(R.string.guard_desp_normal_power);
			} else {
				iud.drawColor = Color.parseColor("#FB8996");
				iud.title = getString(R.string.guard_title_low_power);
				iud.desc = getString(R.string.guard_desp_low_power);
			}
			break;
		case 4:
			iud.drawColor = Color.parseColor("#51ff5c");
			iud.title = getString(R.string.rf_hm_his_edit_title);
			String des = getString(R.string.rf_hm_his_edit_desp);
			buffer.append(des);
			if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
				buffer.append(" ");
			}
			buffer.append(getKeyName(i.value - 1));
			iud.desc = buffer.toString();
			break;
		case 5:
			iud.drawColor = Color.parseColor("#fe6ee4");
			iud.title = getString(R.string.rf_hm_his_rename_title);
			String renameDesp = getString(R.string.rf_hm_his_rename_desp);
			buffer.append(renameDesp);
			if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
				buffer.append(" ");
			}
			buffer.append(getKeyName(i.value - 1));
			iud.desc = buffer.toString();
			break;
		default:
			// 异常震动
			iud.drawColor = Color.parseColor("#FFFF00");
			iud.title = getString(R.string.guard_title_nonnormal_vibrate);
			iud.desc = getString(R.string.guard_desp_error);
			break;
		}
		return iud;
	}

	// 根据类型获取事件的发生时间
	protected String getItemTime(int timeSec) {
		// Casting to long before multiplying by 1000 keeps the millisecond value from overflowing
		// int.
		Date date = new Date(Long.valueOf((long) timeSec * 1000));
		return child_sdf.format(date);
	}

	/**
	 * Outline color, title and description for one child row.
	 */
	class HistoryUiData {
		int drawColor;
		String title;
		String desc;
	}

	public class ListItemAdapter extends BaseExpandableListAdapter {
		@Override
		public void notifyDataSetChanged() {
			// Shows the empty-state view when there are no groups and hides it otherwise.
			super.notifyDataSetChanged();
			// 找到布局文件中的‘空布局’
			View view = findViewById(R.id.lil_no_history);
			if (view == null) {
				Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
			}

			if (this.getGroupCount() == 0) {
				// ListView为空时请显示‘空布局’
				view.setVisibility(View.VISIBLE);
				return;
			} else {
				view.setVisibility(View.GONE);
			}
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Child rows are built from childData in getChildView, not through this method.
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			OperGroupItemHodler operHod;
			if (convertView != null) {
				operHod = (OperGroupItemHodler) convertView.getTag();
			} else {
				operHod = new OperGroupItemHodler(parent);
				convertView = operHod.view;
				convertView.setTag(operHod);
			}

			// The first group's date row is hidden; the fixed header at the top shows the date of
			// the group in view.
			if (groupPosition == 0) {
				operHod.liview.setVisibility(View.GONE);
			} else {
				operHod.liview.setVisibility(View.VISIBLE);

				Date dates = new Date(Long.valueOf((long) groupData.get(groupPosition) * 1000));
				String group_day = group_sdf_d.format(dates);
				String group_month_year = group_sdf_ym.format(dates);

				operHod.tvdItemDay.setText(group_day);
				operHod.tvdItemYm.setText(group_month_year);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			OperChildItemHodler childHod;
			if (convertView != null) {
				childHod = (OperChildItemHodler) convertView.getTag();
			} else {
				childHod = new OperChildItemHodler(parent);
				convertView = childHod.view;
				convertView.setTag(childHod);
			}

			// Sets the timeline connector lines: a single item hides both, the very first item
			// hides the top line, the last item of the last group hides the bottom line, and all
			// others show both. Example: with groups of sizes [2, 1], rows are (top hidden), (both
			// shown), (bottom hidden).
			if (1 == groupData.size() && !childData.isEmpty()
					&& childData.get(0).size() == 1) {
				// 只有一个子条目的情况
				childHod.iconTop.setVisibility(View.INVISIBLE);
				childHod.iconBottom.setVisibility(View.INVISIBLE);
			} else if (groupPosition == 0 && childPosition == 0) {
				// 第一个子条目的情况
				childHod.iconTop.setVisibility(View.INVISIBLE);
				childHod.iconBottom.setVisibility(View.VISIBLE);
			} else if ((groupPosition == groupData.size() - 1 && !childData
					.isEmpty())
					&& childPosition == childData.get(groupPosition).size() - 1) {
				// 最后一个子条目的情况
				childHod.iconTop.setVisibility(View.VISIBLE);
				childHod.iconBottom.setVisibility(View.INVISIBLE);
			} else {
				childHod.iconTop.setVisibility(View.VISIBLE);
				childHod.iconBottom.setVisibility(View.VISIBLE);
			}

			RfCommHistoryItem item = childData.get(groupPosition).get(childPosition);
			HistoryUiData hData = getItemUiData(item);

			if (hData != null) {
				// The row's background becomes an outline colored by event type.
				childHod.rlbg.setBackgroundDrawable(buildRectangleDrawable(hData.drawColor));
				childHod.tvItemTitle.setText(hData.title);
				childHod.tvItemDes.setText(hData.desc);
				childHod.tvItemTime.setText(getItemTime(item.timestamp));
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	/**group 中</liststyle_gatelock_record_item_group> **/
	private class OperGroupItemHodler {
		private View view;
		private View liview;
		private TextView tvdItemDay;
		private TextView tvdItemYm;

		public OperGroupItemHodler(ViewGroup parent) {
			// Inflated against parent for layout params but not attached, because the adapter
			// returns the view itself.
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group, parent, false);

			this.liview = (View) subFindViewById(R.id.hr_ditem_li, view);
			this.tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
			this.tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
		}
	}

	/** child中 </liststyle_gatelock_record_item_child> **/
	private class OperChildItemHodler {
		private View view;
		private View iconTop;
		private View iconBottom;
		private View rlbg;
		private TextView tvItemTitle;
		private TextView tvItemDes;
		private TextView tvItemTime;

		public OperChildItemHodler(ViewGroup parent) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_child, parent, false);
			this.iconTop = (View) subFindViewById(R.id.hr_item_topline, view);
			this.iconBottom = (View) subFindViewById(R.id.hr_item_bottomline, view);
			this.rlbg = (View) subFindViewById(R.id.hr_title_rl, view);
			this.tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
			this.tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
			this.tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
		}
	}

	/**
	 * Builds a transparent rounded rectangle with a 15dp corner radius and a 1dp stroke in the
	 * given color.
	 */
	private Drawable buildRectangleDrawable(int color) {
		GradientDrawable gd = new GradientDrawable();
		//设置形状为矩形
		gd.setShape(GradientDrawable.RECTANGLE);
		//设置四边带圆角
		gd.setCornerRadius(MyUtils.dip2px(getApplicationContext(), 15));
		//设置stroke边框的宽度和颜色值
		gd.setStroke(dip2px(getApplicationContext(), 1), color);
		//设置矩形内填充的是透明色
		gd.setColor(Color.parseColor("#00000000"));
		return gd;
	}

	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 1dp at density 2.75 gives
		// 3.25, so 3 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
