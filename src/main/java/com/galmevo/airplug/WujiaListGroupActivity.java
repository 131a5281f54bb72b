/*
 * Shows the RF groups of every RF gateway (devices with sub type 30) as an expandable, swipeable
 * list, and turns row taps, buttons and swipe slots into dialogs and pages for editing, renaming,
 * deleting, password and power actions. On each resume, showAllDevGroups rebuilds the parallel
 * lists groupData (one header per gateway that has groups) and childData (that gateway's group
 * entries). The source is either the phone user's device list from CLib.UserLookup(handle) or the
 * users stored in UserManager. ExpandAdapter draws each row through a ChildViewHolder. The holder
 * stores only the group and child index, and re-reads childData whenever it needs the device.
 * CallbackHandler rebuilds the list on library events, but only while the activity is visible.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.RFGWGroupDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuKongRcPanelDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.rf.RFAddGroup;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class WujiaListGroupActivity extends BaseActivity{
    /**
     * Row sizing used by getItemHeight: the space below the header is split into
     * LIST_ITEM_SHOW_NUM rows, and a row taller than LIST_ITEM_DP dp is capped.
     */
    private static int LIST_ITEM_SHOW_NUM = 5;
    private static int LIST_ITEM_DP = 72;

    ExpandAdapter airplug_adapter;
    SwipeListView list_air_plug;
    /**
     * Filled only in local (non phone-user) mode by getAllDevGroup; its size is passed as the
     * "added_dev" extra when the add-device page opens.
     */
    ArrayList<UserInfo> sql_users = new ArrayList<UserInfo>();
    /**
     * groupData and childData are parallel: index i of groupData is the header of the child list
     * at index i of childData. Every reader (adapter, holders, getFirstScanindex) assumes both
     * have the same size, so they must always be cleared and appended together.
     */
    List<String> groupData = new ArrayList<String>();
    private List<List<UserInfo>> childData = new ArrayList<List<UserInfo>>();
    private List<Integer> addedItem = new ArrayList<Integer>();
    /**
     * While true, row taps, the right-button tap and CallbackHandler refreshes are all ignored.
     */
    boolean isJumpingToControlBoard = false;
    /**
     * True only between onResume and onPause, so library callbacks never rebuild the list while
     * the page is hidden.
     */
    private boolean isVisible = false;
    /**
     * Taken from the "handle" extra (0 when absent); used for the phone-user lookup and passed to
     * the group-edit and add-device pages.
     */
    private int handle;
    private View mListEmptyView;
    /**
     * Two players: soundUtls uses the air-plug sound pool and eplugSoundUtls the eplug pool;
     * setPowerback picks one by device class.
     */
    SoundUtls soundUtls = null;
    SoundUtls eplugSoundUtls = null;

    /**
     * Creates both players and applies the current sound and vibrate settings. It runs from
     * onCreate, so both exist before onStart dereferences them.
     */
    private void initSound() {
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),ConfigUtils.getViabrateEnable());

        eplugSoundUtls = new SoundUtls();
        eplugSoundUtls.initEplugSoundPool(this);
        eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),ConfigUtils.getViabrateEnable());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getViews dereferences list_air_plug, which only initSubView assigns, so initSubView must
        // already have run when getViews is reached. initSound comes last, and onStart needs the
        // players it creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_equipment_list);
        getExtraData();
        setTitleVisibility(false);
        setTitle(getString(R.string.v3_list_back_title));
        setBackBtnImg(R.drawable.list_more_menu_btn);
        getViews();
        initSound();
    }

    /**
     * Without extras, handle keeps its default of 0.
     */
    private void getExtraData(){
        Bundle extra = getIntent().getExtras();
        if(extra != null) {
            handle = extra.getInt("handle", 0);
        }
    }

    @Override
    protected void initSubView(){
        super.initSubView();
        mListEmptyView = findViewById(R.id.rl_label_empty_view);
        list_air_plug = (SwipeListView)findViewById(R.id.ExpandableListView_page_equipment_list);
        LayoutParams ListLayoutParams = (LayoutParams)list_air_plug.getLayoutParams();
        ListLayoutParams.height = LayoutParams.MATCH_PARENT;
        list_air_plug.setLayoutParams(ListLayoutParams);
        mListEmptyView.setOnClickListener(getBaseOnClickListener());
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v){
        super.baseViewOnClickListerCallBack(v);
        if(v.getId() == R.id.rl_label_empty_view){
            UIHelper.showEditGroupPage(this, handle);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Sound and vibrate settings are read again on every start, so a change made on another
        // page takes effect when the user returns.
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),ConfigUtils.getViabrateEnable());
        eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),ConfigUtils.getViabrateEnable());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on every resume. isVisible is set only afterwards, so callbacks that
        // arrive during the rebuild are still ignored.
        setMoreMenu(false, null, null);
        showAllDevGroups();
        isVisible = true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onBackPressed() {
    	gotoBackground();
    }

    /**
     * Rebuilds the data, expands every group, tells the list which flat position starts the scan
     * group, and refreshes the adapter. Groups are expanded on every call because getViews
     * consumes group clicks, so the user can never expand a group by hand.
     */
    private void showAllDevGroups(){
        getDataByDev();

        airplug_adapter.getGroupCount();
        if(airplug_adapter.getGroupCount()>0){
            //需要先把所有的group展开
            int groupCount = airplug_adapter.getGroupCount();
            for(int i =0;i<groupCount;++i){
                // expandGroup takes group positions, so this runs over groupCount, which comes
                // from groupData.
                list_air_plug.expandGroup(i);
            }
        }
        // getFirstScanindex counts header rows, matching the flat positions the SwipeListView
        // uses.
        list_air_plug.setUnScrollPos(getFirstScanindex());
        airplug_adapter.notifyDataSetChanged();
        // The list stands at the page's full height (initSubView), so without groups it gives
        // way to the empty view, whose tap creates a group.
        if(airplug_adapter.getGroupCount() > 0){
            mListEmptyView.setVisibility(View.GONE);
            list_air_plug.setVisibility(View.VISIBLE);
        }else{
            mListEmptyView.setVisibility(View.VISIBLE);
            list_air_plug.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the flat list position of the first child of the scan group by adding each earlier
     * group's children plus one header row. Example: group sizes [3, 2] with the scan group second
     * gives 1 + (3 + 1) = 5 (rows: header 0, children 1–3, header 4, children 5–6). Without
     * ConfigUtils.isWujia() it returns 1. If no header matches, the loop runs to the end, giving 1
     * + 4 + 3 = 8 for the same sizes.
     */
    private int getFirstScanindex() {
        int first_index = 1;
        if (ConfigUtils.isWujia()) {
            for (int i = 0; i < childData.size(); i++) {
                if (groupData.get(i).equals(getString(R.string.slave_lan_scan))) {
                    break;
                }
                first_index += childData.get(i).size() + 1;
            }
        }
        return first_index;
    }

    /**
     * All three lists are cleared before the rebuild, so every call starts from empty and repeated
     * calls never duplicate headers.
     */
    private void getDataByDev() {
        groupData.clear();
        childData.clear();
        addedItem.clear();
        getAllDevGroup();//获取RFGroup

    }

    /**
     * isPhoneUser (from BaseActivity) picks the source: the library's user for handle, or the
     * users saved by UserManager. Only the local path refreshes sql_users.
     */
    private void getAllDevGroup(){
        if(isPhoneUser) {
            getPhoneUserDevGroup();
        } else {
      	    sql_users = UserManager.sharedUserManager().getAllUserInfo();
            getLocalListDevGroup() ;
        }
    }

    /**
     * Takes each sub type 30 device of the looked-up user and asks RFDevGwInfo to build its group
     * entries. A gateway adds a header only if it yields at least one group, and only then is the
     * counter advanced. Example: gateways with 2, 0 and 1 groups give headers numbered 1 and 2. A
     * null user or an empty device array leaves both lists empty.
     */
    private void getPhoneUserDevGroup() {
        UserInfo user = CLib.UserLookup(handle);

        if (user != null && user.dev != null && user.dev.length > 0) {
            int gwCount = 1;
            for(int index = 0; index < user.dev.length; index++) {
                DevInfo devInfo = user.dev[index];
                if (devInfo != null && devInfo.sub_type == 30) {
                    List<UserInfo> rfGroupList = RFDevGwInfo.buildGroupUserInfo(devInfo);
                    if(rfGroupList.size() > 0) {
                        groupData.add(getString(R.string.rf_gateway) + gwCount);
                        childData.add(rfGroupList);
                        gwCount++;
                    }
                }
            }
        }
    }

    /**
     * Same grouping as the phone-user path, but over stored users' master devices. It also writes
     * the device sub type into the stored UserInfo's local_devtype, which getDev later uses as a
     * fallback.
     */
    private void getLocalListDevGroup(){
        int sql_size = sql_users.size();
        int gwCount = 1;
        for (int i=0; i<sql_size; i++) {
            UserInfo tempUser =sql_users.get(i);
            DevInfo devInfo = tempUser.getMasterDeviceInfo();
            if(null != devInfo && devInfo.sub_type == 30) {
                tempUser.local_devtype = devInfo.sub_type;
                List<UserInfo> rfGroupList = RFDevGwInfo.buildGroupUserInfo(devInfo);
                if(rfGroupList.size() > 0) {
                    groupData.add(getString(R.string.rf_gateway) + gwCount);
                    childData.add(rfGroupList);
                    gwCount++;
                }
            }
        }
    }


    /**
     * Delegates to UIHelper with this activity's handle.
     */
    public void addDevStripDialog(){
    	UIHelper.showAddDevDialog(this, handle);
    }


    /**
     * Offers two add options. The choice is matched by item text, not position, so the two strings
     * must stay distinct; the dialog is dismissed after either choice.
     */
    public void addDevCustomDialog(){
    	CustomSlidDialog mStripDialog = new CustomSlidDialog(this);
        int color = getResources().getColor(R.color.dialog_text_gray);
        mStripDialog.setDialogBackgound(getResources().getDrawable(android.R.color.white));
        mStripDialog.setItemTextColor(color);
        mStripDialog.setCancelable(true);
        mStripDialog.setStripTextSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)));
        mStripDialog.setLineColor(color);
        mStripDialog.setImageFilterColor(color);
        mStripDialog.setStripItems(
                new String[] { getString(R.string.add_new_air), getString(R.string.add_pluged_air)},
                new int[] {R.drawable.list_add_btn,R.drawable.list_add_btn},
                new CustomSlidDialog.CustomSlidDialogItemOnClickListener(){
                    public void onItemClick(CustomSlidDialog dialog,String text, int position)
                    {
                        if (text.equals(getString(R.string.add_new_air))) {
                            UIHelper.showSmartConfigPage(WujiaListGroupActivity.this, 0);
                        } else if (text.equals(getString(R.string.add_pluged_air))) {
                            Intent intent = new Intent(WujiaListGroupActivity.this, PhoneAddDeviceActivity.class);
                            Bundle extras = new Bundle();
                            extras.putBoolean("isAddAir", true);
                            // sql_users is refreshed only in local mode, so in phone-user mode
                            // this count is whatever the list last held (0 if it was never
                            // filled).
                            extras.putInt("added_dev", sql_users.size());
                            intent.putExtras(extras);
                            startActivity(intent);
                        }

                        dialog.dismiss();
                    }
                });
        mStripDialog.setStripItemStyle(0);
        mStripDialog.show();
    }


    /**
     * Same two add options as addDevCustomDialog, shown in a CustomDialog that can also be
     * cancelled by touching outside it.
     */
    public void AddAirPlug(){
    	final String[] stringItems = {getString(R.string.add_new_air),getString(R.string.add_pluged_air)};
    	final CustomDialog dialog = new CustomDialog(this);
    	dialog.setTitle(getString(R.string.please_choose));
    	dialog.setCancelable(true);
    	dialog.setOutsideCancelable(true);
    	dialog.setItems(stringItems, new CustomDialogInterface.OnClickListener () {
                @Override
                public void onClick(CustomDialogInterface cDialog,int which, CharSequence text ) {
                    if (text.equals(getString(R.string.add_new_air))) {
                        UIHelper.showSmartConfigPage(WujiaListGroupActivity.this, 0);
                    } else if (text.equals(getString(R.string.add_pluged_air))) {
                        Intent intent = new Intent(WujiaListGroupActivity.this, PhoneAddDeviceActivity.class);
                        Bundle extras = new Bundle();
                        extras.putBoolean("isAddAir", true);
                        extras.putInt("added_dev", sql_users.size());
                        intent.putExtras(extras);
                        startActivity(intent);

                    }
                    cDialog.dismiss();
                }
            });
    	dialog.show();
    }

    /**
     * Styles the list, installs the adapter and hooks swipe and group-click handling. The divider
     * height of 0 keeps the divider drawable from adding space between rows.
     */
    private void getViews(){
        list_air_plug.setBackgroundResource(R.drawable.air_plug_list_w_bg);
        list_air_plug.setDivider(getResources().getDrawable(R.drawable.com_line_bottom_bond));
        list_air_plug.setDividerHeight(0);

    	airplug_adapter = new ExpandAdapter(this);
    	list_air_plug.setAdapter(airplug_adapter);

    	list_air_plug.setOnSwipeListner(new SwipeListView.SwipeListner() {

            @Override
            public void onSwipeListner(View swipedView, int rePos, int swipeState) {
                // Only the first swipe triggers a refresh, because it sets isNotified; later
                // swipes skip it until isNotified is false again.
                if (!airplug_adapter.isNotified) {
                    airplug_adapter.isNotified = true;
                    airplug_adapter.notifyDataSetChanged();
                }
            }
    	});

    	list_air_plug.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the click, so groups cannot be collapsed and stay
                // expanded as showAllDevGroups left them.
                return true;
            }
    	});
    }


    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		// Only the first back event is handled here; repeats from a held key go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	gotoBackground();
        	isConsumed = true;
        } else {

        	isConsumed = super.onKeyDown(keyCode, event);
        }
        return isConsumed;
	}


    /**
     * Row height in px = (activity height − header space) / LIST_ITEM_SHOW_NUM, capped when it
     * exceeds LIST_ITEM_DP in dp. Example: height 1920 and header 300 give 1620 / 5 = 324 px; on a
     * 3× screen that is 108 dp > 72, so the value becomes ScreenUtil.sp2px(72), 216 px at a text
     * scale of 3. height comes from BaseActivity, which setLayout updates through getActivitySize
     * first.
     */
    public float getItemHeight(){
    		float tmpHeight = (float)(height - getListPostion())/LIST_ITEM_SHOW_NUM;
    		if(ScreenUtil.px2dp(WujiaListGroupActivity.this, tmpHeight) > LIST_ITEM_DP)
    			tmpHeight = ScreenUtil.sp2px(WujiaListGroupActivity.this, LIST_ITEM_DP);
    	return tmpHeight;
    }

    /**
     * Header space subtracted from the screen height: the sum of two dimension resources, in px.
     */
    public int getListPostion(){
    	return getResources().getDimensionPixelSize(R.dimen.control_width_env) + getResources().getDimensionPixelSize(R.dimen.custom_title_size);
    }


    /**
     * Opens the add-device page for a scanned device, passing its handle and the serial number
     * formatted by MyUtils.FormatSn.
     */
    final void addScanDev(DevInfo dev){
    	Intent intent = new Intent();
    	Bundle bundle = new Bundle();
    	bundle.putInt("handle",dev.handle);
    	bundle.putString("scansn", MyUtils.FormatSn(dev.sn));
    	intent.setClass(WujiaListGroupActivity.this, PhoneAddDeviceActivity.class);
    	intent.putExtras(bundle);
    	startActivity(intent);

    }


    /**
     * Builds the long-press menu from the device type and state. RF group entries (sub type 152,
     * ext type 2) get edit/delete by default, delete only while the group is logging in, or
     * edit/rename/delete otherwise. Devices that are offline or not logged in get delete only.
     * Cameras, remote-control panels and all other devices each get their own fixed list. Each
     * item's colour sits at the same index as its text.
     */
    final void onClickEditImg(final DevInfo dev){
    	StripDialog stripDialog = new StripDialog(this);
    	stripDialog.setStripTitle(MyUtils.formatSnShow(Long.valueOf(dev.sn)));
    	
    	if(dev.sub_type == 152 && dev.ext_type == 2) {
    	    String[] items = new String[2];
            int[] itemTextColors = new int[items.length];
   	    	items[0] =  getString(R.string.rf_group_edit);
    	    itemTextColors[0] = getResources().getColor(R.color.strip_text);
    	    items[1] =  getString(R.string.rf_group_del);
    	    itemTextColors[1] = getResources().getColor(R.color.red);
            // The lookup can return null; the default edit/delete pair built above is then kept.
            RFDevGroupInfo group = RFDevGwInfo.getRFGroupInfoByDev(dev, dev.group_id);
            if(group != null) {
                if(group.isLogining()) {
                    items = new String[1];
                    itemTextColors = new int[items.length];
                    items[0] =  getString(R.string.rf_group_del);
                    itemTextColors[0] = getResources().getColor(R.color.red);
                } else {
                    items = new String[3];
                    itemTextColors = new int[items.length];
                    items[0] =  getString(R.string.rf_group_edit);
                    itemTextColors[0] = getResources().getColor(R.color.strip_text);
                    items[1] =  getString(R.string.rf_group_rename);
                    itemTextColors[1] = getResources().getColor(R.color.strip_text);
                    items[2] =  getString(R.string.rf_group_del);
                    itemTextColors[2] = getResources().getColor(R.color.red);
                }
            }
            // For RF group entries the nickname replaces the serial-number title set above.
            stripDialog.setStripTitle(dev.nickname);
            stripDialog.setItems(items, itemTextColors);
        } else if(!dev.is_login || !dev.is_online) {
    	    String[] items = new String[1];
    	    int[] itemTextColors = new int[items.length];
    	    
    	    items[0] = getString(R.string.v3_list_long_del_dev);
    	    itemTextColors[0] = getResources().getColor(R.color.red);
            stripDialog.setItems(items, itemTextColors);
        } else {
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if(wuDev != null && wuDev instanceof CameraDev){
                String[] items = {getString(R.string.v3_list_long_rename2), getString(R.string.v3_list_long_changpwd),
                                  getString(R.string.dev_reroot), getString(R.string.watch_video), getString(R.string.v3_list_long_del_dev)};

                int[] itemTextColors = {
                        getResources().getColor(R.color.strip_text),
                        getResources().getColor(R.color.strip_text),
                        getResources().getColor(R.color.strip_text),
                        getResources().getColor(R.color.strip_text),
                        getResources().getColor(R.color.red)};
                stripDialog.setItems(items, itemTextColors);
            }else if(wuDev != null && wuDev instanceof WuKongRcPanelDev){
                String[] items = {getString(R.string.v3_list_long_rename2), getString(R.string.airplug_rc_match_stb),
                                  getString(R.string.airplug_rc_match_tv)};

                int[] itemTextColors = {
                    getResources().getColor(R.color.strip_text),
                    getResources().getColor(R.color.strip_text),
                    getResources().getColor(R.color.strip_text)};
                stripDialog.setItems(items, itemTextColors);
                stripDialog.setStripTitle(dev.nickname);
            }else {
                String[] items = {getString(R.string.v3_list_long_rename2), getString(R.string.v3_list_long_changpwd),
                                  getString(R.string.v3_list_long_del_dev)};

                int[] itemTextColors = {
                    getResources().getColor(R.color.strip_text),
                    getResources().getColor(R.color.strip_text),
                    getResources().getColor(R.color.red)};
                stripDialog.setItems(items, itemTextColors);
            }
        }

    	stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            public void onItemClick(StripDialog dialog, String mItemText, int pos) {
                dialog.dismiss();
                // This check runs before dispatch, so for an offline or logged-out device every
                // item, delete included, only shows dev.last_err.
                if(!dev.is_login || !dev.is_online) {
                    CLib.showLastError(getBaseContext(),dev.last_err);
                    return ;
                }

                // Items are dispatched by text, so the labels above and these checks must use the
                // same string resources. Group rename and device rename both go to modName.
                if (mItemText.equals(getString(R.string.rf_group_edit))) {
                    toGroupEditPage(dev);
                }else if(mItemText.equals(getString(R.string.rf_group_del))) {
                    delGroup(dev);
                }else if(mItemText.equals(getString(R.string.rf_group_rename)) || mItemText.equals(getString(R.string.v3_list_long_rename2))) {
                    modName(dev);
                }else if(mItemText.equals(getString(R.string.v3_list_long_changpwd))) {
                    changePwdActivity(dev);
    			}else if(mItemText.equals(getString(R.string.v3_list_long_del_dev))){
    				// The open swipe is closed before deleting, so the row's slide state does not
    				// survive the list rebuild.
    				list_air_plug.cancelSwipe();
    				DelDev(dev);
    			}else if(mItemText.equals(getString(R.string.dev_reroot))){
    				showRebootDialog(dev);
    			}else if(mItemText.equals(getString(R.string.watch_video))){
    				Intent intent = new Intent(WujiaListGroupActivity.this, VideoTFActivity.class);
                    intent.putExtra("handle", dev.handle);
                    WujiaListGroupActivity.this.startActivity(intent);
    				// The returned early exit changes nothing here, because this is already the
    				// last action run for this item.
    				return;
    			}else if (mItemText.equals(getString(R.string.airplug_rc_match_stb))) {
					// The byte passed to showRcMatchPage is 2 for the set-top box entry and 1 for
					// the TV entry, each with that device's d_id from priv_rc.
					UIHelper.showRcMatchPage(WujiaListGroupActivity.this, (byte) 2, dev.airPlug.priv_rc.stb_info.d_id, dev.handle);
				} else if (mItemText.equals(getString(R.string.airplug_rc_match_tv))) {
					UIHelper.showRcMatchPage(WujiaListGroupActivity.this, (byte) 1, dev.airPlug.priv_rc.tv_info.d_id, dev.handle);
				}
            }
        });
    	stripDialog.show();
    }

    /**
     * Opens the add/edit group page preloaded with this entry's handle and group id.
     */
    final void toGroupEditPage(final DevInfo dev) {
        RFAddGroup group =new RFAddGroup(dev.handle, dev.group_id);
        UIHelper.showAddGroupPage(this, group);
    }

    /**
     * Asks the library to delete the group; a non-zero return is shown through CLib.showRSErro.
     */
    final void delGroup(final DevInfo dev) {
        int ret = CLib.ClRFGroupDel(dev.handle, dev.group_id);
        if(ret != 0) {
            CLib.showRSErro(getBaseContext(), ret);
        }
    }

    /**
     * Builds an icon menu from the parallel arrays returned by getAplugItrem and getAplugItemIcon.
     * The dialog is shown only if both are non-null and of equal length, so those two helpers must
     * add entries in the same order. Only edit, delete and rename are dispatched; any other text
     * just dismisses the dialog.
     */
    final void onLongClickAPlug(final DevInfo dev){
    	CustomSlidDialog mStripDialog = new CustomSlidDialog(this);
    	mStripDialog.setTitle(MyUtils.formatSnShow(Long.valueOf(dev.sn)));
    	int color = getResources().getColor(R.color.dialog_text_grayer);
    	mStripDialog.setTitleTextColor(color);
    	mStripDialog.setLineColor(color);
    	mStripDialog.setCanceledOnTouchOutside(true);
    	mStripDialog.setImageFilterColor(color);
    	mStripDialog.setDialogBackgound(getResources().getDrawable(R.color.white));
    	mStripDialog.setItemTextColor(color);
    	mStripDialog.setCancelable(true);
    	if(getAplugItrem(dev) != null && getAplugItemIcon(dev) != null &&
                getAplugItrem(dev).length == getAplugItemIcon(dev).length)
    	{
    		mStripDialog.setIconItems(
    				getAplugItrem(dev),
    				getAplugItemIcon(dev),
                    new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {
                        public void onItemClick(CustomSlidDialog dialog, String text, int position) {
                            if (text.equals(getString(R.string.rf_group_edit))) {
                                toGroupEditPage(dev);
                            }else if(text.equals(getString(R.string.rf_group_del))) {
                                delGroup(dev);
                            }else if(text.equals(getString(R.string.rf_group_rename)) || text.equals(getString(R.string.v3_list_long_rename2))) {
                                modName(dev);
                            }
                            dialog.dismiss();
                        }
                    });
    		mStripDialog.show();
    	}
    }


    /**
     * Item texts for the icon menu, in the order rename, edit, delete. Every branch adds at least
     * one entry, so the list is never empty and the returned array is never null. For example, an
     * RF group with no group info returns [edit, delete], and any other device returns [delete].
     */
    private String[] getAplugItrem(DevInfo dev){
    	String[] strText = null;
    	List<String> strList = new ArrayList<String>();
        if(dev.sub_type == 152 && dev.ext_type == 2) {
            RFDevGroupInfo group = RFDevGwInfo.getRFGroupInfoByDev(dev, dev.group_id);
            if(group != null) {
                if(group.isLogining()) {
                    strList.add(getString(R.string.rf_group_del));
                } else {
                   strList.add(getString(R.string.rf_group_rename));
                   strList.add(getString(R.string.rf_group_edit));
                   strList.add(getString(R.string.rf_group_del));
                }
            } else {
                strList.add(getString(R.string.rf_group_edit));
                strList.add(getString(R.string.rf_group_del));
            }
        } else {
            strList.add(getString(R.string.rf_group_del));
        }
    	if(strList.size() != 0) {
    		strText = new String[strList.size()];
    		for(int i  = 0; i < strList.size(); i++) {
    			strText[i] = strList.get(i);
    		}
    	}
    	return strText;
    }


    /**
     * Icons parallel to getAplugItrem: each branch must add its drawables in the same order and
     * number as the matching text branch there, or onLongClickAPlug will not show the menu.
     */
    private int[] getAplugItemIcon(DevInfo dev) {
    	int[] imgItem = null;
    	List<Integer> imgList = new ArrayList<Integer>();
        if(dev.sub_type == 152 && dev.ext_type == 2) {
            RFDevGroupInfo group = RFDevGwInfo.getRFGroupInfoByDev(dev, dev.group_id);
            if(group != null) {
                if (group.isLogining()) {
                    imgList.add(R.drawable.air_plug_list_del_dev);
                } else {
                    imgList.add(R.drawable.air_plug_phone_set_name);
                    imgList.add(R.drawable.air_group_edit);
                    imgList.add(R.drawable.air_plug_list_del_dev);
                }
            } else {
                imgList.add(R.drawable.air_group_edit);
                imgList.add(R.drawable.air_plug_list_del_dev);
            }
        } else {
            imgList.add(R.drawable.air_plug_list_del_dev);
        }


    	if(imgList.size() != 0) {
    		imgItem  = new int[imgList.size()];
    		for(int i = 0; i < imgList.size(); i++)
    			imgItem [i] = imgList.get(i);
    	}

    	return imgItem;
    }


    /**
     * Reboots through the device handle, except for cameras that have slaves, where the slave at
     * idx_slave supplies the handle if that entry is non-null. The dialog title still uses the
     * device's serial number.
     */
    final void showRebootDialog(final DevInfo dev) {
		if(dev != null) {
			int handle = dev.handle;
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if(wuDev != null && wuDev instanceof CameraDev && dev.objs != null && dev.num_slave > 0){
                Slave slave = (Slave) dev.objs[dev.idx_slave];
                if(slave != null){
                    handle = slave.handle;
                }
            }

    		CustomSlidDialog.msgDevRebootDialog(this,
    				handle, MyUtils.formatSnShow(dev.sn)).show();
		}


	}

    /**
     * Edits the RF group name. The field is prefilled with the current nickname when one exists.
     * An empty entry shows a toast and keeps the dialog open. A non-empty entry is written into
     * the group info and sent with ClRFGroupSet, whose result is only logged. If no group info is
     * found, only an error is logged, and the dialog is still dismissed.
     */
    protected void modName(final DevInfo dev) {
        if(dev != null){
            int color = getResources().getColor(R.color.dialog_text_gray);
            final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
            if(dev.nickname != null && dev.nickname.length() > 0) {
                dialog.setEditText(dev.nickname);
            }
            dialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));
            dialog.addEditTextWatcher(new EditTextWatcher(15));
            dialog.setTitleTextColor(color);
            dialog.setButtonTextColor(color);
            dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
            dialog.setEditTextColor(color);
            dialog.initEditInputType();
            dialog.setCancelable(true);
            dialog.setTitle(getString(R.string.slave_input_name));
            dialog.setLineColor(color);
            dialog.setTitleSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)),2);
            dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
            dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newNickName = dialog.getTypeString();
                    if(newNickName != null && newNickName.length() > 0) {
                        RFDevGroupInfo group = RFDevGwInfo.getRFGroupInfoByDev(dev, dev.group_id);
                        if(group != null) {
                            group.name = newNickName;
                            int ret = CLib.ClRFGroupSet(dev.handle, group.buildRealGroupInfo(dev));
                            Log.Activity.d("ClRFGroupSet ret = " + ret);
                        } else {
                            Log.Activity.e("mode name can not find RFDevGroupInfo");
                        }
                        dialog.dismiss();
                    }  else {
                        AlertToast.showAlert(WujiaListGroupActivity.this, getString(R.string.input_group_name));
                    }
                }
            });
            dialog.setNegativeButton(getString(R.string.common_cancle),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    protected void changePwdActivity(DevInfo dev) {
        // Opens the password page only for online devices; a null or offline device gets the
        // offline toast.
        if (dev != null && dev.is_online) {
            Intent intent = new Intent(this,PhoneChangePwdActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("handle", dev.handle);
            bundle.putBoolean("dev_pwd", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
        }
    }


    /**
     * Stores a password for the device locally: addUser with the formatted serial number and sub
     * type, then saveAllUserInfo. The input length is capped by the library's max_user_passwd_len
     * when that limit is available. An empty entry shows a toast and keeps the dialog open. Row
     * taps call this for offline devices whose last_err is 3.
     */
    protected void changePwd(final DevInfo dev) {
    	int color = getResources().getColor(R.color.dialog_text_gray);
    	final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
    	if(ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null)
    		dialog.setEditMaxLength(ConfigUtils.getCLibInfo().limit.max_user_passwd_len);
		dialog.setTitleTextColor(color);
		dialog.setButtonTextColor(color);
		dialog.setEditTextColor(color);
		dialog.setEditHintText(getString(R.string.v3_list_input_pwd));
		dialog.initEditInputType();
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.v3_list_input_pwd_titile));
		dialog.setLineColor(color);
		dialog.setTitleSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)),2);
		dialog.setDialogBackgound(getResources().getDrawable(R.color.white));

		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 String psw = dialog.getTypeString();
				 if(psw != null && psw.length() > 0){
				     UserManager.sharedUserManager().addUser(MyUtils.FormatSn(dev.sn),psw , dev.sub_type);
				     UserManager.sharedUserManager().saveAllUserInfo(WujiaListGroupActivity.this);
				     dialog.dismiss();
				 }else{
					AlertToast.showAlert(WujiaListGroupActivity.this,getString(R.string.sys_settings_pwd_desp));
				 }
			}
		 });
		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			});
		dialog.show();
	}


    final void DelDev(final DevInfo dev){
    	// In phone-user mode the library deletes the device, and no rebuild happens here; a
    	// non-zero return only shows a failure toast. In local mode the stored user named dev.name
    	// is removed and saved, and the list is rebuilt at once.
    	if(isPhoneUser) {
            int ret = CLib.ClUserDelDev(dev.handle);
            if (ret != 0) {
                AlertToast.showAlert(WujiaListGroupActivity.this, getString(R.string.phone_delete_device_fail));
            }
    	} else {
            UserManager.sharedUserManager().deleteUserByName(dev.name, (byte) 0);
            UserManager.sharedUserManager().saveAllUserInfo(this);
            showAllDevGroups();
    	}
    }


    @Override
    public void CallbackHandler(int event, int devHandle, int msgCode) {
        super.CallbackHandler(event, devHandle, msgCode);
        if (!isJumpingToControlBoard && isVisible) {
            switch (event)
            {
                case 1:
        		case 2:
                case 3:
                case 4:
        		case 11:
        		case 901:
                    showAllDevGroups();
        			break;
        		case 1261:
                    Intent intent = new Intent(WujiaListGroupActivity.this, SmartSocketEditInfoActivity.class);
                    intent.putExtra("dev_handle", devHandle);
                    intent.putExtra("isFromControlerBar", true);
                    WujiaListGroupActivity.this.startActivity(intent);
                    AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
                    break;
                case 6:
                	AlertToast.showAlert(WujiaListGroupActivity.this, getString(R.string.v3_modify_pwd_failed));
                	break;
                case 8:
                    CLib.showModifyNameDetailError(msgCode);
                    break;
        	}
        }

    }

    /**
     * Reads groupData and childData directly, without a copy, so every change to those lists must
     * be followed by notifyDataSetChanged before the list draws again.
     */
    public class ExpandAdapter extends BaseExpandableListAdapter
    {
    	public boolean isNotified  = false;

        public ExpandAdapter(Context context)
        {
        }

        @Override
        public int getGroupCount()
        {
            return groupData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            // Throws if groupPosition is outside childData, which relies on groupData and
            // childData having the same size.
            return childData.get(groupPosition).size();
        }

        @Override
        public String getGroup(int groupPosition)
        {
            return groupData.get(groupPosition);
        }

        @Override
        public UserInfo getChild(int groupPosition, int childPosition)
        {
            return childData.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            // IDs are plain positions; hasStableIds returns false, so the list does not treat them
            // as identities across refreshes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            View bar_header = null;
            if (convertView != null) {
                Object btag = convertView.getTag();
                if (btag == null || !(btag instanceof GroupViewHolder)) {
                } else { //有可用布局
                    GroupViewHolder tag = (GroupViewHolder) convertView.getTag();
                    bar_header = convertView;
                }
            }

            if (bar_header == null) {
                GroupViewHolder tag = new GroupViewHolder();
                bar_header = getLayout(R.layout.list_empty);
                bar_header.setTag(tag);
            }
            return bar_header;
        }


        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildViewHolder holder;
            if(convertView == null) {
                // 初始化ViewHolder
                holder = new ChildViewHolder();
                convertView = getLayout(R.layout.dev_list_item);
                holder.initHolderView(convertView);
                convertView.setTag(holder); // 绑定ViewHolder对象
            } else {
                // 取出ViewHolder对象
                holder = (ChildViewHolder) convertView.getTag();
            }

            AppStyleManager.setListItemClickSelectorStyle(WujiaListGroupActivity.this, holder.bar);
            holder.setData(groupPosition, childPosition);

            UserInfo userChild = childData.get(groupPosition).get(childPosition);
            final DevInfo dev = holder.getDev();
            // The scan group is recognised only by its header text, the same test that
            // getFirstScanindex and the row click use.
            if(getGroup(groupPosition).equals(getString(R.string.slave_lan_scan))){
                //添加未配对设备的条目
                holder.txt_desp_line2.setVisibility(View.VISIBLE);
                holder.rightImgContainer1.setVisibility(View.GONE);
                holder.rightImgContainer2.setVisibility(View.GONE);
                holder.rightImgContainer3.setVisibility(View.GONE);
                holder.txt_desp_line3.setVisibility(View.GONE);
                holder.upgradeTab.setVisibility(View.GONE);
                holder.upgradeClicker.setVisibility(View.GONE);
                holder.btn_long_click_area.setVisibility(View.GONE);

                if (ConfigUtils.isWujia()) {
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable mDrawable = getResources().getDrawable(R.drawable.air_plug_led_expland);
                    mDrawable.setColorFilter(main_color,PorterDuff.Mode.SRC_ATOP);
                    holder.btn_long_click.setImageDrawable(mDrawable);
                } else {
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable drawable = getResources().getDrawable(R.drawable.dev_list_righ_btn_dis);
                    drawable.setColorFilter(getResources().getColor(R.color.read_gray),PorterDuff.Mode.SRC_ATOP);
                    holder.btn_long_click.setBackgroundDrawable(drawable);
                    holder.btn_long_click.setClickable(false);
                }
                // true makes setLayout position and size the second description line, the one this
                // branch shows.
                holder.setLayout(convertView, true);

                holder.image.setColor(getResources().getColor(R.color.read_gray));
                holder.title.setText(MyUtils.formatSnShow(Long.valueOf(dev.sn)));

                holder.txt_desp_line2.setText(getString(R.string.slave_type)+getString(ShareData.getDevTypeCallback().getScanTextRid(dev.sub_type, dev.ext_type)));
                int devIconRid = ShareData.getDevTypeCallback().getDevIcon(dev);

                // A device icon resource of 0 falls back to device_unknown.
                if (devIconRid != 0 ) {
                    holder.image.setImageRid(devIconRid);
                } else {
                    holder.image.setImageRid(R.drawable.device_unknown);
                }
                holder.setBarClickNormal();
            }else {
                holder.txt_desp_line2.setVisibility(View.GONE);
                holder.txt_desp_line3.setVisibility(View.VISIBLE);

                if(!ConfigUtils.isWujia()) {
                    holder.rightImgContainer1.setVisibility(View.GONE);
                    holder.rightImgContainer2.setVisibility(View.GONE);
                    holder.rightImgContainer3.setVisibility(View.GONE);
                    holder.btn_long_click_area.setVisibility(View.GONE);
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable mDrawable = getResources().getDrawable(R.drawable.dev_list_righ_btn);
                    mDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                    // The alert icon appears only for an online device whose upgrade status is 0;
                    // otherwise the black-tinted arrow is used.
                    if(dev.upInfo != null) {
                        if(dev.is_online && dev.upInfo.getCurrentStatus() == 0) {
                            holder.btn_long_click.setImageDrawable(getResources().getDrawable(R.drawable.dev_list_righ_btn_alert));
                        } else {
                            holder.btn_long_click.setImageDrawable(mDrawable);
                        }
                    } else {
                        holder.btn_long_click.setImageDrawable(mDrawable);
                    }
                    holder.btn_long_click.setColorFilter(main_color);
                    holder.setInfoImgClick();
                } else {
                    // The slide images are set before setLayout, which computes the row's slide
                    // width from the same WuDev slide actions.
                    holder.setSlideImges(dev);
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    holder.btn_long_click_area.setVisibility(View.VISIBLE);
                    Drawable mDrawable = getResources().getDrawable(R.drawable.air_plug_led_expland);
                    mDrawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
                    holder.btn_long_click.setBackgroundDrawable(mDrawable);
                    holder.setArrowSlideClick();
                    holder.upgradeTab.setVisibility(View.GONE);
                    holder.upgradeClicker.setVisibility(View.GONE);
                    holder.upgradeClicker.setClickable(false);
                }
                holder.setLayout(convertView, false);

                SpannableStringBuilder  title = null;
                WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                if(wuDev != null) {
                    int color = wuDev.getCategoryColor(WujiaListGroupActivity.this, dev);
                    holder.image.setColors(color, color);
                    title =wuDev.getDevListItemTitle(getBaseContext(), dev, userChild);
                }

                if(title != null) {
                    holder.title.setText(title);
                }

                SpannableStringBuilder desc = ShareData.getDevTypeCallback().getDevDescTextAndColor(WujiaListGroupActivity.this, dev);
                if(desc != null) {
                    holder.txt_desp_line3.setText(desc);
                }

                int devIconRid = ShareData.getDevTypeCallback().getDevIcon(dev);
                if (devIconRid != 0 ) {
                    holder.image.setImageRid(devIconRid);
                } else {
                    holder.image.setImageRid(R.drawable.device_unknown);
                }

                holder.setBarClickNormal();
                // View id = group × 100 + child, e.g. group 1, child 3 gives 103. Ids stay unique
                // only while each group holds fewer than 100 children.
                convertView.setId(groupPosition*100+childPosition);
            }

            return convertView;
        }



        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Header view holder. getGroupView uses the no-argument constructor and only tags the view
     * with it.
     */
    public class GroupViewHolder {
        public ImageView tabImg;
        public View bar;
        public TextView tabText;


    	public void initHolderView(View item){
    		tabText = (TextView)item.findViewById(R.id.txt_tab);
    		tabImg = (ImageView)item.findViewById(R.id.img_tab);
    		bar = item;
    	}
    	public GroupViewHolder(){}
    	@SuppressLint("ResourceAsColor")
        public GroupViewHolder(ViewGroup parent) {
    		LinearLayout bar_header = (LinearLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.list_empty, parent, false);
    		bar = bar_header;
    		tabText = new TextView(parent.getContext());
    		ViewGroup.LayoutParams params = bar.getLayoutParams();
    		params.width = LayoutParams.MATCH_PARENT;
			params.height = getResources().getDimensionPixelSize(R.dimen.control_sunb_small);

			bar.setLayoutParams(params);
    		bar.setBackgroundColor(getResources().getColor(R.color.smoke_white));
    		bar_header.addView(tabText, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    		tabText.setGravity(Gravity.CENTER_VERTICAL);
            tabText.setTextColor(getResources().getColor(R.color.gray_black));
            tabText.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_big), 0, 0, 0);
    	}
    	
    	public void initHolderTitle(String title) {
    		tabText.setText(title);
    	}
    }


    /**
     * Holds one row's views and its group/child indexes. Every size here is a fraction of
     * itemHeight, so rows scale with getItemHeight.
     */
    public class ChildViewHolder
    {
        private final static float DESC_TEXT_RATE = 0.183f;
        private final static float TITLE_TEXT_RATE = 0.233f;
        private final static float IMG_RATE = 0.65f;
        private final static float IMG_LEFT_MARGIN_RATE = 0.167f;
        private final static float IMG_RIGHT_MARGIN_RATE = 0.167f;

        private final static float TAB_IMG_HW_RATE = 0.68f;
        private final static float TAB_IMG_HEIGHT_RATE = 0.2f;
        private final static float BUTTON_ARROW_AREA_RATE = 0.575f;
        private final static float BUTTON_RATE = 0.4f;
        private final static float BUTTON_RIGHT_MARGIN_RATE = 0.167f;
        private final static float BUTTON_ARROW_RATE = 0.25f;
        private final static float TOP_PADDING_RATE = 0.25f;
        private final static float BOTTOM_PADDING_RATE = 0.25f;
        private final static float DEL_WIDTH_RATE = 1.2f;
        private final static float SLIDE_TEXT_SIZE = 0.14f;
        private final static float SLIDE_IMG_WIDTH_RATE = 0.5f;
        private final static float SLIDE_IMG_TOP_MARIN_RATE = 0.15f;
        private final static float SLIDE_IMG_BOTTOM_MARIN_RATE = 0.03f;



        /**
         * Set by each setLayout call from getItemHeight; all the rate constants are multiplied by
         * it.
         */
        private float itemHeight = 0.0f;
        private int groupIndex;
        private int childIndex;
        public BaseButton image;
        public TextView title;
        public ImageView upgradeTab;
        public ImageView upgradeClicker;
        public TextView txt_desp_line2;
        public TextView txt_desp_line3;
        public TextView txt_extra_desp;
        public View bar;
        public ImageButton btn_long_click;
        public View divider;

        public Button btn_long_click_area;
        public RelativeLayout rightImgContainer1;
        public RelativeLayout rightImgContainer2;
        public RelativeLayout rightImgContainer3;
        public ImageView rightImg1;
        public ImageView rightImg2;
        public ImageView rightImg3;
        public TextView rightText1;
        public TextView rightText2;
        public TextView rightText3;

        /**
         * Flat list position of this row, counting one header per group. Example: groupIndex 1,
         * childIndex 0, with 3 children in group 0, gives 0 + 1 + (3 + 1) = 5, the same position
         * getFirstScanindex computes. This is the key used for setSlideWidth.
         */
        private int getListPos() {
            int listPos = 0;
            for (int i = 0; i < groupIndex; i++) {
                listPos += childData.get(i).size() + 1;
            }
            return childIndex + 1 + listPos;
        }


        /**
         * Returns the child's master device. If there is none, it builds a DevInfo from the stored
         * user fields, with sn 0 when the username is not a number. A sub type or ext type of 255
         * on the device is replaced by the stored local value when that value is not also 255. A
         * null child returns null.
         */
        private DevInfo getDev(){
        	UserInfo userChild = childData.get(groupIndex).get(childIndex);
        	DevInfo dev = null;

        	if (userChild == null) {
                dev = null;
            } else {
                dev = userChild.getMasterDeviceInfo();
                if (null == dev) {
                    dev= new DevInfo();
                    dev.name = userChild.username;
                    dev.nickname = userChild.local_nickname;
                    dev.password = userChild.password;
                    dev.sub_type = userChild.local_devtype;
                    dev.ext_type = userChild.local_devExtType;
                    try {
                        dev.sn = Long.valueOf(userChild.username);
                    } catch (NumberFormatException e) {
                        dev.sn = 0;
                    }
                    dev.is_login = userChild.is_login;
                    dev.last_err = userChild.last_err;
                }
                if(dev.sub_type == 255 && userChild.local_devtype != 255) {
                    dev.sub_type = userChild.local_devtype;
                }

                if(dev.ext_type == 255 && userChild.local_devExtType != 255) {
                    dev.ext_type = userChild.local_devExtType;
                }
        	}
        	return dev;
        }



        /**
         * Only acts when no row is swiped open. An upgrade status of 1 or more shows a toast. Scan
         * rows go to addScanDev. Other rows first let the device class handle the tap through
         * itemClickAction. When that returns false, an offline device gets either the password
         * dialog (last_err 3) or its description toast, and an online device opens its control
         * page with the handle.
         */
        public void setBarClickNormal(){
        	final DevInfo dev = getDev();
        	if(dev != null){
	        	bar.setOnClickListener(new View.OnClickListener() {
	
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(View v) {
                        if (!list_air_plug.isSwiped() && !isJumpingToControlBoard) {
                            if(dev.upInfo != null && dev.upInfo.getCurrentStatus() >= 1) {
                                AlertToast.showAlert(getBaseContext(), getString(R.string.v3_is_upgrating));
                            } else {
                                if(groupData.get(groupIndex).equals(getString(R.string.slave_lan_scan))) {
                                    //scan设备添加界面
                                    addScanDev(dev);
                                }else{
                                    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                                    if(wuDev == null) {
                                        AlertToast.showAlert(getBaseContext(), getString(R.string.unkown_type_state));
                                    } else {
                                        if (!wuDev.itemClickAction(WujiaListGroupActivity.this, dev)) {
                                            if(dev == null || !dev.is_online) {
                                                if (dev.last_err == 3) {
                                                    changePwd(dev);
                                                } else {
                                                    AlertToast.showAlert(getBaseContext(),
                                                            ShareData.getDevTypeCallback().getDevDescText(getBaseContext(), dev));
                                                }
                                            } else {
                                                Bundle extras = new Bundle();
                                                extras.putInt("handle", dev.handle);
                                                ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, WujiaListGroupActivity.this, extras);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
        	}
        }


        /**
         * Shows the icon menu from the right button, blocked only while the upgrade status is 3 or
         * more. The row tap, by contrast, is already blocked from status 1.
         */
        public void setInfoImgClick() {
            final DevInfo dev = getDev();
            if (dev != null) {
                btn_long_click.setClickable(true);
                btn_long_click.setOnClickListener(
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isJumpingToControlBoard) {
                            if (dev.upInfo != null && dev.upInfo.getCurrentStatus()>= 3) {
                                AlertToast.showAlert(getBaseContext(), getString(R.string.v3_is_upgrating));
                            } else {
                                onLongClickAPlug(dev);
                           }
                        }
                    }
                 });
            }
        }

        /**
         * The right arrow area toggles the swipe: it closes an open swipe, or otherwise reveals
         * the slots on the right.
         */
        public void setArrowSlideClick() {
            btn_long_click_area.setOnClickListener(new
                    View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list_air_plug.isSwiped()) {
                        list_air_plug.cancelSwipe();
                    } else {
                        list_air_plug.showRight();
                    }
                }
            });
        }

        /**
         * Looks up every child view once; getChildView calls this only for newly inflated rows and
         * then keeps the holder in the view tag.
         */
        public void initHolderView(View item){
            image = (BaseButton)item.findViewById(R.id.img_list_defualt);
            title = (TextView)item.findViewById(R.id.txt_list_defualt_desp1);
            upgradeTab = (ImageView)item.findViewById(R.id.tab);
            upgradeClicker = (ImageView)item.findViewById(R.id.tab_clicker);
            txt_desp_line2 = (TextView)item.findViewById(R.id.txt_list_defualt_desp2);
            txt_desp_line3 = (TextView)item.findViewById(R.id.txt_list_defualt_desp3);
            txt_extra_desp = (TextView)item.findViewById(R.id.txt_list_extra_desp);
            btn_long_click = (ImageButton)item.findViewById(R.id.ib_air_plug_list_item_lc);
            btn_long_click_area = (Button)item.findViewById(R.id.right_arrow_click_area);
            divider = item.findViewById(R.id.top_divider);

            rightImgContainer1 = (RelativeLayout)item.findViewById(R.id.slide_img1_container);
            rightImgContainer2 = (RelativeLayout)item.findViewById(R.id.slide_img2_container);
            rightImgContainer3 = (RelativeLayout)item.findViewById(R.id.slide_img3_container);

            rightImg1 = (ImageView)item.findViewById(R.id.slide_img1);
            rightImg2 = (ImageView)item.findViewById(R.id.slide_img2);
            rightImg3 = (ImageView)item.findViewById(R.id.slide_img3);

            rightText1 = (TextView)item.findViewById(R.id.slide_text1);
            rightText2 = (TextView)item.findViewById(R.id.slide_text2);
            rightText3 = (TextView)item.findViewById(R.id.slide_text3);

            bar = item.findViewById(R.id.rel_list_defualt);
        }


        /**
         * Must be called on each bind before getDev, getListPos or the click setters, because
         * recycled holders keep the indexes of the row they last showed.
         */
        public void setData(int grp,int chp){
        	groupIndex = grp;
        	childIndex = chp;
        }

        /**
         * Sizes the row from itemHeight. Example with itemHeight 216: title 0.29125 × 216 ≈ 62.9
         * px, passed as 62 to getTextSp; description ≈ 49.4 → 49; top margin ≈ 41; bottom margin ≈
         * 44; icon 0.65 × 216 = 140 px, with side margins of 36. It also registers this row's
         * swipe width with the list, so it must run after setData.
         */
        @SuppressLint("ResourceAsColor")
        @SuppressWarnings("deprecation")
        public void setLayout(View item, boolean isSecondLineShow){
        	// Refreshes the activity's width and height before getItemHeight reads height.
        	WujiaListGroupActivity.this.getActivitySize();
            ScreenUtil.initTextSizeTable(WujiaListGroupActivity.this);
            itemHeight = getItemHeight();

            float titleTextSize = 0.29125f * itemHeight;
            float descTextSize = itemHeight * 0.22874999f;

            float title_size = ScreenUtil.getTextSp((int) titleTextSize);
            float dsp_size = ScreenUtil.getTextSp((int) descTextSize);

            float top_margin = 0.19175f * itemHeight;
            float bottom_margin = 0.20425001f * itemHeight;

            AbsListView.LayoutParams params = (AbsListView.LayoutParams)item.getLayoutParams();
            // A freshly inflated row may have no layout params yet; it gets new ones with
            // MATCH_PARENT width. Existing params get the new height and a WRAP_CONTENT width.
            if (params == null)
                params = new AbsListView.LayoutParams(
                        LayoutParams.MATCH_PARENT,(int)itemHeight);
            else{
                params.height = (int)itemHeight;
                params.width = LayoutParams.WRAP_CONTENT;
            }
            item.setLayoutParams(params);


            LinearLayout.LayoutParams barLayoutParams = (LinearLayout.LayoutParams) bar.getLayoutParams();
            barLayoutParams.height = LayoutParams.MATCH_PARENT;
            // width comes from BaseActivity and is refreshed by getActivitySize above.
            barLayoutParams.width = width;
            bar.setLayoutParams(barLayoutParams);

            LayoutParams imgParams = (LayoutParams)image.getLayoutParams();
            imgParams.height = (int)(IMG_RATE*itemHeight);
            imgParams.width = imgParams.height;
            imgParams.leftMargin = (int)(IMG_LEFT_MARGIN_RATE*itemHeight);
            imgParams.rightMargin = (int)(IMG_RIGHT_MARGIN_RATE*itemHeight);
            imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
            image.setLayoutParams(imgParams);

            divider.setVisibility(View.VISIBLE);

            image.setShape(3);
            image.setStyle(2);
            image.setClickable(false);

            LayoutParams titleParams = (LayoutParams)title.getLayoutParams();
            titleParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_list_defualt);
            titleParams.topMargin = (int)top_margin;
            title.setLayoutParams(titleParams);
            title.setTextSize(title_size);

            LayoutParams params1 = (LayoutParams)upgradeTab.getLayoutParams();
            // With itemHeight 216 the tab is 43 px high and 43 / 0.68 ≈ 63 px wide, with an 8 px
            // left margin. The clicker below uses double height (86 px) and a width of 86 / 0.68 ×
            // 2 ≈ 252 px.
            params1.height = (int)(TAB_IMG_HEIGHT_RATE * itemHeight);
            params1.width = (int)(params1.height / TAB_IMG_HW_RATE);
            params1.leftMargin = (int)(params1.height * 0.2f);
            params1.bottomMargin = (int)(titleTextSize * 0.2f);
            upgradeTab.setLayoutParams(params1);

            LayoutParams params2 = (LayoutParams)upgradeClicker.getLayoutParams();
            params2.height = (int)(TAB_IMG_HEIGHT_RATE*itemHeight*2);
            params2.width = (int)(params2.height / TAB_IMG_HW_RATE *2);
            params2.leftMargin = (int)(params2.height * 0.2f);
            params2.bottomMargin = (int)(titleTextSize * 0.2f);
            upgradeClicker.setLayoutParams(params2);

            // Only the description line this row shows is positioned at the bottom, aligned with
            // the title's left edge.
            if (isSecondLineShow) {
                LayoutParams despParams1 = (LayoutParams)txt_desp_line2.getLayoutParams();
                despParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                despParams1.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
                despParams1.bottomMargin = (int)bottom_margin;
                txt_desp_line2.setLayoutParams(despParams1);
                txt_desp_line2.setTextSize(dsp_size);
            } else {
                LayoutParams despParams1 = (LayoutParams)txt_desp_line3.getLayoutParams();
                despParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                despParams1.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
                despParams1.bottomMargin = (int)bottom_margin;
                txt_desp_line3.setLayoutParams(despParams1);
                txt_desp_line3.setTextSize(dsp_size);
            }

            if (!ConfigUtils.isWujia()) {
                // With itemHeight 216, the padding is 36 px and the button is 216 px high and 86 +
                // 72 = 158 px wide. A slide width of 0 means these rows cannot be swiped open.
                int padding = (int)(itemHeight * BUTTON_RIGHT_MARGIN_RATE);
                LayoutParams btnParams = (LayoutParams) btn_long_click.getLayoutParams();
                btnParams.height = (int)itemHeight;
                btnParams.width = (int)(itemHeight * BUTTON_RATE)+padding*2;
                btn_long_click.setLayoutParams(btnParams);
                btn_long_click.setPadding(padding, 0, padding, 0);

                list_air_plug.setSlideWidth(getListPos(), 0);
            } else {
                // With itemHeight 216, the arrow is 54 px square with a 36 px right margin. Its
                // tap area is 124 px wide, and each slot container is 259 px wide.
                LayoutParams btnParams = (LayoutParams) btn_long_click.getLayoutParams();
                btnParams.height = (int)(itemHeight * BUTTON_ARROW_RATE);
                btnParams.width = btnParams.height;
                btnParams.rightMargin = (int)(itemHeight * BUTTON_RIGHT_MARGIN_RATE);
                btn_long_click.setLayoutParams(btnParams);

                LayoutParams btnAreaParams = (LayoutParams) btn_long_click_area.getLayoutParams();
                btnAreaParams.height = ((int)(itemHeight));
                btnAreaParams.width = (int)(btnAreaParams.height * BUTTON_ARROW_AREA_RATE);
                btn_long_click_area.setLayoutParams(btnAreaParams);

                LinearLayout.LayoutParams container1Params = (LinearLayout.LayoutParams) rightImgContainer1.getLayoutParams();
                container1Params.width = (int)(itemHeight * DEL_WIDTH_RATE);
                rightImgContainer1.setLayoutParams(container1Params);

                LayoutParams slideImg1Params = (LayoutParams) rightImg1.getLayoutParams();
                slideImg1Params.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                slideImg1Params.height = slideImg1Params.width;
                slideImg1Params.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                slideImg1Params.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg1.setLayoutParams(slideImg1Params);

                // Slot label size: 216 × 0.14 ≈ 30 px, converted to sp.
                int slide_text_size1 = ScreenUtil.px2sp(WujiaListGroupActivity.this, itemHeight*SLIDE_TEXT_SIZE);
                rightText1.setTextSize(slide_text_size1);

                LinearLayout.LayoutParams container2Params = (LinearLayout.LayoutParams) rightImgContainer2.getLayoutParams();
                container2Params.width = (int)(itemHeight * DEL_WIDTH_RATE);
                rightImgContainer2.setLayoutParams(container2Params);

                LayoutParams slideImg2Params = (LayoutParams) rightImg2.getLayoutParams();
                slideImg2Params.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                slideImg2Params.height = slideImg2Params.width;
                slideImg2Params.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                slideImg2Params.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg2.setLayoutParams(slideImg2Params);

                int slide_text_size2 = ScreenUtil.px2sp(WujiaListGroupActivity.this, itemHeight*SLIDE_TEXT_SIZE);
                rightText2.setTextSize(slide_text_size2);

                LinearLayout.LayoutParams container3Params = (LinearLayout.LayoutParams) rightImgContainer3.getLayoutParams();
                container3Params.width = (int)(itemHeight * DEL_WIDTH_RATE);
                rightImgContainer3.setLayoutParams(container3Params);

                LayoutParams slideImg3Params = (LayoutParams) rightImg3.getLayoutParams();
                slideImg3Params.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                slideImg3Params.height = slideImg3Params.width;
                slideImg3Params.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                slideImg3Params.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg3.setLayoutParams(slideImg3Params);

                int slide_text_size3 = ScreenUtil.px2sp(WujiaListGroupActivity.this, itemHeight*SLIDE_TEXT_SIZE);
                rightText3.setTextSize(slide_text_size3);

                // Slide width is the slot width times the number of set slide-action bits, e.g.
                // 259 × 2 = 518 px for two actions. An offline remote-control panel, an unknown
                // device class or a null device gets 0, so the row cannot be swiped.
                DevInfo dev = getDev();
                if (dev != null) {
                    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                    if (wuDev != null) {
                        if (wuDev instanceof WuKongRcPanelDev && !dev.is_online) {
                            list_air_plug.setSlideWidth(getListPos(), 0);
                        } else {
                            BitSet  actions = wuDev.getSlideActions(dev);
                            list_air_plug.setSlideWidth(getListPos(), (int)(itemHeight * DEL_WIDTH_RATE)* actions.cardinality());
                        }
                    } else {
                        list_air_plug.setSlideWidth(getListPos(), 0);
                    }
                } else {
                    list_air_plug.setSlideWidth(getListPos(), 0);
                }
            }
        }


        /**
         * Collects the set action bits from 16 down to 0, so the highest-numbered action comes
         * first, and fills at most three slots. Example: bits {5, 10, 15} give ids [15, 10, 5]:
         * delete in slot 3, edit in slot 2, power in slot 1. Bits above 16 are never read.
         */
        public void setSlideImges(DevInfo dev) {
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wuDev != null) {
                BitSet  actions = wuDev.getSlideActions(dev);
                int[] imageids  = WuDev.getSlideActionsDrawbles();
                int[] images = new int[actions.cardinality()];
                int[] ids = new int[actions.cardinality()];
                int index = 0;
                for (int i = 16; i >= 0; --i) {
                    if (actions.get(i)) {
                        images[index] = imageids[i];
                        ids[index] = i;
                        ++index;
                    }
                }

                // All slots are hidden first, so a recycled row does not keep slots from the
                // device it showed before.
                rightImgContainer1.setVisibility(View.GONE);
                rightImgContainer2.setVisibility(View.GONE);
                rightImgContainer3.setVisibility(View.GONE);

                // the first action takes the rightmost slot
                for (int i = 0; i < ids.length; ++i) {
                    ImageView img = null;
                    TextView text = null;
                    View imgContainer = null;
                    if (i == 0) {
                        img = rightImg3;
                        text = rightText3;
                        imgContainer = rightImgContainer3;
                    } else if (i == 1) {
                        img = rightImg2;
                        text = rightText2;
                        imgContainer = rightImgContainer2;
                    } else if (i == 2) {
                        img = rightImg1;
                        text = rightText1;
                        imgContainer = rightImgContainer1;
                    } else {
                        continue;
                    }

                    img.setBackgroundColor(getResources().getColor(R.color.transparent));
                    img.clearColorFilter();
                    imgContainer.setVisibility(View.VISIBLE);
                    // images[i] and ids[i] were filled at the same index, so the drawable and the
                    // action id always match.
                    img.setImageResource(images[i]);
                    if (ids[i] == 10) {
                        imgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_edit));
                        img.setColorFilter(getResources().getColor(R.color.white));
                        text.setTextColor(getResources().getColor(R.color.white));
                        text.setText(getString(R.string.common_edit));
                    } else if (ids[i] == 5) {
                        text.setTextColor(getResources().getColor(R.color.white));
                        // The power slot's colour and label follow getPowerStat: 0 uses the off
                        // colour and label, 1 the on colour and label, and any other value the on
                        // colour with the neutral power label.
                        int powerStat = wuDev.getPowerStat(dev);
                        if(powerStat == 0){
                            imgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
                            text.setText(getString(R.string.timer_poweroff));
                        }else if(powerStat == 1){
                            imgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                            text.setText(getString(R.string.timer_poweron));
                        }else{
                            imgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                            text.setText(getString(R.string.timer_power));
                        }
                    } else if (ids[i] == 0) {
                        imgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
                        img.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
                        text.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
                        text.setText(getString(R.string.common_upgrade));
                    } else if (ids[i] == 16) {
                        imgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                        img.setColorFilter(Color.WHITE);
                        text.setText(R.string.htl_guide_look_sn_watch);
                        text.setTextColor(Color.WHITE);
                    }
                    setSlideCallback(imgContainer, ids[i], dev);
                }
            }
        }


        /**
         * Maps an action id to its click handler. Any id not listed, such as 0, leaves the slot
         * non-clickable.
         */
        private void setSlideCallback(View iconLayout,
                                         int text,
                                         DevInfo dev) {
            switch (text) {
            case 10 :
                setEditCallback(iconLayout, dev);
                break;
            case 5 :
                setPowerback(iconLayout, dev);
                break;
            case 12 :
                setRenameCallback(iconLayout, dev);
                break;
            case 13 :
                setModPwdCallback(iconLayout, dev);
                break;
            case 15 :
                setDelCallback(iconLayout, dev);
                break;
            case 16:
                setCheckLightGroupCallback(iconLayout, dev);
                break;
            default :
            	iconLayout.setClickable(false);
                break;
            }
        }

        /**
         * Closes the swipe first, then opens the same long-press menu as the edit menu flow.
         */
        private void setEditCallback(View iconLayout, final DevInfo dev) {
            iconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    onClickEditImg(dev);
                }
            });
        }


        /**
         * Passes powerStat != 0 to setPower, so 0 gives false and 1 or 2 give true. For the sound,
         * powerStat 2 plays the air-plug effect with true. Otherwise WunengDev and LedeLightDev
         * use the eplug player and every other class the air-plug player, each with powerStat !=
         * 0.
         */
        private void setPowerback(View iconLayout, final DevInfo dev) {
            iconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                    if(wuDev != null) {
                        list_air_plug.cancelSwipe();

                        int powerStat = wuDev.getPowerStat(dev);
                        wuDev.setPower(dev, powerStat != 0);
                        if (powerStat == 2) {
                            wuDev.setPowerEffect(soundUtls, true);
                        } else {
                            if (wuDev instanceof WunengDev || wuDev instanceof LedeLightDev) {
                                wuDev.setPowerEffect(eplugSoundUtls, powerStat == 0 ? false : true);
                            } else {
                                wuDev.setPowerEffect(soundUtls, powerStat == 0 ? false : true);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Closes the swipe, then opens the same rename dialog as the menu entries.
         */
        private void setRenameCallback(View iconLayout, final DevInfo dev) {
            iconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    modName(dev);
                }
            });
        }


        /**
         * Closes the swipe, then opens the password page, which itself requires the device to be
         * online.
         */
        private void setModPwdCallback(View iconLayout, final DevInfo dev) {
            iconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    changePwdActivity(dev);
                }
            });
        }

        /**
         * Closes the swipe before DelDev, whose local-mode path rebuilds the list.
         */
        private void setDelCallback(View iconLayout, final DevInfo dev) {
            iconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    DelDev(dev);
                }
            });
        }

        private void setCheckLightGroupCallback(View iconLayout, final DevInfo dev) {
            iconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list_air_plug.cancelSwipe();
                    if(dev != null ) {
                        RFDevGroupInfo groupDev = RFGWGroupDev.getGroup(dev);
                        if(groupDev != null) {
                        }
                    }
                }
            });
        }
    }
}
