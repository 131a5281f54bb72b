/*
 * Activity that shows a set-top-box remote panel in a vertical pager. Page 0 holds fixed keys
 * whose view tags are key codes. Each later page is a grid of the device's user-defined keys. A
 * floating overlay button opens a dialog of TV keys. Every fixed-key click goes through
 * baseViewOnClickListerCallBack, which masks TV_BIT off the tag. It lets checkStbFixKeyCode or
 * checkTvFixKeyCode divert to the match or learning page, and otherwise sends the key through
 * CLib.ClRcCtrlKey via sendCmd. The shared dev snapshot is reloaded by refreshData on each start
 * and on event 4. showFloatPoint reads tvDialog, so initTvDialog (called from initSubView) must
 * have run first.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RcFixedKeyInfo;
import com.ixnezo.clib.RcUserKeyInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.widget.FloatPoint;
import com.ixnezo.utils.widget.GWDialog;
import com.ixnezo.utils.widget.PreferebceManager;
import com.ixnezo.utils.widget.VerticalScrollLayout;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.LearnGridAdapter;
import com.ixnezo.view.StripDialog;

import java.util.ArrayList;

public class STBPanelActivity extends BaseActivity implements LearnGridAdapter.ClickGridListener {

	/**
	 * Tag for the TV dialog's background container and its close icon; a click on either dismisses
	 * the dialog.
	 */
	private static final int KEY_CONTAINER = 256; 
	private static final int ADD_KEY = 257;
	private static final int ARROW_DOWN = 1024;
	/**
	 * OR-ed into the tags of TV dialog keys so that one click handler can tell TV keys from
	 * set-top-box keys; for example, mute is tagged 37 | TV_BIT, and tag & ~TV_BIT gives back 37.
	 */
	private static final int TV_BIT = 0x10000000; 
	private static final float GRID_BUTTON_RATE = 0.6f;
	private static final float GRID_HEIGHT_RATE = 0.9f;
	Handler mHandler = new Handler();
	private GWDialog tvDialog;
	private View tvDialogView;
	private View fixKeyView;
	private View stb_exit;
	private View closeIv;
	private View keyContainer;
	private View stb_tv_mute;
	private View stb_tv_power;
	private View tv_av;
	private View stb_menu;
	private View stb_home;
	private View stb_power;
	private TextView ok;
	private View stb_left;
	private View stb_up;
	private View stb_right;
	private View stb_down;
	private View stb_previous_page;
	private View stb_next_page;
	private View stb_volume_plus;
	private View stb_volume_minus;
	private View stb_channel_plus;
	private View stb_channel_minus;
	private View stb_tv_volume_plus;
	private View stb_tv_volume_minus;
	private ImageView arrowDown;
	private VerticalScrollLayout scrollLayout;
	private LayoutInflater inflater;
	private WindowManager wm = null;
    private WindowManager.LayoutParams wmParams = null;
	private FloatPoint floatPoint;
	private boolean isAdded = false;
	/**
	 * Number of scrollLayout screens, counting the fixed-key screen 0. It starts at 2 and is
	 * recomputed by refreshView from the user key count.
	 */
	private int pageCount = 2; 
	DevInfo dev = null;
	int handle;
	
	private int gridColum = 3; //网格列数
	/**
	 * Set by calcGridRow from the adapter's layout of width by gridViewHeight.
	 */
	private int gridRow = 0; //网格行（每页）
	private int gridViewHeight = 0; //  (任务区域高度 - 标题高度)
	SoundUtls soundUtls;
	
	private PreferebceManager mPreferenceManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Built before the rest of setup because initFloatPoint reads the saved float window
	    // position from it.
	    mPreferenceManager = new PreferebceManager(getApplicationContext());
		super.onCreate(savedInstanceState);
		getActivitySize();
		// height comes from getActivitySize just above, so that call must come first; the grid
		// gets the area left below the title bar.
		gridViewHeight = this.height - getResources().getDimensionPixelSize(R.dimen.custom_title_size);
		// Needs gridViewHeight from the previous line, since the row count depends on the
		// available height.
		calcGridRow();
		soundUtls = new SoundUtls();
		soundUtls.initRCKeySoundPool(getBaseContext());
	    soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		Bundle extras = getIntent().getExtras();
		// Without extras the activity is finished; handle then keeps its default 0 while the
		// remaining setup runs.
		if (extras == null) {
			finish();
		}else {
			handle = extras.getInt("handle",0);
		}
		setContentView(R.layout.activity_stb_panel);
		setTitle(R.string.equipment_type_tvbox);
		setStatusErrFullScreenEnabled(true);
		addTitleButton(R.drawable.com_title_add, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickAddKey();
				
			}
		});
	}
	
	private boolean checkFloatWinEnable() {
        return MyUtils.isSupportFloatWindow(this);
    }
	
	private void showFloatAlertDialog() {
        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
        dialog.setTitle(getString(R.string.pop_kind_remind));
        dialog.setMsg(getString(R.string.float_window_disable));
        dialog.setPositiveButton(getString(R.string.common_ok), new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyUtils.openMiuiPermissionActivity(STBPanelActivity.this);
				dialog.dismiss();
			}
		});
        dialog.setNegativeButton(getString(R.string.common_cancle), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.show();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// The float-window permission tip is shown at most once, because the flag is set right
		// after the first showing.
		if (!checkFloatWinEnable() && !ConfigUtils.haveShowFloatTip()) {
			showFloatAlertDialog();
			ConfigUtils.setShowFloatTip();
        }
		// Cleared before refresh so that a plain restart, such as returning from the learning
		// page, never reopens learning for a key added earlier; only a refresh fired by a device
		// event after adding can.
		addKeyName = null;
		refresh();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with removeFloatPoint in onPause, so the overlay exists only while this screen is
		// in front.
		showFloatPoint();
		// Reopens the guard in enterKeyLearnPage once the user is back from the learning page.
		isEnterLearnPage = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		removeFloatPoint();
	}

	/**
	 * Keeps repeated taps from starting several learning activities before this screen resumes.
	 */
	private boolean isEnterLearnPage = false;
	/**
	 * Passes the handle, remote id, key id and fixed-key flag to KeyLearningActivity as extras.
	 */
	final void enterKeyLearnPage(byte rcId, byte key_id, boolean is_fix_key) {
		if (!isEnterLearnPage) {
			isEnterLearnPage = true;
			Intent intent = new Intent();
			intent.putExtra("handle", handle);
			intent.putExtra("rc_id", rcId);
			intent.putExtra("key_id", key_id);
			intent.putExtra("fix_key", is_fix_key);
			intent.setClass(this, KeyLearningActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Null-chain guard checked before every stb_info access; when it fails, most callers simply
	 * return.
	 */
	final boolean checkStbRcData() {
		return dev != null && dev.airPlug != null && dev.airPlug.priv_rc != null && dev.airPlug.priv_rc.stb_info != null;
	}
	
	final boolean checkTvRcData() {
		return dev != null && dev.airPlug != null && dev.airPlug.priv_rc != null && dev.airPlug.priv_rc.tv_info != null;
	}
	
	/**
	 * A key that already has a learned code is sent with a click sound; a key without one opens
	 * the learning page instead.
	 */
	private void onClickNormalKey(RcUserKeyInfo uk) {
		if (checkStbRcData() == false) {
			return;
		}
		
		byte rcId = dev.airPlug.priv_rc.stb_info.d_id;
		if (uk.has_code) {
			soundUtls.playSound(1);
			CLib.ClRcCtrlKey(handle, rcId, uk.key_id);
		}else {
			enterKeyLearnPage(rcId, uk.key_id, false);
		}
	}
	
	/**
	 * Refuses to add past 45 user keys and shows the limit in a toast.
	 */
	final void onClickAddKey() {
		if (checkStbRcData() == false) return;
		if(dev.airPlug.priv_rc.stb_info.user_def_key_num >= 45){
        	AlertToast.showAlert(STBPanelActivity.this, String.format(getString(R.string.stb_user_key_exceed), 45));
        	return;
        }
		// -1 selects add mode in showKeyNameDialog.
		showKeyNameDialog(dev.airPlug.priv_rc.stb_info.d_id, (byte)-1);
	}
	
	String addKeyName;
	
	/**
	 * keyId -1 means a new key. Any other id prefills the field with that key's current name when
	 * the key can be found.
	 */
	final void showKeyNameDialog(int rcId, final byte keyId) {
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        dialog.setEditStyle();
        if (keyId == -1) {
        	dialog.setTitle(getString(R.string.stb_add_key));
		}else {
			dialog.setTitle(getString(R.string.stb_mod_key));
			if (dev != null && dev.airPlug != null) {
				RcUserKeyInfo userKey = dev.airPlug.findUserKey(rcId, keyId);
				if (userKey != null) {
					dialog.setEditText(userKey.name);
				}
			}
		}
        dialog.setEditHintText(getString(R.string.stb_key_name_hint));
        dialog.setEditMaxLength(15);
        dialog.setPositiveButton(getString(R.string.common_ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkStbRcData() == false) {
					AlertToast.showAlert(STBPanelActivity.this, getString(R.string.rs_err_err));
					return;
				}
				String name = dialog.getTypeString();
				// Names are trimmed, so a name of only spaces counts as empty and is rejected.
				name = name.trim();
				if (name == null || name.length() == 0) {
					AlertToast.showAlert(STBPanelActivity.this, getString(R.string.stb_input_key_name));
					return;
				}
				// An add passes key id 0 to ClRcModKey. It keeps the name in addKeyName so that
				// refresh can later find the new key by name and open learning for it.
				if (keyId == -1) {
					addKeyName = name;
					// A return value of -5 is shown as a name-too-long error; the dialog still
					// closes.
					if (CLib.ClRcModKey(handle, dev.airPlug.priv_rc.stb_info.d_id, (byte) 0, name) == -5){
						AlertToast.showAlert(STBPanelActivity.this, getString(R.string.common_name_too_long));
					}
				}else {
					if (CLib.ClRcModKey(handle, dev.airPlug.priv_rc.stb_info.d_id, keyId, name) == -5){
						AlertToast.showAlert(STBPanelActivity.this, getString(R.string.common_name_too_long));
					}
				}
				dialog.dismiss();
			}
		});
        dialog.setNegativeButton(getString(R.string.common_cancle), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.show();
	}
	
	@Override
	public void onClickGrid(byte keyId) {
		if (checkStbRcData() == false) {
			return;
		}
		if (keyId == -1) {
			onClickAddKey();
		}else {
			RcUserKeyInfo uk = dev.airPlug.findUserKey(dev.airPlug.priv_rc.stb_info.d_id, keyId);
			if (uk != null) {
				onClickNormalKey(uk);
			}
		}
	}

	@Override
	public void onLongClickGrid(final byte keyId) {
		StripDialog learnAgainDialog = new StripDialog(this);
		learnAgainDialog.setItems(new String[] {getString(R.string.stb_mod_key), getString(R.string.stb_learn_again), getString(R.string.delete_custom_key)}, new int[] {getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.red)});
		learnAgainDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String item, int buttonIndex) {
				dialog.dismiss();
				if (checkStbRcData()) {
					if (item.equals(getString(R.string.stb_mod_key))) {
						showKeyNameDialog(dev.airPlug.priv_rc.stb_info.d_id, keyId);
					}else if (item.equals(getString(R.string.delete_custom_key))) {
						CLib.ClRcDelKey(handle, dev.airPlug.priv_rc.stb_info.d_id, keyId);
					}else if (item.equals(getString(R.string.stb_learn_again))) {
						enterKeyLearnPage(dev.airPlug.priv_rc.stb_info.d_id, keyId, false);
					}
				}else {
					AlertToast.showAlert(STBPanelActivity.this, getString(R.string.rs_err_err));
				}
			}
		});
		learnAgainDialog.show();
	}
	
	/**
	 * Uses a throwaway adapter only to learn how many rows fit in width by gridViewHeight with
	 * gridColum columns.
	 */
	private void calcGridRow() {
		LearnGridAdapter adapter = new LearnGridAdapter();
		adapter.setViewSize(width, gridViewHeight); 
		adapter.setColum(gridColum);
		adapter.finishLayout(this);
		gridRow = adapter.getGridRow();
	}
	
	/**
	 * page is a grid page numbered from 1, which lines up with the scrollLayout screen index
	 * because screen 0 is the fixed-key page. For example, with 4 rows and 3 columns there are 12
	 * keys per page, so page 2 takes keys 12 to 23, capped at user_def_key_num.
	 */
	private LearnGridAdapter buildAdapter(int page) {
		int useKey = dev.airPlug.priv_rc.stb_info.user_def_key_num;
		int onePageKeys = gridRow * gridColum;
		int index = onePageKeys * (page - 1);
		
		LearnGridAdapter adapter = new LearnGridAdapter();
		adapter.setViewSize(this.width, gridViewHeight); 
		adapter.setColum(gridColum);
		adapter.finishLayout(this);
		
		ArrayList<RcUserKeyInfo> uks = new ArrayList<RcUserKeyInfo>();
		for (int i = index; i < useKey; i++) {
			if (i >= index + onePageKeys) {
				break;
			}
			uks.add(dev.airPlug.priv_rc.stb_info.uk[i]);
		}
		// Only the last grid page, pageCount - 1, gets the add button.
		boolean isAddButtonPage = (page == pageCount - 1);
		adapter.setKeyData(uks, isAddButtonPage);
		return adapter;
	}
	
	/**
	 * True only after an add, once a user key with the stored name shows up in the refreshed
	 * device data.
	 */
	private boolean checkAddResult() {
		return addKeyName != null && addKeyName.length() != 0 && checkStbRcData() && dev.airPlug.findUserKey(dev.airPlug.priv_rc.stb_info.d_id, addKeyName) != null;
	}
	
	/**
	 * Order matters: data first, then the pages are rebuilt from it, and only then the new-key
	 * check may snap to a page. For example, with 13 keys and 12 per page, destPage is (13 + 11) /
	 * 12 = 2, which is the second grid screen.
	 */
	private void refresh() {
		refreshData();
		refreshView();
		if (checkAddResult()) {
			int totalKeys = dev.airPlug.priv_rc.stb_info.user_def_key_num;
			int onePageKeys = gridRow * gridColum;
			int destPage = (totalKeys + onePageKeys - 1) / onePageKeys;
			scrollLayout.snapToScreen(destPage);
			// This takes the key_id of the user key named addKeyName as the newly added key, and
			// learning mode opens at once.
			enterKeyLearnPage(dev.airPlug.priv_rc.stb_info.d_id, dev.airPlug.findUserKey(dev.airPlug.priv_rc.stb_info.d_id, addKeyName).key_id, false);
		}
	}

	/**
	 * Rebuilds every grid page from the current stb_info. Screen 0, the fixed keys, is kept.
	 */
	private void refreshView() {
		if (checkStbRcData() == false) {
			return;
		}
		// The +1 reserves a cell for the add button.
		int totalKeys = dev.airPlug.priv_rc.stb_info.user_def_key_num + 1;
		int perPageCount = gridRow * gridColum;
		int curPage = 1;
		if (scrollLayout.getPageCount() > 1) {
			// Removes the grid screens built last time, using the old pageCount, before pageCount
			// is recomputed.
			scrollLayout.removeViews(1, pageCount - 1);
		}
		// Grid pages plus the fixed-key page. For example, 11 keys plus the add cell make 12,
		// giving 1 grid page and pageCount 2; 12 keys make 13, giving 2 grid pages and pageCount
		// 3.
		pageCount = ((totalKeys + perPageCount - 1) / perPageCount) + 1;
		scrollLayout.setPageCount(pageCount);
		// Builds grid pages 1 to pageCount - 1 and adds them in order, so child index equals page
		// number.
		while (true) {
			if (curPage >= pageCount) {
				break;
			}
			GridView gridView = new GridView(getApplicationContext());
			gridView.setNumColumns(gridColum);
			gridView.setSelector(R.color.transparent);
			LearnGridAdapter adapter = buildAdapter(curPage);
			adapter.setClickListener(this);
			gridView.setAdapter(adapter);
			scrollLayout.addView(gridView);
			curPage++;
		}
		refreshArrowDown();
	}
	
	int curPage = 0;
	/**
	 * The down arrow shows on every screen except the last.
	 */
	final void refreshArrowDown() {
		if (curPage < pageCount - 1) {
			arrowDown.setVisibility(View.VISIBLE);
		}else {
			arrowDown.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		initFloatPoint();
		initTvDialog();
		scrollLayout = (VerticalScrollLayout) findViewById(R.id.scrollView);
		// Keeps the field curPage in step with scrolling so that the arrow and the ARROW_DOWN
		// click use the visible page.
		scrollLayout.setPageListener(new VerticalScrollLayout.PageListener() {
			@Override
			public void page(int page) {
				curPage = page;
				refreshArrowDown();
			}	
		});
		inflater = LayoutInflater.from(getApplicationContext());
		// Added first, so the fixed keys are always screen 0.
		fixKeyView = inflater.inflate(R.layout.stb_fix_keys, null);
		scrollLayout.addView(fixKeyView);
		stb_exit = fixKeyView.findViewById(R.id.stb_exit);
		// The tags below are the key codes that baseViewOnClickListerCallBack switches on and
		// sends.
		stb_exit.setTag(28);
		stb_menu = fixKeyView.findViewById(R.id.stb_menu);
		stb_menu.setTag(23);
		stb_home = fixKeyView.findViewById(R.id.stb_home);
		stb_home.setTag(46);
		stb_power = fixKeyView.findViewById(R.id.stb_power);
		stb_power.setTag(12);
		ok = (TextView) fixKeyView.findViewById(R.id.ok);
		ok.setTag(21);
		stb_left = fixKeyView.findViewById(R.id.stb_left);
		stb_left.setTag(19);
		stb_up = fixKeyView.findViewById(R.id.stb_up);
		stb_up.setTag(17);
		stb_right = fixKeyView.findViewById(R.id.stb_right);
		stb_right.setTag(20);
		stb_down = fixKeyView.findViewById(R.id.stb_down);
		stb_down.setTag(18);
		stb_previous_page = fixKeyView.findViewById(R.id.stb_previous_page);
		stb_previous_page.setTag(29);
		stb_next_page = fixKeyView.findViewById(R.id.stb_next_page);
		stb_next_page.setTag(30);
		stb_volume_plus = fixKeyView.findViewById(R.id.stb_volume_plus);
		stb_volume_plus.setTag(15);
		stb_volume_minus = fixKeyView.findViewById(R.id.stb_volume_minus);
		stb_volume_minus.setTag(16);
		stb_channel_plus = fixKeyView.findViewById(R.id.stb_channel_plus);
		stb_channel_plus.setTag(13);
		stb_channel_minus = fixKeyView.findViewById(R.id.stb_channel_minus);
		stb_channel_minus.setTag(14);
		arrowDown = (ImageView) findViewById(R.id.pushIv);
		arrowDown.setTag(ARROW_DOWN);
		setOnClickListner(stb_exit, stb_menu, stb_home, stb_power, ok, stb_left, stb_up, stb_right, stb_down, stb_previous_page, stb_next_page, stb_volume_plus, stb_volume_minus, stb_channel_plus, stb_channel_minus, arrowDown);
		// The arrow gets a click listener only, so long-press learning covers just the real keys.
		setOnLongClickListner(stb_exit, stb_menu, stb_home, stb_power, ok, stb_left, stb_up, stb_right, stb_down, stb_previous_page, stb_next_page, stb_volume_plus, stb_volume_minus, stb_channel_plus, stb_channel_minus);
		
		// Tapping the error status closes the screen.
		setErrStausClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void baseViewOnLongClickListenCallBack(View v) {
		super.baseViewOnLongClickListenCallBack(v);
		final int tag = (Integer) v.getTag();
		StripDialog learnAgainDialog = new StripDialog(this);
		learnAgainDialog.setItems(new String[] {getString(R.string.stb_learn_again)}, new int[] {getResources().getColor(R.color.strip_text)});
		learnAgainDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String item, int buttonIndex) {
				dialog.dismiss();
				if (item.equals(getString(R.string.stb_learn_again))) {
					if ((tag & TV_BIT) > 0) {
						if (checkTvRcData() == false) {
							return;
						}
						enterKeyLearnPage(dev.airPlug.priv_rc.tv_info.d_id, (byte)(tag & ~TV_BIT), true);
					}else {
						if (checkStbRcData() == false) {
							return;
						}
						enterKeyLearnPage(dev.airPlug.priv_rc.stb_info.d_id, (byte)tag, true);
					}
				}
			}
		});
		learnAgainDialog.show();
	}
	
	/**
	 * Returns true when it has handled the click itself: an unmatched remote opens the match page
	 * with type 2, and a fixed key with no code opens learning. It returns false when the caller
	 * should send the key, which also happens when stb data is missing; sendCmd then finishes the
	 * activity.
	 */
	private boolean checkStbFixKeyCode(int code) {
		if (checkStbRcData() == false) {
			return false;
		}
		if (dev.airPlug.priv_rc.stb_info.is_matched == false) {
			UIHelper.showRcMatchPage(STBPanelActivity.this, (byte) 2, dev.airPlug.priv_rc.stb_info.d_id, handle);
			return true;
		}
		RcFixedKeyInfo fk = dev.airPlug.findFixKey(dev.airPlug.priv_rc.stb_info.d_id, (byte)code);
		if (fk != null && fk.has_code == false) {
			enterKeyLearnPage(dev.airPlug.priv_rc.stb_info.d_id, fk.key_id, true);
			return true;
		}
		return false;
	}
	
	/**
	 * TV counterpart of checkStbFixKeyCode; it opens the match page with type 1 and uses tv_info.
	 */
	private boolean checkTvFixKeyCode(int code) {
		if (checkTvRcData() == false) {
			return false;
		}
		if (dev.airPlug.priv_rc.tv_info.is_matched == false) {
			UIHelper.showRcMatchPage(STBPanelActivity.this, (byte) 1, dev.airPlug.priv_rc.tv_info.d_id, handle);
			return true;
		}
		RcFixedKeyInfo fk = dev.airPlug.findFixKey(dev.airPlug.priv_rc.tv_info.d_id, (byte)code);
		if (fk != null && fk.has_code == false) {
			enterKeyLearnPage(dev.airPlug.priv_rc.tv_info.d_id, fk.key_id, true);
			return true;
		}
		return false;
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int tag = (Integer) v.getTag();
		int code = tag & ~TV_BIT;
		switch (code) {
		case 31: // TV AV
		{
			if (checkTvFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 31, 1);
			break;
		}
		case 28: // exit
		{
			if (checkStbFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 28, 0);
			break;
		}
		case 14: // channel minus
		{
			if (checkStbFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 14, 0);
			break;
		}
		case 13: // channel plus
		{
			if (checkStbFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 13, 0);
			break;
		}
		case 16: // volume minus
		{
			if (checkStbFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 16, 0);
			break;
		}
		case 15: // volume plus
		{
			if (checkStbFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 15, 0);
			break;
		}
		case 19: // left
		{
			if (checkStbFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 19, 0);
			break;
		}
		case 20: // right
		{
			if (checkStbFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 20, 0);
			break;
		}
		case 17: // up
		{
			if (checkStbFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 17, 0);
			break;
		}
		case 18: // down
		{
			if (checkStbFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 18, 0);
			break;
		}
		case 29: // previous page
		{
			if (checkStbFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 29, 0);
			break;
		}
		case 30: // next page
		{
			if (checkStbFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 30, 0);
			break;
		}
		case 21: // ok
		{
			if (checkStbFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 21, 0);
			break;
		}
		case 46: // home
		{
			if (checkStbFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 46, 0);
			break;
		}
		case 23: // menu
		{
			if (checkStbFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 23, 0);
			break;
		}
		case 22:
		{
			if (checkStbFixKeyCode(code)) {
				return;
			}
			// without fixed keys fall back to the exit key
			RcFixedKeyInfo[] fkl = dev.airPlug.priv_rc.stb_info.fk;
			if (null == fkl || fkl.length <= 0) {
				sendCmd((byte) 28, 0);
			}else {
				for (int fk = 0; fk < fkl.length; fk++) {
					Log.Activity.d("FK"+fk +":" + fkl[fk]);
					if (fkl[fk].key_id == 28) {
						sendCmd((byte) 28, 0);
						return;
					}else if (fkl[fk].key_id == 22) {
						sendCmd((byte) 22, 0);
						continue;
					}else {
						continue;
					}
				}
			}
			break;
		}
		case 12: // power
		{
			if (checkStbFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 12, 0);
			break;
		}
		case 33: // TV volume plus
		{
			if (checkTvFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 33, 1);
			break;
		}
		case 34: // TV volume minus
		{
			if (checkTvFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 34, 1);
			break;
		}
		case 35:
		{
			if (checkTvFixKeyCode(code)) {
				return;
			}
			break;
		}
		case 36:
		{
			if (checkTvFixKeyCode(code)) {
				return;
			}
			break;
		}
		case 37: // TV mute
		{
			if (checkTvFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 37, 1);
			break;
		}
		case 0: // TV power
		{
			if (checkTvFixKeyCode(code)) {
				return;
			}
			sendCmd((byte) 0, 1);
			break;
		}
		case KEY_CONTAINER:
		{
			// Background or close icon of the TV dialog.
			dismissDialog();
			break;
		}
		case ARROW_DOWN:
		{
			// Moves one screen down and never past the last one.
			if (curPage < pageCount - 1) {
				scrollLayout.snapToScreen(curPage + 1);
			}
			break;
		}
		default:
			break;
		}
	}

	// rcType: 0 = set-top box, 1 = TV
	private void sendCmd(byte kId, int rcType) {
		// This needs the info of the remote the command is sent to, and it closes the screen if
		// that info is missing.
		if (dev == null || dev.airPlug == null || dev.airPlug.priv_rc == null || (rcType == 0 && dev.airPlug.priv_rc.stb_info == null) || (rcType == 1 && dev.airPlug.priv_rc.tv_info == null)) {
			// Leaves the screen, without sending, when the target remote's info is gone.
			finish();
			return;
		}
		switch (rcType) {
		case 0:
		{
			CLib.ClRcCtrlKey(handle, dev.airPlug.priv_rc.stb_info.d_id, kId);
			break;
		}
		case 1:
		{
			CLib.ClRcCtrlKey(handle, dev.airPlug.priv_rc.tv_info.d_id, kId);
			break;
		}
		default:
			break;
		}
		// The click sound plays only after a command has been sent to either remote.
		soundUtls.playSound(1);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void CallbackHandler(int evt, int para1, int para2) {
		Log.Activity.d("xxxddd stb event = " + evt);
		switch (evt) {
		case 4:
			refresh();
			checkStatus(evt, para1, dev);
			break;
		case 1298:
			AlertToast.showAlert(getApplicationContext(), getString(R.string.stb_control_fail));
		default:
			break;
		}
	}
	
	/**
	 * Builds the TV key dialog once. Its keys carry TV_BIT tags so that they share the fixed-key
	 * click and long-click handlers.
	 */
	private void initTvDialog() {
		tvDialog = new GWDialog(this, R.style.dialog);
		tvDialog.setCanceledOnTouchOutside(true);
		
		tvDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_stb_tv, null);
		keyContainer = tvDialogView.findViewById(R.id.keyContainer);
		keyContainer.setTag(KEY_CONTAINER);
		closeIv = (ImageView) tvDialogView.findViewById(R.id.closeIv);
		closeIv.setTag(KEY_CONTAINER);
		stb_tv_mute = tvDialogView.findViewById(R.id.stb_tv_mute);
		stb_tv_mute.setTag(37 | TV_BIT);
		stb_tv_power = tvDialogView.findViewById(R.id.stb_tv_power);
		stb_tv_power.setTag(0 | TV_BIT);
		tv_av = tvDialogView.findViewById(R.id.tv_av);
		tv_av.setTag(31 | TV_BIT);
		stb_tv_volume_plus = tvDialogView.findViewById(R.id.stb_tv_volume_plus);
		stb_tv_volume_plus.setTag(33 | TV_BIT);
		stb_tv_volume_minus = tvDialogView.findViewById(R.id.stb_tv_volume_minus);
		stb_tv_volume_minus.setTag(34 | TV_BIT);
		setOnClickListner(keyContainer, closeIv, stb_tv_mute, stb_tv_power, tv_av, stb_tv_volume_plus, stb_tv_volume_minus);
		setOnLongClickListner(stb_tv_mute, stb_tv_power, tv_av, stb_tv_volume_plus, stb_tv_volume_minus);
		
		tvDialog.setContentView(tvDialogView);
		// The show and dismiss listeners hide the floating button while the dialog is open and
		// bring it back afterwards.
		tvDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				removeFloatPoint();
			}
		});
		tvDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showFloatPoint();
			}
		});
	}
	
	/**
	 * Builds the dialog on demand. It is placed at the floating button's screen position as a
	 * square three quarters of the screen width across.
	 */
	final void showTvDialog() {
		if (tvDialog == null) {
			initTvDialog();
		}
		if (!tvDialog.isShowing()) {
			int[] location = getLocation(floatPoint);
			floatPoint.getLocationOnScreen(location);
			tvDialog.showDialog(location[0], location[1], ScreenUtil.getScreenWidth()*3/4, ScreenUtil.getScreenWidth()*3/4);
		}
	}
	
	private void dismissDialog() {
		if (tvDialog != null && tvDialog.isShowing()) {
			tvDialog.dismiss();
		}
	}
	
	private OnClickListener floatPointClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The sound plays on every tap, even when nothing follows.
			soundUtls.playSound(1);
			// Nothing happens when the device has no TV remote data.
			if (dev == null || dev.airPlug == null || dev.airPlug.priv_rc == null || dev.airPlug.priv_rc.tv_info == null)  return;
	        // An unmatched TV remote opens the match page instead of the dialog.
	        if(!dev.airPlug.priv_rc.tv_info.is_matched){
	        	UIHelper.showRcMatchPage(STBPanelActivity.this, (byte) 1, dev.airPlug.priv_rc.tv_info.d_id, handle);
	        }else{
	        	showTvDialog();
	        }
		}
	};
	
	/**
	 * Returns x, y, width and height. The view is measured with UNSPECIFIED specs, so the size is
	 * its natural size, not its laid-out one.
	 */
	public int[] getLocation(View v) {
		int[] loc = new int[4];
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		loc[0] = location[0];
		loc[1] = location[1];
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);   
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
		v.measure(w, h);
		loc[2] = v.getMeasuredWidth();
		loc[3] = v.getMeasuredHeight();
		return loc;
	}
	
	/**
	 * Reloads dev for handle and updates the title from the remote name, or the default
	 * set-top-box title when there is no name. For a non-phone user, dev becomes the master device
	 * of the user found by handle; if no user is found, the first lookup stays.
	 */
	public void refreshData() {
		dev = MyUtils.getDevByHandle(handle,isPhoneUser);
		if (dev != null && dev.airPlug != null && dev.airPlug.priv_rc != null &&dev.airPlug.priv_rc.stb_info != null) {
			byte udcNum = dev.airPlug.priv_rc.stb_info.user_def_key_num;
		}
		if (!isPhoneUser) {
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
				if (dev == null || dev.airPlug == null || dev.airPlug.priv_rc == null || dev.airPlug.priv_rc.name == null || dev.airPlug.priv_rc.name.length() <= 0) {
					setTitle(R.string.equipment_type_tvbox);
				}else {
					setTitle(dev.airPlug.priv_rc.name);
				}
			}
		}else {
			// Phone users read the device straight from CLib.DevLookup, replacing the first
			// lookup.
			dev = CLib.DevLookup(handle);
			if (dev != null && dev.airPlug != null && dev.airPlug.priv_rc != null && dev.airPlug.priv_rc.name != null && dev.airPlug.priv_rc.name.length() > 0) {
				setTitle(dev.airPlug.priv_rc.name);
			}else {
				setTitle(R.string.equipment_type_tvbox);
			}
		}
	}
	
	private UserInfo user;

	/**
	 * Sets up the floating button as an overlay window. Its position is restored from preferences,
	 * and its size is one sixth of the screen width in both directions.
	 */
	private void initFloatPoint() {
        floatPoint = new FloatPoint(this);
        floatPoint.setBackgroundResource(R.drawable.stb_tv);
        floatPoint.setText(R.string.stb_tv);
        floatPoint.setTextColor(getResources().getColor(R.color.main_blue));
        floatPoint.setGravity(Gravity.CENTER);
        
        floatPoint.setOnClickListener(floatPointClick);
        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// The layout params object comes from the application and is changed in place here.
		wmParams = ((CLibApplication) getApplication()).getWindowParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;// 这里可以使用wmParams.type = 2002;
        wmParams.format = 1;
        // Not focusable and not touch-modal, so touches outside the button still reach this
        // activity.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = (int) mPreferenceManager.getFloatX();
        wmParams.y = (int) mPreferenceManager.getFloatY();
        wmParams.width = ScreenUtil.getScreenWidth() / 6;
        wmParams.height = ScreenUtil.getScreenWidth() / 6;
    }
	
	 /**
	  * isAdded ensures that removeView is called only on a view that is currently attached.
	  */
	 public void removeFloatPoint() {
		  if(isAdded) {
            wm.removeView(floatPoint);
            isAdded = false;
		  }
    }
    
    public void showFloatPoint() {
       // Skipped while the TV dialog is showing; the dialog's dismiss listener calls this again.
       if(!isAdded && !tvDialog.isShowing()) {
           wm.addView(floatPoint, CLibApplication.getInstance().getWindowParams());
           isAdded = true;
       }
   }
}
