/*
 * An Android screen that shows one smart lock's history on two pages: unlock records and alarm
 * records. On resume it starts a query through CommHistoryQueryHelper. It then rebuilds the user
 * and lock tables from the slave's private lock data, copies every history item from the helper,
 * splits the items into a door list and a warning list, and shows the matching fragment. Callback
 * events from the SDK repeat this pull and split when new results arrive. Only the door page can
 * be filtered, by date, category and name, and every filter change goes through doFilter to the
 * door adapter.
 */
package com.galmevo.rf.hutlon.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.rf.hutlon.view.CatagoryDialogPicker;
import com.galmevo.rf.hutlon.view.DateDialogPicker;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.galmevo.rf.hutlon.view.tools.HutlonHttpHistoryManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HutlonHistoryActivity extends BaseActivity implements TextWatcher {
	/**
	 * Values of mCurPageIndex. They pick which fragment refreshHistoryListView shows and whether
	 * the filter bar is visible.
	 */
	private final static int PAGE_DOOR_HISTORY = 0;
	private final static int PAGE_WARN_HISTORY = 1;
	private LinearLayout filterBar;
	private RelativeLayout opendoorRl;
	private RelativeLayout warmingRl;
	private RelativeLayout opendoorDateRl;
	private RelativeLayout opendoorCategoryRl;
	private TextView opendoorTv;
	private TextView warmingTv;
	TextView historyDateTv;
	TextView historyCategoryTv;
	private EditText findByName;

	private ImageView historyIcon1;
	private ImageView historyIcon2;

	int main_color;
	private int white;


	/**
	 * Comes from the intent extras and is 0 when the extra is absent. Every slave lookup in this
	 * activity goes through this handle.
	 */
	private int handle = 0;
	private Obj obj;

	/**
	 * Stays null if building it in onCreate threw. Every use checks for null first, so the screen
	 * then shows no history but stays open.
	 */
	private CommHistoryQueryHelper mHistoryQueryHelper = null;

	/**
	 * Raw items copied from the helper. combineAndDivideHistory clears and refills this list on
	 * every refresh.
	 */
	private List<RfCommHistoryItem> mAllHistories = new ArrayList<RfCommHistoryItem>();
	/**
	 * Filled by initUserManages. Entries whose pindex equals their index go here, and all other
	 * entries with a nonzero create_id go to mLockList.
	 */
	private List<HtlUserManageStat> mUserList = new ArrayList<HtlUserManageStat>();
	private List<HtlUserManageStat> mLockList = new ArrayList<HtlUserManageStat>();
	/**
	 * These same list objects are passed to the adapters when the adapters are created.
	 * divideNewHistory clears and refills them in place and never replaces them.
	 */
	private List<HutlonHistory> mDoorHisList = new ArrayList<HutlonHistory>();
	private List<HutlonHistory> mWarnHisList = new ArrayList<HutlonHistory>();

	/**
	 * The array position is the category code. Position 0 means all categories, and
	 * mCurFilterCatagory stores the selected position as a string.
	 */
	String[] categoryName = new String[6];

	private int mCurPageIndex = PAGE_DOOR_HISTORY;

	/**
	 * An empty string means no date filter. Otherwise the value has the yyyy-MM-dd form set in
	 * showChoseTime.
	 */
	String mCurFilterDate = "";
	private String mCurFilterName = "";
	/**
	 * The default "0" selects categoryName[0], the entry for all categories.
	 */
	String mCurFilterCatagory = "0";

	private HutlonHistoryAdapter mHistoryAdapter = null;
	private HutlonWarnAdapter mWarnAdapter = null;
	private HistoryFragment mDoorFragment = null;
	private HistoryFragment mWarnFragment = null;

	/**
	 * The date the date picker opens on. It is reset to the current time when the user clears the
	 * date.
	 */
	Calendar mFilterCalendar = null;

	private long mSn = 0;
	private boolean isShowTitle = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras must be read before initData, because initData looks up the slave by handle.
		getExtas();
		setContentView(R.layout.page_history);
		setTitleVisibility(isShowTitle);
		// Without a slave for the handle the screen cannot work. It closes and returns before obj
		// is dereferenced below.
		if (!initData()) {
			finish();
			return;
		}
		setBackButtonVisibility(false);
		setTitle(WuDev.getWuDevName((Slave) obj));
		mSn = obj.sn;
		// Any failure in this block leaves mHistoryQueryHelper null instead of closing the
		// activity.
		try {
			// When the HTTP history manager reports unfinished handling, it is asked to save the
			// current local history for this serial number before the query helper is built.
			if (!HutlonHttpHistoryManager.getInstance(this).isHandleFinish()) {
				HutlonHttpHistoryManager.getInstance(this)
						.saveCurLocHistory(mSn);
			}
			mHistoryQueryHelper = new CommHistoryQueryHelper(this, handle,
					isPhoneUser);
			// The helper is set to delete records older than three months and to skip its
			// timestamp check.
			mHistoryQueryHelper.setDelete3MonthEnable(true);
			mHistoryQueryHelper.setCheckTimeStamp(false);

			// 将最大返回记录数设置成最大值
			mHistoryQueryHelper.getLocHisHelper().setMaxCount(Integer.MAX_VALUE);
		} catch (Exception e) {
			e.printStackTrace();
			mHistoryQueryHelper = null;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		opendoorRl = (RelativeLayout) findViewById(R.id.history_opendoor_rl);
		warmingRl = (RelativeLayout) findViewById(R.id.history_warming_rl);
		historyIcon1 = (ImageView) findViewById(R.id.history_icon1);
		opendoorTv = (TextView) findViewById(R.id.history_opendoor);
		historyIcon2 = (ImageView) findViewById(R.id.history_icon2);
		warmingTv = (TextView) findViewById(R.id.history_warming);
		opendoorDateRl = (RelativeLayout) findViewById(R.id.history_opendoor_date);
		opendoorCategoryRl = (RelativeLayout) findViewById(R.id.history_opendoor_category);
		filterBar = (LinearLayout) findViewById(R.id.ll_filter_bar);
		historyDateTv = (TextView) findViewById(R.id.history_opendoor_date_tv);
		historyCategoryTv = (TextView) findViewById(R.id.history_opendoor_category_tv);
		findByName = (EditText) findViewById(R.id.history_opendoor_name_et);

		setSubViewOnClickListener(opendoorRl);
		setSubViewOnClickListener(warmingRl);
		setSubViewOnClickListener(opendoorDateRl);
		setSubViewOnClickListener(opendoorCategoryRl);
		// The activity is its own TextWatcher, and afterTextChanged drives the name filter.
		findByName.addTextChangedListener(this);
	}

	private void getExtas() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Missing extras leave handle at 0 and isShowTitle false, so the title stays hidden.
			handle = extras.getInt("handle", 0);
			isShowTitle = extras.getBoolean("isShowTitle");
		}
	}

	public boolean initData() {
		// historyIcon1 is dereferenced here, so initSubView must already have assigned the views.
		main_color = getResources().getColor(R.color.main_blue);
		white = getResources().getColor(R.color.white);
		// The door page starts out selected, which matches the initial mCurPageIndex.
		historyIcon1.setColorFilter(main_color);
		categoryName[0] = getResources().getString(R.string.all);
		categoryName[1] = getResources().getString(R.string.finger_unlock);
		categoryName[2] = getResources().getString(R.string.pwd_unlock);
		categoryName[3] = getResources().getString(R.string.card_unlock);
		categoryName[4] = getResources().getString(R.string.temp_pwd_unlock);
		categoryName[5] = getResources().getString(R.string.remote_unlock);
		mFilterCalendar = Calendar.getInstance();

		// The result decides whether onCreate continues or finishes.
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		return obj != null;
	}

	// 刷新ui 并组装历史数据
	private void refreshUI() {
		// The order matters. The user and lock tables must exist before divideNewHistory resolves
		// names, and the lists must be filled before the view is refreshed.
		initUserManages();
		combineAndDivideHistory();
		refreshHistoryListView();
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null) {
			checkStatus(0, handle, obj);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHistoryQueryHelper != null) {
			mHistoryQueryHelper.setLeaveHistoryPage(false); // 进入页面
			// A query is started every time the page becomes visible. Its results arrive later
			// through CallbackHandler.
			mHistoryQueryHelper.startQueryHistory();
		}
		refreshUI();
		// The soft keyboard is hidden so that the name field does not take focus on return.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findByName.getWindowToken(), 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mHistoryQueryHelper != null) {
			// The helper is told the page is no longer shown. onResume clears this flag again.
			mHistoryQueryHelper.setLeaveHistoryPage(true);
		}
	}

	private void refreshHistoryListView() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Each fragment is created the first time its page is shown, and after that its adapter is
		// only notified. The other fragment is hidden, not removed.
		if (mCurPageIndex == PAGE_DOOR_HISTORY) {
			if (mDoorFragment == null) {
				mHistoryAdapter = new HutlonHistoryAdapter(this, mSn,
						mDoorHisList);
				mDoorFragment = new HistoryFragment(mHistoryAdapter);
				ft.add(R.id.history_fragment, mDoorFragment);
			} else {
				mHistoryAdapter.notifyDataSetChanged();
			}
			if (mWarnFragment != null) {
				ft.hide(mWarnFragment);
			}
			ft.show(mDoorFragment);
			// The current filter is applied again so the door adapter works on the freshly rebuilt
			// list.
			doFilter();
		} else if (mCurPageIndex == PAGE_WARN_HISTORY) {
			if (mWarnFragment == null) {
				mWarnAdapter = new HutlonWarnAdapter(this, mWarnHisList);
				mWarnFragment = new HistoryFragment(mWarnAdapter);
				ft.add(R.id.history_fragment, mWarnFragment);
			} else {
				mWarnAdapter.notifyDataSetChanged();
			}
			if (mDoorFragment != null) {
				ft.hide(mDoorFragment);
			}
			ft.show(mWarnFragment);
		}

		// This commit is allowed even after the activity has saved its state, since the method
		// also runs from SDK callbacks.
		ft.commitAllowingStateLoss();
	}

	private void divideNewHistory() {
		mDoorHisList.clear();
		mWarnHisList.clear();
		HutlonHistory history;
		HtlUserManageStat user;
		HtlUserManageStat lock;
		boolean needSetDefault = false;
		short createId;
		// Each item goes to exactly one list, unless it is an unlock record that cannot be
		// resolved.
		for (RfCommHistoryItem item : mAllHistories) {
			// type == 5 是开门历史记录, 其他的是告警记录
			if (item.type == RfCommHistoryItem.TYPE_HTL_LOCK_ONOFF) {
				needSetDefault = false;
				// item.ex_value = lock_create_id & 0xFF
				// item.value = lock_create_id >> 8
				createId = (short) ((item.value << 8 & 0xFF00) | (item.ex_value & 0xFF));
				lock = getLockByCreateId(createId); // 拿出来当前门锁
				user = null;
				// Names are resolved in this order: the lock table by create_id, then the user
				// table by create_id. An item found in neither table with an id that HtlHelper
				// rejects is logged and dropped.
				if (lock == null) {
					user = getUserLockByCreateId(createId);
					if (user == null
							&& !HtlHelper.isCreateIdValid(createId
									)) {
						Log.Activity.e("lost item -->" + item.toString()
								+ ",create Id = " + createId);
						continue;
					}
				} else {
					needSetDefault = true;
				}

				// 如果user为null， 且前面有锁对应的用户索引，再从用户缓存表中找用户
				if (user == null && needSetDefault) {
					user = getUsersByPIndex(lock.pindex);
				}
				// 最后如果还没有，只有默认一个名称了。
				if (user == null) {
					user = new HtlUserManageStat();
					user.name = HtlHelper.getLockDesc(this, createId);
				}

				history = new HutlonHistory();
				history.date = item.timestamp;
				history.icon = user.pic_id;
				// A user that is found but has an empty name still falls back to the lock
				// description.
				history.name = TextUtils.isEmpty(user.name) ? HtlHelper
						.getLockDesc(this, createId) : user.name;
				// The category is the top four bits of the id, so 0x1234 gives category "1".
				history.category = String.valueOf(createId >> 12);
				mDoorHisList.add(history);
			} else {
				// Every non-unlock type is treated as a warning. Warnings carry only a date and a
				// description, with no name or icon.
				history = new HutlonHistory();
				history.date = item.timestamp;
				history.category = getNewHisCategoryDesc(item.type);
				mWarnHisList.add(history);
			}
		}
		Log.Activity.i("door history size = " + mDoorHisList.size()
				+ " ,warn history size = " + mWarnHisList.size());
	}

	// 根据新历史记录类型获取描述
	public String getNewHisCategoryDesc(byte id) {
		String ret = null;
		// Because default comes first, any type not listed below gets the generic error alarm
		// text.
		switch (id) {
		default:
			ret = getString(R.string.error_alarm);
			break;

		case RfCommHistoryItem.TYPE_FORCE_LOCK:
			ret = getString(R.string.pry_alarm);
			break;

		case RfCommHistoryItem.TYPE_LOW_POWER:
			ret = getString(R.string.low_electric_alarm);
			break;

		case RfCommHistoryItem.TYPE_DOOR_UNLOCK:
			ret = getString(R.string.not_lock_alarm);
			break;

		case RfCommHistoryItem.TYPE_PWD_ERROR:
			ret = getString(R.string.error_pwd_alarm);
			break;

		case RfCommHistoryItem.TYPE_HIJACK:
			ret = getString(R.string.rob_alarm);
			break;

		case RfCommHistoryItem.TYPE_MECHANICAL:
			ret = getString(R.string.mechanical_lock_alarm);
			break;

		case RfCommHistoryItem.TYPE_FINGER_ERROR:
			ret = getString(R.string.error_finger_alarm);
			break;

		case RfCommHistoryItem.TYPE_CARD_ERROR:
			ret = getString(R.string.error_card_alarm);
			break;
		}
		return ret;
	}

	// 根据 lock User pindex 在 lock User mem 中寻找对应user
	private HtlUserManageStat getUsersByPIndex(short index) {
		// A linear scan that returns the first match, or null when the table is empty or has no
		// match.
		if (mUserList == null || mUserList.isEmpty()) {
			return null;
		}
		// 在内存地址表中寻找符合要求的
		for (HtlUserManageStat item : mUserList) {
			if (item.index == index) {
				return item;
			}
		}
		return null;
	}

	// 根据 create_id 在 lock mem 中寻找对应user
	private HtlUserManageStat getLockByCreateId(short cid) {
		if (mLockList == null || mLockList.isEmpty()) {
			return null;
		}
		// 在内存地址表中寻找符合要求的
		for (HtlUserManageStat item : mLockList) {
			if (item.create_id == cid) {
				return item;
			}
		}
		return null;
	}

	// 根据 lock User create_id 在 lock User mem 中寻找对应user
	private HtlUserManageStat getUserLockByCreateId(short cid) {
		if (mUserList == null || mUserList.isEmpty()) {
			return null;
		}
		// 在内存地址表中寻找符合要求的
		for (HtlUserManageStat item : mUserList) {
			if (item.create_id == cid) {
				return item;
			}
		}
		return null;
	}

	// 找出所有的user
	private boolean initUserManages() {
		boolean ret = false;
		HtlUserManageStat[] tmpUserLocks = null;
		// The slave is fetched again, and mSn is updated with it.
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null && obj instanceof Slave) {
			Slave dev = (Slave) obj;
			mSn = obj.sn;
			if (dev != null && dev.rfdev != null && dev.rfdev.dev_priv_data != null) {
				// HtlLockInfo is only read when dev_type is 13. Any other type leaves both tables
				// empty.
				if (dev.rfdev.dev_type == 13) {
					HtlLockInfo lockInfo = (HtlLockInfo) dev.rfdev.dev_priv_data;
					tmpUserLocks = lockInfo.user_manage;
				}
			}
		}
		// The tables are cleared unconditionally, so a device with no user data ends up with empty
		// tables, not stale ones.
		mUserList.clear();
		mLockList.clear();
		if (tmpUserLocks == null || tmpUserLocks.length == 0) { // 缓存中没有
		} else { // 缓存中有
			for (int i = 0; i < tmpUserLocks.length; i++) {
				// Entries with create_id 0 are skipped.
				if (tmpUserLocks[i].create_id != 0) {
					if (tmpUserLocks[i].pindex == tmpUserLocks[i].index) {
						mUserList.add(tmpUserLocks[i]);
					} else {
						mLockList.add(tmpUserLocks[i]);
					}
				}
			}
			Log.Activity.i("user memory size = " + mUserList.size());
			Log.Activity.i("lock memory size = " + mLockList.size());
			// Returns true only when the device supplied a non-empty array. The callers here
			// ignore the result.
			ret = true;
		}

		return ret;
	}

	// 组装历史数据
	private void combineAndDivideHistory() {
		// The lists are rebuilt completely from the helper on each call; nothing is merged.
		mAllHistories.clear();
		if (mHistoryQueryHelper != null) {
			mAllHistories.addAll(mHistoryQueryHelper.getAllHistories());
		}
		divideNewHistory();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mHistoryQueryHelper != null) {
			// The remaining count is cleared and all histories are saved each time the screen
			// stops.
			mHistoryQueryHelper.clearRemainCount();
			mHistoryQueryHelper.saveAllHistories();
			obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			if (obj != null && obj.dev_info != null) {
				// The lookup result is only logged.
				String connectAddress = CLib.clLookupSlaveStatInfo(obj.dev_info.handle).dev_domain;
				Log.Activity.i("dev connect addr : " + connectAddress);
			}
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void setShowColor(boolean isOpenDoor) {
		// The selected tab gets the main color and the other tab is drawn white.
		if (isOpenDoor) {
			historyIcon2.clearColorFilter();
			historyIcon1.setColorFilter(main_color);
			warmingTv.setTextColor(white);
			opendoorTv.setTextColor(main_color);
		} else {
			historyIcon1.clearColorFilter();
			historyIcon2.setColorFilter(main_color);
			warmingTv.setTextColor(main_color);
			opendoorTv.setTextColor(white);
		}
	}

	private void changeHisDisplay() {
		switch (mCurPageIndex) {
		case PAGE_DOOR_HISTORY:
			setShowColor(true);
			// The filter bar is shown only on the door page, because doFilter only filters the
			// door adapter.
			filterBar.setVisibility(View.VISIBLE);
			break;
		case PAGE_WARN_HISTORY:
			setShowColor(false);
			filterBar.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		refreshHistoryListView();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		switch (id) {
		case R.id.history_opendoor_rl:
			mCurPageIndex = PAGE_DOOR_HISTORY;
			changeHisDisplay();
			break;
		case R.id.history_warming_rl:
			mCurPageIndex = PAGE_WARN_HISTORY;
			changeHisDisplay();
			break;
		case R.id.history_opendoor_date:
			showChoseTime();
			break;
		case R.id.history_opendoor_category:
			showCatagoryDialog();
			break;
		}
	}

	/**
	 * The dialog opens on mFilterCalendar, at day precision.
	 */
	private void showChoseTime() {
		DateDialogPicker picker = new DateDialogPicker(this);
		picker.setCalendar(mFilterCalendar, Calendar.DAY_OF_MONTH,
				new DateDialogPicker.OnDateSelectListener() {
					@Override
					public void onSelect(final Calendar c) {
						// A null selection clears the date filter, resets the calendar to now and
						// shows the text for all.
						if (c == null) {
							mFilterCalendar.setTimeInMillis(System.currentTimeMillis());
							mCurFilterDate = "";
							historyDateTv.setText(getString(R.string.all));
						}
						else {
							mFilterCalendar.setTime(c.getTime());
							final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
							mCurFilterDate = sdf.format(c.getTime());
							historyDateTv.setText(mCurFilterDate);
						}
						historyDateTv.setTextColor(main_color);
						doFilter();
					}
				});
		picker.show();
	}

	final void doFilter() {
		StringBuffer filter = new StringBuffer();
		// The filter string has the form date#category#name. For example, no date, category 2 and
		// name "abc" give "#2#abc".
		filter.append(mCurFilterDate).append("#");
		filter.append(mCurFilterCatagory).append("#");
		filter.append(mCurFilterName);
		if (filter.length() == 2) {
			filter.setLength(0);
		}
		Log.Activity.i("filter string = " + filter.toString());
		if (mHistoryAdapter != null) {
			// The adapter's data is set again before filtering so the filter runs on the current
			// door list.
			mHistoryAdapter.setAllData(mDoorHisList);
			mHistoryAdapter.getFilter().filter(filter.toString());
		}
	}

	private void showCatagoryDialog() {
		CatagoryDialogPicker picker = new CatagoryDialogPicker(this);
		picker.setItems(categoryName);
		// The stored category string is turned back into an index into categoryName to preselect
		// the current choice.
		picker.setSelection(categoryName[Integer.valueOf(mCurFilterCatagory)]);
		picker.setCatagoryListener(new CatagoryDialogPicker.OnCatagorySelectListener() {
			@Override
			public void onSelect(final String category) {
				historyCategoryTv.setText(category);
				historyCategoryTv.setTextColor(main_color);
				int i = 0;
				// The chosen text is mapped back to its position. For example, the password-unlock
				// text gives "2".
				while (i < categoryName.length && !category.equals(categoryName[i])) {
					++i;
				}
				mCurFilterCatagory = String.valueOf(i);
				doFilter();
			}
		});
		picker.show();
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.d(String.format(
				"Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
				event, obj_handle, err_no));
		// Events 1, 2, 3 and 11 refresh the slave and pass it to checkStatus. Event 1285 restarts
		// the query, and 1286 pulls the results and redraws.
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 11:
			this.obj = MyUtils.getSlaveBySlaveHandle(this.handle, isPhoneUser);
			if (this.obj != null) {
				checkStatus(event, obj_handle, obj);
			}
			break;
		case 4:
			// Only the tables are rebuilt here, so names shown in the history change on the next
			// split of the data.
			initUserManages();
			break;
		case 1285:
			if (mHistoryQueryHelper != null) {
				mHistoryQueryHelper.startQueryHistory();
			}
			break;
		case 1286:
			if (mHistoryQueryHelper != null) {
				// This call comes before combineAndDivideHistory, which copies getAllHistories()
				// into mAllHistories.
				mHistoryQueryHelper.obtainHisFromSDK();
				combineAndDivideHistory();
				refreshHistoryListView();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The text is trimmed so surrounding spaces do not affect the match, and every edit runs
		// the filter again.
		mCurFilterName = s.toString().trim();
		doFilter();
	}
}
