/*
 * Shows the devices of one device class as an expandable swipe list with summary counts above it.
 * The class comes from serial numbers and a name passed in the starting intent. Data is refiltered
 * from ListDataHelper into two lists owned by this activity; the adapter is created once over
 * those same list objects and notified after each refill. Refreshes come from onResume and from
 * native callbacks. Requests arriving within two seconds of the last refresh are deferred by 500
 * ms, replacing any pending deferred run. Item taps and swipe actions are handed to
 * SwipeRightClickHelper.
 */
package com.galmevo.deviceslist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.deviceslist.adapter.DevListAdapter;
import com.galmevo.deviceslist.data.ListDataHelper;
import com.galmevo.deviceslist.data.SwipeRightClickHelper;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.label.LabelHelper;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class DevClassicListActivity extends BaseActivity implements  ExpandableListView.OnChildClickListener{

    SwipeListView mSwipeListView = null;
    private DevListAdapter mLabelDevAdapter = null;
    private RelativeLayout mRlEmptyView = null;
    /**
     * Refilled in place by refreshData; group i's children are mChildList.get(i), and the adapter
     * holds these same instances, so in-place refills are what notifyDataSetChanged shows.
     */
    private List<DevLabelItem> mGroupList = new ArrayList<DevLabelItem>();
    private List<List<DevLabelItem>> mChildList = new ArrayList<List<DevLabelItem>>();
    private ArrayList<Long> mSns = new ArrayList<Long>();
    private String name;
    private byte itemType;
    /**
     * Minimum gap in ms between immediate refreshes; calls sooner than this are deferred by
     * REFRESH_TIME_DELAY.
     */
    private final static int REFRESH_TIME_MIN = 2 * 1000;
    private final static int REFRESH_TIME_DELAY = 500;
    /**
     * Created while the activity is constructed, so the deferred refresh runs on the main thread's
     * looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Starts at 0, so the first refreshUI call always refreshes at once.
     */
    private long lastRefreshTime;
    private int devAttr;

    private TextView txt_dev_classic_11;
    private TextView txt_dev_classic_11_span;
    private TextView txt_dev_classic_12;
    private TextView txt_dev_classic_main;
    private WuGroup wuGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.acitivity_dev_classic);
        setTitle(String.valueOf(name));
    }

    private void getExtraData() {
        Bundle b = getIntent().getExtras();
        if (null != b) {
            long[] snsArr = b.getLongArray("strsSns");
            if (snsArr != null) {
                for (long sn : snsArr) {
                    mSns.add(sn);
                }
            }
            // finish() only schedules the close, so the remaining extras are still read and
            // onCreate continues.
            if (mSns.size() == 0) {
                finish();
            }
            name = b.getString("name");
            itemType = b.getByte("type");
            // Defaults to 0, which getDevGroupDesc maps to the online label unless the name or
            // item type decide first.
            devAttr = b.getInt("devAttr", 0);
            wuGroup = (WuGroup) getIntent().getSerializableExtra("wuGroup");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
    }

    @Override
    public void onBackPressed() {
        // While the loading dialog is showing, Back closes it instead of leaving the page.
        if (LoadingDialog.getInstance(this).isShowing()) {
            setHandler();
            LoadingDialog.getInstance(this).dismiss();
        } else {
            super.onBackPressed();
        }
    }

    private void refreshUI() {
        long sub = System.currentTimeMillis() - lastRefreshTime;
        // Example: a refresh at 10000 ms and a callback at 11200 ms give sub = 1200, so a refresh
        // is posted for 11700 ms. Another call before then replaces that post instead of adding a
        // second one.
        if (sub > REFRESH_TIME_MIN) {
            mHandler.removeCallbacks(mDelayRefreshRunable);
            refreshData();
            notifyDataChanged();
        } else {
            mHandler.removeCallbacks(mDelayRefreshRunable);
            mHandler.postDelayed(mDelayRefreshRunable, REFRESH_TIME_DELAY);
        }
    }

    // 重新过滤数据
    final void refreshData() {
        // Both lists are cleared before filtering, so the counts below come only from this pass.
        mGroupList.clear();
        mChildList.clear();
        // The remote-control page is chosen by comparing the passed name with the localised label,
        // and its filter does not receive mSns or itemType.
        if (name.equals(getString(R.string.remote_control))) {  //如果是遥控器，则用另一种组装数据
            ListDataHelper.getInstance().filterRemoterToClassic(this, mGroupList, mChildList);
        } else {
            ListDataHelper.getInstance().filterSnsToClassic(this, mGroupList, mChildList, mSns, itemType);
        }
        // 2: 扫描到的设备, 1: 未绑定的设备
        if (itemType == DevLabelItem.TYPE_DEV_SCAN_LAN || itemType == DevLabelItem.TYPE_DEV_UNBIND) {
            txt_dev_classic_11.setVisibility(View.GONE);
            txt_dev_classic_12.setVisibility(View.GONE);
            txt_dev_classic_11_span.setVisibility(View.GONE);
            // Counts come from the first group only; with no groups the main text keeps its
            // previous value.
            if (mChildList.size() > 0) {
                if (itemType == DevLabelItem.TYPE_DEV_SCAN_LAN)
                    txt_dev_classic_main.setText(mChildList.get(0).size() + getString(R.string.f_list_scan_num));
                else
                    txt_dev_classic_main.setText(mChildList.get(0).size() + getString(R.string.f_list_unbind_num));
            }
        } else if (name.equals(getString(R.string.remote_control))) {  //遥控器特殊处理
            txt_dev_classic_11.setVisibility(View.GONE);
            txt_dev_classic_11_span.setVisibility(View.GONE);
            txt_dev_classic_12.setVisibility(View.GONE);
            if (mChildList.size() > 0) {
                // The X in the format string is replaced by the child count of the first group.
                txt_dev_classic_main.setText(getString(R.string.f_list_lan_num).replace("X", "" + mChildList.get(0).size()));
            }
        } else {
            // With a null result or fewer than two values, all three summary texts are left
            // unchanged.
            int[] ret = LabelHelper.getInstance().getDevOnlineAndOpenNum(mSns);
            if (ret != null && ret.length >= 2) {
                // These four device names hide the first summary line, and the second line shows
                // the first group's size instead of the serial count.
                if (name.equals(getString(R.string.rfgw_type_led))
                        || name.equals(getString(R.string.rf_gateway))
                        || name.equals(getString(R.string.rf_smart_sos_sensor))
                        || name.equals(getString(R.string.rf_smart_scene_control))) {

                    txt_dev_classic_11.setVisibility(View.GONE);
                    txt_dev_classic_11_span.setVisibility(View.GONE);
                    if (mChildList.size() > 0) {
                        txt_dev_classic_12.setText(getString(R.string.f_list_lan_num).replace("X", "" + mChildList.get(0).size()));
                        // With no group set, the count gets the generic online label; otherwise it
                        // gets the description for the group type derived from wuGroup.
                        if (wuGroup == null || wuGroup == WuGroup.GROUP_NONE)
                            txt_dev_classic_main.setText(ret[0] + getString(R.string.classic_num_desc_online));
                        else
                            txt_dev_classic_main.setText(ret[0] + DevLabelItem.getDevClassicDesc(DevLabelItem.getGrouptypeByGroupId(wuGroup)));
                    }

                } else {
                    // Here the first line shows ret[0], the second line the number of serial
                    // numbers passed in, and the main text ret[1] with a label from devAttr or
                    // wuGroup.
                    txt_dev_classic_11.setText(String.format(getString(R.string.f_list_online_calssic_desc), ret[0]));
                    txt_dev_classic_12.setText(getString(R.string.f_list_lan_num).replace("X", "" + mSns.size()));
                    if (wuGroup == null || wuGroup == WuGroup.GROUP_NONE)
                        txt_dev_classic_main.setText(ret[1] + getDevGroupDesc(devAttr));
                    else
                        txt_dev_classic_main.setText(ret[1] + DevLabelItem.getDevClassicDesc(DevLabelItem.getGrouptypeByGroupId(wuGroup)));
                }
            }
        }
        // Recorded after every refill, including deferred ones, so refreshUI measures its gap from
        // the last actual refresh.
        lastRefreshTime = System.currentTimeMillis();
    }



    /**
     * Picks the label after the main count. The slave_101 name wins first, then the gateway-device
     * item type gives the open label, then devAttr 1 gives open and 2 or 3 give defend; anything
     * else keeps the online label. Example: a non-gateway type with devAttr 3 yields
     * classic_num_desc_defend.
     */
    public String getDevGroupDesc(int devAttr){
        String result = getString(R.string.classic_num_desc_online);
        if(name.equals(getString(R.string.slave_101))){
            return getString(R.string.classic_num_desc_wuneng);
        }
        if(itemType == DevLabelItem.TYPE_DEV_GW_DEV){
            result = getString(R.string.classic_num_desc_open);
        }
        else{
            if(devAttr == 1){
                result = getString(R.string.classic_num_desc_open);
            }
            else if(devAttr == 2 || devAttr == 3){
                result = getString(R.string.classic_num_desc_defend);
            }
        }
        return result;
    }

    /**
     * Deferred refresh posted by refreshUI; it refreshes without rechecking the time gap.
     */
    private Runnable mDelayRefreshRunable = new Runnable() {
        @Override
        public void run() {
            refreshData();
            notifyDataChanged();
        }
    };

    /**
     * Captured so the anonymous listener below can pass the activity, since this inside it refers
     * to the listener.
     */
    Activity activity = this;
    private BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> childSildeListener = new BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem>() {
        @Override
        public void onItemClick(DevLabelItem me, int pos, String tag) {
            // Forwards the item and the tag to the helper, then closes the open swipe.
            SwipeRightClickHelper.getInstance().onclickSwipeChildHelp(activity, me, tag);
            mSwipeListView.cancelSwipe();
        }
    };

    private DevListAdapter.OnItemRightTextClickListener rightTextClickListener = new DevListAdapter.OnItemRightTextClickListener() {
        @Override
        public void onItemRightTextClick(DevLabelItem item) {
            // Only items with both device info and upgrade info register an upgrade callback;
            // other taps on the right text do nothing.
            if (item != null && item.devInfo != null && item.devInfo.upInfo != null)
                SwipeRightClickHelper.getInstance().setUpgradeCallback(item.devInfo);
        }
    };

    final void notifyDataChanged() {
        // Built once, on the first refresh, over the activity's own lists; later calls only update
        // the non-scroll position and notify.
        if (mLabelDevAdapter == null) {
            mLabelDevAdapter = new DevListAdapter(this, false, mGroupList, mChildList);
            mLabelDevAdapter.setSwipeListView(mSwipeListView);
            // Recomputed on every refresh because the total item count changes with each refill.
            mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
            mSwipeListView.setAdapter(mLabelDevAdapter);
            mLabelDevAdapter.setOnChildSwipeItemClickListener(childSildeListener);
            mLabelDevAdapter.setRightTextClickListener(rightTextClickListener);
            mLabelDevAdapter.setFrom(3);
            // Repeats the registration already made in initSubView.
            mSwipeListView.setOnChildClickListener(this);
        } else {
            mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
            mLabelDevAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        txt_dev_classic_11 = (TextView) subFindViewById(R.id.txt_dev_classic_11);
        txt_dev_classic_11_span = (TextView) subFindViewById(R.id.txt_dev_classic_11_span);
        txt_dev_classic_12 = (TextView) subFindViewById(R.id.txt_dev_classic_12);
        txt_dev_classic_main = (TextView) subFindViewById(R.id.txt_dev_classic_main);
        // These views must be found before the first refreshData, which writes to them without
        // null checks.
        mSwipeListView =  (SwipeListView) subFindViewById(R.id.SwipeListView_classic_list);
        mSwipeListView.setOnChildClickListener(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // A touch that ends a swipe is not treated as a tap; returning false leaves the event
        // unconsumed.
        if (mSwipeListView.isPreSwiped()) {
            return false;
        }
        DevLabelItem me = mChildList.get(groupPosition).get(childPosition);
        if (me == null) return false;
        SwipeRightClickHelper.getInstance().onclickItemeHelp(this, me);
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
        // obj_handle is logged as eight hex digits.
        Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        // Events not listed here are handled by the base class alone.
        switch (event) {
            // These events only request a throttled list refresh.
            case 1:
            case 2:
            case 4:
            case 901:
            case 2101:
            case 2102:
            case 2105:
                refreshUI();
                break;

            /**
             * 设备升级
             */
            case 39:
                // The handle is looked up as a user, and the device checked for upgrade status is
                // that user's master device.
                UserInfo user = UserManager.sharedUserManager().findUserByHandle(obj_handle);
                DevInfo dev = null;
                if (user != null) {
                    dev = user.getMasterDeviceInfo();
                }
                // The success toast needs a callback_handle of at least 100 and an upgrade status
                // of 6; after showing it, the upgrade status is reset.
                if (dev != null && dev.upInfo != null && callback_handle >= 100) {
                    if (dev.upInfo.getCurrentStatus() == 6) {
                        AlertToast.showAlert(this, getString(R.string.v3_upgrate_ok));
                        dev.upInfo.resetStatus();
                    }
                }
                // Refreshes whether or not the toast was shown.
                refreshUI();
                break;
            case 1261:
                // Opens the edit screen for the device handle from the callback, then shows the
                // v3_board_unmatch alert centered.
                Intent intent = new Intent(this, SmartSocketEditInfoActivity.class);
                intent.putExtra("dev_handle", obj_handle);
                intent.putExtra("isFromControlerBar", true);
                startActivity(intent);
                AlertToast.showAlertCenter(this, getString(R.string.v3_board_unmatch));
                break;
        }
    }

}
