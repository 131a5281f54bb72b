/*
 * Shows the slave devices of one RF gateway, chosen by the "handle" intent extra, in an expandable
 * list with a swipeable ViewPager header of device categories. Page 0 lists unbound slaves, which
 * can be joined with a tap; every other page lists slaves whose ext_type matches that page's id,
 * split into a status-2 group and a status-3 group. initListItemData rebuilds the shared lists
 * groupData, onLineDevList and offLineDevList from the device's slave objects, and
 * refreshListAdapter redraws them. That rebuild runs on start, on page change and on the device
 * events handled in CallbackHandler.
 */
package com.galmevo.rf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.NoScollGridView;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * RF网关控制页面
 */

public class RFGWDControlActivity extends BaseActivity
{
    /**
     * Gateway handle read from the "handle" extra; it keys every device lookup, the join call and
     * the handle passed by the menu actions.
     */
    int handle;
    private Bundle Extras;
    private UserInfo user = null;
    DevInfo dev = null;
    private List<String> groupData;
    /**
     * Feeds list group 0: unbound status-0 slaves on page 0, and status-2 slaves on the other
     * pages.
     */
    List<Bundle> onLineDevList;
    private List<Bundle> offLineDevList;
    private ListItemAdapter listAdapter;
    private ExpandableListView listview;
    /**
     * Maps each pager page to the ext_type it shows; indexes line up with the page icons and
     * titles built in initViewPager. Entry 0 is never matched against a slave.
     */
    private int[] groupTypeId;
    /**
     * Index of the pager page whose devices are loaded; it also selects the branch taken in
     * initListItemData.
     */
    int curPageItem;
    private List<ViewPageHodler> viewPageList;
    ViewPager vpGroupType;

    private int colorWuneng;
    private int colorGray;
    private int colorBule;
    private int colorPurple;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getExtraData();

        groupData = new ArrayList<String>();
        onLineDevList   = new ArrayList<Bundle>();
        offLineDevList  = new ArrayList<Bundle>();

        setContentView(R.layout.page_rf_gwd_control);
        setTitleVisibility(true);

        // Needs initSubView to have run, since it reads groupTypeId and vpGroupType.
        goToHaveDevPage();
    }

    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initListItemData();
        initTitle();
        initMoreMenu();
    }

    /**
     * Opens on the first page that has any device. For example, with ids {0,34,35,36,37}, no
     * unbound slaves and only ext_type 36 slaves at status 2, pages 0, 1 and 2 load empty lists.
     * Page 3 loads a non-empty list, so curPageItem stops at 3. The loop index and curPageItem
     * advance together from the 0 set in initViewPager.
     */
    private void goToHaveDevPage() {
        int i = 0;

        for (i = 0; i < groupTypeId.length; i++) {
            initListItemData();
            if (onLineDevList.size() != 0 || offLineDevList.size() != 0) {
                break;
            }
            curPageItem++;
        }

        // Every page was empty and curPageItem ran one past the end, so it falls back to the first
        // page.
        if (i >= groupTypeId.length)
            curPageItem = 0;

        vpGroupType.setCurrentItem(curPageItem);
    }

    /**
     * Rebuilds the group titles and both device lists for curPageItem from the gateway's slave
     * objects dev.objs[idx_slave .. idx_slave+num_slave-1]. When dev is null, nothing is cleared
     * or redrawn. Each object in that range is cast to Slave, so it must be one.
     */
    final void initListItemData()
    {
        initDevInfo();

        if (dev != null) {
            // Clamps the page index so that groupTypeId[curPageItem] below stays in range.
            if (curPageItem >= groupTypeId.length)
                curPageItem = groupTypeId.length - 1;

            onLineDevList.clear();
            offLineDevList.clear();
            groupData.clear();

            // Page 0 has a single group; the other pages have two groups, matching the two lists.
            if (curPageItem == 0) {
                groupData.add(getString(R.string.rfgw_type_nobind));
            } else {
                groupData.add(getString(R.string.rfgw_type_online));
                groupData.add(getString(R.string.rfgw_type_unline));
            }

            if (curPageItem == 0) {
                for(int i=0;i<dev.num_slave;++i){
                    Obj obj = dev.objs[dev.idx_slave + i];
                    if (((Slave)obj).dev_type == 30) {
                        // Accepts any ext_type from groupTypeId[1] to the last id. With ids
                        // {0,34,35,36,37} that is 34 to 37, so all category types appear on the
                        // unbound page.
                        if (((Slave)obj).ext_type >= groupTypeId[1]
                                && ((Slave)obj).ext_type <= groupTypeId[groupTypeId.length-1]) {
                            if (obj.status == 0) {
                                onLineDevList.add(setItemData(((Slave)obj).ext_type, obj.name,
                                        obj.handle, obj.status, obj.sn));
                            }

                        }
                    }
                }
            } else {
                for(int i=0;i<dev.num_slave;++i){
                    Obj obj = dev.objs[dev.idx_slave + i];
                    if (((Slave)obj).dev_type == 30 && ((Slave)obj).ext_type == groupTypeId[curPageItem]) {
                        // Status 2 goes to the first group and status 3 to the second; slaves with
                        // any other status are left out.
                        if (obj.status == 2) {
                            onLineDevList.add(setItemData(((Slave)obj).ext_type, obj.name
                                    ,obj.handle, obj.status, obj.sn));
                        } else if (obj.status == 3) {
                            offLineDevList.add(setItemData(((Slave)obj).ext_type, obj.name
                                    ,obj.handle, obj.status, obj.sn));
                        }

                    }

                }
            }
            refreshListAdapter();
        }
    }

    /**
     * Re-expands every group before notifying, so a group added by a page switch also shows its
     * grid.
     */
    final void refreshListAdapter()
    {
        if(listAdapter!=null)
        {
            int count = listAdapter.getGroupCount();
            for(int i=0;i<count;++i)
                listview.expandGroup(i);
            listAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Packs one slave into the Bundle read by GridAdapter, by the tile click handler and by the
     * detail pages opened from it.
     */
    private Bundle setItemData(int type, String name, int handle, int status, long sn) {
        Bundle tempObj = new Bundle();

        tempObj.putInt("type", type);
        // When the name is just the decimal serial, only characters 8 to 11 are shown. For
        // example, a 12-digit serial 123456789012 shows as "9012". Such a name must be at least 12
        // characters long.
        if (Long.toString(sn).equals(name)) {
            name = name.substring(8,12);
            tempObj.putString("name", name);
        } else {
            tempObj.putString("name", name);
        }

        tempObj.putInt("handle", handle);
        tempObj.putInt("status", status);
        tempObj.putLong("sn", sn);

        return tempObj;
    }

    /**
     * Non-phone users reach the device through their user entry. When that user is not found, dev
     * keeps its previous value.
     */
    public void initDevInfo()
    {
        if(!isPhoneUser)
        {
            user = UserManager.sharedUserManager().findUserByHandle(handle);
            if(user!=null)
                dev = user.getMasterDeviceInfo();
        }
        else
        {
            dev = CLib.DevLookup(handle);
        }

    }

    private void initTitle() {

        // A non-empty local nickname on the user wins over the device's own display name.
        if(user!= null && user.local_nickname!=null&&user.local_nickname.length()>0)
            setTitle(user.local_nickname);
        else if(dev!=null)
            setTitle(dev.getShowNickorName());
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        listview = (ExpandableListView)findViewById(R.id.listview_rfgw);

        //初始化ListView头部类别
        View listHead = LayoutInflater.from(this).inflate(R.layout.listview_header_rfgwd_contorl_pager, listview, false);
        vpGroupType = (ViewPager) listHead.findViewById(R.id.vp_rfgwd_type);
        initViewPager();
        // The category pager is the list header, so it scrolls with the device groups.
        listview.addHeaderView(listHead);

        listAdapter = new ListItemAdapter();
        listview.setAdapter(listAdapter);
        int count = groupData.size();
        for (int i = 0; i < count; ++i)
            listview.expandGroup(i);

        listview.setGroupIndicator(null);
        // Returning true consumes group clicks, so the groups expanded here and in
        // refreshListAdapter can't be collapsed by the user.
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // Cached once here so that GridAdapter can tint icons without resource lookups on every
        // row.
        colorWuneng = getResources().getColor(R.color.dev_category_wuneng);
        colorGray = getResources().getColor(R.color.gate_door_open_gray);
        colorBule = getResources().getColor(R.color.main_blue);
        colorPurple = getResources().getColor(R.color.purple);
    }

    private void initViewPager() {
        int[] pageimg;
        int[] pageTitle;

        // One vendor configuration gets only the unbound page and one lock page; all others get
        // five pages. pageimg and pageTitle must keep the same length and order as groupTypeId.
        if ("youtai".equals(ConfigUtils.airplug_vendorid)) {
            groupTypeId = new int[] {0, 38};
            pageimg = new int[] {R.drawable.img_rfgwd_unbind, R.drawable.img_rfgwd_door};
            pageTitle = new int[] {R.string.rfgw_type_nobind, R.string.slave_yt_lock};
        } else {
            groupTypeId = new int[] {0, 34, 35, 36, 37};
            pageimg = new int[] {R.drawable.img_rfgwd_unbind, R.drawable.img_rfgwd_light,
                    R.drawable.img_rfgwd_door, R.drawable.img_rfgwd_magnet, R.drawable.img_rfgwd_sf_switch};
            pageTitle = new int[] {R.string.rfgw_type_nobind, R.string.rfgw_type_led,
                    R.string.slave_bolt, R.string.slave_magnet, R.string.rf_dhx_page_title};
        }

        viewPageList = new ArrayList<ViewPageHodler>();
        // Resets paging, so goToHaveDevPage always starts its scan at page 0.
        curPageItem  = 0;

        for (int i = 0; i < pageimg.length; i++) {
            ViewPageHodler hodler = new ViewPageHodler(i);

            // The left arrow is hidden on the first page and the right arrow on the last, so the
            // arrow clicks never step past either end.
            if (i == 0) {
                hodler.itemLeft.setVisibility(View.GONE);
                hodler.itemRight.setVisibility(View.VISIBLE);
            } else if (i == pageimg.length - 1) {
                hodler.itemLeft.setVisibility(View.VISIBLE);
                hodler.itemRight.setVisibility(View.GONE);
            } else {
                hodler.itemLeft.setVisibility(View.VISIBLE);
                hodler.itemRight.setVisibility(View.VISIBLE);
            }

            hodler.title.setText(pageTitle[i]);
            hodler.itemIcon.setImageResource(pageimg[i]);
            viewPageList.add(hodler);
        }

        vpGroupType.setAdapter(new ViewPageAdapter(viewPageList));
        vpGroupType.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping or tapping an arrow reloads the lists for the newly selected category.
                curPageItem = position;
                initListItemData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Menu items are told apart in the click handler by their label text, so every label here must
     * be distinct.
     */
    private void initMoreMenu()
    {
        List<MoreMenuData> moreData = new ArrayList<MoreMenuData>();
        moreData.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
        moreData.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot)));

        DevInfo devByHandle = MyUtils.getDevByHandle(handle, isPhoneUser);

        if(devByHandle!=null)
        {
            if(devByHandle.isUpgradeRead())
            {
                moreData.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
                // The title's menu icon changes only while this device's serial has not been
                // recorded by DevUpgradeRunCheck.
                if(DevUpgradeRunCheck.getInstance().findCheckedDev(devByHandle.sn)==false)
                    setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
            }
        }
        moreData.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));
        setMoreMenu(true, moreData, new CustomDialogInterface.OnClickListener(){
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence msg) {
                if(msg.equals(getString(R.string.sys_settings_about)))
                {
                    Intent intent = new Intent();
                    intent.putExtra("handle", handle);
                    intent.putExtra("is_v3_list", true);
                    intent.setClass(RFGWDControlActivity.this, AppAboutActivity.class);
                    startActivity(intent);
                }
                else if(msg.equals(getString(R.string.system_settings))) {
                    UIHelper.showSystemSettingPage(RFGWDControlActivity.this, handle, 2);
                }
                else if(msg.equals(getString(R.string.sys_dev_reroot))) {
                    // Reboot is offered only for an online device; otherwise an offline toast is
                    // shown.
                    if(dev!=null&&dev.is_online)
                        CustomSlidDialog.msgDevRebootDialog(RFGWDControlActivity.this, dev.handle
                                , MyUtils.formatSnShow(dev.sn)).show();
                    else
                        AlertToast.showAlert(RFGWDControlActivity.this, getString(R.string.sys_dev_offline));
                }
                else if(msg.equals(getString(R.string.more_menu_upgrade))){
                    if(dev!=null&&dev.isUpgradeRead()){
                        // The download progress goes to the list screen that matches the current
                        // mode: group support first, then phone user, then the plain list. The
                        // download starts only after the handler is set, and this page then
                        // closes.
                        if(ConfigUtils.is_support_group)
                            dev.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
                        else
                            if(isPhoneUser)
                                dev.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
                            else
                                dev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);

                        dev.upInfo.download();
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle)
    {
        // 记录reflash
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));

        super.CallbackHandler(event, obj_handle, callback_handle);
        Log.Annotation.e("---Recv a Handle  mesage, event = "+event);
        // Events 1 to 4 and 11 reload the lists and then pass the event to checkStatus with the
        // refreshed dev. Event 1298 reloads and shows a failure toast.
        switch (event)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                initListItemData();
                checkStatus(event, obj_handle, dev);
                break;
            case 1298:
                initListItemData();
                AlertToast.showAlert(RFGWDControlActivity.this, getString(R.string.common_fail));
                break;
        }
    }

    /**
     * Serves the views that are already built in the holders instead of inflating them.
     * instantiateItem returns the view itself, so isViewFromObject can compare by identity.
     */
    private class ViewPageAdapter extends PagerAdapter {
        private List<ViewPageHodler> viewList = new ArrayList<>();

        public ViewPageAdapter(List<ViewPageHodler> viewList) {
            this.viewList = viewList;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position).itemRoot);
            return viewList.get(position).itemRoot;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view lets the same holder view be added again when the page comes back
            // into range.
            container.removeView(viewList.get(position).itemRoot);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Holds one inflated category page: its title, its icon and the two arrow buttons that step
     * the pager.
     */
    class ViewPageHodler {
        private View itemRoot;
        private TextView title;
        private ImageView itemIcon;
        private ImageView itemLeft;
        private ImageView itemRight;

        public ViewPageHodler(int position) {
            itemRoot = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.viewpager_item_rfgwd_type_style, null, false);
            title    = (TextView) itemRoot.findViewById(R.id.tv_rfgwd_type_name);
            itemIcon = (ImageView) itemRoot.findViewById(R.id.imv_rfgwd_type_icon);
            itemLeft = (ImageView) itemRoot.findViewById(R.id.imv_rfgwd_left);
            itemRight= (ImageView) itemRoot.findViewById(R.id.imv_rfgwd_right);

            itemLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vpGroupType.setCurrentItem(vpGroupType.getCurrentItem() - 1);
                }
            });

            itemRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vpGroupType.setCurrentItem(vpGroupType.getCurrentItem() + 1);
                }
            });
        }
    }

    /**
     * Tiles one device list, reading the Bundles made by setItemData.
     */
    class GridAdapter extends BaseAdapter {
        private List<Bundle> datalist;

        public GridAdapter(List<Bundle> datalist) {
            this.datalist = datalist;
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ParaItemHodler hodler;
            // Reuses the holder stored in the view's tag when a row view is recycled.
            if (convertView != null) {
                hodler = (ParaItemHodler) convertView.getTag();
            } else {
                hodler = new ParaItemHodler(parent);
                convertView = hodler.itemRoot;
                convertView.setTag(hodler);
            }

            final Bundle data = datalist.get(position);
            int type = data.getInt("type");

            // Picks the icon and tint by ext_type; any type not listed shows the unknown-device
            // icon in gray.
            if (type == 34) {
                hodler.itemIcon.setImageResource(R.drawable.img_rf_light);
                hodler.itemIcon.setColorFilter(colorWuneng);
            } else if (type == 35) {
                hodler.itemIcon.setImageResource(R.drawable.img_gate_lock);
                hodler.itemIcon.setColorFilter(colorBule);
            } else if (type == 36) {
                hodler.itemIcon.setImageResource(R.drawable.img_rf_door_magnet);
                hodler.itemIcon.setColorFilter(colorBule);
            } else if (type == 37) {
                hodler.itemIcon.setImageResource(R.drawable.rf_sf_switch_ic);
                hodler.itemIcon.setColorFilter(colorPurple);
            } else if (type == 38) {
                hodler.itemIcon.setImageResource(R.drawable.img_gate_lock);
                hodler.itemIcon.setColorFilter(colorBule);
            } else {
                hodler.itemIcon.setImageResource(R.drawable.device_unknown);
                hodler.itemIcon.setColorFilter(colorGray);
            }

            int status = data.getInt("status");
            // Status 0 or 3 overrides the type tint with gray, because it is applied after the
            // type tint.
            if (status == 0 || status == 3) {
                hodler.itemIcon.setColorFilter(colorGray);
            }

            hodler.itemTitle.setText(data.getString("name"));
            // The listener is rebound on every call because a recycled holder may now show a
            // different device.
            hodler.setBarOnClickListener(data);
            return convertView;
        }
    }

    class ParaItemHodler {
        private View itemRoot;
        private RelativeLayout rlBar;
        private ImageView itemIcon;
        private TextView itemTitle;

        public ParaItemHodler (ViewGroup parent) {
            itemRoot = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gridstyle_rfgwd_dev_item_style, parent, false);
            rlBar     = (RelativeLayout) itemRoot.findViewById(R.id.rl_bar);
            itemIcon = (ImageView) itemRoot.findViewById(R.id.item_icon);
            itemTitle = (TextView) itemRoot.findViewById(R.id.item_title);
        }

        /**
         * A tap on a status-0 tile asks the gateway to join that serial; a tap on a status-2 tile
         * opens the control page for its ext_type. Taps on status-3 tiles do nothing.
         */
        private void setBarOnClickListener(final Bundle data){
            rlBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int status = data.getInt("status");
                    int type   = data.getInt("type");

                    if (status == 0) {
                        // A return value of 0 counts as success. The tile's own Bundle is then
                        // removed from the shown list, so it disappears without waiting for a
                        // reload.
                        if (CLib.ClRFGWJionAction(handle, data.getLong("sn")) == 0) {
                            onLineDevList.remove(data);
                            refreshListAdapter();
                        } else {
                            AlertToast.showAlert(RFGWDControlActivity.this,
                                    getString(R.string.common_fail));
                        }
                    } else if (status == 2) {
                        if (type == 34) {
                            UIHelper.showRFLightPage(RFGWDControlActivity.this, data.getInt("handle"));
                        } else if (type == 35) {
                            UIHelper.showGatelockControlPage(RFGWDControlActivity.this, data);
                        } else if (type == 36) {
                            UIHelper.showMagneticControlPage(RFGWDControlActivity.this, data);
                        } else if (type == 37) {
                            UIHelper.showDHXSwitchControlPage(RFGWDControlActivity.this, data.getInt("handle"));
                        } else if (type == 38) {
                            UIHelper.showYtlockControlPage(RFGWDControlActivity.this, data);
                        }
                    }

                }
            });
        }
    }

    /**
     * Each group has exactly one child, a grid of all its devices. The group count follows
     * groupData, so page 0 shows one group and the other pages show two.
     */
    public class ListItemAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_style_rfgw_group, parent, false);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView tvNum   = (TextView) view.findViewById(R.id.tv_dev_cnt);

            tvTitle.setText(groupData.get(groupPosition));
            // Group 0 counts onLineDevList and group 1 counts offLineDevList, the same order
            // initListItemData fills them in.
            if (groupPosition == 0) {
                tvNum.setText(Integer.toString(onLineDevList.size()));
            } else {
                tvNum.setText(Integer.toString(offLineDevList.size()));
            }

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A new view and a new GridAdapter are built on every call, so the grid always
            // reflects the current lists.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_style_rfgw_child, parent, false);
            NoScollGridView gvDevItem= (NoScollGridView)view.findViewById(R.id.gv_rfgw_dev_list);

            if (groupPosition == 0) {
                gvDevItem.setAdapter(new GridAdapter(onLineDevList));
            } else {
                gvDevItem.setAdapter(new GridAdapter(offLineDevList));
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows can't be selected; taps are handled by each tile's bar listener instead.
            return false;
        }
    }

}
