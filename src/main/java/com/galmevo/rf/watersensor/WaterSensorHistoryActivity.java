/*
 * Shows a detector device's event history as an expandable list grouped by day, with a pinned head
 * that shows the date of the group under the current scroll position. initData reads the device
 * stat's is_support_new_history flag, and that flag picks one of two data paths. The new path
 * copies RfCommHistoryItem records from WaterSensorTab's shared query helper. The old path reads
 * CommDetectorHistory entries from the device object, merges them with records saved per serial
 * number through CommHistoryUtils, and writes the merged list back in onStop. Both paths rebuild
 * groupData plus one parallel child list, notify ListItemAdapter and expand every group, and
 * CallbackHandler starts these refreshes when SDK events arrive.
 */
package com.galmevo.rf.watersensor;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WaterSensorHistoryActivity extends BaseActivity
{
	/**
	 * Divider in the pinned head; changeHeadView hides it while the current group holds records
	 * with a negative (unsynchronized) timestamp.
	 */
	private View headLine;
	private TextView tvHeadDay;
	private TextView tvHeadMouth;
	private TextView tvHeadWeek;
	private TextView tvHeadYear;
	ImageView ivToTop;
	ExpandableListView listview;
	private ListItemAdapter listAdapter;
	/**
	 * One entry per day group: the timestamp in seconds of the first record placed in that group.
	 * A negative value marks the unsynchronized group and switches both the head and the group row
	 * to the "time unsynchronous" style.
	 */
	private List<Integer> groupData;
	/**
	 * Old-path children, parallel to groupData by index. addGroupInfo always appends a trailing
	 * list, so this holds one empty list even when groupData is empty.
	 */
	private List<List<CommHistoryUtils.CommHistory>> childData;
	private SimpleDateFormat child_sdf;
	private SimpleDateFormat group_sdf_d;
	private SimpleDateFormat group_sdf_ym;
	/**
	 * Holds the first visible flat position reported by onScroll, counting group headers and
	 * children, and feeds it to changeHeadView.
	 */
	int lastVisibleItemPosition = 0;// 标记上次滑动位置
	private int handle;
	private boolean isShowTitle;
	private Drawable redDrawable;
	private Drawable blueDrawable;
	private Drawable blackDrawable;
	private Drawable lightRedDrawable;
	
	private Drawable brownDrawable;
	
	protected DevInfo devInfo;
	protected Obj obj;
	/**
	 * Sent to ClRFDevQueryHistory in onResume. It is reloaded from storage there, reset to the
	 * first entry of the sorted SDK list in refreshListItemData, and stored again in onStop.
	 */
	private int lastTime = 0; ///<--- 用于保存最新的历史记录时间
	
	protected CommDetectorHistory[] historyList;
	
	private CommHistoryUtils commHistory;
	
	/**
	 * Records previously stored for this serial number. They are loaded in onResume and merged
	 * into datalist by combineHistoryList.
	 */
	private List<CommHistoryUtils.CommHistory> locallist = new ArrayList<CommHistoryUtils.CommHistory>();
	
	/**
	 * Old-path working list: valid SDK records, reversed and sorted, with the local records merged
	 * in. addGroupInfo groups it, and onStop persists it.
	 */
	private List<CommHistoryUtils.CommHistory> datalist;
	//判断设备是否支持新的历史记录接口
	private boolean isSupportNewHistory = false;
	/**
	 * New-path records copied from the shared query helper on each refresh; addNewHistoryGroupInfo
	 * splits them by day.
	 */
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	//根据日期分组后的子列表数据集合（新接口）
	private List<List<RfCommHistoryItem>> newHischildData;
	private Drawable violetDrawable;//紫色
	private Drawable greenDrawable;//绿色
	private Drawable yellowDrawable;//黄色
	private Drawable pinkDrawable;//粉色


	
	
	/**
	 * Reads the object handle and whether to show the title bar. When the intent carries no
	 * extras, handle keeps its default of 0.
	 */
	private void getExtraData()
	{
		Bundle extra = getIntent().getExtras();
		if (extra != null)
		{
			handle = extra.getInt("handle");
			isShowTitle = extra.getBoolean("isShowTitle");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs before initData because initData looks the device object up by handle.
		getExtraData();
		initData();
		child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
		group_sdf_ym=new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale.getDefault()) ;
	    commHistory=new CommHistoryUtils(this);
		datalist=new ArrayList<CommHistoryUtils.CommHistory>();
		// The layout is set before setDefaultHead, which writes into the head text views.
		setContentView(R.layout.page_gatelock_hisrec);
		if(isShowTitle){
			setTitle(getString(R.string.title_hisrec));
			setTitleVisibility(true);
		}else{
			setTitleVisibility(false);
		}
		// Fills the head with today's date until a group date replaces it through changeHeadView.
		setDefaultHead();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

	    // obj was resolved in onCreate by initData. If it is null, only a toast is shown and no
	    // history is loaded.
	    if (obj == null)
		{
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
		}else {
		    if(isSupportNewHistory) {
		        //新接口
				if (WaterSensorTab.sharedHistoryQueryHelper!= null){
					// Tells the shared helper that the history page is showing again, then
					// rebuilds the list from whatever histories the helper already holds.
					WaterSensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
				}
				refreshNewHistoryListItemData();
            } else {
		    	//旧接口
                locallist.clear();
                if(commHistory!=null){
                    // The stored last time and the local records are both keyed by the device
                    // serial number, and both are loaded before the query so the request carries
                    // the stored time.
                    lastTime=commHistory.getHistoryLastTime(obj.sn);
                    locallist = commHistory.getHistoryJsonData(obj.sn);

                }
                Log.Activity.e("read localList.size = "+locallist.size()+" ,lastTime = "+lastTime);
                // Asks the SDK for history using lastTime. The answer arrives later through
                // CallbackHandler event 4, which calls refreshListItemData again.
                CLib.ClRFDevQueryHistory(handle, lastTime);
                // Shows the current SDK records merged with the local ones at once, without
                // waiting for the query result.
                refreshListItemData();
            }
		}
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		// Each record kind gets its own circle drawable, loaded once here and handed out by the
		// two getItemUiData overloads.
		violetDrawable =  getResources().getDrawable(R.drawable.shape_circle_hollow_violet_color);
		redDrawable =  getResources().getDrawable(R.drawable.shape_circle_hollow_red_color);
		blueDrawable =  getResources().getDrawable(R.drawable.shape_circle_hollow_blue_color);
		lightRedDrawable =  getResources().getDrawable(R.drawable.shape_circle_hollow_lightred_color);
		yellowDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_yellow_color);
		brownDrawable =  getResources().getDrawable(R.drawable.shape_circle_hollow_brown_color);
		greenDrawable =  getResources().getDrawable(R.drawable.shape_circle_hollow_green_color);
		blackDrawable =  getResources().getDrawable(R.drawable.shape_circle_hollow_black_color);

		pinkDrawable=getResources().getDrawable(R.drawable.shape_circle_hollow_pink_color);

		tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
		tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
		tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
		tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
		ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
		headLine=subFindViewById(R.id.hr_headview);

		// The group and child lists are created here before the adapter is attached, because the
		// adapter reads them on its first layout.
		groupData = new ArrayList<Integer>();
		childData = new ArrayList<List<CommHistoryUtils.CommHistory>>();
		newHischildData=new ArrayList<List<RfCommHistoryItem>>();
		listview = (ExpandableListView) subFindViewById(R.id.hr_list);
		listAdapter = new ListItemAdapter();
		listview.setAdapter(listAdapter);

		// Drops the default expand arrow and dividers. Groups are always expanded, and
		// setListTouchClick blocks collapsing.
		listview.setGroupIndicator(null);
		listview.setDivider(null);

		setBtnOnClick();
		setListTouchClick();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Saves only when the old path produced records and the device object exists. An empty
		// datalist leaves the stored records and lastTime untouched.
		if(commHistory!=null){
			if(!datalist.isEmpty()&&obj!=null){
				// Only the first DOORLOCAL_INFO_NUM entries of the merged list are kept. With a
				// limit of 50 and 80 merged records, entries 0 to 49 are saved.
				if(datalist.size()>=DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM){
					//最多保存DOORLOCAL_INFO_NUM条数据
					commHistory.saveHistoryToJSON(obj.sn, datalist.subList(0,DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
				}else{

					commHistory.saveHistoryToJSON(obj.sn, datalist);

				}
				// The saved time is the one taken from the SDK list in refreshListItemData, or the
				// value loaded in onResume if no SDK record was valid.
				commHistory.saveLastTimeToJSON(obj.sn,lastTime);
				Log.Activity.e("save datalist.size = "+datalist.size()+" ,last_time = "+lastTime);
			}
		}
	}

	private void setDefaultHead(){
		// Timer.getTime takes seconds, so the millisecond clock is divided by 1000 first.
		int nowtime=(int) (System.currentTimeMillis()/1000);
		String dayStr=Timer.getTime(nowtime, "dd");
		String mouthStr=Timer.getTime(nowtime, "MM");
		String yearStr=Timer.getTime(nowtime, "yyyy"+getString(R.string.rf_ds_year_none));
		String weekStr=Timer.getTime(nowtime, "E");
		tvHeadDay.setText(dayStr);
		tvHeadMouth.setText(mouthStr);
		tvHeadYear.setText(yearStr);
		tvHeadWeek.setText(weekStr);
	}

	/**
	 * 回到历史记录列表顶部的按钮
	 */
	private void setBtnOnClick()
	{
		ivToTop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Jumps to flat position 0 and sets the head to the first group's date straight
				// away, without waiting for a scroll callback.
				listview.setSelection(0);
				changeHeadView(0);
				ivToTop.setVisibility(ImageView.INVISIBLE);
			}
		});
	}

	protected boolean initData()
	{
		// Looks the object up again on every call, so historyList and the new-history flag always
		// reflect the device's current data.
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null)
		{
			devInfo = obj.dev_info;
			if (obj instanceof Slave)
			{
				Slave d = (Slave) obj;

				if (d != null)
				{
					if (d.rfdev != null)
						if (d.rfdev.dev_priv_data != null)

							if (d.dev_type == 30
									&& d.ext_type == 51 || d.ext_type == 50) {
								// The history array and the stat are read from the same
								// CommDetector private data. isSupportNewHistory keeps its earlier
								// value when stat is null.
								historyList = ((CommDetector) d.rfdev.dev_priv_data).his;
								CommDetectorStat mStat = ((CommDetector) d.rfdev.dev_priv_data).stat;
								if (mStat != null) {
									isSupportNewHistory = mStat.is_support_new_history;
								}
							}
				}
			}
		}

		// The return value reports only whether an old-path history array was found;
		// refreshListItemData stops early when it is false.
		if (historyList != null)
			return true;
		else
			return false;
	}

	private void refreshNewHistoryListItemData() {
		// All three lists are cleared before the copy, so repeated refreshes never duplicate
		// records.
		mHistoryList.clear();
		groupData.clear();
		newHischildData.clear();
		if (WaterSensorTab.sharedHistoryQueryHelper!= null){
			mHistoryList.addAll(WaterSensorTab.sharedHistoryQueryHelper.getAllHistories());
		}
		addNewHistoryGroupInfo();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
			//设置全部展开
            if(!groupData.isEmpty()) {
                // Every group is expanded after the notify, so all children show as one continuous
                // timeline.
                for (int i = 0; i < groupData.size(); i++) {
                    listview.expandGroup(i);
                }
            }

		}
		// Re-applies the head for the current scroll position, because the group under it may have
		// changed.
		changeHeadView(lastVisibleItemPosition);

	}

    /**
     * Walks mHistoryList in order and starts a new group whenever the getDateType key changes from
     * the previous record's key. Each group's timestamp is that of its first record. After the
     * loop the last open list is appended, which leaves one empty child list when no record
     * qualified.
     */
    private void addNewHistoryGroupInfo() {
        // 增加分组信息
        List<RfCommHistoryItem> temList = new ArrayList<>();
        String lastDate = "";
        String curDate;
        for (RfCommHistoryItem itemTmp : mHistoryList) {
            // Records with timestamp 0 are skipped entirely and appear in no group.
            if(itemTmp.timestamp != 0) {
            	curDate = getDateType(itemTmp.timestamp);
                // The first counted record opens the first group. It then falls into the equal
                // branch below and joins it.
                if (lastDate.equals("")) {
                    groupData.add(itemTmp.timestamp);
                    lastDate = curDate;
                }
                // Only the day-of-month string is compared. For example, records from the 5th, 5th
                // and 6th form groups of 2 and 1, while two adjacent records on the 5th of
                // different months share one group.
                if (lastDate.equals(curDate)) {
                    temList.add(itemTmp);
                } else {
                    groupData.add(itemTmp.timestamp);
                    newHischildData.add(temList);
                    temList = new ArrayList<RfCommHistoryItem>();
                    temList.add(itemTmp);
                    lastDate = curDate;
                }
            }
        }
        // Closes the last group; without this line the final day's records would have no child
        // list.
        newHischildData.add(temList);
    }

	/**
	 * 按天分组用的日期键，时间不同步（负值）时返回"00"
	 */
	private String getDateType(int timetamp){
		// Every negative timestamp maps to the same key "00", so consecutive unsynchronized
		// records fall into a single group.
		if(timetamp < 0){
			return "00";
		}else{
			return Timer.getTime(timetamp,"dd");
		}
	}

	/**
	 * 旧接口：读取SDK记录，与本地记录合并后按日期分组显示
	 */
	private void refreshListItemData()
	{
		// initData also reloads historyList from the device object here, so each call reads the
		// latest SDK array.
		if (!initData() || obj == null)
			return;
		
		datalist.clear();
		groupData.clear();
		childData.clear();
		
		if (this.historyList != null)
		{
			for (CommDetectorHistory item : this.historyList)
			{
				// Only entries flagged is_valid are converted into CommHistory objects.
				if (item.is_valid)
				{
					CommHistoryUtils.CommHistory temphistory=new CommHistoryUtils.CommHistory(item);
					datalist.add(temphistory);
				}
			}
		}
		
		if(datalist.size()>0){
			// The list is reversed and then sorted with CommHistory's own ordering. lastTime then
			// takes the timestamp of whichever record sorts first.
			Collections.reverse(datalist);
			Collections.sort(datalist);
			// lastTime comes from the SDK records alone, before the local records are merged in.
			lastTime=datalist.get(0).time_stamp; 
		}
  
        
        StringBuffer bTmp=new StringBuffer();
        for(int i=0;i<datalist.size();i++){
		    bTmp.append(i+" "+datalist.get(i).time_stamp+"\n");
        }
        StringBuffer bTmp2=new StringBuffer();
        for(int i=0;i<locallist.size();i++){
            bTmp2.append(i+" "+locallist.get(i).time_stamp+"\n");
        }
        
        // Merges in place: local records are appended onto datalist, which grouping and onStop
        // then use.
        combineHistoryList(locallist,datalist);
		// Groups the merged list by day into groupData and childData, in datalist order.
		addGroupInfo();
		if (listAdapter != null)
		{
			listAdapter.notifyDataSetChanged();
            //设置全部展开
            for (int i = 0; i < groupData.size(); i++)
            {
                listview.expandGroup(i);
            }
		}
		changeHeadView(lastVisibleItemPosition);
	}
	
	/**
	 * 多个list完成合并
	 * hischildData 本地数据
	 * datalist sdk数据
	 */
	public static void combineHistoryList(List<CommHistoryUtils.CommHistory> hischildData,List<CommHistoryUtils.CommHistory> datalist){
	    //本地数据为空时，直接返回
        if(hischildData==null||hischildData.isEmpty()){
            return;
        }
	    
		//保存最后合并结果的列表
		List<CommHistoryUtils.CommHistory> combineList=datalist;
		// Set once an overlap between the two lists has been found and the remaining local records
		// appended.
		boolean hasEquals=false;
		
		// A null SDK list gets a fresh list here. Since that list is local to this method, the
		// caller does not see the result.
		if(combineList==null){
			combineList=new ArrayList<CommHistoryUtils.CommHistory>();
		}
		
		// When the SDK list is empty, all local records are taken as they are.
		if(combineList.isEmpty()){//如果是空，直接赋值
			combineList.addAll(hischildData);
		}else{
			//本地第一条时间戳小于SDK最后一条时间戳时,直接合并
			if(hischildData.get(0).time_stamp<combineList.get(combineList.size()-1).time_stamp){

			    // If the first local timestamp is smaller than the last SDK timestamp, the two
			    // lists do not overlap and the local records are appended whole.
			    combineList.addAll(hischildData);
			
			}else{
				//找出公共部分，之后的本地记录全部放入并且结束
			    int hisList_size=combineList.size();
			    // Searches the SDK list for the first local record, then checks whether the
			    // following records match one for one.
			    int groudchild_size=hischildData.size();
			    /**
			     * 找到公共位置
			     */
			    
			    CommHistoryUtils.CommHistory item=hischildData.get(0);
			    // Worked example: SDK [A,B,C], local [B,C,D]. At i=1 B matches, j=1 compares C
			    // with C, and at j=2 the SDK list is exhausted, so local from index 2, which is
			    // [D], is appended, giving [A,B,C,D].
			    for(int i=0;i<hisList_size;i++){
			        if(item.equals(combineList.get(i))){
			            // j counts how many records after the match are compared. The loop ends at
			            // the first mismatch or when either list runs out.
			            for(int j=1;;j++){
			                // Runs when i+j reaches the end of the SDK list or j reaches the end
			                // of the local list. The local records from j onward are appended;
			                // this sublist is empty when the local list was fully contained.
			                if (!((j + i) < hisList_size && j < groudchild_size)) {
			                    combineList.addAll(hischildData.subList(j, groudchild_size));
			                    hasEquals=true;
			                    break;
			                }
			                // A mismatch abandons this i, and the outer loop keeps looking for the
			                // next SDK position that equals the first local record.
			                if (!hischildData.get(j).equals(combineList.get(j + i))) {
			                    break;
			                }
			            }
			        }
			    
			        if(hasEquals){
			            break;
			        }
			    }
			    // With no overlap found, every local record is appended after the SDK records.
			    if(!hasEquals){
			        combineList.addAll(hischildData);
		        }
			}
		}
	}

	
	
	/**
	 * Old-path version of the day grouping. It splits datalist whenever the day-of-month string
	 * changes and keys each group by its first record's timestamp.
	 */
	private void addGroupInfo()
	{
		List<CommHistoryUtils.CommHistory> temList = new ArrayList<CommHistoryUtils.CommHistory>();
		String lastDate = "";
		for (CommHistoryUtils.CommHistory itemTmp : datalist)
		{
			// Unlike the new path, records with timestamp 0 or below are not filtered here and go
			// through Timer.getTime unchanged.
			String curDate = Timer
					.getTime(itemTmp.time_stamp, "dd");
			if (lastDate.equals(""))
			{
				groupData.add(itemTmp.time_stamp);
				lastDate = curDate;
			}
			if (lastDate.equals(curDate))
			{
				temList.add(itemTmp);
			}
			else
			{
				groupData.add(itemTmp.time_stamp);
				childData.add(temList);
				temList = new ArrayList<CommHistoryUtils.CommHistory>();
				temList.add(itemTmp);
				lastDate = curDate;
			}
		}
		// Closes the final group, which is an empty list when datalist is empty.
		childData.add(temList);
	}
	
	
	private void setListTouchClick()
	{
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id)
			{
				// Returning true consumes group clicks, so the always-expanded groups cannot be
				// collapsed.
				return true;
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
				// 当不滚动时
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// 列表已滚动时显示回到顶部按钮，位于顶部时隐藏
						if (listview.getLastVisiblePosition() > 0)
						{
							// Both checks run in order. When the first visible position is 0, the
							// second one hides the button again even though the first one showed
							// it.
							ivToTop.setVisibility(ImageView.VISIBLE);
						}
						if (listview.getFirstVisiblePosition() == 0)
						{
							ivToTop.setVisibility(ImageView.GONE);
						}
						// The head is updated only when scrolling stops, using the position that
						// onScroll last reported.
						changeHeadView(lastVisibleItemPosition);
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount)
			{
				// Called on every scroll frame; it only stores the position, and the head is
				// updated once the scroll goes idle.
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
	}
	/**
	 * Maps a flat list position, where each group counts as its header row plus its children, to a
	 * group index, then shows that group's date in the pinned head.
	 */
	final void changeHeadView(int position)
	{
		// With no groups there is nothing to show, and the child lists may hold only an empty
		// placeholder.
		if (groupData.size() == 0)
			return;

		// temp is the last flat position of the current group. Group 0 covers position 0, its
		// header, up to position n, where n is its child count.
		int temp = isSupportNewHistory?newHischildData.get(0).size():childData.get(0).size();//第一个item具体所属于哪一个分类
		int index = 0;
		for (index = 0; index < groupData.size(); index++) {
            if (isSupportNewHistory) {
                // Example: two groups with 3 and 2 children. temp starts at 3. Position 5 is past
                // it, so temp becomes 3+2+1=6, and at index 1 the check 5<=6 stops the loop,
                // selecting group 1.
                if (position <= temp || index + 1 >= newHischildData.size()) {//防止数组越界
                    break;
                } else {
                    temp += newHischildData.get(index + 1).size() + 1;
                }
            } else {
				if (position <= temp || index + 1 >= childData.size())
					break;
				else
					temp += childData.get(index+1).size() + 1;
			}
		}
		//未找到所属分组时使用第一个分组
		if (index >= groupData.size()) {
			// Any index outside the group range falls back to the first group.
			index = 0;
		}
		
		// A negative group timestamp means the device clock was not synchronized, so the date
		// fields are hidden and fixed labels are shown instead.
		if (groupData.get(index) < 0)
		{
			headLine.setVisibility(View.GONE);
			tvHeadDay.setVisibility(View.GONE);
			tvHeadYear.setVisibility(View.GONE);
			// The text sizes are set in both branches, because these views are reused when
			// switching between the two styles.
			tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tvHeadMouth.setText(getString(R.string.lock_device));
			tvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
		}
		else
		{
			headLine.setVisibility(View.VISIBLE);
			tvHeadDay.setVisibility(View.VISIBLE);
			tvHeadYear.setVisibility(View.VISIBLE);
			tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			// Timer.getTime takes the group timestamp in seconds, the same unit as setDefaultHead.
			String dayStr = Timer.getTime(groupData.get(index),
					"dd");
			String mouthStr = Timer.getTime(groupData.get(index), "MM");
			String yearStr = Timer.getTime(groupData.get(index), "yyyy"+getString(R.string.rf_ds_year_none));
			String weekStr = Timer.getTime(groupData.get(index), "E");
			tvHeadDay.setText(dayStr);
			tvHeadMouth.setText(mouthStr);
			tvHeadYear.setText(yearStr);
			tvHeadWeek.setText(weekStr);
		}
	}
	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle)
	{
		Log.CLib.i(String.format("--history--Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event,
				obj_handle, callback_handle));
		// The base handler runs first. The switch below adds page-specific reactions to the same
		// event codes.
		super.CallbackHandler(event, obj_handle, callback_handle);
		switch (event)
		{
		
			// For these events the device object is re-read before checkStatus is called, so
			// devInfo is current.
			case 1:
			case 2:
			case 3:
			case 11:
			{
				initData();
				checkStatus(event, obj_handle, devInfo);
				break;
			}
		
			// Event 4 rebuilds the list only on the old path, which re-reads the SDK array and
			// merges in the local records again.
			case 4:
				if (!isSupportNewHistory){
					refreshListItemData();

				}
				break;
			// On the new path, event 1285 starts a history query through the shared helper; the
			// list is rebuilt later on 1286.
			case 1285: {
				if (isSupportNewHistory) {
					if (WaterSensorTab.sharedHistoryQueryHelper!= null){
						WaterSensorTab.sharedHistoryQueryHelper.startQueryHistory();
					}
				}
				break;
			}
		
			// Event 1286 first lets the helper pull histories from the SDK, then rebuilds the
			// groups from the helper's full list.
			case 1286:
				if (isSupportNewHistory) {
					if (WaterSensorTab.sharedHistoryQueryHelper!= null){
						WaterSensorTab.sharedHistoryQueryHelper.obtainHisFromSDK();
						refreshNewHistoryListItemData();
					}
				}
				break;
			// Event 1298 only shows a generic failure toast; the list is left as it is.
			case 1298:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				break;
			default:
				break;
		}
	}
	
	/**
	 * What a child row shows: circle drawable, title and description. Any field the mapping does
	 * not set stays null.
	 */
	public static class HistoryUiData {
		Drawable draw;
		String title;
		String desc;
	}
	
	/**
	 * Serves groups from groupData and children from whichever child list isSupportNewHistory
	 * selects. getChildView reads the lists directly rather than going through getChild.
	 */
	public class ListItemAdapter extends BaseExpandableListAdapter
	{
		/**
		 * Toggles the no-history view together with each data change, based on the group count.
		 */
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
			View lilNoData = findViewById(R.id.lil_no_history);
			if (lilNoData == null) {
				Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
			}
			if (getGroupCount() == 0) {
				lilNoData.setVisibility(View.VISIBLE);
			} else {
				lilNoData.setVisibility(View.GONE);
			}

		}
		
		@Override
		public int getGroupCount()
		{
			return groupData.size();
		}
		
		@Override
		public int getChildrenCount(int groupPosition)
		{
            // The flag picks which parallel list to read, so it must not change between building
            // the groups and rendering them.
            return isSupportNewHistory ? newHischildData.get(groupPosition).size() : childData.get(groupPosition).size();
		}
		
		@Override
		public Object getGroup(int groupPosition)
		{
			return groupData.get(groupPosition);
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			// Returns null because getChildView indexes the child lists itself.
			return null;
		}
		
		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}
		
		@Override
		public boolean hasStableIds()
		{
			// Ids are plain positions, which change whenever the lists are rebuilt.
			return false;
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			OperGroupItemHodler holder = null;
			// Rows are recycled: a reused view already carries its holder as a tag, and a new one
			// gets its holder attached here.
			if (convertView != null)
			{
				holder = (OperGroupItemHodler) convertView.getTag();
			}
			else
			{
				holder = new OperGroupItemHodler(parent);
				convertView = holder.view;
				convertView.setTag(holder);
			}
			// The first group's row hides its liview and sets no date text; the pinned head shows
			// that group's date while the list is at the top.
			if (groupPosition == 0)
			{
				holder.liview.setVisibility(View.GONE);
			}
			else
			{
				holder.liview.setVisibility(View.VISIBLE);
				// The value is cast to long before multiplying by 1000, because seconds such as
				// 1,700,000,000 times 1000 would overflow an int.
				long Timestamp = (long) groupData.get(groupPosition)*1000;

				String day;
				// A negative time marks the unsynchronized group: blue background, no year-month
				// text, and a fixed label in place of the day.
				if(Timestamp<0){
					//当前为时间不同步

					holder.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
					day = getString(R.string.lock_time_unsynchronous);
					holder.tvdItemYm.setVisibility(View.GONE);
					holder.tvdItemDay.setTextColor(getResources().getColor(R.color.background_grayer));
				}else {
					holder.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
					holder.tvdItemYm.setVisibility(View.VISIBLE);
					holder.tvdItemDay.setTextColor(getResources().getColor(R.color.main_color));

					day = group_sdf_d.format(new Date(
							Timestamp));
					String ym=group_sdf_ym.format(new Date(Timestamp));
					holder.tvdItemYm.setText(ym);

				}

				holder.tvdItemDay.setText(day);
			}
			return convertView;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent)
		{
			OperChildItemHodler holder = null;
			if (convertView != null)
			{
				holder = (OperChildItemHodler) convertView.getTag();
			}
			else
			{
				holder = new OperChildItemHodler(parent);
				convertView = holder.view;
				convertView.setTag(holder);
			}
			
			// Sets the timeline lines: no top line on the very first row, no bottom line on the
			// last row of the last group, and neither when the only group holds a single record.
			if (1 == groupData.size()) {
                if (!childData.isEmpty() && childData.get(0).size() == 1 || !newHischildData.isEmpty() && newHischildData.get(0).size() == 1) {// 组个数为1+此组中的个数为1
                    holder.iconTop.setVisibility(View.INVISIBLE);
                    holder.iconBottom.setVisibility(View.INVISIBLE);
                } else if (groupPosition == 0 && childPosition == 0) {//当前第一个及其分组
                    holder.iconTop.setVisibility(View.INVISIBLE);
                    holder.iconBottom.setVisibility(View.VISIBLE);
                } else if (groupPosition == groupData.size() - 1) {// 当前分组为最后一个且为当前组的最后一个
                    if ((!newHischildData.isEmpty() && childPosition == newHischildData.get(groupPosition).size() - 1)
                            || (!childData.isEmpty() && childPosition == childData.get(groupPosition).size() - 1)) {
                        holder.iconTop.setVisibility(View.VISIBLE);
                        holder.iconBottom.setVisibility(View.INVISIBLE);
                    } else {
                        holder.iconTop.setVisibility(View.VISIBLE);
                        holder.iconBottom.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.iconTop.setVisibility(View.VISIBLE);
                    holder.iconBottom.setVisibility(View.VISIBLE);
                }
			} else{
		        // With several groups, the first child of group 0 has no line above it.
		        if (groupPosition == 0&&childPosition == 0)
                {
					holder.iconTop.setVisibility(View.INVISIBLE);
					holder.iconBottom.setVisibility(View.VISIBLE);
                } else if (groupPosition == groupData.size() - 1) {// 当前分组为最后一个且为当前组的最后一个
                    if ((!newHischildData.isEmpty() && childPosition == newHischildData.get(groupPosition).size() - 1)
                            || (!childData.isEmpty() && childPosition == childData.get(groupPosition).size() - 1)) {
                        holder.iconTop.setVisibility(View.VISIBLE);
                        holder.iconBottom.setVisibility(View.INVISIBLE);
                    } else {
                        holder.iconTop.setVisibility(View.VISIBLE);
                        holder.iconBottom.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.iconTop.setVisibility(View.VISIBLE);
                    holder.iconBottom.setVisibility(View.VISIBLE);
                }

			}
			// On the new path, a negative timestamp hides the time text and disables the row
			// background.
			if (isSupportNewHistory) {
                RfCommHistoryItem item = newHischildData.get(groupPosition).get(childPosition);
                HistoryUiData uiData = getItemUiData(item);
                int time_stamp = item.timestamp;
                holder.tvItemTitle.setText(uiData.title);
                holder.tvItemDes.setText(uiData.desc);
                holder.rlbg.setBackgroundDrawable(uiData.draw);
                if (time_stamp < 0) {
                    holder.tvItemTime.setVisibility(View.GONE);
					holder.rlbg.setEnabled(false);
                } else {
                    holder.tvItemTime.setVisibility(View.VISIBLE);
                    holder.tvItemTime.setText(getItemTime(time_stamp));
	                holder.rlbg.setEnabled(true);
				}
            } else {
                // On the old path, the time is always shown, whatever its sign.
                CommHistoryUtils.CommHistory item = childData.get(groupPosition).get(childPosition);
                HistoryUiData uiData = getItemUiData(item);
                int time_stamp = item.time_stamp;
                holder.rlbg.setBackgroundDrawable(uiData.draw);
                holder.tvItemTitle.setText(uiData.title);
                holder.tvItemDes.setText(uiData.desc);
                holder.tvItemTime.setText(getItemTime(time_stamp));
            }
			return convertView;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			// No child row can be selected, so taps on records do nothing.
			return false;
		}
	}
	
	
	
	
	/**
	 * Caches the views of one inflated group row so recycled rows skip repeated lookups.
	 */
	private class OperGroupItemHodler
	{
		private View view;
		private LinearLayout llBackgroud;
		private View liview;
		private TextView tvdItemDay;//记录时间(天)
		private TextView tvdItemYm;//记录时间（年-月）

		public OperGroupItemHodler(ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// Inflated with attachToRoot false, so the list can attach the view itself.
			view = inflater.inflate(R.layout.liststyle_gatelock_record_item_group, parent, false);
			llBackgroud=(LinearLayout)subFindViewById(R.id.ll_history_item_bg, view);
			liview = (View) subFindViewById(R.id.hr_ditem_li, view);
			tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
			tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
		}
	}
	
	/**
	 * Caches the views of one record row: the timeline lines, the background and the three text
	 * fields.
	 */
	private class OperChildItemHodler
	{
		private View view;
		private View iconTop;
		private View iconBottom;
		private View rlbg;
		private TextView tvItemTitle;
		private TextView tvItemDes;
		private TextView tvItemTime;
		
		public OperChildItemHodler(ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(R.layout.liststyle_gatelock_record_item_child, parent, false);
			iconTop = subFindViewById(R.id.hr_item_topline, view);
			iconBottom = subFindViewById(R.id.hr_item_bottomline, view);
			rlbg = subFindViewById(R.id.hr_title_rl, view);
			tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
			tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
			tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
		}
	}

	/**
	 * 根据新历史记录获取列表每项所需数据（新接口）
	 */
	protected HistoryUiData getItemUiData(RfCommHistoryItem historyItem) {
		// Mapping for the new interface. Type 0 is alarm or safe, type 1 is pause or pause
		// cancelled, type 3 is low or normal battery, chosen by value 1 or 0.
		HistoryUiData uiData = new HistoryUiData();
		switch (historyItem.type) {
			case 0://警报
				if (historyItem.value == 0) {
					uiData.draw = pinkDrawable;
					uiData.title = getString(R.string.guard_title_safe);
					uiData.desc = getString(R.string.guard_desp_safe);
				} else if (historyItem.value == 1) {
					uiData.draw = redDrawable;
					uiData.title = getString(R.string.guard_title_alarm);
					uiData.desc = getString(R.string.guard_desp_alarm);
				}
				break;
			case 1://暂停
				if (historyItem.value == 1) {
					uiData.draw = violetDrawable;
					uiData.title = getString(R.string.guard_title_pause);
					uiData.desc = getString(R.string.guard_desp_pause);
				} else if (historyItem.value == 0) {
					uiData.draw = blueDrawable;
					uiData.title = getString(R.string.guard_title_pause_canel);
					uiData.desc = getString(R.string.guard_desp_pause_canel);
				}
				break;
			case 3://电量
				if (historyItem.value == 1) {
					uiData.draw = greenDrawable;
					uiData.title = getString(R.string.guard_title_low_power);
					uiData.desc = getString(R.string.guard_desp_low_power);
				} else if (historyItem.value == 0) {
					uiData.draw = yellowDrawable;
					uiData.title = getString(R.string.guard_title_normal_power);
					uiData.desc = getString(R.string.guard_desp_normal_power);
				}
				break;
			// Any type not listed is shown as an alarm. A listed type whose value is neither 0 nor
			// 1 leaves all fields null.
			default://其他类型按告警显示
				uiData.draw = redDrawable;
				uiData.title = getString(R.string.guard_title_alarm);
				uiData.desc = getString(R.string.guard_desp_alarm);
				break;
		}
		return uiData;
	}

	/**
	 * 根据所需数据获取列表每项所需数据（旧接口）
	 */
	protected HistoryUiData getItemUiData(CommHistoryUtils.CommHistory child){
		// Mapping for the old interface, with different type codes. Type 1 is battery and type 2
		// is pause here, the reverse of the new interface.
		HistoryUiData uiData = new HistoryUiData();
		// There is no default case, so an unlisted info_type returns null drawable, title and
		// description.
		switch (child.info_type){
			case 0://警报
				if (child.value == 0){
					uiData.draw = pinkDrawable;
					uiData.title = getString(R.string.guard_title_safe);
					uiData.desc = getString(R.string.guard_desp_safe);
				}else if (child.value == 1){
					uiData.draw = redDrawable;
					uiData.title = getString(R.string.guard_title_alarm);
					uiData.desc = getString(R.string.guard_desp_alarm);
				}
				break;
			case 1://电量
				if (child.value == 1){
					uiData.draw = greenDrawable;
					uiData.title = getString(R.string.guard_title_low_power);
					uiData.desc = getString(R.string.guard_desp_low_power);
				}else if (child.value == 0){
					uiData.draw = yellowDrawable;
					uiData.title = getString(R.string.guard_title_normal_power);
					uiData.desc = getString(R.string.guard_desp_normal_power);
				}
				break;
			case 2://暂停
				if (child.value == 1){
					uiData.draw = violetDrawable;
					uiData.title = getString(R.string.guard_title_pause);
					uiData.desc = getString(R.string.guard_desp_pause);
				}else if (child.value == 0){
					uiData.draw = blueDrawable;
					uiData.title = getString(R.string.guard_title_pause_canel);
					uiData.desc = getString(R.string.guard_desp_pause_canel);
				}
				break;
		}
		return uiData;
	}

	/**
	 * 获取列表每项中的时间
	 */
	protected String getItemTime(int timetamp){
		// Converts seconds to milliseconds as a Long, then formats the time of day as HH:mm:ss in
		// the default time zone.
		Long timestamp = Long.valueOf(timetamp) * 1000;
		Date date = new Date(timestamp);
		String tsStr = child_sdf.format(date);
		return tsStr;
	}
}
